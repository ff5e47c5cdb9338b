/*
 * Builds a profileMgr call at api version 4 that sends a device id, friend id, related string,
 * trace value and mode, with ProfileModeResponse as the reply.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.ProfileModeResponse;

public class ProfileModeRequest extends BaseRequest<ProfileModeResponse> {

	@ApiField(name = "did")
	private Integer 	  deviceId;
	@ApiField(name = "related")
	private String 		  related;
	/**
	 * trace and mode are primitives, so when left unset they hold 0 and are never null.
	 */
	@ApiField(name = "trace")
	private int           trace;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "mode")
	private int 		  mode;

	
	public String methodName = "profileMgr";

	public ProfileModeRequest() {
		super.setApiVersion("4");
	}

	@Override
	public String getMethod() {
		return methodName;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setRelated(String related) {
		this.related = related;
	}

	public void setTrace(int trace) {
		this.trace = trace;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<ProfileModeResponse> getResponseClass() {
		return ProfileModeResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only the two ids are checked; related may stay null, and trace and mode default to 0.
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
		ParamValidator.checkNotEmpty(friendId, "friendId");
	}

}
