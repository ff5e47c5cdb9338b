/*
 * Receives Xiaomi push callbacks and sends every message to MessageDispatcher. Arrived
 * notifications, clicked notifications and pass-through messages are all handled the same way. The
 * content is logged and dropped if empty, then parsed as JSON only to pull an integer "t", which
 * is kept at -1 when absent or unparsable. The full content is dispatched with that type, and no
 * state is kept between calls.
 */
package com.pridanor.push;

import android.content.Context;
import android.util.Log;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.service.MessageDispatcher;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage miPushMessage) {
        int t = -1;
        String message = miPushMessage.getContent();
        Log.i("MiPush->MessageArrived:", message);
        if(StringUtils.isEmpty(message)) return;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("t")) {
                t = jsonObject.getInt("t");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Dispatch runs even after a parse failure, passing -1 and the raw text.
        MessageDispatcher.dispatch(t, message, context);

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        int t = -1;
        String message = miPushMessage.getContent();
        Log.i("MiPush->Clicked:", message);
        if(StringUtils.isEmpty(message)) return;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("t")) {
                t = jsonObject.getInt("t");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageDispatcher.dispatch(t, message, context);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        int t = -1;
        String message = miPushMessage.getContent();
        Log.i("MiPush->ThroughMessage:", message);
        if(StringUtils.isEmpty(message)) return;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("t")) {
                t = jsonObject.getInt("t");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageDispatcher.dispatch(t, message, context);
    }
}
