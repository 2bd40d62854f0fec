/*
 * Stand-in for Umeng analytics: logs, under the tag "Umeng", what it was started with.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class UnityUtil {

    public static void initUnity(Context context, String appKey, String install, String version) {
        Log.i("Umeng", "started: appKey=" + appKey + " install=" + install + " version=" + version);
    }
}
