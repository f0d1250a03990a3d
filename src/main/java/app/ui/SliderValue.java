package app.ui;

/** A thin-worm frame: a worm frame whose bar is size pixels thick. */
public final class SliderValue extends LinearIndicator {
    public int size;
}
