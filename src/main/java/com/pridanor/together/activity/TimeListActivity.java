/*
 * Edits a device's do-not-disturb settings: it loads them, lets the user change them locally, and
 * sends them back in one update. ranges holds each period as an eight-digit string, and labels
 * holds the "HH:MM - HH:MM" text derived from it for the adapter. The list view's per-position
 * check states hold each period's switch, so every change to ranges must be followed by showRanges
 * and by restoring those check states. request runs a query when given null and an update
 * otherwise, and its reply reaches the handler as what 1 or 2. A successful update closes the
 * activity.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Dnd;
import com.pridanor.together.api.model.TimeRange;
import com.pridanor.together.api.request.DndApi;
import com.pridanor.together.api.response.DndTimeResponse;
import com.pridanor.together.application.ToroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's do-not-disturb periods: the switch, the "HHMMHHMM" periods each with its own switch
 * (the row's check mark), add one with two time pickers, delete one with a long press, then save.
 */
public class TimeListActivity extends BaseActivity {

	private Device device;
	private CheckBox statusBox;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private final List<String> ranges = new ArrayList<String>();
	private final List<String> labels = new ArrayList<String>();
	/**
	 * Kept from the query and sent back unchanged by save; it stays null until a query succeeds.
	 */
	private Integer schedule;

	/**
	 * what 1: query result; what 2: update result. obj is the response or null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				DndTimeResponse response = (DndTimeResponse) msg.obj;
				if (response == null || !response.isSuccess()) {
					Toast.makeText(TimeListActivity.this, response == null ? getString(R.string.refresh_failed)
							: response.getErrorMessage(TimeListActivity.this), Toast.LENGTH_SHORT).show();
					return;
				}
				// A successful update ends the screen; the steps after this apply only to a query
				// reply.
				if (msg.what == 2) {
					Toast.makeText(TimeListActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// The switch is on only when status is exactly 1; null counts as off.
				statusBox.setChecked(response.getStatus() != null && response.getStatus() == 1);
				schedule = response.getSchedule();
				ranges.clear();
				List<TimeRange> list = TimeRange.parseRanges(response.getRanges(), response.getRangesSwitch());
				for (TimeRange range : list) {
					ranges.add(range.getStart() + range.getEnd());
				}
				// showRanges must run first so the adapter has a row for each position being
				// checked.
				showRanges();
				for (int i = 0; i < list.size(); i++) {
					listView.setItemChecked(i, list.get(i).isOn());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showRanges() {
		labels.clear();
		for (String r : ranges) {
			// Each range must be at least eight characters long; "08001230", for example, becomes
			// "08:00 - 12:30".
			labels.add(r.substring(0, 2) + ":" + r.substring(2, 4) + " - " + r.substring(4, 6) + ":" + r.substring(6, 8));
		}
		adapter.notifyDataSetChanged();
	}

	private void request(final Dnd dnd) {
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				DndTimeResponse response = null;
				try {
					if (dnd == null) {
						response = DndApi.queryDndTime(ToroApplication.userContext.getSelf(), device);
					} else {
						response = DndApi.updateDnd(ToroApplication.userContext.getSelf(), device, dnd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The same null test that chose the call picks what 1 for a query or 2 for an
					// update; response stays null if the call threw.
					handler.sendMessage(handler.obtainMessage(dnd == null ? 1 : 2, response));
				}
			}
		}.start();
	}

	private void save() {
		StringBuilder text = new StringBuilder();
		StringBuilder switches = new StringBuilder();
		// Ranges are joined by commas, and switches get one character per range with no separator.
		// Two ranges with only the first checked give "08001230,13001400" and "10".
		for (int i = 0; i < ranges.size(); i++) {
			if (i > 0) {
				text.append(",");
			}
			text.append(ranges.get(i));
			switches.append(listView.isItemChecked(i) ? "1" : "0");
		}
		Dnd dnd = new Dnd();
		dnd.setStatus(statusBox.isChecked() ? 1 : 0);
		dnd.setSchedule(schedule);
		dnd.setRanges(text.toString());
		dnd.setRangesSwitch(switches.toString());
		request(dnd);
	}

	private void addRange() {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, final int startHour, final int startMinute) {
				new TimePickerDialog(TimeListActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int endHour, int endMinute) {
						// Times are compared in minutes since midnight, so an end equal to or
						// before the start is rejected; 08:30 to 08:30 gives 510 and 510 and is
						// refused. A period therefore cannot cross midnight here.
						if (endHour * 60 + endMinute <= startHour * 60 + startMinute) {
							Toast.makeText(TimeListActivity.this, R.string.time_check, Toast.LENGTH_SHORT).show();
							return;
						}
						// Locale.US keeps the digits ASCII so the substring offsets in showRanges
						// hold. The new period is appended and switched on.
						ranges.add(String.format(Locale.US, "%02d%02d%02d%02d", startHour, startMinute, endHour, endMinute));
						showRanges();
						listView.setItemChecked(ranges.size() - 1, true);
					}
				}, startHour, startMinute, true).show();
			}
		}, 0, 0, true).show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.time_add:
			addRange();
			break;
		case R.id.time_save:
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
			setContentView(R.layout.activity_time_list);
			setTitleText(R.string.profilemode_dnd);
			device = ToroApplication.userContext.getDeviceOrSelf(getIntent().getIntExtra("userid", 0));
			statusBox = (CheckBox) findViewById(R.id.dnd_status);
			listView = (ListView) findViewById(R.id.time_list);
			// Multiple choice mode makes each row's check mark the period's switch, which save
			// reads back by position.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(TimeListActivity.this).setMessage(R.string.dnd_delete_tip)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Check states are stored by position and do not move when an
									// item is removed, so they are copied first and then
									// reapplied, shifted down past the deleted row. States on,
									// off, on with position 0 deleted become off, on.
									boolean[] on = new boolean[ranges.size()];
									for (int i = 0; i < on.length; i++) {
										on[i] = listView.isItemChecked(i);
									}
									ranges.remove(position);
									showRanges();
									for (int i = 0, j = 0; i < on.length; i++) {
										if (i != position) {
											listView.setItemChecked(j++, on[i]);
										}
									}
								}
							}).setNegativeButton(R.string.button_cancel, null).show();
					// Returning true consumes the long press.
					return true;
				}
			});
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.time_add).setOnClickListener(this);
			findViewById(R.id.time_save).setOnClickListener(this);
			// The initial query runs last, after the views it fills exist.
			request(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
