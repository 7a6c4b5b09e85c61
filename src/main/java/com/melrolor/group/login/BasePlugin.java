/*
 * Relays host activity lifecycle events and SDK hooks to two receivers: the AdPluginManager
 * singleton and the channel returned by ChannelManager. Wherever both receivers are called, the ad
 * manager is called first. Subclasses supply init, login start, data submission, logout and exit,
 * and the other hooks have working defaults. The permission list is stored in the shared SdkCache
 * as one semicolon-joined string and read back from there. When nothing is stored, a fixed list of
 * two permissions is returned instead.
 */
package com.melrolor.group.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrolor.group.ad.AdPluginManager;
import com.melrolor.group.api.TYCallback;
import com.melrolor.group.channel.ChannelManager;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.melrolor.group.cache.SdkCache.CACHE;

public abstract class BasePlugin {

    public abstract void init(Activity activity, TYCallback callback);

    public void onEvent(Context context, JSONObject jsonObject){
        AdPluginManager.getInstance.onEvent(context,jsonObject);
        ChannelManager.getInstance.getChannel().onEvent(context,jsonObject);
    }

    /**
     * Only the channel receives activity flags; the ad manager is not told.
     */
    public void onActivityFlag(Activity activity,int flag){
        ChannelManager.getInstance.getChannel().onActivityFlag(activity,flag);
    }

    public void onCreate(Activity context,Bundle bundle){
        AdPluginManager.getInstance.onCreate(context,bundle);
        ChannelManager.getInstance.getChannel().onCreate(context,bundle);
    }

    public void onStart(Activity context){
        AdPluginManager.getInstance.onStart(context);
        ChannelManager.getInstance.getChannel().onStart(context);
    }

    public void onRestart(Activity context){
        AdPluginManager.getInstance.onRestart(context);
        ChannelManager.getInstance.getChannel().onRestart(context);
    }

    /**
     * Resume and pause go only to the ad manager; the channel does not receive these two events.
     */
    public void onResume(Activity context){
        AdPluginManager.getInstance.onResume(context);
    }

    public void onPause(Activity context){
        AdPluginManager.getInstance.onPause(context);
    }

    public abstract void onLoginStart(Activity activity);

    /**
     * The default ignores the token and the array, so logging in with data works only in
     * subclasses that override this method.
     */
    public void onLoginWithData(Activity activity,String token, JSONArray array){}

    public abstract void onSubmitData(Activity activity, JSONObject userExtraData);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity);

    public void onStop(Activity context){
        AdPluginManager.getInstance.onStop(context);
        ChannelManager.getInstance.getChannel().onStop(context);
    }

    public void onDestroy(Activity context){
        AdPluginManager.getInstance.onDestroy(context);
        ChannelManager.getInstance.getChannel().onDestroy(context);
    }

    public void onFinish(Activity context){
        AdPluginManager.getInstance.onFinish(context);
        ChannelManager.getInstance.getChannel().onFinish(context);
    }

    public void onUserLeave(Activity context){
        AdPluginManager.getInstance.onUserLeave(context);
        ChannelManager.getInstance.getChannel().onUserLeave(context);
    }

    /**
     * Like activity flags, focus changes and configuration changes reach only the channel.
     */
    public void onWindowFocusChanged(Activity context,boolean hasFocus){
        ChannelManager.getInstance.getChannel().onWindowFocusChanged(context,hasFocus);
    }

    public void onConfigurationChanged(Activity context,Configuration newConfig){
        ChannelManager.getInstance.getChannel().onConfigurationChanged(context,newConfig);
    }

    public void onNewIntent(Activity context,Intent intent){
        AdPluginManager.getInstance.onNewIntent(context,intent);
        ChannelManager.getInstance.getChannel().onNewIntent(context,intent);
    }

    public void onActivityResult(Activity context,int requestCode, int resultCode, Intent data){
        AdPluginManager.getInstance.onActivityResult(context,requestCode,resultCode,data);
        ChannelManager.getInstance.getChannel().onActivityResult(context,requestCode,resultCode,data);
    }

    public void onRequestPermissionsResult(Activity context, int requestCode,
                                                  String[] permissions, int[] grantResults){
        AdPluginManager.getInstance.onRequestPermissionsResult(context,requestCode,permissions,grantResults);
        ChannelManager.getInstance.getChannel().onRequestPermissionsResult(context,requestCode,permissions,grantResults);
    }

    /**
     * savePermissions writes the joined list under this key and getPermissions reads it from the
     * same key.
     */
    private String SP_PERMISSION_KEY = "result_permissions";

    public void savePermissions(Context context,String[] permissions){
        // Joins the entries with ';' and adds no trailing separator. For example, {"A","B","C"}
        // becomes "A;B;C".
        String per = "";
        for(int i=0;i<permissions.length;i++){
            per += permissions[i];
            if(i<permissions.length-1){
                per+=";";
            }
        }
        // An empty array, or an array holding a single empty entry, produces "" and nothing is
        // written. Any list saved earlier then stays in effect.
        if(!TextUtils.isEmpty(per)){
            CACHE.put(SP_PERMISSION_KEY, per);
        }
    }

    public String[] getPermissions(){
        // Splits on ';' to reverse savePermissions, so "A;B" becomes {"A","B"}.
        String permission = CACHE.getString(SP_PERMISSION_KEY);
        if(!TextUtils.isEmpty(permission)){
            return permission.split(";");
        }else{
            // When no list has been saved, the default set is phone-state read plus
            // external-storage write.
            return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }

    public void afterPermissionsChecked(Activity activity,String[] permissions){
        // The shared cache is initialized with the application context before either receiver is
        // told.
        CACHE.init(activity.getApplicationContext());
        AdPluginManager.getInstance.afterPermissionsChecked(activity,permissions);
        ChannelManager.getInstance.getChannel().afterPermissionsChecked(activity,permissions);
    }

    public void afterPermissionGranted(Activity activity,String[] permissions){
        // Uses the same order as afterPermissionsChecked: the cache first, then the ad manager,
        // then the channel.
        CACHE.init(activity.getApplicationContext());
        AdPluginManager.getInstance.afterPermissionGranted(activity, permissions);
        ChannelManager.getInstance.getChannel().afterPermissionGranted(activity, permissions);
    }
}
