/*
 * Orders devices with higher getIsOnline values first, then Locator instances before other
 * devices, then by name ignoring case.
 */
package com.pridanor.together.commons;

import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceComparatorFrist implements Serializable,Comparator {
	
	//排序规则：在线设备，定位器排在前，名字排序在次
	public int compareOnlineThenName(Device arg0, Device arg1) {
		int flag=1;
		// A result of 1 puts arg1 first. For example, isOnline 0 vs 1 returns 1 here, while 1 vs 0
		// falls to the else branch and returns -1.
		if (arg0.getIsOnline()<arg1.getIsOnline()) return 1;
		if (arg0.getIsOnline()==arg1.getIsOnline()){
			int a1 = (arg0 instanceof Locator)?1:0;
			int a2 = (arg1 instanceof Locator)?1:0;
			if (a2>a1)  return 1;
			if (a1>a2)  return -1;
			flag = arg0.getName().compareToIgnoreCase(arg1.getName());
		} else {
			flag = -1;
		}
		return flag ;
		}

	
	@Override
	public int compare(Object d1, Object d2) {
		return this.compareOnlineThenName((Device)d1, (Device)d2);
	}

	
}
