/*
 * Sends user feedback text to the server along with device information. initViews sets the input
 * hint and validates text on send: it must be non-empty, at most 140 characters and made of
 * allowed characters. sendFeedback shows a progress dialog and runs the request on a background
 * thread, storing feedbackResponse. It then posts message 0 to the inherited messageHandler, whose
 * result reaches handleActionMessage on the main thread.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.UserFeedbackResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.DeviceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity {

	private EditText problemEdit = null;
	private Button sendButton = null;
	private LinearLayout backLayout = null;
	private UserFeedbackResponse feedbackResponse = null;
	private ProgressDialog requestDialog;

	private void initViews() {
		try {
			backLayout = (LinearLayout) findViewById(R.id.ll_back);
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FeedbackActivity.this.finish();
				}
			});
			problemEdit = (EditText) findViewById(R.id.problemsEdit);
			String email = ToroApplication.userContext.getSelf().getEmail();
			// When the user has a non-empty email, it is appended to the hint after a space;
			// otherwise a hint without an email is used.
			if (email != null && !"".equals(email)) {
				problemEdit.setHint(getString(R.string.problems_hide) + " " + email);
			} else {
				problemEdit.setHint(getString(R.string.problems_noemail_hide));
			}
			sendButton = (Button) findViewById(R.id.sendProblems);
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String feedback = problemEdit.getText().toString().trim();
					// The text is trimmed first, so whitespace-only input counts as empty.
					if (feedback == null || "".equals(feedback)) {
						Toast.makeText(FeedbackActivity.this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
						return;
					}
					// 140 characters are accepted and 141 are rejected; the character check runs
					// only on text that passes the length check.
					if (feedback.length() > 140) {
						Toast.makeText(FeedbackActivity.this, R.string.text_count_limit, Toast.LENGTH_SHORT).show();
					} else if (!isValidText(feedback)) {
						Toast.makeText(FeedbackActivity.this, R.string.text_characters, Toast.LENGTH_SHORT).show();
					} else {
						sendFeedback(feedback);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This dialog keeps the default cancelable setting, so the user can dismiss it before the
	 * response arrives.
	 */
	private void showProgressDialog() {
		try {
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(getString(R.string.get_poi_together_mark_send));
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The whole string must consist of ASCII letters, digits, dots, whitespace, characters in
	 * U+4E00 to U+9FA5, Unicode punctuation or curly quotes. For example, "Hi, ok!" matches but
	 * "a+b" fails, because '+' is a math symbol rather than punctuation.
	 */
	private boolean isValidText(String str) {
		Matcher matcher = null;
		try {
			String eL = "^[A-Za-z\\d\\.\\s\\u4E00-\\u9FA5\\p{P}‘’“”]+$";
			Pattern p = Pattern.compile(eL);
			matcher = p.matcher(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matcher.matches();
	}

	/**
	 * The OK button has no listener, so pressing it only closes the dialog.
	 */
	private void showSuccessDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(R.string.send_problem_tip);
			builder.setNegativeButton(R.string.button_ok, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The response field is cleared before the request, so a failed call reports the network error
	 * instead of an earlier result. The finally block always posts the message, so the dialog is
	 * always dismissed.
	 */
	private void sendFeedback(final String content) {
		showProgressDialog();
		Thread getMemberThread = new Thread() {
			public void run() {
				super.run();
				try {
					feedbackResponse = null;
					// Device details for the report are gathered from this activity's context by
					// DeviceHelper.
					Device device = DeviceHelper.newDeviceInfo(FeedbackActivity.this);
					feedbackResponse = RequestFactory.userFeedback(ToroApplication.userContext.getSelf(), device,
							content);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(0);
				}
			}
		};
		getMemberThread.start();
	}

	/**
	 * Reads the feedbackResponse field written by the worker thread in sendFeedback.
	 */
	@Override
	protected boolean handleActionMessage(Message msg) {
		// The dialog is dismissed after every attempt; only a successful response clears the
		// input and shows the confirmation, a failure tells why.
		requestDialog.dismiss();
		if (feedbackResponse != null && feedbackResponse.isSuccess()) {
			problemEdit.setText("");
			showSuccessDialog();
		} else {
			Toast.makeText(this, feedbackResponse != null ? feedbackResponse.getErrorMessage(this)
					: getString(R.string.reg_net_error), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.problems_layout);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPause and onResume only delegate to the base class; no state is saved or restored here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
