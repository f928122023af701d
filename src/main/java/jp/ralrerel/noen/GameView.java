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
    private int screenState3;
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
    private boolean action;
    private int actionCount;
    private boolean actionTaken;
    private int[] actionTypes;
    Sprite activeField;
    private boolean activeFlag;
    private int activeMask;
    private int activePlayer;
    private int activeSlot;
    public int activeSlot2;
    private int adInterCnt;
    private long adInterTimePrev;
    private int adjustX;
    private int adjustY;
    private boolean allCleared;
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
    private int answerIndex;
    private int[] areaDisasters;
    String[][] areaNames;
    Sprite[] arrowImages;
    Sprite[] arrowSprites;
    private int[] assignedUnit;
    private boolean autoPlay;
    private boolean autoPlay2;
    private boolean autoRotate;
    private boolean autoSave2;
    private boolean backConsumed;
    private boolean backHeld;
    Sprite background;
    Sprite background1;
    Sprite background3;
    private int backgroundColor;
    private int bankruptPlayer;
    private int bannerHeight;
    private int barWidth;
    private int baseHeight;
    private Sprite baseImage;
    private int baseMargin;
    private int baseMode;
    private int baseOffset;
    private int baseScale;
    Sprite battaImage;
    private boolean battleMode;
    Sprite bearImage;
    private boolean belowTarget;
    private int bestScore2;
    Sprite bgImage;
    Sprite[] bgSprites;
    private int blinkPhase;
    private int bonusCount2;
    private int bonusSteps;
    private int borderWidth;
    private boolean[] boughtFlags;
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
    String[] cardTexts;
    private int[] cellAge;
    private boolean[] cellBlocked;
    private int cellColumn;
    private int cellGap;
    private boolean[] cellHighlights;
    private int[][] cellIndices;
    Sprite cellSprite;
    Sprite[] cellSprites;
    private int cellState;
    Sprite centerSprite;
    private int challengeScore;
    Sprite charImage;
    private boolean checkCount;
    Sprite chickenSprite;
    private int choiceCursor;
    Sprite[] cityBadges;
    private int[] cityIncomes;
    Sprite[] cityItems;
    private int columnCount;
    private int columns;
    private int comboCount2;
    private boolean commEnabled;
    private boolean confirmYes;
    private boolean continueAvailable;
    int[] costBase;
    private int counterA;
    Sprite cowSprite;
    private int[] cropAge;
    String[][] cropInfo;
    private String[] cropLabels;
    private int cropLevel;
    private long cropPrice;
    Sprite[] cropSprites;
    private int cropsPlanted;
    private int[] crossProgressH;
    private int[] crossProgressV;
    private int[] currentCounts;
    private int currentState;
    private int cursorCell;
    private int cursorColumn;
    private int cursorPos;
    private int cursorSpeed;
    private int cursorY3;
    private int[] curvePointsA;
    private int[] curvePointsB;
    private int dayCount;
    private boolean debugEnabled;
    public static boolean debugMode;
    private int delayA;
    private String[] dialogTexts;
    private boolean dimmed;
    private byte direction;
    private boolean dirty2;
    private boolean dirty7;
    private boolean dirtyFlag;
    String[] disasterNames;
    private boolean disasterOccurred;
    private float displayHeight;
    private float displayWidth;
    private Sprite downImage;
    private float drawScale;
    Sprite[] effectSprites;
    private boolean[] endingFlags;
    private String[] endingTexts;
    private int[] energy;
    private Sprite enterImage;
    Sprite[] eventImages;
    private int fadeAlpha;
    private int farmWait;
    private int fastForward;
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
    private int[] fruitGrades;
    private Thread gameThread;
    Sprite gateSprite;
    Sprite[] gattaiImages;
    private boolean ghostMode;
    private int giftIndex;
    String[][] giftNames;
    private long goldAmount;
    Sprite graphPanel;
    private int[][] grid;
    private int gridWidth;
    Sprite hMushiSprite;
    Sprite hSprinSprite;
    private long[] harvestIncome;
    private int harvestState;
    private boolean hasEvent;
    private boolean hasLoad;
    private boolean hasSave;
    Sprite hideriImage;
    private GestureHandler hitZone;
    Sprite houseSprite;
    private int[] iconIndex;
    Sprite icons2;
    private boolean iconsDirty;
    Sprite imoImage;
    private int[] indexHistory;
    private boolean inputActive;
    private boolean isConnected;
    private int isDead;
    boolean isDirty;
    private boolean[] isDoneFlags;
    private boolean isFinished;
    private boolean isOverlayOpen;
    private boolean isPaused2;
    Sprite[] itemImages;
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
    private boolean lackMoney;
    private boolean lackSeeds;
    private boolean lackStamina;
    private int[] landDefense;
    int[][] landInfo;
    private boolean landLostOnce;
    Sprite landNImage;
    Sprite landSImage;
    private boolean largeButtonLayout;
    private int lastDay;
    private int[] lastSeized;
    private int lastState;
    private long lastTouchTime;
    private int[] lastUpgradedLand;
    private int lastX;
    private Sprite leftImage;
    private int level;
    private long levelUpCost;
    private int levelUpSeeds;
    private boolean libre;
    Sprite lineSprite;
    private boolean loaded;
    private float logicalHeight;
    private int logicalWidth;
    Sprite[] meImages;
    Sprite menuArrowImage;
    private int menuCursor;
    private int menuIndex;
    private String[] menuItems;
    private String menuText;
    private int[] mergeDown;
    private int[] mergeRight;
    private int messageIndex;
    private int messagePosition;
    private int messageSelection;
    private int messageWait;
    private Sprite miniGamesImage;
    private String[] modeNames;
    private int moneyTotal;
    private int[] mutationProgress;
    private boolean needsRedraw;
    private int netStatus;
    private String[] normalEndingTexts;
    public int optionFlags;
    public int orientation;
    private boolean othersBankrupt;
    Sprite oyukiImage;
    private int pageIndex3;
    private int panelX;
    private int panelY;
    private boolean pathBlocked;
    private int pathLength2;
    private boolean paused3;
    private boolean paused5;
    private int playModeCursor;
    private int[] playerMoney;
    private boolean[] playerOut;
    private int[] playerPositions;
    Sprite playerSprites;
    Sprite[] raikyakuImages;
    Random random;
    private int randomSalt;
    private int rankSlot;
    private int reelFrame;
    private boolean registerMode;
    private boolean registered;
    private int registrantCount;
    public static Painter renderer;
    private boolean richMode;
    Sprite rightArrowImage;
    private Sprite rightImage;
    private boolean rivalInterrupted;
    private int[] rivalPositions;
    private boolean[] rivalRetired;
    private int rivalTurnState;
    private int[] robotPlot;
    private int rolledSteps;
    Sprite saruImage;
    private float scale;
    private float scaleFactor;
    private long[] scoreLog;
    private Sprite screenSprite;
    private int screenState;
    private int screenState2;
    private int[][] seedCounts;
    private boolean[] seedDiscovered;
    private boolean seedsFull;
    private int selectedCrop;
    private int selectedLand;
    Sprite serifuImage;
    private boolean showBorder;
    private boolean showCropMarks;
    private boolean showDisasters;
    private boolean showTurnOverlay;
    private int skillMode;
    private boolean skipAnimation;
    private boolean skipWaits;
    private boolean[] slotActive;
    Sprite[] slotImages;
    Sprite slotMassImage;
    private int[] soilTypes;
    private boolean soundOn;
    SoundPlayer soundPlayer;
    private Sprite splashSprite;
    private int[] sprinklerCell;
    private int startCell;
    private long startTime;
    private long startTime5;
    private int[] startXs;
    private int[] startYs;
    private byte state;
    SoundPlayer subMusic;
    private int subState;
    private SurfaceHolder surfaceHolder;
    Sprite taifuImage;
    private int[][] targetCounts;
    private int targetX;
    private int targetY;
    Sprite[] tileImages;
    private boolean timerDispatching;
    private int titleCursor;
    Sprite titleImage;
    private final String[] titleMenuLabels;
    private String[] trueEndingTexts;
    private int turnPlayer;
    private int turnStep;
    private Sprite type21Image;
    private Sprite type22Image;
    private Sprite type23Image;
    private Sprite upImage;
    private boolean verticalLayout;
    private int viewCol;
    private int viewRow;
    private int waitFrames;
    private int waitTime;
    private int walkedSteps;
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
        screenState3 = 145;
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
        random = new Random();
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
        comboTable = new int[16][];
        costTable3 = new int[33][];
        cropTitles = new String[10];
        initTablesMode0();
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
        switch (screenState3) {
        case 101:
            // Mode select: ranking or free; the left soft key turns tycoon mode on and off.
            if (key == 2 || key == 3) {
                playModeCursor = playModeCursor == 0 ? 1 : 0;
            } else if (key == 6) {
                richMode = !richMode;
                giftIndex = randomBelow2(giftNames.length) + 1;
            } else if (key == 7) {
                screenState3 = 0;
            } else if (key == 1) {
                // A save is about to be overwritten: ask first (14, subState 3; No comes back here).
                if (saveExists) {
                    showBorder = false;
                    subState = 3;
                    screenState3 = 14;
                    return;
                }
                initState();
                drawFadeTransition();
                playTransition(0);
            }
            return;
        case 102:
        case 103:
            if (key == 1) screenState3++;
            return;
        case 104:
        case 105:
            if (key == 1) startSession();
            return;
        case 106:
            boardTurnKey(key);
            return;
        case 107:
            slotKey(key);
            return;
        case 108:
            moveKey(key);
            return;
        case 109:
            eventChoiceKey(key);
            return;
        case 110:
        case 111:
            if (key == 1) endBoardTurn();
            return;
        case 116:
            seedListKey(key);
            return;
        case 112:
        case 114:
        case 115:
        case 117:
        case 118:
        case 119:
        case 138:
            if (key == 7 || key == 1) screenState3 = returnState;
            return;
        case 113:
            gameMenuKey(key);
            return;
        case 120:
            if (key == 1) screenState3 = 121;
            return;
        case 121:
            fieldKey(key);
            return;
        case 123:
        case 124:
        case 125:
        case 129:
        case 130:
        case 131:
        case 134:
            confirmKey(key);
            return;
        case 126:
            seedShopKey(key);
            return;
        case 128:
            plantListKey(key);
            return;
        case 132:
        case 133:
            quantityKey(key);
            return;
        case 139:
            harvestReportKey(key);
            return;
        case 145:
            // The end after 15 years: on to the records.
            if (key == 1) screenState3 = 5;
            return;
        case 127:
        case 137:
        case 143:
            if (key == 1 || key == 7) screenState3 = 121;
            return;
        case 141:
            actionMenuKey(key);
            return;
        default:
            return;
        }
    }

    /** Mode 0's in-game screens: the per-state table draws them. */
    private void renderDefault() {
        updateQuestFlagsForState();
    }

    /** Breaks text into lines no wider than width pixels; existing newlines are kept. */
    private String wrapText(String text, int width) {
        StringBuilder out = new StringBuilder();
        int lineStart = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lineStart = out.length() + 1;
            } else if (painter.stringWidth(out.substring(lineStart) + c) > width) {
                out.append('\n');
                lineStart = out.length();
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Text centred on the 240-pixel width, with a shadow. */
    private void drawCenteredText5(String text, int y, int color, int shadowColor) {
        drawCenteredText(text, y, color, shadowColor);
    }

    /** Text centred on the 240-pixel width in the current colour. */
    private void drawCenteredText5(String text, int y, int width) {
        drawMultilineText(text, (240 - maxLineWidth(text)) / 2, y);
    }

    private void drawHighlightedText(String text, int x, int y) {
        drawOutlinedText(text, x, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    // ---- mode 0 game state written for the key handler (the slices keep it under these names) ----
    private int[] boardX;
    private int[] boardY;
    private int slotStops;
    private int returnState;
    private boolean rankingMode;
    private boolean firstFarm;

    /** New game: four players, bare land, month 1; then the intro pages. */
    private void initState() {
        rankingMode = playModeCursor == 0;
        accrued = new long[4];
        energy = new int[4];
        cityIncomes = new int[4];
        seedCounts = new int[4][32];
        boardX = new int[4];
        boardY = new int[4];
        startXs = new int[4];
        startYs = new int[4];
        // The walk searched by searchPath: at most 10 squares.
        actionTypes = new int[10];
        cellFlags = new int[40];
        tileCounts = new int[40];
        landDefense = new int[40];
        cellAge = new int[40];
        fruitGrades = new int[40];
        mergeRight = new int[40];
        mergeDown = new int[40];
        areaDisasters = new int[8];
        playerPositions = new int[4];
        playerMoney = new int[4];
        // The vegetables are known from the start; other seeds come from God.
        boughtFlags = new boolean[32];
        for (int i = 0; i < 8; i++) boughtFlags[i] = true;
        cellHighlights = new boolean[8];
        harvestIncome = new long[4];
        soilTypes = new int[8];
        crossProgressH = new int[40];
        crossProgressV = new int[40];
        mutationProgress = new int[40];
        seedDiscovered = new boolean[32];
        rivalRetired = new boolean[4];
        rivalPositions = new int[4];
        // The land each player last sowed, raised, fitted or took.
        assignedUnit = new int[4];
        lastUpgradedLand = new int[4];
        sprinklerCell = new int[4];
        robotPlot = new int[4];
        lastSeized = new int[4];
        unlockedFlags = new boolean[4];
        for (int p = 0; p < 4; p++) {
            accrued[p] = 10000000L;
            energy[p] = cityIncomes[p] = 50;
        }
        // A gift seed from God starts the tycoon game.
        if (richMode) seedCounts[0][giftSeeds[giftIndex - 1]] += 10;
        for (int i = 0; i < 40; i++) cellFlags[i] = landInfo[i][0];
        // Each player starts on a corner land of the 8 by 5 field: 0, 32, 7 and 39.
        int[] homes = {0, 32, 7, 39};
        for (int p = 0; p < 4; p++) cellFlags[homes[p]] = cellFlags[homes[p]] & ~0xf | p;
        dayCount = 1;
        comboCount2 = 0;
        cursorColumn = 0;
        bonusCount2 = 0;
        ghostMode = false;
        allCleared = false;
        // Free and tycoon games keep no records.
        inputLocked = richMode || !rankingMode;
        firstFarm = true;
        selectedLand = 0;
        screenState3 = 102;
    }

    /** Start positions: every player stands on the start square and holds a home land. */
    private void drawStartScreen() {
        drawColorRect(0, 0, 240, 240, Color.rgb(34, 138, 34));
        drawCenteredText("\u30b9\u30bf\u30fc\u30c8\u5730\u70b9\u304b\u3089\u51fa\u767a\u3057\u307e\u3059\uff01", 12, Color.rgb(204, 255, 204), Color.rgb(0, 0, 0));
        for (int p = 0; p < 4; p++) {
            drawCropSprite(p, 12 + p * 56, 60);
            drawNameAt(playerName(p), 124, p * 56 + 36);
        }
        drawNextPrompt();
    }

    private void drawNameAt(String text, int y, int centerX) {
        drawOutlinedText(text, centerX - painter.stringWidth(text) / 2, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private String playerName(int player) {
        return playerNames0[player];
    }

    /**
     * Board turn 106: decide spins the slot, arrows scroll the map (112), the soft keys open the
     * whole map (115) and the menu (113); shortcuts 9, 10, 11 show my status (114), everyone's
     * (117) and the disasters (118).
     */
    private void boardTurnKey(int key) {
        returnState = 106;
        switch (key) {
        case 1:
            waitFrames = randomBelow2(6);
            reelFrame = randomBelow2(5) + 1;
            slotStops = 0;
            screenState3 = 107;
            return;
        case 2:
        case 3:
        case 4:
        case 5:
            screenState3 = 112;
            return;
        case 6:
            screenState3 = 115;
            return;
        case 7:
            menuCursor = 0;
            screenState3 = 113;
            return;
        case 9:
            screenState3 = 114;
            return;
        case 10:
            screenState3 = 117;
            return;
        case 11:
            screenState3 = 118;
            return;
        }
    }

    /** Whole map 115: the board with every player. */
    private void drawWholeMap() {
        drawBoardSquares(false);
        for (int p = 1; p < 4; p++) drawColorRect(boardX[p] * 14 + 15 + p * 3, boardY[p] * 14 + 44, 3, 5, Color.rgb(255, 255, 255));
        drawCenteredText(dayCount + "\u30f6\u6708\u76ee", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Seed list 116: the soft key switches the player, left and right the page of 8. */
    private void seedListKey(int key) {
        if (key == 6) {
            answerIndex = (answerIndex + 1) % 4;
        } else if (key == 4) {
            counterA = counterA > 0 ? counterA - 1 : 3;
        } else if (key == 5) {
            counterA = counterA < 3 ? counterA + 1 : 0;
        } else if (key == 7 || key == 1) {
            screenState3 = returnState;
        }
    }

    /** Slot 107: each decide stops one reel; the second stop gives the number of squares. */
    private void slotKey(int key) {
        if (key == 7 && slotStops == 0) {
            screenState3 = 106;
            return;
        }
        if (key != 1) return;
        if (slotStops++ == 0) return;
        pathLength2 = waitFrames + reelFrame;
        // Doubles pay a bonus.
        if (waitFrames == reelFrame) accrued[0] += calcPayout(-2);
        startXs[0] = targetX = boardX[0];
        startYs[0] = targetY = boardY[0];
        screenState3 = 108;
    }

    /** Destination 108: arrows move the target; decide goes there when a path of exactly the slot count reaches it. */
    private void moveKey(int key) {
        switch (key) {
        case 2:
            if (targetY > 0) targetY--;
            return;
        case 3:
            if (targetY < 11) targetY++;
            return;
        case 4:
            if (targetX > 0) targetX--;
            return;
        case 5:
            if (targetX < 14) targetX++;
            return;
        case 7:
            targetX = startXs[0];
            targetY = startYs[0];
            return;
        case 1:
            if (!findPath(boardX[0], boardY[0])) return;
            boardX[0] = targetX;
            boardY[0] = targetY;
            landOnSquare(squareType(targetX, targetY));
            return;
        }
    }

    /** True when searchPath finds a walk of pathLength2 squares from (x, y) to the target. */
    private boolean findPath(int x, int y) {
        isDirty = false;
        int exits = squareExits(x, y);
        if ((exits & 4) != 0) searchPath(2, x + 1, y, 0);
        if ((exits & 2) != 0) searchPath(1, x - 1, y, 0);
        if ((exits & 8) != 0) searchPath(3, x, y - 1, 0);
        if ((exits & 1) != 0) searchPath(0, x, y + 1, 0);
        return isDirty;
    }

    /**
     * The square's event: money squares, the devil and the mole show their reward on 110; God
     * (5) and the three-choice square (6) first offer three choices on 109; the one-choice square
     * (7) draws one of the unknown events at once.
     */
    private void landOnSquare(int type) {
        switch (type) {
        case 2:
        case 3:
        case 4:
            messageIndex = type;
            screenState3 = 110;
            return;
        case 9:
            messageIndex = 6;
            screenState3 = 110;
            return;
        case 5:
        case 6:
            eventIndex = type;
            choiceCursor = 0;
            screenState3 = 109;
            return;
        case 7:
            messageIndex = unknownEvents[randomBelow2(unknownEvents.length)];
            screenState3 = 110;
            return;
        default:
            endBoardTurn();
        }
    }

    /** Choices 109: God gives money (5), seeds (7) or stamina (8); the unknown choices draw an event. */
    private void eventChoiceKey(int key) {
        if (key == 2) {
            choiceCursor = choiceCursor > 0 ? choiceCursor - 1 : 2;
        } else if (key == 3) {
            choiceCursor = choiceCursor < 2 ? choiceCursor + 1 : 0;
        } else if (key == 1) {
            messageIndex = eventIndex == 5 ? new int[]{5, 7, 8}[choiceCursor] : unknownEvents[randomBelow2(unknownEvents.length)];
            screenState3 = 110;
        }
    }

    /** The board phase ends: the farm phase begins, with its tutorial the first time. */
    private void endBoardTurn() {
        beginTurn();
        if (firstFarm) screenState3 = 120;
        firstFarm = false;
    }

    /** Game menu 113: my status, everyone's status, seeds held, the map, disasters, back to the title. */
    private void gameMenuKey(int key) {
        if (key == 2) {
            menuCursor = menuCursor > 0 ? menuCursor - 1 : menuItems.length - 1;
        } else if (key == 3) {
            menuCursor = menuCursor < menuItems.length - 1 ? menuCursor + 1 : 0;
        } else if (key == 7) {
            screenState3 = 106;
        } else if (key == 1) {
            returnState = 113;
            int[] states = {114, 117, 116, 115, 118};
            if (menuCursor < states.length) {
                answerIndex = 0;
                counterA = 0;
                screenState3 = states[menuCursor];
            } else {
                screenState3 = 14;
                subState = 2;
                showBorder = false;
            }
        }
    }

    /** Farm field 121: arrows move over the 8 by 5 lands; decide runs the likely action for the land. */
    private void fieldKey(int key) {
        int cell = cellFlags[selectedLand];
        int owner = cell & 0xf;
        int crop = (cell & 0xff00) >> 8;
        returnState = 121;
        confirmYes = true;
        switch (key) {
        case 2:
            if (selectedLand >= 8) selectedLand -= 8;
            return;
        case 3:
            if (selectedLand < 32) selectedLand += 8;
            return;
        case 4:
            if (selectedLand % 8 > 0) selectedLand--;
            return;
        case 5:
            if (selectedLand % 8 < 7) selectedLand++;
            return;
        case 6:
            screenState3 = 138;
            return;
        case 7:
            cellState = 0;
            screenState3 = 141;
            return;
        case 8:
            endFarmTurn();
            return;
        case 1:
            if (owner == 5) {
                screenState3 = 123;
            } else if (owner != 0) {
                screenState3 = 124;
            } else if (crop == 32) {
                selectedCrop = 0;
                screenState3 = 128;
            } else {
                openLevelUp();
            }
            return;
        }
    }

    /** Level-up confirm 129 shows the money and seeds it needs. */
    private void openLevelUp() {
        levelUpCost = levelUpMoneyCost(selectedLand);
        levelUpSeeds = levelUpCropCost(selectedLand);
        screenState3 = 129;
    }

    /** Yes/No on 123-134: decide on yes carries the action out. */
    private void confirmKey(int key) {
        if (key == 4 || key == 5) {
            confirmYes = !confirmYes;
            return;
        }
        if (key == 7 || key == 1 && !confirmYes) {
            screenState3 = 121;
            return;
        }
        if (key != 1) return;
        int state = screenState3;
        screenState3 = 121;
        switch (state) {
        case 123:
            buyField(0, selectedLand);
            return;
        case 124:
            seizeField(0, selectedLand);
            return;
        case 129:
            levelUpField(0, selectedLand);
            return;
        case 130:
            installMachine(0, selectedLand, 0x400000, 5000000L, 7);
            return;
        case 131:
            installMachine(0, selectedLand, 0x800000, 10000000L, 12);
            return;
        case 125:
            if (!shortOf(0, 0, energy[0], 15, false, false)) {
                energy[0] -= 15;
                cellFlags[selectedLand] = cellFlags[selectedLand] & ~0xff00 | 32 << 8;
                clearLand(selectedLand);
            }
            return;
        case 134:
            if (!shortOf(0, 0, energy[0], 3, seedCounts[0][selectedCrop] == 0, false)) {
                energy[0] -= 3;
                seedCounts[0][selectedCrop]--;
                cellFlags[selectedLand] = cellFlags[selectedLand] & ~0xff00 | selectedCrop << 8;
                clearLand(selectedLand);
                // A sown land starts at level 1 and age 1, as the rivals' sowSeed does.
                tileCounts[selectedLand] = 1;
                cellAge[selectedLand] = 1;
            }
            return;
        }
    }

    /** Shortage 143 when money, stamina or seeds are short (or the seed stock would pass 999); true if so. */
    private boolean shortOf(long money, long price, int stamina, int cost, boolean seedsShort, boolean full) {
        lackMoney = money < price;
        lackStamina = stamina < cost;
        lackSeeds = seedsShort;
        seedsFull = full;
        if (lackMoney || lackStamina || lackSeeds || seedsFull) {
            screenState3 = 143;
            return true;
        }
        return false;
    }

    private void drawMessageBox4(String text, int y) {
        drawDialog2(text, y, 180);
    }

    /** Buys a bare land for its price and 20 stamina. */
    private void buyField(int player, int land) {
        long price = landInfo[land][1];
        if (shortOf(accrued[player], price, energy[player], 20, false, false)) return;
        accrued[player] -= price;
        energy[player] -= 20;
        cellFlags[land] = cellFlags[land] & ~0xf | player;
    }

    /** Takes a rival's land: its value times (40 - turns held) * 28 / 400, and 28 stamina; the owner gets a quarter of the value. */
    private void seizeField(int player, int land) {
        long cost = unitValue(land) * ((40L - landDefense[land]) * 28L / 400L);
        if (shortOf(accrued[player], cost, energy[player], 28, false, false)) return;
        int owner = cellFlags[land] & 0xf;
        accrued[player] -= cost;
        accrued[owner] += unitValue(land) / 4L;
        energy[player] -= 28;
        cellFlags[land] = cellFlags[land] & ~0xf & ~0xff00 | player | 32 << 8;
        landDefense[land] = 0;
        clearLand(land);
    }

    /** A land without its crop: no level, sprout or fruit. */
    private void clearLand(int land) {
        tileCounts[land] = 0;
        cellAge[land] = 0;
        fruitGrades[land] = 0;
    }

    /** Raises a planted land one level (up to 5) for seeds of its crop, money and 13 stamina. */
    private void levelUpField(int player, int land) {
        int crop = (cellFlags[land] & 0xff00) >> 8;
        if (tileCounts[land] >= 5) return;
        if (shortOf(accrued[player], levelUpMoneyCost(land), energy[player], 13, seedCounts[player][crop] < levelUpCropCost(land), false)) return;
        seedCounts[player][crop] -= levelUpCropCost(land);
        accrued[player] -= levelUpMoneyCost(land);
        energy[player] -= 13;
        tileCounts[land]++;
    }

    /** Seeds of the land's crop a level-up needs: two for each level reached. */
    private int levelUpCropCost(int land) {
        return (tileCounts[land] + 1) * 2;
    }

    /** Money a level-up needs: ten seeds' price for each level reached. */
    private long levelUpMoneyCost(int land) {
        return costTable3[(cellFlags[land] & 0xff00) >> 8][0] * 10L * (tileCounts[land] + 1);
    }

    /** Sprinkler (bit 0x400000) or pest-removal machine (0x800000, clears the pests) on own land: (price + base) / 2 and stamina. */
    private void installMachine(int player, int land, int bit, long base, int stamina) {
        long price = (landInfo[land][1] + base) / 2L;
        if ((cellFlags[land] & bit) != 0 || shortOf(accrued[player], price, energy[player], stamina, false, false)) return;
        accrued[player] -= price;
        energy[player] -= stamina;
        cellFlags[land] |= bit;
        if (bit == 0x800000) cellFlags[land] &= ~0x200000;
    }

    /** True when the owner holds every land of the region. */
    private boolean isOwnedOnlyBy(int owner, int region) {
        for (int i = 0; i < 40; i++) {
            if ((cellFlags[i] & 0xf0) >> 4 == region && (cellFlags[i] & 0xf) != owner) return false;
        }
        return true;
    }

    /** Action menu 141 (cursor cellState): seeds, planting, level up, machines, revert, land info, end of the month. */
    private void actionMenuKey(int key) {
        if (key == 2) {
            cellState = cellState > 0 ? cellState - 1 : cropLabels.length - 1;
        } else if (key == 3) {
            cellState = cellState < cropLabels.length - 1 ? cellState + 1 : 0;
        } else if (key == 7) {
            screenState3 = 121;
        } else if (key == 1) {
            int owner = cellFlags[selectedLand] & 0xf;
            int crop = (cellFlags[selectedLand] & 0xff00) >> 8;
            confirmYes = true;
            switch (cellState) {
            case 0:
                screenState3 = 126;
                break;
            case 1:
                selectedCrop = 0;
                screenState3 = owner == 0 && crop == 32 ? 128 : 121;
                break;
            case 2:
                if (owner == 0 && crop != 32) openLevelUp();
                break;
            case 3:
                screenState3 = owner == 0 ? 130 : 121;
                break;
            case 4:
                screenState3 = owner == 0 ? 131 : 121;
                break;
            case 5:
                screenState3 = owner == 0 ? 125 : 121;
                break;
            case 6:
                screenState3 = 138;
                break;
            default:
                endFarmTurn();
                break;
            }
        }
    }

    /** Seed shop 126: 8 seeds a page (cursorColumn the row, bonusCount2 the page); a seed not yet known or a new species cannot be bought (127). */
    private void seedShopKey(int key) {
        if (key == 2) {
            cursorColumn = cursorColumn > 0 ? cursorColumn - 1 : 7;
        } else if (key == 3) {
            cursorColumn = cursorColumn < 7 ? cursorColumn + 1 : 0;
        } else if (key == 4) {
            bonusCount2 = bonusCount2 > 0 ? bonusCount2 - 1 : 3;
        } else if (key == 5) {
            bonusCount2 = bonusCount2 < 3 ? bonusCount2 + 1 : 0;
        } else if (key == 7) {
            screenState3 = 141;
        } else if (key == 1) {
            if (boughtFlags[comboCount2] && comboCount2 < 16) {
                buyCount = 1;
                screenState3 = 132;
            } else {
                screenState3 = 127;
            }
            return;
        }
        comboCount2 = bonusCount2 * 8 + cursorColumn;
    }

    /** Quantity 132/133: up and down change it by 1, left and right by 10, the soft key sets the most the money covers (up to 30). */
    private void quantityKey(int key) {
        long price = costTable3[comboCount2][0];
        int most = (int) Math.min(30, accrued[0] / price);
        if (key == 2 || key == 5) {
            buyCount = Math.min(most, buyCount + (key == 5 ? 10 : 1));
        } else if (key == 3 || key == 4) {
            buyCount = Math.max(1, buyCount - (key == 4 ? 10 : 1));
        } else if (key == 6) {
            buyCount = Math.max(1, most);
        } else if (key == 7) {
            screenState3 = 126;
        } else if (key == 1) {
            screenState3 = 126;
            if (!shortOf(accrued[0], buyCount * price, 0, 0, false, seedCounts[0][comboCount2] + buyCount > 999)) {
                accrued[0] -= buyCount * price;
                seedCounts[0][comboCount2] += buyCount;
            }
        }
    }

    /** Quantity 132/133 over the shop: the seed, the count, the money and the cost. */
    private void drawShopPanel() {
        drawYesNo(20, 30, 200, 180, true);
        String name = cropInfo[comboCount2][0];
        drawItemText(wrapText(name + "\u306e\u7a2e\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f " + name + "\u306e\u7a2e\u306f" + seedCounts[0][comboCount2]
                + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002\u4e0a\u4e0b\u30ad\u30fc\u3067\u3001\u8cb7\u3046\u500b\u6570\u3092\u5909\u66f4\u3067\u304d\u307e\u3059\u3002", 180), 30, 40,
                Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredText5("\u8cb7\u3046\u500b\u6570\uff1a" + buyCount + "\u500b", 105, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredText5("\u8cc7\u91d1\uff1a" + formatNumber(accrued[0]) + "\n\u8cbb\u7528\uff1a" + formatNumber((long) buyCount * costTable3[comboCount2][0]), 120,
                Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Plant list 128: the seeds held, 8 a page, the cursor on selectedCrop. */
    private void drawSeedMenu() {
        drawFrame2(5, 5, 230, 230);
        drawTitleBar("\u7a2e\u3092\u8494\u304f", 15);
        int first = selectedCrop / 8 * 8;
        for (int i = 0; i < 8; i++) {
            int crop = first + i;
            int y = 35 + i * 14;
            drawItemText(cropInfo[crop][0], 30, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawRightText("\u6240\u6301" + padLeft(seedCounts[0][crop], 3) + "\u500b", 228, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawCursorArrow(12, 41 + selectedCrop % 8 * 14, Color.rgb(255, 255, 0), 1);
    }

    /** Plant list 128: the cursor picks a seed held; decide asks to sow it on the land. */
    private void plantListKey(int key) {
        if (key == 2) {
            selectedCrop = selectedCrop > 0 ? selectedCrop - 1 : 31;
        } else if (key == 3) {
            selectedCrop = selectedCrop < 31 ? selectedCrop + 1 : 0;
        } else if (key == 7) {
            screenState3 = 121;
        } else if (key == 1 && seedCounts[0][selectedCrop] > 0) {
            confirmYes = true;
            screenState3 = 134;
        }
    }

    /**
     * A rival's farm work: sow, raise levels, install machines, take land (written: the slices
     * hold each of these routines, not the one that runs them).
     */
    private void rivalWork(int player) {
        sowSeed(player);
        while (tryLevelUpLand(player)) {
        }
        installSprinkler(player);
        tryPlaceRobot(player);
        seizeLand(player, 0, false);
    }

    /** End of the turn: the rivals work their farms, then the harvest; with a harvest its income shows on 139. */
    private void endFarmTurn() {
        runRivalTurns();
        runHarvest();
    }

    /** Month report 139: the harvest income goes to each player's money, then the next month. */
    private void harvestReportKey(int key) {
        if (key != 1) return;
        for (int p = 0; p < 4; p++) {
            accrued[p] += harvestIncome[p];
            harvestIncome[p] = 0L;
        }
        advanceAfterHarvest();
    }

    /** Month 139: each player's harvest income. */
    private void addAccumulatedEarnings(boolean harvest) {
        drawFrame2(20, 40, 200, 120);
        drawCenteredText("\u53ce\u7a6b\u306b\u3088\u308b\u53ce\u5165", 50, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        for (int p = 0; p < 4; p++) {
            drawItemText(playerName(p) + "\uff1a" + formatNumber(harvestIncome[p]), 40, 74 + p * 18, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawNextPrompt();
    }

    /** The next month: stamina back, lands held one month more; after 15 years (180 months) a ranking game ends. */
    private void advanceAfterHarvest() {
        for (int p = 0; p < 4; p++) energy[p] = cityIncomes[p];
        for (int i = 0; i < 40; i++) {
            if ((cellFlags[i] & 0xf) != 5 && landDefense[i] < 40) landDefense[i]++;
        }
        dayCount++;
        returnState = 106;
        screenState3 = 106;
        if (dayCount > 180 && rankingMode) initGame();
    }

    /** Square kind at (x, y) from the board table; -1 off the board. */
    private int squareType(int x, int y) {
        for (int i = 0; i < boardSquares.length; i++) {
            if (boardSquares[i][0] == x && boardSquares[i][1] == y) return boardSquares[i][2];
        }
        return -1;
    }

    /** Exit bits of a square: 4 to x+1, 2 to x-1, 8 to y-1, 1 to y+1. */
    private int squareExits(int x, int y) {
        int bits = 0;
        if (squareType(x + 1, y) != -1) bits |= 4;
        if (squareType(x - 1, y) != -1) bits |= 2;
        if (squareType(x, y - 1) != -1) bits |= 8;
        if (squareType(x, y + 1) != -1) bits |= 1;
        return squareType(x, y) == -1 ? 0 : bits;
    }
    private int[] giftSeeds;
    private String[] playerNames0;
    private int buyCount;
    private int[][] boardSquares;
    private int[] unknownEvents;

    /** Month of the year, 1 to 12, from the month counter: 12 gives 12 and 13 gives 1. */
    private int getDisplayMonth() {
        int month = dayCount % 12;
        return month != 0 ? month : 12;
    }

    /** Text wrapped at width and centred on the 240-pixel width, with a shadow. */
    private void drawCenteredTextAt(String text, int y, int color, int width) {
        drawCenteredText(wrapText(text, width), y, color, Color.rgb(0, 0, 0));
    }

    /**
     * Money of a board event (kind -2 the slot doubles, 0 and 1 unknown events, 2 small and 3 big
     * money, 4 the devil, which takes, 5 God); it grows with the months played, up to 180.
     */
    private long calcPayout(int kind) {
        long v;
        switch (kind) {
        case -2:
            v = 9;
            break;
        case 0:
            v = 3;
            break;
        case 1:
            v = 5;
            break;
        case 5:
            v = 25;
            break;
        case 2:
            v = 15;
            break;
        case 3:
            v = 30;
            break;
        case 4:
            v = 10;
            break;
        default:
            v = 0;
            break;
        }
        int months = Math.min(dayCount, 180);
        v = (v + 5 + randomBelow2(8)) * 1050 * randomBelow2(months * 100) * (10 + months) / 10;
        return kind == 4 ? -v : v;
    }

    /** Mode 0's tables: 32 crops (and bare land), 40 lands on 8 by 5, the board, menus and texts. */
    private void initTablesMode0() {
        backgroundColor = Color.rgb(34, 138, 34);
        // Sprite slots that loadResources fills from the unprefixed images.
        cityBadges = new Sprite[8];
        bullets = new Sprite[8];
        cityItems = new Sprite[16];
        buttonSprites3 = new Sprite[6];
        itemSprites = new Sprite[10];
        animSprites1 = new Sprite[3];
        animSprites2 = new Sprite[3];
        arrowSprites = new Sprite[4];
        modeNames = new String[]{"\u30e9\u30f3\u30ad\u30f3\u30b0\u30e2\u30fc\u30c9", "\u30d5\u30ea\u30fc\u30e2\u30fc\u30c9"};
        playerNames0 = new String[]{"\u30cf\u30f3\u30c8", "\u30e9\u30f3\u30b9", "\u30dc\u30eb\u30c9", "\u30a8\u30eb\u30d5"};
        // {name, description}: 8 vegetables, 8 fruits, then 16 new species.
        String[] names = {"\u30c8\u30de\u30c8", "\u306d\u304e", "\u5927\u6839", "\u767d\u83dc", "\u3068\u3046\u3082\u308d\u3053\u3057", "\u304b\u307c\u3061\u3083", "\u30d4\u30fc\u30de\u30f3", "\u30a2\u30ed\u30a8",
                "\u307f\u304b\u3093", "\u30e1\u30ed\u30f3", "\u30a4\u30c1\u30b4", "\u30d1\u30a4\u30ca\u30c3\u30d7\u30eb", "\u30b0\u30ec\u30fc\u30d7\u30d5\u30eb\u30fc\u30c4", "\u30ad\u30a6\u30a4", "\u30e9\u30d5\u30e9\u30f3\u30b9", "\u30de\u30f3\u30b4\u30fc",
                "\u306a\u3079\u83dc", "\u30d9\u30b8\u30aa\u30ec\u30f3\u30b8", "\u30e9\u30d5\u30a2\u30ed\u30a8", "\u30b0\u30ec\u30fc\u30d7\u30c8\u30de\u30c8", "\u30a4\u30c1\u30b4\u30c3\u30d7\u30eb", "\u30c7\u30ab\u30a6\u30a4", "\u30b9\u30fc\u30d1\u30fc\u30b9\u30e1\u30eb", "\u307f\u304b\u30e1\u30ed\u30f3",
                "\u30b9\u30a4\u30fc\u30c8\u30d4\u30fc\u30de\u30f3", "\u30b9\u30a4\u30fc\u30c8\u30b3\u30fc\u30f3", "\u30a2\u30b0\u30ea\u30fc\u30ad\u30f3\u30b0", "\u30d8\u30eb\u30b7\u30fc\u30ad\u30f3\u30b0", "\u30b9\u30a4\u30fc\u30c8\u30ad\u30f3\u30b0", "\u8d64\u304b\u307c\u3061\u3083", "\u30e1\u30ed\u30f3\u306d\u304e", "\u30de\u30f3\u30b4\u30de\u30c8"};
        // Row 32 is bare land, the crop code of an empty cell.
        cropInfo = new String[33][];
        cropInfo[32] = new String[]{"\u306a\u3057", "--"};
        costTable3[32] = new int[]{0, 0, 0};
        for (int i = 0; i < 32; i++) {
            cropInfo[i] = new String[]{names[i], i < 16 ? "\u666e\u901a\u306e\u7a2e\u3067\u3059\u3002\u7a2e\u5c4b\u3067\u8cb7\u3048\u307e\u3059\u3002" : "\u65b0\u7a2e\u3067\u3059\u3002\u3068\u306a\u308a\u5408\u3046\u4f5c\u7269\u304b\u3089\u751f\u307e\u308c\u307e\u3059\u3002"};
            // {seed price, harvest seasons 1/2/4/8, price percent}
            costTable3[i] = new int[]{10000 * (i % 16 + 1) * (i < 16 ? 1 : 5), 1 << (i % 4) | 1 << ((i + 1) % 4), i % 5 * 5 - 10};
        }
        // New species from neighbouring crops: {crop, crop, new species}.
        int[][] pairs = {{1, 2}, {8, 7}, {14, 7}, {12, 0}, {10, 11}, {13, 13}, {1, 9}, {8, 9},
                {6, 8}, {4, 10}, {2, 3}, {0, 6}, {9, 10}, {5, 4}, {9, 1}, {15, 0}};
        for (int i = 0; i < 16; i++) comboTable[i] = new int[]{pairs[i][0], pairs[i][1], 16 + i};
        giftSeeds = new int[]{16, 19, 23, 28};
        giftNames = new String[giftSeeds.length][];
        for (int i = 0; i < giftSeeds.length; i++) giftNames[i] = new String[]{names[giftSeeds[i]]};
        // {first cell word: owner 5 = nobody, region in bits 4-7, crop 32 = none; price}
        // Regions 0-3 hold the upper three rows, two columns each; 4-7 the lower two. The north is
        // cold (0x1000000) and the south tropical (0x2000000).
        landInfo = new int[40][];
        for (int i = 0; i < 40; i++) {
            int region = (i % 8) / 2 + (i / 8 >= 3 ? 4 : 0);
            int climate = region < 2 ? 0x1000000 : region >= 6 ? 0x2000000 : 0;
            landInfo[i] = new int[]{5 | region << 4 | 32 << 8 | climate, 1000000 + region * 500000};
        }
        areaNames = new String[][]{{"\u5317\u90e8", "\u5bd2\u3055\u306b\u5f37\u3044\u4f5c\u7269\u304c\u80b2\u3061\u307e\u3059\u3002"}, {"\u5c71\u9593", "\u5927\u96ea\u306b\u6ce8\u610f\u304c\u5fc5\u8981\u3067\u3059\u3002"},
                {"\u5e73\u91ce", "\u3069\u3093\u306a\u4f5c\u7269\u3082\u80b2\u3061\u3084\u3059\u3044\u571f\u5730\u3067\u3059\u3002"}, {"\u6e56\u7554", "\u6c34\u304c\u8c4a\u5bcc\u306a\u571f\u5730\u3067\u3059\u3002"},
                {"\u6cbf\u5cb8", "\u53f0\u98a8\u304c\u6765\u3084\u3059\u3044\u571f\u5730\u3067\u3059\u3002"}, {"\u4e18\u9675", "\u65e5\u5f53\u305f\u308a\u306e\u826f\u3044\u571f\u5730\u3067\u3059\u3002"},
                {"\u5357\u90e8", "\u6691\u3055\u306b\u5f37\u3044\u4f5c\u7269\u304c\u80b2\u3061\u307e\u3059\u3002"}, {"\u5357\u5cf6", "\u30a4\u30ca\u30b4\u304c\u51fa\u3084\u3059\u3044\u571f\u5730\u3067\u3059\u3002"}};
        disasterNames = new String[]{"\u306a\u3057", "\u53f0\u98a8", "\u5927\u96ea", "\u30a4\u30ca\u30b4"};
        // The field's action menu (141) and its help lines, parallel.
        cropLabels = new String[]{"\u7a2e\u306e\u8cfc\u5165", "\u7a2e\u3092\u8494\u304f", "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7", "\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u8a2d\u7f6e",
                "\u5bb3\u866b\u9664\u53bb\u30de\u30b7\u30f3\u8a2d\u7f6e", "\u66f4\u5730\u306b\u623b\u3059", "\u571f\u5730\u60c5\u5831", "\u6708\u3092\u7d42\u3048\u308b"};
        cardTexts = new String[]{"\u7a2e\u5c4b\u3067\u7a2e\u3092\u8cb7\u3044\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306b\u7a2e\u3092\u8494\u304d\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306e\u8fb2\u4f5c\u7269\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306b\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u3002\u6c34\u3084\u308a\u304c\u8981\u3089\u306a\u304f\u306a\u308a\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306b\u5bb3\u866b\u9664\u53bb\u30de\u30b7\u30f3\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u3002\u5bb3\u866b\u304c\u4ed8\u304b\u306a\u304f\u306a\u308a\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306e\u60c5\u5831\u3092\u898b\u307e\u3059\u3002",
                "\u3053\u306e\u6708\u306e\u8fb2\u4f5c\u696d\u3092\u7d42\u3048\u307e\u3059\u3002"};
        menuItems = new String[]{"\u81ea\u5206\u306e\u72b6\u614b", "\u5168\u54e1\u306e\u72b6\u614b", "\u4fdd\u6301\u3057\u3066\u3044\u308b\u7a2e", "\u30de\u30c3\u30d7", "\u707d\u5bb3\u72b6\u6cc1", "\u30bf\u30a4\u30c8\u30eb\u306b\u623b\u308b"};
        // Event texts by reward kind; XXX and YYY are filled in by showReward.
        // What an unknown event can be: found money, a gift, the devil, the mole, seeds, stamina.
        unknownEvents = new int[]{0, 1, 4, 6, 7, 8};
        String[] rewards = {"\u304a\u91d1\u3092 XXX\u62fe\u3044\u307e\u3057\u305f\uff01", "\u304a\u91d1\u3092 XXX\u3082\u3089\u3044\u307e\u3057\u305f\uff01", "\u304a\u91d1\u304c XXX\u5897\u3048\u307e\u3057\u305f\uff01", "\u672d\u675f\u30b2\u30c3\u30c8\uff01\u304a\u91d1\u304c XXX\u5897\u3048\u307e\u3057\u305f\uff01", "\u60aa\u9b54\u306b\u304a\u91d1\u3092 XXX\u53d6\u3089\u308c\u307e\u3057\u305f\u2026", "\u795e\u69d8\u304b\u3089\u304a\u91d1\u3092 XXX\u3082\u3089\u3044\u307e\u3057\u305f\uff01",
                "\u3082\u3050\u3089\u306bXXX\u306e\u7a2e\u3092YYY\u500b\u76d7\u307e\u308c\u307e\u3057\u305f\u2026", "XXX\u306e\u7a2e\u3092YYY\u500b\u3082\u3089\u3044\u307e\u3057\u305f\uff01", "\u6700\u5927\u4f53\u529b\u304cYYY\u4e0a\u304c\u308a\u307e\u3057\u305f\uff01(\u6700\u5927\u4f53\u529b XXX)", ""};
        for (int i = 0; i < 10; i++) cropTitles[i] = rewards[i];
        // Event kind to its picture, Event_0..9.
        costBase = new int[]{0, 1, 2, 3, 4, 5, 8, 5, 6, 9};
        // The board: a ring round the 15 by 12 grid and a road across row 6; {x, y, kind}.
        // Kinds: 1 plain, 2 small money, 3 big money, 4 devil, 5 God, 6 three choices, 7 one choice, 9 mole.
        int[] kinds = {1, 2, 6, 1, 3, 7, 2, 4, 1, 5, 2, 9};
        java.util.ArrayList<int[]> squares = new java.util.ArrayList<int[]>();
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 15; x++) {
                if (y == 0 || y == 11 || y == 6 || x == 0 || x == 14) {
                    squares.add(new int[]{x, y, x == 0 && y == 0 ? 0 : kinds[squares.size() % kinds.length]});
                }
            }
        }
        boardSquares = squares.toArray(new int[0][]);
    }

    /** Board turn 106: the board, the players and the month. */
    private void drawStatusPanel() {
        drawBoardSquares(false);
        drawCenteredText(dayCount + "\u30f6\u6708\u76ee  \u8cc7\u91d1\uff1a" + formatNumber(accrued[0]), 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredText("\u6c7a\u5b9a\u30ad\u30fc\u3067\u30b9\u30ed\u30c3\u30c8", 210, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
    }

    /** Destination 108: the board with the target cursor and the squares left. */
    private void showMoveDestination() {
        drawBoardSquares(true);
        drawCenteredText("\u79fb\u52d5\u5148\u3092\u6c7a\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044 \u6b8b" + pathLength2 + "\u30de\u30b9", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** The 15 by 12 board in 14-pixel squares, coloured by kind, with player 0 and the target. */
    private void drawBoardSquares(boolean withTarget) {
        int[] colors = {Color.rgb(153, 102, 51), Color.rgb(153, 102, 51), Color.rgb(255, 128, 0), Color.rgb(255, 255, 0), Color.rgb(255, 0, 0),
                Color.rgb(255, 255, 255), Color.rgb(170, 255, 170), Color.rgb(170, 170, 255), Color.rgb(153, 102, 51), Color.rgb(0, 0, 0)};
        drawColorRect(0, 0, 240, 240, backgroundColor);
        for (int i = 0; i < boardSquares.length; i++) {
            int x = boardSquares[i][0] * 14 + 15;
            int y = boardSquares[i][1] * 14 + 40;
            drawColorRect(x, y, 13, 13, colors[boardSquares[i][2]]);
        }
        if (withTarget) drawColorRect(targetX * 14 + 17, targetY * 14 + 42, 9, 9, Color.rgb(0, 0, 255));
        drawColorRect(boardX[0] * 14 + 19, boardY[0] * 14 + 44, 5, 5, Color.rgb(255, 0, 255));
    }

    /** Farm field 121 and status 119: the 8 by 5 lands by owner, crops, the cursor, money and stamina. */
    private void drawFarmerStatus() {
        int[] owners = {Color.rgb(255, 255, 255), Color.rgb(255, 68, 68), Color.rgb(68, 68, 255), Color.rgb(255, 255, 0), 0, Color.rgb(153, 102, 51)};
        drawColorRect(0, 0, 240, 240, backgroundColor);
        drawCenteredText(dayCount + "\u30f6\u6708\u76ee  \u8cc7\u91d1\uff1a" + formatNumber(accrued[0]) + "  \u4f53\u529b\uff1a" + energy[0], 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        for (int i = 0; i < 40; i++) {
            int x = i % 8 * 28 + 8;
            int y = i / 8 * 28 + 44;
            drawColorRect(x, y, 26, 26, owners[cellFlags[i] & 0xf]);
            int crop = (cellFlags[i] & 0xff00) >> 8;
            if (crop != 32) drawColorLabel(cropInfo[crop][0].substring(0, 1), x + 7, y + 6, Color.rgb(0, 128, 0));
            if (i == selectedLand) {
                drawColorRect(x - 2, y - 2, 30, 2, Color.rgb(255, 0, 255));
                drawColorRect(x - 2, y + 26, 30, 2, Color.rgb(255, 0, 255));
            }
        }
        drawCenteredText("\u571f\u5730" + (selectedLand + 1) + "  \u4fa1\u683c\uff1a" + formatNumber(landInfo[selectedLand][1]), 192, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Owner of a land: a player, or nobody (5). */
    private String ownerName(int owner) {
        return owner == 5 ? "\u306a\u3057" : playerName(owner);
    }

    /** Mode 0's framed panel under menus and messages. */
    private void drawFrame2(int x, int y, int w, int h) {
        drawGradientPanel(x, y, w, h);
    }

    /** A planted land as the level-up question names it: its crop and level. */
    private String describeUnit(int land) {
        return cropInfo[(cellFlags[land] & 0xff00) >> 8][0] + "(LV" + tileCounts[land] + ")";
    }

    /** Harvest value of a fruiting land: the seed price times 20 per fruit grade and level, by the crop's price percent. */
    private long harvestValue(int cell, boolean next) {
        int crop = (cellFlags[cell] & 0xff00) >> 8;
        return costTable3[crop][0] * 20L * fruitGrades[cell] * (tileCounts[cell] + 1) * (100 + costTable3[crop][2]) / 100L;
    }

    /** New species from a land and its right-hand neighbour (comboTable pair); 32 when none. */
    private int crossCheckH(int cell, int[] gain) {
        return cell % 8 == 7 ? 32 : crossCheck(cell, cell + 1, gain);
    }

    /** New species from a land and the one below it; 32 when none. */
    private int crossCheckV(int cell, int[] gain) {
        return cell >= 32 ? 32 : crossCheck(cell, cell + 8, gain);
    }

    /** Mode 0 has pairs only (comboTable); no land mutates on its own. */
    private int mutationCheck(int cell, int[] gain) {
        return 32;
    }

    /**
     * Two lands of one owner, both at level 4 or more, whose crops make a pair in comboTable (in
     * either order) give its result, with the product of their levels as gain; 32 when none.
     */
    private int crossCheck(int a, int b, int[] gain) {
        gain[0] = 0;
        int ca = (cellFlags[a] & 0xff00) >> 8;
        int cb = (cellFlags[b] & 0xff00) >> 8;
        int owner = cellFlags[a] & 0xf;
        if (ca != 32 && cb != 32 && owner != 5 && owner == (cellFlags[b] & 0xf) && tileCounts[a] >= 4 && tileCounts[b] >= 4) {
            gain[0] = tileCounts[a] * tileCounts[b];
            for (int i = 0; i < comboTable.length; i++) {
                if (comboTable[i][0] == ca && comboTable[i][1] == cb || comboTable[i][0] == cb && comboTable[i][1] == ca) {
                    return comboTable[i][2];
                }
            }
        }
        return 32;
    }

    /** Grade of a crop, 1 to 4: vegetables, fruits, then the two halves of the new species. */
    private int seedGrade(int seed) {
        return seed / 8 + 1;
    }

    /** My status 114: money, farm value, seeds held, total assets and stamina. */
    private void drawStatusScreen2() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        drawFrame2(3, 3, 234, 234);
        drawCropSprite(0, 20, 20);
        drawItemText(playerName(0), 80, 30, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        int seeds = 0;
        for (int i = 0; i < 32; i++) seeds += seedCounts[0][i];
        long total = accrued[0] + totalLandValue(0);
        String[] rows = {"\u8cc7\u91d1\uff1a" + formatNumber(accrued[0]), "\u8fb2\u4fa1\uff1a" + formatNumber(totalLandValue(0)),
                "\u7a2e\u306e\u7dcf\u6570\uff1a" + seeds + "\u500b", "\u7dcf\u8cc7\u7523\uff1a" + formatNumber(total),
                "\u4f53\u529b\uff1a" + energy[0] + "/" + cityIncomes[0]};
        for (int i = 0; i < rows.length; i++) drawItemText(rows[i], 30, 90 + i * 18, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** How much a rival wants a land: its level. */
    private int landAppeal(int cell, int player) {
        return tileCounts[cell];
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

    private void drawMessage(String p0) {
        // not yet joined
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

    private int findValue(int p0, int p1) {
        // not yet joined
        return 0;
    }

    private void drawFadeTransition() {
        // not yet joined
    }

    private void playTransition(int p0) {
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

    private void handleKeyD(int p0) {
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

    private void drawMessage(String p0, int p1) {
        // not yet joined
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

    private void prepareScreen(int p0) {
        // not yet joined
    }

    private void showBorderIfNeeded(int p0, int p1, int p2, int p3, int p4, boolean p5, boolean p6, boolean p7) {
        // not yet joined
    }

    private void drawResultMessage(int speaker, int reaction) {
        // not yet joined
    }

    private void showMapHint() {
        // not yet joined
    }

    private void drawHighlight(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void drawTextAt(String p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void drawNameSelect() {
        // not yet joined
    }

    private void drawEventMessage() {
        // not yet joined
    }

    private void showLandOwnedMessage(int p0) {
        // not yet joined
    }

    private void drawMenuScreen() {
        // not yet joined
    }

    private void showMessage(String p0, int p1) {
        // not yet joined
    }

    private void showNotice(int rX, int rY, int rW, int rH) {
        // not yet joined
    }

    private int columnX(int column) {
        // not yet joined
        return 0;
    }

    private void resetSeason2() {
        // not yet joined
    }

    private void drawStatusLine(String p0, int p1, int p2) {
        // not yet joined
    }

    private void drawHeaderBar(String p0) {
        // not yet joined
    }

    private void drawFrame(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private int drawItem(int p0, int p1, int p2) {
        // not yet joined
        return 0;
    }

    private void drawIcon(int p0, int p1, int p2) {
        // not yet joined
    }

    private void drawCropIcon(int p0, int p1, int p2) {
        // not yet joined
    }

    private void startContinuation() {
        // not yet joined
    }

    private void resetScroll() {
        // not yet joined
    }

    private void playMusic(int p0) {
        // not yet joined
    }

    private void resetPhase() {
        // not yet joined
    }

    private void showMessageAndRedraw(int p0, String p1) {
        // not yet joined
    }

    private void drawHeader() {
        // not yet joined
    }

    private void drawStatusBar(int player) {
        // not yet joined
    }

    private void releaseSlot(int amount) {
        // not yet joined
    }

    private void drawMessageBar(String p0, int p1) {
        // not yet joined
    }

    private void classifyTile(int p0) {
        // not yet joined
    }

    private void selectCell(int index) {
        // not yet joined
    }

    private int getClassName(int p0) {
        // not yet joined
        return 0;
    }

    private void drawCellIcon(int p0, int p1, int p2) {
        // not yet joined
    }

    private void drawWhiteText(String p0) {
        // not yet joined
    }

    private void drawTooltip(String p0, int p1, int p2, int p3, int p4) {
        // not yet joined
    }

    private void prepareHarvest(int p0) {
        // not yet joined
    }

    private void highlightPlot(int p0) {
        // not yet joined
    }

    private void clearPlot(int p0) {
        // not yet joined
    }

    private void drawPlotHighlight(int p0, int p1, int p2) {
        // not yet joined
    }

    private void popupOnCell(String p0, int p1, int p2) {
        // not yet joined
    }

    private void restoreSoftButtons() {
        // not yet joined
    }

    private void resetBackground() {
        // not yet joined
    }

    private void drawSeedIcon(int p0, int p1) {
        // not yet joined
    }

    private int getTierColor(int p0) {
        // not yet joined
        return 0;
    }

    private void clearFrame() {
        // not yet joined
    }

    private void drawBar(int x, int y, int w, int h, int c) {
        // not yet joined
    }

    private void idleUpdate() {
        // not yet joined
    }

    private void drawRivalFarm(int p0) {
        // not yet joined
    }

    private void drawStatus() {
        // not yet joined
    }

    private void moveRival(int p0, int p1) {
        // not yet joined
    }

    private void drawRival(int p0) {
        // not yet joined
    }

    private void waitRival(int p0) {
        // not yet joined
    }

    private void drawTile2(int p0, int p1) {
        // not yet joined
    }

    private void recordUpgrade(int p0) {
        // not yet joined
    }

    private void playEffect() {
        // not yet joined
    }

    private void markUpgraded(int p0, int p1) {
        // not yet joined
    }

    private void updatePlayerStats(int p0) {
        // not yet joined
    }

    private void refreshPlayer(int p0) {
        // not yet joined
    }

    private void prepareRobots(int p0) {
        // not yet joined
    }

    private void markPlot(int p0) {
        // not yet joined
    }

    private void refreshStatus() {
        // not yet joined
    }

    private void placeRobot(int p0, int p1) {
        // not yet joined
    }

    private void updateRank(int p0) {
        // not yet joined
    }

    private void endTurn(int p0) {
        // not yet joined
    }

    private int difficulty() {
        // not yet joined
        return 0;
    }

    private void clearCell(int p0) {
        // not yet joined
    }

    private void updateCell(int p0) {
        // not yet joined
    }

    private void refreshScreen() {
        // not yet joined
    }

    private void playSeizeEffect(int p0, int p1) {
        // not yet joined
    }

    private void drawPlayerPanel(int p0) {
        // not yet joined
    }

    private boolean ownsWholeArea(int p0, int p1) {
        // not yet joined
        return false;
    }

    private boolean isLandless(int p0) {
        // not yet joined
        return false;
    }

    private void showDialog(String p0, int p1) {
        // not yet joined
    }

    private void waitForKey(int p0) {
        // not yet joined
    }

    private void drawCenteredText4(String p0, int p1) {
        // not yet joined
    }

    private void addChoice(int x, int y, int type) {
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

    private void updateQuestFlagsForState() {
        // Each screen state sets both soft key labels, flushes the top icons and then draws its
        // screen. States not listed, 144 among them, draw nothing and leave the labels as they
        // were.
        switch (screenState3) {
            case 101:
                updateText(1, " \u6210\u91d1\n\u30e2\u30fc\u30c9");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawModeSelect();
                return;
            case 102:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawIntro(1);
                return;
            case 103:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawIntro(2);
                return;
            case 104:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawStartScreen();
                return;
            case 105:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawResetScreen();
                return;
            case 106:
                updateText(1, "\uff8f\uff6f\uff8c\uff9f");
                updateText(2, "\uff92\uff86\uff6d\uff70");
                flushTopIcons();
                drawStatusPanel();
                return;
            case 107:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawStopConfirm(true);
                return;
            case 108:
                // The second soft key label is left blank when the target is player 0's start
                // position.
                if (targetX == startXs[0] && targetY == startYs[0]) {
                    updateText(1, "\uff8f\uff6f\uff8c\uff9f");
                    updateText(2, "");
                } else {
                    updateText(1, "\uff8f\uff6f\uff8c\uff9f");
                    updateText(2, "\u623b\u308b");
                }
                flushTopIcons();
                showMoveDestination();
                return;
            case 109:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawEventWindow(eventIndex);
                return;
            case 110:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showReward(0, messageIndex);
                return;
            case 111:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawResultMessage(0, messageIndex);
                return;
            case 112:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                showMapHint();
                return;
            case 113:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                if (richMode) {
                    drawHighlight(40, 56, 160, 24);
                    drawCenteredText3("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\u30d7\u30ec\u30a4\u4e2d", 62, Color.rgb(255, 255, 255));
                }
                drawListMenu(menuItems, 55, 96, 130, menuCursor, null);
                return;
            case 114:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawStatusScreen2();
                return;
            case 115:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawWholeMap();
                return;
            case 116:
                updateText(1, "\u5207\u66ff");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawSeedList();
                return;
            case 117:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawBackdrop(false);
                return;
            case 118:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawDisasterInfo();
                return;
            case 119:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                // States 119 and 121 leave the switch so that the shared farmer status is drawn
                // after the flush below.
                break;
            case 120:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawTutorialScreen();
                return;
            case 121:
                updateText(1, "\u60c5\u5831");
                updateText(2, "\uff92\uff86\uff6d\uff70");
                break;
            case 122:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                if (richMode) {
                    drawHighlight(140, 24, 84, 36);
                    drawTextAt("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\n\u30d7\u30ec\u30a4\u4e2d", 148, 30,
                            Color.rgb(255, 255, 255));
                }
                drawNameSelect();
                return;
            case 123:
            case 124:
            case 125:
            case 129:
            case 130:
            case 131:
            case 134:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawLandDialog();
                return;
            case 126:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawPurchaseList();
                return;
            case 127:
            case 137:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showStateMessage();
                return;
            case 128:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawSeedMenu();
                return;
            case 132:
            case 133:
                updateText(1, "\u6700\u5927");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawShopPanel();
                return;
            case 135:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawEventMessage();
                return;
            case 136:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showLandOwnedMessage(0);
                return;
            case 138:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawLandInfo();
                return;
            case 139:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                addAccumulatedEarnings(true);
                return;
            case 140:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                addAccumulatedEarnings(false);
                return;
            case 141:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawMenu();
                return;
            case 142:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawMenuScreen();
                return;
            case 143:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showShortageWarning();
                return;
            case 145:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showEndScreen();
                return;
            default:
                return;
        }

        flushTopIcons();
        drawFarmerStatus();
    }

    private void drawIntro(int page) {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        drawCenteredText("\u8fb2\u5712\u3092\u6210\u529f\u3055\u305b\u3088\u3046\uff01", 12, Color.rgb(204, 255, 204),
                Color.rgb(0, 0, 0));
        drawCropSprite(0, 60, 35);
        drawCropSprite(1, 180, 35);
        drawCropSprite(2, 60, 100);
        drawCropSprite(3, 180, 100);
        String text = "";
        // Pages 2 and 3 share the same text; any other page shows an empty label.
        if (page == 1) {
            text = "\u3042\u306a\u305f\u306f\u30cf\u30f3\u30c8\u3068\u306a\u3063\u3066\u3001\u8fb2\u5712\u3092\u4f5c\u308a\n\u7dcf\u8cc7\u7523\u3092\u5897\u3084\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3042\u306a\u305f\u4ee5\n\u5916\u306e3\u4eba\u306f\u3042\u306a\u305f\u306e\u30e9\u30a4\u30d0\u30eb\u3068\u306a\u308a\u307e\u3059\u3002";
        } else if (page == 2 || page == 3) {
            text = "\u30b2\u30fc\u30e0\u306f [\u3059\u3054\u308d\u304f] \u2192 [\u8fb2\u5712] \u3068\n\u6d41\u308c\u307e\u3059\u3002\u3059\u3054\u308d\u304f\u3067\u306a\u308b\u3079\u304f\u8cc7\u91d1\u3092\n\u96c6\u3081\u3001\u8fb2\u5712\u4f5c\u308a\u3092\u6709\u5229\u306b\u9032\u3081\u307e\u3057\u3087\u3046\uff01";
        }
        drawCenteredText(text, 170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawNextPrompt();
    }

    private void showStateMessage() {
        int state = this.screenState3;
        String text;
        int width;
        // Only states 127 and 137 have text; any other state shows an empty message 180 wide.
        if (state != 127) {
            if (state != 137) {
                text = "";
                width = 180;
            } else {
                text = playerName(bankruptPlayer)
                        + "\u306f\u3001\u5168\u3066\u306e\u571f\u5730\u3092\u5931\u3063\u305f\u305f\u3081\u3001\u3053\u3053\u3067\u7834\u7523\u3068\u306a\u308a\u307e\u3059\uff01 \u4eca\u5f8c\u3001\u3059\u3054\u308d\u304f\u306b\u3082\u53c2\u52a0\u3057\u307e\u305b\u3093\u3002";
                // The box widens to 220 when the extra sentence is appended.
                if (othersBankrupt) {
                    text = text + "\u3042\u306a\u305f\u4ee5\u5916\u306eCPU\u306f\u7834\u7523\u3057\u305f\u305f\u3081\u3001\u3059\u3054\u308d\u304f\u306f\u3053\u3053\u307e\u3067\u3067\u7d42\u4e86\u3067\u3059\u3002";
                    width = 220;
                } else {
                    width = 180;
                }
            }
        } else {
            text = "\u3053\u306e\u7a2e\u306f\u8cb7\u3046\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002";
            width = 180;
        }
        showMessage(text, width);
    }

    private void drawDialog2(String text, int y, int width) {
        // Centers a padded box on the 240-pixel-wide screen, using 14 pixels per wrapped line plus
        // 32. Width 180 with two lines gives x 22, width 196 and height 60. The box is drawn
        // before the text so the text stays on top.
        showNotice((240 - width) / 2 - 8, y - 4, width + 16, (countChar(wrapText(text, width), '\n') + 1) * 14 + 32);
        drawCenteredTextAt(text, y, Color.rgb(255, 255, 255), width);
    }

    private void drawPlayer(int x, int y, int player, int frame) {
        // Players that are out are never drawn.
        if (playerOut[player]) {
            return;
        }
        int col = x - viewCol;
        int row = y - viewRow;
        // Each player stands at its own offset inside the tile.
        int offsetX = 2;
        int offsetY = 1;
        // Offsets are: player 0 (2,1), player 1 (5,12), player 2 (18,1) and player 3 (18,12). Any
        // other index draws at (0,0).
        if (player != 0) {
            if (player != 1) {
                if (player != 2) {
                    if (player != 3) {
                        offsetX = 0;
                        offsetY = 0;
                    } else {
                        offsetY = 12;
                        offsetX = 18;
                    }
                } else {
                    offsetX = 18;
                }
            } else {
                offsetX = 5;
                offsetY = 12;
            }
        }
        // The sheet has one 16-pixel column per player and one 24-pixel row per frame. Player 2 at
        // frame 1 reads from (32,24).
        painter.drawRegion(playerSprites, columnX(col) + offsetX, rowY(row) + offsetY, player * 16, frame * 24, 16, 24);
    }

    private void drawModeSelect() {
        painter.drawSprite(titleImage, 0, 0);
        drawMenu(modeNames, 50, 126, 140, this.playModeCursor);
        drawFrame2(30, 162, 180, 40);
        int mode = this.playModeCursor;
        int textColor;
        int shadowColor;
        String text;
        // Only modes 0 and 1 have a description; any other cursor value leaves the box empty.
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

	/**
	 * Centres the text on the 240-pixel screen width. Text wider than 240 gets a negative x.
	 */
	private void drawCenteredText(String s, int i, int j, int k) {
		//中央寄せテキスト表示用
		drawItemText( s , (240-maxLineWidth(s)) / 2, i, j, k );
	}

    private void drawResetScreen() {
        drawColorRect(0, 0, 240, 240, Color.rgb(34, 138, 34));
        drawCenteredText5("リセットもぐら＆悪魔登場！", 12, Color.rgb(255, 68, 68),
                Color.rgb(0, 0, 0));
        painter.drawSprite(this.itemSprites[8], 60, 55);
        painter.drawSprite(this.itemSprites[4], 148, 55);

        String greeting =
                "ちゃんと終了しないと駄目じゃないか！\n罰としてお金を減らしたからな〜  へへ\n";
        // The amount shown is one fifth of totalLandValue(0), truncated: 1,000,000 shows as 200,000.
        drawCenteredText5("お金が" + formatNumber(totalLandValue(0) / 5L) + "減りました…", 180, Color.rgb(255, 0, 0), Color.rgb(0, 0, 0));
        drawCenteredText5(greeting, 130, Color.rgb(255, 255, 255), Color.rgb(
                0, 0, 0));

        drawNextPrompt();
    }

    private void startSession() {
        if(ghostMode) {
            // Ending a ghost session deducts a tenth of asset 0 with integer division, e.g. 1234
            // takes off 123.
            long l = totalLandValue(0);
            accrued[0] -= l / 10L;
            saveGame2();
            screenState3 = 105;
            ghostMode = false;
            return;
        }
        bestScore2 = 0;
        // The flag is set before saving, so the saved file records the session as started.
        ghostMode = true;
        saveGame2();
        comboCount2 = 0;
        cursorColumn = 0;
        bonusCount2 = 0;
        if(allCleared) {
            resetSeason2();
            beginTurn();
        } else {
            drawFadeTransition();
            playTransition(1);
            resetSeason2();
            screenState3 = 106;
        }
    }

    private void drawCenteredText5(String s, int i) {
        int j = maxLineWidth(s);
        // Centers the widest line on the 240 px screen.
        drawStatusLine(s, (240 - j) / 2, i);
    }

    // 「[決定]で次へ」を点滅色で表示
    private void drawNextPrompt() {
        Painter target;
        int rgb;
        if (this.blinkPhase != 0) {
            target = this.painter;
            rgb = Color.rgb(255, 255, 0);
        } else {
            target = this.painter;
            rgb = Color.rgb(68, 68, 255);
        }
        target.setColor(rgb);
        // Drawn twice, 1 pixel apart, to make the text bold.
        drawCenteredText5("[決定]で次へ", 232, 220);
        drawCenteredText5("[決定]で次へ", 233, 220);
    }

	private void drawCropSprite(int stage, int x, int y) {
		// The sprite strip holds 48 x 54 frames side by side, one per stage.
		painter.drawRegion(icons2, x, y, 48 * stage,
				0, 48, 54);
	}

	private void drawCenteredText(String paramString, int paramInt){	
	// Centres on the 240-pixel width; a 100-pixel line starts at x = 70.
	drawHighlightedText(paramString, (240 - maxLineWidth(paramString)) / 2, paramInt);
	}

    /**
     * Rows are 14 pixels apart. A null enabled array means every item is drawn as enabled. The row
     * at getSelectedIndex() is redrawn in black over a yellow bar, on top of its normal text.
     */
    private void drawListMenu(String[] items, int left, int top, int itemWidth, int selected, boolean[] enabled) {
        int count = items.length;
        drawFrame2(left, top - 4, itemWidth, count * 14 + 9);
        int textLeft = left + 20;
        setSlots(textLeft, top + 3, maxTextWidth(items), 14, count, enabled);
        for (int i = 0; i < count; i++) {
            if (selected == i) {
                drawCursorArrow(left + 6, top + i * 14 + 8, Color.rgb(255, 255, 0), 1);
            }
            if ((enabled != null) && (!enabled[i])) {
                drawColorLabel(items[i], textLeft, top + i * 14 + 3, Color.rgb(170, 187, 170));
            } else {
                drawItemText(items[i], textLeft, top + i * 14 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
            if (getSelectedIndex() == i) {
                int rowY = top + i * 14;
                drawColorRect(left + 18, rowY + 2, maxTextWidth(items) + 4, painter.getFontHeight() + 2, Color.rgb(255, 255, 0));
                drawColorLabel(items[i], textLeft, rowY + 3, Color.rgb(0, 0, 0));
            }
        }
    }

	  private void drawMenu() {
		  drawListMenu(cropLabels, 30, 116, 96, cellState, null);
			drawFrame2(20,175,200,53);
			
			String con=wrapText(cardTexts[cellState],180);
			drawItemText(con,30,182,Color.rgb(255, 255, 255),Color.rgb(0, 0,0));

		}

    private int countChar(String text, char target) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

   private String formatNumber(long value) {
      long n = value;
      String formatted = formatMoney(n, false, false, false);
      return formatted;
   }

    private void drawItemText(String text, int x, int y, int color, int shadowColor)
    {
        // The shadow is drawn first, one pixel down-right, so the main colour ends up on top.
        drawColorLabel(text, x + 1, y + 1, shadowColor);
        drawColorLabel(text, x, y, color);
    }

	private void drawStopConfirm(boolean confirm) {

		// 確認の場合
		if (confirm) {
			drawHeaderBar("決定キーでスロット停止");
		}

		// スロットの絵柄
		drawFrame(80, 80 + 20, 80, 40);
		// The two reels are 36px apart; waitFrames and reelFrame pick each reel's sprite.
		painter.drawSprite(buttonSprites3[waitFrames], 80 + 8, 80 + 25);
		painter.drawSprite(buttonSprites3[reelFrame], 80 + 44, 80 + 25);

	}

    /**
     * This is a depth-first search for a path of exactly pathLength2 steps that ends on (targetX,
     * targetY). actionTypes[depth] records the step codes 3, 4, 5 and 2 for directions 0 to 3. The
     * caller must clear isDirty first.
     */
    private void searchPath(int dir, int x, int y, int depth) {
        // Once the target is found, every remaining branch returns before writing. This leaves
        // actionTypes holding the successful path.
        if(isDirty) {
            return;
        }
        if(pathLength2 <= depth) {
            return;
        }
        switch(dir) {
            case 0: // '\0'
                actionTypes[depth] = 3;
                break;

            case 1: // '\001'
                actionTypes[depth] = 4;
                break;

            case 2: // '\002'
                actionTypes[depth] = 5;
                break;

            case 3: // '\003'
                actionTypes[depth] = 2;
                break;
        }
        // The last step succeeds only if it lands exactly on the target.
        if(pathLength2 == depth + 1) {
            if(targetX == x && targetY == y) {
                isDirty = true;
            }
            return;
        }
        // Entry bits 4, 2, 8 and 1 open moves to x+1, x-1, y-1 and y+1. Each test skips the
        // direction that would reverse the step just taken.
        if((squareExits(x, y) & 4) != 0 && dir != 1) {
            searchPath(2, x + 1, y, depth + 1);
        }
        if((squareExits(x, y) & 2) != 0 && dir != 2) {
            searchPath(1, x - 1, y, depth + 1);
        }
        if((squareExits(x, y) & 8) != 0 && dir != 0) {
            searchPath(3, x, y - 1, depth + 1);
        }
        if((squareExits(x, y) & 1) != 0 && dir != 3) {
            searchPath(0, x, y + 1, depth + 1);
        }
    }

    private void drawLandDialog() {
        int kind = screenState3;
        int height = 120;
        String costText = "\u8cbb\u7528\uff1a--";
        int top = 60;
        int width = 200;
        String question = "";
        int left = 30;
        int staminaCost;
        int detailY;
        // Dialogs with longer questions skip the smaller layout below.
        smallLayout: {
            switch (kind) {
                case 123:
                    costText = "\u4fa1\u683c\uff1a" + formatNumber(landInfo[selectedLand][1]);
                    question = "\u3053\u306e\u571f\u5730\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f";
                    staminaCost = 20;
                    break;
                case 124:
                    // The integer division runs before the multiply, so the factor is only 2, 1 or
                    // 0. Defense 0 to 11 gives 2 (for example 29*28/400 = 2), 12 to 25 gives 1,
                    // and 26 or more makes the cost 0.
                    costText = "\u8cbb\u7528\uff1a" + formatNumber(unitValue(selectedLand) * ((40L - landDefense[selectedLand]) * 28L / 400L));
                    staminaCost = 28;
                    question = "\u3053\u306e\u571f\u5730\u3092\u596a\u3044\u307e\u3059\u304b\uff1f";
                    break;
                case 125:
                    staminaCost = 15;
                    question = "\u3053\u306e\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u304b\uff1f \u623b\u3059\u3068\u3001\u8fb2\u4f5c\u7269\u306f\u306a\u304f\u306a\u308a\u307e\u3059\uff01";
                    left = 20;
                    detailY = 124;
                    break smallLayout;
                case 129: {
                    // The crop index is held in bits 8 to 15 of the land state.
                    int crop = (cellFlags[selectedLand] & 0xff00) >> 8;
                    question = describeUnit(selectedLand) + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u304b\uff1f "
                            + cropInfo[crop][0] + "\u306e\u7a2e\u306f" + seedCounts[0][crop]
                            + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                    String moneyText = "\u8cbb\u7528\uff1a" + formatNumber(levelUpCost);
                    costText = moneyText + "\n\u7a2e  \uff1a" + levelUpSeeds + "\u500b\u5fc5\u8981\u3067\u3059";
                    staminaCost = 13;
                    height = 140;
                    left = 20;
                    detailY = 124;
                    break smallLayout;
                }
                case 130:
                    // The price is the mean of the land price and 5,000,000. For example, land at
                    // 3,000,000 gives 4,000,000.
                    costText = "\u4fa1\u683c\uff1a" + formatNumber((landInfo[selectedLand][1] + 5000000L) / 2L);
                    staminaCost = 7;
                    question = "\u3053\u306e\u571f\u5730\u306b\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u304b\uff1f";
                    break;
                case 131:
                    costText = "\u4fa1\u683c\uff1a" + formatNumber((landInfo[selectedLand][1] + 10000000L) / 2L);
                    staminaCost = 12;
                    question = "\u3053\u306e\u571f\u5730\u306b\u5bb3\u866b\u9664\u53bb\u30de\u30b7\u30f3\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u304b\uff1f";
                    break;
                case 134:
                    question = cropInfo[selectedCrop][0] + "\u306e\u7a2e\u3092\u8494\u304d\u307e\u3059\u304b\uff1f " + cropInfo[selectedCrop][0]
                            + "\u306e\u7a2e\u306f" + seedCounts[0][selectedCrop] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                    costText = "\u8cbb\u7528\uff1a--";
                    staminaCost = 3;
                    left = 20;
                    detailY = 124;
                    break smallLayout;
                // Any other kind shows no cost text and a stamina cost of 0.
                default:
                    staminaCost = 0;
                    costText = "";
                    break;
            }
            top = 70;
            width = 180;
            height = 100;
            detailY = 114;
        }
        // The remaining stamina shown is always energy[0], whichever dialog kind is open.
        String detail = costText + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + energy[0] + ")";
        drawYesNo(left, top, width, height, confirmYes);
        String wrapped = wrapText(question, width - 20);
        top += 10;
        drawCenteredText5(wrapped, top, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredText5(detail, detailY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void showReward(int slot, int kind) {
        long amount = 0;
        String msg = cropTitles[kind];
        if (kind == 4) {
            amount = calcPayout(kind);
            startTime5 = amount;
            accrued[slot] += amount;
            // Kind 4 shows the payout negated in the text, but still adds the raw amount to
            // accrued.
            msg = replaceAllText(msg, "XXX", formatNumber(-amount));

            drawFrame2(20, 128, 40, 40);
            painter.drawSprite(itemSprites[costBase[kind]], 24, 132);
        } else if (kind == 6) {
            int tries = 0;
            int idx;
            while (true) {
                idx = randomBelow2(24);
                // This looks for an item with at least 3 in stock and gives up after 21 draws,
                // keeping the last index. The loss is half the stock, capped at 99.
                if (seedCounts[slot][idx] >= 3 || tries++ >= 20) {
                    break;
                }
            }

            int loss = seedCounts[slot][idx] / 2;
            if (loss >= 99) {
                loss = 99;
            }

            msg = replaceAllText(msg, "XXX", cropInfo[idx][0]);
            msg = replaceAllText(msg, "YYY", "" + loss);
            seedCounts[slot][idx] -= loss;

            drawFrame2(20, 128, 40, 40);
            painter.drawSprite(itemSprites[costBase[kind]], 24, 132);
        } else if (kind == 7) {
            int idx;
            // Low cropLevel excludes some items; indexes 0..5 are never excluded, so the loop
            // always ends.
            while (true) {
                idx = randomBelow2(20);
                if (cropLevel <= 24 && idx >= 16) {
                    continue;
                }
                if (cropLevel <= 12 && (idx == 6 || idx == 7 || idx == 15 || idx == 14)) {
                    continue;
                }
                break;
            }

            // A preset from the page 3 cycle in handleKey overrides the random pick, then is
            // cleared so it applies once.
            if (bestScore2 > 0) {
                idx = bestScore2 - 1;
                bestScore2 = 0;
            }
            if (slot == 0) {
                // Only slot 0 marks the item as bought.
                boughtFlags[idx] = true;
            }

            int added = randomBelow2(5) + 3;
            seedCounts[slot][idx] += added;

            msg = replaceAllText(msg, "XXX", cropInfo[idx][0]);
            msg = replaceAllText(msg, "YYY", "" + added);
            drawFrame2(20, 128, 40, 40);
            drawItem(idx, 28, 136);
        } else if (kind == 8) {
            int added = randomBelow2(2) + 1;
            cityIncomes[slot] += added;

            msg = replaceAllText(msg, "YYY", "" + added);
            msg = replaceAllText(msg, "XXX", "" + cityIncomes[slot]);

            drawFrame2(20, 114, 48, 54);
            drawIcon(slot, 20, 114);
        } else {
            amount = calcPayout(kind);
            startTime5 = amount;
            accrued[slot] += amount;
            msg = replaceAllText(msg, "XXX", formatNumber(amount));

            drawFrame2(20, 128, 40, 40);
            painter.drawSprite(itemSprites[costBase[kind]], 24, 132);
        }

        drawFrame2(20, 170, 200, 60);

        msg = wrapText(msg, 180);
        drawItemText(msg, 30, 180, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

	// textに含まれるtargetをすべてreplacementに置き換える
	private String replaceAllText(String text, String target, String replacement) {
		// The text after each match is handled recursively, and a match at the very end appends
		// nothing more. Replacing "2時間" with "5時間" in "2時間後2時間" gives "5時間後5時間".
		int indexOf = text.indexOf(target);
		if (indexOf == -1) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(0, indexOf) + replacement);
		if (target.length() + indexOf < text.length()) {
			buffer.append(replaceAllText(text.substring(indexOf + target.length(), text.length()), target, replacement));
		}
		return buffer.toString();
	}

	private String formatMoney(long amount, boolean showSign, boolean padLeft, boolean omitYen) {
	    String text;
	    // Negative amounts are flipped positive and marked "-"; positive ones get "+" only when
	    // showSign is set, and zero never gets a sign.
	    if (amount < 0L) {
	        amount *= -1L;
	        text = "-";
	    } else if (amount > 0L && showSign) {
	        text = "+";
	    } else {
	        text = "";
	    }

	    // At most two unit groups are written. A group of 1000 or more uses up both slots, and
	    // with showSign a 万 or 億 group of 100 or more also stops after one. Whatever is left below
	    // the last written unit is dropped, e.g. 123456789 gives "1億2345万" and the 6789 is lost.
	    int groups = 2;
	    String digits = "";
	    int count = 0;
	    // 万/億/兆 units; at most two unit groups are written
	    while (true) {
	        if (amount < 10000L) {
	            // A lone zero still prints "0", but a zero remainder after a unit is left out,
	            // e.g. 10000 gives "1万".
	            if (amount != 0L || count == 0) {
	                digits += amount;
	            }
	            break;
	        }
	        if (amount < 100000000L) {
	            long group = amount / 10000L;
	            amount %= 10000L;
	            if (group >= 1000L) {
	                groups--;
	            }
	            digits += group + "\u4e07";
	            count++;
	            if (count < groups && (!showSign || group < 100L)) {
	                continue;
	            }
	        } else if (amount < 1000000000000L) {
	            long group = amount / 100000000L;
	            amount %= 100000000L;
	            if (group >= 1000L) {
	                groups--;
	            }
	            digits += group + "\u5104";
	            count++;
	            if (count < groups && (!showSign || group < 100L)) {
	                continue;
	            }
	        } else {
	            long group = amount / 1000000000000L;
	            amount %= 1000000000000L;
	            if (group >= 1000L || showSign && group >= 100L) {
	                groups--;
	            }
	            digits += group + "\u5146";
	            count++;
	            if (count < groups) {
	                continue;
	            }
	        }
	        break;
	    }

	    digits += !omitYen ? "\u5186" : "";
	    text += digits;

	    int width = painter.stringWidth(text);
	    if (padLeft) {
	        // Each added space is counted as 6 width units until the text reaches 78.
	        for (; width < 78; width += 6) {
	            text = " " + text;
	        }
	    }

	    return text;
	}

    private void drawLandInfo() {
        drawFrame2(5, 5, 230, 230);
        drawCenteredText("\u571f\u5730\u60c5\u5831", 15, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        // Region comes from bits 4-7 and the owner from bits 0-3. The seed price and the level
        // both show "--" at level 0.
        int region = (cellFlags[selectedLand] & 0xf0) >> 4;
        drawItemText("\u5730  \u65b9\uff1a" + areaNames[region][0], 15, 35, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawItemText("\u6240\u6709\u8005\uff1a" + ownerName(cellFlags[selectedLand] & 0xf), 15, 50, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawItemText("\u4fa1  \u683c\uff1a" + formatNumber(landInfo[selectedLand][1]), 110, 35, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawItemText("\u6c17  \u6e29\uff1a" + climateName(selectedLand), 110, 50, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawItemText("\u7279  \u5fb4\uff1a", 15, 65, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawItemText(wrapText(areaNames[region][1], 160), 63, 65, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        int crop = (cellFlags[selectedLand] & 0xff00) >> 8;
        drawCenteredText("\u8fb2\u4f5c\u7269\u60c5\u5831", 120, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        drawItemText("\u8fb2\u4f5c\u7269\uff1a" + cropInfo[(cellFlags[selectedLand] & 0xff00) >> 8][0], 15, 140,
                Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawItemText("\u7a2e\u4fa1\u683c\uff1a" + (tileCounts[selectedLand] == 0 ? "--" : formatNumber(costTable3[crop][0])),
                15, 155, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawItemText("\u30ec\u30d9\u30eb\uff1a" + (tileCounts[selectedLand] != 0 ? "" + tileCounts[selectedLand] : "--"),
                15, 170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawItemText("\u7279  \u5fb4\uff1a", 15, 185, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawItemText(wrapText(cropInfo[(cellFlags[selectedLand] & 0xff00) >> 8][1], 160), 63, 185, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawCropIcon((cellFlags[selectedLand] & 0xff00) >> 8, 138, 145);
    }

    private String climateName(int cell) {
        int attributes = cellFlags[cell];
        // Bit 0x2000000 is tested first, so it wins when both climate bits are set. A cell with
        // neither bit gets the third name.
        if ((0x2000000 & attributes) != 0) {
            return "\u71b1\u5e2f";
        }
        if ((attributes & 0x1000000) != 0) {
            return "\u5bd2\u51b7";
        }
        return "\u6e29\u6696\u6e7f\u6f64";
    }

    private long totalLandValue(int player) {
        long total = 0L;
        // This sums the value of every land whose owner nibble equals the player. The total is a
        // long, so large totals do not overflow an int.
        for (int land = 0; land < 40; land++) {
            if ((cellFlags[land] & 0xf) == player) {
                total += unitValue(land);
            }
        }
        return total;
    }

	/**
	 * Value of one unit. Type 5 is always worth 0. Integer maths truncates: a base of 1001 with
	 * the 3/2 bonus becomes 1501.
	 */
	private long unitValue(int unit) {
		int flag = cellFlags[unit];
		int type = flag & 0x0000000f;
		if (type == 5) {
			return 0;
		}
		long val = landInfo[unit][1];
		if (isOwnedOnlyBy(flag & 0x0000000f, (flag & 0x000000f0) >> 4)) {
			val = val * 3 / 2;
		}
		flag = cellFlags[unit];
		// Each of these two flag bits adds half of (base + a fixed amount). With a base of
		// 1,000,000, the first adds 3,000,000.
		if ((flag & 0x00400000) != 0) {
			val += (landInfo[unit][1] + 5000000L) / 2L;
		}
		if ((flag & 0x00800000) != 0) {
			val += (landInfo[unit][1] + 10000000L) / 2L;
		}
		int level = (flag & 0x0000ff00) >> 8;
		// Level 0x20 returns before the per-slot additions, so it gets only the base and its
		// bonuses.
		if (level == 0x20) {
			return val;
		}
		long baseVal = harvestValue(unit, false);
		// Slots 1 to 12 are read; index 0 of the returned array is never counted.
		for (int i = 1; i <= 12; i++) {
			if (computeFlags(unit)[i]) {
				val += baseVal;
			}
		}
		return val;
	}

    private void showEndScreen() {
        drawColorRect(0, 0, 240, 240, this.backgroundColor);
        drawCenteredText5("お疲れさまです。以上で全期間が\n経過したので、ゲーム終了となり\nます。", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCropSprite(0, 20, 60);
        drawFrame2(80, 70, 140, 40);
        drawItemText("いろんな農作物作れて\n楽しかったなぁ〜", 90, 78, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (this.bonusReached) {
            drawCenteredText5("記録更新!", 126, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        }
        drawCenteredText5("今回の記録：" + formatNumber(this.elapsedMs), 144, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String detail = ("資金：" + formatNumber(this.accrued[0]) + "\n") + "農価：" + formatNumber(totalLandValue(0)) + "\n"
                + "種価：" + formatNumber(weightedSum(0)) + "\n";
        drawCenteredText5("内訳詳細", 160, Color.rgb(204, 255, 204), Color.rgb(0, 0, 0));
        drawCenteredText5(detail, 178, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawNextPrompt();
    }

    private void showEnding() {
        // From day 180 on, an available continuation takes priority over any ending.
        if (dayCount >= 180 && continueAvailable) {
            startContinuation();
        } else {
            endingTexts = normalEndingTexts;
            boolean[] flags = endingFlags;
            // The true ending needs flags 1, 2 and 3; flag 0 is not consulted.
            if (flags[1] && flags[2] && flags[3]) {
                endingTexts = trueEndingTexts;
            }
            screenState3 = 142;
            messageSelection = 0;
            resetScroll();
            playMusic(4);
        }
    }

    private void beginTurn() {
        this.actionCount = 0;
        // The flag is cleared both before and after the farm turn.
        clearFlag(0);
        drawFadeTransition();
        playTransition(3);
        runFarmTurn();
        resetPhase();
        clearFlag(0);
        revealItem(0);
    }

    private void runFarmTurn() {
        this.fastForward = 1;
        showMessageAndRedraw(1, "早送");
        // The buffer stays locked for the whole turn, and it is unlocked near the end of this
        // method. These two calls must stay paired.
        this.painter.beginFrame();
        drawColorRect(0, 0, 240, 240, this.backgroundColor);
        this.walkedSteps = 0;
        this.bonusSteps = 0;
        int i = this.playerPositions[0];
        this.startCell = i;
        // The field is 8 columns by 5 rows. For example, position 19 is column 3, row 2.
        this.cellColumn = i % 8;
        this.cellRow = i / 8;
        this.screenState3 = 121;
        this.turnStep = 0;
        this.rolledSteps = 0;
        this.eventCount = 0;
        this.inputActive = false;
        this.showTurnOverlay = false;
        this.showDisasters = false;
        this.showCropMarks = false;
        capSeedCounts();
        for (int i2 = 0; i2 < 40; i2++) {
            // The bits of cellFlags are read throughout this method as follows: bits 0–3 hold the
            // owner, bits 4–7 the area, bits 8–15 the crop code, bit 21 the pest mark, bit 22 a
            // mark that skips watering, and bit 23 a mark that blocks pests.
            int i4 = (this.cellFlags[i2] & 65280) >> 8;
            // A cell whose crop does not match the current season mask loses its fruit before
            // anything grows.
            if ((this.costTable3[i4][1] & getCategoryValue()) == 0) {
                this.fruitGrades[i2] = 0;
            }
        }
        drawHeader();
        drawStatusBar(-1);
        releaseSlot(100);
        updateCropGrowth();
        if (this.disasterOccurred) {
            drawMessageBar("災害が発生しています！", Color.rgb(255, 51, 51));
            releaseSlot(1000);
            this.showDisasters = true;
            // The zArr array makes each area announce its disaster only once. The area nibble must
            // be below 8, because this array has only 8 slots.
            boolean[] zArr = new boolean[8];
            for (int i5 = 0; i5 < 8; i5++) {
                zArr[i5] = false;
            }
            for (int i6 = 0; i6 < 40; i6++) {
                int i7 = (this.cellFlags[i6] & 240) >> 4;
                if (!zArr[i7] && this.areaDisasters[i7] != 0) {
                    int i8 = i6 % 8;
                    // The cell's column picks the message position: columns 0–2 give 0, columns
                    // 3–4 give 1, and columns 5–7 give 2. For example, cell 13 is in column 5, so
                    // it gives 2.
                    if (i8 >= 5) {
                        this.messagePosition = 2;
                    } else if (i8 <= 2) {
                        this.messagePosition = 0;
                    } else {
                        this.messagePosition = 1;
                    }
                    drawMessageBar(this.areaNames[i7][0] + "：" + this.disasterNames[this.areaDisasters[i7]], Color.rgb(255, 51, 51));
                    drawHeader();
                    releaseSlot(500);
                }
                // The area is marked as seen even when it has no disaster, so each area is tested
                // only once.
                zArr[i7] = true;
            }
            drawHeader();
        }
        this.showTurnOverlay = true;
        this.showCropMarks = true;
        this.showDisasters = false;
        for (int i9 = 0; i9 < 4; i9++) {
            classifyTile(i9);
            boolean z = true;
            for (int i10 = 0; i10 < 40; i10++) {
                int i11 = this.cellFlags[i10];
                int i12 = i11 & 15;
                int i13 = this.cellAge[i10];
                // A cell is watered only if its owner nibble matches this player, its crop code
                // (bits 8–15) is not 32, and bit 22 is clear. Each watered cell costs its owner 5
                // money, and nothing here stops the balance from going below zero.
                if (i9 == i12 && (i11 & 65280) >> 8 != 32 && (i11 & 4194304) == 0) {
                    selectCell(i10);
                    if (z) {
                        drawWhiteText(getClassName(i9) + "は水やり中です…");
                        drawHeader();
                        releaseSlot(500);
                    }
                    drawHeader();
                    drawCellIcon(i10 % 8, i10 / 8, i12);
                    releaseSlot(this.waitTime / 2);
                    int[] iArr = this.playerMoney;
                    iArr[i12] = iArr[i12] - 5;
                    z = false;
                }
            }
        }
        this.showCropMarks = false;
        // Fast-forward is turned off, and its label cleared, so the growth and fruit steps play at
        // normal speed. It is turned back on after them.
        this.fastForward = 0;
        showMessageAndRedraw(1, "");
        for (int i14 = 0; i14 < 4; i14++) {
            classifyTile(i14);
            boolean z2 = true;
            for (int i15 = 0; i15 < 40; i15++) {
                int[] iArr2 = this.cellFlags;
                int i16 = iArr2[i15];
                int i17 = i16 & 15;
                int i18 = (65280 & i16) >> 8;
                int i19 = this.cellAge[i15];
                if (i14 == i17) {
                    int[] iArr3 = this.mergeRight;
                    int i20 = iArr3[i15];
                    // The check against column 7 stops a cell on the right edge from pairing with
                    // the first cell of the next row. The check against 5 caps the counter at 5.
                    if (i20 < 5 && i15 % 8 != 7) {
                        int i21 = i15 + 1;
                        int i22 = iArr2[i21];
                        // A pair counts toward merging only when both cells hold the same crop,
                        // have the same owner, and both have crop grade 5. The counter goes up by
                        // at most one per turn, and nothing in this method resets it.
                        if (i18 == (65280 & i22) >> 8 && i17 == (i22 & 15) && this.tileCounts[i15] == 5 && this.tileCounts[i21] == 5) {
                            int i23 = i20 + 1;
                            iArr3[i15] = i23;
                        }
                    }
                    int[] iArr4 = this.mergeDown;
                    int i24 = iArr4[i15];
                    // Only cells 0–31 have a cell below them. Without this check, index i15 + 8
                    // would pass 39 on the last row.
                    if (i24 < 5 && i15 < 32) {
                        int i25 = i15 + 8;
                        int i26 = iArr2[i25];
                        if (i18 == (65280 & i26) >> 8 && i17 == (i26 & 15) && this.tileCounts[i15] == 5 && this.tileCounts[i25] == 5) {
                            int i27 = i24 + 1;
                            iArr4[i15] = i27;
                        }
                    }
                    if (i18 != 32) {
                        selectCell(i15);
                        if (i19 < 3) {
                            // A sprout below stage 3 grows by one if its month flag is set, if
                            // this is a season boundary, or if the season mask is 2.
                            if (computeFlags(i15)[getDisplayMonth()] || isSeasonChange() || getCategoryValue() == 2) {
                                if (z2) {
                                    drawWhiteText("芽が変化しています！");
                                    drawHeader();
                                    releaseSlot(this.waitTime);
                                }
                                int[] iArr5 = this.cellAge;
                                iArr5[i15] = iArr5[i15] + 1;
                            } else {
                                // The continue skips the redraw and the delay, and it leaves z2
                                // true. That way the heading still appears above the first cell
                                // that actually changes.
                                continue;
                            }
                        } else {
                            // Stage 3 falls back to stage 2 only when the month flag is set, the
                            // season mask is 8, and this is a season boundary, all at once.
                            if (computeFlags(i15)[getDisplayMonth()] && i19 == 3 && getCategoryValue() == 8 && isSeasonChange()) {
                                if (z2) {
                                    drawWhiteText("芽が変化しています！");
                                    drawHeader();
                                    releaseSlot(this.waitTime);
                                }
                                int[] iArr6 = this.cellAge;
                                iArr6[i15] = iArr6[i15] - 1;
                            } else {
                                continue;
                            }
                        }
                        drawHeader();
                        releaseSlot(this.waitTime / 4);
                        z2 = false;
                    }
                }
            }
        }
        boolean z3 = false;
        for (int i28 = 0; i28 < 4; i28++) {
            classifyTile(i28);
            boolean z4 = true;
            for (int i29 = 0; i29 < 40; i29++) {
                int i30 = this.cellFlags[i29];
                int i31 = this.cellAge[i29];
                if (i28 == (i30 & 15) && (65280 & i30) >> 8 != 32) {
                    selectCell(i29);
                    if (computeFlags(i29)[getDisplayMonth()] && i31 == 3) {
                        if (z4) {
                            drawWhiteText("実が育っています！");
                            drawHeader();
                            releaseSlot(this.waitTime);
                        }
                        // A crop at stage 3 in a flagged month takes its crop grade as its fruit
                        // grade. z3 records that at least one crop fruited, and only then is the
                        // merge check run.
                        this.fruitGrades[i29] = this.tileCounts[i29];
                        drawHeader();
                        releaseSlot(this.waitTime / 6);
                        z3 = true;
                        z4 = false;
                    }
                }
            }
        }
        if (this.fastForward != 1) {
            releaseSlot(this.waitTime);
        }
        this.fastForward = 1;
        showMessageAndRedraw(1, "早送");
        if (z3) {
            this.messagePosition = 1;
            drawHeader();
            boolean z5 = true;
            for (int i32 = 0; i32 < 40; i32++) {
                int i33 = this.cellFlags[i32];
                int i34 = (65280 & i33) >> 8;
                int i35 = this.cellAge[i32];
                if (i34 != 32 && computeFlags(i32)[getDisplayMonth()] && i35 == 3) {
                    // A merge notice needs the pair counter to have reached 5. The two offset
                    // pairs place the right-merge and down-merge notices at different spots on the
                    // cell.
                    if (this.mergeRight[i32] >= 5) {
                        drawTooltip("合体！", i32, Color.rgb(255, 170, 170), 8, 10);
                        if (this.fastForward == 1) {
                            releaseSlot(this.waitTime / 6);
                        }
                        z5 = false;
                    }
                    if (this.mergeDown[i32] >= 5) {
                        drawTooltip("合体！", i32, Color.rgb(255, 170, 170), 0, 30);
                        if (this.fastForward == 1) {
                            releaseSlot(this.waitTime / 6);
                        }
                        z5 = false;
                    }
                }
            }
            if (!z5) {
                releaseSlot(this.waitTime * 2);
            }
        }
        if (this.fastForward != 1) {
            // The pause is 100 when skipWaits is set, and (waitTime × 3 + 300) × 5 otherwise. For
            // example, a waitTime of 100 gives a pause of 3000.
            releaseSlot(this.skipWaits ? 100 : (this.waitTime * 3 + 300) * 5);
        }
        this.showCropMarks = true;
        boolean z6 = true;
        for (int i36 = 0; i36 < 40; i36++) {
            // Only cells that have fruit and lack bit 23 can get pests, and then only when
            // randomBelow2(4) returns 0. The pest is stored as bit 21.
            if (this.fruitGrades[i36] > 0 && (this.cellFlags[i36] & 8388608) == 0 && randomBelow2(4) == 0) {
                selectCell(i36);
                if (z6) {
                    drawWhiteText("農作物に害虫が発生しています！");
                    drawHeader();
                    releaseSlot(this.waitTime);
                }
                int[] iArr8 = this.cellFlags;
                iArr8[i36] = iArr8[i36] | 2097152;
                drawHeader();
                releaseSlot(this.waitTime / 2);
                z6 = false;
            }
        }
        // Control goes back to player 0 before the buffer is released.
        this.turnPlayer = 0;
        classifyTile(0);
        this.painter.endFrame();
        this.fastForward = 0;
        this.showCropMarks = false;
        this.showTurnOverlay = false;
        this.showDisasters = false;
    }

    private int getCategoryValue() {
        // Hours are grouped in threes, each group giving one bit: 12, 1 and 2 give 8; 3–5 give 1;
        // 6–8 give 2; and 9–11 give 4. Any other value gives 0.
        switch (getDisplayMonth()) {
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

	private boolean isSeasonChange() {
		int month = getDisplayMonth();
		return month == 4 || month == 7 || month == 10;
	}

	private void drawSeedText(String text, int x, int y, int color) {
		painter.setColor(color);
		int width = maxLineWidth(text);
		painter.fillRect(x,y, width,  painter.getFontHeight());
	}

	// 全プレイヤーの畑を収穫し、交配による新種の誕生を判定する
	private void runHarvest() {
		harvestState = 1;
		updateText(1, "早送");
		for (int p = 0; p < 4; p++) {
			this.harvestIncome[p] = 0L;
		}
		int harvested = 0;
		for (int player = 0; player < 4; player++) {
			prepareHarvest(player);
			int firstMessage = 1;
			for (int cell = 0; cell < 40; cell++) {
				// cellFlags packs the owner in bits 0-3, the soil index in bits 4-7 and the seed in
				// bits 8-15; higher bits are plot flags tested below.
				int info = cellFlags[cell];
				int owner = info & 0xf;
				int seed = (0xff00 & info) >> 8;
				int soil = (info & 0xf0) >> 4;
				if (owner == player) {
					if (fruitGrades[cell] > 0) {
						if (firstMessage != 0) {
							painter.beginFrame();
							drawColorRect(0, 0, 240, 240, backgroundColor);
							drawFarmerStatus();
							highlightPlot(-1);
							showBanner(playerName(player) + "は農作物を収穫中です！");
							releaseSlot(messageWait);
							// Only a yield harvest sets this, not a cross result, and it decides
							// below whether state 139 follows.
							harvested = 1;
						}
						long value = harvestValue(cell, true);
						int soilType = soilTypes[soil];
						long rate;
						// Soil type sets the payout percentage: type 1 gives 55, type 2 gives 80,
						// type 3 gives 65 and any other type 100.
						if (soilType != 1) {
							if (soilType != 2) {
								if (soilType != 3) {
									rate = 100L;
								} else {
									rate = 65L;
								}
							} else {
								rate = 80L;
							}
						} else {
							rate = 55L;
						}
						int plotFlags = cellFlags[cell];
						// Flag 0x2000000 adds 10 for seeds with trait 0x20 and removes 10 for
						// trait 0x10; flag 0x1000000 does the reverse, so a seed with both traits
						// nets zero.
						if ((plotFlags & 0x2000000) != 0 && (costTable3[seed][1] & 0x20) != 0) {
							rate += 10L;
						}
						int growthFactor = 16;
						if ((plotFlags & 0x1000000) != 0 && (costTable3[seed][1] & 0x10) != 0) {
							rate += 10L;
						}
						if ((plotFlags & 0x2000000) != 0 && (costTable3[seed][1] & 0x10) != 0) {
							rate -= 10L;
						}
						if ((plotFlags & 0x1000000) != 0 && (costTable3[seed][1] & 0x20) != 0) {
							rate -= 10L;
						}
						// For example, a harvest value of 200 on type 2 soil with no trait
						// adjustment pays 80 * 200 / 100 = 160.
						long income = rate * value / 100L;
						this.harvestIncome[owner] += income;
						int growth = tileCounts[cell];
						// The growth factor is the squared growth capped at 16, so growth 4 and
						// above all give 16.
						if (growth * growth < 16) {
							growthFactor = growth * growth;
						}
						// seedGrade must return 1 to 4 to index this table. For example, growth 3
						// and grade 2 give 9 * 50 = 450, and 450 / 65 = 6 base seeds.
						int seedCount = growthFactor * (new int[]{100, 50, 33, 25})[seedGrade(seed) - 1];
						int boostFlags = cellFlags[cell];
						int bonus;
						if ((0x400000 & boostFlags) != 0) {
							bonus = 1;
						} else {
							bonus = 0;
						}
						if ((boostFlags & 0x800000) != 0) {
							bonus += 2;
						}
						int growthStage = tileCounts[cell];
						// Bonus is 0 to 3, from flags 0x400000 (1) and 0x800000 (2), scaled by the
						// growth stage capped at 4; bonus 3 at stage 4 adds 3 * 5 / 2 = 7.
						int extra = bonus * ((4 < growthStage ? 4 : growthStage) + 1) / 2;
						int base = seedCount / 65;
						// Every harvested plot yields at least one seed.
						if (1 > base) {
							base = 1;
						}
						int total = base + extra;
						// Full growth (stage 5) adds 10 minus twice the grade, so grade 2 gets 6
						// more.
						if (growthStage == 5) {
							total += 10 - seedGrade(seed) * 2;
						}
						seedCounts[owner][seed] += total;
						clearPlot(cell);
						showBanner(playerName(player) + "は農作物を収穫中です！(種" + total
								+ "個)");
						drawFarmerStatus();
						drawPlotHighlight(cell % 8, cell / 8, owner);
						popupOnCell(formatNumber(income), cell, Color.rgb(255, 255, 0));
						releaseSlot(messageWait);
						fruitGrades[cell] = 0;
						firstMessage = 0;
					}
					// Each check passes its gain back through a one-element array.
					int[] horizontalGain = new int[1];
					int[] verticalGain = new int[1];
					int[] mutationGain = new int[1];
					int horizontalSeed = crossCheckH(cell, horizontalGain);
					int verticalSeed = crossCheckV(cell, verticalGain);
					int mutantSeed = mutationCheck(cell, mutationGain);
					// 32 means the check found no new seed. The header frame is drawn only once
					// per player, by whichever comes first, a harvest or a cross result.
					if ((horizontalSeed != 32 || verticalSeed != 32 || mutantSeed != 32) && firstMessage != 0) {
						painter.beginFrame();
						drawColorRect(0, 0, 240, 240, backgroundColor);
						drawFarmerStatus();
						highlightPlot(-1);
						showBanner(playerName(player) + "は農作物を収穫中です！");
						releaseSlot(messageWait);
					}
					if (horizontalSeed != 32) {
						int[] progress = crossProgressH;
						int progressValue = progress[cell] + horizontalGain[0];
						progress[cell] = progressValue;
						// Reaching 168 gives a new seed and drops progress by 84, so only another
						// 84 is needed for the next one.
						if (progressValue >= 168) {
							progressValue -= 84;
							progress[cell] = progressValue;
							seedCounts[owner][horizontalSeed] += randomBelow2(5) + 3;
							// Only player 0 records the discovery and sees the popup; other
							// players still receive the seeds.
							if (player == 0) {
								seedDiscovered[horizontalSeed] = true;
								drawColorRect(0, 0, 240, 240, backgroundColor);
								drawFarmerStatus();
								highlightPlot(-1);
								popupOnCell("新種：" + cropInfo[horizontalSeed][0] + "誕生！", cell,
										Color.rgb(170, 255, 255));
								drawPlotHighlight(cell % 8, cell / 8, owner);
								releaseSlot(2000);
							}
						}
					} else {
						// Progress goes back to 0 whenever the check fails, so gains must come on
						// consecutive harvests.
						int[] progress = crossProgressH;
						int previous = progress[cell];
						progress[cell] = 0;
					}
					if (verticalSeed != 32) {
						int[] progress = crossProgressV;
						int progressValue = progress[cell] + verticalGain[0];
						progress[cell] = progressValue;
						if (progressValue >= 168) {
							progressValue -= 84;
							progress[cell] = progressValue;
							seedCounts[owner][verticalSeed] += randomBelow2(5) + 3;
							if (player == 0) {
								seedDiscovered[verticalSeed] = true;
								drawColorRect(0, 0, 240, 240, backgroundColor);
								drawFarmerStatus();
								highlightPlot(-1);
								popupOnCell("新種：" + cropInfo[verticalSeed][0] + "誕生！", cell,
										Color.rgb(170, 255, 255));
								drawPlotHighlight(cell % 8, cell / 8, owner);
								releaseSlot(2000);
							}
						}
					} else {
						int[] progress = crossProgressV;
						int previous = progress[cell];
						progress[cell] = 0;
					}
					if (mutantSeed != 32) {
						int[] progress = mutationProgress;
						int progressValue = progress[cell] + mutationGain[0];
						progress[cell] = progressValue;
						// The mutation threshold is 180, and progress drops by 90 after each
						// birth.
						if (progressValue >= 180) {
							progressValue -= 90;
							progress[cell] = progressValue;
							seedCounts[owner][mutantSeed] += randomBelow2(5) + 3;
							if (player == 0) {
								seedDiscovered[mutantSeed] = true;
								drawColorRect(0, 0, 240, 240, backgroundColor);
								drawFarmerStatus();
								highlightPlot(-1);
								popupOnCell("新種：" + cropInfo[mutantSeed][0] + "誕生！", cell,
										Color.rgb(170, 255, 255));
								drawPlotHighlight(cell % 8, cell / 8, owner);
								releaseSlot(2000);
							}
						}
					} else {
						int[] progress = mutationProgress;
						int previous = progress[cell];
						progress[cell] = 0;
					}
				}
			}
		}
		restoreSoftButtons();
		harvestState = 0;
		// Only this branch moves harvestIncome into accrued here; without skipAnimation the
		// income stays in harvestIncome.
		if (skipAnimation) {
			if (harvested != 0) {
				for (int p = 0; p < 4; p++) {
					long[] accrued = this.accrued;
					long money = accrued[p];
					long[] harvestIncome = this.harvestIncome;
					accrued[p] = money + harvestIncome[p];
					harvestIncome[p] = 0L;
				}
			}
			return;
		}
		if (harvested != 0) {
			showBanner("農作物を収穫中です！");
			drawFarmerStatus();
			releaseSlot(messageWait);
			screenState3 = 139;
		} else {
			advanceAfterHarvest();
		}
		painter.endFrame();
	}

    private void drawDisasterInfo() {
        drawFrame2(10, 30, 220, 190);
        drawCenteredText5("災害状況は以下の通りです", 30 + 10, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        String info = "";
        for (int z = 0; z < 8; z++) {
            String line = info + areaNames[z][0] + "地方";
            // Names as wide as "北部" get a full-width space, so the colons line up.
            if (painter.stringWidth(areaNames[z][0]) == painter.stringWidth("北部")) {
                line += "　";
            }
            info = line + "：" + disasterNames[areaDisasters[z]] + "\n";
        }
        drawCenteredText5(info, 72, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /**
     * Each of the 8 entries is rerolled only when randomBelow2(roll) returns 0, using its own
     * per-index roll value. disasterOccurred ends true if at least one entry was rerolled.
     */
    private void updateCropGrowth() {
        disasterOccurred = false;
        for (int i = 0; i < 8; i++) {
            // Every index 0 to 7 ends up with 4 here; the starting value of 1 is never used.
            int maxTier2 = 1;
            switch (i) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: maxTier2 = 4; break;
                default: break;
            }
            int roll = 24;
            switch (i) {
                case 0: roll = 7; break;
                case 1: roll = 9; break;
                case 2: roll = 20; break;
                case 3: roll = 14; break;
                case 4: roll = 8; break;
                case 5: roll = 24; break;
                case 6: roll = 24; break;
                case 7: roll = 10; break;
            }
            if (randomBelow2(roll) != 0) continue;

            boolean next;
            int guard = 0;
            do {
                areaDisasters[i] = randomBelow2(maxTier2);
                next = false;
                // A drawn value is accepted only if it fits getCategoryValue(). 2 needs mask 8, 3
                // needs any mask other than 8, and 1 needs mask 2 or 4. 0 is always redrawn.
                if ((areaDisasters[i] == 2) && (getCategoryValue() != 8)) next = true;
                if ((areaDisasters[i] == 3) && (getCategoryValue() == 8)) next = true;
                if ((areaDisasters[i] == 1) && (getCategoryValue() != 2) && (getCategoryValue() != 4)) next = true;
                if (areaDisasters[i] == 0) next = true;
                disasterOccurred = true;
                // The guard reaches 11 on the twelfth draw. At that point 0 is stored and the loop
                // ends, so at most 12 draws are made.
                if (guard > 10) {
                    areaDisasters[i] = 0;
                    next = false;
                }
                guard++;
            } while (next);
        }
    }

    private void capSeedCounts() {
        for (int slot = 0; slot < 4; slot++) {
            for (int s = 0; s < 32; s++) {
                // Clamps only from above; negative counts are left as they are.
                this.seedCounts[slot][s] = Math.min(this.seedCounts[slot][s], 999);
            }
        }
    }

    private void drawSeedList() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        resetBackground();
        drawFrame2(5, 5, 230, 230);
        drawSeedIcon(answerIndex, 22);
        drawTitleBar("保持している種" + (counterA + 1), 95);
        // Each page shows 8 seeds; with counterA at 1 it covers seeds 8-15.
        int j = counterA * 8;
        for (int i = 0; i < 8; i++) {
            int y = 115 + i * 14;
            String a;
            String d;
            // Seeds that are neither held nor bought are shown as dashes.
            if (seedCounts[answerIndex][j] > 0 || boughtFlags[j]) {
                a = cropInfo[j][0];
                d = seedCounts[answerIndex][j] + "個";
            } else {
                a = "---";
                d = "---";
            }
            drawItemText(a, 40, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawRightText(d, 200, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            j++;
        }
    }

	private void drawBackdrop(boolean drawSub) {
		drawColorRect(0, 0, 240, 240, backgroundColor);
		drawFrame2(5, 5, 230, 230);
		drawCropInfo(0, 10, drawSub);
		drawCropInfo(1, 65, drawSub);
		drawCropInfo(2, 120, drawSub);
		drawCropInfo(3, 175, drawSub);
	}

	private void drawHeaderPair(String left, String right, int y) {
		drawItemText(left, 32, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawRightText(right, 208, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
	}

	private void drawCropInfo(int owner, int baseY, boolean judge) {
		this.drawCropSprite(owner, 63, baseY);

		this.drawItemText("資金：" + this.formatNumber(this.accrued[owner]), 116, baseY + 10,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText("農価：" + this.formatNumber(this.totalLandValue(owner)), 116, baseY + 24,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawItemText(judge ? ("売上：+" + this.formatNumber(this.scoreLog[owner]))
				: ("種価：" + this.formatNumber(this.weightedSum(owner))),
				116, baseY + 38, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

		this.drawColorLabel("■", 15, baseY + 10, getTierColor(owner)); // 四角

		this.drawItemText(this.playerName(owner), 15 + 12, baseY + 10,
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 0)); // 名前

		if (this.unlockedFlags[owner] == true) {
			this.drawItemText("破産", 15 + 14, baseY + 23, Color.rgb(255, 170, 170),
					Color.rgb(0, 0, 0));
		} else {
			this.drawItemText("体力 ", 15 + 10, baseY + 23,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.energy[owner] + "/" + this.cityIncomes[owner], 15 + 10,
					baseY + 36, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}


	}

	private void drawPurchaseList() {
		drawFrame2( 5, 5, 230, 230);

		drawTitleBar("種の購入" + (this.bonusCount2 + 1), 15);

		// Each page shows 8 entries, so page bonusCount2 starts at entry bonusCount2 * 8. The
		// title shows the page number counting from 1.
		int cactn = this.bonusCount2 * 8;

		int temp, cmax;
		String aphlen, aponch, acnpc;

		int y2 = 35;
		setSlots(30, y2, 198, 14, 8, null );

		for (cmax = cactn + 8, temp = 0; cactn < cmax ; cactn++, y2 += 14 ) {
			// 取得済がある場合は名前と値段を、無い場合は---を表示

			if ( this.boughtFlags[cactn] ) {
				aphlen = this.cropInfo[cactn][0];
				aponch = formatNumber(costTable3[cactn][0]);
				// Counts of 999 or more are displayed as 999 to fit the three-digit field.
				acnpc = padLeft((this.seedCounts[0][cactn] >= 999) ? 999 : this.seedCounts[0][cactn], 3) + "個";
			} else {
				aphlen = aponch = acnpc = "---";
			}

			this.drawItemText(aphlen, 30, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawRightText(aponch, 160, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawRightText("所持", 196, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawRightText(acnpc, 228, y2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

			// temp is the row within the page, not the entry index.
			if (getSelectedIndex() == temp ) {
				drawColorRect(28, y2 - 1, 198 + 4, 14, Color.rgb(255, 255, 0));
				drawColorLabel(aphlen , 30, y2, Color.rgb(0, 0, 0));//名前フォントカラーくろ
				drawColoredTextRight(aponch, 160, y2, Color.rgb(0, 0, 0));
				drawColoredTextRight("所持", 196, y2, Color.rgb(0, 0, 0));

				drawColoredTextRight(acnpc, 228, y2, Color.rgb(0, 0, 0));
			}

			temp++;
		}

		// 選択カーソル
		drawCursorArrow(12, 41 + this.cursorColumn * 14, Color.rgb(255, 255, 0), 1);

		if (this.boughtFlags[this.comboCount2]) {
			this.drawItem(this.comboCount2, 25, 160);
			this.drawItemText(wrapText(this.cropInfo[this.comboCount2][1], 160), 65, 160, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}

		drawCenteredText("資金：" + formatNumber(this.accrued[0]) + " / 所持数："
				+ this.seedCounts[0][this.comboCount2] + "個", 218, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));

	}

	/**
	 * x2 is the right edge of the text.
	 */
	private void drawRightText(String s, int x2, int y2, int i, int j) {
		this.drawItemText(s, x2 - this.maxLineWidth(s), y2, i, j);
	}

	// Draws the text right-aligned at x.
	private void drawColoredTextRight(String s, int x, int y, int color) {
		drawColorLabel(s, x - painter.stringWidth(s), y, color);
	}

	/**
	 * Five bars that shrink from 10 px to 2 px tall form the arrowhead. Direction 0 steps 2 px
	 * left per bar, 1 steps right, and any other value stacks all bars at x.
	 */
	private void drawCursorArrow(int x, int y, int color, int direction) {
		int inc = 0;
		if (direction == 0) inc = -2;
		if (direction == 1) inc = 2;
		int xx = x;
		drawColorRect(xx, y - 5, 2, 10, color); xx += inc;
		drawColorRect(xx, y - 4, 2, 8, color); xx += inc;
		drawColorRect(xx, y - 3, 2, 6, color); xx += inc;
		drawColorRect(xx, y - 2, 2, 4, color); xx += inc;
		drawColorRect(xx, y - 1, 2, 2, color);
	}

    private void drawTitleBar(String label, int y) {
        drawCenteredText5(label,y, Color.rgb(170, 255, 170), Color.rgb(0, 0, 0));

        clearFrame();
        // The two bars sit 5 px below the label, at x 60 and 180, one on each side.
        drawBar(60, y +5, Color.rgb(255, 255, 0), 0, -30);
        drawBar(180, y +5, Color.rgb(255, 255, 0), 1, 30);
    }

	/**
	 * A null highlights array means every cell is highlighted. Otherwise both arrays need at least
	 * barWidth entries. The previous screen state is saved before idleUpdate runs.
	 */
	private void setSlots(int columns, int columnCount, int gridWidth, int cellGap, int barWidth, boolean[] highlights) {
		this.lastState = screenState3;
		this.columns = columns; this.columnCount = columnCount; this.gridWidth = gridWidth; this.cellGap = cellGap;
		this.barWidth = barWidth;
		for (int i = 0; i < barWidth; i++) this.cellHighlights[i] = highlights == null ? true : highlights[i];
		idleUpdate();
	}

    /**
     * Values already at least width characters long are returned unchanged. A minus sign counts
     * toward the length, so padLeft(-5, 3) gives " -5".
     */
    private String padLeft(int value, int width) {
        String s = "" + value;
        int pad = width - s.length();
        while (pad-- > 0) {
            s = " " + s;
        }
        return s;
    }

	private void runRivalTurns(){
		rivalTurnState=1;
		updateText(1, "\u65e9\u9001");
		rivalInterrupted=false;
		// Index 0 is the player; only rivals 1 to 3 take turns, and retired ones are skipped.
		for(int i=1; i<4; i++){
			if(!rivalRetired[i]){
				painter.beginFrame();
				drawColorRect(0, 0, 240, 240, backgroundColor);
				drawRivalFarm(i);
				drawStatus();
				//■記録位置が本人のマスでなければ探し直す
				if((cellFlags[rivalPositions[i]]&0xf)!=i){
					for(int j=0; j<40; j++){
						if((cellFlags[j]&0xf)==i){
							rivalPositions[i]=j;
							break;
						}
					}
				}
				moveRival(rivalPositions[i], i);
				drawRival(i);
				showBanner(playerName(i)+"\u304c\u8fb2\u4f5c\u696d\u958b\u59cb\u3057\u307e\u3059\uff01");
				waitRival(farmWait*2);
				rivalWork(i);
				painter.endFrame();
			}
		}
		rivalTurnState=0;
	}

	private void drawEventWindow(int type){
		String title;
		String choices;
		if(type==5){
			title="\u795e\u306e\u6075\u307f\u3092\u8cb0\u3048\u307e\u3059";
			choices="1. \u304a\u91d1\u3092\u8cb0\u3046\n2. \u7a2e\u3092\u8cb0\u3046\n3. \u4f53\u529b\u3092\u5897\u3084\u3059\n";
		}else if(type==6){
			title="\u4f55\u304b\u304c\u8d77\u3053\u308a\u307e\u3059";
			choices="1. \uff1f\uff1f\uff1f\uff1f\uff1f\n2. \uff1f\uff1f\uff1f\uff1f\uff1f\n3. \uff1f\uff1f\uff1f\uff1f\uff1f\n";
		}else{
			title="";
			choices="";
		}
		drawFrame2(40, 150, 160, 80);
		drawCenteredText(title, 160, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawOutlinedText(choices, 70, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		// Each choice line is 14 dots below the last, starting at 188.
		drawPointer(50, choiceCursor*14+188, Color.rgb(255, 255, 0), 1);
		drawFrame2(40, 108, 40, 40);
		painter.drawSprite(itemSprites[costBase[type]], 44, 112);
	}

    private void drawTutorialScreen() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        int i = Color.rgb(204, 255, 204);
        drawCenteredText("\u8fb2\u5712\u306b\u884c\u304d\u307e\u3057\u3087\u3046\uff01", 12, i, Color.rgb(0, 0, 0));
        String s = "\u8fb2\u5712\u3067\u306f\u3001\u571f\u5730\u3068\u7a2e\u3092\u8cb7\u3063\u3066\u3001\u7a2e\u3092\u8494\u304d\n\u8fb2\u4f5c\u7269\u3092\u80b2\u3066\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002\n\n\u7a2e\u306f\u8cb7\u3046\u4ee5\u5916\u306b\u3001\u8fb2\u4f5c\u7269\u304c\u53ce\u7a6b\u3067\u304d\u305f\u3068\n\u304d\u3084\u3001\u7279\u5b9a\u306e\u8fb2\u4f5c\u7269\u304c\u8fd1\u304f\u306b\u690d\u3048\u3089\u308c\u3066\n\u4ea4\u914d\u3057\u305f\u5834\u5408\u306b\u3082\u624b\u306b\u5165\u308a\u307e\u3059\u3002\n";
        drawCenteredText(s, 32, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawRightText("[\u6c7a\u5b9a]\u3067\u6b21\u3078", 232, 220, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
    }

    /**
     * Sows one random held seed kind on the first of the 40 plots whose low four bits equal slot
     * and whose kind bits 8..15 are 32. It costs 3 energy and one seed. Nothing changes with under
     * 3 energy, with no such plot, or with no seeds, and only that first plot is tried.
     */
    private void sowSeed(int slot) {
        if (this.energy[slot] < 3) {
            return;
        }
        int plot = 0;
        while (plot < 40) {
            int flags = cellFlags[plot];
            if ((flags & 0xf) != slot || (flags & 0xf) != slot || (0xff00 & flags) >> 8 != 32) {
                plot++;
                continue;
            }
            // Lists kinds 0..31 with a positive count, so the pick is even among the kinds held.
            int[] crops = new int[32];
            int countAvail = 0;
            for (int i3 = 0; i3 < 32; i3++) {
                if (this.seedCounts[slot][i3] > 0) {
                    crops[countAvail] = i3;
                    countAvail++;
                }
            }
            if (countAvail != 0) {
                int chosen = crops[randomBelow2(countAvail)];
                selectCell(plot);
                this.assignedUnit[slot] = plot;
                this.seedCounts[slot][chosen]--;
                this.energy[slot] -= 3;
                this.cellAge[plot] = 1;
                this.tileCounts[plot] = 1;
                // the crop kind is kept in bits 8..15
                this.cellFlags[plot] = this.cellFlags[plot] & ~0xff00 | chosen << 8;
                drawWhiteText(this.cropInfo[chosen][0] + "の種を蒔きました！");
                drawHeader();
                drawTile2(plot, slot);
                drawStatusBar(slot);
                releaseSlot(this.skillMode);
            }
            break;
        }
    }

    /** Levels up the first eligible land of the player; cellFlags holds the owner in bits 0-3 and the crop in bits 8-15. */
    private boolean tryLevelUpLand(int player) {
        if (energy[player] < 13) {
            return false;
        }
        for (int land = 0; land < 40; land++) {
            int data = cellFlags[land];
            int crop = (data & 0xff00) >> 8;
            // Lands are scanned in index order and only the first eligible one is raised. Crop 32
            // never levels, and level 5 is the cap.
            if ((data & 0xf) == player && crop != 32 && tileCounts[land] < 5
                    && seedCounts[player][crop] >= levelUpCropCost(land) && accrued[player] >= levelUpMoneyCost(land)) {
                // The costs are read before tileCounts[land] is raised. Keep this order if either
                // cost method reads the level, or the amounts deducted will differ from the
                // amounts checked.
                seedCounts[player][crop] -= levelUpCropCost(land);
                accrued[player] -= levelUpMoneyCost(land);
                energy[player] -= 13;
                recordUpgrade(land);
                lastUpgradedLand[player] = land;
                tileCounts[land]++;
                // This writes the owner into bits 0-3 and leaves the region and crop bits as they
                // are.
                cellFlags[land] = cellFlags[land] & ~0xf | player;
                showBanner(cropInfo[crop][0] + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\uff01");
                playEffect();
                markUpgraded(land, player);
                updatePlayerStats(player);
                refreshPlayer(activePlayer);
                return true;
            }
        }
        return false;
    }

    private void installSprinkler(int player) {
        for (int cell = 0; cell < 40; cell++) {
            // Each install costs 7 energy. The scan stops once too little is left.
            if (energy[player] < 7) {
                break;
            }
            int state = cellFlags[cell];
            // The low nibble is the owner. Cells whose bits 8 to 15 equal 32 are skipped.
            if ((state & 0xf) == player && (0xff00 & state) >> 8 != 32) {
                long funds = accrued[player];
                int[] prices = landInfo[cell];
                // bit 0x400000 marks a cell that already has a sprinkler
                if (funds > (prices[1] + 5000000L) / 2L && (state & 0x400000) == 0) {
                    cellFlags[cell] = state | 0x400000;
                    accrued[player] = funds - (prices[1] + 5000000L) / 2L;
                    energy[player] -= 7;
                    selectCell(cell);
                    sprinklerCell[player] = cell;
                    showBanner("\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u3092\u8a2d\u7f6e\u3057\u307e\u3057\u305f\uff01");
                    drawHeader();
                    drawTile2(cell, player);
                    drawStatusBar(player);
                    // At most one sprinkler is installed per call, on the first qualifying cell in
                    // index order.
                    releaseSlot(activeSlot);
                    return;
                }
            }
        }
    }

	/**
	 * Walks plots 0 to 39 and places at most one robot, on a plot owned by player whose kind is
	 * not 32. The turn that ends is activePlayer's, not necessarily player's.
	 */
	private void tryPlaceRobot(int player) {
		prepareRobots(player);
		for (int plot = 0; plot < 40; plot++) {
			// Each placement costs 12 energy, so the scan stops as soon as the player can no
			// longer pay it.
			if (energy[player] < 12) {
				break;
			}
			int flags = cellFlags[plot];
			if ((flags & 0xf) == player && (0xff00 & flags) >> 8 != 32) {
				long money = accrued[player];
				int[] info = landInfo[plot];
				// The price is (info[1] + 10,000,000) / 2, and the player must hold more than
				// three times that. For example, info[1] = 20,000,000 gives a price of 15,000,000
				// and needs more than 45,000,000 accrued. Bit 0x800000 marks a plot that already has
				// a robot, so it is never bought twice.
				if (money > (info[1] + 10000000L) / 2L * 3L && (flags & 0x800000) == 0) {
					// Sets the robot bit and clears 0x200000 on the same plot.
					cellFlags[plot] = (flags & ~0x200000) | 0x800000;
					accrued[player] = money - (info[1] + 10000000L) / 2L;
					energy[player] -= 12;
					markPlot(plot);
					robotPlot[player] = plot;
					showBanner("\u30ed\u30dc\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u307e\u3057\u305f\uff01");
					refreshStatus();
					placeRobot(plot, player);
					updateRank(player);
					endTurn(activePlayer);
					return;
				}
			}
		}
	}

    // Lets a computer player take over another owner's land it can afford.
    private boolean seizeLand(int player, int minAppeal, boolean reverse) {
        // Returns true both here, when energy is below the 28 a seizure costs, and after a
        // seizure; it returns false only when no cell qualified.
        if (energy[player] < 28) {
            return true;
        }
        // Only cells 0 to 39 are scanned; reverse scans from 39 down. Cell 0 is never taken.
        for (int index = 0; index < 40; index++) {
            int cell;
            if (reverse) {
                cell = 39 - index;
            } else {
                cell = index;
            }
            if (cell != 0) {
                int cellBits = cellFlags[cell];
                // Owner 5 is never seized from, and neither is the player's own land.
                int currentOwner = cellBits & 0xf;
                int area = (cellBits & 0xf0) >> 4;
                // Affordability uses twice the charged price: with landDefense 0 the factor is
                // 40 * 28 / 400 = 2, so accrued must exceed unitValue * 4 while unitValue * 2 is
                // charged. From 26 held turns the factor is 0 and any positive accrued passes.
                if (currentOwner != player && currentOwner != 5 && landAppeal(cell, player) >= minAppeal && accrued[player] > unitValue(cell) * 2L * ((40L - landDefense[cell]) * 28L / 400L)) {
                    int info = cellFlags[cell];
                    int owner = info & 0xf;
                    int cropId = (info & 0xff00) >> 8;
                    // After the human player (owner 0) has lost land once, further seizures from
                    // them go ahead at difficulty 3 only when randomBelow2(100) is at least 80, and at
                    // difficulty 2 only when it is at least 50. A refused cell is skipped and the
                    // scan continues, drawing a new random value per candidate.
                    if (!landLostOnce || owner != 0 || (difficulty() != 3 || randomBelow2(100) >= 80) && (difficulty() != 2 || randomBelow2(100) >= 50)) {
                        accrued[player] -= unitValue(cell) * ((40L - landDefense[cell]) * 28L / 400L);
                        // The previous owner is paid a quarter of the crop price whatever the
                        // buyer was charged.
                        accrued[owner] += unitValue(cell) / 4L;
                        int[] cells = cellFlags;
                        // The new owner goes into the low nibble and the crop byte becomes 0x20,
                        // which is 32, the value the dialog below treats as no crop.
                        cells[cell] = (cells[cell] = cells[cell] & ~0xf | player) & ~0xff00 | 0x2000;
                        landDefense[cell] = 0;
                        cellAge[cell] = 0;
                        fruitGrades[cell] = 0;
                        clearCell(cell);
                        energy[player] -= 28;
                        updateCell(cell);
                        lastSeized[player] = cell;
                        showBanner("\u571f\u5730\u3092\u596a\u3044\u307e\u3057\u305f\uff01");
                        refreshScreen();
                        playSeizeEffect(cell, player);
                        drawPlayerPanel(player);
                        releaseSlot(300);
                        // area was read before the change, which is safe because the area bits are
                        // left unchanged.
                        if (ownsWholeArea(player, (cellFlags[cell] & 0xf0) >> 4)) {
                            showBanner(areaNames[area][0] + "\u5730\u65b9\u3092\u72ec\u5360\uff01");
                            releaseSlot(messageWait);
                        }
                        // Bankruptcy is checked only after the cell has moved, so losing a last
                        // cell marks the owner.
                        if (isLandless(owner)) {
                            showBanner(playerName(owner) + "\u306f\u571f\u5730\u7834\u7523\u3057\u307e\u3057\u305f\uff01");
                            releaseSlot(messageWait);
                            unlockedFlags[owner] = true;
                        }
                        if (owner == 0) {
                            showBanner("\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01");
                            String s = "\u5927\u5909\u3067\u3059\uff01 " + playerName(player)
                                    + "\u304b\u3089\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01";
                            showDialog(cropId != 32
                                    ? "\u5927\u5909\u3067\u3059\uff01 " + playerName(player) + "\u304b\u3089" + cropInfo[cropId][0]
                                    + "\u3092\u690d\u3048\u3066\u3042\u3063\u305f\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01"
                                    : s, 200);
                            painter.endFrame();
                            // Waits up to 10 seconds for a key before continuing the computer
                            // turn.
                            waitForKey(10000);
                            landLostOnce = true;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

	private void showShortageWarning() {
		StringBuffer b = new StringBuffer();
		// Each set flag adds one line. With no flag set, the box is empty.
		if (lackMoney ) b.append("お金が足りません…\n");
		if (lackStamina ) b.append("体力が足りません…\n");
		if (lackSeeds ) b.append("種が足りません…\n");
		if (seedsFull) b.append("種は999個までしか持てません…\n");
		drawMessageBox4(b.toString() , 160);
	}

	private void showBanner(String text) {
		drawImage(0, 21, 240, 14);
		drawCenteredText4(text, 22);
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

	private void drawGradientPanel(int x, int y, int w, int h) {	
		int c=Color.rgb(0, 32, 0);
		drawRectColor(x,y,w,h,c);
		drawRectColor(x+1,y+1,w-2,h-2,Color.rgb(255, 255, 255));
		drawRectColor(x+2,y+2,w-4,h-4,c);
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

	private void drawRectColor(int x, int y, int width, int height, int color) {
		painter.setColor(color);
		painter.drawRect(x, y, width, height);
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
}
