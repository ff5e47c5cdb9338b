/*
 * Lets the user pick a Wi-Fi access point from a scan, shown under a map centred on the user's own
 * device. onCreate stores the incoming "mac" extra in selectedItem, so the network with that MAC
 * is drawn checked once it appears in the list. startSearch shows the searching state and starts a
 * thread that waits three seconds, then posts requestFlag to handler; on the main thread handler
 * calls loadWifiList, which refills wifiList from CommonUtils.getWifi24GInfos and refreshes the
 * adapter. Tapping a row replaces selectedItem, and the back key or ll_back hands its ssid and mac
 * back with RESULT_OK. The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.pridanor.together.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnBitmapLoadedListener;
import com.pridanor.together.data.GpsInfo;
import com.pridanor.together.utils.adapter.CommonAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;

import java.util.ArrayList;

public class WifiApChooseAty extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Taken from mapView in initMap; addDeviceMarker checks for null in case initMap failed before
	 * assigning it.
	 */
	private AMap map;
	private MapView mapView = null;
	
	private ListView listView;
	/**
	 * One list instance is shared with wifiAdapter, so loadWifiList clears and refills it in place
	 * instead of replacing it.
	 */
	private ArrayList<WifiCheckinItem> wifiList = new ArrayList<WifiCheckinItem>();
	private CommonAdapter<WifiCheckinItem> wifiAdapter;
	/**
	 * The user's own device from userContext, set in onCreate before initViews because initMap
	 * reads its location for the marker and the camera.
	 */
	private Device device = null;
	
	private ImageView outerRingView;
	private ProgressBar loadingBar;
	private TextView searchTipView;
	private Animation searchAnimation;
	
	/**
	 * A compile-time constant, so it can serve as the case label in handleMessage.
	 */
	private final int requestFlag = 1;
	
	/**
	 * Holds only the MAC from the intent until a row is tapped; convert compares its MAC to mark
	 * the checked row, and its ssid and mac are what the activity returns.
	 */
	private WifiCheckinItem selectedItem = new WifiCheckinItem();
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and loadWifiList may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case requestFlag:
			{
				loadWifiList();
			}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	
    @Override    
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Order matters: device must be set before initViews, and setListeners needs the views
    	// that initViews looks up; any exception is printed and leaves the screen partly set up.
    	try {
    		Bundle bundle = getIntent().getExtras();
    		String mac = bundle.getString("mac");
    		selectedItem.setMac(mac);
    		this.device = ToroApplication.userContext.getSelf();
			setContentView(R.layout.wifi_ap_choose);
			initViews(savedInstanceState);
			setListeners();	
			checkGpsEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }  
    
    private void checkGpsEnabled(){
    	try {
			LocationManager locationManager =
					(LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			// 判断GPS模块是否开启，
			// 如果没有则提示用户开启
			if (!(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
					&& locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) && CommonUtils.getEmuiApiLevel() > 0) {
				showGpsDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Kept so onDestroy can dismiss it; both dialog buttons dismiss it and set it back to null.
     */
    AlertDialog gpsDialog = null;
    
    private void initViews(Bundle savedInstanceState){
    	initAnimation();
		initMap(savedInstanceState);
    	searchTipView = (TextView)findViewById(R.id.tv_search);
    	loadingBar = (ProgressBar)findViewById(R.id.pb_loading);
    	listView = (ListView)findViewById(R.id.lv_wifi);
    	initAdapter();
    	listView.setAdapter(wifiAdapter);
    	outerRingView = (ImageView)findViewById(R.id.iv_outerring);
    	startSearch();
    }
    
    @SuppressLint("InflateParams")
	private void addDeviceMarker(Device device){
    	try {
	    	View view = LayoutInflater.from(this).inflate(R.layout.map_wifi_view, null);
			ImageView headIcon = (ImageView)view.findViewById(R.id.head_icon);
			Bitmap icon = new ImageLoader(this, new OnBitmapLoadedListener() {
				
				@Override
				public void onBitmapLoaded(String key, Bitmap bitmap) {
					if(bitmap != null){
						headIcon.setImageBitmap(bitmap);
					}
				}
			}).loadImage(device, 0, "",true, true, 1, "");
			// A bitmap returned directly by loadImage is set at once; the listener sets any bitmap
			// it is handed.
			if(icon != null){
				headIcon.setImageBitmap(icon);
			}
	    	if(map != null){
	    		Marker marker = map.addMarker(new MarkerOptions().perspective(true).position(device.getLatlng()).icon(BitmapDescriptorFactory.fromView(view)).draggable(true));
    			// An anchor of 0.5, 0.5 centres the marker view on the device's position.
    			marker.setAnchor(0.5f, 0.5f);
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    } 
    
    /**
     * Switches between two states: the spinner, the tip and the spinning ring while searching, or
     * the list alone once results are in.
     */
    private void setSearching(boolean isSearching){
    	if(isSearching){
    		this.loadingBar.setVisibility(View.VISIBLE);
    		this.searchTipView.setVisibility(View.VISIBLE);
    		this.searchTipView.setText("正在搜索...");
    		this.loadingBar.setVisibility(View.VISIBLE);
    		this.outerRingView.startAnimation(this.searchAnimation);
    		this.listView.setVisibility(View.GONE);
    	}else {
    		this.outerRingView.clearAnimation();
    		this.searchTipView.setVisibility(View.GONE);
    		this.loadingBar.setVisibility(View.GONE);
    		this.listView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void showGpsDialog(){
    	gpsDialog = new AlertDialog.Builder(this).create();
    	// Not cancelable, so only the two buttons can close it.
    	gpsDialog.setCancelable(false);
    	gpsDialog.show();
    	// The custom layout is set after show(), and the buttons are then looked up inside that
    	// layout.
    	gpsDialog.setContentView(R.layout.alert_gps);
    	Button defaultBtn = (Button)gpsDialog.findViewById(R.id.bt_sure);
    	Button cancelBtn = (Button)gpsDialog.findViewById(R.id.bt_cancel);
        defaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
                gpsDialog = null;
				// Opens the system location settings so the user can turn the providers on.
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	gpsDialog.dismiss();
            	gpsDialog = null;
			}
		});
    }
    
    private void initMap(Bundle savedInstanceState){
    	try {
    		 mapView = (MapView) findViewById(R.id.mapView);
    		 map = mapView.getMap(); 
    		 // Passes the saved state on to the MapView, as the map library requires before the
    		 // map is used.
    		 mapView.onCreate(savedInstanceState);
    		 map.getUiSettings().setZoomControlsEnabled(false);
    		 // Scrolling and zoom gestures are off, so the view stays on the device marker.
    		 map.getUiSettings().setScrollGesturesEnabled(false);
    		 map.getUiSettings().setZoomGesturesEnabled(false);
    		 map.getUiSettings().setLogoPosition(2);
    		 map.showMapText(false);
    		 
    		 addDeviceMarker(device);
    		 // Zoom 18, tilt 0 and bearing 0, animated over 500 ms.
    		 CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(device.getLatlng(), 18, 0, 0));
    		 map.animateCamera(cameraUpdate, 500, null);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
    
    private void setListeners(){
    	listView.setOnItemClickListener(this);
    	// The back area and the ring both route to this activity's onClick; tapping the ring
    	// starts a new scan.
    	findViewById(R.id.ll_back).setOnClickListener(this);
    	outerRingView.setOnClickListener(this);
    }
    
    private void initAnimation(){
    	searchAnimation = AnimationUtils.loadAnimation(this, R.anim.step_tip);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the ring turning at a constant speed.
		searchAnimation.setInterpolator(lin);
    }
    
    private void initAdapter(){
    	try {
    		wifiAdapter = new CommonAdapter<WifiCheckinItem>(getApplicationContext(), wifiList, R.layout.gps_info_item) {
				
				@Override
				public void convert(ViewHolder helper, final WifiCheckinItem item, int position) {
					helper.setText(R.id.wifiName, item.getSsid());
					// Signal levels 0 to 4 each pick an icon; any other value sets no icon here.
					switch (item.getSign()) {
					case 0:
						helper.setImageResource(R.id.iv_signal, R.drawable.wifi_signal_0);
						break;
					case 1:
						helper.setImageResource(R.id.iv_signal, R.drawable.wifi_signal_1);
						break;
					case 2:
						helper.setImageResource(R.id.iv_signal, R.drawable.wifi_signal_2);
						break;
					case 3:
						helper.setImageResource(R.id.iv_signal, R.drawable.wifi_signal_3);
						break;
					case 4:
						helper.setImageResource(R.id.iv_signal, R.drawable.wifi_signal_4);
						break;
					default:
						break;
					}
					// Rows are matched to the selection by MAC, so a network found again by a
					// rescan stays checked.
					if(item.getMac().equals(selectedItem.getMac())){
						helper.setImageResource(R.id.wifi_selected, R.drawable.btn_check);
					}else {
						helper.setImageResource(R.id.wifi_selected, R.drawable.btn_checkno);
					}
				}
			};
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void loadWifiList(){
    	try {
    		wifiList.clear();
    		
    		ArrayList<GpsInfo> wifis = CommonUtils.getWifi24GInfos(this);
    		for (int i = 0; i < wifis.size(); i++) {
    			GpsInfo gpsInfo = wifis.get(i);
    			WifiCheckinItem checkinItem = new WifiCheckinItem();
    			checkinItem.setMac(gpsInfo.getBssid());
    			checkinItem.setSsid(gpsInfo.getSsid());
    			// The level is copied over unchanged, and convert only draws icons for levels 0 to
    			// 4.
    			checkinItem.setSign(gpsInfo.getLevel());
    			wifiList.add(checkinItem);
			}
    		// The searching state is cleared first; when the scan finds nothing, the tip view is
    		// shown again with the wifi_search_tips text in place of the list.
    		setSearching(false);
    		if(wifiList.size() > 0){
    			wifiAdapter.notifyDataSetChanged();
    		}else {
    			searchTipView.setVisibility(View.VISIBLE);
    			searchTipView.setText(R.string.wifi_search_tips);
    		}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void startSearch(){
    	setSearching(true);
    	// give the scan a few seconds before reading the results
    	new Thread() {
    		@Override
    		public void run() {
    			super.run();
    			try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(requestFlag);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		};
    	}.start();
    }

	@Override
	protected boolean handleActionMessage(Message msg) {
		// Leaves action messages to the base class unchanged.
		return super.handleActionMessage(msg);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:{
			Intent returnedIntent = new Intent();
			// If no row was tapped, the mac is the incoming one and the ssid is whatever a new
			// WifiCheckinItem holds.
			returnedIntent.putExtra("ssid",selectedItem.getSsid());
			returnedIntent.putExtra("mac",selectedItem.getMac());
			setResult(RESULT_OK,returnedIntent);
			finish();
		}
			break;
		case R.id.iv_outerring:{
			startSearch();
		}break;
		}
	}
	
	@Override
	protected void onResume() {
		// The MapView must receive the activity's resume, pause and destroy calls to manage its
		// own rendering.
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing before the activity goes away.
		if (gpsDialog != null && gpsDialog.isShowing()) {
			gpsDialog.dismiss();
		}
		gpsDialog = null;
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Keeps a reference to the list's own object; a later rescan clears the list, but this
			// item keeps its values.
			selectedItem = wifiList.get(position);
			wifiAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as ll_back and consumes the event; other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent returnedIntent = new Intent();
			returnedIntent.putExtra("ssid",selectedItem.getSsid());
			returnedIntent.putExtra("mac",selectedItem.getMac());
			setResult(RESULT_OK,returnedIntent);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
