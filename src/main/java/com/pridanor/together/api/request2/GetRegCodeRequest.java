/*
 * Request for method "getRegCode" at version 4, holding a mobile number and a challenge string
 * under mobile and cr, answered by GetRegCodeResponse. checkParams requires only the mobile
 * number.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetRegCodeResponse;

public class GetRegCodeRequest extends BaseRequest<GetRegCodeResponse> {

	@ApiField(name = "mobile")
    private String mobile;
	/**
	 * The challenge is optional because checkParams skips it.
	 */
	@ApiField(name = "cr")
    private String challenge;

    public String method;
    {
        // Runs in an instance initializer, after the BaseRequest constructor.
        super.setVersion("4");
        method = "getRegCode";
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<GetRegCodeResponse> getResponseClass() {
        return GetRegCodeResponse.class;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    @Override
    public void checkParams() throws ApiRuleException {

        ParamValidator.require(mobile, "mobile");
    }
}
