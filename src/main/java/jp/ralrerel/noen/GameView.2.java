package jp.ralrerel.noen;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private int tickCount;
    private int monopolyWait;
    private boolean skipWait;
    private int cursorIndex;
    private int menuIndex;
    private int pageIndex;
    private boolean menuOpen;
    private int scrollPos;
    private boolean dialogOpen;
    private int dialogTimer;
    private int selectIndex;
    private boolean soundEnabled;
    private int bgmIndex;
    private int scrollX;
    private int buyPhase;
    private Sprite backSprite;
    private int scrollY;
    private boolean autoPlay;
    private int effectTimer;
    private boolean paused;
    private int messageTimer;
    private int waitTimer;
    private long lastFrameTime;
    private int moveSteps;
    private int pathCount;
    private int selectedCrop;
    private boolean adVisible;
    private volatile boolean running;
    Sprite pieceSprite;
    private Painter painter;
    private Sprite screenSprite;
    private Noen activity;
    private int category;
    private int andOrigX;
    public int optionFlags;
    private boolean fastMode;
    private int andOrigY;
    private int logicalWidth;
    private boolean vibration;
    private int baseOffset;
    private int baseHeight;
    private int adjustX;
    private int andBaseIncH;
    private int adjustY;
    private int mapId;
    private int baseScale;
    private int zoomPercent;
    private int baseMargin;
    private boolean touchActive;
    private int andScreenX;
    private boolean boldText;
    private int andScreenY;
    private float displayWidth;
    private boolean keyLocked;
    private float displayHeight;
    private int currentPlayer;
    private float drawScale;
    Sprite iconSprite;
    private boolean verticalLayout;
    private boolean helpShown;
    private int activeTarget;
    private boolean loaded;
    Sprite tileSprite;
    private int animFrame;
    SoundPlayer soundPlayer;
    private boolean fixedButtonLayout;
    private boolean inputBlocked;
    private boolean largeButtonLayout;
    private int loopCount;
    private int varietyCount;
    private int varietyIndex;
    private int eventId;
    private int price;
    private int walkX;
    private int walkY;
    private int resultCode;
    private int mapIndex;
    private int textLines;
    private int specialCellX;
    private int viewMode;
    private boolean demoMode;
    private int playerCount;
    private boolean neighborFound;
    private String statusText;
    final String[][] itemNames;
    final String[][][] regionNames;
    final int[][][] landData;
    private int[] actionPoints;
    private int[] lastBoughtLand;
    private long[] money;
    private boolean[][] ownedItems;
    private int[] landInfo;
    private boolean[] playerHidden;
    private String[] messageLog;
    private String[] newsLines;
    private int[][] cropStock;
    final String[][] cropNames;
    private int[] pathDirections;
    private int[] playerDirection;
    private int[] playerX;
    private int[] playerY;
    private int[] playerRank;
    private int[] playerColors;
    private int[] itemCounts;
    private int[] varietyIds;
    final String[] menuLabels;
    final String[] seasonNames;
    final String[] weatherNames;
    final String[] eventNames;
    private String[] playerNames;
    private String[] farmNames;
    private String[] hintTexts;
    private String[] newsTexts;
    private String[] tipTexts;
    final int[][] mapCells;
    private int gameState;
    final int[][] comboTable;
    private int[] tileValues;
    private int[] fieldCrops;
    private int[] fieldGrowth;
    private String[] slotLabels;
    private int[] slotValues;
    private boolean saved;
    private boolean[] activeFlags;
    private int[] landLevels;
    private int[] cropPrices;
    private SurfaceHolder surfaceHolder;

    private void updateCategory(int index) {
        int value;
        // Remainders 0-1 give 0, 2-5 give 1 and 6-7 give 2. A negative tile value falls to default
        // and leaves category unchanged.
        switch (tileValues[index] % 8) {
            case 0:
            case 1:
                value = 0;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                value = 1;
                break;
            case 6:
            case 7:
                value = 2;
                break;
            default:
                return;
        }
        category = value;
    }

    // Walks moveSteps steps from the player's position, recording each direction in pathDirections.
    private boolean simulateMove(int player, boolean avoidBad) {
        // pathDirections is appended from the current pathCount, not from 0. A retry rewinds to
        // this saved count so only the failed walk is discarded.
        int savedCount = pathCount;
        int retries = 0;
        int retry;
        do {
            walkX = playerX[player];
            walkY = playerY[player];
            int branched = 0;
            for (int step = 0; step < moveSteps; step++) {
                int dir = nextDirection(walkX, walkY, -1);
                if (countBranches(walkX, walkY) > 1) {
                    // With avoidBad off, any branch point along the walk makes the method return
                    // false.
                    if (!avoidBad) {
                        return false;
                    }
                    branched = 1;
                }
                int[] dirs = pathDirections;
                int count = pathCount;
                dirs[count] = dir;
                pathCount = count + 1;
                int newY;
                // Direction 2 moves y-1, 3 moves y+1, 4 moves x-1 and 5 moves x+1. Any other value
                // is still recorded but leaves the position unchanged.
                if (dir != 2) {
                    if (dir != 3) {
                        int newX;
                        if (dir != 4) {
                            if (dir != 5) {
                                continue;
                            }
                            newX = walkX + 1;
                        } else {
                            newX = walkX - 1;
                        }
                        walkX = newX;
                        continue;
                    }
                    newY = walkY + 1;
                } else {
                    newY = walkY - 1;
                }
                walkY = newY;
            }
            // walkX and walkY stay at the final cell of the last walk.
            if (avoidBad && isBadCell(cellTypeAt(walkX, walkY))) {
                // A retry is tried only when the walk passed a branch point. retries runs from 0
                // to 4, so at most five walks are made before returning false.
                if (branched == 0 || retries > 3) {
                    return false;
                }
                pathCount = savedCount;
                retries++;
                retry = 1;
            } else {
                retry = 0;
            }
        } while (retry != 0);
        return true;
    }

    private int getActiveTarget() {
        // Returns -1 while activeFlags[0] is off.
        if (activeFlags[0]) {
            return activeTarget;
        }
        return -1;
    }

    // The arguments may arrive in either orientation; they are swapped below to match the layout.
    private void createSurface(int height, int width) {
        Log.i("MyTrace", "createSurface is called!");
        Log.i("MyTrace",
                "width = " + height + " height = " + width + " Noen.isAlwaysAd = " + Noen.isAlwaysAd + " Noen.isAdNoVisible = " + Noen.isAdNoVisible);
        baseOffset = 0;
        baseHeight = 128;
        andBaseIncH = 0;
        baseScale = 100;
        baseMargin = 60;
        String model = Build.MODEL;
        // On Kindle Fire the arguments are replaced by displayWidth and displayHeight.
        if (model.indexOf("Kindle Fire") >= 0) {
            height = (int) displayWidth;
            width = (int) displayHeight;
        }
        boolean vertical = this.verticalLayout;
        // Swaps so that width <= height in vertical layout and width >= height otherwise. For
        // example, (1080, 1920) in vertical layout becomes width 1080, height 1920.
        if ((!vertical || height <= width) && (vertical || height >= width)) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        int y;
        float scale;
        int x;
        int screenHeight;
        if (width < height) {
            // aspect is height over width in percent; 1080x2160 gives 200.
            int aspect = height * 100 / width;
            int adOffset;
            int adHeight;
            int shifted;
            int freeHeight;
            if (Noen.isAlwaysAd && (optionFlags & 0x10) == 0 && !Noen.isAdNoVisible) {
                int bannerHeight = Noen.adHeight;
                // Example on 1080x2160 with a 150 px banner: 21 + 150 = 171, plus (200 - 178) *
                // 2160 / 320 = 148, reserves 319 px at the top; adHeight is 165.
                adOffset = height / 100 + bannerHeight;
                adHeight = bannerHeight + bannerHeight / 10;
                if (aspect >= 178) {
                    adOffset += (aspect - 178) * height / 320;
                    shifted = 1;
                } else {
                    shifted = 0;
                }
                freeHeight = height - adOffset;
                y = adOffset;
            } else {
                shifted = 0;
                adHeight = 0;
                adOffset = 0;
                y = 0;
                freeHeight = height;
            }
            // The portrait logical screen is 240x368. A 1080 px width needs 1656 px of height at
            // scale 4.5.
            int neededHeight = width * 368 / 240;
            if (neededHeight <= freeHeight) {
                scale = width / 240.0F;
                int noAd = (optionFlags & 0x10) == 0 && !Noen.isAdNoVisible ? 0 : 1;
                // Only when no banner is shown and the free area is at least 1.68 times as tall as
                // wide is the picture centred vertically, splitting the slack evenly.
                if (freeHeight * 100 / width >= 168 && noAd != 0) {
                    adOffset = (freeHeight - neededHeight) / 2;
                    freeHeight -= adOffset;
                    y += adOffset;
                    shifted = 1;
                }
                x = 0;
            } else {
                // Otherwise the width shrinks to keep 240:368 and the picture is centred
                // horizontally.
                int fitWidth = freeHeight * 240 / 368;
                x = (width - fitWidth) / 2;
                scale = fitWidth / 240.0F;
            }
            screenHeight = freeHeight + adOffset;
            int validHeight = height - adHeight;
            int buttonHeight;
            if (fixedButtonLayout) {
                baseOffset = 86;
                buttonHeight = 42;
                baseHeight = buttonHeight;
            } else if (!largeButtonLayout) {
                // Tall screens enlarge the button area: inc = (ratio - 162) * 2, capped at 18. A
                // ratio of 170 gives inc 16 and baseHeight 128 + 18 = 146.
                int ratio = validHeight * 100 / width;
                if (ratio >= 162) {
                    int inc = (ratio - 162) * 2;
                    if (inc >= 18) {
                        inc = 18;
                    }
                    andBaseIncH = inc;
                    baseHeight += inc + 2;
                    if (shifted != 0) {
                        inc += 2;
                        // When the picture was pushed down, it is pulled up by half the added
                        // height in screen pixels, never above 0.
                        int newY = (int) (y - inc * scale / 2.0F);
                        y = newY <= 0 ? 0 : newY;
                    }
                    Log.i("MyTrace", "btnofsr = " + ratio + " andBaseIncH = " + andBaseIncH);
                }
            } else {
                buttonHeight = 64;
                baseOffset = 64;
                baseHeight = buttonHeight;
            }
            Log.i("MyTrace",
                    "heightorg = " + height + " adheight = " + adHeight + " validheight = " + validHeight + " validheight * 100 / width = "
                    + validHeight * 100 / width);
            andScreenX = 0;
            andScreenY = baseOffset;
            logicalWidth = 240;
        } else {
            if (model.indexOf("Kindle Fire") >= 0) {
                height -= 20;
            }
            // The landscape logical screen is 400x240. A 1920x1080 screen needs 1800 px of width,
            // leaving 60 px on each side at scale 4.5.
            int neededWidth = height * 400 / 240;
            if (neededWidth <= width) {
                x = (width - neededWidth) / 2;
                scale = height / 240.0F;
                y = 0;
            } else {
                int fitHeight = width * 240 / 400;
                y = (height - fitHeight) / 2;
                scale = fitHeight / 240.0F;
                x = 0;
            }
            andScreenX = 100;
            andScreenY = 0;
            logicalWidth = 400;
            screenHeight = height;
        }
        Log.i("MyTrace", "Noen.adWidth = " + Noen.adWidth + " Noen.adHeight = " + Noen.adHeight);
        Log.i("MyTrace", "x = " + x + " y = " + y + " width = " + width + " height = " + screenHeight);
        boolean verticalNow = this.verticalLayout;
        // adjustX applies only in landscape and adjustY only in vertical layout.
        andOrigX = x + (!verticalNow ? adjustX : 0);
        andOrigY = y + (verticalNow ? adjustY : 0);
        int zoom = zoomPercent;
        // zoomPercent enlarges the scale and display size (zoom 20 gives x1.2), while the screen
        // sprite keeps the unzoomed size.
        drawScale = scale * (zoom + 100L) / 100.0F;
        displayWidth = width * (zoom + 100L) / 100L;
        displayHeight = screenHeight * (zoom + 100L) / 100L;
        // The old sprite and painters are dropped before the new bitmap is allocated, so the
        // previous one is not referenced from here during allocation.
        screenSprite = null;
        painter = null;
        renderer = null;
        (screenSprite = Sprite.create(width, screenHeight)).bitmap.eraseColor(-16777216);
        Painter newPainter = new Painter(screenSprite, surfaceHolder, activity);
        renderer = newPainter;
        painter = newPainter;
        newPainter.setLayout(andOrigX, andOrigY, andScreenX, andScreenY, drawScale);
        Log.i("MyTrace", "andOrigX = " + andOrigX + " andOrigY = " + andOrigY + " andScreenX = " + andScreenX + " andScreenY = " + andScreenY);
        // running is set last, after the painter and layout are in place.
        running = true;
    }

    // White box with a black outline.
    private void drawBox(int x, int y, int w, int h) {
        fillRect(x, y, w, h, Color.rgb(255, 255, 255));
        drawRect(x, y, w, h, Color.rgb(0, 0, 0));
    }

    private void drawCenteredLine(String text, int y) {
        drawCenteredString(text, y, textWidth(text));
    }

    private void drawTextBold(String text, int x, int y, int color) {
        drawText(text, x, y, color);
        // Bold is drawn as a second pass 1 px to the right.
        if (boldText) {
            drawText(text, x + 1, y, color);
        }
    }

    private void drawFarmHelp() {
        drawFrame(0, 0, 240, 240);
        drawTitle("\u8fb2\u5712\u3067\u306e\u4f5c\u696d", 12);
        drawMultiline("\u8fb2\u5712\u3067\u306f\u3001\u571f\u5730\u3068\u7a2e\u3092\u8cb7\u3063\u3066\u3001\u7a2e\u3092\u8494\u304d\n\u8fb2\u4f5c\u7269\u3092\u80b2\u3066\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002\n\n\u3055\u3089\u306b\u8fb2\u5712\u3067\u306f\u3001\u624b\u5165\u308c\u3092\u3057\u3066\u624b\u5165\u308c\u5ea6\n\u3092\u4e0a\u3052\u308b\u3053\u3068\u306b\u3088\u308a\u3001\u53ce\u7a6b\u304c\u5897\u3048\u307e\u3059\u3002\n\n\u8fb2\u5712\u306e\u30bf\u30fc\u30f3\u958b\u59cb\u6642\u306b\u306f\u3001\u6765\u5ba2\u304c\u3042\u308a\n\u53ce\u5165\u3092\u5f97\u308b\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n\u6765\u5ba2\u6570\u306f\u77e5\u540d\u5ea6\u304c\u5927\u304d\u304f\u5f71\u97ff\u3057\u307e\u3059\u3002\n\u5ba3\u4f1d\u3092\u884c\u3046\u3053\u3068\u306b\u3088\u308a\u3001\u77e5\u540d\u5ea6\u306e\u5411\u4e0a\u304c\n\u53ef\u80fd\u3067\u3059\u3002\n",
                12, 35);
        drawPageFooter();
    }

    private void drawVarietyBook() {
        drawWindow(10, 50, 220, 150);
        // The last argument is true only when there is more than one variety to page through.
        drawTitleBar("\u65b0\u7a2e\u56f3\u9451", 60, varietyCount > 1);
        // With no varieties, a message naming selectedCrop is shown instead.
        if (varietyCount <= 0) {
            drawCenteredShadow(cropNames[selectedCrop][0]
                    + "\u304b\u3089\u4f5c\u6210\u53ef\u80fd\u306a\n\u5224\u660e\u6e08\u307f\u306e\u65b0\u7a2e\u60c5\u5831\u306f\n\u3042\u308a\u307e\u305b\u3093",
                    100, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            return;
        }
        drawCenteredShadow(cropNames[varietyIds[varietyIndex]][0], 80, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        drawCropIcon(varietyIds[varietyIndex], 25, 110);
        drawShadowText(wrapText(varietyDescription(varietyIds[varietyIndex]), 160), 65, 110, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    // Draws the board map with a colour per cell type and the distance from the first player.
    private void drawBoardMap(String message, boolean highlight) {
        loadMap(mapIndex);
        drawFrame(0, 0, 240, 240);
        drawMapBackground(mapIndex);
        if (message != null) {
            drawMessage(message);
        } else {
            drawLegend("\u795e\u69d8", Color.rgb(255, 255, 255), 12, 24);
            drawLegend("\u672d\u675f\u5927", Color.rgb(255, 255, 0), 56, 24);
            drawLegend("\u672d\u675f\u5c0f", Color.rgb(255, 128, 0), 112, 24);
            drawLegend("\u30cf\u30c6\u30ca", Color.rgb(170, 170, 255), 168, 24);
            drawLegend("UP", Color.rgb(0, 0, 255), 12, 224);
            drawLegend("DOWN", Color.rgb(255, 0, 0), 44, 224);
            drawLegend("\u60aa\u9b54", Color.rgb(48, 0, 112), 88, 224);
            drawLegend("\u3082\u3050\u3089", Color.rgb(0, 0, 0), 132, 224);
        }
        // -1 marks a cell not reached by computeDistances.
        int[] distances = new int[this.mapCells.length];
        for (int index = 0; index < this.mapCells.length; index++) {
            distances[index] = -1;
        }
        computeDistances(distances, playerX[0], playerY[0], 0);
        int index = 0;
        int markerX = 0;
        int markerY = 0;
        while (true) {
            int[][] cells = this.mapCells;
            if (index >= cells.length) {
                break;
            }
            int[] cell = cells[index];
            int type = cellTypeAt(cell[0], cell[1]);
            int[] cell2 = this.mapCells[index];
            int cellX = cell2[0];
            // Cells are 13 px squares laid out from (14, 48).
            int left = cellX * 13 + 14;
            int rowY = cell2[1] * 13;
            int top = rowY + 48;
            int fillColor;
            int textColor;
            switch (type) {
                case 2:
                    textColor = Color.rgb(0, 0, 0);
                    fillColor = Color.rgb(255, 128, 0);
                    break;
                case 3:
                    textColor = Color.rgb(0, 0, 0);
                    fillColor = Color.rgb(255, 255, 0);
                    break;
                case 4:
                    textColor = Color.rgb(255, 255, 255);
                    fillColor = Color.rgb(48, 0, 112);
                    break;
                case 5:
                    textColor = Color.rgb(0, 0, 0);
                    fillColor = Color.rgb(255, 255, 255);
                    break;
                case 6:
                    textColor = Color.rgb(0, 0, 0);
                    fillColor = Color.rgb(170, 170, 255);
                    break;
                case 7:
                    textColor = Color.rgb(255, 255, 255);
                    fillColor = Color.rgb(0, 0, 0);
                    break;
                case 8:
                    textColor = Color.rgb(255, 255, 255);
                    fillColor = Color.rgb(0, 0, 255);
                    break;
                case 9:
                    textColor = Color.rgb(255, 255, 255);
                    fillColor = Color.rgb(255, 0, 0);
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    // specialCellX keeps the column of the last such cell in mapCells order.
                    specialCellX = cellX;
                    textColor = Color.rgb(0, 0, 0);
                    if (highlight) {
                        fillColor = Color.rgb(255, 0, 255);
                        break;
                    }
                    fillColor = Color.rgb(153, 102, 51);
                    break;
                default:
                    {
                        textColor = Color.rgb(255, 255, 255);
                        Color.rgb(0, 0, 0);
                        fillColor = Color.rgb(153, 102, 51);
                        break;
                    }
            }
            fillRect(left, top, 13, 13, fillColor);
            drawRect(left, top, 13, 13, Color.rgb(0, 0, 0));
            // Distance 0, the player's own cell, and unreached cells show no number. Two-digit
            // values start 1 px in instead of 4.
            if (distances[index] > 0) {
                drawText("" + distances[index], left + (distances[index] >= 10 ? 1 : 4), rowY + 49, textColor);
            }
            int startX = playerX[0];
            int[] cell3 = this.mapCells[index];
            if (startX == cell3[0] && playerY[0] == cell3[1]) {
                markerX = left;
                markerY = top;
            }
            index++;
        }
        // If player 0 stands on no listed cell, the marker is drawn at (0, -6); the -6 lifts the
        // piece above the cell top.
        drawPlayerMarker(markerX, markerY - 6, 0, playerDirection[0]);
    }

    private void drawPlayerPiece(int x, int y, int player, int frame) {
        if (playerHidden[player]) {
            return;
        }
        int relX = x - scrollX;
        int relY = y - scrollY;
        // each player's piece sits at its own offset within the cell
        int offsetX = 2;
        int offsetY = 1;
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
        // Sheet column is the player and row is the frame, each 16x24. Offsets are player 0 (2,1),
        // 1 (5,12), 2 (18,1), 3 (18,12), others (0,0).
        painter.drawImage(pieceSprite, toScreenX(relX) + offsetX, toScreenY(relY) + offsetY, player * 16, frame * 24, 16, 24);
    }

    // Lets a player buy a piece of land; landInfo holds the owner in the low nibble and the region in the high nibble.
    private void tryBuyLand(int player, int minScore, boolean reverse, boolean adjacentOnly) {
        // Buying costs 15 action points with owned item 8, otherwise 20; the same amount is
        // deducted on purchase.
        if (actionPoints[player] < (ownedItems[player][8] ? 15 : 20)) {
            return;
        }
        if (buyPhase >= 2) {
            return;
        }
        // reverse scans from plot 55 down to 0. This changes which plot is tried first and which
        // neighbours have already set neighborFound by then.
        for (int n = 0; n < 56; n++) {
            int land;
            if (reverse) {
                land = 55 - n;
            } else {
                land = n;
            }
            int info = landInfo[land];
            int region = (info & 0xf0) >> 4;
            // Owner value 5 in the low nibble marks a plot with no owner.
            if ((info & 0xf) == 5 && isLandForSale(land)) {
                int column = land % 8;
                int left;
                int hasLeft;
                // The column test keeps a plot at one row edge from counting the plot at the other
                // end of the neighbouring row.
                if (column > 0 && ((left = landInfo[land - 1]) & 0xf0) >> 4 == region && (left & 0xf) == player) {
                    hasLeft = 1;
                } else {
                    hasLeft = 0;
                }
                int right;
                int hasRight;
                if (column < 7 && ((right = landInfo[land + 1]) & 0xf0) >> 4 == region && (right & 0xf) == player) {
                    hasRight = 1;
                } else {
                    hasRight = 0;
                }
                int adjacentH = hasRight | hasLeft;
                int up;
                int hasUp;
                // Plots form 8 columns by 7 rows (56). Plots below 8 have no upper neighbour and
                // plots from 48 up have no lower one.
                if (land >= 8 && ((up = landInfo[land - 8]) & 0xf0) >> 4 == region && (up & 0xf) == player) {
                    hasUp = 1;
                } else {
                    hasUp = 0;
                }
                int adjacentHU = adjacentH | hasUp;
                int down;
                int hasDown;
                if (land < 48 && ((down = landInfo[land + 8]) & 0xf0) >> 4 == region && (down & 0xf) == player) {
                    hasDown = 1;
                } else {
                    hasDown = 0;
                }
                int adjacent = adjacentHU | hasDown;
                if (adjacent != 0) {
                    // neighborFound is a field this method never clears, so once set it carries
                    // over to later plots in the scan and to later calls.
                    neighborFound = true;
                }
                if (landScore(land, player) >= minScore) {
                    long[] cash = this.money;
                    long funds = cash[player];
                    int[] landEntry = landData[mapId][land];
                    // Funds must exceed 120% of the price plus 1,000,000, but only the price
                    // itself is deducted. For example, a 500,000 plot needs more than 1,600,000 on
                    // hand. With adjacentOnly off, once neighborFound is set only player 2 may
                    // still buy a non-adjacent plot.
                    if (funds > landEntry[1] * 120L / 100L + 1000000L && (adjacentOnly ? adjacent != 0 : !neighborFound || player == 2)) {
                        int[] lands = landInfo;
                        // Only the owner nibble is replaced; the region in the high nibble is
                        // kept.
                        lands[land] = lands[land] & ~0xf | player;
                        cash[player] = funds - landEntry[1];
                        actionPoints[player] -= ownedItems[player][8] ? 15 : 20;
                        showLandEffect(land);
                        lastBoughtLand[player] = land;
                        showMessage("\u571f\u5730\u3092\u8cfc\u5165\u3057\u307e\u3057\u305f\uff01");
                        refreshStatus();
                        recordPurchase(land, player);
                        updateAssets(player);
                        if (!skipWait) {
                            delay(300);
                        }
                        if (ownsWholeRegion(player, (landInfo[land] & 0xf0) >> 4)) {
                            showMessage(regionNames[mapId][region][0] + "\u5730\u65b9\u3092\u72ec\u5360\uff01");
                            if (!skipWait) {
                                delay(monopolyWait);
                                return;
                            }
                        }
                        // At most one plot is bought per call.
                        return;
                    }
                }
            }
        }
    }

    private void quitGame() {
        showAd(false);
        showBanner(false);
        painter.beginFrame();
        fillRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
        drawCenteredText("\u7d42\u4e86\u51e6\u7406\u4e2d...", 110, Color.rgb(255, 255, 255));
        painter.endFrame();
        try {
            // The short pause lets the closing frame show before shutdown.
            Thread.sleep(100L);
        } catch (Exception e) {}
        shutdown();
        gameState = -4;
        releaseResources();
        setMode(1);
    }

    private String slotRewardText(int reward) {
        String text;
        switch (reward) {
            case 5:
                text = "\u304a\u91d1\u3092\u3082\u3089\u3046";
                break;
            case 7:
                text = "\u91ce\u83dc\u306e\u7a2e\u3092\u3082\u3089\u3046";
                break;
            case 8:
                text = "\u679c\u7269\u306e\u7a2e\u3092\u3082\u3089\u3046";
                break;
            case 9:
                text = "\u6700\u5927\u4f53\u529b\u3092\u5897\u3084\u3057\u3066\u3082\u3089\u3046";
                break;
            case 10:
                text = "\u8fb2\u5712\u306e\u5ba3\u4f1d\u3092\u4f9d\u983c";
                break;
            case 11:
                text = "\u30a2\u30a4\u30c6\u30e0\u5024\u4e0b\u3052\u3092\u304a\u9858\u3044";
                break;
            case 12:
                text = "\u3082\u3046\u4e00\u5ea6\u30b9\u30ed\u30c3\u30c8\u3059\u308b";
                break;
            case 13:
                text = "\u30b9\u30ed\u30c3\u30c8\u306e\u30e2\u30fc\u30c9\u3092\u5909\u66f4";
                break;
            // Unknown reward codes give an empty string.
            default:
                text = "";
                break;
        }
        return text;
    }

    // Looks up the combination of a field and its right neighbour in comboTable; 32 means no combination.
    private int findCombo(int index, int[] outScore) {
        outScore[0] = 0;
        // A field in the rightmost column has no right neighbour.
        if (index % 8 == 7) {
            return 32;
        }
        int[] crops = fieldCrops;
        int crop = crops[index];
        int kind = (crop & 0xff00) >> 8;
        int next = index + 1;
        int nextCrop = crops[next];
        int nextKind = (0xff00 & nextCrop) >> 8;
        int owner = crop & 0xf;
        // Kind 32 on either field, owner 5, or differing owners rule out a combination.
        if (kind != 32 && nextKind != 32 && owner != 5 && owner == (nextCrop & 0xf)) {
            int[] growth = fieldGrowth;
            int growthA = growth[index];
            if (growthA >= 3) {
                int growthB = growth[next];
                if (growthB >= 3) {
                    // outScore is the product of both growth values (3 and 4 give 12). It is set
                    // even when the table has no matching row.
                    outScore[0] = growthA * growthB;
                    int n = 0;
                    while (true) {
                        int[][] table = comboTable;
                        if (n >= table.length) {
                            return 32;
                        }
                        int[] entry = table[n];
                        int first = entry[0];
                        // A pair matches in either order, and the first matching row wins.
                        if (kind == first && nextKind == entry[1] || nextKind == first && kind == entry[1]) {
                            return entry[2];
                        }
                        n++;
                    }
                }
            }
        }
        return 32;
    }
}
