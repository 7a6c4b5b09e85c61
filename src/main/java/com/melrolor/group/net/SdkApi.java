/*
 * Sends JSON bodies by HTTP POST to the configured server plus a path, on one background thread,
 * so requests run one at a time in submission order. The answer's code, message and data go to the
 * callback on the main looper: onSuccess only for code 0, and onFailure otherwise, with -1 when
 * the connection or parsing fails. Reports are held in a list until onInitialized and then flushed
 * in order; init resets that gate and drops held reports.
 */
package com.melrolor.group.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrolor.group.callback.RequestCallback;
import com.melrolor.group.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls to the SDK server: JSON is POSTed to the server's base URL plus a path, off the main thread.
 * The answer {"code":0,"msg":...,"data":...} comes back on the main thread: data for code 0, else
 * the code and message; an I/O error is code -1.
 */
public class SdkApi {

    /**
     * A single worker thread, so posts leave in the order they were queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static String server;

    /**
     * Read and written only under the class lock, together with pendingReports; because report and
     * onInitialized are synchronized, no report can fall between the flush and the flag change.
     */
    private static boolean initialized;

    private static final List<JSONObject> pendingReports = new ArrayList<>();

    public static synchronized void init(String serverUrl) {
        server = serverUrl;
        // Reset here so that after a restart, reports are held again until the server answers
        // init.
        initialized = false;
        pendingReports.clear();
    }

    public static void requestInit(RequestCallback<JSONArray> callback) {
        post("init", new JSONObject(), callback);
    }

    /**
     * The server's init has answered: the reports made before it are sent now, in order.
     */
    public static synchronized void onInitialized(Context context) {
        initialized = true;
        for (JSONObject values : pendingReports) {
            // Reports have no callback; their outcome is only logged.
            post("report", values, null);
        }
        pendingReports.clear();
    }

    public static void checkLogin(JSONObject loginData, RequestCallback<JSONObject> callback) {
        post("check_login", loginData, callback);
    }

    public static void loginWithToken(String token, JSONArray array, RequestCallback<JSONObject> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token).put("data", array);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        post("login_token", body, callback);
    }

    public static synchronized void report(JSONObject values) {
        if (initialized) {
            post("report", values, null);
        } else {
            pendingReports.add(values);
        }
    }

    private static <T> void post(final String path, final JSONObject body, final RequestCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Plain concatenation, so the server value must end where the path begins: a base ending
        // in "/api/" with path "init" gives ".../api/init".
        final String url = server + path;
        EXECUTOR.execute(() -> {
            // Starts at -1, so a failure before the answer is parsed reports -1.
            int code = -1;
            String msg;
            Object data = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                // With output enabled, HttpURLConnection sends the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                try (InputStream in = connection.getInputStream()) {
                    JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    // An answer without a code counts as -1, a failure.
                    code = answer.optInt("code", -1);
                    msg = answer.optString("msg");
                    data = answer.opt("data");
                }
            } catch (IOException | JSONException e) {
                // Only I/O and JSON errors are caught here, and msg takes the exception text; code
                // stays -1 unless the answer was already parsed.
                msg = e.getMessage();
            }
            // Every result is logged, including reports that have no callback.
            LogUtil.log("SdkApi " + path + " -> " + code + " " + msg);
            final int resultCode = code;
            final String resultMsg = msg;
            final Object result = data;
            if (callback != null) {
                main.post(() -> {
                    if (resultCode == 0) {
                        // Unchecked cast: T has to match the data's JSON type, e.g. JSONArray for
                        // init and JSONObject for the login calls.
                        callback.onSuccess((T) result);
                    } else {
                        callback.onFailure(resultCode, resultMsg);
                    }
                });
            }
        });
    }
}
