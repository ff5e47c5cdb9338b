/*
 * Factories that assemble Device, GpsLocation and Locator objects from the api.model package. A
 * factory creates a Device and sets the caller's identity fields. Depending on the variant, it
 * then adds base-station ids (fillCellInfo), hashed hardware identifiers with app, system, model,
 * network and language data (fillDeviceInfo), and the Wi-Fi string, all read through CommonUtils.
 * formatLatLng turns a coordinate pair into a comma-separated status line that also carries values
 * from the DeviceStats singleton.
 */
package com.pridanor.together.utils;

import android.content.Context;
import android.location.Location;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.DeviceStats;
import com.pridanor.together.utils.codec.NumberEncoder;
import com.pridanor.together.utils.codec.PasswordHasher;

public class DeviceHelper {
	public static Device newDevice(int deviceId) {
		Device d = new Device();
		d.setDeviceId(deviceId);
		return d;
	}

	public static Device newDeviceWithInfo(Context ctx, int deviceId) {
		Device d = new Device();
		d.setDeviceId(deviceId);
		fillCellInfo(ctx, d);
		fillDeviceInfo(ctx, d);
		return d;
	}
	public static Device newDeviceWithSn(Context ctx, int deviceId, String sn, String passwordHash) {
		Device d = new Device();
		// A deviceId of 0 or an empty sn leaves that field unset; a null sn is still passed to
		// setSn.
		if(deviceId!=0)d.setDeviceId(deviceId);
		if(!"".equals(sn))d.setSn(sn);
		d.setPassword(passwordHash);
		fillDeviceInfo(ctx, d);
		return d;
	}

	public static Device newRegisteredDevice(Context ctx, int deviceId, String mobile, String code, String cr, int sign, String passwordHash) {
		Device d = new Device();
		if(deviceId!=0)d.setDeviceId(deviceId);
		d.setCr(cr);
		d.setCode(code);
		d.setSign(sign);
		d.setMobile(mobile);
		d.setPassword(passwordHash);
		return d;
	}
	public static Device newMobileDevice(Context ctx, int deviceId, String passwordHash, String mobile, String code, String cr) {
		Device d = new Device();
		d.setMobile(mobile);
		d.setCr(cr);
		d.setCode(code);
		d.setPassword(passwordHash);
		// Unlike newEmailDevice, this variant attaches cell and Wi-Fi data before the device
		// details.
		DeviceHelper.fillCellInfo(ctx, d);
		d.setWifi(CommonUtils.buildWifiString(ctx));
		DeviceHelper.fillDeviceInfo(ctx, d);
		return d;
	}

	public static GpsLocation toGpsLocation(Location location) {
		GpsLocation gpsLocation = new GpsLocation();
		gpsLocation.setLat(location.getLatitude());
		gpsLocation.setLon(location.getLongitude());
		// The satellite field gets the current signal level from CommonUtils, not data from the
		// Location. Bearing and accuracy below are truncated to int.
		gpsLocation.setSatellite(CommonUtils.getSignalLevel());
		gpsLocation.setSpeed(location.getSpeed());
		gpsLocation.setDirection((int) location.getBearing());
		gpsLocation.setTime(location.getTime());
		gpsLocation.setAltitude(location.getAltitude());
		gpsLocation.setAccuracy((int) location.getAccuracy());
		return gpsLocation;
	}
	public static String formatLatLng(double lat,double lng){
		String lat1 = NumberEncoder.encodeLatitude(lat,1);
		String lng1 = NumberEncoder.encodeLongitude(lng,1);
		return DeviceHelper.buildLocationInfo(lat1, lng1);
	}
	private static String buildLocationInfo(String lat, String lng) {
		DeviceStats deviceStats=CommonUtils.getInstance();
		StringBuffer sb = new StringBuffer();
		// A null or empty coordinate becomes "0". The result has six fields: lat, lng, address,
		// step count, satellite count and signal level. With empty input and no DeviceStats, it
		// reads 0,0,0,0,0 followed by the signal level.
		if ("".equals(lat) || lat == null) lat = "0";
		if ("".equals(lng) || lng == null) lng = "0";
		sb.append(lat).append(",").append(lng).append(",");
		if (deviceStats == null) {
			sb.append(0).append(",").append(0).append(",").append(0).append(",")
					.append(CommonUtils.getSignalLevel());
		} else {
			sb.append(deviceStats.address).append(",").append(deviceStats.stepCount)
					.append(",").append(deviceStats.satelliteCount).append(",")
					.append(CommonUtils.getSignalLevel());
		}
		return sb.toString();
	}
	public static void updateTlBuild(Context ctx) {
		// Requires userContext and its self object to exist; stores the installed build code
		// there.
		ToroApplication.userContext.getSelf().setTlBuild(CommonUtils.getVersionCode(ctx));
	}

	public static void fillDeviceInfo(Context ctx, Device d) {
		try {
			// Hardware and subscriber identifiers are hashed with PasswordHasher before they are
			// stored on the device.
			String imei = PasswordHasher.hash(CommonUtils.getDeviceId2(ctx));
			String imsi = PasswordHasher.hash(CommonUtils.getSafeSubscriberId(ctx));
			String mac = PasswordHasher.hash(CommonUtils.getMacAddress(ctx));
			String tlVersion = CommonUtils.getVersionName(ctx);
			String sysVersion = CommonUtils.getAndroidVersion();
			String model = CommonUtils.getDeviceModel();
			String netType =  CommonUtils.getNetworkTypeName(ctx);
			String lang = CommonUtils.getLanguageTag();
			int tlBuild = CommonUtils.getVersionCode(ctx);
			// All values are gathered before any setter runs, so an exception from a lookup or
			// hash leaves every one of these fields unset. The error is only printed.
			d.setImei(imei);
			d.setImsi(imsi);
			d.setMac(mac);
			d.setTlVersion(tlVersion);
			d.setSysVersion(sysVersion);
			d.setModel(model);
			d.setNetType(netType);
			d.setLang(lang);
			d.setTlBuild(tlBuild);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充空设备并返回
	 */
	public static Device newDeviceInfo(Context ctx) {
		Device d = new Device();
		fillDeviceInfo(ctx, d);
		return d;
	}
	public static Device newCellDevice(Context ctx, int deviceId) {
		Device d = new Device();
		d.setDeviceId(deviceId);
		String cellId = CommonUtils.buildCellString(ctx);
		// Uses the same cell logic as fillCellInfo but without its try/catch, so a failure here
		// reaches the caller.
		if(!"".equals(cellId)){
			// GSM puts the id in bs and "0" in cdma, and CDMA does the reverse. An empty id or any
			// other network type sets neither field.
			if ("GSM".equalsIgnoreCase(CommonUtils.getNetworkType())) {
				d.setBs(cellId);
				d.setCdma("0");
			} else if ("CDMA".equalsIgnoreCase(CommonUtils.getNetworkType())) {
				d.setBs("0");
				d.setCdma(cellId);
			}
		}
		d.setWifi(CommonUtils.buildWifiString(ctx));
		return d;
	}
	public static Device newEmailDevice(Context ctx, int deviceId, String passwordHash, String mobile, String email, String cr) {
		// Email variant: only device details are attached, with no cell or Wi-Fi data.
		Device d = new Device();
		d.setMobile(mobile);
		d.setCr(cr);
		d.setEmail(email);
		d.setPassword(passwordHash);
		DeviceHelper.fillDeviceInfo(ctx, d);
		return d;
	}

	public static Locator newLocator(int deviceId) {
		Locator locator = new Locator();
		locator.setDeviceId(deviceId);
		return locator;
	}

	public static void fillCellInfo(Context ctx, Device d) {
		// Exceptions are printed and swallowed, leaving bs and cdma as they were.
		try {
			String cellId = CommonUtils.buildCellString(ctx);
			if(!"".equals(cellId)){
				if ("GSM".equalsIgnoreCase(CommonUtils.getNetworkType())) {
					d.setBs(cellId);
					d.setCdma("0");
				} else if ("CDMA".equalsIgnoreCase(CommonUtils.getNetworkType())) {
					d.setBs("0");
					d.setCdma(cellId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void fillAllInfo(Context ctx, Device d) {
		// Each step catches its own errors, so a failure in the cell lookup does not stop the
		// device fields from being filled.
		fillCellInfo(ctx, d);
		fillDeviceInfo(ctx, d);
	}

	/**
	 * 新建基本设备
	 */
	public static Device newBasicDevice(Context ctx,int deviceId){
		Device d = new Device();
		d.setDeviceId(deviceId);
		return d;
	}
}
