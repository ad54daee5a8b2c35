/*
 * Shows one calendar month of nightly sleep totals as a bar chart, along with a sleep goal read
 * from settings, buttons to step between months and tabs that switch to the day and week views.
 * onResume points the shared calendar at the first day of the current month and calls
 * getSleepData, which opens a progress dialog and asks CloudDataService for the month's totals.
 * The service reports back through mHandler, whose success branch parses the JSON body into mDatas
 * and rebuilds the chart. Month moves go through showMonthCalendar, which keeps calendar,
 * firstDayOfMonth and days in step, and getCloudSleepData reads all three, so they must be updated
 * before each fetch. A broadcast receiver, registered in onActivityCreated and removed in
 * onDestroy, runs the fetch again when a sleep download finishes.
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

import cn.selnorex.pedometer.UI.AllMonthSleepRecordView;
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

public class TabSportsNewSleepMonthActivity extends Fragment  {

    /**
     * Display density, set in init and used to turn dp-like sizes into pixels for the chart;
     * because the field is static, whichever instance last ran init sets it for all of them.
     */
    public static float scale = 1;
    private View rootView;

    private static final String TAG = "TabSportsNewSleepMonthActivity"  ;
    private UIHelper uiHelper ;
    private TextView title;
    private ImageButton btn_left,btn_right_share;
    private LinearLayout layout_top_title;
    private TextView tv_day,tv_week,tv_months,textview_top,textview_bottom;
    private ImageButton imagebutton_sub,imagebutton_add;

    private LinearLayout common_layout;
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;

    private LinearLayout common_show_layout;

    private ImageView  common_show_split01, common_show_split02;

    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;



    /**
     * Day offset passed to the database month query in CommonThreadGetDBData; it starts at 0 and
     * each load adds 7 to it.
     */
    private int currentDaySleepsDay = 0; // 每次更新从第几天开始刷新
    /**
     * Number of days in the shown month, set from getActualMaximum in onResume and after each
     * accepted month change; it bounds the day loops in parseData and getDataFromLocal and gives
     * the last day of the cloud query range.
     */
    private int days = 28;
    /**
     * View mode code: init sets "4403" for this month view, and the down-swipe handler acts only
     * while the field holds that value; the day and week tabs write "4401" and "4402".
     */
    private String commonShowType = "";
    /**
     * Chart entries for the shown month, where day n is at index n - 1; parseData replaces the
     * list on each cloud response, and getDataFromLocal also replaces it.
     */
    private List<AllSleepRecordData> mDatas;
    private ProgressDialog mProgressDialog = null;
    /**
     * Raw body of the latest cloud response, copied from CloudDataService right after the request
     * and again when the success message arrives.
     */
    public String respondBody = "";

    /**
     * First day of the shown month, keeping the calendar's time of day; it is the start of both
     * the cloud range and the database query.
     */
    private Date firstDayOfMonth;
    /**
     * Buffer filled on the loader thread and emptied again on the UI thread once its contents are
     * copied for the chart.
     */
    private List<AllSleepRecordData> mAllMonthSleepRecordDataList = new LinkedList<AllSleepRecordData>();
    private DBService dbService;
    private DBService2 dbService2;
    private Calendar calendar;
    private SimpleDateFormat df1, df2, df3;
    // Cache records by day.
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;

    private SportsEveryDate mSportsEveryDate;

    /**
     * Daily sleep goal in hours, loaded in onResume with 8 as the default; it is shown as the goal
     * figure and drawn as the chart's standard line.
     */
    private int targetSleep;

    /**
     * Display size in pixels; screenWidth sets the chart width.
     */
    private int screenWidth, screenHeight;

    //Touch smooth comparison variable
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;

    /**
     * Inflates and wires the layout only on the first call, and later calls return the same
     * rootView, so findView, init and setListeners each run once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater
                    .inflate(R.layout.sports_view_new_step_day, container, false);
            uiHelper = new UIHelper(getActivity());

            findView();

            init();

            setListeners();
        }
        return rootView;
    }

    /**
     * Looks up every view and sizes the chart area; uiHelper must already exist, because the
     * heights and margins come from its computeHeightScale.
     */
    private void findView() {


        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        btn_right_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        textview_top = (TextView) rootView.findViewById(R.id.textview_top);
        textview_bottom = (TextView) rootView.findViewById(R.id.textview_bottom);
        imagebutton_sub = (ImageButton) rootView.findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) rootView.findViewById(R.id.imagebutton_add);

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
        // The centre label drops to text size 15 when its layout text is 15 or more characters
        // long.
        if (common_weekAndMonth_tv_center01.getText().length() >= 15) {
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // The lower divider sits 360 scaled units down, the same top offset initAllMonthSleepView
        // gives the chart.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // The cast requires common_show_layout to sit inside a FrameLayout; the area is 390 scaled
        // units tall, 10 more than the chart, and both side margins also use the height scale.
        FrameLayout.LayoutParams Llp =  (FrameLayout.LayoutParams)common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }

    /**
     * Opens a date picker seeded with the shown date. A day after today only shows the
     * no-more-data toast; any other day moves the view to that day's month and fetches again.
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    android.app.DatePickerDialog dpd = new android.app.DatePickerDialog(
                            getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Only acts while the picker view is on screen.
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // Builds a yyyyMMdd string from the picker fields; monthOfYear
                                    // is zero-based, so the third month arrives as 2 and is
                                    // written as "03".
                                    date1 = s1.parse(year + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", (dayOfMonth)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Subtracts the TimesrUtils.getUnixDate value for now from the one
                                // for the chosen date, both in seconds; a positive result is
                                // treated as a future day.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    showMonthData(date1);
                                    getSleepData();
                                }

                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DATE));

                    dpd.show();
                    break;

            }
        }
    };

    /**
     * Moves calendar to the first of date1's month. If that day is still after now, it shows the
     * toast, steps the calendar back one month and returns false without changing the labels,
     * firstDayOfMonth or days; otherwise it rewrites the labels for the app language and returns
     * true. This method has no Japanese branch, so Japanese falls through to the default-locale
     * month name.
     */
    public boolean showMonthData(Date date1) {
        calendar.setTime(date1);
        calendar.set(Calendar.DATE, 1);
        boolean flag = false;
        // Only the first of the month is compared with now, so any month that has already begun,
        // including the current one, passes.
        if (calendar.getTime().getTime() - new Date().getTime() > 0) {
            Toast.makeText(
                    getActivity(),
                    R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();

            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, -1);
        } else {
            textview_top.setText(getString(R.string.months));

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            // English forces English short month names followed by the four-digit year; Chinese
            // shows the year, then 年, then the two-digit month and 月.
            if ("en".equals(language)) {
                String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            } else if ("zh".equals(language)) {
                String month = new SimpleDateFormat("MM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                textview_bottom.setText(year + "年" + month + "月 ");
            } else {
                String month = new SimpleDateFormat("MMM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }

            // firstDayOfMonth and days change only on this path, so a rejected move leaves their
            // earlier values in place.
            firstDayOfMonth = calendar.getTime();
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
            flag = true;
        }
        return flag;
    }

    /**
     * Puts the screen into month mode: hides the plain title, shows the tab bar with the months
     * tab drawn pressed, hides the header date line and the previous/next arrows, swaps the day
     * summary block for the week-and-month one, and creates the database services.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE); 
        tv_months.setBackgroundResource(R.drawable.top_months_off_pressed);
        textview_top.setVisibility(View.GONE);
        commonShowType = "4403";

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG,">>width:"+screenWidth+"|height:"+screenHeight);
        // For example, density 3.0 makes "40 * scale" in initAllMonthSleepView equal 120 px.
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
     * clickLister is attached only to back, share, the two month arrows and the day and week tabs;
     * tv_months and textview_top get no listener here.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_right_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_week.setOnClickListener(clickLister);
    }

    /**
     * Reads one month of records from the local database on its own thread, then hands them to the
     * UI thread to redraw the chart; MyMonthSleepLoadCallBack starts it.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // Clearing first keeps entries from an earlier load out of this one.
            mAllMonthSleepRecordDataList.clear();
            mAllMonthSleepRecordDataList.addAll(0, dbService.getAllMonthSleepRecordDataList(
                    currentDaySleepsDay, days, firstDayOfMonth));
            Logger.i(TAG,"currentDaySleepsDay="+currentDaySleepsDay+" mAllMonthSleepRecordDataList="+mAllMonthSleepRecordDataList.size());
            // The next load passes an offset seven days further on, for example 0, then 7, then
            // 14.
            currentDaySleepsDay += 7;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    // The rows are copied into a new ArrayList because the shared list is cleared
                    // a few lines below, and the chart keeps this copy.
                    ArrayList<AllSleepRecordData> allDatas = new ArrayList<AllSleepRecordData>();
                    for (int i = 0; i < mAllMonthSleepRecordDataList.size(); i++) {
                        allDatas.add(mAllMonthSleepRecordDataList.get(i));
                    }
                    initAllMonthSleepView(allDatas);

                    // With the flag false, later load callbacks do nothing until the flag is set
                    // true again.
                    loadMonthSleepFinish = false;
                    mAllMonthSleepRecordDataList.clear();
                }
            });
        }

    }

    /**
     * Touch sliding event listener.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // Compares where a gesture went down with where it came up. Only a downward drag of
            // more than 200 px has an effect: it resets the calendar to now and, in month mode,
            // restarts MainActivity with dateType "4402" and finishes this activity. Upward drags
            // and sideways moves over 50 px are matched but do nothing, and the sideways tests run
            // only when the vertical distance is 200 px or less. Example: down at y 300 and up at
            // y 560 gives y2 - y1 = 260, which triggers the switch.
            int action = event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();

                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {
                }
                else if (y2 - y1 > 200) {
                    calendar.setTime(new Date());
                    if ("4403".equals(commonShowType)) {
                        commonShowType = "4402";
                        Log.d(TAG, ">>从周下滑到天的详细：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(),MainActivity.class);
                        Bundle bundle=new Bundle(); 
                        bundle.putString("dateType", "4402");
                        mIntent.putExtras(bundle);   
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                } else if (x1 - x2 > 50) {
                } else if (x2 - x1 > 50) {
                }
            }
        }
    };

    /**
     * Fills the week-and-month block with the goal hours in purple and a grey caption; the caption
     * strings are read only while the fragment is attached, because getString needs an activity.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);

        common_weekAndMonth_tv_center02.setText(targetSleep +"");
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#7661AA"));
        if(getActivity() != null){
            common_weekAndMonth_tv_center03.setText(getString(R.string.sleeps_hint_hours)
                    + " " + getString(R.string.bar_title_sleep));
        }
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#A8A8A8"));
        common_show_layout.setVisibility(View.VISIBLE);

    }



    /**
     * Starts a CommonThreadGetDBData only while loadMonthSleepFinish is true, and clears the flag
     * before starting, so repeated calls start no more threads while it stays false.
     */
    private class MyMonthSleepLoadCallBack implements AllMonthSleepRecordView.LoadCallBack {

        @Override
        public void load() {
            if (loadMonthSleepFinish) {
                Logger.i(TAG,"MyMonthSleepLoadCallBack-->");
                loadMonthSleepFinish = false;
                new CommonThreadGetDBData().start();
            }

        }
    }

    /**
     * Gate read by MyMonthSleepLoadCallBack; it is false by default and is set false again after
     * each load.
     */
    public boolean loadMonthSleepFinish; // 是否刷新历史 月睡眠数据
    /**
     * Replaces any earlier chart with a new AllMonthSleepRecordView. The width is the screen width
     * minus 40 times the density, for example 1080 - 40 × 3.0 = 960 px. The height is 380 scaled
     * units with the drawing top at 360, and the gap between bars is 5 × density.
     */
    private void initAllMonthSleepView(List<AllSleepRecordData> allDatas) {
        common_show_layout.removeAllViews();
        AllMonthSleepRecordView allView = new AllMonthSleepRecordView(rootView.getContext());

        allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), uiHelper.computeHeightScale(380)));
        allView.setContentSize((int) (screenWidth- 40 * scale), uiHelper.computeHeightScale(380));
        allView.setMarginTop(uiHelper.computeHeightScale(360));
        allView.setSpace((int)(5 * scale));
        allView.setData(allDatas);
        allView.setStandard(targetSleep); // 设置标准睡眠 -》从设置里面获取 默认8小时
        common_show_layout.addView(allView);
    }

    /**
     * Only passes the call to the superclass; no request codes are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each resume reloads the goal and resets the view to the current month, so any month the user
     * moved to is dropped, and then starts a cloud fetch.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");

        targetSleep = 8; // 默认 8小时
        // A stored value of 0 or less keeps the 8-hour default, as does an absent setting, which
        // reads as -1.
        int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
        if (shpSleep > 0)
            targetSleep = shpSleep; // 从设置界面传过来的

        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.months));
        // The calendar is set to the first of this month but keeps the current time of day; days
        // becomes, for example, 30 for a 30-day month.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        firstDayOfMonth = calendar.getTime();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        } else if ("zh".equals(language)) {
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month + "月 ");
        } else if ("ja".equals(language)) {
            String month = new SimpleDateFormat("M").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            textview_bottom.setText(year + "年" + month + "月 ");
        } else {
            String month = new SimpleDateFormat("MMM").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(month + " " + year);
        }
        getSleepData();
        // The superclass call comes last, after the fetch has been started.
        super.onResume();
    }

    /**
     * Opens the progress dialog, then fetches the month that calendar points at; mHandler's
     * branches or the broadcast receiver close the dialog.
     */
    private void getSleepData() {
        showProgressDialog();

        if(getActivity() != null){
            getCloudSleepData(calendar);
        }
    }
    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Steps calendar by addMonth months from the first day of its month. Example: with the current
     * month shown and addMonth 1, the first of next month is after now, so the toast appears, the
     * calendar steps back to this month and false is returned, and clickLister then skips the
     * fetch. An accepted move updates the labels, firstDayOfMonth and days and returns true.
     */
    public boolean showMonthCalendar(int addMonth) {
        boolean flag = false;
        // Moving to day 1 before adding keeps Calendar.add from clamping a day such as the 31st
        // into a shorter month.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, addMonth);
        if (calendar.getTime().getTime() - new Date().getTime() > 0) {
            Toast.makeText(
                    getActivity(),
                    R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();

            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, -1);
        } else {
            textview_top.setText(getString(R.string.months));

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if ("en".equals(language)) {
                String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            } else if ("zh".equals(language)) {
                String month = new SimpleDateFormat("MM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                textview_bottom.setText(year + "年" + month + "月 ");
            } else if ("ja".equals(language)) {
                String month = new SimpleDateFormat("M").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                textview_bottom.setText(year + "年" + month + "月 ");
            } else {
                String month = new SimpleDateFormat("MMM").format(calendar.getTime());
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(month + " " + year);
            }
            // getCloudSleepData reads these two fields, so they must be updated before clickLister
            // calls getSleepData.
            firstDayOfMonth = calendar.getTime();
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            Log.d(TAG, ">>>>>>>>>>>>>>>>days:" + days);
            flag = true;
        }
        return flag;
    }

    /**
     * Routes the screen's buttons. Back and the day and week tabs restart MainActivity with a
     * dateType extra ("" for back, "4401" for day, "4402" for week) and finish the current
     * activity; the arrows move one month and fetch again.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    Intent mIntent = new Intent(getActivity(),MainActivity.class);
                    Bundle bundle=new Bundle(); 
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);   
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                
                case R.id.btn_right_share:
                	
                	CommonUtil.showShareView(getActivity());
                	break;
                case R.id.imagebutton_sub:
                    // The backward step fetches without checking the result, while the forward
                    // step fetches only when the move was accepted.
                    showMonthCalendar(-1);
                    getSleepData();
                    break;
                case R.id.imagebutton_add:
                    if (showMonthCalendar(1))
                        getSleepData();
                    break;
                case R.id.tv_day:
                    commonShowType = "4401";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent mIntent1 = new Intent(getActivity(),MainActivity.class);
                    Bundle bundle1=new Bundle(); 
                    bundle1.putString("dateType", "4401");
                    mIntent1.putExtras(bundle1);   
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                case R.id.tv_week:
                    commonShowType = "4402";
                    Log.d(TAG, ">>从月下滑到周：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(),MainActivity.class);
                    Bundle bundle2=new Bundle(); 
                    bundle2.putString("dateType", "4402");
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
    
    // 在云端获取本月睡眠总量数据
    public void getCloudSleepData(Calendar calendar) {
        // Turns the shown month into a millisecond range and asks CloudDataService for the daily
        // totals, which come back through mHandler. The calendar argument only feeds a formatted
        // string; the range itself comes from firstDayOfMonth and days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String year_month_day = sdf.format(calendar.getTime());
        // 此地获取的是系统时区
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset gives the zone's standard offset in milliseconds without any
        // daylight-saving shift, and it is added to both ends of the range; UTC+8, for example,
        // adds 28,800,000.
        int offset = tz.getRawOffset();

        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM");

        String year_month = sdf2.format(firstDayOfMonth);


        Date w_begin = firstDayOfMonth;
        Date w_end = null;
        try {
            // Appending days to "yyyy-MM" gives the month's last day; days 30 gives day 30.
            w_end = sdf.parse(year_month + "-" + days);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(w_begin);
        // getTimesMorning's result is treated as seconds, since it is multiplied by 1000 before
        // the offset is added.
        long startTime = TimesrUtils.getTimesMorning(c);
        startTime = (startTime * 1000) + offset;

        c = Calendar.getInstance();
        c.setTime(w_end);
        // Adding 86,400 s to the start of the last day moves the end of the range to where the
        // following day begins, so the whole last day is covered.
        long endTime = TimesrUtils.getTimesMorning(c) + 24 * 60 * 60;

        endTime = (endTime * 1000) + offset;
        // Each fetch creates a new service bound to mHandler, and that handler receives the
        // result.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();

        cloudDataService.getCloudSleepTotalData(startTime, endTime, "1"); // 抓每月一共睡眠总量
        // Read right after the request; mHandler's success branch reads the body again from the
        // service.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);

    }

    private CloudDataService cloudDataService;

	// 本地数据刷新睡眠UI数组
    private void updatePerDayData(int day, double sleep) {
        // day counts from 1, and days past the end of the list are ignored. The sleep hours are
        // added to that day's total, which is then rounded to two places through String.format:
        // 7.0 + 0.456 = 7.456 becomes 7.46.
        if (mDatas != null && day <= mDatas.size()) {
            mDatas.get(day - 1).dsleeps += sleep;
            mDatas.get(day - 1).dsleeps = Double.parseDouble(String.format("%.2f", mDatas.get(day - 1).dsleeps));
        }
    }

    // 从数据库获取数据
    private void getDataFromLocal(){
        // Builds the month from the local cache. It queries from the first to the last day of
        // calendar's month; if the database reports SYNCING, it only shows the progress dialog.
        // Otherwise it fills mDatas with one zero entry per day, labelled "1" up to days, and then
        // adds each grouped day's light plus deep sleep to the day on which that group's first
        // record ends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        cal.set(Calendar.DATE, 1);
        String startDate = sdf.format(cal.getTime());
        cal.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDate = sdf.format(cal.getTime());

        Log.d(TAG, "get month region is :" + startDate + "--" + endDate);

        // One-element array that the database call fills with its status code.
        int [] re = new int[1];
        List<SleepData> list1 = dbService.getSleepCacheDataList(startDate, endDate, re);
        if (re[0] == DBService.SYNCING) {
            showProgressDialog();
        } else {
            Log.d(TAG, "return value: " + re[0]);
            mDatas = new ArrayList<AllSleepRecordData>();
            for (int i = 0; i < days; i++) {
                mDatas.add(new AllSleepRecordData(0.0, String.valueOf(i + 1)));
            }
            List<HashMap<String, List<SleepTime>>> listDayResult = DataService.getOneDaySleepTimeListByDate2(list1);
            if (listDayResult == null) {
                Log.d(TAG, "GetDayResult is Null");
                return;
            }

            for(HashMap<String, List<SleepTime>> li : listDayResult) {
                if (li.get("datetime") != null) {
                    long time1 = li.get("datetime").get(0).endTime;

                    long intLightSleep = DataService.totalLightSleep(li) / 1000;
                    long intDeepSleep = DataService.totalDeepSleep(li) / 1000;
                    // Durations are in milliseconds, divided down to seconds and then minutes with
                    // integer division that drops remainders: 18,000,000 + 7,200,000 ms gives
                    // 18,000 + 7,200 s, then 420 min, which becomes 7.0 hours on the next call.
                    long totalSleep = (intLightSleep + intDeepSleep) / 60;
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTimeZone(TimeZone.getTimeZone("GMT"));
                    cal1.setTimeInMillis(time1);
                    // This local days hides the field inside the loop; the day of the month is
                    // read in GMT rather than the device zone.
                    int days = cal1.get(Calendar.DATE);
                    updatePerDayData(days, totalSleep / 60.0f);
                }
            }
        }
    }

    /**
     * Creates a new dialog on each call and stores it in mProgressDialog, which every closing path
     * checks; nothing happens while the fragment is detached.
     */
    public void showProgressDialog() {
        if(getActivity() != null){
            final String title = getString(R.string.app_name);
            final String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title,
                    message);
            if (getActivity() != null)
                mProgressDialog.show();
        }
    }


    /**
     * Receives CloudDataService results on the main thread. Only code 0 parses the body and
     * redraws the chart; codes -4 to -1 and 1 to 4 only log and close the dialog, and any other
     * code leaves it open. Every branch casts msg.obj to String for its log line.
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
                    if (mProgressDialog != null &&  getActivity() != null)
                        mProgressDialog.dismiss();
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();
                    break;

                case 0:{
                    Log.d(TAG, (String) msg.obj);
                    // The body is read again from the service now that the success message has
                    // arrived.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();
                    // mDatas is an empty list when parseData rejected the body, and that empty
                    // list is what the chart receives.
                    initAllMonthSleepView(mDatas);



                    if (mProgressDialog != null && getActivity() != null)
                        mProgressDialog.dismiss();


                }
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

    /**
     * Rebuilds mDatas from a JSON body with top-level result and data fields. If any key is
     * missing or result is not "0", mDatas stays an empty list; otherwise it gets one entry per
     * day from 1 to days, holding that day's light plus deep total or 0.
     */
    private void parseData(String respondBody) {

        try {
            mDatas = new ArrayList<AllSleepRecordData>();
            // Text check before parsing: the body must contain all three quoted keys "result",
            // "message" and "data".
            if (respondBody.indexOf("\"result\"") ==-1 || respondBody.indexOf("\"message\"")==-1
                    || respondBody.indexOf("\"data\"")==-1) {
                return;
            }

            JSONObject jsonObj = new JSONObject(respondBody);
            String result =  jsonObj.getString("result");
            mDatas.clear();
            if ("0".equals(result)) {

                JSONArray jsonArray = jsonObj.getJSONArray("data");

                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                Map<String,Double> map = new HashMap<String,Double>();
                if (jsonArray != null && !"".equals(jsonArray)) {
                    if (jsonArray.length() >0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject)jsonArray.getJSONObject(i);

                            double lightDuration = json.getDouble("lightDuration");
                            double deepDuration = json.getDouble("deepDuration");

                            // The key is the "days" string from index 6 onward, matched below
                            // against two-digit day keys; if two items give the same key, the
                            // later one overwrites the earlier.
                            map.put(json.getString("days").substring(6), lightDuration + deepDuration);
                        }
                    }
                }
                for (int i = 1; i <= days; i++) {
                    String day = "";
                    AllSleepRecordData mData = null;
                    // Only days 1, 7, 13, 19, 25 and 30 get an axis label and the others get an
                    // empty string, so a 31-day month shows six labels.
                    if (i == 1 || i ==7 || i == 13 || i == 19 || i == 25 || i == 30) {
                        day = i + "";
                    }

                    // key = 两位的日期，比如5日=》05，16日=》16
                    String key = "";
                    // Two-digit key for the map lookup: 5 becomes "05" and 16 stays "16".
                    if (i < 10) {
                        key = "0" + i;
                    } else {
                        key = i + "";
                    }

                    if (map.containsKey(key)) {
                        mData =  new AllSleepRecordData(map.get(key), day);
                        Log.d(TAG, ">>month" + i + ":" + map.get(key));
                        mDatas.add(mData);
                    } else {
                        mData =  new AllSleepRecordData(0, day);
                        mDatas.add(mData);
                    }

                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and mDatas keeps whatever it held when parsing
            // stopped.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the receiver is active from activity
        // creation until the fragment is destroyed.
        getActivity().registerReceiver(mRecData, DownloadSleepDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * 监听服务OK并刷新当时界面的数据
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the OK action it closes the dialog and fetches the month from the cloud again,
            // which opens a new dialog; on FAIL it closes the dialog and shows a long toast. Other
            // actions are ignored.
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK"
                    .equals(action)) {

                if (mProgressDialog != null && getActivity() != null)
                {
                    // 下载数据完成之后，显示数据

                    mProgressDialog.dismiss();
                }

                getSleepData(); // 按月显示数据，不需要读取当天的数据

            } else if ("cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL"
                    .equals(action)) {
                if (mProgressDialog != null &&  getActivity() != null)
                    mProgressDialog.dismiss();
                Toast.makeText(getActivity(),
                        R.string.download_sportdata_fail,
                        Toast.LENGTH_LONG).show();

            }

        }

    };
}
