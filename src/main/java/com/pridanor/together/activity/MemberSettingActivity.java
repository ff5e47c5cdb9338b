/*
 * Drives the settings screen for one member device: it shows the device's state and lets the user
 * change it. onCreate takes the device from a "device" bundle extra or from the user context's
 * selected device. setUpViews then binds rows and switches, configureViewVisibility picks rows by
 * device type and by per-type and per-project JSON config, and refreshViews paints values and sync
 * states. Switches and buttons start background requests whose replies reach responseHandler as
 * Messages. Each reply's what code and the shared pendingOperation field decide which Locator
 * field is updated, or which switch revertSwitchState flips back. Separately, a Bluetooth receiver
 * scans for the device bound by boundDeviceId and hands its address to BtListenerService.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.listener.ChangeListener;
import com.pridanor.together.listener.EventHub;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.service.BtListenerService;
import com.pridanor.together.view.SlideButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberSettingActivity extends BaseActivity implements OnClickListener,ChangeListener {
	/**
	 * Holds the what code of the latest message handled by BluetoothHandler; being static, it is
	 * shared by every instance of the screen.
	 */
	public static int lastMessageWhat=0;
	/**
	 * Set to the shown device's id when the Bluetooth switch is toggled; bluetoothReceiver matches
	 * discovered names against it, and disableBluetoothDiscovery sends its "off" control to this
	 * id rather than to the shown device.
	 */
	public static int boundDeviceId = 0 ;
	/**
	 * Empty until discovery finds the bound device; the discovery-finished branch treats an empty
	 * value with bluetoothMode 1 as "not found" and posts message 6.
	 */
	public static String bluetoothAddress = "";
	private BluetoothAdapter bluetoothAdapter;
	public static int bluetoothRequestCode = 7 ;
	private TextView currentBluetoothModeView;
	/**
	 * 1 after the user asked to turn Bluetooth on, 0 after off; responseHandler reads it for
	 * operation 7 to decide whether to start waiting for pairing.
	 */
	private int bluetoothMode = 0;
	private BluetoothHandler uiHandler = null;
	private View infoMgrView = null;
	/**
	 * Set true only by a successful Bluetooth-on reply in responseHandler, and reset to false at
	 * the start of each setUpViews call.
	 */
	private boolean bluetoothWaiting = false;
    /**
     * Read from the intent's "type" extra only when the screen is opened with a bundle; for
     * platform devices, 1 shows the add button instead of the unfollow and follower-only rows.
     */
    private int openType;
	public Device device;
	private AppPreferences noticeManager;
	private TextView statusView, nameView, lastLoginView, footprintModeView,titleView,platformIdView, platformTeacherHint;
	
	private final int typeFirst = 1 ;
	private final int typeSecond = 2 ;
	private final int typeThird = 3 ;
	private ProgressBar footprintProgress ,dndProgress,bluetoothProgress, shockProgress,monitorCallProgress,strangeCallProgress;
	private ImageView footprintSyncIcon,dndSyncIcon, bluetoothSyncIcon,shockSyncIcon, monitorCallSyncIcon, strangeCallSyncIcon;
	private ImageView headIcon;
	private SlideButton shockSwitch, monitorCallSwitch, strangeCallSwitch,bluetoothSwitch, gpsSwitch,receiveMsgSwitch;
	/**
	 * Labels for the rate dialog rows, index-aligned with monitorRateValues; both arrays hold six
	 * entries, and RateAdapter sizes the list from this one.
	 */
	private int[] jiankongLabelIds = new int[] { R.string.jiankong_0, R.string.jiankong_1, R.string.jiankong_2, R.string.jiankong_3,
			R.string.jiankong_4,R.string.jiankong_5 };
    public  ProgressDialog progressDialog;
	public static int onValue = 3;
	/**
	 * Monitor rates in minutes by dialog row; row 0 (value 0) turns monitoring off, so row 3
	 * commits 10 and row 5 commits 30.
	 */
	private int[] monitorRateValues = {0,2,5,10,15,30};
	/**
	 * Row chosen in the rate dialog; showMonitorRateDialog sets it from the stored rate, and the
	 * commit button sends monitorRateValues at this index.
	 */
	private int selectedRateIndex = 0;
	private Dialog rateDialog = null;
	// 选中的定位模式
	private int gpsStatusToSet = 0;
    private RateAdapter rateAdapter = null;
    private Button commitButton = null;
    private RadioGroup locTypeGroup = null;
    private TextView locTypeIndexView = null;
    private ListView rateList = null;
    /**
     * Rate sent by the latest commitMonitorRate call; responseHandler case 1 writes it into the
     * Locator only after the server confirms.
     */
    private int pendingMonitorRate = 0;
    

	private BroadcastReceiver refreshReceiver = null;
	private IntentFilter refreshFilter = null;
	View headRoot = null;
	/**
	 * Row views looked up again on every setUpViews call, so they always belong to the current
	 * header layout.
	 */
	View timeListRow = null,familyNumRow = null,powerRow = null,heartRateRow = null,lightRow = null,voiceRow = null,phoneRow = null,smsRow = null,gpsControlRow = null,gpsSettingRow = null,footprintRow = null;

	/**
	 * Read by mobileHandler; only when it is non-null and reports success is the incoming number
	 * stored on the device.
	 */
	DeviceModifyResponse modifyResponse = null;
	/**
	 * Expects msg.obj to be the new number as a String; a different object type throws
	 * ClassCastException, which the catch below prints.
	 */
	public Handler mobileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (modifyResponse != null && modifyResponse.isSuccess()) {
					device.setMobile((String) msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View bluetoothTipView = null;
	TextView bluetoothTipTextView = null;
	int bluetoothTipResId = R.string.bluetooth_switch;

	/**
	 * "action_refresh_memberlist" reuses the copy already in the user context, and the removal of
	 * the shown device (extra "did") closes the screen. "action_sing_redot" fetches a fresh copy
	 * from the server.
	 */
	private void registerRefreshReceiver() {
		try {
			refreshFilter = new IntentFilter();
			refreshFilter.addAction("action_refresh_memberlist");
			refreshFilter.addAction("action_sing_redot");
			refreshReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// A String switch compares with equals, so the two action names must match the
					// filter entries above exactly.
					switch(action) {
					case "action_refresh_memberlist":
						// Looks up the copy held in the user context; setDevice then rebinds every
						// view through setUpViews, so the screen reflects that copy.
						Device newDevice = ToroApplication.userContext.getDeviceOrSelf(device.getDeviceId());
						if(newDevice != null) {
							setDevice(newDevice);
						} else if (intent.getIntExtra("did", 0) == device.getDeviceId()) {
							finish();
						}
						if(ToroApplication.enableLog){
							System.out.println("======================进入Membersetting");
						}
						break;
					case "action_sing_redot":
						reloadDevice(device);
						break;
					}
				}
			};
			// Registered once from onCreate; onDestroy unregisters it together with
			// bluetoothReceiver.
			registerReceiver(refreshReceiver, refreshFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled by configureViewVisibility for the shown device's type and project; they are static
	 * so the static isFeatureEnabled can read them, and they are shared by every instance.
	 */
	static JSONObject deviceTypeConfig = null, projectConfig = null;

	private View topView = null;
	/**
	 * Set in both onCreate and onResume, so it points at the screen created or resumed most
	 * recently.
	 */
	public static MemberSettingActivity sInstance;

	/**
	 * Sizes a ListView to show all its rows without scrolling: it measures a fresh view for each
	 * row, adds the heights, and adds one divider between each pair of rows.
	 */
	public void fitListViewHeight(ListView lv) {
		try {
			ListAdapter listAdapter = lv.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; ++i) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0); // 计算子项View
				totalHeight += listItem.getMeasuredHeight(); // 累加子项的高度
			}
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// Six rows of 48 px with a 1 px divider give 6 × 48 + 5 × 1 = 293 px; an empty adapter
			// gives 0 + divider × (−1).
			params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
			lv.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Previews a rate row while the dialog is open: row 0 shows the "closed" text and hides the
	 * location-type choice, and row 2 shows "5" followed by the minute string.
	 */
	private void showMonitorRate(int index) {
		try {
			if(index == 0){
				statusView.setText(R.string.monitor_rate_close);
				locTypeGroup.setVisibility(View.GONE);
				locTypeIndexView.setVisibility(View.GONE);
			}else{
				statusView.setText(monitorRateValues[index]+getString(R.string.minite));
				locTypeGroup.setVisibility(View.VISIBLE);
				locTypeIndexView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commits a monitor rate and location type on a background thread and reports back with what
	 * 1. Setting pendingOperation to 0 means a failed reply, which calls resetSwitchState, matches
	 * no switch branch and flips nothing.
	 */
	private void commitMonitorRate(final int rate,final int gpsStatus){
		try {
			pendingMonitorRate = rate;
			pendingOperation = 0;
			showProgressDialog(getString(R.string.commit_msg));
			new Thread() {
				@Override
				public void run() {
					LocatorControlResponse lcResponse = null;
					Device user = ToroApplication.userContext.getSelf();
					try {
						// Passes 0 as the switch flag for rate 0 and 1 otherwise, and a text such
						// as "{monitor_rate:10}"; the last argument is 3 when gpsStatus is 1 and 1
						// for any other value, including 10.
						lcResponse = RequestFactory.locatorControlAlt(user, device,
								rate == 0 ? 0 : 1, "{monitor_rate:" + rate + "}",gpsStatus == 1 ? 3 : 1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when the request throws, so the handler receives a null obj,
						// shows the failure toast, and closes the progress dialog.
						Message msg = new Message();
						msg.obj = lcResponse;
						msg.what = 1;
						responseHandler.sendMessage(msg);
					}
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	 // 正在执行的控制类型
    private int pendingOperation;
    /**
     * Plain path: passing a null type makes the reply arrive as what 2 or 3.
     */
    private void sendLocatorControl(final int typea, final int actionValue,final int deviceId,final boolean isSync){
    	sendLocatorControlWithType(typea, actionValue, deviceId, isSync,null);
    }
	/**
	 * Sends one locator control on a background thread. A null type uses locatorControl and
	 * replies with what 2 (user toggle) or 3 (sync retry); type 3 uses locatorControlV3Default and
	 * replies with 5 or 6. Any other type sends nothing and posts what 0, which no case handles,
	 * though the handler still closes the progress dialog.
	 */
	private void sendLocatorControlWithType(final int typea, final int actionValue,final int deviceId,final boolean isSync,final Integer type){
		try {
			// The online check looks at the shown device even when deviceId names another one; an
			// offline device gets only the alert, with no progress dialog.
			if(!checkDeviceOnline(device)){
				return;
			}
			showProgressDialog(getString(R.string.commit_msg));
			// Stored before the thread starts so the reply handler sees the code of this request.
			pendingOperation = typea;
			// Reuses the shown device when the ids match; otherwise it looks the id up in the user
			// context, as for boundDeviceId from disableBluetoothDiscovery.
			final Device target = deviceId == device.getDeviceId() ? device : ToroApplication.userContext.getDeviceOrSelf(deviceId);
			new Thread() {
				@Override
				public void run() {
					LocatorControlResponse lcResponse = null;
					LocatorControlV3Response lcV3Response = null;
					Device user = ToroApplication.userContext.getSelf();
					try {
						if(type == null){
							lcResponse = RequestFactory.locatorControl(user, target,
									typea, actionValue,null);
						}else if(type == 3){
							// The V3 call takes the two ids directly instead of Device objects.
							lcV3Response = RequestFactory.locatorControlV3Default(user.getDeviceId(), deviceId, typea, actionValue);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						if(type == null){
							msg.obj = lcResponse;
							// isSync marks a retry from a sync icon; on failure responseHandler
							// reverts the switch only for what 2 and 5, because a retry did not
							// move a switch.
							msg.what = isSync ? 3 : 2;
						}else if(type == 3){
							msg.obj = lcV3Response;
							msg.what = isSync ? 6 : 5;
						}
						responseHandler.sendMessage(msg);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private ListView phoneListView;// 电话号码列表
	/**
	 * Shows the header row resId when isFeatureEnabled approves the key fn, and hides it
	 * otherwise.
	 */
	private void setInfoRowVisible(int resId,String fn){
		headRoot.findViewById(resId).setVisibility(isFeatureEnabled(fn) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Writes a Locator's power into powerView and leaves the text alone for other device types. 85
	 * shows "85% " with a trailing space. Above 100, 100 is taken off first, so 150 shows "50%".
	 */
	private void showBatteryLevel(TextView powerView) {
		try {
			if (device instanceof Locator) {// 是locator设备
				int power = ((Locator) device).power;
				if (power > 100) {
					power -= 100;
					powerView.setText(String.valueOf(power) + "%");// 电量
					// After the subtraction, only a stored 300 reaches 200 and shows the charging
					// text.
					if (power == 200) {// 正在充电
						powerView.setText(R.string.charging);
					} else {
						powerView.setText(String.valueOf(power) + "%");// 电量
					}
				} else {
					powerView.setText(power + "% ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private String selectedPhone = null;
	/** 设置备注手机号码 */
	private void showPhoneActionDialog(final Device device,final int phoneOrSms){
		// Asks for a number, then calls it when phoneOrSms is 1 or opens SendSMSActivity with it
		// when phoneOrSms is 2; the number is used for this one action.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MemberSettingActivity.this);
			View menuPanelView = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.edit_phone_number_dialog_view, null);
			builder.setView(menuPanelView);
			builder.setTitle(R.string.set_phone_tip);
			final EditText phoneNumber = (EditText) menuPanelView.findViewById(R.id.phoneNumber);
			Button okbutton = (Button) menuPanelView.findViewById(R.id.okbutton);
			Button cancelButton = (Button) menuPanelView.findViewById(R.id.cancelButton);
			final Dialog dialog = builder.create();
			okbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNum = phoneNumber.getText().toString();
	
					// An invalid number keeps the dialog open behind the toast, so the user can
					// correct it.
					if (!CommonUtils.isPhoneNumber(phoneNum, 1)) {
						Toast.makeText(MemberSettingActivity.this, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
						return;
					} else {
						dialog.dismiss();
						if(phoneOrSms == 1){//打电话
							CommonUtils.callPhone(MemberSettingActivity.this, phoneNum);
						}else if(phoneOrSms == 2){//发短信
							Intent intent = new Intent(MemberSettingActivity.this, SendSMSActivity.class);
							intent.putExtra("nick", device.getNickName());
							intent.putExtra("number", phoneNum);
							intent.putExtra("userid", device.getDeviceId());
							intent.putExtra("flag", 1);
							startActivity(intent);
						}

					}
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
	
				}
			});
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** 恢复开关的状态 **/
	private void revertSwitchState(Integer type){
		// Flips a switch back after a refused or failed change, since a SlideButton has already
		// moved when its listener runs. A null type covers plain-path codes and type 3 covers V3
		// codes. Code 8 means the light on the plain path and shock on V3, so the type must match
		// the path the request used.
		try {
			if(type == null){
				// Code 4 and codes with no branch change nothing; 8 and 9 on this path have no
				// switch, so they show the failure message instead.
				if (pendingOperation != 4) {// 定位
					if (pendingOperation == 7) {// 蓝牙
						bluetoothSwitch.setChecked(bluetoothSwitch.isChecked() ? false : true);
					} else if (pendingOperation == 3) {// GPS
						gpsSwitch.setChecked(gpsSwitch.isChecked() ? false : true);
					} else if (pendingOperation == 8) {// FLASH
						showMessageDialog(getString(R.string.device_light_on_msg_failed));
					} else if (pendingOperation == 9) {// VOICE
						showMessageDialog(getString(R.string.device_voice_msg_failed));
					} else if (pendingOperation == 11) {
						monitorCallSwitch.setChecked(monitorCallSwitch.isChecked() ? false : true);
					} else if (pendingOperation == 5) {
						strangeCallSwitch.setChecked(strangeCallSwitch.isChecked() ? false : true);
					}
				} 
			}else if(type == 3){
				if (pendingOperation == 8) {// 震动
					shockSwitch.setChecked(shockSwitch.isChecked() ? false : true);
				} else if(pendingOperation == 12) {
					receiveMsgSwitch.setChecked(receiveMsgSwitch.isChecked() ? false : true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Used by the strange-call and monitor-call switches, which both pass a null type.
     */
    private void confirmAndSend(final String text,final int type,final boolean flag){
    	confirmAndSendWithType(text, type, flag, null);
    }
	/**
	 * Turning a feature off sends the plain-path control at once. Turning it on first shows text
	 * and sends only after OK; that path passes t so V3 codes could be confirmed too.
	 */
	private void confirmAndSendWithType(final String text,final int type,final boolean flag,final Integer t){
		try {
			if (!flag) {
				sendLocatorControl(type,flag ? 1 : 0,device.getDeviceId(),false);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MemberSettingActivity.this);
				builder.setTitle(R.string.set_phone_tip);// 提示
				builder.setMessage(text);// 消息
				// The OK label sits on the negative button and Cancel on the positive one; each
				// listener follows its label.
				builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLocatorControlWithType(type,flag ? 1 : 0,device.getDeviceId(),false,t);
					}
				});
				builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// No request runs on cancel, so pendingOperation is set here to let
						// revertSwitchState know which switch to flip back.
						pendingOperation = type;
						//恢复开关状态
						revertSwitchState(t);
					}
				});
	
				builder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a feature flag from one config entry. For "sms", "call", "light" and "sound" it reads
	 * the key's own int, so {"sms":1,"call":0} gives true for "sms" and false for "call". Other
	 * keys read "has", so {"has":1} gives true. A missing field throws JSONException and gives
	 * false.
	 */
	public static boolean hasFeature(JSONObject ret,String fn) {
		try {
			if(fn.equals("sms") || fn.equals("call")|| fn.equals("light") || fn.equals("sound")){
				if (ret != null) {
					try {
						if (ret.getInt(fn) == 1) {
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
				}
				return false;
			}
			if (ret != null) {
				try {
					if (ret.getInt("has") == 1) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Repaints the header from the current device. Online rows become clickable. Platform types 10
	 * and 11 show their id and notice switch, and a Locator gets its switches and sync indicators.
	 * Name and head icon are set for every type. It runs after configureViewVisibility, so
	 * visibility set here wins for the rows it touches.
	 */
	private void refreshViews() {
		try {
			// Only isOnline 1 enables these rows; other values leave their previous enabled state
			// and background.
			if (device.getIsOnline() == 1) {
				timeListRow.setEnabled(true);
				timeListRow.setBackgroundResource(R.drawable.view_clicked);
				footprintRow.setEnabled(true);
				footprintRow.setBackgroundResource(R.drawable.view_clicked);
			}
			// Platform devices skip the whole Locator block below.
			if(device.getDeviceType() == 11 || device.getDeviceType() == 10 ){
				platformIdView.setText(getString(R.string.toroid,""+device.getDeviceId()));
				((SlideButton)headRoot.findViewById(R.id.platform_receive_msg)).setChecked(device.getNotice() == 1);
			}else{
			// For each synced feature (Bluetooth, DND, footprints, strange call, monitor call,
			// shock), status 0 shows the progress spinner, 1 shows the switch, and any other value
			// shows the retry icon.
			if (device instanceof Locator) {
				Locator locator = (Locator) device;
				
				// ************************************************蓝牙***********************************************
				if (locator.getBluetoothStatus() == 0) {
					// 正在同步
					bluetoothProgress.setVisibility(View.VISIBLE);
					bluetoothSyncIcon.setVisibility(View.GONE);
					bluetoothSwitch.setVisibility(View.GONE);
				} else if (locator.getBluetoothStatus() == 1) {
					// 同步成功
					bluetoothProgress.setVisibility(View.GONE);
					bluetoothSyncIcon.setVisibility(View.GONE);
					bluetoothSwitch.setVisibility(View.VISIBLE);
				} else {
					// 同步失败
					bluetoothProgress.setVisibility(View.GONE);
					bluetoothSyncIcon.setVisibility(View.VISIBLE);
					bluetoothSwitch.setVisibility(View.GONE);
				}
				
				// ************************************************GPS*******************************************************
				
				// gps switch
				if (locator.getGpsStatus() == 1) {
					// 高精
					gpsSwitch.setChecked(true);
				} else {
					// 省电
					gpsSwitch.setChecked(false);
				}
				
				// ************************************************蓝牙***********************************************
				if (locator.getIsBluetoothOn() == 1) {
					// 打开
					bluetoothSwitch.setChecked(true);
					// When pairing is awaited, the address is cleared and recorded empty for this
					// device in the service map, the adapter is enabled, discovery starts, and
					// message 1 goes to uiHandler.
					if (bluetoothWaiting) {
						// 是否等待配对
						bluetoothAddress = "";
						if (!bluetoothAdapter.isEnabled()) {
							bluetoothAdapter.enable();
						}
						BtListenerService.deviceAddressMap.put(device.getDeviceId(), bluetoothAddress);
						bluetoothAdapter.startDiscovery();
						uiHandler.sendEmptyMessage(1);
					}
				} else if (locator.getIsBluetoothOn() == 0) {
					// 关闭
					bluetoothSwitch.setChecked(false);
				} else if (locator.getIsBluetoothOn() == -1) {
					// A value of -1 means the device lacks the feature, so the whole row is
					// hidden, not just the switch.
					headRoot.findViewById(R.id.blueToothViewTop).setVisibility(View.GONE);
				}
				
				// ********************************************************DND*******************************************
				if (locator.getDndStatus() == 0) {
					// 正在同步
					dndProgress.setVisibility(View.VISIBLE);
					dndSyncIcon.setVisibility(View.GONE);
				} else if (locator.getDndStatus() == 1) {
					// 同步成功
					dndProgress.setVisibility(View.GONE);
					dndSyncIcon.setVisibility(View.GONE);
				} else {
					// 同步失败
					dndProgress.setVisibility(View.GONE);
					dndSyncIcon.setVisibility(View.VISIBLE);
				}
				
				// ***********************************************轨迹***************************************************
			
				if (locator.getFootprintsMode() == 2) {
					// 高精准
					footprintModeView.setText(getString(R.string.accuracy_first));
				} else if (locator.getFootprintsMode() == 1) {
					// 省电优先
					footprintModeView.setText(getString(R.string.power_first));
				} else if (locator.getFootprintsMode() == -1) {
					// 该设备不含有轨迹服务
					headRoot.findViewById(R.id.footprintsServiceViewTop).setVisibility(View.GONE);
				}
				
				if (locator.getFootPrintsStatus() == 0) {
					// 正在同步
					footprintProgress.setVisibility(View.VISIBLE);
					footprintSyncIcon.setVisibility(View.GONE);
				} else if (locator.getFootPrintsStatus() == 1) {
					// 同步成功
					footprintProgress.setVisibility(View.GONE);
					footprintSyncIcon.setVisibility(View.GONE);
				} else {
					// 同步失败
					footprintProgress.setVisibility(View.GONE);
					footprintSyncIcon.setVisibility(View.VISIBLE);
				}
				
				
				// ************************************************查询余额**************************************************
				// 余额
				boolean enabled = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
				// The balance row needs both a Chinese default locale and ye == 1, and it
				// overrides the "ye" config check made earlier in configureViewVisibility.
				if(enabled){
					headRoot.findViewById(R.id.checkBalanceViewTop).setVisibility(locator.getYe() == 1 ? View.VISIBLE : View.GONE);
				}else{
					headRoot.findViewById(R.id.checkBalanceViewTop).setVisibility(View.GONE);
				}
				
				// *************************************************发短信*************************************************
				// 发短信
				if(locator.getSendsms() == -1){
					// A device value of -1 defers to the "sendSMS" config flag; any other value
					// decides directly, with 1 showing the row.
					headRoot.findViewById(R.id.ll_sendMsgViewTop).setVisibility(isFeatureEnabled("sendSMS") ? View.VISIBLE : View.GONE);
				}else{
					headRoot.findViewById(R.id.ll_sendMsgViewTop).setVisibility(locator.getSendsms() == 1 ? View.VISIBLE : View.GONE);
				}
				
				// ****************************************************闹钟*********************************************
				// 闹钟
				headRoot.findViewById(R.id.alarmClockTopView).setVisibility(locator.getAlarm_clock() == 1 ? View.VISIBLE : View.GONE);
				// ************************************************Wi-Fi打卡**************************************************
				// wifi打卡
				headRoot.findViewById(R.id.wifiCheckinTopView).setVisibility(locator.getWifi_check() == 1 ? View.VISIBLE : View.GONE);
				// ************************************************心率**************************************************
				// 心率
				headRoot.findViewById(R.id.rl_heart_rate).setVisibility(locator.getHr() == 1 ? View.VISIBLE : View.GONE);
				// ************************************************计步**************************************************
				// 计步
				headRoot.findViewById(R.id.rl_step_counter).setVisibility(locator.getStep() == 1 ? View.VISIBLE : View.GONE);
				// ************************************************一卡通方案**************************************************
				// 一卡通方案
				headRoot.findViewById(R.id.rl_card_solution).setVisibility(locator.getTc() == 1 ? View.VISIBLE : View.GONE);
				// ************************************************缺少激活操作**************************************************
				// 缺少激活操作
				headRoot.findViewById(R.id.rl_noper).setVisibility(locator.getActivate() == -1 ? View.VISIBLE : View.GONE);
				// ************************************************自定义设置**************************************************
				// 自定义设置
				headRoot.findViewById(R.id.ll_custom_bg).setVisibility(locator.getBg() == 1 ? View.VISIBLE : View.GONE);
				// ************************************************陌生来电*********************************************
			
				if (locator.getmStrangeCall_status() == 0) {
					// 正在同步
					strangeCallProgress.setVisibility(View.VISIBLE);
					strangeCallSyncIcon.setVisibility(View.GONE);
					strangeCallSwitch.setVisibility(View.GONE);
				} else if (locator.getmStrangeCall_status() == 1) {
					// 同步成功
					strangeCallProgress.setVisibility(View.GONE);
					strangeCallSyncIcon.setVisibility(View.GONE);
					strangeCallSwitch.setVisibility(View.VISIBLE);
				} else {
					// 同步失败
					strangeCallProgress.setVisibility(View.GONE);
					strangeCallSyncIcon.setVisibility(View.VISIBLE);
					strangeCallSwitch.setVisibility(View.GONE);
				}
				
				if (locator.getIsStrangeCallOn() == 1) {
					// 打开
					strangeCallSwitch.setChecked(true);
				} else if (locator.getIsStrangeCallOn() == 0) {
					// 关闭
					strangeCallSwitch.setChecked(false);
				} else if (locator.getIsStrangeCallOn() == -1) {
					headRoot.findViewById(R.id.strangeCallViewTop).setVisibility(View.GONE);
				}
				
				// Monitor call has four states: 0 and 1 show a switch with sync state and drop the
				// row's click; -1 hides the row; 2 hides the switch and makes the row open
				// CallBackAty.
				if (locator.getIsMonitorCall() == 1 || locator.getIsMonitorCall() ==0) {

					if (locator.getmMonitorCall_status() == 0) {
						// 正在同步中
						monitorCallProgress.setVisibility(View.VISIBLE);
						monitorCallSyncIcon.setVisibility(View.GONE);
						monitorCallSwitch.setVisibility(View.GONE);
					} else if (locator.getmMonitorCall_status() == 1) {
						// 同步成功
						monitorCallProgress.setVisibility(View.GONE);
						monitorCallSyncIcon.setVisibility(View.GONE);
						monitorCallSwitch.setVisibility(View.VISIBLE);
					} else {
						monitorCallProgress.setVisibility(View.GONE);
						monitorCallSyncIcon.setVisibility(View.VISIBLE);
						monitorCallSwitch.setVisibility(View.GONE);
					}
					// ************************************************监听***********************************************
					if (locator.getIsMonitorCall() == 1) {
						// 打开
						monitorCallSwitch.setChecked(true);
					} else if (locator.getIsMonitorCall() == 0) {
						monitorCallSwitch.setChecked(false);
					}
					// For the switch states, the call-back arrow is hidden and the row's click is
					// cleared, so only the switch acts.
					headRoot.findViewById(R.id.toCallBack).setVisibility(View.GONE);
					headRoot.findViewById(R.id.monitorCallViewTop).setOnClickListener(null);
				} else if (locator.getIsMonitorCall() == -1) {
					headRoot.findViewById(R.id.monitorCallViewTop).setVisibility(View.GONE);
				} else if (locator.getIsMonitorCall() == 2) {
					monitorCallProgress.setVisibility(View.GONE);
					monitorCallSyncIcon.setVisibility(View.GONE);
					monitorCallSwitch.setVisibility(View.GONE);
				
					headRoot.findViewById(R.id.toCallBack).setVisibility(View.VISIBLE);
					headRoot.findViewById(R.id.monitorCallViewTop).setOnClickListener(this);

				}
				// **********************************************震动*******************************************
			
				if (locator.getShockStatus() == 0) {
					// 正在同步
					shockProgress.setVisibility(View.VISIBLE);
					shockSyncIcon.setVisibility(View.GONE);
					shockSwitch.setVisibility(View.GONE);
				} else if (locator.getShockStatus() == 1) {
					// 同步成功
					shockProgress.setVisibility(View.GONE);
					shockSyncIcon.setVisibility(View.GONE);
					shockSwitch.setVisibility(View.VISIBLE);
				} else {
					// 同步失败
					shockProgress.setVisibility(View.GONE);
					shockSyncIcon.setVisibility(View.VISIBLE);
					shockSwitch.setVisibility(View.GONE);
				}
				
				if (locator.getShock() == 1) {
					// 打开
					shockSwitch.setChecked(true);
				} else if (locator.getShock() == 0) {
					shockSwitch.setChecked(false);
				} else if (locator.getShock() == -1) {
					headRoot.findViewById(R.id.shockView).setVisibility(View.GONE);
				}
				
				// isSwitchOn 0 shows the "closed" text; otherwise the stored rate is shown, e.g.
				// 10 followed by the minute string.
				if (locator.getIsSwitchOn() == 0) {
					statusView.setText(R.string.monitor_rate_close);
				} else {
					statusView.setText(locator.getMonitorRate()+getString(R.string.minite));
				}
				
			}
		}	
			

            // The remark name wins; the nick name is used only when the remark is empty.
            String deviceName = device.getRemarkName();
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = device.getNickName();
            }
            nameView.setText(deviceName);
			if(titleView != null){
				titleView.setText(nameView.getText());
			}
			// The bitmap returned at once is shown when non-null, and the listener sets the icon
			// again if a bitmap arrives later.
			Bitmap bm = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {

				@Override
				public void onBitmapLoaded(String url, Bitmap bm) {
					if (bm != null) {
						headIcon.setImageBitmap(bm);
					}
				}
			}).loadImage(device, 0, "", true, true, 1, "");
			if (bm != null) {
				headIcon.setImageBitmap(bm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断当前设备是否支持某项功能
	 */
	public static boolean isFeatureEnabled(String key){
		try {
			// Looks the key up in projectConfig first and in deviceTypeConfig second, then lets
			// hasFeature read the entry found. A project entry overrides the type entry, so
			// {"gps":{"has":0}} in the project beats {"gps":{"has":1}} in the type. No entry in
			// either gives false, as does a null deviceTypeConfig, through the outer catch.
			boolean ret = true;
			String temKey = null;
			// These four keys share the "fn" entry, whose fields are per key.
			if(key.equals("sms") || key.equals("call")|| key.equals("light") || key.equals("sound")){
				temKey = "fn";
			}
			JSONObject retType = null;
			try {
				if (temKey != null) {
					// A value that is not a JSONObject throws ClassCastException; only the outer
					// catch handles it, and the result is false.
					retType = deviceTypeConfig.has(temKey) ? (JSONObject) (deviceTypeConfig.get(temKey)) : null;
				} else {
					if(deviceTypeConfig.has(key)){
						retType = (JSONObject) deviceTypeConfig.get(key);
					}
				}
			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			JSONObject retProject = null;
			if (projectConfig != null) {
				try {
					if (temKey != null) {
						retProject = projectConfig.has(temKey) ? (JSONObject) (projectConfig.get(temKey)) : null;
					} else {
						retProject = projectConfig.has(key) ? (JSONObject) projectConfig.get(key) : null;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The project entry is tested first even when the type entry is also present.
			if(retProject != null){
				ret = hasFeature(retProject, key);
			}else if(retType != null){
				ret = hasFeature(retType, key);
			}else{
				ret = false;
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void configureViewVisibility(){
		  try {
			// Resets to the default layout first, so rebinding for a device of another type does
			// not keep the previous type's visibility.
			headRoot.findViewById(R.id.platform_detail).setVisibility(View.GONE);	  
			headRoot.findViewById(R.id.platform_setting).setVisibility(View.GONE);
			headRoot.findViewById(R.id.platform_id).setVisibility(View.GONE);	
			headRoot.findViewById(R.id.unfollow_platform).setVisibility(View.GONE);
			headRoot.findViewById(R.id.add_platform).setVisibility(View.GONE);
			
			headRoot.findViewById(R.id.toMemberDetail).setVisibility(View.VISIBLE);
			headRoot.findViewById(R.id.device_fn).setVisibility(View.VISIBLE);	  
			headRoot.findViewById(R.id.contentLyt).setVisibility(View.VISIBLE);	  
			headRoot.findViewById(R.id.setting_group2).setVisibility(View.VISIBLE);	  
			headRoot.findViewById(R.id.setting_group3).setVisibility(View.VISIBLE);
			headRoot.findViewById(R.id.device_instructions).setVisibility(View.VISIBLE);
	        int deviceType = device.getDeviceType();
	        // Type 18 hides the content, the second setting group and the function rows, and keeps
	        // the rest of the defaults.
	        if(deviceType == 18){
	        	headRoot.findViewById(R.id.contentLyt).setVisibility(View.GONE);	  
				headRoot.findViewById(R.id.setting_group2).setVisibility(View.GONE);	  
				headRoot.findViewById(R.id.device_fn).setVisibility(View.GONE);	  
	        }else if(deviceType == 11 || deviceType == 10 || deviceType == 4 || deviceType == 5|| deviceType == 6|| deviceType == 13){
				headRoot.findViewById(R.id.voiceOn).setVisibility(View.GONE);
				headRoot.findViewById(R.id.lightOn).setVisibility(View.GONE);
				headRoot.findViewById(R.id.contentLyt).setVisibility(View.GONE);	  
				headRoot.findViewById(R.id.setting_group2).setVisibility(View.GONE);	  
				headRoot.findViewById(R.id.setting_group3).setVisibility(View.GONE);
				headRoot.findViewById(R.id.device_instructions).setVisibility(View.GONE);
	        	// Platform types 10 and 11 swap the member rows for the platform card and remove
	        	// the head click, so tapping the head opens nothing.
	        	if(deviceType == 11 || deviceType == 10){
					headRoot.findViewById(R.id.device_fn).setVisibility(View.GONE);	  
					headRoot.findViewById(R.id.member_head).setOnClickListener(null);
					headRoot.findViewById(R.id.toMemberDetail).setVisibility(View.GONE);	  
			       
					headRoot.findViewById(R.id.platform_detail).setVisibility(View.VISIBLE);	  
				    headRoot.findViewById(R.id.platform_setting).setVisibility(View.VISIBLE);	  
				    platformIdView.setVisibility(View.VISIBLE);
				    // openType 1 shows the add button and hides unfollow, message receiving, the
				    // teacher hint, class and schedule; any other value shows the follower rows
				    // instead.
				    headRoot.findViewById(R.id.unfollow_platform).setVisibility(openType == 1 ? View.GONE : View.VISIBLE);
					headRoot.findViewById(R.id.add_platform).setVisibility(openType == 1 ? View.VISIBLE : View.GONE);
					headRoot.findViewById(R.id.platform_receive_msg_view).setVisibility(openType == 1 ? View.GONE : View.VISIBLE);
					platformTeacherHint.setVisibility(openType == 1 ? View.GONE : View.VISIBLE);
					if(!StringUtils.isEmpty(device.getDesc())){
						((TextView)headRoot.findViewById(R.id.platform_description)).setText(device.getDesc());
					}
					((TextView)headRoot.findViewById(R.id.platform_type)).setText(device.getCategory() == 1 ? R.string.platform_school : R.string.platform_agency);
					((TextView)headRoot.findViewById(R.id.platform_mobile)).setText(device.getMobile());
					if(device.getWebsite() == null){
						headRoot.findViewById(R.id.platform_website_view).setVisibility(View.GONE);
					}else{
						headRoot.findViewById(R.id.platform_website_view).setVisibility(View.VISIBLE);
						((TextView)headRoot.findViewById(R.id.platform_website)).setText(device.getWebsite());
					}
					if(device.getTeacher() == null){
						headRoot.findViewById(R.id.platform_teacher_view).setVisibility(View.GONE);
					}else{
						headRoot.findViewById(R.id.platform_teacher_view).setVisibility(View.VISIBLE);
					}
					if(device.getClassString() == null || openType == 1){
						headRoot.findViewById(R.id.platform_class_view).setVisibility(View.GONE);
					}else{
						headRoot.findViewById(R.id.platform_class_view).setVisibility(View.VISIBLE);
						((TextView)headRoot.findViewById(R.id.platform_class)).setText(device.getClassName());
					}
					if(device.getSchedule() == null || openType == 1){
						headRoot.findViewById(R.id.platform_schedule_view).setVisibility(View.GONE);
					}else{
						headRoot.findViewById(R.id.platform_schedule_view).setVisibility(View.VISIBLE);
					}
				}
	        }else{
	        	// Role 2 hides the control rows, lights, voice, both setting groups and the
	        	// manual; the admin-control row is hidden only for other roles.
	        	boolean isAdmin =  device instanceof Locator && ((Locator)device).getMyRoleToLocator() == 2;//管理员
	        	headRoot.findViewById(R.id.member_admin_control).setVisibility(isAdmin ? View.GONE : View.VISIBLE);	
				headRoot.findViewById(R.id.lightOn).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
				headRoot.findViewById(R.id.voiceOn).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
				headRoot.findViewById(R.id.setting_group2).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
				headRoot.findViewById(R.id.setting_group3).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
				headRoot.findViewById(R.id.device_instructions).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
	        	
	  
	        	// Only this branch loads the configs, so for other types deviceTypeConfig and
	        	// projectConfig keep whatever the previous device left.
	        	int projectId = device.getProjectId();
	        	try {

					// Config is keyed by the device type as a string, e.g. type 7 reads "7"; a
					// failure clears both configs and returns, leaving the feature rows at their
					// defaults.
					deviceTypeConfig = (JSONObject) (ToroApplication.getConfigJson().get(""
									+ deviceType));
				} catch (Exception e1) {
					e1.printStackTrace();
					deviceTypeConfig = null;
					projectConfig = null;
					return;
				}
	        	try {
					// The project entry is nested inside the type entry under the project id as a
					// string; when it is absent, isFeatureEnabled uses the type entry alone.
					projectConfig = (JSONObject) deviceTypeConfig.get("" + projectId);
				} catch (JSONException e) {
					e.printStackTrace();
					projectConfig = null;
				}
				
			    
				// Family numbers follow config for admins and non-admins alike; the rows below
				// apply only to non-admins.
				setInfoRowVisible(R.id.info_family_num,"contact");
				if(!isAdmin){
					setInfoRowVisible(R.id.phone_view,"call");
					setInfoRowVisible(R.id.sms_view,"sms");
					setInfoRowVisible(R.id.voiceOn,"sound");
					setInfoRowVisible(R.id.lightOn,"light");

					setInfoRowVisible(R.id.checkBalanceViewTop,"ye");
					setInfoRowVisible(R.id.ll_sendMsgViewTop,"sendSMS");
					setInfoRowVisible(R.id.white_time_list,"dnd");
					setInfoRowVisible(R.id.wifiCheckinTopView,"wifi_checkin");
					setInfoRowVisible(R.id.alarmClockTopView,"alarm_clock");
					setInfoRowVisible(R.id.modify_gps_control,"monitor_service");
					setInfoRowVisible(R.id.footprintsServiceViewTop,"foot");
					setInfoRowVisible(R.id.monitorCallViewTop,"is_monitor_call");
					setInfoRowVisible(R.id.gpsSettingTopView,"gps");
					setInfoRowVisible(R.id.strangeCallViewTop,"is_strange_call");
					setInfoRowVisible(R.id.blueToothViewTop,"is_bluetooth_on");
					setInfoRowVisible(R.id.shockView,"shake");
					
					setInfoRowVisible(R.id.power_mgr,"battery");
				
					setInfoRowVisible(R.id.advanced_settings_view,"advance");
					setInfoRowVisible(R.id.device_instructions,"manual");
	        	
	        	
				// For types 12, 7 and 16, mode -1 shows footprints and the time list and hides the
				// profile row; any other mode hides both rows whatever the config said.
				if (deviceType == 12 || deviceType == 7||  deviceType == 16) {
					if(device instanceof Locator && ((Locator)device).getMode() == -1){
						headRoot.findViewById(R.id.footprintsServiceViewTop).setVisibility(View.VISIBLE);
						headRoot.findViewById(R.id.profilemodeView).setVisibility(View.GONE);
						headRoot.findViewById(R.id.white_time_list).setVisibility(View.VISIBLE);
					}else{
						headRoot.findViewById(R.id.white_time_list).setVisibility(View.GONE);
						headRoot.findViewById(R.id.footprintsServiceViewTop).setVisibility(View.GONE);
					}
					
				}
				}

	        }}catch(Exception e){
	        	e.printStackTrace();
	        }
	  }
	/** 打电话 */
	private void callDevice(Device device) {
		try {
			// A number counts as missing when mobile1 is null or empty, or when mobile2 is null or
			// "0".
			String mobile1 = device.getMobile();
			String mobile2 = device.getMobile2();
			// With both missing, types 4, 5 and 6 get a toast; other types are asked for a number
			// to call.
			if ((mobile1 == null || "".equals(mobile1)) && (mobile2 == null || "0".equals(mobile2))) {// 如果手机号码为空
				selectedPhone = null;
				if(device.getDeviceType() == 4 || device.getDeviceType() == 5 || device.getDeviceType() == 6){
					Toast.makeText(MemberSettingActivity.this, R.string.tip_no_phonecall, Toast.LENGTH_SHORT).show();
					return;
				}
				showPhoneActionDialog(device,1);
	
			} else {
				// With both present, a list dialog lets the user choose; with one, it is dialled
				// at once.
				if ((mobile1 != null && !"".equals(mobile1)) && (mobile2 != null && !"0".equals(mobile2))) {// 如果两个号码都有的情况
					// phoneNumbers backs PhoneListAdapter, so it is cleared and refilled before
					// the adapter is attached.
					phoneNumbers.clear();
					phoneNumbers.add(mobile1);
					phoneNumbers.add(mobile2);
					final AlertDialog.Builder builder1 = new AlertDialog.Builder(MemberSettingActivity.this);
					View menuPanelView1 = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.select_mobile_to_call, null);
					phoneListView = (ListView) menuPanelView1.findViewById(R.id.mobile_list);
					phoneListView.setAdapter(new PhoneListAdapter());// 设置适配器
					builder1.setView(menuPanelView1);
					final Dialog dialog = builder1.create();
					dialog.show();
					// 列表的触摸事件
					phoneListView.setOnItemClickListener(new OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							selectedPhone = phoneNumbers.get(position);
							dialog.dismiss();
							CommonUtils.dialPhone(MemberSettingActivity.this, selectedPhone);
						}
					});
	
				} else {
					// mobile1 "" and mobile2 "123" dials "123"; mobile1 "555" alone dials "555".
					if (mobile1 != null && !"".equals(mobile1)) {
						selectedPhone = device.getMobile();
					} else {
						selectedPhone = device.getMobile2();
					}
					
					CommonUtils.dialPhone(MemberSettingActivity.this, selectedPhone);
	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	private void showMessageDialog(String message){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);// 提示
			builder.setMessage(message);// 消息
			builder.setPositiveButton(R.string.button_ok, null);
			builder.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	// 发短信
	private void sendSmsToDevice(Device member) {
		try {
			// Only the first number is used for SMS.
			String mobile1 = member.getMobile();
			// A missing number prompts for one, except on types 4, 5 and 6, which fall to the
			// toast below.
			if ((mobile1 == null || "".equals(mobile1)) && (member.getDeviceType() != 4 && member.getDeviceType() != 5 && member.getDeviceType() != 6)) {// 如果手机号码为空
				showPhoneActionDialog(member,2);
			} else {
				if (mobile1 != null && !"".equals(mobile1)) {// 号码不为空
					String number = "";
					// When the member is the user's own device, the number field is left empty.
					if (ToroApplication.userContext.getSelf().getDeviceId() != member.getDeviceId()) { // 不是自己
						number = mobile1;
					}
					Intent intent = new Intent(MemberSettingActivity.this, SendSMSActivity.class);
					
					intent.putExtra("nick", member.getNickName());
					intent.putExtra("number", number);
					intent.putExtra("userid", member.getDeviceId());
					intent.putExtra("flag", 1);
					startActivity(intent);
					
				} else {
					Toast.makeText(MemberSettingActivity.this, R.string.tip_no_phonecall, Toast.LENGTH_SHORT).show();
				}
	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Creates a new dialog on each call and overwrites the field; it cannot be cancelled, so it
	 * closes only when a handler dismisses it.
	 */
	private void showProgressDialog(String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	
    /**
     * Only isOnline 0 counts as offline and shows the alert; any other value, or an exception,
     * returns true.
     */
    private boolean checkDeviceOnline(Device device)
    {
    	try {
    		if (device.getIsOnline() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberSettingActivity.this);
                builder.setTitle(R.string.set_phone_tip);
                builder.setMessage(R.string.device_offline_tip);
                builder.setPositiveButton(R.string.button_ok, null);
                builder.show();
                return false;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return true;
    }

    private List<String> phoneNumbers = new ArrayList<String>();
	private FriendsAddResponse addResponse = null;
	

	/**
	 * Closes the progress dialog opened by unfollowPlatform and reports the result held in
	 * removeResponse.
	 */
	@Override
	protected boolean handleActionMessage(Message msg) {
		progressDialog.dismiss();
		showDeleteResult();
		return true;
	}

	/**
	 * Types 4, 5, 6, 10 and 11 open Mobile_UserMsgActivity. Others open MemberMsgActivity for
	 * request 100, and its return finishes this screen in onActivityResult.
	 */
	private void openMemberMessages() {
		try {
			if (device.getDeviceType() == 4 || device.getDeviceType() == 5 || device.getDeviceType() == 6 || device.getDeviceType() == 10|| device.getDeviceType() == 11) {
				Intent intent = new Intent(MemberSettingActivity.this, Mobile_UserMsgActivity.class);
				intent.putExtra("currentUserId", device.getDeviceId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(MemberSettingActivity.this, MemberMsgActivity.class);
				intent.putExtra("currentUserId", device.getDeviceId());
				startActivityForResult(intent, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 重置开关的状态 **/
	private void resetSwitchState() {
		revertSwitchState(null);
	}

	/**
	 * Turns Bluetooth off for boundDeviceId, which is not necessarily the shown device, and turns
	 * the local adapter off without waiting for the reply.
	 */
	private void disableBluetoothDiscovery() {
		try {
		    bluetoothMode = 0;
		    sendLocatorControl(7, 0,boundDeviceId,false);
			bluetoothAdapter.disable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Handles Bluetooth and reload events on the main thread. Bluetooth events do nothing for
	 * device types other than Locator.
	 */
	public class BluetoothHandler extends Handler {

		/**
		 * Runs on the main thread. Message 4 marks Bluetooth on, 10 marks it off and stops
		 * discovery, and 11 rebinds the screen after reloadDevice. Other codes, such as 1 and 6,
		 * only record lastMessageWhat and call showDialog(1). Messages are dropped once the screen
		 * is finishing.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				lastMessageWhat = msg.what;
				Locator member = device instanceof Locator ? (Locator) device : null;
				if(!isFinishing()){
					showDialog(1);
					switch (msg.what) {
					case 4:
						member.setIsBluetoothOn(1);
						bluetoothSwitch.setChecked(true);
						break;
					case 10:
						member.setIsBluetoothOn(0);
						bluetoothSwitch.setChecked(false);
						disableBluetoothDiscovery();
						break;
					case 11 :{
						// reloadDevice has already stored the fresh copy in the device field, so
						// this rebinds the views to it.
						setDevice(device);
						break;
					}
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A found device is matched by name: it must contain a dash and start with the
				// expected prefix, compared case-insensitively.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.e("EXTRA_DEVICE", "found device " + device.getName() + "==" + device.getAddress());
					String dName = device.getName();
					if (dName != null) {
						int dashIndex = dName.indexOf("-");
						if (dashIndex != -1 && dName.toUpperCase().startsWith("TORO")) {
							// The text after the first dash, trimmed, is the device id; a suffix "
							// 1234" gives 1234, and a non-numeric suffix throws
							// NumberFormatException, which the catch below prints.
							int dId = Integer.valueOf(dName.substring(dashIndex + 1, dName.length()).trim());
							if (dId == boundDeviceId) {
								// A running listener service is stopped so it restarts with the
								// address just found.
								if(CommonUtils.isServiceRunning(context, "com.pridanor.together.service.BtListenerService")){
									stopService(new Intent(context,BtListenerService.class));
								}
								BtListenerService.setHandler(uiHandler);
								bluetoothAddress = device.getAddress();
								Intent i = new Intent(context, BtListenerService.class);
								i.putExtra("address", device.getAddress());
								startService(i);
								// Discovery stops once the bound device is found, so the finished
								// branch sees a non-empty address.
								bluetoothAdapter.cancelDiscovery();
							}
						}
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Log.e("EXTRA_DEVICE", "found device ACTION_DISCOVERY_FINISHED");

					// An empty address after a scan while Bluetooth is wanted on means the device
					// was not found, which is reported to uiHandler as message 6.
					if ("".equals(bluetoothAddress) && bluetoothMode == 1) {
						uiHandler.sendEmptyMessage(6);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	 	}
	};
	
	/**
	 * Follows the platform on a background thread; the reply is left in addResponse, and message 7
	 * carries no obj.
	 */
	private void addPlatform(){
		try {
			showProgressDialog(getString(R.string.commit_msg));
			new Thread() {
				@Override
				public void run() {
	
					try {

						addResponse = RequestFactory.friendsAdd(ToroApplication.userContext.getSelf(), device);
	
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message msg2 = new Message();
						msg2.what = 7;
						responseHandler.sendMessage(msg2);
					}
	
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a fresh copy of the device by id, stores it in the user context, writes the context
	 * to the file named by the configured device id, and posts 11 so the main thread rebinds. An
	 * empty result list throws inside the try, so nothing changes.
	 */
	public void reloadDevice(final Device device){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					final Device device2 = RequestFactory.friends(ToroApplication.userContext.getSelf(), ""+device.getDeviceId(), 0l).getDevices().get(0);
					ToroApplication.userContext.updateDevice(device2);
					FileUtils.writeObjectToFile(ToroApplication.configure.getDeviceid() + "", ToroApplication.userContext, MemberSettingActivity.this);
					// The field is taken from the context after updateDevice, not from device2
					// directly.
					MemberSettingActivity.this.device = ToroApplication.userContext.getDeviceOrSelf(MemberSettingActivity.this.device.getDeviceId());
					uiHandler.sendEmptyMessage(11);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}.start();
	}
	
	
	/**
	 * Replaces the shown device and rebuilds every view for it; setUpViews reattaches listeners
	 * and reruns both visibility passes.
	 */
	public void setDevice(Device device) {
		try {
			this.device = device;
			setUpViews(findViewById(R.id.member_set_head));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A RESULT_OK reply with data replaces the device from its "device" extra and rebinds. Request
	 * 100 then finishes the screen whatever its result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && data != null) {
				Device device = (Device) data.getSerializableExtra("device");
				this.device = device;
				setUpViews(findViewById(R.id.member_set_head));
			}
			if(requestCode == 100) {
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Routes header clicks by view id. Only Resources.NotFoundException is caught here, unlike the
	 * other methods of this class.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			//************************************************退出*************************************
			case R.id.ll_back:
				finish();
				break;
			//************************************************发短信***********************************
			// 查询发短信
			case R.id.rl_sendMsg:{
			    Intent intent = new Intent(this,SendDuanxin.class);
			    intent.putExtra("deviceId", device.getDeviceId());
			    startActivity(intent);
			    break;
			}
			case R.id.checkBalanceView:{
			    Intent intent = new Intent(this,CheckBalanceAty.class);
			    intent.putExtra("deviceId", device.getDeviceId());
			    startActivity(intent);
			    break;
			}
			//*******************************************开灯 放声音*****************************
			// 打开闪光灯模式
			case R.id.lightOn: {
				sendLocatorControl(8, 1,device.getDeviceId(),false);
				break;
			}
			// 报警模式
			case R.id.voiceOn: {
				sendLocatorControl(9, 1,device.getDeviceId(),false);
				break;
			}
			
			//***********************************************打电话 发短信*********************************
			// 打电话
			case R.id.phone_view: {
				callDevice(device);
				break;
			}
			// 发短信
			case R.id.sms_view: {
				sendSmsToDevice(device);
				break;
			}
			
			//**********************************************发送消息 留言*************************************
			// member Head
			case R.id.member_head: {
				openMemberMessages();
				break;
			}
			// 发送消息
			case R.id.send_msg: { 
				// 重置新消息
			    noticeManager.setUserInt("newmsg", "" + device.getDeviceId(), 0);
			    noticeManager.setUserInt("newmsg", "" + device.getDeviceId(), 0);
				if(MainMenusActivity.unreadMsgCounts.containsKey(device.getDeviceId())){
				    MainMenusActivity.unreadMsgCounts.remove(Integer.valueOf(device.getDeviceId()));
				}
				
				Intent intent = new Intent(MemberSettingActivity.this, MsgActivity.class);
				intent.putExtra("device", device);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			}
			// 信息管理
			case R.id.info_mgr: { 
			    noticeManager.setUserInt("new_communication", "" + device.getDeviceId(), 0);
				if (ToroApplication.enableLog) {
					System.out.println("========================yy执行保存");
				}
				Intent intent = new Intent(MemberSettingActivity.this, CloudDataActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("id", device.getDeviceId());
				startActivity(intent);
				break;
			}
			// 亲情号码信息管理
			case R.id.info_family_num: { 
				Intent intent = new Intent(MemberSettingActivity.this, NumberKeySetActivity.class);
				intent.putExtra("userid", device.getDeviceId());
				startActivity(intent);
				break;
			}
			// 供电方式及电量
			case R.id.power_mgr: { 
				Locator locator = (Locator) device;
				Intent intent = new Intent(MemberSettingActivity.this, PowerMgrActivity.class);
				intent.putExtra("userId", locator.getDeviceId());
				intent.putExtra("power", locator.getPower());
				intent.putExtra("powerTime", locator.getPowerTime());
				intent.putExtra("lastChargeTime", locator.getLastChargeTime());
				startActivity(intent);
				break;
			}
			
			//******************************************切换模式 调节定位频率*************************************
			case R.id.modify_gps_control: {
				// GPS监控
				showMonitorRateDialog();
				break;
			}
			
			//****************************************平台*****************************************************
			// 平台设置
			case R.id.platform_website_view: {
				
				Intent intent = new Intent(MemberSettingActivity.this, PlatformAnnouncement.class);
				intent.putExtra("platformName", device.getName());
				intent.putExtra("url", device.getWebsite());
				startActivity(intent);
				break;
			}
			case R.id.platform_teacher_view: {
				
				Intent intent = new Intent(MemberSettingActivity.this, PlatformAnnouncement.class);
				intent.putExtra("platformName", device.getName());
				intent.putExtra("url", device.getTeacher());
				
				startActivity(intent);
				break;
			}
			case R.id.platform_class_view: {
				Intent intent = new Intent(MemberSettingActivity.this, PlatformAnnouncement.class);
				intent.putExtra("platformName", device.getName());
				intent.putExtra("url", device.getClassUrl());
				startActivity(intent);
				break;
			}
			case R.id.platform_schedule_view: {
				
				Intent intent = new Intent(MemberSettingActivity.this, PlatformAnnouncement.class);
				intent.putExtra("platformName", device.getName());
				intent.putExtra("url", device.getSchedule());
				startActivity(intent);
				break;
			}
			// 位置
			case R.id.platform_location: {

				if (device.getLat() != 0 || device.getLon() != 0) {
					LocationMsg msg = new LocationMsg();
					msg.latitude = device.getLat();
					msg.longitude = device.getLon();
					msg.time = System.currentTimeMillis();
					msg.deviceId = device.getDeviceId();
				}
				break;
			}
			// 取消关注
			case R.id.unfollow_platform: {
				confirmUnfollow();
				break;
			}
			case R.id.add_platform: {
				addPlatform();
				break;
			}
			
			//*************************************轨迹******************************************************
			//设置
			case R.id.profilemodeView : {
			    Intent intent = new Intent(this, ProfilesAty_new.class);
			    intent.putExtra("fid", device.getDeviceId());
			    startActivity(intent);
				
				break;
			}
			//痕迹
			case R.id.footprintsServiceViewTop: {
				// Footprint settings need isOnline 1; any other value shows a toast.
				if(device.getIsOnline() != 1){
					Toast.makeText(MemberSettingActivity.this, R.string.device_not_foot, 0).show();
				}else{
					Intent intent0 = new Intent(MemberSettingActivity.this, FootPrintsSettingActivity.class);
					intent0.putExtra("userid", device.getDeviceId());
					startActivity(intent0);
				}
				break;
			}

			//************************************************免打扰时段*********************************
			case R.id.white_time_list:
				if(device.getIsOnline() != 1){
					Toast.makeText(MemberSettingActivity.this, R.string.device_not_model, 0).show();
				}else{
					Intent mintent = new Intent(MemberSettingActivity.this, TimeListActivity.class);
					mintent.putExtra("userid",  device.getDeviceId());
					startActivity(mintent);
				}
				break;
			case R.id.wifiCheckinTopView:
				Intent wintent = new Intent(MemberSettingActivity.this, WifiCheckinAty.class);
				wintent.putExtra("device_id", device.getDeviceId());
				startActivity(wintent);
				break;
			case R.id.alarmClockTopView: // 闹钟
				Intent alarmclockIntent = new Intent(MemberSettingActivity.this, AlarmclockActivity.class);
				alarmclockIntent.putExtra("userid", device.getDeviceId());
				alarmclockIntent.putExtra("type", 1);
				startActivity(alarmclockIntent);
				break;
			case R.id.monitorCallViewTop:
				Intent intent2 = new Intent(this, CallBackAty.class);
				intent2.putExtra("deviceId", device.getDeviceId());
				startActivity(intent2);
				break;
			case R.id.ll_custom_bg:
				if(device.getIsOnline() != 1){
					Toast.makeText(MemberSettingActivity.this, R.string.device_not_bg, 0).show();
				}else{
					Intent intent4 = new Intent(this,CustomBg.class);
					intent4.putExtra("did", device.getDeviceId());
					startActivity(intent4);
				}
			
				break;
			case R.id.rl_heart_rate:{
				Intent intentA = new Intent(this, HealthActivity.class);
				intentA.putExtra("userid", device.getDeviceId());
				startActivity(intentA);
				break;
			}
			case R.id.rl_step_counter:{
				Intent intentA = new Intent(this, StepCounterActivity.class);
				intentA.putExtra("userid", device.getDeviceId());
				startActivity(intentA);
				break;
			}
			case R.id.rl_card_solution: {
				Intent intentA = new Intent(this, CardSolutionActivity.class);
				intentA.putExtra("userid", device.getDeviceId());
				startActivity(intentA);
				break;
			}
			case R.id.advanced_settings_view: {
				Intent intentA = new Intent(this, AdvancedSettingActivity.class);
				intentA.putExtra("deviceId", device.getDeviceId());
				startActivity(intentA);
				break;
			}
			case R.id.device_instructions:
				// The manual URL comes from the project entry's "manual" when present, otherwise
				// from the type entry's. A missing project key throws JSONException, which leads
				// to the same type-level fallback; with no manual at all, the click does nothing.
				String manualUrl = null;
				try {
					if(deviceTypeConfig.get(""+device.getProjectId()) != null && !"".equals(deviceTypeConfig.get(""+device.getProjectId()))){
						manualUrl = ((JSONObject) ((JSONObject)deviceTypeConfig.get(""+device.getProjectId())).get("manual")).getString("url");
					}else{
						manualUrl = ((JSONObject) deviceTypeConfig.get("manual")).getString("url");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						manualUrl = ((JSONObject) deviceTypeConfig.get("manual")).getString("url");
					} catch (Exception e2) {
						e2.printStackTrace();
						manualUrl = null;
					}
				}
				if (manualUrl == null) {
					break;
				}
				// A Chinese locale appends "?lang=zh-CN" and others "?lang=en", so "u" becomes
				// "u?lang=en".
				boolean isZh = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
				manualUrl += isZh ? "?lang=zh-CN" : "?lang=en";
				Intent intentA = new Intent(this, PlatformAnnouncement.class);
				intentA.putExtra("platformName", device.getName());
				intentA.putExtra("url", manualUrl);
				startActivity(intentA);
				break;
			case R.id.rl_noper:
				Toast.makeText(this, R.string.no_pro, Toast.LENGTH_SHORT).show();
				break;
      
			case R.id.commitvalue:
				// Dismissing first runs the dismiss listener, which resets the status text to the
				// stored rate; the committed value shows once case 1 confirms it. Row 4 commits 15
				// minutes.
				rateDialog.dismiss();
				commitMonitorRate(monitorRateValues[selectedRateIndex],gpsStatusToSet);
				break;
	   	}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Stops and releases the player when one is held; the field keeps its reference afterwards.
	 */
	private void stopRingtone() {
		try {
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * OK, on the negative button, starts unfollowPlatform; Cancel only closes the dialog.
	 */
	private void confirmUnfollow() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.info_attention_cancel_tip);
			builder.setTitle(R.string.info_delete_member_tip_msg);
			builder.setIcon(null);
			builder.setNegativeButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unfollowPlatform();
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
    private FriendsRemoveResponse removeResponse = null;
	/**
	 * Removes the platform on a background thread, stores the reply in removeResponse, and sends
	 * message 0 to messageHandler from finally, so the progress dialog is closed even after an
	 * exception.
	 */
	private void unfollowPlatform() {
		try {
				showProgressDialog(getString(R.string.dialog_delete_request));
	
				new Thread() {
	
					@Override
					public void run() {
						super.run();
						try {
	
							removeResponse = RequestFactory.friendsRemove(ToroApplication.userContext.getSelf(), device);
	
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
	
							messageHandler.sendEmptyMessage(0);
						}
	
					}
				}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * On success, removes the device from the user context, then broadcasts a refresh with type 2
	 * and its id. This screen's own receiver then finds no copy with a matching "did" and
	 * finishes. A null reply shows nothing.
	 */
	private void showDeleteResult() {
		try {
			if (removeResponse != null) {
				if (removeResponse.isSuccess()) {
					ToroApplication.userContext.removeDevice(device.getDeviceId());
					   Toast.makeText(MemberSettingActivity.this, removeResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("action_refresh_memberlist").putExtra("type", 2).putExtra("did", device.getDeviceId()));
				} else {
					Toast.makeText(MemberSettingActivity.this, removeResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * When opened without a bundle, back finishes only for device type 0. For other types it
	 * returns false and skips super.onKeyDown, so this key press gets no default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if(keyCode==KeyEvent.KEYCODE_BACK&&!fromBundle){
				if(device != null && device.getDeviceType() == 0){
					finish();
				} else{
					return false;
				}
			}else if(keyCode==KeyEvent.KEYCODE_BACK){
				// Opened from a bundle, back finishes the screen before super runs.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * True when the screen was opened with a "device" bundle; it changes how back behaves and
	 * stops onResume from swapping in the selected device.
	 */
	private boolean fromBundle = false;
	
	/**
	 * Lists phoneNumbers for the call chooser; each getView inflates a new row rather than reusing
	 * convertView.
	 */
	class PhoneListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return  phoneNumbers.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			try {
				convertView = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.idlist_item, arg2, false);
				TextView useriditem = (TextView) convertView.findViewById(R.id.useriditem);
				useriditem.setText(phoneNumbers.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	MediaPlayer mediaPlayer=null;
	/**
	 * ToroApplication.retryCount is 0 while this screen is paused and 4 while it is resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ToroApplication.retryCount = 0;
	}

	@Override
	protected void onResume() {
		sInstance = this;
		ToroApplication.retryCount = 4;
		try {
			// When opened from the member list and the selected device has the same id, it takes
			// the selected object and rebinds, so changes stored there appear here.
			if (!fromBundle && ToroApplication.userContext.getSelected()!=null) {
				if(device.getDeviceId()==ToroApplication.userContext.getSelected().getDeviceId()){
					device = ToroApplication.userContext.getSelected();
					setUpViews(findViewById(R.id.member_set_head));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
     	
		super.onResume();
	}
	/**
	 * Registers both receivers, then resolves the device from the bundle or the selected device.
	 * With a device, it binds views and registers with EventHub; with none, it clears the
	 * selection, finishes all activities and starts LoadingActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.memberset_layout);
			noticeManager = new AppPreferences(this);
			topView = findViewById(R.id.topview);
			findViewById(R.id.ll_back).setOnClickListener(this);
			sInstance = this;
			registerRefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(bluetoothReceiver, filter);
			 Bundle extra = getIntent().getBundleExtra("device");
			 if(extra != null) {
			        fromBundle = true;
             		device = (Device) extra.getSerializable("device");
                    // The bundle path calls setDevice before titleView is found, so the title is
                    // filled only by the second setUpViews call below.
                    openType = getIntent().getExtras().getInt("type", 0);
                    setDevice(device);
                    topView.setVisibility(View.VISIBLE);
			} else {
			    fromBundle = false;
			    device = ToroApplication.userContext.getSelected();
			    topView.setVisibility(View.GONE);
			}
			 
			 // Without a device, no views are bound and EventHub registration is skipped.
			 if (device == null) {// member为空的时候跳到loadingactivity activity界面
				 	ToroApplication.userContext.setSelected(null);
					CommonUtils.finishAllActivities(MemberSettingActivity.this);
					startActivity(new Intent(MemberSettingActivity.this, LoadingActivity.class));
					
			 }else{
				 if(device instanceof Locator && ((Locator)device).getActivate() == -1){
					 Toast.makeText(this, R.string.no_pro, Toast.LENGTH_SHORT).show();
				 }
				 
				 titleView = (TextView) topView.findViewById(R.id.title);
				 setUpViews(findViewById(R.id.member_set_head));
				 EventHub.getInstance().register(this);
			 }
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters the receivers registered in onCreate and removes the EventHub registration added
	 * there.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(bluetoothReceiver);
			unregisterReceiver(refreshReceiver);
			super.onDestroy();
			EventHub.getInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Binds every header view of the given root to the current device. It stores the root, finds
	 * views, attaches listeners, creates a new BluetoothHandler, then runs configureViewVisibility
	 * and refreshViews in that order. It is called again on each device change, so listeners and
	 * the handler are replaced on each call.
	 */
	public void setUpViews(View head) {
		headRoot = head;
		  try {
			statusView = (TextView) head.findViewById(R.id.status);
			infoMgrView = head.findViewById(R.id.info_mgr);
			infoMgrView.setOnClickListener(this);
			// Type 13 gets no head click, so tapping its head opens no messages.
			if(device.getDeviceType() != 13){
				head.findViewById(R.id.member_head).setOnClickListener(this);
			}
			headIcon = (ImageView) head.findViewById(R.id.top_headicon);
			nameView = (TextView) head.findViewById(R.id.top_name);
			lastLoginView = (TextView) head.findViewById(R.id.last_login_time);
			lastLoginView.setVisibility(View.GONE);
			receiveMsgSwitch = (SlideButton) head.findViewById(R.id.platform_receive_msg);
			// Reset here, before refreshViews runs, so a rebind does not start a pairing scan.
			bluetoothWaiting = false;//是否等待蓝牙配对
	
			// 加监的view
			timeListRow = (head.findViewById(R.id.white_time_list));
			familyNumRow = (head.findViewById(R.id.info_family_num));
			powerRow = (head.findViewById(R.id.power_mgr));
			heartRateRow = (head.findViewById(R.id.rl_heart_rate));
			showBatteryLevel((TextView)powerRow.findViewById(R.id.power_vol));
			lightRow = (head.findViewById(R.id.lightOn));
			voiceRow = (head.findViewById(R.id.voiceOn));
			phoneRow = (head.findViewById(R.id.phone_view));
			smsRow = (head.findViewById(R.id.sms_view));
			gpsControlRow = (head.findViewById(R.id.modify_gps_control));
			gpsSettingRow = (head.findViewById(R.id.gpsSettingTopView));
			footprintRow = (head.findViewById(R.id.footprintsServiceViewTop));
			
			platformIdView = (TextView)head.findViewById(R.id.platform_id);
			platformTeacherHint = (TextView)head.findViewById(R.id.platform_teacher_hint);
			footprintModeView = (TextView) head.findViewById(R.id.current_footprint_mode);
			footprintProgress = (ProgressBar) head.findViewById(R.id.footprintService_syncing);
			footprintSyncIcon = (ImageView) head.findViewById(R.id.footprintService_sync_state);
			dndSyncIcon = (ImageView) head.findViewById(R.id.dnd_sync_state);
			dndProgress = (ProgressBar) head.findViewById(R.id.dnd_syncing);
			timeListRow.setOnClickListener(this);
			familyNumRow.setOnClickListener(this);
			powerRow.setOnClickListener(this);
			heartRateRow.setOnClickListener(this);
			lightRow.setOnClickListener(this);
			voiceRow.setOnClickListener(this);
			phoneRow.setOnClickListener(this);
			smsRow.setOnClickListener(this);
			gpsControlRow.setOnClickListener(this);
			footprintRow.setOnClickListener(this);
			head.findViewById(R.id.monitorCallViewTop).setOnClickListener(this);
			head.findViewById(R.id.platform_location).setOnClickListener(this);
			head.findViewById(R.id.platform_website_view).setOnClickListener(this);
			head.findViewById(R.id.platform_teacher_view).setOnClickListener(this);
			head.findViewById(R.id.platform_class_view).setOnClickListener(this);
			head.findViewById(R.id.platform_schedule_view).setOnClickListener(this);
			head.findViewById(R.id.unfollow_platform).setOnClickListener(this);
			head.findViewById(R.id.add_platform).setOnClickListener(this);
			head.findViewById(R.id.checkBalanceView).setOnClickListener(this);
			head.findViewById(R.id.profilemodeView).setOnClickListener(this);
		
			head.findViewById(R.id.rl_noper).setOnClickListener(this);
			head.findViewById(R.id.alarmClockTopView).setOnClickListener(this);
			head.findViewById(R.id.rl_sendMsg).setOnClickListener(this);
			head.findViewById(R.id.advanced_settings_view).setOnClickListener(this);
			head.findViewById(R.id.device_instructions).setOnClickListener(this);
			head.findViewById(R.id.wifiCheckinTopView).setOnClickListener(this);
			head.findViewById(R.id.ll_custom_bg).setOnClickListener(this);
			head.findViewById(R.id.rl_heart_rate).setOnClickListener(this);
			head.findViewById(R.id.rl_step_counter).setOnClickListener(this);
			head.findViewById(R.id.rl_card_solution).setOnClickListener(this);
		
		
			
			// 添加新view
			bluetoothSwitch = (SlideButton) head.findViewById(R.id.bluetoothCheckView);
			bluetoothProgress = (ProgressBar) head.findViewById(R.id.bluetooth_syncing);
			bluetoothSyncIcon = (ImageView) head.findViewById(R.id.bluetooth_sync_state);
			currentBluetoothModeView = (TextView) head.findViewById(R.id.current_bluetooth_mode);
			
			// 蓝牙重新同步按钮
			bluetoothSyncIcon.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(checkDeviceOnline(device)){
						// A retry resends the switch's current state with isSync true, so its
						// reply arrives as what 3 and a failure leaves the switch as it is.
						bluetoothMode = bluetoothSwitch.isChecked() ? 1 : 0;
						sendLocatorControl(7, bluetoothSwitch.isChecked() ? 1 : 0,device.getDeviceId(),true);
					}
	
				}
			});
			gpsSwitch = (SlideButton) head.findViewById(R.id.gpsCheckView);
			
			bluetoothSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean arg1) {
					if(checkDeviceOnline(device)){
						// Records which device a pairing scan or a later disableBluetoothDiscovery
						// call should target.
						boundDeviceId = device.getDeviceId();
						bluetoothMode = arg1 ? 1 : 0;
						sendLocatorControl(7, arg1 ? 1 : 0,device.getDeviceId(),false);
						if(bluetoothAdapter !=null){
							  // Turning off disconnects the known address, drops this device from
							  // the service map, stops any ringtone, and disables the adapter
							  // before the server replies.
							  if (!arg1) {
								  BtListenerService.disconnect(bluetoothAddress);
								  if(BtListenerService.deviceAddressMap.containsKey(device.getDeviceId())){
								  	BtListenerService.deviceAddressMap.remove(Integer.valueOf(device.getDeviceId()));
								  }
								  stopRingtone();
								  bluetoothAdapter.disable();
							  }
						  }
					}else{
						// Offline: the switch is moved back, since SlideButton had already changed
						// state.
						bluetoothSwitch.setChecked(!bluetoothSwitch.isChecked());
					}
				}
			});
			strangeCallSwitch = (SlideButton) head.findViewById(R.id.strange_call_slide);
			strangeCallSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean arg1) {
					if(checkDeviceOnline(device)){
						confirmAndSend(getString(R.string.tip1),5,arg1);//陌生来电开关
					}else{
						strangeCallSwitch.setChecked(!strangeCallSwitch.isChecked());
					}
				}
			});

			strangeCallSyncIcon = (ImageView) head.findViewById(R.id.strangeCall_sync_state);
			strangeCallSyncIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkDeviceOnline(device)){
						sendLocatorControl(5, strangeCallSwitch.isChecked() ? 1 : 0,device.getDeviceId(),true);
					}
				}
			});
			
			strangeCallProgress = (ProgressBar) head.findViewById(R.id.strangeCall_syncing);
			monitorCallSwitch = (SlideButton) head.findViewById(R.id.monitorCallSlide);
			monitorCallSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean arg1) {
					if(checkDeviceOnline(device)){
						confirmAndSend(getString(R.string.monitor_call_msg),11, arg1);//监听开关
					}else{
						monitorCallSwitch.setChecked(!monitorCallSwitch.isChecked());
					}
				}
			});
			monitorCallSyncIcon = (ImageView) head.findViewById(R.id.monitorCall_sync_state);
			monitorCallSyncIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// sendLocatorControlWithType checks online status itself, so this retry also
					// alerts for an offline device.
					sendLocatorControl(11, monitorCallSwitch.isChecked() ? 1 : 0,device.getDeviceId(),true);//监听开关
				}
			});
			monitorCallProgress = (ProgressBar) head.findViewById(R.id.monitorCall_syncing);
			shockSwitch = (SlideButton) head.findViewById(R.id.shockSlide);
			shockSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean arg1) {
					if(checkDeviceOnline(device)){
						// Shock uses the V3 path with code 8, so its reply comes back as what 5 or
						// 6, not 2 or 3.
						sendLocatorControlWithType(8, arg1 ? 1 : 0,device.getDeviceId(),false,3);//震动
					}else{
						shockSwitch.setChecked(!shockSwitch.isChecked());
					}
				}
			});
			shockSyncIcon = (ImageView) head.findViewById(R.id.shock_sync_state);
			shockProgress = (ProgressBar) head.findViewById(R.id.shock_syncing);
			shockSyncIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendLocatorControlWithType(8, shockSwitch.isChecked() ? 1 : 0,device.getDeviceId(),true,3);//震动
				}
			});
	
			gpsSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean arg1) {
					if(checkDeviceOnline(device)){
						sendLocatorControl(3, arg1 ? 1 : 0,device.getDeviceId(),false);//GPS
				    }else{
						gpsSwitch.setChecked(!gpsSwitch.isChecked());
				    }
				}
	
			});
			
			((SlideButton) head.findViewById(R.id.platform_receive_msg)).setOnSwitchListener(new SlideButton.OnSwitchListener() {
				
				@Override
				public void onSwitch(boolean arg1) {
					// Message receiving (code 12) also goes through the V3 path; the online check
					// happens inside the send method.
					sendLocatorControlWithType(12, arg1 ? 1 : 0,device.getDeviceId(),false,3);//消息接收设置
				}
			});
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Created before refreshViews, which may post message 1 to it when pairing is awaited.
			uiHandler = new BluetoothHandler();
			
			// This order matters: refreshViews sets the balance, SMS, footprint, call and shock
			// rows from device values, overriding the config decisions made here.
			configureViewVisibility();
			// 设置界面刷新
			refreshViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives replies from the background requests on the main thread: what 1 for the monitor
	 * rate, 2 and 3 for plain controls, 5 and 6 for V3 controls, 7 for following a platform. The
	 * progress dialog is closed after any case.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LocatorControlResponse response = null;
				LocatorControlV3Response responselcv3 = null;
				switch(msg.what) {
				case 2:
				case 3: {
					//修改同步设置的状态
					Locator member = (Locator) device;
					response = (LocatorControlResponse) (msg.obj == null ? null : msg.obj);
		
					if (response != null && response.isSuccess()) {
						
						// Code 4 has no follow-up; its empty branch only stops the codes below
						// from being tested.
						if (pendingOperation == 4) {
							// 定位
						} else if (pendingOperation == 7) {
							// 蓝牙
							if(bluetoothMode == 1){
								// Success for Bluetooth on marks it on, starts waiting for
								// pairing, and turns the adapter on. Either way, the switch then
								// gives way to the syncing spinner until the device reports back.
								member.setIsBluetoothOn(1);
								bluetoothWaiting = true;
								Toast.makeText(MemberSettingActivity.this, R.string.wait_for_device_bluetooth, Toast.LENGTH_SHORT).show();
								if (!bluetoothAdapter.isEnabled()) {
								   bluetoothAdapter.enable();
								}
							}else{
								member.setIsBluetoothOn(0);
								currentBluetoothModeView.setVisibility(View.GONE);
							}
							bluetoothSwitch.setVisibility(View.GONE);
							bluetoothProgress.setVisibility(View.VISIBLE);
							bluetoothSyncIcon.setVisibility(View.GONE);
						} else if (pendingOperation == 8) {
							//Light 
							showMessageDialog(getString(R.string.device_light_on_msg));
						} else if (pendingOperation == 9) {
							//Voice 
							showMessageDialog(getString(R.string.device_voice_msg));
						} else if (pendingOperation == 3) {
							// GPS
							member.setGpsStatus(gpsSwitch.isChecked() ? 1 : 0);
						}
						else if (pendingOperation == 11) {
							// The new value comes from the switch, which already shows it, and
							// status 0 puts the row into the syncing state used by refreshViews.
							member.setIsMonitorCall(monitorCallSwitch.isChecked() ? 1 : 0);
							member.setmMonitorCall_status(0);
							monitorCallProgress.setVisibility(View.VISIBLE);
							monitorCallSyncIcon.setVisibility(View.GONE);
							monitorCallSwitch.setVisibility(View.GONE);
						}
						else if (pendingOperation == 5) {
							member.setIsStrangeCallOn(strangeCallSwitch.isChecked() ? 1 : 0);
							member.setmStrangeCall_status(0);
							strangeCallProgress.setVisibility(View.VISIBLE);
							strangeCallSyncIcon.setVisibility(View.GONE);
							strangeCallSwitch.setVisibility(View.GONE);
						}
		
					} else {
						// 请稍后重试
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						// Only a user toggle (what 2) is reverted; a failed retry (what 3) leaves
						// the switch alone.
						if (msg.what == 2) {
							resetSwitchState();
						}
					}
					break;
				}
				case 6:
				case 5:
					//修改同步设置的状态
					
					responselcv3 = (LocatorControlV3Response) (msg.obj == null ? null : msg.obj);
		
					if (responselcv3 != null && responselcv3.isSuccess()) {
						
						// On the V3 path, code 8 is shock, matching shockSwitch's listener.
						if (pendingOperation == 8) {
							// 震动
							Locator  membert = (Locator) device;
							membert.setShock((shockSwitch.isChecked() ? 1 : 0));
							membert.setShockStatus(0);
							shockProgress.setVisibility(View.VISIBLE);
							shockSyncIcon.setVisibility(View.GONE);
							shockSwitch.setVisibility(View.GONE);
						} else if (pendingOperation == 12) {
							device.setNotice(receiveMsgSwitch.isChecked() ? 1 : 0);
						}
		
					} else {
						// 请稍后重试
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						// Only what 5 (a user toggle) is reverted, with type 3 so code 8 maps to
						// the shock switch.
						if (msg.what == 5) {
							revertSwitchState(3);
						}
					}
					break;
					//gps设置
				case 1: {
					 Locator  member = (Locator) device;
					 response = (LocatorControlResponse) (msg.obj == null ? null : msg.obj);
					if (response != null && response.isSuccess()) {
						// Both the shown object and the user context's copy are updated, since a
						// bundle-opened screen may hold a separate object.
						member.setMonitorRate(pendingMonitorRate);
						((Locator) ToroApplication.userContext.getDeviceOrSelf(member.getDeviceId())).setMonitorRate(pendingMonitorRate);
						// A rate of 0 marks monitoring off; 15 shows "15" followed by the minute
						// string and marks it on.
						if(pendingMonitorRate == 0){
							statusView.setText(R.string.monitor_rate_close);
							member.setIsSwitchOn(0);
						}else{
							statusView.setText(pendingMonitorRate+getString(R.string.minite));
							member.setIsSwitchOn(1);
						}
						// gpsStatusToSet is 1 or 10 if the user picked a radio button in the
						// dialog, otherwise the device's previous value.
						member.setGpsStatus(gpsStatusToSet);
						Toast.makeText(MemberSettingActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						// commitMonitorRate set pendingOperation to 0, so this reset flips no
						// switch.
						resetSwitchState();
					}
					break;
				}
				case 4:
					FriendsLocResponse response2 = msg.obj == null ? null : (FriendsLocResponse)msg.obj;
					if (response2 != null && response2.isSuccess()) {
						GpsBean gpsBean = response2.getGpsBeans().get(0);
						
						LocationMsg locationMsg = new LocationMsg();
						
						locationMsg.latitude = gpsBean.getGpsLocation().getLat();
						locationMsg.longitude = gpsBean.getGpsLocation().getLon();
						locationMsg.time = gpsBean.getStopOver()[1];
						locationMsg.deviceId = gpsBean.getDeviceId();
						
						
					} else {
						Toast.makeText(MemberSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				case 7:
						// 添加
						if (addResponse != null && addResponse.isSuccess()) {
							// As after adding a member: the class page's URL is worked out in updateDevice.
							Device added = addResponse.getDevice();
							// The device is added, updated, and the list re-sorted before the
							// broadcast, so list screens read the new state.
							ToroApplication.userContext.addDevice(added);
							ToroApplication.userContext.updateDevice(added);
							ToroApplication.userContext.sortByDefault();
							sendBroadcast(new Intent("action_refresh_memberlist").putExtra("type", 1).putExtra("did", added.getDeviceId()));
							Toast.makeText(MemberSettingActivity.this, R.string.add_member_sucess, Toast.LENGTH_SHORT).show();
							finish();
						} else if (addResponse == null) {
							Toast.makeText(MemberSettingActivity.this, R.string.reg_net_error, Toast.LENGTH_SHORT).show();
						}else if(!addResponse.isSuccess()){
							Toast.makeText(MemberSettingActivity.this, addResponse.getErrorMessage(MemberSettingActivity.this), Toast.LENGTH_SHORT).show();
						}
					
					break;
				}
				// Runs after every case, including unknown what codes, so no request leaves the
				// non-cancellable dialog on screen.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Draws the six rate rows with a radio button each. Row 0 shows its label alone; other rows
	 * append the minute string. Clicking the radio does the same as clicking the row.
	 */
	class RateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jiankongLabelIds.length;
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			try {
			convertView = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.jiankong_item, arg2, false);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			RadioButton itemRadio = (RadioButton) convertView.findViewById(R.id.item_radio);
			if(position == 0){
				text.setText(getString(jiankongLabelIds[position]));
			}else{
				text.setText(getString(jiankongLabelIds[position])+getString(R.string.minite));
			}
			// The checked radio follows selectedRateIndex, so notifyDataSetChanged moves the check
			// to the new row.
			if (position == selectedRateIndex) {
               itemRadio.setChecked(true);
			} else {
				itemRadio.setChecked(false);
			}
			itemRadio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Radio clicks are handled here because the RadioButton may take the touch
					// before the ListView's item listener.
					selectedRateIndex = position;
					showMonitorRate(selectedRateIndex);
					RateAdapter.this.notifyDataSetChanged();

				}
			});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Builds the rate dialog. It preselects the row matching the stored rate, presets the
	 * location-type radios from gpsStatus, and restores the status text on dismiss. The commit
	 * button reaches onClick's commitvalue case.
	 */
	private void showMonitorRateDialog(){
		try {
			Locator locator = (Locator)device;
			// A stored rate of 10 selects row 3; a rate not in the table leaves selectedRateIndex
			// at its previous value.
			for(int i = 0; i < monitorRateValues.length; i ++){
				if(locator.getMonitorRate() == monitorRateValues[i]){
					selectedRateIndex = i;
					break;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(MemberSettingActivity.this);
			builder.setTitle(R.string.jiankong_lv);
			View start = LayoutInflater.from(MemberSettingActivity.this).inflate(R.layout.start_jiangkong_view, null);
			commitButton = (Button) start.findViewById(R.id.commitvalue);
			commitButton.setOnClickListener(MemberSettingActivity.this);
			rateList = (ListView) start.findViewById(R.id.checked_radio_list);
			rateAdapter = new RateAdapter();
			rateList.setAdapter(rateAdapter);
			// Sizes the list to its six rows so the dialog shows them without scrolling.
			fitListViewHeight(rateList);
			rateList.setClickable(true);
			rateList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedRateIndex = position;
					showMonitorRate(selectedRateIndex);
					rateAdapter.notifyDataSetChanged();
				}
			});
			builder.setView(start);
			rateDialog = builder.create();
			rateDialog.show();
			// Rows preview into statusView, so closing the dialog puts back the stored value until
			// a commit succeeds.
			rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 

				@Override
				public void onDismiss(DialogInterface dialog) {
					// The main status keeps the stored rate until a commit succeeds.
					Locator shown = (Locator) device;
					if (shown.getIsSwitchOn() == 0) {
						statusView.setText(R.string.monitor_rate_close);
					} else {
						statusView.setText(shown.getMonitorRate()+getString(R.string.minite));
					}
				}
			});
			locTypeGroup = (RadioGroup) start.findViewById(R.id.radioGroup);
			locTypeIndexView = (TextView) start.findViewById(R.id.loc_type_index);
			// A stored rate of 0 hides the location-type choice, matching the preview for row 0.
			if(locator.getMonitorRate() == 0){
				locTypeIndexView.setVisibility(View.GONE);
				locTypeGroup.setVisibility(View.GONE);
			}
			RadioButton gpsRadioButton = (RadioButton) start.findViewById(R.id.gps);
			RadioButton bsRadioButton = (RadioButton) start.findViewById(R.id.bs);
			// gpsStatus 1 checks the GPS button; any other value checks the other one.
			if(locator.getGpsStatus() == 1){
				gpsRadioButton.setChecked(true);
				bsRadioButton.setChecked(false);
			}else{
				bsRadioButton.setChecked(true);
				gpsRadioButton.setChecked(false);
			}
			gpsStatusToSet = locator.getGpsStatus();
			// The listener is attached after the buttons are preset, so the presetting does not
			// write gpsStatusToSet. Unless the user picks a button, the device's current type is
			// committed.
			locTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The GPS button sets 1, and any other checked id sets 10.
					if (checkedId == R.id.gps) {
						gpsStatusToSet = 1;
					} else {
						gpsStatusToSet = 10;
					}
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
