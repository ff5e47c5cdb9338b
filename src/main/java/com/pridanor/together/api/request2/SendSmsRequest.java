/*
 * Describes a "sendSMS" call, set to version "4" and answered by SendSmsResponse, that names a
 * friend id, a receiver and message content.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.SendSmsResponse;

public class SendSmsRequest extends BaseRequest<SendSmsResponse> {

	@ApiField(name = "fid")
	private Integer friendId;

	/**
	 * The receiver and content are free strings and are not checked, so an empty message passes
	 * validate.
	 */
	@ApiField(name = "receiver")
	private String receiver;

	@ApiField(name = "content")
	private String content;

	public SendSmsRequest() {
		super.setVersion("4");
	}

	/**
	 * The method name uses an upper-case "SMS", and getMethod returns it exactly as written.
	 */
	public String method = "sendSMS";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Class<SendSmsResponse> getResponseClass() {
		return SendSmsResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The friend id alone is required.
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
