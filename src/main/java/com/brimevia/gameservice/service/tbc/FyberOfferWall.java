/*
 * Wraps the Fyber SDK so Unity code can show an offer wall and collect its virtual-currency
 * rewards through one shared object. init starts the SDK, then requests an offer wall and checks
 * rewards. The request callback stores the launch intent, isReady reports whether one is held, and
 * showFyberAd launches it and requests the next one, all against the Unity activity captured at
 * construction.
 */
package com.brimevia.gameservice.service.tbc;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.brimevia.gameservice.common.util.StringUtils;
import com.unity3d.player.UnityPlayer;

public class FyberOfferWall {

    private static FyberOfferWall instance;
    private RequestCallback requestCallback;
    /**
     * Set by the request callback: the launch intent when offers are available, null when none are
     * or the request failed.
     */
    Intent offerWallIntent = null;
    private Activity baseActivity;

    private static final String TAG = "FyberOfferWall";

    /**
     * Request code for startActivityForResult, so the offer wall's result reaches the Unity
     * activity's onActivityResult under this value.
     */
    public static final int FYBER_OFFER_WALL_CODE = 34556;

    public static FyberOfferWall getInstance() {
        if (instance == null) {
            synchronized (FyberOfferWall.class) {
                if (instance == null) {
                    instance = new FyberOfferWall();
                }
            }
        }
        return instance;
    }

    public FyberOfferWall() {
        // Read once here; if Unity has no current activity yet, baseActivity stays null and
        // showFyberAd does nothing.
        baseActivity = UnityPlayer.currentActivity;
        offerWallIntent = null;
    }

    public void init(String appID, String userId,String securityToken) {
        // Without an app id the SDK is never started and nothing is requested, so isReady stays
        // false.
        if(StringUtils.isEmpty(appID)){
            return;
        }
        Fyber.with(appID, baseActivity)
                .withUserId(userId)
                .withSecurityToken(securityToken)
                .start();

        requestOfferWall();
        checkRewards();
    }

    public void checkRewards(){
        VirtualCurrencyRequester.create(new VirtualCurrencyCallback() {
            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                // The coin delta goes to Unity as a double, e.g. 150.0 for 150 coins earned; both
                // error callbacks only log, so no reward is added then.
                double currencyNum =  virtualCurrencyResponse.getDeltaOfCoins();
                Log.e(TAG,"offerWall reward number : " + currencyNum);
                UnityUtil.addFyberRewardToUser(currencyNum);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Log.e(TAG, "request error: " + requestError.getDescription());
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse errorResponse) {
                Log.e(TAG, "VCS error received - " + errorResponse.getErrorMessage());
            }
        });
    }

    private void requestOfferWall()  {
        requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                offerWallIntent = intent;
                Log.d(TAG, "Offers are available");
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                offerWallIntent = null;
                Log.d(TAG, "No ad available");

            }

            @Override
            public void onRequestError(RequestError requestError) {
                offerWallIntent = null;
                Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
            }
        };
        OfferWallRequester.create(requestCallback)
                .closeOnRedirect(true)
                .request(baseActivity);
    }

    public void showFyberAd(){
        // A launch failure, such as no activity able to handle the intent, is caught and logged
        // rather than thrown back to the Unity caller.
        try{
            if(baseActivity != null && offerWallIntent != null){
                baseActivity.startActivityForResult(offerWallIntent, FYBER_OFFER_WALL_CODE);
                // A fresh request supplies the intent for the next show; until its callback fires,
                // offerWallIntent still holds the one just launched.
                requestCallback = null;
                requestOfferWall();
            }
        }
        catch (Exception e){
            Log.e(TAG,"offerwall : "+ e.getMessage());
        }
    }

    public boolean isReady () {
        return offerWallIntent != null;
    }

}
