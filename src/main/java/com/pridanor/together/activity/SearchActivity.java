/*
 * Searches for devices by typed text. Each edit filters the user's own devices by name into an
 * inline list and copies the text into the remote-search row. Tapping a local match opens that
 * device through openDevice. Tapping the remote-search row runs searchById, which opens a locally
 * known device directly or else queries the server on a worker thread. The worker stores its reply
 * in friendsResponse and posts message 0 to the main-thread handler. The handler dismisses the
 * loading dialog and sends one result to an add or settings screen, or several results to a result
 * list. Row icons load asynchronously and are greyed out for offline devices.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.pkg.MemberMsgPkg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Adapter over a replaceable device list; a null list is replaced by an empty one, so getCount
	 * and getDevice never see null.
	 */
	class DeviceListAdapter extends BaseAdapter {

		public class DeviceViewHolder {
			TextView nameText; // 手表名称
			ImageView lineView, // 分隔线
					iconView; // 手表头像
		}

		/**
		 * Scratch reference shared by all getView calls; each call reassigns it before use.
		 */
		DeviceViewHolder holder = null;
		List<Device> devices;
		ListView listView;
		ImageLoader imageLoader;

		public DeviceListAdapter(List<Device> list, ListView lv) {
			if (list == null)
				devices = new ArrayList<Device>();
			else {
				devices = list;
			}
			listView = lv;
			// Bitmaps that finish later are matched to a row by the ImageView tag, which getView
			// sets to the head-icon URL. If the row has since been recycled for another device,
			// findViewWithTag returns null and the bitmap is not applied.
			imageLoader = new ImageLoader(SearchActivity.this, new ImageLoader.OnBitmapLoadedListener() {

				@Override
				public void onBitmapLoaded(String url, Bitmap bitmap) {
					ImageView iv = (ImageView) listView.findViewWithTag(url);
					if (iv != null && bitmap != null) {
						// Defaults to online when no device in the current list has this URL, so
						// the icon is then shown in colour.
						int online = 1;
						for (Device d : devices) {
							if (d != null && url != null && url.equals(d.getHeadIcon())) {
								online = d.getIsOnline();
								break;
							}
						}
						setDeviceIcon(iv, bitmap, online);
					}
				}
			});
		}

		private void bindHolder(DeviceViewHolder holder, Device dev) {
			try {
				String name = "";
				// A non-empty remark name wins over the nickname. An isOnline value of -1 appends
				// the unactive label, for example turning Tom into Tom(label).
				if (!StringUtils.isEmpty(dev.getRemarkName())) { // 如果设置了备注名称，显示备注
					name = dev.getRemarkName();
				} else {
					name = dev.getNickName();
				}
				holder.nameText.setText(name);
				if (dev.getIsOnline() == -1) {
					holder.nameText.setText(name + "(" + getString(R.string.unactive) + ")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Device getDevice(int position) {
			return devices.get(position);
		}

		public void setDevices(List<Device> devices) {
			if (devices == null)
				this.devices = new ArrayList<Device>();
			else {
				this.devices = devices;
			}
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return getDevice(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			try {

				if (null != rowView) {
					holder = (DeviceViewHolder) rowView.getTag();
				} else {
					holder = new DeviceViewHolder();
					LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);

					rowView = inflater.inflate(R.layout.search_list_item, parent, false);
					holder.nameText = (TextView) rowView.findViewById(R.id.nameView);
					holder.iconView = (ImageView) rowView.findViewById(R.id.userHeadIcon);
					holder.lineView = (ImageView) rowView.findViewById(R.id.iv_line);
					rowView.setTag(holder);
				}
				Device device = getDevice(position);
				if (device == null) {
					return rowView;
				}
				bindHolder(holder, device);
				// The tag is set before loading: a bitmap returned directly is applied now, and
				// one delivered later reaches the listener, which finds this view by the tag.
				holder.iconView.setTag(device.getHeadIcon());
				Bitmap bitmap = imageLoader.loadImage(device, 0, "", true, false, 1, "");

				if (null != bitmap) {
					setDeviceIcon(holder.iconView, bitmap, device.getIsOnline());
				}
				// The last row hides its separator; every other row shows it again, because a
				// recycled row may have hidden it.
				if (position == getCount() - 1) {
					holder.lineView.setVisibility(View.GONE);
				} else {
					holder.lineView.setVisibility(View.VISIBLE);
				}
				return rowView;
			} catch (Exception e) {
				e.printStackTrace();
				return rowView;
			}
		}
	}

	class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String ms = s.toString();
				// Non-empty text shows the clear button and the remote-search row and refreshes
				// the local filter; empty text hides these and the match list without touching the
				// adapter.
				if (ms != null && !"".equals(ms)) {
					clearButton.setVisibility(View.VISIBLE);
					netSearchLayout.setVisibility(View.VISIBLE);
					filterDevices(searchEdit.getText() + "");
					deviceIdText.setText(searchEdit.getText());
				} else {
					clearButton.setVisibility(View.GONE);
					netSearchLayout.setVisibility(View.GONE);
					addressLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		private void filterDevices(String input) {
			try {
				List<Device> devices = ToroApplication.userContext.getDevices();
				List<Device> newDevices = new ArrayList<Device>();
				if (devices != null && devices.size() > 0) {
					for (Device device : devices) {
						// Case-insensitive substring match on getName: for example, input ma
						// matches Mark and Emma. With no match the list is hidden and the adapter
						// keeps its previous devices.
						if (device.getName().toLowerCase().contains(input.toLowerCase())) {
							newDevices.add(device);
						}
					}
				}
				if (newDevices.size() > 0) {
					addressLayout.setVisibility(View.VISIBLE);
					addressAdapter.setDevices(newDevices);
					addressAdapter.notifyDataSetChanged();
				} else {
					addressLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Possible values of addType, which is forwarded to AddMemberMsgActivity and selects the
	 * length-error text; addType starts as SEARCH_DEVICE_ID.
	 */
	private static final int SEARCH_DEVICE_ID = 2; // 搜索手表ID
	private static final int SEARCH_PLATFORM_NUM = 4; // 搜索平台号

	private LinearLayout webSearchLayout, netSearchLayout, addressLayout;
	private EditText searchEdit;
	private ImageView clearButton;
	private TextView cancelText, deviceIdText;
	private ListView addressList;
	private DeviceListAdapter addressAdapter;
	private AppPreferences settings;

	private ProgressDialog loadingDialog;

	private int addType = SEARCH_DEVICE_ID;

	private FriendsInfoGetResponse friendsResponse;

	protected ProgressDialog searchProgress;

	/**
	 * Created as a field during activity construction, so it uses the main thread's looper; the
	 * searchRemote worker posts message 0 here whether or not the request succeeded.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (searchProgress != null && searchProgress.isShowing()) {
					searchProgress.dismiss();
				}
				handleSearchResult(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initViews() {
		try {
			searchEdit = (EditText) findViewById(R.id.et_search);
			clearButton = (ImageView) findViewById(R.id.iv_cancel);
			cancelText = (TextView) findViewById(R.id.tv_cancel);
			deviceIdText = (TextView) findViewById(R.id.tv_deviceid);
			addressLayout = (LinearLayout) findViewById(R.id.ll_address);
			netSearchLayout = (LinearLayout) findViewById(R.id.ll_net_search);
			webSearchLayout = (LinearLayout) findViewById(R.id.ll_web_serch);
			addressList = (ListView) findViewById(R.id.lv_address);
			addressList.setAdapter(addressAdapter = new DeviceListAdapter(null, addressList));
			addressList.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 根据ID搜索 */
	private void searchById(String searchId) {
		// Input longer than 18 characters is rejected first, so Long.valueOf cannot overflow a
		// long. A positive integer up to Integer.MAX_VALUE is looked up locally: for example,
		// 3000000000 is positive but above 2147483647, so device stays null. A local hit opens
		// AddMemberMsgActivity with a filled MemberMsgPkg and closes this screen.
		int id = 0;
		Device device = null;
		try {
			if (searchId.length() > 18) {
				Toast.makeText(this, R.string.add_member_id_error, Toast.LENGTH_SHORT).show();
				return;
			} else if (CommonUtils.isPositiveInteger(searchId) && Long.valueOf(searchId) <= Integer.MAX_VALUE) { // 确保不超出int范围
				id = CommonUtils.isPositiveInteger(searchId) ? Integer.valueOf(searchId) : id;
				device = ToroApplication.userContext.getDeviceOrSelf(id);
			}

			if (null != device) {
				MemberMsgPkg pkg = new MemberMsgPkg();
				pkg.model = device.getModel(); // 手表型号
				pkg.email = device.getEmail();
				pkg.deviceType = device.getDeviceType(); // 设备类型
				pkg.headIcon = device.getHeadIcon();
				pkg.deviceId = device.getDeviceId() + ""; // 手表id
				pkg.nickName = device.getNickName(); // 手表昵称
				if(device instanceof Locator){
					pkg.lastChargeTime = ((Locator) device).lastChargeTime;
				}
				pkg.mobile = device.getMobile();
				Intent intent = new Intent(this, AddMemberMsgActivity.class);
				intent.putExtra("id", searchId);
				intent.putExtra("pkg", pkg);
				intent.putExtra("addType", addType);
				intent.putExtra("device", device);
				startActivity(intent);
				finish();
			} else {
				// With no local device, empty input gets a warning. Text that is not a positive
				// integer and is 5 to 9 characters long gets a length error naming the ID kind.
				// Anything else, such as abc or an unknown 12345, goes to the server.
				if (StringUtils.isEmpty(searchId)) {
					Toast.makeText(this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
				} else if (!CommonUtils.isPositiveInteger(searchId) && searchId.length() >= 5 && searchId.length() <= 9) {
					if (addType == SEARCH_PLATFORM_NUM) {
						Toast.makeText(this, getString(R.string.add_member_id_len_error, getString(R.string.platform_hint)), Toast.LENGTH_SHORT).show();
					} else if (addType == SEARCH_DEVICE_ID) {
						Toast.makeText(this, getString(R.string.add_member_id_len_error, getString(R.string.setting_device_id)), Toast.LENGTH_SHORT).show();
					}
				} else {
					searchRemote(searchId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		try {
			searchEdit.addTextChangedListener(new SearchTextWatcher());
			clearButton.setOnClickListener(this);
			cancelText.setOnClickListener(this);
			webSearchLayout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is cleared before each request so a failure leaves no stale response. The finally
	 * block posts message 0 even after an exception, so the loading dialog is still dismissed.
	 */
	private void searchRemote(final String searchId) {
		showLoading();
		new Thread() {
			@Override
			public void run() {
				super.run();
				friendsResponse = null;
				try {
					friendsResponse = RequestFactory.friendsInfoGet(ToroApplication.userContext.getSelf(), searchId, 1, 0);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void createSettings() {
		settings = new AppPreferences(this);
	}

	private void showLoading() {
		try {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.add_member_waiting));
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoading() {
		if (null != loadingDialog)
			loadingDialog.dismiss();
	}

	/**
	 * position indexes the full userContext device list. Types 10 and 11 reset the new-message
	 * count and open messages, and type 0 opens the GPS map. Every other type, including 4, 5 and
	 * 6, falls through to member settings with the device wrapped in a Bundle.
	 */
	public void openDevice(int position) {
		try {
			ToroApplication.userContext.selectDevice(position);
			if (ToroApplication.userContext.getSelected() != null) {
				int deviceType = ToroApplication.userContext.getSelected().getDeviceType();
				if (deviceType != 4 && deviceType != 5 && deviceType != 6) {
					if (deviceType == 11 || deviceType == 10) { // 进入消息列表
						int deviceId = ToroApplication.userContext.getSelected().getDeviceId();
						settings.setUserInt("newmsg", deviceId + "", 0);
						Intent intent = new Intent(this, MsgActivity.class);
						intent.putExtra("device", ToroApplication.userContext.getSelected());
						intent.putExtra("type", 0);
						startActivity(intent);
						return;
					}
					if (deviceType == 0) {
						Intent intent = new Intent(this, GpsMapActivity.class);
						startActivity(intent);
						return;
					}
				}
				if (ToroApplication.userContext.getSelected() != null) {
					Intent intent = new Intent(this, MemberSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("device", ToroApplication.userContext.getSelected());
					intent.putExtra("device", bundle);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bitmap is shown as is only when online is 1 and a network is available; otherwise it is
	 * drawn with saturation 0, which renders it in greyscale.
	 */
	public void setDeviceIcon(ImageView iv, Bitmap bitmap, int online) {
		try {
			if (online == 1 && CommonUtils.isNetworkAvailable(this)) {
				iv.setImageBitmap(bitmap);
			} else {
				Drawable drawable = new BitmapDrawable(bitmap);
				drawable.mutate();
				ColorMatrix colorMatrix = new ColorMatrix();
				/* 0到1,改变颜色的饱和度 */
				colorMatrix.setSaturation(0);
				drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				iv.setImageDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索后处理结果
	 * 
	 * @param message
	 * @return
	 */
	protected boolean handleSearchResult(Message message) {
		// Always returns true. On success with exactly one device, the route follows getDevice():
		// type 11 opens member settings with type 1, and any other type opens
		// AddMemberMsgActivity; both close this screen. Several devices go to SearchResultAty, a
		// failed reply shows its error message, and a null reply shows nothing.
		try {
			dismissLoading();
			if (message.what == 0) { // 成功返回
				if (friendsResponse != null) {
					if (friendsResponse.isSuccess()) {
						List<Device> friends = friendsResponse.getDevices();
						if (friends != null && friends.size() == 1) { // 直接显示信息
							Device friend = friendsResponse.getDevice();
							if (friend != null) {
								if (friend.getDeviceType() != 11) {
									Intent intent = new Intent(this, AddMemberMsgActivity.class);
									intent.putExtra("id", friend.getDeviceId() + "");
									intent.putExtra("device", friend);
									intent.putExtra("addType", addType);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(this, MemberSettingActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("device", friend);
									intent.putExtra("device", bundle);
									intent.putExtra("type", 1);
									startActivity(intent);
									finish();
								}
							}
						} else if (friends != null && friends.size() > 1) { // 显示列表
							Intent intent = new Intent(this, SearchResultAty.class);
							intent.putExtra("devices", (Serializable) friends);
							startActivity(intent);
						}
					} else {
						Toast.makeText(this, friendsResponse.getErrorMessage(this), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.iv_cancel: // 清空输入
				// Setting empty text also triggers the watcher, which hides the same layouts.
				searchEdit.setText("");
				netSearchLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
				break;
			case R.id.tv_cancel: // 退出
				finish();
				break;
			case R.id.ll_web_serch: // 搜索手表id
				searchById(searchEdit.getText().toString().trim());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The layout must be set before initViews finds views and bindListeners uses them;
			// settings are created before any click can read them.
			setContentView(R.layout.search_activity);
			initViews();
			bindListeners();
			createSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0) {
			// Maps the filtered row back to its index in the full device list with indexOf, which
			// is what openDevice expects; indexOf gives -1 if that device is no longer in the
			// list.
			openDevice(ToroApplication.userContext.getDevices().indexOf(addressAdapter.getDevice(position)));
		}
	}

}
