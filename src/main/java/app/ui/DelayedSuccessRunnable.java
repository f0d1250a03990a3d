/*
 * Completes login with the application context when posted after user details arrive while no view
 * is attached.
 */
package app.ui;

final class DelayedSuccessRunnable implements Runnable {
    private final AddAccountFlowImpl owner;

    public DelayedSuccessRunnable(AddAccountFlowImpl impl) {
        this.owner = impl;
    }

    @Override
    public final void run() {
        AddAccountFlowImpl impl = this.owner;
        impl.completeLogin(MainApplication.getInstance());
    }
}
