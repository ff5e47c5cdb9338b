/*
 * Holds process-wide state that other code reads through static fields: the user context and
 * configuration, storage paths under the external storage root, notification and conversation ids,
 * and a count of started activities. onCreate fills the user context and configuration, starts
 * crash reporting, restores the background state, and registers for push. It uses Huawei push when
 * an EMUI API level above zero is reported, and Xiaomi push otherwise. The configuration JSON is
 * stored through setConfigJson, and getConfigJson starts a background request while it is still
 * empty.
 */
package com.pridanor.together.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.pridanor.together.api.model.Configure;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.UserContext;
import com.huawei.android.pushagent.api.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToroApplication extends Application {

    /**
     * 用户上下文
     */
    public static UserContext userContext;
    public static String userToken;
    public static Configure configure;

    public static boolean enableLog = false;
    public static boolean enablePush = true;

    public static boolean debugMode = false;

    public static boolean testMode = false;

    public static int maxCount = 100;

    /**
     * 外部存储器根目录
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 应用程序目录
     */
    public static final String appDir = externalStorageDir + "/together/application";
    /**
     * 应用程序更新保存位置
     */
    public static final String apkPath = appDir + "/together.apk";

    /**
     * 多媒体目录
     */
    public static final String mediaDir = externalStorageDir + "/together/media";

    /**
     * 照片目录
     */
    public static final String photoDir = externalStorageDir + "/together/photo/";

    /**
     * 应用程序根目录
     */
    public static final String baseDir = externalStorageDir + "/together/";

    /**
     * 渠道
     */
    public static String channel = "";

    public static int notifyIdMsg = 10000;
    /**
     * Computed once at class load, 10000 + 1 = 10001; later writes to notifyIdMsg do not move it.
     */
    public static int notifyIdSys = notifyIdMsg + 1;

    /**
     * 团队消息、资讯会话的ID
     */
    public static int teamId = 10000;
    /**
     * Computed once at class load as 10001, one past teamId.
     */
    public static int informationId = teamId + 1;
    /**
     * 网络状态 0:无网络 1:有网络
     */
    public static int netState = 1;

    public static int defaultSize = 2;
    public static int bgState = 1;
    public static int mode;

    public static int retryCount = 0;

    private AppPreferences prefs;

    private static long timestamp;
    private static JSONObject configJson;

    public static void setTimestamp(long tsp) {
        timestamp = tsp;
    }

    /**
     * On malformed text, the stack trace is printed and the previous configJson is kept, since the
     * assignment never happens.
     */
    public static void setConfigJson(String data) {
        try {
            configJson = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the cached object at once, so the result is null until some configuration has been
     * set. Every call made while it is null starts another thread. That thread relies on
     * userContext, which onCreate creates.
     */
    public static JSONObject getConfigJson() {
        //配置为空时，在后台线程中重新获取
        if (configJson == null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        RequestFactory.configUpdate(userContext.getSelf().getDeviceId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        return configJson;
    }

    /**
     * 是否是主进程
     */
    private boolean isMainProcess() {

        // Matches this process's pid and the package name against the running processes. Any other
        // process of the app, whose name differs from the package name, gets false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files as soon as the base context is attached, before onCreate
        // or any other code that may need classes from them.
        MultiDex.install(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate() {
        super.onCreate();
        prefs = new AppPreferences(this);
        // Created before any activity runs, so static readers elsewhere find these set once
        // onCreate has finished.
        userContext = new UserContext();
        configure = new Configure();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Tags crash reports with the device id; the + "" turns the id into text.
        CrashReport.putUserData(getApplicationContext(), "userID", userContext.getSelf().getDeviceId() + "");
        // Replaces the default bgState of 1 with the value saved under the key "bg".
        bgState = prefs.getBackgroundState("bg");
        // An exception from either push registration is printed and swallowed, so startup goes on.
        try {
            if (CommonUtils.getEmuiApiLevel() > 0) {
                //该手机是华为手机，启动华为推送
                Log.i("ToroApplication", "该手机是华为手机，启动华为推送，级别：" + CommonUtils.getEmuiApiLevel());
                PushManager.requestToken(this);
                PushManager.enableReceiveNormalMsg(this, true);
            } else {
                Log.i("ToroApplication", "该手机不是华为手机，启动小米推送");
                // onCreate runs once in every process of the app, so this keeps registration to
                // the main process only.
                if (isMainProcess()) {
                    MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts activities between onStart and onStop. Two started and one stopped gives a count
        // of 1, so a count above zero means some activity is visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static int activityCount = 0;

    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * 根据请求类型，获得对应的分页个数
     */
    public static int getLimitByType(int type) {
        // Type 1 gives 10, type 2 gives 500 and type 3 gives 50. Any other value, including 0 or a
        // negative number, gives 1000.
        int pageSize = 0;
        switch (type) {
        case 1:
            pageSize = 10;
            break;
        case 2:
            pageSize = 500;
            break;
        case 3:
            pageSize = 50;
            break;
        default:
            pageSize = 1000;
            break;
        }
        return pageSize;
    }
}
