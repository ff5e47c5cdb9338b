/*
 * Asks for a detectionHr check for one friend id at api version 4, with HealthTestResponse as the
 * reply type; the friend id is the only parameter and the only one validated.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthTestResponse;

public class HealthTestRequest extends BaseRequest<HealthTestResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	public String methodName = "detectionHr";

	public HealthTestRequest()
	{
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}
	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<HealthTestResponse> getResponseClass() {
		return HealthTestResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Reports an absent value under the name fid, matching its @ApiField tag.
		ParamValidator.checkNotEmpty(friendId, "fid");
	}

}
