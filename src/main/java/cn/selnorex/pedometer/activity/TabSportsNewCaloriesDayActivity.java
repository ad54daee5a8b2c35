/*
 * Shows one day's calories as 24 hourly bars, with the day's total and its share of the calorie
 * goal, inside a support-library Fragment. onCreateView builds the view once and init creates the
 * database services. onResume then reads the goals, takes the date stored in GlobalApp and calls
 * getSportData. getSportData fills current24HCalories from the local database, draws it, and asks
 * CloudDataService for the same day. The cloud answer comes back through mHandler, whose parseData
 * rewrites the hourly array and dayEner before the chart is rebuilt. The selected Calendar is
 * shared with GlobalApp, and taps or vertical swipes open MainActivity with a dateType and finish
 * the current activity to reach the week, month or main screens.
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

import cn.selnorex.pedometer.UI.CaloriesRecordDayView;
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
 * 卡路里天
 */
public class TabSportsNewCaloriesDayActivity extends Fragment {

    private static final String TAG = "TabSportsNewCaloriesDayActivity";

    private TextView title;
    private ImageButton btn_left;
    private ImageButton btn_share;

    private LinearLayout layout_top_title;

    private TextView tv_day;

    private TextView tv_months;
    private TextView tv_week;
    private TextView textview_top, textview_bottom;
    private ImageButton imagebutton_sub, imagebutton_add;

    /**
     * Screen density from DisplayMetrics, written by init; it turns dp into pixels for the chart
     * width and bar gap. Because it is static, the last instance to run init sets it for every
     * instance.
     */
    public static float scale = 1; // 获取手机密度

    /**
     * The selected day. onResume takes it from GlobalApp, and the day buttons and date picker move
     * it through showDayCalendar, which copies each change back to GlobalApp so other screens open
     * on the same day.
     */
    private Calendar calendar;

    private int targetSteps;
    /**
     * Calorie goal, used as the divisor of the percentage in showRealAndGoalData. onResume sets it
     * to 350 or to a positive stored value, so it is never zero there.
     */
    private int targetCalories;

    private float x1 = 0;// 触屏时候的x坐标
    private float y1 = 0;// 触屏时候的y坐标
    private float x2 = 0;// 离屏时候的x坐标
    private float y2 = 0;// 离屏时候的y坐标

    private View rootView;

    /**
     * df2 gives a day-level string for comparing with today and df3 the full weekday name, both in
     * the default locale; they are created in onResume, so showDayCalendar needs onResume to have
     * run first.
     */
    private SimpleDateFormat df1, df2, df3;

    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();

    private int screenWidth, screenHeight;

    private int currentDaySetpsDay = 0;

    private GlobalApp app;

    private SportsEveryDate mSportsEveryDate;

    /**
     * Calories per hour of the selected day: index j is hour j, from 0 to 23. getDataFromLocal
     * fills it in place, parseData swaps in a new array, and initCommonCaloriesDayView hands
     * whichever array is current to a new chart.
     */
    private float[] current24HCalories = new float[24];

    private DBService dbService;
    private DBService2 dbService2;

    /**
     * Which view the touch listener treats as current. init and showRealAndGoalData set "3301" for
     * this day view, and the swipe handling acts only while it holds "3301"; the week and month
     * buttons set "3302" and "3303", the same codes they pass as dateType.
     */
    private String commonShowType = "";

    /**
     * Step total; showRealAndGoalData replaces it with the stored cur_steps_total only when the
     * selected day is today and that value is positive.
     */
    private int daySteps = 0;
    /**
     * Day total in kcal, the sum of the hourly values; it is shown on the left and divided by
     * targetCalories for the percentage.
     */
    private double dayEner = 0;
    private int dayTime = 0;

    private LinearLayout common_layout;
    private RelativeLayout common_day_layout;
    private TextView common_day_tv_left01, common_day_tv_left02, common_day_tv_right01, common_day_tv_right02;
    private RelativeLayout common_weekAndMonth_layout;
    private TextView common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02, common_weekAndMonth_tv_center03;
    private LinearLayout common_show_layout;
    private ImageView common_show_split01, common_show_split02, common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered on the hosting activity so download results from DownloadSportDataService
        // reach mRecData; onDestroy unregisters the same receiver from the same activity, so the
        // two calls must stay paired.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app stays null when there is no activity; every later use of app is guarded by a null
        // check.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }

        // The inflated view is kept in rootView. When the fragment's view is created again, the
        // same view is returned, and findView, init and setListeners do not run a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            // uiHelper has to exist before findView, which sizes the split line and the chart
            // container with computeHeightScale.
            uiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }

        return rootView;
    }

    UIHelper uiHelper;

    private void findView() {
        title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);

        layout_top_title = (LinearLayout) rootView.findViewById(R.id.layout_top_title);

        tv_day = (TextView) rootView.findViewById(R.id.tv_day);

        /**
         * 周 月
         */
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_months = (TextView) rootView.findViewById(R.id.tv_months);

        btn_share = (ImageButton) rootView.findViewById(R.id.btn_right_share);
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
        common_show_layout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
        common_show_split01 = (ImageView) rootView.findViewById(R.id.common_show_split01);
        common_show_split02 = (ImageView) rootView.findViewById(R.id.common_show_split02);
        common_preAndNext_up = (ImageView) rootView.findViewById(R.id.common_preAndNext_up);
        common_preAndNext_up_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_up_down);
        common_preAndNext_down = (ImageView) rootView.findViewById(R.id.common_preAndNext_down);

        // The split line is placed 360 scaled units from the top, the same value that
        // initCommonCaloriesDayView passes to the chart's setMarginTop.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, uiHelper.computeHeightScale(360), 0, 0);

        common_show_split01.setLayoutParams(lp);

        // The cast requires the parent of common_show_layout in the layout to be a FrameLayout;
        // otherwise it throws ClassCastException. Llp is the object returned by getLayoutParams(),
        // so the height set on the next line and the margins set after it both land on it.
        FrameLayout.LayoutParams Llp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
        common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale(390);

        Llp.setMargins(uiHelper.computeHeightScale(15), 0, uiHelper.computeHeightScale(15), 0);


    }

    private void getSportData() {
        // The dialog opens first. mHandler closes it when the cloud request reports back, and
        // mRecData closes it when a download broadcast arrives.
        showProgressDialog();

        if (getActivity() != null) {
            // The database's hours show at once; the cloud's answer replaces them when it comes.
            getDataFromLocal();
            showRealAndGoalData();
            initCommonCaloriesDayView(current24HCalories);
            getCloudSportData(calendar);
        }
    }

    private void getDataFromLocal() {
        // Reads the hourly cache from the local database for the selected day and fills
        // current24HCalories, adding each hour's kcal into dayEner.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The same day string is passed as both start and end, so the query covers only the
        // selected day.
        String curDay = sdf.format(calendar.getTime());

        List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
        // The hours are cleared before the query. When the database reports syncing or returns
        // null, the chart drawn next shows 24 empty bars, while dayEner, which is reset only when
        // a list comes back, keeps its previous value.
        for (int i = 0; i < 24; i++) {
            current24HCalories[i] = 0;
        }
        // The database reports its status in re[0]; 2000 is handled by making sure the progress
        // dialog shows and leaving the hourly arrays as they are.
        int[] re = new int[1];
        re[0] = 0;
        mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
        if (re[0] == DBService.SYNCING) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                showProgressDialog();
            }
        } else {
            Log.d(TAG, "return value: " + re[0]);
            int sportDataSteps = 0;
            int sportDataCal = 0;
            float sportDataDis = 0;
            if (mSportDataCaches != null) {
                // Both totals are reset here, but only dayEner is rebuilt below; daySteps stays 0
                // until showRealAndGoalData reads the stored steps for today.
                daySteps = 0;
                dayEner = 0;
                Map<String, Integer> map = new HashMap<String, Integer>();

                // Each cache row is keyed by its hour as two digits, so hour 7 becomes "07". If
                // two rows share an hour, the later row's calories replace the earlier ones.
                for (SportDataCache mSportDataCache : mSportDataCaches) {
                    sportDataSteps = mSportDataCache.sportDataSteps;
                    sportDataCal = mSportDataCache.sportDataCal;
                    sportDataDis = mSportDataCache.sportDataDis;
                    String hours = String.format("%02d", mSportDataCache.sportDataHour);
                    map.put(hours + "", sportDataCal);
                }

                // Keys are rebuilt the same way for hours 0 to 23, so a row whose hour falls
                // outside that range never matches and is left out of both the bars and the total.
                for (int j = 0; j < 24; j++) {
                    String key;
                    if (j < 10) {
                        key = "0" + j;
                    } else {
                        key = j + "";
                    }
                    if (map.containsKey(key)) {
                        // The cache keeps kcal, as the cloud sends them.
                        dayEner += map.get(key);
                        current24HCalories[j] = map.get(key);
                    } else {
                        current24HCalories[j] = 0;
                    }
                }

                return;
            }
        }
    }

    private void init() {

        // Sets up the day view's look: the plain title is hidden in favour of the day/week/month
        // tab row, and tv_day gets the pressed background.
        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);

        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);

        textview_top.setVisibility(View.VISIBLE);

        commonShowType = "3301";

        // Screen width and density feed the chart's pixel width in initCommonCaloriesDayView, so
        // they are read before that method is first called below.
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            scale = dm.density;

            if (getActivity() != null) {
                // showRealAndGoalData sets this label again to R.string.kcal without lowercasing,
                // so the lowercase text lasts only until the first data load.
                common_day_tv_left02.setText(getString(R.string.kcal).toLowerCase());
            }
            if (getActivity() != null) {

                common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
            }
        }

        // current24HCalories is still all zeros here, so an empty chart is drawn until data
        // arrives.
        initCommonCaloriesDayView(current24HCalories);

        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);
        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);


        mSportsEveryDate = new SportsEveryDate();

        // The database services are created last. getSportData, called from onResume, depends on
        // dbService, and onResume runs after onCreateView.
        dbService = new DBService(getActivity().getApplicationContext());
        dbService2 = new DBService2(getActivity());
    }

    public void setListeners() {
        btn_left.setOnClickListener(clickLister);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);

        btn_share.setOnClickListener(clickLister);

        tv_week.setOnClickListener(clickLister);

        tv_months.setOnClickListener(clickLister);
    }


    /**
     * One listener serves every button; the view id tells them apart.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Goes back to the main screen with an empty dateType, and finishes the current
                // activity so it does not stay underneath.
                case R.id.btn_left:
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                // The result of showDayCalendar is not checked here, so the data is reloaded after
                // every step back.
                case R.id.imagebutton_sub:
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // The data is reloaded only when showDayCalendar accepts the new day. When
                    // getTimesMorning for the next day is later than now, the step is undone and
                    // nothing is reloaded.
                    if (showDayCalendar(+1)) {
                        getSportData();
                    }
                    break;

                case R.id.btn_right_share:
                    CommonUtil.showShareView(getActivity());
                    break;

                /**
                 * 周
                 */
                case R.id.tv_week:
                    commonShowType = "3302";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    // The selected day is stored in GlobalApp before leaving, so it is available
                    // to the week screen that MainActivity opens with dateType "3302".
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "3302");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.tv_months:
                    // No date is stored here; GlobalApp already holds the day that showDayCalendar
                    // last wrote.
                    commonShowType = "3303";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "3303");
                    mIntent2.putExtras(bundle2);
                    getActivity().startActivity(mIntent2);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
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

        // Goals default to 7000 steps and 350 kcal and are replaced only by positive stored
        // values, so a zero or negative setting keeps the default.
        targetSteps = 7000;
        // 读取步数目标
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key",
                ConfigHelper.DATA_INT);

        if (total_step > 0) {
            targetSteps = total_step;
        }

        targetCalories = 350;
        // 读取卡路里目标
        int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key",
                ConfigHelper.DATA_INT);

        if (shpCalories > 0) {
            targetCalories = shpCalories;
        }

        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");

        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // The day chosen on another screen carries over through GlobalApp; with no app or no
            // stored calendar, the current time is used.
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

        // For English the day number gets an ordinal suffix: 1, 21 and 31 take "st", 2 and 22 take
        // "nd", 3 and 23 take "rd", and every other day takes "th". So 11 gives "11th" and 22
        // gives "22nd", and because day has two digits, day 1 is written "01st".
        if ("en".equals(language)) {
            String week = df3.format(calendar.getTime());

            //Get English type month and day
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
                    break;
            }
        } else if ("zh".equals(language)) {
            // Chinese order is year, month, day, with the 年/月/日 markers and no weekday.
            String month = new SimpleDateFormat("MM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

            textview_bottom.setText(year + "年" + month + "月" + day + "日");
        } else {
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            textview_bottom.setText(week + " " + day + " " + month + " " + year);
        }

        // showDayCalendar(0) rewrites both labels for the selected day and stores the day in
        // GlobalApp, so the text built above is replaced before it is seen. If getTimesMorning for
        // the stored day is later than now, it also steps back one day.
        showDayCalendar(0);
        // The data load comes after the date is settled, because getSportData queries the database
        // and the cloud by calendar.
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

        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * Builds a fresh chart on every call and replaces whatever common_show_layout held. The width
     * leaves 40 dp off the screen width: at 1080 px and density 3 that is 1080 - 120 = 960 px, and
     * the 5 dp bar gap becomes 15 px.
     */
    private void initCommonCaloriesDayView(float[] current24HSteps) {
        common_show_layout.removeAllViews();
        CaloriesRecordDayView stepView = new CaloriesRecordDayView(rootView.getContext());
        stepView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth
                - scale * 40), uiHelper.computeHeightScale(380)));
        stepView.setContentSize((int) (screenWidth
                - scale * 40), uiHelper.computeHeightScale(380));
        stepView.setMarginTop(uiHelper.computeHeightScale(360));
        stepView.setSpace((int) (5 * scale));//柱与柱之间的宽度 单位像素
        stepView.setData(current24HSteps);//设置数据
        common_show_layout.addView(stepView);
    }

    /**
     * Moves the selected day by addDay, refuses a day that fails the time check, stores the result
     * in GlobalApp and redraws the two date labels. It returns false only when the day was
     * refused.
     */
    public boolean showDayCalendar(int addDay) {

        calendar.add(Calendar.DAY_OF_MONTH, addDay);

        // The value from TimesrUtils.getTimesMorning is multiplied by 1000 and compared with the
        // current time in milliseconds; when it is later, the move is refused.
        if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            // The rollback is a fixed one day rather than -addDay, which undoes the +1 step of the
            // add button; the day after rollback is what gets stored in GlobalApp.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }

            return false;
        } else {
            // Comparing the formatted MM-dd-yyyy strings tests for the same calendar day, whatever
            // the time of day.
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

            // For today the top label reads Today, so the English and Chinese bottom formats leave
            // out the weekday, while Japanese and the fallback format still include it.
            if (today.equals(curDate)) {

                textview_top.setText(getString(R.string.today) + " , ");
                if ("en".equals(language)) {

                    String week = df3.format(calendar.getTime());

                    //Get English type month and day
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
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("M").format(calendar.getTime());
                    String day = new SimpleDateFormat("d").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());

                    textview_bottom.setText(year + "年" + month + "月" + day + "日" + " " + week);
                } else {
                    String week = df3.format(calendar.getTime());
                    String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
                    String day = new SimpleDateFormat("dd").format(calendar.getTime());
                    String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
                    textview_bottom.setText(week + " " + day + " " + month + " " + year);
                }

            } else {
                // For other days the weekday name moves to the top label, and the bottom label
                // carries only the date.
                textview_top.setText(df3.format(calendar.getTime()) + ", ");

                if ("en".equals(language)) {

                    //Get English type month and day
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

                    String week = df3.format(calendar.getTime());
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
        }

        return true;

    }

    /**
     * Fills the total and goal-percentage texts from dayEner and targetCalories and shows the day
     * layout; it uses data already loaded and loads nothing itself.
     */
    public void showRealAndGoalData() {
        commonShowType = "3301";
        common_layout.setVisibility(View.VISIBLE);
        common_day_layout.setVisibility(View.VISIBLE);
        common_weekAndMonth_layout.setVisibility(View.GONE);

        common_day_tv_left01.setTextColor(Color.parseColor("#F37238"));
        common_day_tv_left02.setTextColor(Color.parseColor("#F37238"));
        common_day_tv_right01.setTextColor(Color.parseColor("#F37238"));
        common_day_tv_right02.setTextColor(Color.parseColor("#F37238"));


        // The stored step total applies only when the selected day is today, which is checked by
        // comparing the yyyy-MM-dd strings of now and calendar.
        int cur_steps_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total",
                ConfigHelper.DATA_INT);
        int cur_calories_total = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total",
                ConfigHelper.DATA_INT);
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
        String str0 = sdf0.format(new Date());
        String str1 = sdf0.format(calendar.getTime());
        Log.i(TAG, "<<===========str0:" + str0 + "|str1:" + str1);
        if (str0.equals(str1)) {
            if (cur_steps_total > 0) {
                daySteps = cur_steps_total;
            }
        }

        // Percentage of the goal, rounded to 2 decimals by CommonUtil.roundDouble. For 175.5 kcal
        // against a 350 kcal goal, 175.5 × 100 / 350 = 50.142…, shown as "50.14%".
        double d = CommonUtil.roundDouble((dayEner) * 100 / (double) targetCalories, 2);
        common_day_tv_left01.setText(dayEner + "");
        if (getActivity() != null) {
            common_day_tv_left02.setText(getString(R.string.kcal));
        }
        common_day_tv_right01.setText(d + "%");

        // Long values get a smaller font; "123.45%" has 7 characters and triggers it. No branch
        // here sets the size back, so it stays 28 for later days shown in this view.
        if (common_day_tv_right01.getText().length() > 6 || common_day_tv_left01.getText().length() > 6) {
            common_day_tv_left01.setTextSize(28);
            common_day_tv_right01.setTextSize(28);
        }

        common_show_layout.setVisibility(View.VISIBLE);

    }

    private CloudDataService cloudDataService;

    /**
     * The newest dialog from showProgressDialog; every dismiss path in this class closes only this
     * one.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Last cloud response text, copied from cloudDataService and parsed in mHandler.
     */
    public String respondBody = "";

    /**
     * Created as a field with the default Handler constructor, so it delivers on the looper of the
     * thread that builds the fragment. getCloudSportData gives it to each CloudDataService, which
     * reports its outcome through the what codes.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //获取下载数据
                case 0:
                    // msg.obj is cast to String for every code handled here, so senders must put a
                    // String there. Code 0 is the only one that changes data: the response is
                    // parsed, and the totals and chart are redrawn before the dialog closes.
                    Log.d(TAG, (String) msg.obj);
                    // cloudDataService is the instance made by the latest getCloudSportData call,
                    // so its response is the one parsed.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    parseData(respondBody);
                    showRealAndGoalData();

                    initCommonCaloriesDayView(current24HCalories);

                    if (mProgressDialog != null && getActivity() != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                // The other handled codes, 1 to 4 and -1 to -4, only log msg.obj and close the
                // dialog; any code not listed leaves the dialog open.
                case 1:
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
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds a new dialog on each call and keeps it in mProgressDialog. A touch outside does not
     * close it, so it stays until a result path dismisses it.
     */
    public void showProgressDialog() {
        if (getActivity() != null) {
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

    }


    /**
     * Listens for the two download results from DownloadSportDataService, told apart by action
     * string.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            // A finished download closes the dialog and reloads the day, which opens a new dialog
            // until the cloud request answers.
            if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {

                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }

                getSportData();

            } else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }

                Toast.makeText(getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 取出云端小时数据
     *
     * @param calendar
     */
    public void getCloudSportData(Calendar calendar) {
        // The request window is the whole selected day, from 00:00:00 to 23:59:59, built from
        // calendar's yyyy-MM-dd string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());

        String startTime = curDay + " 00:00:00";
        String endTime = curDay + " 23:59:59";

        // A new service is made for each request and given mHandler, through which its result
        // returns; setData runs before the request is sent.
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();

        // 2为小时数据
        cloudDataService.getCloudSportData(startTime, endTime, "2");
        // mHandler's case 0 reads respondBody again, and that later value is the one parsed.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * 解析数据
     */
    private void parseData(final String str) {


        try {

            // A plain substring check for the names result, message and data comes first. Text
            // that lacks any of them skips JSON parsing and only goes through the dayEner rounding
            // below.
            if (str.indexOf("\"result\"") != -1 && str.indexOf("\"message\"") != -1 && str.indexOf("\"data\"") != -1) {

                JSONObject jsonObj = new JSONObject(str);
                // 返回代码
                String result = jsonObj.getString("result");

                // Only result "0" replaces the hourly data; any other result keeps the database
                // hours and recomputes dayEner from them.
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());

                    // A fresh array drops the database hours, so any hour missing from the
                    // response becomes 0.
                    current24HCalories = new float[24];

                    dayEner = 0;

                    TimeZone tz = TimeZone.getDefault();

                    int rawOffsetHours = tz.getRawOffset() / 1000 / 3600;

                    int hoursOffset = 0;

                    Map<String, Double> map = new HashMap<String, Double>();

                    if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getInt, getDouble and getString throw JSONException when steps, cal
                            // or hours is missing. The outer catch then ends parsing with every
                            // hour at 0 and dayEner at 0, and the final rounding is skipped.
                            JSONObject json = jsonArray.getJSONObject(i);

                            int steps = json.getInt("steps");

                            double cal = json.getDouble("cal");

                            String hours = json.getString("hours");
                            // Only hours values of exactly 10 characters are used, and their last
                            // two characters, from index 8, give the hour key, so a value ending
                            // in "07" gives "07". Values of any other length are skipped, and a
                            // repeated hour keeps the last cal.
                            if (hours.length() == 10) {
                                hours = hours.substring(8);
                                Log.d(TAG, ">>>hours:" + hours);
                                int h = Integer.parseInt(hours);
                                int realHour = h + hoursOffset;

                                if (realHour >= 24) {
                                    realHour = realHour - 24;
                                }

                                map.put(hours + "", cal);
                            }

                        }

                        String key = "";
                        // Keys "00" to "23" are rebuilt as in getDataFromLocal. dayEner sums the
                        // raw cal values, while each bar gets the value as formatted by
                        // TimesrUtils.getFormatData.
                        for (int j = 0; j < 24; j++) {
                            if (j < 10) {
                                key = "0" + j;
                            } else {
                                key = j + "";
                            }
                            if (map.containsKey(key)) {
                                double dalCal = (Double) map.get(key);
                                dayEner += dalCal;
                                try {
                                    current24HCalories[j] = Float.parseFloat(TimesrUtils.getFormatData(String.valueOf(dalCal)));
                                } catch (Exception e) {
                                    // If that formatting throws, String.format("%.2f") rounds the
                                    // value to two decimals, so 12.3456 becomes "12.35".
                                    if (String.format("%.2f", dalCal).indexOf(".") != -1) {
                                        current24HCalories[j] = Float.parseFloat(String.format("%.2f", dalCal));
                                    } else {
                                        current24HCalories[j] = (float) (dayEner);
                                    }
                                }

                            } else {
                                current24HCalories[j] = 0;
                            }
                        }

                    }


                } else {

                    // For a non-zero result the total is rebuilt from the hours already in
                    // current24HCalories, which still hold the database values, so the total and
                    // the bars agree.
                    dayEner = 0;
                    for (float c : current24HCalories) {
                        dayEner += c;
                    }
                }

            }

            // dayEner is formatted for display the same way as the hours, with the two-decimal
            // String.format as fallback; this also runs when the response lacked the expected
            // names.
            try {
                dayEner = Double.parseDouble(TimesrUtils.getFormatData(String.valueOf(dayEner)));
            } catch (Exception e) {
                if (String.format("%.2f", dayEner).indexOf(".") != -1) {
                    dayEner = Double.parseDouble(String.format("%.2f", dayEner));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 日历
     */
    private View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_top:
                    // The picker opens on the selected day. cal is a separate Calendar, so the
                    // picker's initial values do not change calendar itself.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(calendar.getTime());
                    new DatePickerDialog(
                            getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // The callback acts only while the picker view is shown.
                                    if (view.isShown()) {

                                        SimpleDateFormat s1 = new SimpleDateFormat(
                                                "yyyyMMdd");
                                        s1.setTimeZone(TimeZone.getDefault());
                                        Date date1 = null;
                                        try {
                                            // monthOfYear from the picker counts from 0, hence the
                                            // +1, and the yyyyMMdd string is parsed in the default
                                            // time zone.
                                            date1 = s1.parse(""
                                                    + year
                                                    + String.format("%02d",
                                                    monthOfYear + 1)
                                                    + String.format("%02d",
                                                    dayOfMonth)
                                            );
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // offset is the gap between the picked day and the
                                        // selected day, and offset1 the gap between the picked day
                                        // and now, both taken through TimesrUtils.getUnixDate;
                                        // offset is later applied to calendar as a number of days.
                                        int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(calendar
                                                .getTimeInMillis() / 1000));

                                        int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000) - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                        // A positive offset1 puts the picked day after today, so
                                        // it is refused with a toast; otherwise showDayCalendar
                                        // moves by offset and the day is reloaded.
                                        if (offset1 > 0) {
                                            Toast.makeText(getActivity(),
                                                    R.string.no_more_data,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            showDayCalendar(offset);
                                            getSportData();
                                        }

                                    }
                                }
                            }, cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                    break;
            }
        }
    };

    /**
     * Swipe handling driven by MainActivity's MyTouchListener: the press position is kept in x1
     * and y1, and on release the movement decides the action.
     */
    private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {

        @Override
        public void onTouchEvent(MotionEvent event) {

            event.getAction();
            // 当手指按下的时候
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = event.getX();
                y1 = event.getY();
            }
            // 当手指离开的时候
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                Log.d(TAG, ">>>>y1:" + y1 + "|y2:" + y2);
                // A vertical move of more than 200 px is checked before any horizontal move of
                // more than 50 px. Pressing at y 900 and releasing at y 600 is 300 px up, so it
                // counts as a swipe up even with sideways drift.
                if (y1 - y2 > 200) {//向上滑动
                    // A swipe up leaves the day view for the week view, storing the day in
                    // GlobalApp first, as the week button does.
                    if ("3301".equals(commonShowType)) {//从日到周
                        commonShowType = "3302";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }

                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dateType", "3302");
                        mIntent.putExtras(bundle);
                        getActivity().startActivity(mIntent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {//向下滑动

                    // A swipe down returns to the main screen with an empty dateType, again
                    // storing the selected day in GlobalApp first.
                    if ("3301".equals(commonShowType)) {
                        //进入主页
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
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

                } else if (x2 - x1 > 50) {//向右滑动

                }
            }


        }
    };

}
