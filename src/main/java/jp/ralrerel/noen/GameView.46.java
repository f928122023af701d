package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;
import java.util.Random;

class GameView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private boolean boardVisible;
    private boolean soundOn;
    private int bonusAmount2;
    private int markerX;
    private boolean landBought;
    private int turn;
    private int markerY;
    private int cursorSpeed;
    private int boardCellY2;
    private int finishState;
    private int currentCrop;
    private int dayCount;
    private int cursorX;
    private byte seedKind;
    private int cursorIndex2;
    private int cursorY2;
    private int textWidth;
    private int flavorIndex;
    private boolean stripesShown;
    private int backgroundColor;
    private byte botKind;
    private int screenState2;
    private boolean dirty2;
    private int boardFrame3;
    private int offsetX2;
    private int activeMask;
    private int offsetY2;
    boolean isDirty;
    private int pageIndex2;
    private boolean levelUpDone;
    private int seasonIndex;
    private int pathLength2;
    private long timerStamp;
    private int fieldOffsetX;
    private int fieldOffsetY;
    private Painter painter;
    private int frameCount;
    public int orientation;
    public int settingValue;
    public int flags;
    private Sprite iconSprite;
    private int cursorCol2;
    private int loadProgress;
    private Sprite iconSprite2;
    boolean menuCommandPending;
    private int cursorRow;
    private int unitSlot;
    private boolean lineBreak;
    private int trainingLevel;
    Sprite background;
    Random random;
    private int dialogResult;
    Sprite bushSprite;
    private boolean firstRun;
    Sprite groundSprite;
    private boolean boardReady;
    private int bufferIndex;
    private boolean canDraw;
    private int outlineColor;
    private boolean entryFound;
    private boolean autoRotate;
    private boolean autoPlay2;
    private int menuTop;
    private boolean dialogOpen;
    private int frameIndex;
    private int lastTouchX;
    private boolean touchActive;
    Sprite cursorSprite;
    private int targetX;
    private boolean dirty5;
    private int targetY;
    private boolean allCleared;
    private boolean compactLayout;
    private boolean dirty6;
    private boolean hasActedThisTurn;
    private boolean musicOn;
    private int cropLevel;
    private boolean ghostMode;
    private int lastState;
    private boolean cropsAlive;
    private boolean dirtyBanner;
    private int barWidth;
    private boolean showBorder;
    private boolean bannerShown;
    private boolean dirty7;
    private int columns;
    private boolean autoSave;
    private long endTick;
    private int columnCount;
    private int bestScore2;
    private int gridWidth;
    private boolean diagShown;
    private boolean inputLocked;
    private int cellGap;
    private int comboCount2;
    private int cursorColumn;
    private int cursorCell;
    private int bonusCount2;
    private long lastTime;
    private int statusY;
    private boolean effectsOn;
    private int cycleValue;
    private int growthRate;
    private int fieldCursor;
    private int coinCount3;
    private int selectedSeed;
    private boolean dataLoaded;
    private Sprite frameSprite;
    private String statusText2;
    private int zoomLevel;
    private int stepCount;
    private int stepCount2;
    private boolean isNight;
    private int tileSize;
    private boolean boardInitialized;
    private int menuCursor;
    private int cursorIndex5;
    private int[] valueTable;
    final int[][] cropInfo;
    final int[] cropIndex;
    Sprite[] cropSprites;
    Sprite[] cellSprites;
    private int[] bufferA;
    private int[] cellTypes;
    private int[] cellLevels;
    private int[] bonusTable;
    private int[] bestScores;
    private final String[] buttonLabels6;
    private int[][] cellIndices;
    Sprite activeUnit;
    Sprite[] unitSprites;
    private int[] bestTimes;
    private long[] funds;
    private int[] cellFlags3;
    private int[] cropSlots;
    final String[] stageNames;
    final String[] helpTexts2;
    final String[] tipTexts;
    final String[][] helpTexts;
    private String[] labelTexts;
    private String[] messageTexts;
    private boolean[] slotFlags;
    private int screenState3;
    private int[][] cropStock;
    private int[] coinStock;
    final String[][] cropDescriptions;
    final int[] cropIndexMap;
    Sprite[] seedSprites;
    Sprite[] itemSprites;
    private int[] actionTypes;
    private int[] bannerWidths;
    private int[] cityLevels;
    private int[] cityCounts;
    private int[] buyPrices;
    private int[][] cropCounts;
    private int[] energy;
    private int[] cityIncomes;
    private int[] trainingProgress;
    private int[] assignedUnit;
    private long[] accrued;
    private int[] cellFlags;
    private int[] tileCounts;
    private int[] cellAge;
    private int[] bonusCounts;
    private int[] costArr;
    private int[] cellRotations;
    private int[] enemyGold;
    private int[] enemyDrop;
    private boolean[] unlockedFlags;
    private boolean[] boughtFlags;
    private String[] bannerTexts;
    private int bonusAmount;
    private int[] bonusLevels;
    private int[] actionExtra;
    private boolean textMeasured;
    private boolean[] slotActive;
    private int[] actionQueue;
    private int[] actionArgs;
    private int[] cellStates3;
    private boolean[] cellHighlights;
    private int[] pathBuffer;
    private int[] cellTypes2;
    private String[] dialogTexts;

    private void drawFarmCell(int i, int j) {
        int k = findCropAt(i, j);
        int l = i - fieldOffsetX;
        int i1 = j - fieldOffsetY;
        // Only cells from one column/row left of the scroll origin up to offset 6 across and 5
        // down are drawn; the -1 margin lets a partly scrolled-in cell still paint.
        if(l < -1 || i1 < -1 || l > 6 || i1 > 5) {
            return;
        }
        // Clips drawing to the field area below the 40 px top strip so edge cells cannot paint
        // over it.
        painter.setClip(0, 40, 240, 200);
        drawColorRect(fieldToPixelX(l), fieldToPixelY(i1), 35, 35, Color.rgb(153, 102, 51));
        if(k != -1) {
            painter.drawSprite(seedSprites[cropIndexMap[k]], fieldToPixelX(l) + 2, fieldToPixelY(i1) + 2);
        }
        drawRectOutline(fieldToPixelX(l), fieldToPixelY(i1), 35, 35, Color.rgb(0, 0, 0));
        // Walks the four markers from index 3 down to 0, so a lower index sharing the cell is
        // drawn last and ends on top.
        for(int j4 = 3; j4 >= 0; j4--) {
            int l4 = cityCounts[j4];
            if(l4 == fieldOffsetX + l) {
                int i5 = buyPrices[j4];
                if(i5 == fieldOffsetY + i1) {
                    drawUnitMarker(l4, i5, j4, cityLevels[j4]);
                }
            }
        }
        painter.resetClip();
    }

    private void updateCrop(int i) {
        boolean flag1;
        boolean flag2;
        boolean flag3;
        // The three coin flips are taken once per call, so every buy, land or seizure step in this
        // turn gets the same flag.
        if(this.randomBelow(2) == 0) {
            flag1 = true;
        } else {
            flag1 = false;
        }
        if(this.randomBelow(2) == 0) {
            flag2 = true;
        } else {
            flag2 = false;
        }
        if(this.randomBelow(2) == 0) {
            flag3 = true;
        } else {
            flag3 = false;
        }
        // Cleared at the start of each call; cases 0 and 5 read it before trying a seizure.
        this.hasActedThisTurn = false;
        this.currentCrop = this.countItems(i);
        int j = this.energy[i];
        // Places a unit when energy is under 15 or income exceeds energy by at least 15, e.g.
        // energy 20 with income 35.
        if(j < 15 || this.cityIncomes[i] - j >= 15) {
            this.tryPlaceUnit(i);
        }
        // Cases 0 to 2 share one branch, so that plan is picked for three of the six values.
        switch(this.randomBelow(6)) {
            case 0:
            case 1:
            case 2:
                if(this.cropLevel <= 3) {
                    this.buySeedAt(i, 4, flag1);
                    this.buySeedAt(i, 1, flag1);
                }
                this.sowSeed(i);
                this.sowSeed(i);
                this.levelUpField(i);
                this.levelUpField(i);
                this.tryBuyLand(i, 2, flag2, true);
                this.tryBuyLand(i, 1, flag2, true);
                this.tryBuyLand(i, 2, flag2, false);
                this.tryBuyLand(i, 1, flag2, false);
                if(!this.hasActedThisTurn && this.randomBelow(2) == 0) {
                    // The size-1 seizure is tried only when the size-2 attempt returns false.
                    if(!this.attemptLandSeizure(i, 2, flag3)) {
                        this.attemptLandSeizure(i, 1, flag3);
                    }
                    if(this.randomBelow(5) == 0) {
                        this.attemptLandSeizure(i, 2, flag3);
                    }
                }
                this.placeBot(i);
                break;

            case 3:
                this.placeBot(i);
                if(this.cropLevel >= 3) {
                    this.tryBuyLand(i, 2, flag2, true);
                    this.tryBuyLand(i, 1, flag2, true);
                    this.tryBuyLand(i, 2, flag2, false);
                    this.tryBuyLand(i, 1, flag2, false);
                    this.levelUpField(i);
                }
                this.sowSeed(i);
                if(this.randomBelow(2) == 0) {
                    this.buySeedAt(i, 4, flag1);
                }
                this.placeBot(i);
                break;

            case 4:
                this.levelUpField(i);
                this.placeBot(i);
                this.sowSeed(i);
                if(this.randomBelow(2) == 0) {
                    this.buySeedAt(i, 1, flag1);
                }
                this.tryBuyLand(i, 2, flag2, true);
                this.tryBuyLand(i, 1, flag2, true);
                this.tryBuyLand(i, 2, flag2, false);
                this.tryBuyLand(i, 1, flag2, false);
                if(!this.attemptLandSeizure(i, 2, flag3)) {
                    this.attemptLandSeizure(i, 1, flag3);
                }
                this.placeBot(i);
                break;

            case 5:
                this.tryBuyLand(i, 2, flag2, true);
                this.tryBuyLand(i, 1, flag2, true);
                this.tryBuyLand(i, 2, flag2, false);
                this.tryBuyLand(i, 1, flag2, false);
                if(!this.hasActedThisTurn && !this.attemptLandSeizure(i, 2, flag3)) {
                    this.attemptLandSeizure(i, 1, flag3);
                }
                this.buySeedAt(i, 1, flag1);
                break;

            default:
                break;
        }
        // Runs after every branch, including the default.
        this.trainUnit2(i);
    }

    private void exitGame2() {
        this.showBorder = false;
        this.dirtyBanner = false;

        boolean flag1 = false;
        // Only states 0, 1 and -1 go through the dialog loop; if it returns false the exit is
        // abandoned.
        if(this.screenState3 == 0 || this.screenState3 == 1 || this.screenState3 == -1) {
            flag1 = true;
        }
        if(flag1 && !dialogOpen) {
            this.dirtyBanner = true;
        }
        if(flag1) {
            boolean flag2 = this.runDialogLoop();
            if(flag2) {
            } else {
                return;
            }
        }
        switch(this.screenState2) {
            case 2: // '\002'
                this.finish();
                break;

            case 1: // '\001'
                this.exitGame();
                break;

            default:
                this.updateTimerBLevel(false);
                this.painter.beginFrame();
                this.drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                int j = Color.rgb(255, 255, 255);
                this.drawCenteredText3("\u7d42\u4e86\u51e6\u7406\u4e2d...", 80, j);
                this.painter.endFrame();
                // Pauses 100 ms after presenting the progress frame and before the save starts.
                try {
                    Thread.sleep(100L);
                } catch(Exception _ex) {
                }
                this.saveGame2();
                this.painter.beginFrame();
                this.painter.setFontSize(12);
                // Always an even index from 0 to 18 when bufferIndex >= -5, e.g. bufferIndex 7
                // gives (12 % 10) * 2 = 4.
                this.flavorIndex = (this.bufferIndex + 5) % 10 * 2;
                this.updateText(1, "\uff71\uff78\uff7e\uff7d");
                this.updateText(2, "");
                this.flushTopIcons();
                drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                j = Color.rgb(255, 255, 255);
                drawCenteredText3("\u30A2\u30D7\u30EA\u3092\u7D42\u4E86\u3057\u307E\u3057\u305F", 80, j);
                drawCenteredText3("\u30DF\u30CB\u304A\u77E5\u3089\u305B", 120, j);
                showTextBox(this.dialogTexts[this.flavorIndex], 150, Color.rgb(255, 255, 255));

                this.painter.endFrame();
                // Set only on the default path, after the final frame has been presented.
                this.screenState3 = -4;
                this.redraw();
                break;
        }
    }

    private int hitTestCell3(int i, int j) {
        boolean flag = false;
        int k = -1;
        if(this.screenState3 == this.lastState) {
            flag = this.slotActive[0];
        }
        // Hits count only when the screen is still in lastState and slot 0 is active. x is
        // inclusive at both ends, while y covers barWidth rows of cellGap pixels, half-open. A
        // cellGap of 0 makes the y range empty, so the division is never reached.
        if(flag && i >= this.columns && i <= this.columns + this.gridWidth && j >= this.columnCount && j < this.columnCount + this.barWidth * this.cellGap) {
            // Row index, e.g. columnCount 50, cellGap 20 and j 95 give row 2.
            int l = (j - this.columnCount) / this.cellGap;
            if(this.cellHighlights[l]) {
                k = l;
            }
        }
        return k;
    }

    private int isSpecialItem(int i) {
        // bits 4..7 of the cell flags hold the item kind
        int j = (this.cellFlags3[i] & 0xf0) >> 4;
        // Returns 1 only for kind 11 and 0 for every other kind.
        if(j == 11) {
             return 1;
        }else{return 0;}

    }
    private int randomBelow3(int i) {
        int k = 0;
        // Any bound of 0 or less yields 0 instead of a modulo by zero or a negative bound.
        if(i <= 0) {
            return 0;
        } else {
            int j = this.random.nextInt();
            j += this.pageIndex2;
            // Drops the two lowest decimal digits before the modulo. For example, 123456 with
            // pageIndex2 0 gives 1234 % 6 = 4, always within 0 to i-1.
            k = j / 100;
            // Integer.MIN_VALUE / 100 is not MIN_VALUE, so negating never overflows here.
            k = k < 0 ? k * -1 : k;
            return k % i;
        }
    }

    private String fetchText(String s) {
        // The parameter is appended only to URLs that already carry a query, so it joins the
        // existing query with '&'.
        if(s.indexOf("?") >= 0) {
            s = s + "&android=on";
        }
        byte[] buf = fetchUrlBytes(s);
        try {
            // The body is decoded as Shift_JIS with carriage returns removed. A null or
            // undecodable body falls into the catch and gives an empty string.
            return replaceAllText(new String(buf, 0, buf.length, "SJIS"), "\r", "");
        } catch(Exception exception) {
            return "";
        }
    }

    private boolean isOutsideView(int i, int j) {
        boolean flag = false;
        // The compact layout never treats a cell as off screen.
        if(compactLayout) {
            flag = false;
        } else if((i -= offsetX2) < -1) {
            flag = true;
        } else if(i > 6) {
            flag = true;
        } else if((j -= offsetY2) < -1) {
            flag = true;
        } else if(j > 5) {
            flag = true;
        }
        return flag;
    }

    /**
     * This is a depth-first search for a path of exactly pathLength2 steps that ends on (targetX,
     * targetY). actionTypes[depth] records the step codes 3, 4, 5 and 2 for directions 0 to 3. The
     * caller must clear isDirty first.
     */
    private void floodFill(int dir, int x, int y, int depth) {
        // Once the target is found, every remaining branch returns before writing. This leaves
        // actionTypes holding the successful path.
        if(isDirty) {
            return;
        }
        if(pathLength2 <= depth) {
            return;
        }
        switch(dir) {
            case 0: // '\0'
                actionTypes[depth] = 3;
                break;

            case 1: // '\001'
                actionTypes[depth] = 4;
                break;

            case 2: // '\002'
                actionTypes[depth] = 5;
                break;

            case 3: // '\003'
                actionTypes[depth] = 2;
                break;
        }
        // The last step succeeds only if it lands exactly on the target.
        if(pathLength2 == depth + 1) {
            if(targetX == x && targetY == y) {
                isDirty = true;
            }
            return;
        }
        // Entry bits 4, 2, 8 and 1 open moves to x+1, x-1, y-1 and y+1. Each test skips the
        // direction that would reverse the step just taken.
        if((findEntryValue(x, y) & 4) != 0 && dir != 1) {
            floodFill(2, x + 1, y, depth + 1);
        }
        if((findEntryValue(x, y) & 2) != 0 && dir != 2) {
            floodFill(1, x - 1, y, depth + 1);
        }
        if((findEntryValue(x, y) & 8) != 0 && dir != 0) {
            floodFill(3, x, y - 1, depth + 1);
        }
        if((findEntryValue(x, y) & 1) != 0 && dir != 3) {
            floodFill(0, x, y + 1, depth + 1);
        }
    }

    private void saveGame2() {
        DataOutputStream dataoutputstream = null;
        try {
            // The layout is fixed: 2108 bytes of header, counters, four 161-byte city blocks, 40
            // eight-int cell records and flags, then 20 writeUTF strings. Any reader must follow
            // this exact order.
            dataoutputstream = Storage.openOutput("0", 0);
            dataoutputstream.writeByte(9);
            dataoutputstream.writeByte(3);
            dataoutputstream.writeByte(3);
            dataoutputstream.writeByte(2);
            dataoutputstream.writeInt(this.coinStock[0]);
            dataoutputstream.writeInt(this.cursorSpeed);
            for(int i = 0; i < 10; i++) {
                dataoutputstream.writeInt(this.cropStock[0][i]);
            }

            dataoutputstream.writeInt(this.cropLevel);
            dataoutputstream.writeInt(this.backgroundColor);
            for(int j = 0; j < 4; j++) {
                dataoutputstream.writeInt(this.cityLevels[j]);
                dataoutputstream.writeInt(this.cityCounts[j]);
                dataoutputstream.writeInt(this.buyPrices[j]);
                dataoutputstream.writeLong(this.accrued[j]);
                dataoutputstream.writeInt(this.cityIncomes[j]);
                dataoutputstream.writeInt(this.trainingProgress[j]);
                dataoutputstream.writeInt(this.assignedUnit[j]);
                for(int k = 0; k < 32; k++) {
                    dataoutputstream.writeInt(this.cropCounts[j][k]);
                }

                dataoutputstream.writeBoolean(this.unlockedFlags[j]);
            }

            for(int l = 0; l < 32; l++) {
                dataoutputstream.writeBoolean(this.boughtFlags[l]);
            }

            for(int i1 = 0; i1 < 40; i1++) {
                dataoutputstream.writeInt(this.cellFlags[i1]);
                dataoutputstream.writeInt(this.tileCounts[i1]);
                dataoutputstream.writeInt(this.cellAge[i1]);
                dataoutputstream.writeInt(this.bonusCounts[i1]);
                dataoutputstream.writeInt(this.costArr[i1]);
                dataoutputstream.writeInt(this.cellRotations[i1]);
                dataoutputstream.writeInt(this.enemyGold[i1]);
                dataoutputstream.writeInt(this.enemyDrop[i1]);
            }

            for(int j1 = 0; j1 < 8; j1++) {
                dataoutputstream.writeInt(this.bannerWidths[j1]);
            }

            dataoutputstream.writeInt(this.cursorIndex5);
            dataoutputstream.writeInt(this.bonusAmount2);
            dataoutputstream.writeInt(this.turn);
            dataoutputstream.writeInt(this.boardCellY2);
            dataoutputstream.writeInt(this.coinCount3);
            dataoutputstream.writeInt(this.coinCount3);
            dataoutputstream.writeInt(this.coinCount3);
            dataoutputstream.writeInt(this.boardFrame3);
            dataoutputstream.writeBoolean(this.boardReady);
            dataoutputstream.writeBoolean(this.canDraw);
            dataoutputstream.writeBoolean(this.firstRun);
            dataoutputstream.writeBoolean(this.dirty5);
            dataoutputstream.writeBoolean(this.allCleared);
            dataoutputstream.writeBoolean(this.ghostMode);
            dataoutputstream.writeBoolean(this.dirty6);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeBoolean(this.autoSave);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeBoolean(this.inputLocked);
            dataoutputstream.writeInt(this.frameCount);
            dataoutputstream.writeInt(this.frameCount);
            dataoutputstream.writeInt(this.dayCount);
            dataoutputstream.writeInt(this.cursorIndex2);
            for(int k1 = 0; k1 < 20; k1++) {
                // A null entry throws here and falls into the catch, which still closes and
                // commits the bytes already written.
                dataoutputstream.writeUTF(this.dialogTexts[k1]);
            }

            dataoutputstream.close();
            Storage.commit();
        } catch(Exception _ex) {
            // Errors from this second close or commit are ignored.
            try {
                dataoutputstream.close();
                Storage.commit();
            } catch(Exception _ex2) {
            }
        }
    }

    private void clampScroll5(int i, int j) {
        // Keeps (i, j) inside a window of six columns (offsets 0-5) and five rows (0-4). For
        // example, i 9 with cursorCol2 2 moves cursorCol2 to 4.
        if(i - this.cursorCol2 > 5) {
            this.cursorCol2 = i - 5;
        }
        if(i - this.cursorCol2 < 0) {
            this.cursorCol2 = i;
        }
        if(j - this.cursorRow > 4) {
            this.cursorRow = j - 4;
        }
        if(j - this.cursorRow < 0) {
            this.cursorRow = j;
        }
    }

    private void handleTouchAction(int i, int j, int k) {
        if(!this.slotActive[k]) {
            return;
        }
        if(this.actionQueue[k] != -1) {
            this.setPendingMode(this.actionQueue[k], k, false);
            // Button flags are changed under the renderer lock so a frame is not drawn mid-update.
            renderer.lock();
            this.setButtonFlags(this.actionQueue[k], false);
            renderer.unlock();

            this.playEffectFor(this.actionQueue[k]);
            if(this.actionQueue[k] == 13) {

                openUrl("https://farm-app.example/");
            }
            if(this.actionQueue[k] == 14) {
                this.dirty7 = true;
                // Actions 14, 15, 16 and 19 each toggle a single flag bit: 32, 64, 128 and 1024.
                this.flags ^= 32;
            }
            if(this.actionQueue[k] == 15) {
                this.dirty7 = true;
                this.flags ^= 64;
            }
            if(this.actionQueue[k] == 16) {
                this.dirty7 = true;
                this.flags ^= 128;
            }
            if(this.actionQueue[k] == 19) {
                this.dirty7 = true;
                this.flags ^= 1024;
            }
            if(this.actionQueue[k] == 18) {
                this.dirty7 = true;
                if(this.autoRotate) {
                    // cycles through off, 0x100 and 0x200
                    int l = this.flags;
                    // From off this sets 0x200. If either 0x200 or 0x100 is set, both are cleared
                    // back to off.
                    if((l & 512) != 0) {
                        l &= 0xfffffcff;
                    } else
                    if((l & 256) != 0) {
                        l &= 0xfffffeff;
                    } else {
                        l |= 0x200;
                    }
                    this.flags = l;
                } else {
                    this.flags ^= 256;
                }
                this.bannerShown = false;
                // The banner is hidden for 2.5 s after this toggle; action 20 instead shows it for
                // 4 s.
                this.endTick = System.currentTimeMillis() + 2500L;
            }
            if(this.actionQueue[k] == 20) {
                this.dirty7 = true;
                this.orientation = nextCycleValue(this.orientation);
                this.bannerShown = true;
                this.endTick = System.currentTimeMillis() + 4000L;
            }
            // Marks the queued action consumed so it runs only once per press.
            this.actionQueue[k] = -1;
            if(!this.isBlocked(this.actionArgs[k])) {
                this.releaseKey(this.actionArgs[k]);
            }
            if(this.activeMask == 0) {
                this.dirty2 = false;
            }
        }
        int i1 = 0;
        // The frame and cursor handling below run only for slot 0.
        if(k != 0) {
            return;
        }
        if(this.frameIndex != -1) {
            int j1 = this.getScale(this.frameIndex);
            if(j1 != 0) {
                this.frameIndex = -1;
                this.barWidth = -1;
                this.pressAndStamp(j1);
            }
        }
        if(this.cursorCell != -1) {
            int k1 = this.cursorCell;
            // In auto-play mode, cursor cells 7 to 15 map to menu commands 0 to 8. The switch
            // below then leaves i1 at 0, so no press is stamped.
            if(this.autoPlay2) {
                switch(this.cursorCell) {
                    case 7: // '\007'
                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                    case 11: // '\013'
                    case 12: // '\f'
                    case 13: // '\r'
                    case 14: // '\016'
                    case 15: // '\017'
                        k1 -= 7;
                        runMenuCommand(k1);
                        break;
                }
            }
            renderer.lock();
            this.drawDiagEntry(this.cursorCell, false);
            renderer.unlock();
            switch(this.cursorCell) {
                default:
                    i1 = 1;
                    break;

                case 0: // '\0'
                    this.showBorder = true;
                    i1 = 1;
                    break;

                case 1: // '\001'
                    this.showBorder = false;
                    i1 = 1;
                    break;

                case 3: // '\003'
                    i1 = 4;
                    break;

                case 4: // '\004'
                    i1 = 5;
                    break;

                case 5: // '\005'
                    i1 = 2;
                    break;
                case 6: // '\006'
                    i1 = 3;
                    break;

                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 10: // '\n'
                case 11: // '\013'
                case 12: // '\f'
                case 13: // '\r'
                case 14: // '\016'
                case 15: // '\017'
                    if(this.autoPlay2) {
                        break;
                    }
                    if(this.screenState3 == 13) {
                        i1 = 5;
                    } else {
                        i1 = getBaseIndex();
                    }
                    break;
            }
            // The cursor cell is consumed whether or not a press follows.
            this.cursorCell = -1;
            if(i1 != 0) {
                this.pressAndStamp(i1);
            }
        }
    }

    private int mapKey(int i) {
        // Keys 20 to 22 become 9 to 11 only in their matching state 120, 121 or 122, or all
        // together in 124. Key 23 maps to 14 only in 124. Other states pass keys through.
        switch(this.screenState3) {
            case 120:
                if(i == 20) {
                    i = 9;
                }
                break;

            case 121:
                if(i == 21) {
                    i = 10;
                }
                break;

            case 122:
                if(i == 22) {
                    i = 11;
                }
                break;

            case 124:
                switch(i) {
                    case 20: // '\024'
                        i = 9;
                        break;

                    case 21: // '\025'
                        i = 10;
                        break;

                    case 22: // '\026'
                        i = 11;
                        break;

                    case 23: // '\027'
                        cropsAlive = !musicOn;
                        i = 14;
                        break;
                }
                break;
        }
        return i;
    }

    private void startSession() {
        if(ghostMode) {
            // Ending a ghost session deducts a tenth of asset 0 with integer division, e.g. 1234
            // takes off 123.
            long l = assetAt(0);
            accrued[0] -= l / 10L;
            saveGame2();
            screenState3 = 105;
            ghostMode = false;
            return;
        }
        bestScore2 = 0;
        // The flag is set before saving, so the saved file records the session as started.
        ghostMode = true;
        saveGame2();
        comboCount2 = 0;
        cursorColumn = 0;
        bonusCount2 = 0;
        if(allCleared) {
            resetSeason2();
            beginTurn();
        } else {
            drawFadeTransition();
            playTransition(1);
            resetSeason2();
            screenState3 = 106;
        }
    }

    private void drawImage(int x, int y, int w, int h) {
        // Copies the region to the same position it occupies in activeUnit.
        painter.drawRegion(activeUnit, x, y, x, y, w, h);
    }

    private void drawMessageBox(String s, int i, int j) {
        // Centers a panel for text width j, 8 px wider on each side. For example, j 200 with two
        // lines gives x 12, width 216 and height 60.
        int k = (240 - j) / 2;
        int l = i - 4;
        int i1 = j + 16;
        int j1 = countChar(wrapText(s, j), '\n') + 1;
        drawResultPanel(k - 8, l, i1, j1 * 14 + 32);
        drawCenteredTextAt(s, i, Color.rgb(255, 255, 255), j);
    }

    private void drawCenteredText5(String s, int i) {
        int j = measureMaxLineWidth(s);
        // Centers the widest line on the 240 px screen.
        drawStatusLine(s, (240 - j) / 2, i);
    }

    private void drawTutorialScreen() {
        drawColorRect(0, 0, 240, 240, backgroundColor);
        int i = Color.rgb(204, 255, 204);
        drawShadowText("\u8fb2\u5712\u306b\u884c\u304d\u307e\u3057\u3087\u3046\uff01", 12, i, Color.rgb(0, 0, 0));
        String s = "\u8fb2\u5712\u3067\u306f\u3001\u571f\u5730\u3068\u7a2e\u3092\u8cb7\u3063\u3066\u3001\u7a2e\u3092\u8494\u304d\n\u8fb2\u4f5c\u7269\u3092\u80b2\u3066\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002\n\n\u7a2e\u306f\u8cb7\u3046\u4ee5\u5916\u306b\u3001\u8fb2\u4f5c\u7269\u304c\u53ce\u7a6b\u3067\u304d\u305f\u3068\n\u304d\u3084\u3001\u7279\u5b9a\u306e\u8fb2\u4f5c\u7269\u304c\u8fd1\u304f\u306b\u690d\u3048\u3089\u308c\u3066\n\u4ea4\u914d\u3057\u305f\u5834\u5408\u306b\u3082\u624b\u306b\u5165\u308a\u307e\u3059\u3002\n";
        drawShadowText(s, 32, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawRightText("[\u6c7a\u5b9a]\u3067\u6b21\u3078", 232, 220, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
    }

    private void drawSeedMenu3() {
        drawMenu(labelTexts, 8, 28, growthRate, getSlotFlags());
        drawMessage(helpTexts2[growthRate]);
    }

    private void showSettings() {
        drawBoard(null, soundOn);
    }

    private void drawFieldCell(int i, int j) {
        int k = findTransition(i, j);
        int l = i - cursorX;
        int i1 = j - cursorY2;
        // This uses the same visible window as drawFarmCell but scrolls by cursorX and cursorY2.
        if(l < -1 || i1 < -1 || l > 6 || i1 > 5) {
            return;
        }
        painter.setClip(0, 40, 240, 200);

        int i2 = cellToPixelY(l);

        int k2 = cellYWide(i1);
        painter.drawSprite(groundSprite, i2, k2);
        // A crop sprite takes precedence over the fixed sprites at (0,0) and (14,11).
        if(k != -1) {
            painter.drawSprite(cropSprites[cropIndex[k]], cellToPixelY(l) + 2, cellYWide(i1) + 2);
        } else
        if(i == 0 && j == 0) {
            painter.drawSprite(background, cellToPixelY(l) + 2, cellYWide(i1) + 2);
        } else
        if(i == 14 && j == 11) {
            painter.drawSprite(bushSprite, cellToPixelY(l) + 2, cellYWide(i1) + 2);
        }
        // The stripes at (6,6) are drawn even when a crop occupies that cell.
        if(i == 6 && j == 6) {
            drawStripes(cellToPixelY(l) + 34, cellYWide(i1), 35, 0, Color.rgb(0, 0, 0), 3);
        }
        // Markers are walked from 3 down to 0, so the lowest index is drawn last.
        for(int j4 = 3; j4 >= 0; j4--) {
            int l4 = cellTypes[j4];
            if(l4 == cursorX + l) {
                int i5 = cellLevels[j4];
                if(i5 == cursorY2 + i1) {
                    int j5 = bufferA[j4];
                    drawPlayerSprite(l4, i5, j4, j5);
                }
            }
        }

        painter.resetClip();
        return;
    }
}
