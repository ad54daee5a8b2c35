/*
 * Lets the user enter one night's sleep and uploads it as a sleep record. The user picks a bedtime
 * and a wake time, each as yesterday or today plus an hour and a minute. The six wheel indices are
 * loaded from shared preferences with defaults and shown in text views. While a popup wheel is
 * open, the scroll listener changes them live, and they are persisted only when the popup's save
 * button is pressed. The right-hand title action runs checkData, which turns the indices into
 * millisecond timestamps held in two shared fields. saveCloudSleepData then builds a JSON body and
 * posts it on a worker thread, whose result comes back through mHandler as a toast.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.UI.SleepTimeWheelPopupWindow;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * A support-library Fragment despite its name. Its host activity must contain a view with id main,
 * because both popups are anchored to it, and that activity is finished when the back button is
 * used.
 */
public class AddSleepActivity extends Fragment {

    private final String TAG = this.getClass().getName();
    private View rootView;
    private TextView tv_title, tv_right;
    private ImageButton btn_left;
    private LinearLayout layout_bedtime, layout_awaketime;
    private TextView text_bedtime_day, text_bedtime_hour, text_bedtime_min, text_awakwtime_day, text_awakwtime_hour, text_awakwtime_min;
    /**
     * Wheel indices for the two times. Day items use 0 for yesterday and 1 for today. Hour and
     * minute items are used directly as the clock value in both display and parsing, so hour index
     * 22 means 22 o'clock.
     */
    private int loc_bedtime_day_item;
    private int loc_bedtime_hour_item;
    private int loc_bedtime_min_item;
    private int loc_awaketime_day_item;
    private int loc_awakwtime_hour_item;
    private int loc_awaketime_min_item;

    /**
     * Popup holding the three wheels. It is replaced on every tap of either time row, so it always
     * opens at the indices of the row that was tapped.
     */
    private SleepTimeWheelPopupWindow wheelWindow;
    /**
     * Read by scrollListener to decide which set of indices a finished scroll writes into.
     */
    private String type = "0"; //0--bedtime,1--awaketime
    /**
     * Set by checkData and read by saveCloudSleepData. Each holds the epoch milliseconds of the
     * parsed local time plus the default zone's raw offset, so checkData must succeed before the
     * upload body is built.
     */
    private long bedtimelong = 0;
    private long awaketimelong = 0;
    /**
     * Both request fields are written on the UI thread just before the worker thread starts, and
     * are read by mRunnable on that thread.
     */
    private String reqUrl = "";
    private String reqParams = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached. When the fragment's view is requested again, the same
        // hierarchy and listeners are returned without rereading preferences.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_sleep_view, container, false);
            // findView and getlocVal must run before init, which writes the loaded indices into
            // the found text views.
            findView();
            getlocVal();
            init();
            setListeners();
        }
        return rootView;
    }

    private void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.title);
        btn_left = (ImageButton) (rootView.findViewById(R.id.btn_left));
        tv_right = (TextView) rootView.findViewById(R.id.tv_right);
        layout_bedtime = (LinearLayout) rootView.findViewById(R.id.layout_bedtime);
        layout_awaketime = (LinearLayout) rootView.findViewById(R.id.layout_awaketime);

        text_bedtime_day = (TextView) rootView.findViewById(R.id.text_bedtime_day);
        text_bedtime_hour = (TextView) rootView.findViewById(R.id.text_bedtime_hour);
        text_bedtime_min = (TextView) rootView.findViewById(R.id.text_bedtime_min);
        text_awakwtime_day = (TextView) rootView.findViewById(R.id.text_awakwtime_day);
        text_awakwtime_hour = (TextView) rootView.findViewById(R.id.text_awakwtime_hour);
        text_awakwtime_min = (TextView) rootView.findViewById(R.id.text_awakwtime_min);

    }

    /**
     * Reloads all six indices from the "setting" preferences as ints. The popups' cancel buttons
     * also call it, to throw away indices the scroll listener changed while the wheels were
     * moving.
     */
    public void getlocVal() {

        loc_bedtime_day_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_DAY", ConfigHelper.DATA_INT);
        loc_bedtime_hour_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_HOUR", ConfigHelper.DATA_INT);
        loc_bedtime_min_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_MIN", ConfigHelper.DATA_INT);
        loc_awaketime_day_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_DAY", ConfigHelper.DATA_INT);
        loc_awakwtime_hour_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_HOUR", ConfigHelper.DATA_INT);
        loc_awaketime_min_item = (int) ConfigHelper.getSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_MIN", ConfigHelper.DATA_INT);

        // A stored -1 is replaced by a default. On first use this gives a bedtime of yesterday
        // 22:30 and a wake time of today 07:30.
        if (loc_bedtime_day_item == -1) {
            loc_bedtime_day_item = 0;
        }

        if (loc_bedtime_hour_item == -1) {
            loc_bedtime_hour_item = 22;
        }

        if (loc_bedtime_min_item == -1) {
            loc_bedtime_min_item = 30;
        }

        if (loc_awaketime_day_item == -1) {
            loc_awaketime_day_item = 1;
        }

        if (loc_awakwtime_hour_item == -1) {
            loc_awakwtime_hour_item = 7;
        }

        if (loc_awaketime_min_item == -1) {
            loc_awaketime_min_item = 30;
        }

    }

    /**
     * Shows the loaded indices: day items as yesterday/today labels, and hours and minutes
     * zero-padded, so 7 becomes 07.
     */
    public void init() {
        tv_title.setTextSize(14f);
        setDayTextViewVal(text_bedtime_day, loc_bedtime_day_item);
        text_bedtime_hour.setText(parseTime(loc_bedtime_hour_item));
        text_bedtime_min.setText(parseTime(loc_bedtime_min_item));
        setDayTextViewVal(text_awakwtime_day, loc_awaketime_day_item);
        text_awakwtime_hour.setText(parseTime(loc_awakwtime_hour_item));
        text_awakwtime_min.setText(parseTime(loc_awaketime_min_item));

    }


    /**
     * One ClickListener type dispatches on view id for the back button, the submit action and both
     * time rows.
     */
    public void setListeners() {
        btn_left.setOnClickListener(new ClickListener());
        tv_right.setOnClickListener(new ClickListener());
        layout_bedtime.setOnClickListener(new ClickListener());
        layout_awaketime.setOnClickListener(new ClickListener());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds "yyyy-MM-dd HH:mm" strings for both times, using the previous day for day item 0 and
     * the current day otherwise. It parses them and stores the offset-adjusted millis in
     * bedtimelong and awaketimelong. It returns false if parsing fails or the wake time is less
     * than ten minutes after bedtime.
     */
    public boolean checkData() {
        boolean result = true;
        String bedtimeStr;
        String awaketimeStr;
        Calendar calendar = Calendar.getInstance();
        // SimpleDateFormat uses the default time zone and locale, so curDay and preDay are local
        // calendar days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curDay = sdf.format(calendar.getTime());
        // curDay must be formatted before this subtraction, because add changes the calendar in
        // place.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String preDay = sdf.format(calendar.getTime());

        if (loc_bedtime_day_item == 0) {
            bedtimeStr = new StringBuilder(preDay).append(" ").append(parseTime(loc_bedtime_hour_item)).append(":").append(parseTime(loc_bedtime_min_item)).toString();
        } else {
            bedtimeStr = new StringBuilder(curDay).append(" ").append(parseTime(loc_bedtime_hour_item)).append(":").append(parseTime(loc_bedtime_min_item)).toString();
        }
        if (loc_awaketime_day_item == 0) {
            awaketimeStr = new StringBuilder(preDay).append(" ").append(parseTime(loc_awakwtime_hour_item)).append(":").append(parseTime(loc_awaketime_min_item)).toString();
        } else {
            awaketimeStr = new StringBuilder(curDay).append(" ").append(parseTime(loc_awakwtime_hour_item)).append(":").append(parseTime(loc_awaketime_min_item)).toString();
        }
        System.out.println("bedtimeStr:" + bedtimeStr);
        System.out.println("awaketimeStr:" + awaketimeStr);

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date bedtime = sdf1.parse(bedtimeStr);
            Date awaketime = sdf1.parse(awaketimeStr);
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getRawOffset();
            Log.i(TAG, "------------offset:" + offset + "/h:" + offset / 1000 / 3600);
            // The same raw offset is added to both values. Their difference, which drives the
            // ten-minute check and every duration in the upload, therefore equals the plain
            // difference of the two parsed times.
            bedtimelong = bedtime.getTime() + offset;
            awaketimelong = awaketime.getTime() + offset;

            // 600,000 ms is ten minutes. Example: bedtime yesterday 22:30 and wake time today
            // 07:30 differ by 32,400,000 ms and pass. Bedtime today 22:30 with wake time yesterday
            // 07:30 gives a negative difference and fails, as does any gap under ten minutes.
            if (awaketimelong - bedtimelong < 600000) {
                Log.e(TAG, "睡眠时间不足10分钟，实际为" + (awaketimelong - bedtimelong) / 1000 / 60);
                result = false;
            }

        } catch (ParseException e) {
            // Both fields are assigned only after both parses succeed, so on a parse failure they
            // keep their previous values and the false result stops the upload.
            e.printStackTrace();
            result = false;
        }


        return result;
    }

    /**
     * Zero-pads values 0 to 9 to two digits and otherwise uses the plain decimal text, so 5 gives
     * 05 and 30 gives 30. The output is used for display and also inside the date strings that
     * checkData parses.
     */
    public String parseTime(int val) {
        String strTime;
        if ((val >= 0) && (val < 10)) {
            strTime = "0" + val;
        } else {
            strTime = val + "";
        }
        return strTime;
    }

    /**
     * Maps a day index to its label: 0 to yesterday and 1 to today. Any other value leaves the
     * view's text unchanged.
     */
    public void setDayTextViewVal(TextView view, int type) {
        if (type == 0) {
            view.setText(getString(R.string.Yesterday));
        } else if (type == 1) {
            view.setText(getString(R.string.today1));
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_left:
                    // Returns to MainActivity with an empty dateType extra, finishes the host
                    // activity and plays a bottom-to-top slide.
                    Intent mIntent1 = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("dateType", "");
                    mIntent1.putExtras(bundle1);
                    getActivity().startActivity(mIntent1);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    break;
                case R.id.tv_right:
                    // checkData has to run first, because it fills the timestamps that
                    // saveCloudSleepData puts into the request. A false result means nothing is
                    // sent.
                    if (checkData()) {
                        saveCloudSleepData();
                    }

                    break;
                case R.id.layout_bedtime:
                    System.out.println("onclick layout_bedtime");
                    type = "0";
                    // Any open popup is dismissed and dropped, so the null check below always
                    // holds and a fresh popup is built with the current bedtime indices.
                    if (wheelWindow != null) {
                        wheelWindow.dismiss();
                        wheelWindow = null;
                    }
                    if (wheelWindow == null) {

                        // The popup receives the indices to start at and the shared
                        // scrollListener. Because type is now 0, the listener updates the bedtime
                        // fields as each wheel stops.
                        wheelWindow = new SleepTimeWheelPopupWindow(getActivity(),
                                6, loc_bedtime_day_item, loc_bedtime_hour_item, loc_bedtime_min_item, scrollListener,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        switch (view.getId()) {
                                            // Save copies the already-updated indices into the
                                            // row's text views and persists each under its
                                            // preference key, so they become the next defaults.
                                            case R.id.WheelSave:
                                                setDayTextViewVal(text_bedtime_day, loc_bedtime_day_item);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_DAY", loc_bedtime_day_item);
                                                //时
                                                String strTime = parseTime(loc_bedtime_hour_item);
                                                text_bedtime_hour.setText(strTime);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_HOUR", loc_bedtime_hour_item);
                                                //分
                                                String minStr = parseTime(loc_bedtime_min_item);
                                                text_bedtime_min.setText(minStr);
                                                ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_BEDTIME_MIN", loc_bedtime_min_item);
                                                wheelWindow.dismiss();
                                                break;

                                            case R.id.WheelCancel:
                                                // Cancel rereads all six stored indices, undoing
                                                // what the scroll listener wrote while this popup
                                                // was open. The text views still show the stored
                                                // values, so they need no update.
                                                getlocVal();
                                                wheelWindow.dismiss();
                                                break;

                                        }
                                    }
                                }
                        );
                    }

                    //设置Pop显示在Activity的对应位置上
                    wheelWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.layout_awaketime:
                    System.out.println("onclick layout_awaketime");
                    type = "1";
                    // Same rebuild as for the bedtime row, but with the wake time indices and type
                    // set to 1, so finished scrolls land in the wake time fields.
                    if (wheelWindow != null) {
                        wheelWindow.dismiss();
                        wheelWindow = null;
                    }
                    if (wheelWindow == null) {
                        wheelWindow = new SleepTimeWheelPopupWindow(getActivity(),
                                6, loc_awaketime_day_item, loc_awakwtime_hour_item, loc_awaketime_min_item, scrollListener,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    // Persists the wake time indices under the AWAKETIME keys and
                                    // refreshes that row's text.
                                    case R.id.WheelSave:
                                        setDayTextViewVal(text_awakwtime_day, loc_awaketime_day_item);
                                        ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_DAY", loc_awaketime_day_item);
                                        //时
                                        String strTime = parseTime(loc_awakwtime_hour_item);
                                        text_awakwtime_hour.setText(strTime);
                                        ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_HOUR", loc_awakwtime_hour_item);
                                        //分
                                        String awakeMinStr = parseTime(loc_awaketime_min_item);
                                        text_awakwtime_min.setText(awakeMinStr);
                                        ConfigHelper.setSharePref(getActivity(), "setting", "ADDSLEEP_AWAKETIME_MIN", loc_awaketime_min_item);
                                        wheelWindow.dismiss();
                                        break;

                                    case R.id.WheelCancel:
                                        getlocVal();
                                        wheelWindow.dismiss();
                                        break;
                                }
                            }
                        }
                        );
                    }

                    //设置Pop显示在Activity的对应位置上
                    wheelWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }

        }
    }

    /**
     * Runs only when a wheel stops, not during scrolling. It copies that wheel's current item into
     * the row being edited: wheel ids 1, 2 and 3 select the day, hour and minute index. Any other
     * id or type value is ignored.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            System.out.println("==========================type:" + type + "|getid:" + wheel.getId());
            if ("0".equals(type)) {
                if (wheel.getId() == 1) {
                    loc_bedtime_day_item = wheel.getCurrentItem();
                    Log.e(TAG, "----------------aaa:" + loc_bedtime_day_item);
                } else if (wheel.getId() == 2) {
                    loc_bedtime_hour_item = wheel.getCurrentItem();
                } else if (wheel.getId() == 3) {
                    loc_bedtime_min_item = wheel.getCurrentItem();
                }
            } else if ("1".equals(type)) {
                if (wheel.getId() == 1) {
                    loc_awaketime_day_item = wheel.getCurrentItem();
                } else if (wheel.getId() == 2) {
                    loc_awakwtime_hour_item = wheel.getCurrentItem();
                } else if (wheel.getId() == 3) {
                    loc_awaketime_min_item = wheel.getCurrentItem();
                    Log.e(TAG, "----------------bbb:" + loc_awaketime_day_item);
                }
            }
        }
    };

    /**
     * Receives the worker thread's result code together with a log text. Code 0 shows the success
     * toast, and every other listed code shows the failure toast. The null check skips the toast
     * when the fragment is no longer attached by the time the upload finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    Toast.makeText(getActivity(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Builds the JSON upload body from bedtimelong and awaketimelong, which checkData must have
     * set. It stores the body and the server URL in the shared fields, then starts a new thread
     * running mRunnable.
     */
    public void saveCloudSleepData() {

        StringBuilder sb = new StringBuilder("");
        // The upload URL comes from the raw server properties resource, and getProperty falls back
        // to the built-in default when the key is absent.
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(getActivity(), R.raw.server);
        Properties props = pu.getPropsObj();
        //入睡
        sb.append("{\"startTime\":" + bedtimelong + ",\"status\":16},");//入睡
        // The detail entries sit at bedtime, three minutes later (180,000 ms), six minutes later
        // (360,000 ms) and at wake time. The last entry has no trailing comma because the list is
        // closed with the bracket in the request body.
        sb.append("{\"startTime\":" + bedtimelong + ",\"status\":3},");//清醒
        sb.append("{\"startTime\":" + (bedtimelong + 180000) + ",\"status\":1},");//浅睡
        sb.append("{\"startTime\":" + (bedtimelong + 360000) + ",\"status\":0},");//深睡
        sb.append("{\"startTime\":" + awaketimelong + ",\"status\":17}");
        long intDeepSleep = ((awaketimelong - bedtimelong) - 360000) / 1000;
        int hours = (int) intDeepSleep / 3600;
        int minutes = ((int) intDeepSleep / 60) % 60;
        // The user id is read from the common preferences of the application context held in
        // PublicData, and is inserted between quotes as personId.
        String userId = (String) ConfigHelper.getCommonSharePref(PublicData.appContext2, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
        String type = "L11";

        //仅在自动睡眠时间段内附带sleepDate字段
        String sleepDate = " ";
        // Outside the auto sleep period, sleepDate stays a single space, which JSON treats as
        // whitespace, so the field is simply absent from the body.
        if (CommonUtil.isInAutoSleepTime(PublicData.appContext2)) {

            // isCross is true when getUnixDate of the wake time in seconds is greater than that of
            // the bedtime.
            boolean isCross = TimesrUtils.getUnixDate(awaketimelong / 1000) - TimesrUtils.getUnixDate(bedtimelong / 1000) > 0 ? true : false;

            if (isCross) {
                sleepDate = "\"sleepDate\":" + awaketimelong + ",";
            } else {

                // When both times fall on the same day, a wake time before 12 o'clock by
                // getUnixHours is reported under its own timestamp. A later one is moved forward
                // by 86,400,000 ms, one day. When the days differ, the wake time is used as it is.
                if (TimesrUtils.getUnixHours(awaketimelong / 1000) < 12) {
                    sleepDate = "\"sleepDate\":" + awaketimelong + ",";
                } else {
                    sleepDate = "\"sleepDate\":" + (awaketimelong + 86400 * 1000) + ",";
                }

            }
        }

        Log.d(TAG, "SleepDate is :" + sleepDate);
        reqUrl = props.getProperty("server.upload.sleep.data", "http://cloud.example/api/sleep/record/upload");
        // Durations are whole minutes from integer division. Example: bedtime 22:30 and wake 07:30
        // give totalDuration 32,400,000 / 60,000 = 540. deepDuration is (32,400,000 − 360,000) /
        // 60,000 = 534, the time from the deep-sleep detail entry onward. sleepDate, when present,
        // carries its own trailing comma.
        reqParams = "{" + "\"personId\":\"" + userId + "\"," +
                "\"deviceType\":" + "\"" + type + "\"," +
                "\"startTime\":" + bedtimelong + "," +
                "\"endTime\":" + awaketimelong + "," +
                "\"quality\":99," +
                "\"sleepDuration\":" + 3 + "," +
                "\"awakeDuration\":" + 0 + "," +
                "\"lightDuration\":" + 3 + "," +
                sleepDate +
                "\"deepDuration\":" + ((awaketimelong - bedtimelong) - 360000) / 1000 / 60 + "," +
                "\"totalDuration\":" + (awaketimelong - bedtimelong) / 1000 / 60 + "," +
                "\"awakeCount\":" + 0 + "," +
                "\"dataType\":" + 1 + "," +
                "\"details\":[" + sb.toString() + "]" +
                "}";

        // The request is sent off the UI thread, and this method returns at once. Every field the
        // runnable reads was assigned above, before start.
        Thread mThread = new Thread(mRunnable);
        mThread.start();
        Log.d(TAG, "regParams :" + reqParams);
    }

    /**
     * Posts reqParams to reqUrl with HttpUtil and reads the response body that HttpUtil kept.
     * HttpResDataService turns status and body into one code, which is forwarded to mHandler with
     * a log text.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "---mRunnable---");
            Log.d(TAG, ">>云端请求地址：" + reqUrl);
            Log.d(TAG, ">>云端请求参数：" + reqParams);
            HttpUtil httpUtil = new HttpUtil(getActivity());
            int respondStatus = httpUtil.httpPostWithJSON(reqUrl, reqParams);
            String respondBody = httpUtil.httpResponseResult;
            HttpResDataService hrds = new HttpResDataService(getActivity());
            int r = hrds.commonParse(respondStatus, respondBody, "");
            Log.i(TAG, "------------->>>:" + r);
            // A code not listed below sends no message, so no toast appears.
            switch (r) {
                case 0:
                    mHandler.obtainMessage(0, "operation success!").sendToTarget();
                    break;
                case 1:
                    // msg starts empty, so the text for code 1 is always the result code from
                    // HttpResDataService in brackets followed by ERROR!.
                    String msg = "";
                    String code = hrds.getResultCode();
                    if ("".equals(msg)) {
                        msg = "[" + code + "]ERROR!";
                    }
                    Log.e(TAG, "msg=>>" + msg);
                    mHandler.obtainMessage(1, msg).sendToTarget();
                    break;
                case 2:
                    mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
                    break;
                case 3:
                    mHandler.obtainMessage(3, "JSONException!").sendToTarget();
                    break;
                case -1:
                    mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
                    break;
                case -2:
                    mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
                    break;
                case -3:
                    mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
                    break;
                case -4:
                    mHandler.obtainMessage(-4, "IOException!").sendToTarget();
                    break;
            }

        }
    };
}
