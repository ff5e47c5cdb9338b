/*
 * Builds the alarms call with version "4". It sends device and friend ids as did and fid, plus an
 * optional time as tm. validate requires the two ids.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AlarmsResponse;

public class AlarmsRequest extends BaseRequest<AlarmsResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	/**
	 * Optional. A null time omits tm entirely, and a set time goes as its decimal number text.
	 */
	@ApiField(name = "tm")
	private Long time;

	public AlarmsRequest() {
		super.setVersion("4");
	}

	public String method = "alarms";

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

	public void setTime(Long time) {
		this.time = time;
	}

	@Override
	public Class<AlarmsResponse> getResponseClass() {
		return AlarmsResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
