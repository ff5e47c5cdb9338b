/*
 * Asks the device given by the "deviceId" extra to report its balance. The single button first
 * checks that the device is online. It then calls requestBalance(11, 1), which shows a progress
 * dialog and makes the control request with the user's own id and the device id on a worker
 * thread. The result is posted to the handler as message 11.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;

public class CheckBalanceAty extends BaseActivity {
	
	private ProgressDialog requestDialog;
	private Device device;
	
	/**
	 * Handles message 11 from requestBalance. The dialog is dismissed for every message.
	 * NotFoundException and IllegalArgumentException from a detached dialog are caught.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 11) {
					LocatorControlV3Response response = msg.obj == null ? null
							: (LocatorControlV3Response) msg.obj;
					if (response != null && response.isSuccess()) {
						Toast.makeText(CheckBalanceAty.this,
								R.string.wait_communication_log,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CheckBalanceAty.this,
								R.string.refresh_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
				requestDialog.dismiss();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}; 
	
	/**
	 * mode and operation go to the request unchanged. response stays null if the call throws, and
	 * the finally block always posts message 11 so the dialog is dismissed.
	 */
	public void requestBalance(final int mode,final int operation) {
		try {
			showRequestProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					LocatorControlV3Response response = null;
					try {
						response = RequestFactory
								.locatorControlV3Default(
										ToroApplication.userContext.getSelfId(),
										device.getDeviceId(), mode,operation);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message m = new Message();
						m.obj = response;
						m.what = 11;
						handler.sendMessage(m);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a new dialog that the user cannot cancel. The field keeps only the latest
	 * one, which is the one the handler dismisses.
	 */
	public void showRequestProgress(String posMsg) {
		try {
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(posMsg);
			requestDialog.setCancelable(false);
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// BaseActivity's click handling runs first and sits outside the try, so its exceptions are
		// not caught here.
		super.onClick(view);
		try {
			switch (view.getId()) {
			case R.id.checkBalance:
				// Only an online value of exactly 1 sends the request. Otherwise an offline alert
				// is shown.
				if(device.getIsOnline() != 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.set_phone_tip);
					builder.setMessage(R.string.device_offline_tip2);
					builder.setPositiveButton(R.string.button_ok, null);
					builder.show();
				} else {
					requestBalance(11,1);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.check_balance);
			// If the extras are missing, the exception is caught, device stays null and neither
			// click listener is registered.
			device = ToroApplication.userContext.getDeviceOrSelf(getIntent().getExtras().getInt("deviceId"));
			this.findViewById(R.id.checkBalance).setOnClickListener(this);
			this.findViewById(R.id.msg_back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
