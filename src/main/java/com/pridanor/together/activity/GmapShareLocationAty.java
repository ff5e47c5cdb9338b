/*
 * Shows one device position, read from a LocationMsg in the launching intent, as a marker on a
 * Google map with a custom info window, and fetches more location details when asked. onCreate
 * reads the intent and then waits for the map asynchronously. When the map is ready, initMap wires
 * the info-window adapter and click listener, and showDeviceMarker places the marker and builds
 * markerTag. Tapping the window or its more icon starts a background request while no road-cross
 * text is known. The result is posted as refreshMessage and applied on the handler by
 * updateDeviceLocation, which re-shows the window so getInfoContents refills it.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.pkg.MarkerTag;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功  能：    google map 地图
 */
public class GmapShareLocationAty extends BaseActivity  implements GoogleMap.InfoWindowAdapter{
    /**
     * The single marker this activity adds; showDeviceMarker removes and replaces it on each call.
     */
    private Marker deviceMarker;
    private LocationMsg locationMsg;
    /**
     * Written by the worker thread in requestDeviceLocation and read on the handler after
     * refreshMessage arrives; null there means the request threw.
     */
    DeviceLocationResponse deviceLocationResponse  = null;
    /**
     * Holds the GpsBean the info window renders; both click paths and fillInfoWindow read it, so
     * showDeviceMarker must have set it before any window opens.
     */
    private MarkerTag markerTag;
    private GoogleMap googleMap;
    private MapView mapView;
    private final int refreshMessage = 2;

    /**
     * 功能：初始化控件
     */
    private void initView() {
        try{
            // Expects a LocationMsg extra under "msg"; if it is missing, the exception is caught,
            // locationMsg stays null and the later showDeviceMarker call fails inside its own
            // catch, so no marker appears.
            locationMsg = (LocationMsg)getIntent().getExtras().get("msg");
            // A tap on mapBg reaches onClick, which closes the activity.
            findViewById(R.id.mapBg).setOnClickListener(this);

            CommonUtils.getScreenHeight(this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs the network call on a new thread so the main thread is not blocked; the result is
     * handed back only through the deviceLocationResponse field and the handler message.
     */
    private void requestDeviceLocation(final GpsLocation gpsLocation){
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    deviceLocationResponse = RequestFactory.deviceLocation(ToroApplication.userContext.getSelf(), locationMsg.deviceId,gpsLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceLocationResponse = null;
                } finally {
                    // Sent in finally so the handler runs after both success and failure; when the
                    // request throws, deviceLocationResponse is cleared.
                    messageHandler.sendEmptyMessage(refreshMessage);
                }
            }
        }.start();
    }

    /**
     * 功能：初始化地图的各种监听
     */
    private void initMap() {
        try {
            // If the callback delivered no map, the activity closes instead of showing an empty
            // screen.
            if (googleMap == null) {
                finish();
            } else {
                // The activity itself supplies window content through getInfoContents.
                googleMap.setInfoWindowAdapter(this);
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Reads markerTag rather than the clicked marker; deviceMarker is the only
                        // marker this code adds.
                        GpsBean gpsBean = markerTag.gpsBean;
                        // Requests details only while road-cross text is absent; once a successful
                        // update has filled it, a tap just redraws the window.
                        if(gpsBean.getGpsLocation() == null || gpsBean.getGpsLocation().getRoadCross() == null){
                            requestDeviceLocation(gpsBean.getGpsLocation());
                        }else{
                            marker.showInfoWindow();
                        }
                    }
                });
                // 设置地图控制器
                UiSettings mUiSettings = googleMap.getUiSettings();
                mUiSettings.setZoomControlsEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：展示设备坐标
     */
    private void showDeviceMarker() {
        try {
            LatLng latLng = new LatLng(locationMsg.latitude,locationMsg.longitude);
            // Removing the old marker keeps one marker on the map when onResume calls this again.
            if (deviceMarker != null)
                deviceMarker.remove();
            // add marker
            deviceMarker = googleMap.addMarker(new MarkerOptions()
                    .title("1").position(latLng)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker())
            );
            // The bean carries only coordinates and time from the intent; speed, altitude, road
            // cross and poi stay unset until a fetch fills them.
            GpsBean gpsBean = new GpsBean();
            GpsLocation gpsLocationTmp = new GpsLocation();
            gpsLocationTmp.setLat(locationMsg.latitude);
            gpsLocationTmp.setLon(locationMsg.longitude);
            gpsBean.setGpsLocation(gpsLocationTmp);
            gpsBean.setTime(locationMsg.time);
            // With locWay 0 the window shows no source prefix, no accuracy text and no speed or
            // altitude lines.
            gpsBean.setLocWay(0);
            markerTag = new MarkerTag();
            markerTag.type = 2;
            markerTag.gpsBean = gpsBean;
            markerTag.time = locationMsg.time;
            // set lat lng
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, 16f, 0, 0)));
            // show message window
            deviceMarker.showInfoWindow();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 功能：更新设备坐标地址
     */
    private void updateDeviceLocation() {
        try {
            // Three outcomes: a successful response merges the fetched data, a null response shows
            // refresh_failed, and a failed response shows its own error message.
            if(deviceLocationResponse != null && deviceLocationResponse.isSuccess()){
                GpsLocation gpsLocation = deviceLocationResponse.getLocation();
                if(markerTag.gpsBean != null && markerTag.gpsBean.getGpsLocation() != null){
                    // The fetched location replaces the old one, but the old latitude and
                    // longitude are copied back. For example, intent coordinates 22.5,114.0 stay
                    // on screen while the road cross, poi, speed and altitude come from the
                    // response.
                    GpsLocation gpsLocationTmp = markerTag.gpsBean.getGpsLocation();
                    markerTag.gpsBean.setGpsLocation(gpsLocation);
                    markerTag.gpsBean.getGpsLocation().setLat(gpsLocationTmp.getLat());
                    markerTag.gpsBean.getGpsLocation().setLon(gpsLocationTmp.getLon());
                    // show message window
                    deviceMarker.showInfoWindow();
                }
            }else if(deviceLocationResponse == null){
                Toast.makeText(GmapShareLocationAty.this, R.string.refresh_failed, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(GmapShareLocationAty.this, deviceLocationResponse.getErrorMessage(GmapShareLocationAty.this), Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 功能：填充信息窗口
     */
    public void fillInfoWindow(final Marker marker, View v){
        try{
            // Captured as final so the more-icon listener acts on the bean that was current when
            // this window was filled.
            final GpsBean gpsBean = markerTag.gpsBean;
            TextView latLng = (TextView)v.findViewById(R.id.lat_lng);
            TextView msg = (TextView)v.findViewById(R.id.msg);

            ImageView imgMore = (ImageView)v.findViewById(R.id.more);
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same fetch-or-redraw rule as the info window click listener in initMap.
                    if(gpsBean.getGpsLocation() == null || gpsBean.getGpsLocation().getRoadCross() == null){
                        requestDeviceLocation(gpsBean.getGpsLocation());
                    }else{
                        marker.showInfoWindow();
                    }
                }
            });

            GpsLocation gpsLocation = gpsBean.getGpsLocation();
            if(gpsBean != null && gpsBean.getGpsLocation() != null){
                StringBuffer latLngStr = new StringBuffer();
                latLngStr.append(TimeUtil.formatDouble(gpsLocation.getLat(), "#.####"));
                latLngStr.append(",");
                latLngStr.append(TimeUtil.formatDouble(gpsLocation.getLon(), "#.####"));
                String locWas = "";
                String offsetDescr = "";
                // locWay selects the prefix and accuracy text: 1 is GPS with offset_value50, 2 is
                // LBS with offset_value500, 3 is WIFI with offset_value50, and 0 adds nothing. Any
                // other value leaves both empty.
                if(gpsBean.getLocWay() == 1){
                    locWas = "GPS ";
                    offsetDescr = getString(R.string.offset_value50);
                }else if(gpsBean.getLocWay() == 2){
                    locWas = "LBS ";
                    offsetDescr = getString(R.string.offset_value500);
                }else if(gpsBean.getLocWay() == 3){
                    locWas = "WIFI ";
                    offsetDescr = getString(R.string.offset_value50);
                }else if(gpsBean.getLocWay() == 0){
                    locWas = "";
                }
                latLng.setText(locWas + latLngStr.toString());

                TextView status = (TextView)v.findViewById(R.id.loc_type);
                // The loc_type label is always hidden in this window.
                status.setVisibility(View.GONE);

                String speedModel ="";
                String altitudeModel = "";
                speedModel = getString(R.string.speed) + gpsLocation.getSpeed() + "km/h";
                altitudeModel = getString(R.string.altitude) + gpsLocation.getAltitude() + getString(R.string.meter);
                // Only hours and minutes are shown, in the device time zone; getTime is read as
                // epoch milliseconds by Date.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = new Date(gpsBean.getTime());
                String dateStr = sdf.format(date);
                String strs;
                // Only GPS fixes (locWay 1) get the accuracy text and the speed and altitude
                // lines. Every other way shows just the time line.
                if(gpsBean.getLocWay() == 1){
                    strs = getString(R.string.date_msg) + dateStr + offsetDescr;
                    strs = strs +"\n";
                    strs = strs + speedModel;
                    strs = strs + "\n";
                    strs = strs + altitudeModel;
                }else{
                    strs = getString(R.string.date_msg) + dateStr;
                }
                // Road cross takes precedence over poi and at most one of them is appended; empty
                // strings count as absent.
                if(gpsLocation.getRoadCross() != null && !"".equals(gpsLocation.getRoadCross())){
                    strs = strs +"\n";
                    strs = strs + gpsLocation.getRoadCross();
                }else if(gpsLocation.getPoi() != null && !"".equals(gpsLocation.getPoi())){
                    strs = strs +"\n";
                    strs = strs + gpsLocation.getPoi();
                }
                msg.setText(strs);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    protected boolean handleActionMessage(Message msg) {
        try {
            switch (msg.what) {
                // Posted from the finally block in requestDeviceLocation, so this runs on the
                // handler after each request, whether it succeeded or not.
                case refreshMessage:
                    updateDeviceLocation();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reports every message as handled, including what values not matched above.
        return true;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        // A fresh layout is inflated on every call, because the map draws the returned view as a
        // snapshot each time the window is shown.
        View layout = LayoutInflater.from(GmapShareLocationAty.this).inflate(R.layout.custom_info_window, null);
        View view = layout.findViewById(R.id.pop);
        // The pop view is half the screen width, for example 540 px on a 1080 px wide screen, with
        // its height wrapping the text.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(this)/2, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(linearParams);
        fillInfoWindow(arg0, layout);
        return layout;
    }
    @Override
    public View getInfoWindow(Marker arg0) {
        // Returning null here makes Google Maps keep its default window frame and place the view
        // from getInfoContents inside it.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapBg:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        try{
            setContentView(R.layout.gmap_share_location);
            initView();

            mapView = (MapView) findViewById(R.id.map_google);
            // MapView needs each activity lifecycle event forwarded to it; this call and the
            // overrides below do that.
            mapView.onCreate(inState);
            // The map arrives later, so googleMap stays null until this callback runs; that is why
            // onResume checks it.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    initMap();
                    // Called after initMap so the info-window adapter is in place before
                    // showInfoWindow runs.
                    showDeviceMarker();
                }
            });

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is null if onCreate threw before assigning it, so every lifecycle forward checks
        // it first.
        if (mapView != null)
            mapView.onResume();
        // Runs on every resume once the map is there, so each return replaces the marker and
        // rebuilds markerTag from the intent values, replacing details fetched earlier.
        if (googleMap != null)
            showDeviceMarker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    protected void onPause() {
        // In the teardown methods the map view is paused, stopped or destroyed before the
        // activity's own super call.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mapView != null)
            mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }
}
