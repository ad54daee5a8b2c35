/*
 * Shows a bottom popup with three wheels for year, month and day, all reporting to one scroll
 * listener. The constructor builds the year and month wheels from the given arrays, then calls
 * updateDays to fill the day wheel with only as many days as the chosen month has, and only after
 * that applies the initial day index. updateDays must run again whenever the year or month wheel
 * changes, or the day list goes out of step. A touch released above the popup's layout dismisses
 * it.
 */
package cn.selnorex.pedometer.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.l28t.selnorex.pedometer.activity.R;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class BirthdayWheelPopupWindow extends PopupWindow {
	private View mMenuView;
	private WheelView wheelYearView;
	private WheelView wheelMonthView;
	private WheelView wheelDayView;
	private Activity context;
	private ArrayWheelAdapter<String> dayAdapter;
	private String[] arrDay;
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams") 
	public BirthdayWheelPopupWindow(Activity context,String[] arrYear,int yearIndex,String[] arrMonth,int monthIndex,String[] arrDay,int dayIndex,int value,OnWheelScrollListener scrollListener){
		super(context);
		this.context = context;
		this.arrDay = arrDay;
		    mMenuView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_birthday_view, null);
		    wheelYearView = (WheelView)mMenuView.findViewById(R.id.year);
		    wheelMonthView = (WheelView)mMenuView.findViewById(R.id.month);
		    wheelDayView = (WheelView)mMenuView.findViewById(R.id.day);
		    ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<>(context,arrYear);
		    yearAdapter.setItemResource(R.layout.wheel_text_item);
		    yearAdapter.setItemTextResource(R.id.text);
		    wheelYearView.setViewAdapter(yearAdapter);
		    wheelYearView.setVisibleItems(value);
		    wheelYearView.setCurrentItem(yearIndex);
		    wheelYearView.addScrollingListener(scrollListener);
		    // The fixed ids 1, 2 and 3 let the shared listener tell which wheel scrolled.
		    wheelYearView.setId(1);

		    ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<>(context,arrMonth);
			monthAdapter.setItemResource(R.layout.wheel_text_item);
		    monthAdapter.setItemTextResource(R.id.text);
		    wheelMonthView.setViewAdapter(monthAdapter);
		    wheelMonthView.setVisibleItems(value);
		    wheelMonthView.setCurrentItem(monthIndex);
		    wheelMonthView.addScrollingListener(scrollListener);
		    wheelMonthView.setId(2);
		    // The day adapter must exist before the day wheel's rows and selection are set.
		    updateDays();
		    wheelDayView.setVisibleItems(value);
		    wheelDayView.setCurrentItem(dayIndex);
		    wheelDayView.addScrollingListener(scrollListener);
		    wheelDayView.setId(3);
	    //set the popup's view
	    this.setContentView(mMenuView);
	    //set the popup's width
	    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    //set the popup's height
	    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    //make the popup focusable
	    this.setFocusable(true);
	    //set the popup's animation style
	    this.setAnimationStyle(R.style.AnimBottom);
	    //instance a ColorDrawable
	    ColorDrawable dw = new ColorDrawable(0xb0000000);
	    //set the popup's background
	    this.setBackgroundDrawable(dw);
	    // Any release above the top of pop_layout closes the popup, and every touch on this view
	    // is consumed.
	    mMenuView.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            int height = mMenuView.findViewById(R.id.pop_layout).getTop();
	            int y=(int) event.getY();
	            if(event.getAction()==MotionEvent.ACTION_UP){
	                if(y<height){
	                                dismiss();
	                }
	            }                 
	            return true;
	        }
	    });

	}
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Pinning the day to 1 before changing year and month stops a current date such as the
        // 31st from rolling into the next month when the new month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Wheel indexes map to calendar values: year index 10 is 2000, and month index 1 is
        // February, since Calendar months count from 0.
        calendar.set(Calendar.YEAR, wheelYearView.getCurrentItem() + 1990);
        calendar.set(Calendar.MONTH, wheelMonthView.getCurrentItem());
        // February 2000 gives 29, so the day list is cut to the first 29 entries of arrDay.
        int maxDays1 = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new ArrayWheelAdapter<String>(context,Arrays.copyOf(arrDay,maxDays1));
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        wheelDayView.setViewAdapter(dayAdapter);
        // A selected 31st becomes the last valid day, so switching to February 2001 moves it to
        // index 27, the 28th; the change is animated.
        int curDay = Math.min(maxDays1, wheelDayView.getCurrentItem() + 1);
        wheelDayView.setCurrentItem(curDay - 1, true);
	}

}
