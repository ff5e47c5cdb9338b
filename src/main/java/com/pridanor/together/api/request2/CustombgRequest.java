/*
 * Builds the custombg call with version "4". It sends a single required friend id as fid.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CustombgResponse;

public class CustombgRequest extends BaseRequest<CustombgResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public CustombgRequest() {
		super.setVersion("4");
	}

	public String method = "custombg";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<CustombgResponse> getResponseClass() {
		return CustombgResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
