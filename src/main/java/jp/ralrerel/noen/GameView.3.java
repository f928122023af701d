package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Single view that holds the whole game state and draws it; it receives its own surface callbacks
 * and runs as a Runnable.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static, so one flag is shared by every instance of the view.
     */
    public static boolean isRunning;
    private int finalScore;
    private boolean newRecord;
    private String statusText;
    private boolean dialogConfirmed;
    private Sprite frameSprite;
    private int dayCount;
    private int monthCount;
    private boolean dialogOpen;
    private int diceValue;
    private int moveSteps;
    private boolean diceRolling;
    private int turnCount;
    private int rankResult;
    private boolean eventPending;
    private int messageIndex;
    private int shopCursor;
    private int eventIndex;
    private int landCursor;
    private int backgroundColor;
    private boolean needsRedraw;
    private int scrollCol;
    private boolean backdropShown;
    private int scrollRow;
    private int landCount;
    private long lastFrameTime;
    private int viewCol;
    private int viewRow;
    private Painter painter;
    Sprite markSpriteHigh;
    private boolean listMode;
    Sprite markSpriteLow;
    private int scrollOffset;
    Sprite stageSprite1;
    private int listTop;
    public int currentIndex;
    Sprite stageSprite2;
    private boolean titleShown;
    private boolean messageShown;
    private int menuTop;
    Sprite stageSprite3;
    private int nameCursor;
    private int statusPage;
    private int rewardAmount;
    private int plotCount;
    private boolean infoShown;
    private int cropCount;
    Sprite menuSprite;
    private boolean landDialogOpen;
    private long totalAssets;
    Sprite statusSprite;
    private int waitCounter;
    Sprite playerSprites;
    private int animFrame;
    private int selectedSeed;
    private boolean hideMarks;
    Sprite titleSprite;
    GameHost host;
    private int targetX;
    private int targetY;
    private boolean othersBankrupt;
    private boolean zoomed;
    Sprite boardSprite;
    private int selectedRow;
    Sprite fieldSprite;
    private int bankruptPlayer;
    private Sprite logoSprite;
    private boolean showCropLayer;
    Sprite houseSprite;
    private int cursorIndex;
    private boolean showMarkLayer;
    private int playerCount;
    Sprite barnSprite;
    private int recordSlot;
    Sprite fenceSprite;
    private int popupWidth;
    Sprite iconSprite;
    private boolean visited2;
    private boolean forceCropLayer;
    Sprite numberSprite;
    private boolean forceMarkLayer;
    Sprite cursorSprite;
    private byte state;
    private int subState;
    private boolean soundOn;
    Sprite windowSprite;
    private boolean saving;
    private int timer;
    private boolean stopConfirm;
    Sprite panelSprite;
    private int tick;
    private int achieveCount;
    private int phase;
    private int menuCursor;
    private int resultSlot;
    private boolean eventShown;
    private boolean rankingSaved;
    private boolean dataLoaded;
    final int[][] boardLayout;
    private int[] growthStage;
    private int[] entryIds;
    private int[] cellBits;
    private boolean[] cellFlags;
    private String[] labels;
    final int[][] cropTable;
    private int[][] cellIndices;
    final int[][] marketPrices;
    final int[] priceTable;
    Sprite[] cropSprites;
    Sprite[] seedSprites;
    Sprite[] toolSprites;
    private int[] landOwners;
    private int[] landPrices;
    private int[] landLevels;
    private long[] cash;
    private boolean[][] cropSeasons;
    private int[] cellFlags3;
    private int[] cellLevel;
    private int[] plotTimers;
    private int[] plotYields;
    private int[] plotStates;
    private boolean[] playerOut;
    private boolean[] playerIsCpu;
    final String[] cropNames;
    final String[] tipTexts;
    private String[] hintTexts;
    private String[] eventTexts;
    private boolean[] visited;
    private int screenState3;
    Sprite[] diceSprites;
    Sprite[] digitSprites;
    Sprite[] faceSprites;
    Sprite[] tileSprites;
    Sprite[] weatherSprites;
    Sprite[] itemSprites;
    Sprite[] arrowSprites;
    Sprite[] arrowSpritesDark;
    private int[] startXs;
    private int[] startYs;
    private String[] menuItems;
    private boolean[] slotEnabled;
    private int[] slotValues;
    private int[] questProgress;
    private String[] softKeyLabels;
    private long[] deadlines;
    private int[] ranks;
    private SurfaceHolder surfaceHolder;

    // A negative deadline holds a fixed duration instead of a point in time.
    private String formatRemaining(int i) {
        long deadline = deadlines[i];
        // A zero deadline returns fixed text without reading the clock.
        if (deadline == 0L) {
            return "0\u5206";
        }
        // One minute is added before the division so a partial minute rounds up: 90 seconds left
        // gives 150000 / 60000 = 2 minutes.
        long remaining = deadline - System.currentTimeMillis() + 60000L;
        long stored = deadlines[i];
        // A negative entry is used as a length: -5400000 gives 90 minutes, shown as 1 hour plus a
        // zero-padded "30".
        long minutes = (stored < 0L ? -stored : remaining) / 60000L;
        long hours = minutes / 60L;
        StringBuilder builder;
        // The hour part is left out entirely when less than one hour remains.
        if (hours >= 1L) {
            builder = new StringBuilder();
            builder.append(hours);
            builder.append("\u6642\u9593");
        } else {
            builder = new StringBuilder();
        }
        return builder.append(padNumber((int) (minutes % 60L), 2)).append("\u5206").toString();
    }

    private void finishGame() {
        screenState3 = 168;
        selectScene(1);
        phase = 2;
        resetResult();
        resultSlot = this.recordSlot;
        newRecord = false;
        // Only player 0's assets are scored: cash plus land and crop values.
        totalAssets = cash[0] + landValue(0) + cropValue(0);
        // The score is whole units of 10,000,000, truncated: 125,000,000 in assets gives 12.
        int score = (int) (totalAssets / 10000000L);
        finalScore = score;
        int slot = this.recordSlot;
        // Only a strictly higher score counts as a new record. This compares against the stored
        // best before saveRankingB is given the new score.
        if (score > cellIndices[slot][0]) {
            newRecord = true;
        }
        rankResult = saveRankingB(score, slot);
        startResultScreen();
    }

    /**
     * Builds a month table indexed 1 to 12; index 0 is never set. Each season bit in the crop's
     * second market entry marks three core months, and higher cell levels widen the window on both
     * sides.
     */
    private boolean[] updateSproutProfile(int slot) {
        int level = cellLevel[slot];
        // The crop id comes from bits 8 to 15 of the slot's flags.
        int cropId = (cellFlags3[slot] & 0xff00) >> 8;
        boolean[] months = new boolean[13];
        for (int i = 0; i < 13; i++) {
            months[i] = false;
        }
        int seasons = marketPrices[cropId][1];
        // Worked example for bit 1: level 1 gives months 3 to 5, and level 3 gives months 1 to 6.
        // Level 5 also reaches back across the year end to month 12.
        if ((seasons & 1) != 0) {
            months[12] |= level >= 5;
            months[1] |= level >= 3;
            months[2] |= level >= 2;
            months[3] |= true;
            months[4] |= true;
            months[5] |= true;
            months[6] |= level >= 2;
            months[7] |= level >= 4;
        }
        // Same pattern as bit 1, shifted three months later.
        if ((seasons & 2) != 0) {
            months[3] |= level >= 5;
            months[4] |= level >= 3;
            months[5] |= level >= 2;
            months[6] |= true;
            months[7] |= true;
            months[8] |= true;
            months[9] |= level >= 2;
            months[10] |= level >= 4;
        }
        // This window runs across the year end into months 12 and 1.
        if ((seasons & 4) != 0) {
            months[6] |= level >= 5;
            months[7] |= level >= 3;
            months[8] |= level >= 2;
            months[9] |= true;
            months[10] |= true;
            months[11] |= true;
            months[12] |= level >= 2;
            months[1] |= level >= 4;
        }
        // Core months 12, 1 and 2; the widening reaches month 9 at one end and month 4 at the
        // other.
        if ((seasons & 8) != 0) {
            months[9] |= level >= 5;
            months[10] |= level >= 3;
            months[11] |= level >= 2;
            months[12] |= true;
            months[1] |= true;
            months[2] |= true;
            months[3] |= level >= 2;
            months[4] |= level >= 4;
        }
        return months;
    }

    private void setSlot(int i, int value, boolean enabled) {
        slotValues[i] = value;
        slotEnabled[i] = enabled;
    }

    /**
     * Maps a position in the shown list to its entry id.
     */
    private void selectEntryAt(int i) {
        selectEntry(entryIds[i]);
    }

    private void releaseResources() {
        boardSprite.release();
        houseSprite.release();
        fieldSprite.release();
        barnSprite.release();
        fenceSprite.release();
        iconSprite.release();
        numberSprite.release();
        cursorSprite.release();
        windowSprite.release();
        panelSprite.release();
        // The loop bounds must match the sizes of the sprite arrays: 8 tiles, 8 weather, 16 items,
        // 6 faces, 10 digits, 3 arrows of each shade and 4 dice.
        for (int i = 1; i <= 8; i++) {
            tileSprites[i - 1].release();
        }
        for (int i = 1; i <= 8; i++) {
            weatherSprites[i - 1].release();
        }
        for (int i = 1; i <= 16; i++) {
            itemSprites[i - 1].release();
        }
        for (int i = 0; i <= 5; i++) {
            faceSprites[i].release();
        }
        for (int i = 0; i < 10; i++) {
            digitSprites[i].release();
        }
        for (int i = 1; i <= 3; i++) {
            arrowSprites[i - 1].release();
            arrowSpritesDark[i - 1].release();
        }
        for (int i = 0; i < 4; i++) {
            diceSprites[i].release();
        }
        releaseAll(false);
        // The host reference is cleared only after every release call above has run.
        host = null;
    }

    private int getScaleB(int p1) {
        // Always 1; p1 is not read.
        return 1;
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
            saveRankingB(1000 - achieveCount, slot);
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
            drawColorLabel(label, 123, color, outline);
            drawPlainText("\u4eca\u56de\u306e\u8a18\u9332\uff1a" + score, 60, 143);
            drawPlainText("\u904e\u53bb\u306e\u8a18\u9332\uff1a" + bestScore, 60, 158);
            consumeRedraw();
            refreshAll();
            visited[n] = false;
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
                showEventDialog(eventIndex);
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
                if (visited2) {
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
                drawTitleScreen2();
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
                if (visited2) {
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

    private void drawDialog2(String text, int y, int width) {
        // Centers a padded box on the 240-pixel-wide screen, using 14 pixels per wrapped line plus
        // 32. Width 180 with two lines gives x 22, width 196 and height 60. The box is drawn
        // before the text so the text stays on top.
        showNotice((240 - width) / 2 - 8, y - 4, width + 16, (countChar(wrapText(text, width), '\n') + 1) * 14 + 32);
        drawCenteredTextAt(text, y, Color.rgb(255, 255, 255), width);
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

    private void drawCellOverlay(int cell) {
        // The board is 8 cells wide. Cell 19 is row 2, column 3, before the scroll offsets are
        // removed.
        int row = cell / 8 - scrollRow;
        int col = cell % 8 - scrollCol;
        // Hiding marks overrides both the shown and the forced layers.
        if (hideMarks) {
            return;
        }
        if (!showCropLayer && !forceCropLayer && !showMarkLayer && !forceMarkLayer) {
            return;
        }
        // The zoomed view draws everything shifted by (-2, -4).
        int dx = zoomed ? -2 : 0;
        int dy = zoomed ? -4 : 0;
        if (showCropLayer || forceCropLayer) {
            // Bits 4 to 7 of the cell pick a growth stage; only stages 1 to 3 have a sprite.
            int stage = growthStage[(cellBits[cell] & 0xf0) >> 4];
            Sprite sprite = null;
            if (stage == 1) {
                sprite = stageSprite1;
            } else if (stage == 2) {
                sprite = stageSprite2;
            } else if (stage == 3) {
                sprite = stageSprite3;
            }
            if (sprite != null) {
                painter.drawImage(sprite, tileX(col) + dx, tileY(row) + dy);
            }
        }
        if (showMarkLayer || forceMarkLayer) {
            int bits = cellBits[cell];
            Sprite mark;
            // Bit 0x400000 wins when both mark bits are set. The early return is safe only because
            // the mark layer is drawn last.
            if ((bits & 0x400000) != 0) {
                mark = markSpriteLow;
            } else if ((bits & 0x800000) != 0) {
                mark = markSpriteHigh;
            } else {
                return;
            }
            painter.drawImage(mark, tileX(col) + dx, tileY(row) + dy);
        }
    }

    private void drawIntro(int page) {
        fillRect(0, 0, 240, 240, backgroundColor);
        drawColorLabel("\u8fb2\u5712\u3092\u6210\u529f\u3055\u305b\u3088\u3046\uff01", 12, Color.rgb(204, 255, 204),
                Color.rgb(0, 0, 0));
        drawPlayerIcon(0, 60, 35);
        drawPlayerIcon(1, 180, 35);
        drawPlayerIcon(2, 60, 100);
        drawPlayerIcon(3, 180, 100);
        String text = "";
        // Pages 2 and 3 share the same text; any other page shows an empty label.
        if (page == 1) {
            text = "\u3042\u306a\u305f\u306f\u30cf\u30f3\u30c8\u3068\u306a\u3063\u3066\u3001\u8fb2\u5712\u3092\u4f5c\u308a\n\u7dcf\u8cc7\u7523\u3092\u5897\u3084\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u3042\u306a\u305f\u4ee5\n\u5916\u306e3\u4eba\u306f\u3042\u306a\u305f\u306e\u30e9\u30a4\u30d0\u30eb\u3068\u306a\u308a\u307e\u3059\u3002";
        } else if (page == 2 || page == 3) {
            text = "\u30b2\u30fc\u30e0\u306f [\u3059\u3054\u308d\u304f] \u2192 [\u8fb2\u5712] \u3068\n\u6d41\u308c\u307e\u3059\u3002\u3059\u3054\u308d\u304f\u3067\u306a\u308b\u3079\u304f\u8cc7\u91d1\u3092\n\u96c6\u3081\u3001\u8fb2\u5712\u4f5c\u308a\u3092\u6709\u5229\u306b\u9032\u3081\u307e\u3057\u3087\u3046\uff01";
        }
        drawColorLabel(text, 170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawFooter();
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
}
