package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import apps.utils.Logger;

import java.util.Calendar;
import java.util.UUID;

/**
 * Holds the one Bluetooth LE link to the band for every screen and service that binds it.
 * Commands go to the band's write characteristic; the band answers by notifications on its
 * notify characteristic, which are broadcast as ACTION_DATA_AVAILABLE with the bytes in
 * EXTRA_DATA. With SendTimeOut on, a command left unanswered for SEND_TIMEOUT_MS is broadcast as
 * ACTION_GATT_TIMEOUT.
 */
public class BluetoothLeService extends Service {
	/**
	 * Action and extra names are matched by the receivers that use makeGattUpdateIntentFilter, so
	 * they must stay in step with it.
	 */
	private final static String TAG = "BluetoothLeService";

	public final static String ACTION_GATT_CONNECTED = "cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE";
	public final static String ACTION_GATT_TIMEOUT = "cn.l28t.selnorex.pedometer.service.ACTION_GATT_TIMEOUT";
	public final static String EXTRA_DATA = "cn.l28t.selnorex.pedometer.service.EXTRA_DATA";

	// The band's GATT service, its write and notify characteristics, and the standard
	// client configuration descriptor that turns notifications on.
	public final static UUID UUID_PEDOMETER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_PEDOMETER_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_PEDOMETER_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Counted from the last command sent; every send restarts it.
	 */
	public final static long SEND_TIMEOUT_MS = 5000;

	/** When set, the band's clock is set as soon as the link is ready. */
	public static boolean NeedSynTime = true;
	/** When set, an unanswered command is reported as ACTION_GATT_TIMEOUT. */
	public static boolean SendTimeOut = true;
	/**
	 * Static so other classes can read the link state without binding; all instances share these
	 * fields.
	 */
	public static BluetoothDevice bluetoothdevice = null;
	public static boolean isConnected = false;
	public static long lastSendCommandTime = 0;
	public static BluetoothDevice lastpairedble = null;
	public static String mDeviceAddress = null;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private boolean mServicesReady = false;
	private boolean mWaitingAnswer = false;
	/**
	 * Posts the timeout check on the main thread, whichever thread sends the command.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Ignores callbacks from a GATT that close() or connect() has dropped, so a late
			// disconnect of an old link cannot reset the state of the new one.
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Set before discovery ends; until the service is found, sendDataToPedometer drops
				// every command.
				isConnected = true;
				bluetoothdevice = gatt.getDevice();
				lastpairedble = bluetoothdevice;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				setDisconnected();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = getPedometerGattService();
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				Log.w(TAG, "pedometer service not found, status " + status);
				return;
			}
			// The link is ready once the band's notifications are on (onDescriptorWrite).
			BluetoothGattCharacteristic notify = service.getCharacteristic(UUID_PEDOMETER_NOTIFY);
			// Answers arrive only as notifications, so they are turned on before the link counts
			// as ready.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor config = notify.getDescriptor(UUID_CLIENT_CONFIG);
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(config);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// A failed descriptor write leaves the link connected but never ready, and sends no
			// SERVICES_DISCOVERED.
			if (status == BluetoothGatt.GATT_SUCCESS && UUID_CLIENT_CONFIG.equals(descriptor.getUuid())) {
				mServicesReady = true;
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				if (NeedSynTime) {
					// The clock command arms the timeout like any other command.
					sendDataToPedometer(timeBytes());
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (UUID_PEDOMETER_NOTIFY.equals(characteristic.getUuid())) {
				// Any notification counts as the answer, whichever command it follows.
				mWaitingAnswer = false;
				final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, characteristic.getValue());
				sendBroadcast(intent);
			}
		}
	};

	private final Runnable mTimeoutCheck = new Runnable() {
		@Override
		public void run() {
			// Clears the flag so one unanswered command gives only one ACTION_GATT_TIMEOUT.
			if (mWaitingAnswer && SendTimeOut) {
				mWaitingAnswer = false;
				Log.d(TAG, "no answer from the band");
				broadcastUpdate(ACTION_GATT_TIMEOUT);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			// The adapter stays null on a device without Bluetooth; connect() then returns false.
			mBluetoothAdapter = manager.getAdapter();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_AVAILABLE);
		intentFilter.addAction(ACTION_GATT_TIMEOUT);
		return intentFilter;
	}

	/**
	 * Connects to the band at address. When that link is up already, its services are announced
	 * again, so a caller waiting for ACTION_GATT_SERVICES_DISCOVERED goes on.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "no adapter or no address: " + address);
			return false;
		}
		// Same band and still linked: the existing GATT is reused. If discovery is still running,
		// onDescriptorWrite sends the broadcast later.
		if (mBluetoothGatt != null && address.equals(mDeviceAddress) && isConnected) {
			if (mServicesReady) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
			return true;
		}
		// Keeps at most one GATT open; it also broadcasts DISCONNECTED if a link was up.
		close();
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Set before connecting, so a second connect() to this address finds the link and reuses
		// it.
		mDeviceAddress = address;
		// With autoConnect false this is a direct attempt that fails, instead of waiting for the
		// band to appear.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Logger.d(TAG, "connecting to " + address);
		// True only means the attempt started; the link is up at ACTION_GATT_CONNECTED.
		return mBluetoothGatt != null;
	}

	/** Drops the link; the band stays known, so connect() can reach it again. */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
		// Android may drop the disconnect callback once the GATT is closed.
		if (isConnected) {
			setDisconnected();
		}
		// Cleared last; later callbacks from the closed GATT no longer match and are ignored.
		mBluetoothGatt = null;
	}

	/** Drops the link and forgets the band, as when it is unbound from the account. */
	public void real_close() {
		close();
		// Clears the address, so the next connect() builds a new GATT whatever the address.
		mDeviceAddress = null;
		bluetoothdevice = null;
		lastpairedble = null;
	}

	public BluetoothGattService getPedometerGattService() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getService(UUID_PEDOMETER_SERVICE);
	}

	/** Writes one command to the band; its answer comes back as ACTION_DATA_AVAILABLE. */
	public void sendDataToPedometer(byte[] data) {
		BluetoothGattService service = getPedometerGattService();
		// Without a link or the band's service, the command is dropped and no timeout is armed.
		if (data == null || service == null || !isConnected) {
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_PEDOMETER_WRITE);
		lastSendCommandTime = System.currentTimeMillis();
		mWaitingAnswer = true;
		// Only one check is pending at a time: after two commands 3 s apart, it runs 5 s after the
		// second.
		mHandler.removeCallbacks(mTimeoutCheck);
		// Armed before the write, so a write that fails is also reported as a timeout.
		mHandler.postDelayed(mTimeoutCheck, SEND_TIMEOUT_MS);
		characteristic.setValue(data);
		if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
			Log.w(TAG, "write failed");
		}
	}

	private void setDisconnected() {
		isConnected = false;
		mServicesReady = false;
		// A check still pending after the link drops then sends no timeout.
		mWaitingAnswer = false;
		// lastpairedble is kept, so the last band is still known after a disconnect.
		bluetoothdevice = null;
		broadcastUpdate(ACTION_GATT_DISCONNECTED);
	}

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	/** The clock frame: 0x6E 0x01 0x15, year low then high byte, month, day, hour, minute, second, 0x8F. */
	private static byte[] timeBytes() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Local time. MONTH counts from 0, hence +1. The year goes low byte first: 2024 is 0x07E8,
		// sent as 0xE8, 0x07.
		return new byte[] { 0x6E, 0x01, 0x15, (byte) year, (byte) (year >> 8),
				(byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) 0x8F };
	}
}
