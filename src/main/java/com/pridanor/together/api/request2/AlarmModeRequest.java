/*
 * Builds the alarmMode call with version "4". It sends the device id and type as did and type,
 * plus an optional json_value string. validate requires did and type.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.AlarmModeResponse;

public class AlarmModeRequest extends BaseRequest<AlarmModeResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "type")
	private Integer type;
	/**
	 * Sent exactly as given. It is left out when null, because getFieldValues skips null fields.
	 */
	@ApiField(name = "json_value")
	private String jsonValue;

	public AlarmModeRequest() {
		super.setVersion("4");
	}

	public String method = "alarmMode";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setJsonValue(String jsonValue) {
		this.jsonValue = jsonValue;
	}

	@Override
	public Class<AlarmModeResponse> getResponseClass() {
		return AlarmModeResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		// json_value is not checked, so a request may carry only did and type.
		ParamValidator.checkNotEmpty(this.type, "type");
	}
}
