package app.ui;

/** Base of the screens that run without the toolbar handling. */
public abstract class BaseActivity3 extends ActivityBase {
}
