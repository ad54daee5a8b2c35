/*
 * Shows one week of sleep totals as a bar chart and compares them with a sleep target in hours. On
 * each resume it reads the target from shared preferences, writes a header for the week that
 * contains `calendar`, and asks `CloudDataService` for that week's totals. The reply comes back
 * through `mHandler`: code 0 parses `respondBody` into `mDatas` (one entry per day, Monday first)
 * and rebuilds the `AllSleepRecordView`. The arrow buttons move `calendar` by seven days and
 * refuse to go past the current time. The day and month tabs, and vertical swipes, restart
 * `MainActivity` with a `dateType` extra. A broadcast receiver fetches the data again when a sleep
 * download finishes.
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

import cn.selnorex.pedometer.UI.AllSleepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSleepDataService;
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
 * Lifecycle order matters: `onCreateView` builds the views and `calendar`, `onActivityCreated`
 * registers `mRecData`, `onResume` computes the week and starts the fetch, and `onDestroy`
 * unregisters the receiver.
 */
public class TabSportsNewSleepWeekActivity extends Fragment{
	
	private static final String TAG = "TabSportsNewSleepWeekActivity";
	private TextView title;
	private ImageButton btn_left;
	private ImageButton btn_right_share;
	
	/**
	 * The date the shown week is derived from. `showWeekCalendar`, the date picker and a downward
	 * swipe move it, so every header and fetch follows its value.
	 */
	private Calendar calendar= null;
	
	private GlobalApp app;
	
	/** 上半部分数据 **/
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    
    /** 中间部分数据 **/
    private LinearLayout common_layout;
    // ======================
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;
    private TextView common_day_tv_right01;
    private TextView common_day_tv_right02;
    // ======================
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01;
    private TextView common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;
    // ======================
    private LinearLayout common_show_layout;
    private ImageView common_show_split01;
    private ImageView common_show_split02;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;
    private UIHelper uiHelper;
    private View rootView;

    private DBService dbService=null;
    private DBService2 dbService2 = null;

    /**
     * Filled by `CommonThreadGetDBData` on a worker thread and emptied on the UI thread after a
     * copy has been handed to the chart.
     */
    private List<AllSleepRecordData> mAllSleepRecordDataList = new LinkedList<AllSleepRecordData>();
    
    /**
     * Offset passed to `dbService.getAllSleepRecordDataList`; it grows by 7 after each load, so
     * repeated loads read successive seven-record blocks.
     */
    private int currentDaySleepsDay = 0;
    
    /**
     * Set to "4402" in `init` to mark week mode. The touch listener only acts while it still holds
     * "4402", and the tab clicks overwrite it just before they leave.
     */
    private String commonShowType = "";

    private int screenWidth, screenHeight;
    /**
     * Static display density, written in `init` and used to turn dp-like sizes into pixels. For
     * example, 20*scale gives 60 px at density 3.
     */
    public static float scale=1;
    /**
     * Replaced by each `showProgressDialog` call, so only the most recent dialog can be dismissed
     * by the handler or the receiver.
     */
    private ProgressDialog mProgressDialog=null;		//进行中的提示框变量；
    /**
     * Seven per-day entries, Monday through Sunday, built by `parseData` or `getDataFromLocal` and
     * handed directly to the chart.
     */
    private List<AllSleepRecordData> mDatas;	
    /**
     * `loadSleepFinish` gates `MySleepLoadCallBack`. It starts as false, so `load()` starts no
     * thread until something sets it to true.
     */
    public boolean loadSleepFinish,loadFinish;
    private int targetSleep;
    /**
     * Start of the displayed week. `getCloudSleepData`, `getDataFromLocal` and the DB thread all
     * read it, so it must be set before any of them runs.
     */
    private Date firstDayOfWeek=null;
    
    public String respondBody="";
    /**
     * A new instance is created for each request; case 0 of `mHandler` reads `respondBody` from
     * whichever instance is stored here at that moment.
     */
    private CloudDataService cloudDataService;    
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `calendar` is reset to now whenever the fragment is attached, so a recreated view starts
		// again on the current week.
		if(getActivity()!=null){
			app = (GlobalApp)getActivity().getApplication();
			calendar= Calendar.getInstance();
		}
		// The inflated view is kept across calls, so `findView`, `init` and `setListeners` run
		// only for the first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sports_view_new_step_day, container,false);
			calendar= Calendar.getInstance();
			uiHelper = new UIHelper(getActivity());
			findView();
			init();
			setListeners();
		}
		return rootView;
	}
	
	/**
	 * Binds every widget from `rootView`, then sizes the chart area with
	 * `uiHelper.computeHeightScale` so that it scales with screen height.
	 */
	private void findView(){

		title = (TextView) rootView.findViewById(R.id.title);
		btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
		btn_right_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
		layout_top_title = (LinearLayout)rootView.findViewById(R.id.layout_top_title);
		tv_day = (TextView) rootView.findViewById(R.id.tv_day);
		tv_week = (TextView) rootView.findViewById(R.id.tv_week);
		tv_months = (TextView) rootView.findViewById(R.id.tv_months);
		textview_top = (TextView) rootView.findViewById(R.id.textview_top);
		textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
		imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
		imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);
		common_layout = (LinearLayout)rootView.findViewById(R.id.common_layout);
        common_day_layout = (RelativeLayout)rootView.findViewById(R.id.common_day_layout);
	    common_day_tv_left01 = (TextView)rootView.findViewById(R.id.common_day_tv_left01);
	    common_day_tv_left02 = (TextView)rootView.findViewById(R.id.common_day_tv_left02);
	    common_day_tv_right01 =(TextView)rootView.findViewById(R.id.common_day_tv_right01);
	    common_day_tv_right02 = (TextView)rootView.findViewById(R.id.common_day_tv_right02);
	    common_weekAndMonth_layout = (RelativeLayout)rootView.findViewById(R.id.common_weekAndMonth_layout);
	    common_weekAndMonth_tv_center01 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
	    common_weekAndMonth_tv_center02 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
	    common_weekAndMonth_tv_center03 = (TextView)rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
	    // Shrinks the preset centre label to 15sp when its layout text is 15 characters or longer,
	    // so long translations still fit.
	    if(common_weekAndMonth_tv_center01.getText().length()>=15){
        	common_weekAndMonth_tv_center01.setTextSize(15);
        }
	    common_show_layout = (LinearLayout)rootView.findViewById(R.id.common_show_layout);
	    common_show_split01 = (ImageView)rootView.findViewById(R.id.common_show_split01);
	    common_show_split02 = (ImageView)rootView.findViewById(R.id.common_show_split02);
	    common_preAndNext_up = (ImageView)rootView.findViewById(R.id.common_preAndNext_up);
	    common_preAndNext_up_down = (ImageView)rootView.findViewById(R.id.common_preAndNext_up_down);
	    common_preAndNext_down = (ImageView)rootView.findViewById(R.id.common_preAndNext_down);
	    // Places the lower divider 360 scaled units from the top, the same offset
	    // `initAllSleepView` gives the chart as its top margin.
	    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
		common_show_split02.setLayoutParams(lp);              
		// The cast only holds if `common_show_layout` sits inside a `FrameLayout`. The container
		// height is set to 390 scaled units so that the 380-unit chart fits inside it.
		FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams)common_show_layout.getLayoutParams();
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
		Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
	}
	
	/**
	 * Puts the shared day/week/month layout into week mode: the week tab is highlighted, the day
	 * panel is hidden, the week/month panel is shown and the previous/next arrow images are
	 * hidden.
	 */
	private void init(){
		title.setVisibility(View.GONE);
		layout_top_title.setVisibility(View.VISIBLE);
		tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
		textview_top.setVisibility(View.GONE);
		commonShowType="4402";
		DisplayMetrics dm = new DisplayMetrics();
		// The `DisplayMetrics` allocated just above is replaced by the resource metrics, which
		// hold the real pixel size and density.
		dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:"+screenWidth+"|height:"+screenHeight);
        // Must run before `initAllSleepView`, because the chart width and spacing multiply by
        // `scale`.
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
	 * Only `btn_left`, the two arrows, share and the day and month tabs get `clickLister`.
	 * `tv_week` gets no listener.
	 */
	public void setListeners(){
		btn_left.setOnClickListener(clickLister);
		imagebutton_sub.setOnClickListener(clickLister);
		imagebutton_add.setOnClickListener(clickLister);
		btn_right_share.setOnClickListener(clickLister);
		tv_day.setOnClickListener(clickLister);
		tv_months.setOnClickListener(clickLister); 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reloads the week on each resume. The target falls back to 8 hours when the stored value is
	 * zero or negative, or unset (read as -1). The header text is built from the week that
	 * contains calendar. showWeekCalendar(0) then re-derives firstDayOfWeek before getSleepData
	 * sends the request.
	 */
	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		targetSleep=8;
		int shpSleep=(Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key",ConfigHelper.DATA_INT);
		if(shpSleep>0){
			targetSleep=shpSleep;
		}
		title.setText(getString(R.string.sports_title));
		textview_top.setText(getString(R.string.week));
		Log.d(TAG,"<<==Global App:"+app);
		Log.d(TAG,"<<==date:"+new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
		
		// `firstDayOfWeek` is recomputed from `calendar` here so that the header below and the
		// fetch agree on one week.
		firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
		Log.d(TAG,"<<==firstDayOfWeek:"+firstDayOfWeek);
		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
		Resources res = getResources(); 
		Configuration conf = res.getConfiguration(); 
		String language = conf.locale.getLanguage();
		Log.d(TAG,"--------language:"+language);
		// English header with ordinal suffixes. The days are zero-padded, so a week from March 30
		// to April 5, 2015 reads "March 30th - April 05th 2015". Day 11 falls to the default case
		// and gets "th". The year comes from `calendar`, not from the week bounds.
		if ("en".equals(language)) {
			String month_b = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_begin);
			String month_e = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_end);
			String day_b = new SimpleDateFormat("dd").format(w_begin);
			String day_e = new SimpleDateFormat("dd").format(w_end);
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			String day1 = null;
			switch (Integer.parseInt(day_b)) {
			case 1:
			case 21:
			case 31:day1 = day_b+"st - ";break;
			case 2:
			case 22:day1 = day_b+"nd - ";break;
			case 3:
			case 23:day1 = day_b+"rd - ";break;
			default:day1 = day_b+"th - ";break;
			}
			String day2 = null;
			switch (Integer.parseInt(day_e)) {
			case 1:
			case 21:
			case 31:day2 = day_e+"st ";break;
			case 2:
			case 22:day2 = day_e+"nd ";break;
			case 3:
			case 23:day2 = day_e+"rd ";break;
			default:day2 = day_e+"th ";break;
			}
			textview_bottom.setText(month_b+" "+day1+month_e+" "+day2+year); 
		} else if ("zh".equals(language)) {
			String month_b = new SimpleDateFormat("MM").format(w_begin);
			String month_e = new SimpleDateFormat("MM").format(w_end);
			String day_b = new SimpleDateFormat("dd").format(w_begin);
			String day_e = new SimpleDateFormat("dd").format(w_end);
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(year+"年"+month_b+"月"+day_b+"日 - "+month_e+"月"+day_e+"日 ");
		}else if ("ja".equals(language)) {
			String month_b = new SimpleDateFormat("M").format(w_begin);
			String month_e = new SimpleDateFormat("M").format(w_end);
			String day_b = new SimpleDateFormat("d").format(w_begin);
			String day_e = new SimpleDateFormat("d").format(w_end);
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(year+"年"+month_b+"月"+day_b+"日 - "+month_e+"月"+day_e+"日 ");
		}else {
			String month_b = new SimpleDateFormat("MMMM").format(w_begin);
			String month_e = new SimpleDateFormat("MMMM").format(w_end);
			String day_b = new SimpleDateFormat("dd").format(w_begin);
			String day_e = new SimpleDateFormat("dd").format(w_end);
			String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
			textview_bottom.setText(day_b+" "+month_b+" - "+day_e+" "+month_e+" "+year);
		}
		// An offset of 0 leaves `calendar` where it is, so this call only takes the rejection
		// branch if `calendar` is later than now.
		showWeekCalendar(0);
		getSleepData();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}
	
	/**
	 * Rebuilds the chart from scratch on each call; removing the old views first keeps exactly one
	 * chart in the container.
	 */
	private void initAllSleepView(List<AllSleepRecordData> allDatas){
		common_show_layout.removeAllViews();
    	AllSleepRecordView allView= new AllSleepRecordView(rootView.getContext());
    	// The width is the screen width minus 20dp. For example, 1080 px at density 3 gives
    	// 1080-60 = 1020 px. The height is 380 scaled units.
    	allView.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth-(20*scale)), uiHelper.computeHeightScale(380)));
    	allView.setContentSize((int)(screenWidth-(20*scale)), uiHelper.computeHeightScale(380));
    	// The top margin matches the 360-unit position of `common_show_split02` set in `findView`.
    	allView.setMarginTop(uiHelper.computeHeightScale(360));
    	allView.setSpace((int)(18*scale));
    	allView.setData(allDatas);
    	// `targetSleep` is in hours; the view receives it as the reference level for the bars.
    	allView.setStandard(targetSleep);
    	common_show_layout.addView(allView);
	}
	
	/**
	 * Turns a chart load request into at most one running DB thread: the flag is cleared before
	 * the thread starts and set again only after its UI update.
	 */
	private class MySleepLoadCallBack implements AllSleepRecordView.LoadCallBack{

		@Override
		public void load() {
			if(loadSleepFinish){
				Logger.i(TAG, "MySleepLoadCallBack-->");
				loadSleepFinish=false;
				new CommonThreadGetDBData().start();
			}
		}
	}
	/**
	 * Loads seven records from the local database for the block at `currentDaySleepsDay` relative
	 * to `firstDayOfWeek`, then moves the offset on by 7.
	 */
	private class CommonThreadGetDBData extends Thread {
		public synchronized void run() {
			Log.d(TAG, ">>进入CommonThreadGetDBData：");
			mAllSleepRecordDataList.clear();
			mAllSleepRecordDataList.addAll(0, dbService.getAllSleepRecordDataList(currentDaySleepsDay, 7,firstDayOfWeek));
			Logger.i(TAG, "currentDaySleepsDay="+currentDaySleepsDay+" mAllSleepRecordDataList="+mAllSleepRecordDataList.size());
			currentDaySleepsDay+=7;
			// View updates must happen on the UI thread, so the results are posted there through
			// the activity.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					 showRealAndGoalData();
					 // The chart gets a separate copy because the shared list is cleared right
					 // after this hand-off.
					 ArrayList<AllSleepRecordData> allDatas = new ArrayList<AllSleepRecordData>();
					 for(int i=0;i<mAllSleepRecordDataList.size();i++){
				    	allDatas.add(mAllSleepRecordDataList.get(i));
				     }
				     initAllSleepView(allDatas);
					loadSleepFinish=true;
					mAllSleepRecordDataList.clear();
				}
			});
		}
	}
	/**
	 * Switches to the week/month panel and shows the target hours in purple, followed by a grey
	 * "hours sleep" label.
	 */
	public void showRealAndGoalData(){
		common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
		common_weekAndMonth_tv_center02.setText(targetSleep+"");
		common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#7661AA"));
		// `getString` needs an attached fragment, so the label is only set while `getActivity()`
		// is non-null.
		if(getActivity() != null)
			common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours) + " " + getString(R.string.bar_title_sleep));
		common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#A8A8A8"));
        common_show_layout.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener clickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Goes back to `MainActivity` with an empty `dateType` and closes the current
			// activity.
			case R.id.btn_left:
				Intent mIntent = new Intent(getActivity(),MainActivity.class);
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
				
				// Going back always succeeds, so the fetch runs without checking the result.
				showWeekCalendar(-7);
				getSleepData();
				break;
			case R.id.imagebutton_add:
				// Going forward can be refused when the new date would be in the future; the fetch
				// only runs when `showWeekCalendar` returns true.
				if(showWeekCalendar(7))
					getSleepData();
				break;
			// Opens the day view by restarting `MainActivity` with `dateType` "4401" and a
			// top-to-bottom slide.
			case R.id.tv_day:
				commonShowType="4401";
				Log.d(TAG, ">>从周下滑到天："+commonShowType);
				Intent mIntent1 = new Intent(getActivity(),MainActivity.class);
				Bundle bundle1 = new Bundle();  
                bundle1.putString("dateType","4401");  
                mIntent1.putExtras(bundle1);  
				getActivity().startActivity(mIntent1);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_top,
						R.anim.slide_out_to_bottom);
				break;	
			// Opens the month view with `dateType` "4403" and a bottom-to-top slide.
			case R.id.tv_months:
				commonShowType="4403";
				Log.d(TAG, ">>从周上滑到月："+commonShowType);
				Intent mIntent2 = new Intent(getActivity(),MainActivity.class);
				Bundle bundle2 = new Bundle();  
                bundle2.putString("dateType","4403");  
                mIntent2.putExtras(bundle2);  
				getActivity().startActivity(mIntent2);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * Moves `calendar` by `addWeek` days (callers pass -7, 0 or 7). It returns false, and leaves
	 * `firstDayOfWeek` unchanged, when the result would be later than now. For example, if today
	 * is Wednesday and the shown week is the current one, +7 lands on next Wednesday. That is
	 * rejected: `calendar` steps back 7 days to today, is moved to the Monday of its week, and a
	 * toast is shown.
	 */
	public boolean showWeekCalendar(int addWeek) {
		boolean subFlag=true;
		calendar.add(Calendar.DAY_OF_MONTH, addWeek);
		if (calendar.getTime().getTime() > (new Date()).getTime()) {
			if(getActivity()!=null)
				Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			calendar.add(Calendar.DAY_OF_MONTH, -7);     //当将至下一周的时候执行的语句
			// `Calendar.set(DAY_OF_WEEK, MONDAY)` stays within the week as defined by the
			// calendar's first-day-of-week setting, which depends on the locale.
			calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);//设置为周一
			subFlag = false;
		} else {
			textview_top.setText(getString(R.string.week));
			// On success the header is rebuilt in the same four language formats as `onResume`.
			// The year again comes from `calendar`.
			Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());
			Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
			Resources res = getResources(); 
			Configuration conf = res.getConfiguration(); 
			String language = conf.locale.getLanguage();
			Log.d(TAG,"--------language:"+language);
			if ("en".equals(language)) {
				String month_b = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_begin);
				String month_e = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_end);
				String day_b = new SimpleDateFormat("dd").format(w_begin);
				String day_e = new SimpleDateFormat("dd").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				String day1 = null;
				switch (Integer.parseInt(day_b)) {
				case 1:
				case 21:
				case 31:day1 = day_b+"st - ";break;
				case 2:
				case 22:day1 = day_b+"nd - ";break;
				case 3:
				case 23:day1 = day_b+"rd - ";break;
				default:day1 = day_b+"th - ";break;
				}
				String day2 = null;
				switch (Integer.parseInt(day_e)) {
				case 1:
				case 21:
				case 31:day2 = day_e+"st ";break;
				case 2:
				case 22:day2 = day_e+"nd ";break;
				case 3:
				case 23:day2 = day_e+"rd ";break;
				default:day2 = day_e+"th ";break;
				}
				textview_bottom.setText(month_b+" "+day1+month_e+" "+day2+year); 
			} else if ("zh".equals(language)) {
				String month_b = new SimpleDateFormat("MM").format(w_begin);
				String month_e = new SimpleDateFormat("MM").format(w_end);
				String day_b = new SimpleDateFormat("dd").format(w_begin);
				String day_e = new SimpleDateFormat("dd").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(year+"年"+month_b+"月"+day_b+"日 - "+month_e+"月"+day_e+"日 ");
			}else if ("ja".equals(language)) {
				String month_b = new SimpleDateFormat("M").format(w_begin);
				String month_e = new SimpleDateFormat("M").format(w_end);
				String day_b = new SimpleDateFormat("d").format(w_begin);
				String day_e = new SimpleDateFormat("d").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(year+"年"+month_b+"月"+day_b+"日 - "+month_e+"月"+day_e+"日 ");
			}else {
				String month_b = new SimpleDateFormat("MMMM").format(w_begin);
				String month_e = new SimpleDateFormat("MMMM").format(w_end);
				String day_b = new SimpleDateFormat("dd").format(w_begin);
				String day_e = new SimpleDateFormat("dd").format(w_end);
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				textview_bottom.setText(day_b+" "+month_b+" - "+day_e+" "+month_e+" "+year);
			}
			// Stored only on success, so the next fetch targets the week just shown.
			firstDayOfWeek=w_begin;
			subFlag = true;
		}
		return subFlag;
	}
	/**
	 * Date-picker handler for `textview_top`. It opens a `DatePickerDialog` at `calendar`'s date
	 * and, on a past or current date, moves the week and fetches it.
	 */
	private View.OnClickListener dateClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.textview_top:
				Calendar cal = Calendar.getInstance();
				cal.setTime(calendar.getTime());
				DatePickerDialog datePicker = new DatePickerDialog(
						getActivity(), 
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// `onDateSet` acts only while the picker's view is shown.
								if (view.isShown()) {
									SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
									s1.setTimeZone(TimeZone.getDefault());
									Date date1 = null;
									try {
										// Builds "yyyyMMdd" from the picked values, adding 1 to
										// the month because Calendar months start at 0. For
										// example, year 2015, month 2, day 5 gives "20150305".
										date1 = s1.parse(new StringBuilder().append(year)
												.append(String.format("%02d",(monthOfYear + 1)))
												.append(String.format("%02d", dayOfMonth)).toString());
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// Compares day values from `TimesrUtils.getUnixDate` for the
									// picked date and for now; a positive difference means a
									// future day, which is refused with a toast.
									if((int)(TimesrUtils.getUnixDate(date1.getTime()/1000)-TimesrUtils.getUnixDate(System.currentTimeMillis()/1000))>0){
										Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
									}else{
										if((int)(TimesrUtils.getUnixDate(date1.getTime()/1000)-TimesrUtils.getUnixDate(System.currentTimeMillis()/1000))>0){
											calendar.setTimeInMillis(System.currentTimeMillis());
										}else{
											// `set(year, month, day)` keeps `calendar`'s existing
											// time of day.
											calendar.set(year, monthOfYear, dayOfMonth);
										}
										  
										firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());
										Log.d(TAG,"<<==firstDayOfWeek:"+firstDayOfWeek);
										Date w_begin = firstDayOfWeek;
										Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
										Resources res = getResources();
										Configuration conf = res.getConfiguration();
										String language = conf.locale.getLanguage();
										Log.d(TAG,"--------language:"+language);
										// The header is rebuilt as in `onResume`. There is no
										// Japanese branch here, so Japanese falls through to the
										// day-month-year layout of the last branch.
										if ("en".equals(language)) {
											String month_b = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_begin);
											String month_e = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_end);
											String day_b = new SimpleDateFormat("dd").format(w_begin);
											String day_e = new SimpleDateFormat("dd").format(w_end);
											String year1 = new SimpleDateFormat("yyyy").format(calendar.getTime());
											String day1 = null;
											switch (Integer.parseInt(day_b)) {
											case 1:
											case 21:
											case 31:day1 = day_b+"st - ";break;
											case 2:
											case 22:day1 = day_b+"nd - ";break;
											case 3:
											case 23:day1 = day_b+"rd - ";break;
											default:day1 = day_b+"th - ";break;
											}
											String day2 = null;
											switch (Integer.parseInt(day_e)) {
											case 1:
											case 21:
											case 31:day2 = day_e+"st ";break;
											case 2:
											case 22:day2 = day_e+"nd ";break;
											case 3:
											case 23:day2 = day_e+"rd ";break;
											default:day2 = day_e+"th ";break;
											}
											textview_bottom.setText(month_b+" "+day1+month_e+" "+day2+year1);
										} else if ("zh".equals(language)) {
											String month_b = new SimpleDateFormat("MM").format(w_begin);
											String month_e = new SimpleDateFormat("MM").format(w_end);
											String day_b = new SimpleDateFormat("dd").format(w_begin);
											String day_e = new SimpleDateFormat("dd").format(w_end);
											String year1 = new SimpleDateFormat("yyyy").format(calendar.getTime());
											textview_bottom.setText(year1+"年"+month_b+"月"+day_b+"日 - "+month_e+"月"+day_e+"日 ");
										}else {
											String month_b = new SimpleDateFormat("MMMM").format(w_begin);
											String month_e = new SimpleDateFormat("MMMM").format(w_end);
											String day_b = new SimpleDateFormat("dd").format(w_begin);
											String day_e = new SimpleDateFormat("dd").format(w_end);
											String year1 = new SimpleDateFormat("yyyy").format(calendar.getTime());
											textview_bottom.setText(day_b+" "+month_b+" - "+day_e+" "+month_e+" "+year1);
										}
										// `firstDayOfWeek` was already updated above, so the fetch
										// covers the picked week.
										getSleepData();
									}
								}
							}
						}, 
						cal.get(Calendar.YEAR), 
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				datePicker.show(); 
				break;

			default:
				break;
			}
		}
	};
	private SportsEveryDate mSportsEveryDate;
	/**
	 * Vertical swipe handler: it records the coordinates on `ACTION_DOWN` and classifies the
	 * gesture on `ACTION_UP`.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		private float x1,x2,y1,y2;
		@Override
		public void onTouchEvent(MotionEvent event) {
			event.getAction();
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				x1 = event.getX();
                y1 = event.getY();
			}
			if(event.getAction()==MotionEvent.ACTION_UP){
				x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:"+y1+"|y2:"+y2);
                // The threshold is 200 raw pixels, not scaled by density. For example, `y1`=900
                // and `y2`=600 give 300, which counts as an upward swipe to the month view.
                if(y1-y2 > 200) { //上滑
                	if("4402".equals(commonShowType)){
    					commonShowType="4403";
    					Log.d(TAG, ">>从周上滑到月："+commonShowType);
    					Intent mIntent = new Intent(getActivity(),MainActivity.class);
    					Bundle bundle = new Bundle();  
    		            bundle.putString("dateType","4403");  
    		            mIntent.putExtras(bundle);  
    					getActivity().startActivity(mIntent);
    					getActivity().finish();
    					getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
    							R.anim.slide_out_to_top);
    				}
                } else if(y2-y1 > 200) {//下滑
                	// A downward swipe first resets `calendar` to now, then leaves for `dateType`
                	// "440101" while in week mode.
                	calendar.setTime(new Date());
                	if("4402".equals(commonShowType)){
    					commonShowType="440101";
    					Log.d(TAG, ">>从周下滑到天的详细："+commonShowType);
    					Intent mIntent = new Intent(getActivity(),MainActivity.class);
    					Bundle bundle = new Bundle();  
    		            bundle.putString("dateType","440101");  
    		            mIntent.putExtras(bundle);  
    					getActivity().startActivity(mIntent);
    					getActivity().finish();
    					getActivity().overridePendingTransition(R.anim.slide_in_from_top,
    							R.anim.slide_out_to_bottom);
    				}
                }else if(x1-x2 >50) {
                	
                }
			}
		}
	};
	/**
	 * Registered with `DownloadSleepDataService`'s intent filter. Both actions close the progress
	 * dialog; success fetches the week again and failure shows a long toast.
	 */
	private final BroadcastReceiver mRecData = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)){
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				getSleepData();
			}else if("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)){
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
			}
	    }
	};

	/** 接收外界通知，并执行相应动作 **/
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 0 carries data. Every other listed code just logs `msg.obj`, which is cast
			// to `String`, and closes the progress dialog.
			switch (msg.what) {
			case -4:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case -3:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case -2:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case -1:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case 0:// 云端数据获取成功
				Log.d(TAG, (String) msg.obj);
				// The body is read from the service instance created by the latest
				// `getCloudSleepData` call.
				respondBody = cloudDataService.respondBody;
				Log.d(TAG, ">>结果："+respondBody);
				// Parsing must come before `initAllSleepView`, because the chart is given the
				// `mDatas` list that `parseData` rebuilds.
				parseData(respondBody);
				showRealAndGoalData();
				initAllSleepView(mDatas);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case 1:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case 2:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case 3:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			case 4:
				Log.d(TAG,(String) msg.obj);
				if(mProgressDialog!=null&&getActivity()!=null)
					mProgressDialog.dismiss();//关闭进行中的提示框；
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Builds a new dialog on each call and stores it in `mProgressDialog`, replacing the earlier
	 * reference.
	 */
	public void showProgressDialog() {
		if(getActivity()!=null){
			String title = getString(R.string.app_name);
			String message = getString(R.string.login_loading);
			mProgressDialog = DialogUtil.comProDialog(getActivity(), title,message);
			if(getActivity()!=null)
				mProgressDialog.show();
		}
		
	}
	/**
	 * `day` is one-based: day 1 updates the first entry. The hours are added and then rounded to
	 * two decimals through `String.format`; for example, 7.456 becomes 7.46.
	 */
	private void updatePerDayData(int day,double sleep){
		if(mDatas!=null&&day<=mDatas.size()){
			mDatas.get(day-1).dsleeps+=sleep;
			mDatas.get(day-1).dsleeps =Double.parseDouble(String.format("%.2f", mDatas.get(day-1).dsleeps)); 
		}
	}
	/**
	 * Relies on `firstDayOfWeek` already being set, because `getCloudSleepData` computes its range
	 * from that field, not from the calendar it is given.
	 */
	private void getSleepData(){
		showProgressDialog();
		if(getActivity()!=null){
			getCloudSleepData(calendar);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		// Paired with the unregister in `onDestroy`; the receiver stays registered for the whole
		// fragment lifetime.
		getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRecData);
		super.onDestroy();
	}
	
	/**
	 * Builds the week's totals from the local sleep cache instead of the cloud. `re[0]` is an
	 * out-parameter status; while it equals `DBService.SYNCING`, only the progress dialog is
	 * shown.
	 */
	private void getDataFromLocal(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
		String startDate = sdf.format(w_begin);
		String endDate = sdf.format(w_end);
		Log.d(TAG,"get Week region is :"+startDate+"--"+endDate);
		int [] re = new int[1];
		List<SleepData> list=dbService.getSleepCacheDataList(startDate, endDate, re);
		if(re[0]!=DBService.SYNCING)
		{
			Log.d(TAG,"return value: "+ re[0]);   
			// Starts with seven zero-hour entries labelled Monday through Sunday, so days without
			// data still appear as empty bars.
			mDatas = new ArrayList<AllSleepRecordData>();
			String [] weeks=new String[7];
			weeks[0]=getActivity().getString(R.string.reminder_mon);
			weeks[1]=getActivity().getString(R.string.reminder_tues);
			weeks[2]=getActivity().getString(R.string.reminder_wed);
			weeks[3]=getActivity().getString(R.string.reminder_thu);
			weeks[4]=getActivity().getString(R.string.reminder_fri);
			weeks[5]=getActivity().getString(R.string.reminder_sat);
			weeks[6]=getActivity().getString(R.string.reminder_sun);
			for(int i=0;i<7;i++){
				mDatas.add(new AllSleepRecordData(0,weeks[i]));
			}
			List<HashMap<String, List<SleepTime>>> listDayResult=DataService.getOneDaySleepTimeListByDate2(list);
			if(listDayResult == null)
			{
				Log.d(TAG,"GetDayResult is Null");
				// Returning here leaves `mDatas` with the seven zero entries.
				return;
			}
			for(HashMap<String, List<SleepTime>> li:listDayResult){
				if(li.get("datetime") != null){
					// Each day group is placed by the end time of its first segment.
					long time1 = li.get("datetime").get(0).endTime;
					long intLightSleep= 0;
					long intDeepSleep = 0;
					long totalSleep = 0;
					// The durations are in milliseconds. For example, 18,000,000 ms light +
					// 7,200,000 ms deep gives 18,000 + 7,200 = 25,200 s, which is 420 min (integer
					// division drops leftover seconds) and 7.0 hours.
					intLightSleep = ((DataService.totalLightSleep(li))) / 1000;
					intDeepSleep = ((DataService.totalDeepSleep(li))) / 1000;
					totalSleep = (intLightSleep+intDeepSleep)/60;
					Calendar cal=Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone("GMT"));
					cal.setTimeInMillis(time1);
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					// `DAY_OF_WEEK` is read in GMT and counts from Sunday = 1, so Monday through
					// Saturday give 1 to 6, matching the label order.
					int days=cal.get(Calendar.DAY_OF_WEEK)-1;
					updatePerDayData(days,(totalSleep/60.0f));					
				}
			}
		}else{
			showProgressDialog();
		}
	}
	
	/**
	 * Requests totals for `firstDayOfWeek` through the end of the week's last day. Results arrive
	 * asynchronously through `mHandler`.
	 */
	public void getCloudSleepData(Calendar calendar){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.format(calendar.getTime());
		TimeZone tz = TimeZone.getDefault(); 
    	// The raw offset ignores daylight saving; for UTC+8 it is 8*3,600,000 = 28,800,000 ms,
    	// added to both bounds.
    	int offset = tz.getRawOffset();
		Date w_begin = firstDayOfWeek;
		Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
		Calendar c=Calendar.getInstance();
    	c.setTime(w_begin);
		long startTime = (long)TimesrUtils.getTimesMorning(c)*1000+offset ;//第一天的0点0分转毫秒，并加上时区偏移毫秒数
		Log.d(TAG, ">>>>>>>>>>>>>转前开始时间:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long)TimesrUtils.getTimesMorning(c)*1000))));
		Log.d(TAG, ">>>>>>>>>>>>>转后开始时间:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime))));
		c=Calendar.getInstance();
    	c.setTime(w_end);
		// The end bound is the midnight after `w_end`. When `w_end` is six days after `w_begin`,
		// the span is 7*86,400,000 ms.
		long endTime = (long)((long)TimesrUtils.getTimesMorning(c)+(long)24*60*60)*1000+offset ;//最后一天次日的0点0分0秒转毫秒
		Log.d(TAG, ">>>>>>>>>>>>>转前结束时间:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long)((long)TimesrUtils.getTimesMorning(c)+(long)24*60*60)*1000))));
		Log.d(TAG, ">>>>>>>>>>>>>转后结束时间:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endTime))));
		// Each request gets a new service bound to `mHandler`, so its result messages go to
		// `handleMessage`.
		cloudDataService = new CloudDataService(getActivity(), mHandler);
		cloudDataService.setData();
		cloudDataService.getCloudSleepTotalData(startTime, endTime, "2");
		respondBody = cloudDataService.respondBody;
		Log.d(TAG, ">>respondBody:"+respondBody);
	}
	
	/**
	 * Rebuilds `mDatas` from the cloud reply. The reply must contain the text "result", "message"
	 * and "data" before it is parsed as JSON; otherwise `mDatas` stays empty and the chart gets no
	 * bars.
	 */
	private void parseData(String respondBody) {
		try {
			mDatas = new ArrayList<AllSleepRecordData>();
			if(respondBody.indexOf("\"result\"")!=-1 && respondBody.indexOf("\"message\"")!=-1 && respondBody.indexOf("\"data\"")!=-1){
				JSONObject jsonObj = new JSONObject(respondBody);
				String result = jsonObj.getString("result");//对应的是查询状态
				mDatas.clear();
				// Only a result of "0" fills the list; any other value leaves `mDatas` empty.
				if("0".equals(result)){
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG, ">>jsonArray Length:"+jsonArray.length());
					Map<String, Double> map = new HashMap<String, Double>();
					if (jsonArray != null && !(""
							.equals(jsonArray))
							&& jsonArray.length() > 0) {
						// Each item's light and deep durations are summed and keyed by the
						// lower-cased `weeks` string. For example,
						// {"weeks":"Monday","lightDuration":5.5,"deepDuration":2} stores
						// "monday"→7.5. A repeated weekday keeps the last value. A missing field
						// throws before any entry is added.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							double lightDuration = json.getDouble("lightDuration");
							double deepDuration = json.getDouble("deepDuration");
							double total = lightDuration+deepDuration;
							String weeks = json.getString("weeks");
							// 存放对应的Json数组中的Json对象的内容
							map.put(weeks.toLowerCase(), total);
						}
					}
				// Emits exactly seven entries, Monday first, using 0 for absent days. Labels stay
				// empty while the fragment is detached.
				for(int i=0;i<7;i++){
					String tmp="";
					if(i==0){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_mon);
						if (map.containsKey("monday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("monday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
					if(i==1){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_tues);
						if (map.containsKey("tuesday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("tuesday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
					if(i==2){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_wed);
						if (map.containsKey("wednesday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("wednesday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
					if(i==3){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_thu);
						if (map.containsKey("thursday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("thursday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
					if(i==4){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_fri);
						if (map.containsKey("friday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("friday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
					if(i==5){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_sat);
						if (map.containsKey("saturday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("saturday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
					if(i==6){
						if(getActivity()!=null)
							tmp=getActivity().getString(R.string.reminder_sun);
						if (map.containsKey("sunday")) {
							AllSleepRecordData mData = new AllSleepRecordData(map.get("sunday"),tmp);
							mDatas.add(mData);
						}else{
							AllSleepRecordData mData = new AllSleepRecordData(0,tmp);
							mDatas.add(mData);
						}
					}
				}
								
			}
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
