/*
 * Abstract callback type that is both an error listener and a response listener for T.
 */
package app.ui;

public abstract class BaseCallback<T> implements Response.ErrorListener, Response.ResponseListener<T> {
}
