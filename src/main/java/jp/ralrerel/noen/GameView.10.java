package jp.ralrerel.noen;

import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * In the methods shown, player arrays are indexed 0-3 and land arrays 0-39. Each landData entry
 * packs the owner in bits 0-3, the region in bits 4-7 and the crop in bits 8-15.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int playerMoveSpeed;
    private int cpuMoveSpeed;
    private int activePlayer;
    private int selectLimit;
    private int cpuFarmSpeed;
    private int farmSpeed;
    private int gridOffsetX;
    private boolean growthOverlay;
    private int gridOffsetY;
    private byte modeCode;
    private int tickCount;
    private int messageTimer;
    private int fieldColor;
    private GameImage iconImage;
    private int fieldShadeColor;
    private boolean harvestOverlay;
    private int blinkTimer;
    private int scrollStep;
    private boolean needsRedraw;
    private boolean touchActive;
    private int touchX;
    private int idleTicks;
    private int roundNumber;
    private int menuIndex;
    private int menuTop;
    private int menuCount;
    private boolean menuOpen;
    private int dialogResult;
    private int dialogType;
    private boolean dialogOpen;
    private int dialogTimer;
    private boolean dataLoaded;
    private int keyState;
    private ScreenBuffer screen;
    private int pressedKey;
    private boolean paused;
    public int currentRevision;
    public int savedRevision;
    private int eventCount;
    public int featureFlags;
    private int scrollCol;
    private boolean inputLocked;
    private int eventTimer;
    private int scrollRow;
    private boolean compactMarks;
    private boolean panelDetail;
    private int stepCount;
    private int pickedCol;
    private int pickedRow;
    private int speedLevel;
    private int priceIndex;
    private int pickedValue;
    private boolean headerDirty;
    private int optionIndex;
    public int launchCount;
    private boolean busy;
    private int lastPlayDay;
    private int streakDays;
    GameImage backgroundImage;
    private boolean dailyBonus;
    private boolean menuShown;
    private int selection;
    private boolean soundEnabled;
    GameImage cropImage;
    private int animFrame;
    GameSound sound;
    private int pendingX;
    private String[] messageLines;
    private int eventState;
    private boolean quietRedraw;
    private int pendingY;
    private boolean landSelected;
    private boolean saveRequested;
    private int fastForward;
    private boolean tutorialShown;
    private int frameWidth;
    private boolean ownerView;
    private int upgradeCount;
    private int selectedLand;
    private boolean scrolling;
    private int musicVolume;
    private boolean touchEnabled;
    private boolean adsEnabled;
    private boolean vibration;
    private int waitTicks;
    private boolean wrapAround;
    private int previousScreen;
    private int cursorIndex;
    private boolean animationEnabled;
    private int titleY;
    private int clearColor;
    private boolean hideCropMarks;
    final long[][] moneyHistory;
    private long[] assets;
    private boolean[][] itemFlags;
    private int[] rankOrder;
    private int[] turnOrder;
    final String[] menuLabels;
    private String[] eventTexts;
    private String[] itemNames;
    private String[] helpTexts;
    final int[][] seasonTable;
    final int[][] weatherTable;
    final int[][] eventTable;
    private int[] cellFlags;
    private int[] cellAttributes;
    private int[] cropCounts;
    private int[] cropGrowth;
    private int[] cropQuality;
    private int[] cropBonus;
    private int[] cellOwners;
    final String[] seasonNames;
    final String[] monthNames;
    final String[] weatherNames;
    final String[][] eventMessages;
    private String[] statusTexts;
    private String[] menuTexts;
    private String[] optionTexts;
    private String[] tipTexts;
    private String[] resultTexts;
    private String[] newsTexts;
    final int[][] eventSpots;
    private int screenState;
    final String[][] cropInfo;
    final int[][] cropPrices;
    final String[][] regionInfo;
    final int[][] landPrices;
    private int[] roundStats;
    private int[][] cropStock;
    private int[] actionPoints;
    private int[] baseActionPoints;
    private int[] lastUpgradedLand;
    private long[] funds;
    private int[] landData;
    private int[] landLevels;
    private int[] landHistory;
    private int[] landTimers;
    private boolean[] playerRetired;
    final String[] regionNames;
    private final String[] landNames;
    private int totalTurns;
    private int[] textWidths;

    /** Draws the small crop marks that show how much has grown on a 9-column map cell. */
    private void drawCropMarks(int cell) {
        int row = cell / 9 - scrollRow;
        int col = cell % 9 - scrollCol;
        int attributes = cellAttributes[cell];
        // Cells whose low nibble is 5 never show marks. Marks also need growth, at least one
        // overlay turned on, and hideCropMarks off.
        if ((attributes & 0xf) != 5 && cropGrowth[cell] > 0 && !hideCropMarks && (growthOverlay || harvestOverlay)) {
            int count = cropCounts[cell];
            if (count > 0) {
                int spacing = 8;
                int crop = (attributes & 0xff00) >> 8;
                if (compactMarks) {
                    int x = columnX(col);
                    int y = rowY(row);
                    int marks = cropCounts[cell];
                    if (marks == 0 || marks == 1) {
                        drawCropMark(crop, x - 1, y - 3);
                    } else if (marks == 2 || marks == 3) {
                        drawCropMark(crop, x - 5, y - 3);
                        drawCropMark(crop, x + 3, y - 3);
                    } else if (marks == 4 || marks == 5) {
                        int markY = y - 3;
                        drawCropMark(crop, x - 6, markY);
                        drawCropMark(crop, x, markY);
                        drawCropMark(crop, x + 6, markY);
                        if (cropQuality[cell] >= 5) {
                            drawCropMark(crop, x + 12, markY);
                        }
                    }
                    // This second row depends only on count and bonus. It can still appear when
                    // count is above 5 and the row above drew nothing.
                    if (cropCounts[cell] > 3 && cropBonus[cell] >= 5) {
                        int lowerY = y + 8;
                        drawCropMark(crop, x - 5, lowerY);
                        drawCropMark(crop, x + 3, lowerY);
                    }
                } else {
                    int offset;
                    if (count == 0 || count == 1) {
                        spacing = 0;
                        offset = 4;
                    } else if (count == 2) {
                        offset = 0;
                    } else if (count == 3) {
                        offset = -2;
                        spacing = 7;
                    } else if (count == 4) {
                        offset = -3;
                        spacing = 5;
                    } else if (count == 5) {
                        offset = -5;
                        if (cropQuality[cell] >= 5) {
                            // With quality 5 or more, five marks become nine at spacing 5,
                            // covering offsets -5 to +35 from the column x.
                            count += 4;
                        }
                        spacing = 5;
                    } else {
                        spacing = 0;
                        offset = 0;
                    }
                    for (int n = 0; n < count; n++) {
                        drawCropMark(crop, columnX(col) + n * spacing + offset, rowY(row) + 2);
                    }
                    if (cropCounts[cell] > 3 && cropBonus[cell] >= 5) {
                        for (int n = 0; n < 4; n++) {
                            drawCropMark(crop, columnX(col) + n * 5 - 3, rowY(row) + 19);
                        }
                    }
                }
            }
        }
    }

    private void drawPlayerPanels(boolean highlight) {
        clearRect(0, 0, 240, 240);
        drawBackdrop();
        drawFrame(3, 3, 234, 234);
        drawPlayerPanel(0, 8, highlight, panelDetail);
        drawPlayerPanel(1, 63, highlight, panelDetail);
        drawPlayerPanel(2, 118, highlight, panelDetail);
        drawPlayerPanel(3, 173, highlight, panelDetail);
    }

    private void drawHeader() {
        drawStatusBar(0);
    }

    /** Levels up the first eligible land of the player; landData holds the owner in bits 0-3 and the crop in bits 8-15. */
    private boolean tryLevelUpLand(int player) {
        if (actionPoints[player] < 13) {
            return false;
        }
        for (int land = 0; land < 40; land++) {
            int data = landData[land];
            int crop = (data & 0xff00) >> 8;
            // Lands are scanned in index order and only the first eligible one is raised. Crop 32
            // never levels, and level 5 is the cap.
            if ((data & 0xf) == player && crop != 32 && landLevels[land] < 5
                    && cropStock[player][crop] >= levelUpCropCost(land) && funds[player] >= levelUpMoneyCost(land)) {
                // The costs are read before landLevels[land] is raised. Keep this order if either
                // cost method reads the level, or the amounts deducted will differ from the
                // amounts checked.
                cropStock[player][crop] -= levelUpCropCost(land);
                funds[player] -= levelUpMoneyCost(land);
                actionPoints[player] -= 13;
                recordUpgrade(land);
                lastUpgradedLand[player] = land;
                landLevels[land]++;
                // This writes the owner into bits 0-3 and leaves the region and crop bits as they
                // are.
                landData[land] = landData[land] & ~0xf | player;
                showMessage(cropInfo[crop][0] + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\uff01");
                playEffect();
                markUpgraded(land, player);
                updatePlayerStats(player);
                refreshPlayer(activePlayer);
                return true;
            }
        }
        return false;
    }

    private void renderOverlay(int value) {
        screen.beginDraw();
        drawOverlay(value);
        screen.endDraw();
    }

    private String climateName(int cell) {
        int attributes = cellAttributes[cell];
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
            if ((landData[land] & 0xf) == player) {
                total += landValue(land);
            }
        }
        return total;
    }

    private void updateLaunchState() {
        if (isRewardValid(0)) {
            // Bit 0x10 of featureFlags mirrors reward 0 and is recomputed on every launch.
            featureFlags |= 0x10;
            Log.i("MyTrace", "isRewardValid(REWARD_ID_NOAD) is valid!");
        } else {
            featureFlags &= ~0x10;
        }
        savedRevision = currentRevision;
        // days since the epoch
        int today = (int) (System.currentTimeMillis() / 86400000L);
        // launchCount is raised before the test, so the first three launches set streakDays to -2,
        // -1 and 0, and the fourth sets it to 1. From then on streakDays counts launches beyond
        // the third.
        int previousCount = launchCount;
        if ((launchCount = previousCount + 1) > 3) {
            streakDays++;
            // This compares against the day stored on the previous launch, so it must run before
            // lastPlayDay is overwritten below. A gap of five or more days resets the streak and
            // grants the bonus.
            if (today - lastPlayDay >= 5) {
                streakDays = 0;
                dailyBonus = true;
            }
        } else {
            streakDays = previousCount - 2;
        }
        // A zero lastPlayDay means no launch has been recorded, so the first launch always gets
        // the bonus. Nothing in this method clears dailyBonus.
        if (lastPlayDay == 0) {
            dailyBonus = true;
        }
        lastPlayDay = today;
        saveProgress();
        postStartup();
    }

    private void resetRoundState() {
        eventState = 0;
        eventCount = 0;
        eventTimer = 0;
        // Action points are refilled for all four players, including those who have retired.
        for (int player = 0; player < 4; player++) {
            actionPoints[player] = baseActionPoints[player];
        }
        for (int n = 0; n < 8; n++) {
            roundStats[n] = 0;
        }
        // Seasons are single-bit codes 1, 2, 4 and 8. Any other value keeps the field colors from
        // the previous round.
        int season = currentSeason();
        if (season == 1) {
            fieldColor = Color.rgb(34, 138, 34);
            fieldShadeColor = Color.rgb(2, 106, 2);
        } else if (season == 2) {
            fieldColor = Color.rgb(17, 106, 17);
            fieldShadeColor = Color.rgb(0, 74, 0);
        } else if (season == 4) {
            fieldColor = Color.rgb(85, 106, 17);
            fieldShadeColor = Color.rgb(53, 74, 0);
        } else if (season == 8) {
            fieldColor = Color.rgb(120, 154, 137);
            fieldShadeColor = Color.rgb(88, 122, 105);
        }
        enterMode(0);
        // Bit 0x200000 is cleared on all 40 lands every round, after the mode change.
        for (int land = 0; land < 40; land++) {
            landData[land] &= ~0x200000;
        }
    }

    /** Finds the grid cell under the touch point (6 columns by 5 rows of 35 pixels). */
    private boolean pickCellAt(int x, int y) {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 6; col++) {
                int left = col * 35 + 15;
                int right = col * 35 + 50;
                int top = row * 35 + 42;
                int bottom = row * 35 + 77;
                // Both cell edges are inclusive, so a point on a shared border such as x = 50
                // falls in two cells. The row-then-column scan tries the upper-left cell first and
                // moves on if that cell's value is above selectLimit.
                if (left <= x && x <= right && top <= y && y <= bottom
                        && (pickedValue = cellValueAt(gridOffsetX + col, gridOffsetY + row)) <= selectLimit) {
                    pickedCol = col;
                    pickedRow = row;
                    return true;
                }
            }
        }
        return false;
    }

    private void redrawQuietly() {
        // The flag is set only for the duration of this single status update and redraw.
        quietRedraw = true;
        updateStatus(-1);
        redraw();
        quietRedraw = false;
    }

    private void updateSoftKeys() {
        // The pad is shown only on screen 110, and only while input is neither locked nor busy.
        if (screenState != 110 || inputLocked || busy) {
            setPadVisible(false);
            setNavVisible(true);
        } else {
            if (menuShown) {
                setNavVisible(false);
            }
            setPadVisible(true);
        }
        switch (screenState) {
            case 118:
                setSoftKeyLabels("", "", "\u623b\u308b", "");
                break;
            case 119:
                if (previousScreen == 123) {
                    setSoftKeyLabels("\u623b\u308b", "", "", "");
                }
                break;
            case 120:
                if (previousScreen == 123) {
                    setSoftKeyLabels("", "\u623b\u308b", "", "");
                }
                break;
            case 123:
                setSoftKeyLabels("\u81ea\u5206\u306e\n\u72b6\u614b", "\u5168\u54e1\u306e\n\u72b6\u614b",
                        "\u4fbf\u5229\n\u753b\u9762", "\u5929\u707d\u7b49\n\u5165\u5207");
                break;
            default:
                setSoftKeyLabels("", "", "", "");
                break;
        }
        // A pending move is applied only on screens 116, 118 and 123, and it is then cleared. On
        // every other screen it is dropped without being applied.
        if (screenState == 116) {
            if (pendingX == 0 && pendingY == 0) {
                return;
            }
            applyCursorMove(pendingX, pendingY);
        } else if (screenState == 118 || screenState == 123) {
            if (pendingX == 0 && pendingY == 0) {
                return;
            }
            applyMapMove(pendingX, pendingY);
        }
        pendingX = 0;
        pendingY = 0;
    }

    private void drawGradientBox(int x, int y, int width, int height) {
        // The black fill is left showing in the last column and last row, because the gradient
        // lines cover only width - 1 by height - 1.
        fillRect(x, y, width, height, Color.rgb(0, 0, 0));
        int innerWidth = width - 1;
        int rows = height - 1;
        for (int row = 0; row < rows; row++) {
            // The shade fades from 64 on the top row to 3200 / 85 = 37 on row height - 2. A height
            // of exactly 2 divides by zero here. A height of 1 or less skips the loop.
            int shade = 3200 / (row * 35 / (height - 2) + 50);
            fillRect(x, y + row, innerWidth, 1, Color.rgb(shade, shade, shade));
        }
    }

    private void fastForwardCpus() {
        // fastForward is 1 only while players 1 to 3 are skipped. Retired players are passed over.
        fastForward = 1;
        showBanner(1, "\u65e9\u9001");
        for (int player = 1; player < 4; player++) {
            if (!playerRetired[player]) {
                skipPlayerTurn(player);
            }
        }
        fastForward = 0;
    }

    private void drawCaption(String text, int y) {
        int width = textWidth(text);
        // The box is centered on the 240-pixel width with 8 pixels of padding on each side.
        drawPanel((240 - width) / 2 - 8, y - 4, width + 16, 20);
        drawCenteredLabel(text, y, Color.rgb(255, 255, 255));
    }

    private void drawOptions() {
        clearScreen();
        drawTitle("\u30aa\u30d7\u30b7\u30e7\u30f3", 15);
        // Speeds are stored at ten times the value shown, so a stored 400 displays as 40.
        drawOptionRow("\u81ea\u5206\u3059\u3054\u308d\u304f\u79fb\u52d5\u901f\u5ea6", padNumber(playerMoveSpeed / 10, 4),
                "\u81ea\u5206\u304c\u3059\u3054\u308d\u304f\u79fb\u52d5\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u5c0f\u3055\u3044\u65b9\u304c\u65e9\u304f\u306a\u308a\u307e\u3059\u3002\u521d\u671f\u5024\u306f40\u3067\u3059\u3002",
                0);
        drawOptionRow("CPU\u3059\u3054\u308d\u304f\u901f\u5ea6", padNumber(cpuMoveSpeed / 10, 4),
                "CPU\u304c\u3059\u3054\u308d\u304f\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3057\u305f\u308a\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f20\u3067\u3059\u3002",
                1);
        drawOptionRow("\u8fb2\u5712\u901f\u5ea6", padNumber(farmSpeed / 10, 4),
                "\u8fb2\u5712\u3067\u82bd\u304c\u306a\u3063\u305f\u308a\u3001\u53ce\u7a6b\u3092\u884c\u3063\u305f\u308a\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3057\u305f\u308a\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f60\u3067\u3059\u3002",
                2);
        drawOptionRow("CPU\u8fb2\u5712\u901f\u5ea6", padNumber(cpuFarmSpeed / 10, 4),
                "CPU\u304c\u8fb2\u5712\u3067\u4f5c\u696d\u3092\u3059\u308b\u3068\u304d\u306e\u901f\u5ea6\u8a2d\u5b9a\u3067\u3059\u3002\u3053\u3053\u3067\u306e\u8a2d\u5b9a\u4ee5\u5916\u306b\u3001\u30ad\u30fc\u306b\u3088\u308a\u4e00\u6642\u7684\u306b\u65e9\u304f\u3057\u305f\u308a\u30b9\u30ad\u30c3\u30d7\u3059\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002\u521d\u671f\u5024\u306f30\u3067\u3059\u3002",
                3);
        drawOptionRow("\u97f3\u697d", padNumber(musicVolume, 4),
                "\u97f3\u697d\u3092\u9cf4\u3089\u3059\u304b\u3068\u3001\u9cf4\u3089\u3059\u5834\u5408\u306e\u97f3\u91cf\u306e\u8a2d\u5b9a\u3067\u3059\u3002",
                4);
        drawOptionRow("\u5de6\u53f3\u30eb\u30fc\u30d7", wrapAround ? "  \u5165" : "  \u5207",
                "\u8fb2\u5712\u3067\u9078\u629e\u4f4d\u7f6e\u3092\u79fb\u52d5\u3059\u308b\u3068\u304d\u3001\u5de6\u53f3\u306e\u7aef\u304b\u3089\u53cd\u5bfe\u306e\u7aef\u3078\u30eb\u30fc\u30d7\u3057\u3066\u79fb\u52d5\u3059\u308b\u304b\u306e\u8a2d\u5b9a\u3067\u3059\u3002",
                5);
        drawOptionRow("\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3", animationEnabled ? "  \u5165" : "  \u5207",
                "\u30e1\u30cb\u30e5\u30fc\u3092\u8868\u793a\u3059\u308b\u3068\u304d\u306b\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3\u3092\u884c\u3046\u304b\u306e\u8a2d\u5b9a\u3067\u3059\u3002",
                6);
    }

    private void drawItemTable() {
        drawTableFrame(3, 20, 234, 200);
        drawColoredText("\u25a0", 130, 28, playerColor(0));
        drawColoredText("\u25a0", 158, 28, playerColor(1));
        drawColoredText("\u25a0", 186, 28, playerColor(2));
        drawColoredText("\u25a0", 214, 28, playerColor(3));
        int y = 45;
        // Eleven item rows, 14 pixels apart, run from y 45 to 185. The four player columns sit 28
        // pixels apart, starting at x 130.
        for (int item = 0; item < 11; item++) {
            drawText(itemNames[item], 16, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawText(itemFlags[0][item] ? "\u25cb" : "--", 130, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawText(itemFlags[1][item] ? "\u25cb" : "--", 158, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawText(itemFlags[2][item] ? "\u25cb" : "--", 186, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawText(itemFlags[3][item] ? "\u25cb" : "--", 214, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            y += 14;
        }
    }

    private void drawLandInfo() {
        drawPanel(5, 5, 230, 230);
        drawCenteredText("\u571f\u5730\u60c5\u5831", 15, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        // Region comes from bits 4-7 and the owner from bits 0-3. The seed price and the level
        // both show "--" at level 0.
        int region = (landData[selectedLand] & 0xf0) >> 4;
        drawText("\u5730  \u65b9\uff1a" + regionInfo[region][0], 15, 35, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("\u6240\u6709\u8005\uff1a" + ownerName(landData[selectedLand] & 0xf), 15, 50, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawText("\u4fa1  \u683c\uff1a" + formatPrice(landPrices[selectedLand][1]), 110, 35, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawText("\u6c17  \u6e29\uff1a" + temperatureText(selectedLand), 110, 50, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawText("\u7279  \u5fb4\uff1a", 15, 65, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText(wrapText(regionInfo[region][1], 160), 63, 65, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        int crop = (landData[selectedLand] & 0xff00) >> 8;
        drawCenteredText("\u8fb2\u4f5c\u7269\u60c5\u5831", 120, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        drawText("\u8fb2\u4f5c\u7269\uff1a" + cropInfo[(landData[selectedLand] & 0xff00) >> 8][0], 15, 140,
                Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("\u7a2e\u4fa1\u683c\uff1a" + (landLevels[selectedLand] == 0 ? "--" : formatPrice(cropPrices[crop][0])),
                15, 155, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("\u30ec\u30d9\u30eb\uff1a" + (landLevels[selectedLand] != 0 ? "" + landLevels[selectedLand] : "--"),
                15, 170, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText("\u7279  \u5fb4\uff1a", 15, 185, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawText(wrapText(cropInfo[(landData[selectedLand] & 0xff00) >> 8][1], 160), 63, 185, Color.rgb(255, 255, 255),
                Color.rgb(0, 0, 0));
        drawCropIcon((landData[selectedLand] & 0xff00) >> 8, 138, 145);
    }

    private void placeCursor(int x, int y) {
        setCursor(x, y, false);
    }

    /** Draws the top bar; player -1 shows only the first money value. */
    private void drawStatusBar(int player) {
        clearHeader();
        drawText(dateText(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String text;
        int textColor;
        int outlineColor;
        // Player -1 shows the money of player 0 with no name.
        if (player == -1) {
            drawText(dateText(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            text = formatMoney(assets[0]);
            textColor = Color.rgb(255, 255, 255);
            outlineColor = Color.rgb(0, 0, 0);
        } else {
            drawText(dateText(), 4, 4, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            text = playerName(player) + " / " + formatMoney(assets[player]);
            textColor = Color.rgb(255, 255, 255);
            outlineColor = Color.rgb(0, 0, 0);
        }
        drawRightText(text, 236, 4, textColor, outlineColor);
    }

    private boolean checkConditionAny(int value) {
        return checkCondition(value, -1);
    }

    private void renderDetail(int value) {
        screen.beginDraw();
        drawDetail(value);
        screen.endDraw();
    }

    /**
     * Picks a random free event spot: one not at (0, 0) or (15, 12) and with no owner (-1).
     */
    private int pickRandomEventSpot() {
        int freeCount = 0;
        for (int index = 0; index < eventSpots.length; index++) {
            int[] spot = eventSpots[index];
            if ((spot[0] != 0 || spot[1] != 0) && (spot[0] != 15 || spot[1] != 12) && spot[2] == -1) {
                freeCount++;
            }
        }
        // The chosen spot is uniform over the free spots counted above, assuming randomBelow
        // returns a value in 0 to freeCount - 1.
        int target = randomBelow(freeCount);
        int seen = 0;
        // This filter must stay identical to the counting loop above. Otherwise target can exceed
        // the free spots found here and -1 is returned.
        for (int index = 0; index < eventSpots.length; index++) {
            int[] spot = eventSpots[index];
            if ((spot[0] != 0 || spot[1] != 0) && (spot[0] != 15 || spot[1] != 12) && spot[2] == -1) {
                if (target == seen) {
                    return index;
                }
                seen++;
            }
        }
        return -1;
    }
}
