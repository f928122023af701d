package jp.ralrerel.noen;

import android.view.MotionEvent;

/**
 * Reads a multi-touch event for the view: what happened, to which pointer, and where the first
 * four pointers are. Pointers are event indexes, the same numbering fillPositions uses.
 */
class GestureHandler {
    private static final int MAX_POINTERS = 4;
    private final float[] x = new float[MAX_POINTERS];
    private final float[] y = new float[MAX_POINTERS];
    private int count;
    private int active;

    /**
     * 0 a pointer went down, 1 a pointer went up (the last one or another), 2 the pointers moved,
     * 3 ignore the event. The view stores positions in arrays of 4, so a fifth pointer is ignored.
     */
    int actionFor(MotionEvent e) {
        count = Math.min(e.getPointerCount(), MAX_POINTERS);
        active = e.getActionIndex();
        for (int i = 0; i < count; i++) {
            x[i] = e.getX(i);
            y[i] = e.getY(i);
        }
        int action;
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            action = 0;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture lifts the pointer, or the view would keep it held down.
            action = 1;
            break;
        case MotionEvent.ACTION_MOVE:
            active = 0;
            return 2;
        default:
            return 3;
        }
        return active < MAX_POINTERS ? action : 3;
    }

    /** Pointers in the last event, at most 4. */
    int pointerCount() {
        return count;
    }

    /** The pointer that went down or up in the last event; 0 on a move. */
    int activePointer() {
        return active;
    }

    /** Copies the positions of the last event's pointers (up to 4) into xs and ys. */
    void fillPositions(float[] xs, float[] ys) {
        for (int i = 0; i < count && i < xs.length && i < ys.length; i++) {
            xs[i] = x[i];
            ys[i] = y[i];
        }
    }
}
