/*
 * Request for method "getUpdateCode" at version 4, holding a device id, a mobile number and a
 * challenge string under did, mobile and cr, answered by GetUpdateCodeResponse. Only the mobile
 * number is required.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetUpdateCodeResponse;

public class GetUpdateCodeRequest extends BaseRequest<GetUpdateCodeResponse> {

	/**
	 * The device id is not validated, so it may remain null.
	 */
	@ApiField(name="did")
    private Integer deviceId;
	@ApiField(name = "mobile")
    private String mobile;
	@ApiField(name = "cr")
    private String challenge;

    public String method;
    {
        // Set in an instance initializer, so each instance starts with version 4 and this method
        // name.
        super.setVersion("4");
        method = "getUpdateCode";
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
    public Class<GetUpdateCodeResponse> getResponseClass() {
        return GetUpdateCodeResponse.class;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    @Override
    public void checkParams() throws ApiRuleException {

        ParamValidator.require(mobile, "mobile");
    }
}
