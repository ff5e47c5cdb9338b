/*
 * Copies each ActiveResultBean from the API into a new Communication row, field by field, in list
 * order. Only device_id changes its name, to deviceId; the other fields keep theirs, and an empty
 * list gives an empty list.
 */
package com.pridanor.together.dao.helper;

import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.dao.Communication;

import java.util.ArrayList;
import java.util.List;

public class CommunicationHelper {

    public List<Communication> toCommunication(List<ActiveResultBean> beans) {
        List<Communication> rows = new ArrayList<Communication>();
        for (ActiveResultBean bean : beans) {
            Communication row = new Communication();
            row.setId(bean.getId());
            row.setDeviceId(bean.getDevice_id());
            row.setTime(bean.getTime());
            row.setType(bean.getType());
            row.setMsg(bean.getMsg());
            row.setFile(bean.getFile());
            row.setLonlat(bean.getLonlat());
            rows.add(row);
        }
        return rows;
    }
}
