package cn.selnorex.pedometer.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.database.Cursor;

import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportsEveryDate;

/**
 * The band's daily totals (tb_sports_every_date, one row a date, its time in milliseconds) as the
 * chart lists read them: steps with a distance of 0.75 m a step, or calories in the steps field.
 */
public class DBService2 {

	private DBOpenHelper mHelper;

	public DBService2(Context context) {
		mHelper = new DBOpenHelper(context);
	}

	/** The totals of the calendar's date, or null when there are none. */
	public SportsEveryDate getSportsEveryDate(Calendar calendar) {
		// Local midnight of the date, up to the next local midnight (end exclusive).
		Calendar day = startOfDay(calendar.getTime(), 0);
		long from = day.getTimeInMillis();
		day.add(Calendar.DATE, 1);
		Cursor c = mHelper.getReadableDatabase().rawQuery("select date_steps, date_cal, date_time_stamp from tb_sports_every_date"
				+ " where date_time_stamp >= ? and date_time_stamp < ? order by date_time_stamp",
				new String[] { String.valueOf(from), String.valueOf(day.getTimeInMillis()) });
		try {
			// When the date has several rows, only the earliest is returned.
			if (!c.moveToFirst()) {
				return null;
			}
			SportsEveryDate data = new SportsEveryDate();
			data.date_steps = c.getInt(0);
			data.date_cal = c.getInt(1);
			data.date_time_stamp = c.getLong(2);
			return data;
		} finally {
			c.close();
		}
	}

	/** Steps of count days ending start days before today, oldest first, labelled "MM-dd". */
	public List<AllRecordData> getAllRecordDataList2(int start, int count) {
		// Start 0 and count 7 cover today and the six days before it.
		return records(startOfDay(new Date(), -start - count + 1), count, "MM-dd", false);
	}

	/** Steps of count days from firstDay - start (a week from its Monday), labelled by weekday. */
	public List<AllRecordData> getAllRecordDataList2(int start, int count, Date firstDay) {
		return records(startOfDay(firstDay, -start), count, "EEE", false);
	}

	/** As getAllRecordDataList2(int, int, Date), with the calories in the steps field. */
	public List<AllRecordData> getAllRecordDataList2_Calories(int start, int count, Date firstDay) {
		return records(startOfDay(firstDay, -start), count, "EEE", true);
	}

	/** Steps of the month's days from its first, labelled by the day of the month. */
	public List<AllRecordData> getAllRecordDataList(int days, Date firstDayOfMonth) {
		return records(startOfDay(firstDayOfMonth, 0), days, "d", false);
	}

	/** As getAllRecordDataList, with the calories in the steps field. */
	public List<AllRecordData> getAllRecordDataList_Calories(int days, Date firstDayOfMonth) {
		return records(startOfDay(firstDayOfMonth, 0), days, "d", true);
	}

	/**
	 * Local midnight, moved by addDays whole calendar days.
	 */
	private static Calendar startOfDay(Date date, int addDays) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, addDays);
		return c;
	}

	private List<AllRecordData> records(Calendar day, int count, String label, boolean calories) {
		SimpleDateFormat sdf = new SimpleDateFormat(label);
		List<AllRecordData> list = new ArrayList<AllRecordData>();
		for (int i = 0; i < count; i++) {
			long from = day.getTimeInMillis();
			// The label is taken before the day moves on.
			String name = sdf.format(day.getTime());
			// Calendar steps, not 86400000 ms, so days that change to or from DST (23 or 25 hours)
			// stay whole.
			day.add(Calendar.DATE, 1);
			Cursor c = mHelper.getReadableDatabase().rawQuery("select sum(date_steps), sum(date_cal) from tb_sports_every_date"
					+ " where date_time_stamp >= ? and date_time_stamp < ?",
					new String[] { String.valueOf(from), String.valueOf(day.getTimeInMillis()) });
			try {
				c.moveToFirst();
				// A day without rows gives a NULL sum, which is read as 0.
				int steps = c.getInt(0);
				// 0.75 m a step, in km: 10000 steps give 7.5.
				list.add(calories ? new AllRecordData(c.getInt(1), name) : new AllRecordData(steps, name, steps * 0.75 / 1000));
			} finally {
				c.close();
			}
		}
		return list;
	}
}
