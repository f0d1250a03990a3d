package app.ui;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an HTTP response into a value (parsed body, a saved file, ...).
 */
public interface ResponseParser<T> {
    T parse(Response response) throws IOException;
}
