/*
 * Describes managed configuration: load fills the source, after which the getters report update
 * permission, demo and COSU mode, organisation, user email and sync strategy.
 */
package app.ui;

import com.evleno.sync.updater.SyncStrategy;

public abstract class RestrictionsSource {
    protected final String defaultOrganisation = "exampleorg";
    protected final String defaultOrganisationName = "Example Org";

    public abstract void load();
    public abstract boolean isAllowedToUpdate();
    public abstract boolean isDemoMode();
    public abstract String getOrganisation();
    public abstract String getOrganisationName();
    public abstract String getUserEmail();
    public abstract SyncStrategy getSyncStrategy();
    public abstract boolean isCosu();
}
