/*
 * Posts a text and an optional gallery photo. mark_photo opens a picker, onActivityResult copies
 * the chosen image into a cache file and previews it, and mark_send runs send, which posts on a
 * worker thread. The worker reports through handler, which closes the screen on success and
 * otherwise shows the error. photo is the state shared between picking and sending: it is set once
 * a copy finishes and cleared if an exception follows.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.CheckInAddResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Posts a photo from the gallery with a text, at my last position, to the family moments (checkInAdd).
 */
public class MarkPhotoActivity extends BaseActivity {

	/**
	 * Request code used to match the picker's result in onActivityResult.
	 */
	private static final int REQUEST_PHOTO = 1000;

	private File photo;
	private EditText textInput;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				CheckInAddResponse response = (CheckInAddResponse) msg.obj;
				if (response != null && response.isSuccess()) {
					Toast.makeText(MarkPhotoActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(MarkPhotoActivity.this, response == null ? getString(R.string.refresh_failed)
							: response.getErrorMessage(MarkPhotoActivity.this), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void send() {
		final String text = textInput.getText().toString().trim();
		// Either a text or a photo alone is enough; only both empty is refused.
		if (text.length() == 0 && photo == null) {
			Toast.makeText(this, R.string.mark_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final Device self = ToroApplication.userContext.getSelf();
		// Longitude first, then latitude, separated by a comma.
		final String loc = self.getLon() + "," + self.getLat();
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			public void run() {
				CheckInAddResponse response = null;
				try {
					response = RequestFactory.checkInAdd(self, loc, text, photo);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posted from finally, so a thrown request arrives as null and shows
					// refresh_failed.
					handler.sendMessage(handler.obtainMessage(1, response));
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mark_photo:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Checks that a picker app exists, since starting an intent with no handler throws
			// ActivityNotFoundException.
			if (CommonUtils.isIntentAvailable(this, intent)) {
				startActivityForResult(intent, REQUEST_PHOTO);
			} else {
				Toast.makeText(this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mark_send:
			send();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			// A fixed name, so each new pick overwrites the previous copy.
			File file = new File(getCacheDir(), "mark_photo.jpg");
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns no more bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Closing here flushes the file before it is decoded; closeQuietly in finally covers
			// the error path.
			in.close();
			out.close();
			// Set only after the copy is complete, so send never uploads a partial file.
			photo = file;
			((ImageView) findViewById(R.id.mark_photo)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} catch (Exception e) {
			photo = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_mark_photo);
			setTitleText(R.string.mark_title);
			textInput = (EditText) findViewById(R.id.mark_text);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.mark_photo).setOnClickListener(this);
			findViewById(R.id.mark_send).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
