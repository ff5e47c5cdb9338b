package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.pridanor.together.api.TogetherClient;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.TTwoModels;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.request2.DeviceModifyRequest;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.service.CoreService;
import com.pridanor.together.service.LocationTracker;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.GeoUtils;
import com.pridanor.together.view.CircleImageView;
import com.pridanor.together.view.MenuViewGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备的位置
 */
@Deprecated
public class MapsActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.CancelableCallback, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    /**
     * 为true时，地图加载完成后不再加载设备和标记。
     */
    public static boolean loadingDisabled = false;
    /**
     * The point that slides across the panel while a locate command is pending; it runs
     * locatingAnimation.
     */
    private ImageView locatePointImage;
    private ImageView locTypeIcon;
    /**
     * Slides locatePointImage and repeats without end; AnimationStepListener counts its repeats to
     * time the locating steps.
     */
    private TranslateAnimation locatingAnimation;
    /**
     * Started once by the first refreshDeviceList call and interrupted in onDestroy.
     */
    private LocationPollThread pollThread;
    private ProgressBar loadingBar;//正在获取位置信息
    private LinearLayout locLayout;

    private LinearLayout poiAddressLayout;// poilocation
    private LinearLayout locationLayout;//定位中
    private ListView friendList;
    private MapView mapView;
    private AMap aMap;
    private ImageView deviceHeadImage;

    /**
     * 停留时间
     */
    private TextView updateTimeText;

    /**
     * 定位的模式
     */
    private TextView updateModeText;
    /**
     * 更新的地址
     */
    private TextView updateAddressText;

    /**
     * 定位的提示
     */
    private TextView locText;
    private TextView nickNameText;

    /**
     * Set up by setupFriendList; refreshDeviceList only creates it when it is still null and
     * otherwise just notifies it.
     */
    public FriendListAdapter friendAdapter = null;

    //头像
    private ArrayList<View> friendViews = new ArrayList<>();
    private ArrayList<CircleImageView> headViews = new ArrayList<>();
    private MenuViewGroup menuGroup = null;
    private View menuView = null;
    /**
     * Makes refreshDeviceList start pollThread on its first call only, although that method runs
     * again on every poll pass and every list broadcast.
     */
    private boolean firstRun = true;
    /**
     * Keys are device IDs; the value is 1 for a flag that addHeadView derives from the device and 2
     * for a locate request of requestDeviceLocate. Shared by the UI, poll and timer threads, so it
     * is a concurrent map that the poll thread can scan while they change it.
     */
    private Map<Integer, Integer> locatingDevices = new ConcurrentHashMap<>();
    /**
     * 选中的装置
     */
    public Device selectedDevice = null;
    private boolean mapLoadedOnce = false;
    /**
     * Chosen from locWay by selectDevice and showInitialDevice, and overwritten with the real
     * camera zoom after each camera move, so later animations keep the zoom the user last had.
     */
    private float zoomLevel = 16.0f;
    /**
     * One marker per device ID; createMarker returns an entry found here as it is, so a marker is
     * only rebuilt after refreshMarker or removeMarker has taken it out.
     */
    public Map<Integer, Marker> markers = new HashMap<>();
    /**
     * Maps a latitude to the longitude last placed there, so each latitude keeps only one
     * longitude; a device at (30.5, 120.2) placed after one at (30.5, 120.1) replaces that entry.
     */
    public Map<Double, Double> lastPositions = new HashMap<>();
    /**
     * 头像旁边的圆圈
     */
    private Circle accuracyCircle = null;

    /**
     * Message codes for handler: 1 carries a locate command's result, 2 rebuilds the list, 3
     * reports a geocoded address, 4 and 5 carry a fetched GpsBean (5 also shows a success toast);
     * code 6, which opens the menu, is sent as a bare literal.
     */
    public final int codeFirst = 1;
    private final int codeSecond = 2;
    private final int codeThird = 3;
    private final int codeFourth = 4;
    private final int codeFifth = 5;

    /**
     * Collects the Timer that each requestDeviceLocate call schedules.
     */
    private List<Timer> pendingTimers = new ArrayList<>();
    private BroadcastReceiver actionReceiver = null;
    private IntentFilter actionFilter = null;
    /**
     * Set by showInitialDevice when the first shown device has no fix and cleared by
     * refreshMarker; while set the address line shows a no-location text and toggleMenu closes the
     * menu instead of opening it.
     */
    private boolean noLocationFlag = false;
    /**
     * A no-argument Handler runs its messages on the looper of the thread that builds the
     * fragment; every case touches views, so that has to be the UI thread, which is why background
     * threads post here instead of updating views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    //定位
                    case codeFirst:
                        try {
                            /**
                             * 发送定位信息
                             */
                            int currentDeviceId = msg.arg1;
                            // msg.obj holds the response code, or 0 when the request threw or
                            // returned nothing. Any value other than 1 counts as failure: a toast,
                            // the panel back to its address view, and the flag dropped so the
                            // device can be located again. With 1 the flag stays until the poll
                            // thread or the 120 s timer removes it.
                            if (msg.obj != null
                                    && Integer.parseInt(msg.obj + "") != 1) {
                                Toast.makeText(getActivity(),
                                        R.string.send_loc_instr_failed,
                                        Toast.LENGTH_SHORT).show();
                                // updateDeviceInfo(1) calls setLocatingState(true), which hides
                                // the locating view and cancels the animation started by
                                // requestDeviceLocate.
                                updateDeviceInfo(1);
                                locatingDevices.remove(currentDeviceId);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case codeSecond:
                        try {
                            // Sent by the poll thread after each pass over a non-empty
                            // locatingDevices, so the list and its locating indicators are redrawn
                            // about every 500 ms.
                            refreshDeviceList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case codeThird:
                        try {
                            // Sent by loadAddress after it stored the address in the device
                            // buffer; bean itself is not read, only checked for null.
                            if (msg.obj != null) {
                                GpsLocation bean = (GpsLocation) msg.obj;
                                hideLoading();
                                if (noLocationFlag) {
                                    updateAddressText
                                            .setText(getString(R.string.Tlocation_information));
                                } else {
                                    // The text comes from selectedDevice's buffer, which
                                    // loadAddress filled for the device that was selected when the
                                    // lookup began.
                                    updateAddressText.setText(selectedDevice
                                            .getDeviceBuffer().getPoi());
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    //获取gps位置
                    case codeFourth:
                        try {
                            // Posted by requestLocation with locType 1 and by the animation's
                            // fetch step; removing the flag ends the locating indicator for that
                            // device.
                            GpsBean bean = (GpsBean) msg.obj;

                            int friendId = bean.getDeviceId();
                            locatingDevices.remove(friendId);

                            Device device = ToroApplication.userContext
                                    .findDevice(friendId);

                            String deviceName = null;
                            if (!StringUtils.isEmpty(device.getRemarkName())) {
                                deviceName = device.getRemarkName();
                            } else {
                                deviceName = device.getNickName();
                            }


                            if (device == null) {
                                return;
                            }

                            // A fix with locWay 2 may move the stored position only when it lies
                            // more than 500 (metres) from it, or when the stored
                            // position is still the no-fix value. Any other locWay always
                            // overwrites. stopOver is updated in every case.
                            if (bean.getLocWay().intValue() == 2) {
                                // Only locWay 2 is filtered by distance; with a computed distance
                                // of 320 the stored position stays, with 620 it is replaced along
                                // with locWay, accuracy, satellite, move and speed.
                                double distance = 0;
                                distance = GeoUtils.getDistance(device.getLat(),
                                        device.getLon(), bean.getGpsLocation().getLat(),
                                        bean.getGpsLocation().getLon());
                                if (distance > 500) {
                                    device.setLon(bean.getGpsLocation().getLon());
                                    device.setLat(bean.getGpsLocation()
                                            .getLat());
                                    device.setLocWay(bean.getLocWay());
                                    device.setAccuracy(bean.getAccuracy());

                                    device.setSatellite(bean.getGpsLocation().getSatellite());
                                    device.setMove(bean.getMove());

                                    device.setSpeed(bean.getGpsLocation().getSpeed());
                                } else {
                                    // The no-fix value is a latitude of exactly 0 with a longitude
                                    // in [0, 0.1); the same test decides hidden markers, fallbacks
                                    // and the no-location toast elsewhere in this class.
                                    if (device.getLon() >= 0
                                            && device.getLon() < 0.1
                                            && device.getLat() == 0) {
                                        device.setLon(bean.getGpsLocation()
                                                .getLon());
                                        device.setLat(bean.getGpsLocation()
                                                .getLat());
                                        device.setLocWay(bean.getLocWay());
                                        device.setAccuracy(bean.getAccuracy());
                                        device.setSatellite(bean.getGpsLocation
                                                ().getSatellite());
                                        device.setMove(bean.getMove());

                                        device.setSpeed(bean.getGpsLocation()
                                                .getSpeed());
                                    }
                                }
                            } else {
                                device.setLon(bean.getGpsLocation().getLon());
                                device.setLat(bean.getGpsLocation().getLat());
                                device.setLocWay(bean.getLocWay());
                                device.setAccuracy(bean.getAccuracy());
                                device.setSatellite(bean.getGpsLocation().getSatellite());
                                device.setMove(bean.getMove());
                                device.setSpeed(bean.getGpsLocation().getSpeed());
                            }



                            device.setStopOver(bean.getStopOver());

                            // selectedDevice can be a different object from the one findDevice
                            // returns, so its position and stop time are copied across before the
                            // panel and camera are refreshed.
                            if (selectedDevice != null
                                    && selectedDevice.getDeviceId() == friendId) {
                                selectedDevice.setDeviceLatLng(
                                        device.getLatlng(), device.getStopOver
                                                ());

                                updateDeviceInfo(1);
                                // focusDevice rebuilds the marker and animates the camera with
                                // this fragment as callback, so onFinish then reopens the menu for
                                // the new position.
                                focusDevice(device);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case codeFifth:
                        try {
                            // Posted by requestLocation for locType values other than 1 (the
                            // menu's refresh button); apart from the success toast and the logged
                            // return for an unknown device it merges the fix exactly as code 4
                            // does.
                            String resultInfoPrefix = getString(R.string
                                    .refresh_locaion_sucess);
                            Toast.makeText(getActivity(), resultInfoPrefix,
                                    Toast.LENGTH_LONG).show();


                            GpsBean bean = (GpsBean) msg.obj;


                            int friendId = bean.getDeviceId();
                            locatingDevices.remove(friendId);

                            Device device = ToroApplication.userContext
                                    .findDevice(friendId);

                            if (device == null) {
                                LogUtil.logWarning("UpdateDevicesLatLonTask",
                                        "new friendId[" + friendId + "] not " +
                                                "found in " +
                                                "current friendList");
                                return;
                            }

                            // Same merge rule as code 4: a locWay 2 fix only replaces the stored
                            // position when it is more than 500 away or the stored one is the
                            // no-fix value.
                            if (bean.getLocWay().intValue() == 2) {
                                double distance = 0;
                                distance = GeoUtils.getDistance(device.getLat(),
                                        device.getLon(), bean.getGpsLocation
                                                ().getLat(),
                                        bean.getGpsLocation().getLon());

                                if (distance > 500) {
                                    device.setLon(bean.getGpsLocation().getLon());
                                    device.setLat(bean.getGpsLocation()
                                            .getLat());
                                    device.setLocWay(bean.getLocWay());
                                    device.setAccuracy(bean.getAccuracy());
                                    device.setSatellite
                                            (bean.getGpsLocation().getSatellite
                                                    ());
                                    device.setMove
                                            (bean.getMove());

                                    device.setSpeed
                                            (bean.getGpsLocation().getSpeed());
                                } else {
                                    if (device.getLon() >= 0
                                            && device.getLon() < 0.1
                                            && device.getLat() == 0) {
                                        device
                                                .setLon(bean.getGpsLocation()
                                                        .getLon());
                                        device.setLat(bean.getGpsLocation()
                                                .getLat());
                                        device.setLocWay(bean.getLocWay());
                                        device.setAccuracy(bean.getAccuracy());
                                        device.setSatellite
                                                (bean.getGpsLocation()
                                                        .getSatellite());
                                        device.setMove(bean
                                                .getMove());
                                        device
                                                .setSpeed
                                                        (
                                                                bean
                                                                        .getGpsLocation()
                                                                        .getSpeed
                                                                                ());
                                    }
                                }
                            } else {
                                device.setLon(bean.getGpsLocation().getLon());
                                device.setLat(bean.getGpsLocation().getLat());
                                device.setLocWay(bean.getLocWay());
                                device.setAccuracy(bean.getAccuracy
                                        ());
                                device.setSatellite(bean.getGpsLocation
                                        ().getSatellite());
                                device.setMove(bean.getMove());
                                device.setSpeed
                                        (bean.getGpsLocation().getSpeed
                                                ());

                            }

                            device.setStopOver(bean.getStopOver());

                            // 刷新地图界面
                            if (selectedDevice != null
                                    && selectedDevice.getDeviceId() ==
                                    friendId) {
                                // Only a fix for the selected device moves the camera; fixes for
                                // other devices just update their stored Device.
                                selectedDevice.setDeviceLatLng(
                                        device.getLatlng(), device.getStopOver
                                                ());
                                updateDeviceInfo(1);
                                focusDevice(device);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Sent by selectDevice when the camera is already on the device, in place of
                    // an animation whose onFinish would open the menu.
                    case 6:
                        try {
                            showMenuForDevice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 地址信息
     *
     * @param queryLatitude  纬度
     * @param queryLongitude 经度
     */
    private RegeocodeQuery buildRegeocodeQuery(double queryLatitude,
                                               double queryLongitude) {
        // Builds a reverse-geocode query for the point; 200 is the search radius passed to AMap
        // and "autonavi" names the coordinate system of the point.
        LatLonPoint latLonPoint = new LatLonPoint(queryLatitude, queryLongitude);
        return new RegeocodeQuery(latLonPoint, 200, "autonavi");
    }




    /**
     * 更新设备信息
     *
     * @param locType 1 定位
     */
    private void updateDeviceInfo(int locType) {
        try {
            // Every caller in this class passes 1, so each call also leaves the locating view and
            // stops its animation, even when there is no selection.
            if (locType == 1) {
                setLocatingState(true);
            }

            if (selectedDevice == null) {
                return;
            }

            // The head image is set from whichever yields a non-null bitmap: loadImage's return
            // value below or this listener.
            ImageLoader bitmapLoader = new ImageLoader(getActivity(), new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        deviceHeadImage.setImageBitmap(bitmap);
                    }
                }
            });

            Bitmap bitmap = bitmapLoader.loadImage(selectedDevice, 0, "", true, true, 1, "");
            if (bitmap != null) {
                deviceHeadImage.setImageBitmap(bitmap);
            }

            nickNameText.setText(selectedDevice.getNickName());


            // A position of exactly (0, 0) shows only the unknown-location text; the mode line,
            // icon and address keep whatever the previously shown device left there.
            if ((selectedDevice.getLatlng().latitude == 0)
                    && (selectedDevice.getLatlng().longitude == 0)) {
                updateTimeText.setText(R.string.location_unknow);
            } else {
                updateTimeText.setText(TimeUtil.formatTimeRange(
                        getActivity(), selectedDevice.getStopOver()));

                // locWay picks the mode icon: 2 also shows the accuracy, e.g. accuracy 150 gives
                // the precision text, "150" and the metre text; 3 and 1 hide that line, and any
                // other value leaves icon and line as they were.
                if (selectedDevice.getLocWay() == 2) {
                    locTypeIcon.setImageResource(R.drawable.loc_lbs);
                    updateModeText
                            .setText(getString(R.string.precision)
                                    + (String.valueOf(selectedDevice
                                    .getAccuracy() + getString(R.string
                                    .meter))));
                    updateModeText.setVisibility(View.VISIBLE);
                } else if (selectedDevice.getLocWay() == 3) {
                    locTypeIcon.setImageResource(R.drawable.loc_wifi);
                    updateModeText.setVisibility(View.GONE);
                } else if (selectedDevice.getLocWay() == 1) {
                    locTypeIcon.setImageResource(R.drawable.loc_gps);
                    updateModeText.setVisibility(View.GONE);
                }


                // A stored address is reused only when it is non-empty and the buffer's
                // coordinates equal the device's exactly; any change of position, however small,
                // starts a new geocode lookup.
                if ((selectedDevice.getDeviceBuffer().getPoi() != null)
                        && !"".equals(selectedDevice.getDeviceBuffer().getPoi
                        ())

                        && (selectedDevice.getDeviceBuffer().getLat() ==
                        selectedDevice
                                .getLat())
                        && (selectedDevice.getDeviceBuffer().getLon() ==
                        selectedDevice
                                .getLon())) {

                    hideLoading();
                    updateAddressText.setText(selectedDevice.getDeviceBuffer()
                            .getPoi());
                } else {
                    // The lookup runs on its own thread; the address appears later through handler
                    // code 3, and until then the previous text or the cleared line stays shown.
                    loadAddress(selectedDevice, geocodeSearch);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 请求位置
     *
     * @param deviceId 设备ID
     * @param locType  位置的类型
     */
    private void requestLocation(final int deviceId, final int locType) {
        try {
            // locType 1 comes from the locate broadcast and stays silent; the menu's refresh
            // button passes 2 and gets the loading toast.
            if (locType != 1) {
                String loading = getString(R.string.refresh_locaion_ing);
                Toast.makeText(getActivity(), loading, Toast.LENGTH_SHORT)
                        .show();

            }

            // The request runs off the UI thread; only the first GpsBean of a successful response
            // is posted, and a failed, unsuccessful or empty response posts nothing.
            new Thread() {
                @Override
                public void run() {
                    try {
                        FriendsLocResponse resp = RequestFactory.friendsLoc
                                (DeviceHelper.newDevice(ToroApplication
                                                .userContext.getSelf().getDeviceId()),
                                        "" + DeviceHelper.newDevice(deviceId)
                                                .getDeviceId(), 0L);
                        if (resp != null && resp.isSuccess()) {
                            Message msg = new Message();
                            // An empty bean list throws here and is caught below, so no message is
                            // sent for it.
                            msg.obj = resp.getGpsBeans().get(0);
                            if (locType == 1) {
                                msg.what = codeFourth;
                            } else {
                                msg.what = codeFifth;
                            }
                            handler.sendMessage(msg);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化显示
     */
    private void initViews(View view, Bundle savedInstanceState, LayoutInflater inflater) {
        try {
            locLayout = (LinearLayout) view.findViewById(R.id.ll_loc);
            poiAddressLayout = (LinearLayout) view.findViewById(R.id.ll_poiaddrdss);
            locationLayout = (LinearLayout) view.findViewById(R.id.ll_location);

            updateTimeText = (TextView) view.findViewById(R.id
                    .tv_updatatime);
            updateModeText = (TextView) view.findViewById(R.id
                    .tv_updatamode);
            updateAddressText = (TextView) view.findViewById(R.id
                    .tv_updataaddress);

            locText = (TextView) view.findViewById(R.id.tv_loc);

            nickNameText = (TextView) view.findViewById(R.id.tv_nickName);
            locatePointImage = (ImageView) view.findViewById(R.id
                    .iv_locatpoint);

            locTypeIcon = (ImageView) view.findViewById(R.id
                    .iv_loc_type);

            // Moves the point from x 0 to the screen width minus 60 pixels in 1000 ms; a repeat
            // count of -1 means it repeats until cancelled.
            locatingAnimation = new TranslateAnimation(0, CommonUtils
                    .getScreenWidth(getActivity()) - 60, 0, 0);
            locatingAnimation.setDuration(1000);
            locatingAnimation.setRepeatCount(-1);

            // With one repeat per second, the listener shows the waiting text after about 30 s,
            // fetches the position at about 40 s, shows the timeout at about 50 s and leaves the
            // locating view at about 52 s.
            locatingAnimation.setAnimationListener
                    (new AnimationStepListener(new
                                                       LocatingCallback() {
                                                           @Override
                                                           public void
                                                           onLocatingStart() {
                                                               locText.setText("正在准备接收位置中...");
                                                           }

                                                           @Override
                                                           public void
                                                           onLocatingFetch() {

                                                               // The fetch runs off the UI thread and asks for the
                                                               // selected device's latest position in one request.
                                                               new Thread() {
                                                                   @Override
                                                                   public void run() {
                                                                       try {
                                                                           FriendsLocResponse resp = null;
                                                                           resp = RequestFactory.friendsLoc(
                                                                                   ToroApplication.userContext.getSelf(),
                                                                                   selectedDevice
                                                                                           .getDeviceId() + "", 0L);
                                                                           Log.d("recv res:", resp.toString());
                                                                           if (resp.isSuccess()
                                                                                   && resp.getGpsBeans() != null) {
                                                                               GpsBean bean = resp.getGpsBeans().get(0);
                                                                               // Only a fix taken within the last 180000 ms (3
                                                                               // minutes) is used: a bean 120000 ms old is posted
                                                                               // as code 4, one 200000 ms old ends in the timeout
                                                                               // text.
                                                                               if (System.currentTimeMillis() - bean.getTime() < 180000) {
                                                                                   Message msg = new Message();
                                                                                   msg.obj = bean;
                                                                                   msg.what = codeFourth;
                                                                                   handler.sendMessage(msg);
                                                                               } else {
                                                                                   onLocatingTimeout();
                                                                               }
                                                                           } else {
                                                                               onLocatingTimeout();
                                                                           }
                                                                       } catch (Exception e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                   }
                                                               }.start();
                                                           }

                                                           @Override
                                                           public void
                                                           onLocatingTimeout
                                                                   () {
                                                               locText.setText(getString(R.string.location_timeout));
                                                           }

                                                           @Override
                                                           public void
                                                           onLocatingStop() {

                                                               // setLocatingState(true) cancels the animation, so
                                                               // no further repeats are counted after this step.
                                                               setLocatingState(true);
                                                           }


                                                       }


                    ));

            friendList = (ListView) view.findViewById(R.id.lv_my_freind);

            mapView = (MapView) view.findViewById(R.id.map_gaode);
            // AMap's MapView needs onCreate before getMap, and its lifecycle calls forwarded from
            // onResume, onPause and onDestroy below.
            mapView.onCreate(savedInstanceState);


            // The fragment itself handles marker clicks, camera changes, map clicks and map
            // loading; onMapLoaded is what first loads devices and markers.
            aMap = mapView.getMap();
            // 不显示缩放等位置
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMapClickListener(this);

            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.getUiSettings().setRotateGesturesEnabled(false);


            // With a non-null root, inflate attaches the menu layout to rl_rootView and returns
            // that root, so menuView is the root view and later lookups such as R.id.state search
            // the whole tree.
            menuView = inflater.inflate(R.layout.menu_group,
                    (ViewGroup) view
                            .findViewById(R.id.rl_rootView));
            deviceHeadImage = (ImageView) view.findViewById(R.id
                    .iv_devicehead);
            loadingBar = (ProgressBar) view
                    .findViewById(R.id.pb_loading);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawAccuracyCircle(LatLng center, int radius) {
        try {
            // The circle is created once and afterwards only moved, resized and shown again;
            // refreshDevices removes it and sets the field to null so the next call creates a new
            // one.
            if (accuracyCircle == null) {
                if (aMap == null) {
                    return;
                }

                accuracyCircle = aMap.addCircle(new CircleOptions()
                        .center(center).radius(radius)
                        .strokeColor(Color.BLUE));
                // Fill is the stroke blue at alpha 15 of 255, so the area under the circle stays
                // visible; radius is the device accuracy, which AMap reads as metres.
                accuracyCircle.setFillColor(Color.argb(15, Color
                        .red(Color.BLUE), Color.green(Color.BLUE), Color
                        .blue(Color.BLUE)));
                accuracyCircle.setStrokeWidth(1.0f);
            } else {
                accuracyCircle.setVisible(true);
                accuracyCircle.setCenter(center);
                accuracyCircle.setRadius(radius);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void addHeadView(final Device tmpDevice, int pos) {

        try {

            // Each call inflates a new list item; refreshDeviceList clears friendViews first, so
            // the list never holds stale items.
            View friendItemView = LayoutInflater.from(getActivity()).inflate(R.layout.friendlist_item, null);
            final CircleImageView headImage = (CircleImageView) friendItemView
                    .findViewById(R.id.userHeadIcon);


            // The tag carries the Device, which getView, onItemClick and refreshDevices read back
            // from the item.
            friendItemView.setTag(tmpDevice);
            // Online Locators in mode 3 get flag 1 here on every rebuild, and the poll thread's
            // scan stops at them, so their indicator stays while they are online in that mode.
            if (tmpDevice instanceof Locator) {

                Locator tmpLocator = (Locator) tmpDevice;
                if (tmpLocator.getMode() == 3) {
                    if (tmpDevice.getIsOnline() == 1) {
                        locatingDevices.put(tmpDevice.getDeviceId(), 1);
                    }

                }
            }

            // Both paths crop the bitmap to a circle and grey it out for offline devices through
            // setHeadImage.
            ImageLoader bitmapLoader = new ImageLoader(getActivity(), new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        setHeadImage(headImage, CommonUtils.cropCircleBitmap(getActivity(), bitmap, 1), tmpDevice
                                .getIsOnline());

                    }
                }
            });

            Bitmap bitmap = bitmapLoader.loadImage(tmpDevice, 0, "", true, false, 1, "");
            if (bitmap != null) {
                setHeadImage(headImage, CommonUtils.cropCircleBitmap(getActivity(), bitmap, 1), tmpDevice
                        .getIsOnline());

            }

            // Items are appended in call order, so the user's own entry, added first by
            // refreshDeviceList, is always at index 0.
            friendViews.add(friendItemView);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void modifyDeviceMobile(final Device device, final String mobile) {

        try {
            // The request runs off the UI thread; its result is left in the modifyResponse field,
            // not in the message.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        DeviceModifyRequest modifyRequest = new DeviceModifyRequest();
                        modifyRequest.setUserId(ToroApplication.userContext.getSelfId());
                        modifyRequest.setDeviceId(device.getDeviceId());
                        modifyRequest.setMobile(mobile);
                        modifyResponse = TogetherClient
                                .execute(modifyRequest);


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally, so phoneHandler also runs when the request throws; it
                        // then reads modifyResponse as it was before this call.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = mobile;
                        phoneHandler.sendMessage(msg);
                    }
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setLocatingState(boolean flag) {
        try {
            // true shows the address layout and stops the animation; false shows the locating
            // layout and starts the animation, whose start callback resets the repeat counter.
            if (flag) {
                poiAddressLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.GONE);
                locatingAnimation.cancel();

            } else {
                poiAddressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);

                locText.setText(getString(R.string.location_system));

                locatePointImage.startAnimation(locatingAnimation);
                locatingAnimation.startNow();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void refreshDeviceList() {
        try {

            // Only the flags that addHeadView sets (value 1) are dropped; it sets them again for
            // online mode-3 Locators. Pending locate requests (value 2) are kept.
            headViews.clear();
            friendViews.clear();
            // Removes every entry whose value is 1 through the map's value view; entries with
            // value 2 survive.
            locatingDevices.values().removeAll(Collections.singleton(1));

            int deviceCount = ToroApplication.userContext.getDeviceCount();
            addHeadView(ToroApplication.userContext.getSelf(), 0);
            // The loop runs to deviceCount and skips the last index, so it adds indices 0 to
            // deviceCount - 1; with 3 devices it adds 0, 1 and 2 after the user's own entry.
            for (int i = 0; i < (deviceCount + 1); i++) {
                if (i == deviceCount) {
                    continue;
                }
                Device tmpDevice = ToroApplication.userContext.getDeviceAt(i);

                addHeadView(tmpDevice, i);
            }
            // The adapter serves friendViews directly, so notifying it is enough for the rebuilt
            // items to show.
            if (friendAdapter == null) {
                friendAdapter = new FriendListAdapter();
                friendList.setAdapter(friendAdapter);
                friendList.setOnItemClickListener(this);
            } else {
                friendAdapter.notifyDataSetChanged();
            }
            // The poll thread is started here rather than in onCreateView, so it only runs once a
            // list has been built.
            if (firstRun) {
                pollThread = new LocationPollThread();
                pollThread.start();
                firstRun = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 初始化listview和菜单
     */
    private void setupFriendList() {
        try {
            // 封装成头像控件，放入到listview中
            friendAdapter = new FriendListAdapter();
            // The adapter is attached before the map loads, so the list starts empty and fills
            // when onMapLoaded calls refreshDeviceList.
            friendList.setAdapter(friendAdapter);
            friendList.setOnItemClickListener(this);
            // Needs menuView, so initViews has to run before this method.
            initMenuGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEmptyHook() {
    }

    private void registerActionReceiver() {
        try {
            // Registered when the view is created and unregistered in onDestroy; the three actions
            // rebuild or refresh members, locate one device and redraw all devices.
            actionFilter = new IntentFilter();
            actionFilter
                    .addAction("action_refresh_memberlist");
            actionFilter.addAction("action_sing_redot_map_loc");
            actionFilter.addAction("get_frinds_list_all");
            actionReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle extras;
                    switch (intent.getAction()) {
                        // 刷新单个装置
                        case "action_refresh_memberlist":
                            extras = intent.getExtras();
                            if (extras != null) {
                                // A missing "did" reads as 0, and a missing or non-int "type"
                                // leaves action empty, so the device is refreshed rather than
                                // removed.
                                int did = extras.getInt("did");
                                Device deletedDevice = ToroApplication.userContext.findDevice(did);
                                String action = "";
                                try {
                                    action = extras.getInt("type") == 2 ? "delete" : "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // extras "type" 2 (delete) removes the marker of device "did"; any
                                // other type refreshes that device. A broadcast with no extras only
                                // rebuilds the list.
                                if (action != null && action.equals
                                        ("delete")) {
                                    // The member is already gone from the user context.
                                    if (deletedDevice == null) {
                                        deletedDevice = new Device();
                                        deletedDevice.setDeviceId(did);
                                    }
                                    removeMarker(deletedDevice);
                                } else {
                                    refreshDevices(deletedDevice);
                                }
                            } else {
                                refreshDeviceList();
                            }
                            break;

                        // 定位一个
                        case "action_sing_redot_map_loc":
                            // The bundle carries a TTwoModels whose device ID is located silently
                            // (locType 1), so the result arrives as handler code 4.
                            extras = intent.getBundleExtra("twomodelbundle");
                            TTwoModels deviceLocation = (TTwoModels) extras
                                    .getSerializable("twomodel");
                            requestLocation(deviceLocation.getDevice_id(), 1);
                            break;
                        // 获取所有人的位置
                        case "get_frinds_list_all":
                            // A null device makes refreshDevices move or create the marker of
                            // every device in the user context.
                            refreshDevices(null);
                            break;

                        default:
                            break;
                    }
                }

            };
            // Android 13 and later require an export flag for receivers registered at run time;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(actionReceiver, actionFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置中心位置，装置变化点
     *
     * @param tmpDevice 装置
     */
    private void focusDevice(Device tmpDevice) {
        try {
            // refreshMarker rebuilds the marker so its icon matches the new locWay before the
            // camera moves.
            refreshMarker(tmpDevice);
            // A 200 ms animation with this fragment as callback, so onFinish reopens the menu once
            // the camera arrives.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpDevice
                    .getLatlng(), zoomLevel), 200L, this);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 头像的旁边加载marker
     */
    private Marker createMarker(final Device tmpDevice) {
        Marker markerOption = null;
        // A cached marker is returned without changing its position, icon or visibility.
        if (markers.containsKey(tmpDevice.getDeviceId())) {
            markerOption = markers.get(tmpDevice.getDeviceId());
        } else {

            // 初始化地图上的图标
            View mapHeadView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.map_head_view, null);
            // The map icon is built from map_head_view: a head image plus a small icon for the
            // locate mode.
            final ImageView headIcon = (ImageView) mapHeadView
                    .findViewById(R.id.head_icon);
            final ImageView locationTypeIcon = (ImageView) mapHeadView
                    .findViewById(R.id.location_type);

            ImageLoader bitmapLoader = new ImageLoader(getActivity(), new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        headIcon.setImageBitmap(bitmap);
                    }
                }
            });

            // The head image is set from whichever yields a non-null bitmap: loadImage's return
            // value or the listener.
            Bitmap bitmap = bitmapLoader.loadImage(tmpDevice, 0, "", true, true, 1, "");
            if (bitmap != null) {
                headIcon.setImageBitmap(bitmap);
            }


            // locWay 2 gets lac_bs, 1 gets lac_gps, and every other value, 0 included, gets
            // lac_wifi.
            if (tmpDevice.getLocWay() == 2) {
                locationTypeIcon.setImageResource(R.drawable.lac_bs);
            } else if (tmpDevice.getLocWay() == 1) {
                locationTypeIcon.setImageResource(R.drawable.lac_gps);
            } else {
                locationTypeIcon.setImageResource(R.drawable.lac_wifi);
            }

            // Runs before the position is read, because it may shift the device's stored longitude
            // so two devices on the same point get separate markers.
            adjustOverlap(tmpDevice);


            // Without a map no marker is made or cached and null is returned.
            if (aMap != null) {


                // BitmapDescriptorFactory.fromView turns the inflated view into the marker icon.
                markerOption = aMap.addMarker(new MarkerOptions()
                        .perspective(true)
                        .position(tmpDevice.getLatlng())
                        .icon(BitmapDescriptorFactory.fromView(mapHeadView))
                        .draggable(true));

                // The Device is attached to the marker so map callbacks can get it from the
                // marker.
                markerOption.setObject(tmpDevice);

                // A device with the no-fix value still gets a cached marker, but a hidden one.
                if (tmpDevice.getLatlng().latitude == 0
                        && (tmpDevice.getLatlng().longitude >= 0)
                        && (tmpDevice.getLatlng().longitude < 0.1)) {
                    markerOption.setVisible(false);
                } else {
                    markerOption.setVisible(true);
                }

                markers.put(tmpDevice.getDeviceId(), markerOption);


            }
        }

        return markerOption;
    }

    private void bindClickListeners() {
        try {
            locLayout.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化菜单
     */
    private void initMenuGroup() {
        // Menu items and the state view share one kind of listener, which acts on the view ID and
        // on selectedDevice.
        menuGroup = new MenuViewGroup();
        menuGroup.init(getActivity(), menuView, new MenuClickListener());
        // Found inside menuView, which is rl_rootView itself, so the state view can sit anywhere
        // in the fragment's layout.
        stateLayout = (LinearLayout) menuView.findViewById(R.id.state);
        stateLayout.setOnClickListener(new MenuClickListener());

    }

    /**
     * Adjust overlapped devices by comparing their positions
     */
    private void adjustOverlap(Device tmpDevice) {
        try {
            // A device whose latitude is present and whose longitude matches is moved 0.0003 east;
            // (0, 0) is never moved.
            if (lastPositions.containsKey(tmpDevice.getLat())
                    && (lastPositions.get(tmpDevice.getLat()) == tmpDevice
                    .getLon())) {
                if ((tmpDevice.getLat() == 0) && (tmpDevice.getLon() == 0)) {
                    // Do nothing
                } else {
                    // Example: A at (30.5, 120.1) is recorded; B at the same point becomes (30.5,
                    // 120.1003) and replaces the entry, so a third device at (30.5, 120.1) no
                    // longer matches and is not moved.
                    tmpDevice.setLon(tmpDevice.getLatlng().longitude + 0.0003);
                }
            }
            // Records the possibly shifted position, so the next device at that exact point is
            // compared with it.
            lastPositions.put(tmpDevice.getLat(), tmpDevice.getLon());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFootPrint() {
        try {
            Intent intent = new Intent(getActivity(),
                    FootPrintActivity.class);
            // The footprint screen gets the selected device ID under the key "userId".
            intent.putExtra("userId", selectedDevice.getDeviceId());

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectDevice(Device tmpDevice) {
        try {
            // Needs a non-null device; a null one throws here and is caught below with nothing
            // changed.
            selectedDevice = tmpDevice;
            refreshMarker(selectedDevice);

            // The first selection has no earlier target, so it always takes the same-target branch
            // below.
            if (lastTargetLatLng == null) {
                lastTargetLatLng = selectedDevice.getLatlng();
            }

            // Zoom depends on locWay: 2 zooms to 14, 3 to 16, 1 to 18, any other value to 16.
            if (selectedDevice.getLocWay() == 2) {
                zoomLevel = 14;
            } else if (selectedDevice.getLocWay() == 3) {
                zoomLevel = 16;
            } else if (selectedDevice.getLocWay() == 1) {
                zoomLevel = 18;
            } else {
                zoomLevel = 16;
            }

            // Same target as last time: the camera is compared with the device at four decimals,
            // and if both match the menu opens at once without an animation.
            if ((lastTargetLatLng.latitude == selectedDevice.getLatlng().latitude)
                    && (lastTargetLatLng.longitude == selectedDevice.getLatlng
                    ().longitude)) {
                CameraPosition camColor = aMap.getCameraPosition();

                // coordFormat rounds to four decimals, so a camera at 30.12344 and a device at
                // 30.12341 both give "30.1234" and count as the same place.
                String coordCameraLat = coordFormat
                        .format(camColor.target.latitude);
                String coordLastLat = coordFormat
                        .format(selectedDevice.getLatlng().latitude);
                String coordCameraLon = coordFormat
                        .format(camColor.target.longitude);
                String coordLastLon = coordFormat
                        .format(selectedDevice.getLatlng().longitude);

                if (coordCameraLat.equals(coordLastLat)
                        && coordCameraLon.equals(coordLastLon)) {


                    // Code 6 calls showMenuForDevice; toggleMenu is skipped on this path, so the
                    // menu opens only if it was already marked as open.
                    handler.sendEmptyMessage(6);

                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpDevice
                            .getLatlng(), zoomLevel), 600L, this);

                }
            } else {
                // A new target clears the address and shows the loading bar until
                // updateDeviceInfo, reached through onFinish, shows the new address.
                lastTargetLatLng = selectedDevice.getLatlng();

                // showLoading empties the address line so the old device's address never shows
                // next to the new one.
                showLoading();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpDevice
                        .getLatlng(), zoomLevel), 600L, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 打开围栏
     */
    private void openFence() {
        try {
            Intent intent = new Intent(getActivity(), FenceListActivity.class);
            // The fence list gets the selected device ID under the key "deviceId".
            intent.putExtra("deviceId", selectedDevice.getDeviceId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示初始
     */
    private void showInitialDevice(final Device device) {
        if (device == null) {
            return;
        }

        try {
            selectedDevice = device;

            // With the no-fix value, the device's stored coordinates are overwritten with a fixed
            // default and the zoom drops to 3; since the Device itself changes, later no-fix tests
            // on it no longer match.
            if ((selectedDevice.getLon() >= 0)
                    && (selectedDevice.getLon() < 0.1)
                    && (selectedDevice.getLat() == 0)) {
                Toast.makeText(getActivity(),
                        getString(R.string.Tlocation_information),
                        Toast.LENGTH_SHORT).show();
                selectedDevice.setLat(39.92);
                selectedDevice.setLon(116.46);
                // No marker is refreshed on this path, so noLocationFlag stays set until something
                // calls refreshMarker.
                zoomLevel = 3;
                noLocationFlag = true;
            } else {
                if (selectedDevice.getLocWay() == 2) {
                    zoomLevel = 14;
                } else if (selectedDevice.getLocWay() == 3) {
                    zoomLevel = 16;
                } else if (selectedDevice.getLocWay() == 1) {
                    zoomLevel = 18;
                } else {
                    zoomLevel = 16;
                }
                refreshMarker(selectedDevice);
            }

            // Animates to the device's now-current position, which is the default on the no-fix
            // path.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(device
                    .getLatlng(), zoomLevel), 600L, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callDevice() {
        try {
            String mobile1 = null;
            String mobile2 = null;
            // mobile1 counts as empty when null or "", mobile2 when null or "0"; e.g. mobile1 ""
            // with mobile2 "0" is empty, mobile1 "123" with mobile2 "0" dials "123".
            mobile1 = selectedDevice.getMobile();
            mobile2 = selectedDevice.getMobile2();

            // Neither number: device types 4 and 5 open the dialer with no number, every other
            // type asks for one in showPhoneDialog.
            if (((mobile1 == null) || "".equals(mobile1))
                    && ((mobile2 == null) || "0".equals(mobile2))) {
                selectedMobile = null;
                // With no numbers, device types 4 and 5 open the dialer with an empty number
                // instead of the entry dialog.
                if ((selectedDevice.getDeviceType() == 4)
                        || (selectedDevice.getDeviceType() == 5)) {
                    CommonUtils.dialPhone(getActivity(), "");
                } else {
                    showPhoneDialog(selectedDevice);
                }

            } else if (((mobile1 != null) && !"".equals(mobile1))
                    && ((mobile2 != null) && !"0".equals(mobile2))) {


                // Both numbers: they go into mobileNumbers, which MobileListAdapter shows, and the
                // tapped row is dialled.
                mobileNumbers.clear();
                mobileNumbers.add(mobile1);
                mobileNumbers.add(mobile2);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View mobileListView = LayoutInflater.from(getActivity())
                        .inflate(
                                R.layout.select_mobile_to_call,
                                null);

                mobileList = (ListView) mobileListView
                        .findViewById(R.id.mobile_list);

                MobileListAdapter mobileListAdapter = new MobileListAdapter();
                mobileList.setAdapter(mobileListAdapter);

                builder.setView(mobileListView);
                final Dialog dialog = builder.create();
                dialog.show();

                // Tapping a row dismisses the dialog and dials the number at that position.
                mobileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        selectedMobile = mobileNumbers.get(position);
                        dialog.dismiss();

                        CommonUtils.dialPhone(getActivity(),
                                selectedMobile);

                    }
                });
            } else {
                // Exactly one number: the present one is dialled at once.
                if ((mobile1 == null) || "".equals(mobile1)) {
                    selectedMobile = selectedDevice.getMobile2();
                } else {
                    selectedMobile = selectedDevice.getMobile();
                }

                CommonUtils.dialPhone(getActivity(), selectedMobile);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void locateDevice(Device device) {
        try {
            // For the user's own device nothing is sent to the server; the local LocationTracker
            // is paused.
            if (device.getDeviceId() == ToroApplication.userContext.getSelf()
                    .getDeviceId()) {
                // Only other devices that are online get a locate command; offline ones just get a
                // toast.
                LocationTracker lt = LocationTracker
                        .getInstance(getActivity());


                lt.onTrackingPaused();
            } else {
                // Online devices go to requestDeviceLocate, which refuses while a locate flag for
                // that device is still set.
                if (device.getIsOnline() == 1) {
                    requestDeviceLocate(device);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.outline_cant_location,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; any other exception reaches
            // MenuClickListener's catch.
            e.printStackTrace();
        }

    }

    private void toggleMenu() {
        // While the no-location flag is set the menu is closed; otherwise it is only marked open,
        // and showMenuForDevice, called next in onFinish, actually opens it.
        if (this.noLocationFlag) {
            hideMenu();
        } else {
            if (friendAdapter != null) {
                friendAdapter.notifyDataSetChanged();
            }
            // Marks the menu as open so showMenuForDevice's isOpened check passes right after.
            menuGroup.setOpened(true);
        }


    }

    /**
     * Handles the menu items and the state view; each action reads selectedDevice, so a null
     * selection throws and is caught here.
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // Member settings open only for devices other than the user's own; the Device
                    // is sent inside a nested Bundle under "device".
                    case R.id.state:
                        if (selectedDevice != null
                                && !(selectedDevice.getDeviceId() == ToroApplication.userContext.getSelf().getDeviceId())) {
                            Intent intent = new Intent(getActivity(),
                                    MemberSettingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("device", selectedDevice);
                            intent.putExtra("device", bundle);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_refresh:
                        // Refresh uses requestLocation with locType 2, so the result comes back as
                        // code 5 with the success toast.
                        if (selectedDevice.getIsOnline() == 1) {
                            requestLocation(selectedDevice.getDeviceId(), 2);
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.outline_cant_update,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.menu_phone:


                        callDevice();
                        break;

                    case R.id.menu_location:


                        locateDevice(selectedDevice);
                        break;
                    case R.id.menu_foot:
                        openFootPrint();
                        break;
                    case R.id.menu_fence:
                        openFence();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Items are the views prebuilt in friendViews; convertView is never reused, so the list always
     * shows exactly the views refreshDeviceList built.
     */
    public class FriendListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Equals the number of items added by the last refreshDeviceList: the user's own entry
            // plus each device.
            return friendViews.size();
        }

        @Override
        public Object getItem(int position) {

            return friendViews.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            try {

                // The item at this position replaces convertView whatever convertView holds.
                itemView = friendViews.get(position);
                try {
                    ImageView bgIcon = (ImageView) itemView
                            .findViewById(R.id.bgIcon);
                    ImageView locatingIndicator = (ImageView) itemView
                            .findViewById(R.id.iv);
                    Device tmpDevice = (Device) itemView.getTag();
                    // The selected device's item gets the checked background, every other item the
                    // plain one.
                    if (selectedDevice != null
                            && (tmpDevice.getDeviceId() == selectedDevice
                            .getDeviceId())) {
                        bgIcon.setBackgroundResource(R.drawable.photo_bg_checked);
                    } else {
                        bgIcon.setBackgroundResource(R.drawable.photo_bg);
                    }

                    // For a flagged device each call flips the indicator's visibility, so repeated
                    // redraws make it alternate; unflagged devices always hide it.
                    if (locatingDevices.containsKey(tmpDevice.getDeviceId())) {
                        if (locatingIndicator.getVisibility() == View.VISIBLE) {
                            locatingIndicator.setVisibility(View.GONE);
                        } else {
                            locatingIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        locatingIndicator.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Steps of the locating view, called by AnimationStepListener at fixed repeat counts.
     */
    public interface LocatingCallback {
        void onLocatingStart();

        void onLocatingFetch();

        void onLocatingTimeout();

        void onLocatingStop();
    }

    /**
     * Counts repeats of the endless locating animation and fires one callback at each fixed count.
     */
    class AnimationStepListener implements Animation.AnimationListener {

        LocatingCallback callback = null;
        /**
         * Reset to 0 each time the animation starts, so every locate attempt counts from zero.
         */
        int stepCount = 0;

        public AnimationStepListener(LocatingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Each count fires its callback once: 30 start, 40 fetch, 50 timeout, 52 stop; stop
            // cancels the animation, so counting ends there.
            stepCount += 1;
            if (stepCount == 30) {
                callback.onLocatingStart();
            }

            if (stepCount == 40) {
                callback.onLocatingFetch();
            }

            if (stepCount == 50) {
                callback.onLocatingTimeout();
            }
            if (stepCount == 52) {
                callback.onLocatingStop();
            }


        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Starting the animation again restarts the step sequence from the beginning.
            stepCount = 0;
        }


    }

    /**
     * Polls every 500 ms. It idles while nothing is flagged or CoreService.firstLoad is false;
     * otherwise it prunes flags and asks the UI thread to rebuild the list.
     */
    class LocationPollThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                while (true) {
                    // An interrupt during this sleep reaches the outer catch and ends the thread
                    // as well.
                    if (locatingDevices.isEmpty() || !CoreService.firstLoad) {
                        sleep(500L);
                        continue;
                    }

                    // The concurrent map's iterator tolerates changes made by the UI and timer
                    // threads during the scan and supports remove.
                    for (Iterator<?> it = locatingDevices.keySet().iterator(); it
                            .hasNext(); ) {

                        // Turns the boxed key back into an int through its string form.
                        int key = Integer.parseInt(it.next() + "");
                        Device tmpDevice = ToroApplication.userContext
                                .findDevice(key);
                        // A flag stays while TimeUtil.isRecentUpdate returns false for the
                        // device's stopOver. Otherwise it is removed, except that a mode-3 Locator
                        // ends the scan and keeps its flag and those after it.
                        boolean isOutOfDate = TimeUtil
                                .isRecentUpdate(getActivity(),
                                        tmpDevice.getStopOver());
                        if (!isOutOfDate) {
                            continue;
                        }
                        if ((tmpDevice instanceof Locator)) {
                            Locator tmpLocator = (Locator) tmpDevice;
                            if (tmpLocator.getMode() == 3) {
                                break;
                            }
                        }


                        it.remove();

                    }

                    // Sent after every scan, even when nothing was removed, so the list keeps
                    // redrawing while flags remain.
                    handler.sendEmptyMessage(2);

                    try {
                        // Half a second between passes sets the redraw rate of the locating
                        // indicators.
                        sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // onDestroy interrupts the thread to end it.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on its Timer's thread 120 s after a locate request and drops the device's flag whatever
     * its value, even when no reply has come.
     */
    class HideFlagTask extends TimerTask {
        Device device;

        HideFlagTask(Device device) {
            this.device = device;
        }

        @Override
        public void run() {
            // The device ID is read from the Device captured when the task was made.
            if (locatingDevices.containsKey(device.getDeviceId())) {
                locatingDevices.remove(device.getDeviceId());
            }

        }

    }

    /**
     * Opens the device menu once the camera has reached the selected device, then refreshes the
     * panel.
     */
    public void showMenuForDevice() {
        try {
            // Nothing happens unless the menu was marked open first, as toggleMenu does in
            // onFinish.
            if (selectedDevice != null
                    && menuGroup.isOpened()) {
                // 设备
                if (selectedDevice.getDeviceType() != 11
                        && !(selectedDevice.getLatlng().latitude == 0 && selectedDevice
                        .getLatlng
                                ().longitude == 0)) {
                    // Device type 11 and devices at exactly (0, 0) never get the menu, but the
                    // panel below is still refreshed.
                    menuGroup.openMenu(selectedDevice, selectedDevice
                            .getDeviceType(), selectedDevice.getDeviceId());
                }
                // Also switches the panel back to its address view.
                updateDeviceInfo(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows mobileNumbers, which callDevice fills with the two numbers; a new row view is inflated
     * on every call.
     */
    class MobileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mobileNumbers.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            try {

                // Inflating with the parent and false gives the row the parent's layout params
                // without attaching it.
                itemView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.idlist_item, parent, false);
                try {
                    TextView userId = (TextView) itemView
                            .findViewById(R.id.useriditem);
                    userId.setText(mobileNumbers.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Filled by callDevice when a device has two numbers; positions match the rows of
     * MobileListAdapter.
     */
    List<String> mobileNumbers = new ArrayList<String>();

    /**
     * Shows the head in colour only when the device is online and the phone has a network;
     * otherwise the same bitmap is shown in grey.
     */
    public void setHeadImage(ImageView headImage, Bitmap headIconBitmap,
                             int isOnline) {
        try {
            if (isOnline == 1 && CommonUtils.isNetworkAvailable(getActivity())) {
                headImage.setImageBitmap(headIconBitmap);
            } else {
                // mutate gives the drawable its own state, so the grey filter is not shared with
                // other drawables.
                Drawable colorDrawable = new BitmapDrawable(
                        headIconBitmap);
                colorDrawable.mutate();
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0 turns every colour into grey.
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                        matrix);// 灰色显示
                colorDrawable.setColorFilter(filter);
                headImage.setImageDrawable(colorDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 移动到当前位置
     * 视野范围事件
     */
    public void moveCameraTo(Device tmpDevice) {
        // Keeps the current zoom level and animates for 600 ms with this fragment as callback.
        if (tmpDevice == null) {
            return;
        }

        try {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpDevice
                    .getLatlng(), zoomLevel), 600L, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载地址
     */
    public void loadAddress(final Device origin, final GeocodeSearch
            geocodeSearch) {

        // AMap's getFromLocation is a blocking network call, so it runs on its own thread; results
        // are handed to the UI thread through handler code 3.
        new Thread() {
            @Override
            public void run() {
                // The query uses the device's coordinates as they are when the thread runs.
                RegeocodeQuery query = buildRegeocodeQuery(origin.getLat(),
                        origin.getLon());
                try {
                    // On an AMapException or an empty address nothing is posted, so the panel
                    // keeps its cleared text or loading bar.
                    RegeocodeAddress results = geocodeSearch
                            .getFromLocation(query);
                    if (results != null && results.getFormatAddress() != null) {
                        // The address is stored in the device buffer before the message, because
                        // code 3 reads it from there.
                        origin.getDeviceBuffer().setPoi(
                                results.getFormatAddress());
                        Message msg = new Message();
                        GpsLocation bean = new GpsLocation();
                        msg.obj = bean;
                        msg.what = codeThird;
                        handler.sendMessage(msg);

                    }

                } catch (AMapException e) {
                    e.printStackTrace();

                }
            }
        }.start();

    }

    /**
     * 刷新Marker位置，包括添加到视野
     */
    public Marker refreshMarker(Device tmpDevice) {
        // Any marker refresh clears the no-location state set by showInitialDevice.
        noLocationFlag = false;
        Marker marker = markers.get(tmpDevice.getDeviceId());
        if (marker != null) {
            // The cached marker is removed from the map, from the cache and from lastPositions, so
            // createMarker builds a fresh icon for the current locWay and adjustOverlap does not
            // take the device's own old position for another device.
            markers.remove(tmpDevice.getDeviceId());
            // The lastPositions entry is removed only while it still maps this marker's latitude
            // to its longitude; an entry made later by another device on the same latitude stays.
            if (Double.valueOf(marker.getPosition().longitude).equals(lastPositions.get(marker.getPosition().latitude))) {
                lastPositions.remove(marker.getPosition().latitude);
            }
            marker.remove();
        }
        // The new marker takes the current position and icon, and adjustOverlap may shift it
        // again.
        marker = createMarker(tmpDevice);
        // Refreshing any device other than the selection hides the accuracy circle; refreshing the
        // selection redraws it unless the position is exactly (0, 0).
        if (selectedDevice == null
                || !(selectedDevice.getDeviceId() == (tmpDevice.getDeviceId
                ()))) {
            if (accuracyCircle != null) {
                accuracyCircle.setVisible(false);
            }
        } else {
            if ((selectedDevice.getLat() == 0)
                    && (selectedDevice.getLon() == 0)) {
                if (accuracyCircle != null) {
                    accuracyCircle.setVisible(false);
                }
            } else {
                updateAccuracyCircle(selectedDevice);
            }
        }
        return marker;
    }

    /**
     * Clear the address and show the loading bar
     */
    public void showLoading() {
        // Clears the address first so a stale address never shows with the bar.
        try {
            updateAddressText.setText("");
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideLoading() {
        try {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check reads selectedDevice while the circle uses tmpDevice; every caller in this class
     * passes selectedDevice.
     */
    public void updateAccuracyCircle(Device tmpDevice) {
        try {
            // Drawn unless both coordinates are 0; a position with just one zero coordinate still
            // gets a circle.
            if (selectedDevice != null
                    && (((selectedDevice.getLatlng().longitude != 0)) || (selectedDevice
                    .getLatlng().latitude != 0))) {
                int acuuracy = tmpDevice.getAccuracy();
                drawAccuracyCircle(tmpDevice.getLatlng(), acuuracy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Marker updateMarkerPosition(Device tmpDevice) {
        // 找到原来的marker，更新latLon并刷新界面
        Marker marker = markers.get(tmpDevice.getDeviceId());
        // An existing marker is only moved; its icon, visibility and lastPositions entry stay as
        // they were.
        if (marker != null) {
            marker.setPosition(tmpDevice.getLatlng());
        } else {
            // 增加新的
            marker = createMarker(tmpDevice);
        }
        // The accuracy circle follows the selected device only.
        if (selectedDevice != null
                && selectedDevice.getDeviceId() == tmpDevice.getDeviceId()) {
            updateAccuracyCircle(selectedDevice);
        }
        return marker;
    }

    /**
     * Add markers for all devices and move to the selected one
     */
    public void refreshAllMarkers() {
        // createMarker skips devices already cached, so only new devices get markers here.
        try {
            List<Device> deviceList = ToroApplication.userContext
                    .getDevices();

            // Devices first, then the user's own marker, which getDevices does not contain.
            for (int i = 0; i < (deviceList.size()); i++) {
                createMarker(deviceList.get(i));
            }
            createMarker(ToroApplication.userContext.getSelf());
            // moveCameraTo does nothing when there is no selection.
            moveCameraTo(selectedDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hide the menu if needed
     */
    public void hideMenu() {
        // Closes the menu only if it is open; onCameraChange calls this on every camera move.
        if (menuGroup != null) {
            if (menuGroup.isOpened()) {
                menuGroup.setOpened(false);
                menuGroup.closeMenu();
            }
        }
    }

    /**
     * 刷新所有设备
     */
    public void refreshDevices(Device device) {
        // Rebuilds the list first, so friendViews.get(0) below is the current user's own entry.
        refreshDeviceList();
        // The circle is removed from the map and dropped, so the next updateAccuracyCircle creates
        // a new one.
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
        // A null device moves or creates the marker of each device, but not the user's own marker.
        if (device == null) {
            List<Device> deviceList = ToroApplication.userContext
                    .getDevices();

            for (Device tmpDevice : deviceList) {
                updateMarkerPosition(tmpDevice);
            }

        } else {
            // A given device gets a rebuilt marker; if it is the selection it is selected again,
            // which moves the camera and reopens the menu.
            refreshMarker(device);
            if (selectedDevice != null
                    && (selectedDevice.getDeviceId() == (device.getDeviceId
                    ()))) {
                // A selected device with the no-fix value falls back to the user's own entry at
                // index 0 after a toast.
                if ((device.getLon() >= 0) && (device.getLon() < 0.1)
                        && (device.getLat() == 0)) {
                    Toast.makeText(getActivity(),
                            getString(R.string.Tlocation_information),
                            Toast.LENGTH_SHORT).show();
                    device = (Device) friendViews
                            .get(0).getTag();
                }

                selectDevice(device);
            }

        }
        // Runs for either branch and does nothing when there is no selection.
        updateAccuracyCircle(selectedDevice);
    }

    /**
     * 删除marker
     */
    public void removeMarker(Device device) {
        // Drops the device's marker and, if it was selected, the selection.
        Marker marker = markers.get(device.getDeviceId());
        if (marker != null) {
            markers.remove(device.getDeviceId());
            if (selectedDevice != null
                    && selectedDevice.getDeviceId() == device.getDeviceId()) {
                // With the selection gone, refreshDevices below draws no accuracy circle.
                selectedDevice = null;
            }
            marker.setVisible(false);
            marker.remove();
        }
        // Its locate flag goes too, as the poll thread looks up every flagged device.
        locatingDevices.remove(device.getDeviceId());
        // Clears every overlay on the map, not only this marker, so the caches are emptied with it
        // and the remaining devices are drawn again.
        aMap.clear();
        // aMap.clear has removed every marker, so every cached reference is stale and both caches
        // are emptied.
        markers.clear();
        lastPositions.clear();
        refreshDevices(null);
        // refreshDevices(null) only covers getDevices, so the user's own marker is added back
        // separately.
        createMarker(ToroApplication.userContext.getSelf());
    }

    /**
     * request device location
     *
     * @param tmpDevice device
     */
    public void requestDeviceLocate(final Device tmpDevice) {
        try {
            // A set flag of either value blocks a new command for the device until the reply, the
            // poll thread or the 120 s timer removes it.
            if (locatingDevices.containsKey(tmpDevice.getDeviceId())) {
                Toast.makeText(getActivity(),
                        R.string.location_system,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Value 2 marks a pending command; refreshDeviceList keeps it, unlike the value 1
                // flags.
                locatingDevices.put(tmpDevice.getDeviceId(), 2);
                // Schedules a HideFlagTask for 120 s later, so the flag is dropped even if no
                // reply comes.
                pendingTimers.add(scheduleTimeout(tmpDevice));

                // Switches the panel to its locating view and starts the animation that drives the
                // fetch and timeout steps.
                setLocatingState(false);

                // The command runs off the UI thread; its result always reaches the handler as
                // code 1 through finally.
                new Thread() {
                    LocDevieResponse response = null;

                    @Override
                    public void run() {
                        try {
                            response = RequestFactory.locDevice(
                                    ToroApplication.userContext.getSelf(), tmpDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Message msg = new Message();
                            msg.what = codeFirst;
                            msg.arg1 = tmpDevice.getDeviceId();
                            // The response code, or 0 when the request threw or returned null;
                            // code 1 treats everything but 1 as failure.
                            msg.obj = response != null ? response.getCode().intValue
                                    () : 0;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public Timer scheduleTimeout(Device device) {
        // Each call starts its own Timer, so each pending command has its own timer thread.
        Timer timer = new Timer();
        HideFlagTask task = new HideFlagTask(device);
        // 120000 ms is 2 minutes.
        timer.schedule(task, 120000L);

        return timer;
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
        if (ToroApplication.enableLog) {
            System.out.println("==============================onCameraChange");
        }
        // Any camera move closes the menu, including the animations this class starts; onFinish
        // opens it again when they end.
        hideMenu();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        try {
            if (ToroApplication.enableLog) {
                System.out.println("==============================onmaploadedonCameraChangeFinish");
            }
            // Keeps the zoom the camera really ended at, including zooms made by the user.
            zoomLevel = aMap.getCameraPosition().zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A cancelled animation does nothing, so the menu stays closed.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_loc:
                    if (!(selectedDevice.getDeviceId() == ToroApplication.userContext
                            .getSelf().getDeviceId())) {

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
        // Created before onCreateView, so the geocoder exists by the time updateDeviceInfo runs.
        geocodeSearch = new GeocodeSearch(getActivity());
    }

    /**
     * The menu's state view, found by initMenuGroup inside menuView.
     */
    private LinearLayout stateLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            if (ToroApplication.enableLog) {
                System.out
                        .println("=============================MapsActivity====onCreateView");
            }
            // initViews must run first, since the other setup steps use the views it finds and the
            // map it configures.
            view = inflater.inflate(R.layout.activity_maps, null);
            initViews(view, savedInstanceState, inflater);
            setupFriendList();
            initEmptyHook();
            bindClickListeners();
            // The receiver is registered with the activity and unregistered in onDestroy.
            registerActionReceiver();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ToroApplication.enableLog) {
            System.out
                    .println("=========================MapsActivity==onDestroy");
        }
        // Undoes the registration from onCreateView, destroys the MapView as AMap requires and
        // stops the poll thread.
        getActivity().unregisterReceiver(actionReceiver);
        mapView.onDestroy();
        if (pollThread != null) {
            // The interrupt ends the poll thread's loop during one of its sleeps.
            pollThread.interrupt();
        }
    }


    @Override
    public void onFinish() {
        // 移动到指定位置后显示菜单。视图移动完成后显示菜单。
        Log.i("MapsActivity", "移动完位置。。。，打开菜单");
        // Order matters: toggleMenu marks the menu open, which showMenuForDevice checks before
        // opening it.
        toggleMenu();
        showMenuForDevice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // The tag set by addHeadView holds the tapped Device.
            Device tmpDevice = (Device) view.getTag();
            // A device with the no-fix value falls back to the user's own entry at index 0 after a
            // toast.
            if ((tmpDevice.getLon() >= 0) && (tmpDevice.getLon() < 0.1)
                    && (tmpDevice.getLat() == 0)) {
                Toast.makeText(getActivity(),
                        getString(R.string.Tlocation_information),
                        Toast.LENGTH_SHORT).show();
                tmpDevice = (Device) friendViews
                        .get(0).getTag();
            }

            selectDevice(tmpDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng loc) {
    }

    @Override
    /**
     * 地图加载时调用。
     */
    public void onMapLoaded() {

        //第一步：加载listview。
        //第二步：加载地图。

        try {
            if (ToroApplication.enableLog) {
                System.out
                        .println("==============================onmaploaded");
            }
            // A static switch shared by all instances; while true the loaded map stays empty.
            if (!loadingDisabled) {

                try {
                    // Builds the list and, on the first call, starts the poll thread.
                    refreshDeviceList();

                    // The default selection is the first device in the user context, not the
                    // user's own entry.
                    if (selectedDevice == null) {
                        selectedDevice = ToroApplication.userContext
                                .getDeviceAt(0);
                    }
                    if (!mapLoadedOnce) {
                        mapLoadedOnce = true;


                    }
                    // Markers are created before the camera moves, so the selected device's marker
                    // exists when the camera arrives.
                    refreshAllMarkers();
                    // Also handles a first device with no fix by showing a default position at
                    // zoom 3.
                    showInitialDevice(selectedDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to AMap's default handling.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs onPause and onResume forwarded from the fragment's lifecycle.
        mapView.onPause();
        if (ToroApplication.enableLog) {
            System.out
                    .println("=========================MapsActivity==onPause");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ToroApplication.enableLog) {
            System.out.println("=========================MapsActivity==onStart");
        }
        try {
            // Skips the re-centre when nothing is selected or the selection has no position.
            if (selectedDevice == null
                    || selectedDevice.getLonlat() == null) {

                return;
            }

            // Re-centres on the selection one second after start, keeping the current zoom and
            // opening the menu through onFinish.
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                            (selectedDevice.getLatlng(), zoomLevel), 600L,
                            MapsActivity.this);
                }


            };

            // The task runs on a new Timer's thread after 1000 ms.
            new Timer().schedule(timerTask, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (ToroApplication.enableLog) {
            System.out.println("=========================MapsActivity==onStop");
        }
    }


    /**
     * Rounds to four decimals, e.g. 116.460049 gives "116.4600"; selectDevice uses it to test
     * whether the camera is already on a device.
     */
    DecimalFormat coordFormat = new DecimalFormat("######0.0000");

    private ListView mobileList;

    private String selectedMobile = null;

    /**
     * Written by modifyDeviceMobile's thread and read by phoneHandler after that thread's message
     * arrives.
     */
    DeviceModifyResponse modifyResponse = null;
    private GeocodeSearch geocodeSearch;
    /**
     * The last camera target chosen by selectDevice; comparing with it decides whether a new
     * animation is needed.
     */
    private LatLng lastTargetLatLng = null;

    /**
     * Asks for a number when a device has none; a valid one is dialled and saved to the server for
     * that device.
     */
    private void showPhoneDialog(final Device device) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.edit_phone_number_dialog_view, null);
            builder.setView(dialogView);
            builder.setTitle(R.string.set_phone_tip);

            final EditText phoneInput = ((EditText) dialogView
                    .findViewById(R.id.phoneNumber));
            Button okButton = (Button) dialogView.findViewById((R.id.okbutton));
            Button cancelButton = (Button) dialogView.findViewById((R.id
                    .cancelButton));

            // Built before the button listeners because both of them dismiss it.
            final Dialog dialog = builder.create();

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mobileNumber = phoneInput.getText().toString();
                    // An invalid number keeps the dialog open and shows the length hint.
                    if (CommonUtils
                            .isPhoneNumber(mobileNumber, 1)) {
                        dialog.dismiss();
                        CommonUtils.dialPhone(
                                getActivity(), mobileNumber);
                        // The number is saved after dialling, on a background thread whose result
                        // reaches phoneHandler.
                        modifyDeviceMobile(device, mobileNumber);
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.reg_phone_len_tip, Toast.LENGTH_LONG)
                                .show();
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that built the fragment after modifyDeviceMobile finishes and copies the
     * new number into the local selection only when the server reported success.
     */
    public Handler phoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The number is written to selectedDevice, not to the Device that was passed to
                // modifyDeviceMobile.
                if (modifyResponse != null
                        && modifyResponse
                        .isSuccess()) {
                    selectedDevice.setMobile((String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


}
