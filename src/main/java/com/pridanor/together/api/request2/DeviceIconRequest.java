/*
 * Builds the deviceIcon call with version "4". It sends the device id as did and the icon as the
 * file part named image.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DeviceIconResponse;

import java.io.File;

public class DeviceIconRequest extends MultipartRequest<DeviceIconResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "image")
	private File image;

	public DeviceIconRequest() {
		super.setVersion("4");
	}

	public String method = "deviceIcon";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setImage(File image) {
		this.image = image;
	}

	@Override
	public Class<DeviceIconResponse> getResponseClass() {
		return DeviceIconResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		// The image is required here, unlike the other file requests shown. A null file fails
		// validation before sending.
		ParamValidator.checkNotEmpty(this.image, "image");
	}
}
