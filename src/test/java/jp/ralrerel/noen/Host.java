package jp.ralrerel.noen;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a run: starts Noen as the launcher would, calls the surface callbacks that
 * Robolectric does not, delivers keys and touches, idles the main looper and reads the screen.
 */
class Host {
    final Noen activity;
    final GameView view;

    Host() {
        activity = Robolectric.buildActivity(Noen.class).setup().get();
        view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
    }

    /** Reads one of the game's fields by name. */
    Object field(String name) {
        try {
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets one of the game's fields by name (tests begin a mode behind its trial check). A String
     * value is read as the field's type: int, long, boolean, a Random seeded with it, or "new" for a
     * fresh object of the field's type.
     */
    void set(String name, Object value) {
        try {
            Field f = GameView.class.getDeclaredField(name);
            f.setAccessible(true);
            if (value instanceof String) {
                String v = (String) value;
                Class<?> t = f.getType();
                value = v.equals("new") ? t.getConstructor().newInstance() : t == int.class ? (Object) Integer.valueOf(v) : t == long.class ? (Object) Long.valueOf(v)
                        : t == boolean.class ? (Object) Boolean.valueOf(v) : t == java.util.Random.class ? new java.util.Random(Long.parseLong(v)) : v;
            }
            f.set(view, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    int state() {
        return (Integer) field("screenState3");
    }

    /** Lets the game loop and the main looper run for about the given time. */
    void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the game shows the given screen state; false after the time runs out. */
    boolean waitState(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (field("keyPressedStates") == null && System.currentTimeMillis() < end) idle(20);
        while (state() != state && System.currentTimeMillis() < end) idle(20);
        return state() == state;
    }

    void key(int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The loop takes one marked key a frame: wait until it has, so that a busy machine loses
        // no repeated press.
        long end = System.currentTimeMillis() + 2000;
        while (marked() && System.currentTimeMillis() < end) idle(10);
        idle(150);
        view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(150);
    }

    private boolean marked() {
        boolean[] marks = (boolean[]) field("keyPressedStates");
        if (marks != null) for (boolean m : marks) if (m) return true;
        return (Boolean) field("keyDispatching");
    }

    /** A tap at the game's own 240-wide coordinates, placed on the device screen as the layout puts them. */
    void tap(int x, int y) {
        float s = (Float) field("drawScale");
        int ox = (Integer) field("andOrigX"), oy = (Integer) field("andOrigY");
        int sx = (Integer) field("andScreenX"), sy = (Integer) field("andScreenY");
        touch(ox + (sx + x + 0.5f) * s, oy + (sy + y + 2.5f) * s);
    }

    /** Calls one of the game's members by name and number of arguments. */
    Object call(String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : GameView.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(view, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    void touch(float x, float y) {
        long t = System.currentTimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(150);
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle(150);
    }

    Bitmap screen() {
        return GameView.renderer.target.bitmap;
    }

    void save(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            screen().copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Ends the game thread: the loop runs while gameThread is set. */
    void close() {
        try {
            Field f = GameView.class.getDeclaredField("gameThread");
            f.setAccessible(true);
            Thread t = (Thread) f.get(view);
            f.set(view, null);
            if (t != null) t.join(2000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
