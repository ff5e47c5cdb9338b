/*
 * Request for method "hrMgr" at version 4, holding a friend id and a related string under fid and
 * related, answered by HealthMgrResponse. checkParams requires only fid.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthMgrResponse;

public class HealthMgrRequest extends BaseRequest<HealthMgrResponse> {

	@ApiField(name="fid")
    private Integer friendId;
	/**
	 * The related string is optional because checkParams does not check it.
	 */
	@ApiField(name="related")
    private String related;
    public String method;
    {
        // Set in an instance initializer, before any setter is called.
        super.setVersion("4");
        method = "hrMgr";
    }

    @Override
    public String getMethod() {
        return method;
    }

	public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }
    
    public void setRelated(String related) {
        this.related = related;
    }

    @Override
    public Class<HealthMgrResponse> getResponseClass() {
        return HealthMgrResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        ParamValidator.require(friendId, "fid");
    }
}
