/*
 * Shows one check box per weekday, set from the current schedule bits. On save, it writes the
 * checked boxes back as a bit mask into the shared profile being edited.
 */
package com.pridanor.together.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pridanor.together.api.model.ProfileBean;
import com.pridanor.together.commons.CommonUtils;

/**
 * Picks the weekdays of the period being edited: "type" 1 edits TimesModifyAty_new's profile,
 * 2 TimesModifyAty_new_custom's. Bit 0 of the schedule is Monday.
 */
public class WeekActivity extends BaseActivity {
	private ProfileBean profile;
	private CheckBox[] dayBoxes = new CheckBox[CommonUtils.weekdayStringIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_week);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.tv_save).setOnClickListener(this);
			int type = getIntent().getIntExtra("type", 1);
			// The profile is the static field of the editing activity, so that activity sees the
			// saved schedule after this one finishes. Any type other than 2 uses
			// TimesModifyAty_new.
			profile = type == 2 ? TimesModifyAty_new_custom.editingProfile : TimesModifyAty_new.editingProfile;
			int schedule = profile == null ? 0 : profile.getSchedule();
			LinearLayout dayList = (LinearLayout) findViewById(R.id.ll_weekdays);
			for (int day = 0; day < dayBoxes.length; day++) {
				dayBoxes[day] = new CheckBox(this);
				dayBoxes[day].setText(CommonUtils.weekdayStringIds[day]);
				// Box i is checked when bit i is set; schedule 5, for example, checks the first
				// and third boxes.
				dayBoxes[day].setChecked((schedule & (1 << day)) != 0);
				dayList.addView(dayBoxes[day]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_save) {
			int schedule = 0;
			for (int day = 0; day < dayBoxes.length; day++) {
				if (dayBoxes[day].isChecked()) {
					// Each checked box sets its own bit; checking only the second and fourth boxes
					// gives 2 | 8 = 10.
					schedule |= 1 << day;
				}
			}
			// Without a profile the choice is dropped and the activity just closes.
			if (profile != null) {
				profile.setSchedule(schedule);
			}
			finish();
		}
	}
}
