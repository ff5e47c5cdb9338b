package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;

/**
 * Carries nothing beyond the fields of TogetherResponse.
 */
public class VerifyRegCodeResponse extends TogetherResponse {
}
