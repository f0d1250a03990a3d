package app.ui;

/**
 * Marks a view that scrolls horizontally itself, so a ScrollablePager leaves horizontal drags
 * on it to the view.
 */
public interface NestedScrollable {
}
