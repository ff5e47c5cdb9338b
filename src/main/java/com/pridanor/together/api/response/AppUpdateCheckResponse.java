/*
 * Response reporting the newest app version number from "newest", kept as an Integer so it can be
 * null.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class AppUpdateCheckResponse extends TogetherResponse {

	@ApiField(name = "newest")
	private Integer newestVersion;

	public Integer getNewestVersion() {
		return newestVersion;
	}	
}
