package cn.selnorex.pedometer.model;

/**
 * The sport cached for one hour of one date: sportDataDate counts days since 1970-01-01,
 * sportDataHour is the hour of that day.
 */
public class SportDataCache {

	/**
	 * Day 0 is 1970-01-01, day 1 is 1970-01-02.
	 */
	public long sportDataDate;
	public int sportDataHour;
	public int sportDataSteps;
	public int sportDataCal;
	/**
	 * Summed as a float when the hours are grouped by day.
	 */
	public float sportDataDis;

	/**
	 * For filling the fields one by one.
	 */
	public SportDataCache() {
	}

	public SportDataCache(long sportDataDate, int sportDataHour, int sportDataSteps, int sportDataCal,
			float sportDataDis) {
		this.sportDataDate = sportDataDate;
		this.sportDataHour = sportDataHour;
		this.sportDataSteps = sportDataSteps;
		this.sportDataCal = sportDataCal;
		this.sportDataDis = sportDataDis;
	}

	public String toString() {
		return "date:" + sportDataDate + " hour:" + sportDataHour + " steps:" + sportDataSteps + " cal:"
				+ sportDataCal + " dis:" + sportDataDis;
	}
}
