package com.pridanor.together.data;

import android.content.Context;

import com.pridanor.together.api.model.ActiveResultBean;

/**
 * Builds the text of an activity entry that came without one.
 */
public class ActiveLog {

    private static final ActiveLog instance = new ActiveLog();

    public static ActiveLog getInstance(Context context) {
        return instance;
    }

    /**
     * "#lon,lat" for an entry with a location (the list shows the part after '#' as its
     * location row), otherwise "".
     */
    public String buildMessage(ActiveResultBean bean) {
        if (bean.getoLonlat() != null) {
            return "#" + bean.getLonlat();
        }
        return "";
    }
}
