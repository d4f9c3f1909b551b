package com.dh.ad;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.ad.channel.admobplus.DHAd2admobPlus;
import com.dh.ad.channel.variable.DHAd2variable;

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
    public void configuredChannelLoadsAtStartAndPlaysForTheReward() {
        assertTrue(DHAd2admobPlus.getInstance().isReady());
        List<String> results = new ArrayList<>();
        DHAd2variable ad = DHAd2variable.getInstance();
        ad.couldPlayAd(activity, "", 0, (request, code, msg) -> results.add(request + "/" + code));
        ad.playAd(activity, "", 0, (request, code, msg) -> results.add(request + "/" + code + "/" + msg));
        assertFalse(DHAd2admobPlus.getInstance().isReady());
        AppHost.settle();
        assertEquals("25/0", results.get(0));
        assertEquals("5/0/reward", results.get(1));
        assertTrue(DHAd2admobPlus.getInstance().isReady());
    }

    @Test
    public void playBeforeTheNextAdLoadedFails() {
        List<String> results = new ArrayList<>();
        DHAd2variable ad = DHAd2variable.getInstance();
        ad.playAd(activity, "", 0, (request, code, msg) -> results.add(request + "/" + code));
        ad.playAd(activity, "", 0, (request, code, msg) -> results.add(request + "/" + code));
        ad.couldPlayAd(activity, "", 0, (request, code, msg) -> results.add(request + "/" + code));
        assertEquals("[5/1, 25/1]", results.toString());
        AppHost.settle();
    }
}
