/*
 * Orders devices by getDevicesort in descending order, so a larger sort value comes first; compare
 * casts both arguments to Device.
 */
package com.pridanor.together.commons;

import com.pridanor.together.api.model.Device;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceComparator implements Serializable,Comparator {
	//按设备排列次序
	public int compareDeviceSort(Device arg0, Device arg1) {
		return arg0.getDevicesort()<arg1.getDevicesort()?1:(arg0.getDevicesort()>arg1.getDevicesort()?-1:0) ;
		}	


	
	@Override
	public int compare(Object d1, Object d2) {
		return this.compareDeviceSort((Device)d1, (Device)d2);
	}

	
}
