/*
 * Requests flow data for one friend id at api version 4 and reads the reply as the generic
 * TogetherResponse; validate fails when fid is not set.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.TogetherResponse;

public class FlowRequest extends BaseRequest<TogetherResponse> {
	@ApiField(name = "fid")
	private Integer 	  friendId;

	/**
	 * getMethod returns this public field, so reassigning it changes the method the request is
	 * sent under.
	 */
	public String methodName = "flow";

	public FlowRequest()
	{
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}

	public void setFriendId(Integer fid) {
		this.friendId = fid;
	}

	@Override
	public Class<TogetherResponse> getResponseClass() {
		return TogetherResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(friendId, "fid");
	}
}
