/*
 * Lets the user add or edit a circular alarm area for one device on a Google map, sends it to the
 * server and returns it to the caller. onCreate reads the device id and mode from the launching
 * intent, fills the form from intent extras in edit mode, and requests the map. onMapReady centres
 * the camera and draws a marker and circle that follow every camera move, while the seek bar sets
 * the radius. The name, alert direction and notification channel come from a label screen, a
 * dialog and a settings screen, whose results return through onActivityResult. Saving checks
 * contact, name and radius, builds a FenceBean, posts it from a worker thread, and the handler
 * reports the response on the main thread, finishing with RESULT_OK on success.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FenceMakeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Acts as its own listener for clicks, the radius seek bar, camera moves and map readiness, so all
 * map, form and request state lives in the fields below.
 */
public class GoogleFenceAddActivity extends Activity implements View.OnClickListener
        , SeekBar.OnSeekBarChangeListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback {

    private ImageView satelliteIcon;
    //接收方式索引
    private int recTypeIndex = 0;
    //频率索引
    private int recSpaceIndex = 0;
    //记录次数索引
    private int recMaxIndex = 0;
    /**
     * Alert direction sent in AlarmBean: 1 shows the entering text, any other value the leaving
     * text; showTipDialog sets it to 1 or 2.
     */
    private int alarmType = 1;
    //记录频率
    private int[] spaceValues = new int[4];
    //记录次数
    private int[] maxValues = new int[5];
    //记录接收方式
    private String[] recTypeNames = new String[3];
    /**
     * Progress is the radius minus 200 metres with a maximum of 1800, so the slider covers 200 to
     * 2000 metres.
     */
    private SeekBar radiusSeekBar;
    /**
     * Sent unchanged as the fence status on every commit.
     */
    private int status = 1;
    /**
     * Null in add mode; in edit mode it is read from the extras and sent with the fence.
     */
    private String fenceId = null;
    private Device device;
    /**
     * Null until onMapReady; moveCameraToFence, drawFence, onCameraMove and the satellite toggle
     * all use it.
     */
    private GoogleMap map;
    private TextView radiusView = null;
    private MapView mapView = null;

    private float zoomLevel = 15;//缩放级别

    /**
     * Written by the request thread in commitFence and read by handleResult after the handler
     * message; it keeps its earlier value if the request throws before assigning.
     */
    private FenceMakeResponse response = null;

    /**
     * Fence radius in metres, kept in step with the seek bar by onProgressChanged and read by
     * drawFence, checkRadius and commitFence.
     */
    private double radius = 500;

    private int mode = 0;//0add,1edit
    /**
     * Fence centre from the extras in edit mode; both zero means unset, and moveCameraToFence then
     * uses the device position.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Address for the channel chosen by recTypeIndex; saving is blocked while it is null or empty.
     */
    private String contact = null;

    /**
     * Both are created in drawFence and moved on each camera move, so the marker position at
     * commit time is the fence centre.
     */
    private Circle fenceCircle = null;
    private Marker centerMarker = null;

    private TextView fenceNameView;
    private TextView fenceTipTypeView;
    private TextView recTipView;
    private AlertDialog tipDialog = null;
    /**
     * Name shown in the name row; passed to the label screen and replaced by its result.
     */
    private String fenceLabel = "";
    private LayoutInflater inflater = null;
    private EditText nameEditText = null;
    /**
     * Built by commitFence and handed back to the caller as the item extra when the server accepts
     * it.
     */
    private FenceBean fence = null;
    private String fenceName = "";
    private TextView saveView;
    private ProgressDialog commitDialog = null;
    private ProgressDialog loadingDialog;
    private View labelRow, tipRow, recTipRow;
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so messages sent from the request thread are handled there, where dialogs and toasts
     * may be touched.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The message content is ignored; handleResult works from the response field.
                handleResult(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews(Bundle savedInstanceState) {

        // Only finds views, sets listeners and fills the option tables; it reads neither mode nor
        // device, so it can run before onCreate reads the extras.
        radiusView = (TextView) findViewById(R.id.matersValue);


        mapView = (MapView) findViewById(R.id.google_map);
        // The MapView must get onCreate with the saved state before the map is requested. Its
        // other lifecycle calls are forwarded in onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        // onMapReady arrives later through this callback; until then map, fenceCircle and
        // centerMarker stay null.
        mapView.getMapAsync(this);

        // Indexed by recSpaceIndex; each value is an interval in minutes, sent as the alarm rate.
        spaceValues[0] = 5;//每5分钟
        spaceValues[1] = 10;//每10分钟
        spaceValues[2] = 30;//每30分钟
        spaceValues[3] = 60;//每60分钟

        // Indexed by recMaxIndex; each value is sent as the alarm limit.
        maxValues[0] = 1;//1次
        maxValues[1] = 2;//2次
        maxValues[2] = 3;//3次
        maxValues[3] = 4;//4次
        maxValues[4] = 5;//5次

        // Indexed by recTypeIndex, which also decides in commitFence which of the SMS, email and
        // call fields carries the contact.
        recTypeNames[0] = getString(R.string.fence_rec_sms);//短信
        recTypeNames[1] = getString(R.string.fence_rec_email);//邮件
        recTypeNames[2] = getString(R.string.fence_rec_phone);//电话

        labelRow = this.findViewById(R.id.view1);
        tipRow = this.findViewById(R.id.view2);
        recTipRow = this.findViewById(R.id.view3);
        labelRow.setOnClickListener(this);
        tipRow.setOnClickListener(this);
        recTipRow.setOnClickListener(this);
        fenceNameView = (TextView) findViewById(R.id.fence_name);
        fenceTipTypeView = (TextView) findViewById(R.id.fence_tip_type);
        recTipView = (TextView) findViewById(R.id.fence_rec_tip);
        satelliteIcon = (ImageView) findViewById(R.id.iv_satellite);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        radiusSeekBar = (SeekBar) findViewById(R.id.sb_fence);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        // With radius = 200 + progress, a maximum of 1800 caps the radius at 2000 metres; progress
        // 300 gives 500 metres.
        radiusSeekBar.setMax(1800);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.rl_satellite).setOnClickListener(this);
    }

    private void drawFence(LatLng latLng, double radius) {

        try {
            int resId = R.drawable.foot_marker_6;

            // Keeps references in centerMarker and fenceCircle so camera moves, the seek bar and
            // commitFence can reach them.
            centerMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(resId)));
            // Centres the icon on the point so it sits on the circle centre.
            centerMarker.setAnchor(0.5F, 0.5F);


            fenceCircle = map.addCircle(new CircleOptions().center(latLng)
                    .radius(radius)
                    .strokeWidth(3)
                    .strokeColor(Color.BLUE)
                    .fillColor(Color.WHITE));
            // The fill is set to blue and then given alpha 50 of 255 below, leaving a translucent
            // blue over the map.
            fenceCircle.setFillColor(Color.BLUE);

            int fillColor = fenceCircle.getFillColor();
            fenceCircle.setFillColor(Color.argb(50, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
            fenceCircle.setStrokeWidth(2);
            this.showRadius(this.radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRecSummary(String typeName, int space, int max) {
        try {
            // Intervals under an hour show in minutes, others in whole hours: space 30 gives
            // typeName,30 plus the minute text, 60 gives 1 plus the hour text; the count follows
            // either way.
            if (space < 60)
                recTipView.setText(typeName + "," + space + getString(R.string.date_min) + "," + max + getString(R.string.fence_rec_count));
            else
                recTipView.setText(typeName + "," + space / 60 + getString(R.string.date_hour) + "," + max + getString(R.string.fence_rec_count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看围栏名称是否可用
     */
    private boolean isNameUnique(String name) {

        // In edit mode the fence may keep its current name, which the launcher passes as the name
        // extra.
        if (mode == 1) {
            if (getIntent().getExtras().getString("name").equals(name)) {
                return true;
            }
        }

        // Other fence names arrive as one comma-separated string; an empty or absent list accepts
        // any name.
        String nameStr = getIntent().getExtras().getString("nameList");
        if ("".equals(nameStr) || nameStr == null) {
            return true;
        }


        // Exact, case-sensitive match: with Home,School the name School is rejected and school is
        // accepted.
        String[] nameList = nameStr.split(",");
        for (String item : nameList) {
            if (item.equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化围栏数据
     *
     */
    private void initFenceData() {
        // Needs mode and device, so onCreate calls it only after reading both; every value here
        // comes from the launching intent or from field defaults.
        try {
            TextView title = (TextView) findViewById(R.id.title);

            if (mode != 0) {
                title.setText(R.string.editradius);
                fenceLabel = getIntent().getExtras().getString("name");
                alarmType = getIntent().getExtras().getInt("alarmType");
                fenceId = getIntent().getExtras().getString("fenceId");
                lat = getIntent().getExtras().getDouble("lat");
                lng = getIntent().getExtras().getDouble("lng");


                fenceNameView.setText(fenceLabel);
                fenceTipTypeView.setText(alarmType == 1 ? getString(R.string.fence_into_tip) : getString(R.string.fence_leave_tip));


                // This extra is matched against the minute values rather than used as an index: 30
                // gives recSpaceIndex 2, and an unmatched value leaves the default 0.
                int spaceValue = getIntent().getExtras().getInt("rec_SpaceIndex");

                if (radius < 2000) {
                    radius = getIntent().getExtras().getDouble("radius");
                    // While the circle is not drawn, onProgressChanged ignores this change, so
                    // radius keeps the extra's value; a radius of 800 sets progress 600.
                    radiusSeekBar.setProgress((int) radius - 200);
                } else {
                    radiusSeekBar.setProgress((int) radius - 200);
                }
                this.showRadius(radius);

                for (int i = 0; i < spaceValues.length; i++) {
                    if (spaceValue == spaceValues[i]) {
                        recSpaceIndex = i;
                        break;
                    }
                }

                // Same value-to-index mapping for the count: 3 gives recMaxIndex 2.
                int maxValue = getIntent().getExtras().getInt("rec_MaxIndex");
                for (int i = 0; i < maxValues.length; i++) {
                    if (maxValue == maxValues[i]) {
                        recMaxIndex = i;
                    }
                }

                // Used directly as an index into recTypeNames.
                recTypeIndex = getIntent().getExtras().getInt("rec_typeIndex");
                this.showRecSummary(recTypeNames[recTypeIndex], spaceValues[recSpaceIndex], maxValues[recMaxIndex]);

                String sms = getIntent().getExtras().getString("by_sms");
                String email = getIntent().getExtras().getString("by_email");
                String call = getIntent().getExtras().getString("by_call");
                // The contact is taken from the channel saved in recTypeIndex.
                if (recTypeIndex == 0 && !"".equals(sms) && sms != null) {
                    this.contact = sms;
                } else if (recTypeIndex == 1 && !"".equals(email) && email != null) {
                    this.contact = email;
                } else if (recTypeIndex == 2 && !"".equals(call) && call != null) {
                    this.contact = call;
                }


            } else {
                title.setText(R.string.addradius);
                fenceTipTypeView.setText(R.string.fence_into_tip);
                // For device types 4 and 5 the summary names the email channel, while recTypeIndex
                // itself stays 0.
                int deviceType = device.getDeviceType();
                if (deviceType == 4 || deviceType == 5) {
                    this.showRecSummary(recTypeNames[1], spaceValues[recSpaceIndex], maxValues[recMaxIndex]);
                } else {
                    this.showRecSummary(recTypeNames[recTypeIndex], spaceValues[recSpaceIndex], maxValues[recMaxIndex]);
                }

                // A new fence defaults to the signed-in user's mobile number as contact.
                this.contact = ToroApplication.userContext.getSelf().getMobile();


                // Default radius 500 gives progress 300.
                radiusSeekBar.setProgress((int) radius - 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmQuit() {
        try {
            // The message depends on mode; the button labelled button_ok finishes without saving,
            // the one labelled button_cancel only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if (mode == 0) {
                builder.setMessage(R.string.quit_add_log);
            } else {
                builder.setMessage(R.string.quit_edit_log);
            }

            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
					finish();
                }
            });
            builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            commitDialog.show();
            finish();
        }
    }


    private void showTipDialog() {
        try {

            // The custom layout is set after show(), and the radio buttons and buttons are then
            // looked up on the dialog.
            tipDialog = new AlertDialog.Builder(GoogleFenceAddActivity.this).create();
            tipDialog.show();//显示对话框
            tipDialog.setContentView(R.layout.alert_fence_tip);

            final RadioButton intRadio = (RadioButton) tipDialog.findViewById(R.id.rb_intswitch);
            final RadioButton totRadio = (RadioButton) tipDialog.findViewById(R.id.rb_totswitch);


            // Preselects the stored direction: 1 checks the entering option, any other value the
            // leaving one.
            if (alarmType == 1) {
                intRadio.setChecked(true);
            } else {
                totRadio.setChecked(true);
            }

            // Each click checks its own button and unchecks the other, so one stays checked.
            intRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intRadio.setChecked(true);
                    totRadio.setChecked(false);
                }
            });
            totRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intRadio.setChecked(false);
                    totRadio.setChecked(true);
                }
            });
            tipDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                }
            });
            // Only this button writes alarmType and the row text; cancelling leaves both
            // unchanged.
            tipDialog.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (intRadio.isChecked()) {
                        alarmType = 1;
                        fenceTipTypeView.setText(getString(R.string.fence_into_tip));
                    } else {
                        alarmType = 2;
                        fenceTipTypeView.setText(getString(R.string.fence_leave_tip));
                    }
                    tipDialog.dismiss();
                }
            });
            // Clears the flag so the dialog window may interact with the soft keyboard.
            tipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * 打开接收方式设置页面。
     */
    private void openRecTip() {
        try {

            // Opens the channel settings screen with the current indices and device; its answer
            // returns as request 1000 to onActivityResult.
            Intent intent = new Intent(this, FenceRecTipActivity.class);

            intent.putExtra("type", mode);

            intent.putExtra("rec_type_index", recTypeIndex);


            intent.putExtra("rec_space_index", recSpaceIndex);
            intent.putExtra("rec_max_index", recMaxIndex);

            intent.putExtra("deviceId", device.getDeviceId());
            intent.putExtra("deviceType", device.getDeviceType());

            // In edit mode all three channel extras are passed, with the current contact replacing
            // the stored value of the selected channel; an empty contact passes the three stored
            // values unchanged.
            if (mode == 1) {
                if (!"".equals(contact) && contact != null) {
                    if (recTypeIndex == 0) {
                        intent.putExtra("by_sms", contact);
                        intent.putExtra("by_email", getIntent().getExtras().getString("by_email"));
                        intent.putExtra("by_call", getIntent().getExtras().getString("by_call"));
                    } else if (recTypeIndex == 1) {
                        intent.putExtra("by_email", contact);
                        intent.putExtra("by_sms", getIntent().getExtras().getString("by_sms"));
                        intent.putExtra("by_call", getIntent().getExtras().getString("by_call"));
                    } else if (recTypeIndex == 2) {
                        intent.putExtra("by_call", contact);
                        intent.putExtra("by_sms", getIntent().getExtras().getString("by_sms"));
                        intent.putExtra("by_email", getIntent().getExtras().getString("by_email"));
                    }
                } else {
                    intent.putExtra("by_sms", getIntent().getExtras().getString("by_sms"));
                    intent.putExtra("by_email", getIntent().getExtras().getString("by_email"));
                    intent.putExtra("by_call", getIntent().getExtras().getString("by_call"));
                }
            } else {
                // In add mode only the selected channel's extra is set, holding the current
                // contact.
                if (recTypeIndex == 0) {
                    intent.putExtra("by_sms", contact);
                } else if (recTypeIndex == 1) {
                    intent.putExtra("by_email", contact);
                } else if (recTypeIndex == 2) {
                    intent.putExtra("by_call", contact);
                }

            }
            startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验并提交围栏数据
     *
     */
    private void validateAndSave() {
        try {
            // Checks run in order contact, name, uniqueness, radius; the first failure shows its
            // prompt and stops, and a missing contact offers to open the channel screen.
            if ("".equals(contact) || contact == null) {//没有设置接收方式。
                this.showContactRequired();
                return;
            }

            fenceName = fenceNameView.getText().toString().trim();

            if ("".equals(fenceName) || fenceName == null) {//名称不能有空
                Toast.makeText(this, R.string.fence_name_unnull_msg, Toast.LENGTH_SHORT).show();
                return;
            } else if (!isNameUnique(fenceName)) {
                Toast.makeText(this, R.string.fence_name_disrepeat_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // checkRadius returns true only when no confirmation is needed; otherwise the OK
            // button of its dialog commits.
            if (checkRadius()) {
                commitFence();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkRadius() {
        try {
            // Values outside this range can come from the radius extra in edit mode: 2500 asks
            // with the too-big message, 150 with the too-small one.
            if (radius <= 2000 && radius >= 200) {
                return true;
            }

            AlertDialog.Builder ad = new AlertDialog.Builder(this);

            ad.setTitle(R.string.set_phone_tip);

            if (radius > 2000) {
                ad.setMessage(R.string.radius_tip_big);
            } else {
                ad.setMessage(R.string.radius_tip_smail);
            }
            ad.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    commitFence();
                }
            });

            ad.setNegativeButton(R.string.button_cancel, null);
            ad.show();// 显示对话框
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, letting validateAndSave commit.
        return true;
    }

    private void showCommitDialog() {
        try {
            // Kept in commitDialog so handleResult can dismiss it when the response arrives.
            commitDialog = new ProgressDialog(this);
            commitDialog.setMessage(getString(R.string.edit_commit_waiting));

            commitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交围栏数据
     */
    private void commitFence() {
        try {
            showCommitDialog();

            // Built on the main thread, where the centre is read from centerMarker.
            fence = new FenceBean();
            fence.setName(fenceName);
            fence.setFenceType(1);
            fence.setStatus(status);
            fence.setFriendId(device.getDeviceId());
            fence.setFenceId(fenceId);

            AlarmBean ab = new AlarmBean();
            ab.setAlarmType(alarmType);
            ab.setRate(spaceValues[recSpaceIndex]);
            ab.setLimit(maxValues[recMaxIndex]);
            // Only the selected channel carries the contact and the other two are null: with
            // recTypeIndex 1 the contact goes to email.
            ab.setByCall(recTypeIndex == 2 ? contact : null);
            ab.setByEmail(recTypeIndex == 1 ? contact : null);
            ab.setBySms(recTypeIndex == 0 ? contact : null);
            fence.setAlarm(ab);

            CircleBean cb = new CircleBean();
            // centerMarker follows the camera target, so this is the map centre at the moment of
            // saving.
            cb.setLat(centerMarker.getPosition().latitude);
            cb.setLon(centerMarker.getPosition().longitude);
            cb.setRadius(this.radius);
            fence.setCircle(cb);

            LogUtil.logError("fenceId", (Object) ("fenceId = " + fenceId));

            // The request runs off the main thread; the finally block always sends message 0, so
            // handleResult runs whether the call returned or threw.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        response = RequestFactory.fenceMake(ToroApplication.userContext.getSelf(), device.getDeviceId(), fence);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(0);
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未设置接收方式提示
     */
    public void showContactRequired() {
        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage(R.string.radius_rec_type_null);
            ad.setTitle(R.string.set_phone_tip);
            ad.setIcon(android.R.drawable.ic_dialog_dialer);

            // This button opens the channel screen so a contact can be set; the other only closes
            // the dialog.
            ad.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    openRecTip();
                }
            });

            ad.setPositiveButton(R.string.button_cancel, null);
            ad.show();// 显示对话框
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示围栏范围字符串
     *
     * @param value 围栏半径。单位米。
     */
    public void showRadius(double value) {
        try {
            // Under 1000 metres the radius shows as whole metres, so 500 gives R = 500 m; from
            // 1000 it is divided by 1000 and formatted with #.## before km, so 1250 passes 1.25.
            if (value < 1000) {
                radiusView.setText("R = " + (int) value + " m");
            } else {
                radiusView.setText("R = " + TimeUtil.formatDouble(value / 1000, "#.##") + " km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 围栏数据提交成功后关闭活动。
     */
    protected boolean handleResult(Message m) {
        try {
            // The progress dialog from commitFence is closed first, whatever the outcome.
            commitDialog.dismiss();

            if (response != null) {
                // The response's message is shown for success and failure alike; only success
                // finishes the activity, so a failed save leaves the form open for another try.
                Toast.makeText(getBaseContext(), response.getErrorMessage(this.getBaseContext()), Toast.LENGTH_SHORT).show();
                if (response.isSuccess()) {
                    // A fence id from the server replaces the one set at commit, which is null for
                    // a new fence.
                    if (response.getFenceId() != null) {
                        fence.setFenceId(response.getFenceId());
                    }
                    Intent rs = new Intent();
                    // The caller gets mode and the submitted fence back as type and item.
                    rs.putExtra("type", mode);
                    rs.putExtra("item", fence);
                    setResult(RESULT_OK, rs);
                    finish();
                }
            } else {
                Toast.makeText(getBaseContext(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 移动地图到围栏位置。
     */
    public void moveCameraToFence() {
        try {
            LatLng latLng = null;
            // Both coordinates zero means no centre came from the extras, as in add mode, so the
            // device's position is used.
            if (lat == 0 && lng == 0) {
                latLng = new LatLng(device.getLat(), device.getLon());
            } else {
                latLng = new LatLng(lat, lng);
            }

            // Tilt and bearing are 0 at zoomLevel 15; the fence is drawn at the same point so it
            // starts under the camera target.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, zoomLevel, 0, 0)));
            this.drawFence(latLng, this.radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // -1 is RESULT_OK; other results change nothing.
            if (resultCode == -1) {
                // 1002 is the label screen started from the name row, 1000 the channel screen from
                // openRecTip.
                if (requestCode == 1002) {
                    fenceLabel = data.getStringExtra("label");
                    fenceNameView.setText(fenceLabel);
                } else if (requestCode == 1000) {
                    recTypeIndex = data.getIntExtra("rec_typeIndex", 0);
                    String contact_ = data.getStringExtra("rec_value");

                    // An empty or missing returned value keeps the previous contact.
                    if (contact_ != null && !contact_.equals("")) {
                        contact = contact_;
                    }

                    // Missing extras fall back to index 0.
                    recSpaceIndex = data.getIntExtra("rec_SpaceIndex", 0);
                    recMaxIndex = data.getIntExtra("rec_MaxIndex", 0);

                    this.showRecSummary(recTypeNames[recTypeIndex], spaceValues[recSpaceIndex], maxValues[recMaxIndex]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraMove() {
        // Moving both to the camera target on each move makes the fence centre whatever point sits
        // under the middle of the map.
        if (fenceCircle != null)
            fenceCircle.setCenter(map.getCameraPosition().target);
        if (centerMarker != null)
            centerMarker.setPosition(map.getCameraPosition().target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.google_fence_add_activity);

            this.initViews(savedInstanceState);

            // Both extras must be read before initFenceData, which uses device and mode; type
            // defaults to 0, add mode.
            int deviceId = getIntent().getExtras().getInt("deviceId");
            this.mode = getIntent().getExtras().getInt("type", 0);

            device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
            this.initFenceData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mapView != null)
                mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            // Registers the camera listener so the circle and marker drawn by moveCameraToFence
            // follow later camera moves.
            map.setOnCameraMoveListener(this);
            map.getUiSettings().setZoomControlsEnabled(true);
            this.moveCameraToFence();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fenceCircle != null) {
            // Progress 0 to 1800 maps to 200 to 2000 metres; the circle radius and label are
            // updated together.
            radius = 200 + progress;
            fenceCircle.setRadius(radius);
            this.showRadius(this.radius);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.company:
                    nameEditText.setText(R.string.safe_region_radius_name_company);
                    break;
                case R.id.school:
                    nameEditText.setText(R.string.safe_region_radius_name_school);
                    break;
                case R.id.home:
                    nameEditText.setText(R.string.safe_region_radius_name_home);
                    break;
                case R.id.tv_save:
                    validateAndSave();
                    break;
                case R.id.ll_back:
                    confirmQuit();
                    break;
                case R.id.view1:
                    // Opens the label screen with type 3 and the current name; its result returns
                    // as request 1002.
                    Intent intent = new Intent(this, TimesLabelAty.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("label", fenceLabel);
                    startActivityForResult(intent, 1002);
                    break;
                case R.id.view2:
                    showTipDialog();
                    break;
                case R.id.view3:
                    openRecTip();
                    break;
                case R.id.rl_satellite:
                    // Toggles between satellite and normal map types and swaps the icon to match.
                    if (map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        satelliteIcon.setBackgroundResource(R.drawable.satellite_ico2);
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        satelliteIcon.setBackgroundResource(R.drawable.satellite_ico);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity's own onPause.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view store its state in the bundle that a later onCreate hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
