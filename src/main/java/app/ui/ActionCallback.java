package app.ui;

/**
 * Passes the stored Bootstrapper to the action when called.
 */
public final class ActionCallback implements Bootstrapper.Callback {
    private Bootstrapper target;
    private Function action;

    @Override
    public final void call() {
        action.invoke(target);
    }

    public ActionCallback(Bootstrapper target, Function action) {
        this.target = target;
        this.action = action;
    }
}
