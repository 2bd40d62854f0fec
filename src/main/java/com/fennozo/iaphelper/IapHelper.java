package com.fennozo.iaphelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fennozo.iaphelper.bean.PayType;
import com.fennozo.iaphelper.util.IapLogEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * use {@link BillingProcessor} to do Iap Util.
 */
public enum IapHelper implements IBillingHandler {

  One;

  private static final String IAP_PAYLOAD_BASE = "as89:aaa";
  private static final SecureRandom PAYLOAD_RANDOM = new SecureRandom();
  Activity activity;
  BillingProcessor bp;
  Pair<PayType, String> pendingPayment;
  private String mIapPayloadString = "";
  PublishSubject<IapResult> transactionDetailsPublishSubject =
      PublishSubject.create();
  private volatile PublishSubject<Boolean> booleanPublishSubject =
      PublishSubject.create();

  /**
   * @return Is IAP Useful.
   */
  public boolean isIapAvaiable(Context context) {
    return BillingProcessor.isIabServiceAvailable(context);
  }

  /**
   * Init with the activity provided.
   *
   * @param activity the Activity, a new one replaces the current one.
   * @param licenseKey the license key for the {@link BillingProcessor}.
   * @return observable of the Iap init results, only while this activity is
   * the current one.
   */
  public Observable<Boolean> initWithActivity(final Activity activity,
      String licenseKey) {
    if (activity != null && this.activity != activity) {
      onDestory();
      this.activity = activity;
      this.bp = new BillingProcessor(activity, licenseKey, this);
      this.transactionDetailsPublishSubject = PublishSubject.create();
    }
    return booleanPublishSubject.filter(new Predicate<Boolean>() {
      @Override public boolean test(Boolean aBoolean) {
        return One.activity == activity;
      }
    });
  }

  /**
   * Must Be Call. Result belong Rx {@link IapHelper#purchase(String)},
   * If use other way to Iap, please Call the method from
   * {@link com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler}
   * interfaces.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return bp.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * The Method must be Called when app Destory, like Activity's onDestory
   * Method.
   */
  public void onDestory() {
    if (bp != null) bp.release();
    bp = null;
    pendingPayment = null;
    activity = null;
    this.transactionDetailsPublishSubject = null;
  }

  /**
   * @return Use to Determine Activity.
   */
  public Activity getActivity() {
    return activity;
  }

  /**
   * Waitting for the Iap service initialized Successful.
   */
  private Observable<Boolean> getInitObservable() {
    if (bp != null) {
      return booleanPublishSubject.startWith(bp.isInitialized())
          .filter(new Predicate<Boolean>() {
            @Override public boolean test(Boolean aBoolean) throws Exception {
              return aBoolean;
            }
          });
    } else {
      return Observable.empty();
    }
  }

  /**
   * Filter the transaction data From {@link PublishSubject} not from pool.
   *
   * @param sku The Target SKU
   */
  final Predicate<IapResult> getFilter(final String sku) {
    return new Predicate<IapResult>() {
      @Override public boolean test(IapResult result) throws Exception {
        try {
          return result.transactionDetails.productId.equals(sku);
        } catch (Exception e) {
          return true;
        }
      }
    };
  }

  /**
   * Purchase a goods.
   *
   * @param sku the sku which user want to purchased.
   * @return observable The Result {@link IapResult}.
   * @see com.anjlab.android.iab.v3.BillingProcessor#purchase(Activity,
   * String, String)
   */
  public Observable<IapResult> purchase(final String sku) {
    return getInitObservable()
        .doOnNext(new Consumer<Boolean>() {
          @Override public void accept(Boolean aBoolean) throws Exception {
            pendingPayment = new Pair<>(PayType.BUY, sku);
            bp.purchase(activity, sku, onCreatePayload());
          }
        })
        .flatMap(new Function<Boolean, ObservableSource<IapResult>>() {
          @Override
          public ObservableSource<IapResult> apply(Boolean aBoolean)
              throws Exception {
            return transactionDetailsPublishSubject.filter(getFilter(sku));
          }
        });
  }

  /**
   * Update a Subscribe.
   *
   * @param subSku the sku want to buy.
   * @param oldSkus the sku user already owend.
   * @return observable The Result {@link IapResult}.
   * @see com.anjlab.android.iab.v3.BillingProcessor#updateSubscription(Activity,
   * List, String, String)
   */
  public Observable<IapResult> updateSubscribe(final String subSku,
      final List<String> oldSkus) {
    return getInitObservable()
        .doOnNext(new Consumer<Boolean>() {
          @Override public void accept(Boolean aBoolean) throws Exception {
            pendingPayment = new Pair<>(PayType.SUB.setList(oldSkus), subSku);
            bp.updateSubscription(activity, oldSkus, subSku, onCreatePayload());
          }
        })
        .flatMap(new Function<Boolean, ObservableSource<IapResult>>() {
          @Override
          public ObservableSource<IapResult> apply(Boolean aBoolean)
              throws Exception {
            return transactionDetailsPublishSubject.filter(getFilter(subSku));
          }
        });
  }

  /**
   * @param sku the sku wnat to subscribed.
   * @return observable The Result {@link IapResult}.
   */
  public Observable<IapResult> subscribe(final String sku) {
    return updateSubscribe(sku, null);
  }

  /**
   * @param sku the sku itemId
   * @param subscribe if or not subscription.
   * @return return TranscationDetails observable.
   */
  public Observable<TransactionDetails> getTransactionDetails(final String sku,
      final boolean subscribe) {
    return getInitObservable()
        .map(new Function<Boolean, TransactionDetails>() {
          @Override public TransactionDetails apply(Boolean aBoolean)
              throws Exception {
            bp.loadOwnedPurchasesFromGoogle();
            return subscribe ? bp.getSubscriptionTransactionDetails(sku)
                : bp.getPurchaseTransactionDetails(sku);
          }
        }).filter(new Predicate<TransactionDetails>() {
          @Override public boolean test(TransactionDetails transactionDetails)
              throws Exception {
            return transactionDetails != null && transactionDetails.purchaseInfo.purchaseData.productId != null
                && transactionDetails.purchaseInfo.purchaseData.productId.equals(
                sku);
          }
        });
  }

  /**
   * Get the {@link SkuDetails} of the subscription from Google.
   *
   * @param sku the sku itemId
   * @return the subDetails observable.
   */
  public Observable<SkuDetails> getSubscribeptionDefails(final String sku) {
    return getInitObservable()
        .map(new Function<Boolean, SkuDetails>() {
          @Override
          public SkuDetails apply(Boolean aBoolean) throws Exception {
            return bp.getSubscriptionListingDetails(sku);
          }
        });
  }

  /**
   * Get the {@link TransactionDetails} list of the subscriptions from the
   * Google.
   *
   * @param skuList the items wnat to query the {@link TransactionDetails}
   * @return the DetailList observable.
   */
  public Observable<List<TransactionDetails>> getSubscriptionDetails(
      final List<String> skuList) {
    return getInitObservable()
        .map(new Function<Boolean, List<TransactionDetails>>() {
          @Override public List<TransactionDetails> apply(Boolean aBoolean)
              throws Exception {
            bp.loadOwnedPurchasesFromGoogle();
            return bp.getSubscriptionTransactionDetails(skuList);
          }
        });
  }

  /**
   * Get the {@link SkuDetails} of the subscriptions from Google.
   *
   * @param skuList the sku item list
   * @return the DetailList observable.
   */
  public Observable<List<SkuDetails>> getSubscribeptionDefails(
      final ArrayList<String> skuList) {
    return getInitObservable()
        .map(new Function<Boolean, List<SkuDetails>>() {
          @Override
          public List<SkuDetails> apply(Boolean aBoolean) throws Exception {
            return bp.getSubscriptionListingDetails(skuList);
          }
        });
  }

  /**
   * Get The {@link SkuDetails} List of the purchase goods.
   *
   * @param skuList the skuId which want to be query to.
   * @return the DetailsList observable.
   */
  public Observable<List<SkuDetails>> getPurchaseSkuDetails(
      final ArrayList<String> skuList) {
    return getInitObservable()
        .map(new Function<Boolean, List<SkuDetails>>() {
          @Override
          public List<SkuDetails> apply(Boolean aBoolean) throws Exception {
            return bp.getPurchaseListingDetails(skuList);
          }
        });
  }

  /**
   * Get The {@link SkuDetails} of the purchase goods.
   *
   * @param sku the skuId wnat to query
   * @return the SkuDetails observable.
   */
  public Observable<SkuDetails> getPurchaseSkuDetails(final String sku) {
    return getInitObservable()
        .map(new Function<Boolean, SkuDetails>() {
          @Override
          public SkuDetails apply(Boolean aBoolean) throws Exception {
            return bp.getPurchaseListingDetails(sku);
          }
        });
  }

  /**
   * Lists the owned subscriptions.
   */
  public Observable<List<String>> getOwnedSubscripTion() {
    return getInitObservable()
        .map(new Function<Boolean, List<String>>() {
          @Override
          public List<String> apply(Boolean aBoolean) throws Exception {
            return bp.listOwnedSubscriptions();
          }
        });
  }

  @Override public void onProductPurchased(String sku,
      TransactionDetails details) {
    if (bp == null) return;
    IapLogEvent.LogPurchased(activity, sku);
    if (pendingPayment != null) {
      if (pendingPayment.first == PayType.BUY) {
        if (bp.consumePurchase(sku)) {
          IapLogEvent.LogConsumed(activity, sku);
          transactionDetailsPublishSubject.onNext(
              IapResult.newBuilder().success(true).transactionDetails(details)
                  .build());
        } else {
          transactionDetailsPublishSubject.onNext(
              onFailed("Consume failed!", 7, sku));
        }
      } else if (pendingPayment.first == PayType.SUB) {
        IapLogEvent.LogSubscribed(activity, sku);
        transactionDetailsPublishSubject.onNext(
            IapResult.newBuilder().success(true).transactionDetails(details)
                .build());
      }
    }
    pendingPayment = null;
  }

  @Override public void onPurchaseHistoryRestored() {
  }

  /**
   * @param sku sku.
   * @param errorCode error code.
   * @param error error.
   */
  @Override public void onBillingError(String sku, int errorCode,
      Throwable error) {
    IapLogEvent.LogFailed(activity, sku, errorCode, error);
    if (errorCode == 7) {
      TransactionDetails owned = bp.getPurchaseTransactionDetails(sku);
      if (!TextUtils.isEmpty(sku) && bp.isPurchased(sku) && bp.consumePurchase(
          sku)) {
        IapLogEvent.LogConsumed(activity, sku);
        bp.loadOwnedPurchasesFromGoogle();
        transactionDetailsPublishSubject.onNext(
            IapResult.newBuilder().success(true)
                .transactionDetails(owned)
                .build());
      } else {
        transactionDetailsPublishSubject.onNext(
            onFailed("Consume Failed.", 7, sku));
      }
    } else if (errorCode == 113) {
        booleanPublishSubject.onNext(false);
    } else {
      transactionDetailsPublishSubject.onNext(
          onFailed("Code", errorCode, sku));
    }
    pendingPayment = null;
  }

  @Override public void onBillingInitialized() {
    booleanPublishSubject.onNext(true);
  }

  final String onCreatePayload() {
    mIapPayloadString = IAP_PAYLOAD_BASE + PAYLOAD_RANDOM.nextInt(Integer.MAX_VALUE);
    return mIapPayloadString;
  }

  private IapResult onFailed(final String errMsg, final int code,
      final String sku) {
    return IapResult.newBuilder().success(false).errMsg(errMsg)
        .transactionDetails(new TransactionDetails(sku)).code(code).build();
  }

  public static class IapResult {

    public TransactionDetails transactionDetails;
    public String errMsg;
    public int code;
    public boolean success;

    IapResult(Builder builder) {
      transactionDetails = builder.transactionDetails;
      errMsg = builder.errMsg;
      code = builder.code;
      success = builder.success;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {

      TransactionDetails transactionDetails;
      String errMsg;
      int code;
      boolean success;

      Builder() {
      }

      public Builder transactionDetails(
          TransactionDetails transactionDetails) {
        this.transactionDetails = transactionDetails;
        return this;
      }

      public Builder errMsg(String val) {
        errMsg = val;
        return this;
      }

      public Builder code(int val) {
        code = val;
        return this;
      }

      public Builder success(boolean val) {
        success = val;
        return this;
      }

      public IapResult build() {
        return new IapResult(this);
      }
    }
  }
}
