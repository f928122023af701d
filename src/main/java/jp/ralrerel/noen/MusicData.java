package jp.ralrerel.noen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One melody file of the assets (.mld, the i-mode MFi format), kept as its raw bytes for the
 * SoundPlayer.
 */
class MusicData {
    private final String file;
    byte[] bytes;

    MusicData(String file) {
        this.file = file;
    }

    /** Reads the file; a missing file throws an unchecked exception, as ImageRequest.load does. */
    void load() {
        InputStream in = null;
        try {
            in = GameView.appContext.getAssets().open(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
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
}
