/*
 * Builds an errorLog call at api version 4 that sends a device id with an optional code and
 * message, answered by LogReportResponse; only the device id is checked.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.LogReportResponse;

public class ErrorLogRequest extends BaseRequest<LogReportResponse> {
	@ApiField(name = "did")
	private Integer 	  deviceId;
	@ApiField(name = "code")
	private String	 	  code;
	@ApiField(name = "msg")
	private String		  msg;
	public ErrorLogRequest()
	{
		super.setApiVersion("4");
		// methodName has no initializer, so this assignment is the value it keeps; field
		// initializers run before the constructor body whatever their place in the source.
		methodName = "errorLog";
	}
	
	public String methodName;
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public Class<LogReportResponse> getResponseClass() {
		return LogReportResponse.class;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getDeviceId() {
		return deviceId;
	}
	
	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(deviceId, "deviceId");
	}

}
