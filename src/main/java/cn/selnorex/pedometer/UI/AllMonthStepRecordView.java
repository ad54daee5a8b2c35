/*
 * Draws a scrollable bar chart of up to 31 days of step counts, plus a draggable vertical marker
 * that picks one day and shows its count. Callers first call setContentSize, then setSpace, which
 * derives column width, offsets and scaled text sizes from that size. setData then turns each
 * day's steps into a bar-top distance using those derived heights, and setMarginTop gives the bar
 * baseline. onDraw reads the cached heights and the marker offset, while onTouchEvent moves the
 * marker by the drag distance, maps it back to a column index and redraws. setData must have run
 * before the first draw, because the stored records are read without a null check.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewStepMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.List;

public class AllMonthStepRecordView extends View {
    private int mWidth;
    private int mHeight;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Object[] mObj;
    private int[] mData;
    private int mSpace;
    /**
     * One slot per day of a month, so setData accepts at most 31 records before indexing past the
     * end.
     */
    private int[] stepHeight = new int[31];
    private int maxData;
    private int topOffset;   //when y-axis steps =0 top offset distance
    private int mDrawOffset; //horizontal distance
    private int leftOffset;
    private int rightOffset;
    private int textOffsetY;
    private int lineSize;
    private int fu = 0;
    private int downX;
    private int average;
    private int downY;
    private int moveX;
    private int moveY;
    private int distance;
    private int mContentWidth;  //content width
    private int mContentHeight;  //content height
    private int mSaveOffset;
    private int selectIndex;
    private Context context;
    private int marginTop = 0;
    public AllMonthStepRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AllMonthStepRecordView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets the paint's size, color, alignment and fill and keeps the
     * context; the attribute-based constructors leave the paint at its defaults.
     */
    public AllMonthStepRecordView(Context context) {
        super(context);
        mPaint.setTextSize(12*TabSportsNewStepMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        this.context = context;
    }
    public void setContentSize(int width,int height) {
        this.mContentWidth = width;
        this.mContentHeight = height;
    }

    /**
     * 31 columns share the width with 30 gaps, so this must follow setContentSize; for a content
     * width of 640 and a space of 4, mWidth = (640 - 120) / 31 = 16, leftOffset = 8 and
     * rightOffset = 640 - 16 - 4 = 620, the furthest the marker may be dragged.
     */
    public void setSpace(int space) {
        this.mSpace = space;
        mWidth = (mContentWidth-mSpace*30)/31;
        mHeight = mContentHeight;
        leftOffset = (int)mWidth/2; //Left half column
        rightOffset = (mContentWidth-mWidth-mSpace);
        topOffset = mHeight/10;
        textOffsetY =(int)(10*TabSportsNewStepMonthActivity.scale);
        lineSize = (int)(1*TabSportsNewStepMonthActivity.scale);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    private String mColor[] = new String[]{"#A83632","#2E68FF","#1B7A43","#242424","#7C7D7E","#B9BABB"};

    public void setData(List<AllRecordData> data) {
        mObj = new Object[data.size()];
        for (int i = 0; i < data.size(); i++) { //Load activity data
            mObj[i] = data.get(i);
        }
        int sum = 0;
        // The peak found here becomes the full-height reference for every bar.
        for (int i = 0; i < mObj.length; i++) {  //Max steps
            AllRecordData ard = (AllRecordData) mObj[i];
            if (ard.steps > maxData) {
                maxData = ard.steps;
            }
            sum += ard.steps;
        }
        if (mObj.length > 0) {
            average = sum / mObj.length; //Calculate average steps
        }
        for (int i = 0; i < mObj.length; i++) {  //Calculated height of each column
            AllRecordData ard = (AllRecordData) mObj[i];
            // f is the empty fraction above the bar: with a usable height of 260, a peak of 10000
            // and a 5000-step day, f = 0.5 and the bar top sits 130 below the top offset; when
            // every day is zero, f stays 1 and no bar rises.
            float f = 1;
            if (maxData != 0) {
                f = (float) (maxData - ard.steps) / maxData;
            }
            int height = (int) ((mHeight - topOffset - textOffsetY) * f); //Calculate the column height from the top
            stepHeight[i] = height;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < mObj.length; i++) {

            AllRecordData ard = (AllRecordData)mObj[i];
            int centence = ard.steps;
            int mStandard = 0;

            // The color scale never drops below 1000 or 4000 steps for quiet months; a peak of
            // 3000 uses 4000, so a 1200-step day falls under 1333 and takes the first color.
            if(maxData <= 1000){
                mStandard = 1000;
            }else if(maxData > 1000 && maxData <= 4000){
                mStandard = 4000;
            }else{
                mStandard = maxData;
            }
            if(centence <= (mStandard * (1.0f/3.0f))){
                mPaint.setColor(Color.parseColor(mColor[0]));
            }else if(centence > (mStandard * (1.0f/3.0f)) && centence <= (mStandard * (2.0f/3.0f))){
                mPaint.setColor(Color.parseColor(mColor[1]));
            }else{
                mPaint.setColor(Color.parseColor(mColor[2]));
            }


            int offsetX = (i)*(mWidth+mSpace);
            int offsetY = stepHeight[i] + topOffset;

            // Days with no steps get no bar; if a nonzero day's top falls below the baseline, it
            // is pulled to two pixels above it so a thin sliver still shows.
            if(ard.steps > 0) {
                if(offsetY > marginTop)
                    offsetY = marginTop - 2;
                canvas.drawRect(offsetX, offsetY, offsetX + mWidth, marginTop, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.parseColor("#000000"));
            mPaint.setTextSize(10*TabSportsNewStepMonthActivity.scale);

            int value = i + 1;
            // Only odd day numbers are labelled, leaving room between the narrow columns.
            if(value %2 == 1) {
                canvas.drawText((i+1)+"",offsetX+mWidth/2,marginTop+textOffsetY,mPaint);
            }
        }

        // Draw line
        mPaint.setColor(Color.parseColor(mColor[5]));
        // The marker is a lineSize-wide strip at the dragged offset, running from the top down to
        // the baseline.
        canvas.drawRect(mDrawOffset,0,mDrawOffset+lineSize,marginTop,mPaint);

        int textX = 0;
        // For the first 15 days the label starts right of the marker, and for later days it ends
        // left of it, which keeps the text inside the chart.
        if(selectIndex < 15){  //Draw the steps to the left
            mPaint.setTextAlign(Paint.Align.LEFT);
            textX = leftOffset+mDrawOffset+textOffsetY*1;
        }else{
            mPaint.setTextAlign(Paint.Align.RIGHT); //Draw the steps to the right
            textX = leftOffset+mDrawOffset-textOffsetY*1;
        }
        // The length checks also cover an empty list, where the move handler leaves selectIndex at
        // -1.
        if (mObj.length > 0 && mObj.length > selectIndex) {
            AllRecordData ard = (AllRecordData)mObj[selectIndex];
            if(ard.steps > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(ard.steps + " " + getContext().getString(R.string.my_daily_steps),textX,textOffsetY*2,mPaint);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = leftOffset+lineSize+mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // The offset at finger-down is saved so each move adds the total drag distance to
                // it rather than accumulating per event.
                mSaveOffset = mDrawOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                // Offsets less than half a column snap back to the left edge, and the right end is
                // clamped so the marker stays over the last column.
                if (mDrawOffset < leftOffset)  //<leftOffset
                    mDrawOffset = 0;
                if (mDrawOffset > rightOffset) //>rightOffset
                    mDrawOffset = rightOffset;
                // The marker offset plus half a column is divided by the column pitch: with mWidth
                // 16 and mSpace 4, an offset of 100 gives (100 + 8) / 20 = 5, the sixth day; the
                // result is then capped at the last record.
                selectIndex = (int) ((mDrawOffset + leftOffset) / (mWidth + mSpace));
                if (selectIndex >= mObj.length)
                    selectIndex = mObj.length - 1;
                postInvalidate();
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's move events coming to this view.
        return true;

    }
}
