/*
 * Resets a device to factory state once the user enters its password. onCreate reads the "device"
 * and "push_password" extras, builds the views and immediately asks the server to send the
 * password. Each network call runs on its own background thread, stores its response in a field,
 * then posts a message code to uiHandler. uiHandler dismisses the progress dialog and branches on
 * that code. A failed password send closes the screen. A successful reset removes the device from
 * the user context, broadcasts a member-list refresh and finishes with RESULT_OK.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.api.response.SendPwdResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.listener.ChangeListener;

public class FactoryAty extends BaseActivity implements ChangeListener {

	private EditText passwordEdit;
	private Device device;
	private ProgressDialog requestDialog;
	private SendPwdResponse sendPwdResponse = null;
	private LocatorControlV3Response locatorResponse = null;
	/**
	 * A value of 1 shows the tip image and the resend button and uses pwd_tip; any other value
	 * hides both and uses pwd_tip2.
	 */
	private int pushPassword;
	/**
	 * These two codes tell uiHandler which response field to read: sendPwdResponse or
	 * locatorResponse.
	 */
	private final int sendPwdMessage = 0;
	private final int locatorMessage = 1;

	private void showProgressDialog() {
		try {
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(getString(R.string.add_member_waiting));
			requestDialog.setCancelable(false);
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The length check runs first, then the character check, and each failure shows its own toast.
	 * For example, "abc" (3 characters) fails on length and "abc!" fails on characters. Only a 4
	 * to 16 character alphanumeric string returns true.
	 */
	private boolean checkPassword(String newPasswdStr) {
		boolean isOk = false;
		try {
			if (newPasswdStr.length() > 16 || newPasswdStr.length() < 4) {
				Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
				return isOk;
			}
			if (!CommonUtils.isAlphaNumeric(newPasswdStr)) {
				Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
				return isOk;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		isOk = true;
		return isOk;
	}

	private void dismissProgressDialog() {
		if (requestDialog != null && requestDialog.isShowing()) {
			requestDialog.dismiss();
		}
	}
	
	public void initViews() {
		try {
			passwordEdit = (EditText) findViewById(R.id.pwd_edit);
			ImageView imgView = (ImageView) findViewById(R.id.pwd_tip_img);
			// A device type of 12 gets the send_pwd_q image, and any other type gets send_pwd_w,
			// so device must already be set.
			imgView.setImageResource(device.getDeviceType() == 12 ? R.drawable.send_pwd_q : R.drawable.send_pwd_w);

			TextView passwordTip = (TextView) findViewById(R.id.password_tip);
			passwordTip.setText(pushPassword == 1 ? R.string.pwd_tip : R.string.pwd_tip2);

			imgView.setVisibility(pushPassword == 1 ? View.VISIBLE : View.GONE);
			// The resend button copies the image's visibility, so pushPassword shows or hides both
			// together.
			findViewById(R.id.pwd_resend_btn).setVisibility(imgView.getVisibility());

			findViewById(R.id.ll_back).setOnClickListener(this);
			findViewById(R.id.send_btn).setOnClickListener(this);
			findViewById(R.id.pwd_resend_btn).setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No progress dialog is shown for this request. The finally block posts sendPwdMessage even
	 * after an exception, so uiHandler sees a null response and shows the network error.
	 */
	public void requestSendPwd() {
		Thread getVocationThread = new Thread() {
			public void run() {
				super.run();
				try {
					sendPwdResponse = RequestFactory.sendPwd(ToroApplication.userContext.getSelf(), device);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = new Message();
					message.what = sendPwdMessage;
					uiHandler.sendMessage(message);
				}
			}
		};
		getVocationThread.start();
	}

	/**
	 * onClick calls this only after checkPassword accepts the input. The password is placed inside
	 * the quoted payload string, and the call passes 13 and 1 as the command arguments.
	 */
	public void submitPassword(final String password) {
		showProgressDialog();
		Thread getMemberThread = new Thread() {
			public void run() {
				super.run();
				try {
					locatorResponse = RequestFactory.locatorControlV3(ToroApplication.userContext.getSelfId(),
							device.getDeviceId(), 13, 1, String.format("{password:\"%s\"}", password));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// On response code 1, the device id is also posted with what 999 to the
					// inherited messageHandler. Whatever the outcome, uiHandler always receives
					// locatorMessage, so the dialog is always dismissed.
					if (locatorResponse != null && locatorResponse.getCode().intValue() == 1) {
						Message sendMsg = new Message();
						sendMsg.obj = device.getDeviceId();
						sendMsg.what = 999;
						messageHandler.sendMessage(sendMsg);
					}
					uiHandler.sendEmptyMessage(locatorMessage);
				}
			}
		};
		getMemberThread.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			FactoryAty.this.finish();
			break;
		case R.id.send_btn:
			String passwordString = passwordEdit.getText().toString().trim();
			if (checkPassword(passwordString)) {
				submitPassword(passwordString);
			}
			break;
		case R.id.pwd_resend_btn:
			requestSendPwd();
			break;
		}
	}

	/**
	 * Runs handleMessage on the looper of the thread that constructs the activity, so the toasts,
	 * dialog and finish calls happen there rather than on the worker threads.
	 */
	private Handler uiHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				dismissProgressDialog();
				if (msg.what == sendPwdMessage) {
					if (sendPwdResponse == null || !sendPwdResponse.isSuccess()) {
						Toast.makeText(
								FactoryAty.this,
								sendPwdResponse == null ? getString(R.string.reg_net_error) : sendPwdResponse
										.getErrorMessage(FactoryAty.this), Toast.LENGTH_SHORT).show();
						// A failed or missing password-send response closes this screen after the
						// toast.
						FactoryAty.this.finish();
					}
				} else if (msg.what == locatorMessage) {
					if (locatorResponse == null || !locatorResponse.isSuccess()) {
						Toast.makeText(
								FactoryAty.this,
								locatorResponse == null ? getString(R.string.reg_net_error) : locatorResponse
										.getErrorMessage(FactoryAty.this), Toast.LENGTH_SHORT).show();
					} else {
						// The device is removed locally first. Then the
						// "action_refresh_memberlist" broadcast (type 2, with the device id as
						// "did") lets receivers refresh, and RESULT_OK reports success to the
						// caller.
						ToroApplication.userContext.removeDevice(device.getDeviceId());
						Intent intent = new Intent();
						intent.setAction("action_refresh_memberlist");
						intent.putExtra("type", 2);
						intent.putExtra("did", device.getDeviceId());
						FactoryAty.this.sendBroadcast(intent);
						Toast.makeText(FactoryAty.this, R.string.back_to_factory_success, Toast.LENGTH_SHORT).show();
						FactoryAty.this.setResult(RESULT_OK);
						FactoryAty.this.finish();
					}
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory);
		try {
			// Both extras must be read before initViews, which uses device and pushPassword.
			// Missing extras throw here, and the catch leaves the screen without click listeners.
			device = (Device) getIntent().getExtras().get("device");
			pushPassword = getIntent().getExtras().getInt("push_password");
			initViews();
			// The password request fires on every creation, before any user action.
			requestSendPwd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
