/*
 * Lets the user choose a location for a device's school fence (type 1) or home/community fence
 * (any other type), then opens an information screen with the chosen coordinates. onCreate finds
 * the views, sets the listeners, and then loadSchoolData reads the device and fence named by the
 * launching intent, which may start a nearby POI search around the fence centre. Search results
 * arrive later in onPoiSearched, which fills poiItems and the list. A tapped result, the
 * watch-position button and the map button each forward deviceId, type, itemIndex, isNew and a
 * latitude/longitude pair to a screen chosen by the international-map preference.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pridanor.together.api.model.FenceBase;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.utils.adapter.CommonAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;

import java.util.List;

public class SchoolSettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {

	private LinearLayout watchPositionLayout, locationMapLayout;
	private TextView titleView, promptView, noAddressView;
	private EditText addressEdit;
	private ListView nearbyListView;

	private ProgressDialog progressDialog;
	private PoiSearch poiSearch;
	private PoiSearch.Query poiQuery;

	public Locator locator;
	private AppPreferences prefs;
	/**
	 * Results of the latest accepted search; onItemClick indexes into it by row position, so it
	 * must be the same list the adapter was built from.
	 */
	private List<PoiItem> poiItems;
	private int deviceId;
	private CommonAdapter<PoiItem> poiAdapter;
	/**
	 * Fence whose centre is both the search origin and the coordinates sent by the map button; set
	 * in loadSchoolData and read later by the editor listener.
	 */
	private FenceBase fenceBean;
	private int type; // 1:学校，其他:小区
	private int itemIndex;

	private void initViews() {
		try {
			watchPositionLayout = (LinearLayout) findViewById(R.id.ll_watchposition);
			locationMapLayout = (LinearLayout) findViewById(R.id.ll_locationmap);
			titleView = (TextView) findViewById(R.id.title);
			promptView = (TextView) findViewById(R.id.tv_Prompt);
			noAddressView = (TextView) findViewById(R.id.tv_noaddressserch);

			addressEdit = (EditText) findViewById(R.id.et_addresssearch);
			nearbyListView = (ListView) findViewById(R.id.lv_nearbyschool);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts an asynchronous AMap search for up to 20 POIs on page 0, limited to a 1000 m circle
	 * around lp; keyWord is free text, offer is passed as the category, and the city is empty. The
	 * dialog shown here is normally dismissed in onPoiSearched. If lp is null or building the
	 * search throws, the early return is skipped, so the dialog is closed and the list hidden at
	 * once.
	 */
	private void searchPois(LatLonPoint lp, String keyWord, String offer) {
		showProgressDialog(getString(R.string.req_usermsg));
		try {
			poiQuery = new PoiSearch.Query(keyWord, offer, "");
			poiQuery.setPageSize(20);
			poiQuery.setPageNum(0);
			if (lp != null) {
				poiSearch = new PoiSearch(this, poiQuery);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000, true));
				poiSearch.searchPOIAsyn();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		nearbyListView.setVisibility(View.GONE);
	}

	/**
	 * Builds a fresh adapter on each call that shows only each POI's title, and reveals the list
	 * that failed searches hide.
	 */
	private void showPoiResults(List<PoiItem> results) {
		try {
			poiAdapter = new CommonAdapter<PoiItem>(getApplicationContext(), results, R.layout.school_setting_item) {

				@Override
				public void convert(ViewHolder viewHolder, PoiItem item, int position) {
					viewHolder.setText(R.id.tv_poi, item.getTitle());

				}

			};
			nearbyListView.setVisibility(View.VISIBLE);
			nearbyListView.setAdapter(poiAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		try {
			watchPositionLayout.setOnClickListener(this);
			locationMapLayout.setOnClickListener(this);

			findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SchoolSettingActivity.this.finish();
				}
			});

			addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// Fires on the IME send action or a hardware Enter key. For a key event only
					// ACTION_DOWN searches, so one Enter press does not search twice, yet true is
					// returned for both halves so both are consumed.
					if (actionId == EditorInfo.IME_ACTION_SEND || keyEvent != null
							&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							// fenceBean is read when the action fires, so this depends on
							// loadSchoolData having set it; the typed text is the keyword and no
							// category is given.
							searchPois(new LatLonPoint(fenceBean.getLat(), fenceBean.getLon()), addressEdit.getText()
									.toString(), "");
						}
						return true;
					}
					return false;
				}
			});
			nearbyListView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog(String msg) {
		try {
			// A new dialog replaces the field on each call, so only the latest one can be
			// dismissed through it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSchoolData() {
		try {
			prefs = new AppPreferences(this);
			// Missing extras default to a school fence, device 0 and the first school item.
			type = getIntent().getIntExtra("type", 1);
			deviceId = getIntent().getIntExtra("deviceId", 0);
			itemIndex = getIntent().getIntExtra("itemIndex", 0);
			locator = (Locator) ToroApplication.userContext.getDeviceOrSelf(deviceId);
			ProfileResponse response = locator.getDeviceBuffer().getResponse();
			if (type == 1) {
				titleView.setText(R.string.school_setting);
				promptView.setText(R.string.nearby_school);
				noAddressView.setText(R.string.school_nearby);
				// For example, type 1 with itemIndex 2 takes the third school item's fence; other
				// types ignore itemIndex and use the home fence.
				fenceBean = response.getGuard().getSchoolItems().get(itemIndex).getFenceBean();
			} else {
				titleView.setText(R.string.community_setting);
				promptView.setText(R.string.nearby_community);
				noAddressView.setText(R.string.Community_nearby);
				fenceBean = response.getGuard().getHomeBean();
			}
			// Only the domestic map searches nearby, with an empty keyword and the school or
			// community category. The international map has no search, so the search box, the list
			// area and one more view are hidden.
			if (!prefs.isInternational("map")) {
				searchPois(new LatLonPoint(fenceBean.getLat(), fenceBean.getLon()), "", type == 1 ? "学校" : "小区");
			} else {
				findViewById(R.id.ll_addresssearch).setVisibility(View.GONE);
				findViewById(R.id.add_times_view).setVisibility(View.GONE);
				findViewById(R.id.ll_nearbyschool).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.pridanor.together.activity.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			// Both buttons open the same screen with the same shared extras. They differ only in
			// the coordinates: the device's own position versus the saved fence centre. Any other
			// view id starts nothing.
			Intent intent = new Intent(this, prefs.isInternational("map") ? GmapSchoolInformationActivity.class
					: SchoolInformationActivity.class);
			intent.putExtra("isNew", getIntent().getIntExtra("isNew", 0));
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("type", type);
			intent.putExtra("itemIndex", itemIndex);
			switch (v.getId()) {
			// 当前手表位置
			case R.id.ll_watchposition:
				intent.putExtra("lat", locator.getLat());
				intent.putExtra("lon", locator.getLon());
				startActivity(intent);
				break;
			// 地图中查看
			case R.id.ll_locationmap:
				intent.putExtra("lat", fenceBean.getLat());
				intent.putExtra("lon", fenceBean.getLon());
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.pridanor.together.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolsetting);
		try {
			// Order matters: the views must exist before listeners are set and before
			// loadSchoolData writes the titles and may start a search that touches the list.
			initViews();
			bindListeners();
			loadSchoolData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			PoiItem item = poiItems.get(position);
			LatLonPoint lp = item.getLatLonPoint();
			// 判断是国际还是国内设备，显示地图不一样，但是都可传（经度，纬度）
			Intent intent = new Intent(this, prefs.isInternational("map") ? GmapSchoolInformationActivity.class
					: SchoolInformationActivity.class);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("type", type);
			intent.putExtra("lat", lp.getLatitude());
			intent.putExtra("lon", lp.getLongitude());
			intent.putExtra("poi_name", item.getTitle());
			intent.putExtra("itemIndex", itemIndex);
			intent.putExtra("isNew", getIntent().getIntExtra("isNew", 0));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener#onPoiItemSearched(com.amap.api.services.core.PoiItem, int)
	 */
	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A result is shown only when rCode is 1000 and its query equals the current poiQuery,
			// so replies to earlier searches are dropped; any rejection or empty list hides the
			// list.
			if (rCode == 1000 && result != null && result.getQuery() != null && result.getQuery().equals(poiQuery)) {
				poiItems = result.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					showPoiResults(poiItems);
					return;
				}
			}
			nearbyListView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
