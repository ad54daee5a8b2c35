/*
 * Sends the phone's current language to a Bluetooth LE pedometer. The constructor binds to
 * BluetoothLeService and registers a receiver for its GATT broadcasts. pullInfomation either asks
 * the service to connect and arms handleBroadcast, or sends the language frame at once. Once
 * services are discovered and the flag is armed, an order is sent and a worker thread calls
 * pullInfomation again. The device's reply is checked for a result and logged, and the flag is
 * cleared. unBindLeService undoes the binding and the receiver and drops the singleton.
 */
package apps.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.selnorex.pedometer.service.BluetoothLeService;

import java.util.Locale;

/**
 * 语言适配：需要连接设备设置
 */
public class PullToLanChang {

	/**
	 * Shared instance: set by getInstance and cleared by unBindLeService only when it still points
	 * at the instance being unbound.
	 */
	public static PullToLanChang pull = null;

	private static final String TAG = "PullToLanChang";
	private BluetoothLeService mBluetoothLeService;
	private Context context = null;
	
	//获取当前设置的语言
	private String currentLang = "";
	
	private boolean mIsBind = false;
	
	private int finishValue = -1;

	/**
	 * Passed to sendOrderToDevice, where only the value 6 builds a frame.
	 */
	private int orderType = 0;

	/**
	 * Double-checked lazy singleton. Only the context of the caller that creates the instance is
	 * kept, and it holds the service binding and the receiver.
	 */
	public static final PullToLanChang getInstance(Context context) {
		// The unsynchronized check skips the lock once an instance exists, and the second check
		// inside the lock stops two threads from each creating one.
		if (pull == null) {
			synchronized (PullToLanChang.class) {
				if (pull == null) {
					pull = new PullToLanChang(context);
				}
			}
		}
		return pull;
	}
	
	public static PullToLanChang getPullToLanChang(){
		return pull;
	}

	/**
	 * 解除服务
	 */
	public void unBindLeService() {
		// Uses the context captured at construction, so it must be the same one bindService and
		// registerReceiver were called on.
		context.unbindService(mServiceConnection);
		context.unregisterReceiver(mGattUpdateReceiver);
		mBluetoothLeService = null;
		mIsBind = false;
		// Clearing the singleton lets a later getInstance bind a fresh instance.
		synchronized (PullToLanChang.class) {
			if (pull == this) {
				pull = null;
			}
		}
	}

	public PullToLanChang(Context context) {
		this.context = context;
		Log.d("TAG", "*****************************" + currentLang);
		// 获取设备mac地址
		mDeviceAddress = (String) ConfigHelper.getSharePref(context,
				"setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		// 绑定服务
		bindLeService();
		mIsBind = true;
	}

	// 绑定服务
	private void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);

		try {
			context.bindService(gattServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
		context.registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	private String mDeviceAddress;
	/**
	 * 需要搜索不？
	 */
	private volatile boolean handleBroadcast = false;

	/**
	 * Volatile because the worker thread sets it in pullInfomation and the receiver reads it. It
	 * gates both the discovery and the data-available branches.
	 */
	public void setHandleBroadcast(boolean handleBroadcast) {
		this.handleBroadcast = handleBroadcast;
	}

	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// Raised on every (re)connection to the service, not just the first.
			BluetoothLeService.NeedSynTime = true;
			
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			// Connection-state broadcasts are received but deliberately do nothing here.
			if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)
					|| "cn.l28t.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)
					|| "cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {

			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				if (handleBroadcast) {
					getGattServiceAndSendData();
				}

			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (handleBroadcast) {
					finishValue = -1;
					byte[] mReceverData = intent
							.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");

					Logger.e(TAG,"获取到的数据："+ NumberUtils.bytes2HexString(mReceverData));
					Log.d(TAG, "<<==data length is " + mReceverData.length);
					parseBytesArray(mReceverData);
				}
			}else {
				// Any other action parses its byte extra without checking handleBroadcast.
				finishValue = -1;
				byte[] mReceverData = intent
						.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");

				Logger.e(TAG,"获取到的数据111："+ NumberUtils.bytes2HexString(mReceverData));
				
				parseBytesArray(mReceverData);
			}
		}
	};

	private void parseBytesArray(byte[] mReceverData) {

		// A reply counts only if it is exactly six bytes with 0x35 at index 3. Index 4 equal to
		// 0x00 means success and 0x01 means failure, and each is only logged.
		if (mReceverData.length == 6 && mReceverData[3] == 0X35
				&& mReceverData[4] == 0X00) {
			// success
			Log.d(TAG,"设置语言成功");
		}

		if (mReceverData.length == 6 && mReceverData[3] == 0X35
				&& mReceverData[4] == 0X01) {
			// failure
			Log.d(TAG,"设置语言失败");
		}

		// Cleared whatever the content, so later data is ignored until pullInfomation re-arms it.
		handleBroadcast = false;
	}

	/**
	 * 从服务中拿到service，并向设备发送指令
	 */
	private void getGattServiceAndSendData() {

		// Needs the service to be bound already, because this runs from a broadcast that the
		// service itself sends.
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();

		Logger.i(TAG,"mGattPedometerService=" + mGattPedometerService + " Ch_1="
				+ mGattPedometerCharacteristic_1 + " Ch_2="
				+ mGattPedometerCharacteristic_2);
		sendOrderToDevice(orderType);
		// The thread reaches pullInfomation, which calls send when BluetoothLeService.isConnected
		// is true and otherwise connects again.
		new MyPullInfoThread().start();
		
		
	}

	class MyPullInfoThread extends Thread {
		@Override
		public void run() {
			pullInfomation();
		}
	}

	
	public void pullInfomation() {
		// isConnected is a static flag on the service, shared by all callers.
		if (!BluetoothLeService.isConnected) {
			mBluetoothLeService.connect(mDeviceAddress);
			setHandleBroadcast(true);
		} else {
			send();
		}

	}

	// 发送数据到设备
	private void send() {
		// 先拿到系统当前语言
		Locale nowLocale = context.getResources().getConfiguration().locale;
		String nowLanguage = nowLocale.getLanguage();

		// 中文编码
		if (nowLanguage.endsWith("zh") || nowLanguage.endsWith("tw")
				|| nowLanguage.endsWith("ja")) {
			currentLang = "zh";
		} else if (nowLanguage.endsWith("en")) {
			currentLang = "en";
		} else {
			currentLang = nowLanguage;
		}

		if (currentLang.equals("zh")) {
			byte[] data = new byte[] { 0x6E, 0X01, 0X35, 0X01, (byte) 0x8f };
			mBluetoothLeService.sendDataToPedometer(data);
		} else {
			byte[] data = new byte[5];
			data[0] = (byte) 'n';
			data[1] = 1;
			data[2] = (byte) '5';
			data[3] = 0;
			data[4] = (byte) 143;
			mBluetoothLeService.sendDataToPedometer(data);
		}
	}

	private void sendOrderToDevice(int type) {

		finishValue = -1;

		// With no bound service, nothing is sent.
		if (mBluetoothLeService != null) {
			byte[] dataByte = null;

			// Any type other than 6 leaves dataByte null when it reaches sendDataToPedometer.
			switch (type) {
			case 6:
				dataByte = new byte[5];
				dataByte[0] = (byte) 'n';
				dataByte[1] = 1;
				dataByte[2] = (byte) '\4';
				dataByte[3] = 1;
				dataByte[4] = (byte) 143;
				break;
				
			}
			mBluetoothLeService.sendDataToPedometer(dataByte);
		}
	}

}
