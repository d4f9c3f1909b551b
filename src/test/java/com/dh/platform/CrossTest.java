package com.dh.platform;

import android.os.Bundle;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrossTest extends AppTestBase {

    @Override
    protected void configure(Bundle settings) {
        settings.putString("dh_channelName", "cross");
        settings.putString("dh_crossLogin", "0");
        settings.putString("dh_crossPay", "1");
    }

    @Test
    public void loginRunsThroughItsDialogAndPayWithoutItsChannelFails() throws Exception {
        send("login", "x");
        AppHost.find(activity, "facebook_login_btn").performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals("facebook", new JSONObject(event("onLoginCall").getString("data")).getString("channelType"));
        send("pay", "{\"proId\":\"sku_a\",\"price\":\"0.99\"}");
        assertFalse(event("onPayCall").getBoolean("result"));
    }
}
