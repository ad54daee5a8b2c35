/*
 * Stand-in for the NumericWheelAdapter of the kankan "android-wheel" library, which no registry
 * serves; written from the app's callers. The items are the numbers minValue..maxValue, each
 * written with a String.format pattern such as "%02d".
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, numbers(minValue, maxValue, format));
	}

	private static String[] numbers(int minValue, int maxValue, String format) {
		String[] items = new String[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < items.length; i++) {
			// A null format throws here. The library writes the plain number.
			items[i] = String.format(format, minValue + i);
		}
		return items;
	}
}
