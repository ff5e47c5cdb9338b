/*
 * Receives events from the Huawei push agent and passes payloads to MessageDispatcher. Opened or
 * button-clicked notifications and raw push messages take the same route. The payload text is
 * parsed as JSON only to read an integer "t", which stays -1 when the key is missing or the text
 * is not valid JSON. The full text is then dispatched with that type. Token callbacks store the
 * token and broadcast a request to log in over TCP.
 */
package com.pridanor.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.service.MessageDispatcher;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class HwPushMessageReceiver extends PushEventReceiver {


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Only opened and button-click events are handled here, but every event still reaches the
        // superclass at the end.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) ||
                PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
                int notifyId = extras.getInt("pushNotifyId", 0);
                // An id of 0 means the extras carried no notification id, so nothing is cancelled.
                if (0 != notifyId) {
                    NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notifyId);
            }
            int t = -1;
            String pushMsg = extras.getString("pushMsg");
            if (ToroApplication.enableLog) {
                System.out.println("收到通知附加消息： " + pushMsg);
            }

            if (!StringUtils.isEmpty(pushMsg)) {
                try {
                    JSONObject jsonObject = new JSONObject(pushMsg);
                    if (jsonObject.has("t")) {
                        t = jsonObject.getInt("t");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dispatch runs even when parsing failed, so the dispatcher then receives -1
                // together with the raw text.
                MessageDispatcher.dispatch(t, pushMsg, context);
            }
        }

        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            int t = -1;
            String content = new String(msg, "UTF-8");
            if (ToroApplication.enableLog) {
                System.out.println("收到一条Push消息： " + content);
            }
            // The bytes are decoded as UTF-8, and an empty payload is dropped without dispatch.
            if (StringUtils.isEmpty(content)) return false;
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("t")) {
                    t = jsonObject.getInt("t");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MessageDispatcher.dispatch(t, content, context);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // false is returned on every path, including after a successful dispatch.
        return false;
    }

    @Override
    public void onToken(Context context, String pushToken, Bundle extras) {
        String content = "获取token和belongId成功，token = " + pushToken + ",belongId = " + extras.getString("belongId");

        AppPreferences preferences = new AppPreferences(context);
        // The token is persisted before the login broadcast is sent.
        preferences.savePushInfo(1, pushToken);

        Intent intent = new Intent();
        intent.putExtra("userId", ToroApplication.userContext.getSelfId());
        intent.setAction("action_login_tcp");
        context.sendBroadcast(intent);

        if (ToroApplication.enableLog) {
            System.out.println(content);
        }
    }
}
