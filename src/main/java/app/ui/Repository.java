package app.ui;

import com.evleno.session.BasicUserData;

import java.io.IOException;
import java.util.List;

/**
 * Server side of the device events: set up for a user, then sent encoded form parameters.
 */
public interface Repository {
    void prepare(AppState app, BasicUserData data);

    /** Sends the "key=value" parameters; true when the server accepted them. */
    boolean upload(List<String> parameters) throws IOException;
}
