/*
 * Holds two collection lists, all and selected. Also hosts two static dialog helpers: one
 * dismisses a batch of dialogs, the other builds a confirm dialog that opens the update screen.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;

import java.util.ArrayList;

public final class CollectionBundle {
  public final ArrayList<Collection> collections;
  public final ArrayList<Collection> selectedCollections;

  public static void dismissAll(final Activity activity, final Dialog... dialogs) {
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    // Nothing happens when the activity is null or destroyed. Otherwise the array is walked from
    // last to first, and each showing dialog is dismissed and its slot set to null, so the
    // caller's array records which dialogs were closed.
    for (int i = dialogs.length - 1; i >= 0; --i) {
      final Dialog dialog = dialogs[i];
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
        dialogs[i] = null;
      }
    }
  }

  public static Dialog createUpdateDialog(final Activity activity) {
    if (activity.isFinishing()) {
      return null;
    }
    final DialogConfig config = new DialogConfig(activity);
    // Returns null while the activity is finishing; otherwise create shows the dialog at once.
    return new ConfirmDialog(config.activity, config.themeRes).setNegativeButton(R.string.update_start_title)
        .setMessage(R.string.update_start_text)
        .setIconRes(R.string.update_start_confirm)
        .setListener(new ThumbnailIcons() {
          @Override
          public boolean onPositiveClick(final DialogInterface dialog) {
            // The click may arrive after the activity has begun finishing, so this is checked
            // again before UpdateActivity starts.
            if (!activity.isFinishing()) {
              UpdateActivity.start(activity);
              activity.finish();
            }
            return true;
          }
        })
        .create();
  }

  public CollectionBundle() {
    this.collections = new ArrayList<>();
    this.selectedCollections = new ArrayList<>();
  }

  /**
   * Keeps the given lists by reference, so later changes made through the caller's lists appear
   * here.
   */
  public CollectionBundle(final ArrayList<Collection> collections, final ArrayList<Collection> selectedCollections) {
    this.collections = collections;
    this.selectedCollections = selectedCollections;
  }
}
