// Stand-in for the WeChat SDK: hears requests from and answers of WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);
    void onResp(BaseResp resp);
}
