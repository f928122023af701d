package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// ============================================================
// GameView - メインゲームビュー
// ============================================================
class GameView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    // ----------------------------------------------------------
    // フィールド & 状態
    // ----------------------------------------------------------

    public static Painter screen;
    private int reelA;
    private boolean noticeShown;
    private int elapsedMonths;
    private int reelB;
    private boolean showOwnership;
    private int elapsedYears;
    private int menuCursor;
    private int currentCell;
    private int scrollX;
    private boolean randomSpin;
    private int harvestCount;
    private boolean soundEnabled;
    private int scrollY;
    private int saleCount;
    private boolean showOverlay;
    private int homeScrollX;
    private int eventCount;
    private int cursorTimer;
    private int homeScrollY;
    private int round;
    private int lastMenu;
    private boolean musicEnabled;
    private boolean autoPlay;
    private boolean reelAStopped;
    private Painter painter;
    private Sprite backgroundSprite;
    private boolean reelBStopped;
    private boolean tutorialDone;
    private boolean dialogVisible;
    private boolean reelsChanged;
    private int viewCol;
    private boolean gameOver;
    private int viewRow;
    private boolean compactLayout;
    private int waitCounter;
    private boolean showValues;
    private int subMenuCursor;
    private boolean eventActive;
    private boolean clipDisabled;
    private int scrollStep;
    private boolean touchEnabled;
    private int messageTimer;
    private int dialogX;
    private boolean saveEnabled;
    private int dialogY;
    private int animationFrame;
    private int menuTop;
    private int dialogWidth;
    private int dialogHeight;
    private int menuIndex;
    private boolean fromOptions;
    Sprite mapSprite;
    private int tickCount;
    SoundPlayer soundPlayer;
    private int ownerCount;
    private boolean blinkOn;
    private boolean keyRepeat;
    private boolean inputLocked;
    private int confirmTimer;
    private int selectTimer;
    private boolean dialogModal;
    boolean running;
    private int menuScroll;
    private boolean acceptAllTouches;
    private boolean soundOption;
    private boolean touchBlocked;
    private Sprite cursorSprite;
    private int hitColumn;
    private boolean autoSaveOption;
    private int noticeState;
    private int hitRow;
    private int returnState;
    private boolean hintOption;
    private int noticeCount;
    private boolean vibrationOption;
    private int mapIndex;
    private int gridCellHeight;
    private boolean paused;
    private int gridCellWidth;
    private boolean quitRequested;
    private int gridRows;
    private boolean menuOpen;
    private int selectedLand;
    private int gridColumns;
    private int selectedSlot;
    private boolean soundPlaying;
    private int speed;
    private int frameDelay;
    private int popupCount;
    private int popupState;
    private String titleText;
    private int scoreDisplay;
    private int targetCell;
    private int elapsedDays;
    private String bannerText;
    private boolean detailView;
    private Sprite titleSprite;
    Sprite[] cropSprites;
    Sprite[] iconSprites;
    private int[] rankings;
    private int[] slotData;
    private String[] menuItems;
    private boolean[] menuEnabled;
    private final String[] optionLabels;
    final int[][][] mapTemplates;
    final String[] seasonNames;
    Sprite logoSprite;
    private int[] monthlyIncome;
    private int[] playerDebts;
    private int[] playerWorkers;
    private int[] playerHarvests;
    private int[] playerSales;
    /** [プレイヤー][作物] ごとの在庫 */
    private int[][] cropStock;
    private int[] playerPoints;
    private int[] playerDays;
    private int[] playerLoans;
    private int[] savedCells;
    private long[] money;
    private int[] playerHealth;
    private boolean[][] ownedItems;
    /** 区画データ: 下位4bit=所有者, 4-7bit=地方, 8-15bit=作物 */
    private int[] cells;
    private int[] cellLevels;
    private int[] cellValues;
    private int[] cellPrices;
    private int[] cellGrowth;
    private int[] cellWater;
    private int[] cellPests;
    private int[] cellFertilizer;
    private int[] cellWeather;
    private int[] cellHarvest;
    private int[] cropEvents;
    private boolean[] playerBankrupt;
    private boolean[] playerRetired;
    private boolean[] tipsUnread;
    private boolean[] cropUnlocked;
    final String[] monthNames;
    final String[] rankTitles;
    private String[] messages;
    private String[] achievementNames;
    private boolean[] achievementLocked;
    private int state;
    final String[][] cropNames;
    final String[][] regionNames;
    Sprite[] numberSprites;
    private int[] diceValues;
    private int[] landInfo;
    private int[] landLevels;
    private String[] logLines;
    private int[] touchX;
    private int[] touchY;
    private int[] popupX;
    private int[] popupY;
    private int[] popupStyle;
    private int[] popupDuration;
    private int[] popupKind;
    private int[] popupStart;
    private String[] popupText;
    private String[] popupSubText;
    private int[] scoreHistory;
    private GestureHandler gestureHandler;

    private void drawCellCursor(int cell, int style) {
        // Column is cell % 9 and row is cell / 9. Cell 20 is column 2, row 2.
        drawCursor(cell % 9, cell / 9, style);
    }

    private void drawBoard(int selected) {
        if (!clipDisabled) {
            int top;
            int height;
            if (compactLayout) {
                top = 34;
                height = 187;
            } else {
                top = 38;
                height = 183;
            }
            // Both layouts clip to the same bottom edge: 34 + 187 = 38 + 183 = 221.
            painter.setClip(0, top, 240, height);
        }
        int cellWidth;
        int cellHeight;
        if (compactLayout) {
            cellWidth = 25;
            cellHeight = 22;
        } else {
            cellWidth = 35;
            cellHeight = 35;
        }
        int cell = 0;
        // The board is 9 columns by 8 rows, so cell = row * 9 + col, 0..71.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                if (!isBlocked(col, row) && cellKind(cell) == 1) {
                    int x = columnToX(col - viewCol);
                    int y = rowToY(row - viewRow);
                    drawCell(cell);
                    if (detailView && cell == selected) {
                        drawFrame(x, y, cellWidth, cellHeight, Color.rgb(255, 224, 0));
                    }
                }
                cell++;
            }
        }
        // The second pass paints every non-kind-1 cell after all kind-1 cells, so the second group
        // is drawn on top wherever they overlap. Swapping the two passes changes what is visible.
        cell = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                if (!isBlocked(col, row) && cellKind(cell) != 1) {
                    int x = columnToX(col - viewCol);
                    int y = rowToY(row - viewRow);
                    drawCell(cell);
                    if (detailView && cell == selected) {
                        drawFrame(x, y, cellWidth, cellHeight, Color.rgb(255, 224, 0));
                    }
                }
                cell++;
            }
        }
        // 地方の境界線を描く
        cell = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                if (!isBlocked(col, row) && cellKind(cell) != 1) {
                    int region = (cells[cell] & 0xf0) >> 4;
                    int x = columnToX(col - viewCol);
                    int y = rowToY(row - viewRow);
                    painter.setColor(Color.rgb(0, 0, 0));
                    int column = cell % 9;
                    if (column == 0 || region != (cells[cell - 1] & 0xf0) >> 4) {
                        painter.drawLine(x, y, x, y + cellHeight);
                    }
                    if (column == 8 || region != (cells[cell + 1] & 0xf0) >> 4) {
                        int right = x + cellWidth;
                        painter.drawLine(right, y, right, y + cellHeight);
                    }
                    if (cell < 9 || region != (cells[cell - 9] & 0xf0) >> 4) {
                        painter.drawLine(x, y, x + cellWidth, y);
                    }
                    // The four neighbour reads rely on short-circuit order: cell - 1 is read only
                    // when column is not 0, cell + 1 only when column is not 8, cell - 9 only when
                    // cell >= 9, and cell + 9 only when cell < 63 (63 to 71 is the bottom row).
                    // Each side gets a line at the map edge or where the region bits (4-7) change.
                    if (cell >= 63 || region != (cells[cell + 9] & 0xf0) >> 4) {
                        int bottom = y + cellHeight;
                        painter.drawLine(x, bottom, x + cellWidth, bottom);
                    }
                }
                cell++;
            }
        }
        if (!detailView && (showOwnership || showOverlay)) {
            for (int index = 0; index < 72; index++) {
                if (!isBlocked(index % 9, index / 9)) {
                    drawCellOverlay(index);
                }
            }
        }
        for (int index = 0; index < 72; index++) {
            if (!isBlocked(index % 9, index / 9)) {
                drawCellUnits(index);
            }
        }
        for (int index = 0; index < 72; index++) {
            if (!isBlocked(index % 9, index / 9)) {
                drawCellEffects(index);
            }
        }
        if (detailView) {
            int currentCrop = (cells[currentCell] & 0xff00) >> 8;
            // index must advance for blocked cells too, so it stays equal to row * 9 + col and
            // lines up with cells[] and cellLevels[].
            int index = 0;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 9; col++) {
                    if (isBlocked(col, row)) {
                        index++;
                    } else {
                        int data = cells[index];
                        int owner = data & 0xf;
                        int level = cellLevels[index];
                        // In compact layout only one label fits per cell: showValues chooses
                        // between the level and the value. In normal layout both are drawn, the
                        // level at +2 and the value at +16.
                        if (level != 0 && (!compactLayout || !showValues)) {
                            int crop = (data & 0xff00) >> 8;
                            int[][] stock = this.cropStock;
                            // Red marks an owner whose stock of this crop has reached 999, for
                            // both the plain and the emphasised label.
                            boolean stockFull = stock[owner][crop] >= 999;
                            // 自分の区画で強化可能なら強調表示
                            if (owner == 0 && level < 5 && stock[0][crop] >= upgradeRequirement(index)
                                    && money[0] >= upgradeCost(index) && playerPoints[0] >= 10) {
                                // Blue emphasis only for player 0's own cells that can still level
                                // up now. The level must be under 5, with enough stock, money and
                                // at least 10 points.
                                drawStringEmphasis("LV" + cellLevels[index], columnToX(col - viewCol) + 4, rowToY(row - viewRow) + 2,
                                        stockFull ? Color.rgb(255, 0, 0) : Color.rgb(0, 0, 255));
                            } else {
                                drawString("LV" + cellLevels[index], columnToX(col - viewCol) + 4, rowToY(row - viewRow) + 2,
                                        stockFull ? Color.rgb(255, 0, 0) : Color.rgb(0, 0, 0));
                            }
                            // Underlines every levelled cell that grows the same crop as
                            // currentCell.
                            if (crop == currentCrop) {
                                painter.drawLine(columnToX(col - viewCol) + 4, rowToY(row - viewRow) + 14,
                                        columnToX(col - viewCol) + 22, rowToY(row - viewRow) + 14);
                            }
                        }
                        // Owner 5 cells never show a value. In compact layout the value moves up
                        // to +2, where the level would otherwise be.
                        if (owner != 5 && (!compactLayout || showValues)) {
                            int textY = rowToY(row - viewRow) + 16;
                            if (compactLayout) {
                                textY = rowToY(row - viewRow) + 2;
                            }
                            int value = cellValues[index];
                            if (value < 100 && owner == 0) {
                                drawStringEmphasis(padNumber(value, 3), columnToX(col - viewCol) + 4, textY, Color.rgb(0, 0, 255));
                            } else {
                                drawString(padNumber(value, 3), columnToX(col - viewCol) + 4, textY, Color.rgb(0, 0, 0));
                            }
                        }
                        index++;
                    }
                }
            }
        } else {
            // Draws the cursor only when selected is 0..71. Any other value draws none.
            for (int index = 0; index < 72; index++) {
                if (index == selected) {
                    drawCellCursor(index, 0);
                }
            }
        }
        painter.resetClip();
    }

    private void drawMonopolyMessage(int player) {
        // The region comes from bits 4-7 of the selected land's info word.
        int region = (landInfo[selectedLand] & 0xf0) >> 4;
        String text = playerName(player) + "は、" + regionNames[region][0]
                + "地方の土地を独占しました！";
        String message = text + "今後、" + regionNames[region][0]
                + "地方での農作物は、1.5倍の値段で売ることができます！";
        drawWindow(30, 70, 180, 100);
        drawMessageText(wrapText(message, 160), 80, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void enterMapScroll() {
        setHelpText("十字キーでマップ移動");
        // The view is restored to the home scroll position before the map is redrawn.
        scrollX = homeScrollX;
        scrollY = homeScrollY;
        refreshMap();
    }

    private void drawBannerScreen() {
        screen.beginDraw();
        drawBanner(bannerText);
        screen.endDraw();
    }

    private void drawStringRight(String text, int right, int y, int color) {
        // Right-aligns the text. right 200 with a 50-pixel string starts at x 150.
        drawString(text, right - painter.stringWidth(text), y, color);
    }

    private void endTurn(boolean extraStep) {
        // The current cell is saved before the turn phase resets and the fields, players and state
        // are updated.
        savedCells[0] = currentCell;
        showMessage(2, "");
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

    private int countOwnedItems(int player) {
        int count = 0;
        // Each player has 16 item flags.
        for (int item = 0; item < 16; item++) {
            if (ownedItems[player][item]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rerolls until the chosen ordinal's code differs from excluded. The loop below then returns
     * the code of the pick-th set bit of the mask. Example: mask 0b1010, pick 1 gives bit 3. If
     * the mask has pick or fewer set bits, it returns 0.
     */
    private int chooseDirection(int col, int row, int excluded) {
        int count = countDirections(col, row);
        int pick;
        do {
            pick = random(count);
        } while (directionCode(pick) == excluded);
        int mask = directionMask(col, row);
        int found = 0;
        for (int bit = 0; bit < 4; bit++) {
            if ((1 << bit & mask) != 0) {
                if (found == pick) {
                    return directionCode(bit);
                }
                found++;
            }
        }
        return 0;
    }

    /** 月から季節のビットを返す */
    private int seasonFlag() {
        switch (getMonth()) {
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

    private String landLabel(int land) {
        int crop = (landInfo[land] & 0xff00) >> 8;
        // Level 0 shows as "--". Level 3 gives the crop name followed by "(LV3)".
        return new StringBuilder().append(cropNames[crop][0]).append("(LV").append(landLevels[land] == 0 ? "--" : "" + landLevels[land]).append(")")
                .toString();
    }

    private boolean isTouchAccepted(int x, int y) {
        // Order matters. touchBlocked overrides acceptAllTouches, which in turn skips all of the
        // notice, popup and dialog checks.
        if (touchBlocked) {
            return false;
        }
        if (acceptAllTouches) {
            return true;
        }
        // Notices and popups block touches only while the state is still the one they were raised
        // in.
        if (noticeCount > 0 && noticeState == this.state) {
            return false;
        }
        if (popupCount > 0 && popupState == this.state) {
            return false;
        }
        int state = this.state;
        // Only touches inside the dialog rectangle are rejected. Touches outside it fall through
        // to true.
        if ((state == -10399 || state == 0) && dialogVisible) {
            int left = this.dialogX;
            int right = left + dialogWidth;
            int top = this.dialogY;
            if (inRect(left, right, top, top + dialogHeight, x, y)) {
                return false;
            }
        }
        if (dialogModal) {
            int left = this.dialogX;
            int right = left + dialogWidth;
            int top = this.dialogY;
            if (inRect(left, right, top, top + dialogHeight, x, y)) {
                return false;
            }
        }
        return true;
    }

    private void onIdle() {}

    private void spinReels(int key) {
        // Input counts only for key 1 in state 111. reelsChanged is set even when both reels are
        // already stopped.
        if (key == 1 && state == 111) {
            if (!reelAStopped) {
                if (randomSpin) {
                    int previous = reelA;
                    // 前回と違う目が出るまで振り直す
                    while ((reelA = random(6)) == previous) {}
                } else if (++reelA >= 6) {
                    reelA = 0;
                }
            }
            if (!reelBStopped) {
                if (randomSpin) {
                    int previous = reelB;
                    // Reel B uses random(5) + 1 and steps from 5 back to 1, so it never lands on 0
                    // the way reel A can.
                    while ((reelB = random(5) + 1) == previous) {}
                } else if (++reelB >= 6) {
                    reelB = 1;
                }
            }
            reelsChanged = true;
        }
    }

    private boolean hitTestGrid(int x, int y) {
        // Refreshes the grid size and cell dimensions before testing, so hits use the current
        // layout.
        updateGridLayout();
        int rows = this.gridRows;
        int columns = this.gridColumns;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int width = this.gridCellWidth;
                int left = col * width + 15;
                int height = this.gridCellHeight;
                int top = row * height + 42;
                if (compactLayout) {
                    left = col * width + 8;
                    top = row * height + 43;
                }
                // Edges are inclusive, so a point on a shared border goes to the earlier cell in
                // row-major order. Example: width 30 in normal layout puts column 1 at x 45..75.
                // hitColumn and hitRow keep their old values on a miss.
                if (left <= x && x <= left + width && top <= y && y <= top + height) {
                    hitColumn = col;
                    hitRow = row;
                    return true;
                }
            }
        }
        return false;
    }

    private void initGame() {
        eventActive = false;
        tutorialDone = false;
        noticeShown = false;
        gameOver = false;
        resetSubState();
        // mapIndex is reset to 0 first, so the money choice below always gives 10000000 here and
        // the cells always copy template 0.
        mapIndex = 0;
        elapsedDays = 0;
        elapsedMonths = 0;
        elapsedYears = 0;
        speed = 1;
        setSpeed(1);
        showOwnership = true;
        soundEnabled = true;
        detailView = false;
        autoPlay = false;
        musicEnabled = true;
        harvestCount = 0;
        saleCount = 0;
        eventCount = 0;
        round = 1;
        for (int i = 0; i < 40; i++) {
            cropUnlocked[i] = false;
            cropEvents[i] = 0;
        }
        for (int player = 0; player < 4; player++) {
            playerRetired[player] = false;
            playerWorkers[player] = 2;
            playerHarvests[player] = 0;
            playerSales[player] = 0;
            money[player] = mapIndex == 0 ? 10000000L : 5000000L;
            playerDays[player] = 30;
            playerLoans[player] = 0;
            playerDebts[player] = 0;
            playerHealth[player] = 100;
            for (int crop = 0; crop < 40; crop++) {
                cropStock[player][crop] = 0;
            }
            for (int item = 0; item < 16; item++) {
                ownedItems[player][item] = false;
            }
            playerBankrupt[player] = false;
        }
        for (int i = 0; i < achievementNames.length; i++) {
            achievementLocked[i] = true;
        }
        for (int i = 0; i < 20; i++) {
            tipsUnread[i] = true;
        }
        // Every one of the 72 cells restarts from its template word, with level 0 and value 12.
        for (int i = 0; i < 72; i++) {
            cells[i] = mapTemplates[mapIndex][i][0];
            cellLevels[i] = 0;
            cellValues[i] = 12;
            cellGrowth[i] = 0;
            cellWater[i] = 0;
            cellPests[i] = 0;
            cellFertilizer[i] = 0;
            cellWeather[i] = 0;
            cellHarvest[i] = 0;
        }
        for (int i = 0; i < 12; i++) {
            monthlyIncome[i] = 0;
        }
        // The state is set last, after all tables are reset.
        state = 101;
    }

    private void addPopup(int x, int y, int style, int duration, int type, String text) {
        // The stored kind is type + 7, and this same number is compared with the target under the
        // first touch point.
        int kind = type + 7;
        int[] popupX = this.popupX;
        // Appends at popupCount. popupStart records the tick the duration is measured from.
        int index = this.popupCount;
        popupX[index] = x;
        popupY[index] = y;
        popupText[index] = text;
        popupSubText[index] = null;
        popupStyle[index] = style;
        popupStart[index] = screen.currentTick();
        int[] popupDuration = this.popupDuration;
        int slot = this.popupCount;
        popupDuration[slot] = duration;
        popupKind[slot] = kind;
        this.popupCount = slot + 1;
        notifyPopup(kind, targetAt(touchX[0], touchY[0], false) == kind);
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
                state = 122;
                returnState = 124;
                this.fromOptions = true;
                return;
            case 12:
                // Items 12 to 15 each flip one option and stay on the options state 124.
                soundOption ^= true;
                state = 124;
                return;
            case 13:
                vibrationOption ^= true;
                state = 124;
                return;
            case 14:
                autoSaveOption ^= true;
                state = 124;
                return;
            case 15:
                hintOption ^= true;
                state = 124;
                return;
            case 16:
                state = 144;
                return;
            case 17:
                state = 150;
                return;
            case 18:
                {
                    int[] slots = slotData;
                    int slot = this.selectedSlot;
                    int data = slots[slot];
                    // Opens the slot only when its owner bits (0-3) are 0 and its crop (bits 8-15)
                    // is not 36. Otherwise the state is left unchanged.
                    if ((data & 0xf) == 0 && (data & 0xff00) >> 8 != 36) {
                        selectCell(slot);
                        subMenuCursor = 0;
                        state = 151;
                        return;
                    }
                    return;
                }
            // Unlisted items leave the state and returnState untouched.
            default:
                return;
        }
        // Only items 9 and 10 reach here, and both return to state 124.
        state = nextState;
        returnState = 124;
    }

    private void drawCenteredMenu(String[] items, int y, int selected) {
        int length = items.length;
        int maxWidth = 0;
        for (int index = 0; index < length; index++) {
            if (maxWidth <= painter.stringWidth(items[index])) {
                maxWidth = painter.stringWidth(items[index]);
            }
        }
        // The widest item plus a 28-pixel margin, centred on the 240-pixel screen. A widest item
        // of 100 gives width 128 and x 56.
        int width = maxWidth + 28;
        drawMenu(items, (240 - width) / 2, y, selected, width, null);
    }
}
