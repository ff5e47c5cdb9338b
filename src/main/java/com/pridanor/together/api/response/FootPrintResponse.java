/*
 * Response holding GPS footprint beans from "data", each normalised by validate.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.GpsBean;

import java.util.List;

public class FootPrintResponse extends TogetherResponse {

	@ApiParam(name = "data")
	private List<GpsBean> footprints;

	/**
	 * Calls fixField on every footprint; a null list is skipped. The first failure stops the loop
	 * and is rethrown as an ApiException with the failed exception's cause.
	 */
	@Override
	public void validate() throws ApiException {
		try {
			if (footprints != null)
				for (GpsBean gpsBean : footprints)
					gpsBean.fixField();

		} catch (Exception e) {
			throw new ApiException("解析Gps字串时出错", e.getCause());
		}
	}

	public List<GpsBean> getFootprints() {
		return footprints;
	}

}
