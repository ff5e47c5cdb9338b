/*
 * Lists one device's alarms and reloads them on every resume, so edits saved in
 * AlarmModifyActivity appear when the user returns. A worker thread calls RequestFactory.alarms
 * and posts the response to the handler. The handler rebuilds the alarms and labels lists together
 * and then ticks the rows whose status is 1. A row tap or "add" hands an AlarmItem to
 * AlarmModifyActivity through its static editingAlarm field.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pridanor.together.api.model.AlarmItem;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AlarmsResponse;
import com.pridanor.together.application.ToroApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's alarm clocks (alarms). A tap edits one in AlarmModifyActivity; "add" starts a new one.
 */
public class AlarmclockActivity extends BaseActivity {

	private Device device;
	private int type;
	private ListView listView;
	/**
	 * alarms and labels stay index-aligned: list position i shows labels[i] and opens alarms[i].
	 * The handler is the only place that fills them, and it always clears and refills both
	 * together.
	 */
	private final List<AlarmItem> alarms = new ArrayList<AlarmItem>();
	private final List<String> labels = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AlarmsResponse response = (AlarmsResponse) msg.obj;
				// On failure the previously shown rows are left as they were.
				if (response == null || !response.isSuccess()) {
					Toast.makeText(AlarmclockActivity.this, response == null ? getString(R.string.refresh_failed)
							: response.getErrorMessage(AlarmclockActivity.this), Toast.LENGTH_SHORT).show();
					return;
				}
				alarms.clear();
				labels.clear();
				if (response.getAlarms() != null) {
					alarms.addAll(response.getAlarms());
				}
				for (AlarmItem item : alarms) {
					// ranges starts with HHMM, so "0705..." with label "Wake" shows as "07:05
					// Wake", and a null label shows the time alone. If ranges is shorter than four
					// characters it throws, and the catch abandons the rest of the refresh.
					String r = item.getRanges();
					labels.add(r.substring(0, 2) + ":" + r.substring(2, 4) + "  "
							+ (item.getLabel() == null ? "" : item.getLabel()));
				}
				// The adapter is notified before the check states are set, so the list already has
				// a row for each position being ticked.
				adapter.notifyDataSetChanged();
				for (int i = 0; i < alarms.size(); i++) {
					// Ticks come only from status. In multiple-choice mode a tap toggles the tick
					// on screen, but onItemClick just opens the editor, so the tick by itself
					// saves nothing.
					listView.setItemChecked(i, alarms.get(i).getStatus() == 1);
				}
				findViewById(R.id.alarm_empty).setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void loadAlarms() {
		showProgress(getString(R.string.loading_txt));
		new Thread() {
			public void run() {
				AlarmsResponse response = null;
				try {
					// Alarms are asked for on behalf of the signed-in user (getSelf) for this
					// device's id.
					response = RequestFactory.alarms(ToroApplication.userContext.getSelf(), device.getDeviceId(), null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the progress dialog is dismissed even if the request
					// throws.
					handler.sendMessage(handler.obtainMessage(1, response));
				}
			}
		}.start();
	}

	/**
	 * The item itself is handed over rather than a copy, so edits change this object; the reload
	 * in onResume replaces the list afterwards anyway.
	 */
	private void edit(AlarmItem item) {
		AlarmModifyActivity.editingAlarm = item;
		Intent intent = new Intent(this, AlarmModifyActivity.class);
		intent.putExtra("userid", device.getDeviceId());
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.alarm_add) {
			// A new AlarmItem; AlarmModifyActivity gives it the default label and parses its
			// ranges before showing it.
			edit(new AlarmItem());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_alarmclock);
			setTitleText(R.string.alarm_title);
			// The device comes from the "userid" extra (default 0) and can be null; onResume
			// checks for that before loading.
			device = ToroApplication.userContext.getDeviceOrSelf(getIntent().getIntExtra("userid", 0));
			type = getIntent().getIntExtra("type", 1);
			listView = (ListView) findViewById(R.id.alarm_list);
			// Multiple choice lets each row carry its own tick, showing its alarm's on/off status.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					edit(alarms.get(position));
				}
			});
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.alarm_add).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no device, which also happens when onCreate threw before this field was set,
		// nothing is requested.
		if (device != null) {
			loadAlarms();
		}
	}
}
