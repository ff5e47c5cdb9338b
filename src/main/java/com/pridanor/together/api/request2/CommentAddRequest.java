/*
 * Builds the commentAdd call with version "4". It sends device and friend ids with a related
 * string and the comment text. validate requires all four params, so none of them can be left out.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CommentAddResponse;

public class CommentAddRequest extends BaseRequest<CommentAddResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	@ApiField(name = "related")
	private String related;
	@ApiField(name = "text")
	private String text;

	public CommentAddRequest() {
		super.setVersion("4");
	}

	public String method = "commentAdd";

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

	public void setRelated(String related) {
		this.related = related;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Class<CommentAddResponse> getResponseClass() {
		return CommentAddResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
		// related and text are checked as well as the ids, unlike most requests here.
		ParamValidator.checkNotEmpty(this.related, "related");
		ParamValidator.checkNotEmpty(this.text, "text");
	}
}
