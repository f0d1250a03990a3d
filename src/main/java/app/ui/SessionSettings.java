package app.ui;

/**
 * The settings part of a user profile held by SessionInfo2.
 */
public final class SessionSettings {
}
