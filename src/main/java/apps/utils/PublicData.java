package apps.utils;

import java.util.Locale;

import android.app.Activity;
import android.content.Context;

/**
 * App-wide state shared by the screens: the application context, the goals read from the cloud,
 * the height and weight wheels' arrays and selections, the band binding, and the synced date
 * regions of the local caches.
 */
public class PublicData {

	/** The application context; set by GlobalApp at start and by CommonUtil.updateGobalcontext. */
	public static Context appContext2;

	/** Goals of the account as the cloud sent them; 0 means none, so the goal page's defaults show. */
	public static int cloud_goal_step = 0;
	public static int cloud_goal_dis = 0;
	public static int cloud_goal_cal = 0;
	public static int cloud_goal_activity = 0;
	public static int cloud_goal_sleep = 0;

	/** Wheel indexes of the height picked in NewHeightPop; unit 0 is ft in, 1 is cm. */
	public static int heightVal_int = 0;
	public static int heightVal_dec = 0;
	public static int heightVal_unit = 1;
	/** Wheel indexes of the weight picked in NewWeightPop; unit 0 is lbs, 1 is kg. */
	public static int weightVal_int = 0;
	public static int weightVal_dec = 0;
	public static int weightVal_unit = 1;

	/** Whole centimetres from 90 (the pickers subtract 90 to get the index). */
	public static String[] arrHeight_Int;
	/** Tenths of a centimetre, each with its point, so that Int + Dec parses as a number. */
	public static String[] arrHeight_Dec;
	/** Feet from 3 to 7 (the pickers clamp to that range and subtract 3). */
	public static String[] arrHeightFt_Int;
	/** Inches 0 to 11. */
	public static String[] arrHeightFt_Dec;
	/** Whole kilograms from 30. */
	public static String[] arrWeight_Int;
	/** Whole pounds from 70, up to the top of the kg wheel in pounds so a unit switch stays inside. */
	public static String[] arrWeightlbs_Int;
	/** Tenths, each with its point, shared by the kg and lbs wheels. */
	public static String[] arrWeight_Dec;
	/** Unit names by unit index, as the pickers' unit wheels show them. */
	public static String[] arrHeightUnit;
	public static String[] arrWeightUnit;
	/** Index 0 is male, 1 female, as the "sex" setting stores it. */
	public static String[] arrgender;

	/** True once a band's address is stored; refreshed by isBindingPedometer. */
	public static boolean BindingPedometer = false;
	/** Where SetUpDeviceActivity's back button returns: 1 login, 2 reminders tab, 3 settings tab. */
	public static int Is2ActivityIndex = 3;
	/** Folder of the profile picture files (MainActivity sets the app's files folder). */
	public static String SAVE_IMG_PATH;

	/** First and last day (days since 1970-01-01) of the sport cache region; -1 when none. */
	public static long synSport_date_begin = -1;
	public static long synSport_date_end = -1;
	/** First day (days since 1970-01-01) of the sleep cache region; -1 when none. */
	public static long synSleep_date_begin = -1;

	/** True while the band's data is being synced; the chart pages then wait for the download. */
	public static boolean isSynningSportData = false;
	/** The cloud keeps sleep times as local wall-clock read as UTC, so query windows shift by the zone. */
	public static boolean mIsNeedAdd8Hour = true;
	/** Language code of the UI, e.g. "en" or "zh". */
	public static String currentLang = Locale.getDefault().getLanguage();

	static {
		InitDragListData(null);
	}

	/**
	 * Fills the lists the wheels are dragged over: height, weight, their units and the genders.
	 * A context, when given, also becomes appContext2 if none is set yet.
	 */
	public static void InitDragListData(Context context) {
		if (context != null && appContext2 == null) {
			appContext2 = context.getApplicationContext();
		}
		arrHeight_Int = numbers(90, 250, "");
		arrHeight_Dec = numbers(0, 9, ".");
		arrHeightFt_Int = new String[] { "3'", "4'", "5'", "6'", "7'" };
		arrHeightFt_Dec = new String[12];
		for (int i = 0; i < 12; i++) {
			arrHeightFt_Dec[i] = i + "\"";
		}
		arrWeight_Int = numbers(30, 200, "");
		arrWeightlbs_Int = numbers(70, 442, "");
		arrWeight_Dec = numbers(0, 9, ".");
		arrHeightUnit = new String[] { "ft in", "cm" };
		arrWeightUnit = new String[] { "lbs", "kg" };
		arrgender = new String[] { "Male", "Female" };
	}

	private static String[] numbers(int from, int to, String prefix) {
		String[] arr = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			arr[i - from] = prefix + i;
		}
		return arr;
	}

	/** Takes the language the activity's resources are shown in. */
	public static void setCurrentLang(Activity activity) {
		currentLang = activity.getResources().getConfiguration().locale.getLanguage();
	}

	/** Reads the system's language into currentLang and returns it. */
	public static String getCurSystemLang(Context context) {
		currentLang = context.getResources().getConfiguration().locale.getLanguage();
		return currentLang;
	}

	/**
	 * Whether a band is bound: its address is kept in the "MAC_KEY" setting. The second argument
	 * (3 from the settings pages, false from the device page) changes nothing: without a band the
	 * callers just send nothing to it.
	 */
	public static boolean isBindingPedometer(Context context, int from) {
		String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		return mac != null && !"".equals(mac);
	}

	public static boolean isBindingPedometer(Context context, boolean from) {
		return isBindingPedometer(context, 0);
	}
}
