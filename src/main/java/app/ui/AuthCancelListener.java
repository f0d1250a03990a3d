/*
 * Handles cancellation of an HTTP authentication dialog by dismissing it and cancelling the
 * pending WebView authentication request.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

public final class AuthCancelListener implements DialogInterface.OnCancelListener
{
    private final HttpAuthHandler handler;
    private final NativeRefFinalizer.DialogCallback callback;

    public AuthCancelListener(final HttpAuthHandler handler)
    {
        this.handler = handler;
        this.callback = null;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        dialog.dismiss();
        handler.cancel();
    }
}
