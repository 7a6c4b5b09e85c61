// Stand-in for a distribution channel's SDK: a guest channel whose login dialog takes any account.
package com.melrolor.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.melrolor.group.callback.SdkListener;
import com.melrolor.group.channel.BaseChannel;
import com.melrolor.group.util.LogUtil;

import org.json.JSONObject;

import java.util.Collections;

public class GuestChannel extends BaseChannel {

    @Override
    public void init(Activity activity, SdkListener listener) {
        super.init(activity, listener);
        listener.onInitResult(0);
    }

    /**
     * The account typed in the dialog is handed on as the channel's login data {"uid": account}.
     */
    @Override
    public void login(Activity activity) {
        final EditText account = new EditText(activity);
        account.setHint("account");
        new AlertDialog.Builder(activity)
            .setTitle("Guest login")
            .setView(account)
            .setCancelable(false)
            .setPositiveButton("Login", (dialog, which) -> listener.onLoginCheck(1,
                new JSONObject(Collections.singletonMap("uid", account.getText().toString()))))
            .show();
    }

    @Override
    public void logout(Activity activity) {
        listener.onSwitchAccount(0);
    }

    @Override
    public void exit(Activity activity) {
        listener.onExit(0);
    }

    @Override
    public void onSubmitData(Activity activity, JSONObject userExtraData) {
        LogUtil.log("GuestChannel role data: " + userExtraData);
    }
}
