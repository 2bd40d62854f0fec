/*
 * Stand-in for the Fyber ad SDK: once the SDK is started, answers with an Intent for the offer wall
 * that carries the app and the user id.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

public class OfferWallRequester {

    private final RequestCallback callback;
    private boolean closeOnRedirect;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester closeOnRedirect(boolean closeOnRedirect) {
        this.closeOnRedirect = closeOnRedirect;
        return this;
    }

    public void request(Context context) {
        Fyber fyber = Fyber.started;
        if (fyber == null) {
            callback.onRequestError(new RequestError("SDK not started"));
            return;
        }
        callback.onAdAvailable(new Intent("com.fyber.OFFER_WALL")
                .putExtra("appId", fyber.appId)
                .putExtra("userId", fyber.userId)
                .putExtra("closeOnRedirect", closeOnRedirect));
    }
}
