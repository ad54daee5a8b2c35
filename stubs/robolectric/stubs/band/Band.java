/*
 * Stand-in for the pedometer wristband, a Bluetooth LE device that is not rebuilt here. Through
 * Robolectric's Bluetooth shadows it is a remote device named L28T... with the service and the two
 * characteristics whose UUIDs BluetoothLeService names. It accepts the app's GATT connection, takes
 * the commands written to it and answers them by notification, from its own state: the steps and
 * sleep it has counted, the settings, goals and alerts written to it, its clock, firmware and ids.
 *
 * Frames are 6E 01, a command byte, its data, 8F. A setting is answered 6E 01 01 cmd status 8F
 * (status 0 done, 1 refused). Reads: 03 02 hardware version and 04 01 serial number (24-byte
 * frames, code 08 and 04, 20 ASCII bytes), 03 03 firmware (6E 01 09 major minor 00 8F),
 * 50 01 the steps counted, one frame per hour (6E 01 50 year-lo year-hi month day hour, steps,
 * metres, kcal as low-high byte pairs, 8F), 51 01 the sleep marks (6E 01 51 type, seconds since 1970 on
 * its wall clock in four bytes low first, 8F); both end with the acknowledgement of 50 or 51.
 */
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.selnorex.pedometer.service.BluetoothLeService;

public class Band {
	public static final String ADDRESS = "C4:BE:84:28:00:01";
	public static final String NAME = "L28T-Band01";

	public String serialNumber = "L28T0000000000000001";
	public String hardwareVersion = "L28T-HW-B           ";
	public int firmwareMajor = 1;
	public int firmwareMinor = 20;

	// Written by the app
	public int sex = -1, birthYear, birthMonth, birthDay, heightCm = 170, weight = 7000;
	public int stepGoal, calorieGoal, distanceGoal;
	public int displayFormat = -1, language = -1, brightness = -1, pushMode = -1, notificationSwitches = -1;
	public int[] autoSleep;
	public byte[] inactivity;
	public boolean remindersCleared;
	public boolean inSleepMode;
	/** The incoming call on show, null once it ends. */
	public String caller;
	/** Alerts on show by kind (01 mail, 02 missed calls, 04 calendar, 08 messages, 20 social): count. */
	public final Map<Integer, Integer> alerts = new HashMap<>();

	// Counted by the band, on its own clock
	private final TreeMap<Long, Integer> mHourSteps = new TreeMap<>();
	private final List<long[]> mSleepMarks = new ArrayList<>();
	private long mClockOffset = 0;

	private final BluetoothAdapter mAdapter;
	private final BluetoothDevice mDevice;
	private final BluetoothGattService mService;
	private final BluetoothGattCharacteristic mWrite;
	private final BluetoothGattCharacteristic mNotify;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Link mLink;

	public Band() {
		Context context = RuntimeEnvironment.getApplication();
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(mAdapter).setEnabled(true);
		mDevice = mAdapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice device = shadowOf(mDevice);
		device.setName(NAME);
		device.setGattConnectionInterceptor(this::accept);

		mService = new BluetoothGattService(BluetoothLeService.UUID_PEDOMETER_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		mWrite = new BluetoothGattCharacteristic(BluetoothLeService.UUID_PEDOMETER_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		mNotify = new BluetoothGattCharacteristic(BluetoothLeService.UUID_PEDOMETER_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		mNotify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		mService.addCharacteristic(mWrite);
		mService.addCharacteristic(mNotify);
	}

	/** The wearer walks: the steps count in the band's current hour. */
	public void walk(int steps) {
		Calendar hour = now();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		mHourSteps.merge(hour.getTimeInMillis(), steps, Integer::sum);
	}

	/** The band marks a sleep stage now: 0 deep, 1 light, 2 awake (16 bed and 17 up come from sleep mode). */
	public void sleepStage(int type) {
		Calendar now = now();
		// the band keeps no zone: its seconds count on its wall clock
		long wall = now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
		mSleepMarks.add(new long[] { type, wall / 1000 });
	}

	/** Shows the band to the phone's running LE scans. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(mAdapter).getLeScanCallbacks()) {
			scan.onLeScan(mDevice, -60, new byte[0]);
		}
	}

	public Calendar now() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis() + mClockOffset);
		return now;
	}

	private void accept(BluetoothGatt gatt) {
		final Link link = new Link(gatt);
		mLink = link;
		mHandler.post(() -> {
			if (link == mLink && !link.shadow.isClosed()) {
				link.shadow.notifyConnection(ADDRESS);
			}
		});
	}

	/** One GATT connection: the band sits between the shadow GATT and the app's callback. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final ShadowBluetoothGatt shadow;
		final BluetoothGattCallback app;
		boolean notifying;

		Link(BluetoothGatt gatt) {
			this.gatt = gatt;
			shadow = shadowOf(gatt);
			app = shadow.getGattCallback();
			shadow.setGattCallback(this);
			shadow.addDiscoverableService(mService);
			shadow.allowCharacteristicNotification(mNotify);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicWrite(g, characteristic, status);
			if (characteristic == mWrite) {
				take(characteristic.getValue().clone());
			}
		}
	}

	private void take(byte[] c) {
		if (c.length < 4 || c[0] != 0x6E || c[1] != 0x01 || c[c.length - 1] != (byte) 0x8F) {
			return;
		}
		int cmd = c[2] & 0xFF;
		switch (cmd) {
		case 0x03:
			if (c[3] == 0x02) {
				answer(textFrame(0x08, hardwareVersion));
			} else if (c[3] == 0x03) {
				answer(frame(0x09, firmwareMajor, firmwareMinor, 0x00));
			} else {
				ack(cmd, 1);
			}
			break;
		case 0x04:
			answer(textFrame(0x04, serialNumber));
			break;
		case 0x0C:
		case 0x12:
			sex = c[3];
			birthYear = u16(c, 4);
			birthMonth = c[6];
			birthDay = c[7];
			heightCm = c[8] & 0xFF;
			weight = u16(c, 9);
			ack(cmd, 0);
			break;
		case 0x0D:
			stepGoal = u16(c, 3) + (u16(c, 5) << 16);
			ack(cmd, 0);
			break;
		case 0xA2:
			if (c[3] == 0x01) {
				calorieGoal = u16(c, 4) + (u16(c, 6) << 16);
			} else {
				distanceGoal = u16(c, 4) + (u16(c, 6) << 16);
			}
			ack(cmd, 0);
			break;
		case 0x15:
			Calendar set = Calendar.getInstance();
			set.clear();
			set.set(u16(c, 3), c[5] - 1, c[6], c[7], c[8], c[9]);
			mClockOffset = set.getTimeInMillis() - System.currentTimeMillis();
			ack(cmd, 0);
			break;
		case 0x21:
			remindersCleared = true;
			ack(cmd, 0);
			break;
		case 0x34:
			displayFormat = c[3] & 0xFF;
			ack(cmd, 0);
			break;
		case 0x35:
			language = c[3];
			ack(cmd, 0);
			break;
		case 0x36:
			if (c[3] == 0x20) {
				if (inSleepMode) {
					answer(frame(0x1B, 0x01, 0x00, 0x00, 0x00));
					break;
				}
				inSleepMode = true;
				sleepStage(16);
			} else if (c[3] == 0x40) {
				if (inSleepMode) {
					sleepStage(17);
				}
				inSleepMode = false;
			} else {
				autoSleep = new int[] { c[3], c[4], c[5], c[6] };
			}
			ack(cmd, 0);
			break;
		case 0x37:
			brightness = c[3];
			ack(cmd, 0);
			break;
		case 0x43:
			inactivity = Arrays.copyOfRange(c, 3, c.length - 1);
			ack(cmd, 0);
			break;
		case 0x50:
			for (Map.Entry<Long, Integer> hour : mHourSteps.entrySet()) {
				answer(stepsFrame(hour.getKey(), hour.getValue()));
			}
			ack(cmd, 0);
			break;
		case 0x51:
			for (long[] mark : mSleepMarks) {
				long t = mark[1];
				answer(frame(0x51, (int) mark[0], (int) t, (int) (t >> 8), (int) (t >> 16), (int) (t >> 24)));
			}
			ack(cmd, 0);
			break;
		case 0xB0:
			pushMode = c[3];
			ack(cmd, 0);
			break;
		case 0xB2:
			int end = 3;
			while (end < c.length - 1 && c[end] != 0) {
				end++;
			}
			caller = new String(c, 3, end - 3, StandardCharsets.UTF_8);
			ack(cmd, 0);
			break;
		case 0xB3:
			if (c[3] == 0x01) {
				alerts.put(c[4] & 0xFF, c[5] & 0xFF);
			} else if (c[3] == 0x02 && c[4] == 0x40) {
				caller = null;
			}
			ack(cmd, 0);
			break;
		case 0xB4:
			notificationSwitches = c[3] & 0xFF;
			ack(cmd, 0);
			break;
		default:
			ack(cmd, 1);
			break;
		}
	}

	/** Distance from a stride of 0.415 of the height, energy from weight and distance. */
	private byte[] stepsFrame(long hourStart, int steps) {
		Calendar hour = Calendar.getInstance();
		hour.setTimeInMillis(hourStart);
		int metres = steps * heightCm * 415 / 100000;
		int kcal = (int) (metres / 1000.0 * weight / 100.0 * 1.036);
		int year = hour.get(Calendar.YEAR);
		return frame(0x50, year, year >> 8, hour.get(Calendar.MONTH) + 1, hour.get(Calendar.DAY_OF_MONTH),
				hour.get(Calendar.HOUR_OF_DAY), steps, steps >> 8, metres, metres >> 8, kcal, kcal >> 8);
	}

	private void ack(int cmd, int status) {
		answer(frame(0x01, cmd, status));
	}

	/** Notifies the frame on the current link, after the write that caused it, as the radio would. */
	private void answer(final byte[] frame) {
		final Link link = mLink;
		mHandler.post(() -> {
			if (link == mLink && link.notifying && link.shadow.isConnected()) {
				mNotify.setValue(frame);
				link.app.onCharacteristicChanged(link.gatt, mNotify, frame);
			}
		});
	}

	private static byte[] frame(int... body) {
		byte[] f = new byte[body.length + 3];
		f[0] = 0x6E;
		f[1] = 0x01;
		for (int i = 0; i < body.length; i++) {
			f[i + 2] = (byte) body[i];
		}
		f[f.length - 1] = (byte) 0x8F;
		return f;
	}

	private static byte[] textFrame(int code, String text) {
		byte[] f = new byte[24];
		f[0] = 0x6E;
		f[1] = 0x01;
		f[2] = (byte) code;
		byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(ascii, 0, f, 3, Math.min(20, ascii.length));
		f[23] = (byte) 0x8F;
		return f;
	}

	private static int u16(byte[] c, int at) {
		return (c[at] & 0xFF) | (c[at + 1] & 0xFF) << 8;
	}
}
