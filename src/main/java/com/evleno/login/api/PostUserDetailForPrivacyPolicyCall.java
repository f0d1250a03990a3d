/*
 * Posts user details and, when parsing the response, checks whether the user has accepted the
 * current privacy policy. A missing or outdated acceptance becomes one of two dedicated errors.
 * The constructor decides from the forced-consent flag or a stored preference whether the request
 * carries consentGiven. Parsing skips the policy check when that flag is set or the call took 5000
 * ms or more, decorateError lets both privacy errors through unchanged, and deliverError updates
 * the stored consent after forced calls. Separately, WebAppLoader resolves and unzips packaged web
 * content, falling back to a second extractor.
 */
package com.evleno.login.api;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.content.asset.model.Asset;
import com.evleno.login.model.UserDetails;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;
import java.io.IOException;

import kotlin.NoWhenBranchMatchedException;

import app.ui.ApiResponse;
import app.ui.AppContextHolder;
import app.ui.BackupZipExtractor;
import app.ui.CallResult;
import app.ui.JsonFields;
import app.ui.LinkHandler;
import app.ui.Logger;
import app.ui.NavigationPrefs;
import app.ui.PostUserDetailsCall;
import app.ui.PrivacyAcceptedResult;
import app.ui.PrivacyConsentEvaluator;
import app.ui.PrivacyNotAcceptedResult;
import app.ui.PrivacyUpdatedResult;
import app.ui.ReflectiveLoader;
import app.ui.SessionSource;
import app.ui.FileUtils;
import app.ui.UserSettingsPrefs;
import app.ui.ZipExtractor;

public final class PostUserDetailForPrivacyPolicyCall extends PostUserDetailsCall {
    public static final class PrivacyNotAcceptedException extends VolleyError {
    }
    public static final class PrivacyUpdatedException extends VolleyError {
    }

    /**
     * True when the caller supplies consent itself. It adds consentGiven to the request, skips the
     * policy check on the response and triggers markConsentGiven after an error is delivered.
     */
    private final boolean forcePrivacyConsent;

    public PostUserDetailForPrivacyPolicyCall(Context context) {
        // The single-argument form forces consent. Its -1 timeout is passed unchanged to the base
        // call.
        this(context, true, -1);
    }

    public PostUserDetailForPrivacyPolicyCall(
            Context context,
            byte unused
    ) {
        // The byte argument is ignored and only selects this overload, which does not force
        // consent.
        this(context, false, -1);
    }

    public PostUserDetailForPrivacyPolicyCall(
            final Context context,
            final boolean forcePrivacyConsent,
            final int timeoutMillis
    ) {
        super(context, timeoutMillis);
        this.forcePrivacyConsent = forcePrivacyConsent;

        NavigationPrefs navigationPrefs = loadNavigationPrefs(AppContextHolder.getContext());
        // A forced call or a stored has_given_consent flag puts consentGiven into the request
        // parameters. In both cases markConsentRevoked is called first.
        if (forcePrivacyConsent || navigationPrefs.getBoolean(
                "has_given_consent",
                false
        )) {
            navigationPrefs.markConsentRevoked();
            params.put("consentGiven", true);
        }
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        return parseUserDetails(context, response);
    }

    @Override
    public final UserDetails parseUserDetails(
            Context context,
            ApiResponse<JsonElement> response
    ) {
        UserDetails userDetails = super.parseUserDetails(context, response);

        // Without a response or a JSON object body, the base result is returned as it is.
        if (response == null) {
            return userDetails;
        }
        JsonObject json = response.body.getAsJsonObject();
        if (json == null) {
            return userDetails;
        }

        // Example: a call that took 6000 ms, or any forced call, returns the parsed details
        // without reading the policy fields.
        if (elapsedTime >= 5000 || forcePrivacyConsent) {
            return userDetails;
        }

        NavigationPrefs prefs = loadNavigationPrefs(AppContextHolder.getContext());
        prefs.markConsentRevoked();

        String privacyPolicyUrl = JsonFields.getString(json, "privacyPolicyUrl");
        UserSettingsPrefs userSettingsPrefs = loadUserSettingsPrefs(context);
        userSettingsPrefs.setPrivacyPolicyUrl(privacyPolicyUrl);
        // Missing timestamps default to -1 before they are handed to the evaluator together with
        // the feature flags.
        long consentGivenAt = JsonFields.getLong(json, "consentGivenAt", -1L);
        long privacyPolicyUpdatedAt = JsonFields.getLong(json, "privacyPolicyUpdatedAt", -1L);
        CallResult result = new PrivacyConsentEvaluator(
                featureFlags,
                consentGivenAt,
                privacyPolicyUpdatedAt
        ).evaluate();
        // The evaluator's result decides the outcome. Accepted returns the details, while the
        // other two known results throw dedicated errors that decorateError keeps as they are.
        if (result instanceof PrivacyAcceptedResult) {
            return userDetails;
        } else if (result instanceof PrivacyNotAcceptedResult) {
            throw rethrow(new PrivacyNotAcceptedException());
        } else if (result instanceof PrivacyUpdatedResult) {
            throw rethrow(new PrivacyUpdatedException());
        } else {
            // Any other result type ends in an exception instead of being treated as accepted.
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public final VolleyError decorateError(Context context, VolleyError error) {
        if (error == null) {
            return super.decorateError(context, error);
        }
        // The privacy errors are returned unchanged so callers can recognise them by type.
        // Everything else is decorated by the base call.
        if (error instanceof PrivacyNotAcceptedException) {
            return error;
        }
        if (error instanceof PrivacyUpdatedException) {
            return error;
        }
        return super.decorateError(context, error);
    }

    @Override
    public final void deliverError(VolleyError error) {
        super.deliverError(error);
        // After a forced call fails, the stored consent is set again through markConsentGiven.
        if (forcePrivacyConsent) {
            NavigationPrefs prefs = loadNavigationPrefs(AppContextHolder.getContext());
            prefs.markConsentGiven();
        }
    }

    // The preferences holder class is resolved at runtime and created reflectively.
    private static Object createPreferences(Context context) {
        try {
            return ((Class<?>) ReflectiveLoader.resolve(11, '\0', 4))
                    .getDeclaredConstructor(Context.class)
                    .newInstance(context);
        } catch (Throwable e) {
            // A reflective call wraps any exception thrown by the constructor or method in another
            // exception. The cause is therefore rethrown when it is present.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    private static NavigationPrefs loadNavigationPrefs(Context context) {
        // A new preferences object is built on every call. The wanted holder is read from it
        // through a method looked up on the same runtime class.
        Object preferences = createPreferences(context);
        try {
            return (NavigationPrefs) ((Class<?>) ReflectiveLoader.resolve(11, '\0', 4))
                    .getMethod("\u02cf")
                    .invoke(preferences);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    private static UserSettingsPrefs loadUserSettingsPrefs(Context context) {
        Object preferences = createPreferences(context);
        try {
            return (UserSettingsPrefs) ((Class<?>) ReflectiveLoader.resolve(11, '\0', 4))
                    .getMethod("\u02ca")
                    .invoke(preferences);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class WebAppLoader {
        private String path;

        @SuppressWarnings("unused")
        private WebAppLoader() {

        }

        public WebAppLoader(String path) {
            this.path = path;
        }

        /**
         * Builds root/asset id/res/index.html, where root is the personal content path for
         * personal assets and the base path otherwise. Example: base path /data/c and id 42 give
         * /data/c/42/res/index.html.
         */
        public static String getIndexPath(SessionSource session, Asset asset) {
            StringBuilder sb = new StringBuilder();
            PathManager pathManager = session.getPathManager();
            String id = asset.getId();
            return sb.append(asset.isPersonal() ? pathManager.personalContentPath + File.separatorChar + id : pathManager.basePath + File.separatorChar + id).append(File.separatorChar).append("res").append(File.separatorChar).append("index.html")
                    .toString();
        }

        /**
         * Extracts the archive at path into a res directory beside it and returns the path of its
         * index.html, or null. If preparing the directory fails, nothing is extracted. The main
         * extractor is tried first and then the backup extractor, and a run counts as success only
         * if index.html exists afterwards.
         */
        public final String unzipWebApp() {
            File file = new File(this.path);
            // Example: /x/y/app.zip extracts into /x/y/res.
            File resDir = new File(file.getParent(), "res");
            String path = resDir.getPath();
            try {
                LinkHandler.DirectoryPreparer.prepare(resDir);
            } catch (IOException e) {
                // An IllegalStateException from the crash reporter is only logged as a warning, so
                // it does not replace the null result.
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException notInitialized) {
                    Logger.warning("SPC", notInitialized.getMessage(), notInitialized);
                }
                return null;
            }
            try {
                new ZipExtractor().extract(file.getPath(), path);
                if (new File(path + File.separatorChar + "index.html").exists()) {
                    return path + File.separatorChar + "index.html";
                }
            } catch (IOException e) {
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException notInitialized) {
                    Logger.warning("SPC", notInitialized.getMessage(), notInitialized);
                }
                Logger.warning("WebAppUnzipper", e.getMessage(), e);
            }
            // Reached after an exception or a missing index.html. The main extractor's partial
            // output is removed so the backup extractor's output does not mix with it.
            FileUtils.deleteRecursively(resDir, true);
            Logger.info("WebAppUnzipper", "Unzipper failed, trying the backup unzipper");
            try {
                new BackupZipExtractor().extract(file.getPath(), path);
                if (new File(path + File.separatorChar + "index.html").exists()) {
                    return path + File.separatorChar + "index.html";
                }
            } catch (IOException e) {
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException notInitialized) {
                    Logger.warning("SPC", notInitialized.getMessage(), notInitialized);
                }
                Logger.warning("WebAppUnzipper", e.getMessage(), e);
            }
            // Both extractors failed, so the output is deleted and null signals the failure.
            FileUtils.deleteRecursively(resDir, false);
            return null;
        }
    }
}
