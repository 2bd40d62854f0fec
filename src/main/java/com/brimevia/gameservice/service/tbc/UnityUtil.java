/*
 * Static helpers that turn purchase results into Unity messages and keep a failed report. Each
 * message goes to Unity's Platform_oc object by method name with one string argument. Results are
 * serialized with Gson, and errors as {"code":N}.
 */
package com.brimevia.gameservice.service.tbc;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.brimevia.gameservice.network.ActionException;
import com.brimevia.gameservice.service.tbc.request.TbcPurchaseReq;
import com.brimevia.gameservice.service.tbc.response.TbcPurchaseResp;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What this library hands to Unity, and the purchase reports it keeps.
 */
public class UnityUtil {

    /** Preferences file and key of the install id. */
    public static final String INSTALL = "install";
    public static final String INSTALL_KEY = "install_id";

    public static void addFyberRewardToUser(double amount) {
        // String.valueOf gives decimal text, so an amount of 25 arrives as 25.0.
        UnityPlayer.UnitySendMessage("Platform_oc", "addFyberReward", String.valueOf(amount));
    }

    public static String handleMsg(TbcPurchaseResp resp) {
        return new Gson().toJson(resp);
    }

    public static String handleMsg(ActionException e) {
        // Built by hand, so NO_CONNECTION gives {"code":-1}.
        return "{\"code\":" + e.code + "}";
    }

    public static void SaveFailedRequest(Context context, TbcPurchaseReq req) {
        try {
            // MODE_PRIVATE without append replaces the file, so only the latest failed request is
            // kept; an IOException is only printed.
            FileOutputStream openFileOutput = context.openFileOutput("fail_request", Activity.MODE_PRIVATE);
            openFileOutput.write(new Gson().toJson(req).getBytes());
            openFileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void NotifyPurchaseSyncFail(TbcPurchaseReq req) {
        UnityPlayer.UnitySendMessage("Platform_oc", "purchaseSyncFailCallback", new Gson().toJson(req));
    }
}
