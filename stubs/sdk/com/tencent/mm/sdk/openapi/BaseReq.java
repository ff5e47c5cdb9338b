// Stand-in for the WeChat SDK: a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
