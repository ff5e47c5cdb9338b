/*
 * Request for method "friends" at version 4, holding a time and a friend id string, answered by
 * FriendsResponse. checkParams checks nothing.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.response.FriendsResponse;

public class FriendsRequest extends BaseRequest<FriendsResponse> {

	/**
	 * The time is annotated as time, not tm as in FriendsLocRequest.
	 */
	@ApiField(name="time")
    private long time;
	@ApiField(name="fids")
    private String  friendIds;

    public String method;
    {
        super.setVersion("4");
        method = "friends";
        friendIds = "";
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFriendIds(String friendIds) {
        this.friendIds = friendIds;
    }

    @Override
    public Class<FriendsResponse> getResponseClass() {
        return FriendsResponse.class;
    }

    @Override
    public void checkParams() {
    }
}
