/*
 * Serves as the RestrictionsSource that RestrictionsProvider builds below Lollipop, with fixed
 * answers: load does nothing, updates are allowed, demo and COSU are off, organisation values are
 * the shared defaults and the email is empty.
 */
package app.ui;

import com.evleno.sync.updater.SyncStrategy;

final class LegacyRestrictionsSource extends RestrictionsSource {
    protected LegacyRestrictionsSource() {

    }

    @Override
    public void load() {

    }

    @Override
    public boolean isAllowedToUpdate() {
        return true;
    }

    @Override
    public boolean isDemoMode() {
        return false;
    }

    @Override
    public String getOrganisation() {
        return defaultOrganisation;
    }

    @Override
    public String getOrganisationName() {
        return defaultOrganisationName;
    }

    @Override
    public String getUserEmail() {
        return "";
    }

    @Override
    public SyncStrategy getSyncStrategy() {
        // Null here makes SyncPrefs use -1 as the default for its stored id.
        return null;
    }

    @Override
    public boolean isCosu() {
        return false;
    }
}
