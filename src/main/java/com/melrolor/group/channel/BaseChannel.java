/*
 * Base for distribution channels. init stores the game's activity and the listener that receives
 * channel results, and builds a progress dialog bound to that activity. Subclasses must supply
 * login, logout and exit; every other hook has an empty default. init must run before showLoading
 * or hideLoading, since both use the dialog it creates.
 */
package com.melrolor.group.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melrolor.group.callback.SdkListener;

import org.json.JSONObject;

/**
 * A distribution channel: login, logout and exit are the channel SDK's; it reports to the
 * SdkListener. The lifecycle and data hooks do nothing unless a channel overrides them.
 */
public abstract class BaseChannel {

    /**
     * Set by init; subclasses reach the game through this field and listener.
     */
    protected Activity activity;

    protected SdkListener listener;

    private ProgressDialog loading;

    public void init(Activity activity, SdkListener listener) {
        this.activity = activity;
        this.listener = listener;
        loading = new ProgressDialog(activity);
        // Not cancellable, so the back key does not close it; hideLoading is the way to close it.
        loading.setCancelable(false);
    }

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity);

    public void showLoading() {
        loading.show();
    }

    public void hideLoading() {
        loading.dismiss();
    }

    public void onLoginResult(int code, JSONObject jsonObject) {}

    public void onSubmitData(Activity activity, JSONObject userExtraData) {}

    public void onEvent(Context context, JSONObject jsonObject) {}

    public void onActivityFlag(Activity activity, int flag) {}

    public void onCreate(Activity activity, Bundle bundle) {}

    public void onStart(Activity activity) {}

    public void onRestart(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onDestroy(Activity activity) {}

    public void onFinish(Activity activity) {}

    public void onUserLeave(Activity activity) {}

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {}

    public void onNewIntent(Activity activity, Intent intent) {}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {}

    public void afterPermissionsChecked(Activity activity, String[] permissions) {}

    public void afterPermissionGranted(Activity activity, String[] permissions) {}
}
