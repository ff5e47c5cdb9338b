/*
 * Response that adds no fields or methods to TogetherResponse.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

public class FenceDeleteResponse extends TogetherResponse {
}
