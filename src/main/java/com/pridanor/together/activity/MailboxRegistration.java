/*
 * Registers an account from a form. next_step runs checkInput, which tests the fields in a fixed
 * order and shows only the first failing rule as a toast. Only when every rule passes does
 * registerAccount send the request on a worker thread. The worker stores its result in regResponse
 * and signals registerHandler, which on success saves the e-mail as the stored account and opens
 * LoginActivity. email, mobile and password are set by checkInput and read later by the worker and
 * the handler.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.RegEmailResponse;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.security.PasswordHasher;

/**
 * Registers an account by e-mail address, mobile number and password, then returns to the login screen.
 */
public class MailboxRegistration extends BaseActivity {
	private EditText emailInput;
	private EditText phoneInput;
	private EditText pwdInput;
	private EditText pwdConfirmInput;
	private RegEmailResponse regResponse = new RegEmailResponse();
	private String email;
	private String mobile;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mailbox_registration);
			emailInput = (EditText) findViewById(R.id.et_email);
			phoneInput = (EditText) findViewById(R.id.et_phone);
			pwdInput = (EditText) findViewById(R.id.pwd1);
			pwdConfirmInput = (EditText) findViewById(R.id.pwd2);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.next_step).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order of the rules: e-mail present, e-mail format, mobile number, password present,
	 * confirmation present, both equal, digits only, exactly 6 characters. For example "12345a" is
	 * rejected as non-digits before its length is checked.
	 */
	private void checkInput() {
		email = emailInput.getText().toString().trim();
		mobile = phoneInput.getText().toString().trim();
		// The password is not trimmed, so a leading or trailing space fails the digits-only rule.
		password = pwdInput.getText().toString();
		String confirmPassword = pwdConfirmInput.getText().toString();
		if ("".equals(email)) {
			Toast.makeText(this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isEmail(email)) {
			Toast.makeText(this, R.string.edit_email_error, Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isPhoneNumber(mobile, 1)) {
			Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.reg_pwd_null_tip, Toast.LENGTH_SHORT).show();
		} else if ("".equals(confirmPassword)) {
			Toast.makeText(this, R.string.reg_re_pwd_not_null, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(confirmPassword)) {
			Toast.makeText(this, R.string.reg_re_pwd_not_same, Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isDigitsOnly(password)) {
			Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_SHORT).show();
		} else if (password.length() != 6) {
			Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_SHORT).show();
		} else {
			registerAccount();
		}
	}

	private void registerAccount() {
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				super.run();
				try {
					// The password is hashed with PasswordHasher before it goes into the device
					// record sent to regEmail.
					Device dv = DeviceHelper.newEmailDevice(MailboxRegistration.this, 0,
							PasswordHasher.hash(password), mobile, email, "");
					regResponse = RequestFactory.regEmail(dv);
				} catch (Exception e) {
					e.printStackTrace();
					// A fresh response replaces the old one, so the handler never reports the
					// result of an earlier attempt.
					regResponse = new RegEmailResponse();
				} finally {
					// Sent from finally, so the progress dialog is dismissed even when the request
					// throws.
					registerHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	Handler registerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null regResponse only dismisses the dialog; no toast is shown.
			if (regResponse != null && regResponse.isSuccess()) {
				// The e-mail is stored under the "account" key before the screen switches to
				// LoginActivity and closes.
				new AppPreferences(MailboxRegistration.this).setAccount("account", email);
				startActivity(new Intent(MailboxRegistration.this, LoginActivity.class));
				finish();
			} else if (regResponse != null) {
				Toast.makeText(MailboxRegistration.this,
						regResponse.getErrorMessage(MailboxRegistration.this),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.next_step) {
			checkInput();
		}
	}
}
