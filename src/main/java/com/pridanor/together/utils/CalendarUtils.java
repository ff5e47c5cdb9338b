/*
 * Calendar helpers for a month view: the weekday index of a month's first day (Sunday 0 to
 * Saturday 6), the number of days in a month, and the Gregorian leap-year test.
 */
package com.pridanor.together.utils;

import java.util.Calendar;

public class CalendarUtils {

	private int daysInMonth = 0;
	private int firstWeekday = 0;

	public int getFirstWeekday(int y, int m) {
		Calendar c = Calendar.getInstance();
		c.set(y, m - 1, 1); // Calendar 的月份从0开始，所以传入的月份减1
		firstWeekday = c.get(Calendar.DAY_OF_WEEK) - 1; // 周日表示第一天，为0
		return firstWeekday;
	}
	public int getDaysInMonth(boolean isLeapYear, int m) {

		switch (m) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				daysInMonth = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				daysInMonth = 30;
				break;
			case 2:
				if (isLeapYear)
					daysInMonth = 29;
				else
					daysInMonth = 28;
				break;
		}
		 // A month outside 1 to 12 matches no case and returns the value stored by the previous
		 // call, or 0 if there was none.
		 return daysInMonth;
	}
	
	public boolean isLeapYear(int y) {
		 // Example: 2000 and 2024 pass, while 1900 fails both tests.
		 if ((y % 100 == 0) && (y % 400 == 0))
		 return true;
		 else
		 if ((y % 100 != 0) && (y % 4 == 0))
		 return true;
		 else
		 return false;
	}
	
	
}
