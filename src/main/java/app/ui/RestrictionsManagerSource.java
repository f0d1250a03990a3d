/*
 * Answers RestrictionsSource queries from a Bundle of managed app restrictions read through
 * Android's RestrictionsManager. The Bundle starts empty, so until load runs every getter returns
 * its default. load replaces it with the current application restrictions, and
 * RestrictionsProvider calls load once when it builds the shared instance.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import com.evleno.sync.updater.SyncStrategy;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class RestrictionsManagerSource extends RestrictionsSource {
    private final RestrictionsManager restrictionsManager;
    /**
     * Replaced wholesale by each load; never merged.
     */
    private Bundle restrictions;

    protected RestrictionsManagerSource(Context context) {
        restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        restrictions = new Bundle();
    }

    @Override
    public void load() {
        restrictions = restrictionsManager.getApplicationRestrictions();
    }

    @Override
    public boolean isAllowedToUpdate() {
        // On Lollipop MR1 and later, a bundle holding only restrictions_pending blocks updates
        // while that flag is true. Example: a bundle holding just restrictions_pending=true gives
        // false; adding any second key, or running an older SDK, gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && restrictions.size() == 1 && restrictions.containsKey("restrictions_pending")) {
            return !restrictions.getBoolean("restrictions_pending");
        }
        return true;
    }

    @Override
    public boolean isDemoMode() {
        return restrictions.getBoolean("com.evleno.demoMode", false);
    }

    @Override
    public String getOrganisation() {
        return restrictions.getString("com.evleno.organisation", defaultOrganisation);
    }

    @Override
    public String getOrganisationName() {
        // Always the fixed default; no restriction key overrides the name.
        return defaultOrganisationName;
    }

    @Override
    public String getUserEmail() {
        return restrictions.getString("com.evleno.userEmail", "");
    }

    @Override
    public SyncStrategy getSyncStrategy() {
        // An absent downloadMethod passes an empty string to SyncStrategy.create, whose result
        // decides what SyncPrefs falls back to.
        return SyncStrategy.create(restrictions.getString("com.evleno.downloadMethod", ""));
    }

    @Override
    public boolean isCosu() {
        return restrictions.getBoolean("com.evleno.cosu", false);
    }
}
