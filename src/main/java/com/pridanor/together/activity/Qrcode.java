/*
 * Shows a device's QR code. It reads the serial and the device name from the intent, prefixes the
 * serial with a fixed URL, encodes that text into a bitmap and sets it as the image's background,
 * with a label built from the name. Any failure while building the code is caught and printed,
 * leaving the image empty.
 */
package com.pridanor.together.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.scan.QrCodeEncoder;

public class Qrcode extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.qrcode);

			initViews();

			showQrCode();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {

		qrImage = (ImageView) findViewById(R.id.iv_qrcode);
		qrLabel = (TextView) findViewById(R.id.tv_qrcode);
		findViewById(R.id.ll_back).setOnClickListener(this);

	}

	private ImageView qrImage;
	private TextView qrLabel;

	private void showQrCode() {

		try {

			String qrcode = getIntent().getStringExtra("sn");

			String deviceName = getIntent().getStringExtra("name");

			// The raw serial is printed only when app logging is enabled.
			if (ToroApplication.enableLog) {
				System.out.println("================sdddd=" + qrcode);
			}
			qrcode = "http://devices.example/app/" + qrcode;

			// The encoding runs on the UI thread with 350 passed alongside the text.
			Bitmap bitmap = QrCodeEncoder.encode(qrcode, 350);

			BitmapDrawable drawable = new BitmapDrawable(bitmap);

			qrImage.setBackground(drawable);

			qrLabel.setText(getString(R.string.equipment_qr_code, deviceName));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

}
