package cn.selnorex.pedometer.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import apps.utils.PublicData;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class UnitSwitchPopTest {

	/** Turns the popup's unit wheel (the pops give it id 3) to the unit, as a hand would. */
	private static void switchUnit(PopupWindow pop, int unit) {
		((WheelView) pop.getContentView().findViewById(3)).setCurrentItem(unit, true);
		// Two seconds let the animated scroll finish and its listeners run before the values are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void switchingUnitsAtTheWheelsEndsStaysOnTheirRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 200.5 kg, the last row of the kg wheel, is 442.0 lbs, the last row of the lbs wheel
		NewWeightPop weight = new NewWeightPop(activity, PublicData.arrWeight_Int, 170, null, 5, null, 1, 8, null);
		// Unit 0 is lbs and unit 1 is kg, as on the height wheel with feet and cm.
		switchUnit(weight, 0);
		assertEquals("442.0 lbs", PublicData.arrWeightlbs_Int[PublicData.weightVal_int] + PublicData.arrWeight_Dec[PublicData.weightVal_dec]
				+ " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);
		switchUnit(weight, 1);
		// Going back to kg shows only the whole kg wheel.
		assertEquals("200 kg", PublicData.arrWeight_Int[PublicData.weightVal_int] + " " + PublicData.arrWeightUnit[PublicData.weightVal_unit]);

		// 250.0 cm is shown as the tallest feet, 7' 2"; back in cm that is 218
		NewHeightPop height = new NewHeightPop(activity, PublicData.arrHeight_Int, 160, null, 0, null, 1, 8, null);
		// Unit 0 shows feet and inches.
		switchUnit(height, 0);
		assertEquals("7'2\"", PublicData.arrHeightFt_Int[PublicData.heightVal_int] + PublicData.arrHeightFt_Dec[PublicData.heightVal_dec]);
		// Back in cm, 7'2" becomes 218.
		switchUnit(height, 1);
		assertEquals("218 cm", PublicData.arrHeight_Int[PublicData.heightVal_int] + " " + PublicData.arrHeightUnit[PublicData.heightVal_unit]);
	}
}
