/*
 * Stand-in for the Fyber ad SDK's virtual currency server: a ledger of the coins credited to each
 * user; a request answers with what was credited to the started user since its last answer.
 */
package com.fyber.requesters;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

import java.util.HashMap;
import java.util.Map;

public class VirtualCurrencyRequester {

    private static final Map<String, Double> ledger = new HashMap<>();

    /** Issues the request. */
    public static void create(VirtualCurrencyCallback callback) {
        Fyber fyber = Fyber.started;
        if (fyber == null) {
            callback.onRequestError(new RequestError("SDK not started"));
        } else if (fyber.securityToken == null || fyber.securityToken.isEmpty()) {
            callback.onError(new VirtualCurrencyErrorResponse("no security token"));
        } else {
            Double delta = ledger.remove(fyber.userId);
            callback.onSuccess(new VirtualCurrencyResponse(delta == null ? 0 : delta));
        }
    }

    /** The ad network's side: coins earned by a user. */
    public static void credit(String userId, double coins) {
        Double old = ledger.get(userId);
        ledger.put(userId, (old == null ? 0 : old) + coins);
    }
}
