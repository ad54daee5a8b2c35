package apps.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.selnorex.pedometer.activity.ShareMsgActivity;
import cn.selnorex.pedometer.model.SleepTime;

/**
 * Helpers the screens share: dates and week bounds, rounding, units, the e-mail check, the sleep
 * pieces of a night, and the synced date regions of the local caches.
 */
public class CommonUtil {

	private static final double MILES_PER_KM = 0.6213712;
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static double KM2Mile(double km) {
		return km * MILES_PER_KM;
	}

	public static float KM2Mile(float km) {
		return (float) (km * MILES_PER_KM);
	}

	/** Rounds half up to the given number of decimals. */
	public static double roundDouble(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static boolean emailFormat(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static String formatDate1(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** The Monday of the week the date lies in (weeks run Monday to Sunday), same time of day. */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Monday (2) goes back 0 days, Sunday (1) goes back 6.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c.getTime();
	}

	/** The Sunday of the week the date lies in, same time of day. */
	public static Date getLastDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDayOfWeek(date));
		c.add(Calendar.DATE, 6);
		return c.getTime();
	}

	/**
	 * Whether a moment and a cloud sleep time fall on the same date. localSeconds is a unix time,
	 * read in the device's zone; wallSeconds is a local wall-clock time kept as if it were UTC, as
	 * the cloud and the sleep cache keep them.
	 */
	public static boolean isSameDay(long localSeconds, long wallSeconds) {
		long offset = TimeZone.getDefault().getOffset(localSeconds * 1000L) / 1000L;
		return TimesrUtils.getUnixDate(localSeconds + offset) == TimesrUtils.getUnixDate(wallSeconds);
	}

	/** Adds each kind's pieces of a night (LIGHT, DEEP, AWAKE, ...) to the day's map. */
	public static void myAddPieceSleepData(Map<String, List<SleepTime>> day, HashMap<String, List<SleepTime>> piece) {
		for (Map.Entry<String, List<SleepTime>> entry : piece.entrySet()) {
			List<SleepTime> list = day.get(entry.getKey());
			if (list == null) {
				list = new ArrayList<SleepTime>();
				day.put(entry.getKey(), list);
			}
			list.addAll(entry.getValue());
		}
	}

	/**
	 * Whether now lies in the automatic sleep window that the settings keep (bed to awake time,
	 * possibly across midnight). Off when the switch is off; 23:00 to 07:00 when no times are kept.
	 */
	public static boolean isInAutoSleepTime(Context context) {
		Object on = ConfigHelper.getSharePref(context, "setting", "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		if (!Boolean.TRUE.equals(on)) {
			return false;
		}
		int bedH = intSetting(context, "SLEEP_BEDTIMEH_KEY");
		int bedM = intSetting(context, "SLEEP_BEDTIMEM_KEY");
		int awakeH = intSetting(context, "SLEEP_AWAKETIMEH_KEY");
		int awakeM = intSetting(context, "SLEEP_AWAKETIMEM_KEY");
		if (bedH < 0 || bedM < 0 || awakeH < 0 || awakeM < 0) {
			bedH = 23;
			bedM = 0;
			awakeH = 7;
			awakeM = 0;
		}
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int bed = bedH * 60 + bedM;
		int awake = awakeH * 60 + awakeM;
		if (bed <= awake) {
			return minute >= bed && minute < awake;
		}
		return minute >= bed || minute < awake;
	}

	private static int intSetting(Context context, String key) {
		Object value = ConfigHelper.getSharePref(context, "setting", key, ConfigHelper.DATA_INT);
		return value == null ? -1 : (Integer) value;
	}

	/** Opens the share page. */
	public static void showShareView(Activity activity) {
		activity.startActivity(new Intent(activity, ShareMsgActivity.class));
	}

	/** Keeps the application context in PublicData.appContext2. */
	public static void updateGobalcontext(Context context) {
		PublicData.appContext2 = context.getApplicationContext();
	}

	/** Reads the synced date regions of the sport and sleep caches from the settings. */
	public static void refreshCacheRegion(Context context) {
		PublicData.synSport_date_begin = longSetting(context, "BEGIN_SYNSPORTDATE");
		PublicData.synSport_date_end = longSetting(context, "END_SYNSPORTDATE");
		PublicData.synSleep_date_begin = longSetting(context, "BEGIN_SYNSLEEPDATE");
	}

	/** A day number kept in the settings, -1 when none (a reset may have kept an int -1). */
	private static long longSetting(Context context, String key) {
		Object value = ConfigHelper.getSharePref(context, "setting", key, ConfigHelper.DATA_LONG);
		return value == null || (Long) value <= 0 ? -1 : (Long) value;
	}

	/**
	 * Adds the days begin..end (days since 1970-01-01) to the sport cache's synced region and
	 * keeps it. The end goes no further than the server's day, when that is known (above 0).
	 */
	public static void setSynSportDateToLocal(Context context, long begin, long end, long serverCurDate) {
		refreshCacheRegion(context);
		long[] region = merge(PublicData.synSport_date_begin, PublicData.synSport_date_end, begin, end, serverCurDate);
		PublicData.synSport_date_begin = region[0];
		PublicData.synSport_date_end = region[1];
		ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSPORTDATE", region[0]);
		ConfigHelper.setSharePref(context, "setting", "END_SYNSPORTDATE", region[1]);
	}

	/** As setSynSportDateToLocal, for the sleep cache. */
	public static void setSynSleepDateToLocal(Context context, long begin, long end, long serverCurDate) {
		refreshCacheRegion(context);
		long oldEnd = longSetting(context, "END_SYNSLEEPDATE");
		long[] region = merge(PublicData.synSleep_date_begin, oldEnd, begin, end, serverCurDate);
		PublicData.synSleep_date_begin = region[0];
		ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSLEEPDATE", region[0]);
		ConfigHelper.setSharePref(context, "setting", "END_SYNSLEEPDATE", region[1]);
	}

	private static long[] merge(long oldBegin, long oldEnd, long begin, long end, long serverCurDate) {
		if (serverCurDate > 0 && end > serverCurDate) {
			end = serverCurDate;
		}
		if (oldBegin > 0 && oldBegin < begin) {
			begin = oldBegin;
		}
		if (oldEnd > end) {
			end = oldEnd;
		}
		return new long[] { begin, end };
	}
}
