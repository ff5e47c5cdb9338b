/*
 * Describes one time-boxed profile: an 8-digit ranges string for start and end times, plus an
 * optional fence string holding coordinates, radius, name and switch. parseRanges derives the
 * display and raw start/end fields and a Fence from those strings. Until it runs, those fields
 * keep their defaults. getFenceBean never returns null.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class ProfileBean implements Serializable {

    @ApiField(name = "id")
    private Long id;

    /**
     * 个人情形模式 0=关闭模式，1=安全模式
     */
    @ApiField(name = "mode")
    private int mode;

    @ApiField(name = "sign")
    private int sign;

    /**
     * These four fields are written by parseRanges from ranges. Setting ranges alone does not
     * update them.
     */
    private String startTime = "00:00";
    private String startTimeValue = "0000";
    private String endTime = "00:00";
    private String endTimeValue = "0000";

    /**
     * Expected form is "HHmmHHmm": four digits for the start time, then four for the end time.
     */
    @ApiField(name = "ranges")
    private String ranges = "00000000";

    /**
     * 星期几使能，按位表示
     */
    @ApiField(name = "schedule")
    private int schedule = 31 ;

    /**
     * 标题 卧室, 家,公司
     */
    @ApiField(name = "label")
    private String label = "上学";

    @ApiField(name = "alert")
    private String alert = "00";//0不提醒 1提醒

    /**
     * lat,lon,r,name,switch
     */
    @ApiField(name = "fence")
    private String fence = "";

    private Fence fenceBean;

    public String getAlert() {
        return alert;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeValue() {
        return endTimeValue;
    }

    public String getFence() {
        return fence;
    }

    /**
     * Creates and stores an empty Fence when none exists, so repeated calls return the same
     * object.
     */
    public Fence getFenceBean() {

        if (fenceBean == null)
            fenceBean = new Fence();

        return fenceBean;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public String getRanges() {
        return ranges;
    }

    public int getSchedule() {
        return schedule;
    }

    public int getSign() {
        return sign;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeValue() {
        return startTimeValue;
    }

    /**
     * "07301130" gives startTimeValue "0730", startTime "07:30", endTimeValue "1130" and endTime
     * "11:30". Input shorter than 8 characters is first replaced in the field itself by
     * "00000000". A null ranges throws NullPointerException.
     */
    public void parseRanges() {

        if (ranges.length() < 8) {
            ranges = "00000000";
        }

        String start = ranges.substring(0, 4);
        String end = ranges.substring(4);

        startTimeValue = start;
        endTimeValue = end;

        start = start.substring(0, 2) + ":" + start.substring(2);
        end = end.substring(0, 2) + ":" + end.substring(2);

        startTime = start;
        endTime = end;

        if (fence != null && !"".equals(fence)) {
            // fence is "lat,lon,r" optionally followed by ",name,switch", where the name may hold
            // commas. A number that fails to parse throws NumberFormatException out of this method.
            String[] ss = fence.split(",");
            // Splitting into at most four parts keeps everything after the radius in rest[3].
            // "30.1,120.2,200,A,B,1" gives rest[3] "A,B,1", name "A,B" and switch 1.
            String[] rest = fence.split(",", 4);
            // A fresh Fence replaces any earlier one. When there are only three or four parts, its
            // name and switch are never set.
            fenceBean = new Fence();

            if (ss.length > 2) {
                fenceBean.setLat(Double.parseDouble(ss[0]));
                fenceBean.setLon(Double.parseDouble(ss[1]));
                fenceBean.setRadius(Double.parseDouble(ss[2]));
            }

            if (ss.length > 4) {
                fenceBean.setName(rest[3].substring(0, rest[3].lastIndexOf(',')));
                fenceBean.setSwitch(Integer.parseInt(ss[ss.length - 1]));
            }

        }


    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeValue(String endTimeValue) {
        this.endTimeValue = endTimeValue;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    public void setFenceBean(Fence fenceBean) {
        this.fenceBean = fenceBean;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeValue(String startTimeValue) {
        this.startTimeValue = startTimeValue;
    }


}
