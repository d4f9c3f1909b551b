// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
