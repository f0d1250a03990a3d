package app.ui;

/** A slide frame: where the selected indicator is along the axis. */
public final class CoordinateValue implements IndicatorValue {
    public int coordinate;
}
