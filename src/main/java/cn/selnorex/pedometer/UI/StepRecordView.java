/*
 * Draws a 24-bar chart of hourly step counts with a draggable vertical marker that selects one
 * hour and shows that hour and its step count. Setup has an order: setContentSize, then setSpace,
 * which derives bar width and offsets from the content size, then setMarginTop, then setData,
 * which scales bar heights against marginTop, the y of the bar baseline. Touch drags update the
 * marker offset and selected index, and onDraw repaints bars, marker and axis labels from that
 * shared state.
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

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.l28t.selnorex.pedometer.activity.R;

/**
 * 计步24小时视图
 *
 */
public class StepRecordView extends View {
    private Context context;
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

    private int distance;

    private int[] mData;
    /**
     * One pixel height per hour, filled by setData from the data and marginTop.
     */
    private int[] stepHeight = new int[24];

    /**
     * Sum of the negative entries of the last data set.
     */
    private int fu = 0;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private int maxData;
    private int average;


    public StepRecordView(Context context) {
        super(context);
        // Text size, colour and the context used for labels are set only in this constructor.
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }

    public StepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StepRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setSpace(int marginLeft) {
        mSpace = marginLeft;
        // Example: content width 720 and space 6 give (720 - 138) / 24 = 24 pixels per bar, with
        // integer division dropping any remainder.
        mWidth = (mContentWidth - mSpace * 23) / 24; //(内容宽 - 23个间距) / 24项
        mHeight = mContentHeight;

        leftOffset = mWidth / 2;    //左偏移量
        // Furthest marker offset; with the numbers above, 720 - 24 - 6 = 690.
        rightOffset = (mContentWidth - mWidth) - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);    //底部文本偏移量
        lineSize = (int) (1 * TabSportsNewActivity.scale);

    }

    /**
     * maxData and fu are fields and are reset at the start of each call.
     */
    public void setData(int[] data) {
        mData = data;
        maxData = 0;
        fu = 0;
        //取出最大最小值
        int tempTotal = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] != 0) {
                Log.d(">>>", "==>>" + i + ":" + mData[i]);
            }
            if (mData[i] < 0) {
                fu += mData[i];
            }
            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            tempTotal += mData[i];
        }
        int[] tempData = new int[mData.length];

        for (int i = 0; i < mData.length; i++) {
            // Every entry equal to the maximum becomes the maximum plus fu. For example, a maximum
            // of 3000 with negatives of -200 and -100 gives 2700 for the tallest bars, while
            // maxData stays 3000 for scaling.
            if (maxData == mData[i]) {
                tempData[i] = maxData + fu;
            } else {
                tempData[i] = mData[i];
            }
        }
        mData = tempData;

        // Integer division by 24, regardless of the array length.
        average = tempTotal / 24;
        //计算每一项高度
        for (int i = 0; i < mData.length; i++) {
            float mStandard;
            // The scale is 1000 up to a maximum of 1000, 4000 up to 4000, and otherwise the
            // maximum itself. With a maximum of 600, the tallest bar reaches only 0.6 of
            // marginTop.
            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }

            float t1 = (float) maxData / mStandard;
            float t2 = t1 * (float) marginTop;
            // mHeight is overwritten here with the tallest bar's pixel height, replacing the value
            // set in setSpace.
            mHeight = (int) t2;
            float t3 = ((float) mData[i] / mStandard);
            float t4 = t3 * (float) marginTop;
            // Bar height is value / scale * marginTop. For example, a maximum of 2500 uses scale
            // 4000, so 1000 steps with marginTop 400 gives 100 pixels.
            stepHeight[i] = (int) t4;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 24; i++) {
            // mData must hold at least 24 entries, so setData must run before the first draw.
            int cur = mData[i];
            int mStandard;
            if (maxData <= 1000) {
                mStandard = 1000;
            } else if (maxData > 1000 && maxData <= 4000) {
                mStandard = 4000;
            } else {
                mStandard = maxData;
            }

            // Colour is chosen by thirds of the same scale setData used: up to a third gets the
            // first colour, up to two thirds the second, and above that the third.
            if (cur <= mStandard * (1f / 3f)) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (cur > mStandard * (1f / 3f) && cur <= mStandard * (2f / 3f)) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int startX = i * (mWidth + mSpace);
            int startY = marginTop - stepHeight[i];
            // A negative entry gives a negative height, which puts startY below the baseline;
            // clamping it gives that bar zero height.
            if (startY > marginTop) {
                startY = marginTop;
            }
            canvas.drawRect(startX, startY, startX + mWidth, marginTop, mPaint);
        }
        //绘制选中项
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
        //绘制当前选中项的时间
        //判断文字在左侧绘制还是右侧绘制
        int txtX;
        // Before hour 12 the text is left-aligned to the right of the marker; from hour 12 on it
        // is right-aligned to the marker's left, keeping it within the view.
        if (selectIndex < 12) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            txtX = mDrawOffset + leftOffset + textOffsetY * 2;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            txtX = mDrawOffset + leftOffset - textOffsetY * 2;
        }
        //绘制当前选中项的运动量
        if (mData[selectIndex] > 0) {
            // Drawn only for hours with a positive count; the hour shown is selectIndex itself.
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText((selectIndex) + " " + context.getString(R.string.sleeps_hint_hours), txtX, textOffsetY, mPaint);
            canvas.drawText((mData[selectIndex]) + " " + context.getString(R.string.my_daily_steps), txtX, textOffsetY * 2, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Axis labels sit textOffsetY below the baseline; the middle labels are placed at quarter
        // widths measured from the first bar's centre.
        canvas.drawText("0", leftOffset, marginTop + textOffsetY, mPaint);
        canvas.drawText("6", leftOffset + mContentWidth * 1 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("12", leftOffset + mContentWidth * 2 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("18", leftOffset + mContentWidth * 3 / 4, marginTop + textOffsetY, mPaint);
        canvas.drawText("23", mContentWidth - leftOffset * 2, marginTop + textOffsetY, mPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int line_x = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Remembers the offset at touch-down so that moves are applied relative to it
                // rather than to zero.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                // Offsets below leftOffset snap all the way to the left edge.
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }
                // The half-bar shift makes the index change near each bar's middle. With the
                // example numbers, offset 100 gives (100 + 12) / 30 = 3, and the maximum offset
                // 690 gives 23.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 23) {
                    selectIndex = 23;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }


        super.onTouchEvent(event);
        // Returning true claims the gesture, so the move events that follow the down event keep
        // arriving here.
        return true;
    }

}
