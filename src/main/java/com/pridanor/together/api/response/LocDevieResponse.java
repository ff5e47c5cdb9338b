/*
 * Reads the "data" object into a GpsBean; validation then lets that bean fix up its own fields and
 * turns any failure there into an ApiException.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.model.GpsBean;

/**
 * The position of one device, from "data".
 */
public class LocDevieResponse extends TogetherResponse {

	@ApiField(name = "data")
	private GpsBean gpsBean;

	/**
	 * Null data passes; anything fixField throws, checked or unchecked, is rethrown as
	 * ApiException with the original kept as its cause.
	 */
	@Override
	public void validate() throws ApiException {
		try {
			if (gpsBean != null)
				gpsBean.fixField();
		} catch (Exception e) {
			throw new ApiException("解析Gps字串时出错", e);
		}
	}

	public GpsBean getGpsBean() {
		return gpsBean;
	}

	/**
	 * Returns the same object as getGpsBean.
	 */
	public GpsBean getResults() {
		return gpsBean;
	}
}
