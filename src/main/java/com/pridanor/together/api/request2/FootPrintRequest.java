/*
 * Request for method "trace" holding a device id, a friend id and a time under did, fid and tm,
 * answered by FootPrintResponse. checkParams requires all three values.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FootPrintResponse;

public class FootPrintRequest extends BaseRequest<FootPrintResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * The time is a boxed Long, so if it is never set it stays null and fails the tm check.
     */
    @ApiField(name = "tm")
    private Long time;

    public String method = "trace";

    @Override
    public String getMethod() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<FootPrintResponse> getResponseClass() {
        return FootPrintResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        // Unlike some sibling requests, this one validates under the wire names did, fid and tm.
        ParamValidator.require(deviceId, "did");
        ParamValidator.require(friendId, "fid");
        ParamValidator.require(time, "tm");
    }
}
