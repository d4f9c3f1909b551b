// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.ContentDialog;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends ContentDialog {

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.SHARE);
    }

    public static boolean canShow(Class<? extends ShareContent<?, ?>> contentType) {
        return true;
    }
}
