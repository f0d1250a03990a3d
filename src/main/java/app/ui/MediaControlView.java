/*
 * Provides a play/pause button, a seek bar in percent of the duration, and a position/duration
 * text for whatever MediaPlayerControl is attached through setMediaPlayer. While the player is
 * playing and the user is not dragging the seek bar, a ControlHandler message with what 1
 * refreshes the bar and text every 50 ms and reschedules itself. Touching the bar stops that loop,
 * and releasing it restarts the loop. Starting playback from the button also sends a local
 * broadcast before start is called.
 */
package app.ui;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evleno.R;

import java.lang.ref.WeakReference;

public final class MediaControlView extends LinearLayout implements MediaControls, PlaybackControls, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    MediaController.MediaPlayerControl player;
    /**
     * Set while the user drags the seek bar; it freezes updateProgress and stops the polling loop
     * from rescheduling.
     */
    boolean userSeeking = false;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView durationText;

    public MediaControlView(final Context context) {
        this(context, null);
    }

    public MediaControlView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControlView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_mediacontroller, this);

        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.bg_black_transparent);
        setGravity(Gravity.CENTER);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        setPadding(padding, padding, padding, padding);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        playButton = (ImageView) findViewById(R.id.imageview_play);
        playButton.setOnClickListener(this);

        durationText = (TextView) findViewById(R.id.text_duration);
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        playButton.setEnabled(enabled);
    }

    @Override
    public final void setMediaPlayer(final MediaController.MediaPlayerControl mediaPlayerControl) {
        player = mediaPlayerControl;
        refreshControls();
    }

    @Override
    public final void refreshControls() {
        if (player == null) {
            return;
        }
        updatePlayIcon();
        updateProgress();
        // Starts the polling loop only when playing; a paused player is refreshed once and then
        // left as it is.
        if (!userSeeking && player.isPlaying()) {
            handler.sendEmptyMessageDelayed(1, 50);
        }
    }

    @Override
    public final void onClick(final View v) {
        if (v != playButton || player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.evleno.broadcast.PLAYBACK_STARTED_MANUALLY"));
            player.start();
        }

        updatePlayIcon();
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        userSeeking = true;
        handler.removeMessages(1);
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (player == null || !fromUser) {
            return;
        }
        // The duration is cast to long before multiplying, so a 200000 ms track at progress 25
        // seeks to 50000 ms.
        final long newposition = (long) player.getDuration() * progress / 100L;
        player.seekTo((int) newposition);
        final int total = player.getDuration();
        final long current = progress * total / 100;
        // The text follows the thumb here because updateProgress returns early while userSeeking
        // is set.
        durationText.setText(formatTime((int) current) + " / " + formatTime(total));
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        userSeeking = false;
        updateProgress();
        updatePlayIcon();

        // Sends the message at once rather than after 50 ms, so the bar catches up immediately;
        // the handler only reschedules if the player is still playing.
        handler.sendEmptyMessage(1);
    }

    private void updatePlayIcon() {
        if (player != null) {
            playButton.setImageResource(player.isPlaying()
                    ? R.drawable.selector_ic_video_pause
                    : R.drawable.selector_ic_video_start);
        }
    }

    /**
     * Returns the current position in ms, or 0 without touching any view when there is no player
     * or the user is seeking.
     */
    final int updateProgress() {
        if (player == null || userSeeking) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or negative duration leaves the primary progress as it was and avoids dividing by
        // zero; a position of 30000 out of 120000 gives 25.
        if (duration > 0) {
            // use long to avoid overflow
            final long pos = 100L * position / duration;
            seekBar.setProgress((int) pos);
        }
        final int percent = player.getBufferPercentage();
        seekBar.setSecondaryProgress(percent);

        durationText.setText(formatTime(position) + " / " + formatTime(duration));
        return position;
    }

    /**
     * Formats ms as minutes:seconds with two-digit seconds: 125000 gives 2:05, and 0 or a negative
     * value gives 0:00.
     */
    private static String formatTime(final int timeMs) {
        int totalSeconds = timeMs / 1000;
        int minutes = 0;
        int seconds = 0;
        if (timeMs > 0) {
            seconds = totalSeconds % 60;
            minutes = (totalSeconds - seconds) / 60;
        }
        return minutes + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
    }

    private Handler handler = new ControlHandler(this);

    /**
     * Holds the view through a WeakReference, so queued messages do not keep a detached view from
     * being collected; messages that arrive after that are ignored.
     */
    static final class ControlHandler extends Handler {

        private WeakReference<MediaControlView> owner;

        public ControlHandler(MediaControlView owner) {
            this.owner = new WeakReference<MediaControlView>(owner);
        }

        @Override
        public final void handleMessage(final Message msg) {
            if (owner == null || owner.get() == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    owner.get().updateProgress();
                    if (!owner.get().userSeeking && owner.get().player != null && owner.get().player.isPlaying()) {
                        sendEmptyMessageDelayed(1, 50);
                    }
                    break;
            }
        }
    }
}
