/*
 * Response holding the device's GPS location parsed from the "location" key, with no validate
 * override of its own.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.model.GpsLocation;

public class DeviceLocationResponse extends TogetherResponse {

	@ApiField(name = "location")
	private GpsLocation location;

	public GpsLocation getLocation() {
		return location;
	}
	
}
