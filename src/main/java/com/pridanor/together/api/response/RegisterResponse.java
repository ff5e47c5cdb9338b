/*
 * validate decodes the raw "data" value again according to typeId, handing it to ResponseParser.
 * Type 1 fills softUpdate, which has no annotation and so is set only here; type 2 replaces
 * whatever devices held with the parsed list; any other typeId leaves both fields unchanged.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.SoftUpdate;
import com.pridanor.together.api.request.ResponseParser;

import java.util.List;

/**
 * type_id = 1: "data" 为软件版本信息
 * type_id = 2: "data" 为设备列表
 */
public class RegisterResponse extends TogetherResponse {

	@ApiField(name = "type_id")
	private int typeId;
	
	@ApiParam(name="data")
	private List<Device> devices;
	
	// 软件版本信息类
	private SoftUpdate softUpdate;
	
	public RegisterResponse() {
		super();
	}

	@Override
	public void validate() throws ApiException {
		// The raw value comes from getData() rather than a typed field; anything that is not a
		// List makes this cast throw ClassCastException.
		List array = (List) getData().get("data");
		if (typeId == 1) {
			softUpdate = ResponseParser.parseSoftUpdate(array);
		} else if (typeId == 2) {
			devices = ResponseParser.parseDevices(array);
		}
	}

}
