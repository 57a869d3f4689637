/*
 * Lists what MainActivity expects from a channel SDK. It covers setup through init and
 * setResultCallback, account, payment and role-reporting calls, and hooks that mirror the activity
 * lifecycle.
 */
package com.tencent.tmgp.ttzg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface SDKInterface {

    void init(Activity activity, Context context);
    void setResultCallback(SDKResult callback);
    void login();
    void loginCallPHP(long userID);
    void logout();
    void pay(String payParam);
    void CallWebRecharge(String url);
    void SendCreateRoleMsg(String roleParam);
    void SendEnterGameMsg(String roleParam);
    void SendLevelUpdateMsg(String roleParam);
    String extendFunc(String str);

    // 生命周期
    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    void onResume();
    void onPause();
    void onStop();
    void onStart();
    void onNewIntent(Intent intent);
    /**
     * MainActivity treats true as handled and shows its exit dialog only when this returns false.
     */
    boolean onBackPressed();
    void onDestroy();
    void onCreate(Bundle savedInstanceState);
    void onRestart();
    void onSaveInstanceState(Bundle outState);
    void onConfigurationChanged(Configuration newConfig);
}
