package app.ui;

import com.google.gson.JsonElement;

/**
 * A form POST of the params to an absolute url (the subclass's getUrl), answered with JSON.
 */
public abstract class BaseParamCall<T> extends Task<JsonElement, T> {

    public BaseParamCall() {
        super(1);
    }

    @Override
    public ResponseParser<JsonElement> getResponseParser() {
        return new DrawableView.Presenter.JsonResponseParser();
    }
}
