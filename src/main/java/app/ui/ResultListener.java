/*
 * Single-method callback for delivering a result, with two nested holders. ShowcaseReporter ties
 * one shared indicator settings object to a drawer, an attribute reader and a measurer. It builds
 * report names, reads styled XML attributes into the settings and measures the indicator.
 * NotificationTypes holds four event type strings.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public interface ResultListener<T> {
    void onResult(T result);

    /**
     * The drawer and the attribute reader are given the same IndicatorSettings instance, so they share one
     * config.
     */
    final class ShowcaseReporter {
        public IndicatorSettings config;
        public IndicatorDrawer helper;
        private IndicatorMeasurer analytics;
        private PageIndicatorAttrReader styleHelper;

        public ShowcaseReporter() {
            config = new IndicatorSettings();
            // The measurer gets no settings here; measure passes the shared config on each call
            // instead.
            helper = new IndicatorDrawer(config);
            analytics = new IndicatorMeasurer();
            styleHelper = new PageIndicatorAttrReader(config);
        }

        /**
         * Example: ("intro", "x") gives "showcase_report_intro_x", and a null prefix gives
         * "showcase_report_intro".
         */
        public static String buildReportName(String reportName, String prefix) {
            StringBuilder builder = new StringBuilder();
            builder.append("showcase_report_").append(reportName);
            if (prefix != null) {
                builder.append("_").append(prefix);
            }
            return builder.toString();
        }

        public final void readStyledAttributes(Context context, AttributeSet attrs) {
            PageIndicatorAttrReader styleHelper1 = styleHelper;
            // All four reads write into the shared config through the reader, and the TypedArray
            // is recycled only after them, so it must not be kept beyond this method.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    com.evleno.R.styleable.PageIndicatorView, 0, 0);
            styleHelper1.readCount(typedArray);
            styleHelper1.readColors(typedArray);
            styleHelper1.readAnimation(typedArray);
            styleHelper1.readSize(typedArray);
            typedArray.recycle();
        }

        /** The indicator's {width, height} for the view's measure specs. */
        public final int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            return analytics.measure(config, widthMeasureSpec, heightMeasureSpec);
        }
    }

    final class NotificationTypes {
        public static final String[] EVENT_TYPES = new String[] {"announcement-sent", "channel-assigned", "channel-unassigned",
                "channel-deleted"};
    }
}
