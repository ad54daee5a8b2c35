package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.List;

/**
 * Month bar chart of the hours slept each day, one of 31 column slots per record, in order, with
 * the record's date under its column. Dragging sideways moves a marker line and shows the hours
 * of the day under it.
 */
public class AllMonthSleepRecordView extends View {
	private int mWidth;
	private int mHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AllSleepRecordData[] mObj = new AllSleepRecordData[0];
	private int[] sleepHeight = new int[0];
	private double maxData;
	private int standard;
	private int mSpace;
	private int topOffset;
	private int mDrawOffset; // marker line position
	private int leftOffset;
	private int rightOffset;
	private int textOffsetY;
	private int lineSize;
	private int downX;
	private int mContentWidth;
	private int mContentHeight;
	private int mSaveOffset;
	private int selectIndex;
	private int marginTop = 0;
	private float scale; // screen density
	private Context context;

	public interface LoadCallBack { // load data
		void load();
	}

	public AllMonthSleepRecordView(Context context) {
		super(context);
		this.context = context;
		scale = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(12 * scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setContentSize(int width, int height) {
		this.mContentWidth = width;
		this.mContentHeight = height;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setSpace(int space) {
		this.mSpace = space;
		// 31 columns and 30 gaps
		mWidth = (mContentWidth - mSpace * 30) / 31;
		mHeight = mContentHeight;
		leftOffset = mWidth / 2;
		rightOffset = mContentWidth - mWidth - mSpace;
		topOffset = mHeight / 10;
		textOffsetY = (int) (10 * scale);
		lineSize = (int) (1 * scale);
	}

	/** The hours a day should reach; bars are coloured by thirds of it (or of the longest day). */
	public void setStandard(int standard) {
		this.standard = standard;
		invalidate();
	}

	/** Call after setContentSize and setSpace: the column heights use their sizes. */
	public void setData(List<AllSleepRecordData> data) {
		mObj = data.toArray(new AllSleepRecordData[0]);
		maxData = 0;
		for (AllSleepRecordData asrd : mObj) {
			maxData = Math.max(maxData, asrd.dsleeps);
		}
		sleepHeight = new int[mObj.length];
		for (int i = 0; i < mObj.length; i++) { // height left empty above each column
			float f = 1;
			if (maxData != 0) {
				f = (float) ((maxData - mObj[i].dsleeps) / maxData);
			}
			sleepHeight[i] = (int) ((mHeight - topOffset - textOffsetY) * f);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double mStandard = Math.max(maxData, standard);
		for (int i = 0; i < mObj.length && i < 31; i++) {
			AllSleepRecordData asrd = mObj[i];
			if (asrd.dsleeps <= mStandard / 3) {
				mPaint.setColor(Color.parseColor("#A83632"));
			} else if (asrd.dsleeps <= mStandard * 2 / 3) {
				mPaint.setColor(Color.parseColor("#2E68FF"));
			} else {
				mPaint.setColor(Color.parseColor("#1B7A43"));
			}
			int offsetX = i * (mWidth + mSpace);
			int offsetY = sleepHeight[i] + topOffset;
			if (asrd.dsleeps > 0) {
				if (offsetY > marginTop)
					offsetY = marginTop - 2;
				canvas.drawRect(offsetX, offsetY, offsetX + mWidth, marginTop, mPaint);
			}
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(10 * scale);
			if (asrd.date != null) {
				canvas.drawText(asrd.date, offsetX + mWidth / 2, marginTop + textOffsetY, mPaint);
			}
		}

		// Draw line
		mPaint.setColor(Color.parseColor("#B9BABB"));
		canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);

		// The hours of the chosen day, right of the line in the first half of the month, else left
		int textX;
		if (selectIndex < 15) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = leftOffset + mDrawOffset + textOffsetY;
		} else {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = leftOffset + mDrawOffset - textOffsetY;
		}
		if (selectIndex < mObj.length && mObj[selectIndex].dsleeps > 0) {
			mPaint.setColor(Color.BLACK);
			canvas.drawText(String.format("%.2f", mObj[selectIndex].dsleeps) + " "
					+ context.getString(R.string.sleeps_hint_hours), textX, textOffsetY * 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				mSaveOffset = mDrawOffset;
				break;
			case MotionEvent.ACTION_MOVE:
				mDrawOffset = mSaveOffset + (int) event.getX() - downX;
				if (mDrawOffset < leftOffset)
					mDrawOffset = 0;
				if (mDrawOffset > rightOffset)
					mDrawOffset = rightOffset;
				selectIndex = (mDrawOffset + leftOffset) / Math.max(1, mWidth + mSpace);
				if (selectIndex >= mObj.length)
					selectIndex = Math.max(0, mObj.length - 1);
				postInvalidate();
				break;
		}
		super.onTouchEvent(event);
		return true;
	}
}
