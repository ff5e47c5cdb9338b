/*
 * Shows and changes a locator device's usage scene and reporting cycle, and toggles its
 * displacement alert. On create it finds the device by the "fid" extra, seeds the scene fields
 * from the cached locator, then fetches the current scene and cycle on a worker thread. Each
 * worker posts to a main-thread Handler, which dismisses the progress dialog and updates the
 * labels. Choosing a scene in a list dialog and confirming opens a second dialog for the cycle,
 * and confirming that sends the pair. Each value is tracked three ways: committed (scene,
 * frequencyIndex), pending (pendingScene, pendingFrequencyIndex) and the row checked in the open
 * dialog (sceneSelection, frequencySelection).
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.api.response.SceneResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.view.SlideButton;

public class SceneActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout useScenariosLayout;
    private LinearLayout serversLayout;
    private LinearLayout displacementLayout;
    private SlideButton displacementSwitch;
    private AlertDialog dialog = null;

    /**
     * Scene codes 0 to 3 follow the label order built for the scene dialog and the cases in
     * sceneModeName and buildFrequencyOptions.
     */
    private int scene;
    private int pendingScene;
    private int sceneSelection;
    private Locator locator = null;

    /**
     * Indexes into frequencyValues, not cycle lengths in seconds, so they only make sense together
     * with the array built for the matching scene.
     */
    private int frequencyIndex = 0;
    private int pendingFrequencyIndex = 0;
    private int frequencySelection = 0;
    /**
     * False while the dialog lists scenes and true while it lists cycles; it decides how rows are
     * drawn and which selection field a click writes.
     */
    private boolean monitoringMode = false;
    private ListView listView = null;
    private SceneAdapter sceneAdapter = null;
    private TextView titleView;
    private TextView modeNameView;
    private TextView frequencyView;
    /**
     * Written by the worker thread in sendRequest and read by the handler after sceneMessage
     * arrives; it is cleared first so a failed call shows up as null.
     */
    private TogetherResponse response = null;
    private final int sceneMessage = 0x1;
    private final int controlMessage = 0x2;
    private ProgressDialog progressDialog = null;

    /**
     * Serves both dialogs; in cycle mode the row text comes from frequencyValues rather than
     * items, so both arrays must have the same length.
     */
    class SceneAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        public SceneAdapter(Context context, String[] items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.alert_fscene_item, null);
                holder = new ViewHolder();
                holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                holder.radioButton = (RadioButton) view.findViewById(R.id.rb_switch);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String frequencyName = items[position];
            if (!monitoringMode) {
                holder.timeText.setText(frequencyName);
                if (position == sceneSelection) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            } else {
                // Example: for scene 0 frequencyValues is {120, 3600, 14400}, so row 1 shows
                // formatDuration(3600), the one-hour label.
                int elem = frequencyValues[position];
                holder.timeText.setText(formatDuration(elem));

                if (position == frequencySelection) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }

            // The listener is set again on every bind because a recycled row may now stand at a
            // different position.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (monitoringMode) {
                        frequencySelection = position;
                    } else {
                        sceneSelection = position;
                    }
                    refresh();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView timeText;
            RadioButton radioButton;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup failures, including a missing locator, are only printed, so the screen stays open
        // with whatever was bound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scene);

            // bindViews must run first because the listeners and loadLocator both use the fields
            // it fills.
            bindViews();
            bindListeners();
            loadLocator();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindListeners() {
        useScenariosLayout.setOnClickListener(this);
        serversLayout.setOnClickListener(this);

        displacementSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                // Control code 17 carries the switch state as 1 or 0; the handler flips the switch
                // back if the call fails.
                sendControl(17, isChecked ? 1 : 0);
            }
        });

        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    public void bindViews() {
        try {
            useScenariosLayout = (LinearLayout) findViewById(R.id.ll_use_scenarios);
            serversLayout = (LinearLayout) findViewById(R.id.ll_jiankong_servers);
            displacementLayout = (LinearLayout) findViewById(R.id.ll_displacement);
            displacementSwitch = (SlideButton) findViewById(R.id.sb_displacement);
            modeNameView = (TextView) findViewById(R.id.tv_mode_name);
            frequencyView = (TextView) findViewById(R.id.tv_mode_frequency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadLocator() {
        // getExtras returns null when the intent has no extras, which makes the next line throw;
        // the exception ends up in the catch in onCreate.
        Bundle bundle = this.getIntent().getExtras();
        int id = bundle.getInt("fid");
        locator = (Locator) ToroApplication.userContext.getDeviceOrSelf(id);
        // Seeds all three scene fields from the cache so the dialogs work before the fetch below
        // returns and overwrites them.
        this.scene = this.pendingScene = this.sceneSelection = locator.getScene();

        displacementSwitch.setChecked(locator.getDisplacementAlert() == 1);

        sendRequest(1);
    }

    protected void showProgress(String message) {
        // A new dialog replaces the reference on each call, so the handler can dismiss only the
        // latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.bt_frequency_cancel:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cancel puts the pending values back to the committed ones, so a later cycle
                // dialog builds its options for the committed scene, not an abandoned choice.
                pendingScene = scene;
                if (monitoringMode) {
                    pendingFrequencyIndex = frequencyIndex;
                }
                break;

            case R.id.bt_frequency_sure:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Confirming a scene does not send anything yet; it switches the same flow into
                // cycle mode, and only the second confirm calls sendRequest(2).
                if (!monitoringMode) {
                    // after a scene is chosen, continue with choosing its frequency
                    pendingScene = sceneSelection;

                    monitoringMode = true;
                    // The old index may not exist in the new list. For example, index 3 (four
                    // hours) in human mode has no row in item mode, which offers only one entry.
                    frequencySelection = 0;
                    String[] fs = buildFrequencyOptions(pendingScene);
                    showSceneDialog(fs);
                } else {
                    pendingFrequencyIndex = frequencySelection;
                    sendRequest(2);
                }
                break;

            case R.id.ll_jiankong_servers:
                monitoringMode = true;
                // Opens with the committed cycle checked. The options come from pendingScene,
                // which matches scene again after every cancel or successful commit.
                frequencySelection = frequencyIndex;

                String[] fs = buildFrequencyOptions(pendingScene);
                showSceneDialog(fs);
                break;

            case R.id.ll_use_scenarios:
                monitoringMode = false;
                sceneSelection = scene;

                String[] ss = new String[]{getString(R.string.vehicle_mode), getString(R.string.human_mode), getString(R.string.pet_mode), getString(R.string.item_pattern)};
                showSceneDialog(ss);
                break;

            case R.id.ll_back:
                this.finish();
                break;
        }
    }

    private void sendRequest(final int type) {
        // Type 1 fetches the current settings; any other type sends pendingScene with the cycle in
        // seconds at pendingFrequencyIndex.
        showProgress(type == 1 ? getString(R.string.dialog_delete_request) : getString(R.string.commit_msg));
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        response = null;
                        if (type == 1) {
                            response = RequestFactory.scene(Integer.valueOf(locator.getDeviceId()));
                        } else {
                            response = RequestFactory.sceneMgr(Integer.valueOf(locator.getDeviceId()), pendingScene, frequencyValues[pendingFrequencyIndex]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Posted in finally so the progress dialog is dismissed even when the
                        // request throws.
                        handler.sendEmptyMessage(sceneMessage);
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendControl(final int controlCode, final int value) {
        showProgress(getString(R.string.commit_msg));
        new Thread() {
            @Override
            public void run() {
                try {
                    controlResponse = null;
                    // Clearing first means an exception leaves null, which the handler reports as
                    // a failure.
                    controlResponse = RequestFactory.locatorControlV3Default(ToroApplication.userContext.getSelfId(), locator.getDeviceId(), controlCode, value);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(controlMessage);
                }
            }
        }.start();
    }

    private int[] frequencyValues = null;

    /**
     * As a side effect, sets frequencyValues to cycles in seconds that match the returned labels
     * one for one. An unknown mode returns null and leaves frequencyValues unchanged.
     */
    private String[] buildFrequencyOptions(int mode) {
        switch (mode) {
            case 0:
                frequencyValues = new int[]{120, 3600, 14400};
                return new String[]{formatDuration(120), formatDuration(3600), formatDuration(14400)};
            case 1:
            case 2:
                frequencyValues = new int[]{120, 600, 3600, 14400};
                return new String[]{formatDuration(120), formatDuration(600), formatDuration(3600), formatDuration(14400)};
            case 3:
                frequencyValues = new int[]{14400};
                return new String[]{formatDuration(14400)};
            default:
                return null;
        }
    }

    /**
     * Maps a cycle in seconds to its index in the lists above. Any unmatched value falls to the
     * last index. For example, mode 1 with 600 gives 1. Mode 3 and unknown modes give 0, which
     * matches the single entry for mode 3.
     */
    private int indexOfFrequency(int mode, int frequency) {
        switch (mode) {
            case 0:
                return frequency == 120 ? 0 : (frequency == 3600 ? 1 : 2);
            case 1:
            case 2:
                return frequency == 120 ? 0 : (frequency == 600 ? 1 : (frequency == 3600 ? 2 : 3));
            default:
                return 0;
        }
    }

    /**
     * Converts seconds to whole minutes and shows minutes below one hour, else whole hours rounded
     * down. For example, 120 gives 2 minutes, 14400 gives 4 hours and 5400 (90 minutes) gives 1
     * hour.
     */
    private String formatDuration(int second) {
        second = second / 60;
        if (second < 60) {
            return this.getString(R.string.x_minute, second + "");
        } else {
            int hour = second / 60;
            return this.getString(R.string.x_hour, hour + "");
        }
    }

    /**
     * Besides returning the label, it shows the displacement row for modes 0 and 3 unless the
     * locator reports -1, and hides it for modes 1 and 2. An unknown mode returns an empty name
     * and leaves the row as it was.
     */
    private String sceneModeName(int mode) {
        String modeName = "";
        switch (mode) {
            case 0:
                modeName = getString(R.string.vehicle_mode);
                if (locator.getDisplacementAlert() != -1) displacementLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                modeName = getString(R.string.human_mode);
                displacementLayout.setVisibility(View.GONE);
                displacementLayout.setVisibility(View.GONE);
                break;
            case 2:
                modeName = getString(R.string.pet_mode);
                displacementLayout.setVisibility(View.GONE);
                displacementLayout.setVisibility(View.GONE);
                break;
            case 3:
                modeName = getString(R.string.item_pattern);
                if (locator.getDisplacementAlert() != -1) displacementLayout.setVisibility(View.VISIBLE);
                break;
        }
        return modeName;
    }

    private void showSceneDialog(String[] items) {
        try {
            dialog = new AlertDialog.Builder(this).create();
            // The dialog is shown before its content is replaced, so the custom layout set next is
            // not overwritten by AlertDialog's own content when it is first shown.
            dialog.show();
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_frequency_scene);

            titleView = (TextView) dialog.findViewById(R.id.tv_title);
            titleView.setText(monitoringMode ? getString(R.string.monitoring_frequency) : getString(R.string.use_scenarios));

            listView = (ListView) dialog.findViewById(R.id.lv_frequency);
            sceneAdapter = new SceneAdapter(this, items);
            listView.setAdapter(sceneAdapter);

            dialog.findViewById(R.id.bt_frequency_cancel).setOnClickListener(this);
            dialog.findViewById(R.id.bt_frequency_sure).setOnClickListener(this);

            // AlertDialog sets this flag when it has no input views; clearing it lets the dialog
            // window work with the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocatorControlV3Response controlResponse = null;

    /**
     * Created with the activity on the main thread, so messages posted by the worker threads are
     * handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                case sceneMessage:
                    if (response == null) {
                        Toast.makeText(SceneActivity.this, R.string.refresh_failed, Toast.LENGTH_LONG).show();
                    } else if (!response.isSuccess()) {
                        Toast.makeText(SceneActivity.this, response.getErrorMessage(SceneActivity.this), Toast.LENGTH_SHORT).show();
                    } else {
                        // A SceneResponse means this was the fetch; any other successful response
                        // is treated as a commit of the pending values.
                        if (response instanceof SceneResponse) {
                            SceneResponse sceneResponse = (SceneResponse) response;
                            scene = pendingScene = sceneSelection = sceneResponse.getScene();
                            // For example, a server scene of 1 with cycle 600 sets all three
                            // frequency fields to index 1.
                            frequencyIndex = pendingFrequencyIndex = frequencySelection = indexOfFrequency(scene, sceneResponse.getCycle());

                            modeNameView.setText(sceneModeName(scene));
                            // The label is built from the server cycle directly because
                            // frequencyValues may still be null when no cycle dialog has been
                            // opened yet.
                            frequencyView.setText(formatDuration(sceneResponse.getCycle()));
                        } else {
                            scene = pendingScene;
                            frequencyIndex = pendingFrequencyIndex;
                            locator.setScene(pendingScene);

                            modeNameView.setText(sceneModeName(scene));
                            // frequencyValues was built for pendingScene when the cycle dialog
                            // opened, so the committed index points into the matching array.
                            frequencyView.setText(formatDuration(frequencyValues[frequencyIndex]));

                            Toast.makeText(SceneActivity.this, R.string.sucess_and_wait, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case controlMessage:
                    if (controlResponse == null || !controlResponse.isSuccess()) {
                        Toast.makeText(SceneActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        // On failure the switch is inverted back to its previous state, since the
                        // user's toggle did not take effect on the device.
                        displacementSwitch.setChecked(!displacementSwitch.isChecked() ? true : false);
                    } else {
                        // Caches the new state on the locator; sceneModeName later reads it to
                        // decide whether to show the displacement row.
                        locator.setDisplacementAlert(displacementSwitch.isChecked() ? 1 : 0);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
