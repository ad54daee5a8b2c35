package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.view.View;

import kankan.wheel.widget.OnWheelScrollListener;

/**
 * SelectWheelPopupWindow whose Cancel and Save go to the caller's click listener, which tells them
 * apart by R.id.WheelCancel and R.id.WheelSave and closes the popup itself. dismissListener (may
 * be null) is told whenever the popup closes.
 */
public class SelectWheelPopupWindow2 extends SelectWheelPopupWindow {

	public SelectWheelPopupWindow2(Activity context, String[] items, int visibleItems, int currentItem,
			OnWheelScrollListener wheelScrollListener, OnDismissListener dismissListener,
			View.OnClickListener itemsOnClick) {
		super(context, items, visibleItems, currentItem, wheelScrollListener);
		// A null dismissListener leaves nothing to be told on close.
		setOnDismissListener(dismissListener);
		// This replaces the base class's closing listener. The buttons no longer dismiss on their
		// own, so itemsOnClick must call dismiss().
		btn_save.setOnClickListener(itemsOnClick);
		btn_Cancel.setOnClickListener(itemsOnClick);
	}

	/** Puts the wheel back on an item, e.g. the saved one on Cancel. */
	public void setWheelCurrentItem(int current) {
		wheelView.setCurrentItem(current);
	}
}
