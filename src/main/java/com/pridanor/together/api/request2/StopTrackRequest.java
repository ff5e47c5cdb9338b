/*
 * Describes a "stopTrack" call, set to version "4", for one friend id, answered by
 * StopTrackResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.StopTrackResponse;

public class StopTrackRequest extends BaseRequest<StopTrackResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public StopTrackRequest() {
		super.setVersion("4");
	}

	/**
	 * getMethod returns this public field as it stands, so reassigning it changes the call name.
	 */
	public String method = "stopTrack";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<StopTrackResponse> getResponseClass() {
		return StopTrackResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The friend id must be set before validate passes; it is the only field the request
		// carries.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
