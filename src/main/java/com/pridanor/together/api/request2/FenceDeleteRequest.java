/*
 * Builds a request sent under method "fenceDele" that names a fence by its device, friend and
 * fence id, with a FenceDeleteResponse expected back. validate() rejects it unless all three
 * values are set.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FenceDeleteResponse;

public class FenceDeleteRequest extends BaseRequest<FenceDeleteResponse> {


    @ApiField(name = "did")
    private Integer deviceId;


    @ApiField(name = "fid")
    private Integer friendId;


    /**
     * The fence id is a string sent as fence_id, while the device and friend ids are integers.
     */
    @ApiField(name = "fence_id")
    private String fenceId;
    public String method = "fenceDele";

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

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<FenceDeleteResponse> getResponseClass() {
        return FenceDeleteResponse.class;
    }

    /**
     * All three identifiers are mandatory and are checked in the order device, friend, fence, so a
     * request that is missing several of them is checked against deviceId first.
     */
    @Override
    public void validate() throws ApiRuleException {
        ParamValidator.requireNotNull(deviceId, "deviceId");
        ParamValidator.requireNotNull(friendId, "friendId");
        ParamValidator.requireNotNull(fenceId, "fenceId");
    }
}
