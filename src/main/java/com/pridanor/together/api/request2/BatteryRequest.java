/*
 * Builds the battery call with version "4". It sends the device and friend ids as did and fid,
 * plus an optional direction and sync_time. validate requires only the two ids.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.BatteryResponse;

public class BatteryRequest extends BaseRequest<BatteryResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	/**
	 * Optional. It is sent as its number text only when set.
	 */
	@ApiField(name = "direction")
	private Integer direction;
	/**
	 * Optional. A null value omits sync_time from the params.
	 */
	@ApiField(name = "sync_time")
	private Long syncTime;

	public BatteryRequest() {
		super.setVersion("4");
	}

	public String method = "battery";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setDirection(Integer direction) {
		this.direction = direction;
	}

	public void setSyncTime(Long syncTime) {
		this.syncTime = syncTime;
	}

	@Override
	public Class<BatteryResponse> getResponseClass() {
		return BatteryResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Throws ApiRuleException before sending when either id is missing.
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
