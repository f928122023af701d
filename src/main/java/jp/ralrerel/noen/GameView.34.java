package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter canvasPainter;
    private Sprite frameSprite;
    private boolean secondOption;
    private boolean fourthOption;
    private int waitTime;
    private String statusText;
    private int cursorTile;
    private boolean fifthOption;
    private long lastTime;
    private boolean thirdOption;
    private int frameCounter;
    private int eventCode;
    private int backgroundColor;
    private Sprite panelSprite;
    private int messageColor;
    private int shadowColor;
    private int panelColor;
    private Sprite buttonSprite;
    private int eventTimer;
    private int firstSelection;
    private int listOffset;
    private int secondSelection;
    private int remainingSteps;
    private Sprite iconSprite;
    private int selectedTileType;
    private Sprite markerSprite;
    private int stepCount;
    private boolean saveRequested;
    private Painter bufferPainter;
    private boolean selectionChanged;
    private int messagePosition;
    private boolean randomOrder;
    private int turnPlayer;
    private boolean musicEnabled;
    private int tileMode;
    private boolean firstLocked;
    private long startTime;
    private boolean inputActive;
    private boolean secondLocked;
    private int scrollX;
    private int scrollY;
    Sprite mapSprite;
    private boolean showTurnOverlay;
    Sprite cellSprite;
    private int animationStep;
    private boolean showDisasters;
    private float scaleFactor;
    private boolean showCropMarks;
    private boolean touchDown;
    private boolean disasterOccurred;
    private boolean dragging;
    private boolean longPress;
    private int touchStartX;
    private boolean redrawNeeded;
    Sprite cropSprite;
    private int touchStartY;
    Asset mainAsset;
    private int cursorX;
    Asset subAsset;
    private int cursorY;
    private boolean menuOpen;
    private boolean dialogOpen;
    private boolean helpShown;
    private int helpPage;
    private boolean tutorialDone;
    private boolean paused;
    private int pauseTimer;
    private int pressedKey;
    private boolean keyHeld;
    private String[] messageLines;
    Sprite itemSprite;
    private int turnStep;
    private int holdTime;
    private int menuIndex;
    private int menuCursor;
    private int fastForward;
    private boolean skipWaits;
    private int scrollTarget;
    private int stageIndex;
    Sprite windowSprite;
    private int phase;
    private int subPhase;
    private int cellColumn;
    private int highlightCell;
    private int cellRow;
    private int actionCount;
    private boolean scaledLayout;
    private int startCell;
    private int shopIndex;
    private boolean shopOpen;
    private boolean scrollLocked;
    private byte gameMode;
    private boolean confirmShown;
    private boolean cancelShown;
    private int rolledSteps;
    private int walkedSteps;
    private int returnScreen;
    private int eventCount;
    private int bonusSteps;
    private int baseX;
    private int tileSet;
    private int baseY;
    private boolean firstOption;
    final String[][] cropNames;
    final int[] priceTable;
    Sprite backgroundImage;
    Sprite[] tileImages;
    Sprite[] faceImages;
    Sprite[] cropImages;
    private int[] playerColors;
    private int[] playerScores;
    private int[] playerOrder;
    private int[] blockedIndexes;
    private int[] cropSlots;
    private int[] cropIndex;
    private String[] menuLabels;
    private String[] helpTexts;
    private String[] eventTexts;
    final String[][][] regionNames;
    final int[][][] regionLayouts;
    private int[][] cropCounts2;
    private int[] itemCounts;
    private int[] itemPrices;
    private int[] mapTiles;
    private int[] tileOwners;
    private int[] tileLevels;
    private int[] tilePrices;
    final String[] seasonNames;
    final String[] weatherNames;
    final String[] itemNames;
    final String[] menuTitles;
    private String[] newsLines;
    private String[] tipLines;
    private final int maxLevel;
    private int screen;
    final int[][] cropSeasons;
    final String[][] areaNames;
    final String[] disasterNames;
    private int[] areaDisasters;
    private int[] playerX;
    private int[] playerY;
    private int[] playerMoney;
    private int[] playerPositions;
    private int[] fieldCells;
    private int[] cropGrades;
    private int[] fruitGrades;
    private int[] growthStages;
    private int[] mergeRight;
    private int[] mergeDown;
    private boolean demoMode;
    private int[] unlockFlags;
    private long[] playLimits;

    private void runFarmTurn() {
        this.fastForward = 1;
        showMessageAndRedraw(1, "早送");
        // The buffer stays locked for the whole turn, and it is unlocked near the end of this
        // method. These two calls must stay paired.
        this.bufferPainter.lock();
        drawColorRect(0, 0, 240, 240, this.backgroundColor);
        this.walkedSteps = 0;
        this.bonusSteps = 0;
        int i = this.playerPositions[0];
        this.startCell = i;
        // The field is 8 columns by 5 rows. For example, position 19 is column 3, row 2.
        this.cellColumn = i % 8;
        this.cellRow = i / 8;
        this.screen = 121;
        this.turnStep = 0;
        this.rolledSteps = 0;
        this.eventCount = 0;
        this.inputActive = false;
        this.showTurnOverlay = false;
        this.showDisasters = false;
        this.showCropMarks = false;
        capSeedCounts();
        for (int i2 = 0; i2 < 40; i2++) {
            // The bits of fieldCells are read throughout this method as follows: bits 0–3 hold the
            // owner, bits 4–7 the area, bits 8–15 the crop code, bit 21 the pest mark, bit 22 a
            // mark that skips watering, and bit 23 a mark that blocks pests.
            int i4 = (this.fieldCells[i2] & 65280) >> 8;
            // A cell whose crop does not match the current season mask loses its fruit before
            // anything grows.
            if ((this.cropSeasons[i4][1] & getSeasonMask()) == 0) {
                this.fruitGrades[i2] = 0;
            }
        }
        drawHeader();
        drawStatusBar(-1);
        releaseSlot(100);
        updateCropGrowth();
        if (this.disasterOccurred) {
            drawMessageBar("災害が発生しています！", Color.rgb(255, 51, 51));
            releaseSlot(1000);
            this.showDisasters = true;
            // The zArr array makes each area announce its disaster only once. The area nibble must
            // be below 8, because this array has only 8 slots.
            boolean[] zArr = new boolean[8];
            for (int i5 = 0; i5 < 8; i5++) {
                zArr[i5] = false;
            }
            for (int i6 = 0; i6 < 40; i6++) {
                int i7 = (this.fieldCells[i6] & 240) >> 4;
                if (!zArr[i7] && this.areaDisasters[i7] != 0) {
                    int i8 = i6 % 8;
                    // The cell's column picks the message position: columns 0–2 give 0, columns
                    // 3–4 give 1, and columns 5–7 give 2. For example, cell 13 is in column 5, so
                    // it gives 2.
                    if (i8 >= 5) {
                        this.messagePosition = 2;
                    } else if (i8 <= 2) {
                        this.messagePosition = 0;
                    } else {
                        this.messagePosition = 1;
                    }
                    drawMessageBar(this.areaNames[i7][0] + "：" + this.disasterNames[this.areaDisasters[i7]], Color.rgb(255, 51, 51));
                    drawHeader();
                    releaseSlot(500);
                }
                // The area is marked as seen even when it has no disaster, so each area is tested
                // only once.
                zArr[i7] = true;
            }
            drawHeader();
        }
        this.showTurnOverlay = true;
        this.showCropMarks = true;
        this.showDisasters = false;
        for (int i9 = 0; i9 < 4; i9++) {
            classifyTile(i9);
            boolean z = true;
            for (int i10 = 0; i10 < 40; i10++) {
                int i11 = this.fieldCells[i10];
                int i12 = i11 & 15;
                int i13 = this.growthStages[i10];
                // A cell is watered only if its owner nibble matches this player, its crop code
                // (bits 8–15) is not 32, and bit 22 is clear. Each watered cell costs its owner 5
                // money, and nothing here stops the balance from going below zero.
                if (i9 == i12 && (i11 & 65280) >> 8 != 32 && (i11 & 4194304) == 0) {
                    selectCell(i10);
                    if (z) {
                        drawWhiteText(getClassName(i9) + "は水やり中です…");
                        drawHeader();
                        releaseSlot(500);
                    }
                    drawHeader();
                    drawCellIcon(i10 % 8, i10 / 8, i12);
                    releaseSlot(this.waitTime / 2);
                    int[] iArr = this.playerMoney;
                    iArr[i12] = iArr[i12] - 5;
                    z = false;
                }
            }
        }
        this.showCropMarks = false;
        // Fast-forward is turned off, and its label cleared, so the growth and fruit steps play at
        // normal speed. It is turned back on after them.
        this.fastForward = 0;
        showMessageAndRedraw(1, "");
        for (int i14 = 0; i14 < 4; i14++) {
            classifyTile(i14);
            boolean z2 = true;
            for (int i15 = 0; i15 < 40; i15++) {
                int[] iArr2 = this.fieldCells;
                int i16 = iArr2[i15];
                int i17 = i16 & 15;
                int i18 = (65280 & i16) >> 8;
                int i19 = this.growthStages[i15];
                if (i14 == i17) {
                    int[] iArr3 = this.mergeRight;
                    int i20 = iArr3[i15];
                    // The check against column 7 stops a cell on the right edge from pairing with
                    // the first cell of the next row. The check against 5 caps the counter at 5.
                    if (i20 < 5 && i15 % 8 != 7) {
                        int i21 = i15 + 1;
                        int i22 = iArr2[i21];
                        // A pair counts toward merging only when both cells hold the same crop,
                        // have the same owner, and both have crop grade 5. The counter goes up by
                        // at most one per turn, and nothing in this method resets it.
                        if (i18 == (65280 & i22) >> 8 && i17 == (i22 & 15) && this.cropGrades[i15] == 5 && this.cropGrades[i21] == 5) {
                            int i23 = i20 + 1;
                            iArr3[i15] = i23;
                        }
                    }
                    int[] iArr4 = this.mergeDown;
                    int i24 = iArr4[i15];
                    // Only cells 0–31 have a cell below them. Without this check, index i15 + 8
                    // would pass 39 on the last row.
                    if (i24 < 5 && i15 < 32) {
                        int i25 = i15 + 8;
                        int i26 = iArr2[i25];
                        if (i18 == (65280 & i26) >> 8 && i17 == (i26 & 15) && this.cropGrades[i15] == 5 && this.cropGrades[i25] == 5) {
                            int i27 = i24 + 1;
                            iArr4[i15] = i27;
                        }
                    }
                    if (i18 != 32) {
                        selectCell(i15);
                        if (i19 < 3) {
                            // A sprout below stage 3 grows by one if its month flag is set, if
                            // this is a season boundary, or if the season mask is 2.
                            if (computeFlags(i15)[getDisplayMonth()] || isSeasonBoundary() || getSeasonMask() == 2) {
                                if (z2) {
                                    drawWhiteText("芽が変化しています！");
                                    drawHeader();
                                    releaseSlot(this.waitTime);
                                }
                                int[] iArr5 = this.growthStages;
                                iArr5[i15] = iArr5[i15] + 1;
                            } else {
                                // The continue skips the redraw and the delay, and it leaves z2
                                // true. That way the heading still appears above the first cell
                                // that actually changes.
                                continue;
                            }
                        } else {
                            // Stage 3 falls back to stage 2 only when the month flag is set, the
                            // season mask is 8, and this is a season boundary, all at once.
                            if (computeFlags(i15)[getDisplayMonth()] && i19 == 3 && getSeasonMask() == 8 && isSeasonBoundary()) {
                                if (z2) {
                                    drawWhiteText("芽が変化しています！");
                                    drawHeader();
                                    releaseSlot(this.waitTime);
                                }
                                int[] iArr6 = this.growthStages;
                                iArr6[i15] = iArr6[i15] - 1;
                            } else {
                                continue;
                            }
                        }
                        drawHeader();
                        releaseSlot(this.waitTime / 4);
                        z2 = false;
                    }
                }
            }
        }
        boolean z3 = false;
        for (int i28 = 0; i28 < 4; i28++) {
            classifyTile(i28);
            boolean z4 = true;
            for (int i29 = 0; i29 < 40; i29++) {
                int i30 = this.fieldCells[i29];
                int i31 = this.growthStages[i29];
                if (i28 == (i30 & 15) && (65280 & i30) >> 8 != 32) {
                    selectCell(i29);
                    if (computeFlags(i29)[getDisplayMonth()] && i31 == 3) {
                        if (z4) {
                            drawWhiteText("実が育っています！");
                            drawHeader();
                            releaseSlot(this.waitTime);
                        }
                        // A crop at stage 3 in a flagged month takes its crop grade as its fruit
                        // grade. z3 records that at least one crop fruited, and only then is the
                        // merge check run.
                        this.fruitGrades[i29] = this.cropGrades[i29];
                        drawHeader();
                        releaseSlot(this.waitTime / 6);
                        z3 = true;
                        z4 = false;
                    }
                }
            }
        }
        if (this.fastForward != 1) {
            releaseSlot(this.waitTime);
        }
        this.fastForward = 1;
        showMessageAndRedraw(1, "早送");
        if (z3) {
            this.messagePosition = 1;
            drawHeader();
            boolean z5 = true;
            for (int i32 = 0; i32 < 40; i32++) {
                int i33 = this.fieldCells[i32];
                int i34 = (65280 & i33) >> 8;
                int i35 = this.growthStages[i32];
                if (i34 != 32 && computeFlags(i32)[getDisplayMonth()] && i35 == 3) {
                    // A merge notice needs the pair counter to have reached 5. The two offset
                    // pairs place the right-merge and down-merge notices at different spots on the
                    // cell.
                    if (this.mergeRight[i32] >= 5) {
                        drawTooltip("合体！", i32, Color.rgb(255, 170, 170), 8, 10);
                        if (this.fastForward == 1) {
                            releaseSlot(this.waitTime / 6);
                        }
                        z5 = false;
                    }
                    if (this.mergeDown[i32] >= 5) {
                        drawTooltip("合体！", i32, Color.rgb(255, 170, 170), 0, 30);
                        if (this.fastForward == 1) {
                            releaseSlot(this.waitTime / 6);
                        }
                        z5 = false;
                    }
                }
            }
            if (!z5) {
                releaseSlot(this.waitTime * 2);
            }
        }
        if (this.fastForward != 1) {
            // The pause is 100 when skipWaits is set, and (waitTime × 3 + 300) × 5 otherwise. For
            // example, a waitTime of 100 gives a pause of 3000.
            releaseSlot(this.skipWaits ? 100 : (this.waitTime * 3 + 300) * 5);
        }
        this.showCropMarks = true;
        boolean z6 = true;
        for (int i36 = 0; i36 < 40; i36++) {
            // Only cells that have fruit and lack bit 23 can get pests, and then only when
            // randomBelow(4) returns 0. The pest is stored as bit 21.
            if (this.fruitGrades[i36] > 0 && (this.fieldCells[i36] & 8388608) == 0 && randomBelow(4) == 0) {
                selectCell(i36);
                if (z6) {
                    drawWhiteText("農作物に害虫が発生しています！");
                    drawHeader();
                    releaseSlot(this.waitTime);
                }
                int[] iArr8 = this.fieldCells;
                iArr8[i36] = iArr8[i36] | 2097152;
                drawHeader();
                releaseSlot(this.waitTime / 2);
                z6 = false;
            }
        }
        // Control goes back to player 0 before the buffer is released.
        this.turnPlayer = 0;
        classifyTile(0);
        this.bufferPainter.unlock();
        this.fastForward = 0;
        this.showCropMarks = false;
        this.showTurnOverlay = false;
        this.showDisasters = false;
    }

    private int sumCropCounts(int i2) {
        int i3 = 0;
        for (int i4 = 0; i4 < 40; i4++) {
            i3 += this.cropCounts2[i2][i4];
        }
        return i3;
    }

    private int pickOtherValue(int i2, int i3, int i4) {
        // This picks a random rank among the candidates and rerolls until that rank does not map
        // to i4. If every rank maps to i4, the loop never ends.
        int countSetBits2 = countSetBits2(i2, i3);
        int intValue;
        do {
            intValue = randomBelow3(countSetBits2);
        } while (mapIndexToCode2(intValue) == i4);
        int findValue = findValue(i2, i3);
        int i5 = 0;
        // This walks the low 4 bits of findValue and returns the code of the set bit at the chosen
        // rank. If there are fewer set bits than the rank, it returns 0.
        for (int i6 = 0; i6 < 4; i6++) {
            if ((findValue & (1 << i6)) != 0) {
                if (i5 == intValue) {
                    return mapIndexToCode2(i6);
                }
                i5++;
            }
        }
        return 0;
    }

    private int getCategoryValue() {
        // Hours are grouped in threes, each group giving one bit: 12, 1 and 2 give 8; 3–5 give 1;
        // 6–8 give 2; and 9–11 give 4. Any other value gives 0.
        switch (getHour12()) {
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

    private String getCropLabel(int i2) {
        // The crop code comes from bits 8–15 of the slot. A level of 0 is shown as "--", so a
        // level of 3 reads "(LV3)".
        int i3 = (this.cropSlots[i2] & 65280) >> 8;
        return this.cropNames[i3][0] + "(LV" + (this.cropIndex[i2] == 0 ? "--" : "" + this.cropIndex[i2]) + ")";
    }

    private boolean[] getBlockedSlots(int i2) {
        // Every slot starts out blocked. Values 1–3 unblock that many entries, taken in order from
        // blockedIndexes, and any other value leaves all four blocked. Each entry of
        // blockedIndexes must be 0–3.
        boolean[] zArr = {true, true, true, true};
        if (i2 != 1) {
            if (i2 != 2) {
                if (i2 == 3) {
                    int[] iArr = this.blockedIndexes;
                    zArr[iArr[0]] = false;
                    zArr[iArr[1]] = false;
                    zArr[iArr[2]] = false;
                }
            } else {
                int[] iArr2 = this.blockedIndexes;
                zArr[iArr2[0]] = false;
                zArr[iArr2[1]] = false;
            }
        } else {
            zArr[this.blockedIndexes[0]] = false;
        }
        return zArr;
    }

    private void drawTiles(int i2) {
        Painter painter = new Painter(this.backgroundImage);
        // In tile mode 1, even indexes become 1 and odd indexes become 2. For example, 4 becomes 1
        // and 3 becomes 2.
        if (this.tileMode == 1) {
            i2 = (i2 % 2) + 1;
        }
        // Sixty-four 30-pixel tiles, 8 by 8, cover the 240×240 background.
        for (int i3 = 0; i3 < 240; i3 += 30) {
            for (int i4 = 0; i4 < 240; i4 += 30) {
                painter.drawImage(this.tileImages[i2], i4, i3);
            }
        }
        // This records the index that was actually drawn, after any folding.
        this.tileSet = i2;
    }

    private void advanceCursors(int i2) {
        // Only input 1 on screen 110 moves the selections. A locked selection keeps its value, yet
        // selectionChanged is still set.
        if (i2 == 1 && this.screen == 110) {
            if (!this.firstLocked) {
                if (this.randomOrder) {
                    int i3 = this.firstSelection;
                    while (true) {
                        // A random pick rerolls until it differs from the previous value. The
                        // first selection cycles through 0–5 and the second through 1–5, so the
                        // second never returns to 0.
                        int randomBelow3 = randomBelow3(6);
                        this.firstSelection = randomBelow3;
                        if (randomBelow3 != i3) {
                            break;
                        }
                    }
                } else {
                    int i4 = this.firstSelection + 1;
                    this.firstSelection = i4;
                    if (i4 >= 6) {
                        this.firstSelection = 0;
                    }
                }
            }
            if (!this.secondLocked) {
                if (this.randomOrder) {
                    int i5 = this.secondSelection;
                    while (true) {
                        int randomBelow32 = randomBelow3(5) + 1;
                        this.secondSelection = randomBelow32;
                        if (randomBelow32 != i5) {
                            break;
                        }
                    }
                } else {
                    int i6 = this.secondSelection + 1;
                    this.secondSelection = i6;
                    if (i6 >= 6) {
                        this.secondSelection = 1;
                    }
                }
            }
            this.selectionChanged = true;
        }
    }

    private void selectSlot(int i2) {
        clampScroll(this.playerX[i2], this.playerY[i2]);
    }

    private void beginTurn() {
        this.actionCount = 0;
        // The flag is cleared both before and after the farm turn.
        clearFlag(0);
        drawFadeTransition();
        playTransition(3);
        runFarmTurn();
        resetPhase();
        clearFlag(0);
        revealItem(0);
    }

    private int getBaseIndex() {
        return 1;
    }

    private void handleAction(int i2) {
        int i3;
        switch (i2) {
            case 9:
                i3 = 119;
                break;
            case 10:
                i3 = 120;
                break;
            case 11:
                this.firstOption ^= true;
                this.screen = 123;
                return;
            case 12:
                this.secondOption ^= true;
                this.screen = 123;
                return;
            case 13:
                this.thirdOption ^= true;
                this.screen = 123;
                return;
            case 14:
                this.fourthOption ^= true;
                this.screen = 123;
                return;
            case 15:
                this.fifthOption ^= true;
                this.screen = 123;
                return;
            case 16:
                this.screen = 144;
                return;
            case 17:
                this.screen = 155;
                return;
            case 18: {
                int tile = this.mapTiles[this.cursorTile];
                // A tile can be opened only if its owner nibble is 0 and its crop code is not 40.
                if ((tile & 15) == 0 && ((tile & 65280) >> 8) != 40) {
                    this.menuCursor = 0;
                    this.selectedTileType = (tile & 65280) >> 8;
                    collectAvailable();
                    this.returnScreen = 123;
                    this.screen = 156;
                    return;
                }
                return;
            }
            case 19:
                this.saveRequested = true;
                saveData();
                return;
            default:
                return;
        }
        // Only actions 9 and 10 reach this point. The other actions return without setting
        // returnScreen here.
        this.screen = i3;
        this.returnScreen = 123;
    }

    private void drawLabel2(String text, int x, int y, int width, int length) {
        // The height is 14 pixels per line plus 11. For example, a length of 2 gives 39.
        drawGradientPanel(x, y, width, (length * 14) + 11);
        drawItemText(text, x + 10, y + 7, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawCenteredText(int index, String text, int x, int y, int width, int height, boolean isHover) {
        // A null text returns before any font change, so the font size is left untouched.
        if (text == null) {
            return;
        }
        if (isEmulatorLandscape()) {
            canvasPainter.setFontSize(10);
        }
        measureTextWidth(text);
        canvasPainter.getFontSize();
        Sprite fieldAt = getFieldAt(index);
        int drawY;
        // In the scaled layout, indexes 0–3 ignore the x and y they were given and are placed from
        // the base position minus the scroll.
        if (this.scaledLayout) {
            if (index == 0) {
                x = (this.baseX + scalePercent(14)) - this.scrollX;
                drawY = (this.baseY + scalePercent(4)) - this.scrollY;
            } else if (index == 1) {
                x = (this.baseX + scalePercent(14)) - this.scrollX;
                drawY = (this.baseY + scalePercent(51)) - this.scrollY;
            } else if (index == 2) {
                x = (this.baseX + scalePercent(4)) - this.scrollX;
                drawY = (this.baseY + scalePercent(13)) - this.scrollY;
            } else if (index == 3) {
                x = (this.baseX + scalePercent(51)) - this.scrollX;
                drawY = (this.baseY + scalePercent(13)) - this.scrollY;
            } else {
                drawY = y;
            }
        } else {
            drawY = y;
        }
        if (fieldAt != null) {
            // When hovered, the button draws the lower half of its sprite and the label moves down
            // 2 pixels.
            canvasPainter.drawRegion(fieldAt, x, drawY, 0, isHover ? fieldAt.getHeight() / 2 : 0, fieldAt.getWidth(), fieldAt.getHeight() / 2, getHudOffset());
        } else {
            drawFilledRect(x, drawY, width, height, isHover ? Color.rgb(51, 51, 51) : Color.rgb(0, 0, 0));
        }
        if (isHover) {
            drawY += 2;
        }
        // Indexes 14–20 use a font 2 smaller, grey text, and the given y instead of drawY.
        if (14 <= index && index <= 20) {
            Painter painter2 = canvasPainter;
            painter2.setFontSize(painter2.getFontSize() - 2);
            measureTextWidth(text);
            canvasPainter.getFontSize();
        }
        Painter painter3 = canvasPainter;
        painter3.setFontSize((painter3.getFontSize() * getSpeedPercent(index)) / 100);
        int textWidth = measureTextWidth(text);
        int textHeight = canvasPainter.getFontSize();
        int paddedWidth = textWidth + 2;
        // When the text plus 2 pixels is wider than the box, the font shrinks in proportion. For
        // example, with a width of 60, a padded width of 80 and size 12, it becomes 9.
        if (paddedWidth > width) {
            Painter painter4 = canvasPainter;
            painter4.setFontSize((painter4.getFontSize() * width) / paddedWidth);
            textWidth = measureTextWidth(text);
            textHeight = canvasPainter.getFontSize();
        }
        // Only the first newline splits the text, and anything after it goes on the second line.
        if (text.indexOf("\n") >= 0) {
            int indexOf = text.indexOf("\n");
            int totalHeight = textHeight + (canvasPainter.getFontSize() + 1);
            String substring = text.substring(0, indexOf);
            String substring2 = text.substring(indexOf + 1);
            if (14 <= index && index <= 20) {
                int textX = x + ((width - textWidth) / 2);
                int textY = y + ((height - totalHeight) / 2);
                showTimedMessage(substring, textX, textY, Color.rgb(170, 170, 170));
                showTimedMessage(substring2, textX, textY + canvasPainter.getFontSize(), Color.rgb(170, 170, 170));
            } else {
                int textX = x + ((width - textWidth) / 2);
                int textY = drawY + ((height - totalHeight) / 2);
                drawOutlinedText(substring, textX, textY - 1, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedText(substring2, textX, textY + canvasPainter.getFontSize(), Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        } else if (14 <= index && index <= 20) {
            showTimedMessage(text, x + ((width - textWidth) / 2), y + ((height - textHeight) / 2) - 1, Color.rgb(170, 170, 170));
        } else {
            drawOutlinedText(text, x + ((width - textWidth) / 2), drawY + ((height - textHeight) / 2) - 2, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        // Every path after the null check ends with the font set back to 12.
        canvasPainter.setFontSize(12);
    }

    private void drawFrame2(int x, int y, int w, int h) {
        drawColorRect(x, y, w, h, this.panelColor);
        // The white fill is drawn after the panel colour, so it lands on top.
        fillRect(x, y, w, h, Color.rgb(255, 255, 255));
    }

    private void repaintLayer(int i2) {
        drawField(i2);
    }

    private void showMonopolyMessage(int player) {
        // The area comes from bits 4–7 of the tile under the cursor.
        int area = (this.mapTiles[this.cursorTile] & 240) >> 4;
        String message = getOwnerName(player) + "は、" + this.regionNames[this.stageIndex][area][0]
                + "地方の土地を独占しました！";
        String fullMessage = message + "今後、" + this.regionNames[this.stageIndex][area][0]
                + "地方での農作物は、1.5倍の値段で売ることができます！";
        drawWindow(30, 70, 180, 100);
        drawCenteredLines(wrapText(fullMessage, 160), 80, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void showMovePrompt() {
        showPrompt("移動先を決定してください 残" + this.remainingSteps + "マス");
        // The scroll is set before redrawing so the map and the cursor use the same offset.
        clampScroll(this.cursorX, this.cursorY);
        redrawMap();
        drawCursor(this.cursorX, this.cursorY);
    }

    private void drawPlayLimit(int index, int y) {
        if (!hasPlayLimit(index)) {
            return;
        }
        // A negative limit is counted from launch. A positive limit with 3 or fewer days left adds
        // a warning.
        String text = (this.playLimits[index] < 0L ? "起動後" : "後") + playTimeText(index)
                + "プレイ可能"
                + (0L < this.playLimits[index] && remainingDays(index) <= 3 ? " (残り僅か)" : "");
        drawCenteredPanel(text, y);
        int panelWidth = measureTextWidth(text) + 24;
        // The panel is centred on the 240-pixel width. For example, text 100 pixels wide gives a
        // panel width of 124 and a panelX of 58.
        int panelX = (240 - panelWidth) / 2;
        if (0L < this.playLimits[index] && remainingDays(index) <= 3) {
            panelX += 12;
            showTimedMessage(" (残り僅か)", panelX + panelWidth - 90, y + 8, Color.rgb(255, 136, 0));
        }
    }

    private void drawTextPanel(String text, int y) {
        int panelWidth = measureLongestLine(text) + 24;
        int panelX = (240 - panelWidth) / 2;
        // The height is 14 pixels per line plus 14. For example, two lines give 42.
        drawPanel(panelX, y, panelWidth, (countChar(text, '\n') + 1) * 14 + 14);
        drawMultilineText(text, panelX + 12, y + 8, Color.rgb(255, 255, 255));
    }
}
