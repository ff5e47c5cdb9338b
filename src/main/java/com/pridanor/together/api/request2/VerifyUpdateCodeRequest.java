/*
 * Describes a "verifyUpdateCode" call, set to version "4" and answered by
 * VerifyUpdateCodeResponse. It carries a country region, a code, a device id and a mobile number,
 * and validate checks only the mobile number.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.VerifyUpdateCodeResponse;

public class VerifyUpdateCodeRequest extends BaseRequest<VerifyUpdateCodeResponse> {

	@ApiField(name = "cr")
	private String countryRegion;

	@ApiField(name = "code")
	private String code;

	/**
	 * The device id is boxed and unchecked, so it may be null even though the request carries it
	 * under "did".
	 */
	@ApiField(name = "did")
	private Integer deviceId;

	@ApiField(name = "mobile")
	private String mobile;

	public VerifyUpdateCodeRequest() {
		super.setVersion("4");
	}

	public String method = "verifyUpdateCode";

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

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public Class<VerifyUpdateCodeResponse> getResponseClass() {
		return VerifyUpdateCodeResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The label "mobile" matches the field's ApiField key.
		ParamValidator.checkNotEmpty(this.mobile, "mobile");
	}
}
