package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.evleno.R;
import com.evleno.dialogs.EvlenoDialogTinter;

/**
 * Shared builder state. The dialog context wraps the activity in the given theme.
 */
public abstract class BaseDialogBuilder<T extends DialogBuilder> {
  final Context context;
  public final AlertDialog.Builder builder;
  boolean cancelable;
  DialogInterface.OnDismissListener onDismissListener;
  private final Activity activity;
  
  public BaseDialogBuilder(final Activity activity, final int themeRes) {
    this.activity = activity;
    this.context = new ContextThemeWrapper(activity, themeRes);
    this.builder = new AlertDialog.Builder(this.context);
    this.cancelable = true;
    this.builder.setCancelable(this.cancelable);
    // Every dialog starts with the app name as its title.
    this.builder.setTitle(R.string.app_name);
  }
  
  protected void styleDialog(final AlertDialog dialog) {
    if (this.onDismissListener != null) {
      dialog.setOnDismissListener(this.onDismissListener);
    }
    // Touch-outside follows the cancelable value as it stands when styling runs.
    dialog.setCanceledOnTouchOutside(this.cancelable);
    // Themed builders tint with their own theme, all others with 0.
    if (this instanceof ThemedDialogBuilder) {
      EvlenoDialogTinter.tintDialog(dialog, ((ThemedDialogBuilder)this).getThemeRes());
    } else {
      EvlenoDialogTinter.tintDialog(dialog, 0);
    }
  }
  
  /**
   * Shows the dialog right away and then styles it. Returns null when the activity is finishing,
   * so callers must handle null.
   */
  public final AlertDialog create() {
    if (!this.activity.isFinishing()) {
      final AlertDialog dialog = this.builder.show();
      this.styleDialog(dialog);
      return dialog;
    }
    return null;
  }
}
