/*
 * Describes a "share" call, set to version "4" and answered by ShareResponse. It carries device
 * and friend ids, a time and a sign value, and validate checks all four.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ShareResponse;

public class ShareRequest extends BaseRequest<ShareResponse> {
	@ApiField(name = "did")
	private Integer deviceId;

	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * Time and sign are a primitive long and int, so they read 0 until set and are never null.
	 */
	@ApiField(name = "tm")
	private long time;

	@ApiField(name = "sign")
	private int sign;

	public ShareRequest() {
		super.setVersion("4");
	}

	public String method = "share";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<ShareResponse> getResponseClass() {
		return ShareResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "deviceId");
		ParamValidator.checkNotEmpty(this.friendId, "friendId");
		// sign and time are autoboxed for these checks, so each arrives as a non-null Integer or
		// Long. Whether 0 counts as empty depends on ParamValidator.
		ParamValidator.checkNotEmpty(this.sign, "sign");
		ParamValidator.checkNotEmpty(this.time, "time");
	}
}
