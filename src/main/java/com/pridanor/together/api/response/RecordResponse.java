/*
 * Response type adding no fields or behavior to TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class RecordResponse extends TogetherResponse {
	public RecordResponse() {
		super();
	}
}
