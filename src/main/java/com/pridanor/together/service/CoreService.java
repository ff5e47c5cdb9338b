/*
 * Keeps the user's own position and friends' positions current while running in the background. An
 * AMap location client delivers fixes to onLocationChanged, which updates the user's own device in
 * the shared user context and hands server reports to a five-thread executor. A poll thread
 * fetches friends' positions from the server and broadcasts after each successful, non-empty
 * fetch. A broadcast receiver starts or stops locating, asks online locator devices for their
 * positions, restarts NotifyService and stops tracking a friend. onCreate registers the receiver,
 * starts locating and the poll thread, and schedules a repeating alarm; onDestroy tears each of
 * these down.
 */
package com.pridanor.together.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.api.response.RollingResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.DeviceHelper;
import com.pridanor.together.utils.GeoUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreService extends Service implements AMapLocationListener {
	/**
	 * Static, so it is shared by every instance and survives the service being recreated. Once the
	 * poll thread clears it, later polls only sleep until the process restarts.
	 */
	public static boolean firstLoad = true;
	public static boolean serviceEnabled = true;
	/**
	 * True between startLocating and stopLocating, so other code can tell whether a location
	 * client is active.
	 */
	public static boolean locating = false;
	/**
	 * Per instance, unlike firstLoad. Only when both are still true does the first successful
	 * fetch clear them.
	 */
	public boolean initialSync = true;

	private LocationPollThread pollThread;

	private IntentFilter receiverFilter;
	private FriendsLocResponse friendsResponse = null;
	/**
	 * Passed to each friends fetch and raised to the largest stopOver[1] seen, so the next fetch
	 * starts from the newest stop-over end.
	 */
	private long lastSyncTime = 0;
	
	/**
	 * Sleep between poll rounds, also used after failures: 60 * 1000 = 60000 ms.
	 */
	private final long interval = 60 * 1000L;
	
	/**
	 * Static and zero until the first "2" broadcast or requestDeviceLocations call. The receiver
	 * treats zero as never located.
	 */
	private static long lastLocateTime;
	
	private int timeoutMillis=5000;

	private AMapLocationClient locationClient=null;


	private BroadcastReceiver actionReceiver = null;

	private boolean active = false;

	private ExecutorService executor;
	
	/**
	 * Sends one of the user's own fixes to the server on an executor thread, so the network call
	 * stays off the location callback.
	 */
	class LocationReportThread extends Thread {
		AMapLocation location;
		
		public LocationReportThread(AMapLocation location){
			this.location=location;
		}

		public void run() {
			Device master = DeviceHelper.newCellDevice(CoreService.this,
					ToroApplication.userContext.getSelfId());
			GpsLocation gpsLocation=null;
			
			if(location != null){
				gpsLocation= DeviceHelper.toGpsLocation(location);
			}

			DeviceHelper.fillDeviceInfo(CoreService.this, master);
			try {
				// Provider "gps" is sent as way 2, and any other provider, or no fix at all, as
				// way 1.
				int locWay = 1;
				if(location != null && location.getProvider().equals("gps")){
					locWay = 2;
				}

				RollingResponse res = RequestFactory.rolling(master, gpsLocation,locWay);
				if(ToroApplication.enableLog){
					System.out.println("===========" + res.getCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the server for one locator device's latest fix. On success it copies the fix into the
	 * device object the user context holds for that id, so the UI reads the updated values.
	 */
	class DeviceLocationThread extends Thread {
		Device device;
		
		public DeviceLocationThread(Device device){
			this.device=device;
		}

		public void run() {
			try {
				LocDevieResponse ldRes = RequestFactory.locDevice(
						ToroApplication.userContext.getSelf(), device);
				if (ldRes != null && ldRes.isSuccess()) {
					GpsBean gpsBean = ldRes.getGpsBean();
					if (gpsBean != null) {
						GpsLocation gpsLocation = gpsBean.getGpsLocation();
						Device ld = ToroApplication.userContext.getDeviceOrSelf(device.getDeviceId());
						ld.setDeviceLatLng(gpsLocation.getLat(),gpsLocation.getLon(),gpsBean.getStopOver());
						ld.setLocWay(gpsLocation.getLocWay());
						ld.setAccuracy(gpsLocation.getAccuracy());
						ld.setSatellite(gpsLocation.getSatellite());
						ld.setMove(gpsBean.getMove());
						ld.setSpeed(gpsLocation.getSpeed());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Fetches all friends' positions every interval until firstLoad is cleared, then only sleeps.
	 * An interrupt from onDestroy ends the loop through either InterruptedException handler.
	 */
	class LocationPollThread extends Thread {

		public void run() {
			super.run();
			while (true) {
				try {
					// 仅在首次同步成功之前拉取好友位置
					if (!firstLoad) {
						Thread.sleep(interval);
						continue;
					}

					friendsResponse = RequestFactory.friendsLoc(
							ToroApplication.userContext.getSelf(), "", lastSyncTime);

					if (friendsResponse == null) {
						Thread.sleep(interval);
						continue;
					}

					if (friendsResponse.isSuccess()) {

						List<GpsBean> locList = friendsResponse.getGpsList();
						if (locList == null || locList.size() == 0) {
							Thread.sleep(interval);
							continue;
						}

						// Clearing firstLoad here means the loop stops fetching from the next
						// round on; a failed or empty fetch leaves both flags set so polling
						// continues.
						if (initialSync) {
							firstLoad = false;
							initialSync = false;
						}

						int deviceId;
						
						for (int i = 0; i < locList.size(); i++) {
							GpsBean tb = locList.get(i);
							if (tb == null) {
								continue;
							}

							deviceId = tb.getDeviceId();

							Device device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
							if (device != null) {
								// For way 2 fixes the stored position is replaced only when the
								// new one is over 500 m away. Example: stored and new points 300 m
								// apart keep the old coordinates.
								if(tb.getLocWay() == 2){
									if (GeoUtils.getDistance(device.getLat(),
											device.getLon(),
											tb.getGpsLocation().getLat(),
											tb.getGpsLocation().getLon()) > 500) {
										device.setLon(tb.getGpsLocation().getLon());
										device.setLat(tb.getGpsLocation().getLat());
										device.setLocWay(tb.getLocWay());
										device.setAccuracy(tb.getAccuracy());
										device.setSatellite(tb.getGpsLocation().getSatellite());
										device.setMove(tb.getMove());
										device.setSpeed(tb.getGpsLocation().getSpeed());
									}else{
										// A stored longitude in [0, 0.1) with latitude exactly 0
										// is accepted as an unfilled position, so even a nearby
										// way 2 fix replaces it.
										if(device.getLon() >= 0 &&
												device.getLon() < 0.1 &&
												device.getLat() == 0){
											device.setLon(tb.getGpsLocation().getLon());
											device.setLat(tb.getGpsLocation().getLat());
											device.setLocWay(tb.getLocWay());
											device.setAccuracy(tb.getAccuracy());
											device.setSatellite(tb.getGpsLocation().getSatellite());
											device.setMove(tb.getMove());
											device.setSpeed(tb.getGpsLocation().getSpeed());
										}
									}
								}else{
									device.setLon(tb.getGpsLocation().getLon());
									device.setLat(tb.getGpsLocation().getLat());
									device.setLocWay(tb.getLocWay());
									device.setAccuracy(tb.getAccuracy());
									device.setSatellite(tb.getGpsLocation().getSatellite());
									device.setMove(tb.getMove());
									device.setSpeed(tb.getGpsLocation().getSpeed());
								}

								// Stop-over and request time are updated even when the 500 m check
								// kept the old coordinates.
								device.setStopOver(tb.getStopOver());
								device.setRequestloctm(System.currentTimeMillis());

								if (lastSyncTime < tb.getStopOver()[1]) {
									lastSyncTime = tb.getStopOver()[1];
								}
							}
						}


						// Sent once per successful, non-empty fetch, whether or not any device
						// actually changed.
						Intent intent = new Intent();
						intent.setAction("get_frinds_list_all");
						sendBroadcast(intent);
						Thread.sleep(interval);
						continue;
					} else {
						Thread.sleep(interval);
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception ie) {
					ie.printStackTrace();
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}
				} catch (Error err) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					throw err;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public CoreService() {
		// Five threads are shared by location reports and device lookups. onDestroy shuts the pool
		// down, so nothing can be queued after that.
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * Runs the stop-track request on a new thread because the receiver's onReceive runs on the
	 * main thread.
	 */
	private void notifyFriend(final int fid) {
		try {
			new Thread() {
				public void run() {
					super.run();
					try {
						RequestFactory.stopTrack(fid);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Action "2" starts locating and may refresh device locations, "3" stops locating,
	 * "ware_action" is the alarm tick that restarts NotifyService, and "4" stops tracking the
	 * friend whose id is given.
	 */
	private void registerActionReceiver(){
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("2");
		receiverFilter.addAction("3");
		receiverFilter.addAction("ware_action");
		receiverFilter.addAction("4");

		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("2".equals(action)) {
					startLocating();
					if(lastLocateTime == 0){
						lastLocateTime = System.currentTimeMillis();
						requestDeviceLocations();
					}else{
						// Whole minutes since the last request, rounded down. Example: 359000 ms
						// gives 359 s and 5 minutes, so no refresh; 360000 ms gives 6 minutes and
						// triggers one.
						long minutes = ((System.currentTimeMillis() - lastLocateTime) / 1000) / 60;
						if(minutes > 5){
							requestDeviceLocations();
						}
					}
				}else if ("3".equals(action)) {
					 stopLocating();
				} else if ("ware_action".equals(action)) {
					if (!CommonUtils.isServiceRunning(context,
							"com.pridanor.together.service.NotifyService")) {
						Intent it = new Intent(context, NotifyService.class);
						context.startService(it);
					}
				}else if ("4".equals(action)) {
					int fid = intent.getIntExtra("fid", 0);	
					// A missing "fid" extra defaults to 0 and is ignored.
					if (fid != 0) {
						notifyFriend(fid);
					}
				}
			}
		};
		// Passes the not-exported flag on API 33 and above, where that overload exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, receiverFilter);
		}
	}
	
	private void stopLocating(){
		if(ToroApplication.enableLog){
			System.out.println("========================ss停止定位");
		}
		
		// Null after a stop, so calling stopLocating twice is harmless.
		if (this.locationClient != null) {
			//停止定位后，本地定位服务并不会被销毁
			locationClient.stopLocation();
			//销毁定位客户端，同时销毁本地定位服务。
			locationClient.onDestroy();
			locationClient = null;
		}
		locating = false;
	}
	
	public void requestDeviceLocations(){
		// Stamped before queuing, so the five-minute gap in the receiver counts from the request
		// and not from the replies.
		lastLocateTime = System.currentTimeMillis();
		List<Device> devices = ToroApplication.userContext.getDevices();
		for(Device device : devices){	
			// Only Locator devices reported online (value 1) are queried, each as its own executor
			// task.
			if(device instanceof Locator && device.getIsOnline() == 1){
				executor.execute(new DeviceLocationThread(device));
			}
		}
	}
	
	public void startLocating(){
		if(ToroApplication.enableLog){
			System.out.println("========================ss激活定位");
		}
		
	    // Any previous client is stopped and destroyed before it is replaced, so only one client
	    // delivers callbacks to this service.
	    if (this.locationClient != null) {
	    	locationClient.stopLocation();
	    	locationClient.onDestroy();
	    }
	    locating = true;

	    //初始化定位
		locationClient = new AMapLocationClient(CoreService.this);
		//设置定位回调监听
		locationClient.setLocationListener(CoreService.this);
		//启动定位
	    locationClient.startLocation();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		registerActionReceiver();
		startLocating();
		
		// The null check stops a second poll thread from starting while one reference is still
		// held.
		if (pollThread == null) {
			pollThread = new LocationPollThread();
			pollThread.start();
		}
		if(ToroApplication.enableLog){
			System.out.println("======================加载服务CoreService====onCreate");
		}
		
		 // Request code 666, the "ware_action" action and FLAG_UPDATE_CURRENT must match
		 // onDestroy's PendingIntent, or the cancel there would not find this alarm.
		 AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	        //创建意图
	        Intent intent=new Intent();
	        intent.setAction("ware_action");
	        
	        //创建 pendingIntent 延迟意图
	        PendingIntent pi=PendingIntent.getBroadcast(this, 666, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        //从当前时间开始，约每5分钟发送一次 ware_action 广播
	        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5*60*1000, pi);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(ToroApplication.enableLog){
			System.out.println("======================加载服务CoreService====onDestroy");
		}
		
		// Unregistered first, so no broadcast can restart locating or queue work while the rest is
		// torn down.
		unregisterReceiver(actionReceiver);  

		if (pollThread != null) {
			pollThread.interrupt();
			pollThread = null;
		}
		// shutdownNow interrupts running report and lookup tasks and drops any still queued.
		executor.shutdownNow();
		stopLocating();

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("ware_action");
		PendingIntent pi = PendingIntent.getBroadcast(this, 666, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix at exactly 0,0 is dropped before it can move the user's own position.
		if(location.getLatitude() ==0.0 && location.getLongitude() == 0.0){
			return;
		}
		
		LatLng p1 = new LatLng(location.getLatitude(), location.getLongitude());
	    LatLng p2=ToroApplication.userContext.getSelf().getLatlng();
	    // Distance in metres between the new fix and the user's stored position decides what
	    // happens below.
	    float distance = AMapUtils.calculateLineDistance(p1, p2);
	    
	    GpsLocation gpsLocation = new GpsLocation(location);
	    
	    // Over 10 m counts as movement: the stop-over restarts at now and the fix is reported. At
	    // 10 m or less only the end of the current stay is extended.
	    if(distance > 10){
	    	ToroApplication.userContext.getSelf().setStopOver(new long[]{System.currentTimeMillis(),System.currentTimeMillis()});
	    	executor.execute(new LocationReportThread(location));
	    }else{
	    	ToroApplication.userContext.getSelf().setLocationEndingTime(System.currentTimeMillis());
	    }

	    // From 5 m the stored position and accuracy update locally even without a report. Example:
	    // a 7 m shift updates the red dot but sends nothing to the server.
	    if(distance >= 5){
	    	ToroApplication.userContext.getSelf().setLat(location.getLatitude());
	    	ToroApplication.userContext.getSelf().setLon(location.getLongitude());
		    int accuracy = (int)location.getAccuracy();
		    if("gps".equals(location.getProvider())){
		    	ToroApplication.userContext.getSelf().setLocWay(1);
		    }else{
		    	// For non-gps providers, accuracy of 50 m or better is recorded as way 3 and
		    	// coarser as way 2; gps is way 1 here.
		    	if(accuracy <= 50){
		    		ToroApplication.userContext.getSelf().setLocWay(3);
		    	}else{
		    		ToroApplication.userContext.getSelf().setLocWay(2);
		    	}
		    }
		    ToroApplication.userContext.getSelf().setAccuracy(accuracy);
		    
		    //发送广播更新红圆
		    Intent it = new Intent();
		    it.setAction("action_sing_redot_mY_loc");
		    sendBroadcast(it);
	    }
	}
}
