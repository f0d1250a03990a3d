package app.ui;

/**
 * A way of handling the app's session events; SessionCallbacks names the callbacks of one.
 */
interface EventsStrategy {
}
