/*
 * Returns the alarm id from the "id" key and a nullable Long timestamp from "tm".
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class AlarmModeResponse extends TogetherResponse {

	@ApiField(name = "id")
	private long alarmId;

	@ApiField(name = "tm")
	private Long timestamp;

	public Long getTimestamp() {
		return timestamp;
	}

	public long getAlarmId() {
		return alarmId;
	}

	
}
