package cn.selnorex.pedometer.model;

import java.io.Serializable;

/**
 * One piece of a night: from startTime to endTime, unix seconds.
 */
public class SleepTime implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * DBService's sleepHours reads endTime as milliseconds and divides by 1000 before taking the
	 * day.
	 */
	public long startTime;
	public long endTime;

	public SleepTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String toString() {
		return "startTime:" + startTime + " endTime:" + endTime;
	}
}
