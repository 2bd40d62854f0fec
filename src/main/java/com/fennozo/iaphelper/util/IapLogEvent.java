/*
 * Static helpers for purchase events that each assemble a string map of the event's fields: the
 * sku and, for failures, the result code and error text. The work sits inside a try block that
 * swallows any exception, so none reaches the billing caller.
 */
package com.fennozo.iaphelper.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IapLogEvent {

    public static void LogFailed(Context context, String productId, int resultCode, Throwable throwable) {
        try {
            Map<String, String> resultMap = new HashMap<>();

            // The int code becomes text by concatenation, e.g. 7 gives "7".
            resultMap.put("code", resultCode + "");
            resultMap.put("sku", productId);

            if (throwable != null) {
                // Appending "" turns a null localized message into the text "null".
                resultMap.put("error", throwable.getLocalizedMessage() + "");
            }
        } catch (Exception ignored) {
        }
    }

    public static void LogPurchased(Context context, String productId) {

        try {
            Map<String, String> resultMap = new HashMap<>();

            resultMap.put("sku", productId);
        } catch (Exception ignored) {
        }

    }

    public static void LogConsumed(Context context, String productId) {
        try {
            Map<String, String> resultMap = new HashMap<>();

            resultMap.put("sku", productId);
        } catch (Exception ignored) {
        }


    }

    public static void LogSubscribed(Context context, String productId) {

        try {
            Map<String, String> resultMap = new HashMap<>();

            resultMap.put("sku", productId);
        } catch (Exception ignored) {
        }

    }
}
