package jp.ralrerel.noen;

/**
 * The one monitor shared by drawing on the game thread and touch handling on the UI thread.
 */
final class GameLock {
    static final Object lock = new Object();

    private GameLock() {
    }
}
