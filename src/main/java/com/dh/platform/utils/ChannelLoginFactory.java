package com.dh.platform.utils;

import com.dh.framework.utils.DHHookUtils;
import com.dh.platform.IDHPlatformUnion;

/**
 * Finds the platform channels (unions) by name: com.dh.platform.channel.&lt;name&gt;.DHPlatform2&lt;name&gt;.
 */
public class ChannelLoginFactory {

    /** The union's singleton, or null when there is none. */
    public static IDHPlatformUnion getUnion(String name) {
        Object o = DHHookUtils.getClassSingleton("com.dh.platform.channel." + name + ".DHPlatform2" + name);
        return o instanceof IDHPlatformUnion ? (IDHPlatformUnion) o : null;
    }
}
