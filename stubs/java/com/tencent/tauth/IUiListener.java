// Stand-in for the QQ open SDK's IUiListener (not served by any registry): 登录、分享、取用户信息的回调
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
