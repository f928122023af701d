package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Mode 0 (Noen) drawing: the board of the board phase in mode 0's own view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mode0ScreenTest {
    private static final int ENTER = KeyEvent.KEYCODE_DPAD_CENTER, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, BACK = KeyEvent.KEYCODE_BACK;
    private Host host;

    /** New game in ranking mode, to the board turn 106. */
    @Before
    public void start() {
        host = new Host();
        assertTrue("title screen reached", host.waitState(0, 10000));
        host.idle(200);
        keys(ENTER, ENTER, ENTER, ENTER, ENTER);
        assertTrue(host.waitState(106, 5000));
        host.idle(500); // the board's first picture
    }

    @After
    public void stop() {
        host.close();
    }

    private void keys(int... codes) {
        for (int c : codes) {
            host.view.onKeyDown(c, new KeyEvent(KeyEvent.ACTION_DOWN, c));
            host.idle(10);
            host.view.onKeyUp(c, new KeyEvent(KeyEvent.ACTION_UP, c));
            host.idle(150);
        }
    }

    /** The colour of the screen at a point of the 240 by 240 game field. */
    private int pixel(int x, int y) {
        float s = (Float) host.field("drawScale");
        int ox = (Integer) host.field("andOrigX"), oy = (Integer) host.field("andOrigY");
        int sx = (Integer) host.field("andScreenX"), sy = (Integer) host.field("andScreenY");
        return host.screen().getPixel(ox + (int) ((x + sx) * s), oy + (int) ((y + sy) * s)) & 0xffffff;
    }

    @Test
    public void boardTurnShowsThePlayersSquareAndTheMapScrollsWithTheArrows() {
        // The player stands on the start (0, 0), framed in red at the top left of the view.
        assertEquals(0, host.field("fieldOffsetX"));
        assertEquals(Color.rgb(255, 68, 68) & 0xffffff, pixel(16, 49));
        // The first arrow opens the map (112); the next ones move the view a square each.
        keys(RIGHT);
        assertEquals(112, host.state());
        keys(RIGHT, RIGHT, DOWN);
        assertEquals(2, host.field("fieldOffsetX"));
        assertEquals(1, host.field("fieldOffsetY"));
        // Back on the board turn the view shows the player again.
        keys(BACK);
        assertEquals(106, host.state());
        assertEquals(0, host.field("fieldOffsetX"));
        assertEquals(0, host.field("fieldOffsetY"));
    }

    @Test
    public void theViewKeepsTheDestinationThreeSquaresFromTheLeftUpToTheBoardsEdge() {
        keys(ENTER, ENTER, ENTER);
        assertEquals(108, host.state());
        host.set("targetX", 9);
        keys(RIGHT);
        assertEquals(7, host.field("fieldOffsetX"));
        host.set("targetX", 13);
        keys(RIGHT);
        // Column 14, the last, stands in the view's last column (5) at the most scroll, 9; the
        // yellow destination frame is there.
        assertEquals(9, host.field("fieldOffsetX"));
        assertEquals(Color.rgb(255, 255, 0) & 0xffffff, pixel(5 * 35 + 16, 49));
    }
}
