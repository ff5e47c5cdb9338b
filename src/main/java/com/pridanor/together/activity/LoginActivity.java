/*
 * Login screen offering account-and-password, WeChat and QQ sign-in. onCreate binds views,
 * registers the activity itself as click listener and restores the remember-password and
 * login-type state. Every path writes an account, a hashed password and a type (0 account, 1
 * WeChat, 2 QQ) into ToroApplication.configure, shows the shared loading dialog and calls
 * reloadUserWithType(2). A failure comes back through showLoginScreen, which hides the dialog and
 * re-enables the login button; WeChat answers arrive through onActivityResult and QQ answers
 * through loginListener.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.activity.wxapi.WXEntryActivity;
import com.pridanor.together.api.model.Configure;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.utils.security.PasswordHasher;
import com.pridanor.together.view.Loading_view;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 登录activity。
 */
public class LoginActivity extends BaseLoginActivity {
	/**
	 * Package-visible, like passwordEdit, because QqLoginListener uses it directly; created lazily
	 * by handleLoginResult and then reused.
	 */
	Loading_view loadingView;
	private TextView loginTypeText;
	private LinearLayout loginTipLayout;
	private EditText accountEdit;
	EditText passwordEdit;
	private TextView findPasswordText;
	private TextView registerText;
	private TextView clauseText;
	private Button loginButton;
	private ImageView accountIcon;
	private ImageView wechatIcon;
	private ImageView qqIcon;
	private ImageView removeIcon;
	private CheckBox customCheckBox;
	private RelativeLayout accountLayout;
	private AppPreferences prefs2;
	private ImageView accountImage = null;
	private ArrayList<String> accountHistory = null;
	/**
	 * Mirrors the rememberpwd preference; the account row toggles it and writes it back at once.
	 */
	private boolean rememberPassword = true;
	private Tencent tencentApi;
	private final String appId = "QQ_APP_ID";
	/**
	 * Request code for the WeChat entry activity, matched in onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 10;
	/**
	 * Built with this activity so the QQ response can fill configure and call reloadUserWithType.
	 */
	IUiListener loginListener = new QqLoginListener(this);


	/**
	 * Only looks up views; must run after setContentView and before setListeners and initState,
	 * which use these fields.
	 */
	private void handleConfigResult() {
		accountEdit = (EditText) findViewById(R.id.et_username);
		passwordEdit = (EditText) findViewById(R.id.et_pwd);
		findPasswordText = (TextView) findViewById(R.id.tv_findpassword);
		registerText = (TextView) findViewById(R.id.tv_reg);
		clauseText = (TextView) findViewById(R.id.tv_clause);
		loginTypeText = (TextView) findViewById(R.id.tv_logintype);
		loginTipLayout = (LinearLayout) findViewById(R.id.ll_logintip);
		loginButton = (Button) findViewById(R.id.bt_login);
		accountIcon = (ImageView) findViewById(R.id.iv_account);
		wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
		qqIcon = (ImageView) findViewById(R.id.iv_qq);
		removeIcon = (ImageView) findViewById(R.id.iv_remove);
		customCheckBox = (CheckBox) findViewById(R.id.cb_custom);
		accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
	}

	private void setListeners() {
		registerText.setOnClickListener(this);
		clauseText.setOnClickListener(this);
		removeIcon.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		findPasswordText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		wechatIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		customCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
	}

	private void initState() {
		prefs2 = new AppPreferences(this);
		rememberPassword = prefs2.isRememberPwd("rememberpwd");
		if (rememberPassword) {
			accountIcon.setImageResource(R.drawable.remember_account);
		} else {
			accountIcon.setImageResource(R.drawable.remember_account_no);
		}
		// Clears the stored security key, which LoadingActivity copies into
		// ToroApplication.channel when the channel is empty.
		prefs2.setSecurityKey("");
		if (ToroApplication.configure != null) {
			loginTypeText.setVisibility(View.VISIBLE);
			// Only type 0 prefills the saved account; types 1 and 2 just label the tip, and any
			// other type hides the tip row.
			if (ToroApplication.configure.getType() == 0) {
				accountEdit.setText(prefs2.getAccount("account"));
				loginTypeText.setText(getString(R.string.account));
			} else if (ToroApplication.configure.getType() == 1) {
				loginTypeText.setText(getString(R.string.wechat));
			} else if (ToroApplication.configure.getType() == 2) {
				loginTypeText.setText("QQ");
			} else {
				loginTipLayout.setVisibility(View.GONE);
			}
		}

		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (accountEdit.getText() != null && accountEdit.getText().toString() != null) {
					// Runs on both gaining and losing focus and strips every space; e.g. " ab c "
					// becomes "abc".
					accountEdit.setText(accountEdit.getText().toString().trim().replaceAll(" ", ""));
				}
			}
		});

		tencentApi = Tencent.createInstance(appId, getApplicationContext());
	}

	private void doLogin() {
		try {
			if (validateInput()) {
				// The first login creates and shows the dialog; later ones reuse it.
				if (loadingView == null) {
					handleLoginResult();
				} else {
					loadingView.show();
				}
				// Stays disabled until showLoginScreen re-enables it after a failure, so repeated
				// taps cannot send several logins.
				loginButton.setEnabled(false);
				String account = accountEdit.getText().toString().trim();
				// Only the hash of the trimmed password goes into configure.
				String pwd = PasswordHasher.hash(passwordEdit.getText().toString().trim());
				// When the typed account differs from accountName and also from the device id as
				// text, configure is replaced with a fresh Configure before the new credentials
				// are set; otherwise earlier settings are kept.
				if (!ToroApplication.configure.getAccount().equals(accountName)) {
					if (!account.equals("" + ToroApplication.configure.getDeviceid())) {
						ToroApplication.configure = new Configure();
					}
				}
				ToroApplication.configure.setAccount(account);
				ToroApplication.configure.setPwd(pwd);
				ToroApplication.configure.setType(0);
				reloadUserWithType(2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order and only the first failure shows a toast; any exception leaves the
	 * result false.
	 */
	private boolean validateInput() {
		boolean result = false;
		try {
			String acc = accountEdit.getText().toString().trim();
			String pwd = passwordEdit.getText().toString().trim();
			if (!"".equals(acc) && acc != null) {
				if (!"".equals(pwd) && pwd != null) {
					String regex = "^[0-9]*$";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(acc);
					// Accepts an all-digit account or one containing "@", and an "@" account must
					// also pass isEmail. E.g. "abc" gives account_format_error, and an "a@b" that
					// isEmail rejects gives edit_email_error.
					if (matcher.matches() || acc.contains("@")) {
						if (!matcher.matches() && !CommonUtils.isEmail(acc)) {
							Toast.makeText(LoginActivity.this,
									R.string.edit_email_error,
									Toast.LENGTH_SHORT).show();
						} else if (!CommonUtils.isAlphaNumeric(pwd)) {
							Toast.makeText(LoginActivity.this,
									R.string.edit_pwd_error,
									Toast.LENGTH_SHORT).show();
						} else if (pwd.length() != 6) {
							// The password must be alphanumeric and exactly six characters after
							// trimming; e.g. "12345" fails here with edit_pwd_error_len.
							Toast.makeText(LoginActivity.this,
									R.string.edit_pwd_error_len,
									Toast.LENGTH_SHORT).show();
						} else {
							result = true;
						}
					} else {
						Toast.makeText(LoginActivity.this,
								R.string.account_format_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity.this,
							R.string.reg_pwd_null_tip,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this,
						R.string.account_not_null,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void showLoginScreen() {
		try {
			// For this maxCount value an extra not_gaotai_user toast comes before login_failed;
			// unlike LoadingActivity, this screen stays open for another try.
			if (ToroApplication.maxCount == 3053) {
				Toast.makeText(LoginActivity.this, R.string.not_gaotai_user,
						Toast.LENGTH_SHORT).show();
			}
			if (loadingView != null) {
				loadingView.dismiss();
			}
			loginButton.setEnabled(true);
			Toast.makeText(LoginActivity.this, R.string.login_failed,
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the CustomDialog-styled loading dialog, keeps it in loadingView and shows it.
	 */
	public void handleLoginResult() {
		loadingView = new Loading_view(this, R.style.CustomDialog);
		loadingView.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Passing these two request codes to the QQ SDK lets it deliver the result to
			// loginListener.
			if (requestCode == 11101 || requestCode == 10102) {
				Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
			} else if (requestCode == REQUEST_LOGIN) {
				if (resultCode == RESULT_OK) {
					if (loadingView == null) {
						handleLoginResult();
					} else {
						loadingView.show();
					}
					String access_token = data.getStringExtra("access_token");
					String openid = data.getStringExtra("openid");
					// The password is the hash of the first six characters of openid; a shorter
					// openid throws, which is caught below without logging in.
					String pwd = PasswordHasher.hash(openid.substring(0, 6));
					ToroApplication.configure.setAccount(openid);
					ToroApplication.configure.setPwd(pwd);
					ToroApplication.configure.setAccess_token(access_token);
					ToroApplication.configure.setType(1);
					reloadUserWithType(2);
				} else {
					// A missing err_code shows as 0 after the wechatloginfailed text.
					int errCode = data.getIntExtra("err_code", 0);
					Toast.makeText(LoginActivity.this, getString(R.string.wechatloginfailed) + errCode, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.back: {
					this.finish();
				}
				break;
				case R.id.tv_clause: {
					intent = new Intent(this, WebBrowserAty.class);
					intent.putExtra("url", "http://clause.example/m/clause?lang=" + CommonUtils.getLanguageTag());
					intent.putExtra("title", this.getString(R.string.fwtk));
					startActivity(intent);
				}
				break;
				case R.id.iv_wechat: {
					startActivityForResult(new Intent(this, WXEntryActivity.class), REQUEST_LOGIN);
				}
				break;
				case R.id.tv_reg: {
					// Devices set to Chinese register through RegistActivity with type 1; all
					// others use MailboxRegistration.
					boolean google = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
					if (google) {
						intent = new Intent(this, RegistActivity.class);
						intent.putExtra("type", 1);
					} else {
						intent = new Intent(this, MailboxRegistration.class);
					}
					startActivity(intent);
				}
				break;
				case R.id.iv_remove: {
					accountEdit.setText("");
				}
				break;
				case R.id.rl_account: {
					if (rememberPassword) {
						rememberPassword = false;
						accountIcon.setImageResource(R.drawable.remember_account_no);
					} else {
						rememberPassword = true;
						accountIcon.setImageResource(R.drawable.remember_account);
					}
					// Persisted immediately so that LoadingActivity reads the choice on the next
					// launch.
					prefs2.setRememberPwd("rememberpwd", rememberPassword);
				}
				break;
				case R.id.iv_qq: {
					if (loadingView == null) {
						handleLoginResult();
					} else {
						loadingView.show();
					}
					// The dialog is shown before the SDK login so it covers the wait; the outcome
					// reaches loginListener.
					tencentApi.login(this, "get_user_info,get_simple_userinfo", loginListener);
				}
				break;
				case R.id.tv_findpassword: {
					startActivity(new Intent(this, FindPwdSelectActivity.class));
				}
				break;
				case R.id.bt_login: {
					doLogin();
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
	protected void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.login);

			handleConfigResult();
			setListeners();
			initState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


	}

	private long lastBackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within 2000 ms exit. E.g. presses at 0 and 1500 ms close the screen,
			// while presses at 0 and 2500 ms only show the toast again and restart the window.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				if (ToroApplication.bgState == 0) {
					Toast.makeText(LoginActivity.this, R.string.click_again,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, R.string.into_background,
							Toast.LENGTH_SHORT).show();
				}
				lastBackTime = System.currentTimeMillis();
			} else {
				// With bgState 0 the notification service is also stopped; action_CLOSE is
				// broadcast in both cases.
				if (ToroApplication.bgState == 0) {
					Intent serviceintent = new Intent(LoginActivity.this,
							NotifyService.class);
					stopService(serviceintent);
				}
				Intent intent = new Intent();
				intent.setAction("action_CLOSE");
				sendBroadcast(intent);
				finish();
			}
			// Back presses are consumed here rather than passed to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed on stop so the dialog is not left showing over a hidden activity; doLogin and
		// the login flows show it again.
		if (loadingView != null && loadingView.isShowing()) loadingView.dismiss();
	}

	/**
	 * Base QQ SDK callback: it rejects null and empty responses with a toast and passes the rest
	 * to handleJson, which does nothing here and is overridden by QqLoginListener.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				// The literal 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(LoginActivity.this, R.string.login_failed, 1).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(LoginActivity.this, R.string.login_failed, 1).show();
				return;
			}
			handleJson((JSONObject) response);
		}

		protected void handleJson(JSONObject optJSONObject) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this, "onError: " + e.errorDetail, 1).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "onCancel: ", Toast.LENGTH_LONG).show();
		}

	}
}
