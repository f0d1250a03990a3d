package app.ui;

/**
 * The settings part of a user profile held by UserAccount.
 */
public final class SessionSettings {
}
