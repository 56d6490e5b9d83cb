/* Stand-in for the QQ Connect SDK (com.tencent.tauth): the sign-in result listener, as the app's QQUIListener implements it. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
