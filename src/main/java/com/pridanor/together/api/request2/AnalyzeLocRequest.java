/*
 * Builds the analyzeLoc call with version "4". It sends a single required friend id as fid.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AnalyzeLocResponse;

public class AnalyzeLocRequest extends BaseRequest<AnalyzeLocResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public AnalyzeLocRequest() {
		super.setVersion("4");
	}

	public String method = "analyzeLoc";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<AnalyzeLocResponse> getResponseClass() {
		return AnalyzeLocResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
