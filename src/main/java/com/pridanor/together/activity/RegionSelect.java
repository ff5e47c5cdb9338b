package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridanor.together.api.model.District;
import com.pridanor.together.api.util.BroadcastListener;
import com.pridanor.together.api.util.BroadcastUtil;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.FileUtils;

import java.util.List;

/**
 * First level of the region picker: the country. ProvinceActivity picks province and city, saves
 * the district and closes every level with the "Intent.ACTION_CLOSE_ACTIVITY" broadcast; this
 * screen then returns the saved district under "intentDistrict".
 */
public class RegionSelect extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<String> countries;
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
			district = (District) getIntent().getSerializableExtra("district");
			if (district == null) {
				district = new District();
			}
			countries = FileUtils.loadCountryNames(this);
			ListView listView = (ListView) findViewById(R.id.lv_region);
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.region_list_item,
					R.id.tv_region_list_item, countries));
			listView.setOnItemClickListener(this);

			broadcastUtil = new BroadcastUtil(new BroadcastListener() {
				@Override
				public void onReceive(Intent intent) {
					Intent data = new Intent();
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

	@Override
	protected void onDestroy() {
		if (broadcastUtil != null) {
			unregisterReceiver(broadcastUtil);
		}
		super.onDestroy();
	}
}
