/*
 * Uploads device events as one form POST. prepare keeps the user's info after checking it has an
 * environment. upload then builds the URL from that environment, the organisation alias and
 * deviceevents, adds the user's headers, and reports whether the answer was a success code.
 */
package app.ui;

import android.text.TextUtils;

import com.evleno.model.SPUserInfo;
import com.evleno.session.BasicUserData;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a user's device events to the server's deviceevents endpoint as one form.
 */
public final class UserDataStore implements Repository {
    static final String ENDPOINT = "deviceevents";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    private SPUserInfo userInfo;

    @Override
    public void prepare(AppState app, BasicUserData data) {
        if (data == null || data.userInfo == null || data.userInfo.environment == null) {
            throw new IllegalArgumentException("No user to upload the events of");
        }
        this.userInfo = data.userInfo;
    }

    @Override
    public boolean upload(List<String> parameters) throws IOException {
        if (userInfo == null) {
            throw new IllegalStateException("prepare was not called");
        }
        // Parameters are joined as given, so ["a=1", "b=2"] becomes "a=1&b=2"; each must already
        // be an encoded key=value pair.
        Request.Builder request = new Request.Builder()
                .url(userInfo.environment.getBaseUrl(userInfo.organisationAlias) + ENDPOINT)
                .post(RequestBody.create(FORM, TextUtils.join("&", parameters)));
        UnreadSummary.addRequestHeaders(userInfo, request);
        // execute blocks the calling thread until the answer arrives, and the try closes the
        // response however it ends.
        try (Response response = OkHttpUtils.getClient().newCall(request.build()).execute()) {
            return response.isSuccessful();
        }
    }
}
