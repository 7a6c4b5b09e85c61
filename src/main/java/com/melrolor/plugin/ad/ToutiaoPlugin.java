/*
 * Reports app start, OAID, login, registration, role creation and payment to the AppLog library,
 * and adds matching entries through putReportValue and report. initAd configures and starts AppLog
 * once. It is reached from onCreate when phone-state permission is held, or from either permission
 * callback. The user unique id follows the session: it is set from user_id on login and cleared on
 * logout. Each hook does nothing until initAd has run.
 */
package com.melrolor.plugin.ad;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.melrolor.group.ad.AdPlugin;
import com.melrolor.group.api.TYSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoPlugin extends AdPlugin {

    /**
     * Set at the top of initAd so that, of its three possible callers, only the first starts
     * AppLog.
     */
    private boolean initialized = false;

    @Override
    public void onApplicationCreate(Application application, String tyConfig) {
        super.onApplicationCreate(application, tyConfig);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if(hasPhonePermission(activity)){
            initAd(activity.getApplicationContext());
        }
    }

    private void initAd(Context applicationContext){
        if(initialized) return;
        initialized = true;
        String[] values = getAdParams();
        // values[1] is the app id and getAppChannel supplies the channel, so getAdParams needs at
        // least two entries.
        InitConfig config = new InitConfig(values[1], getAppChannel());
        config.setUriConfig(0);
        config.setEnablePlay(true);
        // AppLog messages are routed to this plugin's log, with the throwable appended to the
        // text.
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                ToutiaoPlugin.this.log(msg+throwable);
            }
        });
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(applicationContext, config);
        log("头条广告SDK初始化成功");
        try{
            // Slot 1 is "1" at init, "2" on OAID, "3" on registration and "4" on payment. A failed
            // report does not stop the OAID observer from being set.
            putReportValue(1,"1");
            report();
        }catch (Exception e){
            e.printStackTrace();
        }
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {
                // Only a non-null OAID with a non-empty id is reported, in slot 7.
                if(oaid!=null && !TextUtils.isEmpty(oaid.id)){
                    ToutiaoPlugin.this.log("头条广告SDK获取OAID="+oaid.id);
                    try{
                        ToutiaoPlugin.this.putReportValue(1,"2");
                        ToutiaoPlugin.this.putReportValue(7,oaid.id);
                        ToutiaoPlugin.this.report();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean hasPhonePermission(Activity activity){
        // Returns false only when both the device and the target are API 23 or later and
        // READ_PHONE_STATE is denied. A failed package lookup returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);

                if (packageInfo != null && packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Page timing reaches AppLog only after init; before that, only the base class hears about
        // resume and pause.
        if(initialized){
            log("头条广告--AppLog.onResume");
            AppLog.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if(initialized){
            log("头条广告--AppLog.onPause");
            AppLog.onPause(activity);
        }
    }

    @Override
    public void afterPermissionsChecked(Activity activity, String[] permissions) {
        // Setup runs without checking the permissions, and the base class's handler is skipped.
        initAd(activity.getApplicationContext());
    }

    @Override
    public void afterPermissionGranted(Activity activity, String[] permissions) {
        initAd(activity.getApplicationContext());
    }

    @Override
    public void onEvent(Context context, JSONObject jsonObject) {
        super.onEvent(context, jsonObject);
        try{
            // Only create_role is reported, keyed by role_id. A missing req_type or role_id throws
            // JSONException, which is caught here, so the event is dropped.
            if(!initialized) return;
            if(jsonObject.getString("req_type").equals("create_role")){
                GameReportHelper.onEventCreateGameRole(jsonObject.getString("role_id"));
                log("上报了头条用户创建角色事件");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLogin(int code, JSONObject jsonObject) {
        super.onLogin(code, jsonObject);
        if(!initialized) return;
        // A missing user_id sets the unique id to the empty string.
        AppLog.setUserUniqueID(jsonObject.optString("user_id"));
        boolean isReg = jsonObject.optBoolean("is_register");
        // A registration is sent as an account registration with user_id in slot 8. Every other
        // login is sent as a login event with an empty method name.
        if(isReg){
            GameReportHelper.onEventRegister("account",true);
            log("-----上报了头条注册事件------");
            try{
                putReportValue(1,"3");
                putReportValue(8,jsonObject.optString("user_id"));
                report();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            GameReportHelper.onEventLogin("",true);
        }
    }

    @Override
    public void onLogout() {
        // Passing null clears the unique id set at login. The base class's handler is not called.
        if(!initialized) return;
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void onPay(int code, JSONObject jsonObject) {
        super.onPay(code, jsonObject);
        // Only code -1 stops here; other non-zero codes still report.
        if(code == -1){
            log("支付失败，不调用sdk上报");
            return;
        }
        if(!initialized) return;
        int money = 0;
        try {
            // optInt turns a missing or non-numeric total_fee into 0, which is then skipped. For
            // example, with total_fee 600, the purchase event gets 600 as its last argument, slot
            // 9 gets "600" and slot 10 gets the order_id.
            money = jsonObject.optInt("total_fee");
            if(money>0){
                GameReportHelper.onEventPurchase(null,null,null,1,null,"¥",true,money);
                log("上报了头条支付事件="+money);
                putReportValue(1,"4");
                putReportValue(8, TYSDK.API.getUserID());
                putReportValue(9,String.valueOf(money));
                putReportValue(10,jsonObject.optString("order_id"));
                report();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
