/*
 * Finds analysis channel singletons by class name through DHHookUtils. The result is returned only
 * when it is an AnalysisChannel; otherwise the result is null.
 */
package com.dh.analysis.loader;

import com.dh.analysis.AnalysisChannel;
import com.dh.framework.utils.DHHookUtils;
import com.dh.logsdk.log.Log;

public class AnalysisLoader {

    public static AnalysisChannel load(String channel) {
        // For example, "adjust" builds com.dh.analysis.channel.adjust.DHAnalysis2adjust.
        String classPath = "com.dh.analysis.channel." + channel + "." + "DHAnalysis2" + channel;
        Object o = DHHookUtils.getClassSingleton(classPath);
        if (o instanceof AnalysisChannel) {
            return (AnalysisChannel) o;
        }
        return null;
    }

    public static AnalysisChannel findChannelAnalysis(String channel, String className) {
        //先是从渠道包查找analysis类
        String classPath = "com.dh.analysis.channel." + channel + "." + className;
        Log.d(classPath);
        Object o = DHHookUtils.getClassSingleton(classPath);
        if (o instanceof AnalysisChannel) {
            return (AnalysisChannel) o;
        }
        //直接在各渠道平台包查找
        classPath = "com.dh.platform.channel." + channel + "." + className;
        o = DHHookUtils.getClassSingleton(classPath);
        if (o instanceof AnalysisChannel) {
            return (AnalysisChannel) o;
        }
        return null;
    }
}
