/*
 * Parses a comma separated ranges string into TimeRange objects, each holding a four-character
 * start, a four-character end and an on flag read from the same position in a switch string. Only
 * parseRanges builds instances, and callers read them back through the getters.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One "HHMMHHMM" entry of a comma separated ranges string; the switch string holds one 0/1 per entry.
 */
public class TimeRange implements Serializable {
    private String start;
    private String end;
    private boolean on;

    /**
     * Returns an empty list for null or empty ranges. Entries shorter than eight characters are
     * skipped, but i still counts them, so switch index i always belongs to entry i. For example,
     * "08001200,0900,13001800" with "101" gives two ranges, 0800-1200 on and 1300-1800 on, and the
     * middle switch character is ignored.
     */
    public static List<TimeRange> parseRanges(String ranges, String rangesSwitch) {
        List<TimeRange> list = new ArrayList<TimeRange>();
        if (ranges == null || ranges.length() == 0) {
            return list;
        }
        String[] rs = ranges.split(",");
        for (int i = 0; i < rs.length; i++) {
            if (rs[i].length() < 8) {
                continue;
            }
            TimeRange range = new TimeRange();
            range.start = rs[i].substring(0, 4);
            // Characters after the eighth are dropped, so "080012009" still ends at "1200".
            range.end = rs[i].substring(4, 8);
            // A null or too short switch string leaves the range off rather than failing.
            range.on = rangesSwitch != null && rangesSwitch.length() > i && rangesSwitch.charAt(i) == '1';
            list.add(range);
        }
        return list;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isOn() {
        return on;
    }
}
