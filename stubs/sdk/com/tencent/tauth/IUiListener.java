// Stand-in for the Tencent QQ SDK: the app's listener for sign-in and user-info answers.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
