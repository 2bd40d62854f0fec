/*
 * Stand-in for the billing library and the store behind it: an in-memory catalogue of listings and
 * the owned purchases and subscriptions. It answers on the main thread after the call returns.
 * A purchase flow answers unpaid (error 1, user cancelled) unless setPaid(true) was called.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingProcessor {

    public interface IBillingHandler {

        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(String productId, int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final Map<String, SkuDetails> productListings = new HashMap<>();
    private static final Map<String, SkuDetails> subscriptionListings = new HashMap<>();
    private static final Map<String, TransactionDetails> purchases = new HashMap<>();
    private static final Map<String, TransactionDetails> subscriptions = new HashMap<>();
    private static boolean paid;

    private IBillingHandler handler;
    private boolean initialized;

    /**
     * The license key is ignored in this stub; the library uses it to verify purchase signatures.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        answer(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    /** The store's side, for a test's own call only: whether purchase flows are paid. */
    public static void setPaid(boolean paid) {
        BillingProcessor.paid = paid;
    }

    /** The store's side: a product or subscription on sale. */
    public static void addListing(SkuDetails details, boolean subscription) {
        (subscription ? subscriptionListings : productListings).put(details.productId, details);
    }

    /**
     * Always true in this stub; the library asks the device whether Google Play's billing service
     * is present.
     */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Always false in this stub, and its arguments are ignored. The library reads the store's
     * answer from the purchase screen's result and calls the handler with it, whereas here the
     * flows answer by themselves.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
    }

    public void purchase(Activity activity, String productId, String developerPayload) {
        flow(activity, productId, developerPayload, purchases, null);
    }

    public void updateSubscription(Activity activity, List<String> oldProductIds, String productId,
            String developerPayload) {
        flow(activity, productId, developerPayload, subscriptions, oldProductIds);
    }

    private void flow(Activity activity, final String productId, String developerPayload,
            Map<String, TransactionDetails> owned, List<String> oldProductIds) {
        if (owned.containsKey(productId) || !paid) {
            final int code = owned.containsKey(productId) ? 7 : 1;
            answer(new Runnable() {
                @Override
                public void run() {
                    handler.onBillingError(productId, code, null);
                }
            });
            return;
        }
        if (oldProductIds != null) {
            owned.keySet().removeAll(oldProductIds);
        }
        PurchaseData data = new PurchaseData();
        data.productId = productId;
        data.purchaseToken = UUID.randomUUID().toString();
        data.packageName = activity.getPackageName();
        JsonObject json = new Gson().toJsonTree(data).getAsJsonObject();
        json.addProperty("developerPayload", developerPayload);
        final TransactionDetails details = new TransactionDetails(productId);
        details.purchaseInfo = new PurchaseInfo();
        details.purchaseInfo.purchaseData = data;
        details.purchaseInfo.responseData = json.toString();
        owned.put(productId, details);
        answer(new Runnable() {
            @Override
            public void run() {
                handler.onProductPurchased(productId, details);
            }
        });
    }

    /** Runs the answer on the main thread unless released before. */
    private void answer(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Does nothing in this stub; the library reloads owned purchases and subscriptions from Google
     * Play into its cache.
     */
    public void loadOwnedPurchasesFromGoogle() {
    }

    public boolean isPurchased(String productId) {
        return purchases.containsKey(productId);
    }

    public boolean consumePurchase(String productId) {
        return purchases.remove(productId) != null;
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(subscriptions.keySet());
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return purchases.get(productId);
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return subscriptions.get(productId);
    }

    public List<TransactionDetails> getSubscriptionTransactionDetails(List<String> productIds) {
        return pick(subscriptions, productIds);
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return productListings.get(productId);
    }

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
        return pick(productListings, productIds);
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return subscriptionListings.get(productId);
    }

    public List<SkuDetails> getSubscriptionListingDetails(ArrayList<String> productIds) {
        return pick(subscriptionListings, productIds);
    }

    private static <T> List<T> pick(Map<String, T> map, List<String> keys) {
        List<T> found = new ArrayList<>();
        for (String key : keys) {
            if (map.containsKey(key)) {
                found.add(map.get(key));
            }
        }
        return found;
    }
}
