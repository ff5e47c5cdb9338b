/*
 * Sends a findPwd call at api version 4 carrying only an account string, with PasswordFindResponse
 * as the reply; validate rejects a request whose account is not set.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.PasswordFindResponse;

public class PasswordFindRequest extends BaseRequest<PasswordFindResponse> {
	@ApiField(name = "account")
	private String account;

	/**
	 * Public and non-final, so getMethod reflects any later reassignment.
	 */
	public String methodName = "findPwd";

	public PasswordFindRequest() {
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public Class<PasswordFindResponse> getResponseClass() {
		return PasswordFindResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(account, "account");
	}
}
