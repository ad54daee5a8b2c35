/*
 * Draws a daily calorie bar chart of up to 31 columns from a list of AllRecordData, taking each
 * entry's steps field as the value, with a draggable selection line. setData stores the list and
 * precomputes, for each entry, how far below the top its bar starts. setStandard computes a pixel
 * offset for a reference value. Like the other views, it needs setContentSize before setSpace and
 * setSpace before setData, since setData uses mZHeight. onDraw colours bars against the larger of
 * the maximum and the standard, labels the odd days, and prints the value of the entry that
 * onTouchEvent selected.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesMonthActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordMonthView extends View {

    private LoadCallBack loadCallBack;
    private int mContentWidth, mContentHeight;//整个View的宽度和高度
    /**
     * Integer division: 62 entries give 2 pages and 40 give 1.
     */
    private int pageCount;//按每页31天计算的页数
    private int marginTop;//柱状图底部的纵坐标
    private int mZWidth;//每一个小方块的宽度（计算）
    private int mZHeight;//控件的高度

    private int mSpace;//每列之间间隙的宽度（需设置）
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//画笔
    private String[] mColor = new String[]{
            "#A83632", "#2E68FF",
            "#1B7A43", "#242424", "#000000", "#B9BABB"
    };
    private int downX, downY, moveX, moveY;
    private int distance;
    private int mSaveOffset;
    private int mDrawOffset;
    private int leftOffset; //滑动的限制值
    private int rightOffset; //滑动的限制值
    private int topOffset;
    private int textOffsetY;
    private int lineSize;
    private int maxData, average, standard, standardHeight;
    private List<AllRecordData> data;
    private int selectIndex;
    private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
    private int textHeight;
    private Context context;

    public CaloriesRecordMonthView(Context context) {
        super(context);
        mPaint.setTextSize(12 * TabSportsNewCaloriesMonthActivity.scale);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setStyle(Style.FILL);
        this.context = context;
    }

    public CaloriesRecordMonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CaloriesRecordMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置显示内容的宽高
     *
     * @param width
     * @param height
     */
    public void setContentSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setMarginTop(int x) {
        marginTop = x;
    }

    public void setSpace(int space) {
        mSpace = space;
        // There are 31 columns and 30 gaps; e.g. width 620 and space 4 give (620 - 120) / 31 = 16
        // px.
        mZWidth = (mContentWidth - mSpace * 30) / 31;
        mZHeight = mContentHeight;
        leftOffset = mZWidth / 2;
        rightOffset = mContentWidth - mZWidth - mSpace;
        topOffset = mZHeight / 10;
        textOffsetY = (int) (10 * TabSportsNewCaloriesMonthActivity.scale);
        lineSize = (int) (1 * TabSportsNewCaloriesMonthActivity.scale);
    }

    /*
     * 显示每天消耗的卡路里数据
     */
    public void setData(List<AllRecordData> list) {
        data = list;
        // Reads data.size() before anything else, so the list must not be null.
        pageCount = data.size() / 31;
        int sum = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).steps > maxData) {
                maxData = data.get(i).steps;
            }
            sum = sum + data.get(i).steps;
        }
        // An empty list leaves the average at 0.
        average = data.size() > 0 ? sum / data.size() : 0;
        for (int i = 0; i < data.size(); i++) {
            float j = 1f;
            if(maxData != 0)
            {
                // j is the fraction of the height left empty above the bar. E.g. max 400 and value
                // 100 give 0.75; with mZHeight 300 and textHeight 0 the bar starts 225 px down. A
                // maximum of 0 keeps j at 1, so the offset is the full height.
                j = (float) (maxData - data.get(i).steps) / maxData;
            }
            int k = (int) ((mZHeight - textHeight) * j);
            // Entry i here pairs with data index i in onDraw.
            stepHeight.add(k);
        }
    }
    /*
     *标准线的数值
     */
    public void setStandard(int standard) {
        this.standard = standard;
        // Offset of the standard line from the top. It is half the height when the maximum is 0,
        // and 0 (the top) when the standard meets or exceeds the maximum. E.g. max 400 and
        // standard 300 give 0.25 of the height.
        float j = 0.5f;
        if(maxData != 0)
        {
            if(maxData-standard>0)
            {
                j = (float) (maxData-standard)/maxData;
            }else
            {
                j = 0;
            }
        }
        int k = (int) ((mZHeight - textHeight) * j);
        standardHeight = k;
    }

    public void setLoadCallBack(LoadCallBack loadCallBack) {
        this.loadCallBack = loadCallBack;
    }

    public interface LoadCallBack {
        void load();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            int value = data.get(i).steps;
            // Bands are thirds of the larger of the maximum and the standard. E.g. max 300 and
            // standard 600 give 600, so a value of 250 is above 200 and at most 400, which picks
            // the second colour.
            int standard1 = maxData > standard ? maxData : standard;
            if (value <= 0.33333334f * standard1) {
                mPaint.setColor(Color.parseColor(mColor[0]));
            } else if (value > 0.33333334f * standard1 && value <= 0.6666667f * standard1) {
                mPaint.setColor(Color.parseColor(mColor[1]));
            } else {
                mPaint.setColor(Color.parseColor(mColor[2]));
            }
            int left = i * (mZWidth + mSpace);
            // Bars with a value of 0 or less are skipped. A top that falls past the baseline is
            // set 2 px above it, so the bar is still visible.
            int top = topOffset + stepHeight.get(i);
            if (value > 0) {
                if (top > marginTop) {
                    top = marginTop - 2;
                }
                canvas.drawRect(left, top, left + mZWidth, marginTop, mPaint);
            }
             
            mPaint.setTextAlign(Align.CENTER);
            mPaint.setColor(Color.parseColor(mColor[4]));
            mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
            // Labels only the odd-numbered days: i = 0, 2, 4 prints 1, 3, 5.
            if ((i + 1) % 2 == 1) {
                canvas.drawText(i + 1 + "", left + mZWidth / 2, marginTop + textOffsetY * 1, mPaint);
            }

        }
//        选中指示线
        mPaint.setColor(Color.parseColor(mColor[5]));
        canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
       mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
        int selectTextX;
        // Days in the first half take text to the right of the line, and later days to the left.
        if (selectIndex < 15) {
            mPaint.setTextAlign(Align.LEFT);
            selectTextX = mDrawOffset + leftOffset + textOffsetY * 1;
        } else {
            mPaint.setTextAlign(Align.RIGHT);
            selectTextX = mDrawOffset + leftOffset - textOffsetY * 1;
        }

        // Guards against an empty list and against a selection index past the end.
        if (data.size() > 0 && data.size() > selectIndex) {
            int steps = data.get(selectIndex).steps;
            if (steps > 0) {
                mPaint.setColor(Color.parseColor("#000000"));
                canvas.drawText(steps + " " + context.getString(R.string.kcal), selectTextX, textOffsetY * 2, mPaint);
            }
        }
    }

    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int value = leftOffset + lineSize + mDrawOffset;
                downX = (int) event.getX();
                downY = (int) event.getY();
                mSaveOffset = mDrawOffset; // 保存按下位置时候的偏移量  
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                distance = moveX - downX;
                mDrawOffset = mSaveOffset + distance;
                if (mDrawOffset < leftOffset) {
                    mDrawOffset = 0;
                }
                if (mDrawOffset > rightOffset) {
                    mDrawOffset = rightOffset;
                }

                // Clamped to the last entry; for an empty list this gives -1, which the guard in
                // onDraw catches.
                selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
                if (selectIndex >= data.size()) {
                    selectIndex = data.size() - 1;
                }
                postInvalidate();                      //不断重绘 
                break;
        }
        super.onTouchEvent(event);
        return true;

    }
}
