/*
 * Wraps an Android WebView with JavaScript, file access, zoom, DOM storage and cookies enabled,
 * and exposes a JavaScript bridge to pages as "EvlenoAndroid", whose presenter is an
 * EvlenoJsBridge built from app services. Its ViewClient routes link clicks: schemes outside a
 * list loaded at runtime go to in-app navigation, other listed non-web schemes load in the view,
 * and http or https open in a custom tab. The same client serves preview files, assets and
 * template JSON from local storage for matching URLs, and raises dialogs for SSL errors and HTTP
 * auth. The fragment given to setFragment is shared by both clients and the bridge.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evleno.R;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.dialogs.EvlenoDialogTinter;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;
import com.evleno.utils.customtabs.NoBrowserFoundException;

import de.greenrobot.event.EventBusException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Pair;

@SuppressLint("SetJavaScriptEnabled")
public class SPWebView extends WebView {
    /**
     * Host fragment shared by both inner clients and copied into the bridge; most navigation,
     * dialog and permission paths check it for null before using it.
     */
    private Fragment fragment;
    /**
     * Receives every touch from onTouchEvent; its listener returns false on a single tap, so the
     * tap is never consumed there.
     */
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            if (listener != null) {
                Listener unused = SPWebView.this.listener;
            }
            return false;
        }
    };
    /**
     * Script text from a raw resource with user placeholders filled in; it is run again after each
     * page finishes loading.
     */
    private String injectedScript;
    private Listener listener;
    public EvlenoJsInterface jsBridge;
    /**
     * Presenter handed to the JS interface; shouldInterceptRequest also uses it to resolve preview
     * files and assets.
     */
    private EvlenoJsBridge controller;
    /**
     * Kept so a later SSL error can tell whether this dialog is still showing before building
     * another.
     */
    private Dialog sslErrorDialog;
    /**
     * Kept so a later auth challenge can tell whether this dialog is still showing before building
     * another.
     */
    private Dialog authDialog;

    public SPWebView(Context context) {
        this(context, null);
    }

    public SPWebView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.webViewStyle);
    }

    /**
     * Order matters here: the clients and settings come first, then the bridge and its presenter
     * must exist before the pending lists are filled and before addJavascriptInterface exposes the
     * bridge; the injected script is loaded last.
     */
    public SPWebView(Context context, AttributeSet attributeSet, int webViewStyle) {
        super(context, attributeSet, webViewStyle);
        this.gestureDetector = new GestureDetector(context, this.gestureListener);

        setWebViewClient(new ViewClient());
        setWebChromeClient(new ChromeClient());

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache policy.
        settings.setCacheMode(-1);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance exists only from API 21, so older devices get first-party
        // cookies alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        setVerticalScrollBarEnabled(true);

        this.jsBridge = new EvlenoJsInterface(this);
        this.controller = new EvlenoJsBridge(jsBridge, new StructureSearch(getContext()),
            new CollectionController(getContext()), new AssetStore.Defaults(),
            new LocalSearcher(getContext()), ShareTagHelper.INSTANCE,
            new AppSettings(getContext()), SessionManager.getSession(),
            KioskSettings.getInstance(getContext()));
        this.jsBridge.presenter = this.controller;

        this.jsBridge.fragment = this.fragment;
        // With no fragment the bridge registers on the bus plainly, otherwise with a true flag; an
        // EventBusException from registering is only logged, and construction continues.
        if (this.fragment == null) {
            try {
                EventBus.getDefault().register(this.jsBridge);
            } catch (EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        } else {
            try {
                EventBus.getDefault().register(this.jsBridge, true);
            } catch (EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }

        // A non-empty kiosk channel id picks the presenter's pending list: without one, the ids
        // "shareEmail" and "collections" are queued; with one, the URL list gets those two plus
        // "shareLink".
        boolean hasCustomUrl = !TextUtils.isEmpty(KioskSettings.getInstance(getContext()).kioskChannelId);
        if (!hasCustomUrl) {
            this.jsBridge.presenter.getPendingIds().addAll(Arrays.asList("shareEmail", "collections"));
        } else {
            this.jsBridge.presenter.getPendingUrls().addAll(Arrays.asList("shareLink", "shareEmail", "collections"));
        }

        // Page scripts reach the bridge through the global name "EvlenoAndroid".
        addJavascriptInterface(this.jsBridge, "EvlenoAndroid");

        this.injectedScript = loadInjectedScript(getContext(), SessionManager.getSession());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception leaves as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    final class ViewClient extends WebViewClient implements NativeRefFinalizer.DialogCallback {
        ViewClient() {
        }

        /**
         * Set only when a listener is present, so onPageLoaded fires for the first finished page
         * after a listener exists and not for later pages.
         */
        private boolean pageLoaded = false;

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A dialog is built only when none exists or the last one is no longer showing, so
            // repeated errors do not stack dialogs.
            if (sslErrorDialog == null || !sslErrorDialog.isShowing()) {
                if (fragment != null) {
                    CollectionBundle.dismissAll(fragment.getActivity(), sslErrorDialog);
                }

                // ConfirmDialog needs an Activity, so a view created with another kind of Context
                // builds no dialog.
                if (getContext() instanceof Activity) {
                    DialogConfig dialogTheme = new DialogConfig((Activity) getContext());
                    sslErrorDialog = new ConfirmDialog(dialogTheme.activity, dialogTheme.themeRes).setTitleId(R.string.webview_ssl_error_title).setMessageId(R.string.webview_ssl_error_message).setNegativeButtonId(R.string.webview_ssl_error_deny).setPositiveButtonId(R.string.webview_ssl_error_confirm).setListener(new SslErrorClickListener(handler, this)).create();
                }
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (!this.pageLoaded) {
                if (listener != null) {
                    this.pageLoaded = true;
                    listener.onPageLoaded();
                }
            }

            // Run after every finished page, since each newly loaded page starts without the
            // script's state.
            if (!TextUtils.isEmpty(injectedScript)) {
                loadUrl("javascript:" + injectedScript);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            boolean isUriSystemScheme;
            try {
                // The scheme counts as listed when binarySearch finds it in a String array read by
                // reflection from a static field of a class resolved at runtime; binarySearch is
                // only correct if that array is sorted. A null URI or scheme counts as unlisted,
                // and any reflection failure is rethrown unchecked.
                isUriSystemScheme = uri != null && uri.getScheme() != null &&
                    Arrays.binarySearch((Object[]) ((Class<?>) ReflectiveLoader.resolve(0, '\0', 3))
                        .getField("\u02ca").get(null), uri.getScheme()) >= 0;
            } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
                throw sneakyThrow(e);
            }

            // Schemes outside the list are routed inside the app
            if (!isUriSystemScheme) {
                // Without a fragment the view has left its screen, so there is nothing to
                // navigate from.
                if (fragment == null) {
                    return true;
                }
                // Only an AssetActivity host passes its comingFrom value on as the "coming_from"
                // extra; any other host leaves extras null.
                Bundle extras = null;
                if (fragment.getActivity() instanceof AssetActivity) {
                    extras = new Bundle();
                    extras.putString("coming_from", ((AssetActivity) fragment.getActivity()).comingFrom);
                }
                Navigator navigator = new Navigator(fragment);
                navigator.uri = uri;
                navigator.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK;
                // A fresh Navigator with no extras takes the ones built above; if it already holds
                // extras, these are merged into them.
                if (navigator.extras == null) {
                    navigator.extras = extras;
                } else {
                    navigator.extras.putAll(extras);
                }
                navigator.navigate();
            } else if (!TextHelper.contentEquals(uri.getScheme(), "http") && !TextHelper.contentEquals(uri.getScheme(), "https")) {
                view.loadUrl(url);
                if (listener != null) {
                    listener.onExternalNavigation();
                }
            } else if (openInCustomTab(uri) && listener != null) {
                listener.onExternalNavigation();
            }

            // Always true, so the WebView never loads a clicked URL by its default path; each
            // branch above has already decided where it goes.
            return true;
        }

        /**
         * Returns false without a live, non-finishing host activity, or after a toast when no
         * browser or app can take the URI; true once the launch was handed off.
         */
        private boolean openInCustomTab(Uri uri) {
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return false;
            }

            BrowserIntent.Builder builder = new BrowserIntent.Builder();
            // 1 is the custom tabs value for showing the page title in the toolbar.
            builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            builder.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);

            // The tab's toolbar takes the current theme colour so it matches the app.
            int themeColor = ThemeTinter.getCurrentColor();
            builder.intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", themeColor);
            try {
                builder.intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", builder.instantAppsEnabled);
                LinkRunnable.openUrl(fragment.getActivity(), new BrowserIntent(builder.intent), uri);
            } catch (NoBrowserFoundException  e) {
                Logger.verbose("SPWebView", "Can't find browser to open: " + uri);
                Toast.makeText(getContext(), R.string.notsupported_no_browser, Toast.LENGTH_LONG).show();
                return false;
            } catch (ActivityNotFoundException | IllegalArgumentException e) {
                Logger.verbose("SPWebView", "Can't find application to open: " + uri);
                Toast.makeText(getContext(), R.string.notsupported_noapps, Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        @Override
        public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String hostname, String realm) {
            // A new dialog is built when none was made yet, or when the last one is closed and a
            // fragment is set; a challenge arriving while one is showing is ignored.
            if (authDialog == null ||
                (!authDialog.isShowing() && fragment != null)) {
                if (fragment != null) {
                    CollectionBundle.dismissAll(fragment.getActivity(), authDialog);
                }

                // The login view holds the credential fields for this host; the click listener
                // answers the handler from them, and cancelling is routed to the handler as well.
                HttpAuthLoginView credentials = new HttpAuthLoginView(getContext(), hostname);
                AuthClickListener clickListener = new AuthClickListener(handler, credentials);
                AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Evleno_Theme_Dialog)
                    .setTitle(R.string.login_saml_auth_request_title)
                    .setIcon(R.drawable.ic_dialog_secure_white)
                    .setView(credentials)
                    .setPositiveButton(R.string.login, clickListener)
                    .setNeutralButton(R.string.cancel, clickListener)
                    .setOnCancelListener(new AuthCancelListener(handler))
                    .show();
                EvlenoDialogTinter.tintDialog(dialog, 0);
                // Stored so the check above can see whether this dialog is still open.
                authDialog = dialog;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This overload forwards the URL string to the older one below, so both WebView entry
            // points share one routing path.
            String url = request.getUrl()
                           .toString();
            return shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!TextHelper.isEmpty(url) && url.startsWith(EvlenoJsBridge.getPreviewUrlPrefix())) {
                try {
                    // getPreviewFile yields a (MIME type, file path) pair; null, or a file that
                    // cannot be opened, falls through to the default handling at the end.
                    Pair<String, String> data = controller.getPreviewFile(url);
                    if (data != null) {
                        return new WebResourceResponse(
                            data.getFirst(), "UTF-8", new FileInputStream(data.getSecond()));
                    }
                } catch (FileNotFoundException e) {
                    Logger.warning("SPWebView", "Unable to create a resource response", e);
                }
            } else if (!TextHelper.isEmpty(url) && url.startsWith(EvlenoJsBridge.getAssetUrlPrefix())) {
                try {
                    EvlenoJsBridge bridge = controller;
                    Asset asset = bridge.findAssetByUrl(url);
                    Pair<String, String> data;
                    if (asset != null && !asset.isEmpty()) {
                        PathManager pathManager = bridge.getSession().getPathManager();
                        String extension = asset.getExtension();
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (mimeType == null) {
                            mimeType = "*/*";
                        }
                        String path = pathManager.getAssetPath(asset);
                        if (PathManager.isNonEmptyFile(path)) {
                            data = new Pair<>(mimeType, path);
                        } else if (bridge.downloadAsset(pathManager, asset)) {
                            data = new Pair<>(mimeType, path);
                        } else {
                            data = null;
                        }
                    } else {
                        data = null;
                    }
                    if (data != null) {
                        return new WebResourceResponse(
                            data.getFirst(), "UTF-8", new FileInputStream(data.getSecond()));
                    }
                } catch (FileNotFoundException e) {
                    Logger.warning("SPWebView", e.getMessage(), e);
                }
            } else if (url.startsWith("evleno://templateconfig/")) {
                String identifier = url.substring(url.lastIndexOf('/') + 1);
                WebResourceResponse response = buildTemplateResponse(identifier);
                if (response != null) {
                    return response;
                }
            }

            // Anything unmatched, or matched but not served, gets the default result, which lets
            // the WebView fetch the URL itself.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Wraps the stored JSON as an application/json response in UTF-8; a missing row or any
         * exception gives null, so the caller falls back to the default load.
         */
        private WebResourceResponse buildTemplateResponse(String profileId) {
            String json;
            try {
                json = queryTemplateJson(profileId);
                if (json == null) {
                    return null;
                }

                String encoding = "UTF-8";
                String mimeType = "application/json";
                return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(json.getBytes(encoding)));
            } catch (Exception e) {
                Logger.error("SPWebView", "Unable to parse json config", e);
            }

            return null;
        }

        /**
         * Looks up the profile row by the trimmed id and returns the template JSON column of the
         * first row; a null id or no matching row gives null. The finally block closes the cursor
         * on every path, including returns from inside the try.
         */
        private String queryTemplateJson(String profileId) {
            if (profileId == null) {
                return null;
            }

            profileId = profileId.trim();
            Cursor cursor = null;

            try {
                final String[] projection = {"profile_template_config_json"};
                final String selection = "profile_id = ?";
                final String[] selectionArgs = {profileId};

                cursor = DatabaseManager.getHelper(fragment.getActivity()).getReadableDatabase()
                    .query("profile", projection, selection, selectionArgs, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return CursorUtils.getString(cursor, "profile_template_config_json");
                    }
                }
                return null;
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }

        @Override
        public void onCancel() {
            // Cancelling the dialog stops the page load in progress.
            stopLoading();
        }
    }

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to debug logs; returning true tells the WebView the message
            // was handled.
            Logger.debug("SPWebView", consoleMessage.message());
            return true;
        }

        /**
         * Request code sent with every location permission request this client makes, directly or
         * from its dialog.
         */
        private static final int LOCATION_REQUEST_CODE = 3;

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissions.Callback callback) {
            // Without the fine-location grant and with a fragment: if the system advises a
            // rationale, an info dialog explains and then requests; else if it was asked before,
            // the dialog offers the app's settings page; otherwise it is requested directly and
            // recorded as asked. With the grant and a fragment it is only recorded. In every case
            // the origin is allowed at the WebView level with retain false, so the grant is not
            // remembered.
            int checkPermissionResult = DrawableLoader.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
            PermissionPreferences permissionPrefs = new GetAnnouncementApiCall.SettingsStore(getContext(),
                SessionManager.getSession()).getPermissionSettings();
            if (checkPermissionResult != PackageManager.PERMISSION_GRANTED && fragment != null) {
                boolean shouldShowRequestPermissionRationale = PermissionCompat.shouldShowRationale(
                    fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (shouldShowRequestPermissionRationale) {
                    showLocationPermissionDialog(false);
                } else {
                    boolean previouslyRequestedPermission =
                        permissionPrefs.hasRequestedLocationPermission();
                    if (previouslyRequestedPermission) {
                        showLocationPermissionDialog(true);
                    } else {
                        fragment.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
                        permissionPrefs.markLocationPermissionRequested();
                    }
                }
            } else {
                if (fragment != null) {
                    permissionPrefs.markLocationPermissionRequested();
                }
            }
            callback.invoke(origin, true, false);
        }

        private void showLocationPermissionDialog(final boolean openSettings) {
            // openSettings picks the button: "edit permissions" opens this app's details page in
            // system settings, while OK requests the permission again. Callers check that the
            // fragment is set.
            int stringValue = (openSettings) ? R.string.edit_permissions : android.R.string.ok;

            final Activity activity = fragment.getActivity();
            DialogConfig dialogTheme = new DialogConfig(activity);
            new InfoDialog(dialogTheme.activity, dialogTheme.themeRes)
                .setTitle(activity.getString(R.string.location_permission_title))
                .setPositiveButton(stringValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        if (openSettings) {
                            // launch settings
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" URI with this app's package name selects its own
                            // details page.
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                            return;
                        }
                        // request the permission
                        getOuterWebView().fragment.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
                    }
                })
                .setMessageId(R.string.location_permission_message)
                .setIcon(R.drawable.ic_location_on_white_24dp)
                .show();
        }

        final SPWebView getOuterWebView() {
            return SPWebView.this;
        }
    }

    public void setSPWebViewListener(Listener listener) {
        this.listener = listener;
    }

    public void setFragment(Fragment fragment) {
        // Updates the shared fragment and the bridge's copy, then registers the bridge on the bus
        // again: plainly when cleared, with a true flag when a fragment is set. Registration
        // errors are logged, not thrown.
        this.fragment = fragment;
        if (this.jsBridge != null) {
            EvlenoJsInterface bridge = this.jsBridge;
            bridge.fragment = fragment;
            if (fragment == null) {
                try {
                    EventBus.getDefault().register(bridge);
                    return;
                } catch (EventBusException e) {
                    Logger.info("Bus", e.getMessage(), e);
                    return;
                }
            }
            try {
                EventBus.getDefault().register(bridge, true);
            } catch (EventBusException e) {
                Logger.info("Bus", e.getMessage(), e);
            }
        }
    }

    private static String loadInjectedScript(Context context, SessionSource session) {
        // Lines are joined with no line breaks between them; a read failure is logged and whatever
        // was read so far is used.
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try (Reader streamReader = new InputStreamReader(
                context.getResources().openRawResource(R.raw.showpadlib))) {
            reader = new BufferedReader(streamReader);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
        } catch (Exception e) {
            Logger.error("SPWebView", e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        SPUserInfo userInfo = session.getUserInfo();
        // String.valueOf turns a null user field into the text "null"; ${locale} becomes the
        // default locale's language code, such as "en".
        return sb.toString().replace("${user_id}", String.valueOf(userInfo.userId))
            .replace("${user_email}", String.valueOf(userInfo.email))
            .replace("${user_name}", String.valueOf(userInfo.username))
            .replace("${user_contact_name}", String.valueOf(userInfo.contactName))
            .replace("${locale}", Locale.getDefault().getLanguage());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, but the WebView's own handling decides the return
        // value, so detection never consumes touches.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Callbacks set through setSPWebViewListener: onPageLoaded after the first finished page,
     * onExternalNavigation when a clicked link leaves in-app routing.
     */
    public interface Listener {
        void onPageLoaded();

        void onExternalNavigation();
    }
}
