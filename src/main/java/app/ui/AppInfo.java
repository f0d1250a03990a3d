/*
 * Holds a Context, a Fabric IdManager and two strings; the constructor sets all four final fields
 * once, and they are visible only inside this package.
 */
package app.ui;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

public final class AppInfo {
    final Context context;
    final IdManager idManager;
    final String name;
    final String detail;

    public AppInfo(Context context, IdManager idManager, String name, String detail) {
        this.context = context;
        this.idManager = idManager;
        this.name = name;
        this.detail = detail;
    }
}
