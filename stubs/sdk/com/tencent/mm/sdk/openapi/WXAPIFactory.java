// Stand-in for the WeChat SDK: there is no WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

// A share is accepted and kept in lastShare for a run to read. A sign-in (SendAuth.Req) answers the handler given to handleIntent with
// "cancelled" (errCode -2), unless a run has handed over an answer with setAuthResp.
public class WXAPIFactory {
    private static SendAuth.Resp authResp;
    public static BaseReq lastShare;

    public static void setAuthResp(SendAuth.Resp resp) {
        authResp = resp;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private IWXAPIEventHandler handler;

            public boolean sendReq(BaseReq req) {
                final IWXAPIEventHandler h = handler;
                if (!(req instanceof SendAuth.Req)) lastShare = req;
                if (!(req instanceof SendAuth.Req) || h == null) return false;
                SendAuth.Resp resp = authResp;
                if (resp == null) {
                    resp = new SendAuth.Resp();
                    resp.errCode = -2;
                }
                final SendAuth.Resp answer = resp;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        h.onResp(answer);
                    }
                });
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                this.handler = handler;
                return false;
            }
        };
    }
}
