/*
 * Request for method "friendsLoc" at version 4, holding a time and a friend id string under tm and
 * fids, answered by FriendsLocResponse. checkParams checks nothing.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.response.FriendsLocResponse;

public class FriendsLocRequest extends BaseRequest<FriendsLocResponse> {

	@ApiField(name="tm")
    private long time;
	@ApiField(name="fids")
    private String  friendIds;

    public String method;
    {
        super.setVersion("4");
        method = "friendsLoc";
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
    public Class<FriendsLocResponse> getResponseClass() {
        return FriendsLocResponse.class;
    }

    @Override
    public void checkParams() {
    }
}
