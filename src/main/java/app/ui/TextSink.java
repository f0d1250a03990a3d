/*
 * Receives text to display as a toolbar title.
 */
package app.ui;

public interface TextSink {
    void setToolbarTitle(CharSequence text);
}
