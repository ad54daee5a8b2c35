/*
 * Drives the app's wheel popups with simulated touch drags under Robolectric and checks what they
 * report: the goal popup's scroll and click listeners, and the height and weight popups, whose
 * picks are read back from PublicData's index fields and tables. Both helpers lay a popup out and
 * turn one of its wheels, and each turn waits on the main looper before anything is asserted.
 */
package cn.selnorex.pedometer.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apps.utils.PublicData;

import cn.l28t.selnorex.pedometer.activity.R;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WheelPopupTest {
	private static final int VISIBLE = 8; // what the app's callers pass

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Lays the popup's view out on a 480 x 800 screen and returns its wheel with that id. */
	public static WheelView wheel(PopupWindow pop, int id) {
		// Without a measure and layout the wheel's height stays 0, and turn would then drag by 0
		// pixels.
		View content = pop.getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		return (WheelView) content.findViewById(id);
	}

	/** Drags the wheel up by rows (down when negative), holds still, lets go and lets it settle. */
	public static void turn(WheelView wheel, float rows) {
		float y = wheel.getHeight() / 2f;
		// One row is the wheel's height split into VISIBLE rows: with a height of 400 and 2.3
		// rows, the finger goes from 200 to 85.
		float to = y - rows * wheel.getHeight() / VISIBLE;
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, to, 0));
		// The same point again 600 ms later means the finger has held still before it lifts.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
		// Runs two simulated seconds of main-looper work, so the wheel can settle and call its
		// listeners before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aTurnOfTheGoalWheelIsToldToItsListenerAndSaveReachesTheCaller() {
		String[] steps = {"1000", "2000", "3000", "4000", "5000", "6000", "7000", "8000", "9000", "10000"};
		final List<String> told = new ArrayList<String>();
		SelectWheelPopupWindow2 pop = new SelectWheelPopupWindow2(activity, steps, VISIBLE, 6,
				new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
						told.add("started");
					}

					public void onScrollingFinished(WheelView wheel) {
						told.add("finished " + steps[wheel.getCurrentItem()]);
					}
				}, null, new View.OnClickListener() {
					public void onClick(View v) {
						told.add(v.getId() == R.id.WheelSave ? "save" : "cancel");
					}
				});
		WheelView wheel = wheel(pop, R.id.select_wheel);
		// From row 6, the expected 9000 (index 8) shows that 2.3 rows rest on 2, and the turn down
		// 5 then lands on index 3, which is 4000.
		turn(wheel, 2.3f); // comes to rest on the nearest row
		turn(wheel, -5);
		pop.getContentView().findViewById(R.id.WheelSave).performClick();
		assertEquals("[started, finished 9000, started, finished 4000, save]", told.toString());
		// a drag past the end stops on the last item
		turn(wheel, 20);
		// Index 3 plus 20 would be 23, but the ten-item wheel stops at index 9.
		assertEquals(9, wheel.getCurrentItem());
	}

	private static String height() {
		// A unit index of 0 picks the feet-and-inches tables and any other the centimetre tables,
		// and weight() does the same with the pound table.
		String[] whole = PublicData.heightVal_unit == 0 ? PublicData.arrHeightFt_Int : PublicData.arrHeight_Int;
		String[] part = PublicData.heightVal_unit == 0 ? PublicData.arrHeightFt_Dec : PublicData.arrHeight_Dec;
		return whole[PublicData.heightVal_int] + part[PublicData.heightVal_dec] + " "
				+ PublicData.arrHeightUnit[PublicData.heightVal_unit];
	}

	private static String weight() {
		String[] whole = PublicData.weightVal_unit == 0 ? PublicData.arrWeightlbs_Int : PublicData.arrWeight_Int;
		return whole[PublicData.weightVal_int] + PublicData.arrWeight_Dec[PublicData.weightVal_dec] + " "
				+ PublicData.arrWeightUnit[PublicData.weightVal_unit];
	}

	@Test
	public void aHeightAndAWeightPickedInCmKgAndFeetLbsArePublished() {
		// the pops number their wheels 1 (whole part), 2 (fraction) and 3 (unit)
		NewHeightPop heightPop = new NewHeightPop(activity, PublicData.arrHeight_Int, 80, null, 0, null, 1, VISIBLE, null);
		// The whole part goes from row 80 to 85, shown as 175, and the fraction from 0 to 4, which
		// gives 175.4.
		turn(wheel(heightPop, 1), 5);
		turn(wheel(heightPop, 2), 4);
		assertEquals("175.4 cm", height());
		turn(wheel(heightPop, 3), -1);
		assertEquals("5'9\" ft in", height());
		turn(wheel(heightPop, 1), 1);
		turn(wheel(heightPop, 2), 1);
		assertEquals("6'10\" ft in", height());
		turn(wheel(heightPop, 3), 1);
		assertEquals("208.0 cm", height());

		NewWeightPop weightPop = new NewWeightPop(activity, PublicData.arrWeight_Int, 40, null, 0, null, 1, VISIBLE, null);
		turn(wheel(weightPop, 1), 2);
		turn(wheel(weightPop, 2), 5);
		assertEquals("72.5 kg", weight());
		turn(wheel(weightPop, 3), -1);
		assertEquals("159.8 lbs", weight());
		// From 159.8, nine rows down on the whole part gives 150, and one row up on the fraction
		// turns .8 into .9.
		turn(wheel(weightPop, 1), -9);
		turn(wheel(weightPop, 2), 1);
		assertEquals("150.9 lbs", weight());
		turn(wheel(weightPop, 3), 1);
		assertEquals("68.0 kg", weight());
	}
}
