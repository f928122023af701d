package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;
import java.util.Random;

// Part of the GameView class. Members used here but declared in its other parts:
//   private String wrapText(String text, int width)
//   private void drawColorRect(int x, int y, int width, int height, int color)
//   private void drawTitleBar(String title)
//   private int updateTouchCounter()
//   private void applyReleaseDelay(int delay)
//   private void showHome()
//   private void showMessageAndRedraw(int code, String message)
//   private Sprite getFieldAt(int index)
//   private void updateClockDisplay(boolean flag)
//   private void redrawAll(boolean flag)
//   private void sleepMs(int ms)
//   private String formatNumber(long value)
//   private int scalePercent(int value)
//   private void playTransition(int arg)
//   private void openUrl(String url)
//   private void handleInput(int key)
//   private void drawFadeTransition()
//   private void clearFrame()
//   private int getHudOffset()
//   private void addEntry(int a, int b, int c, int d, int e, String f, String g)
//   private void initState()
//   private int getCategoryValue()
//   private void drawFrame2(int x, int y, int width, int height)
//   private long calcPayout(int kind)
//   private void resetHighlight()
//   private void drawBar(int a, int b, int c, int d, int e)
//   private int findIndex(int kind)
//   private void drawItemText(String text, int a, int b, int c, int d)
//   private void drawCenteredText5(String text, int a, int b, int c)
//   private int[] bonusFor(int a, int b, int c)
//   private void drawIcon(int slot, int x, int y)
//   private String replaceAllTextCopy(String text, String from, String to)
//   private void drawItemAt(int x, int y, int kind)
//   private int applyStatusModifier(int kind, int x, int y, boolean[] clipped)
//   private void stopLoop()
//   private void drawItem(int x, int y, int kind)
//   private int randomBelow(int bound)
//   private boolean rollChance(int chance)
//   private void drawTileAt(int x, int y, int width, int height)
//   private int randomBelow3(int bound)
//   public boolean isEmulatorLandscape()
//   void showAdIfDue()
//   by name only: saveGame2, drawImage, drawFieldCell, restartLevel
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public static Painter renderer;
    private int alertDelay;
    private boolean fastMode;
    private boolean belowTarget;
    private int menuCursor2;
    private boolean finished;
    private int flavorIndex;
    private int childX;
    private Sprite leftSprite;
    private int waitFrames;
    private Sprite rightSprite;
    private boolean damageEvent;
    private int challengeScore;
    private int boardOffsetY;
    private Sprite background3;
    private int registrantCount;
    private Painter painter;
    public int orientation;
    private int netStatus;
    private int currentRow;
    public int flags;
    private int cellOriginX;
    private int itemCount2;
    private int buttonTop;
    private int armyCount;
    Sprite cityImages;
    private int travelMode;
    private int baseIndex;
    private int coinCount;
    private int lastCol;
    private boolean ghostMode;
    Random random;
    private boolean dirty4;
    private int bottomMargin;
    private int currentLocation;
    private String statusText;
    private int challengeMode2;
    private int screenWidth;
    private int cancelY;
    private boolean soundOn;
    private int viewOffsetX;
    private int boardOffsetY2;
    private boolean battleMode;
    private boolean autoRotate;
    private boolean animating2;
    private long startTime5;
    private int tick;
    private boolean registered;
    Sprite titleImage;
    private int armyScore;
    GameApp app;
    private boolean clockEnabled;
    private boolean vibrationOn;
    private String[] menuLabels;
    private int actionCode;
    private int menuIndex;
    private int cropLevel;
    private boolean dialogOpen;
    Sprite frameImage;
    private int farmMode;
    private boolean autoSave3;
    private int stageIndex2;
    private boolean showBorder;
    private boolean boardInited;
    private int pageIndex3;
    private int bestScore2;
    private boolean compact;
    private int bannerY2;
    private boolean locked;
    private boolean scrolling;
    private int bonusCount;
    private boolean hardMode;
    private boolean autoMode2;
    private boolean dragging;
    private int subState;
    private boolean isNight;
    private boolean debugEnabled;
    private boolean touchDown;
    private int lastRow;
    private int hoverIndex;
    private Sprite background4;
    private String messageText;
    private int dayCount2;
    private int dragDY;
    private int[][] cropStock;
    private int[] actionPoints;
    private int[] actionPointsMax;
    private int[] cropStages;
    private int[] staminaMax;
    private int[] grid;
    private boolean[][] cropFlags;
    private String[] cropNames;
    final int[][] boardCells;
    final int[][] bonusSlots;
    private int[][] cellLayout;
    final int[][][] cellGrid;
    final String[] stageNames;
    private int[] actionCounters;
    private int[] bannerWidths;
    private int[] cellFlags3;
    private int[] bannerWidths2;
    final String[] shopNames;
    final String[] shopDescriptions;
    final String[] helpLines;
    private String[] eventTexts;
    private String[] tipTexts;
    private int screenState3;
    private int[][] targetCounts;
    private int[] currentCounts;
    final String[][] helpTexts;
    final String[] cropTitles;
    final int[] costBase;
    Sprite[] itemSprites;
    Sprite[] iconSprites;
    private int[] itemCounts2;
    private int[][] itemStocks;
    private int[] cityIncomes;
    private long[] accrued;
    private int[] roadX;
    private boolean[] boughtFlags;
    private int helpIndex;
    private boolean[] clickFlags;
    private int[] boxX;
    private int[] boxY;
    private int[] boxW;
    private int[] boxH;
    private int[] actionExtra;
    private int[] keyCodesD;
    private int[] keyCodesE;
    private int[] cellFlags4;
    private int[] idTable;
    private boolean[] boxEnabled;
    private StringBuffer[] logBuffers;
    private int[] bonusLevels;
    private String[] dialogTexts;

    /**
     * Records the on-screen box and label for kind. Null text leaves every table untouched.
     */
    private void addText(int kind, int baseX, int baseY, int width, int height, boolean enabled, String text) {
        if (text == null) {
            return;
        }

        boolean[] clipped = new boolean[1];
        int[] offsets = bonusFor(kind, baseX, baseY);
        int slot;
        int defaultW;
        String shown = text;

        baseX += offsets[0];
        baseY += offsets[1];
        baseX = applyStatusModifier(kind, baseX, baseY, clipped);

        if (battleMode && animating2 && !clipped[0]) {
            Sprite sprite = getFieldAt(kind);
            if (sprite == null && width != -1 && height != -1) {
                defaultW = width;
            } else {
                defaultW = sprite.getWidth();
            }

            // Paired kinds swap under mirroring so that left and right counterparts trade places.
            // Some pairs swap only while their condition holds.
            switch (kind) {
                case 2:
                    kind = 3;
                    break;
                case 3:
                    kind = 2;
                    break;
                case 7:
                    if (autoMode2) kind = 8;
                    break;
                case 8:
                    if (autoMode2) kind = 7;
                    break;
                case 9:
                    if (isNight || !hardMode || (flags & 4) != 0) {
                        kind = 10;
                    }
                    break;
                case 10:
                    if (isNight || !hardMode || (flags & 4) != 0) {
                        kind = 9;
                    }
                    break;
                case 11:
                    if (finished) kind = 12;
                    break;
                case 12:
                    if (finished) kind = 11;
                    break;
                case 22:
                    // Numbered kinds also swap the text they show, so kind 22 draws "3" under kind
                    // 24's slot.
                    shown = "3";
                    kind = 24;
                    break;
                case 24:
                    shown = "1";
                    kind = 22;
                    break;
                case 25:
                    shown = "6";
                    kind = 27;
                    break;
                case 27:
                    shown = "4";
                    kind = 25;
                    break;
                case 28:
                    shown = "9";
                    kind = 30;
                    break;
                case 30:
                    shown = "7";
                    kind = 28;
                    break;
            }

            // Battle layout mirrors x around 240 using the sprite width. For example, baseX 10
            // with width 40 gives 240 - 50 = 190. Kinds 0 and 1 use 252 in compact mode.
            int reservedW = baseX + defaultW;
            baseX = 240 - reservedW;
            if (compact && (kind == 0 || kind == 1)) {
                baseX = 252 - reservedW;
            }
        }

        slot = findIndex(kind);
        // A width or height of -1 means the size comes from the sprite: its full width and half
        // its height.
        if (width == -1 || height == -1) {
            Sprite sprite = getFieldAt(kind);
            width = sprite.getWidth();
            height = sprite.getHeight() / 2;
        }

        boolean newEntry = false;
        // An unknown kind appends at itemCount2; a kind already present reuses its slot, so
        // repeated calls update in place.
        if (slot == -1) {
            slot = itemCount2;
            newEntry = true;
        }

        // These arrays keep the geometry after offsets and mirroring but before the landscape and
        // HUD scaling below. boxX..boxH get the scaled copy.
        actionExtra[slot] = baseX;
        keyCodesD[slot] = baseY;
        keyCodesE[slot] = width;
        cellFlags4[slot] = height;

        if (!battleMode && isEmulatorLandscape()) {
            if (baseX < 200) {
                baseX = baseX * getHudOffset() / 100;
            } else {
                // At or beyond x 200, the distance from 400 is scaled and measured back from
                // cellOriginX. With cellOriginX 480, baseX 380 and a HUD of 100, the result is 480
                // - 20 = 460.
                baseX = cellOriginX
                        - (cellOriginX - (baseX - (400 - cellOriginX))) * getHudOffset() / 100;
            }
        }

        if (isEmulatorLandscape() && kind >= 21 && kind <= 30) {
            baseX += 2;
        }

        // Y scales about 132. At a HUD of 50, baseY 32 becomes (32-132)*50/100+132 = 82; the
        // integer division truncates toward zero.
        baseY -= 132;
        baseY = baseY * getHudOffset() / 100 + 132;
        width = scalePercent(width);
        height = scalePercent(height);

        boxX[slot] = baseX;
        boxY[slot] = baseY;
        boxW[slot] = width;
        boxH[slot] = height;
        idTable[slot] = kind;
        boxEnabled[slot] = enabled;
        logBuffers[slot] = new StringBuffer(shown);

        if (newEntry) {
            itemCount2++;
        }
    }

    private void computePieceKinds() {
        damageEvent = false;
        for (int i = 0; i < 12; i++) {
            int[] base = {0, 3, 1, 0};
            int maxIdx = 3;
            // This local flags is the cell's row in cellGrid, not the field of the same name.
            // Entry 0 is the roll chance, and entry 1 equal to 1 adds kind 2 to the pool.
            int[] flags = cellGrid[stageIndex2][i];
            if (flags[1] == 1) {
                base[3] = 2;
                maxIdx = 4;
            }
            if (flags[0] > 0 && rollChance(flags[0])) {
                int tries = 0;
                while (true) {
                    // Picks are redrawn until they fit the category: 0 is always rejected, 1 needs
                    // category 2 or 4, 2 needs category 8, and 3 is refused in category 8.
                    actionCounters[i] = base[randomBelow3(maxIdx)];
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

    /**
     * Touch is never consumed here.
     */
    private boolean handleTouch(int action, float x, float y, int pointer) {
        return false;
    }

    private void updateClock() {
        boolean show = (flags & 1) != 0 || clockEnabled;
        // Reads as (!battleMode && show) || helpIndex == 0, so the first call draws even in
        // battle.
        if (!battleMode && show || helpIndex == 0) {
            if (screenState3 == -4) {
                return;
            }
            Calendar cal = Calendar.getInstance();
            int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
            // helpIndex 0 forces a redraw. Since midnight also gives 0 minutes, that minute
            // redraws on every call.
            if (helpIndex != minutes || helpIndex == 0) {
                helpIndex = minutes;
                updateClockDisplay(show);
            }
        }
    }

    private void drawSprite(int x, int y, int srcX, int srcY) {
        if (battleMode) {
            // In battle, y from 240 reads the lower band with 240 removed from the source, drawn
            // only when bottomMargin is positive.
            if (y >= 240) {
                if (bottomMargin <= 0) {
                    return;
                }
                renderer.drawRegion(background4, x, y - boardOffsetY2,
                        x, y - boardOffsetY2 - 240, srcX, srcY);
                return;
            }
            if (buttonTop <= 0) {
                return;
            }
            renderer.drawRegion(background4, x, y - boardOffsetY2, x, y, srcX, srcY);
            return;
        }

        Sprite sprite;
        int dstY;
        // Outside battle, x from 240 reads rightSprite with 240 removed from the source x.
        if (x >= 240) {
            sprite = rightSprite;
            dstY = x - viewOffsetX - 240;
            x -= viewOffsetX;
        } else {
            sprite = leftSprite;
            dstY = x;
            x -= viewOffsetX;
        }

        renderer.drawRegion(sprite, x, y, dstY, y, srcX, srcY);
    }

    private void drawGradientBar(int x, int y, int width, int height) {
        int step = 1;
        // The step always divides the height, so the last band ends exactly at y + height.
        if (height >= 80 && height % 4 == 0) {
            step = 4;
        } else if (height >= 40 && height % 2 == 0) {
            step = 2;
        }

        for (int h = 0; h < height; h += step) {
            // Bands go from rgb(48,96,48) at the top toward (16,32,16). With height 80, the last
            // band has fade 4 and gives (17,35,17).
            int fade = height - h;
            int rb = 16 + fade * 32 / height;
            int g = 32 + fade * 64 / height;
            drawColorRect(x, y, width, step, Color.rgb(rb, g, rb));
            y += step;
        }
    }

    private void drawBoard() {
        drawTileAt(0, 40, 240, 200);

        // The map from (row, column) to boardCells index is built once. Each entry is {x, y} with
        // y < 12 and x < 15, and a duplicate position keeps the later index.
        if (!boardInited) {
            boardInited = true;
            for (int y = 0; y < 12; y++) {
                for (int x = 0; x < 15; x++) {
                    cellLayout[y][x] = -1;
                }
            }

            for (int i = 0; i < boardCells.length; i++) {
                cellLayout[boardCells[i][1]][boardCells[i][0]] = i;
            }
        }

        int k;
        int[] pos;
        // Cells are drawn row by row, so lower rows paint over upper ones. Bonus items go on top
        // of all cells.
        for (int y = 0; y < 12; ++y) {
            for (int x = 0; x < 15; ++x) {
                k = cellLayout[y][x];
                if (k != -1) {
                    pos = boardCells[k];
                    drawFieldCell(pos[0], pos[1]);
                }
            }
        }

        for (int i = 0; i < bonusSlots.length; i++) {
            pos = bonusSlots[i];
            drawItemAt(pos[0], pos[1], pos[2]);
        }
    }

    private void refreshAll2() {
        redrawAll(false);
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
            msg = replaceAllTextCopy(msg, "XXX", formatNumber(-amount));

            drawFrame2(20, 128, 40, 40);
            painter.drawBitmap(itemSprites[costBase[kind]], 24, 132);
        } else if (kind == 6) {
            int tries = 0;
            int idx;
            while (true) {
                idx = randomBelow(24);
                // This looks for an item with at least 3 in stock and gives up after 21 draws,
                // keeping the last index. The loss is half the stock, capped at 99.
                if (itemStocks[slot][idx] >= 3 || tries++ >= 20) {
                    break;
                }
            }

            int loss = itemStocks[slot][idx] / 2;
            if (loss >= 99) {
                loss = 99;
            }

            msg = replaceAllTextCopy(msg, "XXX", helpTexts[idx][0]);
            msg = replaceAllTextCopy(msg, "YYY", "" + loss);
            itemStocks[slot][idx] -= loss;

            drawFrame2(20, 128, 40, 40);
            painter.drawBitmap(itemSprites[costBase[kind]], 24, 132);
        } else if (kind == 7) {
            int idx;
            // Low cropLevel excludes some items; indexes 0..5 are never excluded, so the loop
            // always ends.
            while (true) {
                idx = randomBelow(20);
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

            int added = randomBelow(5) + 3;
            itemStocks[slot][idx] += added;

            msg = replaceAllTextCopy(msg, "XXX", helpTexts[idx][0]);
            msg = replaceAllTextCopy(msg, "YYY", "" + added);
            drawFrame2(20, 128, 40, 40);
            drawItem(idx, 28, 136);
        } else if (kind == 8) {
            int added = randomBelow(2) + 1;
            cityIncomes[slot] += added;

            msg = replaceAllTextCopy(msg, "YYY", "" + added);
            msg = replaceAllTextCopy(msg, "XXX", "" + cityIncomes[slot]);

            drawFrame2(20, 114, 48, 54);
            drawIcon(slot, 20, 114);
        } else {
            amount = calcPayout(kind);
            startTime5 = amount;
            accrued[slot] += amount;
            msg = replaceAllTextCopy(msg, "XXX", formatNumber(amount));

            drawFrame2(20, 128, 40, 40);
            painter.drawBitmap(itemSprites[costBase[kind]], 24, 132);
        }

        drawFrame2(20, 170, 200, 60);

        msg = wrapText(msg, 180);
        drawItemText(msg, 30, 180, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void setupScreen() {
        drawImage(0, 0, 240, 240);
        showHome();
        resetHighlight();
    }

    private void drawMenuItem(String label, int y, boolean selected) {
        drawCenteredText5(label, y, Color.rgb(170, 255, 170), Color.rgb(0, 0, 0));
        if (selected) {
            clearFrame();
            drawBar(60, y + 5, Color.rgb(255, 255, 0), 0, -30);
            drawBar(180, y + 5, Color.rgb(255, 255, 0), 1, 30);
        }
    }

    private void harvest(int kind) {
        int stamina = actionPoints[kind];
        // For example, with a max of 80 and flag 4 off, per is 10. A stamina of 35 yields 3 stages
        // and leaves 5 points.
        int per = actionPointsMax[kind] / (cropFlags[kind][4] ? 11 : 8);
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
            if (actionPointsMax[kind] < (cropFlags[kind][9] ? 120 : 100)) {
                actionPointsMax[kind]++;
            }
        }

        drawTitleBar("\u4f53\u935b\u3048\u4e2d\uff01");
        if (!fastMode) {
            applyReleaseDelay(alertDelay);
        }
    }

    private String getModeLabel(boolean slider) {
        if (slider) {
            switch (orientation) {
                case 1:
                    return "横向き表示でプレイ";
                case 2:
                    if ((flags & 0x200) == 0) {
                        return "縦向き表示でプレイ";
                    }
                    return "縦向き表示（ガラケー風操作）";
                case 4:
                    return "縦向き表示（ガラケー風操作）";
                case 6:
                    return autoRotate ? "場面に応じて自動回転表示" : "場面に応じて自動回転表示（推奨）";
            }
            // Orientations other than 1, 2, 4 and 6 get an empty label.
            return "";
        } else {
            if ((flags & 0x100) != 0 && !autoRotate) {
                return "タッチ操作（推奨）";
            }
            if ((flags & 0x200) != 0 && autoRotate) {
                return "ガラケー風操作（推奨）";
            }
            return "キー/タッチ操作併用";
        }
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

    /**
     * 35-pixel pitch: column 3 sits at 147, and row 3 at 153.
     */
    private int columnX(int column) {
        return column * 35 + 42;
    }

    private int rowY(int row) {
        return row * 35 + 48;
    }

    private boolean matchesPattern(int[] pattern, int[] levels, int[] types, int[] required,
            int threshold) {
        // Each of the first three levels must equal some pattern entry whose type is at least 3
        // and whose required value is threshold. One entry may serve several levels.
        for (int i = 0; i < 3; i++) {
            int j;
            for (j = 0; j < 4
                    && (levels[i] != pattern[j] || types[j] < 3 || threshold != required[j]); j++) {
            }
            if (j == 4) {
                return false;
            }
        }

        return true;
    }

    private void waitTurns(int loops) {
        // Waits in 15 ms steps, rounded down: 100 gives 6 steps, or 90 ms. Touch bit 0x40 ends
        // early only outside farm modes 0 and 5, or while autoSave3 is set.
        int steps = loops / 15;
        while (true) {
            if (steps-- <= 0) {
                return;
            }
            sleepMs(15);
            if (farmMode != 0 && farmMode != 5
                    && (updateTouchCounter() & 0x40) != 0) {
                break;
            }
            if (autoSave3 && (updateTouchCounter() & 0x40) != 0) {
                break;
            }
        }

        // This runs whether the wait timed out or was interrupted.
        farmMode = 5;
        showMessageAndRedraw(1, "");
        autoSave3 = false;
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

    private void noop() {
    }
}
