package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter sharedPainter;
    private int menuPhase;
    private boolean needsRedraw;
    private int menuStep;
    private int frameCount;
    private boolean soundOn;
    private int targetIndex;
    private int animFrame;
    private int scrollOffset;
    private int scrollLimit;
    private boolean vibrateOn;
    private int detailIndex;
    private int turnCount;
    private boolean autoPlay;
    private int roundCount;
    private boolean fastMode;
    private int moveCount;
    private int diceValue;
    private Sprite cursorSprite;
    private int waitFrames;
    private int messageTimer;
    private boolean gridVisible;
    private boolean menuOpen;
    private long labelToggleTime;
    private String statusMessage;
    private boolean dialogOpen;
    private boolean labelToggled;
    private boolean allCpuBankrupt;
    private long idleStartTime;
    private int listTop;
    private boolean idleBannerVisible;
    private int listCount;
    private boolean eventPending;
    private boolean idleTiming;
    private int pageIndex;
    private Painter painter;
    private boolean resumed;
    private int pageCount;
    private boolean idleBannerDisabled;
    private int rankIndex;
    private int eventIndex;
    private Noen activity;
    private int cursor101;
    private boolean adOfferOpen;
    private int cursor132;
    private boolean tutorialDone;
    private int cursor125;
    private int seasonIndex;
    private boolean viewSwitchable;
    private int cursor147;
    private int cursor133;
    private boolean saveDirty;
    private int cursor152;
    Sprite backgroundSprite;
    Sprite boardSprite;
    private boolean loadDone;
    private long lastFrameTime;
    Sprite panelSprite;
    private boolean backDisabled;
    public int progressLevel;
    Sprite frameSprite;
    private boolean turnEnded;
    Sprite glyphSheet;
    Sprite iconSheet;
    Sprite cropSheet;
    Sprite playerSheet;
    private int weatherIndex;
    private int cursorX5;
    Sprite buttonSheet;
    private int cursorY8;
    Sprite windowSheet;
    private int cursorWidth;
    Sprite fieldSheet;
    private int cursorHeight;
    private int stepCount;
    private boolean initialized;
    Sprite seedSheet;
    GameData gameData;
    private boolean dragActive;
    Sprite shopSheet;
    private int pricePhase;
    private boolean isSleeping;
    Sprite eventSheet;
    private int cursor0;
    private int lineCount;
    Sprite effectSheet;
    private int cursor1;
    private int itemCount;
    Sprite weatherSheet;
    private int harvestCount;
    private int pendingIndex;
    Sprite arrowSheet;
    private int chosenCount;
    Sprite logoSprite;
    private int shopIndex;
    private int startPositionCursor;
    Sprite titleSprite;
    private boolean sessionEnded;
    private int scrollX;
    private int scrollY;
    private int targetPlayer;
    Sprite fadeSprite;
    private boolean moving;
    private int bankruptPlayer;
    private boolean diceRolling;
    private int speciesCursor;
    private boolean diceStopped;
    private boolean finishRequested;
    private int currentPlayer;
    private boolean harvestPending;
    private int optionCursor;
    private int playerCount;
    private int cursorRow;
    private int cursorColumn;
    private boolean selling;
    private int cursor114;
    private int selectDepth;
    private boolean mapViewMode;
    final int[] layoutTable;
    Sprite[] itemSprites;
    private int[] chosenPositions;
    private String[] positionLabels;
    private String[] menuLabels;
    final String[][][] messageTable;
    Sprite[] diceSprites;
    Sprite[] pieceSprites;
    Sprite[] tileSprites;
    Sprite[] markSprites;
    Sprite[] numberSprites;
    Sprite[] smallNumberSprites;
    Sprite[] cropSprites;
    Sprite[] landSprites;
    Sprite[] buildingSprites;
    Sprite[] leftSprites;
    Sprite[] rightSprites;
    private int[] cropCounts;
    private int[] homeScrollX;
    private int[] homeScrollY;
    private int[] fieldStates;
    private int[] landOwners;
    private int[] landPrices;
    private int[] seedStock;
    private int[] seedPrices;
    private int[] harvestCounts;
    private boolean[] landLocked;
    private boolean[] seedUnlocked;
    final String[] seedNames;
    final String[] landNames;
    final String[] eventNames;
    private String[] optionLabels;
    private String[] helpLines;
    private int state;
    private long[] balances;
    private long[] pendingEarnings;
    private boolean buying;
    private boolean[] inputFlags;

    /**
     * Runs every frame. It swaps the label of item 13 once a minute and decides whether the idle
     * banner is shown. State -4 skips both parts.
     */
    private void updateIdleTimers() {
        // indexOfItem returns -1 when item 13 is absent, so the label timer only runs while that
        // item exists.
        if (indexOfItem(13) != -1 && this.state != -4) {
            // Zero means the label timer has not started. The first call only seeds it, so the
            // first swap comes a full minute later.
            if (labelToggleTime == 0L) {
                labelToggleTime = System.currentTimeMillis();
            }
            // The label of item 13 is swapped once a minute
            if (System.currentTimeMillis() - labelToggleTime >= 60000L) {
                // The flag alternates on every swap, and the timer restarts from now rather than
                // adding 60000, so later swaps drift by up to one frame each.
                labelToggled ^= true;
                labelToggleTime = System.currentTimeMillis();
                setItemLabel(13, " Moco\n\u30b2\u30fc\u30e0");
            }
        }
        int state = this.state;
        // When any of these gates fails, idleBannerVisible keeps its previous value and the
        // activity is not told anything.
        if (state != -4 && !idleBannerDisabled && progressLevel >= 3) {
            if (isIdleWatchState(state)) {
                // The start time is taken only on entry into a watched state. Staying in that
                // state keeps the original start, so the one-second count is not reset each frame.
                if (!idleTiming) {
                    idleTiming = true;
                    idleStartTime = System.currentTimeMillis();
                }
            } else {
                idleTiming = false;
                idleBannerVisible = false;
            }
            // Input flag 0 cancels the count even in a watched state. The next call without that
            // flag starts a fresh one-second count.
            if (inputFlags[0]) {
                idleTiming = false;
                idleBannerVisible = false;
            }
            // The banner shows after one second in a watched state
            if (idleTiming && System.currentTimeMillis() - idleStartTime >= 1000L) {
                idleBannerVisible = true;
            } else {
                idleBannerVisible = false;
            }
            // Visibility is still computed when the activity banner is turned off. It is just not
            // forwarded.
            if (Noen.idleBannerEnabled) {
                activity.setIdleBannerVisible(idleBannerVisible);
            }
        }
    }

    /**
     * Ends the play session and goes back to the map. The field keeps the caller's request, while
     * the activity receives the forced value.
     */
    private void finishSession(boolean finishRequested) {
        this.finishRequested = finishRequested;
        // A running timer 0 forces the end whatever the caller asked. For example, false with
        // timer 0 active still passes true to onSessionEnd.
        boolean force = isTimerActive(0) ? true : finishRequested;
        sharedPainter.reset();
        activity.onSessionEnd(force);
        // pendingIndex and sessionEnded are set before returnToMap, so that call already sees the
        // session as ended with nothing pending.
        pendingIndex = -1;
        sessionEnded = true;
        returnToMap();
    }

    /**
     * Recycles every loaded sprite. None of them may be drawn afterwards. The loop bounds fix the
     * minimum lengths of the arrays: 10 number and 10 small-number sprites, 20 crops, 6 marks, 18
     * tiles, 5 buildings, 16 lands, 3 left and 3 right, 4 pieces and 4 dice. A shorter array
     * throws ArrayIndexOutOfBoundsException part way through.
     */
    private void releaseSprites() {
        backgroundSprite.recycle();
        glyphSheet.recycle();
        frameSprite.recycle();
        // Index runs from i - 1, so this covers slots 0 to 9.
        for (int i = 1; i <= 10; i++) {
            numberSprites[i - 1].recycle();
        }
        for (int i = 1; i <= 10; i++) {
            smallNumberSprites[i - 1].recycle();
        }
        for (int i = 1; i <= 20; i++) {
            cropSprites[i - 1].recycle();
        }
        // Inclusive bound: six sprites, slots 0 to 5.
        for (int i = 0; i <= 5; i++) {
            markSprites[i].recycle();
        }
        for (int i = 0; i < 18; i++) {
            tileSprites[i].recycle();
        }
        for (int i = 0; i < 5; i++) {
            buildingSprites[i].recycle();
        }
        boardSprite.recycle();
        panelSprite.recycle();
        iconSheet.recycle();
        fieldSheet.recycle();
        seedSheet.recycle();
        shopSheet.recycle();
        eventSheet.recycle();
        cropSheet.recycle();
        playerSheet.recycle();
        buttonSheet.recycle();
        windowSheet.recycle();
        effectSheet.recycle();
        weatherSheet.recycle();
        arrowSheet.recycle();
        logoSprite.recycle();
        titleSprite.recycle();
        for (int i = 0; i < 16; i++) {
            landSprites[i].recycle();
        }
        for (int i = 1; i <= 3; i++) {
            leftSprites[i - 1].recycle();
            rightSprites[i - 1].recycle();
        }
        for (int i = 0; i < 4; i++) {
            pieceSprites[i].recycle();
        }
        for (int i = 0; i < 4; i++) {
            diceSprites[i].recycle();
        }
        // gameData is dropped last, after the timer level call, so that call can still reach it.
        updateTimerALevel(false);
        gameData = null;
    }

    // Stores the cursor position of the current state
    private void setCursor(int i) {
        switch (state) {
            case 0:
                cursor0 = i;
                break;
            case 1:
            case 102:
                cursor1 = i;
                break;
            case 101:
                cursor101 = i;
                break;
            case 107:
                startPositionCursor = i;
                break;
            case 114:
                cursor114 = i;
                break;
            case 118:
            case 153:
                optionCursor = i;
                break;
            case 125:
                cursor125 = i;
                break;
            case 129:
            case 131:
                speciesCursor = i;
                break;
            case 132:
                cursor132 = i;
                break;
            case 133:
                cursor133 = i;
                break;
            case 147:
                cursor147 = i;
                break;
            case 152:
                cursor152 = i;
                break;
            default:
                break;
        }
    }

    /**
     * An argument of 1 picks the first title and any other value picks the second. The 24 passed
     * to showAdOffer matches the 24 written into both messages, so the two must change together.
     */
    private void offerSequelTrial(int i) {
        String title;
        if (i == 1) {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u5712";
        } else {
            title = "\u30a2\u30eb\u30c6\u30de\u6210\u91d1\u8fb2\u57122";
        }
        showAdOffer(i, 24,
                "\u5e83\u544a\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u8996\u8074\u3057\u3001\u4eca\u304b\u3089\n\u7d9a\u7de8\u306e"
                + title
                + "\u3092\n24\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u306b\u3057\u307e\u3059\u304b\uff1f\n\uff08\u30d7\u30ec\u30a4\u53ef\u80fd\u4e2d\u306e\u5834\u5408\u6642\u9593\u5ef6\u9577\uff09",
                "\u4eca\u304b\u3089" + title + "\u304c\n24\u6642\u9593\u30d7\u30ec\u30a4\u53ef\u80fd\u3067\u3059");
        // Cleared only after showAdOffer returns, so the offer counts as open while it is being
        // set up.
        adOfferOpen = false;
    }

    // Sets the two soft key labels for the current state and draws its screen
    private void setupSoftKeys() {
        switch (state) {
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
                updateText(2, selectDepth <= 0 ? "" : "\u623b\u308b");
                flushTopIcons();
                drawTerrainSelect(selectDepth);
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
                updateText(2, backDisabled ? "" : "\u623b\u308b");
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
                if (scrollX == homeScrollX[0] && scrollY == homeScrollY[0]) {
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
                drawScreen113(detailIndex);
                break;
            case 114:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen114(0, targetIndex);
                break;
            case 115:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawScreen115(0, targetIndex);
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
                drawCentered(optionLabels, optionCursor);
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
                showHelpText();
                break;
            case 123:
                // In map view, key 1 gets a label only when switching is allowed. Otherwise both
                // keys get the fixed pair.
                if (mapViewMode) {
                    updateText(1, viewSwitchable ? "\u5207\u66ff" : "");
                    updateText(2, "\u623b\u308b");
                } else {
                    updateText(1, "\uff8b\uff9e\uff6d\uff70");
                    updateText(2, "\uff92\uff86\uff6d\uff70");
                }
                flushTopIcons();
                drawSeedMenu3();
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
                drawSeedMenu3();
                break;
            case 129:
                updateText(1, "\u65b0\u7a2e\n\u56f3\u9451");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawResultPanel();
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
                drawMonthlyStats();
                break;
            case 141:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showSeedPurchase();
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
                showSelectedOption();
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
                drawStatusLine();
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
                showPurchaseDialogAlt(0);
                break;
            case 154:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showPurchaseDialogAlt(1);
                break;
            case 155:
                updateText(1, "");
                updateText(2, "\u623b\u308b");
                flushTopIcons();
                drawItemTable();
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
                drawConfirmDialog(0);
                break;
            case 162:
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                drawConfirmDialog(2);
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

    // Draws one 16x24 cell of the glyph sheet
    private void drawGlyph(int x, int y, int column, int row) {
        painter.drawImage(glyphSheet, x, y, column * 16, row * 24, 16, 24);
    }

    /**
     * State 130 and state 143 each have their own message, and any other state draws an empty box.
     * The box grows from 180 to 220 only when the extra sentence about every CPU being bankrupt is
     * appended.
     */
    private void showNoticeMessage() {
        String message;
        int height;
        if (state == 130) {
            message = "\u3053\u306e\u7a2e\u306f\u8cb7\u3046\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002";
            height = 180;
        } else if (state == 143) {
            message = getPlayerName(bankruptPlayer)
                    + "\u306f\u3001\u5168\u3066\u306e\u571f\u5730\u3092\u5931\u3063\u305f\u305f\u3081\u3001\u3053\u3053\u3067\u7834\u7523\u3068\u306a\u308a\u307e\u3059\uff01 \u4eca\u5f8c\u3001\u3059\u3054\u308d\u304f\u306b\u3082\u53c2\u52a0\u3057\u307e\u305b\u3093\u3002";
            if (allCpuBankrupt) {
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

    /**
     * The backdrop is drawn in both cases. With collect set, each of the four players' pending
     * earnings moves into the balance and is zeroed, so collecting twice adds nothing the second
     * time. The long sum wraps silently on overflow.
     */
    private void applyEarnings(boolean collect) {
        drawBackdrop(true);
        if (collect) {
            // Four slots are assumed, one per player, so both arrays need at least four entries.
            for (int i = 0; i < 4; i++) {
                balances[i] = balances[i] + pendingEarnings[i];
                pendingEarnings[i] = 0L;
            }
        }
    }

    private void drawStartPositionSelect(int player) {
        drawTileAt(0, 0, 240, 240);
        drawCoins(player, 10, 40);
        drawColorRect(72, 50, 80, 60, Color.rgb(153, 102, 51));
        drawRectFrame(72, 50, 80, 60, Color.rgb(0, 0, 0));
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
        for (int i = 0; i < chosenCount; i++) {
            int x = 72;
            int y = 88;
            switch (chosenPositions[i]) {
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
        if (chosenCount > 3) {
            drawCenteredTextC("\u4ee5\u4e0b\u3067\u826f\u3051\u308c\u3070\u3001\u6c7a\u5b9a\u30ad\u30fc\u3092\n\u62bc\u3057\u3066\u304f\u3060\u3055\u3044",
                    12);
        } else {
            drawCenteredTextC(getClassName2(player) + "\u306e\u8fb2\u5712\u958b\u59cb\u4f4d\u7f6e\u3092\u9078\u629e", 12);
            drawSelectableList(positionLabels, 172, 50, 60, startPositionCursor, getBlockedSlots(player));
            drawItemText("[\u7279\u5fb4]", 12, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawItemText(tipMsg, 52, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawCenteredText5(guide, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawDecideButtons();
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
        cursorX5 = (240 - measureMaxLineWidth(string)) / 2 - 12;
        cursorY8 = 142;
        cursorWidth = 240 - cursorX5 * 2;
        // Each line takes the line height plus 2, then 14 is added for padding. Three lines at
        // height 16 give 3 * 18 + 14 = 68.
        cursorHeight = (count + 1) * (painter.getLineHeight() + 2) + 14;
        fillDarkRect(cursorX5, cursorY8, cursorWidth, cursorHeight);
        // Text starts at y 150, 8 below the box top at 142.
        drawCenteredText3(string, 150, Color.rgb(255, 255, 255));
    }
}
