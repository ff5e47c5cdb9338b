package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

/**
 * The latest message of the conversation with one contact (id); n below 1 while it holds messages
 * from the contact not yet read, 1 or more once they are read.
 */
public class NewMsgBean extends BaseModel {
    @ApiField(name = "id")
    private Integer id;
    @ApiField(name = "n")
    private int n;
    @ApiField(name = "time")
    private long time;
    @ApiField(name = "type")
    private int type;
    @ApiField(name = "msg")
    private String msg;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getN() {
        return n;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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
}
