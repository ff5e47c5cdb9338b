/*
 * Builds a login call at api version 4 whose parameters are assembled by hand in getParams instead
 * of from @ApiField fields. Account, login type and map type come from the constructor and device
 * details from the Device. The config id, user token and pid come from static ToroApplication
 * state, and addUserParams then adds to the same map.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.application.ToroApplication;

import java.util.Map;

import lombok.SneakyThrows;

public class LoginRequest extends BaseRequest<LoginResponse> {
	public String methodName = "login";
	String account;
	Device device;
	int type;
	int mapType;
	
	public LoginRequest(String account, Device device, int type, int mapType)
	{
		super.setApiVersion("4");
		this.account = account;
		this.device = device;
		this.type = type;
		this.mapType = mapType;
	}
	
	@Override
	public String getMethod() {
		return methodName;
	}
	
	@Override
	@SneakyThrows
	public Map<String, String> getParams() {
		TogetherHashMap map = new TogetherHashMap();

		// Any exception while reading the Device or the static values, including a
		// NullPointerException from a null device, is rethrown as ApiException, which
		// @SneakyThrows lets leave without a throws clause.
		try {
			map.putParam("account", account);
			map.putParam("password", device.getPassword());
			map.putParam("imsi", device.getImsi());
			map.putParam("imei", device.getImei());
			map.putParam("sys_version", device.getSysVersion());
			map.putParam("model", device.getModel());
			map.putParam("mac", device.getMac());
			map.putParam("lang", device.getLang());
			map.putParam("cfg_id", ToroApplication.getTimestamp());
			map.putParam("token", ToroApplication.userToken);
			map.putParam("access_token", device.getAccess_token());
			map.putParam("type", type);
			map.putParam("map_type", mapType);
			map.putParam("pid", ToroApplication.maxCount);
		} catch (Exception e) {
		    throw  new ApiException(e);
		}
		addUserParams(map);
		return map;
	}

	@Override
	public Class<LoginResponse> getResponseClass() {
		return LoginResponse.class;
	}
	
	@Override
	public String getVersion() {
		return version;
	}
	
	/**
	 * Nothing is checked here, so a bad Device only shows up when getParams runs.
	 */
	@Override
	public void validate() {
		
	}

}
