package jp.ralrerel.noen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import jp.ralrerel.noen.stubs.AdNetwork;

/**
 * The launcher Activity. It shows the game view and holds what the game asks of the activity:
 * the ad banner, overlay and interstitial, the reward video flags and the end of the app. The ad
 * network behind them is the stand-in AdNetwork, which serves nothing: a requested video always
 * fails, so the game's 24-hour trial checks stay in force.
 */
public class Noen extends Activity {
    static int adWidth;
    static int adHeight;
    /** A banner is kept above the game (no room is kept: the stand-in shows none). */
    static boolean isAlwaysAd;
    /** The option that hides the ads is on. */
    static boolean isAdNoVisible;
    /** An interstitial is up; the game waits while it is set. */
    static volatile boolean adShowing;
    /** The activity is paused; the game loop waits while it is set. */
    static volatile boolean inBackground;
    static boolean visible;
    static boolean idleBannerEnabled;
    static boolean overlayEnabled;
    static boolean isEmulator;
    static boolean ignoreKeyboard;
    static boolean keyMode;
    static boolean keypadMode;
    static boolean wideScreen;
    static boolean noInputFilter;
    static String userCode;
    /** Setting: the server root that replaces the scheme and host of the notice and ranking URLs. */
    static String serverRoot = "http://localhost:18080";

    volatile boolean done;
    Handler handler;
    // The game thread raises videoRequested and polls the others.
    volatile boolean videoRequested;
    volatile boolean videoLoaded;
    volatile boolean videoFailed;
    volatile boolean videoShowing;

    private final AdNetwork ads = new AdNetwork();
    private GameView view;
    private Thread videoWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler(Looper.getMainLooper());
        view = new GameView(this);
        // The settings are read (and the start counted) before the game thread starts; then the
        // game's orientation (1 横, 2 縦) and the screen's size set the layout flags.
        int orientation = view.updateOrientation();
        view.countStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        view.onScreenSizeChanged(orientation, metrics.widthPixels, metrics.heightPixels);
        setContentView(view);
        startVideoWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    protected void onDestroy() {
        view.stopAnimations();
        videoWatch.interrupt();
        super.onDestroy();
    }

    // The game asks for a video only by setting videoRequested, so a watcher passes each request
    // on to the ad network. It is a thread, not a handler loop: the game thread blocks on the
    // answer and must get it without the main looper being run.
    private void startVideoWatch() {
        videoWatch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (videoRequested) {
                            videoRequested = false;
                            ads.requestVideo(new Runnable() {
                                @Override
                                public void run() {
                                    videoFailed = true;
                                }
                            });
                        }
                        Thread.sleep(30L);
                    }
                } catch (InterruptedException e) {
                    // the activity is gone
                }
            }
        }, "video-watch");
        videoWatch.setDaemon(true);
        videoWatch.start();
    }

    /** Ends the app on a touch after the game has finished (UI thread). */
    void stop() {
        done = true;
        finish();
    }

    /** Ends the app when the game quits (game thread). */
    void quit() {
        done = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /** Turns the option that hides the ads on or off. */
    void applyOption(boolean on) {
        isAdNoVisible = on;
        ads.showBanner(isAlwaysAd && !on);
    }

    /** Applies the settings after the game changed one (posted to the UI thread). */
    void applySettings() {
        updateLayout(true);
    }

    /** The play session ended; when force is set the banner stays off, else it comes back. */
    void onSessionEnd(boolean force) {
        ads.showBanner(isAlwaysAd && !isAdNoVisible && !force);
    }

    /** Lays the banner out again: shown when show is set and the ads are not hidden. */
    void updateLayout(boolean show) {
        ads.showBanner(isAlwaysAd && !isAdNoVisible && show);
    }

    /** The banner the game shows after a second of waiting on some screens. */
    void setIdleBannerVisible(boolean shown) {
        ads.showBanner(shown && !isAdNoVisible);
    }

    /** The ad overlay shown with the game's confirm dialog. */
    void setOverlay(boolean shown) {
        ads.showOverlay(shown && !isAdNoVisible);
    }

    /** Whether the ad views take touches; off while the game runs a modal dialog. */
    void setInputEnabled(boolean on) {
        ads.setTouchable(on);
    }

    /** Shows an interstitial; adShowing stays set until it is closed. */
    void showInterstitialAd() {
        adShowing = true;
        ads.showInterstitial(new Runnable() {
            @Override
            public void run() {
                adShowing = false;
            }
        });
    }
}
