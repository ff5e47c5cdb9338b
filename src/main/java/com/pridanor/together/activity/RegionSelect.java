/*
 * The country list comes from FileUtils, while the raw "region" JSON names the countries that have
 * a province level. Tapping one of those opens ProvinceActivity with the district to continue
 * from. Any other country is saved on a background thread, and the handler finishes with the
 * result. The close broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.model.RegionContainer;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.util.BroadcastListener;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.FileUtils;

import java.io.InputStreamReader;
import java.util.List;

/**
 * First level of the region picker: the country. For the country the region data holds,
 * ProvinceActivity picks province and city, saves the district and closes every level with the
 * "Intent.ACTION_CLOSE_ACTIVITY" broadcast; this screen then returns the saved district under
 * "intentDistrict". Any other country is saved alone here, with the same request.
 */
public class RegionSelect extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Positions in countries match the list rows; regionCountries decides which picks go on to
	 * ProvinceActivity.
	 */
	private List<String> countries;
	private List<String> regionCountries;
	/**
	 * Written by the worker thread and read by the handler.
	 */
	private DeviceModifyResponse modifyResponse;
	private District district;
	private int userId;
	private int deviceId;
	private BroadcastUtil broadcastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_region_select);
			findViewById(R.id.msg_back).setOnClickListener(this);
			userId = getIntent().getIntExtra("userId", 0);
			deviceId = getIntent().getIntExtra("deviceid", 0);
			// Defaults to an empty District, so later comparisons have an object to read.
			district = (District) getIntent().getSerializableExtra("district");
			if (district == null) {
				district = new District();
			}
			countries = FileUtils.loadCountryNames(this);
			// The reader is closed in finally even when parsing fails.
			InputStreamReader regionReader = new InputStreamReader(getResources().openRawResource(R.raw.region), "utf-8");
			try {
				regionCountries = new Gson().fromJson(regionReader, RegionContainer.class).getCountry();
			} finally {
				regionReader.close();
			}
			ListView listView = (ListView) findViewById(R.id.lv_region);
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.region_list_item,
					R.id.tv_region_list_item, countries));
			listView.setOnItemClickListener(this);

			broadcastUtil = new BroadcastUtil(new BroadcastListener() {
				@Override
				public void onReceive(Intent intent) {
					Intent data = new Intent();
					// The saved district is returned only when the edited device is the user's
					// own; otherwise the result is OK with no district.
					if (deviceId == ToroApplication.userContext.getSelfId()) {
						data.putExtra("intentDistrict", ToroApplication.userContext.getSelf().getDistrict());
					}
					setResult(RESULT_OK, data);
					finish();
				}
			});
			registerReceiver(broadcastUtil, broadcastUtil.buildFilter("Intent.ACTION_CLOSE_ACTIVITY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			String country = countries.get(position);
			District next = new District();
			next.setCountry(country);
			// Example: a country missing from the region data gets province and city "" and is
			// saved at once, without a further level.
			if (!regionCountries.contains(country)) {
				next.setProvince("");
				next.setCity("");
				saveCountry(next);
				return;
			}
			// The same country keeps its province and city as the next level's current value.
			if (country.equals(district.getCountry())) {
				next.setProvince(district.getProvince());
				next.setCity(district.getCity());
			}
			Intent intent = new Intent(this, ProvinceActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("deviceid", deviceId);
			intent.putExtra("intentDistrict", next);
			intent.putExtra("type", 0);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveCountry(final District country) {
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				Device dv = new Device();
				dv.setDistrict(country);
				dv.setDeviceId(deviceId);
				try {
					// Set to an empty response first, so the handler reads a non-null object even
					// when the request throws.
					modifyResponse = new DeviceModifyResponse();
					modifyResponse = RequestFactory.modifyProfile(ToroApplication.userContext.getSelf(), dv, 6);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always posted, carrying the district to save into the result.
					handler.sendMessage(handler.obtainMessage(2, country));
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The toast shows for success and failure alike; only success stores the district,
			// updates the user's own record and closes the screen.
			Toast.makeText(RegionSelect.this, modifyResponse.getErrorMessage(RegionSelect.this), Toast.LENGTH_SHORT).show();
			if (modifyResponse.isSuccess()) {
				district = (District) msg.obj;
				if (deviceId == ToroApplication.userContext.getSelfId()) {
					ToroApplication.userContext.getSelf().setDistrict(district);
				}
				setResult(RESULT_OK, new Intent().putExtra("intentDistrict", district));
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Null when onCreate failed before registering, so nothing is unregistered then.
		if (broadcastUtil != null) {
			unregisterReceiver(broadcastUtil);
		}
		super.onDestroy();
	}
}
