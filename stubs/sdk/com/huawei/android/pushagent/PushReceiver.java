// Stand-in for the Huawei push SDK: turns a broadcast into the receiver's callbacks.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// Actions: com.huawei.android.push.intent.REGISTRATION (extras "device_token", "belongId"),
// com.huawei.android.push.intent.RECEIVE (byte[] extra "msg_data"),
// com.huawei.android.push.intent.CLICK (extra "event" = an Event name; "pushNotifyId", "pushMsg").
public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            byte[] msg = extras.getByteArray("msg_data");
            onPushMsg(context, msg != null ? msg : new byte[0], extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            onEvent(context, Event.valueOf(extras.getString("event", Event.NOTIFICATION_OPENED.name())), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
