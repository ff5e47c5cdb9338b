/*
 * Response that, on success, stores its timestamp and keeps the raw config response both in memory
 * and on disk.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.FileUtils;

public class ConfigUpdateResponse extends TogetherResponse{

    @ApiField(name = "t")
    private long timestamp;
    
	@Override
	public void validate() {
		// Nothing is stored when the reply is not a success, so an error reply does not replace
		// the stored config here.
		if (isSuccess()) {
			ToroApplication.setTimestamp(timestamp);
			ToroApplication.setConfigJson(getRawResponse());
			FileUtils.writeConfig(getRawResponse());
		}
	}

}
