/*
 * Describes a "getTC" call, set to version "4", for a friend id and an optional time under the key
 * "tm", answered by TcResponse.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.TcResponse;

public class GetTcRequest extends BaseRequest<TcResponse> {

	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * Left null unless setTime is called; nothing here checks it.
	 */
	@ApiField(name = "tm")
	private Long time;

	public GetTcRequest() {
		super.setVersion("4");
	}

	public String method = "getTC";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	@Override
	public Class<TcResponse> getResponseClass() {
		return TcResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only friendId must be present; the check uses the wire key "fid" as its label.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
