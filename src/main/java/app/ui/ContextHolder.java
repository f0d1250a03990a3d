/*
 * Exposes a Context to presenters without giving them the view itself.
 */
package app.ui;

import android.content.Context;

public interface ContextHolder {

  Context getContext();

}
