/*
 * Describes a "resetPwd" call, set to version "4" and answered by ResetPwdResponse. It carries a
 * country region, a code, a mobile number and a new password. Only the mobile number is checked,
 * so the other three may be null and still pass validate.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ResetPwdResponse;

public class ResetPwdRequest extends BaseRequest<ResetPwdResponse> {
	@ApiField(name = "cr")
	private String countryRegion;

	@ApiField(name = "code")
	private String code;

	@ApiField(name = "mobile")
	private String mobile;

	@ApiField(name = "password")
	private String password;

	public ResetPwdRequest() {
		super.setVersion("4");
	}

	public String method = "resetPwd";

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

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Class<ResetPwdResponse> getResponseClass() {
		return ResetPwdResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The code and password are not checked here, so any rule on them is enforced outside this
		// class.
		ParamValidator.checkNotEmpty(this.mobile, "mobile");
	}
}
