package app.ui;

/** Holder of the callback that indicator animations report each frame to. */
public final class ValueDispatcher {
    private ValueDispatcher() {
    }

    public interface UpdateListener {
        void onValueUpdated(IndicatorValue value);
    }
}
