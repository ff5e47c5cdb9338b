/*
 * Request for method "getPwdCode" at version 4, holding a mobile number and a challenge string
 * under mobile and cr, answered by GetPwdCodeResponse. checkParams requires the mobile number
 * only.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.GetPwdCodeResponse;

public class GetPwdCodeRequest extends BaseRequest<GetPwdCodeResponse> {

	@ApiField(name = "mobile")
    private String mobile;
	/**
	 * The challenge is not checked and may be left null.
	 */
	@ApiField(name = "cr")
    private String challenge;

    public String method;
    {
        // Applied in an instance initializer, before any setter is called.
        super.setVersion("4");
        method = "getPwdCode";
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public Class<GetPwdCodeResponse> getResponseClass() {
        return GetPwdCodeResponse.class;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    @Override
    public void checkParams() throws ApiRuleException {

        ParamValidator.require(mobile, "mobile");
    }
}
