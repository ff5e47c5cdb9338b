package com.pridanor.together.utils.thread;

import android.content.Context;

import com.pridanor.together.commons.LogUtil;

/**
 * Logs an exception that ends a background thread, so it does not take the app down.
 */
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    public ThreadExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.logError(context.getClass().getSimpleName(), thread.getName() + ": " + ex);
        ex.printStackTrace();
    }
}
