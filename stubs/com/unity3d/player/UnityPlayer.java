/*
 * Stand-in for Unity, the host that loads this library: the current activity and the messages
 * sent to the game's objects, logged under the tag "Unity" so that runs and tests can read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "/" + method + ": " + message);
    }
}
