/*
 * Draws a month bar chart with one slot per day, up to 31, from records whose dist field is
 * divided by 1000 and rounded to two decimals, plus a draggable cursor that reads out the selected
 * day's value. Geometry comes from setContentSize, setSpace and setMarginTop. setData then stores
 * each day as a gap from the chart top, and setStandard, which reads maxData, must follow setData.
 * When the standard exceeds the maximum it also raises the colour ceiling in onDraw. onTouchEvent
 * moves the cursor, derives selectIndex clamped to the list and requests a redraw.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.TabSportsNewDistanceMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : Distance chart
 */
public class DistanceRecordMonthView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mContentWidth;
    private int mContentHeight;
    private int mZWidth;
    private int mZHeight;
    private int mSpace;
    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int marginTop;
    private int textOffsetY;
    private int lineSize;
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB"};
    private float maxData;
    private float average;
    /**
     * Target value from setStandard; in onDraw the larger of it and maxData sets the colour
     * thresholds.
     */
    private int standard;
    private int downX, downY;
    private int moveX;
    private int mDrawOffset;
    private int mSaveOffset;
    private int selectIndex;
    private int distance;
    /**
     * Pixel gap from the chart top down to the standard level, scaled the same way as the
     * stepHeight entries.
     */
    private int standardHeight;
    /**
     * Number of full 31-day pages in the data: 62 records give 2, and 40 give 1.
     */
    private int pageCount;
    private List<AllRecordData> data;
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private Context context;
    private int lengthunit = 0;

    public DistanceRecordMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DistanceRecordMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistanceRecordMonthView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewDistanceMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public void setMarginTop(int top) {
        marginTop = top;
    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
    }

    public void setSpace(int size) {
        mSpace = size;
        // 31 columns with 30 gaps: width 480 and space 4 give (480 - 120) / 31 = 11 px bars and 15
        // px slots.
        mZWidth = (mContentWidth - mSpace * 30) / 31;
        mZHeight = mContentHeight;
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = mZHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewDistanceMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewDistanceMonthActivity.scale);
    }

    public void setData(List<AllRecordData> data) {
        String sunit = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        this.data = data;
        pageCount = data.size() / 31;
        float count = 0;
        maxData = 0;
        for (int i = 0; i < data.size(); i++) {
            // Rounds dist / 1000 to two decimals, so 2346 becomes 2.35.
            float num = Math.round(((float) data.get(i).dist / 1000) * 100) / (float) 100;
            if (num > maxData) {
                maxData = num;
            }
            count += num;
        }
        // An empty list gives 0 / 0, so average is NaN in float arithmetic rather than an
        // exception.
        average = count / data.size();
        // Each entry stores a top gap, not a bar height. The gap is 0 for the maximum and the full
        // drawable height for zero. stepHeight is cleared first, so a second call replaces the
        // earlier entries.
        stepHeight.clear();
        for (int i = 0; i < data.size(); i++) {
            float num = Math.round(((float) data.get(i).dist / 1000) * 100) / (float) 100;
            float proportion = 1;
            if (maxData != 0) {
                // For example, max 5.0, value 2.5, mZHeight 200 and textOffsetY 20 give a gap of
                // 180 * 0.5 = 90 px. When the maximum is 0 the proportion stays 1, and every gap
                // is the full 180.
                proportion = (maxData - num) / maxData;
            }
            int height = (int) ((mZHeight - textOffsetY) * proportion);
            stepHeight.add(height);
        }
    }

    public void setStandard(int num) {
        standard = num;
        // With a maximum of 0 the standard level sits halfway; a standard at or above the maximum
        // gives gap 0, the top. Max 8 and standard 6 give 2 / 8 = 0.25, so 180 * 0.25 = 45 px.
        float proportion = 0.5f;
        if (maxData != 0) {
            if (maxData - standard > 0) {
                proportion = (maxData - standard) / (float) maxData;
            } else {
                proportion = 0;
            }
        }
        int height = (int) ((mZHeight - textOffsetY) * proportion);
        standardHeight = height;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < data.size(); i++) {
            float currentData = Math.round(((float) data.get(i).dist / 1000) * 100) / (float) 100;
            float customStandard;
            // The ceiling for the colour thirds is the larger of the maximum and the standard, so
            // a high standard keeps more bars in the lower colours.
            if (maxData > standard) {
                customStandard = maxData;
            } else {
                customStandard = standard;
            }
            if (currentData <= customStandard * 0.33333334f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (currentData > customStandard * 0.33333334f && currentData <= customStandard * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int pos = i * (mZWidth + mSpace);
            // topOffset, a tenth of the content height, pushes every bar down. A top that then
            // passes the baseline is clamped to two pixels above it, leaving a 2 px bar.
            int total = topOffset + stepHeight.get(i);
            // 为0步数的时候什么都不显示
            if (currentData > 0) {


                if (total > marginTop) total = marginTop - 2;
                canvas.drawRect(pos, total, pos + mZWidth, marginTop, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor(mColor[4]));
            // Day numbers use a smaller text size and appear only for odd days (1, 3, 5 ...). The
            // size is reset to 10 below for the readout.
            mPaint.setTextSize(7 * TabSportsNewDistanceMonthActivity.scale);
            if ((i + 1) % 2 == 1)
                canvas.drawText(String.valueOf(i + 1), pos + mZWidth / 2, marginTop + textOffsetY * 1, mPaint);
        }
        mPaint.setColor(Color.parseColor(mColor[5]));

        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);

        int mStarty = textOffsetY, mStartx;
        mPaint.setTextSize(10 * TabSportsNewDistanceMonthActivity.scale);
        // Days before index 15 put the readout right of the cursor, and later days put it left of
        // it.
        if (selectIndex < 15) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            mStartx = leftOffset + mDrawOffset + textOffsetY * 1;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mStartx = leftOffset + mDrawOffset - textOffsetY * 1;
        }
        if (data.size() > 0 && data.size() > selectIndex) {
            // Unlike the bars, the readout uses the unrounded dist / 1000.0.
            float num = (float) (data.get(selectIndex).dist / 1000.0);
            if (num > 0.0f) {
                mPaint.setColor(Color.parseColor("#000000"));
                if(lengthunit==0){
                String s = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(num)));
                canvas.drawText(s+" "+ context.getString(R.string.feetmiles), mStartx, mStarty*2, mPaint);
                }else{
                    String s = TimesrUtils.getFormatData(String.valueOf(num));
                    canvas.drawText(s+" "+ context.getString(R.string.km), mStartx, mStarty*2, mPaint);
                    }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAcion = event.getAction();
        switch (eventAcion) {
            case MotionEvent.ACTION_DOWN: {
                int mStart = leftOffset + lineSize + mDrawOffset;

                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset;

            }
            break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                // Any offset below leftOffset snaps to 0, not to leftOffset.
                if (mDrawOffset < leftOffset)
                    mDrawOffset = 0;
                if (mDrawOffset > rightOffset) mDrawOffset = rightOffset;
                // Nearest slot: with 15 px slots and leftOffset 5, offset 100 gives 105 / 15 = 7,
                // the eighth day.
                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                // Clamped to the last record, so a short month cannot select past its data. An
                // empty list sets -1, which the size check in onDraw skips.
                if (selectIndex >= data.size()) selectIndex = data.size() - 1;
                postInvalidate();
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true; // 为了让Touch事件进入用户自定义View系列，在onTouchEvent函数中必须return true
    }
}
