/*
 * Receives battery broadcasts, caches the level, scale and charging state, and forwards each
 * update through MainActivity.SendMessage as a JSON object under the name
 * BATTERY_VALUE_CHANGE_CALLBACK. The getters return the last cached values.
 */
package com.tencent.tmgp.ttzg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {
    private MainActivity mainActivity = null;

    /**
     * These defaults, 100 out of 100 and not charging, hold until the first broadcast arrives.
     */
    private int current = 100;
    private int total = 100;
    private boolean isCharge = false;

    public BatteryReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing level extra yields 0 while a missing scale defaults to 100, so such an intent
        // is reported as 0 of 100.
        current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = plugType == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = plugType == BatteryManager.BATTERY_PLUGGED_AC;
        // The wireless plug type is only checked on API 17 and above; on older devices wireless
        // charging counts as not charging.
        boolean wirelessCharge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        isCharge = usbCharge || acCharge || wirelessCharge;
        SendBatteryChangeMsg();
    }

    public void SendBatteryChangeMsg() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("current", current);
            msg.put("scale", total);
            msg.put("isCharge", isCharge);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MainActivity.SendMessage("BATTERY_VALUE_CHANGE_CALLBACK", msg);
    }

    public int GetCurrent() {
        return current;
    }

    public int GetTotal() {
        return total;
    }

    public boolean IsCharge() {
        return isCharge;
    }
}
