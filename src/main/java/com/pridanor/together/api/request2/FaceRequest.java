/*
 * Builds a request sent under method "face" for a device and friend, with a FaceResponse expected
 * back. The constructor sets version "4" through the base class, and validation requires only the
 * device id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FaceResponse;

public class FaceRequest extends BaseRequest<FaceResponse> {


    @ApiField(name = "did")
    private Integer deviceId;

    @ApiField(name = "fid")
    private Integer friendId;


    public String method = "face";

    public FaceRequest() {
        super.setVersion("4");
    }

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
    public Class<FaceResponse> getResponseClass() {
        return FaceResponse.class;
    }


    /**
     * Unlike DndTimeRequest, a null friendId passes here, so only deviceId must be set before
     * validation succeeds.
     */
    @Override
    public void validate() throws ApiRuleException {
        ParamValidator.requireNotNull(deviceId, "deviceId");

    }
}
