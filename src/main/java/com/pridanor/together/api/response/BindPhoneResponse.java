/*
 * Response whose validate override is empty, replacing any inherited check.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class BindPhoneResponse extends TogetherResponse {

	@Override
	public void validate() {
	}
}
