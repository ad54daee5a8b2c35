/*
 * Checks that PublicData.isBindingPedometer follows the MAC_KEY setting in Robolectric's
 * application context: false before any address is stored, true once one is saved, and false again
 * after the setting is overwritten with an empty string.
 */
package apps.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class PublicDataTest {

	@Test
	public void aBandIsBoundOnceItsAddressIsSavedAndNoLongerOnceItIsCleared() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(PublicData.isBindingPedometer(context, 3));
		ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "C4:BE:84:01:02:03");
		assertTrue(PublicData.isBindingPedometer(context, 3));
		// The boolean overload is checked too, and it agrees with the int one while an address is
		// saved.
		assertTrue(PublicData.isBindingPedometer(context, false));
		// unbinding stores an empty address
		ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
		assertFalse(PublicData.isBindingPedometer(context, false));
	}
}
