/*
 * Describes a locatorControl call carrying device, friend, object and status ids plus an optional
 * related string, with LocatorControlResponse as the reply type. Its fields and checks match
 * DeviceControlRequest. What differs is the method name, the response class, and that no
 * constructor here calls setApiVersion.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LocatorControlResponse;

public class LocatorControlRequest extends BaseRequest<LocatorControlResponse> {
	@ApiField(name = "did")
	private Integer       deviceId;
	/**
	 * related is the one field validate does not check, so it may stay null.
	 */
	@ApiField(name = "related")
	private String 		  related;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "object_id")
	private Integer 	  objectId;
	@ApiField(name = "status")
	private Integer       status;

	
	public String methodName = "locatorControl";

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
	public Class<LocatorControlResponse> getResponseClass() {
		return LocatorControlResponse.class;
	}

	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Errors name the Java fields rather than the did/fid/object_id tags.
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
		ParamValidator.checkNotEmpty(friendId, "friendId");
		ParamValidator.checkNotEmpty(objectId, "objectId");
		ParamValidator.checkNotEmpty(status, "status");
	}

}
