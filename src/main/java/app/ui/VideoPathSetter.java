/*
 * Runnable that sets the stored path on the player's inner video view when run, so the call can be
 * deferred.
 */
package app.ui;

public final class VideoPathSetter implements Runnable {
    private VideoPlayerView videoView;
    private String path;

    public VideoPathSetter(VideoPlayerView videoView, String path) {
        this.videoView = videoView;
        this.path = path;
    }

    @Override
    public final void run() {
        this.videoView.videoView.setVideoPath(this.path);
    }
}
