/*
 * Builds a msgDelete request naming one message by object id for a device and friend pair at api
 * version 4, with MsgDeleteResponse as the reply; all three ids are required.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.MsgDeleteResponse;

public class MsgDeleteRequest extends BaseRequest<MsgDeleteResponse> {
	@ApiField(name = "did")
	private Integer 	  deviceId;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "object_id")
	private Integer 	  objectId;

	public MsgDeleteRequest()
	{
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		// The method name is a literal here, not a public field, so callers cannot change it as
		// they can in the other requests.
		return "msgDelete";
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<MsgDeleteResponse> getResponseClass() {
		return MsgDeleteResponse.class;
	}

	public void setObjectId(Integer object_id) {
		this.objectId = object_id;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
		ParamValidator.checkNotEmpty(friendId, "friendId");
		ParamValidator.checkNotEmpty(objectId, "objectId");
	}
	
}
