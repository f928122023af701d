package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Game screen on a SurfaceView. The board holds 56 lands in 8 columns, so land % 8 is the column
 * and land / 8 the row; every land loop here runs 0 to 55.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int year;
    private boolean rankedIn;
    private int messageWait;
    private boolean skipWait;
    private int day;
    private boolean canRegister;
    private int targetLand;
    private int bestRank;
    private int selectedSeed;
    private Sprite cursorImage;
    private int touchIndex;
    private int season;
    private boolean touchMoved;
    private int messageTimer;
    private int scrollX;
    private int netRank;
    private int waitTime;
    private int scrollY;
    private int recentRank;
    private int prevScrollX;
    private boolean netRankBelow;
    private int prevScrollY;
    private int entryCount;
    private int alertTime;
    private int prevCursor;
    private int netFirst;
    private boolean partialRedraw;
    private int gridOriginX;
    private int netSecond;
    private int gridOriginY;
    private int netThird;
    private Painter painter;
    private Sprite backImage;
    private int difficultyLevel;
    private int frameCounter;
    private int netStatus;
    public int options;
    public int speedSetting;
    private int scrollSpeed;
    private boolean paused;
    private int cursorTimer;
    private int levelUpSeeds;
    private int scrollLimit;
    private int mapIndex;
    private long levelUpCost;
    private boolean gameOver;
    public int totalScore;
    private int animFrame;
    private int holdTime;
    Sprite frameImage;
    private boolean soundOn;
    private boolean running;
    private int keyRepeat;
    private float zoom;
    Sprite cropImage;
    Sprite landImage;
    private int lastKeys;
    private boolean seedView;
    Sprite iconImage;
    private int menuCursor;
    GameActivity activity;
    private boolean needsRedraw;
    private boolean scrolling;
    private String[] menuItems;
    Sprite titleImage;
    private boolean ended;
    private int touchX;
    private boolean touching;
    private int touchY;
    Sprite charImage;
    private int rankingMode;
    private int pressedIndex;
    private int pressCount;
    private int shownMap;
    private boolean confirmYes;
    private boolean richMode;
    private boolean messageShown;
    private int turn;
    private int giftIndex;
    private boolean demoMode;
    private byte saveVersion;
    private int cursor;
    private boolean saved;
    private int messageLine;
    private int elapsed;
    private boolean tutorial;
    private int releasedIndex;
    private boolean landStolen;
    private int modeCursor;
    private int moveCount;
    private int playerCount;
    private int hoverIndex;
    private int eventId;
    private int eventStep;
    private int rivalTurn;
    private int randomSeed;
    private int drawMode;
    private int nextState;
    final String[][] cropNames;
    final String[][][] regionNames;
    final int[][][] landTable;
    private int[][] ownerSeeds;
    private int[] stamina;
    private int[] maxStamina;
    private int[] lastLand;
    private long[] money;
    private long[] totalAssets;
    private boolean[][] playerItems;
    // bits 0-3: owner, bits 4-7: region, bits 8-15: crop (36 = none)
    private int[] landState;
    private int[] landValue;
    private int[] landGrowth;
    private int[] landDays;
    private int[] landCare;
    private boolean[] bankrupt;
    private boolean[] retired;
    private String[] messages;
    private String[] logLines;
    private String[] helpLines;
    private final String[] monthNames;
    private int[] menuValues;
    final String[][] seedNames;
    final int[][][] landPrices;
    private int[] cropCounts;
    private int[][] seeds;
    private int[] shownStamina;
    private int[] harvestCounts;
    private boolean[][] shownItems;
    private int[] shownLandState;
    private int[] shownLandGrowth;
    private int[] shownLandValue;
    private boolean[] unlocked;
    private final long[][] bestScores;
    final String[] itemNames;
    final String[] itemDescriptions;
    final String[] helpTitles;
    final String[][] talkLines;
    private String[] godLines;
    private String[] eventTitles;
    private String[] eventTexts;
    private String[] endingLines;
    private String[] titleLines;
    private String[] menuLabels;
    private boolean[] eventSeen;
    private boolean[] itemSeen;
    final int[][] itemPrices;
    private int state;
    final String[][] giftNames;
    final int[][] giftTable;
    private int[] rivalTargets;
    private int[] rivalPlans;
    private final String[] modeNames;
    final int[][] cellEvents;
    final int[][] mapLayout;
    private boolean[] flags;
    private int[] counters;
    private StringBuffer[] textBuffers;
    private int[] bufferIds;

    /**
     * Ids without a buffer (bufferIndex below zero) are ignored, and the old text is replaced
     * rather than appended to.
     */
    private void setBuffer(int id, String text) {
        int index = bufferIndex(id);
        if (index >= 0) {
            textBuffers[index] = new StringBuffer(text);
        }
    }

    // Waits in 15 ms steps; stops early when one of the key bits 0x02 or 0x40 is pressed.
    private void waitUntilKey(int millis) {
        // Only whole 15 ms steps count: 300 ms gives at most 20 sleeps, and anything under 15 ms
        // returns at once without sleeping.
        int steps = millis / 15;
        while (true) {
            int remaining = steps - 1;
            if (steps <= 0) {
                return;
            }
            sleep(15);
            if ((getKeys() & 2) != 0 || (getKeys() & 0x40) != 0) {
                break;
            }
            steps = remaining;
        }
    }

    /**
     * -1 marks "no index" for every touch index, so a stale press, hover or release is not acted
     * on after a reset.
     */
    private void resetInput() {
        pressCount = 0;
        pressedIndex = -1;
        moveCount = 0;
        hoverIndex = -1;
        releasedIndex = -1;
        touchIndex = -1;
        touchMoved = false;
    }

    // Draws the given screen under a grid of black bars that narrow on each frame.
    private void wipeIn(int screen) {
        setLine(1, "");
        setLine(2, "");
        clearMessages();
        // step runs 30, 26, ..., 2, giving 8 frames of about 25 ms each, and barWidth falls by 2
        // per frame from 10 to -4.
        int step = 30;
        int barWidth = 10;
        while (step >= 0) {
            painter.beginDraw();
            // Screen ids 0 to 3 pick farm, status page, shop or map view; any other id draws only
            // the bars.
            if (screen != 0) {
                if (screen != 1) {
                    if (screen != 2) {
                        if (screen == 3) {
                            drawBackground(0, 0, 240, 240);
                            drawCharacters();
                            drawOverlay(-1);
                        }
                    } else {
                        drawShop();
                    }
                } else {
                    drawStatusPage();
                }
            } else {
                drawFarm();
            }
            int position = 5;
            int row = 0;
            // Twelve bar pairs sit 5, 15, ..., 115 pixels in from each edge. Inner rows are
            // thinner: in the first frame they run 20, 20, 18, 18, ... down to 10.
            while (position < 120) {
                int thickness = (barWidth - row / 2) * 2;
                int half = thickness / 2;
                int near = position - half;
                int far = 240 - position - half;
                // Bars at or below zero thickness are skipped, so inner bars vanish first, and
                // from barWidth 0 onward the whole screen shows with no bars.
                if (thickness > 0) {
                    fillRect(near, 0, thickness, 240, Color.rgb(0, 0, 0));
                    fillRect(far, 0, thickness, 240, Color.rgb(0, 0, 0));
                    fillRect(0, near, 240, thickness, Color.rgb(0, 0, 0));
                    fillRect(0, far, 240, thickness, Color.rgb(0, 0, 0));
                }
                position += 10;
                row++;
            }
            painter.endDraw();
            sleep(25);
            step -= 4;
            barWidth -= 2;
        }
        // Full repaint after the last frame.
        repaintScreen();
    }

    private void drawModeSelect() {
        painter.drawImage(titleImage, 0, 0);
        drawMenu(modeNames, 50, 126, 140, this.modeCursor);
        drawBox(30, 162, 180, 40);
        int mode = this.modeCursor;
        int textColor;
        int shadowColor;
        String text;
        // Only modes 0 and 1 have a description; any other cursor value leaves the box empty.
        if (mode != 0) {
            if (mode == 1) {
                textColor = Color.rgb(255, 255, 255);
                shadowColor = Color.rgb(0, 0, 0);
                text = "\u671f\u9593\u7121\u5236\u9650\u3067\u904a\u3076\u30e2\u30fc\u30c9\u3067\u3059\u3002\n\u8a18\u9332\u306f\u6b8b\u308a\u307e\u305b\u3093\u3002";
                drawStringColor(text, 40, 170, textColor, shadowColor);
            }
        } else {
            textColor = Color.rgb(255, 255, 255);
            shadowColor = Color.rgb(0, 0, 0);
            text = "15\u5e74\u9593\u3067\u3069\u308c\u3060\u3051\u306e\u7dcf\u8cc7\u7523\u3092\n\u8caf\u3081\u308c\u308b\u304b\u3092\u7af6\u3046\u30e2\u30fc\u30c9\u3067\u3059\u3002";
            drawStringColor(text, 40, 170, textColor, shadowColor);
        }
        // giftIndex is used one-based here, so it must be at least 1 whenever richMode is set.
        if (richMode) {
            drawPanel(20, 6, 200, 52);
            drawTextBlock("\u6210\u91d1\u30e2\u30fc\u30c9\u3067\u30d7\u30ec\u30a4\u3057\u307e\u3059\u3002\n\u795e\u69d8\u306b\u3082\u3089\u3048\u308b\u7a2e\uff1a"
                    + giftNames[giftIndex - 1][0] + "\n\u6ce8\u610f\uff1a\u6210\u7e3e\u306f\u6b8b\u308a\u307e\u305b\u3093\u3002", 32,
                    12, Color.rgb(255, 255, 255));
        }
    }

    private void drawLandBalloon(String text, int land, int color, int offsetX, int offsetY) {
        // 6 pixels of padding on each side of the text, matching the x + 6 text inset below.
        int width = painter.stringWidth(text) + 12;
        int x = toScreenX(land % 8 - scrollX) + offsetX;
        int y = toScreenY(land / 8 - scrollY) - 8 + offsetY;
        int right = x + width;
        // Shift left so the right edge stays at 238, then clamp the left edge at 2. A bubble wider
        // than 236 keeps x = 2 and runs past the right edge.
        if (right > 238) {
            x -= right - 238;
        }
        if (x < 2) {
            x = 2;
        }
        drawBubble(x, y, width, 20);
        drawStringColor(text, x + 6, y + 5, color, Color.rgb(0, 0, 0));
    }

    private void drawMapScreen() {
        // Limits drawing to the rectangle covering both the old and the new cursor cell. Cells are
        // 28x25 while scrolling and 35x35 otherwise, and the rectangle grows by the distance the
        // cursor moved on each axis.
        if (partialRedraw) {
            int cellWidth;
            int cellHeight;
            // While scrolling, the old scroll is set to the current one first, so the old cursor
            // is placed against the new scroll offset.
            if (scrolling) {
                prevScrollX = scrollX;
                prevScrollY = scrollY;
                cellWidth = 28;
                cellHeight = 25;
            } else {
                cellWidth = 35;
                cellHeight = 35;
            }
            int newX = toScreenX(cursor % 8 - scrollX);
            int newY = toScreenY(cursor / 8 - scrollY);
            int oldX = toScreenX(prevCursor % 8 - prevScrollX);
            int oldY = toScreenY(prevCursor / 8 - prevScrollY);
            int left = newX < oldX ? newX : oldX;
            int top = newY < oldY ? newY : oldY;
            int dx = newX - oldX;
            int width = cellWidth + (dx <= 0 ? -dx : dx);
            int dy = newY - oldY;
            int height = cellHeight + (dy <= 0 ? -dy : dy);
            painter.setClip(left, top, width, height);
        }
        redrawArea(0, 0, 240, 240);
        drawOwnerMarks(-1);
        drawCursor(cursor);
        // After the clip is cleared, the text rows at y 22 and 224 are redrawn in full, since
        // their contents change with the cursor.
        if (partialRedraw) {
            painter.clearClip();
            redrawArea(0, 22, 240, 13);
            redrawArea(0, 224, 240, 13);
        }
        int info = landState[cursor];
        int owner = info & 0xf;
        int region = (info & 0xf0) >> 4;
        int crop = (info & 0xff00) >> 8;
        // In seed view, the crop line also shows how many seeds of that crop the land's owner
        // holds. Crop 36 means no crop and prints dashes.
        if (this.seedView) {
            drawLeft("\u683d\u57f9\uff1a" + (crop != 36 ? cropNames[crop][0] + "(\u7a2e" + ownerSeeds[owner][crop] + "\u500b)" : "--(--\u500b)"), 6,
                    22);
        } else {
            drawLeft("\u683d\u57f9\uff1a" + cropLabel(cursor), 6, 22);
            drawRight("\u4f53\u529b\uff1a" + stamina[0] + "/" + maxStamina[0], 234, 22);
        }
        if (this.seedView) {
            drawCenterLine("\u592a\u5b57\u306fLV\u30a2\u30c3\u30d7\u53ef\u3001\u8d64\u5b57\u306f\u7a2e999\u500b\u6301\u3061", 224);
        } else if (landType(cursor) != 1) {
            drawLeft(regionNames[mapIndex][region][0] + "\uff1a" + formatValue(landTable[mapIndex][cursor][1]), 6, 224);
            drawRight("\u8fb2\u4fa1\uff1a" + formatValue(landPrice(cursor)), 234, 224);
        }
        // Stored so the next partial redraw can find the previous cursor cell. The flag is cleared
        // so a later call redraws everything unless it is set again.
        prevScrollX = scrollX;
        prevScrollY = scrollY;
        prevCursor = cursor;
        partialRedraw = false;
    }

    private void drawConfirmDialog() {
        // Layouts by state: 135 uses top 45 and height 150. 139 and 127 use top 55, left 20 and
        // height 130. 125, 126 and any other state use top 65, left 30, width 180 and height 110.
        int current = this.state;
        int staminaCost = 8;
        int infoY = 119;
        int width = 200;
        int normalCost = 20;
        int top;
        String costText;
        String question;
        int left;
        int height;
        layout: {
            if (current != 135) {
                top = 55;
                costText = "\u8cbb\u7528\uff1a--";
                question = "";
                tall: {
                    if (current != 139) {
                        switch (current) {
                            case 125:
                                // Holding item 9 lowers the stamina cost: buy 20 to 15, take 35 to
                                // 25, and state 127 15 to 8.
                                staminaCost = shownItems[0][9] ? 15 : normalCost;
                                costText = "\u4fa1\u683c\uff1a" + formatMoney(landPrices[shownMap][targetLand][1]);
                                question = "\u3053\u306e\u571f\u5730\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f";
                                left = 30;
                                break;
                            case 126:
                                staminaCost = shownItems[0][9] ? 25 : 35;
                                // The growth factor uses integer division: (40 - g) * 28 / 320 is
                                // 3 for g up to 5, 2 up to 17, 1 up to 28 and 0 from 29 to 40, so
                                // well-grown land costs nothing here.
                                costText = "\u8cbb\u7528\uff1a" + formatMoney(landBaseCost(targetLand) * ((40L - shownLandGrowth[targetLand]) * 28L / 320L));
                                question = "\u3053\u306e\u571f\u5730\u3092\u596a\u3044\u307e\u3059\u304b\uff1f";
                                left = 30;
                                break;
                            case 127:
                                if (!shownItems[0][9]) {
                                    staminaCost = 15;
                                }
                                question = "\u3053\u306e\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u304b\uff1f \u623b\u3059\u3068\u3001\u8fb2\u4f5c\u7269\u306f\u306a\u304f\u306a\u308a\u307e\u3059\uff01";
                                break tall;
                            // Other states show no cost and no stamina use.
                            default:
                                left = 30;
                                staminaCost = 0;
                                costText = "";
                                break;
                        }
                        top = 65;
                        width = 180;
                        height = 110;
                        infoY = 109;
                        break layout;
                    }
                    question = seedNames[selectedSeed][0] + "\u306e\u7a2e\u3092\u8494\u304d\u307e\u3059\u304b\uff1f " + seedNames[selectedSeed][0]
                            + "\u306e\u7a2e\u306f" + seeds[0][selectedSeed] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                    costText = new StringBuilder().append("").append("\u8cbb\u7528\uff1a--").toString();
                    staminaCost = 3;
                }
                left = 20;
                height = 130;
            } else {
                int seedType = (shownLandState[targetLand] & 0xff00) >> 8;
                question = landName(targetLand) + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u304b\uff1f "
                        + seedNames[seedType][0] + "\u306e\u7a2e\u306f" + seeds[0][seedType]
                        + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                String cost = "\u8cbb\u7528\uff1a" + formatMoney(levelUpCost);
                costText = cost + "\n\u7a2e  \uff1a" + levelUpSeeds + "\u500b\u5fc5\u8981\u3067\u3059";
                top = 45;
                height = 150;
                staminaCost = 10;
                left = 20;
            }
        }
        String info = costText + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + shownStamina[0] + ")";
        drawConfirm(left, top, width, height, confirmYes);
        // (260 - width) / 2 equals left + 10 in every layout (30 for width 200 and left 20, 40 for
        // width 180 and left 30), matching the width - 20 wrap.
        drawStringColor(wrapText(question, width - 20), (260 - width) / 2, top + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredShadow(info, infoY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawSelectFrame(int column, int row) {
        drawFrame(cellX(column - gridOriginX) + 1, cellY(row - gridOriginY) + 1, 33, 33, Color.rgb(255, 255, 0), 2);
    }

    private void drawBestScores() {
        drawTitleBackground();
        drawCenteredShadow("\u30d9\u30b9\u30c8\uff15", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawString("1\u4f4d", 40, 38);
        // Local rows start at y 38 and are 16 apart, so rank r sits at 38 + 16 * (r - 1).
        drawScore(bestScoreText(this.rankingMode, 0), 200, 38);
        drawString("2\u4f4d", 40, 54);
        drawScore(bestScoreText(this.rankingMode, 1), 200, 54);
        drawString("3\u4f4d", 40, 70);
        drawScore(bestScoreText(this.rankingMode, 2), 200, 70);
        drawString("4\u4f4d", 40, 86);
        drawScore(bestScoreText(this.rankingMode, 3), 200, 86);
        drawString("5\u4f4d", 40, 102);
        drawScore(bestScoreText(this.rankingMode, 4), 200, 102);
        int current = this.state;
        // State 5 shows local results, state 7 the net ranking. netStatus -1 is an error and 1
        // means a rank was returned; other values show only the top three.
        if (current != 5) {
            if (current == 7) {
                int status = netStatus;
                if (status == -1) {
                    drawCenteredColor("\u30a8\u30e9\u30fc", 138, Color.rgb(255, 0, 0));
                    drawWrapped("\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u96fb\u6ce2\u30fb\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d\uff71\uff6f\uff8c\uff9f\u304c\u5fc5\u8981\u306a\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\n",
                            160, Color.rgb(255, 255, 255), 196);
                } else {
                    if (status == 1) {
                        drawCenteredColor("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 118, Color.rgb(255, 255, 255));
                        drawCentered(new StringBuilder().append(netRank).append("\u4f4d").append(netRankBelow ? "\u4ee5\u4e0b" : "")
                                .append("\u3067\u3059").toString(), 136);
                        drawCentered("\u6700\u65b0100\u4eba\u4e2d" + recentRank + "\u4f4d", 220);
                    } else {
                        drawCenteredColor("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 132, Color.rgb(255, 255, 255));
                    }
                    drawString("1\u4f4d", 40, 152);
                    drawScore(netScoreText(this.rankingMode, netFirst), 200, 152);
                    drawString("2\u4f4d", 40, 168);
                    drawScore(netScoreText(this.rankingMode, netSecond), 200, 168);
                    drawString("3\u4f4d", 40, 184);
                    drawScore(netScoreText(this.rankingMode, netThird), 200, 184);
                    drawCentered("\u767b\u9332\u8005\u6570 " + entryCount + "\u4eba", 206);
                    if (netStatus == 1 && rankedIn) {
                        int rank = netRank;
                        // Only net ranks 1 to 3 have a row on screen to highlight; lower ranks
                        // appear only in the line above.
                        if (1 <= rank && rank <= 3) {
                            int rowY;
                            int mode;
                            int scoreIndex;
                            if (rank != 1) {
                                if (rank != 2) {
                                    if (rank != 3) {
                                        return;
                                    }
                                    int highlight = Color.rgb(255, 255, 0);
                                    int shadow = Color.rgb(170, 170, 170);
                                    rowY = 184;
                                    drawStringColor("3\u4f4d", 40, 184, highlight, shadow);
                                    mode = this.rankingMode;
                                    scoreIndex = netThird;
                                } else {
                                    int highlight = Color.rgb(255, 255, 0);
                                    int shadow = Color.rgb(170, 170, 170);
                                    rowY = 168;
                                    drawStringColor("2\u4f4d", 40, 168, highlight, shadow);
                                    mode = this.rankingMode;
                                    scoreIndex = netSecond;
                                }
                            } else {
                                int highlight = Color.rgb(255, 255, 0);
                                int shadow = Color.rgb(170, 170, 170);
                                rowY = 152;
                                drawStringColor("1\u4f4d", 40, 152, highlight, shadow);
                                mode = this.rankingMode;
                                scoreIndex = netFirst;
                            }
                            drawRightColor(netScoreText(mode, scoreIndex), 200, rowY, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        }
                    }
                }
            }
        } else if (rankedIn) {
            int textColor;
            int shadowColor;
            String text;
            if (canRegister) {
                textColor = Color.rgb(255, 255, 255);
                shadowColor = Color.rgb(0, 0, 0);
                text = "\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u767b\u9332\u53ef\u80fd";
            } else {
                textColor = Color.rgb(255, 255, 255);
                shadowColor = Color.rgb(0, 0, 0);
                text = "\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u898b\u308c\u307e\u3059";
            }
            drawCenteredShadow(text, 142, textColor, shadowColor);
            int rank = bestRank;
            int index = rank - 1;
            // Ranks 1 to 5 highlight their row, for example rank 3 at y 70. Any other value draws
            // no highlight.
            if (1 <= rank && rank <= 5) {
                String label = bestRank + "\u4f4d";
                int highlight = Color.rgb(255, 255, 0);
                int shadow = Color.rgb(0, 0, 0);
                int rowY = index * 16 + 38;
                drawStringColor(label, 40, rowY, highlight, shadow);
                drawRightColor(bestScoreText(this.rankingMode, index), 200, rowY, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                drawCenteredColor("\u30e9\u30f3\u30ad\u30f3\u30b0IN!", 128, Color.rgb(255, 255, 0));
            }
        }
    }

    private void drawWrappedAt(String text, int x, int y, int width) {
        drawString(wrapText(text, width), x, y);
    }

    // Lets a player try to take over another player's land; returns true when the turn is used up.
    private boolean tryStealLand(int player, int minCount, boolean reverse) {
        // Too little stamina still returns true, so the caller treats the turn as used without any
        // land being taken.
        if (stamina[player] < (playerItems[player][8] ? 25 : 35)) {
            return true;
        }
        // Reverse scans lands 55 down to 0. The first land that passes every check is taken and
        // the scan ends.
        for (int n = 0; n < 56; n++) {
            int land;
            if (reverse) {
                land = 55 - n;
            } else {
                land = n;
            }
            int info = landState[land];
            int owner = info & 0xf;
            int region = (info & 0xf0) >> 4;
            // Skips the player's own land and owner 5. Unowned land (owner 0) is skipped only when
            // protectionMode() is 1. The player needs at least minCount adjacent lands and
            // strictly more money than twice the takeover cost.
            if ((owner != 0 || protectionMode() != 1) && owner != player && owner != 5 && adjacentCount(land, player) >= minCount
                    && money[player] > landPrice(land) * 2L * ((40L - landGrowth[land]) * 28L / 320L)) {
                int current = landState[land];
                int victim = current & 0xf;
                int crop = (current & 0xff00) >> 8;
                // Once the human player (0) has lost land, further takeovers from player 0 are
                // skipped when random(100) falls below 60 on difficulty 3 or below 30 on
                // difficulty 2; the scan then moves to the next land.
                if (!landStolen || victim != 0 || (difficulty() != 3 || random(100) >= 60) && (difficulty() != 2 || random(100) >= 30)) {
                    // Money moves before landGrowth is reset, because the cost factor reads the
                    // current growth. Resetting first would always charge the full factor of 3
                    // (see the dialog example). The victim gets a quarter of the price whatever
                    // the factor.
                    money[player] -= landPrice(land) * ((40L - landGrowth[land]) * 28L / 320L);
                    money[victim] += landPrice(land) / 4L;
                    int[] states = landState;
                    // Sets the new owner in bits 0-3 and crop 0x24 (36, none) in bits 8-15,
                    // keeping the region bits.
                    states[land] = (states[land] = states[land] & ~0xf | player) & ~0xff00 | 0x2400;
                    landValue[land] /= 5;
                    landGrowth[land] = 0;
                    landDays[land] = 0;
                    landCare[land] = 0;
                    resetLand(land);
                    stamina[player] -= playerItems[player][8] ? 25 : 35;
                    refreshLand(land);
                    lastLand[player] = land;
                    showMessage("\u571f\u5730\u3092\u596a\u3044\u307e\u3057\u305f\uff01");
                    updateTotals();
                    playStealEffect(land, player);
                    drawOwnerMarks(player);
                    if (!skipWait) {
                        waitFor(300);
                    }
                    // Region bits are untouched by the takeover, so this matches the region read
                    // before it.
                    if (ownsRegion(player, (landState[land] & 0xf0) >> 4)) {
                        showMessage(regionNames[mapIndex][region][0] + "\u5730\u65b9\u3092\u72ec\u5360\uff01");
                        if (!skipWait) {
                            waitFor(messageWait);
                        }
                    }
                    if (isBankrupt(victim)) {
                        showMessage(playerName(victim) + "\u306f\u571f\u5730\u7834\u7523\u3057\u307e\u3057\u305f\uff01");
                        if (!skipWait) {
                            waitFor(messageWait);
                        }
                        bankrupt[victim] = true;
                    }
                    // Only a loss by player 0 sets landStolen, which turns on the difficulty
                    // chances above for later takeovers.
                    if (victim == 0) {
                        showMessage("\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01");
                        String text = "\u5927\u5909\u3067\u3059\uff01 " + playerName(player)
                                + "\u304b\u3089\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01";
                        showAlert(crop != 36
                                ? "\u5927\u5909\u3067\u3059\uff01 " + playerName(player) + "\u304b\u3089" + cropNames[crop][0]
                                + "\u3092\u690d\u3048\u3066\u3042\u3063\u305f\u571f\u5730\u3092\u596a\u308f\u308c\u307e\u3057\u305f\uff01"
                                : text, 200);
                        // skipWait also suppresses the vibration.
                        if (!skipWait) {
                            vibrate(10000);
                        }
                        landStolen = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private String optionLabel() {
        // Bit 0 of options picks between the two labels.
        return (options & 1) != 0 ? "\u6709\u308a" : "\u7121\u3057";
    }

    // Looks up the event of a cell; events 7 and 9 only apply in months 12 and 7.
    private int cellEvent(int x, int y) {
        // The first matching row wins. The result is 0 when no row matches and -1 when event 7 or
        // 9 matches in the wrong month.
        int n = 0;
        while (true) {
            int[][] table = cellEvents;
            if (n >= table.length) {
                return 0;
            }
            int[] row = table[n];
            if (row[0] == x && row[1] == y) {
                if (row[2] == 7 && month() != 12) {
                    return -1;
                }
                if (cellEvents[n][2] == 9 && month() != 7) {
                    return -1;
                }
                return cellEvents[n][2];
            }
            n++;
        }
    }

    private int findEntry(int id) {
        return -1;
    }
}
