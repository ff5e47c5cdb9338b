/*
 * Exposes one id under the name "id"; as a primitive long it reads 0 when unset.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class ProfileModeResponse extends TogetherResponse {

	@ApiField(name="id")
	private long id;
	
	public ProfileModeResponse() {
		super();
	}

	public long getId() {
		return id;
	}	
}
