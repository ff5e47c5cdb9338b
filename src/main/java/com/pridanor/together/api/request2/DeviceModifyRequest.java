/*
 * Builds the deviceModify call with version "4". It sends the device id plus any profile fields
 * the caller sets: ids, old and new password, names, two mobiles, email, sex, birthday and
 * district. Each field goes only when non-null, so a caller changes a subset by setting just those
 * fields. validate requires only did.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.DeviceModifyResponse;

public class DeviceModifyRequest extends BaseRequest<DeviceModifyResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	@ApiField(name = "user_id")
	private Integer userId;
	/**
	 * Sent only when set. The request itself does not check that it is paired with password.
	 */
	@ApiField(name = "old_password")
	private String oldPassword;
	@ApiField(name = "password")
	private String password;
	@ApiField(name = "remark_name")
	private String remarkName;
	@ApiField(name = "nick_name")
	private String nickName;
	@ApiField(name = "mobile")
	private String mobile;
	@ApiField(name = "mobile2")
	private String mobile2;
	@ApiField(name = "email")
	private String email;
	/**
	 * An Integer, sent as its number text when set.
	 */
	@ApiField(name = "sex")
	private Integer sex;
	@ApiField(name = "birthday")
	private String birthday;
	@ApiField(name = "district")
	private String district;

	public DeviceModifyRequest() {
		super.setVersion("4");
	}

	public String method = "deviceModify";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public Class<DeviceModifyResponse> getResponseClass() {
		return DeviceModifyResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// No profile field is checked, so a request with only did passes validation and sends no
		// changes.
		ParamValidator.checkNotEmpty(this.deviceId, "did");
	}
}
