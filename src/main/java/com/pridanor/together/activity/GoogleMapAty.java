/*
 * Shows the user and their linked devices as avatar markers on a Google map, with an avatar list,
 * a pop-up menu for the selected device, and address, locate, call, footprint and fence actions.
 * onCreate loads the layout, requests the map and builds the Play services client. onStart
 * connects it, and onConnected builds the menu, the list rows and the markers, then selects a
 * device. onResume starts fused location updates and may reload locator positions. Each fix goes
 * through onLocationChanged, which saves it, uploads it and moves the self marker once the
 * distance grows past set limits. Network calls run on background threads and post Messages to
 * locationHandler, which writes results into the shared Device objects on the main thread;
 * selectedDevice, deviceMarkers and pendingLocating are shared by all these paths.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.pridanor.together.api.TogetherClient;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.request2.DeviceModifyRequest;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.api.response.RollingResponse;
import com.pridanor.together.api.util.HttpHelper;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.DeviceStats;
import com.pridanor.together.commons.IconCache;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.PointData;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.listener.ChangeListener;
import com.pridanor.together.listener.EventHub;
import com.pridanor.together.service.LocationPollThread;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.view.CircleImageView;
import com.pridanor.together.view.MenuViewGroup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for Play services connection events, fused location fixes,
 * camera changes, map clicks and marker clicks, so every callback reads and writes the same fields
 * below.
 */
public class GoogleMapAty extends BaseActivity implements ChangeListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener {

	/**
	 * Built in buildGoogleApiClient during onCreate, connected in onStart and disconnected in
	 * onStop; location updates can only be requested while it is connected.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Fix request settings, created once together with the client and reused each time updates
	 * restart in onResume.
	 */
	private LocationRequest locationRequest;

	private GoogleMap googleMap;
	private Marker selectedMarker;

	/**
	 * Views in the pop-up menu, looked up in initMenu; every method that uses them assumes
	 * initMenu has already run from onConnected.
	 */
	private ImageView headIcon, arrowIcon, addressIcon;
	/**
	 * cityText and addressText belong to the address dialog and are rebound each time
	 * showAddressDialog builds a new one.
	 */
	private TextView cityText, nameText, onlineText, timeText,
			locationModeText, addressText;
	private LinearLayout stateLayout;

	/**
	 * Set to true by checkNetworkState the first time GPS is found to be off, so that state is
	 * flagged once per activity instance.
	 */
	private boolean networkErrorShown = false;

	/**
	 * Static, so the value survives when the activity is recreated; onResume compares against it
	 * to reload locator positions at most about every six minutes.
	 */
	private static long lastRefreshTime = 0;// 自动刷新功能 上次更新时间

	/**
	 * 好友列表/设备列表
	 */
	public ListView deviceListView = null;

	/**
	 * Prebuilt list rows, one per device, index 0 being the user's own device; DeviceListAdapter
	 * hands these out directly instead of inflating rows.
	 */
	private ArrayList<View> deviceViews = new ArrayList<View>();
	/**
	 * Avatar views of the rows in deviceViews, kept in the same order.
	 */
	private ArrayList<CircleImageView> headViews = new ArrayList<CircleImageView>();

	/**
	 * 当前选中设备
	 */
	public Device selectedDevice;

	/**
	 * Maps a latitude to the longitude last stored for it, so offsetSamePosition can shift markers
	 * that would otherwise sit on top of each other.
	 */
	public Map<Double, Double> lastPositions = new HashMap<Double, Double>();
	/**
	 * Device id to its current marker; onMarkerClick scans it to find which device was tapped, and
	 * onPause empties it together with the map.
	 */
	public Map<Integer, Marker> deviceMarkers = new HashMap<Integer, Marker>();

	private View menuLayout = null;
	private MenuViewGroup menuView = null;

	private View addressMsgView, bottomMenu, loadingView;

	private Dialog addressDialog = null;

	/**
	 * The literal 16l is a long widened to 16.0f. selectDevice overwrites it by location method
	 * and onCameraChange copies the user's zoom back into it.
	 */
	private float zoomLevel = 16l;

	private Map<Integer, Address> addressCache = new HashMap<Integer, Address>();
	/**
	 * Device id mapped to 1 while a location request for that device is outstanding. Entries are
	 * added by addDeviceItem and locateFriend and removed by a timeout or a successful locate
	 * reply; a non-empty map drives LoadingPollThread and the blinking row icon.
	 */
	private Map<Integer, Integer> pendingLocating = new HashMap<Integer, Integer>();

	public DeviceListAdapter deviceAdapter = null;

	public LocationPollThread pollingThread = null;

	private boolean active = false;

	/**
	 * One Timer is kept per locateFriend call; onDestroy empties the list.
	 */
	private List<Timer> timers = new ArrayList<Timer>();

	/**
	 * Lets initDeviceList start loadingThread only on the first build; onDestroy sets it to false
	 * as well.
	 */
	private boolean firstLaunch = true;

	private LoadingPollThread loadingThread;

	private ListView mobileListView;

	/**
	 * Backing data for IdListAdapter, refilled in callDevice when a device has two numbers to
	 * choose from.
	 */
	private List<String> mobileNumbers = new ArrayList<String>();

	private String selectedMobile = null;

	/**
	 * Every 500 ms, while any device is pending, sends an empty message with what 11 to
	 * taskHandler. The loop has no stop condition, and an interrupt during the sleep is printed
	 * and the loop keeps going.
	 */
	class LoadingPollThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (true) {
				if (!pendingLocating.isEmpty()) {
					taskHandler.sendEmptyMessage(11);
				}
				try {
					Thread.sleep(500l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Scheduled by createTimer to fire after five minutes. If the device is still pending it is
	 * removed from pendingLocating, which stops its row icon blinking, and a message with what 12
	 * carrying the device goes to taskHandler.
	 */
	class LocationTimeoutTask extends TimerTask {
		Device device;

		LocationTimeoutTask(Device device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				if (pendingLocating.containsKey(device.getDeviceId())) {
					pendingLocating.remove(device.getDeviceId());
					Message msg = new Message();
					msg.what = 12;
					msg.obj = device;
					taskHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any message posted here only triggers checkNetworkState.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			checkNetworkState();
		};
	};
	/**
	 * Gets what 11 from LoadingPollThread and what 12 from LocationTimeoutTask, and is also handed
	 * to each LocationPollThread; the override only passes the message on to the default Handler
	 * behaviour.
	 */
	public Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * Shared by the menu items, the address icon and the state bar; the view id picks the action,
	 * and most menu actions close the menu before acting on selectedDevice.
	 */
	class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.address:
					showAddressDialog();
					break;
				// Member settings open only for a device that is not the user's own. The device
				// travels as a Serializable inside a Bundle, and that Bundle is stored under the
				// extra key "device".
				case R.id.state:
					if (selectedDevice != null
							&& selectedDevice.getDeviceId() != ToroApplication.userContext
									.getSelf().getDeviceId()) {
						Intent intent = new Intent(getApplicationContext(),
								MemberSettingActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("device", selectedDevice);
						intent.putExtra("device", b);
						startActivity(intent);
					}
					break;

				// A live refresh is sent only when getIsOnline is 1; any other value shows the
				// offline toast instead.
				case R.id.menu_refresh:
					hideMenu();
					int isonline = selectedDevice.getIsOnline();
					if (isonline == 1) {
						refreshLocation(selectedDevice);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.outline_cant_update, Toast.LENGTH_LONG)
								.show();
					}
					break;

				case R.id.menu_phone:
					hideMenu();
					callDevice();
					break;

				case R.id.menu_location:
					hideMenu();
					locateDevice(selectedDevice);
					break;

				case R.id.menu_foot:
					hideMenu();
					openFootPrint();
					break;

				case R.id.menu_fence:
					hideMenu();
					openFence();
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers this activity for connection success and failure. No connection is started here;
	 * that happens in onStart.
	 */
	private synchronized void buildGoogleApiClient() {
		try {
			apiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			createLocationRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a high-accuracy fix every 10 s and accepts fixes as often as every 5 s when other
	 * apps cause them.
	 */
	private void createLocationRequest() {
		try {
			locationRequest = new LocationRequest();
			locationRequest.setInterval(10000);
			locationRequest.setFastestInterval(5000);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request is tied to apiClient, so callers must check that it is connected first, as
	 * onResume does; fixes then arrive in onLocationChanged.
	 */
	private void startLocationUpdates() {
		showDebugToast("GMAP-DEMO 开始定位");
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
					locationRequest, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDebugToast(String text) {
		try {
			if (ToroApplication.debugMode) {
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from onPause, which comes before onStop disconnects the client, so updates are normally
	 * removed while the connection is still up.
	 */
	private void stopLocationUpdates() {
		try {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						apiClient, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onCreate and onResume. Once googleMap is set later calls do nothing, so the
	 * listeners are attached only once per map instance; onDestroy nulls the field.
	 */
	private void initMap() {
		try {
			if (googleMap == null) {
				((MapView) findViewById(R.id.map_google)).getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap map) {
						googleMap = map;
						setMapListeners();
					}
				});
				// getMapAsync normally delivers the map later through the callback above, so this
				// branch only matters if googleMap was already set by then.
				if (googleMap != null) {
					setMapListeners();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends map clicks, marker clicks and camera changes to this activity. If the GPS provider is
	 * disabled it shows managed dialog 1, built in onCreateDialog, which offers the location
	 * settings.
	 */
	private void setMapListeners() {
		try {
			googleMap.setOnMapClickListener(this);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnCameraChangeListener(this);
			android.location.LocationManager locationManager = (android.location.LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) showDialog(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marker icons have to be bitmaps, and the inflated view is not attached to any window.
	 * Measuring with UNSPECIFIED lets it take its natural size, layout places it at the origin,
	 * and the drawing cache renders it.
	 */
	public static Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Location method codes 1, 2 and 3 map to the location_gps, location_bs and
	 * wifi_location_switch strings; any other code gives an empty string.
	 */
	private String getLocWayName(int locway) {
		String typeString = "";
		if (locway == 2) {
			typeString = getString(R.string.location_bs);
		} else if (locway == 3) {
			typeString = getString(R.string.wifi_location_switch);
		} else if (locway == 1) {
			typeString = getString(R.string.location_gps);
		}
		return typeString;
	}

	/**
	 * Stores the latest own fix through CommonUtils.setInstance, and a null fix clears it. Speed
	 * goes from m/s to km/h (times 3.6) and is rounded to one decimal through the "#.#" format;
	 * for example 2.5 m/s becomes 9.0 km/h, formatted "9" and parsed back to 9.0.
	 */
	private void saveLocation(Location location) {
		try {
			if (location == null) {
				CommonUtils.setInstance(null);
			} else {
				DeviceStats stat = new DeviceStats();
				stat.accuracy = location.getAccuracy();
				stat.altitude = (int) location.getAltitude();
				stat.bearing = (int) location.getBearing();
				stat.latitude = location.getLatitude();
				stat.longitude = location.getLongitude();
				stat.timestamp = location.getTime();
				stat.speed = Float.parseFloat(TimeUtil.formatFloat(location.getSpeed() * 3.6f, "#.#"));
				CommonUtils.setInstance(stat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one list row. The Device is stored as the row tag because onItemClick and
	 * DeviceListAdapter read it back from there.
	 */
	private void addDeviceItem(final Device device, final int index) {
		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.friendlist_item, null);
			final CircleImageView headView = (CircleImageView) view
					.findViewById(R.id.userHeadIcon);

			view.setTag(device);
			// An online Locator in mode 3 starts out marked as pending, so its row icon blinks
			// from the first draw.
			if (device instanceof Locator) {
				if (((Locator) device).getMode() == 3
						&& device.getIsOnline() == 1) {
					pendingLocating.put(device.getDeviceId(), 1);
				}
			}

			deviceViews.add(view);

			// getHeadBitmap may return a cached bitmap at once and may also call back later. Both
			// paths crop the image to a circle and apply the online or offline look.
			Bitmap head = IconCache.getInstance().getHeadBitmap(device, this,
					true, false, new IconCache.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, String url) {
							if (bitmap != null) {
								setHeadBitmap(
										headView,
										CommonUtils.cropCircleBitmap(
												GoogleMapAty.this, bitmap, 1),
										device.getIsOnline());
							}
						}
					});
			if (head != null) {
				setHeadBitmap(headView,
						CommonUtils.cropCircleBitmap(this, head, 1),
						device.getIsOnline());
			}
			headViews.add(headView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the avatar in colour only when the device is online and the phone has a network
	 * connection; otherwise saturation 0 turns it grey.
	 */
	public void setHeadBitmap(ImageView headView, Bitmap headBitmap, int online) {
		try {
			Drawable drawable;
			if ((online == 1 && CommonUtils.isNetworkAvailable(this))) {
				headView.setImageBitmap(headBitmap);
			} else {
				drawable = new BitmapDrawable(headBitmap);
				// mutate gives this drawable its own state, so the grey filter does not reach
				// other drawables built from the same bitmap.
				drawable.mutate();
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter cmcolorflter = new ColorMatrixColorFilter(
						matrix);
				drawable.setColorFilter(cmcolorflter);
				headView.setImageDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the rows from scratch, clearing pending marks, then adds the user's own device
	 * followed by userContext devices in index order, so there are getDeviceCount plus one rows.
	 */
	private void initDeviceList() {
		try {
			headViews.clear();
			deviceViews.clear();
			pendingLocating.clear();

			int deviceNumber = ToroApplication.userContext.getDeviceCount();

			int h = CommonUtils.getPhotoBgHeight(this);
			float offsetY = 0;
			PointData pData;
			int sumHeight = 0;
			// Each row offset is the previous one plus h + 2, and sumHeight adds up the offsets.
			// With 2 devices and h = 100 the offsets are 0, 102 and 204, so sumHeight is 306.
			for (int i = 0; i < deviceNumber + 1; i++) {
				pData = new PointData();
				pData.x = 0;
				if (i == 0) {
					pData.y = 0;
					offsetY = pData.y;
				} else {
					pData.y = offsetY + h + 2;
					offsetY = pData.y;
				}

				if (i == 0) {
					addDeviceItem(ToroApplication.userContext.getSelf(), i);
				} else {
					addDeviceItem(
							ToroApplication.userContext.getDeviceAt((i - 1)), i);
				}
				sumHeight += pData.y;
			}

			deviceAdapter = new DeviceListAdapter();
			deviceListView.setAdapter(deviceAdapter);
			deviceListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Device device = (Device) view.getTag();
							if (device.getLon() >= 0
									&& device.getLon() < 0.1
									&& device.getLat() == 0) {
								Toast.makeText(
										GoogleMapAty.this,
										getString(R.string.Tlocation_information),
										Toast.LENGTH_SHORT).show();
								device = (Device) deviceViews.get(0).getTag();
							}
							selectDevice(device);
							refreshViews();
						}
					});
			// The list is as tall as sumHeight plus 100, capped at the screen height minus 380. On
			// a 1280 px screen the cap is 900, so 306 becomes 406 and 950 becomes 900.
			int minusSub = 380;
			int limit = CommonUtils.getScreenHeight(this) - minusSub;
			if (sumHeight <= limit) {
				sumHeight = sumHeight + 100;
			} else {
				sumHeight = limit;
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					CommonUtils.getPhotoBgWidth(this) + 5, sumHeight);
			params.topMargin = 2;
			params.leftMargin = 0;
			deviceListView.setDividerHeight(1);

			deviceListView.setLayoutParams(params);

			// The poll thread is started only on the first build, so rebuilding the list does not
			// add another 500 ms loop.
			if (firstLaunch) {
				loadingThread = new LoadingPollThread();
				loadingThread.start();
				firstLaunch = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * inflate with a root attaches the layout to rootView and returns that root, so menuLayout
	 * becomes the root view and the lookups below search the whole screen.
	 */
	private void initMenu() {
		try {
			menuLayout = LayoutInflater.from(this).inflate(
					R.layout.menu_group,
					(ViewGroup) findViewById(R.id.rootView));

			menuView = new MenuViewGroup();
			menuView.init(this, menuLayout, new MenuClickListener());

			stateLayout = (LinearLayout) menuLayout.findViewById(R.id.state);

			headIcon = (ImageView) menuLayout
					.findViewById(R.id.userHeadIcon);

			addressIcon = (ImageView) menuLayout.findViewById(R.id.address);
			nameText = (TextView) menuLayout.findViewById(R.id.name);
			onlineText = (TextView) menuLayout.findViewById(R.id.isOnline);
			arrowIcon = (ImageView) menuLayout.findViewById(R.id.right_arrow);
			timeText = (TextView) menuLayout.findViewById(R.id.time);

			locationModeText = (TextView) menuLayout
					.findViewById(R.id.tv_location_Manner);

			// The address icon and the state bar get their own listener instances;
			// MenuClickListener tells them apart by view id.
			addressIcon.setOnClickListener(new MenuClickListener());
			bottomMenu = menuLayout.findViewById(R.id.bottomMenu);
			stateLayout.setOnClickListener(new MenuClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-shot five-minute (300000 ms) timeout for a locate request; the Timer is returned so the
	 * caller can keep it.
	 */
	public Timer createTimer(Device device) {
		Timer timer = new Timer();
		timer.schedule(new LocationTimeoutTask(device), 300000L);
		return timer;
	}

	/**
	 * Rebuilds the device's marker and refreshes the list before moving, so the camera lands on
	 * the marker at its new position, at the current zoomLevel.
	 */
	private void moveCameraToDevice(Device device) {
		try {
			updateDeviceMarker(device);
			refreshViews();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(new LatLng(device
							.getLat(), device.getLon()), zoomLevel, 0, 0)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both views may still be null when this runs before onConnected has called initMenu, for
	 * example from onPause.
	 */
	public void hideMenu() {
		try {
			if (menuView != null) {
				menuView.closeMenu();
			}
			if (bottomMenu != null) {
				bottomMenu.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every camera change. While the menu is marked open it is opened again for the
	 * selected device unless the device type is 11 or a coordinate is 0. The info panel is
	 * refreshed either way.
	 */
	public void updateMenu() {
		try {
			if (selectedDevice != null && menuView.isOpened()) {
				if (selectedDevice.getDeviceType() != 11
						&& selectedDevice.getLatlng().longitude != 0
						&& selectedDevice.getLatlng().latitude != 0) {
					menuView.setOpened(false);
					menuView.openMenu(selectedDevice,
							selectedDevice.getDeviceType(),
							selectedDevice.getDeviceId());
				}
				refreshDeviceInfo(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * repositioned is true when the own device moved more than 5 m. The self marker is then
	 * redrawn, and if the own device is selected the menu is hidden and the camera follows.
	 * Otherwise only the stay-time text of the selected own device is updated.
	 */
	public void updateSelfLocation(GpsLocation gpsLocation, boolean repositioned) {
		try {
			Device device = ToroApplication.userContext.getSelf();
			if (repositioned) {
				if (selectedDevice != null
						&& selectedDevice.getDeviceId() == device.getDeviceId()) {
					hideMenu();
				}
				updateDeviceMarker(device);
				if (selectedDevice != null
						&& selectedDevice.getDeviceId() == device.getDeviceId()) {
					moveCamera(selectedDevice);
				}
			} else {
				if (selectedDevice != null
						&& selectedDevice.getDeviceId() == device.getDeviceId()) {
					timeText.setText(TimeUtil.formatTimeRange(
							getApplicationContext(),
							selectedDevice.getStopOver()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stamps lastRefreshTime, then for each online Locator that is not already pending, fetches
	 * its position on the thread pool so the requests run in parallel. Each reply is posted with
	 * arg2 3 and arg1 set to the device id; a request that throws posts nothing.
	 */
	public void loadLocatingDevices() {
		try {
			GoogleMapAty.lastRefreshTime = System.currentTimeMillis();
			List<Device> devices = ToroApplication.userContext.getDeviceList();
			for (final Device device : devices) {
				if (device instanceof Locator) {
					if (device.getIsOnline() == 1 && !pendingLocating.containsKey(device.getDeviceId())) {
						new AsyncTask<Device, Device, Integer>() {
							LocDevieResponse locDevieResponse = null;

							@Override
							protected Integer doInBackground(Device... tDevices) {
								try {
									locDevieResponse = RequestFactory
											.locDevice(ToroApplication.userContext
													.getSelf(), tDevices[0]);
									Message msg = new Message();
									msg.arg2 = 3;
									msg.arg1 = tDevices[0].getDeviceId();
									msg.obj = locDevieResponse.getResults();
									locationHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return 0;
							}
						}.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								device);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null device is ignored; otherwise the camera animates to it at the current zoomLevel.
	 */
	public void moveCamera(Device device) {
		if (device != null) {
			try {
				CameraPosition camLoc = new CameraPosition(new LatLng(
						device.getLat(), device.getLon()), zoomLevel, 0, 0);
				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(camLoc));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds markers for all devices first and the user's own device last. Order matters because
	 * offsetSamePosition shifts whichever marker comes later on an already used latitude.
	 */
	public void refreshAll() {
		try {
			List<Device> devices = ToroApplication.userContext.getDeviceList();
			for (int i = 0; i < devices.size(); i++) {
				addDeviceMarker(devices.get(i));
			}
			addDeviceMarker(ToroApplication.userContext.getSelf());
			refreshDeviceInfo(true);
			moveCamera(selectedDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The guard looks at selectedDevice's coordinates, but the circle is drawn at the passed
	 * device's position, with its accuracy in metres as the radius.
	 */
	public void drawAccuracy(Device device) {
		try {
			if (selectedDevice != null
					&& selectedDevice.getLatlng().latitude != 0
					&& selectedDevice.getLatlng().longitude != 0) {
				int accuracy = device.getAccuracy();
				drawAccuracyCircle(
						new LatLng(device.getLat(), device.getLon()), accuracy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single circle shared by all devices; it is moved or hidden rather than recreated, and
	 * onPause and onDestroy remove it.
	 */
	private Circle accuracyCircle = null;

	/**
	 * The first call creates the circle, as long as the map is ready, and later calls just show,
	 * move and resize it. The fill is the blue stroke colour at alpha 15 out of 255.
	 */
	private void drawAccuracyCircle(LatLng position, int meters) {
		try {
			if (accuracyCircle == null) {
				if (googleMap != null) {
					int strokeColor = Color.BLUE;
					int fillColor = Color.argb(15, Color.red(strokeColor),
							Color.green(strokeColor), Color.blue(strokeColor));
					accuracyCircle = googleMap.addCircle(new CircleOptions()
							.center(position).radius(meters)
							.strokeColor(strokeColor));
					accuracyCircle.setFillColor(fillColor);
					accuracyCircle.setStrokeWidth(1f);
				}
			} else {
				accuracyCircle.setVisible(true);
				accuracyCircle.setCenter(position);
				accuracyCircle.setRadius(meters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only marks networkErrorShown the first time GPS is seen to be off; nothing is shown to the
	 * user here.
	 */
	public void checkNetworkState() {
		if (!CommonUtils.isGpsEnabled(this) && networkErrorShown == false) {
			networkErrorShown = true;
		}
	}

	/**
	 * Fills the menu panel for selectedDevice; showMenu also makes the bottom menu visible. The
	 * arrow to member settings is hidden for the user's own device, matching the check in
	 * MenuClickListener.
	 */
	private void refreshDeviceInfo(boolean showMenu) {
		try {
			if (selectedDevice != null) {
				arrowIcon.setVisibility((selectedDevice.getDeviceId() == ToroApplication.userContext
						.getSelf().getDeviceId()) ? View.GONE : View.VISIBLE);
				Bitmap head = IconCache.getInstance().getHeadBitmap(
						selectedDevice, this, true, true,
						new IconCache.BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									String url) {
								if (bitmap != null) {
									headIcon.setImageBitmap(bitmap);
								}
							}
						});
				if (head != null) {
					headIcon.setImageBitmap(head);
				}
				// Shows the remark name, or the nickname when the remark is blank.
				nameText.setText(((StringUtils
						.isBlank(selectedDevice.getRemarkName())) ? selectedDevice
						.getNickName() : selectedDevice.getRemarkName()));

				if (selectedDevice.getIsOnline() == 1) {
					stateLayout.setBackgroundColor(Color.rgb(255, 119, 31));
					onlineText.setText(R.string.device_online);
					onlineText.setVisibility(View.GONE);
				} else {
					stateLayout.setBackgroundColor(Color.GRAY);
					onlineText.setText(R.string.device_offline);
				}

				// A zero latitude or longitude shows the unknown-location text and hides the
				// address button, because an address lookup needs a position.
				if (selectedDevice.getLatlng().latitude == 0
						|| selectedDevice.getLatlng().longitude == 0) {
					timeText.setText(R.string.location_unknow);
					addressIcon.setVisibility(View.GONE);
				} else {
					timeText.setText(TimeUtil.formatTimeRange(
							getApplicationContext(),
							selectedDevice.getStopOver()));

					// Builds text such as the GPS label, a space, the precision label, then the
					// accuracy with the metre unit.
					String text = getLocWayName(selectedDevice.getLocWay())
							+ " "
							+ getString(R.string.precision)
							+ String.valueOf(selectedDevice.getAccuracy()
									+ getString(R.string.meter));

					if ((selectedDevice.getLon() >= 0
							&& selectedDevice.getLon() < 0.1 && selectedDevice
								.getLat() == 0)) {
						text = "";
					}

					locationModeText.setText(text);

					addressIcon.setVisibility(View.VISIBLE);
				}
				if (showMenu) {
					bottomMenu.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every background result ends up here. arg2 3 comes from loadLocatingDevices, 1 from
	 * locateFriend, 2 from requestAddress, and 0, the default, from refreshLocation. The branches
	 * are tested in order.
	 */
	Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				int type = msg.arg2;
				// Background reload result: copies the position, method, accuracy, satellites,
				// movement and speed into the device and stamps the request time, without
				// redrawing anything.
				if (type == 3) {
					if (msg.obj != null) {
						GpsBean gpsBean = (GpsBean) msg.obj;
						getString(R.string.getlocation_failed);
						int deviceId = msg.arg1;

						GpsLocation loc = gpsBean.getGpsLocation();
						if (loc != null) {
							Device device = ToroApplication.userContext
									.getDeviceOrSelf(deviceId);
							device.setDeviceLatLng(loc.getLat(),
									loc.getLon(), gpsBean.getStopOver());
							device.setLocWay(loc.getLocWay());
							device.setAccuracy(loc.getAccuracy());
							device.setSatellite(loc.getSatellite());
							device.setMove(gpsBean.getMove());
							device.setSpeed(loc.getSpeed());
							device.setRequestloctm(System.currentTimeMillis());
						}
					}
				} else if (type == 1 && msg.obj == null) {
					String s = getString(R.string.location_system);
					Toast.makeText(getApplicationContext(), s,
							Toast.LENGTH_LONG).show();
				} else if (type == 2) {
					Bundle b = msg.getData();
					JSONArray jsonArray = (JSONArray) msg.obj;
					String msgWay = b.getString("msg");
					Device device = selectedDevice;

					try {
						showAddress(device, jsonArray, msgWay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.obj == null) {
					String s = getString(R.string.refresh_locaion_failed);
					Toast.makeText(getApplicationContext(), s,
							Toast.LENGTH_LONG).show();
				} else if (msg.obj instanceof GpsBean && type != 1) {
					String s = getString(R.string.refresh_locaion_sucess);
					Toast.makeText(getApplicationContext(), s,
							Toast.LENGTH_LONG).show();
					GpsBean gpsBean = (GpsBean) msg.obj;
					int friendId = gpsBean.getDeviceId();
					Device device = ToroApplication.userContext.getDeviceOrSelf(friendId);
					if (device == null) {
						LogUtil.logWarning(
								"UpdateDevicesLatLonTask",
								"new friendId["
										+ friendId
										+ "] not found in current friendList");
					} else {
						device.setLon(gpsBean.getGpsLocation().getLon());
						device.setLat(gpsBean.getGpsLocation().getLat());
						device.setLocWay(gpsBean.getLocWay());
						device.setStopOver(gpsBean.getStopOver());
						device.setAccuracy(gpsBean.getAccuracy());
						device.setSatellite(gpsBean.getGpsLocation()
								.getSatellite());
						device.setMove(gpsBean.getMove());
						device.setSpeed(gpsBean.getGpsLocation().getSpeed());

						if (selectedDevice != null) {
							selectedDevice.setDeviceLatLng(device.getLatlng(),
									device.getStopOver());
						}

						if ((selectedMarker != null)
								&& selectedDevice != null
								&& (selectedDevice.getDeviceId() == device
										.getDeviceId())) {
							moveCameraToDevice(device);
						}
					}
				} else if (msg.obj instanceof GpsBean) {
					GpsBean gpsBean = (GpsBean) msg.obj;
					getString(R.string.getlocation_failed);
					int deviceId = msg.arg1;
					String s;
					GpsLocation loc = gpsBean.getGpsLocation();
					if (loc == null) {
						s = getString(R.string.location_system);
					} else {
						Device device = ToroApplication.userContext
								.getDeviceOrSelf(deviceId);
						device.setDeviceLatLng(loc.getLat(),
								loc.getLon(), gpsBean.getStopOver());
						device.setLocWay(loc.getLocWay());
						device.setAccuracy(loc.getAccuracy());
						device.setSatellite(loc.getSatellite());
						device.setMove(gpsBean.getMove());
						device.setSpeed(loc.getSpeed());

						if (deviceId == ToroApplication.userContext.getSelf()
								.getDeviceId()) {
							moveCameraToDevice(device);
						}

						s = getString(R.string.getlocation_sucessed);
						pendingLocating.remove(deviceId);
					}
					Toast.makeText(getApplicationContext(), s,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Offline devices are refused. If TimeUtil.isRecentUpdate accepts the current stay time, the
	 * last known location toast is shown instead of sending a new request.
	 */
	private void locateDevice(Device device) {
		try {
			if (device.getIsOnline() == 1) {
				if (TimeUtil.isRecentUpdate(GoogleMapAty.this,
						device.getStopOver())) {
					Toast.makeText(getApplicationContext(),
							R.string.last_location, Toast.LENGTH_SHORT).show();
				} else {
					locateFriend(device);
					Toast.makeText(getApplicationContext(),
							getString(R.string.get_new_location),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.outline_cant_location, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A second request for a device that is already pending only shows a toast. Otherwise the
	 * device is marked pending, a five-minute timeout is scheduled and one more LoadingPollThread
	 * is started.
	 */
	public void locateFriend(final Device device) {
		try {
			if (pendingLocating.containsKey(device.getDeviceId())) {
				Toast.makeText(this, R.string.location_system,
						Toast.LENGTH_SHORT).show();
			} else {
				pendingLocating.put(device.getDeviceId(), 1);
				timers.add(createTimer(device));
				(new LoadingPollThread()).start();// loading显示定时器
				new Thread() {
					LocDevieResponse response = null;

					@Override
					public void run() {
						// The finally block always posts a reply with arg2 1: the results on
						// success, or an empty string if the request failed or returned nothing.
						try {
							response = RequestFactory
									.locDevice(ToroApplication.userContext.getSelf(),
											device);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							Message message = new Message();
							message.arg2 = 1;
							message.arg1 = device.getDeviceId();
							message.obj = response != null ? response
									.getResults() : "";
							locationHandler.sendMessage(message);
						}
					};
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks friendsLoc for this one device id and posts the first result with arg2 left at 0. If
	 * the call throws, nothing is posted and only the earlier toast remains.
	 */
	private void refreshLocation(final Device device) {
		try {
			Toast.makeText(getApplicationContext(),
					getString(R.string.refresh_locaion_ing), Toast.LENGTH_SHORT)
					.show();
			new Thread() {
				@Override
				public void run() {
					Device self = DeviceHelper
							.newDevice(ToroApplication.userContext.getSelf()
									.getDeviceId());
					Locator locator = DeviceHelper.newLocator(device
							.getDeviceId());
					try {
						FriendsLocResponse response = RequestFactory
								.friendsLoc(self, locator.getDeviceId()
										+ "", 0);
						Message message = new Message();
						message.obj = response.getResults().get(0);
						locationHandler.sendMessage(message);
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
	 * Closes the menu but marks it opened, so the next onCameraChange, such as the one caused by
	 * the camera animation in selectDevice, reopens it through updateMenu at the new camera
	 * position.
	 */
	private void refreshViews() {
		try {
			deviceAdapter.notifyDataSetChanged();
			menuView.closeMenu();
			menuView.setOpened(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zoom follows the location method: code 2 zooms out to 14, code 3 uses 16, code 1 zooms in to
	 * 18, and any other code uses 16.
	 */
	private void selectDevice(final Device device) {
		try {
			selectedDevice = device;
			updateDeviceMarker(selectedDevice);
			if (selectedDevice.getLocWay() == 2) {
				zoomLevel = 14;
			} else {
				if (selectedDevice.getLocWay() == 3) {
					zoomLevel = 16;
				} else {
					if (selectedDevice.getLocWay() == 1) {
						zoomLevel = 18;
					} else {
						zoomLevel = 16;
					}
				}
			}
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(new LatLng(
							selectedDevice.getLat(), selectedDevice.getLon()),
							zoomLevel, 0, 0)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the lookup on a new thread, and the finally block always posts arg2 2 with the
	 * JSONArray as obj when there is one and a message under "msg" in the data Bundle.
	 */
	private void requestAddress(final Device device) {
		try {
			final Geocoder coder = new Geocoder(this, Locale.getDefault());
			new Thread() {
				@Override
				public void run() {
					JSONArray jsonArray = null;
					String msg = "";
					List<Address> addressList = null;
					Message message = new Message();
					Bundle data = new Bundle();

					try {
						try {
							jsonArray = requestGeocode(device.getLon(),
									device.getLat());
						} catch (Exception e) {
							LogUtil.logError("getAddressRequest", e.getMessage());
							msg = getString(R.string.No_geocoder_available);
						}

						// addressList is not filled in this method, so the no-address message is
						// always set. showAddress uses it only when the JSON array is null.
						if (addressList == null || addressList.size() == 0) {
							msg = getString(R.string.Sorry_no_address_found);
						} else {
							data.putParcelable("obj", addressList.get(0));
						}

					} finally {
						data.putString("msg", msg);
						message.setData(data);
						if (jsonArray != null) {
							message.obj = jsonArray;
						}
						message.arg2 = 2;
						locationHandler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts latitude before longitude in the latlng parameter and asks for Chinese results when the
	 * default language is zh. It returns the address_components of the first result; any failure,
	 * including an empty results array where getJSONObject(0) throws, returns null.
	 */
	public JSONArray requestGeocode(double lon, double lat) {
		try {
			List<org.apache.http.NameValuePair> parameters = new ArrayList<org.apache.http.NameValuePair>();
			parameters.add(new BasicNameValuePair("latlng", lat + ","
					+ lon));
			parameters.add(new BasicNameValuePair("sensor", "false"));
			CommonUtils.getSubscriberId2(this);
			if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
				parameters.add(new BasicNameValuePair("language", "zh-CN"));
			}
			String responseAsString = EntityUtils.toString(
					HttpHelper.sendRequest(
							"http://maps.google.com/maps/api/geocode/json",
							parameters, 1), "UTF-8");
			if (responseAsString != null) {
				JSONObject obj = new JSONObject(responseAsString);
				JSONArray jsonArray = obj.getJSONArray("results")
						.getJSONObject(0)
						.getJSONArray("address_components");
				return jsonArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills the address dialog. Components are matched only by the first entry of their types
	 * array, and later matches of the same type overwrite earlier ones in com.
	 */
	private void showAddress(Device device, JSONArray jsonArray, String msgWay) {
		try {
			if (jsonArray != null) {
				String[] com = new String[2];
				// Chinese names are joined without separators, while other languages put " , "
				// after the locality; for example a locality and a sublocality show as "locality ,
				// sublocality".
				if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).getJSONArray("types")
								.getString(0).equals("locality")) {
							com[0] = (jsonArray.getJSONObject(i)
									.getString("long_name"));
						}
						if (jsonArray.getJSONObject(i).getJSONArray("types")
								.getString(0)
								.equals("sublocality_level_1")) {
							com[1] = (jsonArray.getJSONObject(i)
									.getString("long_name"));
						}
					}
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).getJSONArray("types")
								.getString(0).equals("locality")) {
							com[0] = (jsonArray.getJSONObject(i)
									.getString("long_name") + " , ");
						}
						if (jsonArray.getJSONObject(i).getJSONArray("types")
								.getString(0)
								.equals("sublocality_level_1")) {
							com[1] = (jsonArray.getJSONObject(i)
									.getString("long_name"));
						}
					}
				}
				long[] stopOver = device.getStopOver();
				StringBuilder builder = new StringBuilder();
				// The stay-time range is included only when the start time is positive.
				if (stopOver[0] > 0l) {
					builder.append(TimeUtil.formatTimeRange(this,
							new long[] { stopOver[0], stopOver[1] }));
				}
				cityText.setVisibility(View.VISIBLE);

				String city = "";
				if (com[1] != null) {
					city = com[1];
				}
				if (com[0] != null) {
					city = (com[0] + city);
				}
				cityText.setText(city);
				StringBuffer buff = new StringBuffer();
				if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					// Components are read from the last to the first. For example street_number
					// 12, route Main St, locality Town, administrative_area_level_1 State give
					// "State , Town , Main St , 12" in the non-Chinese branch.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						String s = jsonArray.getJSONObject(i)
								.getJSONArray("types").getString(0);
						if (s.equals("administrative_area_level_1")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
						if (s.equals("locality")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
						if (s.equals("sublocality_level_1")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
						if (s.equals("neighborhood")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
						if (s.equals("route")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
						if (s.equals("street_number")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
					}

				} else {
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						String s = jsonArray.getJSONObject(i)
								.getJSONArray("types").getString(0);
						if (s.equals("administrative_area_level_1")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name")
									+ " , ");
						}
						if (s.equals("locality")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name")
									+ " , ");
						}
						if (s.equals("sublocality_level_1")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name")
									+ " , ");
						}
						if (s.equals("neighborhood")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name")
									+ " , ");
						}
						if (s.equals("route")) {
							buff.append(jsonArray.getJSONObject(i).getString(
									"long_name"));
						}
						if (s.equals("street_number")) {
							buff.append(" , "
									+ jsonArray.getJSONObject(i).getString(
											"long_name"));
						}
					}

				}
				addressText.setText(builder.toString() + "\n\n"
						+ buff.toString() + "\n\n");

			} else if (msgWay != null && !msgWay.equals("")) {
				addressText.setText(device.getLatlng().latitude + ","
						+ device.getLatlng().longitude + "\n\n" + msgWay);
				cityText.setVisibility(View.GONE);
			}
			// Both outcomes swap the loading view for the message view; with no components and an
			// empty message, the text keeps whatever it had before.
			addressMsgView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new dialog each time and rebinds the address fields to it, so a reply always goes
	 * into the dialog opened most recently. Without a network connection the dialog is dismissed
	 * right away and no lookup starts.
	 */
	private void showAddressDialog() {
		try {
			addressDialog = new Dialog(this, R.style.Dialog);
			View view = LayoutInflater.from(this).inflate(
					R.layout.info_address_view, null);
			addressText = (TextView) view.findViewById(R.id.address);
			addressDialog.setContentView(view);
			addressDialog.setCanceledOnTouchOutside(true);
			addressDialog.show();

			loadingView = view.findViewById(R.id.loadingView);
			addressMsgView = view.findViewById(R.id.addressMsg);

			cityText = (TextView) view.findViewById(R.id.city);
			cityText.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			if (!CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(),
						R.string.reg_net_error, Toast.LENGTH_SHORT).show();
				addressDialog.dismiss();
			} else {
				requestAddress(selectedDevice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the old marker off the map before adding a new one, and the put in addDeviceMarker
	 * replaces the map entry. The accuracy circle is shown only for the selected device when it
	 * has a non-zero position, and hidden otherwise.
	 */
	public Marker updateDeviceMarker(Device device) {
		if (device == null) {
			return null;
		}
		if (deviceMarkers.get(device.getDeviceId()) != null) {
			Marker tmp = deviceMarkers.get(device.getDeviceId());
			deviceMarkers.remove(tmp);
			tmp.remove();
		}
		Marker marker = addDeviceMarker(device);
		if (selectedDevice != null
				&& selectedDevice.getDeviceId() == device.getDeviceId()) {
			if (selectedDevice.getLat() == 0 && selectedDevice.getLon() == 0) {
				if (accuracyCircle != null) {
					accuracyCircle.setVisible(false);
				}
			} else {
				drawAccuracy(selectedDevice);
			}
		} else if (accuracyCircle != null) {
			accuracyCircle.setVisible(false);
		}

		return marker;
	}

	/**
	 * Renders the avatar with a badge for the location method: code 2 the base-station icon, code
	 * 1 GPS, anything else Wi-Fi. The icon is a bitmap snapshot, so only an avatar already cached
	 * at that moment appears on the marker.
	 */
	private Marker addDeviceMarker(Device device) {
		Marker marker = null;
		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.map_head_view, null);
			final ImageView headView = (ImageView) view
					.findViewById(R.id.head_icon);
			ImageView locationTypeView = (ImageView) view
					.findViewById(R.id.location_type);
			Bitmap head = IconCache.getInstance().getHeadBitmap(device, this,
					true, true, new IconCache.BitmapCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, String url) {
							if (bitmap != null) {
								headView.setImageBitmap(bitmap);
							}
						}
					});
			if (head != null) {
				headView.setImageBitmap(head);
			}
			if (device.getLocWay() == 2) {
				locationTypeView.setImageResource(R.drawable.lac_bs);
			} else if (device.getLocWay() == 1) {
				locationTypeView.setImageResource(R.drawable.lac_gps);
			} else {
				locationTypeView.setImageResource(R.drawable.lac_wifi);
			}
			// May move the device's longitude before the marker position is read, so the shift
			// shows on the map.
			offsetSamePosition(device);
			// Returns null without adding anything when the map has not arrived yet.
			if (googleMap == null) {
				marker = null;
			} else {
				marker = googleMap.addMarker(new MarkerOptions()
						.title("" + device.getDeviceId())
						.position(new LatLng(device.getLat(), device.getLon()))
						.icon(BitmapDescriptorFactory
								.fromBitmap(viewToBitmap(view)))
						.draggable(true));
				deviceMarkers.put(device.getDeviceId(), marker);
				// Markers for devices at the no-position value (latitude 0, longitude in [0, 0.1))
				// are added but kept hidden.
				if (device.getLatlng().latitude == 0
						&& device.getLatlng().longitude >= 0
						&& device.getLatlng().longitude < 0.1) {
					marker.setVisible(false);
				} else {
					marker.setVisible(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return marker;
	}

	// shifts the device slightly east when its latitude is already taken by another marker
	private void offsetSamePosition(Device device) {
		try {
			// The shift needs three things: the latitude is already a key, the value stored under
			// it equals that latitude, and the point is not 0,0. It adds 0.0003 degrees of
			// longitude and writes it into the Device itself.
			if (lastPositions.containsKey(device.getLat())
					&& lastPositions.get(device.getLat()).doubleValue() == device
							.getLat()
					&& (device.getLat() != 0 || device.getLon() != 0)) {
				device.setLon(0.0003 + device.getLatlng().longitude);
			}
			// Records the longitude, shifted or not, under this latitude for the markers drawn
			// after it.
			lastPositions.put(device.getLat(), device.getLon());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A first number counts as missing when null or empty, a second when null or "0".
	 */
	private void callDevice() {
		try {
			final String mobile1 = selectedDevice.getMobile();
			final String mobile2 = selectedDevice.getMobile2();
			// With no number, device types 4 and 5 open the dialer with an empty number, and other
			// types ask the user to enter one.
			if ((mobile1 == null || "".equals(mobile1))
					&& (mobile2 == null || "0".equals(mobile2))) {
				selectedMobile = null;
				if (selectedDevice.getDeviceType() == 4
						|| selectedDevice.getDeviceType() == 5) {
					CommonUtils.dialPhone(GoogleMapAty.this, "");
				} else {
					showEditPhoneDialog(selectedDevice);
				}
			} else if ((mobile1 != null && !"".equals(mobile1))
					&& (mobile2 != null && !"0".equals(mobile2))) {
				mobileNumbers.clear();
				mobileNumbers.add(mobile1);
				mobileNumbers.add(mobile2);
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				View view = LayoutInflater.from(this).inflate(
						R.layout.select_mobile_to_call, null);
				mobileListView = (ListView) view.findViewById(R.id.mobile_list);
				IdListAdapter idListAdapter = new IdListAdapter();
				mobileListView.setAdapter(idListAdapter);
				builder.setView(view);
				final Dialog dialog = builder.create();
				dialog.show();

				mobileListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								selectedMobile = mobileNumbers.get(position);
								dialog.dismiss();
								CommonUtils.dialPhone(GoogleMapAty.this,
										selectedMobile);
							}
						});
			} else {
				selectedMobile = (mobile1 != null && !"".equals(mobile1)) ? selectedDevice
						.getMobile() : selectedDevice.getMobile2();
				CommonUtils.dialPhone(GoogleMapAty.this, selectedMobile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the new number on a background thread and stores the reply in modifyResponse. The
	 * finally block always notifies modifyHandler, which reads that field.
	 */
	private void modifyDeviceMobile(final Device device, final String mobile) {
		new Thread() {
			public void run() {
				try {
					super.run();
					DeviceModifyRequest req = new DeviceModifyRequest();
					req.setUserId(Integer.valueOf(ToroApplication.userContext
							.getSelfId()));
					req.setDeviceId(Integer.valueOf(device.getDeviceId()));
					req.setMobile(mobile);
					modifyResponse = TogetherClient.execute(req);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = mobile;
					modifyHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	DeviceModifyResponse modifyResponse = null;
	public Handler modifyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only a successful reply updates the number, and it is written to whatever device is
			// selected when the message arrives.
			if (modifyResponse != null && modifyResponse.isSuccess()) {
				selectedDevice.setMobile((String) msg.obj);
			}
		};
	};

	/**
	 * An invalid number keeps the dialog open and shows a toast. A valid one closes it, dials,
	 * then sends the number to the server.
	 */
	private void showEditPhoneDialog(final Device device) {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.edit_phone_number_dialog_view, null);
			builder.setView(view);
			builder.setTitle(R.string.set_phone_tip);
			final EditText phoneInput = (EditText) view
					.findViewById(R.id.phoneNumber);
			final Button button = (Button) view.findViewById(R.id.okbutton);
			Button cancelButton = (Button) view.findViewById(R.id.cancelButton);

			final Dialog dialog = builder.create();

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = phoneInput.getText().toString();
					if (!CommonUtils.isPhoneNumber(phone, 1)) {
						Toast.makeText(getApplicationContext(),
								R.string.reg_phone_len_tip, Toast.LENGTH_LONG)
								.show();
					} else {
						dialog.dismiss();
						CommonUtils.dialPhone(getApplicationContext(), phone);
						modifyDeviceMobile(device, phone);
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
	 * Lists mobileNumbers for the call chooser. getItem returns the position, and rows are
	 * inflated again each time rather than reused.
	 */
	class IdListAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(GoogleMapAty.this).inflate(
						R.layout.idlist_item, parent, false);
				TextView idItem = (TextView) convertView
						.findViewById(R.id.useriditem);
				idItem.setText(mobileNumbers.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * The selected device's id is passed under the "userId" extra.
	 */
	private void openFootPrint() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					GMapFootPrintActivity.class);
			intent.putExtra("userId", selectedDevice.getDeviceId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openFence() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					FenceListActivity.class);
			intent.putExtra("deviceId", selectedDevice.getDeviceId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the user's zoom into zoomLevel so later camera moves keep it, then lets updateMenu
	 * reopen the menu at the new camera position.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		try {
			zoomLevel = googleMap.getCameraPosition().zoom;
			updateMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * initMenu has to come first because refreshDeviceInfo and refreshViews use its views. The
	 * device rows are built only while no adapter exists; after a reconnect the adapter is just
	 * notified. The user's own device is selected when nothing else is.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			initMenu();
			showDebugToast("GMAP-DEMO google api connected");
			if (deviceAdapter != null) {
				deviceAdapter.notifyDataSetChanged();
			} else {
				initDeviceList();
			}
			if (selectedDevice == null) {
				selectedDevice = ToroApplication.userContext.getSelf();
			}
			refreshAll();
			selectDevice(selectedDevice);
			refreshViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the device description and sends it with the fix on a new thread. The mode is 2 for
	 * the GPS provider and 1 otherwise.
	 */
	private void uploadLocation(final Location location) {
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						Device device = DeviceHelper.newCellDevice(
								GoogleMapAty.this,
								ToroApplication.userContext.getSelfId());

						GpsLocation loc = null;
						if (location != null) {
							loc = DeviceHelper.toGpsLocation(location);
						}
						DeviceHelper.fillDeviceInfo(GoogleMapAty.this, device);
						System.out.print("GMAP-DEMO LocationProvider: "
								+ location.getProvider());
						RollingResponse rollingResponse = RequestFactory
								.rolling(
										device,
										loc,
										location != null
												&& location.getProvider()
														.equals(LocationManager.GPS_PROVIDER) ? 2
												: 1);

						if (rollingResponse != null) {
							boolean isSuccess = rollingResponse.isSuccess();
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

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * The layout must be set before the view lookups, and the map request starts before the client
	 * is built. menuLayout is replaced later by initMenu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.google_map);
			deviceListView = (ListView) findViewById(R.id.my_freind);
			initMap();
			buildGoogleApiClient();
			menuLayout = findViewById(R.id.menulayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog 1 is the GPS-off prompt. Its settings button opens the location settings, or the
	 * security settings when no activity handles the first action.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		try {
			switch (id) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.gps_title);
				builder.setMessage(R.string.nogps_tip);
				builder.setNegativeButton(R.string.setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
								final Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException ex) {
									intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
									try {
										startActivity(intent);
									} catch (Exception e1) {
									}
								}
							}
						});

				builder.setPositiveButton(R.string.button_cancel, null);
				dialog = builder.create();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * Drops the circle, pending marks, map contents and thread reference, and unregisters from
	 * EventHub.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			GoogleMapAty.this.active = false;
			if (accuracyCircle != null) {
				accuracyCircle.remove();
			}
			accuracyCircle = null;
			pendingLocating.clear();
			timers.clear();
			addressDialog = null;
			if (googleMap != null) {
				googleMap.clear();
			}
			googleMap = null;
			firstLaunch = false;
			loadingThread = null;
			EventHub.getInstance().unregister(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back presses skip the superclass, where Activity starts its default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Distance is measured with the AMap utility from the new fix to the stored own position. More
	 * than 20 m starts a new stay period now and uploads the fix, while anything shorter only
	 * extends the stay end time.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			saveLocation(location);
			float tDistance = AMapUtils
					.calculateLineDistance(
							new com.amap.api.maps.model.LatLng(location
									.getLatitude(), location.getLongitude()),
							ToroApplication.userContext.getSelf().getLatlng());
			GpsLocation gpsLocation = new GpsLocation(location);
			showDebugToast("GMAP-DEMO 位置变化距离： " + tDistance);
			if (tDistance > 20.0F) {
				ToroApplication.userContext.getSelf().setStopOver(
						new long[] { System.currentTimeMillis(),
								System.currentTimeMillis() });
				uploadLocation(location);
			} else {
				ToroApplication.userContext.getSelf().setLocationEndingTime(
						System.currentTimeMillis());
			}

			// More than 5 m also moves the stored own position and redraws it, with method 2 only
			// for the "lbs" provider. For example a 12 m move updates the marker without
			// uploading, and a 3 m move only refreshes the stay text.
			if (tDistance > 5.0f) {
				showDebugToast("GMAP-DEMO 位置变化距离： " + tDistance);
				ToroApplication.userContext.getSelf().setLat(location.getLatitude());
				ToroApplication.userContext.getSelf()
						.setLon(location.getLongitude());
				ToroApplication.userContext.getSelf().setLocWay(
						(!location.getProvider().equals("lbs")) ? 1
								: 2);
				ToroApplication.userContext.getSelf().setAccuracy(
						(int) location.getAccuracy());
				updateSelfLocation(gpsLocation, true);
			} else {
				updateSelfLocation(gpsLocation, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping empty map clears the selection and the menu; the list redraws so no row stays
	 * highlighted.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		try {
			selectedDevice = null;
			hideMenu();
			deviceAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the device whose marker instance was tapped; if none matches, the previous selection
	 * stays. Returning true tells the map the click is handled, so its default marker behaviour
	 * does not run.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			for (Map.Entry<Integer, Marker> entry : deviceMarkers.entrySet()) {
				if (entry.getValue().equals(marker)) {
					selectedDevice = ToroApplication.userContext
							.getDeviceOrSelf(entry.getKey());
					break;
				}
			}
			refreshViews();
			selectDevice(selectedDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Stops fixes and clears every marker and the circle; refreshAll in onConnected is what adds
	 * markers back. The running flag tells the current poll thread to stop, and onResume starts a
	 * new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();

		hideMenu();
		if (googleMap != null) {
			googleMap.clear();
		}
		deviceMarkers.clear();
		if (pollingThread != null) {
			pollingThread.running = false;
		}
		if (accuracyCircle != null) {
			accuracyCircle.remove();
			accuracyCircle = null;
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// initMap does nothing here when the map from an earlier call is still held.
			initMap();
			if (apiClient.isConnected()) {
				startLocationUpdates();
			}

			/**
			 * 注册事件监听
			 */
			EventHub.getInstance().register(this);

			if (lastRefreshTime == 0)// 自动刷新功能 首次刷新标记
			{
				lastRefreshTime = System.currentTimeMillis();
				loadLocatingDevices();
			} else {
				// Elapsed time is turned into whole minutes by integer division, so it has to
				// reach 6: 5 min 59 s gives 5 and skips the reload, while 6 min gives 6 and
				// reloads.
				if ((System.currentTimeMillis() - lastRefreshTime) / (60 * 1000) > 5) {
					loadLocatingDevices();
				}
			}

			// A new poll thread is made on each resume; onPause clears its running flag.
			pollingThread = new LocationPollThread(null, false, 0L, taskHandler);
			pollingThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		// Connecting here leads to onConnected, which builds the menu, the list and the markers.
		super.onStart();
		apiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}

	/**
	 * Serves the prebuilt rows from deviceViews. The row of the selected device gets the checked
	 * background.
	 */
	class DeviceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceViews.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				convertView = deviceViews.get(position);
				ImageView bgIcon = (ImageView) convertView
						.findViewById(R.id.bgIcon);
				/* 定位图标 */
				ImageView ivIcon = (ImageView) convertView
						.findViewById(R.id.iv);

				Device device = (Device) convertView.getTag();
				if (selectedDevice != null
						&& device.getDeviceId() == selectedDevice
								.getDeviceId()) {
					bgIcon.setBackgroundResource(R.drawable.photo_bg_checked);
				} else {
					bgIcon.setBackgroundResource(R.drawable.photo_bg);
				}

				// For a pending device each getView flips the icon's visibility, so repeated
				// redraws make it blink; once the device is no longer pending the icon is hidden.
				if (pendingLocating.containsKey(device.getDeviceId())) {
					if (ivIcon.getVisibility() == View.VISIBLE) {
						ivIcon.setVisibility(View.GONE);
					} else {
						ivIcon.setVisibility(View.VISIBLE);
					}
				} else {
					ivIcon.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
