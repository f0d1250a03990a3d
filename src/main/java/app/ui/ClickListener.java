package app.ui;

import butterknife.internal.DebouncingOnClickListener;

/** Click handler of the *_ViewBinding classes: drops a second click posted in the same frame, then calls doClick. */
public abstract class ClickListener extends DebouncingOnClickListener {
}
