/*
 * Answers an SSL error prompt. The positive button lets the WebView continue despite the error,
 * and the negative button cancels the load and then notifies the optional callback.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorClickListener extends ThumbnailIcons
{
    private final SslErrorHandler handler;
    private final NativeRefFinalizer.DialogCallback callback;

    public SslErrorClickListener(final SslErrorHandler handler, final NativeRefFinalizer.DialogCallback callback)
    {
        super();
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final boolean onPositiveClick(final DialogInterface dialog)
    {
        handler.proceed();
        return true;
    }

    @Override
    public final boolean onNegativeClick(final DialogInterface dialog)
    {
        handler.cancel();
        // callback may be null; when set, it runs only after the handler has been cancelled.
        if(callback != null) callback.onCancel();

        return true;
    }
}
