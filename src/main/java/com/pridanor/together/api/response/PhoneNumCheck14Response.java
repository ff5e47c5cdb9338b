/*
 * Response type with no fields or behavior beyond TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class PhoneNumCheck14Response extends TogetherResponse {
	public PhoneNumCheck14Response() {
		super();
	}
}
