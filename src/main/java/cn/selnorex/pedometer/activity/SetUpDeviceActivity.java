/*
 * Runs the device binding page: the bind button opens TurnOnBluetoothActivity, and the unbind
 * button sends a server request to drop the stored watch from the current user. onCreate binds
 * BluetoothLeService and registers mGattUpdateReceiver; onDestroy undoes both, but only if
 * bindLeService ran. Unbinding goes from a confirm dialog to UnBindRunnable on a new thread, then
 * through HttpResDataService parsing to a message for mHandler. mHandler clears the stored IDs and
 * refreshes the buttons through testBinding. A services-discovered broadcast from the service
 * fetches the write and notify characteristics and sends command 11 through sendOrderToDevice.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows either the bind or the unbind button from the stored binding state. Unbinding runs an HTTP
 * request on a worker thread and reports back through mHandler, which updates the stored state
 * even when the page was left, but shows its dialog only on a page that is not finishing.
 */
public class SetUpDeviceActivity extends Activity {
	private static final String TAG = "SetUpDeviceActivity";
	private TextView top_title_time, top_title_battery;
	private Button btn_bind = null;
	private Button btn_unbind = null;
	private RelativeLayout layout_set_up_deveice;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattService mGattPedometerService;
	/**
	 * Write and notify characteristics of the pedometer GATT service, filled in by
	 * getGattServiceAndSendData; both must be non-null before sendOrderToDevice sends anything.
	 */
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1, mGattPedometerCharacteristic_2;
	/**
	 * Created in onCreate on the main thread, so its no-argument constructor ties it to the main
	 * looper, and handleMessage runs there even when UnBindRunnable posts from its worker thread.
	 */
	private Handler mHandler;
	/**
	 * Last command code chosen by getGattServiceAndSendData; sendOrderToDevice takes the code as a
	 * parameter that shadows this field.
	 */
	private int orderType = 0;
	private String mDeviceAddress;
	/**
	 * Set true by bindLeService; onDestroy unbinds and unregisters only when it is true, because
	 * unbinding a connection that was never bound throws IllegalArgumentException.
	 */
	private boolean mIsBind = false;
	private boolean mConnected = false;
	private HttpUtil mHttpUtil = null;

	/**
	 * Message codes that UnBindRunnable posts to mHandler: one for success, one for a failure
	 * result from the parse, and one for any other parse result.
	 */
	private static final int UnbindingSuccess = 4820;
	private static final int UnbindingFail = 4821;
	private static final int NetWorkError = 4822;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_device_view);
		initView();
		bindLeService();
		mHttpUtil = new HttpUtil(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// On success the flag is cleared before testBinding runs, so the bind button
				// shows. The bind ID is then blanked, so the next UnBindRunnable reads an empty
				// CURRENT_BIND_ID_ITEM, and the MAC key is blanked too.
				case UnbindingSuccess:
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}
					PublicData.BindingPedometer = false;
					testBinding();
					ConfigHelper.setSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_BIND_ID_ITEM", "");
					ConfigHelper.setSharePref(SetUpDeviceActivity.this, "setting", "MAC_KEY", "");
					if (mBluetoothLeService != null) {
						// Success calls both close and real_close; the other two cases call only
						// close.
						mBluetoothLeService.real_close();
					}
					builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.success);
					builder.setPositiveButton(getString(android.R.string.ok), null);
					// The dialog is shown only while the activity is not finishing, because
					// showing a window for a finishing activity can throw BadTokenException.
					if (!isFinishing()) {
						builder.show();
					}
					break;
				// Parse results 1 and 7784 both arrive here; the stored binding is left as it was,
				// so the unbind button stays visible.
				case UnbindingFail:
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}
					builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.setting_failed);
					builder.setPositiveButton(getString(android.R.string.ok), null);
					if (!isFinishing()) {
						builder.show();
					}
					break;
				// Any parse result other than 0, 1 or 7784 ends up here; the binding state is kept
				// and only the network error text is shown.
				case NetWorkError:
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}
					builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
					builder.setTitle(R.string.tips);
					builder.setMessage(R.string.NetWorkError);
					builder.setPositiveButton(getString(android.R.string.ok), null);
					if (!isFinishing()) {
						builder.show();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.app_name);
		btn_bind = (Button) findViewById(R.id.bt_bind);
		btn_unbind = (Button) findViewById(R.id.bt_remove);
		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView) findViewById(R.id.top_title_battery);
		btn_bind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(SetUpDeviceActivity.this, TurnOnBluetoothActivity.class);
				startActivity(mIntent);
				finish();
			}
		});
		// Loads the stored binding flag once at setup; onResume reloads it and calls testBinding,
		// which sets the button visibility.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this, false);
		btn_unbind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SetUpDeviceActivity.this);
				builder.setTitle(R.string.remove_hint);
				builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The HTTP request in UnBindRunnable runs on a new thread; its result
						// returns only through mHandler.
						new Thread(UnBindRunnable).start();
					}
				});
				builder.setNegativeButton(getString(android.R.string.no), null);
				builder.show();
			}
		});
	}

	/**
	 * Makes exactly one of the two buttons visible. A "result" extra of REG in the launching
	 * intent forces the bind button whatever the flag says. A missing extra leaves rslt null, or
	 * empty when there are no extras, and the decision then falls through to
	 * PublicData.BindingPedometer.
	 */
	private void testBinding() {
		String rslt = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			rslt = bundle.getString("result");
		}
		Log.d(TAG, "=========BindingPedometer flag:" + PublicData.BindingPedometer);
		Log.d(TAG, "=========result flag:" + rslt);
		if ("REG".equals(rslt)) {
			btn_unbind.setVisibility(View.GONE);
			btn_bind.setVisibility(View.VISIBLE);
		} else {
			if (!PublicData.BindingPedometer) {
				btn_unbind.setVisibility(View.GONE);
				btn_bind.setVisibility(View.VISIBLE);
			} else {
				btn_unbind.setVisibility(View.VISIBLE);
				btn_bind.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		// Reading the flag again here makes the buttons follow the stored state every time the
		// page comes back to the front, not only when it is first created.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(this, false);
		Log.d(TAG, "bindeing =" + PublicData.BindingPedometer);
		testBinding();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Goes back to MainActivity with a dateType extra chosen from Is2ActivityIndex: 3 gives
	 * settings_item_key, 2 gives remind_item_key, and any other value gives an empty string. The
	 * index is then reset to 3, so a later return takes the settings choice unless something else
	 * changes it.
	 */
	public void btn_return_clicked(View view) {
		Intent mIntent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		if (PublicData.Is2ActivityIndex == 3) {
			bundle.putString("dateType", "settings_item_key");
		} else if (PublicData.Is2ActivityIndex == 2) {
			bundle.putString("dateType", "remind_item_key");
		} else {
			bundle.putString("dateType", "");
		}
		mIntent.putExtras(bundle);
		this.startActivity(mIntent);
		PublicData.Is2ActivityIndex = 3;
		finish();
	}

	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		if (mIsBind) {
			unbindService(mServiceConnection);
			unregisterReceiver(mGattUpdateReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Shared by all three mHandler cases and only touched on the main thread, where handleMessage
	 * runs.
	 */
	AlertDialog.Builder builder = null;

	/**
	 * mIsBind is set before binding. BIND_AUTO_CREATE creates BluetoothLeService if it is not
	 * running, and mBluetoothLeService stays null until onServiceConnected runs.
	 */
	public void bindLeService() {
		mIsBind = true;
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	Runnable UnBindRunnable = new Runnable() {
		public void run() {
			Log.d(TAG, "---BindRunnable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(SetUpDeviceActivity.this, R.raw.server);
			// The server URL comes from the server raw properties file; the built-in address is
			// used when the key is absent.
			String url = pu.getPropsObj().getProperty("server.bind.unbind", "http://api.pedometer.example/sport/api/device_unbind");
			Log.d(TAG, "请求地址：" + url);
			String method = "post";
			String uid = (String) ConfigHelper.getCommonSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String DeviceID = (String) ConfigHelper.getSharePref(SetUpDeviceActivity.this, "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
			// The form body is built by plain concatenation, so uid and DeviceID are sent exactly
			// as stored, without URL encoding.
			String params = "userId=" + uid + "&watchId=" + DeviceID;
			int respondStatus = mHttpUtil.httpReq(method, url, params);
			// The body is read from a field of mHttpUtil that httpReq sets, so it has to be read
			// after that call returns.
			String respondBody = mHttpUtil.httpResponseResult;
			int parseResult = new HttpResDataService(getApplicationContext()).commonParse(respondStatus, respondBody, "5");
			Log.i(TAG, "------------->>>:" + parseResult);
			switch (parseResult) {
			case 0:
				mHandler.obtainMessage(UnbindingSuccess, "UnBingOK!").sendToTarget();
				break;
			case 1:
			case 7784:
				mHandler.obtainMessage(UnbindingFail, "UnBindFail!").sendToTarget();
				break;
			default:
				mHandler.obtainMessage(NetWorkError, "UnBindFail!").sendToTarget();
				break;
			}
		};
	};
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// mBluetoothLeService is set only here; until then the null checks in mHandler skip
			// the close calls.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared when the service goes away, which is why mHandler checks it for null before
			// each close.
			mBluetoothLeService = null;
		}
	};
	/**
	 * 更新电量以及当前时间
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Integer percent, truncated: level 45 of scale 100 gives 45, and level 3 of scale
				// 4 gives 75. A missing level counts as 0 and a missing scale as 100. The clock
				// text is refreshed only when a battery change arrives.
				int battery = (level * 100) / scale;
				Log.d(TAG, "===电量：" + battery + "%");
				top_title_battery.setText(battery + "%");
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};
	// (Brod-Receiver)处理Service发送过来的消息
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			// Connect and disconnect only set mConnected; services discovered triggers the first
			// command; data frames are logged in hex and passed to parseBytesArray.
			if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				// 蓝牙连接断开
				mConnected = false;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// 获取service，并且开始发送数据
				getGattServiceAndSendData();
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytes = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			}
		}
	};

	private void parseBytesArray(byte[] bytes) {
		Logger.d(TAG, "===>>parseBytesArray");
		Logger.d(TAG, "===>>bytes.length:" + bytes.length);
		Logger.d(TAG, "===>>获取到的bytes:" + NumberUtils.bytes2HexString(bytes));
		// Only frames that start with 0x6E are examined, the same first byte every command in
		// sendOrderToDevice carries. A 5-byte frame also needs a zero third byte; a 6-byte frame
		// needs only the first.
		if ((bytes.length == 5) && (bytes[0] == (byte) 0x6E) && (bytes[2] == (byte) 0x00)) {
			byte responseCode = bytes[4];
		} else if ((bytes.length == 6) && (bytes[0] == (byte) 0x6E)) {
			byte get_date_code = bytes[2];
		}
	}

	/**
	 * 获取service，以及开始发送命令给设备
	 */
	private void getGattServiceAndSendData() {
		// Expects mBluetoothLeService to be connected already. If the GATT service is not found,
		// the characteristics keep their earlier values, and sendOrderToDevice sends nothing while
		// either one is null.
		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		if (mGattPedometerService != null) {
			mGattPedometerCharacteristic_1 = mGattPedometerService.getCharacteristic(BluetoothLeService.UUID_PEDOMETER_WRITE);
			mGattPedometerCharacteristic_2 = mGattPedometerService.getCharacteristic(BluetoothLeService.UUID_PEDOMETER_NOTIFY);
		}
		Logger.i(TAG, "mGattPedometerService=" + mGattPedometerService + " Ch_1=" + mGattPedometerCharacteristic_1 + " Ch_2=" + mGattPedometerCharacteristic_2);
		orderType = 11;
		sendOrderToDevice(orderType);
	}

	/**
	 * 发送命令给设备
	 * 
	 * @param orderType
	 */
	private void sendOrderToDevice(int orderType) {
		// Nothing is sent unless the service is connected and both characteristics were found.
		if (mBluetoothLeService != null) {
			if (mGattPedometerCharacteristic_1 != null && mGattPedometerCharacteristic_2 != null) {
				Logger.i(TAG, "b================b>>>orderType:" + orderType);
				byte[] bytes = null;
				// One Calendar snapshot of local time feeds every date field, so the year, month
				// and day in a command all come from the same moment.
				Calendar calendar = Calendar.getInstance();
				// The fixed commands are five bytes long; case 15 builds eleven bytes and case 19
				// twelve. Every command starts with 0x6E 0x01 and ends with 0x8F.
				switch (orderType) {
				case 1:
					bytes = new byte[] { 0x6E, 0x01, 0x0F, 0x01, (byte) 0x8F };
					break;
				case 2:
					bytes = new byte[] { 0x6E, 0x01, 0x1B, 0x01, (byte) 0x8F };
					break;
				case 11:
					bytes = new byte[] { 0x6E, 0x01, 0x04, 0x01, (byte) 0x8F };
					break;
				// Calendar.MONTH counts from 0, so the + 1 turns March (2) into 3; case 19 does
				// the same.
				case 15:
					// 年份低字节在前，其余各取最低字节
					bytes = new byte[] { 0x6E, 0x01, 0x15,
							NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2],
							NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1)[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH))[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.HOUR_OF_DAY))[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.MINUTE))[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.SECOND))[3], (byte) 0x8F };
					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Logger.i(TAG, "当前时间=" + s.format(calendar.getTime()));
					break;
				case 18:
					bytes = new byte[] { 0x6E, 0x01, 0x18, 0x01, (byte) 0x8F };
					break;
				case 19:
					bytes = new byte[] { 0x6E, 0x01, 0x0B, 0x00,
							NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2],
							NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1)[3],
							NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH))[3],
							NumberUtils.intToByteArray(170)[3],
							NumberUtils.intToByteArray(50)[3],
							NumberUtils.intToByteArray(50)[3], (byte) 0x8F };
					break;
				default:
					break;
				}
				mBluetoothLeService.sendDataToPedometer(bytes);
				Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
			}
		}
	}
}
