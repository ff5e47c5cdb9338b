/*
 * Models one message as the API delivers it. Compact comma-separated fields (operator, target,
 * coordinates, friend, fence) arrive as strings. After the raw fields are filled, fixFields turns
 * those strings into typed objects and copies content into the slot that matches the message type.
 * Each parse step stands alone: a failure leaves its own result unset and the rest still run.
 * Equality and hashing use the id when it is present.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.DelimitedParser;
import com.pridanor.together.api.internal.util.StringUtils;

/**
 * The TYPE_* constants are the values compared against type in fixFields. Only TYPE_TEXT,
 * TYPE_PHOTO, TYPE_VOICE and TYPE_HTML have a case there.
 */
public class MsgBean extends BaseModel {

    /**
     * 系统消息
     */
    public final static int TYPE_SYSTEM = 0;

    /**
     * 文本消息
     */
    public final static int TYPE_TEXT = 1;

    /**
     * 图片
     */
    public final static int TYPE_PHOTO = 2;

    /**
     * 语音消息
     */
    public final static int TYPE_VOICE = 3;

    /**
     * 微信类型的消息
     */
    public final static int TYPE_HTML = 4;


    /**
     * 微信类型的消息
     */
    public final static int TYPE_HTML2 = 5;

    /**
     * Serves as the identity key for equals and hashCode whenever it is non-empty.
     */
    @ApiField(name = "id")
    private String id;

    @ApiField(name = "object_id")
    private Integer objectId;

    @ApiField(name = "did")
    private Integer deviceId;

    @ApiField(name = "cate_id")
    private Integer cateId;

    /**
     * 消息类型
     */
    @ApiField(name = "type")
    private Integer type;

    /**
     * 消息的动作
     */
    @ApiField(name = "action")
    private Integer action;

    /**
     * 操作者
     */
    @ApiField(name = "operator")
    private String operator;

    /**
     * 操作者的对象
     */
    private Device operatorBean;

    @ApiField(name = "target")
    private String target;

    private Device targetBean;

    @ApiField(name = "msg")
    private String msg;

    @ApiField(name = "html")
    private String html;

    /**
     * Raw "first,second" text. fixFields parses it as two floats into oLonlat, in the same order.
     */
    @ApiField(name = "lonlat")
    private String oLonlatString;

    /**
     * Stays null until fixFields parses oLonlatString successfully.
     */
    private Lonlat oLonlat;

    @ApiField(name = "sec")
    private int voiceTime;

    @ApiField(name = "sender")
    private String sender;

    @ApiField(name = "voice_file")
    private String voiceFile;

    @ApiField(name = "photo")
    private String photo;

    @ApiField(name = "content")
    private String content;

    @ApiField(name = "result")
    private int result;

    @ApiField(name = "fid")
    private Integer friendId;


    /**
     * Raw text that fixFields parses with the field list "fenceId,name" into fenceBean.
     */
    @ApiField(name = "fence")
    private String fence;

    private FenceBean fenceBean;

    @ApiField(name = "battery")
    private Integer battery;

    @ApiField(name = "wifi")
    private String wifi = "";

    private String title;

    /**
     * Either "friendId" or "friendId,layoutId" as integers. fixFields turns it into friendBean.
     */
    @ApiField(name = "friend")
    private String friend;

    private FriendBean friendBean;

    @ApiField(name = "time")
    private Long time;

    private Integer isRead;


    private int status = 1;


    /**
     * Two beans whose ids are both "42" are equal, whatever their other fields. Only the
     * argument's id is checked for emptiness before comparing.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof MsgBean) {
            MsgBean target = (MsgBean) o;

            // When the other bean has no id, equality falls back to BaseModel's rule.
            if (StringUtils.isEmpty(target.getId()))
                return super.equals(o);

            return target.getId().equals(id);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // For a non-empty id, the hash is the id's hash, so beans equal by id produce the same
        // hash.
        if (StringUtils.isEmpty(id))
            return super.hashCode();
        return id.hashCode();
    }

    /**
     * Call this after the raw string fields are set. Each block checks that its source string is
     * non-empty and catches its own exception. A bad operator string, for example, leaves
     * operatorBean as it was and lets the later blocks still run.
     */
    public void fixFields() {
        // 填充操作员
        if (!StringUtils.isEmpty(this.getOperator()))
            try {
                // setOperatorBean runs before the nested fixFields call. If that nested call
                // throws, the parsed Device stays assigned even though the exception is swallowed.
                this.setOperatorBean(DelimitedParser.parse("deviceId,nickName", this.getOperator(), Device.class));
                this.getOperatorBean().fixFields();
            } catch (Exception e) {
            }

        // 填充目标
        if (!StringUtils.isEmpty(this.getTarget()))
            try {
                this.setTargetBean(DelimitedParser.parse("deviceId,nickName", this.getTarget(), Device.class));
                this.getTargetBean().fixFields();
            } catch (Exception e) {
            }

        // 解析经纬度
        if (!StringUtils.isEmpty(this.getoLonlatString())) {
            try {
                // "120.5,30.2" becomes Lonlat(120.5f, 30.2f). Input with no comma makes os[1]
                // throw, which is caught, and oLonlat is left unchanged.
                String[] os = this.getoLonlatString().split(",");

                Lonlat lonlat = new Lonlat(Float.parseFloat(os[0]), Float.parseFloat(os[1]));
                setoLonlat(lonlat);
            } catch (Exception e) {
            }
        }

        if (!StringUtils.isEmpty(getFriend())) {
            FriendBean o = new FriendBean();
            try {
                // "12,3" gives friendId 12 and layoutId 3, while "12" gives layoutId 0. With
                // "12,x", parseInt throws before setFriendBean, so friendBean keeps its earlier
                // value.
                if (getFriend().contains(",")) {

                    String[] fs = getFriend().split(",");

                    o.friendId = Integer.parseInt(fs[0]);
                    o.layoutId = Integer.parseInt(fs[1]);

                } else {

                    o.friendId = Integer.parseInt(getFriend());
                    o.layoutId = 0;

                }

                setFriendBean(o);
            } catch (Exception e) {
            }
        }

        //fence
        if (!StringUtils.isEmpty(getFence())) {
            try {
                setFenceBean(DelimitedParser.parse("fenceId,name", getFence(), FenceBean.class));
            } catch (Exception e) {
            }
        }


        if (!StringUtils.isEmpty(getContent())) {
            try {
                // getType() is unboxed here, so a null type throws NullPointerException, which the
                // catch below prints. TYPE_SYSTEM, TYPE_HTML2 and unknown types keep the text only
                // in content. A matching case overwrites any msg, photo, voiceFile or html already
                // set.
                switch (getType()) {
                    case TYPE_TEXT:
                        setMsg(getContent());
                        break;
                    case TYPE_PHOTO:
                        setPhoto(getContent());
                        break;
                    case TYPE_VOICE:
                        setVoiceFile(getContent());
                        break;
                    case TYPE_HTML:
                        setHtml(getContent());
                        break;
                }

            } catch (Exception e) {
                // This is the only block in fixFields that prints its exception. The other blocks
                // ignore theirs silently.
                e.printStackTrace();
            }
        }

    }


    public Integer getAction() {
        return action;
    }

    public Integer getBattery() {
        return battery;
    }

    public Integer getCateId() {
        return cateId;
    }


    public String getContent() {
        return content;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getFence() {
        return fence;
    }

    public FenceBean getFenceBean() {
        return fenceBean;
    }

    public String getFriend() {
        return friend;
    }

    public FriendBean getFriendBean() {
        return friendBean;
    }

    public Integer getFriendId() {
        return friendId;
    }

    public String getHtml() {
        return html;
    }

    public String getId() {
        return id;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public String getOperator() {
        return operator;
    }

    public Device getOperatorBean() {
        return operatorBean;
    }

    public String getPhoto() {
        return photo;
    }

    public int getResult() {
        return result;
    }

    public String getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public String getTarget() {
        return target;
    }

    public Device getTargetBean() {
        return targetBean;
    }

    public Long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public String getWifi() {
        return wifi;
    }

    public Lonlat getoLonlat() {
        return oLonlat;
    }

    public String getoLonlatString() {
        return oLonlatString;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    public void setFenceBean(FenceBean fenceBean) {
        this.fenceBean = fenceBean;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public void setFriendBean(FriendBean friendBean) {
        this.friendBean = friendBean;
    }

    public void setFriendId(Integer friendId) {
        this.friendId = friendId;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorBean(Device operatorBean) {
        this.operatorBean = operatorBean;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetBean(Device targetBean) {
        this.targetBean = targetBean;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVoiceFile(String voiceFile) {
        this.voiceFile = voiceFile;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public void setoLonlat(Lonlat oLonlat) {
        this.oLonlat = oLonlat;
    }

    public void setoLonlatString(String oLonlatString) {
        this.oLonlatString = oLonlatString;
    }

    /**
     * Holds the two integers parsed from the friend string. toString renders friendId 12 and
     * layoutId 3 as {"friendId":12,"layoutId":3}.
     */
    public static class FriendBean {
        public int friendId;
        public int layoutId;

        @Override
        public String toString() {
            return "{" + "\"friendId\":" + friendId + ",\"layoutId\":" + layoutId + '}';
        }

    }
}
