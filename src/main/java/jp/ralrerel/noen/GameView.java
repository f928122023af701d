package jp.ralrerel.noen;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

/**
 * Main game view of the farm game.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int selectionIndex;
    private boolean menuVisible;
    private int menuScroll;
    private boolean dialogOpen;
    private int animFrame;
    private int animTimer;
    private boolean helpShown;
    private Sprite cursorImage;
    private boolean bonusReached;
    private int eventIndex;
    private int menuCursor2;
    private boolean gameOver;
    private boolean saveExists;
    private byte keyState;
    private int keyCode;
    private boolean touchDown;
    private long elapsedMs;
    private int touchX;
    private int touchY;
    private int pathLength3;
    private boolean actionDone;
    private int cursorBaseX;
    private int frameCount;
    private int cursorBaseY;
    private Painter painter;
    private Noen activity;
    private boolean running;
    private boolean paused;
    public int cellOffsetX;
    private int matureCount;
    private int scrollY;
    private int scrollX;
    private boolean redraw;
    private int waitCount;
    private boolean messageShown;
    private int messageLine;
    private int dayCount2;
    private boolean turnEnded;
    Sprite backImage;
    private int selectedPlayer;
    Object assets;
    boolean flipped;
    private int mode;
    Sprite cropPlot;
    private int cropTypeCount;
    private int levelIndex2;
    private int actionCode;
    private int lastKey;
    Sprite fieldImage;
    private boolean demoMode;
    private boolean inputLocked;
    private int cellRow;
    private int turnCount;
    private int boxY2;
    private int cellCol;
    private boolean locked;
    private int pageCount;
    private int bestDays;
    private int dayCounter2;
    private long lastTime;
    private boolean hasRecord;
    private int bonusLevel2;
    private boolean cleared;
    private int eventCount;
    private int cursorX;
    private int cursorY;
    private String statusText;
    private int diceMode;
    private int harvestCount;
    private int cropLimit;
    final int[][] pairTable;
    private int[] bufferA;
    private int[] cellTypes;
    private int[] cellLevels;
    private int[] cellCodes;
    private int[] cellCounts;
    final long[] baseValues;
    private String[] labels;
    final int[][] boardCells;
    private int[][] fieldMap;
    final int[] growDays;
    Sprite[] tileSprites;
    Sprite[] iconSprites;
    private int[] pathDirs;
    private int[] cellLevels2;
    private int[] cellX;
    private int[] cellY2;
    private int[] staminaLeft;
    private int[] staminaMax;
    private long[] funds;
    private boolean[][] unlockFlags;
    private int[] itemCounts;
    private int[] itemPrices;
    final String[] stageNames;
    final String[] fieldHelp;
    final String[] cropDescs;
    final String[] hintTexts;
    private String[] eventTexts;
    private String[] accessoryNames;
    private int screenState;
    private int[][] cropStock;
    final int[][] comboTable;
    final int[][] costTable3;
    final String[] cropTitles;
    Sprite[] faceSprites;
    private long[] accrued;
    private int[] cellFlags;
    private int[] tileCounts;
    private boolean[] unlockedFlags;
    private String[] menuLabels;
    private int selectedItem;
    private boolean[] checkFlags;
    private int[] orderList;
    private boolean[] achieved;
    private boolean action;
    private int[] actionCounters;
    private int actionCursor;
    private boolean[] actionEnabled;
    private String[] actionMenuItems;
    private boolean actionTaken;
    Sprite activeField;
    private boolean activeFlag;
    private int activeMask;
    public int activeSlot2;
    private int adInterCnt;
    private long adInterTimePrev;
    private int adjustX;
    private int adjustY;
    private int[] ageFlags;
    private int[] ageFlags2;
    private int alertDelay2;
    private int alertDelay3;
    private boolean allRivalsBeaten;
    Sprite[] allies;
    Sprite altSelectedSprite;
    Sprite altSprite;
    private int andBaseIncH;
    private int andOrigX;
    private int andOrigY;
    private int andScreenX;
    private int andScreenY;
    Sprite[] animSprites1;
    Sprite[] animSprites2;
    private int animStep;
    private boolean animating2;
    private int animationFrame;
    Sprite[] arrowImages;
    Sprite[] arrowSprites;
    private boolean attackActive;
    private boolean autoPlay;
    private boolean autoPlay2;
    private boolean autoRotate;
    private boolean autoSave2;
    private boolean autoSaveDisabled;
    private boolean backConsumed;
    private boolean backHeld;
    Sprite background;
    Sprite background1;
    Sprite background3;
    private int bannerHeight;
    private int baseHeight;
    private Sprite baseImage;
    private int baseMargin;
    private int baseMode;
    private int baseOffset;
    private int baseScale;
    private int[] baseStats;
    private int[] baseValues3;
    Sprite battaImage;
    private boolean battleMode;
    Sprite bearImage;
    private int beatenRival;
    private boolean belowTarget;
    private int bestScore2;
    Sprite bgImage;
    Sprite[] bgSprites;
    private int boardMoveSpeed;
    private int[] bonusLevels;
    private String bonusMessage;
    private int borderWidth;
    Sprite[] buildingSprites;
    Sprite[] bullets;
    Sprite bushSprite;
    private boolean busy2;
    private int busy5;
    Sprite[] buttonImages;
    Sprite[] buttonSprites;
    Sprite[] buttonSprites2;
    Sprite[] buttonSprites3;
    private int[] buttonStates;
    private int buyLimit;
    private int careAmount;
    private int careCursor;
    private long careEffect;
    private int careGain;
    private String[] careMenuItems;
    private int[] cellAge;
    private boolean[] cellBlocked;
    final int[][][] cellCosts = new int[2][72][];
    private int[] cellData;
    private boolean cellDetailShown;
    private int[] cellFlags3;
    private boolean cellHintShown;
    private int[][] cellIndices;
    private int[] cellLevel;
    private boolean cellPopupShown;
    Sprite cellSprite;
    Sprite[] cellSprites;
    private boolean cellWarningShown;
    Sprite centerSprite;
    private int challengeScore;
    Sprite charImage;
    private boolean checkCount;
    Sprite chickenSprite;
    private int choiceIndex;
    Sprite[] cityBadges;
    Sprite[] cityItems;
    private int clearCursor;
    private String[] clearMenuItems;
    private int[] colorIndex2;
    final int[][] comboPatterns = {{2, 3, 4, 20}, {13, 19, 16, 36}, {11, 15, 22, 31}, {9, 14, 23, 33}, {8, 24, 23, 37}, {25, 26, 27, 38}, {28, 29, 22, 32}, {33, 31, 32, 39}};
    private boolean commEnabled;
    private int confirmReturnState;
    private boolean continuousMode;
    Sprite cowSprite;
    private int[] cropAge;
    private int[][] cropCounts2;
    final String[][] cropInfo2 = new String[40][];
    private boolean[] cropNew;
    final int[][] cropPairs = {{0, 1, 23}, {10, 11, 28}, {12, 13, 25}, {0, 14, 24}, {5, 15, 27}, {6, 16, 30}, {4, 10, 21}, {7, 17, 26}, {8, 18, 22}, {9, 30, 29}, {20, 5, 34}, {7, 21, 35}};
    private long cropPrice;
    Sprite[] cropSprites;
    private int cropsPlanted;
    private int[] currentCounts;
    private int currentPlayer;
    private int currentState;
    private String[] currentUpgradeItems;
    private int cursorCell;
    private int cursorCol2;
    private int cursorColumn;
    private int cursorPos;
    private int cursorRow;
    private int cursorSpeed;
    private int cursorWrapMode;
    private int cursorY3;
    private int[] curvePointsA;
    private int[] curvePointsB;
    private boolean damageEvent;
    private boolean damageShown;
    private int dayPhase;
    private boolean dayRunning;
    private boolean debugEnabled;
    private boolean debugFlag;
    public static boolean debugMode;
    private int delayA;
    private boolean detailToggle;
    private String[] dialogTexts;
    private int dieOne;
    private boolean dieOneFixed;
    private int dieTwo;
    private boolean dieTwoFixed;
    private boolean digitInputDisabled;
    private boolean dimmed;
    private boolean dirty2;
    private boolean dirty7;
    private boolean dirtyFlag;
    final String[] disasterNotices = {"", "台風が来ています！", "大雪が降っています！", "日照りが続いています！"};
    private float displayHeight;
    private float displayWidth;
    private Sprite downImage;
    private boolean dragging;
    private float drawScale;
    Sprite[] effectSprites;
    private boolean effectsEnabled;
    private int elapsedDays;
    private boolean endingShown;
    private Sprite enterImage;
    private int[] eventAges;
    Sprite[] eventImages;
    private int eventSquare;
    private int[] eventTimers;
    private int eventType;
    private String[] facilityUpgradeItems;
    private int fadeAlpha;
    private int[] fame;
    private boolean fastMode2;
    Sprite fenceSprite;
    Sprite[] fieldBaseImages;
    private int fieldCursor;
    private String[] fieldMenuItems;
    private int fieldScrollX;
    private int fieldScrollY;
    private long[] fieldTimeout;
    private float findStockTree;
    private boolean finished2;
    private boolean fireHeld;
    private boolean fixedButtonLayout;
    private boolean flagI;
    public int flags;
    private int flavorIndex;
    private boolean flushing;
    Sprite fontBold;
    Sprite fontLarge;
    Sprite fontMono;
    private int frameCounter2;
    private boolean frameFlag;
    private int frameIndex;
    Sprite frameSprite;
    private boolean fromFieldMenu;
    private boolean gameActive;
    private String[] gameMenuItems;
    private Thread gameThread;
    Sprite gateSprite;
    Sprite[] gattaiImages;
    private long goldAmount;
    Sprite graphPanel;
    private int[][] grid;
    Sprite hMushiSprite;
    Sprite hSprinSprite;
    private boolean harvestPending;
    private boolean hasEvent;
    private boolean hasLoad;
    private boolean hasSave;
    private boolean hasSaveData;
    Sprite hideriImage;
    private GestureHandler hitZone;
    Sprite houseSprite;
    private int[] iconIndex;
    private boolean iconsDirty;
    Sprite imoImage;
    private int[] indexHistory;
    private int infoPage;
    private int infoPageCount;
    private int infoSeed;
    private boolean isConnected;
    private int isDead;
    private boolean[] isDoneFlags;
    private boolean isFinished;
    private boolean isOverlayOpen;
    private boolean isPaused2;
    Sprite[] itemImages;
    Sprite[] itemSprites;
    private boolean keyAccepted;
    private boolean keyDispatching;
    private boolean[] keyDownStates;
    private int keyHoldCount;
    private boolean keyImagesLoaded;
    private boolean[] keyPressedStates;
    private boolean keysPressed;
    private boolean keysVisible;
    Sprite[] kiImages;
    Sprite kiKareImage;
    Sprite komaImage;
    Sprite[] kudaImages;
    Sprite kumaImage;
    private Sprite label2Image;
    private Sprite label3Image;
    private Sprite label4Image;
    private boolean lackMaterial;
    private boolean lackMoney;
    private boolean lackStamina;
    Sprite landNImage;
    Sprite landSImage;
    private boolean largeButtonLayout;
    private int lastActionState;
    private int lastDay;
    private int lastMapCursorX;
    private int lastMapCursorY;
    private long lastTouchTime;
    private Sprite leftImage;
    private int level;
    private boolean libre;
    Sprite lineSprite;
    private boolean loaded;
    private float logicalHeight;
    private int logicalWidth;
    private int mapCursorX;
    private int mapCursorY;
    private boolean mapNeedsScroll;
    private int mapOriginX;
    private int mapOriginY;
    private boolean mapPickMode;
    private int mapViewX;
    private int mapViewY;
    final int[][] marketPrices = new int[41][];
    private int materialCost;
    Sprite[] meImages;
    Sprite menuArrowImage;
    private int menuCursor;
    private int menuIndex;
    private String menuText;
    private int messageSpeed;
    private Sprite miniGamesImage;
    private long moneyCost;
    private int moneyTotal;
    private int netStatus;
    public int optionFlags;
    public int orientation;
    Sprite oyukiImage;
    private int pageIndex3;
    private boolean pathBlocked;
    private int pathLength;
    private int[] pathMoves;
    private boolean paused3;
    private boolean paused5;
    private long[] pendingEarnings;
    private int pendingFrames;
    private int plantCursor;
    private String[] plantMenuItems;
    private int playerWait;
    private int[] playerX;
    private int[] playerY;
    private final long[][] promoCosts = new long[4][];
    private int promoCursor;
    private int promoGain;
    private String[] promoMenuItems;
    private int purchaseCount;
    private boolean quickMode;
    private boolean quickModeAlt;
    Sprite[] raikyakuImages;
    Random random;
    private int randomSalt;
    private int rankSlot;
    private boolean rankingOpened;
    final String[][][] regionNames2 = new String[2][12][];
    final int[][][] regionStats = new int[2][12][];
    private boolean registerMode;
    private boolean registered;
    private int registrantCount;
    public static Painter renderer;
    private boolean resultPending;
    private boolean retryRequested;
    private int returnState2;
    Sprite rightArrowImage;
    private Sprite rightImage;
    private boolean rivalDefeated;
    private int rivalWait;
    private boolean[] rivalsBeaten;
    Sprite saruImage;
    private int[] savedCell;
    private float scale;
    private float scaleFactor;
    private Sprite screenSprite;
    private int screenState2;
    private int screenState3;
    private int scrollSpeed;
    private int seedColumn;
    private int seedRow;
    private int selectedIndex2;
    private int selectedSeed;
    Sprite serifuImage;
    private int settingCursor;
    private int[] setupAnswers;
    private int setupChoice;
    private int setupStep;
    private int shortcutCursor;
    private String[] shortcutItems;
    private boolean showBorder;
    private boolean showMapOnly;
    private boolean[] slotActive;
    Sprite[] slotImages;
    Sprite slotMassImage;
    private boolean soundOn;
    SoundPlayer soundPlayer;
    private Sprite splashSprite;
    private int stageIndex2;
    private long startTime;
    private int statusPage;
    private int statusTab;
    private int stepsLeft;
    private boolean stockFull;
    private int[] strength;
    private int subMenuCursor;
    private String[] subMenuItems;
    SoundPlayer subMusic;
    private int subState;
    private SurfaceHolder surfaceHolder;
    private int systemCursor;
    private String[] systemMenuItems;
    Sprite taifuImage;
    private int[][] targetCounts;
    private int[] tileAges;
    Sprite[] tileImages;
    private int[] tileStages;
    private boolean timerDispatching;
    private int titleCursor;
    Sprite titleImage;
    private final String[] titleItems = new String[6];
    private final String[] titleMenuLabels;
    private int titleStep;
    private String[] toolUpgradeItems;
    private int trainCursor;
    private int trainGain;
    private String[] trainMenuItems;
    private int turnStage;
    private Sprite type21Image;
    private Sprite type22Image;
    private Sprite type23Image;
    private boolean unlockOccurred;
    private Sprite upImage;
    private int upgradeCursor;
    private boolean verticalLayout;
    private int viewMode;
    private boolean viewSwitchable;
    private int walkerX;
    private int walkerY;
    Sprite waterNImage;
    Sprite waterSImage;
    private Sprite yBase1Image;
    private Sprite yBase2Image;
    private Sprite yDownImage;
    private Sprite yEnterImage;
    private Sprite yLabel2Image;
    private Sprite yLeftImage;
    private Sprite yMiniImage;
    private Sprite yRightImage;
    private Sprite yUpImage;
    Sprite[] yasaiImages;
    private int zoomPercent;

    private void showHelpText() {
        drawImage(0, 0, 240, 240);
        drawCenteredText5("体力増強とアイテム", 12);
        drawHighlightedTextAlt("農園で作業を行うには、資金の他に体力\nが必要となります。\n\n体力はターン終了時に残体力に応じて、\n体を鍛えることにより増える以外に、\nプロテインを飲むことなどでも増えます。\n\nいろいろなアイテムを買うことも可能で、\nアイテムがあれば、より農園での作業が\n効率よく行えるようになります。\n\n各種作業をバランス良く行ってください。\n", 12, 35);
        drawDecideButtons2();
    }

    private void showSelectedOption() {
        // bonusLevel2 is used as the index into fieldHelp as well, so it must be within range for
        // both.
        drawMenu(accessoryNames, 8, 28, bonusLevel2, getCellFlags());
        drawMessage(fieldHelp[bonusLevel2]);
    }

    /**
     * ボード描画
     */
    private void drawBoard(String title, boolean highlight) {
        int offsetX = 14;
        int offsetY = 0;
        int offsetY2 = 48;
        int i;

        // The cursor is moved for dayCount2 before anything is drawn.
        moveCursor2(dayCount2);
        drawTileAt(0, 0, 240, 240);
        drawStatusBar2(dayCount2);

        // The legend is drawn only when there is no title.
        if (title != null) {
            drawTitleBar2(title);
        } else {
            drawCheckItem("神様", Color.rgb(255, 255, 255), 12, 24);
            drawCheckItem("札束大", Color.rgb(255, 255, 0), 56, 24);
            drawCheckItem("札束小", Color.rgb(255, 128, 0), 112, 24);

            drawCheckItem("三択", Color.rgb(170, 255, 170), 12, 224);
            drawCheckItem("一択", Color.rgb(170, 170, 255), 56, 224);
            drawCheckItem("悪魔", Color.rgb(255, 0, 0), 100, 224);
            drawCheckItem("もぐら", Color.rgb(0, 0, 0), 144, 224);
        }

        int[] distances = new int[boardCells.length];
        // -1 marks a cell floodFill has not reached. Only distances above 0 are drawn, so the
        // start cell and unreached cells show no number.
        for (i = 0; i < boardCells.length; i++) distances[i] = -1;
        floodFill(distances, cellTypes[0], cellLevels[0], 0);

        int playerX = 0;
        int playerY = 0;
        for (i = 0; i < boardCells.length; i++) {
            int tileType = findTransition(boardCells[i][0], boardCells[i][1]);
            int cx = boardCells[i][0] * 14 + offsetX;
            int cy = boardCells[i][1] * 14 + offsetY;

            int cy2 = cy + offsetY2;
            int textColor;
            int bgColor;
            int borderColor;
            // These colors match the legend above: white 神様, yellow 札束大, orange 札束小, red 悪魔, green
            // 三択, blue 一択 and black もぐら.
            switch (tileType) {
                case 2:
                    textColor = Color.rgb(0, 0, 0);
                    bgColor = Color.rgb(255, 128, 0);
                    borderColor = bgColor;
                    break;
                case 3:
                    textColor = Color.rgb(0, 0, 0);
                    bgColor = Color.rgb(255, 255, 0);
                    borderColor = bgColor;
                    break;
                case 4:
                    textColor = Color.rgb(255, 255, 255);
                    bgColor = Color.rgb(255, 0, 0);
                    borderColor = bgColor;
                    break;
                case 5:
                    textColor = Color.rgb(0, 0, 0);
                    bgColor = Color.rgb(255, 255, 255);
                    borderColor = bgColor;
                    break;
                case 6:
                    textColor = Color.rgb(0, 0, 0);
                    bgColor = Color.rgb(170, 255, 170);
                    borderColor = bgColor;
                    break;
                case 7:
                    textColor = Color.rgb(0, 0, 0);
                    bgColor = Color.rgb(170, 170, 255);
                    borderColor = bgColor;
                    break;
                case 8:
                case 10:
                case 11:
                    textColor = Color.rgb(0, 0, 0);
                    // Types 8, 10 and 11 turn magenta only when highlight is set.
                    bgColor = highlight ? Color.rgb(255, 0, 255) : Color.rgb(153, 102, 51);
                    borderColor = bgColor;
                    break;
                case 9:
                    textColor = Color.rgb(255, 255, 255);
                    bgColor = Color.rgb(0, 0, 0);
                    borderColor = bgColor;
                    break;
                default:
                    textColor = Color.rgb(255, 255, 255);
                    borderColor = Color.rgb(0, 0, 0);
                    bgColor = Color.rgb(153, 102, 51);
                    break;
            }
            drawColorRect(cx, cy2, 14, 14, bgColor);
            drawColorRect(cx, cy2, 14, 14, Color.rgb(0, 0, 0));

            if (distances[i] > 0) {
                // The number 10 is drawn 3 px further left than the others. Its y is cy + 50,
                // which is 2 px below the cell top at cy + 48.
                drawItemText("" + distances[i], cx + (distances[i] == 10 ? 1 : 4), cy + 50, textColor, borderColor);
            }

            // プレイヤー現在位置
            if (cellTypes[0] == boardCells[i][0] && cellLevels[0] == boardCells[i][1]) {
                playerX = cx;
                playerY = cy2;
            }
        }

        // Drawn after every cell so the marker sits on top, 6 px above the player's cell. If no
        // cell matches the player, it is drawn near (0, -6).
        drawTile3(playerX, playerY - 6, 0, bufferA[0]);
    }

    //================================================================
    // セル描画
    //================================================================
    private void drawTile(int x, int y) {
        int type = findTableValue(x, y);

        int dx = x - cursorBaseX;
        int dy = y - cursorBaseY;
        // One extra cell is allowed on each side so tiles partly inside the view are still drawn.
        if (dx >= -1 && dy >= -1 && dx <= 6 && dy <= 5) {
            // The clip applies only to this cell's drawing and is cleared before the method
            // returns.
            painter.setClip(0, 40, 240, 200);

            painter.drawSprite(cropPlot, cellToPixelXAlt(dx), rowY(dy));

            if (type != -1)
                painter.drawSprite(tileSprites[growDays[type]], cellToPixelXAlt(dx) + 2, rowY(dy) + 2);
            else {
                // Cells with no table value draw a fixed sprite only at (0, 0) and (15, 12).
                if (x == 0 && y == 0) painter.drawSprite(tileSprites[growDays[10]], cellToPixelXAlt(dx) + 2, rowY(dy) + 2);
                else if (x == 15 && y == 12) painter.drawSprite(tileSprites[growDays[11]], cellToPixelXAlt(dx) + 2, rowY(dy) + 2);
            }
            if (x == 6 && y == 6) drawStripes(cellToPixelXAlt(dx) + 34, rowY(dy), 35, 0, Color.rgb(0, 0, 0), 3);

            // Going from 3 down to 0 draws unit 0 last, so it ends up on top when units share a
            // cell.
            for (int i = 3; i >= 0; --i) {
                if (cellX[i] == cursorBaseX + dx && cellY2[i] == cursorBaseY + dy)
                    drawTile2(cellX[i], cellY2[i], i, cellLevels2[i]);
            }
            painter.resetClip();
        }
    }

    private void takeTurn(int type) {
        processVisitors(type);

        // The three flags are rolled once, so every purchase in this turn uses the same values.
        boolean itemFlag = randomBelow2(4) == 0;
        boolean landFlag = randomBelow2(2) == 0;
        boolean conquestFlag = randomBelow2(2) == 0;

        actionDone = false;

        matureCount = countMatureCrops(type);

        // This reads as (day 1 and (type 2 or a 50% chance)) or day 2.
        if (dayCounter2 == 1 && (type == 2 || rollChance(50)) || dayCounter2 == 2) {
            buyLand(type, 1, false, true, false);
            buyLand(type, 1, false, false, false);
        }

        // A successful skill attempt ends the turn after training, so nothing below runs.
        if (tryLearnSkillAlt(type)) {
            doTraining(type);
            return;
        }
        // Land is bought with the fourth argument true first and then false. The same pairing is
        // used throughout.
        if ((dayCounter2 % 2 == type % 2 || funds[type] > calcCost(3) * 3 / 2) && matureCount == 0) {
            buyLand(type, 1, false, true, true);
            buyLand(type, 1, false, false, true);
        }

        // With types 1 to 3, each type gets this extra conquest step every third day.
        if (dayCounter2 % 3 + 1 == type)
            tryConquestStep(type, 2, conquestFlag);

        // Plan values 0, 1 and 2 share one branch, and 3, 4 and 5 each have their own.
        int plan = randomBelow2(6);

        if (staminaMax[type] < dayCounter2 / 2 + 20) {
            raiseStamina(type);
        }

        if (type == 3) {
            if (randomBelow2(100) < 40) {
                if (averageCropValue(type) < 75) {
                    getCost(type, false, true);
                    getCost(type, true, false);
                }
            } else if (randomBelow2(100) < 75 && (dayCounter2 < 24 || unlockFlags[type][13])) {
                tryExpandField(type);
            }
        }

        if (type == 2 && randomBelow2(100) < 95) {
            buyLand(type, 1, landFlag, true, false);
            buyLand(type, 1, landFlag, false, false);
        }

        switch (plan) {
            case 5:
                buyLand(type, 2, landFlag, true, false);
                buyLand(type, 1, landFlag, true, false);
                buyLand(type, 2, landFlag, false, false);
                buyLand(type, 1, landFlag, false, false);
                raiseStamina(type);
                // A second conquest step is tried only when the first is refused. The actionDone
                // check skips both when something has already succeeded this turn.
                if (!actionDone && !tryConquestStep(type, 2, conquestFlag))
                    tryConquestStep(type, 1, conquestFlag);
                buyFarmItem(type, 1, itemFlag);
                break;

            case 4:
                getCost(type, true, false);
                secondSlot(type);
                buyFarmItem(type, 1, itemFlag);
                plantTree(type);
                if (randomBelow2(2) == 0) {
                    buyFarmItem(type, 1, itemFlag);
                }
                buyLand(type, 2, landFlag, true, false);
                buyLand(type, 1, landFlag, true, false);
                buyLand(type, 2, landFlag, false, false);
                buyLand(type, 1, landFlag, false, false);
                if (!tryConquestStep(type, 2, conquestFlag))
                    tryConquestStep(type, 1, conquestFlag);
                break;

            case 3:
                if (dayCounter2 >= 3) {
                    buyLand(type, 2, landFlag, true, false);
                    buyLand(type, 1, landFlag, true, false);
                    buyLand(type, 2, landFlag, false, false);
                    buyLand(type, 1, landFlag, false, false);
                    secondSlot(type);
                }
                buyFarmItem(type, 1, itemFlag);
                plantTree(type);
                if (randomBelow2(2) == 0) {
                    buyFarmItem(type, 4, itemFlag);
                }
                break;

            case 0:
            case 1:
            case 2:
                if (dayCounter2 <= 3) {
                    buyFarmItem(type, 4, itemFlag);
                    buyFarmItem(type, 1, itemFlag);
                }
                buyFarmItem(type, 1, itemFlag);
                plantTree(type);
                plantTree(type);
                secondSlot(type);
                secondSlot(type);
                getCost(type, false, false);
                buyLand(type, 2, landFlag, true, false);
                buyLand(type, 1, landFlag, true, false);
                buyLand(type, 2, landFlag, false, false);
                buyLand(type, 1, landFlag, false, false);
                if (!actionDone && randomBelow2(2) == 0) {
                    if (!tryConquestStep(type, 2, conquestFlag))
                        tryConquestStep(type, 1, conquestFlag);
                    if (randomBelow2(4) == 0) tryConquestStep(type, 2, conquestFlag);
                }
                break;
        }

        if (randomBelow2(100) < 20) {
            buyLand(type, 1, landFlag, true, false);
            buyLand(type, 1, landFlag, false, false);
        }

        secondSlot(type);
        secondSlot(type);

        if ((randomBelow2(100) < 30 || staminaLeft[type] >= 30) && averageCropValue(type) < randomBelow2(40) + 25) {
            getCost(type, false, false);
            getCost(type, true, false);
        }

        if (randomBelow2(100) < 20 || staminaLeft[type] >= 30) {
            tryExpandField(type);
        }

        // This is an extra field expansion that only a type with at least 100,000,000 in funds can
        // get.
        if (randomBelow2(100) < 30 && funds[type] >= 100000000L) {
            tryExpandField(type);
        }

        doTraining(type);
    }

    /**
     * Stops the loop.
     */
    private void resetState() {
        stopLoop();
    }

    /**
     * Returns the base value reduced by 3% for each level step.
     */
    private long decayedValue(int index) {
        long value = baseValues[index];
        for (int j = 0; j < levelIndex2; j++) {
            // Integer division truncates at each step. For example, 1000 at levelIndex2 = 2 gives
            // 970 and then 940, not 940.9.
            value = value * 97 / 100;
        }
        return value;
    }

    /**
     * Looks up a combo between a cell and the cell 8 positions after it using pairTable.
     *
     * @param pos cell position
     * @param outSize outSize[0] receives the product of both cell counts when they qualify
     * @return combo result ID from pairTable, or 36 if there is none
     */
    private int createNewScore(int pos, int[] outSize) {
        outSize[0] = 0;
        // Stops at 48 so that next = pos + 8 is at most 55.
        if (pos >= 48) return 36;

        int codeA = cellCodes[pos];
        // The ID sits in bits 8-15 and the color in the low 4 bits. ID 36 means no ID and is also
        // the "no combo" result.
        int idA = (codeA & 0xFF00) >> 8;
        int next = pos + 8;
        int codeB = cellCodes[next];
        int idB = (codeB & 0xFF00) >> 8;
        int colorA = codeA & 0xF;

        if (idA != 36
         && idB != 36
         && colorA != 5
         && colorA == (codeB & 0xF)
         && cellCounts[pos] >= 4
         && cellCounts[next] >= 4
        ) {
            // outSize[0] is set as soon as the cells qualify, even when no pairTable row matches.
            // For example, counts 4 and 5 give 20 while the method still returns 36.
            outSize[0] = cellCounts[pos] * cellCounts[next];
            for (int j = 0; j < pairTable.length; j++) {
                int a = pairTable[j][0];
                int b = pairTable[j][1];
                // Pairs are matched in either order.
                if ((idA == a && idB == b) || (idB == a && idA == b))
                    return pairTable[j][2];
            }
        }
        return 36;
    }

    /**
     * Picks an ID for the given type: types 6 and 7 roll random IDs with rerolls,
     * type 5 returns the stored value selected by diceMode.
     */
    private int rollRandom(int type) {
        int id = 0;
        boolean retry;
        switch (type) {
            case 7:
                do {
                    id = randomBelow2(14);
                    // ID 13 is kept only when dayCount2 is 0 and the 60% reroll check fails.
                    retry = (id == 13 && (randomBelow2(100) < 60 || dayCount2 != 0));
                    // ID 10 is always rerolled while mode <= 36. ID 9 is also rerolled whenever
                    // the roll is at most 80.
                    if (id == 10 && mode <= 36 || id == 10 && randomBelow2(100) <= 80 || id == 9 && randomBelow2(100) <= 80) retry = true;
                } while (retry);
                break;

            case 6:
                do {
                    id = randomBelow2(14);
                    retry = (id == 13 && (randomBelow2(100) < 60 || dayCount2 != 0));
                    // Type 6 has no reroll for ID 9 and a weaker one for ID 10 than type 7.
                    if (id == 10 && (mode <= 36 || randomBelow2(100) <= 20)) retry = true;
                } while (retry);
                break;

            case 5:
                // A diceMode outside 0-2 leaves id at 0. Types other than 5, 6 and 7 also return
                // 0.
                switch (diceMode) {
                    case 0: id = boxY2; break;
                    case 1: id = pageCount; break;
                    case 2: id = bestDays; break;
                }
                break;
        }

        return id;
    }

    private void initGame() {
        screenState = 145;
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        locked = false;
        actionCode = 2;
        saveGame();
        bonusReached = false;

        // The total is kept in elapsedMs as well as used here.
        long total = elapsedMs = accrued[0] + assetAt(0) + weightedSum(0);
        // When input is locked, no record is saved and cropLimit and bonusReached stay as they
        // were before this call. bonusReached has already been cleared above.
        if (!inputLocked) {
            // The division happens before the cast. For example, 125,000,000 gives a cropLimit of
            // 12.
            cropLimit = (int) (total / 10_000_000L);
            if (cropLimit > cropStock[0][0]) bonusReached = true;

            menuCursor2 = saveRecord(cropLimit, 0);
        }
        loadState();
    }

    /**
     * 指定位置の方向フラグを計算する。
     *
     * @return 長さ 13 の boolean 配列
     */
    private boolean[] computeFlags(int pos) {
        // The row of costTable3 comes from bits 8-15 of cellFlags[pos]. num sets how far each
        // direction's window reaches.
        int num = tileCounts[pos];
        int value = (cellFlags[pos] & 0xFF00) >> 8;
        boolean[] result = new boolean[13];
        boolean cond = false;
        int i = 13;
        while ((--i) >= 0) {
            result[i] = cond;
        }
        // Each direction bit marks a window of eight indices that wraps from 12 back to 1. The
        // middle three are always set and the edges need a larger num. Index 0 is never set. For
        // example, dirs = 1 with num = 3 sets indices 1 to 6, while 7 needs num 4 and 12 needs num
        // 5.
        int dirs = costTable3[value][1];
        if ((dirs & 1) != 0) {
            result[12] = result[12] || (num >= 5);
            result[1] = result[1] || (num >= 3);
            result[2] = result[2] || (num >= 2);
            result[3] = result[3] || (true);
            result[4] = result[4] || (true);
            result[5] = result[5] || (true);
            result[6] = result[6] || (num >= 2);
            result[7] = result[7] || (num >= 4);
        }
        if ((dirs & 2) != 0) {
            result[3] = result[3] || (num >= 5);
            result[4] = result[4] || (num >= 3);
            result[5] = result[5] || (num >= 2);
            result[6] = result[6] || (true);
            result[7] = result[7] || (true);
            result[8] = result[8] || (true);
            result[9] = result[9] || (num >= 2);
            result[10] = result[10] || (num >= 4);
        }
        if ((dirs & 4) != 0) {
            result[6] = result[6] || (num >= 5);
            result[7] = result[7] || (num >= 3);
            result[8] = result[8] || (num >= 2);
            result[9] = result[9] || (true);
            result[10] = result[10] || (true);
            result[11] = result[11] || (true);
            result[12] = result[12] || (num >= 2);
            result[1] = result[1] || (num >= 4);
        }
        if ((dirs & 8) != 0) {
            result[9] = result[9] || (num >= 5);
            result[10] = result[10] || (num >= 3);
            result[11] = result[11] || (num >= 2);
            result[12] = result[12] || (true);
            result[1] = result[1] || (true);
            result[2] = result[2] || (true);
            result[3] = result[3] || (num >= 2);
            result[4] = result[4] || (num >= 4);
        }

        return result;
    }

    /**
     * 方向順に経路をたどり、目標位置に達するかを判定する。
     * 再帰深度 {@link #pathLength3} に達した場合は打ち切る。
     *
     * @param from この位置へ来た移動方向: 0=下, 1=左, 2=右, 3=上
     * @param x 位置 X 座標
     * @param y 位置 Y 座標
     * @param depth 再帰深度
     */
    private void floodPath(int from, int x, int y, int depth) {
        // Once a path has reached the target, every later call returns at once, so pathDirs keeps
        // the first path found. The order of the four recursive calls below (right, left, up,
        // down) decides which path wins.
        if (flipped) return;
        if (pathLength3 <= depth) return;
        // Records the direction code for this step. Moving down stores 3, left 4, right 5 and up
        // 2.
        switch (from) {
            case 0: pathDirs[depth] = 3; break;
            case 1: pathDirs[depth] = 4; break;
            case 2: pathDirs[depth] = 5; break;
            case 3: pathDirs[depth] = 2; break;
        }
        // Only the last step checks the target, so a path must use exactly pathLength3 steps.
        // Passing the target earlier does not count.
        if (pathLength3 == depth + 1) {
            if (cellRow == x && cellCol == y) { flipped = true; }
            return;
        }
        // The exit bits are 4 right, 2 left, 8 up and 1 down. The from test stops the path
        // stepping straight back onto the cell it came from.
        if ((findValue(x, y) & 4) != 0 && from != 1) floodPath(2, x + 1, y, depth + 1);
        if ((findValue(x, y) & 2) != 0 && from != 2) floodPath(1, x - 1, y, depth + 1);
        if ((findValue(x, y) & 8) != 0 && from != 0) floodPath(3, x, y - 1, depth + 1);
        if ((findValue(x, y) & 1) != 0 && from != 3) floodPath(0, x, y + 1, depth + 1);
    }

    static Context appContext;

    GameView(Noen activity) {
        super(activity);
        appContext = activity;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Multi-touch through hitZone needs API level 5 or later.
        cropsPlanted = Build.VERSION.SDK_INT;
        hitZone = new GestureHandler();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setNoen(activity);
        // Tables of the game modes; they get their rows when those modes are joined.
        pairTable = new int[0][3];
        baseValues = new long[0];
        boardCells = new int[0][2];
        growDays = new int[12];
        stageNames = new String[0];
        fieldHelp = new String[0];
        cropDescs = new String[0];
        hintTexts = new String[0];
        comboTable = new int[0][0];
        costTable3 = new int[0][2];
        cropTitles = new String[0];
        initTablesA2();
        titleMenuLabels = new String[]{"はじめから", "つづきから", "ランキング", "遊び方", "設定", "アルテマ成金農園", "アルテマ成金農園2"};
    }

    /** Allocates the key, timer and button tables and sets the start-up state. */
    private void init() {
        keyPressedStates = new boolean[28];
        keyDownStates = new boolean[28];
        cellBlocked = new boolean[28];
        isDoneFlags = new boolean[7];
        iconIndex = new int[7];
        cropAge = new int[7];
        fieldTimeout = new long[28];
        indexHistory = new int[1];
        currentCounts = new int[16];
        targetCounts = new int[16][1];
        lastDay = -1;
        // mode 2's records: 8 categories after entry 0 (m2; rec fills them on load)
        baseStats = new int[9];
        cellIndices = new int[9][10];
        // touch pointer slots, read by updateTouchCounter (m2: the farm's waits need it)
        slotActive = new boolean[4];
        screenState3 = -2;
    }

    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Index of the first pressed key not yet handled, or -1. */
    private int findMarkedIndex() {
        for (int i = 0; i < keyPressedStates.length; i++) {
            if (keyPressedStates[i]) return i;
        }
        return -1;
    }

    /** Index of the first released key not yet handled, or -1. */
    private int findFirstReady() {
        for (int i = 0; i < cellBlocked.length; i++) {
            if (cellBlocked[i]) return i;
        }
        return -1;
    }

    /** Gamepad buttons become the keys they stand for: A is centre, B is back, X and Y the menu key. */
    private int mapGamepadKey(int key) {
        switch (key) {
        case KeyEvent.KEYCODE_BUTTON_A:
            return KeyEvent.KEYCODE_DPAD_CENTER;
        case KeyEvent.KEYCODE_BUTTON_B:
            return KeyEvent.KEYCODE_BACK;
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_Y:
            return KeyEvent.KEYCODE_MENU;
        default:
            return key;
        }
    }

    /**
     * Android key code to the game's key number, which is also its bit in activeMask: 1 decide,
     * 2-5 up/down/left/right, 6 left soft key, 7 back, 8 end turn, 9-18 the digit shortcuts.
     */
    private int keyToBit(int key) {
        switch (key) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return 1;
        case KeyEvent.KEYCODE_DPAD_UP:
            return 2;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return 3;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 4;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 5;
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SOFT_LEFT:
            return 6;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SOFT_RIGHT:
            return 7;
        case KeyEvent.KEYCODE_SPACE:
            return 8;
        default:
            if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9) return 9 + key - KeyEvent.KEYCODE_0;
            return -1;
        }
    }

    /** Mode 0's per-state key handler. */
    private void handleInput(int key) {
        if (screenState3 < 101) {
            // title, records and options (states 0, 1, 13)
            if (screenState3 != 0) {
                return;
            }
            if (key == 2) {
                titleCursor = titleCursor > 0 ? titleCursor - 1 : titleMenuLabels.length - 1;
            } else if (key == 3) {
                titleCursor = titleCursor < titleMenuLabels.length - 1 ? titleCursor + 1 : 0;
            }
            return;
        }
        // game states (101-)
    }

    // ---- Mode 2 (AruNoen2): tables, new game, board turn (m2) ----

    /** Squares of the mode 2 board on its 16x13 grid: {x, y, kind}. Kinds: 0 plain, 1 God (three
     *  choices), 2 big funds, 3 small funds, 4 "?", 5 devil, 6 mole, 7 fame UP, 8 fame DOWN. */
    int[][] boardSquares2;
    /** Text of the last board event, drawn by 114. */
    private String eventText2 = "";
    /** The three God gifts offered in 113 (event codes). */
    private int[] godChoices = new int[3];
    /** Months played in mode 2; 180 ends the game. */
    private int elapsedMonths;
    /** Event result texts of mode 2; XXX and YYY are filled in by the event. */
    String[] eventMessages;
    private final String[] softKeyLabels = new String[3];

    /** Fills the mode 2 tables; called from the constructor. */
    private void initTablesA2() {
        // sprite slots that loadImages fills with the A2 art (arrowImages also serves mode 1, also 4)
        yasaiImages = new Sprite[10];
        kudaImages = new Sprite[10];
        gattaiImages = new Sprite[20];
        slotImages = new Sprite[6];
        eventImages = new Sprite[18];
        raikyakuImages = new Sprite[5];
        itemImages = new Sprite[16];
        arrowImages = new Sprite[4];
        fieldBaseImages = new Sprite[4];
        kiImages = new Sprite[3];
        meImages = new Sprite[3];
        String[] names = {"トマト", "アグレッティ", "ねぎ", "大根", "白菜", "松茸", "とうもろこし", "かぼちゃ", "アロエ", "ピーマン",
                "みかん", "メロン", "イチゴ", "パイナップル", "グレープフルーツ", "ドリアン", "パパイヤ", "キウイ", "ラフランス", "マンゴー",
                "なべ菜", "ベジオレンジ", "ラフアロエ", "赤アグレッティ", "グレープトマト", "イチゴップル", "デカウイ", "スーパースメル", "みかメロン", "スイートピーマン",
                "スイートコーン", "ヘルシーキング", "スイートキング", "アグリーキング", "なべ茸", "パンプキンオレンジ", "トロピカルミックス", "アロエトマト", "フルーツキング", "アルテマキング"};
        for (int i = 0; i < 40; i++) {
            // price grows with the crop number; new species (20-) cost the most
            marketPrices[i] = new int[]{i < 20 ? 1000 + i * 500 : 20000 + (i - 20) * 2000, 1 << (i % 4) | (i % 3 == 0 ? 1 << (i + 1) % 4 : 0), (i % 7) * 5 - 15};
            cropInfo2[i] = new String[]{names[i], i < 20 ? "普通の農作物です。" : "交配で生まれた新種です。"};
        }
        // row 40 is bare land: the farm reads its seasons too
        marketPrices[40] = new int[]{0, 0, 0};
        for (int map = 0; map < 2; map++) {
            for (int cell = 0; cell < 72; cell++) {
                int region = (cell / 9 / 2) * 3 + cell % 9 / 3;
                // region 11 (special land that cannot be bought or sown) is the centre block
                region = region == 4 ? 11 : region == 11 ? 4 : region;
                cellCosts[map][cell] = new int[]{5 | region << 4 | 40 << 8, (map == 0 ? 500000 : 300000) + region * 100000};
            }
        }
        String[] regions = {"北東", "北", "北西", "東", "中央高原", "西", "南東", "南", "南西", "海辺", "山里", "聖地"};
        for (int map = 0; map < 2; map++) {
            for (int region = 0; region < 12; region++) {
                regionNames2[map][region] = new String[]{regions[region], region == 11 ? "誰も買えない土地です。" : "普通の土地です。"};
                // {disaster chance %, 1 = heavy snow possible}
                regionStats[map][region] = new int[]{region == 11 ? 0 : 5 + region % 4 * 3 + map * 5, region < 3 ? 1 : 0};
            }
        }
        promoCosts[0] = new long[]{100000L, 5L};
        promoCosts[1] = new long[]{1000000L, 10L};
        promoCosts[2] = new long[]{5000000L, 15L};
        promoCosts[3] = new long[]{20000000L, 20L};
        eventMessages = new String[]{"お小遣いゲット！\nお金が XXX増えました！", "お金ゲット！\nお金が XXX増えました！",
                "臨時収入！\nお金が XXX増えました！", "大金ゲット！\nお金が XXX増えました！", "悪魔にお金を取られた！\nお金が XXX減りました！",
                "神様からお金をもらった！\nお金が XXX増えました！", "もぐらがXXXの種をYYY個持っていった！", "最大体力がYYY増えてXXXになりました！",
                "悪魔に最大体力をYYY減らされ、XXXになりました！", "臨時体力YYYをもらい、体力がXXXになりました！", "アイテムが値下げされました！",
                "もう一度スロットできます！", "スロットが目押しモードになりました！", "知名度がYYY上がり、XXXになりました！",
                "知名度がYYY下がり、XXXになりました！", "スタート地点に飛ばされました！", "コーンの位置に飛ばされました！"};
        itemBasePrices = new long[]{300000L, 500000L, 1000000L, 3000000L, 2000000L, 1500000L, 800000L, 500000L,
                5000000L, 10000000L, 8000000L, 6000000L, 20000000L, 3000000L, 15000000L, 30000000L};
        toolUpgradeItems = new String[]{"収穫カゴ", "収穫機", "スプリンクラー", "高級肥料", "害虫駆除ロボ", "害獣よけロボ", "防災設備", "種取り機"};
        facilityUpgradeItems = new String[]{"交配研究所", "トラクター", "トレーニング器具", "ジム", "温室", "看板", "ラジオ局", "テレビ局"};
        currentUpgradeItems = toolUpgradeItems;
        actionMenuItems = new String[]{"土地の売買", "手入れ", "種蒔き", "LVアップ", "体を鍛える", "宣伝", "アイテム", "便利機能", "保存関係等", "ターン終了"};
        fieldMenuItems = new String[]{"土地を買う", "土地を奪う", "更地に戻す", "連続で更地に戻す"};
        careMenuItems = new String[]{"自分で手入れ", "バイトを雇う", "地方全体を手入れ", "全土地を手入れ"};
        plantMenuItems = new String[]{"種を買う", "種を蒔く", "連続で種を蒔く"};
        clearMenuItems = new String[]{"LVアップ", "この土地を一括LVアップ", "地方を一括LVアップ", "全土地を一括LVアップ"};
        trainMenuItems = new String[]{"プロテインを飲む", "ジムで鍛える", "ターン終了"};
        promoMenuItems = new String[]{"チラシ配り", "看板広告", "ラジオCM", "テレビCM"};
        shortcutItems = new String[]{"自分の状態", "全員の状態", "マップ", "LV表示入切", "所有者表示入切", "手入度表示入切", "作物表示入切",
                "土地情報", "保有アイテム", "種の情報"};
        systemMenuItems = new String[]{"プレイヤー情報", "保存してタイトルへ", "保存して終了", "ランキング", "自動モード"};
        subMenuItems = new String[]{"通常モード", "自動モード"};
        actionEnabled = new boolean[10];
        gameMenuItems = new String[]{"自分の状態", "全員の状態", "マップ", "プレイヤー情報", "保存してタイトルへ", "終了"};
        boardSquares2 = new int[][]{
            {0, 0, 0}, {1, 0, 4}, {2, 0, 6}, {3, 0, 2}, {4, 0, 1}, {5, 0, 0}, {6, 0, 2}, {7, 0, 3},
            {8, 0, 7}, {9, 0, 3}, {10, 0, 4}, {11, 0, 3}, {12, 0, 1}, {13, 0, 0}, {14, 0, 5}, {15, 0, 8},
            {0, 1, 3}, {7, 1, 5}, {15, 1, 2}, {0, 2, 5}, {7, 2, 0}, {15, 2, 0}, {0, 3, 0}, {7, 3, 1},
            {15, 3, 1}, {0, 4, 1}, {7, 4, 2}, {15, 4, 3}, {0, 5, 2}, {7, 5, 4}, {15, 5, 6}, {0, 6, 4},
            {1, 6, 3}, {2, 6, 1}, {3, 6, 0}, {4, 6, 5}, {5, 6, 8}, {6, 6, 0}, {7, 6, 4}, {8, 6, 6},
            {9, 6, 2}, {10, 6, 1}, {11, 6, 0}, {12, 6, 2}, {13, 6, 3}, {14, 6, 7}, {15, 6, 3}, {0, 7, 4},
            {7, 7, 7}, {15, 7, 0}, {0, 8, 7}, {7, 8, 8}, {15, 8, 3}, {0, 9, 8}, {7, 9, 2}, {15, 9, 5},
            {0, 10, 2}, {7, 10, 0}, {15, 10, 0}, {0, 11, 0}, {7, 11, 1}, {15, 11, 1}, {0, 12, 1}, {1, 12, 0},
            {2, 12, 2}, {3, 12, 3}, {4, 12, 7}, {5, 12, 3}, {6, 12, 4}, {7, 12, 3}, {8, 12, 1}, {9, 12, 0},
            {10, 12, 5}, {11, 12, 8}, {12, 12, 0}, {13, 12, 4}, {14, 12, 6}, {15, 12, 0},
        };
    }

    /** Title entry 0 without a save: resets every player, land and counter, then the intro (101). */
    private void startNewGame() {
        stageIndex2 = 0;
        elapsedMonths = 0;
        turnStage = 0;
        currentPlayer = 0;
        allRivalsBeaten = false;
        gameActive = true;
        funds = new long[4];
        staminaLeft = new int[4];
        strength = new int[4];
        fame = new int[4];
        playerX = new int[4];
        playerY = new int[4];
        savedCell = new int[4];
        cropCounts2 = new int[4][40];
        unlockFlags = new boolean[4][16];
        rivalsBeaten = new boolean[4];
        achieved = new boolean[40];
        setupAnswers = new int[4];
        pathMoves = new int[11];
        for (int player = 0; player < 4; player++) {
            funds[player] = stageIndex2 == 0 ? 10000000L : 5000000L;
            // the maximum stamina starts at its floor, 30 (events never take it lower), and training raises it
            strength[player] = 30;
            staminaLeft[player] = 30;
        }
        cellFlags3 = new int[72];
        cellLevel = new int[72];
        tileAges = new int[72];
        cellAge = new int[72];
        tileStages = new int[72];
        baseValues3 = new int[72];
        ageFlags = new int[72];
        ageFlags2 = new int[72];
        eventAges = new int[72];
        bonusLevels = new int[72];
        eventTimers = new int[72];
        actionCounters = new int[12];
        buttonStates = new int[40];
        cropNew = new boolean[40];
        pendingEarnings = new long[4];
        colorIndex2 = new int[4];
        trainPoints = new int[4];
        itemDiscount = new int[4];
        for (int cell = 0; cell < 72; cell++) {
            cellFlags3[cell] = cellCosts[stageIndex2][cell][0];
        }
        for (int seed = 0; seed < 20; seed++) {
            achieved[seed] = true;
        }
        screenState3 = 101;
    }

    /** Start corners (0 top left, 1 bottom left, 2 top right, 3 bottom right) still free at this step. */
    private boolean[] availableChoices(int step) {
        boolean[] free = {true, true, true, true};
        for (int i = 0; i < step && i < 4; i++) {
            free[setupAnswers[i]] = false;
        }
        return free;
    }

    /** Each player gets the corner land picked for him in 106. */
    private void applySetupChoices() {
        int[] corners = {0, 63, 8, 71};
        for (int player = 0; player < 4; player++) {
            int cell = corners[setupAnswers[player]];
            cellFlags3[cell] = (cellFlags3[cell] & ~0xf) | player;
            savedCell[player] = cell;
        }
        selectedIndex2 = savedCell[0];
    }

    /** Every piece on the start square; player 0 moves first. */
    private void prepareBoard() {
        for (int player = 0; player < 4; player++) {
            playerX[player] = 0;
            playerY[player] = 0;
        }
        currentPlayer = 0;
        turnStage = 0;
        mapOriginX = 0;
        mapOriginY = 0;
        focusPlayer(0);
    }

    private int squareIndex(int x, int y) {
        for (int i = 0; i < boardSquares2.length; i++) {
            if (boardSquares2[i][0] == x && boardSquares2[i][1] == y) return i;
        }
        return -1;
    }

    /** Road sides of square (x, y): 8 up, 1 down, 2 left, 4 right. */
    private int roadMask(int x, int y) {
        if (squareIndex(x, y) < 0) return 0;
        int mask = 0;
        if (squareIndex(x, y - 1) >= 0) mask |= 8;
        if (squareIndex(x, y + 1) >= 0) mask |= 1;
        if (squareIndex(x - 1, y) >= 0) mask |= 2;
        if (squareIndex(x + 1, y) >= 0) mask |= 4;
        return mask;
    }

    /** Digit keys 9-18 are 0-9; any other key gives -1. */
    private int keyToNumber(int key) {
        return key >= 9 && key <= 18 ? key - 9 : -1;
    }

    /** Moves the free map view one square in the direction of key 2-5, inside the board. */
    private void scrollMap(int key) {
        if (key == 2 && mapViewY > 0) mapViewY--;
        if (key == 3 && mapViewY < 12) mapViewY++;
        if (key == 4 && mapViewX > 0) mapViewX--;
        if (key == 5 && mapViewX < 15) mapViewX++;
    }

    private void focusPlayer(int player) {
        mapOriginX = playerX[player];
        mapOriginY = playerY[player];
    }

    /** The piece of player 0 walks the path taken in 112 from (x, y). */
    private void moveTo(int x, int y) {
        for (int i = 0; i < pathLength; i++) {
            switch (pathMoves[i]) {
            case 2: y--; break;
            case 3: y++; break;
            case 4: x--; break;
            case 5: x++; break;
            }
        }
        playerX[0] = x;
        playerY[0] = y;
        focusPlayer(0);
    }

    /** True when the player sits this turn out: a bankrupt rival no longer plays the board. */
    private boolean checkEvent(int player, boolean quiet) {
        return rivalsBeaten[player];
    }

    /** Money of a board event: doubles (-2), funds squares 0-3, the devil (4) and God (5). */
    private long bonusAmount(int kind) {
        // units of 100,000 as in calcYield (37): 0-3 the money squares, 4 the devil, 5 God; they grow with the months played
        long[] units = {3, 5, 15, 30, -15, 20};
        long amount = (kind == -2 ? 5 : units[kind]) * 100000L;
        return amount * (Math.min(elapsedMonths, 180) + 10) / 10;
    }

    private String replaceText(String text, String from, String to) {
        return text.replace(from, to);
    }

    /** After player 0's walk: the square he stopped on decides what follows. */
    private void nextTurn() {
        turnStage = 1;
        currentPlayer = 0;
        int index = squareIndex(playerX[0], playerY[0]);
        eventSquare = index < 0 ? 0 : boardSquares2[index][2];
        if (eventSquare == 1) {
            // God offers three of the gifts 5, 7, 9, 10, 11, 12, 13, 15, 16.
            int[] gifts = {5, 7, 9, 10, 11, 12, 13, 15, 16};
            int first = randomBelow2(9);
            godChoices[0] = gifts[first];
            godChoices[1] = gifts[(first + 1 + randomBelow2(4)) % 9];
            godChoices[2] = gifts[(first + 5 + randomBelow2(3)) % 9];
            choiceIndex = 0;
            screenState3 = 113;
            return;
        }
        if (eventSquare == 0) {
            screenState3 = 121;
            stopMusic();
            playMusic(2);
            autoSave();
            return;
        }
        eventType = resolveEvent(eventSquare);
        screenState3 = 114;
    }

    /** Event code of square kind 1-8 (God: the gift picked in 113), applied to the current player. */
    private int resolveEvent(int square) {
        int[] byKind = {-1, -1, 3, 1, -1, 4, 6, 13, 14};
        int event;
        if (square == 1) {
            event = godChoices[choiceIndex];
        } else if (square == 4) {
            int[] any = {0, 2, 3, 4, 6, 7, 8, 9, 13, 14};
            event = any[randomBelow2(any.length)];
        } else {
            event = byKind[square];
        }
        applyEvent(currentPlayer, event);
        return event;
    }

    /** Applies event code 0-16 to the player and keeps its text in eventText2. */
    private void applyEvent(int player, int event) {
        String text = eventMessages[event];
        switch (event) {
        case 6: {
            int seed = 0;
            for (int i = 0; i < 40; i++) {
                if (cropCounts2[player][i] > cropCounts2[player][seed]) seed = i;
            }
            int taken = Math.min(cropCounts2[player][seed] / 2, 99);
            cropCounts2[player][seed] -= taken;
            text = replaceText(replaceText(text, "XXX", cropInfo2[seed][0]), "YYY", "" + taken);
            break;
        }
        case 7: {
            int gain = Math.min(1, (unlockFlags[player][10] ? 120 : 100) - strength[player]);
            strength[player] += gain;
            text = replaceText(replaceText(text, "YYY", "" + gain), "XXX", "" + strength[player]);
            break;
        }
        case 8: {
            int loss = Math.min(1, strength[player] - 30);
            strength[player] -= loss;
            text = replaceText(replaceText(text, "YYY", "" + loss), "XXX", "" + strength[player]);
            break;
        }
        case 9: {
            int gain = randomBelow2(6) + 25;
            staminaLeft[player] += gain;
            text = replaceText(replaceText(text, "YYY", "" + gain), "XXX", "" + staminaLeft[player]);
            break;
        }
        case 10:
            itemDiscount[player]++;
            break;
        case 11:
            // spin again: 115 sends the player back to 109
            if (player == 0) turnStage = 0;
            break;
        case 12:
            if (player == 0) digitInputDisabled ^= true;
            if (digitInputDisabled) text = "スロットがランダムモードになりました！";
            break;
        case 13:
        case 14: {
            int delta = randomBelow2(3) + 7;
            if (event == 13) {
                delta = Math.min(delta, 1000 - fame[player]);
                fame[player] += delta;
            } else {
                fame[player] -= delta;
            }
            text = replaceText(replaceText(text, "YYY", "" + delta), "XXX", "" + fame[player]);
            break;
        }
        case 15:
            playerX[player] = 0;
            playerY[player] = 0;
            break;
        case 16:
            playerX[player] = 15;
            playerY[player] = 12;
            break;
        default: {
            long amount = bonusAmount(event);
            funds[player] += amount;
            text = replaceText(text, "XXX", formatNumber(event == 4 ? -amount : amount));
            break;
        }
        }
        eventText2 = getPlayerName2(player) + "：\n" + text;
    }

    /** After the board: farm phase (turnStage 1 → 123), otherwise back to the board turn. */
    private void advancePlayer() {
        if (turnStage == 1) {
            turnStage = 2;
            selectedIndex2 = savedCell[0];
            cursorRow = selectedIndex2 / 9;
            cursorColumn = selectedIndex2 % 9;
            scrollToCell(cursorColumn, cursorRow);
            screenState3 = 123;
            return;
        }
        focusPlayer(0);
        screenState3 = 109;
    }

    /** Shows the player information and waits for a key. */
    private void openPlayerInfo() {
        lockCanvas();
        drawPlayerInfo(0);
        unlockCanvas();
        waitForKey();
    }

    private void lockCanvas() {
        painter.beginFrame();
    }

    private void unlockCanvas() {
        painter.endFrame();
    }

    /** Waits for a new press of decide or back; the press is used up here. */
    private void waitForKey() {
        keyPressedStates[1] = false;
        keyPressedStates[7] = false;
        while (!keyPressedStates[1] && !keyPressedStates[7] && gameThread != null) sleepQuietly(15);
        keyPressedStates[1] = false;
        keyPressedStates[7] = false;
    }

    /** Counts the lands the player owns. */
    private int ownedLands(int player) {
        int count = 0;
        for (int cell = 0; cell < 72; cell++) {
            if ((cellFlags3[cell] & 0xf) == player) count++;
        }
        return count;
    }

    // ---- Mode 2 screens ----

    private boolean updateText(int slot, String text) {
        boolean changed = !text.equals(softKeyLabels[slot]);
        softKeyLabels[slot] = text;
        return changed;
    }

    /** Draws the two soft key labels on the bottom line. */
    private void flushTopIcons() {
        drawColorRect(0, 226, 240, 14, Color.rgb(0, 0, 0));
        if (softKeyLabels[1] != null) drawColorLabel(softKeyLabels[1].replace('\n', ' '), 4, 227, Color.rgb(255, 255, 255));
        if (softKeyLabels[2] != null) drawColorLabel(softKeyLabels[2], 236 - painter.stringWidth(softKeyLabels[2]), 227, Color.rgb(255, 255, 255));
    }

    /** The top bar: month, player name and funds. */
    private void drawMoneyStatus() {
        drawColorRect(0, 0, 240, 16, Color.rgb(0, 0, 64));
        drawColorLabel((elapsedMonths / 12 + 1) + "年目" + (elapsedMonths % 12 + 1) + "月", 4, 2, Color.rgb(255, 255, 255));
        String text = getPlayerName2(0) + " " + formatNumber(funds[0]) + " 体力" + staminaLeft[0];
        drawColorLabel(text, 236 - painter.stringWidth(text), 2, Color.rgb(255, 255, 0));
    }

    /** The board at 15 pixels a square, pieces on it, and a frame at (cx, cy). */
    private void drawBoard(int cx, int cy, int w, int h) {
        int[] colors = {Color.rgb(200, 200, 160), Color.rgb(255, 255, 255), Color.rgb(255, 200, 0), Color.rgb(255, 240, 120),
                Color.rgb(160, 120, 255), Color.rgb(120, 0, 0), Color.rgb(120, 80, 40), Color.rgb(80, 200, 255), Color.rgb(60, 60, 160)};
        drawColorRect(0, 16, 240, 210, Color.rgb(40, 120, 40));
        for (int[] square : boardSquares2) {
            drawColorRect(square[0] * 15 + 1, square[1] * 15 + 22, 13, 13, colors[square[2]]);
        }
        drawPieces();
        drawCursor(cx, cy);
    }

    private void drawPieces() {
        int[] colors = {Color.rgb(255, 0, 0), Color.rgb(0, 0, 255), Color.rgb(0, 160, 0), Color.rgb(255, 0, 255)};
        for (int player = 3; player >= 0; player--) {
            drawColorRect(playerX[player] * 15 + 3 + player, playerY[player] * 15 + 25 + player, 6, 6, colors[player]);
        }
    }

    private void drawCursor(int x, int y) {
        painter.setColor(Color.rgb(255, 0, 0));
        painter.drawRect(x * 15, y * 15 + 21, 15, 15);
    }

    /** A box of text at the bottom of the field. */
    private void drawMessage(String text) {
        drawColorRect(4, 170, 232, 54, Color.rgb(0, 0, 96));
        drawMultilineColor(text, 10, 174, Color.rgb(255, 255, 255));
    }

    private void drawMultilineColor(String text, int x, int y, int color) {
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            drawColorLabel(lines[i], x, y + i * 16, color);
        }
    }

    private void drawEffect(int player, int kind) {
        drawMessage(bonusMessage);
    }

    private void drawPlayerInfo(int player) {
        drawColorRect(20, 40, 200, 150, Color.rgb(0, 0, 96));
        drawMultilineColor(statusText(player), 28, 46, Color.rgb(255, 255, 255));
    }

    private String statusText(int player) {
        return getPlayerName2(player) + "\n資金 " + formatNumber(funds[player]) + "\n体力 " + staminaLeft[player] + "/" + strength[player]
                + "\n知名度 " + fame[player] + "\n土地 " + ownedLands(player) + "\n位置 (" + playerX[player] + "," + playerY[player] + ")";
    }

    private void clearPlayArea() {
        drawColorRect(0, 0, 240, 226, Color.rgb(0, 0, 0));
    }

    /** Intro page 1 (101); 102-105 are drawHelpPageAlt(1-4). */
    private void drawScreen101() {
        drawHelpPageAlt(0);
    }

    private void drawHelpPageAlt(int page) {
        String[] pages = {"アルテマ成金農園2へようこそ！\n\n決定キーで進みます。",
                "すごろくで土地を巡り、農園を広げて\n15年後の総資産を競います。",
                "スロットを止めて出た目の数だけ\n進みます。ゾロ目は臨時ボーナスです。",
                "農園では土地を買い、種を蒔き、\n育てて収穫しましょう。",
                "まずは初期土地を選びましょう。"};
        clearPlayArea();
        drawMultilineColor(pages[page], 12, 80, Color.rgb(255, 255, 255));
    }

    /** 106: the start corner of player step (0 you, 1-3 the rivals), then the confirmation. */
    private void drawTerrainSelect(int step) {
        String[] tips = {"あなたの開始位置になります", "安い種から購入する傾向があり。\nバランスが取れています。",
                "土地を広げるのが好きです。\n序盤で加速させないように注意。", "高い種から購入する傾向があり。\nじっくり派です。"};
        String[] corners = {"左上", "左下", "右上", "右下"};
        clearPlayArea();
        if (step > 3) {
            drawMultilineColor("以下で良ければ、決定キーを\n押してください", 12, 20, Color.rgb(255, 255, 255));
            for (int player = 0; player < 4; player++) {
                drawColorLabel(getPlayerName2(player) + "：" + corners[setupAnswers[player]], 30, 70 + player * 16, Color.rgb(255, 255, 255));
            }
            return;
        }
        drawColorLabel(getPlayerName2(step) + "の農園開始位置を選択", 12, 20, Color.rgb(255, 255, 255));
        boolean[] free = availableChoices(step);
        for (int i = 0; i < 4; i++) {
            int color = !free[i] ? Color.rgb(96, 96, 96) : i == setupChoice ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255);
            drawColorLabel((i == setupChoice ? "→" : "　") + corners[i], 60, 50 + i * 16, color);
        }
        drawColorLabel("[特徴]", 12, 130, Color.rgb(255, 255, 255));
        drawMultilineColor(tips[step], 52, 130, Color.rgb(255, 255, 255));
        drawMultilineColor("初期土地を選択してください。\n最初は自分は左上がお勧めです。", 12, 182, Color.rgb(255, 255, 255));
    }

    private void drawScreen109() {
        drawBoard(playerX[0], playerY[0], 240, 240);
        drawMoneyStatus();
        drawMessage(getPlayerName2(0) + "の番です(" + (digitInputDisabled ? "ランダム" : "目押し") + "モード)");
    }

    private void drawScreen110(boolean reels) {
        drawBoard(playerX[0], playerY[0], 240, 240);
        drawMoneyStatus();
        drawMessage("決定キーでスロット停止\n[ " + (dieOneFixed ? "" + dieOne : "?") + " ] [ " + (dieTwoFixed ? "" + dieTwo : "?") + " ]");
    }

    /** 111: the whole board with the map view square marked. */
    private void refreshDisplay() {
        drawBoard(mapViewX, mapViewY, 240, 240);
        drawMoneyStatus();
    }

    private void drawScreen112() {
        drawBoard(walkerX, walkerY, 240, 240);
        drawMoneyStatus();
        drawMessage("移動先を決定してください\n残" + stepsLeft + "マス");
    }

    /** 113: God's three gifts. */
    private void drawScreen113(int cursor) {
        drawBoard(playerX[0], playerY[0], 240, 240);
        drawMoneyStatus();
        String text = "神の恵みを貰えます";
        for (int i = 0; i < 3; i++) {
            text += "\n" + (i == cursor ? "→" : "　") + getBonusLabel(godChoices[i]);
        }
        drawColorRect(4, 150, 232, 74, Color.rgb(0, 0, 96));
        drawMultilineColor(text, 10, 154, Color.rgb(255, 255, 255));
    }

    private void drawScreen114(int player, int event) {
        drawBoard(playerX[currentPlayer], playerY[currentPlayer], 240, 240);
        drawMoneyStatus();
        drawMessage(eventText2);
    }

    private void drawScreen115(int player, int event) {
        drawScreen114(player, event);
    }

    private void drawScreen116() {
        drawBoard(mapViewX, mapViewY, 240, 240);
        drawMoneyStatus();
    }

    /** 117: the board game menu. */
    private void drawGameMenu(String[] items, int cursor) {
        clearPlayArea();
        drawMoneyStatus();
        drawMenu(items, 40, 40, 0, cursor);
    }

    /** 118: the 4x4 region cursor over the board. */
    private void drawScreen118() {
        drawBoard(mapCursorX * 4, mapCursorY * 13 / 4, 240, 240);
        drawMoneyStatus();
        painter.setColor(Color.rgb(255, 255, 0));
        painter.drawRect(mapCursorX * 60, mapCursorY * 49 + 21, 60, 49);
    }

    /** 119: status pages 0-4 of the player on tab 0-3: the sums, seeds, lands, items, and the farm's fame. */
    private void drawScreen119() {
        int player = statusTab;
        clearPlayArea();
        drawStatusBar3(player);
        String[] titles = {"各種状態", "保有種", "保有土地", "保有アイテム", "農園"};
        String text = getPlayerName2(player) + "の" + titles[statusPage] + " " + (statusPage + 1) + "/5";
        switch (statusPage) {
        case 0: {
            long land = 0;
            long seeds = 0;
            int care = 0;
            int items = 0;
            for (int cell = 0; cell < 72; cell++) {
                if ((cellFlags3[cell] & 0xf) == player) {
                    land += landValue(cell);
                    care += tileAges[cell];
                }
            }
            for (int seed = 0; seed < 40; seed++) seeds += (long) cropCounts2[player][seed] * marketPrices[seed][0];
            for (int i = 0; i < 16; i++) if (unlockFlags[player][i]) items++;
            int lands = ownedLands(player);
            text += "\n資金：" + formatNumber(funds[player]) + "\n農価：" + formatNumber(land) + "\n種価：" + formatNumber(seeds)
                    + "\n総資産：" + formatNumber(totalAssets(player)) + "\n知名度：" + fame[player]
                    + "\n平均手入れ度：" + (lands == 0 ? 0 : care / lands) + "\n保有アイテム数：" + items
                    + "\n体力：" + staminaLeft[player] + "/" + strength[player];
            break;
        }
        case 1: {
            int shown = 0;
            for (int seed = 0; seed < 40 && shown < 10; seed++) {
                if (cropCounts2[player][seed] > 0) {
                    text += "\n" + cropInfo2[seed][0] + "：" + cropCounts2[player][seed] + "個";
                    shown++;
                }
            }
            break;
        }
        case 2:
            for (int region = 0; region < 12; region++) {
                int count = 0;
                for (int cell = 0; cell < 72; cell++) {
                    if ((cellFlags3[cell] & 0xf0) >> 4 == region && (cellFlags3[cell] & 0xf) == player) count++;
                }
                if (count > 0) text += "\n" + regionNames2[stageIndex2][region][0] + "：" + count;
            }
            break;
        case 3:
            for (int i = 0; i < 16; i++) {
                if (unlockFlags[player][i]) text += "\n" + (i < 8 ? toolUpgradeItems[i] : facilityUpgradeItems[i - 8]);
            }
            break;
        default:
            text += "\n知名度：" + fame[player] + "\n位置：(" + playerX[player] + "," + playerY[player] + ")" + (rivalsBeaten[player] ? "\n破産" : "");
            break;
        }
        drawMultilineColor(text, 12, 20, Color.rgb(255, 255, 255));
    }

    /** 120: all players. */
    private void drawMenuPanels(boolean detail) {
        clearPlayArea();
        drawMoneyStatus();
        for (int player = 0; player < 4; player++) {
            drawMultilineColor(statusText(player), 8 + player % 2 * 116, 20 + player / 2 * 100, Color.rgb(255, 255, 255));
        }
    }

    /** 122: the farm phase's second page. */
    private void drawFarmStart() {
        clearPlayArea();
        drawMoneyStatus();
        drawMultilineColor("土地を買い、種を蒔いて育てましょう。\n終わったらターン終了です。", 12, 100, Color.rgb(255, 255, 255));
    }

    private void showFarmTutorial() {
        clearPlayArea();
        drawMoneyStatus();
        drawMultilineColor("農作業の時間です！\n土地を買い、種を蒔いて育てましょう。", 12, 100, Color.rgb(255, 255, 255));
    }

    private void drawScreen168() {
        clearPlayArea();
        drawMoneyStatus();
        drawMultilineColor("以上で15年が経過しました。\n決定キーで継続します。", 12, 100, Color.rgb(255, 255, 255));
    }

    /** Music of mode 2: 0 title and 2 farm play A2Main, 1 the board plays A2Sugo. */
    private void playMusic(int track) {
        if (track == 1) {
            updateTimerB(true);
        } else {
            updateTimerBLevel(true);
        }
    }

    private void stopMusic() {
        if (soundPlayer != null) soundPlayer.stop();
        if (subMusic != null) subMusic.stop();
    }

    /** Saved after the board and after farm actions, as the system menu's save does. */
    private void autoSave() {
        this.saveGame(false);
    }

    /** One centred line of text at y. */
    private void drawMessage(String text, int y) {
        drawCenteredText3(text, y, Color.rgb(255, 255, 255));
    }

    /** Care menu (148): doing it yourself and hiring need an own cell not fully tended; region and all always. */
    private boolean[] careMenuOptions() {
        int data = cellFlags3[selectedIndex2];
        boolean own = (data & 0xf) == 0 && tileAges[selectedIndex2] < 100;
        return new boolean[]{own, own, true, true};
    }

    /** Promotion tiers (160), while fame is below 1000: leaflets always, the others with the sign, radio and TV items (13-15). */
    private boolean[] promoMenuOptions() {
        boolean open = fame[0] < 1000;
        boolean[] items = unlockFlags[0];
        return new boolean[]{open, open && items[13], open && items[14], open && items[15]};
    }

    /** System menu (164): the auto mode (4) opens once every rival is bankrupt. */
    private boolean[] systemMenuOptions() {
        return new boolean[]{true, true, true, true, allRivalsBeaten};
    }


    // ---- Mode 2 farm rules (m2) ----

    /** Item price cuts from God (event 10), per player; each takes 3% off. */
    private int[] itemDiscount = new int[4];
    /** Field display toggles of shortcuts 12-15: levels, owners, care, crops. */
    private boolean[] fieldOverlays = new boolean[4];
    /** Base price of the 16 items: tools 0-7, facilities 8-15. */
    long[] itemBasePrices;

    /** Item 8 onward are facilities; which may be bought on each page (0 tools, 1 facilities). */
    private boolean[] getEnabledFlags(int page) {
        return new boolean[]{true, true, true, true, true, true, true, true};
    }

    /** The crop value part of a cell's care scale: seven fifths of the land price. */
    private long cropValueOf(long price) {
        return price * 7 / 5;
    }

    /** Money for one level-up of the cell's crop. */
    private long levelUpMoneyCost2(int cell) {
        int crop = (cellFlags3[cell] & 0xff00) >> 8;
        return (long) marketPrices[crop][0] * 20 * cellLevel[cell];
    }

    /** Seeds of the cell's own crop used by one level-up. */
    private int levelUpMaterialCost2(int cell) {
        return cellLevel[cell] * 3;
    }

    /** True when the player now owns every land of the region (a monopoly, shown by 142). */
    private boolean checkUnlock(int player, int region) {
        for (int cell = 0; cell < 72; cell++) {
            if ((cellFlags3[cell] & 0xf0) >> 4 == region && (cellFlags3[cell] & 0xf) != player) return false;
        }
        return true;
    }

    /** A player with no land left is bankrupt. */
    private boolean isDefeated(int player) {
        return ownedLands(player) == 0;
    }

    /** A cell back to bare land starts its growth over. */
    private void resetCell(int cell) {
        tileStages[cell] = 0;
    }

    /** One level-up of player's first own planted cell below level 5 (cell, or region, or -1 for any) that he can pay. */
    private boolean tryLevelUpA2(int player, int cell, int region) {
        for (int i = 0; i < 72; i++) {
            int data = cellFlags3[i];
            int crop = (data & 0xff00) >> 8;
            if ((cell == -1 || cell == i) && (region == -1 || region == (data & 0xf0) >> 4) && (data & 0xf) == player
                    && crop != 40 && cellLevel[i] < 5 && cropCounts2[player][crop] >= levelUpMaterialCost2(i)
                    && funds[player] >= levelUpMoneyCost2(i) && staminaLeft[player] >= 10) {
                cropCounts2[player][crop] -= levelUpMaterialCost2(i);
                funds[player] -= levelUpMoneyCost2(i);
                staminaLeft[player] -= 10;
                cellLevel[i]++;
                return true;
            }
        }
        return false;
    }

    /** Price of item upgrade for the player, 3% less for each price cut. */
    private long upgradeCost(int player, int upgrade) {
        return itemBasePrices[upgrade] * (100 - 3 * itemDiscount[player]) / 100;
    }

    /** Protein (0) or the gym (1). */
    private long trainingCost(int player, int training) {
        return training == 1 ? 100000L : 10000L;
    }

    /** Fame gained by promotion tier promo. */
    private int promotionGain(int player, int promo) {
        int[] gains = {5, 20, 60, 150};
        return gains[promo] + randomBelow2(gains[promo] / 5 + 1);
    }

    private void playWorkAnimation(String text) {
        lockCanvas();
        drawMessage(text + "…");
        unlockCanvas();
        sleepQuietly(200);
    }

    private void playTrainAnimation(String text) {
        playWorkAnimation(text);
    }

    /** A bulk result, shown until a key. */
    private void drawTitle2(String text) {
        drawFarm();
        drawMessage(text);
        painter.endFrame();
        waitForKey();
    }

    /** Seed info (156) has one page per seed. */
    private void buildSeedInfo() {
        infoPageCount = 1;
    }

    /** The result of a failed action (166) and other messages wait for a key. */
    private void waitMessage() {
        waitForKey();
    }

    /** Shortcut keys 9-18 from the field and its menus. */
    private void handleShortcut(int key) {
        switch (key) {
        case 9:
            screenState3 = 119;
            break;
        case 10:
            screenState3 = 120;
            break;
        case 11:
            screenState3 = 118;
            break;
        case 12:
        case 13:
        case 14:
        case 15:
            fieldOverlays[key - 12] ^= true;
            screenState3 = 123;
            return;
        case 16:
            screenState3 = 144;
            return;
        case 17:
            screenState3 = 155;
            return;
        case 18: {
            int crop = (cellFlags3[selectedIndex2] & 0xff00) >> 8;
            if (crop == 40) return;
            infoSeed = crop;
            infoPage = 0;
            buildSeedInfo();
            screenState3 = 156;
            break;
        }
        default:
            return;
        }
        returnState2 = 123;
    }

    // ---- Mode 2 month end (m2) ----

    /** Month of the year, 1-12. */
    private int getHour12() {
        return elapsedMonths % 12 + 1;
    }

    /** Months (1-12) in which the cell's crop bears fruit: its seasons, widened by one month each side from level 3. */
    private boolean[] getCropFlags(int cell) {
        int crop = (cellFlags3[cell] & 0xff00) >> 8;
        boolean[] months = new boolean[13];
        if (crop == 40) return months;
        int seasons = marketPrices[crop][1] & 0xf;
        int[] seasonOf = {0, 8, 8, 1, 1, 1, 2, 2, 2, 4, 4, 4, 8};
        for (int m = 1; m <= 12; m++) {
            int before = m == 1 ? 12 : m - 1;
            int after = m == 12 ? 1 : m + 1;
            months[m] = (seasons & seasonOf[m]) != 0
                    || cellLevel[cell] >= 3 && ((seasons & seasonOf[before]) != 0 || (seasons & seasonOf[after]) != 0);
        }
        return months;
    }

    /** Clears last month's pest marks before the farm runs. */
    private void resetStage() {
        for (int cell = 0; cell < 72; cell++) {
            cellFlags3[cell] &= ~0xc00000;
        }
    }

    /** Number of seasons the crop bears in, 1-4. */
    private int countFlags2(int crop) {
        return Integer.bitCount(marketPrices[crop][1] & 0xf);
    }

    /** Price of the crop on the cell: unit price × 20 by the crop's market percentage, for each stage of ripeness when sold, else for each level. */
    private long computePrice(int cell, boolean sell) {
        int crop = (cellFlags3[cell] & 0xff00) >> 8;
        return (long) marketPrices[crop][0] * 20 * (100 + marketPrices[crop][2]) / 100 * (sell ? baseValues3[cell] : cellLevel[cell]);
    }

    /** Like pairScore, with the cell below: its result, or 40. */
    private int findRecipeResult(int plot, int[] product) {
        product[0] = 0;
        if (plot >= 63) {
            return 40;
        }
        int cell = cellFlags3[plot];
        int crop = (cell & 0xff00) >> 8;
        int below = plot + 9;
        int belowCell = cellFlags3[below];
        int belowCrop = (belowCell & 0xff00) >> 8;
        int owner = cell & 0xf;
        if (crop != 40 && belowCrop != 40 && owner != 5 && owner == (belowCell & 0xf)) {
            int minLevel = unlockFlags[owner][8] ? 3 : 4;
            if (cellLevel[plot] < minLevel || cellLevel[below] < minLevel) {
                return 40;
            }
            product[0] = cellLevel[plot] * cellLevel[below];
            for (int[] combo : cropPairs) {
                if (crop == combo[0] && belowCrop == combo[1] || belowCrop == combo[0] && crop == combo[1]) {
                    return combo[2];
                }
            }
        }
        return 40;
    }

    /** A CPU rival's favourite seed: cheap seeds for player 1, dear ones for player 3; -1 for any. */
    private int resolveDefault(int player) {
        int best = -1;
        for (int seed = 0; seed < 40; seed++) {
            if (cropCounts2[player][seed] == 0) continue;
            if (best == -1 || player == 1 && marketPrices[seed][0] < marketPrices[best][0] || player == 3 && marketPrices[seed][0] > marketPrices[best][0]) best = seed;
        }
        return player == 2 ? -1 : best;
    }

    /** When nothing was harvested the report still follows. */
    private void updateGame() {
        screenState3 = 145;
    }

    /** The month report: 145 pays out the harvest income and shows each player's funds and seeds, 146 the total assets. */
    private void flushPending(boolean collect) {
        if (collect) {
            for (int i = 0; i < 4; i++) {
                funds[i] += pendingEarnings[i];
                pendingEarnings[i] = 0L;
            }
        }
        clearPlayArea();
        drawMoneyStatus();
        drawColorLabel((elapsedMonths / 12 + 1) + "年目" + getHour12() + "月の結果" + (collect ? "" : "（総資産）"), 12, 20, Color.rgb(255, 255, 255));
        for (int player = 0; player < 4; player++) {
            String line = getPlayerName2(player) + " " + (collect ? formatNumber(funds[player]) + " 種" + seedTotal(player) + "個 土地" + ownedLands(player)
                    : formatNumber(totalAssets(player)) + " 知名度" + fame[player]);
            drawColorLabel(line, 8, 44 + player * 20, Color.rgb(255, 255, 255));
        }
    }

    private int seedTotal(int player) {
        int total = 0;
        for (int seed = 0; seed < 40; seed++) total += cropCounts2[player][seed];
        return total;
    }

    private void showMessageAndRedraw(int slot, String label) {
        updateText(slot, label);
        flushTopIcons();
    }

    private void setPositionFromIndex(int cell) {
        scrollToCell(cell % 9, cell / 9);
    }

    private void setCursorCell(int cell) {
        setPositionFromIndex(cell);
    }

    private void refreshPlayerLand(int player) {
        drawStatusBar3(player);
    }

    /** Top bar with the player's funds; -1 shows the date only. */
    private void drawStatusBar3(int player) {
        drawColorRect(0, 0, 240, 16, Color.rgb(0, 0, 64));
        drawColorLabel((elapsedMonths / 12 + 1) + "年目" + getHour12() + "月", 4, 2, Color.rgb(255, 255, 255));
        if (player >= 0) {
            String text = getPlayerName2(player) + " " + formatNumber(funds[player]);
            drawColorLabel(text, 236 - painter.stringWidth(text), 2, Color.rgb(255, 255, 0));
        }
    }

    private String formatNumber2(long value) {
        return formatNumber(value);
    }

    /** Posts the frame and holds it for the given time. */
    private void drawLayer(int millis) {
        painter.endFrame();
        sleepMs(millis / (dayPhase != 0 ? dayPhase : 1));
        painter.beginFrame();
    }

    private void drawMessageBox3(String text, int height) {
        drawColorRect(4, 240 - height / 2 - 20, 232, 40, Color.rgb(0, 0, 96));
        drawMultilineColor(text, 10, 240 - height / 2 - 16, Color.rgb(255, 255, 255));
    }

    /** Text over a field cell. */
    private void drawText2(String text, int cell, int color) {
        drawOutlinedText(text, fieldX(cell % 9), fieldY(cell / 9), color, Color.rgb(0, 0, 0));
    }

    private void highlightCell(int x, int y, int owner) {
        painter.setColor(Color.rgb(255, 255, 0));
        painter.drawRect(fieldX(x), fieldY(y), 37, 37);
    }

    private void drawWaterEffect(int x, int y, int owner) {
        drawColorRect(fieldX(x) + 4, fieldY(y) + 4, 8, 8, Color.rgb(80, 160, 255));
    }

    private void drawCell(int cell, int owner) {
        drawFieldCell(cell);
    }

    // ---- Mode 2 field screen ----

    private int fieldX(int column) {
        return (column - fieldScrollX) * 38 + 6;
    }

    private int fieldY(int row) {
        return (row - fieldScrollY) * 38 + 34;
    }

    /** One cell of the visible 6x5 window: owner colour, crop name, level and care. */
    private void drawFieldCell(int cell) {
        int column = cell % 9;
        int row = cell / 9;
        if (column < fieldScrollX || column >= fieldScrollX + 6 || row < fieldScrollY || row >= fieldScrollY + 5) return;
        int[] owners = {Color.rgb(200, 80, 80), Color.rgb(80, 80, 200), Color.rgb(60, 160, 60), Color.rgb(180, 60, 180), 0, Color.rgb(150, 120, 80)};
        int data = cellFlags3[cell];
        int crop = (data & 0xff00) >> 8;
        int x = fieldX(column);
        int y = fieldY(row);
        // shortcuts 12-15 switch off the levels, owners, care and crops
        drawColorRect(x, y, 37, 37, (data & 0xf0) >> 4 == 11 ? Color.rgb(90, 90, 90) : fieldOverlays[1] ? owners[5] : owners[data & 0xf]);
        if (!fieldOverlays[2]) {
            drawColorRect(x, y + 34, tileAges[cell] * 37 / 100, 3, Color.rgb(80, 200, 255));
        }
        if (crop != 40 && !fieldOverlays[3]) {
            drawColorLabel(cropInfo2[crop][0].substring(0, Math.min(3, cropInfo2[crop][0].length())), x + 1, y + 2, Color.rgb(255, 255, 255));
        }
        if (crop != 40 && !fieldOverlays[0]) {
            drawColorLabel("LV" + cellLevel[cell] + (baseValues3[cell] > 0 ? "実" : ""), x + 1, y + 18, Color.rgb(255, 255, 0));
        }
    }

    /** The farm: every cell of the window, the cursor and the top bar. */
    private void drawBoard2(int player) {
        drawColorRect(0, 16, 240, 210, Color.rgb(30, 70, 30));
        for (int cell = 0; cell < 72; cell++) {
            drawFieldCell(cell);
        }
    }

    private void drawFarm() {
        drawBoard2(-1);
        highlightCell(cursorColumn, cursorRow, 0);
        drawStatusBar3(0);
        int data = cellFlags3[selectedIndex2];
        int owner = data & 0xf;
        int crop = (data & 0xff00) >> 8;
        drawColorRect(0, 208, 240, 18, Color.rgb(0, 0, 64));
        drawColorLabel(regionNames2[stageIndex2][(data & 0xf0) >> 4][0] + " " + (owner == 5 ? "空き地" : getPlayerName2(owner))
                + " " + (crop == 40 ? "更地" : cropInfo2[crop][0]) + " 体力" + staminaLeft[0], 4, 210, Color.rgb(255, 255, 255));
    }

    private void drawBackground() {
        clearPlayArea();
    }

    private void drawField() {
        drawFarm();
    }

    /** 123, 128 and 132: the farm with its cursor. */
    private void drawFarmScreen() {
        drawFarm();
        if (screenState3 != 123) {
            drawColorLabel(screenState3 == 128 ? "連続で更地に戻す" : "連続で種蒔き：" + cropInfo2[selectedSeed][0], 4, 18, Color.rgb(255, 255, 0));
        }
    }

    // ---- Mode 2 turn end (m2) ----

    /** Training points from leftover staminaLeft; every 5 raise the maximum by 1. */
    private int[] trainPoints = new int[4];

    /** Key 8 and the menus end the month: leftover staminaLeft trains, the rivals play, the farm runs, then the harvest and its report (145). */
    private void endTurn(boolean extraStep) {
        savedCell[0] = selectedIndex2;
        if (extraStep) {
            trainWithLeftover(0);
        }
        for (int player = 1; player < 4; player++) {
            if (!rivalsBeaten[player]) {
                rivalTurn(player);
            }
        }
        runBattle();
        advanceDay();
    }

    /** Leftover staminaLeft goes into training (mode 2's twin of runTrainingSession: cap 100, 120 with item 10). */
    private void trainWithLeftover(int player) {
        int cap = unlockFlags[player][10] ? 120 : 100;
        int step = strength[player] / 8;
        if (strength[player] >= cap || step == 0) return;
        int times = staminaLeft[player] / step;
        staminaLeft[player] -= times * step;
        trainPoints[player] += times;
        int gain = 0;
        while (trainPoints[player] >= 5 && strength[player] < cap) {
            trainPoints[player] -= 5;
            strength[player]++;
            gain++;
        }
        if (player == 0 && times > 0) {
            lockCanvas();
            drawMessage("残り体力で、体鍛え中です\n" + (gain > 0 ? "体力の最大値が" + gain + "増えました！" : "体力の最大値は増えませんでした…"));
            unlockCanvas();
            sleepMs(alertDelay3);
        }
    }

    /** One CPU rival's month: the slot and a walk, the square, then land, seeds, sowing, care and levels. */
    private void rivalTurn(int player) {
        currentPlayer = player;
        int steps = randomBelow2(6) + randomBelow2(5) + 1;
        int back = 0;
        for (int i = 0; i < steps; i++) {
            int mask = roadMask(playerX[player], playerY[player]);
            int[] dirs = {8, 1, 2, 4};
            int[] opposite = {1, 8, 4, 2};
            int dir;
            int tries = 0;
            do {
                dir = randomBelow2(4);
                tries++;
            } while (((mask & dirs[dir]) == 0 || opposite[dir] == back && tries < 20) && tries < 40);
            if ((mask & dirs[dir]) == 0) break;
            playerX[player] += dir == 2 ? -1 : dir == 3 ? 1 : 0;
            playerY[player] += dir == 0 ? -1 : dir == 1 ? 1 : 0;
            back = dirs[dir];
        }
        int index = squareIndex(playerX[player], playerY[player]);
        int square = index < 0 ? 0 : boardSquares2[index][2];
        if (square != 0) {
            if (square == 1) {
                godChoices[0] = new int[]{5, 7, 9, 13}[randomBelow2(4)];
                choiceIndex = 0;
            }
            resolveEvent(square);
        }
        // land next to its own, while funds lasts
        int wanted = player == 2 ? 2 : 1;
        for (int cell = 0; cell < 72 && wanted > 0; cell++) {
            if ((cellFlags3[cell] & 0xf) == 5 && countNeighbors2(cell, player) > 0 && canUse(cell)
                    && funds[player] >= cellCosts[stageIndex2][cell][1] * 2L && staminaLeft[player] >= 20) {
                funds[player] -= cellCosts[stageIndex2][cell][1];
                staminaLeft[player] -= 20;
                cellFlags3[cell] = cellFlags3[cell] & ~0xf | player;
                wanted--;
            }
        }
        if (seedTotal(player) < 10) {
            int seed = randomBelow2(20);
            for (int i = 0; i < 20; i++) {
                if (player == 1 && marketPrices[i][0] < marketPrices[seed][0]) seed = i;
                if (player == 3 && marketPrices[i][0] > marketPrices[seed][0] && marketPrices[i][0] * 10L <= funds[player] / 4) seed = i;
            }
            if ((long) marketPrices[seed][0] * 10 <= funds[player] / 2) {
                cropCounts2[player][seed] += 10;
                funds[player] -= marketPrices[seed][0] * 10L;
                staminaLeft[player]--;
            }
        }
        for (int i = 0; i < 3; i++) {
            plantTree(player);
        }
        careField(player, -1, true, false);
        tryLevelUpA2(player, -1, -1);
        currentPlayer = 0;
    }

    /** After the report (146) and after 168: the next month starts with full staminaLeft on the board; 180 months end the game. */
    private void continueGame() {
        elapsedMonths++;
        for (int player = 0; player < 4; player++) {
            staminaLeft[player] = strength[player];
        }
        turnStage = 0;
        currentPlayer = 0;
        if (elapsedMonths == 180) {
            resultPending = true;
            screenState3 = 168;
            return;
        }
        if (allRivalsBeaten) {
            // with every rival bankrupt the board is over (143): the month goes straight to the farm
            turnStage = 2;
            screenState3 = 123;
            return;
        }
        focusPlayer(0);
        screenState3 = 109;
    }

    /** Total assets: funds, land and the seeds held at their unit price. */
    private long totalAssets(int player) {
        long total = funds[player];
        for (int cell = 0; cell < 72; cell++) {
            if ((cellFlags3[cell] & 0xf) == player) total += landValue(cell);
        }
        for (int seed = 0; seed < 40; seed++) {
            total += (long) cropCounts2[player][seed] * marketPrices[seed][0];
        }
        return total;
    }

    /** Keeps the player's staminaLeft within its maximum and his seeds within 999. */
    private void recalcPlayer(int player) {
        if (staminaLeft[player] > strength[player] + 30) staminaLeft[player] = strength[player] + 30;
        clampHarvestCounts();
    }

    private void refreshPlayer(int player) {
        lockCanvas();
        drawStatusBar3(player);
        unlockCanvas();
    }

    /** The board after an event (115). */
    private void drawGameScreen() {
        drawBoard(playerX[currentPlayer], playerY[currentPlayer], 240, 240);
        drawMoneyStatus();
    }

    // ---- Mode 2 farm screens (m2) ----

    /** A menu on the farm: disabled rows grey, the help line of the row below. */
    private void drawFarmMenu(String title, String[] items, int cursor, boolean[] enabled) {
        drawFarm();
        drawColorRect(20, 30, 200, 24 + items.length * 16, Color.rgb(0, 0, 96));
        drawColorLabel(title, 28, 34, Color.rgb(170, 255, 255));
        for (int i = 0; i < items.length; i++) {
            int color = enabled != null && !enabled[i] ? Color.rgb(120, 120, 120) : i == cursor ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255);
            drawColorLabel((i == cursor ? "→" : "　") + items[i], 28, 52 + i * 16, color);
        }
    }

    /** A question or result over the farm; with yesNo the はい/いいえ choice in showBorder. */
    private void drawFarmDialog(String text, boolean yesNo) {
        drawFarm();
        drawColorRect(10, 70, 220, 90, Color.rgb(0, 0, 96));
        drawMultilineColor(text, 18, 76, Color.rgb(255, 255, 255));
        if (yesNo) {
            drawColorLabel(showBorder ? "→はい　 いいえ" : "　はい　→いいえ", 70, 140, Color.rgb(255, 255, 0));
        }
    }

    private String cropName(int cell) {
        int crop = (cellFlags3[cell] & 0xff00) >> 8;
        return crop == 40 ? "更地" : cropInfo2[crop][0];
    }

    private void drawScreen124() {
        drawFarmMenu("行動", actionMenuItems, actionCursor, actionEnabled);
    }

    /** Confirmations 125 (buy), 126 (take over), 127 (revert), 135 (level up) and 139 (sow). */
    private void drawScreen125() {
        String text;
        switch (screenState3) {
        case 125:
            text = "この土地を買いますか？\n価格：" + formatNumber(cellCosts[stageIndex2][selectedIndex2][1]) + " 体力：" + (unlockFlags[0][9] ? 15 : 20);
            break;
        case 126:
            text = "この土地を奪いますか？\n価格：" + formatNumber(landValue(selectedIndex2) * ((40L - cellLevel[selectedIndex2]) * 28L / 320L))
                    + " 体力：" + (unlockFlags[0][9] ? 25 : 35);
            break;
        case 127:
            text = "更地に戻しますか？\n体力：" + (unlockFlags[0][9] ? 8 : 15);
            break;
        case 135:
            text = cropName(selectedIndex2) + "をレベルアップさせますか？\n費用：" + formatNumber(moneyCost) + " 種" + materialCost + "個 体力：10";
            break;
        default:
            text = cropInfo2[selectedSeed][0] + "の種を蒔きますか？\n体力：3";
            break;
        }
        drawFarmDialog(text, true);
    }

    /** The seed grid, 10 columns by 4 rows (129 shop, 131 sowing). */
    private void drawSeedGrid(String title) {
        clearPlayArea();
        drawMoneyStatus();
        drawColorLabel(title, 8, 18, Color.rgb(170, 255, 255));
        for (int seed = 0; seed < 40; seed++) {
            int x = 10 + seed % 10 * 22;
            int y = 40 + seed / 10 * 22;
            drawColorRect(x, y, 20, 20, achieved[seed] ? (seed < 20 ? Color.rgb(60, 140, 60) : Color.rgb(140, 60, 140)) : Color.rgb(60, 60, 60));
            if (cropCounts2[0][seed] > 0) drawColorRect(x + 14, y + 14, 6, 6, Color.rgb(255, 255, 0));
        }
        painter.setColor(Color.rgb(255, 0, 0));
        painter.drawRect(10 + seedColumn * 22 - 1, 40 + seedRow * 22 - 1, 22, 22);
        int seed = selectedSeed;
        String text = achieved[seed] ? cropInfo2[seed][0] + "\n価格：" + formatNumber(marketPrices[seed][0]) + " 所持：" + cropCounts2[0][seed] + "個\n" + cropInfo2[seed][1] : "？？？";
        drawColorRect(4, 136, 232, 70, Color.rgb(0, 0, 96));
        drawMultilineColor(text, 10, 140, Color.rgb(255, 255, 255));
    }

    private void drawSeedShopA2() {
        drawSeedGrid("種の購入");
    }

    private void drawNewSpeciesScreen() {
        drawSeedGrid(continuousMode ? "連続で蒔く種を選択" : "蒔く種を選択");
    }

    private void drawScreen133() {
        drawFarmMenu("LVアップ", clearMenuItems, clearCursor, clearMenuOptions());
    }

    /** 138: how many seeds to buy. */
    private void drawScreen137() {
        drawFarmDialog(cropInfo2[selectedSeed][0] + "の種を何個買いますか？\n" + purchaseCount + "個　費用："
                + formatNumber((long) marketPrices[selectedSeed][0] * purchaseCount), true);
    }

    /** 140 cannot sow here; 166 what was lacking. */
    private void drawFailureNotice() {
        String text = "ここにその種は蒔けません…";
        if (screenState3 == 166) {
            text = lackMoney ? "お金が足りません！" : lackStamina ? "体力が足りません！" : lackMaterial ? "種が足りません！" : stockFull ? "種は999個までしか持てません！" : "";
        }
        drawFarmDialog(text, false);
    }

    /** 141: the result of the confirmed action. */
    private void drawActionResult() {
        String text;
        switch (lastActionState) {
        case 125: text = "土地を買いました！"; break;
        case 126: text = "土地を奪いました！"; break;
        case 127: text = "更地に戻しました！"; break;
        case 135: text = cropName(selectedIndex2) + "がLV" + cellLevel[selectedIndex2] + "になりました！"; break;
        case 138: text = cropInfo2[selectedSeed][0] + "の種を" + purchaseCount + "個買いました！"; break;
        default: text = cropInfo2[selectedSeed][0] + "の種を蒔きました！"; break;
        }
        drawFarmDialog(text, false);
    }

    /** 142: a region monopoly (land prices there count 1.5 times). */
    private void showLandOwnedDialog(int player) {
        drawFarmDialog(regionNames2[stageIndex2][(cellFlags3[selectedIndex2] & 0xf0) >> 4][0] + "地方を独占！", false);
    }

    /** 144: land information of the cursor cell. */
    private void drawLandInfo3() {
        int data = cellFlags3[selectedIndex2];
        int owner = data & 0xf;
        int region = (data & 0xf0) >> 4;
        drawFarmDialog("土地情報 地方：" + regionNames2[stageIndex2][region][0] + "\n所有者：" + (owner == 5 ? "なし" : getPlayerName2(owner))
                + " 価格：" + formatNumber(landValue(selectedIndex2)) + "\n" + cropName(selectedIndex2) + " LV" + cellLevel[selectedIndex2]
                + " 手入度：" + tileAges[selectedIndex2] + " 災害率：" + regionStats[stageIndex2][region][0] + "%", false);
    }

    private void drawSpeciesName() {
        drawFarmMenu("土地の売買", fieldMenuItems, fieldCursor, fieldMenuOptions());
    }

    private void drawCareMenu() {
        drawFarmMenu("手入れ", careMenuItems, careCursor, careMenuOptions());
    }

    /** 149: the care confirmation; hiring asks for the number of part-timers. */
    private void drawMaximumSelect() {
        String text = careCursor == 0 ? "自分で手入れをしますか？\n費用：100,000 体力：20"
                : (careCursor == 1 ? "バイトを雇って手入れをしますか？\n" : careCursor == 2 ? "地方全体を手入れしますか？\n" : "全ての土地を手入れしますか？\n")
                + careAmount + "人　費用：" + formatNumber(careAmount * 1000000L);
        drawFarmDialog(text, true);
    }

    private void drawHarvestResult() {
        drawFarmDialog("手入れ度が" + careGain + "上がりました！", false);
    }

    private void drawPlantMenu() {
        drawFarmMenu("種蒔き", plantMenuItems, plantCursor, plantMenuOptions());
    }

    /** 152: tools and facilities (left/right switches the page). */
    private void drawScreen152() {
        boolean tools = currentUpgradeItems == toolUpgradeItems;
        drawFarmMenu(tools ? "道具" : "施設", currentUpgradeItems, upgradeCursor, upgradeMenuOptions());
        drawColorLabel("価格：" + formatNumber(upgradeCost(0, (tools ? 0 : 8) + upgradeCursor)), 28, 190, Color.rgb(255, 255, 255));
    }

    private void drawItemConfirm(int kind) {
        String name = currentUpgradeItems[upgradeCursor];
        drawFarmDialog(kind == 0 ? name + "を買いますか？\n費用：" + formatNumber(upgradeCost(0, (currentUpgradeItems == toolUpgradeItems ? 0 : 8) + upgradeCursor)) + " 体力：10"
                : name + "を買いました！", kind == 0);
    }

    /** 155: the items owned, tools or facilities by viewMode. */
    private void drawOwnedItems() {
        String[] names = viewMode == 0 ? toolUpgradeItems : facilityUpgradeItems;
        String text = viewMode == 0 ? "保有道具" : "保有施設";
        for (int i = 0; i < 8; i++) {
            text += "\n" + (unlockFlags[0][viewMode * 8 + i] ? names[i] : "？？？");
        }
        clearPlayArea();
        drawMoneyStatus();
        drawMultilineColor(text, 20, 24, Color.rgb(255, 255, 255));
    }

    /** 156: the seed's information. */
    private void drawSeedCatalog() {
        String[] months = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        String harvest = "";
        int[] seasonOf = {0, 8, 8, 1, 1, 1, 2, 2, 2, 4, 4, 4, 8};
        for (int m = 1; m <= 12; m++) {
            if ((marketPrices[infoSeed][1] & seasonOf[m]) != 0) harvest += months[m] + "月 ";
        }
        clearPlayArea();
        drawMoneyStatus();
        drawMultilineColor(cropInfo2[infoSeed][0] + "\n価格：" + formatNumber(marketPrices[infoSeed][0]) + "\n収穫期：" + harvest + "\n"
                + cropInfo2[infoSeed][1], 12, 30, Color.rgb(255, 255, 255));
    }

    private void drawScreen157() {
        drawFarmMenu("体を鍛える", trainMenuItems, trainCursor, trainMenuOptions());
    }

    /** 158 asks, 159 tells the training. */
    private void drawPopup(int kind) {
        drawFarmDialog(kind == 0 ? (trainCursor == 1 ? "ジムで体を鍛えますか？\n費用：100,000 体力：15" : "プロテインを飲みますか？\n費用：10,000 体力：5")
                : "最大体力が" + trainGain + "上がりました！", kind == 0);
    }

    private void drawScreen160() {
        drawFarmMenu("宣伝", promoMenuItems, promoCursor, promoMenuOptions());
    }

    /** 161 asks, 162 tells the promotion. */
    private void drawPromoConfirm(int kind) {
        drawFarmDialog(kind == 0 ? promoMenuItems[promoCursor] + "で宣伝しますか？\n費用：" + formatNumber(promoCosts[promoCursor][0]) + " 体力：" + promoCosts[promoCursor][1]
                : "農園の知名度が" + promoGain + "上がりました！", kind == 0);
    }

    /** 163: the shortcut list. */
    private void showShortageNotice() {
        drawFarmMenu("便利機能", shortcutItems, shortcutCursor, null);
    }

    private void drawScreen164() {
        drawFarmMenu("保存関係等", systemMenuItems, systemCursor, systemMenuOptions());
    }

    /** 165: normal or automatic mode. */
    private void drawMap() {
        drawFarmMenu("モード", subMenuItems, subMenuCursor, null);
    }

    private void drawSystemMenu() {
        drawScreen164();
    }

    /** The whole screen of the current state again. */
    private void refreshAll() {
        updateMenuB();
    }

    /** A banner line centred at y. */
    private void drawBannerText(String text, int y) {
        drawColorRect(0, y - 1, 240, 14, Color.rgb(0, 0, 64));
        drawColorLabel(text, (240 - painter.stringWidth(text)) / 2, y, Color.rgb(255, 255, 255));
    }

    private int getSelectedIndex() {
        // not yet joined
        return -1;
    }

    private void drawStripes(int p0, int p1, int p2, int p3, int p4, int p5) {
        // not yet joined
    }
    private void drawImage(int x, int y, int w, int h) {
        // not yet joined
    }

    private void drawCenteredText5(String s, int i) {
        // not yet joined
    }

    private void drawHighlightedTextAlt(String p0, int p1, int p2) {
        // not yet joined
    }

    private void drawDecideButtons2() {
        // not yet joined
    }

    private int getCellFlags() {
        // not yet joined
        return 0;
    }

    private void moveCursor2(int p) {
        // not yet joined
    }

    private void drawTileAt(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void drawStatusBar2(int p0) {
        // not yet joined
    }

    private void drawTitleBar2(String title) {
        // not yet joined
    }

    private void drawCheckItem(String p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void floodFill(int[] p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private int findTransition(int cellX, int cellY) {
        // not yet joined
        return 0;
    }

    private void drawItemText(String text, int x, int y, int color, int shadowColor) {
        // not yet joined
    }

    private void drawTile3(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private int findTableValue(int p0, int p1) {
        // not yet joined
        return 0;
    }

    private int cellToPixelXAlt(int cellIndex) {
        // not yet joined
        return 0;
    }

    private int rowY(int row) {
        // not yet joined
        return 0;
    }

    private void drawTile2(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void processVisitors(int i) {
        // not yet joined
    }

    private int countMatureCrops(int areaIndex) {
        // not yet joined
        return 0;
    }

    private void buyLand(int player, int minScore, boolean reverse, boolean requireAdjacent, boolean doublePrice) {
        // not yet joined
    }

    private boolean tryLearnSkillAlt(int player) {
        // not yet joined
        return false;
    }

    private void doTraining(int playerIndex) {
        // not yet joined
    }

    private long calcCost(int i) {
        // not yet joined
        return 0L;
    }

    private boolean tryConquestStep(int p0, int p1, boolean p2) {
        // not yet joined
        return false;
    }

    private void raiseStamina(int p0) {
        // not yet joined
    }

    private int averageCropValue(int areaIndex) {
        // not yet joined
        return 0;
    }

    private int getCost(int action, boolean withEffect, boolean lock) {
        // not yet joined
        return 0;
    }

    private void tryExpandField(int field) {
        // not yet joined
    }

    private void buyFarmItem(int p0, int p1, boolean p2) {
        // not yet joined
    }

    private void secondSlot(int p0) {
        // not yet joined
    }

    private void saveGame() {
        // not yet joined
    }

    private int assetAt(int p0) {
        // not yet joined
        return 0;
    }

    private int weightedSum(int p0) {
        // not yet joined
        return 0;
    }

    private int saveRecord(int p0, int p1) {
        // not yet joined
        return 0;
    }

    private void loadState() {
        // not yet joined
    }

    private int findValue(int p0, int p1) {
        // not yet joined
        return 0;
    }

    private int saveGame(boolean p0) {
        // not yet joined
        return 0;
    }

    private boolean handleTouch(int p0, int p1, int p2, float[] p3, float[] p4) {
        // not yet joined
        return false;
    }

    private boolean handleTrackball(int p0, float p1, float p2, int p3) {
        // not yet joined
        return false;
    }

    private void loadData() {
        // not yet joined
    }

    private void prepareMenu() {
        // not yet joined
    }

    private void clearCache() {
        // not yet joined
    }

    private void updateHoldTimer() {
        // not yet joined
    }

    private void updateInput() {
        // not yet joined
    }

    private void drawGetReward() {
        // not yet joined
    }

    private void refreshHighlights() {
        // not yet joined
    }

    private void drawScreen() {
        // not yet joined
    }

    private void exitGame2() {
        // not yet joined
    }

    private void runInputLoop() {
        // not yet joined
    }

    private void flushSideIcons() {
        // not yet joined
    }

    private void returnToMap() {
        // not yet joined
    }

    private void setButtonFlags(int type, boolean select) {
        // not yet joined
    }

    private void loadConfig() {
        // not yet joined
    }

    private void setSomeFlg() {
        // not yet joined
    }

    private int orientSet() {
        // not yet joined
        return 0;
    }

    private void checkDailyReward() {
        // not yet joined
    }

    private void postLabel(String p0, int p1) {
        // not yet joined
    }

    private void handleKeyD(int p0) {
        // not yet joined
    }

    private void advanceAnimation(int direction) {
        // not yet joined
    }

    private void updateCounters(int p0) {
        // not yet joined
    }

    private void advanceCursors(int i2) {
        // not yet joined
    }

    private boolean fetchNotice(boolean interactive) {
        // not yet joined
        return false;
    }

    private void updateTextDirect(int p0, String p1) {
        // not yet joined
    }

    private void drawScoreScreen() {
        // not yet joined
    }

    private void closeTextInput() {
        // not yet joined
    }

    private void requestRanking() {
        // not yet joined
    }

    private boolean submitScore(int score, int type, String note, int course) {
        // not yet joined
        return false;
    }

    private void drawLinkScreen() {
        // not yet joined
    }

    private void drawDetailScreen() {
        // not yet joined
    }

    private void drawConfirmDialog(String p0, int p1, int p2, boolean p3) {
        // not yet joined
    }

    private void renderDefault() {
        // not yet joined
    }

    private boolean isTimerActive(int p0) {
        // not yet joined
        return false;
    }

    private void drawCredits() {
        // not yet joined
    }

    private void updateTextImmediate(int p0, String p1) {
        // not yet joined
    }

    private void drawRankingScreen2() {
        // not yet joined
    }

    private void showCommunicatingTop() {
        // not yet joined
    }

    private void confirmSelection() {
        // not yet joined
    }

    private boolean postRanking(int hascode, int time, String name, int index) {
        // not yet joined
        return false;
    }

    private int drawTextCentered(String p0, int p1) {
        // not yet joined
        return 0;
    }

    private void showPage() {
        // not yet joined
    }

    private void drawOptionsMenu() {
        // not yet joined
    }

    private void drawMessageBox(String msg, int cx, int w, boolean highlight) {
        // not yet joined
    }

    private void drawScreenDefault() {
        // not yet joined
    }

    private void drawCreditsAlt() {
        // not yet joined
    }

    private void drawRankingScreen3() {
        // not yet joined
    }

    private void showCommunicatingBottom() {
        // not yet joined
    }

    private void confirmSelectionB() {
        // not yet joined
    }

    private boolean submitScore2(int p0, int p1, String p2, int p3) {
        // not yet joined
        return false;
    }

    private void drawCenteredText(String paramString, int paramInt) {
        // not yet joined
    }

    private void drawHelpPage() {
        // not yet joined
    }

    private void drawOptions() {
        // not yet joined
    }

    private void drawMessageBoxAt(String msg, int y, int w, boolean highlight) {
        // not yet joined
    }

    private void setScrollState() {
        // not yet joined
    }

    private void setZoomState() {
        // not yet joined
    }

    private void clearFlag(int p3) {
        // not yet joined
    }

    private void revealItem(int index) {
        // not yet joined
    }

    private void waitMillis(long p0) {
        // not yet joined
    }

    private void loadSystem() {
        // not yet joined
    }

    private void setMusicOn(boolean p0) {
        // not yet joined
    }

    private void restartLevel() {
        // not yet joined
    }

    private void openUrl(String url) {
        // not yet joined
    }

    private void saveGame2() {
        // not yet joined
    }

    private void initState() {
        // not yet joined
    }

    private void drawFadeTransition() {
        // not yet joined
    }

    private void playTransition(int p0) {
        // not yet joined
    }

    private void prepareScreen(int p0) {
        // not yet joined
    }

    private void showBorderIfNeeded(int p0, int p1, int p2, int p3, int p4, boolean p5, boolean p6, boolean p7) {
        // not yet joined
    }

    private void loadGame() {
        // not yet joined
    }

    private void quitGame() {
        // not yet joined
    }

    private void saveSettings(boolean p0) {
        // not yet joined
    }

    private void openRanking() {
        // not yet joined
    }

    private void prepareTitle() {
        // not yet joined
    }

    private void openAbout() {
        // not yet joined
    }

    private void setPaused(boolean p0) {
        // not yet joined
    }

    private void setRunning(boolean p0) {
        // not yet joined
    }

    private void resetGame() {
        // not yet joined
    }

    private void drawFabGroup() {
        // not yet joined
    }

    private void drawSettingRow() {
        // not yet joined
    }

    private void playEndingFade(int p0) {
        // not yet joined
    }

    private void resetView() {
        // not yet joined
    }

    private void drawScreen1() {
        // not yet joined
    }

    private void showStartPositionSelect() {
        // not yet joined
    }

    private void drawScreen108() {
        // not yet joined
    }

    private void flagRedraw() {
        // not yet joined
    }

    private void consumeRedraw() {
        // not yet joined
    }

    private void drawTooltip3(String text, int cell, int textColor, int offsetX, int offsetY) {
        // not yet joined
    }

    private void refreshScreen(int p0) {
        // not yet joined
    }

    private int randomBelow3(int i) {
        // not yet joined
        return 0;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event)
    {
        if (key == 4)
        {
            backHeld = true;
        }
        if (key == 82)
        {
            autoSave2 = true;
        }
        if (key == 24)
        {
            isOverlayOpen = true;
        }
        if (key == 25)
        {
            hasEvent = true;
        }

        // 0x401 marks a gamepad source, 0x1000010 a joystick source
        if ((screenState3 == -10399 || screenState3 == 0)
                && (event.getSource() & 0x401) != 1025
                && (event.getSource() & 0x1000010) != 16777232
                && key == 4 && !autoPlay2)
        {
            dialogOpen = true;
        }

        // onKeyUp resets lastDay to -1, so while a key is held its auto-repeat events dispatch
        // nothing after the first.
        if (!dialogOpen && lastDay != key)
        {
            if ((event.getSource() & 0x401) == 1025 || (event.getSource() & 0x1000010) == 16777232)
            {
                Log.i("MyTrace", (new StringBuilder()).append("onKeyDown by Joystick key=").append(key).append(",isPrevFire=").append(activeFlag).toString());

                // A gamepad or joystick BACK press always returns here, before reaching pressKey;
                // backConsumed stays set until the matching key up.
                if (key == KeyEvent.KEYCODE_BACK)
                {
                    backConsumed = true;
                }
                if (backConsumed && key == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                // A gamepad DPAD_CENTER (23) is dropped unless the last dispatched gamepad key was
                // BUTTON_B (97).
                if (!activeFlag && key == 23 && (event.getSource() & 0x401) == 1025) {
                    return true;
                }

                // BACK and gamepad DPAD_CENTER are handled as BUTTON_B; onKeyUp applies the same
                // mapping so the release matches the press.
                if (key == KeyEvent.KEYCODE_BACK || key == 23 && (event.getSource() & 0x401) == 1025) {
                    key = 97;
                }

                switch (key) {
                    case 96:
                    case 97:
                    case 99:
                    case 100:
                        fireHeld = true;
                        break;
                    default:
                        break;
                }

                // Set after the remap, so a remapped DPAD_CENTER also counts as a B press for the
                // check above.
                activeFlag = key == 97;

                // once a fire button was used, only directional and extra buttons pass through
                if (fireHeld && key != 96 && key != 97 && key != 99 && key != 100) {
                    switch (key) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            break;
                        default:
                            switch (key) {
                                case 102:
                                case 103:
                                case 104:
                                case 105:
                                case 106:
                                case 107:
                                    break;
                                default:
                                    return true;
                            }
                            break;
                    }
                }
            }

            lastDay = key;
            pressKey(mapGamepadKey(key));
        }

        // BACK and MENU are always consumed, so the system never handles them for this view.
        if (key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(key, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event)
    {
        if (key == 4)
        {
            backHeld = false;
        }
        if (key == 82)
        {
            autoSave2 = false;
        }
        if (key == 24)
        {
            isOverlayOpen = false;
        }
        if (key == 25)
        {
            hasEvent = false;
        }
        // Clearing lastDay lets the next press of the same key through the repeat filter in
        // onKeyDown.
        lastDay = -1;
        if ((event.getSource() & 0x401) == 1025 || (event.getSource() & 0x1000010) == 16777232)
        {
            Log.i("MyTrace", (new StringBuilder()).append("onKeyUp by Joystick key=").append(key).toString());
            if (key == 4)
            {
                backConsumed = false;
            }
            if (key == 4 || key == 23 && (event.getSource() & 0x401) == 1025)
            {
                key = 97;
            }
            releaseKey(mapGamepadKey(key));
        }
        frameIndex = -1;
        cursorCell = -1;
        if (key == 4)
        {
            activeMask = 0;
        }
        if (key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_MENU)
        {
            return super.onKeyUp(key, event);
        } else
        {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Grouped as (not ACTION_UP and hasRecord) or activity.done; either way the event only
        // stops the animations and the activity.
        if (event.getAction() != 1 && hasRecord || activity.done)
        {
            hasRecord = false;
            stopAnimations();
            activity.stop();
            return true;
        }

        if (renderer == null)
        {
            return true;
        }

        // A zero cropPrice is left at zero; a non-zero one is reset to the current time on every
        // touch.
        if (cropPrice != 0L)
        {
            cropPrice = System.currentTimeMillis();
        }

        int k2;
        int l2;
        float af[] = new float[4];
        float af1[] = new float[4];
        int action = event.getAction();
        af[0] = event.getX();
        af1[0] = event.getY();
        // From 5 upward, hitZone supplies up to 4 pointers; below that only the event's first
        // pointer is used.
        if (cropsPlanted >= 5)
        {
            action = hitZone.actionFor(event);
            // A result of 3 from hitZone drops the event.
            if (action == 3)
            {
                return true;
            }
            l2 = hitZone.pointerCount();
            k2 = hitZone.activePointer();
            hitZone.fillPositions(af, af1);
        } else
        {
            k2 = 0;
            l2 = 1;
        }
        // convert screen coordinates into board coordinates
        for (int index = 0; index < l2; index++)
        {
            // Example: rawX 140, andOrigX 40, andScreenX 10, drawScale 2 gives (140 - 40 - 20) / 2
            // = 40; y uses andScreenY the same way, then subtracts 2.
            float f5 = af[index] - (float) andOrigX;
            float f6 = (float) andScreenX * drawScale;
            af[index] = (f5 - f6) / drawScale;
            af1[index] = (af1[index] - (float) andOrigY - (float) andScreenY * drawScale) / drawScale - 2.0F;
            // Except in state -10340, both coordinates are cut to int and passed through the
            // curves.
            if (screenState3 != -10340)
            {
                af[index] = applyCurveA((int) af[index]);
                af1[index] = applyCurveB((int) af1[index]);
            }
        }

        int j3 = 0;
        // Polls every 5 ms; after about 180 polls (roughly 0.9 s) it forces the lock open on each
        // further pass.
        while (renderer.isLocked())
        {
            sleepQuietly(5L);
            if (j3++ > 180)
            {
                Log.i("MyTrace", "Force unlock!!!");
                renderer.forceUnlock();
            }
        }
        // handleTouch gets at most 4 tries, 25 ms apart; if all fail the event is dropped but
        // still reported as handled.
        for (int l3 = 0; !handleTouch(action, k2, l2, af, af1); l3++)
        {
            sleepQuietly(25L);
            if (l3 > 2)
            {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        int i3 = 0;

        // Trackball X and Y are relative motion, so the sign gives the direction: 5 right, 4 left,
        // 3 down, 2 up, 0 for no motion.
        this.scale = event.getX();
        this.scaleFactor = event.getY();
        int action = event.getAction();
        switch (action)
        {
            case 0:
                pathBlocked = true;
                pressKey(1);
                break;

            case 1:
                pathBlocked = false;
                releaseKey(1);
                break;

            case 2:
                float absX = this.scale > 0.0F ? this.scale : -this.scale;
                float absY = this.scaleFactor > 0.0F ? this.scaleFactor : -this.scaleFactor;

                if (absX > absY)
                {
                    if (this.scale > 0.0F)
                    {
                        i3 = 5;
                    } else
                    if (this.scale < -0.0F)
                    {
                        i3 = 4;
                    }
                } else
                if (this.scaleFactor > 0.0F)
                {
                    i3 = 3;
                } else
                if (this.scaleFactor < -0.0F)
                {
                    i3 = 2;
                }

                long l11 = System.currentTimeMillis();
                int sinceLast;
                if (i3 == animStep)
                {
                    sinceLast = (int) (l11 - startTime);
                } else
                {
                    sinceLast = 1000;
                }

                // faster repeated motion in the same direction moves further
                int steps = 100 / (sinceLast <= 25 ? 25 : sinceLast) + 1;

                if (handleTrackball(i3, this.scale, this.scaleFactor, steps))
                {
                    animStep = i3;
                    startTime = l11;
                } else
                {
                    startTime = l11;
                    // When handleTrackball declines, a single discrete press is sent, at most once
                    // per 100 ms.
                    if (l11 - goldAmount > 100L)
                    {
                        pressAndStamp(i3);
                        animStep = i3;
                        goldAmount = l11;
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void run()
    {
        while (gameThread == null)
        {
            sleepQuietly(50L);
        }

        showSplash();
        Storage.preload("0", 4000);
        Storage.preload("1", 12000);
        Storage.preload("2", 12000);

        init();
        loadData();
        // Bit 0x10 of the loaded flags turns the option on before the images load.
        if ((flags & 0x10) != 0)
        {
            activity.applyOption(true);
        }

        loadKeyImages();
        loadResources();
        onIdle();
        prepareMenu();
        renderMenu();

        int sleepTime = 35;

        // The loop ends only once gameThread is cleared.
        while (gameThread != null)
        {
            long frameStart = System.currentTimeMillis();

            sleepQuietly(sleepTime);
            waitWhileRunning();
            if (currentState != screenState3)
            {
                currentState = screenState3;
                renderer.setMode(1);
            }
            clearCache();
            updateHoldTimer();
            updateInput();
            drawGetReward();

            // In states 0 and -10399 highlights are refreshed after drawScreen, so they land on
            // top; in other states they are refreshed before it.
            if (screenState3 != 0 && screenState3 != -10399)
                refreshHighlights();

            drawScreen();

            if (screenState3 == 0 || screenState3 == -10399)
                refreshHighlights();

            if (isDead > 0) {
                isDead -= 1;
            }

            if (frameCounter2 != 0) {
                renderer.setMode(3);
                handleTextInput(frameCounter2, statusText);
                frameCounter2 = 0;
            }

            int markedIndex = findMarkedIndex();
            if (markedIndex != -1)
            {
                // The mark is cleared even while isDead is counting down, so keys pressed during
                // that countdown are lost.
                keyPressedStates[markedIndex] = false;
                int translatedKey = translateKey2(markedIndex);
                if (translatedKey != -1 && isDead == 0)
                {
                    // These flags are set only for the length of one handleKeyEvent call.
                    keyDispatching = true;
                    handleKeyEvent(0, translatedKey);
                    keyDispatching = false;
                }
            }

            int readyIndex = findFirstReady();
            if (readyIndex != -1)
            {
                cellBlocked[readyIndex] = false;
                keyDispatching = true;
                handleKeyEvent(1, readyIndex);
                keyDispatching = false;
            }

            if (dialogOpen)
            {
                handleKeyEvent(3, 0);
                exitGame2();
                dialogOpen = false;
                action = true;
            }

            if (checkCount)
            {
                if (activeSlot2 == 0)
                    handleKeyEvent(3, 0);
                runInputLoop();

                checkCount = false;
                action = true;
            }

            // dialogOpen and checkCount set action, so a frame that handled them calls
            // handleKeyEvent(3, 0) once more.
            if (action || hasSave)
            {
                action = false;
                hasSave = false;
                handleKeyEvent(3, 0);
            }

            if (iconsDirty)
            {
                iconsDirty = false;
                flushTopIcons();
                flushSideIcons();
            }
            frameFlag = false;
            if (dirty7)
            {
                dirty7 = false;
                returnToMap();
            }

            if (dirty2)
            {
                dirty2 = false;
                // The button flag changes are made between renderer.begin and end while
                // GameLock.lock is held.
                synchronized (GameLock.lock)
                {
                    renderer.beginFrame();

                    setButtonFlags(4, false);
                    setButtonFlags(5, false);
                    setButtonFlags(6, false);
                    renderer.endFrame();
                }
            }

            long updateEnd = System.currentTimeMillis();
            long updateTime = updateEnd - frameStart;
            int k2 = 35;

            // count down the repeat timers and fire the expired ones
            for (int slot = 0; slot < 7; slot++)
            {
                if (isDoneFlags[slot])
                {
                    iconIndex[slot] = (int) (iconIndex[slot] - updateTime);
                    if (iconIndex[slot] < 15)
                    {
                        if (keyDownStates[slot])
                        {
                            // The clamp limits catch-up after a stall. Example: -300 becomes -100,
                            // and adding a period of 80 gives -20, so it fires again on the next
                            // frame rather than many times.
                            if (iconIndex[slot] < -100)
                                iconIndex[slot] = -100;
                            iconIndex[slot] += cropAge[slot];
                        } else
                        {
                            isDoneFlags[slot] = false;
                        }
                        timerDispatching = true;
                        handleKeyEvent(2, slot);
                        timerDispatching = false;
                    }
                    if (k2 > iconIndex[slot])
                        k2 = iconIndex[slot];
                }
            }

            // The next sleep is the smallest remaining timer, kept within 15 to 35 ms.
            sleepTime = k2 < 15 ? 15 : k2;
            long frameEnd = System.currentTimeMillis();
            long timerTime = frameEnd - updateEnd;

            // Time spent in timer dispatch is also charged to the armed timers.
            for (int slot = 0; slot < 7; slot++)
            {
                if (isDoneFlags[slot])
                    iconIndex[slot] = (int) (iconIndex[slot] - timerTime);
            }

            expireTimer(frameEnd);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
        Log.i("MyTrace", "surfaceChanged is called!");
        // createSurface runs here only while running is false.
        if (!running)
        {
            createSurface(j, k);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.i("MyTrace", "surfaceCreated is called!");
        debugMode = false;
        // The first creation starts the loop thread with a 0x100000-byte (1 MiB) stack; later
        // creations only resume the renderer.
        if (gameThread == null)
        {
            int i = getWidth();
            int j = getHeight();
            createSurface(i, j);
            gameThread = new Thread(new ThreadGroup("main"), this, "name", 0x100000L);
            gameThread.start();
        } else
        {
            renderer.resume();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        Log.i("MyTrace", "surfaceDestroyed is called!");
        debugMode = true;
    }

  public void resetInput() {
    boolean[] aZ = keyDownStates;
    if (aZ[0]) {
      renderer.setMode(3);
      // In state -4 this returns early, leaving activeMask and hasLoad as they were.
      if (screenState3 == -4) {
        return;
      }

      dispatchMode();
    }
    activeMask = 0;
    hasLoad = ((screenState3 != -4) && (dimmed));
  }

  public void stopAnimations()
  {
    if (soundPlayer != null) soundPlayer.stop();
    if (subMusic != null) subMusic.stop();
  }

  public void setNoen(Noen activity2)
  {
    this.activity = activity2;
  }

  public void updateTimerA(boolean softActivity)
  {
    // Interval is cursorPos × 10, so 5 gives 50; a value of zero or below, or a false flag, stops
    // the player.
    if ((cursorPos > 0) && (softActivity)) {
      soundPlayer.setInterval(cursorPos * 10);
      soundPlayer.start();
    } else {
      soundPlayer.stop();
    }
  }

  public int updateOrientation() {
    loadConfig();
    Configuration config = getResources().getConfiguration();
    // Captured before orientation is changed below, so orientSet runs only on the call that finds
    // orientation still 0.
    boolean andfirst = orientation == 0;
    if ((orientation == 0) && (Noen.isEmulator) && !Noen.ignoreKeyboard) {
      Log.i("MyTrace", "Orient: ORIENT_YOKO (Emulator)");
      orientation = 1;
    }
    if (((config.keyboard == Configuration.KEYBOARD_QWERTY) && (!Noen.ignoreKeyboard)) || (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START))) {
      if (orientation == 0) {
        Log.i("MyTrace", "Orient: ORIENT_YOKO (Key)");
        orientation = 1;
      }
    } else if (config.keyboard == Configuration.KEYBOARD_12KEY) {
      autoRotate = true;
      if (orientation == 0) {
        orientation = 1;
        // 12-key devices with a D-pad get orientation 2 and flag 0x200; without a D-pad they get
        // 1.
        if (config.navigation == Configuration.NAVIGATION_DPAD) {
          flags |= 0x200;
          orientation = 2;
        }
        Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (10-Key)");
      }
    } else {
      if (orientation == 0) {
        orientation = 1;
        Log.i("MyTrace", "Orient: ANDROID_SCREEN_MUKI (Default)");
      }
    }
    // 0x200 survives only with autoRotate, which only the 12-key branch sets, and 0x100 always
    // removes it.
    if (((flags & 0x200) != 0) && (!autoRotate)) flags &= (~0x200);
    if ((flags & 0x100) != 0) {
      flags &= (~0x200);
    }
    setSomeFlg();
    if (andfirst) orientSet();
    // Both lines only OR into indexHistory[0] and never clear it, so bits from an earlier call
    // stay set. Flags keep bits 5 to 11 and orientation sits from bit 16 up; flags 0x200 with
    // orientation 2 adds 0x20200.
    indexHistory[0] |= (flags & 0xFE0);
    indexHistory[0] |= (orientation << 16);
    Log.i("MyTrace", "andConfigSts = " + flags + " andConfigOrient = " + orientation + " conteConfigOrient[0] = " + indexHistory[0]);
    checkDailyReward();
    return orientation;
  }

  public boolean isEmulatorLandscape() {
    return ((Noen.isEmulator) && (!battleMode));
  }

  public void updateTimerALevel(boolean soundFlag)
  {
    if ((moneyTotal > 0) && (soundFlag)) {
      soundPlayer.setInterval(moneyTotal * 10);
      soundPlayer.start();
    } else {
      soundPlayer.stop();
    }
  }

  public void updateTimerBLevel(boolean soundFlag) {
    if ((cursorSpeed > 0) && (soundFlag)) {
      soundPlayer.setInterval(cursorSpeed * 10);
      soundPlayer.start();
    } else {
      soundPlayer.stop();
    }
  }

  public void updateTimerB(boolean soundFlag) {
    if ((cursorPos > 0) && (soundFlag)) {
      subMusic.setInterval(cursorPos * 10);
      subMusic.start();
    } else {
      subMusic.stop();
    }
  }

  public void updateTimerBAlt(boolean soundFlag) {
    if ((moneyTotal > 0) && (soundFlag)) {
      subMusic.setInterval(moneyTotal * 10);
      subMusic.start();
    } else {
      subMusic.stop();
    }
  }

  public void handleKeyEvent(int type, int param)
  {
    // Routes by screenState2: 1 and 2 go to their own handlers, any other value to the default
    // screens. In each handler, type 0 is a key press, type 2 a tick, type 3 a plain redraw and
    // type 1 drops the debug label. paused5 marks that a redraw is due.
    switch (screenState2) {
    case 1:
      handleKeyStateA(type, param);
      break;
    case 2:
      handleKeyStateB(type, param);
      break;
    default:
      paused5 = false;
      switch (type) {
      case 0:
        paused5 = true;
        keyHoldCount = 0;
        // The pressed key is kept so later ticks can test whether it is still held.
        fadeAlpha = param;
        handleKey(param);
        break;
      case 2:
        handleKeyA(param);
        break;
      case 3:
        paused5 = true;
        break;
      case 1: if (debugEnabled) {
          debugEnabled = false;
          postLabel("", 0);
        } break;
      }

      if (paused5) {
        renderMenu();
        actionTaken = false;
      }
    }
  }

  public void pressKey(int keyCode)
  {
    int bit = keyToBit(keyCode);
    lastTouchTime = 0L;
    // lastTouchTime is cleared even for keys keyToBit does not map; -1 marks such a key.
    if (bit == -1) return;
    activeMask |= 1 << bit;
    keyPressedStates[bit] = true;
  }

  public void handleKeyStateA(int type, int param)
  {
    paused5 = false;
    switch (type) {
    case 0:
      paused5 = true;
      keyHoldCount = 0;
      fadeAlpha = param;
      handleKeyD(param);
      break;
    case 2:
      handleKeyB(param);
      break;
    case 3:
      paused5 = true;
      break;
    case 1: if (debugEnabled) {
        debugEnabled = false;
        postLabel("", 0);
      } break;
    }

    if (paused5) {
      updateMenuA();
      actionTaken = false;
    }
  }

  public void onScreenSizeChanged(int orient, int width, int height)
  {
    Log.i("MyTrace", "orient = " + orient + " width = " + width + " height = " + height);

    battleMode = orient != 1;
    // Precedence: busy2 excludes flagI, and flagI excludes animating2. isConnected is always false
    // while busy2 is set.
    busy2 = battleMode && ((flags & 0x200) != 0);
    flagI = !busy2 && battleMode && ((flags & 0x100) != 0);
    animating2 = battleMode && !flagI && ((flags & 0x80) != 0);
    isConnected = !busy2 && ((orient == 1) || flagI || (battleMode && !flagI && !libre && ((flags & 0x400) == 0)));

    findStockTree = width;
    logicalHeight = height;
  }

  public void releaseKey(int keyCode)
  {
    int bit = keyToBit(keyCode);
    if (bit == -1) return;
    // Shift binds tighter than XOR, so this is ~(1 << bit) and clears only this key's bit; for bit
    // 3 the mask is 0xFFFFFFF7.
    activeMask &= (1 << bit ^ 0xFFFFFFFF);
    cellBlocked[bit] = true;
  }

  public void handleKeyStateB(int type, int param)
  {
    paused5 = false;
    switch (type) {
    case 0:
      paused5 = true;
      keyHoldCount = 0;
      fadeAlpha = param;
      handleKey2(param);
      break;
    case 2:
      handleKeyC(param);
      break;
    case 3:
      paused5 = true;
      break;
    case 1: if (debugEnabled) {
        debugEnabled = false;
        postLabel("", 0);
      } break;
    }

    if (paused5) {
      updateMenuB();
      actionTaken = false;
    }
  }

  public void pressAndStamp(int keyCode) {
    pressKey(keyCode);
    setKeyRepeatTime(keyCode);
  }

  public void handleTextInput(int eventType, String text)
  {
    switch (screenState2) {
    case 1:
      handleTextInputA(eventType, text);
      break;
    case 2:
      handleTextInputB(eventType, text);
      break;
    default:
      // Event types 1 and 2 both commit the text. State 8 submits it; state 10 with buyLimit 0
      // shows the not-registered message.
      if ((eventType == 2) || (eventType == 1)) {
        menuText = text;
        if (text != "") {
          screenState3 = 8;
        } else {
          screenState3 = 10;
          buyLimit = 0;
        }
        renderMenu();
      } break;
    }
  }

  public void setKeyRepeatTime(int andKey)
  {
    int key = keyToBit(andKey);

    // Stamps a deadline 100 ms after the press for this key's slot.
    fieldTimeout[key] = (System.currentTimeMillis() + 100L);
  }

  public void handleTextInputA(int eventType, String text)
  {
    if ((eventType == 2) || (eventType == 1)) {
      menuText = text;
      if (text != "") {
        screenState3 = 8;
      } else {
        screenState3 = 10;
        buyLimit = 0;
      }
      updateMenuA();
    }
  }

  public void handleTextInputB(int eventType, String text)
  {
    if ((eventType == 2) || (eventType == 1)) {
      menuText = text;
      if (text != "") {
        screenState3 = 8;
      } else {
        screenState3 = 10;
        buyLimit = 0;
      }
      updateMenuB();
    }
  }

  public boolean isState107() {
    return screenState3 == 107;
  }

  public void waitWhileRunning()
  {
    int i = 0;
    // gives up after 172800 waits of 500 ms
    while (Noen.inBackground) {
      if (i++ >= 172800) {
        stopLoop();
        break;
      }
      try {
        Thread.sleep(500L); } catch (Exception localException) {
      }
    }
  }

  void showAdIfDue()
  {
    boolean mayDisp;

    // on the first and every other call, at most once per 10 minutes
    if ((adInterCnt != 0) && (adInterCnt % 2 != 0)) {
      mayDisp = false;
    } else {
      Log.i("MyTrace", "System.currentTimeMillis() - andInterTimePrev = " + (System.currentTimeMillis() - adInterTimePrev));
      if (System.currentTimeMillis() - adInterTimePrev < 600000L) {
        return;
      }

      adInterTimePrev = System.currentTimeMillis();
      mayDisp = true;
    }

    if (mayDisp) {
      activity.showInterstitialAd();
      // The black screen is drawn before blocking, and the loop polls every 30 ms for as long as
      // Noen.adShowing stays set.
      painter.beginFrame();
      drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
      painter.endFrame();
      while (Noen.adShowing) {
        sleepQuietly(30L);
      }

    }

    // Reached on skipped odd-count calls too, but not through the early return above, so an even
    // count is retried until 10 minutes have passed.
    adInterCnt++;
    Log.i("MyTrace", "adInterCnt = " + adInterCnt + " todisp = " + mayDisp);
  }

  public void handleKeyA(int keyCode)
  {
    switch (screenState2) {
    case 1:
      handleKeyB(keyCode);
      break;
    case 2:
      handleKeyC(keyCode);
      break;
    default:
      // A nonzero code is handled apart, and 0 is a tick that counts down delayA and applies hold
      // repeat.
      if (keyCode != 0)
        advanceAnimation(keyCode);
      else {
        if (delayA > 0) {
          --delayA;
        }
        if (isNotEndState()) {
          switch (fadeAlpha) {
          case 2:
            // Tested before the increment below, so this sees the count reached by earlier ticks
            // of a long hold of key 2.
            if ((keyHoldCount == 30) && (screenState3 == 12) && (pageIndex3 == 17)) {
              autoPlay = true;
              paused5 = true;
            }
            // fall through
          case 1:
          case 3:
          case 4:
          case 5:
            int pressed = updateTouchCounter();
            int key = fadeAlpha;
            if ((pressed & 1 << key) != 0) {
              // Hold auto-repeat: keyHoldCount is reset to 0 on press, so the held key fires again
              // on the 3rd tick, skips the 4th, then fires on every tick from the 5th on.
              if ((++keyHoldCount == 3) || (keyHoldCount >= 5)) {
                paused5 = true;
                handleKey(key);
              }
            } else {
              keyHoldCount = 0;
            }
            break;
          }
        }

        // Flips soundOn every 5 ticks; screens 5 and 7 redraw on that flip.
        if (animationFrame++ % 5 == 0) {
          soundOn ^= true;

          if ((screenState3 == 5) || (screenState3 == 7))
            paused5 = true;
        }
      } break;
    }
  }

  public void handleKeyB(int keyCode)
  {
    if (keyCode != 0) {
      updateCounters(keyCode);
    }
    else {
      if (busy5 > 0) {
        --busy5;
      }
      if (isMenuState()) {
        switch (fadeAlpha) {
        case 2:
          if ((keyHoldCount == 30) && (screenState3 == 12) && (pageIndex3 == 19)) {
            paused3 = true;
            paused5 = true;
          }
          // fall through
        case 1:
        case 3:
        case 4:
        case 5:
          int pressed = updateTouchCounter();
          int key = fadeAlpha;
          if ((pressed & 1 << key) != 0) {
            if ((++keyHoldCount == 3) || (keyHoldCount >= 5)) {
              paused5 = true;
              handleKeyD(key);
            }
          } else {
            keyHoldCount = 0;
          }
          break;
        }
      }

      if (animationFrame++ % 5 == 0) {
        soundOn ^= true;

        if ((screenState3 == 5) || (screenState3 == 7) || (screenState3 == 109) || (screenState3 == 112))
          paused5 = true;
      }
    }
  }

  public void handleKeyC(int keyCode)
  {
    if (keyCode != 0) {
      advanceCursors(keyCode);
    }
    else {
      if (bannerHeight > 0) {
        --bannerHeight;
      }
      if (isInGameState()) {
        switch (fadeAlpha) {
        case 2:
          if ((keyHoldCount == 30) && (screenState3 == 12) && (pageIndex3 == 17)) {
            isFinished = true;
            paused5 = true;
          }
          // fall through
        case 1:
        case 3:
        case 4:
        case 5:
          int pressed = updateTouchCounter();
          int key = fadeAlpha;
          if ((pressed & 1 << key) != 0) {
            if ((++keyHoldCount == 3) || (keyHoldCount >= 5)) {
              paused5 = true;
              handleKey2(key);
            }
          } else {
            keyHoldCount = 0;
          }
          break;
        }
      }

      if (animationFrame++ % 5 == 0) {
        soundOn ^= true;

        if ((screenState3 == 5) || (screenState3 == 7) || (screenState3 == 108) || (screenState3 == 111))
          paused5 = true;
      }
    }
  }

  public void renderMenu()
  {
    painter.beginFrame();
    painter.setFontSize(12);
    String extendLabel = "";
    boolean showTitle = false;
    switch (screenState3) {
    case -2:
      if (loaded) {
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

        drawCenteredText3("復帰中...", 110, Color.rgb(255, 255, 255));

        painter.endFrame();
        loadResources();
      } else {
        if ((!fetchNotice(true)) && (commEnabled)) {
          drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
          drawColorLabel("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。", 15, 76, Color.rgb(255, 255, 255));
          // The break skips the reset to state 0 below; the final endDraw still closes this frame.
          screenState3 = -3;
          break;
        }
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        onIdle();
        painter.endFrame();
      }

      // This reached point always returns to the title, state 0.
      animationFrame = 0;
      painter.endFrame();
      painter.beginFrame();
      screenState3 = 0;
      if ((cursorY3 != 0) || (loaded)) {
        // Offset by 4 so that cursorY3 1 or 2 gives actionCode 5 or 6, which the title block maps
        // back to timer 1 or 2 for isTimerActive.
        actionCode = (cursorY3 + 4);
      }
      showTitle = true;
      break;

    case 0:
      showTitle = true;
      break;

    case 5:
      updateTextDirect(1, registerMode ? "登録" : "表示");
      updateTextDirect(2, "戻る");
      drawScoreScreen();
      break;

    case 6:
      closeTextInput();
      // The ranking is requested once; the state moves to 7 so later redraws only repaint.
      requestRanking();
      screenState3 = 7;
      // fall through
    case 7:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      drawScoreScreen();
      break;

    case 8:
      updateText(1, "");
      updateText(2, "");
      flushTopIcons();
      closeTextInput();
      // Submits once, then moves to state 10 so a later redraw shows the result without sending
      // again. buyLimit is 1 on success, -1 on failure, and 0 when the player declined.
      buyLimit = submitScore(cropStock[rankSlot][0], challengeScore, menuText, rankSlot) ? 1 : -1;
      screenState3 = 10;
      // fall through
    case 10:
      updateText(1, "");
      updateText(2, "");
      flushTopIcons();
      switch (buyLimit) {
      case -1:
        drawMessage("登録できませんでした", 100);
        break;
      case 0:
        drawMessage("登録しませんでした", 100);
        break;
      case 1:
        drawMessage("登録しました", 100);
        break;
      }
      break;

    case 12:
      updateText(1, pageIndex3 == 19 ? "ｱｸｾｽ" : "");
      updateText(2, "戻る");
      flushTopIcons();
      drawLinkScreen();
      break;

    case 13:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      drawDetailScreen();
      break;

    case 14:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      switch (subState) {
      case 0:
        drawConfirmDialog(registerMode ? "ランキングに登録(通信)しますか？" : "ランキングを表示(通信)しますか？", 100, 212, showBorder);
        break;
      case 1:
        drawConfirmDialog("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)", 80, 220, showBorder);
        break;
      case 2:
        drawConfirmDialog("本当にタイトルに戻っても良いですか？", 100, 180, showBorder);
        break;
      case 3:
        drawConfirmDialog("セーブ中のデータ消えますが本当に良いですか？", 100, 180, showBorder);
        break;
      }
      break;

    default:
      renderDefault();
      break;
    }

    if (showTitle) {
      // Only actionCode 5 and 6 offer the extend label, and only while that timer is active.
      if ((actionCode == 5) || (actionCode == 6)) {
        dirtyFlag = false;
        finished2 = true;
        if (isTimerActive(actionCode - 4))
          extendLabel = "時間\n延長";
      }

      updateText(1, extendLabel);
      updateText(2, "終了");
      flushTopIcons();
      painter.setFontSize(12);
      drawTitleScreen();
    }

    painter.endFrame();
  }

    public void updateMenuA() {

		this.painter.beginFrame();
		painter.setFontSize(12);

        switch(screenState3) {
            case -2: {
                drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

                // startup: check for update notices before showing the title
                if (fetchNotice(true) || !commEnabled) {

                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

                    drawCenteredText3("起動中...", 110, Color.rgb(255, 255, 255));

                    animationFrame =0;

                    // Closes the frame holding the loading text before loadResources2 runs, then
                    // opens a fresh frame for the title.
                    painter.endFrame();
                    painter.beginFrame();

                    loadResources2();

                    screenState3 = 0;

                    updateText(1, "ｻｲﾄ");
                    updateText(2, "終了");
                    flushTopIcons();
                    painter.setFontSize(12);

                    drawCredits();
                } else {

                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

                    drawColorLabel("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。", 15,76, Color.rgb(255, 255, 255));

                    screenState3 = -3;

                }

                break;
            }
            case 0: {

                updateText(1, "ｻｲﾄ");
                updateText(2, "終了");
                flushTopIcons();
                painter.setFontSize(12);

                drawCredits();
                break;
            }
            case 5: {
                // Uses the immediate label update, so no flushTopIcons call follows here.
                updateTextImmediate(1, registered?"登録":"表示");
                updateTextImmediate(2, "戻る");
                drawRankingScreen2();
                break;
            }

            case 6: {
                showCommunicatingTop();
                // Moves straight to state 7 and draws it in this frame, so the confirm step never
                // shows on its own.
                confirmSelection();
                screenState3 =7;
                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen2();
                break;
            }


            case 7: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen2();
                break;
            }
            case 8: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showCommunicatingTop();
                // buyLimit uses 1 for a posted entry and -1 for a failed post. 0 is only read
                // here, not set. Any other value draws no message in state 10.
                buyLimit = (postRanking(grid[baseMode][0], challengeScore, menuText, baseMode) ? 1
                        : -1);
                // No break, so the result is drawn in the same call that posted it.
                screenState3=10;
                // falls through to show the result
            }
            case 10: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                String msg = null;
                switch(buyLimit){
                    case 1: { msg="登録しました";break; }
                    case 0: { msg="登録しませんでした";break; }
                    case -1: { msg="登録できませんでした";break; }
                }
                if (msg != null) drawTextCentered(msg,92);
                break;
            }
            case 12: {
                // The left label appears only on page 21. updateMenuB uses page 20 for the same
                // check.
                updateText(1, (pageIndex3==21?"ｱｸｾｽ":""));
                updateText(2, "戻る");
                flushTopIcons();
                showPage();
                break;
            }

            case 13: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawOptionsMenu();
                break;
            }
            case 14: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();

                // A subState outside 0..3 draws no box, only the soft-key labels.
                switch(subState) {
                    case 0:
                        drawMessageBox(registered?"ランキングに登録(通信)しますか？":"ランキングを表示(通信)しますか？",96,212, showBorder);
                        break;
                    case 1:
                        drawMessageBox("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)",80,220, showBorder);
                        break;
                    case 2:
                        drawMessageBox("本当にタイトルに戻っても良いですか？",100,180, showBorder);
                        break;
                    case 3:
                        drawMessageBox("セーブ中のデータ消えますが本当に良いですか？",100,180, showBorder);
                        break;
                }
                break;
            }
            default: {
                drawScreenDefault();
                break;
            }
        }

        painter.endFrame();

    }

    /**
     * Same state machine as updateMenuA. It uses the alternate loaders, drawers and submit call
     * and indexes cellIndices by borderWidth instead of grid by baseMode.
     */
    public void updateMenuB() {

        this.painter.beginFrame();
        painter.setFontSize(12);

        switch(screenState3) {
            case -2: {
                drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                // As in updateMenuA, the fetch is tried before commEnabled is checked.
                if (fetchNotice(true) || !commEnabled) {
                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                    drawCenteredText3("起動中...", 110, Color.rgb(255, 255, 255));
                    animationFrame =0;
                    painter.endFrame();
                    painter.beginFrame();

                    loadImages();
                    screenState3 = 0;

                    updateText(1, "ｻｲﾄ");
                    updateText(2, "終了");
                    flushTopIcons();
                    painter.setFontSize(12);

                    drawCreditsAlt();
                } else {
                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                    drawColorLabel("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。", 15,76, Color.rgb(255, 255, 255));
                    screenState3 = -3;
                }

                break;
            }
            case 0: {

                updateText(1, "ｻｲﾄ");
                updateText(2, "終了");
                flushTopIcons();
                painter.setFontSize(12);

                drawCreditsAlt();
                break;
            }
            case 5: {
                updateTextImmediate(1, registered?"登録":"表示");
                updateTextImmediate(2, "戻る");
                drawRankingScreen3();
                break;
            }

            case 6: {
                showCommunicatingBottom();
                confirmSelectionB();
                screenState3 =7;
                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen3();
                break;
            }


            case 7: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen3();
                break;
            }
            case 8: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showCommunicatingBottom();
                // Same encoding as updateMenuA: 1 posted, -1 failed.
                buyLimit = (submitScore2(cellIndices[borderWidth][0], challengeScore, menuText, borderWidth) ? 1
                        : -1);
                // Falls through to draw the result in the same call.
                screenState3=10;
                // falls through to show the result
            }
            case 10: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                String msg = null;
                switch(buyLimit){
                    case 1: { msg="登録しました";break; }
                    case 0: { msg="登録しませんでした";break; }
                    case -1: { msg="登録できませんでした";break; }
                }
                if (msg != null) drawCenteredText(msg,92);
                break;
            }
            case 12: {
                updateText(1, (pageIndex3==20?"ｱｸｾｽ":""));
                updateText(2, "戻る");
                flushTopIcons();
                drawHelpPage();
                break;
            }

            case 13: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawOptions();
                break;
            }
            case 14: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();

                switch(subState) {
                    case 0:
                        drawMessageBoxAt(registered?"ランキングに登録(通信)しますか？":"ランキングを表示(通信)しますか？",96,212, showBorder);
                        break;
                    case 1:
                        drawMessageBoxAt("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)",80,220, showBorder);
                        break;
                    case 2:
                        drawMessageBoxAt("本当にタイトルに戻っても良いですか？",100,180, showBorder);
                        break;
                    case 3:
                        drawMessageBoxAt("セーブ中のデータ消えますが本当に良いですか？",100,180, showBorder);
                        break;
                }
                break;
            }
            default: {
                drawScreenDefaultAlt();
                break;
            }
        }

        painter.endFrame();

    }

    public void dispatchMode() {
        // Only modes 1 and 2 get their own reset. Any other value resets both items, clears delayA
        // and restarts the B level timer.
        switch (screenState2) {
            case 1:
                setScrollState();
                break;
            case 2:
                setZoomState();
                break;
            default:
                clearFlag(0);
                revealItem(0);
                clearFlag(1);
                revealItem(1);
                delayA = 0;
                updateTimerBLevel(true);
        }
    }

    // The arguments may arrive in either orientation; they are swapped below to match the layout.
    private void createSurface(int height, int width) {
        Log.i("MyTrace", "createSurface is called!");
        Log.i("MyTrace",
                "width = " + height + " height = " + width + " Noen.isAlwaysAd = " + Noen.isAlwaysAd + " Noen.isAdNoVisible = " + Noen.isAdNoVisible);
        baseOffset = 0;
        baseHeight = 128;
        andBaseIncH = 0;
        baseScale = 100;
        baseMargin = 60;
        String model = Build.MODEL;
        // On Kindle Fire the arguments are replaced by displayWidth and displayHeight.
        if (model.indexOf("Kindle Fire") >= 0) {
            height = (int) displayWidth;
            width = (int) displayHeight;
        }
        boolean vertical = this.verticalLayout;
        // Swaps so that width <= height in vertical layout and width >= height otherwise. For
        // example, (1080, 1920) in vertical layout becomes width 1080, height 1920.
        if ((!vertical || height <= width) && (vertical || height >= width)) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        int y;
        float scale;
        int x;
        int screenHeight;
        if (width < height) {
            // aspect is height over width in percent; 1080x2160 gives 200.
            int aspect = height * 100 / width;
            int adOffset;
            int adHeight;
            int shifted;
            int freeHeight;
            if (Noen.isAlwaysAd && (optionFlags & 0x10) == 0 && !Noen.isAdNoVisible) {
                int bannerHeight = Noen.adHeight;
                // Example on 1080x2160 with a 150 px banner: 21 + 150 = 171, plus (200 - 178) *
                // 2160 / 320 = 148, reserves 319 px at the top; adHeight is 165.
                adOffset = height / 100 + bannerHeight;
                adHeight = bannerHeight + bannerHeight / 10;
                if (aspect >= 178) {
                    adOffset += (aspect - 178) * height / 320;
                    shifted = 1;
                } else {
                    shifted = 0;
                }
                freeHeight = height - adOffset;
                y = adOffset;
            } else {
                shifted = 0;
                adHeight = 0;
                adOffset = 0;
                y = 0;
                freeHeight = height;
            }
            // The portrait logical screen is 240x368. A 1080 px width needs 1656 px of height at
            // scale 4.5.
            int neededHeight = width * 368 / 240;
            if (neededHeight <= freeHeight) {
                scale = width / 240.0F;
                int noAd = (optionFlags & 0x10) == 0 && !Noen.isAdNoVisible ? 0 : 1;
                // Only when no banner is shown and the free area is at least 1.68 times as tall as
                // wide is the picture centred vertically, splitting the slack evenly.
                if (freeHeight * 100 / width >= 168 && noAd != 0) {
                    adOffset = (freeHeight - neededHeight) / 2;
                    freeHeight -= adOffset;
                    y += adOffset;
                    shifted = 1;
                }
                x = 0;
            } else {
                // Otherwise the width shrinks to keep 240:368 and the picture is centred
                // horizontally.
                int fitWidth = freeHeight * 240 / 368;
                x = (width - fitWidth) / 2;
                scale = fitWidth / 240.0F;
            }
            screenHeight = freeHeight + adOffset;
            int validHeight = height - adHeight;
            int buttonHeight;
            if (fixedButtonLayout) {
                baseOffset = 86;
                buttonHeight = 42;
                baseHeight = buttonHeight;
            } else if (!largeButtonLayout) {
                // Tall screens enlarge the button area: inc = (ratio - 162) * 2, capped at 18. A
                // ratio of 170 gives inc 16 and baseHeight 128 + 18 = 146.
                int ratio = validHeight * 100 / width;
                if (ratio >= 162) {
                    int inc = (ratio - 162) * 2;
                    if (inc >= 18) {
                        inc = 18;
                    }
                    andBaseIncH = inc;
                    baseHeight += inc + 2;
                    if (shifted != 0) {
                        inc += 2;
                        // When the picture was pushed down, it is pulled up by half the added
                        // height in screen pixels, never above 0.
                        int newY = (int) (y - inc * scale / 2.0F);
                        y = newY <= 0 ? 0 : newY;
                    }
                    Log.i("MyTrace", "btnofsr = " + ratio + " andBaseIncH = " + andBaseIncH);
                }
            } else {
                buttonHeight = 64;
                baseOffset = 64;
                baseHeight = buttonHeight;
            }
            Log.i("MyTrace",
                    "heightorg = " + height + " adheight = " + adHeight + " validheight = " + validHeight + " validheight * 100 / width = "
                    + validHeight * 100 / width);
            andScreenX = 0;
            andScreenY = baseOffset;
            logicalWidth = 240;
        } else {
            if (model.indexOf("Kindle Fire") >= 0) {
                height -= 20;
            }
            // The landscape logical screen is 400x240. A 1920x1080 screen needs 1800 px of width,
            // leaving 60 px on each side at scale 4.5.
            int neededWidth = height * 400 / 240;
            if (neededWidth <= width) {
                x = (width - neededWidth) / 2;
                scale = height / 240.0F;
                y = 0;
            } else {
                int fitHeight = width * 240 / 400;
                y = (height - fitHeight) / 2;
                scale = fitHeight / 240.0F;
                x = 0;
            }
            andScreenX = 100;
            andScreenY = 0;
            logicalWidth = 400;
            screenHeight = height;
        }
        Log.i("MyTrace", "Noen.adWidth = " + Noen.adWidth + " Noen.adHeight = " + Noen.adHeight);
        Log.i("MyTrace", "x = " + x + " y = " + y + " width = " + width + " height = " + screenHeight);
        boolean verticalNow = this.verticalLayout;
        // adjustX applies only in landscape and adjustY only in vertical layout.
        andOrigX = x + (!verticalNow ? adjustX : 0);
        andOrigY = y + (verticalNow ? adjustY : 0);
        int zoom = zoomPercent;
        // zoomPercent enlarges the scale and display size (zoom 20 gives x1.2), while the screen
        // sprite keeps the unzoomed size.
        drawScale = scale * (zoom + 100L) / 100.0F;
        displayWidth = width * (zoom + 100L) / 100L;
        displayHeight = screenHeight * (zoom + 100L) / 100L;
        // The old sprite and painters are dropped before the new bitmap is allocated, so the
        // previous one is not referenced from here during allocation.
        screenSprite = null;
        painter = null;
        renderer = null;
        (screenSprite = Sprite.create(width, screenHeight)).bitmap.eraseColor(-16777216);
        Painter newPainter = new Painter(screenSprite, surfaceHolder, activity);
        renderer = newPainter;
        painter = newPainter;
        newPainter.setLayout(andOrigX, andOrigY, andScreenX, andScreenY, drawScale);
        Log.i("MyTrace", "andOrigX = " + andOrigX + " andOrigY = " + andOrigY + " andScreenX = " + andScreenX + " andScreenY = " + andScreenY);
        // running is set last, after the painter and layout are in place.
        running = true;
    }

	private void showSplash() {
		ImageRequest resource = AssetLoader.loadImage("AndSplash.png");
		resource.load();
		splashSprite = resource.getSprite();
		renderer.beginFrame();
		float width = this.displayWidth;
		float factor = this.drawScale;
		// Converts physical screen size and margins to logical units by dividing by drawScale. For
		// example, a width of 480 at drawScale 2 gives 240, so x = (240 - 200) / 2 = 20 before
		// offsets.
		int height = (int) (displayHeight / factor);
		int offsetX = (int) (andOrigX / factor);
		int offsetY = (int) (andOrigY / factor);
		// centres the 200x33 splash image on the logical screen
		renderer.drawSprite(splashSprite, ((int) (width / factor) - 200) / 2 - offsetX - andScreenX, (height - 33) / 2 - offsetY - andScreenY);
		renderer.endFrame();
		// The sprite is released right after the frame it is drawn in.
		splashSprite.release();
		splashSprite = null;
		waitMillis(250L);
	}

	private void loadResources() {
		ImageRequest imageRequest;

		switch (screenState2) {
		case 1:
			loadSystem();
			break;

		case 2:
			loadImages();
			break;

		default:
			// Any failed load skips everything after it, leaving later sprites, music and the
			// player as they were; the error is swallowed.
			try {
				// タイトル画面
				imageRequest = AssetLoader.loadImage("Title.gif");
				imageRequest.load();
				titleImage = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("A2Koma.gif");
				imageRequest.load();
				graphPanel = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("A2Char.gif");
				imageRequest.load();
				lineSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("KiKare.gif");
				imageRequest.load();
				background1 = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("HSprin.gif");
				imageRequest.load();
				hSprinSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("HRobot.gif");
				imageRequest.load();
				background3 = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("HMushi.gif");
				imageRequest.load();
				hMushiSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("WTaifu.gif");
				imageRequest.load();
				centerSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("WOyuki.gif");
				imageRequest.load();
				cowSprite = imageRequest.getSprite();

				imageRequest = AssetLoader.loadImage("WInago.gif");
				imageRequest.load();
				chickenSprite = imageRequest.getSprite();

				// The destination arrays must already hold at least 8, 8, 16, 6, 10, 3, 3 and 4
				// slots, or the first overflow aborts the rest of the load.
				for (int i = 1; i <= 8; i++) {
					imageRequest = AssetLoader.loadImage("Yasai_" + i + ".gif");
					imageRequest.load();
					cityBadges[i - 1] = imageRequest.getSprite();
				}

				for (int i = 1; i <= 8; i++) {
					imageRequest = AssetLoader.loadImage("Kuda_" + i + ".gif");
					imageRequest.load();
					bullets[i - 1] = imageRequest.getSprite();
				}

				// 合体
				for (int i = 1; i <= 16; i++) {
					imageRequest = AssetLoader.loadImage("Gattai_" + i + ".gif");
					imageRequest.load();
					cityItems[i - 1] = imageRequest.getSprite();
				}

				// スロットイメージ
				for (int i = 0; i <= 5; i++) {
					imageRequest = AssetLoader.loadImage("Slot_" + i + ".gif");
					imageRequest.load();
					buttonSprites3[i] = imageRequest.getSprite();
				}

				for (int i = 0; i < 10; i++) {
					imageRequest = AssetLoader.loadImage("Event_" + i + ".gif");
					imageRequest.load();
					itemSprites[i] = imageRequest.getSprite();
				}

				for (int i = 1; i <= 3; i++) {
					imageRequest = AssetLoader.loadImage("Ki_" + i + ".gif");
					imageRequest.load();
					animSprites1[i - 1] = imageRequest.getSprite();

					imageRequest = AssetLoader.loadImage("Me_" + i + ".gif");
					imageRequest.load();
					animSprites2[i - 1] = imageRequest.getSprite();
				}

				// 矢印
				for (int i = 0; i < 4; i++) {
					imageRequest = AssetLoader.loadImage("Arrow_" + i + ".gif");
					imageRequest.load();
					arrowSprites[i] = imageRequest.getSprite();
				}

				// MIDI
				MusicData musicData = AssetLoader.loadMusic("Main.mld");
				musicData.load();

				// サウンドプレーヤー
				soundPlayer = SoundPlayer.getInstance();
				soundPlayer.setMusic(musicData);
				soundPlayer.setLoop(true);

				onIdle();

				updateTimerBLevel(true);

			} catch (Exception e) {
				// load failures are ignored
			}

			// This runs even when loading threw.
			if (!loaded) {
				revealItem(0);
				revealItem(1);
			}

			break;
		}
	}

    private boolean isNotEndState() {
        switch (screenState3) {
            // Only these screen states count as end states.
            case 5: case 7: case 110: case 117: case 139: case 140:
                return false;
            default:
                return true;
        }
    }

    private void loadResources2() { // Load all necessary assets for the game, such as images and sound files
        // Any failing load ends the method silently. Later sprites stay unset, and the music and
        // updateTimerA are skipped.
        try {
            ImageRequest request = AssetLoader.loadImage("A1Title.gif");
            request.load();
            this.titleImage = request.getSprite();
            request = AssetLoader.loadImage("A2Koma.gif");
            request.load();
            this.activeField = request.getSprite();
            request = AssetLoader.loadImage("A2Char.gif");
            request.load();
            this.charImage = request.getSprite();
            request = AssetLoader.loadImage("A1KiKare.gif");
            request.load();
            this.bgImage = request.getSprite();
            request = AssetLoader.loadImage("A1WTaifu.gif");
            request.load();
            this.fontBold = request.getSprite();
            request = AssetLoader.loadImage("A1WOyuki.gif");
            request.load();
            this.fontLarge = request.getSprite();
            request = AssetLoader.loadImage("A1WHideri.gif");
            request.load();
            this.fontMono = request.getSprite();
            request = AssetLoader.loadImage("A1SStart.gif");
            request.load();
            this.background = request.getSprite();
            request = AssetLoader.loadImage("A1SCorn.gif");
            request.load();
            this.bushSprite = request.getSprite();
            request = AssetLoader.loadImage("A1SlotMass.gif");
            request.load();
            this.fenceSprite = request.getSprite();
            request = AssetLoader.loadImage("A1GKuma.gif");
            request.load();
            this.bearImage = request.getSprite();
            request = AssetLoader.loadImage("A1GImo.gif");
            request.load();
            this.houseSprite = request.getSprite();
            request = AssetLoader.loadImage("A1LandN.gif");
            request.load();
            this.cellSprite = request.getSprite();
            request = AssetLoader.loadImage("A1LandS.gif");
            request.load();
            this.gateSprite = request.getSprite();
            request = AssetLoader.loadImage("A1WaterN.gif");
            request.load();
            this.altSprite = request.getSprite();
            request = AssetLoader.loadImage("A1WaterS.gif");
            request.load();
            this.altSelectedSprite = request.getSprite();
            request = AssetLoader.loadImage("A1Serifu.gif");
            request.load();
            this.frameSprite = request.getSprite();
            // The arrays must already hold at least the counts loaded here (9, 9, 18, 6, 13, 11,
            // 8, 3, 3, 4, 4). Yasai, Kuda, Gattai, Ki and Me files are numbered from 1, the rest
            // from 0.
            int i = 0;
            while (i < 9) {
                request = AssetLoader.loadImage("A1Yasai_" + (i + 1) + ".gif");
                request.load();
                this.cellSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 9) {
                request = AssetLoader.loadImage("A1Kuda_" + (i + 1) + ".gif");
                request.load();
                this.bgSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 18) {
                request = AssetLoader.loadImage("A1Gattai_" + (i + 1) + ".gif");
                request.load();
                this.allies[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i <= 5) {
                request = AssetLoader.loadImage("A1Slot_" + i + ".gif");
                request.load();
                this.buttonImages[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 13) {
                request = AssetLoader.loadImage("A1Event_" + i + ".gif");
                request.load();
                this.cropSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 11) {
                request = AssetLoader.loadImage("A1Item_" + i + ".gif");
                request.load();
                this.buttonSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 8) {
                request = AssetLoader.loadImage("A1Raikyaku_" + i + ".gif");
                request.load();
                this.effectSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 3) {
                request = AssetLoader.loadImage("A1Ki_" + (i + 1) + ".gif");
                request.load();
                this.buttonSprites2[i] = request.getSprite();
                request = AssetLoader.loadImage("A1Me_" + (i + 1) + ".gif");
                request.load();
                this.buildingSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 4) {
                request = AssetLoader.loadImage("A1Arrow_" + i + ".gif");
                request.load();
                this.arrowImages[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 4) {
                request = AssetLoader.loadImage("A1FBase_" + i + ".gif");
                request.load();
                this.tileImages[i] = request.getSprite();
                ++i;
            }
            // The main music goes to player 0 and the second track to player 1, and both loop.
            MusicData musicData = AssetLoader.loadMusic("A1Main.mld");
            musicData.load();
            this.soundPlayer = SoundPlayer.getPlayer(0);
            this.soundPlayer.setMusic(musicData);
            this.soundPlayer.setLoop(true);
            musicData = AssetLoader.loadMusic("A1Sugo.mld");
            musicData.load();
            this.subMusic = SoundPlayer.getPlayer(1);
            this.subMusic.setMusic(musicData);
            this.subMusic.setLoop(true);
            this.updateTimerA(true);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private boolean isMenuState() {
        // False only for states 5, 7, 115, 121, 145 and 146.
        int state = this.screenState3;
        if (state == 5 || state == 7 || state == 115 || state == 121 || state == 145) {
            return false;
        }
        return state != 146;
    }

    private void loadImages()
    {
        // The first exception skips every asset after it, including both music players, and it is
        // swallowed. Fields not yet reached keep whatever they held before.
        try
        {
            ImageRequest request = AssetLoader.loadImage("A2Title.gif");
            request.load();
            titleImage = request.getSprite();

            request = AssetLoader.loadImage("A2Koma.gif");
            request.load();
            komaImage = request.getSprite();

            request = AssetLoader.loadImage("A2Char.gif");
            request.load();
            charImage = request.getSprite();

            // Files are numbered from 1 but stored from index 0. The arrays must already hold at
            // least as many slots as each loop fills.
            for (int i = 1; i <= 10; i++)
            {
                request = AssetLoader.loadImage("A2Yasai_" + i + ".gif");
                request.load();
                yasaiImages[(i - 1)] = request.getSprite();
            }

            for (int i = 1; i <= 10; i++)
            {
                request = AssetLoader.loadImage("A2Kuda_" + i + ".gif");
                request.load();
                kudaImages[(i - 1)] = request.getSprite();
            }

            for (int i = 1; i <= 20; i++)
            {
                request = AssetLoader.loadImage("A2Gattai_" + i + ".gif");
                request.load();
                gattaiImages[(i - 1)] = request.getSprite();
            }

            for (int i = 0; i <= 5; i++)
            {
                request = AssetLoader.loadImage("A2Slot_" + i + ".gif");
                request.load();
                slotImages[i] = request.getSprite();
            }

            for (int i = 0; i < 18; i++)
            {
                request = AssetLoader.loadImage("A2Event_" + i + ".gif");
                request.load();
                eventImages[i] = request.getSprite();
            }

            for (int i = 0; i < 5; i++)
            {
                request = AssetLoader.loadImage("A2Raikyaku_" + i + ".gif");
                request.load();
                raikyakuImages[i] = request.getSprite();
            }

            request = AssetLoader.loadImage("A2MenuArrow.gif");
            request.load();
            menuArrowImage = request.getSprite();

            request = AssetLoader.loadImage("A2RightArrow.gif");
            request.load();
            rightArrowImage = request.getSprite();

            request = AssetLoader.loadImage("A2KiKare.gif");
            request.load();
            kiKareImage = request.getSprite();

            request = AssetLoader.loadImage("A2WTaifu.gif");
            request.load();
            taifuImage = request.getSprite();

            request = AssetLoader.loadImage("A2WOyuki.gif");
            request.load();
            oyukiImage = request.getSprite();

            request = AssetLoader.loadImage("A2WHideri.gif");
            request.load();
            hideriImage = request.getSprite();

            request = AssetLoader.loadImage("A2SlotMass.gif");
            request.load();
            slotMassImage = request.getSprite();

            request = AssetLoader.loadImage("A2GKuma.gif");
            request.load();
            kumaImage = request.getSprite();

            request = AssetLoader.loadImage("A2GImo.gif");
            request.load();
            imoImage = request.getSprite();

            request = AssetLoader.loadImage("A2GSaru.gif");
            request.load();
            saruImage = request.getSprite();

            request = AssetLoader.loadImage("A2GBatta.gif");
            request.load();
            battaImage = request.getSprite();

            request = AssetLoader.loadImage("A2LandN.gif");
            request.load();
            landNImage = request.getSprite();

            request = AssetLoader.loadImage("A2LandS.gif");
            request.load();
            landSImage = request.getSprite();

            request = AssetLoader.loadImage("A2WaterN.gif");
            request.load();
            waterNImage = request.getSprite();

            request = AssetLoader.loadImage("A2WaterS.gif");
            request.load();
            waterSImage = request.getSprite();

            request = AssetLoader.loadImage("A2Serifu.gif");
            request.load();
            serifuImage = request.getSprite();

            for (int i = 0; i < 16; i++)
            {
                request = AssetLoader.loadImage("A2Item_" + i + ".gif");
                request.load();
                itemImages[i] = request.getSprite();
            }

            for (int i = 1; i <= 3; i++)
            {
                request = AssetLoader.loadImage("A2Ki_" + i + ".gif");
                request.load();
                kiImages[(i - 1)] = request.getSprite();

                request = AssetLoader.loadImage("A2Me_" + i + ".gif");
                request.load();
                meImages[(i - 1)] = request.getSprite();
            }

            for (int i = 0; i < 4; i++)
            {
                request = AssetLoader.loadImage("A2Arrow_" + i + ".gif");
                request.load();
                arrowImages[i] = request.getSprite();
            }

            for (int i = 0; i < 4; i++)
            {
                request = AssetLoader.loadImage("A2FBase_" + i + ".gif");
                request.load();
                fieldBaseImages[i] = request.getSprite();
            }

            // Load background music
            MusicData data = AssetLoader.loadMusic("A2Main.mld");
            data.load();
            soundPlayer = SoundPlayer.getPlayer(0);
            soundPlayer.setMusic(data);
            soundPlayer.setLoop(true);

            // Load the second music track
            MusicData data2 = AssetLoader.loadMusic("A2Sugo.mld");
            data2.load();
            subMusic = SoundPlayer.getPlayer(1);
            subMusic.setMusic(data2);
            subMusic.setLoop(true);

            // Music is switched on only after both players have their sound set.
            setMusicOn(true);
        }
        catch (Exception e)
        {
        }
    }

    private boolean isInGameState()
    {
        // States 5 and 7 are the ranking screens drawn by drawRankingScreen. All six listed states
        // count as outside the game.
        return (screenState != 5)
                && (screenState != 7)
                && (screenState != 114)
                && (screenState != 120)
                && (screenState != 145)
                && (screenState != 146);
    }

    private int translateKey2(int key) {
        // Keys 7 and 20 are remapped to 1 and 6 only on screen -4; every other key goes through
        // identity.
        if (this.screenState3 == -4) {
            if (key == 7) {
                return 1;
            }
            if (key == 20) {
                return 6;
            }
        }
        return identity(key);
    }

    private void handleKey(int keyCode) {
        // This is computed on every key, before any screen state returns.
        belowTarget = currentCounts[menuIndex] < targetCounts[menuIndex][0];
        if (screenState3 == -4) {
            if (keyCode == 1) {
                restartLevel();
            } else if (keyCode == 6) {
                openUrl(new String[]{dialogTexts[flavorIndex + 1]}[0]);
            }
            return;
        }
        if (screenState3 == -3) {
            stopLoop();
            return;
        }
        if (screenState3 == 5) {
            if (keyCode == 1 || keyCode == 7) {
                // -99 suppresses showAdIfDue for this one return to state 0.
                if (menuCursor2 != -99) {
                    showAdIfDue();
                }
                menuCursor2 = 0;
                screenState3 = 0;
            } else if (keyCode == 6) {
                screenState3 = 14;
                subState = 0;
            }
            return;
        }
        if (screenState3 == 7) {
            if (keyCode == 1 || keyCode == 7) {
                // Promotion needs a score of 1..100 below registrantCount/50+3. With 200
                // registrants the limit is 7, so scores 1..6 qualify.
                if (netStatus == 1 && challengeScore >= 1 && challengeScore <= 100
                        && challengeScore < registrantCount / 50 + 3) {
                    screenState3 = 14;
                    subState = 1;
                } else {
                    screenState3 = 5;
                }
            }
            return;
        }
        if (screenState3 == 10) {
            if (keyCode == 1 || keyCode == 7) {
                screenState3 = 5;
            }
            return;
        }
        if (screenState3 == 12) {
            if (keyCode == 1) {
                // Pages wrap within 1..19 in both directions.
                pageIndex3 = pageIndex3 < 19 ? pageIndex3 + 1 : 1;
            } else if (keyCode == 15) {
                if (pageIndex3 == 3) {
                    // bestScore2 cycles 0..15 here. A nonzero value forces the next kind 7 reward
                    // to item bestScore2-1 once.
                    bestScore2 = bestScore2 < 15 ? bestScore2 + 1 : 0;
                }
            } else if (keyCode == 4) {
                pageIndex3 = pageIndex3 > 1 ? pageIndex3 - 1 : 19;
            } else if (keyCode == 5) {
                pageIndex3 = pageIndex3 < 19 ? pageIndex3 + 1 : 1;
            } else if (keyCode == 7) {
                screenState3 = 0;
            } else if (keyCode == 6 && pageIndex3 == 19) {
                openUrl(
                        new String[]{"http://apps.example/app/Narikin.phtml"}[0]);
            }
            return;
        }
        // State 14 is a two-choice prompt: keys 4/5 flip showBorder, and key 1 acts on it per
        // subState. Falling out of the branches lands on state 5.
        if (screenState3 == 14) {
            if (keyCode == 1) {
                if (subState == 0) {
                    if (showBorder) {
                        screenState3 = 6;
                        return;
                    }
                } else if (subState == 1) {
                    if (showBorder) {
                        screenState3 = 9;
                        debugEnabled = true;
                        return;
                    }
                } else if (subState == 2) {
                    if (showBorder) {
                        actionCode = 0;
                        screenState3 = 0;
                        locked = false;
                        saveGame2();
                        return;
                    }
                    screenState3 = 106;
                    return;
                } else if (subState == 3) {
                    if (showBorder) {
                        initState();
                        drawFadeTransition();
                        playTransition(0);
                        return;
                    }
                    screenState3 = 101;
                    return;
                } else {
                    return;
                }
            } else if (keyCode == 7) {
                if (subState == 2) {
                    screenState3 = 106;
                    return;
                }
                if (subState == 3) {
                    screenState3 = 101;
                    return;
                }
                if (subState != 0 && subState != 1) {
                    return;
                }
            } else {
                if (keyCode == 4 || keyCode == 5) {
                    showBorder = !showBorder;
                }
                return;
            }
            screenState3 = 5;
            return;
        }
        handleInput(keyCode);
    }

	private void loadKeyImages() {
		ImageRequest request = AssetLoader.loadImage("AndBase.png");
		request.load();
		baseImage = request.getSprite();
		request = AssetLoader.loadImage("AndUp.png");
		request.load();
		upImage = request.getSprite();
		request = AssetLoader.loadImage("AndDown.png");
		request.load();
		downImage = request.getSprite();
		request = AssetLoader.loadImage("AndLeft.png");
		request.load();
		leftImage = request.getSprite();
		request = AssetLoader.loadImage("AndRight.png");
		request.load();
		rightImage = request.getSprite();
		request = AssetLoader.loadImage("AndType21.png");
		request.load();
		type21Image = request.getSprite();
		request = AssetLoader.loadImage("AndType22.png");
		request.load();
		type22Image = request.getSprite();
		request = AssetLoader.loadImage("AndType23.png");
		request.load();
		type23Image = request.getSprite();
		request = AssetLoader.loadImage("AndLabel2.png");
		request.load();
		label2Image = request.getSprite();
		request = AssetLoader.loadImage("AndLabel3.png");
		request.load();
		label3Image = request.getSprite();
		request = AssetLoader.loadImage("AndLabel4.png");
		request.load();
		label4Image = request.getSprite();
		request = AssetLoader.loadImage("AndEnter.png");
		request.load();
		enterImage = request.getSprite();
		request = AssetLoader.loadImage("AndYBase1.png");
		request.load();
		yBase1Image = request.getSprite();
		request = AssetLoader.loadImage("AndYBase2.png");
		request.load();
		yBase2Image = request.getSprite();
		request = AssetLoader.loadImage("AndYUp.png");
		request.load();
		yUpImage = request.getSprite();
		request = AssetLoader.loadImage("AndYDown.png");
		request.load();
		yDownImage = request.getSprite();
		request = AssetLoader.loadImage("AndYLeft.png");
		request.load();
		yLeftImage = request.getSprite();
		request = AssetLoader.loadImage("AndYRight.png");
		request.load();
		yRightImage = request.getSprite();
		request = AssetLoader.loadImage("AndYEnter.png");
		request.load();
		yEnterImage = request.getSprite();
		request = AssetLoader.loadImage("AndYLabel2.png");
		request.load();
		yLabel2Image = request.getSprite();
		request = AssetLoader.loadImage("AndMGames.png");
		request.load();
		miniGamesImage = request.getSprite();
		request = AssetLoader.loadImage("AndYMini.png");
		request.load();
		yMiniImage = request.getSprite();
		// These flags are set only after every image has been fetched, so keyImagesLoaded being
		// true means all the key image fields are assigned.
		keyImagesLoaded = true;
		keysVisible = true;
		keysPressed = false;
	}

	private int randomBelow2(int v) {
		// Dividing by 100 keeps r above Integer.MIN_VALUE, so -r is never negative and the result
		// lies in 0..v-1. v must be positive.
		int r = (random.nextInt() + randomSalt) / 100;
		return (r < 0 ? -r : r) % v;
	}

	private int identity(int v) {
		return v;
	}

	// Subtracts a value interpolated between three points (40, 120, 200).
	private int applyCurveA(int x){
		// Piecewise-linear interpolation over x = 40, 120 and 200; below 40 and above 199 the end
		// points are held. With points {10, 20, 30} and x = 80: y = 20*40 + 10*40 = 1200, and
		// 1200/80 = 15, so 65 is returned.
		final int y = ((x > 39) && (x < 120)) ? curvePointsA[1] * (x - 40) +
				curvePointsA[0] * (120 - x) :
				((x > 199) || (x < 40)) ? curvePointsA[((x < 40) ? 0 : 2)] *
						80 : curvePointsA[1] * (200 - x) +
				curvePointsA[2] * (x - 120);
		return x - y / 80;
	}

	/**
	 * Same curve as applyCurveA, but over curvePointsB.
	 */
	private int applyCurveB(int x){
		final int y = ((x > 39) && (x < 120)) ? curvePointsB[1] * (x - 40) +
				curvePointsB[0] * (120 - x) :
				((x > 199) || (x < 40)) ? curvePointsB[((x < 40) ? 0 : 2)] *
						80 : curvePointsB[1] * (200 - x) +
				curvePointsB[2] * (x - 120);
		return x - y / 80;
	}

	private void drawTitleScreen() {
		prepareScreen(1);
		painter.drawSprite(titleImage, 0, 0);
		drawMenu(titleMenuLabels, 65, 135, 110, titleCursor);
		drawCenteredOutlined("(c)Acme Works", 226, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	/**
	 * Draws the text four times in the outline colour, offset one pixel in each direction, then
	 * once in the main colour. The main pass must come last so it lands on top.
	 */
	private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
		drawColorLabel(text, x,   y+1, outlineColor);
		drawColorLabel(text, x+1, y,   outlineColor);
		drawColorLabel(text, x,   y-1, outlineColor);
		drawColorLabel(text, x-1, y,   outlineColor);
		drawColorLabel(text, x,	y,   color);
	}

	/**
	 * Centres on the 240-wide logical screen. Text wider than 240 gets a negative start x.
	 */
	private void drawCenteredOutlined(String text, int listY,int color,int outlineColor) {
	int width   = maxLineWidth(text);
	int start_x = (240-width)/2;
	drawOutlinedText(text, start_x, listY,color,outlineColor);
	}

	// Width of the widest line of a multi-line text.
	private int maxLineWidth(String s) {
		int start = 0;
		int maxWidth = 0;
		while (true) {
			int end = s.indexOf('\n', start);
			if (end == -1) {
				break;
			}
			int width = painter.stringWidth(s.substring(start, end));
			if (width >= maxWidth) {
				maxWidth = width;
			}
			start = end + 1;
		}
		// The segment after the last newline is measured here. For "ab\ncde" the result is the
		// larger of the widths of "ab" and "cde", and a trailing newline adds an empty segment of
		// width 0.
		int width = painter.stringWidth(s.substring(start));
		return width >= maxWidth ? width : maxWidth;
	}

	private void stopLoop() {
		// -4 marks the game as quitting before the activity is closed.
		screenState3 = -4;
		activity.quit();
		gameThread = null;
	}

		private void onIdle() {
    }

	/** 汎用メニューの描画 */
	private void drawMenu(String label[], int labelx, int labely, int suby, int lsel) {
		String	str;
		int		sely;

		int count = label.length;
		int x = labelx + 30;
		int y = labely + 3;
		// Rows are 14 pixels apart, and the text starts 30 pixels right of labelx so the pointer
		// fits in front of it.
		showBorderIfNeeded(x, y, maxTextWidth(label), 14, count, true, (screenState3 != 0 || isPaused2), true);

		for (int lloop = 0; lloop < count; lloop++) {
			if (lsel == lloop) {
				sely = labely + 14 * lloop + 8;
				drawPointer(labelx + 12, sely, Color.rgb(255, 0, 0), 1);
				str = label[lloop];
				y = labely + 14 * lloop + 3;
				drawOutlinedText (str, x, y, Color.rgb(255,255,0),Color.rgb(0,0,0));
			} else {
				str = label[lloop];
				y = labely + 14 * lloop + 3;
				drawOutlinedText (str, x, y, Color.rgb(255,255,255),Color.rgb(0,0,0));
			}

			// 選択ｽﾗｲﾄﾞﾊﾞｰの描画
			if (getSelectedIndex() == lloop) {
				sely = labely + 14 * lloop;
				int boxW = maxTextWidth(label) + 4;
				int boxH = painter.getFontHeight() + 2;
				drawColorRect(labelx + 28, sely + 2, boxW, boxH, Color.rgb(255, 255, 0));
				drawColorLabel (label[lloop], x, y, Color.rgb(0, 0, 0));
			}
		}
	}

	/** ポインタの描画 */
	private void drawPointer(int px, int py, int color, int dir) {
		int	dx;

		// Five 2-pixel columns, shorter by 2 each step and centred on py, form a triangle. Type 0
		// steps left and type 1 steps right, each reaching 8 pixels from px. Any other value
		// stacks all five columns at px.
		switch (dir) {
		case 0:
			dx = -2;
			break;
		case 1:
			dx = 2;
			break;
		default:
			dx = 0;
		}

		drawColorRect(px, py - 5, 2, 10, color);
		px += dx;
		drawColorRect(px, py - 4, 2, 8, color);
		px += dx;
		drawColorRect(px, py - 3, 2, 6, color);
		px += dx;
		drawColorRect(px, py - 2, 2, 4, color);
		px += dx;
		drawColorRect(px, py - 1, 2, 2, color);
	}

	private int maxTextWidth(String[] array) {
		int width = 0;
		// An empty array gives width 0.
		for (int i = 0; i < array.length; i++) {
			if (width <= painter.stringWidth(array[i])) width = painter.stringWidth(array[i]);
		}
		return width;
	}

    private void drawColorLabel(String text, int x, int y, int color) {
        painter.setColor(color);
        drawMultilineText(text, x, y);
    }

    /**
     * Splits the text on '\n' and places the first baseline one font ascent below y. Each
     * following line is 16 pixels lower. A trailing newline draws one empty line.
     */
    private void drawMultilineText(String text, int x, int y) {
        int lineY = y + (renderer.getFontHeight() - renderer.getFontDescent());
        int pos = 0;
        while (true) {
            int nl = text.indexOf(10, pos);
            if (nl == -1) {
                renderer.drawString(text.substring(pos), x, lineY);
                return;
            }
            renderer.drawString(text.substring(pos, nl), x, lineY);
            pos = nl + 1;
            lineY += 16;
        }
    }

	private void drawColorRect(int x, int y, int w, int h, int color) {
		renderer.setColor(color);
		renderer.fillRect(x, y, w, h);
	}

   /**
    * Text wider than 240 gives a negative x.
    */
   private void drawCenteredText3(String text, int y, int color) {
      int maxW = maxLineWidth(text);
      int availW = 240;
      int pad = availW - maxW;
      int x = pad / 2;
      drawColorLabel(text, x, y, color);
   }

	private int updateTouchCounter() {
		expireTimer(System.currentTimeMillis());
		// clears the touch mask when nothing is held for three seconds
		if (!slotActive[0] && activeMask != 0) {
			if (lastTouchTime == 0L) {
				lastTouchTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - lastTouchTime >= 3000L) {
				lastTouchTime = 0L;
				activeMask = 0;
			}
		}
		return activeMask;
	}

    // 期限を過ぎたタイマーを1つだけ発火させる
    private void expireTimer(long now) {
        // Slot 0 is never checked. A deadline of 0 means unset.
        for (int i = 1; i < 28; i++) {
            long deadline = fieldTimeout[i];
            if (deadline != 0L && deadline <= now) {
                cellBlocked[i] = true;
                fieldTimeout[i] = 0L;
                // Slot i maps to bit i of activeMask, so slots up to 27 fit in the int.
                activeMask &= ~(1 << i);
                // Only one timer fires per call, so several due timers need several calls.
                break;
            }
        }
    }

    // Dispatches a key code to the handler of the current screen state.
    private void handleKey3(int key) {
        int waitFrames = pendingFrames;
        int zero = 0;
        // While pendingFrames is above 0, every key is dropped and keyAccepted cleared before any
        // state is looked at.
        if (waitFrames > 0) {
            keyAccepted = false;
            return;
        }
        int state = this.screenState3;
        // These locals act as small constants. three is reassigned only in training, where it
        // becomes the gain; zero is reassigned only in settings, right before a return.
        int five = 5;
        int seven = 7;
        int four = 4;
        int two = 2;
        int three = 3;
        boolean continuous = true;
        // Key codes as used throughout: 1 selects, 2 and 3 move the walker to y - 1 and y + 1, 4
        // and 5 move it to x - 1 and x + 1, 7 backs out, and 9-18 are shortcut codes. screenState3
        // 0 is the title, 1 the mode list and 13 settings; 101-122 cover setup and the board turn;
        // 123-166 cover the field cursor, its menus, confirmations and results.
        if (state != 0) {
            int nextState;
            setNextState: {
                if (state != 1) {
                    if (state != 13) {
                        int targetState;
                        confirm: {
                            if (state != 135) {
                                rejectKey: {
                                    if (state != 168) {
                                        int mainState = 109;
                                        backToTitle: {
                                            openSeedShop: {
                                                closeResult: {
                                                    finishFrame: {
                                                        int returnTo;
                                                        int startY;
                                                        int menuState;
                                                        backToActionMenu: switch (state) {
                                                            case 101:
                                                                // States 101 to 105 advance only on key 1, and both
                                                                // 101 and 102 lead to 103.
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                nextState = 103;
                                                                break setNextState;
                                                            case 102:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                nextState = 103;
                                                                break setNextState;
                                                            case 103:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                nextState = 104;
                                                                break setNextState;
                                                            case 104:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                nextState = 105;
                                                                break setNextState;
                                                            case 105:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                // Setup starts at question 0 with choice 0
                                                                // highlighted.
                                                                this.screenState3 = 106;
                                                                this.setupStep = 0;
                                                                setupChoice = 0;
                                                                return;
                                                            case 106:
                                                                if (key != 1) {
                                                                    if (key == 2) {
                                                                        do {
                                                                            // Choices wrap over 0-3 and skip any that
                                                                            // availableChoices marks false. The loop ends only
                                                                            // if the current step has at least one available
                                                                            // choice.
                                                                            int choice = setupChoice;
                                                                            if (choice <= 0) {
                                                                                choice = 3;
                                                                            } else {
                                                                                choice--;
                                                                            }
                                                                            setupChoice = choice;
                                                                        } while (!availableChoices(this.setupStep)[setupChoice]);
                                                                        return;
                                                                    }
                                                                    if (key == 3) {
                                                                        do {
                                                                            int choice = setupChoice;
                                                                            if (choice >= 3) {
                                                                                choice = 0;
                                                                            } else {
                                                                                choice++;
                                                                            }
                                                                            setupChoice = choice;
                                                                        } while (!availableChoices(this.setupStep)[setupChoice]);
                                                                        return;
                                                                    }
                                                                    if (key != 7) {
                                                                        return;
                                                                    }
                                                                    // Going back re-selects the first available choice
                                                                    // among 0, 1 and 2 (3 if none of those is
                                                                    // available), not the earlier answer. At step 0 the
                                                                    // key is ignored.
                                                                    int step = this.setupStep;
                                                                    if (step <= 0) {
                                                                        return;
                                                                    }
                                                                    int previous = this.setupStep = step - 1;
                                                                    setupChoice = 3;
                                                                    if (availableChoices(previous)[0]) {
                                                                        setupChoice = 0;
                                                                        return;
                                                                    }
                                                                    if (availableChoices(this.setupStep)[1]) {
                                                                        setupChoice = 1;
                                                                        return;
                                                                    }
                                                                    if (!availableChoices(this.setupStep)[2]) {
                                                                        return;
                                                                    }
                                                                } else {
                                                                    int step = this.setupStep;
                                                                    // Steps 0-3 each store one answer in setupAnswers,
                                                                    // so it needs four entries. Key 1 on step 4 applies
                                                                    // them, prepares the board and starts music 1.
                                                                    if (step > 3) {
                                                                        applySetupChoices();
                                                                        this.screenState3 = 109;
                                                                        prepareBoard();
                                                                        stopMusic();
                                                                        playMusic(1);
                                                                        return;
                                                                    }
                                                                    setupAnswers[step] = setupChoice;
                                                                    int next = this.setupStep = step + 1;
                                                                    setupChoice = 3;
                                                                    if (availableChoices(next)[0]) {
                                                                        setupChoice = 0;
                                                                        return;
                                                                    }
                                                                    if (availableChoices(this.setupStep)[1]) {
                                                                        setupChoice = 1;
                                                                        return;
                                                                    }
                                                                    if (!availableChoices(this.setupStep)[2]) {
                                                                        return;
                                                                    }
                                                                }
                                                                // Reached when choices 0 and 1 are unavailable and 2
                                                                // is available.
                                                                setupChoice = 2;
                                                                return;
                                                            case 107:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                loadGame();
                                                                return;
                                                            case 108:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                this.screenState3 = mainState;
                                                                return;
                                                            case 109:
                                                                if (key != 19) {
                                                                    switch (key) {
                                                                        case 1:
                                                                            // Each roll draws fresh values for both dice and
                                                                            // unfixes them. Digit entry in 110 can replace a
                                                                            // value before that die is fixed.
                                                                            dieOne = randomBelow2(6);
                                                                            dieTwo = randomBelow2(5) + 1;
                                                                            dieOneFixed = false;
                                                                            dieTwoFixed = false;
                                                                            nextState = 110;
                                                                            break;
                                                                        case 2:
                                                                        case 3:
                                                                        case 4:
                                                                        case 5:
                                                                            // The arrow keys open the free map view from the
                                                                            // stored map origin, with one scroll already applied
                                                                            // in the key's direction. Back returns to 109.
                                                                            mapViewX = mapOriginX;
                                                                            mapViewY = mapOriginY;
                                                                            this.screenState3 = 116;
                                                                            returnState2 = 109;
                                                                            scrollMap(key);
                                                                            return;
                                                                        case 6:
                                                                            this.screenState3 = 111;
                                                                            confirmReturnState = 109;
                                                                            return;
                                                                        case 7:
                                                                            this.menuCursor = 0;
                                                                            nextState = 117;
                                                                            break;
                                                                        default:
                                                                            switch (key) {
                                                                                case 9:
                                                                                    menuState = 119;
                                                                                    this.screenState3 = menuState;
                                                                                    returnState2 = 109;
                                                                                    return;
                                                                                case 10:
                                                                                    menuState = 120;
                                                                                    this.screenState3 = menuState;
                                                                                    returnState2 = 109;
                                                                                    return;
                                                                                case 11:
                                                                                    menuState = 118;
                                                                                    this.screenState3 = menuState;
                                                                                    returnState2 = 109;
                                                                                    return;
                                                                                default:
                                                                                    return;
                                                                            }
                                                                    }
                                                                    break setNextState;
                                                                }
                                                                fromFieldMenu = false;
                                                                openPlayerInfo();
                                                                return;
                                                            case 110:
                                                                {
                                                                    moveStart: {
                                                                        int number;
                                                                        if (key != 1) {
                                                                            // The direction keys start the walk only once both
                                                                            // dice are fixed; before that they fall through to a
                                                                            // return.
                                                                            if (key == 2 || key == 3 || key == 4 || key == 5) {
                                                                                break moveStart;
                                                                            }
                                                                            // Back leaves the dice only before the first die is
                                                                            // fixed.
                                                                            if (key == 7) {
                                                                                if (!dieOneFixed) {
                                                                                    this.screenState3 = mainState;
                                                                                    return;
                                                                                }
                                                                                return;
                                                                            }
                                                                            // A digit sets the die being fixed: 0-5 for the
                                                                            // first and 1-5 for the second, since 0 is refused
                                                                            // once the first is fixed. With key 1 or
                                                                            // digitInputDisabled, number stays -1 and the rolled
                                                                            // value is kept.
                                                                            if (!digitInputDisabled) {
                                                                                number = keyToNumber(key);
                                                                                if (number > 5 || dieOneFixed && number == 0) {
                                                                                    return;
                                                                                }
                                                                            } else {
                                                                                number = -1;
                                                                            }
                                                                        } else {
                                                                            number = -1;
                                                                        }
                                                                        // Each confirm fixes one die in turn: the first
                                                                        // press fixes dieOne, the second dieTwo, and a third
                                                                        // starts the move.
                                                                        if (!dieOneFixed) {
                                                                            dieOneFixed = true;
                                                                            if (number != -1) {
                                                                                dieOne = number;
                                                                            }
                                                                            return;
                                                                        }
                                                                        if (!dieTwoFixed) {
                                                                            dieTwoFixed = true;
                                                                            if (number != -1) {
                                                                                dieTwo = number;
                                                                            }
                                                                            return;
                                                                        }
                                                                    }
                                                                    if (!dieTwoFixed) {
                                                                        return;
                                                                    }
                                                                    int first = dieOne;
                                                                    int second = dieTwo;
                                                                    // The number of steps is the sum of the dice: 3 and
                                                                    // 4 give 7.
                                                                    stepsLeft = first + second;
                                                                    if (first == second) {
                                                                        // Doubles pay a bonus
                                                                        long bonus = bonusAmount(-2);
                                                                        bonusMessage = "\u81e8\u6642\u30dc\u30fc\u30ca\u30b9\u30b2\u30c3\u30c8\uff01\n\u304a\u91d1\u304c XXX\u5897\u3048\u307e\u3057\u305f\uff01";
                                                                        // The "XXX" in the message is replaced by the
                                                                        // formatted bonus. The funds itself is added only
                                                                        // after the player dismisses the effect, and then
                                                                        // the funds display is redrawn.
                                                                        bonusMessage = replaceText("\u81e8\u6642\u30dc\u30fc\u30ca\u30b9\u30b2\u30c3\u30c8\uff01\n\u304a\u91d1\u304c XXX\u5897\u3048\u307e\u3057\u305f\uff01",
                                                                                "XXX", formatNumber(bonus));
                                                                        lockCanvas();
                                                                        drawEffect(0, -2);
                                                                        unlockCanvas();
                                                                        waitForKey();
                                                                        this.funds[0] += bonus;
                                                                        lockCanvas();
                                                                        drawMoneyStatus();
                                                                        unlockCanvas();
                                                                    }
                                                                    pathLength = 0;
                                                                    // If checkEvent returns true, the turn passes
                                                                    // without any walking.
                                                                    if (checkEvent(0, false)) {
                                                                        nextTurn();
                                                                        return;
                                                                    }
                                                                    // The walk always starts with the full dice total
                                                                    // and an empty path from player 0's square.
                                                                    stepsLeft = dieOne + dieTwo;
                                                                    pathLength = 0;
                                                                    this.screenState3 = 112;
                                                                    walkerX = this.playerX[0];
                                                                    startY = playerY[0];
                                                                    walkerY = startY;
                                                                    return;
                                                                }
                                                            case 111:
                                                                if (key != 1 && key != 6) {
                                                                    return;
                                                                }
                                                                this.menuCursor = 0;
                                                                nextState = confirmReturnState;
                                                                break setNextState;
                                                            case 112:
                                                                {
                                                                    int count;
                                                                    int newX;
                                                                    int slot;
                                                                    int newY;
                                                                    // Walking: stepping back onto the previous square undoes a move
                                                                    switch (key) {
                                                                        // Key 1 finishes the walk only once every step is
                                                                        // used; with steps left it does nothing.
                                                                        case 1:
                                                                            if (stepsLeft == 0) {
                                                                                moveTo(this.playerX[0], playerY[0]);
                                                                                nextTurn();
                                                                                return;
                                                                            }
                                                                            return;
                                                                        case 2:
                                                                            // pathMoves is a stack of the keys pressed. Pressing
                                                                            // the opposite of the top entry pops it and refunds
                                                                            // a step without consulting roadMask.
                                                                            count = pathLength;
                                                                            if (count > 0 && pathMoves[count - 1] == 3) {
                                                                                newY = walkerY - 1;
                                                                                walkerY = newY;
                                                                                stepsLeft++;
                                                                                pathLength = count - 1;
                                                                                return;
                                                                            }
                                                                            // A new step needs a step left and the road bit for
                                                                            // that side of the walker's square: 8 for key 2, 1
                                                                            // for key 3, 2 for key 4 and 4 for key 5.
                                                                            if (stepsLeft > 0 && (roadMask(walkerX, walkerY) & 8) != 0) {
                                                                                walkerY--;
                                                                                stepsLeft--;
                                                                                int[] moves = pathMoves;
                                                                                slot = pathLength;
                                                                                // pathLength never exceeds the dice total, so
                                                                                // pathMoves needs at least that many slots. The new
                                                                                // length (slot + 1) is stored after the switch.
                                                                                moves[slot] = key;
                                                                                break;
                                                                            }
                                                                            return;
                                                                        case 3:
                                                                            count = pathLength;
                                                                            if (count > 0 && pathMoves[count - 1] == 2) {
                                                                                newY = walkerY + 1;
                                                                                walkerY = newY;
                                                                                stepsLeft++;
                                                                                pathLength = count - 1;
                                                                                return;
                                                                            }
                                                                            if (stepsLeft > 0 && (roadMask(walkerX, walkerY) & 1) != 0) {
                                                                                walkerY++;
                                                                                stepsLeft--;
                                                                                int[] moves = pathMoves;
                                                                                slot = pathLength;
                                                                                moves[slot] = key;
                                                                                break;
                                                                            }
                                                                            return;
                                                                        case 4:
                                                                            count = pathLength;
                                                                            if (count > 0 && pathMoves[count - 1] == 5) {
                                                                                newX = walkerX - 1;
                                                                                walkerX = newX;
                                                                                stepsLeft++;
                                                                                pathLength = count - 1;
                                                                                return;
                                                                            }
                                                                            if (stepsLeft > 0 && (roadMask(walkerX, walkerY) & 2) != 0) {
                                                                                walkerX--;
                                                                                stepsLeft--;
                                                                                int[] moves = pathMoves;
                                                                                slot = pathLength;
                                                                                moves[slot] = key;
                                                                                break;
                                                                            }
                                                                            return;
                                                                        case 5:
                                                                            count = pathLength;
                                                                            if (count > 0 && pathMoves[count - 1] == 4) {
                                                                                newX = walkerX + 1;
                                                                                walkerX = newX;
                                                                                stepsLeft++;
                                                                                pathLength = count - 1;
                                                                                return;
                                                                            }
                                                                            if (stepsLeft > 0 && (roadMask(walkerX, walkerY) & 4) != 0) {
                                                                                walkerX++;
                                                                                stepsLeft--;
                                                                                int[] moves = pathMoves;
                                                                                slot = pathLength;
                                                                                moves[slot] = key;
                                                                                break;
                                                                            }
                                                                            return;
                                                                        case 6:
                                                                            mapViewX = mapOriginX;
                                                                            mapViewY = mapOriginY;
                                                                            this.screenState3 = 111;
                                                                            returnTo = 112;
                                                                            confirmReturnState = returnTo;
                                                                            return;
                                                                        case 7:
                                                                            // Back restarts the whole walk from player 0's
                                                                            // square with all steps, not a single undo.
                                                                            stepsLeft = dieOne + dieTwo;
                                                                            pathLength = 0;
                                                                            this.screenState3 = 112;
                                                                            walkerX = this.playerX[0];
                                                                            startY = playerY[0];
                                                                            walkerY = startY;
                                                                            return;
                                                                        default:
                                                                            break rejectKey;
                                                                    }
                                                                    pathLength = slot + 1;
                                                                    return;
                                                                }
                                                            case 113:
                                                                // Choices 0-2 wrap. Key 1 resolves the event on
                                                                // eventSquare and shows 114.
                                                                if (key != 1) {
                                                                    if (key != 2) {
                                                                        if (key != 3) {
                                                                            return;
                                                                        }
                                                                        int index = choiceIndex;
                                                                        choiceIndex = index < 2 ? index + 1 : zero;
                                                                        return;
                                                                    }
                                                                    int index = choiceIndex;
                                                                    choiceIndex = index > 0 ? index - 1 : two;
                                                                    return;
                                                                }
                                                                this.screenState3 = 114;
                                                                eventType = resolveEvent(eventSquare);
                                                                return;
                                                            case 114:
                                                                {
                                                                    if (key != 1) {
                                                                        break rejectKey;
                                                                    }
                                                                    this.screenState3 = 115;
                                                                    int event = eventType;
                                                                    // Only events 15 and 16 redraw the board around the
                                                                    // current player and wait for a key, and only when
                                                                    // autoSaveDisabled is off.
                                                                    if (event != 15 && event != 16 || autoSaveDisabled) {
                                                                        return;
                                                                    }
                                                                    lockCanvas();
                                                                    focusPlayer(this.currentPlayer);
                                                                    drawBoard(0, 0, 240, 240);
                                                                    drawPlayerInfo(this.currentPlayer);
                                                                    drawPieces();
                                                                    int[] xs = this.playerX;
                                                                    int player = this.currentPlayer;
                                                                    drawCursor(xs[player], playerY[player]);
                                                                    unlockCanvas();
                                                                    waitForKey();
                                                                    return;
                                                                }
                                                            case 115:
                                                                {
                                                                    if (key != 1) {
                                                                        break rejectKey;
                                                                    }
                                                                    // With showMapOnly, closing returns to the turn
                                                                    // screen 109, centred on player 0, with no turn
                                                                    // change.
                                                                    if (showMapOnly) {
                                                                        focusPlayer(0);
                                                                        this.screenState3 = 109;
                                                                        showMapOnly = false;
                                                                        return;
                                                                    }
                                                                    // Players 0 and 1 are recalculated before the redraw
                                                                    // and again after the turn changes, then refreshed.
                                                                    recalcPlayer(0);
                                                                    recalcPlayer(1);
                                                                    painter.beginFrame();
                                                                    drawGameScreen();
                                                                    painter.endFrame();
                                                                    int stage = this.turnStage;
                                                                    // The condition reduces to turnStage != 1. Stage 1
                                                                    // goes to 121 with music 2 and an autosave instead
                                                                    // of passing to the next player.
                                                                    if (stage > 3 || stage != 1) {
                                                                        advancePlayer();
                                                                    } else {
                                                                        this.screenState3 = 121;
                                                                        stopMusic();
                                                                        playMusic(2);
                                                                        autoSave();
                                                                    }
                                                                    recalcPlayer(0);
                                                                    recalcPlayer(1);
                                                                    refreshPlayer(0);
                                                                    refreshPlayer(1);
                                                                    return;
                                                                }
                                                            case 116:
                                                                switch (key) {
                                                                    case 1:
                                                                    case 7:
                                                                        // In the map view, keys 1 and 7 both return to
                                                                        // returnState2.
                                                                        nextState = returnState2;
                                                                        break setNextState;
                                                                    case 2:
                                                                    case 3:
                                                                    case 4:
                                                                    case 5:
                                                                        scrollMap(key);
                                                                        return;
                                                                    case 6:
                                                                        this.screenState3 = 111;
                                                                        returnTo = 116;
                                                                        confirmReturnState = returnTo;
                                                                        return;
                                                                    default:
                                                                        return;
                                                                }
                                                            case 117:
                                                                {
                                                                    if (key != 1) {
                                                                        if (key != 2) {
                                                                            if (key != 3) {
                                                                                if (key != 7) {
                                                                                    if (key != 19) {
                                                                                        switch (key) {
                                                                                            case 9:
                                                                                                menuState = 119;
                                                                                                this.screenState3 = menuState;
                                                                                                returnState2 = 109;
                                                                                                return;
                                                                                            case 10:
                                                                                                menuState = 120;
                                                                                                this.screenState3 = menuState;
                                                                                                returnState2 = 109;
                                                                                                return;
                                                                                            case 11:
                                                                                                menuState = 118;
                                                                                                this.screenState3 = menuState;
                                                                                                returnState2 = 109;
                                                                                                return;
                                                                                            default:
                                                                                                return;
                                                                                        }
                                                                                    }
                                                                                    fromFieldMenu = false;
                                                                                    openPlayerInfo();
                                                                                    return;
                                                                                }
                                                                                this.screenState3 = mainState;
                                                                                return;
                                                                            }
                                                                            int cursor = this.menuCursor;
                                                                            this.menuCursor = cursor < gameMenuItems.length - 1 ? cursor + 1 : zero;
                                                                            return;
                                                                        }
                                                                        int cursor = this.menuCursor;
                                                                        // Menu cursors wrap: moving up from 0 goes to the
                                                                        // last item, and moving down from the last goes to
                                                                        // 0.
                                                                        this.menuCursor = (cursor <= 0 ? gameMenuItems.length : cursor) - 1;
                                                                        return;
                                                                    }
                                                                    // Game menu entries: 0 opens 119, 1 opens 120, 2
                                                                    // opens the map cursor 118, 3 shows player info and
                                                                    // returns to 109, 4 saves and returns to the title,
                                                                    // and 5 quits.
                                                                    int cursor = this.menuCursor;
                                                                    if (cursor != 0) {
                                                                        if (cursor != 1) {
                                                                            if (cursor != 2) {
                                                                                if (cursor != 3) {
                                                                                    if (cursor != 4) {
                                                                                        if (cursor != 5) {
                                                                                            return;
                                                                                        }
                                                                                        hasSaveData = true;
                                                                                        fromFieldMenu = false;
                                                                                        gameActive = false;
                                                                                        quitGame();
                                                                                        return;
                                                                                    }
                                                                                    // Game and settings are saved before the message is
                                                                                    // drawn; the shared title exit then puts the title
                                                                                    // cursor on the load entry.
                                                                                    saveGame(false);
                                                                                    saveSettings(true);
                                                                                    lockCanvas();
                                                                                    drawMessage("\u4fdd\u5b58\u4e2d\u2026");
                                                                                    unlockCanvas();
                                                                                    hasSaveData = true;
                                                                                    fromFieldMenu = false;
                                                                                    break backToTitle;
                                                                                }
                                                                                fromFieldMenu = false;
                                                                                openPlayerInfo();
                                                                                this.screenState3 = mainState;
                                                                                return;
                                                                            }
                                                                            menuState = 118;
                                                                            this.screenState3 = menuState;
                                                                            returnState2 = 109;
                                                                            return;
                                                                        }
                                                                        menuState = 120;
                                                                        this.screenState3 = menuState;
                                                                        returnState2 = 109;
                                                                        return;
                                                                    }
                                                                    menuState = 119;
                                                                    this.screenState3 = menuState;
                                                                    returnState2 = 109;
                                                                    return;
                                                                }
                                                            case 118:
                                                                {
                                                                    int newX;
                                                                    int newY;
                                                                    switch (key) {
                                                                        case 2:
                                                                            {
                                                                                // The map cursor covers 0-3 on each axis and stops
                                                                                // at the edges.
                                                                                int current = mapCursorY;
                                                                                if (current > 0) {
                                                                                    newY = current - 1;
                                                                                    break;
                                                                                }
                                                                                return;
                                                                            }
                                                                        case 3:
                                                                            {
                                                                                int current = mapCursorY;
                                                                                if (current < 3) {
                                                                                    newY = current + 1;
                                                                                    break;
                                                                                }
                                                                                return;
                                                                            }
                                                                        case 4:
                                                                            {
                                                                                int current = mapCursorX;
                                                                                if (current > 0) {
                                                                                    newX = current - 1;
                                                                                    mapCursorX = newX;
                                                                                    return;
                                                                                }
                                                                                return;
                                                                            }
                                                                        case 5:
                                                                            {
                                                                                int current = mapCursorX;
                                                                                if (current < 3) {
                                                                                    newX = current + 1;
                                                                                    mapCursorX = newX;
                                                                                    return;
                                                                                }
                                                                                return;
                                                                            }
                                                                        case 7:
                                                                        case 11:
                                                                            nextState = returnState2;
                                                                            break setNextState;
                                                                        case 9:
                                                                            nextState = 119;
                                                                            break setNextState;
                                                                        case 10:
                                                                            nextState = 120;
                                                                            break setNextState;
                                                                        default:
                                                                            return;
                                                                    }
                                                                    mapCursorY = newY;
                                                                    return;
                                                                }
                                                            case 119:
                                                                switch (key) {
                                                                    case 4:
                                                                        {
                                                                            // Status pages 0-4 and tabs 0-3 wrap.
                                                                            int page = statusPage;
                                                                            statusPage = page > 0 ? page - 1 : four;
                                                                            return;
                                                                        }
                                                                    case 5:
                                                                        {
                                                                            int page = statusPage;
                                                                            statusPage = page < 4 ? page + 1 : zero;
                                                                            return;
                                                                        }
                                                                    case 6:
                                                                        {
                                                                            int tab = statusTab;
                                                                            statusTab = tab < 3 ? tab + 1 : zero;
                                                                            return;
                                                                        }
                                                                    case 7:
                                                                    case 9:
                                                                        nextState = returnState2;
                                                                        break;
                                                                    case 10:
                                                                        nextState = 120;
                                                                        break;
                                                                    case 11:
                                                                        // Key 11 on a status screen opened from the field
                                                                        // cursor (returnState2 123) goes back there in map
                                                                        // pick mode; otherwise it opens the map cursor 118.
                                                                        if (returnState2 == 123) {
                                                                            this.screenState3 = 123;
                                                                            mapPickMode = true;
                                                                            return;
                                                                        }
                                                                        nextState = 118;
                                                                        break;
                                                                    default:
                                                                        return;
                                                                }
                                                                break setNextState;
                                                            case 120:
                                                                switch (key) {
                                                                    case 6:
                                                                        detailToggle ^= true;
                                                                        return;
                                                                    case 7:
                                                                    case 10:
                                                                        nextState = returnState2;
                                                                        break;
                                                                    case 9:
                                                                        nextState = 119;
                                                                        break;
                                                                    case 11:
                                                                        if (returnState2 == 123) {
                                                                            this.screenState3 = 123;
                                                                            mapPickMode = true;
                                                                            return;
                                                                        }
                                                                        nextState = 118;
                                                                        break;
                                                                    default:
                                                                        break rejectKey;
                                                                }
                                                                break setNextState;
                                                            case 121:
                                                                // 121 leads to 122, and key 1 there passes the turn
                                                                // to the next player.
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                nextState = 122;
                                                                break setNextState;
                                                            case 122:
                                                                if (key != 1) {
                                                                    return;
                                                                }
                                                                advancePlayer();
                                                                return;
                                                            case 123:
                                                            case 128:
                                                            case 132:
                                                                {
                                                                    int row;
                                                                    if (key != 2) {
                                                                        if (key != 3) {
                                                                            int column;
                                                                            if (key != 4) {
                                                                                if (key != 5) {
                                                                                    if (key != 6) {
                                                                                        int target;
                                                                                        // States 128 and 132 act on the selected cell
                                                                                        // directly; 123 opens menus and confirmations
                                                                                        // instead.
                                                                                        if (state != 123) {
                                                                                            if (key == 1) {
                                                                                                lackMoney = false;
                                                                                                lackStamina = false;
                                                                                                lackMaterial = false;
                                                                                                stockFull = false;
                                                                                                String message;
                                                                                                if (state == 132) {
                                                                                                int[] cells = this.cellFlags3;
                                                                                                int cell = selectedIndex2;
                                                                                                int data = cells[cell];
                                                                                                // Continuous planting accepts only an own bare cell
                                                                                                // (owner 0, crop 40). Each seed costs 3 staminaLeft and
                                                                                                // one seed of selectedSeed from stock. A failure
                                                                                                // goes to 166, whose close returns to 123, ending
                                                                                                // the continuous mode.
                                                                                                if ((data & 0xf) == 0
                                                                                                        && (0xff00 & data) >> 8 == 40) {
                                                                                                int[] staminaValues = this.staminaLeft;
                                                                                                if (staminaValues[0] < 3) {
                                                                                                lackStamina = true;
                                                                                                this.screenState3 = 166;
                                                                                                } else {
                                                                                                int[] stock = cropCounts2[0];
                                                                                                int seed = selectedSeed;
                                                                                                if (stock[seed] > 0) {
                                                                                                // Only the crop byte is replaced with the seed
                                                                                                // index, keeping owner and area. Example: seed 7 on
                                                                                                // data 0x2830 gives 0x0730.
                                                                                                cells[cell] = data & ~0xff00 | seed << 8;
                                                                                                stock[seed]--;
                                                                                                staminaValues[0] -= 3;
                                                                                                tileStages[cell] = 1;
                                                                                                this.cellLevel[cell] = 1;
                                                                                                } else {
                                                                                                lackMaterial = true;
                                                                                                this.screenState3 = 166;
                                                                                                }
                                                                                                }
                                                                                                } else {
                                                                                                lockCanvas();
                                                                                                message = "\u305d\u3053\u306b\u306f\u8494\u3051\u307e\u305b\u3093\uff01";
                                                                                                drawMessage(message);
                                                                                                unlockCanvas();
                                                                                                waitMessage();
                                                                                                }
                                                                                                } else if (state == 128) {
                                                                                                int[] cells = this.cellFlags3;
                                                                                                int cell = selectedIndex2;
                                                                                                int data = cells[cell];
                                                                                                if ((data & 0xf) == 0
                                                                                                        && (0xff00 & data) >> 8 != 40) {
                                                                                                // Continuous reverting works only on own planted
                                                                                                // cells and costs 8 staminaLeft with upgrade 9, else 15.
                                                                                                // It turns the crop back to code 40 and zeroes
                                                                                                // level, age and stage.
                                                                                                if (this.staminaLeft[0] < (unlockFlags[0][9] ? 8 : 15)) {
                                                                                                lackStamina = true;
                                                                                                target = 166;
                                                                                                this.screenState3 = target;
                                                                                                } else {
                                                                                                cells[cell] = data & ~0xff00 | 0x2800;
                                                                                                this.cellLevel[cell] = 0;
                                                                                                cellAge[cell] = 0;
                                                                                                tileStages[cell] = 0;
                                                                                                resetCell(cell);
                                                                                                this.staminaLeft[0] -= unlockFlags[0][9] ? 8 : 15;
                                                                                                }
                                                                                                } else {
                                                                                                lockCanvas();
                                                                                                message = "\u305d\u3053\u306f\u66f4\u5730\u306b\u623b\u305b\u307e\u305b\u3093\uff01";
                                                                                                drawMessage(message);
                                                                                                unlockCanvas();
                                                                                                waitMessage();
                                                                                                }
                                                                                                }
                                                                                            } else if (key == 7) {
                                                                                                // In the continuous modes 128 and 132, back returns
                                                                                                // to the single-action cursor 123. Only keys 11-15
                                                                                                // reach handleShortcut here; other keys do nothing.
                                                                                                this.screenState3 = 123;
                                                                                            } else {
                                                                                                switch (key) {
                                                                                                case 11:
                                                                                                case 12:
                                                                                                case 13:
                                                                                                case 14:
                                                                                                case 15:
                                                                                                handleShortcut(key);
                                                                                                break;
                                                                                                default:
                                                                                                break;
                                                                                                }
                                                                                            }
                                                                                        } else if (key == 1) {
                                                                                            int[] cells = this.cellFlags3;
                                                                                            int cell = selectedIndex2;
                                                                                            int data = cells[cell];
                                                                                            int crop = (data & 0xff00) >> 8;
                                                                                            // Owner 0 marks player 0's own cell, which is what
                                                                                            // acquiring and taking a cell set. On an own cell,
                                                                                            // bare land opens the plant list. A planted cell
                                                                                            // tries the level-up confirmation first, then care
                                                                                            // while growth is below 100, then 144.
                                                                                            if ((data & 0xf) == 0) {
                                                                                                if (crop == 40) {
                                                                                                continuousMode = false;
                                                                                                target = 131;
                                                                                                } else if ((!mapPickMode || !quickMode || !quickModeAlt) && crop != 40
                                                                                                        && this.cellLevel[cell] < 5
                                                                                                        && cropCounts2[0][crop] >= levelUpMaterialCost2(cell)
                                                                                                        && this.funds[0] >= levelUpMoneyCost2(selectedIndex2)
                                                                                                        && this.staminaLeft[0] >= 10) {
                                                                                                // This level-up shortcut needs all of the following:
                                                                                                // level below 5, at least levelUpMaterialCost2 seeds
                                                                                                // of the cell's own crop, levelUpMoneyCost2 funds and
                                                                                                // 10 staminaLeft. The shortcut is skipped only when
                                                                                                // mapPickMode, quickMode and quickModeAlt are all
                                                                                                // on.
                                                                                                materialCost = levelUpMaterialCost2(selectedIndex2);
                                                                                                moneyCost = levelUpMoneyCost2(selectedIndex2);
                                                                                                showBorder = true;
                                                                                                target = 135;
                                                                                                } else if (this.tileAges[selectedIndex2] < 100) {
                                                                                                returnState2 = 123;
                                                                                                target = 148;
                                                                                                } else {
                                                                                                target = 144;
                                                                                                }
                                                                                            } else if (fieldMenuOptions()[0]
                                                                                                    && this.staminaLeft[0] >= (unlockFlags[0][9] ? 15 : 20)
                                                                                                    && this.funds[0] >= cellCosts[stageIndex2][selectedIndex2][1]) {
                                                                                                // Option 0 on another player's cell needs 15 staminaLeft
                                                                                                // with upgrade 9 (else 20) and
                                                                                                // cellCosts[stageIndex2][cell][1] funds. The same
                                                                                                // checks are repeated when the 125 confirmation is
                                                                                                // accepted.
                                                                                                showBorder = true;
                                                                                                target = 125;
                                                                                            } else if (fieldMenuOptions()[1]
                                                                                                    && this.staminaLeft[0] >= (unlockFlags[0][9] ? 25 : 35)
                                                                                                    && this.funds[0] >= landValue(selectedIndex2)
                                                                                                    * ((40L - this.cellLevel[selectedIndex2]) * 28L / 320L)) {
                                                                                                // Reached when option 1 is available and player 0
                                                                                                // has the take-over staminaLeft (25 with upgrade 9, else
                                                                                                // 35) and funds for landValue times (40 - level) *
                                                                                                // 28 / 320, which is 3 for levels 0 to 5. This
                                                                                                // confirmation opens on No, while the option 0
                                                                                                // confirmation opens on Yes.
                                                                                                showBorder = false;
                                                                                                target = 126;
                                                                                            } else {
                                                                                                target = 144;
                                                                                            }
                                                                                            this.screenState3 = target;
                                                                                        } else if (key == 7) {
                                                                                            // The first back leaves map pick mode, and a second
                                                                                            // back opens the action menu.
                                                                                            if (mapPickMode) {
                                                                                                mapPickMode = false;
                                                                                            } else {
                                                                                                int data = this.cellFlags3[selectedIndex2];
                                                                                                boolean[] enabled = this.actionEnabled;
                                                                                                enabled[0] = true;
                                                                                                enabled[1] = true;
                                                                                                enabled[2] = true;
                                                                                                enabled[3] = true;
                                                                                                // Action 4 stays available only while strength is
                                                                                                // below its cap (100, or 120 with upgrade 10), and
                                                                                                // action 5 only while fame is below 1000. A cursor
                                                                                                // on a disabled entry moves to entry 0, which is
                                                                                                // always enabled, so the 124 cycling loops have an
                                                                                                // entry to stop on.
                                                                                                enabled[4] = this.strength[0] < (unlockFlags[0][10] ? 120 : 100);
                                                                                                enabled[5] = this.fame[0] < 1000;
                                                                                                enabled[6] = true;
                                                                                                enabled[7] = true;
                                                                                                enabled[8] = true;
                                                                                                enabled[9] = true;
                                                                                                if (!enabled[this.actionCursor]) {
                                                                                                this.actionCursor = 0;
                                                                                                }
                                                                                                this.screenState3 = 124;
                                                                                            }
                                                                                        } else if (key == 8) {
                                                                                            // Key 8 ends the turn straight from the field
                                                                                            // cursor.
                                                                                            endTurn(true);
                                                                                        } else {
                                                                                            handleShortcut(key);
                                                                                        }
                                                                                    } else if (mapPickMode) {
                                                                                        // Key 6 toggles quickModeAlt while picking from the
                                                                                        // map, otherwise quickMode.
                                                                                        quickModeAlt ^= true;
                                                                                    } else {
                                                                                        quickMode ^= true;
                                                                                    }
                                                                                } else {
                                                                                    // With cursorWrapMode 0 the cursor wraps around the
                                                                                    // grid (column 8 goes to 0, row 7 to 0). Any other
                                                                                    // value makes it stop at the edge.
                                                                                    if (cursorWrapMode == 0) {
                                                                                        int current = cursorColumn;
                                                                                        if (current >= 8) {
                                                                                            column = 0;
                                                                                        } else {
                                                                                            column = current + 1;
                                                                                        }
                                                                                    } else {
                                                                                        column = cursorColumn;
                                                                                        if (column < 8) {
                                                                                            column++;
                                                                                        }
                                                                                    }
                                                                                    cursorColumn = column;
                                                                                }
                                                                            } else if (cursorWrapMode == 0) {
                                                                                int current = cursorColumn;
                                                                                cursorColumn = current <= 0 ? 8 : current - 1;
                                                                            } else {
                                                                                column = cursorColumn;
                                                                                if (column > 0) {
                                                                                    column--;
                                                                                }
                                                                                cursorColumn = column;
                                                                            }
                                                                        } else {
                                                                            if (cursorWrapMode == 0) {
                                                                                int current = cursorRow;
                                                                                if (current >= 7) {
                                                                                    row = 0;
                                                                                } else {
                                                                                    row = current + 1;
                                                                                }
                                                                            } else {
                                                                                row = cursorRow;
                                                                                if (row < 7) {
                                                                                    row++;
                                                                                }
                                                                            }
                                                                            cursorRow = row;
                                                                        }
                                                                    } else if (cursorWrapMode == 0) {
                                                                        int current = cursorRow;
                                                                        cursorRow = current > 0 ? current - 1 : seven;
                                                                    } else {
                                                                        row = cursorRow;
                                                                        if (row > 0) {
                                                                            row--;
                                                                        }
                                                                        cursorRow = row;
                                                                    }
                                                                    // This tail runs after every key in 123, 128 and
                                                                    // 132, including the action keys. It clears the four
                                                                    // cell popups, recomputes selectedIndex2 from the
                                                                    // cursor and scrolls to it, even when the key
                                                                    // changed screenState3.
                                                                    cellPopupShown = false;
                                                                    cellDetailShown = false;
                                                                    cellWarningShown = false;
                                                                    cellHintShown = false;
                                                                    int newRow = cursorRow;
                                                                    int newColumn = cursorColumn;
                                                                    // Cells are numbered row-major with 9 columns: row
                                                                    // 2, column 3 is cell 21. Rows 0-7 and columns 0-8
                                                                    // give cells 0-71.
                                                                    selectedIndex2 = newRow * 9 + newColumn;
                                                                    scrollToCell(newColumn, newRow);
                                                                    // mapNeedsScroll is set only for the four movement
                                                                    // keys. It also requires that the map cursor still
                                                                    // equals the last recorded map cursor, or that
                                                                    // quickMode is on.
                                                                    if (key != 2 && key != 3 && key != 4 && key != 5
                                                                            || (lastMapCursorX != mapCursorX || lastMapCursorY != mapCursorY) && !quickMode) {
                                                                        return;
                                                                    }
                                                                    mapNeedsScroll = true;
                                                                    return;
                                                                }
                                                            case 124:
                                                                if (key != 1) {
                                                                    if (key != 2) {
                                                                        if (key != 3) {
                                                                            if (key != 4 && key != 7) {
                                                                                handleShortcut(key);
                                                                                return;
                                                                            }
                                                                            nextState = 123;
                                                                            break setNextState;
                                                                        }
                                                                        int cursor;
                                                                        // The cycling loops skip disabled entries and depend
                                                                        // on at least one entry in actionEnabled being true.
                                                                        do {
                                                                            cursor = this.actionCursor;
                                                                            if (cursor >= actionMenuItems.length - 1) {
                                                                                cursor = 0;
                                                                            } else {
                                                                                cursor++;
                                                                            }
                                                                            this.actionCursor = cursor;
                                                                        } while (!this.actionEnabled[cursor]);
                                                                        return;
                                                                    }
                                                                    int cursor;
                                                                    do {
                                                                        cursor = this.actionCursor;
                                                                        if (cursor <= 0) {
                                                                            cursor = actionMenuItems.length - 1;
                                                                        } else {
                                                                            cursor--;
                                                                        }
                                                                        this.actionCursor = cursor;
                                                                    } while (!this.actionEnabled[cursor]);
                                                                    return;
                                                                }
                                                                // Every action opened from here starts with its
                                                                // confirmation on Yes and a purchase count of 1.
                                                                showBorder = true;
                                                                purchaseCount = 1;
                                                                switch (this.actionCursor) {
                                                                    case 0:
                                                                        this.screenState3 = 147;
                                                                        // When the remembered fieldCursor is unavailable,
                                                                        // the checks from 3 down to 0 leave it on the lowest
                                                                        // available option. If none is available it stays
                                                                        // where it was.
                                                                        if (!fieldMenuOptions()[this.fieldCursor]) {
                                                                            if (fieldMenuOptions()[3]) {
                                                                                this.fieldCursor = 3;
                                                                            }
                                                                            if (fieldMenuOptions()[2]) {
                                                                                this.fieldCursor = 2;
                                                                            }
                                                                            if (fieldMenuOptions()[1]) {
                                                                                this.fieldCursor = 1;
                                                                            }
                                                                            if (fieldMenuOptions()[0]) {
                                                                                this.fieldCursor = 0;
                                                                                return;
                                                                            }
                                                                        }
                                                                        return;
                                                                    case 1:
                                                                        if (!careMenuOptions()[this.careCursor]) {
                                                                            this.careCursor = 2;
                                                                        }
                                                                        // Care opened from the action menu returns to it
                                                                        // (returnState2 124), unlike care reached directly
                                                                        // from the field cursor.
                                                                        returnState2 = 124;
                                                                        nextState = 148;
                                                                        break;
                                                                    case 2:
                                                                        if (!plantMenuOptions()[this.plantCursor]) {
                                                                            this.plantCursor = 0;
                                                                        }
                                                                        nextState = 151;
                                                                        break;
                                                                    case 3:
                                                                        this.screenState3 = 133;
                                                                        if (!clearMenuOptions()[this.clearCursor]) {
                                                                            this.clearCursor = 2;
                                                                        }
                                                                        return;
                                                                    case 4:
                                                                        nextState = 157;
                                                                        break;
                                                                    case 5:
                                                                        nextState = 160;
                                                                        break;
                                                                    case 6:
                                                                        nextState = 152;
                                                                        break;
                                                                    case 7:
                                                                        nextState = 163;
                                                                        break;
                                                                    case 8:
                                                                        nextState = 164;
                                                                        break;
                                                                    case 9:
                                                                        endTurn(true);
                                                                        return;
                                                                    default:
                                                                        return;
                                                                }
                                                                break setNextState;
                                                            case 125:
                                                            case 126:
                                                            case 127:
                                                                break confirm;
                                                            case 129:
                                                            case 131:
                                                                {
                                                                    int target;
                                                                    switch (key) {
                                                                        case 1:
                                                                            {
                                                                                boolean[] unlocked = this.achieved;
                                                                                int seed = selectedSeed;
                                                                                // Locked seeds ignore key 1 and key 6.
                                                                                if (!unlocked[seed]) {
                                                                                    break;
                                                                                }
                                                                                // With continuousMode in 131 a seed pick goes to the
                                                                                // 132 cursor without checking stock; stock is
                                                                                // checked at each planting there. In the shop 129,
                                                                                // seeds 20 and above go to 130, which is closed like
                                                                                // the other result screens.
                                                                                if (continuousMode && state == 131) {
                                                                                    target = 132;
                                                                                    this.screenState3 = target;
                                                                                    break;
                                                                                }
                                                                                if (seed >= 20 && state == 129) {
                                                                                    target = 130;
                                                                                    this.screenState3 = target;
                                                                                    break;
                                                                                }
                                                                                if (state != 129) {
                                                                                    // A single planting needs at least one seed in
                                                                                    // stock, and an empty stock leaves the key without
                                                                                    // effect. canPlant false leads to 140; otherwise the
                                                                                    // confirmation 139 opens on Yes.
                                                                                    if (state != 131 || cropCounts2[0][seed] == 0) {
                                                                                        break;
                                                                                    }
                                                                                    if (!canPlant(selectedIndex2, seed)) {
                                                                                        target = 140;
                                                                                        this.screenState3 = target;
                                                                                        break;
                                                                                    }
                                                                                    showBorder = true;
                                                                                    target = 139;
                                                                                    this.screenState3 = target;
                                                                                    break;
                                                                                }
                                                                                showBorder = true;
                                                                                target = 138;
                                                                                this.screenState3 = target;
                                                                                break;
                                                                            }
                                                                        case 2:
                                                                            {
                                                                                int current = seedColumn;
                                                                                seedColumn = current <= 0 ? 9 : current - 1;
                                                                                break;
                                                                            }
                                                                        case 3:
                                                                            {
                                                                                int current = seedColumn;
                                                                                seedColumn = current < 9 ? current + 1 : zero;
                                                                                break;
                                                                            }
                                                                        case 4:
                                                                            {
                                                                                int current = seedRow;
                                                                                seedRow = current > 0 ? current - 1 : three;
                                                                                break;
                                                                            }
                                                                        case 5:
                                                                            {
                                                                                int current = seedRow;
                                                                                seedRow = current < 3 ? current + 1 : zero;
                                                                                break;
                                                                            }
                                                                        case 6:
                                                                            {
                                                                                boolean[] unlocked = this.achieved;
                                                                                int seed = selectedSeed;
                                                                                if (!unlocked[seed]) {
                                                                                    break;
                                                                                }
                                                                                this.infoPage = 0;
                                                                                infoSeed = seed;
                                                                                // The info pages are built for the seed under the
                                                                                // cursor. returnState2 records 129 or 131 so that
                                                                                // closing 156 comes back to the same list.
                                                                                buildSeedInfo();
                                                                                returnState2 = this.screenState3;
                                                                                target = 156;
                                                                                this.screenState3 = target;
                                                                                break;
                                                                            }
                                                                        case 7:
                                                                            this.screenState3 = 123;
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                    // Seeds are numbered 10 per row: seedRow 2,
                                                                    // seedColumn 5 is seed 25. Rows 0-3 give seeds 0-39,
                                                                    // just below the bare-land code 40. Keys 2 and 3
                                                                    // move seedColumn, keys 4 and 5 move seedRow, and
                                                                    // this line runs after every key.
                                                                    selectedSeed = seedRow * 10 + seedColumn;
                                                                    return;
                                                                }
                                                            case 130:
                                                                break closeResult;
                                                            case 133:
                                                                {
                                                                    if (key != 1) {
                                                                        if (key != 2) {
                                                                            if (key != 3) {
                                                                                if (key != 4 && key != 7) {
                                                                                    return;
                                                                                }
                                                                                // This break leaves the switch for the shared exit
                                                                                // back to the action menu.
                                                                                break;
                                                                            }
                                                                            do {
                                                                                int cursor = this.clearCursor;
                                                                                if (cursor >= clearMenuItems.length - 1) {
                                                                                    cursor = 0;
                                                                                } else {
                                                                                    cursor++;
                                                                                }
                                                                                this.clearCursor = cursor;
                                                                            } while (!clearMenuOptions()[this.clearCursor]);
                                                                            return;
                                                                        }
                                                                        do {
                                                                            int cursor = this.clearCursor;
                                                                            if (cursor <= 0) {
                                                                                cursor = clearMenuItems.length - 1;
                                                                            } else {
                                                                                cursor--;
                                                                            }
                                                                            this.clearCursor = cursor;
                                                                        } while (!clearMenuOptions()[this.clearCursor]);
                                                                        return;
                                                                    }
                                                                    int cursor = this.clearCursor;
                                                                    // Clear option 1 passes the selected cell, option 2
                                                                    // the cell's area (bits 4-7), and option 3 -1 for
                                                                    // both arguments. Option 0 opens the level-up
                                                                    // confirmation with its costs captured now.
                                                                    if (cursor == 1) {
                                                                        applyClear(selectedIndex2, -1);
                                                                        return;
                                                                    }
                                                                    if (cursor == 2) {
                                                                        applyClear(-1, (this.cellFlags3[selectedIndex2] & 0xf0) >> 4);
                                                                        return;
                                                                    }
                                                                    if (cursor == 3) {
                                                                        applyClear(-1, -1);
                                                                        return;
                                                                    }
                                                                    // moneyCost and materialCost are stored when 135 is
                                                                    // entered, and its confirmation charges these stored
                                                                    // values.
                                                                    showBorder = true;
                                                                    materialCost = levelUpMaterialCost2(selectedIndex2);
                                                                    moneyCost = levelUpMoneyCost2(selectedIndex2);
                                                                    nextState = 135;
                                                                    break setNextState;
                                                                }
                                                            default:
                                                                {
                                                                    int nextScreen;
                                                                    switch (state) {
                                                                        case 138:
                                                                            {
                                                                                int count;
                                                                                // Key 2 raises the purchase count up to 30, key 3
                                                                                // lowers it to no less than 1, and key 6 jumps
                                                                                // straight to 30. Every other key, key 1 included,
                                                                                // leaves the count alone before the affordability
                                                                                // pass.
                                                                                if (key != 2) {
                                                                                    if (key == 3) {
                                                                                        int current = purchaseCount;
                                                                                        count = current <= 1 ? 1 : current - 1;
                                                                                        purchaseCount = count;
                                                                                    } else if (key == 6) {
                                                                                        count = 30;
                                                                                        purchaseCount = count;
                                                                                    }
                                                                                } else {
                                                                                    int current = purchaseCount;
                                                                                    if (current < 30) {
                                                                                        count = current + 1;
                                                                                    } else {
                                                                                        count = 30;
                                                                                    }
                                                                                    purchaseCount = count;
                                                                                }
                                                                                // Lower the count until the player can afford it
                                                                                purchaseCount++;
                                                                                long total = 0L;
                                                                                int candidate;
                                                                                do {
                                                                                    // purchaseCount was raised by one just before this,
                                                                                    // so the first pass tests the chosen count itself.
                                                                                    // It then falls until count × marketPrices[seed][0]
                                                                                    // fits funds[0], never below 1. Example: price 300,
                                                                                    // count 30 and funds 5000 give 16, because 16 × 300
                                                                                    // = 4800.
                                                                                    candidate = purchaseCount - 1;
                                                                                    purchaseCount = candidate;
                                                                                    if (this.screenState3 == 138) {
                                                                                        total = (long) marketPrices[selectedSeed][0] * candidate;
                                                                                    }
                                                                                } while (candidate != 1 && this.funds[0] < total);
                                                                                // State 138 shares the confirmation block with
                                                                                // 125-127, 135 and 139, so keys 1, 7, 4 and 5 are
                                                                                // handled there after the count adjustment. Key 2, 3
                                                                                // or 6 reaches it too but returns there unchanged.
                                                                                break confirm;
                                                                            }
                                                                        case 139:
                                                                            break confirm;
                                                                        case 140:
                                                                        case 141:
                                                                        case 142:
                                                                        case 143:
                                                                        case 150:
                                                                        case 154:
                                                                        case 159:
                                                                        case 162:
                                                                        case 166:
                                                                            break closeResult;
                                                                        case 144:
                                                                            // 144 is dismissed with key 1, 6, 7 or 16.
                                                                            if (key != 1 && key != 16 && key != 6 && key != 7) {
                                                                                return;
                                                                            }
                                                                            this.screenState3 = 123;
                                                                            return;
                                                                        case 145:
                                                                            if (key != 1) {
                                                                                if (key != 6) {
                                                                                    break rejectKey;
                                                                                }
                                                                                detailToggle ^= true;
                                                                                return;
                                                                            }
                                                                            // Going from 145 to 146 resets detailToggle; key 1
                                                                            // on 146 ends with continueGame.
                                                                            detailToggle = false;
                                                                            nextState = 146;
                                                                            break setNextState;
                                                                        case 146:
                                                                            if (key != 1) {
                                                                                if (key != 6) {
                                                                                    break rejectKey;
                                                                                }
                                                                                detailToggle ^= true;
                                                                                return;
                                                                            }
                                                                            continueGame();
                                                                            return;
                                                                        case 147:
                                                                            {
                                                                                if (key != 1) {
                                                                                    if (key != 2) {
                                                                                        if (key != 3) {
                                                                                            if (key != 4 && key != 7) {
                                                                                                return;
                                                                                            }
                                                                                            break backToActionMenu;
                                                                                        }
                                                                                        do {
                                                                                            int cursor = this.fieldCursor;
                                                                                            if (cursor >= fieldMenuItems.length - 1) {
                                                                                                cursor = 0;
                                                                                            } else {
                                                                                                cursor++;
                                                                                            }
                                                                                            this.fieldCursor = cursor;
                                                                                        } while (!fieldMenuOptions()[this.fieldCursor]);
                                                                                        return;
                                                                                    }
                                                                                    do {
                                                                                        int cursor = this.fieldCursor;
                                                                                        if (cursor <= 0) {
                                                                                            cursor = fieldMenuItems.length - 1;
                                                                                        } else {
                                                                                            cursor--;
                                                                                        }
                                                                                        this.fieldCursor = cursor;
                                                                                    } while (!fieldMenuOptions()[this.fieldCursor]);
                                                                                    return;
                                                                                }
                                                                                int cursor = this.fieldCursor;
                                                                                if (cursor != 0) {
                                                                                    if (cursor != 1) {
                                                                                        if (cursor != 2 && cursor != 3) {
                                                                                            return;
                                                                                        }
                                                                                        // Option 2 opens the single revert confirmation 127,
                                                                                        // which starts on No. Option 3 sets continuousMode
                                                                                        // and goes straight to the continuous revert cursor
                                                                                        // 128, overriding the 127 assigned just before.
                                                                                        if (cursor != 3) {
                                                                                            continuous = false;
                                                                                        }
                                                                                        continuousMode = continuous;
                                                                                        showBorder = false;
                                                                                        this.screenState3 = 127;
                                                                                        if (continuous) {
                                                                                            nextState = 128;
                                                                                            break setNextState;
                                                                                        }
                                                                                        return;
                                                                                    }
                                                                                    showBorder = false;
                                                                                    nextState = 126;
                                                                                    break setNextState;
                                                                                }
                                                                                showBorder = true;
                                                                                nextState = 125;
                                                                                break setNextState;
                                                                            }
                                                                        case 148:
                                                                            if (key != 1) {
                                                                                if (key != 2) {
                                                                                    if (key != 3) {
                                                                                        if (key != 4 && key != 7) {
                                                                                            return;
                                                                                        }
                                                                                        // Back from care returns to the field cursor when
                                                                                        // care was opened from there (returnState2 123),
                                                                                        // otherwise to the action menu.
                                                                                        if (returnState2 == 123) {
                                                                                            this.screenState3 = 123;
                                                                                            return;
                                                                                        }
                                                                                        break backToActionMenu;
                                                                                    }
                                                                                    do {
                                                                                        int cursor = this.careCursor;
                                                                                        if (cursor >= careMenuItems.length - 1) {
                                                                                            cursor = 0;
                                                                                        } else {
                                                                                            cursor++;
                                                                                        }
                                                                                        this.careCursor = cursor;
                                                                                    } while (!careMenuOptions()[this.careCursor]);
                                                                                    return;
                                                                                }
                                                                                do {
                                                                                    int cursor = this.careCursor;
                                                                                    if (cursor <= 0) {
                                                                                        cursor = careMenuItems.length - 1;
                                                                                    } else {
                                                                                        cursor--;
                                                                                    }
                                                                                    this.careCursor = cursor;
                                                                                } while (!careMenuOptions()[this.careCursor]);
                                                                                return;
                                                                            }
                                                                            showBorder = true;
                                                                            nextState = 149;
                                                                            break setNextState;
                                                                        case 149:
                                                                            {
                                                                                int cursor = this.careCursor;
                                                                                // Amount editing applies only to care options 1 to
                                                                                // 3; option 0 has a fixed price and ignores
                                                                                // careAmount. The funds-based lowering below runs on
                                                                                // every key for those options, including key 1, so
                                                                                // the amount charged is the lowered one.
                                                                                if (cursor == 1 || cursor == 2 || cursor == 3) {
                                                                                    int amount;
                                                                                    int previous;
                                                                                    if (key != 2) {
                                                                                        if (key == 3) {
                                                                                            int current = careAmount;
                                                                                            amount = current <= 1 ? 1 : current - 1;
                                                                                            careAmount = amount;
                                                                                        } else if (key != 6) {
                                                                                            if (key != 12) {
                                                                                                if (key == 14) {
                                                                                                amount = careAmount + 100;
                                                                                                careAmount = amount;
                                                                                                }
                                                                                            } else {
                                                                                                amount = careAmount - 100;
                                                                                                careAmount = amount;
                                                                                            }
                                                                                        } else {
                                                                                            // Maximum: just enough to fill the growth gauge
                                                                                            careAmount = 999;
                                                                                            // For option 1, key 6 picks the smallest amount that
                                                                                            // fills the growth gauge. It counts down from 999
                                                                                            // while the gain would still reach 100 - growth,
                                                                                            // then steps back up one. Example: each unit is
                                                                                            // worth 22,000,000, cellScale is 220,000,000 and
                                                                                            // growth is 90, so 10 points are needed. 99 units
                                                                                            // give 9, so careAmount ends at 100. If even 999
                                                                                            // units fall short, the amount stays 999. Options 2
                                                                                            // and 3 simply take 999.
                                                                                            if (cursor == 1 && (unlockFlags[0][3] ? 33000000L : 22000000L)
                                                                                                    * 999 / cellScale(selectedIndex2) >= 100L - this.tileAges[selectedIndex2]) {
                                                                                                while ((unlockFlags[0][3] ? 33000000L : 22000000L) * careAmount
                                                                                                        / cellScale(selectedIndex2) >= 100L - this.tileAges[selectedIndex2]) {
                                                                                                careAmount--;
                                                                                                }
                                                                                                previous = careAmount;
                                                                                                amount = previous + 1;
                                                                                                careAmount = amount;
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        previous = careAmount;
                                                                                        if (previous >= 999) {
                                                                                            amount = 999;
                                                                                        } else {
                                                                                            amount = previous + 1;
                                                                                        }
                                                                                        careAmount = amount;
                                                                                    }
                                                                                    // Keys 12 and 14 move the amount by 100 without
                                                                                    // bounds, and key 3 never goes below 1. The clamp
                                                                                    // pulls any result back into 1..999: 40 - 100 = -60
                                                                                    // becomes 1, and 950 + 100 becomes 999.
                                                                                    int clamped = careAmount;
                                                                                    if (clamped <= 1) {
                                                                                        clamped = 1;
                                                                                    }
                                                                                    careAmount = clamped;
                                                                                    // The amount is first clamped to 1..999. It then
                                                                                    // starts one above that value because the loop
                                                                                    // decrements before testing. The loop lowers the
                                                                                    // amount until funds covers amount × 1,000,000 and
                                                                                    // stops at 1 even when that is still unaffordable.
                                                                                    // Example: a clamped 50 with funds 12,500,000
                                                                                    // becomes 12. candidate * 1000000L is long
                                                                                    // arithmetic, so 999 units cannot overflow.
                                                                                    careAmount = (clamped >= 999 ? 999 : clamped) + 1;
                                                                                    int candidate;
                                                                                    do {
                                                                                        candidate = careAmount - 1;
                                                                                        careAmount = candidate;
                                                                                    } while (candidate != 1 && this.funds[0] < candidate * 1000000L);
                                                                                }
                                                                                if (key != 1) {
                                                                                    if (key != 7) {
                                                                                        if (key != 4 && key != 5) {
                                                                                            return;
                                                                                        }
                                                                                        showBorder ^= true;
                                                                                        return;
                                                                                    }
                                                                                    this.screenState3 = 123;
                                                                                    return;
                                                                                }
                                                                                if (!showBorder) {
                                                                                    this.screenState3 = 123;
                                                                                    return;
                                                                                }
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                int selected = this.careCursor;
                                                                                if (selected != 0) {
                                                                                    if (selected >= 2) {
                                                                                        // Options 2 and 3 go to applyCare: option 2 with the
                                                                                        // selected cell's area (bits 4-7), option 3 with -1.
                                                                                        // Nothing is charged or animated here, and no state
                                                                                        // change happens in this method.
                                                                                        applyCare(selected == 3 ? -1 : (this.cellFlags3[selectedIndex2] & 0xf0) >> 4);
                                                                                        return;
                                                                                    }
                                                                                    long[] funds = this.funds;
                                                                                    long available = funds[0];
                                                                                    int units = careAmount;
                                                                                    if (available < units * 1000000L) {
                                                                                        lackMoney = true;
                                                                                        this.screenState3 = 166;
                                                                                        return;
                                                                                    }
                                                                                    int[] staminaValues = this.staminaLeft;
                                                                                    int remaining = staminaValues[0];
                                                                                    if (remaining < 3) {
                                                                                        lackStamina = true;
                                                                                        this.screenState3 = 166;
                                                                                        return;
                                                                                    }
                                                                                    funds[0] = available - units * 1000000L;
                                                                                    staminaValues[0] = remaining - 3;
                                                                                    // Option 1 charges careAmount × 1,000,000 and 3
                                                                                    // staminaLeft, and each unit adds 22,000,000 to the
                                                                                    // effect, or 33,000,000 with upgrade 3. Money is
                                                                                    // checked before staminaLeft, so a player short of both
                                                                                    // sees only the lack of funds.
                                                                                    careEffect = (unlockFlags[0][3] ? 33000000L : 22000000L) * units;
                                                                                } else {
                                                                                    // Option 0 is a fixed treatment: 100,000 funds and
                                                                                    // 20 staminaLeft for an effect of 80,000,000, or
                                                                                    // 120,000,000 with upgrade 3. Money is checked
                                                                                    // first, so only one lack flag is set.
                                                                                    long[] funds = this.funds;
                                                                                    long available = funds[0];
                                                                                    if (available < 100000L) {
                                                                                        lackMoney = true;
                                                                                        targetState = 166;
                                                                                        this.screenState3 = targetState;
                                                                                        return;
                                                                                    }
                                                                                    targetState = 166;
                                                                                    int[] staminaValues = this.staminaLeft;
                                                                                    int remaining = staminaValues[0];
                                                                                    if (remaining < 20) {
                                                                                        lackStamina = true;
                                                                                        this.screenState3 = targetState;
                                                                                        return;
                                                                                    }
                                                                                    funds[0] = available - 100000L;
                                                                                    remaining -= 20;
                                                                                    staminaValues[0] = remaining;
                                                                                    careEffect = unlockFlags[0][3] ? 120000000L : 80000000L;
                                                                                }
                                                                                // The gain is careEffect / cellScale, truncated,
                                                                                // then capped so growth never passes 100. Example: 5
                                                                                // units at 22,000,000 give 110,000,000; with
                                                                                // cellScale 10,000,000 that is 11, and at growth 95
                                                                                // it is cut to 5. careGain briefly holds the
                                                                                // uncapped value before the capped one replaces it.
                                                                                int gain = (int) (careEffect / cellScale(selectedIndex2));
                                                                                careGain = gain;
                                                                                int[] growth = this.tileAges;
                                                                                int cell = selectedIndex2;
                                                                                int current = growth[cell];
                                                                                if (gain >= 100 - current) {
                                                                                    gain = 100 - current;
                                                                                }
                                                                                careGain = gain;
                                                                                growth[cell] = current + gain;
                                                                                playWorkAnimation("\u624b\u5165\u308c\u4e2d");
                                                                                nextState = 150;
                                                                                break setNextState;
                                                                            }
                                                                        case 151:
                                                                            {
                                                                                if (key != 1) {
                                                                                    if (key != 2) {
                                                                                        if (key != 3) {
                                                                                            if (key != 4 && key != 7) {
                                                                                                return;
                                                                                            }
                                                                                            break backToActionMenu;
                                                                                        }
                                                                                        do {
                                                                                            int cursor = this.plantCursor;
                                                                                            if (cursor >= plantMenuItems.length - 1) {
                                                                                                cursor = 0;
                                                                                            } else {
                                                                                                cursor++;
                                                                                            }
                                                                                            this.plantCursor = cursor;
                                                                                        } while (!plantMenuOptions()[this.plantCursor]);
                                                                                        return;
                                                                                    }
                                                                                    do {
                                                                                        int cursor = this.plantCursor;
                                                                                        if (cursor <= 0) {
                                                                                            cursor = plantMenuItems.length - 1;
                                                                                        } else {
                                                                                            cursor--;
                                                                                        }
                                                                                        this.plantCursor = cursor;
                                                                                    } while (!plantMenuOptions()[this.plantCursor]);
                                                                                    return;
                                                                                }
                                                                                int cursor = this.plantCursor;
                                                                                if (cursor != 0) {
                                                                                    if (cursor != 1 && cursor != 2) {
                                                                                        return;
                                                                                    }
                                                                                    // Option 2 starts continuous planting (131, then 132
                                                                                    // on each seed pick) and option 1 plants once; zero
                                                                                    // still holds 0 here. Option 0 goes to the seed shop
                                                                                    // 129.
                                                                                    continuousMode = cursor == 2 ? true : zero != 0;
                                                                                    nextState = 131;
                                                                                    break setNextState;
                                                                                }
                                                                                break openSeedShop;
                                                                            }
                                                                        case 152:
                                                                            if (key != 1) {
                                                                                if (key != 2) {
                                                                                    if (key != 3) {
                                                                                        if (key != 4 && key != 5) {
                                                                                            if (key != 7) {
                                                                                                return;
                                                                                            }
                                                                                            break backToActionMenu;
                                                                                        }
                                                                                        upgradeCursor = 0;
                                                                                        String[] current = currentUpgradeItems;
                                                                                        String[] tools = toolUpgradeItems;
                                                                                        // Keys 4 and 5 swap between the tool and facility
                                                                                        // lists and reset the cursor. The index offset in
                                                                                        // 153 tells the lists apart by reference, so
                                                                                        // currentUpgradeItems must always be one of these
                                                                                        // two arrays.
                                                                                        if (current == tools) {
                                                                                            currentUpgradeItems = facilityUpgradeItems;
                                                                                            return;
                                                                                        }
                                                                                        currentUpgradeItems = tools;
                                                                                        return;
                                                                                    }
                                                                                    int index = upgradeCursor;
                                                                                    upgradeCursor = index < currentUpgradeItems.length - 1 ? index + 1 : zero;
                                                                                    return;
                                                                                }
                                                                                int index = upgradeCursor;
                                                                                upgradeCursor = (index <= 0 ? currentUpgradeItems.length : index) - 1;
                                                                                return;
                                                                            }
                                                                            // An unavailable upgrade ignores key 1.
                                                                            if (!upgradeMenuOptions()[upgradeCursor]) {
                                                                                return;
                                                                            }
                                                                            showBorder = true;
                                                                            nextState = 153;
                                                                            break setNextState;
                                                                        case 153:
                                                                            if (key != 1) {
                                                                                if (key != 7) {
                                                                                    if (key != 4 && key != 5) {
                                                                                        return;
                                                                                    }
                                                                                    showBorder ^= true;
                                                                                    return;
                                                                                }
                                                                                this.screenState3 = 123;
                                                                                return;
                                                                            }
                                                                            if (showBorder) {
                                                                                // Tool entries map to unlockFlags[0][cursor] and
                                                                                // facility entries to unlockFlags[0][8 + cursor].
                                                                                // Elsewhere in this method, index 3 strengthens
                                                                                // care, index 9 lowers field-action staminaLeft, and
                                                                                // index 10 raises the strength cap.
                                                                                int upgrade = (currentUpgradeItems == toolUpgradeItems ? 0 : 8) + upgradeCursor;
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                // The funds check (upgradeCost) and the 10-staminaLeft
                                                                                // check are independent, so both flags can be set.
                                                                                // Nothing is spent unless both pass, and an upgrade
                                                                                // is simply set to true.
                                                                                if (this.funds[0] < upgradeCost(0, upgrade)) {
                                                                                    lackMoney = true;
                                                                                    this.screenState3 = 166;
                                                                                }
                                                                                if (this.staminaLeft[0] < 10) {
                                                                                    lackStamina = true;
                                                                                    this.screenState3 = 166;
                                                                                }
                                                                                if (this.screenState3 != 166) {
                                                                                    this.funds[0] -= upgradeCost(0, upgrade);
                                                                                    this.staminaLeft[0] -= 10;
                                                                                    unlockFlags[0][upgrade] = true;
                                                                                    nextState = 154;
                                                                                    break setNextState;
                                                                                }
                                                                                return;
                                                                            }
                                                                            this.screenState3 = 123;
                                                                            return;
                                                                        case 155:
                                                                            if (key != 1 && key != 7 && key != 17) {
                                                                                if (key != 4 && key != 5) {
                                                                                    handleShortcut(key);
                                                                                    return;
                                                                                }
                                                                                // Keys 4 and 5 flip the lowest bit of viewMode.
                                                                                viewMode ^= 1;
                                                                                return;
                                                                            }
                                                                            this.screenState3 = 123;
                                                                            return;
                                                                        case 156:
                                                                            if (key != 1 && key != 7 && key != 18) {
                                                                                if (key != 4) {
                                                                                    if (key != 5) {
                                                                                        handleShortcut(key);
                                                                                        return;
                                                                                    }
                                                                                    int page = this.infoPage;
                                                                                    // Info pages wrap over infoPageCount.
                                                                                    this.infoPage = page < infoPageCount - 1 ? page + 1 : zero;
                                                                                    return;
                                                                                }
                                                                                int page = this.infoPage;
                                                                                this.infoPage = (page <= 0 ? infoPageCount : page) - 1;
                                                                                return;
                                                                            }
                                                                            nextState = returnState2;
                                                                            break setNextState;
                                                                        case 157:
                                                                            if (key != 1) {
                                                                                if (key != 2) {
                                                                                    if (key != 3) {
                                                                                        if (key != 4 && key != 7) {
                                                                                            return;
                                                                                        }
                                                                                        break backToActionMenu;
                                                                                    }
                                                                                    do {
                                                                                        int cursor = this.trainCursor;
                                                                                        if (cursor >= trainMenuItems.length - 1) {
                                                                                            cursor = 0;
                                                                                        } else {
                                                                                            cursor++;
                                                                                        }
                                                                                        this.trainCursor = cursor;
                                                                                    } while (!trainMenuOptions()[this.trainCursor]);
                                                                                    return;
                                                                                }
                                                                                do {
                                                                                    int cursor = this.trainCursor;
                                                                                    if (cursor <= 0) {
                                                                                        cursor = trainMenuItems.length - 1;
                                                                                    } else {
                                                                                        cursor--;
                                                                                    }
                                                                                    this.trainCursor = cursor;
                                                                                } while (!trainMenuOptions()[this.trainCursor]);
                                                                                return;
                                                                            }
                                                                            // Training entry 2 ends the turn instead of
                                                                            // training.
                                                                            if (this.trainCursor == 2) {
                                                                                endTurn(true);
                                                                                return;
                                                                            }
                                                                            showBorder = true;
                                                                            nextState = 158;
                                                                            break setNextState;
                                                                        case 158:
                                                                            if (key != 1) {
                                                                                if (key != 7) {
                                                                                    if (key != 4 && key != 5) {
                                                                                        return;
                                                                                    }
                                                                                    showBorder ^= true;
                                                                                    return;
                                                                                }
                                                                                this.screenState3 = 123;
                                                                                return;
                                                                            }
                                                                            if (showBorder) {
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                if (this.funds[0] < trainingCost(0, this.trainCursor)) {
                                                                                    lackMoney = true;
                                                                                    this.screenState3 = 166;
                                                                                }
                                                                                int remaining = this.staminaLeft[0];
                                                                                int training = this.trainCursor;
                                                                                // Training 1 needs 15 staminaLeft and the others 5,
                                                                                // while funds is trainingCost(0, cursor). Both
                                                                                // checks run before anything is taken.
                                                                                if (remaining < (training == 1 ? 15 : 5)) {
                                                                                    lackStamina = true;
                                                                                    this.screenState3 = 166;
                                                                                }
                                                                                if (this.screenState3 == 166) {
                                                                                    return;
                                                                                }
                                                                                this.funds[0] -= trainingCost(0, training);
                                                                                boolean boosted = unlockFlags[0][10];
                                                                                int limit = boosted ? 120 : 100;
                                                                                int[] strengths = this.strength;
                                                                                int current = strengths[0];
                                                                                int selectedTraining = this.trainCursor;
                                                                                // The gain is 3 for training 1, using the local
                                                                                // three that still holds 3, and 1 for the others. It
                                                                                // is cut to what remains below the cap of 100, or
                                                                                // 120 with upgrade 10. Example: strength 99 with
                                                                                // training 1 gains only 1.
                                                                                if (limit - current < (selectedTraining == 1 ? 3 : 1)) {
                                                                                    three = (boosted ? 120 : 100) - current;
                                                                                } else if (selectedTraining != 1) {
                                                                                    three = 1;
                                                                                }
                                                                                trainGain = three;
                                                                                strengths[0] = current + three;
                                                                                // Stamina is deducted after the gain is applied;
                                                                                // five is the local constant 5.
                                                                                this.staminaLeft[0] -= selectedTraining == 1 ? 15 : five;
                                                                                recalcPlayer(0);
                                                                                playTrainAnimation(this.trainCursor == 0
                                                                                        ? "\u30d7\u30ed\u30c6\u30a4\u30f3\u98f2\u307f\u4e2d"
                                                                                        : "\u4f53\u935b\u3048\u4e2d");
                                                                                nextScreen = 159;
                                                                                break;
                                                                            }
                                                                            this.screenState3 = 123;
                                                                            return;
                                                                        case 160:
                                                                            if (key != 1) {
                                                                                if (key != 2) {
                                                                                    if (key != 3) {
                                                                                        if (key != 4 && key != 7) {
                                                                                            return;
                                                                                        }
                                                                                        break backToActionMenu;
                                                                                    }
                                                                                    do {
                                                                                        int cursor = promoCursor;
                                                                                        if (cursor >= promoMenuItems.length - 1) {
                                                                                            cursor = 0;
                                                                                        } else {
                                                                                            cursor++;
                                                                                        }
                                                                                        promoCursor = cursor;
                                                                                    } while (!promoMenuOptions()[promoCursor]);
                                                                                    return;
                                                                                }
                                                                                do {
                                                                                    int cursor = promoCursor;
                                                                                    if (cursor <= 0) {
                                                                                        cursor = promoMenuItems.length - 1;
                                                                                    } else {
                                                                                        cursor--;
                                                                                    }
                                                                                    promoCursor = cursor;
                                                                                } while (!promoMenuOptions()[promoCursor]);
                                                                                return;
                                                                            }
                                                                            showBorder = true;
                                                                            nextState = 161;
                                                                            break setNextState;
                                                                        case 161:
                                                                            if (key != 1) {
                                                                                if (key != 7) {
                                                                                    if (key != 4 && key != 5) {
                                                                                        return;
                                                                                    }
                                                                                    showBorder ^= true;
                                                                                    return;
                                                                                }
                                                                                this.screenState3 = 123;
                                                                                return;
                                                                            }
                                                                            if (showBorder) {
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                long[] funds = this.funds;
                                                                                long available = funds[0];
                                                                                long[][] costs = this.promoCosts;
                                                                                int promo = promoCursor;
                                                                                // Each promoCosts row holds {funds, staminaLeft}.
                                                                                // Stamina is compared and subtracted as a long, then
                                                                                // narrowed back to int.
                                                                                long[] cost = costs[promo];
                                                                                long moneyNeeded = cost[0];
                                                                                if (available < moneyNeeded) {
                                                                                    lackMoney = true;
                                                                                    this.screenState3 = 166;
                                                                                }
                                                                                int[] staminaValues = this.staminaLeft;
                                                                                int remaining = staminaValues[0];
                                                                                long staminaNeeded = cost[1];
                                                                                if (remaining < staminaNeeded) {
                                                                                    lackStamina = true;
                                                                                    this.screenState3 = 166;
                                                                                }
                                                                                if (this.screenState3 == 166) {
                                                                                    return;
                                                                                }
                                                                                funds[0] = available - moneyNeeded;
                                                                                staminaValues[0] = (int) (remaining - staminaNeeded);
                                                                                int gain = promotionGain(0, promo);
                                                                                promoGain = gain;
                                                                                int[] fameValues = this.fame;
                                                                                int currentFame = fameValues[0];
                                                                                // Fame is capped at 1000: at 950 a promotion worth
                                                                                // 80 gains only 50. promoGain ends up holding the
                                                                                // capped value shown on the result screen.
                                                                                if (gain >= 1000 - currentFame) {
                                                                                    gain = 1000 - currentFame;
                                                                                }
                                                                                promoGain = gain;
                                                                                fameValues[0] = currentFame + gain;
                                                                                recalcPlayer(0);
                                                                                playTrainAnimation("\u5ba3\u4f1d\u4e2d");
                                                                                nextScreen = 162;
                                                                                break;
                                                                            }
                                                                            this.screenState3 = 123;
                                                                            return;
                                                                        case 163:
                                                                            {
                                                                                if (key != 1) {
                                                                                    if (key != 2) {
                                                                                        if (key != 3) {
                                                                                            if (key != 4 && key != 7) {
                                                                                                handleShortcut(key);
                                                                                                return;
                                                                                            }
                                                                                            break backToActionMenu;
                                                                                        }
                                                                                        int cursor = shortcutCursor;
                                                                                        shortcutCursor = cursor < shortcutItems.length - 1 ? cursor + 1 : zero;
                                                                                        return;
                                                                                    }
                                                                                    int cursor = shortcutCursor;
                                                                                    shortcutCursor = (cursor <= 0 ? shortcutItems.length : cursor) - 1;
                                                                                    return;
                                                                                }
                                                                                int shortcut;
                                                                                // Shortcut entries map to key codes 9 + cursor:
                                                                                // entry 0 sends 9, entry 4 sends 13, and entry 9
                                                                                // sends 18. Every entry ends in handleShortcut.
                                                                                switch (shortcutCursor) {
                                                                                    case 0:
                                                                                        handleShortcut(9);
                                                                                        return;
                                                                                    case 1:
                                                                                        handleShortcut(10);
                                                                                        return;
                                                                                    case 2:
                                                                                        shortcut = 11;
                                                                                        break;
                                                                                    case 3:
                                                                                        shortcut = 12;
                                                                                        break;
                                                                                    case 4:
                                                                                        shortcut = 13;
                                                                                        break;
                                                                                    case 5:
                                                                                        shortcut = 14;
                                                                                        break;
                                                                                    case 6:
                                                                                        handleShortcut(15);
                                                                                        return;
                                                                                    case 7:
                                                                                        shortcut = 16;
                                                                                        break;
                                                                                    case 8:
                                                                                        shortcut = 17;
                                                                                        break;
                                                                                    case 9:
                                                                                        shortcut = 18;
                                                                                        break;
                                                                                    default:
                                                                                        return;
                                                                                }
                                                                                handleShortcut(shortcut);
                                                                                return;
                                                                            }
                                                                        case 164:
                                                                            {
                                                                                if (key != 1) {
                                                                                    if (key != 2) {
                                                                                        if (key != 3) {
                                                                                            if (key != 4 && key != 7) {
                                                                                                handleShortcut(key);
                                                                                                return;
                                                                                            }
                                                                                            break backToActionMenu;
                                                                                        }
                                                                                        do {
                                                                                            int cursor = systemCursor;
                                                                                            if (cursor >= systemMenuItems.length - 1) {
                                                                                                cursor = 0;
                                                                                            } else {
                                                                                                cursor++;
                                                                                            }
                                                                                            systemCursor = cursor;
                                                                                        } while (!systemMenuOptions()[systemCursor]);
                                                                                        return;
                                                                                    }
                                                                                    do {
                                                                                        int cursor = systemCursor;
                                                                                        if (cursor <= 0) {
                                                                                            cursor = systemMenuItems.length - 1;
                                                                                        } else {
                                                                                            cursor--;
                                                                                        }
                                                                                        systemCursor = cursor;
                                                                                    } while (!systemMenuOptions()[systemCursor]);
                                                                                    return;
                                                                                }
                                                                                int cursor = systemCursor;
                                                                                if (cursor != 0) {
                                                                                    if (cursor != 1) {
                                                                                        if (cursor != 2) {
                                                                                            if (cursor != 3) {
                                                                                                if (cursor != 4) {
                                                                                                return;
                                                                                                }
                                                                                                nextState = 165;
                                                                                                break setNextState;
                                                                                            }
                                                                                            rankingOpened = true;
                                                                                            openRanking();
                                                                                            return;
                                                                                        }
                                                                                        hasSaveData = true;
                                                                                        fromFieldMenu = true;
                                                                                        gameActive = false;
                                                                                        // savedCell[0] records the cursor cell on both the
                                                                                        // save-and-title and the quit paths.
                                                                                        savedCell[0] = selectedIndex2;
                                                                                        quitGame();
                                                                                        return;
                                                                                    }
                                                                                    lockCanvas();
                                                                                    drawMessage("\u4fdd\u5b58\u4e2d\u2026");
                                                                                    unlockCanvas();
                                                                                    // This path shows the saving message, stores the
                                                                                    // cursor cell and leaves through the shared title
                                                                                    // exit.
                                                                                    savedCell[0] = selectedIndex2;
                                                                                    hasSaveData = true;
                                                                                    fromFieldMenu = true;
                                                                                    break backToTitle;
                                                                                }
                                                                                fromFieldMenu = true;
                                                                                openPlayerInfo();
                                                                                this.screenState3 = 123;
                                                                                return;
                                                                            }
                                                                        case 165:
                                                                            {
                                                                                if (key != 2) {
                                                                                    if (key != 3) {
                                                                                        if (key != 4 && key != 7) {
                                                                                            return;
                                                                                        }
                                                                                        // Back from the submenu redraws background, field
                                                                                        // and system menu before ending the frame through
                                                                                        // the shared exit.
                                                                                        this.screenState3 = 164;
                                                                                        painter.beginFrame();
                                                                                        drawBackground();
                                                                                        drawField();
                                                                                        drawSystemMenu();
                                                                                        break finishFrame;
                                                                                    }
                                                                                    int cursor = subMenuCursor;
                                                                                    subMenuCursor = cursor < subMenuItems.length - 1 ? cursor + 1 : zero;
                                                                                    return;
                                                                                }
                                                                                int cursor = subMenuCursor;
                                                                                subMenuCursor = (cursor <= 0 ? subMenuItems.length : cursor) - 1;
                                                                                return;
                                                                            }
                                                                        default:
                                                                            return;
                                                                    }
                                                                    // This is the shared finish for training and
                                                                    // promotion: show the result screen, autosave, then
                                                                    // recalculate and refresh player 0.
                                                                    this.screenState3 = nextScreen;
                                                                    autoSave();
                                                                    recalcPlayer(0);
                                                                    refreshPlayer(0);
                                                                    return;
                                                                }
                                                        }
                                                        // This is the shared exit back to the action menu.
                                                        // It redraws background and field at once, ends the
                                                        // frame and clears keyAccepted.
                                                        this.screenState3 = 124;
                                                        painter.beginFrame();
                                                        drawBackground();
                                                        drawField();
                                                    }
                                                    painter.endFrame();
                                                    // Keys a screen does not take, and the redraw exits
                                                    // above, clear keyAccepted.
                                                    break rejectKey;
                                                }
                                                if (key != 1 && key != 6 && key != 7) {
                                                    return;
                                                }
                                                // The close order is: a pending rival defeat (143)
                                                // first, then a pending unlock (142), then the
                                                // return itself. Each flag is cleared as its screen
                                                // is shown, so one close shows one screen.
                                                if (rivalDefeated) {
                                                    rivalDefeated = false;
                                                    nextState = 143;
                                                    break setNextState;
                                                }
                                                if (unlockOccurred) {
                                                    unlockOccurred = false;
                                                    nextState = 142;
                                                    break setNextState;
                                                }
                                                // Only the 141 result of a seed purchase
                                                // (lastActionState 138) returns to the seed shop
                                                // 129; every other result returns to the field
                                                // cursor 123.
                                                if (state != 141 || lastActionState != 138) {
                                                    mainState = 123;
                                                    this.screenState3 = mainState;
                                                    return;
                                                }
                                            }
                                            nextState = 129;
                                            break setNextState;
                                        }
                                        // This is the shared exit to the title. titleCursor 1 is
                                        // the entry that loads a save, and the callers set
                                        // hasSaveData just before.
                                        gameActive = false;
                                        prepareTitle();
                                        this.titleCursor = 1;
                                        this.screenState3 = 0;
                                        return;
                                    }
                                    // In 168, key 1 continues the game after clearing
                                    // rankingOpened and resultPending. Key 6 resets stageIndex2 to
                                    // 0, forgets the save and goes to 5. Any other key clears
                                    // keyAccepted.
                                    if (key == 1) {
                                        rankingOpened = false;
                                        resultPending = false;
                                        continueGame();
                                        return;
                                    }
                                    if (key == 6) {
                                        stageIndex2 = 0;
                                        this.screenState3 = 5;
                                        hasSaveData = false;
                                        prepareTitle();
                                        return;
                                    }
                                }
                                keyAccepted = false;
                                return;
                            }
                        }
                        // Confirmation of a field action
                        if (key == 1) {
                            // Key 1 with the answer on No returns to the field cursor without
                            // touching anything.
                            if (showBorder) {
                                // The lack flags are cleared only when an action is confirmed.
                                // Every check in the action runs even after one fails, so several
                                // flags can be set together for the 166 result screen.
                                lackMoney = false;
                                lackStamina = false;
                                lackMaterial = false;
                                unlockOccurred = false;
                                rivalDefeated = false;
                                stockFull = false;
                                int action = this.screenState3;
                                // lastActionState lets the result close send a finished seed
                                // purchase (138) back to the seed shop rather than to the field
                                // cursor.
                                lastActionState = action;
                                String message;
                                // 135 is the level-up: 10 staminaLeft, the stored moneyCost, and
                                // materialCost seeds of the crop already growing in the cell.
                                // Those costs were captured when 135 was entered, not recomputed
                                // here. On success cellLevel rises by one.
                                if (action != 135) {
                                    if (action != 138) {
                                        int resultTarget;
                                        if (action != 139) {
                                            switch (action) {
                                                case 125:
                                                    {
                                                        int reducedCost = 15;
                                                        int[] staminaValues = this.staminaLeft;
                                                        int remaining = staminaValues[0];
                                                        boolean discounted = unlockFlags[0][9];
                                                        if (remaining < (discounted ? 15 : 20)) {
                                                            lackStamina = true;
                                                            this.screenState3 = 166;
                                                        }
                                                        long[] funds = this.funds;
                                                        long available = funds[0];
                                                        int[][] costs = cellCosts[stageIndex2];
                                                        int cell = selectedIndex2;
                                                        int[] cost = costs[cell];
                                                        if (available < cost[1]) {
                                                            lackMoney = true;
                                                            this.screenState3 = 166;
                                                        }
                                                        // The owner nibble is cleared, so the cell becomes
                                                        // player 0's. It costs
                                                        // cellCosts[stageIndex2][cell][1] and 15 staminaLeft with
                                                        // upgrade 9, else 20. Unlike a take-over, no one is
                                                        // paid and crop, level and growth are kept.
                                                        if (this.screenState3 != 166) {
                                                            int[] cells = this.cellFlags3;
                                                            cells[cell] &= ~0xf;
                                                            funds[0] = available - cost[1];
                                                            staminaValues[0] -= !discounted ? 20 : reducedCost;
                                                            if (checkUnlock(0, (cells[cell] & 0xf0) >> 4)) {
                                                                unlockOccurred = true;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                case 126:
                                                    {
                                                        if (this.staminaLeft[0] < (unlockFlags[0][9] ? 25 : 35)) {
                                                            lackStamina = true;
                                                            this.screenState3 = 166;
                                                        }
                                                        long available = this.funds[0];
                                                        long price = landValue(selectedIndex2);
                                                        int[] levels = this.cellLevel;
                                                        int cell = selectedIndex2;
                                                        if (available < price * ((40L - levels[cell]) * 28L / 320L)) {
                                                            lackMoney = true;
                                                            this.screenState3 = 166;
                                                        }
                                                        if (this.screenState3 != 166) {
                                                            // Take the cell over from its owner, who gets a quarter of the price
                                                            int owner = this.cellFlags3[cell] & 0xf;
                                                            long[] funds = this.funds;
                                                            long current = funds[0];
                                                            long ownerPrice = landValue(cell);
                                                            int[] levelsNow = this.cellLevel;
                                                            int selected = selectedIndex2;
                                                            // The take-over price is computed in long
                                                            // arithmetic, and the integer division happens
                                                            // before the multiplication by landValue. For cell
                                                            // levels 0 to 5, (40 - level) * 28 / 320 always
                                                            // truncates to 3: level 0 gives 1120 / 320 and level
                                                            // 5 gives 980 / 320. So the buyer pays three times
                                                            // landValue. This line reads cellLevel before the
                                                            // reset further down sets it to 0.
                                                            funds[0] = current - ownerPrice * ((40L - levelsNow[selected]) * 28L / 320L);
                                                            // The previous owner receives a quarter of
                                                            // landValue, truncated, while the buyer pays about
                                                            // three times it. With landValue 2000 at levels 0
                                                            // to 5, player 0 pays 6000 and the owner gets 500.
                                                            this.funds[owner] += landValue(selected) / 4L;
                                                            int[] cells = this.cellFlags3;
                                                            int takenCell = selectedIndex2;
                                                            cells[takenCell] &= ~0xf;
                                                            this.staminaLeft[0] -= unlockFlags[0][9] ? 25 : 35;
                                                            // 0x2800 is 40 << 8, the bare-land crop code. Only
                                                            // the crop byte is replaced, so area bits 4-7
                                                            // survive, and the owner nibble was already cleared
                                                            // to 0 above.
                                                            cells[takenCell] = cells[takenCell] & ~0xff00 | 0x2800;
                                                            this.cellLevel[takenCell] = 0;
                                                            cellAge[takenCell] = 0;
                                                            tileStages[takenCell] = 0;
                                                            int[] growth = this.tileAges;
                                                            // A taken cell keeps nine tenths of its growth,
                                                            // truncated: 55 becomes 49 and 5 becomes 4. Crop,
                                                            // level, age and stage are reset to bare land just
                                                            // above and below.
                                                            growth[takenCell] = growth[takenCell] * 9 / 10;
                                                            resetCell(takenCell);
                                                            playWorkAnimation("\u596a\u3044\u4e2d");
                                                            // checkUnlock runs only after the cell has become
                                                            // player 0's. The area passed in is bits 4-7 of the
                                                            // cell's data.
                                                            if (checkUnlock(0, (this.cellFlags3[selectedIndex2] & 0xf0) >> 4)) {
                                                                unlockOccurred = true;
                                                            }
                                                            if (isDefeated(owner)) {
                                                                beatenRival = owner;
                                                                boolean[] beaten = this.rivalsBeaten;
                                                                beaten[owner] = true;
                                                                rivalDefeated = true;
                                                                // allRivalsBeaten is set only when rivals 1, 2 and 3
                                                                // are all marked; slot 0 of rivalsBeaten is never
                                                                // checked here. beatenRival records the owner just
                                                                // defeated, for the 143 screen that the result close
                                                                // shows first.
                                                                if (beaten[1] && beaten[2] && beaten[3]) {
                                                                    allRivalsBeaten = true;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                case 127:
                                                    {
                                                        int[] cells = this.cellFlags3;
                                                        int cell = selectedIndex2;
                                                        int data = cells[cell];
                                                        if (this.staminaLeft[0] < (unlockFlags[0][9] ? 8 : 15)) {
                                                            lackStamina = true;
                                                            this.screenState3 = 166;
                                                        }
                                                        if (this.screenState3 != 166) {
                                                            // Reverting an own cell to bare land costs 8 staminaLeft
                                                            // with upgrade 9, else 15. It zeroes level, age and
                                                            // stage and calls resetCell, but leaves tileAges
                                                            // as it was.
                                                            cells[cell] = data & ~0xff00 | 0x2800;
                                                            this.cellLevel[cell] = 0;
                                                            cellAge[cell] = 0;
                                                            tileStages[cell] = 0;
                                                            resetCell(cell);
                                                            this.staminaLeft[0] -= unlockFlags[0][9] ? 8 : 15;
                                                            message = "\u623b\u3057\u4e2d";
                                                            playWorkAnimation(message);
                                                            break;
                                                        }
                                                        if (!lackStamina) {
                                                            resultTarget = 123;
                                                            this.screenState3 = resultTarget;
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // 139 plants one seed of selectedSeed for 3 staminaLeft.
                                            // Stock and canPlant were already checked when 131 led
                                            // here, so stock is not checked again.
                                            int[] staminaValues = this.staminaLeft;
                                            if (staminaValues[0] >= 3) {
                                                int[] cells = this.cellFlags3;
                                                int cell = selectedIndex2;
                                                int cleared = cells[cell] & ~0xff00;
                                                int seed = selectedSeed;
                                                cells[cell] = cleared | seed << 8;
                                                cropCounts2[0][seed]--;
                                                staminaValues[0] -= 3;
                                                tileStages[cell] = 1;
                                                this.cellLevel[cell] = 1;
                                            } else {
                                                lackStamina = true;
                                                resultTarget = 166;
                                                this.screenState3 = resultTarget;
                                            }
                                        }
                                    } else {
                                        int[] staminaValues = this.staminaLeft;
                                        if (staminaValues[0] < 1) {
                                            lackStamina = true;
                                            this.screenState3 = 166;
                                        }
                                        long[] funds = this.funds;
                                        long available = funds[0];
                                        int[][] prices = marketPrices;
                                        int seed = selectedSeed;
                                        int[] price = prices[seed];
                                        // Only the price of a single seed is compared with funds
                                        // here. The full count × price is subtracted below,
                                        // relying on state 138 having already lowered the count to
                                        // what funds[0] covers.
                                        if (available < price[0]) {
                                            lackMoney = true;
                                            this.screenState3 = 166;
                                        }
                                        int[] stock = cropCounts2[0];
                                        int owned = stock[seed];
                                        int count = purchaseCount;
                                        // Each seed's stock is capped at 999. A purchase that
                                        // would pass the cap fails whole with stockFull and is not
                                        // trimmed: 990 owned plus 10 bought is refused.
                                        if (owned + count > 999) {
                                            stockFull = true;
                                            this.screenState3 = 166;
                                        }
                                        if (this.screenState3 != 166) {
                                            stock[seed] = owned + count;
                                            funds[0] = available - (long) price[0] * count;
                                            staminaValues[0]--;
                                        }
                                    }
                                } else {
                                    int[] staminaValues = this.staminaLeft;
                                    if (staminaValues[0] < 10) {
                                        lackStamina = true;
                                        this.screenState3 = 166;
                                    }
                                    long[] funds = this.funds;
                                    long available = funds[0];
                                    long cost = moneyCost;
                                    if (available < cost) {
                                        lackMoney = true;
                                        this.screenState3 = 166;
                                    }
                                    int[] cells = this.cellFlags3;
                                    int cell = selectedIndex2;
                                    int crop = (cells[cell] & 0xff00) >> 8;
                                    int[] stock = cropCounts2[0];
                                    int owned = stock[crop];
                                    int needed = materialCost;
                                    if (owned < needed) {
                                        lackMaterial = true;
                                        this.screenState3 = 166;
                                    }
                                    if (this.screenState3 != 166) {
                                        stock[crop] = owned - needed;
                                        staminaValues[0] -= 10;
                                        funds[0] = available - cost;
                                        this.cellLevel[cell]++;
                                        message = "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u4e2d";
                                        playWorkAnimation(message);
                                    }
                                }
                                // After a successful action screenState3 still holds the action's
                                // own state, which leads to the 141 result. 166 is left standing
                                // so the lack flags can be shown.
                                int after = this.screenState3;
                                targetState = 123;
                                if (after != 123) {
                                    if (after != 166) {
                                        nextState = 141;
                                        break setNextState;
                                    }
                                    return;
                                }
                                this.screenState3 = targetState;
                                return;
                            }
                            targetState = 123;
                            this.screenState3 = targetState;
                            return;
                        }
                        if (key == 7) {
                            nextState = 123;
                            break setNextState;
                        }
                        // Keys 4 and 5 flip the Yes/No answer of every confirmation in this block.
                        if (key != 4 && key != 5) {
                            return;
                        }
                        showBorder ^= true;
                        return;
                    }
                    // Settings screen
                    if (key != 1) {
                        if (key == 2) {
                            int cursor = this.settingCursor;
                            // settingCursor rows 0-5 wrap.
                            this.settingCursor = cursor <= 0 ? 5 : cursor - 1;
                            return;
                        }
                        if (key == 3) {
                            int cursor = this.settingCursor;
                            if (cursor >= 5) {
                                this.settingCursor = zero;
                                return;
                            }
                            // zero is reused to hold the new cursor, and the method returns right
                            // after.
                            zero = cursor + 1;
                            this.settingCursor = zero;
                            return;
                        }
                        // Rows 0 (boardMoveSpeed), 1 (scrollSpeed) and 3 (messageSpeed) move by 50
                        // within 50-500. Row 2 (alertDelay3) moves by 50, holds at 100 when at or
                        // below it, and never rises above 1000. Row 4 (cursorSpeed) wraps over
                        // 0-10 and is saved at once. Row 5 toggles effectsEnabled.
                        if (key == 4 || key == 5) {
                            int cursor = this.settingCursor;
                            int maxSpeed = 500;
                            int minSpeed = 50;
                            if (cursor != 0) {
                                if (cursor != 1) {
                                    if (cursor != 2) {
                                        if (cursor != 3) {
                                            if (cursor != 4) {
                                                if (cursor != 5) {
                                                    return;
                                                }
                                                effectsEnabled ^= true;
                                                return;
                                            }
                                            if (key != 4) {
                                                if (key == 5) {
                                                    int level = cursorSpeed;
                                                    cursorSpeed = level < 10 ? level + 1 : zero;
                                                }
                                            } else {
                                                int level = cursorSpeed;
                                                cursorSpeed = level <= 0 ? 10 : level - 1;
                                            }
                                            saveSettings(true);
                                            return;
                                        }
                                        if (key != 4) {
                                            if (key == 5) {
                                                int value = messageSpeed;
                                                messageSpeed = value >= 500 ? 500 : value + 50;
                                            }
                                        } else {
                                            int value = messageSpeed;
                                            messageSpeed = value > 50 ? value - 50 : minSpeed;
                                        }
                                        int value = messageSpeed;
                                        messageSpeed = value < 500 ? value : maxSpeed;
                                        return;
                                    }
                                    if (key != 4) {
                                        if (key == 5) {
                                            int value = alertDelay3;
                                            alertDelay3 = value >= 1000 ? 1000 : value + 50;
                                        }
                                    } else {
                                        int value = alertDelay3;
                                        alertDelay3 = value <= 100 ? 100 : value - 50;
                                    }
                                    int value = alertDelay3;
                                    alertDelay3 = value < 1000 ? value : 1000;
                                    return;
                                }
                                if (key != 4) {
                                    if (key != 5) {
                                        return;
                                    }
                                    int value = scrollSpeed;
                                    scrollSpeed = value < 500 ? value + 50 : maxSpeed;
                                    return;
                                }
                                int value = scrollSpeed;
                                scrollSpeed = value > 50 ? value - 50 : minSpeed;
                                return;
                            }
                            if (key != 4) {
                                if (key != 5) {
                                    return;
                                }
                                int value = boardMoveSpeed;
                                boardMoveSpeed = value < 500 ? value + 50 : maxSpeed;
                                return;
                            }
                            int value = boardMoveSpeed;
                            boardMoveSpeed = value > 50 ? value - 50 : minSpeed;
                            return;
                        }
                        if (key != 7) {
                            return;
                        }
                    }
                    // Key 1 or 7 leaves settings for the title.
                    prepareTitle();
                    this.screenState3 = 0;
                    return;
                }
                // menuCursor2 wraps over 0-7. Key 1 goes to state 5 and back returns to the title.
                if (key != 1) {
                    if (key == 2) {
                        int cursor = this.menuCursor2;
                        this.menuCursor2 = cursor > 0 ? cursor - 1 : seven;
                        return;
                    }
                    if (key == 3) {
                        int cursor = this.menuCursor2;
                        this.menuCursor2 = cursor < 7 ? cursor + 1 : zero;
                        return;
                    }
                    if (key != 7) {
                        return;
                    }
                    this.screenState3 = 0;
                    return;
                }
                nextState = 5;
            }
            this.screenState3 = nextState;
            return;
        }
        // Title screen
        if (titleStep < 2) {
            // Title input is ignored until titleStep reaches 2.
            return;
        }
        if (key == 1) {
            int cursor = this.titleCursor;
            // Title entries: 0 new game, 1 load, 2 the mode list, 3 help from page 1, 4 settings,
            // 5 about.
            if (cursor != 0) {
                if (cursor != 1) {
                    if (cursor != 2) {
                        if (cursor != 3) {
                            if (cursor != 4) {
                                if (cursor != 5) {
                                    return;
                                }
                                openAbout();
                                return;
                            }
                            this.screenState3 = 13;
                            this.settingCursor = zero;
                            return;
                        }
                        this.screenState3 = 12;
                        pageIndex3 = 1;
                        return;
                    }
                    this.screenState3 = 1;
                    return;
                }
                // Loading acts only when save data exists, and the cursor then returns to entry 0.
                if (hasSaveData) {
                    loadGame();
                    this.titleCursor = 0;
                }
                return;
            }
            // With a save present, a new game first asks for confirmation in state 14, with the
            // answer on No and subState 3.
            if (hasSaveData) {
                showBorder = false;
                this.screenState3 = 14;
                subState = 3;
                return;
            }
            startNewGame();
            stopMusic();
            playMusic(0);
            return;
        }
        if (key == 2) {
            int cursor;
            // Moving in either direction skips entry 1 while there is no save data.
            do {
                cursor = this.titleCursor;
                if (cursor <= 0) {
                    cursor = titleItems.length - 1;
                } else {
                    cursor--;
                }
                this.titleCursor = cursor;
            } while (!hasSaveData && cursor == 1);
            return;
        }
        if (key == 3) {
            int cursor;
            do {
                cursor = this.titleCursor;
                if (cursor >= titleItems.length - 1) {
                    cursor = 0;
                } else {
                    cursor++;
                }
                this.titleCursor = cursor;
            } while (!hasSaveData && cursor == 1);
            return;
        }
        if (key == 6) {
            // Key 6 opens a fixed web address through openUrl.
            openUrl((new String[]{"http://publisher.example/"})[0]);
            return;
        }
        if (key != 7) {
            return;
        }
        quitGame();
    }

   /**
    * Dispatches key codes by screenState3. registered is recomputed first on every call, whatever
    * the state.
    */
   private void handleKey2(int code) {
      int key = code;
      int cell = borderWidth;
      int current = baseStats[cell];
      int limit = cellIndices[cell][0];
      boolean part = current < limit;
      registered = part;
      int state = screenState3;
      String url;
      if (state != -4) {
         if (state == -3) {
            stopLoop();
            return;
         }
         if (state == 5) {
            if (key != 1) {
               if (key != 6) {
                  if (key != 7) {
                     return;
                  }
                  menuCursor2 = 0;
                  screenState3 = 1;
                  return;
               }
               screenState3 = 14;
               subState = 0;
               return;
            }
            menuCursor2 = 0;
            screenState3 = 0;
            return;
         }
         if (state == 7) {
            if (key != 1 && key != 7) {
               return;
            }
            // The bonus path needs netStatus 1 and a challengeScore of 1–100 that is also below
            // registrantCount / 50 + 3. With 120 registrants the limit is 5, so scores 1–4
            // qualify.
            if (netStatus == 1) {
               int bonus = challengeScore;
               if (1 <= bonus && bonus <= 100 && bonus < registrantCount / 50 + 3) {
                  screenState3 = 14;
                  subState = 1;
                  return;
               }
            }
            screenState3 = 5;
            return;
         }
         if (state == 10) {
            if (key != 1 && key != 7) {
               return;
            }
            screenState3 = 5;
            return;
         }
         if (state != 12) {
            if (state != 14) {
               handleKey3(key);
               return;
            }
            // In state 14, keys 4 and 5 flip the yes/no choice in showBorder, key 7 cancels and
            // key 1 confirms.
            if (key != 1) {
               if (key != 7) {
                  if (key != 4 && key != 5) {
                     return;
                  }
                  showBorder = !showBorder;
                  return;
               }
               // On cancel, sub-states 0 and 1 return to state 5, 2 goes to 109 and 3 goes to
               // state 0.
               int sub = subState;
               if (sub == 0 || sub == 1) {
                  screenState3 = 5;
                  return;
               }
               if (sub == 2) {
                  screenState3 = 109;
                  return;
               }
               if (sub != 3) {
                  return;
               }
            }
            else {
               int sub = subState;
               if (sub == 0) {
                  if (showBorder) {
                     screenState3 = 6;
                     return;
                  }
                  screenState3 = 5;
                  return;
               }
               if (sub == 1) {
                  if (showBorder) {
                     screenState3 = 9;
                     retryRequested = true;
                     return;
                  }
                  screenState3 = 5;
                  return;
               }
               if (sub == 2) {
                  if (showBorder) {
                     setPaused(false);
                     setRunning(true);
                     elapsedDays = 0;
                     screenState3 = 0;
                     endingShown = false;
                     resetGame();
                     return;
                  }
                  screenState3 = 109;
                  return;
               }
               if (sub != 3) {
                  return;
               }
               // Sub-state 3 with showBorder false falls through to state 0.
               if (showBorder) {
                  drawFabGroup();
                  drawSettingRow();
                  playEndingFade(0);
                  return;
               }
            }
            screenState3 = 0;
            return;
         }
         // ページ選択 (1〜20 で循環)
         if (key == 1) {
            int page = pageIndex3;
            pageIndex3 = page < 20 ? page + 1 : 1;
            return;
         }
         // Key 4 steps back, wrapping from 1 to 20; keys 1 and 5 both step forward.
         if (key == 4) {
            int page = pageIndex3;
            pageIndex3 = page > 1 ? page - 1 : 20;
            return;
         }
         if (key == 5) {
            int page = pageIndex3;
            pageIndex3 = page < 20 ? page + 1 : 1;
            return;
         }
         if (key != 6) {
            if (key != 7) {
               return;
            }
            screenState3 = 0;
            return;
         }
         // Key 6 opens the address only on page 20.
         if (pageIndex3 != 20) {
            return;
         }
         String[] urls = { "http://apps.example/app/Narikin.phtml" };
         url = urls[0];
      }
      else {
         if (key == 1) {
            resetView();
            return;
         }
         if (key != 6) {
            return;
         }
         // Uses the entry after flavorIndex, so flavorIndex + 1 must be a valid index into
         // dialogTexts.
         String[] urls = { dialogTexts[flavorIndex + 1] };
         url = urls[0];
      }
      openUrl(url);
   }

	private String getPlayerName2(int player) {
		switch (player) {
		case 0:
			return "ハント";
		case 1:
			return "ランス";
		case 2:
			return "ウルフ";
		case 3:
			return "アリス";
		}
		return "--";
	}

    private String getBonusLabel(int bonus) {
        String label;
        switch (bonus) {
            case 5:
                label = "\u304a\u91d1\u3092\u3082\u3089\u3046";
                break;
            case 7:
                label = "\u6700\u5927\u4f53\u529b\u3092\u5897\u3084\u3057\u3066\u3082\u3089\u3046";
                break;
            case 9:
                label = "\u81e8\u6642\u4f53\u529b\u3092\u3082\u3089\u3046";
                break;
            case 10:
                label = "\u30a2\u30a4\u30c6\u30e0\u306e\u5024\u4e0b\u3052\u3092\u304a\u9858\u3044\u3059\u308b";
                break;
            case 11:
                label = "\u3082\u3046\u4e00\u5ea6\u30b9\u30ed\u30c3\u30c8\u3059\u308b";
                break;
            case 12:
                label = "\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9\u3092\u5909\u66f4";
                break;
            case 13:
                label = "\u8fb2\u5712\u306e\u77e5\u540d\u5ea6\u3092\u4e0a\u3052\u3066\u3082\u3089\u3046";
                break;
            case 15:
                label = "\u30b9\u30bf\u30fc\u30c8\u5730\u70b9\u306b\u98db\u3070\u3057\u3066\u3082\u3089\u3046";
                break;
            case 16:
                label = "\u30b3\u30fc\u30f3\u306e\u4f4d\u7f6e\u306b\u98db\u3070\u3057\u3066\u3082\u3089\u3046";
                break;
            // Codes without a label, e.g. 6, 8 and 14, give an empty string.
            default:
                label = "";
                break;
        }
        return label;
    }

   private String formatNumber(long value) {
      long n = value;
      String formatted = formatYen(n, false, false, false);
      return formatted;
   }

    /**
     * Splits the amount into 万 (10^4), 億 (10^8) and 兆 (10^12) groups and keeps at most two groups,
     * or one when a group reaches four digits; lower digits are dropped. For example, 123456789
     * gives "1億" and then "2345万", and because 2345 has four digits it stops there, so 6789 never
     * shows and the result is "1億2345万円".
     */
    private java.lang.String formatYen(long val, final boolean showPlus, final boolean padLeft, final boolean omitUnit)
    {
        int cnt = 0;
        int maxUnits = 2;
        String empty = "";
        String sign;
        String ret;
        if (val < 0L)
        {
            val = -1L * val;
            sign = "-";
            ret = "";
        }
        else if ((val <= 0L) || (!showPlus))
        {
            sign = "";
            ret = "";
        }
        else
        {
            sign = "+";
            ret = "";
        }
        while (true)
        {
            if (val < 10000L)
            {
                // A zero remainder after a larger group is left out, so 50000 gives "5万円" rather
                // than "5万0円". Zero itself still prints "0" because no group was emitted yet.
                if ((val != 0L) || (cnt == 0))
                {
                    ret = ret + val;
                }
                break;
            }
            if (val < 100000000L)
            {
                long part = val / 10000L;
                val %= 10000L;
                if (part >= 1000L)
                {
                    maxUnits--;
                }
                ret = ret + part + "万";
                // With showPlus, a group of 100 or more ends the output after that group, which
                // keeps signed amounts short.
                if ((++cnt < maxUnits) && ((!showPlus) || (part < 100L)))
                {
                    continue;
                }
            }
            else if (val < 1000000000000L)
            {
                long part = val / 100000000L;
                val %= 100000000L;
                if (part >= 1000L)
                {
                    maxUnits--;
                }
                ret = ret + part + "億";
                if ((++cnt < maxUnits) && ((!showPlus) || (part < 100L)))
                {
                    continue;
                }
            }
            else
            {
                long part = val / 1000000000000L;
                val %= 1000000000000L;
                // The 兆 group also counts as wide at three digits when showPlus is set, so a
                // signed value of 100兆 or more shows only that group.
                if ((part >= 1000L) || ((showPlus) && (part >= 100L)))
                {
                    maxUnits--;
                }
                ret = ret + part + "兆";
                if (++cnt < maxUnits)
                {
                    continue;
                }
            }
            break;
        }
        String result = sign + ret + (!omitUnit ? "円" : empty);
        int size = painter.stringWidth(result);

        // Widths are not measured again while padding. Each added space is counted as 6 units
        // until the text reaches 78, which right-aligns amounts in a fixed column.
        if (padLeft)
        {
            for (; size < 78; size += 6)
            {
                result = " " + result;
            }
        }
        return result;
    }

    // Sets the two soft key labels for the current screenState3 and draws its screen
    private void drawScreenDefaultAlt() {
        switch (screenState3) {
            case 1:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen1();
                break;
            case 101:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen101();
                break;
            case 102:
                drawHelpPageAlt(1);
                break;
            case 103:
                drawHelpPageAlt(2);
                break;
            case 104:
                drawHelpPageAlt(3);
                break;
            case 105:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawHelpPageAlt(4);
                break;
            case 106:
                updateText(1, "");
                // The back label appears only below the first selection level.
                updateText(2, setupStep <= 0 ? "" : "\u623b\u308b");
                flushTopIcons();
                drawTerrainSelect(setupStep);
                break;
            case 107:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showStartPositionSelect();
                break;
            case 108:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen108();
                break;
            case 109:
                updateText(1, "\u5168\u4f53");
                updateText(2, "\uff92\uff86\uff6d\uff70");
                flushTopIcons();
                drawScreen109();
                break;
            case 110:
                updateText(1, "");
                updateText(2, dieOneFixed ? "" : "\u623b\u308b");
                flushTopIcons();
                drawScreen110(true);
                break;
            case 111:
                updateText(1, "\u901a\u5e38");
                updateText(2, "");
                flushTopIcons();
                refreshDisplay();
                break;
            case 112:
                // The back label is offered only when the view has scrolled away from player 0's
                // home position.
                if (walkerX == playerX[0] && walkerY == playerY[0]) {
                    updateText(1, "\u5168\u4f53");
                    updateText(2, "");
                } else {
                    updateText(1, "\u5168\u4f53");
                    updateText(2, "\u623b\u308b");
                }
                flushTopIcons();
                drawScreen112();
                break;
            case 113:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen113(choiceIndex);
                break;
            case 114:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen114(0, eventType);
                break;
            case 115:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen115(0, eventType);
                break;
            case 116:
                updateText(1, "\u5168\u4f53");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen116();
                break;
            case 117:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawGameMenu(gameMenuItems, menuCursor);
                break;
            case 118:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen118();
                break;
            case 119:
                updateText(1, "\u5207\u66ff");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen119();
                break;
            case 120:
                updateText(1, "\u5207\u66ff");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawMenuPanels(false);
                break;
            case 121:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showFarmTutorial();
                break;
            case 122:
                drawFarmStart();
                break;
            case 123:
                // In map view, key 1 gets a label only when switching is allowed. Otherwise both
                // keys get the fixed pair.
                if (mapPickMode) {
                    updateText(1, viewSwitchable ? "\u5207\u66ff" : "");
                    updateText(2, "\u623b\u308b");
                } else {
                    updateText(1, "\uff8b\uff9e\uff6d\uff70");
                    updateText(2, "\uff92\uff86\uff6d\uff70");
                }
                flushTopIcons();
                drawFarmScreen();
                break;
            case 124:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen124();
                break;
            case 125:
            case 126:
            case 127:
            case 135:
            case 139:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen125();
                break;
            case 128:
            case 132:
                updateText(1, "");
                updateText(2, "\u7d42\u4e86");
                flushTopIcons();
                drawFarmScreen();
                break;
            case 129:
                updateText(1, "\u65b0\u7a2e\n\u56f3\u9451");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawSeedShopA2();
                break;
            case 130:
            case 143:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showNoticeMessage();
                break;
            case 131:
                updateText(1, "\u65b0\u7a2e\n\u56f3\u9451");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawNewSpeciesScreen();
                break;
            case 133:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen133();
                break;
            case 137:
            case 138:
                updateText(1, "\u6700\u5927");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen137();
                break;
            case 140:
            case 166:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawFailureNotice();
                break;
            case 141:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawActionResult();
                break;
            case 142:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showLandOwnedDialog(0);
                break;
            case 144:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawLandInfo3();
                break;
            case 145:
                updateText(1, "\u5207\u66ff");
                updateText(2, "");
                flushTopIcons();
                // States 145 and 146 share labels and differ only in the flag passed to
                // flushPending.
                flushPending(true);
                break;
            case 146:
                updateText(1, "\u5207\u66ff");
                updateText(2, "");
                flushTopIcons();
                flushPending(false);
                break;
            case 147:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawSpeciesName();
                break;
            case 148:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawCareMenu();
                break;
            case 149:
                updateText(1, "\u6700\u5927");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawMaximumSelect();
                break;
            case 150:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawHarvestResult();
                break;
            case 151:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawPlantMenu();
                break;
            case 152:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen152();
                break;
            case 153:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawItemConfirm(0);
                break;
            case 154:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawItemConfirm(1);
                break;
            case 155:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawOwnedItems();
                break;
            case 156:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawSeedCatalog();
                break;
            case 157:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen157();
                break;
            case 158:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawPopup(0);
                break;
            case 159:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawPopup(2);
                break;
            case 160:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen160();
                break;
            case 161:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawPromoConfirm(0);
                break;
            case 162:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawPromoConfirm(2);
                break;
            case 163:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                showShortageNotice();
                break;
            case 164:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawScreen164();
                break;
            case 165:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawMap();
                break;
            case 168:
                updateText(1, "\u7d42\u4e86");
                updateText(2, "");
                flushTopIcons();
                drawScreen168();
                break;
            default:
                break;
        }
    }

    /**
     * State 130 and screenState3 143 each have their own message, and any other screenState3 draws an empty box.
     * The box grows from 180 to 220 only when the extra sentence about every CPU being bankrupt is
     * appended.
     */
    private void showNoticeMessage() {
        String message;
        int height;
        if (screenState3 == 130) {
            message = "\u3053\u306e\u7a2e\u306f\u8cb7\u3046\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002";
            height = 180;
        } else if (screenState3 == 143) {
            message = getPlayerName2(beatenRival)
                    + "\u306f\u3001\u5168\u3066\u306e\u571f\u5730\u3092\u5931\u3063\u305f\u305f\u3081\u3001\u3053\u3053\u3067\u7834\u7523\u3068\u306a\u308a\u307e\u3059\uff01 \u4eca\u5f8c\u3001\u3059\u3054\u308d\u304f\u306b\u3082\u53c2\u52a0\u3057\u307e\u305b\u3093\u3002";
            if (allRivalsBeaten) {
                message = message + "\u3042\u306a\u305f\u4ee5\u5916\u306eCPU\u306f\u7834\u7523\u3057\u305f\u305f\u3081\u3001\u3059\u3054\u308d\u304f\u306f\u3053\u3053\u307e\u3067\u3067\u7d42\u4e86\u3067\u3059\u3002";
                height = 220;
            } else {
                height = 180;
            }
        } else {
            message = "";
            height = 180;
        }
        drawMessageBox3(message, height);
    }

	private boolean[] fieldMenuOptions() {
		// The low 4 bits hold the type and bits 8 to 15 hold ix. For example, 0x2805 gives t = 5
		// and ix = 40.
		int i = cellFlags3[selectedIndex2];
		int t = i & 0xF;
		int ix = (i & 0xFF00) >> 8;
		boolean[] enab = new boolean[4];
		enab[0] = (t == 5 && 0 < countNeighbors2(selectedIndex2, 0) && canUse(
				selectedIndex2));
		enab[1] = (t != 0 && t != 5 && 0 < countNeighbors2(
				selectedIndex2, 0));
		enab[2] = (t == 0 && ix != 40);
		enab[3] = true;
		return enab;
	}

	/**
	 * The first two entries are enabled only when the low nibble is 0, bits 8 to 15 are not 40 and
	 * the level is below 5. The last two entries are always enabled. Example: flags 0x2800 give a
	 * high byte of 0x28 = 40, so both are disabled.
	 */
	private boolean[] clearMenuOptions() {
		int adactId = this.cellFlags3[this.selectedIndex2];
		int ponp = adactId & 0xf;
		int ppsp = (adactId & 0xff00) >> 8;
		return new boolean[] { ponp == 0 && ppsp != 40 && cellLevel[selectedIndex2] < 5, ponp == 0 && ppsp != 40 && cellLevel[selectedIndex2] < 5, true, true };
	}

	/**
	 * tryLevelUpA2 must eventually return false, or this loop never ends.
	 */
	private void applyClear(int x, int y) {
		painter.beginFrame();
		int count = 0;
		while ( this.tryLevelUpA2(0, x, y) ) {
			count++;
		}
		painter.endFrame();
		screenState3 = 123;
		flagRedraw();
		drawTitle2( ( count > 0 ) ? count + "回、LVアップしました！" : "LVアップしませんでした！" );
		consumeRedraw();
		refreshAll();
	}

	private void applyCare(int i) {
		painter.beginFrame();

		int ahan = 0;
		int ahlint = 0;
		int adkal;
		// Loops until careField returns 0 or less. The message reports the summed return values
		// as an approximate rise.
		while ((adkal = careField(0, i, false, true)) > 0) {
			ahlint += adkal;
			ahan++;
		}
		painter.endFrame();
		screenState3 = 123;
		flagRedraw();
		drawTitle2(ahan > 0 ? (ahan + "回、手入れし、\n手入れ度が約" + ahlint + "上がりました！")
				: "手入れしませんでした！");
		consumeRedraw();
		refreshAll();
	}

	private boolean[] plantMenuOptions() {
		int tile =  cellFlags3[selectedIndex2];
		int plyr =  (tile & 0x0000ff00) >> 8 , plyr2 =  (tile & 0x0000000f) ;
		// The middle entry is true only when the selected cell is owned by player 0 and has no
		// crop.
		return new boolean[] { true,
				(plyr2 == 0 && plyr == 40)
				 ,true,};
	}

	private long cellScale(int i1) {

		// The result is cropValueOf(x) * 5 + x.
		long cost = cropValueOf(cellCosts[stageIndex2][i1][1]);
		cost *= 5;
		cost += cellCosts[stageIndex2][i1][1];

		return cost;
	}

    private boolean[] upgradeMenuOptions() {
        // This is a reference comparison: page 0 is used only when currentUpgradeItems is the toolUpgradeItems
        // array itself. unlockFlags[0] holds both pages of 8, at 0 to 7 and 8 to 15.
        int offset = (this.currentUpgradeItems == this.toolUpgradeItems) ? 0 : 8;
        // 確認済みのもの、まだ解放されていないものは選べない
        boolean flag[] = new boolean[16];
        for (int i = 0; i < 8; i++) {
            flag[i] = true;
            // An item is selectable only if it is not yet in unlockFlags[0] and its page's enabled
            // flag is set.
            if (this.unlockFlags[0][i + offset] || !getEnabledFlags(offset / 8)[i]) {
                flag[i] = false;
            }
        }
        return flag;
    }

	private boolean[] trainMenuOptions() {
		return new boolean[] {true, unlockFlags[0][11], true};
	}

    private int countNeighbors2(int index2, int type) {
        // The grid is 9 cells wide, and anything from 63 up is the last row. The low 4 bits of
        // cellFlags3 hold the cell type.
        int ignoreId = index2 % 9;
        int same = 0;
        int total = 0;

        if (ignoreId == 0 || (cellFlags3[index2 - 1] & 0xf) == type) {
            total++;
            if (ignoreId != 0 && (cellFlags3[index2 - 1] & 0xf) == type) {
                same++;
            }
        }
        if (ignoreId == 8 || (cellFlags3[index2 + 1] & 0xf) == type) {
            total++;
            if (ignoreId != 8 && (cellFlags3[index2 + 1] & 0xf) == type) {
                same++;
            }
        }
        if (index2 < 9 || (cellFlags3[index2 - 9] & 0xf) == type) {
            total++;
            if (index2 >= 9 && (cellFlags3[index2 - 9] & 0xf) == type) {
                same++;
            }
        }
        if (index2 >= 63 || (cellFlags3[index2 + 9] & 0xf) == type) {
            total++;
            if (index2 < 63 && (cellFlags3[index2 + 9] & 0xf) == type) {
                same++;
            }
        }

        // Board edges count toward total as if they matched, but the result is 0 unless at least
        // one real neighbour matches. For example, cell 0 with only its right neighbour matching
        // gives left edge, right and top edge, so 3.
        return same > 0 ? total : 0;
    }

    /** True unless the item's type is 1 or 2. */
    private boolean canUse(int Index) {
        boolean access = false;
        Index = isSpecialItem(Index);
        if (Index != 1) {
            access = true;
        }
        if (Index == 2) {
            access = false;
        }
        return access;
    }

    private int isSpecialItem(int i) {
        // bits 4..7 of the cell flags hold the item kind
        int j = (this.cellFlags3[i] & 0xf0) >> 4;
        // Returns 1 only for kind 11 and 0 for every other kind.
        if(j == 11) {
             return 1;
        }else{return 0;}

    }

	private boolean canPlant(int ix, int y) {
		ix = isSpecialItem(ix);
		// Only results 1 and 2 block planting.
		return ix != 1 && ix != 2;
	}

	private void refreshTreeStock() {
		drawImage(0,34,240,206);
		drawBoard2(-1);
	}

   /**
    * Tends one field of unit unitId. The first pass finds the lowest age under 100 among cells
    * whose low nibble in cellFlags3 is the unit and whose bits 4–7 equal target (target -1 matches
    * any). The second pass works the first cell with that age that passes the checks. Returns the
    * growth added, or 0 when nothing was done.
    */
   private int careField(int unitId, int target, boolean useBudget, boolean skipPenalty) {
      int unitType = unitId;
      int targetType = target;
      boolean mode = useBudget;
      boolean flag = skipPenalty;
      // Unit 0 advances the turn by half of playerWait; every other unit uses rivalWait.
      int baseTime = unitType != 0 ? rivalWait : playerWait / 2;
      int bestAge = 99999;
      for (int i = 0; i < 72; i++) {
         int packed = cellFlags3[i];
         int areaType = packed & 0xF;
         if (targetType == -1 || targetType == (packed & 0xF0) >> 4) {
            int age = tileAges[i];
            if (age < 100 && areaType == unitType && age < bestAge) {
               bestAge = age;
            }
         }
      }
      int bestGrowth = 0;
      for (int i = 0; i < 72; i++) {
         int packed = cellFlags3[i];
         int areaType = packed & 0xF;
         int field = (packed & 0xF0) >> 4;
         if (targetType == -1 || targetType == field) {
            int age = tileAges[i];
            // Unless skipPenalty is set, a cell must also be under randomBelow2(30)+30, drawn
            // afresh per cell, and under age 20 when unlock flag 3 is off.
            if (age < 100 && bestAge == age
                  && (flag || age < randomBelow2(30) + 30)
                  && areaType == unitType
                  && (flag || unlockFlags[unitType][3] || tileAges[i] < 20)) {
               boolean planted = true;
               // With useBudget false, cost is 1,000,000 per work unit and is limited by the
               // budget: all funds with skipPenalty, else half. With useBudget true the charge is
               // a flat 100,000 and 20 stamina.
               if (!mode) {
                  long budget = flag ? funds[unitType] : funds[unitType] / 2L;
                  boolean advanced = unlockFlags[unitType][3];
                  long laborPrice = 22000000L;
                  int workUnits = 999;
                  // 成長量が上限を超えない最大の作業量まで減らす
                  if ((advanced ? 33000000L : 22000000L) * 999 / cellScale(i) >= 100L - tileAges[i]) {
                     for (; (unlockFlags[unitType][3] ? 33000000L : 22000000L) * workUnits / cellScale(i) >= 100L - tileAges[i]; workUnits--) {
                     }
                     workUnits++;
                  }
                  long units;
                  long cost;
                  // 予算内に収まるまで作業量を減らす
                  while (true) {
                     units = workUnits;
                     cost = 1000000L * units;
                     if (budget >= cost) {
                        break;
                     }
                     workUnits--;
                  }
                  // Needs at least one affordable unit and 3 stamina; on success the cost and 3
                  // stamina are deducted.
                  if (workUnits >= 1 && staminaLeft[unitType] >= 3) {
                     if (unlockFlags[unitType][3]) {
                        laborPrice = 33000000L;
                     }
                     bestGrowth = (int) (laborPrice * units / cellScale(i));
                     int current = tileAges[i];
                     if (bestGrowth >= 100 - current) {
                        bestGrowth = 100 - current;
                     }
                     // A result of 0 or less returns at once without trying later cells.
                     if (bestGrowth <= 0) {
                        return 0;
                     }
                     tileAges[i] = current + bestGrowth;
                     funds[unitType] -= cost;
                     staminaLeft[unitType] -= 3;
                  }
                  else {
                     planted = false;
                  }
               }
               else if (funds[unitType] >= 100000L && staminaLeft[unitType] >= 20) {
                  long treePrice = unlockFlags[unitType][3] ? 120000000L : 80000000L;
                  bestGrowth = (int) (treePrice / cellScale(i));
                  int current = tileAges[i];
                  if (bestGrowth >= 100 - current) {
                     bestGrowth = 100 - current;
                  }
                  // Growth of 10 or less skips this cell and tries the next. Example: 80,000,000 /
                  // 4,000,000 gives 20 for the flat 100,000.
                  if (bestGrowth <= 10) {
                     continue;
                  }
                  if (bestGrowth <= 0) {
                     return 0;
                  }
                  tileAges[i] = current + bestGrowth;
                  funds[unitType] -= 100000L;
                  staminaLeft[unitType] -= 20;
               }
               else {
                  planted = false;
               }
               if (planted) {
                  setPositionFromIndex(i);
                  colorIndex2[unitType] = i;
                  showBanner("\u8fb2\u5712\u3092\u624b\u5165\u308c\u4e2d\uff01");
                  refreshTreeStock();
                  drawCell(i, unitType);
                  drawStatusBar3(unitType);
                  // Unit 0 always advances time; other units only while autoSaveDisabled is false.
                  if (!autoSaveDisabled || unitType == 0) {
                     advanceTurn(baseTime);
                  }
                  return bestGrowth;
               }
            }
         }
      }
      return 0;
   }

   /**
    * Waits loops/15 steps of 15 ms, so 100 gives 6 steps (90 ms) and anything under 15 returns at
    * once.
    */
   private void waitFrames2(int loops) {
      int remaining = loops;
      remaining /= 15;
      while (remaining-- > 0) {
         sleepMs(15);
         if (dayPhase != 0) {
            if (dayPhase != 5) {
               boolean skip = (updateTouchCounter() & 64) != 0;
               if (skip) {
                  dayPhase = 5; showMessageAndRedraw(1, ""); fastMode2 = false; return;
               }
            }
         }
         if (fastMode2) {
            boolean skip2 = (updateTouchCounter() & 64) != 0;
            if (skip2) {
               dayPhase = 5; showMessageAndRedraw(1, ""); fastMode2 = false; return;
            }
         }
         if (!autoSaveDisabled) {
            boolean autoHit = (updateTouchCounter() & 128) != 0;
            if (autoHit) {
               autoSaveDisabled = true;
               while ((updateTouchCounter() & 128) != 0) {
                  sleepMs(15);
               }
               updateText(1, "");
               updateText(2, "");
               flushTopIcons();
               break;
            }
         }
      }
   }

   /**
    * An interrupt ends the sleep early and is ignored.
    */
   private void sleepMs(int ms) {
      try {
         Thread.sleep(ms);
      }
      catch (Exception e) {
      }
   }

	private void advanceDay(){

		dayPhase =1;
		autoSaveDisabled = false;
		updateText(1, "早送");
		updateText(2, "ｽｷｯﾌﾟ");
		flushTopIcons();
		// Per-player earnings for this day are gathered here and paid out at the end.
		for (int i = 0; i < 4; i++) {
			pendingEarnings[i] = 0;
		}
		flushing = true;
		dragging = true;

		// 在庫が400以上で畑に植えられている作物は値崩れを起こす
		boolean[] crashed = new boolean[40];
		for (int crop = 0; crop < 40; crop++) {
			crashed[crop] = false;
			if (buttonStates[crop] >= 400) {
				for (int j = 0; j < 72; j++) {
					int planted = (cellFlags3[j] & 0x0000ff00) >> 8;
					if (baseValues3[j] > 0 && planted == crop) {
						crashed[crop] = true;
						painter.beginFrame();
						drawImage(0, 0, 240, 240);
						refreshTreeStock();
						drawStatusBar3(-1);
						showBanner("値崩れ発生！");
						drawMessageBox3("市場ニュース速報です！ " + cropInfo2[planted][0]
								+ "は供給過多の為、値崩れを起こしています！", 200);
						drawLayer(2000);
						buttonStates[crop] -= 40;
						// Waits until bit 2 of the touch counter clears, so the news stays up
						// until the player lets go.
						while ((updateTouchCounter() & 2) != 0) {
							sleepMs(15);
						}
						break;
					}
				}
			}
		}

		int cnt = 0;
		for (int player = 0; player < 4; player++){
			refreshPlayerLand(player);
			int first = 1;
			for (int j = 0; j < 72; j ++) {

				// Cell word layout: low nibble is the owner, bits 4-7 index actionCounters, bits
				// 8-15 are the crop (40 means none), and bits 22-25 are modifiers.
				int tile = cellFlags3[j];
				int owner = tile & 0x0000000f;
				int crop = (tile & 0x0000ff00) >> 8;
				int kansei = (tile & 0x000000f0) >> 4;

				// A cell owned by someone else still runs the event checks below when its right,
				// lower and lower-right neighbours all belong to this player. In that case owner
				// ends up equal to player.
				if (owner != player) {
					// 右・下・右下のマスも同じプレイヤーの土地か
					if (j % 9 == 8 || j >= 63) {
						continue;
					}
					owner = cellFlags3[j + 1] & 0x0000000f;
					if (owner != player || (cellFlags3[j + 9] & 0x0000000f) != player
							|| (cellFlags3[j + 10] & 0x0000000f) != player) {
						continue;
					}
				} else {
					setPositionFromIndex(j);

					if (baseValues3[j] > 0) {
						// The harvest banner is shown at most once per player per day; first drops
						// to 0 after the first harvested cell.
						if (first != 0 && !autoSaveDisabled) {

							painter.beginFrame();
							drawImage( 0, 0, 240, 240);
							refreshTreeStock();
							drawStatusBar3(-1);
							showBanner(getPlayerName2(player) + "は農作物を収穫中です！");
							advanceTurn(alertDelay3);

						}

						if (!unlockFlags[player][1]) staminaLeft[player] -= unlockFlags[player][0] ? 3 : 6;

						long price = computePrice(j,true);
						long val1 = 0;
						// val1 is the sale percentage. Matching modifier bits add or subtract from
						// it, and bits 22 and 23 then halve or quarter it. Example: base 70, bit
						// 22 set gives 35, so a price of 200 yields 35 * 200 / 100 = 70.
						switch (actionCounters[kansei]) {
						case 3:
							if (!unlockFlags[owner][6]) {
								val1 = 55;
							} else {
								val1 = 85;
							}
							break;
						case 2:
							if (!unlockFlags[owner][6]) {
								val1 = 70;
							} else {
								val1 = 95;
							}
							break;
						case 1:
							if (!unlockFlags[owner][6]) {
								val1 = 50;
							} else {
								val1 = 80;
							}
							break;
						default:
							val1 = 100;
							break;
						}
						int fl = cellFlags3[j];

						if ((fl & 0x02000000) != 0) {
							if ((marketPrices[crop][1] & 0x20) != 0) {
								val1 += 20;

							}
						}

						if ((fl & 0x01000000) != 0) if ((marketPrices[crop][1] & 0x10) != 0) {
							val1 += 20;

						}

						if ((fl & 0x02000000) != 0) {
							if ((marketPrices[crop][1] & 0x10) != 0) {
								val1 -= 20;

							}
						}

						if ((fl & 0x01000000) != 0) {
							if ((marketPrices[crop][1] & 0x20) != 0) {
								val1 -= 20;

							}
						}

						if ((fl & 0x02000000) != 0) {
							if ((marketPrices[crop][1] & 0x40) != 0) {
								val1 -= 8;

							}
						}

						if ((fl & 0x01000000) != 0) {
							if ((marketPrices[crop][1] & 0x40) != 0) {
								val1 -= 8;

							}
						}
						if ((fl & 0x00400000) != 0) {
							val1 /= 2;

						}
						if ((fl & 0x00800000) != 0) {
							val1 /= 4;

						}
						long cost = val1 * price / 100;
						if (crashed[crop]) {
							cost /= 10;
						}
						pendingEarnings[owner] += cost;

						// The level squared, capped at 16. Level 3 gives 9, and level 4 or 5 gives
						// 16.
						int sont =  (cellLevel[j]*cellLevel[j] <= 16 ? cellLevel[j]*cellLevel[j] :16);

						int dist = 2;
						if (unlockFlags[owner][7]) dist = 4 ;

						// The row is countFlags2(crop) - 1 and the column is baseValues3[j] - 1,
						// so these must be in 1..4 and 1..5.
						int syu = sont * new int[][]{

						      {100, 85, 75, 65, 60},
						      {50, 47, 45, 43, 42},
						      {36, 35, 34, 33, 33},
						      {35, 35, 35, 35, 35}}[countFlags2(crop) - 1][baseValues3[j] - 1];

						int level = cellLevel[j];
						// Example with dist 2 and level 3: suuryou = 2 * 4 / 2 = 4. With sont 9
						// and syu 900, syuryou = 900 / 68 = 13, then 4 is added to make 17.
						int suuryou = dist * ((4 < level ? 4 : level) + 1) / 2;
						int syuryou = syu / (unlockFlags[owner][7] ? 50 : 68);

						if (1 > syuryou) syuryou = 1;
						syuryou += suuryou;
						if (level == 5) {
							syuryou += 10;
							syuryou -= 2 * countFlags2(crop);
						}

						cropCounts2[owner][crop] += syuryou;
						int re = syuryou;
						if (unlockFlags[owner][7] ) {
							// Market stock gains only 50/68 of the seeds when flag 7 is set, and a
							// tenth of that after a crash.
							re = re * 50 / 68;
						}
						if (crashed[crop]) {
							re /= 10;
						}
						buttonStates[crop] += re;
						setPositionFromIndex(j);
						if (!autoSaveDisabled) {
							showBanner(getPlayerName2(player) + "は農作物を収穫中です！(種" + syuryou +"個)");
							refreshTreeStock();
							highlightCell(j % 9, j / 9, owner);
							drawText2( formatNumber2(cost), j, Color.rgb(255, 255, 0));
							advanceTurn(alertDelay3);
						}

						baseValues3[j] = 0;
						cnt = 1;
						first = 0;
					}
				}

				// Single-element arrays act as out-parameters for the three scorers. A result of
				// 40 means no match.
				int[] cnt1 = new int[1];
				int[] cnt2 = new int[1];
				int[] cnt3 = new int[1];
				int rec = pairScore(j, cnt1);
				int rec1 = findRecipeResult(j, cnt2);
				int rec2 = scoreCell(j, cnt3, owner);
				if (rec != 40 || rec1 != 40 || rec2 != 40) {
					if (first != 0 && !autoSaveDisabled) {
						painter.beginFrame();
						drawImage(0, 0, 240, 240);
						refreshTreeStock();
						drawStatusBar3(-1);
						showBanner(getPlayerName2(player) + "は農作物を収穫中です！");
						advanceTurn(alertDelay3);
					}
				}

				if (rec != 40) {
					eventAges[j] += cnt1[0];

					// The threshold is 9 * 14 = 126 or 12 * 14 = 168. Subtracting 84 keeps the
					// excess, so 170 leaves 86 toward the next time.
					if (eventAges[j] >= (unlockFlags[owner][8] ? 9 : 12) * 14) {
						eventAges[j] -= 84;
						cropCounts2[owner][rec] += randomBelow2(5) + 3;

						if (player == 0) {
							achieved[rec] = true;
							cropNew[rec] = true;
							if (!autoSaveDisabled && !fastMode2) {
								drawImage(0, 0, 240, 240);
								refreshTreeStock();
								drawStatusBar3(-1);
								highlightCell(j % 9, j / 9, owner);
								drawText2("新種：" + cropInfo2[rec][0] + "誕生！", j, Color.rgb(170, 255, 255));
								drawLayer(1500);
							}
						}
					}

				}
				else eventAges[j] = 0;
				if (rec1 != 40) {

					bonusLevels[j] += cnt2[0];
					if (bonusLevels[j] >= (unlockFlags[owner][8] ? 9 : 12) * 14) {
						bonusLevels[j] -= 84;
						cropCounts2[owner][rec1] += randomBelow2(5) + 3;

						if (player == 0) {
							achieved[rec1] = true;
							cropNew[rec1] = true;
							if (!autoSaveDisabled && !fastMode2) {
								drawImage(0, 0, 240, 240);
								refreshTreeStock();
								drawStatusBar3(-1);
								highlightCell(j % 9, j / 9, owner);
								drawText2("新種：" + cropInfo2[rec1][0] + "誕生！", j, Color.rgb(170, 255, 255));
								drawLayer(1500);
							}
						}
					}

				} else bonusLevels[j] = 0;
				if (rec2 != 40) {
					eventTimers[j] += cnt3[0];
					// This counter uses 15 in place of 14: the threshold is 135 or 180 and the
					// step is 90.
					if (eventTimers[j] >= (unlockFlags[owner][8] ? 9 : 12) * 15) {
						eventTimers[j] -= 90;
						cropCounts2[owner][rec2] += randomBelow2(5) + 3;

						if (player == 0) {
							achieved[rec2] = true;
							cropNew[rec2] = true;
							if (!autoSaveDisabled && !fastMode2) {
								drawImage(0, 0, 240, 240);
								refreshTreeStock();
								drawStatusBar3(-1);
								highlightCell(j % 9, j / 9, owner);
								drawText2("新種：" + cropInfo2[rec2][0] + "誕生！", j, Color.rgb(170, 255, 255));
								drawLayer(1500);
							}
						}
					}
				} else eventTimers[j] = 0;


			}
		}


		// Daily market stock decay, clamped to 0..1200. Example: marketPrices[i][2] = 10 removes
		// (7 + 18) * 5 + 7 = 132.
		for (int i1 = 0; i1 < 40; i1 ++) {
			buttonStates[i1] -=  (marketPrices[i1][2] * 73/ 100 + 18) * 5 + 7;
			buttonStates[i1] = (buttonStates[i1] < 1200 ? buttonStates[i1] : 1200);
			buttonStates[i1] = (buttonStates[i1] > 0 ? buttonStates[i1] : 0);
		}

		flushing = false;
		dragging = false;
		clampHarvestCounts();

		dayPhase = 0;


		// In fast mode, the day's earnings go straight into funds, but only if something was
		// harvested. Otherwise they stay in pendingEarnings.
		if (fastMode2) {
			if (cnt != 0) {
			for (int i = 0; i < 4; i ++) {
				funds[i] +=  pendingEarnings[i];
				pendingEarnings[i] = 0;
			}
			}

			return;
		}
		if (cnt != 0) {
			showBanner("農作物を収穫中です！");
			refreshTreeStock();
			advanceTurn(alertDelay3);
			screenState3 = 145;
			harvestPending = false;
		} else {
			updateGame();
		}

		painter.endFrame();

	}

	private void touchTile(int cellIndex) {
		// The board is 9 columns wide, so the index splits into column and row.
		scrollToCell(cellIndex % 9, cellIndex / 9);
	}

  private void runBattle() {
    updateText(1, "早送");
    updateText(2, "ｽｷｯﾌﾟ");
    flushTopIcons();

    painter.beginFrame();
    drawImage(0, 0, 240, 240);
    resetStage();
    clampHarvestCounts();
    // A cell keeps its baseValues3 only if the mask in marketPrices[kind][1] shares a bit with
    // getCategoryValue(). Pests and fruit below act only on cells with a value above zero.
    for (int d = 0; d < 72; d++) {
      int dN = (cellFlags3[d] & 0xFF00) >> 8;
      if ((marketPrices[dN][1] & getCategoryValue()) == 0) {
        baseValues3[d] = 0;
      }
    }

    refreshTreeStock();
    drawStatusBar3(-1);
    advanceTurn(100);
    computePieceKinds();
    if (damageEvent) {
      showBanner("災害が発生しています！");
      advanceTurn(1000);
      damageShown = true;
      boolean[] done = new boolean[12];
      for (int n1 = 0; n1 < 12; n1++) {
        done[n1] = false;
      }
      // The region nibble indexes a 12-entry array, so region values must stay below 12. A region
      // is marked done at its first cell even when no banner is shown, so each region is announced
      // at most once.
      for (int d = 0; d < 72; d++) {
        int dN1 = (cellFlags3[d] & 0xF0) >> 4;
        if (!done[dN1] && actionCounters[dN1] != 0 && !autoSaveDisabled) {
          setCursorCell(d);
          showBanner(regionNames2[stageIndex2][dN1][0] + "："
              + disasterNotices[actionCounters[dN1]]);
          refreshTreeStock();
          advanceTurn(500);
        }
        done[dN1] = true;
      }
      refreshTreeStock();
    }
    dayPhase = 1;
    showMessageAndRedraw(1, "早送");
    // One pass per owner 0 to 3. Each phase acts only on cells whose owner nibble equals the pass
    // number.
    for (int pass = 0; pass < 4; pass++) {
      dragging = true;
      dayRunning = true;
      damageShown = false;
      attackActive = false;
      refreshPlayerLand(pass);
      boolean fst = true;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        int dIil = tileStages[d];
        int dIil2 = (cellFlags3[d] & 0xFF00) >> 8;
        if (pass == dBiu) {
          // Watering costs 2 stamina per cell unless owner flag 2 is set. The cost applies even
          // when autoSaveDisabled suppresses the animation.
          if (dIil2 != 40 && !unlockFlags[dBiu][2]) {
            if (!autoSaveDisabled) {
              setPositionFromIndex(d);
              showBanner(getPlayerName2(pass)
                  + "は水やり中です…");
              refreshTreeStock();
              drawWaterEffect(d % 9, d / 9, dBiu);
              // The first animated cell of each phase waits a full extra alertDelay3. Later cells
              // wait only the fraction.
              advanceTurn(alertDelay3 / 2 + (fst ? alertDelay3 : 0));
            }
            staminaLeft[dBiu] -= 2;
            fst = false;
          }
        }
      }
      dayRunning = false;
      refreshPlayerLand(pass);
      fst = true;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        int dN2 = (cellFlags3[d] & 0xFF00) >> 8;
        int dIil = tileStages[d];
        if (pass == dBiu) {
          // Each cell counts up to 5 passes in which it and its right neighbour share field kind
          // and owner and both sit at level 5. The column check stops the rightmost cell of a row
          // (d % 9 == 8) from pairing with the first cell of the next row.
          if (ageFlags[d] < 5) {
            if (d % 9 != 8) {
              if (dN2 == ((cellFlags3[d + 1] & 0xFF00) >> 8)) {
                if (dBiu == (cellFlags3[d + 1] & 0x0F)) {
                  if (cellLevel[d] == 5 && cellLevel[d + 1] == 5) {
                    ageFlags[d]++;
                  }
                }
              }
            }
          }
          // Same as the horizontal count but with the cell below (d + 9). Cells 63 to 71 form the
          // bottom row and have none.
          if (ageFlags2[d] < 5) {
            if (d < 63) {
              if (dN2 == ((cellFlags3[d + 9] & 0xFF00) >> 8)) {
                if (dBiu == (cellFlags3[d + 9] & 0x0F)) {
                  if (cellLevel[d] == 5 && cellLevel[d + 9] == 5) {
                    ageFlags2[d]++;
                  }
                }
              }
            }
          }

          if (dN2 != 40) {
            if (dIil < 3) {
              // A sprout below stage 3 advances when any one of three conditions holds, so
              // category value 2 alone is enough.
              if (getCropFlags(d)[getHour12()]
                  || isFlagScreen()
                  || getCategoryValue() == 2) {
                tileStages[d]++;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("芽が変化しています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 4 + (fst ? alertDelay3 : 0));
                }

                fst = false;
              }
            } else {
              // A stage-3 cell can drop back one stage, but only when all four conditions hold
              // together.
              if (getCropFlags(d)[getHour12()]
                  && (dIil == 3)
                  && getCategoryValue() == 8 && isFlagScreen()) {
                tileStages[d]--;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("芽が変化しています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 4 + (fst ? alertDelay3 : 0));
                }

                fst = false;
              }
            }
          }
        }
      }
      refreshPlayerLand(pass);
      fst = true;
      boolean d5 = false;
      int nG1 = 0;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        int dIil = tileStages[d];
        if (pass == dBiu) {
          if ((cellFlags3[d] & 0xFF00) >> 8 != 40) {
            setPositionFromIndex(d);
            if (getCropFlags(d)[getHour12()]) {
              if (dIil == 3) {
                // A ripe cell's value becomes its level, which is what makes it eligible for pest
                // rolls.
                baseValues3[d] = cellLevel[d];
                // Cells after the first show a banner only on every fifth fruiting cell unless
                // dayPhase is 1.
                if (!autoSaveDisabled
                    && (dayPhase == 1 || nG1 % 5 == 0)) {
                  setPositionFromIndex(d);
                  showBanner("実が育っています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 6 + (fst ? alertDelay3 : 0));
                }
                nG1++;
                fst = false;
                d5 = true;
              }
            }
          }
        }
      }
      attackActive = true;
      boolean gflag = true;
      // Large pests are rolled before small pests, so a cell hit by large pests this pass is
      // skipped by the small-pest loop. The chance argument falls with tileAges: age 50 gives 33 -
      // 10 = 23.
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        if (pass == dBiu) {
          if (baseValues3[d] > 0) {
            if (rollChance(33 - tileAges[d] / 5)) {
              if (unlockFlags[dBiu][5] && rollChance(85)) {
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("ロボットが大型害獣の被害を防ぎました！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                }
              }
              else {
                // Pest bits are only ever set in this method, never cleared.
                cellFlags3[d] |= 0x800000;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("大型害獣の被害に合っています！");
                  refreshTreeStock();
                  advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                }
              }
              gflag = false;
            }
          }
        }
      }

      gflag = true;
      for (int d = 0; d < 72; d++) {
        int dBiu = cellFlags3[d] & 0x0F;
        if (pass == dBiu) {
          if (baseValues3[d] > 0) {
            if ((cellFlags3[d] & 0x800000) == 0) {
              // Age 40 gives 40 - 10 = 30. Owner flag 4 lets a robot block small pests with a
              // second roll of 85, as flag 5 does for large pests.
              if (rollChance(40 - tileAges[d] / 4)) {
                if (unlockFlags[dBiu][4] && rollChance(85)) {
                  if (!autoSaveDisabled) {
                    setPositionFromIndex(d);
                    showBanner("ロボットが小型害虫の被害を防ぎました！");
                    refreshTreeStock();
                    advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                  }
                }
                else {
                  cellFlags3[d] |= 0x400000;
                  if (!autoSaveDisabled) {
                    setPositionFromIndex(d);
                    showBanner("農作物に小型害虫が発生しています！");
                    refreshTreeStock();
                    advanceTurn(alertDelay3 / 2 + (gflag ? alertDelay3 : 0));
                  }
                }
                gflag = false;
              }
            }
          }
        }
      }
      attackActive = false;
      // Merges are checked only in a pass where at least one cell bore fruit.
      if (d5) {
        int nx1 = cursorCol2;
        int ny1 = cursorRow;
        int godnar = 0;
        fst = true;
        for (int d = 0; d < 72; d++) {
          int dBiu = cellFlags3[d] & 0x0F;
          int dN2 = (cellFlags3[d] & 0xFF00) >> 8;
          int dIil = tileStages[d];
          if (pass == dBiu) {
            if (dN2 != 40) {
              if (getCropFlags(d)[getHour12()] && dIil == 3) {
                // Once a pair count reaches 5, the merge animation plays again on every later pass
                // while the cell stays at stage 3 with its hour flag set, because the counts are
                // never reset here.
                if (ageFlags[d] >= 5) {
                  if (!autoSaveDisabled) {
                    touchTile(d);
                    showBanner("農作物が合体中です！");
                    if (!debugFlag) {
                      // The tree stock is redrawn only when touchTile moved the cursor, and never
                      // while debugFlag is set.
                      if (nx1 != cursorCol2 || ny1 != cursorRow) {
                        refreshTreeStock();
                        nx1 = cursorCol2;
                        ny1 = cursorRow;
                      }
                    }
                    drawTooltip3("合体！", d, Color.rgb(255, 170, 170), 8, 10);
                    if (dayPhase == 1 || godnar % 5 == 0) {
                      advanceTurn(alertDelay3 / 6 + (fst ? alertDelay3 : 0));
                    }
                  }
                  godnar++;
                  fst = false;
                }
                if (ageFlags2[d] >= 5) {
                  if (!autoSaveDisabled) {
                    touchTile(d);
                    showBanner("農作物が合体中です！");
                    if (!debugFlag) {
                      if (nx1 != cursorCol2 || ny1 != cursorRow) {
                        refreshTreeStock();
                        nx1 = cursorCol2;
                        ny1 = cursorRow;
                      }
                    }
                    drawTooltip3("合体！", d, Color.rgb(255, 170, 170), 0, 26);
                    if (dayPhase == 1 || godnar % 5 == 0) {
                      advanceTurn(alertDelay3 / 6 + (fst ? alertDelay3 : 0));
                    }
                  }
                  godnar++;
                  fst = false;
                }
              }
            }
          }
        }
      }
      dragging = false;
      damageShown = false;
    }
    showMessageAndRedraw(2, "");
    refreshPlayerLand(0);
    painter.endFrame();
    dayPhase = 0;
    refreshScreen(0);
    refreshPlayerLand(0);
  }

    private void computePieceKinds() {
        damageEvent = false;
        for (int i = 0; i < 12; i++) {
            int[] base = {0, 3, 1, 0};
            int maxIdx = 3;
            // This local flags is the cell's row in regionStats, not the field of the same name.
            // Entry 0 is the roll chance, and entry 1 equal to 1 adds kind 2 to the pool.
            int[] flags = regionStats[stageIndex2][i];
            if (flags[1] == 1) {
                base[3] = 2;
                maxIdx = 4;
            }
            if (flags[0] > 0 && rollChance(flags[0])) {
                int tries = 0;
                while (true) {
                    // Picks are redrawn until they fit the category: 0 is always rejected, 1 needs
                    // category 2 or 4, 2 needs category 8, and 3 is refused in category 8.
                    actionCounters[i] = base[randomBelow2(maxIdx)];
                    boolean fail = actionCounters[i] == 2 && getCategoryValue() != 8;
                    if (actionCounters[i] == 3 && getCategoryValue() == 8) {
                        fail = true;
                    }
                    if (actionCounters[i] == 1 && getCategoryValue() != 2
                            && getCategoryValue() != 4) {
                        fail = true;
                    }
                    if (actionCounters[i] == 0) {
                        fail = true;
                    }
                    // The retry check runs before the success check, so even a valid pick on the
                    // twelfth draw is replaced by 0. A cell that loses its chance roll keeps
                    // whatever actionCounters held before.
                    if (tries++ > 10) {
                        actionCounters[i] = 0;
                        break;
                    }
                    if (!fail) {
                        damageEvent = true;
                    }
                    if (!fail) {
                        break;
                    }
                }
            }
        }
    }

    private boolean containsAllReady(int[] pool, int[] wanted, int[] levels, int[] owners, int owner) {
        for (int i = 0; i < 3; i++) {
            int j;
            // A match also needs a level of at least 3 and the same owner at that pool position.
            for (j = 0; j < 4 && (wanted[i] != pool[j] || levels[j] < 3 || owner != owners[j]); j++) {}
            if (j == 4) {
                return false;
            }
        }
        return true;
    }

    private int getCategoryValue() {
        // Hours are grouped in threes, each group giving one bit: 12, 1 and 2 give 8; 3–5 give 1;
        // 6–8 give 2; and 9–11 give 4. Any other value gives 0.
        switch (getHour12()) {
            case 1:
            case 2:
            case 12:
                return 8;
            case 3:
            case 4:
            case 5:
                return 1;
            case 6:
            case 7:
            case 8:
                return 2;
            case 9:
            case 10:
            case 11:
                return 4;
            default:
                return 0;
        }
    }

	private boolean isFlagScreen() {
		// Only hours 4, 7 and 10 count as flag screens.
		int hour = getHour12();
		return hour == 4 || hour == 7 || hour == 10;
	}

	private void showBanner(String text) {
		drawImage(0, 21, 240, 14);
		drawBannerText(text, 22);
	}

	private boolean rollChance(int value){
		return (randomBelow2(100) < value);
	}

	// Keeps the given cell inside the visible window.
	private void scrollToCell(int x, int y) {
		// The window covers 6 columns (0..5) and 5 rows (0..4). For x = 9 and fieldScrollX = 2, the
		// offset 7 exceeds 5, so fieldScrollX becomes 4.
		if (x - fieldScrollX > 5) {
			fieldScrollX = x - 5;
		}
		if (x - fieldScrollX < 0) {
			fieldScrollX = x;
		}
		if (y - fieldScrollY > 4) {
			fieldScrollY = y - 4;
		}
		if (y - fieldScrollY < 0) {
			fieldScrollY = y;
		}
	}

    /**
     * Caps all 4 × 40 counts at 999; smaller values, including negatives, are kept as they are.
     */
    private void clampHarvestCounts() {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 5 * 8; c++) {
                cropCounts2[r][c] = (cropCounts2[r][c] < 999) ? cropCounts2[r][c] : 999;
            }
        }
    }

    /**
     * Compares bits 8 to 15 of each of the 72 entries against level.
     */
    private int countCellLevel(int level) {
        int n = 0;
        for (int i = 0; i < 72; i++) {
            if (((cellFlags3[i] & 0xFF00) >> 8) == level) n++;
        }
        return n;
    }

	private void advanceTurn(int basedelay) {
		if (fastMode2) {
			dayPhase = 5;
			showMessageAndRedraw(1, "\u89e3\u9664");
		}
		painter.beginFrame();
		// dayPhase divides the base delay, so fast mode with dayPhase 5 cuts 300 to 60. A phase of
		// 0 keeps the full delay instead of dividing by zero.
		waitFrames2(dayPhase != 0 ? (basedelay / dayPhase) : basedelay);
		painter.endFrame();
	}

	/** 施設の維持費を計算する
	 */
	private long landValue(int cell) {
		// Cells whose low nibble is 5 have no upkeep. drawUnitIcons skips type 5 cells the same
		// way.
		if ((cellFlags3[cell] & 0xf) == 5) {
			return 0;
		}

		// 維持費
		long mcost = cellCosts[stageIndex2][cell][1] ;

		// The nibble test gives 1.5 times the upkeep, rounded down by integer division: 101
		// becomes 151.
		if(checkUnlock( cellFlags3[cell] &     15, (cellFlags3[cell] &    240)>>4))
			mcost = mcost*3/2;

		// For each of flags 1 to 12 that is set, the price is added once. Index 0 is never
		// counted, and a cell whose bits 8 to 15 equal 40 pays no such extra.
		if(((cellFlags3[cell] & 0xff00) >> 8) != 40) {
			long tmpcost=computePrice(cell,false);
			for(int i=1;i<=12;i++) {
				if(getCropFlags(cell)[i])
					mcost += tmpcost;
			}
		}
		return ( mcost );
	}

    private void plantTree(int areaIndex) {
        // Same flow as plantCrop, but over the 72-cell grid and 40 seeds, paid from staminaLeft.
        // Here 40 in bits 8-15 marks an empty cell.
        if (this.staminaLeft[areaIndex] < 3) {
            return;
        }
        int seedType0 = this.resolveDefault(areaIndex);

        for (int position = 0; position < 72; position++) {
            // bits 0-3 hold the owning area, bits 8-15 the planted seed (40: none)
            int cellData = this.cellFlags3[position];
            int data;
            if ((cellData & 0xf) != areaIndex ||
                    (cellData & 0xf) != areaIndex ||
                   (cellData & 0xff00) >> 8 != 40) {
                continue;
            }

            int[] usableSeeds = new int[40];
            int found = 0;
            for (int i = 0; i < 40; i++) {
                if (this.cropCounts2[areaIndex][i] > 0 &&
                        this.canPlant(position, i)) {
                    usableSeeds[found] = i;
                    found++;
                }
            }
            if (found == 0) {
                return;
            }
            // this first draw is discarded but still advances the random sequence
            int areaType =
					usableSeeds[
							this.randomBelow3(
									found)];
            int count = 0;
            int seedType;
            do {
                seedType =
						usableSeeds[this.randomBelow3(found)];
                cellData = this.cellFlags3[position];
                data = (0x2000000 & cellData) != 0 &&
                        (marketPrices[seedType][1] & 0x10) != 0 || (cellData &
                        0x1000000) != 0 &&
                        (marketPrices[seedType][1] & 0x20) != 0 ? 1 : 0;
                // Besides the flag test, a seed is redrawn when its buttonStates entry is positive
                // or countCellLevel returns 3 or more for it.
                if ((this.buttonStates[seedType] > 0) ||
                        (this.countCellLevel(seedType) >= 3)) {
                    data = 1;
                }
                if (found == 1) {
                    data = 0;
                }
                count++;
                if (count > 50) {
                    data = 0;
                }
            }
            while (data != 0);

            // As in plantCrop, a fixed seed with no stock aborts the planting after the draws have
            // run.
            if (seedType0 != -1) {
                if (this.cropCounts2[areaIndex][seedType0] == 0) {
                    return;
                }
            }
            else {
                seedType0 = seedType;
            }

            this.setPositionFromIndex(
                    position);
            this.colorIndex2[areaIndex] = position;
            this.cropCounts2[areaIndex][seedType0]--;
            this.staminaLeft[areaIndex] -= 3;

            this.tileStages[position] = 
                    1;
            this.cellLevel[position] = 
                    1;
            // Only bits 8-15 change; the area and flag bits are kept.
            this.cellFlags3[position] = 
                    (this.cellFlags3[position] &
                    ~0xff00) |
                    (seedType0 << 8);

            this.showBanner(
                    this.cropInfo2[seedType0][
                            0] +
									"の種を蒔きました！");
            this.refreshTreeStock();
            this.drawCell(position, areaIndex);
            this.drawStatusBar3(areaIndex);
            // The turn advance with alertDelay2 runs only while autoSaveDisabled is false.
            if (!this.autoSaveDisabled) {
                this.advanceTurn(
                        this.alertDelay2);
            }

            break;
        }
    }

	/** Checks the 2x2 block whose top-left cell is index on the 9-column field; 40 means no match. */
	private int scoreCell(int index, int[] score, int player) {
		score[0] = 0;
		// Skips the rightmost column (index % 9 == 8) and the last row, so right, below and
		// belowRight always stay inside the field. The largest top-left index that passes is 61,
		// whose belowRight cell is 71.
		if (index % 9 != 8 && index < 63) {
			int[] owners = new int[4];
			int[] kinds = new int[4];
			int right = index + 1;
			int below = index + 9;
			int belowRight = index + 10;
			int topLeftState = cellFlags3[index];
			int topRightState = cellFlags3[right];
			int bottomLeftState = cellFlags3[below];
			int bottomRightState = cellFlags3[belowRight];
			kinds[0] = (topLeftState & 0xff00) >> 8;
			kinds[1] = (topRightState & 0xff00) >> 8;
			kinds[2] = (bottomLeftState & 0xff00) >> 8;
			kinds[3] = (0xff00 & bottomRightState) >> 8;
			int topLeftLevel = cellLevel[index];
			int topRightLevel = cellLevel[right];
			int bottomLeftLevel = cellLevel[below];
			int bottomRightLevel = cellLevel[belowRight];
			int[] levels = {topLeftLevel, topRightLevel, bottomLeftLevel, bottomRightLevel};
			owners[0] = topLeftState & 0xf;
			owners[1] = topRightState & 0xf;
			owners[2] = bottomLeftState & 0xf;
			owners[3] = bottomRightState & 0xf;
			// Without unlock 8, a block with two or more cells below level 4 never scores. For
			// example, levels 3,3,5,6 return 40.
			if (!unlockFlags[player][8]) {
				int lowCount = 0;
				if (topLeftLevel < 4) {
					lowCount++;
				}
				if (topRightLevel < 4) {
					lowCount++;
				}
				if (bottomLeftLevel < 4) {
					lowCount++;
				}
				if (bottomRightLevel < 4) {
					lowCount++;
				}
				if (lowCount >= 2) {
					return 40;
				}
			}
			// The score is twice the sum of the four levels. For example, levels 4,5,4,6 give 38.
			score[0] = topLeftLevel * 2 + cellLevel[right] * 2 + cellLevel[below] * 2 + cellLevel[belowRight] * 2;
			for (int pattern = 0; pattern < comboPatterns.length; pattern++) {
				if (containsAllReady(kinds, comboPatterns[pattern], levels, owners, player)) {
					return comboPatterns[pattern][3];
				}
			}
			return 40;
		}
		return 40;
	}

	// 右隣の区画との組み合わせを調べる（該当なしは40）
	private int pairScore(int plot, int[] product) {
		// This is cleared first so every early return leaves 0 in it.
		product[0] = 0;
		if (plot % 9 == 8) {
			return 40;
		}
		int[] cellFlags3 = this.cellFlags3;
		int cell = cellFlags3[plot];
		int crop = (cell & 0xff00) >> 8;
		int right = plot + 1;
		int rightCell = cellFlags3[right];
		int rightCrop = (rightCell & 0xff00) >> 8;
		int owner = cell & 0xf;
		// The crop is in bits 8-15 and the owner in bits 0-3. Both cellFlags3 need a crop other than 40
		// and the same owner, and owner 5 never forms a combination.
		if (crop != 40 && rightCrop != 40 && owner != 5 && owner == (rightCell & 0xf)) {
			int[] levels = this.cellLevel;
			// The minimum level drops from 4 to 3 when the owner's flag 8 is set.
			int minLevel = unlockFlags[owner][8] ? 3 : 4;
			if (levels[plot] < minLevel || levels[right] < minLevel) {
				return 40;
			}
			// This is filled before the table lookup, so it can be nonzero even when no
			// combination matches and 40 is returned. For example, levels 4 and 5 give 20.
			product[0] = levels[plot] * levels[right];
			for (int[] combo : cropPairs) {
				// The match ignores order, so a crop pair is found whichever plot holds which
				// crop.
				if (crop == combo[0] && rightCrop == combo[1] || rightCrop == combo[0] && crop == combo[1]) {
					return combo[2];
				}
			}
			return 40;
		}
		return 40;
	}
}
