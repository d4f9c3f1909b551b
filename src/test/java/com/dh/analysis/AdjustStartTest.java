/*
 * Checks what the Application does at start: it caches the EEA flag, starts Adjust with the
 * configured app token in the sandbox environment, and caches an adid that matches the one Adjust
 * itself reports.
 */
package com.dh.analysis;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.cocos.game.AppTestBase;
import com.dh.framework.manager.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Alone in its class: Adjust starts once per process, with the first Application. */
@RunWith(RobolectricTestRunner.class)
public class AdjustStartTest extends AppTestBase {

    @Test
    public void applicationCachesEeaFlagAndStartsAdjust() {
        // The EEA flag is expected in the cache as the text 0.
        assertEquals("0", CacheManager.getString("dh_eea_user"));
        AdjustConfig config = Adjust.getConfig();
        assertEquals("dhadjusttoken", config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment);
        String adid = CacheManager.getString("adjust_adid");
        assertFalse(adid.isEmpty());
        // The lambda compares the adid Adjust reports with the cached copy read above.
        Adjust.getAdid(read -> assertEquals(adid, read));
    }
}
