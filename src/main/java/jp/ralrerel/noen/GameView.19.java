package jp.ralrerel.noen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    static Context appContext;
    public static Painter renderer;
    private int cursorRow;
    private boolean paused;
    private int blinkTimer;
    private boolean fastMode;
    private boolean registered;
    private String statusText;
    private boolean specialItemFlag;
    private int menuCursor2;
    private boolean randomMode;
    private int flavorIndex;
    private boolean gameActive;
    private int cursorCol;
    private int scrollY;
    private Sprite rightSprite;
    private int bannerTimer;
    private int challengeScore;
    private int offsetY2;
    private int bonusB;
    private int turnCount;
    private long lastTickTime;
    private int menuIndex;
    private int registrantCount;
    private boolean soundEnabled;
    private Painter painter;
    private boolean autoSaveDisabled;
    private int netStatus;
    private Noen activity;
    private int alertDelay2;
    private int settingsItemCount;
    private int cursorX4;
    private int cursorY;
    private int frameCounter;
    private int animStep2;
    Sprite leftSprite;
    private int hintIndex;
    private int listOffset;
    private boolean isPaused2;
    private int counter;
    private boolean adsEnabled;
    private int counter2;
    private int backgroundColor;
    private volatile boolean loopActive;
    private int headerWidth;
    public int zoomLevel;
    private int globalRank;
    private long lastFrameNanos;
    private boolean boardReady2;
    private boolean battleMode;
    private int cellOriginY;
    private boolean buildMode;
    Sprite centerSprite;
    private boolean clockEnabled;
    private int delayTicks;
    private boolean compactLayout;
    private NoEmojiEditText inputField;
    private int stepCounter;
    private int rewardCount;
    private int baseMode;
    private int counterB;
    private int cachedOriginY;
    private int hasRewardFlag;
    private boolean allCollected;
    private boolean settingsMode;
    private boolean dialogOpen2;
    private boolean showBorder;
    private int pageIndex3;
    private int cursorIndex3;
    private boolean failedDepositFlag;
    private int offsetY;
    private int subState;
    private int mode;
    private boolean bonusFlag;
    private boolean confirmPending;
    private int screenState2;
    private int zoomLevel2;
    private int pageIndex;
    private String statusText3;
    private int[][] grid;
    private int[] cellTypes2;
    final String[][] cropNames;
    final String[] eventMessages;
    final int[] imageIndexMap;
    Sprite[] cropSprites;
    private int[] slotValues;
    private int[][] stockCounts;
    private int[] bonusCount;
    private long[] balance;
    private int[] actionPointsMax;
    private int[] levelTable;
    private int[] scoreTable;
    private boolean[] ownedFlags;
    final String[] buttonLabels6;
    private String[] landMenuItems;
    private String[] itemNames2;
    private boolean[] cropSelected;
    private final String[] dialogTexts;
    private final String[] helpTexts;
    private int[] staminaLeft;
    private int[] staminaMax;
    private int[] trainingProgress2;
    private boolean[][] unlockFlags;
    private int[] priceTable;
    final String[] menuLabels;
    final String[] titleLabels;
    final String[] shopLabels;
    private String[] playerNames;
    private String[] rankNames;
    final int[][] gridCoords;
    final int[][] costTable5;
    private int[][] boardGrid;
    private int screenState3;
    final String[][] landNames;
    final String[] buttonTexts;
    Sprite[] iconSprites;
    private int[] bannerWidths;
    private int[] eventTimers;
    private int[] cellFlags;
    private boolean soundMuted;
    private boolean[] clearedFlags;
    int[] keyCodes;
    private int[] rankScores;
    private int[] highScores;
    private int[] dailyCounts;
    private String[] autoSaveLabels;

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
                blinkTimer = 2;
                statusText = inputField.getText().toString();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogOpen2 = false;
                blinkTimer = 1;
                statusText = "";
            }
        });
        // Only OK or Cancel can close the dialog, so one of the handlers always resets
        // dialogOpen2. OK sets blinkTimer to 2 and Cancel to 1, with empty text.
        builder.setCancelable(false);
        builder.setView(inputField);
        builder.create();
        builder.show();
    }
    private void drawClock(boolean showTime) {
        if (battleMode) return;
        int hour;
        int minute;
        String time;

        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Pads the hour with a space and the minute with a zero, so 9:05 reads " 9:05" and keeps
        // the same width.
        time  = (hour < 10 ? " "+hour : hour)+":"+(minute < 10 ? "0"+minute : minute);
        // Begin and end stay inside the shared lock, so no other drawing happens between them.
        synchronized (GameLock.lock) {
            renderer.begin();
            renderer.drawSpriteRegion(rightSprite, 240, 0, 0, 0, headerWidth, 14);
            if(showTime) {
                // Centres a text about 30 pixels wide inside the header area, which starts at x =
                // 240.
                drawOutlinedText(clockEnabled ? "*LMW*" : time, (headerWidth - 30) / 2 + 240, 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
            renderer.end();
        }
    }
    private void drawQuitMenu() {
        if (settingsMode) {
            // Box height is 26 per row plus 44 and is centred in 240 pixels. For 5 rows: 174 high
            // at y = 33.
            int boxHeight = settingsItemCount * 26 + 20 + 24;
            final int boxY = (240 - boxHeight) / 2;
            renderer.beginOverlay();
            drawGradientBox(10, boxY, 220, boxHeight);
            clearFrame();
            int rowY = boxY + 14;
            for (int row = 0; row < settingsItemCount; row++) {
                drawSettingItem(row, rowY);
                rowY += 26;
            }
            rowY += 8;
            drawCenteredOutlined("※スリープは再起動後有効", rowY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            renderer.endOverlay();
            return;
        }
        renderer.beginOverlay();
        drawGradientBox(10, 80, 220, 80);
        drawCenteredOutlined("本当にアプリを終了しますか？", 80 + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        clearFrame();
        addButton(40, 120, 70, 26, 0);
        addButton(130, 120, 70, 26, 1);
        renderer.endOverlay();
    }
    private void drawBarGradient(int x, int y, int width, int height) {
        int step;
        // The band height always divides the bar height, so the last band ends on the bar's bottom
        // edge. Tall bars take fewer, thicker bands.
        if (height >= 80 && height % 4 == 0) step = 4;
        else if (height >= 40 && height % 2 == 0) step = 2;
        else step = 1;
        // Colour runs from bright at the top to dark at the bottom. For height 80 (step 4), red
        // goes 32 to 17, green 96 to 35 and blue 5 to 0. Height 0 skips the loop, so nothing is
        // divided by zero.
        for (int i = 0; i < height; i += step) {
            int brightness = height - i;
            int red = brightness * 16 / height + 16;
            int green = brightness * 64 / height + 32;
            int blue = brightness * 5 / height;
            drawColorRect(x, y, width, step, Color.rgb(red, green, blue));
            y += step;
        }
    }
    private void drawBoardCells() {
        drawImage(0, 40, 240, 200);
        // The cell-to-index lookup is built once. boardGrid is 13 rows by 16 columns, -1 marks an
        // empty cell, and each gridCoords entry is an {x, y} pair. If two entries share a cell,
        // the later index wins.
        if (!boardReady2) {
            boardReady2 = true;
            for (int y = 0; y < 13; y++) {
                for (int x2 = 0; x2 < 16; x2++) {
                    boardGrid[y][x2] = -1;
                }
            }
            for (int i2 = 0; i2 < gridCoords.length; i2++) {
                boardGrid[gridCoords[i2][1]][gridCoords[i2][0]] = i2;
            }
        }
        // Walking the lookup in row order draws tiles top to bottom, whatever order gridCoords
        // lists them in.
        for (int y2 = 0; y2 < 13; y2++) {
            for (int x3 = 0; x3 < 16; x3++) {
                int cell = boardGrid[y2][x3];
                if (cell != -1) {
                    drawTile(gridCoords[cell][0], gridCoords[cell][1]);
                }
            }
        }
        for (int i3 = 0; i3 < costTable5.length; i3++) {
            drawCursorSprite(costTable5[i3][0], costTable5[i3][1], costTable5[i3][2]);
        }
    }
    private void drawLandMenu(boolean selected) {
        // cursorX4 indexes both landMenuItems and buttonLabels6, so the two arrays must stay
        // parallel.
        drawOptionList(landMenuItems, 20, 28, 116, cursorX4, cropSelected, selected);
        drawFrame3(20, 175, 200, 53);
        drawItemText(wrapText(buttonLabels6[cursorX4], 180), 30, 182, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }
    private void applyItemEffect(int playerIdx, int itemId) {
        String message = eventMessages[itemId];
        // In fast mode every case still changes the game state, then returns before any drawing or
        // message output.
        switch (itemId) {
            case 4: {
                long amount = calcYield(itemId);
                lastFrameNanos = amount;
                balance[playerIdx] = balance[playerIdx] + amount;
                message = replaceAllTextCopy(message, "XXX", formatMoney(-amount));
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 128, 40, 40);
                painter.drawSpriteAt(cropSprites[imageIndexMap[itemId]], 24, 132);
                break;
            }
            case 6: {
                int attempts = 0;
                int chosen;
                int held;
                // Pick a crop the player holds at least three of, giving up after a few tries
                while (true) {
                    chosen = randomBelow2(26);
                    held = stockCounts[playerIdx][chosen];
                    if (held >= 3 && (playerIdx != 0 || ownedFlags[chosen])) {
                        break;
                    }
                    int tries = attempts + 1;
                    if (attempts >= 20) {
                        break;
                    }
                    attempts = tries;
                }
                // After 21 failed picks the last pick is used even if fewer than three are held.
                // Half of 0 to 2 is 0 or 1. Otherwise half is taken away, capped at 99; 7 held
                // takes away 3.
                int limited = held / 2 < 99 ? held / 2 : 99;
                message = replaceAllTextCopy(replaceAllTextCopy(message, "XXX", cropNames[chosen][0]), "YYY", "" + limited);
                stockCounts[playerIdx][chosen] -= limited;
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 128, 40, 40);
                painter.drawSpriteAt(cropSprites[imageIndexMap[itemId]], 24, 132);
                break;
            }
            case 7:
            case 8: {
                int idx;
                // Item 7 draws from crops 0 to 8 and item 8 from crops 9 to 15.
                if (itemId != 8) {
                    idx = randomBelow2(9);
                } else {
                    idx = randomBelow2(7) + 9;
                }
                // Example: delayTicks 25 gives 4 crops.
                int count = delayTicks / 10 + 2;

                // A preset from the page-3 selector in handleKey replaces the random crop and is
                // used up once. Its values 1 to 16 map to crops 0 to 15.
                if (bonusB > 0) {
                    idx = bonusB - 1;
                    bonusB = 0;
                }
                // Only player 0 records ownership. Case 6 relies on these flags when it picks from
                // player 0.
                if (playerIdx == 0) {
                    ownedFlags[idx] = true;
                }
                stockCounts[playerIdx][idx] = stockCounts[playerIdx][idx] + count;
                if (fastMode) {
                    return;
                }
                message = replaceAllTextCopy(replaceAllTextCopy(message, "XXX", cropNames[idx][0]), "YYY", "" + count);
                drawFrame3(20, 128, 40, 40);
                drawCrop(idx, 20 + 8, 128 + 8);
                break;
            }
            case 9: {
                // Gains 1 or 2. YYY gets the gain and XXX gets the new total.
                int gained = randomBelow2(2) + 1;
                bonusCount[playerIdx] += gained;
                message = replaceAllTextCopy(replaceAllTextCopy(message, "YYY", "" + gained), "XXX", "" + bonusCount[playerIdx]);
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 114, 48, 54);
                drawCoins(playerIdx, 20, 114);
                break;
            }
            case 10:
                actionPointsMax[playerIdx] = 25000 + actionPointsMax[playerIdx];
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 114, 48, 54);
                drawCoins(playerIdx, 20, 114);
                break;
            case 11:
                rewardCount++;
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 114, 48, 54);
                drawCoins(playerIdx, 20, 114);
                break;
            case 12:
                specialItemFlag = true;
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 114, 48, 54);
                drawCoins(playerIdx, 20, 114);
                break;
            case 13:
                randomMode = !randomMode;
                if (fastMode) {
                    return;
                }
                // The message is replaced only when random mode turns on. Turning it off keeps the
                // table text.
                if (randomMode) {
                    message = "スロットがランダムモードになりました！";
                }
                drawFrame3(20, 114, 48, 54);
                painter.drawSpriteAt(cropSprites[imageIndexMap[itemId]], 24, 132);
                break;
            default: {
                long amount = calcYield(itemId);
                lastFrameNanos = amount;
                balance[playerIdx] = balance[playerIdx] + amount;
                message = replaceAllTextCopy(message, "XXX", formatMoney(amount));
                if (fastMode) {
                    return;
                }
                drawFrame3(20, 128, 40, 40);
                painter.drawSpriteAt(cropSprites[imageIndexMap[itemId]], 24, 132);
                break;
            }
        }
        drawFrame3(20, 170, 200, 60);
        drawItemText(wrapText(message, 180), 30, 180, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }
    private void drawDisasterInfo() {
        drawInfoPanel(10, 30, 220, 190);
        drawCenteredText5("災害状況は以下の通りです", 30 + 10, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        String info = "";
        for (int z = 0; z < 8; z++) {
            String line = info + landNames[z][0] + "地方";
            // Names as wide as "北部" get a full-width space, so the colons line up.
            if (painter.measureWidth(landNames[z][0]) == painter.measureWidth("北部")) {
                line += "　";
            }
            info = line + "：" + buttonTexts[bannerWidths[z]] + "\n";
        }
        drawCenteredText5(info, 72, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }
    private void drawCenteredLine(String text, int y) {
        drawSeedCaption(text, (240 - measureMaxLineWidth(text)) / 2, y);
    }
    private void doTraining(int playerIndex) {
        int current = staminaLeft[playerIndex];
        int max = staminaMax[playerIndex];
        // One stone costs staminaMax / 8, or staminaMax / 12 with unlock 12. staminaMax must be at
        // least that divisor, or the unit is zero. Example: max 80, left 35, divisor 8 gives 3
        // stones and leaves 5.
        int bonus = unlockFlags[playerIndex][12] ? 12 : 8;
        int gainedStones = current / (max / bonus);
        // With no stone earned there is no banner and no turn advance.
        if (gainedStones <= 0) return;
        trainingProgress2[playerIndex] = trainingProgress2[playerIndex] + gainedStones;
        staminaLeft[playerIndex] = current - (max / (unlockFlags[playerIndex][12] ? 12 : 8)) * gainedStones;
        // Every 5 progress points raise staminaMax by one, up to 100 (120 with unlock 10). Points
        // past the cap are still used up.
        int cap = unlockFlags[playerIndex][10] ? 120 : 100;
        while (trainingProgress2[playerIndex] >= 5) {
            trainingProgress2[playerIndex] = trainingProgress2[playerIndex] - 5;
            if (staminaMax[playerIndex] < cap) {
                staminaMax[playerIndex] = staminaMax[playerIndex] + 1;
            }
        }
        showBanner("自宅で体鍛え中！");
        if(!autoSaveDisabled) advanceTurn(alertDelay2);
    }
    private String deviceName() {
        return Build.PRODUCT+" "+Build.MODEL;
    }
    private int mapKeyToAction(int rawKey) {
        // Volume keys return -1 and are left to the system.
        if (rawKey == KeyEvent.KEYCODE_VOLUME_UP || rawKey == KeyEvent.KEYCODE_VOLUME_DOWN) return -1;
        // User-assigned keys from findSlot take priority over every built-in mapping below.
        int slot = findSlot(rawKey);
        if (slot != -1) return slot;
        // On devices with a START button, BACK gives action 1 instead of the 7 it gives below.
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START) && rawKey == KeyEvent.KEYCODE_BACK) return 1;
        switch (rawKey) {
            // Gamepad face buttons are remapped through keyCodes[0..3]. The value is loaded here
            // and returned by the second switch.
            case KeyEvent.KEYCODE_BUTTON_A:
                slot = keyCodes[0];
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                slot = keyCodes[1];
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                slot = keyCodes[2];
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                slot = keyCodes[3];
                break;
        }
        switch (rawKey) {
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return 6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CAMERA:
                return 7;
            case KeyEvent.KEYCODE_D:
                return 20;
            case KeyEvent.KEYCODE_F:
                return 21;
            case KeyEvent.KEYCODE_S:
                return 7;
            case KeyEvent.KEYCODE_V:
                return 18;
            case KeyEvent.KEYCODE_X:
                return 23;
            case KeyEvent.KEYCODE_Z:
                return 22;
            case KeyEvent.KEYCODE_SPACE:
                return 1;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_A:
                return 6;
            case KeyEvent.KEYCODE_B:
                return 19;
            case KeyEvent.KEYCODE_P:
                return 5;
            case KeyEvent.KEYCODE_Q:
                return 4;
            case KeyEvent.KEYCODE_ENVELOPE:
                return 6;
            case KeyEvent.KEYCODE_ENTER:
                return 1;
            case KeyEvent.KEYCODE_BUTTON_START:
                return 19;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return 18;
            case KeyEvent.KEYCODE_0:
                return 8;
            case KeyEvent.KEYCODE_1:
                return 9;
            case KeyEvent.KEYCODE_2:
                return 10;
            case KeyEvent.KEYCODE_3:
                return 11;
            case KeyEvent.KEYCODE_4:
                return 12;
            case KeyEvent.KEYCODE_5:
                return 13;
            case KeyEvent.KEYCODE_6:
                return 14;
            case KeyEvent.KEYCODE_7:
                return 15;
            case KeyEvent.KEYCODE_8:
                return 16;
            case KeyEvent.KEYCODE_9:
                return 17;
            case KeyEvent.KEYCODE_STAR:
                return 18;
            case KeyEvent.KEYCODE_POUND:
                return 19;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 2;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 3;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 4;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 5;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 1;
            case KeyEvent.KEYCODE_I:
                return 2;
            case KeyEvent.KEYCODE_J:
                return 4;
            case KeyEvent.KEYCODE_K:
            case KeyEvent.KEYCODE_L:
                return 5;
            case KeyEvent.KEYCODE_M:
                return 3;
            case KeyEvent.KEYCODE_PICTSYMBOLS:
                return 6;
            case KeyEvent.KEYCODE_SWITCH_CHARSET:
                return 7;
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
                return slot;
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_L2:
                return 22;
            case KeyEvent.KEYCODE_BUTTON_Z:
            case KeyEvent.KEYCODE_BUTTON_R2:
                return 23;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return 20;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return 21;
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_F3:
                return 6;
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_F4:
                return 7;
            // Keys not listed give -1, the same as volume keys.
            default:
                return -1;
        }
    }
    private int tileOffset(final int offsetIndex) {
        // Compact rows are 25 pixels apart and shifted by offsetY2; normal rows are 35 apart. For
        // index 2 with no shift: 93 or 112.
        if(compactLayout) return (offsetIndex + offsetY2) * 25 + 43;
        return offsetIndex * 35 + 42;
    }
    /**
     * Integer square root by Newton's method, rounded down. Zero and negative input give 0.
     * Example: 10 gives 3.
     */
    private long isqrt(final long value) {
        if (value <= 0L) return 0L;
        long sqrt = 1L;
        long remaining = value;
        // Doubling the guess while halving the remainder gives a power-of-two start near the root.
        // For 10 the guesses go 1, 2, 4 and stop at 4.
        while (sqrt < remaining) {
            sqrt <<= 1;
            remaining >>= 1;
        }
        // Each step averages the guess with value/guess. The loop ends once the guess stops
        // falling: for 10, 4 becomes 3, then 3 gives 3 again.
        do {
            long newSqrt = (value / sqrt + sqrt) >> 1;
            if (newSqrt >= sqrt) break;
            sqrt = newSqrt;
        } while (true);
        return sqrt;
    }
    private boolean isSlotFree(final int slotIndex) {
        for (int i = 0; i < 40; i++) {
            // Only the low 4 bits hold a slot, so only indexes 0 to 15 can be found taken.
            int currentSlot = cellFlags[i] & 0x0000000F;
            if (currentSlot == slotIndex) {
                return false;
            }
        }
        return true;
    }
    private void waitForIdle(int maxFrames) {
        // Polls every 15 ms, so 300 gives 20 polls. A value under 15 returns at once.
        int remaining = maxFrames / 15;
        while (remaining-- > 0) {
            sleepMs(15);
            // Bit 0x40 skips the wait when counterB is neither 0 nor 5, or while paused. counterB
            // is set to 5 and the pause ends.
            if((counterB != 0 && counterB != 5) && (updateTouchCounter() & 0x00000040) != 0
               || (paused && (updateTouchCounter() & 0x00000040) != 0))
            {
                counterB = 5;
                showMessageAndRedraw(1, "");
                paused = false;
                return;
            }
            if(!fastMode && (updateTouchCounter() & 0x00000080) != 0) {
                // Waits for bit 0x80 to clear, so the same press is not seen again as a new
                // request.
                fastMode = true;
                while ((updateTouchCounter() & 0x00000080) != 0) sleepMs(15);
                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                return;
            }
        }
    }
    private void handleKey(int keyCode) {
        // Recomputed on every key press, before any screen handles it.
        registered = cellTypes2[baseMode] < grid[baseMode][0];
        switch (screenState3) {
            case -4:
                if (keyCode == 1) {
                    resetState();
                    return;
                }
                if (keyCode == 6) {
                    String[] strArr2 = {autoSaveLabels[flavorIndex + 1]};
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
                                clearProgress();
                                runTransition(0);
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

}
