package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sports tab's first page: today's steps, distance and calories from the database and last
 * night's sleep from the cloud, each against its goal. A row opens its day page through
 * MainActivity (1101, 2201, 3301, 4401). The totals, units and default goals follow the day pages.
 */
public class TabSportsNewActivity extends Fragment {
	/** Screen density; the chart views scale their text and lines by it. */
	public static float scale = 1;
	/** Cleared by LoginActivity when it sends a user without a band to the band setup. */
	public static boolean firstEnter = true;
	/** Set by LoginActivity once this month's sport data is downloaded from the cloud. */
	public static boolean getCurMothDataOK = false;

	private static final int[] ROW_IDS = { R.id.layout_sports_steps, R.id.layout_sports_distance,
			R.id.layout_sports_calories, R.id.layout_sports_sleep };
	private static final String[] ROW_DATE_TYPES = { "1101", "2201", "3301", "4401" };
	private View rootView;
	private DBService dbService;
	private CloudDataService sleepRecords;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_sports_new_view, container, false);
			// Set before any chart view draws, since they read the static value.
			scale = getResources().getDisplayMetrics().density;
			dbService = new DBService(getActivity());
			for (int id : ROW_IDS) {
				rootView.findViewById(id).setOnClickListener(clickListener);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Calendar calendar = Calendar.getInstance();
		// Start and end are both today, so the cache query covers a single day.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		int daySteps = 0, dayCal = 0;
		double dayDistance = 0;
		// Each cached entry adds its steps, calories and distance to the day's totals.
		for (SportDataCache mSportDataCache : dbService.getCacheDataByHours(today, today, new int[1])) {
			daySteps += mSportDataCache.sportDataSteps;
			dayCal += mSportDataCache.sportDataCal;
			// The cache keeps metres; shown in km, or in miles when "heightunit" is "0".
			dayDistance += mSportDataCache.sportDataDis / 1000;
		}
		String distanceUnit = getString(R.string.km);
		// "0".equals also copes with the preference being absent, which keeps kilometres.
		if ("0".equals(ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING))) {
			dayDistance = CommonUtil.KM2Mile(dayDistance);
			distanceUnit = getString(R.string.feetmiles);
		}
		// Rounded after any unit change, for example 3.14159 becomes 3.14.
		dayDistance = CommonUtil.roundDouble(dayDistance, 2);

		// Default goals are 7000 steps, 5 distance units and 350 kcal. For example, 3500 of 7000
		// steps shows 50.
		showRow(R.id.tv_sports_steps, R.id.tv_sports_steps_goal, daySteps + "", daySteps, goal("total_target_steps_key", 7000));
		showRow(R.id.tv_sports_distance, R.id.tv_sports_distance_goal, dayDistance + " " + distanceUnit, dayDistance,
				goal("total_target_distance_key", 5));
		showRow(R.id.tv_sports_calories, R.id.tv_sports_calories_goal, dayCal + " " + getString(R.string.kcal), dayCal,
				goal("total_target_calories_key", 350));
		// Sleep shows 0 until the cloud answers, and stays 0 if the answer cannot be parsed.
		showSleep(0);
		// Today's night comes from the cloud, in the window and the parse of the sleep day page.
		long morning = TimesrUtils.getTimesMorning(calendar) * 1000L
				+ (PublicData.mIsNeedAdd8Hour ? TimeZone.getDefault().getRawOffset() : 0);
		// A new service is made on each resume, and the handler reads respondBody from the latest
		// one.
		sleepRecords = new CloudDataService(getActivity(), sleepHandler);
		sleepRecords.isShowMsgTip = false;
		sleepRecords.setData();
		// The window is 24 hours (86400000 ms) from the morning above. The morning is seconds,
		// scaled by 1000 to milliseconds. getRawOffset ignores daylight saving.
		sleepRecords.getCloudSleepRecordData(morning, morning + 86400000L);
	}

	private final Handler sleepHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<SleepData> marks = new ArrayList<SleepData>();
			try {
				// Expects {"data":[{"details":[{"id","status","startTime"}]}]}. A missing key or a
				// body that is not JSON ends here, leaving 0 shown.
				JSONArray nights = new JSONObject(sleepRecords.respondBody).getJSONArray("data");
				for (int i = 0; i < nights.length(); i++) {
					JSONArray details = nights.getJSONObject(i).getJSONArray("details");
					for (int j = 0; j < details.length(); j++) {
						JSONObject detail = details.getJSONObject(j);
						marks.add(new SleepData(detail.getInt("id"), detail.getInt("status"), detail.getLong("startTime")));
					}
				}
			} catch (JSONException e) {
				return;
			}
			Map<String, List<SleepTime>> spans = DataService.getOneDaySleepTimeList2(marks);
			// The fragment may be detached when the answer arrives. Without this check, getString
			// would fail.
			if (getActivity() != null) {
				// The totals are milliseconds, so /1000 gives seconds.
				showSleep((DataService.totalLightSleep(spans) + DataService.totalDeepSleep(spans)) / 1000);
			}
		}
	};

	/** Seconds slept, as hours and minutes and a share of the goal rounded as the sleep day page does. */
	private void showSleep(long seconds) {
		((TextView) rootView.findViewById(R.id.tv_sports_sleep)).setText(seconds / 3600 + getString(R.string.sleeps_hint_hours)
				+ " " + seconds / 60 % 60 + getString(R.string.sleeps_hint_mins));
		((TextView) rootView.findViewById(R.id.tv_sports_sleep_goal)).setText(getString(R.string.tab_sports_goal_percent,
				(int) Math.rint(seconds * 100 / 60f / (goal("total_target_sleep_key", 8) * 60))));
	}

	/**
	 * A stored goal of 0 or less, or none, gives the default, as on the day pages.
	 */
	private int goal(String key, int defaultGoal) {
		// The stored value is read as an Integer. Null, 0 or a negative value falls back to
		// defaultGoal.
		Integer stored = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", key, ConfigHelper.DATA_INT);
		return stored != null && stored > 0 ? stored : defaultGoal;
	}

	/**
	 * The share is truncated, not rounded. For example, 2.57 of 5 shows 51, and 6999 of 7000 steps
	 * shows 99.
	 */
	private void showRow(int valueId, int goalId, String value, double amount, int goal) {
		((TextView) rootView.findViewById(valueId)).setText(value);
		((TextView) rootView.findViewById(goalId)).setText(getString(R.string.tab_sports_goal_percent, (int) (amount * 100 / goal)));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ROW_DATE_TYPES[i] pairs with ROW_IDS[i], so both arrays must change together.
			for (int i = 0; i < ROW_IDS.length; i++) {
				if (ROW_IDS[i] == v.getId()) {
					Intent mIntent = new Intent(getActivity(), MainActivity.class);
					mIntent.putExtra("dateType", ROW_DATE_TYPES[i]);
					getActivity().startActivity(mIntent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			}
		}
	};
}
