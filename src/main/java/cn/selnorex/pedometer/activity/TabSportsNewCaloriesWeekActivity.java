/*
 * Shows one week of per-day calorie totals as a bar-style chart, with a localized caption for the
 * week's date range and buttons that step a week back or forward. onResume loads the calorie goal
 * from shared preferences, anchors calendar and firstDayOfWeek on the app's current date, writes
 * the caption and calls getSportData. getSportData fills mDatas from the local cache and draws it,
 * then asks CloudDataService for the same week; the reply arrives as message 0 on mHandler, where
 * parseData rebuilds mDatas and the chart is drawn again. calendar, firstDayOfWeek, mDatas and
 * mProgressDialog are shared by these paths, so firstDayOfWeek must be set before any load runs. A
 * receiver registered in onActivityCreated reloads after a sport-data download, and the day and
 * month tabs restart MainActivity with a dateType extra.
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
import cn.selnorex.pedometer.UI.CaloriesRecordWeekView;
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
 * 首页－运动－卡路里－周视图
 */
public class TabSportsNewCaloriesWeekActivity extends Fragment{
    /**
     * Tag for every Log and Logger call in this fragment.
     */
    private static final String TAG = "TabSportsNewCaloriesWeekActivity";
    private View rootView;
    // 标题
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;
    private TextView tv_day, tv_week, tv_months;
    private ImageButton btn_share;

    private UIHelper uiHelper;

    // 当前时间
    private Calendar calendar;

    private SimpleDateFormat df1;
    private SimpleDateFormat df2;
    private SimpleDateFormat df3;

    private TextView textview_top, textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;

    private LinearLayout common_layout;
    private RelativeLayout common_day_layout;//日界面的布局
    private TextView common_day_tv_left01, common_day_tv_left02;
    private TextView common_day_tv_right01, common_day_tv_right02;
    private RelativeLayout common_weekAndMonth_layout;//周与月界面的布局
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private LinearLayout common_show_layout;
    private ImageView common_show_split01, common_show_split02;
    private ImageView common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;

    /**
     * Display density copied from DisplayMetrics in init; it turns the chart's dp sizes into
     * pixels, e.g. 18 * scale with a density of 3 gives a 54 px bar spacing. It is static, so
     * every instance of this class sees the value the last init wrote.
     */
    public static float scale=1;
    private int screenWidth, screenHeight;//屏幕宽高

    private  SportsEveryDate mSportsEveryDate;

    private int targetSteps;	// 目标步数
    private int targetCalories;	// 目标卡路里

    //--------手势切换用--------------------------------------------------------------
    private float x1, y1, x2, y2;
    //-------------------------------------------------------------------------------

    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    private int dayEner, daySteps, dayTime;
    /**
     * Chart data, Monday first, seven entries when built by getDataFromLocal or by parseData with
     * result "0"; null while the cache reports a sync in progress, and an empty list when
     * parseData meets an unexpected body. AllRecordData.steps holds the calorie value here.
     */
    private List<AllRecordData> mDatas;
    /**
     * Day offset handed to DBService2 by CommonThreadGetDBData; it is reset to 0 before each read
     * and advanced by 7 afterwards.
     */
    private int currentDaySetpsDay = 0;
    private DBService dbService;
    private DBService2 dbService2;

    /**
     * Only the most recent dialog built by showProgressDialog; mHandler and mRecData dismiss
     * whatever this holds.
     */
    private ProgressDialog mProgressDialog= null;

    private GlobalApp app;
    /**
     * Set to "3302" in init; the swipe listener acts only while it still holds "3302", and
     * CommonThreadGetDBData draws only then.
     */
    private String commonShowType="";
    /**
     * Written by onResume and by showWeekCalendar; getDataFromLocal and getCloudSportData take
     * their whole date range from it, so it must be set before either runs.
     */
    private Date firstDayOfWeek;//当前时间那一周的第一天


    /**
     * rootView is kept across calls, so inflation, findView, init and setListeners run only the
     * first time; later calls return the same view. findView must follow uiHelper's creation
     * because it sizes views with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            app = (GlobalApp) this.getActivity().getApplication();
        }
        if (rootView == null){
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
			uiHelper=new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }
        return rootView;
    }

    /**
     * Each call shows a new progress dialog, draws the cached week when there is one, and then
     * starts the cloud request whose result comes back through mHandler. The calendar argument is
     * passed on, but the cloud range itself is read from firstDayOfWeek.
     */
    private void getSportData() {
        showProgressDialog();
        // The database's days show at once; the cloud's answer replaces them when it comes.
        getDataFromLocal();
        // mDatas is null only when the cache reported a sync, in which case the chart already on
        // screen stays until the cloud reply or the download broadcast redraws it.
        if (mDatas != null) {
            showRealAndGoalData();
            initCommonCaloriesWeekView(mDatas);
        }
        getCloudSportData(calendar);
    }

    /**
     * Fills mDatas from the local cache for the week that starts at firstDayOfWeek; getSportData
     * shows it before the cloud's answer.
     */
    private void getDataFromLocal() {
        // Day-precision strings, e.g. "yyyy-MM-dd", are what getCacheDataByDay receives as its
        // start and end bounds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date =sdf.format(calendar.getTime());
        List<AllRecordData> list = new ArrayList<AllRecordData>();
        Date w_begin, w_end;
        w_begin = firstDayOfWeek;
        w_end = CommonUtil.getLastDayOfWeek(w_begin);

        String startTime = sdf.format(w_begin);//开始时间
        String endTime   = sdf.format(w_end);//结束时间

        // A one-element array lets getCacheDataByDay hand back a status code besides the returned
        // list.
        int[] re = new int[]{0};
        List<SportDataCache> mSportDataCaches = dbService.getCacheDataByDay(startTime, endTime, re);

        // With status 2000 it drops the previous week's records and makes sure the progress dialog
        // shows. Every other status rebuilds the week from the cache.
        if (re[0] == DBService.SYNCING) {
            // Leaving mDatas null makes getSportData skip drawing, and makes mHandler keep
            // whatever parseData produces even when it is empty.
            mDatas = null;
            // getSportData shows a dialog just before calling here, so this usually finds one
            // showing and does nothing.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                showProgressDialog();
            }
        } else {
            Log.d(TAG, "return value: " + re[0]);
            mDatas = new ArrayList<AllRecordData>();
            mDatas.clear();
            // Seven zero entries, Monday first, carry the same label strings the switch below
            // looks up, so a day with no cache row stays at 0 and the order matches parseData's
            // list.
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_mon)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_tues)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_wed)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_thu)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_fri)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sat)));
            mDatas.add(new AllRecordData(0, getActivity().getString(R.string.reminder_sun)));
            if (mSportDataCaches != null) {
                for (SportDataCache mSportDataCache : mSportDataCaches) {
                    // The cache keeps kcal, as the cloud sends them.
                    int cal = (int) mSportDataCache.sportDataCal;
                    long mdate = mSportDataCache.sportDataDate;
                    // sportDataDate is treated as a count of whole days since the epoch: times
                    // 86400 gives seconds, and the times 1000 below gives milliseconds. Example: a
                    // value of 1 becomes 86400 s, i.e. the second day of the epoch at midnight
                    // GMT, which is a Friday, so DAY_OF_WEEK returns 6 and the row lands on the
                    // reminder_fri entry.
                    mdate = mdate*60*60*24;

                    // Reading the instant in GMT keeps it at midnight of the counted day; a local
                    // zone west of GMT would move it into the previous day and onto the wrong
                    // label.
                    Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    int week = 1;
                    cal1.setTimeInMillis(mdate * 1000);
                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, read in GMT
                    // as the day was counted. The cases below map each number to the same label
                    // used in mDatas.
                    week = cal1.get(Calendar.DAY_OF_WEEK);
                    String tmp = "";
                    switch (week) {
                        case 1:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sun);
                            }
                            // updatePerDayData replaces the value rather than adding, so when two
                            // cache rows fall on the same weekday the later one in the list wins.
                            updatePerDayData(tmp, (int) cal);
                            break;
                        case 2:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_mon);
                            }
                            updatePerDayData(tmp, (int) cal);
                            break;
                        case 3:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_tues);
                            }
                            updatePerDayData(tmp, (int) cal);
                            break;
                        case 4:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_wed);
                            }
                            updatePerDayData(tmp, (int) cal);
                            break;
                        case 5:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_thu);
                            }
                            updatePerDayData(tmp, (int) cal);
                            break;
                        case 6:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_fri);
                            }
                            updatePerDayData(tmp, (int) cal);
                            break;
                        case 7:
                            if (getActivity() != null) {
                                tmp = getActivity().getString(R.string.reminder_sat);
                            }
                            updatePerDayData(tmp, (int) cal);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Writes cal into the first entry whose label equals week and stops. Nothing changes when
     * mDatas is null or no label matches, for example when week is an empty string.
     */
    private void updatePerDayData(String week, int cal) {
        if (mDatas != null) {
            for (AllRecordData ad1 : mDatas) {
                if (ad1.date.equals(week)) {
                    ad1.steps = cal;
                    break;
                }
            }
        }
    }

    /**
     * Binds every view from rootView, then resizes the second split line and the chart container
     * through uiHelper's height scaling; it relies on rootView being inflated and uiHelper created
     * first.
     */
    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);
        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);
        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
        //--------------------------------------------------------------------------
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
        // Only the text the layout itself supplies is checked here; at 15 or more characters it is
        // shrunk to 15 sp so it fits.
        if(common_weekAndMonth_tv_center01.getText().length()>=15){
            common_weekAndMonth_tv_center01.setTextSize(15);
        }
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is 420 - 60 = 360 design units scaled to the screen, the same offset
        // initCommonCaloriesWeekView passes to the chart's setMarginTop.
        lp.setMargins(0, uiHelper.computeHeightScale(420- 60), 0, 0);
        common_show_split02.setLayoutParams(lp);

        // Llp and getLayoutParams() are the same object, so the height and the side margins both
        // change the container's current params in place; this runs from onCreateView, before the
        // first layout pass.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);
        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);
    }

    /**
     * Puts the shared layout into week mode: hides the title, the top text and the day panel,
     * marks the week tab pressed, and shows the week panel. It also records the screen width and
     * density, which initCommonCaloriesWeekView needs, and creates the two database services the
     * loads use.
     */
    private void init() {
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_week.setBackgroundResource(R.drawable.top_week_off_pressed);
        textview_top.setVisibility(View.GONE);
        commonShowType="3302";

        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
        scale = dm.density;

        common_show_split01.setVisibility(View.GONE);
        common_show_split02.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        mSportsEveryDate =new SportsEveryDate();

        dbService= new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * Every button goes through clickLister; tv_week, which init marks pressed, gets no listener.
     */
    public void  setListeners(){
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        btn_share.setOnClickListener(clickLister);
        tv_day.setOnClickListener(clickLister);
        tv_months.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every resume reloads both goals, re-anchors calendar on the app's current date (so a week
     * the user stepped to is dropped), rewrites the caption and reloads the data; super.onResume
     * is called last.
     */
    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");
        // 加载目标步数
        targetSteps = 7000;
        // A stored value of 0 or less keeps the default of 7000.
        int total_step = (int) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0) {
            targetSteps = total_step;
        }
        // 加载卡路里值
        targetCalories = 350;
        int shpCalories = (int) ConfigHelper.getSharePref(getActivity(),
                "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
        if (shpCalories > 0) {
            targetCalories = shpCalories;
        }

        title.setText(R.string.sports_title);
        textview_top.setText(getString(R.string.week));
        // 加载当天日期
        Log.d(TAG,"<<==Global App:"+app);
        // Falls back to the device clock when the application object is missing or returns no
        // date.
        Date curDate=new Date();
        if(app!=null) {
            Log.d(TAG,"<<==Global App is not null");
            curDate = app.getCurDate();
            if (curDate == null) {
                curDate = new Date();
            }
        }else{
            Log.d(TAG,"<<==Global App is null");
        }
        calendar = Calendar.getInstance();
        calendar.setTime(curDate);//设置当前日期
        Log.d(TAG,"<<==date:"+new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        // This must be set before getSportData below, since both the cache query and the cloud
        // request take their range from it.
        firstDayOfWeek=CommonUtil.getFirstDayOfWeek(calendar.getTime());
        Log.d(TAG,"<<==firstDayOfWeek:"+new SimpleDateFormat("yyyy-MM-dd").format(firstDayOfWeek));

        //设置文本
        Date w_begin, w_end;
        w_begin = firstDayOfWeek;
        w_end = CommonUtil.getLastDayOfWeek(w_begin);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Only the language code is compared, so any region of English, Chinese or Japanese takes
        // that branch and every other language falls to the day-first format.
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        if ("en".equals(language)) {
            // Month names are forced to English here, while the "dd" day numbers use the default
            // locale and stay zero-padded.
            String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
            String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            String day1 = "";
            String day2 = "";
            // The suffix is chosen from the parsed number while the padded text is kept: "01"
            // gives "01st", "22" gives "22nd", "23" gives "23rd", and 11 to 13 fall to the default
            // "th". The result reads "<month> <dd><suffix> - <month> <dd><suffix> <yyyy>".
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
            textview_bottom.setText(month_b + " " + day1 + month_e + " " + day2 + year);
        } else if ("zh".equals(language)) {
            String month_b = new SimpleDateFormat("MM").format(w_begin);
            String month_e = new SimpleDateFormat("MM").format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            // Prints the year once, then two-digit month and day for each end, joined by " - "
            // with the Chinese year, month and day markers.
            textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日"  + " - "
                    + month_e + "月" + day_e + "日" + " ");
        } else if ("ja".equals(language)) {
            // Same layout as the Chinese branch, but "M" and "d" drop the leading zero, so the
            // fifth day prints as 5 rather than 05.
            String month_b = new SimpleDateFormat("M").format(w_begin);
            String month_e = new SimpleDateFormat("M").format(w_end);
            String day_b = new SimpleDateFormat("d").format(w_begin);
            String day_e = new SimpleDateFormat("d").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日"  + " - "
                    + month_e + "月" + day_e + "日" + " ");
        } else {
            // Day first with month names from the default locale, e.g. "<dd> <month> - <dd>
            // <month> <yyyy>".
            String month_b = new SimpleDateFormat("MMMM").format(w_begin);
            String month_e = new SimpleDateFormat("MMMM").format(w_end);
            String day_b = new SimpleDateFormat("dd").format(w_begin);
            String day_e = new SimpleDateFormat("dd").format(w_end);
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " + year);
        }
        getSportData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.w(TAG, "onPause()-->");
        super.onPause();
    }

    /**
     * Unregisters the receiver that onActivityCreated registered; the two calls must stay paired,
     * since each needs an attached activity.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * 初始化卡路里周视图
     *
     * @param allDatas
     */
    private void initCommonCaloriesWeekView(List<AllRecordData> allDatas) {
        // Removing the old chart first keeps repeated loads from stacking charts in the container.
        common_show_layout.removeAllViews();
        CaloriesRecordWeekView allView = new CaloriesRecordWeekView(rootView.getContext());
        // Width is the screen width less 20 dp, e.g. 1080 px at density 3 gives 1080 - 60 = 1020
        // px; the height is 380 design units scaled by uiHelper.
        allView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380)));
        allView.setContentSize((int) (screenWidth - 20 * scale), uiHelper.computeHeightScale(380));
        allView.setMarginTop(uiHelper.computeHeightScale(360));
        allView.setSpace((int) (18 * scale));
        allView.setData(allDatas);
        // targetCalories is drawn as the chart's standard, so it must be loaded (onResume) before
        // any draw.
        allView.setStandard(targetCalories);
        common_show_layout.addView(allView);
    }

    /**
     * 点击日历控件
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    Calendar cal = Calendar.getInstance();//获取系统的日期
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (view.isShown()){
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // monthOfYear is zero-based, so it gets 1 added, and both
                                    // parts are padded to two digits to fit "yyyyMMdd"; month
                                    // index 0 and day 5 become "01" and "05".
                                    date1 = s1.parse(year + String.format("%02d", (monthOfYear + 1)) + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                int offset1=(int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                if(offset1>0){
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                }else {
                                    //与当前日相差天数(date1 - curDate)
                                    int offset=(int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L));
                                    if(offset>0){//当前日期-->修改日期(修改日期 - 当前日期)
                                        offset=(int) (TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000L) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
                                    }else{//修改日期-->当前日期(修改日期 - 当前日期)
                                        offset=(int) (TimesrUtils.getUnixDate(date1.getTime() / 1000L) - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000L));
                                    }
                                    //再更新一次界面显示
                                    showWeekCalendar(offset);
                                    //再获取数据更新图形
                                    getSportData();
                                }
                            }
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }
    };

    // 定义监听器
    View.OnClickListener clickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                { // 返回
                    // Goes back by starting MainActivity with an empty dateType and finishing the
                    // host activity.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                }
                case R.id.btn_right_share:{
                    CommonUtil.showShareView(getActivity());
                    break;
                }
                case R.id.imagebutton_sub:
                {
                    // Moves calendar seven days back, rewrites the caption and firstDayOfWeek,
                    // then reloads the week.
                    showWeekCalendar(-7);
                    //再获取数据更新图形
                    getSportData();
                    break;
                }
                case R.id.imagebutton_add:
                {
                    // showWeekCalendar returns false and restores calendar when the step would
                    // pass today, so data is reloaded only when the move was accepted.
                    if(showWeekCalendar(7)){
                        //再获取数据更新图形
                        getSportData();
                    }
                    break;
                }
                case R.id.tv_day:
                {
                    // The same value is stored in commonShowType and passed to MainActivity as
                    // dateType; the slide-in-from-top animation set after finish applies to this
                    // switch.
                    commonShowType = "3301";
                    Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "3301");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    break;
                }
                case R.id.tv_months:
                {
                    // Mirror of the day tab with "3303" and the opposite slide animations.
                    commonShowType = "3303";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "3303");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 设置手势滑动改变显示
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // ACTION_DOWN records the start point and ACTION_UP compares it with the end point; a
            // vertical move of more than 200 px in either direction restarts MainActivity with
            // "3303" (upward) or "3301" (downward).
            event.getAction();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 当手指按下的时候
                x1 = event.getX();
                y1 = event.getY();

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 当手指离开的时候
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                if (y1 - y2 > 200) {//向上滑动
                    // Changing commonShowType before starting the activity makes any later
                    // ACTION_UP fail this check, so one gesture starts at most one switch.
                    if ("3302".equals(commonShowType)) {
                        commonShowType = "3303";
                        Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3303");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {//向下滑动
                    if ("3302".equals(commonShowType)) {
                        commonShowType = "3301";
                        Log.d(TAG, ">>从周下滑到天：" + commonShowType);
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3301");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                    }
                } else if (x1 - x2 > 50) {//向左滑动

                }
            }
        }
    };

    /**
     * Listens for the two download results from the intent filter DownloadSportDataService builds;
     * actions are compared as literal strings.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                // sports data download complete
                // close the progressing dialog
                if(mProgressDialog!= null && getActivity() != null) {
                    // The old dialog is closed first, because getSportData below shows a new one
                    // and starts another cloud request.
                    mProgressDialog.dismiss();
                }
                getSportData();

            } else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if(mProgressDialog!= null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                // On failure only the dialog is closed and a toast is shown; the chart keeps its
                // current data.
                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shows the week panel with the calorie goal and its kcal unit in orange (#F37238); the unit
     * is set only while the fragment is attached, as getString needs a context.
     */
    public void showRealAndGoalData() {
        common_day_layout.setVisibility(View.GONE);
        common_weekAndMonth_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_tv_center02.setTextColor(Color.parseColor("#F37238"));
        common_weekAndMonth_tv_center03.setTextColor(Color.parseColor("#F37238"));
        common_weekAndMonth_tv_center02.setText("" + targetCalories);
        if (getActivity() != null) {
            common_weekAndMonth_tv_center03.setText(getString(R.string.kcal));
        }
        common_show_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The request spans from 00:00:00 on firstDayOfWeek to 23:59:59 on the last day of that week;
     * the "3" argument is passed through unchanged. A new CloudDataService bound to mHandler is
     * made on every call, and mHandler reads respondBody again from this latest instance when
     * message 0 arrives, so the value logged here is not the one parsed.
     */
    public void getCloudSportData(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date w_begin, w_end;
        w_begin = firstDayOfWeek;
        w_end = CommonUtil.getLastDayOfWeek(w_begin);
        String startTime = sdf.format(w_begin) + " 00:00:00";
        String endTime = sdf.format(w_end) + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "3");
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Each call builds a fresh dialog and overwrites mProgressDialog, so only the newest one is
     * dismissed by mHandler or mRecData. Touches outside it do not cancel it.
     */
    public void showProgressDialog(){
        if(getActivity() != null) {
                String title = getString(R.string.app_name);
                String message = getString(R.string.login_loading);
                mProgressDialog= DialogUtil.comProDialog(getActivity(), title, message);
                mProgressDialog.setCanceledOnTouchOutside(false);
                if (getActivity() != null) {
                    mProgressDialog.show();
                }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered before super so download broadcasts are received from the start; onDestroy
        // unregisters the same receiver.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Replaced by every getCloudSportData call; mHandler reads its respondBody when message 0
     * arrives.
     */
    private CloudDataService cloudDataService;
    public String respondBody="";
    /**
     * Gate for MyLoadCallBack.load; it stays false until something sets it true, and load resets
     * it before starting a thread.
     */
    public boolean loadFinish=false;

    /**
     * 异步通信处理信息
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);

                    respondBody=cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    // parseData assigns a new list to mDatas, so the list the cache produced is
                    // kept here to be restored when parsing yields nothing.
                    List<AllRecordData> localDatas = mDatas;
                    parseData(respondBody);
                    // An empty mDatas means the body lacked one of the three keys, carried a
                    // result other than "0", or threw a JSON error; if the cache also reported a
                    // sync, localDatas is null and an empty chart is drawn.
                    if (mDatas.isEmpty() && localDatas != null)
                        mDatas = localDatas;
                    showRealAndGoalData();
                    // Uses mDatas as parseData left it. If the body lacked the expected keys or
                    // result was not "0", the previously loaded list is kept.
                    initCommonCaloriesWeekView(mDatas);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case -1:{
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                }
                case -2:
                {
                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                }
                case -3:
                {

                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                }
                case -4:
                {

                    Log.d(TAG, (String) msg.obj);
                    if(mProgressDialog!= null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 解析数据
     */
    private void parseData(String respondBody){
        try {
            mDatas=new ArrayList<AllRecordData>();
            // A quick text check for the three quoted keys; it only rejects bodies that lack them
            // anywhere, and a body that passes may still throw in getString or getJSONArray, which
            // the catch below turns into an empty list.
            if(respondBody.indexOf("\"result\"")==-1||respondBody.indexOf("\"message\"")==-1||respondBody.indexOf("\"data\"")==-1){
                return ;
            }
            JSONObject jsonObj = new JSONObject(respondBody);
            String result=jsonObj.getString("result");

            mDatas.clear();

            JSONArray jsonArray;
            JSONObject json;
            String weeks;
            int step;
            int cal;
            if("0".equals(result)) {
                jsonArray = jsonObj.getJSONArray("data");
                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                Map<String, Integer> map = new HashMap<String, Integer>();
                if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = jsonArray.getJSONObject(i);
                        // getInt, getDouble and getString throw when an item lacks "steps", "cal"
                        // or "weeks"; the catch then leaves mDatas empty, because the fill loop
                        // below has not run yet.
                        step = json.getInt("steps");
                        Double cal1=json.getDouble("cal");
                        // The calorie value is truncated toward zero, e.g. 312.7 becomes 312.
                        cal=(int)cal1.doubleValue();
                        weeks = json.getString("weeks");
                        // Keys are lowercased weekday names, so "Monday" and "MONDAY" both match
                        // "monday" below; a later item for the same weekday overwrites an earlier
                        // one.
                        map.put(weeks.toLowerCase(), cal);
                    }
                }

                // Builds seven entries Monday to Sunday, the same order getDataFromLocal uses,
                // with 0 for any weekday the reply did not mention.
                for (int i = 0; i < 7; i++) {
                    String tmp = "";
                    if (i == 0) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_mon);
                        }
                        if (map.containsKey("monday")) {
                            AllRecordData mData = new AllRecordData(map.get("monday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 1) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_tues);
                        }
                        if (map.containsKey("tuesday")) {
                            AllRecordData mData = new AllRecordData(map.get("tuesday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 2) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_wed);
                        }
                        if (map.containsKey("wednesday")) {
                            AllRecordData mData = new AllRecordData(map.get("wednesday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 3) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_thu);
                        }
                        if (map.containsKey("thursday")) {
                            AllRecordData mData = new AllRecordData(map.get("thursday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 4) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_fri);
                        }
                        if (map.containsKey("friday")) {
                            AllRecordData mData = new AllRecordData(map.get("friday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 5) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_sat);
                        }
                        if (map.containsKey("saturday")) {
                            AllRecordData mData = new AllRecordData(map.get("saturday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                    if (i == 6) {
                        if (getActivity() != null) {
                            tmp = getActivity().getString(R.string.reminder_sun);
                        }
                        if (map.containsKey("sunday")) {
                            AllRecordData mData = new AllRecordData(map.get("sunday"), tmp);
                            mDatas.add(mData);
                        } else {
                            AllRecordData mData = new AllRecordData(0, tmp);
                            mDatas.add(mData);
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 显示当前日期周
     */
    public boolean showWeekCalendar(int addWeek){
        boolean isLoad=true;

        calendar.add(Calendar.DAY_OF_MONTH, addWeek);//加几天
        // Full timestamps are compared, so from the current week a +7 step lands in the future and
        // is refused, while from last week a +7 step lands on or before now and is accepted.
        if(calendar.getTime().getTime()>(new Date()).getTime()){
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();

            // The fixed -7 undoes a +7 step; setting DAY_OF_WEEK to MONDAY then moves calendar to
            // Monday within its current week, as the calendar's locale defines that week.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            isLoad=false;
        }else {
            // The caption branches below repeat onResume's formats exactly; a change to one set
            // should be made to both.
            textview_top.setText(getString(R.string.week));
            Date w_begin, w_end;
            w_begin = CommonUtil.getFirstDayOfWeek(calendar.getTime());
            w_end = CommonUtil.getLastDayOfWeek(w_begin);
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            String language = conf.locale.getLanguage();
            Log.d(TAG, "--------language:" + language);
            if ("en".equals(language)) {
                String month_b = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_begin);
                String month_e = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                String day1 = "";
                String day2 = "";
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
                textview_bottom.setText(month_b + " " + day1 + month_e + " " + day2 + year);
            } else if ("zh".equals(language)) {
                String month_b = new SimpleDateFormat("MM").format(w_begin);
                String month_e = new SimpleDateFormat("MM").format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日"+ " - "
                        + month_e + "月" + day_e + "日" + " ");
            } else if ("ja".equals(language)) {
                String month_b = new SimpleDateFormat("M").format(w_begin);
                String month_e = new SimpleDateFormat("M").format(w_end);
                String day_b = new SimpleDateFormat("d").format(w_begin);
                String day_e = new SimpleDateFormat("d").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(year + "年" + month_b + "月" + day_b + "日" + " - "
                        + month_e + "月" + day_e + "日" + " ");
            } else {
                String month_b = new SimpleDateFormat("MMMM").format(w_begin);
                String month_e = new SimpleDateFormat("MMMM").format(w_end);
                String day_b = new SimpleDateFormat("dd").format(w_begin);
                String day_e = new SimpleDateFormat("dd").format(w_end);
                String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                textview_bottom.setText(day_b + " " + month_b + " - " + day_e + " " + month_e + " " + year);
            }

            // Set last, after the caption, so the getSportData call that follows a true return
            // reads the new week's range.
            firstDayOfWeek=w_begin;
        }
        return isLoad;
    }

    // 后台线程读取一周的卡路里数据并更新界面
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");

            // The list is cleared and refilled with seven days of calorie records from DBService2
            // starting at firstDayOfWeek, with an offset of 0, before the UI update is posted.
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2_Calories(currentDaySetpsDay, 7,firstDayOfWeek));
            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            currentDaySetpsDay = currentDaySetpsDay + 7;
            // 更新UI
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRealAndGoalData();
                    Log.d(TAG, ">>commonShowType:"+commonShowType);
                    if ("3302".equals(commonShowType)) {
                        // The chart gets its own ArrayList copy of the records rather than
                        // mAllRecordDataList itself.
                        ArrayList<AllRecordData> allDatas=new ArrayList<AllRecordData>();
                        for (int i=0;i<mAllRecordDataList.size();i++){
                            allDatas.add(mAllRecordDataList.get(i));
                        }
                        initCommonCaloriesWeekView(allDatas);
                    }
                }
            });
        }
    }

    /**
     * 回调函数
     */
    private class MyLoadCallBack implements AllRecordView.LoadCallBack {
        @Override
        public void load() {
            // Clearing loadFinish before starting the thread means repeated load calls start at
            // most one thread until loadFinish is set true again.
            if (loadFinish) {
                Logger.i(TAG, "MyLoadCallBack-->");
                loadFinish = false;
                new CommonThreadGetDBData().start();
            }
        }
    }
}
