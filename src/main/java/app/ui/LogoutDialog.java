/*
 * Confirmation dialog for logging out. The positive button notifies the host through
 * LogoutListener, clears tracked device events and ends the session; the negative button only
 * dismisses. The listener comes from onAttach when the attaching context implements the interface.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public final class LogoutDialog extends AppDialogFragment implements DialogInterface.OnClickListener {
   private LogoutDialog.LogoutListener listener;

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // A host that doesn't implement LogoutListener leaves the field null, and confirming then
      // throws in onClick.
      if(context instanceof LogoutDialog.LogoutListener) {
         this.listener = (LogoutDialog.LogoutListener)context;
      }

   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      DialogConfig dialogConfig = new DialogConfig((Activity)this.getActivity());
      // The builder's context is DialogConfig's activity wrapped in DialogConfig's theme resource.
      AlertDialog.Builder builder = new AlertDialog.Builder((Context)(new ContextThemeWrapper((Context)dialogConfig.activity, dialogConfig.themeRes)));
      builder.setTitle((CharSequence)this.getString(com.evleno.R.string.gdpr_confirmation_dialog_title));
      builder.setMessage((CharSequence)this.getString(com.evleno.R.string.gdpr_confirmation_dialog_message));
      builder.setPositiveButton((CharSequence)this.getString(com.evleno.R.string.gdpr_logout), (DialogInterface.OnClickListener)this);
      final LogoutDialog self = this;
      builder.setNegativeButton((CharSequence)this.getString(com.evleno.R.string.cancel), (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int id) {
            self.dismiss();
         }
      }));
      AlertDialog dialog = builder.create();
      Preconditions.checkExpressionValueIsNotNull(dialog, "dialog.create()");
      return (Dialog)dialog;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The platform dialog is dismissed first and the fragment at the end. The listener is called
      // before the device tracker is cleared and SessionManager.logout runs.
      dialog.dismiss();
      LogoutDialog.LogoutListener listener = this.listener;
      if(listener == null) {
         Preconditions.throwUninitializedPropertyAccessException("mContext");
      }

      listener.onLogout();
      Context context = this.getContext();
      DeviceEventTracker.getInstance().clear();
      SessionManager.logout(context);
      this.dismiss();
   }

   public interface LogoutListener {
      void onLogout();
   }
}
