/*
 * Builds a popup that slides in from the bottom and holds three wheels for picking a sleep time as
 * a day (yesterday or today), an hour and a minute, plus save and cancel buttons. The caller
 * supplies the starting wheel positions, one scroll listener shared by all three wheels and one
 * click listener shared by both buttons. The chosen values come back through those callbacks, and
 * the setters let the caller move a wheel after construction.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.l28t.selnorex.pedometer.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 睡眠计时滚轮弹出框
 *
 */
public class SleepTimeWheelPopupWindow extends PopupWindow {
    private WheelView wheel_day = null;
    private WheelView wheel_hour = null;
    private WheelView wheel_minute = null;

    private Button btn_save = null, btn_Cancel = null;
    private View mMenuView;

    public SleepTimeWheelPopupWindow(Activity context, int visibleItems, int currentDayItem, int currentHourItem, int currentMinuteItem,
                                     final OnWheelScrollListener wheelScrollListener, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent because the popup, not a view tree, hosts it;
        // its width and height are set on the popup below.
        mMenuView = inflater.inflate(R.layout.wheel_time_sleep_view, null);

        //天小时、分钟滚轮
        String[] arrDay = {context.getString(R.string.Yesterday), context.getString(R.string.today1)};
        // Day wheel index 0 is yesterday and 1 is today, so currentDayItem should be 0 or 1.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, arrDay);
        wheel_day = (WheelView) mMenuView.findViewById(R.id.wheel_sleep_day);
        wheel_day.setViewAdapter(adapter);
        // Ids 1, 2 and 3 let the shared scroll listener tell which wheel moved, since all three
        // report to the same listener.
        wheel_day.setId(1);

        wheel_hour = (WheelView) mMenuView.findViewById(R.id.wheel_sleep_hour);
        // The range starts at zero, so an item index equals the hour it shows; two-digit
        // formatting shows 7 as "07".
        wheel_hour.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
        wheel_hour.setId(2);

        wheel_minute = (WheelView) mMenuView.findViewById(R.id.wheel_sleep_minute);
        // As with hours, the item index equals the minute shown, from 0 to 59.
        wheel_minute.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
        wheel_minute.setId(3);

        wheel_day.setVisibleItems(visibleItems);
        wheel_hour.setVisibleItems(visibleItems);
        wheel_minute.setVisibleItems(visibleItems);

        wheel_day.setCurrentItem(currentDayItem);
        wheel_hour.setCurrentItem(currentHourItem);
        wheel_minute.setCurrentItem(currentMinuteItem);

        wheel_day.addScrollingListener(wheelScrollListener);
        wheel_hour.addScrollingListener(wheelScrollListener);
        wheel_minute.addScrollingListener(wheelScrollListener);

        btn_save = (Button) mMenuView.findViewById(R.id.WheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.WheelCancel);

        // Both buttons share one listener, which must tell them apart by the id of the clicked
        // view.
        btn_save.setOnClickListener(itemsOnClick);
        btn_Cancel.setOnClickListener(itemsOnClick);


        this.setContentView(mMenuView);// 设置View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置高度
        this.setFocusable(true);// 设置可获取焦点

        // 弹出动画,底部出现
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明黑色
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);

    }

    /**
     * 设置滚轮天当前项
     * @param current
     */
    public void setWheelDayCurrentItem(int current) {
        // Uses the same index scheme as the constructor's currentDayItem: 0 for yesterday, 1 for
        // today.
        wheel_day.setCurrentItem(current);
    }

    /**
     * 设置滚轮小时当前项
     * @param current
     */
    public void setWheelHourCurrentItem(int current) {
        wheel_hour.setCurrentItem(current);
    }

    /**
     * 设置滚轮分钟当前项
     * @param current
     */
    public void setWheelMinuteCurrentItem(int current) {
        wheel_minute.setCurrentItem(current);
    }

}
