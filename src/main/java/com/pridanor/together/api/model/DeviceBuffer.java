/*
 * Holds one device's state: profile mode and profile response, last position (lat, lon, poi,
 * city), and alarm items, Wi-Fi check-ins and contacts, each with its own timestamp. It also holds
 * a time-period timestamp, device attributes and advanced settings. The getters for alarms, Wi-Fi
 * check-ins, contacts and advanced settings create an empty instance on first access and store it,
 * so callers can add to the returned object and the change is kept. The setters for those three
 * lists and for poi and city ignore null, so a null argument leaves the old value in place.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.response.ProfileResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceBuffer implements Serializable {

	private int currentProfileMode;

	private ProfileResponse response;

	private double lat;

	private double lon;

	private String poi = "";

	/** 市 */
	private String city = "";

	private List<AlarmItem> alarmItems;

	/**
	 * The alarm, Wi-Fi and contact timestamps are plain longs set by callers. Nothing here updates
	 * them when the matching list changes.
	 */
	private long alarmTimestamp;

	private List<WifiCheckinItem> wifiCheckins;

	private long wifiTimestamp;

	private List<ContactBean> contactList;

	private long contactTimestamp;

	/** 记录时间段的时间戳 */
	private long timesTimestamp;

	private ArrayList<DeviceAttributes> deviceAttributes;

	/** 高级设置缓存 */
	private AdvancedSettingscache advancedSettingscache;

	public AdvancedSettingscache getAdvancedSettingscache() {
		return advancedSettingscache == null ? advancedSettingscache = new AdvancedSettingscache() : advancedSettingscache;

	}

	public List<AlarmItem> getAlarmItems() {
		return alarmItems == null ? alarmItems = new ArrayList<AlarmItem>() : alarmItems;
	}

	public long getAlarmTimestamp() {
		return alarmTimestamp;
	}

	public String getCity() {
		return city;
	}

	public List<ContactBean> getContactList() {
		return contactList == null ? contactList = new ArrayList<ContactBean>() : contactList;
	}

	public long getContactTimestamp() {
		return contactTimestamp;
	}

	public int getCurrentProfileMode() {
		return currentProfileMode;
	}

	public ArrayList<DeviceAttributes> getDeviceAttributes() {
		// There is no assignment here. If the field is unset, getDeviceAttributes().add(x) adds to
		// a throwaway list and the field stays null, so call setDeviceAttributes first to keep the
		// items.
		return deviceAttributes == null ? new ArrayList<DeviceAttributes>() : deviceAttributes;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getPoi() {
		// Never returns null: a null field gives an empty string, and any other value is returned
		// as it is.
		return poi == null ? "" : "".equals(poi) ? "" : poi;
	}

	public ProfileResponse getResponse() {
		return response;
	}

	public long getTimesTimestamp() {
		return timesTimestamp;
	}

	public List<WifiCheckinItem> getWifiCheckins() {
		return wifiCheckins == null ? wifiCheckins = new ArrayList<WifiCheckinItem>() : wifiCheckins;
	}

	public long getWifiTimestamp() {
		return wifiTimestamp;
	}

	public void setAdvancedSettingscache(AdvancedSettingscache advancedSettingscache) {
		this.advancedSettingscache = advancedSettingscache;
	}

	public void setAlarmItems(List<AlarmItem> alarmItems) {
		// The null guard means setAlarmItems(null) cannot clear the list. To empty it, call
		// getAlarmItems().clear().
		if (alarmItems != null) {
			this.alarmItems = alarmItems;
		}
	}

	public void setAlarmTimestamp(long alarmTimestamp) {
		this.alarmTimestamp = alarmTimestamp;
	}

	public void setCity(String city) {
		if (city != null) {
			this.city = city;
		}
	}

	public void setContactList(List<ContactBean> contactList) {
		if (contactList != null) {
			this.contactList = contactList;
		}
	}

	public void setContactTimestamp(long contactTimestamp) {
		this.contactTimestamp = contactTimestamp;
	}

	public void setCurrentProfileMode(int currentProfileMode) {
		this.currentProfileMode = currentProfileMode;
	}

	/**
	 * Unlike the other list setters, this one accepts null. That resets the field, so
	 * getDeviceAttributes goes back to returning fresh, unstored empty lists.
	 */
	public void setDeviceAttributes(ArrayList<DeviceAttributes> deviceAttributes) {
		this.deviceAttributes = deviceAttributes;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setPoi(String poi) {
		if (poi != null) {
			this.poi = poi;
		}
	}

	public void setResponse(ProfileResponse response) {
		this.response = response;
	}

	public void setTimesTimestamp(long timesTimestamp) {
		this.timesTimestamp = timesTimestamp;
	}

	public void setWifiCheckins(List<WifiCheckinItem> wifiCheckins) {
		if (wifiCheckins != null) {
			this.wifiCheckins = wifiCheckins;
		}
	}

	public void setWifiTimestamp(long wifiTimestamp) {
		this.wifiTimestamp = wifiTimestamp;
	}
}
