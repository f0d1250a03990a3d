package app.ui;

public abstract class BaseCallback<T> implements Response2.ErrorListener, Response2.ResponseListener<T> {
}
