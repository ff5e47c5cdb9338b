/*
 * Request for method "friendDele" that builds its own parameter map from two Device objects. The
 * map holds did and fid, then any inherited extraParams, then the common parameters from
 * BaseRequest. checkParams requires the device and friend fields by name.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.FriendsRemoveResponse;

import java.util.Map;

public class FriendDeleteRequest extends BaseRequest<FriendsRemoveResponse> {

    private Device device;
    private Device friend;
    public String method = "friendDele";

    @SuppressWarnings("unused")
    private FriendDeleteRequest() {
    }

    public FriendDeleteRequest(Device device, Device friend) {
        this.device = device;
        this.friend = friend;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getParams() {

        TogetherHashMap params = new TogetherHashMap();

        // There is no try block here, so a null device or friend throws NullPointerException
        // straight out of getParams.
        params.putValue("did", device.getDeviceId());
        params.putValue("fid", friend.getDeviceId());

        // extraParams is added after did and fid, so an entry under either key replaces the value
        // taken from the devices.
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        // The common parameters go in last, after the extra ones.
        addCommonParams(params);
        return params;
    }

    @Override
    public Class<FriendsRemoveResponse> getResponseClass() {
        return FriendsRemoveResponse.class;

    }

    @Override
    public void checkParams() throws ApiRuleException {
        ParamValidator.requireFields(this, "device,friend".split(","));
    }

}
