/*
 * Decides at process start whether Adjust should run in this process, and starts it when it
 * should. On Android 9 and later, a process whose name contains ':' gets its own WebView data
 * directory suffix. The system locale's country is checked against a fixed list of country codes,
 * and the result is cached as "1" or "0" under dh_eea_user. DHAnalysis2adjust.init later reads
 * that cached flag for its third-party sharing options.
 */
package com.dh.analysis.channel.adjust;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.app.DHApplication;
import com.dh.framework.manager.CacheManager;

public class Application extends DHApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // 适配9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = getProcessName();
                Log.d("jdoe", processName);
                // Only secondary processes get a suffix, since their names contain ':'; the main
                // process keeps WebView's default data directory.
                if (processName.indexOf(':') != -1) {
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Throwable e) {
                Log.e("jdoe", e.getMessage());
            }
        }
        Bundle bundle = DHFramework.getInstance().getConf(this).DATA;
        String country = null;
        try {
            // If this throws, country stays null; equalsIgnoreCase(null) is false for every code,
            // so the flag becomes "0".
            country = Resources.getSystem().getConfiguration().locale.getCountry();
        } catch (Throwable e) {}
        Log.d("jdoe", "current country is " + country);

        String valueBefore = CacheManager.getString("dh_eea_user");
        String value;
        boolean match = false;
        String[] eea = {"AT", "BE", "BG", "HR", "CY",
                        "CZ", "DK", "EE", "FI", "FR",
                        "DE", "GR", "HU", "IS", "IE",
                        "IT", "LV", "LT", "LU", "MT",
                        "NL", "NO", "PL", "PT", "RO",
                        "SK", "SI", "ES", "SE", "LI"};
        for (String code : eea) {
            if (code.equalsIgnoreCase(country)) {
                match = true;
                break;
            }
        }
        if (match) {
            value = "1";
        } else {
            value = "0";
        }

        // The cache is written only when the flag changed since the last run.
        if (!value.equals(valueBefore)) {
            CacheManager.put("dh_eea_user", value);
        }

        // A listed country combined with dh_eea_compliance skips Adjust for this process: for
        // example, locale "DE" with the flag set returns before init.
        if (match) {
            Log.d("jdoe", "match");
            if (bundle.getBoolean("dh_eea_compliance")) {
                return;
            }
        }

        DHAnalysis2adjust.getInstance().init(this, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int type, int code, String message) {
                Log.d("jdoe", "adjust " + message);
            }
        });
    }
}
