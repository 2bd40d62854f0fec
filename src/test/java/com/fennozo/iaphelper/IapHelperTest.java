/*
 * Exercises IapHelper.One's RxJava calls against the billing store. Each case starts from an
 * unpaid store and a helper initialized with a fresh activity. The main looper is idled so the
 * store's initialization answer is delivered, and tearDown calls onDestory and resets the paid
 * flag. The cases cover subscribing and upgrading a subscription, looking up listings and owned
 * items, and a billing error during start. That error must end init with false and start no
 * purchase.
 */
package com.fennozo.iaphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        BillingProcessor.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IapHelper.One.initWithActivity(activity, "key");
        // Delivers the store's posted initialization answer before any case uses the helper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        IapHelper.One.onDestory();
        BillingProcessor.setPaid(false);
    }

    /** The one result of a flow, its subscription ended. */
    private static IapHelper.IapResult result(TestObserver<IapHelper.IapResult> flow) {
        // The store answers on the main looper, so idling first lets the flow emit before it is
        // disposed.
        shadowOf(Looper.getMainLooper()).idle();
        flow.dispose();
        // Exactly one result is required; because the flow was disposed first, nothing emitted
        // later is counted.
        flow.assertValueCount(1);
        return flow.values().get(0);
    }

    @Test
    public void subscriptionsGiveTheStoresAnswer() {
        IapHelper.IapResult unpaid = result(IapHelper.One.subscribe("monthly").test());
        assertFalse(unpaid.success);
        // In an unpaid flow the store's error code 1, user cancelled, comes back as a failed
        // result.
        assertEquals(1, unpaid.code);

        BillingProcessor.setPaid(true);
        IapHelper.IapResult monthly = result(IapHelper.One.subscribe("monthly").test());
        assertTrue(monthly.success);
        assertEquals("monthly", monthly.transactionDetails.productId);
        assertTrue(IapHelper.One.getOwnedSubscripTion().blockingFirst().contains("monthly"));

        // Upgrading names monthly as the old id, so afterwards only yearly is owned.
        IapHelper.IapResult yearly = result(IapHelper.One.updateSubscribe("yearly", List.of("monthly")).test());
        assertTrue(yearly.success);
        List<String> owned = IapHelper.One.getOwnedSubscripTion().blockingFirst();
        assertTrue(owned.contains("yearly"));
        assertFalse(owned.contains("monthly"));
    }

    @Test
    public void lookUpsAnswerWhatTheStoreHolds() {
        BillingProcessor.addListing(new SkuDetails("coins", "$0.99"), false);
        // vip is listed as a subscription and coins as a product, so each look-up finds only its
        // own kind.
        BillingProcessor.addListing(new SkuDetails("vip", "$4.99"), true);
        BillingProcessor.setPaid(true);
        result(IapHelper.One.subscribe("vip").test());
        new BillingProcessor(activity, null, null).purchase(activity, "sword", "payload");
        ArrayList<String> asked = new ArrayList<>(List.of("coins", "vip", "sword"));

        assertTrue(IapHelper.One.isIapAvaiable(activity));
        assertEquals("$0.99", IapHelper.One.getPurchaseSkuDetails("coins").blockingFirst().priceText);
        assertEquals("coins", IapHelper.One.getPurchaseSkuDetails(asked).blockingFirst().get(0).productId);
        assertEquals("$4.99", IapHelper.One.getSubscribeptionDefails("vip").blockingFirst().priceText);
        // Of coins, vip and sword, only vip is a subscription listing, so the list has one entry;
        // ids with no listing are skipped.
        assertEquals(1, IapHelper.One.getSubscribeptionDefails(asked).blockingFirst().size());
        // The flag chooses the kind: false looks up bought products and true subscriptions.
        assertEquals("sword", IapHelper.One.getTransactionDetails("sword", false).blockingFirst().productId);
        assertEquals("vip", IapHelper.One.getTransactionDetails("vip", true).blockingFirst().productId);
        assertEquals("vip", IapHelper.One.getSubscriptionDetails(asked).blockingFirst().get(0).productId);
        assertTrue(IapHelper.One.getOwnedSubscripTion().blockingFirst().contains("vip"));
    }

    @Test
    public void billingThatFailsToStartEmitsFalseAndStartsNoPurchase() {
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        BillingProcessor.setPaid(true);
        TestObserver<Boolean> init = IapHelper.One.initWithActivity(next, "key").test();
        TestObserver<IapHelper.IapResult> purchase = IapHelper.One.purchase("shield").test();

        // Sends a billing error while init is still pending; init must emit false, and the pending
        // purchase must emit nothing.
        IapHelper.One.onBillingError(null, 113, null);
        init.assertValues(false);
        purchase.dispose();
        purchase.assertNoValues();
        assertFalse(IapHelper.One.bp.isPurchased("shield"));
    }
}
