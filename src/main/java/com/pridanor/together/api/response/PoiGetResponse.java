/*
 * Holds the PoiBean list under the name "data" with no validate step; getPois returns it
 * unchanged, or null if never set.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.PoiBean;

import java.util.List;

public class PoiGetResponse extends TogetherResponse {

	@ApiParam(name="data")
	private List<PoiBean> pois;

	public PoiGetResponse() {
		super();
	}

	public List<PoiBean> getPois() {
		return pois;
	}
}
