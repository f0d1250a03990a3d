/*
 * Vertical, padded panel inflated from a layout; it shows a login message with the host name
 * filled in.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class HttpAuthLoginView extends LinearLayout {
    public HttpAuthLoginView(Context context) {
        super(context);
    }

    public HttpAuthLoginView(Context context, String host) {
        super(context);
        LayoutInflater.from(context).inflate(com.evleno.R.layout.view_login_httpauth, this);

        setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(com.evleno.R.dimen.padding_16);
        setPadding(padding, padding, padding, padding);
        setHost(host);
    }

    /**
     * Replaces every {host} in the message string. After the one-argument constructor nothing is
     * inflated, so no TextView is found and the call does nothing. host must be non-null, because
     * String.replace rejects a null replacement.
     */
    public final void setHost(String host) {
        TextView textView = null;
        View messageView = findViewById(com.evleno.R.id.textview_login_message);
        if (messageView instanceof TextView) {
            textView = (TextView) messageView;
        }
        if (textView != null) {
            String message = getResources().getString(com.evleno.R.string.login_saml_auth_request_message);
            textView.setText(message.replace("{host}", host));
        }
    }
}
