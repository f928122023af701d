package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView
    implements SurfaceHolder.Callback, Runnable {
    public static Painter renderer;
    private boolean inputEnabled;
    private boolean touchDown;
    private boolean touchMoved;
    private boolean touchReleased;
    private boolean layoutReady;
    private boolean suspended;
    private boolean dragging;
    private int pressedButton;
    private int frameCount;
    private int messageTimer;
    private boolean repeatPressed;
    private Sprite leftSprite;
    private boolean longPressed;
    private Sprite rightSprite;
    private int sceneMode;
    private Sprite frameSprite;
    private int scrollX;
    private int scrollY;
    private int homeScrollX;
    public int orientation;
    private int homeScrollY;
    public int flags;
    private int mapOriginX;
    private int mapOriginY;
    private boolean compactTiles;
    private int buttonTop;
    private String softkeyLabel1;
    private int bgmTrack;
    private int bottomMargin;
    private String softkeyLabel2;
    Sprite cursorSprite;
    private int mapIndex;
    private int buttonRowY;
    private int dayCounter3;
    private int viewOffsetX;
    private int funds;
    private int backgroundColor;
    private float scale;
    private boolean battleMode;
    private boolean autoRotate;
    private boolean inDialog;
    private boolean busy2;
    private int turnCount;
    private boolean soundOn;
    private int selectedCrop;
    private boolean flagI;
    private boolean saving;
    Sprite iconSprite;
    private int pageIndex;
    private boolean autoPlay3;
    Sprite titleSprite;
    private boolean gameOver;
    private boolean needsRedraw;
    private boolean musicOn;
    private int scrollStep;
    private boolean confirmed;
    private int menuCursor;
    private int menuTop;
    private boolean layoutPending;
    private byte gameState;
    private byte subState;
    private int selectedPlot;
    private boolean finished;
    private int elapsedDays;
    private boolean harvested;
    private boolean hardMode;
    private boolean autoSave;
    private boolean vibrate;
    private Sprite background4;
    final String[][] messageTable;
    final String[][] eventTexts;
    final String[][][] regionNames;
    Sprite[] tileSprites;
    private int[] plotInfo;
    private String[] playerNames;
    private boolean[] regionOwned;
    final int[][] growthTable;
    final String[][] cropNames;
    final int[][] cropPrices;
    private int[][] cropStock;
    private int[] fieldOwners;
    private int[] fieldLevels;
    private int[] fieldCrops;
    private int[] fieldGrowth;
    private boolean[] markerHidden;
    private boolean[] cropUnlocked;
    final String[] helpTexts;
    final String[] tipTexts;
    final String[] eventTitles;
    final String[] menuLabels;
    final String[][] dialogTexts;
    private String[] itemNames;
    Sprite[] buttonSprites;
    private int[] buttonX;
    private int[] buttonY;
    private boolean[] buttonVisible;
    private int[] buttonState;

    private void drawCurrentScreen() {
        // Old buttons are cleared first so hotspots from the previous layout cannot stay active.
        renderer.clearButtons();
        layoutPending = false;
        layoutReady = true;
        // Only the first true flag in this chain picks the layout, so the order busy2, flagI,
        // autoPlay3, landscape (not battleMode), battle sets the priority between modes.
        if (busy2) {
            addText(5, 8, 248, -1, -1, false, "");
            addText(6, 168, 248, -1, -1, false, "");
            if (!Noen.keyMode && directionLabel(orientation) != null) {
                addText(20, 8, 292, 46, 29, false, directionLabel(orientation));
                addText(18, 186, 292, 46, 29, false, " キー\n操作へ");
            }
            addText(7, 74, 251, -1, -1, false, "");
            addText(8, 120, 251, -1, -1, false, "");
            addText(9, 74, 292, -1, -1, false, "");
            addText(10, 120, 292, -1, -1, false, "");
            renderer.drawImage(background4, 0, 240, 0, 0, 240, 128);
        } else if (flagI) {
            addText(7, 4, 6, -1, -1, false, "");
            addText(8, 54, 6, -1, -1, false, "");
            addText(9, 4, 44, -1, -1, false, "");
            addText(10, 54, 44, -1, -1, false, "");
            addText(14, 8, 46, 46, 29, false, getFlipLabel());
            addText(20, 62, 46, 46, 29, false, directionLabel(orientation));
            if (harvested) {
                addText(5, 190, 6, -1, -1, false, "");
                addText(6, 190, 44, -1, -1, false, "");
            } else {
                addText(15, 64, buttonTop + 248, 46, 29, false, getFlipLabel());
                addText(13, 186, 42, -1, -1, true, " Moco\nゲーム");
                addText(5, 8, buttonTop + 246, -1, -1, false, "");
                addText(6, 186, buttonTop + 246, -1, -1, false, "");
            }
            addText(22, 4, 16, -1, -1, false, "1");
            addText(23, 38, 16, -1, -1, false, "2");
            addText(24, 72, 16, -1, -1, false, "3");
            addText(25, 106, 16, -1, -1, false, "4");
            addText(26, 140, 16, -1, -1, false, "5");
            addText(27, 4, 46, -1, -1, false, "6");
            addText(28, 38, 46, -1, -1, false, "7");
            addText(29, 72, 46, -1, -1, false, "8");
            addText(30, 106, 46, -1, -1, false, "9");
            addText(21, 140, 46, -1, -1, false, "0");
            if (buttonTop > 0) {
                renderer.drawImage(background4, 0, -backgroundColor, 0, 0, 240, buttonTop);
            }
            if (bottomMargin > 0) {
                renderer.drawImage(background4, 0, 240, 0, 0, 240, bottomMargin);
            }
        } else if (autoPlay3) {
            addText(5,  2, buttonTop - 44, -1, -1, false, "");
            addText(8, 50, buttonTop - 44, -1, -1, false, "");
            addText(9, 98, buttonTop - 44, -1, -1, false, "");
            addText(10, 146, buttonTop - 44, -1, -1, false, "");
            addText(6, 194, buttonTop - 44, -1, -1, false, "");
            addText(22, 70, getOffsetX() + 4, -1, -1, false, "1");
            addText(23, 104, getOffsetX() + 4, -1, -1, false, "2");
            addText(24, 138, getOffsetX() + 4, -1, -1, false, "3");
            addText(25, 172, getOffsetX() + 4, -1, -1, false, "4");
            addText(26, 206, getOffsetX() + 4, -1, -1, false, "5");
            addText(27, 70, getOffsetX() + 34, -1, -1, false, "6");
            addText(28, 104, getOffsetX() + 34, -1, -1, false, "7");
            addText(29, 138, getOffsetX() + 34, -1, -1, false, "8");
            addText(30, 172, getOffsetX() + 34, -1, -1, false, "9");
            addText(21, 206, getOffsetX() + 34, -1, -1, false, "0");
            if (buttonTop > 0) renderer.drawImage(background4, 0, -backgroundColor, 0, 0, 240, buttonTop);
            if (bottomMargin > 0) renderer.drawImage(background4, 0, 240, 0, 0, 240, bottomMargin);
        } else if (!battleMode) {
            layoutButtons(4, 132);
            addText(20, 27, 90, 46, 29, false, directionLabel(orientation));
            addText(7, 4, 28, -1, -1, false, "");
            addText(8, 52, 28, -1, -1, false, "");
            addText(9, 4, 66, -1, -1, false, "");
            addText(10, 52, 66, -1, -1, false, "");
            if (hardMode) {
                addText(5, 348, 104, -1, -1, false, "");
                addText(6, 398, 104, -1, -1, false, "");
                addText(4, 372, 164, -1, -1, true, "");
                addText(13, 370, 18, -1, -1, true, " Moco\nゲーム");
            } else {
                addText(5, 348, 54, -1, -1, false, "");
                addText(6, 348, 104, -1, -1, false, "");
                addText(4, 348, 164, -1, -1, true, "");
            }
            addText(11, 9, 164, -1, -1, false, "");
            addText(12, hardMode ? 398 : 348, 164, -1, -1, false, "");
            addText(22,  2,  14, -1, -1, false, "1");
            addText(23, 34,  14, -1, -1, false, "2");
            addText(24, 66,  14, -1, -1, false, "3");
            addText(25,  2,  42, -1, -1, false, "4");
            addText(26, 34,  42, -1, -1, false, "5");
            addText(27, 66,  42, -1, -1, false, "6");
            addText(28,  2,  70, -1, -1, false, "7");
            addText(29, 34,  70, -1, -1, false, "8");
            addText(30, 66,  70, -1, -1, false, "9");
            addText(21, 34,  98, -1, -1, false, "0");
            renderer.drawImage(leftSprite, -viewOffsetX, 0, 0, 0, buttonRowY, 240);
            renderer.drawImage(rightSprite, 240, 0, 0, 0, dayCounter3, 240);
        } else {
            addText(0, 56, buttonTop + 248, -1, -1, true, "");
            addText(1, 56, buttonTop + 328, -1, -1, true, "");
            addText(2,  4, buttonTop + 288, -1, -1, true, "");
            addText(3, 108, buttonTop + 288, -1, -1, true, "");
            addText(4, 56, buttonTop + 288, -1, -1, true, "");
            addText(20, 5, buttonTop + 328, 46, 29, false, directionLabel(orientation));
            addText(16, 109, buttonTop + 328, 46, 29, false, getFlipLabel());
            // Both of these use the same spot; if isReady() and autoRotate are both true, two
            // buttons are added there.
            if (isReady()) addText(19, 109, buttonTop + 248, 46, 29, false, "ボタン\n 配置");
            if (autoRotate) addText(18, 109, buttonTop + 248, 46, 29, false, "10キー\n操作へ");
            if (hardMode && (flags & 0x4) == 0) {
                addText(7, 4, 6, -1, -1, false, "");
                addText(8, 54, 6, -1, -1, false, "");
                addText(9, 4, 44, -1, -1, false, "");
                addText(10, 54, 44, -1, -1, false, "");
                addText(14, 8, 8, 46, 29, false, getFlipLabel());
                addText(13, 186, 42, -1, -1, true, " Moco\nゲーム");
            } else {
                addText(7,   4, buttonTop + 248, -1, -1, false, "");
                addText(8, 108, buttonTop + 248, -1, -1, false, "");
                addText(9,   4, buttonTop + 328, -1, -1, false, "");
                addText(10, 108, buttonTop + 328, -1, -1, false, "");
                if (hardMode) addText(13, 186, 42, -1, -1, true, " Moco\nゲーム");
            }
            addText(11, 26, buttonTop + 284, -1, -1, false, "");
            addText(12, 108, buttonTop + 284, -1, -1, false, "");
            addText(5, 172, buttonTop + 258, -1, -1, false, "");
            addText(6, 172, buttonTop + 316, -1, -1, false, "");
            addText(22,  10, buttonTop + 248, -1, -1, false, "1");
            addText(23,  50, buttonTop + 248, -1, -1, false, "2");
            addText(24,  90, buttonTop + 248, -1, -1, false, "3");
            addText(25,  10, buttonTop + 288, -1, -1, false, "4");
            addText(26,  50, buttonTop + 288, -1, -1, false, "5");
            addText(27,  90, buttonTop + 288, -1, -1, false, "6");
            addText(28,  10, buttonTop + 328, -1, -1, false, "7");
            addText(29,  50, buttonTop + 328, -1, -1, false, "8");
            addText(30,  90, buttonTop + 328, -1, -1, false, "9");
            addText(21, 130, buttonTop + 328, -1, -1, false, "0");
            if ((flags & 0x400) == 0) layoutMenu();
            if (buttonTop > 0) renderer.drawImage(background4, 0, -backgroundColor, 0, 0, 240, buttonTop);
            if (bottomMargin > 0) renderer.drawImage(background4, 0, 240, 0, 0, 240, bottomMargin);
        }
        refreshButtons();
        // reset touch and button state for the new layout
        inputEnabled = true;
        touchDown = false;
        touchMoved = false;
        touchReleased = false;
        dragging = false;
        pressedButton = -1;
        longPressed = false;
        repeatPressed = false;
        setButtonPressed(0, false);
        setButtonPressed(1, false);
        setButtonPressed(2, false);
        setButtonPressed(3, false);
        setButtonPressed(4, false);
        // Button 13 exists only in some layouts; buttonIndex returns -1 otherwise, and that must
        // be checked before indexing buttonVisible.
        if (buttonIndex(13) != -1 && buttonVisible[buttonIndex(13)]) {
            setButtonPressed(13, false);
        }
        // Runs the touch handler once with no point and no action, after the state above has been
        // reset.
        handleTouch(-1, -1, 0);
        renderer.setPhase(3);
        renderer.commit();
    }

    private void drawMapMarker(int x, int y, int markerIndex) {
        // Hidden markers are skipped before any position math.
        if (markerHidden[markerIndex]) {
            return;
        }
        // Map coordinates are turned into tile offsets from the visible origin before conversion
        // to pixels.
        int column = x - mapOriginX;
        int row = y - mapOriginY;
        int screenX = tileToScreenX(column);
        int screenY;
        // Compact tiles shift the marker 5 px right; full-size tiles shift it 10 px right and 9 px
        // down.
        if (compactTiles) {
            screenX += 5;
            screenY = tileToScreenY(row);
        } else {
            screenX += 10;
            screenY = tileToScreenY(row) + 9;
        }
        drawMarker(screenX, screenY, markerIndex, 3);
    }

    private void showMenuDefault() {
        showMenu(-1);
    }

    private void showMonopolyMessage(int player) {
        // region number is kept in bits 4-7 of the plot info
        int region = (plotInfo[selectedPlot] & 0xf0) >> 4;
        String text = playerName(player) + "は、" + regionNames[mapIndex][region][0]
                + "地方の土地を独占しました！";
        String message = text + "今後、" + regionNames[mapIndex][region][0]
                + "地方での農作物は、1.5倍の値段で売ることができます！";
        drawWindow(30, 70, 180, 100);
        drawCenteredText(wrapText(message, 160), 80, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
    }

    private void startMapScroll() {
        showGuide("十字キーでマップ移動");
        // Scrolling always starts from the home position, not from where the last scroll stopped.
        scrollX = homeScrollX;
        scrollY = homeScrollY;
        redrawMap();
    }

    private boolean askConfirm() {
        inDialog = true;
        confirmed = false;
        // The softkeys are blanked while the dialog is open and restored from
        // softkeyLabel1/softkeyLabel2 afterwards.
        setSoftkeyLabel(1, "");
        setSoftkeyLabel(2, "");
        updateSoftkeys();
        resetDisplay();
        renderer.beginScene(12);
        drawConfirm();
        // wait until every key is released
        while (getKeyState() != 0) {
            sleepMillis(15L);
        }
        // keys 0x10 / 0x20 toggle the choice, key 2 accepts it
        while ((getKeyState() & 2) == 0) {
            if ((getKeyState() & 0x10) == 0 && (getKeyState() & 0x20) == 0) {
                sleepMillis(15L);
                continue;
            }
            confirmed ^= true;
            drawConfirm();
            // Wait for release so one press flips the choice exactly once instead of on every
            // poll.
            while (getKeyState() != 0) {
                sleepMillis(15L);
            }
        }
        // Restore the screen, softkeys and inDialog before running the action, so the action works
        // on a normal scene, not the dialog.
        eraseDialog();
        redrawScreen();
        sceneMode = 3;
        needsRedraw = true;
        renderer.setPhase(3);
        setSoftkeyLabel(1, softkeyLabel1);
        setSoftkeyLabel(2, softkeyLabel2);
        updateSoftkeys();
        inDialog = false;
        if (confirmed) {
            confirmAction();
            updateAfterConfirm();
        }
        return confirmed;
    }

    /**
     * Draws one page of ten crops. Page 2 covers crops 20-29 in rows 14 px apart, 140 px in all
     * from y. The crop arrays and cropStock[player] need at least page*10+10 entries.
     */
    private void drawCropList(int player, int y, int page, boolean showPrice) {
        drawListFrame(28, y, 202, 14, 10, null);
        int count = 0;
        int row = 0;
        int crop = page * 10;
        while (count < 10) {
            int level = getCropLevel(player, crop);
            String name;
            String price;
            String stock;
            // A crop with no stock that is not unlocked is shown as "---" in every column.
            if (cropStock[player][crop] <= 0 && !cropUnlocked[crop]) {
                stock = "---";
                price = "---";
                name = "---";
            } else {
                name = cropNames[crop][0];
                price = formatPrice(cropPrices[crop][0]);
                stock = cropStock[player][crop] + "個";
            }
            String levelText = "LV-";
            // With prices the columns are name 28, price right edge 174, level 196, stock 230.
            // Without prices they are name 32, level 172, stock 208.
            if (showPrice) {
                drawOutlinedText(name, 28, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedTextRight(price, 174, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedTextRight(level == 0 ? "LV-" : "LV" + level, 196, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedTextRight(stock, 230, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            } else {
                drawOutlinedText(name, 32, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedTextRight(level == 0 ? "LV-" : "LV" + level, 172, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
                drawOutlinedTextRight(stock, 208, y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
            }
            // highlight the selected row
            if (selectedRow() == row) {
                // The yellow bar is filled over the outlined text, which is then drawn again in
                // black at the same columns so it shows on the bar.
                fillRect(26, y - 1, 206, 14, Color.rgb(255, 255, 0));
                int stockX;
                int color;
                if (showPrice) {
                    drawText(name, 28, y, Color.rgb(0, 0, 0));
                    drawTextRight(price, 174, y, Color.rgb(0, 0, 0));
                    if (level != 0) {
                        levelText = "LV" + level;
                    }
                    drawTextRight(levelText, 196, y, Color.rgb(0, 0, 0));
                    stockX = 230;
                    color = Color.rgb(0, 0, 0);
                } else {
                    drawText(name, 32, y, Color.rgb(0, 0, 0));
                    if (level != 0) {
                        levelText = "LV" + level;
                    }
                    drawTextRight(levelText, 172, y, Color.rgb(0, 0, 0));
                    stockX = 208;
                    color = Color.rgb(0, 0, 0);
                }
                drawTextRight(stock, stockX, y, color);
            }
            row++;
            y += 14;
            count++;
            crop++;
        }
    }
}
