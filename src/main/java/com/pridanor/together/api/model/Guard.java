/*
 * Holds guard settings as raw strings and school profiles, then builds HomeBean objects from them.
 * parseRanges must be called after the fields are filled: it parses each school profile and splits
 * home into a HomeBean. getHomeBean stays null until then, and also when home is empty.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;

import java.io.Serializable;
import java.util.List;

/**
 * Guard settings: home is "lat,lon,radius,name,HHMM", school the school profiles.
 */
public class Guard implements Serializable {
    @ApiField(name = "home")
    private String home;
    @ApiField(name = "alert")
    private int alert;
    /**
     * Read through ApiParam rather than ApiField.
     */
    @ApiParam(name = "school")
    private List<ProfileBean> schoolItems;
    /**
     * Built by parseRanges and not read from JSON.
     */
    private HomeBean homeBean;

    public void parseRanges() {
        if (schoolItems != null) {
            for (ProfileBean item : schoolItems) {
                item.parseRanges();
            }
        }
        // Null or empty home leaves homeBean as it was.
        if (home != null && !"".equals(home)) {
            // split drops trailing empty strings. A home with fewer than two parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric lat or lon throws
            // NumberFormatException.
            String[] ss = home.split(",");
            HomeBean bean = new HomeBean();
            bean.setLat(Double.parseDouble(ss[0]));
            bean.setLon(Double.parseDouble(ss[1]));
            // lat, lon and radius come first and the time last; the name between may hold commas
            String[] rest = home.split(",", 4);
            if (ss.length > 3) {
                // For "30.5,120.1,200,My, Home,0730", ss has 6 parts, so the name becomes rest[3]
                // "My, Home,0730" cut at its last comma, giving "My, Home". With exactly 4 parts,
                // ss[3] is the whole name.
                bean.setName(ss.length > 4 ? rest[3].substring(0, rest[3].lastIndexOf(',')) : ss[3]);
            }
            // Without a fifth part the time stays "0000", which parseRanges turns into "00:00".
            if (ss.length > 4) {
                bean.setLasttimeValue(ss[ss.length - 1]);
            }
            bean.parseRanges();
            homeBean = bean;
        }
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public List<ProfileBean> getSchoolItems() {
        return schoolItems;
    }

    public void setSchoolItems(List<ProfileBean> schoolItems) {
        this.schoolItems = schoolItems;
    }

    public HomeBean getHomeBean() {
        return homeBean;
    }

    public void setHomeBean(HomeBean homeBean) {
        this.homeBean = homeBean;
    }
}
