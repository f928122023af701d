package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//アルのれん 本体

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private Sprite panelImage;
    private int counter2;
    private long baseCost;
    private Sprite iconImage;
    private int startTime;
    private int myRank;
    private int challengeScore;
    private String message;
    private boolean isBelowTop;
    private int registrantCount;
    private Sprite overlayImage;
    private int firstSlot;
    private Sprite andYLabel2Image;
    private int secondSlot;
    private int columnCount;
    private Sprite andYEnterImage;
    private int thirdSlot;
    private Painter painter;
    private long baseCost2;
    public int buttonIndex;
    public int flags;
    private Sprite cursorSprite;
    private boolean battleMode;
    private int answerA;
    private long buttonCost;
    private int comboCount;
    private boolean dirty;
    private int animFrame;
    private boolean flagI;
    private int answerC;
    private boolean autoPlay3;
    private int lastX2;
    private boolean redrawPending;
    private int dayCount2;
    private boolean inputLocked;
    private int baseMode;
    private int stageIndex2;
    private boolean alive;
    Sprite background3;
    private int baseY3;
    private boolean connected;
    private long timerStart;
    private boolean waiting;
    private boolean initialized;
    private int cursorHalf;
    private boolean confirmed2;
    private int buttonWidth;
    private boolean canMoveDown;
    private int offsetY;
    private boolean backConsumed;
    private int cropPrice;
    private boolean leftHeld;
    private int stageIndex;
    private boolean cropsOnly;
    private int cursorIndex3;
    private int bonusLevel;
    private long frameStart;
    private int achieveCount;
    private long endTick;
    private long lastDown;
    private int actionCost;
    private boolean beganThisGesture;
    private int coinCount3;
    Sprite[] effectSprites;
    private int[] cellData;
    private int[] cellAge2;
    private String[] itemNames2;
    private final String[] accessoryNames;
    private int[] cropLevels;
    final int[][] marketPrices;
    final int[][][] stageTable;
    private int[] bonusTable;
    private int[] cellFlags3;
    private int[] bonusLevels;
    private boolean[] armedFlags;
    final String[] hintTexts;
    final String[] hintTexts3;
    final String[] choiceTexts;
    private String[] menuLabels;
    private String[] statusLabels;
    private String[] helpLabels;
    private int screenState3;
    private boolean[] isDoneFlags;
    private int[] cropAge;
    private int[] iconIndex;
    private boolean[] slotActive;
    private boolean[] boxEnabled;
    private StringBuffer[] slotTexts;
    private int[] staminaMax;

    /**
     * Event -2 appends message on a new line. For events 0..3, character 2 keeps the default text,
     * and characters outside 0..3 get an empty text. An unknown event still draws the portrait and
     * an empty panel.
     */
    private void drawMessage(int character, int event)
    {
        drawStatusBar3(character);
        String amountText = "\u984d\u306f\u554f\u984c\u3058\u3083\u306a\u3044\uff01";
        String okText = "\u554f\u984c\u306a\u3057\uff01";
        String text = "";
        switch (event)
        {
            case -2:
                switch (character)
                {
                    case 0:
                        text = "\u3078\u3078\u3063\uff01 \u30be\u30ed\u76ee\u3060\uff01";
                        break;
                    case 1:
                        text = "\u30be\u30ed\u76ee\u3060\uff01 \u30e9\u30c3\u30ad\u30fc\uff01";
                        break;
                    case 2:
                        text = "\u6570\u5b57\u304c\u305d\u308d\u3063\u305f\u305e\uff01";
                        break;
                    case 3:
                        text = "\u30be\u30ed\u76ee\u3088\uff01";
                        break;
                }
                text = text + "\n" + this.message;
                break;
            case -1:
                switch (character)
                {
                    case 0:
                        text = "\u3042\u3041\u301c\u3042\u3001\u9000\u5c48\u3060\u2026";
                        break;
                    case 1:
                        text = "\u9000\u5c48\u304b\u3082\u2026";
                        break;
                    case 2:
                        text = "\u4f55\u3082\u305b\u305a\u306b\u3059\u3054\u3059\u306e\u3082\u826f\u3057\uff01";
                        break;
                    case 3:
                        text = "\u79c1\u6687\u306a\u3093\u3060\u3051\u3069\u2026\uff01";
                        break;
                }
                break;
            case 0:
                switch (character)
                {
                    case 0:
                        amountText = "\u5fae\u5999\u304b\u3082\u301c";
                        break;
                    case 1:
                        amountText = "\u3044\u307e\u3044\u3061\u304b\u3082\u2026";
                        break;
                    case 2:
                        break;
                    case 3:
                        amountText = "\u3082\u3063\u3068\u6b32\u3057\u304b\u3063\u305f\u308f\u301c\uff01";
                        break;
                    default:
                        amountText = "";
                        break;
                }
                text = amountText;
                break;
            case 1:
                switch (character)
                {
                    case 0:
                        amountText = "\u60aa\u304f\u306f\u306a\u3044\u304b\u3082\uff01";
                        break;
                    case 1:
                        amountText = "\u3082\u3063\u3068\u6b32\u3057\u3044\u304b\u3082\u2026";
                        break;
                    case 2:
                        break;
                    case 3:
                        amountText = "\u6e80\u8db3\u3067\u304d\u306a\u3044\u308f\u301c\uff01";
                        break;
                    default:
                        amountText = "";
                        break;
                }
                text = amountText;
                break;
            case 2:
                switch (character)
                {
                    case 0:
                        okText = "\u307e\u3041\u307e\u3041\u306a\u984d\u3060\uff01";
                        break;
                    case 1:
                        okText = "\u306a\u304b\u306a\u304b\u826f\u3044\u304b\u3082\uff01";
                        break;
                    case 2:
                        break;
                    case 3:
                        okText = "\u6e80\u8db3\u3057\u3061\u3083\u3046\u304b\u306a\u301c";
                        break;
                    default:
                        okText = "";
                        break;
                }
                text = okText;
                break;
            case 3:
                switch (character)
                {
                    case 0:
                        okText = "\u3053\u308c\u306f\u52a9\u304b\u308b\uff01";
                        break;
                    case 1:
                        okText = "\u304b\u306a\u308a\u826f\u3044\u304b\u3082\uff01";
                        break;
                    case 2:
                        break;
                    case 3:
                        okText = "\u5927\u6e80\u8db3\u3060\u308f\u301c";
                        break;
                    default:
                        okText = "";
                        break;
                }
                text = okText;
                break;
            case 4:
            case 8:
            case 14:
                switch (character)
                {
                    case 0:
                        text = "\u3084\u3089\u308c\u305f\u301c\uff01 \u3053\u308c\u306f\u8f9b\u3044\uff01";
                        break;
                    case 1:
                        text = "\u304b\u306a\u308a\u30b7\u30e7\u30c3\u30af\u304b\u3082\u2026";
                        break;
                    case 2:
                        text = "\u3053\u308c\u304f\u3089\u3044\u5e73\u6c17\uff01";
                        break;
                    case 3:
                        text = "\u3082\u3046\u8f9e\u3081\u308b\u308f\u3088\uff01";
                }
                break;
            case 5:
            case 7:
            case 9:
            case 10:
            case 13:
                switch (character)
                {
                    case 0:
                        text = "\u826f\u3057\uff01 \u5f97\u3057\u305f\uff01";
                        break;
                    case 1:
                        text = "\u52a9\u304b\u3063\u305f\u304b\u3082\uff01";
                        break;
                    case 2:
                        text = "\u611f\u8b1d\uff01";
                        break;
                    case 3:
                        text = "\u3053\u306e\u304a\u793c\u306f\u5fc5\u305a\u3059\u308b\u308f\uff01";
                }
                break;
            case 6:
                switch (character)
                {
                    case 0:
                        text = "\u8cb4\u91cd\u306a\u7a2e\u306a\u306e\u306b\uff01";
                        break;
                    case 1:
                        text = "\u3082\u3050\u3089\u306a\u3093\u3066\u5927\u5acc\u3044\uff01";
                        break;
                    case 2:
                        text = "\u304a\u524d\u98df\u3063\u3066\u3084\u308d\u3046\u304b\uff1f";
                        break;
                    case 3:
                        text = "\u304b\u308f\u3044\u304f\u306a\u3044\u306e\u306d\uff01";
                }
                break;
            case 11:
                switch (character)
                {
                    case 0:
                        text = "\u307e\u3060\u307e\u3060\u9811\u5f35\u308b\uff01";
                        break;
                    case 1:
                        text = "\u5b9f\u306f\u5b09\u3057\u3044\uff01";
                        break;
                    case 2:
                        text = "\u3082\u3046\u4e00\u5ea6\u3060\uff01";
                        break;
                    case 3:
                        text = "\u3082\u3046\u4e00\u5ea6\u9811\u5f35\u308b\u308f\uff01";
                }
                break;
            case 12:
            case 15:
            case 16:
                switch (character)
                {
                    case 0:
                        text = "\u3053\u308c\u3063\u3066\u826f\u3044\u306e\uff1f";
                        break;
                    case 1:
                        text = "\u3053\u308c\u3067\u826f\u304b\u3063\u305f\u306e\u3055\uff01";
                        break;
                    case 2:
                        text = "\u3053\u308c\u3067\u5927\u4e08\u592b\uff01";
                        break;
                    case 3:
                        text = "\u826f\u304f\u5206\u304b\u3089\u306a\u3044\u308f\uff01";
                }
                break;
            case 17:
                switch (character)
                {
                    case 0:
                        text = "\u30b5\u30f3\u30bf\u3055\u3093\u3042\u308a\u304c\u3068\u3046\uff01 \u6765\u5e74\u3082\u304a\u9858\u3044\u306d\uff01";
                        break;
                    case 1:
                        text = "\u30b5\u30f3\u30bf\u3055\u3093\u6700\u9ad8\uff01";
                        break;
                    case 2:
                        text = "\u7d20\u6575\u306a\u30b5\u30f3\u30bf\u3060\uff01";
                        break;
                    case 3:
                        text = "\u30b5\u30f3\u30bf\u3055\u3093\u5927\u597d\u304d\uff01";
                }
                break;
            case 18:
                switch (character)
                {
                    case 0:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u304b\u308f\u3044\u3044\u5b50\u4f9b\u305f\u3061\u306f\u5143\u6c17\uff1f";
                        break;
                    case 1:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u3044\u3064\u307e\u3067\u3082\u304a\u5e78\u305b\u306b\uff01";
                        break;
                    case 2:
                        text = "\u7d20\u6575\u306a\u30ab\u30c3\u30d7\u30eb\u3060\uff01";
                        break;
                    case 3:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u4ef2\u826f\u304f\u3057\u3066\u306d\uff01";
                }
                break;
            case 19:
                switch (character)
                {
                    case 0:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u52a9\u304b\u3063\u305f\uff01";
                        break;
                    case 1:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u7d20\u6575\uff01";
                        break;
                    case 2:
                        text = "\u30ca\u30a4\u30b9\u3060\uff01";
                        break;
                    case 3:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u52a9\u304b\u3063\u305f\u308f\uff01";
                }
                break;
            case 20:
                switch (character)
                {
                    case 0:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u8abf\u5b50\u306f\u3069\u3046\uff1f";
                        break;
                    case 1:
                        text = "\u30ab\u30fc\u30d7\u3055\u3093\uff01 \u3042\u308a\u304c\u3068\u3046\uff01";
                        break;
                    case 2:
                        text = "\u7d20\u6575\u306a\u9bc9\u3060\uff01";
                        break;
                    case 3:
                        text = "\u3042\u308a\u304c\u3068\u3046\uff01 \u5b09\u3057\u3044\u308f\uff01";
                }
                break;
            case 21:
                switch (character)
                {
                    case 0:
                        text = "\u3053\u308c\u306f\u52a9\u304b\u3063\u305f\uff01";
                        break;
                    case 1:
                        text = "\u3053\u3093\u306a\u3068\u3053\u3067\u4f1a\u3048\u308b\u306a\u3093\u3066\uff01";
                        break;
                    case 2:
                        text = "\u7d20\u6575\u306a\u304b\u307c\u3061\u3083\u3060\uff01";
                        break;
                    case 3:
                        text = "\u30aa\u30ec\u30f3\u30b8\u304c\u7d20\u6575\u3088\uff01";
                }
                break;
        }
        drawPortrait(character);
        drawGradientPanel(4, 178, 232, 60);
        // The text is wrapped to 212 px to fit inside the 232-wide panel with a 10 px margin on
        // each side.
        drawItemText(wrapText(text, 212), 14, 188, Color.rgb(255, 255, 255), Color.rgb(0,0,0));
    }

    private void drawItemText(String text, int x, int y, int color, int shadowColor)
    {
        // The shadow is drawn first, one pixel down-right, so the main colour ends up on top.
        drawColorLabel(text, x + 1, y + 1, shadowColor);
        drawColorLabel(text, x, y, color);
    }

    /**
     * tryLevelUp is repeated until it returns false, all inside one painter batch. When useCell is
     * set it gets bits 4..7 of the cursor cell, otherwise -1.
     */
    private void endTurn(boolean useCell)
    {
        painter.beginBatch();
        while (tryLevelUp(0, useCell ? (this.cellData[this.cursorIndex3] & 0xF0) >> 4 : -1)) {}
        painter.endBatch();
        // The screen state moves to 124 only after every level-up has been applied.
        this.screenState3 = 124;
    }

    private int tryFindSlot(int x, int y, int slot)
    {
        // An inactive slot is never hit-tested.
        if (!this.slotActive[slot]) {
            return -1;
        }
        return hitTestButton(x, y, slot);
    }

    // Remaps positions that follow shortly after a previous one near the edges
    private int filterKey(int position)
    {
        // In battle mode, or when Noen.noInputFilter is set, positions pass through and no timing
        // state changes.
        if ((battleMode) || (Noen.noInputFilter)) {
            return position;
        }
        long now = System.currentTimeMillis();
        // For 1200 ms after a position in [24,216), every position passes through unchanged and
        // the edge flags keep their old values.
        if (now - lastDown < 1200L) {
          return position;
        }
        // This must be read before leftHeld and cropsOnly are overwritten below, so it reflects
        // the previous call.
        boolean edgeHeld = (this.leftHeld) || (cropsOnly);
        if (now - this.frameStart < 600L)
        {
          if ((edgeHeld) && (position >= 0) && (position < 20)) {
            position = -8;
          }
          // The -8 produced above falls in [-128,0), so a remapped tap keeps the left edge held
          // for the next call.
          this.leftHeld = ((-128 <= position) && (position < 0));
        }
        else
        {
          this.leftHeld = false;
        }
        // frameStart and endTick are both set to the same now, so the left and right windows
        // measure the same gap.
        this.frameStart = now;
        if (now - this.endTick < 600L)
        {
          if ((edgeHeld) && (220 <= position) && (position < 240)) {
            position = 248;
          }
          cropsOnly = (240 <= position) && (position < 288);
        }
        else
        {
          cropsOnly = false;
        }
        endTick = now;
        // Only a mid-range position starts the 1200 ms pass-through window.
        if ((24 <= position) && (position < 216)) {
          lastDown = now;
        }
        return position;
    }

    /**
     * The -1 returned for an unknown type is 0xFFFFFFFF, which Android reads as opaque white.
     */
    private int getTypeColor(int type)
    {
        switch (type)
        {
            case 0:
                return Color.rgb(170, 255, 170);
            case 1:
                return Color.rgb(170, 192, 255);
            case 2:
                return Color.rgb(255, 255, 170);
            case 3:
                return Color.rgb(255, 170, 192);
            default:
                return -1;
        }
    }

    /**
     * The score is the stage base value plus the crop price for each flagged month, divided by the
     * market factor, then by 5. For example, base 100 and price 50 over 4 months give 300. With
     * marketPrices[market][2] = 50 this becomes 300*100/150 = 200, and the result is 40.
     */
    private long computeScore(int cell)
    {
        long score=stageTable[stageIndex2][cell][1];

        int cellFlags = this.cellFlags3[cell];
        // Bits 8..15 of cellFlags3 select the marketPrices row.
        int market = (cellFlags & 0xFF00) >> 8;
        int lowBits = cellFlags & 0xF;
        int highBits = (cellFlags & 0xF0) >> 4;
        long price = computePrice(cell, false);
        // Months run 1..12, so getCropFlags must return at least 13 entries; index 0 is never
        // read.
        for (int month = 1; month <= 12; month++) {
            if (getCropFlags(cell)[month]) {
              score += price;
            }
        }
        // Integer division truncates here and again at /5. A market value of -100 would divide by
        // zero.
        score=score * 100L/(marketPrices[market][2] + 100L);

        canPlaceType(lowBits, highBits);
        return score/5L;
    }

    private boolean[] getFlags()
    {
        boolean[] result = new boolean[3];
        // The first flag needs a zero low nibble, bits 8..15 not equal to 36, and a cell age below
        // 5. The other two flags are always true.
        result[0] = (((this.cellData[this.cursorIndex3] & 0xF) == 0) && ((0xFF00 & this.cellData[this.cursorIndex3]) >> 8 != 36) && (this.cellAge2[this.cursorIndex3] < 5));
        result[1] = true;
        result[2] = true;
        return result;
    }


    private void chooseMove()
    {
        // Picks three distinct moves in turn: answerA, then animFrame, then answerC.
        for (int phase = 0; phase < 3; phase++)
        {
            boolean repeat = false;
            int move = 0;
            do
            {
                // This assumes randomBelow3(9) yields 0..8. Any other value leaves move at 0 or at
                // the previous attempt's value.
                switch (randomBelow3(9))
                {
                    case 0:
                        move = 5;
                        break;
                    case 1:
                        move = 7;
                        break;
                    case 2:
                        move = 9;
                        break;
                    case 3:
                        move = 11;
                        break;
                    case 4:
                        move = 12;
                        break;
                    case 5:
                        move = 13;
                        break;
                    case 6:
                        move = 15;
                        break;
                    case 7:
                        move = 16;
                        break;
                    case 8:
                        move = 10;
                        break;
                    default:
                        break;
                }
                // After the roll, the move can be overridden to 7, or else to 13. An override is
                // applied before the reroll checks, so it is kept unless it duplicates an earlier
                // pick.
                if ((move != 7) && (randomBelow3(100) <= 20)) {
                    move = 7;
                } else if ((move != 13) && (randomBelow3(100) <= 25)) {
                    move = 13;
                }
                repeat = false;
                if ((move == 11) && (randomBelow3(100) <= 45)) {
                    repeat = true;
                }
                if ((move == 15) && (randomBelow3(100) <= 85)) {
                    repeat = true;
                }
                if ((move == 16) && (randomBelow3(100) <= 85)) {
                    repeat = true;
                }
                // While bonusLevel is nonzero, 12 is always rejected.
                if ((move == 12) && ((randomBelow3(100) < 60) || (this.bonusLevel != 0))) {
                    repeat = true;
                }
                // 10 is rejected only once achieveCount reaches 80.
                if ((move == 10) && (this.achieveCount >= 80) && (randomBelow3(100) <= 67)) {
                    repeat = true;
                }
                // The field is written even when this attempt is rejected. The loop ends only when
                // an accepted move is stored, and 5 and 9 are never rejected, so it ends with
                // probability one.
                switch (phase)
                {
                    case 0:
                        this.answerA = move;
                        break;
                    case 1:
                        this.animFrame = move;
                        if (move == this.answerA) {
                            repeat = true;
                        }
                        break;
                    case 2:
                        this.answerC = move;
                        if ((move == this.answerA) || (move == this.animFrame)) {
                            repeat = true;
                        }
                        break;
                }
            }
            while (repeat);
        }
    }
    /**
     * Registers a score on the ranking board board+1, or with score == -1 only fetches the current
     * standings. It returns true only when the first response field is "OK".
     */
    private boolean submitRanking2(int score, int board)
    {
        // The stored id for this board is sent back, so the server can recognise repeat entries
        // from this player.
        String baseUrl = "http://ranking.example/app/AruNoen2/rankingreg.php?app=AruNoen2_" + (board + 1) + "&score=" + generateCode2(score) + "&id=" + this.cropLevels[board];
        String url = baseUrl + "&ver=3";
        if (score == -1) {
            url = url + "&getonly=on";
        }

        fetchNotice(false);
        String response = fetchText(url);
        // The response is '|'-separated and must have at least nine fields, or the indexing below
        // throws. The fields are parsed even when the status is not OK.
        String[] fields = splitByChar('|', response);
        this.challengeScore = parseLeadingInt(fields[1]);
        this.isBelowTop = (parseLeadingInt(fields[2]) == 1);
        this.registrantCount = parseLeadingInt(fields[3]);
        this.firstSlot = parseLeadingInt(fields[4]);
        this.secondSlot = parseLeadingInt(fields[5]);
        this.thirdSlot = parseLeadingInt(fields[6]);
        this.cropLevels[board] = parseLeadingInt(fields[7]);
        this.myRank = parseLeadingInt(fields[8]);
        // A zero id from the server is replaced by a negative random id, so later calls never send
        // 0.
        if (this.cropLevels[board] == 0) {
            this.cropLevels[board] = (-randomBelow3(1073741823));
        }
        return fields[0].equals("OK");
    }

    private void selectCell(int index)
    {
        // Cells are laid out 8 per row, so index 19 is column 3, row 2.
        clampScroll3(index % 8, index / 8);
    }

    private void revealItem(int index)
    {
        this.isDoneFlags[index] = true;
        // The icon takes the cell's current age at the moment it is revealed.
        this.iconIndex[index] = this.cropAge[index];
    }

    /**
     * The sprite is swapped only in battle mode, with flagI and autoPlay3 off, flag 0x400 clear
     * and isReady() true. Indices outside 4..10 keep the sprite that was passed in.
     */
    private Sprite pickBitmap(int index, Sprite sprite)
    {
        if ((!this.battleMode) || (this.flagI)) {
          return sprite;
        }
        if (this.autoPlay3) {
          return sprite;
        }
        if ((flags & 0x400) != 0) {
          return sprite;
        }
        if (!isReady()) {
          return sprite;
        }
        switch (index)
        {
            case 4:
                sprite = this.andYEnterImage;
                break;
            case 5:
            case 6:
                sprite = this.andYLabel2Image;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                sprite = this.cursorSprite;
        }
        return sprite;
    }

    /**
     * A negative findIndex result means no slot, and the call does nothing.
     */
    private void setText2(int index, String text)
    {
        int index2 = findIndex(index);
        if (index2 < 0) {
            return;
        }
        // The text is always replaced, but it is redrawn only when it differs and the box is
        // enabled.
        boolean changed = !this.slotTexts[index2].toString().equals(text);
        this.slotTexts[index2] = new StringBuffer(text);
        if ((changed) && (this.boxEnabled[index2]))
        {
            // Drawing goes through the shared static renderer, so it is bracketed under
            // DrawSync.lock. Note that updateSlot receives the original index, not index2.
            synchronized (DrawSync.lock)
            {
                renderer.beginDraw();
                updateSlot(index, false);
                renderer.endDraw();
            }
        }
    }

    /**
     * The option labels sit at fixed x = 80 and 132, whatever the panel x is, 20 px above the
     * panel bottom. The selected one is drawn black on yellow.
     */
    private void drawYesNo(int x, int y, int width, int height, boolean yesSelected)
    {
        drawGradientPanel(x, y, width, height);
        int by = y + height - 20;
        if (yesSelected) {
          drawLabel("\u306f\u3044", 80, by, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
          drawColorLabel("\u3044\u3044\u3048", 132, by, Color.rgb(255, 255, 255));
        } else {
          drawColorLabel("\u306f\u3044", 80, by, Color.rgb(255, 255, 255));
          drawLabel("\u3044\u3044\u3048", 132, by, Color.rgb(0, 0, 0), Color.rgb(255, 255, 0));
        }
        // The choices are registered after clearFrame, with ids 0 and 1 in left-to-right order.
        clearFrame();
        addChoice(80, by, 0);
        addChoice(132, by, 1);
    }

    /**
     * With right == null, left is centred. For example, w=100 and textW=40 give textX = x+30, and
     * h=24 with textH=16 gives y+4. Otherwise left starts 8 px in and right ends 8 px before the
     * edge.
     */
    private void drawLabelBox(String left, String right, int x, int y, int w, int h, int textH, boolean selected)
    {
        int oldSize = renderer.getFontSize();
        // The size is set before measuring, so the widths match the text that is drawn.
        renderer.setFontSize(textH);
        int textW = measureTextWidth(left);
        drawPanel(x, y, w, h, selected);
        if (right == null)
        {
            int textX = x + (w - textW) / 2;
            int textY = y + (h - textH) / 2;
            if (selected) drawColorLabel(left, textX, textY, Color.rgb(0, 0, 0));
            else drawOutlinedText(left, textX, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        }
        else
        {
            int textW2 = measureTextWidth(right);
            int textY;
            if (selected)
            {
                textY = y + (h - textH) / 2;
                drawColorLabel(left, x + 8, textY, Color.rgb(0, 0, 0));
                drawColorLabel(right, x + w - textW2 - 8, textY, Color.rgb(0, 0, 0));
            }
            else
            {
                textY = y + (h - textH) / 2;
                drawOutlinedText(left, x + 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedText(right, x + w - textW2 - 8, textY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
        }
        // The caller's font size is restored so later draws are unaffected.
        renderer.setFontSize(oldSize);
    }
    
}
