package cn.selnorex.pedometer.model;

/**
 * The totals of one date: steps and calories, and the date's time stamp (milliseconds).
 */
public class SportsEveryDate {

	public int date_steps;
	public int date_cal;
	/**
	 * DBService2 matches it against local midnights.
	 */
	public long date_time_stamp;
}
