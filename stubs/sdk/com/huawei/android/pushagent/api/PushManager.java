// Stand-in for the Huawei push SDK: token requests; there is no push service.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

// A token request is answered by a REGISTRATION broadcast to the app's own receiver (token = ANDROID_ID).
public class PushManager {
    public static void requestToken(Context context) {
        String token = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent("com.huawei.android.push.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", token != null ? token : "0");
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
