/*
 * Mutable holder for one log record's type, subtype, duration, time and info map;
 * BaseLogWriter.writeEntry fills it and then copies its fields into a plain map.
 */
package com.dorrarex.SDK.log.entry;

import java.util.Map;

public class LogEntry {

	private long duration;
	private float time;
	
	private int type;
	private int subType;
	private Map info;

	public int getType() {
		return type;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDuration(long duration) {

		this.duration = duration;
	}

	public void setInfo(Map info)
	{
		this.info = info;
	}

	public long getDuration() {
		return duration;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public Map getInfo() {
		return info;
	}

	public int getSubType() {
		return subType;
	}
}
