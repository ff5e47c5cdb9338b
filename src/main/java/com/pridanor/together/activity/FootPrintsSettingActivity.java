/*
 * Lets the user choose a footprints mode for one locator device with a radio group, and submits
 * that choice. onCreate looks up the device and checks the radio button that matches its stored
 * mode. The save button starts a background request with sign 3 and the chosen value, and the
 * thread always posts its result to resultHandler as message 3. On success the handler stores the
 * returned status as the new mode and closes the screen. On failure it shows a toast and restores
 * the radio from the stored mode.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.application.ToroApplication;

public class FootPrintsSettingActivity extends BaseActivity {
    private ImageView backButton;
    private TextView saveButton;
    private RadioGroup modeRadioGroup;
    /**
     * Looked up in onCreate from the "userid" extra and cast to Locator. The request thread reads
     * it, and resultHandler writes its mode and status on success.
     */
    private Locator locator = null;// 画面需要的设备对象。

    private ProgressDialog requestDialog;

    @Override
    public void onClick(View v) {
        try {
            // The click goes to BaseActivity first. The back button registered in onCreate has no
            // case here, so only the save button is handled locally.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.saveFootSetting:
                    // Sign 3 is sent as the request's sign. readModeSelection(false) gives 2 when
                    // accuracy_first is checked and 1 otherwise, which is the reverse of the
                    // mapping applyModeToRadio uses to check a button.
                    submitFootprintsMode(3, readModeSelection(false));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.footprint_service);
            Bundle bundle = getIntent().getExtras();
            int deviceId = bundle.getInt("userid");
            locator = (Locator) ToroApplication.userContext.getDeviceOrSelf(deviceId);
            backButton = (ImageView) this.findViewById(R.id.msg_back);
            saveButton = (TextView) this.findViewById(R.id.saveFootSetting);
            modeRadioGroup = (RadioGroup) findViewById(R.id.footprints_mode_radio);
            backButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            // Must come after the findViewById calls, because it checks a button in
            // modeRadioGroup.
            applyModeToRadio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs there even though the request
     * thread posts to it.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                int tag = msg.what;
                switch (tag) {
                    case 3:
                        LocatorControlV3Response response = null;
                        if (msg.obj == null) {
                            response = null;
                        } else {
                            response = (LocatorControlV3Response) msg.obj;
                        }
                        if (response != null && response.isSuccess()) {
                            // The "status" text parameter of the response becomes the new mode,
                            // e.g. "2" sets mode 2. A non-numeric value throws
                            // NumberFormatException, and the catch then skips the dismiss below.
                            locator.setFootprintsMode(Integer.parseInt(response.getTextParams().get("status")));
                            locator.setFootPrintsStatus(0);
                            FootPrintsSettingActivity.this.finish();
                        } else {
                            Toast.makeText(FootPrintsSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
                                    .show();
                            reapplyMode();
                        }
                        break;
                }
                // Runs after either branch, including after finish() in the success case.
                requestDialog.dismiss();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        private void reapplyMode() {
            try {
                applyModeToRadio();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With submitValue true the mapping is reversed: accuracy_first gives 1 and any other checked
     * id gives 2.
     */
    private int readModeSelection(boolean submitValue) {
        if (submitValue) {
            return (modeRadioGroup.getCheckedRadioButtonId() == R.id.accuracy_first) ? 1 : 2;
        } else {
            return (modeRadioGroup.getCheckedRadioButtonId() == R.id.accuracy_first) ? 2 : 1;
        }
    }

    private void applyModeToRadio() {
        try {
            int mode = locator.getFootprintsMode();
            // Mode 1 checks power_first. Any other value, including 0, checks accuracy_first.
            int radioId = (mode == 1) ? R.id.power_first : R.id.accuracy_first;
            modeRadioGroup.check(radioId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the request off the UI thread.
     */
    private void submitFootprintsMode(final int sign, final int paramValue) {
        showProgressDialog(getString(R.string.commit_msg));
        new Thread() {
            public void run() {
                LocatorControlV3Response response = null;
                try {
                    response = RequestFactory.locatorControlV3Default(ToroApplication.userContext.getSelfId(),
                            locator.getDeviceId(), sign, paramValue);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally so the handler, and with it the dialog dismiss, runs
                    // even when the request throws. A null obj is handled as a failure.
                    Message msg = new Message();
                    if (response == null) {
                        msg.obj = null;
                    } else {
                        msg.obj = response;
                    }
                    msg.what = 3;
                    resultHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void showProgressDialog(String string) {
        try {
            requestDialog = new ProgressDialog(FootPrintsSettingActivity.this);
            requestDialog.setMessage(string);
            requestDialog.setCancelable(false);
            requestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
