/*
 * Loads the ad plugins by reflection from the keys of the settings' "ad" object, then fans out
 * every lifecycle, permission, event, login, pay and exit call to each loaded plugin in list
 * order. Each plugin receives the full settings text and picks its own entry out of it.
 * onApplicationCreate must run before the forwarding calls; until then the list is empty and they
 * do nothing.
 */
package com.melrolor.group.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Creates the ad plugins named in the settings' "ad" object and forwards each call to every plugin,
 * in the settings' order.
 */
public class AdPluginManager {

    /**
     * Created eagerly; the SDK entry point and the tests use this one instance.
     */
    public static final AdPluginManager getInstance = new AdPluginManager();

    private final List<AdPlugin> plugins = new ArrayList<>();

    public void onApplicationCreate(Application application, String tyConfig) throws Exception {
        // Clearing first makes a repeated start replace the plugins instead of appending
        // duplicates.
        plugins.clear();
        Iterator<String> names = new JSONObject(tyConfig).getJSONObject("ad").keys();
        while (names.hasNext()) {
            // Each key must name an AdPlugin subclass with a no-argument constructor; any failure
            // propagates and stops loading, and the plugins added before it stay in the list.
            AdPlugin plugin = (AdPlugin) Class.forName(names.next()).getDeclaredConstructor().newInstance();
            // The plugin is set up before it is added, so a plugin whose setup throws never
            // receives forwarded calls.
            plugin.onApplicationCreate(application, tyConfig);
            plugins.add(plugin);
        }
    }

    /**
     * Plugins run in list order on the caller's thread; an exception from one skips the plugins
     * after it.
     */
    private void each(Consumer<AdPlugin> call) {
        for (AdPlugin plugin : plugins) {
            call.accept(plugin);
        }
    }

    /**
     * The Bundle is not passed on, because AdPlugin.onCreate takes only the activity.
     */
    public void onCreate(Activity activity, Bundle bundle) { each(p -> p.onCreate(activity)); }

    public void onStart(Activity activity) { each(p -> p.onStart(activity)); }

    public void onRestart(Activity activity) { each(p -> p.onRestart(activity)); }

    public void onResume(Activity activity) { each(p -> p.onResume(activity)); }

    public void onPause(Activity activity) { each(p -> p.onPause(activity)); }

    public void onStop(Activity activity) { each(p -> p.onStop(activity)); }

    public void onDestroy(Activity activity) { each(p -> p.onDestroy(activity)); }

    public void onFinish(Activity activity) { each(p -> p.onFinish(activity)); }

    public void onUserLeave(Activity activity) { each(p -> p.onUserLeave(activity)); }

    public void onNewIntent(Activity activity, Intent intent) { each(p -> p.onNewIntent(activity, intent)); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        each(p -> p.onActivityResult(activity, requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        each(p -> p.onRequestPermissionsResult(activity, requestCode, permissions, grantResults));
    }

    public void afterPermissionsChecked(Activity activity, String[] permissions) {
        each(p -> p.afterPermissionsChecked(activity, permissions));
    }

    public void afterPermissionGranted(Activity activity, String[] permissions) {
        each(p -> p.afterPermissionGranted(activity, permissions));
    }

    public void onEvent(Context context, JSONObject jsonObject) { each(p -> p.onEvent(context, jsonObject)); }

    public void onLogin(int code, JSONObject jsonObject) { each(p -> p.onLogin(code, jsonObject)); }

    public void onLogout() { each(AdPlugin::onLogout); }

    public void onPay(int code, JSONObject jsonObject) { each(p -> p.onPay(code, jsonObject)); }

    public void onExit(int code) { each(p -> p.onExit(code)); }
}
