/*
 * One comment on an activity entry, read from JSON by JsonConverter.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class CommentMsgBean implements Serializable {
    @ApiField(name = "did")
    private int deviceId;
    @ApiField(name = "time")
    private long time;
    @ApiField(name = "msg")
    private String msg;
    /**
     * This is not in the JSON; ActiveResultBean.fixFields sets it to the entry's id, and there is
     * no getter here.
     */
    private String activeId;

    public int getDeviceId() {
        return deviceId;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }
}
