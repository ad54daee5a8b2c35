package cn.selnorex.pedometer.model;

/**
 * A reminder: its type (1 sport, 2 sleep, 3 eat, 4 medicine, 5 wake up, else user defined), its
 * time, its weekdays as seven 0/1 characters (Monday last) and whether it is on.
 */
public class RemindNotesData {

	/**
	 * The table's key; saveRemindNotes never writes it, and it is set on reading.
	 */
	public int remind_id;
	public int remind_type;
	public int remind_time_hours;
	public int remind_time_minutes;
	public String remind_week;
	/**
	 * Nonzero means the reminder is on.
	 */
	public int remind_set_ok;
}
