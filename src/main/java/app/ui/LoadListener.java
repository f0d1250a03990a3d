/*
 * Receives a load's success flag when it finishes, plus slide requests.
 */
package app.ui;

public interface LoadListener {
    void onFinish(boolean success);

    void onSlideRequested();
}
