package apps.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * Time conversions. getUnixDate and getUnixHours read unix seconds on the UTC clock; callers add
 * the zone's offset first when they want the local day or hour.
 */
public class TimesrUtils {

	/** Days since 1970-01-01 of a time in unix seconds. */
	public static long getUnixDate(long unixSeconds) {
		return Math.floorDiv(unixSeconds, 86400L);
	}

	/** Hour of the day (0..23) of a time in unix seconds. */
	public static int getUnixHours(long unixSeconds) {
		return (int) (Math.floorMod(unixSeconds, 86400L) / 3600L);
	}

	/** Unix seconds of 00:00 of the calendar's day, in the calendar's zone. */
	public static long getTimesMorning(Calendar calendar) {
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000L;
	}

	/** A number's text with two decimals, rounded half up, e.g. "6.004" gives "6.00". */
	public static String getFormatData(String number) {
		return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
