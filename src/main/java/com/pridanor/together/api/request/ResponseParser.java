/*
 * Converts the raw list held in a response into model objects. parseDevices reads a type code from
 * each map element and parses codes 4, 5, 6, 10, 11 and 13 as Device and any other code as
 * Locator. It then runs fixFields on every entry and sets the Locator switch flags.
 * parseSoftUpdate returns the first map element parsed as a SoftUpdate. A failure inside either
 * parse loop is rethrown as ApiException.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.internal.parser.json.JsonConverter;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.SoftUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseParser {
    /**
     * Returns null for a null list. If no element is a Map, it returns an empty list, because
     * non-map elements are skipped.
     */
    public static List<Device> parseDevices(List data) throws ApiException {
        if (data == null) {
            return null;
        }
        List<Device> ret = null;
        JsonConverter json = new JsonConverter();
        try {
            ret = new ArrayList<Device>();
            for (Object obj : data) {
                // Stays 0 when neither key is present or the device_type value is empty, and 0
                // falls through to the Locator branch.
                int device_type = 0;
                if (obj instanceof Map) {
                    Map map = (Map) obj;
                    if (map.containsKey("device_type")) {
                        Object dev_type_obj = map.get("device_type");
                        if (StringUtils.isNotEmpty(dev_type_obj)) {
                            device_type = Integer.valueOf(dev_type_obj.toString());
                        }
                    } else {
                        // Only consulted when device_type is absent. The type is the second
                        // comma-separated part, so "abc,11" splits into ["abc","11"] and gives 11.
                        // A value with no comma, a non-numeric part or a non-string value throws
                        // and ends up as ApiException.
                        if (map.containsKey("device")) {
                            device_type = Integer.parseInt(((String) map.get("device")).split(",")[1]);
                        }
                    }

                    if (device_type == 6 || device_type == 4
                            || device_type == 5 || device_type == 11
                            || device_type == 10 || device_type == 13) {
                        ret.add(json.parse(obj, Device.class));
                    } else {
                        ret.add(json.parse(obj, Locator.class));
                    }

                }
            }

            // Runs only after every element is parsed, so fixFields is applied to Device and
            // Locator entries alike.
            for (Device device : ret) {
                device.fixFields();
                // The server's copy is the device's confirmed state, so its switches are in sync.
                if (device instanceof Locator) {
                    ((Locator) device).mStrangeCall_status = ((Locator) device).mMonitorCall_status = ((Locator) device).shockStatus = 1;
                }
            }

        } catch (Exception e) {
            // The stack trace is printed before wrapping, and the partly built list is discarded.
            e.printStackTrace();
            throw new ApiException("解析device列表出错:", e);
        }

        return ret;
    }

    /**
     * Returns null when data is null or holds no Map. Only the first map element is parsed; any
     * later ones are ignored.
     */
    public static SoftUpdate parseSoftUpdate(List data) throws ApiException {

        JsonConverter json = new JsonConverter();

        if (data != null) {
            try {
                for (Object obj : data) {
                    if (obj instanceof Map) {
                        SoftUpdate ret = json.parse(obj, SoftUpdate.class);
                        return ret;
                    }
                }
            } catch (Exception e) {
                throw new ApiException("解析软件升级包出错:", e);
            }
        }
        return null;
    }
}
