/*
 * Posts a status-bar notification that opens LoadingActivity when tapped. showNotification stores
 * the NotificationManager and a fresh builder in static fields, builds the notification and posts
 * it under the caller's id, so a repeated id updates the existing notification. Any exception
 * while building or posting is caught and only printed.
 */
package com.pridanor.together.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pridanor.together.activity.LoadingActivity;
import com.pridanor.together.activity.R;

public class NotificationHelper {
  public static NotificationCompat.Builder notificationBuilder;
  public static NotificationManager notificationManager;
  /**
   * Returns an activity PendingIntent with request code 1 for an empty Intent, passing hostFriend
   * through as the PendingIntent flags.
   */
  public static PendingIntent createPendingIntent(int hostFriend, Context context) {
    int i = 1;
    Intent localIntent = new Intent();
    return PendingIntent.getActivity(context, i, localIntent, hostFriend);
  }
  private static void initNotificationManager(Context context) {
	  notificationManager = (NotificationManager) context.getSystemService("notification");
  }
  public static void showNotification(Context context, int id, String title, String text) {
    try {
      initNotificationManager(context);
      notificationBuilder = new NotificationCompat.Builder(context);
      notificationBuilder.setContentTitle(title)//设置通知栏标题
	          .setContentText(text)
	          .setContentIntent(createPendingIntent(16, context)) //创建一个PendingIntent
	          .setWhen(System.currentTimeMillis()) //设置通知时间
	          .setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置该通知优先级
	          .setOngoing(false)
	          .setDefaults(Notification.DEFAULT_VIBRATE)
	          .setSmallIcon(R.drawable.icon);
		// Auto-cancel removes the notification once tapped; title and text are set again to the
		// same values.
		notificationBuilder
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker("点我");
		 // This content intent replaces the one set above, so a tap opens LoadingActivity;
		 // SINGLE_TOP reuses the activity if it is already on top, and FLAG_UPDATE_CURRENT
		 // refreshes extras of a matching earlier PendingIntent.
		 Intent intent = new Intent(context, LoadingActivity.class);  
	     intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
	     PendingIntent contentIntent = PendingIntent.getActivity(context, 0,  
	     intent, PendingIntent.FLAG_UPDATE_CURRENT);  
	     notificationBuilder.setContentIntent(contentIntent);  
		notificationManager.notify(id, notificationBuilder.build());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
