package cn.selnorex.pedometer.model;

/**
 * Hours of sleep for one date of the week and month charts.
 */
public class AllSleepRecordData {

	/**
	 * Light plus deep sleep in hours; 0 for a date without a night.
	 */
	public double dsleeps;
	/**
	 * The chart label: a weekday name or a day of the month.
	 */
	public String date;

	public AllSleepRecordData(double dsleeps, String date) {
		this.dsleeps = dsleeps;
		this.date = date;
	}

	public String toString() {
		return "dsleeps:" + dsleeps + " date:" + date;
	}
}
