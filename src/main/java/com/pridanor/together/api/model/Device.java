/*
 * Holds one member or device as read by JsonConverter: annotated fields come from the reply keys
 * named in their @ApiField, and the rest change, within this class, only through its own methods.
 * fixFields must run after filling, to derive deviceType from the "device" text when none was sent
 * and lat and lon from "lonlat". setDeviceLatLng and setLocationEndingTime then track the position
 * and the current stop-over as [start, end]. getDeviceBuffer creates its DeviceBuffer on first use
 * and returns the same one afterwards.
 */
package com.pridanor.together.api.model;

import com.amap.api.maps.model.LatLng;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.StringUtils;

import java.io.Serializable;

/**
 * A member or device record. Watches come as Locator, which extends this class (ResponseParser
 * picks the class by device_type).
 */
public class Device implements Serializable {
    /**
     * Primitive: an absent key or a null value leaves 0, and numbers arrive as Long and are
     * narrowed with intValue.
     */
    @ApiField(name = "did")
    private int deviceId;
    /**
     * fixFields reads 0 as not sent.
     */
    @ApiField(name = "device_type")
    private int deviceType;
    /**
     * Comma-separated text whose second part fixFields can read as the type.
     */
    @ApiField(name = "device")
    private String device;
    @ApiField(name = "sn")
    private String sn;
    @ApiField(name = "account")
    private String account;
    /**
     * No field from password through sysVersion has an annotation, so JsonConverter never fills
     * them; only their setters change them.
     */
    private String password;
    private String access_token;
    private String cr;
    private String code;
    /**
     * Boxed, so it is null until setSign, which takes an int.
     */
    private Integer sign;
    private String imsi;
    private String imei;
    private String mac;
    private String sysVersion;
    @ApiField(name = "model")
    private String model;
    /**
     * lang, tlBuild, netType, bs, cdma and wifi likewise have no annotation and are set only
     * through setters.
     */
    private String lang;
    private int tlBuild;
    @ApiField(name = "tl_version")
    private String tlVersion;
    private String netType;
    private String bs;
    private String cdma;
    private String wifi;
    @ApiField(name = "nick_name")
    private String nickName;
    @ApiField(name = "remark_name")
    private String remarkName;
    /**
     * It has a getter but no setter, so only the "name" key fills it.
     */
    @ApiField(name = "name")
    private String name;
    @ApiField(name = "head_icon")
    private String headIcon;
    @ApiField(name = "mobile")
    private String mobile;
    @ApiField(name = "mobile2")
    private String mobile2;
    @ApiField(name = "email")
    private String email;
    @ApiField(name = "birthday")
    private String birthday;
    @ApiField(name = "sex")
    private int sex;
    /**
     * Filled by converting the nested "district" object into a new District through newInstance
     * and fill; a value that is neither an object nor a District, such as a number, fails with
     * ApiException.
     */
    @ApiField(name = "district")
    private District district;
    @ApiField(name = "project_id")
    private int projectId;
    @ApiField(name = "is_online")
    private int isOnline;
    /**
     * This is not in the JSON; it is set through setIsme.
     */
    private int isme;
    @ApiField(name = "is_bind_qq")
    private int is_bind_qq;
    @ApiField(name = "is_bind_wx")
    private int is_bind_wx;
    @ApiField(name = "group_id")
    private int groupId;
    @ApiField(name = "desc")
    private String desc;
    /**
     * JSON numbers arrive as Long, so values above the int range keep all their digits.
     */
    @ApiField(name = "last_login_time")
    private long lastLoginTime;
    @ApiField(name = "category")
    private int category;
    /**
     * The key "class" is a Java keyword and can't name a field, so it is read into classString;
     * className and classUrl below are not read from JSON.
     */
    @ApiField(name = "class")
    private String classString;
    private String className;
    private String classUrl;
    @ApiField(name = "teacher")
    private String teacher;
    @ApiField(name = "website")
    private String website;
    @ApiField(name = "schedule")
    private String schedule;
    @ApiField(name = "address")
    private String address;
    @ApiField(name = "notice")
    private int notice;
    @ApiField(name = "push_password")
    private int push_password;
    @ApiField(name = "is_strange_area_on")
    private int isStrangeAreaOn;
    /**
     * Set only through its setter.
     */
    private int devicesort;
    /**
     * lat and lon have no annotation: they come from fixFields, setDeviceLatLng or their setters,
     * and stay 0.0 otherwise.
     */
    private double lat;
    private double lon;
    /**
     * Raw "lon,lat" text; changing it with setLonlat does not update lat and lon until fixFields
     * runs again.
     */
    @ApiField(name = "lonlat")
    private String lonlat;
    @ApiField(name = "loc_way")
    private int locWay;
    @ApiField(name = "accuracy")
    private int accuracy;
    /**
     * The stop-over window as [start, end]; it is the caller's array as passed in, not a copy.
     */
    private long[] stopOver;
    private int move;
    private long requestloctm;
    private int satellite;
    private float speed;

    /**
     * This is not from JSON; it is set through setDistance.
     */
    private int distance;

    /**
     * Created lazily by getDeviceBuffer.
     */
    private DeviceBuffer deviceBuffer;

    /**
     * The type is the second comma field of "device" when device_type was not sent, and lat/lon
     * come from "lonlat" ("lon,lat").
     */
    public void fixFields() {
        // For example, device "abc,3" with no device_type gives 3; a nonzero device_type that was
        // sent is never overwritten.
        if (deviceType == 0 && !StringUtils.isEmpty(device)) {
            try {
                // trim accepts "abc, 3"; a missing second part or text that is not a number
                // throws, the exception is swallowed, and deviceType stays 0.
                deviceType = Integer.parseInt(device.split(",")[1].trim());
            } catch (Exception e) {
            }
        }
        // For example, "120.5,30.25" gives lon 120.5 and lat 30.25. If the first part parses but
        // the second is missing or bad, lon has already changed while lat keeps its old value.
        if (!StringUtils.isEmpty(lonlat)) {
            try {
                String[] ll = lonlat.split(",");
                lon = Double.parseDouble(ll[0]);
                lat = Double.parseDouble(ll[1]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the same instance on every later call, so whatever is put into it stays with this
     * device.
     */
    public DeviceBuffer getDeviceBuffer() {
        if (deviceBuffer == null)
            deviceBuffer = new DeviceBuffer();
        return deviceBuffer;
    }

    /**
     * A new LatLng on each call, latitude first; it is (0, 0) when no position was ever set.
     */
    public LatLng getLatlng() {
        return new LatLng(lat, lon);
    }

    /**
     * Stores the given array itself, so setLocationEndingTime later writes into the caller's
     * array; null is accepted.
     */
    public void setDeviceLatLng(double lat, double lon, long[] stopOver) {
        this.lat = lat;
        this.lon = lon;
        this.stopOver = stopOver;
    }

    /**
     * Takes latitude and longitude from the LatLng, in the same order as the other overload.
     */
    public void setDeviceLatLng(LatLng latLng, long[] stopOver) {
        setDeviceLatLng(latLng.latitude, latLng.longitude, stopOver);
    }

    /**
     * Moves the end of the current stop-over ([start, end] in ms); starts one when there is none.
     */
    public void setLocationEndingTime(long time) {
        // For example, with null or a one-element array, time 500 gives {500, 500}; with {100,
        // 200} it gives {100, 500}, keeping the start.
        if (stopOver == null || stopOver.length < 2)
            stopOver = new long[] { time, time };
        else
            stopOver[1] = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * This is the device_type that was sent, or after fixFields the value read from device, or 0.
     */
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getCr() {
        return cr;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getSign() {
        return sign;
    }

    /**
     * Boxes the int, so getSign is non-null after this call.
     */
    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getTlBuild() {
        return tlBuild;
    }

    public void setTlBuild(int tlBuild) {
        this.tlBuild = tlBuild;
    }

    public String getTlVersion() {
        return tlVersion;
    }

    public void setTlVersion(String tlVersion) {
        this.tlVersion = tlVersion;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getCdma() {
        return cdma;
    }

    public void setCdma(String cdma) {
        this.cdma = cdma;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getName() {
        return name;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns the stored District itself, so changes to it show here.
     */
    public District getDistrict() {
        return district;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsme() {
        return isme;
    }

    public void setIsme(int isme) {
        this.isme = isme;
    }

    public int getIs_bind_qq() {
        return is_bind_qq;
    }

    public void setIs_bind_qq(int is_bind_qq) {
        this.is_bind_qq = is_bind_qq;
    }

    public int getIs_bind_wx() {
        return is_bind_wx;
    }

    public void setIs_bind_wx(int is_bind_wx) {
        this.is_bind_wx = is_bind_wx;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getClassString() {
        return classString;
    }

    public void setClassString(String classString) {
        this.classString = classString;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassUrl() {
        return classUrl;
    }

    public void setClassUrl(String classUrl) {
        this.classUrl = classUrl;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getPush_password() {
        return push_password;
    }

    public void setPush_password(int push_password) {
        this.push_password = push_password;
    }

    public int getIsStrangeAreaOn() {
        return isStrangeAreaOn;
    }

    public void setIsStrangeAreaOn(int isStrangeAreaOn) {
        this.isStrangeAreaOn = isStrangeAreaOn;
    }

    public int getDevicesort() {
        return devicesort;
    }

    public void setDevicesort(int devicesort) {
        this.devicesort = devicesort;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Changes lat only; lonlat keeps its text.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Changes lon only; lonlat keeps its text.
     */
    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    public int getLocWay() {
        return locWay;
    }

    public void setLocWay(int locWay) {
        this.locWay = locWay;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Returns the stored array itself, which setLocationEndingTime may later change in place.
     */
    public long[] getStopOver() {
        return stopOver;
    }

    /**
     * Replaces the window without checking its length; setLocationEndingTime rebuilds any array
     * shorter than two.
     */
    public void setStopOver(long[] stopOver) {
        this.stopOver = stopOver;
    }

    public int getMove() {
        return move;
    }

    public void setMove(int move) {
        this.move = move;
    }

    public long getRequestloctm() {
        return requestloctm;
    }

    public void setRequestloctm(long requestloctm) {
        this.requestloctm = requestloctm;
    }

    public void setSatellite(int satellite) {
        this.satellite = satellite;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
