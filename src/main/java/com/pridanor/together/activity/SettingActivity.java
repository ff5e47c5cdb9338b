/*
 * Builds a settings screen. setupViews hides some rows by locale and by ToroApplication.maxCount,
 * then wires click handlers and two SlideButton switches. onClick sends taps to other screens, to
 * a version check or to a logout dialog. Background work posts to messageHandler with codes 0
 * (version check finished), 1 (open GPS recording) and 2 (blink tick), and handleActionMessage
 * acts on them. When the stored gps_recording_used value is 1, onResume starts GpsBlinkThread to
 * flash the GPS entry; two seconds later it opens that entry and stores 2 so later resumes skip
 * it. finish reports RESULT_OK when the international map switch changed.
 */
package com.pridanor.together.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.view.SlideButton;

import java.util.Locale;

@Deprecated
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Toggles the GPS recording entry between visible and invisible until
     * gpsBlinkState is reset to -1.
     */
    class GpsBlinkThread extends Thread {
        GpsBlinkThread() {
        }

        /**
         * Each pass flips gpsBlinkState under the activity lock, posts code 2 and sleeps 500 ms,
         * so the entry changes visibility about twice a second.
         */
        public void run() {
            super.run();
            while (true) {
                synchronized (SettingActivity.this) {
                    // The thread leaves when onPause sets the state to -1 or a newer thread has
                    // replaced gpsBlinkThread. Both checks sit under the same lock that onPause
                    // and onResume use, so a stale thread never flips the state of a newer one.
                    if (SettingActivity.this.gpsBlinkThread != this
                            || SettingActivity.this.gpsBlinkState == -1) {
                        break;
                    }
                    // Starting from 0, which onResume sets, the first tick gives 1 (visible) and
                    // the next gives 0 (invisible), and so on.
                    SettingActivity.this.gpsBlinkState = (SettingActivity.this.gpsBlinkState + 1) % 2;
                    SettingActivity.this.messageHandler.sendEmptyMessage(2);
                }
                try {
                    // An interrupt only prints the trace; the loop goes on and ends through the
                    // state check above.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private AppPreferences prefs;
    private SlideButton bgSwitch;
    /**
     * Written by the checkVersion worker thread and read by handleActionMessage for code 0; it is
     * null after a failed request.
     */
    private AppUpdateCheckResponse updateResponse = null;
    private ProgressDialog progressDialog;
    private SlideButton internationalMapSwitch;
    private Device device;
    private ImageView headImage;
    /**
     * Set when the international map switch is turned off or when turning it on is accepted;
     * finish reads it to decide the activity result.
     */
    private boolean mapSwitchChanged = false;
    /**
     * -1 means no blinking; 0 and 1 are the two phases GpsBlinkThread alternates. It is volatile
     * because the blink thread and the UI thread both read and write it.
     */
    private volatile int gpsBlinkState = -1;
    /**
     * Only this thread may keep blinking; clearing or replacing the reference makes any older
     * thread leave its loop.
     */
    private GpsBlinkThread gpsBlinkThread;

    public SettingActivity() {
    }

    /**
     * Shows a progress dialog, then runs the update request off the UI thread. The finally block
     * closes the dialog and posts code 0 whether the request succeeded or threw, so
     * handleActionMessage reports every outcome.
     */
    private void checkVersion() {
        showProgress(getString(R.string.check_version));
        new Thread() {
            public void run() {
                super.run();
                try {
                    updateResponse = RequestFactory.appUpdateCheck(ToroApplication.userContext.getSelf(),
                            CommonUtils.getVersionCode(SettingActivity.this));
                } catch (Exception e) {
                    // Resets the field so a failed check is reported as a failure instead of
                    // reusing an earlier response.
                    updateResponse = null;
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @TargetApi(15)
    private void clickGpsRecording() {
        this.findViewById(R.id.toGpsRecording).callOnClick();
    }

    @Override
    protected boolean handleActionMessage(Message msg) {
        try {
            if (msg.what == 0) {
                if (updateResponse != null) {
                    // A response whose newest version is null or 1 shows the response's own error
                    // message; any other value shows nothing here.
                    if (updateResponse.getNewestVersion() == null
                            || updateResponse.getNewestVersion() == 1) {
                        Toast.makeText(SettingActivity.this,
                                updateResponse.getErrorMessage(SettingActivity.this),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Null here means the latest request returned no response.
                    Toast.makeText(SettingActivity.this, R.string.check_version_faild,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 1) {
                // Storing 2 before opening the entry means later onResume calls read a value other
                // than 1 and skip the blink and the auto-open.
                this.prefs.setUserInt("gps_recording_used", "used", 2);
                this.clickGpsRecording();
            } else if (msg.what == 2) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE keeps the row's space, so
                // the layout does not shift while blinking.
                this.findViewById(R.id.toGpsRecording).setVisibility((this.gpsBlinkState == 1) ? 0 : 4);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void finish() {
        // -1 is Activity.RESULT_OK, so the caller gets OK only when the map switch changed;
        // otherwise the default result stands.
        if (this.mapSwitchChanged) {
            this.setResult(-1);
        }
        super.finish();
    }

    public void onClick(View v) {
        try {
            // The return and break branches end the same way. Any exception from starting an
            // activity is printed and swallowed. The personal settings screen returns its result
            // under request code 1000.
            switch (v.getId()) {
                case R.id.setting_back:
                    this.finish();
                    return;
                case R.id.setMsgView:
                    this.startActivityForResult(new Intent(this, PersonalSettingActivity.class), 1000);
                    break;
                case R.id.toGpsRecording:
                    this.startActivity(new Intent(this, GpsRecordingAty.class));
                    break;
                case R.id.checkVersion:
                    this.checkVersion();
                    return;
                case R.id.setAboutUs:
                    this.startActivity(new Intent(this, AboutUs.class));
                    return;
                case R.id.faq:
                    this.startActivity(new Intent(this, FAQ.class));
                    return;
                case R.id.share_app:
                    this.startActivity(new Intent(this, ShareAppAty.class));
                    return;
                case R.id.quit:
                    this.showLogoutDialog();
                    return;
                case R.id.problems:
                    this.startActivity(new Intent(this, FeedbackActivity.class));
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // prefs must exist before setupViews runs, because the switch listeners and onResume
            // read it.
            this.setContentView(R.layout.setting_layout);
            this.prefs = new AppPreferences(this);
            this.setupViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        // Setting the state to -1 and dropping the thread reference together under the lock stops
        // GpsBlinkThread at its next check.
        synchronized (this) {
            this.gpsBlinkState = -1;
            this.gpsBlinkThread = null;
        }
        super.onPause();
    }

    protected void onResume() {
        try {
            super.onResume();
            // Reloads the head image on every resume.
            this.loadHeadImage();
            // A value of 1 starts a fresh blink thread from phase 0 and schedules code 1 for 2000
            // ms later. Any other value (the default is 0) makes the entry visible, which undoes
            // an INVISIBLE phase left by an earlier blink.
            if (this.prefs.getUserInt("gps_recording_used", "used", 0) == 1) {
                synchronized (this) {
                    this.gpsBlinkState = 0;
                    this.gpsBlinkThread = new GpsBlinkThread();
                    this.gpsBlinkThread.start();
                }
                this.messageHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                this.findViewById(R.id.toGpsRecording).setVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        try {
            // Unless the default locale language is zh, the share, FAQ and version-check rows and
            // their divider lines are hidden; 8 is View.GONE, which also removes their space.
            if (!"zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                this.findViewById(R.id.share_app_line).setVisibility(8);
                this.findViewById(R.id.share_app).setVisibility(8);
                this.findViewById(R.id.faq).setVisibility(8);
                this.findViewById(R.id.faq_line).setVisibility(8);
                this.findViewById(R.id.checkVersion).setVisibility(8);
                this.findViewById(R.id.about_line).setVisibility(8);
            }

            // When ToroApplication.maxCount equals 3053, the about, feedback and logout rows are
            // hidden as well.
            if (ToroApplication.maxCount == 3053) {
                this.findViewById(R.id.about_line).setVisibility(8);
                this.findViewById(R.id.setAboutUs).setVisibility(8);
                this.findViewById(R.id.feedback_line).setVisibility(8);
                this.findViewById(R.id.problems).setVisibility(8);
                this.findViewById(R.id.quit).setVisibility(8);
            }

            this.findViewById(R.id.setting_back).setOnClickListener(this);
            this.findViewById(R.id.setMsgView).setOnClickListener(this);
            this.findViewById(R.id.toGpsRecording).setOnClickListener(this);
            SlideButton locSwitch = (SlideButton) this.findViewById(R.id.send_loc);
            this.bgSwitch = (SlideButton) this.findViewById(R.id.bg_switch);
            // The background switch mirrors ToroApplication.bgState, where 1 means on. Each change
            // is written back to both the static field and prefs under key bg.
            this.bgSwitch.setChecked(ToroApplication.bgState == 1);
            bgSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean isOn) {
                    ToroApplication.bgState = isOn ? 1 : 0;
                    prefs.setBackgroundState("bg", ToroApplication.bgState);
                }
            });
            this.internationalMapSwitch = (SlideButton) this.findViewById(R.id.international_map_switch);
            this.internationalMapSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean isOn) {
                    // Turning the switch off is always accepted. Turning it on first checks that a
                    // market page for Google Play services can be opened; if it cannot, a tip is
                    // shown and the switch flips back. A subscriber id that is null or starts with
                    // 460 gets a confirmation dialog; any other id is accepted at once.
                    if (!isOn) {
                        mapSwitchChanged = true;
                    } else {
                        String simInfo = CommonUtils.getSubscriberId2(SettingActivity.this);
                        Intent marketUri = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms"));
                        if (marketUri.resolveActivity(getPackageManager()) == null) {
                            Toast.makeText(SettingActivity.this, R.string.google_map_tip,
                                    Toast.LENGTH_SHORT).show();
                            internationalMapSwitch.setChecked(false);
                        } else if (simInfo == null || simInfo.startsWith("460")) {
                            showInternationalMapDialog();
                        } else {
                            mapSwitchChanged = true;
                        }
                    }
                }
            });
            this.findViewById(R.id.checkVersion).setOnClickListener(this);
            this.findViewById(R.id.setAboutUs).setOnClickListener(this);
            this.findViewById(R.id.faq).setOnClickListener(this);
            this.findViewById(R.id.problems).setOnClickListener(this);
            this.findViewById(R.id.quit).setOnClickListener(this);
            this.findViewById(R.id.share_app).setOnClickListener(this);
            // device is the signed-in user's own Device from the shared user context, used later
            // by loadHeadImage; a null value is kept as it is.
            this.device = ToroApplication.userContext.getSelf();
            if (this.device != null) {
                this.device.setDeviceType(4);
            }
            this.headImage = (ImageView) this.findViewById(R.id.headImg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInternationalMapDialog() {
        try {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle(R.string.set_phone_tip);
            aBuilder.setMessage(R.string.international_map_tip);
            // The ok label sits on the negative button and marks the change as accepted; the
            // cancel label sits on the positive button and turns the switch back off.
            aBuilder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mapSwitchChanged = true;
                }
            });
            aBuilder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    internationalMapSwitch.setChecked(false);
                }
            });
            aBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgress(String msg) {
        try {
            // Each call replaces progressDialog with a new dialog, and three dots are appended to
            // the message.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(msg + "...");
            this.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHeadImage() {
        try {
            // The listener sets a bitmap that arrives later and ignores null ones, so the view
            // keeps its previous image when nothing loads.
            ImageLoader imageLoader = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {
                public void onBitmapLoaded(String picKey, Bitmap bitmap) {
                    if (bitmap != null) {
                        headImage.setImageBitmap(bitmap);
                    }
                }
            });
            // A bitmap the loader can return at once is shown immediately, without waiting for the
            // listener.
            Bitmap headImg = imageLoader.loadImage(this.device, 0, "", true, true, 1, "");
            if (headImg != null) {
                this.headImage.setImageBitmap(headImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.account_logout));
            builder.setMessage(this.getString(R.string.account_logout_msg));
            // Ok clears local state in this order: device config, open activities, new-message
            // markers, database through DBHelper.clearfix, then NotifyService. Only after that
            // does it start LoadingActivity. Cancel just closes the dialog.
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FileUtils.resetDeviceConfig();
                    CommonUtils.finishAllActivities((Context) SettingActivity.this);
                    SettingActivity.this.prefs.clearNewMessages();
                    DBHelper.clearfix();
                    SettingActivity.this.stopService(new Intent(SettingActivity.this, NotifyService.class));
                    Intent intent = new Intent(SettingActivity.this, LoadingActivity.class);
                    SettingActivity.this.startActivity(intent);
                }
            });
            builder.setPositiveButton(R.string.button_cancel, null);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
