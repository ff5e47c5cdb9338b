/*
 * Adds nothing beyond what TogetherResponse already provides itself.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class RegEmailResponse extends TogetherResponse {
	public RegEmailResponse() {
		super();
	}
}
