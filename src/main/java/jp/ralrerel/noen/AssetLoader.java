package jp.ralrerel.noen;

/**
 * Hands out load handles for files in the app's assets ("Title.gif", "AndBase.png",
 * "Main.mld"). Nothing is read until the handle's load() runs.
 */
final class AssetLoader {
    private AssetLoader() {
    }

    static ImageRequest loadImage(String file) {
        return new ImageRequest(file);
    }

    static MusicData loadMusic(String file) {
        return new MusicData(file);
    }
}
