/*
 * Resolves push channel plugins by naming convention and broadcasts received push messages as
 * Intents confined to the app's own package.
 */
package com.dh.push.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dh.framework.utils.DHHookUtils;
import com.dh.push.PushChannel;
import com.dh.push.message.PushMessage;

/**
 * 管理第三方推送插件
 */
public class PushDispatcher {
	
	/**
	 * 创建第三方推送插件对象
	 * @param channel 第三方推送渠道名
	 * @return PushChannel
	 */
	public static PushChannel createChannel(String channel){
		// For channel "firebase" the path becomes "com.dh.push.channel.firebase.DHPush2firebase".
		// The channel string must match both the package segment and the class suffix exactly.
		String className = "DHPush2"+channel;
		String classpath = "com.dh.push.channel." + channel + "." + className;
		Object object = DHHookUtils.getClassSingleton(classpath);
		if(object instanceof PushChannel){
			return (PushChannel) object;
		}
		// Also reached when the lookup yields null, so callers must null-check the result.
		return null;
	}
	
	
	public static void broadcastMessage(Context context, PushMessage msg) {
		Intent intent = new Intent();
		// The action comes from setActionType, which the PushMessage constructor leaves as "". The
		// caller must set it, for example to a PushIntentActions constant, before broadcasting.
		intent.setAction(msg.getActionType());
		intent.addCategory(context.getPackageName());
		// Setting both the category and the package to the app's own package limits delivery to
		// receivers inside this app.
		intent.setPackage(context.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("messageid", msg.getMessageId());
		bundle.putString("title", msg.getTitle());
		bundle.putString("content", msg.getContent());
		bundle.putString("description", msg.getDescription());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
