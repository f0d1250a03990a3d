/*
 * Wraps a MediaPlayer in a layout view that implements MediaPlayerControl, so a MediaControls
 * widget can drive playback from a URI or a file descriptor. setAudioURI and
 * setAudioFileDescriptor both lead to openAudio. openAudio releases any old player, builds a new
 * one with this view as its prepared, completion, error and buffering listener, and prepares it
 * asynchronously. The state field tracks the player, while targetState and seekPosition hold a
 * start or seek asked for before preparation ends; onPrepared applies them. Player callbacks
 * update this view first and are then forwarded to the listeners set from outside.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.MediaController.MediaPlayerControl;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public final class AudioView extends LinearLayout implements MediaPlayerControl, OnPreparedListener, OnCompletionListener, OnErrorListener, OnBufferingUpdateListener {
    /**
     * Requested state: start() and pause() set it even when the player is not ready, and
     * onPrepared starts playback only if it equals 3.
     */
    public int targetState = 0;
    public MediaPlayer mediaPlayer = null;
    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;
    private FileDescriptor fileDescriptor;
    private int bufferPercentage;
    private MediaControls mediaController;
    /**
     * The handler fields default to this view, so the player's callbacks update state here first
     * and are then passed on to the listener fields that callers set.
     */
    private OnCompletionListener completionHandler = this;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener errorHandler = this;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnBufferingUpdateListener bufferingHandler = this;
    private OnPreparedListener preparedHandler = this;
    /**
     * Cached length used by getDuration; openAudio resets it to -1 so that a new source is queried
     * again.
     */
    int duration;
    private String tag = "AudioView";
    /**
     * Player state: openAudio sets 1 after prepareAsync, onPrepared sets 2, start 3, pause 4,
     * onCompletion 5, and errors -1; it is 0 before any player exists.
     */
    public int state = 0;
    /**
     * Seek position asked for before preparation ended; onPrepared replays it unless it is 0.
     */
    int seekPosition;
    private Uri uri;

    public AudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        state = 0;
        targetState = 0;
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        state = 0;
        targetState = 0;
    }

    public AudioView(Context context) {
        super(context);
        state = 0;
        targetState = 0;
    }

    @Override
    public final int getAudioSessionId() {
        return 0;
    }

    public final void setAudioPath(String string) {
        setAudioURI(Uri.parse(string));
    }

    public final void setAudioFileDescriptor(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            this.fileDescriptor = in.getFD();
            // Clearing uri makes openAudio use the descriptor, because a non-null uri is checked
            // first and takes precedence.
            this.uri = null;
            this.seekPosition = 0;
            openAudio();
            requestLayout();
            invalidate();
        } catch (Exception e) {
            // Open failures here are only logged, and the view keeps whatever player it had
            // before.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public final void setAudioURI(Uri uri) {
        this.uri = uri;
        this.seekPosition = 0;
        openAudio();
        requestLayout();
        invalidate();
    }

    private void openAudio() {
        // Without a uri or a descriptor nothing is opened and the current player is left as it is.
        if (this.uri != null || this.fileDescriptor != null) {
            // Sends a pause command broadcast with the music service command action before this
            // view takes over audio.
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            getContext().sendBroadcast(i);
            // The old player is reset and released before it is replaced, so at most one player is
            // held at a time.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.state = 0;
            }
            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(this.preparedHandler);
                this.duration = -1;
                this.mediaPlayer.setOnCompletionListener(this.completionHandler);
                this.mediaPlayer.setOnErrorListener(this.errorHandler);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingHandler);
                this.bufferPercentage = 0;
                if (this.uri != null) {
                    this.mediaPlayer.setDataSource(getContext(), this.uri);
                } else {
                    this.mediaPlayer.setDataSource(this.fileDescriptor);
                }
                this.mediaPlayer.setAudioStreamType(3);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // prepareAsync returns at once; state becomes 2 only in onPrepared, so until then
                // isInPlaybackState is false and the controller stays disabled.
                this.mediaPlayer.prepareAsync();
                this.state = 1;
                updateController();
            } catch (IOException | IllegalArgumentException ex) {
                Log.w(this.tag, new StringBuilder("Unable to open content: ").append(this.uri).toString(), ex);
                this.state = -1;
                this.targetState = -1;
                // Open failures go through the same error path as player errors, so the outside
                // error listener is told too, with code 1 and extra 0.
                this.errorHandler.onError(this.mediaPlayer, 1, 0);
            }
        }
    }

    public final void setMediaController(MediaControls controller) {
        this.mediaController = controller;
        updateController();
    }

    private void updateController() {
        if (this.mediaPlayer != null && this.mediaController != null) {
            this.mediaController.setMediaPlayer(this);
            // The controller is enabled only in playback state; right after openAudio it stays
            // disabled until onPrepared enables it.
            this.mediaController.setEnabled(isInPlaybackState());
        }
    }

    public final void setOnPreparedListener(OnPreparedListener l) {
        this.onPreparedListener = l;
    }

    public final void setOnCompletionListener(OnCompletionListener l) {
        this.onCompletionListener = l;
    }

    public final void setOnErrorListener(OnErrorListener l) {
        this.onErrorListener = l;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        int i = 1;
        // System keys such as back, volume, menu and call, and any key outside playback state, go
        // to default handling; so does every key when no controller is set.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL) || !isInPlaybackState()) {
            i = 0;
        }
        if (i == 0 || this.mediaController == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Headset hook and play/pause toggle playback according to whether the player is currently
        // playing.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (this.mediaPlayer.isPlaying()) {
                pause();
                return true;
            }
            start();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (!this.mediaPlayer.isPlaying()) {
                start();
            }
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (this.mediaPlayer.isPlaying()) {
                pause();
            }
            return true;
        }
    }

    @Override
    public final void start() {
        if (isInPlaybackState()) {
            this.mediaPlayer.start();
            this.state = 3;
            if (this.mediaController != null) {
                this.mediaController.refreshControls();
            }
        }
        // Recorded even when the player is not ready, so a start() during preparation takes effect
        // in onPrepared.
        this.targetState = 3;
    }

    @Override
    public final void pause() {
        if (isInPlaybackState()) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.state = 4;
            }
        }
        this.targetState = 4;
    }

    @Override
    public final int getDuration() {
        // Example: while preparing, -1 is stored and returned; once prepared, the first call asks
        // the player (say 180000 ms), and later calls return the cached value while it is above 0.
        if (!isInPlaybackState()) {
            this.duration = -1;
        } else if (this.duration > 0) {
            return this.duration;
        } else {
            this.duration = this.mediaPlayer.getDuration();
            return this.duration;
        }
        return this.duration;
    }

    @Override
    public final int getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public final void seekTo(int msec) {
        if (isInPlaybackState()) {
            this.mediaPlayer.seekTo(msec);
            // Example: seekTo(5000) during preparation stores 5000; onPrepared calls seekTo(5000)
            // again, now in playback state, which passes it to the player and resets the pending
            // value to 0.
            this.seekPosition = 0;
            return;
        }
        this.seekPosition = msec;
    }

    @Override
    public final boolean isPlaying() {
        return isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    @Override
    public final int getBufferPercentage() {
        if (this.mediaPlayer != null) {
            return this.bufferPercentage;
        }
        return 0;
    }

    private boolean isInPlaybackState() {
        // Only states 2 to 5 with a player count as playback; idle, preparing and error do not.
        return (this.mediaPlayer == null || this.state == -1 || this.state == 0 || this.state == 1) ? false : true;
    }

    @Override
    public final boolean canPause() {
        return this.canPause;
    }

    @Override
    public final boolean canSeekBackward() {
        return this.canSeekBackward;
    }

    @Override
    public final boolean canSeekForward() {
        return this.canSeekForward;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // The pause and seek flags stay false until the first preparation and then remain true.
        this.state = 2;
        this.canSeekForward = true;
        this.canSeekBackward = true;
        this.canPause = true;
        if (this.onPreparedListener != null) {
            this.onPreparedListener.onPrepared(this.mediaPlayer);
        }
        if (this.mediaController != null) {
            this.mediaController.setEnabled(true);
        }
        // The pending seek is applied before start, so playback begins at the requested position.
        int seekToPosition = this.seekPosition;
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }
        if (this.targetState == 3) {
            start();
        }
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        this.state = 5;
        this.targetState = 5;
        if (this.onCompletionListener != null) {
            this.onCompletionListener.onCompletion(this.mediaPlayer);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d(this.tag, new StringBuilder("Error: ").append(framework_err).append(",").append(impl_err).toString());
        this.state = -1;
        this.targetState = -1;
        // The outside listener is told first, and true is returned whether or not it handles the
        // error.
        return (this.onErrorListener == null || !this.onErrorListener.onError(this.mediaPlayer, framework_err, impl_err)) ? true : true;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.bufferPercentage = percent;
    }
}
