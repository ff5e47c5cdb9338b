/*
 * Computes the shown year, month, first weekday and day count once in the constructor, and serves
 * grid cells from them. Positions before firstWeekday are blank, and each later position is day
 * position − firstWeekday + 1. A day is highlighted only when its local midnight is exactly a
 * value in footDates.
 */
package com.pridanor.together.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * One month as a 7-column grid, Sunday first. The shown month is today's month moved by jumpMonth
 * months and jumpYear years. Days that have footprints (local midnight in footDates) are
 * highlighted.
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;
    private CalendarUtils calendarUtils = new CalendarUtils();
    private int showYear;
    private int showMonth;
    private int firstWeekday;
    private int daysInMonth;
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private int padding;
    private ArrayList<Long> footDates = new ArrayList<Long>();

    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
                           int todayYear, int todayMonth, int todayDay) {
        this.context = context;
        this.todayYear = todayYear;
        this.todayMonth = todayMonth;
        this.todayDay = todayDay;
        // Counts months from year 0 so a jump carries across years. For year Y, todayMonth 11 and
        // jumpMonth 3 this gives Y*12+13, so showYear is Y+1 and showMonth is 13 % 12 + 1 = 2.
        int months = (todayYear + jumpYear) * 12 + (todayMonth - 1) + jumpMonth;
        showYear = months / 12;
        showMonth = months % 12 + 1;
        // firstWeekday is used as the number of blank cells before day 1.
        firstWeekday = calendarUtils.getFirstWeekday(showYear, showMonth);
        daysInMonth = calendarUtils.getDaysInMonth(calendarUtils.isLeapYear(showYear), showMonth);
        // 8 dp of vertical cell padding, converted to pixels with the screen density.
        padding = (int) (8 * rs.getDisplayMetrics().density);
    }

    public void setFootDates(ArrayList<Long> footDates) {
        this.footDates = footDates == null ? new ArrayList<Long>() : footDates;
    }

    public int getStartPosition() {
        return firstWeekday;
    }

    /**
     * The position of the last day; getCount is one more, so the grid ends right after it with no
     * trailing blanks.
     */
    public int getEndPosition() {
        return firstWeekday + daysInMonth - 1;
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }

    /**
     * "day.flag": the day of month, then 1 when that day has footprints, else 0.
     */
    public String getDateByPosition(int position) {
        int day = position - firstWeekday + 1;
        return day + "." + (hasFoot(day) ? 1 : 0);
    }

    private boolean hasFoot(int day) {
        // Builds local midnight with the Date constructor (years from 1900, months from 0), and
        // contains needs an exact match, so a stored time that is not local midnight never
        // highlights.
        long time = new Date(showYear - 1900, showMonth - 1, day).getTime();
        return footDates.contains(time);
    }

    @Override
    public int getCount() {
        return getEndPosition() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getDateByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused TextView keeps an earlier cell's look, so each branch below sets the text and
        // background again.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, padding, 0, padding);
        int day = position - firstWeekday + 1;
        if (position < firstWeekday) {
            textView.setText("");
            textView.setBackgroundColor(Color.TRANSPARENT);
            return textView;
        }
        textView.setText(String.valueOf(day));
        // Bold only for today's date in today's month; the footprint highlight is applied
        // separately and can show on the same cell.
        boolean today = showYear == todayYear && showMonth == todayMonth && day == todayDay;
        textView.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (hasFoot(day)) {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.rgb(0x33, 0x99, 0xcc));
        } else {
            textView.setTextColor(Color.DKGRAY);
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
        return textView;
    }
}
