/*
 * Response giving the "time" value for an added comment as a nullable Long.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;

public class CommentAddResponse extends TogetherResponse {

    @ApiField(name = "time")
    private Long time;

	public Long getTime() {
		return time;
	}
	
}
