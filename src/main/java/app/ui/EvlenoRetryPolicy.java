package app.ui;

/**
 * The app's retry policy: one retry, the timeout doubling on it; 5000 ms unless given.
 */
public final class EvlenoRetryPolicy extends DefaultRetryPolicy {
    public EvlenoRetryPolicy() {
        super();
    }

    public EvlenoRetryPolicy(int initialTimeoutMs) {
        super(initialTimeoutMs, 1, 1f);
    }
}
