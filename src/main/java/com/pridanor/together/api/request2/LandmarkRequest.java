/*
 * Sends a landmark lookup with a device id and a gps string and reads the answer as
 * PoiGetResponse; both values must be present for validate to pass.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.PoiGetResponse;

public class LandmarkRequest extends BaseRequest<PoiGetResponse> {
	@ApiField(name = "did")
	private Integer       deviceId;
	@ApiField(name = "gps")
	private String 	  gps;

	/**
	 * Unlike most requests in this package, no constructor here calls setApiVersion.
	 */
	public String methodName = "landmark";
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	@Override
	public Class<PoiGetResponse> getResponseClass() {
		return PoiGetResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
		ParamValidator.checkNotEmpty(gps, "gps");
	}
}
