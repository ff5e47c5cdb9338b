/*
 * Request for method "friendAdd" that builds its own parameter map from two Device objects and an
 * admin id instead of using annotated fields. getParams reads did from the device and reads fid,
 * account, sn and web_password from the friend, then appends the common parameters from
 * BaseRequest. checkParams requires the device and friend fields.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.FriendsAddResponse;

import java.util.Map;

public class FriendAddRequest extends BaseRequest<FriendsAddResponse> {

    private Device device;
    private Device friend;
    /**
     * Stays 0 when the two-argument constructor is used, and is sent as admin_id in both cases.
     */
    private int adminId;
    public String method = "friendAdd";

    @SuppressWarnings("unused")
    private FriendAddRequest() {
    }

    public FriendAddRequest(Device device, Device friend) {
        this.device = device;
        this.friend = friend;
    }

    public FriendAddRequest(Device device, Device friend, int adminId) {
        this.device = device;
        this.friend = friend;
        this.adminId = adminId;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getParams() {

        TogetherHashMap params = new TogetherHashMap();

        try {
            params.putValue("did", device.getDeviceId());
            params.putValue("fid", friend.getDeviceId());
            // The friend's device id is sent twice, once as fid and once as account.
            params.putValue("account", friend.getDeviceId());
            params.putValue("sn", friend.getSn());
            params.putValue("web_password", friend.getPassword());
            params.putValue("admin_id", adminId);
        } catch (Exception e) {
            // Any exception in the block, including one from a null device or friend, is wrapped
            // in ApiException. It is thrown through sneakyThrow because getParams declares no
            // checked exception.
            throw sneakyThrow(new ApiException(e));
        }

        // The common parameters are added after the request's own values.
        addCommonParams(params);
        return params;
    }

    @Override
    public Class<FriendsAddResponse> getResponseClass() {
        return FriendsAddResponse.class;
    }

    @Override
    public void checkParams() throws ApiRuleException {
        // Fields are checked by name, so renaming device or friend means changing this string too.
        ParamValidator.requireFields(this, "device,friend".split(","));
    }

    // Rethrows the given exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
