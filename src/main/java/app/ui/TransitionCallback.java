package app.ui;

/**
 * Told when a Transition has ended.
 */
public interface TransitionCallback {
    void onTransitionEnded(Transition transition);
}
