/*
 * Drives the game's hub screens end to end under Robolectric with native graphics. Before each
 * test a local notice server starts, Noen.serverRoot is pointed at its port, and a new Host is
 * built and waits until the title is in state 0. Tests then send keys and touches through the Host
 * and read GameView fields through host.field, or write private fields with the set helper. After
 * a test the host is closed and then the server is stopped. Several tests close and rebuild the
 * Host to check that settings and records outlast a restart. host.idle pauses give the game thread
 * time to handle input before each assertion.
 */
package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.util.Calendar;
import jp.ralrerel.noen.stubs.NoticeServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HubTest {
    /**
     * Local notice server whose requests counter and texts the title's fetch is checked against.
     */
    private NoticeServer notices;
    private Host host;

    @Before
    public void start() throws Exception {
        // The server's real port is read back through port(), so the root URL has to be built from
        // port() and not from the 0 passed in.
        notices = new NoticeServer(0);
        // Set before the Host is built, because starting the title fetches the notice: the first
        // test expects exactly one request.
        Noen.serverRoot = "http://127.0.0.1:" + notices.port();
        host = new Host();
        // Allows up to ten seconds for the boot to reach the title, then lets it draw once more
        // before any input.
        assertTrue("title screen reached", host.waitState(0, 10000));
        host.idle(200);
    }

    @After
    public void stop() {
        host.close();
        notices.stop();
    }

    /**
     * Writes a private GameView field on host.view by reflection; a wrong name throws
     * NoSuchFieldException, so the test fails at this call.
     */
    private void set(String name, Object value) throws Exception {
        Field f = GameView.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(host.view, value);
    }

    /**
     * Presses the key the given number of times with no idle between presses.
     */
    private void keys(int code, int times) {
        for (int i = 0; i < times; i++) host.key(code);
    }

    @Test
    public void startFetchesTheMonthlyNotice() {
        Calendar now = Calendar.getInstance();
        assertEquals(1, notices.requests);
        assertEquals("お知らせ1", ((String[]) host.field("dialogTexts"))[0]);
        // Calendar.MONTH counts from zero, so the expected value is year times 100 plus month plus
        // one; year Y in March (MONTH 2) gives Y*100+3.
        assertEquals(now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1, host.field("dayCount"));
        // The title shows one of the texts in the mini notice box from zoomLevel 3 up.
        assertEquals(false, host.field("noticeChosen"));
        // Raising zoomLevel to 3 meets the title's threshold; after the idle the title has picked
        // a notice and sized its box.
        host.set("zoomLevel", "3");
        host.idle(200);
        assertEquals(true, host.field("noticeChosen"));
        assertTrue((Integer) host.field("cursorWidth") > 0);
    }

    @Test
    public void aLockedSequelOffersTheRewardVideo() {
        // From entry 0 one UP reaches 6 (see the last test), so two reach 5, the entry that starts
        // mode 1 while its timer has run out.
        keys(KeyEvent.KEYCODE_DPAD_UP, 2);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.idle(300);
        assertTrue(((String) host.field("eventTitle")).contains("アルテマ成金農園"));
        // checkCount stays true while the reward offer is asking.
        assertEquals(true, host.field("checkCount"));
        // Yes, once the key that opened the offer is released (a key is held in activeMask until
        // three seconds pass without a press): the stand-in never completes a video.
        host.idle(3000);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.idle(500);
        // The video fails, so no time is granted: the offer closes, the hub stays in screenState2
        // 0, and mode 1's deadline in timerEnds[1] stays 0.
        assertTrue(host.activity.videoFailed);
        assertEquals(false, host.field("checkCount"));
        assertEquals(0, host.field("screenState2"));
        assertEquals(0L, ((long[]) host.field("timerEnds"))[1]);
    }

    @Test
    public void aRunningTimerStartsModeOne() throws Exception {
        ((long[]) host.field("timerEnds"))[1] = System.currentTimeMillis() + 3600000L;
        // With timerEnds[1] an hour ahead, the same entry starts mode 1 instead of offering the
        // video.
        keys(KeyEvent.KEYCODE_DPAD_UP, 2);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        assertEquals(1, host.field("screenState2"));
        // Mode 1's own title: its picture and its five entries, the cursor on the first without a save.
        assertEquals(0, host.field("titleCursor"));
        // On mode 1's title UP from entry 0 wraps to 4, the last of its five entries.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(4, host.field("titleCursor"));
    }

    @Test
    public void aNewGameOverASaveAsksFirst() throws Exception {
        set("locked", true);
        // With locked true, ENTER on はじめから goes to the confirm state 14 with subState 3 instead of
        // to mode select; the next ENTER accepts and reaches 101.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(14, host.state());
        assertEquals(3, host.field("subState"));
        assertEquals(false, host.field("showBorder"));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(101, host.state());
    }

    @Test
    public void backOnTheTitleConfirmsThenShowsTheExitScreenAndFinishes() throws Exception {
        // BACK on the title opens the exit confirm. The game thread then waits inside it, so
        // autoPlay2 and showBorder are read while it waits.
        host.key(KeyEvent.KEYCODE_BACK);
        host.idle(300);
        // The game thread waits in the confirm dialog, "はい" chosen.
        assertEquals(true, host.field("autoPlay2"));
        assertEquals(true, host.field("showBorder"));
        host.key(KeyEvent.KEYCODE_ENTER);
        // -4 is the exit screen, reached within three seconds of accepting.
        assertTrue(host.waitState(-4, 3000));
        // The exit screen's mini notice is one of the fetched texts.
        int notice = (Integer) host.field("flavorIndex");
        // The fetched texts come in pairs, one pair per notice: index n holds the text of notice
        // n/2+1, so flavorIndex 3 must show お知らせ2.
        assertEquals("お知らせ" + (notice / 2 + 1), ((String[]) host.field("dialogTexts"))[notice]);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.idle(300);
        // ENTER on the exit screen finishes the activity.
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void theMenuSoftKeyOpensTheSettingsAndOkClosesThem() {
        // The right soft key's box (kind 6) holds the title's "終了" (painted as "メニュー").
        int[] kinds = (int[]) host.field("idTable");
        // Finds the first box whose kind is 6, the right soft key's box.
        int box = 0;
        while (kinds[box] != 6) box++;
        assertEquals(true, ((boolean[]) host.field("boxEnabled"))[box]);
        assertEquals("終了", ((StringBuffer[]) host.field("logBuffers"))[box].toString());
        // The right soft key opens the settings overlay with six rows and raises dirtyBanner so
        // the banner is drawn again.
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertEquals(true, host.field("autoPlay2"));
        assertEquals(true, host.field("dirtyBanner"));
        assertEquals(6, host.field("settingsItemCount"));
        // A key stays in activeMask until three seconds pass without a press.
        host.idle(3000);
        // The three seconds of idle before this let the earlier key leave activeMask, so MENU is
        // seen as a new press that closes the overlay and returns to state 0.
        host.key(KeyEvent.KEYCODE_MENU);
        host.idle(3000);
        assertEquals(false, host.field("autoPlay2"));
        assertEquals(0, host.state());
    }

    @Test
    public void modeTwoTellsAboutTheAppUntilAKey() throws Exception {
        ((long[]) host.field("timerEnds"))[2] = System.currentTimeMillis() + 3600000L;
        // One UP reaches entry 6, which starts mode 2 while timerEnds[2] lies ahead.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        assertEquals(2, host.field("screenState2"));
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // UP wraps mode 2's cursor from 0 to 5, and ENTER on it opens the about box, which keeps
        // the game thread waiting.
        host.key(KeyEvent.KEYCODE_ENTER);
        // openAbout waits in its box: the title does not see the next key.
        assertEquals(5, host.field("titleCursor"));
        // This ENTER closes the box; DOWN then wraps the cursor from 5 to 0, so mode 2's title has
        // six entries.
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, host.field("titleCursor"));
    }

    @Test
    public void settingsRowsToggleTheClockAndTheScreenSleep() {
        // cellOffsetX holds the screen sleep setting, which is toggled in bit 0 like the clock bit
        // of flags.
        int flags = (Integer) host.field("flags");
        int sleep = (Integer) host.field("cellOffsetX");
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        // Rows 時計表示 and 画面スリープ of the overlay (each row's value box at x 128-208).
        host.touch(315, 74);
        // Touches here are raw screen points. Each tap flips bit 0 of its setting by XOR, and the
        // overlay stays open afterwards.
        host.touch(315, 105);
        assertEquals(flags ^ 1, host.field("flags"));
        assertEquals(sleep ^ 1, host.field("cellOffsetX"));
        assertEquals(true, host.field("autoPlay2"));
    }

    @Test
    public void theHideAdsRowOffersARewardVideoThatNeverCompletes() {
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        // Row 広告非表示: the offer ends the overlay and asks.
        host.touch(315, 196);
        // The idle lets the touch leave activeMask, so the following ENTER answers the offer.
        host.idle(3000);
        assertTrue(((String) host.field("eventTitle")).contains("通常広告を24時間非表示"));
        // The offer only asks at this point, so no video has been requested yet.
        assertEquals(false, host.activity.videoRequested);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.idle(500);
        assertTrue(host.activity.videoFailed);
        // The ad-hiding deadline stays 0 because the video never reports completion.
        assertEquals(0L, ((long[]) host.field("timerEnds"))[0]);
        assertEquals(false, host.field("autoPlay2"));
    }

    @Test
    public void helpPagesWrapAndTheLastOpensTheSeriesPage() {
        // Entry 3 opens the help pages (state 12); LEFT from the first page wraps to page 19, the
        // last.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(12, host.state());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(19, host.field("pageIndex3"));
        host.key(KeyEvent.KEYCODE_MENU);
        // Robolectric's shadow records the activity start, so the view intent for the series page
        // can be checked without a browser.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.example/app/Narikin.phtml", intent.getDataString());
    }

    @Test
    public void optionsChangeInStepsAndReturnToTheTitle() {
        // Entry 4 opens the options (state 13).
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(13, host.state());
        int speed = (Integer) host.field("cursorIndex5");
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT lowers the speed by 50 but not below 50: 300 becomes 250, and 50 stays 50.
        assertEquals(Math.max(50, speed - 50), host.field("cursorIndex5"));
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // UP moves to another row and RIGHT steps its value, which marks dirty6; ENTER then leaves
        // for the title.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(true, host.field("dirty6"));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(0, host.state());
    }

    /** Taps the field's logical point (x, y), placed on the screen as the game's layout places it. */
    private void tapField(int x, int y) {
        // Maps a field point to the screen as x*scale + andOrigX + andScreenX*scale; with scale 2
        // and both offsets 0, x 46 becomes 93, which the game cuts back to 46. y adds 2.5 points
        // instead of 0.5.
        float scale = (Float) host.field("drawScale");
        // half a point more, so that the game's cut to int lands on the point
        host.touch((x + 0.5f) * scale + (Integer) host.field("andOrigX") + (Integer) host.field("andScreenX") * scale,
                (y + 2.5f) * scale + (Integer) host.field("andOrigY") + (Integer) host.field("andScreenY") * scale);
    }

    @Test
    public void theScreenPositionRowMovesThePictureUntilDone() {
        // In the adjust screen (state -10340) each RIGHT moves the picture one pixel, so two give
        // boardOffsetY 2 and andOrigX two more than before.
        int origX = (Integer) host.field("andOrigX");
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        // Row 画面位置 ends the overlay and opens the adjust screen.
        host.touch(315, 135);
        host.idle(300);
        assertEquals(-10340, host.state());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, host.field("boardOffsetY"));
        assertEquals(origX + 2, host.field("andOrigX"));
        // 完了 (right soft key) keeps it and goes back to the title.
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertEquals(0, host.state());
        assertEquals(origX + 2, host.field("andOrigX"));
    }

    @Test
    public void theTouchPositionRowAveragesNineTapsIntoTheCurves() {
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        // Row タッチ位置 ends the overlay and opens the nine squares.
        host.touch(315, 166);
        host.idle(300);
        assertEquals(-10341, host.state());
        // Each tap lands 6 right of and 3 below its square's centre.
        for (int i = 0; i < 9; i++) {
            // The squares are centred at 40, 120 and 200, column i%3 and row i/3; i=4 is tapped at
            // (126, 123), 6 right of and 3 below (120, 120).
            tapField(40 + i % 3 * 80 + 6, 40 + i / 3 * 80 + 3);
        }
        // All nine taps are counted before the averaging.
        assertEquals(9, host.field("sampleCount"));
        // 設定 (left soft key) averages and keeps them: a tap is then read 6 left and 3 up.
        host.key(KeyEvent.KEYCODE_MENU);
        assertEquals(0, host.state());
        int[] xs = (int[]) host.field("curvePointsA");
        int[] ys = (int[]) host.field("curvePointsB");
        // Every sample was 6 right and 3 down, so the stored curve offsets are exactly 6 and 3;
        // only the first three entries are checked.
        for (int i = 0; i < 3; i++) {
            assertEquals(6, xs[i]);
            assertEquals(3, ys[i]);
        }
    }

    @Test
    public void theThirdStartShowsTheMiniNoticeOnTheTitle() {
        // Each start is counted in the settings (Noen's start calls countStart).
        assertEquals(1, host.field("zoomLevel"));
        // The first start counts 1. Two more Hosts, the first one closed right away, raise the
        // count to 3, enough for the title's mini notice.
        assertEquals(false, host.field("noticeChosen"));
        host.close();
        host = new Host();
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        host.idle(300);
        assertEquals(3, host.field("zoomLevel"));
        assertEquals(true, host.field("noticeChosen"));
    }

    @Test
    public void theClockSettingDrawsTheTimeAtTheNextFrame() {
        // A separate copy is taken, so the later frame is compared against the pixels as they were
        // before the setting changed.
        android.graphics.Bitmap before = host.screen().copy(android.graphics.Bitmap.Config.ARGB_8888, false);
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        host.touch(315, 74);
        host.idle(3000);
        host.key(KeyEvent.KEYCODE_MENU);
        host.idle(3000);
        assertEquals(1, (Integer) host.field("flags") & 1);
        Calendar now = Calendar.getInstance();
        // helpIndex holds minutes since midnight, so 13:05 gives 785; a delta of 1 allows for the
        // minute turning over between frame and check.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), (int) (Integer) host.field("helpIndex"), 1);
        // The time stands at the field's top right corner (x 225-255, y 1-14).
        float s = (Float) host.field("drawScale");
        // The field point (225, 1) mapped to screen pixels with the game's own cut to int; the
        // loop scans 30 by 13 field points from there.
        int ox = (Integer) host.field("andOrigX") + (int) (((Integer) host.field("andScreenX") + 225) * s);
        int oy = (Integer) host.field("andOrigY") + (int) (((Integer) host.field("andScreenY") + 1) * s);
        boolean changed = false;
        // A single changed pixel is enough to show the time was drawn.
        for (int y = oy; y < oy + 13 * s; y++) for (int x = ox; x < ox + 30 * s; x++) changed |= before.getPixel(x, y) != host.screen().getPixel(x, y);
        assertTrue(changed);
    }

    /** The bytes of a stored record, from offset on, length of them. */
    private static byte[] record(String rec, int offset, int length) throws Exception {
        // Reads exactly length bytes from the stored record rec starting at offset; readFully
        // throws if the record ends sooner.
        byte[] bytes = new byte[length];
        java.io.DataInputStream in = Storage.openInput(rec, offset);
        in.readFully(bytes);
        in.close();
        return bytes;
    }

    @Test
    public void optionsStandAfterARestartAndLeaveTheRecordsAlone() throws Exception {
        int speed = (Integer) host.field("cursorIndex5");
        int music = (Integer) host.field("cursorSpeed");
        // Mode 0's record: the last registered score (currentCounts[0]) at byte 4, the volume at 8.
        byte[] registered = record("0", 4, 4);
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // In the options, row 0's LEFT lowers the speed by 50; four DOWNs reach row 4, whose LEFT
        // lowers cursorSpeed by 1; ENTER saves and returns to the title.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(0, host.state());
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        // The rebuilt Host reads both values back from storage.
        assertEquals(speed - 50, host.field("cursorIndex5"));
        assertEquals(music - 1, host.field("cursorSpeed"));
        assertTrue(java.util.Arrays.equals(registered, record("0", 4, 4)));
    }

    @Test
    public void modeOneOptionsStartAtTheirHelpsDefaultsAndStandAfterARestart() throws Exception {
        ((long[]) host.field("timerEnds"))[1] = System.currentTimeMillis() + 3600000L;
        keys(KeyEvent.KEYCODE_DPAD_UP, 2);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        // Mode 1 options at their first-start values, ten times what the screen shows.
        int speed = (Integer) host.field("playerMoveSpeed");
        // A first start's options, shown as 40, 20, 60, 30, 6, 切, 入.
        assertEquals(400, speed);
        assertEquals(200, host.field("cpuMoveSpeed"));
        assertEquals(600, host.field("farmSpeed"));
        assertEquals(300, host.field("cpuFarmSpeed"));
        assertEquals(6, host.field("cursorPos"));
        assertEquals(false, host.field("wrapAround"));
        assertEquals(true, host.field("animationEnabled"));
        // Four DOWNs take mode 1's title cursor from 0 to its options entry.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(13, host.state());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        ((long[]) host.field("timerEnds"))[1] = System.currentTimeMillis() + 3600000L;
        // A single ENTER starts mode 1 again, so after the restart the hub cursor still rests on
        // mode 1's entry.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        assertEquals(1, host.field("screenState2"));
        assertEquals(speed - 50, host.field("playerMoveSpeed"));
    }

    @Test
    public void modeTwoOptionsStandAfterARestart() throws Exception {
        ((long[]) host.field("timerEnds"))[2] = System.currentTimeMillis() + 3600000L;
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        int speed = (Integer) host.field("boardMoveSpeed");
        int music = (Integer) host.field("moneyTotal");
        // Jumps straight to mode 2's options entry instead of pressing keys.
        host.set("titleCursor", 4);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(13, host.state());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Row 0's LEFT lowers boardMoveSpeed by 50, and row 4's lowers moneyTotal by 1.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        ((long[]) host.field("timerEnds"))[2] = System.currentTimeMillis() + 3600000L;
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        assertEquals(2, host.field("screenState2"));
        assertEquals(speed - 50, host.field("boardMoveSpeed"));
        assertEquals(music - 1, host.field("moneyTotal"));
    }

    @Test
    public void aTapOnAnOptionRowPicksItAndStepsItsValue() {
        keys(KeyEvent.KEYCODE_DPAD_DOWN, 4);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(13, host.state());
        host.idle(200);
        int farm = (Integer) host.field("cursorY");
        // Row 2 (農園速度): rows are 18 apart from y 36, each a 180 by 16 box from x 36.
        host.tap(100, 78);
        assertEquals(2, host.field("settingCursor"));
        assertEquals(farm + 50, host.field("cursorY"));
    }

    @Test
    public void thePadIsDrawnAgainAfterTheScreenPosition() {
        // A point inside the pad at the left of the field (the pad moves 1 px with the picture).
        int pad = host.screen().getPixel(40, 240);
        assertTrue(pad != android.graphics.Color.BLACK);
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        host.touch(315, 135);
        host.idle(300);
        assertEquals(-10340, host.state());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(android.graphics.Color.BLACK, host.screen().getPixel(40, 240));
        host.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        host.idle(300);
        assertEquals(0, host.state());
        assertEquals(pad, host.screen().getPixel(40, 240));
    }

    @Test
    public void modeTwoTitleOpensWithItsCursorOnTheFirstEntry() throws Exception {
        ((long[]) host.field("timerEnds"))[2] = System.currentTimeMillis() + 3600000L;
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // On the hub title UP wraps from 0 to 6, mode 2's entry. Mode 2's own title then starts
        // its cursor at 0.
        assertEquals(6, host.field("titleCursor"));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        assertEquals(2, host.field("screenState2"));
        assertEquals(0, host.field("titleCursor"));
    }
}
