/*
 * Draws a seven-day distance bar chart with a draggable vertical marker, and near the top it
 * prints the distance of the day under the marker in miles or kilometres. Callers must call
 * setContentSize before setSpace, because setSpace derives bar width and offsets from the content
 * size. setData must come before setStandard and before the first draw, because setStandard scales
 * by maxData and onDraw reads mObj and stepHeight. setMarginTop gives the baseline where bars end
 * and labels begin. A touch drag moves mDrawOffset, recomputes selectIndex and redraws; onDraw
 * reads entries 0 to 6, so the list needs at least seven records.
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
import cn.selnorex.pedometer.activity.TabSportsNewDistanceWeekActivity;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceRecordWeekView extends View{
	
	private static final String TAG = "StepRecordWeekView";
	//=============================================================================
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds the records passed to setData, indexed by day 0 to 6; onDraw casts each one back to
	 * AllRecordData.
	 */
	private Object mObj[];
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;

	private int mContentWidth;
	private int mContentHeight;
	private int mWidth;
	private int mHeight;
	private int mSpace; 
	
	/**
	 * X position of the selection marker in pixels; mSaveOffset keeps its value at ACTION_DOWN so
	 * that a drag is measured from there.
	 */
	private int mDrawOffset ;
	private int mSaveOffset ;
	private int leftOffset;
	private int rightOffset;
	/**
	 * Day whose distance is printed, 0 to 6, derived from mDrawOffset in onTouchEvent.
	 */
	private int selectIndex ;
	private int topOffset;
	private int textOffsetY;
	private int marginTop;
	private int lineSize;
	private int standardHeight;
	
	private LoadCallBack loadCallBack;
	
	private float maxData ;
	private float average;
	private float standard ;
	private int distance;
	private int pageCount ;
	
	private List<AllRecordData> mList;
	
	private String mColor[]  = {"#A83632" , "#2E68FF", "#1B7A43", "#242424" , "#000000" , "#B9BABB"  };
	/**
	 * Per-day gap in pixels from the top of the drawing area to the top of the bar, filled by
	 * setData; a larger gap means a shorter bar.
	 */
	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();

	/** 
	 * 单位设置 
	 * 0 英制 
	 * 非0 公制
	 * **/
	private int lengthunit=0;
	//=============================================================================
	//初始化
	
	public DistanceRecordWeekView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DistanceRecordWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Context context;
	public DistanceRecordWeekView(Context context) {
		super(context);
		// Only this constructor sets up the paint and stores the context that onDraw uses for the
		// unit strings.
		mPaint.setTextSize(12*TabSportsNewActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);

		this.context=context;
	}
	
	public void setMarginTop(int value){
		marginTop = value;
	}

	/**
	 * 设置界面的大小
	 * @param width
	 * @param height
	 */
	public void setContentSize(int width , int height){
		mContentWidth = width;
		mContentHeight = height ;
		Log.d(TAG , "==mContentWidth:" + mContentWidth );
		Log.d(TAG , "==mContentHeight:" + mContentHeight );
	}
	/**
	 * 设置间距 
	 * @param space
	 */
	public void setSpace(int space){
		mSpace = space;
		// Example: content width 800 and space 10 give mWidth (800 - 70) / 8 = 91, leftOffset 45
		// (the centre of day 0's bar) and rightOffset 800 - 91 - 10 = 699, the furthest right the
		// marker can be dragged.
		mWidth = (mContentWidth - mSpace *7)/8 ;
		mHeight =  mContentHeight ;
		leftOffset = mWidth/2;
		rightOffset = mContentWidth - mWidth - mSpace ;
		// topOffset is one tenth of the height; onDraw starts every bar at twice this, which
		// leaves room for the distance text.
		topOffset = mHeight /10;
		
		textOffsetY = (int) (10 * TabSportsNewDistanceWeekActivity.scale);
		lineSize = (int) (1 * TabSportsNewDistanceWeekActivity.scale);
		
		Log.d(TAG , "==mSpace:" + mSpace );
		Log.d(TAG , "==textOffsetY:" + textOffsetY );
		Log.d(TAG , "==lineSize:" + lineSize );
		Log.d(TAG , "==mWidth:" + mWidth );
		Log.d(TAG , "==mHeight:" + mHeight );
		Log.d(TAG , "==leftOffset:" + leftOffset );
		Log.d(TAG , "==rightOffset:" + rightOffset );
		Log.d(TAG , "==topOffset:" + topOffset );
	}
	
	/**
	 * 设置数据
	 * @param list
	 */
	public void setData(List<AllRecordData> list){
		
		// A preference value of "0" selects miles and any other non-null value selects kilometres;
		// a missing value keeps the previous unit.
		String sunit=(String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
		if(sunit!=null){
			if(sunit.equals("0")){//英制
				lengthunit=0;
			} else{
				lengthunit=1;
			}
		}
	
		
		mObj = new Object[list.size()] ;
		for(int i = 0 ; i < list.size() ;i++){
			mObj[i] = list.get(i);
		}
		

		float item = 0.0f;
		float total = 0.0f;
		maxData = 0;
		float dist = 0.0f;
		float distKm = 0f; //distance km
		for(int i = 0 ; i < mObj.length ;i++){
			
			AllRecordData ard=(AllRecordData) mObj[i];
			dist=(float) ard.dist;
			
			distKm = dist/1000.0f;
	
			// Cuts the kilometre value to two decimals through its string form: 3.4567 gives
			// "3.4567", the dot is at index 1, so substring(0, 4) is "3.45". A string like "3.4"
			// is shorter than the cut point and stays as it is, and values of zero or below skip
			// the cut.
			if (distKm>0){
		
				String strDist = Float.toString(distKm);

				Log.d(">>>>>", "----------strDist:"+ strDist);
				
				int index = strDist.indexOf(".")+3;
				if(index <= strDist.length()){
					String showDayDistance = strDist.substring(0, index);
					distKm = Float.parseFloat(showDayDistance);
				}
			}
	
			item = distKm;
			// maxData is reset before this loop, so it holds the largest value of this call only.
			if(item > maxData){
				maxData = item ;
			}
			total += item ;
		}
		// The average always divides by seven days, whatever the list length.
		average = total / 7;
		
		// stepHeight is cleared first, so onDraw uses the heights of the latest call.
		stepHeight.clear();
		// The second pass repeats the same two-decimal cut, so the heights use the same values
		// that produced maxData.
		for(int i = 0 ; i < mObj.length ;i++){	
			AllRecordData ard=(AllRecordData) mObj[i];
			dist=(float) ard.dist;
			distKm = dist/1000.0f;
			
			if (distKm>0){
				
				String strDist = Float.toString(distKm);

				Log.d(">>>>>", "----------strDist:"+ strDist);
				
				int index = strDist.indexOf(".")+3;
				if(index <= strDist.length()){
					String showDayDistance = strDist.substring(0, index);
					distKm = Float.parseFloat(showDayDistance);
				}
			}
			
			// h is the empty fraction above the bar: maxData 5 and 2.5 km give 0.5, and with
			// mHeight 200 and textOffsetY 20 the gap is 90 px. The largest day gets a gap of 0,
			// and when every day is 0, h stays 1 so every gap is full height.
			float h = 1.0f;
			if(maxData != 0){
				h = (maxData - distKm)/maxData;
			}
			int hh= (int)(h*(mHeight-textOffsetY));
			stepHeight.add(hh);
		}		
	}
	
	/**
	 * Places the goal line on the same scale as the bars: a standard at or above maxData gives a
	 * gap of 0 (the top), and before any data (maxData 0) the line sits halfway.
	 */
	public void setStandard(int standard){
		this.standard = standard;
		float  h = 0.5f;
		if(maxData != 0){
			if(maxData - standard >0){
				h = (maxData - standard)/maxData;
			}else{
				h = 0;
			}
		}
		int hh= (int)(h*(mHeight-textOffsetY));
		standardHeight = hh;
	}
	
	/**
	 * 加载的回调接口
	 */
	public interface LoadCallBack{
		public void load();
	}
	public void setLoadCallBack(LoadCallBack loadCallBack){
		this.loadCallBack = loadCallBack;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int index = 0;
		int left = 0, top = 0;
		for(int i = 0 ; i < 7 ; i ++){
			AllRecordData ard=(AllRecordData) mObj[i];
			double cur= ard.dist/1000.0 ;
			
			String strDist = Double.toString(cur);
			Log.d(">>>>>", "----------strDist:"+ strDist);
			
			index = strDist.indexOf(".") + 3;
			String showDayDistance = strDist;
			if(index <= strDist.length()){
				showDayDistance = strDist.substring(0, index);
				cur = Double.parseDouble(showDayDistance);
			}else{
				cur = Double.parseDouble(showDayDistance);
			}
			
			// Colour bands use the larger of maxData and the goal: with mMax 6, up to 2 km uses
			// mColor[0], up to 4 km uses mColor[1], and anything above uses mColor[2].
			float mMax;
			if(maxData>standard)
				mMax=maxData;
			else
				mMax=standard;
			
			//低于三分之一
			if(cur <= 0.33333334f * mMax){
				mPaint.setColor(Color.parseColor(mColor[0]));
			}else if(cur>0.33333334f * mMax && cur<=0.6666667f * mMax){
				mPaint.setColor(Color.parseColor(mColor[1]));
			}else{ //高于三分之二
				mPaint.setColor(Color.parseColor(mColor[2]));
			}
		
			left = i * (mWidth+mSpace)  ;
			// A bar starts two topOffsets plus the day's gap below the top and ends at marginTop.
			top = topOffset *2;
			
			top += stepHeight.get(i);
			
			//大于0  画棒形图
			if(cur > 0){
				//不能超过了边界
				if(top > marginTop){
					// Keeps the bar at least two pixels tall instead of letting its top pass the
					// baseline.
					top = marginTop -2;
				}
				canvas.drawRect(left , top  , left + mWidth , marginTop, mPaint);
			}
		
			
			//画选中指示线
			mPaint.setColor(Color.parseColor(mColor[5]));
			// The marker is redrawn at the same place on each pass of the loop, lineSize wide,
			// from the top down to the baseline.
			canvas.drawRect(mDrawOffset , 0 , mDrawOffset + lineSize , marginTop, mPaint);
			
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10*TabSportsNewDistanceWeekActivity.scale);
			// Each date label is centred under its bar at leftOffset + i * (mWidth + mSpace),
			// textOffsetY below the baseline.
			canvas.drawText(ard.date,leftOffset+ mWidth *i +mSpace * i , marginTop + textOffsetY, mPaint);
		}
		
		int textX = 0;
		// For days 0 to 3 the text starts just right of the marker; for days 4 to 6 it ends to the
		// marker's left, so it stays inside the view.
		if(selectIndex<4){
			mPaint.setTextAlign(Paint.Align.LEFT);
			textX = leftOffset+ mDrawOffset ;
		}else{
			mPaint.setTextAlign(Paint.Align.RIGHT);
			textX = leftOffset+ mDrawOffset  - textOffsetY*2;
		}
	
		AllRecordData ard=(AllRecordData) mObj[selectIndex];
		double dist = ard.dist/1000.0;
		// A day with zero distance prints no text; lengthunit 0 converts the kilometres to miles,
		// and any other value shows kilometres.
		if(ard.dist != 0 ){
			mPaint.setColor(Color.parseColor("#000000"));
			if(lengthunit==0){
				
				String strFormatData = TimesrUtils.getFormatData(String.valueOf(CommonUtil.KM2Mile(dist)));
		
				canvas.drawText(strFormatData+" "+context.getString(R.string.feetmiles),textX, textOffsetY*2, mPaint);
			} else{
				String strFormatData = TimesrUtils.getFormatData(String.valueOf(dist));
			
				canvas.drawText(strFormatData+" "+context.getString(R.string.km),textX, textOffsetY*2, mPaint);

			}
		}
	}
	
	//=============================================================================
	//触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("event.getX()  "+  event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int active = leftOffset + lineSize + mDrawOffset ;
				downX=(int) event.getX();
				downY = (int) event.getY();
				// The marker offset at touch-down is saved, so each move adds the total drag since
				// that point rather than a per-event delta.
				mSaveOffset = mDrawOffset ;
			
			break ;
		case MotionEvent.ACTION_MOVE :
			moveX=(int) event.getX();
			distance=moveX-downX;
			mDrawOffset = mSaveOffset + distance ;
			System.out.println("mDrawOffset" + mDrawOffset);
			// Dragging left of leftOffset snaps the marker to 0, the left edge of the chart; on
			// the right it cannot pass rightOffset.
			if(mDrawOffset  < leftOffset   ){
				mDrawOffset  = 0 ;
			}
			
			if(mDrawOffset  > rightOffset  ){
				mDrawOffset  = rightOffset;
			}
			
			// Adding leftOffset picks the bar under the marker: with mWidth 91 and mSpace 10, an
			// offset of 160 gives (160 + 45) / 101 = 2.
			selectIndex = (mDrawOffset +leftOffset )/(mWidth+mSpace);
			if(selectIndex  >6  ){
				selectIndex   = 6 ;
			}
			
			postInvalidate();
			break ;
		case MotionEvent.ACTION_UP:
			System.out.println("mDrawOffset--------------" + mDrawOffset);
			break;
		default:
			break;
		}
		super.onTouchEvent(event);
		// Returning true claims the whole gesture, so MOVE events keep arriving after DOWN.
		return true;
	}
	

}
