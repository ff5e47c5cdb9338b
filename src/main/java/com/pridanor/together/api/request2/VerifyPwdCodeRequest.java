/*
 * Describes a "verifyPwdCode" call, set to version "4" and answered by VerifyPwdCodeResponse, with
 * a country region, a code and a mobile number.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.VerifyPwdCodeResponse;

public class VerifyPwdCodeRequest extends BaseRequest<VerifyPwdCodeResponse> {
	@ApiField(name = "cr")
	private String countryRegion;

	@ApiField(name = "code")
	private String code;

	@ApiField(name = "mobile")
	private String mobile;

	public VerifyPwdCodeRequest() {
		super.setVersion("4");
	}

	/**
	 * getMethod returns this public field, so assigning it changes what getMethod returns.
	 */
	public String method = "verifyPwdCode";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setCountryRegion(String countryRegion) {
		this.countryRegion = countryRegion;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public Class<VerifyPwdCodeResponse> getResponseClass() {
		return VerifyPwdCodeResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only the mobile number must be present; the code and region pass validate even when
		// null.
		ParamValidator.checkNotEmpty(this.mobile, "mobile");
	}
}
