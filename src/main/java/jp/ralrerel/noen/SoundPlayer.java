package jp.ralrerel.noen;

/**
 * A melody channel: 0 is the main BGM, 1 the sub track. The device's MFi melody playback is not
 * available here, so this class stands in for the phone's sound chip: it keeps the melody, the
 * loop flag, the volume and whether the channel is playing, which start() and stop() change. No
 * sound is played.
 */
class SoundPlayer {
    private static final SoundPlayer[] players = new SoundPlayer[2];

    MusicData music;
    boolean loop;
    /** Volume in percent, 0 to 100. */
    int volume = 100;
    volatile boolean playing;

    private SoundPlayer() {
    }

    static synchronized SoundPlayer getPlayer(int channel) {
        if (players[channel] == null) {
            players[channel] = new SoundPlayer();
        }
        return players[channel];
    }

    static SoundPlayer getInstance() {
        return getPlayer(0);
    }

    void setMusic(MusicData music) {
        this.music = music;
    }

    void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Sets the volume in percent (the game passes its setting times 10). */
    void setInterval(int volumePercent) {
        volume = volumePercent;
    }

    void start() {
        playing = true;
    }

    void stop() {
        playing = false;
    }
}
