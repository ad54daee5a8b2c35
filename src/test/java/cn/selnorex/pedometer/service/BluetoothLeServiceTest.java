/*
 * Drives BluetoothLeService against a Band object under Robolectric: it connects to the band's
 * address and sends raw command frames with sendDataToPedometer. It then reads back the broadcasts
 * the service sent. Each test gets a fresh band and a created service, and the service is
 * destroyed afterwards. Main-looper idling runs the connection and answer callbacks in between.
 */
package cn.selnorex.pedometer.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.band.Band;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

	/**
	 * Its fields show what the service's commands changed, such as stepGoal.
	 */
	private Band band;
	private ServiceController<BluetoothLeService> controller;
	private BluetoothLeService service;

	@Before
	public void setUp() {
		band = new Band();
		controller = Robolectric.buildService(BluetoothLeService.class).create();
		service = controller.get();
		// Static, so they are set before every test rather than left as an earlier test wrote
		// them.
		BluetoothLeService.NeedSynTime = false;
		BluetoothLeService.SendTimeOut = true;
	}

	@After
	public void tearDown() {
		// Destroying the service runs its teardown before the next test builds a new one.
		controller.destroy();
	}

	private List<Intent> broadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow application records every broadcast in the order sent, from all earlier steps
		// of the test.
		return shadowOf(app).getBroadcastIntents();
	}

	private List<String> actions() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : broadcasts()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private void connect() {
		assertTrue(service.connect(Band.ADDRESS));
		// Connection and service discovery arrive through main-looper callbacks, so they are run
		// before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectsToTheBandAndFindsItsService() {
		connect();
		assertEquals(Arrays.asList(BluetoothLeService.ACTION_GATT_CONNECTED,
				BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED), actions());
		assertTrue(BluetoothLeService.isConnected);
		assertEquals(Band.NAME, BluetoothLeService.bluetoothdevice.getName());
	}

	@Test
	public void aCommandReachesTheBandAndItsAnswerComesBack() {
		connect();
		// step goal 8000 = 0x1F40, low byte first
		service.sendDataToPedometer(new byte[] { 0x6E, 0x01, 0x0D, 0x40, 0x1F, 0x00, 0x00, (byte) 0x8F });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8000, band.stepGoal);
		// The last broadcast is the band's answer to the command just sent.
		Intent answer = broadcasts().get(broadcasts().size() - 1);
		assertEquals(BluetoothLeService.ACTION_DATA_AVAILABLE, answer.getAction());
		assertArrayEquals(new byte[] { 0x6E, 0x01, 0x01, 0x0D, 0x00, (byte) 0x8F },
				answer.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
	}

	@Test
	public void anUnansweredCommandTimesOut() {
		connect();
		// no end byte: the band drops the frame
		service.sendDataToPedometer(new byte[] { 0x6E, 0x01, 0x03, 0x03 });
		// Advances the main looper's clock by the timeout, so the timeout task runs without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothLeService.SEND_TIMEOUT_MS));
		assertEquals(BluetoothLeService.ACTION_GATT_TIMEOUT, actions().get(actions().size() - 1));
	}
}
