/*
 * Converts footprint points between API GpsBeans and stored Foot rows in both directions, one
 * object per element, keeping list order.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.dao.Foot;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts footprint points; a row keeps the bean's wire fields, and fixField rebuilds the rest.
 */
public class FootHelper {

    /**
     * Every row from one call gets the same deviceId and day date, and the bean's time goes into
     * tim. A list of one device's day is expected.
     */
    public List<Foot> toFootList(List<GpsBean> beans, long date, int deviceId) {
        List<Foot> rows = new ArrayList<Foot>();
        for (GpsBean bean : beans) {
            Foot row = new Foot();
            row.setDeviceId(deviceId);
            row.setDates(date);
            row.setTim(bean.getTime());
            row.setLocWay(bean.getLocWay());
            row.setGps(bean.getGps());
            row.setTimes(bean.getTimes());
            row.setAccuracy(bean.getAccuracy());
            rows.add(row);
        }
        return rows;
    }

    /**
     * The day date stored on each row is not copied back to the bean; only the device id and the
     * bean's own wire fields are.
     */
    public List<GpsBean> toGpsBeanList(List<Foot> rows) {
        List<GpsBean> beans = new ArrayList<GpsBean>();
        for (Foot row : rows) {
            GpsBean bean = new GpsBean();
            bean.setDeviceId(row.getDeviceId());
            bean.setLocWay(row.getLocWay());
            bean.setGps(row.getGps());
            bean.setTimes(row.getTimes());
            bean.setAccuracy(row.getAccuracy());
            bean.setTime(row.getTim());
            // Called after every stored field, time included, is set, so it works on the complete
            // set of copied values.
            bean.fixField();
            beans.add(bean);
        }
        return beans;
    }
}
