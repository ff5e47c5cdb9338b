/*
 * Request for method "getNewNoCode" at version 4, holding a device id, a mobile number and a
 * challenge string under did, mobile and cr, answered by GetNewNoCodeResponse. Only the mobile
 * number is required, so did and cr may stay null.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetNewNoCodeResponse;

public class GetNewNoCodeRequest extends BaseRequest<GetNewNoCodeResponse> {

	@ApiField(name="did")
    private Integer deviceId;
	@ApiField(name = "mobile")
    private String mobile;
	@ApiField(name = "cr")
    private String challenge;

    public String method;
    {
        super.setVersion("4");
        method = "getNewNoCode";
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<GetNewNoCodeResponse> getResponseClass() {
        return GetNewNoCodeResponse.class;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    @Override
    public void checkParams() throws ApiRuleException {

        ParamValidator.require(mobile, "mobile");
    }
}
