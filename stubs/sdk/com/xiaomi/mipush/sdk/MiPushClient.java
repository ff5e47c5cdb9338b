// Stand-in for the Xiaomi push SDK: there is no push service, so registering does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
