package app.ui;

/**
 * Lets the mini menu collapse the crossfader when an item is clicked while it is expanded.
 */
public final class CrossfaderMiniListener {
    private final CrossfadeHelper crossfader;

    public CrossfaderMiniListener(CrossfadeHelper crossfader) {
        this.crossfader = crossfader;
    }

    public boolean isCrossfaded() {
        return crossfader.isCrossFaded();
    }

    public void crossfade() {
        crossfader.toggle();
    }
}
