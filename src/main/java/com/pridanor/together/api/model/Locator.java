/*
 * Holds settings and reported status for one device as a flat set of mostly int codes, extending
 * Device. Fields tagged @ApiField name the key each is tied to on the API side. Untagged fields
 * keep their initial values until a setter assigns them. Nothing here checks a code's range or
 * keeps related fields in step: every getter returns its field as is, and every setter overwrites
 * it.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;

import java.util.List;

/**
 * Most fields are public, so code can read or write them directly as well as through the accessors
 * below. The accessors add no logic, so both routes have the same effect.
 */
public class Locator extends Device {

    /**
     * 我对于手表的权限设置
     */
    @ApiField(name = "is_need_auth")
    public int isNeedAuth = 1;

    /**
     * Initial values matter for fields the API does not supply. isNeedAuth starts at 1, while
     * sendsms, mode and app_mode start at -1, which lies outside their documented codes (0/1, 0–6
     * and 0/1). Until assigned, those three therefore differ from every listed setting. The plain
     * int flags start at 0.
     */
    @ApiField(name = "is_switch_on")
    public int isSwitchOn = 0;
    /**
     * 蓝牙连接
     */
    @ApiField(name = "is_bluetooth_on")
    public int isBluetoothOn = 0;

    /**
     * 蓝牙状态
     */
    public int bluetoothStatus = 1;
    /**
     * 是否开启监听
     */
    @ApiField(name = "is_monitor_on")
    public int isListenOn = 0;


    /**
     * 短信
     * 0 收到可疑电话短信提醒
     * 1 收到可疑电话短信不提醒
     */
    @ApiField(name = "sendSMS")
    public int sendsms = -1;

    /**
     * 可疑电话数据
     * 0关闭
     * 1开启
     */
    @ApiField(name = "is_strange_call")
    public int isStrangeCallOn = 0;
    /**
     * 短信上报
     * 0关闭
     * 1开启
     */
    @ApiField(name = "is_upload_sms")
    public int isUploadSms = 0;


    /**
     * getDistance and setDistance below override Device's methods and use this field, so distance
     * calls made through a Device reference to a Locator read and write this value.
     */
    @ApiField(name = "distance")
    public int distance;  //距离

    @ApiField(name = "ye")
    public int ye;//余额

    @ApiField(name = "is_move")
    public int isMove;//是否移动
    @ApiField(name = "power")
    public int power;  //电量
    @ApiField(name = "power_time")
    public long powerTime;//上次电量时间
    /**
     * In this block each trailing line comment describes the field just above it, not the one
     * below. The "monitor.call" note belongs to isMonitorCall, the "monitor.record" note to
     * isMonitorRecord, and the rate table to monitorRate. By that note, isMonitorCall and
     * isMonitorRecord can also be negative.
     */
    @ApiField(name = "is_monitor_call")
    public int isMonitorCall;
    // monitor.call(负数：未打开）：是否自动接听手表‘来’来电状态 0=挂断 1=自动接听
    @ApiField(name = "is_monitor_record")
    public int isMonitorRecord;
    // monitor.record(负数：未打开）：是否需要录制电话内容,0=否，1=是
    @ApiField(name = "monitor_rate")
    public int monitorRate;
    //0:关闭，2:表示16/32k，3：表示32/64k，4：表示64/128k，5：表示128/256k,6:表示最大
    @ApiField(name = "last_charge_time")
    public long  lastChargeTime;//最后充电上网时间
    public int displacementAlertStatus;//手表是否设置位移报警（0=关闭， 1=开启）
    public int dndStatus; //手表是否开启上课时间设置 0=关闭 1=开启
    public int shockStatus; //手表是否设置防拆报警 0=关闭 1=开启
    public int lowBatteryAlertStatus; //手表是否设置低电量提醒(0=关闭， 1=开启)
    public int lowBatteryappAlertStatus ; //手表是否设置低电量APP提醒(0=关闭， 1=开启)
    public int footPrintsStatus; //手表是否设置足迹记录(0=关闭， 1=开启)
    @ApiField(name = "gps_status")
    public int gpsStatus ; //手表定位方式(0=基站/WIFI定位，1=GPS/AGPS/基站/WIFI混合定位)

    @ApiField(name = "footprints_mode")
    public int footprintsMode;
    /**
     * displacementAlert, shock, lowBatteryAlert and lowBatteryappAlert each pair with a separate
     * ...Status field above. The two values of a pair are stored independently, and setting one
     * never changes the other.
     */
    public int displacementAlert; //1开启 移动
    @ApiField(name = "shock")
    public int shock; //1 被防拆报警  0 未被防拆
    public int     lowBatteryAlert;//低电量
    public int     lowBatteryappAlert;//低电量APP提醒

    /**
     * The API key is "role", but the Java name is myRoleToLocator. Search by the Java name when
     * tracing use, and by "role" when tracing the mapping.
     */
    @ApiField(name = "role")
    public int myRoleToLocator; //我在这个手表中的角色 1=管理员 2=家长 3=其他

    /**
     * guard, hr, step, sleep, activate, alarm_clock, lessons, bg, callbackNumber, admins,
     * wifi_check and tc are private. Unlike the public fields, they are reachable only through
     * their getters and setters.
     */
    @ApiField(name = "guard")
    private int guard; // 1查询负责位置
    //2结束查询负责位置
    @ApiField(name = "hr")
    private int hr;
    @ApiField(name = "step")
    private int step; //1请求服务器获取某时的当前步语数值
    @ApiField(name = "sleep")
    private int sleep; //1请求服务器获取某时的当前深睡和浅睡数值
    private int activate; //1请求服务器获取某时的当前的活动服务
    @ApiField(name = "alarm_clock")
    private int alarm_clock;
    @ApiField(name = "lessons")
    private int lessons;     //上课的班级信息


    /**
     * isDnd is tied to "is_dnd" and is separate from the untagged dndStatus. Setting one leaves
     * the other unchanged.
     */
    @ApiField(name = "is_dnd")
    public int    isDnd;

	/**
     * 0 关闭模式
     * 1 安全模式
     * 2 超级省电模式 关闭上课 打卡  定位间隔长
     * 3 省电模式 监控  alert  sms spTel  定位间隔长
     * 4 自定义撤防 fence.index  fence.sign =0
     * 5 自动设防 fence.index  fence.sign =1
     * 6 天天设防 观察者 fence.index  fence.sign =0 显示 +观察者 灰色 微信提醒撤防
     */
    public int mode = -1;

    private String callbackNumber;

    /**
     * 是否点亮屏幕 0= 关闭, 1= 点亮, 2= 电容按下
     */
    @ApiField(name = "bg")
    private int bg;

    @ApiParam(name = "admin")
    private List<LocatorAdmin> admins;
    /**
     * 应用模式 0= 让手表普通模式, 1 = 让手表安全模式
     */
    @ApiField(name = "app_mode")
    public int app_mode = -1;

    /**
     * mStrangeCall_status and mMonitorCall_status have no API tag. They are separate from
     * isStrangeCallOn and isMonitorCall, and none of the four updates another.
     */
    public int mStrangeCall_status;

    public int mMonitorCall_status;
    @ApiField(name = "wifi_check")
    private int wifi_check;

    /**
     * @return the mStrangeCall_status
     */
    public int getmStrangeCall_status() {
        return mStrangeCall_status;
    }

    /**
     * @param mStrangeCall_status the mStrangeCall_status to set
     */
    public void setmStrangeCall_status(int mStrangeCall_status) {
        this.mStrangeCall_status = mStrangeCall_status;
    }

    /**
     * @return the mMonitorCall_status
     */
    public int getmMonitorCall_status() {
        return mMonitorCall_status;
    }

    /**
     * @param mMonitorCall_status the mMonitorCall_status to set
     */
    public void setmMonitorCall_status(int mMonitorCall_status) {
        this.mMonitorCall_status = mMonitorCall_status;
    }
/** 屏幕滑动场景
*1 室内模式
*     2 室外模式
*    3 室内模式
*   5 上课
*    6 舞蹈
*/
    @ApiField(name = "scene")
    public int scene = 0;

    public boolean check() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getActivate() {
        return activate;
    }

    public List<LocatorAdmin> getAdmins() {
        return admins;
    }

    public int getAlarm_clock() {
        return alarm_clock;
    }

    public int getApp_mode() {
        return app_mode;
    }

    public int getBg() {
        return bg;
    }

    public int getBluetoothStatus() {
        return bluetoothStatus;
    }


    public String getCallbackNumber() {
        return callbackNumber;
    }

    public int getDisplacementAlert() {
        return displacementAlert;
    }

    public int getDisplacementAlertStatus() {
        return displacementAlertStatus;
    }

    /**
     * Overrides Device's getter so that it returns this class's distance field.
     */
    @Override
    public int getDistance() {
        return distance;
    }

    public int getDndStatus() {
        return dndStatus;
    }

    public int getFootPrintsStatus() {
        return footPrintsStatus;
    }

    public int getFootprintsMode() {
        return footprintsMode;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public int getGuard() {
        return guard;
    }

    public int getHr() {
        return hr;
    }

    public int getIsBluetoothOn() {
        return isBluetoothOn;
    }

    public int getIsDnd() {
        return isDnd;
    }

    public int getIsListenOn() {
        return isListenOn;
    }

    public int getIsMonitorCall() {
        return isMonitorCall;
    }

    public int getIsMonitorRecord() {
        return isMonitorRecord;
    }

    public int getIsMove() {
        return isMove;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    public int getIsStrangeCallOn() {
        return isStrangeCallOn;
    }

    public int getIsSwitchOn() {
        return isSwitchOn;
    }

    public int getIsUploadSms() {
        return isUploadSms;
    }

    public long getLastChargeTime() {
        return lastChargeTime;
    }

    public int getLessons() {
        return lessons;
    }

    public int getLowBatteryAlert() {
        return lowBatteryAlert;
    }

    public int getLowBatteryAlertStatus() {
        return lowBatteryAlertStatus;
    }

    public int getLowBatteryappAlert() {
        return lowBatteryappAlert;
    }

    public int getLowBatteryappAlertStatus() {
        return lowBatteryappAlertStatus;
    }

    public int getMode() {
        return mode;
    }

    public int getMonitorRate() {
        return monitorRate;
    }

    public int getMyRoleToLocator() {
        return myRoleToLocator;
    }

    public int getPower() {
        return power;
    }

    public long getPowerTime() {
        return powerTime;
    }

    public int getScene() {
        return scene;
    }

    public int getSendsms() {
        return sendsms;
    }

    public int getShock() {
        return shock;
    }

    public int getShockStatus() {
        return shockStatus;
    }

    public int getSleep() {
        return sleep;
    }

    public int getStep() {
        return step;
    }

    /**
     * tc is declared at the end of the class. Field order inside a class does not limit its
     * methods, so this getter and setTc still use it.
     */
    public int getTc() {
        return tc;
    }

    public int getWifi_check() {
        return wifi_check;
    }

    public int getYe() {
        return ye;
    }

    public void setActivate(int activate) {
        this.activate = activate;
    }

    public void setAdmins(List<LocatorAdmin> admins) {
        this.admins = admins;
    }

    public void setAlarm_clock(int alarm_clock) {
        this.alarm_clock = alarm_clock;
    }

    public void setApp_mode(int app_mode) {
        this.app_mode = app_mode;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public void setBluetoothStatus(int bluetoothStatus) {
        this.bluetoothStatus = bluetoothStatus;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public void setDisplacementAlert(int displacementAlert) {
        this.displacementAlert = displacementAlert;
    }

    public void setDisplacementAlertStatus(int displacementAlertStatus) {
        this.displacementAlertStatus = displacementAlertStatus;
    }

    @Override
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDndStatus(int dndStatus) {
        this.dndStatus = dndStatus;
    }

    public void setFootPrintsStatus(int footPrintsStatus) {
        this.footPrintsStatus = footPrintsStatus;
    }

    public void setFootprintsMode(int footprintsMode) {
        this.footprintsMode = footprintsMode;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setGuard(int guard) {
        this.guard = guard;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIsBluetoothOn(int isBluetoothOn) {
        this.isBluetoothOn = isBluetoothOn;
    }

    public void setIsDnd(int isDnd) {
        this.isDnd = isDnd;
    }

    public void setIsListenOn(int isListenOn) {
        this.isListenOn = isListenOn;
    }

    public void setIsMonitorCall(int isMonitorCall) {
        this.isMonitorCall = isMonitorCall;
    }

    public void setIsMonitorRecord(int isMonitorRecord) {
        this.isMonitorRecord = isMonitorRecord;
    }

    public void setIsMove(int isMove) {
        this.isMove = isMove;
    }

    public void setIsNeedAuth(int isNeedAuth) {
        this.isNeedAuth = isNeedAuth;
    }

    public void setIsStrangeCallOn(int isStrangeCallOn) {
        this.isStrangeCallOn = isStrangeCallOn;
    }

    public void setIsSwitchOn(int isSwitchOn) {
        this.isSwitchOn = isSwitchOn;
    }

    public void setIsUploadSms(int isUploadSms) {
        this.isUploadSms = isUploadSms;
    }

    /**
     * The two overloads differ in the parameter type. A primitive argument such as 5L selects this
     * one, while a Long object selects the next.
     */
    public void setLastChargeTime(long lastChargeTime) {
        this.lastChargeTime = lastChargeTime;
    }

    /**
     * Assigning the Long to the long field unboxes it, so passing null throws NullPointerException
     * and leaves lastChargeTime unchanged.
     */
    public void setLastChargeTime(Long time) {
        this.lastChargeTime = time;
    }

    public void setLessons(int lessons) {
        this.lessons = lessons;
    }

    public void setLowBatteryAlert(int lowBatteryAlert) {
        this.lowBatteryAlert = lowBatteryAlert;
    }

    public void setLowBatteryAlertStatus(int lowBatteryAlertStatus) {
        this.lowBatteryAlertStatus = lowBatteryAlertStatus;
    }

    public void setLowBatteryappAlert(int lowBatteryappAlert) {
        this.lowBatteryappAlert = lowBatteryappAlert;
    }

    public void setLowBatteryappAlertStatus(int lowBatteryappAlertStatus) {
        this.lowBatteryappAlertStatus = lowBatteryappAlertStatus;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMonitorRate(int monitorRate) {
        this.monitorRate = monitorRate;
    }

    public void setMyRoleToLocator(int myRoleToLocator) {
        this.myRoleToLocator = myRoleToLocator;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPowerTime(long powerTime) {
        this.powerTime = powerTime;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSendsms(int sendsms) {
        this.sendsms = sendsms;
    }

    public void setShock(int shock) {
        this.shock = shock;
    }

    public void setShockStatus(int shockStatus) {
        this.shockStatus = shockStatus;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTc(int tc) {
        this.tc = tc;
    }

    public void setWifi_check(int wifi_check) {
        this.wifi_check = wifi_check;
    }

    public void setYe(int ye) {
        this.ye = ye;
    }

    /**
     * Tied to the "tc" key. It starts at 0 until setTc assigns it.
     */
    @ApiField(name = "tc")
    private int tc;
}
