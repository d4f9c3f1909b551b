/*
 * Tests account deletion. Destroying with no login fails, and destroying after a login succeeds.
 * The next login then asks in an alert dialog whether to cancel the deletion, and the positive
 * answer restores the same account.
 */
package com.dh.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DestroyAccountTest extends AppTestBase {

    @Test
    public void destroyAccountDeletesItAndTheNextGuestLoginOffersToCancelTheDeletion() throws Exception {
        send("destroyAccount", "x");
        // No one is logged in yet, so deletion fails.
        assertFalse(event("onDestroyAccountCall").getBoolean("result"));
        send("login", "x");
        String id = new JSONObject(event("onLoginCall").getString("data")).getString("accountid");
        send("destroyAccount", "x");
        assertTrue(event("onDestroyAccountCall").getBoolean("result"));
        events.clear();
        send("login", "x");
        // The question is read as the latest alert dialog Robolectric has recorded.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Back does not dismiss the question, so only a button can answer it.
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        assertEquals(id, new JSONObject(event("onLoginCall").getString("data")).getString("accountid"));
    }
}
