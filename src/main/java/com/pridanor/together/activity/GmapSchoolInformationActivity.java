/*
 * Map screen for placing and naming a circular area for a device, as a school (type 1), home (type
 * 2) or custom fence (any other type). onCreate finds the views and starts async map loading, then
 * reads the extras into coordinates, radius and name. Once the map is ready the camera moves to
 * that point and a marker and circle are drawn there. Panning keeps the marker, the circle and the
 * stored coordinates on the camera target, while the seek bar sets the radius. On save, school and
 * fence results are written into the static editingProfile of TimesModifyAty_new or
 * TimesModifyAty_new_custom. Home is sent to the server on a worker thread, and resultHandler
 * applies the result to the cached profile.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Fence;
import com.pridanor.together.api.model.HomeBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.util.Calendar;

public class GmapSchoolInformationActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback {
    private ImageView satelliteButton;
    private TextView cellNameText;
    private TextView nameText;
    private TextView lastTimeText;
    private TextView radiusText;
    private TextView locationText;
    private TextView titleText;
    private Button saveButton;
    private TextView lastArriveText;
    private LinearLayout cellNameLayout;
    private LinearLayout lastTimeLayout;
    private MapView mapView = null;
    private GoogleMap googleMap = null;
    /**
     * Index of the item being edited. It is read only for type 1 and passed back as "index".
     */
    private int itemIndex;
    private int deviceId;
    private int locationType;// 1 for school, 2 for home, 3 for fence.
    private Device device;
    private ProgressDialog requestDialog;
    /**
     * Arrival time as four digits without a colon, e.g. "0705". It is set from the home bean or
     * the time picker and parsed back by showTimePicker.
     */
    private String lastTimeValue;
    /**
     * The device buffer's profile. resultHandler edits its home bean after a successful home save.
     */
    private ProfileResponse profileResponse;
    private String poiName = "";
    private boolean dirty = false;

    /**
     * Written by the requestSaveHome thread and read by resultHandler once that thread's message
     * arrives.
     */
    private ProfileModeResponse saveResponse = null;

    private Circle fenceCircle = null; // GoogleMap Circle gmap围栏。
    private Marker centerMarker = null; // Marker, 指示 map 中心位置。

    private float zoomLevel = 15f; // 围栏展示默认zoom层级。
    /**
     * Metres. It stays 500 for school and home unless the seek bar moves it, since only the fence
     * branch reads a radius extra.
     */
    private double radius = 500; // 围栏半径值
    /**
     * Together with longitude, this follows the camera target on every move, so the saved point is
     * the map centre rather than the initial extra.
     */
    private double latitude = 0;
    private double longitude = 0;
    private SeekBar radiusSeekBar;

    /**
     * Runs on the UI thread for the one message requestSaveHome posts; the message's what value is
     * not checked.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (requestDialog != null) {
                    requestDialog.dismiss();
                }
                if (saveResponse == null) {
                    Toast.makeText(GmapSchoolInformationActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                            .show();
                } else if (!saveResponse.isSuccess()) {
                    Toast.makeText(GmapSchoolInformationActivity.this,
                            saveResponse.getErrorMessage(GmapSchoolInformationActivity.this), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // On success the home bean is created if missing and filled with the point,
                    // name and time just saved. Then the profiles screen for this device opens and
                    // this one closes.
                    if (profileResponse.getGuard().getHomeBean() == null) {
                        profileResponse.getGuard().setHomeBean(new HomeBean());
                    }
                    profileResponse.getGuard().getHomeBean().setLat(latitude);
                    profileResponse.getGuard().getHomeBean().setLon(longitude);
                    profileResponse.getGuard().getHomeBean().setName(cellNameText.getText().toString());
                    profileResponse.getGuard().getHomeBean().setLasttimeValue(lastTimeValue);
                    profileResponse.getGuard().getHomeBean().parseRanges();

                    Intent intent = new Intent(GmapSchoolInformationActivity.this, ProfilesAty_new.class);
                    intent.putExtra("fid", deviceId);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void initViews(Bundle savedInstanceState) {
        try {
            cellNameLayout = (LinearLayout) findViewById(R.id.ll_cellname);
            lastTimeLayout = (LinearLayout) findViewById(R.id.ll_lasttime);
            cellNameText = (TextView) findViewById(R.id.tv_cellname);
            nameText = (TextView) findViewById(R.id.tv_name);
            lastTimeText = (TextView) findViewById(R.id.tv_lasttime);
            radiusText = (TextView) findViewById(R.id.tv_radius);
            locationText = (TextView) findViewById(R.id.tv_location);
            titleText = (TextView) findViewById(R.id.title);
            lastArriveText = (TextView) findViewById(R.id.tv_last_arrive_time);
            satelliteButton = (ImageView) findViewById(R.id.iv_satellite);
            saveButton = (Button) findViewById(R.id.bt_saveinformation);
            mapView = (MapView) findViewById(R.id.google_map);
            // MapView needs the activity's saved state forwarded before getMapAsync. Resume, pause
            // and destroy are forwarded in onResume, onPause and onDestroy.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
            radiusSeekBar = (SeekBar) findViewById(R.id.sb_fence);
            radiusSeekBar.setOnSeekBarChangeListener(this);
            // Progress 0..1800 maps to a radius of 200..2000 m through radius = progress + 200.
            radiusSeekBar.setMax(1800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new marker and circle and keeps references to them for onCameraMove and
     * onProgressChanged. The radius parameter sizes the circle, while the label uses the field.
     */
    private void drawFence(LatLng position, double radius) {
        try {
            // 中心
            centerMarker = googleMap.addMarker(new MarkerOptions().position(position).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.foot_marker_6)));
            centerMarker.setAnchor(0.5f, 0.5f);

            // 围栏
            fenceCircle = googleMap.addCircle(new CircleOptions().center(position).radius(radius).strokeWidth(3)
                    .strokeColor(Color.BLUE).fillColor(Color.WHITE));
            // The fill is first set to opaque blue, then rebuilt with alpha 50 of 255. The result
            // is argb(50, 0, 0, 255), a translucent blue.
            fenceCircle.setFillColor(Color.BLUE);
            int fillColorArgb = fenceCircle.getFillColor();
            int r = Color.red(fillColorArgb);
            int g = Color.green(fillColorArgb);
            int b = Color.blue(fillColorArgb);
            int newColor = Color.argb(50, r, g, b);
            fenceCircle.setFillColor(newColor);
            fenceCircle.setStrokeWidth(2);

            updateRadiusText(GmapSchoolInformationActivity.this.radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String msg) {
        try {
            requestDialog = new ProgressDialog(this);
            requestDialog.setMessage(msg);
            requestDialog.setCanceledOnTouchOutside(false);
            requestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        try {
            cellNameLayout.setOnClickListener(this);
            lastTimeLayout.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.rl_satellite).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadIntentData() {
        try {
            locationType = getIntent().getIntExtra("type", 1);// 1 for school, 2 for home, 3 for fence.
            poiName = getIntent().getStringExtra("poi_name");
            // Read through getExtras(). A missing bundle throws here, and the catch leaves the
            // later fields at their defaults.
            deviceId = getIntent().getExtras().getInt("deviceId");
            device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
            profileResponse = device.getDeviceBuffer().getResponse();
            if (locationType == 1) {
                itemIndex = getIntent().getIntExtra("itemIndex", 0);
                titleText.setText(R.string.school_information);
                nameText.setText(getString(R.string.school_name) + "");
                // The name comes from the profile being edited in TimesModifyAty_new, so that
                // static must be set before this screen opens.
                cellNameText.setText(TimesModifyAty_new.editingProfile.getLabel());
                lastTimeLayout.setVisibility(View.GONE); // 隐藏
                findViewById(R.id.iv_last_line).setVisibility(View.GONE);
            } else if (locationType == 2) {
                titleText.setText(R.string.home_community_information);
                nameText.setText(getString(R.string.community_name) + "");
                lastArriveText.setText(getString(R.string.last_arrive_time) + "");
                lastTimeLayout.setVisibility(View.VISIBLE);
                HomeBean homeBean = profileResponse.getGuard().getHomeBean();
                // Without a stored home bean the name keeps its layout text and lastTimeValue
                // stays null, so the time picker opens at the current time.
                if (homeBean != null) {
                    cellNameText.setText(homeBean.getName());
                    lastTimeValue = homeBean.getLasttimeValue();
                    lastTimeText.setText(homeBean.getLasttime());
                }
            } else {
                // Only this branch takes the radius from the extras, and it clamps it to
                // 200..2000: 150 becomes 200 and 2500 becomes 2000.
                titleText.setText(R.string.fence_information);
                nameText.setText(getString(R.string.fence_name) + "");
                cellNameText.setText(TimesModifyAty_new_custom.editingProfile.getLabel());
                radius = getIntent().getExtras().getDouble("radius");
                if(radius < 200){
                    radius = 200;
                }else if(radius > 2000){
                    radius = 2000;
                }
            }
            latitude = getIntent().getExtras().getDouble("lat");
            longitude = getIntent().getExtras().getDouble("lon");
            // A longitude of exactly 0 with a non-negative latitude replaces both coordinates with
            // the current device's. That covers 0 when the extra is absent.
            if (latitude >= 0 && longitude == 0) {
                latitude = ToroApplication.userContext.getSelf().getLat();
                longitude = ToroApplication.userContext.getSelf().getLon();
            }
            // For example, 500 gives progress 300. The listener call this triggers does nothing
            // yet (see onProgressChanged).
            radiusSeekBar.setProgress((int)radius-200);
            updateRadiusText(radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNameDialog() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.ic_dialog_profilemode, null); // 由布局文件加载。
            final EditText nameEdit = (EditText) view.findViewById(R.id.et_profile_name);
            // Starts empty when the shown name is still the placeholder, and otherwise holds the
            // current name.
            nameEdit.setText(cellNameText.getText().equals(getString(R.string.Click_enter)) ? "" : cellNameText
                    .getText()); // 显示历史缓存名称。
            AlertDialog cellNameDialog = new AlertDialog.Builder(this)
                    .setTitle(locationType == 1 ? R.string.school_name : R.string.community_name)
                    .setIcon(android.R.drawable.ic_dialog_dialer)
                    .setView(view)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String inputedName = nameEdit.getText().toString().trim();
                            if (inputedName != null && !"".equals(inputedName)) {
                                // Empty names and names over 10 characters are refused with a
                                // toast, and the dialog stays open for another try.
                                if (inputedName.length() > 10) {
                                    Toast.makeText(GmapSchoolInformationActivity.this.getBaseContext(),
                                            GmapSchoolInformationActivity.this.getString(R.string.fence_length),
                                            Toast.LENGTH_SHORT).show();
                                    try {
                                        // 保持对话框不关闭。
                                        Field field = dialog.getClass().getSuperclass()
                                                .getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    cellNameText.setText(inputedName);
                                    try {
                                        // 关闭页面。
                                        Field field = dialog.getClass().getSuperclass()
                                                .getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(GmapSchoolInformationActivity.this.getBaseContext(),
                                        R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
                                try {
                                    // 保持对话框不关闭。
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Restores the flag for the same reason, since an earlier rejected
                                // entry may have cleared it.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).create();
            cellNameDialog.setCanceledOnTouchOutside(true);
            cellNameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after the name check in onClick. Types 1 and 3 finish at once; type 2 waits for
     * the server.
     */
    private void saveResult() {
        try {
            if (locationType == 1) {
                // Expects the editing profile to already have a fence bean; only the custom branch
                // below creates one.
                TimesModifyAty_new.editingProfile.getFenceBean().setLat(latitude);
                TimesModifyAty_new.editingProfile.getFenceBean().setLon(longitude);
                TimesModifyAty_new.editingProfile.setLabel(cellNameText.getText().toString());
                TimesModifyAty_new.editingProfile.getFenceBean().setRadius(radius);
                if (requestDialog != null) {
                    requestDialog.dismiss();
                }
                // Reopens TimesModifyAty_new with the same device and item index instead of simply
                // finishing.
                Intent intent = new Intent(this, TimesModifyAty_new.class);
                intent.putExtra("type", 1);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("index", itemIndex);
                startActivity(intent);
                finish();
            } else if (locationType == 2) {
                requestSaveHome();
            } else { // 自定义栅栏
                if(TimesModifyAty_new_custom.editingProfile.getFenceBean() == null){
                    TimesModifyAty_new_custom.editingProfile.setFenceBean(new Fence());
                }
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setLat(latitude);
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setLon(longitude);
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setName(cellNameText.getText().toString());
                TimesModifyAty_new_custom.editingProfile.setLabel(cellNameText.getText().toString());
                TimesModifyAty_new_custom.editingProfile.getFenceBean().setRadius(radius);
                if (requestDialog != null) {
                    requestDialog.dismiss();
                }
                // Only finishes. The result is carried by the static editingProfile, not by an
                // intent.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestSaveHome() {
        // Runs off the UI thread. resultHandler dismisses the progress dialog that onClick opened.
        new Thread() {
            public void run() {
                try {
                    lastTimeValue = lastTimeText.getText().toString();
                    // Removes the first colon, so "07:05" becomes "0705". Text without a colon
                    // makes substring throw, and the finally still posts with saveResponse
                    // unchanged.
                    int start = lastTimeValue.indexOf(":");
                    lastTimeValue = lastTimeValue.substring(0, start) + lastTimeValue.substring(start + 1);
                    // Example: lat 22.5, lon 114.1, radius 500.7, name A and time 0705 give
                    // {sign:4,home:"22.5,114.1,500,A,0705"}. The radius is truncated to an int.
                    String param = "{sign:4,home:\"" + latitude + "," + longitude + "," + (int) radius + ","
                            + cellNameText.getText().toString() + "," + lastTimeValue + "\"}";
                    saveResponse = RequestFactory.profileMode(
                            ToroApplication.userContext.getSelf().getDeviceId(), deviceId, 6, param, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally so the dialog is dismissed and a result is shown even if
                    // the request throws.
                    resultHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    public void showTimePicker() {
        try {
            Calendar now = Calendar.getInstance();
            int startHour = now.get(Calendar.HOUR_OF_DAY);
            int startMinute = now.get(Calendar.MINUTE);
            // lastTimeValue is used only when it is longer than two characters: "0705" opens the
            // picker at 7:05. Otherwise the picker starts at the current time.
            if (lastTimeValue != null && lastTimeValue.length() > 2) {
                startHour = Integer.parseInt(lastTimeValue.substring(0, 2));
                startMinute = Integer.parseInt(lastTimeValue.substring(2));
            }
            TimePickerDialog diag = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                    updateLastTimeText(hourOfDay, minute);
                }

            }, startHour, startMinute, true);
            diag.show();
            diag.setTitle(R.string.please_set_times);
            diag.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRadiusText(double radius) {
        try {
            if (radius < 1000) {
                radiusText.setText("R = " + (int) radius + " m");
            } else {
                // At 1000 m and above the label switches to kilometres, e.g. 1250 is passed as
                // 1.25 with the pattern #.##. Below that the metres are truncated, so 499.9 gives
                // R = 499 m.
                radiusText.setText("R = " + TimeUtil.formatDouble(radius / 1000, "#.##") + " km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLastTimeText(int hour, int min) {
        try {
            // Zero-pads both parts: hour 7 and minute 5 give the label "07:05" and lastTimeValue
            // "0705".
            String hourStr = hour < 10 ? ("0" + hour) : String.valueOf(hour);
            String minStr = min < 10 ? ("0" + min) : String.valueOf(min);
            String text = hourStr + ":" + minStr;
            lastTimeValue = hourStr + minStr;
            lastTimeText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveCameraToFence() {
        try {
            LatLng center;
            // Uses the device's own position when longitude is exactly 0 and latitude is
            // non-negative. This is reached only if the fallback in loadIntentData also produced a
            // longitude of 0.
            if (latitude >= 0 && longitude == 0 && longitude < 0.1) {
                center = new LatLng(device.getLat(), device.getLon());
            } else {
                center = new LatLng(latitude, longitude);
            }
            // The 100 ms animation is not awaited, so drawFence places the marker and circle at
            // the target centre right away.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel), 100, null);
            drawFence(center, radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCameraMove() {
        // Keeps the circle, marker and coordinates on the camera target while the map is panned.
        latitude = googleMap.getCameraPosition().target.latitude;
        longitude = googleMap.getCameraPosition().target.longitude;
        if (fenceCircle != null) {
            fenceCircle.setCenter(googleMap.getCameraPosition().target);
        }
        if (centerMarker != null) {
            centerMarker.setPosition(googleMap.getCameraPosition().target);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.rl_satellite:
                    // Toggles between the satellite and normal map types and swaps the button icon
                    // to match.
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        satelliteButton.setBackgroundResource(R.drawable.satellite_ico2);
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        satelliteButton.setBackgroundResource(R.drawable.satellite_ico);
                    }
                    break;
                case R.id.ll_cellname:
                    showNameDialog();
                    break;
                case R.id.ll_lasttime:
                    showTimePicker();
                    break;
                case R.id.bt_saveinformation:
                    // Saving goes ahead only when the name text equals neither the placeholder nor
                    // the empty string.
                    if (!cellNameText.getText().equals(getString(R.string.Click_enter)) && !"".equals(cellNameText.getText())) {
                        showProgressDialog(getString(R.string.commit_msg));
                        saveResult();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.name_could_no_be_null, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gschoolinformation);
            // The views must exist before listeners are bound and before loadIntentData fills them
            // and sets the seek bar.
            initViews(savedInstanceState);
            bindClickListeners();
            loadIntentData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (null != mapView) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        // The map is usable only from here on. moveCameraToFence and the satellite toggle both
        // dereference googleMap.
        googleMap = gmap; // 设置gmap引用，初始化浏览区。
        googleMap.setOnCameraMoveListener(this); // 设置镜头移动监听。
        googleMap.getUiSettings().setZoomControlsEnabled(true);// 显示缩放按钮
        moveCameraToFence();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fenceCircle != null) {
            // Ignored until drawFence has created the circle, so the initial setProgress cannot
            // overwrite radius. After that, any progress change sets radius = progress + 200, e.g.
            // 300 gives 500 m.
            radius = progress + 200;
            fenceCircle.setRadius(radius);
            updateRadiusText(radius);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

}
