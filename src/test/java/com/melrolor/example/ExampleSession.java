package com.melrolor.example;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The example: one game session against the stand-in server, printing each callback. Run it with
 * mvn -q test -Dtest=ExampleSession -Daccount=NAME
 */
public class ExampleSession extends SdkTestBase {

    @Test
    public void play() throws Exception {
        loginAs(System.getProperty("account", "player"));
        received("loginNotify");
        JSONObject role = new JSONObject().put("req_type", "create_role")
            .put("role_id", "r1").put("role_name", "Hero").put("role_level", 1);
        plugin.onSubmitData(game, role);
        plugin.onEvent(game, role);
        plugin.onPaySuccess(0, new JSONObject().put("order_id", "o1").put("total_fee", 600));
        plugin.logout(game);
        received("switchAccountNotify");
        plugin.exit(game);
        received("exitGame");
        Thread.sleep(300); // the last reports are sent off the main thread
        System.out.println("reports received by the server: " + server.reports);
    }
}
