/*
 * Holds one device's settings as a Serializable bean: device id, password, type, account, country
 * code, MAC address, user SMS, access token and several flags. Its defaults mark the unset state:
 * deviceid 0, type and ismapgoogle -1, most strings empty, and country code "+86". The getters for
 * account, MAC address, password and user SMS turn null into an empty string. The access token and
 * country code getters return whatever was set, null included.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class Configure implements Serializable {
	private int deviceid = 0;
	private String pwd = "";
	/**
	 * Starts at -1 rather than 0, so a reader can tell the value apart before setType is called.
	 */
	private int type = -1;
	/** 用户账号 */
	private String account = "";
	/** 国家区号 */
	private String countrycode = "+86";
	/** 设备MAC地址 */
	private String macAddress = "";

	private String userSms = "";

	/**
	 * Unlike account or pwd, getAccess_token has no null guard, so after setAccess_token(null) it
	 * returns null.
	 */
	private String access_token = "";
	private boolean isEdited;

	private boolean isSwitchService;

	private boolean bg_support;

	private boolean isaccount;// 是账号

	/**
	 * Same -1 default as type, so an unset value differs from any value set to 0.
	 */
	private int ismapgoogle = -1;

	public String getAccess_token() {
		return access_token;
	}

	public String getAccount() {
		return account == null ? "" : account;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public int getIsmapgoogle() {
		return ismapgoogle;
	}

	public String getMacAddress() {
		return macAddress == null ? "" : macAddress;
	}

	public String getPwd() {
		return pwd == null ? "" : pwd;
	}

	public int getType() {
		return type;
	}

	public String getUserSms() {
		return userSms == null ? "" : userSms;
	}

	public boolean isBg_support() {
		return bg_support;
	}

	public boolean isEdited() {
		return isEdited;
	}

	public boolean isSwitchService() {
		return isSwitchService;
	}

	public boolean isaccount() {
		return isaccount;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setBg_support(boolean bg_support) {
		this.bg_support = bg_support;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public void setIsEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}

	public void setIsSwitchService(boolean isSwitchService) {
		this.isSwitchService = isSwitchService;
	}

	public void setIsaccount(boolean isaccount) {
		this.isaccount = isaccount;
	}

	public void setIsmapgoogle(int ismapgoogle) {
		this.ismapgoogle = ismapgoogle;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserSms(String userSms) {
		this.userSms = userSms;
	}
}
