/*
 * Base of every server request. Subclasses name the method and the response class and mark fields
 * with @ApiField. getFieldValues reads those fields by reflection, and getParams turns them into
 * string params, adding extraParams last. The version is a plain field that the subclass
 * constructors set. addUserParams adds the signed-in user's uid and sk from ToroApplication
 * without touching keys already present.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.parser.json.JsonConverter;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.application.ToroApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One server method. TogetherClient sends getMethod(), getVersion() and getParams() and reads the
 * reply into getResponseClass().
 */
public abstract class BaseRequest<T extends TogetherResponse> {

    protected String version;

    /**
     * Params that no field backs. getParams adds them after the field params, and a null map adds
     * nothing.
     */
    protected Map<String, String> extraParams;

    public abstract String getMethod();

    public abstract Class<T> getResponseClass();

    public void validate() throws ApiRuleException {
    }

    /**
     * Does nothing here, as does validate. Subclasses override validate to reject missing params.
     */
    public void checkParams() throws ApiRuleException {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Has the same effect as setVersion.
     */
    public void setApiVersion(String version) {
        this.version = version;
    }

    /**
     * Every @ApiField field that is set, by its wire name; a primitive is always set. Files are left
     * to MultipartRequest, other objects go as JSON.
     */
    public Map<String, String> getParams() {
        TogetherHashMap params = new TogetherHashMap();
        JsonConverter json = new JsonConverter();
        for (Map.Entry<String, Object> entry : getFieldValues().entrySet()) {
            Object value = entry.getValue();
            // Strings, numbers and booleans go to putParam as they are.
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                params.putParam(entry.getKey(), value);
            } else if (!(value instanceof File)) {
                params.putParam(entry.getKey(), json.toJson(value));
            }
        }
        // Runs after the field loop, so these entries are added last.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        return params;
    }

    Map<String, Object> getFieldValues() {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        // Walks from the runtime class up through its superclasses and stops before BaseRequest,
        // so fields of in-between classes such as MultipartRequest are read too. If two levels use
        // the same wire name, the superclass value is put later and wins.
        for (Class<?> c = getClass(); c != BaseRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ApiField apiField = field.getAnnotation(ApiField.class);
                if (apiField == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A null value is left out, so an unset wrapper field such as Integer sends
                    // nothing. A primitive field always has a value.
                    Object value = field.get(this);
                    if (value != null) {
                        // An empty annotation name falls back to the Java field name.
                        values.put(apiField.name().length() > 0 ? apiField.name() : field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // Passed on as an ApiException. The method declares no checked exception, so
                    // the request fails at call time.
                    throw new ApiException(e);
                }
            }
        }
        return values;
    }

    /**
     * Common params here consist only of the user params.
     */
    public void addCommonParams(Map<String, String> params) {
        addUserParams(params);
    }

    /**
     * The signed-in user: uid, the own id, and sk, the security key from login. Keys already there
     * stay.
     */
    public void addUserParams(Map<String, String> params) {
        // Nothing is added when there is no user context or the channel is empty, because the
        // channel supplies sk.
        if (ToroApplication.userContext == null || StringUtils.isEmpty(ToroApplication.channel)) {
            return;
        }
        int uid = ToroApplication.userContext.getSelfId();
        // A self id of zero or less adds neither key. For example, uid 0 sends no uid and no sk,
        // while uid 42 adds uid "42" when the key is absent.
        if (uid > 0) {
            if (!params.containsKey("uid")) {
                params.put("uid", String.valueOf(uid));
            }
            if (!params.containsKey("sk")) {
                params.put("sk", ToroApplication.channel);
            }
        }
    }
}
