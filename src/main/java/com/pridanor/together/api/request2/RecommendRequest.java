/*
 * Request for method "recommend" at version 4 that holds only a device id under did, answered by
 * FriendsRecommendResponse. checkParams requires the device id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FriendsRecommendResponse;

public class RecommendRequest extends BaseRequest<FriendsRecommendResponse> {

	@ApiField(name="did")
    private Integer deviceId;
    public String method;
    {
        // The instance initializer sets the version and method before any setter runs.
        super.setVersion("4");
        method = "recommend";
    }

    @Override
    public String getMethod() {
        return method;
    }
    

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<FriendsRecommendResponse> getResponseClass() {
        return FriendsRecommendResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {

        // A missing value is reported as deviceId rather than did.
        ParamValidator.require(deviceId, "deviceId");
    }
}
