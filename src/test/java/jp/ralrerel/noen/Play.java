package jp.ralrerel.noen;

import android.view.KeyEvent;
import java.io.File;
import jp.ralrerel.noen.stubs.NoticeServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the program: mvn -q test -Dtest=Play -Dsteps="DOWN DOWN ENTER tap:120,300 wait:500".
 * Steps are Android key names without KEYCODE_ (UP, DOWN, LEFT, RIGHT, DPAD_CENTER or ENTER,
 * BACK, MENU, 0-9), set:field=value or set:field[i]=value (an int, long, boolean or Random field,
 * or "new" for a fresh object, e.g. set:screenState2=2), tap:x,y in screen pixels, down:x,y and
 * up:x,y (a finger held from down: to up:), wait:ms, or restart (the
 * program stops and starts again, keeping its saved records). The screen after the start and after
 * each step is written to target/play/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        String steps = System.getProperty("steps", "").trim();
        // The notice and ranking stand-ins, on a free port that the game's server root points at.
        NoticeServer servers = new NoticeServer(0);
        servers.withRanking();
        Noen.serverRoot = "http://localhost:" + servers.port();
        Host host = new Host();
        host.waitState(0, 10000);
        File dir = new File("target/play");
        host.save(new File(dir, "00.png"));
        int n = 1;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            if (step.startsWith("tap:")) {
                String[] xy = step.substring(4).split(",");
                host.touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else if (step.startsWith("down:") || step.startsWith("up:")) {
                // A finger put down (held until up:) or lifted, in screen pixels.
                String[] xy = step.substring(step.indexOf(':') + 1).split(",");
                long t = System.currentTimeMillis();
                host.view.onTouchEvent(android.view.MotionEvent.obtain(t, t, step.startsWith("down:")
                        ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                host.idle(300);
            } else if (step.startsWith("set:")) {
                String[] kv = step.substring(4).split("=");
                if (kv[0].endsWith("]")) {
                    int at = kv[0].indexOf('[');
                    Object array = host.field(kv[0].substring(0, at));
                    int i = Integer.parseInt(kv[0].substring(at + 1, kv[0].length() - 1));
                    Class<?> t = array.getClass().getComponentType();
                    java.lang.reflect.Array.set(array, i, t == int.class ? (Object) Integer.valueOf(kv[1])
                            : t == long.class ? (Object) Long.valueOf(kv[1]) : (Object) Boolean.valueOf(kv[1]));
                } else {
                    host.set(kv[0], kv[1]);
                }
            } else if (step.equals("restart")) {
                host.close();
                host = new Host();
                host.waitState(0, 10000);
            } else if (step.startsWith("wait:")) {
                host.idle(Long.parseLong(step.substring(5)));
            } else {
                String name = step.matches("\\d") ? step : step.toUpperCase();
                if (name.equals("UP") || name.equals("DOWN") || name.equals("LEFT") || name.equals("RIGHT")) name = "DPAD_" + name;
                host.key(KeyEvent.keyCodeFromString("KEYCODE_" + name));
            }
            File out = new File(dir, String.format("%02d.png", n++));
            host.save(out);
            System.out.println(step + " -> state " + host.state() + ", " + out);
        }
        host.close();
        servers.stop();
    }
}
