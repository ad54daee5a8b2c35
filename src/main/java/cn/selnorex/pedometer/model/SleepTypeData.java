package cn.selnorex.pedometer.model;

/**
 * A bar of SleepRecordView: the pixels a piece of sleep covers and its type (1 awake, 2 light,
 * 3 deep).
 */
public class SleepTypeData {

	/**
	 * The bar's horizontal pixel span on SleepRecordView.
	 */
	public int startTimePx;
	public int endTimePx;
	public int type;
}
