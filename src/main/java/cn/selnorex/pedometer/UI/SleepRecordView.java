/*
 * Draws a sleep chart as a custom View: one coloured bar per awake, light and deep segment, placed
 * along a time axis that runs from the earliest start to the latest end. Below the bars it prints
 * start and end labels, and it shows a vertical cursor the user can drag. The cursor is labelled
 * with its clock time and the highest sleep stage whose pixel range covers it. setContentSize must
 * come before setData, because the minutes-to-pixels scale, pTime and the per-segment pixel ranges
 * all use mContentWidth. setData must run before the first draw, because onDraw reads the lists
 * and labels that it fills in.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewSleepDayActivity;
import cn.selnorex.pedometer.model.SleepTime;
import cn.selnorex.pedometer.model.SleepTypeData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 睡眠自定义view
 */
public class SleepRecordView extends View {
    private static final String TAG = "SleepRecordView";
    private Context mContext;

    //内容宽高
    private int mContentWidth;
    private int mContentHeight;

    private ClickCallBack callBack;

    private int topOffset;//顶部偏移量
    private int textHeight;
    private int mDeepHeight;//深睡高度
    private int mLightHeight;//浅睡高度
    private int mAwakeHeight;//清醒高度
    /**
     * Cursor x in pixels; starts at 0, and onTouchEvent keeps it between 0 and mContentWidth -
     * lineSize.
     */
    private int mDrawOffset;//绘制偏移量
    /**
     * Cursor position at ACTION_DOWN; each move sets the offset to this plus the whole drag
     * distance, rather than adding per event.
     */
    private int mSaveOffset;
    private int lineSize;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, List<SleepTime>> data;

    /**
     * Not reset on ACTION_DOWN, so it keeps the last move's value across gestures and drives the
     * return value of onTouchEvent.
     */
    private int distance;
    private int downX;
    private int downY;
    private int moveX;

    /**
     * Colours for awake, light and deep, used in that order by the three draw loops.
     */
    private String[] mColor = {"#E86803", "#468CDD", "#2B5E98"};

    /**
     * 清醒
     */
    private List<SleepTime> awakeData;
    /**
     * 浅睡
     */
    private List<SleepTime> lightData;
    /**
     * 深睡
     */
    private List<SleepTime> deepData;

    private String startTime;
    private String endTime;

    /**
     * 开始时间
     */
    private long startTimel;
    /**
     * 结束时间
     */
    private long endTimel;
    /**
     * 计算睡眠的总时长分钟
     */
    private float totalTime;

    /**
     * Milliseconds per pixel, used by covertTime to turn the cursor x back into a time.
     */
    private float pTime;

    private boolean isCheck;

    /**
     * 将睡眠类型按时间展示像素
     */

    private ArrayList<SleepTypeData> typeData;

    public SleepRecordView(Context context) {
        super(context);
        mContext = context;
        // Text size is scaled by the activity's static scale factor, and the same paint setup
        // repeats in each constructor.
        mPaint.setTextSize(12 * TabSportsNewSleepDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public SleepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint.setTextSize(12 * TabSportsNewSleepDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public SleepRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mPaint.setTextSize(12 * TabSportsNewSleepDayActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;

        // Example with h = 300 and scale 2: topOffset 30, textHeight 20, mDeepHeight 250,
        // mLightHeight 83, mAwakeHeight 124 and lineSize 2.
        topOffset = mContentHeight / 10;
        textHeight = (int) (1 * 10 * TabSportsNewSleepDayActivity.scale);
        //初始化深睡时高度
        mDeepHeight = mContentHeight - topOffset - textHeight;
        //初始化浅睡占最大高度得1/3
        mLightHeight = mDeepHeight * 1 / 3;
        //初始化清醒,占浅睡高度1.5倍
        mAwakeHeight = mLightHeight * 3 / 2;
        //绘制竖线的宽度
        lineSize = (int) (1 * TabSportsNewSleepDayActivity.scale);
    }

    /**
     * 初始化显示数据
     **/
    public void setData(Map<String, List<SleepTime>> data) {
        // Kept for coverToSleepType, which walks the map again by entry.
        this.data = data;

        // All three keys must be present, or size() throws. The time span is taken from the awake,
        // light and deep segments together.
        awakeData = data.get("AWAKE");
        lightData = data.get("LIGHT");
        deepData = data.get("DEEP");
        Log.d(TAG, "==>>awakeData.size():" + awakeData.size());
        Log.d(TAG, "==>>lightData.size():" + lightData.size());
        Log.d(TAG, "==>>deepData.size():" + deepData.size());

        // With no segments at all, both bounds stay 0, totalTime is 0 and both labels show 00:00.
        startTimel = 0l;
        endTimel = 0l;
        //遍历获取开始时间和结束时间
        List<SleepTime> allData = new ArrayList<SleepTime>(awakeData);
        allData.addAll(lightData);
        allData.addAll(deepData);
        // The first element seeds both bounds; later ones widen them to the earliest start and
        // latest end, whichever list they come from.
        for (int i = 0; i < allData.size(); i++) {
            if (i == 0) {
                startTimel = allData.get(i).startTime;
                endTimel = allData.get(i).endTime;
            } else {
                if (allData.get(i).startTime < startTimel) {
                    startTimel = allData.get(i).startTime;
                }
                if (allData.get(i).endTime > endTimel) {
                    endTimel = allData.get(i).endTime;
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(
                "HH:mm");
        // The stamps are local wall-clock times kept as if UTC, so they are read in GMT whatever
        // the device zone. covertTime must use the same zone so the labels agree.
        format.setTimeZone(TimeZone
                .getTimeZone("GMT"));
        startTime = format.format(new Date(startTimel));
        endTime = format.format(new Date(endTimel));
        Log.d(TAG, "==startTime1:" + startTime);
        Log.d(TAG, "==endTime1:" + endTime);
        //计算总共睡眠时间,总共显示的时间
        totalTime = (endTimel - startTimel) / 1000 / 60;

        //每一像素代表的毫秒数
        pTime = (endTimel - startTimel) / (float) (mContentWidth - 2);

        // Needs startTimel and totalTime from above, since every pixel range is derived from them.
        coverToSleepType();

    }

    /**
     * Only stored here; the callback is held for the caller.
     */
    public void setClickCallBacke(ClickCallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mX;
        int mWidth;
        //绘制清醒
        for (int i = 0; i < awakeData.size(); i++) {
            //绘制的宽度
            mWidth = (int) (getTime(awakeData.get(i).startTime, awakeData.get(i).endTime) / totalTime * mContentWidth);
            //绘制的X轴偏移量
            mX = (int) (getTime(startTimel, awakeData.get(i).startTime) / totalTime * mContentWidth);
            mPaint.setColor(Color.parseColor(mColor[0]));
            // All bars end at mDeepHeight; only the top differs, so deep (top at topOffset) is
            // tallest, light is next, and awake is shortest.
            canvas.drawRect(mX, topOffset + mAwakeHeight, mX + mWidth, mDeepHeight, mPaint);
        }

        //绘制浅睡
        for (int i = 0; i < lightData.size(); i++) {
            //绘制的宽度
            mWidth = (int) (getTime(lightData.get(i).startTime, lightData.get(i).endTime) / totalTime * mContentWidth);
            //绘制的X轴偏移量
            mX = (int) (getTime(startTimel, lightData.get(i).startTime) / totalTime * mContentWidth);
            mPaint.setColor(Color.parseColor(mColor[1]));
            canvas.drawRect(mX, topOffset + mLightHeight, mX + mWidth, mDeepHeight, mPaint);
        }

        //绘制深睡
        for (int i = 0; i < deepData.size(); i++) {
            //绘制的宽度
            mWidth = (int) (getTime(deepData.get(i).startTime, deepData.get(i).endTime) / totalTime * mContentWidth);
            //绘制的X轴偏移量
            mX = (int) (getTime(startTimel, deepData.get(i).startTime) / totalTime * mContentWidth);
            mPaint.setColor(Color.parseColor(mColor[2]));
            // Deep is drawn last, so where segments overlap in time the deep colour covers the
            // others.
            canvas.drawRect(mX, topOffset, mX + mWidth, mDeepHeight, mPaint);
        }

        //绘制起止时间
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setTextAlign(Paint.Align.LEFT);
        // Start time is left-aligned at x 0 and end time right-aligned at the full width, both one
        // textHeight below the bars.
        canvas.drawText(startTime, 0, mDeepHeight + textHeight, mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endTime, mContentWidth, mDeepHeight + textHeight, mPaint);

        //绘制竖线
        canvas.drawRect(mDrawOffset, 0, lineSize + mDrawOffset, mDeepHeight, mPaint);

        int textOffset;//文字偏移量
        //竖线在左半边时文字画在右侧,否则画在左侧
        if (mDrawOffset < mContentWidth / 2) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            textOffset = (int) (5 * TabSportsNewSleepDayActivity.scale);
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            textOffset = (int) (-5 * TabSportsNewSleepDayActivity.scale);
        }

        //绘制文字
        String tmp = getSleepType(mDrawOffset);
        if (!"".equals(tmp)) {
            canvas.drawText(covertTime(mDrawOffset) + " " + tmp, mDrawOffset + textOffset, textHeight, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only down and move are handled; other actions leave the cursor where it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;

                // Example: saved offset 100 and a drag from x 50 to x 20 puts the cursor at 70
                // before clamping.
                mDrawOffset = mSaveOffset + distance;

                //限制mDrawOffset偏移量
                if (mDrawOffset < 0) {
                    mDrawOffset = 0;
                }

                if (mDrawOffset > mContentWidth - lineSize) {
                    mDrawOffset = mContentWidth - lineSize;
                }

                postInvalidate();
                break;
        }

        // Returning true for ACTION_DOWN keeps the following move events coming to this view;
        // after a drag, a non-zero distance also returns true.
        return distance != 0 ? true : super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    private long getTime(long sTime, long eTime) {
        // Each stamp is truncated to whole minutes before subtracting, so 10:00:59 to 10:01:00
        // counts as 1 minute while 10:00:00 to 10:00:59 counts as 0.
        long totalTime = (eTime / 1000 / 60) - ((sTime) / 1000 / 60);//总共用的分钟
        return totalTime;
    }


    /**
     * 将px值转化为时间
     */
    private String covertTime(int px) {
        // Uses the same GMT formatter as setData, so the cursor time matches the start and end
        // labels; px 240 at 30,000 ms per pixel reads two hours after the start.
        long time = (long) (px * pTime + startTimel);
        SimpleDateFormat format = new SimpleDateFormat(
                "HH:mm");
        format.setTimeZone(TimeZone
                .getTimeZone("GMT"));
        String timeStr = format.format(new Date(time));
        return timeStr;
    }

    private void coverToSleepType() {
        typeData = new ArrayList<SleepTypeData>();
        // Builds the pixel ranges that getSleepType searches, using the same minute scale as
        // onDraw; keys are compared with == against the literals.
        for (Map.Entry<String, List<SleepTime>> dataMap : data.entrySet()) {
            if (dataMap.getKey() == "AWAKE") {
                List<SleepTime> awakeTimes = dataMap.getValue();
                for (int i = 0; i < awakeTimes.size(); i++) {
                    SleepTypeData awakeType = new SleepTypeData();
                    awakeType.startTimePx = (int) (getTime(startTimel, awakeTimes.get(i).startTime) / totalTime * mContentWidth);
                    awakeType.endTimePx = (int) (getTime(startTimel, awakeTimes.get(i).endTime) / totalTime * mContentWidth);
                    // Type codes are 1 awake, 2 light, 3 deep; getSleepType relies on this
                    // ordering.
                    awakeType.type = 1;
                    typeData.add(awakeType);
                }
            }
            if (dataMap.getKey() == "LIGHT") {
                List<SleepTime> lightTimes = dataMap.getValue();
                for (int i = 0; i < lightTimes.size(); i++) {
                    SleepTypeData lightType = new SleepTypeData();
                    lightType.startTimePx = (int) (getTime(startTimel, lightTimes.get(i).startTime) / totalTime * mContentWidth);
                    lightType.endTimePx = (int) (getTime(startTimel, lightTimes.get(i).endTime) / totalTime * mContentWidth);
                    lightType.type = 2;
                    typeData.add(lightType);
                }
            }
            if (dataMap.getKey() == "DEEP") {
                List<SleepTime> deepTimes = dataMap.getValue();
                for (int i = 0; i < deepTimes.size(); i++) {
                    SleepTypeData deepType = new SleepTypeData();
                    deepType.startTimePx = (int) (getTime(startTimel, deepTimes.get(i).startTime) / totalTime * mContentWidth);
                    deepType.endTimePx = (int) (getTime(startTimel, deepTimes.get(i).endTime) / totalTime * mContentWidth);
                    deepType.type = 3;
                    typeData.add(deepType);
                }
            }
        }

    }

    private String getSleepType(int px) {
        int type = 0;
        // Bounds are inclusive and the highest covering code wins, so at a boundary shared by
        // light and deep the cursor reads deep.
        for (int i = 0; i < typeData.size(); i++) {
            if (px >= typeData.get(i).startTimePx && px <= typeData.get(i).endTimePx) {
                if (typeData.get(i).type > type) {
                    type = typeData.get(i).type;
                }
            }
        }

        String typeStr = "";
        if (type == 0) {
            typeStr = "";
        } else if (type == 1) {
            typeStr = mContext.getString(R.string.awake_times).toLowerCase();
        } else if (type == 2) {
            typeStr = mContext.getString(R.string.light_sleep).toLowerCase();
        } else if (type == 3) {
            typeStr = mContext.getString(R.string.deep_sleep).toLowerCase();
        }
        return typeStr;
    }


    /**
     * 回调接口
     **/
    public interface ClickCallBack {
        public void click();
    }

}
