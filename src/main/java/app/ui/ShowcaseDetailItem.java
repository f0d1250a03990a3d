package app.ui;

import android.content.res.Resources;

/**
 * A titled line of a showcase's details (subject, date sent, message), shown by
 * ShowcaseDetailAdapter.
 */
public final class ShowcaseDetailItem {
    private ShowcaseDetailItem() {
    }

    public static final class Item {
        public final String title;
        public final String message;

        public Item(Resources resources, int titleId, String message) {
            this.title = resources.getString(titleId);
            this.message = message;
        }
    }
}
