/*
 * Plain data holder for one step-count record, read and written only through its getters and
 * setters.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

public class StepBean extends BaseModel {
	
	@ApiField(name="t")
	private Long t;
	/**
	 * 运动步数
	 */
	@ApiField(name="step")
	private int numvalue;
	
	/**
	 * Carries no ApiField annotation, so it stays 0 unless setStep is called; the "step" key fills
	 * numvalue instead.
	 */
	private int step;
	/**
	 * 类似2013-11-11-11
	 */
	private String year_month_day_hour;
	
	public int getNumvalue() {
		return numvalue;
	}
	
	public int getStep() {
		return step;
	}
	
	public Long getT() {
		return t;
	}
	
	public String getYear_month_day_hour() {
		return year_month_day_hour;
	}
	public void setNumvalue(int numvalue) {
		this.numvalue = numvalue;
	}
	
	public void setStep(int step) {
		this.step = step;
	}
	
	public void setT(Long t) {
		this.t = t;
	}
	
	public void setYear_month_day_hour(String year_month_day_hour) {
		this.year_month_day_hour = year_month_day_hour;
	}
}
