/*
 * Upgrade step that rebuilds four feature flags from the access section of the stored organisation
 * JSON and saves the updated user info. shouldRun lets a session proceed only when isAnonymous
 * returns true; for any other session it reports this task through the callback and declines. run
 * reads the file through readJsonFile, maps the known access keys to flags with getJsonValue, then
 * persists the result with SPUserInfo.save. A missing or unreadable file leaves the flags
 * untouched.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evleno.model.FeatureFlags;
import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public final class FeatureFlagMigrationTask extends UpgradeTask
{
    private final SessionSource session;

    public FeatureFlagMigrationTask(Context context, SessionSource session)
    {
        super(context);

        this.session = session;
    }

    @Override
    public String getName()
    {
        return "feature_flag_based_on_deprecated_info_task";
    }

    @Override
    public boolean shouldRun(ChannelResultCallback callback)
    {
        // A non-anonymous session is handed back through callback.onResult before false is
        // returned, so the caller is told even though run is skipped.
        if (!session.isAnonymous())
        {
            callback.onResult(this);
            return false;
        }

        return true;
    }

    @Override
    public void run()
    {
        JsonParser jsonParser = new JsonParser();
        PathManager pathManager = session.getPathManager();

        JsonElement organizationJson = readJsonFile(
          jsonParser,
          pathManager.accountPath + File.separatorChar + "JsonOrganisation.json"
        );

        // Nothing is saved when readJsonFile returned null, when the root is not an object, or
        // when the object has no access key.
        if (organizationJson != null &&
          organizationJson.isJsonObject() &&
          organizationJson.getAsJsonObject().has("access"))
        {
            JsonObject accessJson = organizationJson.getAsJsonObject().getAsJsonObject("access");
            FeatureFlags featureFlags = session.getUserInfo().featureFlags;

            for (Map.Entry<String, JsonElement> entry : accessJson.entrySet())
            {
                // The value is looked up again by key. For example, "kiosk": false sets
                // kioskModeEnabled to false, while a nested object or a JSON null gives true.
                boolean enabled = getJsonValue(accessJson, entry.getKey());

                // Keys other than the four listed are ignored, and their flags keep their current
                // values.
                switch (entry.getKey())
                {
                    case "showTagsInClient":
                        featureFlags.tagSearchEnabled = enabled;
                        break;

                    case "fileCommenting":
                        featureFlags.fileCommentsEnabled = enabled;
                        break;

                    case "kiosk":
                        featureFlags.kioskModeEnabled = enabled;
                        break;

                    case "announcements":
                        featureFlags.notificationsEnabled = enabled;
                        break;
                }
            }

            // getUserInfo is called a second time here. The edited flags are copied into this
            // object's featureFlags before it is saved.
            SPUserInfo userInfo = session.getUserInfo();
            userInfo.featureFlags.copyFrom(featureFlags);

            SPUserInfo.save(context, userInfo);
        }
    }

    /**
     * Returns the parsed root element, or null when the file cannot be opened or parsed. Errors
     * from close are swallowed, so they cannot replace the returned value.
     */
    private static JsonElement readJsonFile(final JsonParser parser, final String filePath)
    {
        BufferedReader bufferedReader = null;
        try
        {
            FileReader fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            return parser.parse(bufferedReader);
        } catch (final Exception e)
        {
            return null;
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Returns true for a null node, a missing key or a non-primitive value. A primitive goes
     * through Gson's getAsBoolean, so the string "yes" gives false.
     */
    private static boolean getJsonValue(final JsonObject node, final String key)
    {

        if (node != null)
        {
            final JsonElement child = node.get(key);

            if (child != null && child instanceof JsonPrimitive)
            {
                return child.getAsBoolean();
            }
        }
        return true;
    }
}
