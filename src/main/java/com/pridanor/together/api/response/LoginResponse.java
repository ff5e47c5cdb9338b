/*
 * Holds the fields of a login answer, each filled from the JSON key named in its ApiField
 * annotation, and exposes them read-only through getters.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.model.SoftUpdate;

/**
 * Login result: the device id, the account's device id (also sent with code 107), the security
 * key and the update flags.
 */
public class LoginResponse extends TogetherResponse {

	/**
	 * Primitive ints start at 0, so an id whose key is never assigned reads as 0.
	 */
	@ApiField(name = "did")
	private int deviceId;

	@ApiField(name = "account_did")
	private int accountDeviceId;

	@ApiField(name = "security_key")
	private String securityKey;

	/**
	 * Boxed, unlike configUpdateFlag, and set to 0 at construction rather than left null.
	 */
	@ApiField(name = "soft_update_flag")
	private Integer softUpdateFlag = 0;

	@ApiField(name = "soft_update")
	private SoftUpdate softUpdate;

	@ApiField(name = "config_update_flag")
	private int configUpdateFlag;

	public int getDeviceId() {
		return deviceId;
	}

	public int getAccountDeviceId() {
		return accountDeviceId;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public Integer getSoftUpdateFlag() {
		return softUpdateFlag;
	}

	public SoftUpdate getSoftUpdate() {
		return softUpdate;
	}

	public int getConfigUpdateFlag() {
		return configUpdateFlag;
	}
}
