/*
 * Sends a message from a device to a friend as a multipart msgSend call at api version 4, with
 * MessagesSendResponse as the reply. It carries a time, optional text, a File as content and a sec
 * count. Only the device id is validated, so text, file and friend id may all be left unset.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.MessagesSendResponse;

import java.io.File;

public class MessagesSendRequest extends MultipartRequest<MessagesSendResponse> {
	@ApiField(name = "did")
	private Integer 	  deviceId;
	@ApiField(name = "fid")
	private Integer 	  friendId;
	/**
	 * time and sec are primitives, so when left unset they hold 0, never null.
	 */
	@ApiField(name = "tm")
	private long    	  time;
	@ApiField(name = "contentText")
	private String	 	  contentText;
	@ApiField(name = "content")
	private File		  content;
	@ApiField(name = "sec")
	private int		  sec;

	public MessagesSendRequest()
	{
		super.setApiVersion("4");
		methodName = "msgSend";
	}
	
	public String methodName;
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setTime(long tm) {
		this.time = tm;
	}

	public void setFriendId(Integer fid) {
		this.friendId = fid;
	}

	@Override
	public Class<MessagesSendResponse> getResponseClass() {
		return MessagesSendResponse.class;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public void setContent(File content) {
		this.content = content;
	}
}
