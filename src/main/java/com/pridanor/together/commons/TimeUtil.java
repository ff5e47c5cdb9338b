/*
 * Converts millisecond timestamps into display strings: relative ages, clock times, today and
 * yesterday labels and start～end ranges, in the device's default time zone with localized strings
 * from Context. Day comparisons go through localDayIndex, which turns an instant into a local day
 * number, while formatTimeRange combines toDayStart, formatDateTime and minute differences to
 * choose among many wordings. Number formatting shares one static DecimalFormat whose pattern is
 * replaced on each call.
 */
package com.pridanor.together.commons;

import android.content.Context;

import com.pridanor.together.activity.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 * Shared by formatDouble and formatFloat; each call applies its own pattern first, and that
	 * pattern stays set afterwards.
	 */
	private static DecimalFormat numberFormat = new DecimalFormat();

	/**
	 * Returns local midnight of the given day by printing it as yyyy/MM/dd and parsing that back,
	 * which drops the time of day; returns 0 if parsing fails.
	 */
	public static Long toDayStart(Long timeStr) {
		long currentDay = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String currentTime = sdf.format(timeStr);
		try {
			SimpleDateFormat currentDfs = new SimpleDateFormat("yyyy/MM/dd");
			Date date;
			date = currentDfs.parse(currentTime);
			currentDay = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentDay;
	}

	/**
	 * Applies pattern to the shared formatter, e.g. formatDouble(3.14159, "0.00") gives "3.14".
	 */
	public static String formatDouble(double value, String pattern) {
		numberFormat.applyPattern(pattern);
		return numberFormat.format(value);
	}

	/**
	 * The float is widened to double before formatting, so 0.1f under a pattern with many decimals
	 * prints its binary error digits.
	 */
	public static String formatFloat(float value, String pattern) {
		numberFormat.applyPattern(pattern);
		return numberFormat.format(value);
	}

	/**
	 * Month/day with 24-hour time and seconds, in the default time zone.
	 */
	public static String formatTime(long timestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * Describes how long ago timestamp was in whole units truncated toward zero: 24 hours or more
	 * reports days, 1 to 23 hours reports hours, 2 to 59 minutes reports minutes, anything shorter
	 * reports just now. For example, 90 minutes ago gives diffHours 1 and the hour string, and 49
	 * hours gives 2 days. A future timestamp gives negative differences and falls through to just
	 * now.
	 */
	public static String formatRelativeTime(Context context, long timestamp) {
		String time = null;
		long diffday = 0, diffHours = 0, diffMins = 0;

		Date now = new Date();
		Date deviceUpdateTime = new Date(timestamp);
		diffHours = ((now.getTime() - deviceUpdateTime.getTime()) / (3600 * 1000));
		if (diffHours >= 24) {
			diffday = (diffHours / 24);
			time = String.format(
					context.getString(R.string.power_msg_day_ago),
					String.valueOf(diffday));
		} else if (diffHours >= 1)
			time = String.format(
					context.getString(R.string.power_msg_hour_ago),
					String.valueOf(diffHours));
		else {
			diffMins = ((now.getTime() - deviceUpdateTime.getTime()) / (60 * 1000));
			if (diffMins >= 2) {
				time = String.format(
						context.getString(R.string.power_msg_minute_ago),
						String.valueOf(diffMins));
			} else
				time = context
						.getString(R.string.power_msg_update_justnow);
		}
		return time;
	}

	/**
	 * Compares local calendar days, including the year. A difference of exactly 1 counts as
	 * yesterday, also across month and year boundaries.
	 */
	public static String formatDateTime(Context context, long timestamp,
			String pattern) {
		String time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		String dateStr = sdf.format(new Date(timestamp));
		SimpleDateFormat sdfNowDate = new SimpleDateFormat("MMdd");
		String dateNowStr = sdfNowDate.format(new Date(System
				.currentTimeMillis()));
		int dateInt = localDayIndex(timestamp);
		int dateNowInt = localDayIndex(System.currentTimeMillis());
		// The same day shows only HH:mm, the previous day puts the yesterday string directly
		// before HH:mm with no separator, and any other day, earlier or later, uses the caller's
		// pattern.
		if (dateNowInt == dateInt) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			time = dateFormat.format(new Date(timestamp));
		} else if ((dateNowInt - dateInt) == 1) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String timeStr = dateFormat.format(new Date(timestamp));
			time = context.getString(R.string.yesterday) + timeStr;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			time = dateFormat.format(new Date(timestamp));
		}
		return time;
	}

	public static String formatWithPattern(String pattern, long timestamp) {
		return new SimpleDateFormat(pattern).format(new Date(timestamp));
	}

	/** Sequential local day number of the given millisecond time. */
	private static int localDayIndex(long timestamp) {
		// Adds the zone and DST offsets in force at that instant to the UTC milliseconds, then
		// divides by 86400000 ms per day; in a UTC+8 zone an instant at 20:00 UTC gains 28,800,000
		// ms and lands in the next day's index, matching the local calendar.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp);
		return (int) ((timestamp + c.get(Calendar.ZONE_OFFSET) + c
				.get(Calendar.DST_OFFSET)) / 86400000L);
	}

	/**
	 * True only when the range is a single point, start equal to end, on today's local date and at
	 * most 2 whole minutes old. A null array, fewer than two entries or both entries zero give
	 * false. The minute difference truncates, so an end 2 min 59 s ago still yields 2 and passes,
	 * and a future end yields a negative value and passes too.
	 */
	public static boolean isRecentUpdate(Context context, long[] timeRangs) {
		boolean isUpdate = true;
		if (timeRangs == null || timeRangs.length < 2
				|| (timeRangs[0] == 0 && timeRangs[1] == 0)) {
			isUpdate = false;
		} else {
			long startTimestamp = timeRangs[0];
			long endTimestamp = timeRangs[1];

			long endDiff = (System.currentTimeMillis() - endTimestamp)
					/ (1000 * 60);
			// 当前时间
			SimpleDateFormat nowTime = new SimpleDateFormat("yyMMdd");
			String nowTimeStr = nowTime.format(new Date(System
					.currentTimeMillis()));
			// 开始时间
			SimpleDateFormat startTime = new SimpleDateFormat("yyMMdd");
			String startTimeStr = startTime.format(new Date(startTimestamp));
			// The yyMMdd strings parse as integers, so a difference of 0 means the same local
			// calendar date.
			int i = Integer.valueOf(nowTimeStr) - Integer.valueOf(startTimeStr);

			if (i == 0 && startTimestamp == endTimestamp && endDiff <= 2) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
		}
		return isUpdate;
	}

	/**
	 * Returns two elements: for today or yesterday, by the same day numbering as formatDateTime,
	 * the first is the localized label and the second stays null; for any other day the first is
	 * the two-digit day of month and the second the month, as "N月" when isCn is true or a
	 * three-letter English abbreviation otherwise. For example, day 05 of month 03 gives {"05",
	 * "Mar"} or {"05", "3月"}.
	 */
	public static String[] getDateParts(Context context, boolean isCn,
			long timestamp) {
		String[] dateParts = new String[2];
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		String dateStr = sdf.format(new Date(timestamp));
		SimpleDateFormat sdfNowDate = new SimpleDateFormat("MMdd");
		String dateNowStr = sdfNowDate.format(new Date(System
				.currentTimeMillis()));
		int dateInt = localDayIndex(timestamp);
		int dateNowInt = localDayIndex(System.currentTimeMillis());
		if (dateNowInt == dateInt) {
			dateParts[0] = context.getString(R.string.today);
		} else if ((dateNowInt - dateInt) == 1) {
			dateParts[0] = context.getString(R.string.yesterday);
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
			dateParts[0] = dateFormat.format(new Date(timestamp));
			dateFormat = new SimpleDateFormat("MM");
			String mm = dateFormat.format(new Date(timestamp));
			if (isCn) {
				if (mm.equals("01")) {
					mm = "1月";
				} else if (mm.equals("02")) {
					mm = "2月";
				} else if (mm.equals("03")) {
					mm = "3月";
				} else if (mm.equals("04")) {
					mm = "4月";
				} else if (mm.equals("05")) {
					mm = "5月";
				} else if (mm.equals("06")) {
					mm = "6月";
				} else if (mm.equals("07")) {
					mm = "7月";
				} else if (mm.equals("08")) {
					mm = "8月";
				} else if (mm.equals("09")) {
					mm = "9月";
				} else if (mm.equals("10")) {
					mm = "10月";
				} else if (mm.equals("11")) {
					mm = "11月";
				} else if (mm.equals("12")) {
					mm = "12月";
				}
			} else {
				if (mm.equals("01")) {
					mm = "Jan";
				} else if (mm.equals("02")) {
					mm = "Feb";
				} else if (mm.equals("03")) {
					mm = "Mar";
				} else if (mm.equals("04")) {
					mm = "Apr";
				} else if (mm.equals("05")) {
					mm = "May";
				} else if (mm.equals("06")) {
					mm = "Jun";
				} else if (mm.equals("07")) {
					mm = "Jul";
				} else if (mm.equals("08")) {
					mm = "Aug";
				} else if (mm.equals("09")) {
					mm = "Sep";
				} else if (mm.equals("10")) {
					mm = "Oct";
				} else if (mm.equals("11")) {
					mm = "Nov";
				} else if (mm.equals("12")) {
					mm = "Dec";
				}
			}
			dateParts[1] = mm;
		}
		return dateParts;
	}

	/**
	 * 24-hour HH:mm in the default time zone.
	 */
	public static String formatHourMinute(Context context, long timestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * Builds a display string for a range {start, end} in milliseconds; with no usable range it
	 * returns the last-position message. When end is not after start only the end time is
	 * described, otherwise the start description, a "～" separator and the end description. An end
	 * is shown, in order of preference, as just now or now if at most 1 minute old, N minutes ago
	 * if under 30, HH:mm if after today's midnight, yesterday plus HH:mm if within the 24 hours
	 * before it, else a full date.
	 */
	public static String formatTimeRange(Context context, long[] timeRangs) {
		String showTime = null;
		if (timeRangs == null || timeRangs.length < 2
				|| (timeRangs[0] == 0 && timeRangs[1] == 0)) {
			showTime = context.getString(R.string.msg_update_lastposition);
		} else {
			long startTimestamp = timeRangs[0];
			long endTimestamp = timeRangs[1];

			// Whole minutes since the end and from start to end, both truncated toward zero.
			long endDiff = (System.currentTimeMillis() - endTimestamp)
					/ (1000 * 60);
			long diff = (endTimestamp - startTimestamp) / (1000 * 60);

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String startHmStr = dateFormat.format(new Date(startTimestamp));
			String startMmddHhmmStr = TimeUtil.formatDateTime(context,
					startTimestamp, "MM/dd HH:mm");
			String startYyMmddHhmmStr = TimeUtil.formatDateTime(context,
					startTimestamp, "yy/MM/dd HH:mm");

			dateFormat = new SimpleDateFormat("HH:mm");
			String endHmStr = dateFormat.format(new Date(endTimestamp));
			String endMmddHhmmStr = TimeUtil.formatDateTime(context,
					endTimestamp, "MM/dd HH:mm");
			String endYyMmddHhmmStr = TimeUtil.formatDateTime(context,
					endTimestamp, "yy/MM/dd HH:mm");

			// 当前时间
			SimpleDateFormat nowTime = new SimpleDateFormat("yy");
			String nowTimeStr = nowTime.format(new Date(System
					.currentTimeMillis()));
			// 开始时间
			SimpleDateFormat startTime = new SimpleDateFormat("yy");
			String startTimeStr = startTime.format(new Date(startTimestamp));
			// 结束时间
			SimpleDateFormat endTime = new SimpleDateFormat("yy");
			String endTimeStr = endTime.format(new Date(endTimestamp));
			// 比较
			int i = Integer.valueOf(nowTimeStr) - Integer.valueOf(startTimeStr);
			int j = Integer.valueOf(nowTimeStr) - Integer.valueOf(endTimeStr);
			// start of today
			long time = toDayStart(System.currentTimeMillis());
			// diff <= 0 covers end equal to start, end before start and spans shorter than one
			// minute, e.g. 30 seconds gives diff 0, and all are shown as the end time only.
			if (diff <= 0) {
				if (j >= 0) {
					// With now at 10:45 and end at 10:20, endDiff is 25 and the minutes-ago string
					// is filled with "25"; at 10:50 endDiff is 30 and the HH:mm branch gives "
					// 10:20".
					if (endDiff < 30) {
						if (endDiff <= 1)
							showTime = " "
									+ context
											.getString(R.string.msg_update_justnow);
						else
							showTime = " "
									+ String.format(context
											.getString(R.string.msg_minute_ago),
											"" + endDiff);
					} else if (endTimestamp > time) {
						showTime = " " + endHmStr;
					} else if (endTimestamp < time
							&& endTimestamp > (time - 86400000)) {
						showTime = context.getString(R.string.yesterday)
								+ endHmStr;
					} else {
						// An end exactly at today's midnight also reaches this branch, where
						// formatDateTime sees the same day and returns only "00:00".
						if (j > 0)
							showTime = " " + endYyMmddHhmmStr;
						else
							showTime = " " + endMmddHhmmStr;
					}
				} else {
					// An end in a later year than now is shown as just now.
					showTime = " "
							+ context.getString(R.string.msg_update_justnow);
				}
			} else {
				// The start is labelled with the same today, yesterday and full-date rules as the
				// end, always followed by "～", with no leading space in the today and yesterday
				// forms.
				if (startTimestamp > time) {
					showTime = startHmStr + "～";
				} else if (startTimestamp < time
						&& startTimestamp > (time - 86400000)) {
					showTime = context.getString(R.string.yesterday)
							+ startHmStr + "～";
				} else {
					if (i > 0)
						showTime = " " + startYyMmddHhmmStr + "～";
					else
						showTime = " " + startMmddHhmmStr + "～";
				}

				// The end part is appended to the start part; start 09:00 today and end 10:44 with
				// now 10:45 give "09:00～" plus the date_now string, since endDiff is 1.
				if (j >= 0) {
					if (endDiff < 30) {
						if (endDiff <= 1)
							showTime += context
									.getString(R.string.date_now);
						else
							showTime += String.format(
									context.getString(R.string.msg_minute_ago),
									"" + endDiff);
					} else if (endTimestamp > time) {
						showTime += endHmStr;
					} else if (endTimestamp < time
							&& endTimestamp > (time - 86400000)) {
						showTime += context.getString(R.string.yesterday)
								+ endHmStr;
					} else {
						if (j > 0)
							showTime += endYyMmddHhmmStr;
						else
							showTime += endMmddHhmmStr;
					}
				} else {
					// This replaces the start part already built.
					showTime = " "
							+ context.getString(R.string.msg_update_justnow);
				}
			}
		}
		return showTime;
	}

	/**
	 * True only when dates equals the exact millisecond of today's local midnight, found by
	 * formatting now as yyyyMMdd and parsing it back; any other instant within today returns
	 * false.
	 */
	public static boolean isToday(Long dates) {
		Date date = null;
		boolean flag = false;
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd");
		String nowTime = sfd.format(new Date(Long.parseLong(System
				.currentTimeMillis() + "")));
		try {
			date = sfd.parse(nowTime);
			Long longNumber = date.getTime();
			if (dates.equals(longNumber)) {

				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Uses the same day rule as formatDateTime. Other days are shown as "MM-dd".
	 */
	public static String formatShortDate(Context context, long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		String dateStr = sdf.format(new Date(timestamp));
		SimpleDateFormat sdfNowDate = new SimpleDateFormat("MMdd");
		String dateNowStr = sdfNowDate.format(new Date(System
				.currentTimeMillis()));
		int dateInt = localDayIndex(timestamp);
		int dateNowInt = localDayIndex(System.currentTimeMillis());
		// Unlike formatDateTime, today and yesterday return only the label, without a time.
		if (dateNowInt == dateInt) {
			return context.getString(R.string.today);
		} else if ((dateNowInt - dateInt) == 1) {
			return context.getString(R.string.yesterday);
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			return dateFormat.format(new Date(timestamp));
		}
	}
}
