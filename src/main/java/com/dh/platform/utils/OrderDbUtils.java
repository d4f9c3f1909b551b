/*
 * Stores orders as JSON in a private preferences file, one entry per order key, through a lazily
 * made process-wide instance.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHTransData;

/** The orders asked for, by order number (the purchase's payload), kept until the app's data goes. */
public class OrderDbUtils {

    private static OrderDbUtils instance;
    private final SharedPreferences prefs;

    private OrderDbUtils(Context context) {
        // The application context is kept, so the singleton holds no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("dh_orders", Context.MODE_PRIVATE);
    }

    public static synchronized OrderDbUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OrderDbUtils(context);
        }
        return instance;
    }

    public void save(DHTransData order) {
        // apply writes in the background; saving the same dhorder again replaces the earlier
        // entry.
        prefs.edit().putString(order.dhorder, DHJsonUtils.toJson(order)).apply();
    }

    public DHTransData queryByPayload(String payload) {
        return DHJsonUtils.fromJson(prefs.getString(payload, null), DHTransData.class);
    }
}
