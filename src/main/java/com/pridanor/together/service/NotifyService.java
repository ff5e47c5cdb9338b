package com.pridanor.together.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pridanor.together.activity.R;
import com.pridanor.together.commons.NotificationHelper;

/**
 * Keep-alive service; it stays started so pushes reach the app in the background, and it posts
 * the notifications MessageDispatcher asks for (extras "id" and "text").
 */
public class NotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("text")) {
			NotificationHelper.showNotification(this, intent.getIntExtra("id", 0),
					getString(R.string.app_name), intent.getStringExtra("text"));
		}
		return START_STICKY;
	}
}
