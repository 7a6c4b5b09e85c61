/*
 * Tests the SDK plugin against GuestChannel through the base class's game, plugin and log helpers.
 * Each test checks what reaches the game, the cache, TYSDK.API or the logs. RecordingChannel
 * records lifecycle calls into a static list, which the last test reads after making it the active
 * channel.
 */
package com.melrolor.group;

import android.app.Activity;

import com.melrolor.channel.GuestChannel;
import com.melrolor.example.GameActivity;
import com.melrolor.example.SdkTestBase;
import com.melrolor.group.api.TYSDK;
import com.melrolor.group.channel.ChannelManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.melrolor.group.cache.SdkCache.CACHE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChannelTest extends SdkTestBase {

    public static class RecordingChannel extends GuestChannel {
        /**
         * Static because ChannelManager builds the channel itself from a class name, so the test
         * can only read the calls through the class.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public void onStart(Activity activity) { calls.add("start"); }

        @Override
        public void onStop(Activity activity) { calls.add("stop"); }

        @Override
        public void onActivityFlag(Activity activity, int flag) { calls.add("flag " + flag); }
    }

    @Test
    public void initAnswersTheGame() {
        // GuestChannel.init answers onInitResult(0) at once, so the init result is the first line
        // the game gets.
        assertEquals("initNotify 0", game.received.get(0));
    }

    @Test
    public void logoutClearsCachedUserAndTellsGameAndAdPlugins() throws Exception {
        loginAs("carol");
        received("loginNotify 0");
        // Set by hand so that the test can see logout empty it.
        CACHE.put("account_userinfo", "carol");
        plugin.logout(game);
        assertEquals("switchAccountNotify 0", received("switchAccountNotify"));
        assertEquals("", TYSDK.API.getUserID());
        assertEquals("", CACHE.getString("account_userinfo"));
        // The AppLog stub sends each call through the config's logger, so the plugin passing a
        // null id shows up as this ty_sdk line.
        assertTrue(logs("ty_sdk").contains("AppLog.setUserUniqueID null"));
    }

    @Test
    public void exitTellsTheGame() throws Exception {
        plugin.exit(game);
        assertEquals("exitGame 0", received("exitGame"));
    }

    @Test
    public void roleDataAndLifecycleReachTheChannel() throws Exception {
        plugin.onSubmitData(game, new JSONObject().put("role_id", "r7"));
        // GuestChannel.onSubmitData logs the object through LogUtil, and a one-key JSONObject
        // prints as {"role_id":"r7"}.
        assertTrue(logs("ty_sdk").contains("GuestChannel role data: {\"role_id\":\"r7\"}"));
        // This must run before the activity is built, or its lifecycle calls would go to the old
        // channel.
        ChannelManager.getInstance.onApplicationCreate(RecordingChannel.class.getName());
        // setup() brings the activity through start and stop() then stops it, which gives the
        // order start, stop, flag 3.
        Robolectric.buildActivity(GameActivity.class).setup().stop();
        plugin.onActivityFlag(game, 3);
        assertEquals(List.of("start", "stop", "flag 3"), RecordingChannel.calls);
    }
}
