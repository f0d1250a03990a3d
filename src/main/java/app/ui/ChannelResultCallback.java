package app.ui;

public interface ChannelResultCallback {
    /**
     * Receives the UpgradeOperation whose result is being reported.
     */
    public void onResult(UpgradeOperation operation);
}
