/*
 * Callbacks through which a channel passes its init, login check, account switch, payment,
 * replenished payment, exit and real-name results.
 */
package com.melrolor.group.callback;

import org.json.JSONObject;

/**
 * Results of the distribution channel.
 */
public interface SdkListener {

    void onInitResult(int code);

    void onLoginCheck(int code, JSONObject jsonObject);

    void onSwitchAccount(int code);

    void onPaySuccess(int code, JSONObject jsonObject);

    void onReplenishPay(int code, JSONObject jsonObject);

    void onExit(int code);

    void onRealName(int code, JSONObject jsonObject);
}
