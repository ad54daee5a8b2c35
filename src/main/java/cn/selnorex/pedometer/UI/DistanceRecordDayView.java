/*
 * Draws a one-day bar chart of 24 hourly distance values with a draggable vertical cursor that
 * reads out the selected hour's value. The host sets geometry with setContentSize, then setSpace
 * (which reads the content width), and setMarginTop. After that, setData scales the values into
 * bar heights against marginTop, and onDraw needs mData to be set. onTouchEvent moves the cursor
 * offset, derives selectIndex from it and asks for a redraw; onDraw uses both to place the cursor
 * and its label. The length unit is read from shared preferences on each setData call.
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

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.l28t.selnorex.pedometer.activity.R;

public class DistanceRecordDayView extends View {
    private static final String TAG = "DistanceRecordDayView";
    private Context mContext;
    /**
     * Bar height in pixels for each hour, filled by setData and measured upward from the marginTop
     * baseline.
     */
    private int[] stepHeight = new int[24];// 当前高度
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mContentWidth;
    private int mContentHeight;
    private int mWidth;
    private int mHeight;
    private int mSpace;
    /**
     * Horizontal pixel position of the cursor line; mSaveOffset keeps its value at the start of a
     * drag.
     */
    private int mDrawOffset;
    private int mSaveOffset;
    private float[] mData;
    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int marginTop;
    private int textOffsetY;
    private int lineSize;
    private String[] mColor = {"#A83632", "#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB"};
    private float maxData;
    private float average;
    private int downX, downY;
    private int moveX;
    private int selectIndex;
    private int distance;
    /**
     * 0 shows miles converted with CommonUtil.KM2Mile, 1 shows kilometres; set from the heightunit
     * preference.
     */
    private int lengthunit = 0;

    public DistanceRecordDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public DistanceRecordDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Only this constructor sets up the paint size and alignment. The XML constructors set only
     * the context.
     */
    public DistanceRecordDayView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mContext = context;
    }

    public void setContentSize(int w, int h) {
        mContentWidth = w;
        mContentHeight = h;
    }

    public void setMarginTop(int top) {
        marginTop = top;
    }

    public void setSpace(int size) {
        mSpace = size;
        // Splits the width into 24 bars with 23 gaps: width 480 and space 4 give (480 - 92) / 24 =
        // 16 px bars, so each slot is 20 px. setContentSize must run first, or the width is 0.
        mWidth = (mContentWidth - mSpace * 23) / 24;
        mHeight = mContentHeight;
        leftOffset = mWidth / 2;
        // Largest offset a drag may reach: 480 - 16 - 4 = 460 in that example.
        rightOffset = mContentWidth - mWidth - mSpace;
        topOffset = mHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewActivity.scale);
        lineSize = (int) (1 * TabSportsNewActivity.scale);
    }


    /**
     * mData must hold at least 24 values, since onDraw and the loop below index hours 0 to 23.
     * maxData is recomputed from the new data on every call.
     */
    public void setData(float[] mData) {
        // A null preference keeps the previous unit; any value other than "0" selects kilometres.
        String sunit = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
        if (sunit != null) {
            if (sunit.equals("0")) {
                lengthunit = 0;
            } else {
                lengthunit = 1;
            }
        }
        this.mData = mData;
        float count = 0;
        maxData = 0;
        for (int i = 0; i < mData.length; i++) {
            if (mData[i] > maxData) {
                maxData = mData[i];
            }
            count += mData[i];
        }
        // Divides by 24 whatever the array length.
        average = count / 24f;

        for (int i = 0; i < stepHeight.length; i++) {

            float stand = 0.0f;
            // The scale ceiling is 1 for a maximum up to 1, 3 for a maximum up to 3, and otherwise
            // the maximum itself, so a small day does not fill the chart. For example, max 2.4
            // gives ceiling 3, and with marginTop 300 a value of 1.2 becomes 1.2 / 3 * 300 = 120
            // px.
            if (maxData <= 1) {
                stand = 1;
            } else if (maxData > 1 && maxData <= 3) {
                stand = 3;
            } else
                stand = maxData;
            float maxm = (maxData / stand) * marginTop;
            // mHeight is overwritten with the tallest bar's height, replacing the content height
            // set by setSpace.
            mHeight = (int) maxm;
            // marginTop must be set before setData, or every height comes out 0.
            float novem = (mData[i] / stand) * marginTop;
            stepHeight[i] = (int) novem;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < 24; i++) {
            float currentData = mData[i];
            float customStandard;
            // Same ceiling rule as setData, so the colour thresholds match the bar scaling.
            if(maxData<=1.0f){
            	customStandard = 1.0f;
            }else if (maxData>1 && maxData<=3.0f) {
            	customStandard = 3.0f;
			}else{
				customStandard = maxData;
			}
            // Thirds of the ceiling pick the colour: with ceiling 3, a value of 1.2 is above 1.0
            // and at most 2.0, so it gets mColor[1].
            if (currentData <= customStandard * 0.33333334f) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (currentData > customStandard * 0.33333334f && currentData <= customStandard * 0.6666667f) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            }else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int pos = i * (mWidth + mSpace);
            // 为0步数的时候什么都不显示
            if (currentData > 0) {
                // Bar top in canvas coordinates; the clamp keeps a negative height from drawing
                // below the baseline.
                int a = marginTop - stepHeight[i];
                if(a>marginTop)a=marginTop;
                canvas.drawRect(pos, a, pos + mWidth, marginTop, mPaint);

            }


            Log.d(TAG, "hour:"+i+"pos :" + pos +" ," + (mContentHeight - stepHeight[i])+","+pos+","+(mWidth + marginTop));
        }

        mPaint.setColor(Color.parseColor(mColor[5]));
        // Cursor line, lineSize wide, from the top of the view down to the baseline at
        // mDrawOffset.
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);

        int mStarty = textOffsetY, mStartx;
        // For the first 12 hours the label sits right of the cursor and for later hours left of
        // it, so the text stays inside the view.
        if (selectIndex < 12) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            mStartx = leftOffset + mDrawOffset + textOffsetY * 2;
        } else {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mStartx = leftOffset + mDrawOffset - textOffsetY * 2;
        }
        // No label is drawn for an hour with zero or negative distance.
        if (mData[selectIndex] > 0) {
            mPaint.setColor(Color.parseColor("#000000"));
            canvas.drawText(selectIndex + " " + mContext.getString(R.string.sleeps_hint_hours), mStartx, mStarty, mPaint);

            if(lengthunit==0){
	            String s = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(mData[selectIndex])));
	            canvas.drawText(s+" "+ mContext.getString(R.string.feetmiles), mStartx, mStarty * 2, mPaint);
            }else{
	            String s = TimesrUtils.getFormatData(String.valueOf(mData[selectIndex]));
	            canvas.drawText(s+" "+ mContext.getString(R.string.km), mStartx, mStarty * 2, mPaint);
            }
        }

        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#000000"));
        // Hour ticks at quarter widths, shifted by half a bar so each sits under its bar's centre.
        canvas.drawText("0", leftOffset, marginTop + (mStarty), mPaint);// 0,6,12,18
        canvas.drawText("6", leftOffset + mContentWidth * 1 / 4, marginTop + (mStarty), mPaint);// 0,6,12,18
        canvas.drawText("12", leftOffset + mContentWidth * 2 / 4, marginTop + (mStarty), mPaint);// 0,6,12,18
        canvas.drawText("18", leftOffset + mContentWidth * 3 / 4, marginTop + (mStarty), mPaint);// 0,6,12,18
        canvas.drawText("23", mContentWidth - leftOffset * 2, marginTop + (mStarty), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAcion = event.getAction();
        System.out.println("event.getX()  " + event.getX());
        switch (eventAcion) {
            case MotionEvent.ACTION_DOWN: {
                int mStart = leftOffset + lineSize + mDrawOffset;

                downX = (int) event.getX();
                downY = (int) event.getY();
                // Saving the offset at touch-down makes each drag relative to where the cursor was
                // left.
                mSaveOffset = mDrawOffset;

            }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                System.out.println("mDrawOffset" + mDrawOffset);
                // Any offset below leftOffset snaps to 0, not to leftOffset.
                if (mDrawOffset < leftOffset)
                    mDrawOffset = 0;
                if (mDrawOffset > rightOffset) mDrawOffset = rightOffset;
                // Adding half a bar rounds to the nearest slot: with 20 px slots and offset 100,
                // (100 + 8) / 20 = 5, which is hour 5.
                selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
                if (selectIndex > 23) selectIndex = 23;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP: {
                System.out.println("mDrawOffset--------------" + mDrawOffset);
            }
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true; // 为了让Touch事件进入用户自定义View系列，在onTouchEvent函数中必须return true
    }
}
