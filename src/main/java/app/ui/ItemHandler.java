/*
 * Pairs a test of whether a session can be handled with the handling itself.
 */
package app.ui;

public interface ItemHandler {
    boolean canHandle(SessionSource session);
    void handle(SessionSource session);
}
