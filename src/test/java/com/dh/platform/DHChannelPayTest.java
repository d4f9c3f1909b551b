package com.dh.platform;

import android.os.Bundle;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.platform.utils.OrderDbUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DHChannelPayTest extends AppTestBase {

    @Override
    protected void configure(Bundle settings) {
        settings.putString("dh_channelName", "dh");
    }

    @Test
    public void aVisitorsPayIsOrderedForItsAccount() throws Exception {
        send("login", "x");
        AppHost.find(activity, "dh_signin_guest").performClick();
        AppHost.settle();
        String guest = new JSONObject(event("onLoginCall").getString("data")).getString("guestid");
        send("pay", "{\"proId\":\"sku_b\",\"price\":\"4.99\"}");
        JSONObject pay = new JSONObject(event("onPayCall").getString("data"));
        assertEquals("The user cancelled the purchase", pay.getString("errMsg"));
        assertEquals(guest, OrderDbUtils.getInstance(activity).queryByPayload(pay.getString("sdkServerOrder")).getUserid());
    }
}
