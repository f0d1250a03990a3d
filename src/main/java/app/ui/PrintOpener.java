package app.ui;

import android.content.Context;

/**
 * Base of the openers that print a PrintRequest.
 */
public abstract class PrintOpener implements AssetOpener {
    protected final Context context;
    protected final PrintRequest request;

    protected PrintOpener(Context context, PrintRequest request) {
        this.context = context;
        this.request = request;
    }

    /** The print job's name: the asset's display name, or its name when it has none. */
    protected final String getJobName() {
        String name = request.asset.getDisplayName();
        return name == null || name.isEmpty() ? request.asset.getName() : name;
    }
}
