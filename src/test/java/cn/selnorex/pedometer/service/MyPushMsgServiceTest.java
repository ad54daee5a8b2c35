/*
 * Runs MyPushMsgService against a bound BluetoothLeService and the band stub. It checks that a
 * ringing call, a missed call and a new text reach the band only while their switch is on. The
 * call log and SMS inbox are cursors whose counts the test sets; call states go through the
 * TelephonyManager shadow, and new texts go through a change notice on the inbox URI. Each step
 * idles the main looper so that the service's work has run before the band is read.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;

import apps.utils.ConfigHelper;
import stubs.band.Band;

@RunWith(RobolectricTestRunner.class)
public class MyPushMsgServiceTest {

	private ServiceController<BluetoothLeService> le;
	private ServiceController<MyPushMsgService> push;

	@After
	public void tearDown() {
		push.destroy();
		le.destroy();
	}

	private static void callState(TelephonyManager tm, int state, String number) throws InterruptedException {
		// the service skips call states less than half a second apart, on the system clock
		Thread.sleep(600);
		shadowOf(tm).setCallState(state, number);
	}

	/** Unread messages in the inbox, as the phone's provider counts them. */
	private static class Inbox extends BaseCursor {
		/**
		 * Starts at one unread message; each call to newMessage raises it by one.
		 */
		int unread = 1;

		@Override
		public int getCount() {
			return unread;
		}

		/**
		 * A no-op, so the service may close the cursor and still get the same object from every
		 * later query.
		 */
		@Override
		public void close() {
		}
	}

	private static void switches(Application app, boolean call, boolean missedCall, boolean message) {
		ConfigHelper.setSharePref(app, "setting", "NOTI_CALLSW_ITEM_KEY", call);
		ConfigHelper.setSharePref(app, "setting", "NOTI_MISCALLSW_ITEM_KEY", missedCall);
		ConfigHelper.setSharePref(app, "setting", "NOTI_SMSSW_ITEM_KEY", message);
	}

	private static void newMessage(Application app, Inbox inbox) {
		// Notifies the inbox URI and idles the looper, so the service has handled the change
		// before the caller asserts.
		inbox.unread++;
		app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callsAndMessagesReachTheBandOnlyWhenTheirSwitchIsOn() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Band band = new Band();
		ConfigHelper.setSharePref(app, "setting", "MAC_KEY", Band.ADDRESS);
		// the call log holds two missed calls not yet looked at
		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public void close() {
			}
		});
		Inbox inbox = new Inbox();
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		le = Robolectric.buildService(BluetoothLeService.class).create();
		// Registers le's binder, so a bind by the push service gets this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				le.get().onBind(null));
		push = Robolectric.buildService(MyPushMsgService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// Call and message switches on, missed-call switch off.
		switches(app, true, false, true);
		callState(tm, TelephonyManager.CALL_STATE_RINGING, "5550100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5550100", band.caller);
		callState(tm, TelephonyManager.CALL_STATE_IDLE, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two seconds of looper time the caller is cleared. Because its switch is off, no
		// missed-call alert is sent.
		assertNull(band.caller);
		assertNull(band.alerts.get(0x02));
		callState(tm, TelephonyManager.CALL_STATE_RINGING, "+15550100"); // international format
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+15550100", band.caller);
		callState(tm, TelephonyManager.CALL_STATE_IDLE, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		newMessage(app, inbox);
		// The inbox count went from 1 to 2, and the band receives that 2.
		assertEquals(Integer.valueOf(2), band.alerts.get(0x08));

		switches(app, false, true, false);
		callState(tm, TelephonyManager.CALL_STATE_RINGING, "5550101");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(band.caller);
		callState(tm, TelephonyManager.CALL_STATE_IDLE, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The missed-call alert carries 2, which is the count the call-log cursor gives.
		assertEquals(Integer.valueOf(2), band.alerts.get(0x02));
		newMessage(app, inbox);
		// The count is now 3, yet the band still holds 2, so no message alert went out.
		assertEquals(Integer.valueOf(2), band.alerts.get(0x08));
	}
}
