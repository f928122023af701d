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
import java.io.DataOutputStream;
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
    private int[] cellData;
    private int[] cellAge2;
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
    private static final int MAP_TOTAL = 56;
    private boolean action;
    private int[] actionCounts;
    private int[] actionPoints;
    private int[] actionPointsMax;
    private boolean actionTaken;
    Sprite activeField;
    private boolean activeFlag;
    private int activeMask;
    public int activeSlot2;
    private int adInterCnt;
    private long adInterTimePrev;
    private int adjustX;
    private int adjustY;
    private int alertDelay;
    private boolean alive;
    private boolean allCollected;
    private boolean allCpusBankrupt;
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
    private int[] attackRange;
    private String[] autoModeMenu;
    private boolean autoPlay;
    private boolean autoPlay2;
    private boolean autoRotate;
    private boolean autoSave2;
    private String[] autoSaveLabels;
    private boolean autoSaveOption;
    private boolean backConsumed;
    private boolean backHeld;
    private boolean backHidden;
    Sprite background;
    Sprite background1;
    Sprite background3;
    private int backgroundColor;
    private long[] balance;
    private int bankruptPlayer;
    private int bannerHeight;
    private int baseHeight;
    private Sprite baseImage;
    private int baseMargin;
    private int baseMode;
    private int baseOffset;
    private int baseScale;
    private int[] baseValues2;
    Sprite battaImage;
    private boolean battleMode;
    Sprite bearImage;
    private boolean belowTarget;
    private int bestScore2;
    Sprite bgImage;
    Sprite[] bgSprites;
    private int bombCount;
    private int bonusB;
    private boolean bonusFlag;
    private int borderWidth;
    private int[] bufferB;
    private int[] bufferC;
    Sprite[] buildingSprites;
    Sprite[] bullets;
    Sprite bushSprite;
    private boolean busy2;
    private int busy5;
    Sprite[] buttonImages;
    Sprite[] buttonSprites;
    Sprite[] buttonSprites2;
    Sprite[] buttonSprites3;
    private int buyLimit;
    Sprite buyPlot;
    private boolean canMove;
    private int[] cellAge3;
    private boolean[] cellBlocked;
    private int[] cellCount2;
    private int[] cellExtra;
    private int[] cellFlags2;
    private int[][] cellIndices;
    private int[] cellLayer;
    private int[] cellOwner;
    Sprite cellSprite;
    Sprite[] cellSprites;
    private int[] cellTile;
    private int[] cellTypes2;
    Sprite centerSprite;
    private int challengeScore;
    Sprite charImage;
    private boolean checkCount;
    Sprite chickenSprite;
    Sprite[] cityBadges;
    Sprite[] cityItems;
    private boolean commEnabled;
    private boolean confirmPending;
    Sprite cowSprite;
    private int[] cropAge;
    private String[][] cropInfo3;
    private String[][] cropNames;
    private long cropPrice;
    private int[] cropSlots;
    Sprite[] cropSprites;
    private int[] cropStages;
    private int cropsPlanted;
    private int[] currentCounts;
    private String[] currentMenu;
    private int currentState;
    private int cursorCell;
    private int cursorIndex3;
    private int cursorPos;
    private int cursorSpeed;
    private int cursorX6;
    private int cursorY3;
    private int[] curvePointsA;
    private int[] curvePointsB;
    private boolean debugEnabled;
    public static boolean debugMode;
    private int delayA;
    private int detailIndex;
    private String[] dialogTexts;
    private int difficulty2;
    private boolean dimmed;
    private boolean dirty2;
    private boolean dirty7;
    private boolean dirtyFlag;
    private float displayHeight;
    private float displayWidth;
    private boolean[] doneFlags;
    private Sprite downImage;
    private float drawScale;
    Sprite[] effectSprites;
    private Sprite enterImage;
    private int eventId;
    Sprite[] eventImages;
    private int fadeAlpha;
    private boolean fastMode;
    Sprite fenceSprite;
    Sprite[] fieldBaseImages;
    private long[] fieldTimeout;
    private float findStockTree;
    private boolean finished2;
    private boolean fireHeld;
    private boolean fixedButtonLayout;
    private boolean flagI;
    public int flags;
    private int flavorIndex;
    Sprite fontBold;
    Sprite fontLarge;
    Sprite fontMono;
    private int frameCounter2;
    private boolean frameFlag;
    private int frameIndex;
    Sprite frameSprite;
    private boolean fromOptions;
    private boolean gameActive;
    private Thread gameThread;
    Sprite gateSprite;
    Sprite[] gattaiImages;
    private int giftIndex;
    String[][] giftNames;
    private long goldAmount;
    Sprite graphPanel;
    private int[][] grid;
    Sprite hMushiSprite;
    Sprite hSprinSprite;
    private boolean hasEvent;
    private boolean hasLoad;
    private int hasRewardFlag;
    private boolean hasSave;
    Sprite hideriImage;
    private boolean hintOption;
    private GestureHandler hitZone;
    private int[] homeCols;
    private int[] homeRows;
    Sprite houseSprite;
    private int[] iconIndex;
    private boolean iconsDirty;
    Sprite imoImage;
    private int[] indexHistory;
    private boolean isConnected;
    private int isDead;
    private boolean isDead1;
    private boolean[] isDoneFlags;
    private boolean isFinished;
    private boolean isOverlayOpen;
    private boolean isPaused2;
    Sprite[] itemImages;
    private String[] itemNames2;
    Sprite[] itemSprites;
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
    private int[] landCare;
    private int[] landDays;
    Sprite landNImage;
    Sprite landSImage;
    private boolean landStolen;
    private int[] landValue;
    private boolean largeButtonLayout;
    private int lastDay;
    private int[] lastLand;
    private long lastTouchTime;
    private int lastX;
    private Sprite leftImage;
    private long levelUpCost;
    private int levelUpSeeds;
    private boolean libre;
    Sprite lineSprite;
    private int listIndex;
    private int listOffset;
    private boolean loaded;
    private float logicalHeight;
    private int logicalWidth;
    private String[] mainMenuItems;
    private String[][] mapInfo;
    Sprite[] meImages;
    Sprite menuArrowImage;
    private int menuCursor;
    private int menuIndex;
    private String menuText;
    private int messageWait;
    private Sprite miniGamesImage;
    private String[] modeNames;
    private int moneyTotal;
    private boolean needsRedraw;
    private int netStatus;
    private int offsetX2;
    private int offsetY2;
    public int optionFlags;
    public int orientation;
    private boolean[] ownedFlags;
    private boolean[][] ownedItems;
    private int[] ownerIds;
    Sprite oyukiImage;
    private int pageIndex3;
    private int panelX;
    private int panelY;
    private boolean partialRedraw;
    private boolean pathBlocked;
    private boolean paused3;
    private boolean paused5;
    private int playModeCursor;
    private int prevCursor;
    private int prevScrollX;
    private int prevScrollY;
    private int[][][] priceTable;
    Sprite[] raikyakuImages;
    Random random;
    private boolean randomMode;
    private int randomSalt;
    private int rankSlot;
    private boolean rankingMode;
    private int regionMode;
    private String[][][] regionNames;
    private boolean registerMode;
    private boolean registered;
    private int registrantCount;
    public static Painter renderer;
    private int returnState;
    private boolean richMode;
    Sprite rightArrowImage;
    private Sprite rightImage;
    Sprite saruImage;
    private float scale;
    private float scaleFactor;
    private Sprite screenSprite;
    private int screenState2;
    private int screenState3;
    private boolean scrolling;
    private int[][] seedData;
    private boolean seedView;
    Sprite serifuImage;
    private boolean showBorder;
    private boolean skipWait;
    private boolean[] slotActive;
    Sprite[] slotImages;
    Sprite slotMassImage;
    private boolean soundOn;
    private boolean soundOption;
    SoundPlayer soundPlayer;
    private Sprite splashSprite;
    private int startPositionCursor;
    private String[] startPositionItems;
    private long startTime;
    private long startTime3;
    private int stepCounter;
    private int[][] stockCounts;
    private int subMenuCursor;
    SoundPlayer subMusic;
    private int subPage;
    private int subState;
    private SurfaceHolder surfaceHolder;
    Sprite taifuImage;
    private int[][] targetCounts;
    Sprite[] tileImages;
    private boolean timerDispatching;
    private int titleCursor;
    Sprite titleImage;
    private final String[] titleMenuLabels;
    private boolean tycoonMode;
    private Sprite type21Image;
    private Sprite type22Image;
    private Sprite type23Image;
    private boolean[] unitDead;
    private int[] unitLevels;
    private Sprite upImage;
    private boolean verticalLayout;
    private boolean vibrationOption;
    private int viewCol;
    private int viewRow;
    Sprite waterNImage;
    Sprite waterSImage;
    private boolean windowFocused;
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
    private int zoomLevel2;
    private int zoomPercent;
    /** Mode 1 "save etc." menu, its auto-mode sub-menu, and auto mode (after every rival is bankrupt). */
    private String[] systemMenu1;
    private boolean autoMode1;
    /** Mode 1 slot: the two reels, how many are stopped, and the steps they give. */
    private int[] slotReels = new int[2];
    private int slotStopped;
    private int diceSteps;
    /** Mode 1 board: type of the choice square stood on, and the last event text. */
    private int squareType1;
    /** Mode 1 slot mode (false: aim, digits stop the reels) and each player's lap bonus armed at the cone. */
    /** Mode 1 God square: the three rewards offered, and a second spin won. */
    private int[] godRewards1 = new int[3];
    /** Mode 1 new species born this month (the month report shows them). */
    private String newSpecies1 = "";
    private boolean spinAgain1;
    private boolean slotRandom1;
    private boolean[] lapArmed1 = new boolean[4];
    private String eventText = "";
    /** Mode 1 farm: action list and its cursor, seed list for sowing, amount to buy, seed table, month harvest. */
    /** Mode 1 status screens: where back returns to, and the page. */
    private int statusPage1;
    private String[] actionMenu1;
    private int actionCursor1;
    private boolean plantMode1;
    private int seedAmount1;
    private long[] harvest1 = new long[4];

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

        int codeA = cellData[pos];
        // The ID sits in bits 8-15 and the color in the low 4 bits. ID 36 means no ID and is also
        // the "no combo" result.
        int idA = (codeA & 0xFF00) >> 8;
        int next = pos + 8;
        int codeB = cellData[next];
        int idB = (codeB & 0xFF00) >> 8;
        int colorA = codeA & 0xF;

        if (idA != 36
         && idB != 36
         && colorA != 5
         && colorA == (codeB & 0xF)
         && cellAge2[pos] >= 4
         && cellAge2[next] >= 4
        ) {
            // outSize[0] is set as soon as the cells qualify, even when no pairTable row matches.
            // For example, counts 4 and 5 give 20 while the method still returns 36.
            outSize[0] = cellAge2[pos] * cellAge2[next];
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
        pairTable = initPairs1();
        baseValues = initItemPrices1();
        boardCells = initBoard1();
        growDays = new int[12];
        stageNames = new String[0];
        fieldHelp = new String[0];
        cropDescs = new String[0];
        hintTexts = new String[0];
        comboTable = new int[0][0];
        costTable3 = new int[0][2];
        cropTitles = new String[0];
        initTablesM1();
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

    /** Mode 1's per-state key handler; this build holds only its game part (states 101-). */
    private void handleInput2(int key) {
        if (screenState3 >= 101) {
            handleInput2Game(key);
        }
    }

    /** Mode 1's game states: setup, board phase and farm phase (mode 2's handleKey3 is the model). */
    private void handleInput2Game(int key) {
        switch (screenState3) {
            case 101:
                // Ranking or free mode; the left soft key switches tycoon mode and its gift seed.
                if (key == 2 || key == 3) {
                    playModeCursor = playModeCursor == 0 ? 1 : 0;
                } else if (key == 6) {
                    richMode = !richMode;
                    if (richMode) {
                        giftIndex = randomBelow2(giftNames.length) + 1;
                    }
                } else if (key == 1) {
                    screenState3 = 102;
                } else if (key == 7) {
                    screenState3 = 0;
                }
                return;
            case 102:
                // Map choice; with a save present the new game asks first (14/3).
                if (key == 2) {
                    baseMode = baseMode > 0 ? baseMode - 1 : mapInfo.length - 1;
                } else if (key == 3) {
                    baseMode = baseMode < mapInfo.length - 1 ? baseMode + 1 : 0;
                } else if (key == 1) {
                    if (saveExists) {
                        showBorder = false;
                        subState = 3;
                        screenState3 = 14;
                        return;
                    }
                    resetLevel();
                } else if (key == 7) {
                    screenState3 = 101;
                }
                return;
            case 103:
            case 104:
            case 105:
                if (key == 1) {
                    screenState3++;
                }
                return;
            case 106:
                if (key == 1) {
                    subPage = 0;
                    startPositionCursor = 0;
                    screenState3 = 107;
                }
                return;
            case 107:
                // Start positions: you pick a corner on page 0, the rivals take the others in
                // order; page 1 shows all four and key 1 starts the game.
                if (subPage == 0) {
                    if (key == 2) {
                        startPositionCursor = startPositionCursor > 0 ? startPositionCursor - 1 : 3;
                    } else if (key == 3) {
                        startPositionCursor = startPositionCursor < 3 ? startPositionCursor + 1 : 0;
                    } else if (key == 1) {
                        subPage = 1;
                    }
                } else if (key == 7) {
                    subPage = 0;
                } else if (key == 1) {
                    placeStartLands(startPositionCursor);
                    screenState3 = 108;
                }
                return;
            case 108:
                // The farm with the four start lands; the board turn follows (109 in months 3, 7, 12).
                if (key == 1) {
                    resetTurn();
                }
                return;
            case 109:
                if (key == 1) {
                    screenState3 = 110;
                }
                return;
            case 110:
                // Board turn: decide spins the slot, the left soft key shows the whole map, the
                // right one the game menu.
                if (key == 1) {
                    slotStopped = 0;
                    screenState3 = 111;
                } else if (key == 6) {
                    screenState3 = 112;
                } else if (key == 7) {
                    menuCursor = 0;
                    screenState3 = 118;
                }
                return;
            case 111:
                // Each decide press stops one reel: 0-5 and 1-5; doubles give a bonus. In aim
                // mode a digit key stops the next reel on that number.
                if (key != 1 && (key < 9 || key > 18 || slotRandom1)) {
                    return;
                }
                int stop = key == 1 ? -1 : key - 9;
                if (slotStopped == 0) {
                    if (stop <= 5) {
                        slotReels[0] = stop >= 0 ? stop : randomBelow2(6);
                        slotStopped = 1;
                    }
                    return;
                }
                if (stop == 0 || stop > 5) {
                    return;
                }
                slotReels[1] = stop > 0 ? stop : randomBelow2(5) + 1;
                slotStopped = 2;
                diceSteps = slotReels[0] + slotReels[1];
                if (slotReels[0] == slotReels[1]) {
                    balance[0] += 1000000L;
                }
                homeCols[0] = cellTypes[0];
                homeRows[0] = cellLevels[0];
                viewCol = cellTypes[0];
                viewRow = cellLevels[0];
                screenState3 = 113;
                return;
            case 112:
                if (key == 6 || key == 7 || key == 1) {
                    screenState3 = 110;
                }
                return;
            case 113:
                // Choose the destination: a square exactly diceSteps away; back returns the
                // cursor to your square.
                if (key >= 2 && key <= 5) {
                    int bits = lookupValue(viewCol, viewRow);
                    if (key == 2 && (bits & 8) != 0) {
                        viewRow--;
                    } else if (key == 3 && (bits & 1) != 0) {
                        viewRow++;
                    } else if (key == 4 && (bits & 2) != 0) {
                        viewCol--;
                    } else if (key == 5 && (bits & 4) != 0) {
                        viewCol++;
                    }
                } else if (key == 7) {
                    viewCol = homeCols[0];
                    viewRow = homeRows[0];
                } else if (key == 6) {
                    screenState3 = 112;
                } else if (key == 1 && canReach(homeCols[0], homeRows[0], viewCol, viewRow, diceSteps)) {
                    for (int i = 1; i <= diceSteps; i++) {
                        stepPlayer1(0, pathDirs[i]);
                    }
                    landOnSquare(0);
                }
                return;
            case 114:
                // God or a three-way choice.
                if (key == 2) {
                    detailIndex = detailIndex > 0 ? detailIndex - 1 : 2;
                } else if (key == 3) {
                    detailIndex = detailIndex < 2 ? detailIndex + 1 : 0;
                } else if (key == 1) {
                    applyChoice(0, detailIndex);
                    screenState3 = 115;
                }
                return;
            case 115:
            case 116:
                if (key == 1) {
                    if (spinAgain1) {
                        spinAgain1 = false;
                        screenState3 = 110;
                        return;
                    }
                    runRivalBoardTurns();
                    screenState3 = 123;
                }
                return;
            case 123:
                if (key == 1) {
                    cursorIndex3 = 0;
                    screenState3 = 124;
                }
                return;
            case 124:
                handleFieldKey1(key);
                return;
            case 125:
                // Action list.
                if (key == 2) {
                    actionCursor1 = actionCursor1 > 0 ? actionCursor1 - 1 : actionMenu1.length - 1;
                } else if (key == 3) {
                    actionCursor1 = actionCursor1 < actionMenu1.length - 1 ? actionCursor1 + 1 : 0;
                } else if (key == 7) {
                    screenState3 = 124;
                } else if (key == 1) {
                    runAction1(actionCursor1);
                }
                return;
            case 126:
            case 127:
            case 128:
            case 134:
            case 139:
                // Yes/No confirm: left/right move the choice, decide on Yes runs the action.
                if (key == 4 || key == 5) {
                    windowFocused = !windowFocused;
                } else if (key == 7 || key == 1 && !windowFocused) {
                    screenState3 = 124;
                } else if (key == 1) {
                    confirmAction1(screenState3);
                }
                return;
            case 140:
                // Action result; a seed purchase returns to the shop.
                if (key == 1 || key == 7) {
                    screenState3 = eventId == 138 ? 141 : 124;
                }
                return;
            case 130:
                if (key == 1 || key == 7) {
                    screenState3 = 141;
                }
                return;
            case 143:
                if (key == 1) {
                    screenState3 = 124;
                }
                return;
            case 141:
                // Seed list (buying, or sowing when plantMode1 is set).
                if (key == 2) {
                    selectedItem = selectedItem > 0 ? selectedItem - 1 : 35;
                } else if (key == 3) {
                    selectedItem = selectedItem < 35 ? selectedItem + 1 : 0;
                } else if (key == 7) {
                    screenState3 = 124;
                } else if (key == 1) {
                    if (plantMode1) {
                        if (stockCounts[0][selectedItem] > 0) {
                            windowFocused = true;
                            screenState3 = 139;
                        }
                    } else if (selectedItem >= 18) {
                        // New species are not sold.
                        screenState3 = 130;
                    } else {
                        seedAmount1 = 1;
                        screenState3 = 138;
                    }
                }
                return;
            case 138:
                // Quantity 1-30; the left soft key gives the most the money covers.
                int most = (int) Math.min(30, balance[0] / seedData[selectedItem][0]);
                if (key == 2 || key == 5) {
                    seedAmount1 = seedAmount1 < 30 ? seedAmount1 + 1 : 1;
                } else if (key == 3 || key == 4) {
                    seedAmount1 = seedAmount1 > 1 ? seedAmount1 - 1 : 30;
                } else if (key == 6) {
                    seedAmount1 = Math.max(1, most);
                } else if (key == 7) {
                    screenState3 = 141;
                } else if (key == 1 && seedAmount1 <= most) {
                    stockCounts[0][selectedItem] = Math.min(999, stockCounts[0][selectedItem] + seedAmount1);
                    balance[0] -= (long) seedData[selectedItem][0] * seedAmount1;
                    eventId = 138;
                    screenState3 = 140;
                }
                return;
            case 137:
                // Training: each time costs a share of max stamina (1/8, 1/11 with item 4);
                // every 5 times raise max stamina by 1 (to 100, or 120 with item 9).
                int per = actionPointsMax[0] / (ownedItems[0][4] ? 11 : 8);
                int times = actionPoints[0] / per;
                if (key == 2 || key == 5) {
                    seedAmount1 = seedAmount1 < times ? seedAmount1 + 1 : 1;
                } else if (key == 3 || key == 4) {
                    seedAmount1 = seedAmount1 > 1 ? seedAmount1 - 1 : Math.max(1, times);
                } else if (key == 6) {
                    seedAmount1 = Math.max(1, times);
                } else if (key == 7) {
                    screenState3 = 125;
                } else if (key == 1 && seedAmount1 <= times) {
                    actionPoints[0] -= per * seedAmount1;
                    cropStages[0] += seedAmount1;
                    while (cropStages[0] >= 5) {
                        cropStages[0] -= 5;
                        if (actionPointsMax[0] < (ownedItems[0][9] ? 120 : 100)) {
                            actionPointsMax[0]++;
                        }
                    }
                    eventId = 137;
                    screenState3 = 140;
                }
                return;
            case 118:
                // Board game menu: my status, everyone's status, back to the title (asks first).
                if (key == 2) {
                    menuCursor = menuCursor > 0 ? menuCursor - 1 : mainMenuItems.length - 1;
                } else if (key == 3) {
                    menuCursor = menuCursor < mainMenuItems.length - 1 ? menuCursor + 1 : 0;
                } else if (key == 7) {
                    screenState3 = 110;
                } else if (key == 1) {
                    if (menuCursor == 2) {
                        showBorder = false;
                        subState = 2;
                        screenState3 = 14;
                    } else {
                        returnState = 118;
                        statusPage1 = 0;
                        screenState3 = 120 + menuCursor;
                    }
                }
                return;
            case 120:
                // My status; the left soft key switches the page.
                if (key == 6 || key == 4 || key == 5) {
                    statusPage1 ^= 1;
                } else if (key == 7 || key == 1) {
                    screenState3 = returnState;
                }
                return;
            case 121:
            case 122:
                if (key == 7 || key == 1) {
                    screenState3 = returnState;
                }
                return;
            case 144:
            case 150:
            case 151:
                // Land info, owned items and seed info close to the field.
                if (key == 7 || key == 1) {
                    screenState3 = 124;
                }
                return;
            case 147:
                // "Save etc.": back to the title (asks first), or auto mode once every rival is
                // bankrupt.
                if (key == 2 || key == 3) {
                    menuCursor ^= 1;
                } else if (key == 7) {
                    if (currentMenu == autoModeMenu) {
                        currentMenu = systemMenu1;
                    } else {
                        screenState3 = 125;
                    }
                } else if (key == 1) {
                    if (currentMenu == autoModeMenu) {
                        autoMode1 = menuCursor == 0;
                        screenState3 = 124;
                    } else if (menuCursor == 0) {
                        showBorder = false;
                        subState = 2;
                        screenState3 = 14;
                    } else if (allCpusBankrupt) {
                        currentMenu = autoModeMenu;
                        menuCursor = 0;
                    }
                }
                return;
            case 131:
                // Items: an owned one cannot be bought again.
                if (key == 2) {
                    listOffset = listOffset > 0 ? listOffset - 1 : 10;
                } else if (key == 3) {
                    listOffset = listOffset < 10 ? listOffset + 1 : 0;
                } else if (key == 7) {
                    screenState3 = 124;
                } else if (key == 1 && !ownedItems[0][listOffset]) {
                    showBorder = true;
                    screenState3 = 132;
                }
                return;
            case 132:
                // Buy: the discounted price and 10 stamina.
                if (key == 4 || key == 5) {
                    showBorder = !showBorder;
                } else if (key == 7 || key == 1 && !showBorder) {
                    screenState3 = 131;
                } else if (key == 1 && balance[0] >= decayedValue(listOffset) && actionPoints[0] >= 10) {
                    balance[0] -= decayedValue(listOffset);
                    actionPoints[0] -= 10;
                    ownedItems[0][listOffset] = true;
                    screenState3 = 133;
                }
                return;
            case 133:
                if (key == 1 || key == 7) {
                    screenState3 = 131;
                }
                return;
            case 145:
                if (key == 1) {
                    screenState3 = 146;
                }
                return;
            case 146:
                // After the report: the game ends after 15 years (map 0) or 10 years (map 1).
                if (key == 1) {
                    if (turnCount > (difficulty2 == 0 ? 180 : 120)) {
                        finishGame1();
                    } else {
                        resetTurn();
                        if (allCpusBankrupt) {
                            // No board game once every rival is bankrupt: straight to the farm.
                            screenState3 = 123;
                        }
                        if (autoMode1) {
                            autoLevelUp1();
                            endTurn1();
                        }
                    }
                }
                return;
            case 153:
                // The ending; decide shows the map's records.
                if (key == 1) {
                    screenState3 = 5;
                }
                return;
            default:
                return;
        }
    }

    /** The game is over: the total assets (in 10,000 yen) are the record, kept in ranking mode only. */
    private void finishGame1() {
        startTime3 = totalAssets1(0);
        bonusReached = false;
        if (rankingMode && !tycoonMode) {
            bonusReached = insertScore((int) (startTime3 / 10000L), baseMode) == 1;
        }
        screenState3 = 153;
    }

    /** End of the month: harvest, the rivals' farm work, then the month report (145, 146). */
    private void endTurn1() {
        int season = getBonusMask();
        for (int player = 0; player < 4; player++) {
            harvest1[player] = 0;
        }
        for (int player = 1; player < 4; player++) {
            if (!unitDead[player]) runRivalFarm1(player);
        }
        allCpusBankrupt = unitDead[1] && unitDead[2] && unitDead[3];
        for (int player = 0; player < 4; player++) {
            trainWithRestStamina(player);
        }
        for (int cell = 0; cell < 56; cell++) {
            int owner = cellData[cell] & 0xf;
            int crop = (cellData[cell] & 0xff00) >> 8;
            if (owner < 4 && crop != 36 && (seedData[crop][1] & season) != 0) {
                long income = seedData[crop][0] * 20L * cellAge2[cell] * (100 + seedData[crop][2]) / 100;
                // A whole region owned gives 1.5 times.
                if (ownsGroup(owner, (cellData[cell] & 0xf0) >> 4)) {
                    income = income * 3 / 2;
                }
                balance[owner] += income;
                harvest1[owner] += income;
            }
        }
        // New species: two neighbouring crops of one owner at LV3 or more (LV4 above each other)
        // may give a seed of their hybrid (pairTable).
        newSpecies1 = "";
        int[] chance = new int[1];
        for (int cell = 0; cell < 56; cell++) {
            for (int way = 0; way < 2; way++) {
                int born = way == 0 ? getComboResult(cell, chance) : createNewScore(cell, chance);
                if (born != 36 && randomBelow2(100) < chance[0]) {
                    int owner = cellData[cell] & 0xf;
                    stockCounts[owner][born]++;
                    if (owner == 0) {
                        ownedFlags[born] = true;
                        newSpecies1 += "\n\u65b0\u7a2e\uff1a" + cropNames[born][0] + "\u8a95\u751f\uff01";
                    }
                }
            }
        }
        turnCount++;
        screenState3 = 145;
    }

    /** A rival buys the first free land next to its own it can afford, may take one, buys seeds and sows. */
    private void runRivalFarm1(int player) {
        for (int cell = 0; cell < 56; cell++) {
            if ((cellData[cell] & 0xf) != 5) continue;
            boolean next = cell % 8 > 0 && (cellData[cell - 1] & 0xf) == player || cell % 8 < 7 && (cellData[cell + 1] & 0xf) == player
                    || cell >= 8 && (cellData[cell - 8] & 0xf) == player || cell < 48 && (cellData[cell + 8] & 0xf) == player;
            long price = priceTable[difficulty2][cell][1];
            if (next && balance[player] > price * 120L / 100L + 1000000L && actionPoints[player] >= 20) {
                cellData[cell] = cellData[cell] & ~0xf | player;
                balance[player] -= price;
                actionPoints[player] -= 20;
                break;
            }
        }
        // Now and then it takes a land next to two of its own.
        if (randomBelow2(4) == 0) {
            tryStealLand(player, 2, randomBelow2(2) == 0);
        }
        // Five seeds of a base crop it has none of, then sow while stamina lasts.
        int crop = randomBelow2(18);
        if (stockCounts[player][crop] == 0 && balance[player] > seedData[crop][0] * 10L) {
            stockCounts[player][crop] += 5;
            balance[player] -= seedData[crop][0] * 5L;
        }
        for (int i = 0; i < 56 && actionPoints[player] >= 3; i++) {
            plantCrop(player);
        }
    }

    /** No fixed seed: plantCrop picks one of the usable seeds. */
    private int returnNoIndex(int player) {
        return -1;
    }

    /** A seed can be sown on bare land (crop 36). */
    private boolean canPlant(int cell, int seed) {
        return (cellData[cell] & 0xff00) >> 8 == 36;
    }

    /** Total assets: money, land value (農価) and seed value (種価). */
    private long totalAssets1(int player) {
        return balance[player] + sumLandValue(player) + scoreOf(player);
    }

    /** 125: the action list (with the tycoon banner drawn by the screen table). */
    private void drawCropScreen() {
        drawMapScreen();
        drawOptionList(actionMenu1, 40, 50, 160, actionCursor1, null, false);
    }

    /** 141: seeds with price and stock; new species (18-) are shown but not sold. */
    private void drawSeedList1() {
        drawTileAt(0, 0, 240, 240);
        drawCenteredText3(plantMode1 ? "\u7a2e\u3092\u8494\u304f" : "\u7a2e\u306e\u8cfc\u5165", 8, Color.rgb(170, 255, 170));
        int first = selectedItem / 9 * 9;
        for (int row = 0; row < 9; row++) {
            int seed = first + row;
            int color = seed == selectedItem ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255);
            drawItemText(cropNames[seed][0], 30, 32 + row * 14, color, Color.rgb(0, 0, 0));
            drawRight(formatMoney1(seedData[seed][0]), 170, 32 + row * 14);
            drawRight(stockCounts[0][seed] + "\u500b", 228, 32 + row * 14);
        }
        drawPointer(16, selectedItem % 9 * 14 + 38, Color.rgb(255, 0, 0), 1);
        drawMessage(cropNames[selectedItem][1], 176);
    }

    /** 137: how many times to train; 138: how many seeds to buy. */
    private void drawMaxScreen() {
        if (screenState3 == 137) {
            drawMapScreen();
            drawGradientPanel(30, 80, 180, 70);
            drawCenteredText3("\u4f53\u3092\u935b\u3048\u307e\u3059\u304b\uff1f \u00d7 " + seedAmount1, 90, Color.rgb(255, 255, 255));
            drawCenteredText3("\u4f53\u529b\uff1a" + actionPointsMax[0] / (ownedItems[0][4] ? 11 : 8) * seedAmount1
                    + "\u6d88\u8cbb(\u6b8b\u308a" + actionPoints[0] + ")", 115, Color.rgb(255, 255, 0));
            return;
        }
        drawSeedList1();
        drawGradientPanel(40, 90, 160, 60);
        drawCenteredText3(cropNames[selectedItem][0] + " \u00d7 " + seedAmount1, 100, Color.rgb(255, 255, 255));
        drawCenteredText3(formatMoney1((long) seedData[selectedItem][0] * seedAmount1), 120, Color.rgb(255, 255, 0));
    }

    /** 145: this month's harvest; 146: everyone's total assets. */
    private void drawConfirm(boolean harvest) {
        drawTileAt(0, 0, 240, 240);
        drawStatusBar2(-1);
        drawCenteredText3(harvest ? "\u4eca\u6708\u306e\u53ce\u7a6b\u984d" : "\u7dcf\u8cc7\u7523", 40, Color.rgb(170, 255, 170));
        for (int player = 0; player < 4; player++) {
            drawColorLabel(getPlayerName(player), 30, 70 + player * 24, colorFor(player));
            drawRight(formatMoney1(harvest ? harvest1[player] : totalAssets1(player)), 210, 70 + player * 24);
        }
        if (harvest && newSpecies1.length() > 0) {
            drawMessage(newSpecies1.substring(1), 170);
        }
        drawHelpFooter();
    }

    /** 124, the field: arrows move over the 8x7 lands, decide runs the likeliest action. */
    private void handleFieldKey1(int key) {
        int cell = cursorIndex3;
        if (key == 2) {
            cursorIndex3 = cell >= 8 ? cell - 8 : cell + 48;
        } else if (key == 3) {
            cursorIndex3 = cell < 48 ? cell + 8 : cell - 48;
        } else if (key == 4) {
            cursorIndex3 = cell % 8 > 0 ? cell - 1 : cell + 7;
        } else if (key == 5) {
            cursorIndex3 = cell % 8 < 7 ? cell + 1 : cell - 7;
        } else if (key == 6) {
            seedView = !seedView;
        } else if (key == 7) {
            actionCursor1 = 0;
            screenState3 = 125;
        } else if (key == 8) {
            endTurn1();
        } else if (key >= 9 && key <= 18) {
            statusPage1 = 0;
            selectMenuItem(key);
        } else if (key == 1) {
            int owner = cellData[cell] & 0xf;
            boolean bare = (cellData[cell] & 0xff00) >> 8 == 36;
            runAction1(owner == 5 ? 0 : owner != 0 ? 1 : bare ? 5 : 6);
        }
    }

    /** Action list entry: buy, take, revert (land or region), seeds, sow, LV up, end turn. */
    private void runAction1(int item) {
        int cell = cursorIndex3;
        int owner = cellData[cell] & 0xf;
        boolean bare = (cellData[cell] & 0xff00) >> 8 == 36;
        windowFocused = true;
        plantMode1 = false;
        switch (item) {
            case 0:
                if (owner == 5) screenState3 = 126;
                return;
            case 1:
                if (owner != 5 && owner != 0) screenState3 = 127;
                return;
            case 2:
            case 3:
                regionMode = item - 2;
                if (owner == 0) screenState3 = 128;
                return;
            case 4:
                selectedItem = 0;
                screenState3 = 141;
                return;
            case 5:
                if (owner == 0 && bare) {
                    plantMode1 = true;
                    screenState3 = 141;
                }
                return;
            case 6:
                if (owner == 0 && !bare) {
                    int crop = (cellData[cell] & 0xff00) >> 8;
                    levelUpSeeds = cellAge2[cell] + 1;
                    levelUpCost = (long) seedData[crop][0] * 10 * (cellAge2[cell] + 1);
                    screenState3 = 134;
                }
                return;
            case 7:
                seedAmount1 = 1;
                screenState3 = 137;
                return;
            case 8:
                screenState3 = 144;
                return;
            case 9:
                listOffset = 0;
                screenState3 = 131;
                return;
            case 10:
                currentMenu = systemMenu1;
                menuCursor = 0;
                screenState3 = 147;
                return;
            default:
                endTurn1();
                return;
        }
    }

    /** Runs a confirmed action when money, stamina (item 8 lowers it) and seeds suffice. */
    private void confirmAction1(int action) {
        int cell = cursorIndex3;
        boolean item8 = ownedItems[0][8];
        long cost;
        int stamina;
        switch (action) {
            case 126:
                cost = priceTable[difficulty2][cell][1];
                stamina = item8 ? 15 : 20;
                break;
            case 127:
                cost = landPrice(cell) * ((40L - cellAge2[cell]) * 28L / 320L);
                stamina = item8 ? 25 : 35;
                break;
            case 128:
                cost = 0;
                stamina = item8 ? 8 : 15;
                break;
            case 134:
                cost = levelUpCost;
                stamina = 10;
                if (stockCounts[0][(cellData[cell] & 0xff00) >> 8] < levelUpSeeds) {
                    screenState3 = 124;
                    return;
                }
                break;
            default:
                cost = 0;
                stamina = 3;
                break;
        }
        int region = (cellData[cell] & 0xf0) >> 4;
        int count = 1;
        if (action == 128 && regionMode == 1) {
            count = 0;
            for (int i = 0; i < 56; i++) {
                if ((cellData[i] & 0xf0) >> 4 == region && (cellData[i] & 0xf) == 0) count++;
            }
        }
        if (balance[0] < cost || actionPoints[0] < stamina * count) {
            screenState3 = 124;
            return;
        }
        balance[0] -= cost;
        actionPoints[0] -= stamina * count;
        switch (action) {
            case 126:
                cellData[cell] = cellData[cell] & ~0xf;
                break;
            case 127:
                int victim = cellData[cell] & 0xf;
                balance[victim] += landPrice(cell) / 4L;
                cellData[cell] = cellData[cell] & ~0xf;
                cellData[cell] = cellData[cell] & ~0xff00 | 36 << 8;
                cellAge2[cell] = 0;
                if (isBankrupt(victim)) {
                    // A rival with no land left is bankrupt and leaves the board game.
                    unitDead[victim] = true;
                    bankruptPlayer = victim;
                    allCpusBankrupt = unitDead[1] && unitDead[2] && unitDead[3];
                    eventId = action;
                    screenState3 = 143;
                    return;
                }
                break;
            case 128:
                for (int i = 0; i < 56; i++) {
                    if (i == cell || regionMode == 1 && (cellData[i] & 0xf0) >> 4 == region && (cellData[i] & 0xf) == 0) {
                        cellData[i] = cellData[i] & ~0xff00 | 36 << 8;
                        cellAge2[i] = 0;
                    }
                }
                break;
            case 134:
                stockCounts[0][(cellData[cell] & 0xff00) >> 8] -= levelUpSeeds;
                cellAge2[cell]++;
                break;
            default:
                stockCounts[0][selectedItem]--;
                cellData[cell] = cellData[cell] & ~0xff00 | selectedItem << 8;
                cellAge2[cell] = 1;
                break;
        }
        eventId = action;
        screenState3 = 140;
    }

    /** Corner lands of the 8x7 farm: top left, bottom left, top right, bottom right. */
    private static final int[] START_CELLS = {0, 48, 7, 55};

    /** Gives each player a corner land: you the chosen one, the rivals the others in order. */
    private void placeStartLands(int mine) {
        int corner = 0;
        for (int player = 0; player < 4; player++) {
            int pick = mine;
            if (player > 0) {
                if (corner == mine) {
                    corner++;
                }
                pick = corner++;
            }
            int cell = START_CELLS[pick];
            cellData[cell] = (cellData[cell] & ~0xf) | player;
        }
    }

    /** 102 (and the record list 1): the maps of mode 1. */
    private void drawPlayerInfo() {
        painter.drawSprite(titleImage, 0, 0);
        String[] names = new String[mapInfo.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mapInfo[i][0];
        }
        drawSelectableList(names, 60, 126, 120, baseMode, null);
        drawCenteredText3("\u30de\u30c3\u30d7\u3092\u9078\u629e", 100, Color.rgb(255, 255, 255));
    }

    /** 107: page 0 is your start-position choice, page 1 the four players' positions. */
    private void drawStartPage(int page) {
        if (page == 0) {
            drawStartPositionScreen();
            return;
        }
        drawHelp(0);
        for (int player = 0; player < 4; player++) {
            drawColorLabel(startPositionItems[player == 0 ? startPositionCursor
                    : (startPositionCursor <= player - 1 ? player : player - 1)],
                    player % 2 == 0 ? 14 : 134, player < 2 ? 72 : 137, colorFor(player));
        }
    }

    /** Menu rows 14 px apart with the pointer on the selected row; rows not enabled are grey. */
    private void drawOptionList(String[] items, int x, int y, int w, int selected, boolean[] enabled, boolean small) {
        drawGradientPanel(x, y - 6, w, items.length * 14 + 13);
        for (int i = 0; i < items.length; i++) {
            int color = enabled != null && !enabled[i] ? Color.rgb(128, 128, 128)
                    : i == selected ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255);
            if (i == selected) {
                drawPointer(x + 12, y + i * 14 + 8, Color.rgb(255, 0, 0), 1);
            }
            drawOutlinedText(items[i], x + 30, y + i * 14 + 3, color, Color.rgb(0, 0, 0));
        }
    }

    private void drawHighlightedText(String text, int x, int y) {
        drawOutlinedText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Mode 1's tables and per-player and per-land arrays (4 players, 56 lands, 36 crops, 2 maps). */
    private void initTablesM1() {
        modeNames = new String[]{"\u30e9\u30f3\u30ad\u30f3\u30b0\u30e2\u30fc\u30c9", "\u30d5\u30ea\u30fc\u30e2\u30fc\u30c9"};
        mapInfo = new String[][]{{"\u30ce\u30fc\u30de\u30eb\u30de\u30c3\u30d7"}, {"\u30cf\u30fc\u30c9\u30de\u30c3\u30d7"}};
        startPositionItems = new String[]{"\u5de6\u4e0a", "\u5de6\u4e0b", "\u53f3\u4e0a", "\u53f3\u4e0b"};
        giftNames = new String[][]{{"\u307f\u304b\u30e1\u30ed\u30f3"}, {"\u306a\u3079\u83dc"}, {"\u30a4\u30c1\u30b4\u30c3\u30d7\u30eb"}};
        // Lands: {initial cell word, price}. Owner 5 is nobody, the region is a 2x4 / 2x3 block
        // (8 regions), 36 is no crop. Map 1's land costs half as much as map 0's.
        priceTable = new int[2][56][2];
        for (int map = 0; map < 2; map++) {
            for (int cell = 0; cell < 56; cell++) {
                int region = cell % 8 / 2 + (cell / 8 < 4 ? 0 : 4);
                priceTable[map][cell][0] = 5 | region << 4 | 36 << 8;
                priceTable[map][cell][1] = (500000 + region * 250000) / (map + 1);
            }
        }
        backgroundColor = Color.rgb(0, 0, 0);
        cropNames = new String[36][2];
        String[] crops = {"\u30c8\u30de\u30c8", "\u306d\u304e", "\u5927\u6839", "\u767d\u83dc", "\u3068\u3046\u3082\u308d\u3053\u3057", "\u304b\u307c\u3061\u3083",
                "\u30d4\u30fc\u30de\u30f3", "\u30a2\u30b0\u30ec\u30c3\u30c6\u30a3", "\u677e\u8338",
                "\u307f\u304b\u3093", "\u30e1\u30ed\u30f3", "\u30a4\u30c1\u30b4", "\u30d1\u30a4\u30ca\u30c3\u30d7\u30eb", "\u30b0\u30ec\u30fc\u30d7\u30d5\u30eb\u30fc\u30c4",
                "\u30c9\u30ea\u30a2\u30f3", "\u30d1\u30d1\u30a4\u30e4", "\u30ad\u30a6\u30a4", "\u30de\u30f3\u30b4\u30fc",
                "\u307f\u304b\u30e1\u30ed\u30f3", "\u306a\u3079\u83dc", "\u30a4\u30c1\u30b4\u30c3\u30d7\u30eb", "\u30b0\u30ec\u30fc\u30d7\u30c8\u30de\u30c8",
                "\u8d64\u30a2\u30b0\u30ec\u30c3\u30c6\u30a3", "\u30b9\u30a4\u30fc\u30c8\u30d4\u30fc\u30de\u30f3", "\u30e9\u30d5\u30a2\u30ed\u30a8", "\u30c7\u30ab\u30a6\u30a4",
                "\u30b9\u30fc\u30d1\u30fc\u30b9\u30e1\u30eb", "\u30d9\u30b8\u30aa\u30ec\u30f3\u30b8", "\u30b9\u30a4\u30fc\u30c8\u30b3\u30fc\u30f3", "\u30de\u30f3\u30b4\u30d1\u30d1\u30a4\u30e4",
                "\u677e\u8338\u30c9\u30ea\u30a2\u30f3", "\u767d\u83dc\u307f\u304b\u3093", "\u304b\u307c\u30ad\u30a6\u30a4", "\u30a2\u30b0\u30ea\u30fc\u30ad\u30f3\u30b0",
                "\u30d8\u30eb\u30b7\u30fc\u30ad\u30f3\u30b0", "\u30b9\u30a4\u30fc\u30c8\u30ad\u30f3\u30b0"};
        for (int i = 0; i < 36; i++) {
            // 0-8 vegetables, 9-17 fruits, 18-35 new species.
            cropNames[i][0] = crops[i];
            cropNames[i][1] = i < 9 ? "\u91ce\u83dc" : i < 18 ? "\u679c\u7269" : "\u65b0\u7a2e";
        }
        regionNames = new String[2][8][2];
        String[] regions = {"\u5317\u897f", "\u5317", "\u5317\u6771", "\u6771", "\u5357\u897f", "\u5357", "\u5357\u6771", "\u897f"};
        for (int map = 0; map < 2; map++) {
            for (int r = 0; r < 8; r++) {
                regionNames[map][r][0] = regions[r];
                regionNames[map][r][1] = "";
            }
        }
        // Mode 1's images (loadResources2).
        cellSprites = new Sprite[9];
        bgSprites = new Sprite[9];
        allies = new Sprite[18];
        buttonImages = new Sprite[6];
        cropSprites = new Sprite[13];
        buttonSprites = new Sprite[11];
        effectSprites = new Sprite[8];
        buttonSprites2 = new Sprite[3];
        buildingSprites = new Sprite[3];
        arrowImages = new Sprite[4];
        tileImages = new Sprite[4];
        ownedItems = new boolean[4][11];
        seedData = new int[36][3];
        for (int i = 0; i < 36; i++) {
            // {unit price, harvest seasons (1 spring, 2 summer, 4 autumn, 8 winter), percent}
            seedData[i][0] = i < 9 ? 1000 + i * 500 : i < 18 ? 3000 + (i - 9) * 1000 : 20000 + (i - 18) * 2000;
            seedData[i][1] = 1 << (i % 4);
            seedData[i][2] = i % 7 - 3;
        }
        actionMenu1 = new String[]{"\u571f\u5730\u3092\u8cb7\u3046", "\u571f\u5730\u3092\u596a\u3046", "\u66f4\u5730\u306b\u623b\u3059",
                "\u5730\u65b9\u3054\u3068\u66f4\u5730\u306b\u623b\u3059", "\u7a2e\u3092\u8cb7\u3046", "\u7a2e\u3092\u8494\u304f",
                "LV\u30a2\u30c3\u30d7", "\u4f53\u3092\u935b\u3048\u308b", "\u571f\u5730\u60c5\u5831", "\u30a2\u30a4\u30c6\u30e0",
                "\u4fdd\u5b58\u95a2\u4fc2\u7b49", "\u30bf\u30fc\u30f3\u7d42\u4e86"};
        systemMenu1 = new String[]{"\u30bf\u30a4\u30c8\u30eb\u306b\u623b\u308b", "\u81ea\u52d5\u30e2\u30fc\u30c9"};
        autoModeMenu = new String[]{"\u81ea\u52d5\u30e2\u30fc\u30c9\u306b\u3059\u308b", "\u901a\u5e38\u30e2\u30fc\u30c9\u306b\u623b\u3059"};
        itemNames2 = new String[]{"\u3058\u3087\u3046\u308d", "\u80a5\u6599", "\u304b\u304b\u3057", "\u30c8\u30e9\u30af\u30bf\u30fc",
                "\u30d7\u30ed\u30c6\u30a4\u30f3", "\u8fb2\u85ac", "\u30d3\u30cb\u30fc\u30eb\u30cf\u30a6\u30b9", "\u6e29\u5ea6\u8a08",
                "\u9577\u9774", "\u30b5\u30d7\u30ea\u30e1\u30f3\u30c8", "\u30ed\u30dc\u30c3\u30c8"};
        cropInfo3 = new String[11][2];
        for (int i = 0; i < 11; i++) {
            cropInfo3[i][0] = "";
            cropInfo3[i][1] = "";
        }
        cropInfo3[4] = new String[]{"\u4f53\u3092\u935b\u3048\u308b\u4f53\u529b\u304c\u6e1b\u308a\u307e\u3059\u3002", "\u4f53\u304c\u935b\u3048\u3084\u3059\u304f\u306a\u308a\u307e\u3057\u305f\uff01"};
        cropInfo3[8] = new String[]{"\u571f\u5730\u306e\u4f5c\u696d\u306e\u4f53\u529b\u304c\u6e1b\u308a\u307e\u3059\u3002", "\u571f\u5730\u306e\u4f5c\u696d\u304c\u697d\u306b\u306a\u308a\u307e\u3057\u305f\uff01"};
        cropInfo3[9] = new String[]{"\u4f53\u529b\u306e\u4e0a\u9650\u304c120\u306b\u306a\u308a\u307e\u3059\u3002", "\u4f53\u529b\u306e\u4e0a\u9650\u304c120\u306b\u306a\u308a\u307e\u3057\u305f\uff01"};
        mainMenuItems = new String[]{"\u81ea\u5206\u306e\u72b6\u614b", "\u5168\u54e1\u306e\u72b6\u614b", "\u30bf\u30a4\u30c8\u30eb\u306b\u623b\u308b"};
        cellTypes2 = new int[5];
        grid = new int[5][10];
        actionPoints = new int[4];
        homeCols = new int[4];
        pathDirs = new int[12];
        homeRows = new int[4];
        ownerIds = new int[2];
        balance = new long[4];
        doneFlags = new boolean[4];
        bufferA = new int[4];
        cellTypes = new int[4];
        cellLevels = new int[4];
        actionPointsMax = new int[4];
        cropStages = new int[4];
        attackRange = new int[4];
        baseValues2 = new int[4];
        unitDead = new boolean[4];
        stockCounts = new int[4][36];
        cellCount2 = new int[36];
        ownedFlags = new boolean[36];
        actionCounts = new int[11];
        cellData = new int[56];
        bufferB = new int[56];
        cellLayer = new int[56];
        cellAge2 = new int[56];
        cellAge3 = new int[56];
        landValue = new int[56];
        landDays = new int[56];
        landCare = new int[56];
        lastLand = new int[4];
        cropSlots = new int[4];
        cellFlags2 = new int[56];
        unitLevels = new int[56];
        cellOwner = new int[56];
        cellExtra = new int[56];
        bufferC = new int[56];
        cellTile = new int[56];
    }

    private void clearArea(int x, int y, int w, int h) {
        drawColorRect(x, y, w, h, Color.rgb(0, 0, 0));
    }

    private void drawHeading(String text, int y) {
        drawCenteredOutlined(text, y, Color.rgb(170, 255, 170), Color.rgb(0, 0, 0));
    }

    /** Text box from y down, sized to the lines of the text. */
    private void drawMessage(String text, int y) {
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') lines++;
        }
        drawGradientPanel(8, y - 6, 224, lines * 14 + 12);
        drawColorLabel(text, 16, y, Color.rgb(255, 255, 255));
    }

    private void drawHelpFooter() {
        drawCenteredText3("[\u6c7a\u5b9a]\u3067\u6b21\u3078", 226, Color.rgb(68, 68, 255));
    }

    /** Help line of the selected menu row. */
    private void drawMessage(String text) {
        drawMessage(text, 188);
    }

    /** Board squares {x, y, type} of the 16x13 board: a ring with a cross road at row 6. */
    private int[][] initBoard1() {
        // Types by position along the road: 0 plain, 2/3 small/big money, 4 devil, 5 God,
        // 6 three choices, 7 one choice, 9 mole, -2 a visitor goal (months 3, 7, 12).
        String pattern = "0203605730924036";
        int[][] cells = new int[68][3];
        int n = 0;
        for (int y = 0; y < 13; y++) {
            for (int x = 0; x < 16; x++) {
                if (y == 0 || y == 12 || x == 0 || x == 15 || y == 6) {
                    cells[n][0] = x;
                    cells[n][1] = y;
                    cells[n][2] = pattern.charAt((x + y * 3) % 16) - '0';
                    n++;
                }
            }
        }
        cells[0][2] = -1;
        cells[67][2] = -1;
        int[] goals = {7, 30, 37, 60};
        for (int g : goals) {
            cells[g][2] = -2;
        }
        return cells;
    }

    /**
     * Exit bits of board square (x, y): 4 right, 2 left, 8 up, 1 down. The road runs clockwise
     * round the ring; at (0, 6) it forks into the cross road, which joins the right side.
     */
    private int lookupValue(int x, int y) {
        if (y == 0 && x < 15) return 4;
        if (x == 15 && y < 12) return 1;
        if (y == 12 && x > 0) return 2;
        if (x == 0 && y == 6) return 8 | 4;
        if (x == 0 && y > 0) return 8;
        if (y == 6 && x > 0 && x < 15) return 4;
        return 0;
    }

    private int findValue(int x, int y) {
        return lookupValue(x, y);
    }

    /** True when a walk of exactly steps squares, never turning straight back, ends on (tx, ty). */
    private boolean canReach(int x, int y, int tx, int ty, int steps) {
        pathLength3 = steps + 1;
        cellRow = tx;
        cellCol = ty;
        flipped = false;
        floodPath(-1, x, y, 0);
        return flipped;
    }

    /** The square's event for the player who stopped on it (28.moveFarmPlayer's square types). */
    private void landOnSquare(int player) {
        int square = findTransition(cellTypes[player], cellLevels[player]);
        long amount;
        switch (square) {
            case 2:
                amount = (randomBelow2(5) + 1) * 100000L;
                break;
            case 3:
                amount = (randomBelow2(5) + 1) * 1000000L;
                break;
            case 4:
                amount = -Math.min(balance[player], (randomBelow2(4) + 1) * 500000L);
                break;
            case 9:
                amount = -balance[player] / 10;
                break;
            case 5:
            case 6:
                squareType1 = square;
                if (square == 5) {
                    // God offers three different rewards (2.slotRewardText: 5, 7-13).
                    for (int i = 0; i < 3; i++) {
                        int reward;
                        do {
                            reward = randomBelow2(8) + 6;
                            if (reward == 6) reward = 5;
                        } while (i > 0 && godRewards1[0] == reward || i > 1 && godRewards1[1] == reward);
                        godRewards1[i] = reward;
                    }
                }
                if (player == 0) {
                    detailIndex = 0;
                    screenState3 = 114;
                    return;
                }
                applyChoice(player, randomBelow2(3));
                return;
            case 7:
            case 8:
            case 10:
            case 11:
                amount = (randomBelow2(3) + 1) * 300000L;
                break;
            default:
                eventText = "";
                if (player == 0) screenState3 = 116;
                return;
        }
        balance[player] += amount;
        eventText = getPlayerName(player) + (amount >= 0 ? "\u306f" + formatMoney1(amount) + "\u3082\u3089\u3044\u307e\u3057\u305f\uff01"
                : "\u306f" + formatMoney1(-amount) + "\u5931\u3044\u307e\u3057\u305f\uff01");
        if (player == 0) screenState3 = 115;
    }

    /** God (square 5): money, max stamina or fame; three choices (6): one of three money cases. */
    private void applyChoice(int player, int choice) {
        if (squareType1 == 5) {
            applyGodReward1(player, godRewards1[choice]);
            return;
        }
        long amount = (randomBelow2(3) - choice + 1) * 1000000L;
        if (amount < -balance[player]) amount = -balance[player];
        balance[player] += amount;
        eventText = amount >= 0 ? formatMoney1(amount) + "\u3082\u3089\u3044\u307e\u3057\u305f\uff01"
                : formatMoney1(-amount) + "\u5931\u3044\u307e\u3057\u305f\uff01";
    }

    /** The rivals spin and walk: a random road of their roll, then their square's event. */
    private void runRivalBoardTurns() {
        for (int player = 1; player < 4; player++) {
            if (unitDead[player]) continue;
            int steps = randomBelow2(6) + randomBelow2(5) + 1;
            int from = -1;
            for (int i = 0; i < steps; i++) {
                int bits = lookupValue(cellTypes[player], cellLevels[player]);
                int dir;
                do {
                    dir = randomBelow2(4);
                } while ((bits & (dir == 0 ? 4 : dir == 1 ? 2 : dir == 2 ? 8 : 1)) == 0
                        || (dir ^ 1) == from && Integer.bitCount(bits) > 1);
                stepPlayer1(player, dir == 0 ? 5 : dir == 1 ? 4 : dir == 2 ? 2 : 3);
                from = dir;
            }
            landOnSquare(player);
        }
    }

    /** "1,234,567円". */
    private String formatMoney1(long value) {
        return String.format("%,d\u5186", value);
    }

    /** Mode 1's top bar: date on the left, name and money on the right (-1: money of player 0). */
    private void drawStatusBar2(int player) {
        drawColorRect(0, 0, 240, 20, Color.rgb(0, 0, 0));
        drawItemText(dateText(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String text = (player < 0 ? "" : getPlayerName(player) + " / ") + formatMoney1(balance[player < 0 ? 0 : player]);
        drawItemText(text, 236 - painter.stringWidth(text), 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawTileAt(int x, int y, int w, int h) {
        drawColorRect(x, y, w, h, Color.rgb(0, 64, 0));
    }

    private void drawTitleBar2(String title) {
        drawTileAt(0, 20, 240, 20);
        drawCenteredText3(title, 24, Color.rgb(255, 255, 255));
    }

    private void drawCheckItem(String label, int color, int x, int y) {
        drawColorRect(x, y + 2, 8, 8, color);
        drawItemText(label, x + 10, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** A player's piece: a square in the player's colour. */
    private void drawTile3(int x, int y, int player, int frame) {
        drawColorRect(x + 2, y + 4, 10, 12, colorFor(player));
        drawRectFrame1(x + 2, y + 4, 10, 12, Color.rgb(0, 0, 0));
    }

    private void drawRectFrame1(int x, int y, int w, int h, int color) {
        painter.setColor(color);
        painter.drawRect(x, y, w, h);
    }

    private void moveCursor2(int player) {
    }

    /** 110: the board with the turn line. */
    private void drawOverview() {
        drawBoard(getPlayerName(0) + "\u306e\u756a\u3067\u3059", false);
        for (int player = 1; player < 4; player++) {
            drawPieceAt(player);
        }
    }

    private void drawPieceAt(int player) {
        drawTile3(cellTypes[player] * 14 + 14, cellLevels[player] * 14 + 42, player, 0);
    }

    /** 111: the slot's two reels over the board. */
    private void drawOrderScreen(boolean first) {
        drawOverview();
        drawGradientPanel(60, 90, 120, 60);
        for (int i = 0; i < 2; i++) {
            String reel = slotStopped > i ? "" + slotReels[i] : "?";
            drawItemText(reel, 95 + i * 40, 112, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        }
        drawCenteredText3("\u6c7a\u5b9a\u30ad\u30fc\u3067\u30b9\u30ed\u30c3\u30c8\u505c\u6b62", 160, Color.rgb(255, 255, 255));
    }

    /** 112: the whole map with the visitor squares lit. */
    private void drawNormalView() {
        drawBoard(null, true);
    }

    /** 113: the destination cursor and the steps left. */
    private void drawWholeMap() {
        drawBoard("\u79fb\u52d5\u5148\u3092\u6c7a\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044 \u6b8b" + diceSteps + "\u30de\u30b9", false);
        drawRectFrame1(viewCol * 14 + 13, viewRow * 14 + 47, 15, 15, Color.rgb(255, 255, 0));
        drawRectFrame1(viewCol * 14 + 12, viewRow * 14 + 46, 17, 17, Color.rgb(255, 255, 0));
    }

    /** 114: God's gifts or the three choices. */
    private void drawPlotDetail(int selected) {
        drawOverview();
        String[] items = squareType1 == 5
                ? new String[]{slotRewardText(godRewards1[0]), slotRewardText(godRewards1[1]), slotRewardText(godRewards1[2])}
                : new String[]{"A", "B", "C"};
        drawCenteredText3(squareType1 == 5 ? "\u795e\u306e\u6075\u307f\u3092\u8cb0\u3048\u307e\u3059" : "\u4f55\u304b\u304c\u8d77\u3053\u308a\u307e\u3059", 80, Color.rgb(255, 255, 255));
        drawOptionList(items, 40, 110, 160, selected, null, false);
    }

    /** 115: the event's result. */
    private void drawListScreen(int player, int index) {
        drawOverview();
        drawMessage(eventText, 110);
        drawHelpFooter();
    }

    /** 116: a square with no event. */
    private void drawDetailList(int player, int index) {
        drawOverview();
        drawHelpFooter();
    }

    /** 109: visitors come to two goal squares this month. */
    private void drawLandScreen() {
        drawBoard(null, soundOn);
        drawHelpFooter();
    }

    /** 123: the farm phase begins. */
    private void drawPlayerScreen() {
        drawTileAt(0, 0, 240, 240);
        drawStatusBar2(0);
        drawMessage("\u8fb2\u4f5c\u696d\u3092\u958b\u59cb\u3057\u307e\u3059\uff01", 110);
        drawHelpFooter();
    }

    /** Field cells are 28x25 from (8, 38): 8 columns by 7 rows. */
    private int toScreenX(int col) {
        return col * 28 + 8;
    }

    private int toScreenY(int row) {
        return row * 25 + 38;
    }

    private void redrawArea(int x, int y, int w, int h) {
        drawTileAt(x, y, w, h);
    }

    /** Every land in its owner's colour (brown: nobody) with its crop's first letter and level. */
    private void drawOwnerMarks(int except) {
        for (int cell = 0; cell < 56; cell++) {
            if (cell == except) continue;
            int x = toScreenX(cell % 8);
            int y = toScreenY(cell / 8);
            int owner = cellData[cell] & 0xf;
            drawColorRect(x + 1, y + 1, 26, 23, owner < 4 ? colorFor(owner) : Color.rgb(153, 102, 51));
            int crop = (cellData[cell] & 0xff00) >> 8;
            if (crop != 36) {
                drawItemText(cropNames[crop][0].substring(0, 1) + cellAge2[cell], x + 3, y + 6, Color.rgb(0, 0, 0), Color.rgb(255, 255, 255));
            }
        }
    }

    private void drawCursor(int cell) {
        drawRectFrame1(toScreenX(cell % 8), toScreenY(cell / 8), 28, 25, Color.rgb(255, 255, 0));
        drawRectFrame1(toScreenX(cell % 8) + 1, toScreenY(cell / 8) + 1, 26, 23, Color.rgb(255, 255, 0));
    }

    private void drawLeft(String text, int x, int y) {
        drawItemText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawRight(String text, int x, int y) {
        drawLeft(text, x - painter.stringWidth(text), y);
    }

    private void drawCenteredLine1(String text, int y) {
        drawCenteredText3(text, y, Color.rgb(255, 255, 255));
    }

    /** Crop of the land and its level, or dashes for bare land (36). */
    private String cropLabel(int cell) {
        int crop = (cellData[cell] & 0xff00) >> 8;
        return crop == 36 ? "--" : cropNames[crop][0] + " LV" + cellAge2[cell];
    }

    /** Every cell of mode 1's 8x7 farm is land (1 would be a cell that is not). */
    private int landType(int cell) {
        return 0;
    }

    /** Farm value of a land: its price, and for a crop its price again per level. */
    private long landPrice(int cell) {
        long price = priceTable[difficulty2][cell][1];
        return ((cellData[cell] & 0xff00) >> 8) == 36 ? price : price * (1 + cellAge2[cell]);
    }

    /** Yes/No question box of the title-side states (mode 2's twin of drawMessageBox). */
    private void drawConfirmDialog(String text, int cy, int w, boolean yes) {
        drawYesNo((240 - w) / 2, cy - 30, w, 80, yes);
        drawCenteredOutlined(wrapText(text, w - 20), cy - 22, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Result window with the 了解 button along its bottom. */
    private void drawConfirmDialog(int x, int y, int w, int h) {
        drawGradientPanel(x, y, w, h);
        drawCenteredOutlined("\u4e86\u89e3", y + h - 16, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
    }

    /** Breaks the text into lines no wider than width pixels (existing line breaks are kept). */
    private String wrapText(String text, int width) {
        StringBuilder out = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || painter.stringWidth(line.toString() + c) > width) {
                out.append(line).append('\n');
                line.setLength(0);
                if (c == '\n' || c == ' ') continue;
            }
            line.append(c);
        }
        return out.append(line).toString();
    }


    private void drawCenteredText3(String text, int y) {
        drawCenteredText3(text, y, Color.rgb(255, 255, 255));
    }

    /** 120: page 0 money and values, page 1 stamina and items. */
    private void drawMyStatus1() {
        drawTileAt(0, 0, 240, 240);
        drawStatusBar2(0);
        drawCenteredText3("\u81ea\u5206\u306e\u5404\u7a2e\u72b6\u614b " + (statusPage1 + 1) + "/2", 28);
        String text;
        if (statusPage1 == 0) {
            text = "\u8cc7\u91d1\uff1a" + formatMoney1(balance[0]) + "\n\u8fb2\u4fa1\uff1a" + formatMoney1(sumLandValue(0))
                    + "\n\u7a2e\u4fa1\uff1a" + formatMoney1(scoreOf(0)) + "\n\u7dcf\u8cc7\u7523\uff1a" + formatMoney1(totalAssets1(0));
        } else {
            int items = 0;
            for (int i = 0; i < 11; i++) {
                if (ownedItems[0][i]) items++;
            }
            text = "\u4f53\u529b\uff1a" + actionPoints[0] + "/" + actionPointsMax[0] + "\n\u4f53\u529b\u30a2\u30c3\u30d7\u307e\u3067\u3001\u5f8c" + (5 - cropStages[0])
                    + "\u56de\n\u4fdd\u6709\u30a2\u30a4\u30c6\u30e0\u6570\uff1a" + items;
        }
        drawMessage(text, 60);
    }

    /** 121: everyone's money and total assets. */
    private void drawAllStatus1(boolean unused) {
        // The screen table passes false; the page is the same either way.
        drawConfirm(false);
    }

    /** 144: land info of the cursor's land. */
    private void drawLandInfo1() {
        drawMapScreen();
        int cell = cursorIndex3;
        int owner = cellData[cell] & 0xf;
        drawMessage("\u571f\u5730\u60c5\u5831\n\u5730\u65b9\uff1a" + regionNames[difficulty2][(cellData[cell] & 0xf0) >> 4][0]
                + "\n\u6240\u6709\u8005\uff1a" + (owner < 4 ? getPlayerName(owner) : "--")
                + "\n\u4fa1\u683c\uff1a" + formatMoney1(priceTable[difficulty2][cell][1])
                + "\n\u683d\u57f9\uff1a" + cropLabel(cell), 70);
    }

    /** Item prices before the discount (decayedValue takes 3% off per discount level). */
    private long[] initItemPrices1() {
        return new long[]{1000000L, 2000000L, 1500000L, 8000000L, 3000000L, 2500000L, 6000000L, 1200000L, 5000000L, 4000000L, 10000000L};
    }

    /** 131: the items with their prices; owned ones are grey. */
    private void drawItemShop1() {
        drawTileAt(0, 0, 240, 240);
        drawStatusBar2(0);
        boolean[] notOwned = new boolean[11];
        String[] rows = new String[11];
        for (int i = 0; i < 11; i++) {
            notOwned[i] = !ownedItems[0][i];
            rows[i] = itemNames2[i] + " " + formatMoney1(decayedValue(i));
        }
        drawOptionList(rows, 20, 28, 200, listOffset, notOwned, false);
    }

    private void drawSalesScreen() {
        showPurchaseDialog(0);
    }

    private void drawMarketScreen() {
        showPurchaseDialog(1);
    }

    /** 150: owned items. */
    private void drawOwnedItems1() {
        drawTileAt(0, 0, 240, 240);
        drawCenteredText3("\u4fdd\u6709\u30a2\u30a4\u30c6\u30e0", 8);
        for (int i = 0; i < 11; i++) {
            drawItemText(itemNames2[i] + (ownedItems[0][i] ? " \u25cb" : " --"), 40, 30 + i * 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }

    /** 151: the crop of your land under the cursor: name, price and harvest months. */
    private void drawSeedInfo1() {
        drawMapScreen();
        int crop = (cellData[cursorIndex3] & 0xff00) >> 8;
        String seasons = "";
        String[] names = {"\u6625", "\u590f", "\u79cb", "\u51ac"};
        for (int i = 0; i < 4; i++) {
            if ((seedData[crop][1] & 1 << i) != 0) seasons += names[i];
        }
        drawMessage(cropNames[crop][0] + "(" + cropNames[crop][1] + ")\n\u7a2e\u4fa1\u683c\uff1a" + formatMoney1(seedData[crop][0])
                + "\n\u53ce\u7a6b\uff1a" + seasons, 80);
    }

    /** A player with no land left is bankrupt. */
    private boolean isBankrupt(int player) {
        for (int cell = 0; cell < 56; cell++) {
            if ((cellData[cell] & 0xf) == player) return false;
        }
        return true;
    }

    /** How many of the land's four neighbours the player owns. */
    private int adjacentCount(int land, int player) {
        int count = 0;
        if (land % 8 > 0 && (cellData[land - 1] & 0xf) == player) count++;
        if (land % 8 < 7 && (cellData[land + 1] & 0xf) == player) count++;
        if (land >= 8 && (cellData[land - 8] & 0xf) == player) count++;
        if (land < 48 && (cellData[land + 8] & 0xf) == player) count++;
        return count;
    }

    /** 1 would keep the rivals off your land; mode 1 has no such setting. */
    private int protectionMode() {
        return 0;
    }

    /** The rivals' strength: 2 on map 0, 3 on the hard map 1. */
    private int difficulty() {
        return difficulty2 + 2;
    }

    /** A taken land starts over: no crop days or growth layer. */
    private void resetLand(int land) {
        cellAge3[land] = 0;
        cellLayer[land] = 0;
    }

    /** A notice box with the text wrapped to width, centred on the screen. */
    private void drawNotice(String text, int width) {
        String lines = wrapText(text, width - 20);
        int height = (lines.split("\n").length) * 16 + 24;
        drawGradientPanel((240 - width) / 2, (240 - height) / 2, width, height);
        drawColorLabel(lines, (240 - width) / 2 + 10, (240 - height) / 2 + 10, Color.rgb(255, 255, 255));
    }

    /** Auto mode: every own crop that seeds, money and stamina allow goes up one LV. */
    private void autoLevelUp1() {
        for (int cell = 0; cell < 56; cell++) {
            int crop = (cellData[cell] & 0xff00) >> 8;
            if ((cellData[cell] & 0xf) != 0 || crop == 36) continue;
            long cost = (long) seedData[crop][0] * 10 * (cellAge2[cell] + 1);
            if (stockCounts[0][crop] >= cellAge2[cell] + 1 && balance[0] >= cost && actionPoints[0] >= 10) {
                stockCounts[0][crop] -= cellAge2[cell] + 1;
                balance[0] -= cost;
                actionPoints[0] -= 10;
                cellAge2[cell]++;
            }
        }
    }

    private void drawBackdrop() {
        drawStatusBar2(-1);
    }

    /** Framed panel under menus and messages. */
    private void drawFrame2(int x, int y, int w, int h) {
        drawGradientPanel(x, y, w, h);
    }

    /**
     * One step in direction 2-5 (up, down, left, right). Reaching the cone (15, 12) arms the lap
     * bonus; passing the start (0, 0) armed pays it, and for you switches the slot mode.
     */
    private void stepPlayer1(int player, int dir) {
        if (dir == 2) cellLevels[player]--;
        else if (dir == 3) cellLevels[player]++;
        else if (dir == 4) cellTypes[player]--;
        else cellTypes[player]++;
        if (cellTypes[player] == 15 && cellLevels[player] == 12) {
            lapArmed1[player] = true;
        }
        if (cellTypes[player] == 0 && cellLevels[player] == 0) {
            if (lapArmed1[player]) {
                balance[player] += 3000000L;
            }
            if (player == 0) {
                slotRandom1 = !slotRandom1;
            }
            lapArmed1[player] = false;
        }
    }

    /**
     * God's reward: 5 money (the gift seed in tycoon mode), 7/8 vegetable/fruit seeds, 9 max
     * stamina, 10 fame, 11 item discount, 12 spin again, 13 switch the slot mode.
     */
    private void applyGodReward1(int player, int reward) {
        switch (reward) {
            case 5:
                if (tycoonMode && player == 0) {
                    // Tycoon mode: ten of the gift seed (gifts are new species 18-20).
                    stockCounts[0][17 + giftIndex] += 10;
                    eventText = cropNames[17 + giftIndex][0] + "\u306e\u7a2e\u309210\u500b\u3082\u3089\u3044\u307e\u3057\u305f\uff01";
                } else {
                    balance[player] += 3000000L;
                    eventText = "\u795e\u69d8\u304b\u3089" + formatMoney1(3000000L) + "\u3082\u3089\u3044\u307e\u3057\u305f\uff01";
                }
                return;
            case 7:
            case 8:
                int crop = reward == 7 ? randomBelow2(9) : randomBelow2(9) + 9;
                stockCounts[player][crop] += 5;
                eventText = cropNames[crop][0] + "\u306e\u7a2e\u30925\u500b\u3082\u3089\u3044\u307e\u3057\u305f\uff01";
                return;
            case 9:
                actionPointsMax[player] += 5;
                eventText = "\u6700\u5927\u4f53\u529b\u304c5\u5897\u3048\u307e\u3057\u305f\uff01";
                return;
            case 10:
                attackRange[player] += 50;
                eventText = "\u77e5\u540d\u5ea6\u304c50\u4e0a\u304c\u308a\u307e\u3057\u305f\uff01";
                return;
            case 11:
                levelIndex2++;
                eventText = "\u30a2\u30a4\u30c6\u30e0\u304c3%\u5024\u4e0b\u3052\u3055\u308c\u307e\u3057\u305f\uff01";
                return;
            case 12:
                eventText = "\u3082\u3046\u4e00\u5ea6\u30b9\u30ed\u30c3\u30c8\u3067\u304d\u307e\u3059\uff01";
                spinAgain1 = player == 0;
                return;
            default:
                if (player == 0) slotRandom1 = !slotRandom1;
                eventText = "\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9\u304c\u5909\u308f\u308a\u307e\u3057\u305f\uff01";
                return;
        }
    }

    /** New species of mode 1: {crop, crop, hybrid}, either order. */
    private int[][] initPairs1() {
        return new int[][]{{9, 10, 18}, {1, 2, 19}, {11, 12, 20}, {0, 13, 21}, {0, 7, 22}, {6, 13, 23}, {12, 17, 24},
                {16, 10, 25}, {14, 10, 26}, {5, 9, 27}, {4, 15, 28}, {17, 15, 29}, {8, 14, 30}, {3, 9, 31}, {5, 16, 32},
                {19, 30, 33}, {20, 25, 34}, {18, 23, 35}};
    }

    /** A warning box over the screen (your land was taken). */
    private void showAlert(String text, int width) {
        drawNotice(text, width);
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

    private boolean rollChance(int value) {
        // not yet joined
        return false;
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

    private void plantTree(int areaIndex) {
        // not yet joined
    }

    private boolean updateText(int slot, String text) {
        // not yet joined
        return false;
    }

    private void flushTopIcons() {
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

    private void handleKey2(int code) {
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

    private void drawHelpPage() {
        // not yet joined
    }

    private void drawOptions() {
        // not yet joined
    }

    private void drawMessageBoxAt(String msg, int y, int w, boolean highlight) {
        // not yet joined
    }

    private void drawScreenDefaultAlt() {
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

    private void saveGame3() {
        // not yet joined
    }

    private void clearProgress() {
        // not yet joined
    }

    private void runTransition(int p0) {
        // not yet joined
    }

    private void drawSeedScreen() {
        // not yet joined
    }

    private void drawSoundSettings() {
        // not yet joined
    }

    private void drawCalendarScreen() {
        // not yet joined
    }

    private void drawTradeScreen(int p0) {
        // not yet joined
    }

    private void drawSaveScreen(int p0) {
        // not yet joined
    }

    private void drawRecordScreen() {
        // not yet joined
    }

    private void refreshLand(int p0) {
        // not yet joined
    }

    private void showMessage(String p0) {
        // not yet joined
    }

    private void updateTotals() {
        // not yet joined
    }

    private void playStealEffect(int p0, int p1) {
        // not yet joined
    }

    private void waitFor(int p0) {
        // not yet joined
    }

    private void vibrate(int p0) {
        // not yet joined
    }

    private void drawCoins(int p0, int p1, int p2) {
        // not yet joined
    }

    private void drawTiles(int i2) {
        // not yet joined
    }

    private void drawBox(int p0, int p1, int p2, int p3, int p4) {
        // not yet joined
    }

    private void clearFrame() {
        // not yet joined
    }

    private void addChoice(int x, int y, int type) {
        // not yet joined
    }

    private int markSlotUsed(int p0) {
        // not yet joined
        return 0;
    }

    private void showSeedMessage(String p0) {
        // not yet joined
    }

    private void drawMenuPanel() {
        // not yet joined
    }

    private void markCell(int p0, int p1) {
        // not yet joined
    }

    private void applyReleaseDelay(int duration) {
        // not yet joined
    }

    private void drawDecideButtons() {
        // not yet joined
    }

    private void clampScroll3(int amenb, int amensv) {
        // not yet joined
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

    private void handleKeyD(int keyCode) {
        // Recomputed on every key press, before any screen handles it.
        registered = cellTypes2[baseMode] < grid[baseMode][0];
        switch (screenState3) {
            case -4:
                if (keyCode == 1) {
                    resetState();
                    return;
                }
                if (keyCode == 6) {
                    String[] strArr2 = {autoSaveLabels[flavorIndex + 1]};
                    openUrl(strArr2[0]);
                    return;
                }
                return;
            case -3:
                stopLoop();
                return;
            case 5:
                if (keyCode == 1) {
                    menuCursor2 = 0;
                    screenState3 = 0;
                } else if (keyCode == 6) {
                    screenState3 = 14;
                    subState = 0;
                } else if (keyCode == 7) {
                    menuCursor2 = 0;
                    screenState3 = 1;
                }
                return;
            case 7:
                if (keyCode == 1 || keyCode == 7) {
                    // A challenge is offered only when online, with a score from 1 to 100 below
                    // registrantCount / 50 + 3. With 100 registrants the score must be below 5.
                    if (netStatus == 1 && 1 <= challengeScore && challengeScore <= 100 && challengeScore < registrantCount / 50 + 3) {
                        screenState3 = 14;
                        subState = 1;
                        return;
                    }
                    screenState3 = 5;
                }
                return;
            case 10:
                if (keyCode != 1 && keyCode != 7) {
                    return;
                }
                screenState3 = 5;
                return;
            case 12:
                if (keyCode == 1) {
                    // Pages run 1 to 21 and wrap both ways. Keys 1 and 5 both go forward.
                    pageIndex3 = (pageIndex3 < 21) ? pageIndex3 + 1 : 1;
                    return;
                } else if (keyCode == 2) {
                    // Cycles the preset from 0 to 16. applyItemEffect uses it for items 7 and 8.
                    if (pageIndex3 == 3 && hasRewardFlag == 1) {
                        bonusB = (bonusB < 16) ? bonusB + 1 : 0;
                    }
                    return;
                } else if (keyCode == 4) {
                    pageIndex3 = (pageIndex3 > 1) ? pageIndex3 - 1 : 21;
                    return;
                } else if (keyCode == 5) {
                    pageIndex3 = (pageIndex3 < 21) ? pageIndex3 + 1 : 1;
                    return;
                } else if (keyCode == 6) {
                    if (pageIndex3 == 21) {
                        String[] strArr = {"http://publisher.example/app/Narikin.phtml"};
                        openUrl(strArr[0]);
                        return;
                    }
                    return;
                } else if (keyCode != 7) {
                    return;
                } else {
                    screenState3 = 0;
                    return;
                }
            case 14:
                // showBorder acts as the yes/no choice. When it is false, key 1 leads to the same
                // screens as key 7.
                if (keyCode == 1) {
                    switch (subState) {
                        case 0:
                            if (showBorder) {
                                screenState3 = 6;
                                return;
                            }
                            break;
                        case 1:
                            if (showBorder) {
                                screenState3 = 9;
                                confirmPending = true;
                                return;
                            }
                            break;
                        case 2:
                            if (showBorder) {
                                updateTimerB(false);
                                updateTimerA(true);
                                stepCounter = 0;
                                screenState3 = 0;
                                gameActive = false;
                                saveGame3();
                                return;
                            }
                            screenState3 = 110;
                            return;
                        case 3:
                            if (showBorder) {
                                resetLevel();
                                clearProgress();
                                runTransition(0);
                                return;
                            }
                            screenState3 = 102;
                            return;
                        default:
                            return;
                    }
                    screenState3 = 5;
                    return;
                } else if (keyCode == 7) {
                    switch (subState) {
                        case 0:
                        case 1:
                            screenState3 = 5;
                            return;
                        case 2:
                            screenState3 = 110;
                            return;
                        case 3:
                            screenState3 = 102;
                            return;
                        default:
                            return;
                    }
                } else if (keyCode == 4 || keyCode == 5) {
                    // Keys 4 and 5 both flip the yes/no choice, so with two options either one
                    // moves the cursor.
                    showBorder = !showBorder;
                }
                return;
            default:
                handleInput2(keyCode);
                return;
        }
    }

	// 画面ごとにソフトキーを設定して描画する
	private void drawScreenDefault() {
		int screenState3 = this.screenState3;
		String back = "\u623b\u308b";
		switch (screenState3) {
			case 1:
			case 102:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawPlayerInfo();
				return;
			case 156:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawTitleScreen();
				return;
			case 101:
				updateText(1, "\u6210\u91d1\n\uff93\uff70\uff84\uff9e");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawModeSelect();
				return;
			case 103:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				// Screens 103-106 map in order to dice screens 1-4.
				drawHelp(1);
				return;
			case 104:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawHelp(2);
				return;
			case 105:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawHelp(3);
				return;
			case 106:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawHelp(4);
				return;
			case 107:
				updateText(1, "");
				// The back key appears only after the first sub-page.
				updateText(2, subPage <= 0 ? "" : back);
				flushTopIcons();
				drawStartPage(subPage);
				return;
			case 108:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawMapScreen();
				return;
			case 109:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawLandScreen();
				return;
			case 110:
				updateText(1, "\u5168\u4f53");
				updateText(2, "\uff92\uff86\uff6d\uff70");
				flushTopIcons();
				drawOverview();
				return;
			case 111:
				updateText(1, "");
				updateText(2, backHidden ? "" : back);
				flushTopIcons();
				drawOrderScreen(true);
				return;
			case 112:
				updateText(1, "\u901a\u5e38");
				updateText(2, "");
				flushTopIcons();
				drawNormalView();
				return;
			case 113:
				// 初期位置にいるときは戻るを出さない
				if (viewCol == homeCols[0] && viewRow == homeRows[0]) {
					updateText(1, "\u5168\u4f53");
					updateText(2, "");
				} else {
					updateText(1, "\u5168\u4f53");
					updateText(2, "\u623b\u308b");
				}
				flushTopIcons();
				drawWholeMap();
				return;
			case 114:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawPlotDetail(detailIndex);
				return;
			case 115:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawListScreen(0, listIndex);
				return;
			case 116:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawDetailList(0, listIndex);
				return;
			case 117:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawSeedScreen();
				return;
			case 118:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				if (tycoonMode) {
					drawGradientPanel(40, 56, 160, 24);
					drawCenteredText3("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\u30d7\u30ec\u30a4\u4e2d", 62,
							Color.rgb(255, 255, 255));
				}
				drawOptionList(mainMenuItems, 55, 96, 130, menuCursor, null, false);
				return;
			case 119:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawSoundSettings();
				return;
			case 120:
				updateText(1, "\u5207\u66ff");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawMyStatus1();
				return;
			case 121:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawAllStatus1(false);
				return;
			case 122:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawMapScreen();
				return;
			case 123:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawPlayerScreen();
				return;
			case 124:
				updateText(1, "\uff8b\uff9e\uff6d\uff70");
				updateText(2, "\uff92\uff86\uff6d\uff70");
				flushTopIcons();
				drawMapScreen();
				return;
			case 125:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				if (tycoonMode) {
					drawGradientPanel(140, 24, 84, 36);
					drawColorLabel("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\n\u30d7\u30ec\u30a4\u4e2d", 148, 30,
							Color.rgb(255, 255, 255));
				}
				drawCropScreen();
				return;
			case 126:
			case 127:
			case 128:
			case 134:
			case 139:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawConfirmDialog();
				return;
			case 129:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawCalendarScreen();
				return;
			case 130:
			case 143:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawNoticeScreen();
				return;
			case 131:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawItemShop1();
				return;
			case 132:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawSalesScreen();
				return;
			case 133:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawMarketScreen();
				return;
			case 137:
			case 138:
				updateText(1, "\u6700\u5927");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawMaxScreen();
				return;
			case 140:
			case 154:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawResultDialog();
				return;
			case 141:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawSeedList1();
				return;
			case 142:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawTradeScreen(0);
				return;
			case 144:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawLandInfo1();
				return;
			case 145:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawConfirm(true);
				return;
			case 146:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawConfirm(false);
				return;
			case 147:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawModeMenu();
				return;
			case 148:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawSaveScreen(0);
				return;
			case 149:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawSaveScreen(1);
				return;
			case 150:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawOwnedItems1();
				return;
			case 151:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawSeedInfo1();
				return;
			case 152:
				updateText(1, "");
				updateText(2, "\u623b\u308b");
				flushTopIcons();
				drawRecordScreen();
				return;
			case 153:
				updateText(1, "");
				updateText(2, "");
				flushTopIcons();
				drawEndingScreen();
				return;
			// Unknown screens draw nothing, not even soft keys.
			default:
				return;
		}
	}

	private void drawStartPositionScreen() {
		drawColorRect(0, 0, 240, 240, backgroundColor);
		drawCenteredOutlined("\u8fb2\u5712\u958b\u59cb\u4f4d\u7f6e\u3092\u9078\u629e", 12, Color.rgb(204, 255, 204), Color.rgb(0, 0, 0));
		drawSelectableList(startPositionItems, 90, 60, 60, startPositionCursor, null);
		drawCenteredOutlined("\u30b2\u30fc\u30e0\u958b\u59cb\u6bb5\u968e\u3067\u3069\u306e\u4f4d\u7f6e\u306e\u571f\u5730\u3092\n\u6301\u3064\u3092\u9078\u3093\u3067\u304f\u3060\u3055\u3044\u3002\u521d\u3081\u3066\u306e\u5834\u5408\u3000\n\u5de6\u4e0a\u3092\u9078\u629e\u3059\u308b\u3053\u3068\u3092\u304a\u52e7\u3081\u3057\u307e\u3059\u3002",
				170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawHelpFooter();
	}

	private void drawNoticeScreen() {
		int screenState3 = this.screenState3;
		String text;
		int height;
		if (screenState3 == 130) {
			text = "\u3053\u306e\u7a2e\u306f\u8cb7\u3046\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002";
			height = 180;
		} else if (screenState3 == 143) {
			text = getPlayerName(bankruptPlayer)
					+ "\u306f\u3001\u5168\u3066\u306e\u571f\u5730\u3092\u5931\u3063\u305f\u305f\u3081\u3001\u3053\u3053\u3067\u7834\u7523\u3068\u306a\u308a\u307e\u3059\uff01 \u4eca\u5f8c\u3001\u3059\u3054\u308d\u304f\u306b\u3082\u53c2\u52a0\u3057\u307e\u305b\u3093\u3002";
			if (allCpusBankrupt) {
				text = text + "\u3042\u306a\u305f\u4ee5\u5916\u306eCPU\u306f\u7834\u7523\u3057\u305f\u305f\u3081\u3001\u3059\u3054\u308d\u304f\u306f\u3053\u3053\u307e\u3067\u3067\u7d42\u4e86\u3067\u3059\u3002";
				// The taller box of 220 is used only when the extra sentence is appended; the
				// other notices use 180.
				height = 220;
			} else {
				height = 180;
			}
		} else {
			text = "";
			height = 180;
		}
		drawNotice(text, height);
	}

	// グループの札をすべて持っているか
	private boolean ownsGroup(int player, int group) {
		for (int n = 0; n < 56; n++) {
			int card = cellData[n];
			if ((card & 0xf0) >> 4 == group && (card & 0xf) != player) {
				return false;
			}
		}
		return true;
	}

    private void drawModeSelect() {
        painter.drawSprite(titleImage, 0, 0);
        drawMenu(modeNames, 50, 126, 140, this.playModeCursor);
        drawFrame2(30, 162, 180, 40);
        int mode = this.playModeCursor;
        int textColor;
        int shadowColor;
        String text;
        // Only modes 0 and 1 have a description; any other cursorIndex3 value leaves the box empty.
        if (mode != 0) {
            if (mode == 1) {
                textColor = Color.rgb(255, 255, 255);
                shadowColor = Color.rgb(0, 0, 0);
                text = "\u671f\u9593\u7121\u5236\u9650\u3067\u904a\u3076\u30e2\u30fc\u30c9\u3067\u3059\u3002\n\u8a18\u9332\u306f\u6b8b\u308a\u307e\u305b\u3093\u3002";
                drawItemText(text, 40, 170, textColor, shadowColor);
            }
        } else {
            textColor = Color.rgb(255, 255, 255);
            shadowColor = Color.rgb(0, 0, 0);
            text = "15\u5e74\u9593\u3067\u3069\u308c\u3060\u3051\u306e\u7dcf\u8cc7\u7523\u3092\n\u8caf\u3081\u308c\u308b\u304b\u3092\u7af6\u3046\u30e2\u30fc\u30c9\u3067\u3059\u3002";
            drawItemText(text, 40, 170, textColor, shadowColor);
        }
        // giftIndex is used one-based here, so it must be at least 1 whenever richMode is set.
        if (richMode) {
            drawFrame2(20, 6, 200, 52);
            drawColorLabel("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\u30d7\u30ec\u30a4\u3057\u307e\u3059\u3002\n\u795e\u69d8\u306b\u3082\u3089\u3048\u308b\u7a2e\uff1a"
                    + giftNames[giftIndex - 1][0] + "\n\u6ce8\u610f\uff1a\u6210\u7e3e\u306f\u6b8b\u308a\u307e\u305b\u3093\u3002", 32,
                    12, Color.rgb(255, 255, 255));
        }
    }

    private void drawMapScreen() {
        // Limits drawing to the rectangle covering both the old and the new cursorIndex3 cell. Cells are
        // 28x25 while scrolling and 35x35 otherwise, and the rectangle grows by the distance the
        // cursorIndex3 moved on each axis.
        if (partialRedraw) {
            int cellWidth;
            int cellHeight;
            // While scrolling, the old scroll is set to the current one first, so the old cursorIndex3
            // is placed against the new scroll offset.
            if (scrolling) {
                prevScrollX = scrollX;
                prevScrollY = scrollY;
                cellWidth = 28;
                cellHeight = 25;
            } else {
                cellWidth = 35;
                cellHeight = 35;
            }
            int newX = toScreenX(cursorIndex3 % 8 - scrollX);
            int newY = toScreenY(cursorIndex3 / 8 - scrollY);
            int oldX = toScreenX(prevCursor % 8 - prevScrollX);
            int oldY = toScreenY(prevCursor / 8 - prevScrollY);
            int left = newX < oldX ? newX : oldX;
            int top = newY < oldY ? newY : oldY;
            int dx = newX - oldX;
            int width = cellWidth + (dx <= 0 ? -dx : dx);
            int dy = newY - oldY;
            int height = cellHeight + (dy <= 0 ? -dy : dy);
            painter.setClip(left, top, width, height);
        }
        redrawArea(0, 0, 240, 240);
        drawOwnerMarks(-1);
        drawCursor(cursorIndex3);
        // After the clip is cleared, the text rows at y 22 and 224 are redrawn in full, since
        // their contents change with the cursorIndex3.
        if (partialRedraw) {
            painter.resetClip();
            redrawArea(0, 22, 240, 13);
            redrawArea(0, 224, 240, 13);
        }
        int info = cellData[cursorIndex3];
        int owner = info & 0xf;
        int region = (info & 0xf0) >> 4;
        int crop = (info & 0xff00) >> 8;
        // In seed view, the crop line also shows how many seeds of that crop the land's owner
        // holds. Crop 36 means no crop and prints dashes.
        if (this.seedView) {
            drawLeft("\u683d\u57f9\uff1a" + (crop != 36 ? cropNames[crop][0] + "(\u7a2e" + stockCounts[owner][crop] + "\u500b)" : "--(--\u500b)"), 6,
                    22);
        } else {
            drawLeft("\u683d\u57f9\uff1a" + cropLabel(cursorIndex3), 6, 22);
            drawRight("\u4f53\u529b\uff1a" + actionPoints[0] + "/" + actionPointsMax[0], 234, 22);
        }
        if (this.seedView) {
            drawCenteredLine1("\u592a\u5b57\u306fLV\u30a2\u30c3\u30d7\u53ef\u3001\u8d64\u5b57\u306f\u7a2e999\u500b\u6301\u3061", 224);
        } else if (landType(cursorIndex3) != 1) {
            drawLeft(regionNames[difficulty2][region][0] + "\uff1a" + formatMoney1(priceTable[difficulty2][cursorIndex3][1]), 6, 224);
            drawRight("\u8fb2\u4fa1\uff1a" + formatMoney1(landPrice(cursorIndex3)), 234, 224);
        }
        // Stored so the next partial redraw can find the previous cursorIndex3 cell. The flag is cleared
        // so a later call redraws everything unless it is set again.
        prevScrollX = scrollX;
        prevScrollY = scrollY;
        prevCursor = cursorIndex3;
        partialRedraw = false;
    }

    // Lets a player try to take over another player's land; returns true when the turn is used up.
    private boolean tryStealLand(int player, int minCount, boolean reverse) {
        // Too little actionPoints still returns true, so the caller treats the turn as used without any
        // land being taken.
        if (actionPoints[player] < (ownedItems[player][8] ? 25 : 35)) {
            return true;
        }
        // Reverse scans lands 55 down to 0. The first land that passes every check is taken and
        // the scan ends.
        for (int n = 0; n < 56; n++) {
            int land;
            if (reverse) {
                land = 55 - n;
            } else {
                land = n;
            }
            int info = cellData[land];
            int owner = info & 0xf;
            int region = (info & 0xf0) >> 4;
            // Skips the player's own land and owner 5. Unowned land (owner 0) is skipped only when
            // protectionMode() is 1. The player needs at least minCount adjacent lands and
            // strictly more balance than twice the takeover cost.
            if ((owner != 0 || protectionMode() != 1) && owner != player && owner != 5 && adjacentCount(land, player) >= minCount
                    && balance[player] > landPrice(land) * 2L * ((40L - cellAge2[land]) * 28L / 320L)) {
                int current = cellData[land];
                int victim = current & 0xf;
                int crop = (current & 0xff00) >> 8;
                // Once the human player (0) has lost land, further takeovers from player 0 are
                // skipped when randomBelow2(100) falls below 60 on difficulty 3 or below 30 on
                // difficulty 2; the scan then moves to the next land.
                if (!landStolen || victim != 0 || (difficulty() != 3 || randomBelow2(100) >= 60) && (difficulty() != 2 || randomBelow2(100) >= 30)) {
                    // Money moves before cellAge2 is reset, because the cost factor reads the
                    // current growth. Resetting first would always charge the full factor of 3
                    // (see the dialog example). The victim gets a quarter of the price whatever
                    // the factor.
                    balance[player] -= landPrice(land) * ((40L - cellAge2[land]) * 28L / 320L);
                    balance[victim] += landPrice(land) / 4L;
                    int[] states = cellData;
                    // Sets the new owner in bits 0-3 and crop 0x24 (36, none) in bits 8-15,
                    // keeping the region bits.
                    states[land] = (states[land] = states[land] & ~0xf | player) & ~0xff00 | 0x2400;
                    landValue[land] /= 5;
                    cellAge2[land] = 0;
                    landDays[land] = 0;
                    landCare[land] = 0;
                    resetLand(land);
                    actionPoints[player] -= ownedItems[player][8] ? 25 : 35;
                    refreshLand(land);
                    lastLand[player] = land;
                    showMessage("\u571f\u5730\u3092\u596a\u3044\u307e\u3057\u305f\uff01");
                    updateTotals();
                    playStealEffect(land, player);
                    drawOwnerMarks(player);
                    if (!skipWait) {
                        waitFor(300);
                    }
                    // Region bits are untouched by the takeover, so this matches the region read
                    // before it.
                    if (ownsGroup(player, (cellData[land] & 0xf0) >> 4)) {
                        showMessage(regionNames[difficulty2][region][0] + "\u5730\u65b9\u3092\u72ec\u5360\uff01");
                        if (!skipWait) {
                            waitFor(messageWait);
                        }
                    }
                    if (isBankrupt(victim)) {
                        showMessage(getPlayerName(victim) + "\u306f\u571f\u5730\u7834\u7523\u3057\u307e\u3057\u305f\uff01");
                        if (!skipWait) {
                            waitFor(messageWait);
                        }
                        unitDead[victim] = true;
                    }
                    // Only a loss by player 0 sets landStolen, which turns on the difficulty
                    // chances above for later takeovers.
                    if (victim == 0) {
                        showMessage("\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01");
                        String text = "\u5927\u5909\u3067\u3059\uff01 " + getPlayerName(player)
                                + "\u304b\u3089\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01";
                        showAlert(crop != 36
                                ? "\u5927\u5909\u3067\u3059\uff01 " + getPlayerName(player) + "\u304b\u3089" + cropNames[crop][0]
                                + "\u3092\u690d\u3048\u3066\u3042\u3063\u305f\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01"
                                : text, 200);
                        // skipWait also suppresses the vibration.
                        if (!skipWait) {
                            vibrate(10000);
                        }
                        landStolen = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Pages 1 to 4 have text. Any other page draws an empty message under the same layout.
	 */
	private void drawHelp(int page) {
		clearArea(0, 0, 240, 240);
		drawOption(0, 60, 35);
		drawOption(1, 180, 35);
		drawOption(2, 60, 100);
		drawOption(3, 180, 100);
		String text = "";
		if (page == 1) {
			drawHeading("\u8fb2\u5712\u3092\u6210\u529f\u3055\u305b\u3088\u3046\uff01", 12);
			text = "\u3042\u306a\u305f\u306f\u30cf\u30f3\u30c8\u3068\u306a\u3063\u3066\u3001\u8fb2\u5712\u3092\u4f5c\u308a\n\u7dcf\u8cc7\u7523\u3092\u5897\u3084\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3042\u306a\u305f\u4ee5\n\u5916\u306e3\u4eba\u306f\u3042\u306a\u305f\u306e\u30e9\u30a4\u30d0\u30eb\u3068\u306a\u308a\u307e\u3059\u3002";
		} else if (page == 2) {
			drawHeading("\u30b2\u30fc\u30e0\u306e\u6d41\u308c", 12);
			text = "\u30b2\u30fc\u30e0\u306f [\u3059\u3054\u308d\u304f] \u2192 [\u8fb2\u5712] \u3068\n\u6d41\u308c\u307e\u3059\u3002\u3059\u3054\u308d\u304f\u3067\u306a\u308b\u3079\u304f\u8cc7\u91d1\u3092\n\u96c6\u3081\u3001\u8fb2\u5712\u4f5c\u308a\u3092\u6709\u5229\u306b\u9032\u3081\u307e\u3057\u3087\u3046\uff01";
		} else if (page == 3) {
			drawHeading("\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9", 12);
			text = "\u3059\u3054\u308d\u304f\u3067\u306f\u4e00\u5468\u3059\u308b\u3054\u3068\u306b\u30b9\u30ed\u30c3\u30c8\u306e\n\u30e2\u30fc\u30c9\u304c\u5909\u308f\u308a\u307e\u3059\u3002\u76ee\u62bc\u3057\u30e2\u30fc\u30c9\u6642\u306f\n\u72d9\u3063\u305f\u4f4d\u7f6e\u306b\u6b62\u3081\u3084\u3059\u3044\u30e2\u30fc\u30c9\u3067\u3059\u3002";
		} else if (page == 4) {
			drawHeading("\u4e00\u5468\u30dc\u30fc\u30ca\u30b9", 12);
			text = "\u3059\u3054\u308d\u304f\u3067\u306f\u30de\u30c3\u30d7\u53f3\u4e0b\u306e\u30b3\u30fc\u30f3\u3092\u901a\u904e\n\u3057\u3066\u306e\u4e00\u5468\u3059\u308b\u3068\u3001\u5468\u56de\u30dc\u30fc\u30ca\u30b9\u304c\u3082\u3089\n\u3048\u307e\u3059\u3002";
		}
		drawMessage(text, 170);
		drawHelpFooter();
	}

	private void drawOption(int option, int xBase, int yBase) {
		drawColorLabel("\u25a0", xBase-50, yBase+18, colorFor(option));
		drawHighlightedText(getPlayerName(option),xBase-38,yBase+18);

		drawCoins(option, xBase, yBase);
	}

	private void resetLevel() {
		isPaused2=false;
		paused=false;
		isDead1=false;
		randomMode=false;

		saveGame3();
		// difficulty2 must be set before the balances and cellData below, because both are read
		// from it.
		difficulty2=baseMode;
		turnCount = 1;
		drawTiles(1);
		alive=true;
		canMove=true;

		allCollected = false;
		rankingMode = (playModeCursor == 0);
		tycoonMode = richMode;

		selectedItem = 0;
		cursorX6 = 0;
		bombCount = 0;
		levelIndex2 = 0;

		// 6*2*3 is 36 entries, the same count used for each player's stockCounts.
		for (int i = 0; i < 6*2*3; i++) {
			cellCount2[i] = 0;
		}

		for (int playerIndex = 0; playerIndex < 4; playerIndex++) {
			doneFlags[playerIndex] = false;
			bufferA[playerIndex] = 2;
			cellTypes[playerIndex] = 0;
			cellLevels[playerIndex] = 0;
			// The start is 10,000,000 at playModeCursor 0 and 5,000,000 otherwise. When tycoonMode is
			// set, player 0 is quadrupled, for example to 40,000,000.
			balance[playerIndex] = difficulty2 == 0 ? 10000000L : 5000000L;
			actionPointsMax[playerIndex] = 30;
			cropStages[playerIndex] = 0;
			attackRange[playerIndex] = 20;
			baseValues2[playerIndex] = 0;

			for (int u = 0; u < 6*2*3; u++) {
				stockCounts[playerIndex][u] = 0;
			}

			for (int flagIndex = 0; flagIndex < 11; flagIndex++) {
				ownedItems[playerIndex][flagIndex] = false;
			}

			unitDead[playerIndex] = false;
		}


		if (tycoonMode) {
			balance[0] *= 4;
		}

		for (int ownedIndex = 0; ownedIndex < 18; ownedIndex++) {
			ownedFlags[ownedIndex] = true;
		}

		for (int cellIndex = 0; cellIndex < 56; cellIndex++) {
			// priceTable needs at least 56 cells for each playModeCursor.
			cellData[cellIndex] = priceTable[difficulty2][cellIndex][0];
			bufferB[cellIndex] = 0;
			cellLayer[cellIndex] = 0;
			cellAge2[cellIndex] = 0;
			cellFlags2[cellIndex] = 0;
			unitLevels[cellIndex] = 0;
			cellOwner[cellIndex] = 0;
			cellExtra[cellIndex] = 0;
			bufferC[cellIndex] = 0;
			cellTile[cellIndex] = 0;
		}

		for (int i = 0; i < 11; i++) {
			actionCounts[i] = 0;
		}

		zoomLevel2=4;
		screenState3=103;
	}

    private void drawItemText(String text, int x, int y, int color, int shadowColor)
    {
        // The shadow is drawn first, one pixel down-right, so the main colour ends up on top.
        drawColorLabel(text, x + 1, y + 1, shadowColor);
        drawColorLabel(text, x, y, color);
    }

	private void drawGradientPanel(int x, int y, int w, int h) {	
		int c=Color.rgb(0, 32, 0);
		drawBox(x,y,w,h,c);
		drawBox(x+1,y+1,w-2,h-2,Color.rgb(255, 255, 255));
		drawBox(x+2,y+2,w-4,h-4,c);
		int innerW=w-6;
		int innerH=h-8;
	    final int[] start = {  0, 64,  0 };
	    final int[] end   = {  0, 16,  0 };
	    // Bands are innerH/40+1 rows tall, keeping the count near 40. For h=100: innerH 92, bands
	    // of 3 rows, 30 bands fading green from 64 to 16.
	    int hh=innerH/40+1;
	    int len=innerH/hh;
	    int left=x+4;
	    int cy=y+3;
	    for (int i=0 ; i < len ; i++) {
	        //  グラデーション描画
	        int r=start[0] + (end[0] - start[0]) * i / len;
	        int g=start[1] + (end[1] - start[1]) * i / len;
	        int b=start[2] + (end[2] - start[2]) * i / len;
	        int rgb=Color.rgb(r, g, b);
            if (i==0) {
            	drawColorRect(x+5,cy,w-8,1,rgb);
            	cy++;
            }
	        drawColorRect(left, cy, innerW, hh, rgb);
	        cy+=hh;
            if (i == len-1) {
            	// The last band is stretched to cover leftover rows; for h=100, rest is 10, so 2
            	// extra rows are filled before the closing line.
            	int rest=h-len*hh;
            	if (rest-7>1)
            	{drawColorRect(left, cy, innerW, rest-8, rgb);
            	cy+=rest-8;}
            	drawColorRect(x+5,cy,w-8,1,rgb);
            }
        }	
		// The buyPlot marker is drawn once, on the next panel after needsRedraw is set.
		if (needsRedraw) {
			needsRedraw=false;
			painter.drawRegion(buyPlot,x+w-28,y,0,0,22,5);
		}
		// The panel's position and size are kept for later drawing.
		panelX=x; panelY=y; lastX=w; lastKey=h;
	}

    private void drawSelectableList(String[] items, int x, int y, int w, int selected, boolean[] enabled) {
        drawOptionList(items, x, y, w, selected, enabled, false);
    }

	private int colorFor(int type) {
		switch (type) {
		case 0:
			return Color.rgb(170,255,170);
		case 1:
			return Color.rgb(170,192,255);
		case 2:
			return Color.rgb(255,255,170);
		case 3:
			return Color.rgb(255,170,192);
		}
		// -1 is the int for opaque white.
		return -1;
	}

	/**
	 * プレイヤー名
	 */
	private String getPlayerName(int level2) {
		return level2 == 0 ? "ハント" : level2 == 1 ? "ランス" : level2 == 2 ? "ボルド" : level2 == 3 ? "エルフ"
				: "--";
	}

	private void resetTurn() {
		this.dayCount2 = 0;
		offsetX2 = 0;
		offsetY2 = 0;
		fastMode = false;
		bonusFlag = false;

		// 行動力を設定
		for (int i = 0; i < 4; i++) {
			actionPoints[i] = this.actionPointsMax[i];
		}

		for (int i = 0; i < 11; i++) {
			actionCounts[i] = 0;
		}

		// Multipliers 1, 2, 4 and 8 map to tile sets 1, 2, 3 and 0; any other value draws none.
		switch (getBonusMask()) {
		case 1:
			drawTiles(1);
			break;
		case 2:
			drawTiles(2);
			break;
		case 4:
			drawTiles(3);
			break;
		case 8:
			drawTiles(0);
			break;
		}

		moveCursor2(0);

		// Bits 22 and 23 of every cell are cleared at the start of each turn.
		for (int i = 0; i < 56; i++) {
			cellData[i] &= ~0x400000;
			cellData[i] &= ~0xc00000;
		}
		if (!allCollected) {
			updateTimerA(false);
			updateTimerB(true);
		}
		screenState3 = 110;

		int cycle = getCycleIndex();
		// Cycles 3, 7 and 12 enter state 109 and pick two different owners; the loop draws again
		// until the second differs from the first.
		if (cycle == 3 || cycle == 7 || cycle == 12) {
			screenState3 = 109;

			this.ownerIds[0] = this.randomBelow2(4);
			do {
				ownerIds[1] = this.randomBelow2(4);
			} while ((this.ownerIds[1] == this.ownerIds[0]));
		}
	}

	private int getBonusMask() {
		// Maps the month to one season bit (spring 1, summer 2, autumn 4, winter 8). Any value
		// outside 1..12 gives 0.
		switch (getCycleIndex()) {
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
			case 12:
			case 1:
			case 2:
				return 8;
			default:
				return 0;
		}
	}

    /** Value in 1..12 derived from turnCount. */
    private int getCycleIndex() {
        // Multiples of 12, including 0, map to 12: 24 gives 12 and 13 gives 1.
        int mod = this.turnCount % 12;
        return mod != 0 ? mod : 12;
    }

  /**
   * Twelve days make a year: day 12 is year 1, day 13 is year 2. The season stays empty unless the
   * multiplier is exactly one of the four single bits.
   */
  private String dateText() {
    int year = (turnCount - 1) / 12 + 1;
    int yhour = getCycleIndex();
    int mid = getBonusMask();
    String sStr = "";
    switch (mid) {
      case 0x1:
        sStr = "春";
        break;
      case 0x2:
        sStr = "夏";
        break;
      case 0x4:
        sStr = "秋";
        break;
      case 0x8:
        sStr = "冬";
        break;
    }
    return year + "年目" + yhour + "月 " + sStr;
  }

    // Cells marked -2 are counted in order; their transition depends on ownership and the current cycle.
    private int findTransition(int cellX, int cellY) {
        int goalIndex = 0;
        int index = 0;
        while (index < this.boardCells.length) {
            if (this.boardCells[index][0] == cellX && this.boardCells[index][1] == cellY) {
                // goalIndex counts the -2 cells before this one, so the first -2 cell in
                // boardCells is goal 0.
                if (this.boardCells[index][2] == -2) {
                    // A -2 cell yields a value only when one of the two ownerIds names it and the
                    // cycle is 3, 7 or 12; every other case gives -1.
                    if (this.ownerIds[0] == goalIndex || this.ownerIds[1] == goalIndex) {
                        int cycle = this.getCycleIndex();
                        if (cycle == 3) {
                            return 0xB;
                        }
                        if (cycle == 7) {
                            return 0xA;
                        }
                        if (cycle == 0xC) {
                            return 8;
                        }
                        return -1;
                    }
                    return -1;
                }
                return this.boardCells[index][2];
            }
            if (this.boardCells[index][2] == -2) {
                ++goalIndex;
            }
            ++index;
        }
        // Coordinates not found in boardCells give 0, which is distinct from the -1 of a -2 cell.
        return 0;
    }

	/**
	 * Stores distance ahlx for the boardCells entry at (x3, y3), then recurses through the open
	 * sides reported by lookupValue. Bit 4 leads to x+1, bit 2 to x-1, bit 8 to y-1 and bit 1 to
	 * y+1.
	 */
	private void floodFill(int adstsv[], int x3, int y3, int ahlx) {
		for (int k = 0; k < boardCells.length; k++) {
			if (x3 == boardCells[k][0] && y3 == boardCells[k][1]) {
				adstsv[k] = ahlx;
				break;
			}
		}
		// Recursion stops at distance 10, which bounds the call depth to 11 frames.
		if (ahlx >= 10)
			return;
		// 隣接マスへ距離を広げる
		if ((lookupValue(x3, y3) & 4) != 0)
			floodFill(adstsv, x3 + 1, y3, ahlx + 1);
		if ((lookupValue(x3, y3) & 2) != 0)
			floodFill(adstsv, x3 - 1, y3, ahlx + 1);
		if ((lookupValue(x3, y3) & 8) != 0)
			floodFill(adstsv, x3, y3 - 1, ahlx + 1);
		if ((lookupValue(x3, y3) & 1) != 0)
			floodFill(adstsv, x3, y3 + 1, ahlx + 1);
	}

    private void drawConfirmDialog() {
        int state = this.screenState3;
        int regionBoxY = 60;
        int boxWidth = 200;
        // Stays 8 only for state 128 when ownedItems[0][8] is set; that item also lowers buying
        // from 20 to 15 and seizing from 35 to 25.
        int staminaCost = 8;
        String costText;
        int boxX;
        int boxY;
        int boxHeight;
        String question;
        int detailY;
        // State 134 is level up, 139 is sowing, 126 buying, 127 seizing and 128 returning land.
        // Any other state shows an empty dialog with no cost.
        if (state != 134) {
            int tallHeight = 120;
            costText = "\u8cbb\u7528\uff1a--";
            if (state != 139) {
                int discountedCost = 15;
                boxX = 30;
                boxY = 70;
                boxHeight = 100;
                switch (state) {
                    case 126:
                        staminaCost = !ownedItems[0][8] ? 20 : discountedCost;
                        costText = "\u4fa1\u683c\uff1a" + formatMoney1(priceTable[difficulty2][this.cursorIndex3][1]);
                        question = "\u3053\u306e\u571f\u5730\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f";
                        boxWidth = 180;
                        detailY = 114;
                        break;
                    case 127:
                        staminaCost = ownedItems[0][8] ? 25 : 35;
                        // The turn factor is truncated before it multiplies the price. With
                        // cellAge2 0 it is 40 * 28 / 320 = 3, with 20 it is 1, and from 29 upward
                        // it is 0.
                        costText = "\u8cbb\u7528\uff1a" + formatMoney1(landPrice(this.cursorIndex3) * ((40L - cellAge2[this.cursorIndex3]) * 28L / 320L));
                        question = "\u3053\u306e\u571f\u5730\u3092\u596a\u3044\u307e\u3059\u304b\uff1f";
                        boxWidth = 180;
                        detailY = 114;
                        break;
                    case 128:
                        if (!ownedItems[0][8]) {
                            staminaCost = 15;
                        }
                        // Returning a whole region needs a taller box for the longer question, set
                        // in the else branch.
                        if (regionMode == 0) {
                            question = "\u3053\u306e\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u304b\uff1f \u623b\u3059\u3068\u3001\u8fb2\u4f5c\u7269\u306f\u306a\u304f\u306a\u308a\u307e\u3059\uff01";
                            detailY = 124;
                        } else {
                            regionBoxY = 50;
                            question = "\u3053\u306e\u5730\u65b9\u306e\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u304b\uff1f \u623b\u3059\u3068\u3001\u8fb2\u4f5c\u7269\u306f\u306a\u304f\u306a\u308a\u307e\u3059\uff01 \u4f53\u529b\u306f\u3001\u623b\u3059\u56de\u6570\u5206\u5fc5\u8981\u3068\u306a\u308a\u307e\u3059\u3002";
                            tallHeight = 140;
                            detailY = 134;
                        }
                        boxY = regionBoxY;
                        boxX = 20;
                        boxHeight = tallHeight;
                        break;
                    default:
                        costText = "";
                        question = "";
                        staminaCost = 0;
                        boxWidth = 180;
                        detailY = 114;
                        break;
                }
            } else {
                question = cropNames[selectedItem][0] + "\u306e\u7a2e\u3092\u8494\u304d\u307e\u3059\u304b\uff1f " + cropNames[selectedItem][0]
                        + "\u306e\u7a2e\u306f" + stockCounts[0][selectedItem] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                costText = "" + "\u8cbb\u7528\uff1a--";
                staminaCost = 3;
                boxY = 60;
                boxX = 20;
                boxHeight = 120;
                detailY = 124;
            }
        } else {
            // Bits 8 to 15 of the land value hold the crop index used for the seed count.
            int crop = (cellData[this.cursorIndex3] & 0xff00) >> 8;
            question = cropLabel(this.cursorIndex3) + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u304b\uff1f "
                    + cropNames[crop][0] + "\u306e\u7a2e\u306f" + stockCounts[0][crop] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
            String costLine = "\u8cbb\u7528\uff1a" + formatMoney1(levelUpCost);
            costText = costLine + "\n\u7a2e  \uff1a" + levelUpSeeds + "\u500b\u5fc5\u8981\u3067\u3059";
            staminaCost = 10;
            boxY = 60;
            boxX = 20;
            boxHeight = 140;
            detailY = 124;
        }
        // The shown remainder is actionPoints[0], not stamina[0].
        String detailText = costText + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + actionPoints[0] + ")";
        drawYesNo(boxX, boxY, boxWidth, boxHeight, windowFocused);
        drawCenteredText(wrapText(question, boxWidth - 20), boxY + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredText(detailText, detailY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawResultDialog() { // Shows the result of the player's action with the remaining money and stamina
        String titleText;
        String bodyText;
        int bodyY = 124;
        int dialogHeight = 120;
        int dialogY = 60;
        int dialogWidth = 200;
        int dialogX = 30;
        // Cases 134, 138 and 139 leave the block by its label and keep the larger 200x120 dialog
        // at x 20. Every other case, including the default, falls through to the compact sizes at
        // x 30.
        resultText: {
            switch (this.eventId) {
                case 126: {
                    titleText = "土地を買いました！";
                    break;
                }
                case 127: {
                    titleText = "土地を奪いました！";
                    break;
                }
                case 128: {
                    titleText = "土地を更地に戻しました！";
                    break;
                }
                case 134: {
                    // Bits 8 to 15 of cellData select both the cropNames row and the stockCounts
                    // column.
                    int tool = (this.cellData[this.cursorIndex3] & 0xff00) >> 8;
                    titleText = this.cropNames[tool][0] + "をLV" + this.cellAge2[this.cursorIndex3] + "にアップさせました！ ";
                    titleText = titleText + this.cropNames[tool][0] + "の種が残り" + this.stockCounts[0][tool] + "個になりました！";
                    dialogX = 20;
                    break resultText;
                }
                case 135: {
                    titleText = "スプリンクラーを設置しました！";
                    break;
                }
                case 137: {
                    // The remaining count is 5 - cropStages[0]; a value of 0 selects the
                    // stamina-limit message.
                    titleText = (this.cropStages[0] == 0 ? "体力上限値が1増えました！" : "体を鍛えました！")
                            + "\n体力アップまで、後" + (5 - this.cropStages[0]) + "回";
                    break;
                }
                case 138: {
                    titleText = "種を買いました！";
                    titleText = titleText + this.cropNames[this.selectedItem][0] + "の種が全部で";
                    titleText = titleText + this.stockCounts[0][this.selectedItem] + "個になりました！";
                    dialogX = 20;
                    break resultText;
                }
                case 139: {
                    titleText = "種を蒔きました！";
                    titleText = titleText + this.cropNames[this.selectedItem][0] + "の種が残り";
                    titleText = titleText + this.stockCounts[0][this.selectedItem] + "個になりました！";
                    dialogX = 20;
                    break resultText;
                }
                // An unknown eventId still draws the dialog, with an empty title above the money
                // and stamina lines.
                default: {
                    titleText = "";
                    break;
                }
            }
            // short messages use a smaller dialog
            dialogY = 70;
            dialogWidth = 180;
            dialogHeight = 100;
            bodyY = 114;
        }
        // Both body lines show player 0 only.
        bodyText = "残資金：" + this.formatMoney1(this.balance[0]);
        bodyText = bodyText + "\n残体力：" + this.actionPoints[0] + "/" + this.actionPointsMax[0];
        this.drawConfirmDialog(dialogX, dialogY, dialogWidth, dialogHeight);
        titleText = this.wrapText(titleText, dialogWidth - 20);
        dialogY += 10;
        this.drawCenteredText(titleText, dialogY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText(bodyText, bodyY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /**
     * The option labels sit at fixed x = 80 and 132, whatever the panel x is, 20 px above the
     * panel bottom. The selected one is drawn black on yellow.
     */
    private void drawYesNo(int x, int y, int width, int height, boolean yesSelected)
    {
        drawGradientPanel(x, y, width, height);
        int by = y + height - 20;
        if (yesSelected) {
          drawLabel("\u306f\u3044", 80, by, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
          drawColorLabel("\u3044\u3044\u3048", 132, by, Color.rgb(255, 255, 255));
        } else {
          drawColorLabel("\u306f\u3044", 80, by, Color.rgb(255, 255, 255));
          drawLabel("\u3044\u3044\u3048", 132, by, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
        }
        // The choices are registered after clearFrame, with ids 0 and 1 in left-to-right order.
        clearFrame();
        addChoice(80, by, 0);
        addChoice(132, by, 1);
    }

    private String slotRewardText(int reward) {
        String text;
        switch (reward) {
            case 5:
                text = "\u304a\u91d1\u3092\u3082\u3089\u3046";
                break;
            case 7:
                text = "\u91ce\u83dc\u306e\u7a2e\u3092\u3082\u3089\u3046";
                break;
            case 8:
                text = "\u679c\u7269\u306e\u7a2e\u3092\u3082\u3089\u3046";
                break;
            case 9:
                text = "\u6700\u5927\u4f53\u529b\u3092\u5897\u3084\u3057\u3066\u3082\u3089\u3046";
                break;
            case 10:
                text = "\u8fb2\u5712\u306e\u5ba3\u4f1d\u3092\u4f9d\u983c";
                break;
            case 11:
                text = "\u30a2\u30a4\u30c6\u30e0\u5024\u4e0b\u3052\u3092\u304a\u9858\u3044";
                break;
            case 12:
                text = "\u3082\u3046\u4e00\u5ea6\u30b9\u30ed\u30c3\u30c8\u3059\u308b";
                break;
            case 13:
                text = "\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9\u3092\u5909\u66f4";
                break;
            // Unknown reward codes give an empty string.
            default:
                text = "";
                break;
        }
        return text;
    }

    // Returns the combination made by a slot and its right neighbour (36 = none); the score goes to outScore[0].
    private int getComboResult(int slot, int[] outScore) {
        outScore[0] = 0;
        // Slots are laid out eight per row, so the last slot of a row has no right neighbour.
        if (slot % 8 == 7) {
            return 36;
        }
        int[] items = cellData;
        int item = items[slot];
        int itemType = (item & 0xff00) >> 8;
        int nextSlot = slot + 1;
        int nextItem = items[nextSlot];
        int nextType = (0xff00 & nextItem) >> 8;
        int kind = item & 0xf;
        if (itemType != 36 && nextType != 36 && kind != 5 && kind == (nextItem & 0xf)) {
            int[] counts = cellAge2;
            int count = counts[slot];
            if (count >= 3) {
                int nextCount = counts[nextSlot];
                if (nextCount >= 3) {
                    // The score is the product of both counts, e.g. 3 and 4 give 12. It stays set
                    // even when no table entry matches and 36 is returned.
                    outScore[0] = count * nextCount;
                    int index = 0;
                    while (true) {
                        int[][] table = pairTable;
                        if (index >= table.length) {
                            return 36;
                        }
                        int[] entry = table[index];
                        int first = entry[0];
                        // Table pairs match in either order, and the first matching entry wins.
                        if (itemType == first && nextType == entry[1] || nextType == first && itemType == entry[1]) {
                            return entry[2];
                        }
                        index++;
                    }
                }
            }
        }
        return 36;
    }

    private void plantCrop(int areaIndex) {
        // Planting costs 3 action points. With fewer, the call does nothing.
        if (this.actionPoints[areaIndex] < 3) {
            return;
        }
        int seedType0 = this.returnNoIndex(areaIndex);

        for (int position = 0; position < 56; position++) {
            // bits 0-3 hold the owning area, bits 8-15 the planted seed (36: none)
            int cellData = this.cellData[position];
            int data;
            if ((cellData & 0xf) != areaIndex ||
                (cellData & 0xf) != areaIndex ||
                   (cellData & 0xff00) >> 8 != 36) {
                continue;
            }

            int[] usableSeeds = new int[36];
            int found = 0;
            for (int i = 0; i < 36; i++) {
                if (this.stockCounts[areaIndex][i] > 0 &&
                        this.canPlant(position, i)) {
                    usableSeeds[found] = i;
                    found++;
                }
            }
            // Returns instead of continuing, so later empty cells of the area are not tried once
            // one cell has no plantable seed.
            if (found == 0) {
                return;
            }

            // this first draw is discarded but still advances the random sequence
            int areaType =
					usableSeeds[
							this.randomBelow2(
									found)];
            int count = 0;
            int seedType;
            do {
                seedType =
						usableSeeds[this.randomBelow2(found)];
                cellData = this.cellData[position];
                // A draw is rejected when the cell's 0x2000000 bit meets bit 0x10 of
                // seedData[seed][1], or the cell's 0x1000000 bit meets bit 0x20.
                data = (0x2000000 & cellData) != 0 &&
                        (seedData[seedType][1] & 0x10) != 0 ||
                        (cellData & 0x1000000) != 0 &&
                        (seedData[seedType][1] & 0x20) != 0 ? 1 : 0;
                // A seed with a positive cellCount2 entry is also redrawn.
                if (this.cellCount2[seedType] > 0) {
                    data = 1;
                }
                // With only one candidate there is nothing to redraw, so that seed is taken even
                // when the checks below reject it.
                if (found == 1) {
                    data = 0;
                }
                count++;
                // Caps the search at 51 draws, so a cell whose candidates keep being rejected
                // still gets a seed and the loop always ends.
                if (count > 50) {
                    data = 0;
                }
            }
            while (data != 0);

            // A fixed seed from returnNoIndex overrides the random pick. If the area holds none of
            // it, nothing is planted and no points are spent, although the draws above have
            // already advanced the random sequence.
            if (seedType0 != -1) {
                if (this.stockCounts[areaIndex][seedType0] == 0) {
                    return;
                }
            }
            else {
                seedType0 = seedType;
            }
            this.markSlotUsed(position);
            this.cropSlots[areaIndex] = position;
            this.stockCounts[areaIndex][seedType0]--;
            this.actionPoints[areaIndex] -= 3;

            this.cellAge2[position] = 1;
            this.cellAge3[position] = 1;
            this.cellLayer[position] += 10;
            // Replaces only bits 8-15 and keeps the area and flag bits. For example, 0x1002403
            // (area 3, empty) planted with seed 5 becomes 0x1000503.
            this.cellData[position] =
					(this.cellData[position] &
							~0xff00) |
							(seedType0 << 8);

            showSeedMessage(
                    cropNames[seedType0][0] +
							"の種を蒔きました！");
            drawMenuPanel();

            markCell(position, areaIndex);
            drawStatusBar2(areaIndex);
            // The pause after planting is skipped in fast turnCount.
            if (!fastMode) {
                applyReleaseDelay(alertDelay);
            }
            // Plants at most one cell per call: the lowest-numbered empty cell of the area.
            break;
        }
    }

		private void drawEndingScreen() {
        drawTileAt(0, 0, 240, 240);
        String donation;
        // With difficulty2 at 2, the ending text differs and the record is shown in months from
        // turnCount.
        if (this.difficulty2 == 2) {
            donation = "お疲れさまです。見事に敵が全滅\nしました。ゲーム終了となりす。\n";
        } else {
            donation = "お疲れさまです。以上で全期間が\n経過したので、ゲーム終了となり\nます。";
        }
        drawCenteredText3(donation, 16);
        drawCoins(0, 20, 60);
        painter.drawSprite(this.frameSprite, 84, 70);
        drawColorLabel("疲れたけど\n楽しかったなぁ〜", 100, 74, Color.rgb(0, 0,
                0));
        if (this.bonusReached) {
            drawCenteredText("記録更新!", 126, Color.rgb(255, 255, 0), Color.rgb( 0, 0, 0));
        }

        // Otherwise, the record is money from startTime3, followed by a breakdown.
        if (this.difficulty2 == 2) {
            drawCenteredText3(
                    "今回の記録：" + this.turnCount + "ヶ月", 144);
        } else {
            drawCenteredText3(
                    "今回の記録：" + formatMoney1(this.startTime3), 144);
            drawCenteredLine1("内訳詳細", 160);
        }

        String status;
        status = "資金：" + formatMoney1(this.balance[0]) + "\n";
        status += "農価：" + formatMoney1(sumLandValue(0)) + "\n";
        status += "種価：" + formatMoney1(scoreOf(0)) + "\n";
        drawCenteredText3(status, 178);
        drawDecideButtons();
    }

    /**
     * drawSeedText takes b. The painter colour is set to f only afterwards, so that f applies to
     * the caption.
     */
    private void drawLabel(String a, int y, int k, int f, int b) {
        drawSeedText(a, y, k, b);
        painter.setColor(f);
        drawMultilineText(a, y, k);
    }

	private void drawSeedText(String text, int x, int y, int color) {
		painter.setColor(color);
		int width = maxLineWidth(text);
		painter.fillRect(x,y, width,  painter.getFontHeight());
	}

    private void drawModeMenu() {
        drawTileAt(0, 0, 240, 240);
        drawBackdrop();
        drawCenteredText3(rankingMode ? "\u30e9\u30f3\u30ad\u30f3\u30b0\u30e2\u30fc\u30c9" : "\u30d5\u30ea\u30fc\u30e2\u30fc\u30c9", 40);
        drawCenteredText3("\u30de\u30c3\u30d7\u540d\uff1a" + mapInfo[difficulty2][0], 54);
        // The auto-mode list starts higher (y 78 instead of 90) so the explanation text fits below
        // it at y 172.
        if (currentMenu == autoModeMenu) {
            drawSelectableList(currentMenu, 55, 78, 130, menuCursor, null);
            drawCenteredText3("\u81ea\u52d5\u30e2\u30fc\u30c9\u3092\u884c\u3046\u3068LV\u30a2\u30c3\u30d7\u53ef\u80fd\u306a\u3001\n\u5834\u6240\u3092\u81ea\u52d5\u3067LV\u30a2\u30c3\u30d7\u3057\u3001\u305d\u308c\u4ee5\u5916\u306f\n\u306a\u306b\u3082\u305b\u305a\u306b\u6708\u65e5\u304c\u9032\u307f\u307e\u3059\u3002\n\u81ea\u52d5\u30e2\u30fc\u30c9\u306f\u89e3\u9664\u53ef\u80fd\u3067\u3059\u3002\n",
                    172);
        } else {
            drawSelectableList(currentMenu, 55, 90, 130, menuCursor, null);
        }
    }

	/**
	 * Centres the text on the 240-pixel screen width. Text wider than 240 gets a negative x.
	 */
	private void drawCenteredText(String s, int i, int j, int k) {
		//中央寄せテキスト表示用
		drawItemText( s , (240-maxLineWidth(s)) / 2, i, j, k );
	}

	private void drawCenteredText(String paramString, int paramInt){	
	// Centres on the 240-pixel width; a 100-pixel line starts at x = 70.
	drawHighlightedText(paramString, (240 - maxLineWidth(paramString)) / 2, paramInt);
	}

	// Writes the score table of a slot with the new score inserted; returns its rank (0 = not ranked).
	private int insertScore(int score, int slot) {
		// Each slot takes 40 bytes (10 ints of 4 bytes) after a 12-byte start, so slot 2 begins at
		// byte 92.
		int offset = slot * 40 + 12;
		DataOutputStream stream;
		try {
			stream = Storage.openOutput("1", offset);
		} catch (Exception e) {
			return 0;
		}
		int rank = 0;
		boolean inserted = false;
		int source = 0;
		try {
			// Exactly 10 ints are always written. After the new score goes in, source lags i by
			// one, so the old last entry drops off. Because the test is >=, the new score goes
			// above any equal old score.
			for (int i = 0; i < 10; i++) {
				int[] scores = grid[slot];
				if (score >= scores[i] && !inserted) {
					stream.writeInt(score);
					// Rank is 1-based. It stays 0 when the score is below all ten entries or the
					// output cannot be opened.
					rank = i + 1;
					inserted = true;
				} else {
					stream.writeInt(scores[source]);
					source++;
				}
			}
			// grid[slot] itself is not changed here; only the stored table is rewritten.
			stream.close();
			Storage.commit();
			return rank;
		} catch (Exception e) {
		}
		return rank;
	}

    private void trainWithRestStamina(int kind) {
        int stamina = actionPoints[kind];
        // For example, with a max of 80 and flag 4 off, per is 10. A stamina of 35 yields 3 stages
        // and leaves 5 points.
        int per = actionPointsMax[kind] / (ownedItems[kind][4] ? 11 : 8);
        int gained = stamina / per;
        if (gained <= 0) {
            return;
        }

        cropStages[kind] += gained;
        actionPoints[kind] -= per * gained;

        // Every 5 stages raise the stamina max by one, up to 100, or 120 when flag 9 is set.
        // Leftover stages carry over.
        while (cropStages[kind] >= 5) {
            cropStages[kind] -= 5;
            if (actionPointsMax[kind] < (ownedItems[kind][9] ? 120 : 100)) {
                actionPointsMax[kind]++;
            }
        }

        drawTitleBar2("\u4f53\u935b\u3048\u4e2d\uff01");
        if (!fastMode) {
            applyReleaseDelay(alertDelay);
        }
    }

    private void selectMenuItem(int item) {
        // fromOptions survives only item 18, so a slot pick keeps the flag set by item 11.
        if (item != 18) {
            this.fromOptions = false;
        }
        int nextState;
        switch (item) {
            case 9:
                nextState = 120;
                break;
            case 10:
                nextState = 121;
                break;
            case 11:
                screenState3 = 122;
                returnState = 124;
                this.fromOptions = true;
                return;
            case 12:
                // Items 12 to 15 each flip one option and stay on the options screenState3 124.
                soundOption ^= true;
                screenState3 = 124;
                return;
            case 13:
                vibrationOption ^= true;
                screenState3 = 124;
                return;
            case 14:
                autoSaveOption ^= true;
                screenState3 = 124;
                return;
            case 15:
                hintOption ^= true;
                screenState3 = 124;
                return;
            case 16:
                screenState3 = 144;
                return;
            case 17:
                screenState3 = 150;
                return;
            case 18:
                {
                    int[] slots = cellData;
                    int slot = this.cursorIndex3;
                    int data = slots[slot];
                    // Opens the slot only when its owner bits (0-3) are 0 and its crop (bits 8-15)
                    // is not 36. Otherwise the screenState3 is left unchanged.
                    if ((data & 0xf) == 0 && (data & 0xff00) >> 8 != 36) {
                        selectCell(slot);
                        subMenuCursor = 0;
                        screenState3 = 151;
                        return;
                    }
                    return;
                }
            // Unlisted items leave the screenState3 and returnState untouched.
            default:
                return;
        }
        // Only items 9 and 10 reach here, and both return to screenState3 124.
        screenState3 = nextState;
        returnState = 124;
    }

    private void selectCell(int index)
    {
        // Cells are laid out 8 per row, so index 19 is column 3, row 2.
        clampScroll3(index % 8, index / 8);
    }

	/** 購入dialog */
	private void showPurchaseDialog(int kind) {
		String	str2;
		String	str;

		switch (kind) {
			case 0: // 選択中
				str = itemNames2[listOffset] + "\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f"; //+"を買いますか？"
				str +=" " + cropInfo3[listOffset][0];

				str2 = "\u8cbb\u7528\uff1a"+formatMoney1(decayedValue(listOffset)); // "費用："
				str2+= "\n\u4f53\u529b\uff1a10\u6d88\u8cbb(\u6b8b\u308a" + actionPoints[0] + ")";  // "体力：10消費(残り"
				drawYesNo(16, 40, 208, 160, showBorder);

				break;

			case 1: // 購入後
				str = itemNames2[listOffset]+"\u3092\u8cb7\u3044\u307e\u3057\u305f\uff01"; // +"を買いました！"
				str += " " + cropInfo3[listOffset][1];

				str2 = "";
				drawConfirmDialog (16, 40, 208, 160);

				break;
			default:
				str = "";
				str2 = "";
		}

		// listOffset must be valid in itemNames2, cropInfo3 and buttonSprites. The sprite is drawn
		// even for a kind other than 0 or 1, where both texts are empty.
		painter.drawSprite(buttonSprites[listOffset], 100, 106);
		drawCenteredText(wrapText(str, 184), 50, Color.rgb(255,255,255), Color.rgb(0,0,0));
		drawCenteredText(wrapText(str2, 184), 150, Color.rgb(255,255,255), Color.rgb(0,0,0));
	}

	private long sumLandValue(int index) {
		long total = 0;
		for (int order = 0; order < MAP_TOTAL; order++) {
			if ((cellData[order] & 0xF) == index) {
				total += landPrice(order);
			}
		}
		return total;
	}

  /**
   * Sums stock times unit value over all 36 crop kinds. The long cast keeps large counts from
   * overflowing int: 3 of a kind worth 200 adds 600.
   */
  private long scoreOf(int p) {
    long score = 0L;
    for (int s = 0; s < 36; s++) {
      score += (long) stockCounts[p][s] * seedData[s][0];
    }
    return score;
  }
}
