/*
 * Implements the Firebase Cloud Messaging push channel as an eagerly created singleton subclass of
 * PushChannel. init asks Firebase for the registration token asynchronously, stores it in
 * CacheManager, hands it to Adjust through reflection when that SDK is on the classpath, and logs
 * the outcome. Alias calls map onto FCM topic subscribe and unsubscribe. Tag and start/stop calls
 * only log.
 */
package com.dh.push.channel.firebase;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.push.PushChannel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DHPush2firebase extends PushChannel{
	
	private static DHPush2firebase instance=new  DHPush2firebase();
	
	private DHPush2firebase(){}
	public static DHPush2firebase getInstance(){
		return instance;
	}
	
	@Override
	public void init(final Activity activity, IDHSDKCallback callback) {
		Log.d("firebase message init");
		
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is cached and Adjust is not called, so
                // "firebase_messaging_token" keeps whatever value it had before.
                if (!task.isSuccessful()) {
                	Log.w("Fetching FCM registration token failed:"+task.getException());
                	DHLogger.e("000000::SDK_FIREBASE_PUSH_INIT_FAILED", "401",DHLogJson.Json().log("Fetching FCM registration token failed:"+task.getException()).toJson());
                    return;
                }

                // 获取 FCM 注册 token
                String token = task.getResult();
                CacheManager.put("firebase_messaging_token", token);
                Log.d("FirebaseMessaging token : " + token);
                
                //给adjust推送渠道
                try{
	                // Reflection lets this compile and run without Adjust. setPushToken is looked
	                // up as a static (String, Context) method and invoked with a null receiver.
	                Class<?> adjust = Class.forName("com.adjust.sdk.Adjust");  
	                Class<?>[] paramTypes = { String.class,Context.class};
	                Method setPushTokenMethod = adjust.getMethod("setPushToken", paramTypes);
	                setPushTokenMethod.invoke(null, token,activity);
	                Log.d("Adjust setPushToken :" + token);
                }catch (NoClassDefFoundError e) {
					Log.d("未接入 Adjust , setPushToken 失败 , 忽略");
				}catch (Throwable e) {
					Log.e(e.toString());
				}
                //记录日志
                DHLogger.e("000000::SDK_FIREBASE_PUSH_INIT", "401",DHLogJson.Json().log("FirebaseMessaging token : " + token).toJson());
            }
        });
		callback.onDHSDKResult(0,0, "init ok");
	}

	@Override
	public void startPush(Context context) {
		Log.d("Firebase无此方法");
	}

	@Override
	public void closePush(Context context) {
		Log.d("Firebase无此方法");
	}

	@Override
	public void setTags(Context context, ArrayList<String> tags,
			IDHSDKCallback callback) {
		// The callback is never invoked here, so callers waiting on it get no result.
		Log.d("Firebase无此方法");
	}

	@Override
	public void delTags(Context context, ArrayList<String> tags) {
		Log.d("Firebase无此方法");
	}

	@Override
	public void setAlias(Context context, String alias, IDHSDKCallback callback) {//绑定别名
		// The alias is used directly as the FCM topic name. The outcome is only logged and the
		// callback is not invoked.
		FirebaseMessaging.getInstance().subscribeToTopic(alias)
	            .addOnCompleteListener(new OnCompleteListener<Void>() {
	                @Override
	                public void onComplete(Task<Void> task) {
	                    String msg = "Subscribed";
	                    if (!task.isSuccessful()) {
	                        msg = "Subscribe failed";
	                    }
	                    Log.d(msg);
	                }
	            });
	}

	@Override
	public void delAlias(Context context, String alias) {
		// Removes the topic subscription made by setAlias for the same alias string. The result is
		// only logged.
		FirebaseMessaging.getInstance().unsubscribeFromTopic(alias)
	            .addOnCompleteListener(new OnCompleteListener<Void>() {
	                @Override
	                public void onComplete(Task<Void> task) {
	                    String msg = "Subscribed";
	                    if (!task.isSuccessful()) {
	                        msg = "Subscribe failed";
	                    }
	                    Log.d(msg);
	                }
	            });
	}
}
