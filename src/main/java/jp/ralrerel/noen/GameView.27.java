package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    private boolean netRankingEnabled;
    private int hitColumn;
    private int hitRow;
    private boolean canRegister;
    private int cellIndex;
    private int newBestRank;
    private int eventType;
    private boolean menuCancelable;
    private int specialSquare;
    private int menuResult;
    private int eventSquareIndex;
    private int stateTimer;
    private boolean menuDone;
    private int recentRank;
    private int specialStep;
    private int netRank;
    private boolean rankOrLower;
    private int phase;
    private boolean musicOn;
    private int registrantCount;
    private int moveDistance;
    private int firstSlot;
    private Image workImage;
    private int secondSlot;
    private int thirdSlot;
    private Painter painter;
    private int netStatus;
    private int savedState;
    Image titleImage;
    Image menuArrowImage;
    Image rightArrowImage;
    private boolean calibrationReset;
    Image charImage;
    private int sampleCount;
    Image komaImage;
    Image kiKareImage;
    Image kumaImage;
    private boolean dataLoaded;
    private float logicalHeight;
    private boolean drawPending;
    private int elapsedTicks;
    private boolean keyLocked;
    Image imoImage;
    Image saruImage;
    Image battaImage;
    private boolean gameCleared;
    Image taifuImage;
    private int loopCounter;
    private int viewWidth;
    private boolean running;
    Image oyukiImage;
    SoundPlayer soundPlayer;
    Image hideriImage;
    SoundPlayer subMusic;
    Image slotMassImage;
    private boolean dirty;
    private int viewHeight;
    Image landNImage;
    private boolean pausePending;
    private int scrollX;
    Image landSImage;
    private int menuChoice;
    private int scrollY;
    Image waterNImage;
    private int menuCursor;
    Image waterSImage;
    Image serifuImage;
    private byte saveVersion;
    private int frameDelay;
    private int cursorX;
    private int cursorY;
    private int menuScroll;
    private boolean configChanged;
    private int menuReturnState;
    private int rankingCategory;
    private int keyState;
    Image[] bufferImages;
    private boolean[][] cropFlags;
    final String[] nameTable;
    private String[] messageLines;
    private String[] infoLines;
    private String[] menuLabels;
    Image[] fieldBaseImages;
    Image[] arrowImages;
    Image[] eventImages;
    Image[] slotImages;
    Image[] yasaiImages;
    Image[] kudaImages;
    Image[] gattaiImages;
    Image[] itemImages;
    Image[] raikyakuImages;
    Image[] kiImages;
    Image[] meImages;
    private int[] itemCounts;
    private int[] cropCounts;
    private int[] cropPrices;
    private String playerName;
    final String[] cropLabels;
    final String[] itemLabels;
    final String[] eventLabels;
    final String[][] dialogTable;
    private String[] netNames;
    private String[] netDates;
    private String[] netScores;
    private String[] captions;
    private boolean[] itemFlags;
    final int[][] gridCoords;
    private int screenState;
    final int[] priceTable;
    private int[] playerX;
    private int[] playerY;
    private int[] cropAges;
    private int[] cropStages;
    private int scoreIndex;
    private int[] calibX;
    private int[] calibY;
    private int[] buyPrices;
    private int[] sellPrices;
    private int[] calibSamplesX;
    private int[] calibSamplesY;
    final int[][] layoutTable;

    private void drawRankingScreen()
    {
        this.clearScreen();
        this.drawCenteredText("ベスト５(" + captions[this.rankingCategory] + ")", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        this.drawSeedCaption("1位", 40, 38);
        this.drawScoreText(formatStat(this.rankingCategory, 0), 200, 38);
        this.drawSeedCaption("2位", 40, 54);
        this.drawScoreText(formatStat(this.rankingCategory, 1), 200, 54);
        this.drawSeedCaption("3位", 40, 70);
        this.drawScoreText(formatStat(this.rankingCategory, 2), 200, 70);
        this.drawSeedCaption("4位", 40, 86);
        this.drawScoreText(formatStat(this.rankingCategory, 3), 200, 86);
        this.drawSeedCaption("5位", 40, 102);
        this.drawScoreText(formatStat(this.rankingCategory, 4), 200, 102);
        int state = this.screenState;
        // Screen state 5 marks entries newly ranked locally. State 7 shows the network results.
        // Other states draw only the local top five.
        if (state != 5)
        {
            if (state == 7)
            {
                // A status of -1 shows the error text instead of the list. A status of 1 adds the
                // player's rank. Any other status shows just the heading and the top three.
                int status = netStatus;
                if (status == -1)
                {
                    this.drawCenteredTextAt("エラー", 138, Color.rgb(255, 0, 0));
                    this.drawWrappedText("通信に失敗しました。電波・通信設定を確認して下さい。ﾊﾞｰｼﾞｮﾝｱｯﾌﾟが必要な可能性があります。\n",
                            160, Color.rgb(255, 255, 255), 196);
                }
                else
                {
                    if (status == 1)
                    {
                        this.drawCenteredTextAt("ネットランキング", 118, Color.rgb(255, 255, 255));
                        // rankOrLower appends 以下, which marks the rank as an upper bound.
                        this.drawNoteText(netRank + "位" + (rankOrLower ? "以下" : "") + "です", 136);
                        this.drawNoteText("最新100人中" + recentRank + "位", 220);
                    }
                    else
                    {
                        this.drawCenteredTextAt("ネットランキング", 132, Color.rgb(255, 255, 255));
                    }
                    this.drawSeedCaption("1位", 40, 152);
                    this.drawScoreText(formatNetRankScore(this.rankingCategory, firstSlot), 200, 152);
                    this.drawSeedCaption("2位", 40, 168);
                    this.drawScoreText(formatNetRankScore(this.rankingCategory, secondSlot), 200, 168);
                    this.drawSeedCaption("3位", 40, 184);
                    this.drawScoreText(formatNetRankScore(this.rankingCategory, thirdSlot), 200, 184);
                    this.drawNoteText("登録者数 " + registrantCount + "人", 206);
                    // The player's own row is highlighted only when the fetch succeeded and their
                    // rank is within the three rows shown.
                    if ((netStatus == 1) && netRankingEnabled)
                    {
                        int rank = netRank;
                        if ((1 <= rank) && (rank <= 3))
                        {
                            int y;
                            int slot;
                            switch (rank)
                            {
                                case 1:
                                    this.drawItemText("1位", 40, 152, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                    y = 152;
                                    slot = firstSlot;
                                    break;
                                case 2:
                                    this.drawItemText("2位", 40, 168, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                    y = 168;
                                    slot = secondSlot;
                                    break;
                                case 3:
                                    this.drawItemText("3位", 40, 184, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                    y = 184;
                                    slot = thirdSlot;
                                    break;
                                default:
                                    return;
                            }
                            this.drawRightText(formatNetRankScore(this.rankingCategory, slot), 200, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        }
                    }
                }
            }
        }
        else if (netRankingEnabled)
        {
            String caption;
            int textColor;
            int outlineColor;
            if (canRegister)
            {
                textColor = Color.rgb(255, 255, 255);
                outlineColor = Color.rgb(0, 0, 0);
                caption = "ネットランキング登録可能";
            }
            else
            {
                textColor = Color.rgb(255, 255, 255);
                outlineColor = Color.rgb(0, 0, 0);
                caption = "ネットランキング見れます";
            }
            this.drawCenteredText(caption, 142, textColor, outlineColor);
            int rank = newBestRank;
            int row = rank - 1;
            if ((1 <= rank) && (rank <= 5))
            {
                // Rows are 16 apart starting at 38, so rank 3 lands at 70, the same row the list
                // above drew.
                int y = 38 + (row * 16);
                this.drawItemText(newBestRank + "位", 40, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                this.drawRightText(this.formatStat(this.rankingCategory, row), 200, y, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                this.drawCenteredTextAt("ﾗﾝｷﾝｸﾞIN!", 128, Color.rgb(255, 255, 0));
            }
        }
    }

    private void drawTextRightAligned(final String text, final int x, final int y)
    {
        // x is the right edge. For example, a 30-wide text at x=200 starts at 170.
        int length = painter.stringWidth(text);

        length = x - length;
        drawSeedCaption(text, length, y);
    }

    private void startRound()
    {
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        clearFlag(0);

        // Only the walk is drawn between lock and unlock. Everything after is decided on the
        // landing square.
        painter.lock();
        drawHeaderBar("移動中…");
        walkCharacter(0, moveDistance);
        drawHeaderBar("移動完了");

        painter.unlock();
        final int kind = findSpecialEntry(playerX[0], playerY[0]);
        // Kinds 0 to 4 pass through unchanged as event types. Kinds 5 and 6 go to state 109 with a
        // fresh step count. Kinds 7, 8 and 9 map to other event types. Anything else gives
        // eventType -1 and state 111.
        switch (kind)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                eventType = kind;
                screenState = 110;
                break;
            case 5:
            case 6:
                specialSquare = kind;
                specialStep = 0;
                screenState = 109;
                break;
            case 7:
                eventType = 9;
                screenState = 110;
                break;
            case 8:
                eventType = 6;
                screenState = 110;
                break;
            case 9:
                eventType = 10;
                screenState = 110;
                break;
            default:
                eventType = -1;
                screenState = 111;
                break;
        }
        clearFlag(0);
        revealItem(0);
        resetPhase();
    }

    private int slotToCode(int x)
    {
        int i;
        switch (x)
        {
            // Maps slot positions 0 to 3 to the codes 3, 4, 5 and 2. Every other input gives 0.
            case 0:
                i = 3;
                break;
            case 1:
                i = 4;
                break;
            case 2:
                i = 5;
                break;
            case 3:
                i = 2;
                break;
            default:
                i = 0;
                break;
        }
        return i;
    }

    private int findTableValue(final int x, final int y)
    {
        // timer counts every entry that is scanned, so it always equals i. The event square is
        // matched by its position in gridCoords, not by its coordinates. The first entry with
        // matching x and y wins, and 0 is returned when nothing matches.
        for (int i = 0, timer = 0; i < gridCoords.length; ++i)
        {
            int[] entry = gridCoords[i];
            if ((entry[0] == x) && (entry[1] == y))
            {
                // The event square shows a different value depending on the current code
                if (eventSquareIndex == timer)
                {
                    // Only the values 3, 5, 7, 10 and 12 replace the stored value. Any other value
                    // falls through to the table's own value.
                    int code = getHour12();
                    if (code == 3)
                    {
                        return 14;
                    }
                    if (code == 5)
                    {
                        return 15;
                    }
                    if (code == 7)
                    {
                        return 13;
                    }
                    if (code == 10)
                    {
                        return 16;
                    }
                    if (code == 12)
                    {
                        return 12;
                    }
                }
                return gridCoords[i][2];
            }
            timer++;
        }
        return 0;
    }

    private java.lang.String directionLabel(final int dir)
    {
        java.lang.String str;
        // Only 1, 2 and 6 have their own label. Every other value, including out-of-range ones,
        // gets the rotate label.
        switch (dir)
        {
            case 0:
                str = new java.lang.String("画面\n回転");
                break;
            case 1:
                str = new java.lang.String("向き\n(横)");
                break;
            case 2:
                str = new java.lang.String("向き\n(縦)");
                break;
            case 3:
                str = new java.lang.String("画面\n回転");
                break;
            case 4:
                str = new java.lang.String("画面\n回転");
                break;
            case 5:
                str = new java.lang.String("画面\n回転");
                break;
            case 6:
                str = new java.lang.String(" 向き\n(自動)");
                break;
            default:
                str = new java.lang.String("画面\n回転");
                break;
        }
        return str;
    }

    /**
     * Splits the amount into 万 (10^4), 億 (10^8) and 兆 (10^12) groups and keeps at most two groups,
     * or one when a group reaches four digits; lower digits are dropped. For example, 123456789
     * gives "1億" and then "2345万", and because 2345 has four digits it stops there, so 6789 never
     * shows and the result is "1億2345万円".
     */
    private java.lang.String formatYen(long val, final boolean showPlus, final boolean padLeft, final boolean omitUnit)
    {
        int cnt = 0;
        int maxUnits = 2;
        String empty = "";
        String sign;
        String ret;
        if (val < 0L)
        {
            val = -1L * val;
            sign = "-";
            ret = "";
        }
        else if ((val <= 0L) || (!showPlus))
        {
            sign = "";
            ret = "";
        }
        else
        {
            sign = "+";
            ret = "";
        }
        while (true)
        {
            if (val < 10000L)
            {
                // A zero remainder after a larger group is left out, so 50000 gives "5万円" rather
                // than "5万0円". Zero itself still prints "0" because no group was emitted yet.
                if ((val != 0L) || (cnt == 0))
                {
                    ret = ret + val;
                }
                break;
            }
            if (val < 100000000L)
            {
                long part = val / 10000L;
                val %= 10000L;
                if (part >= 1000L)
                {
                    maxUnits--;
                }
                ret = ret + part + "万";
                // With showPlus, a group of 100 or more ends the output after that group, which
                // keeps signed amounts short.
                if ((++cnt < maxUnits) && ((!showPlus) || (part < 100L)))
                {
                    continue;
                }
            }
            else if (val < 1000000000000L)
            {
                long part = val / 100000000L;
                val %= 100000000L;
                if (part >= 1000L)
                {
                    maxUnits--;
                }
                ret = ret + part + "億";
                if ((++cnt < maxUnits) && ((!showPlus) || (part < 100L)))
                {
                    continue;
                }
            }
            else
            {
                long part = val / 1000000000000L;
                val %= 1000000000000L;
                // The 兆 group also counts as wide at three digits when showPlus is set, so a
                // signed value of 100兆 or more shows only that group.
                if ((part >= 1000L) || ((showPlus) && (part >= 100L)))
                {
                    maxUnits--;
                }
                ret = ret + part + "兆";
                if (++cnt < maxUnits)
                {
                    continue;
                }
            }
            break;
        }
        String result = sign + ret + (!omitUnit ? "円" : empty);
        int size = painter.stringWidth(result);

        // Widths are not measured again while padding. Each added space is counted as 6 units
        // until the text reaches 78, which right-aligns amounts in a fixed column.
        if (padLeft)
        {
            for (; size < 78; size += 6)
            {
                result = " " + result;
            }
        }
        return result;
    }

    private boolean isInGameState()
    {
        // States 5 and 7 are the ranking screens drawn by drawRankingScreen. All six listed states
        // count as outside the game.
        return (screenState != 5)
                && (screenState != 7)
                && (screenState != 114)
                && (screenState != 120)
                && (screenState != 145)
                && (screenState != 146);
    }

    private void loadImages()
    {
        // The first exception skips every asset after it, including both music players, and it is
        // swallowed. Fields not yet reached keep whatever they held before.
        try
        {
            ImageRequest request = AssetLoader.loadImage("A2Title.gif");
            request.prepare();
            titleImage = request.getImage();

            request = AssetLoader.loadImage("A2Koma.gif");
            request.prepare();
            komaImage = request.getImage();

            request = AssetLoader.loadImage("A2Char.gif");
            request.prepare();
            charImage = request.getImage();

            // Files are numbered from 1 but stored from index 0. The arrays must already hold at
            // least as many slots as each loop fills.
            for (int i = 1; i <= 10; i++)
            {
                request = AssetLoader.loadImage("A2Yasai_" + i + ".gif");
                request.prepare();
                yasaiImages[(i - 1)] = request.getImage();
            }

            for (int i = 1; i <= 10; i++)
            {
                request = AssetLoader.loadImage("A2Kuda_" + i + ".gif");
                request.prepare();
                kudaImages[(i - 1)] = request.getImage();
            }

            for (int i = 1; i <= 20; i++)
            {
                request = AssetLoader.loadImage("A2Gattai_" + i + ".gif");
                request.prepare();
                gattaiImages[(i - 1)] = request.getImage();
            }

            for (int i = 0; i <= 5; i++)
            {
                request = AssetLoader.loadImage("A2Slot_" + i + ".gif");
                request.prepare();
                slotImages[i] = request.getImage();
            }

            for (int i = 0; i < 18; i++)
            {
                request = AssetLoader.loadImage("A2Event_" + i + ".gif");
                request.prepare();
                eventImages[i] = request.getImage();
            }

            for (int i = 0; i < 5; i++)
            {
                request = AssetLoader.loadImage("A2Raikyaku_" + i + ".gif");
                request.prepare();
                raikyakuImages[i] = request.getImage();
            }

            request = AssetLoader.loadImage("A2MenuArrow.gif");
            request.prepare();
            menuArrowImage = request.getImage();

            request = AssetLoader.loadImage("A2RightArrow.gif");
            request.prepare();
            rightArrowImage = request.getImage();

            request = AssetLoader.loadImage("A2KiKare.gif");
            request.prepare();
            kiKareImage = request.getImage();

            request = AssetLoader.loadImage("A2WTaifu.gif");
            request.prepare();
            taifuImage = request.getImage();

            request = AssetLoader.loadImage("A2WOyuki.gif");
            request.prepare();
            oyukiImage = request.getImage();

            request = AssetLoader.loadImage("A2WHideri.gif");
            request.prepare();
            hideriImage = request.getImage();

            request = AssetLoader.loadImage("A2SlotMass.gif");
            request.prepare();
            slotMassImage = request.getImage();

            request = AssetLoader.loadImage("A2GKuma.gif");
            request.prepare();
            kumaImage = request.getImage();

            request = AssetLoader.loadImage("A2GImo.gif");
            request.prepare();
            imoImage = request.getImage();

            request = AssetLoader.loadImage("A2GSaru.gif");
            request.prepare();
            saruImage = request.getImage();

            request = AssetLoader.loadImage("A2GBatta.gif");
            request.prepare();
            battaImage = request.getImage();

            request = AssetLoader.loadImage("A2LandN.gif");
            request.prepare();
            landNImage = request.getImage();

            request = AssetLoader.loadImage("A2LandS.gif");
            request.prepare();
            landSImage = request.getImage();

            request = AssetLoader.loadImage("A2WaterN.gif");
            request.prepare();
            waterNImage = request.getImage();

            request = AssetLoader.loadImage("A2WaterS.gif");
            request.prepare();
            waterSImage = request.getImage();

            request = AssetLoader.loadImage("A2Serifu.gif");
            request.prepare();
            serifuImage = request.getImage();

            for (int i = 0; i < 16; i++)
            {
                request = AssetLoader.loadImage("A2Item_" + i + ".gif");
                request.prepare();
                itemImages[i] = request.getImage();
            }

            for (int i = 1; i <= 3; i++)
            {
                request = AssetLoader.loadImage("A2Ki_" + i + ".gif");
                request.prepare();
                kiImages[(i - 1)] = request.getImage();

                request = AssetLoader.loadImage("A2Me_" + i + ".gif");
                request.prepare();
                meImages[(i - 1)] = request.getImage();
            }

            for (int i = 0; i < 4; i++)
            {
                request = AssetLoader.loadImage("A2Arrow_" + i + ".gif");
                request.prepare();
                arrowImages[i] = request.getImage();
            }

            for (int i = 0; i < 4; i++)
            {
                request = AssetLoader.loadImage("A2FBase_" + i + ".gif");
                request.prepare();
                fieldBaseImages[i] = request.getImage();
            }

            // Load background music
            MusicData data = AssetLoader.loadSound("A2Main.mld");
            data.load();
            soundPlayer = SoundPlayer.getPlayer(0);
            soundPlayer.setSound(data);
            soundPlayer.setLooping(true);

            // Load the second music track
            MusicData data2 = AssetLoader.loadSound("A2Sugo.mld");
            data2.load();
            subMusic = SoundPlayer.getPlayer(1);
            subMusic.setSound(data2);
            subMusic.setLooping(true);

            // Music is switched on only after both players have their sound set.
            setMusicOn(true);
        }
        catch (Exception e)
        {
        }
    }

    private boolean handleCalibrationInput(final int action)
    {
        boolean result = false;
        calibrationReset = false;
        switch (action)
        {
            case 6:
                // With no samples, all offsets are reset to zero and saved, but result stays
                // false, so the screen is not restored. With one to eight samples nothing happens
                // at all.
                if (sampleCount == 0)
                {
                    calibrationReset = true;
                    for (int i = 0; i < 3; i++)
                    {
                        calibX[i] = 0;
                        calibY[i] = 0;
                    }
                    saveConfig();
                }
                else if (sampleCount >= 9)
                {
                    // Average the nine samples per column and per row, then clamp to [-16, 16]
                    calibX[0] = (calibSamplesX[0] + calibSamplesX[3] + calibSamplesX[6]) / 3;
                    calibY[0] = (calibSamplesY[0] + calibSamplesY[1] + calibSamplesY[2]) / 3;
                    calibX[1] = (calibSamplesX[1] + calibSamplesX[4] + calibSamplesX[7]) / 3;
                    calibY[1] = (calibSamplesY[3] + calibSamplesY[4] + calibSamplesY[5]) / 3;
                    calibX[2] = (calibSamplesX[2] + calibSamplesX[5] + calibSamplesX[8]) / 3;
                    calibY[2] = (calibSamplesY[6] + calibSamplesY[7] + calibSamplesY[8]) / 3;
                    for (int i = 0; i < 3; i++)
                    {
                        calibX[i] = calibX[i] < 16 ? calibX[i] : 16;
                        calibY[i] = calibY[i] < 16 ? calibY[i] : 16;
                        calibX[i] = calibX[i] > -16 ? calibX[i] : -16;
                        calibY[i] = calibY[i] > -16 ? calibY[i] : -16;
                    }
                    saveConfig();
                    result = true;
                }
                break;
            // This action leaves calibration without saving anything.
            case 7:
                result = true;
                break;
        }
        // On leaving, the screen saved before calibration comes back and phase 3 with dirty forces
        // a redraw.
        if (result)
        {
            screenState = savedState;
            resetHighlight();
            phase = 3;
            dirty = true;
        }
        return result;
    }

    private void computeOffsets()
    {
        // The scroll position and the cursor position are added to get board coordinates.
        hitColumn = scrollX + cursorX;
        hitRow = scrollY + cursorY;
        // The board is nine cells wide
        cellIndex = hitRow * 9 + hitColumn;
    }

    private void savePauseState()
    {
        // savedState must be taken before screenState is overwritten, or the screen to return to
        // is lost.
        savedState = screenState;
        screenState = -10341;
        pausePending = true;
    }

    private void resetState(final boolean cancelable)
    {
        menuCursor = 0;
        menuChoice = -1;
        menuScroll = 0;
        // This records the screen that opened the menu. -1 in menuChoice and menuResult means
        // nothing has been chosen yet.
        menuReturnState = screenState;
        menuCancelable = cancelable;
        menuResult = -1;
        menuDone = false;
    }

    private void drawFadeBackground()
    {
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        int offset = 0;
        // There are eight frames, with offset going 0, 2, …, 14. The first frame draws nothing
        // because offset is still 0.
        for (int i = 0; i < 32; i += 4)
        {
            painter.lock();
            int count = 0;
            for (int x = 5; x < 120; x += 10)
            {
                // Stripes sit 10 apart and grow in pairs, each pair one step behind the one
                // before. For example, at offset 4 stripes 0 and 1 are 8 wide and stripes 2 and 3
                // are 6 wide. By offset 14 even the last pair is 18 wide, which is more than the
                // spacing, so the 240x240 area is fully black.
                int width = (offset - count / 2) * 2;
                int half = width / 2;
                if (width > 0)
                {
                    // Each stripe is mirrored on all four sides, so the blackout closes in from
                    // every edge at once.
                    drawColorRect(x - half, 0, width, 240, Color.rgb(0, 0, 0));
                    drawColorRect(240 - x - half, 0, width, 240, Color.rgb(0, 0, 0));
                    drawColorRect(0, x - half, 240, width, Color.rgb(0, 0, 0));
                    drawColorRect(0, 240 - x - half, 240, width, Color.rgb(0, 0, 0));
                }
                count++;
            }
            painter.unlock();
            sleepMs(25);
            offset += 2;
        }
    }

    private void drawGradientBar(final int x, int y, final int w, final int h)
    {
        int quality;
        // The band height always divides h exactly, so the bands tile the bar with no leftover
        // row. For example, h=80 uses 4-pixel bands and h=42 uses 2-pixel bands.
        if ((h >= 80) && (h % 4 == 0))
        {
            quality = 4;
        }
        else if ((h >= 40) && (h % 2 == 0))
        {
            quality = 2;
        }
        else
        {
            quality = 1;
        }
        for (int k = 0; k < h; k += quality)
        {
            // This is always 0, and it is never evaluated when h is 0 because the loop body does
            // not run.
            int other = 0 / h;
            // Green fades from 80 at the top toward 16. For example, with h=80, k=0 gives 80 and
            // k=40 gives 48.
            drawColorRect(x, y, w, quality, Color.rgb(other, (h - k) * 64 / h + 16, other));
            y += quality;
        }
    }

    private void drawTile(final int offset, final int tileIdx)
    {
        // Tiles are addressed eight per row. For example, offset 19 draws at column 3, row 2.
        drawCellIcon(offset % 8, offset / 8, tileIdx);
    }
}
