/*
 * Extracts the app's main OBB expansion file from shared storage into a folder chosen by the
 * caller, and reports to Unity as it goes. unZipObb builds the file path from the package name and
 * versionCode and hands it to ZipManager. The callback turns the start, progress and finish events
 * into CODE_OBB_* messages.
 */
package com.tencent.tmgp.ttzg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbFile {
    private Context context;
    private String outPath;
    private int progress;
    private boolean bActive;

    public ObbFile(Context con,String path){
        context = con;
        outPath = path;
    }

    public void unZipObb() {
        ZipManager.debug(false);
        String path = getObbFilePath(context);

        bActive = true;
        ZipManager.unzip(path, outPath, fileZipCallback);
    }

    IZipCallback fileZipCallback = new IZipCallback() {
        @Override
        public void onStart() {
            SendMessage("CODE_OBB_START", 0);
        }

        @Override
        public void onProgress(int percentDone) {
            SendMessage("CODE_OBB_PROGRESS", percentDone);
        }

        @Override
        public void onFinish(boolean success) {
            if (success){
                SendMessage("CODE_OBB_FINISH", 1);
            }else{
                SendMessage("CODE_OBB_FINISH", 0);
            }
        }
    };

    /**
     * Uses the same {msgName, data} envelope as MainActivity.SendMessage, but with an int as data;
     * CODE_OBB_FINISH carries 1 on success and 0 on failure.
     */
    public void SendMessage(String msgName, int param) {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("msgName",msgName);
            msgObj.put("data",param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("DST", "CallFromNative", msgObj.toString());
    }

    public String getObbFilePath(Context con) {
        try {
            int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
            // Example: versionCode 12 and package com.example.game give <external
            // storage>/Android/obb/com.example.game/main.12.com.example.game.obb. A failed package
            // lookup returns null.
            String obbName = "main." + versionCode + "." + con.getPackageName() + ".obb";
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + con.getPackageName() + File.separator + obbName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
