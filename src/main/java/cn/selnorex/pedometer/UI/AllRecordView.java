/*
 * Draws a bar chart of step records, seven columns per content width, each with its count above
 * the bar and its date below, all shifted horizontally by mDrawOffset. setContentSize and then
 * setSpace fix the geometry, and setData rebuilds the peak and the per-bar top distances from it.
 * setStandard sets a goal value that raises the color scale when it exceeds the peak. onDraw
 * expects setData to have run first.
 */
package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

public class AllRecordView extends View {

	private int mZWidth;
	private int mZHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<AllRecordData> data;
	private int standard;
	private int average;
	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
	private int topOffset;
	private int standardHeight;
	private int maxData;
	private int mDrawOffset;
	private int leftOffset;
	private int rightOffset;
	private int textOffsetY;
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	private int distance;
	private int mSaveOffset;
	private int selectIndex;
	private int mContentWidth;  //content width
	private int mContentHeight;  //content height
	private int textHeight;//text height
	private int lineSize;
	private int mSpace; //space value
	
	private LoadCallBack loadCallBack;

	public void setLoadCallBack(LoadCallBack loadCallBack) {
		this.loadCallBack = loadCallBack;
	}

	public interface LoadCallBack {
		void load();
	}

	/**
	 * Reads maxData, so the result reflects the records from the latest setData; with a peak of
	 * 8000 and a standard of 6000, f = 0.25 and the line sits a quarter of the usable height below
	 * the top, a standard at or above the peak gives 0, and no data gives the midpoint.
	 */
	public void setStandard(int standard) {
		this.standard = standard;
		float f = 0.5f;
		if (maxData != 0) {
			if (maxData - standard > 0) {
				f = (maxData - standard) / (float) maxData;
			} else {
				f = 0;
			}
		}

		int height = (int) ((mZHeight - textHeight) * f);
		standardHeight = height;
	}

	private int pageCount;

	public AllRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor configures the paint; the attribute-based ones keep the paint
	 * defaults.
	 */
	public AllRecordView(Context context) {
		super(context);
		mPaint.setTextSize(12 * TabSportsNewActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setContentSize(int width, int height) {
		this.mContentWidth = width;
		this.mContentHeight = height;
	}

	/**
	 * Seven columns with eight gaps, one at each side: a width of 700 and a space of 10 give (700
	 * - 80) / 7 = 88, and two text rows are reserved for the count above and the date below the
	 * bars.
	 */
	public void setSpace(int space) {
		this.mSpace = space;
		mZWidth = (mContentWidth - mSpace * 8) / 7;
		textHeight = (int) (12*TabSportsNewActivity.scale);
		mZHeight = mContentHeight - textHeight * 2;
		leftOffset = (int) mZWidth / 2;
		rightOffset = (int) (mContentWidth - mZWidth - mSpace);
		topOffset = (int) mZHeight / 10;
		textOffsetY = (int)(10*TabSportsNewActivity.scale);
		lineSize = (int)(1*TabSportsNewActivity.scale);
	}

	private String mColor[] = new String[] { "#A83632", "#2E68FF", "#1B7A43",
			"#242424", "#000000", "#B9BABB" };

	public void setData(List<AllRecordData> data) {
		this.data = data;
		// Counts whole weeks only, so a remainder of fewer than seven records adds no page.
		pageCount = data.size() / 7;
		maxData = 0;
		stepHeight.clear();
		int sum = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).steps > maxData) {
				maxData = data.get(i).steps;
			}
			sum += data.get(i).steps;
		}
		if (data.size() > 0) {
			average = sum / data.size();
		}
		// Each entry is the distance from the chart top to the bar top; the peak day gets 0 and a
		// zero day gets the full usable height.
		for (int i = 0; i < data.size(); i++) {
			float f = 1;
			if (maxData != 0) {
				f = (float) (maxData - data.get(i).steps) / (float) maxData;
			}
			int height = (int) ((mZHeight - textHeight) * f);
			// The list is cleared above, so each setData call rebuilds the heights.
			stepHeight.add(height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < data.size(); i++) {
			int centence = data.get(i).steps;
			int mStandard = 0;

			// The goal replaces the peak as the scale when it is larger: a goal of 6000 over a
			// peak of 4000 puts 2500 steps between 2000 and 4000, in the second color.
			if (maxData > standard) {
				mStandard = maxData;
			} else {
				mStandard = standard;
			}
			if (centence <= mStandard * (1.0f / 3.0f)) {
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (centence > mStandard * (1.0f / 3.0f)
					&& centence <= mStandard * (2.0f / 3.0f)) {
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else {
				mPaint.setColor(Color.parseColor(mColor[2]));
			}

			// Columns start one gap in, so with a width of 88 and a space of 10, column 1 starts
			// at 108.
			int offsetX = (mZWidth + mSpace) * i + mSpace;
			// The bar runs from textHeight below its stored top down to mZHeight, leaving the text
			// row above it for the count.
			canvas.drawRect(offsetX + mDrawOffset, stepHeight.get(i)
					+ textHeight, (offsetX + mZWidth + mDrawOffset), mZHeight,
					mPaint);
			// Zero days show no count, only their date.
			if (data.get(i).steps != 0) {
				mPaint.setColor(Color.parseColor(mColor[3]));
				canvas.drawText(data.get(i).steps + "", offsetX + mZWidth / 2
						+ mDrawOffset,
						stepHeight.get(i) + (int) (textHeight / 1.2), mPaint);
			}
			mPaint.setColor(Color.parseColor(mColor[4]));
			canvas.drawText(data.get(i).date, offsetX + mZWidth / 2
					+ mDrawOffset, mZHeight + textHeight * 1, mPaint);
		}
	}
}
