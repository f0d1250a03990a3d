/*
 * Holds user account data and feature switches in EncryptedPreferences built from
 * SharedPreferences and a password. The data covers environment, API keys, organisation and user
 * ids, contact and profile strings, the demo flag, feature toggles and Salesforce connection
 * details. Each value has its own fixed key with a matching getter and setter. Getters supply a
 * default when nothing is stored, and setters write straight through.
 */
package app.ui;

import android.content.SharedPreferences;

public final class UserSettingsPrefs extends EncryptedPreferences<UserSettingsPrefs> {
    public UserSettingsPrefs(SharedPreferences settings, String password) {
        super(settings, password);
    }

    /**
     * The argument is not a key: it is the fallback returned when no env value is stored, and
     * every String getter below that takes an argument works the same way.
     */
    public String getEnvironment(String env) {
        return super.getString("env", env);
    }

    public void setEnvironment(String env) {
        // Writes go through putString2 and its siblings in EncryptedPreferences, which decide how
        // the value is stored.
        super.putString2("env", env);
    }

    public String getApiKey(String envId) {
        // apikey and apikeyv3 are separate keys, so setting one leaves the other unchanged.
        return super.getString("apikey", envId);
    }

    public void setApiKey(String apiKey) {
        super.putString2("apikey", apiKey);
    }

    public String getApiKeyV3(String envId) {
        return super.getString("apikeyv3", envId);
    }

    public void setApiKeyV3(String apiKey) {
        super.putString2("apikeyv3", apiKey);
    }

    public String getOrganisationAlias(String envId) {
        return super.getString("organisationalias", envId);
    }

    public void setOrganisationAlias(String organisationalias) {
        super.putString2("organisationalias", organisationalias);
    }

    public int getOrganisationId() {
        // Returns -1 when no organisation id was ever set; a stored 0 comes back as 0.
        return super.getInt("organisationid", -1);
    }

    public void setOrganisationId(int organisationid) {
        super.putInt2("organisationid", organisationid);
    }

    public int getUserId() {
        // Returns -1 until setUserId has stored a value.
        return super.getInt("userid", -1);
    }

    public void setUserId(int userid) {
        // Every call logs the new id at verbose level before storing it.
        Logger.verbose("UserSettings", "Setting user id: " + userid);
        super.putInt2("userid", userid);
    }

    public String getEmail(String envId) {
        return super.getString("email", envId);
    }

    public void setEmail(String email) {
        super.putString2("email", email);
    }

    public String getUsername(String envId) {
        return super.getString("username", envId);
    }

    public void setUsername(String username) {
        super.putString2("username", username);
    }

    public String getContactName(String envId) {
        return super.getString("contact_name", envId);
    }

    public void setContactName(String contactName) {
        super.putString2("contact_name", contactName);
    }

    public String getCulture(String envId) {
        return super.getString("culture", envId);
    }

    public void setCulture(String email) {
        super.putString2("culture", email);
    }

    public boolean isDemo() {
        // Demo mode is off unless set.
        return super.getBoolean("demo", false);
    }

    public void setDemo(boolean demo) {
        super.putBoolean2("demo", demo);
    }

    public String getPublicUserId(String envId) {
        return super.getString("publicUserId", envId);
    }

    public void setPublicUserId(String publicUserId) {
        super.putString2("publicUserId", publicUserId);
    }

    public String getPrivacyPolicyUrl(String envId) {
        return super.getString("privacyPolicyUrl", envId);
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        super.putString2("privacyPolicyUrl", privacyPolicyUrl);
    }

    public boolean isPersonalContentEnabled() {
        // Personal content defaults to off, unlike the feature switches that follow, which all
        // default to on when unset.
        return super.getBoolean("personalContentEnabled", false);
    }

    public void setPersonalContentEnabled(boolean personalContentEnabled) {
        super.putBoolean2("personalContentEnabled", personalContentEnabled);
    }

    public boolean isSalesEngagementEnabled() {
        return super.getBoolean("salesEngagementEnabled", true);
    }

    public void setSalesEngagementEnabled(boolean salesEngagementEnabled) {
        super.putBoolean2("salesEngagementEnabled", salesEngagementEnabled);
    }

    public boolean isSalesforceConnectEnabled() {
        return super.getBoolean("salesforceConnectEnabled", true);
    }

    public void setSalesforceConnectEnabled(boolean enabled) {
        super.putBoolean2("salesforceConnectEnabled", enabled);
    }

    public boolean isKioskModeEnabled() {
        return super.getBoolean("kioskModeEnabled", true);
    }

    public void setKioskModeEnabled(boolean kioskModeEnabled) {
        super.putBoolean2("kioskModeEnabled", kioskModeEnabled);
    }

    public boolean isFileCommentsEnabled() {
        return super.getBoolean("fileCommentsEnabled", true);
    }

    public void setFileCommentsEnabled(boolean fileCommentsEnabled) {
        super.putBoolean2("fileCommentsEnabled", fileCommentsEnabled);
    }

    public boolean isNotificationsEnabled() {
        return super.getBoolean("notificationsEnabled", true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        super.putBoolean2("notificationsEnabled", enabled);
    }

    public boolean isCollectionsEnabled() {
        return super.getBoolean("collectionsEnabled", true);
    }

    public void setCollectionsEnabled(boolean enabled) {
        super.putBoolean2("collectionsEnabled", enabled);
    }

    public boolean isContactBrowserEnabled() {
        return super.getBoolean("contactBrowserEnabled", true);
    }

    public void setContactBrowserEnabled(boolean enabled) {
        super.putBoolean2("contactBrowserEnabled", enabled);
    }

    public boolean isContactFormEnabled() {
        return super.getBoolean("contactFormEnabled", true);
    }

    public void setContactFormEnabled(boolean enabled) {
        super.putBoolean2("contactFormEnabled", enabled);
    }

    public boolean isContactSyncingEnabled() {
        return super.getBoolean("contactSyncingEnabled", true);
    }

    public void setContactSyncingEnabled(boolean syncContacts) {
        super.putBoolean2("contactSyncingEnabled", syncContacts);
    }

    public boolean isContactExportEnabled() {
        return super.getBoolean("contactExportEnabled", true);
    }

    public void setContactExportEnabled(boolean enabled) {
        super.putBoolean2("contactExportEnabled", enabled);
    }

    public boolean isTagSearchEnabled() {
        return super.getBoolean("tagSearchEnabled", true);
    }

    public void setTagSearchEnabled(boolean enabled) {
        super.putBoolean2("tagSearchEnabled", enabled);
    }

    public void setOnlineSearchEnabled(boolean onlineSearchEnabled) {
        // The online search setter comes before its getter; the default is on.
        super.putBoolean2("onlineSearchEnabled", onlineSearchEnabled);
    }

    public boolean isOnlineSearchEnabled() {
        return super.getBoolean("onlineSearchEnabled", true);
    }

    public boolean isGdprConsentEnabled() {
        // Backed by the key enableGdprConsent, so the method names and the key differ in word
        // order.
        return super.getBoolean("enableGdprConsent", true);
    }

    public void setGdprConsentEnabled(boolean gdprConsentEnabled) {
        super.putBoolean2("enableGdprConsent", gdprConsentEnabled);
    }

    /**
     * Salesforce
     */
    public String getSalesforceAccessToken() {
        // The Salesforce connection getters take no fallback and return null when unset, so a
        // missing value is told apart from an empty one.
        return super.getString("crm_salesforce_access_token", null);
    }

    public void setSalesforceAccessToken(String token) {
        super.putString2("crm_salesforce_access_token", token);
    }

    public String getSalesforceRefreshUrl() {
        return super.getString("crm_salesforce_refresh_url", null);
    }

    public void setSalesforceRefreshUrl(String refreshUrl) {
        super.putString2("crm_salesforce_refresh_url", refreshUrl);
    }

    public String getSalesforceIdentityUrl() {
        return super.getString("crm_salesforce_identity_url", null);
    }

    public void setSalesforceIdentityUrl(String identityUrl) {
        super.putString2("crm_salesforce_identity_url", identityUrl);
    }

    public String getSalesforceServiceUrl() {
        return super.getString("crm_salesforce_service_url", null);
    }

    public void setSalesforceServiceUrl(String serviceUrl) {
        super.putString2("crm_salesforce_service_url", serviceUrl);
    }

    public String getSalesforceInstanceId() {
        return super.getString("crm_salesforce_instance_id", null);
    }

    public void setSalesforceInstanceId(String instanceId) {
        super.putString2("crm_salesforce_instance_id", instanceId);
    }

    public String getSalesforceInstanceName() {
        return super.getString("crm_salesforce_instance_name", null);
    }

    public void setSalesforceInstanceName(String instanceName) {
        super.putString2("crm_salesforce_instance_name", instanceName);
    }

    @Override
    public void clearAll() {
        // Only delegates to the inherited clearAll, which decides what is removed.
        super.clearAll();
    }
}
