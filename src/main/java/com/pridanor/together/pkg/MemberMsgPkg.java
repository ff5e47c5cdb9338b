package com.pridanor.together.pkg;

import java.io.Serializable;

/**
 * A found member's details, passed on as the extra "pkg".
 */
public class MemberMsgPkg implements Serializable {
    public String model;
    public String email;
    public String headIcon;
    public String nickName;
    public String mobile;
    public String deviceId;
    public int deviceType;
    public long lastChargeTime;
}
