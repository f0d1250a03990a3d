/*
 * Reads and writes per-asset ratings in the asset rows behind AssetProvider, and separately moves
 * legacy SharedPreferences files into newer preference objects. updatePosition sets a row's synced
 * flag to 1, and getAllItems returns only rows whose flag is 0, so rows written through this class
 * drop out of that list. The nested migrator reads a settings version and acts only at version 0.
 * It moves navigation state, user info and login info, clears each old file after reading it, and
 * then stores version 1. The preference holders it fills come from a class and from methods
 * resolved reflectively through ReflectiveLoader.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class AssetRatingRepository implements AssetStore {

	/**
	 * Log tag for the debug logging in the three content-provider methods.
	 */
	private static String TAG = "LocalAssetRepo";
	/**
	 * Source of the ContentResolver for every query and update.
	 */
	private final Context context;

	public AssetRatingRepository(Context context) {
        Preconditions.checkNotNull(context, "context");
		this.context = context;
	}

	@Override
	public final RatingsResponse getStore() {
		return new RatingsResponse();
	}

	/**
	 * Returns a fresh, empty RatingsResponse on each call without touching the provider.
	 */
	@Override
	public final RatingEntry getItem(String assetId) {
        Preconditions.checkNotNull(assetId, "assetId");
		RatingEntry entry = new RatingEntry();
		Cursor cursor = null;
		try {
			cursor = this.context
					.getContentResolver()
					.query(AssetProvider.buildAssetUri(assetId),
							new String[] { "asset_rating",
									"asset_rating_synced",
									"asset_rating_updated_timestamp" }, null, null, null);
			// Only the first row is read, so duplicate rows for one id are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				entry.rating = CursorUtils.getInt(cursor, "asset_rating");
				entry.lastUpdated = CursorUtils.getLong(cursor, "asset_rating_updated_timestamp");
				entry.assetId = assetId;
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage(), e);
		} finally {
			// Runs on every path, including after a caught exception, so the cursor is released
			// even on failure.
			CursorUtils.closeQuietly(cursor);
		}
		return entry;
	}

	/**
	 * Unlike the reads, a failure here is not swallowed. It is logged, then rethrown as
	 * IllegalStateException carrying only the original message.
	 */
	@Override
	public final void updatePosition(String assetId, int rating, long updateTimestamp) {
        Preconditions.checkNotNull(assetId, "assetId");
		try {
			ContentValues values = new ContentValues();
			values.put("asset_rating", rating);
			// Setting the flag to 1 removes this row from the results of getAllItems, which
			// selects synced == 0.
			values.put("asset_rating_synced", 1);
			values.put("asset_rating_updated_timestamp", updateTimestamp);

			// The count of updated rows is not checked, so an id with no row changes nothing and
			// raises no error.
			this.context.getContentResolver().update(AssetProvider.buildAssetUri(assetId), values, null, null);
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage(), e);
			throw new IllegalStateException(e.getMessage());
		}

	}

	/**
	 * Returns one entry per row whose synced flag is 0, with only assetId and rating filled and
	 * lastUpdated left at its default. A null cursor gives an empty list. An exception during
	 * iteration is logged and the rows collected so far are returned.
	 */
	@Override
	public final List<RatingEntry> getAllItems() {
		List<RatingEntry> assetRatings = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					AssetProvider.allItemsUri,
					new String[] { "asset_id", "asset_rating" },
					"asset_rating_synced == 0",
					null,
					null);
			if(cursor!=null) {
				while (cursor.moveToNext()) {
					RatingEntry item = new RatingEntry();
					item.assetId = CursorUtils.getString(cursor, "asset_id");
					item.rating = CursorUtils.getInt(cursor, "asset_rating");
					assetRatings.add(item);
				}
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage(), e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return assetRatings;
	}


    /** The legacy SharedPreferences files are read through this context. */
    static final class LegacyPrefsReader {
        final Context context;

        LegacyPrefsReader(Context context) {
            this.context = context;
        }
    }

    /**
     * Copies values from legacy SharedPreferences files into newer preference objects, at most
     * once per settings version. Call migrate after constructing with a context.
     */
    public static final class LegacyPrefsMigrator {

        private Context context;

        /**
         * Leaves context null; only the public constructor supplies one.
         */
        private LegacyPrefsMigrator() {
            //hidden
        }

        public LegacyPrefsMigrator(Context context) {
            this.context = context;
        }

        /**
         * Flow: obtain the login preferences and read the version. Version 1 returns at once.
         * Version 0 migrates three legacy groups in order (navigation, user info, login info) and
         * bumps the version to 1. Any other value skips migration and writes the same value back.
         * Every throwable, checked or not, leaves through sneakyThrow unchanged.
         */
        public void migrate() {
            try {
                // the settings store is created and queried reflectively
                Context context = this.context;
                Object settingsStore;
                try {
                    Object[] args = { context };
                    // Instantiates the reflectively resolved class with the context. The catch,
                    // repeated after every reflective call below, replaces any throwable that has
                    // a cause with that cause. This unwraps InvocationTargetException, so callers
                    // see the constructor's or method's own exception.
                    settingsStore = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                LoginPreferences loginPrefs;
                try {
                    // The version is read from, and finally written back to, this same
                    // LoginPreferences object.
                    loginPrefs = (LoginPreferences) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02cb", null).invoke(settingsStore, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int appSettingsVersion;
                if ((appSettingsVersion = loginPrefs.getAppSettingsVersion()) == 1) {
                    return;
                }
                if (appSettingsVersion == 0) {
                    LegacyPrefsReader legacyPrefs = new LegacyPrefsReader(this.context);
                    Context appSettingsContext = this.context;
                    Object appSettings;
                    try {
                        Object[] args = { appSettingsContext };
                        // A second instance of the same resolved class, used as the source of the
                        // navigation and user settings preference objects.
                        appSettings = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // SPState -> NavigationPrefs
                    String appSettingsOldPrefs = "";
                    // The first legacy file with at least one entry wins, with SPState checked
                    // before loginstate_settings. If both are empty the name stays empty and
                    // navigation migration is skipped. Mode 0 is Context.MODE_PRIVATE.
                    if (legacyPrefs.context.getSharedPreferences("SPState", 0).getAll().size() > 0)
                        appSettingsOldPrefs = "SPState";
                    else if (legacyPrefs.context.getSharedPreferences("loginstate_settings", 0).getAll().size() > 0)
                        appSettingsOldPrefs = "loginstate_settings";

                    if (!TextHelper.isEmpty(appSettingsOldPrefs)) {
                        // retrieve old prefs
                        SharedPreferences appSettingsOldSp = legacyPrefs.context.getSharedPreferences(appSettingsOldPrefs, 0);

                        // Missing keys take these defaults: empty strings, 0 for the expiry check,
                        // view type 1 and passcode-only kiosk true.
                        String currentNavigation = appSettingsOldSp.getString("current_nav_uri", "");
                        String kioskChannelId = appSettingsOldSp.getString("kioskChannelId", "");
                        long lastExpireDateCheck = appSettingsOldSp.getLong("last_expire_date_check", 0L);
                        int viewType = appSettingsOldSp.getInt("viewType", 1);
                        boolean passcodeOnlyKiosk = appSettingsOldSp.getBoolean("passcode_only_kiosk", true);
                        String passcode = appSettingsOldSp.getString("passcode", "");

                        // Every value was copied into locals above because this clear empties the
                        // file. apply writes to disk asynchronously.
                        appSettingsOldSp.edit().clear().apply();

                        // setup new
                        NavigationPrefs navPrefs;
                        try {
                            navPrefs = (NavigationPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02cf", null).invoke(appSettings, null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        navPrefs.setCurrentNavUri(currentNavigation);
                        navPrefs.setKioskChannelId(kioskChannelId);
                        navPrefs.setLastExpireDateCheck(lastExpireDateCheck);
                        navPrefs.setViewType(viewType);
                        navPrefs.setPasscodeOnlyKiosk(passcodeOnlyKiosk);
                        navPrefs.setPasscode(passcode);
                    }

                    // SPUserInfo -> UserSettingsPrefs
                    UserSettingsPrefs userSettingsPrefs;
                    // Fetched even when no legacy navigation file existed, because user info is
                    // migrated regardless.
                    try {
                        userSettingsPrefs = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null).invoke(appSettings, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // Read without an emptiness check. If the file has no entries, every setter
                    // below receives its default: -1 for the ids, empty strings, false for demo
                    // and personal content, and true for the other feature flags.
                    SharedPreferences spUserInfo = legacyPrefs.context.getSharedPreferences("SPUserInfo", 0);

                    // retrieve old prefs
                    String apiKey = spUserInfo.getString("apikey", "");
                    String apikeyV3 = spUserInfo.getString("apikeyv3", "");
                    String env = spUserInfo.getString("env", "");
                    int userId = spUserInfo.getInt("userid", -1);
                    String organisationAlias = spUserInfo.getString("organisationalias", "");
                    int organisationId = spUserInfo.getInt("organisationid", -1);
                    String email = spUserInfo.getString("email", "");
                    String username = spUserInfo.getString("username", "");
                    String contactName = spUserInfo.getString("contact_name", "");
                    String culture = spUserInfo.getString("culture", "");
                    boolean demo = spUserInfo.getBoolean("demo", false);
                    String publicUserId = spUserInfo.getString("publicUserId", "");
                    boolean personalContentEnabled = spUserInfo.getBoolean("personalContentEnabled", false);
                    boolean salesEngagementEnabled = spUserInfo.getBoolean("salesEngagementEnabled", true);
                    boolean salesforceConnectEnabled = spUserInfo.getBoolean("salesforceConnectEnabled", true);
                    boolean kioskModeEnabled = spUserInfo.getBoolean("kioskModeEnabled", true);
                    boolean fileCommentsEnabled = spUserInfo.getBoolean("fileCommentsEnabled", true);
                    boolean notificationsEnabled = spUserInfo.getBoolean("notificationsEnabled", true);
                    boolean collectionsEnabled = spUserInfo.getBoolean("collectionsEnabled", true);
                    boolean contactBrowserEnabled = spUserInfo.getBoolean("contactBrowserEnabled", true);
                    boolean contactFormEnabled = spUserInfo.getBoolean("contactFormEnabled", true);
                    boolean contactSyncingEnabled = spUserInfo.getBoolean("contactSyncingEnabled", true);
                    boolean contactExportEnabled = spUserInfo.getBoolean("contactExportEnabled", true);
                    boolean tagSearchEnabled = spUserInfo.getBoolean("tagSearchEnabled", true);
                    String salesforceAccessToken = spUserInfo.getString("crm_salesforce_access_token", "");
                    String salesforceRefreshUrl = spUserInfo.getString("crm_salesforce_refresh_url", "");
                    String salesforceIdentityUrl = spUserInfo.getString("crm_salesforce_identity_url", "");
                    String salesforceServiceUrl = spUserInfo.getString("crm_salesforce_service_url", "");
                    String salesforceInstanceId = spUserInfo.getString("crm_salesforce_instance_id", "");
                    String salesforceInstanceName = spUserInfo.getString("crm_salesforce_instance_name", "");

                    // delete old
                    spUserInfo.edit().clear().apply();

                    // save!
                    userSettingsPrefs.setApiKey(apiKey);
                    userSettingsPrefs.setApiKeyV3(apikeyV3);
                    userSettingsPrefs.setEnvironment(env);
                    userSettingsPrefs.setUserId(userId);
                    userSettingsPrefs.setOrganisationAlias(organisationAlias);
                    userSettingsPrefs.setOrganisationId(organisationId);
                    userSettingsPrefs.setEmail(email);
                    userSettingsPrefs.setUsername(username);
                    userSettingsPrefs.setContactName(contactName);
                    userSettingsPrefs.setCulture(culture);
                    userSettingsPrefs.setDemo(demo);
                    userSettingsPrefs.setPublicUserId(publicUserId);
                    userSettingsPrefs.setPersonalContentEnabled(personalContentEnabled);
                    userSettingsPrefs.setSalesEngagementEnabled(salesEngagementEnabled);
                    userSettingsPrefs.setSalesforceConnectEnabled(salesforceConnectEnabled);
                    userSettingsPrefs.setKioskModeEnabled(kioskModeEnabled);
                    userSettingsPrefs.setFileCommentsEnabled(fileCommentsEnabled);
                    userSettingsPrefs.setNotificationsEnabled(notificationsEnabled);
                    userSettingsPrefs.setCollectionsEnabled(collectionsEnabled);
                    userSettingsPrefs.setContactBrowserEnabled(contactBrowserEnabled);
                    userSettingsPrefs.setContactFormEnabled(contactFormEnabled);
                    userSettingsPrefs.setContactSyncingEnabled(contactSyncingEnabled);
                    userSettingsPrefs.setContactExportEnabled(contactExportEnabled);
                    userSettingsPrefs.setTagSearchEnabled(tagSearchEnabled);
                    userSettingsPrefs.setSalesforceAccessToken(salesforceAccessToken);
                    userSettingsPrefs.setSalesforceRefreshUrl(salesforceRefreshUrl);
                    userSettingsPrefs.setSalesforceIdentityUrl(salesforceIdentityUrl);
                    userSettingsPrefs.setSalesforceServiceUrl(salesforceServiceUrl);
                    userSettingsPrefs.setSalesforceInstanceId(salesforceInstanceId);
                    userSettingsPrefs.setSalesforceInstanceName(salesforceInstanceName);

                    // Invokes again, on appSettings, the no-argument method used to obtain
                    // loginPrefs at the start, and discards its result.
                    try {
                        ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02cb", null).invoke(appSettings, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // login_info -> LoginPreferences
                    String loginInfoOldPrefs = null;
                    // login_info is checked before login_info_settings. If neither has entries the
                    // name stays null and login migration is skipped.
                    if (legacyPrefs.context.getSharedPreferences("login_info", 0).getAll().size() > 0)
                        loginInfoOldPrefs = "login_info";
                    else if (legacyPrefs.context.getSharedPreferences("login_info_settings", 0).getAll().size() > 0)
                        loginInfoOldPrefs = "login_info_settings";

                    if (!TextHelper.isEmpty(loginInfoOldPrefs)) {

                        // retrieve old prefs
                        SharedPreferences loginInfoOldSp = legacyPrefs.context.getSharedPreferences(loginInfoOldPrefs, 0);

                        // save!
                        if (!TextHelper.isEmpty(loginInfoOldSp.getString("env", ""))) {
                            Context loginContext = legacyPrefs.context;
                            Object loginStore;
                            try {
                                Object[] args = { loginContext };
                                // A third instance of the resolved class, built from the same
                                // context as the other two.
                                loginStore = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            LoginPreferences newLoginPrefs;
                            try {
                                // These login preferences come from the new instance rather than
                                // from loginPrefs, which still holds the version.
                                newLoginPrefs = (LoginPreferences) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02cb", null).invoke(loginStore, null);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // Missing keys default to false, empty strings and -1 for the last
                            // organisation and user ids.
                            newLoginPrefs.setDemo(loginInfoOldSp.getBoolean("demo", false));
                            newLoginPrefs.setEnvironmentName(loginInfoOldSp.getString("env", ""));
                            newLoginPrefs.setHasLoggedInRealAccount(loginInfoOldSp.getBoolean("has_logged_in_into_real_account", false));
                            newLoginPrefs.setLastLoginOptionRaw(loginInfoOldSp.getString("last_login_option", ""));
                            newLoginPrefs.setLastOrganisationId(loginInfoOldSp.getInt("last_organisation_id", -1));
                            newLoginPrefs.setLastUserId(loginInfoOldSp.getInt("last_user_id", -1));
                            newLoginPrefs.setOrganisation(loginInfoOldSp.getString("org", ""));
                            newLoginPrefs.setLoginOptionsRaw(loginInfoOldSp.getString("login_options", ""));
                        }

                        loginInfoOldSp.edit().clear().apply();
                    }

                    // Version 0 becomes 1, so the next migrate call returns at the early check.
                    ++appSettingsVersion;
                }
                // Reached for version 0 (now 1) and for any version other than 1. Version 1
                // returned earlier without writing.
                loginPrefs.setAppSettingsVersion(appSettingsVersion);
            } catch (Throwable thrown) {
                // Rethrows the original throwable itself, not a wrapper. The throw keyword only
                // satisfies the compiler's flow analysis.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so any throwable passes through unchecked. The
            // method never returns normally.
            throw (T) thrown;
        }
    }
}
