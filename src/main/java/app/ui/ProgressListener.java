/*
 * Receives a progress value together with the total it counts toward.
 */
package app.ui;

public interface ProgressListener
{
    void onProgressChanged(int progress, int total);
}
