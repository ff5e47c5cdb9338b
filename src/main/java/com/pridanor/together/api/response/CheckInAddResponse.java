/*
 * Response returning the check-in entries under "data"; it has no validate override, so
 * getCheckIns hands them back as parsed.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.CheckInBean;

import java.util.List;

public class CheckInAddResponse extends TogetherResponse {

	@ApiParam(name = "data")
	private List<CheckInBean> checkIns;

	public List<CheckInBean> getCheckIns() {
		return checkIns;
	}

	
}
