/*
 * Builds a request sent under method "fenceMgr" that describes a fence. It carries the fence's
 * type, id, name and status, its alarm rate, limit and type, its sms, email and call alarm
 * strings, and a circle given as a radius and a lon/lat string. Callers fill the fields through
 * setters, and validate() rejects the request when any of seven core values is null. A
 * FenceMakeResponse is expected back.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FenceMakeResponse;

public class FenceMakeRequest extends BaseRequest<FenceMakeResponse> {


    @ApiField(name = "did")
    private Integer deviceId;

    @ApiField(name = "fid")
    private Integer friendId;

    @ApiField(name = "fence_type")
    private Integer fenceType;

    /**
     * validate() never checks fenceId, so a request without one still passes.
     */
    @ApiField(name = "fence_id")
    private String fenceId;

    @ApiField(name = "name")
    private String name;

    @ApiField(name = "status")
    private Integer status;

    @ApiField(name = "alarm_rate")
    private Integer alarmRate;

    @ApiField(name = "alarm_limit")
    private Integer alarmLimit;


    @ApiField(name = "alarm_type")
    private Integer alarmType;


    @ApiField(name = "alarm_by_sms")
    private String alarmBySms;


    @ApiField(name = "alarm_by_email")
    private String alarmByEmail;


    @ApiField(name = "alarm_by_call")
    private String alarmByCall;


    /**
     * The radius is a Double, the only non-integer number in this request, and it is sent as
     * circle_radius alongside the circle_lonlat string.
     */
    @ApiField(name = "circle_radius")
    private Double circleRadius;


    @ApiField(name = "circle_lonlat")
    private String circleLonlat;


    /**
     * Public and mutable; getMethod returns its current value, so reassigning it changes the
     * method name this request is sent under.
     */
    public String method = "fenceMgr";


    @Override
    public String getMethod() {
        return method;
    }


    public void setCircleRadius(Double circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setFenceType(Integer fenceType) {
        this.fenceType = fenceType;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FenceMakeResponse> getResponseClass() {
        return FenceMakeResponse.class;
    }

    /**
     * The checks run from deviceId to alarmType in declaration order; friendId, fenceId, the three
     * alarm_by strings and both circle fields are never checked, so null values there pass.
     */
    @Override
    public void validate() throws ApiRuleException {
        ParamValidator.requireNotNull(deviceId, "deviceId");
        ParamValidator.requireNotNull(fenceType, "fenceType");
        ParamValidator.requireNotNull(name, "name");
        ParamValidator.requireNotNull(status, "status");
        ParamValidator.requireNotNull(alarmRate, "alarmRate");
        ParamValidator.requireNotNull(alarmLimit, "alarmLimit");
        ParamValidator.requireNotNull(alarmType, "alarmType");
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlarmRate(Integer alarmRate) {
        this.alarmRate = alarmRate;
    }

    public void setAlarmLimit(Integer alarmLimit) {
        this.alarmLimit = alarmLimit;
    }

    public void setAlarmByEmail(String alarmByEmail) {
        this.alarmByEmail = alarmByEmail;
    }

    public void setAlarmBySms(String alarmBySms) {
        this.alarmBySms = alarmBySms;
    }

    public void setAlarmType(Integer alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarmByCall(String alarmByCall) {
        this.alarmByCall = alarmByCall;
    }

    /**
     * This setter comes last in the file, but deviceId is still the first value that validate()
     * checks.
     */
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setCircleLonlat(String circleLonlat) {
        this.circleLonlat = circleLonlat;
    }
}
