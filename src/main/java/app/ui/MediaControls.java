package app.ui;

import android.widget.MediaController;

/**
 * Play/pause and seek controls attached to a media player.
 */
public interface MediaControls extends PlaybackControls {
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setEnabled(boolean enabled);
}
