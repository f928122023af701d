package jp.ralrerel.noen;

import android.view.KeyEvent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the program: mvn -q test -Dtest=Play -Dsteps="DOWN DOWN ENTER tap:120,300 wait:500".
 * Steps are Android key names without KEYCODE_ (UP, DOWN, LEFT, RIGHT, DPAD_CENTER or ENTER,
 * BACK, MENU, 0-9), tap:x,y in screen pixels, wait:ms, or set:field=value / set:field[i]=value
 * (an int, long (123L), boolean, or "new" for a fresh object of the field's type), e.g. to begin
 * behind a trial check. The screen after the start and after each step is written to
 * target/play/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        String steps = System.getProperty("steps", "").trim();
        Host host = new Host();
        host.waitState(0, 10000);
        File dir = new File("target/play");
        host.save(new File(dir, "00.png"));
        int n = 1;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            if (step.startsWith("tap:")) {
                String[] xy = step.substring(4).split(",");
                host.touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else if (step.startsWith("set:")) {
                String[] nv = step.substring(4).split("=");
                Object value = nv[1].equals("new") ? GameView.class.getDeclaredField(nv[0]).getType().getConstructor().newInstance()
                        : nv[1].equals("true") || nv[1].equals("false") ? (Object) Boolean.valueOf(nv[1])
                        : nv[1].endsWith("L") ? (Object) Long.valueOf(nv[1].substring(0, nv[1].length() - 1)) : (Object) Integer.valueOf(nv[1]);
                if (nv[0].endsWith("]")) {
                    int at = nv[0].indexOf('[');
                    java.lang.reflect.Array.set(host.field(nv[0].substring(0, at)),
                            Integer.parseInt(nv[0].substring(at + 1, nv[0].length() - 1)), value);
                } else {
                    host.set(nv[0], value);
                }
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
    }
}
