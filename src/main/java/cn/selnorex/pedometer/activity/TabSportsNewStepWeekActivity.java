/*
 * Shows one week of step counts as a chart, with the daily goal and a date range written for the
 * device language, and lets the user page back and forward or jump to a picked date. calendar
 * holds the current position and firstDayOfWeek the week start that CommonUtil derives from it;
 * onResume, showWeekCalendar and the date picker move these two, and getSportData then reads that
 * range. getSportData fills mDatas from the local cache and draws it, then asks CloudDataService
 * for the same range; the reply reaches mHandler, where parseData rebuilds mDatas and the chart is
 * drawn again. The tabs, the back button and vertical swipes restart MainActivity with a dateType
 * extra and finish the current activity, and a broadcast receiver reloads the week when a sport
 * data download ends.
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

import cn.selnorex.pedometer.UI.AllRecordView;
import cn.selnorex.pedometer.UI.StepRecordWeekView;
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
 * Lifecycle order: onCreateView builds and wires the views once, onActivityCreated registers the
 * download receiver, onResume resets the week to the app's current date and loads it, and
 * onDestroy unregisters the receiver.
 */
public class TabSportsNewStepWeekActivity extends Fragment {

    private static final String TAG = "TabSportsNewStepWeekActivity";

    private View rootView;
    private TextView title;

    private ImageButton btn_left;

    private LinearLayout layout_top_title;
    private TextView textview_top;// 日期
    private TextView textview_bottom;// 日期
    private TextView tv_day, tv_week, tv_months;// 下拉切换三种日期
    /**
     * imagebutton_sub pages one week back and imagebutton_add one week forward, both through
     * showWeekCalendar.
     */
    private ImageButton imagebutton_sub;
    private ImageButton imagebutton_add;

    private LinearLayout common_layout;

    //显示日、周、月 模式时的公用部分
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01;
    private TextView common_day_tv_left02;
    private TextView common_day_tv_right01;
    private TextView common_day_tv_right02;
    private ImageButton btn_share;

    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01;
    private TextView common_weekAndMonth_tv_center02;
    private TextView common_weekAndMonth_tv_center03;

    //日月显示的布局
    private LinearLayout common_show_layout;
    private ImageView common_show_split01;//分割线
    private ImageView common_show_split02;//分割线
    private ImageView common_preAndNext_up;//上一个
    private ImageView common_preAndNext_up_down;//上下均有小三角
    private ImageView common_preAndNext_down;//下一个

    // 日历
    private Calendar calendar;
    /**
     * Start of the shown week. It is the query range for both the local cache and the cloud
     * request and the anchor for CommonThreadGetDBData. onResume sets it, and showWeekCalendar
     * replaces it only when a move is accepted.
     */
    private Date firstDayOfWeek;

    private SimpleDateFormat df1;
    private SimpleDateFormat df2 ;
    private SimpleDateFormat df3 ;

    private SportsEveryDate mSportsEveryDate;

    /**
     * Display density, written by init each time a view is built. It is static, so every instance
     * shares the last value written. Chart sizes multiply by it; for example 20 * 3.0 = 60 px.
     */
    public static float scale =1.0f;
    /**
     * Full display width in pixels; the chart width is derived from it.
     */
    private int screenWidth;
    private int screenHeight;

    private GlobalApp app;
    private UIHelper uiHelper;

    // 目标values
    private int targetSteps;
    private int daySteps, dayEner, dayTime;
    private DBService dbService;
    private DBService2 dbService2 ;
    private CloudDataService cloudDataService;

    // 触摸起点和终点坐标
    private float x1;
    /**
     * x2, y1 and y2 are written by mTouchListener. Only the vertical pair y1, y2 decides whether a
     * swipe counts.
     */
    private float x2;
    private float y1;
    private float y2;

    /**
     * Gate for MyLoadCallBack. load starts a database thread only while this is true and clears it
     * first, so further callbacks start nothing until it is set true again.
     */
    public boolean loadFinish;
    /**
     * Filled by CommonThreadGetDBData on its worker thread and read on the UI thread inside the
     * Runnable that thread posts.
     */
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Offset handed to getAllRecordDataList2. The thread resets it to 0 before each read and adds
     * 7 after.
     */
    private int currentDaySetpsDay = 0 ;
    /**
     * Mode code, set to 1102 by init. The swipe handler acts only while it is 1102, and
     * CommonThreadGetDBData draws its chart only in that mode.
     */
    private String commonShowType = "" ;
    /**
     * The seven rows the chart is drawn from, Monday first. It is null after a cache read that
     * reports DBService.SYNCING. getDataFromLocal, parseData and mHandler each replace it.
     */
    private List<AllRecordData> mDatas;
    /**
     * Last dialog built by showProgressDialog. Each call builds a new one, and the dismiss paths
     * act on whichever this field holds at that moment.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Copy of cloudDataService.respondBody, taken right after the request and again in mHandler
     * case 0.
     */
    public String respondBody = "";

    /**
     * 选择日期后跳转到所选日期所在的周
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    // The picker opens on calendar's date. The copy in cal keeps the dialog from
                    // changing calendar itself.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date is acted on only while the picker view is on screen.
                            if (view.isShown()) {
                                // Rebuilds the picked day as a yyyyMMdd string in the default time
                                // zone. monthOfYear counts from 0, so it gets +1; month 0, day 5
                                // becomes the suffix "0105".
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    date1 = s1.parse(year + String.format("%02d", monthOfYear + 1)
                                            + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // offset1 is the difference between TimesrUtils.getUnixDate of the
                                // picked day and of now. A positive result means the picked day
                                // lies after today by that measure, and it is refused with
                                // no_more_data.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L)
                                        - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L)
                                            - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                    if (offset > 0) {
                                        offset = (int) (TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L)
                                                - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
                                    } else {
                                        // The value passed on is the difference between the picked
                                        // day and calendar. showWeekCalendar adds it to calendar
                                        // as days of month, so a difference of -10 moves calendar
                                        // ten days back, and the week shown is the one that
                                        // contains the result.
                                        offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L)
                                                - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
                                    }
                                    // showWeekCalendar updates the label and firstDayOfWeek first,
                                    // so getSportData then loads the week that was picked.
                                    showWeekCalendar(offset);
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
     * 上下滑动切换日、月模式
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // ACTION_DOWN records where the touch starts and ACTION_UP where it ends. Moves in
            // between are not looked at.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // A vertical travel of more than 200 px counts as a swipe: upward (y1 - y2 > 200)
                // goes to 1103 and downward (y2 - y1 > 200) goes to 1101. For example y1 = 900 and
                // y2 = 600 gives 300 and goes up, while a travel of exactly 200 does nothing.
                // Horizontal travel is ignored.
                if (y1 - y2 > 200) {
                    //从周模式上滑到月的模式
                    if ("1102".equals(commonShowType)) {
                        commonShowType = "1103";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        // The mode switch restarts MainActivity with the new dateType and finishes
                        // this activity. overridePendingTransition follows startActivity and
                        // finish so that the slide animation applies to this switch.
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1103");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    //从周模式下滑到日的模式
                    if ("1102".equals(commonShowType)) {
                        commonShowType = "1101";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "1101");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // app is read again on every call, but the views are built only the first time.
        if (getActivity() != null)
            app = (GlobalApp) getActivity().getApplication();
        // rootView is kept across calls, so inflation, findView, init and setListeners run once
        // per fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day,
                    container, false);
            // uiHelper has to exist before findView, which sizes views through computeHeightScale.
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void findView() {
        // Every lookup goes through rootView, so this must run after inflation and before init and
        // setListeners, which use these fields.
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        layout_top_title = (LinearLayout) rootView
                .findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView
                .findViewById(R.id.textview_bottom);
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
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        common_weekAndMonth_layout = (RelativeLayout) rootView.findViewById(R.id.common_weekAndMonth_layout);
        common_weekAndMonth_tv_center01 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
        common_weekAndMonth_tv_center02 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02);
        common_weekAndMonth_tv_center03 = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
        // Checks the text that the layout gives center01 at inflation. A text of 15 or more
        // characters is set to size 15, which TextView.setTextSize reads as sp.
        if(common_weekAndMonth_tv_center01.getText().length()>=15){
            common_weekAndMonth_tv_center01.setTextSize(15);
        }

        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // split02 is pushed down by the scaled 360, the same value that initCommonStepWeekView
        // uses as the chart's top margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);//间隔
        common_show_split02.setLayoutParams(lp);
        // The chart container's params are cast to FrameLayout.LayoutParams, so its parent in the
        // layout must be a FrameLayout or the cast throws. Its height becomes the scaled 390, and
        // each side margin the scaled 15.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout
                .getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(
                uiHelper.computeHeightScale(15),
                0,
                uiHelper.computeHeightScale(15), 0);//间隔 左 上 右 下
    }

    /**
     * Puts the shared layout into week mode: week tab highlighted, day panel and all arrows
     * hidden, and the week/month panel and split02 shown. Also reads the display metrics and
     * creates both database services. findView must have run first.
     */
    private void init() {

        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);
        //初始时对应的模式
        commonShowType = "1102";
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        // density is the scale factor, for example 3.0 on a 480 dpi screen.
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
     * Each view listed here routes to clickLister, which chooses its action by view id.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);

    }

    /**
     * Handles the top bar: back, share, previous and next week, and the day and month tabs.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:// 退出
                	// Back restarts MainActivity with an empty dateType and finishes this
                	// activity, with no custom transition.
                	Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    break;
                case R.id.btn_right_share:// 分享
                    CommonUtil.showShareView(getActivity());
                    break;
                case R.id.imagebutton_sub:
                    // Going back always reloads, because showWeekCalendar refuses only points
                    // after the current time.
                    showWeekCalendar(-7);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // Going forward reloads only when showWeekCalendar accepts the move. A refused
                    // move steps calendar back and keeps the week already on screen.
                    if (showWeekCalendar(7)) {
                        getSportData();
                    }
                    break;
                case R.id.tv_day:
                    //从周模式滑动到日的模式
                    commonShowType = "1101";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType","1101");//1101日 1102周 1103月
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);

                    break;
                case R.id.tv_months:
                    //从周模式上滑到月的模式
                    commonShowType = "1103";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType","1103");//1101日 1102周 1103月
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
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

    /**
     * Every resume resets calendar to the app's current date, so any paging done before a pause is
     * not kept. The goal, the labels and the week label are set before the data load.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // The default goal is 7000. The stored "total_target_steps_key" value replaces it only
        // when positive; an absent value reads -1, so 7000 stays.
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0)
            targetSteps = total_step;
        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.week));

        Log.d(TAG, "<<==Global App:" + app);
        // curDate falls back to now when app is null or has no current date.
        Date curDate = new Date();
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            curDate = app.getCurDate();
            if (curDate == null)
                curDate = new Date();
        } else
            Log.d(TAG, "<<==Global App is null");
        calendar = Calendar.getInstance();// 取当前日期。
        calendar.setTime(curDate);

        Log.d(TAG, "<<==date:" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        // firstDayOfWeek is recomputed here, so the cache, the cloud request and the label all use
        // the week that contains curDate.
        firstDayOfWeek = CommonUtil.getFirstDayOfWeek(calendar.getTime());// 本周一
        Log.d(TAG, "<<==firstDayOfWeek:" + new SimpleDateFormat("yyyy-MM-dd").format(firstDayOfWeek));
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);// 本周日

        //判断当前语言
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // The configuration locale's language picks one of four label formats. showWeekCalendar
        // repeats the same block, so a change to a format must be made in both places.
        String language = conf.locale.getLanguage();
        Log.d(TAG,"--------language:" + language);
        // English uses full English month names, zero-padded days with an ordinal suffix, and
        // calendar's year. For example days "03" and "09" give "03rd - " and "09th ".
        if("en".equals(language)){
            String month_b = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_begin);
            String month_e =new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            String day1 ;
            // The suffix depends on the day number: 1, 21 and 31 take st; 2 and 22 take nd; 3 and
            // 23 take rd. Every other day, including 11 to 13, takes th.
            switch (Integer.parseInt(day_b)){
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

            String day2 ;
            switch (Integer.parseInt(day_e)){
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
            // The result reads "<month> <day>st - <month> <day>th <year>". The year comes from
            // calendar, not from either end of the week.
            textview_bottom.setText(month_b +" " + day1 +  month_e + " " + day2 + year);
        } else if("zh".equals(language)){
            // Chinese uses a two-digit month and day with the 年, 月 and 日 markers, year first.
            String month_b = new SimpleDateFormat("MM").format(w_begin);
            String month_e =new SimpleDateFormat("MM").format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month_b +"月" + day_b + "日 - " + month_e + "月"+ day_e+ "日 ");
        } else if("ja".equals(language)){
            // Japanese uses the same markers as Chinese but no zero padding, so month 3, day 9 is
            // written instead of 03, 09.
            String month_b = new SimpleDateFormat("M").format(w_begin);
            String month_e =new SimpleDateFormat("M").format(w_end);
            String day_b = new SimpleDateFormat("d").format(w_begin);
            String day_e = new SimpleDateFormat("d").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month_b +"月" + day_b + "日 - " + month_e + "月"+ day_e+ "日 ");
        } else{
            // Any other language puts the day first and uses month names in the default locale.
            String month_b = new SimpleDateFormat("MMMM").format(w_begin);
            String month_e =new SimpleDateFormat("MMMM").format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " + year);
        }
        // The load runs only after the label is set, once per resume.
        getSportData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Reads the range that firstDayOfWeek gives, so callers must move calendar and firstDayOfWeek
     * first. When the cache reports SYNCING, mDatas is null and nothing is drawn until the cloud
     * reply arrives.
     */
    private void getSportData() {
        // 显示ProgressDialog
        showProgressDialog();
        // The database's days show at once; the cloud's answer replaces them when it comes.
        getDataFromLocal();
        if (mDatas != null) {
            showRealAndGoalData();
            initCommonStepWeekView(mDatas);
        }
        getCloudSportData(calendar);

    }

    /**
     * Sets, rather than adds to, the steps of the first row whose label equals week. No match, or
     * a null mDatas, does nothing. If two cache rows fall on the same weekday, the later one wins.
     */
    private void updatePerDayData(String week, int day) {
        if (mDatas != null) {
            for (AllRecordData ad : mDatas) {
                if (ad.date.equals(week)) {
                    ad.steps = day;
                    return;
                }
            }
        }
    }

    /**
     * Builds a fresh seven-row week in mDatas, Monday to Sunday with zero steps, and writes each
     * cached day into the row with its weekday label. The query runs from firstDayOfWeek to
     * CommonUtil.getLastDayOfWeek of it, both as yyyy-MM-dd strings.
     */
    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(calendar.getTime());
        List<AllRecordData> mAllRecordDataList = new ArrayList<AllRecordData>();
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
        String startTime = sdf.format(w_begin);
        String endTime = sdf.format(w_end);

        // re is a one-element out parameter filled by getCacheDataByDay. A status of 2000 drops the
        // previous week's records and makes sure the progress dialog shows.
        int[] re = {0};
        List<SportDataCache> mSportDataCaches = dbService.getCacheDataByDay(
                startTime, endTime, re);
        // While the cache is syncing, mDatas is null, so getSportData skips drawing. A new dialog
        // is built only when none is on screen.
        if (re[0] == DBService.SYNCING) {
            mDatas = null;
            if (mProgressDialog == null || !mProgressDialog.isShowing())
                showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + re[0]);
            // parseData builds its rows in the same order with the same labels, so local and cloud
            // weeks line up row by row.
            mDatas = new ArrayList<AllRecordData>();
            mDatas.clear();
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_mon)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_tues)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_wed)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_thu)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_fri)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sat)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sun)));
            if (mSportDataCaches != null) {
                for (SportDataCache ad : mSportDataCaches) {
                    int steps = ad.sportDataSteps;
                    int sportDataCal = ad.sportDataCal;
                    // sportDataDate is treated as whole days since the epoch. It is multiplied by
                    // 86400 to get seconds, then by 1000 to get milliseconds. For example, 1
                    // becomes 86400000 ms. The weekday is read in GMT, as the day was counted.
                    long mdate = (ad.sportDataDate *3600*24L);
                    // The weekday is read in GMT because sportDataDate counts whole days from the
                    // epoch in that zone.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    cal.setTimeInMillis(mdate*1000);
                    String tmp = "";
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so case 1 maps to
                    // reminder_sun and case 2 to reminder_mon. For example a sportDataDate of 0 is
                    // read as a Thursday, DAY_OF_WEEK 5, and fills the reminder_thu row.
                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                        case 1:
                            // Without an activity tmp stays empty, so updatePerDayData matches no
                            // row and that cached day is dropped.
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_sun);
                            updatePerDayData(tmp, steps);
                            break;
                        case 2:
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_mon);
                            updatePerDayData(tmp, steps);
                            break;
                        case 3:
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_tues);
                            updatePerDayData(tmp, steps);
                            break;
                        case 4:
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_wed);
                            updatePerDayData(tmp, steps);
                            break;
                        case 5:
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_thu);
                            updatePerDayData(tmp, steps);
                            break;
                        case 6:
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_fri);
                            updatePerDayData(tmp, steps);
                            break;
                        case 7:
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_sat);
                            updatePerDayData(tmp, steps);
                            break;

                        default:
                            break;
                    }

                }
            }
        }
    }

    /**
     * Replaces the chart. removeAllViews runs first, so each call leaves exactly one
     * StepRecordWeekView in common_show_layout. The width is the screen width less 20 * scale, for
     * example 1080 - 20 * 3.0 = 1020 px.
     */
    private void initCommonStepWeekView(List<AllRecordData> allDatas){
        common_show_layout.removeAllViews();
        StepRecordWeekView stepView = new StepRecordWeekView(rootView.getContext());
        stepView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (screenWidth - scale * 20),
                (int) (uiHelper.computeHeightScale(380))));
        // The content size is set to the same values as the layout params, so the view's drawing
        // area matches its layout box.
        stepView.setContentSize(
                (int) (screenWidth - scale * 20),
                (int) (uiHelper.computeHeightScale(380)));
        stepView.setMarginTop((int) uiHelper.computeHeightScale(360));
        // At density 3.0 the gap is 18 * 3.0 = 54 px.
        stepView.setSpace((int) (18* scale));//x轴图标的间隔
        stepView.setData2(allDatas);
        common_show_layout.addView(stepView);
    }


    /**
     * Moves calendar by addWeek days. If that lands after the current time, it shows no_more_data
     * and returns false. Otherwise it rewrites the week label, updates firstDayOfWeek and returns
     * true.
     */
    public boolean showWeekCalendar(int addWeek) {
        calendar.add(Calendar.DAY_OF_MONTH, addWeek);
        // Any point after the current instant is refused. On refusal calendar goes back 7 days,
        // whatever addWeek was, and is then set to day-of-week 2, which is Calendar.MONDAY. For
        // example, from a Thursday of the current week addWeek 7 reaches next Thursday, is
        // refused, returns to this Thursday and is then set to this week's Monday.
        if (calendar.getTime().getTime() > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.set(Calendar.DAY_OF_WEEK, 2);
            return false;
        } else {
            textview_top.setText(getString(R.string.week));

            // The week bounds come from the moved calendar. firstDayOfWeek is assigned only at the
            // end of this branch, so a refused move leaves the loaded week unchanged.
            Date w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());
            Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
            //判断当前语言
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG,"--------language:" + language);
            if("en".equals(language)){
                String month_b = new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_begin);
                String month_e =new SimpleDateFormat("MMMM",Locale.ENGLISH).format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                String day1 ;
                switch (Integer.parseInt(day_b)){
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

                String day2 ;
                switch (Integer.parseInt(day_e)){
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
                textview_bottom.setText(month_b +" " + day1 +  month_e + " " + day2 + year);
            } else if("zh".equals(language)){
                String month_b = new SimpleDateFormat("MM").format(w_begin);
                String month_e =new SimpleDateFormat("MM").format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month_b +"月" + day_b + "日 - " + month_e + "月"+ day_e+ "日 ");
            } else if("ja".equals(language)){
                String month_b = new SimpleDateFormat("M").format(w_begin);
                String month_e =new SimpleDateFormat("M").format(w_end);
                String day_b = new SimpleDateFormat("d").format(w_begin);
                String day_e = new SimpleDateFormat("d").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month_b +"月" + day_b + "日 - " + month_e + "月"+ day_e+ "日 ");
            } else{
                String month_b = new SimpleDateFormat("MMMM").format(w_begin);
                String month_e =new SimpleDateFormat("MMMM").format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " + year);
            }
            // Stored last, so getDataFromLocal and getCloudSportData, which run after this
            // returns, use the new week.
            firstDayOfWeek = w_begin;
        }

        return true;
    }

    /**
     * 显示目标数据
     */
    public void showRealAndGoalData() {
        // Shows the week/month panel, with the goal from targetSteps in center02 and its caption
        // in center03, both in green #18B474. It runs before each chart draw.
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#18B474"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#18B474"));
        common_weekAndMonth_tv_center02.setText(targetSteps + "");
        if (getActivity() != null)
            common_weekAndMonth_tv_center03.setText(getString(R.string.my_daily_steps));
        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * AllRecordView 的加载回调
     */
    private class MyLoadCallBack implements AllRecordView.LoadCallBack {

        @Override
        public void load() {
            // Starts CommonThreadGetDBData only while loadFinish is true and clears the flag
            // first, so callbacks that arrive while it is false start nothing.
            if (loadFinish) {
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                new CommonThreadGetDBData().start();//开启一个从数据库获取数据的线程
            }
        }
    }

    /**
     * 通用的从数据库获取数据的线程
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // The list is cleared first so it holds only this read: seven records from offset 0
            // starting at firstDayOfWeek, read on the worker thread. The offset is then raised by
            // 7.
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7,firstDayOfWeek));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay += 7;
            // Drawing is posted to the UI thread, because views must not be touched from the
            // worker thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    // 如果是周模式时才显示这里
                    Log.d(TAG, ">>commonShowType:" + commonShowType);
                    // The chart is drawn again only in week mode (1102); the goal panel is
                    // refreshed in every mode.
                    if ("1102".equals(commonShowType)) {
                        List<AllRecordData> allDatas = new ArrayList<AllRecordData>();
                        for (int i = 0; i < mAllRecordDataList.size(); i++) {
                            // The rows are copied into a new list, so the chart keeps its own list
                            // even if a later read refills the field.
                            allDatas.add(mAllRecordDataList.get(i));
                        }
                        initCommonStepWeekView(allDatas);
                    }
                }
            });
        }
    }

    /**
     * Asks for whole days of the current week: from 00:00:00 on firstDayOfWeek to 23:59:59 on the
     * last day. A new CloudDataService is built on each call with mHandler, so its messages come
     * back to the handler below. setData is called before the request.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date w_begin = firstDayOfWeek;
        Date w_end = CommonUtil.getLastDayOfWeek(w_begin);
        String startTime = sdf.format(w_begin) + " " + "00:00:00";
        String endTime = sdf.format(w_end) + " " + "23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "3");
        // respondBody is copied here too, but the reply that redraws the chart is read again in
        // mHandler case 0.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * 显示ProgressDialog
     */
    public void showProgressDialog() {
        // Does nothing without an activity. Each call builds and shows a new dialog and stores it
        // in mProgressDialog, so only the latest one can be reached for dismiss.
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title,
                    message);
            mProgressDialog.setCanceledOnTouchOutside(false);//不能通过点击屏幕让对话框消失
            if (getActivity() != null)
                mProgressDialog.show();
        }
    }

    /**
     * Handles CloudDataService results on the looper of the thread that created this fragment.
     * what 0 carries a reply to parse and draw; 1 to 4 and -1 to -4 only log msg.obj and close the
     * dialog. Any other what leaves the dialog open.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // msg.obj is cast to String for logging, so every message sent here must carry
                    // a String obj.
                    Log.d(TAG, (String) msg.obj);
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // For example, a reply whose result is not "0" leaves parseData's list empty,
                    // and the cached week in localDatas is put back. If the cache was syncing,
                    // localDatas is null and an empty list is drawn.
                    List<AllRecordData> localDatas = mDatas;
                    parseData(respondBody);
                    if (mDatas.isEmpty() && localDatas != null)
                        mDatas = localDatas;
                    showRealAndGoalData();
                    // The chart is drawn from mDatas, which parseData has just rebuilt. An
                    // unusable reply keeps the previously loaded week.
                    initCommonStepWeekView(mDatas);
                    // The dialog closes only after the chart is drawn again, and only while the
                    // fragment is attached.
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                // These codes are not told apart here. Each logs and closes the dialog, leaving
                // the chart as the cache drew it.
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
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                case -3:
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers mRecData with DownloadSportDataService's filter. onDestroy unregisters it, so
        // registration spans the fragment's life.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reacts to the two download results, told apart by action string; any other action is
     * ignored.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // A successful download closes the dialog and reloads the week. getSportData then
            // opens a new dialog and sends the cloud request again.
            if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null)
                    mProgressDialog.dismiss();
                getSportData();
            } else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null)
                    mProgressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Must pair with the registration in onActivityCreated; getActivity is still set when
        // onDestroy runs.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Replaces mDatas with a new list first, so a refused reply always leaves it empty. A reply is
     * used only if it contains the quoted keys result, message and data and result is "0". Then
     * each data entry maps its lowercased weeks name to steps, and seven rows are built Monday to
     * Sunday, with 0 for days that are missing.
     */
    private void parseData(String respondBody) {
        try {
            mDatas = new ArrayList<AllRecordData>();
            // These are plain substring checks made before any JSON parsing, so a body that lacks
            // any of the three quoted keys returns with the empty list.
            if (respondBody.indexOf("\"result\"") == -1
                    || respondBody.indexOf("\"message\"") == -1
                    || respondBody.indexOf("\"data\"") == -1) {
                return;
            }

            JSONObject jsonObj;
            jsonObj = new JSONObject(respondBody);
            String result = jsonObj.getString("result");
            String tmp = "";
            mDatas.clear();

            // 把一周的7天都放进来
            if ("0".equals(result)) {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                // Keyed by weekday name in lower case, so "Monday" and "monday" both fill the
                // Monday row. A weekday that appears twice keeps the later steps.
                Map<String, Integer> map = new HashMap<String, Integer>();
                int steps = 0, cal = 0;
                String weeks = "";
                if (jsonArray != null && !"".equals(jsonArray)
                        && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        steps = json.getInt("steps");
                        cal = json.getInt("cal");
                        // Each entry needs int steps, int cal and string weeks. A missing or
                        // wrongly typed field throws JSONException, which ends the parse before
                        // any row is added.
                        weeks = json.getString("weeks");
                        map.put(weeks.toLowerCase(), steps);
                    }
                }

                // 0 1 2 3 4 5 6
                for (int i = 0; i < 7; i++) {
                    tmp = "";
                    if (i == 0) {
                        // Without an activity the label stays empty, but the row is still added,
                        // so the list keeps seven rows.
                        if (getActivity() != null)
                            tmp = getActivity().getString(R.string.reminder_mon);
                        if (map.containsKey("monday")) {
                            AllRecordData mData = new AllRecordData(
                                    map.get("monday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0,tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 1) {
                        {
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_tues);
                            if (map.containsKey("tuesday")) {
                                AllRecordData mData = new AllRecordData(
                                        map.get("tuesday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }

                    }
                    if (i == 2) {
                        {
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_wed);
                            if (map.containsKey("wednesday")) {
                                AllRecordData mData = new AllRecordData(
                                        map.get("wednesday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }

                    }
                    if (i == 3) {
                        {
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_thu);
                            if (map.containsKey("thursday")) {
                                AllRecordData mData = new AllRecordData(
                                        map.get("thursday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }

                    }
                    if (i == 4) {
                        {
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_fri);
                            if (map.containsKey("friday")) {
                                AllRecordData mData = new AllRecordData(
                                        map.get("friday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0, tmp);
                                mDatas.add(mData);
                            }
                        }

                    }
                    if (i == 5) {
                        {
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_sat);
                            if (map.containsKey("saturday")) {
                                AllRecordData mData = new AllRecordData(
                                        map.get("saturday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }

                    }
                    if (i == 6) {
                        {
                            if (getActivity() != null)
                                tmp = getActivity().getString(R.string.reminder_sun);
                            if (map.containsKey("sunday")) {
                                AllRecordData mData = new AllRecordData(
                                        map.get("sunday"), tmp);
                                mDatas.add(mData);
                            } else {
                                AllRecordData mData = new AllRecordData(0,tmp);
                                mDatas.add(mData);
                            }
                        }

                    }

                }
            }
        } catch (JSONException e) {
            // After a JSON error mDatas holds only the rows added so far. mHandler puts the cached
            // week back when the list is empty.
            e.printStackTrace();
        }
    }
}
