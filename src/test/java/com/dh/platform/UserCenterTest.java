/*
 * Sets the channel name to dh through configure, then checks the float ball. The view found as DH
 * is absent until a guest signs in. Tapping it then starts an activity whose dh_web_url extra is
 * the user center page.
 */
package com.dh.platform;

import android.os.Bundle;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AppTestBase {

    @Override
    protected void configure(Bundle settings) {
        settings.putString("dh_channelName", "dh");
    }

    @Test
    public void theFloatBallShowsAfterLoginAndOpensTheUserCenter() throws Exception {
        send("login", "x");
        // Before sign-in no DH view exists yet.
        assertNull(AppHost.find(activity, "DH"));
        AppHost.find(activity, "dh_signin_guest").performClick();
        AppHost.settle();
        assertTrue(event("onLoginCall").getBoolean("result"));
        AppHost.find(activity, "DH").performClick();
        assertEquals("http://localhost:18480/usercenter/index.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("dh_web_url"));
    }
}
