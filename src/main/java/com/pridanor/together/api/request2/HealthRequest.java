/*
 * Request for method "getHr" at version 4 that holds only a friend id under fid, answered by
 * HealthResponse. checkParams requires that id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthResponse;

public class HealthRequest extends BaseRequest<HealthResponse> {

	@ApiField(name="fid")
    private Integer friendId;
    public String method;
    {
        // The version and method are fixed by this initializer for every instance.
        super.setVersion("4");
        method = "getHr";
    }

    @Override
    public String getMethod() {
        return method;
    }

	public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    @Override
    public Class<HealthResponse> getResponseClass() {
        return HealthResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        ParamValidator.require(friendId, "fid");
    }
}
