package jp.ralrerel.noen;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's drawing surface, which also serves as its own surface callback and its Runnable. All
 * input goes through handleKey, a state machine keyed on screenState.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Renderer currentRenderer;
    private int setupChoice;
    private int upgradeCursor;
    private int frameCount;
    private int cursorColumn;
    private int promoCursor;
    private int scrollOffset;
    private int messageTimer;
    /**
     * 0-10, wrapping.
     */
    private int volumeLevel;
    private int cursorRow;
    private int shortcutCursor;
    /**
     * Cursor cell, numbered row × 9 + column, giving 0-71.
     */
    private int selectedCell;
    private int systemCursor;
    private int blinkTimer;
    private int eventType;
    /**
     * Seed under the seed-grid cursor, numbered row × 10 + column, giving 0-39.
     */
    private int selectedSeed;
    private int subMenuCursor;
    private boolean soundEnabled;
    private int eventSquare;
    private int seedColumn;
    private boolean cellPopupShown;
    private int animationFrame;
    private boolean paused;
    private Sprite effectSprite;
    private int seedRow;
    private boolean cellDetailShown;
    private boolean running;
    /**
     * Seed purchase count, kept within 1..30 and lowered to what money covers.
     */
    private int purchaseCount;
    private boolean cellHintShown;
    /**
     * Event choice, 0-2 with wrap.
     */
    private int choiceIndex;
    /**
     * Units of care for options 1 to 3, kept within 1..999; each unit costs 1,000,000.
     */
    private int careAmount;
    private boolean cellWarningShown;
    /**
     * First die; digit entry limits it to 0-5.
     */
    private int dieOne;
    private long careEffect;
    /**
     * While above 0, handleKey drops every key.
     */
    private int pendingFrames;
    /**
     * Second die; digit entry limits it to 1-5.
     */
    private int dieTwo;
    private int careGain;
    private String bonusMessage;
    private int promoGain;
    private boolean resultPending;
    private boolean settingsLoaded;
    /**
     * Steps still allowed in the walk; each undo gives one back.
     */
    private int stepsLeft;
    private int trainGain;
    private boolean allRivalsBeaten;
    /**
     * Number of entries in pathMoves, never more than the dice total.
     */
    private int pathLength;
    private int infoSeed;
    private int drawOffsetX;
    private int mapOriginX;
    private boolean continuousMode;
    private boolean gameActive;
    private boolean saveRequested;
    private int mapOriginY;
    /**
     * Status page, 0-4.
     */
    private int statusPage;
    private boolean fromFieldMenu;
    private Renderer renderer;
    private Sprite panelSprite;
    private int mapViewX;
    /**
     * Status tab, 0-3.
     */
    private int statusTab;
    private boolean rankingOpened;
    private int mapViewY;
    private int cursorSpeed;
    private boolean skipEventDisplay;
    private int scrollSpeed;
    private boolean showMapOnly;
    /**
     * Cleared whenever handleKey rejects a key or finishes one of its redraw exits.
     */
    private boolean keyAccepted;
    private int mapCursorX;
    private int messageSpeed;
    private boolean digitInputDisabled;
    private int mapCursorY;
    private int autoWaitTime;
    private boolean quickMode;
    private int lastMapCursorX;
    private boolean detailToggle;
    private String[] currentUpgradeItems;
    private int titleStep;
    private int lastMapCursorY;
    /**
     * Action state of the last confirmed field action, used to send seed purchases back to the
     * shop.
     */
    private int lastActionState;
    private boolean quickModeAlt;
    Sprite cursorSprite;
    private int materialCost;
    private boolean hasSaveData;
    private boolean mapNeedsScroll;
    private long moneyCost;
    private boolean dieOneFixed;
    private boolean surfaceReady;
    private int drawOffsetY;
    private boolean dieTwoFixed;
    private int keyState;
    private boolean effectsEnabled;
    Sprite frameSprite;
    private boolean keyRepeat;
    private int lastKey;
    private int keyHoldTime;
    GameApp app;
    private boolean threadStarted;
    private int loopCount;
    private int tickCount;
    private boolean initialized;
    Sprite titleSprite;
    private int textScroll;
    private int infoPageCount;
    private long lastFrameTime;
    private int infoPage;
    private int settingCursor;
    private boolean messageVisible;
    private int messageLine;
    private int difficulty;
    /**
     * Yes/No answer of the open confirmation; keys 4 and 5 flip it.
     */
    private boolean confirmYes;
    Sprite windowSprite;
    private boolean redrawRequested;
    private boolean menuVisible;
    private int helpPage;
    private boolean animating;
    private int walkerX;
    Sprite fontSprite;
    private boolean waitingForKey;
    private boolean touchActive;
    private int walkerY;
    /**
     * 0 makes the field cursor wrap at the grid edges; any other value clamps it.
     */
    private int cursorWrapMode;
    Sprite numberSprite;
    private byte inputKey;
    private int eventCounter;
    private int currentPlayer;
    private boolean fadeActive;
    private int beatenRival;
    private boolean lackMoney;
    private int viewMode;
    private long startTime;
    private int fadeLevel;
    private int turnStage;
    private boolean lackStamina;
    private int clearCursor;
    private int weatherType;
    private long elapsedTime;
    private int titleCursor;
    private boolean lackMaterial;
    private int fieldCursor;
    private int confirmCursor;
    private int menuCursor;
    private long saveTime;
    private int modeCursor;
    private boolean stockFull;
    private int careCursor;
    /**
     * State that map, status and info screens return to when closed.
     */
    private int returnState;
    private int yearCount;
    private boolean unlockOccurred;
    private int plantCursor;
    /**
     * State that 111 returns to.
     */
    private int confirmReturnState;
    private boolean rivalDefeated;
    private int trainCursor;
    private int randomSeed;
    private int touchX;
    private int setupStep;
    private boolean mapPickMode;
    private int actionCursor;
    private boolean vibrating;
    Sprite[] tileSprites;
    Sprite[] cropSprites;
    private long[] bestScores;
    private boolean[][] achievementFlags;
    private int[] soundIds;
    private final String[] seedNames;
    /**
     * seedPrices[seed][0] is the unit price of a seed.
     */
    final int[][] seedPrices;
    /**
     * cellCosts[difficulty][cell][1] is the money needed to acquire another player's cell in 125.
     */
    final int[][][] cellCosts;
    Sprite[] playerSprites;
    Sprite[] rivalSprites;
    /**
     * Direction keys (2-5) of each step taken, used as an undo stack.
     */
    private int[] pathMoves;
    private int[] playerX;
    private int[] playerY;
    /**
     * seedStock[player][seed]; purchases refuse to take a count above 999.
     */
    private int[][] seedStock;
    private int[] stamina;
    private int[] strength;
    private int[] savedCell;
    /**
     * Money per player. Index 0 is spent by every action here, and owner numbers from cellData
     * index it for take-over payouts.
     */
    private long[] money;
    private int[] fame;
    /**
     * upgrades[player][index]; tool entries use 0 onward and facility entries 8 onward.
     */
    private boolean[][] upgrades;
    /**
     * One answer for each of setup steps 0-3.
     */
    private int[] setupAnswers;
    // Per cell: low nibble = owner, bits 4-7 = area, bits 8-15 = crop (40 = bare land)
    private int[] cellData;
    private int[] cellLevel;
    private int[] cellGrowth;
    private int[] cellAge;
    private int[] cellStage;
    private int[] cellTimers;
    /**
     * Indexed by owner number; only 1-3 are tested for allRivalsBeaten.
     */
    private boolean[] rivalsBeaten;
    private boolean[] seedUnlocked;
    /**
     * promoCosts[promo] holds {money, stamina}.
     */
    private final long[][] promoCosts;
    final String[] eventMessages;
    private String[] gameMenuItems;
    private String[] actionMenuItems;
    private String[] fieldMenuItems;
    private String[] careMenuItems;
    private String[] plantMenuItems;
    private String[] clearMenuItems;
    private String[] trainMenuItems;
    private String[] promoMenuItems;
    private String[] toolUpgradeItems;
    private String[] facilityUpgradeItems;
    private String[] shortcutItems;
    private String[] systemMenuItems;
    private String[] subMenuItems;
    /**
     * Availability of the ten action-menu entries; entry 0 is always enabled when the menu opens
     * from the field cursor.
     */
    private boolean[] actionEnabled;
    private final String[] titleItems;
    /**
     * Current screen; handleKey branches on it first.
     */
    private int screenState;
    final String[][] helpTexts;
    private int[] trainCounts;
    final int[][] seedStats;
    private boolean[] keyStates;
    private int[] rivalScores;
    private int[] rivalCells;
    private int[] bgmIds;
    private int[] seRates;

    // Dispatches a key code to the handler of the current screen state.
    private void handleKey(int key) {
        int waitFrames = pendingFrames;
        int zero = 0;
        // While pendingFrames is above 0, every key is dropped and keyAccepted cleared before any
        // state is looked at.
        if (waitFrames > 0) {
            keyAccepted = false;
            return;
        }
        int state = this.screenState;
        // These locals act as small constants. three is reassigned only in training, where it
        // becomes the gain; zero is reassigned only in settings, right before a return.
        int five = 5;
        int seven = 7;
        int four = 4;
        int two = 2;
        int three = 3;
        boolean continuous = true;
        // Key codes as used throughout: 1 selects, 2 and 3 move the walker to y - 1 and y + 1, 4
        // and 5 move it to x - 1 and x + 1, 7 backs out, and 9-18 are shortcut codes. screenState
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
                                                                this.screenState = 106;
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
                                                                        this.screenState = 109;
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
                                                                this.screenState = mainState;
                                                                return;
                                                            case 109:
                                                                if (key != 19) {
                                                                    switch (key) {
                                                                        case 1:
                                                                            // Each roll draws fresh values for both dice and
                                                                            // unfixes them. Digit entry in 110 can replace a
                                                                            // value before that die is fixed.
                                                                            dieOne = random(6);
                                                                            dieTwo = random(5) + 1;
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
                                                                            this.screenState = 116;
                                                                            returnState = 109;
                                                                            scrollMap(key);
                                                                            return;
                                                                        case 6:
                                                                            this.screenState = 111;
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
                                                                                    this.screenState = menuState;
                                                                                    returnState = 109;
                                                                                    return;
                                                                                case 10:
                                                                                    menuState = 120;
                                                                                    this.screenState = menuState;
                                                                                    returnState = 109;
                                                                                    return;
                                                                                case 11:
                                                                                    menuState = 118;
                                                                                    this.screenState = menuState;
                                                                                    returnState = 109;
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
                                                                                    this.screenState = mainState;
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
                                                                        // formatted bonus. The money itself is added only
                                                                        // after the player dismisses the effect, and then
                                                                        // the money display is redrawn.
                                                                        bonusMessage = replaceText("\u81e8\u6642\u30dc\u30fc\u30ca\u30b9\u30b2\u30c3\u30c8\uff01\n\u304a\u91d1\u304c XXX\u5897\u3048\u307e\u3057\u305f\uff01",
                                                                                "XXX", formatNumber(bonus));
                                                                        lockCanvas();
                                                                        drawEffect(0, -2);
                                                                        unlockCanvas();
                                                                        waitForKey();
                                                                        this.money[0] += bonus;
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
                                                                    this.screenState = 112;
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
                                                                            this.screenState = 111;
                                                                            returnTo = 112;
                                                                            confirmReturnState = returnTo;
                                                                            return;
                                                                        case 7:
                                                                            // Back restarts the whole walk from player 0's
                                                                            // square with all steps, not a single undo.
                                                                            stepsLeft = dieOne + dieTwo;
                                                                            pathLength = 0;
                                                                            this.screenState = 112;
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
                                                                this.screenState = 114;
                                                                eventType = resolveEvent(eventSquare);
                                                                return;
                                                            case 114:
                                                                {
                                                                    if (key != 1) {
                                                                        break rejectKey;
                                                                    }
                                                                    this.screenState = 115;
                                                                    int event = eventType;
                                                                    // Only events 15 and 16 redraw the board around the
                                                                    // current player and wait for a key, and only when
                                                                    // skipEventDisplay is off.
                                                                    if (event != 15 && event != 16 || skipEventDisplay) {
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
                                                                        this.screenState = 109;
                                                                        showMapOnly = false;
                                                                        return;
                                                                    }
                                                                    // Players 0 and 1 are recalculated before the redraw
                                                                    // and again after the turn changes, then refreshed.
                                                                    recalcPlayer(0);
                                                                    recalcPlayer(1);
                                                                    renderer.beginFrame();
                                                                    drawGameScreen();
                                                                    renderer.endFrame();
                                                                    int stage = this.turnStage;
                                                                    // The condition reduces to turnStage != 1. Stage 1
                                                                    // goes to 121 with music 2 and an autosave instead
                                                                    // of passing to the next player.
                                                                    if (stage > 3 || stage != 1) {
                                                                        advancePlayer();
                                                                    } else {
                                                                        this.screenState = 121;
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
                                                                        // returnState.
                                                                        nextState = returnState;
                                                                        break setNextState;
                                                                    case 2:
                                                                    case 3:
                                                                    case 4:
                                                                    case 5:
                                                                        scrollMap(key);
                                                                        return;
                                                                    case 6:
                                                                        this.screenState = 111;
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
                                                                                                this.screenState = menuState;
                                                                                                returnState = 109;
                                                                                                return;
                                                                                            case 10:
                                                                                                menuState = 120;
                                                                                                this.screenState = menuState;
                                                                                                returnState = 109;
                                                                                                return;
                                                                                            case 11:
                                                                                                menuState = 118;
                                                                                                this.screenState = menuState;
                                                                                                returnState = 109;
                                                                                                return;
                                                                                            default:
                                                                                                return;
                                                                                        }
                                                                                    }
                                                                                    fromFieldMenu = false;
                                                                                    openPlayerInfo();
                                                                                    return;
                                                                                }
                                                                                this.screenState = mainState;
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
                                                                                this.screenState = mainState;
                                                                                return;
                                                                            }
                                                                            menuState = 118;
                                                                            this.screenState = menuState;
                                                                            returnState = 109;
                                                                            return;
                                                                        }
                                                                        menuState = 120;
                                                                        this.screenState = menuState;
                                                                        returnState = 109;
                                                                        return;
                                                                    }
                                                                    menuState = 119;
                                                                    this.screenState = menuState;
                                                                    returnState = 109;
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
                                                                            nextState = returnState;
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
                                                                        nextState = returnState;
                                                                        break;
                                                                    case 10:
                                                                        nextState = 120;
                                                                        break;
                                                                    case 11:
                                                                        // Key 11 on a status screen opened from the field
                                                                        // cursor (returnState 123) goes back there in map
                                                                        // pick mode; otherwise it opens the map cursor 118.
                                                                        if (returnState == 123) {
                                                                            this.screenState = 123;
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
                                                                        nextState = returnState;
                                                                        break;
                                                                    case 9:
                                                                        nextState = 119;
                                                                        break;
                                                                    case 11:
                                                                        if (returnState == 123) {
                                                                            this.screenState = 123;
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
                                                                                                int[] cells = this.cellData;
                                                                                                int cell = selectedCell;
                                                                                                int data = cells[cell];
                                                                                                // Continuous planting accepts only an own bare cell
                                                                                                // (owner 0, crop 40). Each seed costs 3 stamina and
                                                                                                // one seed of selectedSeed from stock. A failure
                                                                                                // goes to 166, whose close returns to 123, ending
                                                                                                // the continuous mode.
                                                                                                if ((data & 0xf) == 0
                                                                                                        && (0xff00 & data) >> 8 == 40) {
                                                                                                int[] staminaValues = this.stamina;
                                                                                                if (staminaValues[0] < 3) {
                                                                                                lackStamina = true;
                                                                                                this.screenState = 166;
                                                                                                } else {
                                                                                                int[] stock = seedStock[0];
                                                                                                int seed = selectedSeed;
                                                                                                if (stock[seed] > 0) {
                                                                                                // Only the crop byte is replaced with the seed
                                                                                                // index, keeping owner and area. Example: seed 7 on
                                                                                                // data 0x2830 gives 0x0730.
                                                                                                cells[cell] = data & ~0xff00 | seed << 8;
                                                                                                stock[seed]--;
                                                                                                staminaValues[0] -= 3;
                                                                                                cellStage[cell] = 1;
                                                                                                this.cellLevel[cell] = 1;
                                                                                                } else {
                                                                                                lackMaterial = true;
                                                                                                this.screenState = 166;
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
                                                                                                int[] cells = this.cellData;
                                                                                                int cell = selectedCell;
                                                                                                int data = cells[cell];
                                                                                                if ((data & 0xf) == 0
                                                                                                        && (0xff00 & data) >> 8 != 40) {
                                                                                                // Continuous reverting works only on own planted
                                                                                                // cells and costs 8 stamina with upgrade 9, else 15.
                                                                                                // It turns the crop back to code 40 and zeroes
                                                                                                // level, age and stage.
                                                                                                if (this.stamina[0] < (upgrades[0][9] ? 8 : 15)) {
                                                                                                lackStamina = true;
                                                                                                target = 166;
                                                                                                this.screenState = target;
                                                                                                } else {
                                                                                                cells[cell] = data & ~0xff00 | 0x2800;
                                                                                                this.cellLevel[cell] = 0;
                                                                                                cellAge[cell] = 0;
                                                                                                cellStage[cell] = 0;
                                                                                                resetCell(cell);
                                                                                                this.stamina[0] -= upgrades[0][9] ? 8 : 15;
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
                                                                                                this.screenState = 123;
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
                                                                                            int[] cells = this.cellData;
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
                                                                                                        && seedStock[0][crop] >= levelUpMaterialCost(cell)
                                                                                                        && this.money[0] >= levelUpMoneyCost(selectedCell)
                                                                                                        && this.stamina[0] >= 10) {
                                                                                                // This level-up shortcut needs all of the following:
                                                                                                // level below 5, at least levelUpMaterialCost seeds
                                                                                                // of the cell's own crop, levelUpMoneyCost money and
                                                                                                // 10 stamina. The shortcut is skipped only when
                                                                                                // mapPickMode, quickMode and quickModeAlt are all
                                                                                                // on.
                                                                                                materialCost = levelUpMaterialCost(selectedCell);
                                                                                                moneyCost = levelUpMoneyCost(selectedCell);
                                                                                                confirmYes = true;
                                                                                                target = 135;
                                                                                                } else if (this.cellGrowth[selectedCell] < 100) {
                                                                                                returnState = 123;
                                                                                                target = 148;
                                                                                                } else {
                                                                                                target = 144;
                                                                                                }
                                                                                            } else if (fieldMenuOptions()[0]
                                                                                                    && this.stamina[0] >= (upgrades[0][9] ? 15 : 20)
                                                                                                    && this.money[0] >= cellCosts[difficulty][selectedCell][1]) {
                                                                                                // Option 0 on another player's cell needs 15 stamina
                                                                                                // with upgrade 9 (else 20) and
                                                                                                // cellCosts[difficulty][cell][1] money. The same
                                                                                                // checks are repeated when the 125 confirmation is
                                                                                                // accepted.
                                                                                                confirmYes = true;
                                                                                                target = 125;
                                                                                            } else if (fieldMenuOptions()[1]
                                                                                                    && this.stamina[0] >= (upgrades[0][9] ? 25 : 35)
                                                                                                    && this.money[0] >= fieldPrice(selectedCell)
                                                                                                    * ((40L - this.cellLevel[selectedCell]) * 28L / 320L)) {
                                                                                                // Reached when option 1 is available and player 0
                                                                                                // has the take-over stamina (25 with upgrade 9, else
                                                                                                // 35) and money for fieldPrice times (40 - level) *
                                                                                                // 28 / 320, which is 3 for levels 0 to 5. This
                                                                                                // confirmation opens on No, while the option 0
                                                                                                // confirmation opens on Yes.
                                                                                                confirmYes = false;
                                                                                                target = 126;
                                                                                            } else {
                                                                                                target = 144;
                                                                                            }
                                                                                            this.screenState = target;
                                                                                        } else if (key == 7) {
                                                                                            // The first back leaves map pick mode, and a second
                                                                                            // back opens the action menu.
                                                                                            if (mapPickMode) {
                                                                                                mapPickMode = false;
                                                                                            } else {
                                                                                                int data = this.cellData[selectedCell];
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
                                                                                                enabled[4] = this.strength[0] < (upgrades[0][10] ? 120 : 100);
                                                                                                enabled[5] = this.fame[0] < 1000;
                                                                                                enabled[6] = true;
                                                                                                enabled[7] = true;
                                                                                                enabled[8] = true;
                                                                                                enabled[9] = true;
                                                                                                if (!enabled[this.actionCursor]) {
                                                                                                this.actionCursor = 0;
                                                                                                }
                                                                                                this.screenState = 124;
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
                                                                    // changed screenState.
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
                                                                confirmYes = true;
                                                                purchaseCount = 1;
                                                                switch (this.actionCursor) {
                                                                    case 0:
                                                                        this.screenState = 147;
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
                                                                        // (returnState 124), unlike care reached directly
                                                                        // from the field cursor.
                                                                        returnState = 124;
                                                                        nextState = 148;
                                                                        break;
                                                                    case 2:
                                                                        if (!plantMenuOptions()[this.plantCursor]) {
                                                                            this.plantCursor = 0;
                                                                        }
                                                                        nextState = 151;
                                                                        break;
                                                                    case 3:
                                                                        this.screenState = 133;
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
                                                                                boolean[] unlocked = this.seedUnlocked;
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
                                                                                    this.screenState = target;
                                                                                    break;
                                                                                }
                                                                                if (seed >= 20 && state == 129) {
                                                                                    target = 130;
                                                                                    this.screenState = target;
                                                                                    break;
                                                                                }
                                                                                if (state != 129) {
                                                                                    // A single planting needs at least one seed in
                                                                                    // stock, and an empty stock leaves the key without
                                                                                    // effect. canPlant false leads to 140; otherwise the
                                                                                    // confirmation 139 opens on Yes.
                                                                                    if (state != 131 || seedStock[0][seed] == 0) {
                                                                                        break;
                                                                                    }
                                                                                    if (!canPlant(selectedCell, seed)) {
                                                                                        target = 140;
                                                                                        this.screenState = target;
                                                                                        break;
                                                                                    }
                                                                                    confirmYes = true;
                                                                                    target = 139;
                                                                                    this.screenState = target;
                                                                                    break;
                                                                                }
                                                                                confirmYes = true;
                                                                                target = 138;
                                                                                this.screenState = target;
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
                                                                                boolean[] unlocked = this.seedUnlocked;
                                                                                int seed = selectedSeed;
                                                                                if (!unlocked[seed]) {
                                                                                    break;
                                                                                }
                                                                                this.infoPage = 0;
                                                                                infoSeed = seed;
                                                                                // The info pages are built for the seed under the
                                                                                // cursor. returnState records 129 or 131 so that
                                                                                // closing 156 comes back to the same list.
                                                                                buildSeedInfo();
                                                                                returnState = this.screenState;
                                                                                target = 156;
                                                                                this.screenState = target;
                                                                                break;
                                                                            }
                                                                        case 7:
                                                                            this.screenState = 123;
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
                                                                        applyClear(-1, (this.cellData[selectedCell] & 0xf0) >> 4);
                                                                        return;
                                                                    }
                                                                    if (cursor == 3) {
                                                                        applyClear(-1, -1);
                                                                        return;
                                                                    }
                                                                    // moneyCost and materialCost are stored when 135 is
                                                                    // entered, and its confirmation charges these stored
                                                                    // values.
                                                                    confirmYes = true;
                                                                    materialCost = levelUpMaterialCost(selectedCell);
                                                                    moneyCost = levelUpMoneyCost(selectedCell);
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
                                                                                    // It then falls until count × seedPrices[seed][0]
                                                                                    // fits money[0], never below 1. Example: price 300,
                                                                                    // count 30 and money 5000 give 16, because 16 × 300
                                                                                    // = 4800.
                                                                                    candidate = purchaseCount - 1;
                                                                                    purchaseCount = candidate;
                                                                                    if (this.screenState == 138) {
                                                                                        total = (long) seedPrices[selectedSeed][0] * candidate;
                                                                                    }
                                                                                } while (candidate != 1 && this.money[0] < total);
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
                                                                            this.screenState = 123;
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
                                                                                        confirmYes = false;
                                                                                        this.screenState = 127;
                                                                                        if (continuous) {
                                                                                            nextState = 128;
                                                                                            break setNextState;
                                                                                        }
                                                                                        return;
                                                                                    }
                                                                                    confirmYes = false;
                                                                                    nextState = 126;
                                                                                    break setNextState;
                                                                                }
                                                                                confirmYes = true;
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
                                                                                        // care was opened from there (returnState 123),
                                                                                        // otherwise to the action menu.
                                                                                        if (returnState == 123) {
                                                                                            this.screenState = 123;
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
                                                                            confirmYes = true;
                                                                            nextState = 149;
                                                                            break setNextState;
                                                                        case 149:
                                                                            {
                                                                                int cursor = this.careCursor;
                                                                                // Amount editing applies only to care options 1 to
                                                                                // 3; option 0 has a fixed price and ignores
                                                                                // careAmount. The money-based lowering below runs on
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
                                                                                            if (cursor == 1 && (upgrades[0][3] ? 33000000L : 22000000L)
                                                                                                    * 999 / cellScale(selectedCell) >= 100L - this.cellGrowth[selectedCell]) {
                                                                                                while ((upgrades[0][3] ? 33000000L : 22000000L) * careAmount
                                                                                                        / cellScale(selectedCell) >= 100L - this.cellGrowth[selectedCell]) {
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
                                                                                    // amount until money covers amount × 1,000,000 and
                                                                                    // stops at 1 even when that is still unaffordable.
                                                                                    // Example: a clamped 50 with money 12,500,000
                                                                                    // becomes 12. candidate * 1000000L is long
                                                                                    // arithmetic, so 999 units cannot overflow.
                                                                                    careAmount = (clamped >= 999 ? 999 : clamped) + 1;
                                                                                    int candidate;
                                                                                    do {
                                                                                        candidate = careAmount - 1;
                                                                                        careAmount = candidate;
                                                                                    } while (candidate != 1 && this.money[0] < candidate * 1000000L);
                                                                                }
                                                                                if (key != 1) {
                                                                                    if (key != 7) {
                                                                                        if (key != 4 && key != 5) {
                                                                                            return;
                                                                                        }
                                                                                        confirmYes ^= true;
                                                                                        return;
                                                                                    }
                                                                                    this.screenState = 123;
                                                                                    return;
                                                                                }
                                                                                if (!confirmYes) {
                                                                                    this.screenState = 123;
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
                                                                                        applyCare(selected == 3 ? -1 : (this.cellData[selectedCell] & 0xf0) >> 4);
                                                                                        return;
                                                                                    }
                                                                                    long[] funds = this.money;
                                                                                    long available = funds[0];
                                                                                    int units = careAmount;
                                                                                    if (available < units * 1000000L) {
                                                                                        lackMoney = true;
                                                                                        this.screenState = 166;
                                                                                        return;
                                                                                    }
                                                                                    int[] staminaValues = this.stamina;
                                                                                    int remaining = staminaValues[0];
                                                                                    if (remaining < 3) {
                                                                                        lackStamina = true;
                                                                                        this.screenState = 166;
                                                                                        return;
                                                                                    }
                                                                                    funds[0] = available - units * 1000000L;
                                                                                    staminaValues[0] = remaining - 3;
                                                                                    // Option 1 charges careAmount × 1,000,000 and 3
                                                                                    // stamina, and each unit adds 22,000,000 to the
                                                                                    // effect, or 33,000,000 with upgrade 3. Money is
                                                                                    // checked before stamina, so a player short of both
                                                                                    // sees only the lack of money.
                                                                                    careEffect = (upgrades[0][3] ? 33000000L : 22000000L) * units;
                                                                                } else {
                                                                                    // Option 0 is a fixed treatment: 100,000 money and
                                                                                    // 20 stamina for an effect of 80,000,000, or
                                                                                    // 120,000,000 with upgrade 3. Money is checked
                                                                                    // first, so only one lack flag is set.
                                                                                    long[] funds = this.money;
                                                                                    long available = funds[0];
                                                                                    if (available < 100000L) {
                                                                                        lackMoney = true;
                                                                                        targetState = 166;
                                                                                        this.screenState = targetState;
                                                                                        return;
                                                                                    }
                                                                                    targetState = 166;
                                                                                    int[] staminaValues = this.stamina;
                                                                                    int remaining = staminaValues[0];
                                                                                    if (remaining < 20) {
                                                                                        lackStamina = true;
                                                                                        this.screenState = targetState;
                                                                                        return;
                                                                                    }
                                                                                    funds[0] = available - 100000L;
                                                                                    remaining -= 20;
                                                                                    staminaValues[0] = remaining;
                                                                                    careEffect = upgrades[0][3] ? 120000000L : 80000000L;
                                                                                }
                                                                                // The gain is careEffect / cellScale, truncated,
                                                                                // then capped so growth never passes 100. Example: 5
                                                                                // units at 22,000,000 give 110,000,000; with
                                                                                // cellScale 10,000,000 that is 11, and at growth 95
                                                                                // it is cut to 5. careGain briefly holds the
                                                                                // uncapped value before the capped one replaces it.
                                                                                int gain = (int) (careEffect / cellScale(selectedCell));
                                                                                careGain = gain;
                                                                                int[] growth = this.cellGrowth;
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
                                                                            confirmYes = true;
                                                                            nextState = 153;
                                                                            break setNextState;
                                                                        case 153:
                                                                            if (key != 1) {
                                                                                if (key != 7) {
                                                                                    if (key != 4 && key != 5) {
                                                                                        return;
                                                                                    }
                                                                                    confirmYes ^= true;
                                                                                    return;
                                                                                }
                                                                                this.screenState = 123;
                                                                                return;
                                                                            }
                                                                            if (confirmYes) {
                                                                                // Tool entries map to upgrades[0][cursor] and
                                                                                // facility entries to upgrades[0][8 + cursor].
                                                                                // Elsewhere in this method, index 3 strengthens
                                                                                // care, index 9 lowers field-action stamina, and
                                                                                // index 10 raises the strength cap.
                                                                                int upgrade = (currentUpgradeItems == toolUpgradeItems ? 0 : 8) + upgradeCursor;
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                // The money check (upgradeCost) and the 10-stamina
                                                                                // check are independent, so both flags can be set.
                                                                                // Nothing is spent unless both pass, and an upgrade
                                                                                // is simply set to true.
                                                                                if (this.money[0] < upgradeCost(0, upgrade)) {
                                                                                    lackMoney = true;
                                                                                    this.screenState = 166;
                                                                                }
                                                                                if (this.stamina[0] < 10) {
                                                                                    lackStamina = true;
                                                                                    this.screenState = 166;
                                                                                }
                                                                                if (this.screenState != 166) {
                                                                                    this.money[0] -= upgradeCost(0, upgrade);
                                                                                    this.stamina[0] -= 10;
                                                                                    upgrades[0][upgrade] = true;
                                                                                    nextState = 154;
                                                                                    break setNextState;
                                                                                }
                                                                                return;
                                                                            }
                                                                            this.screenState = 123;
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
                                                                            this.screenState = 123;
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
                                                                            nextState = returnState;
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
                                                                            confirmYes = true;
                                                                            nextState = 158;
                                                                            break setNextState;
                                                                        case 158:
                                                                            if (key != 1) {
                                                                                if (key != 7) {
                                                                                    if (key != 4 && key != 5) {
                                                                                        return;
                                                                                    }
                                                                                    confirmYes ^= true;
                                                                                    return;
                                                                                }
                                                                                this.screenState = 123;
                                                                                return;
                                                                            }
                                                                            if (confirmYes) {
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                if (this.money[0] < trainingCost(0, this.trainCursor)) {
                                                                                    lackMoney = true;
                                                                                    this.screenState = 166;
                                                                                }
                                                                                int remaining = this.stamina[0];
                                                                                int training = this.trainCursor;
                                                                                // Training 1 needs 15 stamina and the others 5,
                                                                                // while money is trainingCost(0, cursor). Both
                                                                                // checks run before anything is taken.
                                                                                if (remaining < (training == 1 ? 15 : 5)) {
                                                                                    lackStamina = true;
                                                                                    this.screenState = 166;
                                                                                }
                                                                                if (this.screenState == 166) {
                                                                                    return;
                                                                                }
                                                                                this.money[0] -= trainingCost(0, training);
                                                                                boolean boosted = upgrades[0][10];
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
                                                                                this.stamina[0] -= selectedTraining == 1 ? 15 : five;
                                                                                recalcPlayer(0);
                                                                                playTrainAnimation(this.trainCursor == 0
                                                                                        ? "\u30d7\u30ed\u30c6\u30a4\u30f3\u98f2\u307f\u4e2d"
                                                                                        : "\u4f53\u935b\u3048\u4e2d");
                                                                                nextScreen = 159;
                                                                                break;
                                                                            }
                                                                            this.screenState = 123;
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
                                                                            confirmYes = true;
                                                                            nextState = 161;
                                                                            break setNextState;
                                                                        case 161:
                                                                            if (key != 1) {
                                                                                if (key != 7) {
                                                                                    if (key != 4 && key != 5) {
                                                                                        return;
                                                                                    }
                                                                                    confirmYes ^= true;
                                                                                    return;
                                                                                }
                                                                                this.screenState = 123;
                                                                                return;
                                                                            }
                                                                            if (confirmYes) {
                                                                                lackMoney = false;
                                                                                lackStamina = false;
                                                                                lackMaterial = false;
                                                                                stockFull = false;
                                                                                long[] funds = this.money;
                                                                                long available = funds[0];
                                                                                long[][] costs = this.promoCosts;
                                                                                int promo = promoCursor;
                                                                                // Each promoCosts row holds {money, stamina}.
                                                                                // Stamina is compared and subtracted as a long, then
                                                                                // narrowed back to int.
                                                                                long[] cost = costs[promo];
                                                                                long moneyNeeded = cost[0];
                                                                                if (available < moneyNeeded) {
                                                                                    lackMoney = true;
                                                                                    this.screenState = 166;
                                                                                }
                                                                                int[] staminaValues = this.stamina;
                                                                                int remaining = staminaValues[0];
                                                                                long staminaNeeded = cost[1];
                                                                                if (remaining < staminaNeeded) {
                                                                                    lackStamina = true;
                                                                                    this.screenState = 166;
                                                                                }
                                                                                if (this.screenState == 166) {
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
                                                                            this.screenState = 123;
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
                                                                                this.screenState = 123;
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
                                                                                        this.screenState = 164;
                                                                                        renderer.beginFrame();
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
                                                                    this.screenState = nextScreen;
                                                                    autoSave();
                                                                    recalcPlayer(0);
                                                                    refreshPlayer(0);
                                                                    return;
                                                                }
                                                        }
                                                        // This is the shared exit back to the action menu.
                                                        // It redraws background and field at once, ends the
                                                        // frame and clears keyAccepted.
                                                        this.screenState = 124;
                                                        renderer.beginFrame();
                                                        drawBackground();
                                                        drawField();
                                                    }
                                                    renderer.endFrame();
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
                                                    this.screenState = mainState;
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
                                        this.screenState = 0;
                                        return;
                                    }
                                    // In 168, key 1 continues the game after clearing
                                    // rankingOpened and resultPending. Key 6 resets difficulty to
                                    // 0, forgets the save and goes to 5. Any other key clears
                                    // keyAccepted.
                                    if (key == 1) {
                                        rankingOpened = false;
                                        resultPending = false;
                                        continueGame();
                                        return;
                                    }
                                    if (key == 6) {
                                        difficulty = 0;
                                        this.screenState = 5;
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
                            if (confirmYes) {
                                // The lack flags are cleared only when an action is confirmed.
                                // Every check in the action runs even after one fails, so several
                                // flags can be set together for the 166 result screen.
                                lackMoney = false;
                                lackStamina = false;
                                lackMaterial = false;
                                unlockOccurred = false;
                                rivalDefeated = false;
                                stockFull = false;
                                int action = this.screenState;
                                // lastActionState lets the result close send a finished seed
                                // purchase (138) back to the seed shop rather than to the field
                                // cursor.
                                lastActionState = action;
                                String message;
                                // 135 is the level-up: 10 stamina, the stored moneyCost, and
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
                                                        int[] staminaValues = this.stamina;
                                                        int remaining = staminaValues[0];
                                                        boolean discounted = upgrades[0][9];
                                                        if (remaining < (discounted ? 15 : 20)) {
                                                            lackStamina = true;
                                                            this.screenState = 166;
                                                        }
                                                        long[] funds = this.money;
                                                        long available = funds[0];
                                                        int[][] costs = cellCosts[difficulty];
                                                        int cell = selectedCell;
                                                        int[] cost = costs[cell];
                                                        if (available < cost[1]) {
                                                            lackMoney = true;
                                                            this.screenState = 166;
                                                        }
                                                        // The owner nibble is cleared, so the cell becomes
                                                        // player 0's. It costs
                                                        // cellCosts[difficulty][cell][1] and 15 stamina with
                                                        // upgrade 9, else 20. Unlike a take-over, no one is
                                                        // paid and crop, level and growth are kept.
                                                        if (this.screenState != 166) {
                                                            int[] cells = this.cellData;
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
                                                        if (this.stamina[0] < (upgrades[0][9] ? 25 : 35)) {
                                                            lackStamina = true;
                                                            this.screenState = 166;
                                                        }
                                                        long available = this.money[0];
                                                        long price = fieldPrice(selectedCell);
                                                        int[] levels = this.cellLevel;
                                                        int cell = selectedCell;
                                                        if (available < price * ((40L - levels[cell]) * 28L / 320L)) {
                                                            lackMoney = true;
                                                            this.screenState = 166;
                                                        }
                                                        if (this.screenState != 166) {
                                                            // Take the cell over from its owner, who gets a quarter of the price
                                                            int owner = this.cellData[cell] & 0xf;
                                                            long[] funds = this.money;
                                                            long current = funds[0];
                                                            long ownerPrice = fieldPrice(cell);
                                                            int[] levelsNow = this.cellLevel;
                                                            int selected = selectedCell;
                                                            // The take-over price is computed in long
                                                            // arithmetic, and the integer division happens
                                                            // before the multiplication by fieldPrice. For cell
                                                            // levels 0 to 5, (40 - level) * 28 / 320 always
                                                            // truncates to 3: level 0 gives 1120 / 320 and level
                                                            // 5 gives 980 / 320. So the buyer pays three times
                                                            // fieldPrice. This line reads cellLevel before the
                                                            // reset further down sets it to 0.
                                                            funds[0] = current - ownerPrice * ((40L - levelsNow[selected]) * 28L / 320L);
                                                            // The previous owner receives a quarter of
                                                            // fieldPrice, truncated, while the buyer pays about
                                                            // three times it. With fieldPrice 2000 at levels 0
                                                            // to 5, player 0 pays 6000 and the owner gets 500.
                                                            this.money[owner] += fieldPrice(selected) / 4L;
                                                            int[] cells = this.cellData;
                                                            int takenCell = selectedCell;
                                                            cells[takenCell] &= ~0xf;
                                                            this.stamina[0] -= upgrades[0][9] ? 25 : 35;
                                                            // 0x2800 is 40 << 8, the bare-land crop code. Only
                                                            // the crop byte is replaced, so area bits 4-7
                                                            // survive, and the owner nibble was already cleared
                                                            // to 0 above.
                                                            cells[takenCell] = cells[takenCell] & ~0xff00 | 0x2800;
                                                            this.cellLevel[takenCell] = 0;
                                                            cellAge[takenCell] = 0;
                                                            cellStage[takenCell] = 0;
                                                            int[] growth = this.cellGrowth;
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
                                                            if (checkUnlock(0, (this.cellData[selectedCell] & 0xf0) >> 4)) {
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
                                                        int[] cells = this.cellData;
                                                        int cell = selectedCell;
                                                        int data = cells[cell];
                                                        if (this.stamina[0] < (upgrades[0][9] ? 8 : 15)) {
                                                            lackStamina = true;
                                                            this.screenState = 166;
                                                        }
                                                        if (this.screenState != 166) {
                                                            // Reverting an own cell to bare land costs 8 stamina
                                                            // with upgrade 9, else 15. It zeroes level, age and
                                                            // stage and calls resetCell, but leaves cellGrowth
                                                            // as it was.
                                                            cells[cell] = data & ~0xff00 | 0x2800;
                                                            this.cellLevel[cell] = 0;
                                                            cellAge[cell] = 0;
                                                            cellStage[cell] = 0;
                                                            resetCell(cell);
                                                            this.stamina[0] -= upgrades[0][9] ? 8 : 15;
                                                            message = "\u623b\u3057\u4e2d";
                                                            playWorkAnimation(message);
                                                            break;
                                                        }
                                                        if (!lackStamina) {
                                                            resultTarget = 123;
                                                            this.screenState = resultTarget;
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // 139 plants one seed of selectedSeed for 3 stamina.
                                            // Stock and canPlant were already checked when 131 led
                                            // here, so stock is not checked again.
                                            int[] staminaValues = this.stamina;
                                            if (staminaValues[0] >= 3) {
                                                int[] cells = this.cellData;
                                                int cell = selectedCell;
                                                int cleared = cells[cell] & ~0xff00;
                                                int seed = selectedSeed;
                                                cells[cell] = cleared | seed << 8;
                                                seedStock[0][seed]--;
                                                staminaValues[0] -= 3;
                                                cellStage[cell] = 1;
                                                this.cellLevel[cell] = 1;
                                            } else {
                                                lackStamina = true;
                                                resultTarget = 166;
                                                this.screenState = resultTarget;
                                            }
                                        }
                                    } else {
                                        int[] staminaValues = this.stamina;
                                        if (staminaValues[0] < 1) {
                                            lackStamina = true;
                                            this.screenState = 166;
                                        }
                                        long[] funds = this.money;
                                        long available = funds[0];
                                        int[][] prices = seedPrices;
                                        int seed = selectedSeed;
                                        int[] price = prices[seed];
                                        // Only the price of a single seed is compared with money
                                        // here. The full count × price is subtracted below,
                                        // relying on state 138 having already lowered the count to
                                        // what money[0] covers.
                                        if (available < price[0]) {
                                            lackMoney = true;
                                            this.screenState = 166;
                                        }
                                        int[] stock = seedStock[0];
                                        int owned = stock[seed];
                                        int count = purchaseCount;
                                        // Each seed's stock is capped at 999. A purchase that
                                        // would pass the cap fails whole with stockFull and is not
                                        // trimmed: 990 owned plus 10 bought is refused.
                                        if (owned + count > 999) {
                                            stockFull = true;
                                            this.screenState = 166;
                                        }
                                        if (this.screenState != 166) {
                                            stock[seed] = owned + count;
                                            funds[0] = available - (long) price[0] * count;
                                            staminaValues[0]--;
                                        }
                                    }
                                } else {
                                    int[] staminaValues = this.stamina;
                                    if (staminaValues[0] < 10) {
                                        lackStamina = true;
                                        this.screenState = 166;
                                    }
                                    long[] funds = this.money;
                                    long available = funds[0];
                                    long cost = moneyCost;
                                    if (available < cost) {
                                        lackMoney = true;
                                        this.screenState = 166;
                                    }
                                    int[] cells = this.cellData;
                                    int cell = selectedCell;
                                    int crop = (cells[cell] & 0xff00) >> 8;
                                    int[] stock = seedStock[0];
                                    int owned = stock[crop];
                                    int needed = materialCost;
                                    if (owned < needed) {
                                        lackMaterial = true;
                                        this.screenState = 166;
                                    }
                                    if (this.screenState != 166) {
                                        stock[crop] = owned - needed;
                                        staminaValues[0] -= 10;
                                        funds[0] = available - cost;
                                        this.cellLevel[cell]++;
                                        message = "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u4e2d";
                                        playWorkAnimation(message);
                                    }
                                }
                                // After a successful action screenState still holds the action's
                                // own state, which leads to the 141 result. 166 is left standing
                                // so the lack flags can be shown.
                                int after = this.screenState;
                                targetState = 123;
                                if (after != 123) {
                                    if (after != 166) {
                                        nextState = 141;
                                        break setNextState;
                                    }
                                    return;
                                }
                                this.screenState = targetState;
                                return;
                            }
                            targetState = 123;
                            this.screenState = targetState;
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
                        confirmYes ^= true;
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
                        // Rows 0 (cursorSpeed), 1 (scrollSpeed) and 3 (messageSpeed) move by 50
                        // within 50-500. Row 2 (autoWaitTime) moves by 50, holds at 100 when at or
                        // below it, and never rises above 1000. Row 4 (volumeLevel) wraps over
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
                                                    int level = volumeLevel;
                                                    volumeLevel = level < 10 ? level + 1 : zero;
                                                }
                                            } else {
                                                int level = volumeLevel;
                                                volumeLevel = level <= 0 ? 10 : level - 1;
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
                                int value = cursorSpeed;
                                cursorSpeed = value < 500 ? value + 50 : maxSpeed;
                                return;
                            }
                            int value = cursorSpeed;
                            cursorSpeed = value > 50 ? value - 50 : minSpeed;
                            return;
                        }
                        if (key != 7) {
                            return;
                        }
                    }
                    // Key 1 or 7 leaves settings for the title.
                    prepareTitle();
                    this.screenState = 0;
                    return;
                }
                // modeCursor wraps over 0-7. Key 1 goes to state 5 and back returns to the title.
                if (key != 1) {
                    if (key == 2) {
                        int cursor = this.modeCursor;
                        this.modeCursor = cursor > 0 ? cursor - 1 : seven;
                        return;
                    }
                    if (key == 3) {
                        int cursor = this.modeCursor;
                        this.modeCursor = cursor < 7 ? cursor + 1 : zero;
                        return;
                    }
                    if (key != 7) {
                        return;
                    }
                    this.screenState = 0;
                    return;
                }
                nextState = 5;
            }
            this.screenState = nextState;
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
                            this.screenState = 13;
                            this.settingCursor = zero;
                            return;
                        }
                        this.screenState = 12;
                        helpPage = 1;
                        return;
                    }
                    this.screenState = 1;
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
            // answer on No and confirmCursor 3.
            if (hasSaveData) {
                confirmYes = false;
                this.screenState = 14;
                confirmCursor = 3;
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
}
