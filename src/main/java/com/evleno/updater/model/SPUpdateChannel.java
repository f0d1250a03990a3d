/*
 * Builds a channel from JSON through the inherited fromJson and keeps the container passed in with
 * it. Only when the JSON is an object with an "icon-blueprints" member does it also read icon
 * information from that same object; otherwise iconInfo stays null.
 */
package com.evleno.updater.model;

import android.annotation.SuppressLint;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.model.SPChannel;
import com.evleno.model.icons.SPUpdateIconInfo;

import app.ui.ChannelContainer;

@SuppressLint("ParcelCreator")
public class SPUpdateChannel extends SPChannel {
    public ChannelContainer channelConfig;
    public SPUpdateIconInfo iconInfo;

    public SPUpdateChannel(JsonElement jsonElement, ChannelContainer info) {
        this.channelConfig = info;
        this.fromJson(jsonElement);
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject json = (JsonObject) jsonElement;
            if (json.has("icon-blueprints")) {
                iconInfo = new SPUpdateIconInfo();
                iconInfo.readFromJson(json);
            }
        }
    }
}
