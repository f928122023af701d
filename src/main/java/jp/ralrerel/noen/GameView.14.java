package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private boolean bonusReached;
    private int skillMode;
    private int itemCursor;
    private boolean bgmPlaying;
    private Sprite cursorSprite;
    private int dayCount;
    private int eventCounter;
    private long endTime;
    private int cursorIndex2;
    private int flavorIndex;
    private int gameStage;
    private int goalValue;
    private int backgroundColor;
    private boolean gameOver;
    private long elapsedMs;
    private boolean menuOpen;
    private int eventRoll;
    private int itemIndex;
    private int hintIndex;
    private int cursorY4;
    private int keyRepeat;
    private Sprite keySprite;
    private String message;
    private int floodLimit;
    private long lastTime;
    private int pathLength3;
    private int noticeTimer;
    private Painter painter;
    private boolean noticeChosen;
    private boolean quickMode;
    private int queueSize;
    private int questCount;
    private Sprite panelSprite;
    public int menuIndex;
    private float scale;
    private Sprite frameSprite;
    private boolean dirtyFlag;
    private int questState;
    Sprite sprite;
    private int delayLong;
    private boolean autoSaveDisabled;
    private Noen activity;
    private boolean finished2;
    private int bonusPoints;
    private boolean soundEnabled;
    private boolean confirmed;
    private int dragDX;
    private int dragDY;
    Sprite backSprite;
    private long startTime;
    private int yearCount;
    public int zoomLevel;
    private int cellHeight;
    private int turnLimit;
    private int cellWidth2;
    private int bufferIndex;
    Sprite coinImage;
    private int choiceIndex;
    Sprite backgroundTile;
    private boolean animatingBoard;
    private int cursorX5;
    private int eventHour;
    private int cursorY8;
    private int hintCount;
    private boolean gridVisible;
    private int cursorWidth;
    private int dragStartY;
    private boolean busy2;
    private boolean dialogOpen;
    private int cursorHeight;
    private boolean dragEnabled;
    private int idleFrames;
    private boolean inputLocked;
    Sprite iconSprite;
    private int itemAmount;
    private boolean jumpPending;
    private String[] keyLabels;
    private int kindIndex;
    private boolean actionTaken;
    private int loopCount;
    private boolean loaded;
    private int maxTurns;
    private int nextHint;
    private int offsetY;
    private boolean onBoard;
    private int phase;
    private long pauseTime;
    private int playerFocus;
    private int phaseStep;
    private byte state;
    private int subState;
    private boolean showGrid;
    private int bonusLevel;
    private boolean useTouch;
    private boolean updateCalled;
    private boolean visible;
    private boolean vibrate;
    private boolean waitClick;
    private int scrollX;
    private boolean checkCount;
    private boolean yearEnded;
    private int yearCursor;
    private boolean yieldShown;
    private String statusText;
    private int zoomStep;
    private boolean zoomed;
    private int[] rankOrder;
    private int[] unitOrder;
    private int[] itemFlags;
    private int[] rankValues;
    private boolean[] unitDead;
    final long[] baseValues;
    private String[] eventTexts;
    private String[] itemTexts;
    final int[] growDays;
    Sprite[] cardSprites;
    Sprite[] barnSprites;
    private int[] cropStageA;
    private int[] cellLevels2;
    private int[] cellX;
    private int[] cellY2;
    private int[] staminaLeft;
    private int[] staminaMax;
    private long[] funds;
    private long[] cellTimers;
    private int[] cropRipeness;
    private int[] plotFlags;
    private int[] cellLevel;
    private int[] tileStages;
    private int[] plotTimers;
    private boolean[] bankrupt;
    private boolean[] cellVisited;
    private boolean[] skipTurn;
    final String[] stageNames;
    final String[] menuLabels6;
    final String[] hintTexts3;
    final String[] tipTexts;
    private String[] accessoryNames;
    private String[] cropLabels2;
    private String[] itemNames2;
    private String[] labelTexts;
    private String[] hintTexts;
    private int screenState3;
    final String[][] helpTexts;
    private int[][] cropCounts;
    private int[] energy2;
    private int[] assignedUnit;
    private long[] accrued;
    private int[] cellFlags4;
    private int[] tileCounts;
    private int[] cellAge;
    private int[] queueItems;
    private int lineBase;
    private boolean editing;
    private String currentTrack;
    private boolean[] clickFlags;
    private boolean[] settingFlags;
    private int[] yearScores;
    private int[] bonusFlags;
    private String[] dialogTexts;
    private SurfaceHolder surfaceHolder;

    /**
     * detailed shows fame, average care and item count in place of funds and values. showYield
     * makes the third line show the sale amount from cellTimers.
     */
    private void drawPlotInfo(int slot, int y, boolean showYield, boolean detailed) {
        drawCropSprite(slot, 63, y);
        if (!detailed) {
            drawItemText("資金：" + formatNumber2(funds[slot]), 116, y + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawItemText("農価：" + formatNumber2(sumCropValue(slot)), 116, y + 24, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawItemText((showYield ? "売上：+" + formatNumber2(cellTimers[slot]) : "種価：" + formatNumber2(weightedScore(slot))), 116, y + 38, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        } else {
            drawItemText("農園の知名度：" + cropRipeness[slot], 116, y + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            // A -1 from averageCropValue means no value and is shown as "--".
            drawItemText("平均手入れ度：" + (averageCropValue(slot) == -1 ? "--" : "" + averageCropValue(slot)), 116, y + 24, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            drawItemText("保有ｱｲﾃﾑ数　：" + countOwnedFlags(slot), 116, y + 38, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        drawColorLabel("■", 15, y + 10, getTypeColor(slot));
        drawItemText(getPlayerName(slot), 27, y + 10, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String text;
        int textX;
        int textY;
        int fg;
        // A bankrupt player gets the label in place of the stamina lines.
        if (this.bankrupt[slot]) {
            text = "破産";
            textX = 29;
            textY = y + 23;
            fg = Color.rgb(255, 170, 170);
        } else {
            drawItemText("体力 ", 25, y + 23, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            text = this.staminaLeft[slot] + "/" + this.staminaMax[slot];
            textX = 25;
            textY = y + 36;
            fg = Color.rgb(255, 255, 255);
        }
        drawItemText(text, textX, textY, fg, Color.rgb(0, 0, 0));
    }

    private void drawColorLabel(String text, int x, int y, int color) {
        painter.setColor(color);
        drawSeedCaption(text, x, y);
    }

    /**
     * Sows one random held seed kind on the first of the 40 plots whose low four bits equal slot
     * and whose kind bits 8..15 are 32. It costs 3 energy and one seed. Nothing changes with under
     * 3 energy, with no such plot, or with no seeds, and only that first plot is tried.
     */
    private void sowSeed(int slot) {
        if (this.energy2[slot] < 3) {
            return;
        }
        int plot = 0;
        while (plot < 40) {
            int flags = cellFlags4[plot];
            if ((flags & 0xf) != slot || (flags & 0xf) != slot || (0xff00 & flags) >> 8 != 32) {
                plot++;
                continue;
            }
            // Lists kinds 0..31 with a positive count, so the pick is even among the kinds held.
            int[] crops = new int[32];
            int countAvail = 0;
            for (int i3 = 0; i3 < 32; i3++) {
                if (this.cropCounts[slot][i3] > 0) {
                    crops[countAvail] = i3;
                    countAvail++;
                }
            }
            if (countAvail != 0) {
                int chosen = crops[randomBelow(countAvail)];
                selectCell(plot);
                this.assignedUnit[slot] = plot;
                this.cropCounts[slot][chosen]--;
                this.energy2[slot] -= 3;
                this.cellAge[plot] = 1;
                this.tileCounts[plot] = 1;
                // the crop kind is kept in bits 8..15
                this.cellFlags4[plot] = this.cellFlags4[plot] & ~0xff00 | chosen << 8;
                drawWhiteText(this.helpTexts[chosen][0] + "の種を蒔きました！");
                drawHeader();
                drawTile2(plot, slot);
                drawStatusBar(slot);
                releaseSlot(this.skillMode);
            }
            break;
        }
    }

    private int countOpenPlots() {
        int count = 0;
        // Index 0 is not counted, so the result is 0..3.
        for (int i = 1; i < 4; i++) {
            if (!this.unitDead[i]) {
                count++;
            }
        }
        return count;
    }

    private int countItems2(int itemId) {
        int count = 0;
        for (int i = 0; i < 56; i++) {
            int v = itemFlags[i];
            // Counts entries whose low four bits equal itemId and whose bits 8..15 equal 36.
            if ((v & 0xf) == itemId && (v & 0xff00) >> 8 == 36) {
                count++;
            }
        }
        return count;
    }

    private Sprite getCropSprite(int slot) {
        int type = (plotFlags[slot] & 0xff00) >> 8;
        boolean usePlayerSprite = type == 9 || type == 10 || type == 12 || type == 22 || type == 27 || type == 29
                || type == 31 || type == 34 || type == 15 || type == 16 || type == 18 || type == 19 || type == 24
                || type == 25 || type == 37 || type == 38;
        // tileStages[slot] counts from 1 here; a 0 would index -1.
        Sprite sprite = usePlayerSprite ? cardSprites[tileStages[slot] - 1] : barnSprites[tileStages[slot] - 1];
        return usePlayerSprite && getCategoryValue() == 8 && !getCropFlags(slot)[12] && cellLevel[slot] >= 4
                && !getCropFlags(slot)[1] && !getCropFlags(slot)[2] ? coinImage : sprite;
    }

    /**
     * Fetches up to twenty notice texts at most once per calendar month. Returns true when no
     * fetch is needed or the fetch succeeded. Returns false on a short reply or one that is not
     * "OK"; dayCount then keeps its old value, so the next call tries again.
     */
    private boolean fetchNotice(boolean interactive) {
        Calendar calendar = Calendar.getInstance();
        // year * 100 + month
        int current = (calendar.get(1) * 100) + calendar.get(2) + 1;
        // dayCount holds the month of the last good fetch in the same year*100+month form.
        if (current == this.dayCount && !this.animatingBoard) {
            return true;
        }
        // cursorIndex2 is the number the server sent in field 1, and zero means unset. While the
        // current month is below it, interactive calls skip the fetch.
        if (current < this.cursorIndex2 && this.cursorIndex2 != 0 && interactive && !this.animatingBoard) {
            return true;
        }
        // In interactive mode only, the screen is cleared and flushed before the blocking fetch,
        // and drawing resumes after it.
        if (interactive) {
            painter.setFontSize(12);
            drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
            painter.flush();
        }
        String[] parts = splitByChar('|', fetchText("http://notice.example/common/getinfo.php?last=" + this.dayCount + "&app=Noen&type=2"));
        if (interactive) {
            painter.resume();
        }
        // Field 0 is the status, field 1 the number kept in cursorIndex2, and fields 2..21 fill
        // dialogTexts[0..19]. Any further fields are ignored.
        if (parts.length >= 22 && parts[0].equals("OK")) {
            for (int i = 0; i < 20; i++) {
                this.dialogTexts[i] = parts[i + 2];
            }
            // The month and the texts are saved together, so a restart does not fetch again in the
            // same month.
            this.dayCount = current;
            this.cursorIndex2 = parseLeadingInt(parts[1]);
            saveGame2();
            return true;
        }
        return false;
    }

    private boolean isEmptyCell(int value) {
        return value == -1 || value == 4 || value == 8;
    }

    private int translateKey2(int key) {
        // Keys 7 and 20 are remapped to 1 and 6 only on screen -4; every other key goes through
        // identity.
        if (this.screenState3 == -4) {
            if (key == 7) {
                return 1;
            }
            if (key == 20) {
                return 6;
            }
        }
        return identity(key);
    }

    /**
     * Acts only when the on flag or the track name changes, and currentTrack must not be null.
     * While busy2 is set nothing is recorded, so a later call tries again.
     */
    private void playTrack(boolean enable, String track) {
        if (this.bgmPlaying != enable || !this.currentTrack.equals(track)) {
            if (this.busy2) {
                return;
            }
            this.menuOpen = this.settingFlags[0];
            for (int k = 21; k <= 30; k++) {
                setEnabledFlag(k, enable);
            }
            // The tooltip is drawn directly when the renderer is locked, inside a batch on the
            // game thread when it is running, and with its own lock and post otherwise. When it is
            // running but called off the game thread, nothing is drawn, yet the new state is still
            // recorded.
            synchronized (GameLock.lock) {
                if (renderer.isLocked()) {
                    drawTooltip(enable, track);
                } else if (renderer.isRunning()) {
                    if (isGameThread()) {
                        if (!renderer.isBatching()) {
                            renderer.beginBatch();
                        }
                        drawTooltip(enable, track);
                        if (!renderer.isBatching()) {
                            renderer.endBatch();
                        }
                    }
                } else {
                    renderer.lock();
                    drawTooltip(enable, track);
                    renderer.unlockAndPost();
                }
            }
            this.currentTrack = track;
            this.bgmPlaying = enable;
        }
    }

    private void capSeedCounts() {
        for (int slot = 0; slot < 4; slot++) {
            for (int s = 0; s < 32; s++) {
                // Clamps only from above; negative counts are left as they are.
                this.cropCounts[slot][s] = Math.min(this.cropCounts[slot][s], 999);
            }
        }
    }

    /**
     * Only touch-down events are handled, and the result is true when the current screen consumes
     * them. setLayoutMetrics runs first, so the cell sizes used as divisors are current.
     */
    private boolean handleTouch(int x, int y, boolean isDown) {
        if (!isDown) {
            return false;
        }
        setLayoutMetrics();
        int i = this.screenState3;
        if (i == 117) {
            if (this.clickFlags[0]) {
                // The drag delta is the previous cell minus the new one, so moving right or down
                // gives negative values. hintCount and dragStartY keep the last column and row.
                this.dragDX = this.hintCount - (x / this.cellWidth2);
                this.dragDY = this.dragStartY - (y / this.cellHeight);
                this.hintCount = x / this.cellWidth2;
                this.dragStartY = y / this.cellHeight;
            }
            return true;
        } else if (i == 119) {
            if (this.clickFlags[0]) {
                this.dragDX = this.hintCount - (x / this.cellWidth2);
                this.dragDY = this.dragStartY - (y / this.cellHeight);
                this.hintCount = x / this.cellWidth2;
                this.dragStartY = y / this.cellHeight;
            }
            return true;
        } else if (i != 122 && i != 124) {
            return false;
        } else {
            // On screens 122 and 124, a hit on a cell moves the cursor and counts as an action
            // instead of a drag.
            if (this.dragEnabled && this.clickFlags[0] && hitTestCell2(x, y)) {
                updateCursorPos();
                this.actionTaken = true;
                return true;
            }
            if (this.clickFlags[0]) {
                this.dragDX = this.hintCount - (x / this.cellWidth2);
                this.dragDY = this.dragStartY - (y / this.cellHeight);
                this.hintCount = x / this.cellWidth2;
                this.dragStartY = y / this.cellHeight;
            }
            return true;
        }
    }

    private void showNotice(int left, int top) {
        drawNotice();
        // drawNotice always runs. The mini notice box is added only from zoomLevel 3 up, with no
        // dialog open and the game not finished.
        if (this.finished2 || this.zoomLevel < 3 || this.dialogOpen) {
            return;
        }
        if (this.checkCount) {
            return;
        }
        if (!this.noticeChosen) {
            this.noticeChosen = true;
            // Picks an even index 0..18 from the size of bufferIndex mod 10, so it stays inside
            // the twenty texts; for example -13 gives 6. The choice holds while noticeChosen is
            // set.
            int rest = this.bufferIndex % 10;
            this.flavorIndex = (rest <= 0 ? -rest : rest) * 2;
            this.lastTime = System.currentTimeMillis();
        }
        int prevSize = renderer.getFontSize();
        renderer.setFontSize(12);
        String text = this.dialogTexts[this.flavorIndex];
        int lines = 0;
        for (int i2 = 0; i2 < text.length(); i2++) {
            if (text.charAt(i2) == '\n') {
                lines++;
            }
        }
        // The box is the widest line plus 24 wide and (lines+1)*(font size+2)+32 high; two lines
        // at a painter font size of 12 give 2*14+32 = 60.
        int width2 = measureMaxLineWidth(text) + 24;
        int height2 = ((lines + 1) * (this.painter.getFontSize() + 2)) + 32;
        drawColorRect(left, top, width2, height2, Color.argb(176, 0, 0, 0));
        this.cursorX5 = left;
        this.cursorY8 = top;
        this.cursorWidth = width2;
        this.cursorHeight = height2;
        drawTextBlock("ミニお知らせ", left + 8, top + 6, Color.rgb(255, 255, 0));
        drawTextBlock(this.dialogTexts[this.flavorIndex], left + 12, top + 24, Color.rgb(255, 255, 255));
        renderer.setFontSize(prevSize);
        this.dirtyFlag = true;
    }

    private void playTurn(int player) {
        this.bonusLevel = player;
        drawItem(player);
        int extra = 300;
        // When autoSaveDisabled is set, every draw and wait in the turn is skipped, but the state
        // changes still happen.
        if (!this.autoSaveDisabled) {
            drawTargetInfo();
            advanceTurn(300);
        }
        int next = 6;
        // The first reel takes 0..5 and the second 1..5; floodLimit holds their sum.
        this.hintIndex = randomBelow3(6);
        this.cursorY4 = randomBelow3(5) + 1;
        this.pathLength3 = 0;
        this.floodLimit = this.hintIndex + this.cursorY4;
        // If walkPath returns false for this roll and rollChance(35) passes, both reels are rolled
        // again; the new roll is not checked.
        if (!walkPath(player, true) && rollChance(35)) {
            this.hintIndex = randomBelow3(6);
            this.cursorY4 = randomBelow3(5) + 1;
        }
        // With an even sum both reels are set to half of it, so they always match and the bonus
        // below is paid; for example 2 and 4 become 3 and 3.
        if ((this.hintIndex + this.cursorY4) % 2 == 0 && rollChance(25)) {
            this.hintIndex = this.cursorY4 = (this.hintIndex + this.cursorY4) / 2;
        }
        // spin both reels, then only the second one
        for (int n = 0; n < 6; n++) {
            if (!this.autoSaveDisabled) {
                showPauseDialog(false);
                advanceTurn(this.bonusPoints / 2);
            }
            if (++this.hintIndex >= 6) {
                this.hintIndex = 0;
            }
            if (++this.cursorY4 >= 6) {
                this.cursorY4 = 1;
            }
        }
        // These four steps plus the six above move the second reel ten times, two full turns of
        // its five values 1..5. The first reel's six values 0..5 turn once in the first loop. Both
        // reels therefore stop on the values picked before the spin.
        for (int n = 0; n < 4; n++) {
            if (!this.autoSaveDisabled) {
                showPauseDialog(false);
                advanceTurn(this.bonusPoints / 2);
            }
            if (++this.cursorY4 >= 6) {
                this.cursorY4 = 1;
            }
        }
        if (!this.autoSaveDisabled) {
            showPauseDialog(false);
            advanceTurn(this.bonusPoints / 2);
            waitFrames2(300);
        }
        this.pathLength3 = 0;
        this.floodLimit = this.hintIndex + this.cursorY4;
        // Matching reels pay calcCost(-2); the money is added only after the message has been
        // shown.
        if (this.hintIndex == this.cursorY4) {
            long gain = calcCost(-2);
            this.message = "臨時ボーナスゲット！\n" + "お金が XXX" + "増えました！";
            this.message = replaceAllTextCopy("臨時ボーナスゲット！\n" + "お金が XXX" + "増えました！", "XXX", formatNumber2(gain));
            if (!this.autoSaveDisabled) {
                drawMessage(player, -2);
                advanceTurn(this.bonusPoints + 700);
            }
            long[] jArr = this.funds;
            jArr[player] = jArr[player] + gain;
            if (!this.autoSaveDisabled) {
                showHome();
                consumeRedraw();
                flagRedraw();
            }
        }
        walkPath(player, true);
        drawTitle("移動中…");
        moveSteps(player, this.pathLength3);
        if (!this.autoSaveDisabled) {
            drawTitle("移動完了");
            advanceTurn(100);
        }
        // Kinds 8 and 9 take their first effect only when randomBelow3(4) returns 0. Only kind 5
        // keeps the extra 300 on the final delay.
        int kind = findTableValue(this.cellX[player], this.cellY2[player]);
        switch (kind) {
            case 5:
                chooseMove();
                this.eventRoll = randomBelow3(3);
                if (!this.autoSaveDisabled) {
                    drawDialogB(kind);
                    drawLayer(700);
                }
                next = getHeldItem(kind);
                break;
            case 6:
                next = getHeldItem(6);
                extra = 0;
                break;
            case 7:
                extra = 0;
                break;
            case 8:
                next = randomBelow3(4) == 0 ? 7 : 13;
                extra = 0;
                break;
            case 9:
                next = randomBelow3(4) == 0 ? 8 : 14;
                extra = 0;
                break;
            case 10:
                next = 15;
                extra = 0;
                break;
            case 11:
                next = 16;
                extra = 0;
                break;
            case 12:
                next = 17;
                extra = 0;
                break;
            case 13:
                next = 18;
                extra = 0;
                break;
            case 14:
                next = 19;
                extra = 0;
                break;
            case 15:
                next = 20;
                extra = 0;
                break;
            case 16:
                next = 21;
                extra = 0;
                break;
            default:
                next = kind;
                extra = 0;
                break;
        }
        // An effect id of -1 skips applyItemEffect and its delay, but the message is still drawn.
        if (next != -1) {
            applyItemEffect(player, next);
            if (!this.autoSaveDisabled) {
                drawLayer(this.bonusPoints + 700 + extra);
            }
        }
        if (!this.autoSaveDisabled) {
            if (next == 15 || next == 16) {
                drawItem(player);
                drawImage(0, 0, 240, 240);
                drawStatusBar3(player);
                drawBoard();
                drawCursorHighlight(this.cellX[player], this.cellY2[player]);
                drawLayer(this.bonusPoints + 700);
            }
            drawMessage(player, next);
            drawLayer(this.bonusPoints + 700);
        }
    }

    /**
     * Moves one cell for each entry of cropStageA, which must hold at least steps entries. 2 is
     * y-1, 3 is y+1, 4 is x-1 and 5 is x+1; other values leave the position unchanged. cellLevels2
     * keeps the facing as 0..3, and that is the bit index tested against findValue.
     */
    private void moveSteps(int player, int steps) {
        for (int step = 0; step < steps; step++) {
            int x2 = this.cellX[player];
            int y2 = this.cellY2[player];
            int dir = this.cropStageA[step];
            if (dir != 2) {
                if (dir != 3) {
                    if (dir != 4) {
                        if (dir == 5) {
                            this.cellX[player] = x2 + 1;
                            this.cellLevels2[player] = 2;
                        }
                    } else {
                        this.cellX[player] = x2 - 1;
                        this.cellLevels2[player] = 1;
                    }
                } else {
                    this.cellY2[player] = y2 + 1;
                    this.cellLevels2[player] = 0;
                }
            } else {
                this.cellY2[player] = y2 - 1;
                this.cellLevels2[player] = 3;
            }
            drawItem(player);
            int state = findValue(this.cellX[player], this.cellY2[player]);
            if (step == steps - 1) {
                // on the last step face a direction the cell allows
                if (((1 << this.cellLevels2[player]) & state) == 0) {
                    // Falls back to the lowest allowed bit; if the cell allows none, the facing is
                    // left as it was.
                    for (int b = 0; b < 4; b++) {
                        if (((1 << b) & state) != 0) {
                            this.cellLevels2[player] = b;
                            break;
                        }
                    }
                }
            } else {
                // Between steps the facing already turns toward the next move.
                int dir2 = this.cropStageA[step + 1];
                if (dir2 != 2) {
                    if (dir2 != 3) {
                        if (dir2 != 4) {
                            if (dir2 == 5) {
                                this.cellLevels2[player] = 2;
                            }
                        } else {
                            this.cellLevels2[player] = 1;
                        }
                    } else {
                        this.cellLevels2[player] = 0;
                    }
                } else {
                    this.cellLevels2[player] = 3;
                }
            }
            drawBoard();
            int delay = player == 0 ? this.delayLong : this.bonusPoints;
            if (!this.autoSaveDisabled) {
                advanceTurn(delay);
            }
            // Reaching (15,12) arms the lap bonus. Arriving at (0,0) pays it only when armed and
            // always disarms it, so passing start without having reached that cell pays nothing.
            if (this.cellX[player] == 15 && this.cellY2[player] == 12) {
                this.cellVisited[player] = true;
            }
            if (this.cellX[player] == 0 && this.cellY2[player] == 0) {
                if (this.cellVisited[player]) {
                    // Polls every 15 ms while bit value 2 of updateTouchCounter is set, before
                    // drawing the panel.
                    while ((updateTouchCounter() & 2) != 0) {
                        sleepMs(15);
                    }
                    // The lap bonus is three times calcCost(3).
                    long bonus = calcCost(3) * 3L;
                    String msg = "スゴロクを1週しました！\n" + "ボーナス" + formatNumber2(bonus) + "を手に入れました！";
                    drawGradientPanel(4, 178, 232, 60);
                    drawItemText(wrapText(msg, 212), 14, 188, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                    if (player == 0) {
                        drawLayer(-1);
                    } else if (!this.autoSaveDisabled) {
                        drawLayer(this.bonusPoints + 700);
                    }
                    long[] jArr = this.funds;
                    jArr[player] = jArr[player] + bonus;
                }
                // Player 0 switches the slot between random and aim mode on every pass of start,
                // whether or not a lap was completed.
                if (player == 0) {
                    while ((updateTouchCounter() & 2) != 0) {
                        sleepMs(15);
                    }
                    this.confirmed = !this.confirmed;
                    String msg2 = "スタート地点を通過しました！\n" + "スロットが" + (this.confirmed ? "ランダムモード" : "目押しモード") + "に変わりました！";
                    drawGradientPanel(4, 178, 232, 60);
                    drawItemText(wrapText(msg2, 212), 14, 188, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                    drawLayer(-1);
                }
                this.cellVisited[player] = false;
            }
        }
    }

    private void showEndScreen() {
        drawColorRect(0, 0, 240, 240, this.backgroundColor);
        drawCenteredText5("お疲れさまです。以上で全期間が\n経過したので、ゲーム終了となり\nます。", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawIcon(0, 20, 60);
        drawFrame2(80, 70, 140, 40);
        drawItemText("いろんな農作物作れて\n楽しかったなぁ〜", 90, 78, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        if (this.bonusReached) {
            drawCenteredText5("記録更新!", 126, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
        }
        drawCenteredText5("今回の記録：" + formatNumber(this.elapsedMs), 144, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        String detail = ("資金：" + formatNumber(this.accrued[0]) + "\n") + "農価：" + formatNumber(assetAt(0)) + "\n"
                + "種価：" + formatNumber(weightedSum(0)) + "\n";
        drawCenteredText5("内訳詳細", 160, Color.rgb(204, 255, 204), Color.rgb(0, 0, 0));
        drawCenteredText5(detail, 178, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawNextPrompt();
    }
}
