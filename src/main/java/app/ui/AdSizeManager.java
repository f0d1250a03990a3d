/*
 * Reports the ad size from the component's device info, either as an object or as width-x-height
 * text; both calls need prior initialization.
 */
package app.ui;

public class AdSizeManager extends ComponentBase {
    AdSizeManager(AppComponent paramAppComponent) {
        super(paramAppComponent);
    }

    @Override
    protected void onInitialize() {
    }

    public AdSize getAdSize() {
        checkInitialized();
        return getDeviceInfo().getAdSize();
    }

    public String getAdSizeText() {
        checkInitialized();
        AdSize adSize = getAdSize();
        int width = adSize.getWidth();
        int height = adSize.getHeight();
        // A 320 by 50 size gives "320x50".
        return width + "x" + height;
    }
}
