/*
 * Response carrying the list of fences read from the "fence" key; it has no validate override, so
 * entries come back as parsed.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.FenceBean;

import java.util.List;

public class AchieveFenceResponse extends TogetherResponse {
	@ApiParam(name = "fence")
	private List<FenceBean> fences;

	public List<FenceBean> getFences() {
		return fences;
	}

	
}
