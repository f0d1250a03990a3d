/*
 * Dialog tied to a PrivacyPolicyDialog whose empty onBackPressed stops the back key from closing
 * it.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

final class BlockingDialog extends Dialog {
   private PrivacyPolicyDialog owner;

   BlockingDialog(PrivacyPolicyDialog dialog, Context context, int i) {
      super(context, i);
      this.owner = dialog;
   }

   @Override
   public final void onBackPressed() {
   }
}
