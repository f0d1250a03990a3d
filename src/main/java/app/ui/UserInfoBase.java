package app.ui;

/**
 * The signed-in user as a drawer header profile.
 */
public abstract class UserInfoBase implements HeaderProfile {
    protected SafeString instanceUrl;
    protected SafeString accessToken;
    private long identifier = -1L;

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }
}
