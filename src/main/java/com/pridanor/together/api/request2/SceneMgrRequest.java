/*
 * Describes a "sceneMgr" call, set to version "4" and answered by SceneMgrResponse, for a friend
 * id together with a scene id and a cycle value.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.SceneMgrResponse;

public class SceneMgrRequest extends BaseRequest<SceneMgrResponse> {
	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * The scene id and cycle are boxed and unchecked, so either may stay null.
	 */
	@ApiField(name = "scene")
	private Integer sceneId;

	@ApiField(name = "cycle")
	private Integer cycle;

	public SceneMgrRequest() {
		super.setVersion("4");
	}

	public String method = "sceneMgr";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}

	public void setCycle(Integer cycle) {
		this.cycle = cycle;
	}

	@Override
	public Class<SceneMgrResponse> getResponseClass() {
		return SceneMgrResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only the friend id, labelled "fid", must be present.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
