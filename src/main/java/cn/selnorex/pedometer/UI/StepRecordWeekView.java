/*
 * Draws a seven-day bar chart of daily step totals from a list of records, with each record's date
 * under its bar and a draggable marker that selects a day and shows its step count. setContentSize
 * must come before setSpace, which derives bar width and offsets from it. setData2 then supplies
 * the records that onDraw reads, while setData fills heights from a plain array. Both data setters
 * store in stepHeight the gap above each bar rather than the bar's height, and touch moves update
 * the marker offset and selected index before repainting.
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

import cn.selnorex.pedometer.activity.TabSportsNewStepWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.List;

/**
 * 计步周统计视图
 *
 */
public class StepRecordWeekView extends View {
    private static final String TAG = "StepRecordWeekView";
    private Context context;
    private int distance;

    private int mContentWidth;
    private int mContentHeight;
    private int mWidth;
    private int mHeight;
    private int mSpace; //柱与柱间距
    private int mDrawOffset;        //滑动偏移量
    private int leftOffset;        //左偏移量
    private int rightOffset;        //右偏移量
    private int topOffset;
    private int marginTop;        //底部留一点
    private int selectIndex;    //当前选中第几项
    private int textOffsetY;
    private int lineSize;

    private int downX, downY;    //按下坐标
    private int moveX, moveY;    //移动坐标
    private int mSaveOffset;
    private int[] mData;
    /**
     * Seven slots; a data array or list longer than seven would index past the end.
     */
    private int[] stepHeight = new int[7];
    private List<AllRecordData> mList;
    /**
     * Records copied from the list by setData2; onDraw reads the first seven, so exactly seven are
     * expected.
     */
    private Object[] mObj;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private int maxData;
    private int average;


    public StepRecordWeekView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewStepWeekActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;

    }

    public StepRecordWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StepRecordWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;

        Log.d(TAG, "==mContentWidth:" + mContentWidth);
        Log.d(TAG, "==mContentHeight:" + mContentHeight);

    }

    public void setSpace(int marginLeft) {
        mSpace = marginLeft;
        // Eight bar widths are reserved for seven bars. For example, width 720 and space 20 give
        // (720 - 140) / 8 = 72, leftOffset 36 and rightOffset 720 - 72 - 20 = 628.
        mWidth = (mContentWidth - mSpace * 7) / 8; //(内容宽 - 7个间距) / 8
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;    //左偏移量
        rightOffset = (mContentWidth - mWidth) - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewStepWeekActivity.scale);    //底部文本偏移量
        lineSize = (int) (1 * TabSportsNewStepWeekActivity.scale);

        Log.d(TAG, "==mSpace:" + mSpace);
        Log.d(TAG, "==textOffsetY:" + textOffsetY);
        Log.d(TAG, "==lineSize:" + lineSize);
        Log.d(TAG, "==mWidth:" + mWidth);
        Log.d(TAG, "==mHeight:" + mHeight);
        Log.d(TAG, "==leftOffset:" + leftOffset);
        Log.d(TAG, "==rightOffset:" + rightOffset);
        Log.d(TAG, "==topOffset:" + topOffset);

    }

    public void setData(int[] data) {
        //取出最大最小值
        int z = 0;
        mData = data;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != 0) {
                Log.d(">>>", "==>>" + i + ":" + mData[i]);
            }
            // maxData is not reset in this method, so it carries over from any earlier setData or
            // setData2 call.
            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            z += mData[i];
        }
        average = z / 7;
        //计算每一项高度
        for (int i = 0; i < mData.length; i++) {
            float f = 1;
            if (maxData != 0) {
                // Fraction of the chart left empty above this bar: 0 for the maximum, and 1 for
                // zero steps or when every value is zero.
                f = (float) (maxData - mData[i]) / (float) maxData;
            }
            // Usable height excludes the top margin and the text row; for example, mHeight 300,
            // topOffset 30 and textOffsetY 20 leave 250.
            int standHeight = (int) ((float) (mHeight - topOffset - textOffsetY) * f);
            stepHeight[i] = standHeight;
        }
    }

    public void setData2(List<AllRecordData> list) {
        Object[] obj = new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            obj[i] = list.get(i);
        }
        mObj = obj;
        // Reset here so the maximum comes from this list only.
        maxData = 0;

        int z = 0;
        for (int i = 0; i < this.mObj.length; i++) {
            AllRecordData ard = (AllRecordData) mObj[i];
            if (ard.steps > maxData) {
                maxData = ard.steps;
            }
            z += ard.steps;
        }
        // Divides by seven whatever the list size.
        average = z / 7;
        //计算每一项高度
        for (int i = 0; i < this.mObj.length; i++) {
            AllRecordData ard = (AllRecordData) mObj[i];
            float f = 1;

            if (maxData != 0) {
                f = (float) (maxData - ard.steps) / (float) maxData;
            }
            // Example: a maximum of 8000 and a day of 2000 give f = 0.75, so the gap is 187 with
            // the 250-pixel height above.
            int standHeight = (int) ((float) (mHeight - topOffset - textOffsetY) * f);
            stepHeight[i] = standHeight;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < 7; i++) {
            AllRecordData ard = (AllRecordData) mObj[i];
            int cur = ard.steps;
            int mStandard;
            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }

            if (cur <= mStandard * (1f / 3f)) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > mStandard * (1f / 3f) && cur <= mStandard * (2f / 3f)) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int startX = i * (mWidth + mSpace);
            // The gap is counted from twice topOffset; with the example numbers, 60 + 187 = 247,
            // and the bar runs from there down to the marginTop baseline.
            int startY = topOffset * 2 + stepHeight[i];

            // Days with no steps draw no bar.
            if (cur > 0) {

                // When the gap passes the baseline, the top is set two pixels above it so a thin
                // sliver still shows.
                if (startY > marginTop) {
                    startY = marginTop - 2;
                }
                canvas.drawRect(startX, startY, startX + mWidth, marginTop, mPaint);
            }


            //绘制选中项
            mPaint.setColor(Color.parseColor(mColor[5]));
            // Marker and labels are drawn inside the loop, so the marker is painted seven times at
            // the same place and the 10-scale text size stays set after the loop.
            canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
            //绘制时间
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10 * TabSportsNewStepWeekActivity.scale);
            // Centre of bar i, which matches startX plus half a bar width.
            canvas.drawText(ard.date, (float) leftOffset + (mWidth * i) + (mSpace * i), marginTop + textOffsetY, mPaint);
        }
        //判断文字在左侧绘制还是右侧绘制
        int txtX;
        // For the first four days the text goes to the right of the marker; for later days it is
        // right-aligned to the marker's left.
        if (selectIndex < 4) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            txtX = mDrawOffset + leftOffset;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            txtX = mDrawOffset + leftOffset - textOffsetY * 2;
        }
        //绘制当前选中项的运动量
        AllRecordData ard = (AllRecordData) mObj[selectIndex];
        // mObj must hold a record at selectIndex, which onTouchEvent keeps within 0 to 6; days
        // with zero steps show no text.
        if (ard.steps != 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText((ard.steps) + " " + context.getString(R.string.my_daily_steps), txtX, textOffsetY * 2, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        System.out.println("event.getX()  " + event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int line_x = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Moves are applied relative to the offset held at touch-down.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:

                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Offsets below leftOffset snap to 0.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }

                // With the example numbers each bar step is 92, so the maximum offset 628 gives
                // (628 + 36) / 92 = 7, which is clamped to 6 just below.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 6) {
                    selectIndex = 6;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("mDrawOffset--------------" + mDrawOffset);
                break;
        }

        super.onTouchEvent(event);
        // Returning true keeps the move events of this gesture coming to this view.
        return true;
    }


}
