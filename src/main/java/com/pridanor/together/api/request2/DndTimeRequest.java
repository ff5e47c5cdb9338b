/*
 * Builds a request sent under method "dnd" with a DndTimeResponse expected back. Its tagged fields
 * carry short keys, such as did and fid. Callers fill the fields through setters. The version is
 * fixed at "4", and validate() rejects a request that lacks the device or friend id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DndTimeResponse;

public class DndTimeRequest extends BaseRequest<DndTimeResponse> {
    /**
     * Integer ids may be null until set, which is why validate() checks them explicitly.
     */
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "status")
    private Integer status;
    @ApiField(name = "fn")
    private String fnName;
    @ApiField(name = "schedule")
    private Integer schedule;
    @ApiField(name = "ranges")
    private String ranges;
    @ApiField(name = "ranges_switch")
    private String rangesSwitch;

    /**
     * Public and settable, so callers can reuse these fields under another method name; getMethod
     * returns whatever this field holds when it is called.
     */
    public String method = "dnd";

    @Override
    public String getMethod() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setFnName(String fnName) {
        this.fnName = fnName;
    }

    public void setSchedule(Integer schedule) {
        this.schedule = schedule;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public void setRangesSwitch(String rangesSwitch) {
        this.rangesSwitch = rangesSwitch;
    }


    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Returns version "4" on every call, whatever else is stored in this object.
     */
    @Override
    public String getVersion() {
        return "4";
    }

    @Override
    public Class<DndTimeResponse> getResponseClass() {
        return DndTimeResponse.class;
    }


    /**
     * Only the two ids are required; status, fn, schedule and both range strings may stay null and
     * still pass.
     */
    @Override
    public void validate() throws ApiRuleException {
        ParamValidator.requireNotNull(deviceId, "deviceId");
        ParamValidator.requireNotNull(friendId, "friendId");

    }
}
