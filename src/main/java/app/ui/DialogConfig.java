/*
 * Pairs an activity with a dialog theme resource, which defaults to the app's alert style and can
 * be changed afterwards.
 */
package app.ui;

import android.app.Activity;

import com.evleno.R;

public final class DialogConfig {
  public final Activity activity;
  public int themeRes;

  public DialogConfig(final Activity activity) {
    this.activity = activity;
    this.themeRes = R.style.Evleno_Theme_Dialog_Alert;
  }
}
