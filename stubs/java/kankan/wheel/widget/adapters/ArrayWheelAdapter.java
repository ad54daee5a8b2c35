/*
 * Stand-in for the ArrayWheelAdapter of the kankan "android-wheel" library, which no registry
 * serves; written from the app's callers. Gives a WheelView its items: each is shown in a view
 * inflated from the item layout (setItemResource), its text in the view setItemTextResource names,
 * or in a plain centred TextView when no layout is set.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
	private static final int DEFAULT_TEXT_SIZE = 20; // sp, for the plain TextView

	private final Context mContext;
	private final T[] mItems;
	private int mItemResource;     // 0: a plain TextView
	private int mItemTextResource; // 0: the item view is the TextView itself

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		// Null items count as zero here; the library's adapter would throw.
		return mItems == null ? 0 : mItems.length;
	}

	/** A new view showing the item at index. */
	public View getItem(int index) {
		View view;
		TextView text;
		if (mItemResource != 0) {
			view = LayoutInflater.from(mContext).inflate(mItemResource, null);
			text = (TextView) (mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view);
		} else {
			text = new TextView(mContext);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
			view = text;
		}
		text.setText(String.valueOf(mItems[index]));
		return view;
	}
}
