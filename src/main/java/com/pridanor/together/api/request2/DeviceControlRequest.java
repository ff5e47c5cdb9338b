/*
 * Describes a deviceControl call at api version 4 whose reply is read as LocatorControlV3Response.
 * Callers fill the @ApiField-tagged fields through the setters. validate demands the device,
 * friend, object and status ids but leaves related optional.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocatorControlV3Response;

public class DeviceControlRequest extends BaseRequest<LocatorControlV3Response> {
	@ApiField(name = "did")
	private Integer       deviceId;
	@ApiField(name = "related")
	private String 		  related;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "object_id")
	private Integer 	  objectId;
	@ApiField(name = "status")
	private Integer       status;

	
	/**
	 * Public and mutable, so a caller can point the same field set at another method name;
	 * getMethod returns whatever it holds.
	 */
	public String methodName = "deviceControl";

	public DeviceControlRequest() {
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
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
	public Class<LocatorControlV3Response> getResponseClass() {
		return LocatorControlV3Response.class;
	}

	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The names passed here are the Java field names, not the did/fid/object_id tags used by
		// @ApiField.
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
		ParamValidator.checkNotEmpty(friendId, "friendId");
		ParamValidator.checkNotEmpty(objectId, "objectId");
		ParamValidator.checkNotEmpty(status, "status");
	}

}
