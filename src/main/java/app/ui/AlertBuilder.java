package app.ui;

/**
 * Self-typed, so every chained call returns AlertBuilder.
 */
public interface AlertBuilder extends ThemedDialogBuilder<AlertBuilder> {
}
