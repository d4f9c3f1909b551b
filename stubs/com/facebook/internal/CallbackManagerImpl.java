// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN = 64206;
    public static final int SHARE = 64207;
    public static final int MESSAGE = 64208;
    public static final int GAME_REQUEST = 64209;

    public interface Handler2 {
        void onResult(int resultCode, Intent data);
    }

    /** The last registration for a request code wins, as GameRequestDialog.show relies on. */
    private static final Map<Integer, Handler2> shared = new HashMap<>();
    private final Map<Integer, Handler2> handlers = new HashMap<>();

    public void register(int requestCode, Handler2 handler) {
        handlers.put(requestCode, handler);
        synchronized (shared) {
            shared.put(requestCode, handler);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler2 handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /** The Facebook screen's answer reaches the activity's onActivityResult, which the app forwards. */
    public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void deliver(final Fragment fragment, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(requestCode, resultCode, data));
    }
}
