/*
 * Response returning the fence id string read from the "fence_id" key.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class FenceMakeResponse extends TogetherResponse {

	@ApiField(name = "fence_id")
	private String fenceId;

	public String getFenceId() {
		return fenceId;
	}
}
