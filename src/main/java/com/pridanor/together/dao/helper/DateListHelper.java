/*
 * Maps footprint days to DateList rows of one device and back. toDateList tags every date with the
 * given deviceId. toDateBeanList keeps only the dates, in the same order, so the device id is lost
 * on the way back.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.dao.DateList;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the days with footprints (local midnight, ms) of one device.
 */
public class DateListHelper {

    public List<DateList> toDateList(ArrayList<Long> dates, int deviceId) {
        List<DateList> rows = new ArrayList<DateList>();
        for (Long date : dates) {
            DateList row = new DateList();
            row.setDeviceId(deviceId);
            row.setDates(date);
            rows.add(row);
        }
        return rows;
    }

    public ArrayList<Long> toDateBeanList(List<DateList> rows) {
        ArrayList<Long> dates = new ArrayList<Long>();
        for (DateList row : rows) {
            dates.add(row.getDates());
        }
        return dates;
    }
}
