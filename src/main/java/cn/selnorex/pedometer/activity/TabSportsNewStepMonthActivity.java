/*
 * Shows one calendar month of daily step counts as a chart under a goal line, and lets the user
 * page between months or leave for the day or week views. Each load runs through getSportData: the
 * local cache fills mDatas and draws the chart at once, then a CloudDataService request answers
 * through mHandler, and parseData rebuilds mDatas from its JSON. The fields calendar,
 * firstDayOfMonth and days hold the month on screen; showMonthCalendar or showMonthData must
 * update them before the next load reads them. A broadcast from the download service triggers a
 * reload, and a progress dialog stays up until a handler or broadcast dismisses it.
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

import cn.selnorex.pedometer.UI.AllMonthStepRecordView;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.DateFormat;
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

public class TabSportsNewStepMonthActivity extends Fragment 
{
	/**
	 * Kept for the fragment's lifetime, so later onCreateView calls return the same tree and never
	 * bind views or listeners twice.
	 */
	private View  rootView;
	private ImageButton imagebutton_sub, imagebutton_add;

	private static final String  TAG = "TabSportsNewStepMonthActivity";
	private UIHelper uiHelper;
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	private TextView tv_day,tv_week,tv_months;
	private int currentDaySetpsDay = 0;
	/**
	 * Day count of the month on screen; only a starting value, since onResume replaces it with the
	 * real month length.
	 */
	private int days = 28;
	private Calendar calendar;
	private String commonShowType="";
	private int targetSteps;
	private ImageButton btn_left;
	private ImageButton btn_share;
	private TextView textview_bottom,textview_top;
	private LinearLayout layout_top_title;
	private TextView title;
	/**
	 * Screen density from init, used to turn dp into pixels for the chart width and bar spacing;
	 * it is static, so every instance shares the last value set.
	 */
	public static float scale = 1; 
	private  int screenWidth;
	private  int screenHeight;
	private ProgressDialog mProgressDialog = null;
	private CloudDataService cloudDataService;
	/**
	 * Raw text of the last cloud reply, copied from the service; the success branch of mHandler
	 * re-reads it before parsing.
	 */
	public String respondBody = "";
	private int daySteps,dayTime,dayEner;
	/**
	 * One entry per day of the shown month, or null while the local cache reports it is syncing;
	 * the chart draws from this list.
	 */
	private List<AllRecordData> mDatas;		
	private TextView common_day_tv_left01,common_day_tv_left02;
	private TextView common_day_tv_right01,common_day_tv_right02;
	private TextView common_weekAndMonth_tv_center01,common_weekAndMonth_tv_center02,common_weekAndMonth_tv_center03;
	private LinearLayout common_layout,common_show_layout;	
	private RelativeLayout common_day_layout,common_weekAndMonth_layout;	
	private ImageView common_show_split01,common_show_split02;
	private  ImageView common_preAndNext_up,common_preAndNext_down,common_preAndNext_up_down;
	/**
	 * First day of the shown month; both the local query and the cloud query build their date
	 * ranges from it.
	 */
	private Date firstDayOfMonth;
	private DBService dbService;
	private DBService2 dbService2;
	private SportsEveryDate mSportsEveryDate;
	/**
	 * Touch coordinates: x1 and y1 are recorded on ACTION_DOWN and x2 and y2 on ACTION_UP, so
	 * swipe distance is always taken from the last press.
	 */
	private float x1, x2, y1, y2;
	
	/**
	 * Set only once the database thread has drawn the month chart.
	 */
	public boolean loadFinish;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and listeners set only on the first call; findView must run before
		// init and setListeners because both use the fields it fills.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.sports_view_new_step_day, container, false);
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		return rootView;
	}

	private void findView() {
		this.title = (TextView)rootView.findViewById(R.id.title);
		this.btn_left = (ImageButton)rootView.findViewById(R.id.btn_left);
		this.layout_top_title = (LinearLayout)rootView.findViewById(R.id.layout_top_title);
		this.tv_day=(TextView)rootView.findViewById(R.id.tv_day);
		this.tv_week=(TextView)rootView.findViewById(R.id.tv_week);
		this.tv_months=(TextView)rootView.findViewById(R.id.tv_months);
		this.textview_top=(TextView)rootView.findViewById(R.id.textview_top);
		this.textview_bottom=(TextView)rootView.findViewById(R.id.textview_bottom);
		this.imagebutton_sub=(ImageButton)rootView.findViewById(R.id.imagebutton_sub);
		this.imagebutton_add=(ImageButton)rootView.findViewById(R.id.imagebutton_add);
		this.common_layout = (LinearLayout)rootView.findViewById(R.id.common_layout);  
		this.common_day_layout = (RelativeLayout)rootView.findViewById(R.id.common_day_layout);  
		this.common_day_tv_left01 = (TextView)rootView.findViewById(R.id.common_day_tv_left01);
		this.common_day_tv_left02 = (TextView)rootView.findViewById(R.id.common_day_tv_left02);
		this.common_day_tv_right01 = (TextView)rootView.findViewById(R.id.common_day_tv_right01);
		this.common_day_tv_right02 = (TextView)rootView.findViewById(R.id.common_day_tv_right02);
		this.common_weekAndMonth_layout = (RelativeLayout)rootView.findViewById(R.id.common_weekAndMonth_layout);  
		this.common_weekAndMonth_tv_center01 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		this.common_weekAndMonth_tv_center02 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		this.common_weekAndMonth_tv_center03 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		// A centre label whose preset text has 15 or more characters drops to 15sp so it fits.
		if(this.common_weekAndMonth_tv_center01.getText().length()>=15){
			this.common_weekAndMonth_tv_center01.setTextSize(15f);
		}
		this.common_show_layout = (LinearLayout)rootView.findViewById(R.id.common_show_layout);
		this.common_show_split01 = (ImageView)rootView.findViewById(R.id.common_show_split01);
		this.common_show_split02 = (ImageView)rootView.findViewById(R.id.common_show_split02);
		this.common_preAndNext_up = (ImageView)rootView.findViewById(R.id.common_preAndNext_up);
		this.common_preAndNext_up_down = (ImageView)rootView.findViewById(R.id.common_preAndNext_up_down);
		this.common_preAndNext_down = (ImageView)rootView.findViewById(R.id.common_preAndNext_down);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the lower divider 360 scaled units down, matching the top margin the chart view
        // gets in initCommonStepMonthView.
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		this.common_show_split02.setLayoutParams(lp);
		
		// Changes the layout's existing params object in place, setting the chart area height to
		// 390 scaled units and both side margins to 15.
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) this.common_show_layout.getLayoutParams();
		Llp.height = uiHelper.computeHeightScale(390);
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
	}

	private void init() {
		this.title.setVisibility(View.GONE);
		this.layout_top_title.setVisibility(View.VISIBLE);
		this.tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		this.textview_top.setVisibility(View.GONE);	
		this.commonShowType = "1103";//默认显示month
		DisplayMetrics  displayMetrics=new  DisplayMetrics(); 
		displayMetrics = getResources().getDisplayMetrics(); 
		screenWidth = displayMetrics.widthPixels; 
		screenHeight = displayMetrics.heightPixels; 
		Log.d(TAG, ">>width:"+screenWidth+"|height:"+screenHeight);
		// Stored in the static scale, which initCommonStepMonthView uses, so init has to run
		// before any chart is built.
		scale = displayMetrics.density;	
		btn_share = (ImageButton)rootView.findViewById(R.id.btn_right_share);
		common_show_split01.setVisibility(View.GONE);
		common_show_split02.setVisibility(View.VISIBLE);
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);
		this.mSportsEveryDate = new SportsEveryDate();
		this.dbService = new DBService(getActivity());
		this.dbService2 = new DBService2(getActivity());
	}


	/**
	 * All six controls share clickLister, which picks the action by view id.
	 */
	public  void setListeners() {
		this.btn_left.setOnClickListener(this.clickLister);
		this.imagebutton_sub.setOnClickListener(this.clickLister);
		this.imagebutton_add.setOnClickListener(this.clickLister);
		this.tv_day.setOnClickListener(this.clickLister);
		this.tv_week.setOnClickListener(this.clickLister);
		this.btn_share.setOnClickListener(this.clickLister);
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onResume() {
        Logger.w(TAG, "onResume()-->");
        
		// Starts at 7000 and is replaced only when the stored goal is above zero, so a missing or
		// zero setting keeps 7000.
		this.targetSteps = 7000;
		int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
		
		if(total_step>0){
			this.targetSteps = total_step;
		}
		
        this.title.setText(R.string.sports_title);
        this.textview_top.setText(this.getString(R.string.months));
		calendar = Calendar.getInstance();
		// Moving to day 1 before reading the month length and firstDayOfMonth makes every later
		// range start on the 1st of the current month.
		calendar.set(Calendar.DAY_OF_MONTH,1);
		//本月的天数
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = maxDay;
		this.firstDayOfMonth = calendar.getTime();
		
		Resources res = getResources();
	    Configuration conf = res.getConfiguration();
	    String language = conf.locale.getLanguage();
	    Log.d(TAG, "--------language:"+language);
	    // English forces English month names; Chinese and Japanese build a year-month-character
	    // label; any other language uses the device locale's short month name.
	    if("en".equals(language)){
	    	 String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
	    	 String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			this.textview_bottom.setText(""+month+" "+year);
	    }else if("zh".equals(language)){
			//中文
	    	String month = new SimpleDateFormat("MM").format(calendar.getTime());
    		String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
    		this.textview_bottom.setText(""+year+"年"+month+"月"+" ");
		}else if("ja".equals(language)){
			//日文
			String month = new SimpleDateFormat("M").format(calendar.getTime());
    		String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
    		 calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    		this.textview_bottom.setText(""+year+"年"+month+"月"+" ");
		}else{
			String month = new SimpleDateFormat("MMM").format(calendar.getTime());
    		String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
    		this.textview_bottom.setText(""+month+" "+year);
		}
		
		// Runs on every resume, so coming back to this screen always reloads the current month.
		this.getSportData();
		

		super.onResume();
	}

	/**
	 * Opens the dialog first, so a cloud failure, the handler or the download broadcast has one to
	 * dismiss.
	 */
	private void getSportData() {
		this.showProgressDialog();//显示进度框	
		// The database's days show at once; the cloud's answer replaces them when it comes.
		this.getDataFromLocal();
		if (this.mDatas != null) {
			this.showRealAndGoalData();
			this.initCommonStepMonthView(this.mDatas);
		}
		this.getCloudSportData(this.calendar);
	}
	
	
	/**
	 * Finds the first entry whose label equals day and sets its steps; labels are unpadded ("5",
	 * not "05"), a day with no entry is ignored, and a null list does nothing.
	 */
	private void updatePerDayData(String day, int steps)
	{
		if (mDatas==null)
			return;
		for (AllRecordData ad1:mDatas)
		{
			if (ad1.date.equals(day))
			{
				ad1.steps = steps;
				break;
			}
		}
	}
	
	/**
	 * Reads the cached days from the 1st to the last day of the shown month and rebuilds mDatas as
	 * one zero entry per day, labelled "1" to days, before filling in cached steps.
	 */
	private void getDataFromLocal() 
	{
		List<SportDataCache> mSportDataCaches;	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");   
        
		String year_month = sdf2.format(firstDayOfMonth);
        Date w_begin=this.firstDayOfMonth; 
        String startTime = sdf.format(w_begin);
        // The end date is built from the day count, so for a 30-day month it ends in "-30".
        String endTime = year_month+"-"+this.days; 
		// One-slot array the cache query writes its status code into, read just below.
		int [] re = new int[1]; 
		mSportDataCaches = new ArrayList<SportDataCache>();
		mSportDataCaches = this.dbService.getCacheDataByDay(startTime, endTime,re);

		// 2000 is the only code that skips the zero-filled month list, drops the previous month's
		// records and makes sure the progress dialog shows; every other code builds the list, even
		// when the cache query gave nothing back.
		if(re[0] != DBService.SYNCING)
		{
			Log.d(TAG, "return value: "+re[0]);
			
			// Pre-filling every day with zero means a day missing from the cache still shows as a
			// bar of height zero.
			this.mDatas = new ArrayList<AllRecordData>();
			this.mDatas.clear();
			for(int i = 1; i <=this.days; i++){			
				this.mDatas.add(new AllRecordData(0, String.valueOf(i)));
			}

			if( mSportDataCaches != null )
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeZone(TimeZone.getTimeZone("GMT"));
				for (SportDataCache mpData : mSportDataCaches)
				{
					int steps = mpData.sportDataSteps;
					int sportDataCal = mpData.sportDataCal;
					
					// The cached date counts whole days since the epoch; widening to long before
					// multiplying by 86,400,000 ms keeps large day counts from overflowing int,
					// and reading it in GMT makes day 0 map to the 1st, label "1".
					cal.setTimeInMillis((long)mpData.sportDataDate*(long)3600*(long)24*1000L );
					String days = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
					updatePerDayData(days, steps);
				}
			}
			return;
		}else
		{
			// A null list tells getSportData to skip the local draw and wait for the cloud reply.
			this.mDatas = null;
			if (this.mProgressDialog == null || !this.mProgressDialog.isShowing())
				this.showProgressDialog();
		}
	}

	@Override
	public void onPause() {
        Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	/**
	 * Opens a date picker seeded with the shown month and, for a day not in the future, switches
	 * to that day's month and reloads.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_top://选择月份
				Calendar cal = Calendar.getInstance();
				cal.setTime(calendar.getTime());
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Acts only while the picker is still on screen.
						if (view.isShown()) {
							SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
							s1.setTimeZone(TimeZone.getDefault());
							Date date1 = null;
							try {
								date1 = s1.parse(year + String.format("%02d", monthOfYear + 1)
										+ String.format("%02d", dayOfMonth));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Difference in days between the picked date and today, both turned to
							// day numbers by TimesrUtils; any positive value means a future day
							// and only shows a toast.
							int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L)
									- TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
							if (offset1 > 0) {
								Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
							} else {
								showMonthData(date1);
								getSportData();
							}
						}
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the back button, share, month paging and the day and week tabs.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// Goes back to MainActivity with an empty dateType and closes this activity.
				Intent mIntent =  new Intent(getActivity(), MainActivity.class);
				//设置Bundle对象
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				//Intent对象携带Bundle对象,然后startActivity
				mIntent.putExtras(bundle);
				
				getActivity().startActivity(mIntent);
				getActivity().finish();
				break;
			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;
			// Going back a month always reloads, since an earlier month is never in the future;
			// going forward reloads only when showMonthCalendar accepted the move.
			case R.id.imagebutton_sub:
				//向前一个月
				showMonthCalendar(-1);
				getSportData();
				break;
			case R.id.imagebutton_add:
				//向后一个月
				if(showMonthCalendar(1)){
					getSportData();
				}
				break;				
			// The day and week tabs both restart MainActivity with dateType "1101" or "1102",
			// finish this activity and slide the new screen in from the top.
			case R.id.tv_day:
				//切换到天
				commonShowType = "1101";
				Log.d(TAG, ">>从周下滑到天："+commonShowType);
				Intent mIntent1 =  new Intent(getActivity(), MainActivity.class);
				//设置Bundle对象
				Bundle bundle1 = new Bundle();
				bundle1.putString("dateType", "1101");
				//Intent对象携带Bundle对象,然后startActivity
				mIntent1.putExtras(bundle1);
				
				getActivity().startActivity(mIntent1);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;

			case R.id.tv_week:
				//从月下滑到周
				commonShowType = "1102";
				Log.d(TAG, ">>从月下滑到周："+commonShowType);
				Intent mIntent2 =  new Intent(getActivity(), MainActivity.class);
				//设置Bundle对象
				Bundle bundle2 = new Bundle();
				bundle2.putString("dateType", "1102");
				//Intent对象携带Bundle对象,然后startActivity
				mIntent2.putExtras(bundle2);
				
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
			default:
				break;
			}
		}
		
	
	};

	/**
	 * Turns a vertical swipe into a switch from the month view to the week view.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			event.getAction();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = event.getX();
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
				// A swipe counts as downward when the finger ends more than 200 px below where it
				// started and not more than 200 px above it; upward and horizontal swipes do
				// nothing.
				if (!(y1 - y2 > 200)) {
					if (y2 - y1 > 200) {
						//下滑：从月切换到周
						calendar.setTime(new Date());
						if ("1103".equals(commonShowType)) {
							commonShowType = "1102";
							Log.d(TAG, ">>从月下滑到周：" + commonShowType);
							Intent mIntent = new Intent(getActivity(), MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("dateType", "1102");
							mIntent.putExtras(bundle);
							getActivity().startActivity(mIntent);
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
						}
					} else if (!(x1 - x2 > 50)) {
					}
				}
			}
		}
	};
	
	/**
	 * Replaces any chart already in the layout, so repeated loads never stack charts.
	 */
	private void initCommonStepMonthView(List<AllRecordData> allDatas) {
		this.common_show_layout.removeAllViews();
		AllMonthStepRecordView allView = new AllMonthStepRecordView(this.rootView.getContext());				
		// The chart is 40 dp narrower than the screen; at 1080 px wide and density 3 that is 1080
		// - 120 = 960 px.
		allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth-40*scale), uiHelper.computeHeightScale(380)));
		allView.setContentSize((int)(screenWidth-40*scale), uiHelper.computeHeightScale(380));
		allView.setMarginTop(uiHelper.computeHeightScale(360));
		allView.setSpace((int)(5*scale));
		allView.setData(allDatas);
		this.common_show_layout.addView(allView);
		
	}	
	
	//展示月历
	public  boolean showMonthCalendar(int addMonth){
		// Returns false when the move lands in the future; the calendar is then put back and no
		// field changes.
		boolean flag = true;

		// Setting day 1 before adding makes the future check below compare month starts, so the
		// current month always passes.
		this.calendar.set(Calendar.DAY_OF_MONTH, 1);
		this.calendar.add(Calendar.MONTH, addMonth);
		
		// With today on the 15th, adding one month lands on the 1st of next month, later than now,
		// so the move is refused.
		if(calendar.getTime().getTime()>new Date().getTime()){
			flag = false;
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			// Undoes the one-month step, returning to the month shown before the call.
			this.calendar.set(Calendar.DAY_OF_MONTH, 1);
			this.calendar.add(Calendar.MONTH, -1);
		}else{
			this.textview_top.setText(this.getString(R.string.months));
			Resources res = getResources();
		    Configuration conf = res.getConfiguration();
		    String language = conf.locale.getLanguage();
		    Log.d(TAG, "--------language:"+language);
		    if("en".equals(language)){
		    	//英文
		    	String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    		this.textview_bottom.setText(""+month+" "+year);
			}else if("zh".equals(language)){
				//中文
				String month = new SimpleDateFormat("MM").format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    		this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	    		this.textview_bottom.setText(""+year+"年"+month+"月"+" ");
			}else if("ja".equals(language)){
				//日文
				String month = new SimpleDateFormat("M").format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    		this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	    		this.textview_bottom.setText(""+year+"年"+month+"月"+" ");
			}else{
				String month = new SimpleDateFormat("MMM").format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    		this.textview_bottom.setText(""+month+" "+year);
			}
			

			// The shown month, its start and its length change only here, after the move is
			// accepted.
			this.firstDayOfMonth = this.calendar.getTime();
			int maxDay = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			this.days = maxDay;
			Log.d(TAG, ">>>>>>>>>>>>>>>>days:"+this.days);
		}		
		
		return flag;
	}
	
	//展示月历
	public  boolean showMonthData(Date date){
		// Jumps to the month holding date and returns true only when that month has already begun.
		boolean flag = false;
		

		this.calendar.setTime(date);
		this.calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		// The picked date is first moved to the 1st of its month, so any day in the current month
		// passes.
		if(calendar.getTime().getTime()>new Date().getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			// On refusal the calendar ends on the month before the picked date, while
			// firstDayOfMonth and days keep their old values.
			this.calendar.set(Calendar.DAY_OF_MONTH, 1);
			this.calendar.add(Calendar.MONTH, -1);
		}else{
			this.textview_top.setText(this.getString(R.string.months));
			Resources res = getResources();
		    Configuration conf = res.getConfiguration();
		    String language = conf.locale.getLanguage();
		    Log.d(TAG, "--------language:"+language);
		    if("en".equals(language)){
		    	//英文
		    	String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    		this.textview_bottom.setText(""+month+" "+year);
			}else if("zh".equals(language)){
				//中文
				String month = new SimpleDateFormat("MM").format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    	
		    	// The Chinese label shows the whole month as a range, such as 01 to 30 for a
		    	// 30-day month.
		    	int tmp = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	    		this.textview_bottom.setText(""+year+"年"+month+"月"+"01日 - "+year+"年"+month+"月"+tmp+"日 ");
			}else{
				// This method has no Japanese branch, so Japanese falls through to the locale's
				// short month name.
				String month = new SimpleDateFormat("MMM").format(this.calendar.getTime());
	    		String year = new SimpleDateFormat("yyyy").format(this.calendar.getTime());
	    		this.textview_bottom.setText(""+month+" "+year);
			}
			

			// Updated only on success, so a refused date leaves the range used by the next load
			// unchanged.
			this.firstDayOfMonth = this.calendar.getTime();
			int maxDay = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			this.days = maxDay;
			Log.d(TAG, ">>>>>>>>>>>>>>>>days:"+this.days);
			flag = true;
		}		
		
		return flag;
	}

	/**
	 * Shows the month summary: the goal in green and the daily-steps caption beneath it.
	 */
	public void showRealAndGoalData() {
		this.common_day_layout.setVisibility(View.GONE);
		
		this.common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		this.common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#18B474"));
		this.common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#18B474"));
		this.common_weekAndMonth_tv_center02.setText("" + targetSteps);
		// The caption needs a string resource, which is read only while the fragment is attached.
		if(getActivity() != null)
		{
			this.common_weekAndMonth_tv_center03.setText(this.getString(R.string.my_daily_steps));
		}
		this.common_show_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 数据库操作线程
	 */
	private class CommonThreadGetDBData extends Thread {
		@Override
		public synchronized void run() {
			// Loads the month from the second database service on this thread, then hands drawing
			// to the UI thread.
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			// Clears the shared list first so a second run replaces the month instead of adding to
			// it.
			mAllRecordDataList.clear();
			currentDaySetpsDay = 0;
			mAllRecordDataList.addAll(0,dbService2.getAllRecordDataList(days,firstDayOfMonth));

			Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay+" size="+mAllRecordDataList.size());
			// Reset to zero above, so the counter always ends at 7 after each run.
			currentDaySetpsDay = currentDaySetpsDay + 1  * 7;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					showRealAndGoalData();
					Log.d(TAG, ">>commonShowType:"+commonShowType);
					// Only the month view type draws the chart from a copy of the list and marks
					// loading as finished.
					if ("1103".equals(commonShowType)) 
					{
						ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
						for (int i = 0; i < mAllRecordDataList.size(); i++)
							allDatas.add(mAllRecordDataList.get(i));
						initCommonStepMonthView(allDatas);
						loadFinish = true;
					}
				}
			});
			
		}
	}
	
	/**
	 * Asks the cloud for the shown month from its first second to its last; the answer arrives
	 * through mHandler, not as a return value.
	 */
	public void getCloudSportData(Calendar calendar2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");   
    
		String year_month = sdf2.format(this.firstDayOfMonth);
        Date w_begin=this.firstDayOfMonth; 
        String startTime = sdf.format(w_begin)+" 00:00:00";
        // For a 30-day month the range ends at day 30, 23:59:59.
        String endTime = year_month+"-"+this.days+" 23:59:59";  
        // Each call makes a new service bound to mHandler, so the success branch reads respondBody
        // from the latest request.
        this.cloudDataService= new CloudDataService(getActivity(),mHandler);
        this.cloudDataService.setData();
        this.cloudDataService.getCloudSportData(startTime, endTime,"1");
        this.respondBody = this.cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:"+this.respondBody);		
	}	
	
    /**
     * 显示进度对话框
     */
    public void showProgressDialog() 
    {
		// Builds and shows a non-cancellable dialog only while attached, since the strings and the
		// dialog need the activity.
		if(getActivity()!= null)
		{
			String title = this.getString(R.string.app_name);
			String message = this.getString(R.string.login_loading);
			// A new dialog replaces the field on each call, and the handlers dismiss only the one
			// held here.
			this.mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			if(getActivity() != null)
			{
				this.mProgressDialog.show();
			}
		}
    }
    
    /**
     * The receiver is registered here and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
		//注册接收服务取得数据进程发送广播类型
		getActivity().registerReceiver(this.mRecData,DownloadSportDataService.makeGattUpdateIntentFilter());
    	super.onActivityCreated(savedInstanceState);
    }
	
    @Override
    public void onDestroy()
    {
		getActivity().unregisterReceiver(this.mRecData);
    	super.onDestroy();
    }

	// 注册接收服务取得数据进程发送广播
	private final  BroadcastReceiver mRecData = new  BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the download service's success and failure broadcasts.
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action="+action);
			// On success the dialog closes and the month loads again, which opens a new dialog
			// until the cloud answers.
			if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action))
			{
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				getSportData();//再次取得数据并且显示
			}
			else if("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action))
			{
				// On failure the dialog closes and a long toast tells the user; the chart already
				// drawn stays.
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};
	

	/**
	 * Gets the cloud service's result code in msg.what: 0 parses and draws the month, and every
	 * other code from -4 to 4 logs the message text and closes the dialog.
	 */
	public  Handler mHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -4://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			case -3://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			case -2://get sport data error
				Log.d(TAG, (String) msg.obj);
				// Codes -2 and -1 close the dialog without checking that the fragment is attached.
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			case -1://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			// Success: the reply text is taken from the service, parsed into mDatas and drawn.
			case 0://get sport data successful
				String mesage = (String) msg.obj;
				Log.d(TAG, mesage);
				
				respondBody = cloudDataService.respondBody;
				
				Log.d(TAG, ">>结果："+respondBody);
				
				// Holds the cache-built list, since parseData always replaces mDatas.
				List<AllRecordData> localDatas = mDatas;
				parseData(respondBody);
				// An empty parse, such as a non-"0" result, a missing key or bad JSON, falls back
				// to the local list when one exists; if not, the chart draws empty.
				if (mDatas.isEmpty() && localDatas != null)
					mDatas = localDatas;
				
				showRealAndGoalData();
				initCommonStepMonthView(mDatas);
				
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				
				break;
			case 1://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			case 2://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			case 3://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			case 4://get sport data error
				Log.d(TAG, (String) msg.obj);
				if(mProgressDialog != null && getActivity() != null)
				{
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rebuilds mDatas from the cloud reply, with one entry per day of the shown month filled from
	 * the reply's data array.
	 */
	private void parseData(String respondBody) {
		try {
			// Made before any check, so a reply that fails a check leaves an empty list rather
			// than the old one.
			this.mDatas = new ArrayList<AllRecordData>();
			
			// The text is parsed only when it contains all three quoted keys; otherwise the list
			// stays empty.
			if(respondBody.indexOf("\"result\"")!=-1 && respondBody.indexOf("\"message\"")!=-1 && respondBody.indexOf("\"data\"")!=-1){
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				this.mDatas.clear();
				// Only result "0" fills the list; any other result leaves it empty.
				if("0".equals(result)){
					
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:"+jsonArray.length());
					Map<String, Integer> map = new HashMap<String, Integer>();
					if(jsonArray!=null&&!"".equals(jsonArray)){
						if(jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++) {
								
								JSONObject json = jsonArray.getJSONObject(i);
								int steps = json.getInt("steps");
								int cal = json.getInt("cal");
								// Uses the characters from index 6 on as the day key, which must
								// equal a two-digit key built below to count; a value ending in
								// "05" fills day 5.
								String days = json.getString("days").substring(6);
								// A day that appears twice keeps the steps of its later entry.
								map.put(days, steps);
							}
						}
					}
					
				    // Emits exactly days entries in day order, whether or not the reply covered
				    // each day.
				    for(int i=1;i<=this.days;i++){
				    	String day = "";
				    	// Only days 1, 7, 13, 19, 25 and 30 get a label; every other entry has an
				    	// empty one, unlike the local list, which labels every day.
				    	if(i==1||i==7||i==13||i==19||i==25||i==30){
				    		day = ""+i;
				    	}
				    	String key = "";
				    	// Zero-pads single-digit days so 5 looks up "05", matching the keys read
				    	// from the reply.
				    	if(i<10){
				    		key = "0"+i;
				    	}else{
				    		key = ""+i;
				    	}
						if(map.containsKey(key)){
							AllRecordData mData = new AllRecordData(map.get(key), day);
							Log.d(TAG, ">>month"+i+":"+String.valueOf(map.get(key)));
							this.mDatas.add(mData);
						}else{
							AllRecordData mData = new AllRecordData(0,day);
							this.mDatas.add(mData);
						}	
				    }	
				}
			}
		} catch (JSONException e) {
			// A missing or mistyped field stops parsing before any entry is added, leaving the
			// list empty for the handler's local fallback.
			e.printStackTrace();
		}
	}
   
}
