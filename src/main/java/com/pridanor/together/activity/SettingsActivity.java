/*
 * A Fragment version of the settings screen. onCreateView inflates the layout once and reuses it;
 * bindViews looks up rows and hides some by locale or ToroApplication.maxCount; setupListeners
 * wires taps and three switches; loadDevice fetches the user's own Device. Changing the
 * international map setting ends in showMapLogoutDialog, which saves the choice and signs the user
 * out to LoginActivity. messageHandler closes progressDialog if it is showing and passes each
 * message to handleResult, which reports the version check (code 0) or opens the GPS entry (code
 * 1). A hidden row reveals a test entry after enough taps.
 */
package com.pridanor.together.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.test.TestAmapActivity;
import com.pridanor.together.view.SlideButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

public class SettingsActivity extends Fragment implements View.OnClickListener{
	private RelativeLayout rlToGps;
	private RelativeLayout rlHiddenDoor;
	private AppPreferences prefs;
	private SlideButton locSwitch;
	private SlideButton mapSwitch;
	private LinearLayout clickedLayout;
	private LinearLayout aboutUsLayout;
	private LinearLayout shareAppLayout;
	private LinearLayout faqLayout;
	private LinearLayout problemsLayout;
	private LinearLayout testLayout;
	private SlideButton bgSwitch;
	private View rootView;
	private boolean mapSwitchChanged = false;
	/**
	 * -1 stops FragmentGpsBlinkThread; 0 and 1 are the two phases it alternates between.
	 */
	private volatile int gpsBlinkState = -1;


	protected ProgressDialog progressDialog;
	/**
	 * Every message first closes progressDialog if it is showing, then goes to handleResult.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (SettingsActivity.this.progressDialog != null
					&& SettingsActivity.this.progressDialog.isShowing()) {
				SettingsActivity.this.progressDialog.dismiss();
			}
			if (SettingsActivity.this.handleResult(msg))
				return;
		}
	};
	private Device device;
	/**
	 * 暗门的点击次数
	 */
	private int hiddenDoorClicks = 1;
	/**
	 * The version-check dialog that the checkVersion worker closes; it is separate from
	 * progressDialog, which messageHandler closes.
	 */
	private ProgressDialog checkDialog;
	private AppUpdateCheckResponse updateResponse = null;


	/**
	 * Must run after bindViews, because it uses the views and prefs set there. The location switch
	 * mirrors prefs key foot, the map switch key map and the background switch
	 * ToroApplication.bgState.
	 */
	private void setupListeners() {
		try {
			rlToGps.setOnClickListener(this);
			rlHiddenDoor.setOnClickListener(this);
			clickedLayout.setOnClickListener(this);
			aboutUsLayout.setOnClickListener(this);
			shareAppLayout.setOnClickListener(this);
			faqLayout.setOnClickListener(this);
			problemsLayout.setOnClickListener(this);
			testLayout.setOnClickListener(this);
			locSwitch.setChecked(prefs.isFoot("foot"));
			locSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean status) {
					prefs.setFoot("foot",status);
				}
			});
			mapSwitch.setChecked(prefs.isInternational("map"));
			mapSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean status) {
					// Turning the switch off goes straight to the sign-out dialog. Turning it on
					// needs GoogleApiAvailability to report SUCCESS; any other result, or an
					// exception, shows a tip and reverts the switch. A subscriber id that is null
					// or starts with 460 gets an extra confirmation first; otherwise the sign-out
					// dialog follows directly.
					if (!status) {
						showMapLogoutDialog(status);
						mapSwitchChanged = true;
					} else {
						String simInfo = CommonUtils.getSubscriberId2(getActivity());
						boolean fianl = false;
						try {
							int isSupportGoogle = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
							if(isSupportGoogle!= ConnectionResult.SUCCESS){
								fianl=false;
							}else{
								fianl=true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							fianl=false;
						}
						if(!fianl){
							Toast.makeText(getActivity(), R.string.google_map_tip, Toast.LENGTH_SHORT).show();
							mapSwitch.setChecked(false);
						}else if (simInfo == null || simInfo.startsWith("460")) {
							showMapConfirmDialog(status);
						} else {
							showMapLogoutDialog(status);
							mapSwitchChanged = true;
						}
					}
				}
			});

			bgSwitch.setChecked(ToroApplication.bgState ==1);
			bgSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
				@Override
				public void onSwitch(boolean isChecked) {
					ToroApplication.bgState = isChecked ? 1 : 0;
					prefs.setBackgroundState("bg", ToroApplication.bgState);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void bindViews(View v) {
		try {
			// prefs is created here, so every method that reads it depends on onCreateView having
			// run.
			prefs = new AppPreferences(getActivity());
			rlToGps = (RelativeLayout) v.findViewById(R.id.rl_toGps);
			rlHiddenDoor = (RelativeLayout) v.findViewById(R.id.rl_hiddendoor);
			locSwitch = (SlideButton) v.findViewById(R.id.sb_loc);
			mapSwitch = (SlideButton) v.findViewById(R.id.sb_map);
			bgSwitch = (SlideButton) v.findViewById(R.id.sb_bg);
			clickedLayout= (LinearLayout) v.findViewById(R.id.ll_clicked);
			aboutUsLayout = (LinearLayout) v.findViewById(R.id.ll_aboutUs);
			shareAppLayout = (LinearLayout) v.findViewById(R.id.ll_share_app);
			faqLayout = (LinearLayout) v.findViewById(R.id.ll_faq);
			problemsLayout = (LinearLayout) v.findViewById(R.id.ll_problems);
			testLayout = (LinearLayout) v.findViewById(R.id.ll_test);
			// Non-zh locales hide the share, FAQ and version-check rows, and maxCount 3053 hides
			// the about and feedback rows; View.GONE also removes their space.
			if (!"zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
				this.shareAppLayout.setVisibility(View.GONE);
				this.faqLayout.setVisibility(View.GONE);
				this.clickedLayout.setVisibility(View.GONE);
			}
			if (ToroApplication.maxCount == 3053) {
				this.aboutUsLayout.setVisibility(View.GONE);
				this.problemsLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showProgress(String string) {
		try {
			checkDialog = new ProgressDialog(getActivity());
			checkDialog.setMessage(string + "...");
			checkDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMapConfirmDialog(final boolean checked) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(R.string.international_map_tip);
			// The ok label, in the negative slot, moves on to the sign-out dialog with the
			// requested state; cancel, in the positive slot, turns the switch back off.
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showMapLogoutDialog(checked);
						}
					});
			builder.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mapSwitch.setChecked(false);
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean handleResult(Message msg) {
		try {
			if (msg.what == 0) {
				// A response whose newest version is null or 1 shows its own error message; other
				// values show nothing, and a null response shows the failure text.
				if (updateResponse != null) {
					if (updateResponse.getNewestVersion() == null
							|| updateResponse.getNewestVersion() == 1) {
						Toast.makeText(getActivity(),
								updateResponse.getErrorMessage(getActivity()),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), R.string.check_version_faild,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1) {
				// Storing 2 before opening the entry means later onResume calls skip the blink and
				// the auto-open.
				prefs.setUserInt("gps_recording_used", "used", 2);
				clickGpsRecording();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}
	private void loadDevice() {
		try {
			// Fetches the signed-in user's own Device and sets its type to 4; a null device is
			// left as it is.
			device = ToroApplication.userContext.getSelf();
			if (this.device != null) {
				this.device.setDeviceType(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showMapLogoutDialog(final boolean checked) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(R.string.revisemaplogagain);
			// Ok saves the new choice under key map first, then clears device config, finishes all
			// activities, clears new-message markers and the database, stops NotifyService, opens
			// LoginActivity and finishes the host activity.
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.setInternational("map", checked);
							mapSwitchChanged = true;
							FileUtils.resetDeviceConfig();
							CommonUtils.finishAllActivities((Context) getActivity());
							prefs.clearNewMessages();
							DBHelper.clearfix();
							getActivity().stopService(
									new Intent(getActivity(), NotifyService.class));
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					});
			builder.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						// Sets the switch to the opposite of checked, which undoes the flip that
						// opened the dialog; for example, turning the switch on and then
						// cancelling sets it back to off.
						public void onClick(DialogInterface dialog, int which) {
							mapSwitch.setChecked(!checked);
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void noOp() {
	}
	@TargetApi(15)
	private void clickGpsRecording() {
		// Goes through onClick as a real tap would, which opens GpsRecordingAty; callOnClick needs
		// API 15.
		rlToGps.callOnClick();
	}
	private void checkVersion() {
		showProgress(getString(R.string.check_version));
		// The worker writes updateResponse and, in finally, closes checkDialog and posts code 0,
		// so a failed request still gets reported. On failure updateResponse keeps its earlier
		// value, which is null until a request succeeds.
		new Thread() {
			public void run() {
				super.run();
				try {
					updateResponse = RequestFactory.appUpdateCheck(
							ToroApplication.userContext.getSelf(),
							CommonUtils.getVersionCode(
									getActivity()));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					SettingsActivity.this.checkDialog.dismiss();
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.rl_toGps:
					startActivity(new Intent(getActivity(),
							GpsRecordingAty.class));
					break;
				case R.id.ll_clicked:
					this.checkVersion();
					break;
				case R.id.ll_aboutUs:
					startActivity(new Intent(getActivity(), AboutUs.class));
					break;
				case R.id.ll_share_app:
					startActivity(new Intent(getActivity(), ShareAppAty.class));
					break;
				case R.id.ll_faq:
					startActivity(new Intent(getActivity(), FAQ.class));
					break;
				case R.id.ll_problems:
					startActivity(new Intent(getActivity(), FeedbackActivity.class));
					break;
				case R.id.ll_test:
					startActivity(new Intent(getActivity(), TestAmapActivity.class));
					break;
				case R.id.rl_hiddendoor:
					// Counting runs only while the test row is hidden. Because the counter starts
					// at 1, taps 3 to 5 show how many taps remain (3, 2, 1). Tap 6 reveals the
					// test row; the counter then resets to 0 and is incremented to 1.
					if (testLayout.getVisibility()!=View.VISIBLE){
						if (hiddenDoorClicks>2&&hiddenDoorClicks<6){
							Toast.makeText(getContext(), "你还需要点击"+(6-hiddenDoorClicks)+"下才能进入测试模式", Toast.LENGTH_SHORT).show();
						}
						if (hiddenDoorClicks>=6){
							testLayout.setVisibility(View.VISIBLE);
							Toast.makeText(getContext(), "你已经处于测试模式", Toast.LENGTH_SHORT).show();
							hiddenDoorClicks=0;
						}
						hiddenDoorClicks++;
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
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		try {
			// rootView survives view re-creation. If it is still attached to an old parent it is
			// detached first, because a view can have only one parent. Views are rebound and
			// listeners reattached on every call.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.activity_settings, null);
			}
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			bindViews(rootView);
			setupListeners();
			loadDevice();
			noOp();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onPause() {
		// stops the blink thread
		synchronized (this) {
			// The blink thread tests for -1 both in its loop condition and under this same lock,
			// so it exits within one 500 ms sleep.
			gpsBlinkState = -1;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A value of 1 starts a new blink thread from phase 0 and schedules code 1 after 2000
			// ms; that stores 2 and opens GPS recording, so later resumes skip this step.
			if (prefs.getUserInt("gps_recording_used", "used", 0) == 1) {
				gpsBlinkState = 0;
				new FragmentGpsBlinkThread().start();
				messageHandler.sendEmptyMessageDelayed(1, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Flips gpsBlinkState between 0 and 1 every 500 ms until it is reset to -1.
	 */
	class FragmentGpsBlinkThread extends Thread {
		FragmentGpsBlinkThread() {
		}

		public void run() {
			super.run();
			// The state is checked in the loop condition and again under the fragment lock before
			// flipping, so a -1 set by onPause between the two checks is never overwritten. Each
			// tick posts code 2 to messageHandler, then sleeps 500 ms.
			while (gpsBlinkState != -1) {
				synchronized (SettingsActivity.this) {
					if (gpsBlinkState == -1) break;
					// From phase 0, which onResume sets, this gives 1, then 0, then 1 again.
					gpsBlinkState = (gpsBlinkState + 1) % 2;
				}
				messageHandler.sendEmptyMessage(2);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
