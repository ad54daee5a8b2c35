/*
 * Pushes the user's profile (sex, birth date, height, weight) and then display settings (time
 * format, date, battery, unit) to a Bluetooth LE pedometer, then closes with a result code.
 * onCreate reads the profile from intent extras, falling back to defaults, and initView binds
 * BluetoothLeService, registers mGattUpdateReceiver and starts a ten-second watchdog. Once the
 * service connects, it connects to the saved MAC address; the services-discovered broadcast sends
 * the command chosen by orderType. parseBytesArray reads each reply: the first acknowledgement
 * triggers the second command, and the second posts SUCCESS. Every exit path goes through
 * mHandler, which sets the result and finishes.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SynBaseInfoActivity extends Activity{
	private TextView textview_battery;
	private TextView textview_today_steps;
	private TextView tv_syndata;
	private ProgressBar progress_horizontal;
	private BluetoothLeService mBluetoothLeService;
	private String mDeviceAddress;
	private BluetoothGattService mGattPedometerService;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
	private boolean mConnected = false;
	private static final String TAG = "SynBaseInfoActivity";
	/**
	 * sendOrderToDevice reads this to pick the command to build; initView and parseBytesArray
	 * advance it, so it tracks the step the exchange has reached.
	 */
	private int orderType = 2; // 1表示同步个人信息 2表示设置单位
	private int retValue = 0;
	/**
	 * Set by bindLeService so onDestroy unbinds and unregisters only what was actually bound and
	 * registered.
	 */
	private boolean mIsBind = false;

	private String sex;
	private int height;
	private int weight;
	private int day;
	private int month;
	private int year;
	private int unit;
	private String time_format;

	/**
	 * Also used as the result code, so the caller gets 1112 on a failed reply, the timeout or the
	 * back key.
	 */
	public static final int FINISH_CLOSE = 1112;
	private static final int SUCCESS = 1111;
	/**
	 * Each message ends the activity: SUCCESS and STOPSPLASH report RESULT_DATA_LOADED (333), and
	 * FINISH_CLOSE reports 1112.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Intent intent2 = new Intent();
				setResult(RESULT_DATA_LOADED, intent2);
				finish();
				break;
			case FINISH_CLOSE:
				Log.d(TAG, "<<===>>>>>>>FINISH_CLOSE");
				Intent intent = new Intent();
				setResult(FINISH_CLOSE, intent);
				finish();
				break;
			case STOPSPLASH:
				Log.d(TAG, "<<===>>STOPSPLASH");
				Intent main = new Intent();
				setResult(RESULT_DATA_LOADED, main);
				finish();
				break;
			}
		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置了不显示TitleBar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_data_view);
		setFinishOnTouchOutside(false);
		sex = getIntent().getStringExtra("sex");

		String sheight = getIntent().getStringExtra("height");
		// Only an empty string is replaced by the default; the value is parsed as a float, so
		// "172.6" becomes height 172 after the int cast.
		if ("".equals(sheight)) {
			sheight = "170";
		}
		height = (int) Float.parseFloat(sheight);

		String sweight = getIntent().getStringExtra("weight");
		Log.d(TAG, "<<==sweight11:" + sweight);
		if ("".equals(sweight)) {
			sweight = "75";
		}
		// The device field is the weight in hundredths of a kilogram, matching the 2000..40000
		// range checked later.
		weight = (int) (Float.parseFloat(sweight) * 100);
		Log.d(TAG, "<<==sweight22:" + sweight);

		String syear = getIntent().getStringExtra("year");
		if ("".equals(syear)) {
			syear = "1988";
		}
		// Year, month and day are parsed as plain integers; range checks happen later in
		// getSynPerSonData.
		year = Integer.parseInt(syear);
		String smonth = getIntent().getStringExtra("month");
		if ("".equals(smonth)) {
			smonth = "1";
		}
		month = Integer.parseInt(smonth);
		String sday = getIntent().getStringExtra("day");
		if ("".equals(sday)) {
			sday = "1";
		}
		day = Integer.parseInt(sday);

		// A unit of 0 clears isMile in SetDisPlayUnit; any other value, including the default 1,
		// keeps it set.
		unit = getIntent().getIntExtra("unit", 1);
		time_format = (String) ConfigHelper.getSharePref(
				SynBaseInfoActivity.this, "setting", "time_format_key",
				ConfigHelper.DATA_STRING);
		initView();
	}

	private void initView() {
		textview_battery = (TextView) findViewById(R.id.textview_battery);
		textview_today_steps = (TextView) findViewById(R.id.textview_today_steps);
		tv_syndata = (TextView) findViewById(R.id.tv_syndata);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		// This address is only used later, in onServiceConnected, because binding completes
		// asynchronously.
		mDeviceAddress = (String)ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
		Logger.i(TAG, "mac=" + mDeviceAddress);
		bindLeService();
		// The personal-info command (type 1) goes out on service discovery; its success reply
		// sends the unit command (type 2).
		orderType = 1;

		Log.d(TAG,
				">>>>start:"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()));
		// Watchdog: if the two-step exchange has not finished within TIME_PERIOD (10 s), the
		// activity closes with FINISH_CLOSE.
		mHandler.sendEmptyMessageDelayed(FINISH_CLOSE, TIME_PERIOD);
	}

	@Override
	public void onResume() {
		Logger.w(TAG, "onResume()-->");
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.w(TAG, "onPause()-->");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		// When mIsBind is set, the service is unbound, the receiver is unregistered and close is
		// called on the service if it is still held.
		if (mIsBind) {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null)
				mBluetoothLeService.close();
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onDestroy();
	}

	public void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			BluetoothLeService.NeedSynTime = false;
			// Connecting leads to the services-discovered broadcast, which is what actually sends
			// the first command.
			mBluetoothLeService.connect(mDeviceAddress);

			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "<<===>>onServiceDisconnected");
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// While the static auto-sync flag is set, every broadcast is dropped, so replies meant
			// for that flow are never parsed here.
			if (SynBlueToothDataService.isInAutoSynMode == true) {
				Log.d(TAG, "In AutoSynMode.... exit...");
				return;
			}

			Logger.i(TAG, "BroadcastReceiver.action=" + action);

			if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG, "<<===>>222222222222222222222222");
				Log.d(TAG, "<<===>>蓝牙断开");
				mConnected = false;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(TAG, "<<===>>333");
				Log.d(TAG,
						"====>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");

				// Commands are sent only from here and from parseBytesArray, so nothing goes out
				// until services are discovered.
				sendOrderToDevice(orderType);
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {

				byte[] receDate = intent
						.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(receDate));
				parseBytesArray(receDate);

			} else {
				byte[] receDate = intent
						.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据111：" + NumberUtils.bytes2HexString(receDate));
				parseBytesArray(receDate);
			}
		}
	};

	/**
	 * Only two six-byte replies are acted on, both framed 6E 01 01 .. .. 8F, where byte 3 tells
	 * the replies apart and byte 4 is a status. For example, 6E 01 01 0C 00 8F sends the type 2
	 * command, 6E 01 01 34 00 8F posts SUCCESS, and a nonzero status in either posts FINISH_CLOSE.
	 * Any other packet is ignored.
	 */
	private void parseBytesArray(byte[] byteArray) {
		Log.d(TAG, "<<==>>进入解析数据");
		if ((byteArray.length == 6)
				&& ((byteArray[0] & 0xFF) == 0x6E)
				&& ((byteArray[1] & 0xFF) == 0x01)
				&& ((byteArray[2] & 0xFF) == 0x01)
				&& ((byteArray[3] & 0xFF) == 0x0C)
				&& ((byteArray[5] & 0xFF) == 0x8f)) {
			if ((byteArray[4] & 0xFF) == 0x00) {
				// 操作成功
				Log.d(TAG, "<<==>>设置个人信息操作成功");
				orderType = 2;
				sendOrderToDevice(orderType);
			} else {
				// 操作失败
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}

		}

		if ((byteArray.length == 6) && ((byteArray[0] & 0xFF) == 0x6E)
				&& ((byteArray[1] & 0xFF) == 0x01)
				&& ((byteArray[2] & 0xFF) == 0x01)
				&& ((byteArray[3] & 0xFF) == 0x34)
				&& ((byteArray[5] & 0xFF) == 0x8f)) {
			if ((byteArray[4] & 0xFF) == 0x00) {
				// 操作成功
				Log.d(TAG, "<<==>>设置单位操作成功");
				mHandler.sendEmptyMessage(SUCCESS);
			} else {
				// 操作失败
				mHandler.sendEmptyMessage(FINISH_CLOSE);
			}

		}
	}

	/**
	 * Builds the 12-byte personal-info command: header 6E 01 0C, sex, two year bytes, month, day,
	 * height, two weight bytes and the 8F terminator. Bytes 4 to 10 are given preset values first,
	 * then overwritten once the fields are validated. Out-of-range fields are replaced in the
	 * activity fields themselves, not just in the array.
	 */
	private byte[] getSynPerSonData() {

		byte[] timeOrder = new byte[12];// 命令数组
		timeOrder[0] = 0x6E;
		timeOrder[1] = 0x01;

		timeOrder[2] = 0x0C;// 数据个数
		timeOrder[4] = (byte) 0x07;

		timeOrder[5] = (byte) 0xBA;
		timeOrder[6] = 0x08;
		timeOrder[7] = 0x02;

		timeOrder[8] = (byte) 0xAA;
		timeOrder[9] = 0x58;
		timeOrder[10] = 0x1B;

		timeOrder[11] = (byte) 0x8F;// 结束标志

		try {
			// 性别
			Log.d(TAG, "<<==sex:" + sex);
			Log.d(TAG, "<<==height:" + height);
			Log.d(TAG, "<<==weight:" + weight);
			Log.d(TAG, "<<==year:" + year);
			Log.d(TAG, "<<==month:" + month);
			Log.d(TAG, "<<==day:" + day);
			// Only the string "0" selects byte 0x00; null or any other value gives 0x01.
			if ("0".equals(sex)) {
				// 女
				timeOrder[3] = 0x00;
			} else {
				// 男
				timeOrder[3] = 0x01;
			}
			// 身高
			if (height < 50 || height > 280) {
				height = 170;// 默认170
			}

			// 体重
			if (weight < 2000 || weight > 40000) {
				weight = 7500;// 默认75kg
			}

			// The year has only a lower bound, and month and day are checked separately, so a date
			// such as 2-31 passes.
			if (year < 1900) {
				year = 2014;
			}
			if (month < 1 || month > 12) {
				month = 1;
			}
			if (day < 1 || day > 31) {
				day = 1;
			}

			// 出生日期
			timeOrder[4] = NumberUtils.intToByteArray(year)[3];
			timeOrder[5] = NumberUtils.intToByteArray(year)[2];
			timeOrder[6] = (byte) month;
			timeOrder[7] = (byte) day;
			// 身高
			timeOrder[8] = (byte) height;

			timeOrder[9] = NumberUtils.intToByteArray(weight)[3];
			timeOrder[10] = NumberUtils.intToByteArray(weight)[2];
			Log.d(TAG, NumberUtils.binaryToHexString(timeOrder));
		} catch (Exception e) {
			Log.d(TAG, "-----------Exception");

		}

		return timeOrder;
	}

	private void getGattServiceAndSendData() {

		mGattPedometerService = mBluetoothLeService.getPedometerGattService();

		Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService + " Ch_1="
				+ mGattPedometerCharacteristic_1 + " Ch_2="
				+ mGattPedometerCharacteristic_2);
		sendOrderToDevice(orderType);
	}

	private void sendOrderToDevice(int orderType) {
		Log.d(TAG, "<<==time_format:" + time_format);
		Log.d(TAG, "<<==unit:" + unit);
		// With no bound service nothing is sent, and only the watchdog or the back key ends the
		// activity.
		if (mBluetoothLeService != null) {
			byte[] order = null;
			switch (orderType) {
			case 1:
				// 同步个人信息
				order = getSynPerSonData();
				break;
			case 2:
				// 设置单位
				order = SetDisPlayUnit();

				break;
			}
			mBluetoothLeService.sendDataToPedometer(order);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(order));
		}
	}

	/**
	 * Turns the time_format preference into three flags: "12" or "24" picks the hour mode, "_d"
	 * enables the date and "_b" enables the battery display. For example, "24_d" gives is24 true,
	 * isDate true and isVbatEnable false. An unrecognized value leaves all three false. The bytes
	 * themselves come from AdvancedActivity.getTimeorderBytesWithUnit together with the stored
	 * date type.
	 */
	private byte[] SetDisPlayUnit() {
		boolean isMile = true;
		boolean is24 = false;
		boolean isDate = false;
		boolean isVbatEnable = false;
		String time_format = (String) ConfigHelper.getSharePref(this, "setting",
				"time_format_key", ConfigHelper.DATA_STRING);
		// The cast requires the DATE_TYPE_ITEM_KEY preference to come back as an Integer.
		int date_type = (Integer) ConfigHelper.getSharePref(PublicData.appContext2,
				"setting", "DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);

		if ("12".equals(time_format)) {
			is24 = false;
			isDate = false;
			isVbatEnable = false;
		} else if ("24".equals(time_format)) {
			// 24小时
			is24 = true;
			isDate = false;
			isVbatEnable = false;
		} else if ("24_d".equals(time_format)) {
			is24 = true;
			isDate = true;
			isVbatEnable = false;
		} else if ("24_d_b".equals(time_format)) {
			is24 = true;
			isDate = true;
			isVbatEnable = true;
		} else if ("12_d".equals(time_format)) {
			is24 = false;
			isDate = true;
			isVbatEnable = false;
		} else if ("12_d_b".equals(time_format)) {
			is24 = false;
			isDate = true;
			isVbatEnable = true;
		}

		if (unit == 0) {
			isMile = false;
			// 英制
		}

		byte[] timeOrder = AdvancedActivity.getTimeorderBytesWithUnit(this, is24, isDate, isVbatEnable, date_type, isMile);

		Log.d(TAG, "now set device Unit : data :"
				+ NumberUtils.binaryToHexString(timeOrder));
		return timeOrder;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through mHandler so it returns FINISH_CLOSE, just as a failure does,
		// instead of the default cancel result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "<<=>>KEYCODE_BACK");
			mHandler.sendEmptyMessage(FINISH_CLOSE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 3000;// 3秒
	/**
	 * Delay for the watchdog message posted in initView.
	 */
	private static final long TIME_PERIOD = 10000L;// 10秒
	/**
	 * Result code returned by both SUCCESS and STOPSPLASH.
	 */
	private static final int RESULT_DATA_LOADED = 333;
}
