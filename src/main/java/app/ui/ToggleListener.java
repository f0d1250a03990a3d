/*
 * Callback told whether something was switched on or off.
 */
package app.ui;

public interface ToggleListener {
  void onToggle(final boolean enabled);
}
