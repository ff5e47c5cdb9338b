/*
 * Shows and edits the profile of one tracked device, and can remove it: head icon, phone numbers,
 * remark name, password, sex, birthday, region and location-report rate. onCreate looks the device
 * up by the id in the intent and reads per-type flags from the app config. It then fills a
 * ViewFlipper whose child 0 is the summary page and whose children 1 to 6 are edit pages, added in
 * a fixed order. Each save runs a request on a worker thread and posts a numbered message;
 * handleActionMessage dismisses the progress dialog, and for edits it uses the flipper child still
 * shown to decide which field to copy into the cached device. A photo goes from camera or gallery
 * through the system crop to an upload, and a rate change goes through its own dialog and
 * refreshHandler.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceIconResponse;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.api.util.BroadcastListener;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.utils.crypto.PasswordEncoder;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every row, button and sheet entry it wires up, so onClick
 * dispatches on view id; a new clickable view needs both a setOnClickListener call and a matching
 * case there.
 */
public class MemberMsgActivity extends BaseActivity implements View.OnClickListener {

    private Button remarkOkButton;

    private View headerIconRow;

    private View pwdRow;

    private View qrcodeRow;

    private View pwdView;

    private View remarkRow;

    /**
     * Read from the intent extra "type", -1 when absent. Three values change behaviour: 6 takes
     * the district from the intent and ignores the close broadcast, 2 posts to emptyHandler, and
     * 1001 opens NumberKeySetActivity when the summary page is left.
     */
    private int sourceType;

    /**
     * Written by the upload thread started in onActivityResult and read on the main thread by
     * handleHeadIconResult once message 3 is posted.
     */
    private DeviceIconResponse headIconResponse;

    private DatePicker birthdayPicker;

    /**
     * Date chosen on flipper page 6. birthMonth is zero-based, as DatePicker uses, while the page
     * is open; saveBirthday turns it one-based in place, and it stays that way until
     * initBirthdayPicker seeds the fields again.
     */
    private int birthYear, birthMonth, birthDay;

    /**
     * Holds the dialog from the latest showRequestProgress call; handleActionMessage dismisses it
     * for every result code.
     */
    private ProgressDialog requestDialog;

    private EditText oldPwdInput;

    private EditText newPwdInput;

    private EditText confirmPwdInput;

    private TextView titleText;

    /**
     * Set by the rate request thread and read by refreshHandler on the main thread after the
     * thread posts; it stays null when the request throws.
     */
    private LocatorControlResponse monitorResponse;

    /**
     * Flags taken from the config by loadDeviceSettings. Only the value 1 turns on the device
     * phone rows (mobileSetting) and the password row (pwdSetting). With no config entry both stay
     * 0, which hides those rows.
     */
    private int mobileSetting;
    private int pwdSetting;
    /**
     * Separate from requestDialog so the rate request and the profile requests each dismiss their
     * own dialog.
     */
    private ProgressDialog waitDialog;

    View birthdayView;

    /**
     * Fixed output location given to the crop activity; request 2000 reads the cropped image back
     * from it.
     */
    Uri cropUri;

    /**
     * Target of the camera capture, set in launchCamera and reused in handleCameraResult because
     * the capture writes to it instead of returning data.
     */
    Uri cameraUri;

    private BroadcastUtil closeReceiver;

    private View devicePhoneRow = null;

    private View devicePhoneRow2 = null;

    private View sexRow = null;

    private View birthdayRow = null;

    private View locationsRow = null;

    private View boyRow = null;

    private View girlRow = null;

    private TextView sexText = null;

    private TextView birthdayText = null;

    private TextView locationsText = null;

    private ViewFlipper flipper = null;

    private EditText phoneInput = null;

    private EditText remarkInput = null;

    private EditText phoneInput2 = null;

    /**
     * Points to phoneInput or phoneInput2, depending on which phone page was opened, so the shared
     * setOK case reads the field that is on screen.
     */
    private EditText currentInput = null;

    /**
     * Reassigned by initPhone2Flipper, so it ends up holding the second phone page's button; both
     * buttons have id setOK and go through the same onClick case.
     */
    private Button setOkButton = null;

    private Button commitPwdButton = null;

    private TextView phoneText = null;

    private TextView monitorStatusText = null;

    private TextView phoneText2 = null;

    /**
     * Placeholder replaced in onCreate by the device found for currentUserId; saves write into it,
     * so the summary page and title read from it afterwards.
     */
    private Locator device = new Locator();

    private TextView remarkText = null;

    private TextView saveSexText = null;

    private TextView saveBirthdayText = null;

    private ImageView headerIcon = null;

    private ImageView boyIcon = null;

    private ImageView girlIcon = null;

    /**
     * Value of the "currentUserId" extra, used to find the device, and passed on to RegionSelect
     * and NumberKeySetActivity; 0 when the extra is missing.
     */
    int currentUserId = 0;

    /**
     * Shared by commitDevice and commitPassword. Each request thread nulls it first, so a request
     * that throws is reported as a failure, not as the previous result.
     */
    private DeviceModifyResponse modifyResponse = null;

    /**
     * Written by the delete thread; read by that thread's finally block and by handleRemoveResult.
     */
    private FriendsRemoveResponse removeResponse = null;

    /**
     * Reads the JSON object that holds the settings for the current device type.
     */
    private JSONObject settingsJson = null;

    Handler emptyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Kept after submitPassword so handleModifyResult can encode it again when the password page's
     * request succeeds.
     */
    String newPassword = "";

    String oldPassword = "";

    /**
     * Cropped image decoded from cropUri; it is uploaded, and after success updateHeadIcon shows
     * it rounded and saves it locally.
     */
    private Bitmap headBitmap = null;

    int compressSize = 100;

    Bitmap photoBitmap = null;

    Bitmap thumbBitmap = null;

    /**
     * Inflated once by showChooseSheet and attached to the window's decor view; later opens and
     * closes only change its visibility.
     */
    private View chooseView = null;

    View chooseBottomView = null;

    /**
     * Rate dialog built in showRateDialog; the commitvalue case dismisses it before sending.
     */
    private Dialog rateDialog = null;

    /**
     * Location type sent with a rate request: set to 1 when the GPS radio is checked, 10 for the
     * other radio, and seeded from the device in onCreate.
     */
    private int gpsStatus = 0;

    /**
     * Index into rateLabels and rateMinutes for the row currently ticked in the rate dialog.
     */
    private int selectedRateIndex = 0;

    private RateAdapter rateAdapter = null;

    private Button commitValueButton = null;

    private RadioGroup locTypeGroup = null;

    private TextView locTypeIndexText = null;

    private ListView rateListView = null;

    /**
     * rateLabels and rateMinutes are parallel: row i shows label i and sends rateMinutes[i]
     * minutes, and index 0 with 0 minutes switches reporting off. RateAdapter counts rateLabels
     * while requests index rateMinutes, so the two arrays must stay the same length.
     */
    private int[] rateLabels = {R.string.jiankong_0, R.string.jiankong_2, R.string.jiankong_3, R.string.jiankong_4, R.string.jiankong_5};

    private int[] rateMinutes = {0, 5, 10, 15, 30};

    /**
     * Rate that was sent; refreshHandler copies it into the device only when the server reports
     * success.
     */
    private int pendingRate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.membermsg_activity);
            flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.modify_gps_control).setOnClickListener(this);
            this.registerCloseReceiver();

            Bundle bundle = getIntent().getExtras();
            // Assumes the intent carries extras; getInt returns 0 if "currentUserId" is absent.
            currentUserId = bundle.getInt("currentUserId");
            sourceType = bundle.getInt("type", -1);
            // Every later step reads this device, so a failed lookup ends in the catch and leaves
            // the screen partly built.
            device = (Locator) ToroApplication.userContext.findDevice(currentUserId);
            titleText = (TextView) findViewById(R.id.title);
            refreshTitle();
            // Seeds the location type that the rate dialog will send unless the user picks another
            // radio.
            gpsStatus = device.getGpsStatus();
            // Source 6 brings a district that replaces the device's own before the summary page
            // shows the region.
            if (sourceType == 6) {
                device.setDistrict((District) bundle.getSerializable("intentDistrict"));
            }
            // Order matters. loadDeviceSettings must come before initMainView, which reads
            // mobileSetting and pwdSetting. The init calls after it add flipper children in order:
            // 0 summary, 1 phone, 2 remark, 3 password, 4 second phone, 5 sex, 6 birthday.
            // onClick, saveMobile and handleModifyResult depend on those indexes.
            loadDeviceSettings();
            initMainView();
            initPhoneFlipper();
            initRemarkFlipper();
            initPwdFlipper();
            initPhone2Flipper();
            initSexFlipper();
            initBirthdayFlipper();

            if (sourceType == 2) {
                emptyHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title shows the remark name when it is set and the nickname otherwise; called again after
     * each successful save, so a remark edit shows up at once.
     */
    private void refreshTitle() {
        try {
            if (device != null) {
                String deviceDesc = device.getNickName();
                // "".equals(null) is false, so a null remark name still reaches the null check and
                // the nickname is kept.
                if (!"".equals(device.getRemarkName()) && device.getRemarkName() != null) {
                    deviceDesc = device.getRemarkName();
                }
                titleText.setText(deviceDesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads config[deviceType]["setting"] and config[deviceType][projectId]["setting"], both keyed
     * by the number as a string; the project block wins when it exists. Example: type 9, project 3
     * uses config["9"]["3"]["setting"] if present, else config["9"]["setting"]. A missing type
     * entry returns early and both flags keep their values, which are 0 on first use.
     */
    public void loadDeviceSettings() {
        int deviceType = device.getDeviceType();
        int projectID = device.getProjectId();
        //1.直接取配置
        JSONObject configJson = ToroApplication.getConfigJson();
        JSONObject projectJson = null;
        JSONObject typejson = null;
        try {
            typejson = (JSONObject) configJson.get(String.valueOf(deviceType));
        } catch (JSONException e2) {
            e2.printStackTrace();
            return;
        }
        try {
            // A missing project entry is only logged, and projectJson stays null, so the
            // type-level block is used.
            projectJson = (JSONObject) typejson.get(String.valueOf(projectID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject settingOV = null;
        try {
            settingOV = typejson.getJSONObject("setting");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONObject settingPJ = null;
        if (projectJson != null) {
            try {
                settingPJ = (JSONObject) projectJson.get("setting");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If the project block has "mobile" but no "pwd", mobileSetting is set and pwdSetting
        // keeps its old value, because getInt throws after the first assignment.
        if (settingPJ != null) {
            //有项目
            try {
                this.mobileSetting = settingPJ.getInt("mobile");
                this.pwdSetting = settingPJ.getInt("pwd");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //只有类型
            if (settingOV != null) {
                try {
                    this.mobileSetting = settingOV.getInt("mobile");
                    this.pwdSetting = settingOV.getInt("pwd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the remove request off the main thread. In finally it posts 999 with the device id
     * when the response code is 1, then always posts 2, the code handleActionMessage treats as a
     * remove result.
     */
    private void deleteMember() {
        try {
            this.showRequestProgress(this.getString(R.string.dialog_delete_request));
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        removeResponse = RequestFactory.friendsRemove(
                                ToroApplication.userContext.getSelf(), device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (removeResponse != null && removeResponse.getCode() == 1) {
                            Message msg = new Message();
                            msg.obj = device.getDeviceId();
                            msg.what = 999;
                            messageHandler.sendMessage(msg);
                        }
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation before removal. The labels are swapped against the button slots: the negative
     * slot shows OK and starts deleteMember, and the positive slot shows Cancel and only closes.
     */
    private void confirmDelete() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MemberMsgActivity.this);
            dialog.setMessage(R.string.info_delete_member_tip);
            dialog.setTitle(R.string.info_delete_member_tip_msg);
            dialog.setIcon(null);

            dialog.setNegativeButton(getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, int which) {
                            deleteMember();
                            dialog.dismiss();
                        }

                    });

            dialog.setPositiveButton(getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs as soon as a rate row is tapped, before anything is sent: it updates the summary status
     * text and shows the location-type radios only for a non-zero rate. Example: index 3 shows 15
     * followed by the minute suffix; index 0 shows the closed text and hides the radios.
     */
    private void updateRateLabel(int index) {
        try {
            if (index == 0) {
                monitorStatusText.setText(R.string.monitor_rate_close);
                locTypeGroup.setVisibility(View.GONE);
                locTypeIndexText.setVisibility(View.GONE);
            } else {
                monitorStatusText.setText(rateMinutes[index] + getString(R.string.minite));
                locTypeGroup.setVisibility(View.VISIBLE);
                locTypeIndexText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends value minutes as a string. The switch argument is 0 for value 0 and 1 otherwise, and
     * the argument before it is 3 when type is 1 and 1 for any other type. Example: the 10-minute
     * row with GPS checked calls locatorControl(self, device, 3, 1, "10"). refreshHandler is
     * posted in finally, so the wait dialog always closes.
     */
    private void requestMonitorRate(final int value, final int type) {
        try {
            pendingRate = value;
            showWaitDialog();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        monitorResponse = RequestFactory.locatorControl(
                                ToroApplication.userContext.getSelf(), device, type == 1 ? 3 : 1,
                                value == 0 ? 0 : 1, value + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        refreshHandler.sendEmptyMessage(0);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after the rate request. Only a successful response writes
     * pendingRate, the on/off switch (0 for rate 0, else 1) and gpsStatus into the device, and
     * sets the status text; a null or failed response only shows a toast.
     */
    private Handler refreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                waitDialog.dismiss();
                if (monitorResponse != null) {
                    if (monitorResponse.isSuccess()) {
                        device.setMonitorRate(pendingRate);
                        if (pendingRate == 0) {
                            monitorStatusText.setText(R.string.monitor_rate_close);
                            device.setIsSwitchOn(0);
                        } else {
                            monitorStatusText.setText(pendingRate + getString(R.string.minite));
                            device.setIsSwitchOn(1);
                        }
                        device.setGpsStatus(gpsStatus);
                        Toast.makeText(MemberMsgActivity.this, monitorResponse.getErrorMessage(MemberMsgActivity.this), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MemberMsgActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MemberMsgActivity.this, R.string.refresh_failed, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Not cancelable, so the user cannot leave the wait dialog before refreshHandler dismisses it.
     */
    private void showWaitDialog() {
        try {
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage(getString(R.string.commit_msg));
            waitDialog.setCancelable(false);
            waitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for message 3 after an upload. On success the new icon address is read from the raw
     * response's "face" field, applied by updateHeadIcon, and announced with
     * action_refresh_memberlist, type 3 and the device id. A null response shows a failure toast,
     * and an unsuccessful one shows nothing.
     */
    private void handleHeadIconResult() {
        try {
            requestDialog.dismiss();
            if (headIconResponse == null) {
                Toast.makeText(MemberMsgActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            } else if (headIconResponse.isSuccess()) {
                JSONObject object = null;
                try {
                    object = new JSONObject(headIconResponse.getRawResponse());
                    updateHeadIcon(object.getString("face"));
                    Intent changeHeadIntent = new Intent();
                    changeHeadIntent.setAction("action_refresh_memberlist");
                    changeHeadIntent.putExtra("type", 3);
                    changeHeadIntent.putExtra("did", device.getDeviceId());
                    sendBroadcast(changeHeadIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the address, shows headBitmap (the image just uploaded) with corners rounded by 8 and
     * hides the needs-icon badge. The local file name is the address from its last slash, slash
     * included: ".../icons/42.png" is saved as "/42.png".
     */
    private void updateHeadIcon(String url) {
        try {
            device.setHeadIcon(url);
            Bitmap show = CommonUtils.makeRoundedBitmap(headBitmap, 8.0F);
            headerIcon.setImageBitmap(show);
            headerIconRow.findViewById(R.id.icon_need_alter).setVisibility(View.GONE);
            String headLocalPath = device.getHeadIcon().substring(device.getHeadIcon().lastIndexOf("/"));
            CommonUtils.saveBitmapFile(headBitmap, headLocalPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader can return a bitmap at once or deliver it later through the callback; both paths
     * set headerIcon, and a null bitmap leaves the current image in place.
     */
    public void loadHeadIcon(Locator v) {
        try {
            ImageLoader imageLoader = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(String key, Bitmap bitmap) {
                    if (bitmap != null) {
                        headerIcon.setImageBitmap(bitmap);
                    }
                }

            });
            Bitmap bitmap = imageLoader.loadImage(v, 0, "", true, true, 1, "");
            if (bitmap != null) {
                headerIcon.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds flipper child 0, the summary page, so it must run before the other init calls add
     * pages 1 to 6.
     */
    private void initMainView() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.set_member_msg, null);
            headerIconRow = view.findViewById(R.id.setHeaderIconView);
            headerIcon = (ImageView) view.findViewById(R.id.header_icon);
            devicePhoneRow = view.findViewById(R.id.device_phone_number);
            devicePhoneRow2 = view.findViewById(R.id.device_phone_number2);
            // Device phone rows and their divider lines show only when the config's mobile flag is
            // 1.
            if (mobileSetting != 1) {
                devicePhoneRow.setVisibility(View.GONE);
                devicePhoneRow2.setVisibility(View.GONE);
                view.findViewById(R.id.h_line_10).setVisibility(View.GONE);
                view.findViewById(R.id.h_line_13).setVisibility(View.GONE);
            }
            // The second phone row is also hidden outside a Chinese locale, whatever the config
            // says.
            String lang = Locale.getDefault().getLanguage();
            if (!"zh".equalsIgnoreCase(lang)) {
                devicePhoneRow2.setVisibility(View.GONE);
                view.findViewById(R.id.h_line_10).setVisibility(View.GONE);
            }
            sexRow = view.findViewById(R.id.rl_sex);
            birthdayRow = view.findViewById(R.id.rl_birthday);
            locationsRow = view.findViewById(R.id.rl_locations);
            sexText = (TextView) view.findViewById(R.id.tv_sex);
            birthdayText = (TextView) view.findViewById(R.id.tv_birthday);
            locationsText = (TextView) view.findViewById(R.id.tv_locations);
            pwdRow = view.findViewById(R.id.setPwdView);
            qrcodeRow = view.findViewById(R.id.setqrcodeView);
            remarkRow = view.findViewById(R.id.remarkNameView);

            view.findViewById(R.id.unfollow_platform).setOnClickListener(this);

            // The update-log arrow starts hidden and becomes visible only for the device types
            // listed below.
            view.findViewById(R.id.to_update_log).setVisibility(View.INVISIBLE);
            this.loadHeadIcon(device);
            remarkText = (TextView) view.findViewById(R.id.remarkName);
            TextView did = (TextView) view.findViewById(R.id.device_id_value);
            did.setText(String.valueOf(device.getDeviceId()));
            // The version row and its divider show only when the device reports a non-empty
            // version.
            if (device.getTlVersion() != null && !"".equals(device.getTlVersion())) {
                view.findViewById(R.id.h_line_xx).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tl_version_view).setVisibility(View.VISIBLE);
                TextView versionView = (TextView) view.findViewById(R.id.tl_version);
                versionView.setText(device.getTlVersion());
                // Only these device types offer an update log
                if (device.getDeviceType() == 9 || device.getDeviceType() == 12
                        || device.getDeviceType() == 7 || device.getDeviceType() == 16) {
                    view.findViewById(R.id.tl_version_view).setOnClickListener(this);
                    view.findViewById(R.id.to_update_log).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.h_line_5).setVisibility(View.GONE);
                view.findViewById(R.id.tl_version_view).setVisibility(View.GONE);
            }


            // Without a serial number both the serial row and the QR row are hidden, because the
            // QR page is opened with the serial.
            if (device.getSn() != null && !"".equals(device.getSn())) {
                TextView sn = (TextView) view.findViewById(R.id.sn);
                sn.setText(device.getSn());
            } else {
                view.findViewById(R.id.h_line_xxx).setVisibility(View.GONE);
                view.findViewById(R.id.snview).setVisibility(View.GONE);

                view.findViewById(R.id.setqrcodeView).setVisibility(View.GONE);
                view.findViewById(R.id.h_line_19).setVisibility(View.GONE);
            }

            monitorStatusText = (TextView) view.findViewById(R.id.status);
            // A switch value of 0 shows the closed text whatever rate is stored; otherwise the
            // stored minutes are shown with the unit.
            if (device.isSwitchOn == 0) {
                monitorStatusText.setText(R.string.monitor_rate_close);
            } else {
                monitorStatusText.setText(device.getMonitorRate() + getString(R.string.minite));
            }
            phoneText = (TextView) view.findViewById(R.id.phoneNumber);
            phoneText2 = (TextView) view.findViewById(R.id.phoneNumber2);

            this.flipper.addView(view);

            String phone = this.device.getMobile();
            // A null, empty or "0" phone counts as unset: it shows the not-set label in the
            // highlight color, which the back-key check later compares against.
            if ((phone == null) || ("".equals(phone)) || ("0".equals(phone))) {
                this.phoneText.setText(R.string.setting_email_noset);
                this.phoneText.setTextColor(-65536);
            } else {
                this.phoneText.setText(phone);
            }

            int sex = this.device.getSex();
            // Sex -1 means unset, 0 shows boy, and any other value shows girl.
            if (sex == -1) {
                this.sexText.setText(R.string.setting_email_noset);
                this.sexText.setTextColor(-65536);
            } else if (sex == 0) {
                this.sexText.setText(R.string.boy);
            } else {
                this.sexText.setText(R.string.girl);
            }
            String birth = this.device.getBirthday();
            if ((birth == null) || (birth.equals(""))) {
                this.birthdayText.setText(R.string.setting_email_noset);
                this.birthdayText.setTextColor(-65536);
            } else {
                this.birthdayText.setText(birth);
            }
            District district = this.device.getDistrict();
            // A district counts as unset when it is null or its country is empty; getCountry must
            // not return null here.
            if ((district == null) || (district.getCountry().equals(""))) {
                this.locationsText.setText(R.string.setting_email_noset);
                this.locationsText.setTextColor(-65536);
            } else {
                this.locationsText.setText(district.getCountry() + " " + district.getProvince() + " " + district.getCity());
            }
            String phone2 = this.device.getMobile2();
            // For the second number only null and "0" count as unset; an empty string is shown as
            // a blank value.
            if ((phone2 == null) || ("0".equals(phone2))) {
                this.phoneText2.setText(R.string.setting_email_noset);
                this.phoneText2.setTextColor(-65536);
            } else {
                this.phoneText2.setText(phone2);
            }
            String name = this.device.getNickName();
            String remarkName = this.device.getRemarkName();
            // Remark name first, then nickname, then the not-set label, the same order
            // refreshTitle uses.
            if ((remarkName != null) && (!"".equals(remarkName))) {
                this.remarkText.setText(remarkName);
            } else if ((name != null) && (!"".equals(name))) {
                this.remarkText.setText(name);
            } else {
                this.remarkText.setText(R.string.setting_email_noset);
                this.remarkText.setTextColor(-65536);
            }
            // Must run after the row fields above are found, because checkRole attaches listeners
            // to them.
            this.checkRole(view);
            this.setDeviceName(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the device's remark name when it is set, else its nickname; the argument is not read.
     */
    private void refreshRemarkText(Device v) {
        try {
            if ((this.device.getRemarkName() != null) && (!"".equals(this.device.getRemarkName()))) {
                this.remarkText.setText(this.device.getRemarkName());
            } else {
                this.remarkText.setText(this.device.getNickName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role 1 on the locator makes the rows editable by attaching the click listener, and even then
     * the password row stays hidden unless pwdSetting is 1. With any other role the rows get no
     * listener, so taps do nothing; their arrows are hidden and the password row is always hidden.
     */
    public void checkRole(View view) {
        try {
            if (this.device.getMyRoleToLocator() == 1) {
                this.headerIconRow.setOnClickListener(this);
                this.pwdRow.setOnClickListener(this);
                this.remarkRow.setOnClickListener(this);
                this.devicePhoneRow.setOnClickListener(this);
                this.devicePhoneRow2.setOnClickListener(this);
                this.sexRow.setOnClickListener(this);
                this.birthdayRow.setOnClickListener(this);
                this.locationsRow.setOnClickListener(this);
                this.qrcodeRow.setOnClickListener(this);
                if (pwdSetting != 1) {
                    view.findViewById(R.id.h_line_12).setVisibility(View.GONE);
                    view.findViewById(R.id.setPwdView).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.to_right1).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.to_right2).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.to_right3).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.to_right4).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.to_right5).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.h_line_12).setVisibility(View.GONE);
                view.findViewById(R.id.setPwdView).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this screen on the close broadcast unless it was opened with source 6; onDestroy
     * unregisters the receiver.
     */
    private void registerCloseReceiver() {
        this.closeReceiver = new BroadcastUtil(new BroadcastListener() {

            @Override
            public void onReceive(Intent intent) {
                if (sourceType != 6) {
                    finish();
                }
            }
        });
        this.registerReceiver(this.closeReceiver, this.closeReceiver.buildFilter(
                new String[]{"Intent.ACTION_CLOSE_ACTIVITY"}));
    }

    /**
     * Dismisses the request dialog for every code, then routes 1 to the modify result, 2 to the
     * remove result and 3 to the icon result; it returns true for any code, unknown ones included.
     */
    @Override
    protected boolean handleActionMessage(Message msg) {
        try {
            this.requestDialog.dismiss();
            switch (msg.what) {
                case 1:
                    handleModifyResult();
                    break;
                case 2:
                    handleRemoveResult();
                    break;
                case 3:
                    handleHeadIconResult();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Which field was saved is inferred from the flipper page still on screen, so the page must
     * not change while a request runs; the non-cancelable request dialog prevents that. On success
     * the edit is copied into the device, shown in gray on page 0, and the flipper slides back; on
     * failure the user stays on the edit page and sees a toast.
     */
    private boolean handleModifyResult() {
        try {
            this.hideKeyboard();
            if ((this.modifyResponse != null) && (this.modifyResponse.isSuccess())) {
                Toast.makeText(this, this.modifyResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
                if (this.flipper.getDisplayedChild() == 1) {
                    this.device.setMobile(this.phoneInput.getText().toString().trim());
                } else if (this.flipper.getDisplayedChild() == 2) {
                    // The remark page stores the trimmed input as the remark name, while
                    // saveRemarkName sent it as the nickname.
                    this.device.setRemarkName(this.remarkInput.getText().toString().trim());
                } else if (this.flipper.getDisplayedChild() == 3) {
                    // Page 3 stores the encoded new password again, the same value submitPassword
                    // already set on the device.
                    this.device.setPassword(PasswordEncoder.encode(this.newPassword));
                } else if (this.flipper.getDisplayedChild() == 4) {
                    this.device.setMobile2(this.phoneInput2.getText().toString().trim());
                } else if (flipper.getDisplayedChild() == 5) {
                    // Sex is 0 when the boy tick is visible and 1 otherwise, the rule the save-sex
                    // click used when sending.
                    device.setSex(boyIcon.getVisibility() == View.VISIBLE ? 0 : 1);
                } else if (flipper.getDisplayedChild() == 6) {
                    // birthMonth is already one-based here, because saveBirthday raised it before
                    // sending.
                    device.setBirthday(birthYear + "-" + birthMonth + "-" + birthDay);
                }
                this.hideKeyboard();
                if (this.flipper.getDisplayedChild() == 1) {
                    this.phoneText.setText(this.device.getMobile());
                    this.phoneText.setTextColor(getResources().getColor(R.color.gray));
                } else if (this.flipper.getDisplayedChild() == 2) {
                    this.refreshRemarkText((Device) this.device);
                    this.remarkText.setTextColor(getResources().getColor(R.color.gray));
                } else if (this.flipper.getDisplayedChild() == 4) {
                    this.phoneText2.setText(this.device.getMobile2());
                    this.phoneText2.setTextColor(getResources().getColor(R.color.gray));
                } else if (this.flipper.getDisplayedChild() == 5) {
                    if (this.device.getSex() == 0) {
                        this.sexText.setText(R.string.boy);
                    } else {
                        this.sexText.setText(R.string.girl);
                    }
                    this.sexText.setTextColor(getResources().getColor(R.color.gray));
                } else if (this.flipper.getDisplayedChild() == 6) {
                    this.birthdayText.setText(this.device.getBirthday());
                    this.birthdayText.setTextColor(getResources().getColor(R.color.gray));
                }
                CommonUtils.animateFlipperRight(MemberMsgActivity.this, this.flipper);
                this.flipper.setDisplayedChild(0);
                refreshTitle();
            } else if (this.modifyResponse == null) {
                Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, this.modifyResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Hides the soft keyboard for the focused view with flag 2 (HIDE_NOT_ALWAYS); does nothing
     * when no view has focus.
     */
    private void hideKeyboard() {
        try {
            if (this.getCurrentFocus() != null) {
                ((InputMethodManager) this.getSystemService("input_method")).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success removes the device from the user context, broadcasts action_refresh_memberlist
     * with type 2 and the id, then finishes. An unsuccessful response shows the server message,
     * and a null one shows nothing.
     */
    private void handleRemoveResult() {
        try {
            if (this.removeResponse != null) {
                if (this.removeResponse.isSuccess()) {
                    ToroApplication.userContext.removeDevice(this.device.getDeviceId());
                    Toast.makeText(this, this.removeResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
                    Intent deleteIntent = new Intent();
                    deleteIntent.setAction("action_refresh_memberlist");
                    deleteIntent.putExtra("type", 2);
                    deleteIntent.putExtra("did", device.getDeviceId());
                    sendBroadcast(deleteIntent);
                    finish();
                } else {
                    Toast.makeText(this, this.removeResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new dialog on each call, and handleActionMessage dismisses only the last one, so
     * one request at a time is expected.
     */
    private void showRequestProgress(String msg) {
        try {
            this.requestDialog = new ProgressDialog(this);
            this.requestDialog.setMessage(msg);
            this.requestDialog.setCancelable(false);
            this.requestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Taps that come too soon after the last one are dropped before dispatch, which keeps
            // a double tap from sending two requests.
            if (CommonUtils.isRapidClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.choose_bgView:
                case R.id.choose_back:
                    hideChooseSheet();
                    break;
                case R.id.camera:
                    hideChooseSheet();
                    launchCamera();
                    break;
                case R.id.photo:
                    hideChooseSheet();
                    pickPhoto();
                    break;
                // On an edit page, back returns to the summary without saving; on the summary it
                // may leave the screen.
                case R.id.ll_back:
                    if (flipper.getDisplayedChild() != 0) {
                        this.hideKeyboard();
                        CommonUtils.animateFlipperRight(MemberMsgActivity.this, flipper);
                        flipper.setDisplayedChild(0);
                    } else {
                        if (phoneText != null) {
                            // An owner (role 1) cannot leave while the device phone shows as unset
                            // and the mobile flag is 1; the check compares the visible text
                            // against the not-set label set in initMainView.
                            if ((device.getMyRoleToLocator() == 1) && (phoneText.getText().equals(getString(R.string.setting_email_noset))
                                    || phoneText.getText().equals("")) && (mobileSetting == 1)) {
                                Toast.makeText(this, R.string.set_device_phone, Toast.LENGTH_SHORT).show();
                            } else {
                                // Source 1001 moves on to NumberKeySetActivity for the same device
                                // before this screen closes.
                                if (sourceType == 1001) {
                                    Intent intent = new Intent(this, NumberKeySetActivity.class);
                                    intent.putExtra("userid", currentUserId);
                                    intent.putExtra("type", 1);
                                    startActivity(intent);
                                    finish();
                                }
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                    break;
                case R.id.modify_gps_control:
                    showRateDialog();
                    break;
                case R.id.setHeaderIconView:
                    // Device types 4, 5 and 6 do not open the photo sheet.
                    if (device.getDeviceType() == 4) {
                        return;
                    }
                    if (device.getDeviceType() == 5) {
                        return;
                    }
                    if (device.getDeviceType() == 6) {
                        return;
                    }
                    this.showChooseSheet();
                    break;
                case R.id.setPwdView:
                    CommonUtils.animateFlipperLeft(this, this.flipper);
                    this.flipper.setDisplayedChild(3);
                    this.focusInput(this.oldPwdInput);
                    break;
                case R.id.remarkNameView:
                    CommonUtils.animateFlipperLeft(this, this.flipper);
                    this.flipper.setDisplayedChild(2);
                    // Prefills the remark field with the remark name, or with the nickname when no
                    // remark is set.
                    if ((this.device.getRemarkName() != null) && (!"".equals(this.device.getRemarkName()))) {
                        this.remarkInput.setText(this.device.getRemarkName());
                    } else {
                        this.remarkInput.setText(this.device.getNickName());
                    }
                    this.focusInput(this.remarkInput);
                    break;
                case R.id.tv_save_birthday:
                    this.hideKeyboard();
                    saveBirthday();
                    break;
                case R.id.tv_save_sex:
                    this.hideKeyboard();
                    saveSex(boyIcon.getVisibility() == View.VISIBLE ? 0 : 1);
                    break;
                case R.id.rl_boy:
                case R.id.rl_girl:
                    this.toggleSex(v.getId());
                    break;
                case R.id.device_phone_number2:
                    CommonUtils.animateFlipperLeft(this, this.flipper);
                    this.flipper.setDisplayedChild(4);
                    this.currentInput = this.phoneInput2;
                    this.phoneInput2.setHint(R.string.short_number);
                    // Prefills the second number only when one is set; "0" is the unset marker.
                    if ((this.device.getMobile2() != null) && (!this.device.getMobile2().equals("0"))) {
                        this.phoneInput2.setText(this.device.getMobile2());
                    }
                    this.focusInput(this.phoneInput2);
                    break;
                case R.id.device_phone_number:
                    CommonUtils.animateFlipperLeft(this, this.flipper);
                    this.flipper.setDisplayedChild(1);
                    this.currentInput = this.phoneInput;
                    // Always loads the stored first number, even if it is null or "0".
                    this.phoneInput.setText(this.device.getMobile());
                    this.focusInput(this.phoneInput);
                    break;
                case R.id.tl_version_view:
                    // Builds the version-log address from the device id and adds lang=zh-CN under
                    // a Chinese locale, else lang=en; it is then shown in PlatformAnnouncement.
                    String url = "http://devicelog.example/" + device.getDeviceId() + "/versionLog";
                    if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                        url += "?lang=zh-CN";
                    } else {
                        url += "?lang=en";
                    }

                    Intent intent = new Intent(this, PlatformAnnouncement.class);
                    intent.putExtra("platformName", device.getName());
                    intent.putExtra("url", url);
                    startActivity(intent);
                    break;
                case R.id.setqrcodeView:
                    Intent intent1 = new Intent(this, Qrcode.class);
                    intent1.putExtra("sn", device.getSn());
                    intent1.putExtra("name", device.getName());
                    startActivity(intent1);
                    break;
                case R.id.rl_sex:
                    CommonUtils.animateFlipperLeft(this, this.flipper);
                    this.flipper.setDisplayedChild(5);
                    break;
                case R.id.unfollow_platform:
                    this.confirmDelete();
                    break;
                case R.id.commitPwdButton:
                    this.validatePassword();
                    break;
                case R.id.rl_birthday:
                    // Runs on every open, so the picker and the birth fields start again from the
                    // stored birthday and drop any earlier unsaved choice.
                    this.initBirthdayPicker();
                    CommonUtils.animateFlipperLeft(this, this.flipper);
                    this.flipper.setDisplayedChild(6);
                    break;
                // Region is picked in RegionSelect under request code 6; a blank District is sent
                // when the device has none, so the extra is always present.
                case R.id.rl_locations:
                    Intent intent2 = new Intent(this, RegionSelect.class);
                    intent2.putExtra("deviceid", this.device.getDeviceId());
                    intent2.putExtra("userId", currentUserId);
                    if (this.device.getDistrict() != null) {
                        intent2.putExtra("district", this.device.getDistrict());
                    } else {
                        intent2.putExtra("district", new District());
                    }
                    this.startActivityForResult(intent2, 6);
                    break;
                case R.id.setOK:
                    this.hideKeyboard();
                    // Both phone pages end here; currentInput says which field to read, and
                    // saveMobile uses the displayed page to choose which number to send.
                    String mobile = this.currentInput.getText().toString().trim();
                    this.saveMobile(mobile);
                    break;
                case R.id.remarkOK:
                    this.hideKeyboard();
                    // The name must pass isValidName before saveRemarkName checks emptiness and
                    // length.
                    if (!this.isValidName(this.remarkInput.getText().toString().trim())) {
                        Toast.makeText(this, R.string.name_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        this.saveRemarkName(this.remarkInput.getText().toString().trim());
                    }
                    break;
                case R.id.commitvalue:
                    this.rateDialog.dismiss();
                    // Sends the minutes at the ticked row together with the current location type.
                    requestMonitorRate(rateMinutes[this.selectedRateIndex], this.gpsStatus);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds flipper child 3, the password page with the old, new and confirm fields.
     */
    private void initPwdFlipper() {
        try {
            this.pwdView = LayoutInflater.from(this).inflate(R.layout.viewflipper_setpwd_view, null);
            this.oldPwdInput = (EditText) this.pwdView.findViewById(R.id.old_pwd);
            this.newPwdInput = (EditText) this.pwdView.findViewById(R.id.new_pwd);
            this.confirmPwdInput = (EditText) this.pwdView.findViewById(R.id.re_new_pwd);
            this.commitPwdButton = (Button) this.pwdView.findViewById(R.id.commitPwdButton);
            this.commitPwdButton.setOnClickListener(this);
            this.flipper.addView(this.pwdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three fields are required. The old password must be 4 to 16 characters, the new one and
     * its confirmation exactly 6 each, and the two must match. Example: old "abcd", new and
     * confirm "123456" goes on to submitPassword; a new value "12345" gets the length message.
     */
    private void validatePassword() {
        try {
            String oldPassword = this.oldPwdInput.getText().toString().trim();
            String newPassword = this.newPwdInput.getText().toString().trim();
            String confirmPassword = this.confirmPwdInput.getText().toString().trim();

            if (("".equals(oldPassword) || oldPassword == null) || ("".equals(newPassword) || newPassword == null)
                    || ("".equals(confirmPassword) || confirmPassword == null)) {
                Toast.makeText(MemberMsgActivity.this, R.string.reg_pwd_null_tip, Toast.LENGTH_SHORT).show();
            } else if ((oldPassword.length() < 4 || oldPassword.length() > 16) || (newPassword.length() != 6 || confirmPassword.length() != 6)) {
                Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error_len, Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(MemberMsgActivity.this, R.string.reg_re_pwd_not_same, Toast.LENGTH_SHORT).show();
            } else {
                this.submitPassword();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the fields into newPassword and oldPassword and requires the new one to be
     * alphanumeric and 4 to 16 characters. It then clears the inputs, puts the encoded new
     * password on the device and sends the encoded old one through commitPassword. The device
     * carries the new value before the server answers.
     */
    private void submitPassword() {
        try {
            this.newPassword = this.newPwdInput.getText().toString().trim();
            this.oldPassword = this.oldPwdInput.getText().toString().trim();
            if (CommonUtils.isAlphaNumeric(newPassword)) {
                if ((newPassword.length() > 16) || (newPassword.length() < 4)) {
                    Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
                } else if (!CommonUtils.isAlphaNumeric(newPassword)) {
                    Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
                } else {
                    this.oldPwdInput.setText("");
                    this.newPwdInput.setText("");
                    this.confirmPwdInput.setText("");
                    this.device.setPassword(PasswordEncoder.encode(newPassword));
                    this.commitPassword(PasswordEncoder.encode(oldPassword));
                }
            } else {
                Toast.makeText(MemberMsgActivity.this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * From API 24 the photo file is shared through FileProvider as a content URI with a read
     * grant, since file URIs given to other apps fail there; the authority is the package name
     * plus ".fileprovider". Each capture gets a file named with the current time plus "_head.jpg".
     */
    private void launchCamera() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= 24) {
                cameraUri = FileProvider.getUriForFile(MemberMsgActivity.this,
                        MemberMsgActivity.this.getPackageName() + ".fileprovider", new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraUri = Uri.fromFile(new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens any openable image picker under request code 1000, and shows a toast when no app can
     * handle it.
     */
    private void pickPhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            if (CommonUtils.isIntentAvailable(MemberMsgActivity.this, intent)) {
                startActivityForResult(intent, 1000);
            } else {
                Toast.makeText(MemberMsgActivity.this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the picked image to the crop step; a result without a URI is ignored.
     */
    private void handleGalleryResult(Intent data) {
        try {
            final Uri uri = data.getData();
            if (uri != null) {
                this.cropImage(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data argument is not used, because the capture wrote to cameraUri; the crop reads from
     * there.
     */
    private void handleCameraResult(Intent data) {
        try {
            if (cameraUri != null) {
                this.cropImage(cameraUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the bottom panel down and hides the whole sheet only when the animation ends, so the
     * panel stays visible while it moves.
     */
    private void hideChooseSheet() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    chooseView.setVisibility(View.GONE);
                }
            });
            this.chooseBottomView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sheet is inflated and attached to the decor view on first use, so it covers the whole
     * window; the background and back entries close it, camera and photo close it and start their
     * action.
     */
    private void showChooseSheet() {
        try {
            if (this.chooseView == null) {
                this.chooseView = LayoutInflater.from(this).inflate(R.layout.header_choose_view, null);
                this.chooseBottomView = this.chooseView.findViewById(R.id.chooseheader_bottom_view);
                ((ViewGroup) this.getWindow().getDecorView()).addView(this.chooseView);
                this.chooseView.findViewById(R.id.choose_bgView).setOnClickListener(this);
                this.chooseView.findViewById(R.id.choose_back).setOnClickListener(this);
                this.chooseView.findViewById(R.id.camera).setOnClickListener(this);
                this.chooseView.findViewById(R.id.photo).setOnClickListener(this);
            }
            this.chooseView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes: 1000 gallery pick, 1001 camera capture, 2000 crop result, 6 region picker.
     * Gallery and camera results both lead to cropImage, whose result comes back as 2000.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if ((requestCode == 1000) && (data != null)) {
                handleGalleryResult(data);
            } else if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
                handleCameraResult(data);
            } else if ((requestCode == 2000) && (data != null)) {
                // The cropped image is read from cropUri, not from the returned intent, and the
                // stream is closed even if decoding throws.
                InputStream cropStream = getContentResolver().openInputStream(cropUri);
                try {
                    headBitmap = BitmapFactory.decodeStream(cropStream);
                } finally {
                    cropStream.close();
                }
                if (headBitmap != null) {
                    // The bitmap is written as photo_r.png and that file is uploaded on a worker
                    // thread; message 3 is posted in finally, so the request dialog closes even
                    // when the upload throws.
                    final String path = CommonUtils.saveBitmap(headBitmap, "photo_r.png");
                    this.showRequestProgress(this.getString(R.string.edit_commit_waiting));

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                headIconResponse = RequestFactory.deviceIcon(device, new File(
                                        path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                messageHandler.sendEmptyMessage(3);
                            }
                        }
                    };
                    thread.start();
                    CommonUtils.deleteCurrentPhoto();
                }
            } else if (requestCode == 6) {
                if ((data != null) && (data.getSerializableExtra("intentDistrict") != null)) {
                    device.setDistrict((District) data.getSerializableExtra("intentDistrict"));
                }
                District district = device.getDistrict();
                if (district == null) {
                    this.locationsText.setText(R.string.setting_email_noset);
                    this.locationsText.setTextColor(-65536);
                } else {
                    this.locationsText.setText(district.getCountry() + " " + district.getProvince() + " " + district.getCity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system crop activity for a square 1:1 image, 120 by 120, as JPEG, written to
     * small.jpg at the root of external storage. Request 2000 reads that fixed path back, so each
     * crop overwrites the one before.
     */
    public void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
            cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
                    + "/small.jpg");
            intent.putExtra("output", cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole device, which already holds the new encoded password, with the encoded old
     * password. modifyResponse is nulled first and message 1 is always posted, so
     * handleModifyResult runs on the password page even after an exception.
     */
    private void commitPassword(final String oldPassword) {
        try {
            this.showRequestProgress(this.getString(R.string.commit_msg));
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        modifyResponse = null;
                        modifyResponse = RequestFactory.deviceModify(ToroApplication.userContext.getSelf(),
                                device, oldPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the number with isPhoneNumber, which takes the page index (1 or 4) as its second
     * argument. On page 1 the signed-in user's own mobile is refused through
     * showPhoneConflictDialog. Otherwise it sends a Device that holds only the id and the one
     * number, as type 2; an empty second number is sent as "0", the unset marker that initMainView
     * checks.
     */
    private void saveMobile(String mobile) {
        try {
            if (!CommonUtils.isPhoneNumber(mobile, this.flipper.getDisplayedChild())) {
                Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
            } else if ((this.flipper.getDisplayedChild() == 1)
                    && (mobile.equals(ToroApplication.userContext.getSelf().getMobile()))) {
                this.showPhoneConflictDialog();
            } else {
                Device device = new Device();
                if (this.flipper.getDisplayedChild() == 1) {
                    device.setMobile(mobile);
                } else {
                    if ((mobile == null) || ("".equals(mobile))) {
                        device.setMobile2("0");
                    } else {
                        device.setMobile2(mobile);
                    }
                }
                device.setDeviceId(this.device.getDeviceId());
                this.commitDevice(device, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The entered device number is the user's own number; offer to open the personal settings instead
    private void showPhoneConflictDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_tip_title);
            dialog.setMessage(Html.fromHtml(getString(R.string.dialog_phone_number)));
            // The negative slot holds the yes answer and opens the personal settings; the no
            // button only closes the dialog.
            dialog.setNegativeButton(R.string.button_yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(MemberMsgActivity.this, R.string.dialog_change_number, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MemberMsgActivity.this, PersonalSettingActivity.class);
                            startActivity(intent);
                        }
                    });
            dialog.setPositiveButton(R.string.button_no, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses an empty name or one over the limit checked by isWithinByteLimit. It writes the name
     * into the device's nickname first, then sends a Device with only the id and nickname as type
     * 1.
     */
    private void saveRemarkName(String remarkName) {
        try {
            if ((remarkName == null) || ("".equals(remarkName))) {
                Toast.makeText(this, R.string.remark_name_null, Toast.LENGTH_LONG).show();
            } else if (!CommonUtils.isWithinByteLimit(remarkName)) {
                Toast.makeText(this, R.string.remark_name_len, Toast.LENGTH_LONG).show();
            } else {
                this.device.setNickName(remarkName);
                Device d = new Device();
                d.setNickName(remarkName);
                d.setDeviceId(this.device.getDeviceId());
                this.commitDevice(d, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sender shared by the profile edits; the callers pass type 1 for name, 2 for a phone number,
     * 4 for sex and 5 for birthday. Message 1 is posted in finally, so the modify handler runs
     * even when the request throws.
     */
    private void commitDevice(final Device d, final int type) {
        try {
            this.showRequestProgress(this.getString(R.string.commit_msg));
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        modifyResponse = null;
                        modifyResponse = RequestFactory.modifyProfile(
                                ToroApplication.userContext.getSelf(), d, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the field focusable in touch mode before asking for focus, so the soft keyboard can
     * open on it.
     */
    private void focusInput(EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            ((InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole string must be one or more of: ASCII letters, digits, dot, whitespace, CJK
     * characters U+4E00 to U+9FA5, Unicode punctuation and curly quotes. "Tom 汤姆" passes; "a+b"
     * fails because + is a math symbol, not punctuation; an empty string fails.
     */
    private boolean isValidName(String value) {
        if (Pattern.compile(
                "^[A-Za-z\\d\\.\\s\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201c\u201d]+$").matcher(
                value).matches()) {
            return true;
        }

        return false;
    }

    /**
     * Builds flipper child 1 for the device's first phone number.
     */
    private void initPhoneFlipper() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.viewflipper_setname, null);
            phoneInput = (EditText) layout.findViewById(R.id.editview);
            setOkButton = (Button) layout.findViewById(R.id.setOK);
            setOkButton.setOnClickListener(this);
            this.flipper.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds flipper child 2, the remark name page.
     */
    private void initRemarkFlipper() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.viewflipper_setremark_name, null);
            remarkInput = (EditText) layout.findViewById(R.id.remarkview);
            remarkInput.setHint(R.string.reg_user_name);
            remarkOkButton = (Button) layout.findViewById(R.id.remarkOK);
            remarkOkButton.setOnClickListener(this);

            this.flipper.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds flipper child 4 for the second number; its button shares id setOK with page 1's.
     */
    private void initPhone2Flipper() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.viewflipper_setphone_view, null);
            this.phoneInput2 = (EditText) layout.findViewById(R.id.editview);
            setOkButton = (Button) layout.findViewById(R.id.setOK);
            setOkButton.setOnClickListener(this);
            this.flipper.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap selects the tapped row when it is not ticked; tapping the row that is already ticked
     * moves the tick to the other one. With neither ticked, the tapped row becomes the choice.
     */
    private void toggleSex(int id) {
        try {
            if (id == R.id.rl_boy) {
                if (this.boyIcon.getVisibility() == View.VISIBLE) {
                    this.boyIcon.setVisibility(View.GONE);
                    this.girlIcon.setVisibility(View.VISIBLE);
                } else {
                    this.boyIcon.setVisibility(View.VISIBLE);
                    this.girlIcon.setVisibility(View.GONE);
                }
            } else {
                if (this.girlIcon.getVisibility() == View.VISIBLE) {
                    this.girlIcon.setVisibility(View.GONE);
                    this.boyIcon.setVisibility(View.VISIBLE);
                } else {
                    this.girlIcon.setVisibility(View.VISIBLE);
                    this.boyIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds flipper child 5. The ticks follow the stored sex; with -1 this code sets neither
     * visible.
     */
    private void initSexFlipper() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.msg_sex_view, null);
            boyRow = layout.findViewById(R.id.rl_boy);
            boyRow.setOnClickListener(this);
            girlRow = layout.findViewById(R.id.rl_girl);
            girlRow.setOnClickListener(this);
            boyIcon = (ImageView) layout.findViewById(R.id.iv_boy);
            girlIcon = (ImageView) layout.findViewById(R.id.iv_gril);

            if (this.device.getSex() == 1) {
                girlIcon.setVisibility(View.VISIBLE);
            } else if (this.device.getSex() == 0) {
                boyIcon.setVisibility(View.VISIBLE);
            }

            this.saveSexText = (TextView) layout.findViewById(R.id.tv_save_sex);
            this.saveSexText.setOnClickListener(this);
            this.flipper.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds the picker from the stored "Y-M-D" birthday, converting its one-based month to
     * DatePicker's zero-based month, or from today when none is stored. Example: "2012-5-9" gives
     * 2012, 4 and 9, shown as 9 May 2012. The stored text must hold three dash-separated numbers.
     * Does nothing until birthdayView exists.
     */
    private void initBirthdayPicker() {
        try {
            if (birthdayView != null) {
                birthdayPicker = (DatePicker) birthdayView.findViewById(R.id.dp_birthday);
                saveBirthdayText = (TextView) birthdayView.findViewById(R.id.tv_save_birthday);
                this.saveBirthdayText.setOnClickListener(this);
                if ((device.getBirthday() == null) || (device.getBirthday().equals(""))) {
                    Calendar cal = Calendar.getInstance();
                    this.birthYear = cal.get(Calendar.YEAR);
                    this.birthMonth = cal.get(Calendar.MONTH);
                    this.birthDay = cal.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] birthdayStr = device.getBirthday().trim().split("-");
                    this.birthYear = Integer.parseInt(birthdayStr[0]);
                    this.birthMonth = Integer.parseInt(birthdayStr[1]) - 1;
                    this.birthDay = Integer.parseInt(birthdayStr[2]);
                }
                // Each date change goes straight into the three birth fields, and saveBirthday
                // reads them from there.
                birthdayPicker.init(birthYear, birthMonth, birthDay, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        birthYear = year;
                        birthMonth = monthOfYear;
                        birthDay = dayOfMonth;

                    }

                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the zero-based month into a one-based one before formatting, without zero padding: May
     * 9, 2012 on the picker is sent as "2012-5-9". It stores the value on the device, then sends a
     * Device with only the id and birthday as type 5.
     */
    private void saveBirthday() {
        try {
            this.birthMonth = this.birthMonth + 1;
            this.device.setBirthday(this.birthYear + "-" + this.birthMonth + "-" + this.birthDay);
            Device d = new Device();
            d.setBirthday(this.device.getBirthday());
            d.setDeviceId(this.device.getDeviceId());
            this.commitDevice(d, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the sex on the device before sending, then sends a Device with only the id and sex as
     * type 4.
     */
    private void saveSex(int sex) {
        try {
            this.device.setSex(sex);
            Device d = new Device();
            d.setSex(sex);
            d.setDeviceId(this.device.getDeviceId());
            this.commitDevice(d, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds flipper child 6. birthdayView must be set before initBirthdayPicker runs, because
     * that method does nothing while it is null.
     */
    private void initBirthdayFlipper() {
        try {
            this.birthdayView = LayoutInflater.from(this).inflate(R.layout.msg_birthday, null);
            this.initBirthdayPicker();
            this.flipper.addView(this.birthdayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The summary's name label shows the device model, not the nickname or remark name.
     */
    private void setDeviceName(View parent) {
        try {
            TextView nick = (TextView) parent.findViewById(R.id.name);
            nick.setText(device.getModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key follows the same rules as the back button in onClick: an edit page returns to
     * the summary, and the summary may be blocked by the unset-phone check or lead on to
     * NumberKeySetActivity. For the back key the method returns false; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.flipper.getDisplayedChild() != 0) {
                    this.hideKeyboard();
                    CommonUtils.animateFlipperRight(MemberMsgActivity.this, this.flipper);
                    this.flipper.setDisplayedChild(0);
                } else {
                    if (phoneText != null) {
                        if ((device.getMyRoleToLocator() == 1) && (phoneText.getText().equals(getString(R.string.setting_email_noset))
                                || phoneText.getText().equals("")) && (mobileSetting == 1)) {
                            Toast.makeText(this, R.string.set_device_phone, Toast.LENGTH_SHORT).show();
                        } else {
                            if (sourceType == 1001) {
                                Intent intent = new Intent(MemberMsgActivity.this, NumberKeySetActivity.class);
                                intent.putExtra("userid", currentUserId);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                                finish();
                            }
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void showRateDialog() {
        try {
            // Ticks the row whose minutes equal the device's stored rate; if none matches,
            // selectedRateIndex keeps its previous value, 0 at first.
            for (int ii = 0; ii < rateMinutes.length; ii++) {
                if (device.getMonitorRate() == rateMinutes[ii]) {
                    selectedRateIndex = ii;
                    break;
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.jiankong_lv);
            LayoutInflater inflater = LayoutInflater.from(this);
            View rootView = inflater.inflate(R.layout.start_jiangkong_view, null);
            commitValueButton = (Button) rootView.findViewById(R.id.commitvalue);
            commitValueButton.setOnClickListener(this);
            rateListView = (ListView) rootView.findViewById(R.id.checked_radio_list);
            rateListView.setAdapter(rateAdapter = new RateAdapter());

            // Sized after the adapter is set, because fixListHeight measures the adapter's rows.
            this.fixListHeight(rateListView);

            rateListView.setClickable(true);
            rateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedRateIndex = position;
                    updateRateLabel(selectedRateIndex);
                    rateAdapter.notifyDataSetChanged();
                }

            });

            dialogBuilder.setView(rootView);
            rateDialog = dialogBuilder.create();
            rateDialog.show();

            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }

            });

            // These views are looked up after the dialog is built and stored in fields, and
            // updateRateLabel toggles them as rows are tapped.
            locTypeGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
            locTypeIndexText = (TextView) rootView.findViewById(R.id.loc_type_index);
            // The location-type choice is hidden while the stored rate is 0, matching the off
            // state.
            if (device.getMonitorRate() == 0) {
                locTypeIndexText.setVisibility(View.GONE);
                locTypeGroup.setVisibility(View.GONE);
            }
            final RadioButton gpsButton = (RadioButton) rootView.findViewById(R.id.gps);
            final RadioButton gsmButton = (RadioButton) rootView.findViewById(R.id.bs);
            // Shows the GPS radio checked when the device's status is 1 and the other radio for
            // any other value; gpsStatus itself changes only when the user picks a radio.
            if (device.getGpsStatus() == 1) {
                gpsButton.setChecked(true);
                gsmButton.setChecked(false);
            } else {
                gsmButton.setChecked(true);
                gpsButton.setChecked(false);
            }
            locTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.gps) {
                        gpsStatus = 1;
                    } else {
                        gpsStatus = 10;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list's height to all its rows plus the dividers between them, so the list does not
     * scroll inside the dialog. Example: 5 rows of 48 px with 1 px dividers give 5 × 48 + 4 × 1 =
     * 244 px. Each row is built and measured once, unconstrained.
     */
    public void fixListHeight(ListView listView) {
        try {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                int totalHeight = 0;
                for (int i = 0; i < count; i++) {
                    View listItem = adapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int dividerHeight = listView.getDividerHeight();
                params.height =
                        totalHeight + (dividerHeight * (adapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the rate dialog, with one row per entry in rateLabels. A row's radio is checked
     * only when its index is selectedRateIndex.
     */
    class RateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rateLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            try {
                listItem = LayoutInflater.from(MemberMsgActivity.this).inflate(
                        R.layout.jiankong_item, parent, false);
                TextView text = (TextView) listItem.findViewById(R.id.text);
                RadioButton radioButton = (RadioButton) listItem.findViewById(R.id.item_radio);

                // Row 0 shows its label alone, since it means off; other rows add the minute unit.
                if (position == 0) {
                    text.setText(getString(rateLabels[position]));
                } else {
                    text.setText(getString(rateLabels[position]) + getString(R.string.minite));
                }

                if (position == selectedRateIndex) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

                // Tapping the radio does the same as tapping the row: it selects this index,
                // updates the summary label and redraws every row, so only one stays checked.
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedRateIndex = position;
                        updateRateLabel(selectedRateIndex);
                        notifyDataSetChanged();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listItem;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows the needs-icon badge whenever the device has no head icon address, so it is rechecked
     * each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if ((this.device.getHeadIcon() != null) && !"".equals(this.device.getHeadIcon())) {
                this.headerIconRow.findViewById(R.id.icon_need_alter).setVisibility(View.GONE);
            } else {
                this.headerIconRow.findViewById(R.id.icon_need_alter).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the close receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        try {
            this.unregisterReceiver(this.closeReceiver);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
