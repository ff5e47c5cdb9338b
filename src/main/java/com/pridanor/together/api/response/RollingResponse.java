/*
 * Declares only a serialVersionUID constant on top of TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class RollingResponse extends TogetherResponse {

	private static final long serialVersionUID = 1L;

	public RollingResponse() {
		super();
	}
}
