/*
 * Describes a "scenes" call, set to version "4", for one friend id, answered by SceneResponse. The
 * friend id must be set before validate passes.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.SceneResponse;

public class ScenesRequest extends BaseRequest<SceneResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public ScenesRequest() {
		super.setVersion("4");
	}

	/**
	 * Public and mutable, so getMethod returns whatever value this field holds at the time of the
	 * call.
	 */
	public String method = "scenes";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<SceneResponse> getResponseClass() {
		return SceneResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
