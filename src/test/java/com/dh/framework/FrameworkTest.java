/*
 * Tests two shared framework services. CacheManager keeps settings as strings and still holds them
 * after a new init. DHHttpUtils post and get answer through a DHHttpCallBack. The HTTP test runs a
 * local JDK HttpServer that echoes the request body and also uses a port with nothing listening,
 * then pumps the main looper with AppHost.settle until both callbacks arrive. Each callback
 * records whether it ran on the main looper.
 */
package com.dh.framework;

import android.content.Context;
import android.content.ContextWrapper;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest extends AppTestBase {

    @Test
    public void cacheHoldsSettingsAsTextAndKeepsValuesOverARestart() {
        // A missing key reads as empty text, not null.
        assertEquals("", CacheManager.getString("no_such_key"));
        assertEquals("0", CacheManager.getString("dh_mode"));
        assertEquals("true", CacheManager.getString("auto_login"));
        assertTrue(CacheManager.getString("urlConfig").contains("loginHost"));
        String uuid = CacheManager.getString("dev_uuid");
        CacheManager.put("dhLogoutState", "true");

        // Calling init again with a new context whose application context is itself stands for a
        // restart. The logout flag put above and the device uuid are expected to survive it.
        Context restarted = new ContextWrapper(activity.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        CacheManager.init(restarted);
        assertEquals("true", CacheManager.getString("dhLogoutState"));
        assertEquals(uuid, CacheManager.getString("dev_uuid"));
    }

    @Test
    public void httpRepliesAndFailuresReachTheCallbackOnTheMainThread() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the request body, so a success reply shows how the params were
        // encoded.
        server.createContext("/", exchange -> {
            byte[] body = read(exchange.getRequestBody()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int closed;
        // Opening and then closing a server socket yields a port with nothing listening, which
        // gives the failure case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        List<String> results = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("name", "a b&c");
        try {
            DHHttpUtils.post(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/x", params, callback(results));
            DHHttpUtils.get(activity, "http://127.0.0.1:" + closed + "/x", params, callback(results));
            // Runs at most 100 settle rounds and stops once both replies are in. The assertions
            // below then report whatever arrived.
            for (int i = 0; i < 100 && results.size() < 2; i++) {
                AppHost.settle();
            }
        } finally {
            server.stop(0);
        }
        // Form encoding turns the space into + and the & into %26. The main suffix shows the
        // callback ran on the main looper.
        assertTrue(results.contains("ok name=a+b%26c main"));
        assertTrue(results.toString(), results.contains("fail main"));
    }

    private static DHHttpCallBack<String> callback(List<String> results) {
        return new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String reply) {
                results.add("ok " + reply + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? " main" : ""));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                results.add("fail" + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? " main" : ""));
            }
        };
    }

    private static String read(InputStream in) throws java.io.IOException {
        // Collects the stream in 1 KB chunks and decodes the bytes as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
