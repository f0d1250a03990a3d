package app.ui;

/** One frame of an indicator animation, handed to the drawer. */
public interface IndicatorValue {
}
