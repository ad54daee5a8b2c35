/*
 * Shows a bottom popup with three buttons, sleepWheelStart, sleepWheelAdd and sleepWheelCancel,
 * which all share the caller's single click listener; a release above the panel dismisses it.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * 弹出选择框
 */
public class NewSleepPop extends PopupWindow {

	private Button sleepWheelStart = null;
	private Button sleepWheelAdd = null;
	private Button sleepWheelCancel = null;
	private View mMenuView;
	
	private Activity context;
	public NewSleepPop(Activity context2, View.OnClickListener itemsOnClick) {

		super(context2);
		this.context = context2;
		
		LayoutInflater inflater = (LayoutInflater) context2.getSystemService("layout_inflater");
		mMenuView = inflater.inflate(R.layout.wheel_sleep_view, null);
		
		//获取控件引用
		sleepWheelStart = (Button) mMenuView.findViewById(R.id.sleepWheelStart);
		sleepWheelAdd = (Button) mMenuView.findViewById(R.id.sleepWheelAdd);
		sleepWheelCancel = (Button) mMenuView.findViewById(R.id.sleepWheelCancel);
		//监听事件
		sleepWheelStart.setOnClickListener(itemsOnClick);
		sleepWheelAdd.setOnClickListener(itemsOnClick);
		sleepWheelCancel.setOnClickListener(itemsOnClick);
		
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only a release above the top edge of pop_layout dismisses the popup; touches are
				// always consumed, so nothing under mMenuView receives them.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
