/*
 * Entity class for one chat message row in tb_msg, mapped by greenDAO through MsgDao. The
 * @Property names fix snake_case column names in SQL while the Java fields keep camel case. No
 * index beyond the primary key is declared.
 */
package com.pridanor.together.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * The stored personal messages (chat), one row per message id.
 */
@Entity(nameInDb = "tb_msg")
public class Msg {

    /**
     * The key is set by the caller, not by the database: MsgDao.updateKeyAfterInsert returns it
     * unchanged and ignores the row id.
     */
    @Id
    private String id;

    @Property(nameInDb = "device_id")
    private int deviceId;

    @Property(nameInDb = "friend_id")
    private int friendId;

    @Property(nameInDb = "type")
    private int type;

    @Property(nameInDb = "msg")
    private String msg;

    @Property(nameInDb = "time")
    private long time;

    /**
     * Boxed, so a missing value is stored as NULL and read back as null. The primitive fields are
     * NOT NULL and come back as 0 if never set.
     */
    @Property(nameInDb = "is_read")
    private Integer isRead;

    @Property(nameInDb = "sec")
    private int sec;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }
}
