/*
 * Starts the SDK from the game's Application: it opens the key-value cache, reads the settings
 * file from assets, points the network client at the configured server, loads the ad plugins and
 * the channel, and finally creates the login plugin. Any failure while reading or loading is
 * rethrown as IllegalStateException, which aborts start before loginPlugin is set. The user-id and
 * OAID getters read state that other code fills: the cached user_info JSON and report value 7.
 */
package com.melrolor.group.api;

import android.app.Application;
import android.text.TextUtils;

import com.melrolor.group.ad.AdPlugin;
import com.melrolor.group.ad.AdPluginManager;
import com.melrolor.group.channel.ChannelManager;
import com.melrolor.group.login.LoginPlugin;
import com.melrolor.group.net.SdkApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import static com.melrolor.group.cache.SdkCache.CACHE;

/**
 * The SDK's start: the game's Application calls onApplicationCreate, then drives the LoginPlugin.
 */
public class TYSDK {

    public static final TYSDK API = new TYSDK();

    private LoginPlugin loginPlugin;

    /**
     * Reads assets/ty_config.json, creates the ad plugins and the channel that it names.
     */
    public void onApplicationCreate(Application application) {
        // The cache has to be ready before anything that stores or reads through it.
        CACHE.init(application);
        try (InputStream in = application.getAssets().open("ty_config.json")) {
            // With the \A delimiter, next() returns the whole stream as one token; an empty file
            // throws, and the catch below turns that into IllegalStateException.
            String tyConfig = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONObject config = new JSONObject(tyConfig);
            // SdkApi.init clears held reports, so calling it before the plugins load keeps any
            // report they make during setup.
            SdkApi.init(config.getString("server"));
            AdPluginManager.getInstance.onApplicationCreate(application, tyConfig);
            ChannelManager.getInstance.onApplicationCreate(config.getString("channel"));
        } catch (Exception e) {
            throw new IllegalStateException("ty_config.json", e);
        }
        loginPlugin = new LoginPlugin();
    }

    public LoginPlugin getLoginPlugin() {
        return loginPlugin;
    }

    public String getUserID() {
        String userInfo = CACHE.getString("user_info");
        // A missing cached user gives "", as does unreadable JSON below.
        if (TextUtils.isEmpty(userInfo)) {
            return "";
        }
        try {
            return new JSONObject(userInfo).optString("user_id");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The OAID that an ad plugin last reported (report value 7), "" before any.
     */
    public String getOAID() {
        String oaid = AdPlugin.REPORT_VALUES.get(7);
        return oaid == null ? "" : oaid;
    }
}
