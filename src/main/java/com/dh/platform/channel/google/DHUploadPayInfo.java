/*
 * Reports verified Google Play purchases to the platform's order verification and then to the
 * configured analysis channels. uploadDhServer handles a fresh Purchase: it saves the order
 * locally under its payload as Gson JSON, then verifies it. uploadHistoryDhServer takes such a
 * saved JSON string with its order id and verifies it the same way. A successful verification goes
 * through doTrack, which looks up the stored pay info and sends a pay event to each plugin in
 * mPlugins, after which the saved order is deleted. The static mActivity set by either upload
 * method is used by every tracking step, so one of them must run before doTrack.
 */
package com.dh.platform.channel.google;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.OrderResultListener;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHTransData;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHUploadPayInfo {

    /**
     * Overwritten by every upload call and read later by the verify callbacks and tracking
     * helpers, so the most recent caller's activity is the one used.
     */
    private static Activity mActivity;
    // 要触发的其他渠道
    private static final Set<String> mPlugins = new HashSet<>();

    public static void uploadHistoryDhServer(Activity activity, String orderId, String dhTransDataStr) {
        mActivity = activity;

        DHTransData dhTransData = null;
        // A parse failure leaves dhTransData null, which drops into the error log below instead of
        // verifying.
        try {
            Gson gson = new Gson();
            dhTransData = gson.fromJson(dhTransDataStr, DHTransData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != dhTransData) {
            final DHTransData data = dhTransData;
            DHPlatform.getInstance().getSDKCfg().verifyOrder(mActivity, data, new OrderResultListener() {

                @Override
                public void onResult(DHPlatformOrderResult orderResult) {
                    Log.d("history orderResult success:" + orderResult.getResult());
                    doTrack(orderId, orderResult.getSandbox(), data, orderResult);
                    DHLogger.d("000000::SDK_CLIENT_VERIFY_ORDER", "401",
                            DHLogJson.Json().log("verify ok , " + data.toString()).toJson());

                    // 删除掉本地的未验证订单
                    DHSPUtils.getInstance(mActivity).deleteDhSuccessOrder(orderId);
                }

                @Override
                public void onFailed(int errorNo, String strMsg) {
                    DHLogger.e("000000::SDK_CLIENT_VERIFY_ORDER", "401",
                            DHLogJson.Json().log("verify failed , " + data.toString()).toJson());
                    Log.d("verify failed, errorNo:" + errorNo + ", strMsg:" + strMsg);
                }
            });
        } else {
            Log.e("history dhTransData is null");
        }
    }

    public static void uploadDhServer(Activity activity, Purchase purchase) {

        mActivity = activity;
        Log.d("正在处理:" + purchase.getOriginalJson() + (purchase.isAcknowledged() ? ",已确认购买" : ",未确认购买"));
        // Pending or other non-purchased states are neither saved nor verified.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d("uploadDhServer finish");
            return;
        }
        // 获取dh的支付参数
        final String payload = DHGooglePay.getPayload(purchase);
        final DHTransData data = DHGooglePay.getDHTransData(purchase);
        DHLogger.d("000000::SDK_CLIENT_VERIFY_ORDER", "401",
                DHLogJson.Json().log("verify begin , " + data.toString()).toJson());
        Log.d("查询购买记录信息：" + data.toString());

        // 将订单信息保存到本地
        try {
            Gson gson = new Gson();
            DHSPUtils.getInstance(mActivity).saveDhSuccessOrder(payload, gson.toJson(data));
        } catch (Exception e) {
            e.printStackTrace();
        }

        DHPlatform.getInstance().getSDKCfg().verifyOrder(mActivity, data, new OrderResultListener() {

            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
                Log.d("orderResult:" + orderResult.getResult());
                doTrack(payload, orderResult.getSandbox(), data, orderResult);
                DHLogger.d("000000::SDK_CLIENT_VERIFY_ORDER", "401",
                        DHLogJson.Json().log("verify ok , " + data.toString()).toJson());
                // 删除掉本地的未验证订单
                DHSPUtils.getInstance(mActivity).deleteDhSuccessOrder(payload);
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                DHLogger.e("000000::SDK_CLIENT_VERIFY_ORDER", "401",
                        DHLogJson.Json().log("verify failed , " + data.toString()).toJson());
                Log.d("verify failed, errorNo:" + errorNo + ", strMsg:" + strMsg);
            }
        });

        Log.d("uploadDhServer finish");
    }

    /**
     * Converts the sandbox flag so that only the value 1 means test. The stored pay info for the
     * order comes from optPayInfo, and a null result skips tracking. Any Throwable is caught, so a
     * tracking error cannot stop the caller's callback from going on to delete the local order.
     */
    public static void doTrack(String orderID, int debug, DHTransData dhData,
                               DHPlatformOrderResult spOrderInfo) {
        Log.d("doTrack: prepare " + orderID + ", " + spOrderInfo);
        try {
            DHPlatformOrderResult storageInfo = DHSPUtils.getInstance(mActivity).optPayInfo(orderID, spOrderInfo);
            if (storageInfo != null) {
                doTrack(orderID, (debug == 1), dhData, storageInfo);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * 上报记录到第三方并丢弃本地信息
     */
    public static void doTrack(String orderID, boolean debug, DHTransData dhData,
                               final DHPlatformOrderResult spOrderInfo) {
        Log.d("doTrack: execute " + orderID + ", " + spOrderInfo);

        // Subscription, pre-register and "unknown" orders are only logged. They skip the plugin
        // loop, so they never reach the per-channel remove calls.
        switch (dhData.dhorder) {
            case "unknown":
                Log.d("unknown google order");
                break;
            case "subsorderid":
                DHLogger.d("530008::SDK_CLIENT_PAY_SUBS", "401",
                        DHLogJson.Json().log("Subscription order").toJson());
                break;
            case "preregistorderid":
                DHLogger.d("530005::SDK_CLIENT_PAY_PRE_REGISTER", "401",
                        DHLogJson.Json().log("Pre-registered order").toJson());
                break;
            default:
                if (mPlugins.isEmpty()) {
                    Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
                    // default adjust
                    String channel = bundle.getString("dh_analysisName", "empty");
                    // Picks the plugins from dh_analysisName. "tenjin" or "tiktok" gives that
                    // channel alone. "adjust", a missing key (read as "empty") or any other value
                    // gives adjust, plus tiktok when TIKTOK_APP_ID is configured. For example,
                    // with no name set and a TikTok id present, the set is {adjust, tiktok}.
                    switch (channel) {
                        case "tenjin":
                        case "tiktok":
                            mPlugins.add(channel);
                            break;
                        case "adjust":
                        default:
                            // default adjust
                            mPlugins.add("adjust");
                            // 配置了tiktok时单独上报tiktok
                            if (bundle.getString("TIKTOK_APP_ID") != null) {
                                mPlugins.add("tiktok");
                            }
                            break;
                    }
                }

                for (String plugin : mPlugins) {
                    if (plugin == null) {
                        continue;
                    }

                    // 单独处理
                    if ("tenjin".equals(plugin)) {
                        // Both values stay null if the memo is missing or not valid JSON, and the
                        // Tenjin event is still sent with null purchase data.
                        String signatureData = null;
                        String signature = null;
                        try {
                            String memo = dhData.getSdkmemo();
                            Log.e(memo);
                            try {
                                // A decode failure keeps the raw memo, which is then parsed as
                                // JSON as is.
                                memo = URLDecoder.decode(memo, "UTF-8");
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            JSONObject jsonMemo = new JSONObject(memo);
                            // The keys are read exactly as spelled here, and they must match the
                            // memo's JSON.
                            signatureData = jsonMemo.getString("signtureData");// 购买信息的原始json
                            signature = jsonMemo.getString("signture");// 交易凭证
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        doTrackTenjin(orderID, spOrderInfo.getProId(), spOrderInfo.getCurrency(), 1,
                                spOrderInfo.getPrice(), signatureData, signature);
                        continue;
                    } else if ("adjust".equals(plugin)) {
                        Map<String, Object> payValue = new HashMap<>();
                        // Sandbox purchases are still reported; they only carry an extra
                        // dh_pay_test flag.
                        if (debug) {
                            Log.e("沙箱支付，准备丢弃");
                            // 增加日志参数,随意。
                            payValue.put("dh_pay_test", "true");
                        }

                        doTrackAdjust(orderID, spOrderInfo.getPrice(), spOrderInfo.getCurrency(), dhData,
                                payValue);
                        continue;
                    } else if ("tiktok".equals(plugin)) {
                        // tiktok购买事件参数
                        Map<String, Object> payValue = new HashMap<>();
                        // 此键值为DH自定义同步第三方值。
                        payValue.put("track_platform", plugin);
                        if (debug) {
                            Log.e("沙箱支付，准备丢弃");
                            // 增加日志参数,随意。
                            payValue.put("dh_pay_test", "true");
                        }

                        doTrackTiktok(orderID, spOrderInfo.getPrice(), spOrderInfo.getCurrency(),
                                spOrderInfo.getProId(), spOrderInfo.getProName(), payValue);
                        continue;
                    }
                }

                break;
        }
    }

    /**
     * Builds the Tenjin purchase map, with quantity always 1 from doTrack, and sends it as a "pay"
     * event. It then removes the order's stored pay info. When several plugins run for one order,
     * each one calls remove on the same id.
     */
    private static void doTrackTenjin(String orderId, String productId, String currencyCode, int quantity,
                                     double unitPrice, String signatureData, String signature) {
        Log.d("doTrackTenjin");
        Map<String, Object> payValue = new HashMap<>();
        payValue.put("productId", productId);
        payValue.put("currencyCode", currencyCode);
        payValue.put("quantity", quantity);
        payValue.put("unitPrice", unitPrice);
        payValue.put("purchaseData", signatureData);
        payValue.put("dataSignature", signature);

        DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "pay", payValue);
        // 上报事件并丢弃本地信息
        DHSPUtils.getInstance(mActivity).remove(orderId);
    }

    /**
     * Sends revenue, currency and order id as an "sdk_pay" event on the caller's map, so any test
     * flag added earlier is included, then removes the stored pay info. The price here is the int
     * from the stored order result, not dhData's string price.
     */
    private static void doTrackAdjust(String orderID, int price, String currency, DHTransData dhData,
                                      Map<String, Object> payValue) {
        Log.d("doTrackAdjust");
        payValue.put("revenue", price);
        payValue.put("currency", currency);
        payValue.put("orderId", orderID);
        DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "sdk_pay", payValue);
        Log.d("track : " + payValue.toString());
        // 上报事件并丢弃本地信息
        DHSPUtils.getInstance(mActivity).remove(orderID);

        String appid = CacheManager.getString("dh_appId");
        // The extra threshold events fire only when the cached app id equals this exact value and
        // dhData is present.
        if ("1280067162".equals(appid) && dhData != null) {
            Integer dhPrice = 0;
            Log.e("流浪方舟上报adjust,货币:" + dhData.currency + ",价格:" + dhData.getPrice());
            try {
                // An unparseable price leaves dhPrice at 0, so neither threshold event fires.
                dhPrice = Integer.parseInt(dhData.getPrice());
            } catch (Exception e) {
                Log.e("DHgoogle doTrackAdjust liulangfangzhou price :" + dhData.getPrice() + ",exception:" + e.toString());
            }
            // The thresholds are checked on their own, not as else-if. A parsed price of 599 fires
            // only the first event, and 2499 fires both.
            if (dhPrice >= 499) {
                Map<String, Object> map = new HashMap<>();
                map.put("track_platform", "log");
                map.put("log", "pay over 4.99");
                map.put("log_level", "d");
                DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "530006::SDK_CLIENT_PAY_OVER_4.99_USD", map);
            }
            if (dhPrice >= 1999) {
                Map<String, Object> map = new HashMap<>();
                map.put("track_platform", "log");
                map.put("log", "pay over 19.99");
                map.put("log_level", "d");
                DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "530007::SDK_CLIENT_PAY_OVER_19.99_USD", map);
            }
        }
    }

    /**
     * Adds the purchase fields to the caller's map, which already holds track_platform and maybe
     * the test flag. The price becomes a double, for example 499 becomes 499.0, and is used both
     * as the top-level value and inside the one-item contents array. The event is then sent and
     * the stored pay info removed.
     */
    private static void doTrackTiktok(String orderID, int price, String currency, String proId,
                                      String proName, Map<String, Object> payValue) {
        Log.d("doTrackTiktok");

        // tiktok购买事件必传参数。
        Double tiktokPrice = (double) price;
        Map<String, Object> map = new HashMap<>();
        map.put("price", tiktokPrice);
        map.put("quantity", 1);
        map.put("content_id", proId);
        map.put("content_name", proName);

        // tiktok购买事件非必要参数。
        payValue.put("value", tiktokPrice);
        payValue.put("content_type", "inapp");
        payValue.put("currency", currency);
        // contents holds a single JSON object made from the required fields map, one for each
        // purchased product.
        JSONArray jsonArrayContent = new JSONArray();
        JSONObject jsonObjectValue = new JSONObject(map);
        jsonArrayContent.put(jsonObjectValue);
        payValue.put("contents", jsonArrayContent);

        DHSDKHelper.getInstance().getAnalysis().trackEvent(mActivity, "sdk_pay", payValue);
        // 上报事件并丢弃本地信息
        DHSPUtils.getInstance(mActivity).remove(orderID);
    }
}
