/*
 * Tests the cross channel, set up with login option 0 and pay options 1 and 2. Login runs through
 * a dialog where the Facebook button signs in, and pay opens a dialog that shows both pay buttons.
 * When no DH session exists, the order is stored for the uid the game passed. The last test
 * switches pay to 0 and checks that SKU queries are answered with Google prices.
 */
package com.dh.platform;

import android.os.Bundle;
import android.view.View;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.DHFramework;
import com.dh.platform.utils.OrderDbUtils;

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
        // These settings select the cross channel for every test in this class.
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
        // Both pay choices of 1|2 are shown.
        assertEquals(View.VISIBLE, AppHost.find(activity, "mol_pay_btn").getVisibility());
        assertEquals(View.VISIBLE, AppHost.find(activity, "google_pay_btn2").getVisibility());
    }

    @Test
    public void withNoDHSessionTheOrderIsForTheGamesUser() throws Exception {
        send("login", "x");
        AppHost.find(activity, "facebook_login_btn").performClick();
        AppHost.settle();
        // The uid and uname in the pay JSON name the game's user. After a Facebook login there is
        // no DH session, so the stored order is expected to carry g-78.
        send("pay", "{\"proId\":\"sku_a\",\"price\":\"0.99\",\"uid\":\"g-78\",\"uname\":\"Bo\"}");
        AppHost.find(activity, "google_pay_btn2").performClick();
        AppHost.settle();
        JSONObject pay = new JSONObject(event("onPayCall").getString("data"));
        // With no purchase approved, Google pay ends cancelled, but the order is still expected to
        // be stored under its sdkServerOrder.
        assertEquals("The user cancelled the purchase", pay.getString("errMsg"));
        assertEquals("g-78", OrderDbUtils.getInstance(activity).queryByPayload(pay.getString("sdkServerOrder")).getUserid());
    }

    @Test
    public void withEveryPayChannelSkusComeFromGoogle() throws Exception {
        // dh_crossPay 0 is read as every pay channel, and restart applies it.
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_crossPay", "0");
        restart();
        send("querySkus", "sku_a");
        assertTrue(event("onQuerySkusCall").toString(), event("onQuerySkusCall").getBoolean("result"));
        assertTrue(event("onQuerySkusCall").getString("data").contains("$0.99"));
    }
}
