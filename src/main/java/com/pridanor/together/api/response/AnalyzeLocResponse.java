/*
 * Response with position beans from "dt", one location from "loc" and a timestamp. Validate
 * normalises each bean; time is set by the caller rather than parsed.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.PositionInformationBean;

import java.util.List;

public class AnalyzeLocResponse extends TogetherResponse {

	private long time;

	@ApiField(name = "tm")
	private Long timestamp;

	@ApiParam(name = "dt")
	private List<PositionInformationBean> positions;

	@ApiField(name = "loc")
	private PositionInformationBean location;

	/**
	 * Calls fixField on every listed position, then on the location. Any failure becomes an
	 * ApiException carrying the failed exception's cause.
	 */
	@Override
	public void validate() throws ApiException {
		try {
			if (positions != null)
				for (PositionInformationBean gpsBean : positions)
					gpsBean.fixField();

			if (location != null) {
				location.fixField();
			}

		} catch (Exception e) {
			throw new ApiException("解析Gps字串时出错", e.getCause());
		}
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Long getTimestamp() {
		// Returns 0 instead of null when no timestamp was filled in.
		return timestamp == null ? 0l : timestamp;
	}

	public List<PositionInformationBean> getPositions() {
		return positions;
	}

	public long getTime() {
		return time;
	}

	public PositionInformationBean getLocation() {
		return location;
	}
}
