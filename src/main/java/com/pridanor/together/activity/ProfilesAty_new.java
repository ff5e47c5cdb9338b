/*
 * Shows and edits the profile mode of the device picked by the "fid" extra. On each resume it
 * first draws the profile response cached in the device buffer, then fetches a fresh one on a
 * worker thread, and profileHandler caches and applies it. Mode 6 fills the static schoolTimes
 * list and the home info, and mode 5 fills customTimes; both lists share one ScheduleAdapter that
 * picks its data by currentMode. The alert and trace switches post a mode request through
 * commitMode, and modeHandler either records the confirmed value in the cached response or turns
 * the switch back.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 情景模式
 */
public class ProfilesAty_new extends BaseActivity implements AdapterView.OnItemClickListener {
	private LinearLayout schoolModeLayout, customModeLayout;
	/**
	 * Mode from the last applied response: 5 selects the custom view, 6 the school view, and other
	 * values show only a tip. It is also sent with every commitMode request. Being static, it
	 * outlives this activity instance.
	 */
	public static int currentMode;
	public static String tempText = "";
	/**
	 * Static school periods that applyProfileResponse rebuilds; the add button stops at 2 entries.
	 */
	public static List<ProfileBean> schoolTimes = new ArrayList<ProfileBean>();
	/**
	 * Static custom periods that applyProfileResponse rebuilds; the add button stops at 8 entries.
	 */
	public static List<ProfileBean> customTimes = new ArrayList<ProfileBean>();

	private ListView customTimesList, schoolTimesList;
	private TextView currentProfileView, modeTipsView, schoolTipsView;
	private ImageView overlayView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public Device device;
	/**
	 * Written by the commitMode worker thread and read by modeHandler once the thread's message
	 * arrives.
	 */
	private ProfileModeResponse modeResponse;
	private ProfileResponse profileResponse;
	private SlideButton protectModeSwitch, traceSwitch;
	/**
	 * Set as soon as a switch moves; modeHandler flips it back if the request fails.
	 */
	private boolean alertEnabled = true;
	private boolean traceEnabled = true;
	/**
	 * Each showRequestProgress call replaces this reference, so the handlers dismiss only the most
	 * recent dialog.
	 */
	private ProgressDialog requestDialog = null;
	/**
	 * One adapter is shared by both lists, and currentMode decides which list's data it serves.
	 */
	private ScheduleAdapter listAdapter = null;

	/**
	 * Parses an "HH:mm" time, then subtracts (type 0) or adds (any other type) the given minutes
	 * and returns "H:M" with no zero padding. For example, "08:40" minus 30 gives "8:10", and
	 * "00:10" minus 30 gives "23:40" because only hours and minutes are read. If parsing fails,
	 * newDate keeps the current time, and that is returned.
	 */
	private String shiftTime(String date, String minute, int type) {
		Date newDate = new Date();
		SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm");
		try {
			if (type == 0) {
				newDate.setTime(simpleDate.parse(date).getTime() - Integer.parseInt(minute) * 60 * 1000);
			} else {
				newDate.setTime(simpleDate.parse(date).getTime() + Integer.parseInt(minute) * 60 * 1000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate.getHours() + ":" + newDate.getMinutes();
	}

	/**
	 * Looks up the views of profiles_new, so it must run after setContentView. A failure is only
	 * printed, and later code then meets null views inside its own try blocks.
	 */
	private void bindViews() {
		try {
			modeTipsView = (TextView) findViewById(R.id.tv_Mode_tips);
			schoolTipsView = (TextView) findViewById(R.id.tv_School_tips);
			currentProfileView = (TextView) findViewById(R.id.tv_currentProfile);

			customModeLayout = (LinearLayout) findViewById(R.id.custom_mode_layout);
			customTimesList = (ListView) findViewById(R.id.lv_custom_times_listView);
			schoolModeLayout = (LinearLayout) findViewById(R.id.school_mode_layout);
			schoolTimesList = (ListView) findViewById(R.id.lv_school_times_listView);
			protectModeSwitch = (SlideButton) findViewById(R.id.protect_mode_notify);
			traceSwitch = (SlideButton) findViewById(R.id.sb_tarce);
			overlayView = (ImageView) findViewById(R.id.iv_tran);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current mode and trace flag to the server off the UI thread. Type 1 (alert switch)
	 * adds the JSON {"sign":"5","alert":"1" or "0"}, and any other type (trace switch) sends an
	 * empty string. The finally block always posts arg1 2 for alert or 1 for trace, so modeHandler
	 * dismisses the dialog and checks the result even when the request throws.
	 */
	private void commitMode(final int userDid, final int deviceId, final boolean switchOn, final int type) {
		showRequestProgress(getString(R.string.commit_msg));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Map<String, Object> alertParams = new HashMap<String, Object>();
					if (type == 1) {
						alertParams.put("sign", "5");
						alertParams.put("alert", switchOn ? "1" : "0");
					}
					// Cleared first so that a request that throws leaves null, which modeHandler
					// treats as a failure.
					modeResponse = null;
					if (type == 1) {
						modeResponse = RequestFactory.profileMode(userDid, deviceId, currentMode, new Gson().toJson(alertParams), traceEnabled ? 1 : 0);
					} else {
						modeResponse = RequestFactory.profileMode(userDid, deviceId, currentMode, "", traceEnabled ? 1 : 0);
					}
				} catch (Exception e) {
					LogUtil.logError("ProfilesAty_new window error", e.getMessage());
					e.printStackTrace();
				} finally {
					Message message = new Message();
					message.what = 0;
					if (type == 1) {
						message.arg1 = 2;
					} else {
						message.arg1 = 1;
					}
					modeHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Hides the custom layout, school layout and tip, then reveals only what currentMode calls
	 * for. The device argument is used only for the tip in other modes.
	 */
	private void refreshModeView(Device device) {
		try {
			listAdapter.notifyDataSetChanged();
			customModeLayout.setVisibility(View.GONE);
			schoolModeLayout.setVisibility(View.GONE);
			modeTipsView.setVisibility(View.GONE);
			if (currentMode == 6) {
				schoolModeLayout.setVisibility(View.VISIBLE);
				// Sizes the school list to fit all of its rows before it is shown.
				fixListHeight(schoolTimesList);
				schoolTimesList.setVisibility(View.VISIBLE);
				String schoolTips = "";
				for (int j = 0; j < schoolTimes.size(); j++) {
					// Each period yields two windows, 30 minutes either side of its start and of
					// its end. For example, start "08:00" and end "11:00" give "7:30-8:30;
					// 10:30-11:30"; periods are then joined with ";".
					schoolTips = schoolTips + shiftTime(schoolTimes.get(j).getStartTime(), "30", 0) + "-" + shiftTime(schoolTimes.get(j).getStartTime(), "30", 1) + "; " + shiftTime(schoolTimes.get(j).getEndTime(), "30", 0) + "-" + shiftTime(schoolTimes.get(j).getEndTime(), "30", 1);
					if (j != schoolTimes.size() - 1) {
						schoolTips = schoolTips + ";";
					}
				}
				schoolTipsView.setText(getString(R.string.custom_tips) + schoolTips);
			} else if (currentMode == 5) {
				customModeLayout.setVisibility(View.VISIBLE);
				customTimesList.setVisibility(View.VISIBLE);
			} else {
				// Assumes the device is a Locator; if the cast fails, the outer catch prints it.
				// When guard is 1, the tip names the device and its current mode.
				Locator device_safeArea = (Locator) device;
				if (device_safeArea.getGuard() == 1) {
					modeTipsView.setVisibility(View.VISIBLE);
					modeTipsView.setText("*" + device.getNickName() + getString(R.string.in_mode) + currentProfileView.getText() + getString(R.string.suggest_school_mode));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the target device's profile on a worker thread. arg1 carries the target's id so that
	 * profileHandler can drop a reply for a device that is no longer shown; obj is null if the
	 * request threw.
	 */
	private void loadProfile(final Device myDevice, final Device targetDevice) {
		showRequestProgress(getString(R.string.commit_msg));
		new Thread() {
			@Override
			public void run() {
				super.run();
				ProfileResponse response = null;
				try {
					response = RequestFactory.profile(myDevice, targetDevice);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = new Message();
					message.arg1 = targetDevice.getDeviceId();
					message.obj = response;
					profileHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * A null response changes nothing. Only modes 5 and 6 are drawn here; any other mode opens the
	 * prompt that leads to the school-mode selection screen.
	 */
	private void applyProfileResponse(ProfileResponse profileResponse) {
		try {
			if (profileResponse != null) {
				if (profileResponse.getMode() == 5 || profileResponse.getMode() == 6) {
					// Trace 1 shows overlayView, whose touch listener swallows touches on the
					// controls it covers.
					if (profileResponse.getTrace() == 1) {
						overlayView.setVisibility(View.VISIBLE);
						traceSwitch.setChecked(true);
						traceEnabled = true;
					} else {
						overlayView.setVisibility(View.GONE);
						traceSwitch.setChecked(false);
						traceEnabled = false;
					}
					currentMode = profileResponse.getMode();
					currentProfileView.setText(getString(CommonUtils.getProfileModeResId(currentMode)));

					if (currentMode == 6) {
						List<ProfileBean> items;
						// With no school periods, one placeholder is built with a fence at the
						// device's position plus ",500" and alert forced to 0. The switch below
						// therefore reads off.
						if (profileResponse.getGuard().getSchoolItems() == null || profileResponse.getGuard().getSchoolItems().isEmpty()) {
							items = new ArrayList<ProfileBean>();
							ProfileBean item = new ProfileBean();
							item.setRanges("09001100");
							item.setLabel(getString(R.string.school_not_setup));
							item.setFence(device.getLat() + "," + device.getLon() + ",500");
							item.parseRanges();
							profileResponse.getGuard().setAlert(0);
							items.add(item);
							profileResponse.getGuard().setSchoolItems(items);
						} else {
							// Only the first period gets the device-position fence when it has
							// none.
							if (profileResponse.getGuard().getSchoolItems().get(0).getFenceBean() == null) {
								profileResponse.getGuard().getSchoolItems().get(0).setFence(device.getLat() + "," + device.getLon() + ",500");
								profileResponse.getGuard().getSchoolItems().get(0).parseRanges();
							}
							items = profileResponse.getGuard().getSchoolItems();
						}
						// Copies into the existing static list rather than replacing it, because
						// the adapter reads schoolTimes directly.
						schoolTimes.clear();
						for (int i = 0; i < items.size(); i++) {
							schoolTimes.add(items.get(i));
						}

						TextView latest_to_user_home = (TextView) findViewById(R.id.tv_backHome_time);
						TextView tv_home_name = (TextView) findViewById(R.id.tv_home_name);
						// A missing or empty home is filled with the user's own position, ",500,",
						// a "not set up" name and "1830", then parsed so that getHomeBean has
						// values to show.
						if (profileResponse.getGuard().getHome() == null || "".equals(profileResponse.getGuard().getHome())) {
							profileResponse.getGuard().setHome(ToroApplication.userContext.getSelf().getLat() + "," + ToroApplication.userContext.getSelf().getLon() + ",500," + getString(R.string.home_not_setup) + ",1830");
							profileResponse.getGuard().parseRanges();
						}
						tv_home_name.setText(profileResponse.getGuard().getHomeBean().getName());
						latest_to_user_home.setText(getString(R.string.latest_time_to_home) + profileResponse.getGuard().getHomeBean().getLasttime());

						// The protect switch mirrors the guard's alert flag.
						if (profileResponse.getGuard().getAlert() == 1) {
							protectModeSwitch.setChecked(true);
						} else {
							protectModeSwitch.setChecked(false);
						}
					} else if (currentMode == 5) {
						// Copies into the existing static list that the adapter reads.
						List<ProfileBean> customTimesData = profileResponse.getCustom();
						customTimes.clear();
						for (int i = 0; i < customTimesData.size(); i++) {
							customTimes.add(customTimesData.get(i));
						}
					}
					// Runs after the lists are filled, so the adapter, the list height and the
					// tips all see the new data.
					refreshModeView(device);
				} else {
					showSchoolPrompt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes the buttons to this activity's onClick and both lists to onItemClick. The switches
	 * update their flag before calling commitMode, so the request carries the new value.
	 */
	private void bindListeners() {
		try {
			schoolTimesList.setOnItemClickListener(this);
			customTimesList.setOnItemClickListener(this);
			findViewById(R.id.ll_back).setOnClickListener(this);
			findViewById(R.id.layout_homeinfo).setOnClickListener(this);
			findViewById(R.id.to_select_profile).setOnClickListener(this);
			findViewById(R.id.iv_add_school_times).setOnClickListener(this);
			findViewById(R.id.iv_add_custom_times).setOnClickListener(this);

			protectModeSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean on) {
					alertEnabled = on;
					// Type 1 marks this as the alert request, so modeHandler reverts
					// protectModeSwitch on failure.
					commitMode(ToroApplication.userContext.getSelfId(), device.getDeviceId(), on, 1);
				}
			});
			// swallows touches so the covered controls can't be used
			overlayView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			traceSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean on) {
					// The overlay is shown right away, before the server answers; modeHandler
					// hides it again if the request fails.
					overlayView.setVisibility(on ? View.VISIBLE : View.GONE);
					traceEnabled = on;
					commitMode(ToroApplication.userContext.getSelfId(), device.getDeviceId(), on, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new dialog on every call; setCanceledOnTouchOutside(false) keeps it up until a
	 * handler dismisses it.
	 */
	private void showRequestProgress(String text) {
		requestDialog = new ProgressDialog(this);
		requestDialog.setMessage(text);
		requestDialog.setCanceledOnTouchOutside(false);
		requestDialog.show();
	}

	/**
	 * Both lists get the same adapter; refreshModeView hides the layout of whichever list does not
	 * match currentMode.
	 */
	private void setupAdapters() {
		try {
			listAdapter = new ScheduleAdapter();
			schoolTimesList.setAdapter(listAdapter);
			customTimesList.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers only one button, and it opens ProfileSelectAty with mode 6 for this device.
	 */
	private void showSchoolPrompt() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warm_prompt);
			builder.setMessage(Html.fromHtml(getString(R.string.warm_prompt_body)));
			builder.setNegativeButton(R.string.nice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent profileSelect = new Intent(ProfilesAty_new.this, ProfileSelectAty.class);
					profileSelect.putExtra("deviceId", device.getDeviceId());
					profileSelect.putExtra("mode", 6);
					profileSelect.putExtra("type", 1);
					startActivity(profileSelect);
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums each row's height, measured with unspecified constraints (0, 0), plus one divider
	 * between each pair of rows. For example, two 60px rows with a 1px divider give 121px. The
	 * cast expects a ScheduleAdapter; any other adapter ends in the catch.
	 */
	@SuppressWarnings("all")
	public void fixListHeight(ListView list) {
		if (list != null) {
			try {
				ScheduleAdapter listAdapter = (ScheduleAdapter) list.getAdapter();
				if (listAdapter != null) {
					int totalHeight = 0;
					for (int i = 0; i < listAdapter.getCount(); i++) {
						View item = listAdapter.getView(i, null, list);
						item.measure(0, 0);
						totalHeight += item.getMeasuredHeight();
					}
					ViewGroup.LayoutParams params = list.getLayoutParams();
					int dividerHeight = list.getDividerHeight();
					params.height = totalHeight + dividerHeight * (listAdapter.getCount() - 1);
					list.setLayoutParams(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each add button appends: the new index equals the current list size. The school list stops
	 * at 2 entries and the custom list at 8. Both editors are started with request code 10.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			switch (v.getId()) {
				case R.id.ll_back:
					this.onBackPressed();
					break;
				case R.id.to_select_profile:
					Intent profileSelect = new Intent(ProfilesAty_new.this, ProfileSelectAty.class);
					profileSelect.putExtra("deviceId", device.getDeviceId());
					profileSelect.putExtra("mode", currentMode);
					profileSelect.putExtra("type", 1);
					startActivity(profileSelect);
					break;
				case R.id.iv_add_school_times:
					if (schoolTimes.size() >= 2) {
						Toast.makeText(this, R.string.times_up_to_limit, Toast.LENGTH_SHORT).show();
					} else {
						Intent addSchool = new Intent(ProfilesAty_new.this, TimesModifyAty_new.class);
						addSchool.putExtra("type", 0);
						addSchool.putExtra("index", schoolTimes.size());
						addSchool.putExtra("name", device.getNickName());
						addSchool.putExtra("deviceId", device.getDeviceId());
						this.startActivityForResult(addSchool, 10);
					}
					break;
				case R.id.layout_homeinfo:
					Intent home = new Intent(ProfilesAty_new.this, SchoolSettingActivity.class);
					home.putExtra("deviceId", device.getDeviceId());
					home.putExtra("type", 2);
					startActivity(home);
					break;
				case R.id.iv_add_custom_times:
					if (customTimes.size() >= 8) {
						Toast.makeText(this, R.string.times_up_to_limit, Toast.LENGTH_SHORT).show();
					} else {
						Intent addCustom = new Intent(ProfilesAty_new.this, TimesModifyAty_new_custom.class);
						addCustom.putExtra("deviceId", device.getDeviceId());
						addCustom.putExtra("type", 0);
						this.startActivityForResult(addCustom, 10);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.profiles_new);
			bindViews();
			bindListeners();
			setupAdapters();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent modify;
			// The tag set by ScheduleAdapter.getView tells the row type: 5 opens the custom
			// editor, and any other tag opens the school editor with the row's school name.
			if (5 == (Integer) view.getTag()) {
				modify = new Intent(ProfilesAty_new.this, TimesModifyAty_new_custom.class);
				modify.putExtra("type", 1);
			} else {
				modify = new Intent(ProfilesAty_new.this, TimesModifyAty_new.class);
				modify.putExtra("school", ((TextView) view.findViewById(R.id.school_name)).getText());
			}
			modify.putExtra("index", position);
			modify.putExtra("deviceId", device.getDeviceId());
			this.startActivityForResult(modify, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored intent so that onResume reads the new "fid" extra.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Draws the cached response at once while the fresh request runs. Because the cached
			// response is applied directly, later changes to it show up on the next resume.
			device = ToroApplication.userContext.getDeviceOrSelf(this.getIntent().getExtras().getInt("fid"));
			loadProfile(ToroApplication.userContext.getSelf(), device);
			applyProfileResponse(device.getDeviceBuffer().getResponse());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves customTimes when currentMode is 5 and schoolTimes otherwise, so getCount and getItem
	 * must always agree on the same mode.
	 */
	class ScheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentMode == 5 ? customTimes.size() : schoolTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return currentMode == 5 ? customTimes.get(position) : schoolTimes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listItem = convertView;
			try {
				ProfileBean item = (ProfileBean) getItem(position);
				if (currentMode == 5) {
					// A recycled row is reused only if its tag matches this layout (5 for custom,
					// 6 for school); otherwise a new one is inflated.
					if (listItem == null || !Integer.valueOf(5).equals(listItem.getTag())) {
						listItem = LayoutInflater.from(ProfilesAty_new.this).inflate(R.layout.times_list_item, parent, false);
					}
					TextView modeText = (TextView) listItem.findViewById(R.id.times_profile);
					TextView labelText = (TextView) listItem.findViewById(R.id.times_label);
					TextView cycleText = (TextView) listItem.findViewById(R.id.times_cycle);
					// Style 2 is Typeface.ITALIC.
					modeText.setTypeface(Typeface.MONOSPACE, 2);
					modeText.setText(getString(CommonUtils.getProfileModeResId(item.getMode())));
					labelText.setText(item.getLabel());
					cycleText.setText(CommonUtils.formatWeekdays(ProfilesAty_new.this, item.getSchedule()));
					listItem.setTag(5);
				} else {
					if (listItem == null || !Integer.valueOf(6).equals(listItem.getTag())) {
						listItem = LayoutInflater.from(ProfilesAty_new.this).inflate(R.layout.times_school_list_item, parent, false);
					}
					((TextView) listItem.findViewById(R.id.school_name)).setText(item.getLabel());
					listItem.setTag(6);
				}
				// Both row layouts define start_time and end_time, so this part is shared by both
				// modes.
				TextView startTime = (TextView) listItem.findViewById(R.id.start_time);
				TextView endTime = (TextView) listItem.findViewById(R.id.end_time);
				startTime.setText(item.getStartTime());
				endTime.setText(item.getEndTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listItem;
		}
	}

	/**
	 * Runs on the UI thread after commitMode finishes; arg1 1 means the trace switch and any other
	 * value means the alert switch. On failure it inverts the flag back to its earlier value and
	 * resets the switch and overlay. On success it writes the value into the cached response, so
	 * the next resume shows it.
	 */
	private Handler modeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (requestDialog != null) {
				try {
					requestDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (modeResponse == null || !modeResponse.isSuccess()) {
				if (modeResponse == null) {
					Toast.makeText(ProfilesAty_new.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProfilesAty_new.this, modeResponse.getErrorMessage(ProfilesAty_new.this), Toast.LENGTH_LONG).show();
				}
				if (msg.arg1 == 1) {
					traceEnabled = !traceEnabled;
					traceSwitch.setChecked(traceEnabled);
					overlayView.setVisibility(traceEnabled ? View.VISIBLE : View.GONE);
				} else {
					alertEnabled = !alertEnabled;
					protectModeSwitch.setChecked(alertEnabled);
				}
			} else {
				if (msg.arg1 == 1) {
					traceSwitch.setChecked(traceEnabled);
					device.getDeviceBuffer().getResponse().setTrace(traceEnabled ? 1 : 0);
				} else {
					protectModeSwitch.setChecked(alertEnabled);
					device.getDeviceBuffer().getResponse().getGuard().setAlert(alertEnabled ? 1 : 0);
				}
			}
		}
	};
	/**
	 * Receives loadProfile's result. It ignores a reply for a device other than the one now shown,
	 * hides all mode views on a server error, and on success caches the response before applying
	 * it.
	 */
	private Handler profileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (requestDialog != null) {
					try {
						requestDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (msg.arg1 != device.getDeviceId()) {
					return;
				}
				profileResponse = (ProfileResponse) msg.obj;
				if (profileResponse == null) {
					Toast.makeText(ProfilesAty_new.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
				} else if (!profileResponse.isSuccess()) {
					Toast.makeText(ProfilesAty_new.this, profileResponse.getErrorMessage(ProfilesAty_new.this), Toast.LENGTH_SHORT).show();
					customModeLayout.setVisibility(View.GONE);
					schoolModeLayout.setVisibility(View.GONE);
					modeTipsView.setVisibility(View.GONE);
				} else {
					device.getDeviceBuffer().setResponse(profileResponse);
					applyProfileResponse(profileResponse);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};

}
