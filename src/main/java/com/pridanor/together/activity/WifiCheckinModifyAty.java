/*
 * Lets the user add or edit one Wi-Fi check-in entry, made of a label, a hotspot (SSID plus MAC)
 * and a time, and shows a window from 15 minutes before to 15 minutes after that time. In edit
 * mode the screen works on a Gson deep copy of the entry taken from the static
 * WifiCheckinAty.checkinItems list. That list is changed only after the server reports success.
 * Save and delete requests run on a background thread, and the result comes back through
 * resultHandler on the main thread, where message 0 means save and 1 means delete. On success the
 * result code is set to -1 and the screen finishes.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.WifiCheckinResponse;
import com.pridanor.together.application.ToroApplication;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WifiCheckinModifyAty extends BaseActivity {

    /**
     * The launch mode, read from the "type" intent extra. TYPE_ADD is also the default.
     */
    public static int TYPE_ADD = 0, TYPE_EDIT = 1;
    private int deviceId;
    private TextView nameView, hotspotView, timeView, timeslotView;
    /**
     * The list entry being edited. It is replaced, not modified, once an edit is saved.
     */
    private WifiCheckinItem originalItem;
    public WifiCheckinItem item;
    private Button deleteButton;
    /**
     * Position in WifiCheckinAty.checkinItems, used for both replacing and removing the entry.
     */
    private int index;
    private int type;
    private ProgressDialog requestDialog = null;
    /**
     * Written by the worker thread and read by resultHandler. A null value means no reply was
     * received.
     */
    private WifiCheckinResponse response = null;

    /**
     * Parses an "HH:mm" string and moves it back (type 0) or forward (any other type) by offset
     * minutes. It then reads back only the hour and minute, so the result wraps around midnight.
     * For example, "00:10" minus "15" gives "23:55". If parsing fails, the calendar still holds
     * the current time, and that time is returned instead.
     */
    private String calcTimeOffset(String time, String offset, int type) {
        Date d = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        try {
            if (type == 0) {
                d.setTime(format.parse(time).getTime() - Integer.parseInt(offset) * 60 * 1000);
            } else {
                d.setTime(format.parse(time).getTime() + Integer.parseInt(offset) * 60 * 1000);
            }
            calendar.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.format(Locale.US, "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.wifi_checkin_modify);
            // A missing "type" extra means add mode, and a missing "device_id" extra gives 0.
            type = getIntent().getIntExtra("type", TYPE_ADD);
            deviceId = getIntent().getIntExtra("device_id", 0);

            item = new WifiCheckinItem();

            // Editing requires an "index" extra that is valid for WifiCheckinAty.checkinItems.
            if (type == TYPE_EDIT) {
                index = getIntent().getExtras().getInt("index");
                originalItem = WifiCheckinAty.checkinItems.get(index);
                // The JSON round trip gives a detached copy, so cancelling an edit leaves the list
                // entry unchanged.
                item = new Gson().fromJson(new Gson().toJson(originalItem), WifiCheckinItem.class);
            }
            // Any failure during setup, such as a missing or malformed time, is printed and leaves
            // the screen only partly initialised.
            initViews();
            initListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        nameView = (TextView) this.findViewById(R.id.tv_name);
        hotspotView = (TextView) this.findViewById(R.id.tv_hotspot);
        timeView = (TextView) this.findViewById(R.id.tv_time);
        timeslotView = (TextView) this.findViewById(R.id.tv_timeslot);
        deleteButton = (Button) this.findViewById(R.id.bt_delete);
        nameView.setText(item.getLabel());
        hotspotView.setText(item.getSsid());
        timeView.setText(item.getTime());
        // In add mode the bottom button reads Cancel. In edit mode it is the delete action.
        deleteButton.setText(type == 0 ? R.string.cancel : R.string.delete_comment);
        // Parses the stored "HH:mm" time into hour and minute, then fills the time text and the
        // window text.
        updateTime(Integer.parseInt(item.getTime().substring(0, 2)), Integer.parseInt(item.getTime().substring(3)));
    }

    private void showProgressDialog(String msg) {
        requestDialog = new ProgressDialog(this);
        requestDialog.setMessage(msg);
        requestDialog.setCanceledOnTouchOutside(false);
        requestDialog.show();
    }

    private void initListeners() {
        this.findViewById(R.id.ll_name).setOnClickListener(this);
        this.findViewById(R.id.ll_hotspot).setOnClickListener(this);
        this.findViewById(R.id.ll_time).setOnClickListener(this);
        this.findViewById(R.id.tv_save).setOnClickListener(this);
        this.findViewById(R.id.ll_back).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Both the name and the hotspot must be non-empty before saving is allowed.
     */
    private boolean checkInput() {
        if (StringUtils.isEmpty(hotspotView.getText().toString())
                || StringUtils.isEmpty(nameView.getText().toString())) {
            Toast.makeText(this, R.string.wifi_checkin_edit_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The dialog opened here is dismissed by resultHandler, which always receives message 0 from
     * the finally block, even when the request throws.
     */
    private void submit() {
        showProgressDialog(getString(R.string.commit_msg));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // sign: 1 add, 2 edit, 3 delete
                    item.setSign(type != TYPE_ADD ? 2 : 1);
                    if (type == TYPE_ADD) {
                        // New entries are sent switched on.
                        item.setOnoff(1);
                    }
                    response = RequestFactory.wifiCheckin(
                            ToroApplication.userContext.getSelfId(), deviceId, new Gson().toJson(item));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Sends the current entry marked for deletion and reports back with message 1. The list entry
     * is removed only on success.
     */
    private void deleteItem() {
        showProgressDialog(getString(R.string.commit_msg));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    item.setSign(3);
                    response = RequestFactory.wifiCheckin(
                            ToroApplication.userContext.getSelfId(), deviceId, new Gson().toJson(item));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    resultHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 100 is the hotspot chooser. Its result is applied only when both the SSID
            // and the MAC are non-empty.
            if (requestCode == 100) {
                String ssid = data.getStringExtra("ssid");
                String mac = data.getStringExtra("mac");
                if (!ssid.equals("") && !mac.equals("")) {
                    item.setMac(mac);
                    item.setSsid(ssid);
                    hotspotView.setText(item.getSsid());
                }
            } else if (requestCode == 1001) {
                String label = data.getStringExtra("label");
                item.setLabel(label);
                nameView.setText(label);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    this.finish();
                    break;
                case R.id.tv_save:
                    if (checkInput()) {
                        submit();
                    }
                    break;
                case R.id.ll_name:
                    Intent intent = new Intent(this, TimesLabelAty.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("label", item.getLabel());
                    startActivityForResult(intent, 1001);
                    break;
                case R.id.ll_hotspot:
                    Intent intent1 = new Intent(this, WifiApChooseAty.class);
                    intent1.putExtra("mac", item.getMac());
                    intent1.putExtra("deviceId",deviceId);
                    startActivityForResult(intent1, 100);
                    break;
                case R.id.ll_time:
                    showTimePicker();
                    break;
                case R.id.bt_delete:
                    // In add mode there is nothing to delete, so the button just closes the
                    // screen.
                    if (type == TYPE_ADD) {
                        this.finish();
                    } else {
                        deleteItem();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker opens at the entry's current time in 24-hour mode. The chosen time goes through
     * updateTime.
     */
    public void showTimePicker() {
        try {
            TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    updateTime(selectedHour, selectedMinute);
                }
            }, Integer.parseInt(item.getTime().substring(0, 2)), Integer.parseInt(item.getTime().substring(3)), true);
            mTimePicker.show();
            mTimePicker.setCanceledOnTouchOutside(true);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-pads both parts. For example, 9 and 5 give "09:05", and the window text becomes
     * "08:50～09:20".
     */
    public void updateTime(int hour, int minute) {
        try {
            String time = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                    + (minute < 10 ? "0" + minute : String.valueOf(minute));
            item.setTime(time);
            timeView.setText(item.getTime());
            timeslotView.setText(calcTimeOffset(time, "15", 0) + "～" + calcTimeOffset(time, "15", 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (requestDialog != null) {
                requestDialog.dismiss();
            }
            // A null response means the request never produced a reply and shows a generic
            // failure. A reply that is not a success shows the server's error message.
            if (WifiCheckinModifyAty.this.response == null) {
                Toast.makeText(WifiCheckinModifyAty.this, R.string.refresh_failed,
                        Toast.LENGTH_SHORT).show();
            } else if (!WifiCheckinModifyAty.this.response.isSuccess()) {
                Toast.makeText(WifiCheckinModifyAty.this, WifiCheckinModifyAty.this.response.getErrorMessage(WifiCheckinModifyAty.this),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (msg.what == 0) {
                    if (type == TYPE_ADD) {
                        // A new entry joins the shared list only if the server returned an id for
                        // it.
                        if (!StringUtils.isEmpty(response.getId())) {
                            item.setId(response.getId());
                            WifiCheckinAty.checkinItems.add(item);
                        }
                    } else {
                        // Another detached copy is stored, so the list entry does not share state
                        // with this screen's working item.
                        originalItem = new Gson().fromJson(new Gson().toJson(item), WifiCheckinItem.class);
                        WifiCheckinAty.checkinItems.set(index, originalItem);
                    }
                } else {
                    WifiCheckinAty.checkinItems.remove(index);
                }
                // -1 is the value of RESULT_OK, which lets the list screen know to refresh.
                WifiCheckinModifyAty.this.setResult(-1);
                WifiCheckinModifyAty.this.finish();
            }
        }
    };
}
