/*
 * Persists Google order records in a private SharedPreferences file under two key families. Plain
 * order ids map to DHPlatformOrderResult JSON, and keys prefixed with ORDER_TAG hold success-order
 * JSON. optPayInfo marks a record with result -200 the first time it is read and returns null once
 * the record carries that mark, so each order is handed out once. getHistoryDhSuccessOrder
 * collects the prefixed entries back into a map keyed by purchase.
 */
package com.dh.platform.channel.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformOrderResult;

import java.util.HashMap;
import java.util.Map;

public class DHSPUtils {
    private Context mContext;
    private static DHSPUtils instance;

    private static final String CONFIG_NAME = "google_order_remark";

    /**
     * The first context passed is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static DHSPUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DHSPUtils();
            instance.mContext = context;
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public boolean putPayInfo(DHPlatformOrderResult order) {
        String json = DHJsonUtils.toJson(order);
        Log.d(json);
        // Keyed by the order's dh_order. commit writes synchronously and returns whether the write
        // succeeded.
        return getSharedPreferences().edit().putString(order.getDh_order(), json).commit();
    }

    /**
     * Example: a stored record with result 0 gets -200, the passed order's currency, and its price
     * if nonzero, and is saved and returned. A second call finds -200 and returns null. When
     * nothing parses from storage, the passed order is used and saved under its own dh_order.
     */
    public DHPlatformOrderResult optPayInfo(String purchase, DHPlatformOrderResult order) {
        String json = getString(purchase);
        Log.d(json);
        DHPlatformOrderResult payInfo = DHJsonUtils.fromJson(json, DHPlatformOrderResult.class);
        if (payInfo == null) {
            payInfo = order;
        }
        //已标记为-200的订单不再返回
        if (payInfo.getResult() == -200) {
            return null;
        }
        //标记为-200并保存
        payInfo.setResult(-200);
        payInfo.setCurrency(order.getCurrency());
        if (order.getPrice() != 0) {
            payInfo.setPrice(order.getPrice());
        }
        putPayInfo(payInfo);
        return payInfo;
    }

    public String getString(String purchase) {
        return getSharedPreferences().getString(purchase, "");
    }

    public void remove(String purchase) {
        Log.i("remove : " + purchase);
        getSharedPreferences().edit().remove(purchase).commit();
    }

    private String ORDER_TAG = "dhGoogleSucOrder";

    public void saveDhSuccessOrder(String purchase, String json) {
        Log.i("save sucorder: " + purchase + ",data:" + json);
        try {
            // Unlike putPayInfo, this uses apply, which returns before the write reaches disk.
            getSharedPreferences().edit().putString(ORDER_TAG + purchase, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDhSuccessOrder(String purchase) {
        Log.i("remove sucorder: " + purchase);
        try {
            getSharedPreferences().edit().remove(ORDER_TAG + purchase).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地保存的成功订单，没有时返回null
     */
    public HashMap<String, String> getHistoryDhSuccessOrder() {
        try {
            // Example: key "dhGoogleSucOrderA1" yields purchase "A1". Returns null both when no
            // prefixed key exists and when reading throws, so callers must check for null.
            Map<String, ?> entries = getSharedPreferences().getAll();
            HashMap<String, String> mapResult = null;
            for (String key : entries.keySet()) {
                if (key.startsWith(ORDER_TAG)) {
                    if (mapResult == null) {
                        mapResult = new HashMap<>();
                    }
                    String purchase = key.replace(ORDER_TAG, "");
                    String json = String.valueOf(entries.get(key));
                    Log.d("found history dhSuccess order:" + purchase + ",data:" + json);
                    mapResult.put(purchase, json);
                }
            }
            return mapResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
