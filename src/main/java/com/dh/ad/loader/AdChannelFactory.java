/*
 * Finds an ad channel by reflection on its class name, and returns that class's getInstance
 * singleton only when the singleton implements IDHADBase.
 */
package com.dh.ad.loader;

import com.dh.ad.entities.IDHADBase;
import com.dh.framework.utils.DHHookUtils;

public class AdChannelFactory {

    /**
     * The channel com.dh.ad.channel.&lt;channel&gt;.&lt;className&gt;, or null when there is none.
     */
    public static IDHADBase createChannel(String channel, String className) {
        Object o = DHHookUtils.getClassSingleton("com.dh.ad.channel." + channel + "." + className);
        return o instanceof IDHADBase ? (IDHADBase) o : null;
    }
}
