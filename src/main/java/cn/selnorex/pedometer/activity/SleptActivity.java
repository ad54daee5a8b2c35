/*
 * Shows one day's sleep summary and chart, and lets the user step back or forward a day at a time.
 * initView wires the views and takes the first day label from the "calendar" extra. It then starts
 * ThreadGetDBData, which queries DBService for the day held in calendar and turns the rows into a
 * sleep-time map with DataService. The thread works out hour and minute totals into fields, then
 * posts to the UI thread to rebuild the chart and fill the text views. The two day buttons move
 * calendar and start a fresh load, so calendar and the result fields are shared between the UI
 * thread and worker threads.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;

import cn.selnorex.pedometer.UI.SleepRecordView;
import cn.selnorex.pedometer.model.SerializableMap;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SleptActivity extends Activity {

    private final static String TAG = "SleptActivity";
    /**
     * Set from the display density in initView and used in initSleepView to turn dp sizes into
     * pixels.
     */
    public static float scale = 1f;
    private int screenWidth;

    private TextView textview_slept_hours, textview_slept_mins, textview_sleep_goal,
            textview_light_sleep,
            textview_deep_sleep, textview_awake_times, textview_awake_time, textview_sleep_time, textview_total_bed_time;

    /**
     * First filled from the "slept" extra, then replaced by every background load before the chart
     * is drawn.
     */
    private Map<String, List<SleepTime>> mMapOneDaySleepTime;
    private LinearLayout sleepLayout;
    private TextView textview_day;
    private ImageButton imagebutton_sub, imagebutton_add;
    private SimpleDateFormat df;
    /**
     * The day being shown. It starts at the current instant, not at the day named by the
     * "calendar" extra, and each load reads it.
     */
    private Calendar calendar;
    private DBService dbService;

    /**
     * Written on the worker thread and read in the runnable it posts to the UI thread.
     */
    private int slept_hours, slept_mins, slept_goal;
    private int light_sleep_hours = 0, light_sleep_mins = 0, deep_sleep_hours = 0, deep_sleep_mins = 0;

    private int awake_times = 0, awake_hours = 0, awake_mins = 0, total_bed_hours = 0, total_bed_mins = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slept_view);
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        // Shown in textview_day only until the first button press; after that the label is
        // formatted from calendar.
        String title_str = getIntent().getStringExtra("calendar");
        title.setText(R.string.sports_title);
        textview_slept_hours = (TextView) findViewById(R.id.textview_slept_hours);
        textview_slept_mins = (TextView) findViewById(R.id.textview_slept_mins);
        textview_sleep_goal = (TextView) findViewById(R.id.textview_sleep_goal);
        textview_light_sleep = (TextView) findViewById(R.id.textview_light_sleep);
        textview_deep_sleep = (TextView) findViewById(R.id.textview_deep_sleep);
        textview_awake_times = (TextView) findViewById(R.id.textview_awake_times);
        textview_awake_time = (TextView) findViewById(R.id.textview_awake_time);
        textview_sleep_time = (TextView) findViewById(R.id.textview_sleep_time);
        textview_total_bed_time = (TextView) findViewById(R.id.textview_total_bed_time);
        sleepLayout = (LinearLayout) findViewById(R.id.sleep_layout);
        textview_day = (TextView) findViewById(R.id.textview_day);
        imagebutton_sub = (ImageButton) findViewById(R.id.imagebutton_sub);
        imagebutton_add = (ImageButton) findViewById(R.id.imagebutton_add);
        imagebutton_sub.setOnClickListener(clickLister);
        imagebutton_add.setOnClickListener(clickLister);
        // Formats the date followed by the weekday name in the default locale.
        df = new SimpleDateFormat("yyyy-MM-dd E");
        calendar = Calendar.getInstance();
        textview_day.setText(title_str);
        dbService = new DBService(SleptActivity.this);
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Density is pixels per dp, so on a 3.0 screen 40 * scale is 120 px.
        scale = dm.density;

        // getExtras() returns null when the intent has no extras, which throws here; the "slept"
        // value must be a SerializableMap or the cast fails.
        SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("slept");
        mMapOneDaySleepTime = serializableMap.getMap();

        new ThreadGetDBData().start();
    }

    public void btn_return_clicked(View view) {
        finish();
    }

    View.OnClickListener clickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imagebutton_sub:
                    // Moving back has no lower bound.
                    calendar.add(Calendar.DATE, -1);
                    textview_day.setText(df.format(calendar.getTime()));
                    new ThreadGetDBData().start();
                    break;
                case R.id.imagebutton_add:
                    calendar.add(Calendar.DATE, 1);
                    // The step is tried first and undone if it lands after now. Because calendar
                    // starts at the current instant, any step forward from today is refused with a
                    // toast.
                    if (calendar.getTime().getTime() > new Date().getTime()) {
                        Toast.makeText(SleptActivity.this, R.string.no_more_data,
                                Toast.LENGTH_SHORT).show();
                        calendar.add(Calendar.DATE, -1);
                    } else {
                        textview_day.setText(df.format(calendar.getTime()));
                        new ThreadGetDBData().start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initSleepView(Map<String, List<SleepTime>> datas) {
        // Clears the old chart so each load replaces it rather than stacking a new one.
        sleepLayout.removeAllViews();
        SleepRecordView view = new SleepRecordView(SleptActivity.this);
        // Fills the screen width less 40 dp, at 278 dp high; for example, 1080 px wide at scale 3
        // gives 960 x 834 px.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth - 40 * scale), (int) (278 * scale)));
        view.setContentSize((int) (screenWidth - 40 * scale), (int) (278 * scale));
        view.setData(datas);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        sleepLayout.addView(view);
    }

    /**
     * A new instance runs for each load and shares the activity's fields. Its synchronized run
     * locks only that instance.
     */
    private class ThreadGetDBData extends Thread {
        public synchronized void run() {
            List<SleepData> mSleepDataList = dbService.getSleepDataList(calendar);
            mMapOneDaySleepTime = DataService.getOneDaySleepTimeListlocal(mSleepDataList);
            // The DataService totals are divided by 1000, and the code below treats the results as
            // seconds.
            long intLightSleep = DataService.totalLightSleep(mMapOneDaySleepTime) / 1000,
                    intDeepSleep = DataService.totalDeepSleep(mMapOneDaySleepTime) / 1000,
                    intAwakeDayTime = DataService.totalAwakeTime(mMapOneDaySleepTime) / 1000;
            awake_times = DataService.awakeTimes(mMapOneDaySleepTime);
            // For example, 27000 s gives 27000 / 3600 = 7 hours and 27000 / 60 % 60 = 30 minutes.
            slept_hours = (int) (intLightSleep + intDeepSleep) / 3600;
            slept_mins = (int) (intLightSleep + intDeepSleep) / 60 % 60;
            // SLEEP_ITEM is read from the "setting" preferences; -1 is treated as unset and
            // becomes 7.
            int int_item = (Integer) ConfigHelper.getSharePref(SleptActivity.this, "setting", "SLEEP_ITEM", ConfigHelper.DATA_INT);
            if (int_item == -1) {
                int_item = 7;
            }
            // Percent of a goal of int_item + 1 hours. Taking 27000 s of sleep with the default 7
            // gives 450 min * 100 / 480 min = 93.75, which rint rounds to 94%; halves round to
            // even.
            slept_goal = (int) Math.rint(((float) (intLightSleep + intDeepSleep) * 100 / 60) / ((int_item + 1) * 60));
            light_sleep_hours = (int) intLightSleep / 3600;
            light_sleep_mins = (int) intLightSleep / 60 % 60;
            deep_sleep_hours = (int) intDeepSleep / 3600;
            deep_sleep_mins = (int) intDeepSleep / 60 % 60;

            awake_hours = (int) intAwakeDayTime / 3600;
            awake_mins = (int) intAwakeDayTime / 60 % 60;
            // Time in bed adds awake time to light and deep sleep.
            total_bed_hours = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 3600;
            total_bed_mins = (int) (intLightSleep + intDeepSleep + intAwakeDayTime) / 60 % 60;

            // Views may only be touched on the UI thread, so all display updates are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null map skips redrawing the chart, but the text fields are still updated.
                    if (mMapOneDaySleepTime != null) {
                        initSleepView(mMapOneDaySleepTime);
                    }
                    textview_slept_hours.setText("" + slept_hours);
                    textview_slept_mins.setText("" + slept_mins);
                    textview_sleep_goal.setText(slept_goal + "%");
                    textview_light_sleep.setText(light_sleep_hours + " " + getString(R.string.sleeps_hint_hours) + " " + light_sleep_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_deep_sleep.setText(deep_sleep_hours + " " + getString(R.string.sleeps_hint_hours) + " " + deep_sleep_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_awake_times.setText(awake_times + " " + getString(R.string.times));

                    textview_awake_time.setText(awake_hours + " " + getString(R.string.sleeps_hint_hours) + " " + awake_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_sleep_time.setText(slept_hours + " " + getString(R.string.sleeps_hint_hours) + " " + slept_mins + " " + getString(R.string.sleeps_hint_mins));
                    textview_total_bed_time.setText(total_bed_hours + " " + getString(R.string.sleeps_hint_hours) + "  " + total_bed_mins + " " + getString(R.string.sleeps_hint_mins));
                }
            });

        }

    }

}
