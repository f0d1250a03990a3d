/*
 * Receives a completed amount, as a double, through confirmUpdate.
 */
package app.ui;

public interface ProgressCallback {
    void confirmUpdate(double completed);
}
