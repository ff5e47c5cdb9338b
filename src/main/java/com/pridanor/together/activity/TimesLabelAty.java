/*
 * Lets the user type or pick a label and hands it back to the screen that opened it. The "type"
 * extra chooses both the preset list shown and where the label goes. Types 0 and 1 write it
 * straight into a static profile or alarm held by another activity; any other type returns it as
 * the "label" extra of a RESULT_OK intent. Both the on-screen back control and the hardware back
 * key check the label before saving it.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimesLabelAty extends BaseActivity {
	
	/**
	 * The adapter reads presetLabels each time it draws, so it can be created before
	 * initPresetLabels runs.
	 */
	private TimesLabelAdapter adapter = new TimesLabelAdapter();
	private EditText labelInput;
	/**
	 * Holds string resource ids. It stays null for types outside 0 to 3, and the adapter treats
	 * null as an empty list.
	 */
	private int[] presetLabels;
	private int type;
	private ListView labelList;
	
	private void initPresetLabels(){
		try {
			// If the intent has no extras, the exception is caught before type is set, so type
			// keeps its default 0 and no presets load.
			type=getIntent().getExtras().getInt("type");
			if(type==0){
				presetLabels = new int[] {
				R.string.school,
				R.string.on_class,
				R.string.after_school,
				R.string.home,
				R.string.rest,
				R.string.activity};
			}else if(type==1){
				presetLabels = new int[] {
					R.string.getup,
					R.string.attendclass,
					R.string.noonbreak,
					R.string.rest};
			}
			else if(type==2){
				presetLabels = new int[] {
					R.string.home_wifi,
					R.string.company_wifi,
					R.string.school_wifi,
					R.string.garage_wifi};
			}else if(type==3){
				presetLabels = new int[] {
					R.string.home_wifi,
					R.string.company_wifi,
					R.string.school_wifi};
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isLabelValid() {
		// Matches a whole string that contains none of ! @ # - $ % ^ & * ( ) { } or a double
		// quote, so "Home" passes and "A&B" fails. An empty string also matches, so callers check
		// for emptiness separately.
		String patternStr = "[^!@#\\-$%\\^&*&\\(\\)\\{\\}\"]*";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(labelInput.getText().toString().trim());
		if(matcher.matches()){
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				// Rejects empty or whitespace-only input, then anything over 14 characters after
				// trimming, then forbidden characters. Each failure shows a toast and leaves the
				// screen open.
				if(labelInput.getText().toString().trim().length()==0){
					Toast.makeText(this, R.string.label_cannt_be_null, Toast.LENGTH_SHORT).show();
					break;
				}
				if(labelInput.getText().toString().trim().length()>14){
					Toast.makeText(this, R.string.label_name_len, Toast.LENGTH_SHORT).show();
					break;
				}
				if(!isLabelValid()){
					Toast.makeText(this, R.string.label_invalid, Toast.LENGTH_SHORT).show();
					break;
				}
				// The trimmed text goes to the shared object for types 0 and 1, or into the result
				// intent otherwise, before the screen finishes.
				if(type==0){
					TimesModifyAty_new_custom.editingProfile.setLabel(labelInput.getText().toString().trim());
				}else if(type==1){
					AlarmModifyActivity.editingAlarm.setLabel(labelInput.getText().toString().trim());
				}else{
					Intent i = new Intent();
					i.putExtra("label", labelInput.getText().toString().trim());
					setResult(RESULT_OK, i);
				}
				
				finish();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.times_label);
			initPresetLabels();
			labelInput = (EditText)findViewById(R.id.label);
			// Prefills the field from the same place the label will be written to, so the user
			// edits the current value.
			if(type==0){
				labelInput.setText(TimesModifyAty_new_custom.editingProfile.getLabel());
			}else if(type==1){
				labelInput.setText(AlarmModifyActivity.editingAlarm.getLabel());
			}else{
				labelInput.setText(getIntent().getStringExtra("label"));
			}
			
			labelList = (ListView)findViewById(R.id.times_label_list);
			
			labelList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// setText with a resource id shows that string. The position indexes
					// presetLabels directly, which matches the adapter's row order.
					labelInput.setText(presetLabels[position]);
				}
			});
			
			findViewById(R.id.ll_back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows reuse the week list item layout with its selection marker hidden. getItem and getItemId
	 * return null and 0 and are not used by this screen.
	 */
	private class TimesLabelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return presetLabels == null ? 0 : presetLabels.length;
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
			
			// Inflates a row only when no recycled row is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(TimesLabelAty.this).inflate(
						R.layout.week_list_item, parent, false);
			}

			TextView labelView = (TextView) convertView
					.findViewById(R.id.week_value);

			labelView.setText(presetLabels[position]);
			
			convertView.findViewById(R.id.isSelect).setVisibility(View.GONE);
			
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Unlike the on-screen back control, this accepts an empty label. When a check fails
			// it returns false without calling super, so the default back handling is skipped.
			// Otherwise it stores the label and lets super handle back as usual.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(labelInput.getText().toString().trim().length()>14){
					Toast.makeText(this, R.string.label_name_len, Toast.LENGTH_SHORT).show();
					return false;
				}
				if(!isLabelValid()){
					Toast.makeText(this, R.string.label_invalid, Toast.LENGTH_SHORT).show();
					return false;
				}
				if(type==0){
					TimesModifyAty_new_custom.editingProfile.setLabel(labelInput.getText().toString().trim());
				}else if(type==1){
					AlarmModifyActivity.editingAlarm.setLabel(labelInput.getText().toString().trim());
				}else{
					Intent i = new Intent();
					i.putExtra("label", labelInput.getText().toString().trim());
					setResult(RESULT_OK, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

}
