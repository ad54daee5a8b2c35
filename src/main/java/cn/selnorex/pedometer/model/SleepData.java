package cn.selnorex.pedometer.model;

/**
 * One sleep record from the band or the cloud: the state (sleep_type) that begins at
 * sleep_time_stamp, unix seconds.
 */
public class SleepData {

	public int id;
	public int sleep_type;
	/**
	 * Stored in seconds; DBService hands records back with this field in milliseconds.
	 */
	public long sleep_time_stamp;

	public SleepData(int id, int sleep_type, long sleep_time_stamp) {
		this.id = id;
		this.sleep_type = sleep_type;
		this.sleep_time_stamp = sleep_time_stamp;
	}

	public String toString() {
		return "id:" + id + " sleep_type:" + sleep_type + " sleep_time_stamp:" + sleep_time_stamp;
	}
}
