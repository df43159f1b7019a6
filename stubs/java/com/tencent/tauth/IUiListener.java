// Stand-in for Tencent QQ open SDK's IUiListener: the result callbacks of a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
