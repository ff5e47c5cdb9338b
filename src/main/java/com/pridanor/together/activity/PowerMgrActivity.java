/*
 * Shows battery status for one device and lets the user switch two low-battery alerts on or off.
 * onCreate resolves the device from the "userId" extra and fills the id, name, level, update time
 * and last-charge time from intent extras. It sets each alert switch from the Locator's stored
 * value. Flipping a switch calls sendControlCommand, which shows a non-cancelable dialog and sends
 * the command on a worker thread. The reply comes back to responseHandler with what set to the
 * command type, and the handler either stores the new value in the Locator or flips the switch
 * back. The powercover row opens PowerCover with the same timing values.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.view.SlideButton;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: PowerMgrActivity
 * @Description: 电源管理
 */
public class PowerMgrActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 实例
     */
    public static PowerMgrActivity instance;
    /**
     * 当前设备
     */
    public Device device;
    /**
     * 当前追踪器
     */
    public Locator locator;
    /**
     * 设备id
     */
    private TextView deviceIdView;
    /**
     * 电量
     */
    private TextView powerVolumeView = null;
    /**
     * 电量更新时间
     */
    private TextView powerTimeView = null;
    /**
     * 上次充电时间
     */
    private TextView lastChargeTimeView = null;
    /**
     * 低电量提醒开关
     */
    private SlideButton lowBatteryAlertSwitch;
    /**
     * 低电量应用提醒开关
     */
    private SlideButton lowBatteryAppAlertSwitch;

    /**
     * 设置追踪器的处理的服务器响应
     */
    Handler responseHandler = new Handler() {
        // msg.what carries the command type that sendControlCommand used, so cases 9 and 16 match
        // the two switches; any other value only dismisses the dialog.
        public void handleMessage(Message msg) {
            try {
                LocatorControlV3Response response = null;

                switch (msg.what) {
                    // 低电量提醒
                    case 9:
                        if (msg.obj != null) {
                            response = (LocatorControlV3Response) msg.obj;
                        }

                        if (response != null && response.isSuccess()) {
                            //返回信息不为空，且状态值为成功，进入
                            locator.setLowBatteryAlert(lowBatteryAlertSwitch.isChecked() ? 1 : 0);
                        } else {
                            //返回信息为空，或者状态值为失败，进入 ，
                            Toast.makeText(PowerMgrActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                            // On a null or unsuccessful response the switch is flipped back to its
                            // state before the tap, and the Locator keeps its old value.
                            lowBatteryAlertSwitch.setChecked(!lowBatteryAlertSwitch.isChecked());
                        }
                        break;
                    // 低电量应用提醒
                    case 16:
                        if (msg.obj != null) {
                            response = (LocatorControlV3Response) msg.obj;
                        }

                        if (response != null && response.isSuccess()) {
                            // On success the Locator's cached flag is made to match the switch: 1
                            // for on, 0 for off.
                            locator.setLowBatteryappAlert(lowBatteryAppAlertSwitch.isChecked() ? 1 : 0);
                        } else {
                            Toast.makeText(PowerMgrActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                                    .show();
                            lowBatteryAppAlertSwitch.setChecked(!lowBatteryAppAlertSwitch.isChecked());
                        }
                        break;
                    default:
                        break;
                }
                // Reached for every message type, so the dialog opened by sendControlCommand
                // closes whether or not the command worked.
                progressDialog.dismiss();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };
    private ProgressDialog progressDialog = null;

    /**
     * 提交操作命令
     *
     * @param cmdType 命令类型
     * @param type    命令值
     */
    private void sendControlCommand(final int cmdType, final int type) {
        showProgress(getString(R.string.commit_msg));

        new Thread() {
            public void run() {
                LocatorControlV3Response response = null;
                try {
                    // cmdType is 9 or 16 from the switch listeners, and type is 1 for on or 0 for
                    // off.
                    response = RequestFactory.locatorControlV3Default(ToroApplication.userContext.getSelfId(), device.getDeviceId(), cmdType, type);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent from finally, so a request that throws still reaches the handler with a
                    // null obj, which counts as a failure and reverts the switch.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = cmdType;
                    responseHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //进度条
    protected void showProgress(String msg) {
        try {
            progressDialog = new ProgressDialog(PowerMgrActivity.this);
            progressDialog.setMessage(msg);
            // The user can't dismiss the dialog; it closes only when responseHandler receives the
            // reply.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.powercover:
                    Intent intent = new Intent(PowerMgrActivity.this, PowerCover.class);
                    // The device is cast to Locator for its timing fields; PowerCover reads these
                    // two extras as its power and last-charge times.
                    intent.putExtra("powerTime", ((Locator) device).getPowerTime());
                    intent.putExtra("lastChargeTime", ((Locator) device).getLastChargeTime());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_layout);
        try {
            // The static reference is cleared in onDestroy only while it still points to this
            // activity.
            instance = this;

            findViewById(R.id.ll_back).setOnClickListener(this);
            deviceIdView = (TextView) findViewById(R.id.devices_id);
            powerVolumeView = (TextView) findViewById(R.id.power_volume);
            powerTimeView = (TextView) findViewById(R.id.power_time);
            lastChargeTimeView = (TextView) findViewById(R.id.last_charge_time);
            findViewById(R.id.powercover).setOnClickListener(this);
            lowBatteryAlertSwitch = (SlideButton) findViewById(R.id.lowBatteryAlert);
            lowBatteryAppAlertSwitch = (SlideButton) findViewById(R.id.lowBatteryappAlert);

            final Intent intent = getIntent();
            // The "userId" extra holds the device id shown and looked up below; it is 0 when
            // absent.
            int deviceID = intent.getIntExtra("userId", 0);
            int power = intent.getIntExtra("power", 0);
            long powerTime = intent.getLongExtra("powerTime", 0);
            long lastChargeTime = intent.getLongExtra("lastChargeTime", 0);
            device = ToroApplication.userContext.getDeviceOrSelf(deviceID);

            deviceIdView.setText("" + deviceID);
            ((TextView) findViewById(R.id.device_name)).setText(device.getName());

            // locator is the same object as device, cast so that the alert flags can be read; if
            // the cast fails, the outer catch leaves the remaining views unset.
            locator = (Locator) device;

            //如果为-1，那就是该设备不支持有关低电量通知功能，隐藏功能选项
            if (locator.getLowBatteryAlert() == -1) {
                findViewById(R.id.lowBatteryAlertView).setVisibility(View.GONE);
            } else {
                // A stored value of 1 checks the switch; any other value except -1 leaves it
                // unchecked.
                lowBatteryAlertSwitch.setChecked(locator.getLowBatteryAlert() == 1);
            }

            //设置监听
            lowBatteryAlertSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean turnOn) {
                    // Command type 9 must match case 9 in responseHandler, or the reply won't
                    // update the Locator or revert the switch.
                    sendControlCommand(9, turnOn ? 1 : 0);
                }
            });

            if (locator.getLowBatteryappAlert() == -1) {
                findViewById(R.id.lowBatterysppAlertView).setVisibility(View.GONE);
            } else {
                lowBatteryAppAlertSwitch.setChecked(locator.getLowBatteryappAlert() == 1);
            }
            lowBatteryAppAlertSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean turnOn) {
                    // Command type 16 pairs with case 16 in responseHandler in the same way.
                    sendControlCommand(16, turnOn ? 1 : 0);
                }
            });

            //下面是显示更新时间
            String updateTime = CommonUtils.formatTimeAgo(this, new Date(powerTime), System.currentTimeMillis());
            // Levels above 100 are shown minus 100: 185 shows "85%", and 300 gives temp 200, which
            // shows the charging text. Levels of 100 or less print directly with a trailing space,
            // so 60 shows "60% ".
            if (power > 100) {

                int temp = power - 100;
                powerVolumeView.setText(String.valueOf(temp) + "%");

                if (temp == 200) {
                    powerVolumeView.setText(R.string.charging);
                } else {
                    powerVolumeView.setText(String.valueOf(temp) + "%");
                }
            } else {
                powerVolumeView.setText(power + "% ");
            }

            // 0 is the default when the extra is missing, so it is shown as unknown rather than as
            // a time.
            if (powerTime == 0) {
                powerTimeView.setText(R.string.unknown);
            } else {
                powerTimeView.setText(updateTime);
            }

            if (lastChargeTime == 0) {
                lastChargeTimeView.setText(R.string.unknown);
            } else {
                // With no Locale given, SimpleDateFormat uses the default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = sdf.format(new Date(lastChargeTime));
                lastChargeTimeView.setText(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only cleared while it still refers to this activity, so destroying an older instance
        // doesn't clear a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
