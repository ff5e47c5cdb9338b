/*
 * Holds one Wi-Fi check-in entry filled from JSON keys of the same names: label, MAC, SSID, sign
 * and on/off flags, and a time string. The constructor and parseRanges keep time in a usable form.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

import java.io.Serializable;

public class WifiCheckinItem implements Serializable {
	@ApiField(name="id")
	private String id;
	
	@ApiField(name="label")
	private String label;
	
	@ApiField(name="mac")
	private String mac;
	
	@ApiField(name="ssid")
	private String ssid;
	
	@ApiField(name="sign")
	private int sign;
	
	@ApiField(name="onoff")
	private int onoff;
	
	@ApiField(name="time")
	private String time;
	
	/**
	 * Sets every string field to a non-null value, with time at "00:00", so parseRanges can call
	 * time.length() on a fresh item.
	 */
	public WifiCheckinItem(){
		id="";				
		label="";			
		mac="";			
		ssid="";			
		time="00:00";			
	}	


	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getMac() {
		return mac;
	}

	public int getOnoff() {
		return onoff;
	}

	public int getSign() {
		return sign;
	}

	public String getSsid() {
		return ssid;
	}

	public String getTime() {
		return time;
	}
	
	/**
	 * Resets a time shorter than four characters to "00:00"; for example "9:0" has length 3 and is
	 * replaced. Longer values are kept as they are.
	 */
	public void parseRanges(){
		if(time.length() < 4){
			time = "00:00";
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
}
