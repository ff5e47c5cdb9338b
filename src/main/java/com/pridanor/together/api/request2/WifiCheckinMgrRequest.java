/*
 * Describes a "wifiCheckinMgr" call, set to version "4" and answered by WifiCheckinResponse. It
 * links a device id and a friend id with a "related" string, and validate requires all three.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.WifiCheckinResponse;

public class WifiCheckinMgrRequest extends BaseRequest<WifiCheckinResponse> {
	@ApiField(name = "did")
	private Integer deviceId;

	/**
	 * Held as a free string; nothing here parses or checks its content beyond the validate call.
	 */
	@ApiField(name = "related")
	private String related;
	
	@ApiField(name = "fid")
	private Integer friendId;

	public WifiCheckinMgrRequest() {
		super.setVersion("4");
	}

	public String method = "wifiCheckinMgr";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setRelated(String related) {
		this.related = related;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<WifiCheckinResponse> getResponseClass() {
		return WifiCheckinResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "deviceId");
		ParamValidator.checkNotEmpty(this.friendId, "friendId");
		// Checked after the two ids, with labels taken from the Java field names.
		ParamValidator.checkNotEmpty(this.related, "related");
	}
}
