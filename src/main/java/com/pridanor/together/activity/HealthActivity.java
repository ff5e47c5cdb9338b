/*
 * Shows a device's heart rate. onCreate wires the views and calls load, which fetches the current
 * value, the history and the automatic-measurement setting on a worker thread and posts all three
 * to handler as message 1. The test button and the auto checkbox each start their own request and
 * report back as messages 2 and 3. Every message first dismisses progressDialog, and check turns a
 * null or failed response into a toast. history backs adapter, so it is refilled on the UI thread
 * and then followed by notifyDataSetChanged.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.HealthMgrResponse;
import com.pridanor.together.api.response.HealthTestResponse;
import com.pridanor.together.commons.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's heart rate: the latest value (getHr), its history (hrs), a measurement on demand
 * (detectionHr) and the automatic-measurement setting (hrMgr). Values are the "hr" and "t" keys.
 */
public class HealthActivity extends BaseActivity {

	private int deviceId;
	private TextView nowText;
	private CheckBox autoBox;
	/**
	 * Backing list of adapter; it is changed only inside handler, on the UI thread, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private final List<String> history = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	/**
	 * what 1: obj = {HealthResponse, HealthHisResponse, HealthMgrResponse}; what 2: measurement
	 * result; what 3: setting saved. Any of them may be null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.what == 1) {
					TogetherResponse[] responses = (TogetherResponse[]) msg.obj;
					// The current value gates the rest: if it is null or failed, the history and
					// the setting are not shown even when they succeeded.
					if (!check(responses[0])) {
						return;
					}
					Map<String, Object> now = responses[0].getData();
					// A missing "hr" shows "--"; a present but non-numeric value shows 0, because
					// number maps it to 0.
					nowText.setText(getString(R.string.health_now, now.get("hr") == null ? "--" : number(now.get("hr")) + ""));
					if (responses[1] != null && responses[1].isSuccess() && responses[1].getData().get("data") instanceof List) {
						history.clear();
						for (Object o : (List<?>) responses[1].getData().get("data")) {
							Map<?, ?> m = (Map<?, ?>) o;
							// add(0, ...) reverses the server order, so for "data" [a, b, c] the
							// list shows c, b, a. A missing "t" or "hr" becomes 0.
							history.add(0, TimeUtil.formatWithPattern("yyyy-MM-dd HH:mm", number(m.get("t"))) + "   " + number(m.get("hr")));
						}
						adapter.notifyDataSetChanged();
					}
					if (responses[2] != null && responses[2].isSuccess()) {
						// Checked only when "onoff" is the number 1; a missing or non-numeric
						// value reads as 0 and unchecks the box.
						autoBox.setChecked(number(responses[2].getData().get("onoff")) == 1);
					}
				} else if (msg.what == 2) {
					if (check((TogetherResponse) msg.obj)) {
						Toast.makeText(HealthActivity.this, R.string.health_test_sent, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 3) {
					if (check((TogetherResponse) msg.obj)) {
						Toast.makeText(HealthActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
					} else {
						// The click has already toggled the box before the request, so a failed
						// save flips it back to its state before the click.
						autoBox.setChecked(!autoBox.isChecked());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true only for a non-null successful response; otherwise it toasts refresh_failed for
	 * null, or the response's own error message.
	 */
	private boolean check(TogetherResponse response) {
		if (response != null && response.isSuccess()) {
			return true;
		}
		Toast.makeText(this, response == null ? getString(R.string.refresh_failed) : response.getErrorMessage(this),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Any Number as a long; null, strings and everything else give 0.
	 */
	private static long number(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	private void load() {
		showProgress(getString(R.string.loading_txt));
		new Thread() {
			public void run() {
				// A slot stays null when its request throws, and later requests are skipped.
				// finally still posts message 1, so the dialog is dismissed and handler tests each
				// slot.
				TogetherResponse[] responses = new TogetherResponse[3];
				try {
					responses[0] = RequestFactory.health(deviceId);
					responses[1] = RequestFactory.healthHistory(deviceId, null);
					responses[2] = RequestFactory.healthMgr(deviceId, null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(handler.obtainMessage(1, responses));
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.hr_test:
			showProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					HealthTestResponse response = null;
					try {
						response = RequestFactory.healthTest(deviceId);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendMessage(handler.obtainMessage(2, response));
					}
				}
			}.start();
			break;
		case R.id.hr_auto:
			// Built from the box state after the click toggled it: checked sends {"onoff":1},
			// unchecked {"onoff":0}.
			final String content = "{\"onoff\":" + (autoBox.isChecked() ? 1 : 0) + "}";
			showProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					HealthMgrResponse response = null;
					try {
						response = RequestFactory.healthMgr(deviceId, content);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendMessage(handler.obtainMessage(3, response));
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_health);
			setTitleText(R.string.health_title);
			// The device id comes from the "userid" extra, 0 when absent.
			deviceId = getIntent().getIntExtra("userid", 0);
			nowText = (TextView) findViewById(R.id.hr_now);
			autoBox = (CheckBox) findViewById(R.id.hr_auto);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history);
			((ListView) findViewById(R.id.hr_history)).setAdapter(adapter);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.hr_test).setOnClickListener(this);
			// A click listener, not a checked-change listener, so handler's setChecked calls do
			// not send a new request.
			autoBox.setOnClickListener(this);
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
