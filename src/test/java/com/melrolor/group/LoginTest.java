/*
 * Tests login against the in-memory SdkServer, where loginAs from the base class logs in under an
 * account name. The server's answers decide what happens: a new uid is registered, an empty uid is
 * refused with a message, and a token from an earlier login logs in again. The game's received
 * lines are parsed with user() to read what the server sent. The last test stops the server to
 * drive the network-error and retry path.
 */
package com.melrolor.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.melrolor.example.SdkTestBase;
import com.melrolor.group.api.TYSDK;
import com.melrolor.server.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends SdkTestBase {

    /**
     * Drops the fixed 14-character prefix and parses the rest. For example, "loginNotify 0
     * {\"user_id\":\"100000\"}" gives an object with user_id 100000. It is only meant for lines
     * with result 0.
     */
    static JSONObject user(String loginLine) throws Exception {
        return new JSONObject(loginLine.substring("loginNotify 0 ".length()));
    }

    @Test
    public void loginThroughChannelCachesUserAndTellsAdPlugins() throws Exception {
        loginAs("alice");
        JSONObject user = user(received("loginNotify 0"));
        // A uid the server has not seen is stored and answered with is_register true.
        assertTrue(user.getBoolean("is_register"));
        assertEquals(user.getString("user_id"), TYSDK.API.getUserID());
        // The register report reaches TurboAgent later than loginNotify, so it is waited for, not
        // checked at once.
        await(() -> logs("TurboAgent").contains("onRegister"));
    }

    @Test
    public void refusedLoginShowsServerMessageAndLogsOut() throws Exception {
        // The server answers an empty uid with code 1 and "empty account". The plugin shows that
        // message as a toast and logs out, which the game sees as switchAccountNotify 0.
        loginAs("");
        assertEquals("switchAccountNotify 0", received("switchAccountNotify"));
        assertEquals("empty account", ShadowToast.getTextOfLatestToast());
        // "unknown" is in no token map, so the server answers code 2 with "login expired".
        plugin.onLoginWithData(game, "unknown", new JSONArray());
        await(() -> "login expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", TYSDK.API.getUserID());
    }

    @Test
    public void tokenFromEarlierLoginLogsInAgain() throws Exception {
        loginAs("bob");
        JSONObject first = user(received("loginNotify 0"));
        // Cleared so that received finds the second loginNotify rather than the first.
        game.received.clear();
        plugin.onLoginWithData(game, first.getString("token"), new JSONArray());
        JSONObject again = user(received("loginNotify 0"));
        assertEquals(first.getString("user_id"), again.getString("user_id"));
        // A token login always passes register false, even though the same user_id comes back.
        assertFalse(again.getBoolean("is_register"));
    }

    @Test
    public void failedInitShowsNetworkErrorWhoseRetryAsksAgain() throws Exception {
        // With no server listening, the init request fails.
        server.stop();
        plugin.onLoginStart(game);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        AlertDialog error = dialogWith(null);
        assertFalse(loading.isShowing());
        // A new server on the same port is started before the retry, so that the retried init
        // succeeds and the guest login dialog with its EditText appears.
        server = new SdkServer(18090);
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialogWith(EditText.class);
    }
}
