/*
 * Opens the back camera when the preview surface appears and passes each preview frame to a ZXing
 * QR reader; the first decoded code stops frame delivery, and its serial is looked up on a
 * background thread. The reply is kept in friendsResponse and handled on the main thread by
 * handler. The handler either opens the next add-member screen and finishes, or shows a toast and
 * calls resumeScan to take frames again. The camera field is set in surfaceCreated and cleared in
 * surfaceDestroyed.
 */
package com.pridanor.together.utils.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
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
 * Reads a device QR code from the back camera's preview frames and looks the device up, then
 * continues the add-member flow as SearchActivity does.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;

	/**
	 * Passed as addType to AddMemberMsgActivity.
	 */
	private static final int SEARCH_SN = 2;

	private FriendsInfoGetResponse friendsResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_capture);
			findViewById(R.id.msg_back).setOnClickListener(this);
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera; a failure here is only printed, so
			// no frames arrive.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clearing the callback before release keeps frames from reaching a released camera,
			// and the null field makes resumeScan do nothing once the surface is gone.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/** A frame without a code is skipped; the first code read stops the frames and is looked up. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			// The whole frame is read as luminance at full preview size, with no crop and no
			// mirroring.
			Camera.Size size = camera.getParameters().getPreviewSize();
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)));
			String text = new QRCodeReader().decode(binaryBitmap).getText();
			// Frames stop before the lookup so a second decode cannot start another search.
			camera.setPreviewCallback(null);
			// The serial is the trimmed text after the last slash: "abc/XYZ9 " gives "XYZ9", and
			// text without a slash stays whole because lastIndexOf gives -1.
			searchRemote(text.substring(text.lastIndexOf('/') + 1).trim());
		} catch (Exception e) {
			// no code in this frame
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
					// Sent in finally so the dialog is dismissed and the reply handled even when
					// the request throws.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void resumeScan() {
		if (camera != null) {
			camera.setPreviewCallback(this);
		}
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
					Toast.makeText(CaptureActivity.this, R.string.code_other, Toast.LENGTH_LONG).show();
					resumeScan();
					return;
				}
				if (!friendsResponse.isSuccess()) {
					Toast.makeText(CaptureActivity.this, friendsResponse.getErrorMessage(CaptureActivity.this),
							Toast.LENGTH_LONG).show();
					resumeScan();
					return;
				}
				List<Device> friends = friendsResponse.getDevices();
				// One device: type 11 opens MemberSettingActivity with the device in a Bundle and
				// type 1, and any other type opens AddMemberMsgActivity with its id as text, the
				// device and SEARCH_SN. Several devices go to SearchResultAty; none gives code105,
				// and scanning resumes.
				if (friends != null && friends.size() == 1) {
					Device friend = friendsResponse.getDevice();
					if (friend == null) {
						resumeScan();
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
				} else {
					Toast.makeText(CaptureActivity.this, R.string.code105, Toast.LENGTH_LONG).show();
					resumeScan();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
