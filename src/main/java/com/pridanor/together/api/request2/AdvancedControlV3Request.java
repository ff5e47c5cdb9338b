/*
 * Builds the advancedControlV3 call with version "4". The device id, friend id and control string
 * go as the params did, fid and advanced_control. An optional picture goes as the file part
 * pic_file, through MultipartRequest.getFiles, and never as a text param. validate requires the
 * three text params but not the picture.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AdvancedControlV3Response;

import java.io.File;

public class AdvancedControlV3Request extends MultipartRequest<AdvancedControlV3Response> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	@ApiField(name = "advanced_control")
	private String advancedControl;
	@ApiField(name = "pic_file")
	private File picFile;

	public AdvancedControlV3Request() {
		super.setVersion("4");
	}

	public String method = "advancedControlV3";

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

	public void setAdvancedControl(String advancedControl) {
		this.advancedControl = advancedControl;
	}

	public void setPicFile(File picFile) {
		this.picFile = picFile;
	}

	@Override
	public Class<AdvancedControlV3Response> getResponseClass() {
		return AdvancedControlV3Response.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Rejects the request before sending when did, fid or advanced_control is missing.
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
		ParamValidator.checkNotEmpty(this.advancedControl, "advanced_control");
	}
}
