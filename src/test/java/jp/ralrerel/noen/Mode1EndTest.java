package jp.ralrerel.noen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import java.lang.reflect.Method;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Mode 1 (AruNoen): the end of your farm. Tests begin behind the trial check by setting the mode and state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mode1EndTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
        assertTrue(host.waitState(0, 10000));
        host.set("random", new Random(1));
        host.set("screenState2", 1);
        host.set("screenState3", -2);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.waitState(0, 5000));
        host.set("screenState3", 101);
    }

    @After
    public void stop() {
        host.close();
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method m : GameView.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(host.view, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void aRivalTakesYourLastLandAndThePhoneVibrates() throws Exception {
        for (int i = 0; i < 9; i++) host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(110, host.state());
        // Rival 1 owns lands 1 and 8 beside your start land 0, with money and stamina to take it.
        int[] data = (int[]) host.field("cellData");
        data[1] = data[1] & ~0xf | 1;
        data[8] = data[8] & ~0xf | 1;
        ((long[]) host.field("balance"))[1] = 1000000000L;
        ((int[]) host.field("actionPoints"))[1] = 100;
        host.set("vibrationOption", true);
        host.set("fastMode", true);
        assertEquals(true, call("tryStealLand", 1, 2, false));
        assertEquals(1, data[0] & 0xf);
        assertEquals(65, ((int[]) host.field("actionPoints"))[1]);
        assertEquals(true, host.field("landStolen"));
        assertEquals(true, ((boolean[]) host.field("unitDead"))[0]);
        Vibrator vibrator = (Vibrator) host.view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(10000L, shadowOf(vibrator).getMilliseconds());
    }
}
