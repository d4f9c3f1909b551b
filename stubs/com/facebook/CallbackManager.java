// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
