// Stand-in for the Tencent QQ SDK: hears the outcome of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError e);
    void onCancel();
}
