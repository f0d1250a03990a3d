package app.ui;

/**
 * Controls that show whether the media is playing.
 */
public interface PlaybackControls {
    /** Shows the player's current play or pause state and position. */
    void refreshControls();
}
