/*
 * Describes a "trackLoc" call, set to version "4", with a friend id held as a string and a time,
 * answered by TrackResponse. Its validate accepts any state.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.response.TrackResponse;

public class TrackLocRequest extends BaseRequest<TrackResponse> {

	@ApiField(name = "fid")
	private String friendId;

	@ApiField(name = "tm")
	private long time;

	public TrackLocRequest() {
		super.setVersion("4");
		// The method field has no initializer, so this assignment is not overwritten. friendId
		// starts as an empty string rather than null.
		this.method = "trackLoc";
		this.friendId = "";
	}

	public String method;

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	@Override
	public Class<TrackResponse> getResponseClass() {
		return TrackResponse.class;
	}

	@Override
	public void validate() {

	}

}
