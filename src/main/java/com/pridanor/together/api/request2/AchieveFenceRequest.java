/*
 * Request for method "fence" that holds a device id, a friend id and a fence type, annotated with
 * the wire names did, fid and fence_type. Its reply is mapped to AchieveFenceResponse. checkParams
 * requires did and fid only, so the fence type may be left null.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AchieveFenceResponse;

public class AchieveFenceRequest extends BaseRequest<AchieveFenceResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "fence_type")
    private Integer fenceType;

    /**
     * This field is public and getMethod returns it, so assigning it changes the method name the
     * request reports.
     */
    public String method = "fence";

    @Override
    public String getMethod() {
        return method;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setFenceType(Integer fenceType) {
        this.fenceType = fenceType;
    }

    @Override
    public Class<AchieveFenceResponse> getResponseClass() {
        return AchieveFenceResponse.class;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        ParamValidator.require(this.deviceId, "did");
        ParamValidator.require(this.friendId, "fid");
    }
}
