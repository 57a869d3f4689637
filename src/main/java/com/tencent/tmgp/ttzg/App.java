/*
 * Initialises the TortaFenHelper SDK once per process at application start, then sets its publish
 * type to GOOGLE.
 */
package com.tencent.tmgp.ttzg;

import android.app.Application;

import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.shared.PublishType;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        TortaFenHelper.init(this, "", "studio.example");
        TortaFenHelper.getInstance().setPublishType(PublishType.GOOGLE);
    }

}
