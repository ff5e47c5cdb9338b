/*
 * Serializable pair of an activity id and the timestamp at which that activity starts, exposed
 * through plain getters and setters.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class TSIXParses implements Serializable{

	private static final long serialVersionUID = 1L;
	private int fid ;//	活动id
	private long time;//活动开始的时间戳
	
	public int getFid() {
		return fid;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setFid(int fid) {
		this.fid = fid;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
}
