/*
 * Hosts the main screen: a RadioGroup switches between three tab fragments, and a row of member
 * buttons picks which device the tabs show. The selection lives in the static fields selectedIndex
 * and selectedDevicePage; a tap updates both and broadcasts action_device_refresh. A receiver
 * registered in onCreate and removed in onDestroy lets broadcasts toggle the progress bar, close
 * the screen or rebuild the member row. onCreate also starts CoreService and NotifyService, and
 * onResume rebuilds the members and restarts locating when it is off. Back must be pressed twice
 * within two seconds to leave.
 */
package com.pridanor.together.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.service.CoreService;
import com.pridanor.together.service.NotifyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面：地图、消息、设置三个标签页，顶部为成员选择
 */
public class MainMenusActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Unread flags per conversation id; key 0 is the system messages.
	 */
	public static Map<Integer, Integer> newMsgFlags = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> unreadMsgCounts = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> newCloudFlags = new HashMap<Integer, Integer>();
	public static int newCloudCount = 0;
	/**
	 * 0 is the own device, n is userContext.getDeviceList().get(n - 1); -1 is none.
	 */
	public static int selectedDevicePage = 0;
	/**
	 * Index of the selected member button, numbered like selectedDevicePage.
	 */
	public static int selectedIndex = 0;

	/**
	 * Maps a radio button id to its fragment. The fragment tag "tab" + id lets showTab find
	 * fragments restored by the FragmentManager.
	 */
	private Map<Integer, Fragment> tabs = new HashMap<Integer, Fragment>();
	private Fragment currentTab = null;
	private LinearLayout memberLayout;
	private ProgressBar progressBar;
	private AppPreferences prefs;
	private BroadcastReceiver receiver = null;
	private long lastBackTime = 0;

	private void initViews() {
		memberLayout = (LinearLayout) findViewById(R.id.ll_members);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rg_tabs);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		tabGroup.check(R.id.rb_map);
	}

	/**
	 * Fragments are created on first use and then only hidden and shown, so each keeps its state
	 * and its receivers.
	 */
	private void showTab(int id) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// On the first call after creation or recreation, restored fragments are taken back
			// into tabs and hidden, so a second copy is not added on top of them.
			if (currentTab == null) {
				for (int tabId : new int[] { R.id.rb_map, R.id.rb_msg, R.id.rb_settings }) {
					Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + tabId);
					if (restored != null) {
						tabs.put(tabId, restored);
						ft.hide(restored);
					}
				}
			}
			// The visible tab is hidden before the chosen one is shown or added, so only one is
			// visible.
			if (currentTab != null)
				ft.hide(currentTab);
			Fragment tab = tabs.get(id);
			if (tab == null) {
				if (id == R.id.rb_msg)
					tab = new SysMsgActivity();
				else if (id == R.id.rb_settings)
					tab = new SettingsActivity();
				else if (prefs.isInternational("map"))
					tab = new GoogleMaps();
				else
					tab = new MapsActivity();
				tabs.put(id, tab);
				ft.add(R.id.fl_content, tab, "tab" + id);
			} else {
				ft.show(tab);
			}
			currentTab = tab;
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One button for the own device, then one per member, in getDeviceList order.
	 */
	private void refreshMembers() {
		try {
			List<Device> devices = ToroApplication.userContext.getDeviceList();
			// Buttons run from 0 to size, so with 2 members a stored index of 3 no longer exists
			// and the selection falls back to the own device.
			if (selectedIndex > devices.size()) {
				selectedIndex = 0;
				selectedDevicePage = 0;
			}
			memberLayout.removeAllViews();
			// Uses <= because index 0 is the own device, giving size + 1 buttons.
			for (int i = 0; i <= devices.size(); i++) {
				Device d = i == 0 ? ToroApplication.userContext.getSelf() : devices.get(i - 1);
				TextView item = new TextView(this);
				item.setPadding(20, 10, 20, 10);
				item.setText(StringUtils.isEmpty(d.getRemarkName()) ? d.getNickName() : d.getRemarkName());
				// The index stored here is what onClick reads back as the selection.
				item.setTag(i);
				item.setSelected(i == selectedIndex);
				item.setOnClickListener(this);
				memberLayout.addView(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// A member button selects that page for every tab.
		int index = (Integer) v.getTag();
		selectedIndex = index;
		selectedDevicePage = index;
		// Only the selected mark moves; the buttons are not rebuilt.
		for (int i = 0; i < memberLayout.getChildCount(); i++) {
			memberLayout.getChildAt(i).setSelected(i == index);
		}
		sendBroadcast(new Intent("action_device_refresh"));
	}

	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_pro_visible");
		filter.addAction("action_pro_gone");
		filter.addAction("action_CLOSE");
		filter.addAction("action_refresh_memberlist");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getAction()) {
				case "action_pro_visible":
					progressBar.setVisibility(View.VISIBLE);
					break;
				case "action_pro_gone":
					progressBar.setVisibility(View.GONE);
					break;
				case "action_CLOSE":
					finish();
					break;
				case "action_refresh_memberlist":
					refreshMembers();
					break;
				default:
					break;
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Paired with removeActivity in onDestroy.
			CommonUtils.addActivity(this);
			setContentView(R.layout.activity_main_menus);
			prefs = new AppPreferences(this);
			// The system flag is read as get(0) > 0, so it must always be present.
			newMsgFlags.put(0, prefs.getUserInt("newmsg", "0", 0));

			startService(new Intent(this, CoreService.class));
			startService(new Intent(this, NotifyService.class));

			// initViews ends by checking the map button, which fires showTab, so prefs must
			// already be set before it runs.
			registerActionReceiver();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMembers();
		// "2" restarts CoreService's locating after a "3".
		if (!CoreService.locating) {
			sendBroadcast(new Intent("2"));
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Matches the registerReceiver call in registerActionReceiver.
			unregisterReceiver(receiver);
			CommonUtils.removeActivity(this);
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Presses at 0 ms and 1500 ms leave the screen; presses at 0 ms and 2500 ms only show
			// the toast again.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				// bgState 0 shows click_again; any other value shows into_background.
				Toast.makeText(this, ToroApplication.bgState == 0 ? R.string.click_again : R.string.into_background,
						Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				// Without background running, locating and the keep-alive service stop on exit.
				if (ToroApplication.bgState == 0) {
					sendBroadcast(new Intent("3"));
					stopService(new Intent(this, NotifyService.class));
				}
				finish();
			}
			// Back is consumed on both presses, so the default handling never finishes the screen
			// on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
