/*
 * Session whose update settings and update assets start as new empty objects; only this package
 * can construct it.
 */
package app.ui;

import com.evleno.updater.model.SPUpdateAssets;

public final class SessionSnapshot extends SessionInfo {
    private UpdateSnapshot settings;
    private SPUpdateAssets updateAssets;

    protected SessionSnapshot() {
        this.settings = new UpdateSnapshot();
        this.updateAssets = new SPUpdateAssets();
    }
}
