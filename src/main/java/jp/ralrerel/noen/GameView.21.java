package jp.ralrerel.noen;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private boolean isPaused;
    private int levelUpSeeds;
    private int backgroundColor;
    private long levelUpCost;
    private int scrollX;
    private GameImage backgroundImage;
    private int scrollY;
    private GameGraphics graphics;
    private Noen activity;
    public int gameMode;
    private int columnScroll;
    public int flags;
    private int turnCount;
    private int menuTop;
    private int busyCount;
    private int weatherType;
    private int mapIndex;
    GameImage fieldImage;
    private int yearCount;
    GameImage cropImage;
    private boolean needsRedraw;
    private long lastFrameTime;
    private boolean running;
    private boolean autoMode;
    private int dayCount;
    public int keyState;
    private boolean gameOver;
    private int monthCount;
    GameImage iconImage;
    private int frameCount;
    private boolean initialized;
    GameImage fontImage;
    private boolean saveRequested;
    private String[] currentMenu;
    private int screenState;
    private boolean confirmYes;
    private int selectedLand;
    private boolean soundOn;
    private int selectedCrop;
    private boolean rankingMode;
    private int menuCursor;
    private int messageTimer;
    private int cursorPos;
    final String[][] mapInfo;
    private int[] rankScores;
    private boolean[] menuEnabled;
    private String[] messageLines;
    private String[] autoModeMenu;
    private int[][] mapTiles;
    GameImage[] images;
    private int[] cellData;
    private int[] cellTimers;
    private boolean[] cellVisible;
    private final long[][] moneyHistory;
    final String[] mapNames;
    final String[] menuTitles;
    private String[] mainMenu;
    private String[] optionMenu;
    private String[] landMenu;
    private String[] cropMenu;
    private String[] systemMenu;
    private int confirmKind;
    final int[][] cropStats;
    final int[][] cropGrowth;
    final String[][] cropInfo;
    final int[][] landInfo;
    private int[] rivalLand;
    private int[][] seedCounts;
    private int[] energy;
    private int[] landState;
    private int[] landDefense;
    private final String[] helpTexts;
    private int[] levelTable;
    private boolean levelChanged;
    private int[] eventQueue;
    private int[] bonusTable;
    private long[] balanceHistory;

    // Redraws the given screen while a black curtain slides away column by column.
    private void fadeInScreen(int screen) {
        updateText(1, "");
        updateText(2, "");
        flushTopIcons();
        // This loop runs 11 frames, from fade 20 down to 0 by 2, with 15 ms between frames. The
        // last frame (fade 0) draws no curtain. A screen value outside 0 to 4 draws only the
        // curtain.
        for (int fade = 20; fade >= 0; fade -= 2) {
            graphics.beginFrame();
            switch (screen) {
                case 0:
                    showFarmIntro(1);
                    break;
                case 1:
                    drawStatusPanel();
                    break;
                case 2:
                    drawTutorialScreen();
                    break;
                case 3:
                    drawColorRect(0, 0, 240, 240, backgroundColor);
                    drawHeader();
                    drawStatusBar(-1);
                    break;
                case 4:
                    drawMenuScreen();
                    break;
            }
            int x = 0;
            int column = 0;
            // The curtain is 24 strips, each 10 px wide. A strip's width is fade minus column/3,
            // capped at 10, so strips on the right thin out first. At fade 4, columns 0 to 2 are 4
            // px wide and columns 12 and up are gone.
            while (x < 240) {
                int shade = fade - column / 3;
                if (shade > 0) {
                    drawColorRect(x, 0, shade > 10 ? 10 : shade, 240, Color.rgb(0, 0, 0));
                }
                x += 10;
                column++;
            }
            graphics.endFrame();
            sleepMs(15);
        }
        resetPhase();
    }

    /**
     * The four outline copies, each offset by 1 px, must be drawn before the main colour so the
     * main text ends up on top.
     */
    private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        drawColorLabel(text, x, y + 1, outlineColor);
        drawColorLabel(text, x + 1, y, outlineColor);
        drawColorLabel(text, x, y - 1, outlineColor);
        drawColorLabel(text, x - 1, y, outlineColor);
        drawColorLabel(text, x, y, color);
    }

    // Draws a label balloon above a grid cell, kept inside the screen horizontally.
    private void drawCellBalloon(String text, int cell, int color, int offsetX, int offsetY) {
        int width = graphics.stringWidth(text) + 12;
        // Cells are numbered row-major in an 8-wide grid. The column is shifted by the current
        // columnScroll.
        int x = cellToPixelX(cell % 8 - columnScroll) + offsetX;
        int y = columnX(cell / 8) - 8 + offsetY;
        int right = x + width;
        // The right edge is clamped to 238 first and then the left edge to 2. A balloon wider than
        // 236 px therefore keeps x = 2 and runs past the right side.
        if (right > 238) {
            x -= right - 238;
        }
        if (x < 2) {
            x = 2;
        }
        drawFrame2(x, y, width, 20);
        drawItemText(text, x + 6, y + 5, color, Color.rgb(0, 0, 0));
    }

    private void drawModeMenu() {
        drawTileAt(0, 0, 240, 240);
        drawBackdrop();
        drawCenteredText3(rankingMode ? "\u30e9\u30f3\u30ad\u30f3\u30b0\u30e2\u30fc\u30c9" : "\u30d5\u30ea\u30fc\u30e2\u30fc\u30c9", 40);
        drawCenteredText3("\u30de\u30c3\u30d7\u540d\uff1a" + mapInfo[mapIndex][0], 54);
        // The auto-mode list starts higher (y 78 instead of 90) so the explanation text fits below
        // it at y 172.
        if (currentMenu == autoModeMenu) {
            drawSelectableList(currentMenu, 55, 78, 130, menuCursor, null);
            drawCenteredText3("\u81ea\u52d5\u30e2\u30fc\u30c9\u3092\u884c\u3046\u3068LV\u30a2\u30c3\u30d7\u53ef\u80fd\u306a\u3001\n\u5834\u6240\u3092\u81ea\u52d5\u3067LV\u30a2\u30c3\u30d7\u3057\u3001\u305d\u308c\u4ee5\u5916\u306f\n\u306a\u306b\u3082\u305b\u305a\u306b\u6708\u65e5\u304c\u9032\u307f\u307e\u3059\u3002\n\u81ea\u52d5\u30e2\u30fc\u30c9\u306f\u89e3\u9664\u53ef\u80fd\u3067\u3059\u3002\n",
                    172);
        } else {
            drawSelectableList(currentMenu, 55, 90, 130, menuCursor, null);
        }
    }

    private void drawConfirmDialog() {
        int kind = confirmKind;
        int height = 120;
        String costText = "\u8cbb\u7528\uff1a--";
        int top = 60;
        int width = 200;
        String question = "";
        int left = 30;
        int staminaCost;
        int detailY;
        // Dialogs with longer questions skip the smaller layout below.
        smallLayout: {
            switch (kind) {
                case 123:
                    costText = "\u4fa1\u683c\uff1a" + formatNumber(landInfo[selectedLand][1]);
                    question = "\u3053\u306e\u571f\u5730\u3092\u8cb7\u3044\u307e\u3059\u304b\uff1f";
                    staminaCost = 20;
                    break;
                case 124:
                    // The integer division runs before the multiply, so the factor is only 2, 1 or
                    // 0. Defense 0 to 11 gives 2 (for example 29*28/400 = 2), 12 to 25 gives 1,
                    // and 26 or more makes the cost 0.
                    costText = "\u8cbb\u7528\uff1a" + formatNumber(unitValue(selectedLand) * ((40L - landDefense[selectedLand]) * 28L / 400L));
                    staminaCost = 28;
                    question = "\u3053\u306e\u571f\u5730\u3092\u596a\u3044\u307e\u3059\u304b\uff1f";
                    break;
                case 125:
                    staminaCost = 15;
                    question = "\u3053\u306e\u571f\u5730\u3092\u66f4\u5730\u306b\u623b\u3057\u307e\u3059\u304b\uff1f \u623b\u3059\u3068\u3001\u8fb2\u4f5c\u7269\u306f\u306a\u304f\u306a\u308a\u307e\u3059\uff01";
                    left = 20;
                    detailY = 124;
                    break smallLayout;
                case 129: {
                    // The crop index is held in bits 8 to 15 of the land state.
                    int crop = (landState[selectedLand] & 0xff00) >> 8;
                    question = describeUnit(selectedLand) + "\u3092\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7\u3055\u305b\u307e\u3059\u304b\uff1f "
                            + cropInfo[crop][0] + "\u306e\u7a2e\u306f" + seedCounts[0][crop]
                            + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                    String moneyText = "\u8cbb\u7528\uff1a" + formatNumber(levelUpCost);
                    costText = moneyText + "\n\u7a2e  \uff1a" + levelUpSeeds + "\u500b\u5fc5\u8981\u3067\u3059";
                    staminaCost = 13;
                    height = 140;
                    left = 20;
                    detailY = 124;
                    break smallLayout;
                }
                case 130:
                    // The price is the mean of the land price and 5,000,000. For example, land at
                    // 3,000,000 gives 4,000,000.
                    costText = "\u4fa1\u683c\uff1a" + formatNumber((landInfo[selectedLand][1] + 5000000L) / 2L);
                    staminaCost = 7;
                    question = "\u3053\u306e\u571f\u5730\u306b\u30b9\u30d7\u30ea\u30f3\u30af\u30e9\u30fc\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u304b\uff1f";
                    break;
                case 131:
                    costText = "\u4fa1\u683c\uff1a" + formatNumber((landInfo[selectedLand][1] + 10000000L) / 2L);
                    staminaCost = 12;
                    question = "\u3053\u306e\u571f\u5730\u306b\u5bb3\u866b\u9664\u53bb\u30de\u30b7\u30f3\u3092\u8a2d\u7f6e\u3057\u307e\u3059\u304b\uff1f";
                    break;
                case 134:
                    question = cropInfo[selectedCrop][0] + "\u306e\u7a2e\u3092\u8494\u304d\u307e\u3059\u304b\uff1f " + cropInfo[selectedCrop][0]
                            + "\u306e\u7a2e\u306f" + seedCounts[0][selectedCrop] + "\u500b\u6301\u3063\u3066\u3044\u307e\u3059\u3002";
                    costText = "\u8cbb\u7528\uff1a--";
                    staminaCost = 3;
                    left = 20;
                    detailY = 124;
                    break smallLayout;
                // Any other kind shows no cost text and a stamina cost of 0.
                default:
                    staminaCost = 0;
                    costText = "";
                    break;
            }
            top = 70;
            width = 180;
            height = 100;
            detailY = 114;
        }
        // The remaining stamina shown is always energy[0], whichever dialog kind is open.
        String detail = costText + "\n\u4f53\u529b\uff1a" + staminaCost + "\u6d88\u8cbb(\u6b8b\u308a" + energy[0] + ")";
        drawChoiceDialog(left, top, width, height, confirmYes);
        String wrapped = wrapText(question, width - 20);
        top += 10;
        drawCenteredText5(wrapped, top, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawCenteredText5(detail, detailY, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void drawCellHighlight(int offsetX, int offsetY) {
        int x = slotX(offsetX - scrollX) + 1;
        int y = cellY(offsetY - scrollY) + 1;
        int size = 33;
        int color = Color.rgb(0xFF, 0x44, 0x44);
        int alpha = 2;
        drawConcentricRects(x, y, size, size, color, alpha);
    }

    private void drawSkyGradient() {
        for (int row = 0; row < 18; row++) {
            // Row 0 is the brightest, at rgb(48, 112, 48). Row 17 fades to rgb(17, 51, 17).
            int fadeFrom = (18 - row) * 32 / 18;
            int fadeTo = (18 - row) * 64 / 18;
            int red = 16 + fadeFrom;
            int green = 48 + fadeTo;
            int blue = 16 + fadeFrom;
            int color = Color.rgb(red, green, blue);
            drawColorRect(0, row, 240, 1, color);
        }
    }

    private void drawCenteredText(String text, int y, int alignment, int mode) {
        int maxWidth = measureMaxLineWidth(text);
        // Centering uses the widest line. Text wider than 240 px gets a negative x.
        int x = (240 - maxWidth) / 2;
        drawLabel(text, x, y, alignment, mode);
    }

    private int getCost(int action, boolean withEffect, boolean lock) {
        // While busyCount is positive this returns 0 and never calls plantField.
        if (busyCount > 0) {
            return 0;
        }
        return plantField(action, -1, withEffect, lock);
    }

    private String getSideName()                 // 上側 / 下側取得
    {
        return (flags & 4) != 0 ? "下側" : "上側";
    }

    private int countFlags(int offsetX, int offsetY) {
        int lookupValue = lookupValue(offsetX, offsetY);
        int count = 0;

        // Only the low four bits are counted. For example, 0b10110 gives 2.
        for (int i = 0; i < 4; ++i) {
            if ((lookupValue & (1 << i)) == 0) {
                continue;
            }
            ++count;
        }
        return count;
    }

    /**
     * Values already at least width characters long are returned unchanged. A minus sign counts
     * toward the length, so padLeft(-5, 3) gives " -5".
     */
    private String padLeft(int value, int width) {
        String s = "" + value;
        int pad = width - s.length();
        while (pad-- > 0) {
            s = " " + s;
        }
        return s;
    }

    private String formatMoney(long outWork)       // 表示文字列加工ルーチン
    {
        return formatMoney2(outWork, false, false, false);
    }

    private boolean isLandUnused(int day) {
        // This scans all 72 cells, which is 9 rows of 8. Only the low nibble is compared, so a day
        // of 16 or more never matches and returns true.
        for (int i = 0; i < 72; ++i) {
            if ((cellData[i] & 0x0f) == day) {
                return false;
            }
        }
        return true;
    }

    private void openUrl(String url) {
        // An empty URL does nothing.
        if (url.length() <= 0) {
            return;
        }
        // The host prefix is rewritten first, so the bare-root check below sees the rewritten
        // form. Either scheme of that root is then replaced with the https root.
        url = replaceAll(url, "//pt.vendor.example/", "//android.vendor.example/app/");
        if (url.equals("http://android.vendor.example/") || url.equals("https://android.vendor.example/")) {
            url = "https://vendor.example/";
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
