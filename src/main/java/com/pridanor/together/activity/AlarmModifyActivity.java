/*
 * Edits a single alarm held in the static editingAlarm, which the caller fills before starting
 * this screen and TimesLabelAty changes while it is open. onCreate loads the alarm's ranges into a
 * 24-hour TimePicker and its status into a checkbox. save packs them back, serialises the whole
 * alarm with Gson and sends it from a worker thread through RequestFactory.alarmMode, with the
 * device id and type from the intent. The handler reports the outcome and closes the screen only
 * on success.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pridanor.together.api.model.AlarmItem;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AlarmModeResponse;

import java.util.Locale;

/**
 * Edits one alarm clock (editingAlarm): its time, its label (TimesLabelAty type 1) and its switch, and
 * saves it through alarmMode.
 */
public class AlarmModifyActivity extends BaseActivity {

	/**
	 * The alarm being edited; set by AlarmclockActivity, labelled by TimesLabelAty.
	 */
	public static AlarmItem editingAlarm;

	/**
	 * Read from the "userid" extra (default 0) and passed unchanged to alarmMode, as is type
	 * (default 1).
	 */
	private int deviceId;
	private int type;
	private TimePicker timePicker;
	private CheckBox statusBox;

	/**
	 * Runs on the main thread. A null response means the request threw and gets the generic
	 * refresh_failed text; an unsuccessful one shows the server's message. In both cases the
	 * screen stays open so the user can save again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AlarmModeResponse response = (AlarmModeResponse) msg.obj;
				if (response != null && response.isSuccess()) {
					Toast.makeText(AlarmModifyActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(AlarmModifyActivity.this, response == null ? getString(R.string.refresh_failed)
							: response.getErrorMessage(AlarmModifyActivity.this), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void save() {
		// Locale.US keeps the digits ASCII. For 7:05 this gives "0705", so ranges becomes
		// "07050705", with the same time used as both start and end.
		String time = String.format(Locale.US, "%02d%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		editingAlarm.setRanges(time + time);
		editingAlarm.setStatus(statusBox.isChecked() ? 1 : 0);
		// The JSON is built on the main thread before the worker starts, so the request carries
		// the values as they were at the moment of the tap.
		final String json = new Gson().toJson(editingAlarm);
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				AlarmModeResponse response = null;
				try {
					response = RequestFactory.alarmMode(deviceId, type, json);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posting from finally means the progress dialog is dismissed even when
					// alarmMode throws; the handler then sees a null response.
					handler.sendMessage(handler.obtainMessage(1, response));
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.alarm_label:
			startActivity(new Intent(this, TimesLabelAty.class).putExtra("type", 1));
			break;
		case R.id.alarm_save:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_alarm_modify);
			setTitleText(R.string.alarm_title);
			deviceId = getIntent().getIntExtra("userid", 0);
			type = getIntent().getIntExtra("type", 1);
			// When started without a prepared alarm, a blank AlarmItem is edited instead.
			if (editingAlarm == null) {
				editingAlarm = new AlarmItem();
			}
			// parseRanges runs before getRanges is read. Everything below needs ranges to hold at
			// least four digits; a shorter or non-numeric value throws, which skips the picker
			// setup and leaves the buttons without listeners.
			editingAlarm.parseRanges();
			if (editingAlarm.getLabel() == null) {
				editingAlarm.setLabel(getString(R.string.getup));
			}
			String ranges = editingAlarm.getRanges();
			timePicker = (TimePicker) findViewById(R.id.alarm_time);
			timePicker.setIs24HourView(true);
			// The first two characters give the hour and the next two the minute: "07050705" gives
			// 7 and 5.
			timePicker.setCurrentHour(Integer.parseInt(ranges.substring(0, 2)));
			timePicker.setCurrentMinute(Integer.parseInt(ranges.substring(2, 4)));
			statusBox = (CheckBox) findViewById(R.id.alarm_status);
			// Only a status of exactly 1 shows as on; any other value shows as off, and save
			// writes back 0 or 1.
			statusBox.setChecked(editingAlarm.getStatus() == 1);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.alarm_label).setOnClickListener(this);
			findViewById(R.id.alarm_save).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TimesLabelAty writes the label straight into editingAlarm
		((TextView) findViewById(R.id.alarm_label)).setText(editingAlarm.getLabel());
	}
}
