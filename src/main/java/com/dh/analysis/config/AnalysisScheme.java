/*
 * Groups configuration key names by analytics provider as nested classes of string constants. Each
 * value is a key looked up in the framework config bundle; for example, AdjustKeys.APP_TOKEN_KEY
 * is read by DHAnalysis2adjust.init for the Adjust app token.
 */
package com.dh.analysis.config;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

/**
 * 支持sdk的方案配置文件
 */
public class AnalysisScheme extends DHScheme {
    public class TrackerKeys {
        //tracker币种
        public static final String CURRENCY_KEY = "TRACKER_CURRENCY";

        //游戏的唯一ID
        public static final String APP_GUID_KEY = "TRACKER_APP_GUID";
    }

    public class AppsFlyerKeys {
        public static final String DEV_KEY = "APPSFLYER_DEV_KEY";
        public static final String CURRENCY_KEY = "appsflyer_currency";
    }

    public class AdjustKeys {
        public static final String APP_TOKEN_KEY = "adjust_appToken";
    }
    public class TalkingDataKeys{
        public static final String APP_ID_KEY="talkingdata_appId";
    }
    /**
     * Extends DHPluginScheme.Analysis, so that class's constants are also reachable through this
     * name.
     */
    public class PluginAnalysisKeys extends DHPluginScheme.Analysis {
        public static final String ANALYSIS_TYPE_KEY = "dh_analysis_type";
    }

    public class TuneKeys{
        public static final String ICON_KEY = "tune_icon";
        public static final String ADVERTISER_ID_KEY = "tune_advertiser_ID";
        public static final String CONVERSION_KEY = "tune_conversion_key";
        public static final String SENDER_ID_KEY = "tune_sender_id";
    }
}
