/*
 * Request for method "traceDate" that holds only a device id and a friend id under did and fid,
 * answered by FootCalendarResponse. checkParams requires both.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FootCalendarResponse;

public class FootCalendarRequest extends BaseRequest<FootCalendarResponse> {

	@ApiField(name="did")
    private Integer deviceId;
	@ApiField(name="fid")
    private Integer friendId;

    /**
     * Public and read by getMethod, so reassigning it changes the method reported.
     */
    public String method = "traceDate";

    @Override
    public String getMethod() {
        return method;
    }
    
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }
    
    @Override
    public Class<FootCalendarResponse> getResponseClass() {
        return FootCalendarResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {
    	// Missing values are reported under the Java field names rather than did and fid.
    	ParamValidator.require(deviceId, "deviceId");
    	ParamValidator.require(friendId, "friendId");
    }
}
