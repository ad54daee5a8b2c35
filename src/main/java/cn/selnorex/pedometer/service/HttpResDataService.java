package cn.selnorex.pedometer.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.model.RemindNotesData;

/**
 * Reads the cloud server's answers, {"result":"0","message":"","data":...}.
 * commonParse gives 0 for result "0", 1 for another result (getResultCode tells which), 2 for an
 * answer not in that form, 3 for bad JSON, -1 when the server doesn't answer (no body, status not
 * 200) and HttpUtil's own -2 (bad address) and -4 (connection failed). The band types "4" bind,
 * "5" unbind and "18" bind check give the server's code itself (0, 7782, 7784, 7789, 7795).
 * On success it keeps what the type brings where its callers read it: "1" registration and "2"
 * sign-in the account and profile, "6" the goals (PublicData.cloud_goal_*), "10" the sleep time,
 * the inactivity reminder and the band's reminders (tb_remind_notes), "18" the e-mail of the account the band is bound to. The other types
 * ("3", "5", "7", "8", "100", "200", "") only say whether it worked.
 */
public class HttpResDataService {
	private static final String TAG = "HttpResDataService";

	private Context mContext;
	private String mResultCode = "";

	public HttpResDataService(Context context) {
		mContext = context;
	}

	/** The server's result code of the last answer parsed. */
	public String getResultCode() {
		return mResultCode;
	}

	public int commonParse(int status, String body, String type) {
		// HttpUtil's negative codes pass through unchanged.
		if (status < 0) {
			return status;
		}
		if (status != 200 || body == null || body.length() == 0) {
			return -1;
		}
		// This is a plain text check. A body that lacks any of the three keys gives 2, even when
		// it is valid JSON.
		if (body.indexOf("\"result\"") == -1 || body.indexOf("\"message\"") == -1
				|| body.indexOf("\"data\"") == -1) {
			return 2;
		}
		try {
			JSONObject json = new JSONObject(body);
			// The code is kept before data is read, so after a 3 getResultCode still gives the
			// code the server sent.
			mResultCode = json.getString("result");
			JSONObject data = json.optJSONObject("data");
			boolean band = "4".equals(type) || "5".equals(type) || "18".equals(type);
			if (!"0".equals(mResultCode)) {
				// A 7782 answer may carry the e-mail of the account the band is bound to. It is
				// kept as type 18 keeps it. If that data lacks "email", the answer gives 3.
				if ("7782".equals(mResultCode) && data != null) {
					set("OTHER_BINDEMAIL_ITEM", data.getString("email"));
				}
				// A band type with a numeric code gives that number. Any other failure gives 1.
				return band && mResultCode.matches("\\d+") ? Integer.parseInt(mResultCode) : 1;
			}
			// When a success has no data object, types 1, 2, 6, 10 and 18 throw and give 3.
			if ("1".equals(type) || "2".equals(type)) {
				saveAccount(data);
			} else if ("6".equals(type)) {
				// a goal the cloud holds none of is 0, the default, not an earlier account's
				PublicData.cloud_goal_step = data.optInt("stepsTarget");
				PublicData.cloud_goal_dis = data.optInt("distanceTarget");
				PublicData.cloud_goal_cal = data.optInt("caloriesTarget");
				PublicData.cloud_goal_activity = data.optInt("activeTimeTarget");
				PublicData.cloud_goal_sleep = data.optInt("sleepTarget");
			} else if ("10".equals(type)) {
				saveReminders(data);
			} else if ("18".equals(type)) {
				set("OTHER_BINDEMAIL_ITEM", data.getString("email"));
			}
			return 0;
		} catch (JSONException | RuntimeException e) {
			// a field missing or not of its type
			Log.w(TAG, "answer of type " + type + " not read: " + e);
			return 3;
		}
	}

	/**
	 * The four account fields are required. If one is missing, the answer gives 3, but the fields
	 * set before it stay stored.
	 */
	private void saveAccount(JSONObject data) throws JSONException {
		set("CURRENT_USERID_ITEM", data.getString("userId"));
		set("CURRENT_REGID_ITEM", data.getString("regId"));
		set("CURRENT_EMAIL_ITEM1", data.getString("email"));
		set("current_password_item_key", data.getString("applyCode"));
		JSONObject info = data.optJSONObject("userInfo");
		if (info == null) {
			return;
		}
		if (info.has("nickName")) {
			set("CURRENT_NAME_ITEM", info.getString("nickName"));
		}
		// A gender of "0" is stored as true.
		if (info.has("gender")) {
			set("SEX_ITEM", "0".equals(info.getString("gender")));
		}
		// "1990-05-17" gives 1990, 5 and 17. A missing birthDay splits into one part and is
		// skipped.
		String[] birthday = info.optString("birthDay").split("-");
		if (birthday.length == 3) {
			set("YEAR_ITEM", Integer.valueOf(birthday[0].trim()));
			set("MONTH_ITEM", Integer.valueOf(birthday[1].trim()));
			set("DAY_ITEM", Integer.valueOf(birthday[2].trim()));
		}
		// the server's unit "1" is imperial, kept here as "0"
		if (info.has("height") && info.has("heightUnit")) {
			set("info_height", info.getString("height"));
			set("heightunit", "1".equals(info.getString("heightUnit")) ? "0" : "1");
		}
		// Weight units map as height units do.
		if (info.has("weight") && info.has("weightUnit")) {
			set("info_weight", info.getString("weight"));
			set("weightunit", "1".equals(info.getString("weightUnit")) ? "0" : "1");
		}
	}

	/**
	 * The auto sleep time and the inactivity reminder, kept as AdvancedActivity reads them, and the
	 * reminders, which replace those stored for the reminders tab.
	 */
	private void saveReminders(JSONObject data) throws JSONException {
		// what the cloud holds none of is unset, not left from an account signed in before
		for (String item : new String[] { "AUTOSLEEP_SW_ITEM_KEY", "SLEEP_BEDTIMEH_KEY", "SLEEP_BEDTIMEM_KEY",
				"SLEEP_AWAKETIMEH_KEY", "SLEEP_AWAKETIMEM_KEY", "INACTIVITY_SW_KEY", "INACTIVITY_INTERVAL_KEY",
				"INACTIVITY_WEEKS_KEY", "INACTIVITY_START_KEY", "INACTIVITY_END_KEY" }) {
			// The keys are cleared before the new values are set. If a later field fails, they
			// stay cleared.
			ConfigHelper.delSharePref(mContext, "setting", item);
		}
		JSONObject sleep = data.optJSONObject("sleepTime");
		if (sleep != null) {
			// "22:30" gives hour 22 and minute 30.
			String[] bed = sleep.getString("startTime").split(":");
			String[] awake = sleep.getString("endTime").split(":");
			set("AUTOSLEEP_SW_ITEM_KEY", "1".equals(sleep.getString("status")));
			set("SLEEP_BEDTIMEH_KEY", Integer.valueOf(bed[0]));
			set("SLEEP_BEDTIMEM_KEY", Integer.valueOf(bed[1]));
			set("SLEEP_AWAKETIMEH_KEY", Integer.valueOf(awake[0]));
			set("SLEEP_AWAKETIMEM_KEY", Integer.valueOf(awake[1]));
		}
		JSONObject stay = data.optJSONObject("inactivity");
		if (stay != null) {
			String[] start = stay.getString("startTime").split(":");
			String[] end = stay.getString("endTime").split(":");
			set("INACTIVITY_SW_KEY", "1".equals(stay.getString("status")));
			set("INACTIVITY_INTERVAL_KEY", stay.getInt("interval"));
			set("INACTIVITY_WEEKS_KEY", stay.getString("repeat"));
			set("INACTIVITY_START_KEY", Integer.parseInt(start[0]) * 60 + Integer.parseInt(start[1]));
			set("INACTIVITY_END_KEY", Integer.parseInt(end[0]) * 60 + Integer.parseInt(end[1]));
		}
		JSONArray reminds = data.optJSONArray("reminds");
		// If there is no "reminds" array, the stored reminders are left as they are. An empty
		// array still goes to saveRemindNotes.
		if (reminds != null) {
			List<RemindNotesData> list = new ArrayList<RemindNotesData>();
			for (int i = 0; i < reminds.length(); i++) {
				JSONObject remind = reminds.getJSONObject(i);
				String[] time = remind.getString("time").split(":");
				RemindNotesData mData = new RemindNotesData();
				mData.remind_type = remind.getInt("type");
				mData.remind_time_hours = Integer.parseInt(time[0]);
				mData.remind_time_minutes = Integer.parseInt(time[1]);
				mData.remind_week = remind.getString("repeat");
				mData.remind_set_ok = remind.getInt("status");
				list.add(mData);
			}
			new DBService(mContext).saveRemindNotes(list);
		}
	}

	private void set(String item, Object value) {
		// Every value goes to the "setting" preferences.
		ConfigHelper.setSharePref(mContext, "setting", item, value);
	}
}
