package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoenTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        assertTrue("title screen reached", host.waitState(0, 10000));
        host.idle(200);
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void startShowsTheTitleScreen() {
        Bitmap screen = host.screen();
        // The title picture fills the field: its colour stands where the menu does not.
        int title = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 4);
        assertNotEquals(0xFF000000, title);
        assertEquals(0, host.field("titleCursor"));
    }

    @Test
    public void keyDownMovesTheTitleCursor() {
        Bitmap before = host.screen().copy(Bitmap.Config.ARGB_8888, false);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, host.field("titleCursor"));
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(6, host.field("titleCursor"));
        assertTrue(!before.sameAs(host.screen()));
    }

    @Test
    public void theOrientationButtonLaysTheGameOutPortraitAndAsksTheActivityForIt() throws Exception {
        assertEquals(400, host.field("logicalWidth"));
        // A tap on the title's 向き button (kind 20, left of the field, shown while 7-10 are hidden).
        host.touch(59, 142);
        host.idle(300);
        assertEquals(2, host.field("orientation"));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        // The next start reads the kept orientation and lays the field out 240 wide.
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        assertEquals(true, host.field("verticalLayout"));
        assertEquals(240, host.field("logicalWidth"));
        assertTrue(host.screen().getHeight() > host.screen().getWidth());
    }

    @Test
    public void thePortraitButtonLayoutTappedTwiceGivesBackTheFirstButtonArea() {
        host.touch(59, 142);
        host.idle(300);
        host.close();
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        host.idle(1000);
        Bitmap first = host.screen().copy(Bitmap.Config.ARGB_8888, false);
        // ボタン配置 at its place in the first layout, then at its place in the second.
        host.touch(92, 328);
        host.idle(500);
        host.touch(175, 340);
        host.idle(500);
        // The backdrop is drawn under each layout, so nothing of the second stays; the buttons'
        // soft edges may blend a little otherwise.
        Bitmap now = host.screen();
        int apart = 0;
        for (int y = 310; y < 470; y++) {
            for (int x = 0; x < now.getWidth(); x++) {
                int a = first.getPixel(x, y), b = now.getPixel(x, y);
                for (int s = 0; s < 24; s += 8) if (Math.abs((a >> s & 255) - (b >> s & 255)) > 60) apart++;
            }
        }
        assertEquals(0, apart);
    }
}
