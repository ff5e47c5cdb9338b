/*
 * Collects and confirms a new password, then either registers an account or resets a password,
 * depending on the type extra. The mobile number, verification code and credential it uses all
 * come from the intent. Validation runs on the UI thread. The password is then hashed, packed into
 * a Device by DeviceHelper and sent through RequestFactory on a worker thread. Each worker stores
 * its response in a field and posts to its own handler, which opens LoginActivity on success or
 * shows the response's error message.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.RegisterResponse;
import com.pridanor.together.api.response.ResetPwdResponse;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.security.PasswordHasher;

public class PwdReSetActivity extends BaseLoginActivity implements
		View.OnClickListener {
	private EditText pwdInput = null;
	private EditText pwdConfirmInput = null;
	private Button nextButton;
	/**
	 * Starts as an empty response, so the handler has an object to read if the request throws
	 * before assignment.
	 */
	private RegisterResponse registerResponse = new RegisterResponse();
	ResetPwdResponse resetResponse = new ResetPwdResponse();

	String mobile = "";
	String requestCredential = "";
	String verifyCode = null;
	/**
	 * 1 means register. Any other value means reset and is also passed into newRegisteredDevice.
	 * It defaults to 1 when the extra is missing.
	 */
	int requestType = 1;
	String password;
	String confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.pwd_reset_activity);
			Intent intent = getIntent();
			mobile = intent.getStringExtra("mobile");
			requestCredential = intent.getStringExtra("cr");
			verifyCode = intent.getStringExtra("code");
			requestType = intent.getIntExtra("type", 1);
			prefs3 = new AppPreferences(this);
			handleLoginResult();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleLoginResult() {
		try {
			findViewById(R.id.ll_back).setOnClickListener(this);
			pwdInput = (EditText) findViewById(R.id.pwd1);
			pwdConfirmInput = (EditText) findViewById(R.id.pwd2);
			nextButton = (Button) findViewById(R.id.next_step);

			// Register mode keeps the layout's hints and button text; reset mode swaps in new
			// ones.
			if (requestType == 1) {

				setTitleText(R.string.register_from_mobile_number);

			} else {

				setTitleText(R.string.reset_pwd_title);

				pwdInput.setHint(getString(R.string.password_hint_new));
				pwdConfirmInput.setHint(R.string.pwd_sure);
				nextButton.setText(getString(R.string.button_ok));
			}

			nextButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleConfigResult() {

		try {
			password = pwdInput.getText().toString();
			confirmPassword = pwdConfirmInput.getText().toString();
			// Checks run in order and the first failure shows its toast: empty password, empty
			// confirmation, mismatch, non-digits, then length other than 6. For example, "12345a"
			// fails the digit check, "12345" fails the length check, and only six digits reach a
			// request.
			if ("".equals(password) || password == null) {
				Toast.makeText(PwdReSetActivity.this, R.string.reg_pwd_null_tip,
						Toast.LENGTH_SHORT).show();

			} else if ("".equals(confirmPassword) || confirmPassword == null) {
				Toast.makeText(PwdReSetActivity.this,
						R.string.reg_re_pwd_not_null, Toast.LENGTH_SHORT)
						.show();

			} else if (!password.equals(confirmPassword)) {
				Toast.makeText(PwdReSetActivity.this,
						R.string.reg_re_pwd_not_same, Toast.LENGTH_SHORT)
						.show();

			} else if (!CommonUtils.isDigitsOnly(password)) {

				Toast.makeText(PwdReSetActivity.this, R.string.edit_pwd_error,
						Toast.LENGTH_SHORT).show();
			} else if (password.length() != 6) {

				Toast.makeText(PwdReSetActivity.this, R.string.edit_pwd_error_len,
						Toast.LENGTH_SHORT).show();
			} else {

				if (requestType == 1) {
					registerAccount();
				} else {
					resetPassword();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Created in onCreate and used by registerHandler to remember the account.
	 */
	private AppPreferences prefs3;

	private void registerAccount() {

		showProgress(getString(R.string.dialog_delete_request));

		new Thread() {
			public void run() {
				super.run();
				try {
					// Only the hashed password is put into the device.
					String PWDString = PasswordHasher.hash(password);
					Device dv = DeviceHelper.newMobileDevice(
							PwdReSetActivity.this, 0, PWDString, mobile,
							verifyCode, requestCredential);
					registerResponse = RequestFactory.register(dv);
				} catch (ApiException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after an exception, so the handler always fires and reads whatever
					// registerResponse holds.
					progressDialog.dismiss();
					registerHandler.sendEmptyMessage(0);
				}

			}
		}.start();

	}

	private void resetPassword() {

		showProgress(getString(R.string.dialog_delete_request));

		new Thread() {
			public void run() {
				super.run();
				try {
					String PWDString = PasswordHasher.hash(password);
					Device dv = DeviceHelper.newRegisteredDevice(
							PwdReSetActivity.this, 0, mobile, verifyCode,
							requestCredential, requestType, PWDString);
					resetResponse = RequestFactory.resetPwd(dv);

				} catch (ApiException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					progressDialog.dismiss();
					resetHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	Handler registerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (registerResponse.isSuccess()) {
				// Trims the number and removes every space, so " 12 34 56 " is stored as "123456".
				prefs3.setAccount("account", mobile.trim().replaceAll(" ", ""));
				Intent intent = new Intent(PwdReSetActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {

				Toast.makeText(PwdReSetActivity.this,
						registerResponse.getErrorMessage(PwdReSetActivity.this),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	Handler resetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Unlike registration, a successful reset does not store the account.
			if (resetResponse.isSuccess()) {

				Intent intent = new Intent(PwdReSetActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(PwdReSetActivity.this,
						resetResponse.getErrorMessage(PwdReSetActivity.this),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public void showLoginScreen() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		case R.id.next_step:

			// Validation decides whether any request is sent.
			handleConfigResult();
			break;

		case R.id.ll_back:
			finish();
			break;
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
