// Stand-in for the Kuaishou ad SDK (com.kwai.monitor.log): the members the ad plugin calls, logging each call.
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Every method here only writes a debug line under the tag TurboAgent, while the Kuaishou SDK
 * itself sends these events to its servers.
 */
public class TurboAgent {

    private static TurboConfig config;

    private static void log(String call) {
        Log.d("TurboAgent", call);
    }

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        log("init " + config.appId + " " + config.appName + " " + config.appChannel);
    }

    /**
     * Hands the listener the OAID that the config's proxy gives.
     */
    public static void registerOAIDListener(Context context, OAIDListener listener) {
        String oaid = config.oaidProxy.getOAID();
        log("registerOAIDListener " + oaid);
        listener.OnOAIDValid(oaid);
    }

    public static void onAppActive() {
        log("onAppActive");
    }

    public static void onNextDayStay() {
        log("onNextDayStay");
    }

    public static void onWeekStay() {
        log("onWeekStay");
    }

    public static void onGameCreateRole(String roleName) {
        log("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        log("onGameUpgradeRole " + level);
    }

    public static void onPageResume(Activity activity) {
        log("onPageResume");
    }

    public static void onPagePause(Activity activity) {
        log("onPagePause");
    }

    public static void onRegister() {
        log("onRegister");
    }

    public static void onPay(int money) {
        log("onPay " + money);
    }
}
