package com.tencent.tauth;

// Stand-in for the QQ Connect SDK (not served): the outcome of a QQ sign-in, share or API call.
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
