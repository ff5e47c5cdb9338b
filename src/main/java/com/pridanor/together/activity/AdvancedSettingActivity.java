/*
 * Shows and edits a locator device's advanced settings, such as SOS, key sounds, tone, vibration,
 * time format, language and timezone. It keeps two copies of the settings: settings holds what the
 * server last confirmed, and pendingSettings collects the user's edits from the switches and
 * pickers. Each deep copy is made by a Gson round-trip. Loading, committing and one-off device
 * commands each run on a background thread, which stores its response in a field and posts a
 * message. The main-thread handler then dismisses the progress dialog and applies the result.
 * Cached settings are shown first and then refreshed from the server, and onDestroy writes
 * settings back into the device cache.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.AdvancedSettingRelated;
import com.pridanor.together.api.model.AdvancedSettingscache;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AdvSettingsResponse;
import com.pridanor.together.api.response.AdvancedControlV3Response;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

public class AdvancedSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes that tell messageHandler2 which background request has just finished.
	 */
	private static int MSG_LOAD_SETTINGS = 1;
	private static int MSG_COMMIT_SETTINGS = 2;
	private static int MSG_SEND_COMMAND = 3;
	/**
	 * Request code for the factory-reset screen. A RESULT_OK from that screen closes this activity
	 * as well.
	 */
	private static int REQUEST_FACTORY = 1;
	/**
	 * Indexed by the lang setting value, so lang 0 shows the first string and lang 1 the second.
	 * The language picker's returned position is stored directly as lang, so the picker must list
	 * languages in this same order.
	 */
	public static int[] languageNames = { R.string.lang_english, R.string.lang_chinese };

	/**
	 * The device's settings cache. Its status, timing and power-down flags are updated on each
	 * successful load, while the settings object itself is written back only in onDestroy.
	 */
	private AdvancedSettingscache cache;
	private Locator locator;

	private View sosSettingView;
	private View sosAlertView;
	private SlideButton sosSwitch;
	private SlideButton sosAlertSwitch;
	private View shakeSettingView;
	private SlideButton shakeSwitch;
	private View waitRebootTipView;
	private View keyShockView;
	private View keyVoiceView;
	private SlideButton keyShockSwitch;
	private SlideButton keyVoiceSwitch;
	private View sheddingReminderView;
	private SlideButton sheddingReminderSwitch;
	private View keyDiaboloView;
	private View keyVibrateView;
	private View wifiLocationView;
	private SlideButton diaboloSwitch;
	private SlideButton vibrateSwitch;
	private SlideButton wifiLocationSwitch;
	private View voiceAutoView;
	private SlideButton voiceAutoSwitch;
	private View powerKeyView;

	private SlideButton powerKeySwitch;

	private View timeFormatView;
	private SlideButton timeFormatSwitch;
	private View correctTimeView;
	private View toneVibrateView;

	private View languageTimezoneView;
	private TextView selectedLanguageText;
	private TextView selectedTimezoneText;
	private ArrayList<String> countryList;
	private String languageCode;

	private ProgressDialog requestDialog = null;
	/**
	 * Settings as last loaded or committed. refreshViews reads only this copy, and
	 * isSettingsUnchanged compares it to pendingSettings.
	 */
	private AdvancedSettingRelated settings = new AdvancedSettingRelated();
	/**
	 * Working copy changed by the switch listeners and the picker results. It is serialized to
	 * JSON and sent on commit.
	 */
	private AdvancedSettingRelated pendingSettings = new AdvancedSettingRelated();
	/**
	 * Written by the loader thread and read by the handler after MSG_LOAD_SETTINGS arrives. If the
	 * request throws, the previous object stays in place.
	 */
	private AdvSettingsResponse loadResponse = new AdvSettingsResponse();
	/**
	 * Stays null until a commit returns a response. sendCommand resets commandResponse to null on
	 * an exception, so the handler reports refresh_failed in that case.
	 */
	private AdvancedControlV3Response commitResponse = null;
	private LocatorControlV3Response commandResponse = null;
	/**
	 * Request codes for the timezone and language pickers, matched in onActivityResult.
	 */
	private int REQUEST_TIMEZONE = 100;
	private int REQUEST_LANGUAGE = 101;
	private Device device = null;

	/**
	 * Created while the activity is constructed, so it runs on the main thread. Every UI change
	 * that follows a background request happens here.
	 */
	private Handler messageHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Whatever the message type, the latest progress dialog is closed first, including
				// when the request failed.
				if (requestDialog != null) {
					requestDialog.dismiss();
				}

				if (msg.what == MSG_LOAD_SETTINGS) {
					if (loadResponse == null) {
						Toast.makeText(AdvancedSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					} else if (!loadResponse.isSuccess()) {
						Toast.makeText(AdvancedSettingActivity.this, loadResponse.getErrorMessage(AdvancedSettingActivity.this), Toast.LENGTH_SHORT).show();
					} else {
						// Copies each field of the response into settings. updateVisibility below
						// reads settings.getTime_format(), so this copying must happen before it.
						settings.setSos(loadResponse.getSos());
						settings.setYaoyao(loadResponse.getYaoyao());
						settings.setKb_shake(loadResponse.getKbShake());
						settings.setKb_voice(loadResponse.getKbVoice());
						settings.setLs(loadResponse.getLs());
						settings.setBg(loadResponse.getBg());
						settings.setTone(loadResponse.getTone());
						settings.setVibration(loadResponse.getVibration());
						settings.setWifi_loc(loadResponse.getWifiLoc());
						settings.setLang(loadResponse.getLang());
						settings.setTime_zone(loadResponse.getTimeZone());
						settings.setTime_format(loadResponse.getTimeFormat());
						settings.setVoice_auto(loadResponse.getVoiceAuto());
						settings.setPower_key(loadResponse.getPowerKey());

						// A Gson round-trip makes an independent deep copy, so later edits to
						// pendingSettings, including the nested sos object, leave settings
						// untouched.
						pendingSettings = new Gson().fromJson(new Gson().toJson(settings), AdvancedSettingRelated.class);

						// Only these flags go to the cache here. The settings object reaches the
						// cache in onDestroy.
						cache.setStatus(loadResponse.getStatus());
						cache.setTiming(loadResponse.getTiming());
						cache.setPower_down(loadResponse.getPowerDown());

						updateVisibility(loadResponse.getStatus(), loadResponse.getTiming(), loadResponse.getPowerDown());

						refreshViews();
					}
				} else if (msg.what == MSG_COMMIT_SETTINGS) {
					if (commitResponse == null) {
						Toast.makeText(AdvancedSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					} else if (!commitResponse.isSuccess()) {
						Toast.makeText(AdvancedSettingActivity.this, commitResponse.getErrorMessage(AdvancedSettingActivity.this), Toast.LENGTH_SHORT).show();
					} else {
						// When the power key was turned from 1 to 0, settings is first given the
						// new power-key value and then compared again. For example, if the power
						// key was the only edit, both JSON strings now match and the short tip2
						// toast is shown. Otherwise the long reboot tip is shown.
						if (settings.getPower_key() == 1 && pendingSettings.getPower_key() == 0) {
							settings.setPower_key(0);

							if (new Gson().toJson(settings).equals(new Gson().toJson(pendingSettings))) {
								Toast.makeText(AdvancedSettingActivity.this, R.string.advanced_setting_tip2, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AdvancedSettingActivity.this, R.string.advanced_setting_reboot_tip, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(AdvancedSettingActivity.this, R.string.advanced_setting_reboot_tip, Toast.LENGTH_LONG).show();
						}

						// On success the edits become the confirmed settings before the screen
						// closes, so onDestroy stores them in the cache.
						settings = new Gson().fromJson(new Gson().toJson(pendingSettings), AdvancedSettingRelated.class);

						finish();
					}
				} else if (msg.what == MSG_SEND_COMMAND) {
					if (commandResponse == null) {
						Toast.makeText(AdvancedSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					} else if (!commandResponse.isSuccess()) {
						Toast.makeText(AdvancedSettingActivity.this, commandResponse.getErrorMessage(AdvancedSettingActivity.this), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AdvancedSettingActivity.this, R.string.sucess_and_wait, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Confirms a device command. The button labelled OK, which is placed in the negative slot,
	 * calls sendCommand with code. The button labelled Cancel only closes the dialog.
	 */
	private void showConfirmDialog(int msg, final int code) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_phone_tip);
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendCommand(code);
				}
			});
			builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A status of 1 hides the wait-for-reboot tip, a timing of 1 shows the correct-time row, and a
	 * powerDown of 1 shows the power-down row. The time group stays visible if either the time
	 * format is set (not -1) or timing is 1.
	 */
	private void updateVisibility(int status, int timing, int powerDown) {
		try {
			waitRebootTipView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
			correctTimeView.setVisibility(timing == 1 ? View.VISIBLE : View.GONE);

			findViewById(R.id.time_about).setVisibility((settings.getTime_format() != -1 || timing == 1) ? View.VISIBLE : View.GONE);

			findViewById(R.id.powerDown).setVisibility(powerDown == 1 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRequestProgress(String msg) {
		try {
			// Replaces the stored dialog reference, so the handler dismisses only the most
			// recently shown dialog.
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(msg);
			requestDialog.setCanceledOnTouchOutside(false);
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each country entry is a comma-separated line: name, Chinese name, ..., code at index 4
	private String getCountryName(int mcc) {
		// Returns the entry's second field when the app language is "zh", and otherwise the first
		// field. If no entry matches, or a non-numeric code field ends the scan, it falls back to
		// "China".
		try {
			for (String country : countryList) {
				String items[] = country.split(",");
				if (Integer.parseInt(country.split(",")[4]) == mcc) {
					return "zh".equals(languageCode) ? items[1] : items[0];
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return "China";
	}

	/**
	 * Looks up every row and switch, then wires each switch so that it writes only into
	 * pendingSettings. This must run before refreshViews and updateVisibility, which use these
	 * fields.
	 */
	private void bindViews() {
		try {
			sosSettingView = findViewById(R.id.sos_setting_iew);

			sosAlertView = findViewById(R.id.sos_alert_view);

			shakeSettingView = findViewById(R.id.shake_setting_view);

			waitRebootTipView = findViewById(R.id.wait_reboot_tip);

			keyShockView = findViewById(R.id.keyShockView);

			keyVoiceView = findViewById(R.id.keyVoiceView);

			sheddingReminderView = findViewById(R.id.ll_shedding_reminder);

			keyDiaboloView = findViewById(R.id.keyDiaboloView);

			keyVibrateView = findViewById(R.id.keyvibrateView);

			wifiLocationView = findViewById(R.id.ll_wifi_location);

			timeFormatView = findViewById(R.id.timeformat_setting_view);

			correctTimeView = findViewById(R.id.correct_time_view);

			voiceAutoView = findViewById(R.id.voiceAutoView);
			powerKeyView = findViewById(R.id.powerKeyView);

			toneVibrateView = findViewById(R.id.key_about2);

			sosSwitch = (SlideButton) findViewById(R.id.sos_setting);
			sosAlertSwitch = (SlideButton) findViewById(R.id.sos_alert);
			shakeSwitch = (SlideButton) findViewById(R.id.shake_setting);
			keyShockSwitch = (SlideButton) findViewById(R.id.key_shock_setting);
			keyVoiceSwitch = (SlideButton) findViewById(R.id.key_voice_setting);
			sheddingReminderSwitch = ((SlideButton) findViewById(R.id.sb_shedding_reminder));
			diaboloSwitch = ((SlideButton) findViewById(R.id.key_diabolo_setting));
			vibrateSwitch = ((SlideButton) findViewById(R.id.key_vibrate_setting));
			wifiLocationSwitch = ((SlideButton) findViewById(R.id.key_wifi_location));

			timeFormatSwitch = (SlideButton) findViewById(R.id.timeformat_setting);
			voiceAutoSwitch = (SlideButton) findViewById(R.id.voice_auto_setting);
			powerKeySwitch = (SlideButton) findViewById(R.id.power_key_setting);

			languageTimezoneView = findViewById(R.id.select_language_and_timezone_view);
			selectedLanguageText = (TextView) findViewById(R.id.selected_language);
			selectedTimezoneText = (TextView) findViewById(R.id.selected_timezone);

			// The alert row starts hidden. refreshViews sets it from the loaded SOS flag.
			sosAlertView.setVisibility(View.GONE);
			// Stays hidden until updateVisibility sees a status other than 1.
			waitRebootTipView.setVisibility(View.GONE);

			shakeSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					// Every switch stores 1 for on and 0 for off, except the time-format switch.
					pendingSettings.setYaoyao(onoff ? 1 : 0);
				}
			});

			sosSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					// Shows or hides the alert row immediately so it follows the SOS switch before
					// the settings are saved.
					sosAlertView.setVisibility(onoff ? View.VISIBLE : View.GONE);
					pendingSettings.getSos().setOnoff(onoff ? 1 : 0);
				}
			});

			sosAlertSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.getSos().setVoice(onoff ? 1 : 0);
				}
			});

			keyShockSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setKb_shake(onoff ? 1 : 0);
				}
			});

			keyVoiceSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setKb_voice(onoff ? 1 : 0);
				}
			});

			sheddingReminderSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setLs(onoff ? 1 : 0);
				}
			});

			diaboloSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setTone(onoff ? 1 : 0);
				}
			});

			vibrateSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setVibration(onoff ? 1 : 0);
				}
			});

			wifiLocationSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setWifi_loc(onoff ? 1 : 0);
				}
			});

			timeFormatSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					// Time format is stored as hours: 24 when on and 12 when off. refreshViews
					// checks the switch only for a value of 24.
					pendingSettings.setTime_format(onoff ? 24 : 12);
				}
			});

			powerKeySwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setPower_key(onoff ? 1 : 0);
				}
			});

			voiceAutoSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {

				@Override
				public void onSwitch(boolean onoff) {
					pendingSettings.setVoice_auto(onoff ? 1 : 0);
				}
			});

			// All clicks go through onClick below and are told apart by view id.
			findViewById(R.id.ll_back).setOnClickListener(this);
			findViewById(R.id.saveAdvancedSetting).setOnClickListener(this);
			findViewById(R.id.factory).setOnClickListener(this);
			findViewById(R.id.select_language).setOnClickListener(this);
			findViewById(R.id.select_timezone).setOnClickListener(this);
			correctTimeView.setOnClickListener(this);
			findViewById(R.id.powerDown).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the UI from settings only. A value of -1 hides the matching row, and a value of 1
	 * checks its switch. A group header is hidden when every row under it is -1.
	 */
	private void refreshViews() {
		try {
			// begin sos setting
			int sos = settings.getSos().getOnoff();
			int alertVoice = settings.getSos().getVoice();

			int shake = settings.getYaoyao();
			int keyShock = settings.getKb_shake();
			int keyVoice = settings.getKb_voice();
			int sheddingReminder = settings.getLs();
			int autoAlarm = settings.getBg();

			int diabolo = settings.getTone();
			int vibrate = settings.getVibration();
			int wifiLocation = settings.getWifi_loc();

			sosSwitch.setChecked(sos == 1);
			// The SOS row is shown for 0 or 1, while the alert row is shown only when SOS is 1.
			sosSettingView.setVisibility(sos != -1 ? View.VISIBLE : View.GONE);

			sosAlertView.setVisibility(sos == 1 ? View.VISIBLE : View.GONE);
			sosAlertSwitch.setChecked(settings.getSos().getVoice() == 1);
			// end sos setting

			shakeSettingView.setVisibility(shake == -1 ? View.GONE : View.VISIBLE);

			keyShockView.setVisibility(keyShock == -1 ? View.GONE : View.VISIBLE);
			keyShockSwitch.setChecked(keyShock == 1);

			keyVoiceView.setVisibility(keyVoice == -1 ? View.GONE : View.VISIBLE);
			keyVoiceSwitch.setChecked(keyVoice == 1);

			sheddingReminderView.setVisibility(sheddingReminder == -1 ? View.GONE : View.VISIBLE);
			sheddingReminderSwitch.setChecked(sheddingReminder == 1);

			// The tone and vibration header is hidden only when both values are -1. For example,
			// tone -1 with vibration 0 keeps the header and shows just the vibration row.
			toneVibrateView.setVisibility(diabolo == -1 && vibrate == -1 ? View.GONE : View.VISIBLE);

			keyDiaboloView.setVisibility(diabolo == -1 ? View.GONE : View.VISIBLE);
			diaboloSwitch.setChecked(diabolo == 1);

			keyVibrateView.setVisibility(vibrate == -1 ? View.GONE : View.VISIBLE);
			vibrateSwitch.setChecked(vibrate == 1);

			wifiLocationView.setVisibility(wifiLocation == -1 ? View.GONE : View.VISIBLE);
			wifiLocationSwitch.setChecked(wifiLocation == 1);

			// Copies the shake row's visibility, which was set above, so this line must come after
			// it.
			findViewById(R.id.shake_tip).setVisibility(shakeSettingView.getVisibility());
			shakeSwitch.setChecked(shake == 1);

			timeFormatView.setVisibility(settings.getTime_format() == -1 ? View.GONE : View.VISIBLE);
			timeFormatSwitch.setChecked(settings.getTime_format() == 24);

			// Divider lines copy the visibility of the rows they follow.
			findViewById(R.id.line_correct_time).setVisibility(timeFormatView.getVisibility());
			findViewById(R.id.last_line).setVisibility(keyShockView.getVisibility());

			findViewById(R.id.key_about).setVisibility(keyShock == -1 && keyVoice == -1 ? View.GONE : View.VISIBLE);

			voiceAutoView.setVisibility(settings.getVoice_auto() == -1 ? View.GONE : View.VISIBLE);
			powerKeyView.setVisibility(settings.getPower_key() == -1 ? View.GONE : View.VISIBLE);

			findViewById(R.id.power_key_line).setVisibility(voiceAutoView.getVisibility());
			// The shared header stays visible if either voice-auto or the power key is not -1.
			findViewById(R.id.voiceauto_and_power_key_view).setVisibility((settings
					.getVoice_auto() != -1 || settings.getPower_key() != -1) ? View.VISIBLE : View.GONE);

			voiceAutoSwitch.setChecked(settings.getVoice_auto() == 1);
			powerKeySwitch.setChecked(settings.getPower_key() == 1);

			languageTimezoneView.setVisibility(View.VISIBLE);

			// Four cases: both values -1 hides the whole block, lang -1 shows only the timezone,
			// and time_zone -1 shows only the language. For example, lang 1 with time_zone -1
			// shows languageNames[1] and hides the timezone row.
			if (settings.getLang() == -1 && settings.getTime_zone() == -1) {
				languageTimezoneView.setVisibility(View.GONE);
			} else if (settings.getLang() == -1) {
				findViewById(R.id.select_language).setVisibility(View.GONE);
				findViewById(R.id.line_timezone).setVisibility(View.GONE);
				selectedTimezoneText.setText(getCountryName(settings.getTime_zone()));
			} else if (settings.getTime_zone() == -1) {
				findViewById(R.id.select_timezone_view).setVisibility(View.GONE);
				selectedLanguageText.setText(getString(languageNames[settings.getLang()]));
			} else {
				selectedLanguageText.setText(getString(languageNames[settings.getLang()]));
				selectedTimezoneText.setText(getCountryName(settings.getTime_zone()));
			}

			// The factory-reset section is shown only for device types 7, 16 and 18.
			findViewById(R.id.back_to_factory_topview).setVisibility((locator.getDeviceType() == 7
					|| locator.getDeviceType() == 18 || locator.getDeviceType() == 16) ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the two copies by their Gson JSON. Any field difference, including one inside the
	 * nested sos object, counts as a change.
	 */
	private boolean isSettingsUnchanged() {
		return new Gson().toJson(settings).equals(new Gson().toJson(pendingSettings));
	}

	/**
	 * The finally block always posts MSG_COMMIT_SETTINGS, so the progress dialog is dismissed even
	 * when the request throws. In that case commitResponse keeps its earlier value.
	 */
	private void commitSettings() {
		showRequestProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				super.run();
				try {
					commitResponse = RequestFactory.advancedControlV3(ToroApplication.userContext.getSelfId(), locator.getDeviceId(),
							new Gson().toJson(pendingSettings), null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = MSG_COMMIT_SETTINGS;
					messageHandler2.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Does not show a progress dialog itself. onCreate shows one only when there is no usable
	 * cache.
	 */
	public void loadSettings() {
		try {
			new Thread() {
				public void run() {
					super.run();
					try {
						loadResponse = RequestFactory.advSettings(ToroApplication.userContext.getSelf(), locator);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.what = MSG_LOAD_SETTINGS;
						messageHandler2.sendMessage(msg);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onClick passes 14 for the correct-time row and 15 for the power-down row. The result is
	 * reported by the MSG_SEND_COMMAND branch of the handler.
	 */
	public void sendCommand(final int code) {
		showRequestProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				super.run();
				try {
					commandResponse = RequestFactory.locatorControlV3(ToroApplication.userContext.getSelfId(), locator.getDeviceId(), code, 1, null);
				} catch (Exception e) {
					commandResponse = null;
					e.printStackTrace();
				} finally {
					messageHandler2.sendEmptyMessage(MSG_SEND_COMMAND);
				}
			};
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQUEST_FACTORY && resultCode == Activity.RESULT_OK) {
				finish();
			} else if (requestCode == REQUEST_TIMEZONE && resultCode == RESULT_OK) {
				// The timezone picker returns "name" and "mcc" as strings. The mcc is parsed to an
				// int and saved as time_zone in pendingSettings only, so it is sent only when Save
				// is pressed.
				String name = data.getStringExtra("name");
				int mcc = Integer.parseInt(data.getStringExtra("mcc"));

				selectedTimezoneText.setText(name);
				pendingSettings.setTime_zone(mcc);
			} else if (requestCode == REQUEST_LANGUAGE && resultCode == RESULT_OK) {
				// The language position defaults to 0 when the extra is missing.
				int position = data.getIntExtra("position", 0);
				selectedLanguageText.setText(getString(languageNames[position]));
				pendingSettings.setLang(position);
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.saveAdvancedSetting:
				// With no edits the screen simply closes without a request. Turning the power key
				// from 1 to 0 while the device's isOnline is not 1 shows a tip and keeps the
				// screen open. Any other change is committed.
				if (isSettingsUnchanged()) {
					finish();
				} else if (settings.getPower_key() == 1 && pendingSettings.getPower_key() == 0
						&& locator.getIsOnline() != 1) {
					Toast.makeText(this, R.string.power_key_tip, Toast.LENGTH_SHORT).show();
				} else {
					commitSettings();
				}

				break;
			case R.id.correct_time_view:
				// Device commands are offered only when isOnline is 1. Otherwise an offline toast
				// is shown.
				if (locator.getIsOnline() == 1) {
					showConfirmDialog(R.string.correct_time_tip, 14);
				} else {
					Toast.makeText(this, R.string.device_offline_tip2, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.select_language:
				startActivityForResult(new Intent(this, LanguagesAty.class), REQUEST_LANGUAGE);
				break;
			case R.id.select_timezone:
				Intent intent = new Intent(this, CountriesActivity.class);
				intent.putExtra("crOrTimeZone", 1);
				startActivityForResult(intent, REQUEST_TIMEZONE);
				break;
			case R.id.powerDown:
				if (locator.getIsOnline() == 1) {
					showConfirmDialog(R.string.power_down_tip, 15);
				} else {
					Toast.makeText(this, R.string.device_offline_tip2, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.factory:
				if (locator.getIsOnline() == 1) {
					// Passes the push password and the locator to the reset screen. A RESULT_OK
					// from it closes this screen in onActivityResult.
					Intent i = new Intent(this, FactoryAty.class);
					i.putExtra("push_password", locator.getPush_password());
					i.putExtra("device", locator);
					startActivityForResult(i, REQUEST_FACTORY);
				} else {
					Toast.makeText(this, R.string.back_to_factory_offline, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.advanced_setting);

			// The device id comes from the "deviceId" extra, with 0 as the default.
			device = ToroApplication.userContext.getDeviceOrSelf(getIntent().getIntExtra("deviceId", 0));

			if (device == null || !(device instanceof Locator)) {
				finish();
			}

			locator = (Locator) device;

			countryList = CountriesActivity.loadCountries(this);
			languageCode = CommonUtils.getLanguage();

			TimeZone.getAvailableIDs();

			bindViews();

			cache = device.getDeviceBuffer().getAdvancedSettingscache();

			// With no cached settings, or a cache without an SOS object, a progress dialog is
			// shown and the screen waits for the load. Otherwise the cached copy is shown at once
			// and refreshed silently in the background. A progress dialog appears in that case
			// only if copying the cache failed.
			if (cache.getAdvancedSettingRelated() == null || cache.getAdvancedSettingRelated().getSos() == null) {
				showRequestProgress(getString(R.string.req_usermsg));
				loadSettings();
			} else {
				try {
					settings = new Gson().fromJson(new Gson().toJson(cache.getAdvancedSettingRelated()),
							AdvancedSettingRelated.class);
					pendingSettings = new Gson().fromJson(new Gson().toJson(settings), AdvancedSettingRelated.class);

					updateVisibility(cache.getStatus(), cache.getTiming(), cache.getPower_down());

					refreshViews();
				} catch (Exception e) {
					e.printStackTrace();
					showRequestProgress(getString(R.string.req_usermsg));
				}

				loadSettings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a deep copy of settings, not pendingSettings, so edits that were never committed are
	 * dropped. The next visit starts from the last loaded or committed values.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (cache != null) {
				cache.setAdvancedSettingRelated(new Gson().fromJson(new Gson().toJson(settings),
						AdvancedSettingRelated.class));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
}
