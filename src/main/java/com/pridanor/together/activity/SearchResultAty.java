/*
 * Lists the devices passed as "devices". Each row shows the remark name, or the nickname when the
 * remark is empty, followed by the device id. A tap routes by device type: type 11 opens
 * MemberSettingActivity with the device wrapped in a Bundle, and every other type opens
 * AddMemberMsgActivity with the device directly. The results screen closes in both cases.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridanor.together.api.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices a search found ("devices"); a tap continues as a single search hit does.
 */
public class SearchResultAty extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Passed as "addType" to AddMemberMsgActivity.
	 */
	private static final int SEARCH_DEVICE_ID = 2;

	private List<Device> devices;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_search_result);
			findViewById(R.id.msg_back).setOnClickListener(this);
			devices = (List<Device>) getIntent().getSerializableExtra("devices");
			// A missing extra shows an empty list instead of failing.
			if (devices == null) {
				devices = new ArrayList<Device>();
			}
			List<String> names = new ArrayList<String>();
			for (Device d : devices) {
				String name = d.getRemarkName();
				// Example: remark "", nickname "Tom", id 42 gives "Tom (42)".
				if (name == null || "".equals(name)) {
					name = d.getNickName();
				}
				names.add(name + " (" + d.getDeviceId() + ")");
			}
			ListView listView = (ListView) findViewById(R.id.lv_result);
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.search_list_item, R.id.nameView, names));
			listView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Device friend = devices.get(position);
			if (friend.getDeviceType() != 11) {
				Intent intent = new Intent(this, AddMemberMsgActivity.class);
				intent.putExtra("id", friend.getDeviceId() + "");
				intent.putExtra("device", friend);
				intent.putExtra("addType", SEARCH_DEVICE_ID);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MemberSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("device", friend);
				// MemberSettingActivity gets the device inside a Bundle under "device", unlike the
				// direct extra above.
				intent.putExtra("device", bundle);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			// Runs after either start, so back from the next screen skips this list.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
