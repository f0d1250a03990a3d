/*
 * Keeps per-key timestamps in a preferences store and uses them to guard rendering. A caller
 * writes a key before a risky render and removes it once the render returns. If the key is still
 * present less than a day later, the earlier attempt never finished. The class also draws a grey
 * placeholder bitmap with a centred message for such pages.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evleno.announcements.api.GetAnnouncementApiCall;

public final class AnnouncementHelper {
    /**
     * Shared by every call to createErrorBitmap, which is why that method is synchronized.
     */
    private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Rect textBounds = new Rect();

    static {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * Joins id and page with an underscore, e.g. "a1" and 3 give "a1_3".
     */
    public static String makeCacheKey(String announcementId, int page) {
        return announcementId + '_' + page;
    }

    /**
     * Drops every stored timestamp, so afterwards no key counts as recently shown.
     */
    public static void refreshAnnouncements(Context context) {
        LongPreferences options = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getPdfPageCrashLogSettings();
        options.clearAll();
    }

    public static void markAnnouncementShown(Context context, String key) {
        LongPreferences options = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getPdfPageCrashLogSettings();
        if (key != null) {
            options.setLongValue(key, System.currentTimeMillis());
        }
    }

    public static void clearAnnouncementShown(Context context, String key) {
        LongPreferences options = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getPdfPageCrashLogSettings();
        if (key != null) {
            options.removeKey(key);
        }
    }

    static boolean wasRecentlyShown(Context context, String key) {
        LongPreferences options = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getInstance()).getPdfPageCrashLogSettings();
        long current = System.currentTimeMillis();
        long storedCrashTime = options.getLongValue(key);
        // A stored value of -1 is taken to mean there is no record for this key.
        if (storedCrashTime == -1L) {
            return false;
        }
        // Entries older than one day (86,400,000 ms) are expired: they are removed and reported as
        // not shown.
        if (current - storedCrashTime > 86400L * 1000L) {
            clearAnnouncementShown(context, key);
            return false;
        }
        return true;
    }

    static synchronized Bitmap createErrorBitmap(int width, int height, Bitmap bitmap) {
        // The passed bitmap is redrawn in place only if it is mutable and exactly width by height;
        // otherwise a fresh ARGB bitmap is made.
        if (bitmap == null || !bitmap.isMutable() || width != bitmap.getWidth() || height != bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        String message = "This page cannot be displayed.";
        textPaint.setTextSize(30f);
        textPaint.getTextBounds(message, 0, message.length(), textBounds);
        // Overflowing text is shrunk in proportion, less 2, e.g. 400 px wide at size 30 on a 200
        // px canvas gives 200 / 400 * 30 - 2 = 13.
        if (textBounds.width() > canvas.getWidth()) {
            float dynamicSize = (float) canvas.getWidth() / textBounds.width() * 30f - 2f;
            textPaint.setTextSize(dynamicSize);
        }
        canvas.drawText(message, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        return bitmap;
    }
}
