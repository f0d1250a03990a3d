/*
 * Moves two older SharedPreferences files into stores supplied by
 * GetAnnouncementApiCall.SettingsStore and then empties the old files. Each method runs only when
 * its old file holds entries. It gathers writes on the target's shared editor, applies that
 * editor, then clears the source, so a second call finds nothing to move.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.announcements.api.GetAnnouncementApiCall;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Converts old preferences into the new settings format.
 */
public final class SettingsMigrator extends AppContextHolder<GetAnnouncementApiCall.SettingsStore> {
    public SettingsMigrator(Context context) {
        super(context);
    }

    public void migrateSalesforceFieldCache(GetAnnouncementApiCall.SettingsStore storage) {
        boolean needClean = context.getSharedPreferences("salesforce_field_cache", Context.MODE_PRIVATE).getAll().size() > 0;
        if (needClean) {
            SalesforceFieldPrefs salesforceFieldPrefs = storage.getSalesforceFieldSettings();
            SharedPreferences settings = context.getSharedPreferences("salesforce_field_cache", Context.MODE_PRIVATE);

            // An absent task type becomes an empty string in the new store, and an absent label
            // set is passed on as null.
            String task = settings.getString("showcaseTaskType", "");
            Set<String> names = settings.getStringSet("closedTaskStatusLabel", null);

            // Collect all writes in a single editor
            if (salesforceFieldPrefs.editor == null) {
                // Opening the editor here makes setStringSet below write into this one editor
                // instead of opening its own.
                salesforceFieldPrefs.editor = salesforceFieldPrefs.preferences.edit();
            }
            salesforceFieldPrefs.setShowcaseTaskType(task);
            salesforceFieldPrefs.setStringSet("closedTaskStatusLabel", names);

            // Copy the remaining string sets, keeping only their String values
            for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
                // Example: a set {A, B} under a key such as stages is copied as {A, B}; an int
                // under count is dropped because only HashSet values are copied.
                if (!"showcaseTaskType".equals(entry.getKey()) && !"closedTaskStatusLabel".equals(entry.getKey())) {
                    HashSet<String> names2 = new HashSet<String>();

                    Object oSet = entry.getValue();
                    // Only HashSet values move, and only their String elements; anything else in
                    // the old file is lost at the final clear.
                    if (oSet instanceof HashSet) {
                        HashSet<?> oSet2 = (HashSet<?>) oSet;

                        for (Object oString : oSet2) {
                            if (oString instanceof String) {
                                names2.add((String) oString);
                            }
                        }

                        salesforceFieldPrefs.setStringSet(entry.getKey(), names2);
                    }
                }
            }

            if (salesforceFieldPrefs.editor != null) {
                salesforceFieldPrefs.editor.apply();
            }

            // Cleared only after the new writes are queued, so the old data stays in place if an
            // exception stops the method earlier.
            settings.edit().clear().apply();
        }
    }

    public void migratePdfCrashLog(GetAnnouncementApiCall.SettingsStore settings) {
        boolean needClean = context.getSharedPreferences("pdf_crash_log", Context.MODE_PRIVATE).getAll().size() > 0;
        if (needClean) {
            LongPreferences prefs = settings.getPdfPageCrashLogSettings();
            SharedPreferences sharedPrefs = context.getSharedPreferences("pdf_crash_log", Context.MODE_PRIVATE);

            // Collect all writes in a single editor
            if (prefs.editor == null) {
                // The shared editor collects every value copied below, so one apply stores them
                // together.
                prefs.editor = prefs.preferences.edit();
            }

            for (Map.Entry<String, ?> entry : sharedPrefs.getAll().entrySet()) {
                try {
                    // Each value is turned into text and parsed as a long: 1500 or the string 1500
                    // both give 1500L, while true or a string set throws NumberFormatException,
                    // which is logged before that entry is skipped.
                    prefs.setLongValue(entry.getKey(), Long.valueOf(entry.getValue().toString()));
                } catch (NumberFormatException e) {
                    Logger.warning("SettingsV2Migrator", "Wrong type of value in the previous preferences", e);
                }
            }

            if (prefs.editor != null) {
                prefs.editor.apply();
            }
            // Cleared only after the new values are queued, as in the field cache migration.
            sharedPrefs.edit().clear().apply();
        }
    }
}
