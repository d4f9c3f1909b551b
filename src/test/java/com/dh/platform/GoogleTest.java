/*
 * Tests the Google channel: Google sign-in picked from the sign-in list, SKU queries, paying
 * through the billing client, and the review flow. Purchases end cancelled unless
 * BillingClient.approveNextPurchase is called first, so tests that expect a paid order call it
 * before pay. A paid purchase is reported to Adjust with the pay token and the server order id.
 * One test calls DHPlatform2google directly to feed a cancelled sign-in result to the login
 * callback.
 */
package com.dh.platform;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.framework.DHFramework;
import com.dh.platform.channel.google.DHPlatform2google;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in, products, pay and review through Google, with dh_payType google (1). */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest extends AppTestBase {

    /**
     * Parses the data text of the named event as JSON.
     */
    private JSONObject data(String event) throws Exception {
        return new JSONObject(event(event).getString("data"));
    }

    private void signInWithGoogle() throws Exception {
        // Logging out and then in again opens the sign-in list, where google is picked.
        send("logout", "x");
        send("login", "x");
        AppHost.pick(activity, "dh_signin_list", "google");
    }

    @Test
    public void googleInTheChooserSignsInItsAccountCheckedByTheServer() throws Exception {
        signInWithGoogle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals("google", data("onLoginCall").getString("channelType"));
        // Google sign-in is expected to report LoginType_Oauth as its login type.
        assertEquals("LoginType_Oauth", data("onLoginCall").getString("logintype"));
    }

    @Test
    public void querySkusGivesTheCatalogueProductsAndLeavesOutOnesPlayDoesNotKnow() throws Exception {
        send("querySkus", "sku_a,sku_b,sku_unknown");
        assertTrue(event("onQuerySkusCall").toString(), event("onQuerySkusCall").getBoolean("result"));
        String skus = event("onQuerySkusCall").getString("data");
        assertTrue(skus, skus.contains("Gem pouch") && skus.contains("$0.99") && skus.contains("$4.99"));
        // An unknown SKU is left out, and the query still succeeds.
        assertFalse(skus, skus.contains("sku_unknown"));
    }

    @Test
    public void aPurchaseNotMadeEndsCancelled() throws Exception {
        signInWithGoogle();
        send("pay", "{\"proId\":\"sku_a\",\"price\":\"0.99\"}");
        assertFalse(event("onPayCall").getBoolean("result"));
        JSONObject result = data("onPayCall");
        // isCancel comes back as the text true, errCode is 1, and no retries are made.
        assertEquals(result.toString(), "true", result.getString("isCancel"));
        assertEquals("1", result.getString("errCode"));
        assertEquals(0, new JSONObject(result.getString("result")).getInt("retryCounts"));
    }

    @Test
    public void payForAProductPlayDoesNotKnowFailsWithoutOpeningTheFlow() throws Exception {
        signInWithGoogle();
        // The purchase is approved, yet the flow never opens because Play knows no product for
        // this SKU.
        BillingClient.approveNextPurchase();
        send("pay", "{\"proId\":\"sku_unknown\",\"price\":\"0.99\"}");
        assertFalse(event("onPayCall").getBoolean("result"));
        assertEquals("no match found for sku", data("onPayCall").getString("errMsg"));
    }

    @Test
    public void aSignInTheUserBacksOutOfIsACancel() throws Exception {
        List<String> results = new ArrayList<>();
        DHPlatform2google google = DHPlatform2google.getInstance();
        google.initLogin(activity, (request, code, data) -> results.add(request + "," + code + "," + data));
        // RC_SIGN_IN with RESULT_CANCELED and no intent is a sign-in the user backed out of.
        google.onActivityResult(activity, DHPlatform2google.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        // The callback text joins request, code and data with commas. Request 1 and code 1 take
        // the first four characters, so substring(4) leaves the JSON bean.
        assertTrue(results.get(0), results.get(0).startsWith("1,1,"));
        JSONObject bean = new JSONObject(results.get(0).substring(4));
        assertEquals("true", bean.getString("isCancel"));
        assertEquals("google", bean.getString("channelType"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        signInWithGoogle();
        BillingClient.approveNextPurchase();
        send("pay", "{\"proId\":\"sku_b\",\"price\":\"4.99\"}");
        assertTrue(event("onPayCall").toString(), event("onPayCall").getBoolean("result"));
        List<AdjustEvent> tracked = Adjust.getTrackedEvents();
        AdjustEvent last = tracked.get(tracked.size() - 1);
        assertEquals("dhpaytoken", last.eventToken);
        // The Adjust order id must equal the server order from the pay reply, which ties the
        // report to that order.
        assertEquals(data("onPayCall").getString("sdkServerOrder"), last.orderId);
    }

    @Test
    public void withTwoPayTypesPayShowsTheListWhichStaysOpenWhenGoogleIsCancelled() throws Exception {
        // With two pay types, pay shows dh_pay_list instead of going straight to Google.
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_payType", "1|2");
        restart();
        signInWithGoogle();
        send("pay", "{\"proId\":\"sku_a\",\"price\":\"0.99\"}");
        // Picking entry 1 starts Google pay. Its cancel shows a toast and sends no reply, so the
        // list stays open.
        AppHost.pick(activity, "dh_pay_list", "1");
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertNull(event("onPayCall"));
        // Only the list's cancel button answers the script, and it answers with user cancel.
        AppHost.find(activity, "dh_pay_cancel_btn").performClick();
        AppHost.settle();
        assertFalse(event("onPayCall").getBoolean("result"));
        assertEquals("user cancel", event("onPayCall").getString("data"));
    }

    @Test
    public void reviewRunsTheReviewFlow() {
        send("review", "x");
        // Scans every log line for a result with request code 40 and result code 0, which the
        // review flow is expected to log.
        boolean done = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            done |= item.msg != null && item.msg.startsWith("result exec {requestCode:40,resultCode:0");
        }
        assertTrue(done);
    }
}
