package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private boolean bonusReached;
    private int fieldWidth;
    private int screenState2;
    private int fieldHeight;
    private int viewCol;
    private boolean busy2;
    private int mapHeight;
    private int viewRow;
    private int dayCount2;
    private int farmMode;
    private int offsetX2;
    private int offsetY2;
    Sprite titleImage;
    private int gold2;
    private Painter painter;
    private int dirIndex;
    private boolean autoSaveDisabled;
    private Noen activity;
    private int difficulty;
    private int fundGoal;
    public int flags;
    private boolean hasLost;
    private boolean dirty3;
    Sprite fontMono;
    private int territoryGoal;
    private int level;
    private int alertDelay2;
    private boolean pathBlocked;
    private boolean flagI2;
    private int dayCount3;
    private boolean isNight;
    private int zoomLevel2;
    public int cellOffsetX;
    private Sprite cursorSprite;
    boolean flagged;
    Sprite fontBold;
    private int menuIndex3;
    private boolean autoPlay;
    private int scrollOffset;
    private int dragDX;
    Sprite fontLarge;
    private int listOffset;
    private int busyCount;
    private String[] labels;
    private int dragDY;
    private int pauseTimer2;
    private volatile boolean handleKey;
    private volatile boolean exitRequested;
    private long startTime;
    public int zoomLevel;
    private int pauseTimer3;
    private int startTime4;
    private int cropLevel;
    private int busyFlag;
    private boolean finished3;
    private int barnCount;
    private boolean failedResourceFlag;
    private boolean dragEnabled;
    private int bannerHeight;
    private boolean paused4;
    Sprite iconSprite2;
    private int hintIndex;
    private int accelX;
    private int answerC;
    private int dragStartY;
    private int accelY;
    private boolean compactLayout;
    private String[] menuLabels3;
    private boolean actionTaken;
    private int energy2;
    private int cropCount4;
    private int baseMode;
    private int delayTicks;
    private int boardHeightPx;
    private int cellHeight2;
    Sprite fieldImage;
    private long cropPrice;
    private int cursorCol2;
    private int cropCount;
    Sprite cowSprite;
    private boolean isPaused3;
    private boolean autoMode2;
    private int cropCount3;
    private boolean autoMode;
    private int cropLevel2;
    private int cropCount2;
    final String[][] cropNames;
    final String[][] labelsB;
    final int[][][] priceTable;
    Sprite[] cropSprites;
    Sprite[] buttonSprites2;
    Sprite[] buildingSprites;
    private int[] energy;
    private int[] actionPointsMax;
    private int[] territory;
    private int[] cellData;
    private int[] cellAge2;
    private int[] cellFlags2;
    private int[] unitLevels;
    private int[] cellOwner;
    private int[] balanceHistory;
    private int[] cellLevels;
    private String[] hintTexts;
    private final String[] altLabels;
    private int[][] cellIndices;
    final String[][][] textTable;
    final int[][][] cellGrid;
    private int[][] cropCounts2;
    private int[] staminaLeft;
    private int[] staminaMax;
    private long[] funds;
    private int[] cropRipeness;
    private boolean[][] unlockFlags;
    private int[] cellFlags3;
    private int[] bonusTable;
    private boolean[] armedFlags;
    private final long[][] yieldTable;
    final String[] helpTexts2;
    final String[] hintTexts3;
    final String[] tipTexts;
    private String[] altChoices;
    private String[] menuLabels4;
    private String[] buttonLabels5;
    private String[] itemNames2;
    private int screenState3;
    private int[] bannerWidths;
    private int[] unlockTable;
    private int[] cellTypes;
    private int[][] cropCounts;
    private int[] bonusLevels;
    private boolean[] boughtFlags;
    private Thread gameThread;
    private boolean[] keyPressedStates;
    private int helpIndex;
    private boolean[] clickFlags;
    private int[] unitBonusTable;
    private boolean[] boxEnabled;
    private int[] cellTile;
    private String[] itemTexts;
    private int[] keyCodesF;
    private long[] recordValues;
    private SurfaceHolder surfaceHolder;
    private GestureHandler hitZone;

    /**
     * Counts cells 0 to 55 (7 rows of 8) whose low nibble equals kind.
     */
    private int countCellKind(int kind) {
        int n = 0;
        for (int i = 0; i < 7 * 8; i++) {
            if ((cellData[i] & 0xF) == kind) n++;
        }
        return n;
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

    /**
     * Each cell step is 35 pixels after a 15-pixel margin; for example, cell 2 maps to 85.
     */
    private int cellToPixelY(int cellIndex) {
        return cellIndex * 35 + 15;
    }

    private boolean isBlockedKey(int key) {
        return (key == -1) || (key == 4) || (key == 7) || (key == 9);
    }

    private void setEnabledFlag(int key, boolean enabled) {
        int idx = findIndex(key);
        // A negative index from findIndex leaves boxEnabled unchanged.
        if (idx >= 0) boxEnabled[idx] = enabled;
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
     * Dispatches touch events by screenState2. In the default branch, only press events are
     * handled, and the result tells the caller whether the event was consumed.
     */
    private boolean handleTouchScreen(int x, int y, boolean down) {
        switch (screenState2) {
            case 1:
                return handleTouchMenu(x, y, down);
            case 2:
                return handleTouch3(x, y, down);
            default:
                if (!down) return false;
                switch (screenState3) {
                    case 108:
                        if (!clickFlags[0] && findCell(x, y)) {
                            advanceScroll();
                            actionTaken = true;
                        }
                        return true;
                    case 112:
                    case 115:
                        // The offset is the negated acceleration divided by 200, truncated toward
                        // zero. For example, accelX 450 gives -2, and accelX 150 gives 0.
                        offsetX2 = (-accelX) / 200;
                        offsetY2 = (-accelY) / 200;
                        return true;
                    case 121:
                        // While dirty3 is set, a touch only stamps a press and is reported as not
                        // consumed.
                        if (dirty3) {
                            if (!clickFlags[0]) pressAndStamp(1);
                            return false;
                        }
                        if (!clickFlags[0] && hitTestCell(x, y)) {
                            updateDrawOrigin();
                            actionTaken = true;
                            return true;
                        }
                        offsetX2 = (-accelX) / 200;
                        offsetY2 = (-accelY) / 200;
                        return true;
                }
                return false;
        }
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

    /**
     * Centres a box of width w + 16 on a 240-pixel-wide screen, using cx as the vertical position.
     * Each wrapped line adds 14 pixels to the height. For example, w = 200 with 2 lines gives a
     * box at x = 12 that is 216 wide and 60 high.
     */
    private void drawMessageBox(String msg, int cx, int w, boolean highlight) {
        int x = (240 - w) / 2;
        String wrapped = wrapText(msg, w);
        int lines = countChar(wrapped, '\n') + 1;
        drawConfirmDialog(x - 8, cx - 8, w + 16, lines * 14 + 32, highlight);
        drawCenteredText5(wrapText(msg, w), cx, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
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

    private void drawIntroText() {
        drawImage(0, 0, 240, 240);
        drawCenteredText4("\u304a\u75b2\u308c\u3055\u307e\u3067\u3059\u3002\u4ee5\u4e0a\u306715\u5e74\u304c\u7d4c\u904e\n\u3057\u307e\u3057\u305f\u3002\u6c7a\u5b9a\u30ad\u30fc\u3092\u62bc\u305b\u3070\u30b2\u30fc\u30e0\u7d99\u7d9a\n\u5de6\u30bd\u30d5\u30c8\u30ad\u30fc\u3067\u30b2\u30fc\u30e0\u7d42\u4e86\u3068\u306a\u308a\u307e\u3059\u3002", 16);
        drawCropSprite(0, 20, 60);
        painter.drawSprite(fieldImage, 84, 70);
        drawColorLabel("\u75b2\u308c\u305f\u3051\u3069\n\u697d\u3057\u304b\u3063\u305f\u306a\u3041\u301c", 100, 74, Color.rgb(0, 0, 0));
        if (bonusReached) {
            drawCenteredText5("\u8a18\u9332\u66f4\u65b0!", 126, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        }
        drawCenteredText4("\u4eca\u56de\u306e\u8a18\u9332\uff1a" + formatNumber2(startTime), 144);
        drawSubHeading("\u5185\u8a33\u8a73\u7d30", 160);

        // Each line includes the previous one, so line3 draws all three rows in a single call.
        String line1 = "\u8cc7\u91d1\uff1a" + formatNumber2(funds[0]) + "\n";
        String line2 = line1 + "\u8fb2\u4fa1\uff1a" + formatNumber2(sumCropValue(0)) + "\n";
        String line3 = line2 + "\u7a2e\u4fa1\uff1a" + formatNumber2(weightedScore(0)) + "\n";
        drawCenteredText4(line3, 178);
    }

    /**
     * Draws the sprites of one cell, placed relative to viewRow and viewCol. Cells whose low
     * nibble is 5, or whose cellFlags2 is zero or negative, draw nothing. Age states outside 0 to
     * 5 also draw nothing.
     */
    private void drawCell3(int index) {
        int row = (index / 8) - viewRow;
        int col = (index % 8) - viewCol;
        int age = cellData[index] & 0xF;
        if ((age != 5) && (cellFlags2[index] > 0)) {
            Sprite sprite = tileFor(index);
            if (compactLayout) {
                int x = cellX(col);
                int y = cellY(row);
                int modeIndex = 0;
                // These sprites are matched by identity, not by content. The matches shift the
                // drawing down by 4 or 2 pixels in the compact layout.
                if (sprite == buttonSprites2[0]) modeIndex = 2;
                else if (sprite == buildingSprites[0]) modeIndex = 2;
                else if (sprite == buildingSprites[1]) modeIndex = 1;

                if (modeIndex == 2) {
                    y += 4;
                } else if (modeIndex == 1) {
                    y += 2;
                }

                int ageState = cellAge2[index];
                if ((ageState == 0) || (ageState == 1) || (ageState == 2)) {
                    painter.drawSprite(sprite, x - 2, y - 10);
                } else if ((ageState == 3) || (ageState == 4) || (ageState == 5)) {
                    y -= 10;
                    painter.drawSprite(sprite, x - 6, y);
                    painter.drawSprite(sprite, x + 4, y);
                    // The third copy appears only when unitLevels is at least 5.
                    if (unitLevels[index] < 5) {
                        return;
                    }
                    x = cellX(col);
                    painter.drawSprite(sprite, x + 14, y);
                }
            } else {
                int ageState = cellAge2[index];
                if ((ageState == 0) || (ageState == 1)) {
                    painter.drawSprite(sprite, cellX(col) + 1, cellY(row));
                } else if ((ageState == 2) || (ageState == 3)) {
                    painter.drawSprite(sprite, cellX(col) - 7, cellY(row));
                    painter.drawSprite(sprite, cellX(col) + 7, cellY(row));
                } else if ((ageState == 4) || (ageState == 5)) {
                    // The extra sprite 16 pixels up depends on the cell one row above (index - 8).
                    // The index >= 8 test keeps top-row cells from reading before the start of the
                    // array.
                    if ((index >= 8) && (cellOwner[index - 8] >= 5)) {
                        painter.drawSprite(sprite, cellX(col), cellY(row) - 16);
                    }
                    painter.drawSprite(sprite, cellX(col) - 9, cellY(row) + 1);
                    painter.drawSprite(sprite, cellX(col), cellY(row) - 1);
                    painter.drawSprite(sprite, cellX(col) + 9, cellY(row) + 1);
                    if (unitLevels[index] < 5) {
                        return;
                    }
                    painter.drawSprite(sprite, cellX(col) + 18, cellY(row) - 1);
                }
            }
        }
    }

    /**
     * The amount shown is a fifth of land value, using integer division; for example, 12345 shows
     * as 2469. This method only displays it.
     */
    private void drawResultScreen() {
        drawColorRect(0, 0, 240, 240, Color.rgb(34, 138, 34));
        drawCenteredText5("\u30ea\u30bb\u30c3\u30c8\u3082\u3050\u3089\uff06\u60aa\u9b54\u767b\u5834\uff01", 12, Color.rgb(255, 68, 68), Color.rgb(0, 0, 0));
        painter.drawSprite(cropSprites[8], 60, 55);
        painter.drawSprite(cropSprites[4], 148, 55);
        String message = ("") + "\u3061\u3083\u3093\u3068\u7d42\u4e86\u3057\u306a\u3044\u3068\u99c4\u76ee\u3058\u3083\u306a\u3044\u304b\uff01\n\u7f70\u3068\u3057\u3066\u304a\u91d1\u3092\u6e1b\u3089\u3057\u305f\u304b\u3089\u306a\u301c  \u3078\u3078\n";
        long loss = sumLandValue(0) / 5L;
        drawCenteredText5("\u304a\u91d1\u304c" + formatMoney(loss) + "\u6e1b\u308a\u307e\u3057\u305f\u2026", 180, Color.rgb(255, 0, 0), Color.rgb(0, 0, 0));
        drawCenteredText5(message, 130, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawDecideButtons();
    }

    /**
     * When gold2 is 1 to 4, the level list for entry gold2 - 1 is shown. Any other value shows the
     * summary rows.
     */
    private void drawStatusScreen() {
        drawImage(0, 0, 240, 240);
        showHome();
        drawGradientPanel(3, 3, 234, 234);
        int player = dirIndex;
        drawCropSprite(player, 63, 8);
        drawColorLabel("\u25a0", 15, 18, getTypeColor(player));
        drawItemText(getPlayerName(player), 27, 18, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (armedFlags[player]) {
            drawItemText("\u7834\u7523", 29, 31, Color.rgb(255, 170, 170), Color.rgb(0, 0, 0));
        }
        int type = gold2;
        if ((type == 1) || (type == 2) || (type == 3) || (type == 4)) {
            showMessage("\u4fdd\u6301\u3057\u3066\u3044\u308b\u7a2e" + gold2, 73);
            drawLevelList(player, 93, gold2 - 1, false);
        } else {
            // The total is the sum of the three values listed just below it.
            long total = funds[player] + sumCropValue(player) + weightedScore(player);
            showMessage("\u81ea\u5206\u306e\u5404\u7a2e\u72b6\u614b", 73);
            drawHeaderPair("\u8cc7\u91d1", formatNumber2(funds[player]), 93);
            drawHeaderPair("\u8fb2\u4fa1(\u8fb2\u5712\u306e\u4fa1\u5024)", formatNumber2(sumCropValue(player)), 107);
            drawHeaderPair("\u7a2e\u4fa1(\u7a2e\u306e\u4fa1\u5024)", formatNumber2(weightedScore(player)), 121);
            drawHeaderPair("\u7a2e\u306e\u7dcf\u6570", sumCropCounts(player) + "\u500b", 135);
            drawHeaderPair("\u7dcf\u8cc7\u7523", formatNumber2(total), 149);
            drawHeaderPair("\u8fb2\u5712\u306e\u77e5\u540d\u5ea6", "" + cropRipeness[player], 167);
            // An average of -1 is shown as "--".
            drawHeaderPair("\u5e73\u5747\u624b\u5165\u308c\u5ea6", (averageCropValue(player) == -1) ? "--" : ("" + averageCropValue(player)), 181);
            drawHeaderPair("\u4fdd\u6709\u30a2\u30a4\u30c6\u30e0\u6570", "" + countOwnedFlags(player), 195);
            drawHeaderPair("\u4f53\u529b", staminaLeft[player] + "/" + staminaMax[player], 213);
        }
    }

    private void drawLabel(String text, int y) {
        drawOptionRow(text, y, true);
    }

    /**
     * Tries to raise cropRipeness[field] by spending funds and stamina. It does nothing if
     * busyCount is positive, if the value is already 1000, or if either resource is short. The
     * tier is the highest of flags 13, 14 and 15 that is set, because each later check overwrites
     * the earlier one.
     */
    private void tryExpandField(int field) {
        if (busyCount > 0) return;
        int land = cropRipeness[field];
        if (land >= 1000) return;

        boolean[] flags = unlockFlags[field];
        int tier = 0;
        if (flags[13]) tier = 1;
        if (flags[14]) tier = 2;
        if (flags[15]) tier = 3;

        long ap = staminaLeft[field];
        long[] row = yieldTable[tier];
        if (ap < row[1]) return;
        // Funds must cover 120% of the cost, but only 100% is taken below, so at least a fifth of
        // the cost is left over. For example, a cost of 500 needs 600 in funds and leaves 100 or
        // more.
        if (funds[field] < row[0] * 120 / 100) return;

        cropRipeness[field] = land + calcPrice(field, tier);
        // Caps the raised value at 1000, matching the early return above.
        cropRipeness[field] = (cropRipeness[field] < 1000) ? cropRipeness[field] : 1000;
        funds[field] -= row[0];
        staminaLeft[field] -= row[1];
        showBanner("\u8fb2\u5712\u3092\u5ba3\u4f1d\u4e2d\uff01");
        // Calls advanceTurn only when autoSaveDisabled is false. The purchase itself has already
        // been applied either way.
        if (!autoSaveDisabled) {
            advanceTurn(alertDelay2);
        }
    }

    // Moves legacy hosts to https and adds the app's query parameters before downloading.
    private byte[] fetchUrlBytes(String url) {
        String resolved = replaceAll(replaceAll(url, "http://android.publisher.example/", "https://publisher.example/sp/android/"), "http://publisher.example/", "https://publisher.example/");
        // "&android=on" is added only when the URL already has a query string.
        if (resolved.indexOf("?") >= 0) resolved += "&android=on";
        // nvl is appended only to URLs that have a query and do not already carry an nvl=
        // parameter, so it is never duplicated.
        String finalUrl = (resolved.indexOf("?") < 0 || resolved.indexOf("nvl=") >= 0) ? resolved : (resolved + "&nvl=" + buildLookupKey());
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
     * Matches on the low nibble but skips entries whose bits 8 to 15 equal 40.
     */
    private int countUnitKind(int kind) {
        int n = 0;
        for (int i = 0; i < 72; i++) {
            if (((cellFlags3[i] & 0xF) == kind) && (((cellFlags3[i] & 0xFF00) >> 8) != 40)) n++;
        }
        return n;
    }

    private int cellToPixelX(int cellIndex) {
        return cellIndex * 35 + 15;
    }

    private int cellToPixelXAlt(int cellIndex) {
        return cellIndex * 35 + 15;
    }

    /**
     * Bounds are inclusive, and the arguments are ordered x1, x2, y1, y2, not as x,y pairs.
     */
    private boolean isInsideRect(int x1, int x2, int y1, int y2, int px, int py) {
        return (x1 <= px) && (px <= x2) && (y1 <= py) && (py <= y2);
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
                setTimedMessage(0, 24, "\u5e83\u544a\u52d5\u753b\u3092\u6700\u5f8c\u307e\u3067\u8996\u8074\u3057\u3001\u4eca\u304b\u3089\n\u901a\u5e38\u5e83\u544a\u309224\u6642\u9593\u975e\u8868\u793a\u306b\u3057\u307e\u3059\u304b\uff1f\n\u975e\u8868\u793a\u4e2d\u306f\u5e83\u544a\u901a\u4fe1\u3082\u884c\u3044\u307e\u305b\u3093\u3002\n\uff08\u975e\u8868\u793a\u4e2d\u306e\u5834\u5408\u6642\u9593\u5ef6\u9577\uff09", "\u4eca\u304b\u308924\u6642\u9593\u5e83\u544a\u304c\n\u975e\u8868\u793a\u3068\u306a\u308a\u307e\u3059");
                break;
            case 7:
                openUrl("https://publisher.example/privacy.phtml?app=Noen");
                break;
        }
    }

    /**
     * Each of the 8 entries is rerolled only when randomBelow(roll) returns 0, using its own
     * per-index roll value. finished3 ends true if at least one entry was rerolled.
     */
    private void updateCropGrowth() {
        finished3 = false;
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
            if (randomBelow(roll) != 0) continue;

            boolean next;
            int guard = 0;
            do {
                bannerWidths[i] = randomBelow(maxTier2);
                next = false;
                // A drawn value is accepted only if it fits getBonusMask(). 2 needs mask 8, 3
                // needs any mask other than 8, and 1 needs mask 2 or 4. 0 is always redrawn.
                if ((bannerWidths[i] == 2) && (getBonusMask() != 8)) next = true;
                if ((bannerWidths[i] == 3) && (getBonusMask() == 8)) next = true;
                if ((bannerWidths[i] == 1) && (getBonusMask() != 2) && (getBonusMask() != 4)) next = true;
                if (bannerWidths[i] == 0) next = true;
                finished3 = true;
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

    private boolean handleTouchMenu(int x, int y, boolean down) {
        if (!down) return false;
        setLayoutMetrics();
        switch (screenState3) {
            case 113:
                if (!clickFlags[0] && findCellAt(x, y)) {
                    advanceScroll2();
                    actionTaken = true;
                }
                return true;
            case 117:
            case 119:
                dragDX = (-accelX) / 200;
                dragDY = (-accelY) / 200;
                return true;
            case 122:
            case 124:
                if (dragEnabled) {
                    if (!clickFlags[0]) pressAndStamp(1);
                    return false;
                }
                if (!clickFlags[0] && hitTestCell2(x, y)) {
                    updateCursorPos();
                    actionTaken = true;
                    return true;
                }
                dragDX = (-accelX) / 200;
                dragDY = (-accelY) / 200;
                return true;
        }
        return false;
    }

    /**
     * The colour is set first because drawMultilineText draws with the renderer's current colour.
     */
    private void showTimedMessage(String text, int x, int y, int color) {
        renderer.setColor(color);
        drawMultilineText(text, x, y);
    }

    /**
     * Same layout as drawMessageBox, but the box is drawn with drawYesNo.
     */
    private void drawMessageBoxAt(String msg, int y, int w, boolean highlight) {
        int x = (240 - w) / 2;
        String wrapped = wrapText(msg, w);
        int lines = countChar(wrapped, '\n') + 1;
        drawYesNo(x - 8, y - 8, w + 16, lines * 14 + 32, highlight);
        drawCenteredText5(wrapText(msg, w), y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawSelectableList(String[] items, int x, int y, int w, int selected, boolean[] enabled) {
        drawOptionList(items, x, y, w, selected, enabled, false);
    }

    /**
     * Column 0 of labelsB holds the item labels and column 1 holds the description for baseMode.
     * Column 2 is appended only when difficulty is 0, and the description box appears only in
     * state 102.
     */
    private void drawFarmMenu() {
        String[] items = {labelsB[0][0], labelsB[1][0], labelsB[2][0]};
        painter.drawSprite(titleImage, 0, 0);
        drawMenu(items, 50, 136, 140, baseMode);
        if (screenState3 == 102) {
            drawFrame3(30, 184, 180, 52);
            drawItemText(labelsB[baseMode][1] + (difficulty == 0 ? labelsB[baseMode][2] : ""), 40, 192, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }
}
