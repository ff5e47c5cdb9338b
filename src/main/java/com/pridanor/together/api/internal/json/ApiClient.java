/*
 * Declares one call that runs an API method by name and returns the reply as the requested
 * response class.
 */
package com.pridanor.together.api.internal.json;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;

public interface ApiClient {
    <T extends TogetherResponse> T execute(String method, Class<T> responseType) throws ApiException;
}
