/*
 * Adapts a function to the Bootstrapper callback: each call passes the stored target to the stored
 * action.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

public final class ActionCallback implements Bootstrapper.Callback {
    private Bootstrapper target;
    private Function1 action;

    @Override
    public final void call() {
        // The action's return value is discarded.
        action.invoke(target);
    }

    public ActionCallback(Bootstrapper target, Function1 action) {
        this.target = target;
        this.action = action;
    }
}
