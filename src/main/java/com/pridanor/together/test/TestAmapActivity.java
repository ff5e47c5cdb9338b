/*
 * Shows a map test screen: a pager with one page per device from ToroApplication.userContext, a
 * map with markers for the user's own position and for the selected device's located positions,
 * and a horizontal list of rows that refocus the map. Tapping the location panel runs
 * RequestFactory.analyzeLoc on a worker thread. The handler then caches the result per device id
 * and passes it to updateInfo, which rebuilds the row labels and info texts and calls drawResponse
 * to redraw every marker. The map-loaded callback and page selection set currentDevice, which the
 * click and row handlers read. AMapLocationClient updates keep selfDevice's coordinates and
 * location way current.
 */
package com.pridanor.together.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.PositionInformationBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AnalyzeLocResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.pkg.MarkerTagTest;
import com.pridanor.together.view.ClipViewPager;
import com.pridanor.together.view.MyHorizontalListView;
import com.pridanor.together.view.RecyclingPagerAdapter;
import com.pridanor.together.view.ScalePageTransformer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as every map, pager, list, click and location listener, so all callbacks share
 * the fields below and run on the main thread, except the worker in fetchLocations.
 */
public class TestAmapActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,AMapLocationListener,AMap.CancelableCallback,AMap.InfoWindowAdapter,AMap.OnCameraChangeListener,AMap.OnMapClickListener,AMap.OnMapLoadedListener, AMap.OnMarkerClickListener{

    /***********views***************/
    private MapView mapView ;
    /**
     * Obtained from mapView in initViews. Every drawing method calls aMap.clear() and then re-adds
     * all the markers it needs, so no marker survives a redraw.
     */
    private AMap aMap;
    private ClipViewPager viewPager;
    private ImageView addDeviceIcon;
    private RelativeLayout locationMsgLayout;
    private MyHorizontalListView cloudListView;

    /**
     * One inflated view per device, built in device-list order, so a pager position equals an
     * index into userContext's devices and into currentIndex.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private MessageAdapter messageAdapter;
    private TubatuAdapter pagerAdapter;
    /**
     * Set on marker click, when an info window is built, and in fillInfoWindow. hideInfoWindow
     * uses it to close the window when the map is tapped.
     */
    private Marker selectedMarker;
    /**
     * Pager position of the selected device. It is kept across rebuildPages so the pager can be
     * restored to it.
     */
    public int currentIndex = 0;
    /**
     * Becomes true in onMapLoaded. onResume uses it so markers and camera moves are only issued
     * once the map has loaded.
     */
    private boolean mapLoaded = false;
    /**
     * Null until onMapLoaded or onPageSelected sets it. onClick, onItemClick, showRouteView and
     * highlightLocation dereference it without a null check.
     */
    public Device currentDevice = null;
    public Device selfDevice = null;

    /**
     * Zoom used by moveCameraToSelf and animateToDevice. showRouteView and highlightLocation pass
     * the literal 19 instead.
     */
    private float zoomLevel = 19;
    /**
     * Keyed by device id. It holds the last successful response per device, so paging back to a
     * device redraws its earlier result without a new request.
     */
    private HashMap<Integer, AnalyzeLocResponse> responseCache = new HashMap<Integer, AnalyzeLocResponse>();
    /**
     * Hand-off slot: the worker thread in fetchLocations writes it, and the handler reads it after
     * the message arrives. The device id travels separately in the message's arg1.
     */
    private AnalyzeLocResponse locResponse;
    private TextView deviceIdText;
    /**
     * Index order as used by updateInfo: 0 receive time, 1 device timestamp, 2 position count, 3
     * GPS count, 4 WIFI count, 5 LBS count, 6 distance to self.
     */
    private TextView[] infoTexts = new TextView[7];
    private ProgressDialog progressDialog = null;
    private BroadcastReceiver locationReceiver = null;
    private IntentFilter receiverFilter = null;
    /**
     * Labels backing MessageAdapter, read directly by it and rebuilt by updateInfo. They are a
     * fixed first row, an optional device-location row, then one row per position.
     */
    public List<String> cloudItems = new ArrayList<String>();
    /**
     * Every marker added by addLocationMarker or addDeviceMarker. It is cleared together with
     * aMap.clear().
     */
    public List<Marker> markers = new ArrayList<Marker>();
    private AMapLocationClient locationClient = null;
    /**
     * Built as a field while the activity is created on the main thread, so handleMessage runs
     * there and may touch views. fetchLocations always sends exactly one message per request, with
     * the device id in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                // Dismissed first so the dialog closes on every outcome, including failure.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Null means the request threw or returned nothing, so a generic error text is
                // shown. A non-success response shows its own error message instead.
                if (locResponse == null) {
                    Toast.makeText(TestAmapActivity.this,R.string.code_other,Toast.LENGTH_SHORT).show();
                } else if(!locResponse.isSuccess()){
                    Toast.makeText(TestAmapActivity.this,locResponse.getErrorMessage(TestAmapActivity.this),Toast.LENGTH_SHORT).show();
                }else {
                    // Stamped on arrival. updateInfo shows this as the receive time in
                    // infoTexts[0], next to the device's own timestamp.
                    locResponse.setTime(System.currentTimeMillis());
                    // Cached under the device the request was made for, and shown only while
                    // that device is still selected.
                    responseCache.put(message.arg1, locResponse);
                    if (currentDevice.getDeviceId() == message.arg1)
                        updateInfo(locResponse);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the location panel is handled, and bindClickListeners registers only that view.
        switch (view.getId()) {
            case R.id.rl_getlocmsg:
                // The toast is informational only. The fetch below runs whether or not the device
                // is online.
                if (currentDevice.getIsOnline() != 1){
                    Toast.makeText(this,"设备不在线",Toast.LENGTH_SHORT).show();
                }
                fetchLocations(currentDevice.getDeviceId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 and, when the response has a device location, row 1 are the fixed entries added
        // by updateInfo; without that row the rows are shifted so that positions still map to
        // positions[row - 2], so row 4 picks the third position.
        AnalyzeLocResponse response = responseCache.get(currentDevice.getDeviceId());
        if (position > 0 && response != null && response.getLocation() == null)
            position++;
        // Rows 0 and 1 redraw the overview centred on the user or on the device location. Later
        // rows single out one position.
        if (position < 2)
            showRouteView(position);
        else
            highlightLocation(position);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapLoaded() {
        try {
            // Set before anything that may throw, so onResume can redraw even if the rest of this
            // block fails.
            mapLoaded = true;
            if (ToroApplication.enableLog)
                System.out.println("==============================onmaploaded");
            selfDevice = ToroApplication.userContext.getSelf();
            // Throws when the device list is empty. The catch then leaves currentDevice null and
            // nothing drawn.
            currentDevice = ToroApplication.userContext.getDevices().get(currentIndex);
            deviceIdText.setText(""+currentDevice.getDeviceId());
            // The own-position marker gets an empty description, so its info text is only the
            // location-way suffix.
            addDeviceMarker(selfDevice,selfDevice.getLatlng(),"");
            moveCameraToSelf();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        try {
            hideInfoWindow();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // Returning false keeps the map's default marker-click handling, which opens the
            // window built by getInfoWindow.
            selectedMarker = marker;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Pages are rebuilt on every resume, because the device list in userContext may have changed
     * while away. The bounds check stops a stale currentIndex from indexing past a shortened list.
     */
    protected void onResume() {
        super.onResume();
        reloadPages();
        if(mapLoaded && currentIndex < ToroApplication.userContext.getDevices().size()){
            if (ToroApplication.enableLog)
                System.out.println("==============================onmaploaded");
            selfDevice = ToroApplication.userContext.getSelf();
            currentDevice = ToroApplication.userContext.getDevices().get(currentIndex);
            deviceIdText.setText(""+currentDevice.getDeviceId());
            addDeviceMarker(selfDevice,selfDevice.getLatlng(),"");
            moveCameraToSelf();
        }
    }

    /***以下是页面的滑动监听***/

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {
        // The pager position maps straight to a device index. A device with no cached response
        // passes null, so updateInfo fills the "_" placeholders and draws only the self marker.
        currentIndex = position;
        currentDevice = ToroApplication.userContext.getDevices().get(currentIndex);
        deviceIdText.setText(""+currentDevice.getDeviceId());
        updateInfo(responseCache.get(currentDevice.getDeviceId()));
    }
    @Override
    public void onPageScrollStateChanged(int state) {}


    /**
     * mapView.onCreate must receive savedInstanceState before getMap is called and before any
     * listener is set on the map.
     */
    private void initViews(Bundle savedInstanceState) {
        addDeviceIcon = (ImageView) findViewById(R.id.iv_addevicesss);
        addDeviceIcon.setVisibility(View.GONE);
        locationMsgLayout = (RelativeLayout) findViewById(R.id.rl_getlocmsg);
        infoTexts[0] = (TextView) findViewById(R.id.tv_apptime);
        infoTexts[1] = (TextView) findViewById(R.id.tv_devicetm);
        infoTexts[2] = (TextView) findViewById(R.id.tv_locount);
        infoTexts[3] = (TextView) findViewById(R.id.tv_gps);
        infoTexts[4] = (TextView) findViewById(R.id.tv_wifi);
        infoTexts[5] = (TextView) findViewById(R.id.tv_lbs);
        infoTexts[6] = (TextView) findViewById(R.id.tv_distance);
        deviceIdText = (TextView) findViewById(R.id.tv_did);
        cloudListView = (MyHorizontalListView) findViewById(R.id.lv_cloud);

        mapView = (MapView) findViewById(R.id.map_gaode_test);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        viewPager = (ClipViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new ScalePageTransformer());//设置动画
        // The container around the pager forwards its touches to it, so swipes on the neighbouring
        // pages around the clipped pager still scroll it.
        findViewById(R.id.page_container).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        // Keeps up to nine pages on each side alive, so swiping between pre-built device views
        // does not detach them.
        viewPager.setOffscreenPageLimit(9);
        viewPager.addOnPageChangeListener(this);
    }

    private void bindClickListeners(){
        locationMsgLayout.setOnClickListener(this);
    }

    /**
     * The network call runs off the main thread. The finally block always posts message 1 with
     * arg1 = deviceId, so the dialog is dismissed and the result is filed under the device that
     * was asked for, even if the user has paged away.
     */
    private void fetchLocations(final int deviceId){
        showProgress("正在获取位置列表");
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    locResponse = RequestFactory.analyzeLoc(deviceId);
                } catch (Exception e) {
                    LogUtil.logError("ProfilesAty_new window error", (Object) e.getMessage());
                    locResponse = null;
                    e.printStackTrace();
                } finally {
                    handler.sendMessage(handler.obtainMessage(1, deviceId, 0));
                }
            }
        };
        thread.start();
    }
    /**
     * Tags each page with its index and device id. The loader either returns a bitmap at once or
     * delivers it later through the listener, and both paths set the head image and its grey
     * overlay the same way.
     */
    private void addPageItem(Device device,int index){
        try {
            View view = LayoutInflater.from(TestAmapActivity.this).inflate(R.layout.main_page_item, null);
            view.setTag(R.id.sysmsg_tag1, index);
            view.setTag(R.id.sysmsg_tag2, device.getDeviceId());
            final ImageView headIcon = (ImageView) view.findViewById(R.id.iv_headimg);
            final ImageView grayIcon = (ImageView)view.findViewById(R.id.iv_headimg_gray);
            Bitmap bitmap = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        headIcon.setImageBitmap(bitmap);
                        applyGrayIcon(grayIcon,bitmap,device.getIsOnline());
                    }
                }
            }).loadImage(device, 0, "", true, false, 1, "");
            if (bitmap != null){
                headIcon.setImageBitmap(bitmap);
                applyGrayIcon(grayIcon,bitmap,device.getIsOnline());
            }
            pageViews.add(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A new dialog replaces the field on each call. The handler dismisses whichever dialog was
     * created last.
     */
    private void showProgress(final String info) {
        progressDialog = new ProgressDialog(TestAmapActivity.this);
        progressDialog.setMessage(info);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Listens for a single custom action and centres the camera on the user's own device. This
     * happens only once selfDevice is known and flagged with isme == 1.
     */
    private void initLocationReceiver(){
        try {
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("action_sing_redot_mY_loc");
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "action_sing_redot_mY_loc":
                            if (selfDevice != null && selfDevice.getIsme() == 1) {
                                animateToDevice(selfDevice);
                            }
                            break;
                    }
                }
            };
            registerReceiver(locationReceiver, receiverFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws a desaturated copy of the head image (saturation 0) over the normal one. It is hidden
     * only when the device is online and the phone has network. For example, isOnline 1 without
     * network keeps it visible, and isOnline 0 always shows it.
     */
    public void applyGrayIcon(ImageView grayIcon,Bitmap bitmap,int isOnline){
        try {
            Drawable mDrawable = new BitmapDrawable(bitmap);
            mDrawable.mutate();
            ColorMatrix mColorMatrix = new ColorMatrix();
            mColorMatrix.setSaturation(0);
            ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(mColorMatrix);
            mDrawable.setColorFilter(mColorFilter);
            grayIcon.setImageDrawable(mDrawable);
            if (isOnline != 1){
                grayIcon.setVisibility(View.VISIBLE);
            }else if (isOnline == 1 && CommonUtils.isNetworkAvailable(this)){
                grayIcon.setVisibility(View.GONE);
            } else {
                grayIcon.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the row labels and info texts from one response, then always redraws the map. For
     * example, positions with loc_way 1, 2 and 5 and a device location give rows "我的位置", "设备位置",
     * "位置1", "位置2", "位置3", with GPS 1, LBS 1 and WIFI 1.
     */
    private void updateInfo(AnalyzeLocResponse response){
        cloudItems.clear();
        cloudItems.add("我的位置");
        if (response != null){
            List<PositionInformationBean> list = response.getPositions();
            if (list != null && list.size() >0){
                // Stays 0 when there is no device location. Otherwise it is the straight-line
                // distance in metres from the device location to selfDevice.
                float distance = 0.0f;
                if (response.getLocation() != null){
                    cloudItems.add("设备位置");
                    distance = AMapUtils.calculateLineDistance(response.getLocation().getLatLng(),selfDevice.getLatlng());
                }
                infoTexts[6].setText(""+distance);

                int index = 0,gps = 0,wifi=0,lbs=0;
                for (PositionInformationBean bean : list){
                    // loc_way 1 counts as GPS and 2 as LBS. Every other value counts as WIFI,
                    // matching the icons chosen in addLocationMarker.
                    if (bean.getLoc_way() == 1) {
                        gps++;
                    } else if (bean.getLoc_way() == 2) {
                        lbs++;
                    } else {
                        wifi++;
                    }
                    index++;
                    cloudItems.add("位置"+index);
                }
                infoTexts[0].setText(TimeUtil.formatHourMinute(this,response.getTime()));
                infoTexts[1].setText(TimeUtil.formatHourMinute(this,response.getTimestamp()));
                infoTexts[2].setText(""+list.size());
                infoTexts[3].setText(""+gps);
                infoTexts[4].setText(""+wifi);
                infoTexts[5].setText(""+lbs);
            } else {
                // An empty position list is treated like a missing response: all seven texts,
                // including distance, show "_", and only the first row remains.
                for (int i = 0; i < infoTexts.length; i++)
                    infoTexts[i].setText("_");
            }
        } else {
            for (int i = 0; i < infoTexts.length; i++)
                infoTexts[i].setText("_");
        }
        // Called on every path, so a null response still clears the old markers and redraws the
        // self marker.
        drawResponse(response);
    }
    /**
     * Expects the marker's object to be a MarkerTagTest. Any other type throws, the exception is
     * caught, and the window is left without text.
     */
    public void fillInfoWindow(Marker marker,View view) {
        try{
            MarkerTagTest tag = (MarkerTagTest)marker.getObject();
            String msg = tag.getInfo();
            if (msg != null) {
                selectedMarker = marker;
                TextView chatMsgTV = (TextView)view.findViewById(R.id.tv_msg);
                chatMsgTV.setText(msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the client's default options. Fixes arrive in onLocationChanged until onDestroy stops
     * the client.
     */
    public void startLocation(){
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix at exactly 0,0 is treated as no fix and ignored, so the last good coordinates
        // stay.
        if (aMapLocation.getLatitude() == 0.0 && aMapLocation.getLongitude() == 0.0)
            return;
        if (selfDevice == null)
            selfDevice = ToroApplication.userContext.getSelf();
        selfDevice.setLat(aMapLocation.getLatitude());
        selfDevice.setLon(aMapLocation.getLongitude());
        // Accuracy is truncated to whole metres before the check. For example, a network fix of
        // 50.9 m becomes 50 and is classed as 3, which addDeviceMarker draws with the WIFI icon. A
        // GPS-provider fix is always 1, whatever its accuracy.
        int accuracy = (int)aMapLocation.getAccuracy();
        if ("gps".equals(aMapLocation.getProvider()))
            selfDevice.setLocWay(1);
        else if (accuracy <= 50)
            selfDevice.setLocWay(3);
        else
            selfDevice.setLocWay(2);
        selfDevice.setAccuracy(accuracy);
    }

    /**
     * Reads the activity's cloudItems list directly rather than a copy. After updateInfo changes
     * the list, refresh must be called so the list view re-queries it.
     */
    class MessageAdapter extends BaseAdapter {

        public class ViewHolder {
            TextView contentText;
        }

        /**
         * Shared by every getView call, so it is valid only during the call that just assigned it.
         */
        ViewHolder holder = null;

        // 按照int位置取value
        public String getItemText(int position) {
            return cloudItems.get(position);
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cloudItems.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row by reading the ViewHolder from its tag, and inflates only when no
         * view is passed in.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            try {
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(TestAmapActivity.this).inflate(
                            R.layout.cloud_item_test, viewGroup, false);
                    // 把ViewHolder的内容赋值
                    holder.contentText = (TextView) view.findViewById(R.id.tv_conent);
                    // 把ViewHolder设置为view的TAG
                    view.setTag(holder);
                } else {
                    // 通过TAG找到ViewHolder
                    holder = (ViewHolder) view.getTag();
                }
                // 根据内容赋值
                holder.contentText.setText(cloudItems.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Returns the pre-built page views and ignores convertView, so the pages are never recycled
     * and keep their loaded head images.
     */
    public class TubatuAdapter extends RecyclingPagerAdapter {

        int pageIndex = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

    }
    private void reloadPages(){
        rebuildPages(false);
    }
    /**
     * Builds a new list and a new adapter each time, so the pager sees the changed page count.
     * setCurrentItem then restores the previous selection.
     */
    private void rebuildPages(boolean isAdd){
        try {
            pageViews.clear();
            pageViews = new ArrayList<View>();
            int count = ToroApplication.userContext.getDeviceCount();
            for (int i = 0; i < count; i++) {
                addPageItem(ToroApplication.userContext.getDeviceAt(i), i);
            }
            viewPager.setAdapter(pagerAdapter = new TubatuAdapter());
            viewPager.setCurrentItem(currentIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows position + 1, so map marker numbers match the one-based "位置N" row labels.
     */
    public View createFootView(int position) {
        View convertView = null;
        try {
            convertView = LayoutInflater.from(this).inflate(
                    R.layout.footmarker_view, null);
            TextView id = (TextView) convertView.findViewById(R.id.id);
            id.setText(String.valueOf(position + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Marker title is the zero-based index while the icon shows it one-based. The tag's info text
     * is the position label followed by the location type, for fillInfoWindow to show.
     */
    public Marker addLocationMarker(PositionInformationBean footmark, int position) {
        Marker marker = null;
        try {
            View view = createFootView(position);
            String type = "";
            if (footmark.getLoc_way() == 1) {
                view.findViewById(R.id.markerIcon).setBackgroundResource(
                        R.drawable.mark_gps);
                type = "GPS";

            } else if (footmark.getLoc_way() == 2) {
                view.findViewById(R.id.markerIcon).setBackgroundResource(
                        R.drawable.mark_lbs);
                type = "LBS";
            } else {
                view.findViewById(R.id.markerIcon).setBackgroundResource(
                        R.drawable.mark_wifi);
                type = "WIFI";
            }
            // fromView snapshots the view once, so later changes to the view don't reach this
            // marker.
            MarkerOptions markerOption = new MarkerOptions()
                    .title(String.valueOf(position)).position(footmark.getLatLng())
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromView(view)).perspective(true);
            marker = aMap.addMarker(markerOption);
            MarkerTagTest tag = new MarkerTagTest();
            tag.setInfo(footmark.getLabel() + "定位方式:" + type);
            tag.setLatLng(footmark.getLatLng());
            marker.setObject(tag);
            markers.add(marker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marker;
    }

    /**
     * markerHolder lets the loader callback reach the marker that is created further down. If the
     * image arrives after the marker exists, the icon is re-rendered from the updated view. If it
     * arrives before, only the view changes and the marker picks it up when created.
     */
    private Marker addDeviceMarker(final Device device,LatLng latLng,String locDescription) {
        final View markerView = LayoutInflater.from(this).inflate(R.layout.map_head_view, null);
        ImageView markerIc = (ImageView) markerView.findViewById(R.id.head_icon);
        final ImageView locationTypeIcon = (ImageView) markerView.findViewById(R.id.location_type);
        final Marker[] markerHolder = new Marker[1];
        Bitmap bitmap = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                if (bitmap != null) {
                    markerIc.setImageBitmap(bitmap);
                    if (markerHolder[0] != null)
                        markerHolder[0].setIcon(BitmapDescriptorFactory.fromView(markerView));
                }
            }
        }).loadImage(device, 0, "", true, true, 1, "");
        if (bitmap != null){
            markerIc.setImageBitmap(bitmap);
        }
        // Defaults to WIFI for any location way other than 1 or 2, matching the icon chosen below.
        String locWay = "WIFI";
        if (device.getLocWay() == 2) {
            locationTypeIcon.setImageResource(R.drawable.lac_bs);
            locWay = "LBS";
        } else if (device.getLocWay() == 1) {
            locationTypeIcon.setImageResource(R.drawable.lac_gps);
            locWay = "GPS";
        } else {
            locationTypeIcon.setImageResource(R.drawable.lac_wifi);
        }
        // The views are inflated before this check, but no marker is created or recorded when
        // there is no map.
        if (aMap == null)
            return null;
        Marker marker = aMap.addMarker(new MarkerOptions()
                .perspective(true)
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(markerView))
                .draggable(true));
        MarkerTagTest tag = new MarkerTagTest();
        tag.setInfo(locDescription + "定位方式" + locWay);
        tag.setLatLng(latLng);
        marker.setObject(tag);
        markers.add(marker);
        markerHolder[0] = marker;
        return marker;
    }
    private void animateToDevice(Device device){
        try{
            // Animates over 200 ms with this activity as the callback, whose onFinish and onCancel
            // do nothing.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(device.getLatlng(), zoomLevel), 200, this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Clears and redraws all markers, then re-centres on the user. The list adapter is created
     * lazily on the first draw, which is also when the row click listener is attached.
     */
    public void drawResponse(AnalyzeLocResponse response){
        markers.clear();
        aMap.clear();
        if (response != null) {
            List<PositionInformationBean> list = response.getPositions();
            if (response.getPositions() != null) {
                for (int i = 0; i < list.size(); i++) {
                    addLocationMarker(list.get(i),i);
                }
            }
            if (response.getLocation() != null)
                addDeviceMarker(currentDevice, response.getLocation().getLatLng(), response.getLocation().getLabel());
        }
        // Needs selfDevice set, by onMapLoaded or a location fix, before any response is drawn.
        addDeviceMarker(selfDevice, selfDevice.getLatlng(), "");
        moveCameraToSelf();
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter();
            cloudListView.setAdapter(messageAdapter);
            cloudListView.setOnItemClickListener(this);
        } else {
            messageAdapter.refresh();
        }
    }
    /**
     * Redraws all position markers. Row 0 adds the device marker before the self marker and
     * centres on the user. Row 1 adds them the other way round and centres on the device location,
     * so the centred point's marker is added last.
     */
    public void showRouteView(int position) {
        markers.clear();
        aMap.clear();
        AnalyzeLocResponse response = responseCache.get(currentDevice.getDeviceId());
        if (response != null) {
            List<PositionInformationBean> list = response.getPositions();
            if (response.getPositions() != null) {
                for (int i = 0; i < list.size(); i++) {
                    addLocationMarker(list.get(i),i);
                }
            }
            if (position == 0) {
                //我的位置
                if (response.getLocation() != null)
                    addDeviceMarker(currentDevice, response.getLocation().getLatLng(), response.getLocation().getLabel());
                addDeviceMarker(selfDevice, selfDevice.getLatlng(), "");
                // CameraPosition arguments are target, zoom 19, tilt 0 and bearing 0, animated
                // over 100 ms.
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(selfDevice.getLatlng(), 19, 0, 0)), 100, this);
            } else {
                //设备位置
                addDeviceMarker(selfDevice, selfDevice.getLatlng(), "");
                addDeviceMarker(currentDevice, response.getLocation().getLatLng(), response.getLocation().getLabel());
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(response.getLocation().getLatLng(), 19, 0, 0)), 100, this);
            }
        }
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter();
            cloudListView.setAdapter(messageAdapter);
            cloudListView.setOnItemClickListener(this);
        } else {
            messageAdapter.refresh();
        }
    }
    /**
     * Row position maps to a list index by subtracting the two fixed rows; for example row 2 maps
     * to index 0. An index beyond the list leaves footmark null, so no marker is emphasised and
     * the camera stays still.
     */
    public void highlightLocation(int position) {
        if (position < 2)
            return;
        int index = position - 2;
        AnalyzeLocResponse response = responseCache.get(currentDevice.getDeviceId());
        PositionInformationBean footmark = null;
        markers.clear();
        aMap.clear();
        addDeviceMarker(selfDevice, selfDevice.getLatlng(), "");
        if (response != null) {
            List<PositionInformationBean> list = response.getPositions();
            if (response.getLocation() != null)
                addDeviceMarker(currentDevice, response.getLocation().getLatLng(), response.getLocation().getLabel());
            if (response.getPositions() != null) {
                for (int i = 0; i < list.size(); i++) {
                    PositionInformationBean bean = list.get(i);
                    if(i != index){
                        addLocationMarker(bean,i);
                    } else {
                        footmark = bean;
                    }
                }
            }
        }
        // the selected position is drawn last so that it lies on top of the others
        if (footmark != null){
            addLocationMarker(footmark,index);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(footmark.getLatLng(), 19, 0, 0)), 100, this);
        }
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter();
            cloudListView.setAdapter(messageAdapter);
            cloudListView.setOnItemClickListener(this);
        } else {
            messageAdapter.refresh();
        }
    }
    /**
     * Builds a custom window half the screen wide for any tapped marker, and fills it from the
     * marker's tag. On failure the exception is reported and null is returned.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        try {
            selectedMarker = marker;
            infoWindow = LayoutInflater.from(TestAmapActivity.this).inflate(R.layout.test_info_window, null);
            infoWindow.findViewById(R.id.pop).setLayoutParams(new LinearLayout.LayoutParams(
                    CommonUtils.getScreenWidth(TestAmapActivity.this)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
            fillInfoWindow(marker, infoWindow);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return infoWindow;
    }
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    /**
     * Closes the window only if the last selected marker is still showing one.
     */
    private void hideInfoWindow() {
        try {
            if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Animates over 600 ms to zoomLevel. It expects selfDevice to be non-null.
     */
    private void moveCameraToSelf(){
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selfDevice.getLatlng(),zoomLevel),600,this);
    }

    /**
     * Completion callback for the camera animations started with this activity. Nothing follows an
     * animation.
     */
    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Order matters: the layout must be set before initViews looks up views and creates the map.
     * Listeners, the receiver and location updates come after. The map draws nothing until
     * onMapLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_map_test);
            initViews(savedInstanceState);
            bindClickListeners();
            initLocationReceiver();
            startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes onCreate's registrations: the broadcast receiver, the location client and the map
     * view's own lifecycle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(locationReceiver);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        if (mapView != null)
            mapView.onDestroy();
        onStop();
    }
}
