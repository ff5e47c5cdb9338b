/*
 * Offers two ways to pick a device. The first opens the camera scanner in CaptureActivity and
 * keeps this screen underneath it. The second opens SearchActivity to type a serial and closes
 * this screen.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridanor.together.utils.scan.CaptureActivity;

public class ScanTipActivity extends BaseActivity implements View.OnClickListener {
	private TextView startScanButton;
	private TextView inputSnText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.scan_tip);
			startScanButton = (TextView) findViewById(R.id.start_to_scan);
			inputSnText = (TextView) findViewById(R.id.tv_input_sn);
			findViewById(R.id.ll_back).setOnClickListener(this);
			startScanButton.setOnClickListener(this);
			inputSnText.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	private void startCapture() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				ScanTipActivity.this.finish();
				break;
			case R.id.tv_input_sn:
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				// Finished after SearchActivity starts, so going back from the search skips this
				// tip screen.
				finish();
				break;
			case R.id.start_to_scan:
				startCapture();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
