// Stand-in for the Tencent QQ SDK: there is no QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

// A login answers cancelled, unless a run has handed over a result with setLoginResult (a JSONObject
// completes, a UiError fails).
public class Tencent {
    private static Object loginResult;

    public static void setLoginResult(Object result) {
        loginResult = result;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Object result = loginResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (result instanceof UiError) listener.onError((UiError) result);
                else if (result != null) listener.onComplete(result);
                else listener.onCancel();
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
