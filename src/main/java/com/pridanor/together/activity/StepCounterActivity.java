/*
 * Shows one device's step count for today and a list of earlier counts by day. onCreate reads the
 * device id from the "userid" extra, shows a progress dialog and fetches the steps on a worker
 * thread. The worker posts its result, or null when the request threw, to the handler, which
 * dismisses the dialog and fills the views on the main thread. The adapter is bound to the days
 * list, so that list is cleared and refilled in place rather than replaced.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.StepBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.StepResponse;
import com.pridanor.together.commons.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's steps today and by day (getStep).
 */
public class StepCounterActivity extends BaseActivity {

	private int deviceId;
	private TextView todayText;
	private final List<String> days = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				StepResponse response = (StepResponse) msg.obj;
				if (response == null || !response.isSuccess()) {
					Toast.makeText(StepCounterActivity.this, response == null ? getString(R.string.refresh_failed)
							: response.getErrorMessage(StepCounterActivity.this), Toast.LENGTH_SHORT).show();
					return;
				}
				// The count is shown as today's only when the reply's time falls on the current
				// day; a reply stamped yesterday, for example, shows 0.
				todayText.setText(getString(R.string.step_today, TimeUtil.isToday(TimeUtil.toDayStart(response.getT())) ? response.getStep() : 0));
				days.clear();
				for (StepBean bean : response.getStepBeans()) {
					// Inserting at index 0 reverses the reply's order, so the last bean in the
					// reply ends up at the top of the list.
					days.add(0, bean.getYear_month_day_hour() + "   " + bean.getNumvalue());
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_step_counter);
			setTitleText(R.string.step_title);
			deviceId = getIntent().getIntExtra("userid", 0);
			todayText = (TextView) findViewById(R.id.step_today);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days);
			((ListView) findViewById(R.id.step_list)).setAdapter(adapter);
			findViewById(R.id.msg_back).setOnClickListener(this);
			showProgress(getString(R.string.loading_txt));
			new Thread() {
				public void run() {
					StepResponse response = null;
					try {
						response = RequestFactory.step(deviceId, null);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Sent in finally so the handler runs, and the dialog is dismissed, even
						// when the request throws.
						handler.sendMessage(handler.obtainMessage(1, response));
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
