/*
 * Lets the user create a custom time profile for a device or edit an existing one, covering label,
 * start and end time, weekdays, mode and fence, and then either send it to the server or delete
 * it. onCreate reads the intent extras and builds editingProfile, and for an edit that is a copy
 * of the cached profile at "index". It then fills the views. editingProfile is public static, and
 * onResume redraws every field from it each time the screen returns. Save first checks the times
 * against ProfilesAty_new.customTimes. A worker thread then sends the request and stores the reply
 * in response. resultHandler reads that reply on the main thread, updates the device's cached
 * custom list and finishes.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TimesModifyAty_new_custom extends BaseActivity
{
	// 回调响应，用于进度框活模型更改
	private ProgressDialog progressDialog = null;

	private int deviceId;
	/**
	 * 0 creates a new profile. Any other value edits the cached entry at profileIndex, though
	 * delete and the overlap skip test only for 1.
	 */
	private int editType;
	private int profileIndex;

	/**
	 * Written by the worker threads in submitProfile and deleteProfile and read by resultHandler.
	 * It is assigned only when RequestFactory.profileMode returns.
	 */
	private ProfileModeResponse response = null;
	/**
	 * Looked up once in findFenceSwitch. For an edit, initData sets its state from the fence
	 * bean's switch value.
	 */
	private SlideButton fenceNotifySwitch;

	private Device device;
	/**
	 * Public static, so any class can read or change it. initData replaces it with a new
	 * ProfileBean on every onCreate, and the redraw, save and delete code all read this object.
	 */
	public static ProfileBean editingProfile;
	/**
	 * For an edit this is the cached entry itself, and for a new profile it is an empty bean that
	 * is never stored. It only receives editingProfile's values after the server accepts the
	 * change, so leaving without saving leaves the cache as it was.
	 */
	public ProfileBean originalProfile;
	/**
	 * Its "map" international flag chooses which map screen onClick opens for the fence.
	 */
	private AppPreferences mapFeatureChecker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Errors while building the screen are only printed, so a missing extra or view leaves the
        // activity open with whatever was set before the failure.
        try {
            // 设置主页面显示
            setContentView(R.layout.times_modify_new_custom);
            // 初始化组件
            findFenceSwitch();
            // 设置组件监听器
            setListeners();
            // 初始化数据显示
            initData();

        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    @Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume, which reads deviceId and type again, sees
        // the extras of the newest launch.
        setIntent(intent);
	}

	@Override
	protected void onResume()
	{
        super.onResume();
        try {
            // Only deviceId and type are reread here. profileIndex and device keep the values that
            // initData gave them.
            deviceId = this.getIntent().getExtras().getInt("deviceId");

            editType = this.getIntent().getExtras().getInt("type");

            // Redraws every field from editingProfile when the screen comes back from another
            // screen on top. A null label or time becomes an empty string.
            if (editingProfile != null) {
                ((android.widget.TextView) findViewById(R.id.label)).setText(editingProfile.getLabel() == null ? ""
                        : editingProfile.getLabel());

                ((android.widget.TextView) findViewById(R.id.time_end)).setText(editingProfile.getEndTime() == null ? ""
                        : editingProfile.getEndTime());
                ((android.widget.TextView) findViewById(R.id.time_start)).setText(editingProfile.getStartTime() == null ? ""
                        : editingProfile.getStartTime());
                ((android.widget.TextView) findViewById(R.id.mode)).setText(getString(com.pridanor.together.commons.CommonUtils.getProfileModeResId(editingProfile.getMode())) == null ? "" : getString(com.pridanor.together.commons.CommonUtils.getProfileModeResId(editingProfile.getMode())));
                ((android.widget.TextView) findViewById(R.id.week_cycle)).setText(com.pridanor.together.commons.CommonUtils.formatWeekdays(this,
                        editingProfile.getSchedule()) == null ? "" : com.pridanor.together.commons.CommonUtils.formatWeekdays(this, editingProfile.getSchedule()));

                // The fence row is shown only for mode 3. For any other mode it is hidden and so
                // cannot be tapped.
                findViewById(R.id.fence_layout).setVisibility(editingProfile.getMode() == 3 ? View.VISIBLE : View.GONE);

                if (editingProfile.getFenceBean() == null) {
                    ((TextView) findViewById(R.id.fence_name)).setText(R.string.fence_not_setup);
                } else {
                    ((TextView) findViewById(R.id.fence_name)).setText(editingProfile.getFenceBean().getName());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	private void findFenceSwitch() {
		fenceNotifySwitch = (SlideButton) findViewById(R.id.fence_notify);
	}

	/**
	 * Copies the editable fields from one profile to another. It runs from cache to editingProfile
	 * when an edit starts, and from editingProfile to cache after the server accepts it. The
	 * ranges and fence strings are set first and parseRanges then runs on both objects, so
	 * whatever it derives is rebuilt from those strings. The fence bean is set only when the
	 * source has one, so a null source bean leaves the target's bean as it was.
	 */
	private void copyProfile(ProfileBean fromProfile, ProfileBean toProfile) {
        try {
            toProfile.setRanges(fromProfile.getRanges());
            toProfile.setFence(fromProfile.getFence());
            fromProfile.parseRanges();
            toProfile.parseRanges();
            if (fromProfile.getFenceBean() != null) {
                toProfile.setFenceBean(fromProfile.getFenceBean());
            }
            toProfile.setSchedule(fromProfile.getSchedule());
            toProfile.setMode(fromProfile.getMode());
            toProfile.setId(fromProfile.getId());
            toProfile.setLabel(fromProfile.getLabel());
            toProfile.setAlert(fromProfile.getAlert());
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	private void setListeners()
	{
        try {
            // Every row and button reports to this activity's onClick, which branches on the view
            // id.
            findViewById(R.id.tv_save).setOnClickListener(this);
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.delete).setOnClickListener(this);
            findViewById(R.id.mode_view).setOnClickListener(this);
            findViewById(R.id.label_view).setOnClickListener(this);
            findViewById(R.id.fence_layout).setOnClickListener(this);

            findViewById(R.id.end_time_view).setOnClickListener(this);
            findViewById(R.id.start_time_view).setOnClickListener(this);
            findViewById(R.id.week_cycle_view).setOnClickListener(this);

            ((SlideButton) findViewById(R.id.fence_notify))
                    .setOnSwitchListener(new SlideButton.OnSwitchListener() {
                        @Override
                        public void onSwitch(boolean on) {
                            // Writes the switch straight into the fence bean, whose switch value
                            // submitProfile then sends as the last fence field.
                            editingProfile.getFenceBean().setSwitch(on ? 1 : 0);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	protected void showProgress(String tips)
	{
        try {
            // A new dialog is made on each call and stored in progressDialog, which resultHandler
            // dismisses when the request ends.
            progressDialog = new ProgressDialog(this);

            progressDialog.setMessage(tips);

            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	private void initData() {
		try {
			mapFeatureChecker = new AppPreferences(this);

			deviceId = this.getIntent().getExtras().getInt("deviceId");

			// The device's buffered response holds the custom list that an edit is read from and
			// that a successful save or delete changes.
			device = ToroApplication.userContext.getDeviceOrSelf(deviceId);

			editType = this.getIntent().getExtras().getInt("type");

			// Each start of the screen begins from a fresh profile carrying the school label.
			editingProfile = new ProfileBean();

			editingProfile.setLabel(getString(R.string.school));

			// The default fence uses the same lat,lon,radius,name,switch order that submitProfile
			// builds, with zero coordinates, radius and switch.
			editingProfile.setFence("0.00,0.00,0,未设置,0");
			// 设置默认上学的安全区域信息
			editingProfile.parseRanges();

			// The cached entry is read at index, which must lie within the custom list. Its values
			// are copied into editingProfile, so the cached entry stays unchanged until the server
			// replies.
			if (editType == 0) {
				originalProfile = new ProfileBean();
			} else {
				profileIndex = this.getIntent().getExtras().getInt("index");

				originalProfile = device.getDeviceBuffer().getResponse().getCustom()
						.get(profileIndex);

				copyProfile(originalProfile, editingProfile);

				((TextView) findViewById(R.id.time_end))
						.setText(editingProfile.getEndTime());

				((TextView) findViewById(R.id.time_start))
						.setText(editingProfile.getStartTime());

				((TextView) findViewById(R.id.mode))
						.setText(com.pridanor.together.commons.CommonUtils.getProfileModeResId(editingProfile.getMode()));

				((TextView) findViewById(R.id.label)).setText(editingProfile
						.getLabel());

				// 初始化安全区域信息
				if (editingProfile.getFenceBean() != null) {
					// Only a switch value of 1 shows as on.
					fenceNotifySwitch.setChecked(
							editingProfile.getFenceBean().getSwitch() == 1);

					if (editingProfile.getFenceBean().getName() == null) {
						((TextView) findViewById(R.id.fence_name))
								.setText(R.string.fence_not_setup);
					} else {
						((TextView) findViewById(R.id.fence_name))
								.setText(editingProfile.getFenceBean().getName());
					}
				}
			}

			((TextView) findViewById(R.id.delete))
					.setText(editType == 0 ? R.string.cancel : R.string.delete_comment);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Shows a toast for the first rule that fails and returns false. The rules are: no weekday
	 * chosen (schedule 0), both times 0000, end not after start, or an overlap with another custom
	 * profile that shares a schedule bit. Times are compared as HHmm integers, so 0830 parses to
	 * 830 and 1715 to 1715.
	 */
	private boolean validateTimes() {
		try {
			int startTime = Integer
					.parseInt(editingProfile.getStartTimeValue());
			int endTime = Integer.parseInt(editingProfile.getEndTimeValue());

			if (editingProfile.getSchedule() == 0) {
				Toast.makeText(this, R.string.please_select_a_weekday,
						Toast.LENGTH_SHORT).show();
				return false;
			}

			if (startTime == 0 && endTime == 0) {
				Toast.makeText(this, R.string.please_set_times,
						Toast.LENGTH_SHORT).show();
				return false;
			}

			if (endTime <= startTime) {
				Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			// 检查时间周期是否不正确
			for (int i = 0; i < ProfilesAty_new.customTimes.size(); i++) {
				// When editing, the entry at profileIndex is skipped so the profile is not
				// compared with itself.
				if (editType == 1 && i == profileIndex) {
					continue;
				}

				// The schedules are tested as bit sets. A non-zero AND means they share at least
				// one set bit, and only then are the times compared.
				if ((ProfilesAty_new.customTimes.get(i).getSchedule() & editingProfile
						.getSchedule()) != 0) {
					int startTimeValue = Integer
							.parseInt(ProfilesAty_new.customTimes.get(i)
									.getStartTimeValue());
					int endTimeValue = Integer
							.parseInt(ProfilesAty_new.customTimes.get(i)
									.getEndTimeValue());
					// Overlap test in which ranges that only touch pass. Against 1000-1200, the
					// range 0800-1000 gives 800<1200 but 1000>1000 is false, so it is accepted.
					// The range 0800-1000 against 0930-1200 gives both tests true and is rejected.
					if ((startTime < endTimeValue)
							&& (endTime > startTimeValue)) {
						Toast.makeText(this, R.string.times_invalid,
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}catch (Exception e){

			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Runs on the main thread after either worker thread, where msg.what is 0 for save and 1 for
	 * delete. It closes the dialog and shows a toast when there is no reply or the reply reports
	 * failure. Otherwise it changes the cached custom list and finishes with RESULT_OK.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // response is null only when no request in this activity has returned a value yet.
                if (response == null) {
                    Toast.makeText(TimesModifyAty_new_custom.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                            .show();
                } else if (!response.isSuccess()) {
                    Toast.makeText(TimesModifyAty_new_custom.this, response.getErrorMessage(TimesModifyAty_new_custom.this),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (msg.what == 0) {
                        // For an edit, the saved values are copied back into the cached object,
                        // which is then set again at profileIndex.
                        if (editType == 0) {
                            // A new profile is added to the cache only when the server returned a
                            // non-zero id. With id 0 the screen still finishes with RESULT_OK, but
                            // nothing is added.
                            if (response.getId() != 0) {

                                // 设置当前保存的目标
                                editingProfile.setId(response.getId());

                                // 将模型文件添加到备份缓冲区
                                device.getDeviceBuffer().getResponse().getCustom()
                                        .add(editingProfile);
                            }
                        } else {
                            // 放置被修改的模型到原始的缓存
                            copyProfile(editingProfile, originalProfile);

                            // 将剖析文件更改到备份缓冲区
                            device.getDeviceBuffer().getResponse().getCustom()
                                    .set(profileIndex, originalProfile);
                        }
                    } else {
                        // 将模型从备份缓冲区删除
                        device.getDeviceBuffer().getResponse().getCustom()
                                .remove(profileIndex);
                    }

                    setResult(RESULT_OK, null);

                    finish();
                }
            }catch (Exception e){

                e.printStackTrace();
            }


		}
	};

	/**
	 * Sends the request off the main thread. The finally block always posts message 0, so the
	 * dialog is closed even when building or sending the request throws.
	 */
	private void submitProfile() {
		showProgress(getString(R.string.commit_msg));

		new Thread() {
			@Override
			public void run() {
                super.run();
                try {
                    // The fence string becomes empty only when both the bean and the string are
                    // null. Otherwise it is rebuilt from the bean as lat,lon,radius,name,switch.
                    if (editingProfile.getFenceBean() == null
                            && editingProfile.getFence() == null) {
                        editingProfile.setFence("");
                    } else {
                        editingProfile.setFence(editingProfile.getFenceBean()
                                .getLat() + "," +
                                editingProfile.getFenceBean().getLon() + "," + editingProfile
                                .getFenceBean().getRadius() + "," +
                                editingProfile.getFenceBean().getName() + "," + editingProfile
                                .getFenceBean().getSwitch());
                    }

                    Map<String, Object> params = new HashMap<String, Object>();

                    // sign is 1 for a new profile and 2 for an edit, while deleteProfile sends 3.
                    // Only an edit sends the id, because a new profile takes its id from the reply
                    // in resultHandler.
                    params.put("sign", (editType == 0 ? 1 : 2) + "");
                    params.put("ranges", editingProfile.getRanges());
                    params.put("schedule", editingProfile.getSchedule() + "");
                    params.put("mode", editingProfile.getMode() + "");

                    if (editType != 0) {
                        params.put("id", editingProfile.getId() + "");
                    }

                    params.put("label", editingProfile.getLabel());
                    params.put("alert", editingProfile.getAlert());
                    params.put("fence", editingProfile.getFence());

                    // All fields go as one JSON string, together with the caller's own id, the
                    // device id and ProfilesAty_new.currentMode.
                    response = RequestFactory.profileMode(
                            ToroApplication.userContext.getSelfId(),
                            deviceId,
                            ProfilesAty_new.currentMode, new Gson().toJson(params),
                            -1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    resultHandler.sendEmptyMessage(0);
                }
			}
		}.start();
	}

	/**
	 * Sends sign 3 with only the profile id. Message 1 makes resultHandler remove the entry at
	 * profileIndex from the cache. onClick calls this only when editType is 1.
	 */
	private void deleteProfile() {
		showProgress(getString(R.string.commit_msg));

		new Thread() {
			@Override
			public void run() {
                super.run();
                try {

                    editingProfile.setSign(3);

                    Map<String, Object> params = new HashMap<String, Object>();

                    params.put("sign", editingProfile.getSign() + "");
                    params.put("id", editingProfile.getId() + "");

                    response = RequestFactory.profileMode(
                            ToroApplication.userContext.getSelfId(),
                            deviceId,
                            ProfilesAty_new.currentMode, new Gson().toJson(params),
                            -1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    resultHandler.sendEmptyMessage(1);
                }
			}
		}.start();

	}

	/**
	 * Opens a 24-hour picker for the start time (type 1) or the end time (any other type), seeded
	 * from the stored HHmm string. The first two characters are the hour and the rest the minute,
	 * so 0745 gives 7 and 45. If parsing throws, the error is only printed and no picker appears.
	 */
	public void showTimePicker(final int type) {
        try {
            TimePickerDialog timePicker = new TimePickerDialog(this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                              int minute) {
                            setTimeValue(type, hourOfDay, minute);
                        }
                    }, Integer.parseInt((type == 1 ? editingProfile
                    .getStartTimeValue() : editingProfile.getEndTimeValue())
                    .substring(0, 2)),
                    Integer.parseInt((type == 1 ? editingProfile
                            .getStartTimeValue() : editingProfile
                            .getEndTimeValue()).substring(2)), true);

            timePicker.show();

            timePicker.setCanceledOnTouchOutside(true);

        }catch (Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Stores the chosen time twice, as HH:mm for display and as HHmm for comparison, so 9 and 5
	 * give 09:05 and 0905. ranges is then rebuilt as the start value followed by the end value, so
	 * 0905 and 1730 give 09051730.
	 */
	public void setTimeValue(int type, int hourOfDay, int minute) {
        try {
            String hour = hourOfDay < 10 ? "0" + hourOfDay : String
                    .valueOf(hourOfDay);

            String min = minute < 10 ? "0" + minute : String.valueOf(minute);
            String time = hour + ":" + min;
            if (type == 1) {
                editingProfile.setStartTime(time);
                editingProfile.setStartTimeValue(hour + min);
                ((TextView) findViewById(R.id.time_start)).setText(editingProfile
                        .getStartTime());
            } else {
                editingProfile.setEndTime(time);
                editingProfile.setEndTimeValue(hour + min);
                // Only warns when the end is not after the start. The value is kept, and
                // validateTimes later refuses to save it.
                if (Integer.parseInt(editingProfile.getEndTimeValue()) <= Integer
                        .parseInt(editingProfile.getStartTimeValue())) {
                    Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT)
                            .show();
                }
                ((TextView) findViewById(R.id.time_end))
                        .setText(editingProfile.getEndTime());
            }
            editingProfile.setRanges(editingProfile.getStartTimeValue()
                    + editingProfile.getEndTimeValue());
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Save goes through validateTimes first. Delete sends a request only for an existing profile
	 * and just closes the screen for a new one.
	 */
	@Override
	public void onClick(View v) {
        try {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.tv_save:
                    if (validateTimes()) {
                        submitProfile();
                    }
                    break;
                case R.id.delete:
                    if (editType == 1) {
                        deleteProfile();
                    } else {
                        finish();
                    }
                    break;
                // The weekday, label and mode screens are started without waiting for a result.
                // onResume redraws editingProfile when this screen returns.
                case R.id.week_cycle_view: {
                    Intent i = new Intent(this,
                            com.pridanor.together.activity.WeekActivity.class);
                    i.putExtra("type", 2);
                    startActivity(i);
                }
                break;
                case R.id.label_view: {
                    Intent i = new Intent(this,
                            com.pridanor.together.activity.TimesLabelAty.class);
                    i.putExtra("type", 0);
                    startActivity(i);
                }
                break;
                case R.id.mode_view: {
                    Intent i = new Intent(this,
                            com.pridanor.together.activity.ProfileSelectAty.class);
                    i.putExtra("mode", editingProfile.getMode());
                    i.putExtra("deviceId", deviceId);
                    i.putExtra("type", 2);
                    startActivity(i);
                }
                break;

                case R.id.start_time_view:
                    showTimePicker(1);
                    break;
                case R.id.end_time_view:
                    showTimePicker(2);
                    break;
                case R.id.fence_layout:
                    Intent intent = new Intent(this, mapFeatureChecker.isInternational("map") ?
                            GmapSchoolInformationActivity.class :
                            SchoolInformationActivity.class);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("type", 3);
                    if (editingProfile.getFenceBean() != null) {
                        // A fence with lat 0 and lon in [0, 0.1) counts as unset, as the default
                        // fence does. The map then opens at the user's own position, or at fixed
                        // fallback coordinates when that position is 0,0.
                        if (editingProfile.getFenceBean().getLon() >= 0.0 && editingProfile
                                .getFenceBean()
                                .getLon() < 0.1 && editingProfile.getFenceBean().getLat()
                                == 0) {
                            if (ToroApplication.userContext.getSelf().getLat() == 0
                                    && ToroApplication.userContext.getSelf()
                                    .getLon() == 0) {
                                intent.putExtra("lat", 39.7899514);
                                intent.putExtra("lon", 116.3929678);
                            } else {
                                intent.putExtra("lat",
                                        ToroApplication.userContext.getSelf()
                                                .getLat());
                                intent.putExtra("lon",
                                        ToroApplication.userContext.getSelf()
                                                .getLon());
                            }
                        } else {
                            intent.putExtra("lat", editingProfile.getFenceBean()
                                    .getLat());
                            intent.putExtra("lon", editingProfile.getFenceBean()
                                    .getLon());
                        }


                        intent.putExtra("poi_name",
                                editingProfile.getFenceBean().getName());
                    } else {
                        // With no fence bean at all, the map opens at the user's position even
                        // when it is 0,0, with an empty place name.
                        intent.putExtra("lat", ToroApplication.userContext.getSelf().getLat());
                        intent.putExtra("lon", ToroApplication.userContext.getSelf().getLon());
                        intent.putExtra("poi_name", "");
                    }
                    startActivity(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}
}
