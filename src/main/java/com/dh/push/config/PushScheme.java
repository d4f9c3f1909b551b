/*
 * Holds the push module's constants: the Intent action strings used for push broadcasts, a plugin
 * scheme subclass with no members of its own, and the config key names for MiPush app id and key.
 */
package com.dh.push.config;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

public class PushScheme extends DHScheme{
	
	public class PushIntentActions{
		/**
		 * 推送广播 Intent 的 action 常量
		 */
		public static final String ACTION_NOTIFICATION_RECEIVED = "cn.dh.android.intent.NOTIFICATION_RECEIVED";
		public static final String ACTION_MESSAGE_RECEIVED = "cn.dh.android.intent.MESSAGE_RECEIVED";
		public static final String ACTION_NOTIFICATION_OPENED = "cn.dh.android.intent.NOTIFICATION_OPENED";
	}
	
	public class PushPlugin extends DHPluginScheme.Push{
		
    }
	
	
	public class MiPushKeys{

		public static final String APP_ID = "mipush_appId";
	    public static final String APP_KEY = "mipush_appKey";
	}
}
