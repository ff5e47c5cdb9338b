/*
 * First step of adding a member. The user types an account, an SN or a platform account, chosen by
 * the ADDTYPE extra, and the code opens AddMemberMsgActivity with the matching device.
 * searchMember first looks up numeric input among the devices already held in
 * ToroApplication.userContext. If nothing matches, it checks the text and passes it to
 * queryMember, which calls RequestFactory.friendsInfoGet on a background thread and stores the
 * result in the infoResponse field. handleActionMessage reads that field, closes the waiting
 * dialog, and either moves on or shows the server or network error.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.pkg.MemberMsgPkg;

/**
 * 该类为新增成员的第一步，输入成员id或SN或运营平台账号
 */
public class AddMember_Id_Email extends BaseActivity implements View.OnClickListener {

	/**查询方式：1、用户名 2、SN 4、平台账号*/
	private int addType = 1;

	/**编辑框内容*/
	private EditText idEdit = null;

	/**提示信息*/
	private TextView msgView = null;

	private String pendingId = null;

	/**
	 * 平台标志，查询运营平台账号时为1
	 */
	private int platformFlag = 0;
	
	private FriendsAddResponse addResponse = null;

	/**
	 * 查询成员信息的响应数据
	 */
	private FriendsInfoGetResponse infoResponse = null;

	/**
	 * Each showWaitingDialog call creates this dialog anew, and dismissWaitingDialog needs it to
	 * be non-null.
	 */
	private ProgressDialog requestDialog;
	private void initViews() {
		try {
			// Bundle.getInt gives 0 when the key is missing, which leaves the layout's default
			// hint. A null extras bundle throws here and skips the listener setup below.
			addType = getIntent().getExtras().getInt("ADDTYPE");

			findViewById(R.id.back).setOnClickListener(this);
			idEdit = (EditText) findViewById(R.id.id_edit);
			if (addType == 1) {
				idEdit.setHint(R.string.account_hint);
			} else if (addType == 2) {
				idEdit.setHint("SN");
			} else if (addType == 4) { // 运营平台账号
				idEdit.setHint(R.string.platform_hint);
			}
			findViewById(R.id.add_member_button).setOnClickListener(this);
			msgView = (TextView) findViewById(R.id.msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void searchMember() {
		try {
			String id = idEdit.getText().toString().trim();
			Device device = null;
			// The Long comparison keeps Integer.valueOf from overflowing. For example,
			// "3000000000" is larger than Integer.MAX_VALUE, so it skips the local lookup and goes
			// to the server.
			if(CommonUtils.isPositiveInteger(id) && Long.valueOf(id)<= Integer.MAX_VALUE){
				device=ToroApplication.userContext.getDeviceOrSelf(CommonUtils.isPositiveInteger(id)?Integer.valueOf(id):0);
			}
			if (device != null) {
				MemberMsgPkg pkg = new MemberMsgPkg();
				pkg.model = device.getModel();
				pkg.email = device.getEmail();
				pkg.deviceType = device.getDeviceType();
				pkg.headIcon = device.getHeadIcon();
				pkg.deviceId = String.valueOf(device.getDeviceId());
				pkg.nickName = device.getNickName();
				if(device instanceof Locator){
					pkg.lastChargeTime=((Locator)device).lastChargeTime;	
				}
				pkg.mobile=device.getMobile();
				Intent intent = new Intent(this, AddMemberMsgActivity.class);
				// The local path sends the typed id, a filled MemberMsgPkg and the device. The
				// server path in handleActionMessage sends no pkg.
				intent.putExtra("id", id);
				intent.putExtra("pkg", pkg);
				intent.putExtra("addType", addType);
				intent.putExtra("device", device);
				startActivity(intent);
				finish();
			}else{

				if (StringUtils.isEmpty(id)) { // 关键字为空的时候提示
					Toast.makeText(this, R.string.setting_msg_null,
							Toast.LENGTH_SHORT).show();

				} else if (!CommonUtils.isPositiveInteger(id) && id.length() >= 5
						&& id.length() <= 9) {
					// This branch is reached only for text of 5 to 9 characters that is not a
					// positive integer, such as "abc12". SN and platform lookups reject it with a
					// length message, while account lookups still query the server.
					if (addType == 4) { // 运营平台
						Toast
								.makeText(
										this,
										getString(R.string.add_member_id_len_error,
												getString(R.string.platform_hint)),
										Toast.LENGTH_SHORT).show();
					} else if (addType == 2) {
						Toast
								.makeText(
										this,
										getString(R.string.add_member_id_len_error, getString(R.string.setting_device_id)),
										Toast.LENGTH_SHORT).show();
					} else {
						queryMember(id);
					}
				}else {
					// This covers shorter or longer text such as "ab", and numbers not found
					// locally such as "12345".
					queryMember(id);
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void queryMember(final String id) {
		try {
			showWaitingDialog();
			new Thread() {
				public void run() {
					super.run();
					try {
						if (addType == 4) {
							// The flag is set before the request so that friendsInfoGet receives 1
							// for platform account lookups.
							platformFlag = 1;
						}

						// Clearing the field first means a request that throws leaves null rather
						// than the previous response.
						infoResponse = null;
						infoResponse = RequestFactory.friendsInfoGet(
								ToroApplication.userContext.getSelf(), id, 1,
								platformFlag);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// This runs in finally so the message is sent whether the request
						// succeeded or threw.
						messageHandler.sendEmptyMessage(0);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWaitingDialog() {
		requestDialog = new ProgressDialog(this);
		requestDialog.setMessage(getString(R.string.add_member_waiting));
		// Not cancelable, so the user cannot leave the dialog while the request is running.
		requestDialog.setCancelable(false);
		requestDialog.show();
	}

	private void dismissWaitingDialog() {
		requestDialog.dismiss();
	}

	@Override
	protected boolean handleActionMessage(Message message) {
		try {
			dismissWaitingDialog();
			// infoResponse is null when the request threw, and a network error is shown.
			if (infoResponse != null) {
				if (infoResponse.isSuccess() == true) {
					// A successful response with no device does nothing more: the dialog is
					// already closed and the user stays on this screen.
					Device eDevice = infoResponse.getDevice();
					if (eDevice != null) {
						Intent intent = new Intent(this,
								AddMemberMsgActivity.class);
						// The id extra is taken from the returned device, not from the text the
						// user typed.
						intent.putExtra("id", eDevice.getDeviceId() + "");
						intent.putExtra("device", eDevice);
						intent.putExtra("addType", addType);
						startActivity(intent);
						finish();
					}

				} else {
					Toast.makeText(this, infoResponse.getErrorMessage(this), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.reg_net_error, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true on every path, including after an exception.
		return true;
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:finish();break;
				
			case R.id.add_member_button:searchMember();break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.addmember_id_email);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
}
