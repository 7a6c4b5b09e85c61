// Stand-in for the Toutiao AppLog SDK (com.bytedance.applog): the members the ad plugin calls, each call logged through the config's logger.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class AppLog {

    private static InitConfig config;

    static void log(String call) {
        if (config != null && config.logger != null) {
            config.logger.log("AppLog." + call, null);
        }
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + config.aid + " " + config.channel);
    }

    /**
     * This stand-in has no device to ask: the observer gets an id of its own making.
     */
    public static void setOaidObserver(IOaidObserver observer) {
        log("setOaidObserver");
        observer.onOaidLoaded(new IOaidObserver.Oaid(UUID.randomUUID().toString()));
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void setUserUniqueID(String id) {
        log("setUserUniqueID " + id);
    }
}
