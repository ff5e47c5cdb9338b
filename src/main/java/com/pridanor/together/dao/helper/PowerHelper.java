/*
 * Turns stored Power rows into BatteryBeans, one per row in the same order, copying only powerTime
 * as time and the power value; an empty list gives an empty list.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.dao.Power;

import java.util.ArrayList;
import java.util.List;

public class PowerHelper {

    public List<BatteryBean> toBatteryBeanList(List<Power> rows) {
        List<BatteryBean> beans = new ArrayList<BatteryBean>();
        for (Power row : rows) {
            BatteryBean bean = new BatteryBean();
            bean.setTime(row.getPowerTime());
            bean.setPower(row.getPower());
            beans.add(bean);
        }
        return beans;
    }
}
