// Stand-in for the Xiaomi push SDK: turns a broadcast into the receiver's callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Actions: com.xiaomi.mipush.MESSAGE_ARRIVED (a notification arrived) or com.xiaomi.mipush.RECEIVE_MESSAGE
// (a pass-through message, or a clicked notification with boolean extra "clicked"); text in extra "content".
public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = new MiPushMessage();
        if (intent.getStringExtra("content") != null) message.content = intent.getStringExtra("content");
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(intent.getAction())) {
            if (intent.getBooleanExtra("clicked", false)) onNotificationMessageClicked(context, message);
            else onReceivePassThroughMessage(context, message);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
