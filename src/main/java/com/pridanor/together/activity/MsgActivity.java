/*
 * Runs a chat with the member passed as the "device" extra. loadMessages reads messages from the
 * local database into two parallel lists, msgs and the display strings in rows, so one list
 * position indexes both. Text, photos and voice clips all go through sendMessage, which posts on a
 * worker thread, stores the messages the server returns and then signals handler. Every message
 * handler receives reloads the list. The static instance lets other code reach the open chat;
 * onDestroy clears it only if it still points to this screen.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.MessagesSendResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.listener.TaskListener;
import com.pridanor.together.pkg.LocationMsg;
import com.pridanor.together.utils.TaskUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 与成员的聊天：文字、图片、语音
 */
public class MsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static MsgActivity instance = null;
	public Device currentDevice;

	private static final int REQUEST_PHOTO = 1;
	/**
	 * Code for the end of a send; any other code only reloads the list.
	 */
	private static final int MSG_SENT = 0x04;

	private ListView msgListView;
	private EditText msgEdit;
	private Button voiceButton;
	private ArrayAdapter<String> msgAdapter;
	/**
	 * msgs and rows are rebuilt together in the same order, so a row position is also an index
	 * into msgs.
	 */
	private List<Msg> msgs = new ArrayList<Msg>();
	private List<String> rows = new ArrayList<String>();
	/**
	 * Written by the send worker and read by handler once MSG_SENT arrives.
	 */
	private MessagesSendResponse sendResponse = null;
	private MediaRecorder recorder = null;
	private File voiceFile = null;
	/**
	 * Start time of the current recording, used to work out its length in seconds.
	 */
	private long recordStart = 0;

	/**
	 * 0x03 reloads the messages from tb_msg (MessageSyncTask sends it); 0x04 ends a send.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SENT) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// A null response means the request threw or returned nothing, shown as code100.
				if (sendResponse == null) {
					Toast.makeText(MsgActivity.this, R.string.code100, Toast.LENGTH_SHORT).show();
				} else if (!sendResponse.isSuccess()) {
					Toast.makeText(MsgActivity.this, sendResponse.getErrorMessage(MsgActivity.this), Toast.LENGTH_SHORT).show();
				} else {
					msgEdit.setText("");
				}
			}
			// Runs for every message code, so a send's stored results, or a sync, appear at once.
			loadMessages();
		}
	};

	private void initViews() {
		findViewById(R.id.msg_back).setOnClickListener(this);
		findViewById(R.id.bt_location).setOnClickListener(this);
		findViewById(R.id.bt_photo).setOnClickListener(this);
		findViewById(R.id.bt_send).setOnClickListener(this);
		voiceButton = (Button) findViewById(R.id.bt_voice);
		voiceButton.setOnClickListener(this);
		msgEdit = (EditText) findViewById(R.id.et_msg);
		((TextView) findViewById(R.id.title)).setText(StringUtils.isEmpty(currentDevice.getRemarkName())
				? currentDevice.getNickName() : currentDevice.getRemarkName());

		msgListView = (ListView) findViewById(R.id.lv_msgs);
		msgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		msgListView.setAdapter(msgAdapter);
		msgListView.setOnItemClickListener(this);

		// The team and information conversations (types 10, 11; "type" 0) are read-only.
		int type = getIntent().getIntExtra("type", 1);
		if (type == 0 || currentDevice.getDeviceType() == 10 || currentDevice.getDeviceType() == 11) {
			findViewById(R.id.ll_input).setVisibility(View.GONE);
			findViewById(R.id.bt_location).setVisibility(View.GONE);
		}
	}

	/**
	 * The 500 newest messages with this member, oldest first.
	 */
	private void loadMessages() {
		try {
			String id = String.valueOf(currentDevice.getDeviceId());
			// Matches the member as either party, takes the newest 500 by time, then reverses them
			// so the oldest comes first.
			msgs = DBHelper.getInstance(this).getDaoSession().queryRaw(Msg.class,
					"WHERE friend_id = ? or device_id = ? ORDER BY time DESC LIMIT 500", id, id);
			Collections.reverse(msgs);
			rows.clear();
			for (Msg m : msgs) {
				// The member's own rows carry the title text set in initViews, that is the remark
				// name or else the nickname.
				String name = m.getDeviceId() == ToroApplication.userContext.getSelfId()
						? ToroApplication.userContext.getSelf().getNickName()
						: ((TextView) findViewById(R.id.title)).getText().toString();
				String text = m.getMsg();
				if (m.getType() == MsgBean.TYPE_PHOTO)
					text = getString(R.string.msg_photo);
				else if (m.getType() == MsgBean.TYPE_VOICE)
					text = getString(R.string.msg_voice) + " " + m.getSec() + "\"";
				rows.add(name + "  " + TimeUtil.formatDateTime(this, m.getTime(), "MM/dd HH:mm") + "\n" + text);
			}
			msgAdapter.notifyDataSetChanged();
			// Scrolls to the newest message, which is last after the reversal.
			msgListView.setSelection(rows.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends text, or a photo, or a voice clip of sec seconds, then stores what the server returns.
	 */
	private void sendMessage(final File file, final String text, final int sec) {
		showProgress(getString(R.string.get_poi_together_mark_send));
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Reset first, so a throwing request leaves null and handler shows code100.
					sendResponse = null;
					sendResponse = RequestFactory.messagesSend(ToroApplication.userContext.getSelf(),
							currentDevice.getDeviceId(), file, text, System.currentTimeMillis(), sec);
					// The server's copies are inserted or replaced in the database; the reload
					// triggered by MSG_SENT then shows them.
					if (sendResponse != null && sendResponse.isSuccess() && sendResponse.getMessages() != null) {
						DBHelper.getInstance(MsgActivity.this).insertOrReplaceInTx(
								new MsgHelper().toMsgList(sendResponse.getMessages()), Msg.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posted from finally, so the dialog is dismissed even on failure.
					handler.sendEmptyMessage(MSG_SENT);
				}
			}
		}.start();
	}

	private void toggleRecording() {
		try {
			// A null recorder means idle: the first tap starts recording, the second stops it and
			// sends the clip.
			if (recorder == null) {
				// A timestamp in the name gives each clip its own file.
				voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(voiceFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				recordStart = System.currentTimeMillis();
				voiceButton.setText(R.string.msg_voice_stop);
			} else {
				recorder.stop();
				recorder.release();
				recorder = null;
				voiceButton.setText(R.string.msg_voice_button);
				// Rounds up to whole seconds, at least 1. For example 2001 ms gives (2001 + 999) /
				// 1000 = 3, and 300 ms gives 1.
				int sec = (int) Math.max(1, (System.currentTimeMillis() - recordStart + 999) / 1000);
				sendMessage(voiceFile, null, sec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The recorder is released and cleared on failure, so the next tap starts a new
			// recording.
			if (recorder != null)
				recorder.release();
			recorder = null;
			voiceButton.setText(R.string.msg_voice_button);
		}
	}

	/**
	 * The member's last position in the share-location screen of the chosen map.
	 */
	private void openLocation() {
		LocationMsg locationMsg = new LocationMsg();
		locationMsg.deviceId = currentDevice.getDeviceId();
		locationMsg.latitude = currentDevice.getLat();
		locationMsg.longitude = currentDevice.getLon();
		// Uses the second stop-over value as the time when one exists, otherwise the current time.
		locationMsg.time = currentDevice.getStopOver() != null ? currentDevice.getStopOver()[1] : System.currentTimeMillis();
		// The Google map screen is used when the "map" preference is international, the other
		// screen otherwise.
		Intent intent = new Intent(this, new AppPreferences(this).isInternational("map")
				? GmapShareLocationAty.class : ShareLocationActivity.class);
		intent.putExtra("msg", locationMsg);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			String text = msgEdit.getText().toString().trim();
			if (text.length() == 0) {
				Toast.makeText(this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
			} else {
				sendMessage(null, text, 0);
			}
			break;
		case R.id.bt_photo:
			// The picked image comes back in onActivityResult under REQUEST_PHOTO.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
			break;
		case R.id.bt_voice:
			toggleRecording();
			break;
		case R.id.bt_location:
			openLocation();
			break;
		default:
			// Other ids, such as msg_back, fall through to the base handling.
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		InputStream in = null;
		OutputStream out = null;
		try {
			// A timestamp in the name gives each sent photo its own cache file.
			File photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(photo);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			// Sent only after the copy is complete and both streams are closed.
			sendMessage(photo, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * A photo opens in the viewer, a voice clip plays.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes msgs because rows was built from it in the same order.
		Msg m = msgs.get(position);
		if (m.getMsg() == null)
			return;
		if (m.getType() == MsgBean.TYPE_PHOTO) {
			// A photo's stored text is treated as a URI for the image viewer.
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(m.getMsg()), "image/*"));
		} else if (m.getType() == MsgBean.TYPE_VOICE) {
			// All callbacks are empty, so playback gives no feedback on screen.
			TaskUtils.play(m.getMsg(), new TaskListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onPrepared(int seconds) {
				}

				@Override
				public void onComplete() {
				}

				@Override
				public void onStop() {
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_msg);
			// currentDevice must be set before initViews and loadMessages read it.
			currentDevice = (Device) getIntent().getSerializableExtra("device");
			instance = this;
			initViews();
			loadMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		// Releases the microphone if the screen closes during a recording.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
