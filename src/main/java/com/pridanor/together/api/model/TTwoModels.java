/*
 * Serializable record of one device report, holding location, step count, heart rate, battery and
 * online state, each set by the caller through setters. Several fields start with defaults, so a
 * report that omits them still reads sensibly.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TTwoModels implements Serializable{

	private static final long serialVersionUID = 1L;
	private long time;
	
	private int step;//当type==2时，表示步数
	/**
	 * Starts as an empty list rather than null, though setReport can replace it with any list,
	 * including null.
	 */
	private List<String> report = new ArrayList<String>();
	/**
	 * 用户手机 时间戳 不重要
	 */
	private long tm;
	/**
	 * 初始值是1，1：走失模式的，2：计步模式的 ，3:上报（要查config中的信息）
	 */
	private int type=1;
	
	private String loc; //=120.3,34.5方格
	
	/**
	 * Starts at 0, as do device_id and did.
	 */
	private int level=0;
	
	private int device_id=0;
	
	private int did=0;
	
	private int hr;//心率是上报时才出现，请设置默认为0，确保没有，不显示，有的话，更新
	
	/**
	 * Starts at 100, so a report with no battery value reads as full.
	 */
	private int power=100;//设备电量  默认100
	
	private int online=0;//默认0，0：表示离线，1：表示在线
	
	public int getDevice_id() {
		return device_id;
	}
	public int getDid() {
		return did;
	}
	
	public int getHr() {
		return hr;
	}
	
	public int getLevel() {
		return level;
	}
	public String getLoc() {
		return loc;
	}
	public int getOnline() {
		return online;
	}
	
	public int getPower() {
		return power;
	}
	public List<String> getReport() {
		return report;
	}
	public int getStep() {
		return step;
	}
	public long getTime() {
		return time;
	}
	
	public long getTm() {
		return tm;
	}
	
	public int getType() {
		return type;
	}
	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}
	public void setDid(int did) {
		this.did = did;
	}
	
	public void setHr(int hr) {
		this.hr = hr;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setLoc(String loc) {
		this.loc = loc;
	}
	
	public void setOnline(int online) {
		this.online = online;
	}
	
	public void setPower(int power) {
		this.power = power;
	}
	public void setReport(List<String> report) {
		this.report = report;
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setTm(long tm) {
		this.tm = tm;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
}
