// Stand-in for the Tencent Bugly crash-report SDK: accepts the calls and does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void setUserId(String userId) {
    }

    public static void postCatchedException(Throwable thrown) {
    }
}
