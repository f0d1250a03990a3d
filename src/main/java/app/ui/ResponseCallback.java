/*
 * Folds a response listener and an error listener into one onFinished(boolean). An error is stored
 * in the error field before false is reported; a response reports true and its payload is dropped.
 */
package app.ui;

import com.evleno.volley.VolleyError;

public abstract class ResponseCallback implements Response.ResponseListener, Response.ErrorListener {
  protected Exception error;

  @Override
  public final void onError(final VolleyError error) {
    this.error = error;
    this.onFinished(false);
  }

  @Override
  public final void onResponse(final Object object) {
    this.onFinished(true);
  }

  public abstract void onFinished(final boolean success);
}
