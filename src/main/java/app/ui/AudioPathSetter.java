package app.ui;

/**
 * Wraps setAudioPath in a Runnable so it can be posted to run later instead of being called
 * directly.
 */
public final class AudioPathSetter implements Runnable {
    private final AudioPlayerView view;
    private final String path;

    public AudioPathSetter(AudioPlayerView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public final void run() {
        this.view.audioPlayer.setAudioPath(this.path);
    }
}
