/*
 * Extends VideoView so that start, pause and playback completion each refresh the attached
 * MediaControls. setMediaController has to run before any of those three, because they use
 * mediaController without a null check. The view registers itself as the player's completion
 * listener and keeps any caller-set listener aside, calling it after the refresh.
 */
package app.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public final class MediaControlVideoView extends VideoView implements MediaPlayer.OnCompletionListener {
    // Fields
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaControls mediaController;
    private final MediaPlayer.OnCompletionListener selfListener;

    // Methods
    public MediaControlVideoView(Context context) {
        super(context);
        this.selfListener = this;
    }

    public MediaControlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selfListener = this;
    }

    public MediaControlVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selfListener = this;
    }

    public final void setMediaController(MediaControlView controller) {
        this.mediaController = controller;
        this.mediaController.setMediaPlayer(this);
        super.setOnCompletionListener(this.selfListener);
    }

    public final void start() {
        super.start();
        this.mediaController.refreshControls();
    }

    public final void pause() {
        super.pause();
        this.mediaController.refreshControls();
    }

    /**
     * The listener is stored here and not passed to VideoView, so this view stays registered with
     * the player and onCompletion forwards to the stored listener.
     */
    public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public final void onCompletion(MediaPlayer mp) {
        this.mediaController.refreshControls();
        if (this.completionListener != null) {
            this.completionListener.onCompletion(mp);
        }

    }
}
