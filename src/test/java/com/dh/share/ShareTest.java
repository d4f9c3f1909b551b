package com.dh.share;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.game.AppHost;
import com.cocos.game.AppTestBase;
import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.facebook.internal.ContentDialog;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    @Test
    public void systemShareOpensTheChooserWithLinkAndTitle() throws Exception {
        send("share", "{\"link\":\"https://example.org/a\",\"title\":\"T\",\"desc\":\"D\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.org/a"));
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(event("onShareCall").getBoolean("result"));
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

        send("share", "{}");
        assertEquals("", ((ShareLinkContent) last()).getContentUrl().toString());
    }

    @Test
    public void variableChannelSharesThroughMessenger() throws Exception {
        useVariableChannel("messenger", "DHShare2messenger");
        send("share", "{\"link\":\"https://example.org/c\"}");
        assertTrue(event("onShareCall").getBoolean("result"));
        assertEquals("https://example.org/c", ((ShareLinkContent) last()).getContentUrl().toString());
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
        DHSDKHelper.getInstance().init(activity, (request, result, msg) -> { });
        AppHost.settle();
    }
}
