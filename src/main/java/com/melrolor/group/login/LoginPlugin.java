/*
 * Runs the login flow on top of the channel and reports each result to the game's TYCallback. init
 * binds the channel and registers this object as its SdkListener. A login starts at onLoginStart
 * (channel login) or at onLoginWithData (server token login). Both paths pass through
 * afterPermissionsChecked, where the loginRunning guard admits one attempt. requestLogin then
 * calls SdkApi.requestInit and picks the login path, showing a retry dialog when the request
 * fails. Results come back through the SdkListener methods, and notifyLogin caches the user info
 * before it tells the game, the ad manager and the channel.
 */
package com.melrolor.group.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melrolor.group.ad.AdPluginManager;
import com.melrolor.group.api.TYCallback;
import com.melrolor.group.callback.RequestCallback;
import com.melrolor.group.callback.SdkListener;
import com.melrolor.group.channel.ChannelManager;
import com.melrolor.group.net.SdkApi;
import com.melrolor.group.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.melrolor.group.cache.SdkCache.CACHE;

public class LoginPlugin extends BasePlugin implements SdkListener {

    /**
     * Holds the activity passed to init. When onLoginCheck or loginWithToken fails, the logout
     * runs against this activity, not the one from the login call.
     */
    private Activity rootActivity;

    /**
     * Assigned only in init, so the listener methods that notify the game depend on init having
     * run first.
     */
    private TYCallback callback;

    @Override
    public void init(Activity activity, TYCallback tyCallback) {
        this.rootActivity = activity;
        this.callback = tyCallback;
        ChannelManager.getInstance.init(activity);
        ChannelManager.getInstance.getChannel().init(activity, this);

    }

    /**
     * The first permission callback of an attempt sets this to true. Only onLoginStart and
     * onLoginWithData clear it, so repeated callbacks, during an attempt or after it ends, start
     * no second request.
     */
    protected boolean loginRunning = false;

    @Override
    public void onLoginStart(Activity activity) {
        // Clearing the token makes requestLogin use the channel login path instead of
        // loginWithToken.
        loginToken = null;
        extraData = null;
        loginRunning = false;
        checkPermissionsAndLogin(activity);
    }

    private String loginToken;

    private JSONArray extraData;

    @Override
    public void onLoginWithData(Activity activity,String token, JSONArray array) {
        // A non-null token later selects loginWithToken; a null token falls back to the channel
        // login path.
        this.loginToken = token;
        this.extraData = array;
        loginRunning = false;
        checkPermissionsAndLogin(activity);
    }

    /**
     * 在授权完成后，先去自己的联网三方SDK初始化，然后请求登录信息
     *
     */
    private void requestLogin(final Activity activity) {
        ChannelManager.getInstance.getChannel().showLoading();
        SdkApi.requestInit(new RequestCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                ChannelManager.getInstance.getChannel().hideLoading();
                SdkApi.onInitialized(activity.getApplicationContext());
                // Branches on the token stored at the last login start. A null token goes to the
                // channel's own login; any other value goes to loginWithToken along with the
                // stored array.
                if(loginToken == null){
                    ChannelManager.getInstance.getChannel().login(activity);
                }else{
                    loginWithToken(loginToken,extraData);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ChannelManager.getInstance.getChannel().hideLoading();
                // The retry calls requestLogin directly, so it skips the loginRunning guard, which
                // is still true. The dialog only ever calls onSuccess.
                showNetworkErrorDialog(activity, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        requestLogin(activity);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            }
        });
    }

    /**
     * 网络异常弹框对话框
     *
     */
    protected void showNetworkErrorDialog(final Activity activity, final RequestCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled, so the retry button is the only way to close it.
        builder.setCancelable(false);
        builder.setTitle("网络连接异常");
        builder.setCancelable(false);
        builder.setMessage("请确认当前网络连接正常后再点击重试按钮，如有疑问，请联系客服");
        builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onSuccess(null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onSubmitData(Activity activity, JSONObject userExtraData) {
        ChannelManager.getInstance.getChannel().onSubmitData(activity,userExtraData);
    }

    @Override
    public void logout(Activity activity) {
        ChannelManager.getInstance.getChannel().logout(activity);
    }

    @Override
    public void exit(Activity activity) {
        ChannelManager.getInstance.getChannel().exit(activity);
    }

    protected boolean checkPermissionsAndLogin(Activity activity) {
        // Always returns true and requests no runtime permissions itself. The stored or default
        // permission list goes straight to afterPermissionsChecked.
        afterPermissionsChecked(activity,getPermissions());
        return true;
    }

    /**
     * 检查授权结果的回调
     *
     */
    @Override
    public void afterPermissionsChecked(Activity activity,String[] permissions) {
        // For each attempt, only the first of afterPermissionsChecked and afterPermissionGranted
        // gets past this guard, so requestLogin runs once.
        if (loginRunning) return;
        loginRunning = true;
        super.afterPermissionsChecked(activity,permissions);
        requestLogin(activity);
    }

    /**
     * 申请授权回调
     *
     */
    @Override
    public void afterPermissionGranted(Activity activity,String[] permissions) {
        if (loginRunning) return;
        loginRunning = true;
        super.afterPermissionGranted(activity,permissions);
        requestLogin(activity);
    }

    @Override
    public void onInitResult(int code) {
        callback.initNotify(code);
    }

    @Override
    public void onLoginCheck(int code, final JSONObject jsonObject) {
        // Code 0 reports the channel's payload as the final result. Any other code sends the
        // payload to SdkApi.checkLogin and reports the server's returned object instead.
        if (code == 0) {
            notifyLogin(0, jsonObject);
        } else {
            ChannelManager.getInstance.getChannel().showLoading();
            SdkApi.checkLogin(jsonObject, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ChannelManager.getInstance.getChannel().hideLoading();
                    notifyLogin(0, jsonObject);
                }

                @Override
                public void onFailure(int code, String msg) {
                    ChannelManager.getInstance.getChannel().hideLoading();
                    // When the check fails, the error text is shown and the channel logs out; the
                    // game callback is not notified.
                    ChannelManager.getInstance.showMessage(msg);
                    ChannelManager.getInstance.getChannel().logout(rootActivity);
                }
            });
        }
    }

    public void loginWithToken(String token,JSONArray array){
        ChannelManager.getInstance.getChannel().showLoading();
        SdkApi.loginWithToken(token,array, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ChannelManager.getInstance.getChannel().hideLoading();
                notifyLogin(0, jsonObject);
            }

            @Override
            public void onFailure(int code, String msg) {
                ChannelManager.getInstance.getChannel().hideLoading();
                ChannelManager.getInstance.showMessage(msg);
                ChannelManager.getInstance.getChannel().logout(rootActivity);
            }
        });
    }

    private void notifyLogin(int code, JSONObject jsonObject) {
        // Every call site passes code 0. The user info is cached before any listener runs, and
        // then the game callback, the ad manager and the channel are told, in that order.
        CACHE.put("user_info", jsonObject.toString());
        callback.loginNotify(code, jsonObject);
        AdPluginManager.getInstance.onLogin(code, jsonObject);
        ChannelManager.getInstance.getChannel().onLoginResult(code,jsonObject);
    }

    @Override
    public void onSwitchAccount(int code) {
        // Both cached user entries are removed and committed before the game and the ad manager
        // hear of the switch.
        CACHE.remove("account_userinfo");
        CACHE.remove("user_info");
        CACHE.commit();
        callback.switchAccountNotify(code);
        AdPluginManager.getInstance.onLogout();
    }

    @Override
    public void onPaySuccess(int code, JSONObject jsonObject) {
        LogUtil.log("----支付成功上报广告支付----" + code + "|" + jsonObject.toString());
        // The game hears about every payment result, but the ad manager only sees code 0.
        callback.payNotify(code, jsonObject);
        if(code == 0){
            AdPluginManager.getInstance.onPay(code, jsonObject);
        }
    }

    @Override
    public void onReplenishPay(int code, JSONObject jsonObject) {
        LogUtil.log("----补单上报广告支付----" + code + "|" + jsonObject.toString());
        // Replenished orders are reported only to the ad manager; the game callback is not called
        // here.
        if(code == 0){
            AdPluginManager.getInstance.onPay(code, jsonObject);
        }
    }

    @Override
    public void onExit(int code) {
        AdPluginManager.getInstance.onExit(code);
        callback.exitGame(code);
    }

    @Override
    public void onRealName(int code, JSONObject jsonObject) {
        callback.realNameNotify(code, jsonObject);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onUserLeave(Activity activity) {
        super.onUserLeave(activity);
    }
}
