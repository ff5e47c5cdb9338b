/*
 * Carries one alarm's settings: a type, a repeat rate, a count limit and three string values for
 * the email, SMS and call alarm channels. Each field is bound by @ApiField to a snake_case name,
 * and plain getters and setters expose it.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.json.ApiField;

/** 闹钟类型 */
public class AlarmBean extends BaseModel {
	/**
	 * alarm_type : 类型 rate : 重复 limit : 次数限制 by_email : 报警方式之邮箱 by_sms : 报警方式之短信
	 * by_call : 报警方式之电话
	 */

	@ApiField(name = "alarm_type")
	private Integer alarmType;
	@ApiField(name = "rate")
	private Integer rate;
	@ApiField(name = "limit")
	private Integer limit;
	@ApiField(name = "by_email")
	private String byEmail;
	@ApiField(name = "by_sms")
	private String bySms;
	@ApiField(name = "by_call")
	private String byCall;

	/**
	 * The Integer getters return null until a value is set, so callers that unbox to int must
	 * check for null first.
	 */
	public Integer getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(Integer alarmType) {
		this.alarmType = alarmType;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getByEmail() {
		return byEmail;
	}

	public void setByEmail(String byEmail) {
		this.byEmail = byEmail;
	}

	public String getBySms() {
		return bySms;
	}

	public void setBySms(String bySms) {
		this.bySms = bySms;
	}

	public String getByCall() {
		return byCall;
	}

	public void setByCall(String byCall) {
		this.byCall = byCall;
	}
}
