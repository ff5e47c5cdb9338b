/*
 * Shows a device's footprints on a Google map one day at a time. Once the map is ready, loadDates
 * reads the cached days from DateList and, unless the newest one is today, asks the server for the
 * calendar, merges it and caches it; showDates then opens the last day. loadDay fetches that day's
 * points on a worker thread, falling back to cached Foot rows, and showDay turns them into
 * markers, feeds MyProgressBar and focuses the newest. The prev/next buttons, marker taps and the
 * progress bar all move through the same markers list.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FootCalendarResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.DateList;
import com.pridanor.together.dao.Foot;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.DateListHelper;
import com.pridanor.together.dao.helper.FootHelper;
import com.pridanor.together.listener.ProgressListener;
import com.pridanor.together.view.MyProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google-map counterpart of FootPrintActivity: the days with footprints (traceDate, cached in DateList),
 * one day's points (trace, cached in Foot) as markers, and the progress bar to step through them.
 */
public class GMapFootPrintActivity extends BaseActivity implements OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener {

	// cache marker id, read by MyProgressBar when its maptype is 1
	public static Map<GpsBean, Integer> beanIndexCache = new HashMap<GpsBean, Integer>();

	private MapView mapView;
	private GoogleMap googleMap;
	private MyProgressBar progressBar;
	private TextView dateText, infoText;
	private Device device;
	private FootHelper footHelper = new FootHelper();
	private DateListHelper dateListHelper = new DateListHelper();
	private ArrayList<Long> dateList = new ArrayList<Long>();
	/**
	 * Index into dateList of the day on screen; -1 until the first day is chosen.
	 */
	private int dateIndex = -1;
	/**
	 * Markers in drawing order, oldest first, so index i here is the index stored in
	 * beanIndexCache and used by the progress bar.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Written by the loadDay worker and read by showDay after message 1; it holds the points
	 * newest first.
	 */
	private GpsBean[] beans;
	/**
	 * Set by the calendar worker; null means the request threw.
	 */
	private FootCalendarResponse calendarResponse;

	/**
	 * what 0: calendar result; what 1: a day's points (beans) are ready.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.what == 0) {
					if (calendarResponse == null) {
						Toast.makeText(GMapFootPrintActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
					} else if (!calendarResponse.isSuccess()) {
						Toast.makeText(GMapFootPrintActivity.this, calendarResponse.getErrorMessage(GMapFootPrintActivity.this), Toast.LENGTH_SHORT).show();
					} else {
						// Days already cached are skipped, so the merge never adds duplicates.
						for (long date : calendarResponse.getCalendarDays()) {
							if (!dateList.contains(date)) {
								dateList.add(date);
							}
						}
						DBHelper.getInstance(GMapFootPrintActivity.this).insertOrReplaceInTx(
								dateListHelper.toDateList(dateList, device.getDeviceId()), DateList.class);
					}
					// Runs even after a failure, so days already cached are still shown.
					showDates();
				} else if (msg.what == 1) {
					showDay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void loadDates() {
		dateList = dateListHelper.toDateBeanList(DBHelper.getInstance(this).getDaoSession().getDateListDao()
				.queryRawCreate("where device_id = ?  ORDER BY dates ", device.getDeviceId()).list());
		// If the newest cached day is today, the cache is taken as current and the server is not
		// asked.
		if (dateList.size() > 0 && TimeUtil.isToday(dateList.get(dateList.size() - 1))) {
			showDates();
			return;
		}
		new Thread() {
			public void run() {
				try {
					calendarResponse = RequestFactory.footCalendar(ToroApplication.userContext.getSelf(), device);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loadHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void showDates() {
		// Sorting is needed because days merged in from the server are appended after the cached
		// ones, possibly out of order.
		Collections.sort(dateList);
		if (dateList.isEmpty()) {
			progressBar.setMsg("");
			Toast.makeText(this, R.string.no_footprint, Toast.LENGTH_SHORT).show();
			return;
		}
		loadDay(dateList.size() - 1);
	}

	private void loadDay(int index) {
		// Prev on the first day or next on the last day ends here, so those buttons do nothing at
		// either end.
		if (index < 0 || index >= dateList.size()) {
			return;
		}
		// dateIndex moves before the load finishes, so a later prev/next steps from this day even
		// if its points fail to load.
		dateIndex = index;
		final long date = dateList.get(index);
		dateText.setText(TimeUtil.formatWithPattern("yyyy-MM-dd", date));
		showProgress(getString(R.string.start_get_print));
		new Thread() {
			public void run() {
				FootPrintResponse response = null;
				try {
					response = RequestFactory.footPrint(ToroApplication.userContext.getSelf(), device.getDeviceId(), date);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Same rule as FootPrintActivity: the server's points when there are some, else the cached rows.
					if (response != null && response.isSuccess() && response.getFootprints().size() > 0) {
						beans = response.getFootprints().toArray(new GpsBean[0]);
						DBHelper.getInstance(GMapFootPrintActivity.this).insertOrReplaceInTx(
								footHelper.toFootList(response.getFootprints(), date, device.getDeviceId()), Foot.class);
					} else {
						List<Foot> list = DBHelper.getInstance(GMapFootPrintActivity.this).getDaoSession().getFootDao()
								.queryRawCreate("where device_id = ? and dates=?  ORDER BY tim DESC", device.getDeviceId(), date).list();
						beans = footHelper.toGpsBeanList(list).toArray(new GpsBean[0]);
					}
					// Message 1 is sent whichever source was used, and it also dismisses the
					// progress dialog.
					loadHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void showDay() {
		// Nothing can be drawn until onMapReady has stored the map.
		if (googleMap == null) {
			return;
		}
		// All three are cleared together so marker indexes start at 0 again for the new day.
		googleMap.clear();
		markers.clear();
		beanIndexCache.clear();
		infoText.setText("");
		// oldest first, as FootPrintActivity draws them
		for (int i = beans.length - 1; i >= 0; i--) {
			GpsBean bean = beans[i];
			// Skipped points get no marker and no index, so a marker's index can differ from its
			// point's position in beans.
			if (bean == null || bean.getGpsLocation() == null) {
				continue;
			}
			Marker marker = googleMap.addMarker(new MarkerOptions().position(
					new LatLng(bean.getGpsLocation().getLat(), bean.getGpsLocation().getLon())));
			marker.setTag(bean);
			beanIndexCache.put(bean, markers.size());
			markers.add(marker);
		}
		if (markers.isEmpty()) {
			Toast.makeText(this, R.string.no_footprint, Toast.LENGTH_SHORT).show();
			progressBar.setGpsData(null, 0);
			return;
		}
		// The bar gets the whole beans array, including any skipped points, together with the day
		// being shown.
		progressBar.setGpsData(beans, dateList.get(dateIndex));
		// Focuses the newest point, which is the last marker.
		focusMarker(markers.size() - 1);
	}

	private void focusMarker(int index) {
		if (index < 0 || index >= markers.size()) {
			return;
		}
		Marker marker = markers.get(index);
		GpsBean bean = (GpsBean) marker.getTag();
		// For the third of five markers at 14:05, this shows "3/5  14:05".
		infoText.setText((index + 1) + "/" + markers.size() + "  " + TimeUtil.formatWithPattern("HH:mm", bean.getTime()));
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// indexOf gives -1 for a marker not in the list, which focusMarker ignores. Returning true
		// consumes the tap, so the map's own camera move and info window do not happen.
		focusMarker(markers.indexOf(marker));
		return true;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setOnMarkerClickListener(this);
		// Loading starts only once the map exists, so showDay always has a map to draw on.
		if (device != null) {
			loadDates();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.foot_prev:
			loadDay(dateIndex - 1);
			break;
		case R.id.foot_next:
			loadDay(dateIndex + 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_gmap_foot_print);
			// The id comes from the "userId" extra; if the intent has no extras, this throws and
			// the catch leaves the screen empty.
			device = ToroApplication.userContext.getDeviceOrSelf(getIntent().getExtras().getInt("userId"));
			((TextView) findViewById(R.id.title)).setText(device.getNickName());
			dateText = (TextView) findViewById(R.id.foot_date);
			infoText = (TextView) findViewById(R.id.foot_info);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.foot_prev).setOnClickListener(this);
			findViewById(R.id.foot_next).setOnClickListener(this);
			progressBar = (MyProgressBar) findViewById(R.id.foot_progress);
			progressBar.setMaptype(1);
			progressBar.setOnScrollListener(new ProgressListener() {
				@Override
				public void onProgress(int progress, long id) {
					// The bar's progress value is used directly as a marker index.
					focusMarker(progress);
				}
			});
			mapView = (MapView) findViewById(R.id.foot_map);
			// MapView needs the activity's lifecycle forwarded: onCreate here, then onResume,
			// onPause and onDestroy below.
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// static, so it would outlive this screen
		beanIndexCache.clear();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}
}
