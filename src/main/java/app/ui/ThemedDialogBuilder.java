/*
 * Extends the dialog builder contract with theme, subtitle, icon, button label, non-cancellable
 * mode and a DialogCallbacks listener. BaseDialogBuilder reads getThemeRes when tinting.
 */
package app.ui;

public interface ThemedDialogBuilder<T extends DialogBuilder> extends DialogBuilder<T> {
  T disableCancel();

  int getThemeRes();

  T setThemeRes(final int themeRes);

  T setSubtitle(final String subtitle);

  T setIconRes(final int iconRes);

  T setListener(final DialogCallbacks callbacks);

  T setSubtitleRes(final int subtitleRes);

  T setButtonLabel(final String label);
}
