package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.GpsBean;

import java.util.List;

/**
 * The latest position of each device, from the "data" list. Callers read the one list under four
 * names.
 */
public class FriendsLocResponse extends TogetherResponse {

	@ApiParam(name = "data")
	private List<GpsBean> gpsBeans;

	@Override
	public void validate() throws ApiException {
		try {
			if (gpsBeans != null)
				for (GpsBean gpsBean : gpsBeans)
					gpsBean.fixField();
		} catch (Exception e) {
			throw new ApiException("解析Gps字串时出错", e);
		}
	}

	public List<GpsBean> getGpsBeans() {
		return gpsBeans;
	}

	public List<GpsBean> getGpsList() {
		return gpsBeans;
	}

	public List<GpsBean> getList() {
		return gpsBeans;
	}

	public List<GpsBean> getResults() {
		return gpsBeans;
	}
}
