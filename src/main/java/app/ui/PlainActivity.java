package app.ui;

/** Base of the screens that run without the toolbar handling. */
public abstract class PlainActivity extends ActivityBase {
}
