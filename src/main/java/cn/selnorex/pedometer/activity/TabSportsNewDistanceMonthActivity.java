/*
 * Shows one calendar month of daily distance as a bar chart inside a fragment, with buttons to
 * move between months and tabs that return to MainActivity's day and week views. A load starts
 * from onResume, from the month buttons or from a successful-download broadcast. It first fills a
 * per-day list from the local cache and draws it. It then asks the cloud service for the same date
 * range, and the handler's success message parses the JSON reply into a new list that replaces the
 * chart. The calendar, firstDayOfMonth and days fields describe the current month and must agree
 * before getSportData runs, because both queries are built from them.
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

import cn.selnorex.pedometer.UI.DistanceRecordMonthView;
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

public class TabSportsNewDistanceMonthActivity extends Fragment{

	private static final String TAG = "TabSportsNewDistanceMonthActivity";
	private View rootView;
	private UIHelper uiHelper;
	private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
	/**
	 * The per-day list the chart is drawn from; set to null by getDataFromLocal when the local
	 * cache reports DBService.SYNCING, and replaced by parseData when the cloud answers.
	 */
	private List<AllRecordData> mDatas;
	private int currentDaySetpsDay = 0;
	private int screenWidth,screenHeight;	
	private ImageButton btn_share;
	private Calendar calendar;
	/**
	 * Length of the displayed month in days; it bounds the per-day lists and the end date of both
	 * queries, so it must be recomputed whenever calendar moves to another month.
	 */
	private int days=28;
	/**
	 * Screen density, stored in a static field by init so every instance shares the last value;
	 * multiplied by dp amounts to get pixels for the chart's size and spacing.
	 */
	public static float scale = 1f;
	private int dayEner;
	private int daySteps;
	/**
	 * 0 selects the R.string.feetmiles unit label and any other value the km label; set in init
	 * from the "heightunit" preference.
	 */
	private int lengthunit=0;

	private int dayTime;
	/**
	 * Reloaded from preferences on every onResume; targetDistance is shown as the goal and passed
	 * to the chart as its standard line.
	 */
	private int targetSteps,targetDistance;
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	
	
	private TextView textview_top;
	private TextView textview_bottom;
	private ImageButton imagebutton_sub;
	private ImageButton imagebutton_add;
	private TextView title;
	private ImageButton btn_left;
	private TextView tv_day;
	private TextView tv_week;
	private TextView tv_months;
	private LinearLayout layout_top_title;
	public boolean loadFinish;
	/**
	 * First day of the displayed month; the local and cloud date ranges both start here.
	 */
	private Date firstDayOfMonth;
	private LinearLayout common_layout;
	private RelativeLayout common_day_layout;
	private TextView common_day_tv_left01;
	private TextView common_day_tv_left02;
	private TextView common_day_tv_right01;
	private TextView common_day_tv_right02;
	private RelativeLayout common_weekAndMonth_layout;
	private TextView common_weekAndMonth_tv_center01;
	private TextView common_weekAndMonth_tv_center02;
	private TextView common_weekAndMonth_tv_center03;
	private LinearLayout common_show_layout;
	/**
	 * Holds "2203" (month view, per the comment in init) while this screen is shown; the tab
	 * handlers overwrite it just before leaving for the other views.
	 */
	private String commonShowType = "";
	private ImageView common_show_split01;
	private ImageView common_show_split02;
	private ImageView common_preAndNext_up;
	private ImageView common_preAndNext_up_down;
	private ImageView common_preAndNext_down;
   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept in a field, so a recreated view hierarchy reuses it and
		// findView, init and setListeners run only once per fragment instance.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
			uiHelper=new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		
		return rootView;
	}

	
	/**
	 * Looks up every widget in rootView, then sizes the chart area and the lower divider from
	 * UIHelper's height scaling so the layout follows the screen height.
	 */
	private void findView(){
		title = (TextView)rootView.findViewById(R.id.title);
		btn_left = (ImageButton)rootView.findViewById(R.id.btn_left);
		layout_top_title = (LinearLayout)rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView)rootView.findViewById(R.id.tv_day);
		tv_week = (TextView)rootView.findViewById(R.id.tv_week);
		tv_months = (TextView)rootView.findViewById(R.id.tv_months);
		textview_top = (TextView)rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView)rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton)rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton)rootView.findViewById(R.id.imagebutton_add);
		
		common_layout = (LinearLayout)rootView.findViewById(R.id.common_layout);
		common_day_layout = (RelativeLayout)rootView.findViewById(R.id.common_day_layout);
		common_day_tv_left01 = (TextView)rootView.findViewById(R.id.common_day_tv_left01);
		common_day_tv_left02 = (TextView)rootView.findViewById(R.id.common_day_tv_left02);
		common_day_tv_right01 = (TextView)rootView.findViewById(R.id.common_day_tv_right01);
		common_day_tv_right02 = (TextView)rootView.findViewById(R.id.common_day_tv_right02);
		common_weekAndMonth_layout = (RelativeLayout)rootView.findViewById(R.id.common_weekAndMonth_layout);
		common_weekAndMonth_tv_center01 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		common_weekAndMonth_tv_center02 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
		common_weekAndMonth_tv_center03 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		// Drops the label to text size 15 when its text is at least 15 characters long, so long
		// translations fit in the center box.
		if(common_weekAndMonth_tv_center01.getText().length()>=15){
			common_weekAndMonth_tv_center01.setTextSize(15);
		}
		common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		common_show_split01 = (ImageView)rootView.findViewById(R.id.common_show_split01);
		common_show_split02 = (ImageView)rootView.findViewById(R.id.common_show_split02);
		common_preAndNext_up = (ImageView)rootView.findViewById(R.id.common_preAndNext_up);
		common_preAndNext_up_down = (ImageView)rootView.findViewById(R.id.common_preAndNext_up_down);
		common_preAndNext_down = (ImageView)rootView.findViewById(R.id.common_preAndNext_down);
		btn_share = (ImageButton)rootView.findViewById(R.id.btn_right_share);
		
		/* 调整Merge中的图片位置 */
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the lower divider down by the scaled height 360, the same offset
		// initCommonDistanceMonthView gives the chart as its top margin.
		lp.setMargins(
				0,
				uiHelper.computeHeightScale(360),
				0,
				0);
		common_show_split02.setLayoutParams(lp);
		
		/* 调整界面高度 */
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
		// Sets the chart container to the scaled height 390 and gives it scaled side margins of 15
		// on each side.
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		Llp.setMargins(								//X方向偏移分辨率全部扩大
				uiHelper.computeHeightScale(15),
				0,
				uiHelper.computeHeightScale(15),
				0);
	}
	
	/**
	 * The dialog is shown before either query; the local data is drawn only when getDataFromLocal
	 * left mDatas non-null, and the cloud request is sent in both cases.
	 */
	private void getSportData(){
		showProgressDialog();
		// The database's days show at once; the cloud's answer replaces them when it comes.
		getDataFromLocal();
		if(mDatas != null){
			showRealAndGoalData();
			initCommonDistanceMonthView(mDatas);
		}
		getCloudSportData(calendar);
	}
	
	/**
	 * Builds mDatas as one entry per day of the month, each starting at distance 0, then copies
	 * the distance of each cached record onto its day. When the cache reports DBService.SYNCING it
	 * leaves mDatas null instead.
	 */
	private void getDataFromLocal(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		String year_month = sdf2.format(firstDayOfMonth);
		Date w_begin = firstDayOfMonth;
		String startTime = sdf.format(w_begin);
		// The end date is built from the day count, not formatted from a date; for February 2016
		// with days = 29 the range is "2016-02-01" to "2016-02-29".
		String endTime = year_month+"-"+days;
		
		List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
		// A one-element array that the DB call fills with its status code, since the method's
		// return value is the list itself.
		int[] re = {0};
		mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime,re);//获取本地同步(锁定)的数据
	    // A return code of 2000 from the local cache skips the local build, drops the previous
	    // month's records and makes sure a progress dialog is shown.
	    if(re[0] != DBService.SYNCING){
		Log.d(TAG,"return value: " + re[0]);
		mDatas = new ArrayList<AllRecordData>();
		
		/*	新建实例对象时，默认数值都是0，从0开始	*/
		mDatas.clear();
		// Day labels are String.valueOf(i) with no leading zero ("1" to "31"), which is the form
		// updatePerDayData matches against.
		for(int i=1;i<=days;i++){
			String daystr = String.valueOf(i);
			mDatas.add(new AllRecordData(0, daystr));
		}
		if(mSportDataCaches!=null){
			//获取到的数据按“天”汇总
			Calendar cal1 = Calendar.getInstance();
			// Reading the day in GMT matches the epoch-day arithmetic below, so the day of month
			// does not shift with the device's time zone.
			cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
			for(SportDataCache mpData : mSportDataCaches){
				int sportDataSteps = mpData.sportDataSteps;
				int sportDataCal = mpData.sportDataCal;
				float sportDataDis = mpData.sportDataDis;
				// sportDataDate counts whole days since 1970-01-01; for example 17000 days ×
				// 86,400,000 ms lands on 2016-07-18 in GMT, so the record goes to day "18".
				cal1.setTimeInMillis(mpData.sportDataDate * 3600L * 24L*1000L);
				String day = String.valueOf(cal1.get(Calendar.DAY_OF_MONTH));
				// Only the distance is copied onto the day; when two cached records fall on the
				// same day, the later one overwrites the earlier one.
				updatePerDayData(day,sportDataDis);
			}
		}
		
	} else {
		// A null list tells getSportData to skip drawing, and the handler to keep whatever
		// parseData builds without a local fallback.
		mDatas = null;
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			showProgressDialog();
		}
	}

	}

	/**
	 * Finds the first entry whose label equals the given day and sets its distance; does nothing
	 * when mDatas is null or no label matches.
	 */
	private void updatePerDayData(String day, float distance){
	
				if(mDatas == null){
					return;
				}
				for(AllRecordData ad:mDatas){
					if(ad.date.equals(day)){
						ad.dist = distance;
						break;
					}
				}
		
	}

	/**
	 * Sets up the month-only layout and creates the two DB services. onResume's getSportData uses
	 * them, so this must run first, which onCreateView ensures because it runs before onResume.
	 */
	private void init() {
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
		textview_top.setVisibility(View.GONE);
		
		String sunit = (String)ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
		// A missing preference leaves lengthunit at 0; "0" keeps it at 0 and any other stored
		// string makes it 1.
		if(sunit!=null){
			if(sunit.equals("0")) lengthunit = 0;
			else lengthunit = 1;
		}
		commonShowType = "2203";	//月视图
		
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Width is read here and later used by initCommonDistanceMonthView to size the chart.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG, ">>width:"+screenWidth+"|height:"+screenHeight);
		scale = dm.density;
		
		common_show_split01.setVisibility(View.GONE);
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
	 * Registers the shared click handler on the back, share, previous and next month buttons and
	 * on the day and week tabs.
	 */
	public void setListeners() {
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_share.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_week.setOnClickListener(clickLister);
	}
	
	private View.OnClickListener dateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.textview_top:
				
				Calendar cal = Calendar.getInstance();
			    cal.setTime(calendar.getTime());
			    DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if(view.isShown()){

							SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
							s1.setTimeZone(TimeZone.getDefault());
							Date date1 = null;
							try {
								date1 = s1.parse(new StringBuilder()
										.append(year)
										.append(String.format("%02d", monthOfYear+1))
										.append(String.format("%02d", dayOfMonth))
										.toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}

							int offset = (int)(TimesrUtils.getUnixDate(date1.getTime()/1000L)-TimesrUtils.getUnixDate(System.currentTimeMillis()/1000L));
							if(offset > 0){
								Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
							}else{
								showMonthData(date1);
								getSportData();
							}
						}
						
					}
				};
				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), d, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				
				datePickerDialog.show();
				break;
			default:
				break;
			}
		}
    };
    
    
	/**
	 * Handles navigation. The month buttons move calendar and reload, and the back button and the
	 * two tabs restart MainActivity with a dateType extra and finish the host activity.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				// Returns to MainActivity with an empty dateType and finishes the current
				// activity.
				Intent mIntent = new Intent(getActivity(), MainActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putString("dateType","");
		        mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				break;
			case R.id.btn_right_share:
				CommonUtil.showShareView(getActivity());
				break;
			case R.id.imagebutton_sub:
				// Moving back always succeeds, so the reload runs without checking the result.
				showMonthCalendar(-1);
				
				getSportData();
				
				break;
			case R.id.imagebutton_add:
				// Moving forward fails and is reverted when the next month starts after now, and
				// the reload runs only on success.
				boolean b = showMonthCalendar(1);
				if(b){
					getSportData();
				}
				
				break;

			case R.id.tv_day:
				commonShowType = "2201";
				Log.d(TAG, ">>从周下滑到天："+commonShowType);
				
				// Restarts MainActivity with dateType "2201" and finishes this activity, sliding
				// the new screen in from the top.
				Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle1 = new Bundle();
		        bundle1.putString("dateType","2201");
		        mIntent1.putExtras(bundle1);
				getActivity().startActivity(mIntent1);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
	
			case R.id.tv_week:
				commonShowType = "2202";
				Log.d(TAG, ">>从月下滑到周："+commonShowType);
				
				// Same as the day tab but with dateType "2202".
				Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
				Bundle bundle2 = new Bundle();
		        bundle2.putString("dateType","2202");
		        mIntent2.putExtras(bundle2);
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				break;
			}
		}
	};
	
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				x1 = event.getX();
				y1 = event.getY();
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				x2 = event.getX();
				y2 = event.getY();
				Log.d(TAG, ">>>>y1:"+y1+"|y2:"+y2);
				if(!(y1 - y2 > 200)){
					//下滑：从月切换到周
					if(y2 - y1 > 200){
						calendar.setTime(new Date());
						if("2203".equals(commonShowType)){
							commonShowType = "2202";
							Log.d(TAG, ">>从月下滑到周："+commonShowType);
							
							Intent mIntent = new Intent(getActivity(), MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("dateType","2202");
							mIntent.putExtras(bundle);
							getActivity().startActivity(mIntent);
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Moves calendar to the first day of the month containing date1 and relabels the header. If
	 * that first day is after now, it shows a toast, steps one month back from that month and
	 * returns false without touching firstDayOfMonth or days.
	 */
	public boolean showMonthData(Date date1){
		calendar.setTime(date1);
		// Setting day 1 first makes the future check compare month starts, so any date in the
		// current month passes.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		if(calendar.getTime().getTime()>new Date().getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			return false;
		}else{
			
			textview_top.setText(getString(R.string.months));
			Resources res = getResources();  
	        Configuration conf = res.getConfiguration();  
	        String language = conf.locale.getLanguage();
	        Log.d(TAG, "--------language:"+language);
	        //英文
			if("en".equals(language)){
				 String month=new SimpleDateFormat("MMM",Locale.ENGLISH).format(calendar.getTime());    
				 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
				 textview_bottom.setText(month+" "+year);
			}
			 else if("zh".equals(language)){
				String month=new SimpleDateFormat("MM").format(calendar.getTime());    
				String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
				int days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
				textview_bottom.setText(year+"年"+month+"月 ");
			}
			else{
				 String month=new SimpleDateFormat("MMM").format(calendar.getTime());    
				 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
			     textview_bottom.setText(month+" "+year);
			}
			
			// These two fields must be updated together, as the local and cloud queries read both.
			firstDayOfMonth = calendar.getTime();
			days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
			Log.d(TAG, ">>>>>>>>>>>>>>>>days:"+days);
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	} 
    
	/**
	 * Shifts calendar by type months (−1 or +1 from the buttons) and relabels the header. When the
	 * new month begins after now it restores the previous month and returns false, so callers skip
	 * the reload.
	 */
	public boolean showMonthCalendar(int type){
		// Pinning to day 1 before adding keeps the shift from spilling over: Jan 31 plus one month
		// would otherwise roll into March in a short February.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, type);
		// Example: on 2016-03-01 with type 1 the calendar becomes 2016-04-01; if today is in March
		// that is in the future, so it goes back to 2016-03-01 and returns false.
		if(calendar.getTime().getTime()>new Date().getTime()){
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			return false;
		}else{
			
			textview_top.setText(getString(R.string.months));
			Resources res = getResources();  
	        Configuration conf = res.getConfiguration();  
	        String language = conf.locale.getLanguage();
	        Log.d(TAG, "--------language:"+language);
	        //英文
			if("en".equals(language)){
				 String month=new SimpleDateFormat("MMM",Locale.ENGLISH).format(calendar.getTime());    
				 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
				 textview_bottom.setText(month+" "+year);
			}
			 else if("zh".equals(language)){
				String month=new SimpleDateFormat("MM").format(calendar.getTime());    
				String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
				int days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
				textview_bottom.setText(year+"年"+month+"月 ");
			}
			else if("ja".equals(language)){
				 String month=new SimpleDateFormat("M").format(calendar.getTime());    
				 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
				 int days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
				textview_bottom.setText(year+"年"+month+"月 ");
			}
			else{
				 String month=new SimpleDateFormat("MMM").format(calendar.getTime());    
				 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
			     textview_bottom.setText(month+" "+year);
			}
			
			firstDayOfMonth = calendar.getTime();
			days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
			Log.d(TAG, ">>>>>>>>>>>>>>>>days:"+days);
		}
		return true;
	}
	/**
	 * Reloads the goals, resets calendar to the first day of the current month, relabels the
	 * header and starts a full load. Any month the user had moved to is therefore dropped on each
	 * resume.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");

		// The preference replaces the default of 7000 only when it is positive; 0 or a negative
		// value keeps 7000.
		targetSteps = 7000;//默认固定值
		int total_step = (Integer)ConfigHelper.getSharePref(getActivity(),"setting","total_target_steps_key", ConfigHelper.DATA_INT);
		if(total_step > 0 ){
			targetSteps = total_step;
		}
		
		// The stored distance goal is used only when positive, otherwise 5.
		targetDistance = 5;//默认固定值
		int shpDistance = (Integer)ConfigHelper.getSharePref(getActivity(),"setting","total_target_distance_key",ConfigHelper.DATA_INT);
		if(shpDistance > 0){
			targetDistance = shpDistance;
		}
		title.setText(R.string.sports_title);
		textview_top.setText(getString(R.string.months));
		// The calendar is created here and not in init, so the click handlers must not run before
		// the first onResume.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
		firstDayOfMonth = calendar.getTime();
		
		Resources res = getResources();  
        Configuration conf = res.getConfiguration();  
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:"+language);
        //英文
		if("en".equals(language)){
			 String month=new SimpleDateFormat("MMM",Locale.ENGLISH).format(calendar.getTime());    
			 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
			 textview_bottom.setText(month+" "+year);
		}
		 else if("zh".equals(language)){
			String month=new SimpleDateFormat("MM").format(calendar.getTime());    
			String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
			textview_bottom.setText(year+"年"+month+"月 ");
		}else if("ja".equals(language)){
			 String month=new SimpleDateFormat("M").format(calendar.getTime());    
			 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
			 int days = calendar.getActualMaximum( Calendar.DAY_OF_MONTH);
			textview_bottom.setText(year+"年"+month+"月 ");
		}
		else{
			 String month=new SimpleDateFormat("MMM").format(calendar.getTime());    
			 String year=new SimpleDateFormat("yyyy").format(calendar.getTime());    
		     textview_bottom.setText(month+" "+year);
		}
		getSportData();
		super.onResume();
	}
	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");

		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onActivityCreated; the two calls pair up over the
		// fragment's lifetime.
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}
	
	private class CommonThreadGetDBData extends Thread{

		@Override
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			mAllRecordDataList.clear();
			currentDaySetpsDay = 0;
			mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList(days,firstDayOfMonth));
			Logger.i(TAG,  "currentDaySetpsDay="+currentDaySetpsDay+" size="+mAllRecordDataList.size());
			currentDaySetpsDay+=7;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showRealAndGoalData();
					Log.d(TAG, ">>commonShowType:"+commonShowType);
					
					if("2203".equals(commonShowType)){
						ArrayList<AllRecordData> allDatas = new ArrayList<AllRecordData>();
						for(int i=0;i<mAllRecordDataList.size();i++){
							allDatas.add(mAllRecordDataList.get(i));
						}
						initCommonDistanceMonthView(allDatas);
						loadFinish = true;
					}
				
				}
			});
			
		}
	}
	
	/**
	 * Replaces whatever chart the container holds with a new DistanceRecordMonthView built from
	 * allDatas and the current distance goal.
	 */
	private void initCommonDistanceMonthView(List<AllRecordData> allDatas){
		// Removing the old views first keeps repeated loads (local first, then cloud) from
		// stacking charts in the container.
		common_show_layout.removeAllViews();
		DistanceRecordMonthView allView = new DistanceRecordMonthView(rootView.getContext());
		// Width is the screen minus 40 dp; for example 1080 px at density 3 gives 960 px. The 5 dp
		// bar spacing below becomes 15 px at the same density.
		allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth - scale*40), uiHelper.computeHeightScale(380)));
		allView.setContentSize((int)(screenWidth - scale*40), uiHelper.computeHeightScale(380));
		allView.setMarginTop(uiHelper.computeHeightScale(360));
		allView.setSpace((int)(scale*5));

		allView.setData(allDatas);
		allView.setStandard(targetDistance);
		common_show_layout.addView(allView);
	}
	
	/**
	 * Asks the cloud service for the whole displayed month, from 00:00:00 on the first day to
	 * 23:59:59 on the last. The reply arrives later through mHandler, not through a return value.
	 */
	public void getCloudSportData(Calendar calendar){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		String year_month = sdf2.format(firstDayOfMonth);
		Date w_begin = firstDayOfMonth;
		
		String startTime = new StringBuilder()
		.append(sdf.format(w_begin))
		.append(" 00:00:00")
		.toString();
		// Example: for February 2016 with days = 29 the range is "2016-02-01 00:00:00" to
		// "2016-02-29 23:59:59".
		String endTime = new StringBuilder()
		.append(year_month)
		.append("-")
		.append(days)
		.append(" 23:59:59")
		.toString();
		// A new service is created on each call and given mHandler, so its result message is
		// handled on the main thread.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSportData(startTime, endTime, "1");//参数努力切记不要传错
		// This copies the field right after the request call; the handler reads
		// cloudDataService.respondBody again when message 0 arrives and parses that value.
		respondBody = cloudDataService.respondBody;
		Log.d(TAG,">>respondBody:"+respondBody);
	}
	
	/**
	 * Switches the summary area to the week/month layout, colors the three center labels, and
	 * shows targetDistance with the unit chosen by lengthunit. The text is set only while the
	 * fragment is attached to an activity, since getString needs one.
	 */
	public void showRealAndGoalData() {
		common_day_layout.setVisibility(View.GONE);
		common_weekAndMonth_layout.setVisibility(View.VISIBLE);
			
		common_weekAndMonth_tv_center01.setTextColor(Color.parseColor("#FBB040"));
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#FBB040"));
		common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#FBB040"));
		
		if (getActivity() != null) {
			
			// Both branches show the same number; only the unit label differs between lengthunit 0
			// and any other value.
			if(lengthunit == 0){
				common_weekAndMonth_tv_center03.setText(getString(R.string.feetmiles).toLowerCase());
				common_weekAndMonth_tv_center02.setText(""+targetDistance);
			}else{
				common_weekAndMonth_tv_center03.setText(getString(R.string.km).toLowerCase());
				common_weekAndMonth_tv_center02.setText(""+targetDistance);
			}
		}
		common_show_layout.setVisibility(View.VISIBLE);
	}
	
	private ProgressDialog mProgressDialog = null;
	/** 云端同步返回的响应体 **/
	public String respondBody = "";
	private CloudDataService cloudDataService;
	private SportsEveryDate mSportsEveryDate;
	private DBService dbService;
	private DBService2 dbService2;
	/**
	 * Creates a new dialog through DialogUtil and keeps it in mProgressDialog, where the handler
	 * and the broadcast receiver find it to dismiss it.
	 */
	public void showProgressDialog() { // 显示ProgressDialog
		if(getActivity() !=null){
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(),title,message);
			// Touches outside the dialog do not close it, so it stays up until a handler or
			// receiver path dismisses it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			if(getActivity()!=null){
				mProgressDialog.show();
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The filter comes from DownloadSportDataService, so this fragment hears that service's
		// download results; onDestroy undoes this registration.
		getActivity().registerReceiver(mRecData,
				DownloadSportDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}
	
	/** 广播接收器 **/
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			// On a successful download, the dialog is dismissed and a full reload starts, which
			// shows a new dialog and queries both the cache and the cloud again.
			if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {// 下载成功
				if(mProgressDialog != null){
					if(getActivity() != null){
						mProgressDialog.dismiss();						
					}
				}
				getSportData();
			} else if("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)){//下载失败
				if(mProgressDialog != null){
					if(getActivity() != null){
						mProgressDialog.dismiss();						
					}
				}
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Receives the cloud service's result codes. Code 0 parses the reply and redraws the chart;
	 * every other code listed here only logs msg.obj and dismisses the dialog.
	 */
	public Handler mHandler = new Handler() {// 该handler运行在主线程中(UI线程中),接收外部线程数据更新UI
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 执行成功
				// 获取返回的数据，解析数据，刷新UI
				Log.d(TAG, (String) msg.obj);
				// The reply body is read from the service at this point, when the success message
				// arrives.
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果："+respondBody);
				// Keeps the local list because parseData always replaces mDatas with a new list.
				List<AllRecordData> localDatas = mDatas;
				parseData(respondBody);
				// If the cloud reply gave no days (missing keys or a result other than "0"), the
				// local list is drawn again instead of an empty chart; when there was no local
				// list, the empty one is drawn.
				if (mDatas.isEmpty() && localDatas != null)
					mDatas = localDatas;
				showRealAndGoalData();
				initCommonDistanceMonthView(mDatas);
				if(mProgressDialog != null){
					if(getActivity() != null){
						mProgressDialog.dismiss();						
					}
				}
				break;
			case -4:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case 1:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case 2:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				if (mProgressDialog != null) {
					if (getActivity() != null) {
						mProgressDialog.dismiss();
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Turns the cloud reply into one AllRecordData per day of the month, taking the distance from
	 * the reply and 0.0 for days it lacks. mDatas is reset to an empty list first, so every early
	 * exit leaves it empty.
	 */
	private void parseData(String respondBody){
        try{
        	mDatas = new ArrayList<AllRecordData>();

			int i = 0;
        	// The reply must contain all three quoted keys as text before it is parsed; if any is
        	// missing the method returns with mDatas empty.
        	if(respondBody.indexOf("\"result\"") == -1 ||
        			respondBody.indexOf("\"message\"") == -1 ||
        			respondBody.indexOf("\"data\"") == -1){
        		
        		return;
        	}
			JSONObject jsonObj = new JSONObject(respondBody);
			String result = jsonObj.getString("result");
			
			mDatas.clear();
			// Only result "0" fills the list; any other result leaves it empty.
			if("0".equals(result)){

				JSONArray jsonArray = jsonObj.getJSONArray("data");
				Log.d(TAG,">>jsonArray Length:"+jsonArray.length());
				Map<String,Double> map = new HashMap<String,Double>();
				if(jsonArray==null||"".equals(jsonArray)||jsonArray.length()<=0){
					
				}else{
					for(i=0;i<jsonArray.length();i++){
						JSONObject json = jsonArray.getJSONObject(i);
						int step = json.getInt("steps");
						int cal = json.getInt("cal");
						double dis = json.getDouble("dist");
						// Example: "20161025".substring(6) gives "25", so days are keyed by their
						// two-digit day; a repeated day in the array keeps the last distance.
						String days = json.getString("days");  //格式如：20161025
						days = days.substring(6);
						map.put(days, dis);
					}
				}
				// The String named days in the loop above is local to that loop, so this bound is
				// the field holding the month's length.
				for(i=1;i<=days;i++){
					String day = "";
					// Only these days get a visible label, which thins the axis text; every other
					// day gets an empty label but still a bar.
					if(i == 1||i==7||i==13||i==19||i==25||i==30){
						day = i+"";
					}
					String daystr = "";
					// Pads single-digit days to match the map keys, e.g. day 5 is looked up as
					// "05".
					if(i<10) daystr = "0"+String.valueOf(i);
					else daystr = String.valueOf(i);
					if(map.containsKey(daystr)){
						AllRecordData mData = new AllRecordData(0,day, map.get(daystr));
						Log.d(TAG, ">>month"+i+":"+map.get(daystr));
						mDatas.add(mData);
					}else{
						AllRecordData mData = new AllRecordData(0,day, 0.0);
						mDatas.add(mData);
					}
				}
			}
        }catch (JSONException e) {
			// A JSON error is only logged, and mDatas keeps whatever entries were added before it.
			e.printStackTrace();
		}
		
	}

	
}
