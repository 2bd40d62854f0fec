package com.brimevia.gameservice.service.tbc;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengLogger {

    private static String Appkey = "";
    private static String UmengVersion = "2.3";
    private com.umeng.analytics.UnityUtil mUmengUtils;
    public UmengLogger(Context context) {
        // Install id is read through this package's UnityUtil constants, then passed to the Umeng SDK
        SharedPreferences sp = context.getSharedPreferences(UnityUtil.INSTALL, Context.MODE_MULTI_PROCESS);
        // With no stored install id, an empty string reaches the SDK, never null.
        String install = sp.getString(UnityUtil.INSTALL_KEY, "");
        // Qualified name needed: this package has its own UnityUtil.
        com.umeng.analytics.UnityUtil.initUnity(context, Appkey, install, UmengVersion);
    }
}
