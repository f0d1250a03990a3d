/*
 * Completes login with the application context when posted after a privacy error that found no
 * view attached.
 */
package app.ui;

final class DelayedSuccessRetryRunnable implements Runnable {
    private final AddAccountFlowImpl owner;

    public DelayedSuccessRetryRunnable(AddAccountFlowImpl impl) {
        this.owner = impl;
    }

    @Override
    public final void run() {
        this.owner.completeLogin(MainApplication.getInstance());
    }
}
