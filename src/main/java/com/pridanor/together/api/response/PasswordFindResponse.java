/*
 * Adds no fields or behavior of its own to TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class PasswordFindResponse extends TogetherResponse {
	public PasswordFindResponse() {
		super();
	}
}
