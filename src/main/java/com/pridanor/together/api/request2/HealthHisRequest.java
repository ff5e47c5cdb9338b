/*
 * Request for method "hrs" at version 4, holding a friend id and a time under fid and tm, answered
 * by HealthHisResponse. Only fid is required.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthHisResponse;

public class HealthHisRequest extends BaseRequest<HealthHisResponse> {

	@ApiField(name="fid")
    private Integer friendId;
	/**
	 * The time is a boxed Long that is never validated, so it may stay null.
	 */
	@ApiField(name="tm")
    private Long time;
    public String method;
    {
        // The version and method name are fixed in an instance initializer that runs after the
        // BaseRequest constructor.
        super.setVersion("4");
        method = "hrs";
    }

    @Override
    public String getMethod() {
        return method;
    }

	public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }
    
    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public Class<HealthHisResponse> getResponseClass() {
        return HealthHisResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        ParamValidator.require(friendId, "fid");
    }
}
