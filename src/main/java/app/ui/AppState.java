/*
 * Process-wide holder of the application context and of lazily built shared values: an image
 * loader, the largest screen dimension, a user agent string and locale date and time formats.
 * initialize or reinitialize must run before getInstance returns anything but null. Both replace
 * the previous instance outright, so every cached value is built again on its next use.
 */
package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.evleno.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class AppState {
    public String buildNumber;
    public DateFormatThreadLocal utcDateFormat;
    public ImageCache bitmapCache;
    public BitmapRequestManager imageLoaderHolder;
    public final Context appContext;
    /**
     * Wall-clock milliseconds taken when this instance was built, so it restarts on each
     * initialize or reinitialize.
     */
    public final long startTime;
    public String androidId;
    public String buildRevision;
    public String versionName;
    public String version;
    private static final Object lock = new Object();
    private static AppState instance = null;
    private DateFormatThreadLocal dateFormat;
    private DateFormatThreadLocal timeFormat;
    private ImageLoader imageLoader;
    private String userAgent;
    private Point screenSize;

    private AppState(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // reference to an activity.
        this.appContext = context.getApplicationContext();
        this.startTime = System.currentTimeMillis();
    }

    public static void initialize(Context context) {
        synchronized (lock) {
            instance = null;
            instance = new AppState(context);
        }
    }

    public static void reinitialize(Context context) {
        synchronized (lock) {
            instance = null;
            instance = new AppState(context);
        }
    }

    /**
     * Returns null until initialize or reinitialize has run once.
     */
    public static AppState getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    public ImageLoader getImageLoader() {
        if (this.imageLoader == null) {
            // Built on the first call and reused on every later one.
            this.imageLoader = new ImageLoader(appContext, new ImageCache(8388608));
        }
        return imageLoader;
    }

    public int getMaxScreenDimension() {
        if (this.screenSize == null) {
            this.screenSize = new Point();
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            // The size is read once and cached; taking the larger side makes the result
            // independent of orientation, e.g. 1080x1920 gives 1920 in both portrait and
            // landscape.
            wm.getDefaultDisplay().getSize(screenSize);
        }

        return Math.max(this.screenSize.x, this.screenSize.y);
    }

    public String getUserAgent() {
        if (this.userAgent == null) {
            // Builds version/build/AndroidSDK/maker_brand_model/form, e.g.
            // "2.5.9/123/Android28/Maker_Brand_Mini_2/phone", and caches it for later calls.
            StringBuilder sb = new StringBuilder();
            if (this.version == null) {
                // Fallback used when version was never assigned; it is also stored in the field,
                // so later readers of version see it.
                this.version = "2.5.9";
            }
            sb.append(this.version);
            sb.append("/");
            if (this.buildNumber == null) {
                buildNumber = appContext.getString(R.string.build_number);
            }
            sb.append(this.buildNumber);
            sb.append("/Android");
            sb.append(Build.VERSION.SDK_INT);

            String deviceDetails = String.format("%s_%s_%s", Build.MANUFACTURER, Build.BRAND, Build.MODEL);
            sb.append("/");
            // Slashes and runs of whitespace become underscores so the device part adds no extra
            // separators, e.g. "Mini  2" becomes "Mini_2".
            sb.append(deviceDetails.replace("/", "_").replaceAll("\\s+", "_"));

            // Devices whose smallest width is 600 dp or more report "tablet"; 599 dp still reports
            // "phone".
            boolean isTablet = appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
            sb.append("/");
            sb.append(isTablet ? "tablet" : "phone");

            this.userAgent = sb.toString();
        }


        return this.userAgent;
    }

    public DateFormat getDateFormat() {
        if (this.dateFormat == null) {
            try {
                // The cast fails when the platform formatter is not a SimpleDateFormat; the catch
                // then uses a fixed day/month/year pattern.
                String dateFormatPattern = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(appContext)).toPattern();
                this.dateFormat = new DateFormatThreadLocal(dateFormatPattern);
            } catch (ClassCastException e) {
                this.dateFormat = new DateFormatThreadLocal("dd/MM/yyyy");
            }
        }

        // The pattern is resolved once; each call returns the formatter held by the
        // DateFormatThreadLocal.
        return this.dateFormat.get();
    }

    public DateFormat getTimeFormat() {
        if (this.timeFormat == null) {
            try {
                // Same approach as the date format, with a 24-hour fallback pattern when the cast
                // fails.
                String timeFormatPattern = ((SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(appContext)).toPattern();
                this.timeFormat = new DateFormatThreadLocal(timeFormatPattern);
            } catch (ClassCastException e) {
                this.timeFormat = new DateFormatThreadLocal("HH:mm");
            }
        }

        return this.timeFormat.get();
    }
}
