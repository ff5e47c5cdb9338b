/*
 * Builds the checkInAdd call with version "4". It sends the device id as did and optional loc and
 * text strings as params. An optional image goes as the file part named image through
 * MultipartRequest.getFiles.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.CheckInAddResponse;

import java.io.File;

public class CheckInAddRequest extends MultipartRequest<CheckInAddResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "loc")
	private String loc;
	@ApiField(name = "text")
	private String text;
	/**
	 * Not checked in validate, so a check-in can go out with no image part.
	 */
	@ApiField(name = "image")
	private File image;

	public CheckInAddRequest() {
		super.setVersion("4");
	}

	public String method = "checkInAdd";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImage(File image) {
		this.image = image;
	}

	@Override
	public Class<CheckInAddResponse> getResponseClass() {
		return CheckInAddResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// Only did is required, so loc and text may both be absent.
		ParamValidator.checkNotEmpty(this.deviceId, "did");
	}
}
