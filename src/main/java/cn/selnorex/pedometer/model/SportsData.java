package cn.selnorex.pedometer.model;

/**
 * One sport record: steps and calories counted at sport_time_stamp (milliseconds).
 */
public class SportsData {

	public int sport_steps;
	public int sport_cal;
	/**
	 * Milliseconds, unlike the seconds of stored sleep records.
	 */
	public long sport_time_stamp;
}
