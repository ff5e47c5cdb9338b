/*
 * One activity entry filled by JsonConverter from its annotated keys, with "comments" read as a
 * list of CommentMsgBean; fixFields must then run to derive oLonlat and link each comment to this
 * entry.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One activity entry; fixFields turns "lonlat" ("lon,lat") into oLonlat and tags the comments.
 */
public class ActiveResultBean implements Serializable {
    @ApiField(name = "id")
    private String id;
    @ApiField(name = "did")
    private int device_id;
    @ApiField(name = "time")
    private long time;
    @ApiField(name = "file")
    private String file;
    @ApiField(name = "type")
    private String type;
    @ApiField(name = "msg")
    private String msg;
    @ApiField(name = "lonlat")
    private String lonlat;
    /**
     * It has no annotation, so only fixFields sets it; it stays null while lonlat is absent or
     * empty.
     */
    private Lonlat oLonlat;
    @ApiParam(name = "comments")
    private ArrayList<CommentMsgBean> commentList;

    /**
     * For example, "120.5,30.25" gives new Lonlat(120.5f, 30.25f), first value first; a second
     * comma value is required, and precision drops to float.
     */
    public void fixFields() {
        if (lonlat != null && lonlat.length() > 0) {
            String[] os = lonlat.split(",");
            oLonlat = new Lonlat(Float.parseFloat(os[0]), Float.parseFloat(os[1]));
        }
        if (commentList != null) {
            for (CommentMsgBean comment : commentList) {
                // activeId is not in the comment JSON, so each comment gets this entry's id here.
                comment.setActiveId(id);
            }
        }
    }

    public String getLonlat() {
        return lonlat;
    }

    public Lonlat getoLonlat() {
        return oLonlat;
    }

    public String getId() {
        return id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public long getTime() {
        return time;
    }

    public String getFile() {
        return file;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<CommentMsgBean> getCommentList() {
        return commentList;
    }
}
