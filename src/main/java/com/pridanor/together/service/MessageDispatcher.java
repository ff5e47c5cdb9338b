package com.pridanor.together.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pridanor.together.activity.MainMenusActivity;
import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.model.TSIXParses;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.b.MessageSyncTask;
import com.pridanor.together.commons.AppPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a pushed message into badges, broadcasts and a message pull. The payload is JSON whose
 * "t" is:
 * 0 a system message (MsgBean fields: did, object_id, friend, time, msg; object_id 8 is a Wi-Fi
 * check-in),
 * 1 a personal message (MsgBean fields: did = sender, fid, type, time, msg),
 * 2 a device report (TTwoModels fields: device_id, did, loc "lon,lat*locWay*accuracy", tm),
 * 6 a new communication record (TSIXParses fields: fid, time).
 */
public class MessageDispatcher {

	public static final int T_SYSTEM = 0;
	public static final int T_MESSAGE = 1;
	public static final int T_REPORT = 2;
	public static final int T_COMMUNICATION = 6;

	public static void dispatch(int t, String content, Context context) {
		try {
			JSONObject json = new JSONObject(content);
			AppPreferences prefs = new AppPreferences(context);
			switch (t) {
			case T_SYSTEM: {
				int did = json.optInt("did", 0);
				prefs.setUserInt("newmsg", "0", 1);
				MainMenusActivity.newMsgFlags.put(0, 1);
				new Thread(new MessageSyncTask(true, null, context, null)).start();
				context.sendBroadcast(new Intent("action_refresh_system"));

				if (json.optInt("object_id", 0) == 8) {
					prefs.setUserInt("new_wifi", did + "", 1);
					context.sendBroadcast(new Intent("action_refresh_wifi").putExtra("fid", did));
					context.sendBroadcast(new Intent("action_wifi_manage_no"));
				}
				// A message about a friendship may add or remove a member.
				if (json.has("friend")) {
					context.sendBroadcast(new Intent("action_refresh_memberlist"));
				}
				// The device's state may have changed: its settings screen and the function grid
				// reload it.
				context.sendBroadcast(new Intent("action_sing_redot"));
				context.sendBroadcast(new Intent("action_device_refresh").putExtra("refresh", false));
				notifyUser(context, ToroApplication.notifyIdSys, json.optString("msg", context.getString(R.string.sys_msg)));
				break;
			}
			case T_MESSAGE: {
				int sender = json.optInt("did", 0);
				prefs.setUserInt("newmsg", sender + "", 1);
				MainMenusActivity.newMsgFlags.put(sender, 1);
				Integer count = MainMenusActivity.unreadMsgCounts.get(sender);
				MainMenusActivity.unreadMsgCounts.put(sender, count == null ? 1 : count + 1);

				NewMsgBean newMsg = new NewMsgBean();
				newMsg.setId(sender);
				newMsg.setTime(json.optLong("time", System.currentTimeMillis()));
				List<NewMsgBean> newMsgs = new ArrayList<NewMsgBean>();
				newMsgs.add(newMsg);
				new Thread(new MessageSyncTask(false, newMsgs, context, null)).start();
				context.sendBroadcast(new Intent("action_refresh_sys"));

				String text = json.optString("msg", "");
				int type = json.optInt("type", MsgBean.TYPE_TEXT);
				if (type == MsgBean.TYPE_PHOTO)
					text = context.getString(R.string.msg_photo);
				else if (type == MsgBean.TYPE_VOICE)
					text = context.getString(R.string.msg_voice);
				notifyUser(context, ToroApplication.notifyIdMsg, text);
				break;
			}
			case T_REPORT: {
				TTwoModels model = new Gson().fromJson(content, TTwoModels.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("twomodel", model);
				if (model.getLoc() != null && model.getLoc().length() > 0) {
					context.sendBroadcast(new Intent("action_refresh_loc").putExtra("twomodelbundle", bundle));
				}
				context.sendBroadcast(new Intent("action_sing_redot_map_loc").putExtra("twomodelbundle", bundle));
				// The device reported: its settings screen reloads its confirmed state.
				context.sendBroadcast(new Intent("action_sing_redot"));
				break;
			}
			case T_COMMUNICATION: {
				TSIXParses record = new Gson().fromJson(content, TSIXParses.class);
				prefs.setUserInt("new_communication", record.getFid() + "", 1);
				MainMenusActivity.newCloudFlags.put(record.getFid(), 1);
				MainMenusActivity.newCloudCount++;
				context.sendBroadcast(new Intent("action_refresh_cloud").putExtra("fid", record.getFid()));
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only when no screen of the app is showing; a tap opens LoadingActivity.
	 */
	private static void notifyUser(Context context, int id, String text) {
		if (ToroApplication.getActivityCount() > 0)
			return;
		Intent intent = new Intent(context, NotifyService.class);
		intent.putExtra("id", id);
		intent.putExtra("text", text);
		context.startService(intent);
	}
}
