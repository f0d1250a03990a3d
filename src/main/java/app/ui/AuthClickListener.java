/*
 * Handles button clicks on an HTTP authentication dialog. The positive button sends the username
 * and password typed into the login view to the WebView's HttpAuthHandler, and any other button
 * cancels the request.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.TextView;

import com.evleno.R;

public final class AuthClickListener implements DialogInterface.OnClickListener
{
    private final HttpAuthHandler handler;
    private final HttpAuthLoginView loginView;
    private final NativeRefFinalizer.DialogCallback callback;

    public AuthClickListener(final HttpAuthHandler handler, final HttpAuthLoginView loginView)
    {
        this.handler = handler;
        this.loginView = loginView;
        this.callback = null;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                View usernameView = loginView.findViewById(R.id.edittext_login_username);
                TextView usernameText = usernameView instanceof TextView ? (TextView) usernameView : null;
                // A field that is missing or is not a TextView yields an empty string instead of
                // failing; the password below follows the same rule.
                String username = usernameText != null ? usernameText.getText().toString() : "";
                View passwordView = loginView.findViewById(R.id.edittext_login_password);
                TextView passwordText = passwordView instanceof TextView ? (TextView) passwordView : null;
                handler.proceed(
                        username,
                        passwordText != null ? passwordText.getText().toString() : "");
                break;
            // Negative, neutral or any other button value dismisses the dialog and cancels
            // authentication.
            default:
                dialog.dismiss();
                handler.cancel();
                break;
        }
    }
}
