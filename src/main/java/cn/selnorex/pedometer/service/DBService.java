package cn.selnorex.pedometer.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;

/**
 * The local database: the sport cache by hour (tb_sports_cache_data), sleep records from the band
 * (tb_sleep) and from the cloud (tb_sleep_cache), and the reminders.
 *
 * Dates given as "yyyy-MM-dd" name calendar days; the caches keep days as days since 1970-01-01
 * and sleep times as unix seconds of the local wall clock read as UTC, the way the cloud sends
 * them. Sleep records are handed back with their times in milliseconds, as DataService's sleep
 * parsers and the sleep pages read them.
 *
 * The range reads put a status in re[0]: 0, or SYNCING while the band's data is being synced (the
 * pages then wait for the download to end); they never return null.
 */
public class DBService {

	private static final String TAG = "DBService";
	public static final int SYNCING = 2000;

	private DBOpenHelper mHelper;

	public DBService(Context context) {
		mHelper = new DBOpenHelper(context);
	}

	/** Days since 1970-01-01 of a "yyyy-MM-dd" date. */
	static long dayOf(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Parsed as UTC midnight, so the day number does not move with the device's zone:
		// "1970-01-03" gives 172800 s, day 2.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return TimesrUtils.getUnixDate(sdf.parse(date).getTime() / 1000L);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a yyyy-MM-dd date: " + date, e);
		}
	}

	/** Days since 1970-01-01 of the calendar's date. */
	static long dayOf(Calendar calendar) {
		// Adding the zone and DST offsets gives the local date. At UTC+8, 01:00 local on the 2nd
		// is 17:00 UTC on the 1st; +8 h puts it back on the 2nd.
		return TimesrUtils.getUnixDate((calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET)
				+ calendar.get(Calendar.DST_OFFSET)) / 1000L);
	}

	private static String[] args(long... values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = String.valueOf(values[i]);
		}
		return out;
	}

	/** Replaces the hourly cache of the days startDate..endDate with the list. */
	public void upDateSportsCacheData(List<SportDataCache> list, String startDate, String endDate) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// The delete and the inserts are committed together or not at all.
		db.beginTransaction();
		try {
			// Only startDate..endDate is cleared; every row of the list is inserted whatever its
			// date.
			db.delete("tb_sports_cache_data", "cache_date >= ? and cache_date <= ?",
					args(dayOf(startDate), dayOf(endDate)));
			for (SportDataCache data : list) {
				ContentValues values = new ContentValues();
				values.put("cache_date", data.sportDataDate);
				values.put("cache_hour", data.sportDataHour);
				values.put("cache_steps", data.sportDataSteps);
				values.put("cache_dis", data.sportDataDis);
				values.put("cache_cal", data.sportDataCal);
				db.insert("tb_sports_cache_data", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The hourly cache rows of the days startDate..endDate, by day and hour. */
	public List<SportDataCache> getCacheDataByHours(String startDate, String endDate, int[] re) {
		return readCache("select cache_date, cache_hour, cache_steps, cache_cal, cache_dis from tb_sports_cache_data"
				+ " where cache_date >= ? and cache_date <= ? order by cache_date, cache_hour", startDate, endDate, re);
	}

	/** One row a day of the days startDate..endDate: the day's hours summed, hour 0. */
	public List<SportDataCache> getCacheDataByDay(String startDate, String endDate, int[] re) {
		// The 0 fills the hour field; distances are summed as floats.
		return readCache("select cache_date, 0, sum(cache_steps), sum(cache_cal), sum(cache_dis) from tb_sports_cache_data"
				+ " where cache_date >= ? and cache_date <= ? group by cache_date order by cache_date", startDate, endDate, re);
	}

	private List<SportDataCache> readCache(String sql, String startDate, String endDate, int[] re) {
		List<SportDataCache> list = new ArrayList<SportDataCache>();
		if (syncing(re)) {
			return list;
		}
		Cursor c = mHelper.getReadableDatabase().rawQuery(sql, args(dayOf(startDate), dayOf(endDate)));
		try {
			while (c.moveToNext()) {
				list.add(new SportDataCache(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getFloat(4)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static boolean syncing(int[] re) {
		// re needs at least one element; re[0] is written on every call.
		re[0] = PublicData.isSynningSportData ? SYNCING : 0;
		return PublicData.isSynningSportData;
	}

	/** Deletes the hourly cache of the days startDate..endDate. */
	public void delSportsCacheData(String startDate, String endDate) {
		mHelper.getWritableDatabase().delete("tb_sports_cache_data", "cache_date >= ? and cache_date <= ?",
				args(dayOf(startDate), dayOf(endDate)));
	}

	public void delAllSportsCacheData() {
		mHelper.getWritableDatabase().delete("tb_sports_cache_data", null, null);
	}

	/** Deletes the band's sport records and daily totals. */
	public void deleteSportsData() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete("tb_sports_data", null, null);
		db.delete("tb_sports_every_date", null, null);
	}

	/** Keeps the cloud's sleep records; their times are unix seconds. */
	public void saveSleepCacheDataList(List<SleepData> list) {
		saveSleep("tb_sleep_cache", list);
	}

	/** Keeps the band's sleep marks (unix seconds); a mark already stored is replaced by the table's rule. */
	public void saveSleepDataList(List<SleepData> list) {
		saveSleep("tb_sleep", list);
	}

	private void saveSleep(String table, List<SleepData> list) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (SleepData data : list) {
				ContentValues values = new ContentValues();
				values.put("sleep_type", data.sleep_type);
				values.put("sleep_time_stamp", data.sleep_time_stamp);
				// No key is written; the table assigns it.
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The cloud's sleep records of the days startDate..endDate, in time order. */
	public List<SleepData> getSleepCacheDataList(String startDate, String endDate, int[] re) {
		if (syncing(re)) {
			return new ArrayList<SleepData>();
		}
		// The end bound is exclusive, so the whole end day is read: 1970-01-02..1970-01-02 reads
		// seconds 86400 up to 172800.
		return readSleep("tb_sleep_cache", dayOf(startDate) * 86400L, (dayOf(endDate) + 1) * 86400L);
	}

	public List<SleepData> getAllSleepCacheDataList() {
		// Covers every stored time.
		return readSleep("tb_sleep_cache", Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public void delAllSleepCacheData() {
		mHelper.getWritableDatabase().delete("tb_sleep_cache", null, null);
	}

	/** The band's sleep records of the night that ends on the calendar's date: noon before to noon. */
	public List<SleepData> getSleepDataList(Calendar calendar) {
		// Day 1 gives noon = 129600, so the window is 43200 up to 129600.
		long noon = dayOf(calendar) * 86400L + 12 * 3600L;
		return readSleep("tb_sleep", noon - 86400L, noon);
	}

	public void deleteSleepData() {
		mHelper.getWritableDatabase().delete("tb_sleep", null, null);
	}

	/** Records with from <= time < to (unix seconds), times handed back in milliseconds. */
	private List<SleepData> readSleep(String table, long from, long to) {
		List<SleepData> list = new ArrayList<SleepData>();
		Cursor c = mHelper.getReadableDatabase().rawQuery("select sleep_key_pk_id, sleep_type, sleep_time_stamp from "
				+ table + " where sleep_time_stamp >= ? and sleep_time_stamp < ? order by sleep_time_stamp, sleep_key_pk_id",
				args(from, to));
		try {
			while (c.moveToNext()) {
				// Seconds are turned into milliseconds here.
				list.add(new SleepData(c.getInt(0), c.getInt(1), c.getLong(2) * 1000L));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Hours slept (light and deep) on each of count days from firstDay - start, labelled by the
	 * weekday, from the band's sleep records; a night counts for the day it ends on.
	 */
	public List<AllSleepRecordData> getAllSleepRecordDataList(int start, int count, Date firstDay) {
		return sleepHours(start, count, firstDay, "EEE");
	}

	/** As getAllSleepRecordDataList for the days of a month, labelled by the day of the month. */
	public List<AllSleepRecordData> getAllMonthSleepRecordDataList(int start, int days, Date firstDayOfMonth) {
		return sleepHours(start, days, firstDayOfMonth, "d");
	}

	private List<AllSleepRecordData> sleepHours(int start, int count, Date firstDay, String label) {
		Calendar c = Calendar.getInstance();
		c.setTime(firstDay);
		// Day number of the first label; start moves it back, e.g. to the previous week.
		long day0 = dayOf(c) - start;
		double[] hours = new double[count];
		// Nights that end in the range begin at most a day before it.
		List<HashMap<String, List<SleepTime>>> nights = DataService.getOneDaySleepTimeListByDate(
				readSleep("tb_sleep", (day0 - 1) * 86400L, (day0 + count) * 86400L));
		if (nights != null) {
			for (HashMap<String, List<SleepTime>> night : nights) {
				// A night counts for the day of the end of its first "datetime" piece; endTime is
				// in milliseconds.
				int i = (int) (TimesrUtils.getUnixDate(night.get("datetime").get(0).endTime / 1000L) - day0);
				if (i >= 0 && i < count) {
					// Milliseconds to hours: 27000000 ms is 7.5 h. Nights outside the range add
					// nothing.
					hours[i] += (DataService.totalLightSleep(night) + DataService.totalDeepSleep(night)) / 3600000.0;
				}
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(label);
		// day0 + i is a day number, and its midnight is UTC, so the label is formatted in GMT to
		// stay on that date.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		List<AllSleepRecordData> list = new ArrayList<AllSleepRecordData>();
		for (int i = 0; i < count; i++) {
			list.add(new AllSleepRecordData(hours[i], sdf.format(new Date((day0 + i) * 86400000L))));
		}
		return list;
	}

	/** Replaces every reminder with those of the list. */
	public void saveRemindNotes(List<RemindNotesData> list) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and insert in one transaction: a failed insert leaves the old reminders in
			// place.
			db.delete("tb_remind_notes", null, null);
			for (RemindNotesData mData : list) {
				ContentValues values = new ContentValues();
				// remind_id is not written; use the ids read back by getRemindNotesList for
				// updateRemindSetOk.
				values.put("remind_type", mData.remind_type);
				values.put("remind_time_hours", mData.remind_time_hours);
				values.put("remind_time_minutes", mData.remind_time_minutes);
				values.put("remind_week", mData.remind_week);
				values.put("remind_set_ok", mData.remind_set_ok);
				db.insert("tb_remind_notes", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Every reminder, earliest time of day first. */
	public List<RemindNotesData> getRemindNotesList() {
		List<RemindNotesData> list = new ArrayList<RemindNotesData>();
		Cursor cursor = mHelper.getReadableDatabase().rawQuery("select remind_key_pk_id, remind_type, remind_time_hours,"
				+ " remind_time_minutes, remind_week, remind_set_ok from tb_remind_notes"
				+ " order by remind_time_hours, remind_time_minutes", null);
		try {
			while (cursor.moveToNext()) {
				RemindNotesData mData = new RemindNotesData();
				mData.remind_id = cursor.getInt(0);
				mData.remind_type = cursor.getInt(1);
				mData.remind_time_hours = cursor.getInt(2);
				mData.remind_time_minutes = cursor.getInt(3);
				mData.remind_week = cursor.getString(4);
				mData.remind_set_ok = cursor.getInt(5);
				list.add(mData);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Keeps a reminder's switch, remind_set_ok. */
	public void updateRemindSetOk(RemindNotesData mData) {
		ContentValues values = new ContentValues();
		// Only the switch changes; the row is found by remind_id.
		values.put("remind_set_ok", mData.remind_set_ok);
		mHelper.getWritableDatabase().update("tb_remind_notes", values, "remind_key_pk_id = ?",
				new String[] { String.valueOf(mData.remind_id) });
	}

	/** Deletes every reminder. */
	public void deleteRemindNotesTableData() {
		mHelper.getWritableDatabase().delete("tb_remind_notes", null, null);
		Log.d(TAG, "reminders deleted");
	}
}
