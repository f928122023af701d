package jp.ralrerel.noen;

import android.graphics.Bitmap;

/**
 * An image the game draws: a bitmap loaded from the assets, the device-sized screen buffer or an
 * off-screen picture made with create.
 */
public class Sprite {
    public Bitmap bitmap;

    Sprite(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A new transparent ARGB_8888 sprite of the given size. */
    public static Sprite create(int w, int h) {
        return new Sprite(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** Frees the pixels; the sprite draws nothing afterwards. */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
