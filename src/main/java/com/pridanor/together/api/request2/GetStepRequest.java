/*
 * Describes a "getStep" call, set to version "4", for a friend id and an optional time, answered
 * by StepResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.StepResponse;

public class GetStepRequest extends BaseRequest<StepResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * A boxed Long, so the time may be left null; validate does not check it.
	 */
	@ApiField(name = "tm")
	private Long time;

	public GetStepRequest() {
		super.setVersion("4");
	}

	public String method = "getStep";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	@Override
	public Class<StepResponse> getResponseClass() {
		return StepResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The friend id is the only required value.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
