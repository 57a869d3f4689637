/*
 * Bridges game calls to the TortaFenHelper SDK. loginCallPHP reads the context stored by init and
 * reports through the callback stored by setResultCallback, so both must be set first, or a null
 * sdkResult throws NullPointerException. login only starts SDK authentication, while loginCallPHP
 * takes a user id, builds a JSON result with that id as token plus platform, partner, package and
 * version fields, and delivers it with code 3. pay and the role messages parse a JSON string from
 * the game and stop with a printed stack trace when a required key is missing.
 */
package com.tencent.tmgp.ttzg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.network.request.billing.BillingTransitData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most lifecycle hooks here do nothing. Login and payment go to TortaFenHelper, and login results
 * return through sdkResult.
 */
public class GSDK implements SDKInterface {
    /**
     * Both set by init; mContext is read when building login results.
     */
    private Activity activity;
    private Context mContext;
    private SDKResult sdkResult;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String hashValue = "";

    public void setResultCallback(SDKResult sdkResult) {
        this.sdkResult = sdkResult;
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void init(Activity activity, Context mContext) {
        this.activity = activity;
        this.mContext = mContext;
    }

    public void onRestart() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    private void setHashValue(String hashValue) {

    }

    @Override
    public void CallWebRecharge(String url) {

    }

    @Override
    public void SendLevelUpdateMsg(String roleParam) {

    }

    public void login() {
        if (Config.DEBUG) {
            Log.i("Unity", "Login: call login");
        }

        // Starts SDK authentication with a null argument; this method itself reports nothing to
        // sdkResult.
        TortaFenHelper.getInstance().getAuth().auth(null);
    }

    /**
     * Adds the fixed identification fields to the given object in place and returns that same
     * instance; on a JSONException the remaining fields are skipped and the partly filled object
     * is still returned.
     */
    private JSONObject addLoginResultParams(JSONObject resultJsonObject) {
        try {
            String versionName = MainActivity.getPackageName(mContext);
            int versionCode = MainActivity.getPackageCode(mContext);
            resultJsonObject.put("platform", Config.PLATFORM); //"9004"平台
            resultJsonObject.put("partner_id", Config.PARTNER_ID); //定义为2
            resultJsonObject.put("gamepkg", Config.GAME_PKG);
            resultJsonObject.put("versionCode", versionCode);
            resultJsonObject.put("versionName", versionName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObject;
    }

    public void loginCallPHP(long userId) {
        try {
            JSONObject resultJsonObject = new JSONObject();
            // The token is the decimal string of the user id, so 12345 becomes "12345".
            resultJsonObject.put("token", "" + userId);
            resultJsonObject = addLoginResultParams(resultJsonObject);
            if (Config.DEBUG) {
                Log.i("Unity", "loginCallPHP: " + resultJsonObject.toString());
            }
            // Delivers the login result under code 3 before publishing the game.login analytics
            // event, so a runtime exception thrown by the callback skips the event.
            sdkResult.onResult(3, resultJsonObject);
            TortaFenHelper.getInstance().getAnalytic().pubEvent("game.login", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void logout() {
        if (Config.DEBUG) {
            Log.d("Unity", "logout: successful");
        }
    }

    /**
     * Expects orderId, payProductId, productName, productDesc, serverId, serverName, roleId,
     * roleName, roleLevel, price and extension; any missing or mistyped key throws before the SDK
     * call, so no payment starts and only a stack trace is printed.
     */
    public void pay(String jsonstr) {
        try {
            JSONObject json = new JSONObject(jsonstr);
            String orderId = json.getString("orderId");
            String productId = json.getString("payProductId");
            json.getString("productName");
            json.getString("productDesc");
            String serverId = json.getString("serverId");
            json.getString("serverName");
            json.getString("roleId");
            json.getString("roleName");
            json.getInt("roleLevel");
            // price is narrowed from double to float, so 0.99 becomes the nearest float value and
            // is stored under money as a boxed Float.
            float price = (float)json.getDouble("price");
            String extension = json.getString("extension");
            // BillingTransitData is built from these keys: the game's orderId travels as
            // cp_order_id, and Config.PARTNER_ID travels as partner.
            Map map = new HashMap();
            map.put("cp_order_id", orderId);
            map.put("extension", extension);
            map.put("partner",  Config.PARTNER_ID);
            map.put("server_id", serverId);
            map.put("product_id", productId);
            map.put("money", price);
            // _param only renders the same map for the log line below.
            JSONObject _param = new JSONObject(map);
            BillingTransitData data= new BillingTransitData(map);
            TortaFenHelper.getInstance().getPay().pay(productId, data);
            // Unlike the other logs in this class, this one is written regardless of Config.DEBUG.
            Log.d("", "TortaFenHelper.getInstance().getPay().pay " + jsonstr + "  " + _param.toString() + "   " +productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SendCreateRoleMsg(String jsonstr) {
        // Parses the payload and reads six keys, landing in the catch if any is missing; nothing
        // is forwarded to the SDK.
        try {
            JSONObject json = new JSONObject(jsonstr);
            json.getString("roleId");
            json.getString("roleName");
            json.getString("roleLevel");
            json.getString("serverId");
            json.getString("serverName");
            json.getString("roleCreateTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏进入
     */
    @Override
    public void SendEnterGameMsg(String jsonstr) {
        // Requires the same role keys plus roleLevelTime; only roleName is passed on, as the
        // payload of the game.entrance analytics event.
        try {
            JSONObject json = new JSONObject(jsonstr);
            json.getString("roleId");
            String roleName  = json.getString("roleName");
            json.getString("roleLevel");
            json.getString("serverId");
            json.getString("serverName");
            json.getString("roleCreateTime");
            json.getString("roleLevelTime");
            TortaFenHelper.getInstance().getAnalytic().pubEvent("game.entrance", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only CallWebRecharge is recognised as a methodName, and it only logs when Config.DEBUG is
     * set; the result is an empty string in every case, including a parse failure.
     */
    public String extendFunc(String jsonParam) {
        try {
            JSONObject json = new JSONObject(jsonParam);
            String methodName = json.getString("methodName");
            if (methodName.equals("CallWebRecharge")) {
                if(Config.DEBUG){
                    Log.i("INFO", "Button pressed PAY");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

}
