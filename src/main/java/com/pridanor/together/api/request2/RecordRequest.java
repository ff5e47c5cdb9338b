/*
 * Builds a record call at api version 4 with a friend id and a cycle value and reads
 * RecordResponse. Only fid is validated, so cycle may stay null.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.RecordResponse;

public class RecordRequest extends BaseRequest<RecordResponse> {
	@ApiField(name = "fid")
	private Integer 	  friendId;
	@ApiField(name = "cycle")
	private Integer   	  cycle;

	public String methodName = "record";

	public RecordRequest()
	{
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}

	public void setFriendId(Integer fid) {
		this.friendId = fid;
	}

	 
	public void setCycle(Integer cycle) {
		this.cycle = cycle;
	}

	@Override
	public Class<RecordResponse> getResponseClass() {
		return RecordResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// The error names fid, the @ApiField tag, rather than the Java field name.
		ParamValidator.checkNotEmpty(friendId, "fid");
	}
}
