package jp.ralrerel.noen;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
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
    private int titleCursor;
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
    private boolean action;
    private boolean actionTaken;
    Sprite activeField;
    private boolean activeFlag;
    private int activeMask;
    public int activeSlot2;
    Sprite activeUnit;
    private int adInterCnt;
    private long adInterTimePrev;
    private boolean adOfferOpen;
    private boolean adOfferPending;
    private int adjustX;
    private int adjustY;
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
    private boolean animatingBoard;
    private boolean animationEnabled;
    private int animationFrame;
    Sprite[] arrowImages;
    Sprite[] arrowSprites;
    private boolean autoPlay;
    private boolean autoPlay2;
    private boolean autoPlay3;
    private boolean autoPlay4;
    private boolean autoRotate;
    private boolean autoSave2;
    private int autoWaitTime;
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
    private int[] baseStats = new int[8];
    Sprite battaImage;
    private boolean battleMode;
    Sprite bearImage;
    private boolean belowTarget;
    private int bestScore2;
    Sprite bgImage;
    Sprite[] bgSprites;
    private int boardMoveSpeed;
    private String[] bodyArr = new String[32];
    private StringBuffer bodyBuffer = new StringBuffer();
    private int bonusAmount;
    private int bonusB;
    private int[] bonusTable = new int[32];
    private int borderWidth;
    private boolean[] boxEnabled;
    private int bufferIndex;
    Sprite[] buildingSprites;
    Sprite[] bullets;
    Sprite bushSprite;
    private boolean busy2;
    private boolean busy3;
    private int busy5;
    Sprite[] buttonImages;
    Sprite[] buttonSprites;
    Sprite[] buttonSprites2;
    Sprite[] buttonSprites3;
    private int buyLimit;
    Sprite buyPlot;
    private boolean[] cellBlocked;
    private int[][] cellIndices = new int[8][10];
    Sprite cellSprite;
    Sprite[] cellSprites;
    private int[] cellStates = new int[4];
    private int[] cellStates3 = new int[32];
    private int[] cellTypes2 = new int[5];
    private int[] cellY = new int[4];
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
    private int cpuFarmSpeed;
    private int cpuMoveSpeed;
    private int[] cropAge;
    private long cropPrice;
    Sprite[] cropSprites;
    private int cropsPlanted;
    private int[] currentCounts;
    private int currentState;
    private int cursorCell;
    private int cursorHeight;
    private int cursorIndex2;
    private int cursorIndex5;
    private int cursorPos;
    private int cursorSpeed;
    private int cursorWidth;
    private int cursorX5;
    private int cursorY3;
    private int cursorY8;
    private int[] curvePointsA;
    private int[] curvePointsB;
    private int[] dataArr = new int[32];
    private int dayCount;
    private boolean debugEnabled;
    public static boolean debugMode;
    private int delayA;
    private volatile boolean destroyed;
    private int diagEntry;
    private String[] dialogTexts = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private boolean dimmed;
    private byte direction;
    private boolean dirty;
    private boolean dirty2;
    private boolean dirty6;
    private boolean dirty7;
    private boolean dirtyBanner;
    private boolean dirtyFlag;
    private float displayHeight;
    private float displayWidth;
    private Sprite downImage;
    private boolean dragActive;
    private float drawScale;
    Sprite[] effectSprites;
    private boolean effectsEnabled;
    private int elapsedDays;
    private boolean endingShown;
    private Sprite enterImage;
    private int eventHours;
    public int eventId;
    Sprite[] eventImages;
    private String eventText;
    private String eventTitle;
    private volatile boolean exitRequested;
    private int fadeAlpha;
    private int farmSpeed;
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
    private boolean gameActive;
    private Thread gameThread;
    Sprite gateSprite;
    Sprite[] gattaiImages;
    private long goldAmount;
    Sprite graphPanel;
    private int[][] grid = new int[5][10];
    Sprite hMushiSprite;
    Sprite hSprinSprite;
    private volatile boolean handleKey;
    private boolean hasEvent;
    private boolean hasLoad;
    private boolean hasRecord2;
    private int hasRewardFlag;
    private boolean hasSave;
    private int helpIndex;
    Sprite hideriImage;
    private int[] highlights = new int[32];
    private GestureHandler hitZone;
    Sprite houseSprite;
    private int[] iconIndex;
    private boolean iconsDirty;
    private int[] idTable;
    Sprite imoImage;
    private int[] indexHistory;
    private StringBuffer inputBuffer = new StringBuffer();
    private String inputText;
    private boolean isConnected;
    private int isDead;
    private boolean[] isDoneFlags;
    private boolean isFinished;
    private boolean isLoadable;
    private boolean isOverlayOpen;
    private boolean isPaused2;
    private boolean isSleeping;
    private int itemCount2;
    Sprite[] itemImages;
    private int[] itemKinds = new int[32];
    Sprite[] itemSprites;
    private String[] itemTexts = new String[32];
    private int[] keyCodesF;
    private boolean keyDispatching;
    private boolean[] keyDownStates;
    private int keyHoldCount;
    private boolean keyImagesLoaded;
    private boolean[] keyPressedStates;
    private boolean[] keyRepeatStates;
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
    Sprite landNImage;
    Sprite landSImage;
    private boolean largeButtonLayout;
    private int lastDay;
    private long lastTouchTime;
    private int lastX;
    private Sprite leftImage;
    private int levelId;
    private boolean libre;
    Sprite lineSprite;
    private boolean loaded;
    private StringBuffer[] logBuffers;
    private float logicalHeight;
    private int logicalWidth;
    private int mapResource2;
    Sprite[] meImages;
    Sprite menuArrowImage;
    private int menuIndex;
    private String menuText;
    private int messageSpeed;
    private Sprite miniGamesImage;
    private int moneyTotal;
    private int[] msgX = new int[32];
    private boolean needsRedraw;
    private int netStatus;
    private boolean noticeChosen;
    private boolean nowLoaded;
    public int optionFlags;
    public int orientation;
    Sprite oyukiImage;
    private int pageIndex3;
    private int panelX;
    private int panelY;
    private boolean pathBlocked;
    private boolean pausePending;
    private boolean paused3;
    private boolean paused5;
    private String pendingText;
    private int phase;
    private int playerMoveSpeed;
    Sprite[] raikyakuImages;
    Random random;
    private int randomSalt;
    private int rankSlot;
    private boolean registerMode;
    private boolean registered;
    private int registrantCount;
    public static Painter renderer;
    private boolean retryRequested;
    Sprite rightArrowImage;
    private Sprite rightImage;
    Sprite saruImage;
    private int savedState;
    private float scale;
    private float scaleFactor;
    private Sprite screenSprite;
    private int screenState2;
    private int screenState3;
    private int scrollSpeed;
    Sprite serifuImage;
    private int settingCursor;
    private int[] settingIds;
    private int settingsItemCount;
    private boolean showBorder;
    private boolean sleepMarked;
    private boolean[] slotActive = new boolean[4];
    Sprite[] slotImages;
    Sprite slotMassImage;
    private boolean soundOn;
    SoundPlayer soundPlayer;
    private Sprite splashSprite;
    private int stageIndex;
    private long startTime;
    private String statusText3;
    private int stepCounter;
    SoundPlayer subMusic;
    private int subState;
    private SurfaceHolder surfaceHolder;
    Sprite taifuImage;
    private int[][] targetCounts;
    Sprite[] tileImages;
    private boolean timerDispatching;
    private long[] timerEnds = new long[3];
    Sprite titleImage;
    private final String[] titleMenuLabels;
    private int turn;
    private Sprite type21Image;
    private Sprite type22Image;
    private Sprite type23Image;
    private Sprite upImage;
    private boolean verticalLayout;
    private boolean videoWatched;
    Sprite waterNImage;
    Sprite waterSImage;
    private boolean wrapAround;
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
    public int zoomLevel;
    private int zoomPercent;
    private String[] titleMenuLabels1;
    private boolean hasSaveData;
    private final String[] titleItems = new String[6];
    private int[] boxX;
    private int[] boxY;
    private int[] boxW;
    private int[] boxH;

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
        titleCursor = 2;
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
        titleMenuLabels = new String[]{"はじめから", "つづきから", "ランキング", "遊び方", "設定", "アルテマ成金農園", "アルテマ成金農園2"};
        initHubTables();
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
            handleTitleInput(key);
            return;
        }
        // game states (101-)
    }

    // ---- hub (issue 3): soft keys, text helpers, hub offers, notice, modes 1/2 title ----

    /** Keeps the label of soft key slot 1 (left) or 2 (right) with that slot's box. */
    private void setTextBuffer(int slot, String text) {
        int index = findIndex(slot);
        if (index >= 0) {
            logBuffers[index] = new StringBuffer(text);
        }
    }

    /** Repaints the two soft keys (slots 1 and 2) with the labels updateText left them. */
    private void flushTopIcons() {
        for (int slot = 1; slot <= 2; slot++) {
            int index = findIndex(slot);
            if (index < 0) {
                continue;
            }
            drawColorRect(boxX[index], boxY[index], boxW[index], boxH[index], Color.rgb(0, 0, 0));
            if (boxEnabled[index]) {
                drawColorLabel(logBuffers[index].toString(), boxX[index] + 4, boxY[index] + 4, Color.rgb(255, 255, 255));
            }
        }
    }

    /** Sets a soft key label and repaints it at once. */
    private void updateTextImmediate(int slot, String text) {
        updateText(slot, text);
        flushTopIcons();
    }

    /** Text wrapped to the pixel width: a new line is started before the character that would pass it. */
    private String wrapText(String text, int width) {
        StringBuffer out = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append(c);
                lineWidth = 0;
                continue;
            }
            int w = painter.stringWidth(String.valueOf(c));
            if (lineWidth + w > width && lineWidth > 0) {
                out.append('\n');
                lineWidth = 0;
            }
            out.append(c);
            lineWidth += w;
        }
        return out.toString();
    }

    /** Timer 0 hides the ads, timers 1 and 2 let modes 1 and 2 be played; each runs until its end time. */
    private boolean isTimerActive(int timer) {
        return timerEnds[timer] > System.currentTimeMillis();
    }

    /** Remaining time of a timer as text, e.g. "3時間". */
    private String formatRemainingTime(int timer) {
        return getRemainingHours(timer) + "時間";
    }

    /**
     * The reward-video offer that scheduleEvent left: eventTitle asks in a yes/no box (keys 4/5
     * flip, 1 decides, 7 declines). On yes a video is requested; once one was watched to the end,
     * timer eventId runs eventHours hours more and eventText is shown.
     */
    private void runInputLoop() {
        boolean yes = true;
        videoWatched = false;
        while (true) {
            synchronized (GameLock.lock) {
                renderer.beginFrame();
                renderer.setFontSize(12);
                drawMessageBoxAt(eventTitle, 70, 212, yes);
                renderer.endFrame();
            }
            // Each press is taken once from keyPressedStates, as the game loop would take it.
            int key;
            while ((key = findMarkedIndex()) == -1) {
                sleepQuietly(15L);
            }
            keyPressedStates[key] = false;
            if (key == 4 || key == 5) {
                yes = !yes;
            } else if (key == 1) {
                break;
            } else if (key == 7) {
                yes = false;
                break;
            }
        }
        if (!yes) {
            return;
        }
        playRewardVideo();
        if (videoWatched) {
            long from = isTimerActive(eventId) ? timerEnds[eventId] : System.currentTimeMillis();
            timerEnds[eventId] = from + eventHours * 3600000L;
            statusText3 = eventText;
            hasRecord2 = true;
        }
    }

    /** A message box in the middle of the field. */
    private void showMessage(String text) {
        drawMessageBoxAt(text, 90, 200, true);
    }

    /** Puts the current screen back after a message: the next frame redraws it. */
    private void restoreScreen() {
        action = true;
    }

    /** Label of the clock row of the settings list (flag bit 0). */
    private String describeOption() {
        return (flags & 1) != 0 ? "する" : "しない";
    }

    /** Label of the sub-key row of the settings list (flag bit 1). */
    private String getToggleLabel() {
        return (flags & 2) != 0 ? "使用" : "不使用";
    }

    /** Reads a whole response body. */
    private byte[] readStream(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // Moves legacy hosts to https and adds the app's query parameters before downloading.
    // (16.fetchUrlBytes; the only added line is the Noen.serverRoot setting.)
    private byte[] fetchUrlBytes(String url) {
        String resolved = replaceAll(replaceAll(url, "http://android.publisher.example/", "https://publisher.example/sp/android/"), "http://publisher.example/", "https://publisher.example/");
        // "&android=on" is added only when the URL already has a query string.
        if (resolved.indexOf("?") >= 0) resolved += "&android=on";
        // nvl is appended only to URLs that have a query and do not already carry an nvl=
        // parameter, so it is never duplicated.
        String finalUrl = (resolved.indexOf("?") < 0 || resolved.indexOf("nvl=") >= 0) ? resolved : (resolved + "&nvl=" + buildLookupKey());
        // Setting: the scheme and host are replaced by Noen.serverRoot when it is set.
        if (Noen.serverRoot != null && Noen.serverRoot.length() > 0) finalUrl = finalUrl.replaceFirst("^https?://[^/]+", Noen.serverRoot);
        try {
            URL u = new URL(finalUrl);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] bytes = readStream(is);
            is.close();
            conn.disconnect();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mode 0's title part of handleInput (states 0, 1 and 13), following mode 2's title keys.
     * Title entries: 0 new game, 1 continue, 2 records, 3 how to play, 4 options, 5 and 6 the
     * sequels (modes 1 and 2, while their 24-hour timer runs; else the reward-video offer).
     */
    private void handleTitleInput(int key) {
        if (screenState3 == 13) {
            // Rows 0 own board speed, 1 CPU board speed, 2 farm speed, 3 CPU farm speed,
            // 4 music volume (saved at once), 5 left/right loop.
            if (key == 2) {
                settingCursor = settingCursor <= 0 ? 5 : settingCursor - 1;
            } else if (key == 3) {
                settingCursor = settingCursor >= 5 ? 0 : settingCursor + 1;
            } else if (key == 4 || key == 5) {
                int step = key == 4 ? -50 : 50;
                switch (settingCursor) {
                case 0:
                    cursorIndex5 = Math.max(50, Math.min(500, cursorIndex5 + step));
                    break;
                case 1:
                    bonusAmount = Math.max(50, Math.min(500, bonusAmount + step));
                    break;
                case 2:
                    cursorY = Math.max(100, Math.min(1000, cursorY + step));
                    break;
                case 3:
                    turn = Math.max(50, Math.min(500, turn + step));
                    break;
                case 4:
                    cursorSpeed = key == 4 ? (cursorSpeed <= 0 ? 10 : cursorSpeed - 1) : (cursorSpeed < 10 ? cursorSpeed + 1 : 0);
                    this.saveSettings(true);
                    break;
                case 5:
                    dirty6 ^= true;
                    break;
                }
            } else if (key == 1 || key == 7) {
                screenState3 = 0;
            }
            return;
        }
        if (screenState3 == 1) {
            // The record categories (one row of cropStock each); key 1 shows the chosen one (state 5).
            if (key == 2) {
                rankSlot = rankSlot > 0 ? rankSlot - 1 : cropStock.length - 1;
            } else if (key == 3) {
                rankSlot = rankSlot < cropStock.length - 1 ? rankSlot + 1 : 0;
            } else if (key == 1) {
                screenState3 = 5;
            } else if (key == 7) {
                screenState3 = 0;
            }
            return;
        }
        if (screenState3 != 0) {
            return;
        }
        if (key == 2) {
            titleCursor = titleCursor > 0 ? titleCursor - 1 : titleMenuLabels.length - 1;
        } else if (key == 3) {
            titleCursor = titleCursor < titleMenuLabels.length - 1 ? titleCursor + 1 : 0;
        } else if (key == 6) {
            // "時間延長": the offer to extend a running sequel timer.
            if (titleCursor == 5 || titleCursor == 6) {
                updateStage(true);
            }
        } else if (key == 7) {
            // "終了": the same quit confirm as BACK on the title.
            dialogOpen = true;
        } else if (key == 1) {
            switch (titleCursor) {
            case 0:
                // With a save present, the new game first asks to erase it (14/sub 3, on No).
                if (saveExists) {
                    showBorder = false;
                    subState = 3;
                    screenState3 = 14;
                    return;
                }
                this.initState();
                screenState3 = 101;
                break;
            case 1:
                if (saveExists) {
                    this.loadGame();
                    titleCursor = 0;
                }
                break;
            case 2:
                screenState3 = 1;
                break;
            case 3:
                screenState3 = 12;
                pageIndex3 = 1;
                break;
            case 4:
                screenState3 = 13;
                settingCursor = 0;
                break;
            case 5:
            case 6:
                updateStage(false);
                break;
            }
        }
    }

    /**
     * Mode 1's per-state key handler (called from handleKeyD). Only its title part is joined:
     * title (0), record categories (1) and options (13), as in mode 2's title keys.
     */
    private void handleInput2(int key) {
        if (screenState3 == 13) {
            // Rows 0 own board speed, 1 CPU board speed, 2 farm speed, 3 CPU farm speed,
            // 4 music volume (saved at once), 5 left/right loop, 6 animation.
            if (key == 2) {
                settingCursor = settingCursor <= 0 ? 6 : settingCursor - 1;
            } else if (key == 3) {
                settingCursor = settingCursor >= 6 ? 0 : settingCursor + 1;
            } else if (key == 4 || key == 5) {
                int step = key == 4 ? -50 : 50;
                switch (settingCursor) {
                case 0:
                    playerMoveSpeed = Math.max(50, Math.min(500, playerMoveSpeed + step));
                    break;
                case 1:
                    cpuMoveSpeed = Math.max(50, Math.min(500, cpuMoveSpeed + step));
                    break;
                case 2:
                    farmSpeed = Math.max(100, Math.min(1000, farmSpeed + step));
                    break;
                case 3:
                    cpuFarmSpeed = Math.max(50, Math.min(500, cpuFarmSpeed + step));
                    break;
                case 4:
                    cursorPos = key == 4 ? (cursorPos <= 0 ? 10 : cursorPos - 1) : (cursorPos < 10 ? cursorPos + 1 : 0);
                    this.saveSettings(true);
                    break;
                case 5:
                    wrapAround ^= true;
                    break;
                case 6:
                    animationEnabled ^= true;
                    break;
                }
            } else if (key == 1 || key == 7) {
                screenState3 = 0;
            }
            return;
        }
        if (screenState3 == 1) {
            // The record categories (one row of grid each), as mode 2's list.
            if (key == 2) {
                baseMode = baseMode > 0 ? baseMode - 1 : grid.length - 1;
            } else if (key == 3) {
                baseMode = baseMode < grid.length - 1 ? baseMode + 1 : 0;
            } else if (key == 1) {
                screenState3 = 5;
            } else if (key == 7) {
                screenState3 = 0;
            }
            return;
        }
        if (screenState3 == 0) {
            if (key == 2) {
                titleCursor = titleCursor > 0 ? titleCursor - 1 : titleMenuLabels1.length - 1;
            } else if (key == 3) {
                titleCursor = titleCursor < titleMenuLabels1.length - 1 ? titleCursor + 1 : 0;
            } else if (key == 6) {
                // "ｻｲﾄ"
                openUrl("http://publisher.example/");
            } else if (key == 7) {
                dialogOpen = true;
            } else if (key == 1) {
                switch (titleCursor) {
                case 0:
                    if (hasSaveData) {
                        showBorder = false;
                        subState = 3;
                        screenState3 = 14;
                        return;
                    }
                    this.resetLevel();
                    screenState3 = 101;
                    break;
                case 1:
                    // Continue: mode 1's game loader (record store "1") is in no slice yet.
                    break;
                case 2:
                    screenState3 = 1;
                    break;
                case 3:
                    screenState3 = 12;
                    pageIndex3 = 1;
                    break;
                case 4:
                    screenState3 = 13;
                    settingCursor = 0;
                    break;
                }
            }
            return;
        }
        // game states (101-)
    }

    /** The title menus of modes 1 and 2 (mode 0's is titleMenuLabels). */
    private void initHubTables() {
        titleMenuLabels1 = new String[]{"はじめから", "つづきから", "ランキング", "遊び方", "設定"};
        // mode 2's entries, as its title keys (25) name them
        titleItems[0] = "はじめから";
        titleItems[1] = "つづきから";
        titleItems[2] = "記録";
        titleItems[3] = "遊び方";
        titleItems[4] = "設定";
        titleItems[5] = "このアプリについて";
    }

    /**
     * The chosen mode starts from its start-up state (notice, loading, then its title); the next
     * frame draws the screen again through the new mode's renderer.
     */
    private void selectScene(int mode) {
        screenState3 = -2;
        action = true;
    }

    /** Mode 1's title: its title picture, its menu and the credit line. */
    private void drawCredits() {
        painter.drawSprite(titleImage, 0, 0);
        drawMenu(titleMenuLabels1, 65, 135, 110, titleCursor);
        drawCenteredOutlined("(c)Acme Works", 226, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Mode 2's title: its title picture, its menu and the credit line. */
    private void drawCreditsAlt() {
        painter.drawSprite(titleImage, 0, 0);
        drawMenu(titleItems, 65, 135, 110, titleCursor);
        drawCenteredOutlined("(c)Acme Works", 226, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /** Wrapped text in one colour, starting at (x, y). */
    private void drawTextWithColor(String text, int x, int y, int color, int width) {
        drawColorLabel(wrapText(text, width), x, y, color);
    }

    /** Wrapped text centred on the field at y; the last argument is the wrap width. */
    private void drawCenteredTextAt(String text, int y, int color, int width) {
        drawCenteredText(wrapText(text, width), y, color, Color.rgb(0, 0, 0));
    }

    /**
     * Mode 0's how-to-play pages (19, state 12), framed like mode 2's (drawHelpPage). Only the
     * last page's text is in the slices; the other pages' texts are not.
     */
    private void drawHelpPage0() {
        String text = "";
        clearScreen();
        clearFrame();
        drawBar(60, 20, Color.rgb(255, 255, 0), 0, -20);
        drawBar(180, 20, Color.rgb(255, 255, 0), 1, 20);
        drawCenteredText2("遊び方 " + pageIndex3 + "/19", 15);
        if (pageIndex3 == 19) {
            text = "■成金シリーズ\nAcmeゲームでは他にも成金シリーズも公開しています。\n\n興味のある方はｱｸｾｽキーでアクセスしてみてください。";
        }
        drawTextWithColor(text, 12, 36, Color.rgb(255, 255, 255), 216);
    }

    /** Mode 1's how-to-play pages (21, state 12); as drawHelpPage0. */
    private void drawHelpPage1() {
        String text = "";
        clearScreen();
        clearFrame();
        drawBar(60, 20, Color.rgb(255, 255, 0), 0, -20);
        drawBar(180, 20, Color.rgb(255, 255, 0), 1, 20);
        drawCenteredText2("遊び方 " + pageIndex3 + "/21", 15);
        if (pageIndex3 == 21) {
            text = "■成金シリーズ\nAcmeゲームでは他にも成金シリーズも公開しています。\n\n興味のある方はｱｸｾｽキーでアクセスしてみてください。";
        }
        drawTextWithColor(text, 12, 36, Color.rgb(255, 255, 255), 216);
    }

    /** Mode 2 leaves the app: the Activity finishes and the game loop ends. */
    private void finish() {
        stopLoop();
    }

    /** Mode 1 leaves the app: its game is saved, then the Activity finishes. */
    private void exitGame() {
        this.saveGame3();
        stopLoop();
    }

    /** Empties the list of touch choices (dialog buttons and rows) before a dialog registers its own. */
    private void clearChoices(boolean keep) {
        diagEntry = 0;
    }

    /** Slot of the touch choice with the given id, or -1. */
    private int findFrameIndex(int id) {
        for (int i = 0; i < diagEntry; i++) {
            if (itemKinds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Id of the touch choice at (x, y), or -1; loose also takes a few pixels around it. */
    private int findHitSlot(int x, int y, boolean loose) {
        int m = loose ? 4 : 0;
        for (int i = 0; i < diagEntry; i++) {
            if (msgX[i] - m <= x && x <= msgX[i] + cellStates3[i] + m
                    && highlights[i] - m <= y && y <= highlights[i] + dataArr[i] + m) {
                return itemKinds[i];
            }
        }
        return -1;
    }

    /**
     * A settings row as a touch choice: the box at (x, y, w, h) shows value, and its id is the
     * row index plus 7 (touch ids 7-15 run runMenuCommand(id - 7)).
     */
    private void addMessage(int x, int y, int w, int h, int index, String value) {
        msgX[diagEntry] = x;
        highlights[diagEntry] = y;
        itemTexts[diagEntry] = value;
        bodyArr[diagEntry] = null;
        cellStates3[diagEntry] = w;
        bonusTable[diagEntry] = painter.getFontHeight();
        dataArr[diagEntry] = h;
        itemKinds[diagEntry] = index + 7;
        diagEntry++;
        drawDiagEntry(index + 7, findHitSlot(cellStates[0], cellY[0], false) == index + 7);
    }

    private int getSelectedIndex() {
        // not yet joined
        return -1;
    }

    private void drawStripes(int p0, int p1, int p2, int p3, int p4, int p5) {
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

    private int saveSettings(boolean p0) {
        // not yet joined
        return 0;
    }

    private int initState() {
        // not yet joined
        return 0;
    }

    private void loadGame() {
        // not yet joined
    }

    private void resetLevel() {
        // not yet joined
    }

    private int saveGame3() {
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

    private void refreshHighlights() {
        // not yet joined
    }

    private void drawScreen() {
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

    private void advanceAnimation(int direction) {
        // not yet joined
    }

    private void updateCounters(int p0) {
        // not yet joined
    }

    private void advanceCursors(int i2) {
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

    private void renderDefault() {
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

    private void drawScreenDefault() {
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

    private void saveGame2() {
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

    private void handleKey3(int p0) {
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

    private void resetState2() {
        // not yet joined
    }

    private void saveConfig() {
        // not yet joined
    }

    private void enterSubState() {
        // not yet joined
    }

    private int redraw() {
        // not yet joined
        return 0;
    }

    private void reset(boolean p0) {
        // not yet joined
    }

    private void releaseSprites() {
        // not yet joined
    }

    private void restoreDefaults() {
        // not yet joined
    }

    private void setToggleFlag(boolean p0) {
        // not yet joined
    }

    private void addChoice(int x, int y, int type) {
        // not yet joined
    }

    private void fillWindow(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void drawWindowFrame(int p0, int p1, int p2, int p3, int p4) {
        // not yet joined
    }

    private void drawWindowText(String p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void drawNotice() {
        // not yet joined
    }

    private void drawTextBlock(String p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void addEntry(int p0, int p1, int p2, int p3, int p4, String p5, String p6) {
        // not yet joined
    }

    private void fillDarkRect(int p0, int p1, int p2, int p3) {
        // not yet joined
    }

    private void addLogEntry(int p0, int p1, int p2, boolean p3) {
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
        // Offset by 4 so that cursorY3 1 or 2 gives titleCursor 5 or 6, which the title block maps
        // back to timer 1 or 2 for isTimerActive.
        titleCursor = (cursorY3 + 4);
      }
      showTitle = true;
      break;

    case 0:
      showTitle = true;
      break;

    case 5:
      updateTextImmediate(1, registerMode ? "登録" : "表示");
      updateTextImmediate(2, "戻る");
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
      drawHelpPage0();
      break;

    case 13:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      showOptions();
      break;

    case 14:
      updateText(1, "");
      updateText(2, "戻る");
      flushTopIcons();
      switch (subState) {
      case 0:
        drawMessageBox(registerMode ? "ランキングに登録(通信)しますか？" : "ランキングを表示(通信)しますか？", 100, 212, showBorder);
        break;
      case 1:
        drawMessageBox("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)", 80, 220, showBorder);
        break;
      case 2:
        drawMessageBox("本当にタイトルに戻っても良いですか？", 100, 180, showBorder);
        break;
      case 3:
        drawMessageBox("セーブ中のデータ消えますが本当に良いですか？", 100, 180, showBorder);
        break;
      }
      break;

    default:
      renderDefault();
      break;
    }

    if (showTitle) {
      // Only titleCursor 5 and 6 offer the extend label, and only while that timer is active.
      if ((titleCursor == 5) || (titleCursor == 6)) {
        dirtyFlag = false;
        finished2 = true;
        if (isTimerActive(titleCursor - 4))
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
                if (msg != null) drawCenteredText2(msg,92);
                break;
            }
            case 12: {
                // The left label appears only on page 21. updateMenuB uses page 20 for the same
                // check.
                updateText(1, (pageIndex3==21?"ｱｸｾｽ":""));
                updateText(2, "戻る");
                flushTopIcons();
                drawHelpPage1();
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
                if (msg != null) drawCenteredText2(msg,92);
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
        return (screenState3 != 5)
                && (screenState3 != 7)
                && (screenState3 != 114)
                && (screenState3 != 120)
                && (screenState3 != 145)
                && (screenState3 != 146);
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
                resetState();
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
                        titleCursor = 0;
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
                    String[] strArr2 = {dialogTexts[flavorIndex + 1]};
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
                                drawFadeTransition();
                                playTransition(0);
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

    private void drawQuitMenu() {
        if (dirtyBanner) {
            // Box height is 26 per row plus 44 and is centred in 240 pixels. For 5 rows: 174 high
            // at y = 33.
            int boxHeight = settingsItemCount * 26 + 20 + 24;
            final int boxY = (240 - boxHeight) / 2;
            renderer.beginFrame();
            drawGradientBox(10, boxY, 220, boxHeight);
            clearFrame();
            int rowY = boxY + 14;
            for (int row = 0; row < settingsItemCount; row++) {
                drawSettingRow(row, rowY);
                rowY += 26;
            }
            rowY += 8;
            drawCenteredOutlined("※スリープは再起動後有効", rowY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            renderer.endFrame();
            return;
        }
        renderer.beginFrame();
        drawGradientBox(10, 80, 220, 80);
        drawCenteredOutlined("本当にアプリを終了しますか？", 80 + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        clearFrame();
        addButton(40, 120, 70, 26, 0);
        addButton(130, 120, 70, 26, 1);
        renderer.endFrame();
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
                  drawFadeTransition();
                  playTransition(0);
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
            resetState();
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

   /**
    * Shows the confirm dialog and blocks until it is answered. Without dirtyBanner it returns the
    * yes/no choice held in showBorder; with dirtyBanner it always returns false.
    */
   private boolean runDialogLoop() {
      if (Noen.overlayEnabled) {
         activity.setOverlay(true);
      }
      autoPlay2 = true;
      showBorder = true;
      handleKey = false;
      destroyed = false;
      refreshHighlights();
      String inputStr = new String(this.inputBuffer);
      this.inputText = inputStr;
      String bodyStr = new String(this.bodyBuffer);
      this.pendingText = bodyStr;
      if (dirtyBanner) {
         updateText(1, "OK");
      }
      else {
         updateText(1, "");
      }
      updateText(2, "");
      flushTopIcons();
      renderer.setMode(12);
      drawQuitMenu();
      // Waits for every touch to be released, so the press that opened the dialog is not read as
      // an answer.
      while (updateTouchCounter() != 0) {
         sleepQuietly(15L);
      }
      if (!dirtyBanner) {
         while ((updateTouchCounter() & 2) == 0) {
            // Bit 2 confirms, and bits 16 or 32 flip the choice. Waiting for release keeps one
            // press from flipping it repeatedly.
            if (
               (updateTouchCounter() & 16) != 0
               || (updateTouchCounter() & 32) != 0 
            ) {
               showBorder = !showBorder;
               drawQuitMenu();
               while (updateTouchCounter() != 0) {
                  sleepQuietly(15L);
               }
            }
            else {
               sleepQuietly(15L);
            }
         }
      }
      else {
         // Ends on handleKey, destroyed, checkCount or touch bit 64. handleKey and destroyed are
         // volatile, so writes from another thread are seen here.
         while (
            !handleKey
            && !destroyed
            && !checkCount 
            && (updateTouchCounter() & 64) == 0 
         ) {
            // Bit 524288 (1 << 19) toggles bit 0 of cellOffsetX and refreshes the label in
            // itemTexts[2].
            if ((updateTouchCounter() & 524288) != 0) {
               cellOffsetX ^= 1;
               String setting = getTerminalSetting();
               itemTexts[2] = setting;
               drawQuitMenu();
               while (updateTouchCounter() != 0) {
                  sleepQuietly(15L);
               }
            }
         }
         // Holds until bit 64 is released so the same press does not carry into the next screen.
         while ((updateTouchCounter() & 64) != 0) {
            sleepQuietly(15L);
         }
      }
      resetState2();
      clearFlags();
      phase = 3;
      if (!handleKey) {
         if (!destroyed) {
            hasSave = true;
            renderer.setMode(3);
            updateText(1, this.inputText);
            updateText(2, this.pendingText);
            flushTopIcons();
         }
      }
      autoPlay2 = false;
      saveConfig();
      if (dirtyBanner) {
         activity.setOverlay(false);
         saveConfig();
         if (handleKey) {
            enterSubState();
            return false;
         }
         if (destroyed) {
            savePauseState();
         }
         return false;
      }
      // The overlay stays on only when the dialog returns true.
      if (!showBorder) {
         activity.setOverlay(false);
      }
      saveConfig();
      return showBorder;
   }

    private void exitGame2() {
        this.showBorder = false;
        this.dirtyBanner = false;

        boolean flag1 = false;
        // Only states 0, 1 and -1 go through the dialog loop; if it returns false the exit is
        // abandoned.
        if(this.screenState3 == 0 || this.screenState3 == 1 || this.screenState3 == -1) {
            flag1 = true;
        }
        if(flag1 && !dialogOpen) {
            this.dirtyBanner = true;
        }
        if(flag1) {
            boolean flag2 = this.runDialogLoop();
            if(flag2) {
            } else {
                return;
            }
        }
        switch(this.screenState2) {
            case 2: // '\002'
                this.finish();
                break;

            case 1: // '\001'
                this.exitGame();
                break;

            default:
                this.updateTimerBLevel(false);
                this.painter.beginFrame();
                this.drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                int j = Color.rgb(255, 255, 255);
                this.drawCenteredText3("\u7d42\u4e86\u51e6\u7406\u4e2d...", 80, j);
                this.painter.endFrame();
                // Pauses 100 ms after presenting the progress frame and before the save starts.
                try {
                    Thread.sleep(100L);
                } catch(Exception _ex) {
                }
                this.saveGame2();
                this.painter.beginFrame();
                this.painter.setFontSize(12);
                // Always an even index from 0 to 18 when bufferIndex >= -5, e.g. bufferIndex 7
                // gives (12 % 10) * 2 = 4.
                this.flavorIndex = (this.bufferIndex + 5) % 10 * 2;
                this.updateText(1, "\uff71\uff78\uff7e\uff7d");
                this.updateText(2, "");
                this.flushTopIcons();
                drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                j = Color.rgb(255, 255, 255);
                drawCenteredText3("\u30A2\u30D7\u30EA\u3092\u7D42\u4E86\u3057\u307E\u3057\u305F", 80, j);
                drawCenteredText3("\u30DF\u30CB\u304A\u77E5\u3089\u305B", 120, j);
                showTextBox(this.dialogTexts[this.flavorIndex], 150, Color.rgb(255, 255, 255));

                this.painter.endFrame();
                // Set only on the default path, after the final frame has been presented.
                this.screenState3 = -4;
                this.redraw();
                break;
        }
    }

    private void updateStage(boolean needConfirm) {
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        // In confirm mode the rent dialog appears only while the area's timer is active. Nothing
        // else changes.
        if (needConfirm) {
            if (this.titleCursor == 5) {
                if (isTimerActive(1)) {
                    offerSequelTrial(1);
                }
            } else if (this.titleCursor == 6 && isTimerActive(2)) {
                offerSequelTrial(2);
            }
            return;
        }
        // Only areas 5 and 6 start a mode, and only when their timer is active. Otherwise the rent
        // dialog is shown and the method returns early. Any other area just clears texts and
        // icons.
        if (this.titleCursor != 5) {
            if (this.titleCursor == 6) {
                if (!isTimerActive(2)) {
                    offerSequelTrial(2);
                    return;
                }
                // screenState2 and cursorY3 are kept equal to the area's mode number (2 here, 1
                // for area 5).
                this.screenState2 = 2;
                this.cursorY3 = 2;
                selectScene(2);
                reset(true);
                this.stageIndex = 0;
                this.mapResource2 = 0;
                saveGame2();
                releaseSprites();
                resetGame();
                this.isLoadable = false;
                this.nowLoaded = true;
                updateMenuB();
            }
        } else {
            if (!isTimerActive(1)) {
                offerSequelTrial(1);
                return;
            }
            this.screenState2 = 1;
            this.cursorY3 = 1;
            selectScene(1);
            reset(true);
            this.levelId = 0;
            this.mapResource2 = 0;
            saveGame2();
            releaseSprites();
            restoreDefaults();
            this.isLoadable = false;
            this.nowLoaded = true;
            updateMenuA();
        }
        // Reached by every non-confirm call that does not return early, including areas other than
        // 5 and 6.
        this.isLoadable = false;
    }

    /**
     * An argument of 1 picks the first title and any other value picks the second. The 24 passed
     * to scheduleEvent matches the 24 written into both messages, so the two must change together.
     */
    private void offerSequelTrial(int i) {
        String title;
        if (i == 1) {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u5712";
        } else {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u57122";
        }
        scheduleEvent(i, 24,
                "\u5e83\u544a\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u8996\u8074\u3057\u3001\u4eca\u304b\u3089\n\u7d9a\u7de8\u306e"
                + title
                + "\u3092\n24\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u306b\u3057\u307e\u3059\u304b\uff1f\n\uff08\u30d7\u30ec\u30a4\u53ef\u80fd\u4e2d\u306e\u5834\u5408\u6642\u9593\u5ef6\u9577\uff09",
                "\u4eca\u304b\u3089" + title + "\u304c\n24\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u3067\u3059");
        // Cleared only after scheduleEvent returns, so the offer counts as open while it is being
        // set up.
        adOfferOpen = false;
    }

    private void offerAdReward(int app) {
        String title;
        // Only app 1 selects the first title; any other value selects the second.
        if (app == 1) {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u5712";
        } else {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u57122";
        }
        scheduleEvent(app, 24,
                "\u4eca\u5e83\u544a\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u8996\u8074\u3057\u3001\u6b21\u56de\u306e\n"
                + title
                + "\u306e\u8d77\u52d5\u6642\u304b\u3089\n24\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u306b\u3057\u307e\u3059\u304b\uff1f\n\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u518d\u751f\uff08\u5831\u916c\u7372\u5f97\uff09\u5f8c\u3001\n\u3053\u306e\u753b\u9762\u306b\u623b\u308b\u5fc5\u8981\u306f\u306a\u3044\u3067\u3059\uff09",
                "\u6b21\u56de\u306e" + title
                + "\n\u8d77\u52d5\u6642\u304b\u308924\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u3067\u3059");
        // The pending offer is cleared only after the dialog has been requested.
        adOfferPending = false;
    }

    private int getRemainingHours(int timer) {
        if (isTimerActive(timer)) {
            // One minute is added before the truncating division, e.g. 2h59m30s left (10770000 ms)
            // plus 60000 gives 10830000, which reports 3 hours. An inactive timer reports 0.
            return (int) ((timerEnds[timer] - System.currentTimeMillis() + 60000L) / 3600000L);
        }
        return 0;
    }

	// Requests a reward video and waits until it is loaded, shown or failed.
	private void playRewardVideo() {
		// Both result flags are cleared before the request is raised, so an earlier request's
		// outcome is never read.
		Noen activity = this.activity;
		activity.videoLoaded = false;
		activity.videoFailed = false;
		activity.videoRequested = true;
		renderer.beginFrame();
		renderer.setFontSize(12);
		showMessage("\u52d5\u753b\u53d6\u5f97\u4e2d\u2026");
		renderer.endFrame();
		boolean loaded;
		// Polls every 30 ms with no time limit, so this blocks until the activity sets videoLoaded
		// or videoFailed.
		while (true) {
			loaded = this.activity.videoLoaded;
			if (loaded || this.activity.videoFailed) {
				break;
			}
			sleepMs(30);
		}
		if (loaded && !this.activity.videoFailed) {
			renderer.beginFrame();
			showMessage("\u52d5\u753b\u6e96\u5099\u304c\u3067\u304d\u307e\u3057\u305f\n\u30bf\u30c3\u30c1\u3067\u52d5\u753b\u8996\u8074\u958b\u59cb");
			renderer.endFrame();
			// Waits while updateTouchCounter() is nonzero before the video starts.
			while (updateTouchCounter() != 0) {
				sleepMs(15);
			}
			// videoWatched is set before playback, and stays set even if playback later fails.
			videoWatched = true;
			this.activity.videoShowing = true;
			while (this.activity.videoShowing && !this.activity.videoFailed) {
				sleepMs(30);
			}
			return;
		}
		renderer.beginFrame();
		showMessage("\u52d5\u753b\u53d6\u5f97\u304c\u3067\u304d\u307e\u305b\u3093\n\u901a\u4fe1\u74b0\u5883\u7b49\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\n\u307e\u305f\u306f\u8868\u793a\u3067\u304d\u308b\u5e83\u544a\u304c\u3042\u308a\u307e\u305b\u3093");
		renderer.endFrame();
		// Only the failure path restores the screen.
		restoreScreen();
	}

	private void scheduleEvent(int eventId, int hours, String title, String text) {
		int actualHours;
		// In state -4 the soft buttons are cleared and the bonus extension is not applied.
		if (screenState3 != -4) {
			// A bonus event whose getRemainingHours is 3 or less has its duration extended by that
			// amount.
			if (isTimerActive(eventId) && getRemainingHours(eventId) <= 3) {
				actualHours = getRemainingHours(eventId) + hours;
			} else {
				actualHours = hours;
			}
		} else {
			updateText(1, "");
			updateText(2, "");
			flushTopIcons();
			actualHours = hours;
		}
		this.eventId = eventId;
		eventHours = actualHours;
		// Hour counts in the texts are rewritten to match; hours 2 with 3 bonus hours turns "2時間"
		// into "5時間".
		eventTitle = replaceAllText(title, hours + "時間", actualHours + "時間");
		eventText = replaceAllText(text, hours + "時間", actualHours + "時間");
		checkCount = true;
	}

    /**
     * keyCodesF maps a menu row to a command. Commands 0 to 2 toggle bits 0, 1 and 2 of flags, and
     * command 3 toggles bit 0 of cellOffsetX. Each toggle then refreshes the row label so it shows
     * the new state. Unknown commands do nothing.
     */
    private void runMenuCommand(int index) {
        int cmd = keyCodesF[index];
        switch (cmd) {
            case 0:
                flags ^= 1;
                helpIndex = 0;
                itemTexts[index] = describeOption();
                setToggleFlag((flags & 1) != 0);
                break;
            case 1:
                flags ^= 2;
                itemTexts[index] = getToggleLabel();
                break;
            case 2:
                flags ^= 4;
                itemTexts[index] = getSideName();
                break;
            case 3:
                cellOffsetX ^= 1;
                itemTexts[index] = getTerminalSetting();
                break;
            case 4:
                // exitRequested and handleKey are volatile, so another thread reading them sees
                // these writes.
                exitRequested = true;
                break;
            case 5:
                handleKey = true;
                break;
            case 6:
                scheduleEvent(0, 24, "\u5e83\u544a\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u8996\u8074\u3057\u3001\u4eca\u304b\u3089\n\u901a\u5e38\u5e83\u544a\u309224\u6642\u9593\u975e\u8868\u793a\u306b\u3057\u307e\u3059\u304b\uff1f\n\u975e\u8868\u793a\u4e2d\u306f\u5e83\u544a\u901a\u4fe1\u3082\u884c\u3044\u307e\u305b\u3093\u3002\n\uff08\u975e\u8868\u793a\u4e2d\u306e\u5834\u5408\u6642\u9593\u5ef6\u9577\uff09", "\u4eca\u304b\u308924\u6642\u9593\u5e83\u544a\u304c\n\u975e\u8868\u793a\u3068\u306a\u308a\u307e\u3059");
                break;
            case 7:
                openUrl("https://publisher.example/privacy.phtml?app=Noen");
                break;
        }
    }

    private void setEnabledFlag(int key, boolean enabled) {
        int idx = findIndex(key);
        // A negative index from findIndex leaves boxEnabled unchanged.
        if (idx >= 0) boxEnabled[idx] = enabled;
    }

    /**
     * Centres a box of width w + 16 on a 240-pixel-wide screen, using cx as the vertical position.
     * Each wrapped line adds 14 pixels to the height. For example, w = 200 with 2 lines gives a
     * box at x = 12 that is 216 wide and 60 high.
     */
    private void drawMessageBox(String msg, int cx, int w, boolean highlight) {
        int x = (240 - w) / 2;
        String wrapped = wrapText(msg, w);
        int lines = countChar(wrapped, '\n') + 1;
        drawYesNo(x - 8, cx - 8, w + 16, lines * 14 + 32, highlight);
        drawCenteredText(wrapText(msg, w), cx, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    /**
     * Same layout as drawMessageBox, but the box is drawn with drawYesNo.
     */
    private void drawMessageBoxAt(String msg, int y, int w, boolean highlight) {
        int x = (240 - w) / 2;
        String wrapped = wrapText(msg, w);
        int lines = countChar(wrapped, '\n') + 1;
        drawYesNo(x - 8, y - 8, w + 16, lines * 14 + 32, highlight);
        drawCenteredText(wrapText(msg, w), y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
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

    private int countChar(String text, char target) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    private String fetchText(String s) {
        // The parameter is appended only to URLs that already carry a query, so it joins the
        // existing query with '&'.
        if(s.indexOf("?") >= 0) {
            s = s + "&android=on";
        }
        byte[] buf = fetchUrlBytes(s);
        try {
            // The body is decoded as Shift_JIS with carriage returns removed. A null or
            // undecodable body falls into the catch and gives an empty string.
            return replaceAllText(new String(buf, 0, buf.length, "SJIS"), "\r", "");
        } catch(Exception exception) {
            return "";
        }
    }

	/**
	 * Centres the text on the 240-pixel screen width. Text wider than 240 gets a negative x.
	 */
	private void drawCenteredText(String s, int i, int j, int k) {
		//中央寄せテキスト表示用
		drawItemText( s , (240-maxLineWidth(s)) / 2, i, j, k );
	}

	/**
	 * Replaces every occurrence of naybg. Recursion runs only on the text after each match, so
	 * inserted text is never rescanned. Example: ("aXbXc", "X", "-") gives "a-b-c".
	 */
	private String replaceAll(String s, String naybg, String bwut) {
		int naysp = s.indexOf(naybg);
		if (naysp == -1)
			return s;
		StringBuffer aphldv = new StringBuffer();
		// 置換対象前までの文字列を連結
		aphldv.append(s.substring(0, naysp) + bwut);
		if (naybg.length() + naysp < s.length())
			// 置換対象後ろの文字列を再帰的に置換
			aphldv.append(replaceAll(s.substring(naysp + naybg.length(), s
					.length()), naybg, bwut));
		return aphldv.toString();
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

	// 区切り文字で分割する（末尾に区切り文字を足して空の項目も含める）
	private String[] split(char delimiter, String s) {
		for (int n = 0; n < 22; n++) {
			s = s + delimiter;
		}
		int count = 0;
		for (int pos = s.indexOf(delimiter); pos >= 0; pos = s.indexOf(delimiter, pos + 1)) {
			count++;
		}
		String[] parts = new String[count];
		int index = 0;
		int start = 0;
		int pos = s.indexOf(delimiter);
		while (pos >= 0) {
			parts[index] = s.substring(start, pos);
			start = pos + 1;
			pos = s.indexOf(delimiter, start);
			index++;
		}
		return parts;
	}

	// 先頭の数字部分を整数にする
	private int parseLeadingInt(String s) {
		if (s.length() == 0) {
			return 0;
		}
		int end;
		for (end = 0; end < s.length()
				&& ('0' <= s.charAt(end) && s.charAt(end) <= '9' || s.charAt(end) == '-' || s.charAt(end) == '+'); end++) {
		}
		if (end > 0) {
			return Integer.parseInt(s.substring(0, end));
		}
		return 0;
	}

	private void drawCenteredText2(String text, int y)
	{
		// Centres the text on the 240-pixel-wide screen.
		drawMultilineText(text, (240 - maxLineWidth(text)) / 2, y);
	}

    private void drawGetReward() {
        if (this.hasRecord2) {
            Log.i("MyTrace", "drawGetReward!");
            // The flag is cleared before drawing, so each reward is shown once. Drawing uses the
            // static renderer, not painter.
            this.hasRecord2 = false;
            this.actionTaken = true;
            renderer.beginFrame();
            renderer.setFontSize(12);
            this.drawCenteredText(this.statusText3);
            renderer.endFrame();
            // In state -4 the text is shown without waitForIdle.
            if (this.screenState3 != -4) {
                this.waitForIdle();
            }
        }
    }

	private void drawCenteredText(String text) {
		int lines = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') lines++;
		}
		// Centres a box of 28 px plus 16 px per newline inside the 240 px screen. With two
		// newlines, (240 - 60) / 2 = 90.
		drawMessageBox(text, (240 - (lines * 16 + 28)) / 2);
	}

	/**
	 * busy3 keeps the move and release handlers off cell 0 while waiting. The first loop waits
	 * until every touch is released, the second until a new touch starts. Without the first loop,
	 * a touch that is still held would end the wait at once.
	 */
	private void waitForIdle() {
		busy3 = true;
		while (updateTouchCounter() != 0 || slotActive[0]) {
			sleepQuietly(15L);
		}
		while (updateTouchCounter() == 0 && !slotActive[0]) {
			sleepQuietly(15L);
		}
		busy3 = false;
	}

	/** メッセージ枠の描画 */
	private void drawMessageBox(String text, int top) {
		int lines = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines++;
			}
		}
		// 12 pixels of padding on each side, matching the text offset below. Height is 16 per
		// newline plus 28, so a single line gives 28. The box is centred on a 240-pixel width: a
		// text 100 wide gives width 124 and left 58. Wider text gives a negative left.
		int width = maxLineWidth(text) + 24;
		int height = lines * 16 + 28;
		int left = (240 - width) / 2;
		fillWindow(left, top, width, height);
		drawWindowFrame(left, top, width, height, Color.rgb(255, 255, 0));
		drawWindowText(text, left + 12, top + 8, Color.rgb(255, 255, 255));
	}

	private String buildLookupKey(){
				// A null user code falls back to a fixed string. No replacement output is a later
				// input, so each character changes at most once: "a1" becomes "z4".
				String ret=Noen.userCode;
				ret=ret==null?        "62bw245v46":ret;
				ret=replaceAll(ret, "1","4");
				ret=replaceAll(ret, "3","0");
				ret=replaceAll(ret, "5","2");
				ret=replaceAll(ret, "7","8");
				ret=replaceAll(ret, "9","6");
				ret=replaceAll(ret, "a","z");
				ret=replaceAll(ret, "c","u");
				ret=replaceAll(ret, "e","f");
				ret=replaceAll(ret, "g","k");
				ret=replaceAll(ret, "j","b");
				ret=replaceAll(ret, "l","d");
				ret=replaceAll(ret, "o","r");
				ret=replaceAll(ret, "q","h");
				ret=replaceAll(ret, "t","i");
				ret=replaceAll(ret, "v","m");
				ret=replaceAll(ret, "w","n");
				return ret;
	}

    /**
     * Fetches up to twenty notice texts at most once per calendar month. Returns true when no
     * fetch is needed or the fetch succeeded. Returns false on a short reply or one that is not
     * "OK"; dayCount then keeps its old value, so the next call tries again.
     */
    private boolean fetchNotice(boolean interactive) {
        Calendar calendar = Calendar.getInstance();
        // year * 100 + month
        int current = (calendar.get(1) * 100) + calendar.get(2) + 1;
        // dayCount holds the month of the last good fetch in the same year*100+month form.
        if (current == this.dayCount && !this.animatingBoard) {
            return true;
        }
        // cursorIndex2 is the number the server sent in field 1, and zero means unset. While the
        // current month is below it, interactive calls skip the fetch.
        if (current < this.cursorIndex2 && this.cursorIndex2 != 0 && interactive && !this.animatingBoard) {
            return true;
        }
        // In interactive mode only, the screen is cleared and flushed before the blocking fetch,
        // and drawing resumes after it.
        if (interactive) {
            painter.setFontSize(12);
            drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            painter.flush();
        }
        String[] parts = split('|', fetchText("http://notice.example/common/getinfo.php?last=" + this.dayCount + "&app=Noen&type=2"));
        if (interactive) {
            painter.resume();
        }
        // Field 0 is the status, field 1 the number kept in cursorIndex2, and fields 2..21 fill
        // dialogTexts[0..19]. Any further fields are ignored.
        if (parts.length >= 22 && parts[0].equals("OK")) {
            for (int i = 0; i < 20; i++) {
                this.dialogTexts[i] = parts[i + 2];
            }
            // The month and the texts are saved together, so a restart does not fetch again in the
            // same month.
            this.dayCount = current;
            this.cursorIndex2 = parseLeadingInt(parts[1]);
            saveGame2();
            return true;
        }
        return false;
    }

    private void showNotice(int left, int top) {
        drawNotice();
        // drawNotice always runs. The mini notice box is added only from zoomLevel 3 up, with no
        // dialog open and the game not finished.
        if (this.finished2 || this.zoomLevel < 3 || this.dialogOpen) {
            return;
        }
        if (this.checkCount) {
            return;
        }
        if (!this.noticeChosen) {
            this.noticeChosen = true;
            // Picks an even index 0..18 from the size of bufferIndex mod 10, so it stays inside
            // the twenty texts; for example -13 gives 6. The choice holds while noticeChosen is
            // set.
            int rest = this.bufferIndex % 10;
            this.flavorIndex = (rest <= 0 ? -rest : rest) * 2;
            this.lastTime = System.currentTimeMillis();
        }
        int prevSize = renderer.getFontSize();
        renderer.setFontSize(12);
        String text = this.dialogTexts[this.flavorIndex];
        int lines = 0;
        for (int i2 = 0; i2 < text.length(); i2++) {
            if (text.charAt(i2) == '\n') {
                lines++;
            }
        }
        // The box is the widest line plus 24 wide and (lines+1)*(font size+2)+32 high; two lines
        // at a painter font size of 12 give 2*14+32 = 60.
        int width2 = maxLineWidth(text) + 24;
        int height2 = ((lines + 1) * (this.painter.getFontSize() + 2)) + 32;
        drawColorRect(left, top, width2, height2, Color.argb(176, 0, 0, 0));
        this.cursorX5 = left;
        this.cursorY8 = top;
        this.cursorWidth = width2;
        this.cursorHeight = height2;
        drawTextBlock("ミニお知らせ", left + 8, top + 6, Color.rgb(255, 255, 0));
        drawTextBlock(this.dialogTexts[this.flavorIndex], left + 12, top + 24, Color.rgb(255, 255, 255));
        renderer.setFontSize(prevSize);
        this.dirtyFlag = true;
    }

    private void openUrl(String url) {
        // An empty URL does nothing.
        if (url.length() <= 0) {
            return;
        }
        // The host prefix is rewritten first, so the bare-root check below sees the rewritten
        // form. Either scheme of that root is then replaced with the https root.
        url = replaceAll(url, "//pt.vendor.example/", "//android.vendor.example/app/");
        if (url.equals("http://android.vendor.example/") || url.equals("https://android.vendor.example/")) {
            url = "https://vendor.example/";
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private boolean updateText(int slot, String text) {
        boolean changed = false;
        // Null text and unknown slots leave everything untouched and report no change.
        if (text == null) {
            return false;
        }
        int index = findIndex(slot);
        if (index < 0) {
            return false;
        }
        if (!text.equals("")) {
            // The buffer is read only when the slot is enabled, because of the short-circuit. The
            // buffer is rewritten even when the text is unchanged.
            if (!boxEnabled[index] || !text.equals(logBuffers[index].toString())) {
                changed = true;
            }
            setEnabledFlag(slot, true);
            setTextBuffer(slot, text);
        } else {
            // Clearing reports a change only if the slot was visible.
            changed = boxEnabled[index];
            setEnabledFlag(slot, false);
        }
        return changed;
    }

    private void drawSettingRow(int index, int y) {
        // This default is kept for ids 4 and 5, which set no value. Unknown ids show blanks.
        String value = "\u8abf\u6574\u3059\u308b";
        String label;
        switch (settingIds[index]) {
            case 0:
                value = describeOption();
                label = "\u6642\u8a08\u8868\u793a";
                break;
            case 1:
                value = getToggleLabel();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f7f\u7528";
                break;
            case 2:
                value = getSideName();
                label = "\u30b5\u30d6\u30ad\u30fc\u4f4d\u7f6e";
                break;
            case 3:
                label = "\u753b\u9762\u30b9\u30ea\u30fc\u30d7" + (sleepMarked ? "(#)" : "");
                value = getTerminalSetting();
                break;
            case 4:
                label = "\u753b\u9762\u4f4d\u7f6e";
                break;
            case 5:
                label = "\u30bf\u30c3\u30c1\u4f4d\u7f6e";
                break;
            case 6:
                // The label depends on whether more than 20 remaining hours are left on timer 0.
                label = getRemainingHours(0) <= 20 ? "\u5e83\u544a\u975e\u8868\u793a" : "\u5e83\u544a\u975e\u8868\u793a\u4e2d";
                value = isTimerActive(0) ? "\u5f8c" + formatRemainingTime(0) : "\u3059\u308b";
                break;
            case 7:
                label = "\uff8c\uff9f\uff97\uff72\uff8a\uff9e\uff7c\uff70\uff8e\uff9f\uff98\uff7c\uff70";
                value = "\u78ba\u8a8d\u3059\u308b";
                break;
            default:
                label = "";
                value = "";
                break;
        }
        drawOutlinedText(label, 28, y + 6, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        addMessage(128, y, 80, 22, index, value);
    }

	private int findIndex(int i) {
		for (int n = 0; n < itemCount2; n++) {
			if (idTable[n] == i) return n;
		}
		// Only the first itemCount2 ids are searched.
		return -1;
	}

    // Draws the current page of the "how to play" screen.
    private void drawHelpPage() {
        // The body starts empty, so a pageIndex3 outside 1..20 falls through to default and shows
        // only the header and bars.
        String text = "";
        clearScreen();
        clearFrame();
        drawBar(60, 20, Color.rgb(255, 255, 0), 0, -20);
        drawBar(180, 20, Color.rgb(255, 255, 0), 1, 20);
        // The "/20" total is fixed text, so adding or removing a case below means changing this
        // total too.
        drawCenteredText2("遊び方 " + pageIndex3 + "/20", 15);
        switch (pageIndex3) {
            case 1:
                // Plain assignment here, unlike the appends in later cases, is harmless only
                // because text is still empty at this point.
                text = "" + "アルテマ成金農園2はすごろくと農作物を作成する農園作成シミュレーションが合体したゲームです。\n\n" + "あなたと3人のライバル(CPU)の計4人でゲームを進めます。\n\n";
                text = text + "従来のアルテマ成金農園より、農作物の追加・変更や、新たに農園の知名度や手入れ度の要素追加、アイテムの追加などが行われています。";
                break;
            case 2:
                text = (("" + "■ゲームの目的\n") + "あなたはハント(あなたの名前)となり、持ち金を表す資産と、農園の価値を表す農価、") + "それと持っている種の価値を表す種価の合計である総資産を多くしていくのが目的です。\n\n";
                text = text + "■ゲームの流れ\n";
                text = text + "まず、すごろくを行い、次に農園作成を行います。すごろくと農園1回ずつで1ヶ月とします。\n\n";
                break;
            case 3:
                text = (text + "■残る成績\n") + "●総資産\n";
                text = text + "15年経過時の総資産が成績として残ります。15年経過後もゲームを継続することは可能です。\n\n";
                text = (text + "●期間\n") + "特定条件を達成するまでの期間が成績として残ります。条件の確認は、農園時にメニューの保存関係等 → 記録リストで可能です。\n\n";
                break;
            case 4:
                text = (text + "■すごろくについて\n") + "●すごろくの流れ\n";
                text = text + "まず、あなたからスロットを止めて、出た目だけマスを進みます。そして、止まったマスに応じたイベントを行います。あなたの次はCPUが続きます。\n\n";
                text = (text + "●イベントについて\n") + "お金がもらえたり、失ったり、あるいは農園で必要となる体力を増やしてもらえたり、農園の知名度を上げてもらえたりすることがあります。\n\n";
                break;
            case 5:
                text = (text + "●スロットのモードについて\n") + "スロットのモードは、スタート地点を通過するたびに目押しモードと、ランダムモードが切り替わります。\n\n";
                text = (text + "★目押しモード\n") + "目押しがしやすいモードです。目押しが苦手な人は、数字キーで任意の数字で止めることも可能です。\n\n";
                text = (text + "★ランダムモード\n") + "ほぼ目押しは出来ません。\n\n";
                break;
            case 6:
                text = (text + "●周回ボーナスについて\n") + "スタート地点を通過すると、周回ボーナスがもらえます。ただし、右下のコーンを通過していることが条件です。\n\n";
                text = (text + "●全体表示について\n") + "左ソフトキーを押すと、全体の縮小図が表示され、それぞれのマスまで何マス移動が必要かが数字で表示されます。\n\n";
                break;
            case 7:
                text = (text + "■農園について\n") + "●農園の概要\n";
                text = text + "農園では、農作業が可能です。\n\n";
                text = (text + "●農園での流れ\n") + "まず農作物に水をやり、次に木や茎の成長、そして農作物の実がなります。その後、あなたが好きな作業を行い、ターン終了処理(体を鍛える)を行います。\n\nターン終了処理を行うと、なった実を収穫し、その収穫額が資金として手に入れられます。\n\n";
                break;
            case 8:
                text = (text + "●手入れ度について\n") + "各土地には手入れ度のパラメーターがあり、手入れ度が高いほど、収穫額がより高くなります。また、後述の害虫や害獣も発生しにくくなります。\n\n";
                text = (text + "●農園の人気について\n") + "農園には知名度のパラメータがあり、農園の人気が高いほど、ターン開始時により多くの人が訪れて、より多くの収入が得られます。\n\n";
                break;
            case 9:
                text = (text + "●体力について\n") + "農園で作業するには体力が必要となります。体力は農園での作業終了時に、残った体力に応じて自動で体を鍛えることにより増える他、プロテインを飲んだり個別に増やすことも可能です。\n\n";
                text = (text + "●天災・害虫・害獣について\n") + "時々農園の任意の地方に天災が発生します。天災が発生すると、収穫額が大きく減ります。また、任意の土地に害虫・害獣が発生することもあり、この場合も収穫額、特に害獣の場合に大きく減ります。\n";
                break;
            case 10:
                text = (text + "●アイテムについて\n") + "アイテムを購入すると、いろいろ有利になります。自分の戦略に応じて、効果的にアイテムを購入してください。\n\n";
                break;
            case 11:
                text = (text + "●メニューについて\n") + "農園では右ソフトキーでできることの一覧メニューが表示されます。\n\n";
                text = (text + "メニューより、土地や種を買ったり、種を蒔いたりなど各種作業が可能です。\n\n") + "決定キーを押した場合は、その土地においてもっともしたいと思われる作業を自動で表示します。\n\n";
                break;
            case 12:
                text = (text + "■農園の補足\n") + "●独占について\n";
                text = text + "同じ地方の土地を全て独占すると、収穫額が1.5倍に増えます。\n\n";
                text = (text + "●合併について\n") + "同じ地方の土地で上下または左右に同じ品種の農作物をレベル5まで育てると、合併することがあります。\n\n";
                break;
            case 13:
                text = (text + "●収穫時季について\n") + "農作物はそれぞれ収穫できる季節(月)が決まっています。ただし、レベルを上げると収穫できる月が増えます。\n\n";
                text = (text + "●新種について\n") + "特定の異なる農作物同士を隣接させて育てると、交配し新種の農作物の種ができることがあります。\n\n";
                text = (text + "新種の例)\n  みかん ＋ メロン ＝ みかメロン\n\n");
                break;
            case 14:
                text = (text + "●ライバルの破産と自動モード\n") + "ライバルが全員破産すると、すごろくはなくなります。そして、自動モードをメニューの保存関係等から選択できるようになります。\n\n";
                text = text + "自動モードは、LVアップと手入れを可能な限り行い、それ以外は何もせずに月日を流れさせるモードです。\n\n";
                text = text + "自動モードを選択しても、途中で通常モードに戻すことが出来ます。\n\n";
                break;
            case 15:
                text = (text + "●新種アドバイス\n") + "新種は、2種類の農作物から以外に、3種類の農作物からも出来ることがあります。\n\n";
                text = text + "例) ねぎ ＋ 大根 ＋ 白菜 ＝ なべ菜\n\n";
                // The full-width spaces on this line and the next keep ■□ under the first ■■, so
                // the two lines form the 2x2 block; changing the spacing breaks the picture.
                text = (text + "その場合、3種類の農作物は1直線上ではなく2x2のマス内で育てる必要があります。\n\n") + "　○ ■■  × ■■■\n";
                text = text + "　　 ■□\n";
                break;
            case 16:
                text = (text + "●種の個数について\n") + "種は資産価値が高いですが、999個までしかもてない為、なるべく多くの種類の種を999個にする方が、最終的により多くの資産が得られます。\n\n";
                text = (text + "●供給過多について\n") + "同じ農作物を大量に作ると、供給過多になり値崩れするので、注意してください。\n\n";
                break;
            case 17:
                // Page 17 always shows the hint about holding the up key; the list of crossings is
                // appended only once isFinished is true.
                text = "■新種ネタバレ\n" + "新種ネタバレを表示させるにはこの画面で上キーをしばらく押し続けてください。\n\n";
                if (isFinished) {
                    text = (text + "・トマトとアグレッティ\n") + "・ねぎと大根と白菜\n";
                    text = (text + "・みかんとメロン\n") + "・イチゴとパイナップル\n";
                    text = (text + "・トマトとグレープフルーツ\n") + "・松茸とドリアン\n";
                    text = (text + "・とうもろこしとパパイヤ\n") + "・白菜とみかん\n";
                    text = (text + "・かぼちゃとキウイ\n");
                }
                break;
            // Pages 18 and 19 carry nothing but spoilers, so while isFinished is false they show
            // an empty body under the header.
            case 18:
                if (isFinished) {
                    text = (text + "・アロエとラフランス\n") + "・ピーマンとスイートコーン\n";
                    // A long combination continues on the next line with a leading full-width
                    // space, so the wrapped name lines up under the entry above it.
                    text = (text + "・パイナップルとマンゴーと\n") + "　パパイヤ\n";
                    text = (text + "・なべ菜と松茸\n") + "・かぼちゃとベジオレンジ\n";
                    text = (text + "・メロンとドリアンと\n") + "　ラフアロエ\n";
                    text = (text + "・ピーマンとグレープフルーツと\n") + "　赤アグレッティ\n";
                    text = (text + "・アロエとグレープトマトと\n") + "　赤アグレッティ\n";
                }
                break;
            case 19:
                if (isFinished) {
                    text = ((text + "・イチゴップルとデカウイと\n") + "　スーパースメル\n") + "・みかメロンとスイートピーマンと\n";
                    text = (text + "　ラフアロエ\n") + "・アグリーキングとヘルシーキングと\n";
                    text = text + "　スイートキング\n";
                }
                break;
            case 20:
                text = (text + "■成金シリーズ\n") + "Acmeゲームでは他にも成金シリーズも公開しています。\n\n" + "興味のある方はｱｸｾｽキーでアクセスしてみてください。";
                break;
            default:
                break;
        }
        // The body text is drawn in white; pages 18 and 19 arrive here empty unless isFinished is
        // set.
        drawTextWithColor(text, 12, 36, Color.rgb(255, 255, 255), 216);
    }

    private void drawOptionsMenu() {
        clearScreen();
        drawTitleBar("\u30aa\u30d7\u30b7\u30e7\u30f3", 15);
        // Speeds are stored at ten times the value shown, so a stored 400 displays as 40.
        drawOptionRow("\u81ea\u5206\u3059\u3054\u308d\u304f\u79fb\u52d5\u901f\u5ea6", padLeft(playerMoveSpeed / 10, 4),
                "\u81ea\u5206\u304c\u3059\u3054\u308d\u304f\u79fb\u52d5\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u5c0f\u3055\u3044\u65b9\u304c\u65e9\u304f\u306a\u308a\u307e\u3059\u3002\u521d\u671f\u5024\u306f40\u3067\u3059\u3002",
                0);
        drawOptionRow("CPU\u3059\u3054\u308d\u304f\u901f\u5ea6", padLeft(cpuMoveSpeed / 10, 4),
                "CPU\u304c\u3059\u3054\u308d\u304f\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3057\u305f\u308a\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f20\u3067\u3059\u3002",
                1);
        drawOptionRow("\u8fb2\u5712\u901f\u5ea6", padLeft(farmSpeed / 10, 4),
                "\u8fb2\u5712\u3067\u82bd\u304c\u306a\u3063\u305f\u308a\u3001\u53ce\u7a6b\u3092\u884c\u3063\u305f\u308a\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3057\u305f\u308a\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f60\u3067\u3059\u3002",
                2);
        drawOptionRow("CPU\u8fb2\u5712\u901f\u5ea6", padLeft(cpuFarmSpeed / 10, 4),
                "CPU\u304c\u8fb2\u5712\u3067\u4f5c\u696d\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3057\u305f\u308a\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f30\u3067\u3059\u3002",
                3);
        drawOptionRow("\u97f3\u697d", padLeft(cursorPos, 4),
                "\u97f3\u697d\u3092\u9cf4\u3089\u3059\u304b\u3068\u3001\u9cf4\u3089\u3059\u5834\u5408\u306e\u97f3\u91cf\u306e\u8a2d\u5b9a\u3067\u3059\u3002",
                4);
        drawOptionRow("\u5de6\u53f3\u30eb\u30fc\u30d7", wrapAround ? "  \u5165" : "  \u5207",
                "\u8fb2\u5712\u3067\u9078\u629e\u4f4d\u7f6e\u3092\u79fb\u52d5\u3059\u308b\u3068\u304d\u3001\u5de6\u53f3\u306e\u7aef\u304b\u3089\u53cd\u5bfe\u306e\u7aef\u3078\u30eb\u30fc\u30d7\u3057\u3066\u79fb\u52d5\u3059\u308b\u304b\u306e\u8a2d\u5b9a\u3067\u3059\u3002",
                5);
        drawOptionRow("\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3", animationEnabled ? "  \u5165" : "  \u5207",
                "\u30e1\u30cb\u30e5\u30fc\u3092\u8868\u793a\u3059\u308b\u3068\u304d\u306b\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3\u3092\u884c\u3046\u304b\u306e\u8a2d\u5b9a\u3067\u3059\u3002",
                6);
    }

	private void drawOptions() {
		clearScreen();
		drawTitleBar("オプション", 15);
		// Stored values are shown divided by 10, so a stored 400 is displayed as 40.
		drawMenuRow(
				"自分すごろく移動速度", padLeft(this.boardMoveSpeed / 10, 4),
				"自分がすごろく移動をするときの速度設定です。小さい方が早くなります。初期値は40です。",
				0);
		drawMenuRow("CPUすごろく速度", padLeft(scrollSpeed / 10, 4),
				"CPUがすごろくをするときの速度設定です。ここでの設定以外に、キーにより一時的に早くしたりスキップすることも可能です。初期値は20です。",
				1);
		drawMenuRow("農園速度", padLeft(this.autoWaitTime / 10, 4),
				"農園で芽がなったり、収穫を行ったりするときの速度設定です。ここでの設定以外に、キーにより一時的に早くしたりスキップすることも可能です。初期値は60です。",
				2);
		drawMenuRow("CPU農園速度", padLeft(this.messageSpeed / 10, 4),
				"CPUが農園で作業をするときの速度設定です。ここでの設定以外に、キーにより一時的に早くしたりスキップすることも可能です。初期値は30です。",
				3);
		drawMenuRow("音楽", padLeft(moneyTotal, 4),
				"音楽を鳴らすかと、鳴らす場合の音量の設定です。", 4);
		drawMenuRow("英数字の太字表示", this.effectsEnabled ? "  入" : "  切",
				"ゲーム中の特定の表示で、英数字を太字にするかの設定です。元から英数字が太字になっている機種では、切がお勧めです。",
				5);
	}

	/** オプション画面の配置 */
	private void showOptions() {
		clearScreen();
		// タイトル
		drawCenteredText("\u30aa\u30d7\u30b7\u30e7\u30f3", 15, Color.rgb(204,255,204),Color.rgb(0,0,0)); // "オプション"

		// 移動速度
		drawMenuRow(
				"\u81ea\u5206\u3059\u3054\u308d\u304f\u79fb\u52d5\u901f\u5ea6",// "自分すごろく移動速度",
				padLeft(cursorIndex5 / 10, 4),
				"\u81ea\u5206\u304c\u3059\u3054\u308d\u304f\u79fb\u52d5\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u5c0f\u3055\u3044\u65b9\u304c\u65e9\u304f\u306a\u308a\u307e\u3059\u3002\u521d\u671f\u5024\u306f40\u3067\u3059\u3002",
				0);

		// CPU速度
		drawMenuRow(
				"CPU\u3059\u3054\u308d\u304f\u901f\u5ea6",// "CPUすごろく速度",
				padLeft(bonusAmount / 10, 4),
				"CPU\u304c\u3059\u3054\u308d\u304f\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f20\u3067\u3059\u3002",
				1);

		drawMenuRow("\u8fb2\u5712\u901f\u5ea6",//"農園速度",
			padLeft(cursorY / 10, 4),
				"\u8fb2\u5712\u3067\u82bd\u304c\u306a\u3063\u305f\u308a\u3001\u53ce\u7a6b\u3092\u884c\u3063\u305f\u308a\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f60\u3067\u3059\u3002",//"農園で芽がなったり、収穫を行ったりするときの速度設定です。.."
				2);

		drawMenuRow(
				"CPU\u8fb2\u5712\u901f\u5ea6",// "CPU農園速度",
				padLeft(turn / 10, 4),
				"CPU\u304c\u8fb2\u5712\u3067\u4f5c\u696d\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f30\u3067\u3059\u3002",//"CPUが農園で作業をするときの速度設定です。こ..."
				3);

		drawMenuRow(
				"\u97f3\u697d",// "音楽",
				padLeft(cursorSpeed, 4),
				"\u97f3\u697d\u3092\u9cf4\u3089\u3059\u304b\u3068\u3001\u9cf4\u3089\u3059\u5834\u5408\u306e\u97f3\u91cf\u306e\u8a2d\u5b9a\u3067\u3059\u3002",// "音楽を鳴らすかと..."
				4);

		// ループ設定
		drawMenuRow(
				"\u5de6\u53f3\u30eb\u30fc\u30d7",// "左右ループ",
				dirty6 ? "  \u5165" : "  \u5207",
				"\u8fb2\u5712\u3067\u9078\u629e\u4f4d\u7f6e\u3092\u79fb\u52d5\u3059\u308b\u3068\u304d\u3001\u5de6\u53f3\u306e\u7aef\u304b\u3089\u53cd\u5bfe\u306e\u7aef\u3078\u30eb\u30fc\u30d7\u3057\u3066\u79fb\u52d5\u3059\u308b\u304b\u306e\u8a2d\u5b9a\u3067\u3059\u3002",// "農園で選択位置を移動する..."
				5);

	}

	private void drawMenuRow(String label, String value, String help, int row) {
		// Rows are 18 pixels apart starting at y = 36. The arrow sits 6 pixels lower, so row 2
		// puts text at 72 and the arrow at 78.
		int offset = row * 18;
		int y = offset + 36;
		drawItemText(label, 48, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(value, 185, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		if (row == 0) {
			clearFrame();
		}
		addEntry(36, y, 180, 16, row, label, value);
		if (settingCursor == row) {
			offset += 42;
			drawCursorArrow(24, offset, Color.rgb(255, 255, 0), 1);
			drawCenteredTextAt(help, 160, Color.rgb(255, 255, 255), 200);
		}
	}

  private void drawOptionRow(String label, String value, String help, int row)
  {
    // Rows are 16 px apart, starting at y = 36. The arrow sits 6 px lower, at row * 16 + 42.
    int offset = row * 16;
    int y = offset + 36;
    drawOutlinedText(label, 48, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    drawOutlinedText(value, 185, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    // Touch areas are reset on row 0, so rows must be drawn starting from 0 on each frame.
    if (row == 0)
    {
      clearFrame();
    }
    addEntry(36, y, 180, 16, row, label, value);
    if (settingCursor == row)
    {
      offset += 42;
      drawCursorArrow(24, offset, Color.rgb(255, 255, 0), 1);
      drawCenteredTextAt(help, 160, Color.rgb(255, 255, 255), 200);
    }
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

    private String getSideName()                 // 上側 / 下側取得
    {
        return (flags & 4) != 0 ? "下側" : "上側";
    }

	private void clearScreen() {
		drawImage(0, 0, 240, 240);
	}

    private void drawImage(int x, int y, int w, int h) {
        // Copies the region to the same position it occupies in activeUnit.
        painter.drawRegion(activeUnit, x, y, x, y, w, h);
    }

	private void drawSeedText(String text, int x, int y, int color) {
		painter.setColor(color);
		int width = maxLineWidth(text);
		painter.fillRect(x,y, width,  painter.getFontHeight());
	}

    private void clearFrame() {
        this.clearChoices(false);
    }

    private void drawGradientBox(int x, int y, int width, int height) {
        // The black fill is left showing in the last column and last row, because the gradient
        // lines cover only width - 1 by height - 1.
        drawColorRect(x, y, width, height, Color.rgb(0, 0, 0));
        int innerWidth = width - 1;
        int rows = height - 1;
        for (int row = 0; row < rows; row++) {
            // The shade fades from 64 on the top row to 3200 / 85 = 37 on row height - 2. A height
            // of exactly 2 divides by zero here. A height of 1 or less skips the loop.
            int shade = 3200 / (row * 35 / (height - 2) + 50);
            drawColorRect(x, y + row, innerWidth, 1, Color.rgb(shade, shade, shade));
        }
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

    private void drawItemText(String text, int x, int y, int color, int shadowColor)
    {
        // The shadow is drawn first, one pixel down-right, so the main colour ends up on top.
        drawColorLabel(text, x + 1, y + 1, shadowColor);
        drawColorLabel(text, x, y, color);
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

    private void drawTitleBar(String label, int y) {
        drawCenteredText(label,y, Color.rgb(170, 255, 170), Color.rgb(0, 0, 0));

        clearFrame();
        // The two bars sit 5 px below the label, at x 60 and 180, one on each side.
        drawBar(60, y +5, Color.rgb(255, 255, 0), 0, -30);
        drawBar(180, y +5, Color.rgb(255, 255, 0), 1, 30);
    }

    /**
     * Draws a dark box sized to the text and centred on the 240-pixel width, and turns dragging
     * on. The end label goes on soft key 2 only when not sleeping.
     */
    private void showTextBox(String string, int mx, int my) {
        dragActive = true;
        if (!isSleeping) {
            updateText(2, "\u7d42\u4e86");
            flushTopIcons();
        }
        // Lines are counted as newlines plus one, so text without a newline still gets one line of
        // height.
        int count = 0;
        for (int t = 0; t < string.length(); t++) {
            if (string.charAt(t) == '\n') {
                count++;
            }
        }
        // Half the spare width, minus 12 for padding. For a widest line of 150, x is (240 - 150) /
        // 2 - 12 = 33 and the width is 240 - 66 = 174. An odd remainder is truncated by integer
        // division.
        cursorX5 = (240 - maxLineWidth(string)) / 2 - 12;
        cursorY8 = 142;
        cursorWidth = 240 - cursorX5 * 2;
        // Each line takes the line height plus 2, then 14 is added for padding. Three lines at
        // height 16 give 3 * 18 + 14 = 68.
        cursorHeight = (count + 1) * (painter.getFontHeight() + 2) + 14;
        fillDarkRect(cursorX5, cursorY8, cursorWidth, cursorHeight);
        // Text starts at y 150, 8 below the box top at 142.
        drawCenteredText3(string, 150, Color.rgb(255, 255, 255));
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

   /**
    * Any non-zero cellOffsetX selects the second label; runDialogLoop toggles bit 0.
    */
   private String getTerminalSetting() {
      if (cellOffsetX == 0) {
         return "\u7aef\u672b\u8a2d\u5b9a";
      }
      return "\u3057\u306a\u3044";
   }

	private void clearFlags() {
		for (int cactn = 1; cactn < 28; cactn++)
			keyPressedStates[cactn] = keyRepeatStates[cactn] = false;
	}

	   private void drawBar(int x, int y, int w, int h, int c) {
		  this.addArrowEntry(x,y,w,h,c,0);
	   }

	private void drawRectColor(int x, int y, int width, int height, int color) {
		painter.setColor(color);
		painter.drawRect(x, y, width, height);
	}

    private void savePauseState()
    {
        // savedState must be taken before screenState3 is overwritten, or the screen to return to
        // is lost.
        savedState = screenState3;
        screenState3 = -10341;
        pausePending = true;
    }

    private void addButton(int x, int y, int w, int h, int idx) {
        String str = idx == 0 ? "はい" : "いいえ";
        this.msgX[this.diagEntry] = x + 2;
        this.highlights[this.diagEntry] = y + 2;
        this.itemTexts[this.diagEntry] = str;
        this.bodyArr[this.diagEntry] = null;
        this.cellStates3[this.diagEntry] = w - 4;
        this.bonusTable[this.diagEntry] = renderer.getFontHeight();
        this.dataArr[this.diagEntry] = h - 4;
        this.itemKinds[this.diagEntry] = idx;
        // Highlights はい when showBorder is set and いいえ when it is not. Two yellow rectangles are
        // drawn, the outer one 2 pixels wider.
        if (this.showBorder && idx == 0 || !this.showBorder && idx == 1) {
            drawColorRect(x + 1, y + 1, this.cellStates3[this.diagEntry] + 1, this.dataArr[this.diagEntry] + 1, Color.rgb(255, 255, 0));
            drawColorRect(x, y, this.cellStates3[this.diagEntry] + 3, this.dataArr[this.diagEntry] + 3, Color.rgb(255, 255, 0));
        }
        // diagEntry must advance after the slot arrays are filled and before drawDiagEntry, which
        // reads the new entry.
        this.diagEntry++;
        // The button is drawn as pressed when the first touch point hits this button's slot index.
        drawDiagEntry(idx, findHitSlot(this.cellStates[0], this.cellY[0], false) == idx);
    }

	private void drawDiagEntry(int id, boolean flg3) {
		int p2 = findFrameIndex(id);
		if (p2 == -1) {
			Log.i("MyTrace", "id = " + id + " idiagEntry = " + diagEntry);
		} else {
			drawLabelBox( this.itemTexts[p2], this.bodyArr[p2], msgX[p2], this.highlights[p2], this.cellStates3[p2], this.dataArr[p2], this.bonusTable[p2], flg3);
		}
	}

    /**
     * With right == null, left is centred. For example, w=100 and textW=40 give textX = x+30, and
     * h=24 with textH=16 gives y+4. Otherwise left starts 8 px in and right ends 8 px before the
     * edge.
     */
    private void drawLabelBox(String left, String right, int x, int y, int w, int h, int textH, boolean selected)
    {
        int oldSize = renderer.getFontSize();
        // The size is set before measuring, so the widths match the text that is drawn.
        renderer.setFontSize(textH);
        int textW = maxLineWidth(left);
        drawPanel(x, y, w, h, selected);
        if (right == null)
        {
            int textX = x + (w - textW) / 2;
            int textY = y + (h - textH) / 2;
            if (selected) drawColorLabel(left, textX, textY, Color.rgb(0, 0, 0));
            else drawOutlinedText(left, textX, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        else
        {
            int textW2 = maxLineWidth(right);
            int textY;
            if (selected)
            {
                textY = y + (h - textH) / 2;
                drawColorLabel(left, x + 8, textY, Color.rgb(0, 0, 0));
                drawColorLabel(right, x + w - textW2 - 8, textY, Color.rgb(0, 0, 0));
            }
            else
            {
                textY = y + (h - textH) / 2;
                drawOutlinedText(left, x + 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedText(right, x + w - textW2 - 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        }
        // The caller's font size is restored so later draws are unaffected.
        renderer.setFontSize(oldSize);
    }

	private void drawPanel(int x, int y, int w, int h, boolean a) {
		int i;
		// 選択中は黄色、それ以外は黒地に縦グラデーション
		if (!dirty) {
			if (a) {
				drawColorRect(x, y, w, h, Color.rgb(255, 255, 0));
			} else {
				drawColorRect(x, y, w, h, Color.rgb(0, 0, 0));
				w--;
				h--;
				for (i = 0; i < h; i++) {
					// c runs from 50 to 85, so the blue gradient fades from (80,160,255) at the
					// top to (47,94,150) at the bottom.
					int c = 50 + i * 35 / (h - 1);
					drawColorRect(x, y + i, w, 1, Color.rgb(4000 / c,
							8000 / c, 12750 / c));
				}
			}
		} else {
			if (a) {
				drawColorRect(x, y, w, h, Color.rgb(255, 255, 0));
			} else {
				drawColorRect(x, y, w, h, Color.rgb(0, 0, 0));
				w--;
				h--;
				for (i = 0; i < h; i++) {
					// g runs from 50 to 65, so the grey fades from 238 down to 183.
					int g = 50 + i * 15 / (h - 1);
					drawColorRect(x, y + i, w, 1, Color.rgb(11900 / g,
							11900 / g, 11900 / g));
				}
			}
		}
	}

	private void addArrowEntry(int x, int y, int id, int kind, int l, int t) {
		boolean io = autoPlay4 || flagI || autoPlay3;
		// These screen states force io even when no auto flag is set.
		if (screenState3 == 12 || screenState3 == 5 || screenState3 == -10398)
			io = true;

		switch (kind) {
		case 0:
			addLogEntry(x - 20 + l, y + t - 7, 3, io);
			break;
		case 1:
			addLogEntry(x + l, y + t - 7, 4, io);
			break;
		}
	}
}
