package app.ui;

/**
 * Callbacks a client's settings hand to the client they configure.
 */
public interface ClientCallbacks {
}
