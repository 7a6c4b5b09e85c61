// Stand-in for the Toutiao AppLog SDK (com.bytedance.applog): the members the ad plugin calls, each call logged through the config's logger.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventCreateGameRole(String roleId) {
        AppLog.log("onEventCreateGameRole " + roleId);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.log("onEventRegister " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.log("onEventLogin " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.log("onEventPurchase " + num + " " + currency + " " + success + " " + amount);
    }
}
