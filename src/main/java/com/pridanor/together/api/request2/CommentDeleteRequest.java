/*
 * Builds the commentDelete call with version "4". It sends device and friend ids, the comment_id
 * string and an optional publish_time. validate requires the ids and comment_id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CommentDeleteResponse;

public class CommentDeleteRequest extends BaseRequest<CommentDeleteResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	@ApiField(name = "comment_id")
	private String commentId;
	/**
	 * Optional. A null publish time omits publish_time rather than sending zero.
	 */
	@ApiField(name = "publish_time")
	private Long publishTime;

	public CommentDeleteRequest() {
		super.setVersion("4");
	}

	public String method = "commentDelete";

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

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setPublishTime(Long publishTime) {
		this.publishTime = publishTime;
	}

	@Override
	public Class<CommentDeleteResponse> getResponseClass() {
		return CommentDeleteResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
		ParamValidator.checkNotEmpty(this.commentId, "comment_id");
	}
}
