/*
 * Request for method "userInfo" at version 4, holding a device id, an account string, a level and
 * a sign value under did, account, level and sign, answered by FriendsInfoGetResponse. checkParams
 * requires only the device id, so account, level and sign may all stay null.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.FriendsInfoGetResponse;

public class UserInfoGetRequest extends BaseRequest<FriendsInfoGetResponse> {

	@ApiField(name="did")
    private Integer deviceId;
	@ApiField(name="account")
    private String  account;
	@ApiField(name="level")
    private Integer  level;
	@ApiField(name="sign")
    private Integer  sign;
	public String method;
    {
        // Set in an instance initializer, after the BaseRequest constructor and before any setter.
        super.setVersion("4");
        method = "userInfo";
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Class<FriendsInfoGetResponse> getResponseClass() {
        return FriendsInfoGetResponse.class;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
    
    @Override
    public void checkParams() throws ApiRuleException {

        // Only the device id is checked, and it is reported under the field name deviceId.
        ParamValidator.require(deviceId, "deviceId");
    }
}
