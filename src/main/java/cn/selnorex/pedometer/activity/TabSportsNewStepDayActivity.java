/*
 * Shows one day's steps as an hourly bar chart, with the day's total and the percentage of the
 * step goal, and lets the user move between days or leave for the week and month views. onResume
 * reads the goal from preferences and takes the shown day from GlobalApp. It then calls
 * showDayCalendar and getSportData: getSportData fills current24HSteps from the local hourly cache
 * and draws it, then asks CloudDataService, whose handler message 0 parses the reply, recomputes
 * the total and redraws. These steps share the fields calendar, current24HSteps, daySteps and
 * commonShowType, and every showDayCalendar call writes calendar back to GlobalApp. Going to the
 * week, month or main view restarts MainActivity with a "dateType" extra and finishes the current
 * activity.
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

import cn.selnorex.pedometer.UI.StepRecordView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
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
 * The view is inflated once and kept in rootView, while data loading happens in onResume, so each
 * return to the fragment reloads the shown day from the database and the cloud.
 */
public class TabSportsNewStepDayActivity extends Fragment {
    private static final String TAG = "TabSportsNewStepDayActivity";
    private static final int GET_LOCALDATA_OK = 6998;
    private int screenWidth;
    private int screenHeight;
    private UIHelper mUiHelper;
    /**
     * Display density set in init; the chart code multiplies it with fixed sizes to get pixels,
     * such as the 40 units subtracted from the screen width and the 5-unit bar spacing. Being
     * static, the last instance to run init sets it for all.
     */
    public static float scale = 1;
    private GlobalApp app;
    private TextView title;
    private ImageButton btn_left;
    private LinearLayout layout_top_title;

    private TextView tv_day;

    private TextView tv_week;
    private TextView tv_months;

    // 当前界面显示时间的前一天按钮
    private ImageButton imagebutton_sub;
    // 当前界面显示时间的后一天按钮
    private ImageButton imagebutton_add;

    /**
     * Created in onResume; showDayCalendar formats with df2 and df3, so it must not run before
     * onResume has built them. df3 ("EEEE") yields the full weekday name in the default locale.
     */
    private SimpleDateFormat df1, df2, df3;
    /**
     * The day on screen. It is taken from GlobalApp in onResume, shifted in place by
     * showDayCalendar, and handed back to GlobalApp after each shift so other views can read it.
     */
    private Calendar calendar;
    /**
     * Goal used as the divisor for the percentage; onResume sets it to 7000 unless the stored
     * preference is positive, so it is never zero when the percentage is computed.
     */
    private int targetSteps;
    private SportsEveryDate mSportsEveryDate;

    /**
     * daySteps is the sum of the hourly values currently loaded; getDataFromLocal, parseData and
     * the background thread each rebuild it.
     */
    private int daySteps, dayEner;

    private int dayTime;
    /**
     * One slot per hour of the day, index 0 for 00:00 to 01:00 up to 23. getDataFromLocal
     * overwrites it in place, while parseData and the background thread replace the array itself,
     * so the chart must be redrawn with the current field after each.
     */
    private int[] current24HSteps = new int[24];
    private List<AllRecordData> mAllRecordDataList = new LinkedList<AllRecordData>();
    /**
     * Offset for paging through record data; the background thread resets it to 0 and then
     * advances it by the page it read.
     */
    private int currentDaySetpsDay = 0;

    private View rootView;
    private TextView textview_top;
    private TextView textview_bottom;

    /**
     * Four-character view code: showRealAndGoalData takes the first two characters as the activity
     * type and the last two as the date type. init sets "1101", and the week and month actions set
     * "1102" and "1103" before leaving.
     */
    private String commonShowType = "";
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
    private ImageView common_show_split01;
    private ImageView common_show_split02;
    private ImageView common_preAndNext_up;
    private ImageView common_preAndNext_up_down;
    private ImageView common_preAndNext_down;

    /**
     * Created in init, so they exist only after the first onCreateView; getSportData uses
     * dbService on every load.
     */
    private DBService dbService;
    private DBService2 dbService2;
    private CloudDataService cloudDataService;
    /**
     * At most one dialog is kept here: showProgressDialog dismisses the previous one before
     * creating another, and handler messages or the download broadcast dismiss it.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Raw text of the latest cloud reply, copied from CloudDataService and passed to parseData.
     */
    public String respondBody = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listens for the download broadcasts; the matching unregisterReceiver is in onDestroy, so
        // the two calls must stay paired on the same activity.
        getActivity().registerReceiver(mRecData, DownloadSportDataService.makeGattUpdateIntentFilter());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app stays null if the fragment is not attached; every later use of app checks for null.
        if (getActivity() != null) {
            app = (GlobalApp) getActivity().getApplication();
        }

        // Later onCreateView calls reuse the same view and skip findView, init and setListeners,
        // so these run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
            // Must exist before findView, which uses it to scale the chart container's size and
            // margins.
            mUiHelper = new UIHelper(getActivity());
            findView();
            init();
            setListeners();
        }

        return rootView;
    }

    /**
     * Looks up every widget from rootView, then sizes the chart area; must run before init and
     * setListeners, which use these fields.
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

        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) common_show_split01.getLayoutParams();
            lp.setMargins(0, mUiHelper.computeHeightScale(360), 0, 0);

            FrameLayout.LayoutParams frameLp = (FrameLayout.LayoutParams) common_show_layout.getLayoutParams();
            common_show_layout.getLayoutParams().height = mUiHelper.computeHeightScale(390);
            frameLp.setMargins(mUiHelper.computeHeightScale(15), 0, mUiHelper.computeHeightScale(15), 0);
        }

    }

    /**
     * Sets the initial day mode, reads the screen size and density, draws an empty chart and
     * creates the database services. It depends on findView having run, and must come before
     * onResume loads any data.
     */
    private void init() {
        commonShowType = "1101";

        title.setVisibility(View.GONE);
        layout_top_title.setVisibility(View.VISIBLE);
        tv_day.setBackgroundResource(R.drawable.top_day_off_pressed);
        textview_top.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            // screenWidth and scale are read here and used by every later chart redraw.
            dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            Log.d(TAG, ">>width:" + screenWidth + "|height:" + screenHeight);
            scale = dm.density;
            common_day_tv_left02.setText(getString(R.string.steps).toLowerCase());
            common_day_tv_right02.setText(getString(R.string.sleep_goal).toLowerCase());
        }
        // Draws the still all-zero hourly array, so the chart area is not blank before data
        // arrives.
        initCommonStepDayView(current24HSteps);

        common_show_split01.setVisibility(View.VISIBLE);
        common_show_split02.setVisibility(View.GONE);

        common_preAndNext_up_down.setVisibility(View.GONE);
        common_preAndNext_up.setVisibility(View.GONE);
        common_preAndNext_down.setVisibility(View.GONE);

        // The DB services are created here rather than in onResume, so they are built once per
        // fragment.
        this.mSportsEveryDate = new SportsEveryDate();
        dbService = new DBService(getActivity());
        dbService2 = new DBService2(getActivity());
    }

    /**
     * Every button shares clickLister, which tells them apart by view id.
     */
    public void setListeners() {
        btn_left.setOnClickListener(clickLister);

        // 前一天
        imagebutton_sub.setOnClickListener(clickLister);
        // 后一天
        imagebutton_add.setOnClickListener(clickLister);
        // 周
        tv_week.setOnClickListener(clickLister);
        // 月
        tv_months.setOnClickListener(clickLister);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        Logger.w(TAG, "onResume()-->");

        // Re-read on every resume so that a goal changed elsewhere shows up when the user comes
        // back.
        targetSteps = 7000;
        int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
        if (total_step > 0) {
            targetSteps = total_step;
        }
        df1 = new SimpleDateFormat("E,MM-dd-yyyy");
        df2 = new SimpleDateFormat("MM-dd-yyyy");
        df3 = new SimpleDateFormat("EEEE");

        Log.d(TAG, "<<==Global App:" + app);
        if (app != null) {
            Log.d(TAG, "<<==Global App is not null");
            // Falls back to the current time when GlobalApp has no stored day or the app reference
            // is missing.
            calendar = app.getCalendar();
            if (calendar == null)
                calendar = Calendar.getInstance();
        } else {
            Log.d(TAG, "<<==Global App is null");
            calendar = Calendar.getInstance();
        }
        title.setText(R.string.sports_title);

        // This header text is provisional: showDayCalendar(0) below rewrites both header lines for
        // the same day.
        textview_top.setText(getString(R.string.today) + " , ");
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        Log.d(TAG, "--------language:" + language);
        // Layout of the date line depends on the UI language: English gets an ordinal suffix and
        // an English month name, Chinese gets year/month/day characters, and any other language
        // gets "weekday day month year".
        if ("en".equals(language)) {
            String week = df3.format(calendar.getTime());
            String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(calendar.getTime());
            String day = new SimpleDateFormat("dd").format(calendar.getTime());
            String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
            // parseInt drops the leading zero only for the switch; the text keeps the two-digit
            // day. For example "21" gives "21st", "02" gives "02nd", and "11", "12" and "13" fall
            // to the default and give "th".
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
        // An offset of 0 leaves the day as is, but it still checks that the day is not in the
        // future, stores it in GlobalApp and sets the final header text.
        showDayCalendar(0);

        // Runs after showDayCalendar so the data is fetched for the day that the header now shows.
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
        // Pairs with the registration in onActivityCreated; a second unregister of the same
        // receiver would throw.
        getActivity().unregisterReceiver(mRecData);
        super.onDestroy();
    }

    /**
     * The dialog is shown first and closed later by a handler message or the download broadcast.
     * Local data is drawn at once, then the cloud request runs for the same calendar day.
     */
    private void getSportData() {
        showProgressDialog();

        if (getActivity() != null) {
            // The database's hours show at once; the cloud's answer replaces them when it comes.
            getDataFromLocal();
            showRealAndGoalData();
            initCommonStepDayView(current24HSteps);
            getCloudSportData(calendar);
        }
    }

    /**
     * Reads the hourly cache of the shown day from DBService and sums it into daySteps and
     * current24HSteps. The day string is used as both range ends, so only that one day is queried.
     */
    private void getDataFromLocal() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        List<SportDataCache> mSportDataCaches = new ArrayList<>();
        // Cleared before the query, so that on the syncing return or a null result the chart shows
        // zeros rather than the previously shown day's hours.
        for (int i = 0; i < 24; i++) {
            current24HSteps[i] = 0;
        }

        // A one-element array serves as an output parameter; getCacheDataByHours writes its status
        // into re[0].
        int[] re = {0};
        mSportDataCaches = dbService.getCacheDataByHours(curDay, curDay, re);
        // While the database reports it is syncing, this call shows a fresh dialog (replacing the
        // one from getSportData) and leaves the hours zeroed and daySteps untouched.
        if (re[0] == DBService.SYNCING) {
            showProgressDialog();
            return;
        }

        Log.d(TAG, "return value: " + re[0]);
        if (mSportDataCaches != null) {
            daySteps = 0;
            dayEner = 0;
            // 最终的数据
            Map<String, Integer> map = new HashMap<String, Integer>();
            // Keys are zero-padded hours, so hour 7 becomes "07" and hour 15 becomes "15". If two
            // records share an hour, the later one overwrites the earlier.
            for (SportDataCache mSportDataCache : mSportDataCaches) {
                int steps = mSportDataCache.sportDataSteps;
                int sportDataCal = mSportDataCache.sportDataCal;
                float sportDataDis = mSportDataCache.sportDataDis;
                String hours = String.format("%02d", mSportDataCache.sportDataHour);
                map.put(hours + "", steps);
            }

            // Rebuilds the same two-digit keys for 0 through 23, so a record is counted only if
            // its hour falls in that range. Example: records 08→500 and 09→700 give slots 8 and 9
            // those values and daySteps 1200.
            for (int j = 0; j < 24; j++) {
                String key = "";
                if (j < 10) {
                    key = "0" + j;
                } else {
                    key = j + "";
                }
                if (map.containsKey(key)) {
                    daySteps = daySteps + map.get(key);
                    current24HSteps[j] = map.get(key);
                } else {
                    current24HSteps[j] = 0;
                }
            }
        }
    }

    /**
     * Removes the old chart and adds a new StepRecordView each time, rather than updating it in
     * place. The width is the screen width minus 40 scaled units, e.g. 1080 − 40×3 = 960 px at
     * density 3; the bar spacing is 5×3 = 15 px.
     */
    private void initCommonStepDayView(int[] data) {
        common_show_layout.removeAllViews();
        StepRecordView stepView = new StepRecordView(rootView.getContext());
        stepView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (screenWidth - 40 * scale),
                mUiHelper.computeHeightScale(380)));
        stepView.setContentSize((int) (screenWidth - 40 * scale),
                mUiHelper.computeHeightScale(380));
        stepView.setMarginTop(mUiHelper.computeHeightScale(360));
        stepView.setSpace((int) (5 * scale));
        stepView.setData(data);
        common_show_layout.addView(stepView);
    }

    /**
     * Date-picker listener that opens on the shown day and jumps to the picked day, refusing days
     * after today.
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
                            // Acts only while the picker's view is shown, so a date-set callback
                            // from a hidden picker does not move the day.
                            if (view.isShown()) {
                                SimpleDateFormat s1 = new SimpleDateFormat("yyyyMMdd");
                                s1.setTimeZone(TimeZone.getDefault());
                                Date date1 = null;
                                try {
                                    // DatePicker months start at 0, so 1 is added before padding;
                                    // month index 0 becomes "01" and day 5 becomes "05".
                                    date1 = s1.parse(year + String.format("%02d", monthOfYear + 1)
                                            + String.format("%02d", dayOfMonth));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The difference between the picked day and today, both passed
                                // through TimesrUtils.getUnixDate; a positive value is treated as
                                // a future day and refused with a toast.
                                int offset1 = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000)
                                        - TimesrUtils.getUnixDate(System.currentTimeMillis() / 1000));
                                if (offset1 > 0) {
                                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The same difference taken against the shown day is passed to
                                    // showDayCalendar as a number of days to add.
                                    int offset = (int) (TimesrUtils.getUnixDate(date1.getTime() / 1000)
                                            - TimesrUtils.getUnixDate(calendar.getTimeInMillis() / 1000));
                                    showDayCalendar(offset);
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
     * Handles the back button, the previous- and next-day buttons and the week and month tabs,
     * dispatching by view id.
     */
    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Returns to MainActivity with an empty "dateType" and finishes the current
                // activity.
                case R.id.btn_left:
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    break;
                case R.id.imagebutton_sub:
                    // Moving back never reaches the future, so the day is always reloaded.
                    showDayCalendar(-1);
                    getSportData();
                    break;
                case R.id.imagebutton_add:
                    // showDayCalendar returns false when the next day would be after today; it has
                    // already stepped the calendar back, so nothing is reloaded.
                    if (showDayCalendar(1)) {
                        getSportData();
                    }
                    break;
                case R.id.tv_week:
                    commonShowType = "1102";
                    Log.d(TAG, ">>从天上滑到周：" + commonShowType);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDay = sdf.format(calendar.getTime());
                    // Stores the shown day in GlobalApp before restarting MainActivity with
                    // "1102", together with the slide-up animation.
                    if (app != null) {
                        app.setCalendar(calendar);
                        app.setCurDate(calendar.getTime());
                        app.setCurDateStr(curDay);
                    }
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "1102");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.tv_months:
                    commonShowType = "1103";
                    Log.d(TAG, ">>从周上滑到月：" + commonShowType);

                    // No explicit store here; GlobalApp still holds the day written by the last
                    // showDayCalendar call.
                    Intent mIntent2 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "1103");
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

    /**
     * Touch coordinates recorded at finger down (x1, y1) and finger up (x2, y2); only the vertical
     * pair decides the gesture.
     */
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    /**
     * Reacts to vertical swipes while the day view ("1101") is active. An upward swipe of more
     * than 200 px, e.g. y1 = 900 and y2 = 650, switches to the week view. A downward swipe of more
     * than 200 px stores the day and restarts MainActivity with an empty "dateType" and a sideways
     * animation. Smaller moves do nothing.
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
                if (y1 - y2 > 200) {
                    if ("1101".equals(commonShowType)) {
                        commonShowType = "1102";
                        Log.d(TAG, ">>从天上滑到周：" + commonShowType);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("dateType", "1102");
                        mIntent1.putExtras(bundle1);
                        getActivity().startActivity(mIntent1);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                } else if (y2 - y1 > 200) {
                    if ("1101".equals(commonShowType)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDay = sdf.format(calendar.getTime());
                        if (app != null) {
                            app.setCalendar(calendar);
                            app.setCurDate(calendar.getTime());
                            app.setCurDateStr(curDay);
                        }
                        Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("dateType", "");
                        mIntent1.putExtras(bundle1);
                        getActivity().startActivity(mIntent1);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                    }
                }
            }
        }
    };

    /**
     * Shifts calendar by addDay days. If the new day starts after the current moment, it shows a
     * toast, steps back one day, stores the day and returns false. Otherwise it stores the day in
     * GlobalApp and writes both header lines, then returns true. The step back is always one day,
     * which undoes addDay = 1 from the next-day button.
     */
    public boolean showDayCalendar(int addDay) {
        boolean isShowDay = true;
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        // Compares the selected date with today's date, so the stored calendar's time of day does
        // not matter.
        if (TimesrUtils.getTimesMorning(calendar) * 1000L > new Date().getTime()) {
            Toast.makeText(getActivity(), R.string.no_more_data,
                    Toast.LENGTH_SHORT).show();
            isShowDay = false;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curDay = sdf.format(calendar.getTime());
            if (app != null) {
                app.setCalendar(calendar);
                app.setCurDate(calendar.getTime());
                app.setCurDateStr(curDay);
            }
            return isShowDay;
        }
        // Both dates are formatted the same way, so equal strings mean the shown day is today
        // regardless of the time of day.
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
        // For today the top line says "today" and the bottom line gives the date; only Japanese
        // and the default branch add the weekday there.
        if (today.equals(curDate)) {
            textview_top.setText(getString(R.string.today) + " , ");
            if ("en".equals(language)) {
                df3.format(calendar.getTime());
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

            // For other days the top line carries the weekday name, so the bottom line omits it in
            // every language.
            String week1 = df3.format(calendar.getTime());
            textview_top.setText(week1 + ", ");
            if ("en".equals(language)) {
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

        return isShowDay;
    }

    /**
     * Fills the summary above the chart from daySteps and targetSteps. The day layout shows the
     * total and its percentage of the goal; any other date type shows the goal number in the
     * week/month layout. Call it after daySteps is final, since it only reads the field.
     */
    public void showRealAndGoalData() {
        String dateType = "01";
        String activityType = "11";
        // Defaults to activity "11" and date "01" (the day layout) when the code is empty or
        // shorter than four characters.
        if (!"".equals(commonShowType) && commonShowType.length() >= 4) {
            dateType = commonShowType.substring(2, 4);
            activityType = commonShowType.substring(0, 2);
        }

        ((Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_steps_total", ConfigHelper.DATA_INT)).intValue();
        ((Integer) ConfigHelper.getSharePref(getActivity(), "setting", "cur_calories_total", ConfigHelper.DATA_INT)).intValue();

        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
        String str0 = sdf0.format(new Date());
        String str1_1 = sdf0.format(calendar.getTime());
        Log.i(TAG, "<<===========str0:" + str0 + "|str1:" + str1_1);

        // Only activity type "11" updates the views; any other code leaves them as they were.
        if ("11".equals(activityType)) {
            // Resets the code to "1101", so the next call takes the day branch even when this call
            // took the week/month one.
            commonShowType = "1101";
            common_layout.setVisibility(View.VISIBLE);

            if ("01".equals(dateType)) {
                common_day_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_layout.setVisibility(View.GONE);
                common_day_tv_left01.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_left02.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_right01.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_right02.setTextColor(Color.parseColor("#18B474"));
                common_day_tv_left01.setText(daySteps + "");
                if (getActivity() != null) {
                    common_day_tv_left02.setText(getActivity().getString(R.string.my_daily_steps).toLowerCase());
                }
                // Integer math that truncates: 3500 steps of 7000 gives 350000 / 7000 = 50 →
                // "50%", 6999 gives 99%, and 14000 gives 200%, with no cap at 100.
                common_day_tv_right01.setText(daySteps * 100 / targetSteps + "%");
                if (getActivity() != null) {
                    common_day_tv_right02.setText(getActivity().getString(R.string.sleep_goal).toLowerCase());
                }
            } else {
                common_day_layout.setVisibility(View.GONE);
                common_weekAndMonth_layout.setVisibility(View.VISIBLE);
                common_weekAndMonth_tv_center02.setText(targetSteps + "");
                if (getActivity() != null) {
                    common_weekAndMonth_tv_center03.setText(getActivity().getString(R.string.my_daily_steps));
                }
            }
            common_show_layout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Requests the whole calendar day from the cloud, "00:00:00" to "23:59:59", with a new
     * CloudDataService tied to mHandler on each call. The parameter shadows the field but is the
     * same object in every shown call.
     */
    public void getCloudSportData(Calendar calendar) {
        String startTime, endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        startTime = curDay + " 00:00:00";
        endTime = curDay + " 23:59:59";
        cloudDataService = new CloudDataService(getActivity(), mHandler);
        cloudDataService.setData();
        cloudDataService.getCloudSportData(startTime, endTime, "2");
        // Read right after the request is made, this holds whatever the service has at that
        // moment; the handler's message 0 reads respondBody again and uses that copy for the
        // chart.
        respondBody = cloudDataService.respondBody;
        Log.d(TAG, ">>respondBody:" + respondBody);
    }

    /**
     * Replaces any visible dialog with a new one, so repeated loads never stack dialogs; touches
     * outside do not close it, so only the handler or broadcast paths dismiss it.
     */
    public void showProgressDialog() {
        if (null != getActivity()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            String title = getString(R.string.app_name);
            String message = getString(R.string.login_loading);
            mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (null != getActivity()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Receives CloudDataService results on the thread that created it. Code 0 is the only message
     * that parses data and redraws; every other listed code logs msg.obj and closes the dialog.
     * Unlisted codes fall through to the superclass.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case -1:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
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
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    // parseData must run before showRealAndGoalData and the chart redraw, because
                    // it sets the daySteps and current24HSteps those two read.
                    respondBody = cloudDataService.respondBody;
                    Log.d(TAG, ">>结果：" + respondBody);
                    String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    Log.d(TAG, "<<==结束时间：" + endTime);
                    parseData(respondBody);
                    showRealAndGoalData();
                    initCommonStepDayView(current24HSteps);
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
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Turns the cloud reply into hourly steps. The reply is parsed only if the text contains
     * "result", "message" and "data" keys; otherwise nothing changes. With result "0" the hours
     * are rebuilt from the data array.
     */
    private void parseData(String respondBody) {
        try {
            if (respondBody.indexOf("\"result\"") != -1
                    && respondBody.indexOf("\"message\"") != -1
                    && respondBody.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                if ("0".equals(result)) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                    // A new array replaces the field, so the chart must be redrawn with the field
                    // afterwards, as the handler does.
                    current24HSteps = new int[24];
                    daySteps = 0;
                    TimeZone tz = TimeZone.getDefault();
                    int timeZoneOffsetHours = tz.getRawOffset() / (3600 * 1000);
                    int offset = 0;
                    JSONObject json = null;
                    // 最终的数据
                    Map<String, Integer> map = new HashMap<String, Integer>();
                    // An empty data array leaves all 24 hours at zero and daySteps at 0.
                    if (jsonArray != null
                            && !"".equals(jsonArray)
                            && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i);
                            int steps = json.getInt("steps");
                            int sportDataCal = json.getInt("cal");
                            String hours = json.getString("hours");
                            // Only hour fields exactly 10 characters long are used, and their last
                            // two characters are the key; a value ending in "07" lands in slot 7.
                            // Entries of other lengths are skipped.
                            if (hours.length() == 10) {
                                hours = hours.substring(8);
                                Log.d(TAG, ">>>hours:" + hours);
                                int h = Integer.parseInt(hours);
                                int realHour = h + offset;
                                if (realHour >= 24) {
                                    realHour = realHour - 24;
                                }
                                // Keys must be two-digit strings to match the "00"–"23" keys built
                                // below; a duplicate hour keeps the last entry's steps.
                                map.put(hours + "", steps);
                            }
                        }
                        // Same key-building and summing as in getDataFromLocal, so the local and
                        // cloud paths produce totals the same way.
                        for (int j = 0; j < 24; j++) {
                            String key = "";
                            if (j < 10) {
                                key = "0" + j;
                            } else {
                                key = j + "";
                            }
                            if (map.containsKey(key)) {
                                daySteps = daySteps + map.get(key);
                                current24HSteps[j] = map.get(key);
                            } else {
                                current24HSteps[j] = 0;
                            }
                        }
                    }

                } else {
                    // A non-zero result keeps the hourly array's previous contents, and the day
                    // total is recomputed from them.
                    daySteps = 0;
                    for (int s : current24HSteps) {
                        daySteps += s;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for DownloadSportDataService results: success closes the dialog and reloads the day
     * through getSportData, which opens a new dialog; failure closes the dialog and shows a long
     * toast. Other actions are only logged.
     */
    private final BroadcastReceiver mRecData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                getSportData();
            } else if ("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals(action)) {
                if (mProgressDialog != null && getActivity() != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(getActivity(),
                        R.string.download_sportdata_fail,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Background loader for the day summary from DBService2: it sets dayEner and daySteps (zero
     * when no row exists), builds the hours with DataService, reloads mAllRecordDataList from
     * offset 0, then posts the redraw to the UI thread.
     */
    private class CommonThreadGetDBData extends Thread {
        @Override
        public synchronized void run() {
            Log.d(TAG, ">>进入CommonThreadGetDBData：");
            // Reads with the shared calendar, so the day loaded is whatever calendar holds when
            // this line runs.
            mSportsEveryDate = dbService2.getSportsEveryDate(calendar);
            if (mSportsEveryDate != null) {
                dayEner = mSportsEveryDate.date_cal;
                daySteps = mSportsEveryDate.date_steps;
                Date date = new Date(mSportsEveryDate.date_time_stamp);
                Log.d(TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:" + dayEner + "|date:" + CommonUtil.formatDate1(date));
            } else {
                dayEner = 0;
                daySteps = 0;
            }
            dayTime = 0;
            current24HSteps = DataService.get24HourSportsData2(mSportsEveryDate);
            // Cleared before adding, so the list holds only the page just read, not earlier pages.
            mAllRecordDataList.clear();
            currentDaySetpsDay = 0;
            mAllRecordDataList.addAll(0, dbService2.getAllRecordDataList2(currentDaySetpsDay, 7));

            Logger.i(TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size());
            // Advances the offset by the same 7 passed to getAllRecordDataList2, so a later read
            // continues after this page.
            currentDaySetpsDay += 7;

            // Views may only be changed on the UI thread, so the redraw is posted there; it is
            // skipped if the fragment is no longer attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRealAndGoalData();
                        Log.d(TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType);
                        // The chart is redrawn only in day mode; showRealAndGoalData has just set
                        // commonShowType to "1101" when the activity type is "11".
                        if ("1101".equals(commonShowType)) {
                            initCommonStepDayView(current24HSteps);
                        }
                    }
                });
            }

        }
    }
}
