/*
 * Shows the signed-in user's own device and every device in ToroApplication.userContext as
 * head-icon markers on a Google map. A panel shows the selected device's fix time, locate mode,
 * accuracy, city and address, and a pop-up menu offers calling, locating, waking, tracking, fences
 * and footprints. Server calls, reverse geocoding and the locate poll run on plain threads that
 * post Message codes to uiHandler, which merges fixes into the shared Device objects and updates
 * views on the main thread; a broadcast receiver feeds member, location and connectivity changes
 * into the same paths. onCreateView builds the views, menu, preferences and receiver, but
 * googleMap stays null until onMapReady picks selectedDevice from
 * MainMenusActivity.selectedDevicePage and draws the markers. pendingRequests, selectedDevice and
 * the markers map are the state these paths share.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pridanor.together.api.response.WakeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnBitmapLoadedListener;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.service.LocationTracker;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.GeoUtils;
import com.pridanor.together.view.MenuViewGroup;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for view clicks, map and marker clicks, and camera moves and
 * idles, and it is also the CancelableCallback. Every animateCamera call here passes this, so
 * onFinish runs refreshInfo once a camera move completes, and onCancel does nothing when a move is
 * interrupted.
 */
public class GoogleMaps extends Fragment implements
		OnClickListener, OnMapReadyCallback,
		GoogleMap.CancelableCallback, OnCameraIdleListener,
		OnCameraMoveListener, OnMapClickListener, OnMarkerClickListener {

	/**
	 * Stages of one locate run, called in order by LocateAnimationListener as the locate animation
	 * repeats. The implementation built in initViews changes the status text, polls the server
	 * once for a fresh fix, shows the timeout text and finally ends the run.
	 */
	public interface LocateCallback {
		void onPreparing();

		void onRequest();

		void onTimeout();

		void onStopped();
	}

	private MenuViewGroup menuGroup = null;
	private View menuView = null;
	private MapView mapView;
	private RelativeLayout satelliteLayout;
	private RelativeLayout noLocationLayout;
	private LinearLayout locLayout;
	private LinearLayout poiAddressLayout;
	private LinearLayout locationLayout;
	private LinearLayout cityLayout;
	private LinearLayout navigationLayout;
	private LinearLayout stateLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout addressLayout;
	private GoogleMap googleMap;
	private ProgressBar loadingProgress;

	private TextView updateTimeView;
	private TextView updateModeView;
	private TextView moveView;
	private TextView updateAddressView;
	private TextView locView;
	private TextView cityView;
	private TextView cityRightView;
	private TextView nickNameView;

	private ImageView satelliteIcon;
	private ImageView locTypeIcon;
	private ImageView locatePointIcon;

	/**
	 * Slides the locate-point icon from x 0 to the screen width minus 60 pixels, 1000 ms per pass,
	 * repeating until setLocatingState(true) cancels it; its listener counts the passes to time
	 * the locate stages.
	 */
	private TranslateAnimation locateAnimation;

	private boolean isFirst = true;

	/**
	 * This maps a device id to a flag meaning a locate command is in flight, so requestLocate
	 * refuses a second request. Entries are cleared by result messages, by setLocatingState(true)
	 * for the selected device, or after 120 s by DeviceTimeoutTask on its Timer thread, so the
	 * map is synchronized.
	 */
	private Map<Integer, Integer> pendingRequests = Collections.synchronizedMap(new HashMap<Integer, Integer>());

	private boolean isLocating = false;

	/**
	 * The device whose panel and menu are shown. onMapReady, selectDevice and the
	 * action_device_refresh broadcast set it, and removeMarker sets it to null when that device is
	 * deleted; many methods here read it without a null check.
	 */
	public Device selectedDevice = null;

	/**
	 * Zoom used by every camera animation. selectDevice and refreshSelected set it from the locate
	 * way (14 for 2, 18 for 1, 16 otherwise), and onCameraIdle overwrites it with the zoom the
	 * user left the map at.
	 */
	private float zoomLevel = 16;

	/**
	 * One marker per device id; each marker's tag holds the same id, which onMarkerClick reads
	 * back. googleMap.clear() in removeMarker invalidates them, so the map is cleared alongside
	 * it.
	 */
	public Map<Integer, Marker> markers = new HashMap<Integer, Marker>();

	/**
	 * Keyed by latitude with the longitude as value, filled by updateLastLocation as markers are
	 * created. Double keys match only on exactly equal latitudes.
	 */
	public Map<Double, Double> lastLocations = new HashMap<Double, Double>();
	/**
	 * Message.what values that uiHandler switches on: 1 locate-command result, 3 reverse-geocode
	 * done, 4 fix fetched quietly, 5 fix fetched after a manual refresh, 6 refreshInfo, 7 end of
	 * the locating state, 8 wake result.
	 */
	public final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeSeven = 7;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private final int codeEight = 8;
	/**
	 * Each requestLocate adds the Timer that clears its pending flag after 120 s.
	 */
	private List<Timer> timers = new ArrayList<Timer>();
	private BroadcastReceiver receiver = null;
	private IntentFilter filter = null;
	/**
	 * Position of the selected device the last time selectDevice animated to it. selectDevice
	 * compares the new selection against it to decide whether a camera move is needed.
	 */
	private LatLng lastLatLng = null;
	/**
	 * Set by onMarkerClick when the selected device's own marker is tapped. Until onCameraIdle
	 * consumes it, onCameraMove leaves the menu open, and onCameraIdle then opens the info panel
	 * and clears the flag.
	 */
	public boolean markerSelected = false;

	/**
	 * Four decimal places, so camera target and device position are compared to about 0.0001
	 * degree; for example, 22.54318 and 22.54321 both format as "22.5432".
	 */
	private DecimalFormat coordFormat = new DecimalFormat("######0.0000");

	/**
	 * type is handed to requestWake and comes back as arg1 of the codeEight result: 0 from
	 * wakeAndLocate only reports success, while 1 from openTrack also opens the track screen. The
	 * dialog cannot be cancelled, so one of its two buttons must close it.
	 */
	private void showWakeDialog(final int type) {
		wakeDialog = new AlertDialog.Builder(getActivity()).create();
		wakeDialog.setCancelable(false);
		wakeDialog.show();

		// The custom layout is set after show(), once the dialog has built its window, and both
		// buttons are looked up inside it.
		wakeDialog.setContentView(R.layout.alert_wake);
		Button btSure = (Button) wakeDialog.findViewById(R.id.bt_sure);
		Button btCancel = (Button) wakeDialog.findViewById(R.id.bt_cancel);
		btSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wakeDialog.dismiss();
				// The field is cleared so the next showWakeDialog builds a fresh dialog.
				wakeDialog = null;

				requestWake(type);
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wakeDialog.dismiss();
				wakeDialog = null;

			}
		});

	}

	/**
	 * Fetches the latest fix for one device on a thread. messageType 1 (from the
	 * action_sing_redot_map_loc broadcast) is silent and posts codeFour. Any other type (2 from
	 * the refresh menu item) toasts first and posts codeFive, which toasts success.
	 */
	private void requestDeviceLocation(final int deviceId, final int messageType) {
		try {
			if (messageType != 1)
				Toast.makeText(getActivity(),
						getString(R.string.refresh_locaion_ing),
						Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					try {
						FriendsLocResponse resp = RequestFactory
								.friendsLoc(
										DeviceHelper.newDevice(ToroApplication.userContext
												.getSelf().getDeviceId()),
										DeviceHelper.newDevice(deviceId)
												.getDeviceId() + "", 0);
						// Only a successful response posts a message, and only the first GpsBean
						// of the list is used. A failed or throwing request produces no message
						// and no toast.
						if (resp != null && resp.isSuccess()) {
							Message message = new Message();
							message.obj = resp.getList().get(0);
							if (messageType == 1)
								message.what = codeFour;
							else
								message.what = codeFive;

							uiHandler.sendMessage(message);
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
	 * Looks up every panel view, builds the locate animation with its stage callbacks, starts the
	 * MapView, and attaches the menu layout. The map itself arrives later through getMapAsync in
	 * onMapReady, so nothing here touches googleMap.
	 */
	private void initViews(View rootView, Bundle savedInstanceState,
			LayoutInflater inflater) {
		try {
			noLocationLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_nolocation);
			locLayout = (LinearLayout) rootView.findViewById(R.id.ll_loc);
			poiAddressLayout = (LinearLayout) rootView
					.findViewById(R.id.ll_poiaddrdss);
			locationLayout = (LinearLayout) rootView
					.findViewById(R.id.ll_location);
			cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_city);
			navigationLayout = (LinearLayout) rootView
					.findViewById(R.id.ll_navigation);
			addressLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_address);
			updateTimeView = (TextView) rootView
					.findViewById(R.id.tv_updatatime);
			updateModeView = (TextView) rootView
					.findViewById(R.id.tv_updatamode);
			moveView = (TextView) rootView.findViewById(R.id.tv_move);
			updateAddressView = (TextView) rootView
					.findViewById(R.id.tv_updataaddress);
			locView = (TextView) rootView.findViewById(R.id.tv_loc);
			cityView = (TextView) rootView.findViewById(R.id.tv_city);
			cityRightView = (TextView) rootView.findViewById(R.id.tv_city_rig);
			nickNameView = (TextView) rootView.findViewById(R.id.tv_nickName);
			locatePointIcon = (ImageView) rootView
					.findViewById(R.id.iv_locatpoint);
			satelliteIcon = (ImageView) rootView.findViewById(R.id.iv_satellite);
			locTypeIcon = (ImageView) rootView.findViewById(R.id.iv_loc_type);

			// TranslateAnimation with absolute values moves in pixels, so the slide spans nearly
			// the full screen width at any density.
			locateAnimation = new TranslateAnimation(0,
					CommonUtils.getScreenWidth(getActivity()) - 60, 0, 0);
			locateAnimation.setDuration(1000);
			locateAnimation.setRepeatCount(Animation.INFINITE);
			locateAnimation
					.setAnimationListener(new LocateAnimationListener(
							new LocateCallback() {

								@Override
								public void onPreparing() {
									locView.setText("正在准备接收位置中...");

								}

								// About 30 s into a run, asks the server once for the selected
								// device's fix. A fix is accepted only if it is less than 3
								// minutes old (180000 ms) and is then posted as codeFour; anything
								// else shows the timeout text.
								@Override
								public void onRequest() {
									new Thread() {
										public void run() {
											try {
												FriendsLocResponse res = RequestFactory
														.friendsLoc(
																ToroApplication.userContext
																		.getSelf(),
																String.valueOf(selectedDevice
																		.getDeviceId()), 0);
												Log.d("recv res:", res
														.toString());
												if (res.isSuccess()
														&& res.getList() != null) {
													GpsBean gps = res.getList()
															.get(0);
													// Example: a fix stamped 100 s ago gives 100000 <
													// 180000 and is posted; one stamped 5 minutes ago
													// gives 300000 and falls to onTimeout.
													if ((System
															.currentTimeMillis() - gps
															.getTime()) < 3 * 60 * 1000) {
														Message message = new Message();
														message.obj = gps;
														message.what = codeFour;

														uiHandler
																.sendMessage(message);
													} else {
														onTimeout();
													}
												} else {
													onTimeout();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								}

								@Override
								public void onTimeout() {
									locView.setText(getString(R.string.location_timeout));
								}

								// At the last stage the run ends through setLocatingState(true),
								// which cancels the animation and drops the selected device's
								// pending flag.
								@Override
								public void onStopped() {
									setLocatingState(true);

								}
							}));

			mapView = (MapView) rootView.findViewById(R.id.map_google);
			// MapView needs its host to forward lifecycle calls. onCreate is forwarded here before
			// getMapAsync, and onResume, onPause, onLowMemory and onDestroy are forwarded by the
			// fragment methods further down.
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);

			View menuParentView = rootView.findViewById(R.id.rl_rootView);

			// inflate with a root and no attach flag attaches the menu layout to rl_rootView and
			// returns that root, so menuView is the container. initMenuGroup finds R.id.state by
			// searching inside it.
			menuView = inflater.inflate(R.layout.menu_group, (ViewGroup) menuParentView);

			loadingProgress = (ProgressBar) rootView
					.findViewById(R.id.pb_loading);
			satelliteLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_satellite);
			loadingLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_loading);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by the requestWake thread and read by the codeEight branch. It keeps the last call's
	 * value, and null there is reported as a failed refresh.
	 */
	private WakeResponse wakeResponse = null;
	/**
	 * Written by the updateMobileNumber thread and read by mobileHandler to decide whether the new
	 * number is stored locally.
	 */
	DeviceModifyResponse modifyResponse = null;

	/**
	 * Runs on the main thread after each updateMobileNumber attempt, with the entered number in
	 * msg.obj. The number is copied onto selectedDevice only when the modify response reports
	 * success.
	 */
	public Handler mobileHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				if (modifyResponse != null && modifyResponse.isSuccess()) {
					selectedDevice
							.setMobile((String) msg.obj);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends the user id, device id and new number as a DeviceModifyRequest on a thread. The
	 * finally block posts the number to mobileHandler whether or not execute threw, so the handler
	 * always runs once per call.
	 */
	private void updateMobileNumber(final Device device, final String mobile) {
		try {
			Thread th = new Thread() {
				public void run() {
					super.run();
					try {
						DeviceModifyRequest request = new DeviceModifyRequest();
						request.setUserId(Integer.valueOf(ToroApplication.userContext.getSelfId()));
						request.setDeviceId(Integer.valueOf(device.getDeviceId()));
						request.setMobile(mobile);
						modifyResponse = TogetherClient.execute(request);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = mobile;
						mobileHandler.sendMessage(msg);
					}
				}
			};
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single circle shared by whichever device was drawn last. It is created lazily by
	 * drawAccuracyCircle, then only moved and resized; updateDevice and removeMarker drop it so it
	 * is recreated.
	 */
	private Circle accuracyCircle = null;

	/**
	 * The radius is in meters, as CircleOptions takes it. If googleMap is still null, nothing is
	 * drawn and accuracyCircle stays null, so a later call tries to create it again.
	 */
	private void drawAccuracyCircle(LatLng center, int radius) {
		if (accuracyCircle == null) {
			if (googleMap != null) {
				accuracyCircle = googleMap.addCircle(new CircleOptions()
						.center(center).radius(radius)
						.strokeColor(Color.BLUE));
				// Alpha 15 of 255 on pure blue gives a nearly transparent fill behind the 1-pixel
				// blue outline.
				accuracyCircle.setFillColor(Color
						.argb(15, Color.red(Color.BLUE), Color.green(Color.BLUE),
								Color.blue(Color.BLUE)));
				accuracyCircle.setStrokeWidth(1);
			}
		} else {
			accuracyCircle.setVisible(true);
			accuracyCircle.setCenter(center);
			accuracyCircle.setRadius(radius);
		}

	}

	/**
	 * Shown by requestWake while the wake call runs and dismissed by the codeEight branch; each
	 * showProgress replaces it with a new dialog.
	 */
	private ProgressDialog progressDialog = null;

	private void showProgress(String msg) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Despite the parameter name, true ends a locate run: it shows the address panel, hides the
	 * locating panel, stops the animation and clears the pending flag of selectedDevice. false
	 * starts a run. selectDevice and updateLocationInfo call it with true, so any fresh selection
	 * or panel update ends a run that is in progress.
	 */
	private void setLocatingState(boolean isLocating) {
		try {
			if (isLocating) {
				poiAddressLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.GONE);
				locateAnimation.cancel();
				pendingRequests.remove(selectedDevice.getDeviceId());
			} else {
				// Starting a run swaps the address panel for the locating panel. startAnimation
				// resets the listener's repeatCount through onAnimationStart, so the stage timings
				// restart at zero.
				poiAddressLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.VISIBLE);
				locView.setText(getString(R.string.location_system));

				locatePointIcon.startAnimation(locateAnimation);
				locateAnimation.startNow();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Built without an explicit Looper, so it is bound to the thread that creates the fragment
	 * (the main thread), and every branch may touch views. The outer try means an exception in one
	 * branch is printed and the message is dropped.
	 */
	public Handler uiHandler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// arg1 is the device id and obj is the code that requestLocate posted. Code 1
				// returns early and leaves the pending flag set, so the 120 s timer or an arriving
				// fix clears it.
				case codeOne:
					int did = msg.arg1;
					if (msg.obj != null) {
						int retCode = Integer.parseInt("" + msg.obj);
						if (retCode == 1)
							return;
						// -1 means requestLocate got no response at all.
						if (retCode == -1)
							Toast.makeText(getActivity(),
									R.string.send_loc_instr_failed,
									Toast.LENGTH_SHORT).show();
						else {
							// Any other code, 0 included, lands here, for example obj 0 parses to
							// 0 and shows the failure text with CommonUtils.formatErrorCode(0,
							// ...) appended.
							String errorMessage = getString(
									R.string.getlocation_failed)
									+ " "
									+ CommonUtils.formatErrorCode(retCode,
											getActivity());
							Toast.makeText(getActivity(), errorMessage,
									Toast.LENGTH_SHORT).show();
						}
						// updateLocationInfo also ends the locating state, and the flag is removed
						// so the user may try again at once.
						updateLocationInfo();
						pendingRequests.remove(did);
					}
					break;

				// Posted by reverseGeocode when its thread finishes, whether or not an address was
				// found. It stops the loading indicator and shows the city and address stored in
				// the device buffer.
				case codeThree:
					try {
						hideLoading();
						addressLayout.setVisibility(View.VISIBLE);
						String city = selectedDevice.getDeviceBuffer().getCity();
						String poi = selectedDevice.getDeviceBuffer().getPoi();
						// Both strings empty means no address was ever stored for this device, so
						// a failure text replaces the address.
						if ("".equals(city) && "".equals(poi)) {
							cityView.setText("");
							cityRightView.setVisibility(View.GONE);
							updateAddressView.setText(getString(R.string.get_address_failed));
							return;
						}

						if (selectedDevice.getDeviceBuffer().getCity()
								.equals("")) {
							cityView.setText("");
							cityRightView.setVisibility(View.GONE);
						} else {
							cityView.setText(selectedDevice.getDeviceBuffer()
									.getCity());
							cityRightView.setVisibility(View.VISIBLE);
						}

						// An address longer than 54 bytes in gb2312 is cut to the characters that
						// fit in the first 54 GBK bytes, plus "..". For example, 30 two-byte
						// characters (60 bytes) are cut to 27 characters.
						if (poi.getBytes("gb2312").length > 54) {
							int len = countGbkChars(poi.getBytes("GBK"), 54);
							updateAddressView.setText(poi.substring(0, len)
									+ "..");
						} else {
							updateAddressView.setText(poi);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// A null obj comes from LocationRequestThread when the request failed, threw or
				// returned no list: the flag is cleared and, for the selected device, the timeout
				// text is shown. Otherwise the fix is merged into the cached Device from
				// userContext.
				case codeFour: {
					try {
						if (msg.obj == null) {
							pendingRequests.remove(msg.arg1);
							if (msg.arg1 == selectedDevice.getDeviceId()) {
								locView.setText(getString(R.string.location_timeout));
							}
							return;
						}
						GpsBean gpsBean = (GpsBean) msg.obj;
						int deviceId = gpsBean.getDeviceId();
						pendingRequests.remove(deviceId);
						Device device = ToroApplication.userContext.findDevice(deviceId);
						if (!StringUtils.isEmpty(device.getRemarkName())) {
							device.getRemarkName();
						} else {
							device.getNickName();
						}

						if (device != null) {
							// A fix with locate way 2 replaces the stored position only when
							// GeoUtils.getDistance from it exceeds 500, or when the device has no
							// position yet (longitude in [0, 0.1) and latitude exactly 0). Fixes
							// of any other way always replace it.
							if (gpsBean.getLocWay() == 2) {
								if (GeoUtils
										.getDistance(
												device.getLat(),
												device.getLon(),
												gpsBean.getGpsLocation()
														.getLat(),
												gpsBean.getGpsLocation()
														.getLon()) > 500) {
									device.setLon(gpsBean.getGpsLocation()
											.getLon());
									device.setLat(gpsBean.getGpsLocation()
											.getLat());
									device.setLocWay(gpsBean.getLocWay());
									device.setAccuracy(gpsBean.getAccuracy());
									device.setSatellite(gpsBean
											.getGpsLocation().getSatellite());
									device.setMove(gpsBean.getMove());
									device.setSpeed(gpsBean.getGpsLocation()
											.getSpeed());

								} else if (device.getLon() >= 0
										&& device.getLon() < 0.1 && device
										.getLat() == 0) {
									device.setLon(gpsBean.getGpsLocation()
											.getLon());
									device.setLat(gpsBean.getGpsLocation()
											.getLat());
									device.setLocWay(gpsBean.getLocWay());
									device.setAccuracy(gpsBean
											.getAccuracy());
									device.setSatellite(gpsBean
											.getGpsLocation().getSatellite());
									device.setMove(gpsBean.getMove());
									device.setSpeed(gpsBean
											.getGpsLocation().getSpeed());
								}

							} else {
								device.setLon(gpsBean.getGpsLocation().getLon());
								device.setLat(gpsBean.getGpsLocation().getLat());
								device.setLocWay(gpsBean.getLocWay());
								device.setAccuracy(gpsBean.getAccuracy());
								device.setSatellite(gpsBean.getGpsLocation()
										.getSatellite());
								device.setMove(gpsBean.getMove());
								device.setSpeed(gpsBean.getGpsLocation()
										.getSpeed());
							}
							// The stop-over pair is taken from every fix, even one whose position
							// was not applied.
							device.setStopOver(gpsBean.getStopOver());
							// The stamp feeds onMapReady's 10 s check, so a fix merged here
							// suppresses another fetch when the map reopens soon after.
							device.setRequestloctm(System.currentTimeMillis());

							if (selectedDevice != null
									&& selectedDevice.getDeviceId() == deviceId) {
								selectedDevice.setDeviceLatLng(
										device.getLatlng(),
										device.getStopOver());
								updateLocationInfo();
								moveCameraTo(device);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;

				// Same merge as codeFour with a success toast first, but it only arrives after a
				// successful response, so obj is never null. It does not stamp the request time.
				case codeFive: {
					try {
						String message = getString(R.string.refresh_locaion_sucess);
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_LONG).show();
						GpsBean gpsBean = (GpsBean) msg.obj;
						int deviceId = gpsBean.getDeviceId();

						pendingRequests.remove(deviceId);
						Device device = ToroApplication.userContext.findDevice(deviceId);

						// A fix for an id no longer in userContext is only logged and changes
						// nothing.
						if (device == null) {
							LogUtil.logWarning("UpdateDevicesLatLonTask",
									"new friendId[" + deviceId
											+ "] not found in current friendList");
							return;
						} else {
							if (gpsBean.getLocWay() == 2) {
								if (GeoUtils
										.getDistance(
												device.getLat(),
												device.getLon(),
												gpsBean.getGpsLocation()
														.getLat(),
												gpsBean.getGpsLocation()
														.getLon()) > 500) {
									device.setLon(gpsBean.getGpsLocation()
											.getLon());
									device.setLat(gpsBean.getGpsLocation()
											.getLat());
									device.setLocWay(gpsBean.getLocWay());
									device.setAccuracy(gpsBean.getAccuracy());
									device.setSatellite(gpsBean
											.getGpsLocation().getSatellite());
									device.setMove(gpsBean.getMove());
									device.setSpeed(gpsBean.getGpsLocation()
											.getSpeed());

								} else if (device.getLon() >= 0
										&& device.getLon() < 0.1 && device
										.getLat() == 0) {
									device.setLon(gpsBean.getGpsLocation()
											.getLon());
									device.setLat(gpsBean.getGpsLocation()
											.getLat());
									device.setLocWay(gpsBean.getLocWay());
									device.setAccuracy(gpsBean
											.getAccuracy());
									device.setSatellite(gpsBean
											.getGpsLocation().getSatellite());
									device.setMove(gpsBean.getMove());
									device.setSpeed(gpsBean
											.getGpsLocation().getSpeed());
								}

							} else {
								device.setLon(gpsBean.getGpsLocation().getLon());
								device.setLat(gpsBean.getGpsLocation().getLat());
								device.setLocWay(gpsBean.getLocWay());
								device.setAccuracy(gpsBean.getAccuracy());
								device.setSatellite(gpsBean.getGpsLocation()
										.getSatellite());
								device.setMove(gpsBean.getMove());
								device.setSpeed(gpsBean.getGpsLocation()
										.getSpeed());
							}
							device.setStopOver(gpsBean.getStopOver());
						}

						if (selectedDevice != null
								&& selectedDevice.getDeviceId() == deviceId) {
							selectedDevice.setDeviceLatLng(device.getLatlng(),
									device.getStopOver());
							updateLocationInfo();
							moveCameraTo(device);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;

				// selectDevice sends this when no camera animation will run (no position, or the
				// camera is already there), because onFinish would otherwise be the one calling
				// refreshInfo.
				case codeSix:
					try {
						refreshInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Posted by LocationRequestThread one second after its codeFour. It ends the
				// locating state only if that device is still the selected one.
				case codeSeven:
					try {
						if (msg.arg1 == selectedDevice.getDeviceId()) {
							setLocatingState(true);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Result of requestWake, with arg1 carrying the type from showWakeDialog. The
				// progress dialog is dismissed first in every case.
				case codeEight:
					try {
						if (progressDialog != null)
							progressDialog.dismiss();

						if (wakeResponse == null) {
							Toast.makeText(getActivity(),
									R.string.refresh_failed, Toast.LENGTH_LONG)
									.show();
						} else {
							if (!wakeResponse.isSuccess())
								Toast.makeText(
										getActivity(),
										wakeResponse
												.getErrorMessage(getActivity()),
										Toast.LENGTH_SHORT).show();
							else {
								// Stores the success time under "wake"; wakeAndLocate and
								// openTrack then refuse another wake for 5 minutes.
								wakeCache.setMakeTime("wake",
										System.currentTimeMillis());
								// Type 0 only confirms the wake; type 1 confirms and opens
								// GoogleTrackActivity for the selected device under the "did"
								// extra.
								if (msg.arg1 == 0)
									Toast.makeText(getActivity(),
											R.string.wake_success_location,
											Toast.LENGTH_LONG).show();
								else {
									Toast.makeText(getActivity(),
											R.string.wake_success_track,
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(getActivity(),
											GoogleTrackActivity.class);
									intent.putExtra("did",
											selectedDevice.getDeviceId());
									startActivity(intent);
								}
							}
						}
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
	 * menuView is the rl_rootView container (see initViews), so the state view is found inside the
	 * attached menu layout. Both the menu items and the state view share the same click handling.
	 */
	private void initMenuGroup() {
		menuGroup = new MenuViewGroup();
		menuGroup.init(getActivity(), menuView, new MenuClickListener());
		stateLayout = (LinearLayout) menuView.findViewById(R.id.state);
		stateLayout.setOnClickListener(new MenuClickListener());
	}

	/**
	 * Handles every menu item for selectedDevice. A Locator whose activate value is -1 gets the
	 * no_pro toast for any item, the state view included, and nothing else happens.
	 */
	class MenuClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if ((selectedDevice instanceof Locator)
					&& (((Locator) selectedDevice).getActivate() == -1)) {
				Toast.makeText(getContext(), R.string.no_pro,
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				switch (v.getId()) {
				case R.id.menu_phone:

					callDevice();
					break;
				case R.id.menu_location:

					locateDevice();
					break;
				case R.id.menu_fence:

					openFence();
					break;
				case R.id.menu_foot:

					openFootPrint();
					break;
				// Refresh needs the device to be online. Offline devices get one of two toasts
				// depending on ToroApplication.mode, which the connectivity broadcast sets to 1
				// when a network is available and to 0 otherwise.
				case R.id.menu_refresh:
					if (selectedDevice.getIsOnline() == 1) {
						requestDeviceLocation(selectedDevice.getDeviceId(), 2);
					} else if (ToroApplication.mode == 1) {
						Toast.makeText(getActivity(),
								R.string.outline_cant_update, Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(getActivity(),
								R.string.un_connection, Toast.LENGTH_LONG)
								.show();
					}
					break;
				case R.id.menu_positioner:

					openTrack();
					break;
				// Member settings open for any device but the user's own.
				case R.id.state:

					if (selectedDevice != null
							&& selectedDevice.getDeviceId() != ToroApplication.userContext
									.getSelf().getDeviceId()) {
						Intent intent = new Intent(getActivity(),
								MemberSettingActivity.class);
						// The device travels as a Serializable inside a Bundle stored under
						// "device", so MemberSettingActivity must read the bundle extra first.
						Bundle bundle = new Bundle();
						bundle.putSerializable("device", selectedDevice);
						intent.putExtra("device", bundle);
						startActivity(intent);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * wakeCache must exist before any menu click reaches wakeAndLocate or openTrack, which read
	 * the wake time from it.
	 */
	private void initPreferences() {
		try {
			wakeCache = new AppPreferences(getActivity());
			initMenuGroup();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AppPreferences wakeCache = null;

	/**
	 * Registered on the host activity in onCreateView and unregistered in onDestroyView, so it
	 * only works while the view exists. onReceive runs on the main thread, which lets each case
	 * touch views and markers directly.
	 */
	private void registerActionReceiver() {
		try {
			filter = new IntentFilter();
			filter.addAction("action_refresh_memberlist");
			filter.addAction("action_device_refresh");
			filter.addAction("action_sing_redot_map_loc");
			filter.addAction("get_frinds_list_all");
			filter.addAction("action_refresh_loc");
			filter.addAction("action_sing_redot_mY_loc");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();
					switch (action) {
					// Page 0 is the user's own device; any other page n selects
					// getDeviceList().get(n - 1), for example page 3 selects index 2.
					case "action_device_refresh":

						Device device = null;
						if (MainMenusActivity.selectedDevicePage == 0)
							device = ToroApplication.userContext.getSelf();
						else
							device = ToroApplication.userContext.getDeviceList()
									.get(MainMenusActivity.selectedDevicePage - 1);

						selectDevice(device);
						break;
					// Repositions every member's marker and reselects the current device.
					case "get_frinds_list_all":
						updateDevice(null);
						break;
					// Quietly fetches the fix of the device named in the TTwoModels extra; the
					// result arrives later as codeFour.
					case "action_sing_redot_map_loc":

						TTwoModels addSXModel = (TTwoModels) intent
								.getBundleExtra("twomodelbundle")
								.getSerializable("twomodel");
						requestDeviceLocation(addSXModel.getDevice_id(), 1);
						// falls through to refresh the own location as well
					case "action_sing_redot_mY_loc":
						if (selectedDevice != null
								&& selectedDevice.getIsme() == 1) {
							updateLocationInfo();
							moveCameraTo(selectedDevice);
						}
						break;
					case "action_refresh_memberlist":
						Bundle bundle = intent.getExtras();
						if (bundle != null) {
							// Senders put "type" (1 add, 2 delete, 3 head icon) and the device id "did".
							int did = bundle.getInt("did");
							Device userDevice = ToroApplication.userContext.findDevice(did);
							String action2 = "";
							try {
								// Bundle.getInt returns 0 for a missing key, so an absent "type"
								// goes down the update path, and an absent "did" looks up id 0.
								action2 = bundle.getInt("type") == 2 ? "delete" : "";
							} catch (Exception e) {
								e.printStackTrace();

							}

							if (action2 != null && action2.equals("delete")) {
								// The member is already gone from the user context.
								if (userDevice == null) {
									userDevice = new Device();
									userDevice.setDeviceId(did);
								}
								removeMarker(userDevice);
							} else {
								// For an added member or a changed head icon, updateDevice creates
								// or moves the marker and selects that device.
								updateDevice(userDevice);
							}
						}
						break;
					// The extra carries the fix as "lon,lat*way*accuracy". For example,
					// "113.9,22.5*1*30" sets longitude 113.9, latitude 22.5, locate way 1 and
					// accuracy 30, and both stop-over times become the model's tm.
					case "action_refresh_loc":
						try {
							TTwoModels model = (TTwoModels) intent
									.getBundleExtra("twomodelbundle")
									.getSerializable("twomodel");
							String loc = model.getLoc();
							String[] parts = loc.split("\\*");
							String[] nums = parts[0].split(",");
							Device changeUser = ToroApplication.userContext
									.findDevice(model.getDid());
							if (changeUser != null) {
								// The flag is cleared before parsing. A malformed string throws
								// inside the try and is only printed, and setters that already ran
								// keep their values.
								pendingRequests.remove(changeUser.getDeviceId());

								changeUser.setLon(Double.parseDouble(nums[0]));
								changeUser.setLat(Double.parseDouble(nums[1]));
								changeUser.setLocWay(Integer.parseInt(parts[1]));
								changeUser.setAccuracy(Integer.parseInt(parts[2]));
								changeUser.setStopOver(new long[] { model.getTm(), model.getTm() });

								if (selectedDevice != null && selectedDevice.getDeviceId() == model.getDid()) {
									selectedDevice.setDeviceLatLng(changeUser.getLatlng(), changeUser.getStopOver());
									updateLocationInfo();
									moveCameraTo(changeUser);
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// Sets the mode that the menu, locateDevice and openTrack use to pick between
					// an offline toast and a no-connection toast.
					case "android.net.conn.CONNECTIVITY_CHANGE":

						if (CommonUtils.isNetworkAvailable(getActivity())) {
							ToroApplication.mode = 1;
						} else {
							ToroApplication.mode = 0;
							Toast.makeText(getContext(),
									R.string.un_connection, Toast.LENGTH_SHORT)
									.show();
						}

						break;
					default:
						break;
					}
				}
			};
			if (Build.VERSION.SDK_INT >= 33) {
				// Context.RECEIVER_NOT_EXPORTED: only this app and the system may deliver
				getActivity().registerReceiver(receiver, filter, 0x4);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders a view that is not attached to any window. Measuring with UNSPECIFIED lets it take
	 * its own wrapped size, layout places it at the origin, and the drawing cache becomes the
	 * bitmap.
	 */
	public static Bitmap viewToBitmap(View view) {

		int width = 0, height = 0;
		int size = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		view.measure(size, size);

		width = view.getMeasuredWidth();
		height = view.getMeasuredHeight();

		view.layout(0, 0, width, height);

		view.buildDrawingCache();

		return view.getDrawingCache();
	}

	/**
	 * Set by selectDevice on every call; true makes showLoading and hideLoading also hide and show
	 * the address panel.
	 */
	private boolean isDeviceChanged = true;

	/**
	 * Redraws the device's marker and circle first, so they match the coordinates the camera moves
	 * to. The 600 ms animation ends in onFinish, which opens the info panel.
	 */
	private void moveCameraTo(final Device device) {
		try {
			refreshMarker(device);

			if (noLocationLayout.getVisibility() == View.VISIBLE) {
				noLocationLayout.setVisibility(View.GONE);
			}

			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(device.getLat(), device.getLon()), zoomLevel),
					600, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes device the selection and sets up the panel in one of three ways: an unactivated
	 * Locator, a device with no position, or a located device that gets a loading indicator, a
	 * locate-way zoom and a camera move.
	 */
	private void selectDevice(final Device device) {
		try {
			resetMenu();

			// selectedDevice is null after the selected member was deleted. isDeviceChanged
			// controls whether showLoading and hideLoading also hide and show the address panel.
			if (selectedDevice == null || device.getDeviceId() != selectedDevice.getDeviceId()) {
				isDeviceChanged = true;
			} else {
				isDeviceChanged = false;
			}

			// selectedDevice is assigned before setLocatingState(true), so the pending flag that
			// call clears is the new device's.
			selectedDevice = device;
			setLocatingState(true);
			nickNameView.setText(selectedDevice.getNickName().trim());

			if ((selectedDevice instanceof Locator)
					&& (((Locator) (selectedDevice)).getActivate() == -1)) {

				hideLoading();
				noLocationLayout.setVisibility(View.VISIBLE);
				cityLayout.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				updateAddressView.setText(getString(R.string.no_pro));

			} else if (selectedDevice.getLon() >= 0
					&& device.getLon() < 0.1 && selectedDevice.getLat() == 0) {

				// No position means longitude in [0, 0.1) and latitude exactly 0. For example, (0,
				// 0.05) counts, but a longitude of -0.05 does not.
				hideLoading();
				noLocationLayout.setVisibility(View.VISIBLE);
				cityLayout.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				updateAddressView
						.setText(getString(R.string.device_non_position_information));
				// No camera move happens in this branch, so codeSix opens the info panel directly.
				uiHandler.sendEmptyMessage(codeSix);
			} else {
				showLoading();

				noLocationLayout.setVisibility(View.GONE);
				cityLayout.setVisibility(View.VISIBLE);

				if (selectedDevice.getIsme() == 0) {

					navigationLayout.setVisibility(View.VISIBLE);
				} else {
					navigationLayout.setVisibility(View.GONE);
				}

				refreshMarker(selectedDevice);

				// The first selection only seeds lastLatLng, which sends it through the
				// same-position check below.
				if (lastLatLng == null) {
					lastLatLng = new LatLng(selectedDevice.getLat(),
							selectedDevice.getLon());
				}

				// Locate way 2 zooms out to 14 and hides navigation; way 1 zooms to 18; way 3 and
				// any other value use 16.
				if (selectedDevice.getLocWay() == 2) {
					zoomLevel = 14;
					navigationLayout.setVisibility(View.GONE);
				} else if (selectedDevice.getLocWay() == 3) {
					zoomLevel = 16;
				} else if (selectedDevice.getLocWay() == 1) {
					zoomLevel = 18;
				} else {
					zoomLevel = 16;
				}

				// Exact comparison against the previous selection. When the position is unchanged
				// and the camera already sits there at four decimals, no animation runs, so
				// codeSix takes the place of onFinish.
				if (lastLatLng.latitude == selectedDevice.getLatlng().latitude
						&& lastLatLng.longitude == selectedDevice.getLatlng().longitude) {
					CameraPosition currentPosition = googleMap
							.getCameraPosition();

					String tmpLatitude = coordFormat
							.format(currentPosition.target.latitude);
					String tmpLocLatitude = coordFormat
							.format(selectedDevice.getLatlng().latitude);
					String tmpLongitude = coordFormat
							.format(currentPosition.target.longitude);
					String tmpLocLongitude = coordFormat
							.format(selectedDevice.getLatlng().longitude);

					if (tmpLatitude.equals(tmpLocLatitude)
							&& tmpLongitude.equals(tmpLocLongitude)) {
						uiHandler.sendEmptyMessage(codeSix);
					} else {
						googleMap
								.animateCamera(
										CameraUpdateFactory.newLatLngZoom(
												new LatLng(device.getLat(),
														device.getLon()),
												zoomLevel), 600, this);
					}

				} else {
					// A new position is recorded before animating, so reselecting the same spot
					// later takes the branch above.
					lastLatLng = new LatLng(selectedDevice.getLat(),
							selectedDevice.getLon());
					googleMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(
									new LatLng(device.getLat(), device.getLon()),
									zoomLevel), 600, this);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows for the number picker in callDevice, read from mobileNumbers. Each row inflates a new
	 * idlist_item view, and getItem returns the position itself.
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
			try {
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.idlist_item, parent, false);
				TextView useridTextView = (TextView) convertView
						.findViewById(R.id.useriditem);
				String mobile = mobileNumbers.get(position);
				useridTextView.setText(mobile);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Chooses which number to dial. mobile1 counts as absent when null or "", and mobile2 when
	 * null or "0". With neither, device types 4 and 5 open the dialer with no number and other
	 * types ask for one; with both, a picker is shown; with one, it is dialed at once.
	 */
	private void callDevice() {
		try {
			String mobile1 = selectedDevice.getMobile();
			String mobile2 = selectedDevice.getMobile2();
			if ((mobile1 == null || "".equals(mobile1))
					&& (mobile2 == null || "0".equals(mobile2))) {
				selectedMobile = null;
				if (selectedDevice.getDeviceType() == 4
						|| selectedDevice.getDeviceType() == 5) {
					CommonUtils.dialPhone(getActivity(), "");
				} else {
					showEditPhoneDialog(selectedDevice);
				}
			} else if (mobile1 != null && !"".equals(mobile1)
					&& mobile2 != null && !"0".equals(mobile2)) {
				// mobileNumbers is refilled before the adapter is attached, so the rows and the
				// click handler see these two entries.
				mobileNumbers.clear();
				mobileNumbers.add(mobile1);
				mobileNumbers.add(mobile2);
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				View selectMobile = LayoutInflater.from(getActivity()).inflate(
						R.layout.select_mobile_to_call, null);
				mobileListView = (ListView) selectMobile
						.findViewById(R.id.mobile_list);
				mobileListView.setAdapter(new MobileListAdapter());
				builder.setView(selectMobile);

				final Dialog dialog = builder.create();
				dialog.show();

				mobileListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								selectedMobile = mobileNumbers.get(position);
								dialog.dismiss();
								CommonUtils.dialPhone(getActivity(),
										selectedMobile);
							}
						});
			} else {
				// Only one of the two is present here, for example mobile1 "" with a real mobile2
				// dials mobile2.
				selectedMobile = (mobile1 != null && !"".equals(mobile1)) ? selectedDevice
						.getMobile() : selectedDevice.getMobile2();
				CommonUtils.dialPhone(getActivity(), selectedMobile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An invalid entry shows a toast and keeps the dialog open. A valid one closes it, dials the
	 * number and sends it to the server through updateMobileNumber, which also copies it onto
	 * selectedDevice on success.
	 */
	private void showEditPhoneDialog(final Device device) {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			View selectMobile = LayoutInflater.from(getActivity()).inflate(
					R.layout.edit_phone_number_dialog_view, null);
			builder.setView(selectMobile);
			builder.setTitle(R.string.set_phone_tip);
			final EditText phoneNumberInput = (EditText) selectMobile
					.findViewById(R.id.phoneNumber);
			Button okButton = (Button) selectMobile
					.findViewById(R.id.okbutton);
			Button cancelButton = (Button) selectMobile
					.findViewById(R.id.cancelButton);

			final Dialog dialog = builder.create();
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String mobileString = phoneNumberInput.getText().toString();
					boolean isPhoneNumber = CommonUtils.isPhoneNumber(
							mobileString, 1);
					if (!isPhoneNumber) {
						Toast.makeText(getActivity(),
								R.string.reg_phone_len_tip, Toast.LENGTH_LONG)
								.show();
					} else {
						dialog.dismiss();
						CommonUtils.dialPhone(getActivity(), mobileString);
						updateMobileNumber(device, mobileString);

					}
				}
			});

			cancelButton.setOnClickListener(new OnClickListener() {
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
	 * Returns the existing marker for the device id if there is one. Otherwise it renders a head
	 * icon with a locate-way badge into a bitmap and adds a draggable marker tagged with the id.
	 */
	private Marker createMarker(Device device) {
		Marker marker = null;
		if (markers.containsKey(device.getDeviceId())) {
			marker = markers.get(device.getDeviceId());
		} else {

			View headView = LayoutInflater.from(getActivity()).inflate(
					R.layout.map_head_view, null);

			final ImageView headIcon = (ImageView) headView
					.findViewById(R.id.head_icon);
			ImageView locationType = (ImageView) headView
					.findViewById(R.id.location_type);

			// loadImage may hand back a bitmap at once, and that one is drawn into the icon before
			// the view is rendered.
			Bitmap headBitmap = new ImageLoader(getActivity(),
					new OnBitmapLoadedListener() {

						@Override
						public void onBitmapLoaded(String key, Bitmap bitmap) {
							if (bitmap != null)
								headIcon.setImageBitmap(bitmap);
						}
					}).loadImage(device, 0, "", true, true, 1, "");

			if (headBitmap != null)
				headIcon.setImageBitmap(headBitmap);

			// Badge by locate way: 2 gets lac_bs, 1 gets lac_gps, and every other value gets
			// lac_wifi.
			if (device.getLocWay() == 2) {

				locationType.setImageResource(R.drawable.lac_bs);

			} else if (device.getLocWay() == 1) {
				locationType.setImageResource(R.drawable.lac_gps);
			} else {

				locationType.setImageResource(R.drawable.lac_wifi);
			}
			// Runs before the marker position is read, because updateLastLocation may shift the
			// device's longitude.
			updateLastLocation(device);
			// Before onMapReady this returns null and stores nothing, so a later call creates the
			// marker.
			if (googleMap != null) {

				// The z-index counter grows with every created or refreshed marker, so the most
				// recently touched one draws on top.
				marker = googleMap
						.addMarker(new MarkerOptions()
								.zIndex(markerZIndex++)
								.position(
										new LatLng(device.getLat(), device
												.getLon()))
								.icon(BitmapDescriptorFactory
										.fromBitmap(viewToBitmap(headView)))
								.draggable(true));

				marker.setTag(device.getDeviceId());
				markers.put(device.getDeviceId(), marker);

			}

		}

		return marker;
	}

	/**
	 * Used by onMapReady for the first display. Unlike selectDevice, it always animates the
	 * camera, even to the no-position spot, leaving onFinish to open the panel, and it leaves
	 * isDeviceChanged and lastLatLng as they are.
	 */
	private void refreshSelected() {
		try {

			if (selectedDevice != null) {
				nickNameView.setText(selectedDevice.getNickName().trim());

				if (selectedDevice.getLon() >= 0
						&& selectedDevice.getLon() < 0.1
						&& selectedDevice.getLat() == 0) {
					hideLoading();
					noLocationLayout.setVisibility(View.VISIBLE);
					cityLayout.setVisibility(View.GONE);
					navigationLayout.setVisibility(View.GONE);
					updateAddressView
							.setText(getString(R.string.device_non_position_information));

					googleMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(
									new LatLng(selectedDevice.getLat(),
											selectedDevice.getLon()), zoomLevel),
							600, this);
				} else {
					showLoading();

					if (noLocationLayout.getVisibility() == View.VISIBLE) {
						noLocationLayout.setVisibility(View.GONE);
					}

					if (selectedDevice.getIsme() == 0) {

						navigationLayout.setVisibility(View.VISIBLE);
					} else {
						navigationLayout.setVisibility(View.GONE);
					}

					if (selectedDevice.getLocWay() == 2) {
						zoomLevel = 14;
						navigationLayout.setVisibility(View.GONE);
					} else if (selectedDevice.getLocWay() == 3) {
						zoomLevel = 16;
					} else if (selectedDevice.getLocWay() == 1) {
						zoomLevel = 18;
					} else {
						zoomLevel = 16;
					}

					refreshMarker(selectedDevice);
					googleMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(
									new LatLng(selectedDevice.getLat(),
											selectedDevice.getLon()), zoomLevel),
							600, this);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the panel for selectedDevice. A fix at exactly (0, 0) only shows the unknown-location
	 * text; any other fix gets the time range, locate-way icon, accuracy text, movement label and
	 * address.
	 */
	private void updateLocationInfo() {
		try {
			// Any panel refresh ends a locate run in progress.
			setLocatingState(true);

			if (selectedDevice != null) {
				nickNameView.setText(selectedDevice.getNickName().trim());

				if (selectedDevice.getLatlng().latitude == 0
						&& selectedDevice.getLatlng().longitude == 0) {
					updateTimeView.setText(R.string.location_unknow);
				} else {

					updateTimeView.setText(TimeUtil.formatTimeRange(
							getActivity(), selectedDevice.getStopOver()));
					if (selectedDevice.getIsme() == 0) {

						navigationLayout.setVisibility(View.VISIBLE);
					} else {
						navigationLayout.setVisibility(View.GONE);
					}

					// Only locate way 2 shows the accuracy in meters and hides navigation. Ways 3
					// and 1 hide the accuracy text, and any other value leaves icon and text as
					// they were.
					if (selectedDevice.getLocWay() == 2) {
						locTypeIcon.setImageResource(R.drawable.loc_lbs);
						navigationLayout.setVisibility(View.GONE);
						updateModeView.setText(getString(
								R.string.precision)
								+ selectedDevice.getAccuracy()
								+ getString(R.string.meter));
						updateModeView.setVisibility(View.VISIBLE);

					} else if (selectedDevice.getLocWay() == 3) {
						locTypeIcon.setImageResource(R.drawable.loc_wifi);
						updateModeView.setVisibility(View.GONE);
					} else if (selectedDevice.getLocWay() == 1) {
						locTypeIcon.setImageResource(R.drawable.loc_gps);
						updateModeView.setVisibility(View.GONE);
					}

					// Device type 18 is read as a Locator through the cast below. Sleep 1 shows
					// the sleep label, a stopped device shows the standstill label, and a moving
					// one hides the label.
					if (selectedDevice.getDeviceType() == 18) {
						moveView.setVisibility(View.VISIBLE);
						if (((Locator) selectedDevice).getSleep() == 1) {
							moveView.setText(R.string.nprofilemode_sleep);
						} else {
							if (selectedDevice.getMove() == 0) {
								moveView.setText(R.string.standstill);
							} else {
								moveView.setVisibility(View.GONE);
							}
						}

					} else {
						moveView.setVisibility(View.GONE);
					}

					// The device buffer caches one address per exact coordinate pair. A missing
					// address or any change in latitude or longitude starts reverseGeocode, whose
					// result arrives through codeThree.
					if (selectedDevice.getDeviceBuffer().getPoi() == null
							|| "".equals(selectedDevice.getDeviceBuffer()
									.getPoi())
							|| selectedDevice.getDeviceBuffer().getLat() != selectedDevice
									.getLat()
							|| selectedDevice.getDeviceBuffer().getLon() != selectedDevice
									.getLon()) {
						reverseGeocode(selectedDevice);
					} else {
						hideLoading();
						addressLayout.setVisibility(View.VISIBLE);

						if (selectedDevice.getDeviceBuffer().getCity()
								.equals("")) {
							cityView.setText("");
							cityRightView.setVisibility(View.GONE);
						} else {
							cityView.setText(selectedDevice.getDeviceBuffer()
									.getCity());
							cityRightView.setVisibility(View.VISIBLE);
						}
						String poi = selectedDevice.getDeviceBuffer().getPoi();

						// The panel path cuts at 48 bytes, not 54 as codeThree does. For example,
						// 25 two-byte characters (50 bytes) become 24 characters and "..".
						if (poi.getBytes("gb2312").length > 48) {
							int len = countGbkChars(poi.getBytes("GBK"), 48);
							updateAddressView.setText(poi.substring(0, len)
									+ "..");
						} else {
							updateAddressView.setText(poi);
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts how many characters of a GBK string fit in its first count bytes. A negative byte
	 * starts a two-byte character that is counted on its second byte, and any other byte counts as
	 * one. source must be at least count bytes long; both callers guarantee this because they only
	 * call it when the gb2312 length already exceeds count.
	 */
	public int countGbkChars(byte[] source, int count) {
		int cn = 0;
		int zh = 0;
		for (int i = 0; i < count; i++) {
			if (source[i] < 0 && zh == 0) {
				zh = 1;
			} else {
				cn++;
				zh = 0;
			}
		}
		return cn;
	}

	/**
	 * Records each device's latitude and longitude as its marker is created. When the stored entry
	 * for this latitude passes the comparison below and the position is not (0, 0), the device's
	 * own longitude is moved 0.0003 degrees east before the marker is placed.
	 */
	private void updateLastLocation(Device device) {
		try {
			if ((lastLocations.containsKey(device.getLat()))
					&& (lastLocations.get(device.getLat()) == device.getLat())
					&& (device.getLat() != 0 || device.getLon() != 0)) {
				device.setLon(device.getLatlng().longitude + 0.0003);
			}

			// The value is stored after any shift.
			lastLocations.put(device.getLat(), device.getLon());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The footprint screen receives the device id under the "userId" extra.
	 */
	private void openFootPrint() {
		try {
			Intent intent = new Intent(getActivity(),
					GMapFootPrintActivity.class);
			intent.putExtra("userId", selectedDevice.getDeviceId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the first address for the device's position with the default locale and stores its
	 * city, remaining address and coordinates in the device buffer. The coordinates make
	 * updateLocationInfo treat the buffer as up to date.
	 */
	private void reverseGeocode(final Device device) {
		try {
			// Geocoder.getFromLocation blocks while it looks the position up, so it runs on its
			// own thread.
			Thread th = new Thread() {
				public void run() {
					try {
						Geocoder gc = new Geocoder(getActivity(),
								Locale.getDefault());
						List<Address> addrs = gc.getFromLocation(
								device.getLat(), device.getLon(), 1);
						if (addrs != null && addrs.size() > 0) {
							Address sp = addrs.get(0);
							String city;
							String admin = sp.getAdminArea() != null ? sp.getAdminArea() : "";
							// city is the admin area alone when it equals the locality or there is
							// no locality, and otherwise the two names joined.
							if (sp.getLocality() == null || admin.equals(sp.getLocality())) {
								city = admin;
							} else {
								city = admin + sp.getLocality();
							}
							// The city prefix is removed from the first address line. For example,
							// admin area "A" with locality "B" gives city "AB", and the line "AB 5
							// Road" becomes " 5 Road".
							String poi = sp.getAddressLine(0);
							if (poi != null && poi.startsWith(city))
								poi = poi.substring(city.length());
							device.getDeviceBuffer().setPoi(poi);
							device.getDeviceBuffer().setCity(city);
							device.getDeviceBuffer().setLon(device.getLon());
							device.getDeviceBuffer().setLat(device.getLat());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posted from finally, so the loading indicator is hidden even when the
						// lookup throws or finds nothing.
						Message message = new Message();
						message.obj = new GpsLocation();
						message.what = codeThree;
						uiHandler.sendMessage(message);
					}
				}

			};
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fence list receives the device id under the "deviceId" extra.
	 */
	private void openFence() {
		try {
			Intent intent = new Intent(getActivity(), FenceListActivity.class);
			intent.putExtra("deviceId", selectedDevice.getDeviceId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 18 devices go through the wake check first. Others are located only when online;
	 * otherwise the toast depends on ToroApplication.mode.
	 */
	private void locateDevice() {

		try {
			if (selectedDevice.getDeviceType() == 18) {
				wakeAndLocate();
			} else {
				if (selectedDevice.getIsOnline() == 1) {
					requestLocate(selectedDevice);
				} else if (ToroApplication.mode == 1) {
					Toast.makeText(getActivity(),
							R.string.outline_cant_location, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(),
							R.string.un_connection, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the last successful wake time stored under "wake". Within 5 minutes (300000 ms) of it
	 * only a wait toast is shown; for example, a wake 2 minutes ago gives 120000 and is refused.
	 */
	private void wakeAndLocate() {

		if ((System.currentTimeMillis() - wakeCache.getMakeTime("wake")) > (1000 * 60 * 5)) {
			// A sleeping Locator must be woken first; the dialog passes type 0, so success only
			// reports back.
			if (((Locator) selectedDevice).getSleep() == 1) {
				showWakeDialog(0);
			} else {
				// For the user's own device, LocationTracker is called here instead of the server
				// locate command.
				if (selectedDevice.getDeviceId() == ToroApplication.userContext
						.getSelf().getDeviceId()) {
					LocationTracker tracker = LocationTracker
							.getInstance(getActivity());
					tracker.onTrackingPaused();
				} else {
					if (selectedDevice.getIsOnline() == 1) {
						requestLocate(selectedDevice);
					} else if (ToroApplication.mode == 1) {
						Toast.makeText(getActivity(),
								R.string.outline_cant_location,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								R.string.un_connection,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.wake_device,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the track screen for selectedDevice, read as a Locator. A sleeping device is woken
	 * first with type 1, so a successful wake opens the track from codeEight. Offline devices get
	 * a mode-dependent toast.
	 */
	private void openTrack() {
		if ((System.currentTimeMillis() - wakeCache.getMakeTime("wake")) > (1000 * 60 * 5)) {
			if (((Locator) selectedDevice).getSleep() == 1) {
				showWakeDialog(1);
			} else {
				if (selectedDevice.getIsOnline() == 1) {
					Intent intent = new Intent(getActivity(),
							GoogleTrackActivity.class);
					intent.putExtra("did", selectedDevice.getDeviceId());
					startActivity(intent);
				} else if (ToroApplication.mode == 1) {
					Toast.makeText(getActivity(),
							R.string.outline_cant_track, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(),
							R.string.un_connection, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			Toast.makeText(getActivity(), R.string.wake_device,
					Toast.LENGTH_SHORT).show();
			// Inside the 5-minute wake window the track screen still opens, after the wait toast.
			Intent intent = new Intent(getActivity(), GoogleTrackActivity.class);
			intent.putExtra("did", selectedDevice.getDeviceId());
			startActivity(intent);
		}

	}

	/**
	 * The progress dialog is shown on the main thread before the thread starts, and codeEight
	 * dismisses it.
	 */
	private void requestWake(final int type) {

		showProgress(getString(R.string.wake_request));

		try {
			Thread th = new Thread() {
				public void run() {
					super.run();
					try {
						wakeResponse = RequestFactory.wake(selectedDevice
								.getDeviceId());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posted from finally, so the progress dialog is dismissed even when the
						// wake call throws.
						Message msg = new Message();
						msg.what = codeEight;
						msg.arg1 = type;
						uiHandler.sendMessage(msg);
					}
				}
			};
			th.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * markerZIndex starts at 1 and only grows, used by createMarker and refreshMarker.
	 */
	private AlertDialog wakeDialog = null;
	int markerZIndex = 1;
	/**
	 * Filled by callDevice just before the picker opens and read by MobileListAdapter and the
	 * picker's click handler.
	 */
	private List<String> mobileNumbers = new ArrayList<String>();

	private String selectedMobile = null;

	private ListView mobileListView;

	/**
	 * The fragment's own onClick handles the locate area, navigation and satellite toggle.
	 */
	private void bindClickListeners() {
		try {

			locLayout.setOnClickListener(this);
			navigationLayout.setOnClickListener(this);
			satelliteLayout.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * One quiet fetch of a device's fix, started by onMapReady. It always ends with a codeFour,
	 * then a codeSeven one second later, so the locating state is closed even when the fetch
	 * fails.
	 */
	public class LocationRequestThread extends Thread {
		public LocationRequestThread(int did) {
			deviceId = did;
		}

		int deviceId = 0;

		@Override
		public void run() {
			super.run();
			// arg1 carries the id, so codeFour can clear the pending flag even when obj stays null
			// after a failure or an exception.
			Message msg = new Message();
			msg.arg1 = deviceId;
			try {
				FriendsLocResponse res = RequestFactory
						.friendsLoc(ToroApplication.userContext.getSelf(),
								String.valueOf(deviceId), 0);
				Log.d("recv res:", res.toString());
				// Only the first GpsBean is used.
				if (res.isSuccess() && res.getList() != null) {
					GpsBean gps = res.getList().get(0);
					msg.obj = gps;
				} else {
					msg.obj = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				msg.what = codeFour;
				uiHandler.sendMessage(msg);
				try {
					// The pause spaces the end-of-locating message a second after the fix message.
					Thread.sleep(1000);
					msg = new Message();
					msg.arg1 = deviceId;
					msg.what = codeSeven;
					uiHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs when the camera stops. It keeps the user's zoom for later animations and, only after a
	 * tap on the selected device's marker, opens the info panel.
	 */
	@Override
	public void onCameraIdle() {

		if (ToroApplication.enableLog)
			System.out.println("==============================onCameraIdle");

		zoomLevel = googleMap.getCameraPosition().zoom;

		if (MainMenusActivity.selectedDevicePage == -1)
			return;

		// The flag is consumed here, so later camera stops do not reopen the panel.
		if (markerSelected) {
			refreshInfo();
			markerSelected = false;
		}

	}

	/**
	 * Any camera move closes the menu, except the move that follows a tap on the selected device's
	 * marker.
	 */
	@Override
	public void onCameraMove() {
		if (ToroApplication.enableLog)
			System.out.println("==============================onCameraMove");

		// onMarkerClick returns false, which lets the map center on the tapped marker;
		// markerSelected keeps that move from closing the menu.
		if (!markerSelected) {
			resetMenu();
		}

	}

	@Override
	public void onCancel() {
		if (ToroApplication.enableLog)
			System.out.println("==============================onCancel");
	}

	/**
	 * Clicks on the views wired in bindClickListeners.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.rl_satellite:

				// Toggles between satellite and normal map types, swapping the icon background to
				// match.
				if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					satelliteIcon.setBackgroundResource(R.drawable.satellite_ico2);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					satelliteIcon.setBackgroundResource(R.drawable.satellite_ico);
				}

				break;

			case R.id.ll_loc:
				if (selectedDevice.getDeviceId() == ToroApplication.userContext.getSelf().getDeviceId()) {

				}
				break;
			case R.id.ll_navigation:
				navigateTo(new LatLng(selectedDevice.getLat(), selectedDevice.getLon()));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts turn-by-turn navigation in the Google Maps app when it is installed, otherwise shows
	 * a toast.
	 */
	public void navigateTo(LatLng destLatlng) {
		if (isPackageInstalled(getActivity(), "com.google.android.apps.maps")) {
			// For example, latitude 22.5 and longitude 113.9 give
			// "google.navigation:q=22.5,113.9".
			String uri = "google.navigation:q=" + destLatlng.latitude + ","+ destLatlng.longitude;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setPackage("com.google.android.apps.maps");
			startActivity(intent);
		} else {
			Toast.makeText(getActivity(), "您尚未安装谷歌地图或地图版本过低", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Collects the package names returned by getInstalledPackages(0) and checks whether
	 * packageName is among them; a null list counts as not installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				pName.add(installedPackages.get(i).packageName);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ToroApplication.enableLog)
			System.out.println("=========================MapsActivity==onCreate");

	}

	/**
	 * Inflates the map layout and wires everything except the map, in order: views first, since
	 * initPreferences and the menu need menuView; then click listeners; then the receiver.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(R.layout.activity_googlemaps, null);
			initViews(rootView, savedInstanceState, inflater);
			initPreferences();
			bindClickListeners();
			registerActionReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Unregisters the receiver that onCreateView registered.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Forwards destruction to the MapView before the fragment itself is destroyed.
	 */
	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();

		if (ToroApplication.enableLog)
			System.out.println("=========================MapsActivity==onDestroy");
	}

	/**
	 * Called when a camera animation started with this callback completes. It opens the info panel
	 * unless no device page is selected (-1).
	 */
	@Override
	public void onFinish() {
		if (ToroApplication.enableLog)
			System.out.println("=========================onFinish");

		if (MainMenusActivity.selectedDevicePage == -1)
			return;

		refreshInfo();
	}

	/**
	 * Forwards the low-memory signal to the MapView.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	/**
	 * The map is ready. The fragment registers itself for map events, picks the selection from the
	 * current page, draws all markers, animates to the selection, and possibly starts a fresh
	 * fetch.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		if (ToroApplication.enableLog)
			System.out.println("=========================onMapReady");
		try {
			this.googleMap = googleMap;
			this.googleMap.setOnMapClickListener(this);
			this.googleMap.setOnMarkerClickListener(this);
			this.googleMap.setOnCameraIdleListener(this);
			this.googleMap.setOnCameraMoveListener(this);
			// Hides the map toolbar.
			this.googleMap.getUiSettings().setMapToolbarEnabled(false);// 关闭工具条

			// Page 0 is the user's own device; page n is getDeviceList().get(n - 1).
			if (MainMenusActivity.selectedDevicePage == 0)
				selectedDevice = ToroApplication.userContext.getSelf();
			else
				selectedDevice = ToroApplication.userContext.getDeviceList().get(
						MainMenusActivity.selectedDevicePage - 1);

			refreshAllMarkers();
			refreshSelected();

			long currentTime = System.currentTimeMillis();
			// A fetch starts only when the last request is more than 10 s old (10000 ms). For
			// example, a stamp 4 s ago gives 4000 and no thread; the stamp is updated before
			// starting, so a quick second call is skipped.
			if ((currentTime - selectedDevice.getRequestloctm()) > 10 * 1000) {
				selectedDevice.setRequestloctm(currentTime);
				LocationRequestThread lrt = new LocationRequestThread(
						selectedDevice.getDeviceId());
				lrt.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The marker tag is the Integer device id set in createMarker, unboxed for the comparison.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (selectedDevice != null && (Integer) marker.getTag() == selectedDevice.getDeviceId()) {
			markerSelected = true;
		}

		// Returning false keeps the map's default marker behaviour, so the camera centers on the
		// marker and onCameraIdle follows.
		return false;
	}

	/**
	 * Forwards pause to the MapView.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();

		if (ToroApplication.enableLog) {
			System.out.println("=========================MapsActivity==onPause");
		}
	}

	/**
	 * Forwards resume to the MapView after the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			mapView.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		if (ToroApplication.enableLog)
			System.out.println("=========================MapsActivity==onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		if (ToroApplication.enableLog)
			System.out.println("=========================MapsActivity==onStop");
	}

	/**
	 * Times the locate stages by counting the animation's repeats and calls the matching
	 * LocateCallback method at counts 20, 30, 50 and 60.
	 */
	class LocateAnimationListener implements AnimationListener {

		int repeatCount = 0;
		LocateCallback callback;

		public LocateAnimationListener(LocateCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		/**
		 * Each repeat marks one 1000 ms pass, so the stages fire about 20, 30, 50 and 60 s into a
		 * run. The equality checks fire each stage once, because the count only grows until
		 * onAnimationStart resets it.
		 */
		@Override
		public void onAnimationRepeat(Animation arg0) {

			repeatCount++;

			if (repeatCount == 20) {
				callback.onPreparing();
			}

			if (repeatCount == 30) {
				callback.onRequest();
			}

			if (repeatCount == 50) {
				callback.onTimeout();
			}

			if (repeatCount == 60) {
				callback.onStopped();
			}

		}

		/**
		 * Fires when setLocatingState(false) starts the animation, so every run counts from zero.
		 */
		@Override
		public void onAnimationStart(Animation arg0) {

			repeatCount = 0;
		}

	}

	/**
	 * Runs once on its Timer thread 120 s after requestLocate. It drops the device's pending flag
	 * if no result cleared it first, so a new locate request is accepted again.
	 */
	class DeviceTimeoutTask extends TimerTask {
		Device device;

		DeviceTimeoutTask(Device device) {
			this.device = device;
		}

		@Override
		public void run() {
			if (pendingRequests.containsKey(device.getDeviceId())) {
				pendingRequests.remove(device.getDeviceId());
			}
		}
	}

	/**
	 * Each call starts a new Timer thread that runs the task once after 120 * 1000 = 120000 ms.
	 */
	public Timer createTimeoutTimer(Device device) {
		Timer timer = new Timer();
		timer.schedule(new DeviceTimeoutTask(device), 120 * 1000);
		return timer;
	}

	/**
	 * Closes the pop-up menu; selectDevice calls it, and so does onCameraMove unless a marker tap
	 * is in progress.
	 */
	public void resetMenu() {
		if (menuGroup != null) {
			menuGroup.setOpened(false);
			menuGroup.closeMenu();
		}
	}

	/**
	 * Adds markers for the user's own device and each member. createMarker returns existing
	 * markers unchanged, so only missing ones are created and existing positions are not moved.
	 */
	public void refreshAllMarkers() {
		try {
			Device myDevice = ToroApplication.userContext.getSelf();
			createMarker(myDevice);

			List<Device> friends = ToroApplication.userContext.getDeviceList();

			for (int i = 0; i < friends.size(); i++)
				createMarker(friends.get(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-renders the icon of an existing marker from the device's current head image and locate
	 * way, moves it, brings it to the top and redraws the circle. Devices without a marker are
	 * left alone.
	 */
	public void refreshMarker(final Device device) {
		if (device == null)
			return;

		Marker marker = markers.get(device.getDeviceId());
		if (marker != null) {
			marker.setZIndex(markerZIndex++);

			View headView = LayoutInflater.from(getActivity()).inflate(
					R.layout.map_head_view, null);
			final ImageView headIcon = (ImageView) headView
					.findViewById(R.id.head_icon);
			ImageView locationType = (ImageView) headView
					.findViewById(R.id.location_type);

			Bitmap headBitmap = new ImageLoader(getActivity(),
					new OnBitmapLoadedListener() {

						@Override
						public void onBitmapLoaded(String key, Bitmap bitmap) {
							if (bitmap != null)
								headIcon.setImageBitmap(bitmap);
						}
					}).loadImage(device, 0, "", true, true, 1, "");

			if (headBitmap != null)
				headIcon.setImageBitmap(headBitmap);

			if (device.getLocWay() == 2) {

				locationType.setImageResource(R.drawable.lac_bs);

			} else if (device.getLocWay() == 1) {
				locationType.setImageResource(R.drawable.lac_gps);
			} else {
				locationType.setImageResource(R.drawable.lac_wifi);
			}

			// The icon is rebuilt from a freshly inflated view on every refresh.
			marker.setIcon(BitmapDescriptorFactory
					.fromBitmap(viewToBitmap(headView)));

			marker.setPosition(new LatLng(device.getLat(), device.getLon()));

			// The shared circle follows whichever device was refreshed last.
			updateAccuracyCircle(device);
		}
	}

	/**
	 * The check uses the selected device's position, but the circle is drawn at the given device's
	 * position and accuracy. A selected latitude or longitude of exactly 0, for example (22.5, 0),
	 * draws nothing.
	 */
	public void updateAccuracyCircle(final Device device) {
		if (selectedDevice != null
				&& selectedDevice.getLatlng().latitude != 0
				&& selectedDevice.getLatlng().longitude != 0) {
			int accuracy = device.getAccuracy();
			drawAccuracyCircle(new LatLng(device.getLat(), device.getLon()),
					accuracy);
		}
	}

	/**
	 * Opens the menu for every device type except 11, then fills the panel.
	 */
	public void refreshInfo() {
		try {
			if (selectedDevice != null && menuGroup != null) {
				if (selectedDevice.getDeviceType() != 11) {
					menuGroup.openMenu(selectedDevice,
							selectedDevice.getDeviceType(),
							selectedDevice.getDeviceId());
				}
				updateLocationInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the circle so it is redrawn for the right device. null moves or creates markers for
	 * every member, the user's own device not included, and reselects the current device; a
	 * non-null device is updated, re-rendered and selected.
	 */
	public void updateDevice(Device device) {
		try {
			if (accuracyCircle != null) {
				accuracyCircle.remove();
				accuracyCircle = null;
			}

			if (device == null) {
				for (Device userDevice : ToroApplication.userContext.getDeviceList()) {
					updateMarker(userDevice);
				}

				selectDevice(selectedDevice);
			} else {
				// A member added since the map loaded gets its marker here.
				updateMarker(device);
				refreshMarker(device);
				selectDevice(device);
			}

			updateAccuracyCircle(selectedDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves an existing marker without changing its icon, or creates one if the id has none. The
	 * circle is redrawn only when the device is the selected one.
	 */
	public Marker updateMarker(Device device) {
		Marker marker = markers.get(device.getDeviceId());
		if (marker != null) {
			marker.setPosition(new LatLng(device.getLat(), device.getLon()));
		} else {
			marker = createMarker(device);
		}

		if (selectedDevice != null
				&& selectedDevice.getDeviceId() == device.getDeviceId()) {
			updateAccuracyCircle(selectedDevice);
		}

		return marker;
	}

	/**
	 * While a newly chosen device loads, its address panel is hidden so the previous device's
	 * address is not shown. Reselecting the same device keeps the old address visible.
	 */
	public void showLoading() {

		try {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
				if (isDeviceChanged) {
					addressLayout.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirror of showLoading: the address panel comes back only when the device changed.
	 */
	public void hideLoading() {

		try {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
				if (isDeviceChanged) {
					addressLayout.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a deleted device's marker and, if it was selected, the selection. The map is then
	 * cleared and every remaining marker rebuilt from userContext.
	 */
	public void removeMarker(final Device device) {
		Marker marker = markers.get(device.getDeviceId());
		if (marker != null) {
			markers.remove(device.getDeviceId());
			// The selection goes only with the selected device.
			if (selectedDevice != null
					&& selectedDevice.getDeviceId() == device.getDeviceId()) {
				selectedDevice = null;
			}
			marker.setVisible(false);
			marker.remove();
		}

		// clear() removes every marker and circle from the map, so they are forgotten too and the
		// remaining devices and the selection's circle are drawn again.
		googleMap.clear();
		markers.clear();
		accuracyCircle = null;
		refreshAllMarkers();
		updateAccuracyCircle(selectedDevice);
	}

	/**
	 * Sends the server locate command for device unless one is already pending. The reply comes
	 * back as codeOne, and the fix itself arrives later through other paths.
	 */
	@SuppressWarnings("deprecation")
	public void requestLocate(final Device device) {
		try {
			// A pending flag only shows the locating toast; it is cleared by a result, by the end
			// of a run, or by the 120 s timeout.
			if (pendingRequests.containsKey(device.getDeviceId()) == true) {

				Toast.makeText(getActivity(), R.string.location_system,
						Toast.LENGTH_SHORT).show();
			} else {
				// The flag is set before the thread starts, so a second tap during the request is
				// refused.
				pendingRequests.put(device.getDeviceId(), 1);

				// The timer clears the flag after 120 s if nothing else has.
				timers.add(createTimeoutTimer(device));

				// Starts the locating panel and animation, whose stages poll for the fix
				// themselves.
				setLocatingState(false);

				// ldr stays null when locDevice throws, which the finally block reports as -1.
				Thread th = new Thread() {
					LocDevieResponse ldr = null;

					public void run() {
						try {
							ldr = RequestFactory.locDevice(
									ToroApplication.userContext.getSelf(),
									device);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							Message msg = new Message();
							msg.what = codeOne;
							msg.arg1 = device.getDeviceId();
							// The server code, or -1 when there is no response, is posted 2 s
							// later; code 0 is posted at once. Success is code 1.
							if (ldr == null
									|| ldr.getCode().intValue() != 0) {
								try {
									Thread.sleep(2000);
									msg.obj = (ldr != null ? ldr.getCode()
											.intValue() : -1);
									uiHandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								msg.obj = 0;
								uiHandler.sendMessage(msg);
							}
						}
					}
				};
				th.start();
			}
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}
}
