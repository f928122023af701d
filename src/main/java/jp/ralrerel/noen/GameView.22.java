package jp.ralrerel.noen;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int messageWait;
    private Sprite overlaySprite;
    private int scrollX;
    private int scrollY;
    private int levelUpSeeds;
    private int menuIndex;
    private int backgroundColor;
    private long levelUpCost;
    private boolean paused;
    private int waitCounter;
    private int keyState;
    private Sprite panelSprite;
    private int difficultyLevel;
    private Painter painter;
    public int configOrient;
    public int configFlags;
    public int configMode;
    private boolean running;
    private int regionMode;
    private int deviceAdjustWidth;
    Sprite backgroundSprite;
    private int deviceAdjustHeight;
    private int currentArea;
    private int deviceAdjustMode;
    Sprite mapSprite;
    private boolean levelUpView;
    public int configSound;
    private int frameCount;
    Sprite iconSprite;
    private boolean dialogOpen;
    private boolean menuOpen;
    private boolean demoMode;
    private int turnCount;
    private int configSpeed;
    private int configVolume;
    Sprite cursorSprite;
    private boolean touchDown;
    Sprite fontSprite;
    private boolean landLostOnce;
    private int touchX;
    private boolean redrawNeeded;
    Sprite windowSprite;
    private int touchY;
    GameActivity activity;
    private boolean soundEnabled;
    private int messageLine;
    private boolean loaded;
    Sprite faceSprite;
    private boolean windowFocused;
    private int year;
    private int month;
    private int selectedCell;
    private byte keyCode;
    private int selectedLand;
    private boolean surfaceReady;
    private boolean threadActive;
    private int selectedSeed;
    private boolean gameOver;
    private int menuCursor;
    private int turnPlayer;
    final String[][] cropTable;
    final int[][][] landTable;
    Sprite[] cropSprites;
    private int[][] seedCounts;
    private int[] actionPoints;
    private long[] fundsHistory;
    private boolean[][] ownedItems;
    private int[] landCrops;
    private int[] landTurns;
    private boolean[] cpuFlags;
    private boolean[] keyPressed;
    private String[] messageLines;
    private String[] menuTexts;
    private String[] helpLines;
    private String[] logLines;
    final int[][] areaCells;
    Sprite[] playerSprites;
    private int[] playerColors;
    private int[] homePositions;
    private boolean[][] unlocked;
    private int[] playerOrder;
    private int[] boardCells;
    private int[] boardCrops;
    private boolean[] cellVisible;
    private final long[][] incomeTable;
    final String[] dayNames;
    final String[] monthNames;
    final String[] itemNames;
    final String[][] itemDescriptions;
    private String[] rankingNames;
    private String[] rankingValues;
    private String[] rankingItems;
    private String[] menuItems;
    private boolean[] menuEnabled;
    private final String[] configLabels;
    private int gameState;
    final String[][] plantNames;
    final String[][] areaNames;
    final int[][] landPrices;
    private int[] scoreTable;
    private int[][] cpuTargets;
    private int[] stamina;
    private int[] maxStamina;
    private int[] lastSeized;
    private long[] money;
    private int[] cellInfo;
    private int[] cellHeldTurns;
    private int[] cellGrowth;
    private int[] cellHarvests;
    private boolean[] bankrupt;
    private final String[] playerNames;
    final int[][] levelCosts;
    private int[] adjustX;
    private int[] adjustY;
    private boolean configLoaded;
    private boolean[] eventFlags;
    private int[] eventTurns;
    private int[] eventValues;
    private int[] bonusValues;
    private int[] savedValues;
    private long[] savedRecords;

    // Places each player on its starting corner according to the turn order.
    private void setupHomePositions() {
        int first = 0;
        int second = 1;
        int third = 2;
        int fourth = 3;
        for (int slot = 0; slot < 4; slot++) {
            int order = playerOrder[slot];
            if (order != 0) {
                if (order != 1) {
                    if (order != 2) {
                        if (order == 3) {
                            fourth = slot;
                        }
                    } else {
                        third = slot;
                    }
                } else {
                    second = slot;
                }
            } else {
                first = slot;
            }
        }
        // Indexed by player slot: the player whose order is 0 starts on cell 0, order 1 on 63,
        // order 2 on 8 and order 3 on 71.
        int[] homePositions = this.homePositions;
        homePositions[first] = 0;
        homePositions[second] = 63;
        homePositions[third] = 8;
        homePositions[fourth] = 71;
        int[] boardCells = this.boardCells;
        int firstCell = homePositions[first];
        // The low four bits of a board cell hold its owner; the rest of the cell value is kept.
        boardCells[firstCell] = boardCells[firstCell] & ~0xf | first;
        int secondCell = homePositions[second];
        boardCells[secondCell] = boardCells[secondCell] & ~0xf | second;
        int thirdCell = homePositions[third];
        boardCells[thirdCell] = boardCells[thirdCell] & ~0xf | third;
        int fourthCell = homePositions[fourth];
        boardCells[fourthCell] = boardCells[fourthCell] & ~0xf | fourth;
    }

    /**
     * Interruption is swallowed, so the wait may end early without notice.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e1) {}
    }

    // Redraws the given screen while black vertical strips shrink away.
    private void playWipeTransition(int screen) {
        setMessageLine(1, "");
        setMessageLine(2, "");
        hideMessageWindow();
        // Counter runs 30, 26, ..., 2, giving 8 frames about 25 ms apart, while stripWidth goes
        // 10, 8, ..., -4.
        int counter = 30;
        int stripWidth = 10;
        while (counter >= 0) {
            painter.beginFrame();
            if (screen != 0) {
                if (screen != 1) {
                    if (screen != 2) {
                        if (screen != 3) {
                            if (screen == 4) {
                                drawResultScreen();
                            }
                        } else {
                            setClip(0, 0, 240, 240);
                            drawBoard();
                            drawPlayerMarkers(-1);
                        }
                    } else {
                        drawStatusScreen();
                    }
                } else {
                    drawMapScreen();
                }
            } else {
                drawFieldScreen(1);
            }
            int x = 5;
            int step = 0;
            // Twelve strip pairs centred at x = 5, 15, ..., 115 and mirrored at 240 - x. In the
            // first frame the outer strip is 20 wide and the innermost (step 11) is (10 - 5) * 2 =
            // 10.
            while (x < 120) {
                int width = (stripWidth - step / 2) * 2;
                int half = width / 2;
                int leftX = x - half;
                int rightX = 240 - x - half;
                // Widths of zero or less are skipped, so the last frames show the screen with no
                // strips.
                if (width > 0) {
                    fillRect(leftX, 0, width, 240, Color.rgb(0, 0, 0));
                    fillRect(rightX, 0, width, 240, Color.rgb(0, 0, 0));
                }
                x += 10;
                step++;
            }
            painter.endFrame();
            delay(25);
            counter -= 4;
            stripWidth -= 2;
        }
        endTransition();
    }

    private void drawCenteredText(String s, int y, int color, int shadowColor) {
        drawText(s, (240 - textWidth(s)) / 2, y, color, shadowColor);
    }

    private void drawPlainText(String s, int x, int y) {
        drawShadowText(s, x, y, 0, 0);
    }

    private void drawCellScreen() {
        fillRect(0, 0, 240, 240, backgroundColor);
        drawPlayerPanel(-1);
        drawCellDetail(selectedCell);
        // Bits 4 to 7 of cellInfo hold the area index.
        int area = (cellInfo[selectedCell] & 0xf0) >> 4;
        drawTextLeft("\u683d\u57f9\uff1a" + cellCropName(selectedCell), 6, 24, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawTextRight("\u4f53\u529b\uff1a" + stamina[0] + "/" + maxStamina[0], 234, 24, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        // In level-up view the hint line replaces the area price and crop price line.
        if (levelUpView) {
            drawTextCentered("LV\u304c\u9752\u6587\u5b57\u306e\u7b87\u6240\u306fLV\u30a2\u30c3\u30d7\u53ef\u80fd\u3067\u3059\u3002",
                    222, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        } else {
            drawTextLeft(areaNames[area][0] + "\uff1a" + formatValue(landPrices[selectedCell][1]), 6, 222, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawTextRight("\u8fb2\u4fa1\uff1a" + formatValue(cropPrice(selectedCell)), 234, 222, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
    }

    private void drawConfirmDialog() {
        int state = this.gameState;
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
                        costText = "\u4fa1\u683c\uff1a" + formatCost(landTable[currentArea][this.selectedLand][1]);
                        question = "\u3053\u306e\u571f\u5730\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f";
                        boxWidth = 180;
                        detailY = 114;
                        break;
                    case 127:
                        staminaCost = ownedItems[0][8] ? 25 : 35;
                        // The turn factor is truncated before it multiplies the price. With
                        // landTurns 0 it is 40 * 28 / 320 = 3, with 20 it is 1, and from 29 upward
                        // it is 0.
                        costText = "\u8cbb\u7528\uff1a" + formatCost(landPrice(this.selectedLand) * ((40L - landTurns[this.selectedLand]) * 28L / 320L));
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
                question = cropTable[selectedSeed][0] + "\u306e\u7a2e\u3092\u8494\u304d\u307e\u3059\u304b\uff1f " + cropTable[selectedSeed][0]
                        + "\u306e\u7a2e\u306f" + seedCounts[0][selectedSeed] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                costText = "" + "\u8cbb\u7528\uff1a--";
                staminaCost = 3;
                boxY = 60;
                boxX = 20;
                boxHeight = 120;
                detailY = 124;
            }
        } else {
            // Bits 8 to 15 of the land value hold the crop index used for the seed count.
            int crop = (landCrops[this.selectedLand] & 0xff00) >> 8;
            question = landCropName(this.selectedLand) + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u304b\uff1f "
                    + cropTable[crop][0] + "\u306e\u7a2e\u306f" + seedCounts[0][crop] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
            String costLine = "\u8cbb\u7528\uff1a" + formatCost(levelUpCost);
            costText = costLine + "\n\u7a2e  \uff1a" + levelUpSeeds + "\u500b\u5fc5\u8981\u3067\u3059";
            staminaCost = 10;
            boxY = 60;
            boxX = 20;
            boxHeight = 140;
            detailY = 124;
        }
        // The shown remainder is actionPoints[0], not stamina[0].
        String detailText = costText + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + actionPoints[0] + ")";
        drawWindow(boxX, boxY, boxWidth, boxHeight, windowFocused);
        drawTextCentered(wrapText(question, boxWidth - 20), boxY + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawTextCentered(detailText, detailY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawCellCursor(int x, int y) {
        // The offset of 1 and size of 33 place the 2-pixel frame inside the cell.
        drawFrame(cellScreenX(x - scrollX) + 1, cellScreenY(y - scrollY) + 1, 33, 33, Color.rgb(255, 255, 0), 2);
    }

    private void drawFundsRanking() {
        menuItems[0] = "\u7dcf\u8cc7\u91d1(15\u5e74\u9593)";
        int next;
        // menuItems[0] is the title, so ranking entries shift up by one into slots 1 to 7;
        // menuItems needs at least 8 entries.
        for (int index = 0; index < 7; index = next) {
            String[] items = menuItems;
            next = index + 1;
            items[next] = rankingItems[index];
        }
        painter.drawImage(backgroundSprite, 0, 0);
        drawMenu(menuItems, 112, menuCursor);
    }

    private void drawCenteredBox(String s, int y, int color, int width) {
        drawTextBox(s, (240 - width) / 2, y, color, width);
    }

    // Lets a computer player take over another owner's land it can afford.
    private boolean seizeLand(int player, int minAppeal, boolean reverse) {
        // Returns true both here, when stamina is below the 28 a seizure costs, and after a
        // seizure; it returns false only when no cell qualified.
        if (stamina[player] < 28) {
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
                int cellBits = cellInfo[cell];
                // Owner 5 is never seized from, and neither is the player's own land.
                int currentOwner = cellBits & 0xf;
                int area = (cellBits & 0xf0) >> 4;
                // Affordability uses twice the charged price: with cellHeldTurns 0 the factor is
                // 40 * 28 / 400 = 2, so money must exceed cropPrice * 4 while cropPrice * 2 is
                // charged. From 26 held turns the factor is 0 and any positive money passes.
                if (currentOwner != player && currentOwner != 5 && landAppeal(cell, player) >= minAppeal && money[player] > cropPrice(cell) * 2L * ((40L - cellHeldTurns[cell]) * 28L / 400L)) {
                    int info = cellInfo[cell];
                    int owner = info & 0xf;
                    int cropId = (info & 0xff00) >> 8;
                    // After the human player (owner 0) has lost land once, further seizures from
                    // them go ahead at difficulty 3 only when random(100) is at least 80, and at
                    // difficulty 2 only when it is at least 50. A refused cell is skipped and the
                    // scan continues, drawing a new random value per candidate.
                    if (!landLostOnce || owner != 0 || (difficulty() != 3 || random(100) >= 80) && (difficulty() != 2 || random(100) >= 50)) {
                        money[player] -= cropPrice(cell) * ((40L - cellHeldTurns[cell]) * 28L / 400L);
                        // The previous owner is paid a quarter of the crop price whatever the
                        // buyer was charged.
                        money[owner] += cropPrice(cell) / 4L;
                        int[] cells = cellInfo;
                        // The new owner goes into the low nibble and the crop byte becomes 0x20,
                        // which is 32, the value the dialog below treats as no crop.
                        cells[cell] = (cells[cell] = cells[cell] & ~0xf | player) & ~0xff00 | 0x2000;
                        cellHeldTurns[cell] = 0;
                        cellGrowth[cell] = 0;
                        cellHarvests[cell] = 0;
                        clearCell(cell);
                        stamina[player] -= 28;
                        updateCell(cell);
                        lastSeized[player] = cell;
                        showMessage("\u571f\u5730\u3092\u596a\u3044\u307e\u3057\u305f\uff01");
                        refreshScreen();
                        playSeizeEffect(cell, player);
                        drawPlayerPanel(player);
                        pause(300);
                        // area was read before the change, which is safe because the area bits are
                        // left unchanged.
                        if (ownsWholeArea(player, (cellInfo[cell] & 0xf0) >> 4)) {
                            showMessage(areaNames[area][0] + "\u5730\u65b9\u3092\u72ec\u5360\uff01");
                            pause(messageWait);
                        }
                        // Bankruptcy is checked only after the cell has moved, so losing a last
                        // cell marks the owner.
                        if (isLandless(owner)) {
                            showMessage(playerName(owner) + "\u306f\u571f\u5730\u7834\u7523\u3057\u307e\u3057\u305f\uff01");
                            pause(messageWait);
                            bankrupt[owner] = true;
                        }
                        if (owner == 0) {
                            showMessage("\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01");
                            String s = "\u5927\u5909\u3067\u3059\uff01 " + playerName(player)
                                    + "\u304b\u3089\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01";
                            showDialog(cropId != 32
                                    ? "\u5927\u5909\u3067\u3059\uff01 " + playerName(player) + "\u304b\u3089" + plantNames[cropId][0]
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

    private String optionLabel() {
        return (configFlags & 2) != 0 ? "\u3057\u306a\u3044" : "\u3059\u308b";
    }

    private int countNeighbors(int x, int y) {
        int mask = neighborMask(x, y);
        int count = 0;
        for (int bit = 0; bit < 4; bit++) {
            // Counts only the low four bits of the mask.
            if ((1 << bit & mask) != 0) {
                count++;
            }
        }
        return count;
    }

    private String zeroPad(int value, int digits) {
        String s = "" + value;
        // For example, zeroPad(7, 3) gives "007"; a value already as long as digits is returned
        // unchanged.
        int remaining = digits - s.length();
        while (true) {
            int next = remaining - 1;
            if (remaining <= 0) {
                return s;
            }
            s = "0" + s;
            remaining = next;
        }
    }

    private String formatPlain(long value) {
        return formatNumber(value, false, false, false);
    }

    private boolean[] availableItems(int page) {
        // Page 0 covers items 0 to 7 and any other page covers items 8 to 15.
        int offset = page == 0 ? 0 : 8;
        boolean[] available = new boolean[8];
        for (int index = 0; index < 8; index++) {
            available[index] = true;
            int item = offset + index;
            // Items 1, 5, 14 and 15 depend on unlocked[0] entries 0, 4, 13 and 14; all other items
            // are always available.
            if (item != 1) {
                if (item != 5) {
                    if (item != 14) {
                        if (item == 15 && !unlocked[0][14]) {
                            available[index] = false;
                        }
                    } else if (!unlocked[0][13]) {
                        available[index] = false;
                    }
                } else if (!unlocked[0][4]) {
                    available[index] = false;
                }
            } else if (!unlocked[0][0]) {
                available[index] = false;
            }
        }
        return available;
    }

    // Reads the saved settings and brings them back into valid ranges.
    private void loadConfig() {
        try {
            // Reads must stay in the same order and types as the saved layout. On any exception
            // the fields read so far are kept and the range checks below still run.
            DataInputStream stream = DataStore.openInput("config", 0);
            configOrient = stream.readInt();
            configFlags = stream.readInt();
            configMode = stream.readInt();
            configSound = stream.readInt();
            configSpeed = stream.readInt();
            configVolume = stream.readInt();
            for (int i = 0; i < 3; i++) {
                adjustX[i] = stream.readInt();
                adjustY[i] = stream.readInt();
            }
            String savedDevice = stream.readUTF();
            for (int i = 0; i < 15; i++) {
                savedRecords[i] = stream.readLong();
            }
            for (int i = 0; i < 50; i++) {
                savedValues[i] = stream.readInt();
            }
            deviceAdjustWidth = stream.readInt();
            deviceAdjustHeight = stream.readInt();
            deviceAdjustMode = stream.readInt();
            stream.close();
            Log.i("MyTrace", "andConfigOrient = " + configOrient + " kishu = " + savedDevice + " getConfigKishu() = " + deviceName());
            // Settings saved on another device model are reset.
            if (!savedDevice.equals("") && !savedDevice.equals(deviceName())) {
                Log.i("MyTrace", "Init Config!");
                configOrient = 0;
                for (int i2 = 0; i2 < 3; i2++) {
                    adjustX[i2] = 0;
                    adjustY[i2] = 0;
                }
                deviceAdjustWidth = 0;
                deviceAdjustHeight = 0;
                deviceAdjustMode = 0;
            }
        } catch (Exception e1) {}
        // Orient values 3, 4 and 5 become 2 with flags 0x80, 0x200 and 0x100, and 7 becomes 6 with
        // 0x80, so none of these four values survives.
        int orient = configOrient;
        int flags;
        if (orient != 3) {
            if (orient != 4) {
                if (orient != 5) {
                    if (orient == 7) {
                        configFlags |= 0x80;
                        configOrient = 6;
                    }
                } else {
                    flags = configFlags | 0x100;
                    configFlags = flags;
                    configOrient = 2;
                }
            } else {
                flags = configFlags | 0x200;
                configFlags = flags;
                configOrient = 2;
            }
        } else {
            flags = configFlags | 0x80;
            configFlags = flags;
            configOrient = 2;
        }
        // Orient is then held to 0 to 8 and mode to 0 to 1.
        int clampedOrient = configOrient;
        if (clampedOrient >= 8) {
            clampedOrient = 8;
        }
        configOrient = clampedOrient;
        configOrient = clampedOrient <= 0 ? 0 : clampedOrient;
        int clampedMode = configMode;
        if (clampedMode >= 1) {
            clampedMode = 1;
        }
        configMode = clampedMode;
        configMode = clampedMode <= 0 ? 0 : clampedMode;
        // Any adjust offset whose magnitude is over 16 is reset to 0; offsets from -16 to 16 are
        // kept.
        for (int i4 = 0; i4 < 3; i4++) {
            int[] xs = adjustX;
            int absX = xs[i4];
            if (absX <= 0) {
                absX = -absX;
            }
            if (absX > 16) {
                xs[i4] = 0;
            }
            int[] ys = adjustY;
            int absY = ys[i4];
            if (absY <= 0) {
                absY = -absY;
            }
            if (absY > 16) {
                ys[i4] = 0;
            }
        }
    }
}
