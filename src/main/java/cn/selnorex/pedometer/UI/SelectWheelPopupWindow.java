package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.l28t.selnorex.pedometer.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom popup with one wheel over the given items, starting on currentItem, and Cancel and Save
 * buttons that close it. The caller's scroll listener hears every turn of the wheel.
 */
public class SelectWheelPopupWindow extends PopupWindow {
	protected WheelView wheelView;
	protected Button btn_save;
	protected Button btn_Cancel;

	/**
	 * currentItem is an index into items. visibleItems is how many rows the wheel shows at once.
	 */
	public SelectWheelPopupWindow(Activity context, String[] items, int visibleItems, int currentItem,
			OnWheelScrollListener wheelScrollListener) {
		super(context);
		// Inflated without a parent, so the root's layout params are ignored. Width and height are
		// set below instead.
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.wheel_select_view, null);

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		wheelView = (WheelView) mMenuView.findViewById(R.id.select_wheel);
		wheelView.setViewAdapter(adapter);
		wheelView.setVisibleItems(visibleItems);
		wheelView.setCurrentItem(currentItem);
		wheelView.addScrollingListener(wheelScrollListener);

		// Both buttons only close the popup. Whatever value was picked reaches the caller solely
		// through the scroll listener.
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		// These are protected so that SelectWheelPopupWindow2 can replace their listeners after
		// this constructor has set them.
		btn_save = (Button) mMenuView.findViewById(R.id.WheelSave);
		btn_Cancel = (Button) mMenuView.findViewById(R.id.WheelCancel);
		btn_save.setOnClickListener(close);
		btn_Cancel.setOnClickListener(close);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable with a background: a touch outside closes it
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour with alpha 0xb0 (176 of 255, about 69%) over black, so a dark translucent
		// backdrop.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
