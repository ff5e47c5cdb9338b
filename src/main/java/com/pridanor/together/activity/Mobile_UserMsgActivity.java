/*
 * Shows a member found through the "currentUserId" extra and offers two actions: saving a remark
 * name and removing the member. Each action runs its request on a worker thread, stores the
 * response in a field and then posts a message code to messageHandler. handleActionMessage handles
 * codes 1 and 2 by reading those fields. A saved remark updates the local Device and the title. A
 * removal drops the device from userContext, broadcasts action_refresh_memberlist with type 2 and
 * the device id, and closes the screen.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;

/**
 * Profile of a phone-type member ("currentUserId"): shows ID, nickname and number, edits the
 * remark name and removes the member, with the requests MemberMsgActivity uses.
 */
public class Mobile_UserMsgActivity extends BaseActivity {
	private Device device;
	private EditText remarkInput;
	private TextView titleText;
	private DeviceModifyResponse modifyResponse;
	private FriendsRemoveResponse removeResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_mobile_user_msg);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.setOK).setOnClickListener(this);
			findViewById(R.id.unfollow_platform).setOnClickListener(this);
			titleText = (TextView) findViewById(R.id.title);
			remarkInput = (EditText) findViewById(R.id.remarkName);
			// A missing extra looks up id 0.
			device = ToroApplication.userContext.findDevice(getIntent().getIntExtra("currentUserId", 0));
			((TextView) findViewById(R.id.device_id_value)).setText(String.valueOf(device.getDeviceId()));
			((TextView) findViewById(R.id.nickName)).setText(device.getNickName());
			String mobile = device.getMobile();
			if (mobile == null || "".equals(mobile)) {
				((TextView) findViewById(R.id.phone)).setText(R.string.setting_email_noset);
			} else {
				((TextView) findViewById(R.id.phone)).setText(mobile);
			}
			// The input is prefilled with the remark name, or with the nickname when there is
			// none.
			if (device.getRemarkName() != null && !"".equals(device.getRemarkName())) {
				remarkInput.setText(device.getRemarkName());
			} else {
				remarkInput.setText(device.getNickName());
			}
			refreshTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title prefers a non-empty remark name over the nickname.
	 */
	private void refreshTitle() {
		String name = device.getNickName();
		if (device.getRemarkName() != null && !"".equals(device.getRemarkName())) {
			name = device.getRemarkName();
		}
		titleText.setText(name);
	}

	private void saveRemark() {
		final String remarkName = remarkInput.getText().toString().trim();
		if ("".equals(remarkName)) {
			Toast.makeText(this, R.string.remark_name_null, Toast.LENGTH_LONG).show();
		} else if (!CommonUtils.isWithinByteLimit(remarkName)) {
			Toast.makeText(this, R.string.remark_name_len, Toast.LENGTH_LONG).show();
		} else {
			// The remark travels in the nickname field of a new Device that carries only the id;
			// that Device and mode 1 go to modifyProfile.
			final Device d = new Device();
			d.setNickName(remarkName);
			d.setDeviceId(device.getDeviceId());
			showProgress(getString(R.string.commit_msg));
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Reset first, so a throwing request leaves null and handleActionMessage
						// shows nothing rather than an old result.
						modifyResponse = null;
						modifyResponse = RequestFactory.modifyProfile(ToroApplication.userContext.getSelf(), d, 1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posted from finally, so code 1 arrives whether or not the request threw.
						messageHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	private void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.info_delete_member_tip_msg)
				.setMessage(R.string.info_delete_member_tip)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteMember();
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	private void deleteMember() {
		showProgress(getString(R.string.dialog_delete_request));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					removeResponse = RequestFactory.friendsRemove(ToroApplication.userContext.getSelf(), device);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Only a response code of 1 also posts what 999 with the removed device id,
					// ahead of code 2.
					if (removeResponse != null && removeResponse.getCode() == 1) {
						Message msg = new Message();
						msg.obj = device.getDeviceId();
						msg.what = 999;
						messageHandler.sendMessage(msg);
					}
					// Code 2 is always posted, so the result is handled even when the request
					// threw.
					messageHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	protected boolean handleActionMessage(Message msg) {
		try {
			if (msg.what == 1) {
				if (modifyResponse != null) {
					// The response's message is shown for success and failure alike.
					Toast.makeText(this, modifyResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
					if (modifyResponse.isSuccess()) {
						// The local device takes the new remark only after the server accepts it.
						device.setRemarkName(remarkInput.getText().toString().trim());
						refreshTitle();
					}
				}
			} else if (msg.what == 2 && removeResponse != null) {
				Toast.makeText(this, removeResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
				if (removeResponse.isSuccess()) {
					ToroApplication.userContext.removeDevice(device.getDeviceId());
					Intent deleteIntent = new Intent();
					deleteIntent.setAction("action_refresh_memberlist");
					deleteIntent.putExtra("type", 2);
					// Receivers get type 2 and the removed id; MainMenusActivity rebuilds its
					// member row on this action.
					deleteIntent.putExtra("did", device.getDeviceId());
					sendBroadcast(deleteIntent);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setOK:
			saveRemark();
			break;
		case R.id.unfollow_platform:
			confirmDelete();
			break;
		}
	}
}
