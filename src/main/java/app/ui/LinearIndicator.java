package app.ui;

/** A worm frame: the selected indicator stretched from start to end along the axis. */
public class LinearIndicator implements IndicatorValue {
    public int start;
    public int end;
}
