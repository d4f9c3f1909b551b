/*
 * Robolectric tests of event tracking. Events sent from script or through the analysis object of
 * DHSDKHelper reach either Adjust, read back with Adjust.getTrackedEvents, or the built-in
 * reporter, whose lines land under the DHLogger log tag. The helpers events and last read those
 * two outputs. sdk_pay goes to Adjust with its revenue turned from cents to units, and other
 * revenue events are held back while the cached adjust_report_type is 1.
 */
package com.dh.analysis;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.AppTestBase;
import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends AppTestBase {

    @Test
    public void scriptTrackEventGoesToTheLogReporter() {
        send("trackEvent", "{\"eventId\":\"levelup\",\"logContent\":\"reached 3\"}");
        // An event with no eventId is expected to log nothing, so only one levelup line is found.
        send("trackEvent", "{\"logContent\":\"x\"}");
        List<ShadowLog.LogItem> logs = events("levelup");
        assertEquals(1, logs.size());
        assertEquals(android.util.Log.DEBUG, logs.get(0).type);
        // The expected line is the event name, then 401 in brackets, then the content placed under
        // the log key.
        assertEquals("levelup [401] {\"log\":\"reached 3\"}", logs.get(0).msg);
    }

    @Test
    public void sdkPayGoesToAdjustAsThePayTokenInUnits() {
        Map<String, Object> pay = new HashMap<>();
        pay.put("revenue", 699);
        pay.put("currency", "EUR");
        pay.put("orderId", "o1");
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "sdk_pay", pay);
        AdjustEvent sent = last();
        assertEquals("dhpaytoken", sent.eventToken);
        // The 699 in the map arrives as 6.99, so sdk_pay revenue is divided by 100 on its way to
        // Adjust.
        assertEquals(6.99, sent.getRevenue(), 1e-9);
        assertEquals("EUR", sent.getCurrency());
        assertEquals("o1", sent.orderId);
    }

    @Test
    public void eventsAndSdkPayStillGoOutWithNoPayTokenSet() {
        // With dh_eventName removed, the test expects a plain event to use its own name as the
        // token, and sdk_pay still to carry its revenue.
        DHFramework.getInstance().getConf(activity).DATA.remove("dh_eventName");
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "levelup", new HashMap<>());
        assertEquals("levelup", last().eventToken);
        Map<String, Object> pay = new HashMap<>();
        pay.put("revenue", 699);
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "sdk_pay", pay);
        assertEquals(6.99, last().getRevenue(), 1e-9);
    }

    @Test
    public void revenueEventsAreDroppedWhenTheServerReports() {
        int before = Adjust.getTrackedEvents().size();
        // Report type 1 means the server reports revenue, so an event carrying revenue must not
        // reach Adjust.
        CacheManager.put("adjust_report_type", "1");
        Map<String, Object> event = new HashMap<>();
        event.put("revenue", 100);
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "buy", event);
        assertEquals(before, Adjust.getTrackedEvents().size());

        // With an empty report type the event is sent again, with its revenue as the text partner
        // parameter 100 and no unit conversion.
        CacheManager.put("adjust_report_type", "");
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "buy", event);
        assertEquals("buy", last().eventToken);
        assertEquals("100", last().partnerParameters.get("revenue"));
    }

    @Test
    public void trackPlatformPicksTheBuiltInReporter() {
        int before = Adjust.getTrackedEvents().size();
        Map<String, Object> event = new HashMap<>();
        // track_platform dianhun routes the event to the built-in reporter instead of Adjust, and
        // the number 3 is logged as the text 3.
        event.put("track_platform", "dianhun");
        event.put("level", 3);
        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "levelup", event);
        assertEquals(before, Adjust.getTrackedEvents().size());
        String logged = events("levelup").get(0).msg;
        assertTrue(logged, logged.startsWith("levelup [401] {") && logged.contains("\"level\":\"3\""));
    }

    /** The SDK event log's lines for that event. */
    private static List<ShadowLog.LogItem> events(String name) {
        // Matching on the name plus a space keeps levelup from also matching longer names that
        // start with it.
        List<ShadowLog.LogItem> found = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DHLogger")) {
            if (item.msg.startsWith(name + " ")) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Returns the most recent Adjust event, and throws when none has been tracked.
     */
    private static AdjustEvent last() {
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        return events.get(events.size() - 1);
    }
}
