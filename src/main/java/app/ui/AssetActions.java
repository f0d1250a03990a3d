/*
 * Provides two sets of helpers: static ones that print an asset or open it in another app, and a
 * settings cache that keeps one JSON object in a file in the kit's files directory. printAsset
 * passes the request to AssetViewerSelector and turns the result code it gets back into a toast
 * or, on success, into tracking events. openInOtherApp builds a VIEW intent with createViewIntent,
 * checks it with isHandledByOtherApp and then starts a chooser. loadCachedSettings and
 * cacheSettings use the same file name, and cacheSettings adds an "expires_at" field to the object
 * before it writes it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.segment.analytics.Properties;
import com.evleno.content.asset.model.Asset;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Iterator;

import org.json.JSONObject;

public final class AssetActions implements SettingsCache {
    /**
     * Gives both cache methods their files directory. Only the one-argument constructor sets it.
     */
    private KitContext kitContext;

    public AssetActions() {
    }

    /**
     * Catches only exceptions thrown while the opener is being set up. The outcome of the print
     * comes back through the callback as an int code.
     */
    public static final void printAsset(final Context context, final PrintRequest request) {
        try {
            final Asset asset = request.asset;
            new AssetViewerSelector(context, request).open(new AssetOpener.OpenCallback() {
                @Override
                public final void onResult(final int result) {
                    // From the toasts, the codes are 1 printed, 2 failed, 3 cancelled and 4
                    // unsupported. Any other code is ignored and shows nothing.
                    switch (result) {
                        default: {
                            break;
                        }
                        case 2: {
                            Toast.makeText(context, com.evleno.R.string.action_print_failed, Toast.LENGTH_LONG).show();
                            break;
                        }
                        case 3: {
                            Toast.makeText(context, com.evleno.R.string.action_print_cancelled, Toast.LENGTH_LONG).show();
                            break;
                        }
                        case 4: {
                            Toast.makeText(context, com.evleno.R.string.action_print_unsupported, Toast.LENGTH_LONG).show();
                            break;
                        }
                        case 1: {
                            // A successful print is reported twice, to DeviceEventTracker and as the
                            // "Printed" event.
                            DeviceEventTracker.getInstance().onAssetPrinted(asset.getId(), asset.isPersonal());
                            final Properties properties = new Properties();
                            properties.put("id", asset.getId());
                            // The type is sent as a readable name from AppHelper, not as the
                            // asset's raw type value.
                            properties.put("type", AppHelper.getFileTypeName(asset.getType()));
                            properties.put("extension", asset.getExtension());
                            properties.put("size", asset.getSize());
                            properties.put("isPersonalContent", asset.isPersonal());
                            // A negative page means the whole file was printed
                            if (request.page < 0) {
                                properties.put("printType", "file");
                            }
                            else {
                                properties.put("printType", "page");
                                properties.put("pageId", request.page);
                            }
                            SpAnalytics.track("Printed", properties);
                            break;
                        }
                    }
                }
            });
        }
        catch (Exception ex) {
            // The same failure toast as result code 2, so the user sees a setup exception and a
            // reported failure the same way.
            Toast.makeText(context, com.evleno.R.string.action_print_failed, Toast.LENGTH_LONG).show();
            Logger.warning("PrintAsset", ex.getMessage(), ex);
        }
    }

    public AssetActions(final KitContext kitContext) {
        this.kitContext = kitContext;
    }

    @Override
    public final JSONObject loadCachedSettings() {
        KitInitializer.getLogger().log("Fabric", "Reading cached settings...");
        FileInputStream fileInputStream = null;
        JSONObject jsonObject = null;
        try {
            // Same directory and file name as cacheSettings. The directory is prepared before the
            // File is built, so the reader and the writer agree on the path.
            final File file = new File(FilesDirProvider.prepareDirectory(new FilesDirProvider(this.kitContext).context.getFilesDir()), "com.crashlytics.settings.json");
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                final String settingsJson = CommonUtils.streamToString(fileInputStream);
                jsonObject = new JSONObject(settingsJson);
            }
            else {
                KitInitializer.getLogger().log("Fabric", "No cached settings found.");
            }
        }
        catch (Exception ex) {
            KitInitializer.getLogger().log("Fabric", "Failed to fetch cached settings", ex);
            // jsonObject is always null here, because assigning it is the last step of the try
            // block.
            return jsonObject;
        }
        finally {
            CommonUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.");
        }
        return jsonObject;
    }

    @Override
    public final void cacheSettings(final long n, final JSONObject obj) {
        KitInitializer.getLogger().log("Fabric", "Writing settings to cache file...");
        if (obj == null) {
            return;
        }
        Writer writer = null;
        try {
            obj.put("expires_at", n);
            writer = new FileWriter(new File(FilesDirProvider.prepareDirectory(new FilesDirProvider(this.kitContext).context.getFilesDir()), "com.crashlytics.settings.json"));
            writer.write(obj.toString());
            writer.flush();
        }
        catch (Exception ex) {
            KitInitializer.getLogger().log("Fabric", "Failed to cache settings", ex);
        }
        finally {
            CommonUtils.closeOrLog(writer, "Failed to close settings writer.");
        }
    }

    public static final Intent createViewIntent(final Asset asset) {
        final String id = asset.getId();
        // Flag 10 is Base64.URL_SAFE (8) plus NO_WRAP (2). This gives a single-line encoding with
        // '-' and '_' in place of '+' and '/', so the id fits as one path segment of the provider
        // URI. getBytes uses the platform default charset.
        final Uri withAppendedPath = Uri.withAppendedPath(AssetProvider.externalUri, Base64.encodeToString(id.getBytes(), 10));
        final String extension = asset.getExtension();
        final String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String s;
        if (mimeTypeFromExtension != null) {
            s = mimeTypeFromExtension;
        }
        else {
            s = "*/*";
        }
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(withAppendedPath, s);
        intent.putExtra("is_from_evleno", true);
        return intent;
    }

    // True when an activity of another application can handle the intent
    public static final boolean isHandledByOtherApp(final Fragment fragment, final Intent intent) {
        final Iterator<ResolveInfo> iterator = fragment.getActivity().getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (iterator.hasNext()) {
            if (!MainApplication.class.getName().equals(iterator.next().activityInfo.applicationInfo.className)) {
                return true;
            }
        }
        return false;
    }

    public static final void openInOtherApp(final Fragment fragment, final Asset asset) {
        // Stops with a toast when no outside app can handle the intent, so startActivity is never
        // called with an intent that has no handler.
        final Intent viewIntent = createViewIntent(asset);
        if (isHandledByOtherApp(fragment, viewIntent)) {
            final Properties properties = new Properties();
            properties.put("appName", "unknown");
            properties.put("id", asset.getId());
            properties.put("type", AppHelper.getFileTypeName(asset.getType()));
            properties.put("extension", asset.getExtension());
            properties.put("size", asset.getSize());
            properties.put("isPersonalContent", asset.isPersonal());
            // The event is tracked before the chooser opens, so it is recorded even if the user
            // then dismisses the chooser. appName is always the literal "unknown".
            SpAnalytics.track("Opened File In Other App", properties);
            // Creates the shared IdleTimer if it does not exist yet, then sets skipNext before
            // control leaves for the other app.
            if (IdleTimer.instance == null) {
                IdleTimer.instance = new IdleTimer();
            }
            IdleTimer.instance.skipNext = true;
            // Builds a fresh intent with the same data, type and extra as viewIntent and wraps it
            // in a titled chooser.
            fragment.startActivity(Intent.createChooser(createViewIntent(asset), fragment.getString(com.evleno.R.string.action_open_external)));
        }
        else {
            Toast.makeText(fragment.getActivity(), com.evleno.R.string.notsupported_noapps, Toast.LENGTH_LONG).show();
        }
    }
}
