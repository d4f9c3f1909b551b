package com.dh.platform;

import android.os.Bundle;
import android.view.View;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrossTest extends AppTestBase {

    @Override
    protected void configure(Bundle settings) {
        settings.putString("dh_channelName", "cross");
        settings.putString("dh_crossLogin", "0");
        settings.putString("dh_crossPay", "1|2");
    }

    @Test
    public void loginAndPayRunThroughTheirDialogs() throws Exception {
        send("login", "x");
        AppHost.find(activity, "facebook_login_btn").performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals("facebook", new JSONObject(event("onLoginCall").getString("data")).getString("channelType"));
        send("pay", "{\"proId\":\"sku_a\",\"price\":\"0.99\"}");
        assertEquals(View.VISIBLE, AppHost.find(activity, "mol_pay_btn").getVisibility());
        assertEquals(View.VISIBLE, AppHost.find(activity, "google_pay_btn2").getVisibility());
    }
}
