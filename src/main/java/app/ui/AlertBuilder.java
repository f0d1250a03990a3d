/*
 * Fluent contract for alert dialogs. Each default method is an alias that forwards its argument
 * unchanged to one abstract or inherited method, so an implementation only supplies the core
 * setters.
 */
package app.ui;

public interface AlertBuilder extends ThemedDialogBuilder<AlertBuilder> {
    AlertBuilder setPositiveButton(int stringId);

    AlertBuilder setPositiveButton(String text);

    AlertBuilder setNegativeButton(String text);

    AlertBuilder setNeutralButton();

    default AlertBuilder setPositiveText(int stringId) {
        return setPositiveButton(stringId);
    }

    default AlertBuilder setPositiveButtonId(int stringId) {
        return setPositiveButton(stringId);
    }

    default AlertBuilder setPositiveButtonText(int stringId) {
        return setPositiveButton(stringId);
    }

    default AlertBuilder setNegativeButtonId(int stringId) {
        return setNegativeButton(stringId);
    }

    default AlertBuilder setNegativeButtonText(int stringId) {
        return setNegativeButton(stringId);
    }

    default AlertBuilder setNegativeText(int stringId) {
        return setNegativeButton(stringId);
    }

    default AlertBuilder setNegativeButtonLabel(String text) {
        return setNegativeButton(text);
    }

    /**
     * Forwards to disableCancel from ThemedDialogBuilder.
     */
    default AlertBuilder setNotCancelable() {
        return disableCancel();
    }

    /**
     * Passes which to setThemeRes unchanged, so it is treated as a theme resource.
     */
    default AlertBuilder setButtonType(int which) {
        return setThemeRes(which);
    }
}
