/*
 * An Android screen for editing a circular area on an AMap map: the map's centre sets the area's
 * centre, a seek bar sets its radius from 200 to 2000 m, and the address under the centre is
 * filled in by reverse geocoding on a background thread. Views are bound first, then setup from
 * the Intent runs, and the circle is drawn only once the map reports it has loaded; the seek bar
 * and camera callbacks do nothing until that circle exists. The integer extra "type" picks the
 * mode and what Save does. Type 1 writes into TimesModifyAty_new.editingProfile and reopens that
 * screen. Type 2 submits a request off the main thread and then updates the guard's HomeBean. Any
 * other type writes into TimesModifyAty_new_custom.editingProfile and closes.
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.pridanor.together.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Fence;
import com.pridanor.together.api.model.HomeBean;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SchoolInformationActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

	/**
	 * Set by casting the device looked up from the "deviceId" extra; its position seeds the first
	 * address lookup.
	 */
	public Locator locator;

	/**
	 * 用于进行反地理编码操作
	 */
	private GeocodeSearch geocodeSearch;
	private LinearLayout cellNameLayout;
	private LinearLayout lastTimeLayout;
	private TextView cellNameText;
	private TextView nameLabel;
	private TextView lastTimeText;
	private TextView radiusText;
	private TextView locationText;
	private TextView titleText;
	private TextView lastArriveTimeText;
	private ImageView satelliteIcon;
	private Button saveButton;
	private MapView mapView;
	private AMap aMap;
	private ProgressDialog progressDialog;
	/**
	 * Read from the "deviceId" extra; sent back in result Intents and used as the target id of the
	 * home request.
	 */
	private int deviceId;
	private Device device;
	/**
	 * Mode from the "type" extra, defaulting to 1; every branch of setup, the name dialog title
	 * and saveResult switches on it.
	 */
	private int type;
	private int itemIndex;
	private String poiName = "";
	private boolean initialized = false;
	/**
	 * Time as four digits "HHmm" with no colon, for example "0705". showTimePicker reads it back
	 * in that form.
	 */
	private String lastTimeValue;
	private ProfileResponse profileResponse;
	private SeekBar fenceSeekBar;
	/**
	 * Written by the worker thread in submitHomeInfo and read by resultHandler; null means no
	 * answer arrived.
	 */
	private ProfileModeResponse modeResponse = null;

	private Circle fenceCircle = null; // 半径区域
	private Marker centerMarker = null;

	private float zoomLevel = 15;// 初始地图的缩放级别
	/**
	 * In metres; it stays 500 for types 1 and 2 because only the other mode reads a radius extra.
	 */
	private double radius = 500;
	/**
	 * Both coordinates follow the camera target once the circle is drawn, so the saved position is
	 * the map centre at save time.
	 */
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * The what code the geocoding thread uses to post an address string to locationHandler.
	 */
	private final int msgLocation = 10;


	/**
	 * Created with no Looper argument while the activity is built, so it runs on the main thread;
	 * this lets the geocoding thread update the location label safely.
	 */
	private Handler locationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgLocation:
				locationText.setText("" + msg.obj);
				break;
			}
		}

	};

	/**
	 * Runs on the main thread after submitHomeInfo's worker finishes, whether or not the request
	 * succeeded. It closes the progress dialog, then reports the failure or copies the saved
	 * values into the guard's HomeBean.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (modeResponse == null) {
					Toast.makeText(SchoolInformationActivity.this,
							R.string.refresh_failed, Toast.LENGTH_SHORT).show();
				} else if (!modeResponse.isSuccess()) {
					Toast.makeText(SchoolInformationActivity.this,
							modeResponse.getErrorMessage(SchoolInformationActivity.this),
							Toast.LENGTH_SHORT).show();
				} else {
					// Creates the HomeBean when the profile has none, so the setters below have an
					// object to write to.
					if (profileResponse.getGuard().getHomeBean() == null) {
						profileResponse.getGuard().setHomeBean(new HomeBean());
					}
					profileResponse.getGuard().getHomeBean().setLat(latitude);
					profileResponse.getGuard().getHomeBean().setLon(longitude);
					profileResponse.getGuard().getHomeBean()
							.setName(cellNameText.getText().toString());
					profileResponse.getGuard().getHomeBean()
							.setLasttimeValue(lastTimeValue);
					// Called after lat, lon, name and time are set, so it works on the new values.
					profileResponse.getGuard().getHomeBean().parseRanges();
					Intent intent = new Intent(SchoolInformationActivity.this,
							ProfilesAty_new.class);
					intent.putExtra("fid", deviceId);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 逆地理编码，根据经纬度搜索位置
	 */
	public void lookupAddress(final LatLng latlng,
			final GeocodeSearch geocodeSearch) {
		// getFromLocation is a blocking network call, so it runs on its own thread and the result
		// goes back through locationHandler.
		new Thread() {

			public void run() {
				RegeocodeQuery beocodeQuery = buildRegeocodeQuery(
						latlng.latitude, latlng.longitude);
				String newPoiName = "";
				try {
					RegeocodeAddress fromLocation = geocodeSearch
							.getFromLocation(beocodeQuery);
					String country = "";
					// When province and city are the same, the prefix counts that name once. For
					// example, with province "P" and city "C", the prefix is "PC" and "PCStreet 1"
					// becomes "Street 1".
					if (fromLocation.getProvince().equals(
							fromLocation.getCity())) {
						country = fromLocation.getProvince();
					} else {
						country = fromLocation.getProvince()
								+ fromLocation.getCity();
					}
					newPoiName = fromLocation.getFormatAddress();
					// If the formatted address is shorter than the prefix, substring throws and
					// the full formatted address is kept.
					try {
						newPoiName = newPoiName.substring(country.length());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Posting in finally means the label is always updated. When the lookup itself
					// fails, it is updated with "", which clears it.
					android.os.Message msg = new android.os.Message();
					msg.what = msgLocation;
					msg.obj = newPoiName;
					locationHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 逆地理编码查询
	 */
	private RegeocodeQuery buildRegeocodeQuery(double latitude, double longitude) {
		LatLonPoint point = new LatLonPoint(latitude, longitude);
		// Asks for the address within a 200 radius of the point, using AMap coordinates.
		return new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
	}

	private void initFromIntent(Bundle savedInstanceState) {
		try {
			// MapView must receive onCreate before getMap is used; the later lifecycle methods
			// forward onResume, onPause and onDestroy the same way.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapLoadedListener(this);
			geocodeSearch = new GeocodeSearch(this);
			Intent intent = getIntent();
			this.type = intent.getIntExtra("type", 1);
			poiName = intent.getStringExtra("poi_name");
			// Any exception from here on, such as a device that is not a Locator, is printed and
			// ends the rest of setup.
			deviceId = this.getIntent().getExtras().getInt("deviceId");
			device = ToroApplication.userContext.getDeviceOrSelf(this.deviceId);
			locator = (Locator) device;
			profileResponse = device.getDeviceBuffer().getResponse();
			// Type 1 takes its name from TimesModifyAty_new.editingProfile and hides the
			// last-arrive-time row. Type 2 fills the name and time from the existing HomeBean, if
			// there is one.
			if (this.type == 1) {
				this.itemIndex = intent.getIntExtra("itemIndex", 0);
				this.titleText.setText(R.string.school_information);
				this.nameLabel.setText("" + this.getString(R.string.school_name));
				this.cellNameText
						.setText(TimesModifyAty_new.editingProfile.getLabel());
				this.lastTimeLayout.setVisibility(View.GONE);
				findViewById(R.id.iv_last_line).setVisibility(View.GONE);
			} else if (this.type == 2) {
				this.titleText
						.setText(R.string.home_community_information);
				this.nameLabel.setText("" + this.getString(R.string.community_name));
				this.lastArriveTimeText.setText(""
						+ this.getString(R.string.last_arrive_time));
				this.lastTimeLayout.setVisibility(View.VISIBLE);
				HomeBean homeBean = this.profileResponse.getGuard().getHomeBean();
				if (homeBean != null) {
					this.cellNameText.setText(homeBean.getName());
					this.lastTimeValue = homeBean.getLasttimeValue();
					this.lastTimeText.setText(homeBean.getLasttime());
				}

			} else {
				this.titleText.setText(R.string.fence_information);
				this.nameLabel.setText("" + this.getString(R.string.fence_name));
				this.cellNameText
						.setText(TimesModifyAty_new_custom.editingProfile
								.getLabel());
				// Clamped to the seek bar's range. For example, 150 becomes 200 and 2500 becomes
				// 2000.
				this.radius = this.getIntent().getExtras().getDouble("radius");
				if (this.radius < 200) {
					this.radius = 200;
				} else if (this.radius > 2000) {
					this.radius = 2000;
				}
			}
			this.latitude = this.getIntent().getExtras().getDouble("lat");
			this.longitude = this.getIntent().getExtras().getDouble("lon");
			// When longitude is exactly 0 and latitude is not negative, as happens when both
			// extras are missing and default to 0.0, the user's own position is used instead.
			if (this.latitude >= 0.0 && this.longitude == 0.0) {
				this.latitude = ToroApplication.userContext.getSelf().getLat();
				this.longitude = ToroApplication.userContext.getSelf().getLon();
			}
			// The bar shows the radius minus 200. A 500 m radius gives progress 300. The change
			// callback ignores this call because no circle exists yet, so the label is set
			// directly.
			this.fenceSeekBar.setProgress((int) radius - 200);
			updateRadiusLabel(this.radius);
			// A place name passed in is shown as is; otherwise the address is looked up from the
			// locator's position, not from the lat/lon extras.
			if (poiName == null || "".equals(poiName)) {
				lookupAddress(locator.getLatlng(), geocodeSearch);
			} else {
				locationText.setText(""+poiName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// findViews and bindListeners must run before initFromIntent, which writes to the
			// views they fetch.
			setContentView(R.layout.schoolinformation);
			findViews();
			bindListeners();
			initFromIntent(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 在地图上进行绘制半径圆
	 */
	private void drawFence(LatLng center, double radius) {
		// Once fenceCircle is set here, the seek bar and camera callbacks start acting on it.
		try {
			this.centerMarker = aMap.addMarker(new MarkerOptions()
					.position(center)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.foot_marker_6)));
			// 调整marker中心点位置
			this.centerMarker.setAnchor(0.5f, 0.5f);
			fenceCircle = aMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(3).strokeColor(Color.BLUE)
					.fillColor(Color.WHITE));
			// Blue is set first so its channels can be reused with alpha 50, giving argb(50, 0, 0,
			// 255), a see-through fill.
			fenceCircle.setFillColor(Color.BLUE);
			int color = fenceCircle.getFillColor();
			int a = 50;
			fenceCircle.setFillColor(Color.argb(a, Color.red(color),
					Color.green(color), Color.blue(color)));
			fenceCircle.setStrokeWidth(2);
			updateRadiusLabel(this.radius);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showProgress(String message) {
		try {
			// Each call builds a new dialog; only the last one is kept, and it is closed in
			// saveResult or resultHandler.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		try {
			cellNameLayout = (LinearLayout) findViewById(R.id.ll_cellname);
			lastTimeLayout = (LinearLayout) findViewById(R.id.ll_lasttime);
			cellNameText = (TextView) findViewById(R.id.tv_cellname);
			nameLabel = (TextView) findViewById(R.id.tv_name);
			lastTimeText = (TextView) findViewById(R.id.tv_lasttime);
			radiusText = (TextView) findViewById(R.id.tv_radius);
			locationText = (TextView) findViewById(R.id.tv_location);
			titleText = (TextView) findViewById(R.id.title);
			lastArriveTimeText = (TextView) findViewById(R.id.tv_last_arrive_time);
			satelliteIcon = (ImageView) findViewById(R.id.iv_satellite);
			saveButton = (Button) findViewById(R.id.bt_saveinformation);
			mapView = (MapView) findViewById(R.id.map_gaode);
			fenceSeekBar = (SeekBar) findViewById(R.id.sb_fence);
			this.fenceSeekBar.setOnSeekBarChangeListener(this);
			// With max 1800 and an offset of 200 added in onProgressChanged, the radius covers 200
			// to 2000 m.
			this.fenceSeekBar.setMax(1800);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		try {
			this.cellNameLayout.setOnClickListener(this);
			this.lastTimeLayout.setOnClickListener(this);
			this.saveButton.setOnClickListener(this);
			this.findViewById(R.id.ll_back).setOnClickListener(this);
			this.findViewById(R.id.rl_satellite).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNameDialog() {
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			View textEntryView = inflater.inflate(
					R.layout.ic_dialog_profilemode, null);
			final EditText nameInput = (EditText) textEntryView
					.findViewById(R.id.et_profile_name);
			// A name equal to the Click_enter placeholder opens as an empty field.
			nameInput
					.setText(this.cellNameText.getText().equals(
							this.getString(R.string.Click_enter)) ? ""
							: this.cellNameText.getText());

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(type == 1 ? R.string.school_name
							: R.string.community_name)
					.setIcon(android.R.drawable.ic_dialog_dialer)
					.setView(textEntryView)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									String name = nameInput.getText().toString()
											.trim();
									if ("".equals(name) || name == null) {
										Toast.makeText(getBaseContext(),
												R.string.setting_msg_null,
												Toast.LENGTH_SHORT).show();
										// mShowing 置为 false 时点击按钮后对话框不关闭，置为 true 时正常关闭
										try {
											// The field is looked up on the superclass of the
											// dialog's runtime class. If that fails, the error is
											// printed and the dialog closes as buttons normally
											// do.
											Field field = dialogInterface
													.getClass().getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialogInterface, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (name.length() > 10) {
										Toast.makeText(
												getBaseContext(),
												SchoolInformationActivity.this
														.getString(R.string.fence_length),
												Toast.LENGTH_SHORT).show();
										try {
											Field field = dialogInterface
													.getClass().getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialogInterface, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// The new name is kept only in the label until Save copies
										// it into the profile or request.
										cellNameText.setText(name);
										try {
											Field field = dialogInterface
													.getClass().getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialogInterface, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialogInterface.dismiss();
									}
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int i) {
									try {
										Field field = dialogInterface
												.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialogInterface, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialogInterface.dismiss();
								}
							}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveResult() {
		try {
			if (type == 1) {
				// The profile's Fence is used as is here, while the other mode creates one when it
				// is missing.
				TimesModifyAty_new.editingProfile.getFenceBean().setLat(
						this.latitude);
				TimesModifyAty_new.editingProfile.getFenceBean().setLon(
						this.longitude);
				TimesModifyAty_new.editingProfile.setLabel(this.cellNameText
						.getText().toString());
				TimesModifyAty_new.editingProfile.getFenceBean().setRadius(
						this.radius);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The return Intent passes "type" 1, the device id and "index", taken from the
				// "itemIndex" extra.
				Intent intent = new Intent(SchoolInformationActivity.this,
						TimesModifyAty_new.class);
				intent.putExtra("type", 1);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("index", this.itemIndex);
				startActivity(intent);
				finish();
			} else if (type == 2) {
				// Home data is not saved locally here; it is saved through a server request whose
				// result is handled in resultHandler.
				submitHomeInfo();
			} else {
				if (TimesModifyAty_new_custom.editingProfile.getFenceBean() == null) {
					TimesModifyAty_new_custom.editingProfile
							.setFenceBean(new Fence());
				}
				TimesModifyAty_new_custom.editingProfile.getFenceBean().setLat(
						this.latitude);
				TimesModifyAty_new_custom.editingProfile.getFenceBean().setLon(
						this.longitude);
				TimesModifyAty_new_custom.editingProfile
						.getFenceBean()
						.setName(this.cellNameText.getText().toString());
				TimesModifyAty_new_custom.editingProfile
						.setLabel(this.cellNameText.getText().toString());
				TimesModifyAty_new_custom.editingProfile.getFenceBean()
						.setRadius(this.radius);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submitHomeInfo() {
		Thread thread = new Thread() {

			public void run() {
				try {
					// Removes the first colon from the displayed time, so "07:05" becomes "0705".
					// If there is no colon, indexOf gives -1, substring throws, and the handler
					// still runs with modeResponse unchanged.
					lastTimeValue = lastTimeText.getText().toString();
					int index = lastTimeValue.indexOf(":");
					lastTimeValue = lastTimeValue.substring(0, index)
							+ lastTimeValue.substring(index + 1);
					// For example, this builds {sign:4,home:"31.2,121.5,500,Name,0705"}, with the
					// radius cut to an int. A comma in the name is not escaped.
					String homeValue = "{sign:4,home:\"" + latitude + ","
							+ longitude + "," + (int) radius + ","
							+ cellNameText.getText().toString() + ","
							+ lastTimeValue + "\"}";
					// Sends the user's own device id, the target device id, 6, the built string
					// and -1; the response is stored for resultHandler.
					modeResponse = RequestFactory.profileMode(ToroApplication.userContext
							.getSelf().getDeviceId(), deviceId, 6, homeValue, -1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally so that the progress dialog is closed and a result is
					// shown even when building or sending the request fails.
					SchoolInformationActivity.this.resultHandler
							.sendEmptyMessage(1);
				}

			}
		};
		thread.start();
	}

	// 更新时间的显示
	public void updateTimeText(int hourOfDay, int minute) {
		try {
			// Pads both parts to two digits: hour 7 and minute 5 show "07:05" and store "0705".
			String hourStr = hourOfDay < 10 ? ("0" + hourOfDay) : ""
					+ hourOfDay;
			String minuteStr = minute < 10 ? ("0" + minute) : ("" + minute);
			String time = hourStr + ":" + minuteStr;
			this.lastTimeValue = hourStr + minuteStr;
			this.lastTimeText.setText(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showTimePicker() {
		try {
			Calendar now = Calendar.getInstance();
			int startHour = now.get(Calendar.HOUR_OF_DAY);
			int startMinute = now.get(Calendar.MINUTE);
			// A stored "HHmm" value overrides the current time. The first two characters are the
			// hour and the rest are the minutes.
			if (this.lastTimeValue != null && this.lastTimeValue.length() > 2) {
				startHour = Integer.parseInt(this.lastTimeValue.substring(0, 2));
				startMinute = Integer.parseInt(this.lastTimeValue.substring(2));
			}
			TimePickerDialog timePickerDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							updateTimeText(hourOfDay, minute);
						}
					}, startHour, startMinute, true);
			timePickerDialog.show();
			timePickerDialog.setTitle(R.string.please_set_times);
			timePickerDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 更新半径的显示
	 * 
	 * @param r
	 *            (按米计算)
	 */
	public void updateRadiusLabel(double r) {
		try {
			// Below 1000 m the value is cut to whole metres; from 1000 up it is shown in km with
			// the #.## pattern. For example, 1250 m is passed as 1.25.
			if (r < 1000) {
				radiusText.setText("R = " + (int) r + " m");
			} else {
				radiusText.setText("R = " + TimeUtil.formatDouble(r / 1000.0, "#.##")
						+ " km");
			}
		} catch (Exception e) {
			e.printStackTrace();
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
				// Toggles between satellite and normal map types and switches the icon to match.
				if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);
					satelliteIcon
							.setBackgroundResource(R.drawable.satellite_ico2);
				} else {
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
					satelliteIcon
							.setBackgroundResource(R.drawable.satellite_ico);
				}
				break;
			case R.id.ll_cellname:
				showNameDialog();
				break;
			case R.id.ll_lasttime:
				showTimePicker();
				break;
			case R.id.bt_saveinformation:
				// Save is blocked while the name is empty or still shows the Click_enter
				// placeholder.
				if (this.cellNameText.getText().equals(
						this.getString(R.string.Click_enter))
						|| "".equals(this.cellNameText.getText())) {
					Toast.makeText(getBaseContext(),
							R.string.name_could_no_be_null, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				showProgress(getString(R.string.commit_msg));
				saveResult();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 聚焦到指定范围
	 */
	public void focusOnTarget() {
		try {
			LatLng target = null;
			// When longitude is exactly 0 and latitude is not negative, it centres on the device's
			// own position instead of the stored coordinates.
			if (latitude >= 0.0 && longitude == 0.0 && longitude < 0.1) {
				target = new LatLng(device.getLat(),
						device.getLon());
			} else {
				target = new LatLng(latitude, longitude);
			}
			// Moves to the target at zoom 15 over 100 ms, then draws the marker and circle there
			// with the current radius.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target,
					zoomLevel), 100, null);
			drawFence(target, radius);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if (fenceCircle != null) {
			// Progress 0 to 1800 maps to a radius of 200 to 2000 m. Before the circle is drawn,
			// changes are ignored and the radius keeps its earlier value.
			this.radius = 200 + progress;
			fenceCircle.setRadius(this.radius);
			updateRadiusLabel(this.radius);
		}
	}

	@Override
	public void onCameraChange(CameraPosition camerapos) {
		try {
			// 移动过程重新设置位置
			if (fenceCircle != null) {
				// While the camera moves, the circle, the marker and the stored coordinates all
				// follow the map centre.
				fenceCircle.setCenter(camerapos.target);
				this.latitude = camerapos.target.latitude;
				this.longitude = camerapos.target.longitude;
			}
			if (centerMarker != null) {
				centerMarker.setPosition(camerapos.target);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Looks up the address once, when the camera stops, rather than on every frame of the
		// move.
		lookupAddress(position.target, geocodeSearch);
	}

	@Override
	public void onMapLoaded() {
		try {
			// Runs the first focus here because the camera and overlays are set only after the map
			// has loaded.
			focusOnTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
