/*
 * Holds a user's account data, API keys, feature flags and Salesforce tokens, and moves them
 * between this object, a preferences store and Parcels. load, save and clear each get a
 * UserSettingsPrefs in the same way: they build a provider class reflectively with the Context,
 * then call a no-argument method on it. load then copies every stored value into a new instance,
 * save writes an instance's values back, and clear wipes the store. Any failure is rethrown
 * through rethrowUnchecked, so callers get the original exception without a checked throws clause.
 */
package com.evleno.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.session.SPEnvironment;

import app.ui.ReflectiveLoader;
import app.ui.TextHelper;
import app.ui.UserSettingsPrefs;

public class SPUserInfo implements Parcelable
{
    /**
     * Built in load from the stored environment and organisation alias. save stores its toString,
     * so save expects it to be non-null.
     */
    public SPEnvironment environment;
    public String apiKey;
    public boolean demo;
    /**
     * isIncomplete treats a negative userId or organisationId as missing.
     */
    public int userId;
    public int organisationId;
    public String organisationAlias;
    public String apiKeyV3;
    public String email;
    public String username;
    public String contactName;
    public String culture;
    /**
     * Private, with no accessor in this class; it moves only through load, save and the Parcel.
     */
    private String publicUserId;
    /**
     * Created with the object, so load fills this instance in place and save can read its fields.
     */
    public SalesforceAuthInfo salesforceAuthInfo = new SalesforceAuthInfo();
    public FeatureFlags featureFlags = new FeatureFlags();

    /**
     * Instances come from load or from a Parcel; fields start at their Java defaults until load
     * sets them.
     */
    protected SPUserInfo()
    {
    }

    public static SPUserInfo load(Context context)
    {
        try
        {
            Object prefsProvider;
            UserSettingsPrefs prefs;
            SPUserInfo spUserInfo;
            FeatureFlags featureFlags;
            SalesforceAuthInfo salesforceAuthInfo;

            // the preferences are created and fetched reflectively
            try
            {
                Object[] arguments = {context};
                // The provider class comes from ReflectiveLoader and is constructed with the
                // Context. If the failure carries a cause, that cause is thrown instead, so an
                // exception raised inside the constructor surfaces rather than the reflective
                // wrapper.
                prefsProvider = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(arguments);
            }
            catch (Throwable throwable)
            {
                Throwable cause = throwable.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw throwable;
            }
            try
            {
                // Calls the provider's no-argument method to get the UserSettingsPrefs, using the
                // same cause unwrapping as the step above.
                prefs = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null).invoke(prefsProvider, null);
            }
            catch (Throwable throwable)
            {
                Throwable cause = throwable.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw throwable;
            }

            spUserInfo = new SPUserInfo();

            // Each field is read through the getter used here and written back by the setter that
            // save pairs with it. Each field is named after its getter, so change both lists
            // together.
            spUserInfo.apiKey = prefs.getApiKey("");
            spUserInfo.apiKeyV3 = prefs.getApiKeyV3("");

            // The environment comes from two stored values, and its display name is set from
            // organisationAlias further down.
            spUserInfo.environment = SPEnvironment.parseWithFallback(prefs.getEnvironment(""), prefs.getOrganisationAlias(""));
            spUserInfo.userId = prefs.getUserId();
            spUserInfo.organisationId = prefs.getOrganisationId();
            spUserInfo.organisationAlias = prefs.getOrganisationAlias("");
            spUserInfo.email = prefs.getEmail("");
            spUserInfo.username = prefs.getUsername("");
            spUserInfo.contactName = prefs.getContactName("");
            spUserInfo.culture = prefs.getCulture("");
            spUserInfo.demo = prefs.isDemo();
            // Fills the existing FeatureFlags object, one stored flag per field, and the same list
            // must stay in step with save.
            featureFlags = spUserInfo.featureFlags;
            featureFlags.personalContentEnabled = prefs.isPersonalContentEnabled();
            featureFlags.salesEngagementEnabled = prefs.isSalesEngagementEnabled();
            featureFlags.salesforceConnectEnabled = prefs.isSalesforceConnectEnabled();
            featureFlags.kioskModeEnabled = prefs.isKioskModeEnabled();
            featureFlags.fileCommentsEnabled = prefs.isFileCommentsEnabled();
            featureFlags.notificationsEnabled = prefs.isNotificationsEnabled();
            featureFlags.collectionsEnabled = prefs.isCollectionsEnabled();
            featureFlags.contactBrowserEnabled = prefs.isContactBrowserEnabled();
            featureFlags.contactFormEnabled = prefs.isContactFormEnabled();
            featureFlags.contactSyncingEnabled = prefs.isContactSyncingEnabled();
            featureFlags.contactExportEnabled = prefs.isContactExportEnabled();
            featureFlags.tagSearchEnabled = prefs.isTagSearchEnabled();
            featureFlags.onlineSearchEnabled = prefs.isOnlineSearchEnabled();
            featureFlags.gdprConsentEnabled = prefs.isGdprConsentEnabled();
            spUserInfo.publicUserId = prefs.getPublicUserId("");

            // refreshToken is read through the RefreshUrl getter, which matches the setter that
            // save uses for it.
            salesforceAuthInfo = spUserInfo.salesforceAuthInfo;
            if (prefs == null)
            {
                salesforceAuthInfo.instanceId = null;
                salesforceAuthInfo.serviceUrl = null;
                salesforceAuthInfo.refreshToken = null;
                salesforceAuthInfo.accessToken = null;
            }
            else
            {
                salesforceAuthInfo.accessToken = prefs.getSalesforceAccessToken();
                salesforceAuthInfo.refreshToken = prefs.getSalesforceRefreshUrl();
                salesforceAuthInfo.serviceUrl = prefs.getSalesforceServiceUrl();
                salesforceAuthInfo.instanceId = prefs.getSalesforceInstanceId();
                salesforceAuthInfo.instanceName = prefs.getSalesforceInstanceName();
                salesforceAuthInfo.identityUrl = prefs.getSalesforceIdentityUrl();
            }

            if (spUserInfo.environment != null)
            {
                // Runs after organisationAlias has been read, so the environment shows the alias
                // just loaded.
                spUserInfo.environment.setDisplayName(spUserInfo.organisationAlias);
            }

            return spUserInfo;
        }
        catch (Throwable throwable)
        {
            // rethrowUnchecked never returns; the throw keyword only tells the compiler that this
            // path ends.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Writes every field of userInfo into the preferences store, each through the setter that
     * matches the getter load reads it with.
     */
    public static void save(Context context, SPUserInfo userInfo)
    {
        try
        {
            Object prefsProvider;
            UserSettingsPrefs prefs;
            FeatureFlags featureFlags;
            SalesforceAuthInfo salesforceAuthInfo;

            try
            {
                Object[] arguments = {context};
                prefsProvider = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(arguments);
            }
            catch (Throwable throwable)
            {
                Throwable cause = throwable.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw throwable;
            }
            try
            {
                prefs = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null).invoke(prefsProvider, null);
            }
            catch (Throwable throwable)
            {
                Throwable cause = throwable.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw throwable;
            }

            prefs.setApiKey(userInfo.apiKey);
            prefs.setApiKeyV3(userInfo.apiKeyV3);
            // Stored as its string form, which load later parses again together with the
            // organisation alias.
            prefs.setEnvironment(userInfo.environment.toString());
            prefs.setUserId(userInfo.userId);
            prefs.setOrganisationAlias(userInfo.organisationAlias);
            prefs.setOrganisationId(userInfo.organisationId);
            prefs.setEmail(userInfo.email);
            prefs.setUsername(userInfo.username);
            prefs.setContactName(userInfo.contactName);
            prefs.setCulture(userInfo.culture);
            prefs.setDemo(userInfo.demo);
            prefs.setPublicUserId(userInfo.publicUserId);
            featureFlags = userInfo.featureFlags;
            prefs.setPersonalContentEnabled(featureFlags.personalContentEnabled);
            prefs.setSalesEngagementEnabled(featureFlags.salesEngagementEnabled);
            prefs.setSalesforceConnectEnabled(featureFlags.salesforceConnectEnabled);
            prefs.setKioskModeEnabled(featureFlags.kioskModeEnabled);
            prefs.setFileCommentsEnabled(featureFlags.fileCommentsEnabled);
            prefs.setNotificationsEnabled(featureFlags.notificationsEnabled);
            prefs.setCollectionsEnabled(featureFlags.collectionsEnabled);
            prefs.setContactBrowserEnabled(featureFlags.contactBrowserEnabled);
            prefs.setContactFormEnabled(featureFlags.contactFormEnabled);
            prefs.setContactSyncingEnabled(featureFlags.contactSyncingEnabled);
            prefs.setContactExportEnabled(featureFlags.contactExportEnabled);
            prefs.setTagSearchEnabled(featureFlags.tagSearchEnabled);
            prefs.setOnlineSearchEnabled(featureFlags.onlineSearchEnabled);
            prefs.setGdprConsentEnabled(featureFlags.gdprConsentEnabled);

            // The six Salesforce values are written in their own block, matching the order load
            // reads them in.
            salesforceAuthInfo = userInfo.salesforceAuthInfo;
            prefs.setSalesforceAccessToken(salesforceAuthInfo.accessToken);
            prefs.setSalesforceRefreshUrl(salesforceAuthInfo.refreshToken);
            prefs.setSalesforceServiceUrl(salesforceAuthInfo.serviceUrl);
            prefs.setSalesforceInstanceId(salesforceAuthInfo.instanceId);
            prefs.setSalesforceInstanceName(salesforceAuthInfo.instanceName);
            prefs.setSalesforceIdentityUrl(salesforceAuthInfo.identityUrl);
        }
        catch (Throwable throwable)
        {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Gets the store by the same reflective path as load and save, then removes every stored value
     * through clearAll.
     */
    public static void clear(Context context)
    {
        try
        {
            Object prefsProvider;
            UserSettingsPrefs prefs;

            try
            {
                Object[] arguments = {context};
                prefsProvider = ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(arguments);
            }
            catch (Throwable throwable)
            {
                Throwable cause = throwable.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw throwable;
            }
            try
            {
                prefs = (UserSettingsPrefs) ((Class) ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", null).invoke(prefsProvider, null);
            }
            catch (Throwable throwable)
            {
                Throwable cause = throwable.getCause();
                if (cause != null)
                {
                    throw cause;
                }
                throw throwable;
            }
            prefs.clearAll();
        }
        catch (Throwable throwable)
        {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Incomplete when apiKey, username or contactName is empty, or when userId or
     * organisationId is negative. email and organisationAlias are not checked. Synchronized on the
     * instance.
     */
    public final synchronized boolean isIncomplete()
    {
        // Short-circuits on the first missing value, so an empty apiKey returns true without
        // checking the rest.
        return TextHelper.isEmpty(this.apiKey) || this.userId < 0 || TextHelper.isEmpty(this.username)
                || this.organisationId < 0 || TextHelper.isEmpty(this.contactName);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Values are read back by position, so this order must match the Parcel constructor.
        // environment, featureFlags and salesforceAuthInfo are nested Parcelables.
        dest.writeParcelable(this.environment, flags);
        dest.writeString(this.apiKey);
        dest.writeByte(this.demo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userId);
        dest.writeInt(this.organisationId);
        dest.writeString(this.organisationAlias);
        dest.writeString(this.apiKeyV3);
        dest.writeString(this.email);
        dest.writeString(this.username);
        dest.writeString(this.contactName);
        dest.writeString(this.culture);
        dest.writeParcelable(this.featureFlags, flags);
        dest.writeString(this.publicUserId);
        dest.writeParcelable(this.salesforceAuthInfo, flags);
    }

    protected SPUserInfo(Parcel in)
    {
        // Each nested Parcelable is read with its own class's loader so that its class can be
        // found.
        this.environment = in.readParcelable(SPEnvironment.class.getClassLoader());
        this.apiKey = in.readString();
        this.demo = in.readByte() != 0;
        this.userId = in.readInt();
        this.organisationId = in.readInt();
        this.organisationAlias = in.readString();
        this.apiKeyV3 = in.readString();
        this.email = in.readString();
        this.username = in.readString();
        this.contactName = in.readString();
        this.culture = in.readString();

        this.featureFlags = in.readParcelable(FeatureFlags.class.getClassLoader());

        this.publicUserId = in.readString();
        this.salesforceAuthInfo = in.readParcelable(SalesforceAuthInfo.class.getClassLoader());
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so no ClassCastException occurs and a checked
        // exception leaves the method as itself. The RuntimeException return type only lets
        // callers write throw.
        throw (T) thrown;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<SPUserInfo> CREATOR = new Creator<SPUserInfo>()
    {
        @Override
        public SPUserInfo createFromParcel(Parcel source)
        {
            return new SPUserInfo(source);
        }

        @Override
        public SPUserInfo[] newArray(int size)
        {
            return new SPUserInfo[size];
        }
    };
}
