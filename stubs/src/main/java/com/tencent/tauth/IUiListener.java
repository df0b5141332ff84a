// Stand-in for the QQ SDK's answer listener (login, share, user info).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
