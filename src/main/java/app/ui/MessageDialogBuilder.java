package app.ui;

/** The message dialogs (warning, info): a title, a message and an OK button that dismisses. */
public interface MessageDialogBuilder extends DialogBuilder<MessageDialogBuilder> {
}
