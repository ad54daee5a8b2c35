/*
 * Shows one day of sleep figures inside a host activity and lets the user move between days or go
 * to the week, month, report and manual-entry screens. onCreateView inflates and binds the views
 * once. onResume picks the date from GlobalApp or the current time, labels it through
 * showDayCalendar and calls getSleepData, which opens a progress dialog and asks CloudDataService
 * for that day's totals. CloudDataService reports back through mHandler, whose success case passes
 * respondBody to parseData to fill the text views and close the dialog. The back, report, week,
 * month and swipe actions start MainActivity with a dateType extra and finish the host activity;
 * all but back and month first write the selected calendar to GlobalApp. mRecData, registered in
 * onActivityCreated and removed in onDestroy, fetches the day again after a sleep download
 * succeeds.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.NewSleepPop;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSportsNewSleepDayDetailActivity extends Fragment {

	/**
	 * Message code that parseData posts to mHandler when the response body lacks the quoted
	 * result, message or data key; no view is updated in that case.
	 */
	private final static int HIDDEN_DIALOG = 999;
	
	private static final String TAG = "TabSportsNewSleepDayDetailActivity";
	
	/**
	 * Application object, cast from getActivity().getApplication() in onCreateView. It stays null
	 * if the view is created while the fragment is detached, and each later use checks for that.
	 */
	private GlobalApp app;//全局数据
	/**
	 * The selected day, which showDayCalendar changes in place. Its time of day is whatever it
	 * held when taken from GlobalApp or Calendar.getInstance, so day boundaries are derived
	 * through TimesrUtils.getTimesMorning rather than read from it.
	 */
	private Calendar calendar;
	private DBService dbService;
	private DBService2 dbService2;
	private View rootView;
	
	/**
	 * Display density copied from the display metrics in init. Because the field is static, other
	 * code sees the value from the last instance that ran init.
	 */
	public static float scale = 1f;
	/**
	 * Touch-down (x1, y1) and touch-up (x2, y2) coordinates in pixels. mTouchListener writes them
	 * and compares them on ACTION_UP to detect vertical swipes.
	 */
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;
	
	/**
	 * Screen size in pixels, read from the display metrics in init.
	 */
	private int screenWidth;
	private int screenHeight;
	
	private TextView title;
	private ImageButton btn_left,btn_share;
	private ImageButton imagebutton_sub,imagebutton_add;
	private TextView textview_top,textview_bottom;
	private LinearLayout layout_top_title;
	private TextView tv_day,tv_week,tv_months;
	private TextView tv_sleep_goal;
	private Button btn_sleep_report,btn_sleep_set;
	private ImageView common_preAndNext_up,common_preAndNext_up_down,common_preAndNext_down;
	private ImageView iv_pre;
	//Sleep
	private LinearLayout layout_sleep_detail;
	private TextView textview_slept_hours, textview_slept_mins, textview_sleep_goal;
	private TextView textview_light_sleep,textview_light_sleep_h,textview_light_sleep_m;
	private TextView textview_deep_sleep,textview_deep_sleep_h,textview_deep_sleep_m;
	private TextView textview_awake_times, textview_awake_times_h;
	private TextView textview_awake_time, textview_awake_time_h,textview_awake_time_m;
	private TextView textview_sleep_time,textview_sleep_time_h, textview_sleep_time_m;
	private TextView textview_total_bed_time,textview_total_bed_time_h, textview_total_bed_time_m;
	
	/**
	 * Sleep segments of the selected day, keyed by string. getDataFromLocal and
	 * CommonThreadGetDBData build it, and dealData, test and the thread pass it to the DataService
	 * totals.
	 */
	private Map<String, List<SleepTime>> mMapOneDaySleepTime;	
	/**
	 * Hour and minute parts of the figures shown. dealData writes them, and so does
	 * CommonThreadGetDBData on its worker thread before they are read on the UI thread.
	 * awake_times is written only by parseData.
	 */
	private int light_sleep_hours = 0;
	private int light_sleep_mins = 0;
	private int deep_sleep_hours = 0;
	private int deep_sleep_mins = 0;
	private int awake_times = 0;
	private int awake_hours = 0;
	private int awake_mins = 0;
	private int sleep_hours = 0;
	private int sleep_mins = 0;
	private int total_bed_hours = 0;
	private int total_bed_mins = 0;
	private int slept_hours = 0;
	private int slept_mins = 0;
	/**
	 * Slept time as a rounded percentage of the SLEEP_ITEM goal, computed by dealData and
	 * CommonThreadGetDBData.
	 */
	private int slept_goal;
	/**
	 * Sleep goal in hours that parseData uses for the goal percentage. onResume sets it to the
	 * stored positive value, or to 8.
	 */
	private int targetSleep;

	//弹出窗口
	private NewSleepPop newSleepPop;
	
	
	/**
	 * A new instance is created for each cloud request in getCloudSleepData and
	 * getCloudSleepData1; mHandler reads its respondBody.
	 */
	private CloudDataService cloudDataService;
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	
	/**
	 * Which sleep view is current. init sets "440101", and the navigation handlers set "4401",
	 * "4402" or "4403" before leaving. mTouchListener acts on swipes only while the value is still
	 * "440101".
	 */
	private String commonShowType = "";   //记录波浪球显示的类型
	private String reqUrl = "";
	private String reqParams = "";
	private String showTime = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// app is taken only when the fragment is attached; otherwise it stays null and the later
		// null checks skip GlobalApp.
		if (getActivity() != null) {
			app = (GlobalApp) getActivity().getApplication();//获取全局数据
		}
		// The inflated view is kept in rootView, so a second onCreateView returns the same tree
		// without repeating findView, init and setListeners. Those three run in that order because
		// init and setListeners use the views that findView binds.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sleeps_view_new_day_detail,container, false);
			// Clears the static sleep-mode flag on StartSleepActivity the first time the view is
			// built.
			StartSleepActivity.isInSleepMode = false;
			findView();
			init();
			setListeners();
		}
		return rootView;
	}

	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		btn_sleep_report = (Button) rootView.findViewById(R.id.btn_sleep_report);
		btn_sleep_set = (Button) rootView.findViewById(R.id.btn_sleep_set);
		
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
		
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
		
		layout_sleep_detail = (LinearLayout) rootView.findViewById(R.id.layout_sleep_detail);
		// layout_sleep_detail gets new full-width, wrap-content LinearLayout params, replacing the
		// params from the layout file. Their top margin is 30 scaled by
		// UIHelper.computeHeightScale.
		UIHelper mUiHelper = new UIHelper(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, mUiHelper.computeHeightScale(30), 0, 0);
		layout_sleep_detail.setLayoutParams(lp);
		
		//睡眠
		textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
		textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
		textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
		textview_light_sleep = (TextView) rootView.findViewById(R.id.textview_light_sleep);
		textview_light_sleep_h = (TextView) rootView.findViewById(R.id.textview_light_sleep_h);
		textview_light_sleep_m = (TextView) rootView.findViewById(R.id.textview_light_sleep_m);
		textview_deep_sleep = (TextView) rootView.findViewById(R.id.textview_deep_sleep);
		textview_deep_sleep_h = (TextView) rootView.findViewById(R.id.textview_deep_sleep_h);
		textview_deep_sleep_m = (TextView) rootView.findViewById(R.id.textview_deep_sleep_m);
		textview_awake_times = (TextView) rootView.findViewById(R.id.textview_awake_times);
		textview_awake_times_h = (TextView) rootView.findViewById(R.id.textview_awake_times_h);
		textview_awake_time = (TextView) rootView.findViewById(R.id.textview_awake_time);
		textview_awake_time_h = (TextView) rootView.findViewById(R.id.textview_awake_time_h);
		textview_awake_time_m = (TextView) rootView.findViewById(R.id.textview_awake_time_m);
		textview_sleep_time = (TextView) rootView.findViewById(R.id.textview_sleep_time);
		textview_sleep_time_h = (TextView) rootView.findViewById(R.id.textview_sleep_time_h);
		textview_sleep_time_m = (TextView) rootView.findViewById(R.id.textview_sleep_time_m);
		textview_total_bed_time = (TextView) rootView.findViewById(R.id.textview_total_bed_time);
		textview_total_bed_time_h = (TextView) rootView.findViewById(R.id.textview_total_bed_time_h);
		textview_total_bed_time_m = (TextView) rootView.findViewById(R.id.textview_total_bed_time_m);
		
		iv_pre = (ImageView)rootView.findViewById(R.id.iv_pre);
	}
	
	/**
	 * Marks the day tab as selected, hides the plain title and the three arrow images, records the
	 * density and creates the two DB services. It needs an attached activity for getResources and
	 * for the DBService context.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
		textview_top.setVisibility(View.VISIBLE);
		// The state mTouchListener requires before it acts on a swipe.
		commonShowType = "440101";
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		scale = dm.density;
		
		layout_sleep_detail.setVisibility(View.VISIBLE);
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);
		
		dbService = new DBService(getActivity());
		dbService2 = new DBService2(getActivity());
	}
	
	/**
	 * All nine controls share clickLister, which dispatches on the view id.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		btn_sleep_report.setOnClickListener(clickLister);
		btn_sleep_set.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
		
		iv_pre.setOnClickListener(clickLister);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Runs on every return to the fragment, so the goal, the date labels and the cloud data are
	 * reloaded each time, not only on first display.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		// The sleep target is 8 unless the stored value is above zero. An unset preference reads
		// as -1, so it gives 8.
		targetSleep = 8;
		int shpSleep = (Integer)ConfigHelper.getSharePref(getActivity(),"setting","total_target_sleep_key",ConfigHelper.DATA_INT);
		if(shpSleep>0){
			targetSleep = shpSleep;
		}
		Log.d(TAG, "<<==Global App:" + app);
		// A calendar held by GlobalApp is used as the selected day. Without one, or without app,
		// the current time is used.
		if (app != null) {
			Log.d(TAG, "<<==Global App is not null");
			calendar = app.getCalendar();//为空时自己生成一个日历
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}
		} else {
			Log.d(TAG, "<<==Global App is null");
			calendar = Calendar.getInstance();
		}
		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.today));

		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);
		// Only "en", "zh" and all other languages are told apart here. In the English branch the
		// weekday uses the default locale, while the month name is forced to English.
		if ("en".equals(language)) {
			String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
			String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			// The ordinal suffix comes from the numeric day: 1, 21 and 31 give "st", 2 and 22 give
			// "nd", 3 and 23 give "rd", and all others, including 11 to 13, get "th". Because "dd"
			// keeps its leading zero, day 1 is written "01st".
			switch (Integer.parseInt(day)) {
			case 1:
			case 21:
			case 31:
				textview_bottom.setText(week + ", " + month + " " + day + "st " + year);
				break;
			case 2:
			case 22:
				textview_bottom.setText(week + ", " + month + " " + day + "nd " + year);
				break;
			case 3:
			case 23:
				textview_bottom.setText(week + ", " + month + " " + day + "rd " + year);
				break;
			default:
				textview_bottom.setText(week + ", " + month + " " + day + "th " + year);
				break;
			}
		} else if ("zh".equals(language)) {// 中文
			String month = new SimpleDateFormat("MM").format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(year + "年" + month + "月" + day + "日");
		} else {
			String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
			String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
			String day = new SimpleDateFormat("dd").format(calendar.getTime());
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(week + " " + day + " " + month + " " + year);
		}
		
		// showDayCalendar(0) adds no days but checks that the day is not in the future. If the day
		// is valid, it rewrites both labels in its own per-language form, replacing the text set
		// above; otherwise it steps back one day and leaves them. getSleepData then requests that
		// day.
		showDayCalendar(0);
		Log.e(TAG, "----------------------------111");
		getSleepData();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}	
	
	/**
	 * The progress dialog opens before the request, and mHandler or mRecData closes it. When the
	 * fragment is detached, the request is skipped.
	 */
	private void getSleepData() {
		Log.e(TAG, "----------------------------333");
		showProgressDialog();
		if (getActivity() != null) {
			getCloudSleepData(calendar);//请求网络数据
		}
	}	
	
	/**
	 * Computes the same figures as dealData but into locals, and its total bed time also adds
	 * DataService.totalSleepTime. It only logs the deep and total minutes; fields and views are
	 * left unchanged.
	 */
	private void test() {
		long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
		long intDeepSleep = (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000);

		// DataService returns milliseconds, which are divided down to seconds. Hours are seconds /
		// 3600 and minutes are seconds / 60 % 60, so 27000 s gives 7 h and 450 % 60 = 30 m. The
		// (int) cast binds before the division, so the seconds value is narrowed first.
		int sleptHours = (int) (intLightSleep + intDeepSleep) / 3600;
		int sleptMins = (int) (intLightSleep + intDeepSleep) / 60 % 60;

		long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
		long intSleepDayTime = DataService.totalSleepTime(mMapOneDaySleepTime) / 1000;
		DataService.awakeTimes(mMapOneDaySleepTime);
		DataService.awakeTimes2(mMapOneDaySleepTime);

		int light_sleep_hours = (int) intLightSleep / 3600;
		int light_sleep_mins = (int) intLightSleep / 60 % 60;
		int deep_sleep_hours = (int) intDeepSleep / 3600;
		int deep_sleep_mins = (int) intDeepSleep / 60 % 60;

		int awake_hours = (int) intAwakeDayTime / 3600;
		int awake_mins = (int) intAwakeDayTime / 60 % 60;
		int sleep_hours = (int) intSleepDayTime / 3600;
		int sleep_mins = (int) intSleepDayTime / 60 % 60;
		int total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime + intSleepDayTime) / 3600;
		int total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime + intSleepDayTime) / 60 % 60;

		int awakeMinutes = awake_hours * 60 + awake_mins;
		int lightMinutes = light_sleep_hours * 60 + light_sleep_mins;
		int deepDuration = deep_sleep_hours * 60 + deep_sleep_mins;
		int sleepMinutes = sleep_hours * 60 + sleep_mins;
		int totalDuration = total_bed_hours * 60 + total_bed_mins;

		Log.d(TAG, "......deepDuration:" + deepDuration + "  totalDuration" + totalDuration);
	}
	
	/**
	 * Fills the fields and every text view from mMapOneDaySleepTime on the calling thread, so it
	 * has to run on the UI thread after the map is built.
	 */
	private void dealData() {
		long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
		long intDeepSleep = (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000);

		slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
		slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;

		long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
		long awaketimes = DataService.awakeTimes2(mMapOneDaySleepTime);
		// The EnterSleepTime duration, in seconds after the division, is added to the awake total.
		// It is also shown alone in textview_sleep_time_h and textview_sleep_time_m.
		long enterSleep = DataService.EnterSleepTime(mMapOneDaySleepTime)/1000;
		//入睡时间计入清醒时间
		intAwakeDayTime += enterSleep;
		int enterSleep_h = (int)(enterSleep/3600);
		int enterSleep_m = (int)(enterSleep/60%60);

		// An unset SLEEP_ITEM reads as -1 and is replaced by 8.
		int int_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
		if (int_item == -1) {
		    int_item = 8;
		}
		// Slept seconds * 100 / 60 gives minutes times 100. That is divided by a goal of (int_item
		// + 1) hours in minutes and rounded half-even by Math.rint. With int_item 8 the goal is
		// 540 minutes, so 27000 s of sleep gives 45000 / 540 = 83.33, shown as 83%.
		slept_goal = (int) Math.rint((((float) (intLightSleep + intDeepSleep) * 100 /60f) / ((int_item + 1) * 60)));
		light_sleep_hours = (int) intLightSleep / 3600;
		light_sleep_mins = (int) intLightSleep / 60 % 60;
		deep_sleep_hours = (int) intDeepSleep / 3600;
		deep_sleep_mins = (int) intDeepSleep / 60 % 60;

		awake_hours = (int) intAwakeDayTime / 3600;
		awake_mins = (int) intAwakeDayTime / 60 % 60;
		// Bed time here is light + deep + awake, and awake already includes the EnterSleepTime
		// duration.
		total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
		total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;

		Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
		// Composite labels are built as hours + sleeps_hint_hours + minutes + sleeps_hint_mins.
		// Every label except light sleep puts a space before the minute word.
		textview_slept_hours.setText("" + slept_hours);
		textview_slept_mins.setText("" + slept_mins);
		textview_sleep_goal.setText(slept_goal + "%");
		textview_light_sleep.setText(light_sleep_hours + getString(R.string.sleeps_hint_hours) + light_sleep_mins
				+ getString(R.string.sleeps_hint_mins));
		textview_light_sleep_h.setText(light_sleep_hours + "");
		textview_light_sleep_m.setText(light_sleep_mins + "");
		textview_deep_sleep.setText(deep_sleep_hours + getString(R.string.sleeps_hint_hours)
				+ deep_sleep_mins + " " + getString(R.string.sleeps_hint_mins));
		textview_deep_sleep_h.setText(deep_sleep_hours + "");
		textview_deep_sleep_m.setText(deep_sleep_mins + "");
		textview_awake_times.setText(awaketimes+"");
		textview_awake_times_h.setText(awaketimes+"");
		textview_awake_time.setText(awake_hours + "" + getString(R.string.sleeps_hint_hours) + awake_mins + " "+ getString(R.string.sleeps_hint_mins));
		textview_awake_time_h.setText(awake_hours + "");
		textview_awake_time_m.setText(awake_mins + "");
		textview_sleep_time.setText(slept_hours + getString(R.string.sleeps_hint_hours) + slept_mins + " "+ getString(R.string.sleeps_hint_mins));
		textview_sleep_time_h.setText(enterSleep_h+"");
		textview_sleep_time_m.setText(enterSleep_m+"");
		textview_total_bed_time.setText(total_bed_hours + getString(R.string.sleeps_hint_hours) + total_bed_mins + " "+ getString(R.string.sleeps_hint_mins));
		textview_total_bed_time_h.setText(total_bed_hours + "");
		textview_total_bed_time_m.setText(total_bed_mins + "");

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mRecData is registered here with DownloadSleepDataService's filter and removed in
		// onDestroy, so the two calls stay paired across the fragment's life. Both need
		// getActivity() to be non-null.
		getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}

	/**
	 * Opens a date picker seeded from a copy of calendar, so cancelling leaves the selected day
	 * untouched. It handles only textview_top.
	 */
	private OnClickListener dateClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_top:// 选择日期
				Calendar cal = Calendar.getInstance();
				cal.setTime(calendar.getTime());
				new DatePickerDialog(getActivity(), new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// isShown limits the handling to a picker that is still on screen.
						if (view.isShown()) {
							SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
							s1.setTimeZone(TimeZone.getDefault());
							Date date1 = null;
							try {
								// DatePicker months start at 0, so month 2 becomes "03" after +1
								// and %02d. The resulting yyyyMMdd string is parsed in the default
								// time zone.
								date1 = s1.parse(year+ String.format("%02d", monthOfYear + 1)+ String.format("%02d", dayOfMonth));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							// offset1 is the picked day minus today, both passed through
							// TimesrUtils.getUnixDate. A positive value is treated as a future day
							// and refused with a toast.
							int offset1 = (int) (TimesrUtils.getUnixDate((date1.getTime() / 1000L)) - TimesrUtils.getUnixDate((System.currentTimeMillis() / 1000L)));
							
							if (offset1 > 0) {
								Toast.makeText(getActivity(), R.string.no_more_data,Toast.LENGTH_SHORT).show();
							} else {
								// The same difference, taken against the currently selected day,
								// goes to showDayCalendar as a day count. That moves calendar onto
								// the picked day before getSleepData runs.
								int offset = (int) (TimesrUtils.getUnixDate((date1.getTime() / 1000L)) - TimesrUtils.getUnixDate((calendar.getTimeInMillis() / 1000L)));
								showDayCalendar(offset);
								getSleepData();
							}
						}
					}
				}, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show();
				break;
			default:
				break;
			}
		}
	};

	OnClickListener clickLister = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle; 
			Intent mIntent;
			switch (v.getId()) {
			// Back opens MainActivity with an empty dateType and finishes the host activity,
			// without storing the date in GlobalApp.
			case R.id.btn_left:// 返回
				mIntent = new Intent(getActivity(), MainActivity.class);
				bundle = new Bundle();
				bundle.putString("dateType", "");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				break;
			case R.id.btn_right_share://用户分享睡眠数据
				CommonUtil.showShareView(getActivity());
				break;
			// Moving to the previous day is always allowed, so the request follows
			// unconditionally.
			case R.id.imagebutton_sub:// 返回上一天
				showDayCalendar(-1);
				getSleepData();
				break;
			case R.id.imagebutton_add:// 跳转到下一天
				// showDayCalendar(1) returns false when the next day starts after now. It has then
				// already stepped back, so no request is made and the shown data stays.
				if (showDayCalendar(1)) {
					getSleepData();
				}
				break;
			case R.id.btn_sleep_set:
				setSleep(v);
				break;
			// Report and iv_pre do the same thing. They store the selected date in GlobalApp as a
			// calendar, a Date and a yyyy-MM-dd string, then reopen MainActivity with dateType
			// "4401" and a bottom-to-top slide.
			case R.id.btn_sleep_report:
				commonShowType = "4401";
				Log.d(TAG, ">>睡眠从天汇总切换显示到睡眠天详细：" + commonShowType);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String curDay = sdf.format(calendar.getTime());
				if (app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay);
				}
				//切换成睡眠日统计界面
				mIntent = new Intent(getActivity(), MainActivity.class);
				bundle = new Bundle();
				bundle.putString("dateType", "4401");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);//只需要调用该startActivity便可以跳转到睡眠的统计天界面
				getActivity().finish();// 结束当前的activity的生命周期
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;
			case R.id.iv_pre://上滑显示到天界面（点击）
				commonShowType = "4401";
				Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String curDay1 = sdf1.format(calendar.getTime());
				if (app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay1);
				}
				
				mIntent = new Intent(getActivity(), MainActivity.class);
				bundle = new Bundle();
				bundle.putString("dateType", "4401");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;
			// The week view gets the same hand-off with dateType "4402".
			case R.id.tv_week://上滑显示到睡眠周界面
				commonShowType = "4402";
				Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠周：" + commonShowType);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				String curDay2 = sdf2.format(calendar.getTime());
				if (app != null) {
					app.setCalendar(calendar);
					app.setCurDate(calendar.getTime());
					app.setCurDateStr(curDay2);
				}
				
				mIntent = new Intent(getActivity(), MainActivity.class);
				bundle = new Bundle();
				bundle.putString("dateType", "4402");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;
			// The month view opens MainActivity with "4403" but, unlike the other views, does not
			// write the date to GlobalApp.
			case R.id.tv_months:
				commonShowType = "4403";
				Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠月：" + commonShowType);
				mIntent = new Intent(getActivity(), MainActivity.class);
				bundle = new Bundle();
				bundle.putString("dateType", "4403");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				break;
			default:
				break;
			}
		}
	};

	// 广播接收数据服务
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On download success the receiver closes the dialog and calls getSleepData, which
			// opens a new dialog and fetches the day again. On failure it only closes the dialog
			// and shows a long toast.
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK"
					.equals(action)) {
				// 同步成功
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				Log.e(TAG, "----------------------------444");
				getSleepData();
			} else if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL"
					.equals(action)) {
				// 同步失败
				if (mProgressDialog != null && getActivity() != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(),
						R.string.download_sportdata_fail, Toast.LENGTH_LONG)
						.show();

			}

		}
	};

	// 上下滑动切换到睡眠周或睡眠天界面
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			event.getAction();
			// Only the down and up events are read, and moves in between are ignored, so a swipe
			// is judged by its end points.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// An upward swipe of more than 200 pixels (y1 - y2 > 200) leads to the week view
				// "4402". A downward swipe of more than 200 leads to "4401" with a top-to-bottom
				// slide. Both act only while commonShowType is still "440101", and the threshold
				// is raw pixels, not scaled by density.
				if (y1 - y2 > 200) {
					if ("440101".equals(commonShowType)) {
						commonShowType = "4402";
						Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String curDay = sdf.format(calendar.getTime());
						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "4402");
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
					}
				} else if (y2 - y1 > 200) {
					if ("440101".equals(commonShowType)) {
						commonShowType = "4401";
						Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String curDay = sdf.format(calendar.getTime());
						if (app != null) {
							app.setCalendar(calendar);
							app.setCurDate(calendar.getTime());
							app.setCurDateStr(curDay);
						}
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "4401");
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					}
				} else if (x1 - x2 > 50) {
				}
			}
		}
	};
	
	/**
	 * 从本地数据库读取选中日期的睡眠数据并刷新界面
	 */
	private class CommonThreadGetDBData extends Thread {

		/**
		 * run is synchronized on the thread object. It reads the database and computes the figures
		 * off the UI thread, then posts the view updates to the UI thread.
		 */
		@Override
		public synchronized void run() {
			// dbService.getSleepDataList selects rows for the selected calendar.
			// DataService.getOneDaySleepTimeListlocal then groups them into the segment map that
			// the totals read.
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			// 根据时间段获取 睡眠数据
			List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
			// 将睡眠数据按照次序摆放，（如睡醒睡几次）
			mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);

			long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
			long intDeepSleep = (DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000);

			slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
			slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;

			long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;

			// Same goal rule as dealData: SLEEP_ITEM -1 becomes 8, and the goal is (int_item + 1)
			// hours.
			int int_item = (Integer)ConfigHelper.getSharePref(getActivity(), "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
			if (int_item == -1) {
			    int_item = 8;
			}

			slept_goal = (int) Math.rint((((float) (intLightSleep + intDeepSleep) *100 /60f) / ((int_item + 1) * 60)));
			light_sleep_hours = (int) intLightSleep / 3600;
			light_sleep_mins = (int) intLightSleep / 60 % 60;
			deep_sleep_hours = (int) intDeepSleep / 3600;
			deep_sleep_mins = (int) intDeepSleep / 60 % 60;

			awake_hours = (int) intAwakeDayTime / 3600;
			awake_mins = (int) intAwakeDayTime / 60 % 60;
			total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
			total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;
			// Views may only be touched on the UI thread, hence runOnUiThread. If the fragment has
			// detached by now, the figures stay in the fields and nothing is shown.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
						textview_slept_hours.setText("" + slept_hours);
						textview_slept_mins.setText("" + slept_mins);
						textview_sleep_goal.setText(slept_goal + "%");
						textview_light_sleep.setText(light_sleep_hours+ getString(R.string.sleeps_hint_hours) + light_sleep_mins+ getString(R.string.sleeps_hint_mins));
						textview_light_sleep_h.setText(light_sleep_hours+"");
						textview_light_sleep_m.setText(light_sleep_mins+"");
						textview_deep_sleep.setText(deep_sleep_hours+ getString(R.string.sleeps_hint_hours) + deep_sleep_mins+ getString(R.string.sleeps_hint_mins));
						textview_deep_sleep_h.setText(deep_sleep_hours+"");
						textview_deep_sleep_m.setText(deep_sleep_mins+"");
						// awake_times here is whatever parseData last stored, because this thread
						// does not count awakenings. Unlike dealData, the sleep-time hour and
						// minute views show slept time.
						textview_awake_times.setText(awake_times+"");
						textview_awake_times_h.setText(awake_times+"");
						textview_awake_time.setText(awake_hours+ getString(R.string.sleeps_hint_hours) + awake_mins+ getString(R.string.sleeps_hint_mins));
						textview_awake_time_h.setText(awake_hours+"");
						textview_awake_time_m.setText(awake_mins+"");
						textview_sleep_time.setText(slept_hours+ getString(R.string.sleeps_hint_hours) + slept_mins+ getString(R.string.sleeps_hint_mins));
						textview_sleep_time_h.setText(slept_hours+"");
						textview_sleep_time_m.setText(slept_mins+"");
						textview_total_bed_time.setText(total_bed_hours+ getString(R.string.sleeps_hint_hours) + total_bed_mins+ getString(R.string.sleeps_hint_mins));
						textview_total_bed_time_h.setText(total_bed_hours+"");
						textview_total_bed_time_m.setText(total_bed_mins+"");
					}
				});
			}
		}
	}

	/**
	 * 按照时间段,从本地数据库获取一天的数据
	 * 
	 */
	private void getDataFromLocal() {
		// 获取一天的数据
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Works on a copy so calendar does not move. The query spans the day before the selected
		// one through the selected day as yyyy-MM-dd strings, so a selected 10th gives the 9th to
		// the 10th.
		Calendar c = Calendar.getInstance();
		c.setTime(calendar.getTime());
		long localTimeSec = c.getTimeInMillis() / 1000L;// 记录选中的天
		String endDate = sdf.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		String startDate = sdf.format(c.getTime());
		Log.d(TAG, "get local data region" + startDate + "  ," + endDate);
		// sdf1 formats timestamps in GMT for the log lines only.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		// A one-element array serves as an out-parameter for the query status. When the status is
		// DBService.SYNCING, the rows are ignored and the progress dialog is shown instead.
		int[] dbResult = new int[1];
		List<SleepData> list1 = dbService.getSleepCacheDataList(startDate,endDate, dbResult);
		if (dbResult[0] != DBService.SYNCING) {
			Log.d(TAG, "return value: " + dbResult[0]);
			for (SleepData sleepData : list1) {
				Log.d(TAG, "get time from db   time :"+ sdf1.format(new Date(sleepData.sleep_time_stamp))+ " type: " + sleepData.sleep_type);
			}
			// 处理数据，通过数据库查询到的数据
			List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate(list1);// 直接从数据库查询到的数据转换为listDayResult
			if (listDayResult != null) {
				Log.d(TAG, "listDay size :" + listDayResult.size());
			}
			// The map is cleared first, so it stays null, rather than holding an earlier day, when
			// no entry falls on the selected day.
			mMapOneDaySleepTime = null;
			if (listDayResult == null) {
				Log.d(TAG, "GetDayResult is Null");
			} else {
				for (HashMap<String, List<SleepTime>> dayEntry : listDayResult) {// 此处是将数据库中的数据全部转移到mMapOneDaySleepTime中,遍历listDayResult
					if (dayEntry.get("datetime") != null) {
						// Each entry's day comes from the endTime, in seconds, of its first
						// "datetime" segment. Entries on the selected day are merged by
						// CommonUtil.myAddPieceSleepData into a map created at the first match.
						long time1 = dayEntry.get("datetime").get(0).endTime / 1000L;// listDayResult的datetime只用了endTime
						if (CommonUtil.isSameDay(localTimeSec, time1)) {// 与选中的天是同一天
							if (mMapOneDaySleepTime == null) {
								mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
							}
							CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, dayEntry);
							Log.d(TAG, " In same day : UTC" + time1 + ",local"+ localTimeSec);
						} else {
							Log.d(TAG, "Not in same day : UTC" + time1+ ",local" + localTimeSec);
						}
					}
				}
			}

		} else {
			showProgressDialog();
		}
	}	

	/**
	 * Moves calendar by addDay days, then either rejects a future day or relabels the header.
	 * Returns true when the new day is not in the future.
	 */
	public boolean showDayCalendar(int addDay) {
		calendar.add(Calendar.DATE, addDay);
		// The selected date is compared with today's date, so the calendar's time of day does
		// not matter.
		if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
			// The rejected day is undone by stepping back exactly one day, which reverses an
			// addDay of 1. GlobalApp still receives the restored date, and false tells the caller
			// to skip the request.
			Toast.makeText(getActivity(), R.string.no_more_data,Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DATE, -1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curDay = sdf.format(calendar.getTime());
			if (app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}
			return false;
		} else {
			// Today is detected by comparing yyyy-MM-dd strings in the default time zone.
			String today = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
			String curDate = (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curDay = sdf.format(calendar.getTime());
			// Every accepted move is written to GlobalApp as a calendar, a Date and the yyyy-MM-dd
			// string.
			if (app != null) {
				app.setCalendar(calendar);
				app.setCurDate(calendar.getTime());
				app.setCurDateStr(curDay);
			}

			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG, "--------language:" + language);
			
			// For today, the top label reads "today" and the bottom label holds the full date. The
			// English form here drops the weekday, and Japanese uses an unpadded month and day
			// followed by the weekday.
			if (today.equals(curDate)) {
				textview_top.setText(getString(R.string.today) + " ,  ");
				if ("en".equals(language)) {
					String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
					String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					switch (Integer.parseInt(day)) {
					case 1:
					case 21:
					case 31:
						textview_bottom.setText(month + " " + day + "st " + year);
						break;
					case 2:
					case 22:
						textview_bottom.setText(month + " " + day + "nd " + year);
						break;
					case 3:
					case 23:
						textview_bottom.setText(month + " " + day + "rd " + year);
						break;
					default:
						textview_bottom.setText(month + " " + day + "th " + year);
						break;
					}
				} else if ("zh".equals(language)) {
					String month = new SimpleDateFormat("MM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(year + "年" + month + "月" + day + "日");
				} else if ("ja".equals(language)) {
					String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
					String month = new SimpleDateFormat("M").format(calendar.getTime());
					String day = new SimpleDateFormat("d").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(year + "年" + month + "月" + day + "日" + " " + week);
				} else {
					String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
					String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(week + " " + day + " " + month  + " " + year);
				}
			} else {
				// For other days, the top label is the weekday and the bottom label holds the date
				// alone in each language.
				textview_top.setText((new SimpleDateFormat("EEEE").format(calendar.getTime())) + ", ");
				if ("en".equals(language)) {
					String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					switch (Integer.parseInt(day)) {
					case 1:
					case 21:
					case 31:
						textview_bottom.setText(month + " " + day + "st " + year);
						break;
					case 2:
					case 22:
						textview_bottom.setText(month + " " + day + "nd " + year);
						break;
					case 3:
					case 23:
						textview_bottom.setText(month + " " + day + "rd " + year);
						break;
					default:
						textview_bottom.setText(month + " " + day + "th " + year);
						break;
					}
				} else if ("zh".equals(language)) {
					String month = new SimpleDateFormat("MM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(year + "年" + month + "月" + day + "日");
				} else if ("ja".equals(language)) {
					String week = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String month = new SimpleDateFormat("M").format(calendar.getTime());
					String day = new SimpleDateFormat("d").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(year + "年" + month + "月" + day + "日");
				} else {
					String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
					String day = new SimpleDateFormat("dd").format(calendar.getTime());
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					textview_bottom.setText(day + " " + month + " " + year);
				}
			}
			
			return true;
		}
	}	
	
	// 返回健康睡眠（天汇总数据请求）
	public void getCloudSleepData1(Calendar calendar) {
		// Makes the same request as getCloudSleepData, but always adds the offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String yyyyMMdd = sdf.format(calendar.getTime());
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is the zone's standard offset in milliseconds, ignoring daylight saving;
		// for UTC+8 it is 28800000.
		int offset = tz.getRawOffset();
		Calendar c = Calendar.getInstance();
		c.setTime(calendar.getTime());

		// getTimesMorning is in seconds, so the window starts at that value * 1000 plus the raw
		// offset and ends 86400 seconds later. With UTC+8, both ends shift by 8 hours.
		long startTime = (TimesrUtils.getTimesMorning(c) * 1000L) + offset;
		long endTime = ((TimesrUtils.getTimesMorning(c) + 86400) * 1000L)+ offset;

		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSleepTotalData(startTime, endTime, "1");
		
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}
	
	/**
	 * Creates a new dialog from DialogUtil on each call and keeps it in mProgressDialog, which is
	 * the dialog mHandler and mRecData dismiss.
	 */
	public void showProgressDialog() {
		if (getActivity() != null) {
			String title = getActivity().getString(R.string.app_name);
			String message = getActivity().getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			if (getActivity() != null) {
				mProgressDialog.show();
			}
		}
	}
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Requests the selected day's totals from CloudDataService, type "1"; the outcome is reported
	 * through mHandler.
	 */
	public void getCloudSleepData(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfStr = new SimpleDateFormat("yyyy-MM-dd");
		String yyyyMMdd = sdf.format(calendar.getTime());
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();

		Calendar c = Calendar.getInstance();
		c.setTime(calendar.getTime());
		
		long startTime, endTime;
		// PublicData.mIsNeedAdd8Hour decides whether the day window is shifted by the zone's raw
		// offset. Without the shift, the window runs from getTimesMorning to 24 hours later.
		if(PublicData.mIsNeedAdd8Hour ){
			startTime = (TimesrUtils.getTimesMorning(c) * 1000L) + offset;
			endTime = ((TimesrUtils.getTimesMorning(c) + 86400) * 1000L) + offset;
		}
		else{
			startTime = (TimesrUtils.getTimesMorning(c) * 1000L);
			endTime = ((TimesrUtils.getTimesMorning(c) + 86400) * 1000L);
		}

		// A new CloudDataService is created for each request with mHandler, and setData is called
		// before the request.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSleepTotalData(startTime, endTime, "1");
		// respondBody is copied here as well, but mHandler copies it again on code 0 and parses
		// that copy.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}

	/**
	 * 处理向服务器请求睡眠数据的结果
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 is the success path. Every other listed code only logs msg.obj, which must be
			// a String for the cast, and closes the dialog.
			switch (msg.what) {
			case 0:
				Log.d(TAG, (String) msg.obj);
				// The body is re-read from cloudDataService, which holds the instance from the
				// latest request.
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果：" + respondBody);
				parseData(respondBody);
				updateInfo();
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 1:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 2:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -4:
				Log.d(TAG, (String) msg.obj);
				if (getActivity() != null && mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Latest response text, copied from cloudDataService by getCloudSleepData and mHandler.
	 */
	public String respondBody = "";
	private void parseData(String respondBody){
		JSONObject jsonObj = null;
		JSONArray jsonArray = null;
		
		try {
			Log.d(TAG, "recv.. respondBody:" + respondBody);
			// A substring check for the quoted result, message and data keys runs before JSON
			// parsing. If any key is missing, HIDDEN_DIALOG is posted and no view changes.
			if (respondBody.indexOf("\"result\"") == -1 || respondBody.indexOf("\"message\"") == -1
					|| respondBody.indexOf("\"data\"") == -1) {
				Log.d(TAG, "==>>HIDDEN_DIALOG!");
				mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
			} else {
				jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				// Only result "0" updates the views; any other result leaves the previous numbers
				// on screen.
				if("0".equals(result)){
					jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					
					double sleepTotalDuration = 0,awakeTotalDuration = 0,lightTotalDuration = 0,deepTotalDuration = 0,totalDuration = 0;
					int awakeTotalCount = 0;
					// Only the first element of data is read. With an empty array, every duration
					// and the awake count stay 0, so the day shows zeros.
					if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
						JSONObject json = jsonArray.getJSONObject(0);
						sleepTotalDuration = json.getDouble("sleepDuration");
						awakeTotalDuration = json.getDouble("awakeDuration");
						lightTotalDuration = json.getDouble("lightDuration");
						deepTotalDuration = json.getDouble("deepDuration");
						// The sleepDuration value is folded into the awake total, so the awake row
						// and the bed total include it. The sleep-time hour and minute views show
						// it alone. For example, awake 0.5 and sleep 0.25 give 0.75 h, shown as 0
						// h 45 m.
						awakeTotalDuration = awakeTotalDuration + sleepTotalDuration ;//醒来时间
						
						// Total bed time is awake (including sleepDuration) + light + deep, in
						// hours.
						totalDuration = awakeTotalDuration + lightTotalDuration + deepTotalDuration;
						
						awakeTotalCount = json.getInt("awakeCount");
					}
					// Stored in the field so CommonThreadGetDBData shows the same count.
					awake_times = awakeTotalCount;
					Log.d(TAG, ">>>>>awakeCount:" + awakeTotalCount);
					// Durations are fractional hours, rounded to whole minutes before splitting, so
					// 35 minutes sent as 0.58333 h stay 35. For example, 7.5 becomes 450 minutes,
					// shown as 7 h 30 m, and 7.99 becomes 479 minutes, shown as 7 h 59 m.
					textview_light_sleep_h.setText(String.valueOf((int) Math.round(lightTotalDuration * 60) / 60));
					textview_light_sleep_m.setText(String.valueOf((int) Math.round(lightTotalDuration * 60) % 60));
					textview_deep_sleep_h.setText(String.valueOf((int) Math.round(deepTotalDuration * 60) / 60));
					textview_deep_sleep_m.setText(String.valueOf((int) Math.round(deepTotalDuration * 60) % 60));
					textview_awake_times.setText(String.valueOf(awakeTotalCount));
					textview_awake_times_h.setText(String.valueOf(awakeTotalCount));
					textview_awake_time_h.setText(String.valueOf((int) Math.round(awakeTotalDuration * 60) / 60));
					textview_awake_time_m.setText(String.valueOf((int) Math.round(awakeTotalDuration * 60) % 60));
					textview_sleep_time_h.setText(String.valueOf((int) Math.round(sleepTotalDuration * 60) / 60));
					textview_sleep_time_m.setText(String.valueOf((int) Math.round(sleepTotalDuration * 60) % 60));
					textview_total_bed_time_h.setText(String.valueOf((int) Math.round(totalDuration * 60) / 60));
					textview_total_bed_time_m.setText(String.valueOf((int) Math.round(totalDuration * 60) % 60));
					// The header and the sleep time row: light and deep sleep, and its share of the goal.
					int sleptMinutes = (int) Math.round((lightTotalDuration + deepTotalDuration) * 60);
					textview_slept_hours.setText(String.valueOf(sleptMinutes / 60));
					textview_slept_mins.setText(String.valueOf(sleptMinutes % 60));
					// The goal uses targetSleep from onResume. With a goal of 8 h (480 minutes)
					// and 450 slept minutes, 45000 / 480 = 93.75, which rounds to 94%.
					textview_sleep_goal.setText((int) Math.rint(sleptMinutes * 100f / (targetSleep * 60)) + "%");
					textview_sleep_time.setText(sleptMinutes / 60 + getString(R.string.sleeps_hint_hours) + sleptMinutes % 60
							+ " " + getString(R.string.sleeps_hint_mins));
				}
			}
		} catch (JSONException e) {
			// A missing duration key in the first element throws before any view is written. The
			// stack trace is printed, and mHandler still closes the dialog afterwards.
			e.printStackTrace();
		}
	}	
	
	public void updateInfo() {

	}
	
	/**
	 * Any popup already shown is dismissed and dropped, so the check that follows always builds a
	 * new NewSleepPop with a new click listener.
	 */
	public void setSleep(View view) {
		if (newSleepPop != null) {
			newSleepPop.dismiss();
			newSleepPop = null;
		}
		if (newSleepPop == null) {
			// The popup buttons start sleep, add a record through MainActivity with dateType
			// "4404", or cancel; any other id also just dismisses. Once built, the popup is shown
			// at the bottom centre of the host activity's R.id.main view.
			newSleepPop = new NewSleepPop(getActivity(), new OnClickListener() {
				// 实现onClick方法
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.sleepWheelStart:// 开始睡眠
						// While PublicData.isSynningSportData is set, starting sleep is refused
						// with an alert.
						if (PublicData.isSynningSportData) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(getString(android.R.string.ok),null);
							builder.show();
						} else {
							System.out.println(">>>11");
							// Bluetooth must exist and be switched on before StartSleepActivity
							// opens. A missing adapter gives a toast, and a disabled one raises
							// the system enable request, leaving the popup open.
							BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							// 检测硬件是否支持蓝牙功能
							if (mBluetoothAdapter == null) {
								Toast.makeText(getActivity(),R.string.error_bluetooth_not_supported,Toast.LENGTH_SHORT).show();
							}else {
								// 当前蓝牙没打开情况下弹出提示打开对话框
								if (!mBluetoothAdapter.isEnabled()) {
									// The enable request is started without waiting for a result,
									// so the user has to press start again afterwards.
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivity(enableBtIntent);
								} else {
									//开始睡眠
									Intent mIntent = new Intent(getActivity(), StartSleepActivity.class);
									// Only with Bluetooth on does StartSleepActivity open and the
									// popup close.
									getActivity().startActivity(mIntent);
									getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
									newSleepPop.dismiss();
								}
							}
						}
						break;
					case R.id.sleepWheelAdd:// 补录
						System.out.println(">>>22");
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dateType", "4404");// 添加睡眠
						mIntent.putExtras(bundle);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
						newSleepPop.dismiss();
						break;
					case R.id.sleepWheelCancel:// 取消
						System.out.println(">>>33");
						newSleepPop.dismiss();
						break;
					default:
						newSleepPop.dismiss();
						break;
					}
				}
			});
		}
		// 设置显示的位置
		newSleepPop.showAtLocation((View) getActivity().findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
		
}
