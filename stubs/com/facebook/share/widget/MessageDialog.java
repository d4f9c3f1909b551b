// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.ContentDialog;
import com.facebook.share.model.ShareContent;

public class MessageDialog extends ContentDialog {

    public MessageDialog(Activity activity) {
        super(activity, CallbackManagerImpl.MESSAGE);
    }

    public static boolean canShow(Class<? extends ShareContent<?, ?>> contentType) {
        return true;
    }
}
