/*
 * Draws a seven-day calorie bar chart from a list of AllRecordData, with a date label under each
 * bar and a draggable selection line. setData copies the list into an array, finds the maximum and
 * the sum of the steps values, and stores each bar's start offset from the top. setStandard
 * computes a pixel offset for a reference value. onDraw reads entries 0 to 6, so setData must have
 * supplied at least seven before the first draw. onTouchEvent turns the drag distance into a line
 * offset and a day index from 0 to 6, which onDraw labels.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewCaloriesWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordWeekView extends View
{

	private LoadCallBack loadCallBack;
	private int mContentWidth, mContentHeight;// 整个View的宽度和高度
	private int pageCount;
	private int mWidth;// 每一个小方块的宽度（计算）
	private int mHeight;// 控件的高度

	private int mSpace;// 每列之间间隙的宽度（需设置）
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
	private String[] mColor = new String[] { "#A83632",
			"#2E68FF", "#1B7A43", "#242424", "#000000", "#B9BABB" };
	private int downX, downY, moveX, moveY;
	private int distance;
	private int mSaveOffset;
	private int mDrawOffset;
	private int leftOffset; // 滑动的限制值
	private int rightOffset; // 滑动的限制值
	private int topOffset;
	private int textOffsetY;
	private int lineSize;
	private int maxData, average, standard;
	private List<AllRecordData> mList;
	private Object[] mObj;
	private int selectIndex;
	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
	private int standardHeight,marginTop;
	private static final String TAG = "CaloriesRecordWeekView";
	
	private Context mContext;


	public CaloriesRecordWeekView(Context context)
	{
		super(context);
		mPaint.setTextSize(12 * TabSportsNewCaloriesWeekActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setStyle(Style.FILL);
		mContext=context;
	}

	public CaloriesRecordWeekView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CaloriesRecordWeekView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMarginTop(int x)
	{
		marginTop = x;
	}
	/**
	 * 设置显示内容的宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void setContentSize(int width, int height)
	{
		mContentWidth = width;
		mContentHeight = height;
		Log.d(TAG, "==mContentWidth:"+mContentWidth);
		Log.d(TAG, "==mContentHeight:"+mContentHeight);
	}

	public void setSpace(int space)
	{
		mSpace = space;
		// The width is split into 8 column slots with 7 gaps; e.g. width 560 and space 8 give (560
		// - 56) / 8 = 63 px.
		mWidth = (mContentWidth - mSpace * 7) / 8;
		// Uses textOffsetY as it holds when this line runs, since it is set further down.
		mHeight = mContentHeight - textOffsetY*2;
		leftOffset = mWidth / 2;
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewCaloriesWeekActivity.scale);
		lineSize = (int) (1 * TabSportsNewCaloriesWeekActivity.scale);
		Log.d(TAG, "==mSpace:"+mSpace);
		Log.d(TAG, "==textOffsetY:"+textOffsetY);
		Log.d(TAG, "==lineSize:"+lineSize);
		Log.d(TAG, "==mWidth:"+mWidth);
		Log.d(TAG, "==mHeight:"+mHeight);
		Log.d(TAG, "==leftOffset:"+leftOffset);
		Log.d(TAG, "==rightOffset:"+rightOffset);
		Log.d(TAG, "==topOffset:"+topOffset);
	}

	/*
	 * 显示一周每天的卡路里数据
	 */
	public void setData(List<AllRecordData> data)
	{
	
		mObj = new Object[data.size()];
		for (int i = 0; i < data.size(); i++)
		{
			mObj[i] = data.get(i);
		}
		
		int sum = 0;
		for (int i = 0; i < mObj.length; i++)
		{
			AllRecordData dataone = (AllRecordData) mObj[i];
			if (dataone.steps > maxData)
			{
				maxData = dataone.steps;
			}
			sum = sum + dataone.steps;
		}
		// Always divides by 7, whatever the list length.
		average = sum / 7; 
		for (int i = 0; i < mObj.length; i++)
		{
			AllRecordData dataone = (AllRecordData) mObj[i];
			float j = 1f;
			if(maxData != 0)
			{
				// The fraction of the height left empty above the bar; e.g. max 500 and value 250
				// give 0.5, so the bar starts halfway down (mHeight - textOffsetY).
				j = (float) (maxData - dataone.steps) / maxData;
			}
			int k = (int) ((mHeight - textOffsetY) * j);
			stepHeight.add(k);
		}
	}
	/*
     *标准线的数值
     */
	public void setStandard(int standard) {
		this.standard = standard;
		// The reference sits at half the height when the maximum is 0, and at the top when the
		// standard is at least the maximum.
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
		int k = (int) ((mHeight - textOffsetY) * j);
		standardHeight = k ;
	}

	public void setLoadCallBack(LoadCallBack loadCallBack)
	{
		this.loadCallBack = loadCallBack;
	}

	public interface LoadCallBack
	{
		void load();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// A fixed count of 7, so mObj needs at least seven entries.
		for (int i = 0; i < 7; i++)
		{
			AllRecordData dataone = (AllRecordData) mObj[i];
			int value = dataone.steps;
			// Bands are thirds of the larger of the maximum and the standard; e.g. 900 gives
			// bounds of 300 and 600.
			int standard1 = maxData > standard? maxData: standard;
			if (value <= 0.33333334f *standard1)
			{
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (value > 0.33333334f * standard1	&& value <= 0.6666667f * standard1)
			{
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else
			{
				mPaint.setColor(Color.parseColor(mColor[2]));
			}
			int left = i * (mWidth + mSpace);
			// Bars start two topOffsets below the top plus their own offset; a top past the
			// baseline is set 2 px above it.
			int top = topOffset*2 + stepHeight.get(i);
			if (value > 0)
			{
				if (top > marginTop)
				{
					top = marginTop-2;
				}
				canvas.drawRect(left, top, left + mWidth, marginTop, mPaint);
			}
			//选中指示线
			mPaint.setColor(Color.parseColor(mColor[5]));
			canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);
			
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10 * TabSportsNewCaloriesWeekActivity.scale);
			// The date is centred under column i, at leftOffset + i * (mWidth + mSpace).
			canvas.drawText(dataone.date,leftOffset + mWidth * i+mSpace * i,marginTop + textOffsetY, mPaint);
		} 
		int selectTextX;
		// Days 0 to 3 place the text right of the line, left-aligned; later days place it left,
		// right-aligned, shifted by twice textOffsetY.
		if (selectIndex < 4)
		{
			mPaint.setTextAlign(Align.LEFT);
			selectTextX = mDrawOffset + leftOffset ;
		} else
		{
			mPaint.setTextAlign(Align.RIGHT);
			selectTextX = mDrawOffset + leftOffset  - textOffsetY * 2;
		}
		// Safe to index because onTouchEvent keeps selectIndex between 0 and 6.
		AllRecordData dataone = (AllRecordData) mObj[selectIndex];
		if (dataone.steps != 0)
		{
			mPaint.setColor(Color.parseColor("#000000"));
			canvas.drawText(dataone.steps + " " + mContext.getString(R.string.kcal), selectTextX,	textOffsetY * 2, mPaint);
		}
		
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
			System.out.println("mDrawOffset"+mDrawOffset);
			// Offsets below leftOffset snap fully to 0, so day 0 stays selectable.
			if (mDrawOffset < leftOffset)
			{
				mDrawOffset = 0;
			}
			if (mDrawOffset > rightOffset)
			{
				mDrawOffset = rightOffset;
			}

			// E.g. offset 150, leftOffset 31 and a pitch of 71 give 181 / 71 = 2.
			selectIndex = (mDrawOffset + leftOffset) / (mWidth + mSpace);
			if (selectIndex >6)
			{
				selectIndex = 6;
			}
			postInvalidate(); // 不断重绘
			break;
		}
		super.onTouchEvent(event);
		// Returning true keeps the move events of the gesture coming.
		return true;
	}
}
