/*
 * Pairs a Device with its Locator in one model. Either field stays null until its setter is
 * called.
 */
package com.pridanor.together.api.model;

/** 合并设备和定位 */
public class DeviceCombo extends BaseModel {
	/** 设备 */
	Device device;
	/** 定位 */
	Locator locator;

	public Device getDevice() {
		return device;
	}

	public Locator getLocator() {
		return locator;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setLocator(Locator locator) {
		this.locator = locator;
	}
}
