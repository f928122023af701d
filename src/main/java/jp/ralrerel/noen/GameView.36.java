package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private int selectedIndex;
    private boolean dimmed;
    private int cursorY;
    private boolean bgmPlaying;
    private Sprite leftImage;
    private int turn;
    private boolean cancelFlag;
    private int hoverIndex;
    private boolean confirmFlag;
    private int scrollX;
    private int keyState;
    private Sprite labelImage;
    private int scrollY;
    private boolean flushing;
    private int weather;
    private int blinkPhase;
    private boolean needsRedraw;
    private boolean seasonDone;
    private int afterTime;
    private Sprite subLabelImage;
    private Painter painter;
    public int flags;
    private int itemCount;
    private String[] menuLabels4;
    private int blinkIndex;
    private boolean drawDisasterInfo;
    private int blinkTimer;
    private int cropTypeCount;
    private int viewOffsetX;
    private int answerIndex;
    private int boardOffsetY2;
    private int blinkSeed;
    private boolean battleMode;
    private int ipState;
    private long lastFrameTime;
    private int lastInput;
    private boolean flagI2;
    Sprite cancelButton;
    private boolean dirty5;
    private boolean flagI;
    GameActivity activity;
    private int actionParam;
    private boolean autoPlay3;
    private boolean checkingCrops;
    private String[] hintTexts;
    private int revealStep;
    private boolean loadingMode;
    private int cropLevel;
    private boolean skipMode;
    private boolean cancelled;
    private boolean autoFlag;
    private long startTime2;
    private int revealIdx;
    private int phaseTimer;
    private int loadCount;
    private int counter;
    private boolean changeFlag;
    Sprite backButton;
    private int keyCooldown;
    private int playCount;
    private boolean autoSave3;
    private int titleX;
    Sprite iconSprite;
    private boolean showBorder;
    private int titleFrame;
    private boolean enableTouch;
    private byte mode2;
    private boolean decideFlag;
    private int pulsePhase;
    private boolean hardMode;
    private int elapsedMonths;
    private int diagEntry;
    private boolean isNight;
    private int pulseIndex;
    private boolean holdLatch;
    final String[][] captionTable;
    final int[][] cropInfo;
    final String[][] cropNames;
    final String[][][] countryNames;
    final int[][][] priceTable;
    Sprite[] bgSprites;
    private int[] cachedItems2;
    private int[] cropLevels;
    private int[] cropLevels2;
    private int[] cellData;
    private String[] cropNames2;
    private final String[] captions;
    final int[][] marketPrices;
    private int[] rankingIds;
    final int[][] cropWeights;
    private int[][] cropCounts;
    private int[] staminaMax;
    private long[] funds;
    private int[] cropRipeness;
    private boolean[][] unlockFlags;
    private int[] blockedIndexes;
    private boolean[] armedFlags;
    private boolean[] cropNew;
    final String[] cropDescs;
    final String[] cropTitles2;
    final String[] cropSummaries;
    final String[][] labelTable;
    private String[] labels;
    private String[] cropLabels2;
    private String[] altChoices;
    private String[] itemNames2;
    private boolean[] visited;
    private int screenState3;
    final int[][] boardCells;
    private long[] fieldTimeout;
    private int[] cropLabels;
    private int[] cellStates;
    private int[] cellY;
    private int[] boxX;
    private int[] boxY;
    private int[] boxW;
    private int[] boxH;
    private boolean[] boxEnabled;
    private boolean[] boxHover;
    private StringBuffer[] logBuffers;
    private int[] msgX;
    private int[] highlights;
    private int[] cellStates3;
    private int[] dataArr;
    private int[] itemKinds;
    private int[] bonusTable;
    private String[] bodyArr;
    private String[] itemTexts;
    private int[] keyCodesF;

    // 作物ごとの数に重みを掛けた合計
    private long weightedCropTotal(int index) {
        long total = 0L;
        for (int i = 0; i < 40; i++) {
            // The cast to long comes before the multiply, so large counts times weights do not
            // overflow int. Only weight column 0 is used.
            total += (long) this.cropCounts[index][i] * this.cropWeights[i][0];
        }
        return total;
    }

    // 種類ごとの基準値から金額を計算（種類4はマイナス）
    private long calcEventAmount(int kind) {
        int sign = 1;
        long base;
        switch (kind) {
            case 0:
                base = 3L;
                break;
            case 1:
                base = 5L;
                break;
            case 2:
                base = 15L;
                break;
            case 3:
                base = 30L;
                break;
            case 4:
                base = 15L;
                sign = -1;
                break;
            case 5:
                base = 20L;
                break;
            case 9:
                base = 55L;
                break;
            case 10:
                base = 60L;
                break;
            default:
                base = 0L;
                break;
        }
        int level = this.cropLevel;
        if (180 < level) {
            level = 180;
        }
        // The level is capped at 180 first. Kinds not listed get base 0 but still add
        // randomBelow(13), and kind 4 flips the sign. 1400L makes the whole product long. Dividing
        // by 10 comes last, so level 20 gives a factor of 30/10 = 3 without losing the fraction.
        return sign * (base + randomBelow(13)) * 1400L * cropValue(level * 100) * (level + 10L) / 10L;
    }

    // 「n年目m月 季節」の表示文字列
    private String dateLabel() {
        // Months 1 to 12 are year 1 and month 13 starts year 2. Java division truncates toward
        // zero, so elapsedMonths 0 also gives year 1.
        int year = (this.elapsedMonths - 1) / 12 + 1;
        int month = getMonth();
        int season = getSeason();
        String seasonName;
        // Seasons are single-bit values 1, 2, 4 and 8. Any other value leaves the season name
        // empty.
        if (season == 1) {
            seasonName = "春";
        } else if (season == 2) {
            seasonName = "夏";
        } else if (season == 4) {
            seasonName = "秋";
        } else if (season == 8) {
            seasonName = "冬";
        } else {
            seasonName = "";
        }
        return year + "年目" + month + "月 " + seasonName;
    }

    private long calcGrowth(int typeId) {
        long total = this.priceTable[this.cropTypeCount][typeId][1];
        int data = this.cellData[typeId];
        // cellData packs three fields: bits 8 to 15 are the cropInfo row, bits 4 to 7 kindMid and
        // bits 0 to 3 kindLo. For example, 0x0312 gives kind 3, kindMid 1 and kindLo 2.
        int kind = (0xff00 & data) >> 8;
        int kindLo = data & 0xf;
        int kindMid = (data & 0xf0) >> 4;
        long yield = calcYield(typeId, false);
        // Months run from 1 to 12, so the array from getSeasonFlags must hold at least 13 entries.
        // Index 0 is never read.
        for (int month = 1; month <= 12; month++) {
            if (getSeasonFlags(typeId)[month]) {
                total += yield;
            }
        }
        // Takes off a percentage rate; a rate of 25 keeps total*100/125, which is 80%. A rate of
        // -100 would divide by zero.
        long adjusted = total * 100L / (this.cropInfo[kind][2] + 100L);
        isCellFree(kindLo, kindMid);
        return adjusted / 5L;
    }

    private boolean[] selectableFlags() {
        // This is a reference comparison: page 0 is used only when menuLabels4 is the altChoices
        // array itself. unlockFlags[0] holds both pages of 8, at 0 to 7 and 8 to 15.
        int offset = (this.menuLabels4 == this.altChoices) ? 0 : 8;
        // 確認済みのもの、まだ解放されていないものは選べない
        boolean flag[] = new boolean[16];
        for (int i = 0; i < 8; i++) {
            flag[i] = true;
            // An item is selectable only if it is not yet in unlockFlags[0] and its page's enabled
            // flag is set.
            if (this.unlockFlags[0][i + offset] || !getEnabledFlags(offset / 8)[i]) {
                flag[i] = false;
            }
        }
        return flag;
    }

    private void buildMenuOrder() {
        this.itemCount = 0;
        if (!this.battleMode) {
            this.keyCodesF[this.itemCount++] = 0;
        }
        // Entries 1 and 2 need opposite hardMode values, so at most one of them is added.
        // itemCount always ends at 5 or 6, which keyCodesF must be able to hold.
        if (this.battleMode && !this.hardMode && !this.flagI && !this.autoPlay3 && (this.flags & 0x400) != 0) {
            this.keyCodesF[this.itemCount++] = 1;
        }
        if (this.battleMode && this.hardMode && (this.flags & 0x400) != 0) {
            this.keyCodesF[this.itemCount++] = 2;
        }
        // Entries 3 to 7 are always added, in this order, after the conditional ones.
        this.keyCodesF[this.itemCount + 0] = 3;
        this.keyCodesF[this.itemCount + 1] = 4;
        this.keyCodesF[this.itemCount + 2] = 5;
        this.keyCodesF[this.itemCount + 3] = 6;
        this.itemCount += 4;
        this.keyCodesF[this.itemCount++] = 7;
    }

    private boolean submitScore(int score, int type, String note, int course) {
        // The comment is cut to 20 characters before encoding. course is 0-based, while the app
        // parameter counts from 1.
        String comment = note.length() > 20 ? note.substring(0, 20) : note;
        String url = "http://ranking.example/app/AruNoen2/rankingreg.php?app=AruNoen2_" + (course + 1) + "&score=" + generateCode2(score) + "&id=" + this.rankingIds[course] + "&comment=" + urlEncode(comment);
        // The server reply is split on '|', and only a first field exactly equal to "OK" counts as
        // success.
        return splitByChar('|', fetchText(url + "&ver=3"))[0].equals("OK");
    }

    // 表示範囲の左上を求めて上限で抑える
    private void clampScroll(int x, int y) {
        this.scrollX = 0;
        this.scrollY = 0;
        // Keeps the cursor 3 columns from the left and 2 rows from the top. The offset is capped
        // at 9 and 7; for example, x=15 gives 12, clamped to 9.
        if (x > 3) {
            this.scrollX = x - 3;
        }
        if (y > 2) {
            this.scrollY = y - 2;
        }
        this.scrollX = 9 < this.scrollX ? 9 : this.scrollX;
        this.scrollY = 7 < this.scrollY ? 7 : this.scrollY;
    }

    // 止められるか上限に達するまで季節を自動で進める
    private void runGameLoop() {
        clearFlag(0);
        drawFadeTransition();
        playTransition(3);
        // turn and cursorY are overridden while the loop runs and restored afterwards, even when
        // the loop stops early.
        int savedTurn = this.turn;
        int savedY = this.cursorY;
        this.turn = 100;
        this.cursorY = 50;
        while (this.autoSave3) {
            resetSeason2();
            runFarmTurn();
            // autoSave3 is checked after every step, so a stop in the middle of a season leaves
            // the loop before the level is raised.
            if (!this.autoSave3) {
                break;
            }
            // Repeats levelUpField(0) until it returns false or auto mode is stopped.
            while (this.autoSave3 && levelUpField(0)) {
            }
            resetScreen();
            int level = this.cropLevel;
            // When the level has reached 180 and dirty5 is set, the game is reinitialised and the
            // loop ends. Otherwise the level keeps rising by 1 each pass.
            if (level >= 180 && this.dirty5) {
                initGame();
                break;
            }
            if (this.autoSave3) {
                this.cropLevel = level + 1;
            }
        }
        this.turn = savedTurn;
        this.cursorY = savedY;
        resetPhase();
        clearFlag(0);
        revealItem(0);
    }

    private void addButton(int x, int y, int w, int h, int idx) {
        String str = idx == 0 ? "はい" : "いいえ";
        this.msgX[this.diagEntry] = x + 2;
        this.highlights[this.diagEntry] = y + 2;
        this.bodyArr[this.diagEntry] = str;
        this.itemTexts[this.diagEntry] = null;
        this.cellStates3[this.diagEntry] = w - 4;
        this.bonusTable[this.diagEntry] = renderer.fontHeight();
        this.dataArr[this.diagEntry] = h - 4;
        this.itemKinds[this.diagEntry] = idx;
        // Highlights はい when showBorder is set and いいえ when it is not. Two yellow rectangles are
        // drawn, the outer one 2 pixels wider.
        if (this.showBorder && idx == 0 || !this.showBorder && idx == 1) {
            fillRect(x + 1, y + 1, this.cellStates3[this.diagEntry] + 1, this.dataArr[this.diagEntry] + 1, Color.rgb(255, 255, 0));
            fillRect(x, y, this.cellStates3[this.diagEntry] + 3, this.dataArr[this.diagEntry] + 3, Color.rgb(255, 255, 0));
        }
        // diagEntry must advance after the slot arrays are filled and before drawDiagEntry, which
        // reads the new entry.
        this.diagEntry++;
        // The button is drawn as pressed when the first touch point hits this button's slot index.
        drawDiagEntry(idx, findHitSlot(this.cellStates[0], this.cellY[0], false) == idx);
    }

    //実績を達成したかどうかを種類ごとにチェック
    private void checkUnlocks() {
        if (this.armedFlags[1] && this.armedFlags[2] && this.armedFlags[3]) {
            showAchievement(0);
        }
        if (this.visited[1]) {
            int col = 0;
            while (true) {
                // Achievement 1 needs all 16 unlockFlags[0] entries set. The loop stops at the
                // first unset one.
                if (col >= 16) {
                    showAchievement(1);
                    break;
                }
                if (this.unlockFlags[0][col]) {
                    col++;
                } else {
                    break;
                }
            }
        }
        if (this.cropRipeness[0] >= 1000) {
            showAchievement(2);
        }
        if (this.staminaMax[0] >= 100) {
            showAchievement(3);
        }
        if (this.visited[4]) {
            int row = 20;
            while (true) {
                // Achievement 4 needs cropNew[20] through cropNew[39] all set.
                if (row >= 40) {
                    showAchievement(4);
                    break;
                }
                if (this.cropNew[row]) {
                    row++;
                } else {
                    break;
                }
            }
        }
        if (this.funds[0] >= 1000000000L) {
            showAchievement(5);
        }
        if (sumCropCounts(0) >= 10000L) {
            showAchievement(6);
        }
    }

    //アイテム選択メニューの表示
    private void drawListBox(String[] itemLabels, int x, int y, int horz, boolean[] valid) {
        int count = itemLabels.length;
        int mode = this.screenState3;
        int slotX = x + 20;
        int slotY = y + 7;
        int width = maxTextWidth(itemLabels);
        if (mode == 0) {
            // In mode 0 the valid flags are not passed to the hit slots; they only grey out the
            // text below.
            setSlotFlags(slotX, slotY, width, 14, count, true, this.drawDisasterInfo, true);
        } else {
            setSlots(slotX, slotY, width, 14, count, valid);
        }
        for (int i5 = 0; i5 < count; i5++) {
            // A null valid array means every row is drawn as enabled. Rows are 14 pixels apart.
            if (valid != null && !valid[i5]) {
                drawItemText(itemLabels[i5], x + 20, y + 7, Color.rgb(170, 170, 170), Color.rgb(0, 0, 0));
            } else {
                drawPlainText(itemLabels[i5], x + 20, y + 7);
            }
            if (i5 == horz) {
                drawBoardTile(x + 10, y + 7);
            }
            if (getSelectedIndex() == i5) {
                drawColorRect(x + 18, y + 6, maxTextWidth(itemLabels) + 4, this.painter.fontHeight() + 2, Color.rgb(255, 255, 0));
                drawColorLabel(itemLabels[i5], x + 20, y + 7, Color.rgb(0, 0, 0));
            }
            y += 14;
        }
    }

    private void updateSlot(int index, boolean state) {
        int slot = findIndex(index);
        if (slot >= 0) {
            // An enabled box is drawn as text, shifted by the view offsets. The other branches
            // draw a plain sprite without that shift.
            if (this.boxEnabled[slot]) {
                String text = new String(this.logBuffers[slot]);
                drawTextBox(index, text, this.boxX[slot] - this.viewOffsetX, this.boxY[slot] - this.boardOffsetY2, this.boxW[slot], this.boxH[slot], state);
                this.boxHover[slot] = state;
                return;
            } else if (this.cancelled) {
                return;
            } else {
                if (index == 4 && !this.dimmed) {
                    return;
                }
                if (21 <= index && index <= 30 && !this.bgmPlaying) {
                    return;
                }
                if (11 <= index && index <= 12 && !this.confirmFlag && !this.cancelFlag) {
                    return;
                }
                if (index == 12 && !this.cancelFlag && !this.confirmFlag) {
                    return;
                }
                if (7 <= index && index <= 10 && !this.flushing) {
                    return;
                }
                // The sprite grows by 1 pixel on each side unless this battle condition holds and
                // the index is outside 14 to 20.
                drawSprite(this.battleMode && !this.flagI && !this.autoPlay3 && (this.flags & 0x400) == 0 && (14 > index || index > 20) ? this.boxX[slot] : this.boxX[slot] - 1, this.battleMode && !this.flagI && !this.autoPlay3 && (this.flags & 0x400) == 0 && (14 > index || index > 20) ? this.boxY[slot] : this.boxY[slot] - 1, this.battleMode && !this.flagI && !this.autoPlay3 && (this.flags & 0x400) == 0 && (14 > index || index > 20) ? this.boxW[slot] : this.boxW[slot] + 2, this.battleMode && !this.flagI && !this.autoPlay3 && (this.flags & 0x400) == 0 && (14 > index || index > 20) ? this.boxH[slot] : this.boxH[slot] + 2);
                this.boxHover[slot] = false;
            }
        }
    }

    private void drawConfirmDialog(int x, int y, int w, int h) {
        drawFrame3(x, y, w, h);
        int i = y + h;
        // The button label sits 16 pixels above the bottom edge of the frame.
        drawCenteredText("了解", i - 16, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
        clearFrame();
        showMessage(i - 16);
    }

    private void resetHighlight() {
        renderItem(-1);
    }

    private void drawItemPicker() {
        int offset = (this.menuLabels4 == this.altChoices) ? 0 : 8;
        int titleIndex = this.selectedIndex + offset;
        String[] tmpMenuLabels = new String[8];
        int kind = (this.menuLabels4 == this.altChoices) ? 0 : 1;
        boolean[] unlocked = getEnabledFlags(kind);
        for (int k = 0; k < 8; k++) {
            tmpMenuLabels[k] = this.menuLabels4[k];
            if (!unlocked[k]) {
                // Items that are not enabled hide their name, their description and their price.
                tmpMenuLabels[k] = "？？？？？";
            }
        }

        this.needsRedraw = true;
        drawGradientPanel(8, 28, 224, 126);
        drawListBox(tmpMenuLabels, 8, 30, this.selectedIndex, selectableFlags());
        drawMessage(unlocked[this.selectedIndex] ? this.cropTitles2[titleIndex] : "");
        drawBox("左右でリスト切替", 8, 154);
        int labelX = 224;
        int labelY = 37;
        for (int k2 = 0; k2 < 8; k2++) {
            if (unlocked[k2]) {
                String format = formatNumber2(priceOf(0, offset + k2));
                // Prices of items that cannot be chosen are drawn grey (170) instead of white.
                int level = selectableFlags()[k2] ? 255 : 170;
                drawRightText(format, labelX, labelY, Color.rgb(level, level, level), Color.rgb(0, 0, 0));
            }
            labelY += 14;
        }
    }

    private void drawResultMessage(int speaker, int reaction) {
        drawStatusBar(speaker);
        String message = "額は問題じゃない！";
        String message2 = "問題なし！";
        String text = "";

        switch (reaction) {
            case -1:
                if (speaker == 0) {
                    text = "あぁ〜あ、暇だなぁ〜";
                } else if (speaker == 1) {
                    text = "退屈かも…";
                } else if (speaker == 2) {
                    text = "何もせずにすごすのも良し！";
                } else if (speaker == 3) {
                    text = "私暇なんだけど…！";
                }
                break;
            case 0:
                if (speaker == 0) {
                    message = "こつこつと貯めるなり！";
                } else if (speaker == 1) {
                    message = "いまいちかも…";
                } else if (speaker == 3) {
                    message = "もっと欲しかったわ〜！";
                } else if (speaker != 2) {
                    message = "";
                }
                text = message;
                break;
            case 1:
                if (speaker == 0) {
                    message = "順調に貯めるなり！";
                } else if (speaker == 1) {
                    message = "もっと欲しいかも…";
                } else if (speaker == 3) {
                    message = "満足できないわ〜！";
                } else if (speaker != 2) {
                    message = "";
                }
                text = message;
                break;
            case 2:
                if (speaker == 0) {
                    message2 = "これは嬉しいなり！";
                } else if (speaker == 1) {
                    message2 = "なかなか良いかも！";
                } else if (speaker == 3) {
                    message2 = "満足しちゃうかな〜";
                } else if (speaker != 2) {
                    message2 = "";
                }
                text = message2;
                break;
            case 3:
                if (speaker == 0) {
                    message2 = "めちゃくちゃ嬉しいなり！";
                } else if (speaker == 1) {
                    message2 = "かなり良いかも！";
                } else if (speaker == 3) {
                    message2 = "大満足だわ〜";
                } else if (speaker != 2) {
                    message2 = "";
                }
                text = message2;
                break;
            case 4:
                if (speaker == 0) {
                    text = "やられてしまった…！";
                } else if (speaker == 1) {
                    text = "かなりショックかも…";
                } else if (speaker == 2) {
                    text = "これくらい平気！";
                } else if (speaker == 3) {
                    text = "もう辞めるわよ！";
                }
                break;
            case 5:
            case 7:
            case 8:
                if (speaker == 0) {
                    text = "ありがとう！";
                } else if (speaker == 1) {
                    text = "助かったかも！";
                } else if (speaker == 2) {
                    text = "感謝！";
                } else if (speaker == 3) {
                    text = "このお礼は必ずするわ！";
                }
                break;
            case 6:
                if (speaker == 0) {
                    text = "いじわる… もぐらポコリン連れてくぞ！";
                } else if (speaker == 1) {
                    text = "もぐらなんて大嫌い！";
                } else if (speaker == 2) {
                    text = "お前食ってやろうか？";
                } else if (speaker == 3) {
                    text = "かわいくないのね！";
                }
                break;
            case 9:
                if (speaker == 0) {
                    text = "サンタさんありがとう！ これが集めてたプレゼントなんだね！";
                } else if (speaker == 1) {
                    text = "サンタさん最高！";
                } else if (speaker == 2) {
                    text = "素敵なサンタだ！";
                } else if (speaker == 3) {
                    text = "サンタさん大好き！";
                }
                break;
            case 10:
                if (speaker == 0) {
                    text = "ありがとう！ かわいい子供たちは元気？";
                } else if (speaker == 1) {
                    text = "ありがとう！ いつまでもお幸せに！";
                } else if (speaker == 2) {
                    text = "素敵なカップルだ！";
                } else if (speaker == 3) {
                    text = "ありがとう！ 仲良くしてね！";
                }
                break;
            default:
                break;
        }

        drawFrame2(20, 170, 200, 60);
        drawItemText(wrapText(text, 180), 30, 180, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawFrame2(20, 114, 48, 54);
        drawIcon(speaker, 20, 114);
    }

    // 「[決定]で次へ」を点滅色で表示
    private void drawNextPrompt() {
        Painter target;
        int rgb;
        if (this.blinkPhase != 0) {
            target = this.painter;
            rgb = Color.rgb(255, 255, 0);
        } else {
            target = this.painter;
            rgb = Color.rgb(68, 68, 255);
        }
        target.setColor(rgb);
        // Drawn twice, 1 pixel apart, to make the text bold.
        drawCenteredText5("[決定]で次へ", 232, 220);
        drawCenteredText5("[決定]で次へ", 233, 220);
    }

    // バイト列を%XX形式に変換
    private String urlEncode(String text) {
        // Every byte is percent-encoded, letters and digits included, so the output is always
        // three characters per byte and an empty string gives "". The bytes come from the platform
        // default charset.
        byte[] bytes = text.getBytes();
        String encoded = "";
        for (int i = 0; i < bytes.length; i++) {
            String part = encoded + "%";
            int value = bytes[i];
            // Java bytes are signed, so values from 0x80 up arrive negative. Adding 256 maps them
            // back to 0 to 255; for example, -29 becomes 227, written "%e3".
            if (value < 0) {
                value += 256;
            }
            // Pads to two hex digits so that 10 gives "%0a" rather than "%a". Integer.toHexString
            // gives lowercase digits.
            if (value < 16) {
                part = part + "0";
            }
            encoded = part + Integer.toHexString(value);
        }
        return encoded;
    }
}
