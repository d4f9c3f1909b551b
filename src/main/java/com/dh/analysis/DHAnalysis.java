/*
 * Serves as the analytics facade that forwards calls to one channel named by the "dh_analysisName"
 * config key. setupChannel checks the config and loads that channel through AnalysisLoader,
 * caching it in a field. Every public method except exit, execExtended and the version getters
 * runs setupChannel before using the channel. init also starts the built-in dianhun reporter and,
 * when "use_firebase" is set, a firebase channel. trackEvent routes each event by its
 * "track_platform" parameter to dianhun, log, the variable channel, a comma-separated list of
 * loaded channels, or the configured channel.
 */
package com.dh.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.analysis.channel.dianhun.DHAnalysis2dianhun;
import com.dh.analysis.channel.log.DHAnalysis2log;
import com.dh.analysis.loader.AnalysisLoader;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.plugin.EventParamBuilder;
import com.dh.plugin.StackPrintUtils;
import com.dh.plugin.base.analysis.DHBaseAnalysis;

import java.util.Map;

public class DHAnalysis  extends DHBaseAnalysis {

	private AnalysisChannel channel = null;
    /**
     * Static, and overwritten by each setupChannel call with the current config value.
     */
    private static  String analysisName = "";

    private DHAnalysis() {}

	private static DHAnalysis instance = new DHAnalysis();

    public static DHAnalysis getInstance() {
        return instance;
    }

    /**
     * 根据名称调用插件初始化
     */
    private boolean setupChannel(Context activity, IDHSDKCallback dhsdkCallback){
    	DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
    	analysisName = config.DATA.getString("dh_analysisName");

    	// A failure is reported with result codes 0, 1 only when the caller passed a callback.
    	if(!isConfigValid(config,analysisName)){
    		if(dhsdkCallback != null){
                dhsdkCallback.onDHSDKResult(0, 1, "init params fail");
            }
    		return false;
    	}

    	boolean loadPlugin = loadChannel(analysisName);
        if (!loadPlugin) {
        	if(dhsdkCallback != null){
                dhsdkCallback.onDHSDKResult(0, 1, "operation fail");
            }
            return false;
        }
        return true;
    }

    private boolean loadChannel(String analysisName){
    	// The channel is loaded only once. After that it is reused, and it fails the name check
    	// below if the configured name changes.
    	if(channel == null){
    		channel = AnalysisLoader.load(analysisName);
    	}
    	// Fails unless the loaded class's full name contains the configured name; for example, the
    	// name "xyz" fails against a class whose name lacks "xyz".
    	if(channel == null || !channel.getClass().getName().contains(analysisName)){
    		return false;
    	}
    	return true;
    }

    private boolean isConfigValid(DHFramework.DHConfig config,String analysisName) {
        return config.isInit() && !DHTextUtils.isEmpty(analysisName);
    }

    @Override
    public void init(final Activity activity, IDHSDKCallback dhsdkCallback) {

    	if(!setupChannel(activity,dhsdkCallback)){
    		return ;
    	}

    	//初始化内置上报
        DHAnalysis2dianhun.getInstance().init(activity,null);
        channel.init(activity, dhsdkCallback);

		//如果配了firebase统计，些初始化一下
		try {
			// The flag defaults to false, and any exception in this block is swallowed so init
			// still completes.
			boolean use_firebase = DHFramework.getInstance().getConf(activity).DATA.getBoolean("use_firebase",false);
			if(use_firebase){
				AnalysisChannel firebaseImply = AnalysisLoader.load("firebase");
				if(firebaseImply != null){
					firebaseImply.init(activity, null);
				}
			}
		}catch (Exception e){}

    }

    @Override
    public void trackEvent(Activity activity,String event_name, Map<String,Object> param) {
        // param is replaced by the map that EventParamBuilder returns, and "track_platform" is
        // read from that result.
        param = EventParamBuilder.build("TRACK_INFO",param);
        StackPrintUtils.callFunc(null,activity, event_name,param);
        Log.d("trackEvent : "+event_name);
		String track_platform = (String) param.get("track_platform");

        //调用内置上报
		if("dianhun".equals(track_platform)){
            Log.d("dianhun trackEvent");
            DHAnalysis2dianhun.getInstance().trackEvent(activity, event_name,param);
            return;
        }
        //调用日志上报
		if("log".equals(track_platform)){
			Log.d("log trackEvent");
			DHAnalysis2log.getInstance().trackEvent(activity, event_name,param);
			return;
		}

        if(!setupChannel(activity,null)){
            Log.e("Analysis not init");
            return ;
        }

        //如果是自定义渠道(variable)，则本地track_platform不生效
        if(analysisName.equals("variable") && !TextUtils.isEmpty(track_platform)){
            Log.d("variable trackEvent");
			channel.trackEvent(activity, event_name, param);
            return;
        }

		//如果有指定上报平台则指定上报
		if(!TextUtils.isEmpty(track_platform)){
			String[] platforms = null;
			if(!TextUtils.isEmpty(track_platform)){
				// A value such as "a,b" becomes two names; each is loaded separately, and names
				// that fail to load are skipped.
				platforms = track_platform.split(",");
			}

			if(platforms != null){
				for(String platform : platforms){
					AnalysisChannel analysisChannel = AnalysisLoader.load(platform);
					if(analysisChannel != null){
						analysisChannel.trackEvent(activity, event_name, param);
					}

				}

			}else{
				AnalysisChannel analysisChannel = AnalysisLoader.load(track_platform);
				if(analysisChannel != null){
					analysisChannel.trackEvent(activity, event_name, param);
				}
			}
		}else {
			// With no track_platform, the event goes to the configured channel.
			Log.d(channel.getClass().getSimpleName() + " trackEvent");
			channel.trackEvent(activity, event_name, param);
		}
    }

    @Override
    public void sendDeepLink(Activity activity) {
        if(!setupChannel(activity,null)){
            return ;
        }
        Log.d("sendDeepLinkData");
		channel.sendDeepLink(activity);
    }

    @Override
    public void setUid(Activity activity,String uid) {
        if(!setupChannel(activity,null)){
            return ;
        }
        Log.d("setCustomerUserId : "+uid);
        channel.setUid(activity, uid);
    }

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback){
	}

	@Override
	public void onCreate(Activity activity) {
		if(!setupChannel(activity,null)){
			return ;
		}
		// On create, the deep link is sent through the configured channel.
		channel.sendDeepLink(activity);
	}

	@Override
	public void onResume(Activity activity) {
		if(!setupChannel(activity,null)){
			return ;
		}
		channel.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		if(!setupChannel(activity,null)){
			return ;
		}
		channel.onPause(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		if(!setupChannel(activity,null)){
			return ;
		}
		channel.onDestroy(activity);
	}

	@Override
	public void execExtended(Activity activity, String params, IDHSDKCallback callback) {
		// Extended commands are passed to PluginsManager under the "DHAnalysis2" name.
		PluginsManager.dispatchDetailPlugin(activity,"DHAnalysis2",params,true,callback,null);
	}

	@Override
	public String sdkVersion() {
		// Returns "0" until a channel has been loaded.
		return (channel != null)?channel.sdkVersion():"0";
	}

	@Override
	public float pluginVersion() {
		 return 2.45f;
	}


}
