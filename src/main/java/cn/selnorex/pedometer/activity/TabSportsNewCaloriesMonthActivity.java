/*
 * Shows one calendar month of daily calorie totals as a bar chart inside a fragment, with the
 * calorie goal from shared preferences beside it. A load, started on resume, by the minus and plus
 * buttons, after a date is picked or when the download-finished broadcast arrives, first fills the
 * chart from the local cache through getDataFromLocal and then asks CloudDataService for the same
 * range. The cloud's reply comes back on mHandler, which rebuilds mDatas with parseData and
 * redraws. The fields calendar, firstDayOfMonth and days hold the shown month; onResume and
 * showMonthCalendar set them, and they must be set before getSportData reads them. The day and
 * week tabs and a downward swipe leave the screen by restarting MainActivity with a dateType
 * extra.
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

import cn.selnorex.pedometer.UI.CaloriesRecordMonthView;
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
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSportsNewCaloriesMonthActivity extends Fragment {

	private static final String TAG = "TabSportsNewCaloriesMonthActivity";
	/**
	 * Reads the per-day cache for the month chart; it is created in init, so any path that reaches
	 * getDataFromLocal needs init to have run first.
	 */
	private DBService dbService;
	/**
	 * Used by CommonThreadGetDBData to fetch a month's list for the chart on a worker thread.
	 */
	private DBService2 dbService2;
	
	private View rootView;
	private TextView title;
	private ImageButton btn_left;
	
	//顶部标题布局
	private LinearLayout layout_top_title;
	private TextView tv_day, tv_week, tv_months;
	private ImageButton btn_share;
	private TextView textview_top, textview_bottom;
	private ImageButton imagebutton_sub, imagebutton_add;
	
	//通用显示布局
	private LinearLayout common_layout;
	//天柱状图布局
	private RelativeLayout common_day_layout;
	private TextView common_day_tv_left01, common_day_tv_left02;
	private TextView common_day_tv_right01, common_day_tv_right02; 
	//周、月柱状图布局
	private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;
	private LinearLayout common_show_layout;
	private ImageView common_show_split01, common_show_split02;
	private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;
	
	//每天的图表数据
    private List<AllRecordData> mDatas;
    private SportsEveryDate mSportsEveryDate;
	//选择日期对象
	private Calendar calendar;
	
	//月第一天
	private Date firstDayOfMonth;
	
	/**
	 * Pixel size read from DisplayMetrics in init; screenWidth sets the chart width in
	 * initCommonStepMonthView.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Display density copied from DisplayMetrics in init and multiplied by dp-sized constants to
	 * get pixels, e.g. 40 dp at density 3.0 is 120 px. Being static, all instances share the last
	 * value written.
	 */
	public static float scale = 1.0f;//屏幕密度，默认1.0
	
	/**
	 * Filled in onResume from preferences, falling back to 7000 steps and 350 calories when the
	 * stored value is zero or less; targetCalories is the goal passed to the chart and shown in
	 * the centre text.
	 */
	private int targetSteps, targetCalories; //目标步数和目标卡路里
	private int daySteps, dayTime, dayEner;//当日运动总步数、时间、能量
	
	private UIHelper uiHelper;
	
	//触屏按下和抬起的坐标
	private float x1, x2;
	/**
	 * Together with x1 and x2, these hold the coordinates of the last ACTION_DOWN and ACTION_UP
	 * seen by mTouchListener.
	 */
	private float y1, y2;
    
    /**
     * Filled by CommonThreadGetDBData on a worker thread and read on the UI thread after
     * runOnUiThread posts; it is cleared before each reload, so earlier months never pile up in
     * it.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    
    /**
     * Gate for MyLoadCallBack: set to false before a reload starts and to true only after that
     * reload has drawn, so a callback arriving in between starts no second thread.
     */
    public boolean loadFinish;
    /**
     * Reset to 0 and then raised by 7 on each CommonThreadGetDBData run; the shown code reads it
     * only in that thread's log line.
     */
    private int currentDaySetpsDay = 0; //当前请求多少天数据
    
    /**
     * Length of the shown month, between 28 and 31 once onResume or a month change sets it from
     * getActualMaximum; it bounds the per-day lists and is the last day of every range sent to the
     * cache and the cloud.
     */
    private int days = 28;
    /**
     * View mode code. init sets "3303", which the UI-thread block in CommonThreadGetDBData and the
     * swipe handler test for; the tab handlers overwrite it just before passing it to MainActivity
     * as dateType.
     */
    private String commonShowType = "";
    
    /**
     * Replaced by a fresh dialog on each showProgressDialog call; the handler and the broadcast
     * receiver dismiss whichever one was stored last.
     */
    private ProgressDialog mProgressDialog = null;
    
    /**
     * Reply text copied from cloudDataService; mHandler copies it again when the sync-finished
     * message arrives and hands it to parseData.
     */
    public String respondBody = "";
    
    //云端服务
    private CloudDataService cloudDataService;
	
	/**
	 * Builds the view tree only on the first call; later calls return the kept rootView, so
	 * lookups and listeners are not repeated. uiHelper must exist before findView, which sizes
	 * views through it, and findView must run before init and setListeners, which use the views it
	 * finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,false);
			
			uiHelper = new UIHelper(getActivity());
			
			findView();
			init();
			setListeners();
		}
		return rootView;
	}
	
	
	/**
	 * Shows the loading dialog, draws what the cache already holds for the shown month, then
	 * starts the cloud request for the same month. When the cache reports it is syncing, mDatas is
	 * null, the chart keeps its previous content and the dialog stays up until mHandler or the
	 * broadcast receiver dismisses it.
	 */
	private void getSportData(){
		showProgressDialog();
		// The database's days show at once; the cloud's answer replaces them when it comes.
		getDataFromLocal();
		if(mDatas != null){
			showRealAndGoalData();
			initCommonStepMonthView(mDatas);
		}
		//云端获取数据操作
		getCloudSportData(calendar);
	}
	
	/**
	 * Asks the cache for the range from the first of the shown month to its last day and turns the
	 * result into one AllRecordData per day, labelled "1" to days. Both bounds are in yyyy-MM-dd
	 * form; days is at least 28, so the end day never needs zero padding, e.g. a 30-day month ends
	 * at "yyyy-MM-30".
	 */
	private void getDataFromLocal(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat sdf2 =   new SimpleDateFormat("yyyy-MM");
        String year_month = sdf2.format(firstDayOfMonth);//当月/年
		Date w_begin = firstDayOfMonth;
		
		String startTime = sdf.format(w_begin);	//月初
		String endTime = year_month + "-" + days; //月底
		
		List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
        // One-element array used as an out parameter: getCacheDataByDay writes its status code
        // into returnCode[0].
        int[] returnCode = new int[] { 0 };
		
		// The returned list may be null, which the loop below checks before reading it.
		mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime, returnCode);
		
		// Only a return code other than 2000 builds the chart list from the cache. A code of 2000
		// drops the previous month's records and makes sure the progress dialog shows.
		if (returnCode[0] != DBService.SYNCING) {
            Log.d(TAG, "return value: " + returnCode[0]);

            mDatas = new ArrayList<AllRecordData>();
            mDatas.clear();
            
            // Starts every day at 0, so days without a cache row still get a bar slot;
            // updatePerDayData then overwrites only the days that have data.
            for (int i = 1; i <= days ; i++) {
            	mDatas.add(new AllRecordData(0,  String.valueOf(i)));
            }

            if (mSportDataCaches != null) {
            	
            	Calendar dayCalendar = Calendar.getInstance();
            	dayCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            	
            	for (SportDataCache mpData : mSportDataCaches) {
                	// The cache keeps kcal, as the cloud sends them.
                	int cal = mpData.sportDataCal;
                	// sportDataDate counts whole days, so multiplying by 86,400,000 gives
                	// milliseconds since the epoch; reading DAY_OF_MONTH in GMT keeps the local
                	// time zone offset from moving the value onto a neighbouring day. The long
                	// literals keep the product from overflowing int.
                	dayCalendar.setTimeInMillis(mpData.sportDataDate * 3600L * 24L * 1000L);
                	// This local shadows the days field inside the loop; it holds a day-of-month
                	// label such as "7", matched against the labels made above.
                	String days = String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH));
                	updatePerDayData(days, cal);
                }
            }
            
            
        } else {
        	// A null mDatas makes getSportData skip drawing and tells mHandler there is no cache
        	// list to fall back on.
        	mDatas = null;
        	if (mProgressDialog == null || !mProgressDialog.isShowing()) {
        		showProgressDialog();
        	}
        	
        }
		
	}
	
	/**
	 * Finds the entry whose label equals day and stores cal in it, stopping at the first match. A
	 * day with no matching label, or a null mDatas while the cache is syncing, changes nothing; a
	 * second cache row for the same day replaces the first value rather than adding to it.
	 */
	private void updatePerDayData(String day, int cal) {
        if (mDatas != null) {
            for (AllRecordData record : mDatas) {
                if (record.date.equals(day)) {
                    record.steps = cal;
                    break;
                }
            }
        }
    }


	/**
	 * Moves the shown month to the month of date1 and relabels it, for the date picker. It returns
	 * false and moves the calendar back one month when the first of that month lies after now;
	 * otherwise it sets firstDayOfMonth and days and returns true. Unlike showMonthCalendar it has
	 * no Japanese branch, so that language falls to the default-locale branch.
	 */
	public boolean showMonthData(Date date1){
		boolean changed = false;
		
		calendar.setTime(date1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Compares the first of the month with now, so any day in the current month still passes,
		// since its first day has already begun.
		if(calendar.getTime().getTime() > (new Date()).getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();;
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			
		}else{
			textview_top.setText(getString(R.string.months));
			
			Resources res = getResources(); 
	        Configuration conf = res.getConfiguration(); 
	        String language = conf.locale.getLanguage(); 
	        
	        Log.d(TAG, "--------language:" + language);
	        
	        if ("en".equals(language)) {//英语 MMM yyyy
	        	SimpleDateFormat startSdf = new SimpleDateFormat("MMM", java.util.Locale.ENGLISH);		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
	        	textview_bottom.setText(startDateStr + " " + yearStr);	
	        	
			}else if ("zh".equals(language)) {//中文 yyyy年MM月01日 - yyyy年MM月dd日
				SimpleDateFormat startSdf = new SimpleDateFormat("MM");		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
	        	// Last day of the month, e.g. 29 in a leap-year February, used as the end of the
	        	// Chinese range label.
	        	int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);	        	
	        	
	        	
	        	textview_bottom.setText(yearStr+"年"+startDateStr+ "月01日 - " +  yearStr+"年"+startDateStr+"月"+tmp +"日 ");	
	            
			}else{//其他语言 MMM yyyy
				SimpleDateFormat startSdf = new SimpleDateFormat("MMM");		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
				textview_bottom.setText(startDateStr +" " + yearStr);
			}
        	
        	// Only the accepted branch writes firstDayOfMonth and days; after a refusal both keep
        	// their earlier values.
        	firstDayOfMonth = calendar.getTime();
        	int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//本月最大多少天
    		this.days = maxDay;
        	Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + this.days);
        	changed = true;
	    }
		return changed;
		
	}
	
	
	/**
	 * Looks up the views from rootView and applies the sizes that depend on uiHelper: the second
	 * split line is pushed down by computeHeightScale(360), and the chart holder gets a
	 * computeHeightScale(390) height with side margins of computeHeightScale(15).
	 */
	private void findView() {
		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		
		//顶部
		layout_top_title= (LinearLayout) rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months= (TextView) rootView.findViewById(R.id.tv_months);
		btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
		
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

		//显示布局 - 通用
        common_layout = (LinearLayout) rootView.findViewById(R.id.common_layout);   
        //天柱状图布局
        common_day_layout = (RelativeLayout) rootView.findViewById(R.id.common_day_layout);   
        common_day_tv_left01 = (TextView) rootView.findViewById(R.id.common_day_tv_left01);
        common_day_tv_left02 = (TextView) rootView.findViewById(R.id.common_day_tv_left02);
        common_day_tv_right01 = (TextView) rootView.findViewById(R.id.common_day_tv_right01);
        common_day_tv_right02 = (TextView) rootView.findViewById(R.id.common_day_tv_right02);
        //周、月柱状图布局
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);  
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        
        // Shrinks the label to text size 15 when the text it was inflated with is 15 or more
        // characters long.
        if(this.common_weekAndMonth_tv_center01.getText().length() >= 15){
        	this.common_weekAndMonth_tv_center01.setTextSize(15);
        }
        
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);
        
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        this.common_show_split02.setLayoutParams(lp);
        
        // The cast needs common_show_layout's parent to be a FrameLayout and throws
        // ClassCastException otherwise; height and margins are written into the existing params
        // object rather than set through setLayoutParams.
        FrameLayout.LayoutParams showLp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        showLp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
        
	}
	
	
	/**
	 * Puts the screen into its month layout: it hides the plain title and the day chart, shows the
	 * week-and-month block, marks the month tab and sets commonShowType to "3303". It also records
	 * the screen size and density used for chart sizing and creates the two database services and
	 * mSportsEveryDate.
	 */
	private void init() {
		
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		
		textview_top.setVisibility(View.GONE);
		
		//传入显示类型
		commonShowType = "3303";
		
		DisplayMetrics dm = new DisplayMetrics();  
		dm= getResources().getDisplayMetrics();  
		screenWidth = dm.widthPixels;  
		screenHeight = dm.heightPixels;
		
		Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
		
		scale = dm.density;
		
		common_show_split01.setVisibility(View.GONE);//中间的顶部垂直虚线
		common_show_split02.setVisibility(View.VISIBLE);
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_preAndNext_up_down.setVisibility(View.GONE);
		common_preAndNext_up.setVisibility(View.GONE);
		common_preAndNext_down.setVisibility(View.GONE);

		mSportsEveryDate = new SportsEveryDate();
		dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
        
	}
	
	/**
	 * Routes the back, minus, plus and share buttons and the day and week tabs to clickLister; the
	 * month tab gets no listener here.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
        //顶部
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
		
	}
	
	/**
	 * 点击日期选择日历
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {
		// Opens a DatePickerDialog on the shown date. A picked day later than today is refused
		// with a toast; any other day moves the view to that day's month and reloads.
		@Override
		public void onClick(View v) {
			
			
			switch (v.getId()) {
			case R.id.textview_top://显示日历View
				Calendar newCal = Calendar.getInstance();
	            newCal.setTime(calendar.getTime());
				
				new DatePickerDialog(getActivity(),
	                    new DatePickerDialog.OnDateSetListener() {
	                        public void onDateSet(DatePicker view,
	                                              int year,
	                                              int monthOfYear,
	                                              int dayOfMonth) {
	                            if (view.isShown()) {
	                            	
	                                //解析所选日期
	                                SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMdd");
	                                sdf.setTimeZone(TimeZone.getDefault());
	                                
	                                Date setDate_date = null;
	                                try {
										// Builds a yyyyMMdd string from the picker values. The
										// month is zero-based, hence the +1, and both fields are
										// zero-padded, so monthOfYear 0 and dayOfMonth 5 give the
										// year followed by "0105".
										setDate_date = sdf.parse(year + String.format("%02d", monthOfYear + 1) + String.format("%02d", dayOfMonth));
									} catch (ParseException e) {
										e.printStackTrace();
									}
	                                
	                                // TimesrUtils.getUnixDate turns both second timestamps into
	                                // day values; a positive difference is treated as a future day
	                                // and refused below.
	                                int selectedDay = (int) (TimesrUtils.getUnixDate(setDate_date.getTime()/1000)
	    							        		  - TimesrUtils.getUnixDate(System.currentTimeMillis()/1000));
	                                
	                                if(selectedDay > 0){
	                                	
	                                	Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();;
	                                	
	                                }else{
	                                	
	                                	//刷新显示、加载数据
		                                TabSportsNewCaloriesMonthActivity.this.showMonthData(setDate_date);
		                                
		                                getSportData();
		                                
	                                }
	                            }
	                        }
	                    }, newCal.get(Calendar.YEAR),
							newCal.get(Calendar.MONTH),
							newCal.get(Calendar.DAY_OF_MONTH)).show();
				break;

			default:
				break;
			}
			
			
		}
	};
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 左右顶部按钮点击事件
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {
        // Handles the top buttons. Back and the day and week tabs restart MainActivity and finish
        // this activity; back passes an empty dateType, while the tabs pass "3301" or "3302" and
        // slide the new screen in from the top.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left://退回到首个界面
                	
                	
                	Intent mIntent = new Intent(TabSportsNewCaloriesMonthActivity.this.getActivity(), MainActivity.class);
   				    Bundle bundle = new Bundle();
   				    bundle.putString("dateType", "");
   				    mIntent.putExtras(bundle);
                	
   				 TabSportsNewCaloriesMonthActivity.this.getActivity().startActivity(mIntent);
   				 TabSportsNewCaloriesMonthActivity.this.getActivity().finish();
   				 
                    break;
                case R.id.btn_right_share://分享
					CommonUtil.showShareView(getActivity());
                    break;
                case R.id.imagebutton_sub://减号，显示前一个月的数据
                	
                	// A step back always lands on a month that has already begun, so the reload
                	// runs without checking the result.
                	TabSportsNewCaloriesMonthActivity.this.showMonthCalendar(-1);//点击减号减一个月
                	TabSportsNewCaloriesMonthActivity.this.getSportData();

                	break;
                case R.id.imagebutton_add:
               	 	// showMonthCalendar returns false when the next month has not begun yet, and
               	 	// then no reload is made.
               	 	if(TabSportsNewCaloriesMonthActivity.this.showMonthCalendar(1))  // 如果超期，则不继续调度
               	 		TabSportsNewCaloriesMonthActivity.this.getSportData();

             		break;
                case R.id.tv_day: //切换到天
	            	commonShowType = "3301";
    	            Log.d(TAG, ">>从周下滑到天：" + commonShowType);
    	            
    	            Intent mIntent2 = new Intent(TabSportsNewCaloriesMonthActivity.this.getActivity(), MainActivity.class);
    				Bundle bundle2 = new Bundle();
    				bundle2.putString("dateType", commonShowType);
    				mIntent2.putExtras(bundle2);
    				TabSportsNewCaloriesMonthActivity.this.getActivity().startActivity(mIntent2);
    				TabSportsNewCaloriesMonthActivity.this.getActivity().finish();
    				TabSportsNewCaloriesMonthActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
    	            break;
                case R.id.tv_week: //切换到周
                	commonShowType = "3302";
    	            Log.d(TAG, ">>从月下滑到周：" + commonShowType);
    	            
    	            Intent mIntent3 = new Intent(TabSportsNewCaloriesMonthActivity.this.getActivity(), MainActivity.class);
    				Bundle bundle3 = new Bundle();
    				bundle3.putString("dateType", commonShowType);
    				mIntent3.putExtras(bundle3);
    				TabSportsNewCaloriesMonthActivity.this.getActivity().startActivity(mIntent3);
    				TabSportsNewCaloriesMonthActivity.this.getActivity().finish();
    				TabSportsNewCaloriesMonthActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                   break;
                default:
                    break;
            }
        }
    };

    
    
    /*
	 * 滑动触屏事件处理
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		
	    // Tracks one gesture from ACTION_DOWN to ACTION_UP. A downward move of more than 200 px
	    // resets calendar to now and, in month mode, switches to the week screen; an upward move
	    // of more than 200 px and horizontal moves change nothing. Distances are in pixels, so the
	    // same threshold covers fewer dp on denser screens.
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
	            // Upward is tested first; a gesture whose Y change is 200 px or less in both
	            // directions falls to the horizontal branch.
	            if (y1 - y2 > 200) {//上滑不处理
	            	
	            } else if (y2 - y1 > 200) {//下滑
	            	//回到当前日期
	            	calendar.setTime(new Date());
	            	// Only month mode reacts to the swipe; the new screen gets dateType "3302".
	            	if ("3303".equals(commonShowType)) {
	            		
	            		commonShowType = "3302";
	            		Log.d(TAG, ">>从月下滑到周：" + commonShowType);
	            		
	            		Intent mIntent = new Intent(TabSportsNewCaloriesMonthActivity.this.getActivity(), MainActivity.class);
	       				Bundle bundle = new Bundle();
	       				bundle.putString("dateType", commonShowType);
	       				mIntent.putExtras(bundle);
	       				TabSportsNewCaloriesMonthActivity.this.getActivity().startActivity(mIntent);
	       				TabSportsNewCaloriesMonthActivity.this.getActivity().finish();
	       				TabSportsNewCaloriesMonthActivity.this.getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				  				
					}

	            } else {            	
	            	
	            	//左右滑动不处理
	                if (x1 - x2 > 50) {//左滑
		            }
	            	
	            }
	        }
	         
		}
	};
	
	/**
	 * Loads the shown month's list from dbService2 on a worker thread, then on the UI thread
	 * refreshes the goal text and, in month mode, redraws the chart from a copy of the list and
	 * sets loadFinish.
	 */
	private class CommonThreadGetDBData extends Thread{
        @Override
        public synchronized void run() {

            Log.d(TAG, ">>进入CommonThreadGetDBData：");
        	
        	TabSportsNewCaloriesMonthActivity.this.mAllRecordDataList.clear();
        	TabSportsNewCaloriesMonthActivity.this.currentDaySetpsDay = 0;
        	
        	// Inserts at index 0 into the just-cleared list, so the list ends up holding exactly
        	// what dbService2 returned for days and firstDayOfMonth as they are when the thread
        	// runs.
        	TabSportsNewCaloriesMonthActivity.this.mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList_Calories(days, firstDayOfMonth));

            Logger.i(TAG, "currentDaySetpsDay="+currentDaySetpsDay+" size="+mAllRecordDataList.size());
            
            TabSportsNewCaloriesMonthActivity.this.currentDaySetpsDay += 7;
         	// The chart views are touched only inside this Runnable, on the UI thread, never from
         	// the worker thread.
         	TabSportsNewCaloriesMonthActivity.this.getActivity().runOnUiThread(new Runnable() {
  				public void run() {
  					

  					TabSportsNewCaloriesMonthActivity.this.showRealAndGoalData();
  					Log.d(TAG, ">>commonShowType:" + commonShowType);
					if ("3303".equals(commonShowType)) {
						// Copies into a new ArrayList so the chart receives a container separate
						// from mAllRecordDataList, which the next reload clears.
						ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
	       	        	for (int i = 0; i < TabSportsNewCaloriesMonthActivity.this.mAllRecordDataList.size(); i++) {
	       	        		allDatas.add(TabSportsNewCaloriesMonthActivity.this.mAllRecordDataList.get(i));
		       	        }
	       	        	
	       	        	TabSportsNewCaloriesMonthActivity.this.initCommonStepMonthView(allDatas);
	       	        	
	       	        	TabSportsNewCaloriesMonthActivity.this.loadFinish = true;
	       	        	
					}
					
  				}
        	});
            
        }
    }


    /**
     * Chart callback asking for data: it starts a CommonThreadGetDBData only when loadFinish is
     * true, and clears the flag first, so repeated calls while a load runs are dropped.
     */
    private class MyLoadCallBack implements CaloriesRecordMonthView.LoadCallBack{
		@Override
		public void load() {
			
			if(TabSportsNewCaloriesMonthActivity.this.loadFinish){
				Logger.i(TAG, "MyLoadCallBack-->");
				TabSportsNewCaloriesMonthActivity.this.loadFinish = false;
				new CommonThreadGetDBData().start();
			}
		}
	} 
	
    /**
     * Replaces the chart the holder showed with a new CaloriesRecordMonthView for allDatas. The
     * width is the screen width less 40 dp, e.g. 1080 px at density 3.0 gives 960 px; the height
     * comes from computeHeightScale(380), and targetCalories is set as the chart's goal.
     */
    private void initCommonStepMonthView(List<AllRecordData> allDatas) {
		
        common_show_layout.removeAllViews();

		CaloriesRecordMonthView allView = new CaloriesRecordMonthView(rootView.getContext());
		allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40*scale), uiHelper.computeHeightScale(380)));
		allView.setContentSize((int) (screenWidth - 40*scale), uiHelper.computeHeightScale(380));
		allView.setMarginTop(uiHelper.computeHeightScale(360));
		allView.setSpace((int) (5*scale));
		allView.setData(allDatas);
		allView.setStandard(targetCalories);
		common_show_layout.addView(allView);
	}
	
	/**
	 * Moves the shown month by addMonth months and relabels it. When the first of the new month is
	 * after now it shows a toast, steps back one month and returns false; otherwise it updates
	 * firstDayOfMonth and days and returns true. Example: while the current month is shown,
	 * addMonth 1 reaches a future first day and is undone, while -1 always succeeds.
	 */
	public boolean showMonthCalendar(int addMonth){
		// Setting day 1 before adding makes the result the first of the target month, which is
		// what the check against now and firstDayOfMonth expect.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, addMonth);//因为是按月判断，所以，按月增加或减少

		boolean changed = false;
		
		if(calendar.getTime().getTime() > (new Date()).getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();;
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			
		}else{
			textview_top.setText(getString(R.string.months));
			
			Resources res = getResources(); 
	        Configuration conf = res.getConfiguration(); 
	        String language = conf.locale.getLanguage(); 
	        
	        Log.d(TAG, "--------language:" + language);
	        
	        // Only the English branch formats the month name with Locale.ENGLISH; the others
	        // format with the default locale.
	        if ("en".equals(language)) {//英语 MMM yyyy
	        	SimpleDateFormat startSdf = new SimpleDateFormat("MMM", java.util.Locale.ENGLISH);		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
	        	textview_bottom.setText(startDateStr + " " + yearStr);	
	        	
			}else if ("zh".equals(language)) {//中文 yyyy年MM月01日 - yyyy年MM月dd日
				SimpleDateFormat startSdf = new SimpleDateFormat("MM");		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
	        	int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);	        	
	        	
	        	
	        	textview_bottom.setText(yearStr+"年"+startDateStr+ "月01日 - " +  yearStr+"年"+startDateStr+"月"+tmp +"日 ");	
	            
			}else if("ja".equals(language)){//日文 yyyy年M月
				SimpleDateFormat startSdf = new SimpleDateFormat("M");		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
	        	int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);	        	
	        	
				textview_bottom.setText(yearStr+"年"+startDateStr+ "月" + " ");	
			    	
			}else{//其他语言 MMM yyyy
				SimpleDateFormat startSdf = new SimpleDateFormat("MMM");		  
	        	String startDateStr = startSdf.format(calendar.getTime());
	        	
	        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
	        	String yearStr = yearSdf.format(calendar.getTime());
	        	
				textview_bottom.setText(startDateStr +" " + yearStr);
			}
        	
        	firstDayOfMonth = calendar.getTime();
        	int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//本月最大多少天
    		this.days = maxDay;
        	Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + this.days);
        	changed = true;
	    }
		
		return changed;
	}
	
	
    /**
     * Shows the week-and-month block with the calorie goal in orange and the kcal unit. The unit
     * is set only while the fragment is attached, since getString needs its host activity.
     */
    public void showRealAndGoalData(){
    	common_day_layout.setVisibility(View.GONE);
    	common_weekAndMonth_layout.setVisibility(View.VISIBLE);
    	
    	common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#F37238"));
		common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#F37238"));

    	//目标卡路里
         common_weekAndMonth_tv_center02.setText("" + this.targetCalories);
         if(getActivity() != null){
        	 this.common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
         }
    	
        common_show_layout.setVisibility(View.VISIBLE);
    }
    
    /**
	 * 获取云端数据
	 */
	public void getCloudSportData(Calendar calendar){
		// Requests the whole shown month, from 00:00:00 on the first to 23:59:59 on day days, from
		// a new CloudDataService that reports to mHandler; the range comes from firstDayOfMonth
		// and days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat sdf2 =   new SimpleDateFormat("yyyy-MM");
        String year_month = sdf2.format(firstDayOfMonth);//当月/年
		Date w_begin = firstDayOfMonth;
		
		String startTime = sdf.format(w_begin) + " 00:00:00";	//月初
		String endTime = year_month + "-" + days + " 23:59:59"; //月底
    	
		
		cloudDataService = new CloudDataService(getActivity(),mHandler);
		cloudDataService.setData();//设置数据
    	cloudDataService.getCloudSportData(startTime, endTime, "1");
    	
    	// The chart uses the copy taken again in mHandler when the finished message arrives.
    	respondBody = cloudDataService.respondBody;
    	Log.d(TAG, ">>respondBody:"+respondBody);
	}
	
	/**
	 * Creates a new loading dialog that can't be closed by touching outside it, and only while the
	 * fragment is attached.
	 */
	public void showProgressDialog(){
		if(getActivity() != null){
	        String title = getString(R.string.app_name);
	        String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
			mProgressDialog.setCanceledOnTouchOutside(false);
			
			if(getActivity()!=null){
				mProgressDialog.show();
			}
		}
	}
	
	/**
	 * Receives CloudDataService results on the main thread. Message 0 parses the reply into
	 * mDatas, falls back to the cache list when the parse yields no entries, redraws and closes
	 * the dialog; the other listed codes log msg.obj, which must be a String, and close the
	 * dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://同步数据结束
				
				Log.d(TAG, (String)msg.obj);
				
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果：" + respondBody);
				// Keeps the cache list, because parseData replaces mDatas with a new list before
				// parsing.
				List<AllRecordData> localDatas = mDatas;
				parseData(respondBody);
				// An empty list comes from a reply without the expected keys, a result other than
				// "0", or a JSON error in the reply loop, and brings back the cache days; when the
				// cache was syncing too, the empty list is drawn.
				if (mDatas.isEmpty() && localDatas != null)
					mDatas = localDatas;

				showRealAndGoalData();
	            initCommonStepMonthView(mDatas);
				
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
		    	
				break;
				
				
				case -1:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;
				
				case -2:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;
				

				case -3:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;
				

				case -4:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;
				

				case 1:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;
				

				case 2:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;

				case 3:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
	 				mProgressDialog.dismiss();
	 			}
				
				break;
				

				case 4:
					Log.d(TAG, (String)msg.obj);
				if(mProgressDialog != null && getActivity() != null){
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
	 * Registers mRecData for the download service's filter once the activity exists; onDestroy
	 * unregisters it, one unregister for each register.
	 */
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		getActivity().registerReceiver(mRecData,DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * A download success closes the dialog and reloads the shown month; a failure closes it and
	 * shows a toast. Other actions in the filter are only logged.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action="+action);
			if("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)){
				
				if(mProgressDialog != null && getActivity() != null){
					mProgressDialog.dismiss();
	 			}
				//重新获取数据
				getSportData();
				
			}else if("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)){
				if(mProgressDialog != null && getActivity() != null){
					mProgressDialog.dismiss();
	 			}
				Toast.makeText(getActivity(),R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Rebuilds mDatas from the cloud reply, one entry per day of the shown month. The reply must
	 * contain the "result", "message" and "data" key strings and a result of "0", or mDatas stays
	 * empty. A JSONException ends the parse and is only printed, which also leaves mDatas empty,
	 * because entries are added only after the reply loop.
	 */
	private void parseData(String respondBody) {
		JSONObject jsonObj;
		try {
			
			mDatas = new ArrayList<AllRecordData>();
			if(respondBody.indexOf("\"result\"") != -1 && 
					respondBody.indexOf("\"message\"") != -1 && 
					respondBody.indexOf("\"data\"") != -1)
			{
				jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");
				mDatas.clear();//清除上次数据
				
				if("0".equals(result)){
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					
					Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
					
					Map<String, Integer> map = new HashMap<String, Integer>();
					if(jsonArray!=null&&!"".equals(jsonArray)&&jsonArray.length()>0){
		        		String day;
		        		
		        		//插入数据
		        		for (int i = 0; i < jsonArray.length(); i++) {
		    				JSONObject json;
		    				json = jsonArray.getJSONObject(i);
		    				
		    				// A missing "steps", "cal" or "days" field throws JSONException, which
		    				// ends the whole parse.
		    				int steps = json.getInt("steps");
		    				double calValue = json.getDouble("cal");//转int之前先double一下
		    				// The cast truncates toward zero, e.g. 123.9 becomes 123.
		    				int cal = (int) calValue;
		    				
		    				// Keeps the text from index 6 on; the lookup below expects a two-digit
		    				// day such as "05", as from an eight-character value ending in 05. A
		    				// later entry for the same day overwrites an earlier one.
		    				day = json.getString("days").substring(6);
		    				
		    				map.put(day, cal);//卡路里-day对应
		    				
		    			}
		        	}
					
					
					//对于一月的天设置
					for (int i = 1; i <= days ; i++) {
						String day = "";
			    		// Only days 1, 7, 13, 19, 25 and 30 get a label; the rest carry an empty
			    		// label, so the chart shows sparse axis text, and unlike the cache list
			    		// these entries can't be matched by label in updatePerDayData.
			    		if(i == 1 
			    			|| i == 7 
			    			|| i == 13 
			    			|| i == 19 
			    			|| i == 25 
			    			|| i == 30)
						{
							day = i + "";
						}
						
			    		String key;
			    		// Zero-pads to match the two-digit keys, e.g. day 5 looks up "05"; a day
			    		// absent from the reply gets 0.
			    		if(i < 10){
			    			key = "0" + i;
			    		}else{
			    			key = i + "";
			    		}
			    			
			    		int cal;
			    		if(map.containsKey(key)){
			    			cal = map.get(key);
			    			AllRecordData mData = new AllRecordData(cal, day);
			    			Log.d(TAG, ">>month" + i+ ":" + map.get(key));
			        		mDatas.add(mData);
			        		
			    		}else{
			    			
			    			AllRecordData mData = new AllRecordData(0, day);
			        		mDatas.add(mData);
			    		}
			    		
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Reloads the goals from preferences and resets the view to the first of the current month on
	 * every resume, so a month chosen earlier is not kept. The label follows the same language
	 * rules as showMonthCalendar, and getSportData then loads the month.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		
		targetSteps = 7000;
		 int total_step =  (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
		 if (total_step > 0) {
			 targetSteps =  total_step;
		 }

		targetCalories = 350;
		 int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
		 if (shpCalories > 0) {
			 targetCalories = shpCalories;
		 }
		
		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.months));
		
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//本月最大多少天
		days = maxDay;
		firstDayOfMonth = calendar.getTime();
		
		Resources res = getResources(); 
        Configuration conf = res.getConfiguration(); 
        String language = conf.locale.getLanguage(); 
        
        Log.d(TAG, "--------language:" + language);
        
        if ("en".equals(language)) {//英语 MMM yyyy
        	SimpleDateFormat startSdf = new SimpleDateFormat("MMM", java.util.Locale.ENGLISH);		  
        	String startDateStr = startSdf.format(calendar.getTime());
        	
        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
        	String yearStr = yearSdf.format(calendar.getTime());
        	
        	textview_bottom.setText(startDateStr + " " + yearStr);	
        	
		}else if ("zh".equals(language)) {//中文 yyyy年MM月01日 - yyyy年MM月dd日
			SimpleDateFormat startSdf = new SimpleDateFormat("MM");		  
        	String startDateStr = startSdf.format(calendar.getTime());
        	
        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
        	String yearStr = yearSdf.format(calendar.getTime());
        	
        	// days was just set from getActualMaximum, so it is the same end day the other methods
        	// compute into tmp.
        	textview_bottom.setText(yearStr+"年"+startDateStr+ "月01日 - " +  yearStr+"年"+startDateStr+"月"+days +"日 ");	
        	
		}else if ("ja".equals(language)) {//日文 yyyy年M月
			SimpleDateFormat startSdf = new SimpleDateFormat("M");		  
        	String startDateStr = startSdf.format(calendar.getTime());
        	
        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
        	String yearStr = yearSdf.format(calendar.getTime());
        	
        	int tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);	        	
        	
			textview_bottom.setText(yearStr+"年"+startDateStr+ "月" + " ");	
			    	
		}else{//其他语言 MMM yyyy
			SimpleDateFormat startSdf = new SimpleDateFormat("MMM");		  
        	String startDateStr = startSdf.format(calendar.getTime());
        	
        	SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");		  
        	String yearStr = yearSdf.format(calendar.getTime());
        	
			textview_bottom.setText(startDateStr +" " + yearStr);
		}
        
        //获取数据
		getSportData();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}
	
	/**
	 * Unregisters the receiver added in onActivityCreated; getActivity() must still return the
	 * host here.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRecData);
		
		super.onDestroy();
	}

}
