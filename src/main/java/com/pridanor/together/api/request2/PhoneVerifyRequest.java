/*
 * Builds a phoneVerify call at api version 4 with a device id, mobile number, sign, cr, code and
 * password, answered by PhoneNumCheck14Response. validate only insists on cr, mobile and sign.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.PhoneNumCheck14Response;

public class PhoneVerifyRequest extends BaseRequest<PhoneNumCheck14Response> {
	@ApiField(name = "did")
	private Integer       deviceId;
	@ApiField(name = "mobile")
	private String        mobile;
	@ApiField(name = "sign")
	private Integer       sign;
	@ApiField(name = "cr")
	private String        cr;
	@ApiField(name = "code")
	private String        code;
	@ApiField(name = "password")
	private String        password;

	public String methodName = "phoneVerify";

	public PhoneVerifyRequest() {
		super.setApiVersion("4");
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSign(Integer sign) {
		this.sign = sign;
	}

	@Override
	public Class<PhoneNumCheck14Response> getResponseClass() {
		return PhoneNumCheck14Response.class;
	}

	public void setCr(String cr) {
		this.cr = cr;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public void validate() throws ApiRuleException {
		// deviceId, code and password are not checked, so they may be null when the request is
		// sent. Checks run in this order, so if checkNotEmpty throws on the first failure, a
		// request lacking both cr and mobile reports cr.
		ParamValidator.checkNotEmpty(cr, "cr");
		ParamValidator.checkNotEmpty(mobile, "mobile");
		ParamValidator.checkNotEmpty(sign, "sign");
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
