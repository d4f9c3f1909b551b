package com.dh.plugin;

/**
 * Key names shared by the plugins; the modules' schemes extend the nested classes.
 */
public class DHPluginScheme {

    public static class Analysis {
        public static final String ANALYSIS_NAME_KEY = "dh_analysisName";
        public static final String TRACK_PLATFORM_KEY = "track_platform";
    }

    public static class Push {
        public static final String PUSH_NAME_KEY = "dh_pushName";
    }
}
