/*
 * Reports screens and events through the Segment client, with Google Analytics and Mixpanel
 * integrations. init builds the client once under lock and shares NetworkHelper.instance. Each
 * screen or track call checks canTrack, lazily identifies the logged-in user through
 * identifyIfNeeded, adds an isMobileNetwork property, then forwards to Analytics. organizationSet
 * is shared state: identify sets it when the organisation has an id, so the user is identified
 * only once, and reset and init clear it.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.segment.analytics.ValueMap;
import com.segment.analytics.android.integrations.google.analytics.GoogleAnalyticsIntegration;
import com.segment.analytics.android.integrations.mixpanel.MixpanelIntegration;
import com.evleno.R;
import com.evleno.model.SPUserInfo;

import java.util.TimeZone;

public final class SpAnalytics {

	/**
	 * Guards initialized so that concurrent init calls build the client only once.
	 */
	private static Object lock = new Object();
	private static boolean initialized;
	private static boolean organizationSet;
	private static NetworkHelper networkHelper;

	public static void init(Context context) {
		synchronized (lock) {
			if (initialized) {
				return;
			}
			Context appContext = context.getApplicationContext();

			// prod selects the write key and turns logging off in release or on in debug.
			boolean prod = TextHelper.contentEquals("release", "release");
			Analytics.Builder builder = new Analytics.Builder(appContext, prod ? "SEGMENT_WRITE_KEY_RELEASE" : "SEGMENT_WRITE_KEY_DEBUG");
			builder.logLevel(prod ? Analytics.LogLevel.NONE : Analytics.LogLevel.VERBOSE);
			builder.use(GoogleAnalyticsIntegration.FACTORY);
			builder.use(MixpanelIntegration.FACTORY);

			Analytics.setSingletonInstance(builder.build());
			if (NetworkHelper.instance == null) {
				NetworkHelper.instance = new NetworkHelper(appContext);
			}
			networkHelper = NetworkHelper.instance;
			initialized = true;
		}

		// Runs only on the call that did the initialising, because later calls return inside the
		// lock.
		if (isInitialized()) {
			organizationSet = false;
            Analytics.with(AppContextHolder.getContext()).reset();
		}
	}

	private static boolean isInitialized() {
		synchronized (lock){
            return initialized;
        }
	}

	/**
	 * Tracking needs init and is blocked only by an organisation with segmentAnalyticsEnabled
	 * false; a null organisation is allowed.
	 */
	private static boolean canTrack() {
		if (!isInitialized()) return false;

		Organisation organisation = SessionManager.getInstance().getOrganisation();
		if (organisation != null && !organisation.segmentAnalyticsEnabled) {
			Logger.debug("SPAnalytics", "Can't log due to organisation");
			return false;
		}
		return true;
	}

	public static void flush() {
		if (!isInitialized()) return;
        Analytics.with(AppContextHolder.getContext()).flush();
	}

	public static void reset() {
		if (!isInitialized()) return;
		organizationSet = false;
        Analytics.with(AppContextHolder.getContext()).reset();
	}

	/**
	 * Uses networkHelper from init, so callers must have passed canTrack. It puts false when the
	 * permission or mobile network info is missing.
	 */
	private static void addNetworkTraits(ValueMap valueMap) {
		NetworkHelper helper = networkHelper;
		boolean mobile = false;
		if (PackageManager.PERMISSION_GRANTED == helper.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) helper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetwork != null) {
				mobile = mobileNetwork.isConnected();
			}
		}
		valueMap.put("isMobileNetwork", Boolean.valueOf(mobile));
	}

	private static void identifyIfNeeded() {
		// Set only by identify with an organisation that has an id, so without one every event
		// tries to identify again.
		if (organizationSet) {
			return;
		}

		if (SessionManager.getInstance().isLoggedIn()) {
			identify(SessionManager.getInstance().getUserInfo(), SessionManager.getInstance().getOrganisation());
		}
	}

	/**
	 * user must be non-null because user.demo is read directly. The plan is "demo" before "trial"
	 * before "paid", so demo false and trial true gives "trial".
	 */
	public static void identify(SPUserInfo user,  Organisation organisation) {
		if (!canTrack()) return;

		String organisationName = "";
		String accountType = "none";
		String appVersion = "2.5.9";
		String userProperties = "";
		boolean active = user.demo;
		boolean trial = false;
		if (organisation != null && !TextUtils.isEmpty(organisation.id)) {
			trial = organisation.trial;
			organisationName = organisation.name;
			accountType = organisation.packageName;
			// Sent as the identify user id. For example, organisationId 3 and userId 120 give
			// "3_120"; it stays empty without an organisation id.
			userProperties = user.organisationId + "_" + user.userId;
			organizationSet = true;
		}
		else {
			organizationSet = false;
		}

		Traits traits = new Traits();
		traits.put("organization", organisationName);
		traits.put("platform", "Android");
		traits.put("accountType", accountType);
		traits.put("plan", active ? "demo" : trial ? "trial" :"paid");
		traits.put("appVersion", appVersion);
		AppState appState = AppState.getInstance();
		// Fills versionName once with the app name string and caches it on AppState.
		if (appState.versionName == null) {
			appState.versionName = appState.appContext.getString(R.string.app_name);
		}
		traits.put("appName", appState.versionName);
        traits.put("timeZone", TimeZone.getDefault().getDisplayName());  // the device's own time zone name

        new Properties();
        Analytics.with(AppContextHolder.getContext()).identify(userProperties, traits, null);
	}

	public static void screen(int screen) {
		screenWithProperties(screen, null);
	}

	public static void screen(Properties properties) {
		// Reports with screen number 3, which screenName maps to "profile".
		screenWithProperties(3, properties);
	}

	private static void screenWithProperties(int screen, Properties properties) {
		String screenName = screenName(screen);

		if (!canTrack()) return;

		// Identifies before sending, so the event is tied to the logged-in user.
		identifyIfNeeded();

		if (properties == null) {
			properties = new Properties();
		}

		// Adds isMobileNetwork to the caller's Properties object itself.
		addNetworkTraits(properties);

        Analytics.with(AppContextHolder.getContext()).screen(null, screenName(screen), properties);
	}

	public static void track(String event) {
		track(event, null);
	}

	public static void track(String event, Properties properties) {
		if (!canTrack()) return;

		identifyIfNeeded();

		if (properties == null) {
			properties = new Properties();
		}

		addNetworkTraits(properties);

        Analytics.with(AppContextHolder.getContext()).track(event, properties);
	}

	/**
	 * Number 8 and values outside 0–10 have no name and give "".
	 */
	private static String screenName(int screen) {
		switch (screen) {
			case 0: return "contacts";
			case 1: return "contactDetails";
			case 2: return "settings";
			case 3: return "profile";
			case 4: return "asset";
			case 5: return "login";
			case 6: return "update";
			case 7: return "messages";
			case 9: return "myChannel";
			case 10: return "collection";
			default: return "";
		}
	}
}
