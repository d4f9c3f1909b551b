/*
 * Sends GET and POST requests on a shared thread pool and hands each result to a DHHttpCallBack on
 * the main thread. get appends the encoded params to the url and can retry; post sends them as a
 * form body in a single try. request runs the tries in turn, and deliver posts onSuccess or
 * onFailure to the main looper.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests off the main thread with HttpURLConnection; the reply body (or the failure) is
 * posted to the main looper.
 */
public class DHHttpUtils {

    /**
     * Cached pool: each request gets a thread, reused when idle, so one slow request does not hold
     * up others.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Applied to both connect and read, so one try can wait up to 30 seconds.
     */
    static final int TIMEOUT_MS = 15000;

    public static void get(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callBack) {
        get(context, url, params, callBack, 1, 0);
    }

    /**
     * @param tries    how many times the request is sent before it fails
     * @param interval seconds between two tries
     */
    public static void get(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callBack,
                           int tries, int interval) {
        String query = encode(params);
        // Uses & when the url already has a query, e.g. "a?x=1" with y=2 gives "a?x=1&y=2"; empty
        // params leave the url as it is.
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        request("GET", full, null, callBack, tries, interval);
    }

    public static void post(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callBack) {
        // encode returns "" rather than null for empty params, so a POST always has a body and
        // sends the form header.
        request("POST", url, encode(params), callBack, 1, 0);
    }

    private static void request(final String method, final String url, final String body,
                                final DHHttpCallBack<String> callBack, final int tries, final int interval) {
        // Logs the full url and body, parameter values included.
        Log.d("DHHttpUtils", method + " " + url + (body == null ? "" : " " + body));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                int code = -1;
                // A tries value below 1 still sends the request once.
                for (int i = 0; i < Math.max(1, tries); i++) {
                    if (i > 0) {
                        // Waits between tries, not before the first: 3 tries with interval 2 sleep
                        // 4 seconds in all.
                        sleep(interval);
                    }
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setRequestMethod(method);
                        if (body != null) {
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            try (OutputStream out = conn.getOutputStream()) {
                                out.write(body.getBytes("UTF-8"));
                            }
                        }
                        // Any status other than 200 counts as a failed try, including other 2xx
                        // codes.
                        code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            final String reply = DHAndroidUtils.read(conn.getInputStream());
                            deliver(callBack, null, code, reply);
                            // The first 200 ends the loop, and no later tries are sent.
                            return;
                        }
                        error = new Exception("HTTP " + code);
                    } catch (Exception e) {
                        error = e;
                    }
                }
                // code keeps the last status any try received, or -1 when none answered; the
                // failure text is the last error's toString.
                deliver(callBack, error, code, String.valueOf(error));
            }
        });
    }

    private static void deliver(final DHHttpCallBack<String> callBack, final Exception error, final int code,
                                final String text) {
        // A null callback drops the result, but the request is still sent.
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // A null error means success; on failure errorNo is the HTTP code, or -1.
                if (error == null) {
                    callBack.onSuccess(text);
                } else {
                    callBack.onFailure(error, code, text);
                }
            }
        });
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded in UTF-8; a null value becomes "null".
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                } catch (Exception ignored) {
                    // UTF-8 is always there
                }
            }
        }
        return sb.toString();
    }

    private static void sleep(int seconds) {
        try {
            // Multiplies as a long, so a large seconds value cannot overflow int.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the remaining tries still run, and any later sleep ends
            // at once.
            Thread.currentThread().interrupt();
        }
    }
}
