package com.pridanor.together.utils.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridanor.together.R;
import com.pridanor.together.activity.AddMemberMsgActivity;
import com.pridanor.together.activity.BaseActivity;
import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.activity.SearchResultAty;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.application.ToroApplication;

import java.io.Serializable;
import java.util.List;

/**
 * Reads a device QR code and looks the device up, then continues the add-member flow as
 * SearchActivity does. There is no camera: the picture comes from the static {@link #image} or
 * from the file named by the "image" extra.
 */
public class CaptureActivity extends BaseActivity {
	/** A picture to decode instead of a camera frame. */
	public static Bitmap image;

	private static final int SEARCH_SN = 2;

	private FriendsInfoGetResponse friendsResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_capture);
			findViewById(R.id.msg_back).setOnClickListener(this);
			Bitmap bitmap = image;
			String path = getIntent().getStringExtra("image");
			if (path != null) {
				bitmap = BitmapFactory.decodeFile(path);
			}
			String text = bitmap == null ? null : decode(bitmap);
			if (text == null) {
				Toast.makeText(this, R.string.scan_no_code, Toast.LENGTH_SHORT).show();
			} else {
				searchRemote(text.substring(text.lastIndexOf('/') + 1).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String decode(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void searchRemote(final String sn) {
		showProgress(getString(R.string.add_member_waiting));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					friendsResponse = RequestFactory.friendsInfoGet(ToroApplication.userContext.getSelf(), sn, 1, 0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (friendsResponse == null) {
					return;
				}
				if (!friendsResponse.isSuccess()) {
					Toast.makeText(CaptureActivity.this, friendsResponse.getErrorMessage(CaptureActivity.this),
							Toast.LENGTH_LONG).show();
					return;
				}
				List<Device> friends = friendsResponse.getDevices();
				if (friends != null && friends.size() == 1) {
					Device friend = friendsResponse.getDevice();
					if (friend == null) {
						return;
					}
					Intent intent;
					if (friend.getDeviceType() != 11) {
						intent = new Intent(CaptureActivity.this, AddMemberMsgActivity.class);
						intent.putExtra("id", friend.getDeviceId() + "");
						intent.putExtra("device", friend);
						intent.putExtra("addType", SEARCH_SN);
					} else {
						intent = new Intent(CaptureActivity.this, MemberSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("device", friend);
						intent.putExtra("device", bundle);
						intent.putExtra("type", 1);
					}
					startActivity(intent);
					finish();
				} else if (friends != null && friends.size() > 1) {
					Intent intent = new Intent(CaptureActivity.this, SearchResultAty.class);
					intent.putExtra("devices", (Serializable) friends);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
