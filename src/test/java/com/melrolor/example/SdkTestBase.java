package com.melrolor.example;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melrolor.group.ad.AdPlugin;
import com.melrolor.group.api.TYSDK;
import com.melrolor.group.login.LoginPlugin;
import com.melrolor.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in SDK server on the settings' port, the SDK and the game's activity, as a game
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SdkServer server;

    protected LoginPlugin plugin;

    protected GameActivity game;

    @Before
    public void startSdk() throws Exception {
        server = new SdkServer(18090);
        AdPlugin.REPORT_VALUES.clear(); // a new process starts with no report values
        TYSDK.API.onApplicationCreate(RuntimeEnvironment.getApplication());
        plugin = TYSDK.API.getLoginPlugin();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for a dialog that shows a view of that class, or no view of its own for null. */
    protected static AlertDialog dialogWith(Class<?> viewClass) throws InterruptedException {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Object view = dialog == null ? null : shadowOf(dialog).getView();
            return dialog != null && dialog.isShowing() && (viewClass == null ? view == null : viewClass.isInstance(view));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Starts a login and types the account into the channel's login dialog. */
    protected void loginAs(String account) throws InterruptedException {
        plugin.onLoginStart(game);
        AlertDialog dialog = dialogWith(EditText.class);
        ((EditText) shadowOf(dialog).getView()).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected String received(String prefix) throws InterruptedException {
        await(() -> game.received.stream().anyMatch(line -> line.startsWith(prefix)));
        return game.received.stream().filter(line -> line.startsWith(prefix)).reduce((a, b) -> b).get();
    }

    protected static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> text.append(item.msg).append('\n'));
        return text.toString();
    }
}
