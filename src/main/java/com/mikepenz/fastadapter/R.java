package com.mikepenz.fastadapter;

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

import app.ui.LoginPreferences;
import app.ui.PreferenceStores;

/**
 * What the login screens remember of the last account (an app class filed under a library's
 * name), read from the login preferences when created: ˏ and environment the environment, ˋ the
 * login options offered for it, ʻ the option last used, ॱ the user id and ˊ the organisation id of
 * the last login (-1 when none), ˎ whether a real account, not a demo, has logged in before.
 */
public final class R {
    private final LoginPreferences prefs;
    /** The environment this process stored last: read back as it is, not parsed from its name again. */
    private static SPEnvironment stored;
    public SPEnvironment ˏ;
    public SPEnvironment environment;
    public List<LoginOption> ˋ;
    public LoginOption ʻ;
    public int ॱ;
    public int ˊ;
    public boolean ˎ;

    public R(Context context) {
        this.prefs = new PreferenceStores(context).ˋ();
        ˏ();
    }

    /**
     * Stores the flow's environment, options and chosen option, and the ids and account kind once
     * logged in; the fields keep what was read before until ˏ() reads again.
     */
    public void ˊ(AddAccountInfo info) {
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
    public void ˏ() {
        String env = prefs.getEnvironmentName();
        ˏ = TextUtils.isEmpty(env) ? null : stored != null && env.equals(stored.toString()) ? stored : SPEnvironment.parse(env);
        environment = ˏ;
        ˋ = new ArrayList<>();
        String options = prefs.getLoginOptionsRaw();
        if (!TextUtils.isEmpty(options)) {
            for (JsonElement option : new JsonParser().parse(options).getAsJsonArray()) {
                ˋ.add(new LoginOption(option.getAsJsonObject()));
            }
        }
        String last = prefs.getLastLoginOptionRaw();
        ʻ = TextUtils.isEmpty(last) ? null : new LoginOption(new JsonParser().parse(last).getAsJsonObject());
        ॱ = prefs.getLastUserId();
        ˊ = prefs.getLastOrganisationId();
        ˎ = prefs.hasLoggedInRealAccount();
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
