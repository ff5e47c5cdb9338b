/*
 * Lets the user pick a province and then a city for a device's district, using two stacked
 * instances of this same activity. An instance with type 0 lists provinces. Picking one starts a
 * new instance with type 1, which lists that province's cities. Picking a city sends a device
 * modification request on a background thread. Region data is parsed from a JSON text file on a
 * worker thread and handed to the UI thread through the handler: message 1 fills the list and
 * message 2 carries the request result. Every instance listens for one shared close broadcast, so
 * once a district is applied the whole chain finishes together.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.City;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.model.Province;
import com.pridanor.together.api.model.RegionContainer;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.util.BroadcastListener;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.utils.adapter.CommonAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


	private ListView listView;
	private List<Province> provinces;
	private List<City> cities;

	private District district;
	/**
	 * 0 shows provinces and 1 shows cities. The default of -1, used when the extra is absent,
	 * makes loadRegions post no message, so the list is never filled.
	 */
	private int type;
	private CommonAdapter<Province> provinceAdapter;
	private CommonAdapter<City> cityAdapter;
	/**
	 * Built before anything else in onCreate because the loading thread started from
	 * loadIntentExtras posts to it.
	 */
	private Handler handler;
	private LinearLayout provinceLayout;
	private TextView provinceText;
	private int userId;
	private int deviceId;
	private BroadcastUtil broadcastUtil;
	/**
	 * Written by the worker thread in modifyDevice and read by the handler when message 2 arrives.
	 */
	private DeviceModifyResponse modifyResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.provice_layout);

		try {
			// Order matters here: the handler must exist before the loading thread starts, and
			// initViews reads the type and district that loadIntentExtras sets.
			createHandler();

			loadIntentExtras();

			initViews();

			registerCloseReceiver();

			setListeners();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// load intent extras into member variables
	private void loadIntentExtras() {

		try {

			userId = getIntent().getIntExtra("userId", 0);
			deviceId = getIntent().getIntExtra("deviceid", 0);
			district = (District) getIntent().getSerializableExtra(
					"intentDistrict");
			type = getIntent().getIntExtra("type", -1);

			loadRegions(type);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadRegions(final int type) {

		showProgress(getString(R.string.commit_msg));

		new Thread() {
			public void run() {
				super.run();
				try {
					// If the read returns null, the region data is first copied into the file and
					// then read again.
					String f = FileUtils.readTextFile("region.txt");

					if (f == null) {

						FileUtils.copyRegionToFile(ProvinceActivity.this,
								"region.txt");
						f = FileUtils.readTextFile("region.txt");

					}

					Gson gson = new Gson();
					RegionContainer container;
					// The container holds the province list, and each province holds its cities in
					// its sub list.
					container = gson.fromJson(f, RegionContainer.class);

					if (type != -1) {

						if (type == 0) {

							provinces = new ArrayList<Province>();

							provinces = container.getProvince();

							// Drops the first entry of the province list so it never appears as a
							// row.
							provinces.remove(0);
						} else {

							List<Province> provinceList = container.getProvince();

							for (Province province : provinceList) {

								// Finds the province whose name equals the district's province and
								// keeps its cities, again without the first entry. If no name
								// matches, cities stays null.
								if (district.getProvince().equals(
										province.name)) {

									cities = province.getSub();

									cities.remove(0);

								}
							}
						}

						// Message 1 makes the handler build and attach the adapter on the UI
						// thread. A parse exception skips this send.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void applyDistrict(District district) {

		try {

			// For the user's own device, the district is stored on the cached self. For any other
			// device, the district is passed on to MemberMsgActivity with type 6. Both paths
			// broadcast the close action, which finishes every ProvinceActivity in the chain,
			// including this one.
			if (deviceId == ToroApplication.userContext.getSelfId()) {

				ToroApplication.userContext.getSelf().setDistrict(district);

				broadcastUtil.sendAction(ProvinceActivity.this,
						"Intent.ACTION_CLOSE_ACTIVITY", null);

			} else {
				Intent intent = new Intent(ProvinceActivity.this,
						MemberMsgActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("currentUserId", userId);
				bundle.putInt("deviceid", deviceId);
				bundle.putSerializable("intentDistrict", district);
				bundle.putInt("type", 6);

				intent.putExtras(bundle);

				startActivity(intent);
				broadcastUtil.sendAction(ProvinceActivity.this,
						"Intent.ACTION_CLOSE_ACTIVITY", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		try {

			listView = (ListView) findViewById(R.id.lv_Provices_city);
			provinceLayout = (LinearLayout) findViewById(R.id.ll_province);

			provinceText = (TextView) findViewById(R.id.tv_select_province);

			// The header row shows the current province in the province list or the current city
			// in the city list. It is hidden when that value is null or empty.
			if (type == 0) {
				if (district.getProvince() != null
						&& !district.getProvince().equals("")) {

					provinceText.setText(district.getProvince());

				} else {
					provinceLayout.setVisibility(View.GONE);
				}

			} else if (type == 1) {

				if (district.getCity() != null
						&& !district.getCity().equals("")) {

					provinceText.setText(district.getCity());

				} else {
					provinceLayout.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openNextLevel(District currentDistrict) {

		try {

			// Opens the city-level instance with the same user and device ids. This instance stays
			// in the back stack until the close broadcast arrives.
			Intent intent = new Intent(ProvinceActivity.this,
					ProvinceActivity.class);

			intent.putExtra("userId", userId);
			intent.putExtra("deviceid", deviceId);
			intent.putExtra("intentDistrict", currentDistrict);
			intent.putExtra("type", 1);

			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void registerCloseReceiver() {

		try {
			// Any broadcast matching the filter finishes this activity. onDestroy unregisters the
			// receiver.
			broadcastUtil = new BroadcastUtil(new BroadcastListener() {

				@Override
				public void onReceive(Intent intent) {

					finish();
				}

			});

			registerReceiver(broadcastUtil,
					broadcastUtil.buildFilter("Intent.ACTION_CLOSE_ACTIVITY"));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void modifyDevice(final District district) {

		showProgress(getString(R.string.commit_msg));

		new Thread() {
			public void run() {
				super.run();
				// The device carries only the new district and the device id.
				Device dv = new Device();
				dv.setDistrict(district);
				dv.setDeviceId(deviceId);
				try {

					// If modifyProfile throws, modifyResponse keeps this freshly built empty
					// response, and that is what the handler then reads.
					modifyResponse = new DeviceModifyResponse();
					modifyResponse = RequestFactory.modifyProfile(
							ToroApplication.userContext.getSelf(), dv, 6);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the handler runs and dismisses the dialog even when
					// the request fails. The chosen district travels in obj and is applied only on
					// success.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = district;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	private void setListeners() {

		try {

			findViewById(R.id.msg_back).setOnClickListener(this);
			listView.setOnItemClickListener(this);
			provinceLayout.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createAdapter() {
		try {

			// Only the adapter for the current type is built; the other adapter field stays null.
			// Each row shows just the region's name.
			if (type == 0) {
				provinceAdapter = new CommonAdapter<Province>(
						getApplicationContext(), provinces,
						R.layout.region_list_item) {
					@Override
					public void convert(ViewHolder holder, Province _t,
							int position) {

						holder.setText(R.id.tv_region_list_item, _t.getName());
					}
				};
			} else {

				cityAdapter = new CommonAdapter<City>(getApplicationContext(),
						cities, R.layout.region_list_item) {
					@Override
					public void convert(ViewHolder holder, City _t,
							int position) {

						holder.setText(R.id.tv_region_list_item, _t.getName());
					}
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createHandler() {

		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				try {
					super.handleMessage(msg);

					// Every message dismisses the progress dialog first, so both the list load and
					// the request clear it.
					if (progressDialog != null) {

						progressDialog.dismiss();
					}

					switch (msg.what) {
					case 1:

						createAdapter();
						listView.setAdapter(type == 0 ? provinceAdapter
								: cityAdapter);

						break;
					case 2:

						if (progressDialog != null) {

							progressDialog.dismiss();
						}
						if (modifyResponse != null
								&& modifyResponse.isSuccess()) {

							// On success the chosen district replaces the field and is applied;
							// both branches show the response's message.
							district = (District) msg.obj;
							applyDistrict(district);

							Toast.makeText(
									ProvinceActivity.this,
									modifyResponse
											.getErrorMessage(ProvinceActivity.this),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									ProvinceActivity.this,
									modifyResponse
											.getErrorMessage(ProvinceActivity.this),
									Toast.LENGTH_SHORT).show();
						}

						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.ll_province:

			// Tapping the header in the city list does nothing.
			if (type == 0) {
				openNextLevel(district);
			}

			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			// Builds a fresh district that keeps the country. Example: current district is
			// province P with city C. Tapping P in the province list gives P/C, while tapping Q
			// gives Q with no city. In the city list, the province is kept and the tapped city is
			// set.
			District currentDistrict = new District();

			currentDistrict.setCountry(district.getCountry());

			if (type == 0) {

				String selectedName = provinces.get(position).getName();
				if (selectedName != null
						&& selectedName.equals(district.getProvince())) {
					currentDistrict.setProvince(provinces.get(position)
							.getName());
					currentDistrict.setCity(district.getCity());
				} else {
					currentDistrict.setProvince(provinces.get(position)
							.getName());
				}

			} else {

				currentDistrict.setProvince(district.getProvince());
				currentDistrict.setCity(cities.get(position).getName());

			}

			// A province tap moves to the city level, while a city tap commits the change.
			if (type == 0) {
				openNextLevel(currentDistrict);
			} else {
				modifyDevice(currentDistrict);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerCloseReceiver.
		unregisterReceiver(broadcastUtil);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity. Key repeats from a held back key go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
