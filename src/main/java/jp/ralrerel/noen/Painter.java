package jp.ralrerel.noen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

/**
 * Draws into a sprite in logical pixels. The on-screen painter draws into the device-sized screen
 * sprite with device = orig + (logical + screen) * scale (see setLayout), so the 240-wide field
 * and the panels beside it (negative x, x beyond 240) land where the layout puts them, and posts
 * that sprite 1:1 to the SurfaceHolder. The off-screen painter draws 1:1 into its sprite.
 *
 * Frames are a lock count, as the phone's Graphics.lock/unlock were: beginFrame counts up,
 * endFrame drops the count to 0 and posts, whatever the count was (the game does not always pair
 * them). Drawing goes into the sprite at any time; the count only says when the screen is posted.
 * The game draws on its own thread; the UI thread only calls isLocked and forceUnlock.
 */
class Painter {
    final Sprite target;
    private final SurfaceHolder holder;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Paint bitmapPaint = new Paint();
    private int origX;
    private int origY;
    private int screenX;
    private int screenY;
    private float scale = 1.0F;
    /** Save level that holds the layout matrix and no clip. */
    private int clipLevel;
    private int color = 0xFF000000;
    private int fontSize;
    private volatile int lockCount;
    int mode;

    /** The on-screen painter: draws into target and posts it to holder. */
    Painter(Sprite target, SurfaceHolder holder, Noen activity) {
        this.target = target;
        this.holder = holder;
        canvas = new Canvas(target.bitmap);
        // Pixel art: no smoothing when sprites are scaled, no blurred edges on fills.
        paint.setAntiAlias(false);
        bitmapPaint.setFilterBitmap(false);
        setFontSize(12);
        applyLayout();
    }

    /** An off-screen painter drawing 1:1 into the sprite. */
    Painter(Sprite target) {
        this(target, null, null);
    }

    void setLayout(int origX, int origY, int screenX, int screenY, float scale) {
        this.origX = origX;
        this.origY = origY;
        this.screenX = screenX;
        this.screenY = screenY;
        this.scale = scale;
        applyLayout();
    }

    // The canvas matrix does the logical to device mapping, so text and sprites scale with it.
    private void applyLayout() {
        canvas.restoreToCount(1);
        canvas.save();
        canvas.translate(origX + screenX * scale, origY + screenY * scale);
        canvas.scale(scale, scale);
        clipLevel = canvas.save();
    }

    /** The game's colours carry no alpha of their own: a colour with alpha 0 (as 0, read from a fresh record) is opaque. */
    void setColor(int argb) {
        color = argb >>> 24 == 0 ? argb | 0xFF000000 : argb;
    }

    void fillRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    /** An outline through (x, y) and (x + w, y + h): it covers w + 1 by h + 1 pixels. */
    void drawRect(int x, int y, int w, int h) {
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** A one-pixel line that includes both end points. */
    void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 || y1 == y2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0F);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(color);
        canvas.drawLine(x1 + 0.5F, y1 + 0.5F, x2 + 0.5F, y2 + 0.5F, paint);
    }

    /** Draws s with its baseline at y. */
    void drawString(String s, int x, int y) {
        if (s == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawText(s, x, y, paint);
        paint.setAntiAlias(false);
    }

    // A sprite that failed to load (null) or was released draws nothing.
    void drawSprite(Sprite s, int x, int y) {
        if (s == null || s.bitmap == null) {
            return;
        }
        canvas.drawBitmap(s.bitmap, x, y, bitmapPaint);
    }

    /** Draws the w by h part of s at (sx, sy) with its top left corner at (dx, dy). */
    void drawRegion(Sprite s, int dx, int dy, int sx, int sy, int w, int h) {
        drawRegion(s, dx, dy, sx, sy, w, h, 100);
    }

    /** As drawRegion, drawn at scalePercent of its size (100 is natural size). */
    void drawRegion(Sprite s, int dx, int dy, int sx, int sy, int w, int h, int scalePercent) {
        if (s == null || s.bitmap == null) {
            return;
        }
        Rect src = new Rect(sx, sy, sx + w, sy + h);
        RectF dst = new RectF(dx, dy, dx + w * scalePercent / 100.0F, dy + h * scalePercent / 100.0F);
        canvas.drawBitmap(s.bitmap, src, dst, bitmapPaint);
    }

    /** Limits drawing to the rectangle (logical pixels); it replaces any earlier clip. */
    void setClip(int x, int y, int w, int h) {
        resetClip();
        canvas.clipRect(x, y, x + w, y + h);
    }

    void resetClip() {
        canvas.restoreToCount(clipLevel);
        clipLevel = canvas.save();
    }

    /** The font size in logical pixels. */
    void setFontSize(int size) {
        fontSize = size;
        paint.setTextSize(size > 0 ? size : 1);
    }

    void resetFontSize() {
        setFontSize(12);
    }

    int getFontSize() {
        return fontSize;
    }

    /** Ascent plus descent. */
    int getFontHeight() {
        Paint.FontMetrics m = paint.getFontMetrics();
        return Math.round(m.descent - m.ascent);
    }

    int getFontDescent() {
        return Math.round(paint.getFontMetrics().descent);
    }

    int stringWidth(String s) {
        return (int) Math.ceil(paint.measureText(s));
    }

    void beginFrame() {
        lockCount++;
    }

    /** Closes every open frame and posts the screen. */
    void endFrame() {
        lockCount = 0;
        post();
    }

    void unlockAndPost() {
        endFrame();
    }

    boolean isLocked() {
        return lockCount > 0;
    }

    /** A frame loop is attached: this is the on-screen painter. */
    boolean isRunning() {
        return holder != null;
    }

    /** An outer frame was already open when the last beginFrame ran. */
    boolean isBatching() {
        return lockCount > 1;
    }

    /** Drops a leaked lock (the UI thread calls this after waiting for it) and posts. */
    void forceUnlock() {
        lockCount = 0;
        post();
    }

    /** Posts what is drawn now, open frames or not. */
    void flush() {
        post();
    }

    /** Posts again after the surface was re-created. */
    void resume() {
        post();
    }

    /** Which set of screen layers is up (1 play, 3 normal, 12 a dialog); drawing ignores it. */
    void setMode(int mode) {
        this.mode = mode;
    }

    void reset() {
        mode = 0;
    }

    /** The on-screen buttons are drawn and hit-tested by the game itself: nothing to clear here. */
    void clearButtons() {
    }

    // Copies the screen sprite 1:1 to the surface. Without a surface canvas (none under
    // Robolectric, none while the surface is gone) nothing is shown.
    private synchronized void post() {
        if (holder == null || target.bitmap == null) {
            return;
        }
        Canvas c = holder.lockCanvas();
        if (c == null) {
            return;
        }
        try {
            c.drawBitmap(target.bitmap, 0, 0, null);
        } finally {
            holder.unlockCanvasAndPost(c);
        }
    }
}
