package jp.ralrerel.noen;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {
    static Context appContext;
    private Sprite activeSprite;
    private boolean bonusReached;
    private Sprite andLeftImage;
    private int alertDelay;
    private boolean fastMode;
    private Sprite andRightImage;
    private Sprite andLabel2Image;
    private int dateKey;
    private Sprite andLabel3Image;
    private int buildCounter;
    private Sprite andLabel4Image;
    private int cityCounter;
    private int backgroundColor;
    private Sprite andEnterImage;
    private int zoomLevel2;
    private long startTime3;
    private int dayCount2;
    private int difficulty;
    private boolean initialized;
    private int waitFrames;
    private Sprite andYUpImage;
    private int coinCount3;
    private Sprite andYDownImage;
    private Sprite andYLeftImage;
    private boolean busy;
    private Sprite andYRightImage;
    private Sprite andYLabel2Image;
    private boolean dialogOpen;
    private volatile boolean running;
    private Sprite andYEnterImage;
    private Painter painter;
    private Sprite andMGamesImage;
    private Sprite andYMiniImage;
    private int paused5;
    private int menuIndex;
    private boolean autoSaveDisabled;
    private int menuItem2;
    private Noen activity;
    public int zoomLevel;
    private float scale;
    Sprite iconSprite2;
    private int exp;
    private int bottomMargin;
    private boolean disasterOn;
    private boolean bridgeBuilt;
    private int baseIndex;
    private int levelIndex;
    private int alertDelay2;
    private int levelIndex2;
    private boolean flipped;
    private String[] menuLabels5;
    private int harvestBonus;
    private int difficulty2;
    private int lastTouchY;
    public int cellWidth;
    private int fieldWidth;
    Sprite houseSprite;
    private boolean battleMode;
    private int fieldHeight;
    Sprite frameSprite;
    private int barWidth2;
    Sprite bgImage2;
    private boolean autoMode3;
    private int dialogY;
    private int cursorX7;
    private boolean alive;
    Sprite titleSprite;
    private int animFrame;
    private boolean flagI;
    boolean paused3;
    private int delayFrames;
    private boolean autoPlay3;
    private int dragX;
    private int mode;
    private String[] labelTexts;
    private boolean actionTaken;
    private int dragY;
    private int borderColor;
    private boolean actionButton;
    private int answerC;
    private int prevY;
    private int cursorIndex3;
    private int cellHeight3;
    private int cellWidth3;
    private boolean loaded;
    private boolean compact;
    private byte mode2;
    private int delayLong;
    private boolean visible;
    private int cellX3;
    private int cellY4;
    private int cellColumns;
    private int counterA;
    private boolean gameOver;
    private int cursorY9;
    private boolean paused;
    private int boardOffsetX;
    private int answerIndex;
    private int buttonIndex;
    private int boardX;
    private int cropsPlanted;
    private int netStatus;
    private int difficulty3;
    private Sprite cursorUnit;
    private int[][] cellLayout;
    final String[][] cropNames;
    final int[][] cropInfo;
    private int[] levelPrices;
    private int[][] cropCounts;
    private int[] actionPoints;
    private int[] cropSlots;
    private long[] balance;
    private int[] cellData;
    private int[] cellLayer;
    private int[] cellAge3;
    private int[] cellAge2;
    private int[] bonusTable;
    private int[] cellCount2;
    private boolean[] ownedFlags;
    final String[] stageNames;
    private String[] buttonLabels3;
    private String[] labels;
    private final String[] menuLabels6;
    private int[][] cellGrid;
    private int[][] cellGrid2;
    final String[][] cropInfo2;
    final int[][] marketPrices;
    final int[] bonusLevels;
    private int[] actionTypes;
    private int[][] cropCounts2;
    private int[] staminaLeft;
    private int[] cellFlags2;
    private int[] colorIndex2;
    private int[] cellFlags3;
    private int[] cellLevel;
    private int[] tileAges;
    private int[] tileStages;
    private int[] cellIndices;
    private int[] buttonStates;
    private boolean[] unlockedFlags;
    private boolean[] achieved;
    final String[] cropNames2;
    final String[] cropDescs;
    final String[] hintTexts3;
    final String[] tipTexts;
    final String[] messageTexts;
    final String[] eventTexts;
    final String[][] cropDetails;
    private String[] choiceTexts;
    private String[] accessoryNames;
    private String[] itemNames2;
    private String[] buttonLabels5;
    private String[] menuTexts;
    private String[] statusTexts;
    private String[] titleTexts;
    private String[] helpLines;
    private int screenState3;
    final String[][] helpTexts;
    Sprite[] itemSprites;
    private int[] cropStageA;
    private int[][] heldSeeds;
    private int[] cellFlags;
    private int[] tileCounts;
    private int[] cellAge;
    private int[] bonusCounts;
    private int[] costArr;
    private boolean[] unlockedFlags2;
    private boolean[] boughtFlags;
    private int bonusPoints;
    private Thread gameThread;
    private boolean[] clickFlags;
    private int[] boxW;
    private int[] boxH;
    private int[] keyCodesE;
    private int[] cellFlags4;
    private int[] bufferA;

    private void drawSeedPrompt() {
        drawGradientPanel(3, 3, 234, 234);
        showMessage("種を蒔く" + (cityCounter + 1), 12);
        drawLevelList(0, 31, cityCounter, false);
        // Pointer rows are 14 px apart, starting at 37. A buildCounter of 2 puts it at 65.
        drawPointerAlt(14, buildCounter * 14 + 37, Color.rgb(255, 255, 0), 1);
        // The hint line appears only once achieved is set for dateKey.
        if (achieved[dateKey]) {
            drawHintIcon(dateKey, 22, 176);
            drawItemText(wrapText(getUnitName(dateKey), 168), 56, 178, Color.rgb(255, 255, 255),
                    Color.rgb(0, 0, 0));
        }
    }

    private void drawFarmIntro() {
        drawImage(0, 0, 240, 240);
        drawHeading("成金農園の開始", 12);
        drawCenteredText4("15年経った時点での総資産が記録とし\nて残ります。ただし、15年経過後もゲ\nームを続けることは可能です。\n\nCPUの全滅前は、すごろくもあります。\n農園作りに有利になるようにすごろく\nを活用してください。\n\n総資産以外に、特定の条件を満たすま\nでの期間も成績として記録されます。\nただし、その条件は満たさずゲームを\n進めても問題ありません。\n(条件は、農園メニューで確認可能)\n", 35);
        drawDecideButtons2();
    }

    private void drawSeedList() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        resetBackground();
        drawFrame2(5, 5, 230, 230);
        drawSeedIcon(answerIndex, 22);
        drawTitleBar("保持している種" + (counterA + 1), 95);
        // Each page shows 8 seeds; with counterA at 1 it covers seeds 8-15.
        int j = counterA * 8;
        for (int i = 0; i < 8; i++) {
            int y = 115 + i * 14;
            String a;
            String d;
            // Seeds that are neither held nor bought are shown as dashes.
            if (heldSeeds[answerIndex][j] > 0 || boughtFlags[j]) {
                a = helpTexts[j][0];
                d = heldSeeds[answerIndex][j] + "個";
            } else {
                a = "---";
                d = "---";
            }
            drawItemText(a, 40, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawRightText(d, 200, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            j++;
        }
    }

    /**
     * drawSeedText takes b. The painter colour is set to f only afterwards, so that f applies to
     * the caption.
     */
    private void drawLabel(String a, int y, int k, int f, int b) {
        drawSeedText(a, y, k, b);
        painter.setColor(f);
        drawSeedCaption(a, y, k);
    }

    private void plantCrop(int areaIndex) {
        // Planting costs 3 action points. With fewer, the call does nothing.
        if (this.actionPoints[areaIndex] < 3) {
            return;
        }
        int seedType0 = this.returnNoIndex(areaIndex);

        for (int position = 0; position < 56; position++) {
            // bits 0-3 hold the owning area, bits 8-15 the planted seed (36: none)
            int cellData = this.cellData[position];
            int data;
            if ((cellData & 0xf) != areaIndex ||
                (cellData & 0xf) != areaIndex ||
                   (cellData & 0xff00) >> 8 != 36) {
                continue;
            }

            int[] usableSeeds = new int[36];
            int found = 0;
            for (int i = 0; i < 36; i++) {
                if (this.cropCounts[areaIndex][i] > 0 &&
                        this.canPlant(position, i)) {
                    usableSeeds[found] = i;
                    found++;
                }
            }
            // Returns instead of continuing, so later empty cells of the area are not tried once
            // one cell has no plantable seed.
            if (found == 0) {
                return;
            }

            // this first draw is discarded but still advances the random sequence
            int areaType =
					usableSeeds[
							this.randomBelow2(
									found)];
            int count = 0;
            int seedType;
            do {
                seedType =
						usableSeeds[this.randomBelow2(found)];
                cellData = this.cellData[position];
                // A draw is rejected when the cell's 0x2000000 bit meets bit 0x10 of
                // cropInfo[seed][1], or the cell's 0x1000000 bit meets bit 0x20.
                data = (0x2000000 & cellData) != 0 &&
                        (cropInfo[seedType][1] & 0x10) != 0 ||
                        (cellData & 0x1000000) != 0 &&
                        (cropInfo[seedType][1] & 0x20) != 0 ? 1 : 0;
                // A seed with a positive cellCount2 entry is also redrawn.
                if (this.cellCount2[seedType] > 0) {
                    data = 1;
                }
                // With only one candidate there is nothing to redraw, so that seed is taken even
                // when the checks below reject it.
                if (found == 1) {
                    data = 0;
                }
                count++;
                // Caps the search at 51 draws, so a cell whose candidates keep being rejected
                // still gets a seed and the loop always ends.
                if (count > 50) {
                    data = 0;
                }
            }
            while (data != 0);

            // A fixed seed from returnNoIndex overrides the random pick. If the area holds none of
            // it, nothing is planted and no points are spent, although the draws above have
            // already advanced the random sequence.
            if (seedType0 != -1) {
                if (this.cropCounts[areaIndex][seedType0] == 0) {
                    return;
                }
            }
            else {
                seedType0 = seedType;
            }
            this.markSlotUsed(position);
            this.cropSlots[areaIndex] = position;
            this.cropCounts[areaIndex][seedType0]--;
            this.actionPoints[areaIndex] -= 3;

            this.cellAge2[position] = 1;
            this.cellAge3[position] = 1;
            this.cellLayer[position] += 10;
            // Replaces only bits 8-15 and keeps the area and flag bits. For example, 0x1002403
            // (area 3, empty) planted with seed 5 becomes 0x1000503.
            this.cellData[position] =
					(this.cellData[position] &
							~0xff00) |
							(seedType0 << 8);

            showSeedMessage(
                    cropNames[seedType0][0] +
							"の種を蒔きました！");
            drawMenuPanel();

            markCell(position, areaIndex);
            drawStatusBar2(areaIndex);
            // The pause after planting is skipped in fast mode.
            if (!fastMode) {
                applyReleaseDelay(alertDelay);
            }
            // Plants at most one cell per call: the lowest-numbered empty cell of the area.
            break;
        }
    }

    /**
     * Only entries 1-3 are checked and index 0 is never counted, so the result is 0-3.
     */
    private int countLockedSlots() {
        int count = 0;
        for (int i = 1; i < 4; i++) {
            if (!this.unlockedFlags[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the area's cells whose seed field holds 40, the value plantTree treats as empty.
     */
    private int countMatureCrops(int areaIndex) {
        int count = 0;
        for (int slot = 0; slot < 72; slot++) {
            int cellData = this.cellFlags3[slot];
            if ((cellData & 0xf) == areaIndex && (cellData & 0xff00) >> 8 == 40)
                count++;
        }
        return count;
    }

    /**
     * Integer mean of tileAges over the area's cells, or -1 when the area owns none. Ages 3, 4 and
     * 4 give 3.
     */
    private int averageCropValue(int areaIndex) {
        int total = 0;
        int count = 0;
        for (int slot = 0; slot < 72; slot++) {
            if ((cellFlags3[slot] & 0xf) == areaIndex) {
                total += tileAges[slot];
                count++;
            }
        }
        if (count == 0)
            return -1;
        return total / count;
    }

    /**
     * Slots sit 35 px apart starting at 15, so slot 3 is at 120.
     */
    private int slotX(int i)
    {
        return i * 35 + 15;
    }

    private boolean isEmptyCell2(int i)
    {
        return (i == -1) || (i == 4) || (i == 9);
    }

    /**
     * Caps each of the 4 areas' 36 seed stocks at 999. Values below zero are left as they are.
     */
    private void clampSeedCounts() {
        for (int i = 0; i < 4; i++) {
            for (int slot = 0; slot < 36; slot++) {
                this.cropCounts[i][slot] =
                        Math.min(999, this.cropCounts[i][slot]);
            }
        }
    }

    private boolean handleTouch2(int x, int y, boolean down) {
        // Only presses are handled; releases are reported as unconsumed.
        if (!down)
            return false;
        // The layout is refreshed first so that cellWidth3 and cellHeight3 are current before the
        // divisions.
        initLayout2();
        switch (this.screenState3) {
            case 116:
                if (this.clickFlags[0]) {
                    // Drag is the old cell minus the new one. With cellWidth3 20, cellX3 3 and x
                    // 100, the new cell is 5 and dragX is -2.
                    this.dragX = (cellX3 - (x / cellWidth3));
                    this.dragY = (cellY4 - (y / cellHeight3));
                    this.cellX3 = (x / cellWidth3);
                    this.cellY4 = (y / cellHeight3);
                }
                // These states report the touch as consumed even when clickFlags[0] is off.
                return true;
            // When the game is not over, or the touch misses, control falls through into the 118
            // drag handling.
            case 123:
                if (this.gameOver) {
                    if ((this.clickFlags[0]) &&
                            (hitCell(x, y))) {
                        computeOffsets();
                        this.actionTaken = true;
                        return true;
                    }
                }
            case 118:
                if (this.clickFlags[0]) {
                    this.dragX = (cellX3 - (x / cellWidth3));
                    this.dragY = (cellY4 - (y / cellHeight3));
                    this.cellX3 = (x / cellWidth3);
                    this.cellY4 = (y / cellHeight3);
                }
                return true;
        }

        // Any other screen state leaves the touch unconsumed.
        return false;
    }

		private void onIdle() {
    }

		private void drawDialog(String label, int x, int y, boolean forceClearGroup) {
        // y is the wrap width and x the text top. The panel is centred with 8 px margins: width
        // 160 wrapping to 2 lines gives left 32, width 176 and height 60.
        drawChoiceDialog((240 - y) / 2 - 8, x - 8, y + 16,
                (countChar(wrapText(label, y), '\n') + 1) * 14 + 32, forceClearGroup);
        drawCenteredText5(wrapText(label, y), x, Color.rgb(255, 255, 255), Color.rgb(
                0, 0, 0));
    }

    /**
     * Passes message to markCell as a cell position with area 0.
     */
    private void showPlantMessage(int message) {
        markCell(message, 0);
    }

		private void drawEndingScreen() {
        drawTileAt(0, 0, 240, 240);
        String donation;
        // With difficulty2 at 2, the ending text differs and the record is shown in months from
        // mode.
        if (this.difficulty2 == 2) {
            donation = "お疲れさまです。見事に敵が全滅\nしました。ゲーム終了となりす。\n";
        } else {
            donation = "お疲れさまです。以上で全期間が\n経過したので、ゲーム終了となり\nます。";
        }
        drawCenteredText3(donation, 16);
        drawCoins(0, 20, 60);
        painter.drawSprite(this.frameSprite, 84, 70);
        drawColorLabel("疲れたけど\n楽しかったなぁ〜", 100, 74, Color.rgb(0, 0,
                0));
        if (this.bonusReached) {
            drawCenteredText5("記録更新!", 126, Color.rgb(255, 255, 0), Color.rgb( 0, 0, 0));
        }

        // Otherwise, the record is money from startTime3, followed by a breakdown.
        if (this.difficulty2 == 2) {
            drawCenteredText3(
                    "今回の記録：" + this.mode + "ヶ月", 144);
        } else {
            drawCenteredText3(
                    "今回の記録：" + formatMoney(this.startTime3), 144);
            drawCenteredTextC("内訳詳細", 160);
        }

        String status;
        status = "資金：" + formatMoney(this.balance[0]) + "\n";
        status += "農価：" + formatMoney(sumLandValue(0)) + "\n";
        status += "種価：" + formatMoney(scoreOf(0)) + "\n";
        drawCenteredText3(status, 178);
        drawDecideButtons();
    }

    private void drawCropAt(int slot) {
        // Slots run 8 per row. Slot 19 is row 2, column 3 minus baseIndex.
        int y = slot / 8;
        int x = slot % 8 - baseIndex;
        // Cells whose low nibble is 5, and cells with an age of 0 or less, draw nothing.
        if ((cellFlags[slot] & 15) == 5)
            return;
        if (cellAge[slot] <= 0)
            return;

        Sprite crop = getCellSprite(slot);
        // Counts 0-1 draw one sprite, 2-3 draw two, and 4-5 draw three or four. Any other value
        // draws nothing.
        switch (tileCounts[slot]) {
                case 0:
                case 1:
                    painter.drawSprite(crop, cellToPixelX(x) + 1, columnX(y));
                    break;
                case 2:
                case 3:
                    painter.drawSprite(crop, cellToPixelX(x) - 7, columnX(y));
                    painter.drawSprite(crop, cellToPixelX(x) + 7, columnX(y));
                    break;
                case 4:
                case 5:
                    // The slot >= 8 check keeps the top row from reading costArr at a negative
                    // index. The raised sprite depends on the cell one row up.
                    if ((slot >= 8) && (costArr[(slot - 8)] >= 5)) {
                        painter.drawSprite(crop, cellToPixelX(x), columnX(y) - 16);
                    }
                    painter.drawSprite(crop, cellToPixelX(x) - 9, columnX(y) + 1);
                    painter.drawSprite(crop, cellToPixelX(x), columnX(y) - 1);
                    painter.drawSprite(crop, cellToPixelX(x) + 9, columnX(y) + 1);
                    // A fourth sprite to the right appears only when bonusCounts reaches 5.
                    if (bonusCounts[slot] < 5)
                        break;
                    painter.drawSprite(crop, cellToPixelX(x) + 18, columnX(y) - 1);

                    break;
        }
    }

    private void drawResetScreen() {
        drawColorRect(0, 0, 240, 240, Color.rgb(34, 138, 34));
        drawCenteredText5("リセットもぐら＆悪魔登場！", 12, Color.rgb(255, 68, 68),
                Color.rgb(0, 0, 0));
        painter.drawSprite(this.itemSprites[8], 60, 55);
        painter.drawSprite(this.itemSprites[4], 148, 55);

        String greeting =
                "ちゃんと終了しないと駄目じゃないか！\n罰としてお金を減らしたからな〜  へへ\n";
        // The amount shown is one fifth of assetAt(0), truncated: 1,000,000 shows as 200,000.
        drawCenteredText5("お金が" + formatNumber(assetAt(0) / 5L) + "減りました…", 180, Color.rgb(255, 0, 0), Color.rgb(0, 0, 0));
        drawCenteredText5(greeting, 130, Color.rgb(255, 255, 255), Color.rgb(
                0, 0, 0));

        drawNextPrompt();
    }

    private void drawHarvestList() {
        drawTileAt(0, 0, 240, 240);
        drawBackdrop();
        drawFrame3(3, 3, 234, 234);
        drawFieldIcon(boardX, 9);
        drawListTitle("保持している種" + (cursorY9 + 1), 73);
        // Pages hold 9 seeds, so pages 0-3 cover all 36. With cursorY9 at 3, the list starts at
        // 27.
        int j = cursorY9 * 9;
        for (int i = 0; i < 9; i++) {
            int posY = 93 + i * 14;
            String a;
            String d;
            // Seeds with no stock and no ownedFlags entry are shown as dashes.
            if (cropCounts[boardX][j] > 0 || ownedFlags[j]) {
                a = cropNames[j][0];
                d = cropCounts[boardX][j] + "個";
            } else {
                a = "---";
                d = "---";
            }
            drawItemText(a, 40, posY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawRightText(d, 200, posY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            j++;
        }
    }

    private void drawTitleBar(String label, int y) {
        drawCenteredText5(label,y, Color.rgb(170, 255, 170), Color.rgb(0, 0, 0));

        clearFrame();
        // The two bars sit 5 px below the label, at x 60 and 180, one on each side.
        drawBar(60, y +5, Color.rgb(255, 255, 0), 0, -30);
        drawBar(180, y +5, Color.rgb(255, 255, 0), 1, 30);
    }

    private void plantTree(int areaIndex) {
        // Same flow as plantCrop, but over the 72-cell grid and 40 seeds, paid from staminaLeft.
        // Here 40 in bits 8-15 marks an empty cell.
        if (this.staminaLeft[areaIndex] < 3) {
            return;
        }
        int seedType0 = this.resolveDefault(areaIndex);

        for (int position = 0; position < 72; position++) {
            // bits 0-3 hold the owning area, bits 8-15 the planted seed (40: none)
            int cellData = this.cellFlags3[position];
            int data;
            if ((cellData & 0xf) != areaIndex ||
                    (cellData & 0xf) != areaIndex ||
                   (cellData & 0xff00) >> 8 != 40) {
                continue;
            }

            int[] usableSeeds = new int[40];
            int found = 0;
            for (int i = 0; i < 40; i++) {
                if (this.cropCounts2[areaIndex][i] > 0 &&
                        this.canPlantTree(position, i)) {
                    usableSeeds[found] = i;
                    found++;
                }
            }
            if (found == 0) {
                return;
            }
            // this first draw is discarded but still advances the random sequence
            int areaType =
					usableSeeds[
							this.randomBelow3(
									found)];
            int count = 0;
            int seedType;
            do {
                seedType =
						usableSeeds[this.randomBelow3(found)];
                cellData = this.cellFlags3[position];
                data = (0x2000000 & cellData) != 0 &&
                        (marketPrices[seedType][1] & 0x10) != 0 || (cellData &
                        0x1000000) != 0 &&
                        (marketPrices[seedType][1] & 0x20) != 0 ? 1 : 0;
                // Besides the flag test, a seed is redrawn when its buttonStates entry is positive
                // or countCellLevel returns 3 or more for it.
                if ((this.buttonStates[seedType] > 0) ||
                        (this.countCellLevel(seedType) >= 3)) {
                    data = 1;
                }
                if (found == 1) {
                    data = 0;
                }
                count++;
                if (count > 50) {
                    data = 0;
                }
            }
            while (data != 0);

            // As in plantCrop, a fixed seed with no stock aborts the planting after the draws have
            // run.
            if (seedType0 != -1) {
                if (this.cropCounts2[areaIndex][seedType0] == 0) {
                    return;
                }
            }
            else {
                seedType0 = seedType;
            }

            this.setPositionFromIndex(
                    position);
            this.colorIndex2[areaIndex] = position;
            this.cropCounts2[areaIndex][seedType0]--;
            this.staminaLeft[areaIndex] -= 3;

            this.tileStages[position] = 
                    1;
            this.cellLevel[position] = 
                    1;
            // Only bits 8-15 change; the area and flag bits are kept.
            this.cellFlags3[position] = 
                    (this.cellFlags3[position] &
                    ~0xff00) |
                    (seedType0 << 8);

            this.showBanner(
                    this.cropInfo2[seedType0][
                            0] +
									"の種を蒔きました！");
            this.refreshTreeStock();
            this.drawCell(position, areaIndex);
            this.drawStatusBar3(areaIndex);
            // The turn advance with alertDelay2 runs only while autoSaveDisabled is false.
            if (!this.autoSaveDisabled) {
                this.advanceTurn(
                        this.alertDelay2);
            }

            break;
        }
    }

    private Sprite getFieldAt(int position) {
        Sprite pic = null;

        // Positions 14-20 and above 30 match no case and yield null in both modes.
        if (this.battleMode) {
            switch (position) {
                case 0:
                    pic = this.cursorUnit;
                    break;
                case 1:
                    pic = this.activeSprite;
                    break;
                case 2:
                    pic = this.andLeftImage;
                    break;
                case 3:
                    pic = this.andRightImage;
                    break;
                case 4:
                    pic = this.andEnterImage;
                    break;
                case 5:
                case 6:
                    pic = this.flagI
                            ? this.andLabel3Image
							: this.andLabel2Image;
                    if (this.autoPlay3) {
                        pic = this.andLabel4Image;
                    }
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    pic = this.andLabel4Image;
                    break;
                case 11:
                case 12:
                    pic = this.andYEnterImage;
                    break;
                case 13:
                    pic = this.andMGamesImage;
                    break;
                default:
                    switch (position) {
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                            pic = this.andYMiniImage;
                            break;
                    }
                    break;
            }

        } else {
            switch (position) {
                case 0:
                    pic = this.andYUpImage;
                    break;
                case 1:
                    pic = this.andYDownImage;
                    break;
                case 2:
                    pic = this.andYLeftImage;
                    break;
                case 3:
                    pic = this.andYRightImage;
                    break;
                case 4:
                case 11:
                case 12:
                    pic = this.andYEnterImage;
                    break;
                case 5:
                case 6:
                    pic = this.andYLabel2Image;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    pic = this.andLabel4Image;
                    break;
                case 13:
                    pic = this.andMGamesImage;
                    break;
                default:
                    switch (position) {
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                            pic = this.andYMiniImage;
                            break;
                    }
                    break;

            }

        }

        // Compact mode overrides positions 0-4 after the battle or normal choice has been made.
        if (this.compact) {
            switch (position) {
                case 0:
                    pic = this.andYUpImage;
                    break;
                case 1:
                    pic = this.andYDownImage;
                    break;
                case 2:
                    pic = this.andYLeftImage;
                    break;
                case 3:
                    pic = this.andYRightImage;
                    break;
                case 4:
                    pic = this.andYEnterImage;
                    break;
            }

        }

        if (pic != null) {
            Sprite resolved = resolveSprite(position, pic);
            // Positions 0-3 keep the unresolved sprite and record no hit box. If resolveSprite
            // returns null, the unresolved sprite is returned.
            if ((resolved != null) && (((position < 0)) ||
                    ((position > 3)))) {
                int idx = findIndex(position);
                if (idx >= 0) {
                    // The hit box stores the full width and half the height, plus copies scaled by
                    // scalePercent.
                    this.keyCodesE[idx] = resolved.getWidth();
                    this.cellFlags4[idx] = (resolved.getHeight() / 2);
                    this.boxW[idx] = scalePercent(this.keyCodesE[idx]);
                    this.boxH[idx] = scalePercent(this.cellFlags4[idx]);
                }
                pic = resolved;
            }
        }

        return pic;
    }

}
