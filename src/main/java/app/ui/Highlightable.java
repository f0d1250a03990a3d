package app.ui;

/**
 * A list row that can be shown raised, e.g. while it is dragged; ShareActivity lets only such rows be
 * dragged.
 */
public interface Highlightable {
    void highlight();

    void clearHighlight();
}
