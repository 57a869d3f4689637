/*
 * Unity calls the public methods here with string or JSON arguments. They are passed to the SDK
 * instance or to TortaFen, and JSON replies go back through SendMessage. Login IDs are cached in
 * the USERHASHINFO preferences under user, guest and old keys: Login reads them and
 * onUserAuthSuccess writes them. onCreate must run first, because it builds the SDK instance,
 * installs its result callback, registers with TortaFen and starts the battery receiver; onDestroy
 * undoes the registrations. Activity lifecycle calls are repeated on the SDK instance whenever one
 * exists.
 */
package com.tencent.tmgp.ttzg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import tortafen.octomobsdk.TortaFen;
import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.features.billing.Transaction;
import tortafen.octomobsdk.shared.LoginState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Unity player to an SDKInterface instance and to TortaFen. Results go back to Unity
 * through SendMessage.
 */
public class MainActivity extends UnityPlayerActivity implements TortaFen.TortaFenCallBack {
    private static String TAG = "MainActivity";

    private SDKInterface sdkInstance;

    /**
     * Holds the cached game IDs and the per-role level-63 flags. A single shared Editor is used,
     * and every write is followed by commit, so the value is stored before the next read.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Created by the first onLoadObbFile call and reused afterwards, so later calls keep the first
     * output path.
     */
    private ObbFile obbFile;
    /**
     * mToast is built only when openToast is true at onCreate time; showTip returns early while
     * mToast is null.
     */
    private boolean openToast = false;
    private Toast mToast;

    /**
     * Registered in onCreate through RegisterReceiver and unregistered in onDestroy;
     * GetBatteryValue asks it to call its SendBatteryChangeMsg.
     */
    private BatteryReceiver batteryReceiver;

    private long gameUserID = -1;
    /**
     * Snapshot of TortaFen's login state, taken at the start of each Login call.
     */
    private LoginState currLoginState;
    private boolean b_doLogin = false;

    private boolean isNeedToLogin = false;
    /**
     * Fetched when the activity object is constructed, before onCreate. Its use is bracketed by
     * register in onCreate and unRegister in onDestroy.
     */
    TortaFen tortaFen = TortaFenHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (openToast) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        // The "gtv" branch and the fallback in getSDKInstance both return a new GSDK, so
        // sdkInstance is non-null from here on.
        sdkInstance = getSDKInstance("gtv");
        sharedPreferences = getSharedPreferences("USERHASHINFO", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // The result callback is installed before init and onCreate run on the SDK instance below.
        setResultCallback();

        // TortaFen
        tortaFen.register(this, this);

        if (sdkInstance != null) {
            sdkInstance.init(this, this);
            sdkInstance.onCreate(savedInstanceState);
        }

        //电池电量监听
        RegisterReceiver();
    }


    /**
     * Maps a channel id to an SDKInterface; channelId must be non-null because equals is called on
     * it.
     */
    private SDKInterface getSDKInstance(String channelId) {
        if (channelId.equals("gtv"))
            return new GSDK();
        else
        {
            return new GSDK();
        }
    }

    private void setResultCallback() {
        if (sdkInstance != null) {
            // Only code 3 reaches Unity, as a LOGIN_CALLBACK message that carries the SDK's JSON
            // unchanged. Every other code is printed to stdout and goes no further.
            sdkInstance.setResultCallback(new SDKResult() {
                @Override
                public void onResult(int code, JSONObject param) {
                    System.out.println("setResultCallback" + code);
                    // 3 is the login result code
                    if (code == 3) {
                        SendMessage("LOGIN_CALLBACK", param);
                    }
                }
            });
        }
    }

    /**
     * Unity entry point that chooses between resuming with a cached ID and starting a fresh SDK
     * login. Either way, isNeedToLogin ends up true.
     */
    public void Login(String gameObjectName) {
        currLoginState = tortaFen.getLoginState();
        if (Config.DEBUG) {
            Log.i("Unity", "Login: " + currLoginState.toString());
        }

        if (sdkInstance != null) {
            // Migrates a leftover OLD hash: a positive value is copied to the USER key and OLD is
            // reset to 0, so the move happens only once.
            long oldHash = sharedPreferences.getLong(Config.GAME_USER_HASH_KEY_OLD, 0);
            if (oldHash > 0) {
                editor.putLong(Config.GAME_USER_HASH_KEY_USER, oldHash);
                editor.commit();

                editor.putLong(Config.GAME_USER_HASH_KEY_OLD, 0);
                editor.commit();
            }

            // Example: OLD=0, USER=0, GUEST=42 with state GUEST gives userID 42, so
            // loginCallPHP(42) runs. With state NONE, the same stored IDs lead to
            // sdkInstance.login() instead.
            long userID = sharedPreferences.getLong(Config.GAME_USER_HASH_KEY_USER, 0);
            // Otherwise get guest ID
            if (userID == 0)
                userID = sharedPreferences.getLong(Config.GAME_USER_HASH_KEY_GUEST, 0);

            // A stored id is reused only while TortaFen reports a login state other than NONE.
            // Otherwise a full sdkInstance.login() runs.
            if (userID > 0 && currLoginState != LoginState.NONE) {
                LoginWithUserId(userID);
            } else {
                sdkInstance.login();
            }
            isNeedToLogin = true;
        }
    }

    /**
     * Does nothing for zero or negative IDs. A positive ID goes to the SDK's loginCallPHP, and
     * preferences are left unchanged.
     */
    public void LoginWithUserId(long userId) {
        if (Config.DEBUG) {
            Log.i("Unity", "Login: userId:" + userId);
        }

        if (userId > 0)
            sdkInstance.loginCallPHP(userId);
    }

    public void BindXingeAccount(String gameObjectName) {
    }

    /**
     * Clears only the cached USER ID and keeps GUEST, then calls login() rather than logout(). A
     * later Login can therefore fall back to the guest ID.
     */
    public void Logout(String funcName) {
        if (sdkInstance != null) {
            // Reset
            editor.putLong(Config.GAME_USER_HASH_KEY_USER, 0);
            editor.commit();

            sdkInstance.login();
        }
    }

    /**
     * Passes the payment string to the SDK instance unchanged; TortaFen purchases go through
     * ExtendFunc's GoToRecharge instead.
     */
    public void Pay(String payInfo) {
        if (sdkInstance != null) {
            sdkInstance.pay(payInfo);
        }
    }

    /**
     * Returns the window's brightness override, where a negative value (the default -1) means no
     * override is set.
     */
    public float GetScreenBrightnessN() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        return lp.screenBrightness;
    }

    /**
     * Uses runOnUiThread so the change can be requested from any thread. value runs from 0 to 1,
     * and a negative value hands control back to the system setting.
     */
    public void SetScreenBrightnessN(final float value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = value;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Looks up a string resource by name. getIdentifier returns 0 when nothing matches, so an
     * unknown key yields an empty string.
     */
    public String GetPkgConfigString(String key) {
        String chnid = "";
        final int resid = getResources().getIdentifier(key, "string", getPackageName());
        if (resid > 0)
            chnid = getResources().getString(resid);
        return chnid;
    }

    public void SendCreateRoleMsg(String param) {
        if (sdkInstance != null) {
            sdkInstance.SendCreateRoleMsg(param);
        }
    }

    public void SendEnterGameMsg(String param) {
        if (sdkInstance != null) {
            sdkInstance.SendEnterGameMsg(param);
        }
    }

    /**
     * Unlike its sibling methods, this does not call the SDK's SendLevelUpdateMsg. It publishes
     * analytics through TortaFen, but only while sdkInstance exists.
     */
    public void SendLevelUpdateMsg(String param) {
        if (sdkInstance != null) {
            try {
                JSONObject paramObj = new JSONObject(param);
                // All seven keys are read with getString, and only roleId and roleLevel are used
                // afterwards. Any missing key throws JSONException and skips both events.
                String roleId = paramObj.getString("roleId");
                paramObj.getString("roleName");
                String roleLevel = paramObj.getString("roleLevel");
                paramObj.getString("serverId");
                paramObj.getString("serverName");
                paramObj.getString("roleCreateTime");
                paramObj.getString("roleLevelTime");

                // Send game level
                TortaFenHelper.getInstance().getAnalytic().pubEvent("game.levelUp", roleLevel);

                // Send 63 level up reached event by roleId
                long l63 = sharedPreferences.getLong("LvlUpMsg" + roleId, 0);
                // A per-role flag stored as "LvlUpMsg"+roleId makes the level-63 event fire once
                // per role. Example: roleId r1, roleLevel "70", no flag: the event is sent and the
                // flag becomes 1, so a later call at "71" skips it. roleLevel must parse as an
                // int.
                if (Integer.parseInt(roleLevel) >= 63 && l63 == 0) {
                    TortaFenHelper.getInstance().getAnalytic().pubEvent("Level 63 reached", 1);
                    editor.putLong("LvlUpMsg" + roleId, 1);
                    editor.commit();
                }
                if (Config.DEBUG) {
                    Log.i(TAG, "Level 63 reached");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go only to TortaFen; the SDK instance's onActivityResult is not called
        // from here.
        tortaFen.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (sdkInstance != null) {
            sdkInstance.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (sdkInstance != null) {
            sdkInstance.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sdkInstance != null) {
            sdkInstance.onResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (sdkInstance != null) {
            sdkInstance.onNewIntent(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (sdkInstance != null) {
            sdkInstance.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with tortaFen.register in onCreate.
        tortaFen.unRegister();

        if (sdkInstance != null) {
            sdkInstance.onDestroy();
        }

        // Pairs with RegisterReceiver, which onCreate calls on every run.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (sdkInstance != null) {
            sdkInstance.onRestart();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sdkInstance != null) {
            sdkInstance.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sdkInstance != null) {
            sdkInstance.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key opens the TortaFen actions menu instead of reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tortaFen.showActionsMenu();

            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onBackPressed() {
        // A true result from the SDK's onBackPressed means the SDK handled the key, and no dialog
        // appears; with no sdkInstance, nothing happens. The positive button calls exitGame, and
        // the negative one only dismisses the dialog.
        if (sdkInstance != null && !sdkInstance.onBackPressed()) {
            new AlertDialog.Builder(this)
                    .setTitle("Выход")
                    .setMessage("Выйти из игры?")
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            exitGame();
                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();


        }

    }

    /**
     * Dispatches on the methodName field of a JSON string. CheckIsNeedToLogin always answers
     * "false". The other recognised names make TortaFen pay or analytics calls and return an empty
     * string, and so do unknown names, malformed JSON and a missing methodName.
     */
    public String ExtendFunc(String param) {
        try {
            JSONObject paramObj = new JSONObject(param);
            String methodName = paramObj.getString("methodName");
            if (methodName.equals("CheckIsNeedToLogin")) {
                return "false";
            }
            if (methodName.equals("GoToRecharge")) {
                // An empty param1 opens payment with no product, as pay(null, null). A missing
                // param1 throws JSONException and the method returns an empty string.
                String goodId = paramObj.getString("param1");
                if (!goodId.equals("")) {
                    TortaFenHelper.getInstance().getPay().pay(goodId, null);
                } else {
                    TortaFenHelper.getInstance().getPay().pay(null, null);
                }
            } else if (methodName.equals("SendEvent63")) {
                // Unlike SendLevelUpdateMsg, this sends the level-63 event without reading or
                // setting the per-role flag.
                TortaFenHelper.getInstance().getAnalytic().pubEvent("Level 63 reached", 1);
            } else if (methodName.equals("CompletedTutorial")) {
                TortaFenHelper.getInstance().getAnalytic().pubEvent("Tutorial Finished", 1);
                if (Config.DEBUG) {
                    Toast.makeText(this, "CompletedTutorial", Toast.LENGTH_LONG).show();
                }

            } else if (methodName.equals("CareerSwitchSucc")) {
                TortaFenHelper.getInstance().getAnalytic().pubEvent("Rebirth", 1);
            } else if (methodName.equals("EnterGuild")) {
                TortaFenHelper.getInstance().getAnalytic().pubEvent("Enter Guild", 1);
            }
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Ends the whole process, not just this activity, once finish has been requested.
     */
    public void exitGame() {
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * A background thread starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP and then
     * kills the process, while the calling thread finishes this activity.
     */
    public void RestartApplication(String param) {
        // 启动一个子线程
        new Thread() {
            @Override
            public void run() {
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // startActivity comes before killProcess, so the relaunch request is handed to the
                // system before the process dies.
                startActivity(i);

                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }.start();

        this.finish();
    }

    /**
     * Does nothing until RegisterReceiver has run in onCreate.
     */
    public void GetBatteryValue(String param) {
        if (batteryReceiver != null)
            batteryReceiver.SendBatteryChangeMsg();
    }

    private void RegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver(this);
        registerReceiver(batteryReceiver, intentFilter);
    }


    /**
     * Static, so the SDK result callback can call it without an activity reference. It wraps the
     * payload as {msgName, data} and sends it to CallFromNative on the Unity object DST. A put
     * failure is only logged, and whatever was built is still sent.
     */
    public static void SendMessage(String msgName, JSONObject param) {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("msgName", msgName);
            msgObj.put("data", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("SendMessage" + msgObj.toString());
        UnityPlayer.UnitySendMessage("DST", "CallFromNative", msgObj.toString());
    }

    public String getChannelId() {
        // Returns a fixed value that does not depend on the channel id passed to getSDKInstance.
        return "9004";
    }

    public String getGamePkg() {
        return Config.GAME_PKG;
    }

    public String getPlatformId() {
        return Config.PLATFORM;
    }

    /**
     * Returns the app's versionCode, or 0 if the package lookup fails.
     */
    public static int getPackageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns the versionName, not a package name, or an empty string when the lookup fails. This
     * is a static overload taking a Context, separate from Context.getPackageName.
     */
    public static String getPackageName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public boolean IsNeedLoadObbFile() {
        return true;
    }

    /**
     * Each call starts a new unzip. The ObbFile is built only once, so a path passed on a later
     * call is not used.
     */
    public void onLoadObbFile(String path) {
        if (obbFile == null) {
            obbFile = new ObbFile(this, path);
        }
        obbFile.unZipObb();
    }

    /**
     * Returns without showing anything when mToast was not created in onCreate.
     */
    private void showTip(final String str) {
        if (mToast == null) return;
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onLanguageChanged(String language) {

    }

    /**
     * The pay and purchase callbacks below only log when Config.DEBUG is set; nothing is sent to
     * Unity.
     */
    @Override
    public void onPayError(int code, Throwable throwable) {
        if (Config.DEBUG) {
            Log.e(TAG, "errorCode=" + code);
        }
    }

    @Override
    public void onPayReady() {
        if (Config.DEBUG) {
            Log.e(TAG, "onPayReady");
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onPurchased(String sku, Transaction transaction) {
        if (Config.DEBUG) {
            Log.d(TAG, transaction.toString());
        }
    }

    @Override
    public void onServerChangeError(Throwable throwable) {

    }

    @Override
    public void onServerChanged(String serverId) {

    }

    /**
     * The failure is only logged and shown as a toast when Config.DEBUG is set; Unity receives no
     * message.
     */
    @Override
    public void onUserAuthFailure(Throwable throwable) {
        if (Config.DEBUG) {
            Log.i(TAG, "onUserAuthFailure: " + throwable.getLocalizedMessage());
            Toast.makeText(this, "User login error " + throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUserAuthSuccess(long userId, String token) {
        if (Config.DEBUG) {
            Toast.makeText(this, "User logged by " + userId, Toast.LENGTH_LONG).show();
        }

        LoginState loginState = tortaFen.getLoginState();
        // Only a state other than NONE and GUEST counts as a full account; in both GUEST and NONE
        // the ID is stored as a guest.
        boolean isClientUserLoggedIn = (loginState != LoginState.NONE && loginState != LoginState.GUEST);
        if (Config.DEBUG) {
            Log.i(TAG, "onUserAuthSuccess: " + userId);
        }

        long gameUserId = 0;
        long gameGuestId = 0;
        // Example: state GUEST and userId 7 store GUEST=7, leave USER untouched, then call
        // LoginWithUserId(7). In a signed-in state, USER=7 is stored instead. A userId of 0 is
        // still stored, but LoginWithUserId(0) does nothing.
        if (isClientUserLoggedIn) {
            // User account
            gameUserId = userId;
            editor.putLong(Config.GAME_USER_HASH_KEY_USER, userId);
            editor.commit();
        } else {
            // Guest account
            gameGuestId = userId;
            editor.putLong(Config.GAME_USER_HASH_KEY_GUEST, userId);
            editor.commit();
        }

        if (Config.DEBUG) {
            Toast.makeText(this, " gameUserId" + gameUserId + "  gameGuestId  " + gameGuestId, Toast.LENGTH_LONG).show();
        }
        LoginWithUserId(gameUserId > 0 ? gameUserId : gameGuestId);
    }
}
