// Stand-in for the WeChat SDK: a sign-in request and its answer (code = the access code).
package com.tencent.mm.sdk.openapi;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
