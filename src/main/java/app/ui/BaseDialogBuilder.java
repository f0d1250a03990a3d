/*
 * Base for fluent alert-dialog builders. It wraps an AlertDialog.Builder in a themed context,
 * forwards each setter to that builder and returns itself as T for chaining. create shows the
 * dialog through the builder only while the activity is not finishing. styleDialog then attaches
 * the dismiss listener, applies cancel-on-touch-outside and tints the dialog with the builder's
 * theme.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.evleno.R;
import com.evleno.dialogs.EvlenoDialogTinter;

/**
 * Each setter returns this with an unchecked cast to T, so a subclass must name its own type as T
 * for chained calls to keep that type.
 */
public abstract class BaseDialogBuilder<T extends DialogBuilder> {
  final Context context;
  public final AlertDialog.Builder builder;
  /**
   * Read only in styleDialog, where it sets cancel-on-touch-outside.
   */
  boolean cancelable;
  DialogInterface.OnDismissListener onDismissListener;
  private final Activity activity;
  
  /**
   * Every dialog starts cancelable and titled with the app name until a setter changes it. The
   * theme reaches the dialog only through the wrapped context given to the builder.
   */
  public BaseDialogBuilder(final Activity activity, final int themeRes) {
    this.activity = activity;
    this.context = new ContextThemeWrapper(activity, themeRes);
    this.builder = new AlertDialog.Builder(this.context);
    this.cancelable = true;
    this.builder.setCancelable(this.cancelable);
    this.builder.setTitle(R.string.app_name);
  }
  
  public T clearTitle() {
    builder.setTitle(null);
    return (T) this;
  }

  public T setTitle(final int titleRes) {
    builder.setTitle(titleRes);
    return (T) this;
  }

  public T setTitleText(final String title) {
    builder.setTitle(title);
    return (T) this;
  }

  public T setMessage(final int messageRes) {
    builder.setMessage(messageRes);
    return (T) this;
  }

  public T setMessageId(final int messageRes) {
    return setMessage(messageRes);
  }

  public T setMessageText(final String message) {
    builder.setMessage(message);
    return (T) this;
  }

  public T clearMessage() {
    builder.setMessage(null);
    return (T) this;
  }

  public T setIcon(final int iconRes) {
    builder.setIcon(iconRes);
    return (T) this;
  }

  public T clearIcon() {
    builder.setIcon(null);
    return (T) this;
  }

  public T setOnDismissListener(final DialogInterface.OnDismissListener listener) {
    onDismissListener = listener;
    return (T) this;
  }

  /** Relabels the positive button, which still dismisses. */
  public T setButtonText(final int textRes) {
    builder.setPositiveButton(textRes, new DismissOnClickListener());
    return (T) this;
  }

  public T setPositiveButton(final int textRes, final DialogInterface.OnClickListener listener) {
    builder.setPositiveButton(textRes, listener);
    return (T) this;
  }

  public T setNegativeButton(final int textRes) {
    builder.setNegativeButton(textRes, new DismissOnClickListener());
    return (T) this;
  }

  /**
   * Resets all three buttons to a null label and a null listener.
   */
  public T clearButtons() {
    builder.setPositiveButton(null, null);
    builder.setNegativeButton(null, null);
    builder.setNeutralButton(null, null);
    return (T) this;
  }

  protected void styleDialog(final AlertDialog dialog) {
    if (this.onDismissListener != null) {
      dialog.setOnDismissListener(this.onDismissListener);
    }
    dialog.setCanceledOnTouchOutside(this.cancelable);
    // A builder that also implements ThemedDialogBuilder tints with its own theme; any other
    // builder passes 0.
    if (this instanceof ThemedDialogBuilder) {
      EvlenoDialogTinter.tintDialog(dialog, ((ThemedDialogBuilder)this).getThemeRes());
    } else {
      EvlenoDialogTinter.tintDialog(dialog, 0);
    }
  }
  
  /**
   * When the activity is finishing, this returns null and shows nothing. Otherwise builder.show
   * displays the dialog before styleDialog runs, so the returned dialog is already visible.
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
