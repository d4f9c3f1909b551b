/*
 * Checks account linking from start to finish. A guest signs in and links Facebook through the
 * link list. A second Facebook link is then turned down with a toast and no onLinkCall callback.
 * Last, the DHHttpUtils log is scanned to count each linked-info query and to show that each one
 * carries region=1.
 */
package com.dh.platform;


import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkTest extends AppTestBase {

    @Test
    public void linkBindsFacebookToTheGuestAndASecondBindIsRefused() throws Exception {
        send("login", "x");
        send("link", "x");
        AppHost.pick(activity, "dh_link_list", "facebook");
        assertTrue(event("onLinkCall").getBoolean("result"));
        assertEquals("facebook", new JSONObject(event("onLinkCall").getString("data")).getString("channelType"));
        // Clearing the recorded events lets the assertNull below see only what the second attempt
        // produced.
        events.clear();
        send("link", "x");
        AppHost.pick(activity, "dh_link_list", "facebook");
        assertNull(event("onLinkCall"));
        assertEquals("Already linked", ShadowToast.getTextOfLatestToast());
        int asked = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DHHttpUtils")) {
            if (item.msg.contains("querylinkedinfo")) {
                assertTrue(item.msg, item.msg.contains("region=1"));
                asked++;
            }
        }
        // Exactly two linked-info queries are expected across both link attempts.
        assertEquals(2, asked);
    }

}
