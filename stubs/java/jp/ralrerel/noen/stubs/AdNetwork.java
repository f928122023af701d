package jp.ralrerel.noen.stubs;

/**
 * Stand-in for the ad network; no ads are served here. The banner and the overlay only keep
 * whether they were asked to show, an interstitial closes at once, and a reward video never
 * loads: it always reports failure, so no video is ever completed.
 */
public class AdNetwork {
    public boolean bannerShown;
    public boolean overlayShown;
    public boolean touchable = true;

    public void showBanner(boolean show) {
        bannerShown = show;
    }

    public void showOverlay(boolean show) {
        overlayShown = show;
    }

    public void setTouchable(boolean on) {
        touchable = on;
    }

    /** Shows nothing; onClosed runs at once, on the calling thread. */
    public void showInterstitial(Runnable onClosed) {
        onClosed.run();
    }

    /** No video loads: onFailed runs at once, on the calling thread. */
    public void requestVideo(Runnable onFailed) {
        onFailed.run();
    }
}
