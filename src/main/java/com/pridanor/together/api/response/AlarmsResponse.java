/*
 * Response holding alarm items from "dt" and a timestamp from "tm".
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.AlarmItem;

import java.util.List;

public class AlarmsResponse extends TogetherResponse {

	@ApiField(name = "tm")
	private Long timestamp;
	
	@ApiParam(name = "dt")
	private List<AlarmItem> alarms;

	/**
	 * Runs parseRanges on every alarm after parsing. A null or empty list is skipped, so nothing
	 * is touched when no alarms came back.
	 */
	@Override
	public void validate() {
		if(alarms!=null && alarms.size()>0){
			for(AlarmItem item: alarms){
				item.parseRanges();
			}				
		}		
	}

	public List<AlarmItem> getAlarms() {
		return alarms;
	}

	public Long getTimestamp() {
		return timestamp;
	}
	

}
