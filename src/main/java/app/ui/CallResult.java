package app.ui;

/**
 * Base class of the privacy check results.
 */
public abstract class CallResult {
    private CallResult() {
    }

    // Constructor for the result subclasses.
    public CallResult(byte b) {
        this();
    }
}
