/*
 * Response carrying a single face string from the "face" key.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class FaceResponse extends TogetherResponse {

	@ApiField(name="face")
	private String face;
	
	public String getFace() {
		return face;
	}
}
