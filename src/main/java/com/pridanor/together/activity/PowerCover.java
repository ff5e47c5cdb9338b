/*
 * Shows a device's battery history. On creation it reads the device's saved power records from the
 * local database and shows them. It then asks the server for records: only newer ones when local
 * records exist, or the full set when there are none. LoadPowerTask does the database read and
 * starts a separate thread for the request, which posts its result to batteryHandler. The handler
 * merges that result into batteryList and redraws powerView. loadMode and batteryList are shared
 * by the task, the request thread and the handler, and the dialog shown in initView is dismissed
 * by the handler once any message arrives.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.Power;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.PowerHelper;
import com.pridanor.together.view.PowerView;

import java.util.ArrayList;
import java.util.List;

public class PowerCover extends BaseActivity {
    private PowerHelper powerHelper;
    /**
     * 更新UI
     */
    private PowerView powerView = null;
    /**
     * 返回上一层菜单
     */
    private ImageView backButton = null;

    /**
     * 页面数据加载模式 0-本地库中已有记录，增量加载；1-本地库中无任何记录，全量加载
     */
    private int loadMode = 0;

    /**
     * 电池记录
     */
    public List<BatteryBean> batteryList = null;

    //接收Handler
    Handler batteryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the handler is created with the activity. A null
            // obj, posted after a failed request or a failed local query, only dismisses the
            // dialog.
            try {
                Object data = msg.obj;
                progressDialog.dismiss();
                if (data != null) {
                    List<BatteryBean> batteryTemp = (List<BatteryBean>) data;
                    // prepareBatteryData receives only the fetched batch, not the merged list.
                    powerView.prepareBatteryData(batteryTemp, getBaseContext());

                    // Local records are kept newest first and mode 0 fetches records after the
                    // newest one, so the batch goes in front. In mode 1 the list holds no local
                    // records, so the batch is appended.
                    if (loadMode == 0) {
                        batteryList.addAll(0, batteryTemp);
                    } else {
                        batteryList.addAll(batteryTemp);
                    }
                    powerView.setBatteryData(batteryList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ProgressDialog progressDialog = null;

    //初始化
    private void initView() {
        try {
            Intent intent = getIntent();
            // Both times default to 0 when the extras are absent; PowerMgrActivity supplies them
            // from its Locator.
            long powerTime = intent.getLongExtra("powerTime", 0);
            long lastChargeTime = intent.getLongExtra("lastChargeTime", 0);

            powerView = (PowerView) findViewById(R.id.powerView);
            powerView.setPowerTime(powerTime);
            powerView.setLastChargeTime(lastChargeTime);

            backButton = (ImageView) findViewById(R.id.msg_back);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // The dialog must be showing before the task starts, since batteryHandler dismisses it
            // when the load ends.
            showProgressDialog();

            new LoadPowerTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取电池记录
     *
     * @param loadMode 加载模式
     * @param batchId  起始时间，loadMode==0时为本地库中最新一条记录的时间
     */
    private void fetchBatteryData(final int loadMode, final long batchId) {
        new Thread() {
            public void run() {
                List<BatteryBean> batteryBeans = null;
                try {
                    // The device comes from the static MemberSettingActivity.sInstance, so that
                    // activity must still be alive here.
                    batteryBeans = RequestFactory.batteryList(ToroApplication.userContext.getSelf(), MemberSettingActivity.sInstance.device, loadMode, batchId);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (batteryBeans != null) {
                        for (int i = 0; i < batteryBeans.size(); i++) {
                            BatteryBean batteryBean = batteryBeans.get(i);
                            // Each record's time is formatted into four display strings; for
                            // example, a time of 14:37 gives an hour of "14:37" and a clock of
                            // "14:00", which is its hourly bucket.
                            batteryBean.setHour(TimeUtil.formatWithPattern("HH:mm", batteryBean.getTime()));
                            batteryBean.setClock(TimeUtil.formatWithPattern("HH:00", batteryBean.getTime()));
                            batteryBean.setDate(TimeUtil.formatWithPattern("MM/dd", batteryBean.getTime()));
                            batteryBean.setYear_month_day_hour(TimeUtil.formatWithPattern("yyyy-MM-dd HH", batteryBean.getTime()));
                        }
                    }
                    // Posted from finally, so a message reaches the handler even when the request
                    // throws; obj is then null.
                    Message message = new Message();
                    message.obj = batteryBeans;
                    batteryHandler.sendMessage(message);
                }

            }
        }.start();
    }

    //进度条
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(PowerCover.this);
        progressDialog.setMessage(getString(R.string.req_usermsg));
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.powercover);

            // batteryList must exist before initView starts the load, because the handler adds to
            // it.
            batteryList = new ArrayList<BatteryBean>();
            powerHelper = new PowerHelper();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class LoadPowerTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return queryLocalPower(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            updateView(result);
        }

        protected Void queryLocalPower(Void... params) {
            try {
                // Ordering by power_time DESC puts the newest record at index 0, which becomes the
                // start time for the incremental fetch.
                List<Power> data = DBHelper.getInstance(getApplication()).getDaoSession()
                        .queryRaw(Power.class, "WHERE device_id = ? ORDER BY power_time DESC", String.valueOf(MemberSettingActivity.sInstance.device.getDeviceId()));

                if (data != null && data.size() > 0) {
                    batteryList = powerHelper.toBatteryBeanList(data);
                    loadMode = 0;
                    fetchBatteryData(loadMode, batteryList.get(0).getTime());
                } else {
                    loadMode = 1;
                    fetchBatteryData(loadMode, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An empty message lets the handler dismiss the dialog when the local query fails
                // and no fetch was started.
                batteryHandler.sendEmptyMessage(0);
            }
            return null;
        }

        protected void updateView(Void list) {
            // Shows the local records as soon as the query ends; server records arrive separately
            // through batteryHandler, with no fixed order between the two.
            powerView.setBatteryData(batteryList);
            super.onPostExecute(list);
        }
    }
}
