package app.ui;

import com.evleno.model.SPUserInfo;

public final class UserInfoViewModel extends UserInfoBase {
    /**
     * Copies only the contact name and the email, each wrapped in a SafeString.
     */
    public UserInfoViewModel(SPUserInfo info) {
        this.instanceUrl = new SafeString(info.contactName);
        this.accessToken = new SafeString(info.email);
    }
}
