// Stand-in for the WeChat SDK: WeChat's answer to a request (errCode 0 = ok, -2 = cancelled).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String openId;
}
