/*
 * Shows one device's Wi-Fi check-in rules, each with an on/off switch, above a log of arrive and
 * not-arrived events grouped by day. onCreate reads the device id, binds both lists, and loads up
 * to 40 stored event messages from the local database before starting a background request. That
 * request passes the newest message time as a parameter. A main-thread Handler gets the result by
 * message code: 0 runs applyRefresh, 1 runs applyFirstLoad, and 3 reports the result of a switch
 * toggle. Worker threads write the response fields and the handler reads them; checkinItems,
 * msgBeans and recordItems are shared between the adapters and these callbacks. A broadcast with
 * the action action_wifi_manage_no starts the same request again.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.WifiCheckinItem;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.WiFiCheckinsResponse;
import com.pridanor.together.api.response.WifiCheckinResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.SysMsg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.view.SlideButton;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WifiCheckinAty extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Static and public, so the list outlives any one instance of this screen. The editor is
     * opened with only a position as index, and that position follows this list's order.
     */
    public static List<WifiCheckinItem> checkinItems = new ArrayList<WifiCheckinItem>();
    private ListView wifiListView;

    private RelativeLayout emptyWifiLayout;
    private FrameLayout logLayout;
    private CheckinAdapter checkinAdapter;
    /**
     * Written by the worker thread in requestCheckins and read by the handler after the action
     * code is posted. If a request throws, nothing new is stored here.
     */
    private WiFiCheckinsResponse checkinsResponse;
    /**
     * Written by the toggle worker thread in CheckinAdapter and read by handler case 3 together
     * with the row position in arg1.
     */
    private WifiCheckinResponse updateResponse;
    /**
     * Taken from the device_id intent extra, defaulting to 0. It is sent with every request, used
     * in the SQL filter, and passed on to the editor.
     */
    private int deviceId;

    private ListView recordListView;

    private RecordAdapter recordAdapter;
    private MsgHelper msgHelper;

    /**
     * Set in loadData from the language code. It chooses which of the two arrival text views a log
     * row shows, and it is passed to TimeUtil.getDateParts.
     */
    private boolean isChinese;

    public final int typeAdd = 0;
    public final int typeModify = 1;

    /**
     * Maps each rule label to its time as an HHmm integer from timeToInt, so "08:30" is stored as
     * 830. A later rule with the same label replaces the earlier entry.
     */
    public HashMap<String, Integer> labelTimes = new HashMap<String, Integer>();
    /**
     * Holds only the dialog from the latest showProgress call; the handler dismisses that one on
     * every message.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Message code for toggle results, matched by case 3 in the handler.
     */
    private final int cmd = 3;

    private Device device = null;
    /**
     * Check-in event messages, merged from the database and from responses. After sorting, element
     * 0 is the newest, and its time is the parameter for the next request.
     */
    private List<MsgBean> msgBeans = new ArrayList<MsgBean>();

    private boolean hasMsgs = false;

    /**
     * Rows of the log list, rebuilt from msgBeans by buildRecords and read by RecordAdapter.
     */
    private ArrayList<WifiRecordItem> recordItems = new ArrayList<WifiRecordItem>();

    /**
     * One log row. time holds a day's start only on the first row of that day and is 0 on the
     * others, which tells RecordAdapter whether to print the date. dayTag is the shown time as an
     * HHmm integer.
     */
    class WifiRecordItem {

        long time;

        /**
         * Returns the day-start value, or 0 for rows that continue the same day.
         */
        public long getTime2() {
            return time;
        }

        int dayTag;

        public String getWifiName() {
            return wifiName;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        String wifiName = "";
        /**
         * RecordAdapter treats action 12 as not arrived and any other value as arrived.
         */
        int action = 1;
        String timeText = "";

        public int getAction() {
            return action;
        }

        public void setTimeText(String timeText) {
            this.timeText = timeText;
        }

        public void setDayTag(int dayTag) {
            this.dayTag = dayTag;
        }

        public String getTimeText() {
            return timeText;
        }

    }

    // returns the time 15 minutes before (flag 0) or after (otherwise) the given HH:mm time
    private String getTimeBoundary(String time, int flag) {
        // The hour must sit at index 0-1 and the minutes from index 3 on. A non-numeric part
        // throws NumberFormatException, which this method does not catch.
        int hour = Integer.parseInt(time.substring(0, 2));
        int minute = Integer.parseInt(time.substring(3));
        String hourMin = hour < 10 ? ("0" + hour) : hour + "";
        hourMin += ":" + (minute < 10 ? "0" + minute : minute + "");
        Date date = new Date();
        SimpleDateFormat sformat = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        try {
            // The parse lands on the epoch day, so moving 15 minutes wraps across midnight: 00:10
            // with flag 0 gives 23:55. The result is padded, so 08:30 with flag 1 gives 08:45 and
            // 23:50 with flag 1 gives 00:05. Parsing and reading back both use the default time
            // zone, so its offset cancels out.
            date.setTime(flag == 0 ? sformat.parse(hourMin).getTime() - 15 * 60 * 1000
                    : sformat.parse(hourMin).getTime() + 15 * 60 * 1000);
            calendar.setTime(date);
        } catch (ParseException e) {
            // On a ParseException the calendar still holds the current time, so the current HH:mm
            // is returned.
            e.printStackTrace();
        }
        return sformat.format(calendar.getTime());
    }

    /**
     * The request runs on a new thread. The action value is both the request parameter and the
     * handler code, so action 0 ends in applyRefresh and action 1 in applyFirstLoad.
     */
    private void requestCheckins(final int action, final long time) {
        new Thread() {
            public void run() {
                try {
                    checkinsResponse = RequestFactory.wifiCheckins(
                            ToroApplication.userContext
                                    .getSelf(),
                            deviceId, action, time);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally, so the handler runs and dismisses the progress dialog
                    // even when the request throws.
                    handler.sendEmptyMessage(action);
                }
            }
        }.start();
    }

    /**
     * Input shorter than three characters throws StringIndexOutOfBoundsException, which is not
     * caught here. The result feeds labelTimes and WifiRecordItem.dayTag.
     */
    private int timeToInt(String time) {
        int ret = 0;
        try {
            // The hour and minute digits are joined without the colon, so 08:30 parses as 830.
            // Anything that isn't a plain integer is logged and yields 0.
            String stime = time.substring(0, 2) + time.substring(3);
            ret = Integer.parseInt(stime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a new dialog on each call without dismissing an earlier one. Any exception while
     * showing it is only logged.
     */
    protected void showProgress(String msg) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread as a field initializer, so handleMessage runs there and may touch
     * views. Each code dismisses the current progress dialog first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
                switch (msg.what) {

                    case 0:
                        applyRefresh();
                        break;
                    case 1:
                        applyFirstLoad();
                        break;
                    case 3:
                        // arg1 is the row that was toggled. The worker thread has already written
                        // the new onoff value into the item before this message arrives.
                        int position = msg.arg1;
                        WifiCheckinItem obj = checkinItems.get(position);

                        if (updateResponse == null) {
                            Toast.makeText(WifiCheckinAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                                    .show();
                            // A null response or a failed one undoes the worker's change, e.g.
                            // onoff 1 goes back to 0. The redraw then makes the switch match the
                            // item again.
                            obj.setOnoff(obj.getOnoff() == 1 ? 0 : 1);
                            checkinAdapter.notifyDataSetChanged();
                        } else {
                            if (!updateResponse.isSuccess()) {
                                Toast.makeText(WifiCheckinAty.this,
                                        updateResponse.getErrorMessage(WifiCheckinAty.this),
                                        Toast.LENGTH_SHORT).show();
                                obj.setOnoff(obj.getOnoff() == 1 ? 0 : 1);
                                checkinAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(WifiCheckinAty.this, R.string.commit_success,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                }

            } catch (java.lang.Exception e) {

                e.printStackTrace();
            }

        }

        ;
    };

    private BroadcastReceiver actionReceiver;
    private IntentFilter intentFilter;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy. The receiver reacts to a
     * single action string.
     */
    private void registerActionReceiver() {
        try {
            intentFilter = new IntentFilter();
            intentFilter.addAction("action_wifi_manage_no");
            actionReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "action_wifi_manage_no":
                            long time = 0;
                            // Takes the newest known message time, or 0 when none are held. With
                            // action 0 the result goes through applyRefresh.
                            if (msgBeans != null && msgBeans.size() > 0) {
                                time = msgBeans.get(0).getTime();
                            }

                            requestCheckins(0, time);
                            break;
                        default:
                            break;
                    }
                }
            };
            registerReceiver(actionReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Orders messages newest first by comparing m2's time to m1's. The raw Comparator casts both
     * arguments, so any element that is not a MsgBean throws ClassCastException.
     */
    class MsgTimeComparator implements Comparator {

        public int compareByTime(MsgBean m1, MsgBean m2) {
            return m2.getTime().compareTo(m1.getTime());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Example: times 900 and 1200 compare as 1200 against 900, which is positive, so the
            // 1200 message sorts first.
            return compareByTime((MsgBean) lhs, (MsgBean) rhs);
        }

    }

    /**
     * When msgBeans is null or empty, recordItems keeps its earlier rows. Day grouping relies on
     * msgBeans being newest first, so that messages from the same day sit next to each other.
     */
    private void buildRecords() {
        try {
            if (msgBeans != null && msgBeans.size() > 0) {
                recordItems.clear();
                // Starts at 0 so the first message always carries its day. Example: messages at
                // 18:00 and 09:00 on one day, then 20:00 the day before, give time values of day
                // start, 0, and the previous day's start.
                long temp = 0L;

                for (int i = 0; i < msgBeans.size(); i++) {
                    MsgBean msgBean = msgBeans.get(i);
                    // Reduces the message time to the start of its day, so all messages from one
                    // day compare equal to temp.
                    long time = TimeUtil.toDayStart(msgBean.getTime());
                    WifiRecordItem obj = new WifiRecordItem();
                    // only the first record of a day carries the day, so the date is shown once per day
                    if (temp != time) {
                        obj.setTime(time);
                        temp = time;
                    }
                    obj.setTimeText(TimeUtil.formatHourMinute(this, msgBean.getTime()));
                    // dayTag is derived from the formatted text, not from the raw timestamp.
                    obj.setDayTag(timeToInt(obj.getTimeText()));
                    obj.setAction(msgBean.getAction());
                    obj.setWifiName(msgBean.getWifi());
                    recordItems.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty placeholder follows the rule list, and the log frame is shown only while it has
     * rows.
     */
    private void updateEmptyViews() {
        try {
            if (checkinItems.size() == 0) {
                this.emptyWifiLayout.setVisibility(View.VISIBLE);
            } else {
                this.emptyWifiLayout.setVisibility(View.GONE);
            }

            if (recordItems.size() == 0) {
                logLayout.setVisibility(View.GONE);
            } else {
                logLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run before loadData, because the handler callbacks use checkinAdapter and
     * recordAdapter. Back and add clicks are routed to onClick.
     */
    public void initViews() {
        try {
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.iv_add).setOnClickListener(this);
            emptyWifiLayout = (RelativeLayout) findViewById(R.id.rl_nowifi);
            logLayout = (FrameLayout) findViewById(R.id.fl_log);

            wifiListView = (ListView) findViewById(R.id.lv_wifi);
            checkinAdapter = new CheckinAdapter(this);
            wifiListView.setAdapter(checkinAdapter);
            wifiListView.setOnItemClickListener(this);

            recordListView = (ListView) findViewById(R.id.lv_record);
            recordListView.setVerticalScrollBarEnabled(false);
            recordAdapter = new RecordAdapter();
            recordListView.setAdapter(recordAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onCreate calls this once, so msgBeans starts empty here. The progress dialog stays up until
     * the handler receives the request result.
     */
    public void loadData() {
        try {
            checkinItems.clear();
            showProgress(this.getString(R.string.req_usermsg));

            msgHelper = new MsgHelper();

            // Selects stored messages with objectId 8 for this device, newest first, capped at 40
            // rows.
            String sql = "WHERE objectId = 8 AND device_id=" + deviceId + "  ORDER BY time DESC LIMIT 40";

            List<SysMsg> list = DBHelper.getInstance(this).getDaoSession()
                    .queryRaw(SysMsg.class,
                            sql);

            for (int i = 0; i < list.size(); i++) {
                System.out.println("====================================" + list.get(i).getTime());
            }

            long time = 0;
            if (list != null && list.size() > 0) {
                // Rows are converted to MsgBean and appended; because the query sorts by time
                // DESC, element 0 is the newest.
                msgBeans.addAll(msgHelper.toSysMsgBeanList(list));
                time = msgBeans.get(0).getTime();
            }

            // Uses action 0, so the first result is handled by applyRefresh.
            requestCheckins(0, time);

            String language = FileUtils.getLanguageCode();
            if (language != null && language.trim().equals("zh")) {
                isChinese = true;
            } else
                isChinese = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The rule list is replaced only when the response carries a non-empty list; an empty list
     * leaves the previous rules in place. Incoming messages are saved to the database, merged into
     * msgBeans, passed through BitmapLoader.unique, sorted newest first and turned into log rows.
     * hasMsgs records whether this response had messages.
     */
    public void applyFirstLoad() {
        try {

            if (checkinsResponse == null) {
                Toast.makeText(WifiCheckinAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (!checkinsResponse.isSuccess()) {
                    Toast.makeText(WifiCheckinAty.this,
                            checkinsResponse.getErrorMessage(WifiCheckinAty.this),
                            Toast.LENGTH_SHORT).show();
                } else {
                    WifiCheckinItem item;
                    if (checkinsResponse.getCheckins() != null
                            && checkinsResponse.getCheckins().size() > 0) {
                        // Cleared and refilled in place rather than reassigned, because the list
                        // is static and both the adapter and the editor read it.
                        checkinItems.clear();
                        checkinItems.addAll(checkinsResponse
                                .getCheckins());

                        for (int i = 0; i < checkinItems.size(); i++) {
                            item = checkinItems.get(i);
                            // Each rule time is stored as an HHmm integer, e.g. "21:15" becomes
                            // 2115.
                            labelTimes.put(item.getLabel(),
                                    timeToInt(item.getTime()));
                        }
                    }

                    checkinAdapter.notifyDataSetChanged();

                    updateEmptyViews();

                    List<MsgBean> list = checkinsResponse.getMsgs();

                    if (list != null && list.size() > 0) {
                        // Depends on msgHelper, which loadData creates, so loadData must run
                        // before any response is handled.
                        DBHelper.getInstance(getApplication()).insertOrReplaceInTx(
                                msgHelper.toSysMsgList(list), SysMsg.class);

                        hasMsgs = true;
                        msgBeans.addAll(list);
                        // Sorting newest first after the merge keeps element 0 as the newest for
                        // the next request and keeps each day's messages together for
                        // buildRecords.
                        msgBeans = BitmapLoader.unique(msgBeans);
                        Collections.sort(msgBeans, new MsgTimeComparator());

                    } else
                        hasMsgs = false;

                    buildRecords();
                    recordAdapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as applyFirstLoad but updates the empty views after the log rows are
     * rebuilt, and marks hasMsgs on every successful response. An exception here is also shown to
     * the user as a toast.
     */
    public void applyRefresh() {
        try {
            if (checkinsResponse == null) {
                Toast.makeText(WifiCheckinAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (!checkinsResponse.isSuccess()) {
                    Toast.makeText(WifiCheckinAty.this,
                            checkinsResponse.getErrorMessage(WifiCheckinAty.this),
                            Toast.LENGTH_SHORT).show();
                } else {
                    WifiCheckinItem item;
                    if (checkinsResponse.getCheckins() != null
                            && checkinsResponse.getCheckins().size() > 0) {
                        checkinItems.clear();
                        checkinItems.addAll(checkinsResponse
                                .getCheckins());

                        for (int i = 0; i < checkinItems.size(); i++) {
                            item = checkinItems.get(i);
                            labelTimes.put(item.getLabel(),
                                    timeToInt(item.getTime()));
                        }
                    }

                    checkinAdapter.notifyDataSetChanged();

                    List<MsgBean> list = checkinsResponse.getMsgs();

                    if (list != null && list.size() > 0) {

                        DBHelper.getInstance(getApplication()).insertOrReplaceInTx(
                                msgHelper.toSysMsgList(list), SysMsg.class);

                        msgBeans.addAll(list);
                        if (msgBeans != null && msgBeans.size() > 0) {
                            msgBeans = BitmapLoader.unique(msgBeans);
                            Collections.sort(msgBeans, new MsgTimeComparator());
                        }
                    }

                    buildRecords();
                    recordAdapter.notifyDataSetChanged();

                    updateEmptyViews();

                    // Set even when the response carried no messages.
                    hasMsgs = true;
                }

            }
        } catch (Exception e) {
            // Shows the exception message, which can be null, as a toast before it is logged.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Request 10 comes from both the add and the edit screen. On RESULT_OK this only redraws from
     * the current checkinItems and makes no request, so any change must already be in that list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {

                updateEmptyViews();

                checkinAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back finishes the screen; add opens the editor in add mode for this device.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back: {
                finish();
                break;
            }
            case R.id.iv_add: {
                // Caps the list at two rules. With two rules present the toast is shown and no
                // editor opens.
                if (checkinItems.size() >= 2) {
                    Toast.makeText(this, R.string.wifi_count_max,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(this, WifiCheckinModifyAty.class);
                intent.putExtra("type", WifiCheckinModifyAty.TYPE_ADD);
                intent.putExtra("device_id", deviceId);
                startActivityForResult(intent, 10);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The order matters: the layout comes before initViews, deviceId before loadData, and views
     * exist before the receiver can trigger a refresh. Any exception, including one from
     * super.onCreate, is only logged.
     */
    @Override
    public void onCreate(Bundle bundle) {

        try {
            super.onCreate(bundle);
            setContentView(R.layout.wifi_checkin);
            // A missing extra gives device 0.
            deviceId = getIntent().getIntExtra("device_id", 0);
            device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
            initViews();
            loadData();
            registerActionReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver that registerActionReceiver stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    /**
     * Opens the editor in edit mode with the tapped position as index into checkinItems.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            Intent intent = new Intent(this, WifiCheckinModifyAty.class);
            intent.putExtra("type", WifiCheckinModifyAty.TYPE_EDIT);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("index", position);
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come straight from the static checkinItems list.
     */
    class CheckinAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CheckinAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return checkinItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so getItemAtPosition on the list gives null; rows read checkinItems by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class CheckinHolder {
            TextView nameText;
            TextView timeSlotText;
            TextView ssidText;
            SlideButton switchButton;
        }

        /**
         * Reuses the holder stored in the view tag. The switch listener is set on every bind, so a
         * recycled row always acts on the item at its current position.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            CheckinHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.wifi_checkin_item, null);
                holder = new CheckinHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.timeSlotText = (TextView) convertView
                        .findViewById(R.id.tv_timeslot);
                holder.ssidText = (TextView) convertView
                        .findViewById(R.id.tv_uid);
                holder.switchButton = (SlideButton) convertView
                        .findViewById(R.id.sb_wifi);
                convertView.setTag(holder);
            } else {
                holder = (CheckinHolder) convertView.getTag();
            }
            final WifiCheckinItem item = checkinItems.get(position);
            holder.nameText.setText(item.getLabel());
            // Shows a window 15 minutes on each side of the rule time, e.g. "08:30" is shown as
            // 08:15～08:45.
            holder.timeSlotText.setText(getTimeBoundary(item.getTime(), 0) + "～"
                    + getTimeBoundary(item.getTime(), 1));
            holder.ssidText.setText(item.getSsid());
            holder.switchButton.setChecked(item.getOnoff() == 1);
            // Each toggle shows a progress dialog and sends the whole item to the server on its
            // own thread.
            holder.switchButton
                    .setOnSwitchListener(new SlideButton.OnSwitchListener() {

                        @Override
                        public void onSwitch(final boolean tag) {
                            showProgress(WifiCheckinAty.this
                                    .getString(R.string.req_usermsg));
                            new Thread() {
                                public void run() {
                                    // The item is changed before the request: sign becomes 2 and
                                    // onoff the new state. On failure the handler reverts only
                                    // onoff.
                                    item.setSign(2);
                                    item.setOnoff(tag ? 1 : 0);
                                    try {
                                        Gson gson = new Gson();
                                        // The item is sent serialized to JSON by Gson, so every
                                        // field Gson picks up goes into the request.
                                        updateResponse = RequestFactory.wifiCheckin(
                                                ToroApplication.userContext
                                                        .getSelfId(),
                                                deviceId,
                                                gson.toJson(item));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The position goes in arg1 and cmd in what, so handler
                                        // case 3 can find the item again.
                                        Message msg = new Message();
                                        msg.what = cmd;
                                        msg.arg1 = position;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                                    .start();
                        }
                    });
            return convertView;
        }

    }

    /**
     * Log rows are display only; isEnabled and areAllItemsEnabled return false, so rows cannot be
     * clicked or selected.
     */
    class RecordAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RecordAdapter() {
            inflater = LayoutInflater.from(WifiCheckinAty.this);
        }

        @Override
        public int getCount() {
            return recordItems.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public Object getItem(int position) {
            return recordItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class RecordHolder {
            TextView wifiNameText;
            ImageView arriveIcon;
            TextView arriveText;
            TextView timeText;
            TextView monthText;
            TextView dayText;
            TextView arriveTextZh;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            RecordHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.wifi_item, null);
                holder = new RecordHolder();
                holder.arriveIcon = (ImageView) convertView
                        .findViewById(R.id.iv_arrive);
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
                holder.monthText = (TextView) convertView.findViewById(R.id.tv_m);
                holder.wifiNameText = (TextView) convertView
                        .findViewById(R.id.tv_wifi_name);
                holder.arriveText = (TextView) convertView
                        .findViewById(R.id.tv_arrive);
                holder.arriveTextZh = (TextView) convertView
                        .findViewById(R.id.tv_arrive_zh);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_tm);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            // Every view is set on each bind, including blanks and visibility, because rows are
            // recycled and would otherwise keep old values.
            WifiRecordItem obj = recordItems.get(position);
            if (obj != null) {
                // Only the first row of a day has a non-zero time. getDateParts returns the day at
                // index 0 and the month at index 1, and a null month is shown as blank.
                if (obj.getTime2() != 0) {
                    String[] time = TimeUtil.getDateParts(WifiCheckinAty.this, isChinese, obj.getTime2());
                    holder.dayText.setText(time[0]);
                    if (time[1] != null)
                        holder.monthText.setText(time[1]);
                    else
                        holder.monthText.setText("");
                } else {
                    holder.monthText.setText("");
                    holder.dayText.setText("");
                }
                holder.wifiNameText.setText(obj.getWifiName());
                // Action 12 gets the map_l01 icon and the not_arrived text; any other action gets
                // map_l02 and the arrive text.
                if (obj.getAction() == 12) {
                    holder.arriveIcon.setImageResource(R.drawable.map_l01);

                    // Chinese uses the separate tv_arrive_zh view and hides tv_arrive; other
                    // languages do the reverse.
                    if (isChinese) {
                        holder.arriveText.setVisibility(View.GONE);
                        holder.arriveTextZh.setVisibility(View.VISIBLE);
                        holder.arriveTextZh.setText(R.string.not_arrived);
                    } else {
                        holder.arriveTextZh.setVisibility(View.GONE);
                        holder.arriveText.setVisibility(View.VISIBLE);
                        holder.arriveText.setText(R.string.not_arrived);
                    }
                } else {
                    holder.arriveIcon.setImageResource(R.drawable.map_l02);
                    if (isChinese) {
                        holder.arriveTextZh.setVisibility(View.VISIBLE);
                        holder.arriveText.setVisibility(View.GONE);
                        holder.arriveTextZh.setText(R.string.msglog_action_arrive);
                    } else {
                        holder.arriveTextZh.setVisibility(View.GONE);
                        holder.arriveText.setVisibility(View.VISIBLE);
                        holder.arriveText.setText(R.string.msglog_action_arrive);
                    }
                }
                holder.timeText.setText(obj.getTimeText());
            }
            return convertView;
        }

    }

    /**
     * ToroApplication.retryCount is 5 while this screen is resumed and 0 after it pauses.
     */
    @Override
    protected void onPause() {
        ToroApplication.retryCount = 0;
        super.onPause();
    }

    @Override
    protected void onResume() {
        ToroApplication.retryCount = 5;
        super.onResume();
    }
}
