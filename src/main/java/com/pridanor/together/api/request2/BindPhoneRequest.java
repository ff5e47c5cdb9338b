/*
 * Builds the bindPhone call with version "4". It sends an account and a mobile number, both as
 * plain strings, and validate requires both.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.BindPhoneResponse;

public class BindPhoneRequest extends BaseRequest<BindPhoneResponse> {
	@ApiField(name = "account")
	private String account;
	@ApiField(name = "mobile")
	private String mobile;

	public BindPhoneRequest() {
		super.setVersion("4");
	}

	public String method = "bindPhone";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public Class<BindPhoneResponse> getResponseClass() {
		return BindPhoneResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.account, "account");
		ParamValidator.checkNotEmpty(this.mobile, "mobile");
	}
}
