/*
 * Maps a fence record from JSON keys to fields, with nested alarm and circle objects kept as their
 * own bean types. The ApiField names differ from the field names in three places: fence_id,
 * fence_type and fid.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class FenceBean implements Serializable {
    @ApiField(name = "fence_id")
    private String fenceId;
    @ApiField(name = "name")
    private String name;
    /**
     * Integer rather than int, so status and fenceType can be null, while friendId falls back to
     * 0.
     */
    @ApiField(name = "status")
    private Integer status;
    @ApiField(name = "fence_type")
    private Integer fenceType;
    @ApiField(name = "alarm")
    private AlarmBean alarm;
    @ApiField(name = "circle")
    private CircleBean circle;
    @ApiField(name = "fid")
    private int friendId;

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFenceType() {
        return fenceType;
    }

    public void setFenceType(Integer fenceType) {
        this.fenceType = fenceType;
    }

    public AlarmBean getAlarm() {
        return alarm;
    }

    public void setAlarm(AlarmBean alarm) {
        this.alarm = alarm;
    }

    public CircleBean getCircle() {
        return circle;
    }

    public void setCircle(CircleBean circle) {
        this.circle = circle;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }
}
