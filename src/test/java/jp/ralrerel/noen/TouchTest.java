package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Touches on the board: onTouchEvent → pointer down/up → the board handler of the mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    private static final int ENTER = KeyEvent.KEYCODE_ENTER;
    private Host host;

    @Before
    public void start() {
        host = new Host();
        assertTrue(host.waitState(0, 10000));
    }

    @After
    public void stop() {
        host.close();
    }

    /** Mode 1 behind its trial check: a new game to its farm field (124). */
    private void toMode1Field() {
        host.set("random", new Random(1));
        host.set("screenState2", 1);
        host.set("screenState3", -2);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.waitState(0, 5000));
        host.set("screenState3", 101);
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        host.set("screenState3", 124);
    }

    private void keys(int... codes) {
        for (int code : codes) host.key(code);
    }

    @Test
    public void mode2FieldTapMovesTheCursorAndATapOnItDecides() {
        // mode 2 behind its trial check, to the farm field (123) as Mode2Test walks there
        ((long[]) host.field("timerEnds"))[2] = System.currentTimeMillis() + 3600000L;
        keys(KeyEvent.KEYCODE_DPAD_UP, ENTER);
        assertTrue(host.waitState(0, 5000));
        host.set("random", "1");
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        keys(ENTER, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, ENTER);
        for (int i = 0; i < 7; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        keys(ENTER, ENTER, ENTER, ENTER, ENTER);
        assertEquals(123, host.state());
        int scrollX = (Integer) host.field("fieldScrollX"), scrollY = (Integer) host.field("fieldScrollY");
        // the visible 6x5 window has 35-pixel cells from (15, 42): the centre of column 3, row 2
        host.tap(15 + 3 * 35 + 17, 42 + 2 * 35 + 17);
        assertEquals(123, host.state());
        assertEquals(scrollX + 3, host.field("cursorColumn"));
        assertEquals((scrollY + 2) * 9 + scrollX + 3, host.field("selectedCell"));
        // a tap on the cursor's own cell is the decide key
        host.tap(15 + 3 * 35 + 17, 42 + 2 * 35 + 17);
        assertNotEquals(123, host.state());
    }

    @Test
    public void aFlingOnTheMode1FieldMovesTheCursorTheFlungLands() {
        toMode1Field();
        host.idle(100);
        int cursor = (Integer) host.field("cursorIndex3");
        // a quick swipe of 15 dots to the left, 5 in the last move, off the cursor's land: 5 dots in
        // about a millisecond is 2 lands, and the cursor goes them to the right
        float s = (Float) host.field("drawScale");
        float x = (Integer) host.field("andOrigX") + ((Integer) host.field("andScreenX") + 200) * s;
        float y = (Integer) host.field("andOrigY") + ((Integer) host.field("andScreenY") + 200) * s;
        long t = System.currentTimeMillis();
        host.view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 5; d <= 15; d += 5) {
            host.view.onTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x - d * s, y, 0));
        }
        host.view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 15 * s, y, 0));
        assertTrue(within(() -> Integer.valueOf(cursor + 2).equals(host.field("cursorIndex3"))));
        assertEquals(124, host.state());
    }

    @Test
    public void mode1FieldTapMovesTheCursor() {
        toMode1Field();
        // 8 x 7 lands of 28 x 25 from (8, 43): the centre of column 2, row 3
        host.tap(8 + 2 * 28 + 14, 43 + 3 * 25 + 12);
        assertEquals(124, host.state());
        assertEquals(3 * 8 + 2, host.field("cursorIndex3"));
    }

    @Test
    public void tapOnYesInAConfirmAnswersYes() {
        // a new game over a save asks first (state 14), "no" chosen
        host.set("locked", true);
        host.key(ENTER);
        assertEquals(14, host.state());
        assertEquals(false, host.field("showBorder"));
        // the dialog registered its choices: tap the centre of "はい" (id 0)
        int[] ids = (int[]) host.field("itemKinds"), xs = (int[]) host.field("msgX"), ys = (int[]) host.field("highlights");
        int[] ws = (int[]) host.field("cellStates3"), hs = (int[]) host.field("dataArr");
        int i = 0;
        while (ids[i] != 0) i++;
        host.tap(xs[i] + ws[i] / 2, ys[i] + hs[i] / 2);
        assertEquals(true, host.field("showBorder"));
        assertNotEquals(14, host.state());
    }

    @Test
    public void tapOnThePadsDownArrowMovesTheTitleCursor() {
        assertEquals(0, host.field("titleCursor"));
        // the layout registered the pad's boxes (kind 1 is the down arrow), in layout coordinates
        int[] kinds = (int[]) host.field("idTable"), xs = (int[]) host.field("boxX"), ys = (int[]) host.field("boxY");
        int[] ws = (int[]) host.field("boxW"), hs = (int[]) host.field("boxH");
        int i = 0;
        while (kinds[i] != 1) i++;
        int sx = (Integer) host.field("andScreenX"), sy = (Integer) host.field("andScreenY");
        host.tap(xs[i] + ws[i] / 2 - sx, ys[i] + hs[i] / 2 - sy);
        assertEquals(1, host.field("titleCursor"));
    }

    /** Centre of the pad box of the given kind, at the game's coordinates (the layout keeps boxes in layout coordinates). */
    private int[] padBox(int kind) {
        int[] kinds = (int[]) host.field("idTable"), xs = (int[]) host.field("boxX"), ys = (int[]) host.field("boxY");
        int[] ws = (int[]) host.field("boxW"), hs = (int[]) host.field("boxH");
        int i = 0;
        while (kinds[i] != kind) i++;
        return new int[] {xs[i] + ws[i] / 2 - (Integer) host.field("andScreenX"), ys[i] + hs[i] / 2 - (Integer) host.field("andScreenY")};
    }

    /** The game thread takes a key or a tick's work on its next frame: waits up to a second for it. */
    private boolean within(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) host.idle(20);
        return done.getAsBoolean();
    }

    private boolean titleCursorBecomes(int value) {
        return within(() -> Integer.valueOf(value).equals(host.field("titleCursor")));
    }

    private void pointer(int action, int[] at, long time) {
        float s = (Float) host.field("drawScale");
        int ox = (Integer) host.field("andOrigX"), oy = (Integer) host.field("andOrigY");
        int sx = (Integer) host.field("andScreenX"), sy = (Integer) host.field("andScreenY");
        float x = ox + (sx + at[0] + 0.5f) * s, y = oy + (sy + at[1] + 2.5f) * s;
        host.view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void theDrawnPadFollowsAFingerSlidingFromDownToUp() {
        // the pad is drawn: the decide button's sprite stands where its box is
        int[] centre = padBox(4);
        float s = (Float) host.field("drawScale");
        int px = (int) ((Integer) host.field("andOrigX") + ((Integer) host.field("andScreenX") + centre[0]) * s);
        int py = (int) ((Integer) host.field("andOrigY") + ((Integer) host.field("andScreenY") + centre[1]) * s);
        assertNotEquals(Color.BLACK, host.screen().getPixel(px, py));
        // down on the down arrow moves the title cursor; sliding onto the up arrow lets it go and presses up
        long t = System.currentTimeMillis();
        pointer(MotionEvent.ACTION_DOWN, padBox(1), t);
        assertTrue(titleCursorBecomes(1));
        pointer(MotionEvent.ACTION_MOVE, padBox(0), t + 80);
        assertTrue(titleCursorBecomes(0));
        assertEquals(0, ((int[]) host.field("actionQueue"))[0]);
        pointer(MotionEvent.ACTION_UP, padBox(0), t + 160);
        assertEquals(0, (int) (Integer) host.field("activeMask"));
    }

    @Test
    public void theNumberPadShowsOnTheSlotAndItsDigitsAimTheReels() {
        ((long[]) host.field("timerEnds"))[2] = System.currentTimeMillis() + 3600000L;
        keys(KeyEvent.KEYCODE_DPAD_UP, ENTER);
        assertTrue(host.waitState(0, 5000));
        host.idle(300);
        host.set("random", "1");
        keys(ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER);
        assertEquals(109, host.state());
        assertFalse(digitShown(25));
        // on the slot (110) the frame tick shows the digits 0-9 (kinds 21-30): "3" and "4" stop the reels
        host.key(ENTER);
        assertEquals(110, host.state());
        assertTrue(within(() -> digitShown(25)));
        int[] three = padBox(24), four = padBox(25);
        host.tap(three[0], three[1]);
        host.tap(four[0], four[1]);
        host.key(ENTER);
        assertEquals(112, host.state());
        assertEquals(7, host.field("stepsLeft"));
        assertFalse(digitShown(25));
    }

    private boolean digitShown(int kind) {
        int[] kinds = (int[]) host.field("idTable");
        int i = 0;
        while (kinds[i] != kind) i++;
        return ((boolean[]) host.field("boxEnabled"))[i];
    }

    /** The device pixel where the game draws its (x, y). */
    private int[] onScreen(int x, int y) {
        float s = (Float) host.field("drawScale");
        return new int[] {(int) ((Integer) host.field("andOrigX") + ((Integer) host.field("andScreenX") + x + 0.5f) * s),
                (int) ((Integer) host.field("andOrigY") + ((Integer) host.field("andScreenY") + y + 0.5f) * s)};
    }

    private boolean pixelIs(int[] at, int color) {
        return host.screen().getPixel(at[0], at[1]) == color;
    }

    @Test
    public void aTapOnTheHelpPagesArrowsTurnsThePageAsTheArrowKeys() {
        // 遊び方 from the title: page 1 of mode 0's help (12), ◀ at (20, 13) and ▶ at (200, 13), 20 x 14
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, ENTER);
        assertEquals(12, host.state());
        assertEquals(1, host.field("pageIndex3"));
        assertTrue(pixelIs(onScreen(208, 20), Color.rgb(255, 255, 0)));
        host.tap(210, 20);
        assertTrue(within(() -> Integer.valueOf(2).equals(host.field("pageIndex3"))));
        // held, the arrow stands on red; the page turns when the finger lifts
        long t = System.currentTimeMillis();
        pointer(MotionEvent.ACTION_DOWN, new int[] {30, 20}, t);
        assertTrue(within(() -> pixelIs(onScreen(22, 14), Color.rgb(255, 0, 0))));
        assertEquals(2, host.field("pageIndex3"));
        pointer(MotionEvent.ACTION_UP, new int[] {30, 20}, t + 100);
        assertTrue(within(() -> Integer.valueOf(1).equals(host.field("pageIndex3"))));
        assertTrue(within(() -> !pixelIs(onScreen(22, 14), Color.rgb(255, 0, 0))));
        // ◀ on page 1 wraps to the last page, as the left key does
        host.tap(30, 20);
        assertTrue(within(() -> Integer.valueOf(19).equals(host.field("pageIndex3"))));
        assertEquals(12, host.state());
    }

    @Test
    public void aHeldFingerLightsTheEnabledMenuRowUnderItUntilItLifts() {
        // the title's menu: rows 14 high from y 138, text from x 95 (a lit row's bar from 93); row 3
        // is 遊び方, row 1 (つづきから) is off without a saved game
        int[] row3 = onScreen(94, 181), row1 = onScreen(94, 153);
        int yellow = Color.rgb(255, 255, 0);
        assertFalse(pixelIs(row3, yellow));
        long t = System.currentTimeMillis();
        pointer(MotionEvent.ACTION_DOWN, new int[] {115, 187}, t);
        assertTrue(within(() -> pixelIs(row3, yellow)));
        // sliding onto the row that is off lights nothing
        pointer(MotionEvent.ACTION_MOVE, new int[] {115, 159}, t + 50);
        assertTrue(within(() -> !pixelIs(row3, yellow)));
        assertFalse(pixelIs(row1, yellow));
        pointer(MotionEvent.ACTION_MOVE, new int[] {115, 187}, t + 100);
        assertTrue(within(() -> pixelIs(row3, yellow)));
        pointer(MotionEvent.ACTION_UP, new int[] {115, 187}, t + 150);
        assertTrue(within(() -> !pixelIs(row3, yellow)));
        assertEquals(0, host.state());
    }

    /** The colour of the device pixel at the given game coordinates. */
    private int pixelAt(int x, int y) {
        int[] at = onScreen(x, y);
        return host.screen().getPixel(at[0], at[1]);
    }

    @Test
    public void theFarmsSideButtonsAreWipedToTheBackdropWhenTheFarmIsLeft() {
        // mode 0's farm (121) shows the side buttons LV/木茎/機器/災害 (kinds 7-10)
        keys(ENTER, ENTER, ENTER, ENTER, ENTER);
        assertTrue(host.waitState(106, 5000));
        host.set("screenState3", 120);
        host.key(ENTER);
        assertTrue(host.waitState(121, 5000));
        int[] lv = padBox(7);
        assertTrue(within(() -> digitShown(7)));
        // the backdrop behind the left side (AndYBase1) at the box's place, as drawBackdropRegion copies it
        Sprite left = (Sprite) host.field("leftSprite");
        int backdrop = left.bitmap.getPixel(lv[0] + (Integer) host.field("andScreenX"), lv[1] + (Integer) host.field("andScreenY"));
        assertNotEquals(backdrop, pixelAt(lv[0], lv[1]));
        // the menu (141) has no side buttons: the box is hidden and its place shows the backdrop again
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitState(141, 5000));
        assertTrue(within(() -> !digitShown(7)));
        assertTrue(within(() -> pixelAt(lv[0], lv[1]) == backdrop));
    }

    @Test
    public void theTransitionDrawsTheScreenItLeadsToAndTheFadeClosesTheFieldToBlack() throws Exception {
        // mode 0's transition to its farm tutorial (screen 2, 120's screen) draws that screen as its curtain opens
        int background = Color.rgb(0, 0, 160);
        host.set("backgroundColor", background);
        host.call("playTransition", 2);
        assertEquals(background, pixelAt(2, 200));
        assertEquals(background, pixelAt(236, 200));
        // the fade's stripes close in from every edge until the field is black
        host.call("drawFadeTransition");
        for (int[] p : new int[][] {{1, 1}, {120, 120}, {238, 238}, {2, 200}, {236, 200}}) {
            assertEquals(Color.BLACK, pixelAt(p[0], p[1]));
        }
    }
}
