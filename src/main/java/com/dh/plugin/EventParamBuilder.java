package com.dh.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters the SDK hands on: event parameters for the trackers and the result text
 * of a successful call.
 */
public class EventParamBuilder {

    /**
     * A copy of the event parameters of the given info type, so the caller's map is never changed
     * by the trackers. All given keys, track_platform among them, are kept.
     */
    public static Map<String, Object> build(String infoType, Map<String, Object> param) {
        Map<String, Object> built = new HashMap<>();
        if (param != null) {
            built.putAll(param);
        }
        return built;
    }

    /** The result text of a successful call, handed on as the SDK received it. */
    public static String build(int eventId, String resultMsg) {
        return resultMsg;
    }
}
