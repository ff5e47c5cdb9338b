/*
 * Second step of adding a device member. The user enters a password, which is requested through
 * RequestFactory.sendPwd as soon as the screen opens, plus a phone number when the device has
 * none; the code then adds the device as a friend. Both the resendPassword worker and the
 * addMember worker post to the handler field, tagged successCode or failCode. The handler closes
 * the progress dialog and shows any error text. On a successful add, addMember clears stored
 * messages for the device, records it in ToroApplication.userContext, writes a welcome message,
 * refreshes its location and opens the next page, all on the worker thread.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.SendPwdResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.GeoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddToroAty extends BaseActivity {

	private Device device;
	private EditText pwdEdit, phoneEdit;
	private ProgressDialog requestDialog;
	/**
	 * Written by the resendPassword worker and read by the handler.
	 */
	private SendPwdResponse sendPwdResponse = null;
	/**
	 * successCode tags replies from resendPassword. failCode tags every addMember reply, whatever
	 * its outcome.
	 */
	private final int successCode = 0;
	private final int failCode = 1;
	
	private MsgHelper msgHelper = null;
	private List<MsgBean> msgBeans = null;

	/**
	 * 跳转下一个页面
	 */
	private void openNextPage(int friendId, String mobile) {
		try {
			Intent intent = null;
			// A null or empty mobile opens MemberMsgActivity with type 1001. Otherwise device type
			// 18 opens SceneActivity and every other type opens NumberKeySetActivity. The type
			// check reads the field device taken from the launching intent.
			if(mobile == null || "".equals(mobile)) {
				intent = new Intent(this, MemberMsgActivity.class);
				intent.putExtra("currentUserId", friendId);
				intent.putExtra("type", 1001);
			} else {
				if(device.getDeviceType() == 18) {//跳转到场景编辑页面
					Intent sceneIntent = new Intent(AddToroAty.this, SceneActivity.class);
		        	sceneIntent.putExtra("fid", friendId);
		        	startActivity(sceneIntent);
		        	finish();
				} else {
					intent = new Intent(this, NumberKeySetActivity.class);
					intent.putExtra("userid", friendId);
					intent.putExtra("type", 1);
				}
	        	
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isValidPassword(String password) {
		try {
			// Accepts 4 to 16 characters inclusive. For example, "abc" (3 characters) or any
			// 17-character string fails here; a toast is shown and false is returned, so the
			// caller sends no request.
			if (password.length() > 16 || password.length() < 4) {
				Toast.makeText(this, R.string.edit_pwd_error_len,
						Toast.LENGTH_LONG).show();
				return false;
			} else if (!CommonUtils.isAlphaNumeric(password)) {
				Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG)
						.show();
				return false;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void showProgress() {
		try {
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(getString(R.string.add_member_waiting));
			requestDialog.setCancelable(false);
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissProgress() {
		try {
			// The null check is needed because the handler also dismisses the dialog for the
			// resend reply from onCreate, and no dialog was shown for that request.
			if (requestDialog != null) {
				requestDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		try {
			pwdEdit = (EditText) findViewById(R.id.pwd_edit);
			phoneEdit = (EditText) findViewById(R.id.phone_edit);
			// The phone field is shown only when the device has no mobile. onClick and addMember
			// both branch on this visibility.
			if(device.getMobile() == null || "".equals(device.getMobile())) {
				phoneEdit.setVisibility(View.VISIBLE);
			} else {
				phoneEdit.setVisibility(View.GONE);
			}
			String language = FileUtils.getLanguageCode();
            ImageView pwd_tip_img = (ImageView) findViewById(R.id.pwd_tip_img);
            if(language!= null && language.trim().equals("zh")) {
                pwd_tip_img.setImageResource(R.drawable.send_pwd_zh);
            } else {
            	pwd_tip_img.setImageResource(R.drawable.send_pwd);
            }
			
			findViewById(R.id.ll_back).setOnClickListener(this);
			findViewById(R.id.send_btn).setOnClickListener(this);
			findViewById(R.id.pwd_resend_btn).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新定位器位置
	 * 
	 * @param device
	 */
	public void refreshDeviceLocation(Device device) {
		try {
			// Runs on addMember's worker thread. It fetches the list for this single id and keeps
			// only the first entry, replaces the cached copy in userContext, and writes the whole
			// context to a file named after ToroApplication.configure.getDeviceid().
			Device newDevice = RequestFactory.friends(
					ToroApplication.userContext.getSelf(), device.getDeviceId() + "", 0L).getDevices().get(0);
			ToroApplication.userContext.updateDevice(newDevice);
			FileUtils.writeObjectToFile(ToroApplication.configure.getDeviceid() + "", ToroApplication.userContext, AddToroAty.this);

			Device owner = DeviceHelper.newDevice(ToroApplication.userContext.getSelf().getDeviceId());
			Locator friend = DeviceHelper.newLocator(device.getDeviceId());

			long nowtime = System.currentTimeMillis();
			// Location is requested at most once every 10 seconds (10 * 1000 ms) per device
			// object. The timestamp is set before the request is made.
			if (nowtime - device.getRequestloctm() >= 10 * 1000) {
				device.setRequestloctm(nowtime);
				FriendsLocResponse locRes = RequestFactory.friendsLoc(owner,
						friend.getDeviceId() + "", 0L);
				if (locRes != null && locRes.isSuccess()) {
					GpsBean gpsBean = locRes.getGpsBeans().get(0);// 获取返回数组中的第一个
					int friendId = gpsBean.getDeviceId();
					// The cached device is found by the id the server returned and is updated in
					// place.
					Device newfriend = ToroApplication.userContext
							.getDeviceOrSelf(friendId);
					// 定位方式为2时检查位置的合理性
					if (gpsBean.getLocWay() == 2) {
						// For locWay 2, the new fix replaces the cached position only when
						// GeoUtils.getDistance gives more than 500. It also replaces it when the
						// cached position still looks unset, meaning lon is in [0, 0.1) and lat is
						// exactly 0. Any other locWay is copied as received.
						if (GeoUtils.getDistance(newfriend.getLat(),
								newfriend.getLon(),
								gpsBean.getGpsLocation().getLat(),
								gpsBean.getGpsLocation().getLon()) > 500) {
							newfriend.setLon(gpsBean.getGpsLocation()
									.getLon());
							newfriend.setLat(gpsBean.getGpsLocation()
									.getLat());
							newfriend.setLocWay(gpsBean.getLocWay());
							newfriend.setAccuracy(gpsBean.getAccuracy());
							newfriend.setSatellite(gpsBean.getGpsLocation()
									.getSatellite());
							newfriend.setMove(gpsBean.getMove());
							newfriend.setSpeed(gpsBean.getGpsLocation()
									.getSpeed());
						} else {
							if (newfriend.getLon() < 0.1
									&& newfriend.getLon() >= 0
									&& newfriend.getLat() == 0) {
								newfriend.setLon(gpsBean.getGpsLocation()
										.getLon());
								newfriend.setLat(gpsBean.getGpsLocation()
										.getLat());
								newfriend.setLocWay(gpsBean.getLocWay());
								newfriend.setAccuracy(gpsBean.getAccuracy());
								newfriend.setSatellite(gpsBean
										.getGpsLocation().getSatellite());
								newfriend.setMove(gpsBean.getMove());
								newfriend.setSpeed(gpsBean.getGpsLocation()
										.getSpeed());
							}
						}

					} else {
						newfriend.setLon(gpsBean.getGpsLocation().getLon());
						newfriend.setLat(gpsBean.getGpsLocation().getLat());
						newfriend.setLocWay(gpsBean.getLocWay());
						newfriend.setAccuracy(gpsBean.getAccuracy());
						newfriend.setSatellite(gpsBean.getGpsLocation()
								.getSatellite());
						newfriend.setMove(gpsBean.getMove());
						newfriend.setSpeed(gpsBean.getGpsLocation()
								.getSpeed());
					}
					// stopOver is copied in every branch, even when the cached position is kept.
					newfriend.setStopOver(gpsBean.getStopOver());

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resendPassword() {
		try {
			new Thread() {
				public void run() {
					super.run();
					try {
						// The finally block posts successCode even after the catch returns, so the
						// handler reacts to every attempt.
						sendPwdResponse = RequestFactory.sendPwd(
								ToroApplication.userContext.getSelf(), device);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}finally{
						Message msg=new Message();
						msg.what=successCode;
						handler.sendMessage(msg);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知有成员添加成功
	 */
	public void notifyMemberAdded(Device friend) {
		// A null friend does nothing. Otherwise the device is added to the in-memory context and
		// the context file is saved, then action_refresh_memberlist is broadcast with type 1 and
		// the device id.
		if (friend != null) {
			ToroApplication.userContext.addDevice(friend);
			FileUtils.writeObjectToFile(ToroApplication.configure.getDeviceid() + "", ToroApplication.userContext, AddToroAty.this);
		
			Intent inted = new Intent();
			inted.setAction("action_refresh_memberlist");
			inted.putExtra("type", 1);
			inted.putExtra("did", friend.getDeviceId());
			sendBroadcast(inted);
		}
	}

	public void addMember(Device device) {
		try {
			showProgress();
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					// The message starts as failCode, so even a successful add reaches the handler
					// as failCode. On success obj stays null, and the handler only closes the
					// dialog.
					msg.what = failCode;
					try {
						FriendsAddResponse response = RequestFactory
								.friendsAdd(ToroApplication.userContext.getSelf(), device);
						if (response != null && response.isSuccess()) {
							Device newDevice = response.getDevice();
							// When the phone field is visible, the typed number is read on this
							// worker thread and saved through modifyProfile with 2.
							if(newDevice != null && phoneEdit.getVisibility() == View.VISIBLE){
								newDevice.setMobile(phoneEdit.getText().toString().trim());
								RequestFactory.modifyProfile(
										ToroApplication.userContext.getSelf(), newDevice, 2);
							}
							if(newDevice != null) {
								String did = String.valueOf(newDevice.getDeviceId());
								if(did != null){
				        			// Clears messages stored under this id before the welcome
				        			// message is written. The id is built from an int, so it holds
				        			// only digits. With did 12345, the next statement also deletes
				        			// system messages whose friend or target starts with 12345,
				        			// because %% in the format string becomes a literal %
				        			// wildcard.
				        			String delSql =  String.format("DELETE FROM tb_msg WHERE friend_id = %s or device_id = %s", did,did);
				        			DBHelper.getInstance(AddToroAty.this).getDatabase().execSQL(delSql);
				        			
									// 删除该设备的系统消息
				        			String delSql1 =  String.format("DELETE FROM tb_sys_msg WHERE friend_id = %s or device_id = %s or friend like '%s%%' or target like '%s%%'", did,did,did,did);
				        			DBHelper.getInstance(AddToroAty.this).getDatabase().execSQL(delSql1);
								}
								notifyMemberAdded(newDevice);
								MsgBean bean = new MsgBean();
						        bean.setId(newDevice.getDeviceId()+"");
						        bean.setType(MsgBean.TYPE_TEXT);
						        bean.setMsg(getString(R.string.new_member_msg));
						        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						        String mistimeStr =  "2";
						        // Timestamps the welcome message two minutes in the past: 2 * 60 *
						        // 1000 = 120000 ms before now. It is stored through
						        // MsgHelper.toMsgList and insertOrReplaceInTx.
						        Long times = System.currentTimeMillis()-Integer.parseInt(mistimeStr)*60*1000;
						        bean.setTime(times);
						        bean.setDeviceId(newDevice.getDeviceId());
						        msgBeans = new ArrayList<MsgBean>();
						        		
						        msgBeans.add(bean);
						        msgHelper=new MsgHelper();
						        DBHelper.getInstance(AddToroAty.this.getApplication()).insertOrReplaceInTx(msgHelper.toMsgList(msgBeans), Msg.class);
								// The location refresh makes network calls on this thread.
								// openNextPage then starts the next screen and finishes this one
								// before finally posts the message.
								refreshDeviceLocation(newDevice);
							    openNextPage(newDevice.getDeviceId(), newDevice.getMobile());
							}

						} else {
							if(response != null) {
								// The message text comes from the server when a response exists,
								// and is the network error text otherwise.
								msg.obj = response.getErrorMessage(AddToroAty.this);
							} else {
								msg.obj = getString(R.string.reg_net_error);
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = getString(R.string.reg_net_error);
						// finally still sends msg after this return, so the error toast appears.
						return;
					}finally{
						handler.sendMessage(msg);
					}
				};
			}.start();		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which for an Activity is the main thread, so toasts and dialogs are handled there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				dismissProgress();
				if (msg.what == successCode) {// 该方式适用于resendPassword
					// A successful resend shows nothing. A failure shows the server message, or
					// the network error when there is no response, and then closes the screen.
					if(sendPwdResponse != null && sendPwdResponse.isSuccess()){
						return;
					}else{
						Toast.makeText(AddToroAty.this, sendPwdResponse == null?getString(R.string.reg_net_error):sendPwdResponse.getErrorMessage(AddToroAty.this), Toast.LENGTH_SHORT)
						.show();
						finish();
					}
				} else if(msg.what == failCode){
					// A null obj means the add succeeded, or the server succeeded but returned no
					// device, so nothing is shown.
					if(msg.obj!=null){
						String msgStr = msg.obj+"";
						Toast.makeText(AddToroAty.this, msgStr, Toast.LENGTH_SHORT).show();
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onClick(View v) {
		try {
			super.onClick(v);

			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.send_btn:
				// When the phone field is shown, the phone number must pass its check before the
				// password is checked. Both paths build a device with DeviceHelper.newDeviceWithSn
				// from the device id, an empty string and the typed password.
				String password = pwdEdit.getText().toString().trim();
				if(phoneEdit.getVisibility() == View.VISIBLE){
					String phone = phoneEdit.getText().toString().trim();
					if(CommonUtils.isPhoneNumber(phone,1)){
						if (isValidPassword(password)) {
							Device device_clone = DeviceHelper.newDeviceWithSn(
									this, device.getDeviceId(), "",
									password); 
							addMember(device_clone);
						}
					}else{
						Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
					}
				}else{
					if (isValidPassword(password)) {
						Device device_clone = DeviceHelper.newDeviceWithSn(this,
								device.getDeviceId(), "", password); 
						addMember(device_clone);
					}
				}
				
				break;
			case R.id.pwd_resend_btn:
				resendPassword();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.add_toro);

			// The extras bundle and the device extra must both exist. initViews calls
			// device.getMobile() and throws otherwise.
			device = (Device) getIntent().getExtras().get("device");

			initViews();

			// A password request is sent as the screen opens, without the progress dialog.
			resendPassword();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
