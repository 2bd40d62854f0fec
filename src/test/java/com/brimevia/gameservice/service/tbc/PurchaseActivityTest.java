/*
 * Drives PurchaseActivity as Unity starts it and checks what reached Unity and what was saved.
 * Each case gets its own GameServer, and the store is set unpaid before and after. buy builds the
 * screen from intent extras and waits, idling the main looper, until it finishes; owned puts an
 * unconsumed purchase in the store first. The cases cover a paid purchase reported with the
 * server's echo, an unpaid one that sends nothing, an owned product consumed and reported, a
 * report the server refuses with 409, and an unreachable server. The two failing cases must save
 * the request to fail_request and tell Unity it is not synced.
 */
package com.brimevia.gameservice.service.tbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.brimevia.gameservice.base.Callback;
import com.brimevia.gameservice.base.MobileSDK;
import com.brimevia.gameservice.network.ActionException;
import com.brimevia.gameservice.service.tbc.request.TbcPurchaseReq;
import com.brimevia.gameservice.service.tbc.response.TbcPurchaseResp;
import com.google.gson.Gson;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0);
        // MobileSDK keeps one static TbcService, so it is re-pointed at each case's server.
        MobileSDK.init(server.url());
        // The paid flag is static and shared by every BillingProcessor, so a case that sets it
        // would otherwise leak into the next one.
        BillingProcessor.setPaid(false);
    }

    @After
    public void tearDown() {
        server.stop();
        BillingProcessor.setPaid(false);
    }

    /** What Unity's Platform_oc object was sent through the given method. */
    static List<String> unity(String method) {
        List<String> messages = new ArrayList<>();
        // Matches log lines of the form "Platform_oc/method: argument"; for example,
        // "Platform_oc/purchaseErrorCallback: {"code":409}" yields {"code":409}.
        String prefix = "Platform_oc/" + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** Lets the main looper and the report's thread run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. It returns without failing when time runs
        // out, leaving the caller's asserts to catch it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs what the report's thread posted to the main looper,
            // which would otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the purchase screen as Unity does; true when it finished. */
    private static boolean buy(String sku) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("public_key", "key").putExtra("sku", sku).putExtra("user_id", "user-1")
                .putExtra("price", "0.99").putExtra("shop_product_key", "key-" + sku);
        final ActivityController<PurchaseActivity> controller =
                Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        waitUntil(() -> controller.get().isFinishing());
        // Read again after the wait, so a screen that never finished gives false.
        boolean finished = controller.get().isFinishing();
        controller.destroy();
        return finished;
    }

    /** A purchase the store holds and nobody consumed. */
    private static TransactionDetails owned(String sku) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Left paid for the rest of the case, so a later buy in the same case is a paid flow.
        BillingProcessor.setPaid(true);
        BillingProcessor store = new BillingProcessor(activity, null, null);
        store.purchase(activity, sku, "payload");
        return store.getPurchaseTransactionDetails(sku);
    }

    @Test
    public void paidPurchaseIsReportedAndUnityGetsTheServersAnswer() throws Exception {
        BillingProcessor.setPaid(true);
        // Paid, so buy ends with a purchase the screen must report to the server before finishing.
        assertTrue(buy("gems"));

        List<String> answers = unity("purchaseCallback");
        assertEquals(1, answers.size());
        TbcPurchaseResp resp = new Gson().fromJson(answers.get(0), TbcPurchaseResp.class);
        assertEquals("user-1", resp.userId);
        TbcPurchaseReq req = resp.purchase;
        assertEquals("gems", req.productId);
        assertFalse(req.purchaseToken.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), req.packageName);
        assertEquals("key-gems", req.productKey);
        assertEquals("0.99", req.price);
        assertEquals("en", req.language);
        // udid carries the sku, and data the store's JSON, which includes the purchase token.
        assertEquals("gems", req.tbcPurchaseData.udid);
        assertTrue(req.tbcPurchaseData.data.contains(req.purchaseToken));
        // The screen is also expected to keep the user id in the "default" preferences.
        assertEquals("user-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("default", 0).getString("user_id", null));
    }

    @Test
    public void unpaidPurchaseIsNotReported() throws Exception {
        assertTrue(buy("gems"));
        // An unpaid flow must send Unity nothing at all, neither a callback nor a sync failure.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void ownedProductIsConsumedAndReported() throws Exception {
        String token = owned("shield").purchaseInfo.purchaseData.purchaseToken;
        // shield is already owned, so the store refuses a new purchase; the screen must report the
        // owned purchase with its existing token.
        assertTrue(buy("shield"));

        TbcPurchaseResp resp = new Gson().fromJson(unity("purchaseCallback").get(0), TbcPurchaseResp.class);
        assertEquals(token, resp.purchase.purchaseToken);
        assertEquals("key-shield", resp.purchase.productKey);
        // A new BillingProcessor sees the same owned purchases, so false here means the screen
        // consumed shield.
        assertFalse(new BillingProcessor(RuntimeEnvironment.getApplication(), null, null).isPurchased("shield"));
    }

    @Test
    public void refusedReportIsSavedAndUnityToldItIsNotSynced() throws Exception {
        final TbcPurchaseReq first = new TbcPurchaseReq();
        first.purchaseToken = owned("sword").purchaseInfo.purchaseData.purchaseToken;
        final boolean[] recorded = {false};
        // Reports sword's token once directly and waits for the server to accept it, so the
        // screen's later report of the same token is expected to be refused with 409.
        MobileSDK.getService(TbcService.class).purchase("user-1", first, new Callback<TbcPurchaseResp>() {
            @Override
            public void handle(TbcPurchaseResp tbcPurchaseResp) {
                recorded[0] = true;
            }

            @Override
            public void exception(ActionException e) {
            }
        });
        // handle sets the flag on the main thread, which waitUntil's idling runs.
        waitUntil(() -> recorded[0]);
        assertTrue(buy("sword"));

        // {"code":409} is UnityUtil.handleMsg of the ActionException carrying the server's status.
        assertEquals(List.of("{\"code\":409}"), unity("purchaseErrorCallback"));
        assertEquals(first.purchaseToken, savedAndNotSynced().purchaseToken);
    }

    @Test
    public void unreachableServerGivesItsOwnCode() throws Exception {
        // With the server stopped the connection fails, so TbcService gives NO_CONNECTION (-1) and
        // Unity gets {"code":-1}.
        server.stop();
        BillingProcessor.setPaid(true);
        assertTrue(buy("gems"));

        assertEquals(List.of("{\"code\":" + TbcService.NO_CONNECTION + "}"), unity("purchaseErrorCallback"));
        // The saved request is the one this buy built, so its productId is the sku.
        assertEquals("gems", savedAndNotSynced().productId);
    }

    /** The request saved to fail_request, checked to be what Unity was told is not synced. */
    private static TbcPurchaseReq savedAndNotSynced() throws Exception {
        FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("fail_request");
        // SaveFailedRequest writes one JSON text with no newline, so a single nextLine reads all
        // of it.
        TbcPurchaseReq saved = new Gson().fromJson(new Scanner(in).nextLine(), TbcPurchaseReq.class);
        in.close();
        // Serializing what was read must give exactly the one purchaseSyncFailCallback text, so
        // Unity was told of the same request that was saved.
        assertEquals(List.of(new Gson().toJson(saved)), unity("purchaseSyncFailCallback"));
        return saved;
    }
}
