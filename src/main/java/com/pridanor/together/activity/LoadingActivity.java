/*
 * Startup screen that restores saved configuration, asks for runtime permissions and then routes
 * the user onward. onCreate labels the loading button, reads an access_token extra and fills
 * permissionList. Each onResume loads configure and cached config on a worker thread, then posts
 * loadingMessageId to handler, which runs checkPermissions on the main thread. Every permission
 * outcome ends in goNext, which nextStarted limits to one run. Without a token it opens
 * LoginActivity or calls reloadUserWithType(1); with a token it fetches user JSON in
 * validateAccessToken and continues in handleActionMessage.
 */
package com.pridanor.together.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Configure;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.utils.HashUtils;
import com.pridanor.together.utils.security.PasswordHasher;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseLoginActivity {

	private Bitmap bitmap = null;
	private String accessToken = null;
	private String userJson = null;
	private Button loadingButton = null;
	/**
	 * Compile-time constant so it can be a case label in handler; onResume sends this value once
	 * loading finishes.
	 */
	private final int loadingMessageId = 100001;

	private AlertDialog permissionDialog = null;
	/**
	 * Set by goNext before its work starts and checked by both handler and goNext, so repeated
	 * onResume posts and permission callbacks cannot start routing twice.
	 */
	private boolean nextStarted = false;

	/**
	 * Built on the main thread along with the activity, so handleMessage runs there and may touch
	 * views and start activities after the worker thread in onResume finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			try {
				switch (message.what) {
				case loadingMessageId:
					if (!nextStarted) {
						checkPermissions(permissionList);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void checkPermissions(final ArrayList<String> permissionList) {
		// Runtime permission requests exist only above API 22; below that, permissions are granted
		// at install and startup goes straight on.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

			// Works on a copy so granted entries can be removed through the iterator without
			// changing permissionList; e.g. if only CAMERA and SEND_SMS are still denied, temp
			// ends with those two.
			ArrayList<String> temp = new ArrayList<>(permissionList);
			Iterator<String> it = temp.iterator();
			while (it.hasNext()) {
				int permission = ContextCompat.checkSelfPermission(this, it.next());
				if (permission == PackageManager.PERMISSION_GRANTED) {
					it.remove();
				}
			}
			if (temp.size() == 0) {
				goNext();
			} else {
				try {
					// The "permissions" flag is set once the user presses OK on the explanation
					// dialog, so later launches request directly instead of explaining again.
					if (prefs.hasPermissions("permissions")) {
						ActivityCompat.requestPermissions(this, temp.toArray(new String[]{}), permissionRequestCode);
					} else {
						showPermissionDialog(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while requesting still moves on, so startup does not stall on
					// this screen.
					goNext();
				}

			}
		} else {
			goNext();
		}
	}

	private void showPermissionDialog(final ArrayList<String> list) {
		permissionDialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the only way out is the OK button, which leads either to a request or
		// to goNext.
		permissionDialog.setCancelable(false);
		permissionDialog.show();
		// setContentView comes after show() because the dialog installs its own layout when first
		// shown, and findViewById for bt_ok only works once this layout is in place.
		permissionDialog.setContentView(R.layout.alert_permission);
		permissionDialog.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					permissionDialog.dismiss();
					permissionDialog = null;
					// Remembered so that checkPermissions skips this dialog next time.
					prefs.setPermissions("permissions", true);
					if (list != null && list.size() > 0) {
						String[] permissions = list.toArray(new String[]{});
						ActivityCompat.requestPermissions(LoadingActivity.this, permissions, permissionRequestCode);
					} else {
						goNext();
					}

				} catch (Exception e) {
					e.printStackTrace();
					goNext();
				}
			}
		});
	}

	/**
	 * Reads the access_token extra and lists the runtime permissions that checkPermissions will
	 * ask for.
	 */
	private void handleLoginResult() {
		accessToken = getIntent().getStringExtra("access_token");
		permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissionList.add(Manifest.permission.CAMERA);
		permissionList.add(Manifest.permission.RECORD_AUDIO);
		permissionList.add(Manifest.permission.CALL_PHONE);
		permissionList.add(Manifest.permission.SEND_SMS);
		permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissionList.add(Manifest.permission.READ_CONTACTS);
		permissionList.add(Manifest.permission.READ_PHONE_STATE);
	}

	@SuppressLint("StringFormatInvalid")
	private void handleConfigResult() {
		try {
			// Button text is the app version name, a space, then the loading_txt string.
			loadingButton = (Button) findViewById(R.id.bt_loading);
			String btText = CommonUtils.getAppVersionName(this) + " "
					+ getString(R.string.loading_txt);
			loadingButton.setText(btText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goNext() {
		if (nextStarted) {
			return;
		}
		nextStarted = true;
		createAppDirectories();
		if (ToroApplication.enableLog) {
			System.out.println("====================mem");
		}
		try {
			boolean isloginout = prefs.isLoginOut("isloginout");
			boolean rememberpwd = prefs.isRememberPwd("rememberpwd");
			// Without a token, auto-login needs all four: the isloginout flag, the rememberpwd
			// flag, and a non-empty stored account and password. E.g. a remembered password with
			// an empty account opens LoginActivity and finishes this screen.
			if (accessToken == null) {
				boolean hasAccount = !StringUtils.isEmpty(ToroApplication.configure.getAccount());
				boolean hasPassword = !StringUtils.isEmpty(ToroApplication.configure.getPwd());
				if (!isloginout || !rememberpwd || !hasAccount
						|| !hasPassword) {
					startActivity(new Intent(this, LoginActivity.class));
					finish();
				} else {
					reloadUserWithType(1);
				}
			} else {
				// A token from the launching intent is checked against the server first, and the
				// result arrives later through validateAccessToken's message.
				validateAccessToken();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void validateAccessToken() {
		try {
			Thread t = new Thread() {
				@Override
				public void run() {
					HttpURLConnection urlConnection = null;
					InputStreamReader reader = null;
					try {
						// A single timestamp value feeds both the hash input and the query, so the
						// two agree to the second.
						long now = System.currentTimeMillis();
						String caller = "CALLER_ID";
						String timestamp = TimeUtil.formatWithPattern("yyyyMMddHHmmss", now);
						String hash = timestamp + caller + "CALLER_SECRET";
						String hashCode = HashUtils.getInstance().hash(hash);
						// A system property named together.token overrides the token_url resource
						// when it is set and non-empty.
						String tokenUrl = System.getProperty("together.token");
						if (StringUtils.isEmpty(tokenUrl)) {
							tokenUrl = getString(R.string.token_url);
						}
						String urlString = tokenUrl + "?access_token="
								+ accessToken
								+ "&caller="
								+ caller
								+ "&timestamp="
								+ TimeUtil.formatWithPattern("yyyyMMddHHmmss", now)
								+ "&hashcode=" + hashCode;
						URL url = new URL(urlString);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setConnectTimeout(10 * 1000);
						reader = new InputStreamReader(urlConnection.getInputStream());
						BufferedReader breader = new BufferedReader(reader);
						StringBuffer stringBuffer = new StringBuffer();
						String line;
						// readLine drops line breaks, so userJson is the whole body joined into
						// one line; JSON parsing is unaffected.
						while ((line = breader.readLine()) != null) {
							stringBuffer.append(line);
						}
						// If anything fails before this point, userJson keeps its previous value
						// (null on a fresh start), which handleActionMessage treats as rejection.
						userJson = stringBuffer.toString();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Sent from finally so that a message follows every attempt, whether it
						// succeeded or failed.
						messageHandler.sendEmptyMessage(0);
					}
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadConfigure() {
		try {
			String confjson = prefs.getConfJson();
			// An empty channel is filled from the stored security key before configure is read.
			if ("".equals(ToroApplication.channel)) {
				ToroApplication.channel = prefs.getSecurityKey();
			}
			if (confjson != null && !"".equals(confjson)) {
				Gson g = new Gson();
				Configure config = g.fromJson(confjson, Configure.class);
				// Missing or null-parsing stored JSON leaves the existing
				// ToroApplication.configure in place; Gson exceptions land in the catch below.
				if (config != null) {
					ToroApplication.configure = config;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadCachedData() {
		try {
			String jsonData = FileUtils.readConfig();
			if (jsonData != null) {
				ToroApplication.setConfigJson(jsonData);
				try {
					// Kept in its own try so that config JSON without a "t" integer is still
					// stored; only the timestamp update is skipped.
					ToroApplication.setTimestamp(ToroApplication.getConfigJson().getInt("t"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createAppDirectories() {
		try {
			File dir = new File(ToroApplication.appDir);
			File dir1 = new File(ToroApplication.mediaDir);
			File dir2 = new File(ToroApplication.photoDir);
			File dir3 = new File(ToroApplication.baseDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir1.exists()) {
				dir1.mkdirs();
			}
			// mkdirs returns false without creating anything when the path already exists as a
			// plain file, so media and photo paths that are files are deleted and recreated. E.g.
			// a file at photoDir passes exists(), fails isDirectory(), and is then replaced.
			if (!dir1.isDirectory()) {
				dir1.delete();
				dir1.mkdirs();
			}
			if (!dir2.exists()) {
				dir2.mkdirs();
			}
			if (!dir2.isDirectory()) {
				dir2.delete();
				dir2.mkdirs();
			}
			if (!dir3.exists()) {
				dir3.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean handleActionMessage(Message msg) {
		// No user JSON means the token request did not complete, so the screen shows
		// not_gaotai_user and closes.
		if (userJson == null) {
			Toast.makeText(LoadingActivity.this, R.string.not_gaotai_user,
					Toast.LENGTH_SHORT).show();
			finish();
			return true;
		}
		try {
			// Reads attrMap.mobile as the account and stores a fixed hashed password before
			// reloading with type 1. A missing attrMap or mobile raises JSONException and ends the
			// same way as a null response.
			JSONObject object = new JSONObject(userJson);
			JSONObject object1 = (JSONObject) object.get("attrMap");
			String mobile = object1.getString("mobile");
			ToroApplication.configure.setAccount(mobile);
			ToroApplication.configure.setPwd(PasswordHasher.hash("123456"));
			if (ToroApplication.configure.getDeviceid() != 0) {
				reloadUserWithType(1);
			} else {
				reloadUserWithType(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(LoadingActivity.this, R.string.not_gaotai_user,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		return true;
	}

	@Override
	public void showLoginScreen() {
		// For this maxCount value the screen closes with not_gaotai_user instead of opening
		// LoginActivity; any other value shows login_failed and hands over to LoginActivity.
		if (ToroApplication.maxCount == 3053) {
			Toast.makeText(LoadingActivity.this, R.string.not_gaotai_user,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Toast.makeText(LoadingActivity.this, R.string.login_failed,
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.main);

			handleConfigResult();
			handleLoginResult();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case permissionRequestCode:
				try {
					for (int result : grantResults) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					goNext();
				}
				return;
		}
		goNext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Config and file reads run off the main thread, and the message afterwards returns
		// control to handler. This repeats on each resume; once goNext has run, nextStarted makes
		// later runs skip the permission check.
		new Thread() {
			@Override
			public void run() {
				super.run();
				loadConfigure();
				loadCachedData();
				handler.sendEmptyMessage(loadingMessageId);
			}
		}.start();
	}

	/**
	 * Compile-time constant so that onRequestPermissionsResult can switch on it.
	 */
	public final int permissionRequestCode = 3000;
	/**
	 * Filled in onCreate; checkPermissions copies it and does not modify it.
	 */
	private ArrayList<String> permissionList = new ArrayList<>();

}
