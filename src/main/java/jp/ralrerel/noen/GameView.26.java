package jp.ralrerel.noen;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView
extends SurfaceView
implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private int eventId;
    private int backgroundColor;
    private int frameCounter;
    private long lastFrameTime;
    private int phase;
    Sprite titleImage;
    Sprite charImage;
    Sprite activeField;
    private Painter painter;
    Sprite bgImage;
    public int orientation;
    Sprite bearImage;
    private boolean autoSaveDisabled;
    private Noen activity;
    Sprite houseSprite;
    public int flags;
    Sprite fontBold;
    private int cursorCol2;
    Sprite fontLarge;
    private int cursorRow;
    private int initialState;
    Sprite fontMono;
    private int scrollX;
    Sprite background;
    private int scrollY;
    private int boardOffsetY;
    private int anchorX;
    private int cropValue;
    private int anchorY;
    private int menuCursor;
    private int cellColumns;
    private volatile boolean exitRequested;
    public int zoomLevel;
    Sprite bushSprite;
    Sprite fenceSprite;
    Sprite cellSprite;
    private boolean paused;
    private float baseScale;
    private int turnCount;
    private int touchX;
    Sprite gateSprite;
    private boolean initialized;
    Sprite overlaySprite;
    private int boardOffsetX;
    Sprite altSprite;
    Sprite cursorSprite;
    private float scale2;
    private int boardHeightPx;
    Sprite altSelectedSprite;
    private boolean battleMode;
    Sprite frameSprite;
    private int touchY;
    private boolean touchDown;
    Sprite iconSprite;
    SoundPlayer soundPlayer;
    SoundPlayer subMusic;
    private boolean actionTaken;
    private boolean busy3;
    private int selectedMenu;
    private int menuCount;
    private int cursorPixelX;
    private int cursorPixelY;
    private int cursorIndex3;
    private int selectedItem;
    private boolean soundEnabled;
    private int waitTime;
    private boolean hasRecord2;
    private int dayCount;
    private int season;
    private String statusText3;
    private int[][] grid;
    final String[][] cropNames;
    Sprite[] tileImages;
    Sprite[] arrowImages;
    Sprite[] cropSprites;
    Sprite[] buttonImages;
    Sprite[] cellSprites;
    Sprite[] bgSprites;
    Sprite[] allies;
    Sprite[] buttonSprites;
    Sprite[] effectSprites;
    Sprite[] buttonSprites2;
    Sprite[] buildingSprites;
    private int[] ownerIds;
    private int[][] stockCounts;
    private int[] actionPoints;
    private int[] actionPointsMax;
    private int[] cropStages;
    private long[] balance;
    private int[] cellFlags;
    private int[] cellData;
    private int[] cellAge2;
    private String[] messageLines;
    private String[] menuLabels;
    final int[][] boardCells;
    private int[] cellStates;
    private int[] cellLevels;
    private int[] bonusValues;
    private int[] bonusLevels;
    final String[] stageNames;
    final String[] tipTexts;
    final String[] itemNames;
    private int screenState3;
    private int[] waitTable;
    private int[] cropTable;
    private int[] actionQueue;
    private int[] linkCounts;
    private int[] seedArray;

    // Cells marked -2 are counted in order; their transition depends on ownership and the current cycle.
    private int findTransition(int cellX, int cellY) {
        int goalIndex = 0;
        int index = 0;
        while (index < this.boardCells.length) {
            if (this.boardCells[index][0] == cellX && this.boardCells[index][1] == cellY) {
                // goalIndex counts the -2 cells before this one, so the first -2 cell in
                // boardCells is goal 0.
                if (this.boardCells[index][2] == -2) {
                    // A -2 cell yields a value only when one of the two ownerIds names it and the
                    // cycle is 3, 7 or 12; every other case gives -1.
                    if (this.ownerIds[0] == goalIndex || this.ownerIds[1] == goalIndex) {
                        int cycle = this.getCycleIndex();
                        if (cycle == 3) {
                            return 0xB;
                        }
                        if (cycle == 7) {
                            return 0xA;
                        }
                        if (cycle == 0xC) {
                            return 8;
                        }
                        return -1;
                    }
                    return -1;
                }
                return this.boardCells[index][2];
            }
            if (this.boardCells[index][2] == -2) {
                ++goalIndex;
            }
            ++index;
        }
        // Coordinates not found in boardCells give 0, which is distinct from the -1 of a -2 cell.
        return 0;
    }

    private int resolveDefault(int value) {
        return -1;
    }

    // Formats an amount with Japanese units (万, 億, 兆), writing at most two unit groups.
    private String formatMoney2(long amount, boolean showPlus, boolean padLeft, boolean noYen) {
        int unitCount = 0;
        int maxUnits = 2;
        long part;
        String digits = "";
        String sign;
        if (amount < 0L) {
            sign = "-";
            amount = -1L * amount;
        } else if (amount > 0L && showPlus) {
            sign = "+";
        } else {
            sign = "";
        }
        while (true) {
            if (amount < 10000L) {
                // A zero remainder is written only when no unit was written, so 0 gives "0円" and
                // 10000 gives "1万円", not "1万0円". 12345 gives "1万2345円".
                if (amount != 0L || unitCount == 0) {
                    digits = digits + amount;
                }
                break;
            }
            // Each branch takes the largest unit group off the front, and digits below the last
            // group written are dropped. Example: 123456789 gives 1億, then 2345万. Because 2345 is
            // 1000 or more the limit falls to one group, so 6789 is lost and the result is
            // "1億2345万円".
            if (amount < 100000000L) {
                part = amount / 10000L;
                amount %= 10000L;
                if (part >= 1000L) {
                    --maxUnits;
                }
                digits = digits + part + "\u4e07";
                // With showPlus set, a group of 100 or more ends the output after that group.
                if (++unitCount < maxUnits && (!showPlus || part < 100L)) {
                    continue;
                }
            } else if (amount < 1000000000000L) {
                part = amount / 100000000L;
                amount %= 100000000L;
                if (part >= 1000L) {
                    --maxUnits;
                }
                digits = digits + part + "\u5104";
                if (++unitCount < maxUnits && (!showPlus || part < 100L)) {
                    continue;
                }
            } else {
                part = amount / 1000000000000L;
                amount %= 1000000000000L;
                // This group has no upper bound and can run to seven digits (Long.MAX_VALUE /
                // 10^12 is 9223372). At 1000 or more, or 100 or more under showPlus, it is the
                // only group written.
                if (part >= 1000L || showPlus && part >= 100L) {
                    --maxUnits;
                }
                digits = digits + part + "\u5146";
                if (++unitCount < maxUnits) {
                    continue;
                }
            }
            break;
        }
        String text = sign + digits + (!noYen ? "\u5186" : "");
        int width = this.painter.textWidth(text);
        if (padLeft) {
            // Width grows by 6 per space instead of being measured again, so the padding relies on
            // a space being 6 px wide. Text already 78 px or wider is left as is.
            while (width < 78) {
                text = " " + text;
                width += 6;
            }
        }
        return text;
    }

    private boolean isMenuState() {
        // False only for states 5, 7, 115, 121, 145 and 146.
        int state = this.screenState3;
        if (state == 5 || state == 7 || state == 115 || state == 121 || state == 145) {
            return false;
        }
        return state != 146;
    }

    private void loadResources2() { // Load all necessary assets for the game, such as images and sound files
        // Any failing load ends the method silently. Later sprites stay unset, and the music and
        // updateTimerA are skipped.
        try {
            ImageRequest request = AssetLoader.loadImage("A1Title.gif");
            request.prepare();
            this.titleImage = request.getSprite();
            request = AssetLoader.loadImage("A2Koma.gif");
            request.prepare();
            this.activeField = request.getSprite();
            request = AssetLoader.loadImage("A2Char.gif");
            request.prepare();
            this.charImage = request.getSprite();
            request = AssetLoader.loadImage("A1KiKare.gif");
            request.prepare();
            this.bgImage = request.getSprite();
            request = AssetLoader.loadImage("A1WTaifu.gif");
            request.prepare();
            this.fontBold = request.getSprite();
            request = AssetLoader.loadImage("A1WOyuki.gif");
            request.prepare();
            this.fontLarge = request.getSprite();
            request = AssetLoader.loadImage("A1WHideri.gif");
            request.prepare();
            this.fontMono = request.getSprite();
            request = AssetLoader.loadImage("A1SStart.gif");
            request.prepare();
            this.background = request.getSprite();
            request = AssetLoader.loadImage("A1SCorn.gif");
            request.prepare();
            this.bushSprite = request.getSprite();
            request = AssetLoader.loadImage("A1SlotMass.gif");
            request.prepare();
            this.fenceSprite = request.getSprite();
            request = AssetLoader.loadImage("A1GKuma.gif");
            request.prepare();
            this.bearImage = request.getSprite();
            request = AssetLoader.loadImage("A1GImo.gif");
            request.prepare();
            this.houseSprite = request.getSprite();
            request = AssetLoader.loadImage("A1LandN.gif");
            request.prepare();
            this.cellSprite = request.getSprite();
            request = AssetLoader.loadImage("A1LandS.gif");
            request.prepare();
            this.gateSprite = request.getSprite();
            request = AssetLoader.loadImage("A1WaterN.gif");
            request.prepare();
            this.altSprite = request.getSprite();
            request = AssetLoader.loadImage("A1WaterS.gif");
            request.prepare();
            this.altSelectedSprite = request.getSprite();
            request = AssetLoader.loadImage("A1Serifu.gif");
            request.prepare();
            this.frameSprite = request.getSprite();
            // The arrays must already hold at least the counts loaded here (9, 9, 18, 6, 13, 11,
            // 8, 3, 3, 4, 4). Yasai, Kuda, Gattai, Ki and Me files are numbered from 1, the rest
            // from 0.
            int i = 0;
            while (i < 9) {
                request = AssetLoader.loadImage("A1Yasai_" + (i + 1) + ".gif");
                request.prepare();
                this.cellSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 9) {
                request = AssetLoader.loadImage("A1Kuda_" + (i + 1) + ".gif");
                request.prepare();
                this.bgSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 18) {
                request = AssetLoader.loadImage("A1Gattai_" + (i + 1) + ".gif");
                request.prepare();
                this.allies[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i <= 5) {
                request = AssetLoader.loadImage("A1Slot_" + i + ".gif");
                request.prepare();
                this.buttonImages[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 13) {
                request = AssetLoader.loadImage("A1Event_" + i + ".gif");
                request.prepare();
                this.cropSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 11) {
                request = AssetLoader.loadImage("A1Item_" + i + ".gif");
                request.prepare();
                this.buttonSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 8) {
                request = AssetLoader.loadImage("A1Raikyaku_" + i + ".gif");
                request.prepare();
                this.effectSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 3) {
                request = AssetLoader.loadImage("A1Ki_" + (i + 1) + ".gif");
                request.prepare();
                this.buttonSprites2[i] = request.getSprite();
                request = AssetLoader.loadImage("A1Me_" + (i + 1) + ".gif");
                request.prepare();
                this.buildingSprites[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 4) {
                request = AssetLoader.loadImage("A1Arrow_" + i + ".gif");
                request.prepare();
                this.arrowImages[i] = request.getSprite();
                ++i;
            }
            i = 0;
            while (i < 4) {
                request = AssetLoader.loadImage("A1FBase_" + i + ".gif");
                request.prepare();
                this.tileImages[i] = request.getSprite();
                ++i;
            }
            // The main music goes to player 0 and the second track to player 1, and both loop.
            MusicData musicData = AssetLoader.loadMusic("A1Main.mld");
            musicData.prepare();
            this.soundPlayer = SoundPlayer.getPlayer(0);
            this.soundPlayer.setMusic(musicData);
            this.soundPlayer.setLoop(true);
            musicData = AssetLoader.loadMusic("A1Sugo.mld");
            musicData.prepare();
            this.subMusic = SoundPlayer.getPlayer(1);
            this.subMusic.setMusic(musicData);
            this.subMusic.setLoop(true);
            this.updateTimerA(true);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private boolean handleCommand(int command) {
        // scale2 is truncated: 2.7 gives hosei 2, a step of 4 and limits of ±96. Below 1 the step
        // and both limits are 0, so the clamps pin boardOffsetY and cropValue at 0.
        int hosei = (int) this.scale2;
        int step = hosei * 2;
        switch (command) {
            case 1:
                // Toggles bit 0x1000 and runs applySettings through the activity's handler rather
                // than on this thread.
                this.flags ^= 0x1000;
                this.activity.handler.post(new Runnable(){

                    @Override
                    public void run() {
                        GameView.this.activity.applySettings();
                    }
                });
                break;
            case 2:
                // Outside battle mode, commands 2, 3 and 6 act on cellColumns and boardOffsetY. In
                // battle mode they act on cropValue only, and 4 and 5 do nothing.
                if (!this.battleMode) {
                    --this.cellColumns;
                    break;
                }
                this.cropValue -= step;
                break;
            case 3:
                if (!this.battleMode) {
                    ++this.cellColumns;
                    break;
                }
                this.cropValue += step;
                break;
            case 4:
                if (!this.battleMode) {
                    this.boardOffsetY -= step;
                }
                break;
            case 5:
                if (!this.battleMode) {
                    this.boardOffsetY += step;
                }
                break;
            case 6:
                if (!this.battleMode) {
                    this.boardOffsetY = 0;
                    this.cellColumns = 0;
                    break;
                }
                this.cropValue = 0;
                break;
            // Returns before the clamping and saveConfig below, and is the only command that
            // returns true.
            case 7:
                this.screenState3 = this.initialState;
                this.clearFlags();
                this.phase = 3;
                this.exitRequested = false;
                this.actionTaken = true;
                return true;
            // Unknown commands change nothing and save nothing.
            default:
                return false;
        }
        // Commands 1 to 6 all reach these clamps, then reapply the orientation and save, even when
        // no value moved.
        if (this.cellColumns <= -12) {
            this.cellColumns = -12;
        }
        if (this.cellColumns >= 12) {
            this.cellColumns = 12;
        }
        if (this.boardOffsetY <= hosei * -48) {
            this.boardOffsetY = hosei * -48;
        }
        if (this.boardOffsetY >= hosei * 48) {
            this.boardOffsetY = hosei * 48;
        }
        if (this.cropValue <= hosei * -48) {
            this.cropValue = hosei * -48;
        }
        if (this.cropValue >= hosei * 48) {
            this.cropValue = hosei * 48;
        }
        Log.i("MyTrace", "andConfigPosX = " + this.boardOffsetY + " andConfigScale = " + this.cellColumns + " dispScale = " + this.scale2 + " step = " + step);
        this.handleOrientation(this.orientation);
        this.saveConfig();
        return false;
    }

    private void updateCursorPos() {
        this.cursorPixelX = this.anchorX + this.boardOffsetX;
        // The index uses 8 cells per row: x 3, y 2 gives 19.
        this.cursorIndex3 = this.cursorPixelX + (this.cursorPixelY = this.anchorY + this.boardHeightPx) * 8;
    }

    // Waits in 15 ms steps (-1 waits until a key ends it); keys 2 and 64 stop the wait,
    // the first press of key 128 clears the texts and ends it.
    private void waitFrames3(int ms) {
        busy3 = true;
        // ms is cut to whole 15 ms steps: 100 waits 6 steps (90 ms), and anything under 15 returns
        // at once.
        int loopCount = ms == -1 ? 1 : ms / 15;
        while (loopCount > 0) {
            sleepMs(15);
            if ((updateTouchCounter() & 2) != 0 || (updateTouchCounter() & 64) != 0) {
                break;
            }
            if (autoSaveDisabled || (updateTouchCounter() & 128) == 0) {
                if (ms != -1) {
                    --loopCount;
                }
                continue;
            }
            // Once autoSaveDisabled is set, key 128 no longer ends later waits.
            autoSaveDisabled = true;
            // Waiting for the release can block longer than ms.
            while ((updateTouchCounter() & 128) != 0) {
                sleepMs(15);
            }
            updateText(1, "");
            updateText(2, "");
            flushTopIcons();
            break;
        }
        busy3 = false;
    }

    private void clearFrame() {
        this.resetState(false);
    }

    private void drawCurtain() {
        this.updateText(1, "");
        this.updateText(2, "");
        this.flushTopIcons();
        int frame = 0;
        int width = 0;
        // Runs 8 frames (frame 0 to 28 by 4) with width 0 to 14 by 2, 25 ms apart.
        while (frame < 32) {
            this.painter.beginFrame();
            int x = 5;
            int count = 0;
            while (x < 120) {
                // Bars further from the screen edges start later. At width 6 the bar at x=5 is 12
                // px wide and the one at x=85 (count 8) is 4 px. Bars where count/2 reaches width
                // are skipped.
                int barWidth = (width - count / 2) * 2;
                int half = barWidth / 2;
                int leftX = x - half;
                // Mirrors the left bar by centering it on 240 - x.
                int rightX = 240 - x - half;
                if (barWidth > 0) {
                    this.drawColorRect(leftX, 0, barWidth, 240, Color.rgb(0, 0, 0));
                    this.drawColorRect(rightX, 0, barWidth, 240, Color.rgb(0, 0, 0));
                }
                x += 10;
                ++count;
            }
            this.painter.endFrame();
            sleepMs(25);
            frame += 4;
            width += 2;
        }
    }

    private void drawGetReward() {
        if (this.hasRecord2) {
            Log.i("MyTrace", "drawGetReward!");
            // The flag is cleared before drawing, so each reward is shown once. Drawing uses the
            // static renderer, not painter.
            this.hasRecord2 = false;
            this.actionTaken = true;
            renderer.beginFrame();
            renderer.setFontSize(12);
            this.drawCenteredText(this.statusText3);
            renderer.endFrame();
            // In state -4 the text is shown without waitForIdle.
            if (this.screenState3 != -4) {
                this.waitForIdle();
            }
        }
    }

    private void drawTooltip3(String text, int cell, int textColor, int offsetX, int offsetY) {
        int width = this.painter.textWidth(text) + 12;
        // cell is a 9-wide index, taken relative to cursorCol2 and cursorRow. The width includes 6
        // px of padding on each side.
        int dx = this.cellXWide(cell % 9 - this.cursorCol2) + offsetX;
        int dy = this.getRowY(cell / 9 - this.cursorRow) - 8 + offsetY;
        // Keeps the panel within x 2 to 238. When it is wider than 236 the left limit wins and the
        // right edge runs past 238.
        if (dx + width > 238) {
            dx -= (dx + width) - 238;
        }
        if (dx < 2) {
            dx = 2;
        }
        this.drawGradientPanel(dx, dy, width, 21);
        this.drawItemText(text, dx + 6, dy + 5, textColor, Color.rgb(0, 0, 0));
    }

    private void drawHeader() {
        this.drawColorRect(0, this.columnX(0), 240, 175, this.backgroundColor);
        this.drawField(-1);
    }

    private void drawResultDialog() { // Shows the result of the player's action with the remaining money and stamina
        String titleText;
        String bodyText;
        int bodyY = 124;
        int dialogHeight = 120;
        int dialogY = 60;
        int dialogWidth = 200;
        int dialogX = 30;
        // Cases 134, 138 and 139 leave the block by its label and keep the larger 200x120 dialog
        // at x 20. Every other case, including the default, falls through to the compact sizes at
        // x 30.
        resultText: {
            switch (this.eventId) {
                case 126: {
                    titleText = "土地を買いました！";
                    break;
                }
                case 127: {
                    titleText = "土地を奪いました！";
                    break;
                }
                case 128: {
                    titleText = "土地を更地に戻しました！";
                    break;
                }
                case 134: {
                    // Bits 8 to 15 of cellData select both the cropNames row and the stockCounts
                    // column.
                    int tool = (this.cellData[this.cursorIndex3] & 0xff00) >> 8;
                    titleText = this.cropNames[tool][0] + "をLV" + this.cellAge2[this.cursorIndex3] + "にアップさせました！ ";
                    titleText = titleText + this.cropNames[tool][0] + "の種が残り" + this.stockCounts[0][tool] + "個になりました！";
                    dialogX = 20;
                    break resultText;
                }
                case 135: {
                    titleText = "スプリンクラーを設置しました！";
                    break;
                }
                case 137: {
                    // The remaining count is 5 - cropStages[0]; a value of 0 selects the
                    // stamina-limit message.
                    titleText = (this.cropStages[0] == 0 ? "体力上限値が1増えました！" : "体を鍛えました！")
                            + "\n体力アップまで、後" + (5 - this.cropStages[0]) + "回";
                    break;
                }
                case 138: {
                    titleText = "種を買いました！";
                    titleText = titleText + this.cropNames[this.selectedItem][0] + "の種が全部で";
                    titleText = titleText + this.stockCounts[0][this.selectedItem] + "個になりました！";
                    dialogX = 20;
                    break resultText;
                }
                case 139: {
                    titleText = "種を蒔きました！";
                    titleText = titleText + this.cropNames[this.selectedItem][0] + "の種が残り";
                    titleText = titleText + this.stockCounts[0][this.selectedItem] + "個になりました！";
                    dialogX = 20;
                    break resultText;
                }
                // An unknown eventId still draws the dialog, with an empty title above the money
                // and stamina lines.
                default: {
                    titleText = "";
                    break;
                }
            }
            // short messages use a smaller dialog
            dialogY = 70;
            dialogWidth = 180;
            dialogHeight = 100;
            bodyY = 114;
        }
        // Both body lines show player 0 only.
        bodyText = "残資金：" + this.formatMoney(this.balance[0]);
        bodyText = bodyText + "\n残体力：" + this.actionPoints[0] + "/" + this.actionPointsMax[0];
        this.drawConfirmDialog(dialogX, dialogY, dialogWidth, dialogHeight);
        titleText = this.wrapText(titleText, dialogWidth - 20);
        dialogY += 10;
        this.drawCenteredText5(titleText, dialogY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawCenteredText5(bodyText, bodyY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawTitleBar2(String title) {
        this.drawTileAt(0, 20, 240, 20);
        this.drawCenteredText3(title, 24);
    }

}
