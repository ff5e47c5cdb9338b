/*
 * Thin wrappers over android.util.Log: errors get a fixed app prefix, info and warnings a
 * "result:" prefix, under the caller's tag.
 */
package com.pridanor.together.commons;

import android.util.Log;

public class LogUtil {
  public static void logError(String tag, Object message) {
    Log.e(tag, "LM Together : " + message);
  }
  public static void logInfo(String tag, String message) {
    Log.i(tag, "result:"+ message);
  }
  public static void logWarning(String tag, String message) {
    Log.w(tag, "result:"+ message);
  }
}
