/*
 * Drives in-app purchases through the Google Play Billing Library: it loads the product list,
 * fetches product details, runs a purchase from order creation to consume or acknowledge, and
 * settles purchases still held before a pay or after login. Two Workflow instances, one for the
 * product query and one for payment, each walk a linked Chain of Event steps. An Action ends its
 * step by calling complete(), which starts the next step, or through retry(), which reruns it
 * after one second. Every step start passes through prepare(), which connects the shared static
 * BillingClient when it is not ready, and the connection listener then resumes the pending
 * workflow. All state is static, so one pay and one query are tracked at a time, and results reach
 * the game through the two stored IDHSDKCallback objects.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHSKUS;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.utils.OrderDbUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so the class works as one process-wide billing session.
 */
public class DHGooglePay {
    /**
     * TAG labels the log lines; LIST_NAME is the asset file that readLocalSkuAndQuerySku reads for
     * the product ids to preload.
     */
    private static final String TAG = "DHUnionGooglePay", LIST_NAME = "dh_goods_list.json";
    /**
     * mPayCallback receives the pay result from finishPay; mQueryCallback receives the product
     * list from finishQuerySkus and is replaced on each querySkus call, so only the latest caller
     * is notified.
     */
    private static IDHSDKCallback mPayCallback, mQueryCallback;
    /**
     * Order data returned by the server in the GET_ORDER step; later steps read its product id,
     * user id and dhorder, and finishPay copies its order fields into the result. Cleared by
     * resetPayParam.
     */
    private static DHTransData mPayData;
    /**
     * Created once in Workflow.setup(Activity) and shared by both workflows and the login check.
     */
    private static BillingClient mBillingClient;
    /**
     * Details of the product being paid, set by the SKU_QUERY step from the cache or from
     * querySkuDetail() and passed to launchBillingFlow in PAY_START; isFeatureProductDetails
     * decides which of the two is used.
     */
    private static ProductDetails mCurrentProDetails;
    private static SkuDetails mCurrentSkuDetails;
    /**
     * RETRY_TIMES_LIMIT is checked per step inside Workflow.retry; DISCONNECT_COUNT is checked by
     * the callers before retry(true), so reconnects happen at counts 0, 1 and 2 and the third
     * failure ends the flow.
     */
    private static final int RETRY_TIMES_LIMIT = 3, DISCONNECT_COUNT = 3;//单阶段重试次数上限和断线重连次数上限
    /**
     * isPaying spans startPay to finishPay and gates finishPay and retryCurrentStep; isQuerying
     * tells the connection listener to resume the query workflow; queryHistoryPurchaseByLogin asks
     * it to rerun the login check; isServiceConnected starts true and is cleared on disconnect so
     * prepare reconnects; isBillClientConnecting blocks a second startConnection while one is
     * pending; isQueryFinish tells querySkus that cached results can be returned.
     */
    private static boolean isLoaded = false, isPaying = false, isQuerying = false, queryHistoryPurchaseByLogin = false,
            isSupportSubs = false,//判断用户是否支持订阅
            isFeatureProductDetails = false,// 判断是否支持ProductDetails
            isServiceConnected = true, isBillClientConnecting = false,
            isQueryingRunnable = false, isQueryFinish = false, needReloadSkus = false;
    /**
     * mDisConnectTimes counts reconnects of either workflow and is reset only by resetPayParam;
     * mTotalRetryTimes counts every non-disconnect retry, is reported as retryCounts in a failed
     * pay result and is reset by resetPayParam.
     */
    private static int mDisConnectTimes = 0, mTotalRetryTimes = 0;
    private static Activity mActivity;
    /**
     * Ids ending in this suffix are treated as subscriptions wherever no cached details give the
     * type, e.g. "vip.googlesubs" maps to SUBS and "gem100" to INAPP.
     */
    private static final String SUFFIX_SUBS = ".googlesubs";
    /**
     * CacheManager key whose stored value getDHTransData compares with a purchased product id to
     * mark a pre-registration reward.
     */
    private static final String GOOGLE_PREREG = "com.dh.google.PRE_REGISTER";

    /**
     * Product ids to query, loaded from the asset list and extended by querySkus; a copy-on-write
     * set lets querySkus add ids while querySkuDetail(String) iterates it.
     */
    private static final Set<String> mSkuSet = new CopyOnWriteArraySet<>();
    /**
     * Product info returned to the game by finishQuerySkus, keyed by product id; each query
     * creates or updates entries in place and none are removed.
     */
    private static final Map<String, DHSKUS> mSkuMap = new ConcurrentHashMap<>();
    /**
     * Library details cached by product id, mSkuDetails on the SkuDetails path and mProductDetails
     * when the ProductDetails feature is supported; SKU_QUERY and getProtype read them.
     */
    private static final Map<String, SkuDetails> mSkuDetails = new ConcurrentHashMap<>();
    private static final Map<String, ProductDetails> mProductDetails = new ConcurrentHashMap<>();
    /**
     * Pay request given to startPay; PREPARE checks its product id and GET_ORDER sends it to the
     * server.
     */
    private static DHPlatformPayInfo mPlatformPayInfo;
    /**
     * Progress dialog of one pay; setTip changes its text and resetPayParam dismisses and clears
     * it.
     */
    private static DHLoadingDialog mLoading;
    /**
     * mQueryWorkflow runs PREPARE, SKU_SUBS, SKU_INAPP, COMPLETE; mWorkflow runs PREPARE,
     * ACK_SUBS, ACK_INAPP, GET_ORDER, SKU_QUERY, PAY_START, COMPLETE. They share the Event enum
     * but each keeps its own progress arrays.
     */
    private static final Workflow mQueryWorkflow = new Workflow();
    private static final Workflow mWorkflow = new Workflow();

    static {
        //Sku查询流程
        mQueryWorkflow.setup(new Chain(Event.PREPARE).action(new Action() { // boot
            @Override
            public void run() {
                // The connection check already happened in prepare() before this step ran, so
                // completing moves straight to SKU_SUBS.
                mQueryWorkflow.complete(); // no preparation
            }
        }).after(Event.SKU_SUBS).action(new Action() { // check subscriptions
            @Override
            public void run() {
                // Queries every id in mSkuSet as a subscription; the next step queries them again
                // as consumables, and both results merge into the same maps.
                querySkuDetail(BillingClient.SkuType.SUBS);
            }
        }).after(Event.SKU_INAPP).action(new Action() { // check consumables
            @Override
            public void run() {
                querySkuDetail(BillingClient.SkuType.INAPP);
            }
        }).after(Event.COMPLETE).action(new Action() { // job done
            @Override
            public void run() {
                // COMPLETE has no next node, so the workflow stops here and the result is then
                // reported.
                mQueryWorkflow.complete();
                finishQuerySkus(true, null);
            }
        }));
        //支付流程
        mWorkflow.setup(new Chain(Event.PREPARE).action(new Action() { // boot
            @Override
            public void run() {
                // prepare() runs a step only with a ready client, so the connection listener has
                // already set isSupportSubs when this check reads it.
                setTip("dh_pay_google_ack_order");
                //不支持订阅时，但是要支付的是订阅类型商品需要拦截掉
                if (!isSupportSubs && mPlatformPayInfo.getProId().endsWith(SUFFIX_SUBS)) {
                    // Fails before any order is created, e.g. for "vip.googlesubs" on a store
                    // without subscription support.
                    finishPay(false, "0", "Not support subs", mPayData);
                } else {
                    mWorkflow.complete(); // no preparation
                }
            }
        }).after(Event.ACK_SUBS).action(new Action() { // check subscriptions
            @Override
            public void run() {
                // Settles purchases still held on the account before paying; disposeBeforePay
                // calls complete() when its iterator runs out.
                queryPurchasesBeforePay(BillingClient.SkuType.SUBS);
            }
        }).after(Event.ACK_INAPP).action(new Action() { // check consumables
            @Override
            public void run() {
                queryPurchasesBeforePay(BillingClient.SkuType.INAPP);
            }
        }).after(Event.GET_ORDER).action(new Action() { // get order info
            @Override
            public void run() {
                setTip("dh_pay_google_get_order");
                // A step can run on the Timer thread started by retry, so the order request is
                // posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderCallback callback = new OrderCallback() {
                            @Override
                            public void onSuccess(DHTransData data) {
                                mPayData = data;
                                // Copies the game memo from the pay request so finishPay can
                                // return it.
                                mPayData.setMemo(mPlatformPayInfo.getMemo());
                                // Saves the order info locally before the billing flow starts.
                                DHSPUtils.getInstance(mActivity).putPayInfo(data.getOrderInfo());
                                mWorkflow.complete(); // next step
                            }
                            @Override
                            public void onFailed(int errorNo, String strMsg) {
                                // GET_ORDER is retried up to three times, one second apart; on the
                                // fourth failure the server error is reported with a "dh" prefix,
                                // e.g. errorNo 5 becomes "dh5".
                                if (!mWorkflow.retry(false)) {
                                    finishPay(false, "dh" + errorNo, strMsg, mPayData);
                                }
                            }
                        };
                        DHPlatform.getInstance().getSDKCfg().requestOrder(mActivity, mPlatformPayInfo, callback);
                    }
                });
            }
        }).after(Event.SKU_QUERY).action(new Action() { // get details of SKU
            @Override
            public void run() {
                setTip("dh_pay_google_sku_query");
                if (isFeatureProductDetails) {
                    // Looks up the product id from the server's order, not the one in the pay
                    // request; a cache hit skips the network query.
                    mCurrentProDetails = mProductDetails.get(mPayData.getProid());
                    if (mCurrentProDetails == null) {
                        // querySkuDetail() completes this step itself when a match comes back, so
                        // the return keeps the cache path from completing it a second time.
                        querySkuDetail(); // get from Google
                        return;
                    }

                } else {
                    mCurrentSkuDetails = mSkuDetails.get(mPayData.getProid());
                    if (mCurrentSkuDetails == null) {
                        querySkuDetail(); // get from Google
                        return;
                    }
                }
                Log.d(TAG, "发现此商品已有缓存，直接拉起支付");
                mWorkflow.complete(); // found in cache and done
            }
        }).after(Event.PAY_START).action(new Action() { // launch pay flow
            @Override
            public void run() {
                setTip("dh_pay_google_pay_start");
                BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                if (isFeatureProductDetails) {
                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                            BillingFlowParams.ProductDetailsParams.newBuilder();
                    productDetailsParamsBuilder.setProductDetails(mCurrentProDetails);
                    // Subscriptions are launched with the first offer returned; other product
                    // types are launched without an offer token.
                    if (BillingClient.SkuType.SUBS.equals(mCurrentProDetails.getProductType())) {
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails =
                                mCurrentProDetails.getSubscriptionOfferDetails();
                        if (subscriptionOfferDetails != null) {
                            productDetailsParamsBuilder.setOfferToken(subscriptionOfferDetails.get(0).getOfferToken());
                        }
                    }
                    params.setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()));
                } else {
                    params.setSkuDetails(mCurrentSkuDetails);
                }
                BillingResult result = mBillingClient.launchBillingFlow(mActivity, params.setObfuscatedAccountId(mPayData.getUserid()).setObfuscatedProfileId(mPayData.dhorder).build());
                int code = result.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    // OK only means the purchase screen opened; the outcome arrives in
                    // mPurchasesUpdatedListener, which ends the pay through finishPay.
                    mWorkflow.complete(); // next step and wait for callback
                } else {
                    // Transient codes rerun this step and reopen the billing flow; any other code
                    // fails the pay.
                    retryCurrentStep(result); // retry
                }
            }
        }).after(Event.COMPLETE).action(new Action() { // job done
            @Override
            public void run() {
                // Marks the last step done; nothing follows, and the pay stays open until the
                // purchase listener calls finishPay.
                mWorkflow.complete();
            }
        }));
    }

    /**
     * Receives the result of each launchBillingFlow; any non-OK code, USER_CANCELED included,
     * fails the pay, and finishPay flags that code as a cancel.
     */
    private static final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {// 支付回调
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            Log.d(TAG, "onPurchasesUpdated code: " + code);
            if (code == BillingClient.BillingResponseCode.OK) {
                // An OK response with no purchases is still reported as a failure with code "0".
                if (null == purchases || purchases.size() == 0) {
                    finishPay(false, "0", "purchases is null", mPayData);
                } else {
                    setTip("dh_pay_google_pay_verify");
                    disposeAfterPay(purchases.iterator());
                }
            } else {
                finishPay(false, Integer.toString(code), billingResult.getDebugMessage(), mPayData);
            }
        }
    };

    /**
     * Settles held purchases of one type before a pay, one item at a time: each consume or
     * acknowledge callback calls this method again with the same iterator, so the next item starts
     * only after the previous answer, and an exhausted iterator completes the current ACK step. A
     * purchased item is reported to the server by DHUploadPayInfo before it is settled.
     */
    private static void disposeBeforePay(final String protype, final Iterator<Purchase> purchases) {
        try {
            if (purchases.hasNext()) {
                final Purchase purchase = purchases.next();
                if (null != purchase) {
                    String productId = purchase.getProducts().get(0);
                    Log.d(TAG, "支付前收到商品: " + productId + " state:" + purchase.getPurchaseState() + " acknowledge:" + purchase.isAcknowledged());
                    // Only acknowledged subscriptions are skipped, without upload; an acknowledged
                    // consumable still goes on to be uploaded and consumed.
                    if (BillingClient.SkuType.SUBS.equals(protype) && purchase.isAcknowledged()) {
                        Log.d(TAG, "支付前已确认不再核销不上报");
                        disposeBeforePay(protype, purchases);
                        return;
                    }

                    // Only PURCHASED items are uploaded and settled; items in other states, such
                    // as PENDING, get no action here.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        DHUploadPayInfo.uploadDhServer(mActivity, purchase);
                        if (mBillingClient != null) {
                            Log.d(TAG, "支付前开始核销");
                            class DisposeBeforePay implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    onDispose(billingResult);
                                }

                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    onDispose(billingResult);
                                }

                                void onDispose(BillingResult billingResult) {
                                    int code = billingResult.getResponseCode();
                                    Log.d(TAG, "支付前核销结果: " + code);
                                    // ITEM_NOT_OWNED counts as settled; other codes go to
                                    // retryCurrentStep, which reruns the whole ACK step and
                                    // queries the purchases again.
                                    if (code == BillingClient.BillingResponseCode.OK
                                            || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                        disposeBeforePay(protype, purchases); // next item
                                    } else {
                                        retryCurrentStep(billingResult); // retry
                                    }
                                }
                            }
                            DisposeBeforePay listener = new DisposeBeforePay();
                            // Consumables are consumed so they can be bought again; subscriptions
                            // are acknowledged and stay owned.
                            if (BillingClient.SkuType.INAPP.equals(protype)) {
                                mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                            } else {
                                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                            }

                        }
                    }
                } else {
                    // A null entry is skipped and the next item is processed.
                    disposeBeforePay(protype, purchases); // next item
                }
            } else {
                mWorkflow.complete();
            }
        } catch (Exception e) {
            new DHException(e).log();
        }
    }

    /**
     * Settles the purchase just made: uploads it, then consumes or acknowledges it and reports
     * success through finishPay when the library answers, whatever the response code. Only the
     * first element of the iterator is read.
     */
    private static void disposeAfterPay(Iterator<Purchase> purchases) {
        try {
            final Purchase purchase = purchases.next();
            if (null != purchase) {
                String productId = purchase.getProducts().get(0);
                Log.d(TAG, "支付后收到商品: " + productId + " state:" + purchase.getPurchaseState() + " acknowledge:" + purchase.isAcknowledged());
                DHUploadPayInfo.uploadDhServer(mActivity, purchase);
                if (mBillingClient != null) {
                    Log.d(TAG, "支付后开始核销");
                    class DisposeAfterPay implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            onDispose(billingResult);
                        }

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            onDispose(billingResult);
                        }

                        void onDispose(BillingResult billingResult) {
                            int code = billingResult.getResponseCode();
                            Log.d(TAG, "支付后核销结果: " + code);
                            finishPay(true, "0", "success", mPayData); // done
                        }
                    }
                    DisposeAfterPay listener = new DisposeAfterPay();
                    // The type comes from getProtype, so it uses cached details or, failing that,
                    // the id suffix.
                    String protype = getProtype(productId);
                    if (BillingClient.SkuType.INAPP.equals(protype)) {
                        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                    } else { //SUBS
                        if(purchase.isAcknowledged()){
                            //订阅后已确认不再核销
                            Log.d(TAG, "支付后已确认不再核销");
                            return;
                        }
                        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                    }
                }
            } else {
                Log.d(TAG, "consumeAfterPay purchase is null");
                // A null purchase is still reported as a success, since the library returned OK
                // for the pay.
                finishPay(true, "0", "consumeAfterPay purchase is null", mPayData); // done
            }
        } catch (Exception e) {
            // Any exception here is likewise reported as a success, with the exception text in the
            // message.
            finishPay(true, "0", "consumeAfterPay exception," + e, mPayData); // done
            Log.e(TAG, "consumeAfterPay exception:" + e);
        }
    }

    /**
     * Settles held purchases found after login. It loops synchronously and fires every consume or
     * acknowledge at once, unlike disposeBeforePay; the results are only logged, and no workflow
     * or callback is involved.
     */
    private static void disposeAfterLogin(final String protype, final Iterator<Purchase> purchases) {
        while (purchases.hasNext()) {
            final Purchase purchase = purchases.next();
            if (null != purchase) {
                String productId = purchase.getProducts().get(0);
                Log.d(TAG, "登录后收到商品: " + productId + " state:" + purchase.getPurchaseState() + " acknowledge:" + purchase.isAcknowledged());
                // Acknowledged subscriptions need no action and are neither uploaded nor settled.
                if (BillingClient.SkuType.SUBS.equals(protype) && purchase.isAcknowledged()) {
                    Log.d(TAG, "登录后已确认不再核销不上报");
                    continue;
                }
                // Each purchased item is uploaded before it is consumed or acknowledged.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    DHUploadPayInfo.uploadDhServer(mActivity, purchase);
                    if (mBillingClient != null) {
                        Log.d(TAG, "登录后开始核销");
                        class DisposeAfterLogin implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                onDispose(billingResult);
                            }

                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                onDispose(billingResult);
                            }

                            void onDispose(BillingResult billingResult) {
                                int code = billingResult.getResponseCode();
                                Log.d(TAG, "登录后核销结果: " + code);
                            }
                        }
                        DisposeAfterLogin listener = new DisposeAfterLogin();
                        if (BillingClient.SkuType.INAPP.equals(protype)) {
                            mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                        } else {
                            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the next move after a failed product query step. A null result means the connection
     * failed, and it reconnects while mDisConnectTimes is below DISCONNECT_COUNT. Timeout,
     * disconnect, unavailable and network codes retry the step up to RETRY_TIMES_LIMIT times. Any
     * other code ends the query at once, reported with the code as decimal text.
     */
    private static void retryQuerySkus(final BillingResult billingResponse) {
        Log.d(TAG, "retryQuerySkus");
        if (billingResponse == null) {
            if (mDisConnectTimes >= DISCONNECT_COUNT) {
                Log.d(TAG, "超过断线重连次数");
            } else if (mQueryWorkflow.retry(true)) {
                return;
            }
        } else {
            int code = billingResponse.getResponseCode();
            String msg = billingResponse.getDebugMessage();
            Log.d(TAG, "retryCurrentStep, code=" + code + ", msg=" + msg);
            if (code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                    || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    || code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                    || code == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                if (mQueryWorkflow.retry(false)) {
                    //继续执行
                    return;
                }
            } else {
                //直接完成查询
                finishQuerySkus(false, Integer.toString(code));
                return;
            }
        }
        // Reached when a retry limit is used up: the query ends as failed with a fixed message.
        finishQuerySkus(false, "超过查询sku重连次数");
    }

    /**
     * Same policy as retryQuerySkus, applied to the pay workflow and only while a pay runs. A null
     * result reconnects up to DISCONNECT_COUNT times and then fails with code "-10245"; transient
     * codes retry the current step up to three times; anything else, or a spent limit, ends the
     * pay with the library's code and debug message. Example: NETWORK_ERROR on PAY_START retries
     * at counts 0, 1 and 2, and the fourth failure ends the pay.
     */
    private static void retryCurrentStep(final BillingResult billingResponse) {
        if (isPaying && mBillingClient != null) {
            Log.d(TAG, "retryCurrentStep: paying & billingClient not null");
            String errorCode;
            String errorMessage;
            if (billingResponse == null) {
                errorCode = "-10245";
                errorMessage = "onBillingServiceDisconnected";
                if (mDisConnectTimes >= DISCONNECT_COUNT) {
                    Log.d(TAG, "超过断线重连次数");
                } else if (mWorkflow.retry(true)) {
                    return;
                }
            } else {
                int code = billingResponse.getResponseCode();
                errorCode = Integer.toString(code);
                errorMessage = billingResponse.getDebugMessage();
                Log.d(TAG, "retryCurrentStep 结果" + errorCode + "," + errorMessage);
                // retry
                if (code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                        || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                        || code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                        || code == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                    if (mWorkflow.retry(false)) {
                        return;
                    }
                }
            }
            finishPay(false, errorCode, errorMessage, mPayData);
        } else {
            Log.d(TAG, "retryCurrentStep当前no paying");
        }
    }

    /**
     * Takes a string resource name for the dialog text and does nothing when no dialog exists,
     * e.g. once resetPayParam has run.
     */
    private static void setTip(String id) {
        if (null != mLoading) {
            mLoading.setTipsText(id);
        }
    }

    /**
     * Delivers the pay result at most once per startPay: it acts only while isPaying, and
     * resetPayParam clears that flag, so later calls from retries or late callbacks only log.
     * mPayCallback receives 2, then 0 on success or 1 on failure, then the bean as JSON.
     */
    private static void finishPay(boolean isSuccess, String code, String msg, DHTransData data) {
        Log.d(TAG, "call finishPay: success=" + isSuccess + ", msg=" + msg + ", code=" + code);
        if (isPaying) {
            SDKCallbackBean resultBean = new SDKCallbackBean();
            if (!isSuccess) {
                // A failure whose code equals USER_CANCELED is marked as a cancel.
                if (Integer.toString(BillingClient.BillingResponseCode.USER_CANCELED).equals(code)) {
                    resultBean.setIsCancel("true");
                }
                resultBean.setErrMsg(msg);
                resultBean.setErrCode(code);

                JSONObject object = new JSONObject();
                try {
                    // Failures also report how many retries this pay used.
                    object.put("retryCounts", mTotalRetryTimes);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                resultBean.setResult(object.toString());
            }
            // data is null when the pay failed before GET_ORDER returned, and the order fields
            // then stay unset.
            if (null != data) {
                resultBean.setCpMemo(data.getMemo());
                resultBean.setSdkClientOrder(data.getSdkClientOrder());
                resultBean.setSdkServerOrder(data.dhorder);
                resultBean.setOriPayInfo(data.getOriPayInfo());
            }
            Gson gson = new Gson();
            String json = gson.toJson(resultBean);
            if (null != mPayCallback) {
                mPayCallback.onDHSDKResult(2, isSuccess ? 0 : 1, json);
            }
            resetPayParam();
        }
    }

    /**
     * Ends the connection only when the client is ready; the client object itself is kept.
     */
    public static void release() {
        if (null != mBillingClient && mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
        }
    }

    /**
     * Clears the per-pay state after finishPay. startPay creates mLoading together with setting
     * isPaying, so mLoading is set whenever finishPay reaches this call. The detail caches are
     * kept for later pays.
     */
    private static void resetPayParam() {
        mPayData = null;
        isPaying = false;
        mCurrentProDetails = null;
        mDisConnectTimes = 0;
        mTotalRetryTimes = 0;
        mPlatformPayInfo = null;
        if (mLoading.isShowing()) {
            mLoading.dismissDialog();
        }
        mLoading = null;
    }

    /**
     * Connects the shared client and, on the first successful load only, reads the asset product
     * list and starts the product query. A failed read leaves isLoaded false, so the next initPay
     * tries again.
     */
    public static void initPay(Activity activity) {
        mActivity = activity;
        Log.d(TAG, "initPay");
        mWorkflow.setup(activity);
        if (isLoaded) {
            return;
        }
        // Set before reading so the connection listener resumes the query workflow if the
        // connection finishes first.
        isQuerying = true;
        readLocalSkuAndQuerySku();
    }

    /**
     * Begins one pay: stores the request and callback, shows the progress dialog and restarts
     * mWorkflow at PREPARE. Without a connected client, prepare() connects it and the connection
     * listener runs the first step.
     */
    public static void startPay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mPayCallback = dhsdkCallback;
        mPlatformPayInfo = dhsdkPayInfo;
        isPaying = true;
        mLoading = new DHLoadingDialog(activity, "dh_pay_google_iap_start");
        mLoading.showDialog();
        mWorkflow.start();
    }

    /**
     * Resumes work once the connection is set up: it records subscription and ProductDetails
     * support, then executes the pending step of the pay workflow, else the query workflow, else
     * the login purchase check. A failed setup or a lost connection goes to the matching retry
     * method with a null result, which counts as a disconnect.
     */
    private static final BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int code = billingResult.getResponseCode();
            Log.d(TAG, "onBillingSetupFinished code: " + code);
            isBillClientConnecting = false;
            if (code == BillingClient.BillingResponseCode.OK) {
                isServiceConnected = true;
                BillingResult billingResultSubs = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                // Both feature flags are read again on each successful connection; later steps
                // choose between the ProductDetails and SkuDetails APIs from them.
                isSupportSubs = billingResultSubs.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (isSupportSubs) {
                    Log.d(TAG, "Google Store supports SUBSCRIPTIONS");
                } else {
                    Log.d(TAG, "Google Store does not support SUBSCRIPTIONS, code=" + billingResultSubs.getResponseCode());
                }
                BillingResult billingResultOffers = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                isFeatureProductDetails = billingResultOffers.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (isFeatureProductDetails) {
                    Log.d(TAG, "Google Store supports PRODUCT_DETAILS");
                } else {
                    Log.d(TAG, "Google Store does not support PRODUCT_DETAILS, code=" + billingResultOffers.getResponseCode());
                }
                // A pay takes priority: when a pay and a query are both pending, only the pay
                // workflow is resumed here.
                if(isPaying){
                    Log.d(TAG, "onBillingSetupFinished pay:"+mWorkflow.mEvent);
                    mWorkflow.execute();
                }else if(isQuerying){

                    Log.d(TAG, "onBillingSetupFinished query:"+mWorkflow.mEvent);
                    mQueryWorkflow.execute();
                }else if (queryHistoryPurchaseByLogin) {
                    Log.d(TAG, "onBillingSetupFinished: queryHistoryPurchaseByLogin");
                    queryHistoryPurchaseByLogin(mActivity);
                }else{
                    Log.d(TAG, "onBillingSetupFinished: no paying");
                }
            } else {
                //初始化失败
                if (isPaying) {
                    Log.d(TAG, "谷歌初始化过程中断开连接");
                    retryCurrentStep(null);
                }else if (isQuerying){
                    isQueryingRunnable = false;
                    retryQuerySkus(null);
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Clearing the flag makes the next prepare() reconnect before it runs a step.
            isServiceConnected = false;
            isBillClientConnecting = false;
            if (isPaying) {
                Log.d(TAG, "谷歌初始化过程中断开连接");
                retryCurrentStep(null);
            }else if (isQuerying){
                isQueryingRunnable = false;
                retryQuerySkus(null);
            } else {
                Log.d(TAG, "非谷歌支付过程中断开连接");
            }
        }
    };

    /**
     * Adds new ids to mSkuSet and returns the product list through dhsdkCallback. While a query
     * runs the call only records the ids, and finishQuerySkus restarts the query if any id was
     * new. After a finished query, a new id restarts it; otherwise the cached list is returned at
     * once. Example: with {a, b} loaded and a finished query, [b, c, null] adds only c, so the
     * query runs again.
     */
    public static void querySkus(ArrayList<String> skus, IDHSDKCallback dhsdkCallback) {
        mQueryCallback = dhsdkCallback;
        int size = 0;
        for (String s : skus) {
            if (s != null && !mSkuSet.contains(s)) {
                size++;
                mSkuSet.add(s);
            }
        }
        // Overwrites any earlier value, so a later call with only known ids clears a reload that
        // an earlier call requested.
        needReloadSkus = size > 0;
        if (isQueryingRunnable) {
            Log.d(TAG, "正在查询请稍后");
            return;
        }
        if (isQueryFinish) {
            if (needReloadSkus) {
                Log.d(TAG, "需要重新刷新sku");
                needReloadSkus = false;
                isQuerying = true;
                isQueryFinish = false;
                //重新刷新
                mQueryWorkflow.start();
            } else {
                Log.d(TAG, "已缓存sku");
                finishQuerySkus(true, null);
            }
        }
    }

    /**
     * Ends a product query. Ids added while it ran trigger one more full run before any callback;
     * otherwise the game receives 20, then 0 and the JSON of mSkuMap, or 1 and an error text, and
     * isQuerying is cleared.
     */
    private static void finishQuerySkus(boolean isSuccess, String errCode) {
        Log.d(TAG, "finishQuerySkus");
        isQueryingRunnable = false;
        isQueryFinish = true;
        if (needReloadSkus) {
            Log.i(TAG, "reload query skus");
            needReloadSkus = false;
            isQuerying = true;
            isQueryFinish = false;
            mQueryWorkflow.start();
        } else {
            if (mQueryCallback != null) {
                Log.d(TAG, "回调游戏querySku");
                if (isSuccess) {
                    String json = DHJsonUtils.toJson(mSkuMap.values());
                    // An empty JSON result is reported as a failure.
                    if (!DHTextUtils.isEmpty(json)) {
                        mQueryCallback.onDHSDKResult(20, 0, json);
                    } else {
                        //查询无商品列表
                        mQueryCallback.onDHSDKResult(20, 1, "query Skus fail skus is null");
                        DHLogger.e("000000::SDK_CLIENT_QUERY_SKUS", "401",
                                DHLogJson.Json().log("query Skus fail skus is null").toJson());
                    }
                } else {
                    //查询失败
                    mQueryCallback.onDHSDKResult(20, 1, "query Skus fail code : " + errCode);
                    DHLogger.e("000000::SDK_CLIENT_QUERY_SKUS", "401",
                            DHLogJson.Json().log("query Skus fail code : " + errCode).toJson());
                }
            }
            isQuerying = false;
        }
    }

    /**
     * Reads the asset file into memory, takes each string in its goodsList array as a product id
     * and starts the query workflow. Example: {"goodsList":["gem100",5]} adds gem100 and logs 5 as
     * a bad entry. A missing file or malformed JSON is logged, and no query starts.
     */
    private static void readLocalSkuAndQuerySku() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream in = mActivity.getAssets().open(LIST_NAME)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
            }
            JSONObject jsonObject = new JSONObject(baos.toString("UTF-8"));
            JSONArray goodsList = jsonObject.optJSONArray("goodsList");
            if (goodsList != null) {
                for (int i = 0, l = goodsList.length(); i < l; i++) {
                    Object o = goodsList.get(i);
                    if (o instanceof String) {
                        mSkuSet.add((String) o);
                    } else {
                        Log.w(TAG, "商品配置异常:" + o);
                    }
                }
            }
            Log.d(TAG, "goodsList=" + mSkuSet);
            isLoaded = true;
            Log.i(TAG, "start query local skus");
            isQuerying = true;
            isQueryFinish = false;
            mQueryWorkflow.start();
        } catch (IOException e) {
            Log.w(TAG, LIST_NAME + "配置获取异常");
        } catch (JSONException e) {
            Log.w(TAG, LIST_NAME + "配置格式错误");
        }
    }

    /**
     * Returns SUBS or INAPP for an id: the cached details' type when present, else the suffix
     * rule. The cache it reads depends on isFeatureProductDetails, matching the path that filled
     * it.
     */
    public static String getProtype(String pid) {
        if (isFeatureProductDetails) {
            ProductDetails productDetails = mProductDetails.get(pid);
            if (productDetails != null) {
                return productDetails.getProductType();
            } else if (pid.endsWith(SUFFIX_SUBS)) {
                return BillingClient.SkuType.SUBS;
            } else {
                return BillingClient.SkuType.INAPP;
            }
        }
        SkuDetails skuDetails = mSkuDetails.get(pid);
        if (skuDetails != null) {
            return skuDetails.getType();
        } else if (pid.endsWith(SUFFIX_SUBS)) {
            return BillingClient.SkuType.SUBS;
        } else {
            return BillingClient.SkuType.INAPP;
        }
    }

    public static String getPayload(Purchase purchase) {
        String payload = null;
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            payload = accountIdentifiers.getObfuscatedProfileId();
            Log.d(TAG, "getPayload: payload=" + payload);
        }
        if (TextUtils.isEmpty(payload)) {
            payload = String.valueOf(purchase.getProducts());
            Log.d(TAG, "getPayload: products=" + payload);
        }
        return payload;
    }

    /**
     * Builds the order record to report for a purchase. The signature and original JSON are packed
     * into a URL-encoded JSON memo. A local order stored under the profile id is reused; otherwise
     * a record is rebuilt from the app config and from what the profile id or product ids give.
     */
    public static DHTransData getDHTransData(Purchase purchase) {
        String sdkTransMemo;
        JSONObject signatureJson = new JSONObject();
        try {
            signatureJson.put("signture", purchase.getSignature());
            signatureJson.put("signtureData", purchase.getOriginalJson());
        } catch (JSONException e) {
            new DHException(e).log();
        }
        sdkTransMemo = signatureJson.toString();
        try {
            sdkTransMemo = URLEncoder.encode(sdkTransMemo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
        }
        String payload = null;
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            payload = accountIdentifiers.getObfuscatedProfileId();
        }
        // There is no product-list fallback here, unlike getPayload, so the lookup uses the
        // profile id exactly as set at launch.
        DHTransData result = OrderDbUtils.getInstance(mActivity).queryByPayload(payload);
        if (result != null) {
            result.setSdkmemo(sdkTransMemo);
        } else {
            result = new DHTransData();
            Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
            result.region = bundle.getInt("dh_mode");
            // The product id is stored as the list text, e.g. "[gem100]".
            result.setProid(String.valueOf(purchase.getProducts()));
            result.setPronum("1");
            result.setGameid(Integer.toString(bundle.getInt("dh_appId")));
            result.setSdkmemo(sdkTransMemo);
            if (!TextUtils.isEmpty(payload)) {
                //有payload的情况
                result.dhorder = payload;
                result.setMemo("no db record");
                // A profile id with underscores is split into user id, price and channel when it
                // has at least three parts, e.g. "u1_600_3" gives u1, 600 and 3; with fewer parts
                // all three stay empty, but the record is still marked as an SDK order.
                if (payload.contains("_")) {
                    String userid = "";
                    String price = "";
                    String channelid = "";
                    String[] orderinfos = payload.split("_");
                    if (orderinfos.length >= 3) {
                        userid = orderinfos[0];
                        price = orderinfos[1];
                        if (orderinfos[2] != null) {
                            channelid = orderinfos[2];
                        }
                    }
                    result.setUserid(userid);
                    result.setPrice(price);
                    result.setChannel(channelid);
                    result.isSDKOrder = true;
                } else {
                    result.isSDKOrder = false;
                }
            } else {
                //没有payload的情况
                result.dhorder = "unknown";
                result.isSDKOrder = true;
                List<String> productIds = purchase.getProducts();
                for (String productId : productIds) {
                    Log.d("getDHTransData: " + productId);
                    String protype = getProtype(productId);
                    if (BillingClient.SkuType.SUBS.equals(protype)) {
                        //订阅商品
                        result.dhorder = "subsorderid";
                        Log.d("订阅：" + purchase);
                    } else {
                        String cachedPreRegId = CacheManager.getString(GOOGLE_PREREG);
                        Log.d("预注册道具：" + cachedPreRegId);
                        if (productId.equals(cachedPreRegId)) {
                            //精准预注册
                            Log.d("精准预注册：" + purchase);
                            result.dhorder = "preregistorderid";
                        } else {
                            //促销活动或者其他
                            Log.d("促销活动或者其他：" + purchase);
                        }
                    }
                }
                result.setMemo("no google payload");
                // The channel comes from the current login channel, not from the purchase.
                result.setChannel(Integer.toString(ChannelLoginFactory.getChannelId(mActivity)));
            }
        }
        return result;
    }

    /**
     * Fetches details for the single product of the current order during SKU_QUERY, with the type
     * taken from the id suffix. A match is cached, becomes the current details and completes the
     * step; a non-OK code goes to retryCurrentStep, and an OK answer without the id fails the pay.
     */
    private static void querySkuDetail() {
        if (isFeatureProductDetails) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            String productId = mPayData.getProid();
            productList.add(builder.setProductId(productId)
                    .setProductType(productId.endsWith(SUFFIX_SUBS) ?
                            BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                    .build());
            mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(final BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    int code = billingResult.getResponseCode();
                    Log.d(TAG, "onDetailsResponse code: " + code);
                    if (code != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "payment failed query sku fail, code: " + code);
                        retryCurrentStep(billingResult); // retry for error
                        return;
                    }
                    int size = productDetailsList.size();
                    Log.d(TAG, "onDetailsResponse size: " + size);
                    boolean found = false;
                    if (size > 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            Log.d(TAG, "skuDetails:" + productDetails);
                            String productId = productDetails.getProductId();
                            if (productId.equals(mPayData.getProid())) {
                                found = true;
                                mCurrentProDetails = productDetails;
                                // An existing cache entry is kept, not replaced.
                                if (!mProductDetails.containsKey(productId)) {
                                    mProductDetails.put(productDetails.getProductId(), productDetails);
                                }
                                mWorkflow.complete();
                                break;
                            }
                        }
                    }
                    if (!found) {
                        finishPay(false, "0", "no match found for sku", mPayData);
                    }
                }
            });
        } else {
            mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setType(mPayData.getProid().endsWith(SUFFIX_SUBS) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                            .setSkusList(Collections.singletonList(mPayData.getProid()))
                            .build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(final BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            int code = billingResult.getResponseCode();
                            Log.d(TAG, "onSkuDetailsResponse code: " + code);
                            if (code != BillingClient.BillingResponseCode.OK) {
                                Log.e(TAG, "payment failed query sku fail, code: " + code);
                                retryCurrentStep(billingResult); // retry for error
                                return;
                            }
                            int size = 0;
                            if (null != skuDetailsList) {
                                size = skuDetailsList.size();
                            }
                            Log.d(TAG, "onSkuDetailsResponse size: " + size);
                            boolean found = false;
                            if (size > 0) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    Log.d(TAG, "skuDetails.getOriginalJson:" + skuDetails.getOriginalJson());
                                    String productId = skuDetails.getSku();
                                    if (productId.equals(mPayData.getProid())) {
                                        found = true;
                                        mCurrentSkuDetails = skuDetails;
                                        if (!mSkuDetails.containsKey(productId)) {
                                            mSkuDetails.put(skuDetails.getSku(), skuDetails);
                                        }
                                        mWorkflow.complete();
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                finishPay(false, "0", "no match found for sku", mPayData);
                            }
                        }
                    });
        }
    }


    /**
     * Runs one query step for all ids in mSkuSet with the given type, fills mProductDetails or
     * mSkuDetails and the mSkuMap entries, then completes the step. An empty id set completes at
     * once, so both type steps pass straight through to COMPLETE.
     */
    private static void querySkuDetail(final String protype) {
        if (mSkuSet.isEmpty()) {
            Log.d(TAG, "querySkuDetail: mSkuSet isEmpty");
            mQueryWorkflow.complete();
            return;
        }
        //检查商品
        if (isFeatureProductDetails) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String sku : mSkuSet) {
                productList.add(builder.setProductType(protype).setProductId(sku).build());
            }
            mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(final BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    int code = billingResult.getResponseCode();
                    Log.d(TAG, "onDetailsResponse code: " + code);
                    if (code != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "payment failed query sku fail, code: " + code);
                        retryQuerySkus(billingResult); // retry for error
                        return;
                    }
                    int size = productDetailsList.size();
                    Log.d(TAG, "onDetailsResponse size: " + size);
                    if (size > 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            Log.d(TAG, "skuDetails:" + productDetails);
                            String productId = productDetails.getProductId();
                            mProductDetails.put(productId, productDetails);
                            DHSKUS dhskus = mSkuMap.get(productId);
                            if (dhskus == null) {
                                dhskus = new DHSKUS();
                                mSkuMap.put(productId, dhskus);
                            }
                            dhskus.productId = productId;
                            dhskus.productName = productDetails.getTitle();
                            long priceLongValue;
                            // Subscriptions take their price from the first pricing phase of the
                            // first offer, and one-time products from their one-time offer.
                            // Amounts are in micros, e.g. 0.99 is 990000.
                            if (BillingClient.SkuType.SUBS.equals(productDetails.getProductType())) {
                                ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails()
                                        .get(0).getPricingPhases().getPricingPhaseList().get(0);
                                dhskus.productPrice = pricingPhase.getFormattedPrice();
                                priceLongValue = pricingPhase.getPriceAmountMicros();
                                dhskus.productCurrency = pricingPhase.getPriceCurrencyCode();
                            } else {
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                                        productDetails.getOneTimePurchaseOfferDetails();
                                dhskus.productPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                priceLongValue = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                                dhskus.productCurrency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                            }
                            dhskus.productTitle = productDetails.getTitle();
                            dhskus.productDescription = productDetails.getDescription();

                            // 模拟构造原始数据 originalData
                            dhskus.originalData = "{}";
                            try {
                                // Gives originalData the same field names as the SkuDetails JSON
                                // used on the other path, with iconUrl and skuDetailsToken left
                                // empty.
                                JSONObject mockData = new JSONObject();
                                mockData.put("productId", productDetails.getProductId());
                                mockData.put("type", productDetails.getProductType());
                                mockData.put("title", productDetails.getTitle());
                                mockData.put("name", productDetails.getName());
                                mockData.put("iconUrl", "");
                                mockData.put("description", productDetails.getDescription());
                                mockData.put("price", dhskus.productPrice);
                                mockData.put("price_amount_micros", priceLongValue);
                                mockData.put("price_currency_code", dhskus.productCurrency);
                                mockData.put("skuDetailsToken", "");
                                dhskus.originalData = mockData.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mQueryWorkflow.complete();
                }
            });
        } else {
            // SkuDetails path: one request for all ids of this type; each result refreshes
            // mSkuDetails and its mSkuMap entry, and originalData is the library's own JSON.
            mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setType(protype)
                    .setSkusList(new ArrayList<>(mSkuSet))
                    .build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(final BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int code = billingResult.getResponseCode();
                    Log.d(TAG, "onSkuDetailsResponse atom:" + code);
                    if (code != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "payment failed query sku fail, code: " + code);
                        retryQuerySkus(billingResult); // retry for error
                        return;
                    }
                    int size = 0;
                    if (null != skuDetailsList) {
                        size = skuDetailsList.size();
                    }
                    Log.d(TAG, "onSkuDetailsResponse size: " + size);
                    if (size > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.d(TAG, "skuDetails.getOriginalJson:" + skuDetails.getOriginalJson());
                            String productId = skuDetails.getSku();
                            mSkuDetails.put(productId, skuDetails);
                            DHSKUS dhskus = mSkuMap.get(productId);
                            if (dhskus == null) {
                                dhskus = new DHSKUS();
                                mSkuMap.put(productId, dhskus);
                            }
                            dhskus.productId = skuDetails.getSku();
                            dhskus.productName = skuDetails.getTitle();
                            dhskus.productPrice = skuDetails.getPrice();
                            dhskus.productCurrency = skuDetails.getPriceCurrencyCode();
                            dhskus.productTitle = skuDetails.getTitle();
                            dhskus.productDescription = skuDetails.getDescription();
                            dhskus.originalData = skuDetails.getOriginalJson();
                        }
                    }
                    mQueryWorkflow.complete();
                }
            });
        }
    }

    /**
     * Run after login: settles held purchases of both types when the service is marked connected,
     * then uploads again each order that DHSPUtils stored as successful. The flag lets the
     * connection listener repeat this call after it connects.
     */
    public static void queryHistoryPurchaseByLogin(Activity activity) {
        Log.d(TAG, "queryHistoryPurchaseByLogin");
        queryHistoryPurchaseByLogin = true;
        // isServiceConnected starts true, so this branch runs until a disconnect is seen;
        // queryPurchasesAfterLogin skips when the client is null and then leaves the flag set.
        if (isServiceConnected) {
            queryPurchasesAfterLogin(BillingClient.SkuType.SUBS);
            queryPurchasesAfterLogin(BillingClient.SkuType.INAPP);
        }
        HashMap<String, String> historyMap = DHSPUtils.getInstance(activity).getHistoryDhSuccessOrder();
        if (historyMap == null) {
            Log.d(TAG, "getHistoryDhSuccessOrder is null");
            return;
        }

        // Each stored order is uploaded again with its stored pay info.
        for (String orderid : historyMap.keySet()) {
            String payInfo = historyMap.get(orderid);
            DHUploadPayInfo.uploadHistoryDhServer(activity, orderid, payInfo);
        }
    }

    /**
     * Lists held purchases of one type for an ACK step; a non-OK answer does not block the pay and
     * just completes the step.
     */
    private static void queryPurchasesBeforePay(final String protype) {
        Log.d(TAG, "queryPurchasesBeforePay " + protype);
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(protype).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                int code = billingResult.getResponseCode();
                Log.d(TAG, "onQueryPurchasesResponse code: " + code);
                if (code == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "支付前记录数量: " + list.size() + "/" + protype);
                    disposeBeforePay(protype, list.iterator());
                } else {
                    mWorkflow.complete();
                }
            }
        });
    }

    /**
     * Lists held purchases of one type and hands them to disposeAfterLogin. The flag is cleared
     * once the query is issued, so the connection listener does not run the login check again.
     */
    private static void queryPurchasesAfterLogin(final String protype) {
        //登录后主动查询
        if (null != mBillingClient) {
            Log.d(TAG, "queryPurchasesAfterLogin " + protype);
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(protype).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    int code = billingResult.getResponseCode();
                    Log.d(TAG, "onQueryPurchasesResponse code: " + code);
                    if (code == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "登录后记录数量: " + list.size() + "/" + protype);
                        disposeAfterLogin(protype, list.iterator());
                    }
                }
            });
            queryHistoryPurchaseByLogin = false;
        }
    }

    /**
     * Step names for both workflows; the ordinal indexes the Workflow arrays, and the run order
     * comes from the Chain links, not from the order declared here.
     */
    enum Event {
        PREPARE,
        ACK_SUBS, ACK_INAPP,
        GET_ORDER, SKU_SUBS, SKU_INAPP, SKU_QUERY,
        PAY_START, COMPLETE
    }

    /**
     * One node of a doubly linked list of steps. after() creates the next node and returns it, so
     * a fluent setup ends holding the last node; action() attaches code to the current node and
     * returns it.
     */
    static class Chain {
        Event mStep;
        Chain mNext;
        Chain mPrev;
        Action mAction;

        Chain(Event step) {
            mStep = step;
        }

        Chain after(Event step) {
            final Chain chain = new Chain(step);
            mNext = chain;
            chain.mPrev = this;
            return chain;
        }

        Chain action(Action action) {
            mAction = action;
            return this;
        }
    }

    /**
     * Step machine over a Chain list. mEvent is the current step; complete() marks it done and
     * starts the next one, and retry() reruns it after one second. The done and running flags make
     * execute() skip a step that has finished or is already in progress.
     */
    static class Workflow {
        Event mEvent = Event.PREPARE;
        /**
         * Per-step state indexed by Event ordinal: mLimits counts retries of each step, mFlags
         * marks steps done, mStates marks steps started.
         */
        final int[] mLimits = new int[Event.values().length];
        final boolean[] mFlags = new boolean[Event.values().length];
        final boolean[] mStates = new boolean[Event.values().length];
        final Chain[] mChains = new Chain[Event.values().length];

        /**
         * Receives the last node of the fluent chain and walks mPrev back to the first, storing
         * each node under its step.
         */
        void setup(Chain chain) {
            for (Chain next = chain; next != null; next = next.mPrev) {
                mChains[next.mStep.ordinal()] = next;
            }
        }

        /**
         * Builds the shared client once with the purchase listener and pending purchases enabled,
         * then starts a connection unless the client is ready or a connection is already pending.
         * Called from initPay and from prepare().
         */
        void setup(Activity activity) {
            if (mBillingClient == null) {
                mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }
            if (!mBillingClient.isReady() && !isBillClientConnecting) {
                isBillClientConnecting = true;
                mBillingClient.startConnection(mBillingClientStateListener);
            }
        }

        /**
         * Clears all progress and retry counters and begins at PREPARE.
         */
        void start() {
            mEvent = Event.PREPARE;
            Arrays.fill(mLimits, 0);
            Arrays.fill(mFlags, false);
            Arrays.fill(mStates, false);
            prepare();
        }

        /**
         * Moves to a step without clearing counters; complete() uses it to advance.
         */
        void start(Event step) {
            mEvent = step;
            prepare();
        }

        /**
         * Runs the current step's action unless it is done or already running. Example: if the
         * connection listener and a timer both call this for SKU_QUERY, the second call only logs.
         */
        void execute() {
            Event step = mEvent;
            int i = step.ordinal();
            if (mFlags[i]) {
                Log.d(TAG, step + " is already done");
            } else {
                Chain chain = mChains[i];
                if (chain != null) {
                    if (mStates[i]) {
                        Log.d(TAG, step + " is already running");
                    } else {
                        mStates[i] = true;
                        Action action = chain.mAction;
                        if (null != action) {
                            Log.d(TAG, "------ begin " + step + " ------");
                            action.run();
                        }
                    }
                }
            }
        }

        /**
         * Each step start passes here: without a ready, connected client it connects and leaves
         * execution to the connection listener; otherwise it runs the step at once. With no stored
         * activity it does nothing.
         */
        void prepare() {
            if (null == mBillingClient || !isServiceConnected || !mBillingClient.isReady()) {
                Log.d(TAG, "connect to Google services");
                if (mActivity != null){
                    setup(mActivity);
                }
            } else {
                execute();
            }
        }

        /**
         * Schedules the current step again after 1000 ms and returns true, unless the step's own
         * retry limit is reached. A disconnect retry only counts mDisConnectTimes, whose limit the
         * callers check, and goes through prepare() to reconnect; any other retry counts against
         * the step and runs it again. Example: a step with mLimits at 3 returns false and nothing
         * is scheduled.
         */
        boolean retry(boolean isDisConnect) {
            Event event = mEvent;
            int i = event.ordinal();
            if (isDisConnect) {
                mDisConnectTimes++;
                Log.d(TAG, event + "断线重连次数" + mDisConnectTimes);
            } else {
                if (mLimits[i] >= RETRY_TIMES_LIMIT) {
                    Log.d(TAG, event + "超过重试次数" + RETRY_TIMES_LIMIT);
                    return false;
                }
                mLimits[i]++;
                mTotalRetryTimes++;
            }
            // Clears done and running so execute() accepts the step again.
            mFlags[i] = false;
            mStates[i] = false;
            // Each retry creates a new Timer, whose thread then runs prepare or execute, so
            // actions can run off the main thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "间隔时间已过，准备重试");
                    if (isDisConnect) {
                        prepare();
                    } else {
                        execute();
                    }
                }
            }, 1000);
            return true;
        }

        /**
         * Marks the current step done and starts the next linked step, which checks the connection
         * again in prepare(). On the last step there is no next node, and the workflow stops.
         */
        void complete() {
            Event event = mEvent;
            mFlags[event.ordinal()] = true;
            Log.d(TAG, "------ finish " + event + " ------");
            Chain chain = mChains[event.ordinal()];
            if (chain != null) {
                chain = chain.mNext;
                if (chain != null && chain.mStep != null) {
                    start(chain.mStep);
                }
            }
        }
    }

    /**
     * Base type for step code; each step overrides run(), and the workflow only advances when that
     * code reaches complete() or retry().
     */
    static class Action {
        public void run() {

        }
    }

}
