/*
 * Response holding status and schedule values plus two raw strings, the ranges and their on/off
 * switches. Validate turns these strings into TimeRange objects.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.model.TimeRange;

import java.util.List;

public class DndTimeResponse extends TogetherResponse {

	@ApiField(name = "status")
	private Integer status;
	
	@ApiField(name = "schedule")
	private Integer schedule;
	
	@ApiField(name = "ranges")
	private String ranges;
	
	@ApiField(name = "ranges_switch")
	private String rangesSwitch;
	
	private List<TimeRange> timeRanges;
	
	/**
	 * Passes the raw ranges and switch strings to TimeRange.parseRanges and stores the returned
	 * list in timeRanges, a field that JSON parsing does not fill.
	 */
	@Override
	public void validate() throws ApiException{
		timeRanges = TimeRange.parseRanges(getRanges(), getRangesSwitch());
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getSchedule() {
		return schedule;
	}

	public String getRanges() {
		return ranges;
	}

	public String getRangesSwitch() {
		return rangesSwitch;
	}

	
}
