/*
 * Response carrying a single URL from the "url" key, which getUrl returns unchanged.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class CustombgResponse extends TogetherResponse {

	@ApiField(name="url")
	private String url;
	
	public String getUrl() {
		return url;
	}
}
