/*
 * Checks that SleepTimeWheelPopupWindow, built over a plain Activity, inflates its layout: its
 * hour and minute wheels start on the values given, Save and Cancel reach the listener in click
 * order, Save carries its label, and the popup uses the bottom animation style.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.l28t.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.UI.SleepTimeWheelPopupWindow;
import kankan.wheel.widget.WheelView;

/** The app's layouts inflate with the views their code looks up, and their texts and clicks reach it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void theSleepTimePopupFindsItsWheelsAndButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> clicked = new ArrayList<String>();
		// Only 22 and 30 are checked, as the hour and minute wheels' items.
		SleepTimeWheelPopupWindow pop = new SleepTimeWheelPopupWindow(activity, 5, 1, 22, 30, null,
				new View.OnClickListener() {
					public void onClick(View v) {
						// An unexpected id is recorded as "?", so a stray click shows up in the
						// list.
						clicked.add(v.getId() == R.id.WheelSave ? "save" : v.getId() == R.id.WheelCancel ? "cancel" : "?");
					}
				});
		View content = pop.getContentView();
		// the popup renumbers its wheels 1, 2, 3 (day, hour, minute)
		assertEquals(22, ((WheelView) content.findViewById(2)).getCurrentItem());
		assertEquals(30, ((WheelView) content.findViewById(3)).getCurrentItem());
		content.findViewById(R.id.WheelSave).performClick();
		content.findViewById(R.id.WheelCancel).performClick();
		assertEquals("[save, cancel]", clicked.toString());
		assertEquals("Save", ((TextView) content.findViewById(R.id.WheelSave)).getText().toString());
		assertEquals(R.style.AnimBottom, pop.getAnimationStyle());
	}
}
