/*
 * Robolectric tests of the rewarded-ad bridge. Script events couldPlayAd and playAd go to native
 * code, and the answers come back as onCouldPlayAdCall and onPlayAdCall events whose JSON holds a
 * boolean result. The tests read those answers from the shared events list through results, and
 * check the ready state of the DHAd2admobPlus singleton between calls.
 */
package com.dh.ad;

import com.cocos.game.AppTestBase;
import com.cocos.lib.JsbBridgeWrapper;
import com.dh.ad.channel.admobplus.DHAd2admobPlus;
import com.dh.framework.DHFramework;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdTest extends AppTestBase {

    @Test
    public void configuredChannelLoadsAtStartAndPlaysForTheReward() throws Exception {
        // The ad must already be ready before any script call, so the configured channel has to
        // load at start.
        assertTrue(DHAd2admobPlus.getInstance().isReady());
        send("couldPlayAd", "reward_main");
        assertTrue(event("onCouldPlayAdCall").getBoolean("result"));
        send("playAd", "reward_main");
        assertEquals("reward", event("onPlayAdCall").getString("data"));
        // The ad is ready again right after a play, so the next ad has loaded and the second play
        // below also succeeds.
        assertTrue(DHAd2admobPlus.getInstance().isReady());
        send("playAd", "reward_main");
        assertEquals("[true, true]", results("onPlayAdCall").toString());
    }

    @Test
    public void playBeforeTheNextAdLoadedFails() throws Exception {
        // Here the test dispatches straight through JsbBridgeWrapper and expects the played ad not
        // yet replaced, so isReady is false and the two calls below find no ad.
        JsbBridgeWrapper.getInstance().dispatchEventToNative("playAd", "reward_main");
        assertFalse(DHAd2admobPlus.getInstance().isReady());
        JsbBridgeWrapper.getInstance().dispatchEventToNative("playAd", "reward_main");
        JsbBridgeWrapper.getInstance().dispatchEventToNative("couldPlayAd", "reward_main");
        assertEquals("[false]", results("onPlayAdCall").toString());
        assertEquals("[false]", results("onCouldPlayAdCall").toString());
        send("couldPlayAd", "reward_main");
        // A true play reply joins the list only after send, and it is recorded after the false
        // one.
        assertEquals("[false, true]", results("onPlayAdCall").toString());
    }

    @Test
    public void withNoAdChannelTheScriptGetsTheFailure() throws Exception {
        // An empty dh_adName leaves the app with no ad channel, and restart brings the app up
        // again with that setting.
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_adName", "");
        restart();
        send("couldPlayAd", "reward_main");
        send("playAd", "reward_main");
        assertEquals("[false]", results("onCouldPlayAdCall").toString());
        assertEquals("[false]", results("onPlayAdCall").toString());
    }

    /**
     * Collects the result boolean of each recorded event with this name, in recorded order. Each
     * entry of events pairs a name with JSON text, and JSON without a result key throws.
     */
    private List<Boolean> results(String name) throws Exception {
        List<Boolean> results = new ArrayList<>();
        for (String[] e : events) {
            if (e[0].equals(name)) {
                results.add(new JSONObject(e[1]).getBoolean("result"));
            }
        }
        return results;
    }
}
