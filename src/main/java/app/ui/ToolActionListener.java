/*
 * Callbacks for switching tool modes, handling PDF actions, and querying selection, undo and
 * read-only state.
 */
package app.ui;

import com.pdftron.pdf.Action;

public interface ToolActionListener {
    void setToolMode(int mode);

    boolean isToolEnabled(int tool);

    boolean handleAction(Action action);

    boolean canUndo();

    void clearSelection();

    boolean hasSelection();

    boolean isReadOnly();
}
