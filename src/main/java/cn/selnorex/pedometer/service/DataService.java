/*
 * Turns raw pedometer readings into chart and summary values: 24-slot hourly arrays of steps,
 * distance or calories, day totals, and sleep breakdowns. Sleep handling runs in two stages.
 * getOneDaySleepTimeListByDate and getOneDaySleepTimeListByDate2 cut the point stream at bed (type
 * 16) and wake (type 17) markers and hand each slice to a local builder. The builder turns
 * consecutive kept points into SleepTime segments filed under string keys such as "DEEP", "LIGHT"
 * and "AWAKE". The total and counter methods read those maps back by the same key strings, so keys
 * written by the builders and keys read by the totals must change together. All methods are static
 * and share no state beyond the log tag.
 */
package cn.selnorex.pedometer.service;

import android.util.Log;

import apps.utils.Logger;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.SportsEveryDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*提供数据转换*/
public class DataService {
    private static final String TAG = "DataService";

    /**
     * Buckets steps by hour of day. For each of the 24 hours it scans the whole list and adds the
     * steps of every record whose timestamp falls in that hour, so the cost is 24 passes over the
     * list. Calendar.getInstance uses the device's default time zone, so hours follow local time.
     * Records from different dates land in the same bucket when their hour matches. An empty list
     * gives 24 zeros.
     */
    public static int[] get24HourSportsData(List<SportsData> mDaySportsDataList) {
        int[] data = new int[24];
        Calendar calendar = Calendar.getInstance();
        for (int i=0; i<24; i++) {
            data[i] = 0;
            for (SportsData mSportsData:mDaySportsDataList ) {
                // The timestamp goes straight into Date, so it is read as epoch milliseconds.
                calendar.setTime(new Date(mSportsData.sport_time_stamp));
                if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                    data[i] += mSportsData.sport_steps;
                }
            }
        }
        return data;
    }
    /**
     * Puts the whole day's step count into the one bucket for the hour of date_time_stamp, and the
     * other 23 entries stay zero. For a stamp at 14:30 local time, only data[14] receives
     * date_steps.
     */
    public static int[] get24HourSportsData2(SportsEveryDate sportsEveryDate) {
        int[] data = new int[24];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
        int date = calendar.get(Calendar.HOUR_OF_DAY);
        for (int i=0; i<24; i++) {
            data[i] = 0;
              if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                    data[i] += sportsEveryDate.date_steps;
                    Logger.i(TAG,"i="+i+" date="+date);
                }
        }
        return data;
    }

    /**
     * Same single-bucket layout as get24HourSportsData2, but the value is a distance derived from
     * steps. It uses 0.75 per step, divides by 1000 and rounds to two decimals.
     */
    public static float[] get24HourSportsData2_Distance(SportsEveryDate sportsEveryDate) {
        float[] data = new float[24];
        float distance = 0.0f;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
        int date = calendar.get(Calendar.HOUR_OF_DAY);
        for (int i=0; i<24; i++) {
            data[i] = 0;
              if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                  // Worked example: 12345 steps times 0.75 is 9258.75, and divided by 1000 that is
                  // 9.25875. Times 100 gives 925.875, Math.round gives 926, and 926 / 100 gives
                  // 9.26. The cast applies to the rounded long before the division, so the
                  // division happens in float and keeps the decimals.
                  distance = (float) (Math.round(((sportsEveryDate.date_steps*0.75)/1000f)*100))/100;
                    data[i] += distance;
                    Logger.i(TAG,"i="+i+" date="+date);
                }
        }
        return data;
    }

    /**
     * Same single-bucket layout, with date_cal placed in the hour of date_time_stamp.
     */
    public static int[] get24HourSportsData2_Calories(SportsEveryDate sportsEveryDate) {
        int[] data = new int[24];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(sportsEveryDate.date_time_stamp));
        int date = calendar.get(Calendar.HOUR_OF_DAY);
        for (int i=0; i<24; i++) {
            data[i] = 0;
              if (i == calendar.get(Calendar.HOUR_OF_DAY)) {
                    data[i] += sportsEveryDate.date_cal;
                    Logger.i(TAG,"i="+i+" date="+date);
                }
        }
        return data;
    }


    /**
     * Adds sport_steps of every record with no date filter, so the caller must pass only the
     * records it wants counted. An empty list returns 0.
     */
    public static int getCurrentDaySteps(List<SportsData> mSportsDataList) {
        int i = 0;
        for (SportsData mSportsData:mSportsDataList ) {
            i = i + mSportsData.sport_steps;
        }
        return i;
    }
    /**
     * Same summation as getCurrentDaySteps, over sport_cal.
     */
    public static int getCurrentDayEner(List<SportsData> mSportsDataList) {
        int i = 0;
        for (SportsData mSportsData:mSportsDataList ) {
            i = i + mSportsData.sport_cal;
        }
        return i;
    }
    /**
     * Sums endTime minus startTime over the "LIGHT" segments, in the timestamps' own units. A null
     * map or a missing key gives 0. Every builder below appends one 60-long tail segment to this
     * list, so the sum includes that 60.
     */
    public static long totalLightSleep(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("LIGHT");
            if(mDatas != null) {
                for(SleepTime mData:mDatas) {
                    result += (mData.endTime - mData.startTime);
                }
            }
        }
        return result;
    }
    public static long getFirstBedTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        return result;
    }
    public static long getLastWakeUpTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        return result;
    }
    /**
     * Same summation over "DEEP". The builders append one 60-long tail segment here as well.
     */
    public static long totalDeepSleep(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("DEEP");
            if(mDatas != null) {
                for(SleepTime mData:mDatas) {
                    result += (mData.endTime - mData.startTime);
                }
            }
        }
        return result;
    }
    /**
     * Same summation over "AWAKE". The appended tail adds 60 for a map from
     * getOneDaySleepTimeListlocal and 120 for a map from getOneDaySleepTimeList2local or
     * getOneDaySleepTimeList2, which append two segments to this list.
     */
    public static long totalAwakeTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("AWAKE");
            if(mDatas != null) {
                for(SleepTime mData:mDatas) {
                    result += (mData.endTime - mData.startTime);
                }
            }
        }
        return result;
    }
    /**
     * Sums the "SLEEP" list. Only getOneDaySleepTimeListlocal fills it, with intervals that start
     * at a type-3 point. Maps from the other builders lack the key, so this returns 0 for them.
     */
    public static long totalSleepTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("SLEEP");
            if(mDatas != null) {
                for(SleepTime mData:mDatas) {
                    result += (mData.endTime - mData.startTime);
                }
            }
        }
        return result;
    }

    /**
     * Computes the same sum over "SLEEP" as totalSleepTime, with the same null and missing-key
     * handling.
     */
    public static long EnterSleepTime(Map<String, List<SleepTime>> mMapDatas) {
        long result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("SLEEP");
            if(mDatas != null) {
                for(SleepTime mData:mDatas) {
                    result += (mData.endTime - mData.startTime);
                }
            }
        }
        return result;
    }

    /**
     * Counts "AWAKE" segments minus one, floored at 0 so an empty list gives 0 rather than -1. In
     * a map from getOneDaySleepTimeListlocal, AWAKE holds exactly one appended tail segment, and
     * the subtraction leaves the count of recorded segments. Maps from the other two builders hold
     * two tail segments in AWAKE.
     */
    public static int awakeTimes(Map<String, List<SleepTime>> mMapDatas) {
        int result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("AWAKE");
            if(mDatas != null) {
                result = mDatas.size();
                result = result-1;
                if (result<0) {
                    result=0;
                }
            }
        }
        return result;
    }

    /**
     * Same count over "AWAKE2". Only getOneDaySleepTimeListlocal fills that list, and there it
     * holds one appended tail segment that the minus one removes. Any other map gives 0.
     */
    public static int awakeTimes2(Map<String, List<SleepTime>> mMapDatas) {
        int result = 0;
        if (mMapDatas != null) {
            List<SleepTime> mDatas = mMapDatas.get("AWAKE2");
            if(mDatas != null) {
                result = mDatas.size();
                result = result-1;
                if (result<0) {
                    result=0;
                }
            }
        }
        return result;
    }



    /**
     * 多天的，按上床起床点切断，存为多个Map
     * @param mSleepDataList 单天的睡觉数据，原始未分析数据
     * @return  返回的是多天的解析好的数据，每段带有datetime字段
     * 0深睡1浅睡2清醒
     */
    public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate(List<SleepData> mSleepDataList) {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + mSleepDataList.size());

        // Stays null when the input has fewer than two points, so the caller gets null rather than
        // an empty list.
        List<HashMap<String, List<SleepTime>>> mMapListSleepTimes = null;
        //以上床起床睡眠作为一段
        if (mSleepDataList != null && mSleepDataList.size()>=2) {
            //处理标记
            int lastStartindex = -100;//上一段的起点，已处理过的起点不再重复处理
            // startindex and endindex carry across iterations. A 16 point only moves startindex,
            // and a slice is cut when a later 17 point arrives. startindex starts at 0, so a 17
            // seen before any 16 cuts from index 0 whenever it is past index 0.
            int startindex = 0;
            int endindex = 0;
            //临时变量用于存放一天各个类型的数据
            HashMap<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();
            mMapListSleepTimes = new ArrayList<>();
            // The loop only reads the input list. Each cut copies its slice, so the removals below
            // never alter the list being iterated.
            for (SleepData msleepdata : mSleepDataList) {
                //上床点，若前一个点时间相同则从前一个点开始
                if (msleepdata.sleep_type == 16) {
                    // indexOf returns the first element equal to this one, so the position depends
                    // on how SleepData defines equality.
                    startindex = mSleepDataList.indexOf(msleepdata);
                    if (startindex != 0) {
                        SleepData mm = mSleepDataList.get(startindex - 1);
                        // Widens the slice backwards when the preceding point shares the bed
                        // marker's timestamp, so a point recorded at the same instant is included.
                        // Example: points 1@T, 16@T, 0@T+5 give startindex 0 instead of 1.
                        if (msleepdata.sleep_time_stamp == mm.sleep_time_stamp) {
                            startindex = startindex - 1;
                        }
                    }
                } else if (msleepdata.sleep_type == 17) {
                    //最后一个起床，要满足被标记过之后才能继续，标记过后的不能再进入
                    endindex = mSleepDataList.indexOf(msleepdata);
                    // The bounds check keeps get(endindex + 1) inside the list when the wake
                    // marker is the last point.
                    if (mSleepDataList.size() > endindex + 1)//如果list大小超过index+1时才进行判断
                    {
                        // Widens the slice forwards when the next point shares the wake marker's
                        // timestamp, so that point is included too.
                        if (msleepdata.sleep_time_stamp == mSleepDataList.get(endindex + 1).sleep_time_stamp) {
                            endindex = endindex + 1;
                        }
                    }
                    HashMap<String, List<SleepTime>> mmlist = new HashMap<>();
                    // A slice is cut only when its start lies before this wake marker and is newer
                    // than the last start used. A second 17 with no new 16 in between still
                    // carries the old startindex, fails the last test and is skipped.
                    if (startindex > -1 && endindex > startindex && startindex>lastStartindex) {
                        List<SleepData> mmSleepDataList = new ArrayList<>();
                        // subList's end is exclusive, so endindex + 1 keeps the point at endindex.
                        // Copying into a new ArrayList lets the removals below leave the input
                        // untouched.
                        mmSleepDataList.addAll(mSleepDataList.subList(startindex, endindex+1));
                        //移除上床和起床标记，各循环去掉找到的第一个
                        int s = 0;
                        // Removes the first point of type 16 or 17. The loop breaks right after
                        // the removal, so the shifted indices are never read.
                        for (s = 0; s < mmSleepDataList.size(); s++) {
                            if (mmSleepDataList.get(s).sleep_type == 16 || mmSleepDataList.get(s).sleep_type == 17) {
                                mmSleepDataList.remove(s);
                                break;
                            }
                        }
                        s = 0;
                        // A second pass removes the next marker, so a slice with one bed and one
                        // wake marker loses both. Any further markers stay and reach the builder,
                        // whose default branch skips them.
                        for (s = 0; s < mmSleepDataList.size(); s++) {
                            if (mmSleepDataList.get(s).sleep_type == 16 || mmSleepDataList.get(s).sleep_type == 17) {
                                mmSleepDataList.remove(s);
                                break;
                            }
                        }

                        // The cast holds because getOneDaySleepTimeListlocal builds a HashMap. The
                        // builder returns null when the cleaned slice has fewer than two points,
                        // and then nothing is added.
                        mmlist = (HashMap<String, List<SleepTime>>) getOneDaySleepTimeListlocal(mmSleepDataList);

                        // The start is recorded even when the builder returns null, so no later
                        // wake marker can reuse this bed marker.
                        lastStartindex = startindex;
                        if (mmlist != null) {
                            // The "datetime" entry is a zero-length segment whose start and end
                            // both equal the wake marker's timestamp, and it marks when the slice
                            // ended. It is taken from the 17 point itself, not from a
                            // forward-widened neighbour.
                            List<SleepTime>slst=new ArrayList<>(Arrays.asList(new SleepTime(msleepdata.sleep_time_stamp,msleepdata.sleep_time_stamp)));
                            mmlist.put("datetime", slst);
                            mMapListSleepTimes.add(mmlist);
                        }
                    }
                }
            }
        }
        return mMapListSleepTimes;
    }
    /**
     * 多天的，按上床起床点切断，存为多个Map
     * @param mSleepDataList 单天的睡觉数据，原始未分析数据
     * @return  返回的是多天的解析好的数据，每段带有datetime字段
     * 0深睡1浅睡2清醒
     */
    public static List<HashMap<String, List<SleepTime>>> getOneDaySleepTimeListByDate2(List<SleepData> mSleepDataList) {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + mSleepDataList.size());

        // As in getOneDaySleepTimeListByDate, this stays null for inputs with fewer than two
        // points.
        List<HashMap<String, List<SleepTime>>> mMapListSleepTimes = null;
        //以上床起床睡眠作为一段
        if (mSleepDataList != null && mSleepDataList.size()>=2) {
            //处理标记
            int lastStartindex = -100;//上一段的起点，已处理过的起点不再重复处理
            int startindex = 0;
            int endindex = 0;
            //临时变量用于存放一天各个类型的数据
            HashMap<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();
            mMapListSleepTimes = new ArrayList<>();
            for (SleepData msleepdata : mSleepDataList) {
                //上床点，若前一个点时间相同则从前一个点开始
                if (msleepdata.sleep_type == 16) {
                    // Bed and wake widening, and the cut rule below, behave as in
                    // getOneDaySleepTimeListByDate.
                    startindex = mSleepDataList.indexOf(msleepdata);
                    if (startindex != 0) {
                        SleepData mm = mSleepDataList.get(startindex - 1);
                        if (msleepdata.sleep_time_stamp == mm.sleep_time_stamp) {
                            startindex = startindex - 1;
                        }
                    }
                } else if (msleepdata.sleep_type == 17) {
                    //最后一个起床，要满足被标记过之后才能继续，标记过后的不能再进入
                    endindex = mSleepDataList.indexOf(msleepdata);
                    if (mSleepDataList.size() > endindex + 1)//如果list大小超过index+1时才进行判断
                    {
                        if (msleepdata.sleep_time_stamp == mSleepDataList.get(endindex + 1).sleep_time_stamp) {
                            endindex = endindex + 1;
                        }
                    }
                    HashMap<String, List<SleepTime>> mmlist = new HashMap<>();
                    if (startindex > -1 && endindex > startindex && startindex>lastStartindex) {
                        // Here subList(startindex, endindex) stops before the point at endindex
                        // and is a live view of the input, not a copy. Without forward widening,
                        // the slice ends just before the wake marker. With forward widening, it
                        // still contains the wake marker, which the builder's default branch
                        // skips. Markers are not removed, and a slice of one point makes the
                        // builder return null.
                        mmlist = (HashMap<String, List<SleepTime>>) getOneDaySleepTimeList2local(mSleepDataList.subList(startindex, endindex));

                        // Marks this bed marker as used even when no map is produced.
                        lastStartindex = startindex;
                        if (mmlist != null) {
                            List<SleepTime>slst=new ArrayList<>(Arrays.asList(new SleepTime(msleepdata.sleep_time_stamp,msleepdata.sleep_time_stamp)));
                            mmlist.put("datetime", slst);
                            mMapListSleepTimes.add(mmlist);
                        }
                    }
                }
            }
        }
        return mMapListSleepTimes;
    }



    /**
     * Walks the points in order, keeping the type and timestamp of the last state point as a
     * reference. Each later point of type 0, 1 or 2 closes a segment from the reference to itself,
     * filed by the reference's type: 0 to DEEP, 1 to LIGHT, 2 to AWAKE (and possibly AWAKE2), and
     * 3 to SLEEP. It then becomes the new reference. Fewer than two points gives null.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeListlocal(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + mSleepDataList.size());
        if (mSleepDataList != null && mSleepDataList.size()>=2) {
            Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();

            List<SleepTime> mAwakeTimeList = new ArrayList<>();
            List<SleepTime> mLightSleepTimeList = new ArrayList<>();
            List<SleepTime> mDeepSleepTimeList = new ArrayList<>();
            List<SleepTime> mSleepSleepTimeList = new ArrayList<>();
            List<SleepTime> mAwakeTimeList2 = new ArrayList<>();
            // The first point only seeds the reference and never ends a segment.
            int pre_sleep_type = mSleepDataList.get(0).sleep_type;
            long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;
            Log.d(TAG, "===前一个状态的类型为：" + pre_sleep_type);
            Log.d(TAG, "===前一个状态时间点为：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
            // Trace: 1@100, 0@160, 2@220, 1@250 gives LIGHT 100..160, DEEP 160..220, and 220..250
            // in both AWAKE and AWAKE2. The tail block then adds segments after 250.
            for (int i = 1; i < mSleepDataList.size(); i++) {
                Log.d(TAG,"======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
                Log.d(TAG,"======<<前一个状态的类型为："+pre_sleep_type);
                Log.d(TAG,"======<<前一个状态时间点为："+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
                switch (mSleepDataList.get(i).sleep_type) {
                    case 0:
                        // The -1 test matters only when the first point has type -1. Later points
                        // of that type fall to default and never become the reference.
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                                // An awake interval that ends at a sleep point of type 0 or 1
                                // always goes to AWAKE2 as well as AWAKE.
                                mAwakeTimeList2.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mSleepSleepTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 1:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                                mAwakeTimeList2.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mSleepSleepTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 2:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                // An awake interval ending at another awake point goes to AWAKE.
                                // It goes to AWAKE2 only if a following point exists and is not
                                // 17, 2 or 18. Example: 2@a, 2@b, 2@c, 0@d puts a..b, b..c and
                                // c..d in AWAKE, but only b..c and c..d in AWAKE2.
                                mAwakeTimeList.add(mSleepTime);
                                //下一个点不是起床、清醒或18时才计入AWAKE2
                                if (i < mSleepDataList.size() - 1 && mSleepDataList.get(i + 1).sleep_type != 17
                                        && mSleepDataList.get(i + 1).sleep_type != 2
                                        && mSleepDataList.get(i + 1).sleep_type != 18) {
                                    mAwakeTimeList2.add(mSleepTime);
                                }
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mSleepSleepTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    // A type-3 point closes nothing, so the interval ending at it is not recorded
                    // anywhere. It only becomes the reference, so the interval after it goes to
                    // SLEEP.
                    case 3:
                        //忽略
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    // Types outside 0 to 3, such as the 16, 17 and 18 markers, leave the reference
                    // unchanged, so the next segment spans across them.
                    default:
                        //忽略
                        break;
                }
                // Runs once, on the last pass, after that point has been handled, so
                // pre_sleep_time_stamp is the last reference's timestamp. With the trace's
                // reference of 250, it appends AWAKE 310..370, LIGHT 430..490, DEEP 550..610 and
                // AWAKE2 670..730. These are four segments of length 60, each starting 120 after
                // the previous one.
                if (i == mSleepDataList.size() - 1) {
                    Log.d(TAG,"<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
                    SleepTime mSleepTime =
                            new SleepTime(pre_sleep_time_stamp + 60, pre_sleep_time_stamp + 60 * 2);
                    SleepTime mSleepTime2 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 3, pre_sleep_time_stamp + 60 * 4);
                    SleepTime mSleepTime3 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 5, pre_sleep_time_stamp + 60 * 6);
                    SleepTime mSleepTime4 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 7, pre_sleep_time_stamp + 60 * 8);
                    mAwakeTimeList.add(mSleepTime);
                    mLightSleepTimeList.add(mSleepTime2);
                    mDeepSleepTimeList.add(mSleepTime3);
                    mAwakeTimeList2.add(mSleepTime4);
                }
            }
            // These keys are the ones read by totalAwakeTime, totalLightSleep, totalDeepSleep,
            // totalSleepTime, EnterSleepTime, awakeTimes and awakeTimes2. AWAKE, LIGHT, DEEP and
            // AWAKE2 always hold at least their tail segment. SLEEP can be empty.
            mMapSleepTimes.put("AWAKE",mAwakeTimeList);
            mMapSleepTimes.put("LIGHT",mLightSleepTimeList);
            mMapSleepTimes.put("DEEP",mDeepSleepTimeList);
            mMapSleepTimes.put("SLEEP",mSleepSleepTimeList);
            mMapSleepTimes.put("AWAKE2",mAwakeTimeList2);
            return mMapSleepTimes;
        }
        return null;
    }

    /**
     * Performs the same walk as getOneDaySleepTimeListlocal, with three differences. A type-3
     * point closes the pending interval like types 0 to 2. Intervals starting at type 2 or 3 both
     * go to AWAKE. No SLEEP or AWAKE2 lists are built, so the map holds only AWAKE, LIGHT and
     * DEEP.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeList2local(List<SleepData> mSleepDataList)
    {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + mSleepDataList.size());
        if (mSleepDataList != null && mSleepDataList.size()>=2) {
            Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();
            List<SleepTime> mAwakeTimeList = new ArrayList<>();
            List<SleepTime> mLightSleepTimeList = new ArrayList<>();
            List<SleepTime> mDeepSleepTimeList = new ArrayList<>();
            List<SleepTime> mSleepSleepTimeList = new ArrayList<>();

            // On the getOneDaySleepTimeListByDate2 path, element 0 is the bed marker or a point
            // sharing its timestamp. A marker type matches no branch, so the first interval after
            // it is not recorded and only moves the reference on.
            int pre_sleep_type = mSleepDataList.get(0).sleep_type;
            long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;
            Log.d(TAG, "===前一个状态的类型为：" + pre_sleep_type);
            Log.d(TAG, "===前一个状态时间点为：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
            for (int i = 1; i < mSleepDataList.size(); i++) {
                Log.d(TAG,"======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
                Log.d(TAG,"======<<前一个状态的类型为："+pre_sleep_type);
                Log.d(TAG,"======<<前一个状态时间点为："+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
                switch (mSleepDataList.get(i).sleep_type) {
                    case 0:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 1:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 2:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 3:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    default:
                        //忽略
                        break;
                }
                // The tail works as in getOneDaySleepTimeListlocal, except that the fourth
                // segment, at plus 420 to plus 480, also goes to AWAKE. AWAKE therefore receives
                // two tail segments.
                if (i == mSleepDataList.size() - 1) {
                    Log.d(TAG,"<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
                    SleepTime mSleepTime =
                            new SleepTime(pre_sleep_time_stamp + 60, pre_sleep_time_stamp + 60 * 2);
                    SleepTime mSleepTime2 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 3, pre_sleep_time_stamp + 60 * 4);
                    SleepTime mSleepTime3 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 5, pre_sleep_time_stamp + 60 * 6);
                    SleepTime mSleepTime4 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 7, pre_sleep_time_stamp + 60 * 8);
                    mAwakeTimeList.add(mSleepTime);
                    mLightSleepTimeList.add(mSleepTime2);
                    mDeepSleepTimeList.add(mSleepTime3);
                    mAwakeTimeList.add(mSleepTime4);
                }
            }
            // With no "SLEEP" key, totalSleepTime and EnterSleepTime return 0 for this map. With
            // no "AWAKE2" key, awakeTimes2 returns 0.
            mMapSleepTimes.put("AWAKE",mAwakeTimeList);
            mMapSleepTimes.put("LIGHT",mLightSleepTimeList);
            mMapSleepTimes.put("DEEP",mDeepSleepTimeList);
            return mMapSleepTimes;
        }
        return null;
    }


    /**
     * Performs the same walk as getOneDaySleepTimeList2local, except that a type-17 point also
     * closes the pending interval like a state point, so the stretch just before a wake marker is
     * recorded. It does no slicing by markers, so the caller supplies the whole run of points to
     * analyse. Fewer than two points gives null.
     */
    public static Map<String, List<SleepTime>> getOneDaySleepTimeList2(List<SleepData> mSleepDataList) {
        Log.d(TAG, "==========<<getOneDaySleepTimeList>>==========size:" + mSleepDataList.size());
        if (mSleepDataList != null && mSleepDataList.size()>=2) {
            Map<String, List<SleepTime>> mMapSleepTimes = new HashMap<>();
            List<SleepTime> mAwakeTimeList = new ArrayList<>();
            List<SleepTime> mLightSleepTimeList = new ArrayList<>();
            List<SleepTime> mDeepSleepTimeList = new ArrayList<>();
            List<SleepTime> mSleepSleepTimeList = new ArrayList<>();
            int pre_sleep_type = mSleepDataList.get(0).sleep_type;
            long pre_sleep_time_stamp = mSleepDataList.get(0).sleep_time_stamp;
            Log.d(TAG, "===前一个状态的类型为：" + pre_sleep_type);
            Log.d(TAG, "===前一个状态时间点为：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
            for (int i = 1; i < mSleepDataList.size(); i++) {
                Log.d(TAG,"======<<第："+i+" 个 | 睡眠类型："+mSleepDataList.get(i).sleep_type);
                Log.d(TAG,"======<<前一个状态的类型为："+pre_sleep_type);
                Log.d(TAG,"======<<前一个状态时间点为："+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pre_sleep_time_stamp)));
                switch (mSleepDataList.get(i).sleep_type) {
                    case 0:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 1:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 2:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    case 3:
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    //起床点
                    case 17:
                        // Once a 17 becomes the reference, its type matches no branch. The
                        // interval from the wake marker to the next state point is then not
                        // recorded.
                        if (pre_sleep_type != -1) {
                            if (pre_sleep_type == 0) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mDeepSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 1) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mLightSleepTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 2) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            } else if (pre_sleep_type == 3) {
                                SleepTime mSleepTime = new SleepTime(pre_sleep_time_stamp, mSleepDataList.get(i).sleep_time_stamp);
                                mAwakeTimeList.add(mSleepTime);
                            }
                        }
                        pre_sleep_type = mSleepDataList.get(i).sleep_type;
                        pre_sleep_time_stamp = mSleepDataList.get(i).sleep_time_stamp;
                        break;
                    default:
                        //忽略
                        break;
                }
                // Appends the same tail as getOneDaySleepTimeList2local, with two 60-long segments
                // going to AWAKE.
                if (i == mSleepDataList.size() - 1) {
                    Log.d(TAG,"<<== i="+i+" | mSleepDataList.size()="+mSleepDataList.size());
                    SleepTime mSleepTime =
                            new SleepTime(pre_sleep_time_stamp + 60, pre_sleep_time_stamp + 60 * 2);
                    SleepTime mSleepTime2 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 3, pre_sleep_time_stamp + 60 * 4);
                    SleepTime mSleepTime3 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 5, pre_sleep_time_stamp + 60 * 6);
                    SleepTime mSleepTime4 =
                            new SleepTime(pre_sleep_time_stamp + 60 * 7, pre_sleep_time_stamp + 60 * 8);
                    mAwakeTimeList.add(mSleepTime);
                    mLightSleepTimeList.add(mSleepTime2);
                    mDeepSleepTimeList.add(mSleepTime3);
                    mAwakeTimeList.add(mSleepTime4);
                }
            }
            // Like getOneDaySleepTimeList2local, the result has only AWAKE, LIGHT and DEEP. The
            // SLEEP and AWAKE2 readers therefore return 0 for it.
            mMapSleepTimes.put("AWAKE",mAwakeTimeList);
            mMapSleepTimes.put("LIGHT",mLightSleepTimeList);
            mMapSleepTimes.put("DEEP",mDeepSleepTimeList);
            return mMapSleepTimes;
        }
        return null;
    }
}
