/*
 * Presents the ways to add a member and routes each tap. The scan choice opens ScanTipActivity,
 * while the ID, SN and platform choices all open AddMember_Id_Email and differ only in the
 * "ADDTYPE" extra (1, 2 or 4). Every click passes through BaseActivity's onClick before this
 * class's switch.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Chooses how to add a member: scan a code, or look one up by ID, SN or platform account.
 */
public class AddMemberActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout or finding a view throws, the exception is printed and the
		// screen stays up with none of the later listeners attached.
		try {
			setContentView(R.layout.activity_add_member);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.add_by_scan).setOnClickListener(this);
			findViewById(R.id.add_by_id).setOnClickListener(this);
			findViewById(R.id.add_by_sn).setOnClickListener(this);
			findViewById(R.id.add_by_platform).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One lookup screen serves the ID, SN and platform choices; only the integer in "ADDTYPE"
	 * tells it which lookup to run.
	 */
	private void openLookup(int addType) {
		Intent intent = new Intent(this, AddMember_Id_Email.class);
		intent.putExtra("ADDTYPE", addType);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handling runs first for every click; ids not listed below fall through
		// the switch and do nothing more here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_by_scan:
			startActivity(new Intent(this, ScanTipActivity.class));
			break;
		case R.id.add_by_id:
			openLookup(1);
			break;
		case R.id.add_by_sn:
			openLookup(2);
			break;
		case R.id.add_by_platform:
			openLookup(4);
			break;
		}
	}
}
