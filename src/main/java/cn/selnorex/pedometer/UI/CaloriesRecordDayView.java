/*
 * Draws a bar chart of 24 hourly calorie values with a vertical selection line the user drags
 * sideways. The caller sets the sizes first, in this order: setContentSize, then setMarginTop,
 * then setSpace (which derives the column width from the content width), and then setData. onDraw
 * reads the stepHeight and mData fields that setData fills. setData turns each value into a bar
 * height measured up from the baseline marginTop. onDraw colours each bar by the third of a
 * reference value it falls in. onTouchEvent moves the line and picks the hour under it, and onDraw
 * prints that hour's value.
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

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesDayActivity;
import cn.l28t.selnorex.pedometer.activity.R;

public class CaloriesRecordDayView extends View
{

	/**
	 * Bar heights in pixels, one per hour, measured upward from marginTop.
	 */
	private int[] stepHeight = new int[24];
	private float[] mData;
	private float maxData;
	private float average;
	private int mContentWidth, mContentHeight;// 整个View的宽度和高度
	private int marginTop;
	private int mWidth;// 每一个小方块的宽度（计算）
	private int mHeight;// 控件的高度

	private int mSpace;// 每列之间间隙的宽度（需设置）
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
	private String[] mColor = new String[] { "#A83632",
			"#2E68FF", "#1B7A43", "#242424", "#7C7D7E", "#B9BABB" };
	private int downX, downY, moveX, moveY;
	private int distance;
	private int mSaveOffset;
	private int mDrawOffset;
	private int leftOffset; // 滑动的限制值
	private int rightOffset; // 滑动的限制值
	private int topOffset;
	private int textOffsetY;
	private int lineSize;
	private int selectIndex;
	
	private Context mContext;

	public CaloriesRecordDayView(Context context)
	{
		super(context);
		mPaint.setTextSize(12 * TabSportsNewCaloriesDayActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setStyle(Style.FILL);
		mContext=context;
	}

	public CaloriesRecordDayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CaloriesRecordDayView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setContentSize(int width, int height)
	{
		mContentWidth = width;
		mContentHeight = height;
	}

	public void setMarginTop(int x)
	{
		marginTop = x;
	}

	public void setSpace(int space)
	{
		mSpace = space;
		// There are 24 columns and 23 gaps; e.g. content width 480 and space 4 give (480 - 92) /
		// 24 = 16 px per column.
		mWidth = (mContentWidth - mSpace * 23) / 24;
		mHeight = mContentHeight;
		leftOffset = mWidth / 2;
		// Rightmost x the selection line may reach; with the numbers above, 480 - 16 - 4 = 460.
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewCaloriesDayActivity.scale);
		lineSize = (int) (1 * TabSportsNewCaloriesDayActivity.scale);
	}

	/*
	 * 显示每小时卡路里数据
	 */
	public void setData(float[] all)
	{
		mData = all;
		float sum = 0;
		for (int i = 0; i < mData.length; i++)
		{
			if (mData[i] > maxData)
			{
				maxData = mData[i];
			}
			sum = sum + mData[i];
		}
		// Divides by 24 whatever the array length is.
		average = sum / 24;
		for (int i = 0; i < stepHeight.length; i++)
		{
			float standard =0;
			// Reference scale for heights: a maximum up to 50 maps to 50, up to 200 maps to 200,
			// and above that the maximum itself fills marginTop. E.g. max 120 gives standard 200,
			// so a value of 60 with marginTop 300 gives 60 / 200 * 300 = 90 px.
			if(maxData <=50)
			{
				standard = 50; 
			}else if(maxData >50 && maxData <=200)
			{
				standard = 200; 

			}else
			{
				standard = maxData; 
			} 
			mHeight = (int) (maxData / standard * marginTop);
			stepHeight[i] = (int) (mData[i] / standard * marginTop);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (int i = 0; i < 24; i++)
		{
			// Reads indices 0 to 23, so setData must have supplied at least 24 values.
			float data = mData[i];
			float standard =0;
			// Colour bands use their own scale (100, 200 or the maximum). E.g. with max 90 the
			// scale is 100, so 30 gets the first colour, 50 the second and 70 the third.
			if(maxData <=100)
			{
				standard = 100; 
			}else if(maxData >100 && maxData <=200)
			{
				standard = 200; 

			}else
			{
				standard = maxData; 
			}
			if (data <= 0.33333334f * standard)
			{
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (data > 0.33333334f * standard
					&& data <= 0.6666667f * standard)
			{
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else
			{
				mPaint.setColor(Color.parseColor(mColor[2]));
			}
			int left = i * (mWidth + mSpace);
			// Bars grow up from the baseline; a negative height would put top below marginTop, so
			// it is clamped back to the baseline.
			int top = marginTop - stepHeight[i];
			if (top > marginTop)
			{
				top = marginTop;
			}
			canvas.drawRect(left, top, left + mWidth, marginTop, mPaint);
		}

		mPaint.setColor(Color.parseColor(mColor[5]));
		canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
		int selectTextX;
		// For hours 0 to 11 the text sits to the right of the line and is left-aligned; for later
		// hours it sits to the left and is right-aligned, which keeps it inside the view.
		if (selectIndex < 12)
		{
			mPaint.setTextAlign(Align.LEFT);
			selectTextX = mDrawOffset + leftOffset + textOffsetY * 2;
		} else
		{
			mPaint.setTextAlign(Align.RIGHT);
			selectTextX = mDrawOffset + leftOffset - textOffsetY * 2;
		}
		if (mData[selectIndex] > 0)
		{
			mPaint.setColor(Color.parseColor("#000000"));
			canvas.drawText(selectIndex + " "+mContext.getString(R.string.sleeps_hint_hours), selectTextX, textOffsetY, mPaint);
			canvas.drawText(mData[selectIndex] + " "+mContext.getString(R.string.kcal), selectTextX,
					textOffsetY * 2, mPaint);
		}
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.parseColor("#000000"));
		// Axis labels under the baseline, at the start, the quarter points and near the right
		// edge.
		canvas.drawText("0", leftOffset, marginTop + textOffsetY, mPaint);
		canvas.drawText("6", leftOffset + mContentWidth * 1 / 4 , marginTop + textOffsetY, mPaint);
		canvas.drawText("12", leftOffset + mContentWidth * 2 / 4 , marginTop + textOffsetY, mPaint);
		canvas.drawText("18", leftOffset + mContentWidth * 3 / 4 , marginTop + textOffsetY, mPaint);
		canvas.drawText("23", mContentWidth - leftOffset * 2, marginTop + textOffsetY, mPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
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
			// Any offset below leftOffset snaps fully to 0, so the first column stays reachable.
			if (mDrawOffset < leftOffset)
			{
				mDrawOffset = 0;
			}
			if (mDrawOffset > rightOffset)
			{
				mDrawOffset = rightOffset;
			}
			// Maps the line to a column; e.g. offset 100, leftOffset 8 and a column pitch of 20
			// give 108 / 20 = 5.
			selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
			if (selectIndex > 23)
			{
				selectIndex = 23;
			}
			postInvalidate(); // 不断重绘
			break;
		}
		super.onTouchEvent(event);
		// Returning true keeps the view receiving the rest of the gesture's move events.
		return true;

	}
}
