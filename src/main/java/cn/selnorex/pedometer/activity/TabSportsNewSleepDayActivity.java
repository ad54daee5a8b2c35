/*
 * Shows one day of sleep data and the navigation around it. onCreateView binds the views once,
 * onResume reads the sleep target and the selected day (from GlobalApp, or now), draws the date
 * header, and calls getSleepData. getSleepData asks CloudDataService for that day's records, and
 * mHandler message 0 then runs parseData, which groups the JSON details into mMapOneDaySleepTime
 * through DataService, and updateInfo, which turns that map into hours, minutes and a goal
 * percentage and redraws the chart. Buttons, swipes and the date picker move the shared calendar,
 * copy it into GlobalApp and either refetch or restart MainActivity with a "dateType" extra. The
 * download broadcast receiver lives from onActivityCreated to onDestroy.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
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
 * 睡眠某一天的详细汇总
 **/
public class TabSportsNewSleepDayActivity extends Fragment {

    private static final String TAG = "TabSportsNewSleepDayActivity";
    private TextView title;
    private ImageButton btn_left;
    private ImageButton btn_share;
    private LinearLayout layout_top_title;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_months;
    private Button btn_sleep_report;//查看报告
    private Button btn_sleep_set;//设置
    private TextView textview_top;
    private TextView textview_bottom;
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;
    private LinearLayout sleepLayout;
    private TextView textview_slept_hours; //睡眠汇总实时中的时和分
    private TextView textview_slept_mins;
    private TextView textview_sleep_goal; //睡眠汇总实时中的目标
    private TextView tv_sleep_goal;
    private TextView tv_day_light; //轻睡
    private TextView tv_day_deep; //深睡
    private TextView tv_day_awake; //清醒
    private GlobalApp app;
    private View rootView;

    /**
     * df2 ("MM-dd-yyyy") is only used to compare the selected day with today as strings, and df3
     * ("EEEE") gives the full weekday name. All three are created in init, so showDayCalendar must
     * not run before init.
     */
    private SimpleDateFormat df1, df2, df3;
    /**
     * The day being shown. onResume takes it from GlobalApp or uses the current time,
     * showDayCalendar moves it, and every navigation path writes it back to GlobalApp so the next
     * screen opens on the same day.
     */
    private Calendar calendar;
    private DBService dbService;
    private DBService2 dbService2;
    private SportsEveryDate mSportsEveryDate;

    /**
     * Flat list of every detail entry from the last cloud response, rebuilt by each successful
     * parseData call.
     */
    private List<SleepData> mDatas = null;
    /**
     * Sleep segments of the selected day, grouped by DataService. Null means no data for that day.
     * showDayCalendar, parseData and getDataFromLocal reset it, and updateInfo and initSleepView
     * read it.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;

    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private int screenHeight, screenWidth;
    private int currentDaySetpsDay = 0;//当前天步数
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_down;
    private ImageView common_preAndNext_up_down; //新增上下滑动图片

    /**
     * Hour and minute breakdowns filled by updateInfo or CommonThreadGetDBData from the totals in
     * mMapOneDaySleepTime, each split as seconds / 3600 and seconds / 60 % 60.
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
    /**
     * Epoch milliseconds of the first detail in the cloud response and of the last detail of a
     * record. initSleepView formats both as GMT clock times.
     */
    private long sleep_startbed_Time = 0;
    private long sleep_wakeup_time = 0;

    private int slept_hours;
    private int slept_mins;
    /**
     * Whole-number percentage of the sleep target reached, computed in updateInfo.
     */
    private int slept_goal;
    private NewSleepPop newSleepPop;
    /**
     * Message code that parseData sends when the response lacks the expected keys. mHandler has no
     * case for 999, so the message reaches its default branch.
     */
    private static final int HIDDEN_DIALOG = 999;
    /**
     * Code string of the current view. init sets it to "4401", the navigation handlers change it
     * before leaving, and the swipe listener only acts while it is "4401".
     */
    private String commonShowType = "";
    private String reqUrl = "";
    private String reqParams = "";
    private String showTime = "";
    private ProgressDialog mProgressDialog = null;
    /**
     * Last raw response text, copied from cloudDataService both after the request and in mHandler
     * before parsing.
     */
    public String respondBody = "";
    private ImageView iv_next; //睡眠向上滑动箭头
    private TextView tv_sleep_bedTime;  //上床时间
    private TextView tv_sleep_wakeuptime;  //起床时间
    private LinearLayout sleeptime_layout;
    private CloudDataService cloudDataService;
    /**
     * Screen density from init. initSleepView multiplies dp sizes by it, for example 378 * 3.0 =
     * 1134 px.
     */
    public static float scale = 1.0F;
    /**
     * Sleep target in hours. It falls back to 8 when the stored value is not positive.
     */
    private int targetSleep;  //目标睡眠
    /**
     * Touch coordinates: x1/y1 are taken on ACTION_DOWN and x2/y2 on ACTION_UP, and their
     * differences decide the swipe direction.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so download results are only handled
        // while the fragment exists.
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // app stays null when there is no hosting activity, which is why each later use of app
        // checks for null.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }

        // The inflated view is cached, so later onCreateView calls return the same hierarchy
        // without binding the views or adding the listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sleeps_view_new_day, container, false);
            StartSleepActivity.isInSleepMode = false;
            findView();
            init();
            setListeners();
        }
		
		return rootView;
	}

    private void printTime() {
    }

    /**
     * Builds mMapOneDaySleepTime from the local cache for the selected day. It reads cached
     * records from the previous day through the selected day, stops with a progress dialog if the
     * database reports it is syncing, groups the records with DataService, and keeps only groups
     * whose first "datetime" segment ends on the same day as the selected calendar instant.
     * Matching groups are merged into one map by CommonUtil.myAddPieceSleepData.
     */
    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        // Seconds, so it matches the seconds produced from endTime below when both go to
        // CommonUtil.isSameDay.
        long t11 =  c.getTimeInMillis()/1000l;
        String  endDate = sdf.format(c.getTime());
        // The range starts one day earlier because a night's records can begin before midnight of
        // the day they are counted under.
        c.add(Calendar.DATE, -1);
        String  startDate = sdf.format(c.getTime());
        Log.d(TAG, "get local data region"+startDate+"  ,"+endDate);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This GMT formatter is only used to log record timestamps.
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Single-element array used as an out parameter, which the database call fills with its
        // status code.
        int[] re = new int[1];
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate, endDate,re);
        if (re[0] == DBService.SYNCING){
            showProgressDialog();
            return;
        }else {
            Log.d(TAG, "return value: " + re[0]);
        }
        for (SleepData ss : list1){
            Log.d(TAG,"get time from db   time :"+sdf1.format(new Date(ss.sleep_time_stamp))+" type: "+ss.sleep_type);
        }
        List<HashMap<String,List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate2(list1);
        if (null != listDayResult){
            Log.d(TAG,"listDay size :"+listDayResult.size());
        }
        // Cleared only after the sync check, so while the database is syncing the previous day's
        // map is left as it was.
        mMapOneDaySleepTime = null;
        if (null == listDayResult){
            Log.d(TAG,"GetDayResult is Null");
            return ;
        }
        for (HashMap<String,List<SleepTime>> li : listDayResult){
            if (li.get("datetime") != null) {
                // Only the first segment of the "datetime" list decides which day a group belongs
                // to.
                long time1 = li.get("datetime").get(0).endTime / 1000l;
                if (CommonUtil.isSameDay(t11,time1)) {
                    if (mMapOneDaySleepTime == null) {
                        mMapOneDaySleepTime = new HashMap<String, List<SleepTime>>();
                    }
                    CommonUtil.myAddPieceSleepData(mMapOneDaySleepTime, li);
                    Log.d(TAG, " In same day : UTC" + time1 + ",local" + t11);
                } else
                    Log.d(TAG, "Not in same day : UTC" + time1 + ",local" + t11);
            }

        }

    }
    /**
     * Shows the loading dialog and then requests the cloud data. mHandler or the download receiver
     * dismisses the dialog when a result arrives.
     */
    private void getSleepData() {
        showProgressDialog();
        if (getActivity() != null){
            getCloudSleepData(calendar);
        }
    }

    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        UIHelper mUiHelper = new UIHelper(getActivity());
        LinearLayout sleep_layout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
        // Sets the chart container height to a value UIHelper scales from 315.
        sleep_layout.getLayoutParams().height = mUiHelper.computeHeightScale(315);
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

        // Same view as sleep_layout above. initSleepView clears it and adds the chart to it.
        sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);

        textview_slept_hours = (TextView) rootView.findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) rootView.findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) rootView.findViewById(R.id.textview_sleep_goal);
        tv_sleep_goal = (TextView) rootView.findViewById(R.id.tv_sleep_goal2);

        tv_day_light = (TextView) rootView.findViewById(R.id.tv_day_light);
        tv_day_deep = (TextView) rootView.findViewById(R.id.tv_day_deep);
        tv_day_awake = (TextView) rootView.findViewById(R.id.tv_day_awake);

        iv_next = (ImageView) rootView.findViewById(R.id.iv_next);
        tv_sleep_wakeuptime = (TextView) rootView.findViewById(R.id.sleep_wakeuptime);
        tv_sleep_bedTime = (TextView) rootView.findViewById(R.id.sleep_bedtime);

        sleeptime_layout = (LinearLayout) rootView.findViewById(R.id.sleeptime2_layout);
        // INVISIBLE rather than GONE, so the bed and wake time row keeps its space in the layout.
        sleeptime_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires findView to have run, because it changes the bound views and creates the formatters
     * and database helpers used later.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);
        commonShowType = "4401";   //初始化类型
        DisplayMetrics dm = new DisplayMetrics();
        // The new DisplayMetrics is replaced by the resources' metrics, so width, height and
        // density come from the current configuration.
        dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        scale = dm.density;

        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");

        common_preAndNext_up_down.setVisibility(View.GONE);  //默认隐藏起来
        common_preAndNext_up.setVisibility(View.GONE);  //默认隐藏起来
        common_preAndNext_down.setVisibility(View.GONE);  //默认隐藏起来

        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * Every listed view shares clickLister, which tells them apart by view id.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        iv_next.setOnClickListener(clickLister);
        btn_sleep_report.setOnClickListener(clickLister);
        btn_sleep_set.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    /**
     * Each navigation branch follows one pattern: store calendar in GlobalApp (except the month
     * branch), start MainActivity with a "dateType" extra, finish the host activity and set the
     * transition animation.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    // An empty "dateType" is sent here.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.imagebutton_sub:
                    // Stepping back is always allowed, so data is fetched right away.
                    showDayCalendar(-1);
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    // showDayCalendar returns false when the next day would be in the future. In
                    // that case it has already stepped back and shown a toast, so nothing is
                    // fetched.
                    boolean can_add = showDayCalendar(1);
                    if (can_add) {
                        getSleepData();
                    }
                    break;
                case R.id.btn_sleep_report:
                    // Sets the code to "440101" before leaving, so the swipe listener stops acting
                    // on this screen.
                    commonShowType = "440101";
                    Log.d(TAG, ">>睡眠从天详细切换显示到睡眠天汇总：" + commonShowType);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent0 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle0 = new Bundle();
                    bundle0.putString("dateType", "440101");
                    mIntent0.putExtras(bundle0);
                    getActivity().startActivity(mIntent0);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    break;
                case R.id.btn_sleep_set: //设置
                    // Opens the popup that offers starting a sleep session or adding sleep data.
                    setSleep(v);
                    break;
                case R.id.iv_next:
                    commonShowType = "440101";
                    Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                    SimpleDateFormat next_sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String next_curDay = next_sdf.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(next_curDay);
                    }
                    Intent mIntent_next = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle_next = new Bundle();
                    bundle_next.putString("dateType", "440101");
                    mIntent_next.putExtras(bundle_next);
                    getActivity().startActivity(mIntent_next);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    break;
                case R.id.tv_week:
                    commonShowType = "4402";
                    Log.d(TAG, ">>睡眠从天详细切换显示到睡眠周：" + commonShowType);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay1 = sdf1.format(calendar.getTime());
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay1);
                    }
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "4402");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                    break;
                case R.id.tv_months:
                    commonShowType = "4403";
                    Log.d(TAG, ">>睡眠从天详细切换显示到睡眠月：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "4403");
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // Defaults to 8 hours unless the stored target is positive. The stored value is read with
        // DATA_INT and cast to Integer.
        targetSleep = 8;
        int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        if (shpSleep > 0){
            targetSleep = shpSleep;
        }
        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            calendar = app.getCalendar();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.today) + " , ");


        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();

        Log.d(TAG, "--------language:" + language);
        // English dates get an ordinal suffix from the parsed day number: 1, 21 and 31 take "st",
        // 2 and 22 take "nd", 3 and 23 take "rd", and every other day, including 11, 12 and 13,
        // takes "th". For example, "22" parses to 22 and gives "22nd".
        if ("en".equals(language)) {
            String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
            // The month name is forced to English, while the weekday uses the default locale.
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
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
            }
            tv_day_light.setText(getString(R.string.light_sleep).toUpperCase());
            tv_day_deep.setText(getString(R.string.deep_sleep).toUpperCase());
            tv_day_awake.setText(getString(R.string.awake_times).toUpperCase());
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月" + day + "日");
            tv_day_light.setText(getString(R.string.light_sleep));
            tv_day_deep.setText(getString(R.string.deep_sleep));
            tv_day_awake.setText(getString(R.string.awake_times));

        } else {
            String week = new SimpleDateFormat("EEEE").format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + " " + day + " " + month + " " + year);
            tv_day_light.setText(getString(R.string.light_sleep));
            tv_day_deep.setText(getString(R.string.deep_sleep));
            tv_day_awake.setText(getString(R.string.awake_times));
        }

        // An offset of 0 keeps the date but makes showDayCalendar redraw the header and store the
        // day in GlobalApp, replacing the bottom text set above.
        showDayCalendar(0);
        getSleepData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Redraws the chart area. The null check reads the field mMapOneDaySleepTime while the chart
     * gets the datas argument, and every shown caller passes that same field. With no data the
     * area is left empty. Otherwise the bed and wake times are formatted in GMT (an unset time of
     * 0 gives "00:00") and one SleepRecordView sized screenWidth - 40 dp by 378 dp is added, for
     * example 960 x 1134 px on a 1080 px screen at density 3.
     */
    private void initSleepView(Map<String, List<SleepTime>> datas) {
        sleepLayout.removeAllViews();
        if (mMapOneDaySleepTime == null) {
            sleeptime_layout.setVisibility(View.INVISIBLE);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(sleep_startbed_Time);
            tv_sleep_bedTime.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)));

            cal.setTimeInMillis(sleep_wakeup_time);
            tv_sleep_wakeuptime.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)));

            // The bed and wake time row is set INVISIBLE in both branches, so the times written
            // above are not shown.
            sleeptime_layout.setVisibility(View.INVISIBLE);
            SleepRecordView view = new SleepRecordView(rootView.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (378 * scale)));
            view.setContentSize((int) (screenWidth - 40 * scale), (int) (378 * scale));
            view.setData(datas);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            sleepLayout.addView(view);

        }
    }

    /**
     * setting up the day text
     *
     * @param addDay number of days to move the calendar by
     */
    public boolean showDayCalendar(int addDay) {
        // Cleared first, so a day with no data does not keep showing the previous day's segments.
        mMapOneDaySleepTime = null;
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        boolean re;
        // A step forward that lands after the current day is undone by one day. This only
        // restores the old date when addDay is 1; a larger forward offset would not be fully
        // reverted.
        if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            re = false;
        } else {
            String today = df2.format(new Date());
            String curDate = df2.format(calendar.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            // Both sides use df2, so the check compares calendar days in the default time zone and
            // ignores the time of day.
            if (today.equals(curDate)) {
                textview_top.setText(getString(R.string.today) + ", ");
                String week, month, day, year;
                if ("en".equals(language)) {
                    week = new SimpleDateFormat("EEEE").format(calendar.getTime());
                    month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    day = new SimpleDateFormat("dd").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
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
                    }
                } else if ("zh".equals(language)) {
                    month = new SimpleDateFormat("MM").format(calendar.getTime());
                    day = new SimpleDateFormat("dd").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else if ("ja".equals(language)) {
                    week = df3.format(calendar.getTime());
                    month = new SimpleDateFormat("M").format(calendar.getTime());
                    day = new SimpleDateFormat("d").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日" + " " + week);
                } else {
                    week = new SimpleDateFormat("EEEE").format(calendar.getTime());
                    month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    day = new SimpleDateFormat("dd").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }
            } else {
                // On days other than today, the weekday goes in the top text and the bottom text
                // holds only the date.
                textview_top.setText(df3.format(calendar.getTime()) + ", ");
                String month, day, year;
                if ("en".equals(language)) {
                    month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
                    day = new SimpleDateFormat("dd").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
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
                    }
                } else if ("zh".equals(language)) {
                    month = new SimpleDateFormat("MM").format(calendar.getTime());
                    day = new SimpleDateFormat("dd").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else if ("ja".equals(language)) {
                    String week = df3.format(calendar.getTime());
                    month = new SimpleDateFormat("M").format(calendar.getTime());
                    day = new SimpleDateFormat("d").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(year + "年" + month + "月" + day + "日");
                } else {
                    month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    day = new SimpleDateFormat("dd").format(calendar.getTime());
                    year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(day + " " + month + " " + year);
                }
            }
            re = true;
        }
        return re;
    }

    /**
     * Splits commonShowType into a two-character prefix and the next two characters, for example
     * "440101" gives "44" and "01". When the code is shorter than four characters, both stay
     * empty.
     */
    public void showRealAndGoalData() {
        String type = "";
        String dateType = "";
        if (!"".equals(commonShowType) && commonShowType.length() >= 4) {
            type = commonShowType.substring(2, 4);
            dateType = commonShowType.substring(0, 2);

        }
    }

    /**
     * 获取云端睡眠数据
     *
     * @param calendar
     */
    public void getCloudSleepData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String resultTime = sdf.format(calendar.getTime());
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        long startTime = 0;
        if (PublicData.mIsNeedAdd8Hour) {
            startTime = TimesrUtils.getTimesMorning(c) * 1000l + offset;
        } else {
            startTime = TimesrUtils.getTimesMorning(c) * 1000l;
        }
        long l = 0;
        if (PublicData.mIsNeedAdd8Hour) {
            l = (TimesrUtils.getTimesMorning(c) + 86400) * 1000l + offset;
        } else {
            l = (TimesrUtils.getTimesMorning(c) + 86400) * 1000l;
        }

        // A new service is built for every request, with mHandler as the receiver of its result
        // codes.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSleepRecordData(startTime, l);

        // mHandler case 0 reads respondBody from the service again before parsing, so parsing uses
        // the value held when the result message arrives.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Show progressdialog
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            if (getActivity() != null)
                mProgressDialog.show();
        }
    }

    /**
     * Turns a cloud response into mMapOneDaySleepTime. The body needs "result", "message" and
     * "data" keys; if any is missing, the HIDDEN_DIALOG message is sent. When result is "0", every
     * details entry of every data record becomes a SleepData(id, status, startTime), and the full
     * list is grouped by DataService.getOneDaySleepTimeList2. A non-zero result, an empty data
     * array or a JSONException leaves the map null, because it is only assigned after the loop.
     */
    private void parseData(String respondBody) {
        try {
            mMapOneDaySleepTime = null;
            // A quick substring check before building the JSONObject, so bodies without these keys
            // are never parsed.
            if (respondBody.indexOf("\"result\"") != -1 &&
                    respondBody.indexOf("\"message\"") != -1 &&
                    respondBody.indexOf("\"data\"") != -1) {

                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    Log.d(TAG, "sleep respondBodydata : " + respondBody);
                    mDatas = new ArrayList<SleepData>();
                    if (!(jsonArray == null || "".equals(jsonArray) || jsonArray.length() <= 0)) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            JSONArray jsonArray2 = json.getJSONArray("details");
                            if (!(jsonArray2 == null || "".equals(jsonArray2) || jsonArray2.length() <= 0)) {
                                for (int j = 0; j < jsonArray2.length(); j++) {

                                    JSONObject json2 = jsonArray2.getJSONObject(j);
                                    int id = json2.getInt("id");
                                    int sleep_type = json2.getInt("status");
                                    long sleep_time_stamp = json2.getLong("startTime");
                                    // The bed time is the first detail of the first record. The
                                    // wake time is overwritten by the last detail of each record,
                                    // so the last record wins: records [a, b] and [c, d] give bed
                                    // a and wake d. A response with a single detail updates only
                                    // the bed time.
                                    if (i == 0 && j == 0) {
                                        sleep_startbed_Time = sleep_time_stamp;
                                    } else {
                                        if (j == (jsonArray2.length() - 1)) {
                                            sleep_wakeup_time = sleep_time_stamp;
                                        }
                                    }
                                    SleepData mData = new SleepData(id, sleep_type, sleep_time_stamp);
                                    Logger.i(TAG, "getSleepDataList->mData=" + mData);
                                    mDatas.add(mData);
                                }
                            }
                        }
                        // All records' details are grouped together, in response order.
                        mMapOneDaySleepTime = DataService.getOneDaySleepTimeList2(mDatas);
                    }
                }
            } else {
                Log.d(TAG, "==>>" + "HIDDEN_DIALOG!");
                mHandler.obtainMessage(HIDDEN_DIALOG, "HIDDEN_DIALOG").sendToTarget();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新睡眠数据处理
     */
    public void updateInfo() {
        long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
        long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
        Log.d(TAG, "-----------3222:" + intLightSleep + "|" + intDeepSleep);
        slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
        slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;

        long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
        awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
        int int_item = 8;
        // If reading the stored target throws, 8 hours is kept, and a stored value below 1 is also
        // replaced by 8.
        try {
            int_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (int_item < 1) {
            int_item = 8;
        }
        slept_goal = (int) (Math.rint((((float) (intLightSleep + intDeepSleep) * 100.0f / 60.0f) / ((float) int_item * 60))));

        light_sleep_hours = (int) (intLightSleep) / 3600;
        light_sleep_mins = (int) (intLightSleep) / 60 % 60;

        deep_sleep_hours = (int) (intDeepSleep) / 3600;
        deep_sleep_mins = (int) (intDeepSleep) / 60 % 60;

        awake_hours = (int) (intAwakeDayTime) / 3600;
        awake_mins = (int) (intAwakeDayTime) / 60 % 60;

        total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
        total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;
        // Rebuilds the chart before the text fields so both describe the same map.
        initSleepView(mMapOneDaySleepTime);
        textview_slept_hours.setText(slept_hours + "");
        textview_slept_mins.setText(slept_mins + "");
        textview_sleep_goal.setText(slept_goal + "%");
    }

    /**
     * Shows the sleep action popup at the bottom of the host activity's R.id.main view. Any open
     * popup is dismissed and a new one is built each time, so the null check that follows always
     * passes.
     */
    public void setSleep(View view) {
        if (newSleepPop != null) {
            newSleepPop.dismiss();
            newSleepPop = null;
        }
        if (newSleepPop == null) {
            newSleepPop = new NewSleepPop(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (arg0.getId()) {
                        case R.id.sleepWheelStart:
                            System.out.println(">>>11");
                            //判断是否在数据同步中
                            if (PublicData.isSynningSportData) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.tips);
                                builder.setMessage(R.string.setting_failed);
                                builder.setPositiveButton(getString(android.R.string.ok), null);
                                builder.show();
                                return;
                            }
                            // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
                            // BluetoothAdapter through BluetoothManager.
                            final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

                            // Checks if Bluetooth is supported on the device.
                            // Ensures Bluetooth is available on the device and it is enabled. If not,
                            // displays a dialog requesting user permission to enable Bluetooth.
                            if (mBluetoothAdapter == null) {
                                Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // When Bluetooth is off, only the enable request is started and the
                            // method returns, so the user has to tap start again after enabling
                            // it.
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivity(enableBtIntent);
                                return;
                            }

                            Intent mIntent = new Intent(getActivity(), StartSleepActivity.class);
                            getActivity().startActivity(mIntent);
                            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            newSleepPop.dismiss();
                            break;
                        case R.id.sleepWheelAdd:
                            System.out.println(">>>22");
                            //补录睡眠数据
                            Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("dateType", "4404");
                            mIntent1.putExtras(bundle1);
                            getActivity().startActivity(mIntent1);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                                    R.anim.slide_out_to_top);
                            newSleepPop.dismiss();
                            break;
                        case R.id.sleepWheelCancel:
                            System.out.println(">>>33");
                            newSleepPop.dismiss();
                            break;
                        default:
                            //click others
                            newSleepPop.dismiss();
                            break;
                    }
                }
            });
        }
        newSleepPop.showAtLocation((View) getActivity().findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Swipe handling. The start point is taken on ACTION_DOWN and the decision made on ACTION_UP,
     * and vertical movement is checked before horizontal. A move from y 800 to y 500 (300 px up)
     * counts as an up swipe. Up and down swipes only act while commonShowType is "4401": up goes
     * to MainActivity with "440101", and down goes to MainActivity with an empty "dateType" and a
     * sideways animation.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // More than 200 px of vertical travel counts as a swipe, so shorter moves and taps
                // are ignored.
                if (y1 - y2 > 200) { //向上
                    SimpleDateFormat sdf;
                    String curDay;
                    if ("4401".equals(commonShowType)) {
                        // Changed before leaving, so a second ACTION_UP arriving before the
                        // activity finishes does not start MainActivity again.
                        commonShowType = "440101";
                        Log.d(TAG, ">>睡眠从天汇总上滑显示到睡眠天的详细：" + commonShowType);
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "440101");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,
                                R.anim.slide_out_to_top);
                    }

                } else if (y2 - y1 > 200) { //向下
                    SimpleDateFormat sdf;
                    String curDay;
                    if ("4401".equals(commonShowType)) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                } else if (x1 - x2 > 50) {//向左滑动

                }
            }
        }
    };

    /**
     * Loads the selected day from the local database on a background thread and computes the same
     * totals and goal as updateInfo. The view updates are posted with runOnUiThread and skipped
     * when the fragment has no activity. The run method synchronizes on the thread object itself.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // calendar and the computed fields are shared with the UI thread without other
            // locking.
            List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000;
            long intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000;
            slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
            slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;

            long intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
            awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
            int int_item = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
            if (int_item < 1) {
                int_item = 8;
            }

            slept_goal = (int) (Math.rint((((float) (intLightSleep + intDeepSleep) * 100.0f / 60.0f) / ((float) int_item * 60))));

            light_sleep_hours = (int) (intLightSleep) / 3600;
            light_sleep_mins = (int) (intLightSleep) / 60 % 60;

            deep_sleep_hours = (int) (intDeepSleep) / 3600;
            deep_sleep_mins = (int) (intDeepSleep) / 60 % 60;

            awake_hours = (int) (intAwakeDayTime) / 3600;
            awake_mins = (int) (intAwakeDayTime) / 60 % 60;
            total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
            total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        initSleepView(mMapOneDaySleepTime);
                        textview_slept_hours.setText(slept_hours + "");
                        textview_slept_mins.setText(slept_mins + "");
                        textview_sleep_goal.setText(slept_goal + "%");
                    }
                });
            }
        }
    }

    /**
     * Receives CloudDataService results on the thread that created the fragment. Code 0 means data
     * arrived: the body is read again from the service, parsed, and the view updated. Every other
     * listed code only logs msg.obj, which must be a String for these casts, and dismisses the
     * loading dialog.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // Order matters: parseData must fill mMapOneDaySleepTime before updateInfo
                    // reads it.
                    parseData(respondBody);
                    showRealAndGoalData();
                    updateInfo();
                    // Checking for the activity avoids dismissing a dialog after the fragment has
                    // been detached.
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null) {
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
     * Handles the download service broadcasts registered in onActivityCreated. On success the
     * current dialog is dismissed and getSleepData fetches again, which shows a new dialog. On
     * failure the dialog is dismissed and a toast is shown.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSleepData();
            } else if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Date picker handler for the top date text. The picker opens on the selected day. A picked
     * day whose TimesrUtils.getUnixDate value is greater than today's is rejected with a toast.
     * Otherwise the difference from the selected day is passed to showDayCalendar as a day offset,
     * so picking three days before the selected day gives -3, and then the data is fetched.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Acts only while the picker view is still shown.
                            if (view.isShown()) {
                                int offset ;
                                int offset1;
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // monthOfYear is zero-based, so 1 is added before building the
                                    // "yyyyMMdd" string in the default time zone.
                                    date1 = s1.parse(year + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000l) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000l));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000l) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000l));
                                showDayCalendar(offset);
                                getSleepData();
                            }
                        }

                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                default:
                    break;
            }
        }

    };

}
