package app.ui;

import com.evleno.model.SPUserInfo;

public final class UserInfoViewModel extends UserInfoBase {
    /**
     * Copies only the instance URL and the access token, each wrapped in a SafeString.
     */
    public UserInfoViewModel(SPUserInfo info) {
        this.instanceUrl = new SafeString(info.instanceUrl);
        this.accessToken = new SafeString(info.accessToken);
    }
}
