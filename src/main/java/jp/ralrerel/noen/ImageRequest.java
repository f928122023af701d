package jp.ralrerel.noen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;

/**
 * One image file of the assets: load() decodes it, getSprite() gives the result.
 */
class ImageRequest {
    private final String file;
    private Sprite sprite;

    ImageRequest(String file) {
        this.file = file;
    }

    /**
     * Decodes the file. A missing or unreadable file throws an unchecked exception: most callers
     * catch Exception around a whole set, and some (the key pad, the splash) call it bare.
     */
    void load() {
        InputStream in = null;
        try {
            in = GameView.appContext.getAssets().open(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IllegalStateException("cannot decode " + file);
            }
            sprite = new Sprite(bitmap);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The decoded image, or null before load(). */
    Sprite getSprite() {
        return sprite;
    }
}
