/*
 * Checks the two web-page calls. openPersonalInfo starts a web view activity for the personal
 * page. service starts one for the FAQ page, but only when the user info it is given is complete.
 */
package com.dh.platform;

import android.content.Intent;

import com.cocos.game.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestBase {

    @Test
    public void openPersonalInfoOpensItsPageWithThePlaceholderFilled() {
        send("openPersonalInfo", "{\"uid\":\"7\"}");
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The page opens in the dh channel's WebViewActivity, with the uid from the JSON filled
        // into the URL.
        assertEquals("com.dh.platform.channel.dh.widget.WebViewActivity", page.getComponent().getClassName());
        assertEquals("http://localhost:18480/usercenter/personal.html?uid=7", page.getStringExtra("dh_web_url"));
    }

    @Test
    public void serviceOpensTheFaqWithTheUserInfoOnlyWhenComplete() {
        send("service", "{\"nick\":\"n\"}");
        // With only nick given, nothing starts; level and role_id are needed too, and all three
        // then go into the FAQ URL's query.
        assertNull(shadowOf(activity).getNextStartedActivity());
        send("service", "{\"nick\":\"n\",\"level\":\"3\",\"role_id\":\"r1\"}");
        assertEquals("http://localhost:18480/faq/index.html?nick=n&level=3&role_id=r1",
                shadowOf(activity).getNextStartedActivity().getStringExtra("dh_web_url"));
    }
}
