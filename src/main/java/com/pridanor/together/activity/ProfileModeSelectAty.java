/*
 * Lets the user pick a profile mode from a list and either submit it for a device or store it in a
 * custom time profile being edited. The "type" extra chooses the path. Type 0 starts from
 * ProfilesAty_new.currentMode, shows the save button and sends the choice on a worker thread; on
 * success the handler writes it back to currentMode and finishes. Type 1 reads and writes
 * TimesModifyAty_new_custom.editingProfile, hides save, and stores the choice when the user leaves
 * by the back row or the back key. selectedMode equals the list position, which indexes the
 * parallel resource arrays drawn by ProfileModeAdapter.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;

public class ProfileModeSelectAty extends BaseActivity {
    /**
     * These six-entry arrays are indexed by mode number, and the last entry is the custom mode.
     */
    public static int[] profileModeNames = new int[]{R.string.profilemode_safe, R.string.profilemode_dnd, R.string.profilemode_monitoring, R.string.profilemode_track, R.string.profilemode_sleep, R.string.profilemode_custom};
    public static int[] profileModeTips = new int[]{R.string.profilemode_safe_tip, R.string.profilemode_dnd_tip, R.string.profilemode_monitoring_tip, R.string.profilemode_track_tip, R.string.profilemode_sleep_tip, R.string.profilemode_custom_tip};
    private int[] modeIcons = new int[]{R.drawable.profilemode_safe, R.drawable.profilemode_dnd, R.drawable.profilemode_monitoring, R.drawable.profilemode_track, R.drawable.profilemode_sleep, R.drawable.profilemode_custom};

    /**
     * Only five entries with no custom one, so getView reads these two arrays only for positions
     * below 5.
     */
    private int[] modeApplications = new int[]{R.string.profilemode_safe_application, R.string.profilemode_dnd_application, R.string.profilemode_monitoring_application, R.string.profilemode_track_application, R.string.profilemode_sleep_application};
    private int[] modeRatings = new int[]{R.drawable.rating_four, R.drawable.rating_four, R.drawable.rating_two, R.drawable.rating_one, R.drawable.rating_five};
    private int selectedMode;
    private ListView listView;
    private ProfileModeAdapter adapter = new ProfileModeAdapter();
    private ProgressDialog progressDialog = null;

    private ProfileModeResponse response = null;
    private int deviceId;

    //0：设置设备的情景模式  1：编辑自定义时段的模式
    private int type;

    /**
     * Runs after each submit attempt and reads the shared response field, which the worker thread
     * sets before posting.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null)
                    progressDialog.dismiss();
                // A null response means no reply was stored; an unsuccessful one shows the
                // server's own error text.
                if (response == null) {
                    Toast.makeText(ProfileModeSelectAty.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                } else if (!response.isSuccess()) {
                    Toast.makeText(ProfileModeSelectAty.this, response.getErrorMessage(ProfileModeSelectAty.this), Toast.LENGTH_SHORT).show();
                } else {
                    // The chosen mode is written to the static currentMode before finishing, so
                    // the screen that opened this one can pick it up.
                    ProfilesAty_new.currentMode = selectedMode;
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void submitProfileMode() {
        showProgress(getString(R.string.commit_msg));

        new Thread() {
            public void run() {
                super.run();
                try {
                    // selectedMode and deviceId are read on the worker thread, and null and -1 are
                    // passed for the last two arguments.
                    response = RequestFactory.profileMode(ToroApplication.userContext.getSelfId(), deviceId, selectedMode, null, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted from finally, so the dialog is dismissed and a failure toast shown
                    // even when the request throws.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // In custom mode the back row saves the choice into the profile being edited, with
                // no server call.
                if (type == 1)
                    TimesModifyAty_new_custom.editingProfile.setMode(selectedMode);
                finish();
                break;
            case R.id.tv_save:
                submitProfileMode();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.profile_mode_select);

            // The "type" extra must be present; deviceId is read only for type 0, the only path
            // that submits.
            type = getIntent().getExtras().getInt("type");
            if (type == 0) {
                selectedMode = ProfilesAty_new.currentMode;
                deviceId = getIntent().getExtras().getInt("deviceId");
            } else
                selectedMode = TimesModifyAty_new_custom.editingProfile.getMode();

            findViewById(R.id.tv_save).setOnClickListener(this);
            findViewById(R.id.ll_back).setOnClickListener(this);

            //if custom mode, hide submit
            findViewById(R.id.tv_save).setVisibility(type == 0 ? View.VISIBLE : View.GONE);

            listView = (ListView) findViewById(R.id.profilemode_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position is taken directly as the mode number, since rows follow
                    // array order from 0. The redraw moves the check mark.
                    selectedMode = position;
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key does the same write as the back row, and the event is then passed on to
            // the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && type == 1)
                TimesModifyAty_new_custom.editingProfile.setMode(selectedMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    class ProfileModeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Type 1 drops the last entry, the custom mode, so it shows 5 rows; type 0 shows all
            // 6.
            return type == 1 ? profileModeNames.length - 1 : profileModeNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                if (convertView == null)
                    view = LayoutInflater.from(ProfileModeSelectAty.this).inflate(R.layout.profilemode_item, parent, false);
                ((TextView) view.findViewById(R.id.profilemode_name)).setText(profileModeNames[position]);
                ((TextView) view.findViewById(R.id.profilemode_name)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(modeIcons[position]), null, null, null); // img
                ((TextView) view.findViewById(R.id.profilemode_desc)).setText(profileModeTips[position]);

                // Only the row equal to selectedMode shows the check mark; INVISIBLE keeps its
                // space so rows stay aligned.
                view.findViewById(R.id.profilemode_selected).setVisibility(position == selectedMode ? View.VISIBLE : View.INVISIBLE);

                // Rows 0 to 4 show the application text and power-saving rating. Row 5, the custom
                // mode, hides both because those arrays have no sixth entry.
                if (position < 5) {
                    view.findViewById(R.id.profilemode_application_view).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.profilemode_application)).setText(modeApplications[position]);

                    view.findViewById(R.id.profile_mode_power_saving_view).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.mode_rating)).setImageResource(modeRatings[position]);
                } else {
                    view.findViewById(R.id.profilemode_application_view).setVisibility(View.GONE);
                    view.findViewById(R.id.profile_mode_power_saving_view).setVisibility(View.GONE);
                }

                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return view;
            }
        }

    }
}
