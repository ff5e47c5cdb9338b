/*
 * Builds a regEmail call at api version 4 from the Device given to the public constructor and
 * assembles parameters by hand in getParams. validate checks that password, system version, model
 * and mobile are set. It then trims password and mobile on that same Device, so getParams sends
 * trimmed values only if validate ran first.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.RegEmailResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.HashUtils;

import java.util.Map;

import lombok.SneakyThrows;

public class RegEmailRequest extends BaseRequest<RegEmailResponse> {
	public String methodName = "regEmail";

    private Device device;

    /**
     * Private, so outside code must supply a Device; without one, getParams and validate would
     * dereference null.
     */
    private RegEmailRequest() {super.setApiVersion("4");};

    public RegEmailRequest(Device device) {
        super.setApiVersion("4");
        this.device = device;
    }
	@Override
	public String getMethod() {
		return methodName;
	}
	
	@Override
	@SneakyThrows
	public Map<String, String> getParams() {
		TogetherHashMap map = new TogetherHashMap();

		try {
			map.putParam("cr", device.getCr());
            map.putParam("email", device.getEmail());
            map.putParam("password", device.getPassword());
			map.putParam("mobile", device.getMobile());
            map.putParam("sys_version", device.getSysVersion());
            map.putParam("model", device.getModel());
            map.putParam("pid", ToroApplication.maxCount);
            map.putParam("lang", device.getLang());
            map.putParam("tlb", device.getTlBuild());
            String t=System.currentTimeMillis()+"";
            // Joins lang, the timestamp, the static channel, the current user's device id and the
            // build tag. For example, lang "en", t "123", channel "c", id 7 and build "b" give
            // "en123c7b", which is hashed and lowercased. The same t string is sent under t, so
            // the timestamp sent matches the one inside the hash.
            String hash = device.getLang()+t+ ToroApplication.channel+ ToroApplication.userContext.getSelf().getDeviceId()+ device.getTlBuild();
            map.putParam("hash_code", HashUtils.getInstance().hash(hash).toLowerCase());
            map.putParam("t",t);
        } catch (Exception e) {
            throw  new ApiException(e);
        }
		return map;
	}

	@Override
	public Class<RegEmailResponse> getResponseClass() {
		return RegEmailResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(device.getPassword(), "password");
		ParamValidator.checkNotEmpty(device.getSysVersion(), "sysVerison");
		ParamValidator.checkNotEmpty(device.getModel(), "model");
		ParamValidator.checkNotEmpty(device.getMobile(), "mobile");
        device.setPassword(device.getPassword().trim());
        device.setMobile(device.getMobile().trim());
	}

}
