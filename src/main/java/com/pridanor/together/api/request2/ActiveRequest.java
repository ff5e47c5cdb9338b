/*
 * Carries device id, friend id, time and sign as @ApiField-tagged fields for a request answered by
 * ActiveResponse. The method name is whatever the caller sets, and validate requires all four
 * values.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ActiveResponse;

public class ActiveRequest extends BaseRequest<ActiveResponse> {
	@ApiField(name = "did")
	private Integer 	  deviceId;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "tm")
	private long 		  time;
	@ApiField(name = "sign")
	private int 	       sign;
	
	/**
	 * Starts empty, so getMethod returns an empty string until setMethodName is called.
	 */
	public String methodName = "";

	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setTime(long tm) {
		this.time = tm;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<ActiveResponse> getResponseClass() {
		return ActiveResponse.class;
	}

	@Override
	public String getVersion() {
		return "4";
	}
	
	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(deviceId, "did");
		ParamValidator.checkNotEmpty(friendId, "fid");
		// sign and time are primitives, boxed for the check, so they are never null even when left
		// unset at zero.
		ParamValidator.checkNotEmpty(sign, "sign");
		ParamValidator.checkNotEmpty(time, "tm");
	}
}
