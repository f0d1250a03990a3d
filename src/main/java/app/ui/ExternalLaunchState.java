package app.ui;

/**
 * Remembers that the app handed the user to another app (e.g. to share an export), for as long as
 * the process lives.
 */
public final class ExternalLaunchState {
    public static ExternalLaunchState instance;

    public boolean launchedExternally;
}
