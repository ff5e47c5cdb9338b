/*
 * Builds the bindQuickAccount call with version "4". It sends an account string and an integer
 * type, and validate requires both.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.BindQuickAccountResponse;

public class BindQuickAccountRequest extends BaseRequest<BindQuickAccountResponse> {
	@ApiField(name = "account")
	private String account;
	@ApiField(name = "type")
	private Integer type;

	public BindQuickAccountRequest() {
		super.setVersion("4");
	}

	public String method = "bindQuickAccount";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Override
	public Class<BindQuickAccountResponse> getResponseClass() {
		return BindQuickAccountResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.account, "account");
		ParamValidator.checkNotEmpty(this.type, "type");
	}
}
