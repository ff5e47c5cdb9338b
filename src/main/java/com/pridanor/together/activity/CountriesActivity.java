/*
 * Lets the user pick a country, or a time zone, from a list read from the countries.txt asset and
 * hands the choice back to the caller as a result. onCreate loads the lines with loadCountries and
 * sorts them with CountryComparator. CountryListAdapter then renders each comma-separated line,
 * and onItemClick splits the chosen line and returns its fields. The language value and the mode
 * read from the "crOrTimeZone" extra are shared by all three: language picks the name column and
 * the sort rule, and mode picks the title and whether a UTC offset is shown.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanor.together.commons.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountriesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    TextView titleView = null;
    ListView listView = null;
    CountryListAdapter adapter = null;
    ArrayList<String> countries = new ArrayList<>();
    String language = "";
    /**
     * 0 shows the country title; any other value shows the time zone title, and only 1 adds the
     * UTC offset column.
     */
    private int mode = 0;

    /**
     * Reads the asset as UTF-8, one list entry per line. On any failure it returns the lines read
     * so far, which may be none, so callers get an empty list rather than an exception.
     */
    public static ArrayList<String> loadCountries(Context context) {
        ArrayList<String> countries = new ArrayList<>();
        try {
            InputStream input = context.getAssets().open("countries.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
            String line = "";
            // The first line is a header and is read and discarded, so a file with only a header
            // gives an empty list.
            if ((line = reader.readLine()) != null) {      //skip title
            }
            while ((line = reader.readLine()) != null) {
                countries.add(line);
            }
            reader.close();
            input.close();
        } catch (Exception e) {

        }
        return countries;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.countries);
            language = CommonUtils.getLanguage();
            if (getIntent().getExtras() != null) {
                mode = getIntent().getExtras().getInt("crOrTimeZone", 0);
            }
            countries = CountriesActivity.loadCountries(this);
            // Sorting happens once, before the adapter is set, so list positions in getView and
            // onItemClick refer to the same sorted order.
            Collections.sort(countries, new CountryComparator());
            findViewById(R.id.ll_back).setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.title);
            listView = (ListView) findViewById(R.id.countriesListView);
            titleView.setText(mode == 0 ? R.string.countris : R.string.timezone);
            listView.setAdapter(adapter = new CountryListAdapter());
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            String item = countries.get(position);
            Intent intent = new Intent();
            // This local array hides the list field of the same name. Fields are 0 = name, 1 =
            // name used for "zh", 2 = UTC offset, 3 = value, 4 = mcc.
            String[] countries = item.split(",");
            if ("zh".equals(language)) {
                intent.putExtra("name", countries[1]);
            } else {
                intent.putExtra("name", countries[0]);
            }
            // A line with fewer than five fields throws here. The exception is caught, so no
            // result is set and the activity stays open.
            intent.putExtra("value", countries[3]);
            intent.putExtra("mcc", countries[4]);
            setResult(Activity.RESULT_OK, intent);
            finish();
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

    class CountryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return getCountry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {
                // A recycled view without a holder tag is treated like a new one and inflated
                // again.
                if (convertView == null || convertView.getTag() == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(CountriesActivity.this).inflate(R.layout.countries_list_item, parent, false);
                    holder.nameView = (TextView) convertView.findViewById(R.id.countriesName);
                    holder.timeZoneView = (TextView) convertView.findViewById(R.id.timeZone);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String item = countries.get(position);
                String[] countries = item.split(",");
                if ("zh".equals(language)) {
                    holder.nameView.setText(countries[1]);
                } else {
                    holder.nameView.setText(countries[0]);
                }
                if (mode == 1) {
                    // The offset gets a "+" unless it already starts with "-": "8" becomes "UTC+8"
                    // and "-5" becomes "UTC-5".
                    holder.timeZoneView.setText("UTC" + (countries[2].startsWith("-") ? countries[2] : ("+" + countries[2])));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public String getCountry(int position) {
            return countries.get(position);
        }

        public class ViewHolder {
            TextView nameView = null;
            TextView timeZoneView = null;
        }
    }

    /**
     * Raw Comparator, so compare casts both arguments to String.
     */
    class CountryComparator implements Comparator {
        Collator collator = Collator.getInstance(java.util.Locale.CHINA);

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCountries((String) lhs, (String) rhs);
        }

        public int compareCountries(String country1, String country2) {
            int value = 0;
            // For "zh" the second field is compared with a Chinese-locale Collator, and the result
            // is reduced to -1, 0 or 1.
            if ("zh".equals(language)) {
                if (collator.compare(country1.split(",")[1], country2.split(",")[1]) > 0) {
                    value = 1;
                } else if (collator.compare(country1.split(",")[1], country2.split(",")[1]) < 0) {
                    value = -1;
                }
            } else {
                // Otherwise String.compareTo on the first field is used, which is case-sensitive
                // and goes by char value, so "Zambia" sorts before "albania".
                value = country1.split(",")[0].compareTo(country2.split(",")[0]);
            }
            return value;
        }
    }

}
