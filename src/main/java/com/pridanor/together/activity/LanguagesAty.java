/*
 * Builds one row per string-resource id in AdvancedSettingActivity.languageNames, in array order,
 * so a row's position equals its index in that array. A tap returns that position with RESULT_OK
 * and finishes.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a device language; returns its index into AdvancedSettingActivity.languageNames as "position".
 */
public class LanguagesAty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_languages);
			setTitleText(R.string.lang_title);
			List<String> names = new ArrayList<String>();
			// Array order is kept so the returned position can be used directly as an index into
			// languageNames.
			for (int name : AdvancedSettingActivity.languageNames) {
				names.add(getString(name));
			}
			ListView listView = (ListView) findViewById(R.id.languages_list);
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setResult(RESULT_OK, new Intent().putExtra("position", position));
					finish();
				}
			});
			findViewById(R.id.msg_back).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
