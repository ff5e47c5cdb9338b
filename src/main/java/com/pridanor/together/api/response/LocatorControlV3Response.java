package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The top-level keys of the answer as text, "status" among them.
 */
public class LocatorControlV3Response extends TogetherResponse {

	public Map<String, String> getTextParams() {
		Map<String, String> params = new HashMap<String, String>();
		if (getData() != null) {
			for (Map.Entry<String, Object> e : getData().entrySet()) {
				params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		return params;
	}
}
