/*
 * Request for method "fenceFn" holding a device id, a friend id, a fence id and a status under
 * did, fid, fence_id and status, answered by FenceOnOffResponse. checkParams requires all four, so
 * every setter must be called before the request is checked.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FenceOnOffResponse;

public class FenceOnOffRequest extends BaseRequest<FenceOnOffResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    /**
     * The fence id is a string, unlike the integer device and friend ids.
     */
    @ApiField(name = "fence_id")
    private String fenceId;
    @ApiField(name = "status")
    private Integer status;

    /**
     * getMethod returns this public field, so a caller can change the method name by assigning it.
     */
    public String method = "fenceFn";

    @Override
    public String getMethod() {
        return method;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public Class<FenceOnOffResponse> getResponseClass() {
        return FenceOnOffResponse.class;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        // The validator is given the Java field names, not the wire keys did and fid.
        ParamValidator.require(deviceId, "deviceId");
        ParamValidator.require(friendId, "friendId");
        ParamValidator.require(fenceId, "fenceId");
        ParamValidator.require(status, "status");
    }
}
