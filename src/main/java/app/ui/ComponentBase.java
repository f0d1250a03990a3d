package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A BaseLogger that is set up once before use: initialize() runs onInitialize(), and
 * checkInitialized() guards the methods that need it.
 */
public abstract class ComponentBase extends BaseLogger {
    private boolean initialized;

    protected ComponentBase(AppComponent dependencies) {
        super(dependencies);
    }

    protected abstract void onInitialize();

    public final void initialize() {
        onInitialize();
        initialized = true;
    }

    protected final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    protected DeviceInfo getDeviceInfo() {
        return new DeviceInfo(getContext());
    }

    /** The device's screen as the context reports it. */
    public static final class DeviceInfo {
        private final DisplayMetrics metrics;

        DeviceInfo(Context context) {
            metrics = context.getResources().getDisplayMetrics();
        }

        public AdSize getAdSize() {
            return new AdSize(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /** A width and height in pixels. */
    public static final class AdSize {
        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
