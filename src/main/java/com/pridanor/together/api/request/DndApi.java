/*
 * Builds DndTimeRequest objects for a device pair and runs them through TogetherClient.execute.
 * The query keeps the request's default method, while the update switches the method to dndMgr and
 * copies its settings from a Dnd.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Dnd;
import com.pridanor.together.api.request2.DndTimeRequest;
import com.pridanor.together.api.response.DndTimeResponse;

public class DndApi {
    /**
     * Only the two ids are set; the method stays whatever DndTimeRequest starts with.
     */
    public static DndTimeResponse queryDndTime(Device device, Device friend) {
        DndTimeRequest request = new DndTimeRequest();
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friend.getDeviceId());
        return com.pridanor.together.api.TogetherClient.execute(request);
    }

    public static DndTimeResponse updateDnd(Device device, Device friend, Dnd dndMgr) {
        DndTimeRequest request = new DndTimeRequest();
        // The method name is set first. Fn, ranges, ranges switch, schedule and status then all
        // come from dndMgr, which must not be null.
        request.setMethod("dndMgr");
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friend.getDeviceId());
        request.setFnName(dndMgr.getFn());
        request.setRanges(dndMgr.getRanges());
        request.setRangesSwitch(dndMgr.getRangesSwitch());
        request.setSchedule(dndMgr.getSchedule());
        request.setStatus(dndMgr.getStatus());
        return com.pridanor.together.api.TogetherClient.execute(request);
    }
}
