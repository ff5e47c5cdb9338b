/*
 * Asks a locator device to call back a chosen phone number. onCreate resolves the target locator
 * from the "deviceId" extra and the user's own device. loadNumbers then fills the candidate list
 * and prefills the number field. The more_number button lists the candidates in a popup under the
 * field. send_callback first checks that the locator is online and applies a 60-second throttle.
 * It then sends a mode 10, operation 1 control request whose data is the JSON of a CallBack. The
 * handler reports the result with message 10 and closes the progress dialog.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.CallBack;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CallBackAty extends BaseActivity {

	private EditText numberEdit;
	private PopupWindow numberPopup;
	private List<String> numberList = new ArrayList<String>();
	private ProgressDialog requestDialog;
	/**
	 * Milliseconds of the last accepted send. It starts at 0, so the first tap always passes.
	 * Example: a send at time t followed by a tap at t+30000 gives a difference of 30000, which is
	 * not above 60000, so the too-fast toast is shown.
	 */
	private double lastSendTime = 0;
	private Locator locator;
	private Device device;

	public void initViews() {
		try {
			numberEdit = (EditText) this.findViewById(R.id.callback_number);
			this.findViewById(R.id.send_callback).setOnClickListener(this);
			this.findViewById(R.id.more_number).setOnClickListener(this);
			this.findViewById(R.id.msg_back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request sends the user's own device id first and the locator's id second. response stays
	 * null if serialization or the request throws. The finally block always posts message 10, so
	 * the progress dialog is closed either way.
	 */
	public void sendCallback(final int mode, final int operation,
			final CallBack callBack) {
		try {
			showRequestProgress(getString(R.string.commit_msg));
			new Thread() {
				public void run() {
					LocatorControlV3Response response = null;
					try {
						String data = new Gson().toJson(callBack);
						response = RequestFactory.locatorControlV3(
								device.getDeviceId(), locator.getDeviceId(),
								mode, operation, data);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message m = new Message();
						m.obj = response;
						m.what = 10;
						handler.sendMessage(m);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null response and an unsuccessful one get the same failure toast. The dialog is dismissed
	 * for every message, not only for message 10.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 10) {
					LocatorControlV3Response response = msg.obj == null ? null
							: (LocatorControlV3Response) msg.obj;
					if (response != null && response.isSuccess()) {
						Toast.makeText(CallBackAty.this, R.string.wait_callback,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CallBackAty.this,
								R.string.refresh_failed, Toast.LENGTH_SHORT)
								.show();
					}
				}
				requestDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The own mobile is always added first, even if null. mobile2 is added only when it is
	 * non-null and not "0". The locator's callback number is added only when it is not already in
	 * the list, so only that entry is checked for duplicates. The list is never cleared, so
	 * another call would append the entries again.
	 */
	public void loadNumbers() {
		try {
			String mobile1 = device.getMobile();
			String mobile2 = device.getMobile2();
			String mobile3 = locator.getCallbackNumber();
			numberList.add(mobile1);
			if (mobile2 != null && !"0".equals(mobile2)) {
				numberList.add(mobile2);
			}
			if (mobile3 != null && !numberList.contains(mobile3)) {
				numberList.add(locator.getCallbackNumber());
			}
			// The field prefers the locator's saved callback number and falls back to the user's
			// own mobile.
			if (locator.getCallbackNumber() != null) {
				numberEdit.setText(locator.getCallbackNumber());
			} else {
				numberEdit.setText(device.getMobile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new dialog that the user cannot cancel. Only the handler dismisses it,
	 * through the latest reference.
	 */
	public void showRequestProgress(String posMsg) {
		try {
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(posMsg);
			requestDialog.setCancelable(false);
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new popup as wide as the number field. It is placed just below the field,
	 * at the field's screen position plus its height.
	 */
	public void showNumberPopup() {
		try {
			View view = LayoutInflater.from(this).inflate(R.layout.userid_list,
					null);
			numberPopup = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			numberPopup.setWidth(numberEdit.getWidth());
			numberPopup.setFocusable(true);
			numberPopup.setTouchable(true);
			numberPopup.setOutsideTouchable(true);
			numberPopup.setBackgroundDrawable(new BitmapDrawable());
			numberPopup.setOutsideTouchable(true);
			int loc[] = new int[2];
			numberEdit.getLocationOnScreen(loc);
			ListView listview = (ListView) view.findViewById(R.id.idlist);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing an entry closes the popup and copies numberList at that position
					// into the field. The adapter's getItem returns only the position, so the
					// number is read from the list here.
					if (numberPopup != null) {
						numberPopup.dismiss();
						numberEdit.setText((CharSequence) numberList
								.get(position));
					}
				}
			});
			CallbackNumberAdapter adapter = new CallbackNumberAdapter();
			listview.setAdapter(adapter);
			numberPopup.showAtLocation(numberEdit, Gravity.NO_GRAVITY, loc[0],
					loc[1] + numberEdit.getHeight());
			Rect visibleFrame = new Rect();
			numberPopup.getContentView().getWindowVisibleDisplayFrame(
					visibleFrame);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			super.onClick(view);
			switch (view.getId()) {
			case R.id.more_number:
				this.showNumberPopup();
				break;
			case R.id.send_callback:
				// The locator must report exactly 1 to count as online. Otherwise an alert is
				// shown, no request is made and the throttle time is unchanged.
				if (locator.getIsOnline() != 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.set_phone_tip);
					builder.setMessage(R.string.device_offline_tip2);
					builder.setPositiveButton(R.string.button_ok, null);
					builder.show();
				} else {
					double millis = System.currentTimeMillis();
					if (millis - lastSendTime > 60000) {// 60 seconds
						// The timestamp is updated before the request is sent, so a failed request
						// still blocks another try for 60 seconds.
						lastSendTime = millis;
						// The locator's callback number is changed locally before the server
						// replies, whatever the outcome.
						locator.setCallbackNumber(numberEdit.getText()
								.toString().trim());
						sendCallback(10, 1, new CallBack(numberEdit.getText()
								.toString().trim()));
					} else {
						Toast.makeText(this, R.string.too_fast_tip,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.callback);
			// If the extras are missing, the exception is caught and locator stays null. initViews
			// and loadNumbers are then skipped.
			locator = (Locator) ToroApplication.userContext.getDeviceOrSelf(getIntent().getExtras()
					.getInt("deviceId"));
			device = ToroApplication.userContext.getSelf();
			initViews();
			loadNumbers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads numberList directly. getView inflates a new row on every call and does not reuse the
	 * recycled view.
	 */
	class CallbackNumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				LayoutInflater inflater = LayoutInflater
						.from(CallBackAty.this);
				view = inflater.inflate(R.layout.idlist_item, parent, false);
				TextView useridText = (TextView) view
						.findViewById(R.id.useriditem);
				useridText.setText(numberList.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
}
