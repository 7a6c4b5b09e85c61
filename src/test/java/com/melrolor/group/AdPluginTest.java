/*
 * Robolectric tests of the ad plugins against the test server set up by SdkTestBase. restart()
 * runs application and activity start again with the phone permission granted. That gives fresh
 * plugin instances, while the stored preferences and the shared report values remain. The checks
 * read the log lines each plugin writes under its tag and the reports the server records.
 */
package com.melrolor.group;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;

import com.melrolor.example.GameActivity;
import com.melrolor.example.SdkTestBase;
import com.melrolor.group.ad.AdPluginManager;
import com.melrolor.group.api.TYSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdPluginTest extends SdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the SDK and the game again, with the phone permission granted. */
    private ActivityController<GameActivity> restart() {
        // Granted before the start so the plugins find the permission already held when they set
        // up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TYSDK.API.onApplicationCreate(app);
        plugin = TYSDK.API.getLoginPlugin();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        return controller;
    }

    private static JSONObject order(int fee) throws Exception {
        return new JSONObject().put("order_id", "o" + fee).put("total_fee", fee);
    }

    @Test
    public void kuaishouWaitsForPhonePermission() {
        // Before afterPermissionGranted, that plugin's log has no init line at all.
        assertFalse(logs("TurboAgent").contains("init"));
        plugin.afterPermissionGranted(game, new String[0]);
        // startsWith also fixes the order: the init line comes first, then the activation line.
        assertTrue(logs("TurboAgent").startsWith("init 10001 melrolor guest\nonAppActive\n"));
    }

    @Test
    public void reportsWaitForServerInitThenGoInOrderWithOaid() throws Exception {
        plugin.onLoginStart(game);
        // Nothing has reached the server yet, because SdkApi holds reports until init answers.
        assertTrue(server.reports.isEmpty());
        // Three reports are expected once init answers, in the order they were queued.
        await(() -> server.reports.size() >= 3);
        String oaid = TYSDK.API.getOAID();
        // The expected text has the first report from one platform with value 1, then two reports
        // from the second platform with values 1 and 2, and the last one carries the OAID under
        // key 7.
        assertEquals("kuaishou 1 toutiao 1 toutiao 2 " + oaid, server.reports.get(0).getString("platform") + " "
            + server.reports.get(0).getString("1") + " " + server.reports.get(1).getString("platform") + " "
            + server.reports.get(1).getString("1") + " " + server.reports.get(2).getString("platform") + " "
            + server.reports.get(2).getString("1") + " " + server.reports.get(2).getString("7"));
        restart();
        // After the restart, the OAID kept in the shared report values reaches the new plugin
        // instance.
        assertTrue(logs("TurboAgent").contains("registerOAIDListener " + oaid));
    }

    @Test
    public void nextDayAndSeventhDayEvents() {
        // Mode 0 is MODE_PRIVATE; this is the same file AdPlugin writes.
        SharedPreferences days = app.getSharedPreferences("ty_ad", 0);
        // Today's day number, stored by the first start in startSdk.
        long today = days.getLong("first_launch_day", 0);
        // With ago 1, daysSinceFirstLaunch is 1 and only the next-day event fires; with 7, only
        // the week event fires; with 2, neither fires.
        for (int ago : new int[] {1, 7, 2}) {
            days.edit().putLong("first_launch_day", today - ago).commit();
            // Clearing the logs keeps each start's lines apart.
            ShadowLog.clear();
            restart();
            assertEquals(ago == 1, logs("TurboAgent").contains("onNextDayStay"));
            assertEquals(ago == 7, logs("TurboAgent").contains("onWeekStay"));
        }
    }

    @Test
    public void roleEventsReachBothPluginsAndNoTypeIsDropped() throws Exception {
        restart();
        plugin.onEvent(game, new JSONObject().put("req_type", "create_role").put("role_id", "r1").put("role_name", "Hero"));
        plugin.onEvent(game, new JSONObject().put("req_type", "role_upgrade").put("role_level", 5));
        // An event without req_type must produce no plugin line, so the log still ends with the
        // two typed events.
        plugin.onEvent(game, new JSONObject().put("role_level", 9));
        assertTrue(logs("TurboAgent").endsWith("onGameCreateRole Hero\nonGameUpgradeRole 5\n"));
        assertTrue(logs("ty_sdk").contains("AppLog.onEventCreateGameRole r1"));
    }

    @Test
    public void toutiaoTellsRegisterFromLogin() throws Exception {
        loginAs("dave");
        received("loginNotify 0");
        // The first login of a new account is logged as a registration, and the second login below
        // as a login with an empty first field.
        await(() -> logs("ty_sdk").contains("AppLog.onEventRegister account true"));
        loginAs("dave");
        await(() -> logs("ty_sdk").contains("AppLog.onEventLogin  true"));
    }

    @Test
    public void payReachesGameAlwaysAndAdPluginsOnlyForPaidSuccess() throws Exception {
        loginAs("erin");
        String userId = LoginTest.user(received("loginNotify 0")).getString("user_id");
        // Cleared so the assertion sees only the pay and real-name lines.
        game.received.clear();
        // A non-zero code reaches the game but not the ad plugins.
        plugin.onPaySuccess(1, order(100));
        // A zero fee with code 0 also reaches the game, but the expected logs show no ad purchase
        // for it.
        plugin.onPaySuccess(0, order(0));
        plugin.onPaySuccess(0, order(600));
        // A replenished payment reaches the ad plugins but, as the expected list shows, not the
        // game.
        plugin.onReplenishPay(0, order(300));
        plugin.onRealName(0, new JSONObject().put("adult", true));
        // Called on the manager directly with code -1; neither plugin may log a successful
        // purchase of 700.
        AdPluginManager.getInstance.onPay(-1, order(700));
        assertEquals("[payNotify 1 {\"order_id\":\"o100\",\"total_fee\":100}, payNotify 0 {\"order_id\":\"o0\",\"total_fee\":0}, "
            + "payNotify 0 {\"order_id\":\"o600\",\"total_fee\":600}, realNameNotify 0 {\"adult\":true}]", game.received.toString());
        assertTrue(logs("TurboAgent").endsWith("onPay 600\nonPay 300\n"));
        String toutiao = logs("ty_sdk");
        // The second plugin logs 300 as a successful purchase and writes its failure message for
        // the failed payment.
        assertTrue(toutiao.contains("AppLog.onEventPurchase 1 ¥ true 300") && toutiao.contains("支付失败，不调用sdk上报"));
        assertFalse(toutiao.contains("true 700") || toutiao.contains("true 100"));
        // The server must receive a report carrying the user id, fee and order id under keys 8, 9
        // and 10.
        await(() -> server.reports.stream().anyMatch(report -> "o600".equals(report.optString("10"))
            && userId.equals(report.optString("8")) && "600".equals(report.optString("9"))));
    }

    @Test
    public void lifecycleReachesAdPluginsResumeAndPauseIncluded() {
        // pause() drives the restarted activity through onPause, so the resume and pause hooks
        // both run.
        restart().pause();
        assertTrue(logs("TurboAgent").endsWith("onPageResume\nonPagePause\n"));
        assertTrue(logs("ty_sdk").contains("AppLog.onResume") && logs("ty_sdk").contains("AppLog.onPause"));
    }

    @Test
    public void savedPermissionsComeBackElseTheDefaults() {
        // With nothing saved, the defaults are the phone-state and storage permissions.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            plugin.getPermissions());
        plugin.savePermissions(game, new String[] {"a", "b"});
        // An empty array leaves the saved list unchanged.
        plugin.savePermissions(game, new String[0]);
        assertArrayEquals(new String[] {"a", "b"}, plugin.getPermissions());
    }
}
