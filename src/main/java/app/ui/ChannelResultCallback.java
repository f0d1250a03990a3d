package app.ui;

public interface ChannelResultCallback {
    /**
     * Receives the UpgradeTask2 whose result is being reported.
     */
    public void onResult(UpgradeTask2 operation);
}
