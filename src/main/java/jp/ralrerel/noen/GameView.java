package jp.ralrerel.noen;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
    private static final int HOR_COUNT = 36;
    private static final int MAP_TOTAL = 56;
    private int achieveCount;
    private boolean[] achieved;
    private boolean action;
    private int actionCount;
    private int[] actionCounters;
    private int[] actionCounts;
    private int actionCursor;
    private boolean[] actionEnabled;
    private String[] actionMenuItems;
    private int[] actionPoints;
    private int[] actionPointsMax;
    private byte actionState;
    private boolean actionTaken;
    private int[] actionTypes;
    Sprite activeField;
    private boolean activeFlag;
    private int activeMask;
    private int activePlayer;
    private int activeSlot;
    public int activeSlot2;
    Sprite activeUnit;
    private int adInterCnt;
    private long adInterTimePrev;
    private boolean adOfferOpen;
    private boolean adOfferPending;
    private int adjustX;
    private int adjustY;
    private int[] ageFlags;
    private int[] ageFlags2;
    private int alertDelay;
    private int alertDelay2;
    private int alertDelay3;
    private boolean alive;
    private boolean allCleared;
    private boolean allCollected;
    private boolean allCpusBankrupt;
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
    private boolean animating;
    private boolean animating2;
    private boolean animatingBoard;
    private boolean animationEnabled;
    private int animationFrame;
    private int answerIndex;
    String[][] areaNames;
    private boolean[] armedFlags;
    Sprite[] arrowImages;
    Sprite[] arrowSprites;
    private int[] assignedUnit;
    private boolean attackActive;
    private int[] attackRange;
    private String[] autoModeMenu;
    private boolean autoPlay;
    private boolean autoPlay2;
    private boolean autoPlay3;
    private boolean autoPlay4;
    private boolean autoRotate;
    private boolean autoSave;
    private boolean autoSave2;
    private boolean autoSaveDisabled;
    private boolean autoSaveOption;
    private int autoWaitTime;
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
    private int[] bannerWidths;
    private int barWidth;
    private int baseHeight;
    private Sprite baseImage;
    private int baseMargin;
    private int baseMode;
    private int baseOffset;
    private int baseScale;
    private int[] baseStats;
    private int[] baseValues2;
    private int[] baseValues3;
    private int baseY2;
    Sprite battaImage;
    private boolean battleMode;
    Sprite bearImage;
    private int beatenRival;
    private int bestScore2;
    Sprite bgImage;
    Sprite[] bgSprites;
    private int blinkPhase;
    private boolean boardLocked;
    private int boardMoveSpeed;
    private boolean boardReady;
    private String[] bodyArr = new String[32];
    private StringBuffer bodyBuffer = new StringBuffer();
    private int bombCount;
    private int bonusAmount;
    private int bonusB;
    private int bonusCount2;
    private int[] bonusCounts;
    private boolean bonusFlag;
    private int[] bonusLevels;
    private String bonusMessage;
    private int bonusPoints;
    private int bonusPoints3;
    private int bonusSteps;
    private int[] bonusTable = new int[32];
    private int bonusValue;
    private int borderWidth;
    private boolean bottomBarDirty;
    private boolean[] boughtFlags;
    private boolean[] boxEnabled;
    private boolean bridgeBuilt;
    private int[] bufferB;
    private int[] bufferC;
    private int bufferIndex;
    private int[] buildingLevels;
    Sprite[] buildingSprites;
    Sprite[] bullets;
    Sprite bushSprite;
    private boolean busy2;
    private boolean busy3;
    private int busy5;
    Sprite[] buttonImages;
    private String[] buttonLabels;
    Sprite[] buttonSprites;
    Sprite[] buttonSprites2;
    Sprite[] buttonSprites3;
    private int[] buttonStates;
    private int buyLimit;
    Sprite buyPlot;
    private int[] buyPrices;
    private boolean canDraw;
    private boolean canFinish;
    private boolean canMove;
    String[] cardTexts;
    private int careAmount;
    private int careCursor;
    private long careEffect;
    private int careGain;
    private String[] careMenuItems;
    private int[] cellAge;
    private int[] cellAge3;
    private boolean[] cellBlocked;
    private int cellColumn;
    final int[][][] cellCosts = new int[2][72][];
    private int[] cellCount2;
    private boolean cellDetailShown;
    private int[] cellExtra;
    private int[] cellFlags2;
    private int[] cellFlags3;
    private int cellGap;
    private boolean[] cellHighlights;
    private boolean cellHintShown;
    private int[][] cellIndices;
    private int[] cellLayer;
    private int[] cellLevel;
    private int[] cellOwner;
    private boolean cellPopupShown;
    private int[] cellRotations;
    Sprite cellSprite;
    Sprite[] cellSprites;
    private int cellState;
    private int[] cellStates = new int[4];
    private int[] cellStates3 = new int[32];
    private int[] cellTile;
    private int[] cellTypes2;
    private boolean[] cellVisited;
    private boolean cellWarningShown;
    private int[] cellY = new int[4];
    Sprite centerSprite;
    private int challengeScore;
    Sprite charImage;
    private boolean checkCount;
    Sprite chickenSprite;
    private int choiceCursor;
    private int choiceIndex;
    Sprite[] cityBadges;
    private int[] cityCounts;
    private int[] cityIncomes;
    Sprite[] cityItems;
    private int[] cityLevels;
    private int clearCursor;
    private String[] clearMenuItems;
    private int coinCount3;
    private int[] colorIndex2;
    private int columnCount;
    private int columns;
    private int comboCount2;
    final int[][] comboPatterns = {{2, 3, 4, 20}, {13, 19, 16, 36}, {11, 15, 22, 31}, {9, 14, 23, 33}, {8, 24, 23, 37}, {25, 26, 27, 38}, {28, 29, 22, 32}, {33, 31, 32, 39}};
    private boolean commEnabled;
    private int confirmReturnState;
    private boolean confirmYes;
    private boolean confirmed;
    private boolean continuousMode;
    private int[] costArr;
    int[] costBase;
    private int counterA;
    Sprite cowSprite;
    private int cpuFarmSpeed;
    private int cpuMoveSpeed;
    private int[] cropAge;
    private int[][] cropCounts2;
    String[][] cropInfo;
    final String[][] cropInfo2 = new String[41][];
    private String[][] cropInfo3;
    private String[] cropLabels;
    private int cropLevel;
    private int[] cropLevels;
    private String[][] cropNames;
    private boolean[] cropNew;
    final int[][] cropPairs = {{0, 1, 23}, {10, 11, 28}, {12, 13, 25}, {0, 14, 24}, {5, 15, 27}, {6, 16, 30}, {4, 10, 21}, {7, 17, 26}, {8, 18, 22}, {9, 30, 29}, {20, 5, 34}, {7, 21, 35}};
    private long cropPrice;
    private int[] cropRipeness;
    private int[] cropSlots;
    Sprite[] cropSprites;
    private int[] cropStages;
    private int cropsPlanted;
    private int[] crossProgressH;
    private int[] crossProgressV;
    private int[] currentCounts;
    private String[] currentLabels;
    private String[] currentMenu;
    private int currentPlayer;
    private int currentState;
    private String[] currentUpgradeItems;
    private int cursorCell;
    private int cursorCol2;
    private int cursorColumn;
    private byte cursorDir;
    private int cursorHeight;
    private int cursorIndex2;
    private int cursorIndex3;
    private int cursorIndex5;
    private int cursorPos;
    private int cursorRow;
    private int cursorSpeed;
    private byte cursorState;
    private boolean cursorVisible;
    private int cursorWidth;
    private int cursorWrapMode;
    private int cursorX5;
    private int cursorX6;
    private int cursorY3;
    private int cursorY8;
    private int[] curvePointsA;
    private int[] curvePointsB;
    private boolean damageEvent;
    private boolean damageShown;
    private int[] dataArr = new int[32];
    private int dayCount;
    private int dayPhase;
    private boolean dayRunning;
    private boolean debugEnabled;
    private boolean debugFlag;
    public static boolean debugMode;
    private int delayA;
    private int delayLong;
    private int delayMax;
    private volatile boolean destroyed;
    private int detailIndex;
    private boolean detailToggle;
    private int diagEntry;
    private int dialogCount;
    private boolean dialogOpen2;
    private String[] dialogTexts = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private int dieOne;
    private boolean dieOneFixed;
    private int dieTwo;
    private boolean dieTwoFixed;
    private int difficulty2;
    private boolean dimmed;
    private byte direction;
    private boolean dirty;
    private boolean dirty2;
    private boolean dirty5;
    private boolean dirty6;
    private boolean dirty7;
    private boolean dirtyBanner;
    private boolean dirtyFlag;
    String[] disasterNames;
    final String[] disasterNotices = {"", "台風が来ています！", "大雪が降っています！", "日照りが続いています！"};
    private boolean disasterOccurred;
    private float displayHeight;
    private float displayWidth;
    private boolean[] doneFlags;
    private boolean doubleDraw;
    private Sprite downImage;
    private boolean dragActive;
    private boolean dragging;
    private float drawScale;
    Sprite[] effectSprites;
    private boolean effectsEnabled;
    private int elapsedDays;
    private boolean endingShown;
    private int[] enemyDrop;
    private int[] enemyGold;
    private int[] energy;
    private Sprite enterImage;
    private int[] eventAges;
    private int eventCode2;
    private int eventHours;
    public int eventId;
    Sprite[] eventImages;
    final String[] eventMessages = new String[17];
    private int eventSquare;
    private String eventText;
    private int[] eventTimers;
    private String eventTitle;
    private int eventType;
    private volatile boolean exitRequested;
    private String[] facilityUpgradeItems;
    private int fadeAlpha;
    private int farmSpeed;
    private int farmWait;
    private int fastForward;
    private boolean fastMode;
    private boolean fastMode2;
    private boolean fenceBuilt;
    Sprite fenceSprite;
    Sprite[] fieldBaseImages;
    private int fieldCursor;
    private String[] fieldMenuItems;
    private int fieldScrollX;
    private int fieldScrollY;
    private long[] fieldTimeout;
    private float findStockTree;
    private boolean finished2;
    private boolean finished4;
    private boolean fireHeld;
    private boolean firstRun;
    private int firstSlot;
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
    private boolean fromOptions;
    private int[] fruitGrades;
    private boolean gameActive;
    private boolean gameActive1;
    private String[] gameMenuItems;
    private Thread gameThread;
    Sprite gateSprite;
    Sprite[] gattaiImages;
    private int giftIndex;
    String[][] giftNames;
    private int gold;
    private long goldAmount;
    Sprite graphPanel;
    private int[][] grid;
    private int gridWidth;
    Sprite hMushiSprite;
    Sprite hSprinSprite;
    private volatile boolean handleKey;
    private long[] harvestIncome;
    private boolean harvestPending;
    private int harvestState;
    private boolean hasBarn;
    private boolean hasEvent;
    private boolean hasLoad;
    private boolean hasRecord2;
    private int hasRewardFlag;
    private boolean hasSave;
    private boolean hasSaveData;
    private int helpIndex;
    Sprite hideriImage;
    private int[] highlights = new int[32];
    private boolean hintOption;
    private GestureHandler hitZone;
    private int[] homeCols;
    private int[] homeRows;
    Sprite houseSprite;
    private int[] iconIndex;
    Sprite icons2;
    private boolean iconsDirty;
    private int[] idTable;
    Sprite imoImage;
    private int[] indexHistory;
    private int infoPage;
    private int infoPageCount;
    private int infoSeed;
    private boolean inputActive;
    private StringBuffer inputBuffer = new StringBuffer();
    private NoEmojiEditText inputField;
    private String inputText;
    private boolean introDone;
    private boolean isBelowTop;
    private boolean isConnected;
    private int isDead;
    private boolean isDead1;
    boolean isDirty;
    private boolean[] isDoneFlags;
    private boolean isFinished;
    private boolean isLoadable;
    private boolean isOverlayOpen;
    private boolean isPaused;
    private boolean isPaused2;
    private boolean isSkipped;
    private boolean isSleeping;
    private int itemCount2;
    Sprite[] itemImages;
    private int[] itemKinds = new int[32];
    private String[] itemNames2;
    Sprite[] itemSprites;
    private String[] itemTexts = new String[32];
    private boolean keyAccepted;
    private int[] keyCodesF;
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
    private boolean lackSeeds;
    private boolean lackStamina;
    private int[] landCare;
    private int[] landDays;
    private int[] landDefense;
    int[][] landInfo;
    private boolean landLostOnce;
    Sprite landNImage;
    Sprite landSImage;
    private boolean landStolen;
    private int[] landValue;
    private boolean largeButtonLayout;
    private int lastActionState;
    private long lastCost2;
    private int lastDay;
    private int[] lastLand;
    private int lastMapCursorX;
    private int lastMapCursorY;
    private int[] lastSeized;
    private int lastState;
    private long lastTouchTime;
    private int[] lastUpgradedLand;
    private int lastX;
    private Sprite leftImage;
    private int leftMargin;
    private int level;
    private int levelId;
    private long levelUpCost;
    private int levelUpSeeds;
    private boolean libre;
    Sprite lineSprite;
    private int listIndex;
    private int listOffset;
    private boolean loaded;
    private StringBuffer[] logBuffers;
    private float logicalHeight;
    private int logicalWidth;
    private int loopCount;
    private String[] mainMenuItems;
    private int mapCursorX;
    private int mapCursorY;
    private String[][] mapInfo;
    private boolean mapNeedsScroll;
    private int mapOriginX;
    private int mapOriginY;
    private boolean mapPickMode;
    private int mapResource2;
    private int mapViewX;
    private int mapViewY;
    final int[][] marketPrices = new int[41][];
    private int materialCost;
    Sprite[] meImages;
    Sprite menuArrowImage;
    private int menuCursor;
    private String[] menuItems;
    private byte menuState;
    private String menuText;
    private int[] mergeDown;
    private int[] mergeRight;
    private int messageIndex;
    private int messagePosition;
    private int messageSpeed;
    private String messageText;
    private String[] messageTexts;
    private int messageWait;
    private Sprite miniGamesImage;
    private String[] modeNames;
    private long moneyCost;
    private int moneyTotal;
    private int[] msgX = new int[32];
    private int[] mutationProgress;
    private boolean needsRedraw;
    private int netStatus;
    private boolean noticeChosen;
    private boolean nowLoaded;
    private int offsetX2;
    private int offsetY2;
    public int optionFlags;
    public int orientation;
    private boolean othersBankrupt;
    private boolean[] ownedFlags;
    private boolean[][] ownedItems;
    private int[] ownerIds;
    Sprite oyukiImage;
    private String paddingLeft;
    private int pageIndex3;
    private int panelX;
    private int panelY;
    private boolean partialRedraw;
    private boolean pathBlocked;
    private int pathLength;
    private int pathLength2;
    private int[] pathMoves;
    private boolean pausePending;
    private boolean paused2;
    private boolean paused3;
    private boolean paused5;
    private long[] pendingEarnings;
    private int pendingFrames;
    private String pendingText;
    private int phase;
    private int plantCursor;
    private String[] plantMenuItems;
    private int playModeCursor;
    private int[] playerMoney;
    private int playerMoveSpeed;
    private boolean[] playerOut;
    private int[] playerPositions;
    Sprite playerSprites;
    private boolean portrait;
    private String[] positionLabels;
    private int prevCursor;
    private int prevScrollX;
    private int prevScrollY;
    private int[][][] priceTable;
    private final long[][] promoCosts = new long[4][];
    private int promoCursor;
    private int promoGain;
    private String[] promoMenuItems;
    private int purchaseCount;
    private boolean quickMode;
    private boolean quickModeAlt;
    Sprite[] raikyakuImages;
    Random random;
    private boolean randomMode;
    private int randomSalt;
    private int rankSlot;
    private boolean rankedIn;
    private int rankingId;
    private boolean rankingMode;
    private int recentRank;
    private String[] recordCaptions;
    private int reelFrame;
    private int regionMode;
    private String[][][] regionNames;
    final String[][][] regionNames2 = new String[2][12][];
    final int[][][] regionStats = new int[2][12][];
    private boolean registerMode;
    private boolean registered;
    private int registrantCount;
    public static Painter renderer;
    private boolean resultPending;
    private int returnState;
    private int returnState2;
    private boolean richMode;
    Sprite rightArrowImage;
    private Sprite rightImage;
    private int rightMargin;
    private boolean rivalDefeated;
    private boolean rivalInterrupted;
    private int[] rivalPositions;
    private int rivalTurnState;
    private int rolledSteps;
    Sprite saruImage;
    private byte saveVersion;
    private int[] savedCell;
    private int savedState;
    private float scale;
    private float scaleFactor;
    private long[] scoreLog;
    private Sprite screenSprite;
    private int screenState2;
    private int scrollSpeed;
    private boolean scrolling;
    private int secondSlot;
    private int seedColumn;
    private int[][] seedCounts;
    private int[][] seedData;
    private boolean[] seedDiscovered;
    private int seedRow;
    private boolean seedView;
    private boolean seedsFull;
    private int selectedCell;
    private int selectedCrop;
    private int selectedLand;
    private int selectedSeed;
    Sprite serifuImage;
    private int settingCursor;
    private byte settingFourth;
    private int[] settingIds;
    private byte settingSecond;
    private byte settingThird;
    private boolean settingsCustomized;
    private int settingsItemCount;
    private int[] setupAnswers;
    private int setupChoice;
    private int setupStep;
    private int shortcutCursor;
    private String[] shortcutItems;
    private boolean showBorder;
    private boolean showCropMarks;
    private boolean showDisasters;
    private boolean showMapOnly;
    private boolean showTurnOverlay;
    private int skillMode;
    private boolean skipAnimation;
    private boolean skipWait;
    private boolean skipWaits;
    private boolean sleepMarked;
    private boolean[] slotActive;
    Sprite[] slotImages;
    Sprite slotMassImage;
    private int[] soilTypes;
    private boolean soundOn;
    private boolean soundOption;
    SoundPlayer soundPlayer;
    private Sprite splashSprite;
    private int[] sprinklerCell;
    private int stageIndex;
    private int stageIndex2;
    private int startCell;
    private int startPositionCursor;
    private String[] startPositionItems;
    private long startTime;
    private long startTime3;
    private long startTime5;
    private int[] startXs;
    private int[] startYs;
    private byte state;
    private int statusPage;
    private int statusTab;
    private String statusText3;
    private int stepCounter;
    private int stepsLeft;
    private int[][] stockCounts;
    private boolean stockFull;
    private int subMenuCursor;
    private String[] subMenuItems;
    SoundPlayer subMusic;
    private int subPage;
    private int subState;
    private SurfaceHolder surfaceHolder;
    private int systemCursor;
    private String[] systemMenuItems;
    Sprite taifuImage;
    private int targetX;
    private int targetY;
    private int thirdSlot;
    private int[] tileAges;
    Sprite[] tileImages;
    private int[] tileStages;
    private boolean timerDispatching;
    private long[] timerEnds = new long[3];
    final String[] tipTexts = {"ライバル3人を全員破産させる", "アイテムを全て購入する", "知名度を1000にする", "最大体力を100にする", "新種を全て誕生させる", "資金を10億円にする", "種を合計10000個持つ"};
    Sprite titleImage;
    private final String[] titleItems = new String[6];
    private final String[] titleMenuLabels;
    private String[] toolUpgradeItems;
    private boolean topBarDirty;
    private int topMargin;
    private int trainCursor;
    private int trainGain;
    private String[] trainMenuItems;
    private int[] trainingProgress;
    private int[] trainingProgress2;
    private int turn;
    private int turnPlayer;
    private int turnStage;
    private int turnStep;
    private boolean tycoonMode;
    private Sprite type21Image;
    private Sprite type22Image;
    private Sprite type23Image;
    private boolean[] unitDead;
    private int[] unitLevels;
    private boolean unlockOccurred;
    private Sprite upImage;
    private int upgradeCursor;
    private boolean verticalLayout;
    private boolean vibrationOption;
    private boolean videoWatched;
    private int viewCol;
    private int viewMode;
    private int viewRow;
    private boolean viewSwitchable;
    private boolean[] visited;
    private int waitFrames;
    private int waitTime;
    private int walkedSteps;
    private int walkerX;
    private int walkerY;
    Sprite waterNImage;
    Sprite waterSImage;
    private boolean windowFocused;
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
    private int zoomLevel2;
    private int zoomPercent;
    private String[] titleMenuLabels1;
    private int[] boxX;
    private int[] boxY;
    private int[] boxW;
    private int[] boxH;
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
    /** Mode 1 news of the month (price crashes, new species) and the rivals' board results. */
    private String monthNews1 = "";
    private String rivalNews1 = "";
    private boolean spinAgain1;
    private boolean slotRandom1;
    private boolean[] lapArmed1 = new boolean[4];
    private String boardEventText = "";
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
            drawRectColor(cx, cy2, 14, 14, Color.rgb(0, 0, 0));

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
        screenState3 = 145;
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        locked = false;
        titleCursor = 2;
        saveGame2();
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
        pairTable = initPairs1();
        baseValues = initItemPrices1();
        boardCells = initBoard1();
        growDays = new int[12];
        stageNames = new String[0];
        fieldHelp = new String[0];
        cropDescs = new String[0];
        hintTexts = new String[0];
        initTablesA2();
        comboTable = new int[16][];
        costTable3 = new int[33][];
        cropTitles = new String[10];
        initTablesMode0();
        initTablesM1();
        titleMenuLabels = new String[]{"はじめから", "つづきから", "ランキング", "遊び方", "設定", "アルテマ成金農園", "アルテマ成金農園2"};
        initHubTables();
        initRecordTables();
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

    /**
     * Android key code to the game's key number: 1 decide, 2-5 up/down/left/right, 6 left soft key,
     * 7 back, 8 end turn, 9-18 the digit shortcuts. Gamepad A is decide, B back, X and Y the menu key.
     */
    private int mapGamepadKey(int key) {
        switch (key) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BUTTON_A:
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
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_Y:
            return 6;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_SOFT_RIGHT:
        case KeyEvent.KEYCODE_BUTTON_B:
            return 7;
        case KeyEvent.KEYCODE_SPACE:
            return 8;
        default:
            if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9) return 9 + key - KeyEvent.KEYCODE_0;
            return -1;
        }
    }

    /**
     * The game's key number (from keys, the trackball or touch) to its bit in activeMask, which is
     * the same number; -1 for none.
     */
    private int keyToBit(int key) {
        return key > 0 && key < keyPressedStates.length ? key : -1;
    }

    /** Mode 0's per-state key handler. */
    private void handleInput(int key) {
        if (screenState3 < 101) {
            // title, records and options (states 0, 1, 13)
            handleTitleInput(key);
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
                startNewGame0();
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
            // A seed that cannot be bought: back to the shop.
            if (key == 1 || key == 7) screenState3 = 126;
            return;
        case 136:
        case 137:
        case 143:
            if (key == 1 || key == 7) screenState3 = 121;
            return;
        case 141:
            actionMenuKey(key);
            return;
        case 142:
            systemMenuKey(key);
            return;
        default:
            return;
        }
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

    /** A message box of the given width in the middle of the field. */
    private void showMessage(String text, int width) {
        drawMessageBoxAt(text, 90, width, true);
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
                if (locked) {
                    showBorder = false;
                    subState = 3;
                    screenState3 = 14;
                    return;
                }
                this.initState();
                screenState3 = 101;
                break;
            case 1:
                if (locked) {
                    startSession();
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
                    if (gameActive1) {
                        showBorder = false;
                        subState = 3;
                        screenState3 = 14;
                        return;
                    }
                    this.resetLevel();
                    screenState3 = 101;
                    break;
                case 1:
                    if (gameActive1) {
                        startSession1();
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
                }
            }
            return;
        }
        if (screenState3 >= 101) {
            handleInput2Game(key);
        }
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

    /** A dark, half see-through box (the mini notice box). */
    private void fillDarkRect(int x, int y, int w, int h) {
        drawColorRect(x, y, w, h, Color.argb(176, 0, 0, 0));
    }

    /** Mode 0's in-game screens: the per-state table draws them. */
    private void renderDefault() {
        updateQuestFlagsForState();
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

    // Mode 0 state the key handler needs that no slice declares: board positions, slot stops.
    private int[] boardX;
    private int[] boardY;
    private int slotStops;
    private boolean firstFarm;

    /** A new game starts at mode select 101 (ranking or free, tycoon off). */
    private void initState() {
        playModeCursor = 0;
        richMode = false;
        screenState3 = 101;
    }

    /** New game in the chosen mode: four players, bare land with a home land each, month 1; then the intro pages. */
    private void startNewGame0() {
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
        bannerWidths = new int[8];
        playerPositions = new int[4];
        playerMoney = new int[4];
        // The vegetables are known from the start; other seeds come from God.
        boughtFlags = new boolean[32];
        for (int i = 0; i < 8; i++) boughtFlags[i] = true;
        cellHighlights = new boolean[16];
        harvestIncome = new long[4];
        soilTypes = new int[8];
        crossProgressH = new int[40];
        crossProgressV = new int[40];
        mutationProgress = new int[40];
        seedDiscovered = new boolean[32];
        rivalPositions = new int[4];
        // The land each player last sowed, raised, fitted or took.
        assignedUnit = new int[4];
        lastUpgradedLand = new int[4];
        sprinklerCell = new int[4];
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
        locked = false;
        allCleared = false;
        // Free and tycoon games keep no records.
        inputLocked = richMode || !rankingMode;
        firstFarm = true;
        autoMode0 = false;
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
    private void drawWholeMap0() {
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
            squareEvent(squareType(targetX, targetY));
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
    private void squareEvent(int type) {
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

    /**
     * Farm field 121: arrows move over the 8 by 5 lands; decide runs the likely action for the
     * land; the soft keys show land info (138) and the action menu (141); 8 ends the turn and
     * shortcuts 9, 10, 11 show my status, everyone's and the disasters.
     */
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
        case 9:
            screenState3 = 114;
            return;
        case 10:
            screenState3 = 117;
            return;
        case 11:
            screenState3 = 118;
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

    /** Buys a bare land for its price and 20 stamina; a whole region bought is a monopoly (136). */
    private void buyField(int player, int land) {
        long price = landInfo[land][1];
        if (shortOf(accrued[player], price, energy[player], 20, false, false)) return;
        accrued[player] -= price;
        energy[player] -= 20;
        cellFlags[land] = cellFlags[land] & ~0xf | player;
        if (isOwnedOnlyBy(player, (cellFlags[land] & 0xf0) >> 4)) screenState3 = 136;
    }

    /** Monopoly 136: the whole region is the player's; its crops sell at 1.5 times. */
    private void showLandOwnedMessage(int player) {
        String area = areaNames[(cellFlags[selectedLand] & 0xf0) >> 4][0];
        drawDialog2(playerName(player) + "\u306f\u3001" + area + "\u5730\u65b9\u306e\u571f\u5730\u3092\u72ec\u5360\u3057\u307e\u3057\u305f\uff01\u4eca\u5f8c\u3001" + area
                + "\u5730\u65b9\u3067\u306e\u8fb2\u4f5c\u7269\u306f\u30011.5\u500d\u306e\u5024\u6bb5\u3067\u58f2\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\uff01", 80, 180);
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
        if (isOwnedOnlyBy(player, (cellFlags[land] & 0xf0) >> 4)) screenState3 = 136;
        // A rival left without land is bankrupt (137); when all three are, the board game ends.
        for (int i = 0; i < 40; i++) {
            if ((cellFlags[i] & 0xf) == owner) return;
        }
        unlockedFlags[owner] = true;
        bankruptPlayer = owner;
        othersBankrupt = unlockedFlags[1] && unlockedFlags[2] && unlockedFlags[3];
        allCleared = othersBankrupt;
        screenState3 = 137;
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

    /** Action menu 141 (cursor cellState): seeds, planting, level up, machines, revert, land info, end of the month, save etc. */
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
            case 7:
                endFarmTurn();
                break;
            default:
                currentLabels = systemMenu0;
                bonusValue = 0;
                screenState3 = 142;
                break;
            }
        }
    }

    /**
     * Save etc. 142: back to the title (asks first, 14/2), or, once every rival is bankrupt, the
     * auto-mode menu (buttonLabels): on, LV-ups and months run by themselves; off.
     */
    private void systemMenuKey(int key) {
        if (key == 2 || key == 3) {
            bonusValue ^= 1;
        } else if (key == 7) {
            if (currentLabels == buttonLabels) {
                currentLabels = systemMenu0;
            } else {
                screenState3 = 141;
            }
        } else if (key == 1) {
            if (currentLabels == buttonLabels) {
                autoMode0 = bonusValue == 0;
                screenState3 = 121;
            } else if (bonusValue == 0) {
                showBorder = false;
                subState = 2;
                screenState3 = 14;
            } else if (allCleared) {
                currentLabels = buttonLabels;
                bonusValue = 0;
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
     * A rival's farm work: sow, raise levels, install a sprinkler, take land (written: the slices
     * hold each of these routines, not the one that runs them).
     */
    private void rivalWork(int player) {
        sowSeed(player);
        while (tryLevelUpLand(player)) {
        }
        installSprinkler(player);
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
        if (dayCount > 180 && rankingMode) {
            initGame();
            return;
        }
        allCleared = unlockedFlags[1] && unlockedFlags[2] && unlockedFlags[3];
        // With every rival bankrupt there is no board game: straight to the farm, and in auto
        // mode the LV-ups and the end of the month run by themselves.
        if (allCleared) {
            beginTurn();
            if (autoMode0) {
                while (tryLevelUpLand(0)) {
                }
                endFarmTurn();
            }
        }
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
    private String[] systemMenu0;
    private boolean autoMode0;

    /** Month of the year, 1 to 12, from the month counter: 12 gives 12 and 13 gives 1. */
    private int getDisplayMonth() {
        int month = dayCount % 12;
        return month != 0 ? month : 12;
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
        // God's gift seeds of tycoon mode: みかメロン, なべ菜, イチゴップル (giftNames, shared with mode 1's mode select).
        giftSeeds = new int[]{23, 16, 20};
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
                "\u5bb3\u866b\u9664\u53bb\u30de\u30b7\u30f3\u8a2d\u7f6e", "\u66f4\u5730\u306b\u623b\u3059", "\u571f\u5730\u60c5\u5831", "\u6708\u3092\u7d42\u3048\u308b", "\u4fdd\u5b58\u95a2\u4fc2\u7b49"};
        cardTexts = new String[]{"\u7a2e\u5c4b\u3067\u7a2e\u3092\u8cb7\u3044\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306b\u7a2e\u3092\u8494\u304d\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306e\u8fb2\u4f5c\u7269\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306b\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u3002\u6c34\u3084\u308a\u304c\u8981\u3089\u306a\u304f\u306a\u308a\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306b\u5bb3\u866b\u9664\u53bb\u30de\u30b7\u30f3\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u3002\u5bb3\u866b\u304c\u4ed8\u304b\u306a\u304f\u306a\u308a\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u3002",
                "\u9078\u3093\u3060\u571f\u5730\u306e\u60c5\u5831\u3092\u898b\u307e\u3059\u3002",
                "\u3053\u306e\u6708\u306e\u8fb2\u4f5c\u696d\u3092\u7d42\u3048\u307e\u3059\u3002",
                "\u30bb\u30fc\u30d6\u3057\u3066\u30bf\u30a4\u30c8\u30eb\u306b\u623b\u308b\u3001\u81ea\u52d5\u30e2\u30fc\u30c9\u306a\u3069\u3002"};
        systemMenu0 = new String[]{"\u30bb\u30fc\u30d6\u3057\u3066\u30bf\u30a4\u30c8\u30eb\u3078", "\u81ea\u52d5\u30e2\u30fc\u30c9"};
        buttonLabels = new String[]{"\u81ea\u52d5\u30e2\u30fc\u30c9\u306b\u3059\u308b", "\u901a\u5e38\u30e2\u30fc\u30c9\u306b\u623b\u3059"};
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

    /** Waits until decide or back is pressed, or the time runs out. */
    private void waitForKey(int millis) {
        long end = System.currentTimeMillis() + millis;
        keyPressedStates[1] = false;
        keyPressedStates[7] = false;
        while (!keyPressedStates[1] && !keyPressedStates[7] && gameThread != null && System.currentTimeMillis() < end) sleepQuietly(15);
        keyPressedStates[1] = false;
        keyPressedStates[7] = false;
    }

    /** Mode 0's farm redrawn after a rival's action (the screen shows that player's change). */
    private void refreshFarm(int player) {
        drawFarmerStatus();
    }

    /** Map 112: the whole board fits the screen, so the D-pad has nothing to scroll. */
    private void showMapHint() {
        drawBoardSquares(false);
        drawCenteredText("\u5341\u5b57\u30ad\u30fc\u3067\u30de\u30c3\u30d7\u79fb\u52d5", 12, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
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
                    // baseMode may hold a record category (0-4) from the record list.
                    if (baseMode >= mapInfo.length) {
                        baseMode = 0;
                    }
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
                    if (gameActive1) {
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
                    startSession1();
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
                    returnState = 110;
                    screenState3 = 112;
                } else if (key == 7) {
                    menuCursor = 0;
                    screenState3 = 118;
                } else if (key >= 2 && key <= 5) {
                    // The arrows open the free map view from your square, already moved once.
                    viewCol = cellTypes[0];
                    viewRow = cellLevels[0];
                    screenState3 = 117;
                    handleInput2Game(key);
                }
                return;
            case 117:
                // Free map view: the cursor moves over the whole 16x13 board; back returns.
                if (key == 2 && viewRow > 0) {
                    viewRow--;
                } else if (key == 3 && viewRow < 12) {
                    viewRow++;
                } else if (key == 4 && viewCol > 0) {
                    viewCol--;
                } else if (key == 5 && viewCol < 15) {
                    viewCol++;
                } else if (key == 7 || key == 1) {
                    screenState3 = 110;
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
                // The whole map returns to the turn or to the walk it was opened from.
                if (key == 6 || key == 7 || key == 1) {
                    screenState3 = returnState;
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
                    returnState = 113;
                    screenState3 = 112;
                } else if (key == 1 && canReach(homeCols[0], homeRows[0], viewCol, viewRow, diceSteps)) {
                    for (int i = 1; i <= diceSteps; i++) {
                        stepPlayer1(0, pathDirs[i]);
                    }
                    landOnSquare1(0);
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
                // Board game menu: my status, everyone's status, the farm, back to the title (asks
                // first).
                if (key == 2) {
                    menuCursor = menuCursor > 0 ? menuCursor - 1 : mainMenuItems.length - 1;
                } else if (key == 3) {
                    menuCursor = menuCursor < mainMenuItems.length - 1 ? menuCursor + 1 : 0;
                } else if (key == 7) {
                    screenState3 = 110;
                } else if (key == 1) {
                    if (menuCursor == 3) {
                        showBorder = false;
                        subState = 2;
                        screenState3 = 14;
                    } else if (menuCursor == 2) {
                        screenState3 = 119;
                    } else {
                        returnState = 118;
                        statusPage1 = 0;
                        screenState3 = 120 + menuCursor;
                    }
                }
                return;
            case 119:
                // The farm seen from the board: the arrows move over the lands.
                if (key >= 2 && key <= 5) {
                    handleFieldKey1(key);
                } else if (key == 7 || key == 1) {
                    screenState3 = 118;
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
            case 152:
                if (key == 7 || key == 1) {
                    screenState3 = 147;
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
                // "Save etc.": the record list, or auto mode once every rival is bankrupt.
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
                        screenState3 = 152;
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
                            // Auto mode: every LV up that seeds, money and stamina allow.
                            while (tryLevelUp(0, -1)) {
                            }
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
        // As initGame: the game ends saved, and the records are read again after the insert.
        gameActive1 = false;
        saveGame3();
        bonusReached = false;
        if (rankingMode && !tycoonMode) {
            bonusReached = insertScore((int) (startTime3 / 10000L), baseMode) == 1;
            loadGame1();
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
        // A crop with 420 or more in the market crashes when it is harvested (42.runHarvest):
        // a tenth of the money and of the market stock.
        monthNews1 = "";
        boolean[] crash = new boolean[36];
        for (int cell = 0; cell < 56; cell++) {
            int crop = (cellData[cell] & 0xff00) >> 8;
            if ((cellData[cell] & 0xf) < 4 && crop != 36 && (seedData[crop][1] & season) != 0 && cellCount2[crop] >= 420 && !crash[crop]) {
                crash[crop] = true;
                cellCount2[crop] -= 50;
                monthNews1 += "\n\u5024\u5d29\u308c\u767a\u751f\uff01" + cropNames[crop][0];
            }
        }
        for (int cell = 0; cell < 56; cell++) {
            int owner = cellData[cell] & 0xf;
            int crop = (cellData[cell] & 0xff00) >> 8;
            if (owner < 4 && crop != 36 && (seedData[crop][1] & season) != 0) {
                long income = seedData[crop][0] * 20L * cellAge2[cell] * (100 + seedData[crop][2]) / 100;
                if (crash[crop]) {
                    income /= 10;
                }
                // A whole region owned gives 1.5 times.
                if (ownsGroup(owner, (cellData[cell] & 0xf0) >> 4)) {
                    income = income * 3 / 2;
                }
                balance[owner] += income;
                harvest1[owner] += income;
                // Seeds harvested, as 42.runHarvest: more at higher LV and for crops with fewer
                // seasons; item 6 gives more.
                int age = cellAge2[cell];
                int k = age * age < 16 ? age * age : 16;
                int j = ownedItems[owner][6] ? 4 : 2;
                int base = k * (new int[]{100, 50, 33, 25})[countEntryBits(crop) - 1];
                int seeds = base / (ownedItems[owner][6] ? 50 : 65);
                if (seeds < 1) {
                    seeds = 1;
                }
                seeds += j * ((4 < age ? 4 : age) + 1) / 2;
                if (age == 5) {
                    seeds += 10 - countEntryBits(crop) * 2;
                }
                stockCounts[owner][crop] += seeds;
                int stock = ownedItems[owner][6] ? seeds * 50 / 65 : seeds;
                cellCount2[crop] += crash[crop] ? stock / 10 : stock;
            }
        }
        clampSeedCounts();
        // New species, as 42.runHarvest: each month two neighbouring crops of one owner (LV3 and
        // up side by side, LV4 and up one above the other) add the product of their levels; at
        // 168 (126 with item 7) the owner gets 3-7 seeds of the hybrid (pairTable).
        int[] gain = new int[1];
        for (int cell = 0; cell < 56; cell++) {
            int owner = cellData[cell] & 0xf;
            for (int way = 0; way < 2; way++) {
                int born = way == 0 ? getComboResult(cell, gain) : createNewScore(cell, gain);
                int[] sum = way == 0 ? cellExtra : bufferC;
                if (born == 36) {
                    sum[cell] = 0;
                    continue;
                }
                sum[cell] += gain[0];
                if (sum[cell] >= (ownedItems[owner][7] ? 9 : 12) * 14) {
                    sum[cell] -= 84;
                    stockCounts[owner][born] += 3 + randomBelow2(5);
                    if (owner == 0) {
                        ownedFlags[born] = true;
                        monthNews1 += "\n\u65b0\u7a2e\uff1a" + cropNames[born][0] + "\u8a95\u751f\uff01";
                    }
                }
            }
        }
        // The market stock falls each month by 7 + (percent + 15) * 6, kept within 0-1200.
        for (int c = 0; c < 36; c++) {
            cellCount2[c] = Math.max(0, Math.min(1200, cellCount2[c] - (7 + (seedData[c][2] + 15) * 6)));
        }
        turnCount++;
        screenState3 = 145;
    }

    /** A rival buys the first free land next to its own it can afford, may take one, levels up, buys seeds and sows. */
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
        while (tryLevelUp(player, -1)) {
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
    private boolean canPlant1(int cell, int seed) {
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

    /** 141: seeds with price and stock; new species (18-) are not sold. */
    private void drawSeedList1() {
        drawTileAt(0, 0, 240, 240);
        drawCenteredText3(plantMode1 ? "\u7a2e\u3092\u8494\u304f" : "\u7a2e\u306e\u8cfc\u5165", 8, Color.rgb(170, 255, 170));
        int first = selectedItem / 9 * 9;
        for (int row = 0; row < 9; row++) {
            int seed = first + row;
            int color = seed == selectedItem ? Color.rgb(255, 255, 0) : Color.rgb(255, 255, 255);
            // Seeds not yet unlocked (new species not yet born) show dashes, as 41.drawSeedShop.
            boolean known = ownedFlags[seed];
            drawItemText(known ? cropNames[seed][0] : "---", 30, 32 + row * 14, color, Color.rgb(0, 0, 0));
            drawRight(known ? formatMoney1(seedData[seed][0]) : "---", 170, 32 + row * 14);
            drawRight(known ? stockCounts[0][seed] + "\u500b" : "---", 228, 32 + row * 14);
        }
        drawPointer(16, selectedItem % 9 * 14 + 38, Color.rgb(255, 0, 0), 1);
        if (ownedFlags[selectedItem]) {
            drawMessage(cropNames[selectedItem][1], 176);
        }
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
        if (harvest && monthNews1.length() > 0) {
            drawMessage(monthNews1.substring(1), 170);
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

    /**
     * Action list entry: buy, take, revert (land or region), buy seeds, sow, LV up, train, land
     * info, items, "save etc.", end of turn.
     */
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
                // LV1-4 can go up (sizeFor gives 0 seeds at LV5).
                if (owner == 0 && !bare && sizeFor(cell) > 0) {
                    levelUpSeeds = sizeFor(cell);
                    levelUpCost = levelUpCost1(cell);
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
                // The land is yours and bare (as 23.tryStealLand).
                cellData[cell] = cellData[cell] & ~0xf & ~0xff00 | 36 << 8;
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
            // Corner lands of the 8x7 farm: top left, bottom left, top right, bottom right.
            int cell = new int[]{0, 48, 7, 55}[pick];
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
        systemMenu1 = new String[]{"\u8a18\u9332\u30ea\u30b9\u30c8", "\u81ea\u52d5\u30e2\u30fc\u30c9"};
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
        cropInfo3[6] = new String[]{"\u53ce\u7a6b\u3067\u5f97\u308b\u7a2e\u304c\u5897\u3048\u307e\u3059\u3002", "\u53ce\u7a6b\u3067\u5f97\u308b\u7a2e\u304c\u5897\u3048\u307e\u3057\u305f\uff01"};
        cropInfo3[7] = new String[]{"\u65b0\u7a2e\u304c\u751f\u307e\u308c\u3084\u3059\u304f\u306a\u308a\u307e\u3059\u3002", "\u65b0\u7a2e\u304c\u751f\u307e\u308c\u3084\u3059\u304f\u306a\u308a\u307e\u3057\u305f\uff01"};
        cropInfo3[9] = new String[]{"\u4f53\u529b\u306e\u4e0a\u9650\u304c120\u306b\u306a\u308a\u307e\u3059\u3002", "\u4f53\u529b\u306e\u4e0a\u9650\u304c120\u306b\u306a\u308a\u307e\u3057\u305f\uff01"};
        mainMenuItems = new String[]{"\u81ea\u5206\u306e\u72b6\u614b", "\u5168\u54e1\u306e\u72b6\u614b", "\u8fb2\u5712\u3092\u898b\u308b",
                "\u30bf\u30a4\u30c8\u30eb\u306b\u623b\u308b"};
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
    private void landOnSquare1(int player) {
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
                boardEventText = "";
                if (player == 0) screenState3 = 116;
                return;
        }
        balance[player] += amount;
        boardEventText = amount >= 0 ? formatMoney1(amount) + "\u3082\u3089\u3044\u307e\u3057\u305f\uff01"
                : formatMoney1(-amount) + "\u5931\u3044\u307e\u3057\u305f\uff01";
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
        boardEventText = amount > 0 ? formatMoney1(amount) + "\u3082\u3089\u3044\u307e\u3057\u305f\uff01"
                : amount < 0 ? formatMoney1(-amount) + "\u5931\u3044\u307e\u3057\u305f\uff01"
                : "\u4f55\u3082\u8d77\u3053\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002";
    }

    /** The rivals spin and walk: a random road of their roll, then their square's event (rivalNews1). */
    private void runRivalBoardTurns() {
        rivalNews1 = "";
        for (int player = 1; player < 4; player++) {
            if (unitDead[player]) continue;
            int steps = randomBelow2(6) + randomBelow2(5) + 1;
            for (int i = 0; i < steps; i++) {
                // The road is one-way; at the fork a random exit.
                int bits = lookupValue(cellTypes[player], cellLevels[player]);
                int dir;
                do {
                    dir = randomBelow2(4);
                } while ((bits & (dir == 0 ? 4 : dir == 1 ? 2 : dir == 2 ? 8 : 1)) == 0);
                stepPlayer1(player, dir == 0 ? 5 : dir == 1 ? 4 : dir == 2 ? 2 : 3);
            }
            boardEventText = "";
            landOnSquare1(player);
            if (boardEventText.length() > 0) {
                rivalNews1 += "\n" + getPlayerName(player) + "\uff1a" + boardEventText;
            }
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
        drawMessage(boardEventText, 110);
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

    /** 123: the farm phase begins; the rivals' board results are listed. */
    private void drawPlayerScreen() {
        drawTileAt(0, 0, 240, 240);
        drawStatusBar2(0);
        drawMessage("\u8fb2\u4f5c\u696d\u3092\u958b\u59cb\u3057\u307e\u3059\uff01" + rivalNews1, 60);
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

    /**
     * Money for the next LV of a crop: ten seeds' price per level reached. (36.calcGrowth needs
     * the harvest-value routine, which is not joined.)
     */
    private long levelUpCost1(int cell) {
        return (long) seedData[(cellData[cell] & 0xff00) >> 8][0] * 10 * (cellAge2[cell] + 1);
    }

    private void drawBackdrop() {
        drawStatusBar2(-1);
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
                    boardEventText = cropNames[17 + giftIndex][0] + "\u306e\u7a2e\u309210\u500b\u3082\u3089\u3044\u307e\u3057\u305f\uff01";
                } else {
                    balance[player] += 3000000L;
                    boardEventText = "\u795e\u69d8\u304b\u3089" + formatMoney1(3000000L) + "\u3082\u3089\u3044\u307e\u3057\u305f\uff01";
                }
                return;
            case 7:
            case 8:
                int crop = reward == 7 ? randomBelow2(9) : randomBelow2(9) + 9;
                stockCounts[player][crop] += 5;
                boardEventText = cropNames[crop][0] + "\u306e\u7a2e\u30925\u500b\u3082\u3089\u3044\u307e\u3057\u305f\uff01";
                return;
            case 9:
                actionPointsMax[player] += 5;
                boardEventText = "\u6700\u5927\u4f53\u529b\u304c5\u5897\u3048\u307e\u3057\u305f\uff01";
                return;
            case 10:
                attackRange[player] += 50;
                boardEventText = "\u77e5\u540d\u5ea6\u304c50\u4e0a\u304c\u308a\u307e\u3057\u305f\uff01";
                return;
            case 11:
                levelIndex2++;
                boardEventText = "\u30a2\u30a4\u30c6\u30e0\u304c3%\u5024\u4e0b\u3052\u3055\u308c\u307e\u3057\u305f\uff01";
                return;
            case 12:
                boardEventText = "\u3082\u3046\u4e00\u5ea6\u30b9\u30ed\u30c3\u30c8\u3067\u304d\u307e\u3059\uff01";
                spinAgain1 = player == 0;
                return;
            default:
                if (player == 0) slotRandom1 = !slotRandom1;
                boardEventText = "\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9\u304c\u5909\u308f\u308a\u307e\u3057\u305f\uff01";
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

    /** 152: the record list of this map: the best total assets (in 10,000 yen) kept so far. */
    private void drawRecordScreen() {
        drawTileAt(0, 0, 240, 240);
        drawCenteredText3("\u8a18\u9332\u30ea\u30b9\u30c8 " + mapInfo[difficulty2][0], 8);
        for (int i = 0; i < 10; i++) {
            drawItemText((i + 1) + "\u4f4d", 40, 30 + i * 18, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawRight(grid[difficulty2][i] + "\u4e07\u5186", 200, 30 + i * 18);
        }
    }

    /** 117: the free map view with its cursor. */
    private void drawFreeMap1() {
        drawBoard("\u5341\u5b57\u30ad\u30fc\u3067\u30de\u30c3\u30d7\u79fb\u52d5", false);
        drawRectFrame1(viewCol * 14 + 13, viewRow * 14 + 47, 15, 15, Color.rgb(255, 255, 0));
        drawRectFrame1(viewCol * 14 + 12, viewRow * 14 + 46, 17, 17, Color.rgb(255, 255, 0));
    }

    // ---- Mode 2 (AruNoen2): tables, new game, board turn (m2) ----

    /** Squares of the mode 2 board on its 16x13 grid: {x, y, kind}. Kinds: 0 plain, 1 God (three
     *  choices), 2 big money, 3 small money, 4 "?", 5 devil, 6 mole, 7 fame UP, 8 fame DOWN. */
    int[][] boardSquares2;
    /** The three God gifts offered in 113 (event codes). */
    private int[] godChoices = new int[3];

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
        // row 40 is bare land: the farm reads its seasons and the land information its text
        marketPrices[40] = new int[]{0, 0, 0};
        cropInfo2[40] = new String[]{"更地", "何も植えられていない土地です。"};
        for (int map = 0; map < 2; map++) {
            for (int cell = 0; cell < 72; cell++) {
                int region = (cell / 9 / 2) * 3 + cell % 9 / 3;
                // region 11 (special land that cannot be bought or sown) is the centre block
                region = region == 4 ? 11 : region == 11 ? 4 : region;
                cellCosts[map][cell] = new int[]{5 | region << 4 | 40 << 8, (map == 0 ? 500000 : 300000) + region * 100000};
            }
        }
        String[] regions = {"北西", "北", "北東", "西", "南東", "東", "中西部", "中部", "中東部", "南西", "南", "聖地"};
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
        String[] messages = {"お小遣いゲット！\nお金が XXX増えました！", "お金ゲット！\nお金が XXX増えました！",
                "臨時収入！\nお金が XXX増えました！", "大金ゲット！\nお金が XXX増えました！", "悪魔にお金を取られた！\nお金が XXX減りました！",
                "神様からお金をもらった！\nお金が XXX増えました！", "もぐらがXXXの種をYYY個持っていった！", "最大体力がYYY増えてXXXになりました！",
                "悪魔に最大体力をYYY減らされ、XXXになりました！", "臨時体力YYYをもらい、体力がXXXになりました！", "アイテムが値下げされました！",
                "もう一度スロットできます！", "スロットが目押しモードになりました！", "知名度がYYY上がり、XXXになりました！",
                "知名度がYYY下がり、XXXになりました！", "スタート地点に飛ばされました！", "コーンの位置に飛ばされました！"};
        System.arraycopy(messages, 0, eventMessages, 0, messages.length);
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
        positionLabels = new String[]{"左上", "左下", "右上", "右下"};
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
        achieveCount = 0;
        turnStage = 0;
        currentPlayer = 0;
        allRivalsBeaten = false;
        gameActive = true;
        // Each record condition is announced once a game: showAchievement clears its flag.
        for (int i = 0; i < visited.length; i++) visited[i] = true;
        funds = new long[4];
        staminaLeft = new int[4];
        staminaMax = new int[4];
        cropRipeness = new int[4];
        cellX = new int[4];
        cellY2 = new int[4];
        savedCell = new int[4];
        cropCounts2 = new int[4][40];
        unlockFlags = new boolean[4][16];
        armedFlags = new boolean[4];
        achieved = new boolean[40];
        setupAnswers = new int[4];
        pathMoves = new int[11];
        for (int player = 0; player < 4; player++) {
            funds[player] = stageIndex2 == 0 ? 10000000L : 5000000L;
            // the maximum stamina starts at its floor, 30 (events never take it lower), and training raises it
            staminaMax[player] = 30;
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
        trainingProgress2 = new int[4];
        buildingLevels = new int[4];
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
        selectedCell = savedCell[0];
    }

    /** Every piece on the start square; player 0 moves first. */
    private void prepareBoard() {
        for (int player = 0; player < 4; player++) {
            cellX[player] = 0;
            cellY2[player] = 0;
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
        mapOriginX = cellX[player];
        mapOriginY = cellY2[player];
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
        cellX[0] = x;
        cellY2[0] = y;
        focusPlayer(0);
    }

    /** True when the player sits this turn out: a bankrupt rival no longer plays the board. */
    private boolean checkEvent(int player, boolean quiet) {
        return armedFlags[player];
    }

    /** Money of a board event: doubles (-2), money squares 0-3, the devil (4) and God (5). */
    private long bonusAmount(int kind) {
        // units of 100,000 as in calcYield (37): 0-3 the money squares, 4 the devil, 5 God; they grow with the months played
        long[] units = {3, 5, 15, 30, -15, 20};
        long amount = (kind == -2 ? 5 : units[kind]) * 100000L;
        return amount * (Math.min(achieveCount, 180) + 10) / 10;
    }

    /** After player 0's walk: the square he stopped on decides what follows. */
    private void nextTurn() {
        turnStage = 1;
        currentPlayer = 0;
        int index = squareIndex(cellX[0], cellY2[0]);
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

    /** Event code of square kind 1-8 (God: the gift picked in 113), applied to the current player by applyItemEffect, its panel over the board. */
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
        painter.beginFrame();
        drawBoard(cellX[currentPlayer], cellY2[currentPlayer], 240, 240);
        drawMoneyStatus();
        applyItemEffect(currentPlayer, event);
        drawMoneyStatus();
        painter.endFrame();
        if (isSkipped) {
            // "もう一度スロット": 115 sends the player back to the slot (109)
            isSkipped = false;
            if (currentPlayer == 0) turnStage = 0;
        }
        return event;
    }

    /** After the board: farm phase (turnStage 1 → 123), otherwise back to the board turn. */
    private void advancePlayer() {
        if (turnStage == 1) {
            turnStage = 2;
            selectedCell = savedCell[0];
            cursorRow = selectedCell / 9;
            cursorColumn = selectedCell % 9;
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

    /** The top bar: month, player name and money. */
    private void drawMoneyStatus() {
        drawColorRect(0, 0, 240, 16, Color.rgb(0, 0, 64));
        drawColorLabel((achieveCount / 12 + 1) + "年目" + (achieveCount % 12 + 1) + "月", 4, 2, Color.rgb(255, 255, 255));
        String text = getPlayerName2(0) + " " + formatNumber(funds[0]) + " 体力" + staminaLeft[0];
        drawColorLabel(text, 236 - painter.stringWidth(text), 2, Color.rgb(255, 255, 0));
    }

    /** The board at 15 pixels a square, pieces on it, and a frame at (cx, cy). */
    private void drawBoard(int cx, int cy, int w, int h) {
        int[] colors = {Color.rgb(200, 200, 160), Color.rgb(255, 255, 255), Color.rgb(255, 200, 0), Color.rgb(255, 240, 120),
                Color.rgb(160, 120, 255), Color.rgb(120, 0, 0), Color.rgb(120, 80, 40), Color.rgb(80, 200, 255), Color.rgb(60, 60, 160)};
        drawColorRect(0, 16, 240, 224, Color.rgb(40, 120, 40));
        for (int[] square : boardSquares2) {
            drawColorRect(square[0] * 15 + 1, square[1] * 15 + 22, 13, 13, colors[square[2]]);
        }
        drawPieces();
        drawCursor(cx, cy);
    }

    private void drawPieces() {
        int[] colors = {Color.rgb(255, 0, 0), Color.rgb(0, 0, 255), Color.rgb(0, 160, 0), Color.rgb(255, 0, 255)};
        for (int player = 3; player >= 0; player--) {
            drawColorRect(cellX[player] * 15 + 3 + player, cellY2[player] * 15 + 25 + player, 6, 6, colors[player]);
        }
    }

    private void drawCursor(int x, int y) {
        painter.setColor(Color.rgb(255, 0, 0));
        painter.drawRect(x * 15, y * 15 + 21, 15, 15);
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
        return getPlayerName2(player) + "\n資金 " + formatNumber(funds[player]) + "\n体力 " + staminaLeft[player] + "/" + staminaMax[player]
                + "\n知名度 " + cropRipeness[player] + "\n土地 " + ownedLands(player) + "\n位置 (" + cellX[player] + "," + cellY2[player] + ")";
    }

    private void clearPlayArea() {
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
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

    private void drawScreen109() {
        drawBoard(cellX[0], cellY2[0], 240, 240);
        drawMoneyStatus();
        drawMessage(getPlayerName2(0) + "の番です(" + (confirmed ? "ランダム" : "目押し") + "モード)");
    }

    private void drawScreen110(boolean reels) {
        drawBoard(cellX[0], cellY2[0], 240, 240);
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
        drawBoard(cellX[0], cellY2[0], 240, 240);
        drawMoneyStatus();
        String text = "神の恵みを貰えます";
        for (int i = 0; i < 3; i++) {
            text += "\n" + (i == cursor ? "→" : "　") + getBonusLabel(godChoices[i]);
        }
        drawColorRect(4, 150, 232, 74, Color.rgb(0, 0, 96));
        drawMultilineColor(text, 10, 154, Color.rgb(255, 255, 255));
    }

    /** 114 and 115 keep the board and the event's panel that applyItemEffect drew. */
    private void drawScreen114(int player, int event) {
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
                    + "\n総資産：" + formatNumber(totalAssets(player)) + "\n知名度：" + cropRipeness[player]
                    + "\n平均手入れ度：" + (lands == 0 ? 0 : care / lands) + "\n保有アイテム数：" + items
                    + "\n体力：" + staminaLeft[player] + "/" + staminaMax[player];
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
            text += "\n知名度：" + cropRipeness[player] + "\n位置：(" + cellX[player] + "," + cellY2[player] + ")" + (armedFlags[player] ? "\n破産" : "");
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

    /** Music of mode 2 at its volume (moneyTotal), as setZoomState starts it: 1 the board (A2Sugo), else A2Main. */
    private void playMusic(int track) {
        if (track == 1) {
            updateTimerBAlt(true);
        } else {
            updateTimerALevel(true);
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

    /** Care menu (148): doing it yourself and hiring need an own cell not fully tended; region and all always. */
    private boolean[] careMenuOptions() {
        int data = cellFlags3[selectedCell];
        boolean own = (data & 0xf) == 0 && tileAges[selectedCell] < 100;
        return new boolean[]{own, own, true, true};
    }

    /** Promotion tiers (160), while fame is below 1000: leaflets always, the others with the sign, radio and TV items (13-15). */
    private boolean[] promoMenuOptions() {
        boolean open = cropRipeness[0] < 1000;
        boolean[] items = unlockFlags[0];
        return new boolean[]{open, open && items[13], open && items[14], open && items[15]};
    }

    /** System menu (164): the auto mode (4) opens once every rival is bankrupt. */
    private boolean[] systemMenuOptions() {
        return new boolean[]{true, true, true, true, allRivalsBeaten};
    }


    // ---- Mode 2 farm rules (m2) ----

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

    /** Price of item upgrade for the player: 3% off for each of his price cuts, as decayedValue does in mode 1. */
    private long upgradeCost(int player, int upgrade) {
        long value = itemBasePrices[upgrade];
        for (int j = 0; j < buildingLevels[player]; j++) {
            value = value * 97 / 100;
        }
        return value;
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
            int crop = (cellFlags3[selectedCell] & 0xff00) >> 8;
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

    /** Season bit of the month: 8 winter (12-2), 1 spring (3-5), 2 summer (6-8), 4 autumn (9-11); mode 2's twin of getCategoryValue (34). */
    private int seasonBit2() {
        int[] seasons = {0, 8, 8, 1, 1, 1, 2, 2, 2, 4, 4, 4, 8};
        return seasons[getHour12()];
    }

    /** Month of the year, 1-12. */
    private int getHour12() {
        return achieveCount % 12 + 1;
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

    /** The month report: 145 pays out the harvest income and shows each player's money and seeds, 146 the total assets. */
    private void flushPending(boolean collect) {
        if (collect) {
            for (int i = 0; i < 4; i++) {
                funds[i] += pendingEarnings[i];
                pendingEarnings[i] = 0L;
            }
        }
        clearPlayArea();
        drawMoneyStatus();
        drawColorLabel((achieveCount / 12 + 1) + "年目" + getHour12() + "月の結果" + (collect ? "" : "（総資産）"), 12, 20, Color.rgb(255, 255, 255));
        for (int player = 0; player < 4; player++) {
            String line = getPlayerName2(player) + " " + (collect ? formatNumber(funds[player]) + " 種" + seedTotal(player) + "個 土地" + ownedLands(player)
                    : formatNumber(totalAssets(player)) + " 知名度" + cropRipeness[player]);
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

    /** Top bar with the player's money; -1 shows the date only. */
    private void drawStatusBar3(int player) {
        drawColorRect(0, 0, 240, 16, Color.rgb(0, 0, 64));
        drawColorLabel((achieveCount / 12 + 1) + "年目" + getHour12() + "月", 4, 2, Color.rgb(255, 255, 255));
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
        drawColorRect(0, 16, 240, 224, Color.rgb(30, 70, 30));
        for (int cell = 0; cell < 72; cell++) {
            drawFieldCell(cell);
        }
    }

    private void drawFarm() {
        drawBoard2(-1);
        highlightCell(cursorColumn, cursorRow, 0);
        drawStatusBar3(0);
        int data = cellFlags3[selectedCell];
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


    /** endTurn (32): the month's stages. Turn phase 0 is the normal pace of the farm's waits. */
    private void setTurnPhase(int phase) {
        dayPhase = phase;
    }

    /** With extraStep, leftover stamina trains. */
    private void applyOptionalStep() {
        trainWithLeftover(0);
    }

    /** The farm runs on every field: water, sprouts, fruit, pests, merges and disasters. */
    private void updateFields() {
        runBattle();
    }

    /** The CPU rivals play their month. */
    private void updatePlayers() {
        for (int player = 1; player < 4; player++) {
            if (!armedFlags[player]) {
                rivalTurn(player);
            }
        }
    }

    /** The harvest, the market and new species, then the report (145). */
    private void refreshState() {
        advanceDay();
    }

    /** Player phase p starts: p is the current player. */
    private void startPhase(int player) {
        currentPlayer = player;
    }

    /** Leftover stamina goes into training (mode 2's twin of runTrainingSession: cap 100, 120 with item 10). */
    private void trainWithLeftover(int player) {
        int cap = unlockFlags[player][10] ? 120 : 100;
        int step = staminaMax[player] / 8;
        if (staminaMax[player] >= cap || step == 0) return;
        int times = staminaLeft[player] / step;
        staminaLeft[player] -= times * step;
        trainingProgress2[player] += times;
        int gain = 0;
        while (trainingProgress2[player] >= 5 && staminaMax[player] < cap) {
            trainingProgress2[player] -= 5;
            staminaMax[player]++;
            gain++;
        }
        if (player == 0 && times > 0) {
            lockCanvas();
            drawMessage("残り体力で、体鍛え中です\n" + (gain > 0 ? "体力の最大値が" + gain + "増えました！" : "体力の最大値は増えませんでした…"));
            unlockCanvas();
            sleepMs(autoWaitTime);
        }
    }

    /** One CPU rival's month: the slot and a walk, the square, then land, seeds, sowing, care and levels. */
    private void rivalTurn(int player) {
        currentPlayer = player;
        int steps = randomBelow2(6) + randomBelow2(5) + 1;
        int back = 0;
        for (int i = 0; i < steps; i++) {
            int mask = roadMask(cellX[player], cellY2[player]);
            int[] dirs = {8, 1, 2, 4};
            int[] opposite = {1, 8, 4, 2};
            int dir;
            int tries = 0;
            do {
                dir = randomBelow2(4);
                tries++;
            } while (((mask & dirs[dir]) == 0 || opposite[dir] == back && tries < 20) && tries < 40);
            if ((mask & dirs[dir]) == 0) break;
            cellX[player] += dir == 2 ? -1 : dir == 3 ? 1 : 0;
            cellY2[player] += dir == 0 ? -1 : dir == 1 ? 1 : 0;
            back = dirs[dir];
        }
        int index = squareIndex(cellX[player], cellY2[player]);
        int square = index < 0 ? 0 : boardSquares2[index][2];
        if (square != 0) {
            if (square == 1) {
                godChoices[0] = new int[]{5, 7, 9, 13}[randomBelow2(4)];
                choiceIndex = 0;
            }
            resolveEvent(square);
        }
        // land next to its own, while money lasts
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

    /** After the report (146) and after 168: the next month starts with full stamina on the board; 180 months end the game. */
    private void continueGame() {
        achieveCount++;
        checkUnlocks();
        for (int player = 0; player < 4; player++) {
            staminaLeft[player] = staminaMax[player];
        }
        turnStage = 0;
        currentPlayer = 0;
        if (achieveCount == 180) {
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

    /** Total assets: money, land and the seeds held at their unit price. */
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

    /** Keeps the player's stamina within its maximum and his seeds within 999. */
    private void recalcPlayer(int player) {
        if (staminaLeft[player] > staminaMax[player] + 30) staminaLeft[player] = staminaMax[player] + 30;
        clampHarvestCounts();
    }

    private void refreshPlayer(int player) {
        lockCanvas();
        drawStatusBar3(player);
        unlockCanvas();
    }

    /** The board after an event (115). */
    private void drawGameScreen() {
        drawBoard(cellX[currentPlayer], cellY2[currentPlayer], 240, 240);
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
            text = "この土地を買いますか？\n価格：" + formatNumber(cellCosts[stageIndex2][selectedCell][1]) + " 体力：" + (unlockFlags[0][9] ? 15 : 20);
            break;
        case 126:
            text = "この土地を奪いますか？\n価格：" + formatNumber(landValue(selectedCell) * ((40L - cellLevel[selectedCell]) * 28L / 320L))
                    + " 体力：" + (unlockFlags[0][9] ? 25 : 35);
            break;
        case 127:
            text = "更地に戻しますか？\n体力：" + (unlockFlags[0][9] ? 8 : 15);
            break;
        case 135:
            text = cropName(selectedCell) + "をレベルアップさせますか？\n費用：" + formatNumber(moneyCost) + " 種" + materialCost + "個 体力：10";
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
        case 135: text = cropName(selectedCell) + "がLV" + cellLevel[selectedCell] + "になりました！"; break;
        case 138: text = cropInfo2[selectedSeed][0] + "の種を" + purchaseCount + "個買いました！"; break;
        default: text = cropInfo2[selectedSeed][0] + "の種を蒔きました！"; break;
        }
        drawFarmDialog(text, false);
    }

    /** 142: a region monopoly (land prices there count 1.5 times). */
    private void showLandOwnedDialog(int player) {
        drawFarmDialog(regionNames2[stageIndex2][(cellFlags3[selectedCell] & 0xf0) >> 4][0] + "地方を独占！", false);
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

    /** Back to mode 2's title: its two-tick key wait starts over and the title music (0) plays. */
    private void prepareTitle() {
        animationFrame = 0;
        stopMusic();
        playMusic(0);
    }

    /** The picture of a board event (A2Event_n) above its panel. */
    private void drawEventIcon2(int event) {
        if (eventImages[event] != null) painter.drawSprite(eventImages[event], 96, 120);
    }

    /** The player the event concerns, in his colour, above the panel. */
    private void drawPortrait2(int player) {
        int[] colors = {Color.rgb(255, 0, 0), Color.rgb(0, 0, 255), Color.rgb(0, 160, 0), Color.rgb(255, 0, 255)};
        drawColorRect(100, 128, 40, 40, colors[player]);
        drawColorLabel(getPlayerName2(player), 100, 112, Color.rgb(255, 255, 255));
    }

    /** Climate of a mode 2 land from its cell word (mode 2's twin of climateName): tropical, cold or temperate. */
    private String getTemperatureText(int cell) {
        int attributes = cellFlags3[cell];
        if ((0x2000000 & attributes) != 0) {
            return "熱帯";
        }
        if ((attributes & 0x1000000) != 0) {
            return "寒冷";
        }
        return "温暖湿潤";
    }

    /** The footer of the start-position screen (106): "[決定]で次へ". */
    private void drawDecideButtons() {
        drawCenteredText3("[決定]で次へ", 226, Color.rgb(68, 68, 255));
    }

    // ---- rec: records, net ranking, save and continue ----

    /** Mode 0: entry i of the local best list of category cat, as shown on the ranking screen. */
    private String bestScoreText(int cat, int i) {
        return netScoreText(cat, cropStock[cat][i]);
    }

    /** Mode 0: a score as text; scores count total assets in units of 10,000,000 (see initGame). */
    private String netScoreText(int cat, int score) {
        return formatNumber(score * 10000000L);
    }

    /**
     * Mode 2: a record value as text. Category 0 is the total assets after 15 years, counted like
     * mode 0; the others keep 1000 minus the months taken, and 1 means no record (showAchievement).
     */
    private String formatDate2(int card, int value) {
        if (card == 0) return formatNumber(value * 10000000L);
        return value == 1 ? "--ヶ月" : 1000 - value + "ヶ月";
    }

    /** Text wrapped to width and centred at y in the colour. */
    private void drawWrapped(String text, int y, int color, int width) {
        drawCenteredText3(wrapText(text, width), y, color);
    }

    /** Nothing is left to close: the caller draws the result screen (state 7) right after. */
    private void closeScoreScreen() {
    }

    /** Opens the text entry for a ranking comment on the UI thread; the game thread reads the result. */
    private void postLabel(final String text, int kind) {
        activity.handler.post(new Runnable() {
            public void run() {
                showTextInputDialog(text);
            }
        });
    }

    /**
     * Mode 0: registers the score with a comment (state 8); the twin of postRanking for the Noen
     * board, which takes one board and the ver=3 of updateRanking.
     */
    private boolean submitScore(int score, int rank, String comment, int slot) {
        if (comment.length() > 20) comment = comment.substring(0, 20);
        String url = "http://ranking.example/app/Noen/rankingreg.php?app=Noen&score=" + generateCode2(score)
                + "&id=" + rankingId + "&comment=" + urlEncode(comment);
        return split('|', fetchText(url + "&ver=3"))[0].equals("OK");
    }

    /** Mode 2: stores the registered best and the ranking id of the category after its 10 records. */
    private void saveBestRecord() {
        try {
            DataOutputStream out = Storage.openOutput("2", borderWidth * 48 + 48);
            out.writeInt(baseStats[borderWidth]);
            out.writeInt(cropLevels[borderWidth]);
            out.close();
            Storage.commit();
        } catch (Exception e) {
        }
    }

    private String[] recordCaptions1;

    /**
     * The records of each mode and the saved state of modes 0 and 2, so that the loads can read
     * into them: mode 0 one kept category (cropStock, record "0"; initDefaults seeds two), mode 1
     * five (grid, record "1"; restoreDefaults), mode 2 eight (cellIndices, record "2"; resetGame).
     */
    private void initRecordTables() {
        currentCounts = new int[2];
        cropStock = new int[2][10];
        grid = new int[5][10];
        cellTypes2 = new int[5];
        cellIndices = new int[8][10];
        baseStats = new int[8];
        cropLevels = new int[8];
        recordCaptions1 = new String[]{"総資産(マップ1)", "総資産(マップ2)", "期間1", "期間2", "期間3"};
        // Mode 2: category 0 is the total assets, 1 to 7 the conditions of tipTexts.
        messageTexts = new String[]{"ライバル全員破産", "アイテム全購入", "知名度1000", "最大体力100", "新種全誕生", "資金10億円", "種10000個"};
        visited = new boolean[7];
        recordCaptions = new String[]{"総資産", "ライバル全員破産", "アイテム全購入", "知名度1000", "最大体力100", "新種全誕生", "資金10億円", "種10000個"};
        cityLevels = new int[4];
        cityCounts = new int[4];
        buyPrices = new int[4];
        accrued = new long[4];
        cityIncomes = new int[4];
        trainingProgress = new int[4];
        assignedUnit = new int[4];
        seedCounts = new int[4][32];
        unlockedFlags = new boolean[4];
        boughtFlags = new boolean[32];
        cellFlags = new int[40];
        tileCounts = new int[40];
        cellAge = new int[40];
        bonusCounts = new int[40];
        costArr = new int[40];
        cellRotations = new int[40];
        enemyGold = new int[40];
        enemyDrop = new int[40];
        bannerWidths = new int[8];
        // Mode 0's game arrays that record "0" does not hold: a continue after a restart finds them empty.
        energy = new int[4];
        boardX = new int[4];
        boardY = new int[4];
        startXs = new int[4];
        startYs = new int[4];
        actionTypes = new int[10];
        landDefense = new int[40];
        fruitGrades = new int[40];
        mergeRight = new int[40];
        mergeDown = new int[40];
        playerPositions = new int[4];
        playerMoney = new int[4];
        cellHighlights = new boolean[16];
        harvestIncome = new long[4];
        soilTypes = new int[8];
        crossProgressH = new int[40];
        crossProgressV = new int[40];
        mutationProgress = new int[40];
        seedDiscovered = new boolean[32];
        rivalPositions = new int[4];
        lastUpgradedLand = new int[4];
        sprinklerCell = new int[4];
        lastSeized = new int[4];
        // Mode 2's saved state (record "2"), read by loadSaveData when the mode starts.
        buildingLevels = new int[4];
        cellLevels2 = new int[4];
        cellX = new int[4];
        cellY2 = new int[4];
        funds = new long[4];
        staminaLeft = new int[4];
        staminaMax = new int[4];
        trainingProgress2 = new int[4];
        colorIndex2 = new int[4];
        cropRipeness = new int[4];
        cropCounts2 = new int[4][40];
        unlockFlags = new boolean[4][16];
        armedFlags = new boolean[4];
        cellVisited = new boolean[4];
        cropNew = new boolean[40];
        achieved = new boolean[40];
        buttonStates = new int[40];
        tileAges = new int[72];
        cellFlags3 = new int[72];
        cellLevel = new int[72];
        tileStages = new int[72];
        baseValues3 = new int[72];
        ageFlags = new int[72];
        ageFlags2 = new int[72];
        eventAges = new int[72];
        bonusLevels = new int[72];
        eventTimers = new int[72];
        actionCounters = new int[12];
    }

    /**
     * Mode 1: a record value as text. Categories 0 and 1 are total assets (one per map) in 10,000
     * yen, as finishGame1 stores them; the others keep 1000 minus the months taken (restoreDefaults
     * seeds 820, 15 years).
     */
    private String formatRecord1(int card, int value) {
        if (card <= 1) return formatNumber(value * 10000L);
        return 1000 - value + "ヶ月";
    }

    /** Mode 1's ranking screen (states 5 and 7): the twin of drawRankingScreen3 on grid and baseMode. */
    private void drawRankingScreen2() {
        clearScreen();
        drawCenteredText("ベスト５(" + recordCaptions1[baseMode] + ")", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        for (int i = 0; i < 5; i++) {
            drawMultilineText(i + 1 + "位", 40, 38 + i * 16);
            drawTextRightAligned(formatRecord1(baseMode, grid[baseMode][i]), 200, 38 + i * 16);
        }
        int yellow = Color.rgb(255, 255, 0);
        int black = Color.rgb(0, 0, 0);
        if (screenState3 == 5) {
            if (!rankedIn) return;
            drawCenteredText(registered ? "ネットランキング登録可能" : "ネットランキング見れます", 142, Color.rgb(255, 255, 255), black);
            int row = menuCursor2 - 1;
            if (row >= 0 && row < 5) {
                drawItemText(menuCursor2 + "位", 40, 38 + row * 16, yellow, black);
                drawRightText(formatRecord1(baseMode, grid[baseMode][row]), 200, 38 + row * 16, yellow, black);
                drawCenteredText3("ﾗﾝｷﾝｸﾞIN!", 128, yellow);
            }
            return;
        }
        if (screenState3 != 7) return;
        if (netStatus == -1) {
            drawCenteredText3("エラー", 138, Color.rgb(255, 0, 0));
            drawWrapped("通信に失敗しました。電波・通信設定を確認して下さい。ﾊﾞｰｼﾞｮﾝｱｯﾌﾟが必要な可能性があります。\n", 160, Color.rgb(255, 255, 255), 196);
            return;
        }
        if (netStatus == 1) {
            drawCenteredText3("ネットランキング", 118, Color.rgb(255, 255, 255));
            drawCenteredText(challengeScore + "位" + (isBelowTop ? "以下" : "") + "です", 136);
            drawCenteredText("最新100人中" + recentRank + "位", 220);
        } else {
            drawCenteredText3("ネットランキング", 132, Color.rgb(255, 255, 255));
        }
        int[] top = {firstSlot, secondSlot, thirdSlot};
        for (int i = 0; i < 3; i++) {
            boolean mine = netStatus == 1 && rankedIn && challengeScore == i + 1;
            drawItemText(i + 1 + "位", 40, 152 + i * 16, mine ? yellow : Color.rgb(255, 255, 255), black);
            drawRightText(formatRecord1(baseMode, top[i]), 200, 152 + i * 16, mine ? yellow : Color.rgb(255, 255, 255), black);
        }
        drawCenteredText("登録者数 " + registrantCount + "人", 206);
    }

    /** Mode 2's save as resetGame (9) and saveData (38) call it. */
    private void saveGame() {
        saveGame(false);
    }

    /**
     * Mode 2's save: writes record "2" in the order loadSaveData reads it. The first bytes are the
     * versions resetGame checks (7, 2 and 2; the third is not read); a failure part-way keeps what was written.
     * Its callers pass false; what true would change is in no slice.
     */
    private void saveGame(boolean flag) {
        DataOutputStream out = null;
        try {
            out = Storage.openOutput("2", 0);
            out.writeByte(7);
            out.writeByte(2);
            out.writeByte(2);
            out.writeByte(2);
            out.writeInt(moneyTotal);

            for(int i=0;i<8;i++){
                for(int j2=0;j2<10;j2++){
                    out.writeInt(cellIndices[i][j2]);
                }
                out.writeInt(baseStats[i]);
                out.writeInt(cropLevels[i]);
            }
            out.writeInt(baseStats[0]);
            out.writeInt(baseStats[1]);
            out.writeInt(baseStats[2]);
            out.writeInt(baseStats[3]);
            out.writeInt(baseStats[4]);
            out.writeInt(achieveCount);
            out.writeInt(bonusPoints3);
            out.writeInt(gold);
            out.writeInt(gold);
            for(int i=0;i<4;i++){
                out.writeInt(buildingLevels[i]);
                out.writeInt(cellLevels2[i]);
                out.writeInt(cellX[i]);
                out.writeInt(cellY2[i]);
                out.writeLong(funds[i]);
                out.writeInt(staminaLeft[i]);
                out.writeInt(staminaMax[i]);
                out.writeInt(trainingProgress2[i]);
                out.writeInt(colorIndex2[i]);
                out.writeInt(cropRipeness[i]);
                for(int j=0;j<40;j++){
                    out.writeInt(cropCounts2[i][j]);
                }
                for(int j=0;j<16;j++){
                    out.writeBoolean(unlockFlags[i][j]);
                }

                out.writeBoolean(armedFlags[i]);
                out.writeBoolean(cellVisited[i]);
            }
            for(int i=0;i<messageTexts.length;i++){
                out.writeBoolean(visited[i]);
            }
            for(int i=0;i<40;i++){
                out.writeBoolean(cropNew[i]);
                out.writeBoolean(achieved[i]);
                out.writeInt(buttonStates[i]);
            }
            for(int i=0;i<72;i++){
                out.writeInt(tileAges[i]);
                out.writeInt(cellFlags3[i]);
                out.writeInt(cellLevel[i]);
                out.writeInt(tileStages[i]);
                out.writeInt(baseValues3[i]);
                out.writeInt(ageFlags[i]);
                out.writeInt(ageFlags2[i]);
                out.writeInt(eventAges[i]);
                out.writeInt(bonusLevels[i]);
                out.writeInt(eventTimers[i]);
            }
            for(int i=0;i<12;i++){
                out.writeInt(actionCounters[i]);
            }
            out.writeInt(delayLong);
            out.writeInt(bonusPoints);
            out.writeInt(alertDelay2);
            out.writeInt(alertDelay3);
            out.writeInt(eventCode2);
            out.writeInt(stageIndex2);

            out.writeBoolean(fenceBuilt);
            out.writeBoolean(paused2);
            out.writeBoolean(cursorVisible);
            out.writeBoolean(boardLocked);
            out.writeBoolean(canFinish);
            out.writeBoolean(bridgeBuilt);
            out.writeBoolean(gameActive);
            out.writeBoolean(animating);
            out.writeBoolean(doubleDraw);
            out.writeBoolean(hasBarn);
            out.writeBoolean(hasBarn);
            out.writeBoolean(hasBarn);
            out.writeBoolean(hasBarn);
            out.writeBoolean(debugFlag);
            out.writeBoolean(isPaused);
            out.writeBoolean(confirmed);
            out.writeBoolean(finished4);
            out.writeBoolean(hasSaveData);
            out.writeBoolean(hasSaveData);
            out.writeBoolean(hasSaveData);
            out.writeBoolean(introDone);
            out.close();
            Storage.commit();
        } catch (Exception e) {
        }
    }

    /** Mode 2's record list (state 1): the eight categories, the cursor on the one state 5 shows. */
    private void drawScreen1() {
        clearScreen();
        drawCenteredText("記録", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawMenu(recordCaptions, 60, 40, 0, borderWidth);
    }

    /** Opens a frame: what is drawn until consumeRedraw goes out together (a notice or a message). */
    private void flagRedraw() {
        painter.beginFrame();
    }

    private void consumeRedraw() {
        painter.endFrame();
    }

    /** Mode 1's version bytes as loadGame1 read them (restoreDefaults checks them). */
    private int[] saveVersion1 = new int[4];

    /**
     * Mode 1's save (record "1"); no slice holds it, so it follows mode 0's layout (saveGame2): four
     * version bytes, two ints, the five record lists at byte 12 where insertScore writes them, the
     * registered bests, the settings, then the game: counters, flags, the four players, the 56 lands.
     */
    private void saveGame3() {
        DataOutputStream out = null;
        try {
            out = Storage.openOutput("1", 0);
            out.writeByte(8);
            out.writeByte(3);
            out.writeByte(3);
            out.writeByte(2);
            out.writeInt(cursorPos);
            out.writeInt(playerMoveSpeed);
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 10; j++) {
                    out.writeInt(grid[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                out.writeInt(cellTypes2[i]);
            }
            out.writeInt(cpuMoveSpeed);
            out.writeInt(farmSpeed);
            out.writeInt(cpuFarmSpeed);
            out.writeBoolean(wrapAround);
            out.writeBoolean(animationEnabled);
            out.writeInt(difficulty2);
            out.writeInt(turnCount);
            out.writeInt(levelIndex2);
            out.writeInt(selectedItem);
            out.writeInt(cursorX6);
            out.writeInt(bombCount);
            out.writeInt(zoomLevel2);
            out.writeLong(startTime3);
            out.writeBoolean(gameActive1);
            out.writeBoolean(rankingMode);
            out.writeBoolean(tycoonMode);
            out.writeBoolean(allCollected);
            out.writeBoolean(alive);
            out.writeBoolean(canMove);
            out.writeBoolean(isPaused2);
            out.writeBoolean(paused);
            out.writeBoolean(isDead1);
            out.writeBoolean(randomMode);
            out.writeBoolean(autoMode1);
            out.writeBoolean(allCpusBankrupt);
            for (int p = 0; p < 4; p++) {
                out.writeLong(balance[p]);
                out.writeInt(actionPoints[p]);
                out.writeInt(actionPointsMax[p]);
                out.writeInt(bufferA[p]);
                out.writeInt(cellTypes[p]);
                out.writeInt(cellLevels[p]);
                out.writeInt(homeCols[p]);
                out.writeInt(homeRows[p]);
                out.writeInt(cropStages[p]);
                out.writeInt(attackRange[p]);
                out.writeInt(baseValues2[p]);
                out.writeInt(lastLand[p]);
                out.writeInt(cropSlots[p]);
                out.writeBoolean(doneFlags[p]);
                out.writeBoolean(unitDead[p]);
                out.writeBoolean(lapArmed1[p]);
                for (int j = 0; j < 36; j++) {
                    out.writeInt(stockCounts[p][j]);
                }
                for (int j = 0; j < 11; j++) {
                    out.writeBoolean(ownedItems[p][j]);
                }
            }
            for (int i = 0; i < 36; i++) {
                out.writeInt(cellCount2[i]);
                out.writeBoolean(ownedFlags[i]);
            }
            for (int i = 0; i < 11; i++) {
                out.writeInt(actionCounts[i]);
            }
            for (int i = 0; i < 56; i++) {
                out.writeInt(cellData[i]);
                out.writeInt(bufferB[i]);
                out.writeInt(cellLayer[i]);
                out.writeInt(cellAge2[i]);
                out.writeInt(cellAge3[i]);
                out.writeInt(landValue[i]);
                out.writeInt(landDays[i]);
                out.writeInt(landCare[i]);
                out.writeInt(cellFlags2[i]);
                out.writeInt(unitLevels[i]);
                out.writeInt(cellOwner[i]);
                out.writeInt(cellExtra[i]);
                out.writeInt(bufferC[i]);
                out.writeInt(cellTile[i]);
            }
            out.close();
            Storage.commit();
        } catch (Exception e) {
            try {
                out.close();
                Storage.commit();
            } catch (Exception e2) {
            }
        }
    }

    /** Reads record "1" in the order saveGame3 writes it; a read failure keeps what was read. */
    private void loadGame1() {
        DataInputStream in = null;
        try {
            in = Storage.openInput("1", 0);
            for (int i = 0; i < 4; i++) {
                saveVersion1[i] = in.readByte();
            }
            cursorPos = in.readInt();
            playerMoveSpeed = in.readInt();
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 10; j++) {
                    grid[i][j] = in.readInt();
                }
            }
            for (int i = 0; i < 5; i++) {
                cellTypes2[i] = in.readInt();
            }
            cpuMoveSpeed = in.readInt();
            farmSpeed = in.readInt();
            cpuFarmSpeed = in.readInt();
            wrapAround = in.readBoolean();
            animationEnabled = in.readBoolean();
            difficulty2 = in.readInt();
            turnCount = in.readInt();
            levelIndex2 = in.readInt();
            selectedItem = in.readInt();
            cursorX6 = in.readInt();
            bombCount = in.readInt();
            zoomLevel2 = in.readInt();
            startTime3 = in.readLong();
            gameActive1 = in.readBoolean();
            rankingMode = in.readBoolean();
            tycoonMode = in.readBoolean();
            allCollected = in.readBoolean();
            alive = in.readBoolean();
            canMove = in.readBoolean();
            isPaused2 = in.readBoolean();
            paused = in.readBoolean();
            isDead1 = in.readBoolean();
            randomMode = in.readBoolean();
            autoMode1 = in.readBoolean();
            allCpusBankrupt = in.readBoolean();
            for (int p = 0; p < 4; p++) {
                balance[p] = in.readLong();
                actionPoints[p] = in.readInt();
                actionPointsMax[p] = in.readInt();
                bufferA[p] = in.readInt();
                cellTypes[p] = in.readInt();
                cellLevels[p] = in.readInt();
                homeCols[p] = in.readInt();
                homeRows[p] = in.readInt();
                cropStages[p] = in.readInt();
                attackRange[p] = in.readInt();
                baseValues2[p] = in.readInt();
                lastLand[p] = in.readInt();
                cropSlots[p] = in.readInt();
                doneFlags[p] = in.readBoolean();
                unitDead[p] = in.readBoolean();
                lapArmed1[p] = in.readBoolean();
                for (int j = 0; j < 36; j++) {
                    stockCounts[p][j] = in.readInt();
                }
                for (int j = 0; j < 11; j++) {
                    ownedItems[p][j] = in.readBoolean();
                }
            }
            for (int i = 0; i < 36; i++) {
                cellCount2[i] = in.readInt();
                ownedFlags[i] = in.readBoolean();
            }
            for (int i = 0; i < 11; i++) {
                actionCounts[i] = in.readInt();
            }
            for (int i = 0; i < 56; i++) {
                cellData[i] = in.readInt();
                bufferB[i] = in.readInt();
                cellLayer[i] = in.readInt();
                cellAge2[i] = in.readInt();
                cellAge3[i] = in.readInt();
                landValue[i] = in.readInt();
                landDays[i] = in.readInt();
                landCare[i] = in.readInt();
                cellFlags2[i] = in.readInt();
                unitLevels[i] = in.readInt();
                cellOwner[i] = in.readInt();
                cellExtra[i] = in.readInt();
                bufferC[i] = in.readInt();
                cellTile[i] = in.readInt();
            }
            in.close();
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Mode 1's start (updateStage), the twin of initDefaults: loads record "1"; a record of another
     * version is cleared and given the default speeds, and its records are seeded (total assets 1000,
     * periods 820, i.e. 15 years); the title cursor goes to "つづきから" when a game is saved.
     */
    private void restoreDefaults() {
        loadGame1();
        if (saveVersion1[0] != 8) {
            clearRecord(1, 12000, 0);
            loadGame1();
            cursorPos = 6;
            playerMoveSpeed = 400;
            cpuMoveSpeed = 200;
            farmSpeed = 300;
            cpuFarmSpeed = 600;
            saveGame3();
            saveVersion1[1] = -1;
        }
        if (saveVersion1[1] != 3) {
            for (int i = 0; i < 5; i++) {
                cellTypes2[i] = i <= 1 ? 1000 : 820;
                for (int j = 0; j < 10; j++) {
                    grid[i][j] = cellTypes2[i];
                }
            }
            saveGame3();
        }
        if (saveVersion1[3] != 2) {
            gameActive1 = false;
            saveGame3();
        }
        if (gameActive1) {
            titleCursor = 1;
        }
        random = new Random();
        screenState3 = -2;
    }

    /**
     * Mode 1's session start (the new game's start lands at 108, or "つづきから"), the twin of
     * startSession: the flag is set and saved, then the month begins on the board. The penalty of
     * startSession has no mode 1 screen in any slice.
     */
    private void startSession1() {
        gameActive1 = true;
        saveGame3();
        resetTurn();
    }

    /**
     * Mode 2's "つづきから" (title entry 1) and the key of its penalty screen 107: the twin of
     * startSession on mode 2's session flag (gameActive: a new game sets it, the exits and saveData
     * clear it). A game that was left without them costs a tenth of the land value first
     * (drawResetPenalty); then the flag is set and saved, and the game goes on at the farm phase,
     * where the autosave keeps it (121).
     */
    private void loadGame() {
        if (gameActive) {
            funds[0] -= sumCropValue(0) / 10L;
            saveGame();
            screenState3 = 107;
            gameActive = false;
            return;
        }
        gameActive = true;
        saveGame();
        screenState3 = 121;
    }

    /** Mode 2's "ランキング" in the game's system menu: the best 5 of the total assets (state 5). */
    private void openRanking() {
        borderWidth = 0;
        screenState3 = 5;
    }

    /** Mode 2: the seeds a player holds, all kinds together (record condition 6, checkUnlocks). */
    private long sumCropCounts(int player) {
        long total = 0;
        for (int i = 0; i < 40; i++) {
            total += cropCounts2[player][i];
        }
        return total;
    }

    private int getSelectedIndex() {
        // not yet joined
        return -1;
    }

    private void drawStripes(int p0, int p1, int p2, int p3, int p4, int p5) {
        // not yet joined
    }

    private void drawNotice() {
        // not yet joined
    }

    private void showMessage(int p0) {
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

    private int assetAt(int p0) {
        // not yet joined
        return 0;
    }

    private int weightedSum(int p0) {
        // not yet joined
        return 0;
    }

    private int saveSettings(boolean p0) {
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

    private void advanceAnimation(int direction) {
        // not yet joined
    }

    private void updateCounters(int p0) {
        // not yet joined
    }

    private void advanceCursors(int i2) {
        // not yet joined
    }

    private void closeTextInput() {
        // not yet joined
    }

    private void showCommunicatingTop() {
        // not yet joined
    }

    private void showCommunicatingBottom() {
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

    private void setPaused(boolean p0) {
        // not yet joined
    }

    private void setRunning(boolean p0) {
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

    private void setUpdating(boolean p0) {
        // not yet joined
    }

    private void setRendering(boolean p0) {
        // not yet joined
    }

    private void showAd(boolean p0) {
        // not yet joined
    }

    private void showAdBanner(boolean p0) {
        // not yet joined
    }

    private void releaseResources() {
        // not yet joined
    }

    private void setMode(int p0) {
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

    private void addEntry(int p0, int p1, int p2, int p3, int p4, String p5, String p6) {
        // not yet joined
    }

    private void addLogEntry(int p0, int p1, int p2, boolean p3) {
        // not yet joined
    }

    private void drawResultMessage(int speaker, int reaction) {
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

    private void resetPhase() {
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

    private void drawCalendarScreen() {
        // not yet joined
    }

    private void drawTradeScreen(int p0) {
        // not yet joined
    }

    private void drawSaveScreen(int p0) {
        // not yet joined
    }

    private void refreshLand(int p0) {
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

    private int markSlotUsed(int p0) {
        // not yet joined
        return 0;
    }

    private void showSeedMessage(String p0) {
        // not yet joined
    }

    private int drawMenuPanel() {
        // not yet joined
        return 0;
    }

    private int markCell(int p0, int p1) {
        // not yet joined
        return 0;
    }

    private void applyReleaseDelay(int duration) {
        // not yet joined
    }

    private void clampScroll3(int amenb, int amensv) {
        // not yet joined
    }

    private void openAbout() {
        // not yet joined
    }

    private void drawScreen108() {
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

    private void setTitles(String t1, String t2) {
        // not yet joined
    }

    private void redrawAll(boolean p0) {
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
        }
        releaseKey(mapGamepadKey(key)); // every release, as onKeyDown passes on every press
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
        initDefaults();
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
        registerMode = currentCounts[rankSlot] < cropStock[rankSlot][0];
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
                                debugEnabled = true;
                                return;
                            }
                            break;
                        case 2:
                            if (showBorder) {
                                updateTimerB(false);
                                updateTimerA(true);
                                stepCounter = 0;
                                screenState3 = 0;
                                gameActive1 = false;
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
                     debugEnabled = true;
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

    private void shutdown() {
        // Update and render are turned off before drawing by hand, so this black 240x240 frame
        // with its text is what stays on screen while saving.
        setUpdating(false);
        setRendering(false);
        renderer.beginFrame();
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText3("\u7d42\u4e86\u51e6\u7406\u4e2d...", 110, Color.rgb(255, 255, 255));
        renderer.endFrame();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}
        saveGame();
        // The screenState3 is changed only after saveState, so the save holds the screenState3 from before
        // shutdown.
        screenState3 = -4;
        clearMargins();
        offerAdReward(2);
    }

    private void clearMargins() {
        // Only runs in landscape, or while Noen.visible is false.
        if (!portrait || !Noen.visible) {
            activity.updateLayout(true);
            updateText(1, "");
            updateText(2, "");
            flushTopIcons();
            if (portrait) {
                // In portrait, the overlay is repainted only when a bar is marked dirty. The
                // negative y blanks the margin above the 240x240 field.
                if (!topBarDirty && !bottomBarDirty) {
                    return;
                }
                renderer.beginFrame();
                int top = this.topMargin;
                drawColorRect(0, -top, 240, top, Color.rgb(0, 0, 0));
            } else {
                renderer.beginFrame();
                int left = this.leftMargin;
                // In landscape, both side margins around the 240-pixel-wide field are painted
                // black.
                drawColorRect(-left, 0, left, 240, Color.rgb(0, 0, 0));
                drawColorRect(240, 0, rightMargin, 240, Color.rgb(0, 0, 0));
            }
            renderer.endFrame();
        }
    }

    private void quitGame() {
        showAd(false);
        showAdBanner(false);
        painter.beginFrame();
        drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText3("\u7d42\u4e86\u51e6\u7406\u4e2d...", 110, Color.rgb(255, 255, 255));
        painter.endFrame();
        try {
            // The short pause lets the closing frame show before shutdown.
            Thread.sleep(100L);
        } catch (Exception e) {}
        shutdown();
        screenState3 = -4;
        releaseResources();
        setMode(1);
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
        drawColorLabel("ミニお知らせ", left + 8, top + 6, Color.rgb(255, 255, 0));
        drawColorLabel(this.dialogTexts[this.flavorIndex], left + 12, top + 24, Color.rgb(255, 255, 255));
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
		drawMenuRow("農園速度", padLeft(this.alertDelay3 / 10, 4),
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
			keyPressedStates[cactn] = cellBlocked[cactn] = false;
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

    public void setScrollState() {
        clearFlag(0);
        revealItem(0);
        clearFlag(1);
        revealItem(1);
        // States 109 through 118 use timer B. Every other state uses timer A. busy5 is zeroed
        // either way before the timer restarts.
        switch (screenState3) {
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
                busy5 = 0;
                updateTimerB(true);
                break;
            default:
                busy5 = 0;
                updateTimerA(true);
                break;
        }
    }

    public void setZoomState() {
        clearFlag(0);
        revealItem(0);
        clearFlag(1);
        revealItem(1);
        // States 108 through 117 use the alternate B timer. This range differs from
        // setScrollState's. bannerHeight is zeroed in both branches before the timer restarts.
        switch(screenState3) {
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
                bannerHeight = 0;
                updateTimerBAlt(true);
                break;
            default:
                bannerHeight = 0;
                updateTimerALevel(true);
                break;
        }
    }

    private void revealItem(int index)
    {
        this.isDoneFlags[index] = true;
        // The icon takes the cell's current age at the moment it is revealed.
        this.iconIndex[index] = this.cropAge[index];
    }

	private void clearFlag(int p3) {
		isDoneFlags[p3] = false;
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
                drawWholeMap0();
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

    private void drawResetScreen() {
        drawColorRect(0, 0, 240, 240, Color.rgb(34, 138, 34));
        drawCenteredText("リセットもぐら＆悪魔登場！", 12, Color.rgb(255, 68, 68),
                Color.rgb(0, 0, 0));
        painter.drawSprite(this.itemSprites[8], 60, 55);
        painter.drawSprite(this.itemSprites[4], 148, 55);

        String greeting =
                "ちゃんと終了しないと駄目じゃないか！\n罰としてお金を減らしたからな〜  へへ\n";
        // The amount shown is one fifth of totalLandValue(0), truncated: 1,000,000 shows as 200,000.
        drawCenteredText("お金が" + formatNumber(totalLandValue(0) / 5L) + "減りました…", 180, Color.rgb(255, 0, 0), Color.rgb(0, 0, 0));
        drawCenteredText(greeting, 130, Color.rgb(255, 255, 255), Color.rgb(
                0, 0, 0));

        drawNextPrompt();
    }

    private void startSession() {
        if(locked) {
            // Ending a ghost session deducts a tenth of asset 0 with integer division, e.g. 1234
            // takes off 123.
            long l = totalLandValue(0);
            accrued[0] -= l / 10L;
            saveGame2();
            screenState3 = 105;
            locked = false;
            return;
        }
        bestScore2 = 0;
        // The flag is set before saving, so the saved file records the session as started.
        locked = true;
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

   private String formatNumber(long value) {
      long n = value;
      String formatted = formatYen(n, false, false, false);
      return formatted;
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
                if (!zArr[i7] && this.bannerWidths[i7] != 0) {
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
                    drawMessageBar(this.areaNames[i7][0] + "：" + this.disasterNames[this.bannerWidths[i7]], Color.rgb(255, 51, 51));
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
            info = line + "：" + disasterNames[bannerWidths[z]] + "\n";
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
                bannerWidths[i] = randomBelow2(maxTier2);
                next = false;
                // A drawn value is accepted only if it fits getCategoryValue(). 2 needs mask 8, 3
                // needs any mask other than 8, and 1 needs mask 2 or 4. 0 is always redrawn.
                if ((bannerWidths[i] == 2) && (getCategoryValue() != 8)) next = true;
                if ((bannerWidths[i] == 3) && (getCategoryValue() == 8)) next = true;
                if ((bannerWidths[i] == 1) && (getCategoryValue() != 2) && (getCategoryValue() != 4)) next = true;
                if (bannerWidths[i] == 0) next = true;
                disasterOccurred = true;
                // The guard reaches 11 on the twelfth draw. At that point 0 is stored and the loop
                // ends, so at most 12 draws are made.
                if (guard > 10) {
                    bannerWidths[i] = 0;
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

	private void runRivalTurns(){
		rivalTurnState=1;
		updateText(1, "\u65e9\u9001");
		rivalInterrupted=false;
		// Index 0 is the player; only rivals 1 to 3 take turns, and retired ones are skipped.
		for(int i=1; i<4; i++){
			if(!unlockedFlags[i]){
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

   private void drawMenuScreen() {
      int bg = backgroundColor;
      drawColorRect(0, 0, 240, 240, bg);
      resetBackground();
      String[] menu = currentLabels;
      String[] base = buttonLabels;
      int level = bonusValue;
      // Identity comparison: the help text shows only when currentLabels is the very array
      // buttonLabels. The list then starts higher, at 78, leaving room for the text at 172.
      if (menu == base) {
         drawListMenu(menu, 55, 78, 130, level, null);
         String label = "\u81ea\u52d5\u30e2\u30fc\u30c9\u3092\u884c\u3046\u3068LV\u30a2\u30c3\u30d7\u53ef\u80fd\u306a\u3001"
            + "\n\u5834\u6240\u3092\u81ea\u52d5\u3067LV\u30a2\u30c3\u30d7\u3057\u3001\u305d\u308c\u4ee5\u5916\u306f"
            + "\n\u306a\u306b\u3082\u305b\u305a\u306b\u6708\u65e5\u304c\u9032\u307f\u307e\u3059\u3002"
            + "\n\u81ea\u52d5\u30e2\u30fc\u30c9\u306f\u89e3\u9664\u53ef\u80fd\u3067\u3059\u3002"
            + "\n";
         int textColor = Color.rgb(255, 255, 255);
         int shadowColor = Color.rgb(0, 0, 0);
         drawCenteredText5(label, 172, textColor, shadowColor);
      }
      else {
         drawListMenu(menu, 55, 90, 130, level, null);
      }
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
                refreshFarm(activePlayer);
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
		drawBannerText(text, 22);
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
				drawFreeMap1();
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
				drawMapScreen();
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

	/**
	 * 下位4ビットのうち立っているビットの数
	 */
	private int countEntryBits(int index) {
		int count = 0;
		for (int bit = 0; bit < 4; bit++) {
			// The count covers bits 0-3 only, so the result is 0 to 4.
			if ((seedData[index][1] & 1 << bit) != 0) {
				count++;
			}
		}
		return count;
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
        // The shown remainder is actionPoints[0], not energy[0].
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
                        this.canPlant1(position, i)) {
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

    /**
     * Caps each of the 4 areas' 36 seed stocks at 999. Values below zero are left as they are.
     */
    private void clampSeedCounts() {
        for (int i = 0; i < 4; i++) {
            for (int slot = 0; slot < 36; slot++) {
                this.stockCounts[i][slot] =
                        Math.min(999, this.stockCounts[i][slot]);
            }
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
	 * Upgrades at most one cell per call. Level 1 cells are tried before level 2, and so on up to
	 * 4, with the lowest index first within a level. It costs 10 action points, sizeFor(order)
	 * seeds of the cell's crop and levelUpCost1(order) from the balance; a cell short of either is
	 * passed over.
	 */
	private boolean tryLevelUp(int owner, int region) {
		if (actionPoints[owner] < 10) {
			return false;
		}
		// The human player (owner 0) waits half of baseY2; CPU players use alertDelay.
		int wait = owner == 0 ? baseY2 / 2 : this.alertDelay;
		for (int i = 1; i < 5; i++) {
			for (int order = 0; order < MAP_TOTAL; order++) {
				// cellData packs the owner in bits 0-3, the region in bits 4-7 and the crop type
				// in bits 8-15.
				int mType = (this.cellData[order] & 0xff00) >> 8;

				// A region of -1 matches every region.
				if (region != (0xffffffff)) {
					if (region != ((this.cellData[order]) & 0xf0) >> 4) {
						continue;
					}
				}
				if (((this.cellData[order]) & 0xf) != owner) {
					continue;
				}
				if (mType == HOR_COUNT) {
					continue;
				}
				if (cellAge2[order] != i) {
					continue;
				}
				if (stockCounts[owner][mType] < this.sizeFor(order)) {
					continue;// 種足りないよ
				}
				if (balance[owner] < levelUpCost1(order)) {
					continue;
				}
				stockCounts[owner][mType] -= this.sizeFor(order);
				this.balance[owner] -= levelUpCost1(order);
				actionPoints[owner] -= 10;
				this.cellLayer[(this.cursorIndex3)] += this.sizeFor(order);
				markSlotUsed(order);
				cropSlots[owner] = order;
				cellAge2[order] += 1;

				this.cellData[order] = (this.cellData[order] & ~0xf) | owner;
				this.drawTitleBar2(this.cropNames[mType][0] + "をレベルアップ！");

				this.drawMenuPanel();
				this.markCell(order, owner);
				this.drawStatusBar2(owner);
				// ウェイト
				if (!this.fastMode || owner == 0) {
					applyReleaseDelay(wait);
				}
				return true;
			}
		}
		return false;
	}

	private int sizeFor(int ix) {
		switch (cellAge2[ix]) {
		case 1: return 3;
		case 2: return 12;
		case 3: return 35;
		case 4: return 75;
		default: return 0;
		}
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
                                                                            // confirmed, number stays -1 and the rolled
                                                                            // value is kept.
                                                                            if (!confirmed) {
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
                                                                        bonusMessage = replaceAllText("\u81e8\u6642\u30dc\u30fc\u30ca\u30b9\u30b2\u30c3\u30c8\uff01\n\u304a\u91d1\u304c XXX\u5897\u3048\u307e\u3057\u305f\uff01",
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
                                                                    walkerX = this.cellX[0];
                                                                    startY = cellY2[0];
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
                                                                                moveTo(this.cellX[0], cellY2[0]);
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
                                                                            walkerX = this.cellX[0];
                                                                            startY = cellY2[0];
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
                                                                    int[] xs = this.cellX;
                                                                    int player = this.currentPlayer;
                                                                    drawCursor(xs[player], cellY2[player]);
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
                                                                                                int cell = selectedCell;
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
                                                                                                int cell = selectedCell;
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
                                                                                            int cell = selectedCell;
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
                                                                                                        && this.funds[0] >= levelUpMoneyCost2(selectedCell)
                                                                                                        && this.staminaLeft[0] >= 10) {
                                                                                                // This level-up shortcut needs all of the following:
                                                                                                // level below 5, at least levelUpMaterialCost2 seeds
                                                                                                // of the cell's own crop, levelUpMoneyCost2 funds and
                                                                                                // 10 staminaLeft. The shortcut is skipped only when
                                                                                                // mapPickMode, quickMode and quickModeAlt are all
                                                                                                // on.
                                                                                                materialCost = levelUpMaterialCost2(selectedCell);
                                                                                                moneyCost = levelUpMoneyCost2(selectedCell);
                                                                                                showBorder = true;
                                                                                                target = 135;
                                                                                                } else if (this.tileAges[selectedCell] < 100) {
                                                                                                returnState2 = 123;
                                                                                                target = 148;
                                                                                                } else {
                                                                                                target = 144;
                                                                                                }
                                                                                            } else if (fieldMenuOptions()[0]
                                                                                                    && this.staminaLeft[0] >= (unlockFlags[0][9] ? 15 : 20)
                                                                                                    && this.funds[0] >= cellCosts[stageIndex2][selectedCell][1]) {
                                                                                                // Option 0 on another player's cell needs 15 staminaLeft
                                                                                                // with upgrade 9 (else 20) and
                                                                                                // cellCosts[stageIndex2][cell][1] funds. The same
                                                                                                // checks are repeated when the 125 confirmation is
                                                                                                // accepted.
                                                                                                showBorder = true;
                                                                                                target = 125;
                                                                                            } else if (fieldMenuOptions()[1]
                                                                                                    && this.staminaLeft[0] >= (unlockFlags[0][9] ? 25 : 35)
                                                                                                    && this.funds[0] >= landValue(selectedCell)
                                                                                                    * ((40L - this.cellLevel[selectedCell]) * 28L / 320L)) {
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
                                                                                                int data = this.cellFlags3[selectedCell];
                                                                                                boolean[] enabled = this.actionEnabled;
                                                                                                enabled[0] = true;
                                                                                                enabled[1] = true;
                                                                                                enabled[2] = true;
                                                                                                enabled[3] = true;
                                                                                                // Action 4 stays available only while staminaMax is
                                                                                                // below its cap (100, or 120 with upgrade 10), and
                                                                                                // action 5 only while cropRipeness is below 1000. A cursor
                                                                                                // on a disabled entry moves to entry 0, which is
                                                                                                // always enabled, so the 124 cycling loops have an
                                                                                                // entry to stop on.
                                                                                                enabled[4] = this.staminaMax[0] < (unlockFlags[0][10] ? 120 : 100);
                                                                                                enabled[5] = this.cropRipeness[0] < 1000;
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
                                                                    // cell popups, recomputes selectedCell from the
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
                                                                    selectedCell = newRow * 9 + newColumn;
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
                                                                                    if (!canPlant(selectedCell, seed)) {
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
                                                                        applyClear(selectedCell, -1);
                                                                        return;
                                                                    }
                                                                    if (cursor == 2) {
                                                                        applyClear(-1, (this.cellFlags3[selectedCell] & 0xf0) >> 4);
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
                                                                    materialCost = levelUpMaterialCost2(selectedCell);
                                                                    moneyCost = levelUpMoneyCost2(selectedCell);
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
                                                                                                    * 999 / cellScale(selectedCell) >= 100L - this.tileAges[selectedCell]) {
                                                                                                while ((unlockFlags[0][3] ? 33000000L : 22000000L) * careAmount
                                                                                                        / cellScale(selectedCell) >= 100L - this.tileAges[selectedCell]) {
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
                                                                                        applyCare(selected == 3 ? -1 : (this.cellFlags3[selectedCell] & 0xf0) >> 4);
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
                                                                                int gain = (int) (careEffect / cellScale(selectedCell));
                                                                                careGain = gain;
                                                                                int[] growth = this.tileAges;
                                                                                int cell = selectedCell;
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
                                                                                // index 10 raises the staminaMax cap.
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
                                                                                int[] strengths = this.staminaMax;
                                                                                int current = strengths[0];
                                                                                int selectedTraining = this.trainCursor;
                                                                                // The gain is 3 for training 1, using the local
                                                                                // three that still holds 3, and 1 for the others. It
                                                                                // is cut to what remains below the cap of 100, or
                                                                                // 120 with upgrade 10. Example: staminaMax 99 with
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
                                                                                int[] fameValues = this.cropRipeness;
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
                                                                                            rankedIn = true;
                                                                                            openRanking();
                                                                                            return;
                                                                                        }
                                                                                        hasSaveData = true;
                                                                                        fromFieldMenu = true;
                                                                                        gameActive = false;
                                                                                        // savedCell[0] records the cursor cell on both the
                                                                                        // save-and-title and the quit paths.
                                                                                        savedCell[0] = selectedCell;
                                                                                        quitGame();
                                                                                        return;
                                                                                    }
                                                                                    lockCanvas();
                                                                                    drawMessage("\u4fdd\u5b58\u4e2d\u2026");
                                                                                    unlockCanvas();
                                                                                    // This path shows the saving message, stores the
                                                                                    // cursor cell and leaves through the shared title
                                                                                    // exit.
                                                                                    savedCell[0] = selectedCell;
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
                                    // rankedIn and resultPending. Key 6 resets stageIndex2 to
                                    // 0, forgets the save and goes to 5. Any other key clears
                                    // keyAccepted.
                                    if (key == 1) {
                                        rankedIn = false;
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
                                                        int cell = selectedCell;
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
                                                        long price = landValue(selectedCell);
                                                        int[] levels = this.cellLevel;
                                                        int cell = selectedCell;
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
                                                            int selected = selectedCell;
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
                                                            int takenCell = selectedCell;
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
                                                            if (checkUnlock(0, (this.cellFlags3[selectedCell] & 0xf0) >> 4)) {
                                                                unlockOccurred = true;
                                                            }
                                                            if (isDefeated(owner)) {
                                                                beatenRival = owner;
                                                                boolean[] beaten = this.armedFlags;
                                                                beaten[owner] = true;
                                                                rivalDefeated = true;
                                                                // allRivalsBeaten is set only when rivals 1, 2 and 3
                                                                // are all marked; slot 0 of armedFlags is never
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
                                                        int cell = selectedCell;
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
                                                int cell = selectedCell;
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
                                    int cell = selectedCell;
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
                        // within 50-500. Row 2 (autoWaitTime) moves by 50, holds at 100 when at or
                        // below it, and never rises above 1000. Row 4 (moneyTotal) wraps over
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
                                                    int level = moneyTotal;
                                                    moneyTotal = level < 10 ? level + 1 : zero;
                                                }
                                            } else {
                                                int level = moneyTotal;
                                                moneyTotal = level <= 0 ? 10 : level - 1;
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
                                            int value = autoWaitTime;
                                            autoWaitTime = value >= 1000 ? 1000 : value + 50;
                                        }
                                    } else {
                                        int value = autoWaitTime;
                                        autoWaitTime = value <= 100 ? 100 : value - 50;
                                    }
                                    int value = autoWaitTime;
                                    autoWaitTime = value < 1000 ? value : 1000;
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
                // borderWidth wraps over 0-7. Key 1 goes to state 5 and back returns to the title.
                if (key != 1) {
                    if (key == 2) {
                        int cursor = this.borderWidth;
                        this.borderWidth = cursor > 0 ? cursor - 1 : seven;
                        return;
                    }
                    if (key == 3) {
                        int cursor = this.borderWidth;
                        this.borderWidth = cursor < 7 ? cursor + 1 : zero;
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
        if (animationFrame < 2) {
            // Title input is ignored until animationFrame reaches 2.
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
    * Applies effect itemType to player itemIndex. The state change always happens. When
    * autoSaveDisabled is set the method returns before drawing, so no icon, portrait or message
    * panel appears.
    */
   private void applyItemEffect(int itemIndex, int itemType) {
      String[] effectList = eventMessages;
      String template = effectList[itemType];
      switch (itemType) {
      case 4: {
         // Same funds update as the default case; only the label shows the negated amount.
         long cost = bonusAmount(itemType);
         lastCost2 = cost;
         funds[itemIndex] += cost;
         String costLabel = formatNumber2(-cost);
         template = replaceAllText(template, "XXX", costLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      }
      case 6: {
         int find = 0;
         int cropIdx;
         int stock;
         // 在庫が3以上ある作物を最大21回まで探す
         while (true) {
            cropIdx = randomBelow2(28);
            stock = cropCounts2[itemIndex][cropIdx];
            if (stock >= 3 && (itemIndex != 0 || achieved[cropIdx])) {
               break;
            }
            if (find >= 20) {
               break;
            }
            find++;
         }
         // If no crop qualifies within the tries, the last pick is used anyway and may hold fewer
         // than 3. Sells half the stock, at most 99: 250 sells 99, 7 sells 3 and 1 sells 0.
         int maxSell = stock / 2;
         int maxCap = 99;
         int sellAmount = maxCap;
         if (maxSell < maxCap) {
            sellAmount = stock / 2;
         }
         String[] infoRow = cropInfo2[cropIdx];
         String cropName = infoRow[0];
         template = replaceAllText(template, "XXX", cropName);
         template = replaceAllText(template, "YYY", "" + sellAmount);
         cropCounts2[itemIndex][cropIdx] -= sellAmount;
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      }
      case 7: {
         boolean isWarrior = unlockFlags[itemIndex][10];
         int maxStamina = isWarrior ? 120 : 100;
         int current = staminaMax[itemIndex];
         int need = 1;
         // Raises the maximum by 1, capped at 120 with unlock flag 10 and at 100 otherwise. At the
         // cap need is 0; above it need turns negative and pulls the value back (105 with cap 100
         // gives -5).
         if (maxStamina - current < 1) {
            need = maxStamina - current;
         }
         staminaMax[itemIndex] = current + need;
         int inc = need;
         String maxLabel = "" + staminaMax[itemIndex];
         template = replaceAllText(template, "YYY", "" + inc);
         template = replaceAllText(template, "XXX", maxLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait2(itemIndex);
         break;
      }
      case 9: {
         int bonus = randomBelow2(6);
         bonus += 25;
         int added = bonus;
         // No upper bound is applied to remaining stamina.
         staminaLeft[itemIndex] += added;
         int stamina = staminaLeft[itemIndex];
         String staminaLabel = "" + stamina;
         template = replaceAllText(template, "YYY", "" + added);
         template = replaceAllText(template, "XXX", staminaLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait2(itemIndex);
         break;
      }
      case 8: {
         int current = staminaMax[itemIndex];
         int decrement = 1;
         // Lowers the maximum by 1 but not below 30. A value of 30 gives 0, and 25 gives -5, which
         // raises it back to 30.
         if (current - 30 < 1) {
            decrement = current - 30;
         }
         staminaMax[itemIndex] = current - decrement;
         int dec = decrement;
         String maxStr = "" + staminaMax[itemIndex];
         template = replaceAllText(template, "YYY", "" + dec);
         template = replaceAllText(template, "XXX", maxStr);
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait2(itemIndex);
         break;
      }
      case 10:
         buildingLevels[itemIndex]++;
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait2(itemIndex);
         break;
      case 11:
         isSkipped = true;
         if (autoSaveDisabled) {
            return;
         }
         drawPortrait2(itemIndex);
         break;
      case 12: {
         boolean toggled;
         toggled = confirmed;
         toggled ^= true;
         confirmed = toggled;
         if (autoSaveDisabled) {
            return;
         }
         // The replacement text is used only when the flag turns on; turning it off shows the
         // stored template.
         if (toggled) {
            template = "\u30b9\u30ed\u30c3\u30c8\u304c\u30e9\u30f3\u30c0\u30e0\u30e2\u30fc\u30c9\u306b\u306a\u308a\u307e\u3057\u305f\uff01";
         }
         drawEventIcon2(itemType);
         break;
      }
      case 13: {
         int bonus = randomBelow2(3);
         bonus += 7;
         int delta = bonus;
         int value = cropRipeness[itemIndex];
         // Clamps so ripeness ends at most 1000: value 995 with delta 8 adds only 5.
         boolean clamp = value < 1000 - delta;
         if (!clamp) {
            delta = 1000 - value;
         }
         cropRipeness[itemIndex] += delta;
         String dStr = "" + delta;
         String vStr = "" + cropRipeness[itemIndex];
         template = replaceAllText(template, "YYY", dStr);
         template = replaceAllText(template, "XXX", vStr);
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      }
      case 14: {
         int bonus = randomBelow2(3);
         bonus += 7;
         // No lower bound is applied here, unlike the 1000 cap in case 13.
         cropRipeness[itemIndex] -= bonus;
         String dStr = "" + bonus;
         String vStr = "" + cropRipeness[itemIndex];
         template = replaceAllText(template, "YYY", dStr);
         template = replaceAllText(template, "XXX", vStr);
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      }
      case 15:
         cellX[itemIndex] = 0;
         cellY2[itemIndex] = 0;
         cellLevels2[itemIndex] = 2;
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      case 16:
         cellX[itemIndex] = 15;
         cellY2[itemIndex] = 12;
         cellLevels2[itemIndex] = 1;
         cellVisited[itemIndex] = true;
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      default: {
         long cost = bonusAmount(itemType);
         lastCost2 = cost;
         funds[itemIndex] += cost;
         String costLabel = formatNumber2(cost);
         template = replaceAllText(template, "XXX", costLabel);
         if (autoSaveDisabled) {
            return;
         }
         drawEventIcon2(itemType);
         break;
      }
      }
      // The panel spans x 4–236 and y 178–238 of the 240-pixel screen. The 212 wrap width leaves
      // 10 pixels on each side of text starting at x 14.
      int panelX = 4;
      int panelY = 178;
      int panelW = 232;
      int panelH = 60;
      drawGradientPanel(panelX, panelY, panelW, panelH);
      int wrapW = 212;
      String wrapped = wrapText(template, wrapW);
      int textX = 14;
      int textY = 188;
      int colorA = Color.rgb(255, 255, 255);
      int colorB = Color.rgb(0, 0, 0);
      drawItemText(wrapped, textX, textY, colorA, colorB);
   }

    private void endTurn(boolean extraStep) {
        // The current cell is saved before the turn phase resets and the fields, players and screenState3
        // are updated.
        savedCell[0] = selectedCell;
        showMessageAndRedraw(2, "");
        setTurnPhase(0);
        if (extraStep) {
            applyOptionalStep();
        }
        updateFields();
        updatePlayers();
        refreshState();
        // The phase is set to 0 again after the updates and before phase 0 starts.
        setTurnPhase(0);
        startPhase(0);
    }

	private void drawItemTable2() {
		// List 0 shows unlock columns 0-7 and list 1 shows columns 8-15. Entries not yet enabled
		// are shown as question marks.
		int page = this.viewMode == 0 ? 0 : 8;
		String[] name = this.viewMode == 0 ? this.toolUpgradeItems : facilityUpgradeItems;
		boolean[] check = getEnabledFlags(this.viewMode);

		this.needsRedraw = true;
		showNotice(3, 20, 234, 200);
		drawColorLabel("■", 132, 28, this.getTypeColor(0));
		drawColorLabel("■", 132 + 28, 28, this.getTypeColor(1));
		drawColorLabel("■", 132 + 28 * 2, 28, this.getTypeColor(2));
		drawColorLabel("■", 132 + 28 * 3, 28, this.getTypeColor(3));
		this.drawCenteredText2("左右キーでリスト切替", 176);
		int y = 45;
		for (int i = 0; i < 8; i++) {
			String v;
			if (check[i] == false) {
				v = "？？？？？";
			} else {
				v = name[i];
			}
			this.drawItemText(v, 16, y, Color.rgb(255, 255, 255),
					Color.rgb(0, 0, 0)); // 名前
			this.drawItemText(this.unlockFlags[0][i + page] ? "○" : "--", 132, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.unlockFlags[1][i + page] ? "○" : "--", 132 + 28, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.unlockFlags[2][i + page] ? "○" : "--", 132 + 28 * 2, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			this.drawItemText(this.unlockFlags[3][i + page] ? "○" : "--", 132 + 28 * 3, y,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			y += 14;
		}
	}

	// 土地情報と農作物情報を表示する
	private void drawLandInfo3() {
		drawGradientPanel(3, 3, 234, 234);
		drawCenteredText("\u571f\u5730\u60c5\u5831", 13, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
		// The region comes from bits 4-7 of the plot word and indexes both regionNames2 and
		// regionStats for the current area.
		int region = (cellFlags3[selectedCell] & 0xf0) >> 4;
		drawItemText("\u5730  \u65b9\uff1a" + regionNames2[stageIndex2][region][0], 14, 33, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u6240\u6709\u8005\uff1a" + getPlayerName2(cellFlags3[selectedCell] & 0xf), 14, 48, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u4fa1  \u683c\uff1a" + formatNumber2(cellCosts[stageIndex2][selectedCell][1]), 110, 33, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u6c17  \u6e29\uff1a" + getTemperatureText(selectedCell), 110, 48, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u624b\u5165\u5ea6\uff1a" + tileAges[selectedCell], 14, 63, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u707d\u5bb3\u7387\uff1a" + regionStats[stageIndex2][region][0] + "%", 110, 63, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u7279  \u5fb4\uff1a", 14, 78, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(wrapText(regionNames2[stageIndex2][region][1], 168), 62, 78, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		int plot = cellFlags3[selectedCell];
		drawCenteredText("\u8fb2\u4f5c\u7269\u60c5\u5831", 128, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
		drawItemText("\u8fb2\u4f5c\u7269\uff1a" + cropInfo2[(cellFlags3[selectedCell] & 0xff00) >> 8][0], 14, 148, Color.rgb(255, 255, 255),
				Color.rgb(0, 0, 0));
		drawItemText(new StringBuilder().append("\u30ec\u30d9\u30eb\uff1a").append(cellLevel[selectedCell] == 0 ? "--" : "" + cellLevel[selectedCell]).toString(),
				14, 163, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText("\u7279  \u5fb4\uff1a", 14, 178, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawItemText(wrapText(getUnitName((cellFlags3[selectedCell] & 0xff00) >> 8), 168), 62, 178, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		drawHintIcon((cellFlags3[selectedCell] & 0xff00) >> 8, 158, 141);
	}

	private void drawHintIcon(int paramInt1, int paramInt2, int paramInt3){
		// 40 draws nothing. 0-9 are clouds, 10-19 bugs, and 20 and above beasts.
		if (paramInt1 == 40)
			return;
		if (paramInt1 < 10){
		painter.drawSprite(yasaiImages[paramInt1], paramInt2, paramInt3);
		return;
		}
		if (paramInt1 >= 20){
		painter.drawSprite(gattaiImages[paramInt1 - 20], paramInt2, paramInt3);
		return;
		}
	painter.drawSprite(kudaImages[paramInt1 - 10], paramInt2, paramInt3);
	}

	private String getUnitName(int cellType) {
		return ""+cropInfo2[cellType][1];
	}

    /**
     * The -1 returned for an unknown type is 0xFFFFFFFF, which Android reads as opaque white.
     */
    private int getTypeColor(int type)
    {
        switch (type)
        {
            case 0:
                return Color.rgb(170, 255, 170);
            case 1:
                return Color.rgb(170, 192, 255);
            case 2:
                return Color.rgb(255, 255, 170);
            case 3:
                return Color.rgb(255, 170, 192);
            default:
                return -1;
        }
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
                drawStartPositionSelect(setupStep);
                break;
            case 107:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawResetPenalty();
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
                if (walkerX == cellX[0] && walkerY == cellY2[0]) {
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
                drawItemTable2();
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

    private void drawStartPositionSelect(int player) {
        drawTileAt(0, 0, 240, 240);
        drawCoins(player, 10, 40);
        drawColorRect(72, 50, 80, 60, Color.rgb(153, 102, 51));
        drawRectFrame1(72, 50, 80, 60, Color.rgb(0, 0, 0));
        String tipMsg;
        // A player outside 0 to 3 gets the placeholder "--".
        switch (player) {
            case 0:
                tipMsg = "\u3042\u306a\u305f\u306e\u958b\u59cb\u4f4d\u7f6e\u306b\u306a\u308a\u307e\u3059";
                break;
            case 1:
                tipMsg = "\u5b89\u3044\u7a2e\u304b\u3089\u8cfc\u5165\u3059\u308b\u50be\u5411\u304c\u3042\u308a\u3002\n\u30d0\u30e9\u30f3\u30b9\u304c\u53d6\u308c\u3066\u3044\u307e\u3059\u3002";
                break;
            case 2:
                tipMsg = "\u571f\u5730\u3092\u5e83\u3052\u308b\u306e\u304c\u597d\u304d\u3067\u3059\u3002\n\u5e8f\u76e4\u3067\u52a0\u901f\u3055\u305b\u306a\u3044\u3088\u3046\u306b\u6ce8\u610f\u3002";
                break;
            case 3:
                tipMsg = "\u9ad8\u3044\u7a2e\u304b\u3089\u8cfc\u5165\u3059\u308b\u50be\u5411\u304c\u3042\u308a\u3002\n\u3058\u3063\u304f\u308a\u6d3e\u3067\u3059\u3002";
                break;
            default:
                tipMsg = "--";
                break;
        }
        // Positions already taken: 0 top left, 1 bottom left, 2 top right, 3 bottom right
        for (int i = 0; i < setupStep; i++) {
            int x = 72;
            int y = 88;
            switch (setupAnswers[i]) {
                case 1:
                    break;
                case 2:
                    x = 137;
                    y = 50;
                    break;
                case 3:
                    x = 137;
                    break;
                default:
                    y = 50;
                    break;
            }
            drawTile3(x, y, i, 0);
        }
        String guide = "\u521d\u671f\u571f\u5730\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\u6700\u521d\u306f\u81ea\u5206\u306f\u5de6\u4e0a\u304c\u304a\u52e7\u3081\u3067\u3059\u3002\n";
        // More than three picks means all four slots are taken. The list and tip are then replaced
        // by the confirm prompt. The guide and buttons are drawn either way.
        if (setupStep > 3) {
            drawCenteredText2("\u4ee5\u4e0b\u3067\u826f\u3051\u308c\u3070\u3001\u6c7a\u5b9a\u30ad\u30fc\u3092\n\u62bc\u3057\u3066\u304f\u3060\u3055\u3044",
                    12);
        } else {
            drawCenteredText2(getPlayerName2(player) + "\u306e\u8fb2\u5712\u958b\u59cb\u4f4d\u7f6e\u3092\u9078\u629e", 12);
            drawSelectableList(positionLabels, 172, 50, 60, setupChoice, availableChoices(player));
            drawItemText("[\u7279\u5fb4]", 12, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawItemText(tipMsg, 52, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawCenteredText(guide, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawDecideButtons();
    }

	private boolean[] fieldMenuOptions() {
		// The low 4 bits hold the type and bits 8 to 15 hold ix. For example, 0x2805 gives t = 5
		// and ix = 40.
		int i = cellFlags3[selectedCell];
		int t = i & 0xF;
		int ix = (i & 0xFF00) >> 8;
		boolean[] enab = new boolean[4];
		enab[0] = (t == 5 && 0 < countNeighbors2(selectedCell, 0) && canUse(
				selectedCell));
		enab[1] = (t != 0 && t != 5 && 0 < countNeighbors2(
				selectedCell, 0));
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
		int adactId = this.cellFlags3[this.selectedCell];
		int ponp = adactId & 0xf;
		int ppsp = (adactId & 0xff00) >> 8;
		return new boolean[] { ponp == 0 && ppsp != 40 && cellLevel[selectedCell] < 5, ponp == 0 && ppsp != 40 && cellLevel[selectedCell] < 5, true, true };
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
		int tile =  cellFlags3[selectedCell];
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
      // Unit 0 advances the turn by half of autoWaitTime; every other unit uses messageSpeed.
      int baseTime = unitType != 0 ? messageSpeed : autoWaitTime / 2;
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
							advanceTurn(autoWaitTime);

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
							advanceTurn(autoWaitTime);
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
						advanceTurn(autoWaitTime);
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
			advanceTurn(autoWaitTime);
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
    // seasonBit2(). Pests and fruit below act only on cells with a value above zero.
    for (int d = 0; d < 72; d++) {
      int dN = (cellFlags3[d] & 0xFF00) >> 8;
      if ((marketPrices[dN][1] & seasonBit2()) == 0) {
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
              // The first animated cell of each phase waits a full extra autoWaitTime. Later cells
              // wait only the fraction.
              advanceTurn(autoWaitTime / 2 + (fst ? autoWaitTime : 0));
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
                  || seasonBit2() == 2) {
                tileStages[d]++;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("芽が変化しています！");
                  refreshTreeStock();
                  advanceTurn(autoWaitTime / 4 + (fst ? autoWaitTime : 0));
                }

                fst = false;
              }
            } else {
              // A stage-3 cell can drop back one stage, but only when all four conditions hold
              // together.
              if (getCropFlags(d)[getHour12()]
                  && (dIil == 3)
                  && seasonBit2() == 8 && isFlagScreen()) {
                tileStages[d]--;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("芽が変化しています！");
                  refreshTreeStock();
                  advanceTurn(autoWaitTime / 4 + (fst ? autoWaitTime : 0));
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
                  advanceTurn(autoWaitTime / 6 + (fst ? autoWaitTime : 0));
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
                  advanceTurn(autoWaitTime / 2 + (gflag ? autoWaitTime : 0));
                }
              }
              else {
                // Pest bits are only ever set in this method, never cleared.
                cellFlags3[d] |= 0x800000;
                if (!autoSaveDisabled) {
                  setPositionFromIndex(d);
                  showBanner("大型害獣の被害に合っています！");
                  refreshTreeStock();
                  advanceTurn(autoWaitTime / 2 + (gflag ? autoWaitTime : 0));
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
                    advanceTurn(autoWaitTime / 2 + (gflag ? autoWaitTime : 0));
                  }
                }
                else {
                  cellFlags3[d] |= 0x400000;
                  if (!autoSaveDisabled) {
                    setPositionFromIndex(d);
                    showBanner("農作物に小型害虫が発生しています！");
                    refreshTreeStock();
                    advanceTurn(autoWaitTime / 2 + (gflag ? autoWaitTime : 0));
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
                      advanceTurn(autoWaitTime / 6 + (fst ? autoWaitTime : 0));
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
                      advanceTurn(autoWaitTime / 6 + (fst ? autoWaitTime : 0));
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
                    boolean fail = actionCounters[i] == 2 && seasonBit2() != 8;
                    if (actionCounters[i] == 3 && seasonBit2() == 8) {
                        fail = true;
                    }
                    if (actionCounters[i] == 1 && seasonBit2() != 2
                            && seasonBit2() != 4) {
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

	private boolean isFlagScreen() {
		// Only hours 4, 7 and 10 count as flag screens.
		int hour = getHour12();
		return hour == 4 || hour == 7 || hour == 10;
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
            // The turn advance with messageSpeed runs only while autoSaveDisabled is false.
            if (!this.autoSaveDisabled) {
                this.advanceTurn(
                        this.messageSpeed);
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

    private void drawScoreScreen() {
        clearScreen();
        drawCenteredText("\u30d9\u30b9\u30c8\uff15", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawMultilineText("1\u4f4d", 40, 38);
        // Local rows start at y 38 and are 16 apart, so rank r sits at 38 + 16 * (r - 1).
        drawTextRightAligned(bestScoreText(this.rankSlot, 0), 200, 38);
        drawMultilineText("2\u4f4d", 40, 54);
        drawTextRightAligned(bestScoreText(this.rankSlot, 1), 200, 54);
        drawMultilineText("3\u4f4d", 40, 70);
        drawTextRightAligned(bestScoreText(this.rankSlot, 2), 200, 70);
        drawMultilineText("4\u4f4d", 40, 86);
        drawTextRightAligned(bestScoreText(this.rankSlot, 3), 200, 86);
        drawMultilineText("5\u4f4d", 40, 102);
        drawTextRightAligned(bestScoreText(this.rankSlot, 4), 200, 102);
        int current = this.screenState3;
        // State 5 shows local results, screenState3 7 the net ranking. netStatus -1 is an error and 1
        // means a rank was returned; other values show only the top three.
        if (current != 5) {
            if (current == 7) {
                int status = netStatus;
                if (status == -1) {
                    drawCenteredText3("\u30a8\u30e9\u30fc", 138, Color.rgb(255, 0, 0));
                    drawWrapped("\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u96fb\u6ce2\u30fb\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d\uff71\uff6f\uff8c\uff9f\u304c\u5fc5\u8981\u306a\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\n",
                            160, Color.rgb(255, 255, 255), 196);
                } else {
                    if (status == 1) {
                        drawCenteredText3("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 118, Color.rgb(255, 255, 255));
                        drawCenteredText(new StringBuilder().append(challengeScore).append("\u4f4d").append(isBelowTop ? "\u4ee5\u4e0b" : "")
                                .append("\u3067\u3059").toString(), 136);
                        drawCenteredText("\u6700\u65b0100\u4eba\u4e2d" + recentRank + "\u4f4d", 220);
                    } else {
                        drawCenteredText3("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 132, Color.rgb(255, 255, 255));
                    }
                    drawMultilineText("1\u4f4d", 40, 152);
                    drawTextRightAligned(netScoreText(this.rankSlot, firstSlot), 200, 152);
                    drawMultilineText("2\u4f4d", 40, 168);
                    drawTextRightAligned(netScoreText(this.rankSlot, secondSlot), 200, 168);
                    drawMultilineText("3\u4f4d", 40, 184);
                    drawTextRightAligned(netScoreText(this.rankSlot, thirdSlot), 200, 184);
                    drawCenteredText("\u767b\u9332\u8005\u6570 " + registrantCount + "\u4eba", 206);
                    if (netStatus == 1 && rankedIn) {
                        int rank = challengeScore;
                        // Only net ranks 1 to 3 have a row on screen to highlight; lower ranks
                        // appear only in the line above.
                        if (1 <= rank && rank <= 3) {
                            int rowY;
                            int mode;
                            int scoreIndex;
                            if (rank != 1) {
                                if (rank != 2) {
                                    if (rank != 3) {
                                        return;
                                    }
                                    int highlight = Color.rgb(255, 255, 0);
                                    int shadow = Color.rgb(170, 170, 170);
                                    rowY = 184;
                                    drawItemText("3\u4f4d", 40, 184, highlight, shadow);
                                    mode = this.rankSlot;
                                    scoreIndex = thirdSlot;
                                } else {
                                    int highlight = Color.rgb(255, 255, 0);
                                    int shadow = Color.rgb(170, 170, 170);
                                    rowY = 168;
                                    drawItemText("2\u4f4d", 40, 168, highlight, shadow);
                                    mode = this.rankSlot;
                                    scoreIndex = secondSlot;
                                }
                            } else {
                                int highlight = Color.rgb(255, 255, 0);
                                int shadow = Color.rgb(170, 170, 170);
                                rowY = 152;
                                drawItemText("1\u4f4d", 40, 152, highlight, shadow);
                                mode = this.rankSlot;
                                scoreIndex = firstSlot;
                            }
                            drawRightText(netScoreText(mode, scoreIndex), 200, rowY, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        }
                    }
                }
            }
        } else if (rankedIn) {
            int textColor;
            int shadowColor;
            String text;
            if (registerMode) {
                textColor = Color.rgb(255, 255, 255);
                shadowColor = Color.rgb(0, 0, 0);
                text = "\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u767b\u9332\u53ef\u80fd";
            } else {
                textColor = Color.rgb(255, 255, 255);
                shadowColor = Color.rgb(0, 0, 0);
                text = "\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u898b\u308c\u307e\u3059";
            }
            drawCenteredText(text, 142, textColor, shadowColor);
            int rank = menuCursor2;
            int index = rank - 1;
            // Ranks 1 to 5 highlight their row, for example rank 3 at y 70. Any other value draws
            // no highlight.
            if (1 <= rank && rank <= 5) {
                String label = menuCursor2 + "\u4f4d";
                int highlight = Color.rgb(255, 255, 0);
                int shadow = Color.rgb(0, 0, 0);
                int rowY = index * 16 + 38;
                drawItemText(label, 40, rowY, highlight, shadow);
                drawRightText(bestScoreText(this.rankSlot, index), 200, rowY, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                drawCenteredText3("\u30e9\u30f3\u30ad\u30f3\u30b0IN!", 128, Color.rgb(255, 255, 0));
            }
        }
    }

    private void drawWrappedAt(String text, int x, int y, int width) {
        drawMultilineText(wrapText(text, width), x, y);
    }

    private void drawRankingScreen3()
    {
        this.clearScreen();
        this.drawCenteredText("ベスト５(" + recordCaptions[this.borderWidth] + ")", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawMultilineText("1位", 40, 38);
        this.drawTextRightAligned(formatStat(this.borderWidth, 0), 200, 38);
        this.drawMultilineText("2位", 40, 54);
        this.drawTextRightAligned(formatStat(this.borderWidth, 1), 200, 54);
        this.drawMultilineText("3位", 40, 70);
        this.drawTextRightAligned(formatStat(this.borderWidth, 2), 200, 70);
        this.drawMultilineText("4位", 40, 86);
        this.drawTextRightAligned(formatStat(this.borderWidth, 3), 200, 86);
        this.drawMultilineText("5位", 40, 102);
        this.drawTextRightAligned(formatStat(this.borderWidth, 4), 200, 102);
        int state = this.screenState3;
        // Screen state 5 marks entries newly ranked locally. State 7 shows the network results.
        // Other states draw only the local top five.
        if (state != 5)
        {
            if (state == 7)
            {
                // A status of -1 shows the error text instead of the list. A status of 1 adds the
                // player's rank. Any other status shows just the heading and the top three.
                int status = netStatus;
                if (status == -1)
                {
                    this.drawCenteredText3("エラー", 138, Color.rgb(255, 0, 0));
                    this.drawWrapped("通信に失敗しました。電波・通信設定を確認して下さい。ﾊﾞｰｼﾞｮﾝｱｯﾌﾟが必要な可能性があります。\n",
                            160, Color.rgb(255, 255, 255), 196);
                }
                else
                {
                    if (status == 1)
                    {
                        this.drawCenteredText3("ネットランキング", 118, Color.rgb(255, 255, 255));
                        // isBelowTop appends 以下, which marks the rank as an upper bound.
                        this.drawCenteredText(challengeScore + "位" + (isBelowTop ? "以下" : "") + "です", 136);
                        this.drawCenteredText("最新100人中" + recentRank + "位", 220);
                    }
                    else
                    {
                        this.drawCenteredText3("ネットランキング", 132, Color.rgb(255, 255, 255));
                    }
                    this.drawMultilineText("1位", 40, 152);
                    this.drawTextRightAligned(formatDate2(this.borderWidth, firstSlot), 200, 152);
                    this.drawMultilineText("2位", 40, 168);
                    this.drawTextRightAligned(formatDate2(this.borderWidth, secondSlot), 200, 168);
                    this.drawMultilineText("3位", 40, 184);
                    this.drawTextRightAligned(formatDate2(this.borderWidth, thirdSlot), 200, 184);
                    this.drawCenteredText("登録者数 " + registrantCount + "人", 206);
                    // The player's own row is highlighted only when the fetch succeeded and their
                    // rank is within the three rows shown.
                    if ((netStatus == 1) && rankedIn)
                    {
                        int rank = challengeScore;
                        if ((1 <= rank) && (rank <= 3))
                        {
                            int y;
                            int slot;
                            switch (rank)
                            {
                                case 1:
                                    this.drawItemText("1位", 40, 152, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                    y = 152;
                                    slot = firstSlot;
                                    break;
                                case 2:
                                    this.drawItemText("2位", 40, 168, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                    y = 168;
                                    slot = secondSlot;
                                    break;
                                case 3:
                                    this.drawItemText("3位", 40, 184, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                    y = 184;
                                    slot = thirdSlot;
                                    break;
                                default:
                                    return;
                            }
                            this.drawRightText(formatDate2(this.borderWidth, slot), 200, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        }
                    }
                }
            }
        }
        else if (rankedIn)
        {
            String caption;
            int textColor;
            int outlineColor;
            if (registered)
            {
                textColor = Color.rgb(255, 255, 255);
                outlineColor = Color.rgb(0, 0, 0);
                caption = "ネットランキング登録可能";
            }
            else
            {
                textColor = Color.rgb(255, 255, 255);
                outlineColor = Color.rgb(0, 0, 0);
                caption = "ネットランキング見れます";
            }
            this.drawCenteredText(caption, 142, textColor, outlineColor);
            int rank = menuCursor2;
            int row = rank - 1;
            if ((1 <= rank) && (rank <= 5))
            {
                // Rows are 16 apart starting at 38, so rank 3 lands at 70, the same row the list
                // above drew.
                int y = 38 + (row * 16);
                this.drawItemText(menuCursor2 + "位", 40, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                this.drawRightText(this.formatStat(this.borderWidth, row), 200, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                this.drawCenteredText3("ﾗﾝｷﾝｸﾞIN!", 128, Color.rgb(255, 255, 0));
            }
        }
    }

    private void drawTextRightAligned(final String text, final int x, final int y)
    {
        // x is the right edge. For example, a 30-wide text at x=200 starts at 170.
        int length = painter.stringWidth(text);

        length = x - length;
        drawMultilineText(text, length, y);
    }

	//■ランキングへ挿入して保存し、順位(圏外なら0)を返す
	private int saveRecord(int score, int category){
		// Each category's block steps by 40, the size of ten ints; category 2 gives 92.
		int size=category*40+12;
		int rank=0;
		DataOutputStream out;
		try{
			out=Storage.openOutput("0", size);
		}catch(Exception e){
			return 0;
		}
		try{
			boolean inserted=false;
			int src=0;
			for(int i=0; i<10; i++){
				int[] list=cropStock[category];
				// Ties rank above the older equal score. After the insert, src lags i by one, so
				// later slots shift down and the old tenth score drops off. Rank is 1-based, and
				// stays 0 when the score beats none of the ten.
				if(score>=list[i] && !inserted){
					out.writeInt(score);
					rank=i+1;
					inserted=true;
				}else{
					out.writeInt(list[src]);
					src++;
				}
			}
			out.close();
			Storage.commit();
		}catch(Exception e){}
		return rank;
	}

	private void requestRanking(){
		netStatus=-1;
		clearFlag(0);
		if(registerMode){
			if(updateRanking(cropStock[rankSlot][0], rankSlot)){
				currentCounts[rankSlot]=cropStock[rankSlot][0];
				saveGame2();
				netStatus=1;
			}
		}else if(updateRanking(-1, rankSlot)){
			netStatus=0;
		}
		clearFlag(0);
		revealItem(0);
		closeScoreScreen();
	}

	private void confirmSelection(){
		// -1 means nothing was sent, 1 a registered score sent and saved as best, and 0 an
		// unregistered send that succeeded.
		netStatus = -1;
		clearFlag(0);

		if(registered){
			if (sendRanking(grid[baseMode][0], baseMode)){
				cellTypes2[baseMode] = grid[baseMode][0];
				saveGame3();
				netStatus = 1;
			}
		}else{
			if(sendRanking(-1, baseMode)) netStatus = 0;
		}

		clearFlag(0);
		revealItem(0);

		closeScoreScreen();
	}

	// Writes the record table of a slot with the new record inserted and reloads it; returns its rank.
	private int insertRecord(int record, int slot) {
		// Each slot spans 48 bytes after an 8-byte start, so slot 1 begins at byte 56; only the
		// first 40 bytes of a slot are written.
		int offset = slot * 48 + 8;
		DataOutputStream stream;
		try {
			stream = Storage.openOutput("2", offset);
		} catch (Exception e) {
			return 0;
		}
		int rank = 0;
		boolean inserted = false;
		int source = 0;
		try {
			for (int i = 0; i < 10; i++) {
				int[] records = cellIndices[slot];
				if (record >= records[i] && !inserted) {
					stream.writeInt(record);
					rank = i + 1;
					inserted = true;
				} else {
					stream.writeInt(records[source]);
					source++;
				}
			}
			stream.close();
			Storage.commit();
			// Reading the committed table back keeps cellIndices[slot] the same as the stored copy.
			DataInputStream input = Storage.openInput("2", offset);
			for (int i = 0; i < 10; i++) {
				cellIndices[slot][i] = input.readInt();
			}
			input.close();
			return rank;
		} catch (Exception e) {
		}
		return rank;
	}

	private void confirmSelectionB(){
		netStatus = -1;
		clearFlag(0);

		if(registered){
			if (submitRanking2(cellIndices[borderWidth][0], borderWidth)){
				baseStats[borderWidth] = cellIndices[borderWidth][0];
				saveBestRecord();
				netStatus = 1;
			}
		}else{
			if(submitRanking2(-1, borderWidth)) netStatus = 0;
		}

		clearFlag(0);
		revealItem(0);

		closeScoreScreen();
	}

	private boolean updateRanking(int score, int kind) {
		String url="http://ranking.example/app/Noen/rankingreg.php?app=Noen&score=" + generateCode2(score) + "&id=" + rankingId;
		String withVersion=url + "&ver=3";
		// A score of -1 only queries the ranking without registering.
		String request=score == -1 ? withVersion + "&getonly=on" : withVersion;
		fetchNotice(false);
		// The reply is '|'-separated: status first, then eight numeric fields; fewer than nine
		// fields throws.
		String[] fields=split('|', fetchText(request));
		challengeScore=parseLeadingInt(fields[1]);
		isBelowTop=parseLeadingInt(fields[2]) == 1;
		registrantCount=parseLeadingInt(fields[3]);
		firstSlot=parseLeadingInt(fields[4]);
		secondSlot=parseLeadingInt(fields[5]);
		thirdSlot=parseLeadingInt(fields[6]);
		rankingId=parseLeadingInt(fields[7]);
		recentRank=parseLeadingInt(fields[8]);
		// no id assigned yet: use a random negative one
		if (rankingId == 0) {
			// The id is replaced even when the status is not OK.
			rankingId=-randomBelow2(1073741823);
		}
		return fields[0].equals("OK");
	}

	private boolean sendRanking(int Score, int Rank) {

		String url = "http://ranking.example/app/AruNoen/rankingreg.php?app=AruNoen_"
				+ (Rank + 1)
				+ "&score="
				+ generateCode2(Score)
				+ "&id=" + loopCount;
		url += "&ver=2";
		// A score of -1 asks only for the current ranking data.
		if (Score == -1)
			url += "&getonly=on";
		fetchNotice(false);
		// The reply is '|'-separated and is read up to field 8. Only field 0 decides the result,
		// "OK" meaning success.
		String[] s = split('|', fetchText(url));
		challengeScore = parseLeadingInt(s[1]);
		isBelowTop = parseLeadingInt(s[2]) == 1;
		registrantCount = parseLeadingInt(s[3]);
		firstSlot = parseLeadingInt(s[4]);
		secondSlot = parseLeadingInt(s[5]);
		thirdSlot = parseLeadingInt(s[6]);
		loopCount = parseLeadingInt(s[7]);
        recentRank = parseLeadingInt(s[8]);
		// The id read back from the reply replaces loopCount. A zero id is swapped for a random
		// negative one.
		if (loopCount == 0)
			loopCount = -randomBelow2(1073741823);

		return s[0].equals("OK");
	}

	private void saveData() {
		String sL = paddingLeft;
		String sM = messageText;
		setTitles("", "");
		flagRedraw();
		drawTitle2("保存中…");
		consumeRedraw();

		colorIndex2[0] = selectedCell;
		hasSaveData = true;
		gameActive = false;
		saveGame();
		flagRedraw();
		drawTitle2("保存しました！");
		consumeRedraw();
		refreshAll2();
		// The titles saved at the start are restored once the save messages are shown.
		setTitles(sL, sM);
	}

  private boolean postRanking(int hascode, int time, String name, int index) {
    // Names are cut to 20 characters before encoding.
    if (name.length() > 20) name = name.substring(0, 20);
    String url = "http://ranking.example/app/AruNoen/rankingreg.php?app=AruNoen_"
        + (index + 1) + "&score=" + generateCode2(hascode) + "&id="
        + loopCount + "&comment=" + urlEncode(name);
    String res = fetchText(url + "&ver=2");
    String[] data = split('|', res);
    // Succeeds only when the first '|'-separated field of the reply is exactly "OK".
    if (data[0].equals("OK")) return true;
    return false;
  }

    /**
     * Registers a score on the ranking board board+1, or with score == -1 only fetches the current
     * standings. It returns true only when the first response field is "OK".
     */
    private boolean submitRanking2(int score, int board)
    {
        // The stored id for this board is sent back, so the server can recognise repeat entries
        // from this player.
        String baseUrl = "http://ranking.example/app/AruNoen2/rankingreg.php?app=AruNoen2_" + (board + 1) + "&score=" + generateCode2(score) + "&id=" + this.cropLevels[board];
        String url = baseUrl + "&ver=3";
        if (score == -1) {
            url = url + "&getonly=on";
        }

        fetchNotice(false);
        String response = fetchText(url);
        // The response is '|'-separated and must have at least nine fields, or the indexing below
        // throws. The fields are parsed even when the status is not OK.
        String[] fields = split('|', response);
        this.challengeScore = parseLeadingInt(fields[1]);
        this.isBelowTop = (parseLeadingInt(fields[2]) == 1);
        this.registrantCount = parseLeadingInt(fields[3]);
        this.firstSlot = parseLeadingInt(fields[4]);
        this.secondSlot = parseLeadingInt(fields[5]);
        this.thirdSlot = parseLeadingInt(fields[6]);
        this.cropLevels[board] = parseLeadingInt(fields[7]);
        this.recentRank = parseLeadingInt(fields[8]);
        // A zero id from the server is replaced by a negative random id, so later calls never send
        // 0.
        if (this.cropLevels[board] == 0) {
            this.cropLevels[board] = (-randomBelow2(1073741823));
        }
        return fields[0].equals("OK");
    }

    private boolean submitScore2(int score, int type, String note, int course) {
        // The comment is cut to 20 characters before encoding. course is 0-based, while the app
        // parameter counts from 1.
        String comment = note.length() > 20 ? note.substring(0, 20) : note;
        String url = "http://ranking.example/app/AruNoen2/rankingreg.php?app=AruNoen2_" + (course + 1) + "&score=" + generateCode2(score) + "&id=" + this.cropLevels[course] + "&comment=" + urlEncode(comment);
        // The server reply is split on '|', and only a first field exactly equal to "OK" counts as
        // success.
        return split('|', fetchText(url + "&ver=3"))[0].equals("OK");
    }

    // バイト列を%XX形式に変換
    private String urlEncode(String text) {
        // Every byte is percent-encoded, letters and digits included, so the output is always
        // three characters per byte and an empty string gives "". The bytes come from the platform
        // default charset.
        byte[] bytes = text.getBytes();
        String encoded = "";
        for (int i = 0; i < bytes.length; i++) {
            String part = encoded + "%";
            int value = bytes[i];
            // Java bytes are signed, so values from 0x80 up arrive negative. Adding 256 maps them
            // back to 0 to 255; for example, -29 becomes 227, written "%e3".
            if (value < 0) {
                value += 256;
            }
            // Pads to two hex digits so that 10 gives "%0a" rather than "%a". Integer.toHexString
            // gives lowercase digits.
            if (value < 16) {
                part = part + "0";
            }
            encoded = part + Integer.toHexString(value);
        }
        return encoded;
    }

	// Builds a code from random digits and the seed, framed by a digit-sum checksum.
	private String generateCode2(int seed){
		Random rand = new Random();
		// Each draw divides by 10 and takes a remainder, which can be negative, so the signs are
		// flipped below: a ends in 1..9, count in 10..99, type and currentAmountStatus in 0..9.
		int a = rand.nextInt()/10%9;
		int count = rand.nextInt()/10%90;
		int type = rand.nextInt()/10%10;
		int currentAmountStatus = rand.nextInt()/10%10;
		if (a < 0) a *= -1;
		if (count < 0) count *= -1;
		if (currentAmountStatus < 0) currentAmountStatus *= -1;
		if (type < 0) type *= -1;
		a += 1;
		count += 10;

		// Worked example: seed 5, count 12, a 3 gives price (10 + 12) * 3 = 66. With type 4 and
		// status 7 the body is "4366127", its digit sum is 29, and the result is "9DY4366127XU2".
		int price = (seed * 2 + count) * a;
		String code = "" + type;
		code += a;

		code +=price;
		code += count;
		code += currentAmountStatus;

		int checksum =0;
		for(int i=0;i<code.length();i++){
			// Every character counts as its digit value, so the sum only holds for a body made of
			// digits.
			checksum +=(int)code.charAt(i)-48;
		}

		// The ones digit of the sum goes in front and the tens digit after "XU". A sum of 100 or
		// more puts more than one digit at the end.
		String checksumCode = ""+ (int)(checksum%10);
		code = checksumCode+"DY"+code;
		checksumCode = ""+(int)(checksum/10);

		code+="XU"+checksumCode;

		return code;

	}

	private void loadSaveData() {
		DataInputStream in = null;
		try {
			in = Storage.openInput("2", 0);
			// Fields must be read in exactly the order they were written. Repeated reads into
			// gold, hasBarn and hasSaveData use up their slots in the stream so later fields
			// stay aligned, and only the last value read is kept.
			menuState=in.readByte();
			actionState=in.readByte();
			cursorState=in.readByte();
			cursorDir=in.readByte();
			moneyTotal=in.readInt();

			for(int i=0;i<8;i++){
				for(int j2=0;j2<10;j2++){
					cellIndices[i][j2]=in.readInt();
				}
				baseStats[i]=in.readInt();
				cropLevels[i]=in.readInt();
			}
			baseStats[0]=in.readInt();
			baseStats[1]=in.readInt();
			baseStats[2]=in.readInt();
			baseStats[3]=in.readInt();
			baseStats[4]=in.readInt();
			achieveCount=in.readInt();
			bonusPoints3=in.readInt();
			gold=in.readInt();
			gold=in.readInt();
			for(int i=0;i<4;i++){
				buildingLevels[i]=in.readInt();
				cellLevels2[i]=in.readInt();
				cellX[i]=in.readInt();
				cellY2[i]=in.readInt();
				funds[i]=in.readLong();
				staminaLeft[i]=in.readInt();
				staminaMax[i]=in.readInt();
				trainingProgress2[i]=in.readInt();
				colorIndex2[i]=in.readInt();
				cropRipeness[i]=in.readInt();
				for(int j=0;j<40;j++){
					cropCounts2[i][j]=in.readInt();
				}
				for(int j=0;j<16;j++){
					unlockFlags[i][j]=in.readBoolean();
				}

				armedFlags[i]=in.readBoolean();
				cellVisited[i]=in.readBoolean();
			}
			// This reads as many flags as messageTexts has entries, so visited must be at least
			// that long and the stored data must match that count.
			for(int i=0;i<messageTexts.length;i++){
				visited[i]=in.readBoolean();
			}
			for(int i=0;i<40;i++){
				cropNew[i]=in.readBoolean();
				achieved[i]=in.readBoolean();
				buttonStates[i]=in.readInt();
			}
			for(int i=0;i<72;i++){
				tileAges[i]=in.readInt();
				cellFlags3[i]=in.readInt();
				cellLevel[i]=in.readInt();
				tileStages[i]=in.readInt();
				baseValues3[i]=in.readInt();
				ageFlags[i]=in.readInt();
				ageFlags2[i]=in.readInt();
				eventAges[i]=in.readInt();
				bonusLevels[i]=in.readInt();
				eventTimers[i]=in.readInt();
			}
			for(int i=0;i<12;i++){
				actionCounters[i]=in.readInt();
			}
			delayLong=in.readInt();
			bonusPoints=in.readInt();
			alertDelay2=in.readInt();
			alertDelay3=in.readInt();
			eventCode2=in.readInt();
			stageIndex2=in.readInt();

			fenceBuilt=in.readBoolean();
			paused2=in.readBoolean();
			cursorVisible=in.readBoolean();
			boardLocked=in.readBoolean();
			canFinish=in.readBoolean();
			bridgeBuilt=in.readBoolean();
			gameActive=in.readBoolean();
			animating=in.readBoolean();
			doubleDraw=in.readBoolean();
			hasBarn=in.readBoolean();
			hasBarn=in.readBoolean();
			hasBarn=in.readBoolean();
			hasBarn=in.readBoolean();
			debugFlag=in.readBoolean();
			isPaused=in.readBoolean();
			confirmed=in.readBoolean();
			finished4=in.readBoolean();
			hasSaveData=in.readBoolean();
			hasSaveData=in.readBoolean();
			hasSaveData=in.readBoolean();
			introDone=in.readBoolean();
		}catch(Exception e){

		} finally {
			try {
				// Any exception is ignored, including one from close. A failure part-way leaves
				// the fields read so far with their new values and the rest unchanged.
				in.close();
			} catch (Exception e2) {

			}
		}

	}

    private void saveGame2() {
        DataOutputStream dataoutputstream = null;
        try {
            // The layout is fixed: 2108 bytes of header, counters, four 161-byte city blocks, 40
            // eight-int cell records and flags, then 20 writeUTF strings. Any reader must follow
            // this exact order.
            dataoutputstream = Storage.openOutput("0", 0);
            dataoutputstream.writeByte(9);
            dataoutputstream.writeByte(3);
            dataoutputstream.writeByte(3);
            dataoutputstream.writeByte(2);
            dataoutputstream.writeInt(this.currentCounts[0]);
            dataoutputstream.writeInt(this.cursorSpeed);
            for(int i = 0; i < 10; i++) {
                dataoutputstream.writeInt(this.cropStock[0][i]);
            }

            dataoutputstream.writeInt(this.cropLevel);
            dataoutputstream.writeInt(this.backgroundColor);
            for(int j = 0; j < 4; j++) {
                dataoutputstream.writeInt(this.cityLevels[j]);
                dataoutputstream.writeInt(this.cityCounts[j]);
                dataoutputstream.writeInt(this.buyPrices[j]);
                dataoutputstream.writeLong(this.accrued[j]);
                dataoutputstream.writeInt(this.cityIncomes[j]);
                dataoutputstream.writeInt(this.trainingProgress[j]);
                dataoutputstream.writeInt(this.assignedUnit[j]);
                for(int k = 0; k < 32; k++) {
                    dataoutputstream.writeInt(this.seedCounts[j][k]);
                }

                dataoutputstream.writeBoolean(this.unlockedFlags[j]);
            }

            for(int l = 0; l < 32; l++) {
                dataoutputstream.writeBoolean(this.boughtFlags[l]);
            }

            for(int i1 = 0; i1 < 40; i1++) {
                dataoutputstream.writeInt(this.cellFlags[i1]);
                dataoutputstream.writeInt(this.tileCounts[i1]);
                dataoutputstream.writeInt(this.cellAge[i1]);
                dataoutputstream.writeInt(this.bonusCounts[i1]);
                dataoutputstream.writeInt(this.costArr[i1]);
                dataoutputstream.writeInt(this.cellRotations[i1]);
                dataoutputstream.writeInt(this.enemyGold[i1]);
                dataoutputstream.writeInt(this.enemyDrop[i1]);
            }

            for(int j1 = 0; j1 < 8; j1++) {
                dataoutputstream.writeInt(this.bannerWidths[j1]);
            }

            dataoutputstream.writeInt(this.cursorIndex5);
            dataoutputstream.writeInt(this.bonusAmount);
            dataoutputstream.writeInt(this.turn);
            dataoutputstream.writeInt(this.cursorY);
            dataoutputstream.writeInt(this.coinCount3);
            dataoutputstream.writeInt(this.coinCount3);
            dataoutputstream.writeInt(this.coinCount3);
            dataoutputstream.writeInt(this.cursorY3);
            dataoutputstream.writeBoolean(this.boardReady);
            dataoutputstream.writeBoolean(this.canDraw);
            dataoutputstream.writeBoolean(this.firstRun);
            dataoutputstream.writeBoolean(this.dirty5);
            dataoutputstream.writeBoolean(this.allCleared);
            dataoutputstream.writeBoolean(this.locked);
            dataoutputstream.writeBoolean(this.dirty6);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeBoolean(this.autoSave);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeInt(this.frameCount);
            dataoutputstream.writeInt(this.frameCount);
            dataoutputstream.writeInt(this.dayCount);
            dataoutputstream.writeInt(this.cursorIndex2);
            for(int k1 = 0; k1 < 20; k1++) {
                // A null entry throws here and falls into the catch, which still closes and
                // commits the bytes already written.
                dataoutputstream.writeUTF(this.dialogTexts[k1]);
            }

            dataoutputstream.close();
            Storage.commit();
        } catch(Exception _ex) {
            // Errors from this second close or commit are ignored.
            try {
                dataoutputstream.close();
                Storage.commit();
            } catch(Exception _ex2) {
            }
        }
    }

	/** 指定位置の値を日付形式で返す */
	private String formatStat(int card, int pos) {
		return formatDate2(card, cellIndices[card][pos]);
	}

	/** ローカル変数の初期化
	 */
	private void resetGame() {
		loadSaveData();
		// introDone is read after the first load, and it is put back after the slot is cleared and
		// loaded again. That way the reset defaults never undo it.
		boolean logo = introDone;
		switch (menuState) {
		case 7:
			break;
		default:
			clearRecord(2, 12000, 0);
			loadSaveData();
			// デフォルト値の設定
			moneyTotal = 6;
			delayMax = 700;
			delayLong = 400;
			bonusPoints = 200;
			alertDelay2 = 300;
			alertDelay3 = 600;
			settingsCustomized = false;
			introDone = logo;

			saveGame();
			// Setting -1 forces the stats reset in the next switch whenever the settings were
			// reset.
			actionState = -1;
		}

		switch (actionState) {
		case 2:
			break;
		default:
			baseStats[0] = 1000;
			for (int i = 0; i < 10; i++)
				cellIndices[0][i] = 1000;

			// The bound includes messageTexts.length itself, so baseStats and cellIndices need
			// messageTexts.length + 1 entries.
			for (int i = 1; i <= messageTexts.length; i++) {
				baseStats[i] = 1;
				for (int j = 0; j < 10; j++) {
					cellIndices[i][j] = 1;
				}
			}
			saveGame();
			break;
		}

		switch (cursorDir) {
		case 2:
			break;
		default:
			hasSaveData = false;
			saveGame();
			break;
		}

		// disaster info on forces difficulty 1, after the flag may have been cleared above.
		if (hasSaveData) {
			titleCursor = 1;
		}

		// ランダム生成
		random = new Random();
		screenState3 = -2;
	}

    /**
     * Fields are read strictly in order, so this sequence and its counts (4 players with 32 table
     * ints each, 32 flags, 40 records, 8 slots, 20 texts) must match the writer exactly.
     */
    private void loadState() {
        DataInputStream stream = null;
        // Any read failure stops loading, and fields read before the failure keep their new
        // values. If openStream throws, stream is still null; the failed close is swallowed.
        try {
            int i = 0;
            stream = Storage.openInput("0", 0);
            saveVersion = stream.readByte();
            settingSecond = stream.readByte();
            settingThird = stream.readByte();
            settingFourth = stream.readByte();
            currentCounts[0] = stream.readInt();
            cursorSpeed = stream.readInt();
            for (int j = 0; j < 10; j++) {
                cropStock[0][j] = stream.readInt();
            }
            cropLevel = stream.readInt();
            backgroundColor = stream.readInt();
            for (int j = 0; j < 4; j++) {
                cityLevels[j] = stream.readInt();
                cityCounts[j] = stream.readInt();
                buyPrices[j] = stream.readInt();
                accrued[j] = stream.readLong();
                cityIncomes[j] = stream.readInt();
                trainingProgress[j] = stream.readInt();
                assignedUnit[j] = stream.readInt();
                for (int k = 0; k < 32; k++) {
                    seedCounts[j][k] = stream.readInt();
                }
                unlockedFlags[j] = stream.readBoolean();
            }
            for (int j = 0; j < 32; j++) {
                boughtFlags[j] = stream.readBoolean();
            }
            for (int j = 0; j < 40; j++) {
                cellFlags[j] = stream.readInt();
                tileCounts[j] = stream.readInt();
                cellAge[j] = stream.readInt();
                bonusCounts[j] = stream.readInt();
                costArr[j] = stream.readInt();
                cellRotations[j] = stream.readInt();
                enemyGold[j] = stream.readInt();
                enemyDrop[j] = stream.readInt();
            }
            for (int j = 0; j < 8; j++) {
                bannerWidths[j] = stream.readInt();
            }
            cursorIndex5 = stream.readInt();
            bonusAmount = stream.readInt();
            turn = stream.readInt();
            cursorY = stream.readInt();
            // Later values overwrite earlier ones; the extra reads skip fields in the save data.
            coinCount3 = stream.readInt();
            coinCount3 = stream.readInt();
            coinCount3 = stream.readInt();
            cursorY3 = stream.readInt();
            boardReady = stream.readBoolean();
            canDraw = stream.readBoolean();
            firstRun = stream.readBoolean();
            dirty5 = stream.readBoolean();
            allCleared = stream.readBoolean();
            locked = stream.readBoolean();
            dirty6 = stream.readBoolean();
            inputLocked = stream.readBoolean();
            autoSave = stream.readBoolean();
            // As with coinCount3, inputLocked and frameCount keep only their last read. The
            // earlier reads only advance the stream.
            inputLocked = stream.readBoolean();
            inputLocked = stream.readBoolean();
            inputLocked = stream.readBoolean();
            frameCount = stream.readInt();
            frameCount = stream.readInt();
            dayCount = stream.readInt();
            cursorIndex2 = stream.readInt();
            for (; i < 20; i++) {
                dialogTexts[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e1) {
            try {
                stream.close();
            } catch (Exception e2) {}
        }
    }

	private void initDefaults() {
		loadState();
		// Any value other than 9 means the save has not been set up, so it is cleared, reloaded
		// and given default speeds. settingSecond is left at -1, which makes the next block seed the
		// stocks as well.
		if (saveVersion != 9)
		{
			clearRecord(0, 4000, 0);
			loadState();
			cursorSpeed = 6;
			dialogCount = 700;
			cursorIndex5 = 400;
			bonusAmount = 200;
			turn = 300;
			cursorY = 600;
			saveGame2();
			settingSecond = -1;
		}
		// Seeds both stocks with 1000 coins and 1000 of each of the ten crops whenever settingSecond
		// is not 3.
		if (settingSecond != 3) {
			currentCounts[0] = 1000;
			currentCounts[1] = 1000;
			for (int i = 0; i < 10; i++) {
				cropStock[0][i] = 1000;
				cropStock[1][i] = 1000;
			}
			saveGame2();
		}

		if (settingThird != 3) {
			cursorY3 = 0;
		}
		if (settingFourth != 2) {
			locked = false;
			saveGame2();
		}

		if (locked) {
			titleCursor = 1;
		}

		random = new Random();

		screenState3 = -2;

	}

	//■レコードを0で埋める
	private void clearRecord(int id, int count, int size){
		try{
			DataOutputStream out=Storage.openOutput(""+id, size);
			// Writes exactly count zero bytes; zero or negative count leaves an empty record.
			while(count-->0){
				out.writeByte(0);
			}
			out.close();
			Storage.commit();
		}catch(Exception e){}
	}

    private void showAchievement(int n) {
        // Shown only once per flag, because the flag is cleared at the end.
        if (visited[n]) {
            int slot = n + 1;
            // Month records are stored as 1000 minus months, so a larger stored value is better. A
            // stored 1 is shown as no record; otherwise 976 is shown as 24 months.
            String bestScore = cellIndices[slot][0] == 1 ? "--\u30f6\u6708" : 1000 - this.cellIndices[slot][0] + "\u30f6\u6708";
            String score = this.achieveCount + "\u30f6\u6708";
            // This local shadows the field and holds the same value.
            int achieveCount = this.achieveCount;
            // Mark 0 means no new record: it applies when this run took at least as many months as
            // the stored best. For example, 24 months against a stored 976 gives 976 <= 976.
            int mark = 1000 - achieveCount <= this.cellIndices[slot][0] ? 0 : 1;
            // Saved whatever the mark says.
            insertRecord(1000 - achieveCount, slot);
            // The redraw flag is raised before the drawing and consumed after it, so the whole
            // notice goes out together.
            flagRedraw();
            showNotice(20, 40, 200, 160);
            drawCenteredText2("\u4ee5\u4e0b\u306e\u6761\u4ef6\u3092\u9054\u6210\u3057\u307e\u3057\u305f\uff01", 50);
            drawCenteredText2(wrapText(tipTexts[n], 144), 72);
            int color;
            int outline;
            String label;
            if (mark != 0) {
                color = Color.rgb(255, 255, 0);
                outline = Color.rgb(0, 0, 0);
                label = "\u65b0\u8a18\u9332\u9054\u6210\uff01";
            } else {
                color = Color.rgb(170, 255, 255);
                outline = Color.rgb(0, 0, 0);
                label = "\u8a18\u9332\u66f4\u65b0\u306f\u306a\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u2026";
            }
            drawCenteredText(label, 123, color, outline);
            drawMultilineText("\u4eca\u56de\u306e\u8a18\u9332\uff1a" + score, 60, 143);
            drawMultilineText("\u904e\u53bb\u306e\u8a18\u9332\uff1a" + bestScore, 60, 158);
            consumeRedraw();
            refreshAll2();
            visited[n] = false;
        }
    }

	private void showNotice(int rX, int rY, int rW, int rH) {
		drawGradientPanel(rX, rY, rW, rH);
		int rL = rY + rH - 20;
		drawCenteredText("了解", rL, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
		clearFrame();
		showMessage(rL);
	}

    private void refreshAll2() {
        redrawAll(false);
    }

    private void showTextInputDialog(final String initial) {
        // Blocks a second dialog while one is open. Each button clears the flag.
        if (dialogOpen2) return;
        dialogOpen2 = true;
        inputField = new NoEmojiEditText(appContext);
        inputField.setText(initial);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("内容を入力してください");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogOpen2 = false;
                frameCounter2 = 2;
                statusText = inputField.getText().toString();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogOpen2 = false;
                frameCounter2 = 1;
                statusText = "";
            }
        });
        // Only OK or Cancel can close the dialog, so one of the handlers always resets
        // dialogOpen2. OK sets frameCounter2 to 2 and Cancel to 1, with empty text.
        builder.setCancelable(false);
        builder.setView(inputField);
        builder.create();
        builder.show();
    }

    private void drawResetPenalty() {
        drawImage(0, 0, 240, 240);
        drawCenteredText5("\u30ea\u30bb\u30c3\u30c8\u3082\u3050\u3089\uff06\u60aa\u9b54\u767b\u5834\uff01", 12, Color.rgb(255, 68, 68),
                Color.rgb(0, 0, 0));
        painter.drawSprite(eventImages[8], 60, 55);
        painter.drawSprite(eventImages[4], 148, 55);
        String text = "\u3061\u3083\u3093\u3068\u7d42\u4e86\u3057\u306a\u3044\u3068\u99c4\u76ee\u3058\u3083\u306a\u3044\u304b\uff01\n\u7f70\u3068\u3057\u3066\u304a\u91d1\u3092\u6e1b\u3089\u3057\u305f\u304b\u3089\u306a\u301c  \u3078\u3078\n";
        // The amount shown is a tenth of sumCropValue(0). This method only draws it and changes no
        // accrued.
        drawCenteredText5("\u304a\u91d1\u304c" + formatNumber2(sumCropValue(0) / 10L) + "\u6e1b\u308a\u307e\u3057\u305f\u2026", 180, Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 0));
        drawCenteredText5(text, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawDecideButtons2();
    }

	private long sumCropValue(int index) {
		long total = 0;
		// cellFlags3 is scanned over 72 entries, unlike the 56 map cells used elsewhere.
		for (int order = 0; order < 72; order++) {
			if ((this.cellFlags3[order] & 0xF) == index) {
				total += this.landValue(order);
			}
		}
		return total;
	}

    //実績を達成したかどうかを種類ごとにチェック
    private void checkUnlocks() {
        if (this.armedFlags[1] && this.armedFlags[2] && this.armedFlags[3]) {
            showAchievement(0);
        }
        if (this.visited[1]) {
            int col = 0;
            while (true) {
                // Achievement 1 needs all 16 unlockFlags[0] entries set. The loop stops at the
                // first unset one.
                if (col >= 16) {
                    showAchievement(1);
                    break;
                }
                if (this.unlockFlags[0][col]) {
                    col++;
                } else {
                    break;
                }
            }
        }
        if (this.cropRipeness[0] >= 1000) {
            showAchievement(2);
        }
        if (this.staminaMax[0] >= 100) {
            showAchievement(3);
        }
        if (this.visited[4]) {
            int row = 20;
            while (true) {
                // Achievement 4 needs cropNew[20] through cropNew[39] all set.
                if (row >= 40) {
                    showAchievement(4);
                    break;
                }
                if (this.cropNew[row]) {
                    row++;
                } else {
                    break;
                }
            }
        }
        if (this.funds[0] >= 1000000000L) {
            showAchievement(5);
        }
        if (sumCropCounts(0) >= 10000L) {
            showAchievement(6);
        }
    }
}
