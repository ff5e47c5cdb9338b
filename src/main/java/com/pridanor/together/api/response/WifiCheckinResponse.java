/*
 * Exposes one string id under the name "id", which stays null when unset.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class WifiCheckinResponse extends TogetherResponse {

	@ApiField (name = "id")
	private String id;

	public WifiCheckinResponse() {
		super();
	}

	public String getId() {
		return id;
	}

}
