// Stand-in for the Adjust 5 SDK (an attribution service, not rebuilt here): it keeps the
// configuration and the events it is given in memory and logs them; nothing is sent.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {

    public final Boolean enabled;
    public final Map<String, Map<String, String>> options = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        enabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        options.computeIfAbsent(partnerName, k -> new LinkedHashMap<>()).put(key, value);
    }
}
