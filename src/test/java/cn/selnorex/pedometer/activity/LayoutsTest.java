package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		SleepTimeWheelPopupWindow pop = new SleepTimeWheelPopupWindow(activity, 5, 1, 22, 30, null,
				new View.OnClickListener() {
					public void onClick(View v) {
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

	@Test
	public void theCountryPageShowsItsTitleAndItsBackButtonCloses() {
		ActivityController<CountryActivity> controller = Robolectric.buildActivity(CountryActivity.class).setup();
		CountryActivity page = controller.get();
		assertEquals("Country", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertTrue(page.findViewById(R.id.lv_country) instanceof ListView);
		// the title bar's back button calls the activity's btn_return_clicked by its android:onClick
		ViewGroup bar = (ViewGroup) page.findViewById(R.id.title).getParent();
		bar.getChildAt(0).performClick();
		assertTrue(page.isFinishing());
	}
}
