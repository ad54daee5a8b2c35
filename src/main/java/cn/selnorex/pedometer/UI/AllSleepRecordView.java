/*
 * Draws a seven-day bar chart of sleep hours with a draggable vertical marker, and prints the
 * selected day's hours at the top. setContentSize and setSpace derive column width and offsets,
 * and setData finds the peak and turns each day's hours into a bar-top distance. setStandard sets
 * a goal that can widen the color scale, and setMarginTop gives the bar baseline. onDraw always
 * reads seven records, and onTouchEvent maps the marker to one of those seven columns, so setData
 * must be given at least seven entries before the view draws.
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

import cn.selnorex.pedometer.activity.TabSportsNewSleepWeekActivity;
import cn.selnorex.pedometer.model.AllSleepRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AllSleepRecordView extends View {
	private final static String TAG = "AllSleepRecordView";
	private int mWidth;
	private int mHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Object[] mObj;
	private List<AllSleepRecordData> mList;
	private double average;
	private int topOffset;
	private int leftOffset;
	private int rightOffset;
	private int textOffsetY;
	private double maxData;
	private int mDrawOffset;
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	private int distance;
	private int mContentWidth;  //content width
	private int mContentHeight;  //content height
	private int mSaveOffset;
	private int selectIndex;
	private int mSpace;
	private int lineSize;

	private int standard;
	private int standardHeight;
	private LoadCallBack loadCallBack;
	private int marginTop = 0;
	private int pageCount;
	
	public void setLoadCallBack(LoadCallBack loadCallBack) {
		this.loadCallBack = loadCallBack;
	}

	public interface LoadCallBack { //load data
		void load();
	}

	/**
	 * Uses maxData from setData; a standard at or above the peak puts the line at the top, and an
	 * empty week leaves it halfway.
	 */
	public void setStandard(int standard) {
		this.standard = standard;
		float f = 0.5f;
		if (maxData != 0) {
			if (maxData - standard > 0) {
				f = (float) (maxData - standard) / (float) maxData;
			} else {
				f = 0;
			}
		}

		int height = (int) ((mHeight - textOffsetY) * f);
		standardHeight = height;
	}

	public AllSleepRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AllSleepRecordView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor configures the paint and keeps the context.
	 */
	public AllSleepRecordView(Context context) {
		super(context);
		mPaint.setTextSize(12*TabSportsNewSleepWeekActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		mContext = context;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setContentSize(int width,int height) {
		this.mContentWidth = width;
		this.mContentHeight = height;
		Log.d(TAG, "==mContentWidth:"+mContentWidth);
		Log.d(TAG,"==mContentHeight:"+mContentHeight);
	}

	/**
	 * Column width comes from eight columns and seven gaps; leftOffset, half a column, centers the
	 * date labels and positions the marker text.
	 */
	public void setSpace(int space) {
		this.mSpace = space;
		mWidth = (mContentWidth-mSpace*7)/8;
		mHeight = mContentHeight - textOffsetY*2;
		leftOffset = (int)mWidth/2; //Left half column
		rightOffset = (mContentWidth - mWidth - mSpace);
		topOffset = mHeight/10;
		textOffsetY =(int)(10*TabSportsNewSleepWeekActivity.scale);
		lineSize = (int)(1*TabSportsNewSleepWeekActivity.scale);
	}


	private String mColor[] = new String[]{"#A83632","#2E68FF","#1B7A43","#242424","#000000","#B9BABB"};
	private ArrayList<Integer> sleepHeight = new ArrayList<Integer>();
	private Context mContext;

	/**
	 * The heights and the peak are cleared so a new week replaces the old one.
	 */
	public void setData(List<AllSleepRecordData> data) {
		mObj = new Object[data.size()];
		sleepHeight.clear();
		maxData = 0;
		for(int i = 0;i<data.size();i++) { //Load sleep data
			mObj[i] = data.get(i);
		}
		double sum = 0;
		for(int i = 0;i<mObj.length;i++){ //calculate max sleep
			AllSleepRecordData asrd = (AllSleepRecordData)mObj[i];
			if(asrd.dsleeps > maxData){
				maxData = asrd.dsleeps;
			}
			sum += asrd.dsleeps;
		}
		// The average is taken over seven days, whatever the list length.
		average = sum/7; //Calculated average sleep
		for(int i = 0;i<mObj.length;i++) { //Calculated height of each column
			AllSleepRecordData asrd = (AllSleepRecordData)mObj[i];
			// With a peak of 8 hours and a 6-hour night, f = 0.25 and the bar top sits a quarter
			// of the usable height down.
			float f = 1;
			if(maxData != 0){
				f = (float) (maxData - asrd.dsleeps) / (float)maxData;
			}
			int height = (int) ((mHeight-textOffsetY) * f); //Calculate the column height from the top
			sleepHeight.add(height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 7; i++) {
			AllSleepRecordData asrd = (AllSleepRecordData)mObj[i];
			double centence = asrd.dsleeps;
			double mStandard = 0;
			// The goal becomes the scale when it is above the peak: a goal of 8 over a 7.2 peak
			// puts a 3-hour night between 2.67 and 5.33, in the second color.
			if(maxData > standard){
				mStandard = maxData;
			}else{
				mStandard = standard;
			}
			if(centence <= mStandard * (1.0f/3.0f)){
				mPaint.setColor(Color.parseColor(mColor[0]));
			}else if(centence > mStandard * (1.0f/3.0f) && centence <= mStandard * (2.0f/3.0f)){
				mPaint.setColor(Color.parseColor(mColor[1]));
			}else{
				mPaint.setColor(Color.parseColor(mColor[2]));
			}
			int offsetX = (i)*(mWidth+mSpace);
			// Bars start two top offsets lower than the height alone; a day with sleep whose top
			// lands below the baseline is raised to two pixels above it so it still shows.
			int offsetY = sleepHeight.get(i)+topOffset*2;
			if(centence > 0)
			{
				if (offsetY > marginTop) offsetY = marginTop - 2;
				canvas.drawRect(offsetX,offsetY,offsetX+mWidth,marginTop,mPaint); //Draw rectangle
			}

			// Draw line
			mPaint.setColor(Color.parseColor(mColor[5]));
			canvas.drawRect(mDrawOffset,0,mDrawOffset+lineSize,marginTop,mPaint); //Draw line

			//Draw text date
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10*TabSportsNewSleepWeekActivity.scale);
			// Dates are centered on each column: leftOffset plus i column pitches.
			canvas.drawText(asrd.date,leftOffset+mWidth*i+ mSpace*i ,marginTop+textOffsetY,mPaint);
		}
		
		//Draw selected sleep hours
		int textX = 0;
		// For the first four days the label starts at the marker's half-column position; for later
		// days it ends two text offsets left of it.
		if(selectIndex < 4){  //Draw the hours to the left
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = leftOffset+mDrawOffset;
		}else{
			mPaint.setTextAlign(Paint.Align.RIGHT); //Draw the hours to the right
			textX = leftOffset+mDrawOffset-textOffsetY*2;
		}
		AllSleepRecordData asrd = (AllSleepRecordData)mObj[selectIndex];
		if(asrd.dsleeps>0){
			mPaint.setColor(Color.parseColor(mColor[4]));
			// Hours are printed with two decimals, so 7.5 becomes "7.50".
			canvas.drawText(String.format("%.2f",asrd.dsleeps)
					+" "+getContext().getString(R.string.sleeps_hint_hours),textX,textOffsetY*2,mPaint);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				int x = leftOffset+lineSize+mDrawOffset;
				downX = (int) event.getX();
				downY = (int)event.getY();
				// Saving the offset at finger-down lets every move add the whole drag distance to
				// the starting position.
				mSaveOffset = mDrawOffset;
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int)event.getX();
				distance = moveX - downX; //Distance the finger has moved
				mDrawOffset = mSaveOffset + distance;
				System.out.println("mDrawOffset"+mDrawOffset);
				// Offsets under half a column snap to 0, and the right edge caps the marker.
				if(mDrawOffset < leftOffset) //<leftOffset
					mDrawOffset = 0;
				if(mDrawOffset > rightOffset) //>rightOffset
					mDrawOffset = rightOffset;
				// The marker offset plus half a column is divided by the column pitch, and the
				// result is capped at index 6, the seventh day.
				selectIndex = (int) ((mDrawOffset+leftOffset)/(mWidth+mSpace));
				if(selectIndex>6)
					selectIndex = 6;
				postInvalidate();
				break;
			}
			super.onTouchEvent(event);
			// Returning true keeps the gesture's move events coming to this view.
			return true;

	}
}
