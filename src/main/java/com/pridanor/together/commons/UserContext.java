/*
 * Holds the session's device data in memory: the user's own device record (self), the list of
 * other devices, and the currently selected one. Incoming Device objects are merged rather than
 * swapped in. copy writes their fields onto the existing instances, so references held elsewhere
 * stay valid and see the new values. mergeDevices reconciles the whole list with a fresh one,
 * while updateDevice and updateSelf patch a single entry. Only mergeDevices, removeDevice,
 * updateSelfSync and addDevice lock this object; lookups, sorting and the list getters do not.
 */
package com.pridanor.together.commons;

import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// 内存缓存
public class UserContext implements Serializable {
	/**
	 * Starts as an empty Device and is never reassigned, only overwritten through copy, so getSelf
	 * keeps returning the same instance.
	 */
	private Device self = null;
	private Device selected = null;
	/**
	 * Public and also returned directly by getDevices and getDeviceList, so callers share and can
	 * modify the live list.
	 */
	public  List<Device> devices;

	public UserContext() {
		self = new Device();
		devices = new ArrayList();
	}

	/**
	 * Overwrites dest's fields with src's, with some exceptions. Mobile is kept when src has none,
	 * and class name, class URL and coordinates are derived from classString and lonlat. When dest
	 * is a Locator, src must be one too, or the cast below throws ClassCastException.
	 */
	private void copy(Device dest, Device src) {
		dest.setDeviceId(src.getDeviceId());
		dest.setDeviceType(src.getDeviceType());
		dest.setEmail(src.getEmail());
		dest.setIs_bind_qq(src.getIs_bind_qq());
		dest.setIs_bind_wx(src.getIs_bind_wx());
		dest.setGroupId(src.getGroupId());
		dest.setHeadIcon(src.getHeadIcon());
		dest.setDesc(src.getDesc());
		dest.setLastLoginTime(src.getLastLoginTime());
		// For this one device id, position fields are taken only when src has nonzero latitude and
		// longitude and either dest has no stop-over data or src has stop-over data whose element
		// 1 is larger.
		if(dest.getDeviceId()==170168){
			if((dest.getStopOver()==null || (src.getStopOver()!=null && dest.getStopOver()[1]<src.getStopOver()[1]))&&(src.getLat()!=0&&src.getLon()!=0)){
				dest.setLat(src.getLat());
				dest.setLon(src.getLon());
				dest.setLocWay(src.getLocWay());
				dest.setStopOver(src.getStopOver());
			}
		}
		{
			// An empty incoming mobile never erases a known one, unlike mobile2 and the other
			// fields below.
			if (!StringUtils.isEmpty(src.getMobile())) {
				dest.setMobile(src.getMobile());
			}
			dest.setMobile2(src.getMobile2());
			dest.setSex(src.getSex());
			dest.setBirthday(src.getBirthday());
			dest.setDistrict(src.getDistrict());
			dest.setNickName(src.getNickName());
			dest.setProjectId(src.getProjectId());
			dest.setRemarkName(src.getRemarkName());
			dest.setDesc(src.getDesc());
			dest.setModel(src.getModel());
			dest.setDevice(src.getDevice());
			dest.setCategory(src.getCategory());
			dest.setClassString(src.getClassString());
			dest.setTeacher(src.getTeacher());
			dest.setAddress(src.getAddress());
			dest.setNotice(src.getNotice());
			dest.setSchedule(src.getSchedule());
			dest.setLonlat(src.getLonlat());
			dest.setWebsite(src.getWebsite());
			if (!StringUtils.isEmpty(src.getClassString())) {
				try {
					// A limit of 2 splits only at the first comma, so 'A,B,C' gives class name 'A'
					// and URL 'B,C'. Without a comma, strs[1] throws, which is caught after the
					// name is already set.
					String[] strs = src.getClassString().split(",", 2);
					dest.setClassName(strs[0]);
					dest.setClassUrl(strs[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dest.setIsOnline(src.getIsOnline());
			if (!StringUtils.isEmpty(src.getLonlat())) {
				try {
					// Expects 'lon,lat': '120.5,30.25' sets lon 120.5 and lat 30.25, overriding
					// any coordinates copied earlier in this method.
					String[] lonlat = src.getLonlat().split(",");
					dest.setLon(Double.parseDouble(lonlat[0]));
					dest.setLat(Double.parseDouble(lonlat[1]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (dest instanceof Locator) {
			Locator dest1 = (Locator) dest;
			Locator src1 = (Locator) src;
			// locator 字段
			dest1.setProjectId(src1.getProjectId());
			dest1.setTlVersion(src1.getTlVersion());
			dest1.setIsStrangeAreaOn(src1.getIsStrangeAreaOn());
			dest1.setMyRoleToLocator(src1.getMyRoleToLocator());
			dest1.setSn(src1.getSn());
			dest1.setIsNeedAuth(src1.getIsNeedAuth());
			dest1.setIsSwitchOn(src1.getIsSwitchOn());
			dest1.setIsBluetoothOn(src1.getIsBluetoothOn());
			dest1.setBluetoothStatus(src1.getBluetoothStatus());
			dest1.setIsListenOn(src1.getIsListenOn());
			dest1.setIsStrangeCallOn(src1.getIsStrangeCallOn());
			dest1.setmStrangeCall_status(src1.getmStrangeCall_status());
			dest1.setIsUploadSms(src1.getIsUploadSms());
			dest1.setMonitorRate(src1.getMonitorRate());
			dest1.setShock(src1.getShock());
			dest1.setShockStatus(src1.getShockStatus());
			dest1.setLowBatteryAlert(src1.getLowBatteryAlert());
			dest1.setLowBatteryAlertStatus(src1.getLowBatteryAlertStatus());
			dest1.setLowBatteryappAlert(src1.getLowBatteryappAlert());
			dest1.setLowBatteryappAlertStatus(src1
					.getLowBatteryappAlertStatus());
			dest1.setDisplacementAlert(src1.getDisplacementAlert());
			dest1.setDisplacementAlertStatus(src1.getDisplacementAlertStatus());
			dest1.setGpsStatus(src1.getGpsStatus());
			dest1.setPower(src1.getPower());
			dest1.setPowerTime(src1.getPowerTime());
			dest1.setLastChargeTime(src1.getLastChargeTime());
			dest1.setIsDnd(src1.getIsDnd());
			dest1.setActivate(src1.getActivate());
			dest1.setDndStatus(src1.getDndStatus());
			dest1.setIsMove(src1.getIsMove());
			dest1.setDistance(src1.getDistance());
			dest1.setIsMonitorRecord(src1.getIsMonitorRecord());
			dest1.setIsMonitorCall(src1.getIsMonitorCall());
			dest1.setmMonitorCall_status(src1.getmMonitorCall_status());
			dest1.setFootprintsMode(src1.getFootprintsMode());
			dest1.setFootPrintsStatus(src1.getFootPrintsStatus());
			dest1.setDndStatus(src1.getDndStatus());

			dest1.setYe(src1.getYe());
			dest1.setMode(src1.getMode());
			dest1.setPush_password(src1.getPush_password());
			dest1.setAlarm_clock(src1.getAlarm_clock());
			dest1.setWifi_check(src1.getWifi_check());
			dest1.setSendsms(src1.getSendsms());
			dest1.setGuard(src1.getGuard());
			dest1.setLessons(src1.getLessons());
			dest1.setBg(src1.getBg());
			dest1.setHr(src1.getHr());
			dest1.setStep(src1.getStep());
			dest1.setTc(src1.getTc());
			dest1.setSleep(src1.getSleep());
			dest1.setApp_mode(src1.getApp_mode());
			dest1.setScene(src1.getScene());
		}

	}

	public Device getDeviceAt(int index) {
		if (index < this.devices.size() && index >= 0) {
			return this.devices.get(index);
		}
		return null;
	}
	public List<Device> getDevices() {
		return devices;
	}
	public void updateSelf(Device de) {
		copy(this.self, de);
	}

	/**
	 * Works in three steps: entries absent from newDevices are dropped, matching ones are updated
	 * in place, and new ones are appended. An incoming device with self's id updates self instead
	 * and never enters the list. A null list leaves everything unchanged.
	 */
	public synchronized void mergeDevices(List<Device> newDevices) {
		if (newDevices == null)
			return;
		Iterator<Device> it = devices.iterator();
		while (it.hasNext()) {
			Device old = it.next();
			boolean found = false;

			// If newDevices holds duplicate ids, the first match is used here. The second pass
			// then copies each duplicate onto the same entry, so the last one's values remain.
			for (Device o : newDevices)
				if (old.getDeviceId() == o.getDeviceId()) {
					found = true;
					copy(old, o);
					break;
				}
			if (!found)
				it.remove();
		}

		for (Device o : newDevices) {

			// Self's current lat/lon are written into the caller's object before copying, so this
			// record moves self only if its lonlat string sets new coordinates.
			if (o.getDeviceId() == this.self.getDeviceId()) {
				o.setLat(this.self.getLat());
				o.setLon(this.self.getLon());
				updateSelf(o);
				continue;
			}

			boolean found = false;
			Iterator it1 = devices.iterator();
			while (it1.hasNext()) {
				Device dest = (Device) it1.next();
				if (dest.getDeviceId() == o.getDeviceId()) {
					found = true;
					copy(dest, o);
					break;
				}
			}
			// The incoming object itself is stored, not a copy, so the caller's instance becomes
			// the cached one; copied onto itself first for the fields copy derives (class, lonlat).
			if (!found) {
				copy(o, o);
				this.devices.add(o);
			}
		}
	}

	public Device getSelf() {
		return this.self;
	}

	/**
	 * Ids are compared through their decimal strings, which gives the same result as int equality.
	 * The list is re-sorted with DeviceComparator afterwards.
	 */
	public synchronized void removeDevice(int deviceSn) {
		Iterator it = this.devices.iterator();
		while (it.hasNext()) {
			Device device = (Device) it.next();
			if (("" + device.getDeviceId()).equals("" + deviceSn))
				it.remove();
		}
		sortByDefault();
	}

	public synchronized void updateSelfSync(Device user) {
		copy(this.self, user);
	}

	public int getSelfId() {
		return this.self.getDeviceId();
	}

	/**
	 * Linear search by id; it logs a warning and returns null when nothing matches.
	 */
	public Device findDevice(int sn) {
		Device ret=null;
		Iterator it = this.devices.iterator();
		while (it.hasNext()) {
			ret = (Device) it.next();
			if (sn == ret.getDeviceId())
				return ret;
		}
		LogUtil.logWarning("existMember", "not found sn:" + sn);
		return null;
	}

	/**
	 * Appends without checking for an existing entry with the same id, unlike mergeDevices.
	 */
	public synchronized void addDevice(Device locator) {
		this.devices.add(locator);
		if (locator.getDeviceType() == 11) {
		}
	}

	/* 如果是自身则返回自身，否则查找设备 */
	public Device getDeviceOrSelf(int sn) {
		if ((this.self != null) && (sn == this.self.getDeviceId()))
			return this.self;
		return findDevice(sn);
	}

	public List<Device> getDeviceList() {
		return this.devices;
	}

	/**
	 * Returns false when locator is null or no listed device has its id; self is not searched.
	 */
	public boolean updateDevice(Device locator) {
		if (locator != null) {
			Device device = findDevice(locator.getDeviceId());
			if (device != null) {
				copy(device, locator);
				return true;
			}
		}

		return false;
	}



	/**
	 * Returns an empty string, not null, when neither self nor any listed device has this id.
	 */
	public String getNickName(int sn) {
		Device device = getDeviceOrSelf(sn);
		return (device != null) ? device.getNickName() : "";
	}

	public void sortByDefault() {
		Collections.sort(this.devices, new DeviceComparator());
	}
	public void setSelected(Device d){
		this.selected = d;
	}

	/**
	 * After sorting, each device's devicesort is set to its index, so the third device gets 2.
	 */
	public void sortAndNumber(){
		Collections.sort(this.devices, new DeviceComparatorFrist());
		for(int i=0;i<this.devices.size();i++){
			this.devices.get(i).setDevicesort(i);
		}
	}
	
	/**
	 * An out-of-range index selects null, because getDeviceAt returns null then.
	 */
	public void selectDevice(int i) {
		this.selected = this.getDeviceAt(i);
	}
	public int getDeviceCount() {
		return this.devices.size();
	}
	public Device getSelected() {
		return this.selected;
	}
}
