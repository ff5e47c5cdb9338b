/*
 * Lists stored system messages newest first, shows friend recommendations and lets the user answer
 * pending add requests. The list is rebuilt from the local database on create and whenever the
 * handler gets any message other than MSG_RECOMMEND, including after an answer is sent. Two worker
 * threads, one fetching recommendations and one sending an answer, store their replies in fields
 * and then post MSG_RECOMMEND or MSG_CONFIRMED, so the views change only on the main thread. msgs
 * and rows stay index-aligned, so a tapped row position picks its MsgBean. The static instance
 * exposes the live activity, and so its public handler, to other classes.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.request.ResponseParser;
import com.pridanor.together.api.response.FriendsConfirmResponse;
import com.pridanor.together.api.response.FriendsRecommendResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.SysMsgDao;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息：围栏、低电量、Wi-Fi 签到、添加请求
 */
public class SystemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static SystemActivity instance = null;

	private static final int MSG_RECOMMEND = 0x04;
	private static final int MSG_CONFIRMED = 0x05;

	private ListView msgListView;
	private TextView recommendText;
	private ArrayAdapter<String> msgAdapter;
	private List<MsgBean> msgs = new ArrayList<MsgBean>();
	private List<String> rows = new ArrayList<String>();
	private FriendsRecommendResponse recommendResponse = null;
	private FriendsConfirmResponse confirmResponse = null;

	/**
	 * 0x03 reloads tb_sys_msg (MessageSyncTask sends it).
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Recommendation replies only update the banner and return before the list reload.
			if (msg.what == MSG_RECOMMEND) {
				showRecommend();
				return;
			}
			if (msg.what == MSG_CONFIRMED) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// A null reply means the request threw before answering, and a failed reply shows
				// the server's message. Either way, and on success too, control falls through to
				// loadMessages so an answered row shows its new result.
				if (confirmResponse == null)
					Toast.makeText(SystemActivity.this, R.string.code100, Toast.LENGTH_SHORT).show();
				else if (!confirmResponse.isSuccess())
					Toast.makeText(SystemActivity.this, confirmResponse.getErrorMessage(SystemActivity.this), Toast.LENGTH_SHORT).show();
			}
			loadMessages();
		}
	};

	private void initViews() {
		findViewById(R.id.msg_back).setOnClickListener(this);
		recommendText = (TextView) findViewById(R.id.tv_recommend);
		msgListView = (ListView) findViewById(R.id.lv_sys_msgs);
		msgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		msgListView.setAdapter(msgAdapter);
		msgListView.setOnItemClickListener(this);
	}

	private String nameOf(Device bean, Integer deviceId) {
		if (bean != null && bean.getNickName() != null)
			return bean.getNickName();
		// A nickname on the bean wins; otherwise the name is looked up by device id, and a null id
		// yields an empty string.
		return deviceId == null ? "" : ToroApplication.userContext.getNickName(deviceId);
	}

	/**
	 * The text of a system message, told by the fields it carries.
	 */
	private String describe(MsgBean m) {
		String who = nameOf(m.getOperatorBean(), m.getDeviceId());
		// Checks run in this order, so a message carrying both a friend bean and a fence reads as
		// an add request. Result 1 appends accepted, 2 appends refused, and 0 appends nothing.
		if (m.getFriendBean() != null) {
			String text = getString(R.string.sys_add_request, who, nameOf(m.getTargetBean(), m.getFriendBean().friendId));
			if (m.getResult() == 1)
				text += " (" + getString(R.string.sys_add_accepted) + ")";
			else if (m.getResult() == 2)
				text += " (" + getString(R.string.sys_add_refused) + ")";
			return text;
		}
		if (m.getFenceBean() != null) {
			// action 1 is entering the fence, any other leaving it.
			int tip = m.getAction() != null && m.getAction() == 1 ? R.string.fence_into_tip : R.string.fence_leave_tip;
			return who + " " + getString(tip) + " " + m.getFenceBean().getName();
		}
		if (m.getObjectId() != null && m.getObjectId() == 8) {
			return who + " " + getString(R.string.msglog_action_arrive) + " " + m.getWifi();
		}
		if (m.getBattery() != null) {
			return getString(R.string.sys_low_battery, who, m.getBattery());
		}
		// With none of the markers set, msg is preferred over content.
		return m.getMsg() != null ? m.getMsg() : m.getContent();
	}

	private void loadMessages() {
		try {
			// At most the 500 newest rows are read, ordered by time descending.
			List<SysMsg> stored = DBHelper.getInstance(this).getDaoSession().getSysMsgDao().queryBuilder()
					.orderDesc(SysMsgDao.Properties.Time).limit(500).list();
			msgs = new MsgHelper().toSysMsgBeanList(stored);
			// rows is cleared in place because the adapter holds this very list. msgs is replaced,
			// and both end with one entry per stored message in the same order.
			rows.clear();
			for (MsgBean m : msgs) {
				rows.add(TimeUtil.formatDateTime(this, m.getTime(), "MM/dd HH:mm") + "\n" + describe(m));
			}
			msgAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadRecommend() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					recommendResponse = RequestFactory.friendsRecommend(ToroApplication.userContext.getSelf());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posted in finally, so showRecommend runs even after a failure and then
					// returns without touching the banner.
					handler.sendEmptyMessage(MSG_RECOMMEND);
				}
			}
		}.start();
	}

	/**
	 * The recommended friends come as a device list under "data".
	 */
	private void showRecommend() {
		try {
			if (recommendResponse == null || !recommendResponse.isSuccess() || recommendResponse.getData() == null)
				return;
			// The "data" entry of the reply's data map is parsed as a device list, and the names
			// are joined with commas; devices A and B give "A, B".
			List<Device> devices = ResponseParser.parseDevices((List) recommendResponse.getData().get("data"));
			if (devices == null || devices.isEmpty())
				return;
			StringBuilder names = new StringBuilder();
			for (Device d : devices) {
				if (names.length() > 0)
					names.append(", ");
				names.append(d.getNickName());
			}
			recommendText.setText(getString(R.string.sys_recommend, names.toString()));
			recommendText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers an add request: sign 1 accepts, 2 refuses; the answer is kept in the row's result.
	 */
	private void confirmRequest(final MsgBean m, final int sign) {
		showProgress(getString(R.string.get_poi_together_mark_send));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					confirmResponse = RequestFactory.friendsConfirm(ToroApplication.userContext.getSelfId(),
							m.getFriendBean().friendId, sign, 0);
					// Only a successful answer writes sign into the stored row's result, and that
					// non-zero result later makes onItemClick ignore the row.
					if (confirmResponse != null && confirmResponse.isSuccess()) {
						SysMsgDao dao = DBHelper.getInstance(SystemActivity.this).getDaoSession().getSysMsgDao();
						// The row is loaded by the message id; if it is gone, nothing is written.
						SysMsg row = dao.load(m.getId());
						if (row != null) {
							row.setResult(sign);
							dao.update(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always posted, so the dialog closes and the list reloads from the database.
					handler.sendEmptyMessage(MSG_CONFIRMED);
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes msgs because rows was built from it in the same order.
		final MsgBean m = msgs.get(position);
		// Only an add request not yet answered can be answered.
		if (m.getFriendBean() == null || m.getResult() != 0)
			return;
		new AlertDialog.Builder(this).setMessage(describe(m))
				.setPositiveButton(R.string.sys_add_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmRequest(m, 1);
					}
				})
				.setNegativeButton(R.string.sys_add_refuse, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmRequest(m, 2);
					}
				}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_system);
			instance = this;
			// initViews must run before loadMessages, which notifies the adapter that initViews
			// creates.
			initViews();
			loadMessages();
			loadRecommend();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if no newer instance has replaced it, so destroying an old activity does
		// not null a live one.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
