/*
 * Exercises the share module through the share call and DHSDKHelper's share object. It covers
 * plain system sharing, a Facebook gift to an unknown friend, and the variable channel that routes
 * sharing to Facebook or Messenger. Share-module calls answer through a callback with a request
 * code, a result and data, which the tests collect as strings. Posts made through Facebook's
 * ContentDialog are recorded, and last reads the newest one. useVariableChannel writes the
 * variable-channel settings and reinitialises the SDK, so it must run before the share it sets up.
 */
package com.dh.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.facebook.internal.ContentDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    @Test
    public void systemShareOpensTheChooserWithLinkAndTitle() throws Exception {
        send("share", "{\"link\":\"https://example.org/a\",\"title\":\"T\",\"desc\":\"D\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share intent sits inside the chooser as EXTRA_INTENT; the link goes into its
        // text and the title into its subject.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.org/a"));
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(event("onShareCall").getBoolean("result"));

        HashMap<String, Object> photo = new HashMap<>();
        photo.put("bitmap", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        List<String> results = new ArrayList<>();
        // Photo sharing on the system channel answers at once, before any settle, with request 6
        // and result 1, and opens no activity.
        DHSDKHelper.getInstance().getShare().sharePhoto(activity, photo, (request, result, data) -> results.add(request + "," + result));
        assertEquals(Arrays.asList("6,1"), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookGiftToFriendsTheServerDoesNotKnowFails() throws Exception {
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_shareName", "facebook");
        // Restarting after the setting is changed lets the facebook share name take effect.
        restart();
        send("login", "x");
        HashMap<String, String> args = new HashMap<>();
        args.put("friendids", "[999]");
        List<String> results = new ArrayList<>();
        // The callback arrives only after the server's answer, hence the settle before the check:
        // request 21, result 1, data "no friend found".
        DHSDKHelper.getInstance().getShare().gameInviteBestowal(activity, args, (request, result, data) -> results.add(request + "," + result + "," + data));
        AppHost.settle();
        assertEquals(Arrays.asList("21,1,no friend found"), results);
    }

    @Test
    public void variableChannelSharesThroughFacebooksDialog() throws Exception {
        useVariableChannel("facebook", "DHShare2facebook");
        send("share", "{\"link\":\"https://example.org/b\",\"title\":\"T\"}");
        JSONObject reply = event("onShareCall");
        assertTrue(reply.getBoolean("result"));
        assertTrue(reply.getString("data").startsWith("share success, postId:post-"));
        List<?> posted = ContentDialog.getPosted();
        assertEquals("https://example.org/b",
                ((ShareLinkContent) posted.get(posted.size() - 1)).getContentUrl().toString());

        // An empty request still posts a link share, with an empty content URL.
        send("share", "{}");
        assertEquals("", ((ShareLinkContent) last()).getContentUrl().toString());
    }

    @Test
    public void variableChannelSharesThroughMessenger() throws Exception {
        useVariableChannel("messenger", "DHShare2messenger");
        send("share", "{\"link\":\"https://example.org/c\"}");
        assertTrue(event("onShareCall").getBoolean("result"));
        assertEquals("https://example.org/c", ((ShareLinkContent) last()).getContentUrl().toString());
        HashMap<String, Object> photo = new HashMap<>();
        // Sharing a photo by imageURI through Messenger posts photo content that has no hashtag.
        photo.put("imageURI", "content://media/external/images/media/1");
        DHSDKHelper.getInstance().getShare().sharePhoto(activity, photo, (request, result, data) -> { });
        assertNull(((SharePhotoContent) last()).getShareHashtag());
    }

    private static Object last() {
        List<?> posted = ContentDialog.getPosted();
        return posted.get(posted.size() - 1);
    }

    private void useVariableChannel(String channel, String className) {
        Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        data.putString("dh_shareName", "variable");
        data.putString("dh_share_variable_channel", channel);
        data.putString("dh_share_variable_classname", className);
        // Re-running init makes the SDK read the new share settings; settle then runs whatever it
        // left pending.
        DHSDKHelper.getInstance().init(activity, (request, result, msg) -> { });
        AppHost.settle();
    }
}
