// Stand-in for the SDK's own server: init, login check, token login and reports, kept in memory.
package com.melrolor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {

    /** Every report received, in order. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    private final Map<String, String> userIds = new HashMap<>();

    private final Map<String, String> tokens = new HashMap<>();

    private final HttpServer http;

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer.put("code", 0).put("msg", "ok");
            switch (exchange.getRequestURI().getPath()) {
                case "/init":
                    answer.put("data", new JSONArray());
                    break;
                case "/check_login":
                    String uid = body.optString("uid");
                    if (uid.isEmpty()) {
                        answer.put("code", 1).put("msg", "empty account");
                    } else {
                        boolean register = !userIds.containsKey(uid);
                        if (register) {
                            userIds.put(uid, String.valueOf(100000 + userIds.size()));
                        }
                        answer.put("data", login(userIds.get(uid), register));
                    }
                    break;
                case "/login_token":
                    String userId = tokens.get(body.optString("token"));
                    if (userId == null) {
                        answer.put("code", 2).put("msg", "login expired");
                    } else {
                        answer.put("data", login(userId, false));
                    }
                    break;
                case "/report":
                    reports.add(body);
                    break;
                default:
                    answer.put("code", 404).put("msg", "unknown call");
            }
        } catch (Exception e) {
            answer = new JSONObject(Map.of("code", 500, "msg", String.valueOf(e)));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Each login gets a new token, which a later token login accepts. */
    private JSONObject login(String userId, boolean register) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return new JSONObject().put("user_id", userId).put("token", token).put("is_register", register);
    }
}
