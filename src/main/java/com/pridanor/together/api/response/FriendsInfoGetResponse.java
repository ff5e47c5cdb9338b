package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ResponseParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The devices found from "data".
 */
public class FriendsInfoGetResponse extends TogetherResponse {

	private List<Device> devices;

	/**
	 * "data" is a device list, or a single device object; ResponseParser picks Device or Locator.
	 */
	@Override
	public void validate() throws ApiException {
		Object data = getData() == null ? null : getData().get("data");
		if (data instanceof Map) {
			data = Collections.singletonList(data);
		}
		if (data instanceof List) {
			devices = ResponseParser.parseDevices((List) data);
		}
	}

	/**
	 * The first device, or null when none came.
	 */
	public Device getDevice() {
		return devices == null || devices.isEmpty() ? null : devices.get(0);
	}

	public List<Device> getDevices() {
		return devices;
	}
}
