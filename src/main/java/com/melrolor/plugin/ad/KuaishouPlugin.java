/*
 * Sends app activity, retention, role, registration and payment events to the TurboAgent library,
 * and mirrors the key moments through the base class's putReportValue and report. Setup happens
 * once, in initAd. initAd is reached from onCreate when phone-state permission is already held, or
 * from either permission callback whatever its outcome. Each later hook returns early until initAd
 * has run. A payment with code -1 is dropped even before that check.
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
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.melrolor.group.ad.AdPlugin;
import com.melrolor.group.api.TYSDK;
import com.melrolor.group.util.LogUtil;
import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaishouPlugin extends AdPlugin {

    /**
     * Set at the start of initAd, so an initAd that throws partway through is not run again.
     */
    private boolean initialized;

    @Override
    public void onApplicationCreate(Application application, String tyConfig) {
        super.onApplicationCreate(application, tyConfig);
        attachContext(application.getApplicationContext());
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if(hasPhonePermission(activity)){
            initAd(activity.getApplicationContext());
        }
    }

    private boolean hasPhonePermission(Activity activity){
        // Returns false only when the device runs API 23 or later, the app targets 23 or later,
        // and READ_PHONE_STATE is not granted. Older devices or targets have no runtime check, and
        // a failed package lookup also ends in true.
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

    private void initAd(Context applicationContext){
        // This guard lets onCreate and both permission callbacks call in any order while setup
        // still runs only once.
        if(initialized){
            return;
        }
        initialized = true;
        // getAdParams must return at least three entries: index 1 becomes the app id and index 2
        // the app name.
        String[] values = getAdParams();
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(applicationContext)
            .setAppId(values[1])
            .setAppName(values[2])
            .setAppChannel(getAppChannel())
            .setOAIDProxy(new OAIDProxy() {
                @Override
                public String getOAID() {
                    return TYSDK.API.getOAID();
                }
            })
            .setEnableDebug(LogUtil.isDebug())
            .build();
        TurboAgent.init(config);
        log("快手---初始化----ID="+values[1]+"|N="+values[2]);
        // Slot 1 gets a different string at each report point in this class: "1" here, "2" on
        // OAID, "3" on registration and "4" on payment. A failed report is caught, so the
        // activation event is still sent.
        try{
            putReportValue(1,"1");
            report();
        }catch (Exception e){
            e.printStackTrace();
        }
        TurboAgent.onAppActive();
        log("快手---上报了活跃事件----");
        // At most one retention event is sent per init. When isNextDay holds, the seventh-day
        // check is never made.
        if(isNextDay()){
            log("快手---上报了次日----");
            TurboAgent.onNextDayStay();
        }else if(isSeventhDay()){
            log("快手---上报了七日----");
            TurboAgent.onWeekStay();
        }
        TurboAgent.registerOAIDListener(applicationContext, new OAIDListener() {
            @Override
            public void OnOAIDValid(String oaid) {
                // A null or empty OAID triggers no report; a valid one is sent in slot 7.
                if(!TextUtils.isEmpty(oaid)){
                    Log.d("gzyx_sdk_ad","快手广告SDK获取OAID="+oaid);
                    try{
                        putReportValue(1,"2");
                        putReportValue(7,oaid);
                        report();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void afterPermissionsChecked(Activity activity, String[] permissions) {
        // Setup runs whatever the permission result is, and the base class's handler is not
        // called.
        initAd(activity.getApplicationContext());
    }

    @Override
    public void afterPermissionGranted(Activity activity, String[] permissions) {
        initAd(activity.getApplicationContext());
    }

    @Override
    public void onEvent(Context context, JSONObject jsonObject) {
        super.onEvent(context, jsonObject);
        if(!initialized) return;
        try {
            // A missing req_type throws JSONException, which is caught, so nothing is reported.
            // Types other than the two below are ignored, and a missing role_level is reported as
            // 0.
            if(jsonObject.getString("req_type").equals("create_role")){
                TurboAgent.onGameCreateRole(jsonObject.optString("role_name"));
                log("上报了快手用户创建角色事件");
            }else if(jsonObject.getString("req_type").equals("role_upgrade")){
                TurboAgent.onGameUpgradeRole(jsonObject.optInt("role_level"));
                log("上报了快手用户角色升级事件"+jsonObject.optInt("role_level"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if(!initialized) return;
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if(!initialized) return;
        TurboAgent.onPagePause(activity);
    }

    @Override
    public void onLogin(int code, JSONObject jsonObject) {
        super.onLogin(code, jsonObject);
        if(!initialized) return;
        // A missing is_register reads as false, so only explicit registrations are reported, with
        // user_id in slot 8.
        boolean isReg = jsonObject.optBoolean("is_register");
        if(isReg){
            TurboAgent.onRegister();
            log("上报了快手注册事件");
            try{
                putReportValue(1,"3");
                putReportValue(8,jsonObject.optString("user_id"));
                report();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPay(int code, JSONObject jsonObject) {
        super.onPay(code, jsonObject);
        // Only code -1 is filtered here; any other code continues to the report.
        if(code == -1){
            log("支付失败，不调用sdk上报");
            return;
        }
        if(!initialized) return;
        int money = 0;
        try {
            // getInt throws when total_fee is absent, and the catch absorbs it. Only positive
            // amounts are sent. For example, with total_fee 600, TurboAgent.onPay receives 600,
            // slot 9 gets "600" and slot 10 gets the order_id.
            money = jsonObject.getInt("total_fee");
            if(money>0){
                TurboAgent.onPay(money);
                log("上报了快手支付事件setPurchase******"+money);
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
