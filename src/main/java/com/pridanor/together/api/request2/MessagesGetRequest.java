/*
 * Fetches messages between a device and a friend through msgs at api version 4, sending did, fid,
 * sign and tm and reading MessagesGetResponse. All four values are boxed types, and each must be
 * present for validate to pass.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.MessagesGetResponse;

public class MessagesGetRequest extends  BaseRequest<MessagesGetResponse>{

	@ApiField(name = "did")
	private Integer 	  deviceId;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "sign")
	private Integer       sign;
	@ApiField(name = "tm")
	private Long          time;

	public MessagesGetRequest()
	{
		super.setApiVersion("4");
		// methodName has no initializer, so the constructor's value stands; moving the declaration
		// above the constructor would not change that.
		methodName = "msgs";
	}
	
	public String methodName;
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setTime(Long tm) {
		this.time = tm;
	}

	public void setFriendId(Integer fid) {
		this.friendId = fid;
	}

	@Override
	public Class<MessagesGetResponse> getResponseClass() {
		return MessagesGetResponse.class;
	}

	 
	public void setSign(Integer sign) {
		this.sign = sign;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
		ParamValidator.checkNotEmpty(friendId, "fid");
		ParamValidator.checkNotEmpty(sign, "sign");
		ParamValidator.checkNotEmpty(time, "tm");
	}
}
