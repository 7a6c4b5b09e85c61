/*
 * Shared base for ad plugins. Each instance parses the whole settings JSON at application start,
 * then finds its own "ad" entry by its concrete class name and splits that entry on "|".
 * attachContext must run before isNextDay or isSeventhDay, because it creates the preferences that
 * hold the first-launch day number. Report values live in one static sorted map shared by every
 * plugin, so a value put by one plugin is also sent by another plugin's report, tagged with the
 * sending plugin's platform.
 */
package com.melrolor.group.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.melrolor.group.net.SdkApi;
import com.melrolor.group.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Base of the ad plugins. Its entry in the "ad" settings is "platform|appId|appName". The report
 * values are shared by all ad plugins and kept between reports. The hooks do nothing by default.
 */
public abstract class AdPlugin {

    /**
     * Keyed by report-value number, and the TreeMap keeps the keys ascending, so report() writes
     * them in numeric order. The map is static, so values outlive any one report or plugin
     * instance, and nothing in this class removes entries.
     */
    public static final Map<Integer, String> REPORT_VALUES = new TreeMap<>();

    private static final String FIRST_DAY_KEY = "first_launch_day";

    private JSONObject config;

    private SharedPreferences preferences;

    public void onApplicationCreate(Application application, String tyConfig) {
        try {
            // Invalid JSON becomes an unchecked exception, so a bad settings text stops
            // application start.
            config = new JSONObject(tyConfig);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String[] getAdParams() {
        // Example: with "ad": {"x.Y": "p|123|Game"} and this class being x.Y, the result is
        // ["p","123","Game"]; if the entry is absent, optString gives "" and the split gives [""].
        return config.optJSONObject("ad").optString(getClass().getName()).split("\\|");
    }

    public String getAppChannel() {
        return config.optString("app_channel");
    }

    /**
     * The first call stores today as the first launch day.
     */
    public void attachContext(Context context) {
        preferences = context.getSharedPreferences("ty_ad", Context.MODE_PRIVATE);
        if (!preferences.contains(FIRST_DAY_KEY)) {
            // commit() writes synchronously, so the day is stored before any day check runs; later
            // calls keep the first value because of the contains test.
            preferences.edit().putLong(FIRST_DAY_KEY, today()).commit();
        }
    }

    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset is added before dividing, so the day number changes at local midnight
        // rather than UTC midnight; at UTC+8, 20:00 UTC on day N already counts as day N+1.
        return (now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
    }

    private long daysSinceFirstLaunch() {
        // With today() as the default, a missing entry counts as 0 days.
        return today() - preferences.getLong(FIRST_DAY_KEY, today());
    }

    public boolean isNextDay() {
        return daysSinceFirstLaunch() == 1;
    }

    public boolean isSeventhDay() {
        return daysSinceFirstLaunch() == 7;
    }

    public void log(String msg) {
        LogUtil.log(msg);
    }

    public void putReportValue(int key, String value) {
        REPORT_VALUES.put(key, value);
    }

    /**
     * Sends every value set so far, with this plugin's platform, to the SDK server.
     */
    public void report() throws JSONException {
        // Index 0 of the ad params is the platform; each shared value is then added under its key
        // as a string, e.g. key 7 becomes "7".
        JSONObject values = new JSONObject().put("platform", getAdParams()[0]);
        for (Map.Entry<Integer, String> entry : REPORT_VALUES.entrySet()) {
            values.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        // SdkApi holds the values until the server's init has answered.
        SdkApi.report(values);
    }

    public void onCreate(Activity activity) {}

    public void onStart(Activity activity) {}

    public void onRestart(Activity activity) {}

    public void onResume(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onDestroy(Activity activity) {}

    public void onFinish(Activity activity) {}

    public void onUserLeave(Activity activity) {}

    public void onNewIntent(Activity activity, Intent intent) {}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}

    public void afterPermissionsChecked(Activity activity, String[] permissions) {}

    public void afterPermissionGranted(Activity activity, String[] permissions) {}

    public void onEvent(Context context, JSONObject jsonObject) {}

    public void onLogin(int code, JSONObject jsonObject) {}

    public void onLogout() {}

    public void onPay(int code, JSONObject jsonObject) {}

    public void onExit(int code) {}
}
