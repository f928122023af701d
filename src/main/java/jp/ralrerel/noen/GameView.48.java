package jp.ralrerel.noen;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    private boolean redrawPending;
    private boolean redrawPendingAlt;
    private boolean registered;
    private boolean commEnabled;
    private int cursorX;
    private int cursorY;
    private int rectColor;
    private int menuMode;
    private int creditLine;
    private int challengeScore;
    private int bannerHeight;
    private long timerAStart;
    private boolean timerARunning;
    private long timerBStart;
    private boolean timerBRunning;
    private boolean timerBAltRunning;
    private Painter painter;
    public int noticeVersion;
    private boolean keyHandled;
    private int delayA;
    private int animationFrame;
    private boolean autoPlay2;
    private boolean pageShown;
    private int scrollX;
    private boolean helpShown;
    GameData gameData;
    private int scrollY;
    private boolean loaded;
    private String rankingName;
    private int baseMode;
    private int rankCount;
    private boolean showBorder;
    private int pageIndex3;
    private int selectedRow;
    private int selectedColumn;
    public int modeResult;
    private byte soundState;
    private int scoreA;
    private int stageA;
    private int stageB;
    private int buyLimit;
    private int moveX;
    private int subState;
    private int borderWidth;
    private int moveY;
    private long idleSince;
    private int moveZ;
    private String menuText;
    private int busy5;
    private int offsetY;
    private int zoomLevel;
    private int[][] grid;
    private int[] scoreTable;
    private int[] scoresA;
    private int[] scoresB;
    private int[] timesA;
    private int[] timesB;
    private int[][] cellIndices;
    private int[] highScores;
    final int[][] layoutA;
    final int[][] layoutB;
    private String headerText;
    private String footerText;
    private String[] rankNamesA;
    private String[] rankNamesB;
    private int screenState;
    private int[] cellFlagsA;
    private int[] cellFlagsB;

    public void updateMenuA() {

		this.painter.beginFrame();
		painter.setFontSize(12);

        switch(screenState) {
            case -2: {
                drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

                // startup: check for update notices before showing the title
                if (fetchNotice(true) || !commEnabled) {

                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

                    drawCenteredText3("起動中...", 110, Color.rgb(255, 255, 255));

                    animationFrame =0;

                    // Closes the frame holding the loading text before loadResources2 runs, then
                    // opens a fresh frame for the title.
                    painter.endFrame();
                    painter.beginFrame();

                    loadResources2();

                    screenState = 0;

                    updateText(1, "ｻｲﾄ");
                    updateText(2, "終了");
                    flushTopIcons();
                    painter.setFontSize(12);

                    drawCredits();
                } else {

                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));

                    drawColorLabel("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。", 15,76, Color.rgb(255, 255, 255));

                    screenState = -3;

                }

                break;
            }
            case 0: {

                updateText(1, "ｻｲﾄ");
                updateText(2, "終了");
                flushTopIcons();
                painter.setFontSize(12);

                drawCredits();
                break;
            }
            case 5: {
                // Uses the immediate label update, so no flushTopIcons call follows here.
                updateTextImmediate(1, registered?"登録":"表示");
                updateTextImmediate(2, "戻る");
                drawRankingScreen2();
                break;
            }

            case 6: {
                showCommunicatingTop();
                // Moves straight to state 7 and draws it in this frame, so the confirm step never
                // shows on its own.
                confirmSelection();
                screenState =7;
                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen2();
                break;
            }


            case 7: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen2();
                break;
            }
            case 8: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showCommunicatingTop();
                // buyLimit uses 1 for a posted entry and -1 for a failed post. 0 is only read
                // here, not set. Any other value draws no message in state 10.
                buyLimit = (postRanking(grid[baseMode][0], challengeScore, menuText, baseMode) ? 1
                        : -1);
                // No break, so the result is drawn in the same call that posted it.
                screenState=10;
                // falls through to show the result
            }
            case 10: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                String msg = null;
                switch(buyLimit){
                    case 1: { msg="登録しました";break; }
                    case 0: { msg="登録しませんでした";break; }
                    case -1: { msg="登録できませんでした";break; }
                }
                if (msg != null) drawTextCentered(msg,92);
                break;
            }
            case 12: {
                // The left label appears only on page 21. updateMenuB uses page 20 for the same
                // check.
                updateText(1, (pageIndex3==21?"ｱｸｾｽ":""));
                updateText(2, "戻る");
                flushTopIcons();
                showPage();
                break;
            }

            case 13: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawOptionsMenu();
                break;
            }
            case 14: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();

                // A subState outside 0..3 draws no box, only the soft-key labels.
                switch(subState) {
                    case 0:
                        drawMessageBox(registered?"ランキングに登録(通信)しますか？":"ランキングを表示(通信)しますか？",96,212, showBorder);
                        break;
                    case 1:
                        drawMessageBox("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)",80,220, showBorder);
                        break;
                    case 2:
                        drawMessageBox("本当にタイトルに戻っても良いですか？",100,180, showBorder);
                        break;
                    case 3:
                        drawMessageBox("セーブ中のデータ消えますが本当に良いですか？",100,180, showBorder);
                        break;
                }
                break;
            }
            default: {
                drawScreenDefault();
                break;
            }
        }

        painter.endFrame();

    }

    /**
     * Same state machine as updateMenuA. It uses the alternate loaders, drawers and submit call
     * and indexes cellIndices by borderWidth instead of grid by baseMode.
     */
    public void updateMenuB() {

        this.painter.beginFrame();
        painter.setFontSize(12);

        switch(screenState) {
            case -2: {
                drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                // As in updateMenuA, the fetch is tried before commEnabled is checked.
                if (fetchNotice(true) || !commEnabled) {
                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                    drawCenteredText3("起動中...", 110, Color.rgb(255, 255, 255));
                    animationFrame =0;
                    painter.endFrame();
                    painter.beginFrame();

                    loadImages();
                    screenState = 0;

                    updateText(1, "ｻｲﾄ");
                    updateText(2, "終了");
                    flushTopIcons();
                    painter.setFontSize(12);

                    drawCreditsAlt();
                } else {
                    drawColorRect(0, 0, 240, 240, Color.rgb(0, 0, 0));
                    drawColorLabel("通信に失敗しました。\n更新情報取得の為、通信を許可して\n下さい。この通信は数ヶ月に1回のみ\n発生します。", 15,76, Color.rgb(255, 255, 255));
                    screenState = -3;
                }

                break;
            }
            case 0: {

                updateText(1, "ｻｲﾄ");
                updateText(2, "終了");
                flushTopIcons();
                painter.setFontSize(12);

                drawCreditsAlt();
                break;
            }
            case 5: {
                updateTextImmediate(1, registered?"登録":"表示");
                updateTextImmediate(2, "戻る");
                drawRankingScreen3();
                break;
            }

            case 6: {
                showCommunicatingBottom();
                confirmSelectionB();
                screenState =7;
                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen3();
                break;
            }


            case 7: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawRankingScreen3();
                break;
            }
            case 8: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                showCommunicatingBottom();
                // Same encoding as updateMenuA: 1 posted, -1 failed.
                buyLimit = (submitScore2(cellIndices[borderWidth][0], challengeScore, menuText, borderWidth) ? 1
                        : -1);
                // Falls through to draw the result in the same call.
                screenState=10;
                // falls through to show the result
            }
            case 10: {

                updateText(1, "");
                updateText(2, "");
                flushTopIcons();
                String msg = null;
                switch(buyLimit){
                    case 1: { msg="登録しました";break; }
                    case 0: { msg="登録しませんでした";break; }
                    case -1: { msg="登録できませんでした";break; }
                }
                if (msg != null) drawCenteredText(msg,92);
                break;
            }
            case 12: {
                updateText(1, (pageIndex3==20?"ｱｸｾｽ":""));
                updateText(2, "戻る");
                flushTopIcons();
                drawHelpPage();
                break;
            }

            case 13: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();
                drawOptions();
                break;
            }
            case 14: {

                updateText(1, "");
                updateText(2, "戻る");
                flushTopIcons();

                switch(subState) {
                    case 0:
                        drawMessageBoxAt(registered?"ランキングに登録(通信)しますか？":"ランキングを表示(通信)しますか？",96,212, showBorder);
                        break;
                    case 1:
                        drawMessageBoxAt("上位なのでコメント残せます。コメント残しますか？\n(20文字以内 絵文字不可)",80,220, showBorder);
                        break;
                    case 2:
                        drawMessageBoxAt("本当にタイトルに戻っても良いですか？",100,180, showBorder);
                        break;
                    case 3:
                        drawMessageBoxAt("セーブ中のデータ消えますが本当に良いですか？",100,180, showBorder);
                        break;
                }
                break;
            }
            default: {
                drawScreenDefaultAlt();
                break;
            }
        }

        painter.endFrame();

    }

    public void dispatchMode() {
        // Only modes 1 and 2 get their own reset. Any other value resets both items, clears delayA
        // and restarts the B level timer.
        switch (menuMode) {
            case 1:
                setScrollState();
                break;
            case 2:
                setZoomState();
                break;
            default:
                clearFlag(0);
                revealItem(0);
                clearFlag(1);
                revealItem(1);
                delayA = 0;
                updateTimerBLevel(true);
        }
    }

    public void setScrollState() {
        clearFlag(0);
        revealItem(0);
        clearFlag(1);
        revealItem(1);
        // States 109 through 118 use timer B. Every other state uses timer A. busy5 is zeroed
        // either way before the timer restarts.
        switch (screenState) {
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
                busy5 = 0;
                updateTimerB(true);
                break;
            default:
                busy5 = 0;
                updateTimerA(true);
                break;
        }
    }

    public void setZoomState() {
        clearFlag(0);
        revealItem(0);
        clearFlag(1);
        revealItem(1);
        // States 108 through 117 use the alternate B timer. This range differs from
        // setScrollState's. bannerHeight is zeroed in both branches before the timer restarts.
        switch(screenState) {
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
                bannerHeight = 0;
                updateTimerBAlt(true);
                break;
            default:
                bannerHeight = 0;
                updateTimerALevel(true);
                break;
        }
    }

    // walks (tx, ty) back to the origin one step at a time, sending a direction key per step
    void stepPathA(int tx, int ty) {
        // The starting magnitudes stay fixed for the whole walk. They scale the per-step
        // comparison against the remaining magnitudes.
        int adx = tx>0?tx:-tx;
        int ady = ty>0?ty:-ty;
        while (true) {
            int d = -1;
            int ay = ty>0?ty:-ty;
            int ax = tx>0?tx:-tx;
            // Steps on the axis whose remaining share of its starting length is larger, so the
            // walk follows the straight line to the origin instead of clearing one axis first.
            // Ties go to y. Example for (2, 1): 0 < 1*2 is false at the start, so y steps first
            // (d=3), then x twice (d=5).
            if (ay * adx < ax * ady) {
                if (tx > 0) { tx--; d=5; }
                else if (tx < 0) { tx++; d=4; }
                else if (ty > 0) { ty--; d=3; }
                else if (ty < 0) { ty++; d=2; }
            } else {
                if (ty > 0) { ty--; d=3; }
                else if (ty < 0) { ty++; d=2; }
                else if (tx > 0) { tx--; d=5; }
                else if (tx < 0) { tx++; d=4; }
            }
            // Called once per step, so nonzero input gives exactly |tx|+|ty| calls. A start of (0,
            // 0) still makes one call, with d left at -1, before the exit test.
            handleKeyEvent(0, d);
            if (tx == 0 && ty == 0) break;
        }
    }

    void stepPathB(int tx, int ty) {
        int adx = tx>0?tx:-tx;
        int ady = ty>0?ty:-ty;
        while (true) {
            int d = -1;
            int ay = ty>0?ty:-ty;
            int ax = tx>0?tx:-tx;
            // Same walk and key codes as stepPathA: 5/4 step x down/up, 3/2 step y down/up.
            if (ay * adx < ax * ady) {
                if (tx > 0) { tx--; d=5; }
                else if (tx < 0) { tx++; d=4; }
                else if (ty > 0) { ty--; d=3; }
                else if (ty < 0) { ty++; d=2; }
            } else {
                if (ty > 0) { ty--; d=3; }
                else if (ty < 0) { ty++; d=2; }
                else if (tx > 0) { tx--; d=5; }
                else if (tx < 0) { tx++; d=4; }
            }
            handleKeyEvent(0, d);
            if (tx == 0 && ty == 0) break;
        }
    }

    /**
     * State -4 counts as idle even during auto play. Otherwise auto play blocks idle, and only
     * states -10399 and 0 count.
     */
    public boolean isIdle() { int s = screenState; if (s == -4) return true; if (autoPlay2) return false; return (s == -10399 || s == 0); }

    void stepPathC(int tx, int ty) {
        int adx = tx>0?tx:-tx;
        int ady = ty>0?ty:-ty;
        while (true) {
            int d = -1;
            int ay = ty>0?ty:-ty;
            int ax = tx>0?tx:-tx;
            // Same walk and key codes as stepPathA.
            if (ay * adx < ax * ady) {
                if (tx > 0) { tx--; d=5; }
                else if (tx < 0) { tx++; d=4; }
                else if (ty > 0) { ty--; d=3; }
                else if (ty < 0) { ty++; d=2; }
            } else {
                if (ty > 0) { ty--; d=3; }
                else if (ty < 0) { ty++; d=2; }
                else if (tx > 0) { tx--; d=5; }
                else if (tx < 0) { tx++; d=4; }
            }
            handleKeyEvent(0, d);
            if (tx == 0 && ty == 0) break;
        }
    }

}
