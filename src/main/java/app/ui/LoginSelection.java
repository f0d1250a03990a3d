package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evleno.login.model.AddAccountInfo;
import com.evleno.login.model.LoginOption;
import com.evleno.session.SPEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the login screens remember of the last account, read from the login preferences when
 * created: lastEnvironment and environment the environment, loginOptions the login options offered
 * for it, lastLoginOption the option last used, lastUserId the user id and lastOrganisationId the
 * organisation id of the last login (-1 when none), hasLoggedInRealAccount whether a real account,
 * not a demo, has logged in before.
 */
public final class LoginSelection {
    private final LoginPreferences prefs;
    /** The environment this process stored last: read back as it is, not parsed from its name again. */
    private static SPEnvironment stored;
    public SPEnvironment lastEnvironment;
    public SPEnvironment environment;
    public List<LoginOption> loginOptions;
    public LoginOption lastLoginOption;
    public int lastUserId;
    public int lastOrganisationId;
    public boolean hasLoggedInRealAccount;

    public LoginSelection(Context context) {
        this.prefs = new PreferenceStores(context).ˋ();
        load();
    }

    /**
     * Stores the flow's environment, options and chosen option, and the ids and account kind once
     * logged in; the fields keep what was read before until load() reads again.
     */
    public void save(AddAccountInfo info) {
        prefs.setEnvironmentName(info.environment == null ? "" : info.environment.toString());
        stored = info.environment;
        prefs.setLoginOptionsRaw(info.loginOptions == null ? "" : toJson(info.loginOptions).toString());
        prefs.setLastLoginOptionRaw(info.loginOption == null ? "" : toJson(info.loginOption).toString());
        prefs.setDemo(info.enabled);
        if (info.authInfo != null) {
            prefs.setLastUserId(info.authInfo.userId);
            prefs.setLastOrganisationId(info.authInfo.organisationId);
            if (!info.enabled) {
                prefs.setHasLoggedInRealAccount(true);
            }
        }
    }

    /**
     * Reads the stored values into the fields.
     */
    public void load() {
        String env = prefs.getEnvironmentName();
        lastEnvironment = TextUtils.isEmpty(env) ? null : stored != null && env.equals(stored.toString()) ? stored : SPEnvironment.parse(env);
        environment = lastEnvironment;
        loginOptions = new ArrayList<>();
        String options = prefs.getLoginOptionsRaw();
        if (!TextUtils.isEmpty(options)) {
            for (JsonElement option : new JsonParser().parse(options).getAsJsonArray()) {
                loginOptions.add(new LoginOption(option.getAsJsonObject()));
            }
        }
        String last = prefs.getLastLoginOptionRaw();
        lastLoginOption = TextUtils.isEmpty(last) ? null : new LoginOption(new JsonParser().parse(last).getAsJsonObject());
        lastUserId = prefs.getLastUserId();
        lastOrganisationId = prefs.getLastOrganisationId();
        hasLoggedInRealAccount = prefs.hasLoggedInRealAccount();
    }

    private static JsonArray toJson(List<LoginOption> options) {
        JsonArray array = new JsonArray();
        for (LoginOption option : options) {
            array.add(toJson(option));
        }
        return array;
    }

    private static JsonObject toJson(LoginOption option) {
        JsonObject json = new JsonObject();
        json.addProperty("type", option.getType().key);
        json.addProperty("loginUrl", option.getLoginUrl());
        json.addProperty("id", option.getId());
        json.addProperty("logoUrl", option.getLogoUrl());
        json.addProperty("name", option.getName());
        json.addProperty("externalId", option.getExternalId());
        return json;
    }
}
