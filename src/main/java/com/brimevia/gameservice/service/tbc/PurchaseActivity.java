/*
 * Runs one in-app purchase for Unity inside a transparent activity and reports the outcome to the
 * game backend and back to Unity. onCreate reads the purchase parameters from the launching
 * intent, starts IapHelper's purchase flow and subscribes to its result. A successful result goes
 * to reportTransactionDetails, which builds a TbcPurchaseReq and sends it through TbcService. Each
 * outcome of the subscription and of the backend callbacks ends by finishing the activity.
 */
package com.brimevia.gameservice.service.tbc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.fennozo.iaphelper.IapHelper;
import com.brimevia.gameservice.R;
import com.brimevia.gameservice.base.Callback;
import com.brimevia.gameservice.base.MobileSDK;
import com.brimevia.gameservice.network.ActionException;
import com.brimevia.gameservice.service.tbc.pojo.TbcPurchaseData;
import com.brimevia.gameservice.service.tbc.request.TbcPurchaseReq;
import com.brimevia.gameservice.service.tbc.response.TbcPurchaseResp;
import com.unity3d.player.UnityPlayer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.FileOutputStream;
import java.io.IOException;

public class PurchaseActivity extends Activity {

    private Disposable subscribe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        Intent intent = getIntent();
        String pbk = intent.getStringExtra("public_key");
        final String sku = intent.getStringExtra("sku");
        final String userId = intent.getStringExtra("user_id");
        final String price = intent.getStringExtra("price");
        // shop_product_key is optional; when absent the request carries an empty productKey rather
        // than null.
        final String productKey = intent.hasExtra("shop_product_key") ? intent.getStringExtra("shop_product_key") : "";
        // Stored before the purchase starts, so the user id is kept in preferences even if the
        // purchase later fails.
        saveUserId(userId);
        IapHelper.One.initWithActivity(PurchaseActivity.this, pbk);
        subscribe = IapHelper.One.purchase(sku).subscribe(new Consumer<IapHelper.IapResult>() {
            @Override
            public void accept(IapHelper.IapResult iapResult) throws Exception {
                if (iapResult != null && iapResult.success) {
                    reportTransactionDetails(userId, price, productKey, iapResult);
                } else {
                    // A null or unsuccessful result is reported with error code 999, and the
                    // activity closes without contacting the backend.
                    UnityUtil.handleMsg(new ActionException(999));
                    CloseActivity();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IapHelper.One.onDestory();
        // Disposing the subscription stops a late purchase result from reaching the callback after
        // this activity is gone.
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    final void reportTransactionDetails(String userId, String price, String productKey, IapHelper.IapResult iapResult) {
        final TbcPurchaseReq tbcPurchaseReq = new TbcPurchaseReq();
        TbcPurchaseData tbcPurchaseData = new TbcPurchaseData();
        TransactionDetails transactionDetails = iapResult.transactionDetails;
        // Each level of the result can be null: without transaction details or purchase info the
        // request still goes out with only price and language set, and without purchaseData the
        // raw responseData is still copied.
        if (transactionDetails != null && transactionDetails.purchaseInfo != null) {
            PurchaseInfo purchaseInfo = transactionDetails.purchaseInfo;
            if (purchaseInfo.purchaseData != null) {
                PurchaseData data = purchaseInfo.purchaseData;
                tbcPurchaseReq.productId = data.productId;
                tbcPurchaseReq.purchaseToken = data.purchaseToken;
                tbcPurchaseReq.packageName = data.packageName;
                tbcPurchaseReq.productKey = productKey;
                // udid receives the product id, the same value as productId above.
                tbcPurchaseData.udid = data.productId;
            }
            tbcPurchaseData.data = purchaseInfo.responseData;
        }
        tbcPurchaseReq.price = price;
        // Locale language code, e.g. "en" on an English-US device.
        tbcPurchaseReq.language = getResources().getConfiguration().locale.getLanguage();

        tbcPurchaseReq.tbcPurchaseData = tbcPurchaseData;

        MobileSDK.getService(TbcService.class).purchase(userId, tbcPurchaseReq, new Callback<TbcPurchaseResp>() {
            @Override
            public void handle(TbcPurchaseResp tbcPurchaseResp) {
                // Results reach the Unity GameObject "Platform_oc" by method name, so these
                // strings must match the Unity-side object and its handlers.
                UnityPlayer.UnitySendMessage("Platform_oc", "purchaseCallback", UnityUtil.handleMsg(tbcPurchaseResp));
                CloseActivity();
            }

            @Override
            public void exception(ActionException e) {
                UnityPlayer.UnitySendMessage("Platform_oc", "purchaseErrorCallback", UnityUtil.handleMsg(e));
                // After the error is sent to Unity, the request is kept through UnityUtil and a
                // sync failure is announced before the activity closes.
                UnityUtil.SaveFailedRequest(PurchaseActivity.this, tbcPurchaseReq);
                UnityUtil.NotifyPurchaseSyncFail(tbcPurchaseReq);
                CloseActivity();
            }
        });
    }


    private void saveFailRequest(TbcPurchaseReq req) {
        try {
            // MODE_PRIVATE replaces any existing fail_request contents, so the file holds only the
            // latest request's JSON.
            FileOutputStream openFileOutput = openFileOutput("fail_request", Activity.MODE_PRIVATE);
            Gson gson = new Gson();
            openFileOutput.write(gson.toJson(req).getBytes());
            openFileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveUserId(String uid) {
        SharedPreferences sp = getSharedPreferences("default", MODE_PRIVATE);
        // apply() updates the in-memory preferences at once but writes to disk asynchronously.
        sp.edit().putString("user_id", uid).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing flow returns its result through this activity, so it is forwarded to
        // IapHelper, which can then emit the result that onCreate subscribed to.
        IapHelper.One.onActivityResult(requestCode, resultCode, data);
    }

    public void CloseActivity() {
        finish();
    }
}
