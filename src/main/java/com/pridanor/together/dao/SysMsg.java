/*
 * Entity class for one system message row in tb_sys_msg, mapped by greenDAO through SysMsgDao.
 * Almost every field is nullable: the numbers are boxed Integer and the texts are String, so a
 * value the message lacks is stored as SQL NULL and read back as null. Only result and time are
 * primitives, stored NOT NULL and read back as 0 when never set. The key is a caller-chosen
 * string, and no secondary index is declared.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * The stored system messages, one row per message id. objectId keeps its camel-case column name.
 */
@Entity(nameInDb = "tb_sys_msg")
public class SysMsg {

    /**
     * Set by the caller before insert; SysMsgDao keeps it as the key and ignores the SQLite row
     * id.
     */
    @Id
    private String id;

    @Property(nameInDb = "objectId")
    private Integer objectId;

    /**
     * deviceId and friendId are Integer here, while Msg uses int for the same column names, so
     * these may be null in tb_sys_msg but not in tb_msg.
     */
    @Property(nameInDb = "device_id")
    private Integer deviceId;

    @Property(nameInDb = "friend_id")
    private Integer friendId;

    @Property(nameInDb = "cate_id")
    private Integer cateId;

    @Property(nameInDb = "type")
    private Integer type;

    @Property(nameInDb = "action")
    private Integer action;

    @Property(nameInDb = "operator")
    private String operator;

    @Property(nameInDb = "target")
    private String target;

    @Property(nameInDb = "friend")
    private String friend;

    @Property(nameInDb = "msg")
    private String msg;

    @Property(nameInDb = "html")
    private String html;

    @Property(nameInDb = "lonlat")
    private String lonlat;

    @Property(nameInDb = "content")
    private String content;

    /**
     * result has no null state: an unset value is saved as 0, so 0 cannot be told apart from a
     * missing value.
     */
    @Property(nameInDb = "result")
    private int result;

    @Property(nameInDb = "fence")
    private String fence;

    /**
     * A null battery means no reading was stored, which is distinct from a reading of 0.
     */
    @Property(nameInDb = "battery")
    private Integer battery;

    @Property(nameInDb = "wifi")
    private String wifi;

    /**
     * time is NOT NULL in the table and is 0 on a newly created object.
     */
    @Property(nameInDb = "time")
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public Integer getCateId() {
        return cateId;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getFence() {
        return fence;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
