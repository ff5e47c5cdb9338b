/*
 * Shows a list of country names with dialling codes and returns the tapped entry's name and code
 * to the caller. setupList loads the rows through FileUtils.loadCountryNameArrays, then attaches
 * CountryCodeAdapter and the click listener. Both the adapter and onItemClick read the same
 * countries list by position. The adapter picks once, when it is built, whether to use the Chinese
 * or the other header-letter table. Each row's letter comes from matching its code against that
 * table.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.commons.FileUtils;

import java.util.ArrayList;

public class CountryCodeSelect extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Each array holds 0 = display name, 1 = dialling code without "+", and 2 = an extra field
     * read only by the "81" header check.
     */
    private ArrayList<String[]> countries;

    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_countrycode);
    }

    /**
     * The list must be loaded before the adapter is set, because getCount reads countries.size()
     * straight away.
     */
    private void setupList() {
        countries = FileUtils.loadCountryNameArrays(this);
        listView.setAdapter(new CountryCodeAdapter());
        listView.setOnItemClickListener(this);
        // The back control is wired here rather than in findViews, so it only works once setupList
        // has run.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while inflating or loading is printed and swallowed, which can leave the
        // screen without an adapter.
        try {
            setContentView(R.layout.countrycode_layout);
            findViews();
            setupList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands back the raw fields without the "+" shown in the row, so a code of "44" comes back
        // as "44".
        String[] countries = this.countries.get(position);
        Intent data = new Intent();
        data.putExtra("name", countries[0]);
        data.putExtra("code", countries[1]);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    class CountryCodeAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        boolean isChinese = false;

        /**
         * Language is checked once here, so a language change while the list is open does not
         * switch header tables.
         */
        public CountryCodeAdapter() {
            inflater = getLayoutInflater();
            String languageCode = FileUtils.getLanguageCode();
            // A null code counts as not Chinese, and surrounding spaces are trimmed, so " zh "
            // still selects the Chinese table.
            isChinese = languageCode == null ? false : languageCode.trim().equals("zh");
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Unlike in other list screens, only a null convertView triggers inflation, so
            // recycled views are assumed to carry a ViewHolder tag.
            if (convertView == null) {
                // Inflating with a null parent means the item layout's own layout parameters are
                // not applied against the ListView.
                convertView = inflater.inflate(R.layout.country_list_item, null);
                holder = new ViewHolder();
                holder.sortView = (TextView) convertView.findViewById(R.id.tv_sort);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_country);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_areacode);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] countries = CountryCodeSelect.this.countries.get(position);
            // A row gets a header letter only when its code is one of the fixed codes in the
            // active table, so the letters appear on the specific rows that table names.
            if (isChinese) {
                // Each branch compares the code string exactly. In the Chinese table "355" gives
                // "A", while a code such as "3550" matches nothing and falls to the empty letter.
                if (countries[1].equals("355")) {
                    holder.sortView.setText("A");
                } else if (countries[1].equals("1246")) {
                    holder.sortView.setText("B");
                } else if (countries[1].equals("850")) {
                    holder.sortView.setText("C");
                } else if (countries[1].equals("45")) {
                    holder.sortView.setText("D");
                } else if (countries[1].equals("7")) {
                    holder.sortView.setText("E");
                } else if (countries[1].equals("33")) {
                    holder.sortView.setText("F");
                } else if (countries[1].equals("220")) {
                    holder.sortView.setText("G");
                } else if (countries[1].equals("327")) {
                    holder.sortView.setText("H");
                } else if (countries[1].equals("686")) {
                    holder.sortView.setText("J");
                } else if (countries[1].equals("237")) {
                    holder.sortView.setText("K");
                } else if (countries[1].equals("371")) {
                    holder.sortView.setText("L");
                } else if (countries[1].equals("261")) {
                    holder.sortView.setText("M");
                } else if (countries[1].equals("264")) {
                    holder.sortView.setText("N");
                } else if (countries[1].equals("351")) {
                    holder.sortView.setText("P");
                } else if (countries[1].equals("81") && countries[2].equals("440")) {
                    holder.sortView.setText("R");
                } else if (countries[1].equals("503")) {
                    holder.sortView.setText("S");
                } else if (countries[1].equals("992")) {
                    holder.sortView.setText("T");
                } else if (countries[1].equals("502")) {
                    holder.sortView.setText("W");
                } else if (countries[1].equals("30")) {
                    holder.sortView.setText("X");
                } else if (countries[1].equals("1876")) {
                    holder.sortView.setText("Y");
                } else if (countries[1].equals("260")) {
                    holder.sortView.setText("Z");
                } else {
                    // Setting an empty string is needed because recycled views would otherwise
                    // keep the letter of an earlier row.
                    holder.sortView.setText("");
                }
            } else {
                // The non-Chinese table uses its own set of codes. Several codes, such as "1876"
                // and "237", map to different letters than in the Chinese table.
                if (countries[1].equals("93")) {
                    holder.sortView.setText("A");
                } else if (countries[1].equals("1242")) {
                    holder.sortView.setText("B");
                } else if (countries[1].equals("237")) {
                    holder.sortView.setText("C");
                } else if (countries[1].equals("243")) {
                    holder.sortView.setText("D");
                } else if (countries[1].equals("593")) {
                    holder.sortView.setText("E");
                } else if (countries[1].equals("679")) {
                    holder.sortView.setText("F");
                } else if (countries[1].equals("241")) {
                    holder.sortView.setText("G");
                } else if (countries[1].equals("509")) {
                    holder.sortView.setText("H");
                } else if (countries[1].equals("354")) {
                    holder.sortView.setText("I");
                } else if (countries[1].equals("1876")) {
                    holder.sortView.setText("J");
                } else if (countries[1].equals("855")) {
                    holder.sortView.setText("K");
                } else if (countries[1].equals("856")) {
                    holder.sortView.setText("L");
                } else if (countries[1].equals("853")) {
                    holder.sortView.setText("M");
                } else if (countries[1].equals("264")) {
                    holder.sortView.setText("N");
                } else if (countries[1].equals("968")) {
                    holder.sortView.setText("O");
                } else if (countries[1].equals("92")) {
                    holder.sortView.setText("P");
                } else if (countries[1].equals("974")) {
                    holder.sortView.setText("Q");
                } else if (countries[1].equals("40")) {
                    holder.sortView.setText("R");
                } else if (countries[1].equals("1758")) {
                    holder.sortView.setText("S");
                } else if (countries[1].equals("886")) {
                    holder.sortView.setText("T");
                } else if (countries[1].equals("256")) {
                    holder.sortView.setText("U");
                } else if (countries[1].equals("58")) {
                    holder.sortView.setText("V");
                } else if (countries[1].equals("967")) {
                    holder.sortView.setText("Y");
                } else if (countries[1].equals("260")) {
                    holder.sortView.setText("Z");
                } else {
                    // As in the other table, unmatched rows clear the letter left over from
                    // recycling.
                    holder.sortView.setText("");
                }
            }
            holder.nameView.setText(countries[0]);
            // The code is shown with a "+" prefix, but onItemClick returns it without one.
            holder.codeView.setText("+" + countries[1]);
            return convertView;
        }

        /**
         * Caches the three text views so getView does not look them up again for reused rows.
         */
        class ViewHolder {
            TextView sortView;
            TextView nameView;
            TextView codeView;
        }
    }
}
