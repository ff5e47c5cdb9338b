/*
 * Shows a shared location on an AMap map inside a container half the screen tall. When a footprint
 * result arrives, it draws the footprint trail with the shared point merged in by time. onCreate
 * and initViews read the shared point and launch type from the intent and register this class for
 * map callbacks, and onMapLoaded then places the shared marker. Results arrive through
 * handleActionMessage: what 1 draws footprints, and what 2 refreshes the selected point from a
 * device-location response. getInfoWindow and showMarkerInfo build each marker's popup and record
 * selectedMarker and selectedBean, which the device-location and reverse-geocode callbacks later
 * update and redraw.
 */
package com.pridanor.together.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.pkg.MarkerTag;
import com.pridanor.together.view.ExtendedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own listener for map and list callbacks. The camera-change, item-click, scroll and
 * position callbacks are empty. The info-window, map-click, map-loaded and marker-click callbacks
 * drive the display.
 */
public class ShareLocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.CancelableCallback, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, ExtendedListView.OnPositionChangedListener {
    private MapView mapView;
    private AMap aMap;
    private LocationMsg locationMsg;
    /**
     * Read by handleFootprintResult when a message with what 1 arrives.
     */
    FootPrintResponse footPrintResponse = null;
    /**
     * Read by handleDeviceLocation when a message with what equal to deviceType (2) arrives.
     */
    DeviceLocationResponse deviceLocationResponse = null;
    /**
     * The marker whose info window was built last, or the shared point's marker after
     * showFootprints. The device-location and geocode callbacks redraw its window.
     */
    private Marker selectedMarker;

    /**
     * Bean of the most recently built info window, set in showMarkerInfo. Device-location and
     * geocode results are written into it.
     */
    private GpsBean selectedBean;
    /**
     * 设备位置
     */
    private final int deviceType = 2;

    /**
     * 定位类型
     */
    private int launchType = 0;
    /**
     * Replaced by each buildRegeocodeQuery call and read by the thread started in reverseGeocode.
     */
    GeocodeSearch geocodeSearch;

    public void onCameraChange(CameraPosition position) {
    }

    public void onCameraChangeFinish(CameraPosition position) {
    }

    public void onCancel() {

    }

    /**
     * 处理返回结果
     */
    @Override
    protected boolean handleActionMessage(android.os.Message msg) {
        // what 2 (deviceType) and 1 select the handler. Every message is reported as handled by
        // returning true, unknown ones included.
        switch (msg.what) {
            case deviceType:
                handleDeviceLocation();
                break;
            case 1:
                handleFootprintResult();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Swaps in the response's location but copies the old latitude and longitude back, so the
     * point keeps its map position while its other fields change. It then redraws the selected
     * marker's window so showMarkerInfo rereads the bean. Nothing is updated unless a bean with a
     * location is selected.
     */
    private void handleDeviceLocation() {
        try {
            if (deviceLocationResponse != null && deviceLocationResponse.isSuccess()) {
                GpsLocation gpsLocation = deviceLocationResponse.getLocation();
                if (selectedBean != null && selectedBean.getGpsLocation() != null) {
                    GpsLocation old = selectedBean.getGpsLocation();
                    selectedBean.setGpsLocation(gpsLocation);
                    selectedBean.getGpsLocation().setLat(old.getLat());
                    selectedBean.getGpsLocation().setLon(old.getLon());
                    selectedMarker.showInfoWindow();
                }
            } else {
                Toast.makeText(this, deviceLocationResponse.getErrorMessage(this), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the LocationMsg stored under "msg" and the launch type under "type" (default 0) from
     * the intent. It makes the map background close the screen and sizes the map container, then
     * fetches the map again and registers the listeners.
     */
    private void initViews() {
        try {
            locationMsg = (LocationMsg) getIntent().getExtras().get("msg");
            launchType = getIntent().getIntExtra("type", 0);

            findViewById(R.id.mapBg).setOnClickListener(this);
            mapView = (MapView) this.findViewById(R.id.mymap);

            // For a 1920-pixel-tall screen the container becomes 960 pixels tall and fills the
            // width.
            int containerHeight = CommonUtils.getScreenHeight(this) / 2;
            findViewById(R.id.container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, containerHeight));

            aMap = mapView.getMap();
            setupMapListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one red marker for the shared point and animates to it at zoom 16 over 500 ms. Launch
     * type 0 places the marker at the point's coordinates and hides the change-location button.
     * Any other type positions the marker by screen pixels and shows the button. The tag's bean
     * has locWay 0, so its window shows no source label or accuracy.
     */
    private void showLocationMarker() {
        try {

            LatLng latlng = new LatLng(locationMsg.latitude, locationMsg.longitude);
            Marker locationMarker = null;
            if (launchType == 0) {
                MarkerOptions markerOption = new MarkerOptions()
                        .title("1")
                        .position(latlng)
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                locationMarker = aMap.addMarker(markerOption);
                findViewById(R.id.change_location).setVisibility(View.GONE);
            } else {
                MarkerOptions markerOption = new MarkerOptions()
                        .title("1")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                locationMarker = aMap.addMarker(markerOption);
                // The pixel position is half the screen width across and a quarter of the screen
                // height down, for example (540, 480) on a 1080x1920 screen.
                locationMarker.setPositionByPixels(CommonUtils.getScreenWidth(this) / 2, CommonUtils.getScreenHeight(this) / 4);
                findViewById(R.id.change_location).setVisibility(View.VISIBLE);
                findViewById(R.id.change_location).setOnClickListener(this);

            }
            GpsBean bean = new GpsBean();
            GpsLocation location = new GpsLocation();
            location.setLat(locationMsg.latitude);
            location.setLon(locationMsg.longitude);
            bean.setGpsLocation(location);
            bean.setTime(locationMsg.time);
            bean.setLocWay(0);


            MarkerTag markerTag = new MarkerTag();
            markerTag.type = 2;
            markerTag.gpsBean = bean;
            markerTag.time = locationMsg.time;
            locationMarker.setObject(markerTag);

            CameraPosition cp_device = new CameraPosition(latlng, 16, 0, 0);
            CameraUpdate cu2 = CameraUpdateFactory.newCameraPosition(cp_device);
            // This activity is the animation callback, and its onFinish and onCancel do nothing.
            aMap.animateCamera(cu2, 500, ShareLocationActivity.this);
            locationMarker.showInfoWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the footprints when the response succeeded and holds at least one entry. Otherwise it
     * toasts "no footprint" for an empty list or the response's error message. Only
     * Resources.NotFoundException is caught here.
     */
    private void handleFootprintResult() {
        try {
            if (footPrintResponse != null && footPrintResponse.isSuccess()) {
                List<GpsBean> list = footPrintResponse.getFootprints();
                if (list.size() > 0) {
                    showFootprints(list);
                } else {
                    Toast.makeText(this, R.string.no_footprint, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, footPrintResponse.getErrorMessage(this), Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map, copies the footprints, inserts the shared point (locWay 1) at its
     * time-ordered position, and adds one marker per point. Icon labels count down from the list
     * size while titles count up from 1. The shared point's marker is opened and centered at zoom
     * 16, or the last marker if none matched. With two or more points the camera then jumps to fit
     * them all with 100-pixel padding. A null list falls back to showLocationMarker.
     */
    private void showFootprints(List<GpsBean> list) {
        try {
            if (aMap == null)
                return;
            aMap.clear();
            selectedMarker = null;
            if (list != null) {
                Marker bestMarker = null;
                int lastId = 0;
                LatLngBounds.Builder markerBounds = new LatLngBounds.Builder();
                ArrayList<GpsBean> arrayList = new ArrayList<GpsBean>();
                // Working on a copy lets the shared point be inserted without changing the
                // response's own list.
                arrayList.addAll(list);

                GpsBean gb = new GpsBean();
                GpsLocation gpsLocation = new GpsLocation();
                gpsLocation.setLat(locationMsg.latitude);
                gpsLocation.setLon(locationMsg.longitude);
                gb.setTime(locationMsg.time);
                gb.setGpsLocation(gpsLocation);
                gb.setLocWay(1);

                // With footprint times 10, 20, 30 and a shared time of 25, the index is 2 and the
                // list becomes 10, 20, 25, 30.
                int insertIndex = findInsertIndex(arrayList, locationMsg.time);
                if (insertIndex != -1) {
                    arrayList.add(insertIndex, gb);
                }


                // The label countdown starts at the list size, so 4 points are labeled 4, 3, 2, 1
                // in list order.
                int id = arrayList.size();

                // One inflated view is reused for every marker. Its text is set before each
                // fromView call builds that marker's icon.
                View markerView = LayoutInflater.from(this).inflate(R.layout.footmarker_view, null);
                TextView idView = (TextView) markerView.findViewById(R.id.id);
                for (int i = 0; i < arrayList.size(); i++) {
                    GpsBean bean = arrayList.get(i);
                    LatLng latlng = new LatLng(bean.getGpsLocation().getLat(), bean.getGpsLocation().getLon());

                    idView.setText(String.valueOf(id));
                    lastId++;
                    id--;
                    MarkerOptions markerOption = new MarkerOptions()
                            .title(String.valueOf(lastId))
                            .position(latlng)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromView(markerView));
                    Marker marker = aMap.addMarker(markerOption);

                    MarkerTag mTag = new MarkerTag();
                    mTag.type = 2;
                    mTag.gpsBean = bean;
                    mTag.time = bean.getTime();

                    marker.setObject(mTag);

                    // Selects the marker whose 1-based title equals insertIndex + 1, the shared point.
                    if (lastId == insertIndex + 1) {
                        selectedMarker = marker;
                    }

                    // Every point widens the bounds used for the fit-all camera move after the
                    // loop.
                    markerBounds.include(latlng);
                    bestMarker = marker;
                }
                if (selectedMarker != null) {
                    selectedMarker.showInfoWindow();
                    CameraPosition cp_device = new CameraPosition(selectedMarker.getPosition(), 16, 0, 0);
                    CameraUpdate cu2 = CameraUpdateFactory.newCameraPosition(cp_device);
                    aMap.animateCamera(cu2, 200, ShareLocationActivity.this);
                } else if (bestMarker != null) {
                    bestMarker.showInfoWindow();
                    CameraPosition cp_device = new CameraPosition(bestMarker.getPosition(), 16, 0, 0);
                    CameraUpdate cu2 = CameraUpdateFactory.newCameraPosition(cp_device);
                    aMap.animateCamera(cu2, 200, ShareLocationActivity.this);
                }
                if (arrayList.size() >= 2) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(markerBounds.build(), 100);
                    aMap.moveCamera(cu);
                }

            } else {
                showLocationMarker();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binary search for the first index whose time is not below dataTime, assuming times ascend.
     * Ties go before the equal entry: with times 10, 20, 30, a dataTime of 20 gives 1, 40 gives 3
     * (append), and 5 exits with the default 0 (prepend). handleFootprintResult only gets here
     * with a non-empty list.
     */
    private int findInsertIndex(List<GpsBean> arrayList, long dataTime) {
        int result = 0;
        int end = arrayList.size() - 1;
        int head = 0;
        while (true) {
            int flag = ((head + end)) / 2;
            // A match needs the midpoint time below dataTime and the next entry either at or above
            // it or past the end.
            if (arrayList.get(flag).getTime() < dataTime && (flag + 1 == arrayList.size() || dataTime <= arrayList.get(flag + 1).getTime())) {
                result = flag + 1;
                break;
            } else if (head <= end) {
                if (arrayList.get(flag).getTime() < dataTime) {
                    head = flag + 1;
                } else {
                    end = flag - 1;
                }
            } else {
                break;
            }
        }
        return result;
    }

    @Override
    public void onScrollPositionChanged(View view, int firstVisibleItem) {

    }

    @Override
    public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel) {

    }

    /**
     * Tapping the map background closes the screen. The change-location button only shows the
     * toast "已提交正确位置" (correct location submitted).
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapBg:
                finish();
                break;
            case R.id.change_location:
                Toast.makeText(this, "已提交正确位置", Toast.LENGTH_LONG).show();
            default:
                break;
        }
    }


    /**
     * Creates a fresh GeocodeSearch, stores it in geocodeSearch and attaches the listener. It
     * returns a query for a 200-meter radius around the point in AMAP coordinates. Nothing runs
     * until reverseGeocode submits the query.
     */
    private RegeocodeQuery buildRegeocodeQuery(double lat, double lon) {
        geocodeSearch = new GeocodeSearch(this);
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
                try {
                    // Only code 1000 counts as success. Any other code, or a result without a
                    // formatted address, shows the no-geocoder toast.
                    if (rcode == 1000) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                            // The address gets the suffix 附近 ("nearby") and is stored as the POI
                            // of selectedBean, the bean of the most recently built window. That
                            // window is then redrawn so showMarkerInfo picks it up.
                            String addressName = result.getRegeocodeAddress().getFormatAddress()
                                    + "附近";
                            if (selectedBean != null && selectedBean.getGpsLocation() != null) {
                                selectedBean.getGpsLocation().setPoi(addressName);
                                selectedMarker.showInfoWindow();
                            }
                        } else {
                            Toast.makeText(ShareLocationActivity.this, R.string.No_geocoder_available, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ShareLocationActivity.this, R.string.No_geocoder_available, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return query;
    }

    /**
     * buildRegeocodeQuery must run first because it replaces geocodeSearch, which the thread
     * reads. The search is submitted on the new thread, and the listener receives the result.
     */
    private void reverseGeocode(GpsLocation gpsLocation) {
        final RegeocodeQuery query = buildRegeocodeQuery(gpsLocation.getLat(), gpsLocation.getLon());
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    geocodeSearch.getFromLocationAsyn(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        th.start();
    }

    /**
     * Supplies no content view; the whole window comes from getInfoWindow.
     */
    public View getInfoContents(Marker marker) {

        return null;
    }

    /**
     * Runs for each showInfoWindow. It inflates a new window half the screen wide, fills it
     * through showMarkerInfo and records the marker as selectedMarker. On failure it returns
     * whatever was built so far.
     */
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        try {
            selectedMarker = marker;
            infoWindow = LayoutInflater.from(this).inflate(R.layout.custom_info_window, null);
            int infoWidth = CommonUtils.getScreenWidth(this) / 2;
            infoWindow.findViewById(R.id.pop).setLayoutParams(new LinearLayout.LayoutParams(infoWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            showMarkerInfo(marker, infoWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoWindow;
    }

    /**
     * Fills the window from the marker's MarkerTag and records its bean as selectedBean. The first
     * line is a source label plus latitude,longitude with up to four decimals. The second part
     * holds the HH:mm time, adds accuracy, speed and altitude only for locWay 1, then the road
     * crossing if known, else the POI.
     */
    public void showMarkerInfo(final Marker marker, View convertView) {

        try {
            MarkerTag markerTag = (MarkerTag) marker.getObject();
            final GpsBean bean = markerTag.gpsBean;
            selectedBean = bean;
            TextView lat_lng = (TextView) convertView.findViewById(R.id.lat_lng);
            TextView msg = (TextView) convertView.findViewById(R.id.msg);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.more);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more icon just reopens the window when a road crossing is already known.
                    // Otherwise it starts a reverse geocode whose callback stores a POI and
                    // redraws.
                    if (bean.getGpsLocation() != null && bean.getGpsLocation().getRoadCross() != null && !"".equals(bean.getGpsLocation().getRoadCross())) {
                        marker.showInfoWindow();
                    } else {
                        reverseGeocode(bean.getGpsLocation());
                    }
                }
            });

            GpsLocation gpsLocation = bean.getGpsLocation();
            if (bean != null && bean.getGpsLocation() != null) {

                String title = TimeUtil.formatDouble(gpsLocation.getLat(), "#.####") + "," + TimeUtil.formatDouble(gpsLocation.getLon(), "#.####");
                String locType = "";
                String offset = "";
                // locWay 1 is GPS and 3 is WIFI, each with the 50 accuracy string, and 2 is LBS
                // with the 500 string. 0, used for the shared point in showLocationMarker, adds no
                // label or accuracy.
                if (bean.getLocWay() == 1) {
                    locType = "GPS ";
                    offset = getString(R.string.offset_value50);
                } else if (bean.getLocWay() == 2) {
                    locType = "LBS ";
                    offset = getString(R.string.offset_value500);
                } else if (bean.getLocWay() == 3) {
                    locType = "WIFI ";
                    offset = getString(R.string.offset_value50);
                } else if (bean.getLocWay() == 0) {
                    locType = "";
                }
                lat_lng.setText(locType + title);
                ((TextView) convertView.findViewById(R.id.loc_type)).setVisibility(View.GONE);
                String speedInfo = getString(R.string.speed) + gpsLocation.getSpeed() + "km/h";
                String altitudeInfo = getString(R.string.altitude) + gpsLocation.getAltitude() + getString(R.string.meter);
                // The time is epoch milliseconds rendered in the device's default time zone as
                // hours and minutes.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String date = dateFormat.format(new Date(bean.getTime()));
                String expand = "";
                if (bean.getLocWay() == 1) {
                    expand = getString(R.string.date_msg) + date + offset+"\n" + speedInfo + "\n" + altitudeInfo;
                } else {
                    expand = getString(R.string.date_msg) + date;
                }
                if (gpsLocation.getRoadCross() != null && !"".equals(gpsLocation.getRoadCross())) {
                    expand += "\n" + gpsLocation.getRoadCross();
                } else if (gpsLocation.getPoi() != null && !"".equals(gpsLocation.getPoi())) {
                    expand += "\n" + gpsLocation.getPoi();
                }
                msg.setText(expand);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tapping empty map closes the selected marker's window if it is open.
     */
    public void onMapClick(LatLng arg0) {
        hideInfoWindow();
    }

    /**
     * The shared marker is placed only after the map reports it has loaded.
     */
    public void onMapLoaded() {
        showLocationMarker();
    }

    /**
     * Returning false leaves AMap's default marker-click handling in place.
     */
    public boolean onMarkerClick(Marker marker) {

        return false;
    }

    /**
     * MapView needs onCreate with the saved state before use. initViews then reads the intent and
     * registers the listeners.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.share_location_layout);
            mapView = (MapView) findViewById(R.id.mymap);
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
            }
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The MapView gets each lifecycle call forwarded, here and in onPause, onResume and
        // onSaveInstanceState.
        super.onDestroy();
        mapView.onDestroy();
    }

    public void onFinish() {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            mapView.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes marker clicks, info windows, map clicks, camera changes and map-loaded events to this
     * activity, and hides the zoom buttons.
     */
    public void setupMapListeners() {
        try {

            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideInfoWindow() {
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
    }

}
