/*
 * Base activity for the app's screens: it registers itself with CommonUtils while alive, shows a
 * blocking progress dialog, and handles shared messages through messageHandler. Any message posted
 * to that handler first closes the progress dialog. Codes 999 and 888 then trigger local cleanup
 * and refresh broadcasts. The subclass hook handleActionMessage runs last. It also offers a
 * network-error dialog and finishes when the msg_back view is clicked.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.dao.helper.DBHelper;

/**
 * Activity 基类
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected ProgressDialog progressDialog;

	protected void showProgress(String message)
	{
		try {
			// Each call creates a new dialog and stores it in the field, so messageHandler can
			// dismiss only the most recent one.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 通用消息处理，子类通过 handleActionMessage 扩展
	 */
	public Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Every message, whatever its code, closes an open progress dialog, so posting any
				// message here is how a showProgress dialog ends.
				if (progressDialog!=null && progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
				
				if (msg.what==999) 
				{
					// Code 999 carries a device id in msg.obj; its rows are deleted from both
					// message tables before the refresh broadcasts go out.
					String deviceid = msg.obj.toString();
					String sql = "DELETE FROM tb_msg WHERE friend_id = ? or device_id = ?";
					DBHelper dbh = DBHelper.getInstance(BaseActivity.this);
					dbh.getDatabase().execSQL(sql, new Object[] { deviceid, deviceid });
					
					// The last pattern matches targets that begin with the id and a comma: with id
					// 42, target "42,17" is deleted but "142,17" is not; friend like ? has no
					// wildcard here, so it matches "42" only.
					String sql1 = "DELETE FROM tb_sys_msg WHERE friend_id = ? or device_id = ? or friend like ? or target like ?";
					DBHelper dbh1 = DBHelper.getInstance(BaseActivity.this);
					dbh1.getDatabase().execSQL(sql1, new Object[] { deviceid, deviceid, deviceid, deviceid + ",%" });
					
					Intent intent = new Intent();
					intent.setAction("action_refresh_sys");
					BaseActivity.this.sendBroadcast(intent);
					
					
					Intent intent1 = new Intent();
					intent1.setAction("action_refresh_memberlist");
					// The id must be numeric. Otherwise parseInt throws and the outer catch
					// swallows it, after the deletes and the first broadcast have already run but
					// before this broadcast and handleActionMessage.
					intent1.putExtra("did",Integer.parseInt(deviceid));
					intent1.putExtra("type", 2);
					BaseActivity.this.sendBroadcast(intent1); //刷新成员列表页
				}else if(msg.what==888){
					
					Intent intent1 = new Intent();
					intent1.setAction("action_refresh_memberlist");
					BaseActivity.this.sendBroadcast(intent1); //刷新成员列表页
				} 
				
				// The subclass hook runs after the built-in handling; returning true only ends the
				// method early, and nothing follows it.
				if (handleActionMessage(msg))
					return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 继承去实现此方法
	 */
	protected boolean handleActionMessage(Message msg) {
		// By default code 888 closes the activity after messageHandler has already sent the
		// member-list refresh; an override drops this finish unless it calls super.
		if (msg.what==888) {
			finish();
		}
		return false;
	}

	/**
	 * 设置标题目
	 * 
	 * @param resTitle
	 *            标题内容
	 */
	protected void setTitleText(int resTitle) {
		((TextView) findViewById(R.id.title)).setText(resTitle);
	}

	public void showNetworkErrorDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.networkt_title);
			builder.setMessage(R.string.networkt_tip);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = null;
							if (Build.VERSION.SDK_INT > 10) {// 判断手机系统的版本（即API大于10 就是3.0或以上版本
								intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName component = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							// Starting only a resolvable intent avoids ActivityNotFoundException
							// on devices without that settings screen; the dialog closes either
							// way.
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
							}
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
							// Cancel ends the whole process, not just this activity.
							System.exit(0);
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 返回
		 */
		case R.id.msg_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Paired with removeActivity in onDestroy, so CommonUtils holds this activity only
			// while it exists.
			CommonUtils.addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			CommonUtils.removeActivity(this);
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
