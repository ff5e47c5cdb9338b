/*
 * Broadcast receiver that, on a connectivity change, sets the app-wide ToroApplication.mode to 1
 * when a network is available and to 0 otherwise. When the network is back and NotifyService is
 * not already running, it also starts that service.
 */
package com.pridanor.together.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.service.NotifyService;

public class ConnChangeReceiver extends BroadcastReceiver {
	public static boolean connected = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ConnChangeReceiver", " ConnChangeReceiver onReceive.......");
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if(CommonUtils.isNetworkAvailable(context)){
				ToroApplication.mode = 1;
		        // The running check matches by a class-name string, which must stay equal to
		        // NotifyService's fully qualified name.
		        if(!CommonUtils.isServiceRunning(context,"com.pridanor.together.service.NotifyService")){
		        	Intent i = new Intent(context,NotifyService.class);
		        	context.startService(i);
		        }
			} else ToroApplication.mode = 0;
		}
	}
}
