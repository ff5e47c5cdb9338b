/*
 * Describes a "loc" call answered by RollingResponse. It carries a device id, a locate mode and up
 * to four location sources held as strings: GPS, base station, Wi-Fi and CDMA data. Only the
 * device id is required and each source string may stay null. No version is set here.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.RollingResponse;

public class LocationRequest2 extends BaseRequest<RollingResponse> {
	@ApiField(name = "did")
	private Integer deviceId;

	/**
	 * A primitive int, so a mode that was never set reads 0, not null.
	 */
	@ApiField(name = "way")
	private int locateMode;

	@ApiField(name = "ogps")
	private String gps;

	@ApiField(name = "bs")
	private String baseStation;

	@ApiField(name = "wifi")
	private String wifiInfo;
	
	@ApiField(name = "cdma")
	private String cdmaInfo;

	public String method = "loc";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setLocateMode(int locateMode) {
		this.locateMode = locateMode;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public void setBaseStation(String baseStation) {
		this.baseStation = baseStation;
	}

	public void setWifiInfo(String wifiInfo) {
		this.wifiInfo = wifiInfo;
	}
	

	public void setCdmaInfo(String cdmaInfo) {
		this.cdmaInfo = cdmaInfo;
	}

	@Override
	public Class<RollingResponse> getResponseClass() {
		return RollingResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		// None of the location strings is checked, so a request with only deviceId set passes.
		ParamValidator.checkNotEmpty(this.deviceId, "deviceId");
	}
}
