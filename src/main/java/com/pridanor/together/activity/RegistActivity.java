/*
 * Drives phone-number verification for four flows chosen by the integer "type" intent extra: 1
 * registration, 2 account update, 3 phone-number change and 4 password reset. A click either
 * requests a code, or confirms the number in a dialog and then submits the typed code. Each
 * request builds a Device, makes the type-specific RequestFactory call on a new thread, stores the
 * result in the shared response field and posts message 1 (code request) or 2 (verification) to
 * the handler. The handler then updates the UI on the main thread. onCreate must run initViews
 * before bindListeners and initData before setupTitle, because each later step reads fields that
 * an earlier one sets.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.DeviceHelper;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The only channel from the worker threads to the handler, so each message is handled against
	 * whatever response was assigned last.
	 */
	private TogetherResponse response;
	private TextView tipText,countryText,webRegisterText;
	private EditText phoneEdit, codeEdit;
	private Button regetCodeButton, nextStepButton;
	private VerificationTimer countDownTimer;
	/**
	 * Replaced by onActivityResult with "+" plus the picked code, so the value always carries the
	 * leading "+".
	 */
	private String countryCode = "+86";
	private String mobile;
	private String code;
	/**
	 * Read from the intent with 0 as the default; only values 1 to 4 match the switches for
	 * titles, requests and success handling, so any other value makes none of them act.
	 */
	private int type;
	/**
	 * Sent for types 2 and 3 on both calls, but for type 4 only when verifying; it defaults to the
	 * logged-in user's own device id.
	 */
	private int deviceId;
	private AppPreferences accountSettings;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; msg.what is 1
	 * after a code request and 2 after a verification.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Response is null if no request has assigned it, or if a verification call threw or
			// matched no flow.
			if (response == null) {
				tipText.setVisibility(View.VISIBLE);
				String s = getResources().getString(R.string.refresh_failed);
				tipText.setText(s);

			} else if (response.isSuccess()) {
				// Any successful response starts the resend lockout, whether it came from a code
				// request or from a verification.
				countDownTimer.start();
				switch (msg.what) {
				// A successful code request needs nothing beyond the timer.
				case 1:
					break;
				case 2:
					switch (type) {
					case 1:
						// 注册
						gotoPwdReset();
						break;
					case 2:
						showSuccessDialog(R.string.account_update_success_title,R.string.account_update_success_hint);
						// Stores the number with its spaces removed, e.g. "138 0000 0000" becomes
						// "13800000000".
						accountSettings.setAccount("account", mobile.replaceAll(" ", ""));
						break;
					case 3:
						showSuccessDialog(R.string.phone_modify_success_title,R.string.phone_modify_success_hint);
						accountSettings.setAccount("account", mobile.replaceAll(" ", ""));
						break;
					case 4:
						// 重置密码
						gotoPwdReset();
						break;
					default:
						break;
					}
				default:
					break;
				}

			} else {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(response.getMessage(RegistActivity.this));
			}
		}

	};

	/**
	 * Only the account-update and phone-change flows use this dialog, and its OK button opens
	 * LoginActivity.
	 */
	private void showSuccessDialog(int titleRes, int messageRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleRes);
		builder.setMessage(messageRes);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(RegistActivity.this,LoginActivity.class);
				startActivity(i);
			}
		});
		builder.show();
	}
	
	/**
	 * A failed lookup is only printed, so later steps may meet null view fields.
	 */
	private void initViews(){
		try {
			tipText = (TextView) findViewById(R.id.user_tip);
			countryText = (TextView) findViewById(R.id.tv_country);
			webRegisterText = (TextView) findViewById(R.id.tv_register_by_web);
			phoneEdit = (EditText) findViewById(R.id.et_phone);
			codeEdit = (EditText) findViewById(R.id.et_code);
			regetCodeButton = (Button) findViewById(R.id.bt_reget_code);
			nextStepButton = (Button) findViewById(R.id.bt_next_step);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * LinkMovementMethod makes links in the contact tip respond to taps.
	 */
	private void bindListeners(){
		try {
			webRegisterText.setOnClickListener(this);
			regetCodeButton.setOnClickListener(this);
			nextStepButton.setOnClickListener(this);
			countryText.setOnClickListener(this);
			findViewById(R.id.ll_back).setOnClickListener(this);
			findViewById(R.id.tv_countris).setOnClickListener(this);
			TextView tip = (TextView) findViewById(R.id.tv_contact_tip);
			tip.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initData() {
		try {
			accountSettings = new AppPreferences(this);
			type = getIntent().getIntExtra("type", 0);
			// Counts down from three minutes (180 000 ms) with one tick per second, which drives
			// the seconds shown on the resend button.
			countDownTimer = new VerificationTimer(1000 * 60 * 3, 1000);
			// Java evaluates the default argument first, so the user's own device id is looked up
			// even when the extra is supplied.
			deviceId = getIntent().getIntExtra("deviceId",ToroApplication.userContext.getSelf().getDeviceId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求验证码
	 */
	private void requestVerificationCode() {
		// No progress dialog is opened here, unlike in submitVerificationCode.
		try {
			if (!CommonUtils.isPhoneNumber(phoneEdit.getText().toString(), 1)) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(getResources().getString(R.string.reg_phone_len_tip));

			} else {
				// Kept in a field so the worker thread, the handler and gotoPwdReset all use the
				// same trimmed number.
				mobile = phoneEdit.getText().toString().trim();
				new Thread() {

					@Override
					public void run() {
						super.run();
						Device device = new Device();
						device.setCr(countryCode);
						device.setMobile(mobile);
						// Only the code request fills in the extra device info; verification sends
						// just the prefix, the number, the code and, for types 2 to 4, the device
						// id.
						DeviceHelper.fillAllInfo(RegistActivity.this, device);
						try {
							switch (type) {
							case 1:
								response = RequestFactory.getRegCode(device);
								break;
							case 2:
								device.setDeviceId(deviceId);
								response = RequestFactory.getUpdateCode(device);
								break;
							case 3:
								device.setDeviceId(deviceId);
								response = RequestFactory.getNewNoCode(device);
								break;
							case 4:
								response = RequestFactory.getPwdCode(device);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Posting from finally makes sure the handler runs even when the call
							// throws; response is not cleared here, so it keeps its earlier value
							// in that case.
							handler.sendEmptyMessage(1);
						}
					}
				}.start();
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转到设置密码界面
	 */
	private void gotoPwdReset() {
		// The verified number, prefix, code and flow type travel as extras; only registration
		// (type 1) and password reset (type 4) come here.
		Intent intent = new Intent(RegistActivity.this, PwdReSetActivity.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("cr", countryCode);
		intent.putExtra("code", code);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 弹出对话框让用户确认输入的电话号码
	 */
	private void confirmPhoneNumber() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.reg_dialog_title);
		// countryCode already starts with "+"
		builder.setMessage(Html.fromHtml(countryCode + " " +phoneEdit.getText()));
		// Confirm sits on the negative button and cancel on the positive one; only the negative
		// button goes on to submitVerificationCode.
		builder.setNegativeButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitVerificationCode();
					}
				});
		builder.setPositiveButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * 提交验证码
	 */
	private void submitVerificationCode() {
		// Checks the field again, since the user may have edited it after pressing next step.
		if (!CommonUtils.isPhoneNumber(phoneEdit.getText().toString(), 1)) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(getResources().getString(R.string.reg_phone_len_tip));

		} else {
			mobile = phoneEdit.getText().toString().trim();
			code = codeEdit.getText().toString();
			// Only an empty code is rejected locally; any other text goes to the server.
			if ("".equals(code)) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(getResources().getString(R.string.code_isempty));
			} else {
				showProgress(getString(R.string.dialog_delete_request));
				new Thread() {
					@Override
					public void run() {
						super.run();
						Device device = new Device();
						device.setCr(countryCode);
						device.setMobile(mobile);
						device.setCode(code);
						// Cleared first, so a thrown call or an unmatched type reaches the handler
						// as null and shows refresh_failed instead of an earlier success.
						response = null;
						try {
							switch (type) {
							case 1:
								response = RequestFactory.verifyRegCode(device);
								break;
							case 2:
								device.setDeviceId(deviceId);
								response = RequestFactory.verifyUpdateCode(device);
								break;
							case 3:
								device.setDeviceId(deviceId);
								response = RequestFactory.verifyNewNoCode(device);
								break;
							case 4:
								device.setDeviceId(deviceId);
								response = RequestFactory.verifyPwdCode(device);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							handler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * The web registration link is shown only in the registration flow.
	 */
	public void setupTitle() {
		try {
			switch (type) {
			case 1:

				setTitleText(R.string.register_from_mobile_number);
				webRegisterText.setVisibility(View.VISIBLE);
				break;
			case 2:
				setTitleText(R.string.account_update_title);
				break;
			case 3:
				setTitleText(R.string.modify_phone_num_title);
				break;
			case 4:
				setTitleText(R.string.reset_pwd_title);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the country picker; its "code" extra comes without "+", so "1" becomes
		// "+1" and the label reads "name(+1) ".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				String name = data.getStringExtra("name");
				countryCode = "+" + data.getStringExtra("code");
				countryText.setText(name + "(" + countryCode + ") ");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 倒计时类
	 */
	class VerificationTimer extends CountDownTimer {

		public VerificationTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Makes the resend button clickable again and restores its send label.
		 */
		@Override
		public void onFinish() {
			regetCodeButton.setClickable(true);
			regetCodeButton.setText(getString(R.string.send_verification_code));
			regetCodeButton.setBackgroundResource(R.drawable.kua2i);
		}

		/**
		 * Keeps the button unclickable and shows the whole seconds left, e.g. 125 400 ms left
		 * shows 125.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			regetCodeButton.setClickable(false);
			regetCodeButton.setBackgroundResource(R.drawable.kua1i);
			regetCodeButton.setText(getString(
					R.string.Verification_code_countdown,
					(millisUntilFinished / 1000) + ""));
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Hides any earlier error, so the tip only reflects the latest action.
		tipText.setVisibility(View.GONE);
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.tv_countris:
			case R.id.tv_country:
				Intent intent = new Intent(this, CountryCodeSelect.class);
				// Code 100 matches the case handled in onActivityResult.
				startActivityForResult(intent, 100);
				break;
			case R.id.bt_reget_code: // 请求验证码
				requestVerificationCode();
				break;
			case R.id.bt_next_step: // 下一步
				confirmPhoneNumber();
				break;
			case R.id.tv_register_by_web:
				Intent intent3 = new Intent(this, MailboxRegistration.class);
				startActivity(intent3);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_regist_activity);
		try {
			// The order matters: listeners need the views, and setupTitle needs type from initData
			// and webRegisterText from initViews.
			initViews();
			bindListeners();
			initData();
			setupTitle();

		} catch (Exception e) {
			e.printStackTrace();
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
