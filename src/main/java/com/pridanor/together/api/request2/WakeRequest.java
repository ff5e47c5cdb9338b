/*
 * Describes a "wake" call, set to version "4", for one friend id, answered by WakeResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.WakeResponse;

public class WakeRequest extends BaseRequest<WakeResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public WakeRequest() {
		super.setVersion("4");
	}

	/**
	 * Public, so getMethod returns whatever value this field has been reassigned to.
	 */
	public String method = "wake";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<WakeResponse> getResponseClass() {
		return WakeResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The friend id is the only value and must be present for validate to pass.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
