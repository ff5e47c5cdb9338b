/*
 * Request for method "friendRequest" holding a device id, a friend id, an active type and a target
 * id under did, fid, active_type and target_id, answered by FriendsConfirmResponse. checkParams
 * requires only the device and friend ids, so active type and target id may stay null.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FriendsConfirmResponse;

public class FriendConfirmRequest extends BaseRequest<FriendsConfirmResponse> {
    @ApiField(name = "did")
    private Integer deviceId;
    @ApiField(name = "fid")
    private Integer friendId;
    @ApiField(name = "active_type")
    private Integer activeType;
    @ApiField(name = "target_id")
    private Integer targetId;

    /**
     * Public and returned by getMethod, so assigning it changes the reported method.
     */
    public String method = "friendRequest";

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

    @Override
    public Class<FriendsConfirmResponse> getResponseClass() {
        return FriendsConfirmResponse.class;
    }

    public void setActiveType(Integer activeType) {
        this.activeType = activeType;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    @Override
    public void checkParams() throws ApiRuleException {

        // Missing values are reported under the field names deviceId and friendId, not the wire
        // keys.
        ParamValidator.require(deviceId, "deviceId");
        ParamValidator.require(friendId, "friendId");
        ParamValidator.require(friendId, "friendId");
    }

}
