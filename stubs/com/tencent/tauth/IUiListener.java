// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): its login callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
