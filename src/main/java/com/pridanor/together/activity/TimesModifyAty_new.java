/*
 * Edits one class-period profile of a device and saves or deletes it on the server. All edits go
 * to the static editingProfile, which onResume fills from the device buffer's school items at the
 * intent's index. Child screens are started without waiting for a result, and each return through
 * onResume refreshes the views from editingProfile. Save and delete each run a request on a worker
 * thread that stores the reply in response and then posts message 0 or 1 to handler. On success,
 * handler updates both ProfilesAty_new.schoolTimes and the device buffer at the same index and
 * closes with RESULT_OK.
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
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上课模式编辑
 * 
 */
public class TimesModifyAty_new extends BaseActivity {
	/**
	 * Static, so it outlives this activity and other classes can reach it. It holds the working
	 * copy that receives every edit.
	 */
	public static ProfileBean editingProfile;
	/**
	 * Null until the first type-0 load. Because it is set then, later onResume calls do not
	 * overwrite the edits.
	 */
	public ProfileBean originalProfile;
	private int type;//0为编辑
	private Device device;
	/**
	 * Position in the school list. A value at or past the list size means a new period that is not
	 * saved yet.
	 */
	private int index;
	private TextView weekCycleView,tipView,schoolNameView;
	private int deviceId;
	private String deviceName;
	private ProgressDialog progressDialog = null;
	/**
	 * Written by the worker thread and read by handler after the message arrives.
	 */
	private ProfileModeResponse response = null;
	
	private void initViews() {
		try {
			tipView=(TextView)findViewById(R.id.times_tip);
			weekCycleView = (TextView) findViewById(R.id.week_cycle);
			schoolNameView=(TextView)findViewById(R.id.tv_school_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigns each field of source to target, then calls parseRanges on target once its ranges are
	 * set.
	 */
	private void copyProfile(ProfileBean source,ProfileBean target){
		try {
			target.setSchedule(source.getSchedule());
			target.setMode(source.getMode());
			target.setId(source.getId());
			target.setLabel(source.getLabel());
			target.setAlert(source.getAlert());
			target.setFence(source.getFence());
			target.setFenceBean(source.getFenceBean());
			target.setRanges(source.getRanges());
			target.parseRanges();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindClickListeners() {
		try {
			findViewById(R.id.tv_save).setOnClickListener(this);
			findViewById(R.id.ll_back).setOnClickListener(this);
			findViewById(R.id.delete).setOnClickListener(this);
			findViewById(R.id.end_time_view).setOnClickListener(this);
			findViewById(R.id.start_time_view).setOnClickListener(this);
			findViewById(R.id.week_cycle_view).setOnClickListener(this);
			findViewById(R.id.layout_school_info).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showProgress(String str){
		try {
			// Each call replaces the reference with a new dialog, and handler dismisses whichever
			// dialog was shown last.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(str);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from every onResume. For type 0, the first load builds editingProfile from the stored
	 * profile at index, or from a new profile when index is past the stored ones. Later returns and
	 * other types keep whatever editingProfile already holds.
	 */
	private void loadProfile() {
		try {
			type=getIntent().getExtras().getInt("type");
			deviceId = getIntent().getExtras().getInt("deviceId");
			device=ToroApplication.userContext.getDeviceOrSelf(deviceId);
			if(type==0&&originalProfile==null){
				editingProfile=new ProfileBean();
				// A fresh profile gets this fence before parseRanges. copyProfile then overwrites
				// its fields from originalProfile.
				editingProfile.setFence("0.00,0.00,0,0,0");
				editingProfile.parseRanges();
				index=getIntent().getExtras().getInt("index");
				List<ProfileBean> items = device.getDeviceBuffer().getResponse().getGuard().getSchoolItems();
				// An index past the end of the stored items means a new period, which starts from
				// an empty ProfileBean.
				originalProfile = index < items.size() ? items.get(index) : new ProfileBean();
				originalProfile.parseRanges();
				copyProfile(originalProfile,editingProfile);
			}
			deviceName=device.getNickName();
			// The tip text leaves out the name when the device has none.
			if(deviceName==null){
				tipView.setText(getString(R.string.during_class)+getString(R.string.in_privacy_mode));
			}else{
				tipView.setText(getString(R.string.during_class)+deviceName+getString(R.string.in_privacy_mode));
			}
			schoolNameView.setText(editingProfile.getLabel());
			((TextView)findViewById(R.id.time_end)).setText(editingProfile.getEndTime());
			((TextView)findViewById(R.id.time_start)).setText(editingProfile.getStartTime());
			((TextView)findViewById(R.id.week_cycle)).setText(
					CommonUtils.formatWeekdays(this, editingProfile.getSchedule()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread, where the toasts
	 * and list edits happen. A msg.what of 0 means save and 1 means delete. A null response gives
	 * a generic failure toast and a failed one shows the server's message; in both cases the
	 * screen stays open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (response == null) {
					Toast.makeText(TimesModifyAty_new.this,
							R.string.refresh_failed, Toast.LENGTH_SHORT).show();
				} else if (!response.isSuccess()) {
					Toast.makeText(TimesModifyAty_new.this,
							response.getErrorMessage(TimesModifyAty_new.this), Toast.LENGTH_SHORT).show();
				} else {
					// Saves a separate copy, so later edits to the static editingProfile reach
					// neither the list nor the device buffer. Both are updated at the same index, or both
					// get the new period.
					if(msg.what==0){
						editingProfile.parseRanges();
						ProfileBean profileBean=new ProfileBean();
						copyProfile(editingProfile,profileBean);
						if (index < ProfilesAty_new.schoolTimes.size()) {
							ProfilesAty_new.schoolTimes.set(index, profileBean);
							device.getDeviceBuffer().getResponse().getGuard().getSchoolItems().set(index, profileBean);
						} else {
							// A new period takes its id from the server reply.
							profileBean.setId(response.getId());
							ProfilesAty_new.schoolTimes.add(profileBean);
							device.getDeviceBuffer().getResponse().getGuard().getSchoolItems().add(profileBean);
						}
					}else{
						// A deleted period leaves the list and the device buffer alike.
						ProfilesAty_new.schoolTimes.remove(index);
						device.getDeviceBuffer().getResponse().getGuard().getSchoolItems().remove(index);
					}
					setResult(RESULT_OK, null);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	private boolean isTimeRangeValid() {
		try {
			// Times are "HHmm" strings, so 08:30 parses to 830. Both being zero means no time was
			// picked. A start at or after the end, such as 900 and 830, is rejected.
			int startTime = Integer.parseInt(editingProfile.getStartTimeValue());
			int endTime = Integer.parseInt(editingProfile.getEndTimeValue());
			if(startTime==0&&endTime==0){
				Toast.makeText(this, R.string.please_set_times, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (startTime >= endTime) {
				Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
		
	}
	
	private void submitProfile() {
		try {
			showProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					super.run();
					// Rebuilds the fence from the fence bean as latitude, longitude and radius
					// joined by commas. It then sets sign 2 and sends every field as a JSON map.
					editingProfile.setFence(editingProfile.getFenceBean().getLat()+","+editingProfile.getFenceBean().getLon()+","+editingProfile.getFenceBean().getRadius());
					editingProfile.setSign(2);
					Map<String, String> params = new HashMap<String, String>();
					params.put("sign", ""+editingProfile.getSign());
					params.put("ranges", editingProfile.getRanges());
					params.put("schedule", editingProfile.getSchedule()+"");
					params.put("id", editingProfile.getId()+"");
					params.put("label", editingProfile.getLabel());
					params.put("alert", editingProfile.getAlert());
					params.put("fence", editingProfile.getFence());
					try {
						response = RequestFactory.profileMode(ToroApplication.userContext.getSelfId(),deviceId,
								6, new Gson().toJson(params), -1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block posts the message even when the request throws, so the
						// progress dialog is dismissed. In that case response keeps its previous
						// value.
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void deleteProfile() {
		try {
			showProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					super.run();
					Map<String, String> params = new HashMap<String, String>();
					// A delete sends only sign 3 and the id.
					params.put("sign", "3");
					params.put("id", editingProfile.getId()+"");
					try {
						response = RequestFactory.profileMode(ToroApplication.userContext.getSelfId(),deviceId,
								6, new Gson().toJson(params), -1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showTimePicker(final int pickType){
		try {
			// The picker opens at the stored value: hours come from the first two characters and
			// minutes from the rest, so "0830" opens at 8:30 in 24-hour view. A pickType of 1
			// edits the start time and any other value edits the end time.
			TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					setTime(pickType, hourOfDay, minute);
				}
			}, Integer.parseInt((pickType==1?editingProfile.getStartTimeValue():editingProfile.getEndTimeValue()).substring(0,2)), 
			Integer.parseInt((pickType==1?editingProfile.getStartTimeValue():editingProfile.getEndTimeValue()).substring(2)), true);
			timePicker.show();
			timePicker.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTime(int pickType,int hourOfDay,int minute){
		try {
			// Zero-pads both parts, so 7 and 5 give the display text "07:05" and the value "0705".
			String h=hourOfDay<10?"0"+hourOfDay:String.valueOf(hourOfDay);
			String m=minute<10?"0"+minute:String.valueOf(minute);
			String time=h+":"+m;
			
			if(pickType==1){//start
				editingProfile.setStartTime(time);
				editingProfile.setStartTimeValue(h+m);
				((TextView)findViewById(R.id.time_start)).setText(editingProfile.getStartTime());
			}else{//end
				editingProfile.setEndTime(time);
				editingProfile.setEndTimeValue(h + m);
				// An end time that is not after the start only shows a warning. The value is still
				// stored, and isTimeRangeValid blocks the save later.
				if(Integer.parseInt(editingProfile.getEndTimeValue())<=Integer.parseInt(editingProfile.getStartTimeValue())){
					Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
				}
				((TextView)findViewById(R.id.time_end)).setText(editingProfile.getEndTime());
			}
			// The ranges string is the start value followed by the end value, e.g. "08301130" for
			// 08:30 to 11:30.
			editingProfile.setRanges(editingProfile.getStartTimeValue()+editingProfile.getEndTimeValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// super.onClick runs first for every clicked view.
			super.onClick(v);
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.tv_save:
				if(isTimeRangeValid()){
					submitProfile();
				}
				break;
			case R.id.delete:
				// A period not saved yet has nothing to delete, so the screen just closes.
				if(index < ProfilesAty_new.schoolTimes.size()){
					deleteProfile();
				}else{
					finish();
				}
				break;
			case R.id.week_cycle_view:
				// Opens the weekday editor with type 1. No result is awaited; when this screen
				// returns, onResume redraws the cycle from editingProfile.
				Intent intent2 = new Intent(this, WeekActivity.class);
				intent2.putExtra("type", 1);
				intent2.putExtra("deviceId", deviceId);
				startActivity(intent2);
				break;
			case R.id.start_time_view://start time
				showTimePicker(1);
				break;
			case R.id.end_time_view://end time
				showTimePicker(2);
				break;
			case R.id.layout_school_info:
				// Passes this period's index as itemIndex.
				Intent intent3=new Intent(this,SchoolSettingActivity.class);
				intent3.putExtra("deviceId", deviceId);
				intent3.putExtra("type", 1);
				intent3.putExtra("itemIndex", index);
				startActivity(intent3);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only views and listeners are set up here. Data loads in onResume, so returning from a
		// child screen refreshes the display.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.times_modify_new);
			initViews();
			bindClickListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the next loadProfile read the new extras. For type 0
		// the existing editingProfile is kept, because originalProfile is already set.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadProfile();
	}

}
