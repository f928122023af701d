package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable
{
    public static Painter renderer;
    private int activeSlot;
    private String statusText;
    private long startTime;
    private long endTime;
    private int messageTimer;
    private int backgroundColor;
    private Sprite frameSprite;
    private int scrollOffset;
    private int selectedRow;
    private int zoomScrollX;
    private boolean paused;
    private int activeMask;
    private int keyState;
    private int dayCount;
    private Painter painter;
    private Sprite iconSprite;
    private boolean soundEnabled;
    private int menuCursor;
    private int compactScrollX;
    private Sprite titleSprite;
    private int compactScrollY;
    private int cursorX;
    private boolean compactView;
    private int cursorY;
    private boolean dragging;
    private boolean longPress;
    private int dragStartX;
    private int dragStartY;
    Sprite backgroundSprite;
    private int frameCount;
    private int animationFrame;
    private int animationStep;
    private boolean needsRedraw;
    private String[] menuLabels;
    private int menuIndex;
    private boolean menuOpen;
    private boolean confirmOpen;
    private int confirmIndex;
    private boolean gameOver;
    private int difficulty2;
    private int rowOffset;
    private int adCounter;
    private int alertTimer;
    Sprite headerSprite;
    private int panStep;
    private int layoutMode;
    private boolean sleepMarked;
    private int turnCount;
    private boolean initialized;
    Sprite buttonSprite;
    private int soundVolume;
    GameActivity activity;
    private boolean loaded;
    private int dragDistanceX;
    boolean touchActive;
    Sprite cursorSprite;
    private int dragDistanceY;
    private int panSpeedX;
    private boolean zoomed;
    private String[] helpLines;
    private boolean touchHandled;
    private int panSpeedY;
    private int loopCounter;
    private int lastKey;
    Sprite logoSprite;
    private int pendingCell;
    private boolean disasterOn;
    private int shopIndex;
    private boolean autoAdvance;
    private int columnCount;
    private int offsetY;
    private int offsetX;
    private int stageNumber;
    private int[][] cellGrid;
    final String[][] stageTexts;
    final String[][] eventTexts;
    final String[][][] countryNames;
    final int[][][] stageParams;
    private int[] actionCounts;
    private int[] actionTimers;
    private int[][] historyTable;
    private int[] baseScores;
    private int[] fieldCells;
    private int[] fieldValues;
    private int[] cropStock;
    private String[] cropNames;
    private String[] toolNames;
    private final String[] menuTitles;
    final int[][][] layoutTable;
    Sprite[] characterSprites;
    Sprite[] cropSprites;
    Sprite[] grownCropSprites;
    private int[] cellStates;
    private int[] tileTypes;
    private int[] growthStages;
    private int[] plantCounts;
    private int[] harvestCounts;
    private int[] neighborCounts;
    private int[] tileFlags;
    final String[] itemNames;
    final String[] itemDescriptions;
    final String[] toolDescriptions;
    final String[] eventNames;
    final long[] itemPrices;
    private String[] newsLines;
    private String[] tipLines;
    private String[] letterLines;
    private String[] diaryLines;
    private String[] creditLines;
    private int gameState;
    final int[][] cellPrices;
    private int[] yearScores;
    private int[] monthScores;
    private int[][] statsTable;
    private int[] stamina;
    private int[] maxStamina;
    private int[] trainingPoints;
    private int[] sprinklerCell;
    private long[] money;
    private int[] farmCells;
    final String[] shopItemDescriptions;
    private String[] shopItemLabels;
    private boolean[] shopItemEnabled;
    final int[][] cellPositions;
    final int[][] spritePlacements;
    private boolean[] timerFired;
    private long[] timerDeadlines;
    private int[] noticeIds;
    private int[] noticeTypes;
    private boolean[] questCleared;
    private boolean[] questSeen;
    private boolean[] dialogFlags;
    private int[] eventQueue;
    private boolean[] textEnabled;
    private StringBuffer[] textBuffers;
    private int[] settingValues;
    private int[] settingIds;
    private SurfaceHolder surfaceHolder;

    // 9列の盤面のセルに作物を描画する
    private void drawCropAt(int cell) {
        int row = cell / 9 - compactScrollY;
        // In compact view getCompactCellX adds compactScrollX back, so x is (cell % 9) * 25 + 8.
        // For example, cell 12 gives 83.
        int col = cell % 9 - compactScrollX;
        // Tiles whose low nibble is 5, and cells with no plants, draw nothing.
        if ((tileTypes[cell] & 0xf) == 5 || plantCounts[cell] <= 0) {
            return;
        }
        Sprite sprite = getCropSprite(cell);
        if (compactView) {
            int x = getCompactCellX(col);
            int y = getRowY(row);
            if (sprite == cropSprites[0] || sprite == grownCropSprites[0]) {
                y += 4;
            } else if (sprite == grownCropSprites[1]) {
                y += 2;
            }
            int stage = growthStages[cell];
            if (stage == 0 || stage == 1 || stage == 2) {
                y -= 10;
                painter.drawSprite(sprite, x - 3, y);
                return;
            }
            // Growth stages above 5 draw nothing in compact view.
            if (stage != 3 && stage != 4 && stage != 5) {
                return;
            }
            y -= 10;
            painter.drawSprite(sprite, x - 7, y);
            painter.drawSprite(sprite, x + 3, y);
            if (harvestCounts[cell] >= 5) {
                painter.drawSprite(sprite, getCompactCellX(col) + 13, y);
            }
            return;
        }
        switch (growthStages[cell]) {
            case 0:
            case 1:
                painter.drawSprite(sprite, getCompactCellX(col) + 1, getRowY(row));
                break;
            case 2:
            case 3:
                painter.drawSprite(sprite, getCompactCellX(col) - 7, getRowY(row));
                painter.drawSprite(sprite, getCompactCellX(col) + 7, getRowY(row));
                break;
            case 4:
            case 5:
                // cell - 9 is the cell one row up. The guard keeps row 0 from indexing below zero.
                if (cell >= 9 && neighborCounts[cell - 9] >= 5) {
                    painter.drawSprite(sprite, getCompactCellX(col), getRowY(row) - 16);
                }
                painter.drawSprite(sprite, getCompactCellX(col) - 9, getRowY(row) + 1);
                painter.drawSprite(sprite, getCompactCellX(col), getRowY(row) - 1);
                painter.drawSprite(sprite, getCompactCellX(col) + 9, getRowY(row) + 1);
                // A harvest count of 5 or more adds one extra sprite to the right.
                if (harvestCounts[cell] >= 5) {
                    painter.drawSprite(sprite, getCompactCellX(col) + 18, getRowY(row) - 1);
                }
                break;
            default:
                break;
        }
    }

    private void drawResetPenalty() {
        drawImage(0, 0, 240, 240);
        drawCenteredText5("\u30ea\u30bb\u30c3\u30c8\u3082\u3050\u3089\uff06\u60aa\u9b54\u767b\u5834\uff01", 12, Color.rgb(255, 68, 68),
                Color.rgb(0, 0, 0));
        painter.drawSprite(characterSprites[8], 60, 55);
        painter.drawSprite(characterSprites[4], 148, 55);
        String text = "\u3061\u3083\u3093\u3068\u7d42\u4e86\u3057\u306a\u3044\u3068\u99c4\u76ee\u3058\u3083\u306a\u3044\u304b\uff01\n\u7f70\u3068\u3057\u3066\u304a\u91d1\u3092\u6e1b\u3089\u3057\u305f\u304b\u3089\u306a\u301c  \u3078\u3078\n";
        // The amount shown is a tenth of sumCropValue(0). This method only draws it and changes no
        // money.
        drawCenteredText5("\u304a\u91d1\u304c" + formatNumber2(sumCropValue(0) / 10L) + "\u6e1b\u308a\u307e\u3057\u305f\u2026", 180, Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 0));
        drawCenteredText5(text, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawDecideButtons2();
    }

    private void drawStatusScreen() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        resetBackground();
        clearSelection();
    }

    private void drawHighlightedTitle(String text, int y, boolean withBars) {
        drawCenteredText5(text, y, Color.rgb(170, 255, 170), Color.rgb(0, 0, 0));
        if (withBars) {
            clearFrame();
            int yellow = Color.rgb(255, 255, 0);
            int barY = y + 5;
            // The bars sit mirrored at x 60 and 180, 5 px below the text, pointing in opposite
            // directions.
            drawBar(60, barY, yellow, 0, -30);
            drawBar(180, barY, Color.rgb(255, 255, 0), 1, 30);
        }
    }

    private void installSprinkler(int player) {
        for (int cell = 0; cell < 40; cell++) {
            // Each install costs 7 stamina. The scan stops once too little is left.
            if (stamina[player] < 7) {
                break;
            }
            int state = farmCells[cell];
            // The low nibble is the owner. Cells whose bits 8 to 15 equal 32 are skipped.
            if ((state & 0xf) == player && (0xff00 & state) >> 8 != 32) {
                long funds = money[player];
                int[] prices = cellPrices[cell];
                // bit 0x400000 marks a cell that already has a sprinkler
                if (funds > (prices[1] + 5000000L) / 2L && (state & 0x400000) == 0) {
                    farmCells[cell] = state | 0x400000;
                    money[player] = funds - (prices[1] + 5000000L) / 2L;
                    stamina[player] -= 7;
                    selectCell(cell);
                    sprinklerCell[player] = cell;
                    drawWhiteText("\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u3092\u8a2d\u7f6e\u3057\u307e\u3057\u305f\uff01");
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

    private int countChar(String text, char target) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    // 8x5 の農地で、owner の土地か盤外である隣接辺の数（owner の隣接地がなければ 0）
    private int countFarmNeighbors(int cell, int owner) {
        int col = cell % 8;
        // A board edge counts as a side here. For example, corner cell 0 with only cell 1 owned
        // gives sides 3 and returns 3. The cell must be in 0..39.
        int sides;
        if (col != 0 && (farmCells[cell - 1] & 0xf) != owner) {
            sides = 0;
        } else {
            sides = 1;
        }
        if (col == 7 || (farmCells[cell + 1] & 0xf) == owner) {
            sides++;
        }
        if (cell < 8 || (farmCells[cell - 8] & 0xf) == owner) {
            sides++;
        }
        if (cell >= 32 || (farmCells[cell + 8] & 0xf) == owner) {
            sides++;
        }
        int owned = 1;
        // Only real neighbours count here. A cell with no owned neighbour returns 0 even though
        // board edges add to sides.
        if (col == 0 || (farmCells[cell - 1] & 0xf) != owner) {
            owned = 0;
        }
        if (col != 7 && (farmCells[cell + 1] & 0xf) == owner) {
            owned++;
        }
        if (cell >= 8 && (farmCells[cell - 8] & 0xf) == owner) {
            owned++;
        }
        if (cell < 32 && (farmCells[cell + 8] & 0xf) == owner) {
            owned++;
        }
        return owned > 0 ? sides : 0;
    }

    private int getZoomCellX(int col) {
        // Zoomed columns are 28 px apart and shifted by the scroll. For example, col 2 with scroll
        // -1 gives x 36. Otherwise columns are 35 px apart from x 15.
        if (zoomed) {
            return (col + zoomScrollX) * 28 + 8;
        }
        return col * 35 + 15;
    }

    private int getZoomCellY(int row) {
        return row * 35 + 48;
    }

    private boolean containsAll(int[] pool, int[] wanted) {
        // Each of the first three wanted values must appear among the first four pool values.
        // Duplicates in wanted may match the same pool entry.
        for (int i = 0; i < 3; i++) {
            int j;
            for (j = 0; j < 4 && wanted[i] != pool[j]; j++) {}
            if (j == 4) {
                return false;
            }
        }
        return true;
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
            if (!textEnabled[index] || !text.equals(textBuffers[index].toString())) {
                changed = true;
            }
            setEnabledFlag(slot, true);
            setTextBuffer(slot, text);
        } else {
            // Clearing reports a change only if the slot was visible.
            changed = textEnabled[index];
            setEnabledFlag(slot, false);
        }
        return changed;
    }

    private void refreshRequirements() {
        disasterOn = false;
        // 消費を設定
        for (int idx = 0; idx < 11; ++idx) {
            int[] candidate = new int[4];

            int max;

            // Index 10 can only pick candidate[0], which is 0. Indices 0 to 9 pick from 0, 3 and
            // 1, plus 2 when field 3 parses to 1.
            if (idx != 10) {
                candidate[1] = 3;
                candidate[2] = 1;
                if (parseLeadingInt(countryNames[difficulty2][idx][3]) == 1) {
                    candidate[3] = 2;
                    max = 4;
                } else {
                    max = 3;
                }
            } else {
                max = 1;
            }

            parseLeadingInt(countryNames[difficulty2][idx][2]);
            int total = parseLeadingInt(countryNames[difficulty2][idx][2]);
            // With a total of 0 or less, or a missed 1-in-total roll, actionCounts[idx] keeps its
            // previous value.
            if (total > 0 && randomBelow2(total) == 0) {
                // 生産可能判定
                int a = 0;
                while (true) {
                    // パターン選択
                    actionCounts[idx] = candidate[randomBelow2(max)];
                    boolean flag;
                    if (actionCounts[idx] == 2 && ic() != 8) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if (actionCounts[idx] == 3 && getBonusMultiplier() == 8) {
                        flag = true;
                    }
                    if (actionCounts[idx] == 1 && getBonusMultiplier() != 2 && getBonusMultiplier() != 4) {
                        flag = true;
                    }
                    if (actionCounts[idx] == 0) {
                        flag = true;
                    }
                    // Each index gets at most 11 tested picks. The twelfth pick is replaced by 0
                    // without being tested.
                    if (a++ > 10) {
                        actionCounts[idx] = 0;
                        break;
                    }
                    // 生産可能だった
                    if (flag == false) {
                        disasterOn = true;
                    }
                    // 生産可能だった
                    if (flag == false) {
                        break;
                    }
                }
            }
        }
    }

    private boolean handleTouch(int x, int y, boolean pressed) {
        // Releases are ignored; only presses are handled.
        if (!pressed) {
            return false;
        }
        initLayout2();
        switch (gameState) {
            case 112:
                if (!dialogFlags[0] && findSlotAt(x, y)) {
                    advancePan();
                    touchHandled = true;
                }
                return true;
            case 123:
                // In auto-advance a touch presses slot 1 but is still reported as not handled.
                if (autoAdvance) {
                    if (!dialogFlags[0]) {
                        pressAndStamp(1);
                    }
                    return false;
                }
                if (!dialogFlags[0] && hitCell(x, y)) {
                    computeOffsets();
                    touchHandled = true;
                    return true;
                }
                // fall through to panning
            case 116:
            case 118:
                // Integer division truncates toward zero, so drags shorter than 200 px give no
                // pan. For example, a drag of 450 gives a speed of -2.
                panSpeedX = -dragDistanceX / 200;
                panSpeedY = -dragDistanceY / 200;
                return true;
            default:
                return false;
        }
    }

    private void drawCenteredLine(String text, int y, int color) {
        renderer.setColor(color);
        // Text wider than 240 px gets a negative x.
        drawMultilineText(text, (240 - measureTextWidth(text)) / 2, y);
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

    private void drawAnimatedListMenu(String[] items, int x, int y, int width, int selected, boolean[] enabled, boolean animate) {
        int count = items.length;
        int height = count * 14;
        int stepWidth = width / 5;
        int stepHeight = (height + 1) / 5;
        if (animate) {
            // 枠を5段階で広げて表示する
            for (int step = 1; step <= 5; step++) {
                drawFrame3(x, y - 4, stepWidth * step, stepHeight * step);
                painter.endFrame();
                sleepMs(15);
                painter.beginFrame();
            }
        }
        height += 9;
        drawFrame3(x, y - 4, width, height);
        int textX = x + 20;
        setSlots(textX, y + 3, maxTextWidth(items), 14, count, enabled);
        for (int i = 0; i < count; i++) {
            if (selected == i) {
                drawPointer(x + 6, y + i * 14 + 8, Color.rgb(255, 255, 0), 1);
            }
            // A null enabled array means every item is enabled. Otherwise it must have at least
            // items.length entries.
            if (enabled != null && !enabled[i]) {
                drawColorLabel(items[i], textX, y + i * 14 + 3, Color.rgb(170, 187, 170));
            } else {
                drawItemText(items[i], textX, y + i * 14 + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
            // The row picked by getSelectedIndex is redrawn in black on a yellow bar over the
            // normal text.
            if (getSelectedIndex() == i) {
                int rowY = y + i * 14;
                drawColorRect(x + 18, rowY + 2, maxTextWidth(items) + 4, painter.getFontHeight() + 2, Color.rgb(255, 255, 0));
                drawColorLabel(items[i], textX, rowY + 3, Color.rgb(0, 0, 0));
            }
        }
    }

    private void drawField() {
        // Only y 40 to 240 is cleared, so the top 40 px keep what was drawn before.
        drawColorRect(0, 40, 240, 200, backgroundColor);
        // Each position needs two values and each placement three.
        for (int i = 0; i < cellPositions.length; i++) {
            int[] position = cellPositions[i];
            drawCell2(position[0], position[1]);
        }
        for (int i = 0; i < spritePlacements.length; i++) {
            int[] placement = spritePlacements[i];
            drawCellSprite(placement[0], placement[1], placement[2]);
        }
    }

    private void drawShop() {
        drawListMenu(shopItemLabels, 20, 28, 116, shopIndex, shopItemEnabled);
        drawFrame2(20, 175, 200, 53);
        // shopIndex must be a valid index into shopItemDescriptions. The text wraps at 180 px
        // inside the 200 px frame.
        drawItemText(wrapText(shopItemDescriptions[shopIndex], 180), 30, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawDisasterScreen() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        resetBackground();
        drawHeader();
        drawDisasterInfo();
    }

    private void drawBackdropScreen() {
        drawTileAt(0, 0, 240, 240);
        drawBackdrop();
        clearSelection2();
    }

    private void drawSelectedMenuItem(String text, int y) {
        drawMenuItem(text, y, true);
    }

    private void train(int player) {
        int current = stamina[player];
        int max = maxStamina[player];
        // One unit is maxStamina / 8, so maxStamina must be at least 8 or this divides by zero.
        // For example, max 80 and stamina 55 give 5 units of 10. Two units are taken as the cost,
        // leaving 35. The remaining 3 become points, leaving 5.
        int units = current / (max / 8);
        // The two-unit cost is taken only when at least two units are available.
        if (units >= 2) {
            stamina[player] = current - max / 8 * 2;
            units -= 2;
        }
        if (units <= 0) {
            return;
        }
        trainingPoints[player] += units;
        stamina[player] -= maxStamina[player] / 8 * units;
        // 5ポイントごとに最大体力が1上がる（上限100）
        while (trainingPoints[player] >= 5) {
            trainingPoints[player] -= 5;
            if (maxStamina[player] < 100) {
                maxStamina[player]++;
            }
        }
        drawWhiteText("\u4f53\u935b\u3048\u4e2d\uff01");
        releaseSlot(activeSlot);
    }

    private int totalScore(int player) {
        int total = 0;
        // This covers all 56 cells of the 8x7 field. The owner is the low nibble.
        for (int cell = 0; cell < 56; cell++) {
            if (player == (fieldCells[cell] & 0xf)) {
                total += fieldValues[cell];
            }
        }
        return total + baseScores[player];
    }

    // 8x7 の畑で、owner の土地か盤外である隣接辺の数（owner の隣接地がなければ 0）
    private int countFieldNeighbors(int cell, int owner) {
        // Same rule as countFarmNeighbors on the 8x7 board of 56 cells. The bottom edge starts at
        // cell 48.
        int col = cell % 8;
        int sides;
        if (col != 0 && (fieldCells[cell - 1] & 0xf) != owner) {
            sides = 0;
        } else {
            sides = 1;
        }
        if (col == 7 || (fieldCells[cell + 1] & 0xf) == owner) {
            sides++;
        }
        if (cell < 8 || (fieldCells[cell - 8] & 0xf) == owner) {
            sides++;
        }
        if (cell >= 48 || (fieldCells[cell + 8] & 0xf) == owner) {
            sides++;
        }
        int owned = 1;
        if (col == 0 || (fieldCells[cell - 1] & 0xf) != owner) {
            owned = 0;
        }
        if (col != 7 && (fieldCells[cell + 1] & 0xf) == owner) {
            owned++;
        }
        if (cell >= 8 && (fieldCells[cell - 8] & 0xf) == owner) {
            owned++;
        }
        if (cell < 48 && (fieldCells[cell + 8] & 0xf) == owner) {
            owned++;
        }
        return owned > 0 ? sides : 0;
    }

    private int getCompactCellX(int col) {
        // The compact pitch is 25 px, shifted by the scroll.
        if (compactView) {
            return (col + compactScrollX) * 25 + 8;
        }
        return col * 35 + 15;
    }

    private int getCompactCellY(int row) {
        return row * 35 + 48;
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

    // 期限を過ぎたタイマーを1つだけ発火させる
    private void expireTimer(long now) {
        // Slot 0 is never checked. A deadline of 0 means unset.
        for (int i = 1; i < 28; i++) {
            long deadline = timerDeadlines[i];
            if (deadline != 0L && deadline <= now) {
                timerFired[i] = true;
                timerDeadlines[i] = 0L;
                // Slot i maps to bit i of activeMask, so slots up to 27 fit in the int.
                activeMask &= ~(1 << i);
                // Only one timer fires per call, so several due timers need several calls.
                break;
            }
        }
    }
}
