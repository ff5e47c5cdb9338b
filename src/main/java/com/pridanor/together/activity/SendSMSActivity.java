/*
 * Sends an SMS through a device. The number and text are checked first, then the request runs on a
 * background thread, and the handler shows the outcome. On success the screen closes; on failure
 * it stays open with the input kept. readDeviceId is the hook that picks the sending device, and a
 * subclass overrides it to read another extra. The "nick" and "number" extras only prefill the
 * screen.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.SendSmsResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;

/**
 * Sends an SMS through the device "userid" (sendSMS) to "number", which the user may change.
 */
public class SendSMSActivity extends BaseActivity {

	/**
	 * Set once in onCreate and read by the send thread.
	 */
	private int deviceId;
	private EditText numberInput;
	private EditText contentInput;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				SendSmsResponse response = (SendSmsResponse) msg.obj;
				// Only success closes the screen; a failure keeps the typed number and text for
				// another try.
				if (response != null && response.isSuccess()) {
					Toast.makeText(SendSMSActivity.this, R.string.sms_sent, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SendSMSActivity.this, response == null ? getString(R.string.refresh_failed)
							: response.getErrorMessage(SendSMSActivity.this), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The sending device; SendDuanxin gets it as "deviceId".
	 */
	protected int readDeviceId() {
		return getIntent().getIntExtra("userid", 0);
	}

	private void send() {
		// Both are trimmed. The number is checked before the content, so a bad number is reported
		// first.
		final String number = numberInput.getText().toString().trim();
		final String content = contentInput.getText().toString().trim();
		if (!CommonUtils.isPhoneNumber(number, 1)) {
			Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
			return;
		}
		// Text that is only spaces is empty after trimming and is rejected here.
		if (content.length() == 0) {
			Toast.makeText(this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				SendSmsResponse response = null;
				try {
					response = RequestFactory.sendSms(deviceId, number, content);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always posted, with null after an exception, which the handler shows as
					// refresh_failed.
					handler.sendMessage(handler.obtainMessage(1, response));
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for the shared buttons, such as back.
		super.onClick(v);
		if (v.getId() == R.id.sms_send) {
			send();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_send_sms);
			setTitleText(R.string.sms_title);
			// Read through the hook before the device lookup, so a subclass's id is the one used
			// for both display and sending.
			deviceId = readDeviceId();
			Device device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
			// A "nick" extra, when given, is shown instead of the device's nickname.
			String nick = getIntent().getStringExtra("nick");
			((TextView) findViewById(R.id.sms_nick)).setText(nick != null ? nick : device.getNickName());
			numberInput = (EditText) findViewById(R.id.sms_number);
			contentInput = (EditText) findViewById(R.id.sms_content);
			String number = getIntent().getStringExtra("number");
			if (number != null) {
				numberInput.setText(number);
			}
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.sms_send).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
