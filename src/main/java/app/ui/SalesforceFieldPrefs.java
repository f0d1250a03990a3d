/*
 * Keeps Salesforce field data in BasePreferences: the showcase task type and string sets stored
 * under arbitrary keys.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.Set;

public final class SalesforceFieldPrefs extends BasePreferences<SalesforceFieldPrefs> {
    public SalesforceFieldPrefs(SharedPreferences preferences) {
        super(preferences);
    }

    public void commitEdits() {
        clearAll();
    }

    /**
     * Uses the open shared editor if there is one, else a new one, and applies at once; on the
     * shared editor this also flushes writes queued earlier.
     */
    public void setStringSet(final String key, Set<String> filteredFields) {
        (editor != null ? editor : preferences.edit()).putStringSet(key, filteredFields).apply();
    }

    public String getShowcaseTaskType() {
        // Returns null when no task type is stored.
        return getString("showcaseTaskType", null);
    }

    public void setShowcaseTaskType(String crm_salesforce_task_type) {
        putString2("showcaseTaskType", crm_salesforce_task_type);
    }
}
