/*
 * Lists one device's fences and lets the user add, edit, delete or switch each fence, and switch
 * the device's strange-area alarm. Each server request runs on its own thread, stores its response
 * in a field and posts a message code. handleActionMessage maps that code to an on... method on
 * the UI thread, which reads the stored response and updates fences, the adapter and toasts.
 * Before a request or child screen starts, the index or fence it concerns is saved in a field and
 * read back when the result arrives. Adding and editing happen in a separate activity started for
 * result, and onActivityResult merges the returned FenceBean into the list.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AchieveFenceResponse;
import com.pridanor.together.api.response.FenceDeleteResponse;
import com.pridanor.together.api.response.FenceOnOffResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.view.SlideButton;

import java.util.ArrayList;
import java.util.List;

public class FenceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Device device;

	/**
	 * Replaced wholesale in onFencesLoaded, so the adapter reads this field on every call rather
	 * than keeping its own reference.
	 */
	List<FenceBean> fences = new ArrayList<FenceBean>();

	private FenceAdapter adapter = null;

	private View addButton;

	private Button addRadiusButton = null;
	private ListView radiusList = null;

	private SlideButton strangeAreaSwitch = null;
	private AchieveFenceResponse achieveFenceResponse = null;
	private FenceOnOffResponse fenceOnOffResponse = null;
	private FenceDeleteResponse fenceDeleteResponse = null;
	private LocatorControlResponse locatorControlResponse = null;
	private AppPreferences config;
	private int deviceId = 0;

	private final int msgLoadFences = 1;
	private final int msgEmpty = 2;
	private final int msgFenceOnOff = 3;
	private final int msgFenceDelete = 4;
	private final int msgLocatorControl = 6;

	private ProgressDialog progressDialog = null;

	/**
	 * toggledIndex and toggledStatus are set when a checkbox changes and read in
	 * onFenceStatusUpdated once the server answers.
	 */
	private int toggledIndex = 0;
	private int toggledStatus = 0;
	/**
	 * Set by onItemClick and removed from fences in onActivityResult when an edited fence comes
	 * back.
	 */
	private FenceBean selectedFence = null;
	/**
	 * Saved when the user confirms a delete and used by onFenceDeleted to drop that row after
	 * success.
	 */
	private int deleteIndex = 0;

	/**
	 * Rows come straight from fences by position, so getCount and getView follow whatever list the
	 * field holds at the time.
	 */
	class FenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fences.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FenceBean item;
			View view = convertView;
			try {
				item = fences.get(position);
				// A fresh view is inflated for every row and convertView is not reused, so no
				// listener from an earlier row can be carried over.
				view = LayoutInflater.from(getBaseContext()).inflate(R.layout.radius_list_item, parent, false);

				CheckBox switchButton = (CheckBox) view.findViewById(R.id.switcher);
				TextView name = (TextView) view.findViewById(R.id.radius_name);
				// The checked state is set before the listener is attached, so showing a row never
				// fires a status request; only a user toggle does.
				if (item.getStatus() == 0) {
					switchButton.setChecked(false);
				} else {
					switchButton.setChecked(true);
				}
				// Toggling saves the row index and new status, then sends the request, while the
				// checkbox already shows the new state until the answer arrives.
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						toggledIndex = position;
						FenceBean selectedFence = fences.get(position);
						toggledStatus = (isChecked ? 1 : 0);
						setFenceStatus(selectedFence.getFenceId(), (isChecked ? 1 : 0));
					}
				});

				name.setText(item.getName());
				TextView description = (TextView) view.findViewById(R.id.radius_msg);
				description.setText(describeAlarm(item));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Must run after the adapter is created in onCreate, since it hands that adapter to the list.
	 */
	private void bindViews() {
		try {
			findViewById(R.id.ll_back).setOnClickListener(this);
			radiusList = (ListView) findViewById(R.id.radius_list);
			addButton = findViewById(R.id.addView);
			addButton.setOnClickListener(this);
			radiusList.setOnItemClickListener(this);
			radiusList.setOnItemLongClickListener(this);
			radiusList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-line summary of the fence's alarm from four comma-joined parts: direction,
	 * notice method, rate and limit.
	 */
	public String describeAlarm(FenceBean fence) {
		String result = null;
		AlarmBean alarm = fence.getAlarm();
		String inOrOut = "";
		String how = "";
		String rate;
		String limit;
		// Only alarm type 1 counts as entering; every other value uses the leave text.
		if (alarm.getAlarmType() == 1) {
			inOrOut = getString(R.string.fence_into_tip);
		} else {
			inOrOut = getString(R.string.fence_leave_tip);
		}
		try {
			// Call wins over email and email over SMS; if all three are null or empty, the method
			// part stays empty and the result has two commas in a row.
			if (alarm.getByCall() != null && !alarm.getByCall().equals("")) {
				how = getString(R.string.fence_rec_phone);
			} else if (alarm.getByEmail() != null && !alarm.getByEmail().equals("")) {
				how = getString(R.string.fence_rec_email);
			} else if (alarm.getBySms() != null && !alarm.getBySms().equals("")) {
				how = getString(R.string.fence_rec_sms);
			}
			int rateInt = alarm.getRate();
			// Rates below 60 keep their value with date_min; otherwise integer division drops the
			// remainder, so 90 becomes 1 with date_hour and 150 becomes 2.
			if (rateInt < 60) {
				rate = rateInt + getString(R.string.date_min);
			} else {
				rateInt = rateInt / 60;
				rate = rateInt + getString(R.string.date_hour);
			}
			limit = alarm.getLimit() + getString(R.string.fence_rec_count);
			// An exception thrown anywhere in the try leaves result null, which then becomes the
			// row's description.
			result = inOrOut + "," + how + "," + rate + "," + limit;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs on a long press; the OK label sits on the negative button and Cancel on the positive
	 * one, and only OK starts the delete.
	 */
	private void confirmDelete(final int position) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(FenceListActivity.this);
			builder.setMessage(R.string.fence_delete_fence);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.info_delete_member_tip_msg);
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteIndex = position;
					FenceBean selectedFence = fences.get(position);
					deleteFence(selectedFence.getFenceId());
				}
			});
			builder.setPositiveButton(R.string.button_cancel, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fence ID goes to the server together with deviceId; the row to drop is taken from
	 * deleteIndex later, not from this ID.
	 */
	private void deleteFence(final String fenceId) {
		try {
			showProgress(getString(R.string.dialog_delete_request));
			new Thread() {
				public void run() {
					super.run();
					try {
						fenceDeleteResponse = RequestFactory.fenceDelete(ToroApplication.userContext.getSelf(), deviceId, fenceId);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block dismisses the dialog and posts msgFenceDelete even
						// when the request throws, so onFenceDeleted always runs after the
						// attempt.
						progressDialog.dismiss();
						messageHandler.sendEmptyMessage(msgFenceDelete);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the new on/off status for one fence, where 1 means on and 0 means off, as set by the
	 * row checkbox.
	 */
	private void setFenceStatus(final String fenceId, final int status) {
		try {
			showProgress(getString(R.string.dialog_delete_request));
			new Thread() {
				public void run() {
					super.run();
					try {
						// Clearing the field first means a failed request shows up as null in
						// onFenceStatusUpdated, which then shows refresh_failed.
						fenceOnOffResponse = null;
						fenceOnOffResponse = RequestFactory.fenceOnOff(ToroApplication.userContext.getSelf(), deviceId, fenceId, status);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						progressDialog.dismiss();
						messageHandler.sendEmptyMessage(msgFenceOnOff);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the strange-area status, 1 for on and 0 for off, for the whole device through the
	 * locator control request.
	 */
	private void setStrangeArea(final int status) {
		try {
			showProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					super.run();
					try {
						locatorControlResponse = RequestFactory.locatorControl(ToroApplication.userContext.getSelf(), device, 6, status, null);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						progressDialog.dismiss();
						messageHandler.sendEmptyMessage(msgLocatorControl);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigns progressDialog, the field that onFencesLoaded later dismisses.
	 */
	private void showWaitingDialog() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.add_member_waiting));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every code leads to one handler, and unmatched codes are ignored; the method returns true in
	 * every case, including when a handler throws.
	 */
	@Override
	protected boolean handleActionMessage(Message msg) {
		try {
			switch (msg.what) {
				case msgLoadFences:
					onFencesLoaded();
					break;
				case msgEmpty:
					onEmptyMessage();
					break;
				case msgLocatorControl:
					onStrangeAreaToggled();
					break;
				case msgFenceOnOff:
					onFenceStatusUpdated();
					break;
				case msgFenceDelete:
					onFenceDeleted();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Unlike the other requests, the worker does not dismiss the dialog; onFencesLoaded does that
	 * on the UI thread.
	 */
	private void loadFences() {
		try {
			showWaitingDialog();
			new Thread() {
				public void run() {
					super.run();
					try {
						achieveFenceResponse = RequestFactory.achieveFence(ToroApplication.userContext.getSelf(), device.getDeviceId(), -1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						messageHandler.sendEmptyMessage(msgLoadFences);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request and result codes are not checked: any returned intent with extras is merged, and
	 * type 0 marks a new fence while any other value marks an edit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				int type = bundle.getInt("type");
				FenceBean newFence = (FenceBean) bundle.get("item");
				if (type == 0) {
					fences.add(newFence);
					if (fences.size() > 0) {
						radiusList.setVisibility(View.VISIBLE);
					}
				} else {
					// An edited fence is removed and the returned one is appended, so after an
					// edit that fence moves to the end of the list.
					fences.remove(selectedFence);
					fences.add(newFence);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On failure or a null response the old list and views stay as they were; the list is only
	 * ever made visible here, never hidden.
	 */
	private void onFencesLoaded() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (achieveFenceResponse != null) {
				if (achieveFenceResponse.isSuccess()) {
					// The adapter reads fences on each call, so swapping the reference followed by
					// notifyDataSetChanged is enough to show the new rows.
					fences = achieveFenceResponse.getFences();
					if (fences != null && fences.size() > 0) {
						radiusList.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onEmptyMessage() {

	}

	/**
	 * On success only the model is updated, because the checkbox already shows the new state; on
	 * failure the rebuild resets the checkbox from the stored status.
	 */
	private void onFenceStatusUpdated() {
		try {
			if (fenceOnOffResponse != null && fenceOnOffResponse.isSuccess()) {
				FenceBean selectedFence = fences.get(toggledIndex);
				selectedFence.setStatus(toggledStatus);
			} else {
				// Rebuilding the rows inflates new views with the old status set before their
				// listeners, so this reset does not send another request.
				adapter.notifyDataSetChanged();
			}
			if (fenceOnOffResponse != null) {
				Toast.makeText(getBaseContext(), fenceOnOffResponse.getMessage(getBaseContext()), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list is hidden again once the last fence is gone; the toast shows the server message on
	 * success and on failure.
	 */
	private void onFenceDeleted() {
		try {
			if (fenceDeleteResponse != null && fenceDeleteResponse.isSuccess()) {
				fences.remove(deleteIndex);
				adapter.notifyDataSetChanged();
				if (fences.size() == 0) {
					radiusList.setVisibility(View.GONE);
				}
			}
			Toast.makeText(getBaseContext(), fenceDeleteResponse.getMessage(getBaseContext()), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both add controls share one path; the back control just finishes the activity.
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.ll_back:
					finish();
					break;
				case R.id.addView:
				case R.id.addRadius:
					// At most three fences can exist; a fourth add shows the limit message instead
					// of opening the editor.
					if (fences.size() < 3) {
						Intent intent = null;
						if (config.isInternational("map")) {
							intent = new Intent(FenceListActivity.this, GoogleFenceAddActivity.class);
						} else {
							intent = new Intent(FenceListActivity.this, FenceAddActivity.class);
						}
						intent.putExtra("deviceId", deviceId);
						intent.putExtra("type", 0);
						// With fences A and B the loop builds "A,B," and the trailing comma is cut
						// to give "A,B"; with no fences an empty string is sent.
						if (fences.size() == 0) {
							intent.putExtra("nameList", "");
						} else {
							StringBuffer sb = new StringBuffer();
							for (FenceBean fence : fences) {
								sb.append(fence.getName()).append(",");
							}
							intent.putExtra("nameList", sb.substring(0, sb.length() - 1));
						}

						startActivityForResult(intent, 1000);
					} else {
						Toast.makeText(FenceListActivity.this, R.string.fence_limit_fence_msg, Toast.LENGTH_LONG).show();
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null response does nothing; a failed one only shows refresh_failed and leaves the switch
	 * as onSwitch left it.
	 */
	private void onStrangeAreaToggled() {
		try {
			if (locatorControlResponse != null) {
				if (locatorControlResponse.isSuccess()) {
					Toast.makeText(FenceListActivity.this, locatorControlResponse.getMessage(this), Toast.LENGTH_SHORT).show();
					// onSwitch reverted the switch, so its current state is the opposite of the
					// request: a switch showing on stores 0, one showing off stores 1, and the
					// switch is then flipped to match.
					device.setIsStrangeAreaOn(strangeAreaSwitch.isSwitchOn() ? 0 : 1);
					strangeAreaSwitch.setChecked(!strangeAreaSwitch.isSwitchOn());
				} else {
					Toast.makeText(FenceListActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters: the adapter exists before bindViews, and the device is looked up before
	 * the switch reads its strange-area flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.radius_list_activity);
			config = new AppPreferences(this);
			adapter = new FenceAdapter();
			addRadiusButton = (Button) findViewById(R.id.addRadius);
			addRadiusButton.setOnClickListener(this);
			// The caller must pass deviceId in the extras; without extras this line throws and the
			// rest of setup is skipped.
			deviceId = getIntent().getExtras().getInt("deviceId");
			device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
			bindViews();
			strangeAreaSwitch = (SlideButton) findViewById(R.id.strange_area_switch);
			// The switch state is set before the listener is attached, so showing the stored value
			// sends no request.
			strangeAreaSwitch.setChecked(device.getIsStrangeAreaOn() == 1);
			strangeAreaSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean isOn) {
					// onStrangeAreaToggled turns the switch once the server has agreed.
					strangeAreaSwitch.setChecked(!isOn);
					setStrangeArea(isOn ? 1 : 0);
				}
			});
			loadFences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the editor for the tapped fence with type 1, passing all its stored values so the form
	 * can be prefilled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			selectedFence = fences.get(position);
			AlarmBean alarm = selectedFence.getAlarm();
			CircleBean circle = selectedFence.getCircle();
			Intent intent = null;
			if (config.isInternational("map")) {
				intent = new Intent(FenceListActivity.this, GoogleFenceAddActivity.class);
			} else {
				intent = new Intent(FenceListActivity.this, FenceAddActivity.class);
			}
			intent.putExtra("deviceId", deviceId);
			// The method index is 2 for call, 1 for email and 0 for SMS or when none is set; rate
			// and limit are passed unchanged under the Index keys.
			int rec_typeIndex = 0;
			int rec_SpaceIndex = 0;
			int rec_MaxIndex = 0;
			if (alarm.getByCall() != null && !alarm.getByCall().equals("")) {
				rec_typeIndex = 2;
			} else if (alarm.getByEmail() != null && !alarm.getByEmail().equals("")) {
				rec_typeIndex = 1;
			} else if (alarm.getBySms() != null && !alarm.getBySms().equals("")) {
				rec_typeIndex = 0;
			}
			rec_SpaceIndex = alarm.getRate();
			rec_MaxIndex = alarm.getLimit();
			intent.putExtra("type", 1);
			intent.putExtra("rec_typeIndex", rec_typeIndex);
			intent.putExtra("rec_SpaceIndex", rec_SpaceIndex);
			intent.putExtra("rec_MaxIndex", rec_MaxIndex);
			intent.putExtra("name", selectedFence.getName());
			intent.putExtra("fenceId", selectedFence.getFenceId());
			intent.putExtra("alarmType", alarm.getAlarmType());
			intent.putExtra("lat", circle.getLat());
			intent.putExtra("lng", circle.getLon());
			intent.putExtra("radius", circle.getRadius());
			intent.putExtra("by_sms", alarm.getBySms());
			intent.putExtra("by_email", alarm.getByEmail());
			intent.putExtra("by_call", alarm.getByCall());
			StringBuffer sb = new StringBuffer();
			for (FenceBean fence : fences) {
				sb.append(fence.getName()).append(",");
			}
			// Every name is sent, the edited fence's included, trimmed of its trailing comma as in
			// onClick; the list cannot be empty here because a row was tapped.
			intent.putExtra("nameList", sb.substring(0, sb.length() - 1));
			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning true consumes the long press, so it does not also count as a tap that would open
	 * the editor.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		confirmDelete(position);
		return true;
	}

	/**
	 * Replaces the progressDialog field, which the request threads dismiss in their finally
	 * blocks, so it must be called before the thread starts.
	 */
	protected void showProgress(String message) {
		try {
			progressDialog = new ProgressDialog(FenceListActivity.this);
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
