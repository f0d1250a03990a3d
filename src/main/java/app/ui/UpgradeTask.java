/*
 * Base for upgrade operations that keeps the context passed at construction.
 */
package app.ui;

import android.content.Context;

abstract class UpgradeTask implements UpgradeOperation {

    final Context context;

    protected UpgradeTask(Context app) {
        this.context = app;
    }
}
