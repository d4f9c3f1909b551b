/*
 * Connects the framework's analysis channel interface to the Adjust SDK through one eager
 * singleton. init reads the framework config bundle once to choose sandbox or production, set the
 * tracker, Facebook id and sharing options, and register lifecycle callbacks that forward resume
 * and pause. trackEvent routes each event: game pay events go through trackPay only when
 * adjust_open_gamepay_track is set, sdk_pay always does, and all others are sent as plain events.
 * trackPay converts revenue from cents and fills in the currency. sendAdjustEvent attaches partner
 * parameters and holds back revenue events according to the cached report type and the test flag.
 */
package com.dh.analysis.channel.adjust;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dh.analysis.AnalysisChannel;
import com.dh.analysis.config.AnalysisScheme;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * adjust 事件上报
 */
public class DHAnalysis2adjust extends AnalysisChannel {

    static final String LOG_TAG = "DHUnion#adjust";

    static final String PAY_EVENT_NAME = "pay";
    static final String SDK_PAY_EVENT_NAME = "sdk_pay";
    static final String PAY_TEST_FLAG_KEY = "dh_pay_test";
    static final String EVENT_NAME_KEY    = "dh_eventName";
    static final String ADID_KEY          = "adjust_adid";
    static final String REPORT_TYPE_KEY   = "adjust_report_type";
    /**
     * Selects which log key trackPay writes; 1 is for pays reported by the game, 2 for pays
     * reported by the SDK.
     */
    static final int TYPE_GAME_PAY = 1;
    static final int TYPE_SDK_PAY = 2;


    private static final DHAnalysis2adjust INSTANCE = new DHAnalysis2adjust();

    /**
     * Written by init and read by sendAdjustEvent to decide whether test payments may be sent.
     */
    private volatile boolean sandboxEnabled;
    private volatile boolean initialized;
    private volatile boolean initStarted;

    private DHAnalysis2adjust() {}

    public static DHAnalysis2adjust getInstance() {
        return INSTANCE;
    }


    @Override
    public String sdkVersion() {
        return "5.4.0";
    }


    @Override
    public void init(Activity context, IDHSDKCallback callback) {
        initStarted = true;
        try {
            // Delegates to the Application overload; any failure is only printed, so the caller is
            // not told.
            android.app.Application application = context.getApplication();
            init(application, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void init(android.app.Application context, IDHSDKCallback callback) {
        // init可能被多次调用，只初始化一次
        if (initialized) {
            return;
        }
        initialized = true;

        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;

        // Sharing settings are sent before initSdk, with the "eea" option taken from the "1" or
        // "0" that Application.onCreate cached.
        if (bundle.getBoolean("dh_eea_compliance")) {
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(true);
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", CacheManager.getString("dh_eea_user"));
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
        }

        String appToken = bundle.getString(AnalysisScheme.AdjustKeys.APP_TOKEN_KEY);
        String payToken = bundle.getString(EVENT_NAME_KEY);
        sandboxEnabled = bundle.getBoolean("adjust_sandbox");

        // Sandbox pairs with verbose SDK logging; production suppresses SDK logs.
        String environment = sandboxEnabled ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        LogLevel logLevel = sandboxEnabled ? LogLevel.VERBOSE : LogLevel.SUPPRESS;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        AdjustListener listener = new AdjustListener();
        config.setLogLevel(logLevel);
        // 启用后台发送
        config.enableSendingInBackground();
        config.setOnAttributionChangedListener(listener);

        String trackerToken = bundle.getString("adjust_tracker_token");
        if (!TextUtils.isEmpty(trackerToken)) {
            config.setDefaultTracker(trackerToken);
        }
        // Read as an Object and turned into text with String.valueOf, so a non-string config value
        // still yields an id.
        Object facebookAppid = bundle.get("com.facebook.sdk.ApplicationId");
        if (null != facebookAppid) {
            String facebookId = String.valueOf(facebookAppid);
            if (!TextUtils.isEmpty(facebookId)) {
                config.setFbAppId(facebookId);
            }
        }
        Log.d(LOG_TAG, "env: " + environment);
        Log.d(LOG_TAG, "pay token: " + payToken);
        Log.d(LOG_TAG, "tracker token: " + trackerToken);
        Log.d(LOG_TAG, "facebook appid: " + facebookAppid);

        Adjust.initSdk(config);
        // Reads the Adjust id asynchronously once the SDK has started; the listener caches it.
        listener.getAdid();

        // From here on, every activity's resume and pause is forwarded to Adjust.
        context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        if (sandboxEnabled) {
            DHUIHelper.ShowToast(context, "Adjust正在使用沙盒环境");
        }
        // Success is reported as type 0 and code 0.
        if (null != callback) {
            callback.onDHSDKResult(0, 0, "operation ok");
        }
    }

    @Override
    public void trackEvent(Activity activity, final String eventName, Map<String, Object> eventValue) {
        // 是否是屏蔽上报三合一log
        String adjustTrackTag = CacheManager.getString("dh_three_in_one_only_log");
        // Only the exact string "true" blocks reporting; in that case nothing reaches Adjust.
        if ("true".equals(adjustTrackTag)) {
            Log.d("已配置dh_three_in_one_only_log,跳过上报adjust " + eventName);
           return;
        }
        Log.d("adjust track : " + eventName);
        // 字段记录
        Map<String, Object> fields = new HashMap<>(eventValue.size());
        fields.putAll(eventValue);

        Bundle bundle  = DHFramework.getInstance().getConf(activity).DATA;
        // 是否打开游戏支付事件上报
        boolean adjust_open_gamepay_track = bundle.getBoolean("adjust_open_gamepay_track",false);
        String pay_token ="";
        try {
             pay_token = bundle.getString(EVENT_NAME_KEY);
        }catch (Exception e)
        {
            Log.e("DHAnalysis2adjust trackEvent dh_eventName exception:"+e.toString());
        }
        // A non-empty even_type decides routing on its own: only "pay" with tracking enabled is
        // reported, and every other type returns without sending.
        final String eventType = (String)eventValue.get("even_type");
        if(! TextUtils.isEmpty(eventType))
        {
            Log.d("evenType:"+eventType);
            if(PAY_EVENT_NAME.equals(eventType))  //游戏支付事件
            {
                if(adjust_open_gamepay_track)   //true ，打开游戏adjust支付事件
                {
                    trackPay(activity,eventName, fields, TYPE_GAME_PAY);
                }
            }
            return;
        }

        // The name "pay" is mapped to the configured dh_eventName token inside trackPay.
        if (PAY_EVENT_NAME.equals(eventName)) //游戏支付固定事件
        {
            if(adjust_open_gamepay_track)   //true 打开游戏adjust支付事件
            {
                trackPay(activity,eventName, fields,TYPE_GAME_PAY);
            }else
            {
                Log.d("取消游戏上报支付事件 , 改为SDK内部上传");
            }
        }else if(eventName.equals(pay_token))
        {
            // The event name equals the configured token, so it is handled like a game pay; a
            // missing token is null, and equals(null) never matches.
            Log.d("pay_token:" + pay_token);
            if(adjust_open_gamepay_track)   //true 打开游戏adjust支付事件
            {
                trackPay(activity,eventName, fields,TYPE_GAME_PAY);
            }else
            {
                Log.d("取消游戏上报支付事件 , 改为SDK内部上传");
            }
        }
        else if (SDK_PAY_EVENT_NAME.equals(eventName)) { //SDK支付事件
            // SDK pays are reported regardless of adjust_open_gamepay_track, under "pay", which
            // trackPay then replaces with the configured token.
            trackPay(activity, PAY_EVENT_NAME, eventValue,TYPE_SDK_PAY);
        }
        else {
            // Events that are not pays are sent without revenue.
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            sendAdjustEvent(adjustEvent, fields);
        }
    }




    /**
     * @param type 1:游戏支付 2:sdk支付
     */
    private void trackPay(Activity activity, String eventName, Map<String, Object> eventValue, int type ) {

        // These lines only log; the token actually used is read again below.
        Log.d("pay_token:" + DHMetaDataUtils.getString(activity, EVENT_NAME_KEY));
        String pay_token = DHFramework.getInstance().getConf(activity).DATA.getString(EVENT_NAME_KEY);
        Log.d("pay_token:" + pay_token);
        Log.d("eventName:" + eventName);
        Log.d("pay_token:eventName" + eventName.equals(pay_token));

        if( type == TYPE_GAME_PAY )
        {
            Log.d("game adjust pay even");  //游戏支付
        }else
        {
            Log.d("sdk adjust pay even");   //sdk 支付
        }
        // The price stays 0 when both parsing attempts fail.
        double price = 0;
        try {
            // Revenue is in cents: an Integer 499 gives 4.99. A String "499" makes the cast throw,
            // and the fallback parses it to 4.99. A missing value makes unboxing throw, and "null"
            // then fails to parse, so the price stays 0.
            int payAmount = (int) eventValue.get("revenue");  //单位是分
            price = payAmount / 100.0D;
        } catch (Exception ex1) {
            try {
                String payAmount_Str = String.valueOf(eventValue.get("revenue"));
                price = Double.valueOf(payAmount_Str)/100.0;
                Log.e("revenue error");
            } catch (Exception ex) {   // 支付金额异常，上报后台
                if( eventValue != null)
                {
                    DHLogger.d("000000::SDK_CLIENT_ADJUST_PAY_ERR", "401", DHLogJson.Json().log(eventValue.toString()).toJson());
                }
                new DHException(ex).printStackTrace();
            }
        }

        // A missing currency falls back to USD. A missing orderId becomes the text "null" through
        // String.valueOf.
        String currency = (String) eventValue.get("currency");
        String orderId = String.valueOf(eventValue.get("orderId"));
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }
        String adjustEventName = eventName;
        // For "pay", the event name comes from dh_eventName through DHMetaDataUtils rather than
        // from the config bundle.
        if (PAY_EVENT_NAME.equals(eventName)) {   //游戏没传eventName字段  固定给eventName
            adjustEventName = DHMetaDataUtils.getString(activity, EVENT_NAME_KEY);
        }
        Log.d("adjust eventName  " + adjustEventName);
        Log.d("adjust currency : " + currency);
        Log.d("adjust price : " + price);
        Log.d("adjust orderId : " + orderId);

        //adjust 支付事件上报
        if( type == TYPE_GAME_PAY )
        {
            // Game pays and SDK pays are logged under different keys, each with the price and the
            // final event name.
            DHLogger.d("000000::SDK_CLIENT_ADJUST_GAME_PAY", "401",
                    DHLogJson.Json()
                            .log("SDK Track Pay : "+eventValue.toString())
                            .data("price", String.valueOf(price))
                            .data("eventName", adjustEventName)
                            .toJson()
            );
        }else
        {
            DHLogger.d("000000::SDK_CLIENT_ADJUST_PAY", "401",
                    DHLogJson.Json()
                            .log("SDK Track Pay : "+eventValue.toString())
                            .data("price", String.valueOf(price))
                            .data("eventName", adjustEventName)
                            .toJson()
            );
        }

        AdjustEvent payEvent = new AdjustEvent(adjustEventName);
        payEvent.setRevenue(price, currency);
        payEvent.setOrderId(orderId);
        // If no revenue is set after setRevenue, the event is dropped without sending.
        if(payEvent.getRevenue() == null)
        {
            Log.e("金额异常，丢弃上报");
            return;
        }
        sendAdjustEvent(payEvent, eventValue);
    }

    /**
     * 发送adjust事件
     * @param adjustEvent event对象
     * @param parameters  参数
     */
    private void sendAdjustEvent(final AdjustEvent adjustEvent, Map<String, Object> parameters) {
        Log.d("adjust trackEvent : " + parameters.toString());
        if(parameters != null) {
            for (String key : parameters.keySet()) {
                // Every entry becomes a partner parameter, with its value converted by toString.
                adjustEvent.addPartnerParameter(key, parameters.get(key).toString());
            }
            // Only parameter maps that carry revenue pass through this gate; other events are sent
            // directly.
            if (parameters.containsKey("revenue")) {
                String reportType = CacheManager.getString(REPORT_TYPE_KEY);
                // An empty or "0" report type means the client reports the pay. Any other value
                // means the pay is reported by the server or not at all, so nothing is sent.
                switch (reportType) {
                    case "":
                    case "0": {
                        Log.d(LOG_TAG, "支付事件，客户端上报");
                        // Test pays, marked by the string "true" under dh_pay_test, are sent only
                        // when sandbox is on.
                        if ("true".equals(parameters.get(PAY_TEST_FLAG_KEY))) {
                            if (sandboxEnabled) {
                                Log.d(LOG_TAG, "沙盒数据，继续上报");
                            } else {
                                Log.e(LOG_TAG, "沙盒支付，丢弃上报");
                                return;
                            }
                        } else {
                            Log.d(LOG_TAG, "正式支付，继续上报");
                        }
                        break;
                    }
                    default: {
                        Log.e(LOG_TAG, "支付事件，服务端上报，或关闭上报");
                        return;
                    }
                }
            }
        }
        // 发送事件
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Caches the Adjust id and logs attribution changes.
     */
    static final class AdjustListener implements OnAttributionChangedListener {

        /**
         * Each time the id is read, an appstart record with start_type "3" is logged. The cache is
         * rewritten only when the id differs from the stored one.
         */
        public void getAdid() {
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    String before = CacheManager.getString(ADID_KEY);
                    if (adid.equals(before)) {
                        Log.d(LOG_TAG, "Adjust ID: " + adid);
                    } else {
                        Log.d(LOG_TAG, "Adjust ID: " + adid + ", before=" + before);
                        CacheManager.put(ADID_KEY, adid);
                    }
                    DHLogger.log("appstart", "101", DHLogJson.Json().data("start_type", "3").toJson());
                }
            });
        }

        @Override
        public void onAttributionChanged(AdjustAttribution attribution) {
            Log.d(LOG_TAG, "attribution changed: " + attribution);
        }
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other callbacks do nothing.
     */
    static final class AdjustLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }
    }
}
