/*
 * Shows one member's communication log from the local Communication table, newest first, and keeps
 * it current. A broadcast "action_refresh_cloud" whose "fid" matches this device fetches the log
 * again in the background, stores it with insertOrReplaceInTx and reloads the list through
 * MSG_REFRESHED. For devices whose config has "is_monitor_record", a button calls
 * RequestFactory.record with the newest shown time and reports the reply through MSG_RECORD. Both
 * workers post to messageHandler, and the message ids are handled in handleActionMessage.
 */
package com.pridanor.together.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ActiveResponse;
import com.pridanor.together.api.response.RecordResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.Communication;
import com.pridanor.together.dao.CommunicationDao;
import com.pridanor.together.dao.helper.CommunicationHelper;
import com.pridanor.together.dao.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 云数据：成员的通讯记录（登录时取回，存于 Communication 表）
 */
public class CloudDataActivity extends BaseActivity {
	/**
	 * Message ids for messageHandler; their values only need to differ from each other.
	 */
	private static final int MSG_REFRESHED = 1;
	private static final int MSG_RECORD = 2;

	private int deviceId;
	private AppPreferences prefs;
	private ArrayAdapter<String> logAdapter;
	private List<String> rows = new ArrayList<String>();
	private BroadcastReceiver receiver = null;
	/**
	 * Written by the record worker and read on the main thread after MSG_RECORD; null means the
	 * request threw.
	 */
	private RecordResponse recordResponse = null;
	/** The newest record shown, in seconds: the sync time of a monitor record request. */
	private int newestTime = 0;

	private void initViews() {
		findViewById(R.id.msg_back).setOnClickListener(this);
		ListView logList = (ListView) findViewById(R.id.lv_cloud);
		logAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		logList.setAdapter(logAdapter);

		// The monitor record is offered for the devices whose config has it.
		Device device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
		// The button stays hidden unless the device is known and its type's config enables
		// "is_monitor_record".
		if (device != null && CommonUtils.checkDeviceConfig(device.getDeviceType(), device, "is_monitor_record")) {
			View recordButton = findViewById(R.id.bt_record);
			recordButton.setVisibility(View.VISIBLE);
			recordButton.setOnClickListener(this);
		}
	}

	/**
	 * Each (re)load also marks the log as read: it zeroes this device's "new_communication"
	 * counter and drops its flag from MainMenusActivity.newCloudFlags.
	 */
	private void loadLog() {
		try {
			prefs.setUserInt("new_communication", deviceId + "", 0);
			// Boxing with Integer.valueOf makes this remove the value deviceId; on a List,
			// remove(int) would instead remove by position.
			MainMenusActivity.newCloudFlags.remove(Integer.valueOf(deviceId));

			List<Communication> log = DBHelper.getInstance(this).getDaoSession().getCommunicationDao().queryBuilder()
					.where(CommunicationDao.Properties.DeviceId.eq(deviceId))
					.orderDesc(CommunicationDao.Properties.Time).list();
			rows.clear();
			// The query sorts by Time descending, so element 0 is the newest; its milliseconds are
			// divided by 1000 to get seconds, e.g. 90500 becomes 90. An empty log gives 0.
			newestTime = log.isEmpty() ? 0 : (int) (log.get(0).getTime() / 1000);
			for (Communication c : log) {
				// A row with no message text shows its lon/lat instead; if both are missing, only
				// the time is shown.
				String text = StringUtils.isEmpty(c.getMsg()) ? c.getLonlat() : c.getMsg();
				rows.add(TimeUtil.formatDateTime(this, c.getTime(), "MM-dd HH:mm") + "\n" + (text == null ? "" : text));
			}
			logAdapter.notifyDataSetChanged();
			findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the communication log again, as sign-in does, when a new record is pushed.
	 */
	private void refreshLog() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The same "communications" fetch as at sign-in, made for the signed-in user;
					// the result replaces stored rows that have the same key.
					ActiveResponse response = RequestFactory.activate(ToroApplication.userContext.getSelf(), 0, 0, "communications", 0);
					if (response != null && response.isSuccess() && response.getResults() != null) {
						DBHelper.getInstance(CloudDataActivity.this).getDaoSession().getCommunicationDao()
								.insertOrReplaceInTx(new CommunicationHelper().toCommunication(response.getResults()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The list is reloaded even when the fetch fails; it then simply re-reads what
					// is already stored.
					messageHandler.sendEmptyMessage(MSG_REFRESHED);
				}
			}
		}.start();
	}

	private void requestRecord() {
		showProgress(getString(R.string.get_poi_together_mark_send));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// newestTime is read when the worker runs, i.e. the newest record shown at the
					// moment of the tap.
					recordResponse = RequestFactory.record(deviceId, newestTime);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(MSG_RECORD);
				}
			}
		}.start();
	}

	@Override
	protected boolean handleActionMessage(Message msg) {
		if (msg.what == MSG_RECORD) {
			// A null response means the request threw and shows code100; a success shows a
			// confirmation; anything else shows the server's error text.
			if (recordResponse == null)
				Toast.makeText(this, R.string.code100, Toast.LENGTH_SHORT).show();
			else if (recordResponse.isSuccess())
				Toast.makeText(this, R.string.sucess_and_wait, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, recordResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
		} else if (msg.what == MSG_REFRESHED) {
			loadLog();
		}
		// Every message is reported as handled, including ids other than these two.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only bt_record is handled here; every other click goes to BaseActivity.
		if (v.getId() == R.id.bt_record)
			requestRecord();
		else
			super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate sits inside the try, so any failure skips registering the receiver;
		// onDestroy then finds receiver null.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cloud_data);
			deviceId = getIntent().getIntExtra("id", 0);
			prefs = new AppPreferences(this);
			initViews();
			loadLog();

			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Broadcasts for other devices are ignored; a missing "fid" counts as 0.
					if (intent.getIntExtra("fid", 0) == deviceId)
						refreshLog();
				}
			};
			registerReceiver(receiver, new IntentFilter("action_refresh_cloud"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregister only what was registered, because unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
}
