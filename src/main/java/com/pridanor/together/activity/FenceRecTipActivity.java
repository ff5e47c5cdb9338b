/*
 * Lets the user choose how a fence alert is delivered (SMS, email or call), how far apart repeated
 * alerts are spaced and how many are sent at most, and returns those choices to the caller as an
 * activity result. onCreate fills the option tables and looks up the device. initViews then labels
 * and wires the three rows of choices, and updateSelections shows the check icons for the indexes
 * passed in the launching intent. Taps go through TypeClickListener, SpaceClickListener and
 * MaxClickListener, and long presses go through onLongClick. All of them update the shared
 * typeIndex, spaceIndex, maxIndex and value fields, which the back button and onKeyDown put into
 * the result intent.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FenceRecTipActivity extends BaseActivity implements View.OnLongClickListener {
    /**
     * Hold the current SMS number, email address and call number; the text of the selected one
     * becomes value.
     */
    private TextView smsTextView;
    private TextView emailTextView;
    private TextView callTextView;

    /**
     * Interval choices in minutes, filled in onCreate as 5, 10, 30 and 60 and indexed by the
     * interval row tags 0 to 3.
     */
    private int[] spaceMinutes = new int[4];

    /**
     * Maximum alert counts, filled in onCreate as 1 to 5 and indexed by the count row tags 0 to 4.
     */
    private int[] maxCounts = new int[5];

    /**
     * Selected position in each of the three rows; these indexes are what is returned, not the
     * minutes or counts themselves.
     */
    private int typeIndex, spaceIndex, maxIndex;
    /**
     * Check icons for each row, added in the same order as the row tags so that list position
     * equals tag.
     */
    private ArrayList<ImageView> typeCheckIcons = new ArrayList<ImageView>();
    private ArrayList<ImageView> spaceCheckIcons = new ArrayList<ImageView>();
    private ArrayList<ImageView> maxCheckIcons = new ArrayList<ImageView>();

    /**
     * Dialog titles for SMS, email and call, indexed by the same 0 to 2 numbers as the type row
     * tags.
     */
    private String[] titles = new String[3];
    /**
     * Address or number for the selected delivery type, returned as rec_value; it is replaced
     * whenever a type is chosen or a contact is saved.
     */
    private String value = "";
    /**
     * Last index passed to showCheckedIcons, overwritten by every call whichever row it was for.
     */
    private int selectedIndex = 0;
    /**
     * Looked up from the deviceId extra in onCreate; initViews dereferences it, so it must be set
     * before initViews runs.
     */
    private Device device;

    /**
     * Binds tags, listeners and labels for all three rows and fills the contact text views from
     * the intent extras or the user's own profile. It reads spaceMinutes, maxCounts, titles and
     * device, so onCreate calls it only after setting them. Any exception, such as a null extras
     * bundle, is printed and the remaining setup is skipped.
     */
    private void initViews() {
        try {
            View typeView1 = findViewById(R.id.rec_type_view1);
            // Tags are 0 for SMS, 1 for email and 2 for call. The same number indexes titles, typeCheckIcons
            // and the index checks in the dialogs.
            typeView1.setTag(0);
            View typeView2 = findViewById(R.id.rec_type_view2);
            typeView2.setTag(1);
            View typeView3 = findViewById(R.id.rec_type_view3);
            typeView3.setTag(2);

            typeView1.setOnLongClickListener(this);
            typeView2.setOnLongClickListener(this);
            typeView3.setOnLongClickListener(this);
            Bundle args=getIntent().getExtras();
            int deviceType=args.getInt("deviceType");
            // A deviceType extra of 4, 5 or 6 hides the SMS row and its divider; otherwise the
            // device config is checked for "sms" and a failed check hides them too. The config
            // check, and its use of device, runs only when deviceType is none of those three
            // values.
            if (deviceType==4 || deviceType==5 || deviceType==6 || !CommonUtils.checkDeviceConfig(device.getDeviceType(), device, "sms")) {
                typeView1.setVisibility(View.GONE);
                this.findViewById(R.id.h_line).setVisibility(View.GONE);
            }
            typeCheckIcons.add((ImageView) findViewById(R.id.rec_type_chcked1));
            typeCheckIcons.add((ImageView) findViewById(R.id.rec_type_chcked2));
            typeCheckIcons.add((ImageView) findViewById(R.id.rec_type_chcked3));

            View spaceView1 = findViewById(R.id.rec_space_view1);
            spaceView1.setTag(0);
            View spaceView2 = findViewById(R.id.rec_space_view2);
            spaceView2.setTag(1);
            View spaceView3 = findViewById(R.id.rec_space_view3);
            spaceView3.setTag(2);
            View spaceView4 = findViewById(R.id.rec_space_view4);
            spaceView4.setTag(3);

            spaceCheckIcons.add((ImageView) findViewById(R.id.rec_space_chcked1));
            spaceCheckIcons.add((ImageView) findViewById(R.id.rec_space_chcked2));
            spaceCheckIcons.add((ImageView) findViewById(R.id.rec_space_chcked3));
            spaceCheckIcons.add((ImageView) findViewById(R.id.rec_space_chcked4));

            View maxView1 = findViewById(R.id.rec_max_view1);
            maxView1.setTag(0);
            View maxView2 = findViewById(R.id.rec_max_view2);
            maxView2.setTag(1);
            View maxView3 = findViewById(R.id.rec_max_view3);
            maxView3.setTag(2);
            View maxView4 = findViewById(R.id.rec_max_view4);
            maxView4.setTag(3);
            View maxView5 = findViewById(R.id.rec_max_view5);
            maxView5.setTag(4);

            typeView1.setOnClickListener(new TypeClickListener());
            typeView2.setOnClickListener(new TypeClickListener());
            typeView3.setOnClickListener(new TypeClickListener());

            spaceView1.setOnClickListener(new SpaceClickListener());
            spaceView2.setOnClickListener(new SpaceClickListener());
            spaceView3.setOnClickListener(new SpaceClickListener());
            spaceView4.setOnClickListener(new SpaceClickListener());

            maxView1.setOnClickListener(new MaxClickListener());
            maxView2.setOnClickListener(new MaxClickListener());
            maxView3.setOnClickListener(new MaxClickListener());
            maxView4.setOnClickListener(new MaxClickListener());
            maxView5.setOnClickListener(new MaxClickListener());

            maxCheckIcons.add((ImageView) findViewById(R.id.rec_max_chcked1));
            maxCheckIcons.add((ImageView) findViewById(R.id.rec_max_chcked2));
            maxCheckIcons.add((ImageView) findViewById(R.id.rec_max_chcked3));
            maxCheckIcons.add((ImageView) findViewById(R.id.rec_max_chcked4));
            maxCheckIcons.add((ImageView) findViewById(R.id.rec_max_chcked5));

            TextView spaceTime1 = (TextView) findViewById(R.id.rec_space_time1);
            TextView spaceTime2 = (TextView) findViewById(R.id.rec_space_time2);
            TextView spaceTime3 = (TextView) findViewById(R.id.rec_space_time3);
            TextView spaceTime4 = (TextView) findViewById(R.id.rec_space_time4);

            spaceTime1.setText(spaceMinutes[0] + getString(R.string.date_min));
            spaceTime2.setText(spaceMinutes[1] + getString(R.string.date_min));
            spaceTime3.setText(spaceMinutes[2] + getString(R.string.date_min));
            // The last interval is labelled in hours: 60 / 60 gives 1, followed by the hour
            // string. Integer division drops any remainder, so 90 would also show 1.
            spaceTime4.setText((spaceMinutes[3] / 60) + getString(R.string.date_hour));

            TextView maxTime1 = (TextView) findViewById(R.id.rec_max_time1);
            TextView maxTime2 = (TextView) findViewById(R.id.rec_max_time2);
            TextView maxTime3 = (TextView) findViewById(R.id.rec_max_time3);
            TextView maxTime4 = (TextView) findViewById(R.id.rec_max_time4);
            TextView maxTime5 = (TextView) findViewById(R.id.rec_max_time5);

            // Each label reads its count from maxCounts, so changing the table in onCreate changes
            // these labels as well.
            maxTime1.setText(maxCounts[0] + getString(R.string.fence_rec_count));
            maxTime2.setText(maxCounts[1] + getString(R.string.fence_rec_count));
            maxTime3.setText(maxCounts[2] + getString(R.string.fence_rec_count));
            maxTime4.setText(maxCounts[3] + getString(R.string.fence_rec_count));
            maxTime5.setText(maxCounts[4] + getString(R.string.fence_rec_count));

            // Profile of the signed-in user, used as the fallback whenever the intent carries no
            // contact for a type.
            Device userContext = ToroApplication.userContext.getSelf();
            smsTextView = (TextView) findViewById(R.id.fence_rec_sms);
            emailTextView = (TextView) findViewById(R.id.fence_rec_email);
            callTextView = (TextView) findViewById(R.id.fence_rec_call);

            getIntent().getExtras().getInt("type");
            // Previously saved contacts arrive as by_sms, by_email and by_call; an empty or absent
            // extra falls back to the profile's mobile number or email.
            String by_sms = getIntent().getExtras().getString("by_sms");
            String by_email = getIntent().getExtras().getString("by_email");
            String by_call = getIntent().getExtras().getString("by_call");

            if ("".equals(by_sms) || by_sms == null) {
                smsTextView.setText(userContext.getMobile());
            } else
                smsTextView.setText(by_sms);

            if ("".equals(by_email) || by_email == null) {
                emailTextView.setText(userContext.getEmail());
            } else
                emailTextView.setText(by_email);

            if ("".equals(by_call) || by_call == null) {
                // Calls fall back to the same mobile number that SMS uses.
                callTextView.setText(userContext.getMobile());
            } else
                callTextView.setText(by_call);

            // If the SMS row is shown and there is still no SMS number after the fallback, the
            // input dialog opens right away.
            if (typeView1.getVisibility() == View.VISIBLE && ("".equals(smsTextView.getText().toString()) || smsTextView.getText().toString() == null)) {
                // The dialog's OK handler runs only after onCreate has returned, so a number
                // entered there overrides the typeIndex and value that onCreate sets from the
                // extras.
                showInputDialog(smsTextView, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the incoming selection in all three rows; each row is handled independently by
     * showCheckedIcons.
     */
    private void updateSelections(int typeIndex, int spaceIndex, int maxIndex) {
        try {
            showCheckedIcons(typeCheckIcons, typeIndex);
            showCheckedIcons(spaceCheckIcons, spaceIndex);
            showCheckedIcons(maxCheckIcons, maxIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes only the icon at index visible and hides the others, so one check shows per row. An
     * index outside 0 to size-1 hides every icon in the row; for example, index 4 on the four
     * interval icons leaves none shown.
     */
    private void showCheckedIcons(ArrayList<ImageView> checkIcons, int index) {
        try {
            selectedIndex = index;
            for (int i = 0; i < checkIcons.size(); i++) {
                ImageView icon = checkIcons.get(i);
                if (i == index) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a contact for the type at index (0 SMS, 1 email, 2 call) and writes it into
     * textView. Index 1 is validated as an email and indexes 0 and 2 as a phone number. Invalid or
     * blank input shows a toast and returns without calling dismiss. A valid entry also selects
     * that type, updating typeIndex, value and the type check icons.
     */
    private void showInputDialog(final TextView textView, final int index) {
        try {
            final EditText input = new EditText(this);
            // Only SMS and email get a hint; the call dialog opens with an empty, unhinted field.
            if (index == 0) {
                input.setHint(R.string.sms_rec_number);
            } else if (index == 1) {
                input.setHint(R.string.edit_email);
            }
            input.setSingleLine(true);
            new AlertDialog.Builder(this).setTitle(titles[index]).setView(input)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The input is trimmed, so an entry of only spaces counts as blank and
                            // takes the else branch.
                            String value = input.getText().toString().trim();
                            if (!"".equals(value) && value != null) {
                                if (index==1) {
                                    if (!CommonUtils.isEmail(value)) {
                                        // keep the dialog open on invalid input
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast toast = Toast.makeText(getBaseContext(), R.string.edit_email_error, Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                } else if (index==2 || index==0) {
                                    if (!CommonUtils.isPhoneNumber(value, 1)) {
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast toast = Toast.makeText(getBaseContext(), R.string.reg_phone_len_tip, Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                }
                            } else {
                                // For blank input, a warning is shown and the method returns
                                // before dismiss, just as it does for invalid input.
                                Toast.makeText(getBaseContext(), R.string.setting_msg_null,  Toast.LENGTH_SHORT).show();
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // This step is reached only after the value passed the check for its
                            // type.
                            textView.setText(value);
                            try {
                                // Sets mShowing back to true, undoing any false left by an earlier
                                // invalid attempt, before dismiss() is called.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Saving a contact also selects its type, so the entered text becomes
                            // the returned rec_value.
                            typeIndex = index;
                            FenceRecTipActivity.this.value = value;
                            showCheckedIcons(typeCheckIcons, typeIndex);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Cancel also restores mShowing to true first, because an earlier
                                // invalid OK may have set it to false.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Follows the same validation and save steps as showInputDialog, but it is reached by a long
     * press and the field is prefilled with textView's current text, with no hint. This lets a
     * contact that is already saved be changed. A valid edit selects that type exactly as a first
     * entry does.
     */
    public void showEditDialog(final TextView textView, final int index) {
        try {
            final EditText input = new EditText(this);
            // Prefilled with the trimmed current text, so pressing OK without changes still
            // revalidates the value and selects that type.
            input.setText(textView.getText().toString().trim());
            input.setSingleLine(true);
            new AlertDialog.Builder(this).setTitle(titles[index]).setView(input)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = input.getText().toString().trim();
                            if (!"".equals(value) && value != null) {
                                if (index==1) {
                                    if (!CommonUtils.isEmail(value)) {
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                            Toast toast = Toast.makeText(getBaseContext(), R.string.edit_email_error, Toast.LENGTH_LONG);
                                            toast.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                } else if (index==2 || index==0) {
                                    if (!CommonUtils.isPhoneNumber(value, 1)) {
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Toast toast = Toast.makeText(getBaseContext(), R.string.reg_phone_len_tip, Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                }
                            } else {
                                Toast.makeText(getBaseContext(), R.string.setting_msg_null,  Toast.LENGTH_SHORT).show();
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            textView.setText(value);
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            typeIndex = index;
                            FenceRecTipActivity.this.value = value;
                            showCheckedIcons(typeCheckIcons, typeIndex);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tables and titles are filled before initViews because initViews builds the row labels and
     * dialog titles from them. In the other order, every label would start with 0 and the
     * auto-opened SMS dialog would have no title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.radius_rec_layout);
            spaceMinutes[0] = 5;
            spaceMinutes[1] = 10;
            spaceMinutes[2] = 30;
            spaceMinutes[3] = 60;
            maxCounts[0] = 1;
            maxCounts[1] = 2;
            maxCounts[2] = 3;
            maxCounts[3] = 4;
            maxCounts[4] = 5;
            titles[0] = getString(R.string.fence_rec_sms);
            titles[1] = getString(R.string.fence_rec_email);
            titles[2] = getString(R.string.fence_rec_phone);
            int fenceId = getIntent().getExtras().getInt("deviceId");
            // getDeviceOrSelf receives the deviceId extra; initViews needs the stored result for
            // the SMS config check.
            device = ToroApplication.userContext.getDeviceOrSelf(fenceId);
            initViews();

            Bundle args = getIntent().getExtras();
            args.getInt("type", 0);
            // Selections arrive as rec_type_index, rec_space_index and rec_max_index; a missing
            // key yields 0, the first option in each row.
            typeIndex = args.getInt("rec_type_index");
            spaceIndex = args.getInt("rec_space_index");
            maxIndex = args.getInt("rec_max_index");

            // Runs after initViews so the icon lists are already filled; with empty lists, no icon
            // would change.
            updateSelections(typeIndex, spaceIndex, maxIndex);

            View back = this.findViewById(R.id.ll_back);
            // Back returns the four selections as RESULT_OK under rec_typeIndex, rec_value,
            // rec_SpaceIndex and rec_MaxIndex. These names differ from the keys read on entry.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("rec_typeIndex", typeIndex);
                    intent.putExtra("rec_value", value);
                    intent.putExtra("rec_SpaceIndex", spaceIndex);
                    intent.putExtra("rec_MaxIndex", maxIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // Seeds value from the text view that matches the incoming type: 1 reads the email
            // view, 2 the call view and any other number the SMS view. It runs last so the views
            // already hold the extras or profile fallbacks; for example, rec_type_index 2 with no
            // by_call yields the user's mobile number.
            value = (typeIndex == 1 ? emailTextView : typeIndex == 2 ? callTextView : smsTextView).getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the same result as the back button on every key press, not only the back key, and
     * then leaves the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        intent.putExtra("rec_typeIndex", typeIndex);
        intent.putExtra("rec_value", value);
        intent.putExtra("rec_SpaceIndex", spaceIndex);
        intent.putExtra("rec_MaxIndex", maxIndex);
        setResult(RESULT_OK, intent);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a tap on a type row. If that row's contact is blank, it opens showInputDialog to get
     * one first. Otherwise it selects the type at once and stores the contact in value.
     */
    class TypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // A view without an Integer tag makes this cast throw, which the catch below
                // prints.
                switch ((Integer) v.getTag()) {
                    case 0:
                        String sms = smsTextView.getText().toString().trim();
                        if ("".equals(sms) || sms == null) {
                            showInputDialog(smsTextView, (Integer) v.getTag());
                        } else {
                            // typeIndex and value change together here, so the returned value
                            // always belongs to the tapped type.
                            typeIndex = (Integer) v.getTag();
                            FenceRecTipActivity.this.value = sms;
                            showCheckedIcons(typeCheckIcons, typeIndex);
                        }
                        break;
                    case 1:
                        String email = emailTextView.getText().toString().trim();
                        if ("".equals(email) || email == null) {
                            showInputDialog(emailTextView, (Integer) v.getTag());
                        } else {
                            typeIndex = (Integer) v.getTag();
                            FenceRecTipActivity.this.value = email;
                            showCheckedIcons(typeCheckIcons, typeIndex);
                        }
                        break;
                    case 2:
                        String call = callTextView.getText().toString().trim();
                        if ("".equals(call)) {
                            showInputDialog(callTextView, (Integer) v.getTag());
                        } else {
                            typeIndex = (Integer) v.getTag();
                            FenceRecTipActivity.this.value = call;
                            showCheckedIcons(typeCheckIcons, typeIndex);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A tap on an interval row stores its tag as spaceIndex; the minutes themselves are never
     * returned.
     */
    class SpaceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                spaceIndex = (Integer) v.getTag();
                showCheckedIcons(spaceCheckIcons,spaceIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A tap on a count row stores its tag 0 to 4 as maxIndex; for example, the third row gives 2,
     * which the table maps to 3 alerts.
     */
    class MaxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                maxIndex = (Integer) v.getTag();
                showCheckedIcons(maxCheckIcons,maxIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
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

    /**
     * A long press on a type row opens showEditDialog, so a contact can be changed even when one
     * is already set. Returning true marks the long press as handled, so the row's click listener
     * does not also run.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            switch ((Integer) v.getTag()) {
                case 0: {
                    showEditDialog(smsTextView, (Integer) v.getTag());
                } break;
                case 1: {
                    showEditDialog(emailTextView, (Integer) v.getTag());
                } break;
                case 2: {
                    showEditDialog(callTextView, (Integer) v.getTag());
                } break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
