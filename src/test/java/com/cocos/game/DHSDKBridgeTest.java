/*
 * Checks the script bridge end to end under Robolectric. Each test sends a script event through
 * AppTestBase and lets the main looper settle. It then inspects the events sent back, the
 * clipboard, the logs or an SDK callback.
 */
package com.cocos.game;

import android.content.ClipboardManager;
import android.content.Context;

import com.dh.DHSDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DHSDKBridgeTest extends AppTestBase {

    @Test
    public void queryChannelInfoAnswersSettingsAndDevice() throws Exception {
        send("queryChannelInfo", "x");
        JSONObject reply = event("onQueryChannelInfo");
        assertTrue(reply.getBoolean("result"));
        // The reply's data is itself a JSON string, so it is parsed a second time.
        JSONObject data = new JSONObject(reply.getString("data"));
        assertEquals("1001", data.getString("appId"));
        assertEquals("2001", data.getString("channel"));
        assertEquals("dhunion", data.getString("mainChannel"));
        assertEquals("google", data.getString("secondChannel"));
        assertEquals("android", data.getString("deviceOS"));
        // The device id must match the SDK's own dev_uuid query and must not be empty.
        assertEquals(DHSDKHelper.query("dev_uuid"), data.getString("deviceId"));
        assertFalse(data.getString("deviceId").isEmpty());
        assertFalse(data.getBoolean("isEmulator"));
    }

    @Test
    public void setClipboardDataCopiesText() {
        send("setClipboardData", "hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logOnlyAndUnknownEventsKeepTheAppRunning() throws Exception {
        send("survey", "s1");
        send("noSuchEvent", "x");
        // Both events are only logged, each with an exact message under its tag, and nothing is
        // sent back to the script.
        assertTrue(logged("SDKBridge", "call dh sdk survey: s1"));
        assertTrue(logged("JsbBridgeWrapper", "no listener for script event noSuchEvent"));
        assertTrue(events.isEmpty());
        // A later known event still gets its answer, so neither bad event stopped the bridge.
        send("queryChannelInfo", "x");
        assertNotNull(event("onQueryChannelInfo"));
    }

    @Test
    public void initAnswersRequestZero() {
        List<Integer> codes = new ArrayList<>();
        // Called directly on the SDK rather than through the bridge; the lambda keeps each
        // answer's request code.
        DHSDKHelper.getInstance().init(activity, (request, result, data) -> codes.add(request));
        AppHost.settle();
        assertEquals(0, (int) codes.get(0));
    }

    /**
     * True only if some log under that tag has exactly this message.
     */
    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
