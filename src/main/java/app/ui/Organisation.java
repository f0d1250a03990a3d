/*
 * Holds organisation settings read from a server JSON object: identity, branding, trial status,
 * upload size limits, analytics switches, tracked events and CRM settings. parseJson first resets
 * the tracking, limit and CRM fields to their defaults and then overwrites each one from the
 * object, so the same instance can be parsed again. parseTracking and putIfNotEmpty fill
 * trackedEvents from the nested "tracking" section. All fields except location are public and
 * written in place.
 */
package app.ui;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.R;
import com.evleno.tracker.deviceevents.DeviceEvent;

import java.util.HashSet;

public final class Organisation {

    /**
     * Holds keys built by DeviceEvent.getUniqueString from an event context and an action;
     * parseJson clears it each time it receives an object.
     */
    public final HashSet<String> trackedEvents = new HashSet<>();
    public int tintColor;
    public boolean tintColorEnabled;
    public int backgroundPosition;
    public int logoPosition;
    public long viewThreshold;
    /**
     * Zero until parsed, and zero again when "expires" is absent.
     */
    public long expires = 0;
    public boolean trial;
    public long fileSizeLimit;
    public long totalSizeLimit;
    public boolean segmentAnalyticsEnabled;
    public final CrmSettings crmService = new CrmSettings();
    public String id;
    public String alias;
    public String background;
    public String packageName;
    public String logo;
    public String name;
    /**
     * Set from the tracking "location" value, 0 when absent.
     */
    private int location;

    {
        // Defaults that apply before any parse; parseJson resets to the same values and falls back
        // on them when the keys are missing.
        totalSizeLimit = 200000000L;
        fileSizeLimit = 15000000L;
    }

    /**
     * Adds one key per primitive element, joining the template (the event context) with the
     * element's string. Objects, arrays and JSON null are skipped, and duplicate keys collapse in
     * the set.
     */
    private static void putIfNotEmpty(HashSet<String> set, String template, JsonArray jsonArray) {
        for (JsonElement event : jsonArray) {
            if (event instanceof JsonPrimitive) {
                String item = event.getAsString();
                set.add(DeviceEvent.getUniqueString(template, item));
            }
        }
    }

    public final void parseJson(JsonElement data) {
        // Null or non-object input returns at once and leaves every field, including older values,
        // unchanged.
        if (data == null || !data.isJsonObject()) {
            return;
        }

        // Reset
        trackedEvents.clear();
        // Only these fields are reset; identity, branding, trial and tint fields are simply
        // overwritten below.
        location = 0;
        viewThreshold = 0L;
        totalSizeLimit = 200000000L;
        fileSizeLimit = 15000000L;
        this.crmService.count = 0;
        this.crmService.enabled = true;

        // Start reading
        JsonObject organisation = (JsonObject) data;
        id = JsonFields.getString(organisation, "id");
        alias = JsonFields.getString(organisation, "alias");
        name = JsonFields.getString(organisation, "name");
        packageName = JsonFields.getString(organisation, "package");

        background = JsonFields.getString(organisation, "background");
        backgroundPosition = PositionUtils.parsePosition(JsonFields.getString(organisation, "background-position"));

        logo = JsonFields.getString(organisation, "logo");
        logoPosition = PositionUtils.parsePosition(JsonFields.getString(organisation, "logo-position"));

        JsonElement isTrial = organisation.get("is_trial");
        // A missing or non-primitive is_trial means false. segmentAnalyticsEnabled defaults to
        // true and tintColorEnabled to false.
        trial = isTrial instanceof JsonPrimitive ? isTrial.getAsBoolean() : false;
        expires = JsonFields.getLong(organisation, "expires", 0);

        JsonElement segmentEnabled = organisation.get("segmentAnalyticsMobileAndWebEnabled");
        segmentAnalyticsEnabled = segmentEnabled instanceof JsonPrimitive ? segmentEnabled.getAsBoolean() : true;

        JsonElement tintEnabled = organisation.get("tintColorEnabled");
        tintColorEnabled = tintEnabled instanceof JsonPrimitive ? tintEnabled.getAsBoolean() : false;
        JsonElement tint = organisation.get("tintColor");
        // A missing or non-primitive tintColor is passed on as an empty string. When ColorParser
        // throws IllegalArgumentException, the error is logged and the app's teal colour is used
        // instead.
        final String color = tint instanceof JsonPrimitive ? tint.getAsString() : "";
        try {
            tintColor = ColorParser.parse(color);
        }
        catch (IllegalArgumentException ignore) {
            Logger.error("SPOrganisation", "Unable to parse color " + color + " - Using default evleno color instead.", ignore);
            tintColor = DrawableLoader.getColor(AppContextHolder.getContext(), R.color.evleno_teal_main);
        }

        // Missing keys fall back to the same defaults set in the reset above.
        fileSizeLimit = JsonFields.getLong(organisation, "personalContentFileSizeLimit", 15000000L);
        totalSizeLimit = JsonFields.getLong(organisation, "personalContentTotalSizeLimit", 200000000L);

        // Without "tracking", viewThreshold and location stay 0 and trackedEvents stays empty from
        // the reset.
        if (organisation.has("tracking")) {
            parseTracking(organisation);
        }

        final JsonObject salesforce = organisation;
        // Without a crmService object, count stays 0 and enabled stays true from the reset.
        if (salesforce.has("crmService") && salesforce.get("crmService").isJsonObject()) {
            JsonObject crmData = salesforce.getAsJsonObject("crmService");

            // Map the CRM type to its number; unknown types count as external.
            int crmType;
            // Both checks read the same "type" key, so a missing or empty type gives 0 along
            // either path.
            if (TextUtils.isEmpty(JsonFields.getString(crmData, "type"))) {
                crmType = 0;
            } else {
                String type = JsonFields.getString(crmData, "type");
                if (TextUtils.isEmpty(type)) {
                    crmType = 0;
                } else {
                    // Example: "salesforce:sandbox" gives 3, and an unlisted value such as
                    // "custom" falls to the default and gives 4, like "external".
                    switch (type) {
                        case "evleno":
                            crmType = 1;
                            break;
                        case "salesforce":
                            crmType = 2;
                            break;
                        case "salesforce:sandbox":
                            crmType = 3;
                            break;
                        case "external":
                        default:
                            crmType = 4;
                            break;
                    }
                }
            }
            // The CRM type number is stored in crmService.count.
            this.crmService.count = crmType;

            JsonElement ownerOnly = crmData.get("salesforceContactsOwnerOnly");
            // Takes salesforceContactsOwnerOnly, and false when it is missing, replacing the true
            // from the reset whenever crmService exists.
            this.crmService.enabled = ownerOnly instanceof JsonPrimitive ? ownerOnly.getAsBoolean() : false;
        }
    }

    private void parseTracking(JsonObject data) {
        JsonObject trackingData = data.getAsJsonObject("tracking");

        // Both values default to 0 when absent; without an "events" key the method stops after
        // reading them.
        viewThreshold = JsonFields.getLong(trackingData, "view-threshold", 0);
        location = JsonFields.getInt(trackingData, "location", 0);

        if (!trackingData.has("events")) {
            return;
        }

        JsonArray eventsData = trackingData.getAsJsonArray("events");
        for (JsonElement eventObject : eventsData) {
            // Entries that are not objects, or that lack "actions", add nothing.
            if (!(eventObject instanceof JsonObject)) {
                continue;
            }

            JsonObject events = (JsonObject) eventObject;
            if (!events.has("actions")) {
                continue;
            }

            // Each entry contributes one key per action, each combined with that entry's context.
            String context = JsonFields.getString(events, "context");
            JsonArray actions = events.getAsJsonArray("actions");

            putIfNotEmpty(trackedEvents, context, actions);
        }
    }
}
