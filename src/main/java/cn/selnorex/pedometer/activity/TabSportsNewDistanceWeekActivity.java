/*
 * Shows one week of daily walking distance as a chart drawn by DistanceRecordWeekView, next to the
 * user's distance target and its unit. On each resume it reads the targets, takes the date from
 * the application object, works out the week's first and last day and writes a range label in a
 * form chosen by the UI language. getSportData then shows a progress dialog, fills seven
 * Monday-to-Sunday entries from the local cache, draws them, and asks CloudDataService for the
 * same week; mHandler parses the answer with parseData and redraws. The arrow buttons move the
 * shared calendar and firstDayOfWeek by seven days before reloading, while the day and month tabs
 * and long vertical swipes restart MainActivity with another dateType. A broadcast receiver,
 * registered in onActivityCreated and removed in onDestroy, reloads or reports failure when
 * DownloadSportDataService finishes.
 */
package cn.selnorex.pedometer.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.DistanceRecordWeekView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * The lifecycle order matters here: onCreateView builds the views and database services,
 * onActivityCreated registers the receiver, and onResume sets calendar and firstDayOfWeek before
 * any load, because getDataFromLocal and getCloudSportData both read firstDayOfWeek.
 */
public class TabSportsNewDistanceWeekActivity extends Fragment {

	private static final String TAG = "TabSportsNewDistanceWeekActivity";
	private TextView title;						
	private ImageButton btn_left;					//左边按钮的点击事件
	private ImageButton btn_share;					//右边按钮的点击事件
	private ImageButton imagebutton_sub;			//日历向左滑
	private ImageButton imagebutton_add;			//日历向右滑
	private TextView textview_top;
	/**
	 * Holds the week's date range, written by onResume and by showWeekCalendar in a layout that
	 * depends on the UI language.
	 */
	private TextView textview_bottom;
	private TextView tv_day;
	private TextView tv_week;
	private TextView tv_months;
	private LinearLayout layout_top_title;
	
	private LinearLayout common_layout;
	private RelativeLayout common_day_layout;		
	private TextView common_day_tv_left01;			
	private TextView common_day_tv_left02;			
	private TextView common_day_tv_right01;			
	private TextView common_day_tv_right02;			
	private RelativeLayout common_weekAndMonth_layout;	
	/**
	 * The three centre labels form the week summary: center02 gets the target distance and
	 * center03 the unit name, both set in showRealAndGoalData with one orange colour.
	 */
	private TextView common_weekAndMonth_tv_center01;	
	private TextView common_weekAndMonth_tv_center02;	
	private TextView common_weekAndMonth_tv_center03;	
	private LinearLayout common_show_layout;
	
	private ImageView common_show_split01;
	private ImageView common_show_split02;
	private ImageView common_preAndNext_up;
	private ImageView common_preAndNext_up_down;
	private ImageView common_preAndNext_down;
	/**
	 * The selected date. onResume sets it from the application's current date and showWeekCalendar
	 * shifts it by whole days; the week that contains it decides what is loaded.
	 */
	private Calendar calendar;
	private SimpleDateFormat df1;
	private SimpleDateFormat df2;
	private SimpleDateFormat df3;
	
	private int daySteps;
	private int dayTime;
	private int dayEner;
	/**
	 * Monday-side start of the shown week as given by CommonUtil.getFirstDayOfWeek; the local
	 * query and the cloud request both run from this date to CommonUtil.getLastDayOfWeek of it.
	 */
	private Date firstDayOfWeek;
	/**
	 * Filled by CommonThreadGetDBData on a background thread from dbService2 and then read on the
	 * UI thread, where it is copied before it reaches the chart.
	 */
	private List<AllRecordData> mAllRecordDataList=new LinkedList<AllRecordData>();
	private DBService dbService;
	private DBService2 dbService2;
	private SportsEveryDate mSportsEveryDate;
	/**
	 * Offset handed to getAllRecordDataList2; each thread run sets it to 0 before the query and
	 * adds 7 after it, so every run asks for the same seven days from firstDayOfWeek.
	 */
	private int currentDaySetpsDay=0;
	/**
	 * Static, so the density written in init is shared by every instance. It turns dp into pixels
	 * for the chart: with density 3, the 20 dp side margin is 60 px and the 18 dp spacing is 54
	 * px.
	 */
	public static float scale=1;
	
	private UIHelper uiHelper;
	/**
	 * Gate for MyLoadCallBack: a load thread starts only while this is true, and the flag is
	 * cleared before the thread starts, so a second call made before it is set again starts
	 * nothing.
	 */
	public boolean loadFinish;
	/**
	 * 0 when the "heightunit" preference is "0" or absent, 1 for any other value;
	 * showRealAndGoalData uses it to choose between the feet/miles label and the km label.
	 */
	private int lengthunit = 0;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Targets read in onResume from the "setting" preferences; 7000 steps and 5 distance units
	 * stand whenever the stored value is not above zero.
	 */
	private int targetSteps;
	private int targetDistance;
	/**
	 * Mode code: init sets "2202" for this week view. The touch listener acts only while it holds
	 * "2202", and switching sets "2201" or "2203" and passes the same code to MainActivity as
	 * dateType.
	 */
	private String commonShowType="";
	private View rootView;

	/**
	 * Touch coordinates: x1/y1 are stored on ACTION_DOWN and x2/y2 on ACTION_UP, and their
	 * differences decide the swipe direction.
	 */
	private float x1;
	private float x2;
	private float y1;
	private float y2;

	/**
	 * Reassigned by each showProgressDialog call; the broadcast receiver and every handled message
	 * dismiss whatever dialog it refers to at that moment.
	 */
	private ProgressDialog mProgressDialog = null;
	private CloudDataService cloudDataService;
	/**
	 * Copy of the cloud service's response text, read right after the request and again when
	 * message 0 arrives.
	 */
	public String respondBody = "";

	/**
	 * The seven day entries, Monday first, or null while the database reports it is syncing.
	 * getDataFromLocal and parseData each replace it with a new list rather than editing the old
	 * one.
	 */
	private List<AllRecordData> mDatas;
	private GlobalApp app;			//增加的用户类
	/**
	 * The layout is inflated once and kept in rootView, so a recreated view hands back the same
	 * View and its state, and findView, init and setListeners do not run again; only the app
	 * reference is refreshed on each call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getActivity()!=null){
			app=(GlobalApp)getActivity().getApplication();	//保存用户信息的类
		}
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
			uiHelper = new UIHelper(getActivity());
			// uiHelper must exist before findView, which sizes views with computeHeightScale, and
			// findView must run before init, which changes the visibility of the views it finds.
			findView();
			init();
			setListeners();
		}

		return rootView;
	}
	
	/**
	 * Looks up every view of the shared layout, then places the second divider and sizes the data
	 * block from screen-scaled heights.
	 */
	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		
		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
		imagebutton_sub = (ImageButton) rootView
				.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView
				.findViewById(R.id.imagebutton_add);
		
		common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);
		common_day_layout = (RelativeLayout) rootView.findViewById(R.id.common_day_layout);
		common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
		common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
		common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
		common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
		common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		// The text here comes straight from the layout resource; a label of 15 or more characters
		// gets text size 15, which setTextSize reads as sp.
		if(common_weekAndMonth_tv_center01.getText().length()>=15){
			common_weekAndMonth_tv_center01.setTextSize(15);
		}
		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
		
		
		// The divider is placed 360 scaled units from the top, the same value that
		// initCommonDistanceWeekView passes to the chart as its marginTop.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp);
		//设置大块显示数据的高度
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
	}
	
	/**
	 * Swipe detector driven by raw touch events. A vertical move of more than 200 px wins over any
	 * horizontal move, and only in week mode does it switch views; for example y1 = 800 and y2 =
	 * 500 gives 300, an upward swipe to the month view.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			int action = event.getAction();// 获取事件的类型
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 当手指触摸到屏幕的时候保存一个坐标值
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 当手指从屏幕离开的时候保存一个坐标值
				x2 = event.getX();
				y2 = event.getY();
				
				
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				
				// 判断是向上滑动还是向下滑动
				if (y1 - y2 > 200) {// 向上
					
					// An upward swipe restarts MainActivity with dateType "2203" and finishes the
					// current activity, so this fragment goes with it; the slide animation is set
					// for that transition.
					if ("2202".equals(commonShowType)) {
						commonShowType = "2203";
						Log.d(TAG, ">>从周上滑到月：" + commonShowType);
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putString("dateType", "2203");
						mIntent.putExtras(bundle1);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
								R.anim.slide_out_to_top);

					}
					
					
					
				} else if (y2 - y1 > 200) {// 向下
					
					// A downward swipe does the same with dateType "2201" and the opposite slide
					// direction, matching the tv_day tab.
					if ("2202".equals(commonShowType)) {
						commonShowType = "2201";
						Log.d(TAG, ">>从周下滑到天：" + commonShowType);
						Intent mIntent = new Intent(getActivity(), MainActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putString("dateType", "2201");
						mIntent.putExtras(bundle1);
						getActivity().startActivity(mIntent);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_from_top,
								R.anim.slide_out_to_bottom);

					}
					
					
					
				} else if (x1 - x2 > 50) {// 向左
					
					
					
				} else if (x2 - x1 > 50) {// 向右
					
					
					
				}
				
				

			}
		}
	};
	
	/**
	 * Registers mRecData with the download service's filter; onDestroy unregisters the same
	 * receiver, so the two calls stay paired over the fragment's life.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 注册广播接收器
		getActivity().registerReceiver(mRecData,
				DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * On DOWNLOAD_SPORTDATA_OK it dismisses the dialog and reloads the current week, which opens a
	 * new dialog and queries again; on DOWNLOAD_SPORTDATA_FAIL it dismisses and shows a long
	 * toast. Other actions are only logged.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK"
					.equals(action)) {
				if (mProgressDialog != null && getActivity() != null)
					mProgressDialog.dismiss();
				getSportData();
			} else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL"
					.equals(action)) {
				if (mProgressDialog != null && getActivity() != null)
					mProgressDialog.dismiss();
				Toast.makeText(getActivity(),
						R.string.download_sportdata_fail, Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	
	private void getSportData() {
		showProgressDialog();
		// The database's days show at once; the cloud's answer replaces them when it comes.
		getDataFromLocal();
		// mDatas is null when the database reports syncing, and then nothing is drawn until the
		// cloud answer arrives.
		if (mDatas != null) {
			showRealAndGoalData();
			initCommonDistanceWeekView(mDatas);
		}
		getCloudSportData(calendar);
	}
	
	/**
	 * 从本地数据库获取数据
	 */
	private void getDataFromLocal() {
		// Fetches cached days for the shown week, builds seven zero-distance entries labelled with
		// the localized weekday names in Monday-to-Sunday order, and writes each cached day's
		// distance into the entry whose label matches that day's weekday.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date_cur = sdf.format(calendar.getTime());
		List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
		// Both bounds are formatted as yyyy-MM-dd in the default time zone; the end is
		// CommonUtil.getLastDayOfWeek of the start.
		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
		String startTime = sdf.format(w_begin);
		String endTime = sdf.format(w_end);
		// Single-element array used as an out parameter for the database status code. A status of
		// 2000 drops the previous week's records and makes sure the progress dialog shows.
		int[] re = { 0 };
		mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime, re);

		
		// While syncing, mDatas is set to null so callers skip drawing, and a dialog is opened
		// only when none is showing.
		if (re[0] == DBService.SYNCING) {
			mDatas = null;
			if (mProgressDialog == null || !mProgressDialog.isShowing())
				showProgressDialog();
		} else {
			Log.d(TAG, "return value: " + re[0]);

			// Matching in updatePerDayData is by label text, so these labels and the ones picked
			// in the switch below must come from the same string resources.
			mDatas = new ArrayList<AllRecordData>();
			mDatas.clear();
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_mon)));
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_tues)));
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_wed)));
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_thu)));
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_fri)));
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_sat)));
			mDatas.add(new AllRecordData(0,
					getActivity().getString(R.string.reminder_sun)));

			// A null result leaves all seven entries at zero distance.
			if (mSportDataCaches != null) {
				for (SportDataCache mSportDataCache : mSportDataCaches) {

					float dis = mSportDataCache.sportDataDis;
					int sportDataCal = mSportDataCache.sportDataCal;

					// sportDataDate is a count of days since the epoch. It is turned into seconds
					// here and into milliseconds below. For example, day 1 gives 86400 s, which is
					// 86,400,000 ms. The weekday is read in GMT, as the day was counted.
					long mdate = mSportDataCache.sportDataDate * 3600L * 24L;
					Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					cal1.setTimeInMillis(mdate * 1000);
					String tmp = "";
					// Maps the GMT weekday to its label. Two cached rows for the same weekday both
					// land in that entry and the later row's distance replaces the earlier one.
					switch (cal1.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SUNDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_sun);
						}
						// When the fragment is detached, tmp stays empty and updatePerDayData is
						// still called with that empty label.
						updatePerDayData(tmp, dis);
						break;
					case Calendar.MONDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_mon);
						}
						updatePerDayData(tmp, dis);
						break;
					case Calendar.TUESDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_tues);
						}
						updatePerDayData(tmp, dis);
						break;
					case Calendar.WEDNESDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_wed);
						}
						updatePerDayData(tmp, dis);
						break;
					case Calendar.THURSDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_thu);
						}
						updatePerDayData(tmp, dis);
						break;
					case Calendar.FRIDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_fri);
						}
						updatePerDayData(tmp, dis);
						break;
					case Calendar.SATURDAY:
						if (getActivity() != null) {
							tmp = getActivity().getString(R.string.reminder_sat);
						}
						updatePerDayData(tmp, dis);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Linear search for the first entry whose date label equals week; its distance is replaced,
	 * not added to. Nothing happens when mDatas is null or no label matches.
	 */
	private void updatePerDayData(String week, float dis) {
		if(mDatas!=null){
			for (AllRecordData ad1 : mDatas) {
				// Here date holds the weekday label given at construction, not a calendar date.
				if (ad1.date.equals(week)) {
					ad1.dist = dis;
					break;
				}
			}
		}
		
	}
	
	/**
	 * Sets the screen up for week mode: the week tab is highlighted, the top text is hidden, the
	 * unit comes from preferences and the screen size and density are recorded.
	 */
	private void init() {
		
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
		
		textview_top.setVisibility(View.GONE);
		
		//长度单位
		String sunit = (String) ConfigHelper.getSharePref(getActivity(), "setting",
				"heightunit",ConfigHelper.DATA_STRING);
		// A missing preference leaves lengthunit at its default 0; any stored value other than "0"
		// selects 1.
		if(sunit !=null){
			if(sunit.equals("0")){
				lengthunit = 0;
			}else{
				lengthunit = 1;
			}
		}
		
		// Marks week mode; the touch listener and the loader's UI step both test for this code.
		commonShowType = "2202";
		//获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG,">>width:" + screenWidth + "|height:" + screenHeight);
		// Written to the static field, so the latest init sets the density for every instance.
		scale = dm.density;
		
		
		// Week layout: the day block, the first divider and all three previous/next arrows are
		// hidden and the week/month block is shown.
		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);
		
		
		mSportsEveryDate = new SportsEveryDate();
		
		// Created here, once per rootView; getSportData, first run from onResume, needs dbService,
		// which holds because onCreateView runs before onResume.
		dbService = new DBService(getActivity());
		dbService2 = new DBService2(getActivity());
		
	}

	public void setListeners() {

		// All six views share clickLister, which branches on the view id; tv_week gets no listener
		// here.
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		
		tv_day.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister);
		
	}
	
	/**
	 * Handles the top bar and tabs: the back button and the day and month tabs restart
	 * MainActivity and finish the current activity, the arrows move the week and reload, and share
	 * delegates to CommonUtil.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			// An empty dateType is passed, unlike the "2201" and "2203" codes used by the tabs.
			case R.id.btn_left:
				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType", "");
				mIntent2.putExtras(bundle2);
				
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				break;
			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;
			// The return value is not checked; getSportData reloads whatever week firstDayOfWeek
			// holds after the move.
			case R.id.imagebutton_sub:
				showWeekCalendar(-7);
				getSportData();
				break;

			// Reloads only when the move stayed at or before now; otherwise showWeekCalendar has
			// already stepped back and the shown week and label are unchanged.
			case R.id.imagebutton_add:
				boolean flag = showWeekCalendar(7);
				if(flag){
					getSportData();
				}
				
				break;
			
			// Same effect as a downward swipe: mode "2201" with a top-to-bottom slide.
			case R.id.tv_day:
				commonShowType = "2201";
				Log.d(TAG, ">>从周下滑到天：" + commonShowType);
				Intent mIntent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "2201");
				mIntent.putExtras(bundle);
				
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top,
						R.anim.slide_out_to_bottom);
				break;
			// Same effect as an upward swipe: mode "2203" with a bottom-to-top slide.
			case R.id.tv_months:
				commonShowType = "2203";
				Log.d(TAG, ">>从周上滑到月：" + commonShowType);
				Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("dateType", "2203");
				mIntent1.putExtras(bundle1);
				
				getActivity().startActivity(mIntent1);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
				break;

				
			}
		}
	};

	/**
	 * Opens a date picker starting at calendar's date; a picked date judged later than today shows
	 * a toast, any other date moves calendar by the difference and reloads.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.textview_top:
				/*
				 * 设置TextView的日期
				 */
				final Calendar cal = Calendar.getInstance();
				// A copy of calendar seeds the picker, so the dialog never changes the shared
				// calendar itself.
				cal.setTime(calendar.getTime());

				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								/*
								 * 监控DatePickerDialog的点击事件
								 */
								if (view.isShown()) {

									// Builds a yyyyMMdd string; monthOfYear is zero-based, so
									// index 0 with day 5 becomes "01" and "05".
									SimpleDateFormat s1 = new SimpleDateFormat(
											"yyyyMMdd");
									s1.setTimeZone(TimeZone.getDefault());
									Date date1 = null;
									try {
										date1 = s1.parse(year
												+ String.format("%02d",
														monthOfYear + 1)
												+ String.format("%02d",
														dayOfMonth));
									} catch (ParseException e) {
										e.printStackTrace();

									}

									// Compares the picked date with now through
									// TimesrUtils.getUnixDate on epoch seconds; a positive
									// difference counts as a future date and shows the
									// no-more-data toast without moving anything.
									int num = (int) (TimesrUtils
											.getUnixDate(date1.getTime() / 1000) - TimesrUtils
											.getUnixDate(System
													.currentTimeMillis() / 1000));

									if (num > 0) {
										Toast.makeText(getActivity(),
												R.string.no_more_data,
												Toast.LENGTH_SHORT).show();
									} else {
										int d = (int) (TimesrUtils
												.getUnixDate(date1.getTime() / 1000) - TimesrUtils
												.getUnixDate(System
														.currentTimeMillis() / 1000));
										if (d > 0) {
											d = (int) (TimesrUtils
													.getUnixDate(System
															.currentTimeMillis() / 1000) - TimesrUtils
													.getUnixDate((calendar
															.getTimeInMillis() / 1000)));

										} else {
											// The difference between the picked date and calendar,
											// again through getUnixDate, is later added to
											// calendar as a number of days.
											d = (int) (TimesrUtils
													.getUnixDate(date1.getTime() / 1000) - TimesrUtils
													.getUnixDate((calendar
															.getTimeInMillis() / 1000)));
										}

										// showWeekCalendar also sets firstDayOfWeek, which must
										// happen before getSportData reads it.
										showWeekCalendar(d);
										getSportData();
									}

								}

							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				dpd.show();

			}

		}
	};
	
	
	// get the result data from Activities
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on every resume: it reloads the targets, resets the date, rewrites the week label and
	 * fetches the week's data again.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		
		// The casts expect getSharePref to hand back an Integer for DATA_INT; only positive stored
		// values replace the defaults.
		targetSteps = 7000;
		int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"total_target_steps_key", ConfigHelper.DATA_INT);
		if (total_step > 0) {
			targetSteps = total_step;
		}
		
		targetDistance = 5;
		int shpDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"total_target_distance_key", ConfigHelper.DATA_INT);
		if (shpDistance > 0) {
			targetDistance = shpDistance;
		}
		
		title.setText(R.string.sports_title);
		if (getActivity() != null) textview_top.setText(getString(R.string.week));
		
		Log.d(TAG,"<<==Global App:"+app);
		Date curDate = new Date();
		// The application's current date is used when it is available; otherwise, or when it
		// returns null, the current time is used.
		if(app!=null){
			Log.d(TAG,"<<==Global App is not null");
			curDate = app.getCurDate();
			if (curDate == null) {
				curDate = new Date();
			}
		}else{
			Log.d(TAG,"<<==Global App is null");
		}
		
		// calendar is rebuilt on each resume, so a week picked with the arrows is replaced by the
		// application's current date.
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		Log.d(TAG,"<<==date:"+sdf2.format(calendar.getTime()));
		
		// Both local and cloud queries read this value, so it must be set before getSportData
		// runs.
		firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Log.d(TAG,"<<==firstDayOfWeek:"+sdf1.format(firstDayOfWeek));
		
		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		Log.d(TAG, "--------language:" + language);

		// English labels add ordinal suffixes to the two-digit day: "01" parses to 1 and gives
		// "01st", 22 gives "22nd", and 11, 12 and 13 fall to the default "th".
		if("en".equals(language)){
				
			String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
			String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
			String day_b = new SimpleDateFormat("dd").format(w_begin);
			String day_e = new SimpleDateFormat("dd").format(w_end);
			// The year comes from calendar's date, not from w_begin or w_end.
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				
			String day1 = "";
			switch (Integer.parseInt(day_b)) {
				case 1:
				case 21:
				case 31:
					day1 = day_b + "st - ";
					break;
				case 2:
				case 22:
					day1 = day_b + "nd - ";
					break;
				case 3:
				case 23:
					day1 = day_b + "rd - ";
					break;
				default:
					day1 = day_b + "th - ";
					break;
			}
				
			String day2 = "";
			switch (Integer.parseInt(day_e)) {
				case 1:
				case 21:
				case 31:
					day2 = day_e + "st ";
					break;
				case 2:
				case 22:
					day2 = day_e + "nd ";
					break;
				case 3:
				case 23:
					day2 = day_e + "rd ";
					break;
				default:
					day2 = day_e + "th ";
				break;
			}
				
			textview_bottom.setText(month_b + " " +  day1 + month_e + " "  + day2 + year);
				
			} else if("zh".equals(language)){
				
				// The Chinese form is year, then start month and day, then end month and day, all
				// zero-padded to two digits.
				String month_b = new SimpleDateFormat("MM").format(w_begin);
				String month_e = new SimpleDateFormat("MM").format(w_end);
				String day_b = new SimpleDateFormat("dd").format(w_begin);
				String day_e = new SimpleDateFormat("dd").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				
				textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
				
				
			}else if("ja".equals(language)){
				
				// The Japanese form keeps the same layout but formats months and days without zero
				// padding.
				String month_b = new SimpleDateFormat("M").format(w_begin);
				String month_e = new SimpleDateFormat("M").format(w_end);
				String day_b = new SimpleDateFormat("d").format(w_begin);
				String day_e = new SimpleDateFormat("d").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				
				textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
				
			}else{
				
				// Other languages get day, month name, end day, month name, year, with month names
				// in the default locale.
				String month_b = new SimpleDateFormat("MMMM").format(w_begin);
				String month_e = new SimpleDateFormat("MMMM").format(w_end);
				String day_b = new SimpleDateFormat("dd").format(w_begin);
				String day_e = new SimpleDateFormat("dd").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				
				textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " +year);
				
			}
		
		
		//每次都刷新
		getSportData();
		
		
		super.onResume();
	}
	

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		
		super.onPause();
	}

	/**
	 * Background loader started by the chart's load callback: it reads seven records from
	 * dbService2, then on the UI thread redraws the summary and, in week mode, the chart.
	 */
	private class CommonThreadGetDBData extends Thread {
		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			// The list is emptied before the query so it holds only this run's records.
			mAllRecordDataList.clear();
			currentDaySetpsDay=0;
			
			mAllRecordDataList.addAll(0,dbService2.getAllRecordDataList2(currentDaySetpsDay,7,firstDayOfWeek));
			Logger.i(TAG, "currentDaySetpsDay="+currentDaySetpsDay+" size="+mAllRecordDataList.size());
			currentDaySetpsDay+=7;
			// Views may be touched only on the UI thread, so the drawing step is posted there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//如果是按照周或者月展示真实和目标数据
					showRealAndGoalData();
					Log.d(TAG,">>commonShowType:" + commonShowType);
					if("2202".equals(commonShowType)){
						// The chart gets its own copy because the next thread run clears
						// mAllRecordDataList.
						ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
						for(int i=0;i<mAllRecordDataList.size();i++){
							allDatas.add(mAllRecordDataList.get(i));
						}
						
						initCommonDistanceWeekView(allDatas);
						
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Hook the chart calls when it asks for more data; each call made while loadFinish is true
	 * starts one loader thread.
	 */
	private class MyLoadCallBack implements DistanceRecordWeekView.LoadCallBack {
		@Override
		public void load() {
			if (loadFinish) {
				Logger.i(TAG, "MyLoadCallBack-->");
				loadFinish=false;
				new TabSportsNewDistanceWeekActivity.CommonThreadGetDBData().start();
			}
		}
	}

	/**
	 * Replaces the chart on each call. Its width is the screen width less 20 dp, for example 1080
	 * px at density 3 gives 1020 px, and its height is 380 scaled units.
	 */
	private void initCommonDistanceWeekView(List<AllRecordData> allDatas) {
		common_show_layout.removeAllViews();
		DistanceRecordWeekView allView = new DistanceRecordWeekView(rootView.getContext());
		allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth - scale*20), uiHelper.computeHeightScale(380)));
		allView.setContentSize((int)(screenWidth - scale*20), uiHelper.computeHeightScale(380));
		// 360 matches the top margin given to common_show_split02 in findView.
		allView.setMarginTop(uiHelper.computeHeightScale(360));
		allView.setSpace((int)(18*scale));
		allView.setData(allDatas);
		allView.setStandard(targetDistance);
		allView.setLoadCallBack(new MyLoadCallBack());
		common_show_layout.addView(allView);
	}
	
	
	
	/**
	 * 按周移动日历并展示相应日期
	 * @param addWeek 移动的天数
	 * @return 日期未超过今天时返回true
	 */
	public boolean showWeekCalendar(int addWeek){
		
		boolean isAdd = true;
		// addWeek is a number of days: the arrows pass 7 or -7 and the date picker passes its
		// computed difference.
		calendar.add(Calendar.DATE, addWeek);
		
		// Moving past the current moment is refused: the toast is shown, calendar steps back 7
		// days, is set to Monday, and false is returned with the label and firstDayOfWeek left
		// unchanged.
		if(calendar.getTime().getTime() > new Date().getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data,
		             Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DATE, -7);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			isAdd = false;
		} else {
			// Only an accepted move reaches this point, so the label below and firstDayOfWeek
			// always describe the new week.
			textview_top.setText(getString(R.string.week));
			
			Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());
			Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d(TAG, "--------language:" + language);

			if("en".equals(language)){
					
				String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
				String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
				String day_b = new SimpleDateFormat("dd").format(w_begin);
				String day_e = new SimpleDateFormat("dd").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					
				String day1 = "";
				switch (Integer.parseInt(day_b)) {
					case 1:
					case 21:
					case 31:
						day1 = day_b + "st - ";
						break;
					case 2:
					case 22:
						day1 = day_b + "nd - ";
						break;
					case 3:
					case 23:
						day1 = day_b + "rd - ";
						break;
					default:
						day1 = day_b + "th - ";
						break;
				}
					
				String day2 = "";
				switch (Integer.parseInt(day_e)) {
					case 1:
					case 21:
					case 31:
						day2 = day_e + "st ";
						break;
					case 2:
					case 22:
						day2 = day_e + "nd ";
						break;
					case 3:
					case 23:
						day2 = day_e + "rd ";
						break;
					default:
						day2 = day_e + "th ";
					break;
				}
					
				textview_bottom.setText(month_b + " " +  day1 + month_e + " "  + day2 + year);
					
				} else if("zh".equals(language)){
					
					String month_b = new SimpleDateFormat("MM").format(w_begin);
					String month_e = new SimpleDateFormat("MM").format(w_end);
					String day_b = new SimpleDateFormat("dd").format(w_begin);
					String day_e = new SimpleDateFormat("dd").format(w_end);
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					
					textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
					
					
				}else if("ja".equals(language)){
					
					String month_b = new SimpleDateFormat("M").format(w_begin);
					String month_e = new SimpleDateFormat("M").format(w_end);
					String day_b = new SimpleDateFormat("d").format(w_begin);
					String day_e = new SimpleDateFormat("d").format(w_end);
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					
					textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日 - " + month_e + "月" + day_e + "日 ");
					
				}else{
					
					String month_b = new SimpleDateFormat("MMMM").format(w_begin);
					String month_e = new SimpleDateFormat("MMMM").format(w_end);
					String day_b = new SimpleDateFormat("dd").format(w_begin);
					String day_e = new SimpleDateFormat("dd").format(w_end);
					String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
					
					textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " +year);
					
				}
			
			// firstDayOfWeek is updated last; callers must call getSportData afterwards for the
			// data to follow the label.
			firstDayOfWeek = w_begin;
			
		}
		
		return isAdd;
	}
	
	
	/**
	 * 如果是按照周或者月展示真实和目标数据
	 */
	public void showRealAndGoalData() {
		// Shows the week/month block in orange with the target distance and unit name, then makes
		// the data block visible.
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		
		common_weekAndMonth_tv_center01.setTextColor(Color.parseColor("#FBB040"));
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#FBB040"));
		common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#FBB040"));
		// When the fragment is detached, the unit label and target number are left as they were.
		if(getActivity()!=null){
			//设置是厘米还是寸单位
			if(lengthunit==0){
				// The same target number is shown for both units; only the unit label changes.
				common_weekAndMonth_tv_center03.setText(getString(R.string.feetmiles).toLowerCase());
				//目标值
				common_weekAndMonth_tv_center02.setText(targetDistance + "");
				
			}else{
				common_weekAndMonth_tv_center03.setText(getString(R.string.km).toLowerCase());
				//目标值
				common_weekAndMonth_tv_center02.setText(targetDistance + "");
				
			}
		}
		
		common_show_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Asks the cloud service for the shown week with bounds widened to whole days, from 00:00:00
	 * of the first day to 23:59:59 of the last. A new service bound to mHandler is built on each
	 * call.
	 */
	public void getCloudSportData(Calendar calendar){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
		//本周的起始日期和结束日期
		String startTime = sdf.format(w_begin) + " 00:00:00";
		String endTime = sdf.format(w_end) + " 23:59:59";
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		//获取本周7天的数据
		cloudDataService.getCloudSportData(startTime, endTime, "3");
		// respondBody is copied right after the request; message 0 in mHandler copies it again
		// before parsing.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:" + respondBody);
	}
	
	/**
	 * Creates a new dialog on every call and stores it in mProgressDialog; touches outside it do
	 * not close it.
	 */
	public void showProgressDialog() {
		if (getActivity() != null) {
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil
					.comProDialog(getActivity(), title, message);
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (getActivity() != null)
				mProgressDialog.show();
		}
	}
	
	/**
	 * Receives result codes -4 to 4 from CloudDataService. Each one logs msg.obj, which is cast to
	 * a String, and dismisses the dialog; only code 0 parses and redraws.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case -4:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case -3:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case -2:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case -1:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case 0:
					Log.d(TAG, (String) msg.obj);
					
					// The handler reads the response from the service object rather than from the
					// message.
					respondBody = cloudDataService.respondBody;
					Log.d(TAG, ">>结果：" + respondBody);
					//解析respondBody返回的数据
					List<AllRecordData> localDatas = mDatas;
					// mDatas is remembered before parsing because parseData always replaces it.
					// When the database was syncing, mDatas was null, so an empty parse result
					// leaves an empty list for the chart.
					parseData(respondBody);
					if (mDatas.isEmpty() && localDatas != null)
						mDatas = localDatas;
					
					//实时更新目标和实际数据值
					showRealAndGoalData();
					
					// mDatas has just been rebuilt by parseData. If the response failed its
					// checks, the previously loaded list is kept.
					initCommonDistanceWeekView(mDatas);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case 1:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case 2:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case 3:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

				case 4:
					Log.d(TAG, (String) msg.obj);
					if (mProgressDialog != null && getActivity() != null)
						mProgressDialog.dismiss();
					break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		// 注销广播接收器
		getActivity().unregisterReceiver(mRecData);
		// Pairs with the registration in onActivityCreated; the receiver must be removed before
		// the activity goes away.
		super.onDestroy();
	}
	
	/**
	 * 解析返回的json数据
	 * @param respondBody
	 */
	private void parseData(String respondBody) {
		
		// Replaces mDatas with a new list and fills seven Monday-to-Sunday entries only when the
		// body names "result", "message" and "data" and result is "0"; in every other case mDatas
		// ends up empty.
		try {
			mDatas = new ArrayList<AllRecordData>();
			
			// A cheap substring test: bodies that lack any of the three quoted keys are never
			// handed to the JSON parser.
			if (respondBody.indexOf("\"result\"") != -1
					&& respondBody.indexOf("\"message\"") != -1
					&& respondBody.indexOf("\"data\"") != -1) {
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				

				mDatas.clear();
				// Any result other than "0" leaves the list empty, and the handler then falls back
				// to the local list.
				if ("0".equals(result)) {
					
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					// Maps each lowercased weekday name to its distance; when a weekday appears
					// twice, the later value wins.
					Map<String, Double> map = new HashMap<String,Double>();
					if (jsonArray != null && !"".equals(jsonArray)
							&& jsonArray.length() > 0) {

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							// getInt and getDouble throw when a field is missing or not numeric,
							// which ends parsing before any entry is added.
							int steps = json.getInt("steps");  //步数
							int cal  =  json.getInt("cal");		//大卡
							double dist = json.getDouble("dist");		//距离
							String weeks = json.getString("weeks");		//星期几
							
							// Lowercasing lets "Monday" and "MONDAY" both match the "monday" key
							// used below.
							map.put(weeks.toLowerCase(), dist);
							
						}
					}
					
					// Entries are built in Monday-to-Sunday order whatever the response order, and
					// a weekday missing from the map gets 0.0. For example, one item with weeks
					// "Friday" and dist 2.5 gives 0, 0, 0, 0, 2.5, 0, 0.
					for (int i = 0; i < 7; i++) {
						if(i == 0){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_mon);
							
							if(map.containsKey("monday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("monday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						if(i == 1){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_tues);
							
							if(map.containsKey("tuesday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("tuesday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						if(i == 2){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_wed);
							
							if(map.containsKey("wednesday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("wednesday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						if(i == 3){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_thu);
							
							if(map.containsKey("thursday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("thursday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						if(i == 4){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_fri);
							
							if(map.containsKey("friday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("friday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						if(i == 5){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_sat);
							
							if(map.containsKey("saturday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("saturday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						if(i == 6){
							String tmp = "";
							if (getActivity() != null)
								tmp = getActivity().getString(R.string.reminder_sun);
							
							if(map.containsKey("sunday")){
								AllRecordData mData = new AllRecordData(0,
										tmp, map.get("sunday").doubleValue());
								mDatas.add(mData);
							}else{
								AllRecordData mData = new AllRecordData(0,
										tmp, 0.0);
								mDatas.add(mData);
							}
						}
						
						
					}
				}
			}
		} catch (JSONException e) {
			// JSONException can only come from reading the object or array, before the seven
			// entries are added, so mDatas is left empty here.
			e.printStackTrace();
		}
	}
}
