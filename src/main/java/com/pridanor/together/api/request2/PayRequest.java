/*
 * Describes a "pay" call, set to version "4", for one friend id. It is answered by the base
 * TogetherResponse type rather than a dedicated response class.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;

public class PayRequest extends BaseRequest<TogetherResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public PayRequest() {
		super.setVersion("4");
	}

	public String method = "pay";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<TogetherResponse> getResponseClass() {
		return TogetherResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The friend id is the only field and must be set before validate passes.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
