/*
 * Builds a session from disk. loadSession creates a SessionSnapshot and hands it to fillSession,
 * which first runs the legacy preference migration, then loads the stored user info and sets up
 * the path manager. When the user info is complete, it reads three JSON files from the account
 * folder into the organisation, the dialog tinter, and the icon info with its timestamp. readJson
 * turns any read or parse failure into null instead of throwing.
 */
package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evleno.dialogs.EvlenoDialogTinter;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.sync.model.BasicIconInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class SessionLoader {

    /**
     * Application context, so the loader holds no reference to an activity.
     */
    final Context appContext;

    public SessionLoader(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    public final SessionSnapshot loadSession() {
        final SessionSnapshot snapshot = new SessionSnapshot();

        fillSession(snapshot);

        return snapshot;
    }

    final void fillSession(final SessionInfo sessionInfo) {
        // The migration runs before the user info is loaded, on every fill.
        new AssetRatingRepository.LegacyPrefsMigrator(appContext).migrate();

        fillSession(sessionInfo, SPUserInfo.load(appContext));
    }

    /**
     * Builds the rest of the session around the given user info: paths, organisation, CRM fields
     * and icons, read from the user's account folder.
     */
    final void fillSession(final SessionInfo sessionInfo, final SPUserInfo loadedUserInfo) {
        final SPUserInfo userInfo = sessionInfo.userInfo = loadedUserInfo;

        PathManager pathManager = null;

        try {
            pathManager = new PathManager(appContext, userInfo, (byte) 0);
            sessionInfo.pathManager = pathManager;
        } catch (PathManager.UserInfoIsEmptyException e) {
            Logger.warning("EvlenoSessionLoader", "Cannot create pathManager because userinfo is empty");
            sessionInfo.pathManager = null;
        }

        // This branch uses pathManager.accountPath, so it relies on the PathManager constructor
        // having succeeded; for incomplete info, organisation, dialogTinter and iconInfo keep
        // whatever the SessionInfo already held.
        if (!sessionInfo.userInfo.isIncomplete()) {
            final JsonParser parser = new JsonParser();

            final Organisation organisation = new Organisation();
            final String organisationFileName = pathManager.accountPath + File.separatorChar + "JsonOrganisation.json";
            // A missing or unreadable file passes null to parseJson.
            organisation.parseJson(readJson(parser, organisationFileName));
            sessionInfo.organisation = organisation;

            final String crmFieldsFileName = pathManager.accountPath + File.separatorChar + "JsonCrmFields.json";
            EvlenoDialogTinter conditionDefinition = new EvlenoDialogTinter();
            conditionDefinition.loadDefinitions(readJson(parser, crmFieldsFileName));
            sessionInfo.dialogTinter = conditionDefinition;


            final String basicInfoFileName = pathManager.accountPath + File.separatorChar + "JsonBasicInfo.json";
            final JsonElement basicInfoJson = readJson(parser, basicInfoFileName);

            if (basicInfoJson != null) {
                try {
                    // If mapping the JSON or reading its timestamp throws, the error is logged and
                    // sent to Crashlytics and loading carries on, with the timestamp keeping its
                    // earlier value.
                    sessionInfo.iconInfo = new Gson().fromJson(basicInfoJson, BasicIconInfo.class);
                    sessionInfo.timestamp = sessionInfo.iconInfo.getTimestamp();
                } catch (Exception e) {
                    Logger.error("EvlenoSessionLoader", "Unable to parse basic icon info", e);

                    try {
                        // An IllegalStateException from the report is only logged, so a reporting
                        // problem does not break session loading.
                        Crashlytics.logException(e);
                    } catch (IllegalStateException stateError) {
                        Logger.warning("SPC", stateError.getMessage(), stateError);
                    }
                }
            }
        }
    }


    // Returns null when the file cannot be read or parsed.
    static JsonElement readJson(final JsonParser parser, final String fileName) {
        JsonElement jsonElement;

        BufferedReader br = null;

        try {
            // Every Exception is caught, so a missing file, an I/O error and malformed JSON all
            // give null.
            br = new BufferedReader(new FileReader(fileName));
            jsonElement = parser.parse(br);
        } catch (final Exception e) {
            jsonElement = null;
        } finally {
            // The reader is closed in finally whether parsing succeeded or not; a failure to close
            // is ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) { /* ignored */ }
            }
        }

        return jsonElement;
    }
}
