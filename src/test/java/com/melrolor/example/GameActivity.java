/*
 * Test activity that plays the game's side. Each lifecycle, window, intent, result and permission
 * callback first runs the framework's own handling, then passes to the SDK's login plugin. It also
 * implements the SDK callback interface: it records each notification as a text line in the
 * received list and prints it, and the tests poll that list to see what reached the game.
 */
package com.melrolor.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melrolor.group.api.TYCallback;
import com.melrolor.group.api.TYSDK;
import com.melrolor.group.login.LoginPlugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part of the example: it forwards its lifecycle to the login plugin and prints each
 * callback of the SDK.
 */
public class GameActivity extends Activity implements TYCallback {

    /** Each callback received, as printed. */
    public final List<String> received = new ArrayList<>();

    /**
     * Looked up on every call instead of cached, so after the SDK is started again the new plugin
     * is the one used.
     */
    private LoginPlugin plugin() {
        return TYSDK.API.getLoginPlugin();
    }

    private void print(String line) {
        // Recorded before printing; the tests match these lines by prefix.
        received.add(line);
        System.out.println("game <- " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes first so the plugin holds the activity and the callback before any lifecycle
        // hook runs.
        plugin().init(this, this);
        plugin().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        plugin().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        plugin().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        plugin().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        plugin().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plugin().onDestroy(this);
    }

    @Override
    public void finish() {
        // Forwarded before super.finish(), while the other hooks forward after the framework call.
        plugin().onFinish(this);
        super.finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        plugin().onUserLeave(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        plugin().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        plugin().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        plugin().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugin().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        plugin().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void initNotify(int code) {
        print("initNotify " + code);
    }

    @Override
    public void loginNotify(int code, JSONObject user) {
        print("loginNotify " + code + " " + user);
    }

    @Override
    public void switchAccountNotify(int code) {
        print("switchAccountNotify " + code);
    }

    @Override
    public void payNotify(int code, JSONObject order) {
        // JSONObject's compact toString is the text the tests compare against, e.g.
        // {"order_id":"o600","total_fee":600}.
        print("payNotify " + code + " " + order);
    }

    @Override
    public void exitGame(int code) {
        print("exitGame " + code);
    }

    @Override
    public void realNameNotify(int code, JSONObject info) {
        print("realNameNotify " + code + " " + info);
    }
}
